/*
 * Hosts a RefractionPanel in a frame and acts as its callback: the panel calls onAccept or
 * onFinish, and the window decides whether to dispose.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JFrame;

//	The window of the rebinning panel. It closes when the user accepts the grid, and, where accepting is not
//	offered, when the rebinning has finished (with autoRebin that happens by itself, as after an import).
public class RefractionWindow extends JFrame implements RefractionPanel.Callback
{
	protected RefractionPanel panel;
	protected boolean allowAccept;

	public RefractionWindow()
	{
		// By default accepting is offered and rebinning is not automatic.
		this(true, false);
	}

	public RefractionWindow(boolean allowAccept, boolean autoRebin)
	{
		super("Binning");
		this.allowAccept = allowAccept;
		try
		{
			// The window is passed as the callback before it is shown; if building the panel
			// fails, the failure is reported and the frame never becomes visible.
			panel = new RefractionPanel(allowAccept, this, autoRebin);
			getContentPane().add(panel, BorderLayout.CENTER);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setSize(900, 750);
			setLocationRelativeTo(null);
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onAccept(RefractionPanel panel)
	{
		dispose();
	}

	@Override
	public void onFinish(RefractionPanel panel)
	{
		// When an accept button exists, finishing leaves the window open for the user to accept.
		if (!allowAccept)
			dispose();
	}
}
