/*
 * Supplies a frame content pane built on DataSelectionPane, handing it the shared
 * RefractionContext database, an entry from the class's decoded string table and the Geometry
 * frame kind. The static initializer fills STRINGS when the class loads, before any instance
 * exists, and the FrameContent methods return fixed entries from it, always reporting the frame as
 * enabled.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.FrameKind;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.JDBC.DataSelectionPane;

public class GeometryWidget extends DataSelectionPane implements FrameContent
{
   /**
    * Set once by the static block; indices 0, 1 and 3 give title, tooltip and description and
    * index 2 goes to the superclass, so entry order must match the encoded data.
    */
   private static final String[] STRINGS;

   // Decodes the class's string table.
   static
   {
      String[] strings = new String[4];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      // Length of the first chunk; after each chunk, the character at the advanced position
      // supplies the next chunk's length, so lengths are stored inline.
      char chunkLength = '%';
      int position = -1;

      nextChunk:
      while(true)
      {
         // Key for the first data block; the second block, loaded in the default branch, is
         // decoded with key 84 and phase 0.
         int key = 106;
         position++;
         String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
         int phase = -1;

         while(true)
         {
            int currentPhase = phase;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int currentKey = key;
            int index = 0;

            while(true)
            {
               if(charCount <= index)
               {
                  String decoded = new String(chars).intern();

                  // Phase -1 marks the first block: the default branch keeps reading it, then
                  // loads the second block, whose phase 0 finally publishes the array.
                  switch(currentPhase)
                  {
                     case 0:
                        strings[count++] = decoded;
                        if((position += chunkLength) < dataLength)
                        {
                           chunkLength = data.charAt(position);
                           break;
                        }
                        STRINGS = strings;
                        break nextChunk;
                     default:
                        strings[count++] = decoded;
                        if((position += chunkLength) < dataLength)
                        {
                           chunkLength = data.charAt(position);
                           continue nextChunk;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\b';
                        position = -1;
                        break;
                  }

                  key = 84;
                  position++;
                  chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
                  phase = 0;
                  break;
               }

               char value = chars[index];
               int mask;
               // Each character is XORed with key ^ mask, the mask cycling by index % 7; index 9
               // gives 9 % 7 = 2, mask 53, and with key 106 the XOR value is 95.
               switch(index % 7)
               {
                  case 0:
                     mask = 110;
                     break;
                  case 1:
                     mask = 115;
                     break;
                  case 2:
                     mask = 53;
                     break;
                  case 3:
                     mask = 81;
                     break;
                  case 4:
                     mask = 17;
                     break;
                  case 5:
                     mask = 13;
                     break;
                  default:
                     mask = 85;
                     break;
               }
               chars[index] = (char) (value ^ (currentKey ^ mask));
               index++;
            }
         }
      }
   }

   @Override
   public String getFrameTitle()
   {
      return STRINGS[0];
   }

   @Override
   public String getFrameToolTip()
   {
      return STRINGS[1];
   }

   @Override
   public String getFrameDescription()
   {
      return STRINGS[3];
   }

   @Override
   public boolean isFrameEnabled()
   {
      return true;
   }

   public GeometryWidget()
   {
      // getInstance() runs as a super argument, before this object's own fields or setup.
      super(RefractionContext.getInstance().getDatabase(), STRINGS[2], FrameKind.Geometry);
   }

}
