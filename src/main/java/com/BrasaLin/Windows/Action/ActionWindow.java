/*
 * show collects the actions, lists each as waiting, and starts one daemon thread. That thread runs
 * the actions in order through an ActionRunner that reports back to this window as the progress
 * monitor. Every update of a Swing component from that thread is posted with invokeLater. current
 * is shared between the worker and the Cancel button. The first failure ends the run, and the
 * remaining actions keep their waiting line.
 */
package com.BrasaLin.Windows.Action;

import com.BrasaLin.AVO.AvoProject;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.Action.ActionRunner;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Runs a list of actions one after the other in a background thread and shows them: one line per action
 * (waiting, running, done or failed with its message), the two progress messages and the percentage.
 */
public class ActionWindow extends JFrame implements IProgressMonitor, ActionListener
{
	/** Where show() takes its actions from when none were given. */
	public enum ViewType
	{
		Refraction
	}

	public ViewType viewType = ViewType.Refraction;
	protected ActionList actions;
	/**
	 * This is the action the worker is running, and null before the first and after the last. The
	 * Cancel button reads it.
	 */
	protected ActionBase current;
	protected DefaultListModel<String> lines = new DefaultListModel<String>();
	protected JLabel level1 = new JLabel(" ");
	protected JLabel level2 = new JLabel(" ");
	protected JProgressBar progress = new JProgressBar(0, 100);
	protected JButton cancelButton = new JButton("Cancel");

	public ActionWindow()
	{
		super("Actions");
		JPanel status = new JPanel(new GridLayout(0, 1));
		status.add(level1);
		status.add(level2);
		status.add(progress);
		status.add(cancelButton);
		cancelButton.addActionListener(this);
		getContentPane().add(new JScrollPane(new JList<String>(lines)), BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		setSize(500, 350);
	}

	public ActionWindow(ActionList actions)
	{
		this();
		this.actions = actions;
		// Given a list, the window shows itself and starts running at once.
		show(null);
	}

	/** Shows the window and starts the actions (those of the open project when none were given). */
	public void show(Object unused)
	{
		// The open project's actions are used only when no list was given.
		if (actions == null && viewType == ViewType.Refraction && AvoProject.getInstance() != null)
		{
			actions = AvoProject.getInstance().getActions();
		}
		// The run works on this snapshot, so later changes to the list do not affect it. With no
		// actions the thread ends at once.
		final ActionBase[] list = actions == null ? new ActionBase[0] : actions.toArray(new ActionBase[0]);
		lines.clear();
		for (ActionBase action : list)
		{
			lines.addElement(action.title + ": waiting");
		}
		setVisible(true);
		Thread thread = new Thread(new Runnable() {
			public void run()
			{
				// The runner gets this window, so its progress messages arrive at the setMessage
				// and setPercentDone methods below.
				ActionRunner runner = new ActionRunner(ActionWindow.this);
				for (int i = 0; i < list.length; i++)
				{
					current = list[i];
					setLine(i, current.title + ": running");
					boolean ok = runner.execute(current);
					setLine(i, current.title + (ok ? ": done" : ": failed: " + current.errorMessage));
					// Later actions are not run and keep their waiting line.
					if (!ok)
					{
						break;
					}
				}
				current = null;
			}
		});
		// As a daemon, the thread does not keep the program alive once the other threads end.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * The index must be one that show added, since set replaces an existing element.
	 */
	protected void setLine(final int index, final String text)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				lines.set(index, text);
			}
		});
	}

	public void actionPerformed(ActionEvent e)
	{
		// A local copy is taken so the null check and the flag write see the same action, even if
		// the worker moves on in between.
		ActionBase action = current;
		if (action != null)
		{
			// The flag is only set here, and the action has to check it to stop.
			action.cancelled = true;
		}
	}

	public void setMessage_Level1(final String message)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				level1.setText(message);
			}
		});
	}

	public void setMessage_Level2(final String message)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				level2.setText(message);
			}
		});
	}

	public void setPercentDone(final double percent)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// The cast truncates, so 99.9 shows as 99. The bar's model holds values outside 0
				// to 100 at its limits.
				progress.setValue((int) percent);
			}
		});
	}
}
