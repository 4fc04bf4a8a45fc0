/*
 * Each button starts its wizard with this window as the TableSource. The wizard takes the shot and
 * receiver tables from the RefractionContext singleton, and coordinate files by the index
 * getFileIndex hands out. Both coordinate getters read the same file again on every call, so a
 * shot and a receiver import of one path read the same table. read parses a header of column
 * names, then one row per non-blank line.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;

/**
 * Starts the echo import wizards (WizardController, EchoWizard, EchoTestWizard) on the open project's shot and
 * receiver tables. A coordinates file is a text table: a line of column names, then a line of numbers a row (blanks,
 * tabs or commas between); it serves both the shot and the receiver import.
 */
public class EchoImportWindow extends LinearLayoutWidget implements TableSource, ActionListener
{
	/**
	 * A file's index is its position here. Paths are never removed, so indexes stay stable.
	 */
	protected ArrayList<String> files = new ArrayList<String>();
	/** The value columns last imported from each file, by path. */
	protected HashMap<String, List<String>> rhoNames = new HashMap<String, List<String>>();
	protected JButton wizardButton, echoButton, testButton;

	public EchoImportWindow()
	{
		super(Direction.Vertical, 3, null);
		wizardButton = createButton("Import echoes...", this, 0);
		echoButton = createButton("Echo wizard...", this, 0);
		testButton = createButton("Echo test wizard...", this, 0);
		addStretch(10);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Each button is checked separately, and all three wizards get the same empty strings and
		// −1.
		if (e.getSource() == wizardButton) new WizardController("", "", "", -1, this).run();
		if (e.getSource() == echoButton) new EchoWizard("", "", "", -1, this).runWizard();
		if (e.getSource() == testButton) new EchoTestWizard("", "", "", -1, this).run();
	}

	@Override
	public Table_Abstract getShotTable() { return RefractionContext.getInstance().shotTable(); }

	@Override
	public Table_Abstract getRecTable() { return RefractionContext.getInstance().receiverTable(); }

	@Override
	public int getFileIndex(String path)
	{
		// Repeated paths keep their first index. Example: "a", "b", "a" gives 0, 1, 0.
		if (!files.contains(path)) files.add(path);
		return files.indexOf(path);
	}

	@Override
	public Table_Abstract getShotCoordinates(int fileIndex) throws Exception { return read(files.get(fileIndex)); }

	@Override
	public Table_Abstract getRecCoordinates(int fileIndex) throws Exception { return read(files.get(fileIndex)); }

	@Override
	public void saveRhoNames(Table_Abstract table, String path, List<String> names) { rhoNames.put(path, new ArrayList<String>(names)); }

	/** Reads a coordinates file; a value that is not a number is read as NaN. */
	public static Table_Abstract read(String path) throws Exception
	{
		List<String> lines = Files.readAllLines(Paths.get(path));
		Table_Memory table = new Table_Memory();
		// An empty file gives a table with no columns and no rows.
		if (lines.isEmpty()) return table;
		// The header uses the same separators as the data lines, so a name cannot contain blanks
		// or commas.
		String[] names = lines.get(0).trim().split("[\\s,]+");
		for (String name : names) table.column_append(name, DataType.Double);
		for (String line : lines.subList(1, lines.size()))
		{
			// Blank lines add no row.
			if (line.trim().isEmpty()) continue;
			String[] values = line.trim().split("[\\s,]+");
			int row = table.row_increment();
			// The header sets the column count. Extra values are ignored and missing ones become
			// NaN. Example: header "x y z" with the line "1 2" gives 1, 2, NaN.
			for (int c = 0; c < names.length; c++)
			{
				double v = Double.NaN;
				try { if (c < values.length) v = Double.parseDouble(values[c]); }
				catch (NumberFormatException e) { }
				table.putDouble(row, c, v);
			}
		}
		return table;
	}
}
