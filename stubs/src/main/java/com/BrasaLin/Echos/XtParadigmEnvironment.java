// Stand-in for the outside seismic-database library that EchosLibrary loads natively (not to be had): a plain
// replacement written from this program's calls. It holds no survey data: a survey it opens is not valid.
package com.BrasaLin.Echos;

public class XtParadigmEnvironment
{
	protected XtStudyInfoList studies = new XtStudyInfoList();

	public XtStudyInfoList getStudyInfoList() { return studies; }

	/** Refuses: there is no database behind the stand-in. */
	public Result setup(XtStringList settings) { return new Result(1, "The seismic database library is not available"); }
}
