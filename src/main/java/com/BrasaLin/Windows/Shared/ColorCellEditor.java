/*
 * Table cell editor that edits a Color cell through a borderless button that opens a modal color
 * chooser. When editing starts, the table calls getTableCellEditorComponent, which stores the
 * cell's color and returns the button. A click on the button, recognised by its action command,
 * loads that color into the chooser and shows the dialog. The chooser's OK handler is this same
 * object, and it copies the chosen color into currentColor. When the modal dialog returns, editing
 * is stopped, and the table reads the result through getCellEditorValue.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Color cell editor for JTables
 */
public class ColorCellEditor extends AbstractCellEditor
        implements TableCellEditor, ActionListener {

    /**
     * Set from the cell value when editing starts and replaced only when OK is pressed, so
     * cancelling the chooser leaves the original color as the edit result.
     */
    Color currentColor;
    JButton button;
    JColorChooser colorChooser;
    JDialog dialog;
    /**
     * Same string as strings[0], the command given to the button, which lets actionPerformed tell
     * a cell click apart from the chooser's OK event.
     */
    protected static final String actionCommand;
    private static final String[] strings;

    //Decode the string table
    static {
        // The table is read as consecutive chunks. The first chunk is 4 characters long, and the
        // character right after each chunk gives the length of the next one. Each character is
        // XORed with 15 combined with a key cycling every seven positions, and each chunk fills
        // the next of the three slots.
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 4;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, Math.min(offset + partLength, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 32;
                        break;
                    case 1:
                        key = 72;
                        break;
                    case 2:
                        key = 61;
                        break;
                    case 3:
                        key = 78;
                        break;
                    case 4:
                        key = 70;
                        break;
                    case 5:
                        key = 71;
                        break;
                    default:
                        key = 64;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (15 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            // Moves offset onto the length character that follows the chunk; the increment at the
            // top of the loop then steps past it to the next chunk's first character.
            if ((offset += partLength) < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
        actionCommand = strings[0];
    }

    public ColorCellEditor() {
        try {
            button = new JButton();
            // Tags clicks on this button with the command that actionPerformed checks first.
            button.setActionCommand(strings[0]);
            button.addActionListener(this);
            button.setBorderPainted(false);

            //Set up the dialog that the button brings up.
            colorChooser = new JColorChooser();
            // createDialog attaches this editor as the OK listener, so OK also reaches
            // actionPerformed. Any command other than strings[0] is treated there as OK. No Cancel
            // listener is given.
            dialog = JColorChooser.createDialog(button,
                    strings[1], true,  //modal
                    colorChooser,
                    this,  //OK button handler
                    null); //no CANCEL button handler
        }
        catch (Exception e) {
            // Errors are only printed, so the editor can be left without a button or dialog.
            e.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (strings[0].equals(e.getActionCommand())) {
                //The user has clicked the cell, so
                //bring up the dialog.
                button.setBackground(currentColor);
                colorChooser.setColor(currentColor);
                // The dialog is modal, so this returns only after OK or Cancel, by which time an
                // OK has already updated currentColor through the else branch.
                dialog.setVisible(true);

                //Make the renderer reappear.
                fireEditingStopped(); //Tell the editor we're finished.

            } else { //User pressed dialog's "OK" button.
                // Reached for every command other than the button's, which here is the chooser's
                // OK.
                currentColor = colorChooser.getColor();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Implement the one CellEditor method that AbstractCellEditor doesn't.
    public Object getCellEditorValue() {
        return currentColor;
    }

    //Implement the one method defined by TableCellEditor.
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        // The value must be a Color or null; any other type throws ClassCastException here.
        currentColor = (Color) value;
        return button;
    }
}
