package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext.FileInfo;
import com.BrasaLin.Windows.Refraction.Database.TraceColumnDialog.Entry;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

public class SegyTraceTable extends TraceTableBase
{
  private static final String tableNames[];

  // decoded once at class load from two packed parts of length-prefixed chunks
  static
  {
    String[] strings = new String[16];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u0007';
    int position = -1;
    int key = 4;
    boolean lastPart = false;

    while (true) {
      position++;
      char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();

      for (int i = 0; i < chars.length; i++) {
        int mask;

        switch (i % 7) {
          case 0:  mask = 25;  break;
          case 1:  mask = 116; break;
          case 2:  mask = 114; break;
          case 3:  mask = 51;  break;
          case 4:  mask = 22;  break;
          case 5:  mask = 25;  break;
          default: mask = 2;   break;
        }

        chars[i] = (char)(chars[i] ^ (key ^ mask));
      }

      strings[count++] = new String(chars).intern();

      position += chunkLength;

      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }

      if (lastPart) {
        break;
      }

      lastPart     = true;
      packed       = "";
      packedLength = packed.length();
      chunkLength  = '\u0002';
      position     = -1;
      key          = 88;
    }

    tableNames = strings;
  }

  public int     headerIndex = -9999;
  public float   scale       = -9999.0f;
  public boolean loaded      = false;

  protected ArrayList<Entry> columns;
  protected String outputPrefix;


  public SegyTraceTable(String input_prefix, ArrayList<Entry> list) throws Exception
  {
    try {
      this.columns = list;
      this.outputPrefix = input_prefix;

      for (Iterator it = columns.iterator(); it.hasNext(); ) {
        Entry entry = (Entry)it.next();

        entry.primary    = entry.columnName.equalsIgnoreCase(tableNames[1]);
        entry.unique     = entry.columnName.equalsIgnoreCase(tableNames[5]);
        entry.hidden     = entry.columnName.equalsIgnoreCase(tableNames[11]);
        entry.secondaryType  = DataType.Int;
        entry.nullable   = entry.sourceName.equalsIgnoreCase(tableNames[3]);
        entry.indexed    = entry.sourceName.equalsIgnoreCase(tableNames[0]) ||
                           entry.sourceName.equalsIgnoreCase(tableNames[7]);

        if (entry.unique) {
        }
      }
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
      throw e1;
    }
  }

  @Override
  public void prepare() throws Exception
  {
  }

  protected boolean initialized = false;
  protected void initTables()
  {
    initialized = true;

    for (Iterator it = columns.iterator(); it.hasNext(); ) {
      try {
        Entry entry = (Entry)it.next();

        entry.enabled    = false;
        entry.primary    = entry.columnName.equalsIgnoreCase(tableNames [10]);
        entry.unique     = entry.columnName.equalsIgnoreCase(tableNames [6]);
        entry.hidden     = entry.columnName.equalsIgnoreCase(tableNames [12]);
        entry.secondaryType  = DataType.Int;
        entry.nullable   = entry.sourceName.equalsIgnoreCase(tableNames [13]);
        entry.indexed    = entry.sourceName.equalsIgnoreCase(tableNames [4]) ||
                           entry.sourceName.equalsIgnoreCase(tableNames [2]);

        if (entry.unique) {
          if (receiverTable.column_exists(entry.sourceName)) {
            entry.enabled   = true;
            entry.scale     = receiverTable.column_indexOfColumn(entry.sourceName);
            entry.secondaryType = receiverTable.column_type(entry.scale);
          }
        }
        if (entry.primary) {
          if (shotTable.column_exists(entry.sourceName)) {
            entry.enabled   = true;
            entry.scale     = shotTable.column_indexOfColumn(entry.sourceName);
            entry.secondaryType = shotTable.column_type(entry.scale);
          }
        }
        if (entry.hidden) {
          if (table.column_exists(entry.sourceName)) {
            entry.enabled   = true;
            entry.scale     = table.column_indexOfColumn(entry.sourceName);
            entry.secondaryType = table.column_type(entry.scale);
          }
        }
      } catch (Exception e1) {
        ExceptionMonitor.add(e1);
        return;
      }
    }
  }

  protected int currentSourceIndex  = -9999;
  protected FileInfo currentFile    = null;
  protected Segy segy               = null;
  protected int sampleBytes;
  protected ByteOrder byteOrder     = ByteOrder.LITTLE_ENDIAN;
  protected int maxBlockTraces      = 2000;
  protected int blockCount          = 0;
  protected int traceInBlock;
  protected int traceIndex;
  protected ByteBuffer buffer;
  protected int bufferOffset;

  protected double scaleX = 1.0;
  protected double scaleY = 1.0;

  protected void readScale()
  {
    try {
      scaleX = 1.0f;
      scaleY = 1.0f;

      int offsetX = bufferOffset + 68;
      int offsetY = bufferOffset + 70;

      int scale;

      scale = buffer.getShort(offsetX);

      try {
        if (scale > 1) {
          scaleX = scale;
        }
      } catch (Exception e1) {
        throw e1;
      }

      try {
        if (scale < -1) {
          scaleX = -1.0 / scale;
        }
      } catch (Exception e1) {
        throw e1;
      }

      scale = buffer.getShort(offsetY);

      try {
        if (scale > 1) {
          scaleY = scale;
        }
      } catch (Exception e1) {
        throw e1;
      }

      try {
        if (scale < -1) {
          scaleY = -1.0 / scale;
        }
      } catch (Exception e1) {
        throw e1;
      }
    } catch (Exception e2) {
      ExceptionMonitor.add(e2);
    }
  }

  @Override
  public void processTraces() throws Exception
  {
    try {
      if (!initialized) {
        initTables();
      }
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
      throw e1;
    }

    if (sourceIndex < 0) {
      return;
    }

    try {
      if (currentSourceIndex != sourceIndex) {
        openFile();
      }
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
      throw e1;
    }

    if (segy == null) {
      System.out.println(tableNames[15]);
      return;
    }

    try {
      if (currentTrace != traceIndex) {
        System.out.println(tableNames[8]);
        segy = null;
      }
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
      throw e1;
    }

    bufferOffset = sampleBytes * traceInBlock;

    readScale();

    for (Iterator it = columns.iterator(); it.hasNext(); ) {
      Entry entry = (Entry)it.next();

      try {
        if (!entry.enabled) {
          continue;
        }
      } catch (Exception e1) {
        ExceptionMonitor.add(e1);
        throw e1;
      }

      double value = 0.0f;
      int output = 0;

      try {
        if (entry.primary) {
          if (entry.secondaryType == DataType.Int) {
            output = shotTable.getInt(shotRow, entry.scale);
            value = (double)output;
          } else {
            value = shotTable.getDouble(shotRow, entry.scale);
            output = (int)(value + 0.1);
          }
        }
      } catch (Exception e1) {
        ExceptionMonitor.add(e1);
        throw e1;
      }

      try {
        if (entry.hidden) {
          if (entry.secondaryType == DataType.Int) {
            output = table.getInt(row, entry.scale);
            value = (double)output;
          } else {
            value = table.getFloat(row, entry.scale);
            output = (int)(value + 0.1);
          }
        }
      } catch (Exception e1) {
        ExceptionMonitor.add(e1);
        throw e1;
      }

      try {
        if (entry.unique) {
          if (entry.secondaryType == DataType.Int) {
            output = receiverTable.getInt(receiverRow, entry.scale);
            value = (double)output;
          } else {
            value = receiverTable.getDouble(receiverRow, entry.scale);
            output = (int)(value + 0.1);
          }
        }
      } catch (Exception e1) {
        ExceptionMonitor.add(e1);
        throw e1;
      }

      if (entry.nullable) {
        value = value * scaleX;

        output = (int)(value + 0.5);
      }

      if (entry.indexed) {
        value = value * scaleY;

        output = (int)(value + 0.5);
      }

      int subpos = traceInBlock*sampleBytes + entry.width - 1;

      try {
        if (entry.dataType == DataType.Short) {
          buffer.putShort(subpos, (short)(output));
        }
      } catch (Exception e1) {
        ExceptionMonitor.add(e1);
        throw e1;
      }

      try {
        if (entry.dataType == DataType.Int) {
          buffer.putInt(subpos, output);
        }
      } catch (Exception e1) {
        ExceptionMonitor.add(e1);
        throw e1;
      }

      try {
      if (entry.dataType == DataType.Float) {
        buffer.putFloat(subpos, (float)value);
      }
      } catch (Exception e1) {
        ExceptionMonitor.add(e1);
        throw e1;
      }
    }

    try {
      traceInBlock++;
      traceIndex++;

      if (traceInBlock >= blockCount) {
        RandomAccessFile output;
        output = new RandomAccessFile(outputFile, "rw");
        // place the block after the header and the blocks written before it
        output.seek(3600L + (long)(traceIndex - blockCount) * sampleBytes);
        output.write(buffer.array(), 0, blockCount * sampleBytes);
        output.close();

        traceInBlock = 0;

        if (traceIndex >= segy.traceCount()) {
          segy = null;
          return;
        }

        long offset = 3600 + (long)traceIndex * sampleBytes;

        RandomAccessFile input = new RandomAccessFile(currentFile.path, "r");
        input.seek(offset);

        blockCount = maxBlockTraces;

        int lastTrace = traceIndex + blockCount - 1;

        if (lastTrace >= (int)segy.traceCount()) {
          lastTrace = (int)segy.traceCount() - 1;
          blockCount = lastTrace - traceIndex + 1;
        }

        input.read(buffer.array(), 0, blockCount * sampleBytes);
        input.close();
      }
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
      throw e1;
    }
  }

  protected String            outputFile;

  protected void openFile()
  {
    try {
      segy = null;
      currentSourceIndex = sourceIndex;

      currentFile = SourceRegistry.lookup(currentSourceIndex);

      try {
        try {
          if (currentFile != null) {
            if (currentFile.source instanceof Segy) {
              segy = (Segy)currentFile.source;
            }
          } else {
            return;
          }
        } catch (Exception e1) {
          throw e1;
        }

        if (segy == null) {
          return;
        }

        byteOrder = segy.binaryHeader().byteOrder;
        sampleBytes = segy.binaryHeader().bytesPerTrace;

        int capacity = sampleBytes * maxBlockTraces;
        buffer = ByteBuffer_Shared.buffer(0, capacity);
        buffer.order(byteOrder);

        RandomAccessFile source = new RandomAccessFile(currentFile.path, "r");
        source.read(buffer.array(), 0, 3600);

        outputFile = outputPrefix + java.io.File.separator + currentFile.name;
        RandomAccessFile destination = new RandomAccessFile(outputFile, "rw");
        destination.write(buffer.array(), 0, 3600);
        destination.close();

        traceInBlock = 0;
        traceIndex   = 0;
        blockCount   = maxBlockTraces;

        int lastTrace = traceIndex + blockCount - 1;

        if (lastTrace >= (int)segy.traceCount()) {
          lastTrace = (int)segy.traceCount() - 1;
          blockCount = lastTrace - traceIndex + 1;
        }

        source.read(buffer.array(), 0, blockCount * sampleBytes);
        source.close();
      } catch (Exception e1) {
        ExceptionMonitor.add(e1);
        
        segy = null;
      }
    } catch (Exception e2) {
      ExceptionMonitor.add(e2);
      
      segy = null;
    }
  }
}
