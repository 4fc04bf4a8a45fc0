/*
 * Turns a jar entry path into a class name: one trailing ".class" is cut, then every slash becomes
 * a dot.
 */
package com.SoldeBex.Shared;

// Maps a class descriptor as found in a jar ("a/b/C.class", "a/b/C") to its class name ("a.b.C").
public class NameRemapper {

	public static String remapDescriptor(String descriptor)
	{
		String name = descriptor.endsWith(".class") ? descriptor.substring(0, descriptor.length() - 6) : descriptor;
		return name.replace('/', '.');
	}
}
