/*
 * Text field whose text is read as a list of doubles, split on runs of whitespace, commas or
 * semicolons.
 */
package com.BrasaLin.Windows.Java2D;

import java.util.ArrayList;

import javax.swing.JTextField;

/** A field where the user enters a series of numbers, separated by spaces, commas or semicolons. */
public class DataSeries extends JTextField
{
	/** The numbers entered, skipping anything that is not a number; null when there are none. */
	public double[] getValues()
	{
		ArrayList<Double> values = new ArrayList<Double>();
		// Tokens that fail to parse are skipped: "1, 2;x 3" gives [1, 2, 3]. An empty field splits
		// into one empty token, fails and returns null.
		for (String part : getText().trim().split("[\\s,;]+"))
		{
			try
			{
				values.add(Double.parseDouble(part));
			}
			catch (NumberFormatException e)
			{
				continue;
			}
		}
		if (values.isEmpty()) return null;
		double[] out = new double[values.size()];
		for (int i = 0; i < out.length; i++) out[i] = values.get(i);
		return out;
	}
}
