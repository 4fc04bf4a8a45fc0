/*
 * Checks that the SEG-Y wizard's file page reports itself incomplete when its dictionary file
 * loads but has no source or receiver coordinate entries.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyFileWizardPageTest
{
	@TempDir
	File dir;

	/** A dictionary file that opens but lacks the source and receiver coordinates leaves the page incomplete. */
	@Test
	void dictionaryWithoutCoordinatesLeavesThePageIncomplete() throws Exception
	{
		File file = new File(dir, "records.sgd");
		// The file holds only two tab-separated entries, FIELD_RECORD and CHANNEL.
		Files.write(file.toPath(), "SEGY\tFIELD_RECORD\t1\t1\t8\tNone\t1\nSEGY\tCHANNEL\t1\t1\t12\tNone\t1\n".getBytes());
		SegyWizardSettings settings = new SegyWizardSettings();
		settings.dictionary.setOpenFileName(file.getPath());
		assertTrue(settings.dictionary.isFileNameValid());
		// Starts at true, so the assertion passes only if the page itself answers false, which it
		// does on the event thread.
		AtomicBoolean complete = new AtomicBoolean(true);
		SwingUtilities.invokeAndWait(() -> complete.set(new SegyFileWizardPage(settings).isComplete()));
		assertFalse(complete.get());
	}
}
