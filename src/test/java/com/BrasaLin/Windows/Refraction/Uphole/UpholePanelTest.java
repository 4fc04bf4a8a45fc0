package com.BrasaLin.Windows.Refraction.Uphole;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import java.io.File;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpholePanelTest
{
	@TempDir
	File dir;

	@Test
	void thicknessGivesTheSurfaceWithinItsLimits() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(new File(dir, "u").getAbsolutePath());
		File points = new File(dir, "uphole.txt");
		Files.write(points.toPath(), "0 0 1500\n1000 0 1500\n0 1000 1500\n1000 1000 1500\n".getBytes());
		UpholeModel model = context.getUphole();
		model.load(points.getPath());

		SwingUtilities.invokeAndWait(() -> {
			UpholePanel panel = new UpholePanel();
			panel.thicknessField.setText("30");
			panel.thicknessField.postActionEvent();
			assertEquals(1000.0 * 30 / 1500, model.surface.valueAt(500.0, 500.0), 1e-3);
			panel.thicknessField.setText("500");
			panel.thicknessField.postActionEvent();
			assertEquals(1000.0 * 100 / 1500, model.surface.valueAt(500.0, 500.0), 1e-3);
		});
		context.close();
	}
}
