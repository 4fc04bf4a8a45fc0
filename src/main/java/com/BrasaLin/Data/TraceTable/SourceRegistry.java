/*
 * A static registry shared by the whole program. register() appends a path and returns its list
 * position as the file index. lookup() returns the stored FileInfo and opens its SEG-Y reader
 * lazily. Both methods lock the class, so concurrent registrations get distinct indexes.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Seismic.Segy.Segy;
import com.BrasaLin.Refraction.RefractionContext.FileInfo;

import java.io.File;
import java.util.ArrayList;

//	The project's seismic files by index (the trace table's TraceTableBase.FILE_INDEX column).
//	A file is opened as SEG-Y when it is first looked up.
public class SourceRegistry
{
	protected static ArrayList<FileInfo> files = new ArrayList<FileInfo>();

	//	adds the file and returns its index
	public static synchronized int register(String path)
	{
		FileInfo info = new FileInfo();
		info.path = path;
		info.name = new File(path).getName();
		files.add(info);
		return files.size() - 1;
	}

	//	the file of that index, null when there is none
	public static synchronized FileInfo lookup(int index)
	{
		if ((index < 0) || (index >= files.size())) return null;
		FileInfo info = files.get(index);
		if (info.source == null)
		{
			Segy segy = new Segy();
			segy.setFileName(info.path);
			// A file that fails isFileOK keeps a null source, so each later lookup tries to open
			// it again.
			if (segy.isFileOK()) info.source = segy;
		}
		return info;
	}
}
