/*
 * Panel with minimum, maximum and step fields, a unit label and an automatic checkbox. Pressing
 * Enter in any field, or clicking the box, rereads all three fields into cached doubles and
 * broadcasts to the notifier. The getters return those cached values, not the current text.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Minimum, maximum and step of an axis, entered by the user; each change is broadcast to its listeners. */
public class AxisRange extends JPanel implements ActionListener
{
	protected JTextField minField = new JTextField("0", 6);
	protected JTextField maxField = new JTextField("1", 6);
	protected JTextField stepField = new JTextField("0", 6);
	protected JCheckBox autoCheck = new JCheckBox();
	protected GenericObjectListener notifier = new GenericObjectListener();
	/**
	 * These cache the last values that parsed and lag behind the text until the next action event.
	 */
	protected double min = 0, max = 1, step = 0;

	/** @param title border title @param unit shown after the fields */
	public AxisRange(String title, String unit)
	{
		super(new GridLayout(1, 0, 2, 0));
		setBorder(BorderFactory.createTitledBorder(title));
		add(minField);
		add(maxField);
		add(stepField);
		add(new JLabel(unit));
		add(autoCheck);
		minField.addActionListener(this);
		maxField.addActionListener(this);
		stepField.addActionListener(this);
		autoCheck.addActionListener(this);
	}

	public double minimum() { return min; }
	public double maximum() { return max; }
	/** Tick step; 0 lets the axis choose. */
	public double increment() { return step; }
	public boolean isAutomatic() { return autoCheck.isSelected(); }
	/** The third field read as a whole number: the item the range is for (Shear: the gather). */
	public int getIndex() { return (int) step; }

	/**
	 * Updates the fields and cached values without broadcasting; step is left as it was.
	 */
	public void setRange(double min, double max)
	{
		this.min = min;
		this.max = max;
		minField.setText(Double.toString(min));
		maxField.setText(Double.toString(max));
	}

	public GenericObjectListener listener() { return notifier; }

	@Override
	public void actionPerformed(ActionEvent e)
	{
		min = parse(minField, min);
		max = parse(maxField, max);
		// A negative step is clamped to 0.
		step = Math.max(0, parse(stepField, step));
		notifier.broadcast(this, null);
	}

	protected static double parse(JTextField field, double previous)
	{
		try
		{
			return Double.parseDouble(field.getText().trim());
		}
		catch (NumberFormatException e)
		{
			// Unparsable text is replaced by the previous value: "abc" in a min field that held 0
			// becomes "0.0".
			field.setText(Double.toString(previous));
			return previous;
		}
	}
}
