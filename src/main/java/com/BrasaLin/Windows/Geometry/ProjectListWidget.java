package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.EditableTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProjectListWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ListSelectionListener
{
	//data
	protected GenericObjectListener listenerHub = new GenericObjectListener();

	//widgets
	protected JButton refreshButton;
	protected JButton newButton;
	protected JButton importButton;
	protected EditableTable tableWidget;

	//variables
	protected Table_Abstract projectTable = new Table_Memory();
	protected TableModelAdapter tableModel;
	protected int folderColumn;
	protected int descriptionColumn;
	protected int dateColumn;

	protected NewProjectDialog newDialog;
	public String selectedPath = "";
	public String selectedDescription = "";

	protected GeometryDialog importDialog = null;


	public ProjectListWidget(GenericObjectListener.Listener listener)
	{
		//allow base class to construct layout
		super(Direction.Vertical,3,null);

		try
		{
			//initialize data
			this.listenerHub.addListener(listener);

			//create buttons
			LinearLayoutWidget buttonColumn = createVertical(3,null,0);
			refreshButton = buttonColumn.createButton(strings[0],this,0);
			newButton = buttonColumn.createButton(strings[4],this,0);
			importButton = buttonColumn.createButton(strings[5],this,0);

			//add stretch after the buttons
			buttonColumn.addStretch(11);

			//create table widget
			this.tableWidget = new EditableTable();
			this.addComponent(this.tableWidget,10);

			//construct table (note this needs to be after creating table widget)
			this.projectTable.setName(strings[7]);
			folderColumn = this.projectTable.column_append(strings[6],DataType.Text);
			descriptionColumn = this.projectTable.column_append(strings[8],DataType.Text);
			dateColumn = this.projectTable.column_append(strings[11],DataType.Text);
			tableModel = new TableModelAdapter(this.projectTable);
			this.tableWidget.getTable().setModel(tableModel);
			this.tableWidget.getTable().getColumnModel().getColumn(folderColumn).setMinWidth(130);
			this.tableWidget.getTable().getColumnModel().getColumn(descriptionColumn).setMinWidth(60);
			this.tableWidget.getTable().getColumnModel().getColumn(dateColumn).setMinWidth(210);

			//hook up table to listen for selection changes
			this.tableWidget.getTable().getSelectionModel().addListSelectionListener(this);

			//reload table
			reloadProjects();
		}
		catch (Exception e)
		{
			//handle exception
			ExceptionMonitor.add(e);
		}
	}

	protected void reloadProjects()
	{
		try
		{
			//clear table
			this.projectTable.row_clear(true);

			//get subfolders from directory
			String directory = SharedApplicationData.geometryProjectPath();
			ArrayList<String> subpaths = Tools_FileSystem.subdirectories(directory,false);

			//for each subfolder, get the associated file
			for (String path : subpaths)
			{
				//build full path to file
				String fullPath = directory + "" + path;
				fullPath = fullPath + strings[9];

				//if file does not exist, then skip this folder
				if (!Tools_FileSystem.exists_file(fullPath)) {continue;}

				//load fields for this project
				ParameterTree properties = new ParameterTree();
				properties.read(fullPath);

				//add row to table
				int row = this.projectTable.row_increment();
				this.projectTable.putString(row,folderColumn,path);
				this.projectTable.putString(row,dateColumn,properties.string_get(strings[10],strings[1]));
				this.projectTable.putString(row,descriptionColumn,properties.string_get(strings[2],strings[3]));
			}

			//update table widget
			this.tableModel.fireTableDataChanged();
		}
		catch (Exception e)
		{
			//handle exception
			ExceptionMonitor.add(e);
		}
	}

	protected void openNewDialog()
	{
		try
		{
			//make sure dialog is created
			if (this.newDialog == null) {this.newDialog = new NewProjectDialog(null);}

			//show dialog
			this.newDialog.showDialog();

			//if user accepted, then select this project
			if (this.newDialog.confirmed)
			{
				selectedPath = this.newDialog.projectPath;
				selectedDescription = Pecos.NEW_GEOMETRY_DESCRIPTION;
				reloadProjects();
				this.listenerHub.broadcast(this,null);
			}
		}
		catch (Exception e)
		{
			//handle exception
			ExceptionMonitor.add(e);
		}
	}

	protected void openImportDialog()
	{
		try
		{
			//make sure dialog is created
			if (importDialog == null) {this.importDialog = new GeometryDialog(null);}

			//show dialog
			this.importDialog.showDialog();

			//if user accepted, then select this project
			if (this.importDialog.accepted)
			{
				selectedPath = this.importDialog.geometryName;
				selectedDescription = Pecos.IMPORTED_GEOMETRY_DESCRIPTION;
				reloadProjects();
				this.listenerHub.broadcast(this,null);
			}
		}
		catch (Exception e)
		{
			//handle exception
			ExceptionMonitor.add(e);
		}
	}


	/////////////////////////////////////////
	// GenericObjectListener interface method //
	///////////////////////////////////////

	public void handleGenericObjectListener(Object caller, Object data)
	{
		//ignore any events
	}


	//////////////////////////////////////
	// ListSelectionListener interface method //
	//////////////////////////////////////

	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		try
		{
			//if select of table, then read data from that row
			if (event.getSource() == this.tableWidget.getTable().getSelectionModel())
			{
				//get index of selected row
				int row = tableWidget.getTable().getSelectedRow();

				//get folder and description from project table
				this.selectedPath = projectTable.getString(row,folderColumn);
				this.selectedDescription = projectTable.getString(row,descriptionColumn);

				//broadcast that we have changed
				this.listenerHub.broadcast(this,null);
			}
		}
		catch (Exception e)
		{
			//handle exception
			ExceptionMonitor.add(e);
		}
	}


	///////////////////////////////////////
	// ActionListener interface method //
	///////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			//get event
			if (event.getSource() == importButton)
			{
				//open import dialog
				openImportDialog();
			}
			else if (event.getSource() == refreshButton)
			{
				reloadProjects();
			}
			else if (event.getSource() == newButton)
			{
				//open new dialog
				openNewDialog();
			}
		}
		catch (Exception e)
		{
			//handle exception
			ExceptionMonitor.add(e);
		}
	}


	///////////////////
	// static strings
	///////////////////

	private static final String[] strings;

	static
	{
		//unpack the two encoded string blocks
		String[] decoded = new String[12];
		int count = decodeBlock(decoded, 0, "", '\u001f', 127);
		decodeBlock(decoded, count, "", '\u000b', 90);
		strings = decoded;
	}

	//decode a block of packed strings into target starting at count and return the new count;
	//the first entry has the given length, each following entry is prefixed by its length
	private static int decodeBlock(String[] target, int count, String block, int firstLength, int key)
	{
		int length = firstLength;
		int position = 0;
		while (true)
		{
			char[] chars = block.substring(position, Math.min(position + length, block.length())).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				chars[index] = (char) (chars[index] ^ (key ^ mask(index % 7)));
			}
			target[count++] = new String(chars).intern();
			position += length;
			if (position >= block.length()) {return count;}
			length = block.charAt(position);
			position++;
		}
	}

	//per-position value combined with the block key
	private static int mask(int index)
	{
		switch (index)
		{
			case 0: return 111;
			case 1: return 1;
			case 2: return 90;
			case 3: return 71;
			case 4: return 93;
			case 5: return 29;
			default: return 57;
		}
	}


}
