package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.EditableTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/** a class to display a list of projects */
public class ProjectListWidget extends LinearLayoutWidget implements ActionListener,GenericObjectListener.Listener
	{
	//encoded text table
	private static final String[] TEXT;

	static
		{
		String[] texts = new String[44];
		int count = decodeText("", '\u000b', 4, texts, 0);
		decodeText("", '\u0012', 51, texts, count);
		TEXT = texts;
		}

	//variables
	protected EditableTable projectTable;
	protected String title=TEXT[41];
	protected String subtitle=TEXT[4];
	protected String pattern=TEXT[8];
	protected String heading=TEXT[37];
	protected Table_Abstract dataTable = new Table_Memory();
	protected TableModelAdapter tableModel;
	protected int nameColumn, authorColumn, lengthColumn, dateColumn;
	protected int pagesColumn, titleColumn, typeColumn, versionColumn;
	protected int statusColumn, flagsColumn, regionColumn, pathColumn;
	protected int modifiedColumn, createdColumn, sourceColumn;

	/** decodes length-prefixed text entries into the given array, returns the next free index */
	private static int decodeText(String data, int firstLength, int key, String[] texts, int count)
		{
		int length = firstLength;
		int position = 0;
		while (true)
			{
			char[] chars = data.substring(position, Math.min(position + length, data.length())).toCharArray();
			for (int i=0; i<chars.length; i++)
				{
				int mask;
				switch (i % 7)
					{
					case 0: mask = 96; break;
					case 1: mask = 3; break;
					case 2: mask = 46; break;
					case 3: mask = 39; break;
					case 4: mask = 76; break;
					case 5: mask = 35; break;
					default: mask = 82; break;
					}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
			texts[count++] = new String(chars).intern();
			position += length;
			if (position >= data.length())
				return count;
			length = data.charAt(position);
			position++;
			}
		}

	//construction
	public ProjectListWidget (){
		super(LinearLayoutWidget.Direction.Vertical,3,null);
		try
		{
		//build table
		projectTable = new EditableTable();
		addComponent(projectTable,10);

		//build data table to handle projects information
		dataTable.setName(TEXT[11]);
		nameColumn = dataTable.column_append(TEXT[28], DataType.Text);
		authorColumn = dataTable.column_append(TEXT[22], DataType.Text);
		dateColumn = dataTable.column_append(TEXT[43], DataType.Text);
		sourceColumn = dataTable.column_append(TEXT[39], DataType.Text);
		pagesColumn = dataTable.column_append(TEXT[36], DataType.Text);
		titleColumn = dataTable.column_append(TEXT[3], DataType.Text);
		typeColumn = dataTable.column_append(TEXT[42], DataType.Text);
		versionColumn = dataTable.column_append(TEXT[10], DataType.Text);
		statusColumn = dataTable.column_append(TEXT[18], DataType.Text);
		flagsColumn = dataTable.column_append(TEXT[26], DataType.Text);
		regionColumn = dataTable.column_append(TEXT[20], DataType.Text);
		lengthColumn = dataTable.column_append(TEXT[13], DataType.Text);
		pathColumn = dataTable.column_append(TEXT[0], DataType.Text);
		modifiedColumn = dataTable.column_append(TEXT[29], DataType.Text);
		createdColumn = dataTable.column_append(TEXT[21], DataType.Text);

		//set data table to the gui table model
		tableModel = new TableModelAdapter(dataTable);
		projectTable.getTable().setModel(tableModel);

		//make changes to the minimum size and width of each column
		projectTable.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
		projectTable.getTable().getColumnModel().getColumn(dateColumn).setMinWidth(70);
		projectTable.getTable().getColumnModel().getColumn(sourceColumn).setMinWidth(100);
		projectTable.getTable().getColumnModel().getColumn(pagesColumn).setMinWidth(210);
		projectTable.getTable().getColumnModel().getColumn(titleColumn).setMinWidth(210);
		projectTable.getTable().getColumnModel().getColumn(typeColumn).setMinWidth(100);
		projectTable.getTable().getColumnModel().getColumn(versionColumn).setMinWidth(80);
		projectTable.getTable().getColumnModel().getColumn(statusColumn).setMinWidth(80);
		projectTable.getTable().getColumnModel().getColumn(flagsColumn).setMinWidth(100);
		projectTable.getTable().getColumnModel().getColumn(regionColumn).setMinWidth(100);
		projectTable.getTable().getColumnModel().getColumn(lengthColumn).setMinWidth(100);
		projectTable.getTable().getColumnModel().getColumn(pathColumn).setMinWidth(100);
		projectTable.getTable().getColumnModel().getColumn(modifiedColumn).setMinWidth(90);
		projectTable.getTable().getColumnModel().getColumn(createdColumn).setMinWidth(90);

		reloadProjects();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** method to reload the list of projects in this list */
	protected void reloadProjects(){
		try
		{
		//delete all rows
		dataTable.row_clear(true);

		//get list of directories from the projects path
		String rootPath = SharedApplicationData.staticsProjectPath();
		ArrayList<String> directories = Tools_FileSystem.subdirectories(rootPath,false);

		for (String directory:directories){
				String projectPath = rootPath + "" + directory;
				if (!Tools_FileSystem.exists_path(projectPath))
					continue;

				//strip the ending from the name
				if (directory.endsWith(TEXT[34]))
						{
						int at = directory.length() - TEXT[23].length();
						directory = directory.substring(0,at);
						}
				
				//Open the properties file
				String propertiesPath = projectPath+TEXT[40];
				ParameterTree parameterTree = new ParameterTree();
				parameterTree.read(propertiesPath);

				//add row
				int row = dataTable.row_increment();
				dataTable.putString(row, nameColumn,directory);
				dataTable.putString(row,dateColumn,parameterTree.string_get(TEXT[38], TEXT[24]));
				dataTable.putString(row,sourceColumn,parameterTree.string_get(TEXT[33], TEXT[12]));
				dataTable.putString(row,pagesColumn,parameterTree.string_get(TEXT[30], TEXT[12]));
				dataTable.putString(row,titleColumn,parameterTree.string_get(TEXT[14], TEXT[27]));
				dataTable.putString(row,typeColumn,parameterTree.string_get(TEXT[31], TEXT[32]));
				dataTable.putString(row,versionColumn,parameterTree.string_get(TEXT[16], TEXT[12]));
				dataTable.putString(row,statusColumn,parameterTree.string_get(TEXT[9], TEXT[12]));
				dataTable.putString(row,flagsColumn,parameterTree.string_get(TEXT[35], TEXT[12]));
				dataTable.putString(row,regionColumn,parameterTree.string_get(TEXT[15], TEXT[12]));
				dataTable.putString(row,authorColumn,parameterTree.string_get(TEXT[7], TEXT[12]));
				dataTable.putString(row,lengthColumn,parameterTree.string_get(TEXT[5], TEXT[12]));
				dataTable.putString(row,pathColumn,parameterTree.string_get(TEXT[2], TEXT[17]));
				dataTable.putString(row,modifiedColumn,parameterTree.string_get(TEXT[6], TEXT[19]));
				dataTable.putString(row,createdColumn,parameterTree.string_get(TEXT[1], TEXT[19]));
			}//for

		//notify the table model to refresh the ui
		tableModel.fireTableDataChanged();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}//public void

	/** method to check for whether something is selected */
	public boolean hasSelection()
		{
		try
			{
			//make sure we have correct selection
			int selection = projectTable.getTable().getSelectedRow();
			if ((selection<0) || (selection>=dataTable.row_count()))
				return false;
			return true;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return false;
			}
		}
	
	/** Method to get the selected items from the list of projects
	@return	names of the selected items from the list */
	public ArrayList<String> getSelectedNames()
		{
		try
			{
			//retrieve selected row indexes
			ArrayList<String> selectedNames = new ArrayList<String>();
			int[] selectedRows = projectTable.getTable().getSelectedRows();

			//For each selection row 
			if (selectedRows!=null){
					for (int i=0; i<selectedRows.length; i++)
						{
						//get the selected name
						String name = dataTable.getString(selectedRows[i],nameColumn);
						selectedNames.add(name);
						System.out.println(TEXT[25]+name);
						} }
			return selectedNames;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return new ArrayList<String>();
			}
		}
	
	/** Method to get the selected item from the list of projects
	@return	name of the selected item from the list */
	public String getSelectedName()
		{
		try
			{
			//make sure we have correct selection
			if (!hasSelection())
				return "";
			//get the selected name
			int selection = projectTable.getTable().getSelectedRow();
			return dataTable.getString(selection,nameColumn);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return "";
			}
		}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {}
	public void handleGenericObjectListener(Object arg0, Object arg1) {}
	}
