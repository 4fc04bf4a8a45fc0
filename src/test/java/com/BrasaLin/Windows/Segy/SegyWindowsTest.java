/*
 * Tests SEG-Y windows against a small file written by writeSegy: the header-range filter dialog,
 * the header browser and text header widgets, and the main dialog's copy-window item. The filter
 * test opens its dialog from a separate thread, because the constructor blocks while the modal
 * dialog shows. It then finds the window by polling and drives it on the event thread.
 */
package com.BrasaLin.Windows.Segy;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Seismic.Segy.Segy;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyWindowsTest
{
	@TempDir
	Path dir;

	//	three big-endian IEEE traces of 2 samples; field record 100+t at byte 9
	Path writeSegy() throws Exception
	{
		// 3200 text bytes plus a 400-byte binary header make 3600. Each trace is a 240-byte header
		// and two 4-byte samples, 248 bytes, so the file is 3600 + 744 = 4344 bytes.
		ByteBuffer b = ByteBuffer.allocate(3600 + 3 * 248);
		for (int i = 0; i < 3200; i++) b.put(i, (byte)'A');
		// ByteBuffer writes big-endian by default. At the binary header's standard offsets these
		// are the sample interval (1000), the samples per trace (2) and format code 5, IEEE float.
		b.putShort(3216, (short)1000);
		b.putShort(3220, (short)2);
		b.putShort(3224, (short)5);
		for (int t = 0; t < 3; t++)
		{
			b.putInt(3600 + t * 248 + 8, 100 + t);
			// Only the first sample is set, to 0, 0.5 and 1.0 for traces 0 to 2, and the second
			// sample stays zero.
			b.putFloat(3600 + t * 248 + 240, 0.5f * t);
		}
		Path p = dir.resolve("in.sgy");
		Files.write(p, b.array());
		return p;
	}

	@Test
	void filterDialogCopiesTheTracesInTheHeaderRange() throws Exception
	{
		Path in = writeSegy();
		Path out = dir.resolve("out.sgy");
		Thread opener = new Thread(() -> {
			try { SwingUtilities.invokeAndWait(() -> new SegyFilterDialog()); } catch (Exception e) { }
		});
		opener.start();
		SegyFilterDialog found = null;
		for (int i = 0; (i < 200) && (found == null); i++)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if ((w instanceof SegyFilterDialog) && w.isShowing()) found = (SegyFilterDialog)w;
		}
		assertNotNull(found);
		SegyFilterDialog dialog = found;
		SwingUtilities.invokeAndWait(() -> {
			dialog.inputPathWidget.setPath(in.toString());
			dialog.outputPathWidget.setPath(out.toString());
			// Byte 9 holds 100, 101 and 102, so the range 101 to 102 keeps traces 1 and 2 and
			// drops trace 0.
			dialog.indexField.setText("9");
			dialog.firstValueField.setText("101");
			dialog.secondValueField.setText("102");
			dialog.okButton.doClick();
		});
		opener.join(5000);
		assertFalse(dialog.isShowing());

		Segy copy = new Segy();
		copy.setFileName(out.toString());
		assertEquals(2, copy.traceCount());
		byte[] all = Files.readAllBytes(in);
		byte[] expected = new byte[3600 + 2 * 248];	//	the input without its first trace
		System.arraycopy(all, 0, expected, 0, 3600);
		System.arraycopy(all, 3600 + 248, expected, 3600, 2 * 248);
		assertArrayEquals(expected, Files.readAllBytes(out));
	}

	@Test
	void headerBrowserAndTextHeaderFollowTheOpenedFile() throws Exception
	{
		Path in = writeSegy();
		Segy segy = new Segy();
		IntegrityCheck[] check = new IntegrityCheck[1];
		SegyTextHeaderWidget[] text = new SegyTextHeaderWidget[1];
		SwingUtilities.invokeAndWait(() -> {
			check[0] = new IntegrityCheck(segy);
			text[0] = new SegyTextHeaderWidget(segy);
			//	the option names are hidden strings: give the combo four named options, then take the first
			//	(the platform charset)
			text[0].encodingCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "0", "1", "2", "3" }));
			text[0].encodingCombo.setSelectedIndex(0);
			segy.setFileName(in.toString());
		});
		assertEquals(3, check[0].headerModel.loadedTraces);
		assertEquals("101", check[0].headerModel.getValueAt(8, 2));
		assertEquals(1.0f, Float.parseFloat(check[0].traceTable.getTable().getModel().getValueAt(0, 3).toString()));
		// Forty text lines of 80 characters cover the 3200-byte text header, and each line is all
		// 'A'.
		assertEquals(40, text[0].textList.getModel().getSize());
		assertEquals("A".repeat(80), text[0].textList.getModel().getElementAt(39));
	}

	/** Asking a copied window for its flavors leaves the dialogs' state clear; set, it makes windowed compression write a plain copy over its result. */
	@Test
	void askingACopiedWindowForItsFlavorsLeavesTheDialogStateClear() throws Exception
	{
		SegyMainDialog[] dialog = new SegyMainDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new SegyMainDialog(false));
		try
		{
			SwingUtilities.invokeAndWait(() -> dialog[0].copyWindowItem.doClick());
			Transferable copied = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			// The copied window is offered as an image only, not as text.
			assertFalse(copied.isDataFlavorSupported(DataFlavor.stringFlavor));
			assertTrue(copied.isDataFlavorSupported(DataFlavor.imageFlavor));
			assertEquals(0, SegyMainDialog.getState());
		}
		finally { SwingUtilities.invokeAndWait(() -> dialog[0].dispose()); }
	}
}
