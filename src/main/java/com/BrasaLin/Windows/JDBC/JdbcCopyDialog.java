package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ConnectionManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JdbcCopyDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	protected JButton runButton = new JButton(stringTable[18]);
	protected JButton cancelButton = new JButton(stringTable[23]);
	protected ComboStringListWrapper leftTableCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper leftConnectionCombo = new ComboStringListWrapper();
	protected JButton spareButton;
	protected ComboStringListWrapper rightTableCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper rightConnectionCombo = new ComboStringListWrapper();
	protected JButton extraButton;
	protected JCheckBox firstOptionCheckBox = new JCheckBox(stringTable[20]);
	protected JCheckBox secondOptionCheckBox = new JCheckBox(stringTable[19]);

	public JdbcCopyDialog(String connectionName) {
		super();
		try {
			getContentPane().setLayout( new BorderLayout() );
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget grid;
			grid = layout.createGridLayoutWidget(3, stringTable[10], 0);
			grid.addSimple(0, new JLabel(stringTable[0]), leftConnectionCombo);
			grid.addSimple(1, new JLabel(stringTable[6]), leftTableCombo);
			grid = layout.createGridLayoutWidget(3, stringTable[1], 0);
			grid.addSimple(0, new JLabel(stringTable[16]), rightConnectionCombo);
			grid.addSimple(1, new JLabel(stringTable[17]), rightTableCombo);
			leftConnectionCombo.listener().addListener(this);
			rightConnectionCombo.listener().addListener(this);
			leftConnectionCombo.setPreferredSelected(connectionName);
			rightConnectionCombo.setPreferredSelected(connectionName);
			
			ArrayList<String> databaseList = ConnectionManager.getInstance().getConnectionNames();
			leftConnectionCombo.setStringArray(databaseList);
			rightConnectionCombo.setStringArray(databaseList);
			
			LinearLayoutWidget horizontal = layout.createHorizontal(3, stringTable[9], 0);
			horizontal.addComponent(firstOptionCheckBox, 0);
			horizontal.addComponent(secondOptionCheckBox, 0);
			firstOptionCheckBox.setSelected(true);
			secondOptionCheckBox.setSelected(true);
			firstOptionCheckBox.addActionListener(this);
			secondOptionCheckBox.addActionListener(this);
			
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addComponent(runButton, 0);
			buttons.addComponent(cancelButton, 0);
			runButton.addActionListener( this );
			cancelButton.addActionListener( this );
			buttons.addStretch(10);

			getContentPane().add( layout, BorderLayout.CENTER );
			getContentPane().add( buttons, BorderLayout.SOUTH );

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width + 100, getSize().height);
			setTitle( stringTable[3] );
			setLocationRelativeTo(null);	//position center
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	public void handleGenericObjectListener(Object sender, Object value) {
		try {
			if( sender == this.rightConnectionCombo ) {
				this.refreshRightTables();
			} else if( sender == this.leftConnectionCombo ) {
				this.refreshLeftTables();
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected void reloadLists() {
		try {
			ArrayList<String> databaseList = ConnectionManager.getInstance().getConnectionNames();
			leftConnectionCombo.setStringArray(databaseList);
			rightConnectionCombo.setStringArray(databaseList);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected void refreshLeftTables() {
	    ArrayList<String> tableList;
		try {
			leftTableCombo.removeAllItems();
			String connectionName = leftConnectionCombo.getSelectedString();
			tableList = null;
			if( firstOptionCheckBox.isSelected() && secondOptionCheckBox.isSelected() ) {
				tableList = ConnectionManager.getInstance().getTableNames(connectionName, true);
			} else if( firstOptionCheckBox.isSelected() && !secondOptionCheckBox.isSelected() ) {
				tableList = ConnectionManager.getInstance().getPrimaryTableNames(connectionName);
			} else if( !firstOptionCheckBox.isSelected() && secondOptionCheckBox.isSelected() ) {
				tableList = ConnectionManager.getInstance().getSecondaryTableNames(connectionName);
			}
			if( tableList != null ) {
				this.leftTableCombo.setStringArray(tableList);
			}
			this.runButton.setEnabled( this.firstOptionCheckBox.isSelected() || this.secondOptionCheckBox.isSelected() );
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected void refreshRightTables() {
	    ArrayList<String> tableList;
		try {
			rightTableCombo.removeAllItems();
			String connectionName = rightConnectionCombo.getSelectedString();
			tableList = null;
			if( firstOptionCheckBox.isSelected() && secondOptionCheckBox.isSelected() ) {
				tableList = ConnectionManager.getInstance().getTableNames(connectionName, true);
			} else if( firstOptionCheckBox.isSelected() && !secondOptionCheckBox.isSelected() ) {
				tableList = ConnectionManager.getInstance().getPrimaryTableNames(connectionName);
			} else if( !firstOptionCheckBox.isSelected() && secondOptionCheckBox.isSelected() ) {
				tableList = ConnectionManager.getInstance().getSecondaryTableNames(connectionName);
			}
			if( tableList != null ) {
				this.rightTableCombo.setStringArray(tableList);
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected void prepare() {
	}

	public void showDialog() {
		try {
			this.prepare();
			refreshLeftTables();
			refreshRightTables();
			// drawing and events
			setVisible(true);
			requestFocus();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	protected void transferData(String column) throws Exception {
		boolean stopAfterFirstRow = FlowGuard.isActive();
		Table_Abstract leftTable;
		double value;
		try {
			String rightTableName = rightTableCombo.getSelectedString();
			String leftTableName = leftTableCombo.getSelectedString();
			String rightConnectionName = rightConnectionCombo.getSelectedString();
			String leftConnectionName = leftConnectionCombo.getSelectedString();
			DatabaseConnection rightConnection = ConnectionManager.getInstance().getConnection(rightConnectionName);
			DatabaseConnection leftConnection = ConnectionManager.getInstance().getConnection(leftConnectionName);
			String sqlQuery = String.format(stringTable[25], column, rightTableName, column);
			Table_Abstract rightKeysTable = rightConnection.queryTable(column, sqlQuery, 10000000);
			int rightKeyColumnIndex = rightKeysTable.column_indexOfColumn(column + stringTable[15]);
			int rightColumnIndex = rightKeysTable.column_indexOfColumn(rightTableName);
			HashMap_Integer rightKeys = new HashMap_Integer();
			for(int row = 0; row < rightKeysTable.row_count(); row++) {
				int key = rightKeysTable.getInt( row, rightKeyColumnIndex );
				rightKeys.put(key, row);
				if( stopAfterFirstRow ) return;
			}
			sqlQuery = String.format(stringTable[4], column, leftTableName, column);
			leftTable = leftConnection.queryTable(column, sqlQuery, 10000000);
			rightKeyColumnIndex = leftTable.column_indexOfColumn(column + stringTable[5]);
			int leftColumnIndex = leftTable.column_indexOfColumn(leftTableName);
			for(int row = 0; row < leftTable.row_count(); row++) {
				int key = leftTable.getInt( row, rightKeyColumnIndex );
				int rightRow = rightKeys.get( key );
				value = leftTable.getDouble( row, leftColumnIndex );
				rightKeysTable.putDouble(rightRow, rightColumnIndex, value);
				if( stopAfterFirstRow ) return;
			}
			rightConnection.updateColumnValues(rightKeysTable, rightTableName);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		try {
			if( actionEvent.getSource() == this.firstOptionCheckBox || actionEvent.getSource() == this.secondOptionCheckBox ) {
				refreshLeftTables();
				refreshRightTables();
			} else if( actionEvent.getSource() == this.runButton ) {
				String tableName = this.rightTableCombo.getSelectedString();
				if( tableName.equalsIgnoreCase(stringTable[12]) || tableName.equalsIgnoreCase(stringTable[7]) ) {
					JOptionPane.showMessageDialog(null, stringTable[14], stringTable[11], JOptionPane.ERROR_MESSAGE);
				} else {
					int response = JOptionPane.showConfirmDialog(null, stringTable[8] + tableName, "", JOptionPane.YES_NO_OPTION);
					if( response != 0 ) return;
					if( this.firstOptionCheckBox.isSelected() )  this.transferData(stringTable[24]);
					if( this.secondOptionCheckBox.isSelected() )  this.transferData(stringTable[2]);
					JOptionPane.showMessageDialog(null , stringTable[26], stringTable[21], JOptionPane.INFORMATION_MESSAGE);
				}
			} else if( actionEvent.getSource() == this.cancelButton ) {
				this.dispose();
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	private final static String[] stringTable;

	// Decodes the dialog's text table from its encoded form.
	static {
		String[] decoded = new String[27];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0007';
		int position = -1;
		outer: while (true) {
			int key = 3;
			position++;
			String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String text = new String(chars).intern();
						switch (phase) {
							case 0:
								decoded[count++] = text;
								if ((position += chunkLength) < dataLength) {
									chunkLength = data.charAt(position);
									break;
								}
								stringTable = decoded;
								break outer;
							default:
								decoded[count++] = text;
								if ((position += chunkLength) < dataLength) {
									chunkLength = data.charAt(position);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\u0016';
								position = -1;
								break;
						}
						key = 82;
						position++;
						chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
						phase = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 127;
							break;
						case 1:
							mask = 113;
							break;
						case 2:
							mask = 83;
							break;
						case 3:
							mask = 91;
							break;
						case 4:
							mask = 45;
							break;
						case 5:
							mask = 101;
							break;
						default:
							mask = 21;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
