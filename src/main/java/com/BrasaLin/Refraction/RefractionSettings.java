/*
 * Pick placement choices; Peak is the only one.
 */
package com.BrasaLin.Refraction;

/** How picks are placed on the trace: at the peak. */
public enum RefractionSettings
{
	Peak
}
