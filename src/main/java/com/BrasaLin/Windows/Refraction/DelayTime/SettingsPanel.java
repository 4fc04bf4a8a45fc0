/*
 * Edits the project's delay-time settings held by RefractionContext. The constructor stacks the
 * controls vertically and fills them from the context, and Apply writes all four values back and
 * saves the parameters. Errors while reading or writing go to ExceptionMonitor, so a failed read
 * leaves the controls at their initial contents.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.BrasaLin.Refraction.DelayTime.DelayMode;
import com.BrasaLin.Refraction.DelayTime.DelayValueMode;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/** The project's delay-time settings in one panel: delay mode, value mode and value, layer count. */
public class SettingsPanel extends JPanel
{
	protected final JComboBox<DelayMode.DelayModeOption> modeCombo = new JComboBox<>(DelayMode.DelayModeOption.values());
	protected final JComboBox<DelayValueMode.DelayValueModeOption> valueModeCombo = new JComboBox<>(DelayValueMode.DelayValueModeOption.values());
	protected final JTextField valueField = new JTextField(8), countField = new JTextField(4);
	protected final JButton applyButton = new JButton("Apply");

	public SettingsPanel()
	{
		LinearLayoutWidget layout = LinearLayoutWidget.vert(5, null);
		layout.addComponent(new JLabel("Delay mode"), 0);
		layout.addComponent(modeCombo, 0);
		layout.addComponent(new JLabel("Value mode"), 0);
		layout.addComponent(valueModeCombo, 0);
		layout.addComponent(new JLabel("Value"), 0);
		layout.addComponent(valueField, 0);
		layout.addComponent(new JLabel("Layers"), 0);
		layout.addComponent(countField, 0);
		layout.addComponent(applyButton, 0);
		add(layout);
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			modeCombo.setSelectedItem(context.getDelayMode());
			valueModeCombo.setSelectedItem(context.getDelayValueMode());
			valueField.setText(Double.toString(context.getDelayValue()));
			countField.setText(Integer.toString(context.getDelayCount()));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		applyButton.addActionListener(e -> apply());
	}

	protected void apply()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			context.setDelayMode((DelayMode.DelayModeOption) modeCombo.getSelectedItem());
			context.setDelayValueMode((DelayValueMode.DelayValueModeOption) valueModeCombo.getSelectedItem());
			// extractDouble gets 0.0 with the range -10000 to 10000, and extractInteger gets 1
			// with the range 1 to 11.
			context.setDelayValue(Tools_Widget.extractDouble(valueField, 0.0, -10000.0, 10000.0));
			context.setDelayCount(Tools_Widget.extractInteger(countField, 1, 1, 11));
			// The setters run before saveParameters, so the save contains the new values; if one
			// setter throws, the later ones and the save are skipped.
			context.saveParameters();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
