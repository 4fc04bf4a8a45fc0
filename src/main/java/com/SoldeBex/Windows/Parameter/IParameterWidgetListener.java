/*
 * ParameterManager calls it with the event source, the text field in which the user entered a
 * value.
 */
package com.SoldeBex.Windows.Parameter;

/**
 * Hears of a change made in a parameter widget.
 */
public interface IParameterWidgetListener {
	public void handleParameterWidgetChanged(Object widget);
}
