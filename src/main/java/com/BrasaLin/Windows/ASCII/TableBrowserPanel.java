/*
 * The file chooser reports to handleGenericObjectListener, which reads the chosen file into
 * lineSource and then broadcasts. Enter in the format or row field, or a press of the Add button,
 * reaches actionPerformed. It renames the format for the format field, broadcasts the event source
 * as the data, and refreshes both lists. Listeners receive the panel as sender and carry out the
 * change themselves, such as adding a column. createComponent and getOptionsPanel each build a
 * separate view over the same state.
 */
package com.BrasaLin.Windows.ASCII;

import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Browses the lines of an ASCII file and holds the format they are read with: its name, its columns and
 * the first line of data. Tells its notifier of each change.
 */
public class TableBrowserPanel implements GenericObjectListener.Listener, ActionListener
{
	/** The lines of the chosen file; read again once cleared. */
	public static class LineSource
	{
		protected String path;
		protected ArrayList<String> lines = new ArrayList<String>();

		public ArrayList<String> getLines() throws Exception
		{
			// The file is read lazily. An empty list with a path set is read again, so a file with
			// no lines is reread on every call.
			if (lines.isEmpty() && path != null) lines = new ArrayList<String>(Files.readAllLines(Paths.get(path)));
			return lines;
		}

		/**
		 * Only the lines are emptied and the path is kept, so the next getLines reads the file
		 * again.
		 */
		public void clear() { lines.clear(); }
	}

	protected GenericObjectListener notifier = new GenericObjectListener();
	protected LineSource lineSource = new LineSource();
	protected AsciiFormat format = new AsciiFormat();
	/**
	 * The panel itself listens to the chooser, which is how handleGenericObjectListener hears of a
	 * new file.
	 */
	protected FileChooserWidget fileChooser = new FileChooserWidget(false, 0, "File", this);
	protected JList<String> preview = new JList<String>();
	protected JList<String> columnList = new JList<String>();
	protected JTextField formatField = new JTextField(), rowField = new JTextField("1");
	/** Broadcast as the message: the typed name is to be added as a column. */
	protected JButton addButton = new JButton("Add column");
	protected boolean showPreview;
	protected String title;

	/** showPreview shows the file's lines below its chooser; editable lets the user name the format. */
	public TableBrowserPanel(boolean showPreview, boolean editable, String title)
	{
		this.showPreview = showPreview;
		this.title = title;
		formatField.setEditable(editable);
		formatField.addActionListener(this);
		rowField.addActionListener(this);
		addButton.addActionListener(this);
	}

	public GenericObjectListener getNotifier() { return notifier; }

	public LineSource getLineSource() { return lineSource; }

	public AsciiFormat getFormat() { return format; }

	public String getSelectedFormat() { return formatField.getText().trim(); }

	public void setSelectedFormat(String name) { formatField.setText(name); }

	/** The first line of data, counted from 1. */
	public int getRowIndex()
	{
		// A value below 1 becomes 1, and text that is not a number also gives 1. Examples: "0"
		// gives 1, "abc" gives 1.
		try { return Math.max(1, Integer.parseInt(rowField.getText().trim())); }
		catch (NumberFormatException e) { return 1; }
	}

	public void setRowIndex(int index) { rowField.setText(Integer.toString(index)); }

	public JComponent createComponent()
	{
		LinearLayoutWidget layout = LinearLayoutWidget.vert(3, title);
		layout.addComponent(fileChooser, 0);
		layout.addHorzPair(new JLabel("First line"), 0, rowField, 1);
		if (showPreview) layout.addComponent(new JScrollPane(preview), 10);
		return layout;
	}

	public JComponent getOptionsPanel()
	{
		LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
		layout.addHorzPair(new JLabel("Format"), 0, formatField, 1);
		layout.addComponent(addButton, 0);
		layout.addComponent(new JScrollPane(columnList), 10);
		// Filling the lists here means the options view opens showing the current columns and
		// lines.
		refresh();
		return layout;
	}

	protected void refresh()
	{
		ArrayList<String> labels = new ArrayList<String>();
		for (AsciiFormat.Column c : format.getColumns()) labels.add(c.label);
		columnList.setListData(labels.toArray(new String[0]));
		// This reads lineSource.lines directly, without calling getLines, so refresh never touches
		// the file.
		preview.setListData(lineSource.lines.toArray(new String[0]));
	}

	/** Reads the chosen file's lines. */
	public void readLines(String path) throws Exception
	{
		// The path is set and the cached lines cleared before getLines, which forces a fresh read.
		// If the read throws, refresh is skipped and the path stays set with no lines.
		lineSource.path = path;
		lineSource.clear();
		lineSource.getLines();
		refresh();
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			// Only the chooser triggers a read. Every sender is rebroadcast with null data, while
			// actionPerformed sends its event source, which lets listeners tell the two apart.
			if (sender == fileChooser && fileChooser.getPath() != null) readLines(fileChooser.getPath());
			notifier.broadcast(this, null);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Only the format field renames the format. The row field and the Add button just
		// broadcast.
		if (e.getSource() == formatField) format.setName(getSelectedFormat());
		notifier.broadcast(this, e.getSource());
		refresh();
	}
}
