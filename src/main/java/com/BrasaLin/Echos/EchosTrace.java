/*
 * The constructor stores the slot registry and the trace file, and copies the trace's path, names,
 * offset, channel and index into its own IntegrityCheck.
 */
package com.BrasaLin.Echos;

import com.BrasaLin.Seismic.Echos.SlotRegistry;

/** A trace of a survey's trace file, with the header values (slots) to take from its gather. */
public class EchosTrace
{
	protected SlotRegistry slots;
	protected XtParadigmTraceFile traceFile;
	/**
	 * A new record is created for every trace, so no two traces share a location.
	 */
	protected IntegrityCheck location = new IntegrityCheck();

	public EchosTrace(SlotRegistry slots, XtParadigmTraceFile traceFile, String pathName, String name, String fileName, long offset, int channel, int index)
	{
		this.slots = slots;
		this.traceFile = traceFile;
		location.pathName = pathName;
		location.name = name;
		location.fileName = fileName;
		location.offset = offset;
		location.channel = channel;
		location.index = index;
	}
}
