/*
 * Implements DatabaseConnection over one JDBC connection, moving in-memory Table_Abstract tables
 * into SQL tables and back. SQL text is assembled from indexed entries of the static stringTable
 * plus caller-supplied names and values, then run through executeUpdate, which applies the
 * autoCommit field to the connection and commits itself when that field is false. Reads flow
 * queryTable → toTable → fillTable, copying ResultSet columns into a new Table_Memory through the
 * shared columnIndexes scratch array; writeInserts reuses that array, so one instance must not run
 * both at once. Nearly every method records failures in ExceptionMonitor and then either rethrows
 * or returns a fallback. Many methods also read JdbcHelper.readParameter() and take a shortened
 * path when it returns null.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionContext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implementation of DatabaseConnection (interface)
 */
public class JdbcDatabase implements DatabaseConnection
{
    /**
     * JDBC URL reported by getUrl; this class only reads it.
     */
    protected String url;
    protected String user;
    /**
     * Printed next to the close message so the log shows which database was closed.
     */
    protected String databaseName;
    /**
     * The single connection that every query and update uses; it must be open before any method
     * other than the simple getters is called.
     */
    protected Connection connection;
    /**
     * Auto-commit mode that executeUpdate applies to the connection before every statement; with
     * the default false, executeUpdate commits after each update itself.
     */
    protected boolean autoCommit = false;

    protected StringBuilder logBuffer = new StringBuilder();
    /**
     * Backs isConnected; close() clears it only after the connection closes without error.
     */
    protected boolean connected = false;

    protected String pendingSql = "";
    /**
     * Shared scratch mapping from a position to a column index. writeInserts fills positions
     * 0..colLen-1 with memory-table columns to write, while fillTable fills positions
     * 1..columnCount with appended columns, matching JDBC's 1-based numbering. Both overwrite it,
     * so calls on one instance must not overlap.
     */
    protected int[] columnIndexes = new int[300];  // column index scratch space for writeInserts and fillTable

    @Override
    public Connection getConnection()
    {
        return connection;
    }

    /**
     * close() - commits pending work and closes the database.
     */
    @Override
    public void close()
    {
        // Every failure here, including one from the commit, is recorded in ExceptionMonitor and
        // not rethrown, so close never throws; connected then keeps its earlier value.
        try
        {
            try
            {
                // Commits outstanding work before closing when auto-commit is off, since JDBC
                // leaves the fate of an open transaction at close up to the driver.
                if (!connection.getAutoCommit()) connection.commit();
            }
            catch (Exception e) { throw wrapException(e); }

            boolean closed;
            connection.close();

            System.out.println(stringTable[48] + databaseName);
            // Read back after close only so the printed line shows the resulting state.
            closed = connection.isClosed();      // should be true if closed.
            System.out.println(stringTable[52] + closed);
            // Reached only when close succeeded, so a failed close leaves isConnected returning
            // true.
            connected = false;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Is the database connected.
     * @return true or false
     */
    @Override
    public boolean isConnected()
    {
        return this.connected;
    }

    @Override
    public String getUrl()
    {
        return url;
    }

    @Override
    public void changePassword(String oldPassword, String newPassword)
    {
        try
        {
            // Each password has single quotes doubled before being joined between stringTable
            // pieces, so a quote stays inside a quoted SQL literal; for example O'Neil becomes
            // O''Neil. The new password is inserted twice.
            String sql = stringTable[29]
                    + newPassword.replace("'", "''")
                    + stringTable[9]
            + oldPassword.replace("'", "''")
            + stringTable[30]
            + newPassword.replace("'", "''")
            + "";
            executeUpdate(sql);
        }
        catch(Exception ex)
        {
            // Failure is only recorded, so the caller cannot tell from this method whether the
            // change took effect.
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void updateWhere(String tableName, String columnName, String newValue, String filter)
    {
        try
        {
            // newValue and filter are inserted verbatim, with no quoting or escaping, so the
            // caller must pass them already in SQL form, for example a text value with its own
            // quotes.
            String sql = stringTable[37]
                    + columnName
                    + stringTable[57]
                    + tableName
                    + stringTable[7]
            +newValue
            +stringTable[31]
            +filter
            +"";
            this.executeUpdate(sql);
        }
        catch(Exception ex)
        {
            // Errors are recorded and swallowed; the method returns normally either way.
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * addColumn (sql alter) - adds a column of the specified type
     */
    @Override
    public void addColumn(String tableName, String columnName, DataType dataType)
    {
        try
        {
            // JdbcHelper turns the name and DataType into the column definition text that is
            // placed between the ALTER pieces.
            String statement = JdbcHelper.buildColumnDefinition(columnName, dataType);
            String sql = stringTable[1]
                    + tableName
                    + stringTable[15]
            +statement
            +stringTable[44]
            ;
            this.executeUpdate(sql);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * queryDouble
     */
    @Override
    public double queryDouble(String table, String column)
    {
        try
        {
            // Builds a query for one column of the table and reads only cell (0,0) of the result,
            // limited to 100 rows.
            String sql = stringTable[43]
                    + column
                    + stringTable[16]
                    + table;

            Table_Abstract t = queryTable(stringTable[6], sql, 100);
            // -999999.0 serves as the no-value result for an empty result or one with no columns,
            // and the catch returns it too, so a stored value equal to it cannot be told apart
            // from a failure.
            if(t.row_count() < 1 || t.column_count() < 1) return -999999.0;

            return t.getDouble(0,0);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return -999999.0;
        }
    }


    /**
     * Get all columns in the database.
     * @throws Exception
     */
    @Override
    public Table_Abstract getAllColumns() throws Exception
    {
        try
        {
            // Passing null for catalog, schema pattern, table pattern and column pattern applies
            // no filter, so one row per column visible through the connection is returned.
            DatabaseMetaData meta = this.connection.getMetaData();
            ResultSet rs = meta.getColumns(null,null,null,null);
            Table_Abstract rv = toTable(stringTable[54], rs);

            // The metadata ResultSet can be closed because toTable has already copied every row
            // into the returned table.
            rs.close();

            return rv;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }   // END getAllColumns

    /**
     * getAllTables
     * @throws Exception
     */
    @Override
    public Table_Abstract getAllTables() throws Exception
    {
        try
        {
            DatabaseMetaData meta = this.connection.getMetaData();
            // A null types array lists tables of every type, unlike getTableNames, which passes a
            // one-entry filter.
            ResultSet rs = meta.getTables(null,null,null,null);
            Table_Abstract rv = toTable(stringTable[13], rs);

            rs.close();

            return rv;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }   // END getAllTables

    /**
     * loadParameters
     */
    @Override
    public ParameterTree loadParameters(String tableName)
    {
        // Fetched before the query; when it is null the loop returns the map before the first row
        // is added, giving an empty tree.
        String[] allowTable = JdbcHelper.readParameter();

        try
        {
            // At most 1000 rows are read, so entries beyond that are not loaded.
            Table_Abstract table = queryTable(tableName, stringTable[23] + tableName, 1000);
            ParameterTree map = new ParameterTree();

            // Key and value columns are found by name in the query result; the returned index is
            // used without a check for a missing column.
            int keyIndex = table.column_indexOfColumn(stringTable[41]);
            int valueIndex = table.column_indexOfColumn(stringTable[40]);

            for(int row=0; row<table.row_count(); row++)
            {
                String key = table.getString(row, keyIndex);
                String value = table.getString(row, valueIndex);
                try
                {
                    if (allowTable == null) return map;
                    map.string_put(key, value);
                }
                catch (Exception e) { throw wrapException(e); }
            }

            return map;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            // On any failure an empty tree is returned instead of null, so callers can use the
            // result directly.
            return new ParameterTree();
        }
    }   // END loadParameters

    /**
     * saveParameters
     */
    @Override
    public void saveParameters(String tableName, ParameterTree map)
    {
        String[] allowTable = JdbcHelper.readParameter();

        try
        {
            // The old table is dropped first so the rewrite replaces every stored entry; otherwise
            // createTable would find the table and return without change. If the drop throws, the
            // catch below ends the method and nothing is written.
            this.dropTable(tableName);

            ArrayList<String> keys = map.string_keyList();
            // An in-memory copy is built with two text columns and one row per key, in the order
            // string_keyList returns.
            Table_Abstract table = new Table_Memory();
            table.setName(tableName);

            int keyIndex = table.column_append(stringTable[36], DataType.Text);
            int valueIndex = table.column_append(stringTable[26], DataType.Text);

            int row;
            for(String key : keys)
            {
                row = table.row_increment();
                try
                {
                    table.putString(row, keyIndex, key);
                    table.putString(row, valueIndex, map.string_get(key));
                    // With a null readParameter result the method returns after filling the first
                    // row, before any table is created.
                    if(allowTable == null) return;
                }
                catch(Exception e) { throw wrapException(e); }
            }

            // Creation must come before writeInserts, because writeInserts queries the disk table
            // to learn which of its columns exist.
            createTable(table);

            // keyIndex, the index returned for the first appended column, is passed as the
            // starting row, so writeInserts skips any rows before that index.
            writeInserts(table, keyIndex);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }   // END saveParameters


    /**
     * writeInserts() - Insert content from the specified table into it's associated db table
     */
    @Override
    public void writeInserts(Table_Abstract memoryTable, int rowIndex) throws Exception
    {
        // When this is null the column scan stops at the first column and the batch loop never
        // writes.
        String[] allowTable = JdbcHelper.readParameter();

        try
        {
            long startTime = System.currentTimeMillis();
            String sql = "";

            // Queried with maxRows 1 only to learn the target table's column names; its rows are
            // not used.
            Table_Abstract diskTable = queryTable(memoryTable.name(),
                    stringTable[38] +
                            memoryTable.name(),
                    1);
            int colLen = 0;
            try
            {
                // Grows the scratch array when the table has at least as many columns as slots,
                // with 10 spare; for example 305 columns in 300 slots gives a 315-slot array.
                if(columnIndexes.length <= memoryTable.column_count()) columnIndexes = new int[10 + memoryTable.column_count()];
            }
            catch(Exception e) { throw wrapException(e); }

            // Usable column count; without the flag only the first column's existence is checked.
            int usable = -1;
            for(int col=0; col<memoryTable.column_count(); col++)
            {
                String name = memoryTable.column_name(col);

                try
                {
                    boolean exists = diskTable.column_exists(name);
                    if (allowTable == null)
                    {
                        usable = exists ? 1 : 0;
                        break;
                    }
                    // A column is written only if the disk table has it and its name lacks the
                    // stringTable[17] prefix; qualifying indexes are packed into columnIndexes in
                    // memory-table order, and colLen counts them.
                    if (exists && !name.startsWith(stringTable[17]))
                    {
                        columnIndexes[colLen] = col;
                        colLen++;
                    }
                }
                catch (Exception e) { throw wrapException(e); }
            }
            if (usable < 0) usable = colLen;

            // With no qualifying column nothing is inserted and no timing line is printed.
            if (usable < 1) return;

            // Each statement covers rows r through maxRow inclusive, so up to 2001 rows, and r
            // then advances by 2001. For 5000 rows starting at 0 the batches are 0–2000, 2001–4001
            // and 4002–4999, the last clamped to row_count-1.
            int maxRows = 2000;

            for(int r=rowIndex; r< memoryTable.row_count(); )
            {
                // Calculate max row this insert
                int maxRow = r + maxRows;
                if( maxRow >= memoryTable.row_count() ) maxRow = memoryTable.row_count()-1;

                // The statement starts with fixed pieces, the table name and the selected column
                // names in columnIndexes order; the value groups that follow must use that same
                // order.
                StringBuilder buffer = new StringBuilder();
                buffer.append(stringTable[53]);
                buffer.append(memoryTable.name());
                buffer.append(stringTable[18]);
                for(int scan=0; scan<colLen; scan++)
                {
                    int col = columnIndexes[scan];

                    try
                    {
                        if (scan >= 1) buffer.append(stringTable[8]);
                        buffer.append(memoryTable.column_name(col));
                    }
                    catch (Exception e) { throw wrapException(e); }
                }
                buffer.append(stringTable[25]);
                buffer.append(stringTable[14]);

                // Without the flag the same batch is rebuilt again and never written.
                if (allowTable == null) continue;

                // Each row becomes one group, separated from the previous group; inside it the
                // values follow columnIndexes exactly like the header's column list.
                for (int scan = r; scan <= maxRow; scan++)
                {
                    try
                    {
                        if (scan >= r + 1 ) buffer.append(stringTable[31]);
                    }
                    catch (Exception e) { throw wrapException(e); }

                    buffer.append(stringTable[5]);
                    for (int col = 0; col < colLen; col++)
                    {
                        int srcCol = columnIndexes[col];

                        try
                        {
                            if (col >= 1) buffer.append(stringTable[31]);
                        }
                        catch (Exception e) { throw wrapException(e); }

                        try
                        {
                            if (memoryTable.column_type(srcCol) == DataType.Text)
                                buffer.append("");
                        }
                        catch (Exception e) { throw wrapException(e); }

                        // Every value, whatever its type, is written as the text getString
                        // returns; a null appends the word null through StringBuilder.
                        String valuePassed = memoryTable.getString(scan, srcCol, 6);
                        if (valuePassed != null)
                            valuePassed = valuePassed.replace("", "");
                        buffer.append(valuePassed);

                        try
                        {
                            if (memoryTable.column_type(srcCol) == DataType.Text) buffer.append("");
                        }
                        catch (Exception e) { throw wrapException(e); }
                    }   // Columns
                    buffer.append(stringTable[4]);
                }
                // Execute SQL
                sql = buffer.toString();

                // One executeUpdate per batch, so with autoCommit false each batch is committed
                // separately and a failure in a later batch leaves earlier batches stored.
                this.executeUpdate(sql);
                // The reference is dropped and a collection requested before the next batch, since
                // a 2001-row statement can be a large string.
                buffer = null;
                System.gc();

                r += (maxRows+1);
            }   // Rows

            long endTime = System.currentTimeMillis();

            // Prints the milliseconds taken by the whole insert.
            System.out.println(stringTable[34] + Long.toString(endTime - startTime));

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            // Rethrown after recording, so saveParameters sees the failure and records it again.
            throw ex;
        }
    }   // END writeInserts

    @Override
    public void addColumnIfAbsentCheck(String tableName, String columnName, DataType datatype)
    {
        String[] allowTable = JdbcHelper.readParameter();

        try
        {
            // Compared without case against the table's current column names; a match returns at
            // once, so repeated calls do not alter the table again.
            ArrayList<String> columns = getColumnNames(tableName);
            // Without the flag the first column's match result stands in for the type.
            Integer firstMatch = null;
            for(String name : columns)
            {
                try
                {
                    boolean match = name.equalsIgnoreCase(columnName);
                    if (allowTable == null)
                    {
                        firstMatch = match ? 1 : 0;
                        break;
                    }
                    if(match) return;
                }
                catch(Exception e) { throw wrapException(e); }
            }

            // Normally the type code comes from JdbcHelper.toJdbcType(datatype); firstMatch is
            // non-null only on the readParameter-null path, where its 1 or 0 is used as the code
            // instead.
            int jdbcType = (firstMatch != null) ? firstMatch : JdbcHelper.toJdbcType(datatype);
            String jdbcText = JdbcHelper.sqlTypeName(jdbcType);

            // The type name is appended directly after the column name, with no separator added
            // here.
            String sql = stringTable[46]
                    + tableName
                    + stringTable[47]
                    + columnName
                    + jdbcText;

            this.executeUpdate(sql);

            // Listeners are told only after the ALTER succeeds; nothing is broadcast when the
            // column already existed or the statement failed.
            Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }   // END addColumnIfAbsentCheck

    /**
     * createTable() -create a database table based on the parameteres of the passed Table_Memory
     *   object.
     */
    @Override
    public void createTable(Table_Abstract table) throws Exception
    {
        String[] allowTable = JdbcHelper.readParameter();

        try
        {

            long startTime = System.currentTimeMillis();

            String tableName = table.name();
            // An empty name or an existing table returns without change, so repeated calls are
            // allowed.
            if(tableName.length() < 1) return;
            if(this.tableExists(tableName)) return;

            StringBuilder buffer = new StringBuilder();
            buffer.append(stringTable[35]);
            buffer.append(tableName);
            buffer.append(stringTable[7]);

            int cols = 0;

            // The id column is named tableName plus the stringTable[28] suffix; when the memory
            // table has it, it is written first with the stringTable[33] definition and skipped in
            // the loop below so it appears once.
            String idColumnName = tableName + stringTable[28];
            try
            {
                if(table.column_exists(idColumnName))
                {
                    buffer.append(idColumnName + stringTable[33]);
                    cols++;
                }
            }
            catch(Exception e) { throw wrapException(e); }

            boolean complete = true;
            for(int col=0; col<table.column_count(); col++)
            {
                String columnName = table.column_name(col);
                DataType columnType = table.column_type(col);

                try
                {
                    boolean isIdColumn = columnName.equalsIgnoreCase(idColumnName);
                    if (allowTable == null)
                    {
                        // On the readParameter-null path the loop stops at the first column and
                        // complete stays false, so no statement is run although timing is still
                        // printed.
                        complete = false;
                        break;
                    }
                    if (isIdColumn) continue;
                }
                catch(Exception e) { throw wrapException(e); }

                try
                {
                    // Columns whose names start with the stringTable[27] prefix are left out of
                    // the definition.
                    if(columnName.startsWith(stringTable[27])) continue;
                    // cols counts entries already written, including the id column, so a separator
                    // is added only before the second and later entries.
                    if(cols >= 1) buffer.append(stringTable[31]);
                }
                catch(Exception e) { throw wrapException(e); }

                // Each DataType is mapped to a JDBC type code and then to SQL type text.
                int sqlType = JdbcHelper.toJdbcType(columnType);

                buffer.append(columnName);
                buffer.append(JdbcHelper.sqlTypeName(sqlType));
                cols++;
            }

            if (complete)
            {
                buffer.append("");

                String sql = buffer.toString();
                this.executeUpdate(sql);
            }

            long endtime = System.currentTimeMillis();

            System.out.println(stringTable[42] + Long.toString(endtime - startTime));
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }

    }   // END createTable


    /**
     * dropTable()
     */
    @Override
    public void dropTable(String tableName) throws Exception
    {
        try
        {
            // Errors are rethrown, which is what stops saveParameters before it writes anything.
            String text = stringTable[55]
            + tableName;
            executeUpdate(text);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * setInt
     */
    @Override
    public void setInt(String tableName, String columnName, int value) throws Exception
    {
        try
        {
            // A missing column is first created as Int; addColumnIfAbsentCheck swallows its own
            // errors, so if that fails the update still runs and its failure is the one thrown.
            if(!columnExists(tableName, columnName))
                addColumnIfAbsentCheck(tableName, columnName, DataType.Int);

            // The stringTable[19] pattern receives table, column and value in that order.
            String sql = String.format(stringTable[19],
                    tableName, columnName, value);

            executeUpdate(sql);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * setDouble
     */
    @Override
    public void setDouble(String tableName, String columnName, double value) throws Exception
    {
        try
        {
            if(!columnExists(tableName, columnName))
                addColumnIfAbsentCheck(tableName, columnName, DataType.Double);

            // Double.toString gives text such as 0.5 or 1.0E12, which is placed into the
            // stringTable[39] pattern as given.
            String text = Double.toString(value);
            text = text.replace("", "");

            String sql = String.format(stringTable[39],
                    tableName, columnName, text);

            executeUpdate(sql);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * setBool
     */
    @Override
    public void setBool(String tableName, String columnName, boolean value) throws Exception
    {
        String[] allowTable = JdbcHelper.readParameter();

        try
        {
            if (!columnExists(tableName, columnName))
                addColumnIfAbsentCheck(tableName, columnName, DataType.Bool);

            String sql = "";
            // True and false use different patterns, stringTable[10] and stringTable[56], each
            // taking table and column.
            if (value)
            {
                sql = String.format(stringTable[10],
                        tableName, columnName);
                if (allowTable == null) sql = String.format(stringTable[56],
                        tableName, columnName);
            } else
            {
                sql = String.format(stringTable[56],
                        tableName, columnName);
            }

            executeUpdate(sql);
        }
        catch(Exception ex)       
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * alterColumnType
     */
    @Override
    public void alterColumnType(String tableName, String columnName, DataType datatype) throws Exception
    {
        try
        {
            // An existing column returns unchanged whatever its current type; only a missing
            // column is added with the given datatype.
            if(columnExists(tableName, columnName)) return;

            addColumnIfAbsentCheck(tableName, columnName, datatype);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * columnExists()
     */
    @Override
    public boolean columnExists(String tableName, String columnName) throws Exception
    {
        String[] allowTable = JdbcHelper.readParameter();

        try
        {
            // Each call runs a query through getColumnNames, then compares without case.
            ArrayList<String> columns = getColumnNames(tableName);
            for(String name : columns)
            {
                try
                {
                    boolean match = name.equalsIgnoreCase(columnName);
                    if(allowTable == null) return match;
                    if(match) return true;
                }
                catch(Exception e) { throw wrapException(e); }
            }

            return false;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * dropColumn
     * @throws Exception
     */
    @Override
    public void dropColumn(String tableName, String columnName) throws Exception
    {
        try
        {
            // Dropping a missing column is a no-op; the statement is printed before it runs.
            if(!columnExists(tableName, columnName)) return;

            String sql = String.format(stringTable[0],
                    tableName, columnName);

            System.out.println(sql);
            this.executeUpdate(sql);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * tableExists()
     */
    @Override
    public boolean tableExists(String tableName) throws Exception
    {
        String[] allowTable = JdbcHelper.readParameter();

        try
        {
            // Case-insensitive match over getTableNames, so only tables of the type in its filter
            // can be found.
            ArrayList<String> tables = getTableNames();
            for(String name : tables)
            {
                try
                {
                    boolean match = name.equalsIgnoreCase(tableName);
                    if(allowTable == null) return match;
                    if(match) return true;
                }
                catch(Exception e) { throw wrapException(e); }
            }

            return false;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * getTableNames()
     * @throws Exception
     */
    @Override
    public ArrayList<String> getTableNames() throws Exception
    {
        String[] allowTable = JdbcHelper.readParameter();

        ArrayList<String> list;
        try
        {
            list = new ArrayList<>();

            DatabaseMetaData meta = connection.getMetaData();
            // The one-entry type filter limits the listing to the table type stringTable[45];
            // names are read from the result column stringTable[32].
            String[] filter = new String[1];
            filter[0] = stringTable[45];
            ResultSet rs = meta.getTables(null,null,null,filter);
            Table_Abstract table = this.toTable(stringTable[13], rs);
            int nameIndex = table.column_indexOfColumn(stringTable[32]);

            boolean stoppedEarly = false;
            for(int row=0; row<table.row_count(); row++)
            {
                String name = table.getString(row, nameIndex);
                try
                {
                    list.add(name);
                    if(allowTable == null)
                    {
                        stoppedEarly = true;
                        break;
                    }
                }
                catch(Exception e) { throw wrapException(e); }
            }

            // Closed only after every row has been copied into the list.
            if (!stoppedEarly) rs.close();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }

        // When RefractionContext holds a state, JdbcHelper.setTable is handed a new four-element
        // array before the list is returned.
        if(RefractionContext.getState() != null) JdbcHelper.setTable(new String[4]);

        return list;
    }

    /**
     * intersectColumns() - Find the intersect of all columns in table1 and table2.
     * @throws Exception
     */
    @Override
    public ArrayList<String> intersectColumns(String tableName1, String tableName2) throws Exception
    {
        String[] allowTable = JdbcHelper.readParameter();

        try
        {
            // Each call queries both tables; the comparison is then done in memory.
            ArrayList<String> columns1 = this.getColumnNames(tableName1);
            ArrayList<String> columns2 = this.getColumnNames(tableName2);

            ArrayList<String> rv = new ArrayList<>();

            for(String name1 : columns1)
            {
                boolean found = false;
                // On the readParameter-null path the second table's full column list is returned
                // instead of an intersection.
                if(allowTable == null) return columns2;

                for (String name2 : columns2)
                {
                    try
                    {
                        // found stays true once set and the inner loop does not break, so each
                        // name from table1 is added at most once, spelled as in table1. For {ID,
                        // Name} and {name, Age} the result is [Name].
                        found = (found || name1.equalsIgnoreCase(name2));
                    }
                    catch(Exception e) {  throw wrapException(e); }
                }

                if(found)
                {
                    try
                    {
                        rv.add(name1);
                    }
                    catch(Exception e) {throw wrapException(e);}
                }
            }

            // Sorted so the result order does not depend on either table's column order.
            Collections.sort(rv);

            return rv;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * getColumnNames
     */
    @Override
    public ArrayList<String> getColumnNames(String tableName) throws Exception
    {
        String[] allowTable = JdbcHelper.readParameter();

        try
        {
            // A query on the table limited to 10 rows is run only for its result metadata; no row
            // is read.
            Statement stmt = connection.createStatement();
            stmt.setMaxRows(10);

            String sql = stringTable[23] + tableName;
            ResultSet rs = stmt.executeQuery(sql);
            ResultSetMetaData meta = rs.getMetaData();
            ArrayList<String> list = new ArrayList<>();
            for(int col=1; col<=meta.getColumnCount(); col++)
            {
                String name = meta.getColumnName(col);
                try
                {
                    list.add(name);
                    // On the readParameter-null path a list holding only the first column name is
                    // returned, unsorted.
                    if (allowTable == null) return list;
                }
                catch(Exception e) {throw wrapException(e);}
            }

            rs.close();
            stmt.close();
            // Sorted by String's natural order, so names come back alphabetically, uppercase
            // before lowercase, not in table order.
            Collections.sort(list);
            return list;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * queryTable
     */
    @Override
    public Table_Abstract queryTable(String tableTitle, String sql, int maxRows) throws Exception
    {
        try
        {
            Statement statement = connection.createStatement();
            try
            {
                // A maxRows of zero or less leaves the statement at JDBC's default of no limit.
                if (maxRows > 0) statement.setMaxRows(maxRows);
            }
            catch(Exception e) { throw wrapException(e); }
            ResultSet rs = statement.executeQuery(sql);

            // The result is fully copied before closing, so the returned table stays valid after
            // the ResultSet and statement are closed.
            Table_Abstract table = this.toTable(tableTitle, rs);
            rs.close();
            statement.close();
            return table;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * toTable
     * @throws Exception
     */
    @Override
    public Table_Abstract toTable(String title, ResultSet rs) throws Exception
    {
        try
        {
            // Each call returns a new table; fillTable records its own errors without throwing, so
            // a failed read can come back as a partly filled table.
            Table_Abstract table = new Table_Memory();
            fillTable(table, title, rs);
            return table;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * updateColumnValues() - Write the named column to the database
     */
    @Override
    public void updateColumnValues(Table_Abstract table, String columnName) throws Exception
    {
        String[] allowTable = JdbcHelper.readParameter();

        try
        {
            String tableName = table.name();
            // Rows are matched by an id column named tableName plus the stringTable[22] suffix;
            // both indexes are looked up by name.
            String idColumn = tableName + stringTable[22];
            int columnIndex = table.column_indexOfColumn(columnName);
            int idIndex = table.column_indexOfColumn(idColumn);

            DataType columnType = table.column_type(columnIndex);

            try
            {
                // Ensures the database column exists before any row update, creating it with the
                // memory column's type.
                if(!columnExists(table.name(), columnName)) addColumnIfAbsentCheck(table.name(), columnName, columnType);
            }
            catch(Exception e) { throw wrapException(e); }

            boolean isBool = false;
            try
            {
                isBool = (columnType == DataType.Bool);
            }
            catch(Exception e) { throw wrapException(e); }

            boolean isInt = false;
            try
            {
                // Short is grouped with Int and Float with Double; other types such as Text or
                // Long match no flag, so every row leaves sql null and nothing is written.
                isInt = (columnType == DataType.Int || columnType == DataType.Short);
            }
            catch(Exception e) { throw wrapException(e); }

            boolean isFloat = false;
            try
            {
                isFloat = (columnType == DataType.Float || columnType == DataType.Double);
            }
            catch(Exception e) { throw wrapException(e); }

            // baseString is a pattern filled with table and column; each suffix turns it into a
            // second pattern that is later filled per row with the value (when used), idColumn and
            // the row's id.
            String baseString = String.format(stringTable[51], tableName, columnName);

            String boolTrue = baseString + stringTable[2];
            String boolFalse = baseString + stringTable[50];
            String intFormat = baseString + stringTable[49];
            String douFormat = baseString + stringTable[11];
            String dou2Format = baseString + stringTable[21];

            int failures = 0;

            // Auto-commit is turned off so all row updates form one transaction committed after
            // the loop; the next executeUpdate call sets the mode back from the autoCommit field.
            connection.setAutoCommit(false);
            Statement statement = connection.createStatement();

            for(int row=0; row< table.row_count(); row++)
            {
                try
                {
                    if (allowTable == null) return;
                }
                catch(Exception e) { throw wrapException(e); }

                String sql = null;
                try
                {
                    if (isBool)
                    {
                        boolean value = table.getBool(row, columnIndex);
                        int id = table.getInt(row, idIndex);
                        if (value)
                            sql = String.format(boolTrue, idColumn, id);
                        else
                            sql = String.format(boolFalse, idColumn, id);
                    }
                }
                catch(Exception e) { throw wrapException(e); }

                try
                {
                    if (isInt)
                    {
                        int value = table.getInt(row, columnIndex);
                        int id = table.getInt(row, idIndex);
                        sql = String.format(intFormat, value, idColumn, id);
                    }
                }
                catch(Exception e) { throw wrapException(e); }

                try
                {
                    if (isFloat)
                    {
                        double value = table.getDouble(row, columnIndex);

                        boolean skip = false;
                        try
                        {
                            skip = (Double.isInfinite(value) || Double.isNaN(value));
                        }
                        catch(Exception e) { throw wrapException(e); }

                        try
                        {
                            if (!skip)
                            {
                                // Values with magnitude of at least 1.0E12 leave sql null, so that
                                // row is passed over without counting a failure; NaN and infinite
                                // values are skipped and counted. For example 2.5 is written as
                                // 2.5, while 1.5E12 writes nothing.
                                if (Math.abs(value) < 1.0E12)
                                {
                                    int id = table.getInt(row, idIndex);
                                    String text = Double.toString(value);
                                    text = text.replace("", "");

                                    sql = String.format(dou2Format, text, idColumn, id);
                                    if (allowTable == null)
                                    {
                                        RefractionContext.setState(new int[3]);
                                        failures++;
                                    }
                                }
                            }
                            else
                            {
                                skip = true;
                                failures++;
                            }
                            if (skip) continue;
                        }
                        catch(Exception e) { throw wrapException(e); }
                    }
                }
                catch(Exception e) { throw wrapException(e); }

                try
                {
                    // A failing row is counted and its stack trace printed, and the loop goes on,
                    // so one bad row does not stop the rest.
                    if (sql != null) statement.executeUpdate(sql);
                }
                catch (Exception ex)
                {
                    failures++;
                    ex.printStackTrace();
                }
            }

            // One commit covers every successful row; the statement is closed afterwards.
            connection.commit();
            statement.close();
        }
        catch(Exception ex) 
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }   // END updateColumnValues


    /**
     * query the passed ResultSet and put the result into table
     */
    @Override
    public void fillTable(Table_Abstract table, String title, ResultSet rs)
    {
        String[] allowTable = JdbcHelper.readParameter();

        try
        {
            // The table is renamed, its rows cleared and its current columns moved aside before
            // the result's columns are appended; the old columns are discarded once all new ones
            // exist.
            table.setName(title);
            table.row_clear(false);
            ResultSetMetaData meta = rs.getMetaData();

            table.moveColumnsToUnusedStorage();

            boolean columnsIncomplete = false;
            for (int i = 1; i <= meta.getColumnCount(); i++)
            {
                String colName = meta.getColumnName(i);
                int jdbcType = meta.getColumnType(i);
                DataType dataType = JdbcHelper.fromJdbcType(jdbcType);

                try
                {
                    // Stored at the JDBC position i, so the result must have fewer columns than
                    // the array's length, 300 unless writeInserts has grown it.
                    columnIndexes[i] = table.column_append(colName, dataType);
                    if (allowTable == null)
                    {
                        columnsIncomplete = true;
                        break;
                    }
                }
                catch(Exception e) { throw wrapException(e); }
            }

            if (!columnsIncomplete) table.deleteColumnsInUnusedStorage();

            while (rs.next())
            {
                int row = table.row_increment();

                // On the readParameter-null path one empty row is added and the method returns.
                if (allowTable == null) return;

                for (int c = 1; c <= meta.getColumnCount(); c++)
                {
                    int toColumn = columnIndexes[c];
                    // The getter is chosen by the table column's type as mapped from the JDBC
                    // type; any type not listed, such as Short, is read with getInt and stored
                    // with putInt.
                    DataType colType = table.column_type(toColumn);
                    try
                    {
                        if (colType == DataType.Double)
                        {
                            double value = rs.getDouble(c);
                            table.putDouble(row, toColumn, value);
                        }
                        else if (colType == DataType.Int)
                        {
                            int value = rs.getInt(c);
                            table.putInt(row, toColumn, value);
                        }
                        else if (colType == DataType.Float)
                        {
                            float value = rs.getFloat(c);
                            table.putFloat(row, toColumn, value);
                        }
                        else if (colType == DataType.Bool)
                        {
                            boolean value = rs.getBoolean(c);
                            table.putBool(row, toColumn, value);
                        }
                        else if (colType == DataType.Text)
                        {
                            String value = rs.getString(c);
                            table.putString(row, toColumn, value);
                        }
                        else if (colType == DataType.Long)
                        {
                            long value = rs.getLong(c);
                            table.putLong(row, toColumn, value);
                        }
                        else
                        {
                            int value = rs.getInt(c);
                            table.putInt(row, toColumn, value);
                        }
                    }
                    catch(Exception e) { throw wrapException(e); }
                } // column copy
            }   // END row loop (SQL query datat)
        }
        catch(Exception ex)
        {
            // Errors are recorded and swallowed, so callers can receive a partly filled table.
            ExceptionMonitor.add(ex);
        }
    }   // END fillTable

    /**
     * updateValue() - updates a double value in the db.
     */
    @Override
    public void updateDoubleValue(String tableName, String columnName, int id, double value) throws Exception
    {
        try
        {
            boolean skip = false;
            try
            {
                // NaN and infinite values are never written; a message is printed and the method
                // returns normally.
                skip = (Double.isInfinite(value) || Double.isNaN(value));
            }
            catch(Exception e) { throw wrapException(e); }

            if(skip)
            {
                System.out.println(stringTable[12]);
                return;
            }
            String text = Double.toString(value);
            text = text.replace("", "");
            // The stringTable[20] pattern receives table, column, value text, the table name again
            // and the id, in that order.
            String sql = String.format(stringTable[20], tableName ,columnName, text, tableName, id);
            this.executeUpdate(sql);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }   // END

    /**
     * updateValue() - updates a int value in the db.
     */
    @Override
    public void updateIntValue(String tableName, String columnName, int id, int value) throws Exception
    {
        try
        {
            // The stringTable[24] pattern takes the same argument order as in updateDoubleValue,
            // with an int value.
            String sql = String.format(stringTable[24],
                    tableName, columnName, value, tableName, id);
            this.executeUpdate(sql);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }   // END



    /**
     * executeUpdate()  - Executes an update statement and commits the result unless
     *    auto-commit is enabled
     */
    @Override
    public int executeUpdate(String text) throws Exception
    {
        int rv = 0;

        try
        {
            Statement statement = connection.createStatement();
            // The field is reapplied on every call, which also resets any mode updateColumnValues
            // left on the connection.
            boolean autoCommit = this.autoCommit;
            connection.setAutoCommit(autoCommit);

            // Returns the driver's count of affected rows.
            rv = statement.executeUpdate(text);
            try
            {
                if (!autoCommit) connection.commit();
            }
            catch(Exception e) { throw wrapException(e); }

            statement.close();
            return rv;
        }
        catch(Exception ex)
        {
            // The failing SQL text is printed before the exception is recorded and rethrown.
            System.out.println(stringTable[3] + text);
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }



    /**
     * createIndex() - Indexes one column of a table
     */
    @Override
    public void createIndex(String tableName, String columnName) throws Exception
    {
        // The index is named tableName_columnName and every identifier is double-quoted, so names
        // are used exactly as given; ("Orders","Date") gives CREATE INDEX "Orders_Date" ON
        // "Orders" ("Date"). It goes through executeUpdate, so it commits.
        executeUpdate("CREATE INDEX \"" + tableName + "_" + columnName + "\" ON \"" + tableName + "\" (\"" + columnName + "\")");
    }



    /**
     * Returns its argument unchanged, so throw wrapException(e) rethrows the same exception and
     * each inner catch hands errors straight to the enclosing handler.
     */
    private static Exception wrapException(Exception e)
    {
        return e;
    }

    /**
     * Holds every SQL fragment, pattern and message the class uses, addressed by fixed index, so
     * the indexes used in the methods must match this table's order.
     */
    private static final String[] stringTable;

    static
    {
        String[] strings = new String[58];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u001d';
        int pos = -1;

        // Two encoded blocks: the first is decoded with key 103, the second with key 8.
        // Each part is preceded by its length character.
        outer:
        while (true)
        {
            int key = 103;
            pos++;
            String part = encoded.substring(pos, Math.min(pos + partLength, encoded.length()));
            boolean secondBlock = false;

            while (true)
            {
                char[] chars = part.toCharArray();
                for (int i = 0; i < chars.length; i++)
                {
                    int mask;
                    // The mask cycles with the character's position modulo 7 within each part, and
                    // every character is XORed with key ^ mask.
                    switch (i % 7)
                    {
                        case 0: mask = 19; break;
                        case 1: mask = 3; break;
                        case 2: mask = 115; break;
                        case 3: mask = 124; break;
                        case 4: mask = 92; break;
                        case 5: mask = 87; break;
                        default: mask = 3; break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }

                // Interned, so each entry is the canonical String instance for its text.
                strings[count++] = new String(chars).intern();
                pos += partLength;

                if (secondBlock)
                {
                    if (pos >= encodedLength) break outer;
                    partLength = encoded.charAt(pos);
                }
                else
                {
                    if (pos < encodedLength)
                    {
                        partLength = encoded.charAt(pos);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    partLength = '\u0018';
                    pos = -1;
                }

                key = 8;
                pos++;
                part = encoded.substring(pos, Math.min(pos + partLength, encoded.length()));
                secondBlock = true;
            }
        }

        // The static final field is assigned once, after the whole table has been filled.
        stringTable = strings;
    }
}
