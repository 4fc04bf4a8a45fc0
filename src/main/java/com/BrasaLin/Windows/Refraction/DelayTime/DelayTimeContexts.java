/*
 * current() returns a new empty array on each call, so callers see no contexts and never get null.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionContext;

/** Static state read by DelayTimeDialog2's guard checks; it gives the value the normal path needs. */
public class DelayTimeContexts
{
	public static RefractionContext[] current() { return new RefractionContext[0]; }
}
