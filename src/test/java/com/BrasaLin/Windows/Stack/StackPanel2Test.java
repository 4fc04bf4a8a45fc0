/*
 * Exercises StackPanel2 against the RefractionContext instance. The first test prepares two
 * stacks, selects one through the panel's selector and runs the panel's worker over four hand-made
 * traces. The second writes a one-shot sparse CMP gather into a project, loads two velocity
 * functions into the panel's stack and checks that a map pick with gathers shown chooses the
 * nearer one. Each test closes the context at its end, the second in a finally block.
 */
package com.BrasaLin.Windows.Stack;

import static com.BrasaLin.Refraction.RefractionContextTest.openProject;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackManager;
import com.BrasaLin.Stack.VelocityModel;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StackPanel2Test
{
	@TempDir
	File dir;

	@Test
	void choosesAStackAndShowsTheProcessedGather() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(Files.createTempDirectory("project").toString());
		StackManager manager = context.getStackManager();
		manager.prepareStack("Stack 1");
		manager.prepareStack("Stack 2");

		StackPanel2 panel = new StackPanel2();
		// Two stacks were prepared just above, so the selector is expected to list exactly two
		// entries.
		assertEquals(2, panel.sourceSelector.getItemCount());
		panel.sourceSelector.setSelectedItem("Stack 2");
		// One selection must reach both the panel's key and its view panel's key.
		assertEquals("Stack 2", panel.stackKey);
		assertEquals("Stack 2", panel.viewPanel.stackKey);

		for (int t = 0; t < 4; t++)
		{
			float[] s = new float[100];
			// Each of the four traces is 100 zero samples with one spike at sample 10 + t, so the
			// spikes fall at samples 10, 11, 12 and 13.
			s[10 + t] = 1f;
			panel.traces.addTrace().data().insertArray(s, s.length);
		}
		// The asserts right after expect the view panel to hold all four traces and exactly one
		// canvas layer once this call returns.
		panel.runWorker(true);
		assertNotNull(panel.viewPanel.ensemble);
		assertEquals(4, panel.viewPanel.ensemble.traceCount());
		assertEquals(1, panel.viewPanel.getCanvas().getLayers().size());
		context.close();
	}

	/**
	 * The project's one sparse CMP gather lies at (50000, 50000); of the stack's two velocity functions, one is at
	 * the origin and one at the CMP. A pick on the map with the gathers shown selects the one at the CMP.
	 */
	@Test
	void aPickWithGathersShownSelectsTheFunctionNearestTheCmp() throws Exception
	{
		File project = new File(dir, "p");
		project.mkdirs();
		Ensemble shot = new Ensemble();
		String[] names = { Tools_Ensemble.SOURCE_X, Tools_Ensemble.SOURCE_Y, Tools_Ensemble.RECEIVER_X, Tools_Ensemble.RECEIVER_Y };
		for (String name : names)
			shot.dictionary().addEntry(Tools_Ensemble.GROUP, name, DataType.Double);
		shot.addTrace().data().insertArray(new float[] { 0, 1, 0 }, 3);
		// The header slots follow the order of names: source at (49000, 50000) and receiver at
		// (51000, 50000), whose midpoint is the CMP at (50000, 50000).
		double[] xy = { 49000, 50000, 51000, 50000 };
		for (int i = 0; i < xy.length; i++)
			shot.trace(0).header().putDouble(i, xy[i]);
		SparseCmpGatherManager gathers = new SparseCmpGatherManager(project.getPath());
		gathers.prepare(1000.0, 0.1);
		gathers.append(shot);
		gathers.flush(true);

		Table_Memory rows = new Table_Memory();
		rows.column_append(Tools_Ensemble.SHOT_ID, DataType.Int);
		rows.putInt(rows.row_increment(), 0, 1);
		RefractionContext context = openProject(project, rows);
		try
		{
			StackManager manager = context.getStackManager();
			manager.prepareStack("Stack 1");
			File functions = new File(dir, "velocity.txt");
			// Each line starts with a function's position, (0, 0) and then (50000, 50000),
			// followed by its values.
			Files.write(functions.toPath(), "0 0 0 1500 1000 2500\n50000 50000 0 1800 1000 3000\n".getBytes());

			StackPanel2 panel = new StackPanel2();
			VelocityModel model = manager.getVelocityModel(panel.stackKey);
			model.load(functions.getPath());
			// The pick below must run with the gathers shown, the case the test's doc comment
			// describes.
			panel.showGathersCheck.doClick();
			panel.pickHandler.worldX = 50100;
			// The pick at (50100, 49900) is about 141 from the CMP and about 70,700 from the
			// origin, so the function at the CMP is the expected choice.
			panel.pickHandler.worldY = 49900;
			panel.onPickEvent();
			// assertSame checks identity; index 1 is the second line of the velocity file, the
			// function at the CMP.
			assertSame(model.functions.get(1), model.selected);
		}
		finally { context.close(); }
	}
}
