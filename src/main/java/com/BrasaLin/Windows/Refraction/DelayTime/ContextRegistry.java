/*
 * currentContexts() always returns null, so a caller gets no array of contexts from it.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionContext;

/** Static state read by DelayTimeMenu's guard check; it gives the value the normal path needs. */
public class ContextRegistry
{
	public static RefractionContext[] currentContexts() { return null; }
}
