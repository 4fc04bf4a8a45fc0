/*
 * Runs the tomography controllers against control points set in the project's interactive model.
 * Eikonal 3D must have points before it is ready, and then yields a volume that can be located at
 * a point. VNS turns the same points into layers. An FWI run without an inversion model does not
 * complete. The model is reset first, so picks held in an earlier state do not count.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographyProject;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelState;
import com.BrasaLin.Refraction.Tomography.VNS.VelocityModel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsInversion;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TomographyControllerTest
{
	@TempDir
	File dir;

	@Test
	void interactivePicksGiveVolumeAndLayers() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(new File(dir, "t").getAbsolutePath());
		ModelState state = context.getModel();
		state.reset();

		TomographyController eikonal = new TomographyController(TomographyController.TomographyKind.Eikonal3D,
				TomographyController.TomographyMethod.InteractivePicks);
		eikonal.run();
		assertFalse(eikonal.ready);	// no control points

		// Sets two points, at x 0 and x 500, with values 1000 and 2000 and fourth arguments 20 and
		// 40.
		state.setPick(0.0, 0.0, 1000.0, 20.0);
		state.setPick(500.0, 0.0, 2000.0, 40.0);
		eikonal.run();
		assertTrue(eikonal.ready);
		TomographyProject project = (TomographyProject) eikonal.getModel();
		project.locate(0.0, 0.0, true, true);
		// At the first point, the expected value weights its own 1000 by 1 and the other point's
		// 2000 by 1/101, which gives about 1009.8.
		assertEquals((1000.0 + 2000.0 / 101.0) / (1.0 + 1.0 / 101.0), project.locatedValue, 0.01);
		// The volume's innermost dimension is expected to hold five cells.
		assertEquals(5, project.velocityModel().volume[0][0].length);

		VnsInversion vns = new VnsInversion(VnsInversion.Mode.InteractivePicks);
		vns.run();
		VelocityModel layers = vns.getModel();
		// The layers are expected with the 2000 point first, alongside its 40, followed by 1000
		// with 20.
		assertArrayEquals(new float[] { 2000.0f, 1000.0f }, layers.model);
		assertArrayEquals(new float[] { 40.0f, 20.0f }, layers.tops);

		TomographyController fwi = new TomographyController(TomographyController.TomographyKind.FWI3D, TomographyController.TomographyMethod.Linear);
		// With no inversion model set, the FWI run is expected to end without completing.
		context.setInversionModel(null);
		fwi.run();
		assertFalse(fwi.completed);
		context.close();
	}
}
