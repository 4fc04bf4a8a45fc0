/*
 * Manages the stack folders of the open project and their velocity models. Each stack is a
 * sub-folder of FOLDER, and each model is read from MODEL_FILE once and cached in models, keyed by
 * stack name. Every change is reported to the registered listeners. Because every manager
 * constructed is registered in a static list, clearAll() can empty the caches of all managers and
 * notify each one's listeners.
 */
package com.BrasaLin.Stack;

import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The stacks of the open project: sub-folders of its FOLDER folder, each with a velocity model in
 * MODEL_FILE. Listeners hear of each change.
 */
public class StackManager
{
	public enum StackChange { Created, Changed, Saved, Refreshed, Cleared }

	public interface StackListener
	{
		void onStackChanged(String key, StackChange change);
	}

	public static final String FOLDER = "stacks", MODEL_FILE = "velocity.txt", NAME = "Stack ";

	/**
	 * Every manager adds itself here in its constructor, and nothing in this class removes one.
	 */
	protected static final ArrayList<StackManager> managers = new ArrayList<>();

	protected final ArrayList<StackListener> listeners = new ArrayList<>();
	/**
	 * Models read so far, keyed by stack name. Edits to a cached model reach disk only through
	 * saveStack().
	 */
	protected final HashMap<String, VelocityModel> models = new HashMap<>();

	public StackManager()
	{
		managers.add(this);
	}

	public void addListener(StackListener listener)
	{
		// Adding a listener that is already registered does nothing.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	protected void changed(String key, StackChange change)
	{
		// Listeners are called on a copy of the list, so a listener may add or remove listeners
		// while being notified.
		for (StackListener l : new ArrayList<>(listeners))
			l.onStackChanged(key, change);
	}

	/** The folder of the stacks, ending with a separator. */
	public String getFolder()
	{
		// FOLDER is appended directly to projectPath(), and the folder is created on every call if
		// it is missing.
		File folder = new File(RefractionContext.getInstance().projectPath() + FOLDER);
		folder.mkdirs();
		return folder.getPath() + File.separator;
	}

	protected String[] stacks()
	{
		// Only sub-directories count as stacks. If list() returns null, an empty array is used.
		String[] names = new File(getFolder()).list((dir, name) -> new File(dir, name).isDirectory());
		return names == null ? new String[0] : names;
	}

	public int getStackCount()
	{
		return stacks().length;
	}

	/** The first free name NAME + n. */
	public String createStackName()
	{
		int n = 1;
		// Any existing file or folder blocks a name. Example: with "Stack 1" and "Stack 2"
		// present, the result is "Stack 3".
		while (new File(getFolder() + NAME + n).exists())
			n++;
		return NAME + n;
	}

	/** Makes the stack's folder (emptied of an earlier model); false when it cannot be made. */
	public boolean prepareStack(String name)
	{
		File folder = new File(getFolder() + name);
		// An existing folder is reused. False is returned only when the folder does not exist and
		// cannot be created.
		if (!folder.isDirectory() && !folder.mkdirs())
			return false;
		new File(folder, MODEL_FILE).delete();
		// Dropping the cached model, together with the deleted file, makes the next
		// getVelocityModel() start with an empty model.
		models.remove(name);
		changed(name, StackChange.Created);
		return true;
	}

	/** The stack's velocity model, read from its folder the first time. */
	public VelocityModel getVelocityModel(String key)
	{
		VelocityModel model = models.get(key);
		if (model == null)
		{
			model = new VelocityModel();
			File file = new File(getFolder() + key, MODEL_FILE);
			// A load error is reported to ExceptionMonitor. Any functions read before the error
			// are kept, and the model is still cached.
			try { if (file.exists()) model.load(file.getPath()); }
			catch (Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
			models.put(key, model);
		}
		return model;
	}

	public void saveStack(String key) throws Exception
	{
		new File(getFolder() + key).mkdirs();
		// Saves the cached model, or a freshly read one if none is cached, into the stack's
		// folder.
		getVelocityModel(key).save(getFolder() + key + File.separator + MODEL_FILE);
		changed(key, StackChange.Saved);
	}

	public void refreshStack(String key)
	{
		changed(key, StackChange.Changed);
	}

	/** Forgets the models read, and tells the listeners the stacks may have changed. */
	public void refresh()
	{
		// Clearing the cache makes every model be read from disk again. A key of null tells
		// listeners that every stack may have changed.
		models.clear();
		changed(null, StackChange.Refreshed);
	}

	/** Deletes every stack of the open project. */
	public static void clearAll()
	{
		File folder = new File(RefractionContext.getInstance().projectPath() + FOLDER);
		// This deletes the stacks folder itself. A later getFolder() call recreates it empty.
		delete(folder);
		for (StackManager m : managers)
		{
			m.models.clear();
			m.changed(null, StackChange.Cleared);
		}
	}

	protected static void delete(File file)
	{
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				delete(f);
		file.delete();
	}
}
