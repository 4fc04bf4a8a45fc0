/*
 * Tests the grid settings dialog, the refraction dialog and the refraction panel by driving their
 * Swing widgets. The two dialogs show themselves modally from their constructors. Each test
 * therefore first queues its answers with whenOpen, whose thread finds the window, fills it and
 * disposes it on the event thread. Only then does the test call the constructor, which returns
 * once the window has closed.
 */
package com.BrasaLin.Windows.Refraction;

import static com.BrasaLin.Refraction.RefractionContextTest.openProject;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Math.GridGeometry;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Math.Grid3D_Conversion;
import java.awt.Window;
import java.io.File;
import javax.swing.JDialog;
import java.util.function.Consumer;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RefractionDialogsTest
{
	@TempDir
	File dir;

	/** Runs the action on the event thread once a window of the type shows (these dialogs show themselves, modally). */
	public static <T extends Window> void whenOpen(Class<T> type, Consumer<T> action)
	{
		new Thread(() -> {
			// Polls every 20 ms for about 10 seconds. The window is disposed after the action, so
			// the modal call returns even when the action leaves the window open.
			for (int i = 0; i < 500; i++)
			{
				for (Window w : Window.getWindows())
					if (type.isInstance(w) && w.isShowing())
					{
						SwingUtilities.invokeLater(() -> { action.accept(type.cast(w)); w.dispose(); });
						return;
					}
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
		}).start();
	}

	@Test
	void gridSettingsTakeDegreesClampedBinsAndNegativeOrigins() throws Exception
	{
		Grid3D_Conversion grid = new Grid3D_Conversion();
		whenOpen(GridSettingsDialog.class, d -> {
			d.angleField.setText("30");
			d.inlineBinSizeField.setText("5");
			d.crosslineBinSizeField.setText("40");
			d.originXField.setText("-1500");
			d.originYField.setText("-250.5");
			d.okButton.doClick();
		});
		new GridSettingsDialog(grid, 0, 0, 0);

		// 30 degrees is stored as pi/6 radians. The inline bin size typed as 5 must come back as
		// 10, while 40 and the negative origins are kept as typed.
		assertEquals(Math.PI / 6, grid.inlineAngle(), 1e-12);
		assertEquals(10.0, grid.inlineBinSize(), 0);
		assertEquals(40.0, grid.crosslineBinSize(), 0);
		assertEquals(-1500.0, grid.originX(), 0);
		assertEquals(-250.5, grid.originY(), 0);
	}

	@Test
	void refractionDialogGivesGridAndModelTheSameLargeBinSize() throws Exception
	{
		Grid3D_Conversion grid = new Grid3D_Conversion();
		GridGeometry model = new GridGeometry();
		whenOpen(RefractionDialog.class, d -> {
			d.binSizeField.setText("1500");
			d.okButton.doClick();
		});
		new RefractionDialog(grid, model, 0, 0, 0);

		// A bin size of 1500 must reach both the model and the grid's inline bin size.
		assertEquals(1500.0, model.binSize(), 0);
		assertEquals(1500.0, grid.inlineBinSize(), 0);
	}

	/** After the rebin button has run (and its message is closed), the accept button still reaches the callback. */
	@Test
	void refractionPanelAcceptsAfterARebin() throws Exception
	{
		Table_Memory rows = new Table_Memory();
		rows.column_append("shot", DataType.Int);
		rows.putInt(rows.row_increment(), 0, 1);
		RefractionContext context = openProject(new File(dir, "p"), rows);
		try
		{
			int[] accepted = new int[1];
			RefractionPanel.Callback callback = new RefractionPanel.Callback() {
				public void onAccept(RefractionPanel panel) { accepted[0]++; }
				public void onFinish(RefractionPanel panel) { }
			};
			// Registered first because the rebin's message shows modally inside doClick on the
			// event thread. The dispose that whenOpen queues runs in that message's own event
			// loop.
			whenOpen(JDialog.class, d -> { });		// the rebin's message
			SwingUtilities.invokeAndWait(() -> {
				RefractionPanel panel = new RefractionPanel(true, callback, false);
				panel.rebinButton.doClick();
				panel.acceptButton.doClick();
			});
			// The single accept click must produce exactly one onAccept call.
			assertEquals(1, accepted[0]);
		}
		finally { context.close(); }
	}
}
