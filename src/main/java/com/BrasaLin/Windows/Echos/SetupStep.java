/*
 * Wizard page that opens a survey and picks one of its lines. Pressing "Open survey" initializes
 * EchosLibrary if it has not been initialized, loads the survey named by the two text fields into
 * config.survey, and fills the combo with the line names. The lineIds array holds the matching
 * line ids by the same index. The page is complete once a survey is loaded and a line is selected.
 * applyValues then stores the chosen id in config.sequence.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Wizard page opening the survey (installation and study) through EchosLibrary and choosing its line. */
public class SetupStep extends LinearLayoutWidget implements WizardPage, ActionListener
{
	protected EchoConfig config;
	protected GenericObjectListener listener = new GenericObjectListener();
	protected JTextField installationField = new JTextField(), studyField = new JTextField();
	protected JComboBox<String> lineCombo = new JComboBox<String>();
	protected JLabel statusLabel = new JLabel(" ");
	/**
	 * This array runs parallel to lineCombo: entry i is the id of the combo item i.
	 */
	protected long[] lineIds = new long[0];

	public SetupStep(EchoConfig config)
	{
		super(Direction.Vertical, 3, null);
		this.config = config;
		GridLayoutWidget grid = createGridLayoutWidget(3, 0);
		grid.addSimple(0, new JLabel("Installation"), installationField);
		grid.addSimple(1, new JLabel("Study"), studyField);
		createButton("Open survey", this, 0);
		addComponent(statusLabel, 0);
		addComponent(lineCombo, 0);
		addStretch(10);
	}

	@Override
	public GenericObjectListener getListener() { return listener; }

	@Override
	public boolean isComplete() { return config.survey != null && lineCombo.getSelectedIndex() >= 0; }

	/**
	 * Needs isComplete first, since an index of -1 would throw. The long id is cast to int, so an
	 * id outside the int range wraps.
	 */
	@Override
	public void applyValues() { config.sequence = (int) lineIds[lineCombo.getSelectedIndex()]; }

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Both are cleared before the attempt, so a failed or refused open leaves the page
		// incomplete and never keeps an old survey.
		config.survey = null;
		lineCombo.removeAllItems();
		try
		{
			// If initialization fails the method returns with survey null; the finally block still
			// broadcasts.
			if (!EchosLibrary.isInitialized() && !EchosLibrary.initialize()) return;
			config.survey = EchosLibrary.loadSurvey(installationField.getText().trim(), studyField.getText().trim(), 0);
			// lineIds is replaced only after a survey loads, so it always matches the combo that
			// is filled below.
			lineIds = new long[config.survey.getLineCount()];
			for (int i = 0; i < lineIds.length; i++)
			{
				XtLineInfo line = config.survey.getLine(i);
				lineIds[i] = line.getId();
				lineCombo.addItem(line.getName());
			}
			statusLabel.setText(lineIds.length + " lines");
		}
		catch (Exception ex)
		{
			// The exception message goes to the status label and the exception to
			// ExceptionMonitor; the survey stays null.
			statusLabel.setText(ex.getMessage());
			ExceptionMonitor.add(ex);
		}
		finally { listener.broadcast(this, null); }
	}
}
