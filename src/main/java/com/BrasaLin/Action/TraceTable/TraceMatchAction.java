/*
 * Gathers per-shot and per-receiver statistics from the trace table and writes them back as new
 * columns on the shot and receiver tables. For each trace, execute looks up the shot and receiver
 * rows through the context's index maps. It counts hits, tracks the range of horizontal
 * shot-to-receiver distances and counts fold into the two shared ShotStats maps. writeStats then
 * reads those maps once per table. It appends four columns, fills them row by row and sends the
 * column updates to the database. A static testMode flag, read at the start of each method, can
 * stop either loop early.
 */
package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

public class TraceMatchAction extends ActionBase {
    /**
     * Running totals for one shot or receiver key; the same class serves both maps.
     */
    protected class ShotStats {
        public int key;
        public int foldCount = 0, hitCount = 0;
        /**
         * minDistance starts at 1e20 so the first addDistance call replaces it; a value still at
         * 1e20 means no live distance was ever recorded.
         */
        public double maxDistance = 0, minDistance = 1e20;
        
        public ShotStats(int key) {
            boolean live = TraceMatchAction.isLive();
            this.key = key;
            if (RefractionContext.session() != null) {
                if (live) TraceMatchAction.setTestMode(false);
                else TraceMatchAction.setTestMode(true);
            }
        }
        public void addDistance(double distance) {
            if (distance < minDistance) minDistance = distance;
            if (distance > maxDistance) maxDistance = distance;
        }
        public void incrementFoldCount() {
            foldCount++;
        }
    }
    /**
     * Keyed by shot number; entries are created lazily in execute, and writeStats reads them
     * afterwards.
     */
    protected HashMap_Integers<ShotStats> shotStats = new HashMap_Integers<ShotStats>();
    protected HashMap_Integers<ShotStats> receiverStats = new HashMap_Integers<ShotStats>();
    
    private static boolean testMode = false;

    public TraceMatchAction() {
        enabled = true;
        title = STRINGS[14];
        if (isTestMode()) RefractionContext.prepare(new int[1]);
        modifiesProject = false;
        bufferSize = 512;
        refreshOnFinish = true;
    }
    /**
     * Any exception, including one from the row loop, is passed to ExceptionMonitor here and not
     * rethrown, so a failure in one table does not stop the caller from writing the other.
     */
    protected void writeStats(HashMap_Integers<ShotStats> stats, Table_Abstract table){boolean testing = isTestMode();try{
        String key = table.name() + STRINGS[24];
        // The key column is looked up by the table's name plus a suffix, so each table must
        // already contain its own key column; the four statistic columns are appended fresh on
        // every call.
        int iKey = table.column_indexOfColumn(key),
            iFoldCount = table.column_append(STRINGS[15], DataType.Int),
            iHitCount = table.column_append(STRINGS[10], DataType.Int),
            iMinDistance = table.column_append(STRINGS[25], DataType.Double),
            iMaxDistance = table.column_append(STRINGS[2], DataType.Double);
        
        // Every table row is written, so rows whose key never appeared in the trace table get
        // zeros for all four statistics.
        for(int i = 0, k, foldCount, hitCount; i < table.row_count(); i++) {
            double maxDistance = 0.0, minDistance = 0.0;
            k = table.getInt(i, iKey);
            foldCount = 0;
            hitCount = 0;try{
            if(testing)return;
            if(stats.containsKey(k)){
            ShotStats stat = stats.get(k);
            foldCount = stat.foldCount;
            hitCount = stat.hitCount;
            maxDistance = stat.maxDistance;
            // The 1e20 sentinel is turned into 0.0, so a key whose traces all had dead shots or
            // receivers reports a minimum distance of 0 and a maximum of 0.
            if (stat.minDistance < 1e20) minDistance = stat.minDistance;}}catch(Exception ex){throw wrapException(ex);}
            table.putInt(i, iFoldCount, foldCount);
            table.putInt(i, iHitCount, hitCount);
            table.putDouble(i, iMinDistance, minDistance);
            table.putDouble(i, iMaxDistance, maxDistance);
        }
        // The database update runs only after all rows have been filled, so each column is sent
        // once with its final values.
        RefractionContext context = RefractionContext.getInstance();
        context.getDatabase().updateColumnValues(table, STRINGS[21]);
        context.getDatabase().updateColumnValues(table, STRINGS[4]);
        context.getDatabase().updateColumnValues(table, STRINGS[9]);
        context.getDatabase().updateColumnValues(table, STRINGS[7]);
    }catch (Exception ex) {
        ExceptionMonitor.add(ex);
    }}
	
    @Override
    public boolean execute(IProgressMonitor monitor) {boolean testing = isTestMode();try{
        RefractionContext context = RefractionContext.getInstance();

        ITraceTable_Wrapper wrapper = context.getDataset();
        ITraceTable traceTable = wrapper.traceTable();
        // -9999 marks a column index that was not found and is passed unchanged to getInt when the
        // existence check fails.
        int iShot = -9999;
        if (traceTable.column_exists(STRINGS[11])) iShot = traceTable.column_indexOfColumn(STRINGS[8]);
        int iReceiver = -9999;
        if (traceTable.column_exists(STRINGS[22])) iReceiver = traceTable.column_indexOfColumn(STRINGS[19]);
        int iWeight  = traceTable.column_indexOfColumn(STRINGS[1]);
        int iOffset  = traceTable.column_indexOfColumn(STRINGS[13]);

        Table_Abstract shotTable = context.shotTable();
        HashMap_Integer shotMap = context.shotIndexMap();
        int iSX = shotTable.column_indexOfColumn(STRINGS[5]);
        int iSY = shotTable.column_indexOfColumn(STRINGS[20]);
        int iSZ = shotTable.column_indexOfColumn(STRINGS[3]);
        int iFlagS = shotTable.column_indexOfColumn(STRINGS[16]);
        int iFlagLS = -9999;
        if (shotTable.column_exists(STRINGS[18])) iFlagLS = shotTable.column_indexOfColumn(STRINGS[23]);

        Table_Abstract receiverTable = context.receiverTable();
        HashMap_Integer receiverMap = context.receiverIndexMap();
        int iGX = receiverTable.column_indexOfColumn(STRINGS[0]);
        int iGY = receiverTable.column_indexOfColumn(STRINGS[6]);
        int iGZ = receiverTable.column_indexOfColumn(STRINGS[17]);
        int iFlagG = receiverTable.column_indexOfColumn(STRINGS[16]);

        monitor.setMessage_Level1(STRINGS[12]);
        // Each row's exception is rethrown through wrapException, which returns it unchanged, so
        // the outer catch records it and the whole action fails.
        for(long i = 0; i < traceTable.rowCount(); i++) {try{
            int shot = traceTable.getInt(i, iShot), receiver = traceTable.getInt(i, iReceiver);
            boolean hasShot = shotMap.containsKey(shot);
            if (testing) return hasShot;
            // A trace counts only when both its shot and its receiver are present in the index
            // maps; other traces are ignored.
            if (hasShot && receiverMap.containsKey(receiver)) {
                // HashMap_Integers.put takes the value first and the key second.
                if (!receiverStats.containsKey(receiver)) receiverStats.put(new ShotStats(receiver), receiver);
                if (!shotStats.containsKey(shot)) shotStats.put(new ShotStats(shot), shot);
                // Hit counts include traces with dead shots or receivers; only the distance range
                // and fold below depend on the flags.
                shotStats.get(shot).hitCount++;
                receiverStats.get(receiver).hitCount++;

                int sI = shotMap.get(shot), gI = receiverMap.get(receiver);
                double sx, sy, gx, gy;
                sx = shotTable.getDouble(sI, iSX);
                sy = shotTable.getDouble(sI, iSY);
                gx = receiverTable.getDouble(gI, iGX);
                gy = receiverTable.getDouble(gI, iGY);
                // Distance is horizontal only, from X and Y. For example, a shot at (0,0) and a
                // receiver at (3,4) give 5.0.
                double dx = gx - sx, dy = gy - sy,
                       distance = Math.sqrt(dx * dx + dy * dy);
                float w = traceTable.getFloat(i, iWeight);
                int offset = traceTable.getInt(i, iOffset);
                if (!shotTable.getBool(sI, iFlagS) &&                              // Skip dead shot or receiver
                    !receiverTable.getBool(gI, iFlagG)) {
                    shotStats.get(shot).addDistance(distance);
                    receiverStats.get(receiver).addDistance(distance);
                    // Fold counts only traces whose weight is at least 1 and whose offset value is
                    // exactly 0.
                    if (w >= 1.0f && offset == 0) {
                        shotStats.get(shot).incrementFoldCount();
                        receiverStats.get(receiver).incrementFoldCount();
                    }
                }
            }

            // The percentage is divided by twice the row count, so this loop reports at most 50
            // percent.
            if (i % 50000 == 0) monitor.setPercentDone(100.0 * i / (2 * traceTable.rowCount()));
        }catch(Exception ex){throw wrapException(ex);}}

        // Receivers are written before shots; each call catches its own exceptions.
        writeStats(receiverStats, context.receiverTable());
        writeStats(shotStats, context.shotTable());
        
        return true;
    } catch (Exception ex) {
        ExceptionMonitor.add(ex);
        errorMessage = ex.getMessage();
        failed = true;
        return false;
    }}
    
    public static void setTestMode(boolean isTest) {
        testMode = isTest;
    }
    public static boolean isTestMode() {
        return testMode;
    }
    /**
     * Always the inverse of isTestMode.
     */
    public static boolean isLive() {
        return !isTestMode();
    }

    /**
     * Filled once by the static initializer; indices are used as column names and titles
     * throughout the class.
     */
    private static final String[] STRINGS;
    private static Exception wrapException(Exception ex){return ex;}
    // Entries are stored back to back, each one followed by the length of the next
    static{String[] s=new String[26];int n=0;
        // size is the length of the current entry, and salt is the value mixed into every
        // character of the current pass.
        String data="";int length=data.length(),size=7,salt=112;boolean second=false;
        for(int pos=-1;;){
            pos++;
            char[] c=data.substring(pos, Math.min(pos + size, data.length())).toCharArray();
            // Each character is XORed with the salt combined with one of seven constants, chosen
            // by the character's position within the entry modulo 7.
            for(int j=0,l=c.length;j<l;j++)c[j]^=(salt^(j%7==0?0x24:j%7==1?0x73:j%7==2?0x5F:j%7==3?0x5D:j%7==4?0x47:j%7==5?0x66:0x77));
            s[n++]=new String(c).intern();
            // After an entry, the character that follows it gives the length of the next entry;
            // when the data runs out, the second pass starts with its own salt, and the loop ends
            // after that pass.
            if((pos+=size)<length){size=data.charAt(pos);}
            else if(!second){data="";length=data.length();size=2;pos=-1;salt=50;second=true;}
            else break;
        }
        STRINGS=s;}
}
