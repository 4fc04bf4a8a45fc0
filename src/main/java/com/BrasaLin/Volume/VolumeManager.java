/*
 * Holds the single process-wide state for an opened volume project: its paths, project database, a
 * shared polygon and an action list. openVolume or createVolume set the name and path, then call
 * initializeDatabase, which creates the cache and database subdirectories and opens the database.
 * VolumeData builds its paths from getCacheDirectory, so that step must have run first. A static
 * refraction cache array is shared with VolumeData, and createVolume refuses to run once a project
 * name is set.
 */
package com.BrasaLin.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Action.ActionWindow;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.awt.Color;

public class VolumeManager 
{
    /**
     * Null means no project has been set yet; createVolume relies on this.
     */
    protected String projectName = null;

    protected String volumePath;
    protected String cacheDirectory;
    protected String databaseDirectory;
    protected DatabaseConnection database;

    protected CurvePaintable polygon = new CurvePaintable();
    protected String polygonName = "";

    public String displayName;

    public DatabaseConnection getDatabase()
    {
        return database;
    }

    public CurvePaintable getPolygon()
    {
        return polygon;
    }

    /**
     * The polygon's name is refreshed before the broadcast so listeners receive the current name,
     * with this manager as sender.
     */
    public void broadcastPolygonModified()
    {
        try {
            polygon.setName(polygonName);
            Messenger.broadcast(Messenger.Message.ProjectPolygonModified,this,polygon);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected static VolumeManager instance;
    /**
     * Protected so that instances come through getInstance. The polygon fill is black with alpha
     * 128 out of 255.
     */
    protected VolumeManager()
    {
        try {
            polygon.fillColor = new Color(0,0,0,128);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Created lazily on the first call. It returns null if creating the instance throws.
     */
    public static VolumeManager getInstance()
    {
        try {
            if (instance==null) instance = new VolumeManager();
            return instance;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected ActionList actionManager = new ActionList();
    public ActionList getActionManager()
    {
        return actionManager;
    }

    /**
     * Opens a new ActionWindow over the current list; the window object is not kept here.
     */
    public void initializeActions()
    {
        try {
            new ActionWindow(actionManager);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Clears the list before adding, so the window that opens sees only this one action.
     */
    public void executeAction(ActionBase action)
    {
        try {
            actionManager.clear();
            actionManager.add(action);
            initializeActions();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public String getVolumePath()
    {
        return volumePath;
    }

    public String getCacheDirectory()
    {
        return cacheDirectory;
    }

    /**
     * Requires volumePath to exist on disk. The database file lives in the database subdirectory,
     * and the configuration is read from the volume path. The cache is read before the try block,
     * and since the static starts as an array, the initialize branch runs only after
     * setRefractionCache(null).
     */
    protected void initializeDatabase() throws Exception
    {
        RefractionContext[] cache = getRefractionCache();
        try {
            if (!Tools_FileSystem.exists_path(volumePath)) throw new Exception(constants[2]);

            cacheDirectory = Tools_FileSystem.confirmSubDirectoryExists(volumePath,constants[0]);
            databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(volumePath,constants[3]);

            String databaseFile = databaseDirectory + constants[1];
            String configuration = JdbcHelper.readParameter(volumePath);
            database = JdbcHelper.createSource(configuration,false,databaseFile);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
        if (cache==null) {
            RefractionContext.initialize(new int[1]);
        }
    }

    /**
     * Does not check projectName, so it can replace an open project. The fields are set before
     * initialization, so a failure leaves them pointing at the new path.
     */
    public void openVolume(String name, String path) throws Exception
    {
        try {
            projectName = name;
            volumePath = path;
            initializeDatabase();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * The path is the application's volume project path with the name appended directly.
     */
    public void createVolume(String name) throws Exception
    {
        try {
            if (projectName!=null) throw new Exception(constants[4]);

            projectName = name;
            volumePath = SharedApplicationData.singleton().volumeProjectPath() + projectName;
            initializeDatabase();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * One static array shared by every caller. The getter returns the same reference, so changes
     * to its elements are seen everywhere.
     */
    private static RefractionContext[] refractionCache = new RefractionContext[3];
    private static final String[] constants = decodeConstants(5,"",6,3,"",8,96);
    public static void setRefractionCache(RefractionContext[] c) {
        refractionCache = c;
    }
    public static RefractionContext[] getRefractionCache() {
        return refractionCache;
    }

    // Reads two XOR-encoded blocks of length-prefixed strings into one table
    private static String[] decodeConstants(int count, String first, int firstLength, int firstKey, String second, int secondLength, int secondKey)
    {
        String[] result = new String[count];
        int index = decodeBlock(result,0,first,firstLength,firstKey);
        decodeBlock(result,index,second,secondLength,secondKey);
        return result;
    }

    /**
     * Uses the same chunk scheme as VolumeData's decoder, but with its own mask.
     */
    private static int decodeBlock(String[] result, int index, String block, int length, int key)
    {
        int[] mask = {48,52,117,107,7,113,79};
        int position = 0;
        while (true) {
            char[] chars = block.substring(position, Math.min(position + length, block.length())).toCharArray();
            for (int i=0; i<chars.length; ++i) {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            result[index++] = new String(chars).intern();
            position += length;
            if (position>=block.length()) return index;
            length = block.charAt(position);
            position++;
        }
    }
}
