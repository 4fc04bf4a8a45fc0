/*
 * Keeps a list of Range_Double intervals and reports whether a value lies within any of them,
 * bounds included; an empty list matches nothing.
 */
package com.SoldeBex.Shared;

import java.util.ArrayList;

public class Range_Double_List {
	protected ArrayList<Range_Double> ranges = new ArrayList<Range_Double>();
	
	public boolean insideList( double d ) {
		try {
			for ( Range_Double range : ranges ) {
				if ( range.insideRange( d ) )
					return true;
			}
			return false;
		} catch ( Exception e ) { e.printStackTrace(); }
		return false;
	}
	public int size() {
		return ranges.size();
	}
	public Range_Double get( int index ) {
		try {
			return ranges.get( index );
		} catch ( Exception e ) { e.printStackTrace(); }
		return null;
	}
	public void clear() {
		ranges.clear();
	}
	public void add( double min, double max ) {
		Range_Double range = new Range_Double();
		// Expanding an empty range with both ends orders them, so add(5, 2) still covers 2 to 5.
		range.expandRange( max );
		range.expandRange( min );
		ranges.add( range );
	}
}
