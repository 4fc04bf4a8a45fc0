package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.FrameKind;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Shared.InfoPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DataSelectionPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener {

	public String layerName;
	protected boolean shotMode = false;
	protected FrameKind refractionProject;
	protected DatabaseConnection database;
	protected ArrayList<String> columnNames = null;
	protected Table_Abstract table = null;

	//==============================================================
	// Components
	//==============================================================
	protected PointPaintable pointPaintable; 
	protected MapPanel mapView = new MapPanel(false);
	protected ClickEventHandler clickHandler = new ClickEventHandler(1);

	protected InfoPanel infoPanel = new InfoPanel();
	protected ComboStringListWrapper firstCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper secondCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper thirdCombo = new ComboStringListWrapper();
	protected JButton loadButton = new JButton(strings[8]);
	protected JButton runButton = new JButton(strings[9]);
	protected JCheckBox basemapCheck = new JCheckBox(strings[7]);
	
	// JDBC 
	protected JCheckBox rangeCheck = new JCheckBox(strings[10]);
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected JTextField minValueField = new JTextField(strings[17]);
	protected JTextField maxValueField = new JTextField(strings[4]); 

	private static final String[] strings;

	// Decodes the string table
	static {
		String[] decoded = new String[22];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0004';
		int position = -1;
		int key = 68;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, Math.min(position + partLength, encoded.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0: mask = 53; break;
					case 1: mask = 86; break;
					case 2: mask = 79; break;
					case 3: mask = 74; break;
					case 4: mask = 86; break;
					case 5: mask = 45; break;
					default: mask = 14; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) { break; }
			encoded = "";
			encodedLength = "".length();
			partLength = '\u0004';
			position = -1;
			key = 41;
			secondPart = true;
		}
		strings = decoded;
	}

	//==============================================================
	// Constructor(s)
	//==============================================================
	public DataSelectionPane(DatabaseConnection database, String layerName, FrameKind refractionProject) {
		super(1); // Horizontal split
		try {
			this.database = database;
			this.refractionProject = refractionProject;
			this.layerName = layerName;
			
			this.shotMode = layerName.equalsIgnoreCase(strings[18]) || layerName.equalsIgnoreCase(strings[15]);
			setRightComponent(mapView);
			setLeftComponent(infoPanel);
			infoPanel.addRow(strings[12], buildControlPanel());
			
			// Load available column names
			reloadColumnNames();
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	//==============================================================
	// Operations
	//==============================================================	
	protected JComponent buildOptionsPanel() {
		try {
			LinearLayoutWidget option = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[13]); 
			option.addComponent(rangeCheck, 0);
			
			// Set default
			rangeCheck.setSelected(false);
			
			LinearLayoutWidget option1 = option.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			option1.createLabel(strings[11], SwingConstants.LEFT, 0);
			option1.addComponent(columnCombo, 10);

			option.createLabel(strings[1], SwingConstants.LEFT, 0);
			
			LinearLayoutWidget option2 = option.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			option2.addComponent(minValueField, 10);
			option2.createLabel(strings[0], SwingConstants.LEFT, 0);
			option2.addComponent(maxValueField, 10);
			
			Tools_FontChanger.changeSizeOfFont(option, -2, null, true);
			return option;
		} catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}	
	protected JComponent buildControlPanel() {
		try {
			// Listen for changes
			firstCombo.listener().addListener(this);
			secondCombo.listener().addListener(this);
			thirdCombo.listener().addListener(this);

			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			layout.addComponent(loadButton, 0);
			loadButton.addActionListener(this);

			GridLayoutWidget selectionPanel = layout.createGridLayoutWidget(0, 
					strings[5], 
					0); 

			int row = 0;
			selectionPanel.addComponent(new JLabel(strings[2]), row, 0, 1, 0);
			selectionPanel.addComponent(firstCombo, row, 1, 1, 10);
			row++;
			selectionPanel.addComponent(new JLabel(strings[3]), row, 0, 1, 0);
			selectionPanel.addComponent(secondCombo, row, 1, 1, 10);
			row++;
			selectionPanel.addComponent(new JLabel(strings[16]), row, 0, 1, 0);
			selectionPanel.addComponent(thirdCombo, row, 1, 1, 10);

			Tools_FontChanger.changeSizeOfFont(selectionPanel, -2, null, true);

			// Options
			layout.addComponent(buildOptionsPanel(), 0);
			layout.addComponent(basemapCheck, 0);
			layout.addComponent(runButton, 0);
			runButton.addActionListener(this);
			layout.addStretch(10);

			return layout;

		} catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}
	
	//==============================================================
	// Handlers
	//==============================================================
	public void actionPerformed(ActionEvent e) {
		try { 
			if (e.getSource() == loadButton) { reloadColumnNames(); return; }
			if (e.getSource() != runButton) { return; }
			
			// Prepare main map panel
			refreshMap();
			
		} catch (Exception error) { ExceptionMonitor.add(error); } 
	}
	public void handleGenericObjectListener(Object source, Object data) {
		try {
			if (source != clickHandler) { return; }

			if (pointPaintable != null) {
				int index = pointPaintable.findNearest(clickHandler.clickX, clickHandler.clickY);

				if (layerName.equalsIgnoreCase(strings[20])) 
					Messenger.broadcastShotSelected(this, index);
				else
					Messenger.broadcastReceiverSelected(this, index);
			}
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	//==============================================================
	// Functions
	//==============================================================	
	protected void refreshMap() {
		try {
			// Reset
			pointPaintable = null;
			table = null;

			PlotCanvas canvas = mapView.getCanvas();
			canvas.clear();
			canvas.reset();
			
			if (firstCombo.getItemCount() < 1) { return; }
			String xColumn = firstCombo.getSelectedString();
			String yColumn = secondCombo.getSelectedString();
			String valueColumn = thirdCombo.getSelectedString();
			
			mapView.setXColumn(xColumn);
			mapView.setYColumn(yColumn);
			mapView.setValueColumn(valueColumn);

			// Filter by variable range
			if (rangeCheck.isSelected()) {
				String query;
				String variableName = columnCombo.getSelectedString();
				double min = Tools_Widget.extractDouble(minValueField, -9998, -1e50, 1e50);
				double max = Tools_Widget.extractDouble(maxValueField, 100000, min, 1e50);
				query = String.format(
						strings[6], xColumn, yColumn, valueColumn, layerName + strings[19], layerName, variableName, min, variableName, max);
					
				table = getDatabase().queryTable(layerName, query, Pecos.QUERY_ROW_LIMIT); 
			}
			else {
				String query;
				query = String.format(
						strings[14], xColumn, yColumn, valueColumn, layerName + strings[21], layerName);
				table = getDatabase().queryTable(layerName, query, Pecos.QUERY_ROW_LIMIT);
			}

			if (basemapCheck.isSelected()) { canvas.getStyle().setMapStyle(ChartStyle.MapStyle.Basemap); }
			else { canvas.getStyle().setMapStyle(ChartStyle.MapStyle.Normal); }
			
			// Build a new display
			pointPaintable = new PointPaintable();
			pointPaintable.visible = true;
			pointPaintable.setTable(table);
			pointPaintable.setXColumn(xColumn);
			pointPaintable.setYColumn(yColumn);
			pointPaintable.setValueColumn(valueColumn);
			pointPaintable.size = 5;
			pointPaintable.symbol = Java2D_PointSymbol.FilledOval;
			
			canvas.addPaintable(pointPaintable, -9999); 
			canvas.redraw();
			canvas.redraw();
			
			canvas.addEventHandler(clickHandler);
			clickHandler.addListener(this);
			
		} catch (Exception e) { ExceptionMonitor.add(e); table = null; }
	}

	protected void reloadColumnNames() {
		try { 
			columnNames = getDatabase().getColumnNames(layerName);
			firstCombo.setStringArray(columnNames);
			secondCombo.setStringArray(columnNames);
			thirdCombo.setStringArray(columnNames);
			columnCombo.setStringArray(columnNames);
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	protected DatabaseConnection getDatabase() {
		try { return database; }
		catch (Exception e) { ExceptionMonitor.add(e); return null; } 
	}
	
} // End public class DataSelectionPane
