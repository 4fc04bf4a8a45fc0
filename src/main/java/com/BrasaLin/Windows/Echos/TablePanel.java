/*
 * Wizard page that reads the echo settings of one table from three text fields: a key column,
 * value column names separated by commas, and a key tolerance with the default text 0.5.
 * getEchoSettings builds a new EchoSettings from the field text on every call, and isComplete
 * relies on it. Key releases in the key and value fields are broadcast so that the wizard checks
 * completeness as the user types.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchoSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTextField;

/** Wizard page for the echo settings of one table: the key column, the value columns (comma separated), the tolerance. */
public class TablePanel extends LinearLayoutWidget implements WizardPage
{
	protected EchoConfig config;
	protected TableSource tables;
	protected GenericObjectListener listener = new GenericObjectListener();
	/**
	 * The tolerance field starts at "0.5", the same value passed below to extractDouble.
	 */
	protected JTextField keyField = new JTextField(), valuesField = new JTextField(), toleranceField = new JTextField("0.5");

	/** title heads the page; the flags and subtitle are kept by the callers' pages for their own layouts. */
	public TablePanel(boolean compact, String title, String subtitle, EchoConfig config, TableSource tables, boolean optional)
	{
		super(Direction.Vertical, 3, title);
		this.config = config;
		this.tables = tables;
		GridLayoutWidget grid = createGridLayoutWidget(3, 0);
		grid.addSimple(0, new JLabel("Key column"), keyField);
		grid.addSimple(1, new JLabel("Value columns"), valuesField);
		grid.addSimple(2, new JLabel("Key tolerance"), toleranceField);
		addStretch(10);
		// Only the key and value fields are watched; editing the tolerance does not change whether
		// the page is complete, so it is not broadcast.
		KeyAdapter typed = new KeyAdapter() { @Override public void keyReleased(KeyEvent e) { listener.broadcast(TablePanel.this, null); } };
		keyField.addKeyListener(typed);
		valuesField.addKeyListener(typed);
	}

	@Override
	public GenericObjectListener getListener() { return listener; }

	@Override
	public boolean isComplete() { return !keyField.getText().trim().isEmpty() && !getEchoSettings().valueColumns.isEmpty(); }

	public EchoSettings getEchoSettings()
	{
		EchoSettings settings = new EchoSettings();
		settings.keyColumn = keyField.getText().trim();
		// Names are trimmed and blanks are dropped: "rho, ,phi," gives [rho, phi].
		for (String name : Arrays.asList(valuesField.getText().split(",")))
			if (!name.trim().isEmpty()) settings.valueColumns.add(name.trim());
		// The tolerance is read through Tools_Widget.extractDouble with 0.5, 0.0 and 1e9 as its
		// further arguments.
		settings.tolerance = Tools_Widget.extractDouble(toleranceField, 0.5, 0.0, 1e9);
		return settings;
	}
}
