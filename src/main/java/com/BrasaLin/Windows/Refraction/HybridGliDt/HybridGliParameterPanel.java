/*
 * Shows the hybrid GLI processor's folder name and a DelayTimePanel of its delay-time picks. The
 * panel registers as the processor's listener and calls the handler once at construction to fill
 * itself.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.BrasaLin.Refraction.HybridGLI.HybridGLIProcessor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

/** The open hybrid GLI folder and the delay-time picks its layers were built from; follows the processor. */
public class HybridGliParameterPanel extends JPanel implements GenericObjectListener.Listener
{
	protected final JLabel folderLabel = new JLabel();

	public HybridGliParameterPanel()
	{
		super(new BorderLayout());
		add(folderLabel, BorderLayout.NORTH);
		try
		{
			HybridGLIProcessor processor = RefractionContext.getInstance().getHybridGliProcessor();
			processor.addListener(this);
			handleGenericObjectListener(processor, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		// The sender must be the HybridGLIProcessor; any other sender fails this cast.
		HybridGLIProcessor processor = (HybridGLIProcessor) sender;
		folderLabel.setText(processor.getFolderName());
		BorderLayout layout = (BorderLayout) getLayout();
		// The old centre panel is removed before a new one is built from processor.getDelayTimes,
		// so each change replaces the picks view instead of stacking panels.
		if (layout.getLayoutComponent(BorderLayout.CENTER) != null)
			remove(layout.getLayoutComponent(BorderLayout.CENTER));
		add(new DelayTimePanel(processor.getDelayTimes(), DelayTimeData.DataType.Picks), BorderLayout.CENTER);
		revalidate();
	}
}
