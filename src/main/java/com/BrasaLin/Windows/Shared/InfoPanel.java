package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A column of rows, each a caption beside its component; the free space stays below the last row.
 */
public class InfoPanel extends JPanel {

	protected int rowCount = 0;
	protected JPanel filler = new JPanel();

	public InfoPanel() {
		// Lays out one row per caption with GridBagLayout; the rows are numbered by rowCount.
		super(new GridBagLayout());
	}

	public void addRow(String caption, JComponent component) {
		try {
			// The filler is taken out and put back one row below the newest row, so it always
			// stays last. With weighty 1.0 it takes the spare height, which keeps the rows at the
			// top.
			remove(filler);
			GridBagConstraints c = new GridBagConstraints();
			c.gridy = rowCount++;
			c.insets = new Insets(3, 3, 3, 3);
			c.anchor = GridBagConstraints.NORTHWEST;
			add(new JLabel(caption), c);
			c.gridx = 1;
			// Only the component column gets weightx, so the extra width goes to the components
			// and not to the captions.
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(component, c);
			c.gridx = 0;
			c.gridy = rowCount;
			c.weighty = 1.0;
			add(filler, c);
			// Needed because rows can be added after the panel is shown.
			revalidate();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
