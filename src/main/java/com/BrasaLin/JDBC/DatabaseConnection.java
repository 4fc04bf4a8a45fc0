/*
 * Declares the operations the project uses on one database: connection state and URL, table and
 * column schema changes, single-value reads and writes, and moving rows between the database and
 * in-memory tables. The source classes in this package open the JDBC connection in their
 * constructors and set the URL, name and connected flag that these methods report.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * A project database: table access over one JDBC connection (implemented by JdbcDatabase,
 * opened by the sources that JdbcHelper.createSource returns).
 */
public interface DatabaseConnection
{
    /**
     * The live JDBC connection; ConnectionManager reads table metadata from it directly rather
     * than through this interface.
     */
    Connection getConnection();
    void close();
    /**
     * ConnectionManager tests this before reusing a cached connection and opens a fresh DsnSource
     * when it is false.
     */
    boolean isConnected();
    /**
     * The URL each source builds, such as jdbc:sqlite: followed by the file path, or the full URL
     * a caller passed in.
     */
    String getUrl();
    void changePassword(String oldPassword, String newPassword);
    void updateWhere(String tableName, String columnName, String newValue, String filter);
    void addColumn(String tableName, String columnName, DataType dataType);
    double queryDouble(String table, String column);
    /**
     * From here down the methods declare Exception, so callers must catch or pass on failures that
     * the methods above cannot report that way.
     */
    Table_Abstract getAllColumns() throws Exception;
    Table_Abstract getAllTables() throws Exception;
    ParameterTree loadParameters(String tableName);
    void saveParameters(String tableName, ParameterTree map);
    void writeInserts(Table_Abstract memoryTable, int rowIndex) throws Exception;
    void addColumnIfAbsentCheck(String tableName, String columnName, DataType datatype);
    void createTable(Table_Abstract table) throws Exception;
    void dropTable(String tableName) throws Exception;
    void setInt(String tableName, String columnName, int value) throws Exception;
    void setDouble(String tableName, String columnName, double value) throws Exception;
    void setBool(String tableName, String columnName, boolean value) throws Exception;
    void alterColumnType(String tableName, String columnName, DataType datatype) throws Exception;
    boolean columnExists(String tableName, String columnName) throws Exception;
    void dropColumn(String tableName, String columnName) throws Exception;
    boolean tableExists(String tableName) throws Exception;
    ArrayList<String> getTableNames() throws Exception;
    ArrayList<String> intersectColumns(String tableName1, String tableName2) throws Exception;
    ArrayList<String> getColumnNames(String tableName) throws Exception;
    Table_Abstract queryTable(String tableTitle, String sql, int maxRows) throws Exception;
    Table_Abstract toTable(String title, ResultSet rs) throws Exception;
    void updateColumnValues(Table_Abstract table, String columnName) throws Exception;
    void fillTable(Table_Abstract table, String title, ResultSet rs);
    void updateDoubleValue(String tableName, String columnName, int id, double value) throws Exception;
    void updateIntValue(String tableName, String columnName, int id, int value) throws Exception;
    int executeUpdate(String text) throws Exception;
    void createIndex(String tableName, String columnName) throws Exception;
}
