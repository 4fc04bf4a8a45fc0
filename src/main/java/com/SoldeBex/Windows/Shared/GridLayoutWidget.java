/*
 * Wraps GridBagLayout so that callers place a component by row and column in one call. Every
 * component fills its cell and gets the gap as space above it and to its left, so the first row
 * and column are also inset from the panel's edge.
 */
package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel that places its components in the cells of a grid (row, column).
 */
public class GridLayoutWidget extends JPanel {

	protected int gap;

	public GridLayoutWidget(int temp_Gap) {
		this(temp_Gap, null);
	}
	public GridLayoutWidget(int temp_Gap, String temp_Title) {
		super(new GridBagLayout());
		this.gap = temp_Gap;
		if (temp_Title != null) setBorder(BorderFactory.createTitledBorder(temp_Title));
	}

	public void addComponent(Component temp_Component, int temp_Row, int temp_Col) {
		// Column 0 gets no weight, so it keeps its preferred width while the other columns share
		// the spare width equally; no row grows in height.
		addComponent(temp_Component, temp_Row, temp_Col, temp_Col == 0 ? 0.0 : 1.0, 0.0, 1, 1);
	}
	public void addComponent(Component temp_Component, int temp_Row, int temp_Col, double temp_WeightX, double temp_WeightY) {
		addComponent(temp_Component, temp_Row, temp_Col, temp_WeightX, temp_WeightY, 1, 1);
	}
	public void addComponent(Component temp_Component, int temp_Row, int temp_Col, double temp_WeightX, double temp_WeightY, int temp_Width, int temp_Height) {
		try {
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = temp_Col;
			c.gridy = temp_Row;
			c.weightx = temp_WeightX;
			c.weighty = temp_WeightY;
			c.gridwidth = temp_Width;
			c.gridheight = temp_Height;
			c.fill = GridBagConstraints.BOTH;
			// Only top and left get the gap; the right and bottom edges of the last cells have
			// none.
			c.insets = new Insets(this.gap, this.gap, 0, 0);
			add(temp_Component, c);
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); }
	}
	// One row of components, one a column; Integer items among them are the columns' weights (default: the first 0, the others 1)
	public void addSimple(int temp_Row, Object... temp_Items) {
		// Integers become the weights of columns 0, 1, ... in order, wherever they stand among the
		// components; any other type of item makes the cast throw a ClassCastException out of this
		// method.
		ArrayList<Component> components = new ArrayList<Component>();
		ArrayList<Integer> weights = new ArrayList<Integer>();
		for (Object item : temp_Items) {
			if (item instanceof Integer) weights.add((Integer) item);
			else components.add((Component) item);
		}
		for (int col = 0; col < components.size(); col++) {
			// Example: addSimple(0, 5, a, b) puts a in column 0 with weight 5 and b in column 1
			// with the default weight 1.
			double weight = col < weights.size() ? weights.get(col) : (col == 0 ? 0 : 1);
			addComponent(components.get(col), temp_Row, col, weight, 0.0);
		}
	}
	public JButton createButton(String temp_Text, ActionListener temp_Listener, int temp_Row, int temp_Col) {
		JButton button = new JButton(temp_Text);
		// A null listener gives a button with no action attached.
		if (temp_Listener != null) button.addActionListener(temp_Listener);
		addComponent(button, temp_Row, temp_Col);
		return button;
	}
	public JLabel createLabel(String temp_Text, int temp_Row, int temp_Col) {
		JLabel label = new JLabel(temp_Text);
		addComponent(label, temp_Row, temp_Col);
		return label;
	}
	public JTextField createTextField(String temp_Text, int temp_Row, int temp_Col, double temp_WeightX, double temp_WeightY, int temp_Width, int temp_Height) {
		JTextField field = new JTextField(temp_Text);
		addComponent(field, temp_Row, temp_Col, temp_WeightX, temp_WeightY, temp_Width, temp_Height);
		return field;
	}
}
