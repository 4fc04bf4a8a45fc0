/*
 * Keeps the file paths in a list that is the only source for the table. Each change to the list
 * (Add, Remove or setFiles) rebuilds the table model through refresh. A typed edit goes the other
 * way, from the model back into the list, in tableChanged. The loading flag is set only while
 * refresh builds a model, so tableChanged can ignore events from that work. Every change the user
 * makes ends with a broadcast on the notifier.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * A titled list of files the user adds (Add) and takes out (Remove); with showDetails each file's size and date show
 * beside it, with editable its path can be typed over. The notifier tells (sender: this panel) of every change the user makes.
 */
public class FileListPanel extends LinearLayoutWidget implements ActionListener, TableModelListener {

	/**
	 * Read only by refresh, so a change to this or to editable shows after the next setFiles, Add
	 * or Remove.
	 */
	public boolean showDetails = false;
	public boolean editable = true;
	protected ArrayList<String> files = new ArrayList<String>();
	protected GenericObjectListener notifier = new GenericObjectListener();
	protected JTable table = new JTable();
	protected JButton addButton;
	protected JButton removeButton;
	/**
	 * True only while refresh runs; tableChanged returns at once while it is set.
	 */
	protected boolean loading = false;

	public FileListPanel(String title) {
		super(Direction.Vertical, 3, title);
		addComponent(new JScrollPane(table), 10);
		LinearLayoutWidget buttons = createHorizontal(3, null, 0);
		addButton = buttons.createButton("Add", this, 0);
		removeButton = buttons.createButton("Remove", this, 0);
		buttons.addStretch(10);
		// Builds the first, empty model, so the table has its columns before any files are set.
		refresh();
	}

	public GenericObjectListener getNotifier() {
		return notifier;
	}

	public ArrayList<String> getFiles() {
		// Returns a copy, so callers cannot change the list behind the table.
		return new ArrayList<String>(files);
	}

	public void setFiles(ArrayList<String> paths, boolean broadcast) {
		// Copies the caller's list, so later changes to it do not reach the panel.
		files = new ArrayList<String>(paths);
		refresh();
		if (broadcast) notifier.broadcast(this, null);
	}

	protected void refresh() {
		loading = true;
		String[] columns = showDetails ? new String[] { "File", "Size", "Modified" } : new String[] { "File" };
		DefaultTableModel model = new DefaultTableModel(columns, 0) {
			// Only the path column can be edited, and only while editable is set; size and date
			// always stay read-only.
			@Override public boolean isCellEditable(int row, int column) { return editable && column == 0; }
		};
		for (String path : files) {
			File file = new File(path);
			// Size is the java.io.File length and Modified is its lastModified time, so a missing
			// file shows 0 and the epoch.
			model.addRow(showDetails ? new Object[] { path, file.length(), new Date(file.lastModified()) } : new Object[] { path });
		}
		// The listener is added after the rows, so the rows added here never reach tableChanged.
		model.addTableModelListener(this);
		table.setModel(model);
		loading = false;
	}

	public void tableChanged(TableModelEvent e) {
		try {
			// A first row below zero marks a header or structure event, which carries no cell
			// edit.
			if (loading || e.getFirstRow() < 0) return;
			// Copies each changed row's path back into the list; the bound on files.size() stops a
			// row past the list from failing.
			for (int row = e.getFirstRow(); row <= e.getLastRow() && row < files.size(); row++)
				files.set(row, (String) table.getModel().getValueAt(row, 0));
			notifier.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == addButton) {
				// Starts in the folder of the last file; with no files, null gives the chooser's
				// default folder.
				JFileChooser chooser = new JFileChooser(files.isEmpty() ? null : new File(files.get(files.size() - 1)).getParent());
				chooser.setMultiSelectionEnabled(true);
				// Cancel leaves the list as it was and broadcasts nothing.
				if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
				for (File file : chooser.getSelectedFiles()) files.add(file.getPath());
			}
			else {
				int[] rows = table.getSelectedRows();
				// Removes from the highest selected row down, so each removal leaves the lower
				// indexes valid: rows {1, 3} remove 3, then 1. With no selection nothing is
				// removed, but the table is still rebuilt and a broadcast is still sent.
				for (int i = rows.length - 1; i >= 0; i--) files.remove(rows[i]);
			}
			refresh();
			notifier.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
