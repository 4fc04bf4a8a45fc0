/*
 * Pairs a key with the block of rows it covers. Callers fill firstRow and count, and write()
 * stores all four values as big-endian ints, 16 bytes per entry.
 */
package com.BrasaLin.Data.Sort;

import java.io.RandomAccessFile;

//	The rows of one key pair in a sorted trace file.
public class SortIndexEntry
{
	public int primaryKey, secondaryKey;
	public int firstRow, count;

	public SortIndexEntry(int primaryKey, int secondaryKey)
	{
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
	}

	public void write(RandomAccessFile file) throws Exception
	{
		file.writeInt(primaryKey);
		file.writeInt(secondaryKey);
		file.writeInt(firstRow);
		file.writeInt(count);
	}
}
