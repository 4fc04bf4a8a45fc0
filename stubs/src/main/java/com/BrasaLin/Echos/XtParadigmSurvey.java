// Stand-in for the outside seismic-database library that EchosLibrary loads natively (not to be had): a plain
// replacement written from this program's calls. It holds no survey data: a survey it opens is not valid.
package com.BrasaLin.Echos;

public class XtParadigmSurvey
{
	protected String name;

	public XtParadigmSurvey(String name, int dbType) { this.name = name; }

	public boolean isValid() { return false; }

	public String getDetails() { return "The seismic database library is not available"; }

	public int getLineCount() { return 0; }

	public XtLineInfo getLine(int index) { throw new IndexOutOfBoundsException("No line " + index); }

	public XtParadigmFileRecList getFileRecList() { return new XtParadigmFileRecList(); }
}
