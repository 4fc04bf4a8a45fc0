/*
 * Panel with two buttons that each open a new GLIDialog or LevelChooserDialog; an exception from a
 * dialog goes to ExceptionMonitor instead of propagating out of the click handler.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.SoldeBex.Shared.ExceptionMonitor;

/** The GLI menu's panel: opens the interactive GLI picking (GLIDialog) and the GLI level choice (LevelChooserDialog). */
public class GliSupport extends JPanel
{
	protected final JButton pickButton = new JButton("GLI picking"), levelButton = new JButton("GLI level");

	public GliSupport()
	{
		add(pickButton);
		add(levelButton);
		pickButton.addActionListener(e -> {
			try { new GLIDialog().showDialog(); }
			catch (Exception ex) { ExceptionMonitor.add(ex); }
		});
		levelButton.addActionListener(e -> {
			try { new LevelChooserDialog().showDialog(); }
			catch (Exception ex) { ExceptionMonitor.add(ex); }
		});
	}
}
