package com.SoldeBex.Shared;

public class Range_Int {
	protected boolean   valid = false;
	protected int	 	min = 0, max = 0;

	private static final String[] STRINGS;

	// Decodes the string table.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u000f';
		int pos = -1;
		int key = 10;
		while ( true ) {
			pos ++;
			char[] chars = source.substring(pos, Math.min(pos + chunkLength, source.length())).toCharArray();
			for ( int i = 0; i < chars.length; i ++ ) {
				int mask;
				switch ( i % 7 ) {
					case 0:  mask = 12; break;
					case 1:  mask = 47; break;
					case 2:  mask = 10; break;
					case 3:  mask = 97; break;
					case 4:  mask = 45; break;
					case 5:  mask = 94; break;
					default: mask = 46; break;
				}
				chars[i] = (char) ( chars[i] ^ ( key ^ mask ) );
			}
			decoded[count ++] = new String( chars ).intern();
			if ( ( pos += chunkLength ) < sourceLength ) {
				chunkLength = source.charAt( pos );
				continue;
			}
			break;
		}
		STRINGS = decoded;
	}
	
	// Modifiers/accessors.
	public boolean insideRange( int d ) {
		if ( ! valid )
			return false;
		return ( d >= min && d <= max );
	}
	public void clearRange()           { valid = false; }
	public boolean rangeValid()        { return valid; }
	public int range()    throws Exception { try { if ( ! valid ) throw new Exception( STRINGS[0] ); return ( max - min ); } catch(Exception e) { throw e; } }
	public int rangeMin() throws Exception { try { if ( ! valid ) throw new Exception( STRINGS[1] ); return min; } catch(Exception e) { throw e; } }
	public int rangeMax() throws Exception { try { if ( ! valid ) throw new Exception( STRINGS[0] ); return max; } catch(Exception e) { throw e; } }

	public void expandRange( Range_Int range ) {
		try {
			if ( range == null )
				return;
			if ( ! range.rangeValid() )
				return;
			expandRange( range.rangeMax() );
			expandRange( range.rangeMin() );
		} catch( Exception e ) { e.printStackTrace(); }
	}
	public void expandRange( int[] d ) {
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
	public void expandRange( int d ) {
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
