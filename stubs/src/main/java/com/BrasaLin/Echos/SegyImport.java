// Stand-in for the outside seismic-database library that EchosLibrary loads natively (not to be had): a plain
// replacement written from this program's calls. It holds no survey data: a survey it opens is not valid.
package com.BrasaLin.Echos;

/** A trace buffer the library reads samples into. */
public class SegyImport
{
	protected float[] samples;
}
