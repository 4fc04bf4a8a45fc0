package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Dialog to add new column to a database table.
 */
public class AddColumnDialog extends JDialog implements ActionListener, ItemListener
{
    /**
     * The horizontal bar of buttons.
     */
    protected LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);

    /**
     * The grid layout of inputs.
     */
    protected GridLayoutWidget formGrid = new GridLayoutWidget(3,null);

    /**
     * The button to accept the form.
     */
    protected JButton okButton = new JButton(decodedStrings[13]);
    /**
     * The button to cancel the form.
     */
    protected JButton cancelButton = new JButton(decodedStrings[1]);

    /**
     * Check box to indicate if the primary table should be modified.
     */
    protected JCheckBox primaryCheckBox = new JCheckBox(decodedStrings[7]);

    /**
     * The check box to indicate if the secondary table should be modified.
     */
    protected JCheckBox secondaryCheckBox = new JCheckBox(decodedStrings[4]);

    /**
     * The input field for the column name.
     */
    protected JTextField nameField = new JTextField("");

    /**
     * The combo box for the type of data stored in the column.
     */
    protected JComboBox<String> typeCombo = new JComboBox<>();

    /**
     * The database connection the table is using.
     */
    protected DatabaseConnection database;

    /**
     * The name of the database table.
     */
    protected String tableName;

    /**
     * Indicates the check boxes that would indicate if the secondary table is present.
     */
    protected boolean secondaryEnabled = false;

    /**
     * The primary table to append the column to, if its check box is selected.
     */
    protected Table_Abstract primaryTable = null;

    /**
     * The secondary table to append the column to, if its check box is selected.
     */
    protected Table_Abstract secondaryTable = null;
    /**
     * The public constructor.
     * @param databaseTableName The name of the database table.
     * @param owner The frame that owns this dialog.
     * @param title The title of the dialog.
     * @param databaseConnection The database connection where the table lives.
     * @param primaryTableIn The primary table to append the column to, or null.
     * @param secondaryTableIn The secondary table to append the column to, or null.
     */
    public AddColumnDialog(
        String databaseTableName,
        Frame owner,
        String title,
        DatabaseConnection databaseConnection,
        Table_Abstract primaryTableIn,
        Table_Abstract secondaryTableIn
    )
    {
    	
        super(owner,title,true);
        try
        {
            primaryTable = primaryTableIn;
            secondaryTable = secondaryTableIn;

            database = databaseConnection;
            tableName = databaseTableName;
            secondaryEnabled = tableName.equalsIgnoreCase(decodedStrings[5]) ||
                tableName.equalsIgnoreCase(decodedStrings[3]);
            // Lay out the dialog.
            getContentPane().setLayout(new BorderLayout());
            // Add the form to the pane.
            getContentPane().add(formGrid, BorderLayout.CENTER);
            // Form controls.
            int row = 0;
            if(secondaryEnabled)
            {
                formGrid.addComponent(primaryCheckBox,row,1,1.0,5.0);
                primaryCheckBox.setSelected(true);
                ++row;
                formGrid.addComponent(secondaryCheckBox,row,1,1.0,5.0);
                secondaryCheckBox.setSelected(true);
                ++row;
            }
            formGrid.addComponent(new JLabel(decodedStrings[2]),row,0,1.0,1.0);
            formGrid.addComponent(nameField,row,1,1.0,5.0);
            ++row;
            formGrid.addComponent(new JLabel(decodedStrings[8]),row,0,1.0,1.0);
            formGrid.addComponent(typeCombo,row,1,1.0,5.0);
            typeCombo.setEditable(false);
            typeCombo.addItem(decodedStrings[6]);
            typeCombo.addItem(decodedStrings[9]);
            typeCombo.setSelectedIndex(1);
            // Action buttons.
            buttonBar.addComponent(okButton,0);
            buttonBar.addComponent(cancelButton,0);
            buttonBar.addStretch(12);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            // Add the button bar to the pane.
            getContentPane().add(buttonBar,BorderLayout.SOUTH);
            // Display the dialog.
            (this).setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.pack();
            this.setLocationRelativeTo(null);
            this.setVisible(true);
        }
        catch(Exception setupExp)
        {
            ExceptionMonitor.add(setupExp);
        }
    }

    /**
     * Do nothing.
     * @param stateChanged Ignored.
     */
    @Override
    public void itemStateChanged(ItemEvent stateChanged)
    {

    }

    /**
     * Called when the user presses the accept button.
     * @return Boolean, True if the columns added correctly.
     */
    protected boolean addColumn()
    {
        // When set, the named table itself is not modified alongside the primary table.
        boolean flag = RuntimeFlags.isEnabled();
        try
        {
            // What type of column it is to be:
            // Int or Double
            DataType type = DataType.Double;
            if(typeCombo.getSelectedIndex() == 0)
            {
                type = DataType.Int;
            }
            // The name of the new column.
            String columnName = nameField.getText();
            columnName = RefractionHelper.check(columnName,true,false);
            if(columnName.length() < 1)

            {
                nameField.setText("");
                return false;
            }
            // Add the column to the database.
            if(secondaryEnabled)
            {
                // On both primary and secondary tables:
                if(secondaryCheckBox.isSelected())
                {
                    if(secondaryTable != null)
                    {
                        secondaryTable.column_append(columnName,type);
                    }
                    // Append the column to that database table.
                    database.addColumn(decodedStrings[12],columnName,type);
                }
                if(primaryCheckBox.isSelected())
                {
                    if(primaryTable != null)
                    {
                        primaryTable.column_append(columnName,type);
                    }
                    database.addColumn(decodedStrings[11],columnName,type);
                    if(!flag)
                    {
                        // Append the column to that database table.
                        database.addColumn(tableName,columnName,type);
                    }
                }
            }
            else
            {
                // On primary table:
                database.addColumn(tableName,columnName,type);
            }
            // Notify listeners that the columns changed.
            Messenger.broadcast(Messenger.Message.ColumnsModified,null,null);
            return true;

        }
        catch(Exception addExp)
        {
            ExceptionMonitor.add(addExp);
        }
        return false;
    }

    /**
     * Called when the user triggers an event.
     * @param event The action event.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // Make the typed column.
            if(event.getSource() == okButton)
            {
                if(addColumn() != true)
                {
                	return;
                }
                this.dispose();
            }
            else
            {
                if(event.getSource() == cancelButton)
                {
                    // Cancel closes the dialog.
                    this.dispose();
                }
            }
        }
        catch(Exception actionExp)
        {
            ExceptionMonitor.add(actionExp);
        }
    }

	//encrypted strings
	private static final String [] decodedStrings;
	static
	{
		final int[] keys = {0x64,0x6A,0x3C,0x40,0x64,0x45,0x7C};
		String temp[] = new String[14];
		int ptr = 0;
		String source="";
		int sourceLength=source.length();
		int position=-1;
		int chunkLength=5;
		int mask = 65;
		// -1 while decoding the first source, 0 while decoding the second.
		int group = -1;

		decodeLoop:
		while(true)
		{
			position++;
			String chunk=source.substring(position, Math.min(position + chunkLength, source.length()));
			char[] chars = chunk.toCharArray();
			for(int i = (chars.length-1); i>=0; i--){ chars[i] = (char)(chars[i] ^ ((mask ^ keys[i % 7])));}
			String decoded=new String(chars);
			temp[ptr]=decoded.intern();
			ptr++;

			position+=chunkLength;
			if(position<sourceLength)
			{
				chunkLength=source.charAt(position);
				continue decodeLoop;
			}
			if(group == 0)
			{
				break decodeLoop;
			}
			source=""; sourceLength=source.length();
			chunkLength=8; position=-1;
			mask=1;
			group=0;
		}
		decodedStrings = temp;
	}
}
/* vim: set noai ts=4 sw=4: */
