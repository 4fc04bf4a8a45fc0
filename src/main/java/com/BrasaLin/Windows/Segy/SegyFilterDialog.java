/*
 * Collects an input path, an output path, a header index and two integer values, then has Segy
 * write a filtered copy of the input file. Field initializers and captions read from the static
 * labels array, which is built when the class is initialized. The constructor builds and shows a
 * modal dialog. OK runs runFilter, which checks the paths in a fixed order and reports any failure
 * in statusLabel. The dialog closes only on success or Cancel.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

// dialog for filtering segy headers and creating a new file only containing data that meets given header values
public class SegyFilterDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    // GUI widgets
    protected FileChooserWidget inputPathWidget;
    protected FileChooserWidget outputPathWidget;
    /**
     * These initial texts are replaced by the user; runFilter reads the index as a 1-based number
     * from 1 to 237.
     */
    protected JTextField indexField = new JTextField(labels[10]);
    protected JTextField firstValueField = new JTextField(labels[6]);
    protected JTextField secondValueField = new JTextField(labels[12]);
    protected JLabel statusLabel = new JLabel("");
    protected JButton okButton;
    protected JButton cancelButton;

    public SegyFilterDialog()
    {
        try
        {
            // create path widgets
            inputPathWidget = new FileChooserWidget(false, 3, labels[8], this);
            outputPathWidget = new FileChooserWidget(false, 3, labels[17], this);
            outputPathWidget.updateDisplay();

            // layout components at top
            LinearLayoutWidget column = LinearLayoutWidget.vert(0, null);
            column.addComponent(inputPathWidget, 0);
            column.addComponent(outputPathWidget, 0);

            // create organized display of header components
            GridLayoutWidget grid = column.createGridLayoutWidget(3, labels[0], 0);
            grid.addSimple(0, new JLabel(labels[2]), indexField);
            grid.addSimple(1, new JLabel(labels[16]), firstValueField);
            grid.addSimple(2, new JLabel(labels[14]), secondValueField);

            // create buttons and status label at bottom of window
            LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            // Both buttons report to this dialog, so actionPerformed tells them apart by comparing
            // the event source.
            okButton = buttonRow.createButton(labels[11], this, 0);
            cancelButton = buttonRow.createButton(labels[1], this, 0);
            buttonRow.addComponent(statusLabel, 10);

            // add components to dialog
            getContentPane().add(column, java.awt.BorderLayout.CENTER);
            getContentPane().add(buttonRow, java.awt.BorderLayout.SOUTH);

            // center dialog in app window
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            // Keeps the height computed by pack but fixes the width at 850 so long paths fit.
            setSize(850, getSize().height);
            setTitle(labels[4]);
            setLocationRelativeTo(null);

            // display dialog
            setVisible(true);
            requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Required by the listener interface passed to the path widgets; notifications from them are
     * ignored.
     */
    @Override
    public void handleGenericObjectListener(Object source, Object data)
    {
    }

    // returns true if a valid filtered file was created
    public boolean runFilter()
    {
        // Checks run cheapest first: input exists, input parses as Segy, output absent, paths
        // differ. The first failure sets its message and returns false.
        try
        {
            // retrieve paths
            String inputPath = inputPathWidget.getPath();
            String outputPath = outputPathWidget.getPath();

            // setup status label
            statusLabel.setForeground(Color.RED);

            // check if input file exists
            if(!Tools_FileSystem.exists_file(inputPath))
            {
                statusLabel.setText(labels[7]);
                return false;
            }

            // check if a valid segy file
            Segy segy = new Segy();
            segy.setFileName(inputPath);
            if(!segy.isFileOK())
            {
                statusLabel.setText(labels[5]);
                return false;
            }

            // check if output file already exists
            if(Tools_FileSystem.exists_file(outputPath))
            {
                statusLabel.setText(labels[3]);
                return false;
            }

            // check if input and output paths are the same
            if(inputPath.equalsIgnoreCase(outputPath))
            {
                statusLabel.setText(labels[9]);
                return false;
            }

            // update processing status
            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText("");
            // Forces the cleared label to repaint now, because the filter below runs on the event
            // thread and normal repaints would wait until it ends.
            statusLabel.paintImmediately(0, 0, 1000, 30);

            // retrieve values specifying source header data to save
            int index = Tools_Widget.extractInteger(indexField, 1, 1, 237);
            int firstValue = Tools_Widget.extractInteger(firstValueField, 1, -9999999, 999999999);
            int secondValue = Tools_Widget.extractInteger(secondValueField, 1, -9999999, 999999999);

            // copy out the specified data to a new segy file
            segy.outputHeaderFilteredVersion(outputPath, index - 1, firstValue, secondValue);

            // filter completed successfully
            return true;
        }
        catch (Exception e)
        {
            // Any exception is logged and reported as failure, which keeps the dialog open.
            ExceptionMonitor.add(e);
            return false;
        }
    }

    // called when the user presses a button
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        try
        {
            // check which button was pressed
            if(e.getSource() == okButton)
            {
                // run the filter operation
                if(!runFilter())
                    return;

                // output done successfully
                dispose();
                return;
            }

            // if user pressed cancel then exit without doing anything
            if(e.getSource() == cancelButton)
            {
                dispose();
                return;
            }
        }
        catch (Exception except)
        {
            ExceptionMonitor.add(except);
        }
    }



    /**
     * Filled by the static block below during class initialization, which happens before any
     * instance field initializer reads it.
     */
    private static final String[] labels;

    // decode the label strings
    static
    {
        // Each entry is a chunk of text whose length is given by the char just before it. Each
        // char is XORed with seed ^ mask, where the mask cycles through seven values by position.
        // The first block uses seed 124 and stage -1, the second seed 38 and stage 0.
        String[] decoded = new String[18];
        int count = 0;
        String text = "";
        int length = text.length();
        char chunkLength = '\u0011';
        int pos = -1;
        outer:
        while (true)
        {
            int seed = 124;
            pos++;
            // The end index is clamped to the text length, so a final short chunk does not throw.
            String chunk = text.substring(pos, Math.min(pos + chunkLength, text.length()));
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++)
                {
                    int mask;
                    switch (j % 7)
                    {
                        case 0:
                            mask = 72;
                            break;
                        case 1:
                            mask = 6;
                            break;
                        case 2:
                            mask = 103;
                            break;
                        case 3:
                            mask = 109;
                            break;
                        case 4:
                            mask = 13;
                            break;
                        case 5:
                            mask = 126;
                            break;
                        default:
                            mask = 42;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (seed ^ mask));
                }
                // Each pass stores exactly one entry, so the number of chunks across both blocks
                // must not exceed the 18 slots.
                decoded[count++] = new String(chars).intern();
                if (stage == 0)
                {
                    // In the second block, moving past the end finishes decoding; otherwise the
                    // char at pos gives the next chunk length.
                    if ((pos += chunkLength) >= length)
                        break outer;
                    chunkLength = text.charAt(pos);
                }
                else
                {
                    // While the first block has chunks left, control goes back to the outer loop,
                    // which resets seed to 124 and stage to -1.
                    if ((pos += chunkLength) < length)
                    {
                        chunkLength = text.charAt(pos);
                        continue outer;
                    }

                    // switch to the second encoded block
                    text = "";
                    length = text.length();
                    chunkLength = '\u0012';
                    pos = -1;
                }
                seed = 38;
                pos++;
                chunk = text.substring(pos, Math.min(pos + chunkLength, text.length()));
                stage = 0;
            }
        }
        // Assigned only once the loop ends, so labels is never seen half filled.
        labels = decoded;
    }
}
