package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Windows.Refraction.ImportTypeWidget;
import com.BrasaLin.Windows.Shared.OptionWidget;
import com.BrasaLin.Windows.Shared.ValidatedTextWidget;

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
import javax.swing.SwingConstants;

public class NewProjectDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	//GUI widgets
	protected ImportTypeWidget pathChooser = new ImportTypeWidget(3, ImportTypeWidget.ImportType.Geometry);
	protected JButton okButton;
	protected JButton cancelButton;
	protected ValidatedTextWidget nameField;
	protected ValidatedTextWidget descriptionField;
	protected ValidatedTextWidget locationField;
	protected JLabel statusLabel;
	protected OptionWidget typeSelector;

	//other data
	public boolean confirmed;
	public String projectPath;

	public NewProjectDialog(Frame parent)
	{
		//call super
		super(parent,strings[1],true);

		//initialize variables
		statusLabel = new JLabel(strings[3],SwingConstants.CENTER);
		confirmed = false;

		try
		{
			//create container
			LinearLayoutWidget container = LinearLayoutWidget.vert(0,null);

			//add file path chooser
			container.addComponent(pathChooser,0);
			pathChooser.type = ImportTypeWidget.ImportType.Geometry;
			pathChooser.getListener().addListener(this);

			//create grid layout
			GridLayoutWidget grid = container.createGridLayoutWidget(3,NewProjectDialog.strings[12],0);

			//add name field
			this.nameField = new ValidatedTextWidget(grid,0,NewProjectDialog.strings[5],this);

			//add description field
			this.descriptionField = new ValidatedTextWidget(grid,1,NewProjectDialog.strings[20],this);

			//add location field
			this.locationField = new ValidatedTextWidget(grid,2,NewProjectDialog.strings[0],this);

			//add type selector
			this.typeSelector = new OptionWidget(LinearLayoutWidget.Direction.Horizontal,NewProjectDialog.strings[10],NewProjectDialog.strings[19],NewProjectDialog.strings[2]);
			container.addComponent(this.typeSelector,0);

			//create buttons
			LinearLayoutWidget hoz = container.createHorizontal(0,null,0);
			this.okButton = hoz.createButton(NewProjectDialog.strings[18],this,0);
			this.cancelButton = hoz.createButton(NewProjectDialog.strings[16],this,0);
			hoz.addComponent(this.statusLabel,10);

			//add container to this
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(container,NewProjectDialog.strings[11]);

			//update close operation
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

			//update size
			pack();
			setSize(getSize().width + 200,getSize().height);
			setLocationRelativeTo(null);

			//set initial values
			nameField.textField.setText(NewProjectDialog.strings[7]);
			descriptionField.textField.setText(NewProjectDialog.strings[15]);
			locationField.textField.setText(NewProjectDialog.strings[14]);
		}
		catch (Exception e)
		{
			//handle exception
			ExceptionMonitor.add(e);
		}
	}

	protected void validateInput()
	{
		try
		{
			//start assuming invalid
			statusLabel.setForeground(Color.red);
			okButton.setEnabled(false);

			//validate path chooser
			if (!pathChooser.isSelectionValid()) {statusLabel.setText(NewProjectDialog.strings[17]); return;}

			//validate name field
			if (!nameField.isInputValid()) {statusLabel.setText(NewProjectDialog.strings[13]); return;}

			//validate description field
			if (!descriptionField.isInputValid()) {statusLabel.setText(NewProjectDialog.strings[8]); return;}

			//validate location field
			if (!locationField.isInputValid()) {statusLabel.setText(NewProjectDialog.strings[21]); return;}

			//if reached then valid
			statusLabel.setText(NewProjectDialog.strings[4]);
			statusLabel.setForeground(Color.blue);
			okButton.setEnabled(true);
		}
		catch (Exception e)
		{
			//handle exception
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog()
	{
		try
		{
			//validate the input
			validateInput();

			//show dialog
			setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{
			//handle exception
			ExceptionMonitor.add(e);
		}
	}


	//////////////////////////////////////
	// GenericListener interface method //
	//////////////////////////////////////

	public void handleGenericObjectListener(Object caller, Object data)
	{
		try
		{
			//assume that any event we get is because some field has changed, so need to validate the input
			validateInput();
		}
		catch (Exception e)
		{
			//handle excpetion
			ExceptionMonitor.add(e);
		}
	}


	//////////////////////////////////////
	// item event handling //
	//////////////////////////////////////

	public void onItemChanged(ItemEvent event)
	{
		try
		{
			//revalidate whenever an item changes
			validateInput();
		}
		catch (Exception e)
		{
			//handle exception
			ExceptionMonitor.add(e);
		}
	}


	///////////////////////
	// protected methods //
	///////////////////////

	protected boolean createProject()
	{
		try
		{
			//get path from path chooser
			projectPath = pathChooser.getPath();

			//create project loader
			GeometryLoader loader = new GeometryLoader(projectPath);

			//write basic fields
			loader.getParameters().string_put(strings[9],Pecos.NEW_GEOMETRY_DESCRIPTION);
			loader.getParameters().string_put(strings[6],(new Date()).toString());
			loader.putValue(GeometryLoader.xmlSectionA,nameField.textField.getText());
			loader.putValue(GeometryLoader.xmlSectionB,descriptionField.textField.getText());
			loader.putValue(GeometryLoader.xmlSectionC,locationField.textField.getText());

			//configure entries depending on selected type
			if (typeSelector.getSelectedIndex() == 0)
			{
				loader.getAsciiFile(GeometryLoader.xmlSectionA).applyDefaultFormat();
				loader.getAsciiFile(GeometryLoader.xmlSectionB).applyDefaultFormat();
				loader.getAsciiFile(GeometryLoader.xmlSectionC).applyDefaultLayout();
			}
			else
			{
				loader.getAsciiFile(GeometryLoader.xmlSectionA).applyAlternateFormat();
				loader.getAsciiFile(GeometryLoader.xmlSectionB).applyAlternateFormat();
				loader.getAsciiFile(GeometryLoader.xmlSectionC).applyAlternateLayout();
			}

			//save and close loader
			loader.save();
			loader.close();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}


	///////////////////////////////////////
	// ActionListener interface override //
	///////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			//revalidate whenever any button is pressed
			validateInput();

			//interpret event
			if (event.getSource() == this.okButton)
			{
				//create the new project, keeping this open if that fails
				if (!createProject()) return;

				//flag new project
				confirmed = true;

				//close this
				this.dispose();
			}
			else if (event.getSource() == this.cancelButton)
			{
				//just close this
				confirmed = false;
				this.dispose();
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
		String[] decoded = new String[22];
		int count = decodeBlock(decoded, 0, "", '\u000f', 87);
		decodeBlock(decoded, count, "", '\r', 124);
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
			case 0: return 68;
			case 1: return 44;
			case 2: return 65;
			case 3: return 97;
			case 4: return 67;
			case 5: return 60;
			default: return 17;
		}
	}


}
