package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class NearestValueDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {
	protected String tableType;
	protected RefractionContext refractionSession;
	
	protected JButton cancelButton = new JButton(STRINGS[4]);
	protected JButton okButton = new JButton(STRINGS[11]);
	
	protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper valueCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper xCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper yCombo = new ComboStringListWrapper();
	protected JTextField thresholdField = new JTextField(STRINGS[17]);

	protected ComboStringListWrapper filterCombo = new ComboStringListWrapper();
	
	public NearestValueDialog(String tableType) {
		super();
		try{
			this.tableType = tableType;
			refractionSession = RefractionContext.getInstance();
			getContentPane().setLayout(new java.awt.BorderLayout());
			
			// Top-level linear layout
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);

				// Linear layout #0: filter
				LinearLayoutWidget filterLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,STRINGS[12],0);
				filterLayout.addComponent(filterCombo, 0);
				filterCombo.setStringArray(refractionSession.getDatabase().getColumnNames(this.tableType));

				// Grid layout
				GridLayoutWidget grid = mainLayout.createGridLayoutWidget(3,STRINGS[1],0);

					int gridIndex = 0;

					grid.addSimple(gridIndex++,new JLabel(STRINGS[21]),tableCombo);
					grid.addSimple(gridIndex++,new JLabel(STRINGS[2]),xCombo);
					grid.addSimple(gridIndex++,new JLabel(STRINGS[0]),yCombo);
					grid.addSimple(gridIndex++,new JLabel(STRINGS[19]),valueCombo);
					grid.addSimple(gridIndex++,new JLabel(STRINGS[8]),thresholdField);

					tableCombo.listener().addListener(this);

					tableCombo.setStringArray(refractionSession.getDatabase().getTableNames());
					String table = tableCombo.getSelectedString();
					refractionSession.getDatabase().getColumnNames(table);
					
				LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
				buttons.addStretch(10);
				buttons.addComponent(okButton,0);
				buttons.addComponent(cancelButton,0);
				buttons.addStretch(10);

				okButton.addActionListener(this);
				cancelButton.addActionListener(this);

				// Finalize components
				getContentPane().add(mainLayout, java.awt.BorderLayout.CENTER);
				getContentPane().add(buttons, java.awt.BorderLayout.SOUTH);

				setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
				setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
				pack();

				refreshColumnCombos();

				setSize(getSize().width + 200, getSize().height);
				setTitle(STRINGS[16]);
				setLocationRelativeTo(null);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	public void open(){
		try{
			try{
				tableCombo.setStringArray(refractionSession.getDatabase().getTableNames());
				refreshColumnCombos();
			}catch(Exception e){
			}
			setVisible(true);
			requestFocus();
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	protected void refreshColumnCombos(){
		try{
			String table = tableCombo.getSelectedString();
			ArrayList<String> columns = refractionSession.getDatabase().getColumnNames(table);
			valueCombo.setStringArray(columns);
			xCombo.setStringArray(columns);
			yCombo.setStringArray(columns);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	protected DatabaseConnection getDatabase() {
		try{
			return RefractionContext.getInstance().getDatabase();
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
		return null;
	}
	public void handleGenericObjectListener(Object widget, Object extraData) {
		try{
			if(widget == tableCombo){
				refreshColumnCombos();
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	protected boolean computeNearestValues(){
		try{
			// Columns that will be set as updated
			String filter = filterCombo.getSelectedString();
			boolean bFilterIsNotMatchedToTool = false;
			if(filter.equalsIgnoreCase(STRINGS[14]) || filter.equalsIgnoreCase(STRINGS[20]) || filter.equalsIgnoreCase(STRINGS[18]) || filter.equalsIgnoreCase(STRINGS[13])){
				bFilterIsNotMatchedToTool = true;
			}
			if(bFilterIsNotMatchedToTool){
				JOptionPane.showMessageDialog(null, STRINGS[3], " ", JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			// Table whose values are used to compute the distance
			Table_Abstract shotOrReceiverTable = null;
			if(tableType.equalsIgnoreCase(STRINGS[6])){
				shotOrReceiverTable = refractionSession.shotTable();
			}             
			if(tableType.equalsIgnoreCase(STRINGS[15])){
				shotOrReceiverTable = refractionSession.receiverTable();
			}
			
			// Source columns
			String sourceTable = tableCombo.getSelectedString();
			String sourceColumn_X = xCombo.getSelectedString();
			String sourceColumn_Y = yCombo.getSelectedString();
			String sourceColumn_value = valueCombo.getSelectedString();
			double threshold = Tools_Widget.extractDouble(thresholdField, -1000.0, -1.0e20, 1.0e20);
			
			// Query the source table
			String query = String.format(STRINGS[5], sourceColumn_X, sourceColumn_Y, sourceColumn_value, sourceTable);
			Table_Abstract sourceTable_data = refractionSession.getDatabase().queryTable(sourceTable, query, Pecos.QUERY_ROW_LIMIT);
			
			// Source column indices
			int sourceIndex_X = sourceTable_data.column_indexOfColumn(sourceColumn_X);
			int sourceIndex_Y = sourceTable_data.column_indexOfColumn(sourceColumn_Y);
			int sourceIndex_value = sourceTable_data.column_indexOfColumn(sourceColumn_value);

			// Target column indices
			int targetIndex_X = shotOrReceiverTable.column_indexOfColumn(STRINGS[7]);
			int targetIndex_Y = shotOrReceiverTable.column_indexOfColumn(STRINGS[9]);
			int targetIndex_value = shotOrReceiverTable.column_indexOfColumn(filter);
			
			// Loop over shots or receivers
			for(int shotOrReceiver = 0; shotOrReceiver < shotOrReceiverTable.row_count(); shotOrReceiver++){
				// Keep track of best value
				double bestDistanceSquared = 1.0e+80;
				double bestValue           = 0;
				
				// Location of shot or receiver
				double location_X = shotOrReceiverTable.getDouble(shotOrReceiver, targetIndex_X);
				double location_Y = shotOrReceiverTable.getDouble(shotOrReceiver, targetIndex_Y);
				
				// Loop over source rows
				for(int sourceRow = 0; sourceRow < sourceTable_data.row_count(); sourceRow++){
					// Location of stations
					double station_X = sourceTable_data.getDouble(sourceRow, sourceIndex_X);
					double station_Y = sourceTable_data.getDouble(sourceRow, sourceIndex_Y);
					
					// Difference in positions
					double diff_X = location_X - station_X;
					double diff_Y = location_Y - station_Y;
					
					// Value
					double value  = sourceTable_data.getDouble(sourceRow, sourceIndex_value);
					
					// Distance^2 relative to min
					double distanceSquared = diff_X * diff_X + diff_Y * diff_Y;
					
					if(distanceSquared < bestDistanceSquared && value >= threshold){
						bestDistanceSquared = distanceSquared;
						bestValue = value;
					}
				}
				
				// Set the value
				shotOrReceiverTable.putDouble(shotOrReceiver, targetIndex_value, bestValue);
			}// End of loop over shotOrReceivers
			
			refractionSession.getDatabase().updateColumnValues(shotOrReceiverTable, filter);
			return true;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return false;
		}
	}
	public void actionPerformed(ActionEvent event) {
		try{
			if(event.getSource() == okButton){
				if(!computeNearestValues()){
					return;
				}
				dispose();
			}else if(event.getSource() == cancelButton){
				dispose();
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] STRINGS;

	// Decodes the string table
	static {
		String[] strings = new String[23];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000f';
		int position = -1;
		outer: while (true) {
			int key = 127;
			position++;
			String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
			int section = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 7;
						break;
					case 1:
						mask = 123;
						break;
					case 2:
						mask = 11;
						break;
					case 3:
						mask = 53;
						break;
					case 4:
						mask = 75;
						break;
					case 5:
						mask = 97;
						break;
					default:
						mask = 20;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (section) {
				case 0:
					strings[count++] = decoded;
					if ((position += chunkLength) < dataLength) {
						chunkLength = data.charAt(position);
						break;
					}
					STRINGS = strings;
					break outer;
				default:
					strings[count++] = decoded;
					if ((position += chunkLength) < dataLength) {
						chunkLength = data.charAt(position);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					chunkLength = '\f';
					position = -1;
					break;
				}
				key = 9;
				position++;
				chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
				section = 0;
			}
		}
	}
}
