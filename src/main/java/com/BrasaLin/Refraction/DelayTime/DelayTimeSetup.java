/*
 * Validates the run options when the object is built and records whether polygon selection applies
 * inside or outside the polygon. A flag is set only when the shared RefractionContext's basemap
 * paintable is enabled and the options ask for that side, so at most one flag is true. When the
 * input and output names match ignoring case, the polygon is applied at once through
 * RefractionHelper to the column name that Pecos.getColNameVel(0) returns.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Checks the run options and records which side of the polygon is used
 * for the delay calculations.
 */

public class DelayTimeSetup
   {
       protected IntegrityCheck options;			// run options
      protected boolean insideUsage;			// looking at samples inside polygon
      protected boolean outsideUsage;		// looking at samples outside polygon
      /**
       * Created together with the object, before the constructor body runs.
       */
      protected DelayTimeBuffer buffer =
          new DelayTimeBuffer();

      public DelayTimeSetup(IntegrityCheck newOptions) throws Exception
         {
         try
            {
            RefractionContext traceContext =
                  RefractionContext.getInstance();
               options = newOptions;
               // Invalid options are rejected before errorCode is checked, and each check throws
               // with its own message from the decoded table.
               if (!options.valid)
                  throw new Exception(messages[0]);
               if (options.errorCode != 0)
                  throw new Exception(messages[1]);
               insideUsage =  (traceContext.basemapPaintable().isEnabled()
                     && options.polygonUsage == PolygonUsage.Inside);
               outsideUsage = (traceContext.basemapPaintable().isEnabled()
                     && options.polygonUsage == PolygonUsage.Outside);
               if (options.inputName.equalsIgnoreCase(options.outputName) )
                  com.BrasaLin.Refraction.RefractionHelper.applyPolygon( 
                          Pecos.getColNameVel(0), options.polygon, options.polygonUsage);
            }
          catch (Exception ee)
                {
                // The error is logged and then rethrown, so a failed setup never returns an
                // object.
                ExceptionMonitor.add(ee);
                throw ee;
                }
      }
        
        private static final String[] messages;

        // decodes the message table
        static
           {
           // Uses the same chunk scheme as the other tables, with a base of 78 and a first chunk
           // of 33 chars.
           String[] decoded = new String[2];
           int count = 0;
           String data = "";
           int dataLength = data.length();
           int chunkLength = 33;
           int position = -1;
           int[] keys = {55, 91, 89, 99, 105, 4, 117};
           while (true)
              {
              position++;
              char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
              for (int index = 0; index < chars.length; index++)
                 chars[index] = (char) (chars[index] ^ (78 ^ keys[index % 7]));
              decoded[count++] = new String(chars).intern();
              position += chunkLength;
              if (position >= dataLength)
                 break;
              chunkLength = data.charAt(position);
              }
           messages = decoded;
           }
    }
