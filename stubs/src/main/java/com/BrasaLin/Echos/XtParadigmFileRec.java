// Stand-in for the outside seismic-database library that EchosLibrary loads natively (not to be had): a plain
// replacement written from this program's calls. It holds no survey data: a survey it opens is not valid.
package com.BrasaLin.Echos;

public class XtParadigmFileRec
{
	protected long offset;
	protected String name;
	protected int index;

	public long getOffset() { return offset; }

	public String getName() { return name; }

	public int getIndex() { return index; }
}
