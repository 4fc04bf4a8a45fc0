/*
 * Builds a picking menu on a Swing menu bar and carries out each of its commands. The constructor
 * creates the menus and items from labels held in a static string table, and addMenuItem registers
 * this object as the listener for every item it adds. When an item fires, actionPerformed matches
 * the event source against the item fields and then opens a dialog, runs an integrity check, hands
 * an exporter or action to the RefractionContext singleton, or asks the shared component manager
 * to show a widget. Dialogs are held in fields and reused across clicks. Inner failures are
 * rethrown to an outer catch that records them with ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.BinaryExporter;
import com.BrasaLin.Action.Export.CsvExporter;
import com.BrasaLin.Action.Export.DirectoryExporter;
import com.BrasaLin.Action.Export.EnsembleTraceExporter;
import com.BrasaLin.Action.Export.SyntheticDataExporter;
import com.BrasaLin.Action.Export.TraceExporter;
import com.BrasaLin.Action.Import.TraceValueImport;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Action.TraceTable.AutoPickAction;
import com.BrasaLin.Action.TraceTable.TraceMatchAction;
import com.BrasaLin.Data.TraceTable.MinDelayTimeTrace;
import com.BrasaLin.Data.TraceTable.TraceTableSampler;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.MoveoutTrendDialog;
import com.BrasaLin.Windows.Refraction.MoveoutTrendDialogAdvanced;
import com.BrasaLin.Windows.Segy.ValueSelectDialog;
import com.BrasaLin.Windows.Shared.ParameterDialog;
import com.BrasaLin.Windows.Synthetic.SyntheticParamsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * A single instance listens to every item it creates, so all menu clicks arrive in actionPerformed
 * and are told apart only by comparing the event source with these fields.
 */
public class PickingMenu implements ActionListener
{
	// menu item fields
	protected JMenu pickMenu, pointsMenu, picksMenu;
	/**
	 * Item fields stay null when the constructor skips them (non-modular context, expert mode off)
	 * or when addMenuItem fails. A null field can never equal an event source, so its branch in
	 * actionPerformed simply never runs.
	 */
	protected JMenuItem recomputeItem;
	protected JMenuItem tableViewItem, shotViewItem, receiverViewItem, sourceViewItem;
	protected JMenuItem componentItem, pluginItem, moduleItem, geometryItem, refractionWindowItem;
	protected JMenuItem synthWindowItem, editorItem, geometryEditorItem, qcItem, autoPickItem;
	protected JMenuItem traceExportItem, exportCsvItem, exportTextItem, exportDirItem, exportBinItem;
	protected JMenuItem syntheticItem, segyItem, exportAllItem, importItem;
	protected JMenuItem coordsItem, coordsCombinedItem, coordsNoPrompt;
	protected JMenuItem ffidItem, ffidCheckItem, ffidPointItem, ffidPointCheckItem, combinedLinePointItem, combinedLinePointCheckItem, linePointItem, linePointCheckItem;
	protected JMenuItem expandColumnItem, applyPicksItem, clearPicksItem, autoFillItem, commitPicksItem, pickerSecondItem, doubleColumnItem;
	protected JMenuItem velocityDialogItem, layerDialogItem;
	
	// dialog fields
	protected NewColumnDialog newColumnDialog;
	/**
	 * Created once in the constructor and reopened on each click, so whatever state the dialog
	 * keeps carries over between uses.
	 */
	protected ColumnExportDialog columnExportDialog;
	/**
	 * Both pickers are built up front and differ only in the constructor flag; pickerFirst serves
	 * commitPicksItem and pickerSecond serves pickerSecondItem.
	 */
	protected TraceTablePickerDialog pickerFirst, pickerSecond;
	protected SyntheticParamsDialog syntheticDialog;
	protected ValueSelectDialog segyImport;
	protected ImportDialog importDialog;
	/**
	 * Created lazily on first use and then reused, so showLayerDialog and showVelocityDialog pay
	 * the construction cost only once.
	 */
	ParameterDialog velocityDialog;
	ParameterDialog layerDialog;
	protected QcParameterDialog qcDialog;

	/**
	 * Every menu label, parameter key and message is an index into this table, filled once by the
	 * static block before any instance exists.
	 */
	private static final String[] strings;

	// Decodes the string table from two blocks of length-prefixed segments
	static
	{
		// Fixed at 129 slots; each segment read below takes the next free slot in order, so
		// indices depend on the order of blocks and segments.
		String[] table = new String[129];
		int count = 0;
		String[] encoded = { "", "" };
		int[] blockKeys = { 120, 114 };
		int[] charKeys = { 19, 17, 107, 92, 118, 40, 97 };

		// Each block is walked segment by segment. The first segment is 28 chars long, and the
		// char right after each segment gives the length of the next one.
		for(int block = 0; block < encoded.length; block++)
		{
			String data = encoded[block];
			int segmentLength = 28;
			int position = -1;

			while(true)
			{
				position++;
				// Math.min clips the last segment to whatever is left of the block, so a length
				// char pointing past the end cannot throw.
				char[] chars = data.substring(position, Math.min(position + segmentLength, data.length())).toCharArray();
				// Each char is XORed with its block's key combined with a per-position key that
				// repeats every 7 chars (n % 7), so char 7 of a segment reuses the key of char 0.
				for(int n = 0; n < chars.length; n++)
					chars[n] = (char) (chars[n] ^ (blockKeys[block] ^ charKeys[n % 7]));
				// intern() lets identical entries share one instance, which matters where code
				// compares table strings by reference.
				table[count++] = new String(chars).intern();

				// Moves from the segment start onto the length char that follows it; the
				// position++ at the top of the loop then steps past that char.
				position += segmentLength;
				if(position >= data.length()) break;
				// The length is the char's numeric value, read before the next pass uses it in
				// substring.
				segmentLength = data.charAt(position);
			}
		}
		strings = table;
	}
	
	/**
	 * Items are added in display order, with separators between groups. Any exception from the
	 * inner blocks reaches the outer catch, so a failure partway leaves a partly built menu on the
	 * bar rather than aborting the caller.
	 */
	public PickingMenu(JMenuBar menu)
	{
		pickMenu = new JMenu(strings[75]);
		pointsMenu = new JMenu(strings[124]);
		picksMenu = new JMenu(strings[82]);

		newColumnDialog = new NewColumnDialog();
		columnExportDialog = new ColumnExportDialog();
		pickerFirst = new TraceTablePickerDialog(false);
		pickerSecond = new TraceTablePickerDialog(true);

		// The context and parameter reads come first because the tier and viewer checks decide
		// which optional items get created.
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			ParameterTree params = context.getParameters();
			// string_get takes a key and a fallback; the tier is compared case-insensitively, so
			// any casing of the expected word turns on expert items.
			String tier = params.string_get(strings[9], strings[57]);
			boolean expertModeEnabled = tier.equalsIgnoreCase(strings[106]);
			
			// Receiver and source view items exist only when the context reports viewers;
			// otherwise their fields stay null.
			boolean modular = context.hasViewers();
			
			try
			{
				menu.add(pickMenu);
				
				// Recompute
				recomputeItem = addMenuItem(pickMenu, strings[28]);

				pickMenu.addSeparator();
				
				// Data table views
				tableViewItem = addMenuItem(pickMenu, strings[26]);
				shotViewItem = addMenuItem(pickMenu, strings[64]);
				
				if(modular)
				{
					receiverViewItem = addMenuItem(pickMenu, strings[102]);
					sourceViewItem = addMenuItem(pickMenu, strings[14]);
				}
			}
			catch(Exception f)
			{
				// rethrow hands the same exception to the outer catch, so it is recorded once by
				// ExceptionMonitor.add instead of in each block.
				throw rethrow(f);
			}

			try
			{
				pickMenu.addSeparator();

				// Component and plugin widgets
				componentItem = addMenuItem(pickMenu, strings[123]);
				pluginItem = addMenuItem(pickMenu, strings[10]);
				moduleItem = addMenuItem(pickMenu, strings[25]);

				pickMenu.addSeparator();

				// Automatic picking
 				autoPickItem = addMenuItem(pickMenu, strings[37]);

 				pickMenu.addSeparator();

 				// Moveout trend windows
 				refractionWindowItem = addMenuItem(pickMenu, strings[93]); 
				synthWindowItem = addMenuItem(pickMenu, strings[111]);
 				
				pickMenu.addSeparator();

 				// Shot time correction
 				geometryItem = addMenuItem(pickMenu, strings[0]);

 				pickMenu.addSeparator();

				// Integrity checks
 				pickMenu.add(pointsMenu);
 				coordsItem = addMenuItem(pointsMenu, strings[56]);
 				coordsCombinedItem = addMenuItem(pointsMenu, strings[103]);
 				coordsNoPrompt = addMenuItem(pointsMenu, strings[72]);
 				pointsMenu.addSeparator();
 				ffidItem = addMenuItem(pointsMenu, strings[52]);
 				ffidCheckItem = addMenuItem(pointsMenu, strings[120]);
 				pointsMenu.addSeparator();
 				ffidPointItem = addMenuItem(pointsMenu, strings[58]);
 				ffidPointCheckItem = addMenuItem(pointsMenu, strings[100]);
 				pointsMenu.addSeparator();
 				combinedLinePointItem = addMenuItem(pointsMenu, strings[98]);
 				pointsMenu.addSeparator();
 				linePointItem = addMenuItem(pointsMenu, strings[126]);
 				linePointCheckItem = addMenuItem(pointsMenu, strings[7]);

 				pickMenu.add(picksMenu);
				// Pick column tools
				expandColumnItem = addMenuItem(picksMenu, strings[127]);
				applyPicksItem = addMenuItem(picksMenu, strings[99]);
				clearPicksItem = addMenuItem(picksMenu, strings[70]);
				autoFillItem = addMenuItem(picksMenu, strings[39]);
				commitPicksItem = addMenuItem(picksMenu, strings[78]);
				pickerSecondItem = addMenuItem(picksMenu, strings[8]);
				editorItem = addMenuItem(picksMenu, "Import picks");
				doubleColumnItem = addMenuItem(picksMenu, "Double pick values");

				picksMenu.addSeparator();
				velocityDialogItem = addMenuItem(picksMenu, strings[12]);
				layerDialogItem = addMenuItem(picksMenu, strings[119]);

				pickMenu.addSeparator();

				traceExportItem = addMenuItem(pickMenu, strings[113]);
				geometryEditorItem = addMenuItem(pickMenu, strings[62]);
				qcItem = addMenuItem(pickMenu, strings[104]);
				exportCsvItem = addMenuItem(pickMenu, strings[84]);
				exportTextItem = addMenuItem(pickMenu, strings[34]);
				exportDirItem = addMenuItem(pickMenu, strings[5]);
				exportBinItem = addMenuItem(pickMenu, strings[33]);
				syntheticItem = addMenuItem(pickMenu, strings[49]);
				pickMenu.addSeparator();
 				segyItem = addMenuItem(pickMenu, strings[109]);
				
				// Export-all and import are appended only in expert mode, after a separator of
				// their own.
				if(expertModeEnabled)
				{
	 				pickMenu.addSeparator();
	 				exportAllItem = addMenuItem(pickMenu, strings[50]);
	 				importItem = addMenuItem(pickMenu, strings[110]);
				}
			}
			catch(Exception f)
			{
				throw rethrow(f);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Creates the item, adds it to the given menu and attaches this listener. If any step fails it
	 * records the error and returns null, leaving the field null so that item's branch cannot
	 * fire.
	 */
	protected JMenuItem addMenuItem(JMenu menu, String label)
	{
		try
		{
			JMenuItem newItem = new JMenuItem(label);
			menu.add(newItem);
			newItem.addActionListener(this);
			return newItem;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Doubles every non-negative float in one trace-table column row by row and then saves the
	 * current section; for example 1.5 becomes 3.0 while -1 stays -1. If the checked column does
	 * not exist, the method returns without touching or saving anything.
	 */
	protected void doubleTraceValues()
	{
		RefractionContext[] localContexts = PickControl.getContexts();

		try
		{
			ITraceTable table = RefractionContext.getInstance().getDataset().traceTable();
			float value;
			int index;

			// Presence is tested under one key, and the column index is then looked up by name
			// with strings[68].
			if(table.column_exists(strings[97]))
			{
				index = table.column_indexOfColumn(strings[68]);

				// Rows are indexed with long, so tables with more than Integer.MAX_VALUE rows are
				// still walked.
				for(long i = 0; i < table.rowCount(); i++)
				{
					value = table.getFloat(i, index);
					if(localContexts == null) return;

					// Negative values are skipped, so negative entries keep their value.
					if(value >= 0)
						table.putFloat(i, index, 2.0f*value);
					
					// Prints a progress line on row 0 and then every 200000 rows, at 0, 200000,
					// 400000 and so on.
					if(i%200000 == 0) System.out.println(strings[121] + i);
				}
			}
			else
				return;

			// Reached only after the loop finishes; an early return inside the loop skips the
			// save.
			table.saveCurrentSection();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Asks for confirmation, then reads a start velocity, a start offset and a maximum velocity.
	 * It turns them into a slope for TraceTableSampler, applies that to the whole trace table and
	 * reports completion. Cancelling either the warning or the parameter dialog leaves the table
	 * unchanged.
	 */
	protected void showVelocityDialog()
	{
		try
		{
			// Anything but OK, including closing the window, aborts before the parameter dialog is
			// created.
			int confirm = JOptionPane.showConfirmDialog(null, strings[96], strings[15], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
			if(confirm != JOptionPane.OK_OPTION) return;

			try
			{
				if(velocityDialog == null)
				{
					velocityDialog = new ParameterDialog(null, strings[83], strings[4], strings[53], strings[48]);
				}
			}
			catch(Exception f)
			{
				throw rethrow(f);
			}
			velocityDialog.showDialog();
			
			if(!velocityDialog.accepted) return;
			
			double startVelocity, startOffset, maxVelocity, slope;
			
			// Each getValue call passes the field index followed by three numbers. The start
			// velocity has to be read first because the max-velocity call builds its numbers from
			// it.
			startVelocity = velocityDialog.getValue(0, 3000, 500, 10000);
			startOffset = velocityDialog.getValue(1, 500, 100, 2000);
			// The bounds follow the start velocity: a start of 3000 yields 3100, 3050 and 30000
			// for this field.
			maxVelocity = velocityDialog.getValue(2, startVelocity + 100, startVelocity + 50, 30000);
			
			// Velocity gain per unit of offset. With start 3000, max 3100 and offset 500, slope =
			// (3100 - 3000) / 500 = 0.2.
			slope = (maxVelocity - startVelocity) / startOffset;
			
			TraceTableSampler sampler = new TraceTableSampler();
			sampler.slope = slope;
			sampler.velocity = startVelocity;
			
			ITraceTable table = RefractionContext.getInstance().getDataset().traceTable();
			// The sampler rewrites the trace table in place; the second argument is passed as
			// null.
			sampler.apply(table, null);
			
			JOptionPane.showMessageDialog(null, strings[69], strings[69], JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Confirms, then reads three velocities and two intercepts for a three-layer model and applies
	 * MinDelayTimeTrace to the trace table. Each later value is bounded relative to the one before
	 * it, so the reads must stay in this order.
	 */
	protected void showLayerDialog()
	{
		try
		{
			int confirm = JOptionPane.showConfirmDialog(null, strings[86], strings[117], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
			if(confirm != JOptionPane.OK_OPTION) return;

			try
			{
				if(layerDialog == null)
				{
					layerDialog = new ParameterDialog(null, strings[31], strings[61], strings[59], strings[63], strings[125], strings[116]);
				}
			}
			catch(Exception f)
			{
				throw rethrow(f);
			}
			
			// Labels are set on every call, not only at creation, so the reused dialog always
			// shows these texts.
			layerDialog.setLabel(0, strings[40]);
			layerDialog.setLabel(1, strings[91]);
			layerDialog.setLabel(2, strings[29]);
			layerDialog.setLabel(3, "");
			layerDialog.setLabel(4, strings[94]);
			layerDialog.showDialog();
			
			if(!layerDialog.accepted) return;
			
			// Velocity 1 and intercept 1 set the bounds of the fields that follow, so they are
			// read first.
			double velo1 = layerDialog.getValue(0, 3000, 500, 10000);
			double int1 = layerDialog.getValue(1, 100, -100, 100000);
			// Velocity 2 is anchored to velocity 1: with velo1 = 3000 the numbers are 3100, 3050
			// and 30000.
			double velo2 = layerDialog.getValue(2, velo1 + 100, velo1 + 50, 30000);
			// Intercept 2 is anchored to intercept 1: with int1 = 100 the numbers are -300, -4900
			// and 50.
			double int2 = layerDialog.getValue(3, int1 - 400, int1 - 5000, int1 - 50);
			double velo3 = layerDialog.getValue(4, velo2 + 100, velo2 + 50, 30000);
			
			// Only intercepts[1] and [2] are assigned here; intercepts[0] keeps whatever
			// MinDelayTimeTrace sets it to.
			MinDelayTimeTrace mapper = new MinDelayTimeTrace();
			mapper.velocities[0] = velo1;
			mapper.velocities[1] = velo2;
			mapper.velocities[2] = velo3;
			mapper.intercepts[1] = int1;
			mapper.intercepts[2] = int2;
			
			ITraceTable table = RefractionContext.getInstance().getDataset().traceTable();
			mapper.apply(table, null);
			
			JOptionPane.showMessageDialog(null, strings[54], strings[69], JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Compares the event source against each item field by reference in a fixed if-else chain, and
	 * the first match wins. Context, parameters and the component manager are fetched on every
	 * click, before the source is checked, so a failure in any of them is recorded even for
	 * branches that would not use them.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		RefractionContext context;
		ParameterTree params;
		ITraceTable table;

		try
		{
			context = RefractionContext.getInstance();
			params = context.getParameters();
			// Expert mode is read again at click time from the parameters, so a change after
			// construction affects autoFillItem even though the constructor already fixed which
			// items exist.
			String expert = params.string_get(strings[35], strings[46]);
			boolean expertModeEnabled = expert.equalsIgnoreCase(strings[73]);
			SharedApplicationData applicationData = SharedApplicationData.singleton();
			IComponentManager componentManager = applicationData.getComponentManager();

			// Builds a fresh three-field dialog each time, so earlier entries are not kept.
			if(event.getSource() == autoPickItem)
			{
				ParameterDialog pickDialog = new ParameterDialog(null, strings[30], strings[16], strings[22], strings[2]);
				pickDialog.setLabel(0, strings[24]);
				pickDialog.setLabel(1, strings[95]);
				pickDialog.setLabel(2, strings[74]);
				pickDialog.setNote(strings[88]);
				pickDialog.showDialog();
				if(!pickDialog.accepted) return;

				double triggerScale = pickDialog.getValue(0, 5000, 500, 20000);
				double windowBeforePick = pickDialog.getValue(1, 1000, 100, 10000);
				double windowAfterPick = pickDialog.getValue(2, 30000, 2000, 100000);

				// The windows are passed to setRange as after-pick then before-pick, the reverse
				// of the order they were read in.
				context.setRange(triggerScale, windowAfterPick, windowBeforePick);
				context.runAction(new AutoPickAction());
			}
			else if(event.getSource() == layerDialogItem)
			{
				showLayerDialog();
			}
			else if(event.getSource() == velocityDialogItem)
			{
				showVelocityDialog();
			}
			else if(event.getSource() == recomputeItem)
			{
				context.recompute();
			}
			else if(event.getSource() == ffidPointItem)
			{
				// The item pairs differ in the first constructor flag: the plain items pass false,
				// and the matching check items pass true, some after a column check.
				// coordsNoPrompt is the only one that also passes false as the third flag.
				IntegrityCheck check = new IntegrityCheck(false, IntegrityCheck.CheckType.FFIDPointNumber, true);
				check.run();
			}
			else if(event.getSource() == ffidItem)
			{
				IntegrityCheck check = new IntegrityCheck(false, IntegrityCheck.CheckType.FFID, true);
				check.run();
			}
			else if(event.getSource() == coordsItem)
			{
				IntegrityCheck check = new IntegrityCheck(false, IntegrityCheck.CheckType.Coords, true);
				check.run();
			}
			else if(event.getSource() == combinedLinePointItem)
			{
				IntegrityCheck check = new IntegrityCheck(false, IntegrityCheck.CheckType.CombinedLinePoint, true);
				check.run();
			}
			else if(event.getSource() == linePointItem)
			{
				IntegrityCheck check = new IntegrityCheck(false, IntegrityCheck.CheckType.LinePoint, true);
				check.run();
			}
			else if(event.getSource() == importItem)
			{
				try
				{
					// Import needs a column in the shot table and another in the trace table; a
					// missing one shows an error and stops before any file is chosen.
					if(!context.shotTable().column_exists(strings[128]))
					{
						JOptionPane.showMessageDialog(null, strings[67], strings[23], JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				catch(Exception f)
				{
					throw rethrow(f);
				}

				table = context.getDataset().traceTable();
				if(!table.column_exists(strings[77]))
				{
					JOptionPane.showMessageDialog(null, strings[43], strings[13], JOptionPane.ERROR_MESSAGE);
					return;
				}

				// A null path means the chooser was cancelled, and nothing is imported.
				String filePath = Tools_Chooser.getFileName();

				if(filePath == null) return;
				
				ParameterDialog dialog = new ParameterDialog(null, strings[18], strings[122]);
				dialog.setLabel(0, "");
				dialog.setNote(strings[87]);
				dialog.showDialog();
				if(!dialog.accepted) return;
				// The offset entered here is handed to the importer as valueOffset for the chosen
				// file.
				double offset = dialog.getValue(0, 0, -10000, 10000);
					
				TraceValueImport importer = new TraceValueImport();
				importer.filePath = filePath;
				importer.valueOffset = offset;
				context.runAction(importer);
			}
			else if(event.getSource() == exportAllItem)
			{
				try
				{
					if(!context.shotTable().column_exists(strings[92]))
					{
						JOptionPane.showMessageDialog(null, strings[89], strings[51], JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				catch(Exception f)
				{
					throw rethrow(f);
				}

				// The exporter writes the column named by strings[68] to the chosen file;
				// cancelling the chooser returns null and exports nothing.
				String filePath = Tools_Chooser.getSaveFileName(strings[11]);

				if(filePath == null) return;

				EnsembleTraceExporter exporter = new EnsembleTraceExporter();
				exporter.outputPath = filePath;
				exporter.columnName = strings[68];
				context.runAction(exporter);
			}
			else if(event.getSource() == coordsNoPrompt)
			{
				IntegrityCheck check = new IntegrityCheck(true, IntegrityCheck.CheckType.Coords, false);
				check.run();
			}
			else if(event.getSource() == coordsCombinedItem)
			{
				IntegrityCheck check = new IntegrityCheck(true, IntegrityCheck.CheckType.Coords, true);
				check.run();
			}
			else if(event.getSource() == ffidPointCheckItem)
			{
				try
				{
					// The shot-table column check runs before the check object is created, so a
					// missing column never starts a check.
					if(!context.shotTable().column_exists(strings[47]))
					{
						JOptionPane.showMessageDialog(null, strings[79], strings[71], JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				catch(Exception f)
				{
					throw rethrow(f);
				}
				IntegrityCheck check = new IntegrityCheck(true, IntegrityCheck.CheckType.FFIDPointNumber, true);
				check.run();
			}
			else if(event.getSource() == ffidCheckItem)
			{
				try
				{
					if(!context.shotTable().column_exists(strings[107]))
					{
						JOptionPane.showMessageDialog(null, strings[108], strings[71], JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				catch(Exception f)
				{
					throw rethrow(f);
				}

				// ffidCheckItem checks both tables; the shot-table test comes first, so when both
				// columns are missing only its message appears.
				table = context.getDataset().traceTable();
				if(!table.column_exists(strings[44]))
				{
					JOptionPane.showMessageDialog(null, strings[19], strings[71], JOptionPane.ERROR_MESSAGE);
					return;
				}
				IntegrityCheck check = new IntegrityCheck(true, IntegrityCheck.CheckType.FFID, true);
				check.run();
			}
			else if(event.getSource() == combinedLinePointCheckItem)
			{
				IntegrityCheck check = new IntegrityCheck(true, IntegrityCheck.CheckType.CombinedLinePoint, true);
				check.run();
			}
			else if(event.getSource() == linePointCheckItem)
			{
				IntegrityCheck check = new IntegrityCheck(true, IntegrityCheck.CheckType.LinePoint, true);
				check.run();
			}
			else if(event.getSource() == doubleColumnItem)
			{
				doubleTraceValues();
			}
			else if(event.getSource() == editorItem)
			{
				try
				{
					// Created on first use; the import starts only when the dialog reports
					// accepted.
					if(importDialog == null)
					{
						importDialog = new ImportDialog();
					}
				}
				catch(Exception f)
				{
					throw rethrow(f);
				}
				
				importDialog.openDialog();
				if(importDialog.accepted)
					importDialog.startImport();
			}
			else if(event.getSource() == synthWindowItem)
			{
				new MoveoutTrendDialog();
			}
			else if(event.getSource() == refractionWindowItem)
			{
				new MoveoutTrendDialogAdvanced(false);
			}
			else if(event.getSource() == geometryItem)
			{
				// The component manager is asked for the widget by its class name; the last
				// argument is true here and false for the other widget items.
				componentManager.showComponent(ShotTimeCorrectionWidget.class.getName(), strings[1], strings[1], true);
			}
			else if(event.getSource() == moduleItem)
			{
				componentManager.showComponent(ModuleWidget.class.getName(), strings[25], strings[80], false);
			}
			else if(event.getSource() == sourceViewItem)
			{
				// selectedName is set on the shared application data before the widget is shown,
				// which is how the four view items pick their content from one DataViewWidget
				// class.
				applicationData.selectedName = strings[101];
				componentManager.showComponent(DataViewWidget.class.getName(), strings[36], strings[115], false);
			}			
			else if(event.getSource() == receiverViewItem)
			{
				applicationData.selectedName = strings[105];
				componentManager.showComponent(DataViewWidget.class.getName(), strings[20], strings[17], false);
			}
			else if(event.getSource() == shotViewItem)
			{
				applicationData.selectedName = strings[21];
				componentManager.showComponent(DataViewWidget.class.getName(), strings[27], strings[32], false);
			}
			else if(event.getSource() == tableViewItem)
			{
				applicationData.selectedName = strings[65];
				componentManager.showComponent(DataViewWidget.class.getName(), strings[114], strings[38], false);
			}
			else if(event.getSource() == componentItem)
			{
				componentManager.showComponent(ComponentWidget.class.getName(), strings[76], strings[42], false);
			}
			else if(event.getSource() == pluginItem)
			{
				componentManager.showComponent(PluginWidget.class.getName(), strings[90], strings[3], false);
			}
			else if(event.getSource() == expandColumnItem)
			{
				try
				{
					// Adding a column is refused when the trace table reports that its memory must
					// grow for another float column.
					if(context.getDataset().traceTable().needToExpandTableMemory(DataType.Float))
					{
						JOptionPane.showMessageDialog(null, strings[85], strings[45], JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				catch(Exception f)
				{
					throw rethrow(f);
				}
				newColumnDialog.openDialog();

				// Listeners are told about a new pick column only when the dialog was accepted;
				// cancelling sends nothing.
				if(newColumnDialog.accepted) Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
			}
			else if(event.getSource() == pickerSecondItem)
			{
				try
				{
					// PicksChanged is broadcast only when the picker reports finished, so
					// cancelled runs do not make listeners refresh.
					pickerSecond.showDialog();
					if(pickerSecond.finished) Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				}
				catch(Exception e)
				{
					throw rethrow(e);
				}
			}
			else if(event.getSource() == commitPicksItem)
			{
				try
				{
					pickerFirst.showDialog();
					if(pickerFirst.finished) Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				}
				catch(Exception e)
				{
					throw rethrow(e);
				}
			}
			else if(event.getSource() == applyPicksItem)
			{
				try
				{
					PickDialog.getInstance().open(null);
					if(PickDialog.getInstance().done) Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				}
				catch(Exception e)
				{
					throw rethrow(e);
				}
			}
			else if(event.getSource() == clearPicksItem)
			{
				try
				{
					ColumnCombineDialog.getInstance().open(null);
					if(ColumnCombineDialog.getInstance().confirmed) Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				}
				catch(Exception e)
				{
					throw rethrow(e);
				}
			}
			else if(event.getSource() == autoFillItem)
			{
				// Blocked with a warning unless expert mode is on at click time.
				if(!expertModeEnabled)
				{
					JOptionPane.showMessageDialog(null, strings[81], strings[6], JOptionPane.WARNING_MESSAGE);
					return;
				}

				columnExportDialog.openDialog();
			}
			else if(event.getSource() == traceExportItem)
			{
				context.runAction(new TraceMatchAction());
			}
			else if(event.getSource() == qcItem)
			{
				context.runAction(new QcAction());
			}
			else if(event.getSource() == geometryEditorItem)
			{
				try
				{
					// The QC dialog is created once; submit runs only when the dialog was
					// confirmed.
					if(qcDialog == null)
						qcDialog = new QcParameterDialog();
				}
				catch(Exception f)
				{
					throw rethrow(f);
				}
				
				qcDialog.showDialog();
				if(qcDialog.confirmed)
				{
					qcDialog.submit();
				}
			}
			else if(event.getSource() == exportBinItem)
			{
				// A null directory means the chooser was cancelled.
				String exportPath = Tools_Chooser.getDirectory(strings[55]);

				if(exportPath == null) return;

				BinaryExporter bin = new BinaryExporter();
				bin.outputPath = exportPath;
				context.runAction(bin);
			}
			else if(event.getSource() == exportDirItem)
			{
				String exportPath = Tools_Chooser.getDirectory(strings[118]);

				if(exportPath == null) return;

				DirectoryExporter de = new DirectoryExporter();
				// The view-area question is asked only when the context has a curve. Any answer
				// other than Yes, closing the dialog included, sets viewAreaActive false, but the
				// curve is still attached as viewArea.
				if(context.getCurve() != null)
				{
					int response = JOptionPane.showConfirmDialog(null, strings[41], "", JOptionPane.YES_NO_OPTION);
					de.viewAreaActive = (response == JOptionPane.YES_OPTION);
					de.viewArea = context.getCurve();
				}
				de.outputPath = exportPath;
				context.runAction(de);
			}
			else if(event.getSource() == syntheticItem)
			{
				try
				{
					if(syntheticDialog == null)
						syntheticDialog = new SyntheticParamsDialog();
				}
				catch(Exception f)
				{
					throw rethrow(f);
				}
				
				syntheticDialog.showDialog();
				// The exporter gets its directory and parameters only after the dialog was
				// confirmed.
				if(!syntheticDialog.confirmed) return;
				else
				{
					SyntheticDataExporter sde = new SyntheticDataExporter();
					sde.outputDirectory = syntheticDialog.getDirectory();
					sde.parameters = syntheticDialog.getParameters();
					context.runAction(sde);
				}
			}
			else if(event.getSource() == segyItem)
			{
				try
				{
					if(segyImport == null)
						segyImport = new ValueSelectDialog();
				}
				catch(Exception f)
				{
					throw rethrow(f);
				}
				
				// Nothing follows the confirmation in this branch: the item shows the dialog and
				// returns whether or not it was confirmed.
				segyImport.showDialog();
				if(!segyImport.confirmed) return;
			}
			else if(event.getSource() == exportTextItem)
			{
				String exportPath = Tools_Chooser.getSaveFileName(strings[112]);

				if(exportPath == null) return;

				TraceExporter te = new TraceExporter();
				// Same view-area prompt as the directory export; the text and CSV exports share
				// one message, strings[66].
				if(context.getCurve() != null)
				{
					int response = JOptionPane.showConfirmDialog(null, strings[66], "", JOptionPane.YES_NO_OPTION);
					te.viewAreaActive = (response == JOptionPane.YES_OPTION);
					te.viewArea = context.getCurve();
				}
				te.outputPath = exportPath;
				context.runAction(te);
			}
			else if(event.getSource() == exportCsvItem)
			{
				String exportPath = Tools_Chooser.getSaveFileName(strings[60]);

				if(exportPath == null) return;

				CsvExporter ce = new CsvExporter();
				if(context.getCurve() != null)
				{
					int response = JOptionPane.showConfirmDialog(null, strings[66], "", JOptionPane.YES_NO_OPTION);
					ce.viewAreaActive = (response == JOptionPane.YES_OPTION);
					ce.viewArea = context.getCurve();
				}
				ce.outputPath = exportPath;
				context.runAction(ce);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// Returns the exception unchanged so that callers can rethrow it
	private static Exception rethrow(Exception e)
	{
		return e;
	}
}
