package com.SoldeBex.Shared;

import java.io.Serializable;

public class Range_Double implements Serializable {
	protected boolean   valid = false;
	protected double	min = 0., max = 0.;

	private static final String[] STRINGS;

	// Decodes the string table.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u000f';
		int pos = -1;
		int key = 11;
		boolean secondSource = false;
		while ( true ) {
			pos ++;
			char[] chars = source.substring(pos, Math.min(pos + chunkLength, source.length())).toCharArray();
			for ( int i = 0; i < chars.length; i ++ ) {
				int mask;
				switch ( i % 7 ) {
					case 0:  mask = 124; break;
					case 1:  mask = 114; break;
					case 2:  mask = 90;  break;
					case 3:  mask = 34;  break;
					case 4:  mask = 3;   break;
					case 5:  mask = 98;  break;
					default: mask = 36;  break;
				}
				chars[i] = (char) ( chars[i] ^ ( key ^ mask ) );
			}
			decoded[count ++] = new String( chars ).intern();
			if ( ( pos += chunkLength ) < sourceLength ) {
				chunkLength = source.charAt( pos );
				continue;
			}
			if ( secondSource )
				break;
			source = "";
			sourceLength = "".length();
			chunkLength = '\u0011';
			pos = -1;
			key = 41;
			secondSource = true;
		}
		STRINGS = decoded;
	}
	
	public void print( String prefix ) {
		try {
			String str =
			( valid ?
				String.format( STRINGS[1], prefix, (float) min, (float) max ) :
				prefix + STRINGS[2]
			);
			
			System.out.println( str );
		} catch ( Exception e ) { e.printStackTrace(); }
	}
	
	// Modifiers/accessors.
	public void setRange( Range_Double range ) {
		try {
			if ( range.rangeValid() ) {
				valid = true;
				min = range.rangeMin();
				max = range.rangeMax();
			} else {
				valid = false;
			}
		} catch ( Exception e ) { e.printStackTrace(); }
	}
	public boolean insideRange( double d ) {
		if ( ! valid )
			return false;
		return ( d >= min && d <= max );
	}
	public void clearRange()           { valid = false; }
	public boolean rangeValid()        { return valid; }
	public double range()    throws Exception { if ( ! valid ) throw new Exception( STRINGS[3] ); return ( max - min ); }
	public double rangeMin() throws Exception { if ( ! valid ) throw new Exception( STRINGS[3] ); return min; }
	public double rangeMax() throws Exception { if ( ! valid ) throw new Exception( STRINGS[0] ); return max; }
	public double rangeCenter() throws Exception { if ( ! valid ) throw new Exception( STRINGS[3] ); return 0.5 * (max + min); }
	public void addPercentBuffer( double percent ) {
		try {
			if ( ! valid )
				return;
			double diff = 0.005 * percent * ( max - min );
			diff = Math.max( diff, 0.1 );
			max += diff;
			min -= diff;
		} catch ( Exception e ) { e.printStackTrace(); }
	}
	public void expandRange( Range_Double range ) {
		try {
			if ( range == null )
				return;
			if ( ! range.rangeValid() )
				return;
			expandRange( range.rangeMax() );
			expandRange( range.rangeMin() );
		} catch( Exception e ) { e.printStackTrace(); }
	}
	public void expandRange( float[] d, int vecLen ) {
		try {
			if ( d == null )
				return;
			if ( d.length < 1 )
				return;
			// Everything good.
			int l = Math.min( d.length, vecLen );
			for ( int i = 0; i < l; i ++ )
				expandRange( d[i] );
		} catch ( Exception e ) { ExceptionMonitor.add( e ); }
	}
	public void expandRange( double[] d ) {
		try {
			if ( d == null )
				return;
			if ( d.length < 1 )
				return;
			// Everything good.
			expandRange(d[0]);
			for ( int i = 0; i < d.length; i ++ ) {
				min = Math.min( min, d[i] );
				max = Math.max( max, d[i] );
			}
		} catch ( Exception e ) { ExceptionMonitor.add( e ); }
	}
	public void expandRange( double d ) {
		if ( valid ) {
			min = Math.min( min, d );
			max = Math.max( max, d );
		} else {
			min = d;
			max = d;
			valid = true;
		}
	}
}
