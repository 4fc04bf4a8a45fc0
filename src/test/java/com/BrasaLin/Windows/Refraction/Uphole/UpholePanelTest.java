/*
 * Tests the uphole panel against a fresh project whose uphole model holds four points at the
 * corners of a 1000 by 1000 square, each with a third value of 1500. Before each test a project is
 * opened in a temporary folder, the points file is written and loaded into the context's uphole
 * model, and the context is closed afterwards. One test types thicknesses into the panel and reads
 * the surface at the square's centre. The other opens the panel from the main window's first menu
 * and checks that both canvases still hold the model as a layer after a click on the map.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Windows.ApplicationFrames.MainFrame;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpholePanelTest
{
	@TempDir
	File dir;
	/**
	 * The context comes from getInstance and is not created per test, so anything it holds
	 * outlasts a test unless close runs after each one.
	 */
	RefractionContext context = RefractionContext.getInstance();
	UpholeModel model;

	@BeforeEach
	void openProjectWithFourPoints() throws Exception
	{
		// The project must be open before getUphole is called, because the model is taken from the
		// context afterwards.
		context.openProject(new File(dir, "u").getAbsolutePath());
		File points = new File(dir, "uphole.txt");
		// (500, 500) is the centre of these four points, at the same distance from each corner.
		Files.write(points.toPath(), "0 0 1500\n1000 0 1500\n0 1000 1500\n1000 1000 1500\n".getBytes());
		model = context.getUphole();
		model.load(points.getPath());
	}

	@AfterEach
	void close()
	{
		context.close();
	}

	@Test
	void thicknessGivesTheSurfaceWithinItsLimits() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			UpholePanel panel = new UpholePanel();
			panel.thicknessField.setText("30");
			panel.thicknessField.postActionEvent();
			// With thickness 30 the expected surface at the centre is 1000 * 30 / 1500 = 20.
			assertEquals(1000.0 * 30 / 1500, model.surface.valueAt(500.0, 500.0), 1e-3);
			panel.thicknessField.setText("500");
			panel.thicknessField.postActionEvent();
			// The expected value is that of thickness 100 (1000 * 100 / 1500 ≈ 66.667), so a typed
			// 500 must be held at 100.
			assertEquals(1000.0 * 100 / 1500, model.surface.valueAt(500.0, 500.0), 1e-3);
		});
	}

	/**
	 * Searches depth first and returns the first UpholePanel found, or null when there is none.
	 */
	static UpholePanel find(Component c)
	{
		if (c instanceof UpholePanel) return (UpholePanel) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (find(child) != null) return find(child);
		return null;
	}

	/** Opened from the start's Open menu: map and section keep the points drawMap and computeRefraction drew, also when a selection redraws them. */
	@Test
	void mapAndSectionKeepWhatTheyDrew() throws Exception
	{
		MainFrame frame = Main.createMainWindow();
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				JMenu open = frame.getJMenuBar().getMenu(0);
				for (int i = 0; i < open.getItemCount(); i++)
					if (UpholePanel.class.getSimpleName().equals(open.getItem(i).getText())) open.getItem(i).doClick();
				UpholePanel panel = find(frame.getContentPane());
				panel.applyButton.doClick();
				PlotCanvas map = panel.mapView.getCanvas(), section = panel.sectionView.getCanvas();
				// A press and a release at (5, 5) with button 1 make a click on the map canvas.
				map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, 0L, MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
				map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, 0L, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				assertTrue(panel.selectionRect.visible);	//	the click reached the area handler, which redraws both
				for (PlotCanvas canvas : new PlotCanvas[] { map, section })
					assertTrue(canvas.getLayers().stream().anyMatch(l -> l.paintable == model));
			});
		}
		finally
		{
			// Disposal is queued on the event thread so it runs there after the test's work.
			SwingUtilities.invokeLater(frame::dispose);
		}
	}
}
