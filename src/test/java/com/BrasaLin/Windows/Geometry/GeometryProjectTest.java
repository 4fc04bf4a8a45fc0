/*
 * Drives the geometry project dialogs and GeometryLoader, building and clicking Swing components
 * inside invokeAndWait so the test thread waits for them. The tests create a project and read its
 * three settings back, save and reload an edited ASCII format, and check that OK isn't confirmed
 * or accepted when station files can't be read as formats. Others check the integrity check rows
 * and the packing of parsed table values into a header buffer. The three ProjectSettings section
 * ids are static fields, replaced by distinct values before all tests and restored after, so the
 * whole class sees the replacements.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Geometry.ProjectSettings;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Refraction.ImportTypeWidget;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class GeometryProjectTest
{
	/**
	 * Keeps the original section ids so that restore can put them back after the last test.
	 */
	static String[] hidden;

	// the three file ids of a geometry project are hidden strings (null or empty here): the tests give them distinct values
	@BeforeAll
	static void fileIds()
	{
		hidden = new String[] { ProjectSettings.xmlSectionA, ProjectSettings.xmlSectionB, ProjectSettings.xmlSectionC };
		ProjectSettings.xmlSectionA = "first";
		ProjectSettings.xmlSectionB = "second";
		ProjectSettings.xmlSectionC = "third";
	}

	@AfterAll
	static void restore()
	{
		ProjectSettings.xmlSectionA = hidden[0];
		ProjectSettings.xmlSectionB = hidden[1];
		ProjectSettings.xmlSectionC = hidden[2];
	}

	/**
	 * Each call gives a fresh temporary root with a single subfolder, survey, which becomes the
	 * project folder; callers keep the root.
	 */
	static String newProjectFolder() throws Exception
	{
		File root = Files.createTempDirectory("geometry").toFile();
		assertTrue(new File(root, "survey").mkdir());
		return root.getPath();
	}

	/** The geometry project chooser, listing the folders of root. */
	static ImportTypeWidget chooser(String root)
	{
		// The subclass points the chooser at the temporary root and returns the full path of the
		// picked folder, and reload fills its list from that root.
		ImportTypeWidget chooser = new ImportTypeWidget(3, ImportTypeWidget.ImportType.Geometry) {
			@Override
			protected String root() { return root; }
			// no geometry root is known in tests (its folder name is hidden): the chosen folder is given in full
			@Override
			public String getValue() { return root + File.separator + super.getValue(); }
		};
		chooser.reload();
		return chooser;
	}

	/** A tab-separated station file in root: a header line, then station, x, y, elevation, line and point. */
	static String stationFile(String root, String name) throws Exception
	{
		File file = new File(root, name);
		// One header line and one station row, tab-separated, which is not a layout the project
		// can read as its formats.
		Files.write(file.toPath(), "Station\tX\tY\tElevation\tLine\tPoint\n1001\t500000.5\t6000000.5\t100.0\t1\t1001\n".getBytes());
		return file.getPath();
	}

	@Test
	void newProjectIsCreatedClosedAndOpenedAgain() throws Exception
	{
		String root = newProjectFolder();
		String a = new File(root, "a.txt").getPath(), b = new File(root, "b.txt").getPath(), c = new File(root, "c.txt").getPath();
		NewProjectDialog[] made = new NewProjectDialog[1];
		// The one-element array carries the dialog made on the event thread back to the test
		// thread.
		SwingUtilities.invokeAndWait(() -> {
			NewProjectDialog dialog = made[0] = new NewProjectDialog(null);
			dialog.pathChooser = chooser(root);
			dialog.nameField.textField.setText(a);
			dialog.descriptionField.textField.setText(b);
			dialog.locationField.textField.setText(c);
			dialog.typeSelector.setSelectedIndex(1);
			dialog.createProject();
			dialog.dispose();
		});
		NewProjectDialog dialog = made[0];
		// The project is made in the folder the chooser picked, survey, the only folder under
		// root.
		assertEquals(root + File.separator + "survey", dialog.projectPath);

		GeometryLoader reopened = new GeometryLoader(dialog.projectPath);
		// The name, description and location fields are stored under sections A, B and C, so
		// distinct ids are needed to tell the three values apart.
		assertEquals(a, reopened.getValue(ProjectSettings.xmlSectionA));
		assertEquals(b, reopened.getValue(ProjectSettings.xmlSectionB));
		assertEquals(c, reopened.getValue(ProjectSettings.xmlSectionC));

		// a format edited in the project comes back after close and reopen
		reopened.getAsciiFile(ProjectSettings.xmlSectionA).addEntry("shot");
		reopened.getAsciiFile(ProjectSettings.xmlSectionA).applyAlternateFormat();
		// The edited format of section A is saved and the loader closed, so the next
		// GeometryLoader reads the format back from the folder.
		reopened.save();
		reopened.close();
		AsciiFormat format = new GeometryLoader(dialog.projectPath).getAsciiFile(ProjectSettings.xmlSectionA);
		assertEquals(1, format.getColumns().size());
		// After addEntry and applyAlternateFormat, the reloaded format holds one column of type
		// Float.
		assertEquals(DataType.Float, format.getColumns().get(0).dataType);
	}

	/**
	 * The project's files are tab-separated station files, which the project reads as its ASCII formats and can't:
	 * OK keeps the dialog not confirmed.
	 */
	@Test
	void aProjectThatFailsToBeCreatedIsNotConfirmed() throws Exception
	{
		String root = newProjectFolder();
		String a = stationFile(root, "a.txt"), b = stationFile(root, "b.txt"), c = stationFile(root, "c.txt");
		boolean[] confirmed = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			NewProjectDialog dialog = new NewProjectDialog(null);
			dialog.pathChooser = chooser(root);
			dialog.nameField.textField.setText(a);
			dialog.descriptionField.textField.setText(b);
			dialog.locationField.textField.setText(c);
			// Clicking OK runs the create step, and confirmed is read before dispose, still on the
			// event thread.
			dialog.okButton.doClick();
			confirmed[0] = dialog.confirmed;
			dialog.dispose();
		});
		assertFalse(confirmed[0]);
	}

	/** The shot and receiver files picked are tab-separated station files that the project can't read as its formats: OK leaves the dialog not accepted. */
	@Test
	void geometrySettingsThatFailToLoadAreNotAccepted() throws Exception
	{
		String root = newProjectFolder();
		String shots = stationFile(root, "shots.txt"), receivers = stationFile(root, "receivers.txt");
		boolean[] accepted = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			GeometryDialog dialog = new GeometryDialog(null);
			dialog.selector = chooser(root);
			dialog.firstFilePicker.pathField.setText(shots);
			dialog.secondFilePicker.pathField.setText(receivers);
			// The selector and both file pickers are set before OK, so only the unreadable station
			// files can keep accepted false.
			dialog.okButton.doClick();
			accepted[0] = dialog.accepted;
			dialog.dispose();
		});
		assertFalse(accepted[0]);
	}

	@Test
	void integrityCheckTestsTheThreeFormatsOfTheProject() throws Exception
	{
		GeometryLoader project = new GeometryLoader(newProjectFolder() + File.separator + "survey");
		IntegrityCheck[] made = new IntegrityCheck[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new IntegrityCheck(project));
		IntegrityCheck check = made[0];
		// The formats of sections A, B and C head rows 0, 3 and 6 of the 17 check rows.
		assertEquals(17, check.rows.size());
		assertSame(project.getAsciiFile(ProjectSettings.xmlSectionA), check.rows.get(0).check);
		assertSame(project.getAsciiFile(ProjectSettings.xmlSectionB), check.rows.get(3).check);
		assertSame(project.getAsciiFile(ProjectSettings.xmlSectionC), check.rows.get(6).check);
		// a format without columns provides no field
		assertEquals(false, check.rows.get(0).update(true));
		assertEquals(true, check.rows.get(0).update(false));
	}

	@Test
	void headerWritingPutsTableValuesAtTheirBytesWithScales() throws Exception
	{
		GeometryLoader project = new GeometryLoader(newProjectFolder() + File.separator + "survey");
		SegyGeometryPanel[] made = new SegyGeometryPanel[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new SegyGeometryPanel(project));
		SegyGeometryPanel panel = made[0];
		Table_Abstract table = new Table_Memory();
		AsciiFormat format = new AsciiFormat();
		// headerByte counts from 1: byte 5 lands at 240 + 4 = 244 and byte 9 at 248. Column 0
		// keeps its defaults and is read back as an int at 240.
		format.addEntry("a");
		format.addEntry("b");
		format.addEntry("c");
		format.getColumns().get(1).dataType = DataType.Short;
		format.getColumns().get(1).headerByte = 5;
		// With the inline scale on, the parsed 5.25 is multiplied by inlineScale 100 and stored as
		// the short 525.
		format.getColumns().get(1).useInlineScale = true;
		format.getColumns().get(2).dataType = DataType.Float;
		format.getColumns().get(2).headerByte = 9;
		format.defineColumns(table);
		format.parseLine(table, "1234 5.25 7.5", 0);
		panel.inlineScale = 100.0;

		// The 480-byte buffer holds two 240-byte records; the record goes at offset 240, and a 0
		// at offset 0 shows nothing was written before it.
		ByteBuffer buffer = ByteBuffer.allocate(480);
		assertTrue(panel.writeRecord(format, table, 0, buffer, 240));
		assertEquals(1234, buffer.getInt(240));
		assertEquals(525, buffer.getShort(244));
		assertEquals(7.5f, buffer.getFloat(248));
		assertEquals(0, buffer.getInt(0));
	}
}
