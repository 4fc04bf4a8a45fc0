/*
 * Opens a project in a temporary folder through the shared RefractionContext. It checks that
 * RefractionMenu's printProjectInfo writes a line starting with the project path and naming the
 * project. System.out is swapped for a buffer for that one call and restored in finally, even if
 * the call throws.
 */
package com.BrasaLin.Windows.Menus;

import com.BrasaLin.Refraction.RefractionContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JMenuBar;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.*;

class RefractionMenuTest
{
	@TempDir
	File dir;

	@Test
	void printsTheOpenProjectsFolderAndName() throws Exception
	{
		// getInstance returns one shared context, so the project opened here is closed again at
		// the end.
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(new File(dir, "survey7").getAbsolutePath());
		RefractionMenu menu = new RefractionMenu(new JMenuBar());
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true));
		try { menu.printProjectInfo(); }
		finally { System.setOut(out); }
		String line = text.toString().trim();
		// the separators between folder and name are hidden strings
		assertTrue(line.startsWith(context.projectPath()), line);
		// Only the text after the path is searched for the name, so a match inside the path itself
		// does not count.
		assertTrue(line.substring(context.projectPath().length()).contains("survey7"), line);
		context.close();
	}
}
