/*
 * Fourth page of the model wizard: three exclusive radio buttons choose how the datum is adjusted,
 * and a combo lists the saved models to tie to. loadValues refills the combo from
 * DelayTimeModel.listModels each time, then selects the button that matches state.mode, where null
 * means keep the datum. applyValues maps the buttons back to mode and stores the combo's choice in
 * tieName.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.GenericObjectListener;

/** Model wizard: how the datum is adjusted: not, to a zero mean refractor elevation, or tied to another model. */
public class FourthWizardPage extends JPanel implements WizardPage
{
	protected final ModelWizardState state;
	protected final JRadioButton noneRadio = new JRadioButton("Keep the datum", true), zeroRadio = new JRadioButton("Zero mean"),
			tieRadio = new JRadioButton("Tie to model");
	protected final JComboBox<String> tieCombo = new JComboBox<>();

	public FourthWizardPage(ModelWizardState state)
	{
		super(new GridLayout(0, 1));
		this.state = state;
		ButtonGroup group = new ButtonGroup();
		for (JRadioButton radio : new JRadioButton[] { noneRadio, zeroRadio, tieRadio })
		{
			group.add(radio);
			add(radio);
		}
		add(tieCombo);
	}

	/**
	 * Returns null because the page broadcasts no changes of its own.
	 */
	@Override
	public GenericObjectListener getListener() { return null; }

	@Override
	public void loadValues()
	{
		tieCombo.removeAllItems();
		for (String name : DelayTimeModel.listModels())
			tieCombo.addItem(name);
		noneRadio.setSelected(state.mode == null);
		zeroRadio.setSelected(state.mode == DelayTimeSettings.AdjustmentMode.ZeroMean);
		tieRadio.setSelected(state.mode == DelayTimeSettings.AdjustmentMode.TieToAnother);
	}

	@Override
	public void applyValues()
	{
		state.mode = zeroRadio.isSelected() ? DelayTimeSettings.AdjustmentMode.ZeroMean
				: tieRadio.isSelected() ? DelayTimeSettings.AdjustmentMode.TieToAnother : null;
		// tieName is written whichever button is chosen; with no models listed the combo has no
		// selection and tieName becomes the empty string.
		state.tieName = tieCombo.getSelectedItem() == null ? "" : tieCombo.getSelectedItem().toString();
	}
}
