package com.BrasaLin.Echos;

/** Where a trace stands in a survey, as EchosTraceXml reads it from a trace's XML description. */
public class IntegrityCheck
{
	public String pathName, name, fileName;
	public int channel, index = -1;
	public long offset;
}
