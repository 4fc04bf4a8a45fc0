package com.SoldeBex.Data.Model;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.io.RandomAccessFile;

/**
 * Class to manage a 2D analysis model.
 */
public class Model2D {
	
	// DATA MEMBERS:
	//
    // Persisted:
    //
    public double originX = 0.0;
    public double originY = 0.0;
    public double binSizeX = 25.0;
    public double binSizeY = 25.0;
    public double angle = 0.0;
    
    // Computed:
    //
    protected double inverseBinSizeX = 1.0 / binSizeX;
    protected double inverseBinSizeY = 1.0 / binSizeY;
    protected double cosAngle = 0.0;
    protected double sinAngle = 0.0;
    
    // Range finding:
    //
    public Range_Double rangeX = new Range_Double(); 
    public Range_Double rangeY = new Range_Double();
    
    
    // PARAMETER KEYS:
    //
    public static final String unusedKey;
    public static final String originXKey;
    public static final String originYKey;
    public static final String binSizeXKey;
    public static final String binSizeYKey;
    public static final String angleKey;
    
    // Packed text table, decoded once when the class is loaded.
    private static final String[] keys;
    
    static {
    	String[] decoded = new String[13];
    	int count = decode(decoded, 0, "", '\u0007', 102);
    	decode(decoded, count, "", '\u0005', 53);
    	keys = decoded;
    	originYKey = keys[10];
    	binSizeXKey = keys[4];
    	binSizeYKey = keys[12];
    	originXKey = keys[7];
    	angleKey = keys[11];
    	unusedKey = keys[2];
    }
    
    
    /**
     * Constructor for class.
     */
    public Model2D() {
    	computeInternals(true);
    	prepareRangeFinder();
    } // end Model2D()...
    
    
    
    /**
     * Call this method prior to calling addToRangeFinder().
     */
    public void prepareRangeFinder() {
    	rangeX.clearRange(); 
        rangeY.clearRange();
    } // end prepareRangeFinder()...
    
    
    // Transient type data used for computation of the range finding:
    public double worldX, worldY, rotatedX, rotatedY;
    public int binX, binY;
    
    
    /**
     * This is a method used to find range.
     */
    public void addToRangeFinder(double x, double y) {
    	try { 
		    setWorldLocation(x, y);
		    rangeX.expandRange(rotatedX); 
		    rangeY.expandRange(rotatedY);
        } catch (Exception ex) { ex.printStackTrace(); }
    } // end addToRangeFinder()...
    
    
    /**
     * This method takes the center of the object and its radius so that
     * all four corners are considered.
     */
    public void addToRangeFinder(double x, double y, double radius) {
		addToRangeFinder(x - radius, y - radius);
		addToRangeFinder(x - radius, y + radius);
		addToRangeFinder(x + radius, y - radius);
		addToRangeFinder(x + radius, y + radius);
    } // end addToRangeFinder()...
    
    
	@Override
	public Model2D clone() {
		Model2D ret = new Model2D();
		ret.originX = originX;
		ret.originY = originY;
		ret.binSizeX = binSizeX;
		ret.binSizeY = binSizeY;
		ret.angle =angle;
		ret.computeInternals(true);
		return ret;
	} // end clone()...
    
    
    public double angle() { return angle; }
    
    
    public void setAngle(double newValue) {
    	angle = newValue;
    	computeInternals(true);
    } // end setAngle()...
    
    
    /**
     * Set the bin sizes of this rotated grid.
     *
     * @param alongGridX Bin size along the X direction in this rotated grid.
     * @param alongGridY Bin size along the Y direction in this rotated grid.
     */
    public void setBinSize(double alongGridX, double alongGridY) { 
    	binSizeX = alongGridX;
    	binSizeY = alongGridY;
    	computeInternals(true);
    } // end setBinSize()...
    
    
    public double binSizeY() { return binSizeY; }
    public double binSizeX() { return binSizeX; }
    
    
    /**
     * Set the origin (rotation point) of this 2D model.
     *
     * @param x X coordinate of the origin.
     * @param y Y coordinate of the origin.
     */
    public void setOrigin(double x, double y) {
    	originX = x;
    	originY = y;
    	computeInternals(true);
    } // end setOrigin()...
    
    
    public double originX() { return originX; }
    public double originY() { return originY; }
        
    
    /**
     * Read this grid from file.
     */
    public void read(RandomAccessFile in) throws Exception {
    	try {
	    	int magicNumber = in.readInt();
	    	if ( 1000923 != magicNumber ) throw new Exception(keys[5]);
	    	int version = in.readInt();
	    	if ( version == 1000 ) {
		    	originX = in.readDouble();
		    	originY = in.readDouble();
		    	binSizeX = in.readDouble();
		    	binSizeY = in.readDouble();
		    	angle = in.readDouble();
		    	computeInternals(true);
	    	} else throw new Exception(keys[6]);
    	} catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
    } // end read()...
    
    
    /**
     * Write this grid to file.
     */
    public void save(RandomAccessFile out) {
    	try {
	    	int magicNumber = 1000923; 
	    	int version = 1000;
	    	out.writeInt(magicNumber);
	    	out.writeInt(version);
	    	if ( version == 1000 ) {
	    		out.writeDouble(originX);
	    		out.writeDouble(originY);
	    		out.writeDouble(binSizeX);
	    		out.writeDouble(binSizeY);
	    		out.writeDouble(angle);
	    	}
    	} catch (Exception ex) { ExceptionMonitor.add(ex); }
    } // end save()...
    
    
    /**
     * Save to file the basic parameters of this 2D model.
     */
	public void save(String outputFileName) {
		try {
			ParameterTree tree = new ParameterTree();
			tree.double_put(keys[0], originX);
			tree.double_put(keys[1], originY);
			tree.double_put(keys[8], binSizeX);
			tree.double_put(keys[9], binSizeY);
			tree.double_put(keys[3], angle);
			tree.save(outputFileName);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	} // end save()...
	
	
    /**
     * Read from file the basic parameters of this 2D model.
     */
	public void read(String inputFileName) {
		try { 
			ParameterTree tree = new ParameterTree();
			tree.read(inputFileName);
			originX = tree.double_get(keys[7], 0.0);
			originY = tree.double_get(keys[10], 0.0);
			binSizeX = tree.double_get(keys[4], 0.0);
			binSizeY = tree.double_get(keys[12], 0.0);
			angle = tree.double_get(keys[11], 0.0);
			computeInternals(true);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	} // end read()...
    
    
    /**
     * This method recomputes the rotation terms and the inverse bin sizes,
     * and optionally resets the ranges.
     */
    public void computeInternals(boolean resetRanges) {
    	try {
        	cosAngle = Math.cos(angle);
        	sinAngle = Math.sin(angle);
 			inverseBinSizeX = 1.0 / binSizeX;
 			inverseBinSizeY = 1.0 / binSizeY;
 			if ( resetRanges ) prepareRangeFinder();
    	} catch (Exception ex) { ExceptionMonitor.add(ex); }
 	} // end computeInternals()...
	
	
    /**
     * This method fills "worldX", etc.
     */
    public void setWorldLocation(double worldX_, double worldY_) {
    	try {
	    	worldX = worldX_;
	    	worldY = worldY_;
	        double dx = worldX - originX;
	        double dy = worldY - originY;
	        rotatedY = cosAngle * dy - sinAngle * dx;
	        rotatedX = cosAngle * dx + sinAngle * dy;
			binX = (int) Math.round(rotatedX * inverseBinSizeX);
			binY = (int) Math.round(rotatedY * inverseBinSizeY);
    	} catch (Exception ex) { ExceptionMonitor.add(ex); }
    } // end setWorldLocation()...
    
    
    /**
     * Decodes length-prefixed chunks of the source into the target table.
     * 
     * @return The next free index in the target table.
     */
    private static int decode(String[] target, int count, String source, int firstLength, int seed) {
    	int position = 0;
    	int chunkLength = firstLength;
    	while ( true ) {
    		char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
    		for ( int index = 0; index < chars.length; index++ )
    			chars[index] = (char) (chars[index] ^ (seed ^ keyAt(index)));
    		target[count++] = new String(chars).intern();
    		position += chunkLength;
    		if ( position >= source.length() ) return count;
    		chunkLength = source.charAt(position);
    		position++;
    	} // end while...
    } // end decode()...
    
    
    private static int keyAt(int index) {
    	switch ( index % 7 ) {
    		case 0: return 95;
    		case 1: return 97;
    		case 2: return 68;
    		case 3: return 112;
    		case 4: return 82;
    		case 5: return 112;
    		default: return 114;
    	}
    } // end keyAt()...
    
    
} // end class Model2D...
