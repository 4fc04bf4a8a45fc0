/*
 * Mutable holder that the dialog fills and the export reads; the fields carry no checks or ranges
 * of their own.
 */
package com.BrasaLin.Action.Export;

/**
 * The settings of a synthetic export (SyntheticExportDialog), handed to RefractionContext.export:
 * three offset values (as TraceExporter.offsetA/B/C), two time offsets and the output file.
 */
public class SyntheticExportSettings
{
	public double firstValue = 3000;
	public double secondValue = 6000;
	public double thirdValue = 8000;
	public double firstOffset = -2000;
	public double secondOffset = -4000;
	public String fileName = "";
}
