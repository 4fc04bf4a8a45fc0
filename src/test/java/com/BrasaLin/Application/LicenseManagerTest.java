/*
 * Runs LicenseManager's check against an empty temporary licence file and drives the licence
 * dialog it opens. The check runs on a pool thread while the test thread polls the open windows
 * for the dialog, then makes its edits and clicks on the Swing event thread through invokeAndWait,
 * so each assert sees a finished click. The test reads the refusal text, retries with a new server
 * and port and is refused again, then cancels, which ends the check with false. A second test
 * turns on the plugin manager's config check and expects the check to fail with a link error, then
 * turns the flag off again.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LicenseManagerTest
{
	/**
	 * Runs once when the class loads, so the preferences root is already moved before any test
	 * calls loadPreferences; if the directory cannot be made, class set-up fails and no test runs.
	 */
	static
	{
		// keep the test's preferences away from the user's own
		try
		{
			System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Tries up to 100 times, 100 ms apart, so about 10 s in all. Each time it looks only at the
	 * direct children of each showing JDialog's content pane and returns the first LicenseDialog
	 * it finds; fail throws, so its return value is never used.
	 */
	private static LicenseDialog waitForDialog() throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
					for (Component c : ((JDialog) w).getContentPane().getComponents())
						if (c instanceof LicenseDialog)
							return (LicenseDialog) c;
			Thread.sleep(100);
		}
		return fail("the licence dialog was not shown");
	}

	@Test
	void startShowsTheRefusalAndARetryIsRefusedAgain() throws Exception
	{
		// The licence file exists but is empty, which is the file the expected refusal comes from.
		File licenseFile = File.createTempFile("licence", ".lic");
		licenseFile.deleteOnExit();
		LicenseManager manager = LicenseManager.getInstance();
		manager.loadPreferences();
		manager.setLicenseFilePath(licenseFile.getPath());

		// The check is started off the test thread because it does not finish until the dialog is
		// closed, as the get after cancel shows; the test thread has to stay free to find and
		// drive the dialog.
		CompletableFuture<Boolean> check = CompletableFuture.supplyAsync(
			() -> manager.checkLicense(Main.FEATURE, ChangeLog_Flatirons.singleton()));
		LicenseDialog dialog = waitForDialog();

		assertFalse(manager.isCheckedOut());
		assertEquals(manager.getErrorMessage(), dialog.messageLabel.getText());
		assertTrue(dialog.messageLabel.getText().contains("refused"));

		// invokeAndWait returns only after the click has been handled on the event thread. The
		// asserts then show that a second refusal keeps the dialog open with result false, and
		// that the typed server still reaches the manager.
		SwingUtilities.invokeAndWait(() -> {
			dialog.serverField.setText("licence-host");
			dialog.portField.setText("27000");
			dialog.retryButton.doClick();
		});
		assertFalse(dialog.getResult());
		assertTrue(dialog.isShowing());
		assertTrue(dialog.messageLabel.getText().contains("refused"));
		assertEquals("licence-host", manager.getServer());

		SwingUtilities.invokeAndWait(() -> dialog.cancelButton.doClick());
		// The 10 s limit on get makes a check that never returns fail the test instead of hanging
		// it.
		assertFalse(check.get(10, TimeUnit.SECONDS));
		assertFalse(dialog.isShowing());
	}

	@Test
	void configCheckWithoutTheNativeLibraryStopsTheCheck()
	{
		// The config flag lives on a shared singleton, so finally sets it back to false even when
		// the assert fails.
		PluginManager.singleton().setCheckConfig(true);
		try
		{
			// A new LicenseManager is built here so that the singleton's preferences and licence
			// path from the other test are not used.
			assertThrows(UnsatisfiedLinkError.class,
				() -> new LicenseManager().checkLicense(Main.FEATURE, ChangeLog_Flatirons.singleton()));
		}
		finally
		{
			PluginManager.singleton().setCheckConfig(false);
		}
	}
}
