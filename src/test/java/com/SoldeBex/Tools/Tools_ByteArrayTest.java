/*
 * Checks that populateFloatUsingIBM decodes consecutive 4-byte IBM floats, exponent byte first,
 * into an array, and that extractFloatUsingIBM decodes one float at a byte offset.
 */
package com.SoldeBex.Tools;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class Tools_ByteArrayTest
{
	@Test
	void ibmFloatsDecodeWithBase16ExponentAndSignBit()
	{
		byte[] bytes = { (byte) 0xC2, 0x76, (byte) 0xA0, 0x00,	//	-118.625
		                 0x41, 0x10, 0x00, 0x00,					//	1.0
		                 0x00, 0x00, 0x00, 0x00 };				//	0
		float[] floats = new float[3];
		Tools_ByteArray.populateFloatUsingIBM(bytes, floats);
		assertArrayEquals(new float[] { -118.625f, 1f, 0f }, floats);
		// Offset 4 is where the second word starts.
		assertEquals(1f, Tools_ByteArray.extractFloatUsingIBM(bytes, 4));
	}
}
