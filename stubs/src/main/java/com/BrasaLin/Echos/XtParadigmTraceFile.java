// Stand-in for the outside seismic-database library that EchosLibrary loads natively (not to be had): a plain
// replacement written from this program's calls. It holds no survey data: a survey it opens is not valid.
package com.BrasaLin.Echos;

public class XtParadigmTraceFile
{
	protected XtParadigmFileRec record;

	public XtParadigmTraceFile(XtParadigmFileRec record) { this.record = record; }

	public int getTraceLength() { return 0; }

	public int getOpenState() { return 0; }

	/** Refuses: there is no database behind the stand-in. */
	public boolean open() { return false; }

	public String getLastError() { return "The seismic database library is not available"; }

	public long getFileSize() { return 0; }

	public void setHeaderFormat(String format) {}

	public void setSampleFormat(String format) {}

	public void readTrace(SegyImport buffer, int sampleCount, int first, XtTraceHeader header, long offset) throws Exception
	{
		throw new Exception(getLastError());
	}
}
