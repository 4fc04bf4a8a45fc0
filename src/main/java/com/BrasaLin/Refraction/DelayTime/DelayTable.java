/*
 * Stores delay time records, keyed by two integer maps and grouped into labelled series, and
 * writes each record to a RandomAccessFile or reads it back. A record read checks the shared magic
 * number, then a format code, and then fills its fields. A record write always uses format 1002,
 * so records written here are read back through the 1002 branch. On read the array size comes from
 * the table's sampleCount, but on write it comes from values.length, so the two must match for a
 * round trip.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Container for delay time records. Each record is read from and written to
 * a random access file in one of three record formats.
 */

public class DelayTable
   {
   /**
    * A named group of records; its label starts out empty.
    */
   protected class DelaySeries
       {
       public String label = "";
       public ArrayList<DelayRecord> records = new ArrayList();
       }
   
   protected class DelayRecord
      {
      public float missingValue = (float) -9999;
      public int recordIndex;
      public int channel;
      public double spacing;
      /**
       * Format 1000 never reads scale, so a record read that way keeps 1.0 or whatever scale it
       * held before.
       */
      public double scale = 1.0;
      public float[] values;
      // record formats: 1000 = floats, 1001 = scale and floats,
      // 1002 = scale and floats as one block
      public void read(RandomAccessFile input) throws Exception
         {
         // Holds the magic word first and is then reused for the format code.
         int format;
         try
            {
            format = input.readInt();
            // A magic number that does not match stops the read before any field is changed.
            if (format != fileMagic)
               throw new Exception( messages[1]);
            format = input.readInt();
            if (format == 1000)
               {
               recordIndex = input.readInt();
               channel = input.readInt();
               spacing = input.readDouble();
               // The sample count comes from the enclosing table and not from the file, so the
               // record itself stores no length.
               values = new float[sampleCount];
               for (int sample = 0; sample < sampleCount; sample++)
                  values[sample] = input.readFloat();
               }
            else
            if (format == 1001)
               {
               recordIndex = input.readInt();
               channel = input.readInt();
               spacing = input.readDouble();
               scale   = input.readDouble();
               values = new float[sampleCount];
               for (int sample = 0; sample < sampleCount; sample++)
                  values[sample] = input.readFloat();
               }
            else
            if (format == 1002)
               {
               recordIndex = input.readInt();
               channel = input.readInt();
               spacing = input.readDouble();
               scale   = input.readDouble();
               // Format 1002 reads all samples in one call into a shared buffer and then takes
               // each float by its byte offset; sample 5, for example, starts at byte 20.
               ByteBuffer buffer = ByteBuffer_Shared.buffer
                              ( 0
                              , 4*sampleCount
                              );
               input.read(buffer.array(), 0, 4*sampleCount);
               values = new float[sampleCount];
               for (int sample = 0; sample < sampleCount; sample++)
                  values[sample] = buffer.getFloat(4*sample);
               }
            else
               throw new Exception(messages[0]);
            }
         catch (Exception ee)
            {
            // The error is logged and then rethrown, so the caller still sees the read fail.
            ExceptionMonitor.add(ee);
            throw ee;
            }
         }
      public void write(RandomAccessFile output)
         {
         try 
            {
            output.writeInt( fileMagic);
        
            // The format is fixed at 1002, so only the third branch below runs; the other two
            // match the layouts that read accepts.
            int format = 1002;
            output.writeInt( format);
            if (format == 1000)
               {
               output.writeInt( recordIndex);
               output.writeInt( channel);
               output.writeDouble( spacing);
               for (int sample = 0; sample < values.length; sample++)
                  output.writeFloat( values[sample]);
               }
            if (format == 1001)
               {
               output.writeInt( recordIndex);
               output.writeInt( channel);
               output.writeDouble( spacing);
               output.writeDouble( scale);
               for (int sample = 0; sample < values.length; sample++)
                  output.writeFloat( values[sample]);
               }
            if (format == 1002)
               {
               output.writeInt( recordIndex);
               output.writeInt( channel);
               output.writeDouble( spacing);
               output.writeDouble( scale);
               // A record is 32 bytes of header (magic, format, recordIndex, channel, spacing,
               // scale) plus 4 bytes per sample, so 100 samples give 432 bytes.
               ByteBuffer buffer = ByteBuffer_Shared.buffer
                              ( 0
                              , 4*values.length
                              );
               for (int sample = 0; sample < values.length; sample++)
                  buffer.putFloat(4*sample, values[sample]);
               output.write(buffer.array(), 0, 4*values.length);
               }
            }
         catch (Exception ee)
            {
            // Write errors are only logged and not rethrown, so the caller cannot tell whether the
            // whole record was written.
            ExceptionMonitor.add(ee);
            }
         }
      private static final String[] messages;

      // decodes the message table
      static
         {
         // Uses the same chunk scheme as the name table, with a single base of 19 and its own
         // keys; slot 0 is the unknown-format message and slot 1 the bad-magic message.
         String[] decoded = new String[2];
         int count = 0;
         String data = "";
         int dataLength = data.length();
         int chunkLength = 20;
         int position = -1;
         int[] keys = {64, 81, 80, 16, 83, 56, 37};
         while (true)
            {
            position++;
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++)
               chars[index] = (char) (chars[index] ^ (19 ^ keys[index % 7]));
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= dataLength)
               break;
            chunkLength = data.charAt(position);
            }
         messages = decoded;
         }
      }
   
   /**
    * Creates empty containers; numeric settings such as sampleCount and fileMagic's companions
    * stay at their defaults until assigned.
    */
   public DelayTable()
      {
      super();
      recordsByIndex = new HashMap_Integers<DelayRecord>();
      recordsByKey   = new HashMap_Integers<DelayRecord>();
      scratch        = new float[10];
      series         = new ArrayList<DelaySeries>();
      ensemble       = new Ensemble();
      } 

   /**
    * Written at the start of every record and required to match on read.
    */
   protected int fileMagic = 2770071;
   protected double baseTime;
   protected double rangeMin;
   protected double rangeMax;
   /**
    * The number of floats that read expects in each record.
    */
   protected int sampleCount;
   protected int groupCount;
   protected HashMap_Integers<DelayRecord> recordsByIndex;
   protected HashMap_Integers<DelayRecord> recordsByKey;
   protected float[] scratch;
   protected ArrayList<DelaySeries> series;
   protected Ensemble ensemble;
   }
