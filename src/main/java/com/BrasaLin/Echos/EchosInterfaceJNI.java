/*
 * A static holder of the contexts array, which stays empty until it is assigned; getContexts
 * returns the shared array itself.
 */
package com.BrasaLin.Echos;

import com.BrasaLin.Refraction.RefractionContext;

/** The contexts the library calls back into; EchosLibrary walks all lines of a survey while there are some. */
public class EchosInterfaceJNI
{
	protected static RefractionContext[] contexts = new RefractionContext[0];

	public static RefractionContext[] getContexts() { return contexts; }
}
