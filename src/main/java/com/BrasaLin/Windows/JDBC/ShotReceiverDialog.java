package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class ShotReceiverDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	protected String tableName;

	protected JButton cancelButton;
	protected JButton okButton;

	protected ComboStringListWrapper valueColumnBox;
	protected ComboStringListWrapper outputColumnBox;

	protected ComboStringListWrapper xColumnBox;
	protected ComboStringListWrapper yColumnBox;

	protected RefractionContext database;

	public ShotReceiverDialog(String tableName_)
	{
		valueColumnBox = new ComboStringListWrapper();
		outputColumnBox = new ComboStringListWrapper();

		xColumnBox = new ComboStringListWrapper();
		yColumnBox = new ComboStringListWrapper();

		cancelButton = new JButton(strings[9]);
		okButton = new JButton(strings[11]);
		
		try
		{
			tableName = tableName_;
			
			database = RefractionContext.getInstance();
	
			getContentPane().setLayout(new BorderLayout());
					
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			GridLayoutWidget topLayoutWidget = mainLayout.createGridLayoutWidget(3, strings[4], 0);

			int row = 0;

			topLayoutWidget.addSimple(row++, new JLabel(strings[12]), xColumnBox);			
			topLayoutWidget.addSimple(row++, new JLabel(strings[2]), yColumnBox);

			topLayoutWidget.addSimple(row++, new JLabel(strings[5]), outputColumnBox);
			
			LinearLayoutWidget valuePanel = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[7], 0);
			
			valuePanel.addComponent(valueColumnBox, 0);
							
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			buttonLayout.addStretch(10);
			
			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			
			buttonLayout.addStretch(10);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			getContentPane().add(mainLayout, BorderLayout.CENTER);
			getContentPane().add(buttonLayout, BorderLayout.SOUTH);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			
			pack();

			populateCombos();

			setSize(getSize().width + 200, getSize().height);
			
			setTitle(strings[10]);
			
			setLocationRelativeTo(null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void showDialog()
	{
		try
		{
			try
			{
				populateCombos();
			}
			catch (Exception ex)
			{ }
			
			setVisible(true);

			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void populateCombos()
	{
		try
		{
			String fileType = database.getSource();
			
			ArrayList<String> valueColumns = database.getColumnNames(fileType, true);
			
			valueColumnBox.setStringArray(valueColumns);
			
			ArrayList<String> newColumns = database.getDatabase().getColumnNames(tableName);
			
			outputColumnBox.setStringArray(newColumns);
			
			xColumnBox.setStringArray(newColumns);
			yColumnBox.setStringArray(newColumns);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected DatabaseConnection getConnection()
	{
		DatabaseConnection retval = null;
		
		try
		{
			retval = RefractionContext.getInstance().getDatabase();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
		return retval;
	}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
	}
	
	protected boolean computeNearestValues()
	{
		int i = FeatureFlags.isEnabled() ? 1 : 0;
		
		boolean retval = false;
		
		try
		{
			String valueColumn = valueColumnBox.getSelectedString();
			String outputColumn = outputColumnBox.getSelectedString();

			String xColumn = xColumnBox.getSelectedString();
			String yColumn = yColumnBox.getSelectedString();
			
			Table_Abstract outputTable = database.getDatabase().queryTable(tableName, String.format(strings[13],
					xColumn, yColumn, outputColumn, tableName + strings[15], tableName), Pecos.QUERY_ROW_LIMIT);

			int outputTableXColumn = outputTable.column_indexOfColumn(xColumn);
			int outputTableYColumn = outputTable.column_indexOfColumn(yColumn);
			int outputTableOutputColumn = outputTable.column_indexOfColumn(outputColumn);

			Table_Abstract shotsTable = database.shotTable();
			
			int shotTableXColumn = shotsTable.column_indexOfColumn(strings[16]);
			int shotTableYColumn = shotsTable.column_indexOfColumn(strings[17]);

			int shotTableValueColumn = shotsTable.column_indexOfColumn(valueColumn);
			shotsTable.column_indexOfColumn(strings[14]);
			
			Table_Abstract receiversTable = database.receiverTable();

			int receiversTableXColumn = receiversTable.column_indexOfColumn(strings[8]);
			int receiversTableYColumn = receiversTable.column_indexOfColumn(strings[3]);

			int receiversTableValueColumn = receiversTable.column_indexOfColumn(valueColumn);
			receiversTable.column_indexOfColumn(strings[0]);
			
			double receiverX, receiverY, shotX, shotY;
			
			double bestDistanceSquared, distanceSquared, nearestValue;
			
			for (int row = 0; row < outputTable.row_count(); ++row)
			{
				bestDistanceSquared = 1E50;
				
				nearestValue = 0;
				
				receiverX = outputTable.getDouble(row, outputTableXColumn);
				receiverY = outputTable.getDouble(row, outputTableYColumn);

				if (i != 0)
				{
					return retval;
				}

				for (int shotRow = 0; shotRow < shotsTable.row_count(); ++shotRow)
				{
					shotX = shotsTable.getDouble(shotRow, shotTableXColumn);
					shotY = shotsTable.getDouble(shotRow, shotTableYColumn);
					
					distanceSquared = (receiverX - shotX) * (receiverX - shotX) + (receiverY - shotY) * (receiverY - shotY);
					
					if (distanceSquared < bestDistanceSquared) //NaN distances never compare lower, so they are skipped
					{
						bestDistanceSquared = distanceSquared;
						
						nearestValue = shotsTable.getDouble(shotRow, shotTableValueColumn);
					}
				}
				
				for (int receiverRow = 0; receiverRow < receiversTable.row_count(); ++receiverRow)
				{
					shotX = receiversTable.getDouble(receiverRow, receiversTableXColumn);
					shotY = receiversTable.getDouble(receiverRow, receiversTableYColumn);
					
					distanceSquared = (receiverX - shotX) * (receiverX - shotX) + (receiverY - shotY) * (receiverY - shotY);
					
					if (distanceSquared < bestDistanceSquared) //NaN distances never compare lower, so they are skipped
					{
						bestDistanceSquared = distanceSquared;
						
						nearestValue = receiversTable.getDouble(receiverRow, receiversTableValueColumn);
					}
				}
				
				outputTable.putDouble(row, outputTableOutputColumn, nearestValue);
			}

			database.getDatabase().updateColumnValues(outputTable, outputColumn);
			
			retval = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
		return retval;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == okButton)
			{
				if (!computeNearestValues())
				{
					return;
				}
				
				dispose();
			}
			else if (e.getSource() == cancelButton)
			{
				dispose();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] strings;

	// decodes the dialog's text table from the encoded chunks
	static
	{
		String[] decoded = new String[18];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0006';
		int position = -1;
		decode: while (true)
		{
			int key = 61;
			position++;
			String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
			int pass = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (pass)
						{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									break;
								}
								strings = decoded;
								break decode;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									continue decode;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0007';
								position = -1;
								break;
						}
						key = 54;
						position++;
						chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
						pass = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 18;
							break;
						case 1:
							mask = 111;
							break;
						case 2:
							mask = 124;
							break;
						case 3:
							mask = 64;
							break;
						case 4:
							mask = 124;
							break;
						case 5:
							mask = 41;
							break;
						default:
							mask = 121;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

}
