package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.ProjectSettings;
import com.BrasaLin.Windows.Refraction.ImportTypeWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GeometryDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected ImportTypeWidget selector = new ImportTypeWidget(3, ImportTypeWidget.ImportType.Geometry);
	protected JButton okButton;
	protected JButton cancelButton;

	
	protected FilePathField firstFilePicker;
	protected FilePathField secondFilePicker;
	
	protected JLabel statusLabel = new JLabel(lookupStrings[12], SwingConstants.CENTER);
	public boolean accepted = false;
	
	public String geometryName;
	
	public GeometryDialog(Frame parent)
	{
		super(parent, lookupStrings[9], true); // modal
		
		try
		{
			LinearLayoutWidget topContainer = LinearLayoutWidget.vert(0, null);
			topContainer.addComponent(selector, 0);
			selector.type = ImportTypeWidget.ImportType.Geometry;
			selector.getListener().addListener(this);
			GridLayoutWidget fileGrid = topContainer.createGridLayoutWidget(3, lookupStrings[4], 0);
			
			firstFilePicker = new FilePathField(fileGrid, 0, lookupStrings[10], this);
			secondFilePicker = new FilePathField(fileGrid, 1, lookupStrings[0], this);
			
			LinearLayoutWidget buttonContainer = topContainer.createHorizontal(0, null, 0);
			okButton = buttonContainer.createButton(lookupStrings[7], this, 0);
			cancelButton = buttonContainer.createButton(lookupStrings[1], this, 0);
			buttonContainer.addComponent(statusLabel, 10);
			
			
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(topContainer, BorderLayout.CENTER);
			
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width + 200, getSize().height);
			setLocationRelativeTo(null);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	protected void updateStatus()
	{
		try
		{
			statusLabel.setForeground(Color.red);
			okButton.setEnabled(false);
			
			if(!selector.isSelectionValid())
			{
				statusLabel.setText(lookupStrings[11]);
				return;
			}
			
			if(!firstFilePicker.fileExists())
			{
				statusLabel.setText(lookupStrings[6]);
				return;
			}
			
			if(!secondFilePicker.fileExists())
			{
				statusLabel.setText(lookupStrings[8]);
				return;
			}
				
			statusLabel.setText(lookupStrings[2]);
			statusLabel.setForeground(Color.blue);
			okButton.setEnabled(true);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	


	public void showDialog()
	{
		try
		{
			updateStatus();
			setVisible(true);
			requestFocus();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}

	}


	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			updateStatus();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
		
	}


	public void onItemChanged(ItemEvent e)
	{
		try
		{
			updateStatus();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	protected void applySettings() throws Exception
	{
		try
		{
			geometryName = selector.getPath();

			ProjectSettings project = new com.BrasaLin.Geometry.GeometryLoader(geometryName);
			
			project.getParameters().string_put(lookupStrings[3], Pecos.VERSION);
			project.getParameters().string_put(lookupStrings[5], new Date().toString());
			
			project.putValue(ProjectSettings.xmlSectionA, firstFilePicker.pathField.getText());
			project.putValue(ProjectSettings.xmlSectionB, secondFilePicker.pathField.getText());
			
			project.getAsciiFile(ProjectSettings.xmlSectionA).loadPrimary();
			project.getAsciiFile(ProjectSettings.xmlSectionB).loadSecondary();
			
			project.save();
			project.saveAsciiFiles();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			updateStatus();
			
			if(e.getSource() == okButton)
			{
				applySettings();
				accepted = true;
				dispose();
				return;
			}
			
			if(e.getSource() == cancelButton)
			{
				accepted = false;
				dispose();
				return;
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
		
	}
	
	protected class FilePathField implements DocumentListener, ActionListener
	{
		protected GenericObjectListener changeNotifier = new GenericObjectListener();
		
		
		public JTextField pathField = new JTextField();
		public JLabel captionLabel = new JLabel();
		public JButton browseButton = new JButton(browseLabel);
		
		protected Color invalidColor = new Color(255, 200, 200);
		public boolean validationEnabled = true;
		
		public FilePathField(GridLayoutWidget ownerGrid, int row, String captionText, GenericObjectListener.Listener listener)
		{
			try
			{
				captionLabel.setText(captionText);
				ownerGrid.addSimple(row, captionLabel, pathField, browseButton, 0, 10, 0);
				
				pathField.getDocument().addDocumentListener(this);
				browseButton.addActionListener(this);
				
				changeNotifier.addListener(listener);
				updateBackground();
			}
			catch(Exception ex) {ExceptionMonitor.add(ex);}
		}

		
		public GenericObjectListener getChangeNotifier()
		{
			return changeNotifier;
		}
		
      public boolean fileExists()
      {
      	try
      	{
         	return Tools_FileSystem.exists_file(pathField.getText());
         }
      	catch(Exception ex) {ExceptionMonitor.add(ex);}
      	return false;
      }

      private static final String browseLabel;
      static
      {
      	char[] chars = "".toCharArray();
      	int key = 21;
      	for(int k=0;k<chars.length;k++)
      	{
      		int mask;
      		switch(k % 7)
      		{
      			case 0:
      				mask = 96;
      				break;
      			case 1:
      				mask = 91;
      				break;
      			case 2:
      				mask = 58;
      				break;
      			case 3:
      				mask = 111;
      				break;
      			case 4:
      				mask = 15;
      				break;
      			case 5:
      				mask = 49;
      				break;
      			default:
      				mask = 68;
      				break;
      		}
      		chars[k] = (char) (chars[k] ^ (key ^ mask));
      	}
      	browseLabel = new String(chars).intern();
      }
	
		@Override
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				if(e.getSource() == browseButton)
				{
			   	String path = Tools_Chooser.getFileName();
			   	
			   	try
			   	{
				   	if(path != null)
				   		pathField.setText(path);
			   	}
			   	catch(Exception ex) {throw passException(ex);}
				}
			}
			catch(Exception ex) {ExceptionMonitor.add(ex);}
		}
		
	   protected void updateBackground()
	   {
	   	try
	   	{
		   	if(!validationEnabled)
		   	{
		   		pathField.setBackground(Color.white);
		   		return;
		   	}
		   	
		   	if(!fileExists())
		   	{
		   		pathField.setBackground(invalidColor);
		   		
		   		return;
		   	}
	
		   	pathField.setBackground(Color.white);
	   	}
	   	catch(Exception ex) {ExceptionMonitor.add(ex);}
	   }

		@Override
		public void insertUpdate(DocumentEvent e)
		{
			try
			{
				updateBackground();
				changeNotifier.broadcast(this, null);
			}
			catch(Exception ex) {ExceptionMonitor.add(ex);}
		}

		@Override
		public void removeUpdate(DocumentEvent e)
		{
			try
			{
				updateBackground();
				changeNotifier.broadcast(this, null);
			}
			catch(Exception ex) {ExceptionMonitor.add(ex);}
		}

		@Override
		public void changedUpdate(DocumentEvent e)
		{
			try
			{
				updateBackground();
				changeNotifier.broadcast(this, null);
			}
			catch(Exception ex) {ExceptionMonitor.add(ex);}
		}
		
		private static Exception passException(Exception e){return e;}
	}
	
	private static final String[] lookupStrings;
	static
	{
		String[] decoded = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\r';
		int position = -1;
		outer:
		while(true)
		{
			int key = 63;
			position++;
			String part = packed.substring(position, Math.min(position + partLength, packed.length()));
			int stage = -1;
			while(true)
			{
				char[] chars = part.toCharArray();
				for(int k=0;k<chars.length;k++)
				{
					int mask;
					switch(k % 7)
					{
						case 0:
							mask = 126;
							break;
						case 1:
							mask = 72;
							break;
						case 2:
							mask = 22;
							break;
						case 3:
							mask = 9;
							break;
						case 4:
							mask = 124;
							break;
						case 5:
							mask = 34;
							break;
						default:
							mask = 14;
							break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch(stage)
				{
					case 0:
						decoded[count++] = value;
						if((position += partLength) < packedLength)
						{
							partLength = packed.charAt(position);
							break;
						}
						lookupStrings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if((position += partLength) < packedLength)
						{
							partLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						partLength = '\u0006';
						position = -1;
						break;
				}
				key = 124;
				position++;
				part = packed.substring(position, Math.min(position + partLength, packed.length()));
				stage = 0;
			}
		}
	}
	
}
