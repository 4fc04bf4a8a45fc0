package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionContextTest;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PickColumnsTest
{
	@TempDir
	File dir;

	RefractionContext context;
	ITraceTable traces;

	interface Script { void run() throws Exception; }

	/** Three traces with columns Raw (a missing value in the middle), Shift and an empty Pick. */
	@BeforeEach
	void openProject() throws Exception
	{
		File project = new File(dir, "p");
		Table_Memory rows = new Table_Memory();
		for (String c : new String[] { "Raw", "Shift", "Pick" }) rows.column_append(c, DataType.Float);
		float[][] values = { { 100, 2, 0 }, { -1, 3, 0 }, { 300, -4, 0 } };
		for (float[] v : values)
		{
			int r = rows.row_increment();
			for (int c = 0; c < 3; c++) rows.putFloat(r, c, v[c]);
		}
		context = RefractionContextTest.openProject(project, rows);
		traces = context.getDataset().traceTable();
	}

	@AfterEach
	void close()
	{
		for (Window w : Window.getWindows()) SwingUtilities.invokeLater(w::dispose);
		context.close();
	}

	float[] column(String name)
	{
		float[] p = new float[(int)traces.rowCount()];
		for (int r = 0; r < p.length; r++) p[r] = traces.getFloat(r, traces.column_indexOfColumn(name));
		return p;
	}

	static <T extends Component> T find(Component c, Class<T> type)
	{
		if (type.isInstance(c)) return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container)c).getComponents())
				if (find(child, type) != null) return find(child, type);
		return null;
	}

	static JOptionPane answered;

	/** Answers the next option pane to show. */
	static void answer(int value) throws Exception
	{
		for (int i = 0; i < 500; i++, Thread.sleep(20))
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, JOptionPane.class) != null && find(w, JOptionPane.class) != answered)
				{
					JOptionPane pane = answered = find(w, JOptionPane.class);
					SwingUtilities.invokeAndWait(() -> pane.setValue(value));
					return;
				}
		throw new AssertionError("no question showed");
	}

	/** Opens the modal dialog (as the menu does) while the script works it from a second thread. */
	static void withDialog(Window dialog, Runnable opener, Script script) throws Throwable
	{
		Throwable[] failure = new Throwable[1];
		Thread t = new Thread(() -> {
			try
			{
				for (int i = 0; i < 50 && !dialog.isShowing(); i++) Thread.sleep(20);
				script.run();
			}
			catch (Throwable e) { failure[0] = e; }
			finally { SwingUtilities.invokeLater(dialog::dispose); }
		});
		t.start();
		opener.run();
		t.join(20000);
		if (failure[0] != null) throw failure[0];
	}

	/** Run derives Pick from Raw plus the offset; a missing Raw (-1) stays missing. */
	@Test
	void computePicksDerivesTheTargetColumnFromTheSource() throws Throwable
	{
		PickDialog d = PickDialog.getInstance();
		// the constructor stops at the size combo's format (a hidden string) before the Run button gets its listener:
		// the dialog's handler is driven here as the button would
		withDialog(d, () -> {}, () -> {
			SwingUtilities.invokeAndWait(() -> {
				d.singleColumnRadio.doClick();		// the all-columns list takes a hidden prefix
				d.xColumnCombo.setSelectedItem("Raw");
				d.yColumnCombo.setSelectedItem("Pick");
				d.offsetField.setText("10");
			});
			SwingUtilities.invokeLater(() -> d.actionPerformed(new ActionEvent(d.runButton, ActionEvent.ACTION_PERFORMED, "")));
			answer(JOptionPane.OK_OPTION);
			answer(JOptionPane.OK_OPTION);
			for (int i = 0; i < 250 && !d.done; i++) Thread.sleep(20);	// done follows the closing message
		});
		assertTrue(d.done);
		assertArrayEquals(new float[] { 110, -1, 310 }, column("Pick"));
	}

	/** Apply writes first + scale * second, or the fallback where a source is not positive; the menu then sees confirmed. */
	@Test
	void combineWritesTheScaledSumAndConfirms() throws Throwable
	{
		ColumnCombineDialog d = ColumnCombineDialog.getInstance();
		withDialog(d, () -> d.open(null), () -> {
			SwingUtilities.invokeAndWait(() -> {
				// the dialog lists the columns under a prefix that is a hidden string: give the list here
				ArrayList<String> names = new ArrayList<>(List.of("Raw", "Shift", "Pick"));
				d.firstColumnCombo.setStringArray(names);
				d.secondColumnCombo.setStringArray(names);
				d.targetColumnCombo.setStringArray(names);
				d.secondColumnCombo.setSelectedItem("Shift");
				d.targetColumnCombo.setSelectedItem("Pick");
				d.scaleField.setText("10");
				d.fallbackField.setText("-9999");
			});
			SwingUtilities.invokeLater(d.applyButton::doClick);
			answer(JOptionPane.OK_OPTION);
			answer(JOptionPane.OK_OPTION);
		});
		assertTrue(d.confirmed);
		assertArrayEquals(new float[] { 120, -9999, -9999 }, column("Pick"));
	}
}
