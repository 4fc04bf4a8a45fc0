/*
 * Both names are replaced together by set() and kept in static fields shared program-wide.
 */
package com.BrasaLin.Echos;

/** The installation and study last opened through EchosLibrary. */
public class StudySelection
{
	protected static String installation, study;

	public static void set(String installationName, String studyName)
	{
		installation = installationName;
		study = studyName;
	}
}
