/*
 * Puts a layer-count spinner into the given menu and keeps it matched with the refraction context
 * both ways: each spinner change is written to the context, and each opening of the menu reads the
 * count back.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Shared.ExceptionMonitor;

/** The delay-time menu's own row: the number of delay-time layers of the project (1 to 11). */
public class MenuPanel extends JPanel
{
	protected final JSpinner countSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 11, 1));

	public MenuPanel(JMenu menu)
	{
		add(new JLabel("Layers"));
		add(countSpinner);
		countSpinner.addChangeListener(e -> {
			try { RefractionContext.getInstance().setDelayCount((Integer) countSpinner.getValue()); }
			catch (Exception ex) { ExceptionMonitor.add(ex); }
		});
		menu.addMenuListener(new javax.swing.event.MenuListener() {
			public void menuSelected(javax.swing.event.MenuEvent e)
			{
				// The stored count is held to 1..11 before it is shown, so 0 shows 1 and 14 shows
				// 11; a value that differs from the spinner's fires the change listener, which
				// writes the held count back to the context.
				try { countSpinner.setValue(Math.max(1, Math.min(11, RefractionContext.getInstance().getDelayCount()))); }
				catch (Exception ex) { ExceptionMonitor.add(ex); }
			}
			public void menuDeselected(javax.swing.event.MenuEvent e) {}
			public void menuCanceled(javax.swing.event.MenuEvent e) {}
		});
		menu.add(this);
	}
}
