/*
 * Builds a GridBagLayout that only ever uses one row or one column: addComponent puts each
 * component in the next slot, counted by count, and every create and add helper goes through it.
 * Components therefore appear in the order of the calls. Weights act along the line only, and
 * across it every component fills the whole row or column. Nested layouts, grids and
 * label-plus-field rows are created, added at once and returned for the caller to fill.
 */
package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel that lines its components up in one row or one column; a component's weight is its share of the spare length.
 */
public class LinearLayoutWidget extends JPanel {

	public enum Direction { Horizontal, Vertical }

	protected Direction direction;
	protected int gap;
	/**
	 * Index of the next free slot; it rises only after a component has been added.
	 */
	protected int count = 0;

	public LinearLayoutWidget(Direction temp_Direction, int temp_Gap, String temp_Title) {
		super(new GridBagLayout());
		this.direction = temp_Direction;
		this.gap = temp_Gap;
		if (temp_Title != null) setBorder(BorderFactory.createTitledBorder(temp_Title));
	}
	public static LinearLayoutWidget vert(int temp_Gap, String temp_Title) {
		return new LinearLayoutWidget(Direction.Vertical, temp_Gap, temp_Title);
	}
	public static LinearLayoutWidget horz(int temp_Gap, String temp_Title) {
		return new LinearLayoutWidget(Direction.Horizontal, temp_Gap, temp_Title);
	}

	public void addComponent(Component temp_Component, int temp_Weight) {
		try {
			boolean vertical = this.direction == Direction.Vertical;
			GridBagConstraints c = new GridBagConstraints();
			// Example: horizontal with gap 5, the third component goes to column 2 with 5 pixels
			// to its left; the first gets no inset, so the gap only appears between components.
			c.gridx = vertical ? 0 : this.count;
			c.gridy = vertical ? this.count : 0;
			// Across the line the weight is always 1, so every component spans the full height or
			// width. Along the line, weight 0 keeps the preferred size and the spare length is
			// split in proportion to the weights: 10 against 0 gives all of it to the first.
			c.weightx = vertical ? 1.0 : temp_Weight;
			c.weighty = vertical ? temp_Weight : 1.0;
			c.fill = GridBagConstraints.BOTH;
			int space = this.count == 0 ? 0 : this.gap;
			c.insets = vertical ? new Insets(space, 0, 0, 0) : new Insets(0, space, 0, 0);
			add(temp_Component, c);
			// Not reached when add throws, so a failed add leaves no empty slot.
			this.count++;
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); }
	}
	public void addStretch(int temp_Weight) {
		// An empty panel that takes its weight's share of the spare length, so the components
		// around it keep their sizes and are pushed apart.
		addComponent(new JPanel(), temp_Weight);
	}
	public void createGapLabel(int temp_Size) {
		JLabel gapLabel = new JLabel();
		// Square preferred size; with weight 0 it keeps that length along the line.
		gapLabel.setPreferredSize(new Dimension(temp_Size, temp_Size));
		addComponent(gapLabel, 0);
	}
	public JLabel createLabel(String temp_Text, int temp_Alignment, int temp_Weight) {
		JLabel label = new JLabel(temp_Text, temp_Alignment);
		addComponent(label, temp_Weight);
		return label;
	}
	public JButton createButton(String temp_Text, ActionListener temp_Listener, int temp_Weight) {
		JButton button = new JButton(temp_Text);
		if (temp_Listener != null) button.addActionListener(temp_Listener);
		addComponent(button, temp_Weight);
		return button;
	}
	public GridLayoutWidget createGridLayoutWidget(int temp_Gap, int temp_Weight) {
		return createGridLayoutWidget(temp_Gap, null, temp_Weight);
	}
	public GridLayoutWidget createGridLayoutWidget(int temp_Gap, String temp_Title, int temp_Weight) {
		GridLayoutWidget grid = new GridLayoutWidget(temp_Gap, temp_Title);
		addComponent(grid, temp_Weight);
		return grid;
	}
	public LinearLayoutWidget createLinearLayoutWidget(Direction temp_Direction, int temp_Gap, String temp_Title, int temp_Weight) {
		LinearLayoutWidget layout = new LinearLayoutWidget(temp_Direction, temp_Gap, temp_Title);
		addComponent(layout, temp_Weight);
		return layout;
	}
	public LinearLayoutWidget createHorizontal(int temp_Gap, String temp_Title, int temp_Weight) {
		return createLinearLayoutWidget(Direction.Horizontal, temp_Gap, temp_Title, temp_Weight);
	}
	public LinearLayoutWidget createVertical(int temp_Gap, String temp_Title, int temp_Weight) {
		return createLinearLayoutWidget(Direction.Vertical, temp_Gap, temp_Title, temp_Weight);
	}
	public void addHorzPair(Component temp_Left, int temp_LeftWeight, Component temp_Right, int temp_RightWeight) {
		// The pair row gets weight 0 here and uses this layout's gap between its two components.
		LinearLayoutWidget pair = createHorizontal(this.gap, null, 0);
		pair.addComponent(temp_Left, temp_LeftWeight);
		pair.addComponent(temp_Right, temp_RightWeight);
	}
	// A labelled text field on its own row; the listener hears of an edit when the field loses the focus
	public JTextField createSubTextField(String temp_Label, String temp_Default, final IParameterWidgetListener temp_Listener) {
		LinearLayoutWidget pair = createHorizontal(this.gap, null, 0);
		pair.addComponent(new JLabel(temp_Label), 0);
		final JTextField field = new JTextField(temp_Default);
		pair.addComponent(field, 10);
		// focusLost fires on every loss of focus, whether or not the text changed, and the
		// listener gets the field itself as its source.
		if (temp_Listener != null) field.addFocusListener(new FocusAdapter() {
			@Override public void focusLost(FocusEvent e) { temp_Listener.handleParameterWidgetChanged(field); }
		});
		return field;
	}
	public JComboBox<String> createSubComboBox(String temp_Label, ItemListener temp_Listener) {
		LinearLayoutWidget pair = createHorizontal(this.gap, null, 0);
		pair.addComponent(new JLabel(temp_Label), 0);
		// Returned empty for the caller to fill; an ItemListener is called both for the deselected
		// and for the newly selected item.
		JComboBox<String> combo = new JComboBox<String>();
		pair.addComponent(combo, 10);
		if (temp_Listener != null) combo.addItemListener(temp_Listener);
		return combo;
	}
}
