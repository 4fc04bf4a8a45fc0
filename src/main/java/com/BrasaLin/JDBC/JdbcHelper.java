/*
 * Holds helpers for JDBC-backed sources, with every literal looked up by index in a string table
 * built once when the class loads. createSource picks a connection class from a type name;
 * exportTables writes two chosen tables of a source to CSV files. buildColumnDefinition and
 * sqlTypeName turn java.sql.Types codes into text, while toJdbcType and fromJdbcType convert
 * between DataType and those codes. Most methods catch their own exceptions, record them with
 * ExceptionMonitor and return a fallback constant or null.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;

public class JdbcHelper {

  /**
   * Set to a one-element array during class initialisation; exportTables stops without exporting
   * when this is null.
   */
  private static String[] table;

  /**
   * Written once by the static initializer; every other method indexes into it, with indices up to
   * 44.
   */
  private static final String[] constants;
  // Decodes the string table in two passes, the first with key 127, the second with key 37.
  static
  {
    // Sized 45 so that index 44, the highest one read elsewhere, fits.
    String[] strings = new String[45];
    int stringIndex = 0;
    String base = "";
    int length_base = base.length();
    int i = -1;
    // Length of the next piece to cut from base; after each piece, the character following it
    // supplies the next length.
    char c = 2;

    setTable(new String[1]);
    outer:
    while (true)
    {
      int j = 127;
      i++;
      // Math.min clamps the end so the last piece may be shorter than c.
      String piece = base.substring(i, Math.min(i + c, base.length()));
      int switchVal = -1;
      while (true)
      {
        char[] temp = piece.toCharArray();
        int length = temp.length;
        // XORs each character with j^key, where key cycles with period 7; for example, at position
        // 8, k%7 is 1, so key is 15 and with j=127 the mask is 127^15=112.
        for (int k = 0; length > k; k++)
        {
          int key;
          switch (k%7)
          {
          case 0:
            key = 85;
            break;
          case 1:
            key = 15;
            break;
          case 2:
            key = 83;
            break;
          case 3:
            key = 16;
            break;
          case 4:
            key = 4;
            break;
          case 5:
            key = 53;
            break;
          default:
            key = 6;
          }
          temp[k] = ((char)(temp[k] ^ (j ^ key)));
        }
        String string = new String(temp).intern();
        // switchVal starts at -1, so the first pass goes through default; once its input ends,
        // base, i and c are reset and switchVal becomes 0 for the second pass.
        switch (switchVal)
        {
        case 0:
          strings[(stringIndex++)] = string;
          // Skips past the piece just decoded; the character at i then gives the next piece's
          // length.
          i += c;
          if (length_base > i) {
            c = base.charAt(i);
            break;
          }
          // The table is published only when the second pass runs out of input.
          constants = strings;
          break outer;
        default:
          strings[(stringIndex++)] = string;
          i += c;
          if (length_base > i) {
            c = base.charAt(i);
            continue outer;
          }
          base = "";
          length_base = base.length();
          c = 10;
          i = -1;
          break;
        }
        j = 37;
        i++;
        piece = base.substring(i, Math.min(i + c, base.length()));
        switchVal = 0;
      }
    }
  }

  /**
   * Builds a file path by appending a fixed suffix to name, reads it as a ParameterTree and
   * returns one keyed value. Both a missing key and any exception yield constants[16].
   */
  public static String readParameter(String name)
  {
    try
    {
      String path = name + constants[44];
      ParameterTree tree = new ParameterTree();
      tree.read(path);
      return tree.string_get(constants[8], constants[16]);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return constants[16];
  }

  // The table given to setTable (one is set when the class loads); JdbcDatabase reads it before its loops.
  public static String[] readParameter()
  {
    return table;
  }

  /**
   * Matches connectionType case-insensitively against five names, two of which both give
   * ServerDatabaseSource. A null connectionType throws inside the try and ends in a null return,
   * the same result as an unknown name.
   */
  public static DatabaseConnection createSource(String connectionType, boolean readOnly, String conn_prm)
  {
    try
    {
      if (connectionType.equalsIgnoreCase(constants[37]))
        return new FileDatabaseSource(readOnly, conn_prm);
      if (connectionType.equalsIgnoreCase(constants[19]))
        return new ServerDatabaseSource(readOnly, conn_prm);
      if (connectionType.equalsIgnoreCase(constants[16]))
        return new ServerDatabaseSource(readOnly, conn_prm);
      if (connectionType.equalsIgnoreCase(constants[0]))
        return new DsnSource(readOnly, conn_prm);
      if (connectionType.equalsIgnoreCase(constants[33]))
        if (readOnly)
          return new SchemaSource(conn_prm);
        else
          return new GenericSource(conn_prm);
      return null;
    }
    catch (Exception exc)
    {
      ExceptionMonitor.add(exc);
    }
    return null;
  }

  public static void exportTables(DatabaseConnection src, String tab_extension, String exportPath, boolean replaceFiles)
  {
    // Read once before the loop, so an empty table list returns without the null check ever
    // running.
    String[] list = getTable();
    try
    {
      String exportQuery = constants[40];
      ArrayList<String> tableNames = src.getTableNames();
      for (String table : tableNames)
      {
        if (list == null)
          return;
        // Only the two matching tables are exported.
        if ((!table.equalsIgnoreCase(constants[34])) && 
          (!table.equalsIgnoreCase(constants[30])))
          continue;
        String tableName = table;
        String exportFile = exportPath + "" + tableName + constants[20];

        // When replaceFiles is false, an existing file keeps its content and that table is
        // skipped.
        if ((!replaceFiles) && (Tools_FileSystem.exists_file(exportFile))) {
          continue;
        }
        // Appends one fragment for each optional column found, in a fixed order; the constants[28]
        // fragment and the table name follow.
        String selectClause = exportQuery;
        if (src.columnExists(table, constants[10]))
          selectClause = selectClause + constants[31];
        if (src.columnExists(table, constants[42]))
          selectClause = selectClause + constants[15];
        if (src.columnExists(table, constants[7]))
          selectClause = selectClause + constants[39];
        if (src.columnExists(table, constants[6]))
          selectClause = selectClause + constants[11];
        if (src.columnExists(table, constants[24]))
          selectClause = selectClause + constants[21];
        if (src.columnExists(table, constants[43]))
          selectClause = selectClause + constants[26];
        String tableQuery = selectClause + constants[28] + table;
        try
        {
          // A failure here is only printed and the loop moves to the next table, while errors
          // outside this block end the whole export.
          Table_Abstract tbl = src.queryTable(table, tableQuery, 1000000000);
          System.out.println(constants[36] + tableName + constants[3] + tbl.row_count());
          tbl.exportCSV(exportFile);
        }
        catch (Exception exc)
        {
          exc.printStackTrace();
        }
      }
    } catch (Exception exc) {
      ExceptionMonitor.add(exc);
    }
  }

  /**
   * Returns the column name plus a type suffix chosen by the java.sql.Types code. A DataType that
   * toJdbcType rejects makes it throw, so constants[27] is returned without the column name.
   */
  public static String buildColumnDefinition(String col_name, DataType type)
  {
    try
    {
      int col_type = toJdbcType(type);
      if (col_type == -5)
        return col_name + constants[12];
      if (col_type == 16)
        return col_name + constants[18];
      if (col_type == 5)
        return col_name + constants[13];
      if (col_type == 4)
        return col_name + constants[2];
      if (col_type == 12)
        return col_name + constants[5];
      if (col_type == 8)
        return col_name + constants[4];
      if (col_type == 6)
        return col_name + constants[23];
      return col_name + constants[14];
    } catch (Exception exc) {
      ExceptionMonitor.add(exc);
    }return constants[27];
  }

  /**
   * Same seven codes as buildColumnDefinition; any other code returns constants[25].
   */
  public static String sqlTypeName(int col_type)
  {
    try
    {
      if (col_type == -5)
        return constants[32];
      if (col_type == 16)
        return constants[41];
      if (col_type == 5)
        return constants[9];
      if (col_type == 4)
        return constants[35];
      if (col_type == 12)
        return constants[29];
      if (col_type == 8)
        return constants[17];
      if (col_type == 6)
        return constants[38];
      return constants[25];
    } catch (Exception exc) {
      ExceptionMonitor.add(exc);
    }return constants[22];
  }

  /**
   * Throws for any other value, null included; the seven handled values round-trip through
   * fromJdbcType.
   */
  public static int toJdbcType(DataType dt) throws Exception
  {
    if (dt == DataType.Bool)
      return 16;
    if (dt == DataType.Short)
      return 5;
    if (dt == DataType.Int)
      return 4;
    if (dt == DataType.Long)
      return -5;
    if (dt == DataType.Float)
      return 6;
    if (dt == DataType.Double)
      return 8;
    if (dt == DataType.Text)
      return 12;
    throw new Exception(constants[1]);
  }

  /**
   * Codes 6 and 7 (FLOAT and REAL) both map to Float, and unknown codes fall back to Text, so this
   * method never throws.
   */
  public static DataType fromJdbcType(int jdbcType) throws Exception {
    if (jdbcType == -5)
      return DataType.Long;
    if (jdbcType == 16)
      return DataType.Bool;
    if (jdbcType == 8)
      return DataType.Double;
    if (jdbcType == 6)
      return DataType.Float;
    if (jdbcType == 7)
      return DataType.Float;
    if (jdbcType == 4)
      return DataType.Int;
    if (jdbcType == 5)
      return DataType.Short;
    if (jdbcType == 12)
      return DataType.Text;
    return DataType.Text;
  }

  /**
   * Stores the reference itself, so later changes to the caller's array are seen through getTable.
   */
  public static void setTable(String[] value)
  {
    table = value;
  }

  public static String[] getTable() {
    return table;
  }
}
