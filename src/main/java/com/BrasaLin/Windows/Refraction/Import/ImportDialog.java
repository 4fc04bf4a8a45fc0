/*
 * Shows a modal dialog where the user picks a statics entry, fills in a text field and a value
 * field and lists files, then turns those choices into a TraceImporter. OK checks isReadyToImport,
 * fills the importer's parameters and disposes the dialog; Cancel clears importAction and
 * disposes. The dialog is modal and shown from the constructor, so RefractionMenu can read
 * importAction as soon as construction returns and run it only when it is non-null.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.TraceImporter;
import com.BrasaLin.Windows.Refraction.ImportTypeWidget;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Shared.TextFieldWidget;
import com.BrasaLin.Windows.Shared.ValueWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * Reached only through the static accessors at the end of the class. The static block sets it
	 * to null before decoding.
	 */
	private static String[] cachedStrings;
	private static final String[] strings;

	// Decodes the dialog's string table
	static
	{
		String[] decoded = new String[12];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\t';
		setCachedStrings(null);
		int position = -1;
		outer:
		while (true)
		{
			int key = 85;
			position++;
			String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
			// A pass of -1 marks the first stage of input. When that input runs out, the second
			// stage starts with key 41, chunk length 17 and pass 0, and the end of that stage
			// assigns the finished table.
			int pass = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int index = 0;
				while (true)
				{
					// A chunk is stored once every character in it has been transformed. Position
					// then moves past the chunk to the next length character, or the stage ends
					// when none remain.
					if (chars.length <= index)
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
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0011';
								position = -1;
								break;
						}
						key = 41;
						position++;
						chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
						pass = 0;
						break;
					}
					int mask;
					// The mask cycles through seven values by character index and is XORed with
					// the stage key, so index 9 uses the same mask as index 2.
					switch (index % 7)
					{
						case 0:
							mask = 52;
							break;
						case 1:
							mask = 10;
							break;
						case 2:
							mask = 76;
							break;
						case 3:
							mask = 17;
							break;
						case 4:
							mask = 71;
							break;
						case 5:
							mask = 61;
							break;
						default:
							mask = 92;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	/**
	 * These initialisers read strings, which the static block has filled before any instance
	 * exists.
	 */
	protected JButton okButton = new JButton(strings[4]);
	protected JButton cancelButton = new JButton(strings[9]);
	protected ImportTypeWidget staticsWidget = new ImportTypeWidget(3, ImportTypeWidget.ImportType.Statics);
	protected FileListPanel stringListWidget = new FileListPanel(strings[6]);
	protected TextFieldWidget textWidget = new TextFieldWidget(3, strings[10]);
	protected ValueWidget valueWidget = new ValueWidget(3);
	
	public TraceImporter importAction = null;

	public ImportDialog()
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			layout.addComponent(staticsWidget, 0);
			LinearLayoutWidget settingsRow = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			settingsRow.addComponent(textWidget, 10);
			settingsRow.addComponent(valueWidget, 10);
			layout.addComponent(stringListWidget, 10);
			
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);	
			buttonLayout.addStretch(10);

			getContentPane().add(layout, BorderLayout.CENTER);
			getContentPane().add(buttonLayout, BorderLayout.SOUTH);			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setSize(650,700);
			setTitle(strings[2]);
			setLocationRelativeTo(null);
			// APPLICATION_MODAL is set first, so this call blocks until OK or Cancel disposes the
			// dialog. Closing the window instead leaves importAction null.
			setVisible(true);
			requestFocus();
			
			isReadyToImport();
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
			setVisible(true);
			requestFocus();
			
			isReadyToImport();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Ready only when the statics selection is valid and at least one file is listed. An exception
	 * is logged and counts as not ready.
	 */
	protected boolean isReadyToImport()
	{
		try
		{
			if(!staticsWidget.isSelectionValid())
				return false;
			
			if(stringListWidget.getFiles().size() < 1)
				return false;
			
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	public void handleGenericObjectListener(Object sender, Object data)
	{
	}
	
	public String getStaticsName()
	{
		return staticsWidget.getValue();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == okButton)
			{
				// A failed check returns without closing, so the user can correct the input and
				// press OK again.
				if(!isReadyToImport())
					return;
				
				importAction = new TraceImporter();
				importAction.parameters.string_put(strings[7], SharedApplicationData.staticsProjectPath());
				importAction.parameters.string_put(strings[11], staticsWidget.getValue());
				importAction.parameters.string_put(strings[0], textWidget.getValue());
				importAction.parameters.string_put(strings[5], valueWidget.getValue());
				// The file list is stored as a string list rather than as a single string like the
				// other parameters.
				importAction.parameters.stringList_put(strings[8], stringListWidget.getFiles());
				
				dispose();
			}
			if(e.getSource() == cancelButton)
			{
				// Clearing it tells the caller that there is nothing to import.
				importAction = null;
				dispose();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public static void setCachedStrings( String[] strings )
	{
		ImportDialog.cachedStrings = strings;
	}

	public static String[] getCachedStrings()
	{
		return cachedStrings;
	}
}
