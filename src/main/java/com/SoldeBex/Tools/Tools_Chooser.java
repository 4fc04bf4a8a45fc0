/*
 * Wraps JFileChooser. create starts each dialog in the shared last directory with an optional
 * title. The public methods set the mode or filter and show the dialog. chosen turns the result
 * into a path and moves the shared directory, so each dialog opens where the last approved one
 * ended.
 */
package com.SoldeBex.Tools;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

// File and directory choosers; each returns the chosen path, or null when cancelled.
// The next chooser opens where the last one was closed.
public class Tools_Chooser {

	/**
	 * Null until a choice is approved; a chooser built with null opens in the user's default
	 * directory.
	 */
	private static File lastDirectory;

	public static String getDirectory(String title)
	{
		JFileChooser chooser = create(title);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return chosen(chooser, chooser.showOpenDialog(null));
	}

	public static String getFileName()
	{
		return getFileName(null, null);
	}

	public static String getFileName(String title, FileNameExtensionFilter filter)
	{
		JFileChooser chooser = create(title);
		if (filter != null) chooser.setFileFilter(filter);
		return chosen(chooser, chooser.showOpenDialog(null));
	}

	// extensions: the suffixes offered in the filter (none when null or empty)
	public static String getSaveFileName(String... extensions)
	{
		JFileChooser chooser = create(null);
		// The first extension also names the filter: ("csv", "txt") shows "csv" and accepts both
		// suffixes.
		if (extensions != null && extensions.length > 0 && extensions[0] != null && extensions[0].length() > 0)
			chooser.setFileFilter(new FileNameExtensionFilter(extensions[0], extensions));
		return chosen(chooser, chooser.showSaveDialog(null));
	}

	private static JFileChooser create(String title)
	{
		JFileChooser chooser = new JFileChooser(lastDirectory);
		if (title != null && title.length() > 0) chooser.setDialogTitle(title);
		return chooser;
	}

	private static String chosen(JFileChooser chooser, int result)
	{
		File file = chooser.getSelectedFile();
		// Cancel, close or no selection gives null and leaves lastDirectory unchanged.
		if (result != JFileChooser.APPROVE_OPTION || file == null) return null;
		// A chosen directory becomes the next start itself; for a file, its parent does.
		lastDirectory = file.isDirectory() ? file : file.getParentFile();
		return file.getPath();
	}
}
