package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionContextTest;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionModel;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

public class MoveoutTrendDialogTest
{
	@TempDir
	File dir;

	public interface Script { void run() throws Exception; }

	/** A project whose traces (offset, pick) are 100 m at 100 ms, 300 m at 210 ms and 500 m at 190 ms, with an empty output column. */
	RefractionContext openProject() throws Exception
	{
		File project = new File(dir, "moveout");
		Table_Memory template = new Table_Memory();
		template.column_append(Tools_Ensemble.SHOT_ID, DataType.Int);
		template.column_append(Tools_Ensemble.OFFSET, DataType.Float);
		template.column_append(DelayTimeCalculator.PICK, DataType.Float);
		template.column_append("Fitted", DataType.Float);
		for (float[] r : new float[][] { { 100, 100 }, { 300, 210 }, { 500, 190 } })
		{
			int row = template.row_increment();
			template.putInt(row, 0, 1);
			template.putFloat(row, 1, r[0]);
			template.putFloat(row, 2, r[1]);
		}
		RefractionContext context = RefractionContextTest.openProject(project, template);
		return context;
	}

	public static <T extends Component> T find(Component c, Class<T> type)
	{
		if (type.isInstance(c)) return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (find(child, type) != null) return find(child, type);
		return null;
	}

	/** The component of the type in a showing window, once one shows. */
	public static <T extends Component> T await(Class<T> type) throws Exception
	{
		for (int i = 0; i < 500; i++, Thread.sleep(20))
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, type) != null) return find(w, type);
		throw new AssertionError("no " + type.getSimpleName() + " showed");
	}

	/** Opens the modal dialog while the script works it; a failing script closes the windows and its error is thrown. */
	public static void withDialog(Runnable opener, Script script) throws Throwable
	{
		Throwable[] failure = new Throwable[1];
		Thread t = new Thread(() -> {
			try { script.run(); }
			catch (Throwable e)
			{
				failure[0] = e;
				for (Window w : Window.getWindows()) SwingUtilities.invokeLater(w::dispose);
			}
		});
		t.start();
		opener.run();
		t.join(20000);
		if (failure[0] != null) throw failure[0];
	}

	/** The user's trend, as the edit handler hands it over: 100 ms at 100 m, 200 ms at 500 m. */
	static void enterTrend(RefractionWindow2 window)
	{
		window.modelEventSource.dragging = false;
		window.modelEventSource.modelPointCount = 2;
		window.modelEventSource.modelX = new double[] { 500, 100 };
		window.modelEventSource.modelY = new double[] { 200, 100 };
		window.handleGenericObjectListener(window.modelEventSource, null);
	}

	@Test
	void trendEnteredInTheWindowSelectsThePicksAndStaysWithTheProject() throws Throwable
	{
		RefractionContext context = openProject();
		try
		{
			withDialog(MoveoutTrendDialog::new, () -> {
				MoveoutTrendDialog d = await(MoveoutTrendDialog.class);
				SwingUtilities.invokeAndWait(() -> {
					enterTrend(d.trendPanel);
					// the window lists the trace table's columns under a prefix that is a hidden string: choose the column here
					d.trendPanel.tableColumnCombo = new ComboStringListWrapper();
					d.trendPanel.tableColumnCombo.addItem("Fitted");
				});
				SwingUtilities.invokeLater(d.trendPanel.computeButton::doClick);
				JOptionPane confirm = await(JOptionPane.class);
				SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.YES_OPTION));
				JOptionPane done = await(JOptionPane.class);
				SwingUtilities.invokeAndWait(() -> done.setValue(JOptionPane.OK_OPTION));
				SwingUtilities.invokeLater(d.okButton::doClick);
			});
			ITraceTable traces = context.getDataset().traceTable();
			int fitted = traces.column_indexOfColumn("Fitted");
			assertEquals(100f, traces.getFloat(0, fitted));
			assertEquals(-9999f, traces.getFloat(1, fitted));	// 60 ms off the trend's 150 ms, more than the 40 ms tolerance
			assertEquals(190f, traces.getFloat(2, fitted));
			ParameterTree archived = new ParameterTree();
			archived.read(context.modelArchive().path);
			RefractionModel kept = new RefractionModel();
			kept.load(archived);
			assertArrayEquals(new double[] { 100, 500 }, kept.modelX, 0);
			assertArrayEquals(new double[] { 100, 200 }, kept.modelY, 0);
		}
		finally { context.close(); }
	}

	/** Save keeps the model in a file it loads back from; Export writes the branches as a table. */
	@Test
	void saveWritesTheModelAndExportTheBranchTable() throws Throwable
	{
		File saved = new File(dir, "trend.par"), exported = new File(dir, "trend.txt");
		RefractionContext context = openProject();
		try
		{
			withDialog(MoveoutTrendDialog::new, () -> {
				MoveoutTrendDialog d = await(MoveoutTrendDialog.class);
				SwingUtilities.invokeAndWait(() -> enterTrend(d.trendPanel));
				for (Object[] step : new Object[][] { { d.saveButton, saved }, { d.exportButton, exported } })
				{
					SwingUtilities.invokeLater(((javax.swing.JButton) step[0])::doClick);
					JFileChooser chooser = await(JFileChooser.class);
					SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile((File) step[1]); chooser.approveSelection(); });
				}
				SwingUtilities.invokeLater(d.cancelButton::doClick);
			});
			ParameterTree file = new ParameterTree();
			file.read(saved.getPath());
			RefractionModel model = new RefractionModel();
			model.load(file);
			assertArrayEquals(new double[] { 100, 500 }, model.modelX, 0);
			assertEquals(Arrays.asList("offset\ttime\tvelocity", "100.0\t100.0\t1.0", "500.0\t200.0\t4.0"), Files.readAllLines(exported.toPath()));
		}
		finally { context.close(); }
	}
}
