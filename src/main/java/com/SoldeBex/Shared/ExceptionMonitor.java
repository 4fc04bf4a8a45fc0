/*
 * Static holder shared by the whole program. add prints the thread name and the exception, then
 * its stack trace. Three int-array slots each keep the last array passed to their setter.
 */
package com.SoldeBex.Shared;

// Collects the exceptions the program catches: each one is reported on the error stream.
// Also keeps the states signalled to it (all null until signalled).
public class ExceptionMonitor {

	private static int[] state, flowState, controlState;

	public static void add(Exception e)
	{
		System.err.println(Thread.currentThread().getName() + ": " + e);
		e.printStackTrace();
	}

	/**
	 * The caller's array itself is kept, not a copy, so later changes to it show through; getState
	 * and getCurrent read the same slot.
	 */
	public static void signal(int[] s)          { state = s; }
	public static int[] getState()              { return state; }
	public static int[] getCurrent()            { return state; }

	public static void flowSignal(int[] s)      { flowState = s; }
	public static int[] flowState()             { return flowState; }

	public static void setControlState(int[] s) { controlState = s; }
	public static int[] getControlState()       { return controlState; }
}
