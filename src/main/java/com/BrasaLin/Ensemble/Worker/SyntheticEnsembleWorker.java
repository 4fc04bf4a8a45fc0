/*
 * Builds one instance of each ensemble worker class named in a fixed list and serves them grouped
 * by category. A lazily created singleton holds the instances. Construction loads each class by
 * reflection, and a class that fails to load or construct is reported and skipped. listWorkers
 * gives the distinct categories, and workerNames and workersOf filter the same instances by one
 * category.
 */
package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The registry of ensemble workers: one prototype of each worker, listed by category.
 * The worker menu creates new workers from the prototypes' classes.
 */
public class SyntheticEnsembleWorker
{
	/**
	 * Names are relative to this class's package, so "Filter.FilterWorker" resolves to
	 * com.BrasaLin.Ensemble.Worker.Filter.FilterWorker; this order sets the order of categories
	 * and names returned.
	 */
	protected static final String[] WORKER_CLASSES = {
		"Amplitude.AgcWorker", "Amplitude.AmplitudeSmoothingWorker", "Amplitude.AmplitudeWorker", "Amplitude.ExponentWorker",
		"Amplitude.RenormalizationWorker", "Attribute.FftAttributeWorker", "DelayTime.DelayTimeWorker", "Export.SegyExportWorker",
		"Filter.FftDenoiseWorker", "Filter.FilterWorker", "Filter.FrequencyFilterWorker", "Geometry.AzimuthOffsetWorker",
		"Geometry.SourceLocationSearch", "Gravity.GravityLinearMoveoutWorker", "ModelTimeShifts.HybridShiftWorker",
		"ModelTimeShifts.ModelShiftWorker", "ModelTimeShifts.ModelTimeShiftWorker", "Moveout.MoveoutLinearWorker",
		"Moveout.MoveoutStackWorker", "Moveout.MoveoutTrendWorker", "Moveout.MoveoutTrendWorker2", "Moveout.NormalMoveoutWorker",
		"Output.HeaderValueWriterWorker", "Output.TraceHeaderMergeWorker", "Picker.AbsDiffStatsWorker", "Picker.ColumnPicker",
		"Picker.EnsemblePickWorker", "Picker.PickWorker", "Picker.PickerWorker", "Picker.PickerWorker2", "Picker.PickerWorker3",
		"Picker.RangePicker", "QC.DCBiasWorker", "QC.FrequencySpikeWorker", "QC.NoiseLevelWorker", "Selectors.AzimuthFilterWorker",
		"Selectors.HeaderWindowSelector", "Selectors.TraceDecimator", "Selectors.TraceHeaderFilterWorker",
		"Stacks.CorrelationStackWorker", "Stacks.StackWorker", "Synthetic.SyntheticEnsembleWorker",
		"Synthetic.SyntheticEnsembleWorker2", "Synthetic.SyntheticTraceWorker", "Synthetic.SyntheticWorker",
		"TimeShift.HeaderTimeShiftWorker", "TimeShift.ParameterTimeShiftWorker", "TimeShift.SliderTimeShiftWorker",
		"TimeShift.TimeShiftWorker" };

	protected static SyntheticEnsembleWorker instance;
	protected ArrayList<EnsembleWorker_Base> workers = new ArrayList<>();

	/**
	 * Synchronized so that simultaneous first calls build the registry, and run its reflective
	 * loading, only once.
	 */
	public static synchronized SyntheticEnsembleWorker getInstance()
	{
		if (instance == null)
			instance = new SyntheticEnsembleWorker();
		return instance;
	}

	protected SyntheticEnsembleWorker()
	{
		for (String name : WORKER_CLASSES)
		{
			try
			{
				// Each class needs a no-argument constructor and must extend EnsembleWorker_Base,
				// or the lookup, construction or cast throws.
				workers.add((EnsembleWorker_Base) Class.forName(SyntheticEnsembleWorker.class.getPackage().getName() + "." + name)
						.getDeclaredConstructor().newInstance());
			}
			catch (Throwable e)
			{
				// Catching Throwable also covers linkage errors and failing constructors; that
				// worker is left out and the rest still load.
				ExceptionMonitor.add(new Exception(e));
			}
		}
	}

	/**
	 * The categories of the workers a sequence of the type may hold: an interactive sequence
	 * takes no ensemble sources. Without showAll only the visible workers count.
	 */
	public ArrayList<String> listWorkers(boolean showAll, EnsembleWorker_Sequence.SequenceType type)
	{
		// The map drops repeated categories but keeps first-seen order: two Amplitude workers and
		// then a Filter worker give [Amplitude, Filter].
		LinkedHashMap<String, Boolean> categories = new LinkedHashMap<>();
		for (EnsembleWorker_Base worker : workers)
		{
			// Interactive sequences exclude workers that are ensemble sources; any other type
			// admits them.
			if ((showAll || worker.visible) && (type != EnsembleWorker_Sequence.SequenceType.Interactive || !worker.isEnsembleSource()))
				categories.put(worker.category, true);
		}
		return new ArrayList<>(categories.keySet());
	}

	/** Names of the workers of the category. */
	public ArrayList<String> workerNames(String category)
	{
		ArrayList<String> names = new ArrayList<>();
		for (EnsembleWorker_Base worker : workersOf(category))
			names.add(worker.workerName);
		return names;
	}

	public ArrayList<EnsembleWorker_Base> workersOf(String category)
	{
		ArrayList<EnsembleWorker_Base> list = new ArrayList<>();
		for (EnsembleWorker_Base worker : workers)
		{
			// Objects.equals lets a null category match workers that have none.
			if (java.util.Objects.equals(worker.category, category))
				list.add(worker);
		}
		return list;
	}
}
