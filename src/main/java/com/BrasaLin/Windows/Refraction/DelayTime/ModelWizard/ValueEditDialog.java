/*
 * Prompts for a model item's value, starting from its current one. showDialog sets accepted only
 * when the text parses as a double. getOptions gives the caller the range for the item's type to
 * check against.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.JOptionPane;

import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions;

/** Asks a new value for a model item; the options give its range (velocity 100–20000 m/s, elevation ±10000 m). */
public class ValueEditDialog
{
	protected final ModelItem item;
	protected double value;
	protected boolean accepted;

	public ValueEditDialog(ModelItem item, DelayTimeModel model)
	{
		this.item = item;
		this.value = item.value;
	}

	public void showDialog()
	{
		String text = JOptionPane.showInputDialog(null, item.toString(), Double.toString(value));
		try
		{
			// A cancelled dialog returns null, so trim throws and the result is not accepted, the
			// same as text that is not a number.
			value = Double.parseDouble(text.trim());
			accepted = true;
		}
		catch (Exception e)
		{
			accepted = false;
		}
	}

	public boolean isAccepted() { return accepted; }

	public double getValue() { return value; }

	public DelayTimeOptions getOptions()
	{
		DelayTimeOptions options = new DelayTimeOptions();
		options.rangeMin = item.getType() == ItemType.Velocity ? 100.0 : -10000.0;
		options.rangeMax = item.getType() == ItemType.Velocity ? 20000.0 : 10000.0;
		return options;
	}
}
