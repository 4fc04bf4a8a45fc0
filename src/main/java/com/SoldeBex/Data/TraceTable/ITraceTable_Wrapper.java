/*
 * Lets callers reach the trace table a wrapper holds, which may be null.
 */
package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

public interface ITraceTable_Wrapper
{
	public ITraceTable traceTable();
}
