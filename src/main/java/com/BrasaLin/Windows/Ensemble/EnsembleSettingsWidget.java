package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EnsembleSettingsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	public GenericObjectListener getObjectListener() { return objectListener; }
	protected GenericObjectListener objectListener;

	protected JTextField scaleField;
	protected JTextField offsetField;	
	protected ComboStringListWrapper typeCombo;
	protected ComboStringListWrapper workerCombo;
	protected JButton actionButton;
	protected JCheckBox enabledCheckBox;
	
	protected ParameterTree parameters;
	
	// ------------------------------------------------------------
	public EnsembleSettingsWidget(int layoutType, String title, ParameterTree parameters)
	{
		super(LinearLayoutWidget.Direction.Vertical, layoutType, title);
		
		objectListener = new GenericObjectListener();
		
		scaleField = new JTextField("");
		offsetField = new JTextField("");
		typeCombo = new ComboStringListWrapper(strings[17]);
		workerCombo = new ComboStringListWrapper(strings[4]);
		actionButton = new JButton(strings[10]);
		
		try
		{
			RefractionContext rc = RefractionContext.getInstance();
			this.parameters = parameters;
			
			enabledCheckBox = new JCheckBox(strings[18]);
			addComponent(enabledCheckBox, 0);
				
			GridLayoutWidget glw = createGridLayoutWidget(layoutType, 0);
			
			int rows = 0;
			glw.addSimple(rows++, new JLabel(strings[22]), typeCombo);
			glw.addSimple(rows++, new JLabel(strings[14]), workerCombo);
			glw.addSimple(rows++, new JLabel(strings[2]), scaleField);
			glw.addSimple(rows++, new JLabel(strings[12]), offsetField);
			glw.addSimple(rows++, new JLabel(" "), actionButton);
			
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
	
			typeCombo.listener().addListener(this);
			workerCombo.listener().addListener(this);
			scaleField.addActionListener(this);
			offsetField.addActionListener(this);
			enabledCheckBox.addActionListener(this);
		
			ArrayList<String> typeNames = new ArrayList<String>();
			typeNames.add(strings[15]);
			typeNames.add(strings[24]);
			typeNames.add(strings[8]);
			typeCombo.setStringArray(typeNames);
			typeCombo.setPreferredSelected(this.parameters.string_get(strings[6], strings[1]));
	
			String selectedType = typeCombo.getSelectedString();
			ArrayList<String> workerNames;
			if (selectedType.equalsIgnoreCase(strings[8]))
			{
				workerNames = rc.getDataset().traceTable().columns();
			}
			else
			{
				workerNames = rc.workerLibrary().workerNames(selectedType);
			}
	
			workerCombo.setStringArray(workerNames);
			workerCombo.setPreferredSelected(this.parameters.string_get(strings[7], strings[0]));
			scaleField.setText(this.parameters.string_get(strings[16], ""));
			offsetField.setText(this.parameters.string_get(strings[5], strings[9]));
			enabledCheckBox.setSelected(this.parameters.bool_get(strings[3], false));
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	// ------------------------------------------------------------
	public void setOptionEnabled(boolean value)
	{
		try
		{
			enabledCheckBox.setSelected(value);
			parameters.bool_put(strings[3], enabledCheckBox.isSelected());
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	// ------------------------------------------------------------
	public void saveSettings()
	{
		try
		{
			parameters.string_put(strings[11], typeCombo.getSelectedString());
			parameters.string_put(strings[19], workerCombo.getSelectedString());
			parameters.double_put(strings[21], Tools_Widget.extractDouble(scaleField, 0d, -1.0e20, 1.0e20));
			parameters.double_put(strings[20], Tools_Widget.extractDouble(offsetField, 0d, -1.0e20, 1.0e20));
			parameters.bool_put(strings[13], enabledCheckBox.isSelected());
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	// ------------------------------------------------------------
	protected void applyChanges()
	{
		try
		{
			saveSettings();
			objectListener.broadcast(this, null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
    
	// ------------------------------------------------------------
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			applyChanges();
		} 
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	// ------------------------------------------------------------
	public void handleGenericObjectListener(Object source, Object info)
	{
		try
		{
			RefractionContext rc = RefractionContext.getInstance();
			
			if (source == typeCombo)
			{
				ArrayList<String> workerNames;
				String type = typeCombo.getSelectedString();
				if (type.equalsIgnoreCase(strings[23]))
				{
					workerNames = rc.getDataset().traceTable().columns();
				}
				else
				{
					workerNames = rc.workerLibrary().workerNames(type);
				}
				
				workerCombo.setStringArray(workerNames);
			}
			
			applyChanges();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] strings;
	// Decodes the packed string table in two passes with different seeds
	static
	{
		String[] decoded = new String[25];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
		outer: while (true)
		{
			int seed = 111;
			pos++;
			String chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
			int phase = -1;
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
						switch (phase)
						{
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(pos);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0005';
								pos = -1;
								break;
						}
						seed = 84;
						pos++;
						chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
						phase = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 19;
							break;
						case 1:
							mask = 106;
							break;
						case 2:
							mask = 10;
							break;
						case 3:
							mask = 89;
							break;
						case 4:
							mask = 69;
							break;
						case 5:
							mask = 20;
							break;
						default:
							mask = 113;
							break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ mask));
					index++;
				}
			}
		}
	}

}
