/*
 * Hooks a WizardDialog calls on its pages; every method but getListener defaults to doing nothing
 * or, for isComplete, to true.
 */
package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.GenericObjectListener;

/**
 * A page of a wizard. The wizard loads it and enters it when shown; it applies its values and exits it when left
 * forward (only exits it when left back). Next and Finish are offered while the page is complete; the page's
 * listener, if any, tells the wizard to ask again.
 */
public interface WizardPage {

	/**
	 * May return null, and the dialog then does not subscribe to the page.
	 */
	public GenericObjectListener getListener();

	public default boolean isComplete() { return true; }

	public default void loadValues() {}

	public default void refresh() {}

	public default void onEnter() {}

	public default void applyValues() {}

	public default void onExit() {}
}
