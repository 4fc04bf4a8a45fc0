package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableChooserDialog extends JDialog implements ActionListener, ListSelectionListener {
	protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);

	protected JButton okButton = new JButton(STRINGS[1]);
	protected JButton cancelButton = new JButton(STRINGS[0]);
	
	protected RecordTable.RecordTableModel model;
	protected ArrayList<RecordTable.RecordRow> rows;
	protected JTable table;
	
	public int selectedIndex = -1;
	public boolean confirmed = false;
	
	public TableChooserDialog(RecordTable.RecordTableModel model, ArrayList<RecordTable.RecordRow> rows) {
		try{
			this.model = model;
			this.rows = rows;
			getContentPane().setLayout(new java.awt.BorderLayout());
			table = new JTable();
			table.setModel(model);
			getContentPane().add(new JScrollPane(table), java.awt.BorderLayout.CENTER);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(this);
			buttonPanel.addComponent(okButton,0);
			buttonPanel.addComponent(cancelButton,0);
			buttonPanel.addStretch(12);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			pack();
			setSize(1200,500);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setLocationRelativeTo(null);
			setVisible(true);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	public void valueChanged(ListSelectionEvent event) {
		try{
			if(event.getSource() == table.getSelectionModel()){
				int index = table.getSelectedRow();
				selectedIndex = rows.size() - 1 - index;
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	public void onItemChanged(ItemEvent e) {
	}

	public void actionPerformed(ActionEvent event) {
		try{
			if(event.getSource() == okButton){
				confirmed = true;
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
		String[] strings = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		outer: while (true) {
			int key = 120;
			position++;
			String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
			int section = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 42;
						break;
					case 1:
						mask = 119;
						break;
					case 2:
						mask = 119;
						break;
					case 3:
						mask = 107;
						break;
					case 4:
						mask = 7;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 120;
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
					chunkLength = '\u0005';
					position = -1;
					break;
				}
				key = 109;
				position++;
				chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
				section = 0;
			}
		}
	}
}
