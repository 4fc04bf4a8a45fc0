/*
 * Keeps a project's settings in one parameter tree that is written to the settings file, and hands
 * out per-id data file paths and cached ASCII data files. putValue and putSetting store under the
 * caller's key plus a suffix and save the whole tree at once. getDataFilePath records a derived
 * path the first time an id is asked for, and getAsciiFile loads and caches a format from that
 * path. saveAsciiFiles writes each cached format back to its path. Exceptions go to
 * ExceptionMonitor rather than to the caller, and the getters then return a fallback.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.util.HashMap;

public class ProjectSettings 
{
	protected boolean modified = false;
	
	public boolean isModified()
	{
		return this.modified;
	}
	
	protected String settingsDirectory;
	
	public String getSettingsDirectory()
	{
		return this.settingsDirectory;
	}
	
	protected String baseDirectory;
	
	public String getBaseDirectory()
	{
		return this.baseDirectory;
	}
	
	protected String settingsFile;
	/**
	 * Every get and put method reads and writes this one tree, and save writes all of it to
	 * settingsFile.
	 */
	protected ParameterTree parameters = new ParameterTree();
	
	public ParameterTree getParameters()
	{
		return this.parameters;
	}
	
	public void save()
	{
		this.parameters.save( this.settingsFile );
	}
	
	public HashMap<String, Table_Abstract> tables = new HashMap<String, Table_Abstract>();
	/**
	 * Filled lazily by getAsciiFile and keyed by the same id used for the data file path;
	 * saveAsciiFiles writes out every entry.
	 */
	protected HashMap<String, AsciiFormat> asciiFiles = new HashMap<String, AsciiFormat>();
	
	/**
	 * Appends valueSuffix so that getValue with the same key reads the entry back. Every call
	 * rewrites the whole settings file, and a failure is only logged.
	 */
	public void putValue( String key, String val )
	{
		try
		{
			key = key + valueSuffix;
			this.parameters.string_put( key, val );
			
			this.save();
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	
	/**
	 * A missing key gives defaultValue; only an exception makes this return rootID instead.
	 */
	public String getValue( String key )
	{
		try
		{
			key = key + valueSuffix;
			return this.parameters.string_get( key, defaultValue );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		
		return rootID;
	}
	
	/**
	 * Uses keySuffix, the same key form getDataFilePath looks up, so putSetting(id, path) replaces
	 * the derived data file path for that id.
	 */
	public void putSetting( String key, String val )
	{
		try
		{
			key = key+keySuffix;
			this.parameters.string_put( key, val );
			
			this.save();
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	
	/**
	 * On the first request for an id with no stored entry, baseDirectory + id + csv is put into
	 * the tree but not saved; later calls return the stored value even if baseDirectory has
	 * changed since. For id "wells" the stored path is baseDirectory, then "wells", then csv.
	 */
	public String getDataFilePath( String id ) 
	{
		try
		{
			String key = id + keySuffix;
			if( !this.parameters.string_exists( key ) )
			{
				String file = this.baseDirectory + "" + id + csv;
				
				this.parameters.string_put( key, file );
			}
			
			return this.parameters.string_get( key, rootID );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		
		return rootID;
	}
	
	/**
	 * When the file does not exist, an empty format is still cached, so a later saveAsciiFiles
	 * creates the file. On an exception null is returned and nothing is cached.
	 */
	public AsciiFormat getAsciiFile( String id )
	{
		try
		{
			if( !this.asciiFiles.containsKey( id ) )
			{
				AsciiFormat ascii = new AsciiFormat();
				String file = this.getDataFilePath( id );
				
				if( Tools_FileSystem.exists_file( file ) )
					ascii.load( file );
				
				// Cleared after loading so that the load itself does not count as a change.
				ascii.modified = false;
				this.asciiFiles.put( id, ascii );
			}
			
			return this.asciiFiles.get( id );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		
		return null;
	}
	
	/**
	 * Writes every cached format whatever its modified flag. An exception stops the loop, so the
	 * remaining files are not written.
	 */
	public void saveAsciiFiles()
	{
		try
		{
			for( String tag : this.asciiFiles.keySet() )
			{
				// The tag is already cached, so this returns the existing instance and does not
				// add to the map while its key set is being iterated.
				AsciiFormat ascii = this.getAsciiFile( tag );
				
				String path = getDataFilePath( tag );
				ascii.save( path );
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	
	/**
	 * Static, so the value is shared by all instances; the static initializer resets it to null.
	 */
	public static void setSharedStrings( String[] strings )
	{
		ProjectSettings.sharedStrings = strings;
	}
	
	public static String[] getSharedStrings()
	{
		return ProjectSettings.sharedStrings;
	}
	
	private static String[] sharedStrings = null;
	
	/**
	 * Filled once at class load; the static key names below are taken from fixed slots of it.
	 */
	private static final String[] stringTable;
	static
	{
		int stringIndex=0;
		String[] stringBuilder = new String[8];
		
		String charTable = "";
		int charTableLength = "".length();
		char chunkSize = 8;
		int offset = 53;
		int position = -1;
		int operatorID = -1;
		String part;
		setSharedStrings( null );
		
		// Chunks of the first table use offset 53, chunks of the second one offset 101
		decode:
		while ( true ) 
		{
			offset = 53;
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
						    decrypted ^= offset ^ 22;
						    break;
						case 1:
						    decrypted ^= offset ^ 77;
						    break;
						case 2:
						    decrypted ^= offset ^ 116;
						    break;
						case 3:
						    decrypted ^= offset ^ 36;
						    break;
						case 4:
						    decrypted ^= offset ^ 104;
						    break;
						case 5:
						    decrypted ^= offset ^ 8;
						    break;
						default:
						    decrypted ^= offset ^ 9;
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
						chunkSize = 5;
						position = -1;
						break;
				}
				
				offset = 101;
				position++;
				part = charTable.substring(position, Math.min(position + chunkSize, charTable.length()));
				operatorID = 0;
			}
		}
		stringTable = stringBuilder;
		
		
		
		
		// The slots are read in an order that differs from the order the fields are declared, so a
		// change to the table means changing these indexes.
		xmlSectionA = stringTable[4];
		xmlSectionB = stringTable[2];
		xmlSectionC = stringTable[0];
		keySuffix = stringTable[5];
		valueSuffix = stringTable[7];
		
		csv = stringTable[1];
		rootID = stringTable[3];
		defaultValue = stringTable[6];
	}
	
	public static String xmlSectionA;
	
	public static String xmlSectionB;
	public static String xmlSectionC;
	
	/**
	 * keySuffix marks data path and setting entries; valueSuffix marks the entries used by
	 * putValue and getValue.
	 */
	public static String keySuffix;
	public static String valueSuffix;

	
	
	/**
	 * Fallback returned by the getters when a lookup throws.
	 */
	private static String rootID;
	private static String csv;
	private static String defaultValue;
}
