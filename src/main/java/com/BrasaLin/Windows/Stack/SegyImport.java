/*
 * Lets the user pick a SEG-Y file on the left and, once it is imported as a new stack, shows its
 * traces on the right. The chooser reports a picked file to this panel as its listener. The
 * handler then calls importStack, which reads every trace into a fresh ensemble, gets a stack name
 * and folder from the project's StackManager, writes the ensemble there and refreshes the stack.
 * The same ensemble object is then given to the paintable, so the display shows what was written.
 */
package com.BrasaLin.Windows.Stack;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.EnsembleStorage;
import com.BrasaLin.Stack.StackManager;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.File;

import javax.swing.JSplitPane;

/**
 * Imports a SEG-Y stack into the open project as a new stack (its traces kept with EnsembleStorage in the
 * stack's folder) and shows its traces.
 */
public class SegyImport extends JSplitPane implements GenericObjectListener.Listener
{
	/**
	 * Name of the file in the stack's folder that importStack writes the traces to.
	 */
	public static final String TRACE_FILE = "traces.bin";

	/**
	 * Passes this panel as the listener, so a chosen file arrives in handleGenericObjectListener
	 * with the chooser as sender.
	 */
	protected FileChooserWidget fileChooser = new FileChooserWidget(false, 0, "SEG-Y", this);
	protected MapPanel view = new MapPanel(false);
	protected EnsemblePaintable traces = new EnsemblePaintable();

	public SegyImport()
	{
		super(HORIZONTAL_SPLIT);
		setLeftComponent(fileChooser);
		setRightComponent(view);
	}

	/** Reads every trace of the file into a new stack of the manager; returns the stack's name. */
	public static String importStack(String path, StackManager manager, Ensemble ensemble) throws Exception
	{
		Segy segy = new Segy();
		segy.setFileName(path);
		// Checked before anything else, so an unreadable path fails before a stack name or folder
		// is made.
		if (!segy.isFileOK()) throw new Exception("Not a readable SEG-Y file: " + path);
		// Reads from trace 0 to the end in one call; the file's trace count is narrowed to int.
		segy.populateEnsemble(ensemble, 0, (int) segy.traceCount(), true, true);
		String name = manager.createStackName();
		// A folder that cannot be made stops the import before any trace is written.
		if (!manager.prepareStack(name)) throw new Exception("Cannot make the stack folder of " + name);
		// The folder from getFolder is joined to the stack name with no separator added, then the
		// separator and the trace file name follow.
		new EnsembleStorage().write(manager.getFolder() + name + File.separator + TRACE_FILE, ensemble, 0f, 0f, 0);
		manager.refreshStack(name);
		return name;
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			// Calls from other senders, or a chooser with no path yet, are ignored.
			if (sender != fileChooser || fileChooser.getPath() == null) return;
			Ensemble ensemble = new Ensemble();
			// The view is titled with the name importStack returns for the new stack.
			view.setTitle(importStack(fileChooser.getPath(), RefractionContext.getInstance().getStackManager(), ensemble));
			traces.setEnsemble(ensemble);
			// Clearing first leaves the new traces as the only paintable on the canvas.
			view.getCanvas().clear();
			view.getCanvas().addPaintable(traces, 0);
			view.getCanvas().reset();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
