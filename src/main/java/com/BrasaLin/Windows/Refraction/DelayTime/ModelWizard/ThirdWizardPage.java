/*
 * Wizard page for the datum elevation: loadValues shows state.elevation in a text field, and
 * applyValues parses it back with Tools_Widget.extractDouble. The parse is given the old value and
 * the limits -10000 and 10000 m.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;

/** Model wizard: the datum elevation (±10000 m). */
public class ThirdWizardPage extends JPanel implements WizardPage
{
	protected final ModelWizardState state;
	protected final JTextField elevationField = new JTextField(10);

	public ThirdWizardPage(ModelWizardState state)
	{
		this.state = state;
		add(new JLabel("Datum elevation"));
		add(elevationField);
	}

	/**
	 * Returns null because the page broadcasts no changes.
	 */
	@Override
	public GenericObjectListener getListener() { return null; }

	@Override
	public void loadValues() { elevationField.setText(Double.toString(state.elevation)); }

	@Override
	public void applyValues() { state.elevation = Tools_Widget.extractDouble(elevationField, state.elevation, -10000.0, 10000.0); }
}
