/*
 * Maps int keys to int values through a java.util.HashMap keyed by HashKey_Integer objects.
 * Queries reuse the single lookupKey instance by setting its key field, so each lookup creates no
 * new key object. put stores a fresh HashKey_Integer, so stored keys are not changed by later
 * lookups. Calls on one instance must not overlap, since they all write the shared lookupKey.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

public class HashMap_Integer
{
   public HashMap_Integer()
   {
      lookupKey = new HashKey_Integer(0);
      map = new HashMap<HashKey_Integer, Integer>();
   }

   public int size()
   { return map.size(); }

   public void clear()
   {
      map.clear();
   }

   /**
    * Returns false both when the key is absent and when an exception is caught.
    */
   public boolean containsKey(int key0)
   {
      try
      {
         lookupKey.key = key0;
         return map.containsKey(lookupKey);
      }
      catch(Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
      return false;
   }

   public void remove(int key0)
   {
      try
      {
         lookupKey.key = key0;
         if(map.containsKey(lookupKey))
            map.remove(lookupKey);
      }
      catch(Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }

   /**
    * A missing key throws an exception whose message is errorPrefix followed by the key. It is
    * logged and then rethrown, so callers still receive it.
    */
   public int get(int key0)
      throws Exception
   {
      try
      {
         try {
            lookupKey.key = key0;
            if(!map.containsKey(lookupKey))
               throw new Exception((new StringBuilder()).append(errorPrefix).append(key0).toString());
         }
         catch(Exception exception) {
            throw exception;
         }
         // The containsKey check above ensures map.get finds an entry here, so intValue is never
         // called on null.
         return map.get(lookupKey).intValue();
      }
      catch(Exception exception)
      {
         ExceptionMonitor.add(exception);
         throw exception;
      }
   }

   public void put(int key0, int value)
   {
      try
      {
         // Removing first drops the old entry, so the map stores the new HashKey_Integer rather
         // than keeping the old key object with a replaced value.
         remove(key0);
         map.put(new HashKey_Integer(key0), new Integer(value));
      }
      catch(Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }

   protected HashKey_Integer lookupKey;
   protected HashMap<HashKey_Integer, Integer> map;
   /**
    * Set once in the static block below and used only as the start of get's missing-key message.
    */
   private static final String errorPrefix;

   static
   {
      byte byte0 = 88;
      char ac[] = "".toCharArray();
      int i = ac.length;
      char ac1[] = ac;
      // Each character is XORed with 88 combined with a second value chosen by its position modulo
      // 7, and the result is interned.
      for(int j = 0; j < i; j++)
      {
         char ac2[] = ac1;
         int k = j;
         char c = ac2[k];
         byte byte1;
         switch(j % 7)
         {
         case 6: // '\006'
         default:
            byte1 = 58;
            break;

         case 0: // '\0'
            byte1 = 28;
            break;

         case 1: // '\001'
            byte1 = 2;
            break;

         case 2: // '\002'
            byte1 = 8;
            break;

         case 3: // '\003'
            byte1 = 87;
            break;

         case 4: // '\004'
            byte1 = 14;
            break;

         case 5: // '\005'
            byte1 = 109;
            break;
         }
         ac2[k] = (char)(c ^ (byte0 ^ byte1));
      }

      char ac3[] = ac1;
      errorPrefix = (new String(ac3)).intern();
   }
}
