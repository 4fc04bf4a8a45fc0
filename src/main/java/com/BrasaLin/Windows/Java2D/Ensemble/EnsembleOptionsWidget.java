package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonSpec;
import com.BrasaLin.Tools.IconLibrary;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Shared.SettingsStore;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EnsembleOptionsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	protected JCheckBox primaryCheck;
	protected JButton primaryColorButton;
	protected Color primaryColor;
	protected JCheckBox secondaryCheck;
	protected JButton secondaryColorButton;
	protected Color secondaryColor;
	protected JCheckBox fillCheck;
	protected JCheckBox autoScaleCheck;
	protected JTextField minScaleField;
	protected JTextField maxScaleField;
	protected GenericObjectListener changeListener;
	protected JCheckBox reverseCheck;
	protected SettingsStore settingsBinder;

	protected JRadioButton firstModeRadio;
	protected JRadioButton secondModeRadio;
	protected ButtonGroup modeGroup;
	protected JTextField countField;

	public void setScaleRange(double minScale, double maxScale)
	{
		try
		{
			minScaleField.setText(Double.toString(minScale));
			maxScaleField.setText(Double.toString(maxScale));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public void setAutoScale(boolean on)
	{
		try
		{
			autoScaleCheck.setSelected(on);			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public void setFill(boolean on)
	{
		try
		{
			fillCheck.setSelected(on);			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}		
	}
	public void setCheckStates(boolean secondCheck, boolean primaryCheck)
	{		
		this.secondaryCheck.setSelected(secondCheck);
		this.primaryCheck.setSelected(primaryCheck);
	}
	public void setColors(Color primaryColor, Color secondaryColor)
	{
		try
		{
			this.secondaryColor = secondaryColor;
			this.primaryColor = primaryColor;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}

	public GenericObjectListener getChangeListener(){return changeListener;}
	public EnsembleOptionsWidget(String title)
	{
		super(Direction.Vertical, 0, strings[17]);
		primaryCheck = new JCheckBox(strings[26]);
		primaryColor = Color.BLACK;

		secondaryCheck = new JCheckBox(strings[13]);
		secondaryColor = Color.RED;

		fillCheck = new JCheckBox(strings[21]);
		autoScaleCheck = new JCheckBox(strings[11]);
		minScaleField = new JTextField("");
		maxScaleField = new JTextField("");
		changeListener = new GenericObjectListener();
		reverseCheck = new JCheckBox(strings[23]);
		
		firstModeRadio = new JRadioButton(strings[1]);
		secondModeRadio = new JRadioButton(strings[14]);
		modeGroup = new ButtonGroup();
		countField = new JTextField("");

		settingsBinder = new SettingsStore();
		try
		{
			{
				LinearLayoutWidget h = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				h.addComponent(primaryCheck, 0);
				primaryCheck.setSelected(true);
				primaryCheck.addActionListener(this);
				primaryColorButton = IconLibrary.addButton(h, ButtonSpec.Color, strings[18], this);
				h.addStretch(10);
				h.addComponent(secondaryCheck, 0);
				secondaryCheck.setSelected(false);
				secondaryCheck.addActionListener(this);
				secondaryColorButton = IconLibrary.addButton(h, ButtonSpec.Color, strings[22], this);
			}

			{
				LinearLayoutWidget h = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				h.addComponent(new JLabel(strings[2]), 0);
				h.addComponent(minScaleField, 10);
				h.addComponent(new JLabel(strings[4]), 0);
				h.addComponent(maxScaleField, 10);
				h.addComponent(autoScaleCheck, 0);

				maxScaleField.addActionListener(this);
				minScaleField.addActionListener(this);
				autoScaleCheck.addActionListener(this);
				autoScaleCheck.setSelected(true);
			}
			addComponent(fillCheck, 0);
			fillCheck.addActionListener(this);
			fillCheck.setSelected(true);

			addComponent(reverseCheck, 0);
			reverseCheck.addActionListener(this);
			reverseCheck.setSelected(false);
			
			{
				LinearLayoutWidget modePanel = createVertical(0, strings[7], 0);
			
				modePanel.addComponent(firstModeRadio, 0);
				modePanel.addComponent(secondModeRadio, 0);
				firstModeRadio.addActionListener(this); 				modeGroup.add(firstModeRadio);
				secondModeRadio.addActionListener(this);				modeGroup.add(secondModeRadio);
				firstModeRadio.setSelected(true);
				modePanel.addHorzPair(new JLabel(strings[24]), 0, countField, 10);
				countField.addActionListener(this);				
				countField.setEnabled(secondModeRadio.isSelected());
			}
			
			if (title == null)
				addStretch(10);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			
			settingsBinder.bindCheckBox(strings[0], fillCheck, true);
			settingsBinder.bindCheckBox(strings[15], secondaryCheck, false);
			settingsBinder.bindCheckBox(strings[10], primaryCheck, true);
			settingsBinder.bindCheckBox(strings[12], autoScaleCheck, true);
			settingsBinder.bindCheckBox(strings[5], reverseCheck, false);
			settingsBinder.bindField(strings[3], countField, "");
			settingsBinder.bindField(strings[16], minScaleField, strings[20]);
			settingsBinder.bindField(strings[25], maxScaleField, strings[9]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}		
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == secondaryColorButton)
			{
				Color new_color = JColorChooser.showDialog(this, strings[6], secondaryColor);
				if (new_color == null)
					return;
				else
					secondaryColor = new_color;
			}
			if (e.getSource() == primaryColorButton)
			{
				Color new_color = JColorChooser.showDialog(this, strings[19], primaryColor);
				if (new_color == null)
					return;
				else
					primaryColor = new_color;
			}
			
			countField.setEnabled(secondModeRadio.isSelected());
		
			changeListener.broadcast(this, null);

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}		
	}
	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		
	}

	public void applyTo(EnsemblePaintable paintable)
	{
		try
		{
			
			paintable.autoScale = this.autoScaleCheck.isSelected();
			paintable.maxScale = (float) Tools_Widget.extractDouble(this.maxScaleField, 1.2, 1.0, 20.0);
			paintable.minScale = (float) Tools_Widget.extractDouble(this.minScaleField, 1.2, 0.5, 20.0);
			paintable.fill = this.fillCheck.isSelected();
			paintable.drawPrimary = this.primaryCheck.isSelected();
			paintable.primaryColor = this.primaryColor;
			paintable.drawSecondary = this.secondaryCheck.isSelected();
			paintable.secondaryColor = this.secondaryColor;
			paintable.reverse = this.reverseCheck.isSelected();
			
			paintable.firstMode = firstModeRadio.isSelected();
			paintable.count = Tools_Widget.extractInteger(countField, 5, 2, 20);

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}	
	}
	public void loadSettings(ParameterTree configTree)
	{
		try
		{
			settingsBinder.load(configTree.ParameterTree_get(strings[8]));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public void applySettings()
	{
		try
		{
			settingsBinder.save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public void selectSecondMode()
	{
		try
		{
			secondModeRadio.setSelected(true);			
			countField.setEnabled(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}

	private static final String[] strings;

	// Decodes the packed string table.
	static
	{
		String[] decoded = new String[27];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0011';
		int pos = -1;
		int seed;
		int pass;
		String chunk;
		outer:
		while (true)
		{
			seed = 83;
			pos++;
			chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
			pass = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int idx = 0; idx < chars.length; idx++)
				{
					int key;
					switch (idx % 7)
					{
						case 0:
							key = 70;
							break;
						case 1:
							key = 8;
							break;
						case 2:
							key = 8;
							break;
						case 3:
							key = 91;
							break;
						case 4:
							key = 40;
							break;
						case 5:
							key = 103;
							break;
						default:
							key = 101;
							break;
					}
					chars[idx] = (char) (chars[idx] ^ (seed ^ key));
				}
				decoded[count++] = new String(chars).intern();
				if (pass == 0)
				{
					if ((pos += chunkLength) < packedLength)
						chunkLength = packed.charAt(pos);
					else
						break outer;
				}
				else
				{
					if ((pos += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0004';
					pos = -1;
				}
				seed = 123;
				pos++;
				chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
				pass = 0;
			}
		}
		strings = decoded;
	}
}
