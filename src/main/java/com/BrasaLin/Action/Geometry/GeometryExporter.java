package com.BrasaLin.Action.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.File;

public class GeometryExporter
        extends ActionBase {
    public String outputPrefix = "";
    protected String shotTablePrefix = stringTable[10];
    protected String recTablePrefix = stringTable[2];
    protected String traceTablePrefix = stringTable[1];
    protected String tableSuffix = stringTable[18];
    protected Table_Abstract summaryTable;
    protected int textColumn;
    protected int shotTableCountColumn;
    protected int recTableCountColumn;
    protected int traceTableCountColumn;
    protected int shotTableRowsColumn;
    protected int recTableRowsColumn;
    private static int[] guardState;
    private static final String[] stringTable;

    // Decodes the encoded string table in two passes with different keys.
    static {
        String[] strings = new String[61];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        setGuardState((int[]) null);
        int key = 4;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 50;
                        break;
                    case 2:
                        mask = 68;
                        break;
                    case 3:
                        mask = 47;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            source = "";
            sourceLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            key = 82;
            secondBlock = true;
        }
        stringTable = strings;
    }

    public GeometryExporter() {
        int[] guard = getGuardState();
        this.title = stringTable[23];
        this.bufferSize = 1024;
        if (guard != null) {
            RefractionContext.setGuardState(new int[5]);
        }
    }

    @Override
    protected void initialize() {
    }

    public void exportData(String dir, String projectName, DatabaseConnection dbConnection, IProgressMonitor mon) {
        try {
            Table_Abstract firstTable = dbConnection.queryTable(stringTable[36], stringTable[28], Pecos.QUERY_ROW_LIMIT);
            Table_Abstract secondTable = dbConnection.queryTable(stringTable[0], stringTable[22], Pecos.QUERY_ROW_LIMIT);
            int summaryRow = -9999;
            if (this.summaryTable != null) {
                summaryRow = this.summaryTable.row_increment();
                this.summaryTable.putString(summaryRow, this.textColumn, projectName);
            }
            String basePath = dir + "";
            try {
                if (mon != null) {
                    mon.setMessage_Level2(stringTable[32]);
                }
            } catch (Exception exception) {
                throw exception;
            }
            RefractionHelper.prepareTable(secondTable);
            dbConnection.updateColumnValues(secondTable, stringTable[8]);
            RefractionHelper.prepareTable(firstTable);
            dbConnection.updateColumnValues(firstTable, stringTable[43]);
            String query = this.shotTablePrefix + stringTable[29] + this.tableSuffix;
            Table_Abstract result = dbConnection.queryTable(stringTable[21], query, Pecos.QUERY_ROW_LIMIT);
            try {
                if (summaryRow >= 0) {
                    this.summaryTable.putInt(summaryRow, this.shotTableCountColumn, result.row_count());
                }
            } catch (Exception exception) {
                throw exception;
            }
            try {
                if (result.row_count() > 0) {
                    result.exportColumn(basePath + projectName + stringTable[15]);
                }
            } catch (Exception exception) {
                throw exception;
            }
            query = this.recTablePrefix + stringTable[50];
            result = dbConnection.queryTable(stringTable[21], query, Pecos.QUERY_ROW_LIMIT);
            try {
                if (summaryRow >= 0) {
                    this.summaryTable.putInt(summaryRow, this.recTableCountColumn, result.row_count());
                }
            } catch (Exception exception) {
                throw exception;
            }
            try {
                if (result.row_count() > 0) {
                    result.exportColumn(basePath + projectName + stringTable[4]);
                }
            } catch (Exception exception) {
                throw exception;
            }
            query = this.traceTablePrefix + stringTable[24];
            result = dbConnection.queryTable(stringTable[21], query, Pecos.QUERY_ROW_LIMIT);
            try {
                if (summaryRow >= 0) {
                    this.summaryTable.putInt(summaryRow, this.traceTableCountColumn, result.row_count());
                }
            } catch (Exception exception) {
                throw exception;
            }
            try {
                if (result.row_count() > 0) {
                    result.exportColumn(basePath + projectName + stringTable[30]);
                }
            } catch (Exception exception) {
                throw exception;
            }
            query = this.shotTablePrefix + stringTable[58] + this.tableSuffix;
            result = dbConnection.queryTable(stringTable[13], query, Pecos.QUERY_ROW_LIMIT);
            try {
                if (summaryRow >= 0) {
                    this.summaryTable.putInt(summaryRow, this.shotTableRowsColumn, result.row_count());
                }
            } catch (Exception exception) {
                throw exception;
            }
            try {
                if (result.row_count() > 0) {
                    result.exportColumn(basePath + projectName + stringTable[44]);
                }
            } catch (Exception exception) {
                throw exception;
            }
            query = this.recTablePrefix + stringTable[51];
            result = dbConnection.queryTable(stringTable[13], query, Pecos.QUERY_ROW_LIMIT);
            try {
                if (summaryRow >= 0) {
                    this.summaryTable.putInt(summaryRow, this.recTableRowsColumn, result.row_count());
                }
            } catch (Exception exception) {
                throw exception;
            }
            try {
                if (result.row_count() > 0) {
                    result.exportColumn(basePath + projectName + stringTable[57]);
                }
            } catch (Exception exception) {
                throw exception;
            }
            this.buildTraceTable(basePath, projectName);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected void processProject(IProgressMonitor mon, String executionDirectory) {
        int[] guard = GeometryExporter.getGuardState();
        try {
            if (executionDirectory.equalsIgnoreCase(stringTable[40])) {
                return;
            }
            mon.setMessage_Level1(stringTable[60] + executionDirectory);
            mon.setMessage_Level2(stringTable[6]);
            System.out.println(stringTable[45] + executionDirectory);
            String currentProject = RefractionContext.getInstance().getProjectName();
            DatabaseConnection dbConnection;
            openConnection:
            {
                // The currently loaded project reuses its open connection.
                if (currentProject.equalsIgnoreCase(executionDirectory)) {
                    dbConnection = RefractionContext.getInstance().getDatabase();
                    if (guard == null) {
                        break openConnection;
                    }
                }
                String projectsPath = SharedApplicationData.staticsProjectPath();
                String projectPath = projectsPath + "" + executionDirectory;
                String parameterFile = projectPath + stringTable[14];
                ParameterTree parameterTree = new ParameterTree();
                parameterTree.read(parameterFile);
                String fileName = parameterTree.string_get(stringTable[41], stringTable[33]);
                String dataDir = projectPath + stringTable[47];
                String dataFile = dataDir + "" + fileName;
                String dataPath = dataFile + stringTable[49];
                String sourceName = parameterTree.string_get(stringTable[17], stringTable[12]);
                dbConnection = JdbcHelper.createSource(sourceName, false, dataPath);
            }
            this.exportData(this.outputPrefix, executionDirectory, dbConnection, mon);
            if (dbConnection != RefractionContext.getInstance().getDatabase()) dbConnection.close();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected void buildTraceTable(String dir, String projectName) {
        int[] guard = GeometryExporter.getGuardState();
        try {
            Table_Memory traceTable = new Table_Memory();
            int shotColumn = traceTable.column_append(stringTable[9], DataType.Int);
            int receiverColumn = traceTable.column_append(stringTable[7], DataType.Int);
            int flagColumn = traceTable.column_append(stringTable[3], DataType.Bool);
            int traceValueColumn = traceTable.column_append(stringTable[31], DataType.Int);
            int shotXColumn = traceTable.column_append(stringTable[16], DataType.Double);
            int shotYColumn = traceTable.column_append(stringTable[52], DataType.Double);
            int receiverXColumn = traceTable.column_append(stringTable[27], DataType.Double);
            int receiverYColumn = traceTable.column_append(stringTable[37], DataType.Double);
            Table_Abstract shotTable = RefractionContext.getInstance().shotTable();
            HashMap_Integer shotRows = shotTable.createMapID();
            int shotNumberIndex = shotTable.column_indexOfColumn(stringTable[42]);
            int shotXIndex = shotTable.column_indexOfColumn(stringTable[35]);
            int shotYIndex = shotTable.column_indexOfColumn(stringTable[53]);
            Table_Abstract recTable = RefractionContext.getInstance().receiverTable();
            HashMap_Integer recRows = recTable.createMapID();
            int receiverXIndex = recTable.column_indexOfColumn(stringTable[11]);
            int receiverYIndex = recTable.column_indexOfColumn(stringTable[46]);
            ITraceTable traces = RefractionContext.getInstance().getDataset().traceTable();
            int shotIdIndex = traces.column_indexOfColumn(stringTable[54]);
            int recIdIndex = traces.column_indexOfColumn(stringTable[5]);
            int receiverIndex = traces.column_indexOfColumn(stringTable[56]);
            int flagIndex = traces.column_indexOfColumn(stringTable[59]);
            int traceValueIndex = traces.column_indexOfColumn(stringTable[25]);
            int row = 0;
            long traceRow = 0L;
            int count;
            while (true) {
                if (traceRow < traces.rowCount()) {
                    int flag = traces.getInt(traceRow, flagIndex);
                    addTrace:
                    {
                        try {
                            count = flag;
                            if (guard != null) {
                                break;
                            }
                            // Only traces flagged with 1 are exported.
                            if (count != 1) {
                                break addTrace;
                            }
                        } catch (Exception exception) {
                            throw exception;
                        }
                        traceTable.row_increment();
                        int shotId = traces.getInt(traceRow, shotIdIndex);
                        int recId = traces.getInt(traceRow, recIdIndex);
                        int receiver = traces.getInt(traceRow, receiverIndex);
                        int traceValue = traces.getInt(traceRow, traceValueIndex);
                        int shotRow = shotRows.get(shotId);
                        int shotNumber = shotTable.getInt(shotRow, shotNumberIndex);
                        double shotX = shotTable.getDouble(shotRow, shotXIndex);
                        double shotY = shotTable.getDouble(shotRow, shotYIndex);
                        int recRow = recRows.get(recId);
                        double receiverX = recTable.getDouble(recRow, receiverXIndex);
                        double receiverY = recTable.getDouble(recRow, receiverYIndex);
                        traceTable.putInt(row, shotColumn, shotNumber);
                        traceTable.putInt(row, receiverColumn, receiver);
                        traceTable.putBool(row, flagColumn, true);
                        traceTable.putInt(row, traceValueColumn, traceValue);
                        traceTable.putDouble(row, shotXColumn, shotX);
                        traceTable.putDouble(row, shotYColumn, shotY);
                        traceTable.putDouble(row, receiverXColumn, receiverX);
                        traceTable.putDouble(row, receiverYColumn, receiverY);
                        row++;
                    }
                    traceRow += 1L;
                    if (guard == null) {
                        continue;
                    }
                }
                count = traceTable.row_count();
                break;
            }
            try {
                if (count > 0) {
                    traceTable.exportColumn(dir + projectName + stringTable[38]);
                }
                return;
            } catch (Exception exception) {
                throw exception;
            }
        } catch (Exception exception) {
            // Errors while building the trace table are ignored.
        }
    }

    @Override
    public boolean execute(IProgressMonitor mon) {
        int[] guard = GeometryExporter.getGuardState();
        try {
            this.summaryTable = new Table_Memory();
            this.textColumn = this.summaryTable.column_append(stringTable[19], DataType.Text);
            this.shotTableCountColumn = this.summaryTable.column_append(stringTable[34], DataType.Int);
            this.recTableCountColumn = this.summaryTable.column_append(stringTable[20], DataType.Int);
            this.traceTableCountColumn = this.summaryTable.column_append(stringTable[48], DataType.Int);
            this.shotTableRowsColumn = this.summaryTable.column_append(stringTable[26], DataType.Int);
            this.recTableRowsColumn = this.summaryTable.column_append(stringTable[55], DataType.Int);
            String projectsPath = SharedApplicationData.staticsProjectPath();
            File file = new File(projectsPath);
            File[] files = file.listFiles();
            int index = 0;
            while (index < files.length) {
                if (files[index].isDirectory()) {
                    String name = files[index].getName();
                    this.processProject(mon, name);
                }
                // A cancel request ends the loop after the current project.
                if (this.cancelled) {
                    index = 10000000;
                }
                index++;
                if (guard != null) {
                    break;
                }
            }
            String summaryPath = this.outputPrefix + stringTable[39];
            this.summaryTable.exportColumn(summaryPath);
            return true;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            this.errorMessage = exception.getMessage();
            this.failed = true;
            if (RefractionContext.getGuardState() != null) {
                GeometryExporter.setGuardState(new int[5]);
            }
            return false;
        }
    }

    public static void setGuardState(int[] state) {
        guardState = state;
    }

    public static int[] getGuardState() {
        return guardState;
    }
}
