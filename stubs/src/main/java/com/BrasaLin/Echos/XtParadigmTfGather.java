// Stand-in for the outside seismic-database library that EchosLibrary loads natively (not to be had): a plain
// replacement written from this program's calls. It holds no survey data: a survey it opens is not valid.
package com.BrasaLin.Echos;

/** A gather read from a trace file; the stand-in never has one, so it is empty. */
public class XtParadigmTfGather
{
	public int getHeaderIndex(String name) { return -1; }

	public XtType getHeaderType(String name) { return null; }

	public int getSampleCount() { return 0; }

	public int getTraceCount() { return 0; }

	public int getIntHeader(int trace, int index) { return 0; }

	public float getFloatHeader(int trace, int index) { return 0; }

	public double getDoubleHeader(int trace, int index) { return 0; }

	public double getSampleInterval() { return 0; }

	public void readTrace(int trace, SegyImport buffer, int sampleCount) throws Exception
	{
		throw new Exception("The seismic database library is not available");
	}
}
