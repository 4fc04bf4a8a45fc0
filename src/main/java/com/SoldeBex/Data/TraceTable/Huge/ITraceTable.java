/*
 * Describes a table addressed by long row numbers, with typed columns and typed cell access that
 * declares no exceptions, plus exchange with ensembles and in-memory tables. column_indexOfColumn
 * gives a negative index for a missing name, which column_indexes turns into an exception.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;

import java.util.ArrayList;

//	A table of one row a trace, with typed columns, too large to be held in memory.
public interface ITraceTable
{
	/**
	 * Row numbers are long throughout, so a table may hold more rows than an int can count.
	 */
	public long rowCount();

	public int column_count();
	public boolean column_exists(String name);
	public int column_indexOfColumn(String name);
	public String column_name(int column);
	public DataType column_type(int column);
	public int column_append(String name, DataType type);
	public ArrayList<String> columns();
	public ArrayList<String> columns(String prefix);

	//	the indexes of the named columns; fails on the first that the table lacks
	public default int[] column_indexes(String... names) throws Exception
	{
		int[] c = new int[names.length];
		for (int i = 0; i < names.length; i++)
			if ((c[i] = column_indexOfColumn(names[i])) < 0) throw new Exception("No column " + names[i]);
		return c;
	}

	public int getInt(long row, int column);
	public float getFloat(long row, int column);
	public double getDouble(long row, int column);
	public String getString(long row, int column);
	public void putInt(long row, int column, int value);
	public void putFloat(long row, int column, float value);
	public void putDouble(long row, int column, double value);

	/**
	 * Sets one value in every row of the column.
	 */
	public void setColumnValue(int column, float value);
	public boolean needToExpandTableMemory(DataType type);
	public void saveCurrentSection();
	public void fillEnsembleHeaders(Ensemble ensemble);
	public void mergeHeaderValue(Ensemble ensemble, String name);
	public void populateTable(Table_Abstract table, long firstRow, int count);
}
