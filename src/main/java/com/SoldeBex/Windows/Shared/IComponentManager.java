/*
 * Declares operations only: components are asked for by class name with a title and a tool tip,
 * and the close operations take no arguments.
 */
package com.SoldeBex.Windows.Shared;

import java.awt.Component;

/** Shows the program's components in the main window's tab areas; every menu reaches it through SharedApplicationData. */
public interface IComponentManager {

	/** Creates the component from its class name and shows it; with single set, an open one of that class is selected instead. */
	public Component showComponent(String className, String title, String toolTip, boolean single);

	/** Shows a new component that the close operations leave open, and returns it. */
	public Component showAndLockComponent(String className, String title, String toolTip);

	/**
	 * Takes no argument, so which component it closes is left to the implementation.
	 */
	public void closeSelectedComponent();

	public void closeAllComponents();

	public void closeLeftSelectedComponent();

	public void closeRightSelectedComponent();

	public void closeAllLeftComponents();

	public void closeAllRightComponents();
	}
