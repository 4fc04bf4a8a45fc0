/*
 * Modal Swing dialog that takes a name and two numeric values, computes a per-row value for both
 * the receiver table and the shot table of the current refraction context, and stores the result
 * as a new double column in each. The constructor builds the form, loads defaults from a parameter
 * file under the project path, and blocks in setVisible until the dialog closes. Each edit to the
 * name field revalidates it and enables or disables OK. OK runs applyStatics, which saves the
 * parameters, fills the columns, can subtract their shared mean, pushes the columns to the
 * database and writes history entries. All UI and key text comes from a string table built when
 * the class loads.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.OptionWidget;

public class StaticsDialog extends JDialog implements  GenericObjectListener.Listener, ActionListener, DocumentListener 
{
    /**
     * Filled by the static initializer at the end of the class; field initializers below index
     * into it, so it must be complete before any instance is built.
     */
    private static final String[] strings;

protected RefractionContext refraction;
protected JButton cancelButton = new JButton(strings[40]);
protected JButton okButton = new JButton(strings[1]);
protected JTextField nameField = new JTextField(strings[6]);
protected JLabel  statusLabel = new JLabel(" ");
protected JTextField firstVelocityField = new JTextField(strings[31]);
protected JTextField secondVelocityField = new JTextField(strings[35]);
protected JCheckBox subtractMeanCheckBox = new JCheckBox(strings[34]);
protected String configPath;  
protected ParameterTree parameters = new ParameterTree();
protected OptionWidget choiceWidget;  
/**
 * Running sum and row count shared between appendTimeColumn calls; applyStatics resets them before
 * each run.
 */
protected double total = 0.0;
/**
 * Count starts at a tiny positive value rather than zero, so total / count is defined even when
 * both tables are empty: 0.0 / 1.0e-40 gives a mean of 0.
 */
protected double count = 1.0e-40;
protected double mean = 0.0;

public StaticsDialog() 
{
    try 
    {
        refraction = RefractionContext.getInstance();
        configPath = refraction.projectPath() + strings[23];
        parameters.read(configPath);

        getContentPane().setLayout(new BorderLayout());
        LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
        GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
        int row = 0;
        grid.addSimple(row++, new JLabel(strings[3]), nameField);
        grid.addSimple(row++, new JLabel(strings[10]), statusLabel);
        grid.addSimple(row++, new JLabel(strings[32]), firstVelocityField);
        grid.addSimple(row++, new JLabel(strings[18]), secondVelocityField);
        grid.addSimple(row++, new JLabel(" "), subtractMeanCheckBox);

        nameField.setText(parameters.string_get(strings[4], strings[13]));
        firstVelocityField.setText(Double.toString(parameters.double_get(strings[37], 1000)));
        secondVelocityField.setText(Double.toString(parameters.double_get(strings[28], 1000)));
        // The checkbox always starts cleared, whatever value was saved for it earlier.
        subtractMeanCheckBox.setSelected(false);
        nameField.getDocument().addDocumentListener(this);
        
        choiceWidget = new OptionWidget(LinearLayoutWidget.Direction.Horizontal, strings[7],
            strings[14], strings[20], strings[12]);
        // Index 1 makes appendTimeColumn take its shot-column branch by default; index 0 selects
        // the receiver-column branch.
        choiceWidget.setSelectedIndex(1);
        layout.addComponent(choiceWidget, 0);

        LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
        buttonRow.addStretch(10);
        buttonRow.addComponent(okButton, 0);
        buttonRow.addComponent(cancelButton, 0);
        buttonRow.addStretch(10);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        getContentPane().add(layout, BorderLayout.CENTER);
        getContentPane().add(buttonRow, BorderLayout.SOUTH);

        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        pack();
        // Widens the packed size by 200 pixels and keeps the packed height.
        setSize(getSize().width + 200, getSize().height);

        setTitle(strings[33]);
        setLocationRelativeTo(null);            
        // Runs once before the dialog is shown, so the OK button and status text already match the
        // loaded name.
        validateName();
        // The dialog is application-modal, so this call blocks until the dialog is disposed;
        // requestFocus runs only afterwards.
        setVisible(true);
        requestFocus();
    } 
    catch (Exception ex) {
        ExceptionMonitor.add(ex);
    }
}


/**
 * Disables OK first, so any early return leaves it disabled. Checks run in order (length,
 * characters, leading digit) and the first failure sets a red message; for example "ab" fails on
 * length, and "1ab" passes the length check but stops at the leading-digit check. Only a name that
 * passes all three enables OK, with a blue message.
 */
protected void validateName() 
{

    try 
    {
        okButton.setEnabled(false);
        String name = nameField.getText();
        statusLabel.setText("");

        if (name.length() < 3) 
        {
            statusLabel.setForeground(Color.red);
            statusLabel.setText(strings[15]);
            return;
        }

        if (!Tools_Strings.isAlphaNumeric(name, true, false)) 
        {
            statusLabel.setForeground(Color.red);
            statusLabel.setText(strings[2]);
            return;
        }

        if (Tools_Strings.startsWithNumber(name)) 
        {

            statusLabel.setForeground(Color.red);
            statusLabel.setText(strings[27]);
            return;
        }

        String message = strings[39] + name;
        okButton.setEnabled(true);
        statusLabel.setForeground(Color.blue);
        statusLabel.setText(message);
        return;
    } 
    catch (Exception ex)
    {
        ExceptionMonitor.add(ex);
    }
}

/**
 * Each document callback simply revalidates, so every insertion or removal in the name field
 * updates the OK button at once.
 */
@Override
public void insertUpdate(DocumentEvent e) 
{
    try 
    {
        validateName();
    } 
    catch (Exception ex) 
    {
        ExceptionMonitor.add(ex);
    }
}

@Override
public void removeUpdate(DocumentEvent e) 
{
    try 
    {
        validateName();
    } 
    catch (Exception ex) 
    {
        ExceptionMonitor.add(ex);
    }
}

@Override
public void changedUpdate(DocumentEvent e) 
{
    try 
    {
        validateName();
    } 
    catch (Exception ex) 
    {
        ExceptionMonitor.add(ex);
    }
}

/**
 * Returns null if the context lookup throws; applyStatics then fails at its database call and
 * reports false through its own catch.
 */
protected DatabaseConnection getDatabase() 
{
    try 
    {
        return (RefractionContext.getInstance().getDatabase());
    } 
    catch (Exception ex) 
    {
        ExceptionMonitor.add(ex);
    }
    return null;
}

@Override
public void handleGenericObjectListener(Object sender, Object data) 
{
}

/**
 * Appends a double column called name and fills each row with 1000 * (time - t) / velocity, where
 * t comes from the table's time column. For example, time 100, t 40 and velocity 3000 give 20.
 * Each row also adds to the shared total and count.
 */
protected boolean appendTimeColumn(String name, double time, double velocity, Table_Abstract table) {
    try 
    {
        // Only one of these flags can be true, because each is tied to a different selected index;
        // both also need their column to exist in this table.
        boolean useReceiver = (choiceWidget.getSelectedIndex() == 0) && table.column_exists(strings[8]);
        boolean useShot = (choiceWidget.getSelectedIndex() == 1) && table.column_exists(strings[0]);
        int timeIndex = table.column_indexOfColumn(strings[9]);
        int outIndex = table.column_append(name, DataType.Double);
        // -9999 marks a column that is not present in the table.
        int receiverIndex = -9999;

        if (table.column_exists(strings[36]))
            receiverIndex = table.column_indexOfColumn(strings[36]);

        int shotIndex = -9999;

        if (table.column_exists(strings[25]))
            shotIndex = table.column_indexOfColumn(strings[25]);

        for (int row = 0; row < table.row_count(); row++) 
        {
            double t = table.getDouble(row, timeIndex);

            if (useShot) 
            {
                double s = table.getDouble(row, shotIndex);
                // The shot value is subtracted only when it is positive; zero or negative values
                // leave t unchanged.
                if (s > 0.0)
                    t -= s;
            }

            double vz = 1000.0 * (time - t) / velocity;

            if (useReceiver)
                vz += table.getDouble(row, receiverIndex);

            table.putDouble(row, outIndex, vz);
            // Counts and sums accumulate over every table passed in before applyStatics resets
            // them, so the mean covers the receiver and shot rows together.
            count++;
            total += vz;
        }
    }
    catch (Exception ex) 
    {
        ExceptionMonitor.add(ex);
        return false;
    }
    return true;
}

/**
 * Appends a column under name and rewrites each of its rows as the value minus the mean field.
 * That mean is only set by applyStatics after appendTimeColumn has run on both tables.
 */
protected boolean appendStaticColumn(String name, Table_Abstract table)
{
try 
{
        int outIndex = table.column_append(name, DataType.Double);

    for (int row = 0; row < table.row_count(); row++)
    {
        double t = table.getDouble(row, outIndex);
        table.putDouble(row, outIndex, t - mean);
    }
    return true;
} 
catch (Exception ex) 
{
    ExceptionMonitor.add(ex);
    return false;
}
}

/**
 * Order matters: parameters are saved, the sums are reset, both tables are filled, the mean is
 * computed, and only then is the mean optionally subtracted. After that the columns go to the
 * database and the history is written. Any exception is logged and returns false, which keeps the
 * dialog open.
 */
protected boolean applyStatics() 
{
    try 
    {
        // The column name is a fixed prefix from the string table plus the typed name; the plain
        // typed name is what gets saved to the parameter file.
        String name = strings[19] + nameField.getText();
        double v1 = Tools_Widget.extractDouble(firstVelocityField, 5000, -20000, 20000);
        double v2 = Tools_Widget.extractDouble(secondVelocityField, 3000, 10, 20000);

        try 
        {
                parameters.string_put(strings[26], nameField.getText());
                parameters.double_put(strings[24], v1);
                parameters.double_put(strings[21], v2);
                parameters.bool_put(strings[30], subtractMeanCheckBox.isSelected());
                parameters.save(configPath);

                // Reset here so that a second OK after a failed attempt does not carry over sums
                // from the earlier run.
                total = 0.0;
                count = 1.0e-40;
                // If the receiver table fails, the shot table is not processed, because || stops
                // evaluating after the first true operand.
                if (!appendTimeColumn(name, v1, v2, refraction.receiverTable())
                        || !appendTimeColumn(name, v1, v2, refraction.shotTable()))
                    return false;
                // Example: receiver rows giving 10 and 20 plus a shot row giving 30 make total 60
                // and count about 3, so the mean is 20.
                mean = total / count;

            if (subtractMeanCheckBox.isSelected()) 
            {
                appendStaticColumn(name, refraction.receiverTable());
                appendStaticColumn(name, refraction.shotTable());
            }                
        }
        catch (Exception ex) 
        {
                // Rethrown so the outer handler logs the exception and the method returns false.
                throw ex;
        }

        // Both calls use the same column name, so each table sends the column it just received.
        getDatabase().updateColumnValues(refraction.receiverTable(), name);
        getDatabase().updateColumnValues(refraction.shotTable(), name);

        History history = RefractionContext.getInstance().getHistory();

        try 
        {
                history.addWithTime(strings[38]);
                String text = name.toUpperCase();
                history.add(strings[5] + text);
                // The values are cast to float before formatting, so the history records single
                // precision.
                text = String.format(strings[17], (float) v1);
                history.add(text);
                text = String.format(strings[22], (float) v2);

                history.add(text);

                if (subtractMeanCheckBox.isSelected())
                    history.add(strings[29]);
        }
        catch (Exception ex) 
        {
                throw ex;
        }

        history.save();
    } 
    
    catch (Exception ex) 
    {
        ExceptionMonitor.add(ex);
        return false;
    }
    return true;
}

/**
 * A failed applyStatics leaves the dialog open so the user can correct the input; Cancel closes
 * the dialog without saving anything.
 */
@Override
public void actionPerformed(ActionEvent e) 
{
    try 
    {
        if (e.getSource() == okButton) {
            if (applyStatics()) {
                dispose();
            }
        } else if (e.getSource() == cancelButton) {
            dispose();
        }
    } 
    catch (Exception ex)        
    {

        ExceptionMonitor.add(ex);
    }
}

static 
    { 
        // Decodes the packed string table: two packed blocks, each made of length-prefixed chunks
        String[] decoded = new String[41];
        int stringIndex = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int position = -1;
        // Each of the two blocks has its own key and starting chunk length; the second block's
        // values are set after the first block runs out.
        int key = 24;
        boolean secondPart = false;

        while (true)
        {
            position++;
            // position points at a length character, so the chunk starts one character after it;
            // the Math.min bound clips the last chunk at the end of the block.
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();

            for (int charIndex = 0; charIndex < chars.length; charIndex++)
            {
                int mask;
                // The mask cycles through seven values by position within the chunk, and each is
                // combined with the block key before being XORed with the character.
                switch (charIndex % 7)
                {
                    case 0:
                        mask = 69;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
            }
            // Strings are stored in the order their chunks appear, the first block's strings
            // first, so each index in strings follows that order.
            decoded[stringIndex++] = new String(chars).intern();

            // After a chunk, the next character, if any, gives the length of the following chunk.
            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }

            // Stops after the second block; otherwise switches to the second block below and
            // starts again.
            if (secondPart)
                break;

            packed = "";
            packedLength = "".length();
            chunkLength = '\b';
            position = -1;
            key = 86;
            secondPart = true;
        }
        strings = decoded; 
    }
}
