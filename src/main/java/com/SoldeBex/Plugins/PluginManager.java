/*
 * Finds plugin files on disk, records their names, and loads one chosen plugin through
 * PluginClassLoader, exposing it and its config service through one shared PluginManager. Callers
 * name a plugin with setCurrentPlugin and then call loadCurrentPlugin, which builds a path from
 * the plugins directory that getPluginsDir finds lazily through loadList. loadList scans a folder
 * next to the running jar, or in debug mode the first existing candidate folder above the
 * executable directory, and addDebugXtGeoPlugin adds full paths from one more debug folder. File
 * suffixes and log messages come from lookupStrings, filled once by the static initializer.
 * Failures go to ExceptionMonitor.add instead of being thrown.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

public class PluginManager
{
    
    //=========================================================
    protected static PluginManager instance;
    
    protected IPlugin              plugin;          //the loaded plugin
    protected String               pluginName;      //name or full path of plugin to load
    /**
     * Set only after a load gets past PluginClassLoader.loadPlugin; asking again for the same
     * name, ignoring case, returns early.
     */
    protected String               loadedPluginName;
    /**
     * Holds bare names from the plugins folder, or full paths from the extra debug folder;
     * contains() checks keep duplicates out.
     */
    protected ArrayList<String>    pluginList;      //list of plugins found in plugins dir
    /**
     * Stays null until loadList finds an existing folder, so getPluginsDir runs loadList again on
     * each call until one is found.
     */
    protected String               pluginsDir;      //plugins dir
    protected IRefractionStaticsProject project;
    protected IPluginConfigService configService = null;    
    
    protected boolean checkConfigEnabled = false;
    
    protected final static boolean debugMode=false;
    
    //=========================================================
    
    public static PluginManager singleton()
    {
        if (instance == null)
        {
           instance = new PluginManager();
        }
        return instance;
    }


    //=========================================================
    protected PluginManager()
    {                        
        // The static initializer sets the monitors to null, so this is non-null only if
        // setExceptionMonitors was called with a non-null value before the first construction.
        ExceptionMonitor[] monitors = getExceptionMonitors();
        pluginList = new ArrayList<String>();           
        if (monitors != null)
        {
            ExceptionMonitor.signal(new int[1]);
        }
    }

    //=========================================================
    public IPlugin currentPlugin()
    {
        return plugin;
    }

    public void setCurrentPlugin(String pluginPathString)
    {
        try
        { 
            // Only stores the name; nothing is loaded until loadCurrentPlugin runs.
            pluginName = pluginPathString; 
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }    
    }

    //=========================================================
    public void loadCurrentPlugin()
    {
        try
        {
            String pluginPath;
            URL pluginURL;

            if (pluginName == null) return;
            if (pluginName.length() < 1) return;

            // equalsIgnoreCase returns false for a null loadedPluginName, so the first load always
            // continues.
            if (pluginName.equalsIgnoreCase(loadedPluginName)) return;  //already loaded

            // pluginName is the name of the plugin without the prefix.  Need to compose full path.
            pluginPath = singleton().getPluginsDir() + "/" + pluginName + lookupStrings[16];
            // The default path treats pluginName as a bare name, for example dir + "/" + name +
            // the suffix in lookupStrings[16]; getPluginsDir may run loadList here, and that gives
            // null if no folder was found.
            System.out.println(lookupStrings[4]+pluginPath);


            // if pluginName looks like a full path, use it as the path instead
            File pluginFile;
            pluginFile = new File(pluginName);
            File pluginParent = pluginFile.getParentFile();
            // A name with a parent directory that ends in the lookupStrings[16] suffix is used as
            // it stands, which is how full paths added by addDebugXtGeoPlugin get loaded.
            if (pluginParent != null)
            {
                if (pluginFile.getAbsolutePath().endsWith(lookupStrings[16]))
                {
                    pluginPath = pluginName;
                    System.out.println(lookupStrings[1] + pluginPath);
                }
            }

            //Does the plugin exist?
            if (com.SoldeBex.Tools.Tools_FileSystem.exists_file(pluginPath) == false)
            {
                System.out.println(lookupStrings[12]+pluginPath);
                return;
            }

            File file = new File(pluginPath);
            if (file == null)
            {
                System.out.println(lookupStrings[9]+pluginPath);
                return;
            }

            pluginURL = file.toURI().toURL();
            if (file.canRead() == false)
            {
                System.out.println(lookupStrings[10]+pluginPath);
                return;
            }

            // The class loader is built from the file URL, so the plugin classes come from that
            // file alone.
            PluginClassLoader pluginClassLoader = new PluginClassLoader(pluginURL);

            System.out.println(lookupStrings[7]);
                        
            plugin = pluginClassLoader.loadPlugin();
            System.out.println(lookupStrings[2]);
            // The name is recorded before the config service is fetched, so a failure in
            // getConfigService still leaves this plugin marked as loaded.
            loadedPluginName = new String(pluginName);
            System.out.println(lookupStrings[6]+loadedPluginName);
            
            configService = plugin.getConfigService();
            
            System.out.println(lookupStrings[3]);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }            
    }

    public void loadList()
    {
        ExceptionMonitor[] exceptions = getExceptionMonitors();
        
        try { 
            
            // plugins folder relative to the location of the main jar
            URL url = com.SoldeBex.Plugins.PluginManager.class.getProtectionDomain().getCodeSource().getLocation();
            String pathToMainJar = url.toURI().getPath();

            // Takes off two path levels: "/opt/app/bin/main.jar" gives binPath "/opt/app/bin" and
            // rootPath "/opt/app", and the plugins folder suffix is added to that.
            String binPath = pathToMainJar.substring(0, pathToMainJar.lastIndexOf("/"));
            String rootPath = binPath.substring(0, binPath.lastIndexOf("/"));
            String standardPluginsFolderName = rootPath + lookupStrings[13];

            String debugPluginsPath = null;
            
            // in debug mode, look for the plugins in several candidate folders
            if (Environment.getIsDebug())
            {
                // first, we need to get the path where the application is running from
                String exeDir = Environment.getExecuteableDirectory();
                
                // Goes up four levels from the executable directory; every getParentFile must be
                // non-null, otherwise the exception goes to ExceptionMonitor.
                File tempParent = new File(exeDir).getParentFile();
                tempParent = tempParent.getParentFile();
                tempParent = tempParent.getParentFile();
                tempParent = tempParent.getParentFile();

                String binTest = tempParent.getAbsolutePath() + lookupStrings[14];
                File fBinTest = new File(binTest);
               
                String addonTest = tempParent.getAbsolutePath() + lookupStrings[8];
                File fAddonTest = new File(addonTest);
                
                String ignTest = tempParent.getAbsolutePath() + lookupStrings[15];
                File fIGNTest = new File(ignTest);
                
                String ignTest2 = tempParent.getAbsolutePath() + lookupStrings[0];
                File fIGNTest2 = new File(ignTest2);
                
                File validFile = null;
                
                // Only the first candidate that exists is used, in this fixed order, and it
                // replaces the standard folder.
                if (fBinTest.exists()) validFile = fBinTest;
                else if (fAddonTest.exists()) validFile = fAddonTest;
                else if (fIGNTest.exists()) validFile = fIGNTest;
                else if (fIGNTest2.exists()) validFile = fIGNTest2;
                                
                if (validFile != null)
                {
                    debugPluginsPath = validFile.getAbsolutePath();
                }
            }

            String pluginsFolderNameToUse = standardPluginsFolderName;
            if (debugPluginsPath != null) pluginsFolderNameToUse = debugPluginsPath;


            if (com.SoldeBex.Tools.Tools_FileSystem.exists_path(pluginsFolderNameToUse))
            {
                ArrayList<String> fileStringList = com.SoldeBex.Tools.Tools_FileSystem.files(pluginsFolderNameToUse,false);
                // pluginsDir is set only when the folder exists; otherwise it stays null and the
                // list gets only debug entries.
                pluginsDir = pluginsFolderNameToUse;
                
                for (String fileString : fileStringList)
                {
                    // With exception monitors set, the scan stops before it adds any entry.
                    if (exceptions != null) return;
                    if (fileString.endsWith(lookupStrings[11])) 
                    {
                        // Cuts off as many characters as the lookupStrings[16] suffix has to get
                        // the plugin name that loadCurrentPlugin expects.
                        int dot = fileString.length() - lookupStrings[16].length();
                        String fileStringRoot = fileString.substring(0, dot);
                        if (pluginList.contains(fileStringRoot) == false)
                        {
                            pluginList.add(fileStringRoot);
                        }
                    }
                }
            }

            // Runs whether or not the standard folder existed.
            addDebugXtGeoPlugin(pluginList);
        }        
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }    
    }
    
    /**
     * Adds entries to the pluginList field as full paths, not bare names, so loadCurrentPlugin
     * uses them as given.
     */
    void addDebugXtGeoPlugin(ArrayList list)
    {
        ExceptionMonitor[] exceptions = getExceptionMonitors();
        
        try
        {
            // in debug mode, add the plugins found in an additional folder
            if (Environment.getIsDebug())
            {
                // first, we need to get the path where the application is running from
                String exeDir = Environment.getExecuteableDirectory();
                File tempParent = new File(exeDir).getParentFile();
                tempParent = tempParent.getParentFile();
                tempParent = tempParent.getParentFile();
                tempParent = tempParent.getParentFile();
                // Uses the same four-level climb as loadList but a different folder suffix.
                String addonTest = tempParent.getAbsolutePath() + lookupStrings[5];
                
                File fAddonTest = new File(addonTest);
                if (fAddonTest.exists())
                {
                    String pluginsFolder = fAddonTest.getAbsolutePath();
                    if (com.SoldeBex.Tools.Tools_FileSystem.exists_path(pluginsFolder) == false ) return;

                    ArrayList<String> fileStringList = com.SoldeBex.Tools.Tools_FileSystem.files(pluginsFolder,false);
                    
                    for (String fileString : fileStringList)
                    {
                        if (exceptions != null) return;
                        if (fileString.endsWith(lookupStrings[16])) 
                        {
                            int dot = fileString.length() - lookupStrings[16].length();
                            String fileStringRoot = fileString.substring(0, dot);
                            
                            // The stored entry is the folder plus the complete file name, suffix
                            // included.
                            fileStringRoot = pluginsFolder + "/" + fileString;
                            
                            if (pluginList.contains(fileStringRoot) == false)
                            {
                                pluginList.add(fileStringRoot);
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public ArrayList getPluginList()
    {
        return pluginList; 
    }

    public String getPluginsDir()
    {
        try 
        { 
            // Lazy discovery: the first call scans the folders and fills pluginList as a side
            // effect.
            if(pluginsDir==null) loadList();
            return pluginsDir; 
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }    
        return null;
    }
        
    public void setProject(IRefractionStaticsProject project)
    {
        this.project = project;
    }
    
    public IRefractionStaticsProject getProject()
    {
        return project;
    }

    /**
     * Always returns false.
     */
    public boolean overrideOK()
    {
        boolean ok = false;
        return ok;        
    }
    
    public boolean checkConfig()
    {
        return checkConfigEnabled;
    }

    public void setCheckConfig(boolean check)
    {
        checkConfigEnabled = check;
    }

    /**
     * Seventeen entries, filled once when the class is initialized and indexed directly by the
     * methods above.
     */
    private static final String[] lookupStrings;

    // decodes the lookup strings
    static
    {
        String[] decoded = new String[17];
        int count = 0;
        // Runs before any instance exists, so the constructor sees null monitors unless they are
        // set later.
        setExceptionMonitors(null);
        String data = "";
        int dataLength = "".length();
        // The first segment length comes from this constant; each later length is read from the
        // character right after the previous segment.
        char segmentLength = '\u001f';
        int pos = -1;
decode: while (true)
        {
            int key = 44;
            pos++;
            // Math.min clips the last segment to the end of the data.
            String segment = data.substring(pos, Math.min(pos + segmentLength, data.length()));
            int mode = -1;
            while (true)
            {
                char[] chars = segment.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        // intern() returns the pooled copy of each decoded value.
                        String value = new String(chars).intern();
                        switch (mode)
                        {
                            case 0:
                                decoded[count++] = value;
                                // mode 0 marks the second block: when its data runs out, the whole
                                // loop ends.
                                if ((pos += segmentLength) < dataLength)
                                {
                                    segmentLength = data.charAt(pos);
                                    break;
                                }
                                break decode;
                            default:
                                decoded[count++] = value;
                                if ((pos += segmentLength) < dataLength)
                                {
                                    segmentLength = data.charAt(pos);
                                    continue decode;
                                }
                                // switch to the second block of encoded data
                                data = "";
                                dataLength = "".length();
                                segmentLength = '\u001d';
                                pos = -1;
                                break;
                        }
                        // Reached only after the first block runs out; it starts the second block
                        // at its first segment.
                        key = 104;
                        pos++;
                        segment = data.substring(pos, Math.min(pos + segmentLength, data.length()));
                        mode = 0;
                        break;
                    }
                    int mask;
                    // The mask repeats every seven characters; for index 9, 9 % 7 = 2 picks 57,
                    // and with key 44 the character is XORed with 44 ^ 57 = 21.
                    switch (index % 7)
                    {
                        case 0: mask = 66; break;
                        case 1: mask = 41; break;
                        case 2: mask = 57; break;
                        case 3: mask = 111; break;
                        case 4: mask = 42; break;
                        case 5: mask = 77; break;
                        default: mask = 16; break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        // Assigned once here; the final field cannot change after class initialization.
        lookupStrings = decoded;
    }

    /** 
     * @param mons ExceptionMonitor objects 
     */ 
    public static void setExceptionMonitors(com.SoldeBex.Shared.ExceptionMonitor[] mons) { exceptionMonitors =  mons; } 
    /** 
     * @return ExceptionMonitor objects 
     */ 
    public static com.SoldeBex.Shared.ExceptionMonitor[] getExceptionMonitors() { return (exceptionMonitors); } 
    /**
     * Shared by every caller; a non-null value makes the constructor call ExceptionMonitor.signal
     * and makes both folder scans return before adding entries.
     */
    private static com.SoldeBex.Shared.ExceptionMonitor[] exceptionMonitors; 

}
