package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

@SuppressWarnings("serial")
public class ProjectChooserDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	// refraction project link
	protected RefractionContext project;
	
	// widgets
	protected JButton closeButton;
	protected JList directoryList;
	protected JLabel currentLabel;
	protected JButton saveAsButton, openButton;
	
	// data
	protected ArrayList<String> subdirectories;
	
	
	// Constructors //////////////////////////////////////////////////////////////////////////////

	public ProjectChooserDialog()
	{
		// widgets
		closeButton = new JButton(resourceStrings[15]);
		directoryList = new JList();
		currentLabel = new JLabel();
		
		try
		{
			// get refraction project
			project = RefractionContext.getInstance();
			
			// create dialog
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget linearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			// header text
			JLabel headerLabel = new JLabel(resourceStrings[2]);
			linearLayout.addComponent(headerLabel, 0);
			
			// current directory text
			project = RefractionContext.getInstance();
			currentLabel.setText(resourceStrings[10] + project.getProjectName());
			currentLabel.setForeground(Color.BLUE);
			Tools_FontChanger.changeSizeOfFont(currentLabel, 1);
			currentLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			linearLayout.addComponent(currentLabel, 0);
			
			// directory list
			linearLayout.addComponent(new JScrollPane(directoryList), 10);
			
			// option buttons
			saveAsButton = linearLayout.createButton(resourceStrings[3], this, 0);
			openButton = linearLayout.createButton(resourceStrings[0], this, 0);
			
			// load list of subdirectories
			loadDirectories();
			
			// close button
			LinearLayoutWidget bottomLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			bottomLayout.addStretch(10);
			bottomLayout.addComponent(closeButton, 0);
			bottomLayout.addStretch(10);
			
			// close button actions
			closeButton.addActionListener(this);
			
			// create dialog
			getContentPane().add(linearLayout, BorderLayout.CENTER);
			getContentPane().add(bottomLayout, BorderLayout.SOUTH);
			
			// finalize dialog
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setTitle(resourceStrings[9]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	// Actions ///////////////////////////////////////////////////////////////////////////////////
	
	protected void loadDirectories()
	{
		try
		{
			String projectsDirectory = project.getProjectsDirectory();
			subdirectories = Tools_FileSystem.subdirectories(projectsDirectory, false);
			directoryList.setListData(subdirectories.toArray());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/* User has requested to save as a copy. */
	protected void saveAsCopy()
	{
		try
		{
			// get copy name
			JOptionPane.showMessageDialog(null, resourceStrings[13], "", JOptionPane.INFORMATION_MESSAGE);
			String copyName = JOptionPane.showInputDialog(null, resourceStrings[11], resourceStrings[14], JOptionPane.PLAIN_MESSAGE);
			
			// nothing entered
			if (copyName == null) return;
			if (copyName.length() < 1) return;
			
			// confirm new directory does not exist called copy name
			String projectsDirectory = project.getProjectsDirectory();
			String subdirectory = Tools_FileSystem.confirmSubDirectoryExists(projectsDirectory, copyName);
			if (subdirectory == null)
			{
				JOptionPane.showMessageDialog(null, resourceStrings[5], resourceStrings[17], JOptionPane.ERROR_MESSAGE);
				return;
			}
		
			// get source directory and current name
			String sourceDirectory = project.projectPath();
			String currentName = project.getProjectName();
			
			// save database
			project.save();
			
			// copy database
			String databaseName = subdirectory + resourceStrings[6];
			DatabaseConnection destination = JdbcHelper.createSource(project.getDatabaseSettings(), false, databaseName);
			destination.createTable(project.shotTable());
			destination.writeInserts(project.shotTable(), 0);
			destination.createTable(project.receiverTable());
			destination.writeInserts(project.receiverTable(), 0);
			destination = null;
			
			// run garbage collector
			System.gc();
			
			// copy other items
			Tools_FileSystem.copySubdirectory(sourceDirectory, subdirectory, resourceStrings[7]);
			
			// set copy as new project
			project.openProject(copyName);
			
			// save history
			History history = RefractionContext.getInstance().getHistory();
			history.addWithTime(resourceStrings[4]);
			history.add(resourceStrings[1] + currentName);
			history.add(resourceStrings[12] + copyName);
			history.save();
			
			// close dialog
			this.dispose();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	// Listeners /////////////////////////////////////////////////////////////////////////////////
	
	/* Generic object listener notification. */
	public void handleGenericObjectListener(Object source, Object data)
	{
	}

	/* Widget actions listener. */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// open selected subdirectory
			if (event.getSource() == openButton)
			{
				int index = directoryList.getSelectedIndex();
				
				// nothing selected
				if (index < 0) return;
				
				String subdirectory = subdirectories.get(index);
				
				// nothing to do
				if (subdirectory.equalsIgnoreCase(project.getProjectName())) return;
				
				// set subdirectory as new project
				project.openProject(subdirectory);
				
				// close dialog
				this.dispose();
				return;
			}
			
			// save as copy
			if (event.getSource() == saveAsButton)
			{
				saveAsCopy();
				return;
			}
			
			// close
			if (event.getSource() == closeButton)
			{
				this.dispose();
				return;
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	

	// Resource strings.
	private static final String[] resourceStrings;

	static { resourceStrings = decodeResourceStrings(); }

	// Decodes the resource strings from two data blocks, each entry prefixed by its length.
	private static String[] decodeResourceStrings()
	{
		String[] strings = new String[18];
		int stringCount = 0;
		String data = "";
		int dataLength = data.length();
		char stringLength = '\u0015';
		int position = -1;
		int key = 2;
		int mode = -1;
		
		position++;
		String temporary = data.substring(position, Math.min(position + stringLength, data.length()));
		while (true)
		{
			char[] characters = temporary.toCharArray();
			for (int p = 0; p < characters.length; p++)
			{
				int i;
				switch (p % 7)
				{
					case 0: i = 32; break;
					case 1: i = 63; break;
					case 2: i = 103; break;
					case 3: i = 8; break;
					case 4: i = 55; break;
					case 5: i = 93; break;
					default: i = 121; break;
				}
				characters[p] = (char)(characters[p] ^ (key ^ i));
			}
			strings[stringCount++] = new String(characters).intern();
			
			position += stringLength;
			if (position < dataLength)
			{
				// next entry in the same block
				stringLength = data.charAt(position);
			}
			else if (mode == 0)
			{
				// second block finished
				return strings;
			}
			else
			{
				// switch to the second block
				data = "";
				dataLength = data.length();
				stringLength = '\u0005';
				position = -1;
				key = 24;
				mode = 0;
			}
			
			position++;
			temporary = data.substring(position, Math.min(position + stringLength, data.length()));
		}
	}
}
