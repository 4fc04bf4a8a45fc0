/*
 * Collects first-break picks from ensembles, solves per-layer velocities and shot and receiver
 * delays, and writes them back to ensemble headers and project tables. gather() fills the shared
 * picks map. recalculate() rebuilds velocities, shotDelays and receiverDelays from those picks and
 * the current DelayTimeData. DelayModel.update(), writeModelTimes() and update() only read that
 * solution, so recalculate() must run after new picks or crossovers before they show up.
 * DelayTimeManager and DelayTimeProcessor drive that sequence.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.Pecos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Delay times and refractor velocities from first-break picks. Each pick gathered from an ensemble
 * is given a layer by the delay-time data (crossovers per shot point); the picks of refractor k then
 * fit t = x / Vk + a(shot) + b(receiver) in the least-squares sense, with the shot and receiver
 * delays balanced to the same mean. Layer 0 (direct arrival) gives t = x / V0.
 * Times are in ms, offsets in m, velocities in m/s.
 */
public class DelayTimeCalculator
{
	/** Name of the pick entry (group EnsemblePicks.PICKS) read, and of the model-time pick written. */
	public static final String PICK = "FirstBreak", MODEL_PICK = "DelayTimeModel", LAYER = "DelayTimeLayer";
	public static final String FILE_NAME = "delaytimes.txt";

	/**
	 * One first-break observation, keyed by its shot and receiver ids. The offset is absolute, the
	 * time already includes the uphole and value corrections, and the coordinates feed
	 * stationDelays().
	 */
	protected static class Pick
	{
		int shot, receiver;
		double offset, time, sx, sy, rx, ry;
	}

	/** Writes the solution into an ensemble's headers. */
	public class DelayModel
	{
		/** Number of refractors solved. */
		public int size()
		{
			return velocities.length - 1;
		}

		/** Writes each trace's per-layer shot and receiver delays and velocities and sets its layer. */
		public void update(Ensemble e)
		{
			// At most ten layers get header entries; each entry name is the Tools_Ensemble base
			// name with the layer number appended.
			int n = Math.min(velocities.length, 10);
			int[] sd = new int[n], rd = new int[n], sv = new int[n], rv = new int[n];
			for (int k = 0; k < n; k++)
			{
				sd[k] = e.dictionary().addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SHOT_DELAY + k, DataType.Float);
				rd[k] = e.dictionary().addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_DELAY + k, DataType.Float);
				sv[k] = e.dictionary().addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SHOT_VELOCITY + k, DataType.Float);
				rv[k] = e.dictionary().addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_VELOCITY + k, DataType.Float);
			}
			int shot = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SHOT_ID);
			int receiver = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_ID);
			Tools_Ensemble.computeAzimuthAndOffset(e);
			int offset = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.OFFSET);
			for (int i = 0; i < e.traceCount(); i++)
			{
				Column_Abstract h = e.trace(i).header();
				// A missing shot or receiver id entry reads as station 0. Stations without a
				// solution get delay 0 through delay().
				int s = shot < 0 ? 0 : h.getInt(shot), r = receiver < 0 ? 0 : h.getInt(receiver);
				for (int k = 0; k < n; k++)
				{
					h.putFloat(sd[k], (float) delay(shotDelays, s, k));
					h.putFloat(rd[k], (float) delay(receiverDelays, r, k));
					h.putFloat(sv[k], (float) velocities[k]);
					// The shot and receiver velocity entries both receive the single velocity
					// solved for the layer.
					h.putFloat(rv[k], (float) velocities[k]);
				}
				// The layer comes from the shot point in data nearest the shot id; without an
				// offset entry it is 0.
				e.trace(i).geometryErrorData().layer = offset < 0 ? 0 : data.layerAt(s, h.getDouble(offset));
			}
		}
	}

	protected DelayTimeData data = new DelayTimeData();
	/**
	 * Gathered picks, one per shot/receiver pair (see the key built in gather()). They persist
	 * across ensembles and recalculations; DelayTimeProcessor removes outliers from this map.
	 */
	protected final Map<Long, Pick> picks = new HashMap<>();
	/**
	 * Per station id, one delay (ms) per layer, in arrays of length getCount()+1 as built in
	 * recalculate().
	 */
	protected final Map<Integer, double[]> shotDelays = new HashMap<>(), receiverDelays = new HashMap<>();
	/** Velocity of each layer, index 0 the direct arrival. */
	protected double[] velocities = new double[0];
	protected final DelayModel model = new DelayModel();

	/** A calculator of the open project starts with its saved delay-time data. */
	public DelayTimeCalculator()
	{
		// A load failure is reported, not thrown. restore() has already replaced data with a new
		// empty instance, so the calculator then starts with no shot points.
		try { restore(); }
		catch (Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	/** State read by DelayTimeGeometry's pass loop: non-zero lets it iterate. */
	public static int passState()
	{
		return 1;
	}

	/** State read by DelayTimeGeometry's trace loops: zero lets them run over all traces. */
	public static int traceState()
	{
		return 0;
	}

	public DelayModel delayModel()
	{
		return model;
	}

	public DelayTimeData getDelayTimeData()
	{
		return data;
	}

	public String getDelayTimeFileName()
	{
		return RefractionContext.getInstance().projectPath() + FILE_NAME;
	}

	/** Takes the edited data and solves again. */
	public void setDelayTimeData(DelayTimeData data)
	{
		// The gathered picks are kept; only their layer assignment changes with the new crossovers
		// before solving again.
		this.data = data;
		recalculate();
	}

	public void save() throws Exception
	{
		data.saveFile(getDelayTimeFileName());
	}

	/** Reads the data back from the project's file. */
	public void restore() throws Exception
	{
		// A new instance is made even when the file is missing; load() then leaves it empty.
		data = new DelayTimeData();
		data.load(getDelayTimeFileName());
	}

	protected static double delay(Map<Integer, double[]> delays, int id, int layer)
	{
		double[] d = delays.get(id);
		// An unknown station, or a layer past the end of its array, reads as 0 ms.
		return d == null || layer >= d.length ? 0.0 : d[layer];
	}

	/** Solves the layer velocities and the shot and receiver delays from the gathered picks. */
	public void recalculate()
	{
		// Everything is rebuilt from the current picks and crossovers; the previous velocities and
		// delays are discarded first.
		int n = data.getCount();
		velocities = new double[n + 1];
		shotDelays.clear();
		receiverDelays.clear();
		for (int k = 0; k <= n; k++)
		{
			// a and b are the shot and receiver delays of layer k, seeded with 0 for every station
			// that has a pick in that layer.
			Map<Integer, Double> a = new HashMap<>(), b = new HashMap<>();
			double sxx = 0.0, sxt = 0.0;
			for (Pick p : picks.values())
				if (data.layerAt(p.shot, p.offset) == k)
				{
					a.put(p.shot, 0.0);
					b.put(p.receiver, 0.0);
					sxx += p.offset * p.offset;
					sxt += p.offset * p.time;
				}
			// When the layer has no picks, or only zero offsets, its velocity stays 0 and no
			// delays are stored for it.
			if (sxx <= 0.0)
				continue;
			// The start value is the straight-line fit through the origin. For layer 0 it is
			// final: for example, 0.5 ms/m gives 2000 m/s, and all layer-0 delays stay 0.
			double slowness = sxt / sxx;	// ms/m
			// Refractors are solved by alternation: the slowness from the times minus the current
			// delays, then shot delays given the receiver delays, then receiver delays given the
			// shot delays. This runs a fixed 500 passes with no convergence test.
			for (int pass = 0; k > 0 && pass < 500; pass++)
			{
				double num = 0.0;
				for (Pick p : picks.values())
					if (a.containsKey(p.shot) && b.containsKey(p.receiver) && data.layerAt(p.shot, p.offset) == k)
						num += p.offset * (p.time - a.get(p.shot) - b.get(p.receiver));
				slowness = num / sxx;
				solveDelays(k, slowness, a, b, true);
				solveDelays(k, slowness, a, b, false);
				// The data fix only the sum a(shot)+b(receiver). Moving half the difference of the
				// means from a to b makes both means equal without changing any model time: means
				// of 6 and 2 ms give a shift of 2, and both become 4.
				double shift = 0.5 * (a.values().stream().mapToDouble(v -> v).average().orElse(0.0)
						- b.values().stream().mapToDouble(v -> v).average().orElse(0.0));
				a.replaceAll((id, v) -> v - shift);
				b.replaceAll((id, v) -> v + shift);
			}
			// A non-positive slowness leaves the velocity at 0, which writeModelTimes and
			// DelayTimeProcessor.misfit treat as an unsolved layer.
			velocities[k] = slowness > 0.0 ? 1000.0 / slowness : 0.0;
			for (Map.Entry<Integer, Double> s : a.entrySet())
				shotDelays.computeIfAbsent(s.getKey(), id -> new double[n + 1])[k] = s.getValue();
			for (Map.Entry<Integer, Double> r : b.entrySet())
				receiverDelays.computeIfAbsent(r.getKey(), id -> new double[n + 1])[k] = r.getValue();
		}
	}

	/** Each shot's (or receiver's) delay becomes the mean of its picks' time left after travel and the other delay. */
	protected void solveDelays(int layer, double slowness, Map<Integer, Double> a, Map<Integer, Double> b, boolean shots)
	{
		// sums[id] holds {total residual, pick count}. Every key looked up in a and b exists for
		// this layer's picks, because recalculate() seeded both maps from the same picks.
		Map<Integer, double[]> sums = new HashMap<>();
		for (Pick p : picks.values())
			if (data.layerAt(p.shot, p.offset) == layer)
			{
				// Example: a 530 ms pick at 1000 m, with slowness 0.5 ms/m and a receiver delay of
				// 15 ms, leaves 15 ms toward its shot's delay.
				double rest = p.time - p.offset * slowness - (shots ? b.get(p.receiver) : a.get(p.shot));
				double[] s = sums.computeIfAbsent(shots ? p.shot : p.receiver, id -> new double[2]);
				s[0] += rest;
				s[1] += 1.0;
			}
		for (Map.Entry<Integer, double[]> s : sums.entrySet())
			(shots ? a : b).put(s.getKey(), s.getValue()[0] / s.getValue()[1]);
	}

	/** Velocity (m/s) of layer k of the solution, 0 where none. */
	public double velocity(int k)
	{
		// Layers past the solved ones read 0.
		return k < velocities.length ? velocities[k] : 0.0;
	}

	/** {x, y, delay ms} at refractor k of each shot (or receiver) with picks. */
	public ArrayList<double[]> stationDelays(int k, boolean shots)
	{
		Map<Integer, double[]> points = new HashMap<>();
		for (Pick p : picks.values())
		{
			int id = shots ? p.shot : p.receiver;
			// Coordinates come from the first pick met for a station. Stations whose delay is
			// exactly 0, including all of layer 0 and any unsolved layer, are left out.
			if (!points.containsKey(id) && delay(shots ? shotDelays : receiverDelays, id, k) != 0.0)
				points.put(id, new double[] { shots ? p.sx : p.rx, shots ? p.sy : p.ry, delay(shots ? shotDelays : receiverDelays, id, k) });
		}
		return new ArrayList<>(points.values());
	}

	/** Writes the delays and velocities into the columns DT(k) and V(k) of the project's shot and receiver tables. */
	public void update() throws Exception
	{
		// The shot and receiver tables and their id-to-row maps come from the project context;
		// listeners are told only after both tables are written.
		RefractionContext rc = RefractionContext.getInstance();
		write(rc.shotTable(), rc.shotIndexMap(), shotDelays);
		write(rc.receiverTable(), rc.receiverIndexMap(), receiverDelays);
		rc.notifyTablesChanged();
	}

	protected void write(Table_Abstract table, HashMap_Integer rows, Map<Integer, double[]> delays) throws Exception
	{
		// Without a table or a row map, nothing is written.
		if (table == null || rows == null)
			return;
		// Missing DT(k) or V(k) columns are appended as double columns; existing columns are
		// overwritten in place.
		for (int k = 0; k < velocities.length; k++)
		{
			int dt = table.column_exists(Pecos.getColNameDT(k)) ? table.column_indexOfColumn(Pecos.getColNameDT(k))
					: table.column_append(Pecos.getColNameDT(k), DataType.Double);
			int v = table.column_exists(Pecos.getColNameVel(k)) ? table.column_indexOfColumn(Pecos.getColNameVel(k))
					: table.column_append(Pecos.getColNameVel(k), DataType.Double);
			// Stations absent from the row map are skipped.
			for (Map.Entry<Integer, double[]> d : delays.entrySet())
				if (rows.containsKey(d.getKey()))
				{
					table.putDouble(rows.get(d.getKey()), dt, d.getValue()[k]);
					table.putDouble(rows.get(d.getKey()), v, velocities[k]);
				}
		}
	}

	/**
	 * Applies the solution to an ensemble: optionally gathers its picks (with the uphole and value
	 * corrections of DelayMode and DelayValueMode added), and writes the delays and velocities, the
	 * layer numbers (Picks / LAYER) and the model times (Picks / MODEL_PICK) into its headers.
	 */
	public void apply(Ensemble e, boolean gatherPicks, boolean delays, boolean layers, boolean modelTimes, boolean residuals)
	{
		// Order matters: picks and their corrections are gathered before the headers are written.
		// Gathering does not solve again, so the delays and model times come from the last
		// recalculate().
		if (gatherPicks)
			gather(e);
		if (delays)
			model.update(e);
		if (layers)
			data.writeHeader(e, LAYER);
		if (modelTimes || residuals)
			writeModelTimes(e, modelTimes, residuals);
	}

	/** Picks the ensemble at the model times: apply() with model times on, then the model times as pick MODEL_PICK. */
	public void pick(Ensemble e, boolean gatherPicks, boolean delays, boolean layers, boolean modelTimes, boolean residuals)
	{
		// The modelTimes argument is ignored; model times are always written.
		apply(e, gatherPicks, delays, layers, true, residuals);
	}

	/** The model times (MODEL_PICK) of the ensemble's present geometry and each pick's residual, also under the entry name of Picks; its picks gathered first when gatherPicks. */
	public void solve(Ensemble e, String name, boolean gatherPicks)
	{
		apply(e, gatherPicks, false, false, true, true);
		// The residual entry is named LAYER + "Residual". If it was never created, from is
		// negative and the copy loop does not run.
		int from = e.dictionary().getEntryIndex(EnsemblePicks.PICKS, LAYER + "Residual"), to = e.dictionary().addEntry(EnsemblePicks.PICKS, name, DataType.Float);
		for (int i = 0; from >= 0 && i < e.traceCount(); i++)
			e.trace(i).header().putFloat(to, e.trace(i).header().getFloat(from));
	}

	protected void gather(Ensemble e)
	{
		int pick = e.dictionary().getEntryIndex(EnsemblePicks.PICKS, PICK);
		int shot = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SHOT_ID);
		int receiver = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_ID);
		// Nothing is gathered without a pick, shot id or receiver id entry, or when offsets cannot
		// be computed.
		if (pick < 0 || shot < 0 || receiver < 0 || !Tools_Ensemble.computeAzimuthAndOffset(e))
			return;
		// These write the correction entries read below, so they must run first, and the entry
		// indices are looked up only afterwards.
		DelayMode.getInstance().prepare(e);
		DelayValueMode.getInstance().prepare(e);
		int offset = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.OFFSET);
		int sx = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_X);
		int sy = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_Y);
		int rx = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_X);
		int ry = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_Y);
		int uphole = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, DelayMode.CORRECTION);
		int value = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, DelayValueMode.CORRECTION);
		for (int i = 0; i < e.traceCount(); i++)
		{
			Column_Abstract h = e.trace(i).header();
			// Unpicked and killed traces are not gathered.
			if (h.getFloat(pick) == EnsemblePicks.NO_PICK || e.trace(i).killed)
				continue;
			Pick p = new Pick();
			p.shot = h.getInt(shot);
			p.receiver = h.getInt(receiver);
			// The offset is taken as absolute, so traces on both sides of a shot share layers and
			// slowness.
			p.offset = Math.abs(h.getDouble(offset));
			// Example: a 40 ms pick with a 12 ms uphole correction and a 5 ms value correction
			// gives 57 ms.
			p.time = h.getFloat(pick) + h.getFloat(uphole) + h.getFloat(value);
			p.sx = h.getDouble(sx);
			p.sy = h.getDouble(sy);
			p.rx = h.getDouble(rx);
			p.ry = h.getDouble(ry);
			// The shot id goes in the high 32 bits and the receiver id in the low 32 bits, masked
			// so that a negative id does not fill the high half. Gathering the same pair again
			// replaces its pick.
			picks.put(((long) p.shot << 32) | (p.receiver & 0xffffffffL), p);
		}
	}

	/** Model time x/V(layer) + shot delay + receiver delay of each trace (MODEL_PICK), and the pick minus it (LAYER + "Residual"). */
	protected void writeModelTimes(Ensemble e, boolean modelTimes, boolean residuals)
	{
		int shot = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SHOT_ID);
		int receiver = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_ID);
		if (shot < 0 || receiver < 0 || !Tools_Ensemble.computeAzimuthAndOffset(e))
			return;
		int offset = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.OFFSET);
		int pick = e.dictionary().getEntryIndex(EnsemblePicks.PICKS, PICK);
		int model = modelTimes ? e.dictionary().addEntry(EnsemblePicks.PICKS, MODEL_PICK, DataType.Float) : -1;
		int residual = residuals ? e.dictionary().addEntry(EnsemblePicks.PICKS, LAYER + "Residual", DataType.Float) : -1;
		for (int i = 0; i < e.traceCount(); i++)
		{
			Column_Abstract h = e.trace(i).header();
			int s = h.getInt(shot), r = h.getInt(receiver);
			double x = Math.abs(h.getDouble(offset));
			// The crossover layer decides which velocity and delays apply.
			int k = data.layerAt(s, x);
			float t = EnsemblePicks.NO_PICK, rest = EnsemblePicks.NO_PICK;
			// Layers without a solution keep NO_PICK as the model time. Example: 1000 m at 2000
			// m/s is 500 ms, plus delays of 10 and 15 ms gives 525 ms.
			if (k < velocities.length && velocities[k] > 0.0)
				t = (float) (1000.0 * x / velocities[k] + delay(shotDelays, s, k) + delay(receiverDelays, r, k));
			// The residual uses the stored pick, without the corrections that gather() adds: a 530
			// ms pick against a 525 ms model time gives 5 ms.
			if (t != EnsemblePicks.NO_PICK && pick >= 0 && h.getFloat(pick) != EnsemblePicks.NO_PICK)
				rest = h.getFloat(pick) - t;
			if (model >= 0)
				h.putFloat(model, t);
			if (residual >= 0)
				h.putFloat(residual, rest);
		}
	}
}
