/*
 * Swing panel that edits the column layout of two ASCII formats held by a GeometryLoader and
 * writes each change straight back. The constructor builds a button bar, two four-item combo boxes
 * whose indices are kept in the loader's ParameterTree, and two grids of 40 prebuilt FieldRow
 * widgets. reloadRows copies each format's columns into the rows, showing one row per column and
 * hiding the rest. saveSettings goes the other way: it pushes every row into its Column, stores
 * the combo indices and saves the ASCII files and the loader. The initializing and refreshing
 * flags stop events fired during setup or reload from saving rows that are only half loaded.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.ASCII.AsciiFormat.Column;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AsciiFieldEditor extends LinearLayoutWidget implements ItemListener, ActionListener
{
    /**
     * Source and sink for all edits: supplies the parameters and ASCII formats, and is saved after
     * every accepted change.
     */
    protected GeometryLoader geometry;

    /**
     * Background for primaryCheck when it is ticked; the other colour is used when it is not. Only
     * applyToField sets these.
     */
    protected Color selectedColor = new Color(200, 255, 200);
    protected Color unselectedColor = new Color(255, 255, 200);

    /**
     * Each list is filled once by buildGrid with exactly 40 rows and never resized, so a format
     * can show at most 40 columns.
     */
    protected ArrayList<FieldRow> primaryRows = new ArrayList();
    protected ArrayList<FieldRow> secondaryRows = new ArrayList();

    protected JComboBox primaryCombo = new JComboBox();
    protected JComboBox secondaryCombo = new JComboBox();

    protected JButton reloadButton;
    protected JButton closeButton;
    protected JButton addButton;
    protected JButton removeButton;

    /**
     * Set in the constructor so that the item events fired by setSelectedIndex while restoring the
     * combo indices do not call saveSettings.
     */
    protected boolean initializing = false;
    /**
     * True only while reloadRows runs, so saveSettings ignores the typeCombo item events that
     * loadField fires.
     */
    protected boolean refreshing = false;

    private static final String[] TEXT;

    // Decodes the string table.
    static
    {
        // Each chunk is XORed character by character with key ^ mask, where the mask depends on
        // the position modulo 7. The character right after a chunk gives the length of the next
        // chunk.
        String[] decoded = new String[29];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\f';
        int position = -1;
        int key = 46;
        boolean lastPart = false;

        while(true)
        {
            position++;

            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();

            for(int index = 0; index < chars.length; index++)
            {
                int mask;

                switch(index % 7)
                {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 44;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 65;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();

            // Skip past the chunk; if more input remains, the char found there becomes the next
            // chunk length and decoding continues.
            if((position += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(position);

                continue;
            }

            // The loop runs over two inputs in turn. After the first one it restarts with new
            // input, key and chunk length, and lastPart ends it after the second.
            if(lastPart)
            {
                break;
            }

            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0019';
            position = -1;
            key = 10;
            lastPart = true;
        }

        TEXT = decoded;
    }

    public AsciiFieldEditor(GeometryLoader geometry)
    {
        // The outer widget stacks the control bar on top of the two field grids.
        super(Direction.Vertical, 0, null);

        try
        {
            this.geometry = geometry;

            {
                LinearLayoutWidget panel = this.createHorizontal(2, null, 0);

                {
                    LinearLayoutWidget group = panel.createVertical(5, null, 0);

                    // Every button reports to actionPerformed, which saves before it acts.
                    this.reloadButton = group.createButton(TEXT[26], this, 0);
                    this.closeButton = group.createButton(TEXT[8], this, 0);
                }

                panel.createGapLabel(20);

                {
                    LinearLayoutWidget group = panel.createVertical(5, null, 0);

                    this.addButton = group.createButton(TEXT[27], this, 0);
                    this.removeButton = group.createButton(TEXT[13], this, 0);
                }

                panel.createGapLabel(20);

                this.secondaryCombo.addItem(TEXT[16]);
                this.secondaryCombo.addItem(TEXT[24]);
                this.secondaryCombo.addItem(TEXT[6]);
                this.secondaryCombo.addItem(TEXT[19]);

                this.primaryCombo.addItem(TEXT[9]);
                this.primaryCombo.addItem(TEXT[3]);
                this.primaryCombo.addItem(TEXT[20]);
                this.primaryCombo.addItem(TEXT[23]);

                {
                    GridLayoutWidget grid = panel.createGridLayoutWidget(2, 2);

                    grid.addSimple(0, new JLabel(TEXT[1]), this.primaryCombo);
                    grid.addSimple(1, new JLabel(TEXT[7]), this.secondaryCombo);
                }

                // Listeners go on before initializing is set, so the flag alone keeps the restore
                // calls below from saving.
                this.primaryCombo.addItemListener(this);

                this.secondaryCombo.addItemListener(this);
                this.initializing = true;

                // Stored indices are clamped to the four items of each combo. For example, a
                // stored 7 becomes 3 and a stored -2 becomes 0, so setSelectedIndex never gets an
                // index out of range.
                int selectedIndex = geometry.getParameters().int_get(TEXT[11], 1);

                selectedIndex = Math.max(selectedIndex, 0);
                selectedIndex = Math.min(selectedIndex, 3);

                this.secondaryCombo.setSelectedIndex(selectedIndex);

                selectedIndex = geometry.getParameters().int_get(TEXT[21], 1);

                selectedIndex = Math.max(selectedIndex, 0);
                selectedIndex = Math.min(selectedIndex, 3);

                this.primaryCombo.setSelectedIndex(selectedIndex);
                panel.addStretch(10);
            }

            LinearLayoutWidget panel = this.createHorizontal(0, null, 10);

            // One vertical column per format, each holding a grid above a stretch that keeps rows
            // packed at the top. The two columns share the width equally.
            LinearLayoutWidget vert1 = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget vert2 = LinearLayoutWidget.vert(0, null);

            GridLayoutWidget grid1 = vert1.createGridLayoutWidget(0, TEXT[25], 0);
            GridLayoutWidget grid2 = vert2.createGridLayoutWidget(0, TEXT[4], 0);

            vert1.addStretch(10);
            vert2.addStretch(10);

            panel.addComponent(vert1, 10);
            panel.addComponent(vert2, 10);

            // Rows must exist before reloadRows, since populateRows indexes into these lists.
            this.buildGrid(grid1, this.primaryRows);
            this.buildGrid(grid2, this.secondaryRows);

            this.reloadRows();
            // The first save writes back the restored combo indices and the freshly loaded rows.
            // It is not suppressed, because initializing only guards itemStateChanged.
            this.saveSettings();
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }

        // Cleared outside the try so a failure during construction still re-enables saving on
        // later item events.
        this.initializing = false;
    }

    /**
     * Fired by both top combos and by every row's typeCombo. Any selection change outside setup
     * leads to a full save of all rows.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            if(this.initializing)
            {
                return;
            }

            this.saveSettings();
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Whole-state save: the combo indices, then every row's widgets into its Column, then the
     * files and the loader. Hidden rows have no field and are skipped by applyToField.
     */
    protected void saveSettings()
    {
        try
        {
            if(this.refreshing)
            {
                return;
            }

            ParameterTree parameters = this.geometry.getParameters();

            parameters.int_put(TEXT[22], this.primaryCombo.getSelectedIndex());
            parameters.int_put(TEXT[17], this.secondaryCombo.getSelectedIndex());

            // Both lists are always walked in full, because one edited row can't be told apart
            // from the rest here.
            for(FieldRow row : this.primaryRows)
            {
                row.applyToField();
            }

            for(FieldRow row : this.secondaryRows)
            {
                row.applyToField();
            }

            this.geometry.saveAsciiFiles();
            this.geometry.save();
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Saving first keeps edits not yet applied, such as typed text without Enter, before any add,
     * remove or reload changes the columns.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            this.saveSettings();

            if(e.getSource() == this.removeButton)
            {
                // After a column is removed, the rows are reloaded so the last visible row is
                // hidden. The save then persists the shorter format.
                this.geometry.getAsciiFile(TEXT[15]).removeLast();
                this.reloadRows();
                this.saveSettings();

                return;
            }

            if(e.getSource() == this.addButton)
            {
                // A new default column needs a reload to appear as a visible row. The save then
                // writes it out.
                this.geometry.getAsciiFile(TEXT[18]).addDefault();
                this.reloadRows();
                this.saveSettings();

                return;
            }

            if(e.getSource() == this.closeButton)
            {
                // Close has no effect beyond the save already done above.
                return;
            }

            if(e.getSource() == this.reloadButton)
            {
                // Reload rereads the formats into the rows without saving afterwards. Any unsaved
                // widget state was already written by the save above.
                this.reloadRows();

                return;
            }

            return;
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);

            return;
        }
    }

    /**
     * Rebuilds both grids from the current formats. refreshing is reset both inside and after the
     * try, so an exception can't leave saving disabled.
     */
    protected void reloadRows()
    {
        try
        {
            this.refreshing = true;

            this.populateRows(this.primaryRows, this.geometry.getAsciiFile(TEXT[28]), TEXT[18]);
            this.populateRows(this.secondaryRows, this.geometry.getAsciiFile(TEXT[10]), TEXT[15]);

            this.refreshing = false;
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }

        this.refreshing = false;
    }

    /**
     * Row i shows column i, and rows beyond the column count are cleared and hidden. For example,
     * 3 columns in 40 rows fill rows 0 to 2 and hide rows 3 to 39. With more than 40 columns,
     * rows.get throws, the exception is logged below, and the trailing rows are left unchanged.
     */
    protected void populateRows(ArrayList<FieldRow> rows, AsciiFormat asciiFile, String label)
    {
        try
        {
            ArrayList<Column> fields = asciiFile.getColumns();

            int count = 0;

            while(count < fields.size())
            {
                Column field = fields.get(count);

                rows.get(count).loadField(label, field);

                count++;
            }

            count = fields.size();

            while(count < rows.size())
            {
                // loadField(null) only blanks the label. Hiding is done separately, and
                // setRowVisible(false) also drops the field reference so applyToField skips the
                // row.
                rows.get(count).loadField(label, null);
                rows.get(count).setRowVisible(false);
                count++;
            }
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Grid row 0 holds the headers; rows 1 to 40 each hold one new FieldRow, which is also
     * appended to the given list, so list index i sits at grid row i + 1.
     */
    protected void buildGrid(GridLayoutWidget grid, ArrayList<FieldRow> rows)
    {
        try
        {
            int count;

            count = 0;
            grid.addComponent(new JLabel(" "), count, 0, 0.0, 1.0);
            grid.addComponent(new JLabel(TEXT[5]), count, 1, 0.0, 1.0);
            grid.addComponent(new JLabel(TEXT[12]), count, 2, 0.0, 1.0);
            grid.addComponent(new JLabel(TEXT[2]), count, 3, 0.0, 2.0);
            grid.addComponent(new JLabel(TEXT[14]), count, 4, 0.0, 1.0);
            grid.addComponent(new JLabel(TEXT[0]), count, 5, 0.0, 1.0);

            count++;

            for(int i = 0; i < 40; i++)
            {
                FieldRow row = new FieldRow();

                rows.add(row);

                grid.addComponent(row.label, count, 0, 0.0, 1.0);
                grid.addComponent(row.primaryCheck, count, 1, 0.0, 1.0);
                grid.addComponent(row.typeCombo, count, 2, 0.0, 1.0);
                grid.addComponent(row.valueField, count, 3, 0.0, 2.0);
                grid.addComponent(row.secondaryCheck, count, 4, 0.0, 1.0);
                grid.addComponent(row.tertiaryCheck, count, 5, 0.0, 1.0);

                // Enter in the value field, a click on any checkbox, or a type change all end in
                // saveSettings.
                row.valueField.addActionListener(this);
                row.primaryCheck.addActionListener(this);
                row.secondaryCheck.addActionListener(this);
                row.tertiaryCheck.addActionListener(this);
                row.typeCombo.addItemListener(this);

                count++;
            }
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * The widgets for one Column. It stays hidden and unbound until loadField receives a non-null
     * column, and setRowVisible(false) unbinds it again.
     */
    protected class FieldRow
    {
        public JLabel label = new JLabel("", JLabel.LEFT);
        public JTextField valueField = new JTextField();
        public JComboBox typeCombo = new JComboBox();

        public JCheckBox primaryCheck = new JCheckBox(" ");
        public JCheckBox secondaryCheck = new JCheckBox(" ");
        public JCheckBox tertiaryCheck = new JCheckBox(" ");

        /**
         * The bound column, written by applyToField. While it is null the row does nothing on
         * save.
         */
        public Column field = null;

        private static final String[] TYPE_ITEMS;

        // Decodes the string table.
        static
        {
            // The same chunked XOR scheme as the outer table, with a fixed key of 63 and a single
            // input.
            String[] decoded = new String[3];
            int count = 0;
            String encoded = "";
            int encodedLength = "".length();
            char chunkLength = '\n';
            int position = -1;

            while(true)
            {
                position++;

                char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();

                for(int index = 0; index < chars.length; index++)
                {
                    int mask;

                    switch(index % 7)
                    {
                        case 0:
                            mask = 76;
                            break;
                        case 1:
                            mask = 18;
                            break;
                        case 2:
                            mask = 116;
                            break;
                        case 3:
                            mask = 122;
                            break;
                        case 4:
                            mask = 69;
                            break;
                        case 5:
                            mask = 79;
                            break;
                        default:
                            mask = 46;
                            break;
                    }

                    chars[index] = (char) (chars[index] ^ (63 ^ mask));
                }

                decoded[count++] = new String(chars).intern();

                if((position += chunkLength) < encodedLength)
                {
                    chunkLength = encoded.charAt(position);

                    continue;
                }

                break;
            }

            TYPE_ITEMS = decoded;
        }

        public FieldRow()
        {
            try
            {
                // Only primaryCheck gets a background colour in applyToField. It must be opaque
                // for that colour to show.
                this.label.setOpaque(true);
                this.primaryCheck.setOpaque(true);

                // Item order matters: index 0, 1 and 2 map to Int, Short and FloatIBM in both
                // applyToField and loadField.
                this.typeCombo.addItem(TYPE_ITEMS[0]);
                this.typeCombo.addItem(TYPE_ITEMS[1]);
                this.typeCombo.addItem(TYPE_ITEMS[2]);

                // Rows start hidden; loadField makes a row visible once it has a column.
                this.setRowVisible(false);
            }
            catch(Exception exception)
            {
                ExceptionMonitor.add(exception);
            }
        }

        public void applyToField()
        {
            try
            {
                if(this.field == null)
                {
                    return;
                }

                // The text field is parsed back into the column's headerByte through
                // Tools_Widget.extractInteger with the bounds 1 and 239.
                this.field.headerByte = Tools_Widget.extractInteger(this.valueField, 1, 1, 239);

                this.field.primary = this.primaryCheck.isSelected();
                this.field.secondary = this.secondaryCheck.isSelected();
                this.field.tertiary = this.tertiaryCheck.isSelected();

                // Int is preset, so an index outside 0 to 2, such as -1 with nothing selected,
                // leaves the column as Int.
                this.field.dataType = DataType.Int;

                if(this.typeCombo.getSelectedIndex() == 0)
                {
                    this.field.dataType = DataType.Int;
                }

                if(this.typeCombo.getSelectedIndex() == 1)
                {
                    this.field.dataType = DataType.Short;
                }

                if(this.typeCombo.getSelectedIndex() == 2)
                {
                    this.field.dataType = DataType.FloatIBM;
                }

                if(this.primaryCheck.isSelected())
                {
                    this.primaryCheck.setBackground(AsciiFieldEditor.this.selectedColor);
                }
                else
                {
                    this.primaryCheck.setBackground(AsciiFieldEditor.this.unselectedColor);
                }
            }
            catch(Exception exception)
            {
                ExceptionMonitor.add(exception);
            }
        }

        /**
         * The label argument is not used; the row shows the column's own label. Setting typeCombo
         * fires item events, and these are suppressed only because reloadRows sets refreshing.
         */
        public void loadField(String label, Column field)
        {
            try
            {
                this.field = field;

                // A null column only clears the text. The caller hides the row.
                if(this.field == null)
                {
                    this.label.setText("");

                    return;
                }

                // The row is made visible before it is filled, so a row reused after being hidden
                // shows up again.
                this.setRowVisible(true);

                this.label.setText(this.field.label);
                this.valueField.setText(Integer.toString(this.field.headerByte));

                this.primaryCheck.setSelected(this.field.primary);
                this.secondaryCheck.setSelected(this.field.secondary);
                this.tertiaryCheck.setSelected(this.field.tertiary);

                // Index 0 is preset, so a data type other than the three listed shows as Int.
                // Saving such a row would then store Int.
                this.typeCombo.setSelectedIndex(0);

                if(this.field.dataType == DataType.Int)
                {
                    this.typeCombo.setSelectedIndex(0);
                }

                if(this.field.dataType == DataType.Short)
                {
                    this.typeCombo.setSelectedIndex(1);
                }

                if(this.field.dataType == DataType.FloatIBM)
                {
                    this.typeCombo.setSelectedIndex(2);
                }
            }
            catch(Exception exception)
            {
                ExceptionMonitor.add(exception);
            }
        }

        /**
         * Hiding also unbinds the column, so a hidden row can never write stale widget values into
         * a column on save.
         */
        public void setRowVisible(boolean tf)
        {
            try
            {
                this.label.setVisible(tf);
                this.valueField.setVisible(tf);
                this.typeCombo.setVisible(tf);
                this.secondaryCheck.setVisible(tf);
                this.tertiaryCheck.setVisible(tf);
                this.primaryCheck.setVisible(tf);

                if(!tf)
                {
                    this.field = null;
                }
            }
            catch(Exception exception)
            {
                ExceptionMonitor.add(exception);
            }
        }

    }

}
