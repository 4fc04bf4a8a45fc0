/*
 * Text report of the project's delay-time solution, rebuilt from the calculator and its
 * DelayTimeData at construction and on each Refresh click. A failure goes to ExceptionMonitor and
 * leaves the previous text in place.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Shared.ExceptionMonitor;

/** Report of the project's delay-time solution: shot points, layers and their velocities, picks, validity. */
public class ReportPanel extends JPanel
{
	protected final JTextArea text = new JTextArea();

	public ReportPanel()
	{
		super(new BorderLayout());
		text.setEditable(false);
		JButton refresh = new JButton("Refresh");
		refresh.addActionListener(e -> refresh());
		add(new JScrollPane(text), BorderLayout.CENTER);
		add(refresh, BorderLayout.SOUTH);
		refresh();
	}

	protected void refresh()
	{
		try
		{
			DelayTimeCalculator calculator = RefractionContext.getDelayTimeCalculator();
			DelayTimeData data = calculator.getDelayTimeData();
			StringBuilder b = new StringBuilder();
			b.append("Shot points: ").append(data.getNumberOfShotPoints()).append('\n');
			b.append("Layers: ").append(data.getCount()).append('\n');
			b.append("Crossover picks: ").append(data.getInterceptTxrCount()).append('\n');
			// Velocities run from 0 to the layer count inclusive, one more than the layers: with 2
			// layers, velocities 0, 1 and 2 are listed.
			for (int k = 0; k <= data.getCount(); k++)
				b.append("Velocity ").append(k).append(": ").append(calculator.velocity(k)).append('\n');
			// The error message is added only when the data is invalid.
			b.append(data.isValid() ? "Valid" : "Invalid: " + data.errorMessage).append('\n');
			text.setText(b.toString());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
