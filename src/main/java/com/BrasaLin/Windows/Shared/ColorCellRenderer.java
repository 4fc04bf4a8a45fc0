/*
 * One JLabel is reused for every cell. It paints its opaque background in the cell's Color and,
 * when bordered, a matte frame of 2 pixels top and bottom and 5 left and right.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a table cell's Color as a filled cell, framed in the table's background (or selection) colour when bordered.
 */
public class ColorCellRenderer extends JLabel implements TableCellRenderer {

	protected boolean bordered;

	public ColorCellRenderer(boolean bordered) {
		this.bordered = bordered;
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The value must be a Color or null; anything else fails the cast.
		Color color = (Color) value;
		setBackground(color);
		if (bordered)
			setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5, isSelected ? table.getSelectionBackground() : table.getBackground()));
		if (color != null)
			setToolTipText(color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
		return this;
	}
}
