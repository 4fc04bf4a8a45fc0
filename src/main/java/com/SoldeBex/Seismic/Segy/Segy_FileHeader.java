/*
 * Decodes and encodes the SEG-Y binary header fields used to size traces. read picks the byte
 * order from the format code, fills the fields and derives bytesPerTrace. write stores the same
 * four fields back in the byte order that was read and leaves every other header byte as it was.
 */
package com.SoldeBex.Seismic.Segy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//	The 400-byte binary file header of a SEG-Y file (it follows the 3200-byte text header).
public class Segy_FileHeader
{
	public ByteOrder	byteOrder		= ByteOrder.BIG_ENDIAN;
	public int			bytesPerTrace	= 240;

	protected int		sampleInterval	= 0;	//	microseconds, header bytes 3217-3218
	protected int		samplesPerTrace	= 0;	//	header bytes 3221-3222
	protected int		format			= 5;	//	sample format code, header bytes 3225-3226
	protected int		units			= 1;	//	1 meters, 2 feet, header bytes 3255-3256

	//	bytes of one sample for a format code, 0 if the format is not supported
	protected static int sampleBytes(int format)
	{
		switch (format)
		{
			case 1: case 2: case 5: return 4;
			case 3: return 2;
			case 8: return 1;
			default: return 0;
		}
	}

	//	reads the 400 header bytes; the byte order is the one that gives a supported format code
	protected boolean read(byte[] bytes, int offset)
	{
		// slice makes index 0 the first header byte, so the offsets below are relative to the
		// header; wrap throws if fewer than 400 bytes follow offset.
		ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, 400).slice();
		byteOrder = ByteOrder.BIG_ENDIAN;
		buffer.order(byteOrder);
		// A little-endian format 5 is stored as 05 00, which reads big-endian as 1280, not a
		// supported code, so the order flips; if neither order gives a supported code,
		// little-endian stays and read returns false.
		if (sampleBytes(buffer.getShort(24)) == 0)
		{
			byteOrder = ByteOrder.LITTLE_ENDIAN;
			buffer.order(byteOrder);
		}
		format = buffer.getShort(24);
		// The mask reads interval and sample count as unsigned, 0 to 65535.
		sampleInterval = buffer.getShort(16) & 0xffff;
		samplesPerTrace = buffer.getShort(20) & 0xffff;
		units = buffer.getShort(54);
		// 240 trace-header bytes plus the samples: 1000 samples of format 5 give 240 + 4000 =
		// 4240; an unsupported format gives 240.
		bytesPerTrace = 240 + samplesPerTrace * sampleBytes(format);
		return (sampleBytes(format) > 0) && (samplesPerTrace > 0);
	}

	//	writes the fields into 400 header bytes
	protected void write(byte[] bytes, int offset)
	{
		ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, 400).slice();
		// A header read little-endian is written back little-endian.
		buffer.order(byteOrder);
		buffer.putShort(16, (short)sampleInterval);
		buffer.putShort(20, (short)samplesPerTrace);
		buffer.putShort(24, (short)format);
		buffer.putShort(54, (short)units);
	}
}
