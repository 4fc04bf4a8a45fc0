/*
 * The page edits the title and description of a shared EchoConfig. loadValues copies the config
 * into the fields, and applyValues writes the trimmed text back. The listener returned to the
 * wizard is never broadcast from this class.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;

/** Wizard page for the title (prefix of the imported columns) and the description of the import. */
public class ConfigStep extends LinearLayoutWidget implements WizardPage
{
	protected EchoConfig config;
	protected GenericObjectListener listener = new GenericObjectListener();
	protected JTextField titleField = new JTextField(), descriptionField = new JTextField();

	public ConfigStep(EchoConfig config)
	{
		super(Direction.Vertical, 3, null);
		this.config = config;
		// The grid holds the two label and field rows, and the stretch keeps them at the top of
		// the page.
		GridLayoutWidget grid = createGridLayoutWidget(3, 0);
		grid.addSimple(0, new JLabel("Title"), titleField);
		grid.addSimple(1, new JLabel("Description"), descriptionField);
		addStretch(10);
	}

	@Override
	public GenericObjectListener getListener() { return listener; }

	@Override
	public void loadValues()
	{
		titleField.setText(config.title);
		descriptionField.setText(config.description);
	}

	@Override
	public void applyValues()
	{
		// Surrounding blanks are dropped, so blank input is stored as an empty string.
		config.title = titleField.getText().trim();
		config.description = descriptionField.getText().trim();
	}
}
