/*
 * Lays out a file row, an optional dictionary row and a summary line, then listens to its own
 * fields and buttons and to the Segy. Edits push the path into the Segy or into the dictionary;
 * the summary is updated only at construction and when the Segy broadcasts.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//	Chooses the SEG-Y file (and, if asked, the header dictionary file) and shows the file's layout.
public class SegyFilePanel extends JPanel implements ActionListener, GenericObjectListener.Listener
{
	protected Segy				segy;
	protected Segy_Dictionary	dictionary;
	protected JTextField		fileField		= new JTextField();
	protected JTextField		dictionaryField	= new JTextField();
	protected JButton			fileButton		= new JButton("...");
	protected JButton			dictionaryButton = new JButton("...");
	protected JLabel			summary			= new JLabel(" ");

	public SegyFilePanel(Segy segy, Segy_Dictionary dictionary, boolean showDictionary)
	{
		super(new GridLayout(showDictionary ? 3 : 2, 1));
		this.segy = segy;
		this.dictionary = dictionary;
		add(row(fileField, fileButton));
		if (showDictionary) add(row(dictionaryField, dictionaryButton));
		add(summary);
		fileField.setText(segy.fileName());
		// The dictionary field is filled and listened to even when its row is not shown.
		dictionaryField.setText(dictionary.getFileName());
		fileField.addActionListener(this);
		dictionaryField.addActionListener(this);
		fileButton.addActionListener(this);
		dictionaryButton.addActionListener(this);
		segy.getListenerController().addListener(this);
		refresh();
	}

	protected JPanel row(JTextField field, JButton button)
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(field, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
		return panel;
	}

	protected void refresh()
	{
		// A single space rather than an empty string keeps the label's height in the grid.
		if (!segy.isFileOK()) summary.setText(" ");
		else summary.setText(segy.traceCount() + " x " + segy.samplesPerTrace() + " @ " + segy.sampleInterval() + ", " + segy.binaryHeader().byteOrder);
	}

	public void handleGenericObjectListener(Object source, Object info)
	{
		// Only events from the Segy refresh the summary.
		if (source == segy) refresh();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// A button and the field on the same row map to one text field, so both routes share
			// the rest of the method.
			JTextField field = (e.getSource() == fileButton || e.getSource() == fileField) ? fileField : dictionaryField;
			// Buttons first open a chooser at the typed path; cancelling leaves everything
			// unchanged.
			if (e.getSource() instanceof JButton)
			{
				JFileChooser chooser = new JFileChooser(field.getText());
				if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
				field.setText(chooser.getSelectedFile().getPath());
			}
			// Pressing Enter in a field applies its text directly, without a chooser.
			if (field == fileField) segy.setFileName(field.getText());
			else dictionary.setOpenFileName(field.getText());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
