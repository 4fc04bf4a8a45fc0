package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableExport extends ActionBase
{
  private static final String[] strings;

  // Decodes the encoded string table
  static {
    String[] decoded = new String[9];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\n';
    int pos = -1;
    int key = 23;
    boolean lastPart = false;
    while (true) {
      pos++;
      char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        int mask;
        switch (n % 7) {
          case 0:
            mask = 39;
            break;
          case 1:
            mask = 18;
            break;
          case 2:
            mask = 13;
            break;
          case 3:
            mask = 106;
            break;
          case 4:
            mask = 105;
            break;
          case 5:
            mask = 30;
            break;
          default:
            mask = 27;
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
      chunkLength = '\u0002';
      pos = -1;
      key = 75;
      lastPart = true;
    }
    strings = decoded;
  }

  public TraceTableExport() {
    final String[] shared = ColumnTypeConverter.getSharedStrings();
    this.title = TraceTableExport.strings[6];
    this.enabled = true;
    this.modifiesProject = false;
    this.bufferSize = 512;
    if (shared != null) {
      RefractionContext.initBuffers(new int[1]);
    }
  }

  @Override
  protected void initialize()
  {
  }

  protected boolean writeCsv(IProgressMonitor monitor)
  {
    String[] shared = ColumnTypeConverter.getSharedStrings();
    try
    {
      monitor.setMessage_Level1(TraceTableExport.strings[3]);
      final RefractionContext rc = RefractionContext.getInstance();
      final ITraceTable table = rc.getDataset().traceTable();
      final String previewPath = Tools_FileSystem.confirmSubDirectoryExists(rc.projectPath(), TraceTableExport.strings[5]);
      final String previewName = previewPath + TraceTableExport.strings[0];
      final BufferedWriter fh = new BufferedWriter(new FileWriter(previewName));
      int j = 0;

      // header line with the column names
      header:
      {
        while (j < table.column_count()) {
          try {
            if (shared != null) break header;
            if (j >= 1)
              fh.write(TraceTableExport.strings[4]);
          }
          catch (Exception e) {
            throw e;
          }

          fh.write(table.column_name(j));
          ++j;
          if (shared != null) break;
        }
        fh.newLine();
      }

      long row = 0L;
      while (row < table.rowCount()) {
        if (shared != null) return false;
        int i = 0;
        while (i < table.column_count()) {
          try {
            if (i >= 1) {
              fh.write(TraceTableExport.strings[7]);
            }
          } catch (Exception e) {
            throw e;
          }
          fh.write(table.getString(row, i));
          ++i;
        }
        fh.newLine();
        if (row % 1000L == 0L) {
          double percent = 100.0D * row / (table.rowCount() + 1L);
          monitor.setPercentDone(percent);
        }
        row += 1L;
        if (shared != null)
          break;
      }
      fh.close();
      return true;
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      this.errorMessage = e.getMessage();
      this.failed = true;
    }
    return false;
  }

  @Override
  public boolean execute(IProgressMonitor monitor)
  {
    try
    {
      final RefractionContext rc = RefractionContext.getInstance();
      final ITraceTable table = rc.getDataset().traceTable();
      String fName = rc.projectPath();
      fName = fName + TraceTableExport.strings[2];
      Tools_FileSystem.deletePathIfExists(fName);
      String previewPath = Tools_FileSystem.confirmSubDirectoryExists(rc.projectPath(), TraceTableExport.strings[1]);
      String previewName = previewPath + TraceTableExport.strings[8];
      writeCsv(monitor);
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      this.errorMessage = e.getMessage();
      this.failed = true;
      return false;
    }
    return true;
  }
}
