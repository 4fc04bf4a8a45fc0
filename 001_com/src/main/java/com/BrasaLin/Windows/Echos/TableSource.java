package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;

/** The tables an echo import reads and writes: the project's shot and receiver tables and the coordinates of a file. */
public interface TableSource
{
	Table_Abstract getShotTable();

	Table_Abstract getRecTable();

	/** The number of the coordinates file at path. */
	int getFileIndex(String path) throws Exception;

	Table_Abstract getShotCoordinates(int fileIndex) throws Exception;

	Table_Abstract getRecCoordinates(int fileIndex) throws Exception;
}
