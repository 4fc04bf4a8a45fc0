package com.SoldeBex.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

public class LPIMapper
{
	public boolean useKey2;
	public boolean useKey4;

	protected HashMap_Integers<Integer> table;
	protected Column_Int key1Column;
	protected Column_Int key2Column;
	protected Column_Int key3Column;
	protected Column_Int key4Column;

	protected int entryCount;
	public int count()
	{
		return entryCount;
	}

	// ==========================================================
	// Constructor
	// ==========================================================
	public LPIMapper()
	{
		useKey2 = true;
		useKey4 = true;

		entryCount = 0;

		table = new HashMap_Integers<Integer>();

		try
		{
			key1Column = new Column_Int(lookupStrings[14]);
			key2Column = new Column_Int(lookupStrings[7]);
			key3Column = new Column_Int(lookupStrings[9]);
			key4Column = new Column_Int(lookupStrings[8]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}


	/**
	 * prepEnsembleID
	 * 
	 *  Gather the LPI from the ensemble.
	 *  Use the table to get the unique id for that LPI.
	 *  Write the unique id back to the trace headers of the ensemble.
	 */
	public void prepEnsembleID(Ensemble ens, String prefix)
	{
		String guard = TableParser.flowMarker();
		try
		{
			int id;
			Column_Abstract rowHdr;
			EnsembleHeaderDictionary dictionary = ens.dictionary();
			int lineIndex = dictionary.addEntry(lookupStrings[5], prefix + lookupStrings[0], DataType.Int);
			int idIndex = ens.dictionary().addEntry(prefix, prefix + lookupStrings[14], DataType.Int);

			int LIndex = -9999, key2Index = -9999, key4Index = -9999;
			if (ens.dictionary().containsEntry(prefix, lookupStrings[10]))
				LIndex = ens.dictionary().getEntryIndex(prefix, lookupStrings[1]);
			if (ens.dictionary().containsEntry(prefix, lookupStrings[12]))
				key2Index = ens.dictionary().getEntryIndex(prefix, lookupStrings[2]);
			if (ens.dictionary().containsEntry(prefix, lookupStrings[13]))
				key4Index = ens.dictionary().getEntryIndex(prefix, lookupStrings[6]);
			for (int tt = 0; tt < ens.traceCount(); ++tt)
			{
				rowHdr = ens.trace(tt).header();
				if (guard == null)
					return;
				int L = -9999, K2 = -9999, K4 = -9999;
				if (LIndex >= 0) L  = rowHdr.getInt(LIndex);
				if (key2Index   >= 0) K2 = rowHdr.getInt(key2Index);
				if (key4Index   >= 0) K4 = rowHdr.getInt(key4Index);
				id = getID(K2, L, K4);
				rowHdr.putInt(lineIndex, id);
				rowHdr.putInt(idIndex, id);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void read(String fileName)
	{
		String guard = TableParser.flowMarker();
		try
		{
			RandomAccessFile io;
			io = new RandomAccessFile(fileName, lookupStrings[4]);
			int version = io.readInt();
			try
			{
				if ( version == 1000 )
				{
					entryCount  = io.readInt();
					useKey2 = io.readBoolean();
					useKey4 = io.readBoolean();
					key1Column.read(io);
					key2Column.read(io);
					key3Column.read(io);
					key4Column.read(io);
				}
			}
			catch (Exception e2) { throw e2; }
			io.close();

			int key1, key2, key3, key4;
			for (int ii = 0; ii < entryCount; ++ii)
			{
				key1 = key1Column.getInt(ii);
				key2 = key2Column.getInt(ii);
				key3 = key3Column.getInt(ii);
				key4 = key4Column.getInt(ii);
				try { table.put(new Integer(key1), key2, key3, key4); }
				catch (Exception e2) { throw e2; }

				if (guard == null) break;
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void save(String fileName)
	{
		try
		{
			RandomAccessFile io;
			io = new RandomAccessFile(fileName, lookupStrings[3]);
			int version = 1000;
			try
			{
				io.writeInt(version);
				if ( version == 1000 )
				{
					io.writeInt(entryCount);
					io.writeBoolean(useKey2);
					io.writeBoolean(useKey4);
					key1Column.save(io);
					key2Column.save(io);
					key3Column.save(io);
					key4Column.save(io);
				}
			}
			catch (Exception e2) { throw e2; }
			io.close();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public int getID(int key2, int key1, int key4) throws Exception
	{
		try
		{
			if (useKey2 == false) key2 = -9999;
			if (useKey4 == false) key4 = -9999;
			return table.get(key2, key1, key4);
		}
		catch (Exception e) { ExceptionMonitor.add(e); throw e; }
	}

	public void add( int uniqueID, int key2, int key3, int key4 )
		throws Exception
	{
		String guard = TableParser.flowMarker();
		try
		{
			if (useKey2 == false) key2 = -9999;
			if (useKey4 == false) key4 = -9999;
			try
			{
				if (table.containsKey(key2, key3, key4) == false)
				{
					key1Column.putInt(entryCount, uniqueID);
					key2Column.putInt(entryCount, key2);
					key3Column.putInt(entryCount, key3);
					key4Column.putInt(entryCount, key4);
					++entryCount;
					table.put(new Integer(uniqueID), key2, key3, key4);
				}
				else throw new Exception(lookupStrings[11]);
			}
			catch (Exception e2) { throw e2; }
		}
		catch (Exception e) { ExceptionMonitor.add(e); throw e; }

		if (guard == null)
			ExceptionMonitor.flowSignal(new int[2]);
	}

    private static final String lookupStrings[] = new String[15];
    // Decodes two length-prefixed blocks, each with its own key and first chunk length
    static
    {
      String encodedString0 = "";

      int stringCount = 0;
      int encodedLength = "".length();
      char currentChar = '\u0002';
      int baseKey = 35;
      boolean secondPart = false;

      int i = -1;
      while ( true )
      {
        i++;
        char[] charArray = encodedString0.substring(i, Math.min(i + currentChar, encodedString0.length())).toCharArray();
        for (int i1 = 0; i1 < charArray.length; i1++)
        {
          char ch = charArray[i1];
          int key;
          switch (i1 % 7)
          {
              case 0:
                   key = 2;
                   break;
              case 1:
                   key = 69;
                   break;
              case 2:
                   key = 87;
                   break;
              case 3:
                   key = 83;
                   break;
              case 4:
                   key = 52;
                   break;
              case 5:
                   key = 24;
                   break;
              default:
                   key = 12;
                   break;
          }
          charArray[i1] = (char)(ch ^ (baseKey ^ key));
        }
        lookupStrings[stringCount++] = (new String(charArray)).intern();
        i += currentChar;
        if ( i < encodedLength )
        {
          currentChar = encodedString0.charAt(i);
          continue;
        }
        if (secondPart)
          break;
        encodedString0 = "";
        encodedLength = "".length();
        currentChar = '\n';
        baseKey = 86;
        i = -1;
        secondPart = true;
      }
    }
}
