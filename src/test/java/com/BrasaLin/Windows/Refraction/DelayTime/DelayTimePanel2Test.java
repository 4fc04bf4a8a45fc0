/*
 * Checks that the model-builder panel, opened through the delay-time menu, can start its wizard on
 * a project without models. The main window is created first. The panel is then fetched from the
 * shared component manager, and the test passes once a WizardDialog appears and is disposed.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.SoldeBex.Shared.SharedApplicationData;
import java.awt.Window;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class DelayTimePanel2Test
{
	/** The delay-time menu's model panel runs its wizard on the model it starts with, on a project without models. */
	@Test
	void wizardOpensOnTheStartingModel() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> Main.createMainWindow());
		DelayTimeMenu menu = new DelayTimeMenu(new JMenuBar());
		try
		{
			SwingUtilities.invokeAndWait(menu.modelBuilderItem::doClick);
			DelayTimePanel2 panel = (DelayTimePanel2) SharedApplicationData.singleton().getComponentManager()
					.showComponent(DelayTimePanel2.class.getName(), null, null, true);
			// invokeLater is used because the wizard is modal. find waits up to about 10 seconds
			// for the wizard and then disposes it.
			SwingUtilities.invokeLater(panel.wizardButton::doClick);
			SwingUtilities.invokeAndWait(DelayTimeDialogTest.find(WizardDialog.class)::dispose);
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		}
	}
}
