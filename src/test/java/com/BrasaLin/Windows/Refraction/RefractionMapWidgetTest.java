/*
 * Opens an empty project and gives it a 4 by 3 bin grid and a constant-velocity model. It then
 * runs the map widget on the event thread. The test checks that the widget's first map layer holds
 * a FloatGrid whose value at every node equals |x|.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Math.LinearVelocityModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.SoldeBex.Math.Grid3D_Conversion;
import java.io.File;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RefractionMapWidgetTest
{
	@TempDir
	File dir;

	/** Run fills every node of the project's bin grid with the velocity model's two-way time there and maps it. */
	@Test
	void runMapsTheModelTimeOverTheBinGrid() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(new File(dir, "map").getAbsolutePath());
		try
		{
			Grid3D_Conversion grid = new Grid3D_Conversion(100, 100, 0, 0, 1, 1, 50, 50, 0);
			grid.setBinCounts(4, 3);
			// Hands the grid to the project, where the widget reads it when it runs.
			RefractionHelper.apply(grid);
			LinearVelocityModel model = new LinearVelocityModel();
			model.setVelocity(2000);		// along x from the origin: two-way time in ms equals |x| in m
			context.setVelocityModel(model);
			RefractionMapWidget[] widget = new RefractionMapWidget[1];
			SwingUtilities.invokeAndWait(() -> {
				widget[0] = new RefractionMapWidget();
				widget[0].frequencyField.setText("500");
				widget[0].runButton.doClick();
			});
			// The computed times are expected as the paintable of the map's first layer.
			FloatGrid times = (FloatGrid)widget[0].mapPanel.getCanvas().getLayers().get(0).paintable;
			// Expects one array per inline bin, which makes four.
			assertEquals(4, times.getValues().length);
			for (int i = 0; i < 4; i++)
				for (int j = 0; j < 3; j++)
					assertEquals(Math.abs(times.getX(i, j)), times.getValues()[i][j], 1e-3);
			assertEquals(150, Math.abs(times.getValues()[3][0] - times.getValues()[0][0]), 1e-3);	// bins 50 m apart along x
		}
		finally { context.close(); }
	}
}
