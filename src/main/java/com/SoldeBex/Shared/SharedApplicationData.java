/*
 * Holds process-wide application settings in one lazily created instance, which settles on a
 * writable home directory when it is built and loads configuration and SQL history from files
 * under it. The constructor reads user preferences, then tries a stored home path, a
 * system-property-derived subdirectory, an environment variable and finally a directory chooser
 * until checkHomePath accepts one. setHomePath then stores that path and loads the parameter trees
 * and both SQL lists. The static path helpers go through singleton() and homeSubDirectory, so they
 * depend on homeDir having been set. Keys, names and path suffixes come by index from the STRINGS
 * table built in the static initializer.
 */
package com.SoldeBex.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

public class SharedApplicationData {
	
	protected String osName = "";
	protected IAppDataOverride appOverride = null;
	public static int defaultLimit = 1000;
	public static int defaultStep = 1;
	public String description;
	public int mode;
	public static boolean debugMode = false;
	public static boolean testMode = false;
	public static boolean verbose = false;
	public static boolean strictChecks = false;
	public static boolean enabled = true;
	public static boolean loggingEnabled = false;
	public static boolean traceEnabled = false;
	public static boolean delayTimeEnabled = false;
	public String lastModelName = "";
	public Object userObject = null;
	/**
	 * Stays null until the first singleton(IAppDataOverride) call builds the object.
	 */
	protected static SharedApplicationData instance = null;
	/**
	 * The constructor replaces this from preferences and falls back to the same -2 when no value
	 * is stored.
	 */
	public int lastSetting = -2;
	

	/**
	 * 15 is also the floor that setToolBarHeight enforces.
	 */
	protected int toolBarPixels = 15;
	protected String homeDir = "";
	protected String guiDirectory = "";
	protected JFrame appFrame = null;
	protected IComponentManager componentManager;
	public String selectedName = null;
	public HashMap<String, String>properties = null;
	public static int defaultWindow = 0, layoutCompact = 1, layoutWide = 2;
	/**
	 * Starts as defaultWindow (0) and is overwritten from preferences in the constructor;
	 * layoutCompact and layoutWide are 1 and 2.
	 */
	protected int layout = defaultWindow;
	protected boolean gravity = true;
	protected ParameterTree parameterTree = new ParameterTree();
	protected String parameterTreePath = "";
	protected ParameterTree projectParameterTree = new ParameterTree();
	protected String projectParameterPath;
	protected String sqlFilePath;
	protected String sqlBatchPath;
	/**
	 * These in-memory lists mirror sqlFilePath and sqlBatchPath: setHomePath fills them from the
	 * files, and appendSQL rewrites the matching file from them.
	 */
	protected ArrayList<String>sqlStatements = new ArrayList<String>();
	protected ArrayList<String>sqlBatchStatements = new ArrayList<String>();
	protected boolean tricon = false;
	protected int lineNumberWidth = 3;
	private static final String[] STRINGS;
	
	// Decodes the encoded string table; each chunk after the first is preceded by its length.
	static {
		// Each decoded chunk takes the next slot in order, running on from the first segment into
		// the second, so an entry's index is its position across both segments.
		String[] decoded = new String[43];
		int count = 0;
		String[] segments = { "", "" };
		int[] firstLengths = { 8, 4 };
		int[] segmentKeys = { 20, 64 };
		int[] mask = { 23, 72, 93, 84, 68, 47, 12 };
		
		for (int segment = 0; segment < segments.length; segment++) {
			String data = segments[segment];
			int chunkLength = firstLengths[segment];
			int position = 0;
			
			while (true) {
				// Math.min clips the final chunk when fewer than chunkLength characters remain.
				char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
				for (int index = 0; index < chars.length; index++) {
					// Each character is XORed with the segment key combined with a mask entry that
					// cycles every seven positions and restarts for each chunk; for example, index
					// 8 uses mask[1].
					chars[index] = (char) (chars[index] ^ (segmentKeys[segment] ^ mask[index % 7]));
					}
				
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				
				if (position >= data.length()) {
					break;
					}
				
				// The character's numeric value gives the length of the next chunk, and that
				// character is skipped rather than decoded.
				chunkLength = data.charAt(position);
				position++;
				}
			}
		
		STRINGS = decoded;
		}
	
	public int toolBarHeight() {
		return toolBarPixels;
	}
	
	public void setToolBarHeight(int height) {
	    // Clamps from below only: a request of 10 gives 15, and 20 stays 20.
	    toolBarPixels = Math.max(height, 15);
	}
	
	public int windowLayout() {
		return layout;
	    }
	
	public boolean gravityOkay() {
		return gravity;
	    }
	
	public void appendSQL(String which, String statement) {
		try {
			ArrayList<String>statementList = null;
			String path = null;
			// Upper-casing happens before the list is chosen, so every stored and written
			// statement is upper case.
			statement = statement.toUpperCase();
			
			if (which.equalsIgnoreCase(STRINGS[11])) {
				statementList = sqlStatements;
			    path = sqlFilePath;
			    }
			
			// The batch branch applies two regex replacements in order, and the second one sees
			// the output of the first.
			if (which.equalsIgnoreCase(STRINGS[38])) {
			    statement = statement.replaceAll(STRINGS[41], STRINGS[33]);
				statement = statement.replaceAll(STRINGS[36], STRINGS[30]);
				statementList = sqlBatchStatements;
			    path = sqlBatchPath;
			    }
			
			// An unrecognised selector returns here, so neither list nor any file is touched.
			if (statementList == null) {
				return;
				}
			
			statementList.add(statement);
			// FileWriter truncates the file and the whole list is written out again, so the file
			// holds the full history, one statement per line.
			BufferedWriter file = new BufferedWriter(new FileWriter(path));
			for (String s : statementList) {
				file.write(s);
				file.newLine();
				}
			
			file.close();
			}
		
		catch (Exception ex) {
			ex.printStackTrace();
			}
		}

	/**
	 * Returns the list object that appendSQL adds to, not a copy, so callers see later additions;
	 * an unknown selector gives null.
	 */
	public ArrayList<String>getListSQL(String which) {
		ArrayList<String> result = null;
		
		try {
			if (which.equalsIgnoreCase(STRINGS[15])) {
				result = sqlStatements;
			    }
		
			else if (which.equalsIgnoreCase(STRINGS[31])) {
				result = sqlBatchStatements;
			    }
			}
			
		catch (Exception ex) {
			ex.printStackTrace();
			}
		
		return result;
	    }
	
	public String getOS() {
		return osName;
	    }
	
	public boolean isWindows() {
		boolean result = false;
		
		try {
			// Lower-cases the OS name and tests its prefix; on an exception the stack trace is
			// printed and false is returned.
			result = osName.toLowerCase().startsWith(STRINGS[22]);
			}
		
		catch (Exception ex) {
			ex.printStackTrace();
			}
		
		return result;
	    }
	
	public boolean isTricon() {
		return tricon;
		}
	
	protected SharedApplicationData(IAppDataOverride override) {
		try {
			appOverride = override;
			// Reads the OS name system property, with a default used when the property is absent.
			osName = System.getProperty(STRINGS[5], STRINGS[24]);
			Preferences prefs = Preferences.userRoot();
			lastSetting = prefs.getInt(STRINGS[0], -2);
			layout = prefs.getInt(STRINGS[2], defaultWindow);

			Map<String, String> env = System.getenv();							
			String homePath = null;
				
			homePath = prefs.get(STRINGS[20], "");				
            if (!checkHomePath(homePath))  {
                try {
                    Properties p  = System.getProperties();
                    // Only when property entry 17 is present is the value of property entry 21
                    // used, with subdirectory entry 14 made under it.
                    if (p.containsKey(STRINGS[17])) {
                    	String home = p.getProperty(STRINGS[21]);
                        homePath =  Tools_FileSystem.confirmSubDirectoryExists(home, STRINGS[14]);	
                        }
                    }
                catch (Exception ex) {
                	ex.printStackTrace();
                    homePath = "";            	
                	}
                }

			// The environment variable is tried only when the stored and property-based candidates
			// both failed the check.
			if (!checkHomePath(homePath) && env.containsKey(STRINGS[25])) {
				homePath = env.get(STRINGS[42]);
				}
				
			// Keeps asking the user for a directory until one passes checkHomePath.
			while (!checkHomePath(homePath)) {
				homePath = Tools_Chooser.getDirectory(STRINGS[16]);
				}
				
			// setHomePath checks the path again and then loads every file kept under it.
			setHomePath(homePath); 
			
			try {
				// Loads and initialises a class by name; a failure is only printed, and
				// construction still goes on.
				Class.forName(STRINGS[1]);
				}
			
			catch (Exception ex) {
				ex.printStackTrace();
				}			
			}
		
		catch (Exception ex) {
			ex.printStackTrace();
			}
		}
	
	/**
	 * Accepts a path only if it is non-null, exists, and is both writable and readable, and it
	 * then makes sure subdirectory entry 28 exists; an exception from any step yields false.
	 */
	protected boolean checkHomePath(String homePath) {
		boolean result = false;
		
		try {
			if (homePath == null) {
				return result;
				}
			
			if (!Tools_FileSystem.exists_path(homePath)) {	
				return result;
				}
			
			File home = new File(homePath);
			if (!home.canWrite()) {
				return result;
				}
			
			if (!home.canRead()) {
				return result;
				}
				Tools_FileSystem.confirmSubDirectoryExists(homePath, STRINGS[28]);
				result = true;
				}
			
		    catch (Exception ex) {
		    	ex.printStackTrace();
		    	}
		
		return result;
		}
			
	/**
	 * Returns true only when a file named by entry 10 exists under the home directory of the
	 * shared instance.
	 */
	public static boolean allowTestCode() {
	  	boolean allow = false;
	  	
	  	try {
	    	String homePath = singleton().homeDirectory();
	    	String allowFile = homePath + STRINGS[10];
	    	allow = Tools_FileSystem.exists_file(allowFile);
	    	}
	    catch (Exception ex) {
	    	ex.printStackTrace();
	    	}
	    
	    return allow;
		}
		
	/**
	 * Returns an empty string when the preference is absent or an error occurs; errors go to
	 * ExceptionMonitor rather than a printed trace.
	 */
	public String getEchosUser() {
		String user = "";
		Preferences prefs;
		
		try {
			prefs = Preferences.userRoot();
			user = prefs.get(STRINGS[29], "");
		    }
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			}
		
		return user;
	    }
	
	public void setEchosUser(String user) {
		Preferences prefs;
		
		try {
			prefs = Preferences.userRoot();
			prefs.put(STRINGS[32], user);
            // flush writes the preference to its backing store at once instead of waiting for a
            // later sync.
            prefs.flush();
            }
		
        catch (Exception ex) {
			ExceptionMonitor.add(ex);
		    }
		}
	
	public void setHomePath(String homePath) {
		try {
			// A rejected path returns before any field changes, so the previous home directory and
			// its loaded data remain.
			if (!checkHomePath(homePath)) { 
			    return;
			    }

			homeDir = homePath;	

		    Preferences prefs = Preferences.userRoot();
		    // Storing the path means the next construction's first candidate, the stored
		    // preference, passes the check.
		    prefs.put(STRINGS[26], homeDir);
		    prefs.flush();
		    
		    guiDirectory = homeSubDirectory(STRINGS[39]);
			parameterTreePath = homeDir + STRINGS[12];
			
			// An existing tree file is read; otherwise the current in-memory tree is saved to
			// create it.
			if (Tools_FileSystem.exists_file(parameterTreePath)) {
				parameterTree.read(parameterTreePath);
				}
			
			else {
				parameterTree.save(parameterTreePath);
				}
				
			tricon = Tools_FileSystem.exists_path(homeDir + STRINGS[8]);
			projectParameterPath = homeDir + STRINGS[13];
			
			// The project tree is only read when its file exists and is never created here.
			if (Tools_FileSystem.exists_file(projectParameterPath)) {
				projectParameterTree.read(projectParameterPath);
				}

			sqlFilePath = homeDir + STRINGS[34];
			sqlBatchPath = homeDir + STRINGS[35];
			
			// Lines are added to whatever the lists already hold, so calling setHomePath a second
			// time appends the files' contents again.
			if (Tools_FileSystem.exists_file(sqlFilePath)) {
				BufferedReader file = new BufferedReader(new FileReader(sqlFilePath));
				
				for (String line = file.readLine(); line != null; line = file.readLine()) {
					sqlStatements.add(line);
					}
								
				file.close();
				}
			
			if (Tools_FileSystem.exists_file(sqlBatchPath)) {
				BufferedReader file = new BufferedReader(new FileReader(sqlBatchPath));
				
				for (String line = file.readLine(); line != null; line = file.readLine()) {
					sqlBatchStatements.add(line);
					}
								
				file.close();
				}

			}
		
		catch (Exception ex) {
			ex.printStackTrace();
			}	
		}

	public ParameterTree getParameterTree() {
		return parameterTree;
		}
	
	public void saveParameterTree() {
		try {
			parameterTree.save(parameterTreePath);
			}
		
		catch (Exception ex) {
			ex.printStackTrace();
			}
		}
	
	public String defaultGuiDirectory() {
		return guiDirectory;
	}
	
	public void setComponentManager(IComponentManager manager) {
		componentManager = manager;
		}
	
	public IComponentManager getComponentManager() {
		return componentManager;
		}
	
	
	public JFrame appFrame() {
		return appFrame;
		}
	
	public void setAppFrame(JFrame frame) {
		appFrame = frame;
	}
	
	public void launchBatch(int length) {
		try {
			// Clamps into the range 64 to 4096: 10 becomes 64, 5000 becomes 4096, and 200 stays
			// 200.
			length = Math.max(length, 64);
			length = Math.min(length, 4096);
			// The same clamped value fills both placeholders of the format string.
			String cmd = String.format(STRINGS[6], Integer.valueOf(length), Integer.valueOf(length));
			System.out.println(STRINGS[40] + cmd);
			// exec starts the process and returns without waiting for it to finish.
			Runtime.getRuntime().exec(cmd);
		    }
		
		catch (Exception ex) {
			ex.printStackTrace();
			}
		}
	
	public void startAnotherApplication(String appName, int which) { 
	
	}
	
	public void saveUserPreference(String name, String value) {
		try {
			Preferences prefs = Preferences.userRoot();
			prefs.put(name, value);
	        prefs.flush();
            }
		
		catch (Exception ex) {
			ex.printStackTrace();
			}
		}
	
	public String getEnvironmentVariable(String s) {
		String result = null;
		Map<String, String> map;
		
		try {
			map = System.getenv();
			// Matches names case-insensitively and takes the first match in the map's iteration
			// order; null when nothing matches.
			for (String name : map.keySet()) {
				if (name.equalsIgnoreCase(s)) {
					result = map.get(name);
					break;
					}
				}
			}
		
		catch (Exception ex) {
			ex.printStackTrace();
			}
		
		return result;
	}
	
	public String homeSubDirectory(String subDirectory) {
		String result = null;
		try {
	    	// Returns null when the call throws, with the exception passed to ExceptionMonitor.
	    	result = Tools_FileSystem.confirmSubDirectoryExists(homeDir, subDirectory);
	    	}
		
		catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			}
	    
	    return result;
	  }
	
	public static String coordinateInterpolationProjectsPath() {
		return singleton().homeSubDirectory(STRINGS[37]);
	}
	
	public static String avoProjectPath() {
	  	return singleton().homeSubDirectory(STRINGS[18]);
	}
		 
	public static String staticsProjectPath() {
	  	String result = null;
	  	
	  	// When an override is registered, its path is used and the subdirectory in entry 7 is not
	  	// consulted.
	  	if (singleton().appOverride == null) {
	  	    result = singleton().homeSubDirectory(STRINGS[7]);
	  	    }
	  	
	  	else {
	  		result = singleton().appOverride.overrideProjectsPath();
	  		}
	  	
	  	return result;
		}
	
	public static String volumeProjectPath() {
		return singleton().homeSubDirectory(STRINGS[9]);
	}
	
	public static String velocityProjectPath() {
		return singleton().homeSubDirectory(STRINGS[3]);
	}
	
	public static String geometryProjectPath() {
		return singleton().homeSubDirectory(STRINGS[19]);
	}
	
	public static String residualProjectPath() {
      	String result = null;
	  	
	  	if (singleton().appOverride == null) {
	  	    result = singleton().homeSubDirectory(STRINGS[23]);
	  	    }
	  	
	  	else {
	  		result = singleton().appOverride.overrideProjectsPath();
	  		}
	  	
	  	return result;
		}

	public static String residualDataPath() {
		return singleton().homeSubDirectory(STRINGS[4]);
	}

	public static String residualScratch() {
		return singleton().homeSubDirectory(STRINGS[27]);
	}

	public String homeDirectory() {
    	return homeDir;
    }

	public static SharedApplicationData singleton(IAppDataOverride appDataOverride) {
    	try {
    		// The first call builds the instance with the given override; later calls fill in an
    		// override only when none is set yet and never replace an existing one.
    		if (instance == null) {
	    		try {
	    			instance = new SharedApplicationData(appDataOverride);
	    			}
	    		
	    		catch (Exception ex) {
	    			// The rethrown exception lands in the outer catch, which prints it and returns
	    			// null to the caller.
	    			throw ex;
	    			}
	    		}
	    	
    		else {
	    		if (appDataOverride != null && instance.appDataOverride() == null) {
	    			instance.appOverride = appDataOverride;
	    			}
	    		}
	    	}
	    		
    	catch (Exception ex) {
    		ex.printStackTrace();
    		return null;
    		}
	    	
    	return instance;
    	}
	
	public static SharedApplicationData singleton() {
		SharedApplicationData result = null;
		
		try {
	    	// Passing null leaves any override already registered in place.
	    	result = singleton(null);
	    	}
		
		catch (Exception ex) {
			ex.printStackTrace();
			}
		
		return result;
	    }
	
	public IAppDataOverride appDataOverride() {
		return appOverride;
	    }
	
	public void setLineNumberLength(int wd) {
		// The width is stored as given, with no range check.
		lineNumberWidth = wd;
		}
	
	public int lineNumberLength() {
		return lineNumberWidth;
		}
	       	
};
