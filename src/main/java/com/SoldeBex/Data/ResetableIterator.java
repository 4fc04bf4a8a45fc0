/*
 * Callers ask hasNext before each next, and reset starts the sequence over; every step may throw.
 */
package com.SoldeBex.Data;

/** Iterator over items that may fail while being produced, and that can start over. */
public interface ResetableIterator<T> {

	boolean hasNext() throws Exception;

	T next() throws Exception;

	void reset() throws Exception;
	}
