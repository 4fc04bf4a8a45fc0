/*
 * Holds one trace's state: samples in a FloatArrayWrapper, header values in a Column_Abstract
 * whose slots are defined by the ensemble's header dictionary, status flags, display state, and
 * named supplemental series. The geometry error record used by the delay-time analysis is created
 * on first request and reused afterwards. copyTo fills another trace from this one, choosing for
 * each header slot the accessor that matches the dictionary's type for it.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * One trace of an ensemble: its samples, its header values (indexed by the entries of the
 * ensemble's header dictionary), its flags, and named supplemental sample series.
 */
public class EnsembleTrace
{
	/** Position errors of a trace during the delay-time geometry analysis. */
	public static class GeometryError
	{
		public int layer;
		public float pickTime;
		public double shotX, shotY, receiverX, receiverY;
		public double offset, azimuth;
		/**
		 * One delay per layer, matching the ten velocity index slots held by Ensemble.
		 */
		public float[] shotDelays = new float[10];
		public float[] receiverDelays = new float[10];
		public double shotErrorX, shotErrorY, receiverErrorX, receiverErrorY;
		public double startShotErrorX, startShotErrorY, startReceiverErrorX, startReceiverErrorY;

		public void clear()
		{
			// Only the current errors are reset; the start errors, positions and delays keep their
			// values.
			shotErrorX = shotErrorY = receiverErrorX = receiverErrorY = 0.0;
		}

		/** Computes the offset and the azimuth (radians) from the shot to the receiver. */
		public void prepOffAz()
		{
			double dx = receiverX - shotX;
			double dy = receiverY - shotY;
			offset = Math.sqrt(dx * dx + dy * dy);
			// atan2(dy, dx) is measured from the +x axis toward +y and lies in (-pi, pi]. For
			// example, shot (0,0) and receiver (0,10) give offset 10 and azimuth pi/2.
			azimuth = Math.atan2(dy, dx);
		}
	}

	public static class PaintInfo
	{
		public boolean visible = true;
		public boolean enabled = true;
	}

	public static class Display
	{
		public boolean selected;
	}

	/** A named series of values along the trace, with its own sampling. */
	public static class SupplementalData
	{
		public float[] values;
		public float interval;
		public float firstCoord;
	}

	protected FloatArrayWrapper data = new FloatArrayWrapper();
	protected Column_Abstract header = new Column_Abstract();
	protected GeometryError geometryError;
	protected HashMap<String, SupplementalData> supplementalData = new HashMap<>();

	public boolean killed;
	public boolean dropped;
	public boolean rejected;
	public boolean noiseFlag;
	public boolean dcBiasFlag;
	public boolean flagged;
	public boolean selected;
	/** The ID of the shot or receiver whose ensemble the trace belongs to. */
	public int ensembleNumber;
	/** The trace's raw record bytes, as read from its file. */
	public ByteBuffer recordBytes;
	public PaintInfo paintInfo = new PaintInfo();
	public Display display = new Display();

	public boolean hasData()
	{
		return data.length() > 0;
	}

	public FloatArrayWrapper data()
	{
		return data;
	}

	public Column_Abstract header()
	{
		return header;
	}

	/** A trace is okay when it has samples and is neither killed, dropped nor rejected. */
	public boolean traceOkay()
	{
		// noiseFlag, dcBiasFlag and flagged do not affect this test.
		return hasData() && !killed && !dropped && !rejected;
	}

	public void putSupplementalData(String name, float[] values, float interval, float firstCoord)
	{
		SupplementalData sd = new SupplementalData();
		sd.values = values;
		sd.interval = interval;
		sd.firstCoord = firstCoord;
		// The values array is stored as given, not copied, and an existing entry under the same
		// name is replaced.
		supplementalData.put(name, sd);
	}

	public GeometryError geometryErrorData()
	{
		// Created lazily, so traces that never enter the analysis never get the record.
		if (geometryError == null)
			geometryError = new GeometryError();
		return geometryError;
	}

	/** Copies samples, header values, flags and supplemental data into the other trace. */
	public void copyTo(EnsembleTrace other, EnsembleHeaderDictionary dictionary)
	{
		float[] samples = new float[data.length()];
		data.copyToArray(samples);
		other.data.insertArray(samples, samples.length);
		other.data.setSampleInterval(data.getSampleInterval());
		// The copy's first-sample coordinate is taken with shifts included, so shifts added to
		// this trace carry over into it.
		other.data.setFirstSampleCoord(data.getFirstSampleCoord_WithShifts());
		// Slots are numbered by the dictionary passed in, so both traces must use that dictionary.
		// Short is read through the Int accessors, and Float or any other type through double.
		for (int i = 0; i < dictionary.size(); i++)
		{
			DataType type = dictionary.getEntry(i).type;
			if (type == DataType.Int || type == DataType.Short)
				other.header.putInt(i, header.getInt(i));
			else if (type == DataType.Long)
				other.header.putLong(i, header.getLong(i));
			else if (type == DataType.Bool)
				other.header.putBool(i, header.getBool(i));
			else
				other.header.putDouble(i, header.getDouble(i));
		}
		// recordBytes, paintInfo, display and the geometry error record are not copied; the other
		// trace keeps its own.
		other.killed = killed;
		other.dropped = dropped;
		other.rejected = rejected;
		other.noiseFlag = noiseFlag;
		other.dcBiasFlag = dcBiasFlag;
		other.flagged = flagged;
		other.selected = selected;
		other.ensembleNumber = ensembleNumber;
		// This is a new map holding the same SupplementalData objects, so their value arrays are
		// shared between the two traces.
		other.supplementalData = new HashMap<>(supplementalData);
	}
}
