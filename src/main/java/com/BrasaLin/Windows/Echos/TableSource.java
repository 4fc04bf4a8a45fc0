/*
 * Gives an echo import the project's shot and receiver tables. It also maps a coordinates file
 * path to a file index, returns that file's shot and receiver coordinate tables, and stores the
 * names of the imported value columns.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;

import java.util.List;

/** The tables an echo import reads and writes: the project's shot and receiver tables and the coordinates of a file. */
public interface TableSource
{
	Table_Abstract getShotTable();

	Table_Abstract getRecTable();

	/** The number of the coordinates file at path. */
	int getFileIndex(String path) throws Exception;

	/**
	 * fileIndex is the number returned by getFileIndex for the file's path.
	 */
	Table_Abstract getShotCoordinates(int fileIndex) throws Exception;

	Table_Abstract getRecCoordinates(int fileIndex) throws Exception;

	/** Keeps the names of the value columns imported from table, the coordinates of the file at path. */
	void saveRhoNames(Table_Abstract table, String path, List<String> names) throws Exception;
}
