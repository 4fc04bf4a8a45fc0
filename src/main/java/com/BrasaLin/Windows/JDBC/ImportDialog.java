/*
 * Shows a modal form that reads a delimited text file into an in-memory table and, when a database
 * connection is supplied, creates that table in the database and inserts its rows. The constructor
 * builds the form, validates it once, then shows it. Edits to the name field and changes from the
 * file chooser run validateTableName, which enables OK only when every check passes. OK runs
 * runImport and then importFile, which takes column names from the first line and parses each
 * later line into a row; getResultTable returns that table. Cancel or a successful import closes
 * the dialog, while a failed import leaves it open.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The item and list selection callbacks are empty; only the buttons, the name field's document and
 * the file chooser drive behaviour.
 */
public class ImportDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ListSelectionListener, ItemListener, DocumentListener
{
	//controls
	protected LinearLayoutWidget buttonRow=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
	protected LinearLayoutWidget mainPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
	/**
	 * This panel and its field are added to the form only when a connection is given, so without
	 * one the table name is never entered or checked.
	 */
	protected LinearLayoutWidget tableNamePanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,messages[29]);
	protected JTextField tableNameField=new JTextField("");
	protected JCheckBox headerCheck=new JCheckBox(messages[5]);
	protected JCheckBox textTypeCheck=new JCheckBox(messages[7]);
	protected JComboBox<String> delimiterCombo=new JComboBox<String>();
	protected JLabel statusLabel=new JLabel(messages[17],SwingConstants.CENTER);
	protected JButton okButton=new JButton(messages[19]);
	protected JButton cancelButton=new JButton(messages[14]);
	//file chooser
	protected DatabaseConnection tableWriter;
	protected FileChooserWidget fileChooser;
	/**
	 * Filled once in the constructor from the connection and never refreshed; stays empty without
	 * a connection, so the duplicate check then finds nothing.
	 */
	protected ArrayList<String> existingNames=new ArrayList<String>();
	/**
	 * Stays null until importFile has checked the header and begun building rows.
	 */
	protected Table_Abstract resultTable=null;

	public ImportDialog(Frame parent,String title,DatabaseConnection writer,boolean text_type_data)
	{
		// The dialog is modal, so the setVisible(true) at the end of the constructor blocks until
		// dispose; a caller can read getResultTable as soon as the constructor returns.
		super(parent,title,true);
		try
		{
			getContentPane().setLayout(new BorderLayout());
			tableWriter=writer;
			if(tableWriter!=null){existingNames=writer.getTableNames();}
			try
			{
				getContentPane().add(mainPanel,BorderLayout.CENTER);
				if(tableWriter!=null)
				{
					mainPanel.addComponent(tableNamePanel,0);
					tableNamePanel.addComponent(tableNameField,0);
					tableNameField.getDocument().addDocumentListener(this);
				}
			}
			catch(Exception e)
			{
				throw e;
			}
			try
			{
				// Passes this dialog as the listener, so a change reported by the chooser reaches
				// handleGenericObjectListener and revalidates the form.
				fileChooser=new FileChooserWidget(false,3,messages[21],this);
				mainPanel.addComponent(fileChooser,0);
				// The header box is forced on and locked, and no other code changes it, so
				// runImport always goes on to importFile.
				headerCheck.setSelected(true);
				headerCheck.setEnabled(false);
				mainPanel.addComponent(headerCheck,0);
				mainPanel.addComponent(textTypeCheck,0);
				// When the caller asks for text data the box is locked on; otherwise the user may
				// choose either column type.
				if(text_type_data){textTypeCheck.setSelected(true);textTypeCheck.setEnabled(false);}
			}
			catch(Exception e)
			{
				throw e;
			}
			// Index 0 means comma-separated and index 1 means space-separated; importFile reads
			// the selection by index, so the order of these items matters.
			delimiterCombo.addItem(messages[20]);delimiterCombo.addItem(messages[18]);
			delimiterCombo.setSelectedIndex(0);
			LinearLayoutWidget delimiterRow=mainPanel.createHorizontal(0,null,0);
			delimiterRow.addComponent(new JLabel(messages[27]),0);
			delimiterRow.addComponent(delimiterCombo,10);
			mainPanel.addComponent(statusLabel,0);
			statusLabel.setForeground(Color.red);
			buttonRow.addStretch(12);
			buttonRow.addComponent(okButton,0);
			buttonRow.addComponent(cancelButton,0);
			buttonRow.addStretch(12);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			okButton.setEnabled(false);
			getContentPane().add(buttonRow,BorderLayout.SOUTH);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			pack();
			Dimension size=getSize();
			// Keeps the packed height and adds 300 pixels of width for long file paths.
			setSize(size.width + 300,size.height);
			setLocationRelativeTo(null);
			// Runs once before showing, so OK starts disabled and the status text already names
			// the first unmet requirement.
			validateTableName();
			setVisible(true);
		}catch(Exception e){ExceptionMonitor.add(e);}
	}
	/**
	 * Checks run in a fixed order, and the first failure shows a red message and returns with OK
	 * still disabled: empty name, non-alphanumeric name, leading digit, existing name, then empty
	 * path and missing file. For example, the name "2wells" fails only at the leading-digit check.
	 * The name checks apply only when a connection exists.
	 */
	protected void validateTableName()
	{
		try
		{
			okButton.setEnabled(false);
			if(tableWriter!=null)
			{
				String tableName=tableNameField.getText();
				if(tableName.length()<1)
				{
					statusLabel.setText(messages[12]);
					statusLabel.setForeground(Color.red);
					return;
				}
				if(!Tools_Strings.isAlphaNumeric(tableName,true,false)){statusLabel.setText(messages[10]);statusLabel.setForeground(Color.red);return;}
				if(Tools_Strings.startsWithNumber(tableName)){statusLabel.setText(messages[13]);statusLabel.setForeground(Color.red);return;}
				//table names are compared case-insensitively
				boolean isDuplicate=false;
				for(String existing_name : existingNames)
				{
					// Stops at the first match; with "WELLS" already present, typing "Wells"
					// counts as a duplicate.
					if(isDuplicate|=((existing_name.equalsIgnoreCase(tableName)))){break;}
				}
				if(isDuplicate){statusLabel.setText(messages[9]);statusLabel.setForeground(Color.red);return;}
			}
			String path=fileChooser.getPath();
			if(path.length()<1){statusLabel.setText(messages[25]);statusLabel.setForeground(Color.red);return;}
			if(!Tools_FileSystem.exists_file(path)){statusLabel.setText(messages[24]);statusLabel.setForeground(Color.red);return;}
			// This is the only place that turns the status blue and enables OK.
			statusLabel.setText(messages[4]);statusLabel.setForeground(Color.blue);okButton.setEnabled(true);
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	@Override
	public void handleGenericObjectListener(Object sender,Object data)
	{
		try
		{
			validateTableName();
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	@Override
	public void itemStateChanged(ItemEvent event){}
	@Override
	public void valueChanged(ListSelectionEvent event){}
	//access
	public Table_Abstract getResultTable()
	{
		return this.resultTable;
	}
	protected boolean importFile()
	{
		try
		{
			boolean use_comma=false;
			try
			{
				use_comma=delimiterCombo.getSelectedIndex()==0;
			}
			catch(Exception e)
			{
				throw e;
			}
			boolean use_space=false;
			try
			{
				use_space=delimiterCombo.getSelectedIndex()==1;
			}
			catch(Exception e)
			{
				throw e;
			}
			String table_name=messages[28];
			if(tableWriter!=null){table_name=tableNameField.getText();}
			String file_name=fileChooser.getPath();
			// Only the first line is read here; the same reader is reused below for the data rows.
			BufferedReader reader=new BufferedReader(new FileReader(file_name));
			String line=reader.readLine();
			if(line==null)
			{
				JOptionPane.showMessageDialog(null,messages[3],messages[11],JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				try
				{
					if(use_comma)
					{
						// With the comma delimiter, a header line that
						// Tools_Strings.containsDoubleChar flags for commas is rejected before any
						// columns are made.
						if(Tools_Strings.containsDoubleChar(line,','))
						{
							JOptionPane.showMessageDialog(null,messages[30],messages[22],JOptionPane.ERROR_MESSAGE);
							return false;
						}
					}
				}
				catch(Exception e)
				{
					throw e;
				}
			}
			//the first line holds the column names
			ArrayList<String> variable_names=null;
			if(use_comma)
			{
				variable_names=Tools_Strings.tokenizer_comma(line,true);
			}
			if(use_space)
			{
				variable_names=Tools_Strings.tokenizer_space(line,false);
			}
			System.out.println(messages[1]+Integer.toString(variable_names.size()));
			ArrayList<String> column_names=new ArrayList<String>();
			HashMap<String,String> duplicate_tracking=new HashMap<String,String>();
			for(String name : variable_names)
			{
				// Each raw name is cleaned first and gets a prefix if it starts with a digit. The
				// duplicate check compares these final names, so two raw names that clean to the
				// same text are rejected.
				String result=Tools_Strings.removeCrap(name);
				try
				{
					//column names may not start with a digit, so they get a prefix
					if(Tools_Strings.startsWithNumber(result))
					{
						result=messages[2]+result;
					}
				}
				catch(Exception e)
				{
					throw e;
				}
				System.out.println(String.format(messages[6],name,result));
				column_names.add(result);
				if(duplicate_tracking.containsKey(result))
				{
					JOptionPane.showMessageDialog(null,messages[23]+result,messages[22],JOptionPane.ERROR_MESSAGE);
					return false;
				}
				else{duplicate_tracking.put(result,result);}
			}
			this.resultTable=new Table_Memory();
			resultTable.setName(table_name);
			boolean is_text_data_table=textTypeCheck.isSelected();
			// One type is used for every data column: Double by default, or Text when the text box
			// is selected.
			DataType column_type=DataType.Double;
			if(is_text_data_table){column_type=DataType.Text;}
			for(int i=0;i<column_names.size();++i)
			{
				String name=column_names.get(i);
				resultTable.column_append(name,column_type);
			}
			//record id column, filled with generated ids only if the file did not supply one
			String id_field_name=table_name+messages[0];
			// Generated ids are written only when no header column already has this name.
			boolean generate_recids=false;
			if(!resultTable.column_exists(id_field_name))
			{
				generate_recids=true;
			}
			int recid_col=resultTable.column_append(id_field_name,DataType.Int);
			// Ids start at 1000 and go up by one for each row kept; the third kept row gets 1002.
			int recid_counter=1000;
			line=reader.readLine();
			while(line!=null)
			{
				ArrayList<String> tokens=null;
				if(use_comma)
				{
					tokens=Tools_Strings.tokenizer_improved(line,',');
				}
				if(use_space)
				{
					tokens=Tools_Strings.tokenizer_space(line,false);
				}
				//lines with fewer values than columns are skipped
				if(tokens.size()>=column_names.size())
				{
					int row_id=resultTable.row_increment();
					for(int t=0;t<column_names.size();++t)
					{
						String token=tokens.get(t);

						// An empty value, the special token in messages[8] or a number that cannot
						// be parsed is stored as -999999 in numeric tables and as "" in text
						// tables.
						double number_value=-999999;
						String string_value="";

						if(token.length()>0)
						{
							if(!token.equalsIgnoreCase(messages[8]))
							{
								try
								{
									if(!is_text_data_table)
									{
										number_value=Double.parseDouble(token);
									}
									else
									{
										string_value=Tools_Strings.removeMostSpecialChars(token);
									}
								}
								catch(Exception e)
								{
									number_value=-999999;
									System.out.println(String.format(messages[15],row_id,t,token));
								}
							}
						}
						// Column t lines up with the data columns because they were appended
						// before the id column.
						if(is_text_data_table)
						{
							try
							{
								resultTable.putString(row_id,t,string_value);
							}
							catch(Exception e)
							{
								throw e;
							}
						}
						else{resultTable.putDouble(row_id,t,number_value);}
					}
					if(generate_recids)
					{
						resultTable.putInt(row_id,recid_col,recid_counter);
						++recid_counter;
					}
				}
				line=reader.readLine();
			}
			try
			{
				reader.close();
			}
			catch(Exception e)
			{
				throw e;
			}
			// Without a connection the table exists only in memory for getResultTable; with one,
			// the table is created first and its rows are inserted afterward.
			if(tableWriter!=null)
			{
				tableWriter.createTable(resultTable);
				tableWriter.writeInserts(resultTable,0);
			}
			return true;
		}catch(Exception e){ExceptionMonitor.add(e);}
		return false;
	}
	protected boolean runImport()
	{
		try
		{
			if(headerCheck.isSelected())
			{
				return importFile();
			}
			// Reached only if the header box is unchecked, and then it reports success without
			// importing anything.
			return true;
		}catch(Exception e){ExceptionMonitor.add(e);}
		return false;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			String command="";
			if(e.getSource()==cancelButton)
			{
				command="Cancel";
			}
			else if(e.getSource()==okButton)
			{
				command="OK";
			}
			else{return;}
			if(command.equals("OK"))
			{
				//the dialog stays open when the import fails
				if(!runImport()){return;}
			}
			// Runs on Cancel or after a successful import; because the dialog is modal, this also
			// lets the constructor's setVisible call return.
			this.dispose();
		}catch(Exception err){ExceptionMonitor.add(err);}
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		try
		{
			validateTableName();
		}
		catch(Exception err){ExceptionMonitor.add(err);}
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		try
		{
			validateTableName();
		}
		catch(Exception err){ExceptionMonitor.add(err);}
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		try
		{
			validateTableName();
		}
		catch(Exception err){ExceptionMonitor.add(err);}
	}
	private static final String[] messages;
	//the message table is stored encoded in two parts, each a run of length-prefixed chunks
	static
	{
		// The two parts together fill 31 entries. Each chunk after the first in a part is preceded
		// by a character giving its length, and the second part starts with its own first length
		// and key.
		String[] decoded=new String[31];
		int count=0;
		String source="";
		int length=source.length();
		int chunk_length=2;
		int pos=-1;
		int key=99;
		boolean second_part=false;
		while(true)
		{
			++pos;
			decoded[count++]=decodeText(source.substring(pos, Math.min(pos + chunk_length, source.length())),key);
			pos+=chunk_length;
			// While text remains, the character at pos is read as the next chunk's length, and the
			// loop steps past it by incrementing pos.
			if(pos<length){chunk_length=source.charAt(pos);continue;}
			if(second_part){break;}
			source="";
			length=source.length();
			chunk_length=19;
			pos=-1;
			key=41;
			second_part=true;
		}
		messages=decoded;
	}
	/**
	 * Each character is XORed with the key combined with a value chosen by its position modulo 7.
	 * The resulting string is interned.
	 */
	private static String decodeText(String chunk,int key)
	{
		char[] chars=chunk.toCharArray();
		for(int i=0;i<chars.length;++i)
		{
			int mask;
			switch(i%7)
			{
				case 0:mask=107;break;
				case 1:mask=88;break;
				case 2:mask=113;break;
				case 3:mask=76;break;
				case 4:mask=124;break;
				case 5:mask=83;break;
				default:mask=98;break;
			}
			chars[i]=(char)(chars[i]^(key^mask));
		}
		return new String(chars).intern();
	}
}
