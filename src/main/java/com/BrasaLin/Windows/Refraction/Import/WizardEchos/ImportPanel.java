package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Echos.ParameterPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Segy.SegyHeaderPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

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
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class ImportPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener, PropertyChangeListener
{
	private static final String[] STRINGS;

	// Decodes the string table used by this panel.
	static
	{
		String[] decoded = new String[31];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0004';
		int position = -1;
		
		outer:
		while (true)
		{
			int key = 77;
			position++;
			String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
			int pass = -1;
			
			while (true)
			{
				char[] chars = chunk.toCharArray();
				
				for (int i = 0; i < chars.length; i++)
				{
					int mask;
					switch (i % 7)
					{
						case 0:
							mask = 124;
							break;
						case 1:
							mask = 111;
							break;
						case 2:
							mask = 28;
							break;
						case 3:
							mask = 13;
							break;
						case 4:
							mask = 53;
							break;
						case 5:
							mask = 106;
							break;
						default:
							mask = 70;
							break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				
				String value = new String(chars).intern();
				
				if (pass == 0)
				{
					decoded[count++] = value;
					position += chunkLength;
					if (position >= packedLength)
					{
						STRINGS = decoded;
						break outer;
					}
					chunkLength = packed.charAt(position);
				}
				else
				{
					decoded[count++] = value;
					position += chunkLength;
					if (position < packedLength)
					{
						chunkLength = packed.charAt(position);
						continue outer;
					}
					packed = "";
					packedLength = packed.length();
					chunkLength = '\n';
					position = -1;
				}
				
				key = 72;
				position++;
				chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
				pass = 0;
			}
		}
	}

	protected ImportWizard wizard;
	protected GenericObjectListener listener = new GenericObjectListener();
	
	protected ParameterPanel parameterPanel;
	protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
	protected JLabel messageLabel = new JLabel(" ");
	
	protected JButton runButton;
	protected JProgressBar progressBar = new JProgressBar();
	protected JLabel resultLabel = new JLabel("", SwingConstants.CENTER);
	
	protected JRadioButton primaryRadio = new JRadioButton(STRINGS[11]);
	protected JRadioButton secondaryRadio = new JRadioButton(STRINGS[5]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JTextField limitField = new JTextField(STRINGS[20]);
	
	protected JTable tracesTable = new JTable();
	protected JTable headersTable = new JTable();
	
	protected Table_Abstract primaryTable;
	protected TableParser primaryParser;
	
	protected Table_Abstract secondaryTable;
	protected TableParser secondaryParser;
	
	protected long tracesProcessed = 0;
	protected long totalTraces = 0;
	
	protected JTable primarySummaryTable = new JTable();
	protected JTable secondarySummaryTable = new JTable();
	protected MapPanel plotPanel;
	protected SegyHeaderPanel headerPanel;
	
	protected JButton fileListButton;
	protected JComboBox<String> fileCombo = new JComboBox<String>();
	
	protected int traceLimit = 1000*1000*1000;

	public ImportPanel(ImportWizard wizard)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		try
		{
			this.wizard = wizard;
			this.wizard.headerReader.autoUpdate = false;
			this.wizard.headerReader.getListenerController().addListener(this);
			
			parameterPanel = new ParameterPanel(this.wizard.parameters, true, STRINGS[16]);
			parameterPanel.addPropertyChangeListener(this);		
			
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(STRINGS[25], parameterPanel);
			addComponent(tabs, 10);
			
			LinearLayoutWidget row = createHorizontal(0, null, 0);
			row.addComponent(statusLabel, 10);
			Tools_FontChanger.changeSizeOfFont(statusLabel, 3);
			statusLabel.setForeground(Color.red);
			statusLabel.setText(STRINGS[26]);
		}

		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	protected JComponent buildContent()
	{
		try
		{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			
			LinearLayoutWidget row = panel.createHorizontal(3, null, 0);
			
			radioGroup.add(primaryRadio);
			radioGroup.add(secondaryRadio);
			
			row.addComponent(primaryRadio, 0);
			row.addComponent(secondaryRadio, 0);
			row.addComponent(limitField, 2);
			secondaryRadio.setSelected(true);
			
			runButton = row.createButton(STRINGS[27], this, 0);
			row.addComponent(progressBar, 4);
			row.addComponent(resultLabel, 12);
		
			progressBar.setMaximum(1000);
			progressBar.setMinimum(0);
			
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(STRINGS[29], new JScrollPane(tracesTable));
			tracesTable.setGridColor(Color.BLACK);
			tracesTable.setShowGrid(true);
			
			tabs.addTab(STRINGS[6], new JScrollPane(headersTable));
			headersTable.setGridColor(Color.BLACK);
			headersTable.setShowGrid(true);
			
			tabs.addTab(STRINGS[15], new JScrollPane(primarySummaryTable));
			primarySummaryTable.setGridColor(Color.BLACK);
			primarySummaryTable.setShowGrid(true);
			
			tabs.addTab(STRINGS[21], new JScrollPane(secondarySummaryTable));
			secondarySummaryTable.setGridColor(Color.BLACK);
			secondarySummaryTable.setShowGrid(true);

			plotPanel = new MapPanel(false);
			plotPanel.setPannable(true, true);
			tabs.addTab(STRINGS[9], plotPanel);
			
			panel.addComponent(tabs, 10);
			
			return panel;		
		}
		
		catch (Exception e) { ExceptionMonitor.add(e); }
		
		return null;
	}
	
	
	protected void fillFileCombo()
	{
		try
		{
			fileCombo.removeAllItems();					
			
			if (wizard.fileNames.size() < 1)
			{
				headerPanel.setSegy(new Segy());
				return;
			}
			
			for (String fileName : wizard.fileNames)
			{
				fileCombo.addItem(fileName);
			}		
			
			fileCombo.setSelectedIndex(0);
		}

		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	protected void reloadData()
	{
		try
		{
			tracesTable.setModel(new DefaultTableModel());			
			headersTable.setModel(new DefaultTableModel());			
			
			primarySummaryTable.setModel(new DefaultTableModel());			
			secondarySummaryTable.setModel(new DefaultTableModel());			
			
			progressBar.setValue(0);
			
			primaryTable = new Table_Memory();
			primaryTable.setName(STRINGS[0]);			
			primaryParser = new TableParser(primaryTable);
			
			secondaryTable = new Table_Memory();
			secondaryTable.setName(STRINGS[17]);			
			secondaryParser = new TableParser(secondaryTable);
			
			ArrayList<Segy> segies = new ArrayList<Segy>();
			
			totalTraces = 0;
			tracesProcessed = 0;
			resultLabel.setForeground(Color.red);
			
			for (String fileName : wizard.fileNames)
			{
				Segy segy = new Segy();
				segy.setFileName(fileName);
				
				if (!segy.isFileOK())
				{
					resultLabel.setText(fileName + STRINGS[10]);
					return;
				}
				
				segies.add(segy);
				totalTraces += segy.traceCount();
			}
			
			traceLimit = (int) (1000L*1000L*1000L);
			
			if (secondaryRadio.isSelected())
			{
				traceLimit = Tools_Widget.extractInteger(limitField, 100*1000, 1000, (int)(1000L*1000L*1000L));
			}
			
			int totalConflictLimit = 1000*100;
			
			for (Segy segy : segies)
			{
				long totalConflicts = secondaryParser.totalConflicts() + primaryParser.totalConflicts();
				if (totalConflicts < totalConflictLimit)
				{
					loadTraces(segy);
				}
			}

			
			progressBar.setValue(0);
			long totalConflicts = secondaryParser.totalConflicts() + primaryParser.totalConflicts();
			if (totalConflicts < 1)
			{
				resultLabel.setForeground(Color.blue);
				resultLabel.setText(String.format(STRINGS[24], primaryTable.row_count(), secondaryTable.row_count(), (int) totalTraces));
			}
				
			else
			{
				resultLabel.setForeground(Color.red);
				resultLabel.setText(STRINGS[4]);
			}
			
			tracesTable.setModel(new TableModelAdapter(primaryTable));			
			headersTable.setModel(new TableModelAdapter(secondaryTable));
			
			primarySummaryTable.setModel(new TableModelAdapter(primaryParser.createSimpleTable()));			
			secondarySummaryTable.setModel(new TableModelAdapter(secondaryParser.createSimpleTable()));
		
			updatePlots();
		}

		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	protected void updatePlots()
	{
		try
		{
			plotPanel.getCanvas().clear();
			plotPanel.setTitle(STRINGS[12]);
			
			PointPaintable paintable = new PointPaintable();
			paintable.setTable(secondaryTable);
			paintable.setValueColumn(STRINGS[28]);
			paintable.showSymbols = true;
			paintable.size = 3;
			paintable.symbol = Java2D_PointSymbol.Plus;
			paintable.setLabel(STRINGS[14]);
			paintable.setName(STRINGS[7]);
			plotPanel.getCanvas().addPaintable(paintable, -9999);
			
			paintable = new PointPaintable();
			paintable.setTable(primaryTable);
			paintable.setValueColumn(STRINGS[28]);
			paintable.showSymbols = true;
			paintable.size = 3;
			paintable.symbol = Java2D_PointSymbol.X;
			paintable.setLabel(STRINGS[2]);
			paintable.setName(STRINGS[30]);
			plotPanel.getCanvas().addPaintable(paintable, -9999);
		}

		catch (Exception e) { ExceptionMonitor.add(e); }
		
		try
		{
			plotPanel.getCanvas().getStyle().setMapStyle(ChartStyle.MapStyle.Basemap);
			plotPanel.getCanvas().redraw();
		}

		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	protected void loadTraces(Segy segy)
	{
		try
		{
			Ensemble ensemble = new Ensemble();
			
			wizard.headerReader.prepareSeismicHeaderDictionary(ensemble.dictionary());
			
			int traceIndex = 0;
			int tracesPerRead = 1000*2;
			int byteCount = segy.bytesPerTrace() * tracesPerRead;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, byteCount);
			
			buffer.order(segy.binaryHeader().byteOrder);
			
			RandomAccessFile raf = new RandomAccessFile(segy.fileName(), "r");
			
			
			long totalConflicts = secondaryParser.totalConflicts() + primaryParser.totalConflicts();
			int traceCount = (int) segy.traceCount();
			traceCount = Math.min(traceCount, traceLimit);
			
			while (traceIndex < traceCount)
			{
				if (totalConflicts >= 1000*100)
					break;
				
				int startIndex = traceIndex;
				int endIndex = traceIndex + tracesPerRead - 1;
				endIndex = Math.min(endIndex, (int) segy.traceCount()-1);
				int localTracesPerRead = endIndex - startIndex + 1;
				ensemble.clearTraces(false);
				
				if (localTracesPerRead >= 1)
				{
					// traces start after the 3600 bytes of textual and binary file headers
					long startByte = 3600L + (long) traceIndex*segy.bytesPerTrace();
					raf.seek(startByte);
					byteCount = localTracesPerRead * segy.bytesPerTrace();
					raf.read(buffer.array(), 0, byteCount);
					
					for (int i = 0; i < localTracesPerRead; i++)
					{
						EnsembleTrace trace = ensemble.addTrace();
						
						int start = i * segy.bytesPerTrace();
						
						wizard.headerReader.fillTraceHeader(buffer, start, trace.header());
					}
					
					Tools_Ensemble.setHeaderValue(ensemble, STRINGS[22], STRINGS[19], 0, 1, 0);
					Tools_Ensemble.setHeaderLong(ensemble, STRINGS[3], STRINGS[1], 0, 1L, 1L);
					
					primaryParser.handleEnsemble(ensemble);
					secondaryParser.handleEnsemble(ensemble);
					
					totalConflicts = secondaryParser.totalConflicts() + primaryParser.totalConflicts();
				}
				
				tracesProcessed += ensemble.traceCount();
				
				double progress = 1000*((double) tracesProcessed)/((double) totalTraces);
				progressBar.setValue((int) progress);
				progressBar.paintImmediately(0,0,1000,40);
				
				traceIndex += tracesPerRead;
				
			}
			
			raf.close();
			System.gc();
		}

		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			if (e.getSource() != fileCombo)
				return;
			
			if (fileCombo.getItemCount() < 1)
				return;
			
			String fileName = (String) fileCombo.getSelectedItem();
			
			Segy segy = new Segy();
			segy.setFileName(fileName);
			headerPanel.setSegy(segy);
		}

		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	public void handleGenericObjectListener(Object source, Object object)
	{
		try
		{
			isComplete();
		}

		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void onEnter()
	{
	}

	@Override
	public GenericObjectListener getListener()
	{
		return listener;
	}

	@Override
	public boolean isComplete()
	{
		try
		{
			statusLabel.setText("");
			
			if (!wizard.parameters.isComplete())
			{
				messageLabel.setForeground(Color.red);
				messageLabel.setText(STRINGS[8]);
				
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[18]);
				
				return false;
			}
			
			messageLabel.setText(" ");
			
			if (wizard.parameters.isReady())
			{
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(STRINGS[23]);
				return true;
			}
			
			statusLabel.setForeground(Color.red);
			statusLabel.setText(STRINGS[13]);
			
			return false;
		}
		
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		
		return false;
	}
	
	
	
	@Override
	public void onExit()
	{
	}
	
	@Override
	public void applyValues()
	{
		try
		{
			parameterPanel.setParameters(wizard.parameterSettings, wizard.parameterDefaults);
			
			isComplete();
		}

		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == fileListButton)
			{
				fillFileCombo();
				return;
			}
			
			if (e.getSource() != runButton)
				return;
			
			reloadData();
		}
		
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		try
		{
			if (evt.getSource() == parameterPanel)
			{
				listener.broadcast(this, isComplete());
			}
		}
		
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

}
