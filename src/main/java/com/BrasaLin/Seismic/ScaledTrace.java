/*
 * Holds one trace as short samples together with their scale and its offset, station and channel.
 * Nothing is computed here.
 */
package com.BrasaLin.Seismic;

//	A trace kept as shorts (sample = short / scale) with its offset, station and channel.
public class ScaledTrace
{
	public short[]	samples;
	public float	scale;
	public int		offset, station, channel;
}
