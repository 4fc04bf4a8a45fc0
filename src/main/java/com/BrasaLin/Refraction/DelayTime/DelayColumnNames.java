/*
 * Holds one shared table of 20 column entries. Each entry has a label, field name, alternate name
 * and short name, each built by appending the column number to a slot of a decoded name table. The
 * static block fills that name table and sets the public FIELD_ constants, and it runs before any
 * instance exists, so the constructor can take its prefixes from it. Each static xxxOf helper gets
 * the shared instance through getInstance and passes the call to the matching instance getter, so
 * callers can look names up by index without keeping a reference.
 */
package com.BrasaLin.Refraction.DelayTime;

/**
 * Table of column names and labels for a delay time calculation.
 * Names and labels can be referenced by index or by named constants.
 */

public class DelayColumnNames
   {
       /**
        * Each of these is final, so it can be assigned only once, and that assignment is made in
        * the static block from a fixed slot of the decoded name table.
        */
       public static final String 
               FIELD_TIME  ,
               FIELD_DELAY ,
               FIELD_COUNT ,
               FIELD_SAMPLE,
               FIELD_WIDTH ,
               FIELD_HEIGHT,
               FIELD_START ,
               FIELD_END   ,
               FIELD_MODE  ,
               FIELD_KIND  ,
               FIELD_TAG   ;
       /**
        * Starts null and is created on the first getInstance call; the static block also sets it
        * back to null after decoding.
        */
       protected static DelayColumnNames  instance = null;
       public ColumnEntry[] entries;
       /**
        * The constructor is protected, so outside code reaches the table through getInstance. It
        * fills entries 0 to 19; for column 3, for example, the label is names[11] followed by "3"
        * and the field name is names[7] followed by "3".
        */
       protected DelayColumnNames()
          {
          int column;
          entries = new ColumnEntry[20];
          for (column = 0; column < entries.length; column++)
             {
             entries[column] = new ColumnEntry();
             entries[column].fieldName = names[7] + Integer.toString( column );
             entries[column].label = names[11] + Integer.toString( column );
             entries[column].altName = names[4] + Integer.toString( column );
             entries[column].shortName = names[0] + Integer.toString( column );
             }
          }
       /**
        * If construction throws, the stack trace is printed and the exception is swallowed, so
        * instance stays null and null is returned.
        */
       public static DelayColumnNames getInstance() 
          {
          try
          {
          if (instance == null)
             instance = new DelayColumnNames();
          }
          catch ( Exception e )
               {
                e.printStackTrace();
               }
         return (instance);
            
          }
       /**
        * The index must lie in 0 to 19, or the array access throws ArrayIndexOutOfBoundsException;
        * the same range applies to every getter here.
        */
       public String getLabel(int index)
          {
          return (entries[index].label);
          }
       /**
        * Fetches the shared instance and returns that entry's label; the other static xxxOf
        * methods work the same way.
        */
       public static String labelOf(int index)
          {
                DelayColumnNames ss = getInstance();            
                return (ss.getLabel(index));
          }
       public String getFieldName(int index)
          {
          return (entries[index].fieldName);
          }
       public static String fieldNameOf(int index)
          {
          DelayColumnNames ss = getInstance();
          return (ss.getFieldName(index));
          }
       public String getShortName(int index)
          {
          return (entries[index].shortName);
          }
       public static String shortNameOf(int index)
          {
          DelayColumnNames ss = getInstance();
          return (ss.getShortName(index));
          }
       public String getAltName(int index)
          {
          return (entries[index].altName);
          }
       public static String altNameOf(int index)
          {
          DelayColumnNames ss = getInstance();
          return (ss.getAltName(index));
          }
       /**
        * Holds the four strings of one column; its fields are package-private and are set directly
        * by the constructor.
        */
       protected class ColumnEntry
          {
           String label;
           String fieldName;
           String altName;
           String shortName;
           }
	   
	  	private static final String[] names;

       // decodes the name table, stored in two parts
       static
          {
          // Each part is read chunk by chunk: the first chunk length comes from firstChunks, and
          // every later length is the char that follows the previous chunk.
          String[] decoded = new String[15];
          int count = 0;
          int[] keys = {40, 17, 77, 66, 37, 39, 16};
          String[] parts = {"", ""};
          int[] firstChunks = {13, 22};
          int[] bases = {46, 64};
          for (int part = 0; part < parts.length; part++)
             {
             String data = parts[part];
             int dataLength = data.length();
             int chunkLength = firstChunks[part];
             int position = -1;
             while (true)
                {
                position++;
                // The pre-increment skips the length char read at the end of the previous pass,
                // and starting at -1 makes the first pass begin at 0; Math.min keeps the last
                // chunk inside the data.
                char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
                for (int index = 0; index < chars.length; index++)
                   chars[index] = (char) (chars[index] ^ (bases[part] ^ keys[index % 7]));
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= dataLength)
                   break;
                chunkLength = data.charAt(position);
                }
             }
          names = decoded;
          // The constants come from fixed slots that are not in index order, so each name here
          // must stay paired with its slot.
          FIELD_KIND   = names[9];
          FIELD_TIME   = names[12];
          FIELD_START  = names[1];
          FIELD_END    = names[10];
          FIELD_WIDTH  = names[3];
          FIELD_MODE   = names[8];
          FIELD_COUNT  = names[6];
          FIELD_SAMPLE = names[2];
          FIELD_HEIGHT = names[13];
          FIELD_DELAY  = names[5];
          FIELD_TAG    = names[14];
          instance = null;
          }
}
