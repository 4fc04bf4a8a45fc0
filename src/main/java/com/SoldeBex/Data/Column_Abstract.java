/*
 * Stores every typed value as a double in an array that ensure grows, so all getters and putters
 * share one representation.
 */
package com.SoldeBex.Data;

import java.util.Arrays;

/**
 * A row of numeric values addressed by index (e.g. the header values of a trace,
 * indexed by the entries of the header dictionary). Grows on put; unset values read as 0.
 */
public class Column_Abstract {

	protected double[] values = new double[0];

	public Column_Abstract() {
		}

	public int size() {
		return values.length;
		}

	protected void ensure(int index) {
		// Grows to at least double the length: length 0 and index 3 give 4, then index 4 gives 8.
		if (index >= values.length) values = Arrays.copyOf(values, Math.max(index + 1, 2 * values.length));
		}

	protected double value(int index) {
		return index < values.length ? values[index] : 0.0;
		}

	public void putDouble(int index, double value) {
		ensure(index);
		values[index] = value;
		}

	public double getDouble(int index) {
		return value(index);
		}

	public void putFloat(int index, float value) {
		// Typed putters widen to double, so longs beyond 2^53 lose precision, and getInt and
		// getLong truncate toward zero.
		putDouble(index, value);
		}

	public float getFloat(int index) {
		return (float) value(index);
		}

	public void putInt(int index, int value) {
		putDouble(index, value);
		}

	public int getInt(int index) {
		return (int) value(index);
		}

	public void putLong(int index, long value) {
		putDouble(index, value);
		}

	public long getLong(int index) {
		return (long) value(index);
		}

	public void putBool(int index, boolean value) {
		putDouble(index, value ? 1.0 : 0.0);
		}

	public boolean getBool(int index) {
		return value(index) != 0.0;
		}
	}
