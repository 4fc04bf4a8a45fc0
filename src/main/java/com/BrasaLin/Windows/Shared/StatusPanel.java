/*
 * Shows memory in use, the maximum heap and the thread count in an InfoPanel, and refreshes them
 * from a Swing timer. The timer runs only while the panel is part of a displayed hierarchy:
 * addNotify starts it and removeNotify stops it.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.MemoryMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * The running state of the program: memory in use and available, refreshed every two seconds while shown.
 */
public class StatusPanel extends InfoPanel implements ActionListener {

	protected JLabel usedLabel = new JLabel();
	protected JLabel maxLabel = new JLabel();
	protected JLabel threadLabel = new JLabel();
	protected Timer timer = new Timer(2000, this);

	public StatusPanel() {
		addRow("Memory used (MB)", usedLabel);
		addRow("Memory available (MB)", maxLabel);
		addRow("Threads", threadLabel);
		// Fills the labels at once rather than waiting for the first tick.
		actionPerformed(null);
	}

	public void actionPerformed(ActionEvent e) {
		// Integer division by 1024 * 1024 turns bytes into whole megabytes, dropping the fraction:
		// 536870912 bytes gives 512.
		usedLabel.setText(Long.toString(MemoryMonitor.singleton().used_runtime() / (1024 * 1024)));
		maxLabel.setText(Long.toString(Runtime.getRuntime().maxMemory() / (1024 * 1024)));
		// Counts the active threads in the current thread's group.
		threadLabel.setText(Integer.toString(Thread.activeCount()));
	}

	@Override
	public void addNotify() {
		super.addNotify();
		timer.start();
	}

	@Override
	public void removeNotify() {
		// Stopping the timer keeps it from refreshing, and from holding this panel, after the
		// panel is removed.
		timer.stop();
		super.removeNotify();
	}
}
