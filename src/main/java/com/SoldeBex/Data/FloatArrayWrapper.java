/*
 * Holds trace samples in place. The first-sample time is a base value plus the shifts accumulated
 * by addShiftToFirstSampleCoord. Polarity is tracked so that samples are negated only when it
 * changes.
 */
package com.SoldeBex.Data;

import java.util.Arrays;

/** Samples of a trace with their sample interval and the time (coordinate) of the first sample. */
public class FloatArrayWrapper {

	protected float[] values = new float[0];
	protected float sampleInterval = 1.0f;
	protected float firstSampleCoord = 0.0f;
	/**
	 * Sum of every shift added since the last setFirstSampleCoord.
	 */
	protected float shift = 0.0f;
	protected int polarity = 1;

	public FloatArrayWrapper() {
		}

	public int length() {
		return values.length;
		}

	/** Replaces the samples by the first count values of the array. */
	public void insertArray(float[] array, int count) {
		// A count larger than the array pads with zeros; the samples are copied, not shared.
		values = Arrays.copyOf(array, count);
		}

	/** Copies the samples into the array, as many as both hold. */
	public void copyToArray(float[] array) {
		System.arraycopy(values, 0, array, 0, Math.min(values.length, array.length));
		}

	public float getSampleInterval() {
		return sampleInterval;
		}

	public void setSampleInterval(float interval) {
		sampleInterval = interval;
		}

	/** Sets the first-sample coordinate and drops the shifts added so far. */
	public void setFirstSampleCoord(float coord) {
		firstSampleCoord = coord;
		shift = 0.0f;
		}

	public void addShiftToFirstSampleCoord(float delta) {
		shift += delta;
		}

	public float getFirstSampleCoord_WithShifts() {
		return firstSampleCoord + shift;
		}

	public float absoluteMax() {
		float max = 0.0f;
		// An empty trace gives 0.
		for (float v : values) max = Math.max(max, Math.abs(v));
		return max;
		}

	public String getStringValue(int index) {
		return index < values.length ? Float.toString(values[index]) : "";
		}

	/** Sets the polarity (1 or -1); changing it inverts the samples. */
	public void setPolarity(int newPolarity) {
		// Any value different from the current one negates the samples, so calling twice with the
		// same value inverts them once.
		if (newPolarity != polarity) {
			for (int i = 0; i < values.length; i++) values[i] = -values[i];
			polarity = newPolarity;
			}
		}
	}
