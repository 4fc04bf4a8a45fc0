/*
 * Keeps one double value in step with a slider and a text field laid out in a horizontal row,
 * after an optional check box and a label. The slider only has integer positions 0 to steps, so
 * setValue maps the value onto a position and stateChanged maps a position back onto min..max. The
 * updating flag is raised while setValue moves the slider itself, so the change event this causes
 * is ignored. The listener hears of slider moves once a drag ends, of Enter in the field and of
 * check box clicks.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A value between a minimum and a maximum, set with a slider or typed in a field; with a check box when given its label.
 * A typed value outside the range is brought back into it while the range is locked, else it widens the range.
 * The listener hears of every change the user makes.
 */
public class SliderWidget extends LinearLayoutWidget implements ActionListener, ChangeListener {

	/**
	 * Resolution of the slider: min..max is cut into this many equal steps, so a dragged value
	 * moves in thousandths of the range.
	 */
	protected static final int steps = 1000;
	/**
	 * Shows at most four decimals and no trailing zeros: 2.5 shows as 2.5, one third as 0.3333.
	 */
	protected static final DecimalFormat format = new DecimalFormat("0.####");
	protected IParameterWidgetListener listener;
	protected JCheckBox checkBox = null;
	protected JSlider slider = new JSlider(0, steps);
	protected JTextField valueField = new JTextField(6);
	protected double value, min, max;
	protected boolean rangeLocked = true;
	/**
	 * True only while setValue moves the slider, so stateChanged does not turn that move back into
	 * a value and a notification.
	 */
	protected boolean updating = false;

	public SliderWidget(IParameterWidgetListener temp_Listener, String temp_CheckLabel, String temp_Label, int temp_Gap, double temp_Value, double temp_Min, double temp_Max) {
		super(Direction.Horizontal, temp_Gap, null);
		this.listener = temp_Listener;
		this.min = temp_Min;
		this.max = temp_Max;
		if (temp_CheckLabel != null) {
			this.checkBox = new JCheckBox(temp_CheckLabel);
			this.checkBox.addActionListener(this);
			addComponent(this.checkBox, 0);
		}
		addComponent(new JLabel(temp_Label), 0);
		// Only the slider has weight, so it takes all the spare width of the row.
		addComponent(this.slider, 10);
		addComponent(this.valueField, 0);
		// The value is set before the slider and field listeners are attached, so building the
		// widget sends no notification.
		setValue(temp_Value);
		this.slider.addChangeListener(this);
		this.valueField.addActionListener(this);
	}
	public double getDoubleValue() {
		return this.value;
	}
	public boolean isCheckSelected() {
		// False when the widget was built without a check label.
		return this.checkBox != null && this.checkBox.isSelected();
	}
	/**
	 * Only decides how later typed values are handled; the current range is left as it is.
	 */
	public void setRangeLocked(boolean temp_Locked) {
		this.rangeLocked = temp_Locked;
	}
	protected void setValue(double temp_Value) {
		this.value = temp_Value;
		this.updating = true;
		// Example: min 0, max 10 and value 2.5 give round(1000 * 2.5 / 10) = 250; with an empty or
		// inverted range (max <= min) the slider goes to 0 instead of dividing by zero.
		this.slider.setValue(this.max > this.min ? (int) Math.round(steps * (temp_Value - this.min) / (this.max - this.min)) : 0);
		this.valueField.setText(format.format(temp_Value));
		this.updating = false;
	}
	public void stateChanged(ChangeEvent e) {
		try {
			if (this.updating) return;
			// Inverse of the mapping in setValue: position 250 with min 0 and max 10 gives 0 + 10
			// * 250 / 1000 = 2.5.
			this.value = this.min + (this.max - this.min) * this.slider.getValue() / steps;
			this.valueField.setText(format.format(this.value));
			// The field follows every move of a drag, but the listener hears only once the knob is
			// released.
			if (!this.slider.getValueIsAdjusting()) notifyListener();
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); }
	}
	public void actionPerformed(ActionEvent e) {
		try {
			// Check box clicks also land here; they skip the parsing and only notify.
			if (e.getSource() == this.valueField) {
				double typed;
				// Text that does not parse puts the last good value back in the field and returns
				// without notifying.
				try { typed = Double.parseDouble(this.valueField.getText().trim()); }
				catch (NumberFormatException temp_Ex) { setValue(this.value); return; }
				// Locked, a range of 0..10 and a typed 12 give 10; unlocked, the 12 raises max to
				// 12, so the slider lands at its end (1000).
				if (this.rangeLocked) typed = Math.max(this.min, Math.min(this.max, typed));
				else { this.min = Math.min(this.min, typed); this.max = Math.max(this.max, typed); }
				setValue(typed);
			}
			notifyListener();
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); }
	}
	protected void notifyListener() {
		if (this.listener != null) this.listener.handleParameterWidgetChanged(this);
	}
}
