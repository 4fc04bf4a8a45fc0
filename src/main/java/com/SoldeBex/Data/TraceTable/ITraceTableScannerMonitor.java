/*
 * Callback that a scan reports its percent done and status message to.
 */
package com.SoldeBex.Data.TraceTable;

//	Progress of a scan over the trace table.
public interface ITraceTableScannerMonitor
{
	public void setPercentDone(double percent);
	public void setMessage(String message);
}
