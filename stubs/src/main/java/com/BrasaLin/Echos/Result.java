// Stand-in for the outside seismic-database library that EchosLibrary loads natively (not to be had): a plain
// replacement written from this program's calls. It holds no survey data: a survey it opens is not valid.
package com.BrasaLin.Echos;

public class Result
{
	protected int code;
	protected String message;

	public Result(int code, String message) { this.code = code; this.message = message; }

	public int getCode() { return code; }

	public String getMessage() { return message; }
}
