/*
 * Converts big-endian IBM floats in byte arrays to Java floats, either one value or a run of
 * four-byte values.
 */
package com.SoldeBex.Tools;

// IBM System/360 single-precision floats (big-endian, as in SEG-Y): sign bit, 7-bit base-16
// exponent biased by 64, 24-bit fraction.
public class Tools_ByteArray {

	public static float extractFloatUsingIBM(byte[] bytes, int offset)
	{
		int bits = ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
				| ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
		int fraction = bits & 0x00ffffff;
		// A zero fraction gives 0 whatever the sign and exponent bits hold.
		if (fraction == 0) return 0f;
		// 0x42640000 has exponent 0x42 = 66 and fraction 0x640000 / 2^24 = 0.390625, so 0.390625 *
		// 16^2 = 100.0.
		double value = fraction / (double) 0x01000000 * Math.pow(16, ((bits >>> 24) & 0x7f) - 64);
		return (float) (bits < 0 ? -value : value);
	}

	// Converts the bytes, four per float, into the array.
	public static void populateFloatUsingIBM(byte[] bytes, float[] floats)
	{
		// Stops at whichever array runs out first, so floats past the end of the bytes keep their
		// values.
		for (int i = 0; i < floats.length && 4 * i + 3 < bytes.length; i++) floats[i] = extractFloatUsingIBM(bytes, 4 * i);
	}
}
