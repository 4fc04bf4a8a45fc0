/*
 * Lists the subfolders of one folder, sorted by name, and reads the chosen one as a SeismicLine
 * only when getSeismicLine first asks for it. The line is then cached until the selection changes
 * or the list is refilled. Only the project constructor registers with the StackManager. Its panel
 * refills on every stack change and keeps the chosen name when it still exists; a volume's panel
 * never refills.
 */
package com.BrasaLin.Windows.Stack;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackManager;
import com.BrasaLin.Volume.VolumeData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.io.File;
import java.util.Arrays;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the seismic lines (profiles) of a stacks folder, the project's or a volume's; choosing one loads it
 * and tells the listener.
 */
public class StackPanel extends LinearLayoutWidget implements ListSelectionListener, StackManager.StackListener
{
	protected static int[] flags = new int[0];
	protected static String[] labels, selectedItems;

	/**
	 * The folder is joined directly to the item name, so it must end with a separator; the volume
	 * constructor adds one.
	 */
	protected String folder;
	protected JList<String> list = new JList<String>();
	protected GenericObjectListener.Listener listener;
	protected SeismicLine line;

	/** The lines of the volume's output folder. */
	public StackPanel(VolumeData volume)
	{
		this(volume.getOutputDirectory() + File.separator, null, false, 0);
	}

	/** The lines of the open project's stacks; multiple allows choosing several, selected is chosen first. */
	public StackPanel(boolean multiple, GenericObjectListener.Listener listener, int selected)
	{
		this(RefractionContext.getInstance().getStackManager().getFolder(), listener, multiple, selected);
		RefractionContext.getInstance().getStackManager().addListener(this);
	}

	protected StackPanel(String folder, GenericObjectListener.Listener listener, boolean multiple, int selected)
	{
		super(Direction.Vertical, 0, null);
		this.folder = folder;
		this.listener = listener;
		list.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		addComponent(new JScrollPane(list), 10);
		fill();
		// An index past the list selects nothing. The selection is made before the listener is
		// added, so the starting choice is not reported.
		if (selected < list.getModel().getSize()) list.setSelectedIndex(selected);
		list.addListSelectionListener(this);
	}

	protected void fill()
	{
		// Only directories are listed; File.list returns null when the folder cannot be read, and
		// the next line turns that into an empty list.
		String[] names = new File(folder).list((dir, name) -> new File(dir, name).isDirectory());
		if (names == null) names = new String[0];
		Arrays.sort(names);
		list.setListData(names);
		// Clears the cached line, since the chosen folder may have changed.
		line = null;
	}

	/** The chosen line, read from its folder; null when none is chosen or it cannot be read. */
	public SeismicLine getSeismicLine()
	{
		try
		{
			// Reads the line only on the first request after the selection changes; a failed read
			// leaves null and is tried again on the next call.
			if (line == null && list.getSelectedValue() != null)
				line = new SeismicLine(folder + list.getSelectedValue());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return line;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Ignores events while the user is still dragging the selection; only the final one is
		// handled.
		if (e.getValueIsAdjusting()) return;
		// Drops the cached line so that the next getSeismicLine reads the new choice.
		line = null;
		if (listener != null) listener.handleGenericObjectListener(this, list.getSelectedValue());
	}

	@Override
	public void onStackChanged(String key, StackManager.StackChange change)
	{
		String selected = list.getSelectedValue();
		fill();
		// Chooses the same name again after refilling; a name that is gone leaves no match.
		list.setSelectedValue(selected, true);
	}

	public static int[] getFlags() { return flags; }

	public static String[] getLabels() { return labels; }

	public static String[] getSelectedItems() { return selectedItems; }
}
