/*
 * Adds a name and a count of rows in use to Column_Abstract; save and read use count, not the
 * array length.
 */
package com.SoldeBex.Data;

import java.io.RandomAccessFile;

/** A named column of int values by row, saved as its count followed by the values. */
public class Column_Int extends Column_Abstract {

	protected String name;
	protected int count;

	public Column_Int(String name) {
		this.name = name;
		}

	public String name() {
		return name;
		}

	@Override
	public void putDouble(int index, double value) {
		super.putDouble(index, value);
		// count is the highest index put plus one; doubling growth can leave values longer than
		// count.
		count = Math.max(count, index + 1);
		}

	public void save(RandomAccessFile io) throws Exception {
		io.writeInt(count);
		for (int i = 0; i < count; i++) io.writeInt(getInt(i));
		}

	public void read(RandomAccessFile io) throws Exception {
		int n = io.readInt();
		values = new double[n];
		count = 0;
		for (int i = 0; i < n; i++) putInt(i, io.readInt());
		}
	}
