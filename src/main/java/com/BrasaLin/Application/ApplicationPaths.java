/*
 * Turns the code source location of this class into a directory: the jar's parent folder, or the
 * class folder itself when the code runs from unpacked classes.
 */
package com.BrasaLin.Application;

import java.io.File;

/** Folders of the installed program. */
public class ApplicationPaths
{
	/** The folder holding the program's jar (or class folder), where its native libraries are installed. */
	public static String getLibraryDirectory() throws Exception
	{
		File code = new File(ApplicationPaths.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		return (code.isFile() ? code.getParentFile() : code).getAbsolutePath();
	}
}
