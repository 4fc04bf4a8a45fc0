/*
 * Wizard page with one labelled text field per entry of state.velocities. The fields are rebuilt
 * on every loadValues, so their number follows the model's layers.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;

/** Model wizard: the velocity of each layer (100–20000 m/s). */
public class SecondWizardPage extends JPanel implements WizardPage
{
	protected final ModelWizardState state;
	protected JTextField[] fields = new JTextField[0];

	public SecondWizardPage(ModelWizardState state)
	{
		super(new GridLayout(0, 2));
		this.state = state;
	}

	@Override
	public GenericObjectListener getListener() { return null; }

	@Override
	public void loadValues()
	{
		removeAll();
		fields = new JTextField[state.velocities.length];
		for (int k = 0; k < fields.length; k++)
		{
			fields[k] = new JTextField(Double.toString(state.velocities[k]));
			add(new JLabel("Velocity " + k));
			add(fields[k]);
		}
		revalidate();
	}

	@Override
	public void applyValues()
	{
		for (int k = 0; k < fields.length; k++)
			state.velocities[k] = Tools_Widget.extractDouble(fields[k], state.velocities[k], 100.0, 20000.0);
	}
}
