package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Math.GridGeometry;
import com.SoldeBex.Math.Grid3D_Conversion;
import java.awt.Window;
import java.util.function.Consumer;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class RefractionDialogsTest
{
	/** Runs the action on the event thread once a window of the type shows (these dialogs show themselves, modally). */
	static <T extends Window> void whenOpen(Class<T> type, Consumer<T> action)
	{
		new Thread(() -> {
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

		assertEquals(1500.0, model.binSize(), 0);
		assertEquals(1500.0, grid.inlineBinSize(), 0);
	}
}
