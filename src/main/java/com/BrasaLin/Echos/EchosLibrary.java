/*
 * Loads a platform-specific native library once per process, builds the shared
 * XtParadigmEnvironment, and then opens surveys by installation and study name to hand back their
 * lines, line text or file records. initialize checks an environment variable and then calls
 * loadNativeLibrary. That method gets a user name, prompting through EchosUserDialog if none is
 * stored, picks the library file from an environment variable, loads it with System.load and runs
 * environment setup. The outcome is kept in static fields (environment, libraryLoaded, user,
 * linkError, initError), which the getters expose and which make later load calls return at once.
 * User-facing texts come from the messages table filled in the static initializer.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Application.ApplicationPaths;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Echos.EnvVarChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class EchosLibrary {
	
	/**
	 * Created only by loadNativeLibrary after the native library loads; a non-null value is what
	 * isInitialized and the load methods treat as ready.
	 */
	public static XtParadigmEnvironment environment;
	/**
	 * Any failure inside loadNativeLibrary is stored here, and once it is set, every later
	 * loadNativeLibrary call returns false without retrying.
	 */
	static Exception initError;
	/**
	 * Holds the UnsatisfiedLinkError from System.load, kept alongside the wrapping Exception
	 * stored in initError.
	 */
	static UnsatisfiedLinkError linkError;
	/**
	 * Shared by all instances and set both by the constructor and by a successful
	 * loadNativeLibrary.
	 */
	static String user;
	/**
	 * Set true right after System.load succeeds, before the environment setup runs.
	 */
	static boolean libraryLoaded;
	static boolean loadFailed;
	/**
	 * Texts for dialogs, exceptions and library file names, read by fixed index throughout the
	 * class.
	 */
	private static final String[] messages;

	static
	{
		// There are 36 slots; the second decodeStrings call starts at the index returned by the
		// first, so the two runs fill one contiguous block.
		String[] strings = new String[36];
		int count = decodeStrings( "", 2, 19, strings, 0 );
		decodeStrings( "", 3, 120, strings, count );
		messages = strings;
	}

	// Decodes length-prefixed strings into the array from the given index on;
	// the length of the first one is passed in. Returns the next free index.
	private static int decodeStrings( String data, int firstLength, int key, String[] strings, int index )
	{
		// Layout is the first string's chars, then for each further string one char holding its
		// length followed by that many chars; lengths 3 then 5 occupy positions 0-2, the prefix at
		// 3, and chars 4-8.
		int length = firstLength;
		int pos = 0;
		
		while( true )
		{
			// Math.min clips the last string if its declared length runs past the end of data.
			char[] chars = data.substring(pos, Math.min(pos + length, data.length())).toCharArray( );
			
			for( int j = 0; j < chars.length; j++ )
			{
				int mask;
				
				// The mask cycles with period 7 over each string's own positions and restarts at 0
				// for every string.
				switch( j % 7 )
				{
				case 0:
					mask = 66;
					break;
				case 1:
					mask = 24;
					break;
				case 2:
					mask = 89;
					break;
				case 3:
					mask = 55;
					break;
				case 4:
					mask = 124;
					break;
				case 5:
					mask = 58;
					break;
				default:
					mask = 26;
					break;
				}
				
				// Each char is XORed with key^mask; for key 19 and j = 8 the mask is 24, so the
				// char is XORed with 11.
				chars[j] = (char)( chars[j] ^ ( key ^ mask ) );
			}
			
			// intern makes the decoded texts the canonical pooled instances.
			strings[index++] = new String( chars ).intern( );
			pos += length;
			
			if( pos >= data.length( ) )
			{
				return( index );
			}
			
			// The char after a string is read as the next string's length, so lengths range from 0
			// to 65535.
			length = data.charAt( pos );
			pos++;
		}
	}
	
	public static UnsatisfiedLinkError getLinkError()
	{
		return linkError;
	}
	/**
	 * Return the state of the library initialization process
	 */
	
	public static boolean isLibraryLoaded()
	{
		return( libraryLoaded );
	}
	
	/**
	 * Return the load failure flag
	 */
	
	public static boolean isLoadFailed()
	{
		return( loadFailed );
	}

	/**
	 * Return the current user
	 */
	
	public static String getUser()
	{
		return( user );
	}	

	/**
	 * Return the common study info list in the environment
	 */
	
	public static XtStudyInfoList getStudyInfoList()
	{
		// Stays null when loadNativeLibrary has not created the environment.
		XtStudyInfoList list = null;
	
		if( environment != null )
		{
			list = environment.getStudyInfoList( );
		}
		
		return( list );
	}
	
	/**
	 * Load survey for any study
	 * @param installationName
	 * @param studyName
	 * @param dbType
	 * @throws Exception 
	 */
	public static XtParadigmSurvey loadSurvey( String installationName, String studyName, int dbType ) throws Exception
	{
		RefractionContext[] contexts;
		XtParadigmSurvey survey;
		String name;
		String details;
		
		contexts = EchosInterfaceJNI.getContexts( );

		if( dbType == 1 )
		{
			int count = 0;
			count++;
		}
		
		// The survey key is the installation name directly followed by the study name, so "A" and
		// "S1" give "AS1".
		name = installationName + "" + studyName;
		
		// The selection is recorded before the survey object is built; loadLines and
		// loadFileRecords use the same order.
		StudySelection.set( installationName, studyName );
		
		survey = new XtParadigmSurvey( name, dbType );
		
		boolean isValid;
		
		// Both values are read before throwing, so the exception text carries the survey's own
		// details.
		isValid = survey.isValid( );
		details = survey.getDetails( );
		
		if( !isValid )
		{
			throw( new Exception( messages[ 27 ] + installationName + " " + studyName + 
					messages[ 2 ] + details ) );
		}

		try
		{
			if( !isValid )
			{
				System.out.println( messages[27] + installationName + " " + studyName );
			}
		}
		catch( Exception e )
		{
			throw( e );
		}
		
		XtLineInfo li;
		String lname;
		long lineId;
		int numLines = survey.getLineCount( );  // Get the number of lines.

		// When contexts is null the loop stops at once and no line is fetched.
		for( int j = 0; j < numLines; j++ )
		{
			if( contexts == null )
			{
				break;
			}
			
			li = survey.getLine( j ); //j is ordinal
			lname = li.getName( );//line name
			lineId = li.getId( );//actual line id
		}
		
		return( survey );

	}

	/**
	 * Load the lines of the survey of interest
	 * @param installationName
	 * @param studyName
	 * @param dbType
	 **/
	
	public static List<XtLineInfo> loadLines( String installationName, String studyName, int dbType ) throws Exception
	{
		List<XtLineInfo> v;
		XtParadigmSurvey survey;
		String details;
		RefractionContext[] contexts = EchosInterfaceJNI.getContexts( );

		// Returns null rather than an empty list when the library is not initialized, before any
		// study is selected.
		if (environment == null ) {
			return null;
		}
		
		
		String name = installationName + "" + studyName;
		
		StudySelection.set( installationName, studyName );
		survey = new XtParadigmSurvey( name, dbType );
		
		boolean isValid = survey.isValid( );
		details = survey.getDetails( );
		
		if( !isValid )
		{
			throw( new Exception( messages[ 21 ] + installationName + " " + 
					studyName + messages[ 25 ] +
					details ) );
		}
		
		v = new ArrayList<XtLineInfo>(  );
		XtLineInfo li;
		String lname;
		int numLines = survey.getLineCount( );
		
		// When contexts is null the first line is still fetched, but the loop breaks before adding
		// it, so the list comes back empty; otherwise every line is added in ordinal order.
		for( int j = 0; j < numLines; j++ )
		{
			li = survey.getLine( j );
			lname = li.getName( );

			if( contexts == null )
			{
				break;
			}
			
			v.add( li );
		}
		
		return( v );
	}

	
	public static XtParadigmFileRecList loadFileRecords( String installationName, String studyName, int dbType ) throws Exception
	{
		String name;
		XtLineInfo li;
		String lname;
		long lid;
		int numLines;
		XtParadigmSurvey surv;
		XtParadigmFileRecList f;
		int size;
		String details;
		RefractionContext[] contexts = EchosInterfaceJNI.getContexts( );
		
		// Follows the same null-when-uninitialized rule as loadLines.
		if( environment == null )
		{
			return null;
		}
		
		
		name = installationName + "" + studyName;
		
		StudySelection.set( installationName, studyName );
		surv = new XtParadigmSurvey( name, dbType );
		
		boolean isValid = surv.isValid( );
		details = surv.getDetails( );
		
		if( !isValid )
		{
			throw( new Exception( messages[ 27 ] + installationName + " " + 
					studyName + messages[ 2 ] + 
					details ) );
		}

		numLines = surv.getLineCount( );
		
		for( int j = 0; j < numLines; j++ )
		{
			if( contexts == null )
			{
				break;
			}
			
			li = surv.getLine( j );
			lname = li.getName( );
			lid = li.getId( );
			
			// Prints each line's name and then its id on separate lines.
			System.out.println( lname );
			System.out.println( lid );
		}
	
		// The record list is fetched after the line scan, and its size is printed before it is
		// returned.
		f = surv.getFileRecList( );
		
		size = f.size( );
		
		System.out.println( messages[ 6 ] + size );
		
		return( f );

	}
	/**
	 * Contruct a new intstance and set userName
	 * @param userName
	 */
	
	EchosLibrary( String userName )
	{
		
		// Writes the static user field, so the value is replaced for the whole class.
		user = userName;
	}
	
	/**
	 * Return initialized status
	 */
	
	public static boolean isInitialized( )
	{
		
		// environment is assigned in loadNativeLibrary before setup runs.
		if( environment == null )

		{
			return( false );
		}
		else
		{
			return( true );
		}
		
	}
	
	/**
	 * Load the library and do all initialization.
	 */
	
	public static boolean initialize( )
	{
		boolean isLoaded;
		Exception e;
		
		// Returns false without showing a dialog of its own when the environment variable check
		// fails.
		boolean isEnv = EnvVarChecker.requireEnvVar( messages[23] );
		
		if( !isEnv )
		{
			return( false );
		}

		isLoaded = loadNativeLibrary( );
		
		if( !isLoaded )
		{
			e = getInitError( );
			
			isLoaded = isLibraryLoaded( );
			
			boolean flag;
			
			flag = isLoadFailed( );
			
			// The message is chosen in layers: the default is messages[12], replaced by
			// messages[26] if the library never loaded, then by messages[16] if the failure flag
			// is clear, and the last test wins. For example, not loaded with the flag false gives
			// messages[16].
			String eMsg = messages[12];
			String title = "";
			
			if( !isLoaded )	
			{
				eMsg = messages[26];
			}
			
			if( !flag )
			{
				eMsg = messages[16];
			}
			
			if( e != null )
			{
				// The stored init error's message becomes the dialog title; with no error the
				// title stays empty.
				title = e.getMessage( );
			}
			
			JOptionPane.showMessageDialog( null, eMsg, title, JOptionPane.ERROR_MESSAGE );
			
			return( false );
		}
		
		return( isLoaded );
	}
	/**
	 * Load the Echos library and create the environment if not yet established.
	 */
	
	
	public static boolean loadNativeLibrary( ) 
	{
		
		boolean ok = false;
		String value;
		String libDir;
		String fnam;
		String localFnam;
		XtStringList sl;
		Result result;
		String errVal;
		String user;
		RefractionContext[] contexts = EchosInterfaceJNI.getContexts( );
		
		try
		{
			// A previous failure is sticky, so this returns false without another attempt.
			if( initError != null )
			{
				return( false );
			}
			
			// When setup has already been done, repeated calls return true without reloading the
			// library.
			if( environment != null )
			{
				return( true );
			}
			
		// Get the username here.
			
				
			user = SharedApplicationData.singleton( ).getEchosUser( );
			
			
			// An empty stored user opens the modal prompt, which writes its answer back to
			// SharedApplicationData.
			if( user.equals( "" ) )
			{
			//User has not been previously set..
					
				EchosUserDialog.showUserDialog( );
			}

			// The name is read again after the dialog, because cancelling or entering nothing
			// leaves it empty and stops loading here.
			user = SharedApplicationData.singleton( ).getEchosUser( );

			if( user.equals( "" ) )
			{

				JOptionPane.showMessageDialog( null, messages[15],
						messages[28], JOptionPane.ERROR_MESSAGE);
				return( false );
				
			}
			
			
			value = System.getenv( messages[7] );
			
			// When the variable is missing, four message parts are joined into one error dialog
			// text.
			if( value == null )
			{
				StringBuilder buffer;
				buffer = new StringBuilder( );
				buffer.append(messages[13]);
				buffer.append(messages[22]);
				buffer.append(messages[17]);
				buffer.append(messages[1]);
				JOptionPane.showMessageDialog( null, buffer.toString( ),
						messages[29], JOptionPane.ERROR_MESSAGE);
			
				return( false );
			}
		
			
		// Check the value against the supported ones
			boolean isSupported = false;

			try
			{
			   
			
				// Only five exact values are accepted; any other value reaches the unsupported
				// dialog below.
				if( value.equals( messages[24] ) )
				{
					isSupported = true;
				}
				else if( value.equals( messages[4] ) )
				{
					isSupported = true;
				}
				else if( value.equals( messages[30] ) )
				{                
					isSupported = true; 
				}
				else if( value.equals( messages[19] ) )
				{
					isSupported = true;
				}
				else if( value.equals( messages[14] ) )
				{
					isSupported = true;
				}
			}
			catch( UnsatisfiedLinkError e1 )
			{
				throw( e1 );
			}
			
		
			if( !isSupported )
			{
				StringBuilder msg = new StringBuilder( );
				msg.append( messages[20] + value + messages[9] );
	
				JOptionPane.showMessageDialog( null, msg.toString( ), messages[29], JOptionPane.ERROR_MESSAGE );
				return( false );
			}
			
		
			// The library file name joins a prefix, the variable's value and a suffix.
			String libNam = messages[33] + value + messages[34];

			libDir = ApplicationPaths.getLibraryDirectory( );
		
			fnam = libDir + messages[3] + libNam;
		
			// For the value messages[32], the default path is a fixed file in the library
			// directory instead of the composed name.
			if( value.equals( messages[32] ) )
			{
				fnam = libDir + messages[5];
			}
		
			localFnam = messages[10] + libNam;
		
			if( value.equals( messages[32] ) )
			{
				localFnam = messages[31] + libNam;
			}
			
			// The messages[11] prefix applies when the value equals messages[0] and, in addition,
			// either contexts is null or the value differs from messages[32].
			if( ( contexts == null || !value.equals( messages[32] ) ) && value.equals( messages[0] )  )
			{
				localFnam = messages[11] + libNam;
			}
			

			// A file at the local path, if present, takes priority over the library directory; its
			// absolute path is used because System.load requires an absolute path name.
			File sysFile = new File( localFnam );
			if( sysFile.exists( ) )
			{
				fnam = sysFile.getAbsolutePath();
			}
		
			try
			{
				File testFile = new File(fnam);
				// A missing file raises an Exception that the outer catch stores in initError,
				// like any other failure here.
				if (!testFile.exists( ))
				{
					throw( new Exception( messages[35] + fnam ) );
				}

				System.load(fnam);
			}
			catch(UnsatisfiedLinkError linkError2  )
			{
				// Both the raw link error and a wrapping Exception are kept; the wrapper reaches
				// initError through the outer catch.
				EchosLibrary.linkError = linkError2;
				String lMsg = linkError2.getMessage( );
				
				throw( new Exception( messages[18] + lMsg ) );
			}
		
			EchosLibrary.libraryLoaded = true;
			
			// Now we can make a copy of the user.

			EchosLibrary.user = user;
		
			EchosLibrary.environment = new XtParadigmEnvironment( );
		
		    // Setup receives four entries, in this order.
		    sl = new XtStringList( );
		
			sl.add("");
			sl.add("");
			sl.add("");
			sl.add("");
		
			result = EchosLibrary.environment.setup( sl );
			
			// A non-zero code turns the result message into an exception, which ends up in
			// initError.
			if( result.getCode( ) == 0 )
			{
				// Zero means the setup succeeded
			}
			else
			{
				errVal = result.getMessage( );
				
				throw( new Exception( messages[8] + 
						errVal ) );
				
			}
			
			// The user is passed on only after setup succeeds.
			EchosSession.setUser( EchosLibrary.user );
		
			ok = true;
		}
		catch( Exception e1 )
		{
			// Recording the failure here makes it permanent for this process, since the first
			// check above returns false from then on.
			initError = e1;
			ok = false;
		}
	
		return( ok );
	}
	

	public static Exception getInitError( )
	{
		return( initError );
	}
	
	public static String getLineText( int lineId, XtParadigmSurvey survey ) throws Exception
	{
		String s;
		XtLineInfo line;
		int num;
	    RefractionContext[] contexts = EchosInterfaceJNI.getContexts( );
	    
	    
		s = "";
	
		// Scans lines in ordinal order and returns the text of the first line whose id matches;
		// with no match the result is an empty string.
		num = survey.getLineCount( );
		
		for( int j = 0; j< num; j++ )
		{
			line = survey.getLine( j );
			
			if( line.getId( ) == lineId )
			{
				s = line.getText( );
				
				if( contexts != null )
				{
					return( s );
				}
			}
			
			if( contexts == null )
			{
				break;
			}
		}
	
		return( s );
	}

}
