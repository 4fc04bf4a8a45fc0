// Stand-in for the outside seismic-database library that EchosLibrary loads natively (not to be had): a plain
// replacement written from this program's calls. It holds no survey data: a survey it opens is not valid.
package com.BrasaLin.Echos;

/** Value types of gather header entries. */
public enum XtType
{
	XtTypeInt, XtTypeFloat, XtTypeDouble
}
