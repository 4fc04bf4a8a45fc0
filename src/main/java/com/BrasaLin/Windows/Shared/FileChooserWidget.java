/*
 * Keeps the path in a text field and treats blank or whitespace-only text as no path. Pressing
 * Enter and browsing both end in updateDisplay followed by the listener, so one handler sees every
 * user change; setPath only recolours the field and does not notify.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A labelled path field with a browse button (for files, or for folders in folder mode).
 * The listener hears (sender: this widget, data: the path) when a path is chosen or typed;
 * a required path that is empty shows in red.
 */
public class FileChooserWidget extends LinearLayoutWidget implements ActionListener {

	public boolean required = false;
	protected boolean folders;
	protected String directory = null;
	protected JTextField pathField = new JTextField(20);
	protected JButton browseButton = new JButton("...");
	protected GenericObjectListener.Listener listener;

	public FileChooserWidget(boolean folders, int gap, String label, GenericObjectListener.Listener listener) {
		// This constructor makes the path not required.
		this(folders, false, gap, label, listener);
	}

	public FileChooserWidget(boolean folders, boolean required, int gap, String label, GenericObjectListener.Listener listener) {
		super(Direction.Horizontal, gap, null);
		this.folders = folders;
		this.required = required;
		this.listener = listener;
		addComponent(new JLabel(label), 0);
		addComponent(pathField, 10);
		addComponent(browseButton, 0);
		pathField.addActionListener(this);
		browseButton.addActionListener(this);
		// Called here so that a required, empty field starts out marked.
		updateDisplay();
	}

	// The path, or null when none is given
	public String getPath() {
		String path = pathField.getText().trim();
		// The text is trimmed, so a field holding only spaces counts as no path.
		return path.length() == 0 ? null : path;
	}

	public void setPath(String path) {
		pathField.setText(path);
		updateDisplay();
	}

	public String getSelectedName() {
		String path = getPath();
		// Gives the last path element: /data/a.sgy gives a.sgy.
		return path == null ? null : new File(path).getName();
	}

	// The folder the browser opens in when no path is given
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void updateDisplay() {
		// Must be called again after any change to the text; setPath and actionPerformed both do
		// so.
		pathField.setBackground(required && getPath() == null ? Color.pink : Color.white);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == browseButton) {
				String path = getPath();
				// Opens at the typed path if there is one, else at the set directory; a null
				// directory leaves JFileChooser at its default folder.
				JFileChooser chooser = new JFileChooser(path != null ? path : directory);
				chooser.setFileSelectionMode(folders ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
				// Cancelling returns before the listener, so nothing is broadcast.
				if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
				pathField.setText(chooser.getSelectedFile().getPath());
			}
			updateDisplay();
			// The listener may be null; the data passed is the trimmed path, or null.
			if (listener != null) listener.handleGenericObjectListener(this, getPath());
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
