/*
 * Gives each thread its own buffers by slot number and reuses a buffer until a larger capacity is
 * asked for.
 */
package com.SoldeBex.Data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Reusable byte buffers, by slot and per thread, grown on demand. */
public class ByteBuffer_Shared {

	private static final ThreadLocal<ByteBuffer[]> pool = ThreadLocal.withInitial(() -> new ByteBuffer[2]);

	/** A cleared, big-endian buffer limited to the capacity (its array() may be longer). */
	public static ByteBuffer buffer(int slot, int capacity) {
		ByteBuffer[] buffers = pool.get();
		if (slot >= buffers.length) {
			buffers = java.util.Arrays.copyOf(buffers, slot + 1);
			pool.set(buffers);
			}
		// Because buffers are reused, a second request for the same slot on a thread returns the
		// same buffer with its old bytes still in it.
		if (buffers[slot] == null || buffers[slot].capacity() < capacity) buffers[slot] = ByteBuffer.allocate(capacity);
		buffers[slot].clear().limit(capacity);
		buffers[slot].order(ByteOrder.BIG_ENDIAN);
		return buffers[slot];
		}
	}
