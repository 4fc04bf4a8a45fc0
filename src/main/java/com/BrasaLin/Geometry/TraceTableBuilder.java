/*
 * Builds one table row for each distinct trace group found in the trace headers of one or more
 * ensembles. The constructor appends a group column and an index column to the table. loadEnsemble
 * then appends a column for each header dictionary entry in group fsg. It works out a group id for
 * each trace, either from an existing header entry or from a pair of header values. The first kept
 * trace of each id fills a row, and the group id is written back into the trace's headers.
 * idByPair, nextId and rowByKey persist across calls, so ids and rows stay shared between
 * ensembles.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

public class TraceTableBuilder 
{
	/**
	 * useEntries chooses whether group ids are read from the selfID header entry or built from the
	 * ffn/ffl pair. If this throws, the error is only logged and both column indexes keep their
	 * default of 0.
	 */
	public TraceTableBuilder( Table_Abstract table, boolean useEntries )
	{
		try
		{
			this.useEntries = useEntries;
			this.table = table;
			this.groupColumn = this.table.column_append( col_GroupID, DataType.Int );
			this.indexColumn = this.table.column_append( col_IndexID, DataType.Int );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	
	public void loadEnsemble( Ensemble ens )
	{
		int x;
		int traceGroupID;
		int cnt;
		
		try
		{
			EnsembleHeaderDictionary dict = ens.dictionary();
			int r, g1;
			Column_Abstract header;
			// -9999 marks an index that was not looked up.
			r = g1 = -9999;
			
			if( this.useEntries )
			{
				// With useEntries, an ensemble whose dictionary lacks the selfID entry is skipped
				// whole: no columns, no rows, and no header writes.
				if( !dict.containsEntry( fsg, selfID ) )
					return;
			}
			else
			{
				r = dict.getEntryIndex( fsg, ffn );
				g1 = dict.getEntryIndex( fsg, ffl );
			}
			
			dict.getEntryIndex( gsg, gdx );
			dict.getEntryIndex( fso, gx2 );
			
			// keep stays -9999 unless the dictionary has the gkp entry; in that case the per-trace
			// include flag is read from the gkc entry.
			int keep = -9999;
			if( ens.dictionary().containsEntry( fso, gkp ) )
				keep = ens.dictionary().getEntryIndex( fso, gkc );
			
			int traceGroup = dict.addEntry( fsg, selfID, DataType.Int );
			traceGroupID = dict.addEntry( fsg, gid, DataType.Int );
			int sou_traceGroupID = dict.addEntry( fso, gid, DataType.Int );
			
			// The arrays only grow, with 10 spare slots, and their old contents are not kept
			// because the loop below refills them. For example, a dictionary of size 65 exceeds
			// the initial 60, so all three arrays become length 75.
			if( this.targetColumns.length < dict.size() )
			{
				this.targetColumns = new int[ dict.size()+10 ];
				this.sourceIndexes = new int[ dict.size()+10 ];
				this.targetTypes = new DataType[ dict.size()+10 ];
			}
			
			//Create columns for ensemble
			cnt = 0;
			// Only entries whose group equals fsg, ignoring case, become columns. cnt counts them,
			// and the three arrays hold source index, type and target column at the same position.
			for( x = 0; x < dict.size(); x++ )
			{
				EnsembleHeaderDictionary.Entry e = dict.getEntry( x );
				
				boolean usable = e.group.equalsIgnoreCase( fsg );
				
				if( !usable ) continue;
				this.sourceIndexes[ cnt ] = e.index;
				this.targetTypes[ cnt ] = e.type;
				this.targetColumns[ cnt ] = this.table.column_append( e.name, e.type );
				cnt++;
			}
			
			
			for( int tx = 0; tx < ens.traceCount(); tx++ )
			{
				int id = -9999;
				
				header = ens.trace( tx ).header();
				if( this.useEntries )
				{
					id = header.getInt( traceGroup );
				}
				else
				{
					int fy = header.getInt( r ); 
					int fx = header.getInt( g1 );
					
					// Each (fy, fx) pair gets a stable id, numbered from 1 across all calls. The
					// pairs (10,3), (10,4), (10,3) get ids 1, 2, 1.
					if( this.idByPair.containsKey( fy, fx ) )
					{
						id = this.idByPair.get( fy, fx );
					}
					else
					{
						id = this.nextId;
						this.idByPair.put( new Integer( id ), fy, fx );
						this.nextId++;
					}
					
					//Store the ID on the trace header
					header.putInt( traceGroup, id );
				}
				
				//Include geometry only if marked
				int include = 1;
				// include defaults to 1. With a keep entry, a trace is included only when its
				// value is exactly 1, unless includeAll is set.
				if( keep >= 0 )
					include = header.getInt( keep );
				
				// Excluded traces keep -9999, and that value is written into their headers below.
				int gid = -9999;
				if(  this.includeAll || (include == 1) )
				{	
					// The first included trace for an id creates the row. gid is set to id, so
					// rows made here hold the same value in both the group column and the index
					// column.
					if( !this.rowByKey.containsKey( id ) )
					{
						gid = id;
						
						int row = this.table.row_increment();
						
						for( int i = 0; i < cnt; i++ )
						{
							// Int and Short entries are copied as ints; every other type is copied
							// as a double.
							if( (this.targetTypes[ i ] == DataType.Int) || (this.targetTypes[ i ] == DataType.Short) )
							{
								int value = header.getInt( this.sourceIndexes[ i ] );
								this.table.putInt( row, this.targetColumns[ i ], value );
							}
							else
							{
								double value = header.getDouble( this.sourceIndexes[ i ] );
								this.table.putDouble( row, this.targetColumns[ i ], value );
							}
						}
						
						this.table.putInt( row, groupColumn, gid );
						this.table.putInt( row, indexColumn, id );
						
						this.rowByKey.put( new Integer( row ), id );
						// Counts the rows added by this builder, starting from 1000.
						rowCounter++;
					}
					else
					{
						// Later traces with an id already seen take the group value from that id's
						// existing row.
						int row = this.rowByKey.get( id );
						gid = this.table.getInt( row, this.groupColumn );
						
						//This is a geometry source ID
						header.putInt( sou_traceGroupID, gid );
					}
				}
				
				//This is a geometry source ID
				header.putInt( sou_traceGroupID, gid );
				// Every trace, included or not, gets gid in both the source and the trace group
				// entries.
				header.putInt( traceGroupID, gid );
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public int rowCounter = 1000;
	public Table_Abstract table;
	public int groupColumn;
	public int indexColumn;
	
	/**
	 * rowByKey maps a group id to its table row, and idByPair maps a header value pair to its
	 * group id.
	 */
	protected HashMap_Integers<Integer> rowByKey = new HashMap_Integers<Integer>(); 
	protected HashKey_Integer keyBuffer = new HashKey_Integer( 1 ); 
	protected HashMap_Integer valueByKey = new HashMap_Integer(); 
	
	protected boolean useEntries;
	protected HashMap_Integers<Integer> idByPair = new HashMap_Integers<Integer>(); 
	protected int nextId = 1;
	
	/**
	 * Starting capacity is 60; loadEnsemble enlarges the arrays when the dictionary is larger.
	 */
	protected int[] targetColumns = new int[60];
	protected int[] sourceIndexes = new int[60];
	protected DataType[] targetTypes = new DataType[60];
	
	/**
	 * When true, every trace is included whatever its keep flag.
	 */
	public boolean includeAll = false;
	
	private static final String[] stringTable;
	static
	{
		int stringIndex=0;
		String[] stringBuilder = new String[12];
		
		String charTable = "";
		int charTableLength = "".length();
		char chunkSize = 5;
		int offset = 102;
		int position = -1;
		int operatorID = -1;
		String part;
		
		// Chunks of the first table use offset 102, chunks of the second one offset 37
		decode:
		while ( true ) 
		{
			offset = 102;
			position++;
			part = charTable.substring(position, Math.min(position + chunkSize, charTable.length()));

			operatorID = -1;
			while ( true ) 
			{
				char[] data = part.toCharArray();
				int dataLen = data.length;

				for ( int i = 0; i < dataLen; i++ )
				{
					char decrypted = data[ i ];

					switch ( i % 7 )
					{
						case 0:
						    decrypted ^= offset ^ 118;
						    break;
						case 1:
						    decrypted ^= offset ^ 97;
						    break;
						case 2:
						    decrypted ^= offset ^ 9;
						    break;
						case 3:
						    decrypted ^= offset ^ 107;
						    break;
						case 4:
						    decrypted ^= offset ^ 43;
						    break;
						case 5:
						    decrypted ^= offset ^ 62;
						    break;
						default:
						    decrypted ^= offset ^ 31;
						    break;
					}

					data[ i ] = decrypted;
				}
				
				String replacementPart = new String( data );
				replacementPart = replacementPart.intern();
				
				switch ( operatorID ) 
				{
					case 0:
						stringBuilder[ stringIndex++ ] =  replacementPart;
						
						position += chunkSize;
						if ( position >= charTableLength )	
							break decode;
						
						chunkSize = charTable.charAt( position );
						break;
					default:
						stringBuilder[ stringIndex++ ] =  replacementPart;
						
						position += chunkSize;
						if ( position < charTableLength )
						{
							chunkSize = charTable.charAt( position );
							continue decode;
						}
						
						charTable = "";
						charTableLength = "".length();
						chunkSize = 11;
						position = -1;
						break;
				}
				
				offset = 37;
				position++;
				part = charTable.substring(position, Math.min(position + chunkSize, charTable.length()));
				operatorID = 0;
			}
		}
		stringTable = stringBuilder;
		
		
		
		// The names come from fixed slots of the table, so a change to the table means changing
		// these indexes.
		col_GroupID = stringTable[3];
		col_IndexID = stringTable[5];
		
		fsg = stringTable[1];
		ffn = stringTable[7];
		ffl = stringTable[4];
		
		gsg = stringTable[11];
		gdx = stringTable[8];
		fso = stringTable[2];
		gx2 = stringTable[10];
		// selfID reads the same slot as fsg, so the two names are equal.
		selfID = stringTable[1];
		gid = stringTable[0];
		
		gkp = stringTable[9];
		gkc = stringTable[6];
	}
	
	private static String col_GroupID;
	private static String col_IndexID;
	private static String fsg;
	private static String ffn;
	private static String ffl; 
	private static String gsg;
	private static String gdx;
	
	private static String fso;
	private static String gx2;
	private static String gid;
	private static String selfID;
	
	private static String gkp;
	private static String gkc;
}
