/*
 * Scans a list of input files through the current plugin into a shot table and a receiver table,
 * then shows them in a wizard page. The page shows the raw tables, the parsed tables, a point map
 * and an editable header table. loadTables builds fresh tables and TableParser instances and feeds
 * each accepted file through importFile, which streams ensembles into both parsers. It then fills
 * the views and calls updateMap. Two radio buttons write a line-number length of 3 or 4 to
 * SharedApplicationData. applyLineNumbers reuses that length to truncate line numbers, but only
 * after loadTables has created both tables. applyValues commits any open header edit and adds
 * header overrides to the plugin dictionary.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.HeaderTableModel;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Plugins.PluginHost;
import com.BrasaLin.Windows.Shared.EditableTable;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Acts as the ActionListener for its own run button and the ItemListener for both radio buttons;
 * the focus and generic-object callbacks do no work.
 */
public class SegyImportPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener ,FocusListener
{

	/**
	 * Filled when the class initializes, before any instance exists, so the field initializers
	 * below can index it (for example pathField reads entry 27).
	 */
	private static final String[] STRINGS;

	static
	{
		// decodes the string table from its length-prefixed, xor-masked blobs
		String[] decoded = new String[31];
		// count is the next free slot of decoded; each segment of each blob fills exactly one
		// slot.
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		// The first segment's length is fixed here; every later length is read from the blob
		// character that follows the previous segment.
		char segmentLength = '\n';
		int pos = -1;
		int key = 63;
		boolean secondBlob = false;
		while (true)
		{
			// pos starts at -1, so this increment puts the first segment at index 0; for later
			// segments it steps over the length character that precedes them.
			pos++;
			char[] chars = blob.substring(pos, Math.min(pos + segmentLength, blob.length())).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				// The mask cycles every seven characters within a segment, so index 7 reuses the
				// mask of index 0 and index 8 that of index 1.
				switch (index % 7)
				{
					case 0:
						mask = 80;
						break;
					case 1:
						mask = 97;
						break;
					case 2:
						mask = 56;
						break;
					case 3:
						mask = 119;
						break;
					case 4:
						mask = 69;
						break;
					case 5:
						mask = 34;
						break;
					default:
						mask = 103;
						break;
				}
				// Each character is XORed with the blob key combined with the positional mask.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// pos moves to the end of the segment just read; if characters remain, the character
			// there gives the next segment's length.
			if ((pos += segmentLength) < blobLength)
			{
				segmentLength = blob.charAt(pos);
				continue;
			}
			// Once the first blob is used up, the loop restarts on a second blob with key 53; it
			// stops after the second blob ends.
			if (secondBlob)
				break;
			blob = "";
			blobLength = "".length();
			segmentLength = '\n';
			pos = -1;
			key = 53;
			secondBlob = true;
		}
		STRINGS = decoded;
	}

	/**
	 * The short/long choice maps to a line-number length of 3 or 4 in applyValues and
	 * itemStateChanged.
	 */
	protected JRadioButton shortLineRadio = new JRadioButton("");
	protected JRadioButton longLineRadio = new JRadioButton("");
	protected ButtonGroup lineNumberGroup = new ButtonGroup();
	/**
	 * Supplies fileList, the files loadTables reads.
	 */
	protected com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings importSettings;
	protected LinearLayoutWidget layoutContainer;
	protected PluginHost pluginHost;
	protected JButton runButton;
	protected JProgressBar progressBar = new JProgressBar();
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
	protected JTextField pathField = new JTextField(STRINGS[27]);
	protected JTable shotView = new JTable();
	protected JTable receiverView = new JTable();
	protected JTable shotParsedView = new JTable();
	protected JTable receiverParsedView = new JTable();
	protected EditableTable headerEditor = new EditableTable();

	/**
	 * Created in createMainPanel; updateMap clears and refills its canvas after each scan.
	 */
	protected MapPanel mapPanel;
	/**
	 * The tables and parsers are replaced on every loadTables run and stay null until the first
	 * run, which is why itemStateChanged checks them before calling applyLineNumbers.
	 */
	protected Table_Abstract shotTable;
	protected TableParser shotParser;
	protected Table_Abstract receiverTable;
	protected TableParser receiverParser;

	/**
	 * Accumulates across all files in one loadTables run and is reset there, so importFile's cap
	 * of 10000 applies to the run as a whole rather than to each file.
	 */
	protected long bytesRead = 0;
	protected long totalBytes = 0;

	public SegyImportPanel(com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings settings)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			importSettings = settings;

			JLabel topLabel = new JLabel(STRINGS[3]);
			JLabel bottomLabel = new JLabel(STRINGS[6]);
			JLabel importLabel = new JLabel(STRINGS[2]);

			topLabel.setForeground(Color.BLUE);
			bottomLabel.setForeground(Color.BLUE);
			importLabel.setForeground(Color.BLUE);
			addComponent(topLabel, 0);
			addComponent(bottomLabel, 0);
			addComponent(importLabel, 0);
			addComponent(shortLineRadio, 0);
			addComponent(longLineRadio, 0);
			lineNumberGroup.add(shortLineRadio);
			lineNumberGroup.add(longLineRadio);
			// The default is selected before the item listeners are attached, so no event fires at
			// construction; the shared line-number length is first written when the user toggles a
			// radio button or when applyValues runs.
			shortLineRadio.setSelected(true);
			shortLineRadio.addItemListener(this);
			longLineRadio.addItemListener(this);

			addComponent(createMainPanel(), 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Only the run button starts a scan; any other action source goes to the empty generic
			// handler.
			if (e.getSource() == runButton)
			{
				loadTables();
				return;
			}

			handleGenericObjectListener(null, null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	public void handleGenericObjectListener(Object sender, Object arg)
	{
		// nothing
	}

	@Override
	public void applyValues()
	{
		String[] decoder_objects = com.BrasaLin.Windows.Refraction.Import.ImportDialog.getCachedStrings();
		try
		{
			// Writes the radio choice again on page apply, so the shared length is set even if the
			// user never toggled a radio button.
			if (shortLineRadio.isSelected())
				SharedApplicationData.singleton().setLineNumberLength(3);
			else
				SharedApplicationData.singleton().setLineNumberLength(4);

			// Stopping the editor commits the value being typed into the model; without this,
			// applyHeaderOverrides would read the cell's old content.
			if (headerEditor.getTable().isEditing())
			{
				headerEditor.getTable().getCellEditor().stopCellEditing();
			}
			applyHeaderOverrides();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onExit()
	{
		try
		{
			// isComplete always returns true, so leaving the page has no effect beyond this call.
			isComplete();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isComplete()
	{
		return true;
	}

	@Override
	public void refresh()
	{
		// nothing
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		String[] decoder_objects = com.BrasaLin.Windows.Refraction.Import.ImportDialog.getCachedStrings();
		try
		{
			// Both the deselected and the newly selected button fire an event, so this runs twice
			// per switch; each run writes the same value.
			if (shortLineRadio.isSelected())
				SharedApplicationData.singleton().setLineNumberLength(3);
			else
				SharedApplicationData.singleton().setLineNumberLength(4);

			// reapply the line numbers once both tables have been loaded
			if (shotTable == null)
				return;

			// Line numbers can only be rewritten once a scan has built both tables.
			if (receiverTable != null)
				applyLineNumbers();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createMainPanel()
	{
		try
		{
			LinearLayoutWidget mainPanel = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget buttonPanel = mainPanel.createHorizontal(0x3, null, 0);
			runButton = buttonPanel.createButton(STRINGS[0xe], this, 0);
			buttonPanel.addComponent(progressBar, 0x4);
			buttonPanel.addComponent(statusLabel, 0xc);
			// The bar works in thousandths of the total, matching the 1000.0 factor in importFile.
			progressBar.setMaximum(1000);
			progressBar.setMinimum(0);
			JTabbedPane tabPane = new JTabbedPane();
			tabPane.addTab(STRINGS[0x18], new JScrollPane(shotView));
			shotView.setGridColor(Color.black);
			shotView.setShowGrid(true);
			tabPane.addTab(STRINGS[0x8], new JScrollPane(receiverView));
			receiverView.setGridColor(Color.black);
			receiverView.setShowGrid(true);

			tabPane.addTab(STRINGS[0x14], new JScrollPane(shotParsedView));
			shotParsedView.setGridColor(Color.black);
			shotParsedView.setShowGrid(true);
			tabPane.addTab(STRINGS[0x1e], new JScrollPane(receiverParsedView));
			receiverParsedView.setGridColor(Color.black);
			receiverParsedView.setShowGrid(true);

			mapPanel = new MapPanel(false);
			mapPanel.setPannable(true, true);
			tabPane.addTab(STRINGS[0x13], mapPanel);

			tabPane.addTab(STRINGS[0x1], new JScrollPane(headerEditor));
			headerEditor.getTable().setGridColor(Color.black);
			headerEditor.getTable().setShowGrid(true);

			mainPanel.addComponent(tabPane, 10);
			return mainPanel;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected void loadTables()
	{
		String[] decoder_objects = com.BrasaLin.Windows.Refraction.Import.ImportDialog.getCachedStrings();
		try
		{
			// Views are emptied first, so an exception later in the scan leaves blank views rather
			// than data from the previous run.
			shotView.setModel(new DefaultTableModel());
			receiverView.setModel(new DefaultTableModel());
			shotParsedView.setModel(new DefaultTableModel());
			receiverParsedView.setModel(new DefaultTableModel());
			headerEditor.getTable().setModel(new DefaultTableModel());
			progressBar.setValue(0);

			shotTable = new Table_Memory();
			shotTable.setName(STRINGS[0x1c]);
			shotParser = new TableParser(shotTable);

			receiverTable = new Table_Memory();
			receiverTable.setName(STRINGS[0x7]);
			receiverParser = new TableParser(receiverTable);

			ArrayList<String> fileNames = new ArrayList<String>();
			bytesRead = 0;
			totalBytes = 0;
			statusLabel.setForeground(Color.red);
			// first quick check on the input list to get rid of bad lines
			for (String fileName : importSettings.fileList)
			{
				if (PluginManager.singleton().currentPlugin().quickCheckFile(fileName))
					fileNames.add(fileName);
			}

			long conflictCount = 0;
			for (String fileName : fileNames)
			{
				// The combined conflict count is checked before each file; once it reaches 100000
				// (0x186a0), every remaining file is skipped.
				conflictCount = receiverParser.totalConflicts() + shotParser.totalConflicts();
				if (conflictCount < 0x186a0)
					importFile(fileName);
			}
			progressBar.setValue(0);
			conflictCount = shotParser.totalConflicts() + receiverParser.totalConflicts();
			// Success is reported only when the parsers recorded no conflicts at all; the message
			// then shows both row counts and the bytes read.
			if (conflictCount < 1)
			{
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(String.format(STRINGS[4], new Object[]{shotTable.row_count(),
								receiverTable.row_count(), (int) bytesRead}));
			}
			else
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[0x1a]);
			}

			Table_Memory headerTable = PluginManager.singleton().currentPlugin().getHeaderTable();

			shotView.setModel(new TableModelAdapter(shotTable));
			receiverView.setModel(new TableModelAdapter(receiverTable));
			shotParsedView.setModel(new TableModelAdapter(shotParser.createSimpleTable()));
			receiverParsedView.setModel(new TableModelAdapter(receiverParser.createSimpleTable()));

			JComboBox combo = new JComboBox();
			combo.addItem(STRINGS[0xf]);
			combo.addItem(STRINGS[0xc]);
			combo.addItem(STRINGS[0xb]);

			// The header editor wraps the plugin's header table; column 1 gets a three-choice
			// editor and a matching renderer.
			HeaderTableModel tableModel = new HeaderTableModel(headerTable);
			headerEditor.getTable().setModel(tableModel);
			List<String> lists = new ArrayList<String>();
			lists.add(STRINGS[0xf]);
			lists.add(STRINGS[0xc]);
			lists.add(STRINGS[0x5]);
			HeaderTableModel.HeaderCellEditor cellEditor = tableModel.createCellEditor(lists);
			HeaderTableModel.HeaderCellRenderer cellRenderer = tableModel.createCellRenderer();
			headerEditor.getTable().getColumnModel().getColumn(1).setCellEditor(cellEditor);
			headerEditor.getTable().getColumnModel().getColumn(1).setCellRenderer(cellRenderer);
			tableModel.setColumnEditable(1, true);
			tableModel.setColumnEditable(2, true);

			// rows whose type is longer than one character are not editable
			for (int i = 0; i < tableModel.getRowCount(); i++)
			{
				String valType = (String)tableModel.getValueAt(i, 2);
				if (valType.length() > 1)
				{
					tableModel.setRowEditable(i, false);
				}
			}
			// Column 0 is locked after the row pass, so it stays read-only even in rows that
			// remain editable.
			tableModel.setColumnEditable(0, false);

			headerEditor.setColumnWidth(0, 300);
			headerEditor.setColumnWidth(1, 300);
			headerEditor.setColumnWidth(2, 300);

			// Called once all files have been read and the views filled.
			PluginManager.singleton().currentPlugin().resetTrackers();

			updateMap();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void importFile(String fileName)
	{
		String[] decoder_objects = com.BrasaLin.Windows.Refraction.Import.ImportDialog.getCachedStrings();
		try
		{
			// If the plugin cannot populate a dictionary for the file, the dataset is closed and
			// the file contributes nothing.
			PluginManager.singleton().currentPlugin().openDataset(fileName);
			if (!PluginManager.singleton().currentPlugin().populateDictionary(true))
			{
				PluginManager.singleton().currentPlugin().closeDataset(fileName);
				return;
			}
			// The ensemble is built on an exact copy of the plugin dictionary and reused for every
			// read from this file.
			Ensemble ensemble = new Ensemble(PluginManager.singleton().currentPlugin().getDictionary().createExactCopy());
			long conflicts = receiverParser.totalConflicts() + shotParser.totalConflicts();
			// The loop ends when the run-wide byte count reaches 10000 or the combined conflicts
			// reach 100000; a later file can therefore read nothing.
			while ((bytesRead < 10000) && (conflicts < 0x186a0))
			{
				long bytesThisRead = PluginManager.singleton().currentPlugin().readEnsemble(ensemble);

				// Fixed header values are stamped into each ensemble before both parsers see it.
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[0x5], STRINGS[0xa], 0, 1, 0);
				Tools_Ensemble.setHeaderLong(ensemble, STRINGS[0x5], STRINGS[0x9], 0, 1L, 1L);
				shotParser.handleEnsemble(ensemble);
				receiverParser.handleEnsemble(ensemble);
				conflicts = receiverParser.totalConflicts() + shotParser.totalConflicts();
				bytesRead += bytesThisRead;
				// Progress is bytesRead as a per-mille of totalBytes, clipped by the bar's 0..1000
				// range.
				double progress = 1000.0 * bytesRead / totalBytes;
				progressBar.setValue((int)progress);
				// This runs on the event thread inside actionPerformed, so the bar is repainted
				// directly; a queued repaint would not show until the scan ended.
				progressBar.paintImmediately(0, 0, 1000, 40);
			}

			PluginManager.singleton().currentPlugin().closeDataset(fileName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void updateMap()
	{
		try
		{
			mapPanel.getCanvas().clear();
			mapPanel.setTitle(STRINGS[0x19]);

			PointPaintable receivers = new PointPaintable();
			receivers.setTable(receiverTable);
			receivers.setGroup(STRINGS[0x12]);
			receivers.visible = true;
			receivers.size = 3;
			receivers.symbol = Java2D_PointSymbol.Plus;
			receivers.setName(STRINGS[0xd]);
			receivers.setLabel(STRINGS[0x10]);
			// Receivers are added before shots, and both use the same group and the value -9999.
			mapPanel.getCanvas().addPaintable(receivers, -9999);

			PointPaintable shots = new PointPaintable();
			shots.setTable(shotTable);
			shots.setGroup(STRINGS[0x12]);
			shots.visible = true;
			shots.size = 3;
			shots.symbol = Java2D_PointSymbol.X;
			shots.setName(STRINGS[0x11]);
			shots.setLabel(STRINGS[0x15]);
			mapPanel.getCanvas().addPaintable(shots, -9999);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		try
		{
			mapPanel.getCanvas().getStyle().setMapStyle(ChartStyle.MapStyle.Basemap);
			mapPanel.getCanvas().redraw();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void applyLineNumbers()
	{
		String[] decoder_objects = com.BrasaLin.Windows.Refraction.Import.ImportDialog.getCachedStrings();
		try
		{
			// truncate the line numbers to the selected number of leading digits
			int lineLength = SharedApplicationData.singleton().lineNumberLength();
			// Shot line numbers are rewritten only when the plugin reports a shot-line index.
			if (PluginManager.singleton().currentPlugin().getIndexShotLine() >= 0)
			{
				int srcColumn = shotTable.column_indexOfColumn(STRINGS[0x16]);
				int destColumn = shotTable.column_indexOfColumn(STRINGS[0x0]);
				for (int i = 0; i < shotTable.row_count(); i++)
				{
					// Keeps the first lineLength characters of the decimal text: 12345 with length
					// 3 becomes 123, 12 stays 12, and -12345 becomes -12 because the sign counts
					// as a character.
					int val = shotTable.getInt(i, srcColumn);
					String full = Integer.toString(val);
					String parsed = full.substring(0, Math.min(lineLength, full.length()));
					int parsedInt = Integer.parseInt(parsed);
					try
					{
						shotTable.putInt(i, destColumn, parsedInt);
					}
					catch (Exception ex)
					{
						throw (ex);
					}
				}
			}
			if (PluginManager.singleton().currentPlugin().getIndexReceiverLine() >= 0)
			{
				int srcColumn = receiverTable.column_indexOfColumn(STRINGS[0x17]);
				int destColumn = receiverTable.column_indexOfColumn(STRINGS[0x1d]);
				for (int i = 0; i < receiverTable.row_count(); i++)
				{
					int val = receiverTable.getInt(i, srcColumn);
					String full = Integer.toString(val);
					String parsed = full.substring(0, Math.min(lineLength, full.length()));
					int parsedInt = Integer.parseInt(parsed);
					try
					{
						receiverTable.putInt(i, destColumn, parsedInt);
					}
					catch (Exception ex)
					{
						throw (ex);
					}
				}
			}

			// New adapters are installed so the views show the rewritten values.
			shotView.setModel(new TableModelAdapter(shotTable));
			receiverView.setModel(new TableModelAdapter(receiverTable));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void applyHeaderOverrides()
	{
		String[] decoder_objects = com.BrasaLin.Windows.Refraction.Import.ImportDialog.getCachedStrings();
		try
		{
			TableModel model = headerEditor.getTable().getModel();
			// Before the first scan the editor holds a DefaultTableModel, so nothing is applied.
			if (model instanceof HeaderTableModel)
			{
				HeaderTableModel headerModel = (HeaderTableModel) model;
				Table_Abstract abstTable = headerModel.getTable();
				for (int i = 0; i < abstTable.row_count(); i++)
				{
					String typeString = abstTable.getString(i, 1);
					// Only rows whose type (column 1) matches one of the three choices, ignoring
					// case, are considered.
					if (!(typeString.equalsIgnoreCase(STRINGS[0xf]) || typeString.equalsIgnoreCase(STRINGS[0xc]) || typeString.equalsIgnoreCase(STRINGS[0x5])))
						continue;
					String key = abstTable.getString(i, 2);
					// Keys of one character or fewer are skipped.
					if (key.length() <= 1)
						continue;
					String unitString = abstTable.getString(i, 0);
					// add the header if not already in the dictionary
					try
					{
						// Entries already in the dictionary are not added again, so applying twice
						// adds nothing new.
						if (!PluginManager.singleton().currentPlugin().getDictionary().containsEntry(typeString, key))
							PluginManager.singleton().currentPlugin().addAdditionalHeader(typeString, unitString, key);
					}
					catch (Exception ex)
					{
						throw (ex);
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void focusLost(FocusEvent event)
	{
		try
		{
			if (event.getSource() == headerEditor)
				return;

		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void focusGained(FocusEvent event)
	{
		// nothing!
	}
}
