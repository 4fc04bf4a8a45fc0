package com.BrasaLin.Windows.Refraction.DelayTime;

import static com.BrasaLin.Refraction.RefractionContextTest.openProject;
import static com.BrasaLin.Windows.Refraction.RefractionDialogsTest.whenOpen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DelayTimeDialog2Test
{
	@TempDir
	File dir;

	/**
	 * Three crossline bins 50 m apart, each the midpoint of a 200 m trace whose pick grows by 10 ms a bin: the grid's
	 * delays are turned into velocities around V0 = 3000 and clamped to V0 +- 2 dV, and each trace gets its bin's.
	 * A fourth trace, 100 m long, is too short to count, and one slower than the direct wave at V1 is not refracted.
	 */
	@Test
	void delayGridBecomesAVelocityColumnAroundV0() throws Exception
	{
		File project = new File(dir, "p");
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(project.getAbsolutePath());
		Grid3D_Conversion grid = new Grid3D_Conversion(0, 0, 0, 0, 1, 1, 50, 50, 0);
		grid.setBinCounts(1, 3);
		RefractionHelper.apply(grid);
		FloatGrid bins = context.createGrid();
		context.close();

		Table_Memory rows = new Table_Memory();
		for (String name : new String[] { Tools_Ensemble.SOURCE_X, Tools_Ensemble.SOURCE_Y, Tools_Ensemble.RECEIVER_X, Tools_Ensemble.RECEIVER_Y })
			rows.column_append(name, DataType.Double);
		rows.column_append(DelayTimeCalculator.PICK, DataType.Float);
		double[][] traces = { { 0, 100, 0 }, { 1, 100, 10 }, { 2, 100, 20 }, { 2, 50, -50 }, { 0, 100, 400 } };
		for (double[] t : traces)
		{
			int r = rows.row_increment();
			double x = bins.getX(0, (int)t[0]), y = bins.getY(0, (int)t[0]);
			rows.putDouble(r, 0, x - t[1]);
			rows.putDouble(r, 1, y);
			rows.putDouble(r, 2, x + t[1]);
			rows.putDouble(r, 3, y);
			rows.putDouble(r, 4, 100 + t[2]);
		}
		openProject(project, rows);
		try
		{
			whenOpen(DelayTimeDialog2.class, d -> {
				d.columnCombo.setSelectedItem(DelayTimeCalculator.PICK);
				d.offsetField.setText("140");
				d.velocityField.setText("500");
				d.outputNameField.setText("Velocity");
				d.maxVelocityField.setText("3000");
				d.smoothingField.setText("100");
				d.okButton.doClick();
			});
			new DelayTimeDialog2();

			ITraceTable result = context.getDataset().traceTable();
			int v = result.column_indexOfColumn("Velocity");
			float[] expected = { 2800, 3000, 3200, 3200, 2800 };
			for (int r = 0; r < expected.length; r++)
				assertEquals(expected[r], result.getFloat(r, v), 1e-3, "trace " + r);
		}
		finally { context.close(); }
	}

	/** OK on a trace table without source and receiver coordinates fails the calculation: the dialog stays open, not accepted. */
	@Test
	void failedCalculationOnOkKeepsTheDialogOpenAndNotAccepted() throws Exception
	{
		Table_Memory rows = new Table_Memory();
		rows.column_append(DelayTimeCalculator.PICK, DataType.Float);
		rows.putFloat(rows.row_increment(), 0, 100);
		RefractionContext context = openProject(new File(dir, "p"), rows);
		boolean[] openAfterOk = new boolean[1];
		try
		{
			whenOpen(DelayTimeDialog2.class, d -> {
				d.columnCombo.setSelectedItem(DelayTimeCalculator.PICK);
				d.okButton.doClick();
				openAfterOk[0] = d.isShowing();
			});
			DelayTimeDialog2 dialog = new DelayTimeDialog2();
			assertFalse(dialog.accepted, "accepted after a failed calculation");
			assertTrue(openAfterOk[0], "dialog closed after a failed calculation");
		}
		finally { context.close(); }
	}
}
