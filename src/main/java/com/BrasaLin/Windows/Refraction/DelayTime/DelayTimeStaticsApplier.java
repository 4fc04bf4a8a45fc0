/*
 * Computes a delay-time value for each trace in the current ensemble and stores it in the shared
 * shot or receiver table and in the database. Both apply methods follow the same path. They
 * resolve header entry indices through the ensemble dictionary, using names from lookupStrings,
 * and find the delay-time column for the current layer. They then loop over the traces, combining
 * each trace's static with its elevation scaled by a percentage weight. The frame text and the
 * header names all come from the lookupStrings table, which is built when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;

public class DelayTimeStaticsApplier extends DelayTimeBase implements FrameContent {

	@Override
	public String getFrameTitle() {
		return lookupStrings[14];
	}

	@Override
	public String getFrameToolTip() {
		return lookupStrings[13];
	}

	@Override
	public String getFrameDescription() {
		return lookupStrings[11];
	}

	@Override
	public boolean isFrameEnabled() {
		return true;
	}

	public DelayTimeStaticsApplier() {
		super( 1000 );
	}

	@Override
	public void applyShotStatics() {
		RefractionContext[] blocks = DelayTimeBase.getContexts();
		try {
			if( this.ensemble.traceCount() < 1 ) return;

			RefractionContext globalStatics = RefractionContext.getInstance();

			String delayTimeColumnName = Pecos.getColNameDT( layer );
			String[] header = lookupStrings;
			int  xdex = ensemble.dictionary().getEntryIndex( header[3], header[4] );
			int  ydex = ensemble.dictionary().getEntryIndex( header[5], header[12] );
			int statics = ensemble.dictionary().getEntryIndex( header[1], header[10] );
			HashMap_Integer shotIndex = globalStatics.shotIndexMap();
			Table_Abstract shotTable = globalStatics.shotTable();
			// The percentage from percentField becomes a fraction, so a field value of 50 gives a
			// weight of 0.5.
			double weight = 0.010 * Tools_Widget.extractDouble( percentField, 50.0, 10.0, 100.0 );

			int dcolumn = shotTable.column_indexOfColumn( delayTimeColumnName );

			EnsembleTrace trace;
			for( int traceNumber=0; traceNumber<this.ensemble.traceCount(); ++traceNumber ) {
				trace = this.ensemble.trace( traceNumber );
				// The row is found by the trace's ensemble number in the map held by the shared
				// RefractionContext instance, so the write is visible to every user of that
				// context.
				int srow = shotIndex.get( trace.ensembleNumber );

				double elev = trace.header().getDouble( ydex );
				double refr = trace.header().getDouble( statics );

				if( blocks == null ) return;
				// Elevations outside the open range (-300, 300) are skipped, and the row keeps its
				// previous value.
				if( elev <= -300.0 || elev >= 300.0 ) continue;

				// For example, refr 12.0 with elev 40 and weight 0.5 gives 32.0, while refr -30.0
				// with elev 20 gives -20.0, which is clamped to 0.0.
				double value = Math.max( refr + weight * elev, 0.0 );
				shotTable.putDouble( srow, dcolumn, value );
				// The in-memory table is written before the database, so if this update throws,
				// the table already holds the new value and the catch ends the pass.
				getDatabase().updateDoubleValue( lookupStrings[1], delayTimeColumnName, trace.ensembleNumber, value );
				if( blocks == null ) return;
			}
		} catch( Exception ex ) {
			// An exception on any trace stops the remaining traces, and rows written earlier keep
			// their new values.
			ExceptionMonitor.add( ex );
		}
	}

	@Override
	public void applyReceiverStatics() {
		RefractionContext[] blocks = DelayTimeBase.getContexts();
		try {
			if( this.ensemble.traceCount() < 1 ) return;

			RefractionContext globalStatics = RefractionContext.getInstance();

			String delayTimeColumnName = Pecos.getColNameDT( layer );
			String[] header = lookupStrings;
			int  xdex = ensemble.dictionary().getEntryIndex( header[8], header[7] );
			int  ydex = ensemble.dictionary().getEntryIndex( header[0], header[9] );
			int statics = ensemble.dictionary().getEntryIndex( header[6], header[2] );
			double weight = 0.010 * Tools_Widget.extractDouble( percentField, 50.0, 10.0, 100.0 );

			HashMap_Integer receiverIndex = globalStatics.receiverIndexMap();
			Table_Abstract receiverTable = globalStatics.receiverTable();

			int dcolumn = receiverTable.column_indexOfColumn( delayTimeColumnName );

			EnsembleTrace trace;
			for( int traceNumber=0; traceNumber<this.ensemble.traceCount(); ++traceNumber ) {
				trace = this.ensemble.trace( traceNumber );
				int srow = receiverIndex.get( trace.ensembleNumber );

				double elev = trace.header().getDouble( ydex );
				double refr = trace.header().getDouble( statics );

				if( blocks == null ) return;
				if( elev <= -300.0 || elev >= 300.0 ) continue;

				double value = Math.max( refr + weight * elev, 0.0 );
				receiverTable.putDouble( srow, dcolumn, value );
				getDatabase().updateDoubleValue( lookupStrings[6], delayTimeColumnName, trace.ensembleNumber, value );
				if( blocks == null ) return;
			}
		} catch( Exception ex ) {
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Fifteen entries, addressed by fixed indices throughout the class for header names and frame
	 * text.
	 */
	private final static String[] lookupStrings;
	// Decodes the encoded lookup strings into the table above.
	static {
		String[] strings = new String[15];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = 5;
		int pos = -1;
		outer:
		while( true ) {
			// Every character of a chunk is XORed with this key combined with a value chosen by
			// its position modulo 7. The first source uses key 11, and the second uses key 81.
			int key=11;
			pos++;
			String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
			int mode=-1;
			while( true ) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int j = 0;
				while( true ) {
					if( charCount <= j ) {
						String decoded = new String( chars ).intern();
						switch( mode ) {
							case 0:
								strings[index++] = decoded;
								// The character right after each chunk gives the length of the
								// next chunk.
								if( (pos+=chunkLength) < encodedLength ) {
									chunkLength = encoded.charAt( pos );
									break;
								}
								// Only the end of the second source publishes the filled array.
								lookupStrings = strings;
								break outer;
							default:
								strings[index++] = decoded;
								if( (pos+=chunkLength) < encodedLength ) {
									chunkLength = encoded.charAt( pos );
									continue outer;
								}
								// When the first source runs out, decoding switches to the second
								// source with an initial chunk length of 18 and mode 0.
								encoded = "";
								encodedLength = encoded.length();
								chunkLength = 18;
								pos = -1;
								break;
						}
						key=81;
						pos++;
						chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
						mode=0;
						break;
					}
					int xorNibble;
					switch( j % 7 ) {
						case 0:
							xorNibble = 0x56;
							break;
						case 1:
							xorNibble = 0x6E;
							break;
						case 2:
							xorNibble = 0x17;
							break;
						case 3:
							xorNibble = 0xA;
							break;
						case 4:
							xorNibble = 0x20;
							break;
						case 5:
							xorNibble = 0x45;
							break;
						default:
							xorNibble = 0x73;
							break;
					}
					chars[j] = ( char ) ( chars[j]^(key^xorNibble) );
					j++;
				}
			}
		}
	}
}
