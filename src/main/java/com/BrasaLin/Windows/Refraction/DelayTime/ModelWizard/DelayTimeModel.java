/*
 * Holds a list of typed items, one elevation and one velocity per layer, and answers elevation,
 * velocity and layer-count queries by scanning that list. The loading constructor first builds
 * defaults from the project's calculator, then replaces them with the saved file's items if the
 * file exists. Value changes and renames notify the registered listeners, and save writes items in
 * the layout the loader parses.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * A named delay-time depth model of the project: the datum elevation and the velocities of layer 0 (the
 * weathering) to n. It turns the delay time t (ms) of refractor k at a station into the refractor's elevation,
 * datum − t·V(k−1)·V(k) / (1000·sqrt(V(k)² − V(k−1)²)). Kept in the project folder FOLDER, one file a model,
 * one item a line ("type qualifier layer value").
 */
public class DelayTimeModel
{
	public static final String FOLDER = "delaytime_models", SUFFIX = ".model";

	public final ArrayList<ModelItem> items = new ArrayList<>();
	protected final boolean[] options = new boolean[4];
	protected final ArrayList<ModelChangeListener> listeners = new ArrayList<>();
	protected String name = "";

	/** A model with the velocities of the project's delay-time solution and datum 0. */
	public DelayTimeModel()
	{
		DelayTimeCalculator c = RefractionContext.getDelayTimeCalculator();
		int layers = Math.max(1, c.getDelayTimeData().getCount());
		items.add(new ModelItem(ItemType.Elevation, 0, 0.0));
		double v = 500.0;
		for (int k = 0; k <= layers; k++)
		{
			// A layer without a positive calculated velocity gets double the previous value,
			// starting from 500: if layers 0 and 1 have none and layer 2 has 1800, the result is
			// 1000, 2000, 1800.
			v = c.velocity(k) > 0.0 ? c.velocity(k) : 2.0 * v;
			items.add(new ModelItem(ItemType.Velocity, k, v));
		}
	}

	/** The model saved under the name, or a new one of that name. */
	public DelayTimeModel(String name) throws Exception
	{
		this();
		this.name = name;
		File file = file(name);
		if (!file.exists())
			return;
		items.clear();
		for (String line : Files.readAllLines(file.toPath()))
		{
			String[] w = line.trim().split("\\s+");
			// Lines with fewer than four words, such as blank lines, are skipped; an unknown type
			// or qualifier, or a bad number, throws out of the constructor.
			if (w.length < 4)
				continue;
			ModelItem item = new ModelItem(ItemType.valueOf(w[0]), Integer.parseInt(w[2]), Double.parseDouble(w[3]));
			item.qualifier = ItemQualifier.valueOf(w[1]);
			items.add(item);
		}
	}

	protected static File file(String name)
	{
		return new File(RefractionContext.getInstance().projectPath() + FOLDER, name + SUFFIX);
	}

	public static ArrayList<String> listModels()
	{
		ArrayList<String> names = new ArrayList<>();
		File[] files = new File(RefractionContext.getInstance().projectPath() + FOLDER).listFiles((d, f) -> f.endsWith(SUFFIX));
		// listFiles returns null when the folder is missing or cannot be read, and that gives an
		// empty list.
		for (File f : files == null ? new File[0] : files)
			names.add(f.getName().substring(0, f.getName().length() - SUFFIX.length()));
		Collections.sort(names);
		return names;
	}

	public static boolean exists(String name)
	{
		return name != null && !name.isEmpty() && file(name).exists();
	}

	public String getName() { return name; }

	public void close() { listeners.clear(); }

	/** Option 0: the displays show the stations. */
	public void setOption(int option, boolean on) { options[option] = on; }

	public boolean getOption(int option) { return options[option]; }

	public void addListener(ModelChangeListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	protected void changed()
	{
		// Listeners are called on a copy of the list, so one can register or close during the call
		// without disturbing the loop.
		for (ModelChangeListener l : new ArrayList<>(listeners))
			l.expandAllRows(this, name);
	}

	/** Sets the item's value, held within the options' range when it has one; the item is then fixed. */
	public void setValue(DelayTimeOptions options, ItemQualifier qualifier, ModelItem item, double value)
	{
		if (options != null && options.rangeMax > options.rangeMin)
			value = Math.max(options.rangeMin, Math.min(options.rangeMax, value));
		item.value = value;
		item.qualifier = ItemQualifier.Fixed;
		changed();
	}

	public double elevation()
	{
		for (ModelItem item : items)
			if (item.type == ItemType.Elevation)
				return item.value;
		return 0.0;
	}

	public double velocity(int layer)
	{
		for (ModelItem item : items)
			if (item.type == ItemType.Velocity && item.layer == layer)
				return item.value;
		return 0.0;
	}

	public int layerCount()
	{
		int n = 0;
		for (ModelItem item : items)
			if (item.type == ItemType.Velocity)
				n = Math.max(n, item.layer);
		return n;
	}

	/** Elevation of refractor k (1..) under a station whose delay time to it is delayMs. */
	public double refractorElevation(int k, double delayMs)
	{
		double v0 = velocity(k - 1), v1 = velocity(k);
		if (!(v1 > v0) || v0 <= 0.0)
			return elevation();
		// With datum 100, V0 = 600, V1 = 1800 and a delay of 20 ms: 20·600·1800 / (1000·sqrt(1800²
		// − 600²)) ≈ 12.73, so the refractor lies at about 87.27.
		return elevation() - delayMs * v0 * v1 / (1000.0 * Math.sqrt(v1 * v1 - v0 * v0));
	}

	/** Writes the model under the name; an existing model of that name is kept unless overwrite. */
	public void save(String name, boolean overwrite) throws Exception
	{
		File file = file(name);
		// An existing file with overwrite false returns without writing and without taking on the
		// new name.
		if (file.exists() && !overwrite)
			return;
		file.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(file))
		{
			for (ModelItem item : items)
				out.println(item.type + " " + item.qualifier + " " + item.layer + " " + item.value);
		}
		this.name = name;
	}

	/** Saves the model under the new name and drops the file of the old one. */
	public void rename(String oldName, String newName) throws Exception
	{
		// The new file is written before the old one is deleted, so a failing save leaves the old
		// model in place; renaming to the same name only rewrites the file.
		save(newName, true);
		if (!oldName.equals(newName))
			file(oldName).delete();
		changed();
	}
}
