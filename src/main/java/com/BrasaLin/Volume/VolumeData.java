/*
 * Loads one named volume from the manager's cache directory. The constructor reads the parameter
 * file first, then the geometry, the SEG-Y file name and the per-volume database, and finally
 * queries a default table. The fill methods build a table name from a prefix plus an index or
 * range, query it through the same database and copy its rows into an Ensemble. They can then sort
 * it, add a header entry and load trace samples from the SEG-Y file. The source-type flag read
 * from the parameters decides which typed fill methods may run. Errors are reported to
 * ExceptionMonitor; some methods rethrow them, others return null or a fallback.
 */
package com.BrasaLin.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Geometry.Geometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionContext;

public class VolumeData
{
    protected String volumeName;
    protected String volumePath;
    protected String outputDirectory;
    protected ParameterTree parameters = new ParameterTree();
    protected Geometry geometry = new Geometry();

    protected String geometryFile;
    protected String sourceType;
    public int ensembleCount;

    protected Table_Abstract table;
    protected Segy segy = new Segy();
    protected DatabaseConnection database;

    protected String dataDirectory;
    protected String databasePath;

    /**
     * The order matters: volumePath must exist before any file path is built from it. The
     * parameter tree must be read before ensembleCount, sourceType, the SEG-Y file name and the
     * database configuration string are taken from it. An exception stops all remaining steps and
     * is only reported, so the object can be left with a null database or table.
     */
    public VolumeData(String name)
    {
        try {
            volumeName = name;
            // Requires VolumeManager to have set its cache directory already. The name is appended
            // directly, with no separator inserted between the two strings.
            volumePath = VolumeManager.getInstance().getCacheDirectory() + volumeName;

            String parameterFile = volumePath + constants[30];
            parameters.read(parameterFile);
            ensembleCount = parameters.int_get(constants[4],0);
            sourceType = parameters.string_get(constants[3], constants[22]);

            geometryFile = volumePath + constants[6];
            geometry.load(geometryFile);
            // openSegyFile only records a file name on segy, so sample counts and data reads later
            // depend on that name.
            openSegyFile(true);

            outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(volumePath,constants[10]);

            dataDirectory = volumePath + constants[1];
            databasePath = dataDirectory + constants[14];
            // The configuration comes from getParameterString, which falls back to a fixed string
            // if the lookup throws. databasePath lies inside dataDirectory.
            database = JdbcHelper.createSource(getParameterString(),false,databasePath);

            // Must run after the database is created, because initializeTable queries it.
            initializeTable();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public String getVolumeName() {
        return volumeName;
    }

    public String getVolumePath() {
        return volumePath;
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

    public ParameterTree getParameters()
    {
        return parameters;
    }

    public Geometry getGeometry()
    {
        return geometry;
    }

    /**
     * Compares case-insensitively. If the constructor failed before sourceType was read, it is
     * null and this call throws NullPointerException.
     */
    public boolean isSourceType() {
        return sourceType.equalsIgnoreCase(constants[0]);
    }

    public int getEnsembleCount()
    {
        return ensembleCount;
    }

    public Table_Abstract getTable()
    {
        return table;
    }

    public int getSamplesPerTrace() {
        return segy.samplesPerTrace();
    }
    public float getSampleInterval() {
        return segy.sampleInterval();
    }

    public DatabaseConnection getDatabase() {
        return database;
    }

    /**
     * On any lookup exception it reports the error and returns constants[15] instead of throwing,
     * so callers never see the exception.
     */
    public String getParameterString() {
        try {
            return parameters.string_get(constants[33], constants[16]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return constants[15];
        }
    }

    /**
     * On failure, table keeps its previous value, which is null on the first call.
     */
    public void initializeTable()
    {
        try {
            table = database.queryTable(constants[28], constants[8], Pecos.QUERY_ROW_LIMIT);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Allowed only for volumes that are not source-type. It takes the row picked by
     * findNearestTrace and reads the integer in column constants[5] of the default table.
     */
    public int getValueAtPosition(double X, double Y) throws Exception
    {
        try {
            if (isSourceType()) throw new Exception(constants[26]);

            int idx = findNearestTrace(X,Y);
            int col = table.column_indexOfColumn(constants[5]);
            return table.getInt(idx,col);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Scans every row of the default table and compares squared distances, since skipping the
     * square root keeps the same ordering. Example: for X=3, Y=4, a row at (0,0) gives 25 and a
     * row at (2,4) gives 1, so the second row's index wins. An empty table returns 0.
     */
    public int findNearestTrace(double X, double Y) throws Exception
    {
        RefractionContext[] cache = VolumeManager.getRefractionCache();
        try {
            // Any finite squared distance below this replaces it, so the first row sets the first
            // real minimum.
            double minDist2 = 1.0e+60;
            int minIdx = 0;
            int colX = table.column_indexOfColumn(constants[31]);
            int colY = table.column_indexOfColumn(constants[25]);
            for (int idx=0; idx<table.row_count(); ++idx) {
                double dx = X - table.getDouble(idx,colX);
                double dy = Y - table.getDouble(idx,colY);
                double dist2 = (dx*dx) + (dy*dy);
                // Without a refraction cache only the first comparison result is returned
                if (cache==null) return dist2<minDist2 ? -1 : (dist2==minDist2 ? 0 : 1);
                // The strict comparison keeps the earliest row when two rows tie.
                if (dist2<minDist2) {
                    minDist2=dist2;
                    minIdx=idx;
                }
            }
            return minIdx;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    /**
     * Only the file name read from the parameters is set here; no trace data is read.
     */
    public void openSegyFile(boolean allows_editing) throws Exception
    {
        try {
            segy.setFileName(parameters.string_get(constants[23],constants[2]));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Clears existing traces first, so rows from t replace the ensemble contents rather than add
     * to them. If t is null because getTableByName failed, the resulting exception is caught and
     * reported, leaving the ensemble empty.
     */
    protected void fillEnsemble(Ensemble ensemble, Table_Abstract t, boolean populate)
    {
        try {
            ensemble.clearTraces(false);
            t.fillEnsemble(ensemble);
            if (populate) populateEnsemble(ensemble);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * The queried name is constants[18] plus the given name. It returns null after reporting any
     * failure, and callers pass that result straight to fillEnsemble.
     */
    public Table_Abstract getTableByName(String name)
    {
        try {
            name = constants[18] + name;
            return database.queryTable(constants[28],name,Pecos.QUERY_ROW_LIMIT);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Unlike the typed fill methods, this one checks no source type and always populates.
     */
    public void fillEnsembleFromTable(Ensemble ensemble, String name)
    {
        try {
            fillEnsemble(ensemble,getTableByName(name),true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Source-type volumes only; the table name is formatted from first and last. Only after a
     * successful fill, and only if a RefractionContext is active, the static cache is replaced
     * with a fresh three-element array.
     */
    public void fillEnsembleByIndices(Ensemble ensemble, int first, int last, boolean populate) throws Exception
    {
        RefractionContext[] c = VolumeManager.getRefractionCache();
        try {
            if (!isSourceType()) throw new Exception(constants[12]);

            String basename = String.format(constants[32],first,last);
            fillEnsemble(ensemble,getTableByName(basename),populate);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
        if (RefractionContext.getActive()!=null) {
            c = new RefractionContext[3];
            VolumeManager.setRefractionCache(c);
        }
    }

    /**
     * Source-type volumes only; the table name is constants[20] followed by the decimal index.
     */
    public void fillEnsembleByIndex(Ensemble ensemble, int index, boolean populate) throws Exception
    {
        try {
            if (!isSourceType()) throw new Exception(constants[27]);

            String basename = Integer.toString(index);
            basename = constants[20] + basename;
            fillEnsemble(ensemble,getTableByName(basename),populate);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Same check and error text as the range fill; the table name is constants[19] followed by the
     * index.
     */
    public void fillEnsembleByReceiver(Ensemble ensemble, int index, boolean populate) throws Exception
    {
        try {
            if (!isSourceType()) throw new Exception(constants[12]);

            String basename = Integer.toString(index);
            basename = constants[19] + basename;
            fillEnsemble(ensemble,getTableByName(basename),populate);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * The reverse check: only non-source volumes may fill by source, with the table name
     * constants[13] plus the index.
     */
    public void fillEnsembleBySource(Ensemble ensemble, int index, boolean populate) throws Exception
    {
        try {
            if (isSourceType()) throw new Exception(constants[26]);

            String basename = Integer.toString(index);
            basename = constants[13] + basename;
            fillEnsemble(ensemble,getTableByName(basename),populate);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Non-source volumes only; it reads the single table named constants[24].
     */
    public void fillEnsembleAll(Ensemble ensemble, boolean populate) throws Exception
    {
        try {
            if (isSourceType()) throw new Exception(constants[17]);

            String basename = constants[24];
            fillEnsemble(ensemble,getTableByName(basename),populate);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    /**
     * Runs four steps in order: sort the traces, register an Int dictionary entry, set a header
     * value, then read samples from the SEG-Y file. An exception stops the later steps and is only
     * reported.
     */
    public void populateEnsemble(Ensemble e)
    {
        try {
            e.sortLong(0, constants[11], constants[29], constants[28], constants[21]);
            e.dictionary().addEntry(constants[28], constants[9], DataType.Int);
            Tools_Ensemble.setHeaderValue(e,constants[28], constants[7], 0, 1000, 0);
            segy.populateEnsembleWithData(e, 1000);
        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }


    /**
     * Built once at class load; the strings used throughout this class are looked up here by
     * index.
     */
    private static final String[] constants = decodeConstants(34,"",2,126,"",37,37);

    // Reads two XOR-encoded blocks of length-prefixed strings into one table
    private static String[] decodeConstants(int count, String first, int firstLength, int firstKey, String second, int secondLength, int secondKey)
    {
        String[] result = new String[count];
        int index = decodeBlock(result,0,first,firstLength,firstKey);
        decodeBlock(result,index,second,secondLength,secondKey);
        return result;
    }

    /**
     * Each chunk is XORed character by character with key ^ mask[i % 7]; for key 126, the first
     * character uses 126 ^ 79 = 49. After a chunk, the next character gives the next chunk's
     * length. The method returns the next free slot in result.
     */
    private static int decodeBlock(String[] result, int index, String block, int length, int key)
    {
        int[] mask = {79,127,125,126,49,54,51};
        int position = 0;
        while (true) {
            char[] chars = block.substring(position, Math.min(position + length, block.length())).toCharArray();
            for (int i=0; i<chars.length; ++i) {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            result[index++] = new String(chars).intern();
            position += length;
            // Stops as soon as position reaches or passes the end of the block.
            if (position>=block.length()) return index;
            length = block.charAt(position);
            position++;
        }
    }
}
