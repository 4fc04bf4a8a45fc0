/*
 * Lays out the layer and percent fields with the shot, receiver and status controls, and listens
 * to both buttons itself. A press reads the layer, then walks every ensemble the project's
 * iterator yields, storing each in the ensemble field before calling the hook for the pressed
 * button. Subclasses therefore read the current ensemble and layer from fields rather than
 * parameters. At the end the status label shows how many ensembles were handled, or the error
 * message.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.EnsembleIterator;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/**
 * Base of the windows that write per-station values, taken from the trace headers, into the shot or the
 * receiver table: the layer, the percentage, and the shot and receiver buttons, which run every ensemble of
 * the project's sequence (EnsembleIterator) through applyShotStatics() / applyReceiverStatics().
 */
public abstract class DelayTimeBase extends JPanel implements ActionListener
{
	/**
	 * One shared empty array, returned by both getContexts and getRows, so callers always see zero
	 * contexts and the same instance.
	 */
	protected static final RefractionContext[] CONTEXTS = new RefractionContext[0];

	protected Ensemble ensemble = new Ensemble();
	/** The refractor layer the values are written for. */
	protected int layer = 1;
	protected JTextField layerField = new JTextField("1", 4);
	protected JTextField percentField = new JTextField("50", 4);
	protected JButton shotButton = new JButton("Shots");
	protected JButton receiverButton = new JButton("Receivers");
	protected JLabel statusLabel = new JLabel();

	/** The value sets the windows apart (1000, 2000, 3000); the base needs none of it. */
	public DelayTimeBase(int id)
	{
		try
		{
			LinearLayoutWidget controls = LinearLayoutWidget.horz(5, null);
			controls.addComponent(new JLabel("Layer"), 0);
			controls.addComponent(layerField, 0);
			controls.addComponent(new JLabel("%"), 0);
			controls.addComponent(percentField, 0);
			controls.addComponent(shotButton, 0);
			controls.addComponent(receiverButton, 0);
			controls.addComponent(statusLabel, 10);
			shotButton.addActionListener(this);
			receiverButton.addActionListener(this);
			add(controls);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Static state read by the guard checks of the delay-time windows; it gives the value the normal path needs. */
	public static RefractionContext[] getContexts() { return CONTEXTS; }

	public static RefractionContext[] getRows() { return CONTEXTS; }

	protected DatabaseConnection getDatabase()
	{
		return RefractionContext.getInstance().getDatabase();
	}

	public abstract void applyShotStatics();

	public abstract void applyReceiverStatics();

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The layer is read from its field again on every press, before any ensemble is fetched,
		// so an edit takes effect on the next run.
		layer = Tools_Widget.extractInteger(layerField, 1, 1, 11);
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			EnsembleIterator ensembles = new EnsembleIterator(context, true, context.getSequenceWorker(), null);
			ensembles.reset();
			int count = 0;
			while (ensembles.hasNext())
			{
				ensemble = ensembles.next();
				if (e.getSource() == shotButton)
					applyShotStatics();
				else
					applyReceiverStatics();
				count++;
			}
			statusLabel.setText(count + " ensembles");
		}
		catch (Exception ex)
		{
			// An exception from the iterator or a hook ends the walk at that ensemble, and its
			// message takes the place of the count.
			statusLabel.setText(ex.getMessage());
			ExceptionMonitor.add(ex);
		}
	}
}
