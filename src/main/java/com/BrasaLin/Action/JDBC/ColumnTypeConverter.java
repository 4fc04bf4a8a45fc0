/*
 * Runs a statement from the action's parameters over one trace-table column, in batches. Each
 * batch of rows is copied into an in-memory table and loaded into a new JDBC source. The statement
 * runs there, and the column is read back and written into the trace table in place. The left side
 * of the parameter, split on '=', names the column. The static block fills the string table that
 * messages and statement text come from before any instance exists. Progress goes to the monitor,
 * and an exception is recorded and returned as false.
 */
package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

public class ColumnTypeConverter extends ActionBase
{
  // Decodes the encoded string table
  static {
    String[] decoded = new String[12];
    int count = 0;
    setSharedStrings((String[])null);
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0010';
    int pos = -1;
    int key = 91;
    boolean lastPart = false;
    // Each pass XORs every character of one chunk with the key and a mask chosen by its position
    // modulo 7. The character after a chunk gives the next chunk's length. When the data runs out,
    // a second part is read once with its own key and first length, then the loop stops.
    while (true) {
      pos++;
      char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        int mask;
        switch (n % 7) {
          case 0:
            mask = 20;
            break;
          case 1:
            mask = 18;
            break;
          case 2:
            mask = 54;
            break;
          case 3:
            mask = 106;
            break;
          case 4:
            mask = 87;
            break;
          case 5:
            mask = 91;
            break;
          default:
            mask = 6;
            break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '\u0011';
      pos = -1;
      key = 26;
      lastPart = true;
    }
    strings = decoded;
  }

  /**
   * The action is enabled, titled from the string table and marked as leaving the project
   * unchanged.
   */
  public ColumnTypeConverter()
  {
    this.enabled = true;
    this.title = ColumnTypeConverter.strings[6];
    this.modifiesProject = false;
    final String[] shared = getSharedStrings();
    this.bufferSize = 512;
    if (RefractionContext.getSettings() != null) {
      setSharedStrings(new String[4]);
    }
  }

  @Override
  protected void initialize()
  {
  }

  @Override
  public boolean execute(IProgressMonitor monitor) {
    String[] shared = getSharedStrings();
    try {
      String orderByStatement = parameters.string_get(ColumnTypeConverter.strings[5], "");
      ArrayList<String> tokens = Tools_Strings.tokenizer_improved(orderByStatement, '=');
      // Fewer than two tokens means there is nothing to run, so the action returns false before
      // touching the table.
      if (tokens.size() < 2)
        return false;
      String columnName = Tools_Strings.removeSpace(tokens.get(0));
      System.out.println(ColumnTypeConverter.strings[7] + columnName);
      RefractionContext rc = RefractionContext.getInstance();
      ITraceTable table = rc.getDataset().traceTable();
      if (!table.column_exists(columnName)) {
        System.out.println(ColumnTypeConverter.strings[2] + columnName);
        return false;
      }
      monitor.setMessage_Level1(ColumnTypeConverter.strings[0]);

      Table_Abstract sourceTable = new Table_Memory();
      sourceTable.setName(ColumnTypeConverter.strings[11]);
      // Rows are handled 5000 at a time, and row is the trace-table index of the current batch's
      // first row.
      long row = 0L; int batchSize = 5000;

      // The prefix is added once, before the loop, so every batch runs the same statement text.
      orderByStatement = ColumnTypeConverter.strings[10] + orderByStatement;
      String orderByStatement_temp = ColumnTypeConverter.strings[4] + columnName + ColumnTypeConverter.strings[3];
      while (row < table.rowCount()) {
        try {
          if (shared != null) return this.cancelled;
          if (this.cancelled) return true;
        } catch (Exception e) { throw e; }

        // Percent is taken at the batch start, so row 10000 of 25000 gives 40.0.
        double percent = 100.0D * row / table.rowCount();
        monitor.setPercentDone(percent);

        sourceTable.row_clear(false);
        table.populateTable(sourceTable, row, batchSize);

        // A new connection is opened for each batch and closed at its end, so every batch's table
        // is created and filled from scratch.
        DatabaseConnection dc = JdbcHelper.createSource(ColumnTypeConverter.strings[1], true, ColumnTypeConverter.strings[9]);
        dc.createTable(sourceTable);
        dc.writeInserts(sourceTable, 0);

        dc.executeUpdate(orderByStatement);
        // The row limit of batchSize + 1000 exceeds the 5000 rows a single batch can insert.
        Table_Abstract resultTable = dc.queryTable(ColumnTypeConverter.strings[8], orderByStatement_temp, batchSize + 1000);

        int traceIx = table.column_indexOfColumn(columnName);
        DataType type = table.column_type(traceIx);
        int tempColIx = resultTable.column_indexOfColumn(columnName);
        int j = 0; while (j < resultTable.row_count())
        {
          try { if (shared != null) break;
            // Float columns are copied as floats and all other types through getInt. Result row j
            // lands on trace row row + j, so in the batch starting at 10000, result row 3
            // overwrites trace row 10003.
            if (type == DataType.Float) {
              float val = resultTable.getFloat(j, tempColIx);
              table.putFloat(j + row, traceIx, val);
            } else {
              int val = resultTable.getInt(j, tempColIx);
              table.putInt(j + row, traceIx, val);
            }
          } catch (Exception e) {
            throw e;
          }
          j++;
        }

        dc.dropTable(ColumnTypeConverter.strings[8]);

        dc.close();
        dc = null;

        System.gc();
        System.gc();
        System.gc();
        // row advances by the full batch size even after a shorter final batch, and the loop
        // condition ends once row reaches rowCount().
        row += batchSize;
      }
    } catch (Exception e) {
      // The failure is logged, its message is kept in errorMessage and failed is set, so callers
      // get false together with the reason.
      ExceptionMonitor.add(e);
      this.errorMessage = e.getMessage();
      this.failed = true;
      return false;
    }

    return true;
  }

  /**
   * The field is static, so one array is seen by every instance and by TraceTableExport through
   * getSharedStrings.
   */
  public static void setSharedStrings(String[] sharedStrings) {
    ColumnTypeConverter.sharedStrings = sharedStrings;
  }

  public static String[] getSharedStrings() {
    return ColumnTypeConverter.sharedStrings;
  }

  private static String[] sharedStrings;
  private static final String[] strings;
}
