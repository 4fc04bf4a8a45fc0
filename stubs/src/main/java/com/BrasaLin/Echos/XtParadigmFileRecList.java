// Stand-in for the outside seismic-database library that EchosLibrary loads natively (not to be had): a plain
// replacement written from this program's calls. It holds no survey data: a survey it opens is not valid.
package com.BrasaLin.Echos;

public class XtParadigmFileRecList
{
	public int size() { return 0; }

	public XtParadigmFileRec get(int index) { throw new IndexOutOfBoundsException("No file record " + index); }
}
