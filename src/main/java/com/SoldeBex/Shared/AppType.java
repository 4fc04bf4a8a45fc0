/*
 * Both queries read the one constant, so isRefraction always returns true and isVelocity always
 * returns false.
 */
package com.SoldeBex.Shared;

// The kind of application running: this program is the refraction statics application.
public class AppType {

	protected static final boolean refraction = true;

	public static boolean isRefraction() { return refraction; }
	public static boolean isVelocity()   { return !refraction; }
}
