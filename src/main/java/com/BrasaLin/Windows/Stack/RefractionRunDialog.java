/*
 * A modal Swing dialog collects spacing, size, delay and limit values, prefilled from the shared
 * RefractionContext parameter tree. On the run button it builds one SeismicLine between the given
 * start and end points, or in batch mode an odd-sized set of parallel lines around it. Each run
 * reads the dataset's trace table in 5000-row chunks and passes each chunk to every line through
 * assignToEnsemble, then saves the lines and refreshes the stack manager. The context is disabled
 * while a run reads data, and the finished line, or the middle one of a set, is left in result
 * before the dialog is disposed. All labels, defaults and parameter keys come from the static
 * strings table.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Acts as its own ActionListener, so actionPerformed tells the run and close buttons apart by
 * comparing the event source.
 */
public class RefractionRunDialog
    extends JDialog
    implements ActionListener
{
    /**
     * Holds the along-line spacing text; both run methods read it with bounds tied to the line
     * length.
     */
    protected JTextField spacingField;
    protected JTextField sizeField;
    protected JProgressBar progressBar;
    protected JButton runButton;
    protected JButton closeButton;
    /**
     * The delay and limit values become each line's minOffset and maxOffset.
     */
    protected JTextField delayField;
    protected JTextField limitField;
    /**
     * Shown only outside batch mode when the context reports the option as available; runSingle
     * copies its selection to flipY.
     */
    protected JCheckBox optionCheckBox;

    /**
     * Endpoints given to the constructor; runSingle uses them unchanged, and runMultiple shifts
     * them sideways for each parallel line.
     */
    protected double startX;
    protected double startY;
    protected double endX;
    protected double endY;
    /**
     * When true, the run button goes straight to runMultiple and the option checkbox is never
     * added.
     */
    protected boolean batch;
    /**
     * Set from the constructor; runMultiple uses this field, not the value typed in spacingField,
     * as the sideways distance between parallel lines.
     */
    protected double spacing;
    /**
     * Requested number of parallel lines; runMultiple raises it to at least 3 and to an odd count,
     * overwriting the field.
     */
    protected int elementCount;
    /**
     * Stays null until a run completes; then holds the single line or the middle line of a batch,
     * for the caller to read once the modal dialog returns.
     */
    public SeismicLine result;

    public RefractionRunDialog(
        double startXValue, double startYValue,
        double endXValue, double endYValue,
        boolean batchValue,
        double spacingValue, int elementCountValue
        )
    {
        // CREATE WIDGETS IN DIALOG

        super();
        // Short alias for the string table; labels, defaults and parameter keys are looked up by
        // index.
        String[] s = strings;
        spacingField = new JTextField(s[3]);
        sizeField = new JTextField(s[7]);
        progressBar = new JProgressBar();
        runButton = new JButton(s[15]);
        // The delay field starts empty and is refilled from the parameter tree below.
        delayField = new JTextField("");
        limitField = new JTextField(s[23]);
        optionCheckBox = new JCheckBox(s[10]);
        // Overwritten by spacingValue at the start of the try block.
        spacing = 0.0;
        result = null;

        // INITIALIZE DIALOG

        try
        {
            // Copied first so the layout code below can test batch.
            this.batch = batchValue;
            this.spacing = spacingValue;
            this.elementCount = elementCountValue;
            this.startX = startXValue;
            this.startY = startYValue;
            this.endX = endXValue;
            this.endY = endYValue;

            // SETUP LAYOUT

            getContentPane().setLayout(new BorderLayout());

            // The vertical layout stacks the parameter grid, the optional checkbox, the run button
            // and the progress bar in that order.
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);

            // Each field is prefilled from the stored parameters, using one table entry as the key
            // and another as the default passed to string_get.
            ParameterTree parameterTree = RefractionContext.getInstance().getParameters();
            spacingField.setText(parameterTree.string_get(s[12], s[7]));
            sizeField.setText(parameterTree.string_get(s[8], s[7]));
            delayField.setText(parameterTree.string_get(s[20], ""));
            limitField.setText(parameterTree.string_get(s[24], s[16]));
            grid.addSimple(0, new JLabel(s[1]), spacingField);
            grid.addSimple(1, new JLabel(s[22]), sizeField);
            grid.addSimple(2, new JLabel(s[18]), delayField);
            grid.addSimple(3, new JLabel(s[19]), limitField);

            // Both conditions must hold; runMultiple always sets flipY false, so the checkbox is
            // not offered in batch mode.
            if(!batch && RefractionContext.getInstance().isOptionAvailable())
                layout.addComponent(optionCheckBox, 0);

            // The close button is wired to this dialog as well, through createButton with this as
            // its listener.
            runButton.addActionListener(this);
            layout.addComponent(runButton, 0);
            layout.addComponent(progressBar, 0);

            // Equal stretches on both sides center the close button along the bottom edge.
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addStretch(10);
            closeButton = buttonLayout.createButton(s[14], this, 0);
            buttonLayout.addStretch(10);

            getContentPane().add(layout, BorderLayout.CENTER);
            getContentPane().add(buttonLayout, BorderLayout.SOUTH);

            // SHOW DIALOG

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing by the window frame disposes the dialog without running anything, leaving
            // result null.
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setTitle(s[0]);
            setLocationRelativeTo(null);
            // For an application-modal dialog, setVisible(true) blocks until the dialog is
            // disposed, so the constructor returns only after a run or close and result is settled
            // by then.
            setVisible(true);
            requestFocus();
        }
        catch(Exception exception)
        {
            // Failures are reported to ExceptionMonitor and not rethrown.
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Builds one SeismicLine in a new stack folder and feeds the whole trace table through it.
     */
    protected void runSingle()
    {
        // Read once at entry; because the local reference never changes, every flags check below
        // gives the same answer for the whole run.
        String[] flags = StackWindowState.getFlags();
        boolean enabledOld = false;
        try
        {
            StackManager stack = RefractionContext.getInstance().getStackManager();
            // Remembers the previous enabled state so it can be restored after the run.
            enabledOld = RefractionContext.getInstance().isEnabled();
            RefractionContext.getInstance().setEnabled(false);

            // The new name is used both to prepare the stack and as the subfolder for the line's
            // files; if preparation fails, the exception skips straight to the restore steps.
            String name = stack.createStackName();
            if(!stack.prepareStack(name))
                throw new Exception("The stack folder " + name + " could not be made");

            double dx = endX - startX;
            double dy = endY - startY;
            // The +1.0 keeps length above zero when start equals end. For a line from (0,0) to
            // (3000,4000) length is about 5000, so the spacing bounds are about 12.5 and 125; for
            // coincident points they are 0.0025 and 0.025.
            double length = Math.sqrt(dx * dx + dy * dy + 1.0);
            double spacingMin = length / 400.0;
            double spacingMax = length / 40.0;

            // Each extractDouble call receives a fallback value and a lower and upper bound; the
            // limit's bounds follow the delay, so a delay of 200 gives 201 and 1000200.
            double spacing = Tools_Widget.extractDouble(spacingField, 100.0, spacingMin, spacingMax);
            double sizeField2 = Tools_Widget.extractDouble(sizeField, 100.0, 10.0, 1000.0);
            double delayField2 = Tools_Widget.extractDouble(delayField, 0.0, 0.0, 1000000.0);
            double limitField2 = Tools_Widget.extractDouble(limitField, 50000.0, delayField2 + 1.0, delayField2 + 1000000.0);

            RefractionContext refractionContext = RefractionContext.getInstance();
            ParameterTree cache = refractionContext.getParameters();
            // Stores the raw text, not the bounded numbers, under keys from table entries 13, 9,
            // 17 and 4, then persists the parameter tree.
            cache.string_put(strings[13], spacingField.getText());
            cache.string_put(strings[9], sizeField.getText());
            cache.string_put(strings[17], delayField.getText());
            cache.string_put(strings[4], limitField.getText());
            refractionContext.saveParameters();

            ITraceTable table = refractionContext.getDataset().traceTable();
            long tableSize = table.rowCount();

            // The bar counts in units of ten rows, matching the setValue call in the loop; 120000
            // rows give a maximum of 12000.
            progressBar.setMaximum((int)(tableSize / 10L));

            // A single Ensemble is passed to readEnsemble for every chunk.
            Ensemble ensemble = new Ensemble();
            String folder = Tools_FileSystem.confirmSubDirectoryExists(stack.getFolder(), name);
            SeismicLine line = new SeismicLine(folder, startX, startY, endX, endY, spacing, sizeField2);
            line.minOffset = delayField2;
            line.maxOffset = limitField2;
            line.flipX = RefractionContext.getInstance().isFlipX();
            // Only this method sets flipY from the checkbox; flipX follows the context.
            line.flipY = optionCheckBox.isSelected();

            // The size is taken once, and paintImmediately then repaints the bar synchronously,
            // since the event thread is busy running this loop.
            int windowHeight = progressBar.getSize().height;
            int windowWidth = progressBar.getSize().width;

            long oldRow = 0L;
            RefractionContext.getInstance().setEnabled(false);

            // Each pass handles one 5000-row chunk, and the save branch below runs once oldRow
            // reaches tableSize. With a non-null flags array the loop ends after the first chunk
            // and the save branch is skipped, leaving result null.
            while (true)
            {
                if (oldRow < tableSize)
                {
                    progressBar.setValue((int)(oldRow / 10L));
                    progressBar.paintImmediately(0, 0, windowWidth, windowHeight);

                    // The same count of 5000 is requested for the last chunk even when fewer rows
                    // remain.
                    refractionContext.readEnsemble(ensemble, oldRow, 5000, true);
                    line.assignToEnsemble(ensemble);

                    oldRow += 5000L;
                    // chunk is the number of chunks done, and every 20th chunk (each 100000 rows)
                    // prints progress: 100000 of 120000 rows prints about 83.33.
                    int chunk = (int)(oldRow / 5000L);

                    if (flags != null)
                    {
                        break;
                    }

                    if ((chunk % 20) == 0)
                    {
                        double percent = 100.0 * ((double) oldRow) / ((double)tableSize);
                        System.out.println(strings[21] + Double.toString(percent));
                    }

                    // With flags null this always continues, so the save steps below are reached
                    // only once oldRow is no longer below tableSize.
                    if (flags == null)
                    {
                        continue;
                    }
                }

                // The line's files are written before the stack manager refreshes, and result is
                // set only after the save succeeds.
                line.save();
                stack.refresh();
                RefractionContext.getInstance().setEnabled(true);
                this.result = line;
                dispose();

                break;
            }

        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
        // Runs on success and on failure, restoring the state seen at entry and disposing the
        // dialog.
        try
        {
            RefractionContext.getInstance().setEnabled(enabledOld);
            dispose();
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
        // Because this block follows the restore, the context always ends enabled, whatever its
        // state was at entry.
        try
        {
            RefractionContext.getInstance().setEnabled(true);
            dispose();
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Builds an odd number of parallel lines centred on the given line, each in its own stack
     * folder, and feeds every trace chunk to all of them.
     */
    protected void runMultiple()
    {
        String[] flags = StackWindowState.getFlags();
        boolean enabledOld = false;

        try
        {
            StackManager stack = RefractionContext.getInstance().getStackManager();
            enabledOld = RefractionContext.getInstance().isEnabled();
            RefractionContext.getInstance().setEnabled(false);

            // The current stack count is the base for the numeric line names.
            int index1 = stack.getStackCount();

            // For example, 4 becomes 5 with center 2, so offsets run from -2 to 2; 1 becomes 3
            // with center 1.
            elementCount = Math.max(elementCount, 3);
            if (elementCount % 2 == 0)
                elementCount++;
            int center = elementCount / 2;

            double dx = endX - startX;
            double dy = endY - startY;
            double length = Math.sqrt(dx * dx + dy * dy + 1.0);
            double spacingMin = length / 400.0;
            double spacingMax = length / 40.0;

            double spacing = Tools_Widget.extractDouble(spacingField, 100.0, spacingMin, spacingMax);
            double sizeField2 = Tools_Widget.extractDouble(sizeField, 100.0, 10.0, 1000.0);
            double delayField2 = Tools_Widget.extractDouble(delayField, 0.0, 0.0, 1000000.0);
            double limitField2 = Tools_Widget.extractDouble(limitField, 50000.0, delayField2 + 1.0, delayField2 + 1000000.0);

            double deltaX = 0.0;
            double deltaY = 0.0;

            // offset between parallel lines, perpendicular to the line direction
            {
                // For a line running along +x (dy 0), the perpendicular angle is pi/2, so deltaX
                // is about 0 and deltaY equals the spacing field; with spacing 50 the line at
                // index -2 is shifted by -100 in y.
                double angle = Math.atan2(dy, dx);
                double perpendicular = angle + Math.PI / 2.0;
                deltaX = this.spacing * Math.cos(perpendicular);
                deltaY = this.spacing * Math.sin(perpendicular);
            }

            ArrayList<SeismicLine> list = new ArrayList<SeismicLine>();

            for (int index2 = -center; index2 <= center; index2++)
            {
                // Names count up from the current stack count: with 7 stacks and center 2, the
                // lines are numbered 7 to 11.
                String stackName = Integer.toString(index1 + index2 + center);
                String lineName = strings[6] + stackName;
                // The folder is the stack folder and the line name joined with no separator added
                // here.
                String folder = stack.getFolder() + "" + lineName;
                if (flags != null)
                {
                    // Returning here leaves the method directly, so the restore of the enabled
                    // state and the dispose at the end are not reached.
                    return;
                }
                if (!stack.prepareStack(lineName))
                    throw new Exception("The stack folder " + lineName + " could not be made");
                // Both endpoints move by the same multiple of the perpendicular step, so every
                // line keeps the original length and direction.
                SeismicLine line = new SeismicLine(folder, startX + (double) index2 * deltaX, startY + (double) index2 * deltaY, endX + (double) index2 * deltaX, endY + (double) index2 * deltaY, spacing, sizeField2);
                line.minOffset = delayField2;
                line.maxOffset = limitField2;
                line.flipX = RefractionContext.getInstance().isFlipX();
                line.flipY = false;
                list.add(line);

                if (flags != null)
                {
                    break;
                }
            }

            RefractionContext refractionContext = RefractionContext.getInstance();
            ITraceTable table = refractionContext.getDataset().traceTable();
            long tableSize = table.rowCount();

            // Scaled by 100 rows here, not 10 as in runSingle; 120000 rows give a maximum of 1200.
            progressBar.setMaximum((int)(tableSize / 100L));

            Ensemble ensemble = new Ensemble();

            int windowHeight = progressBar.getSize().height;
            int windowWidth = progressBar.getSize().width;

            long oldRow = 0L;
            while (true)
            {
                if (oldRow >= tableSize)
                {
                    break;
                }

                progressBar.setValue((int)(oldRow / 100L));
                progressBar.paintImmediately(0, 0, windowWidth, windowHeight);

                // Every line gets the same chunk, so the table is read once however many lines
                // there are.
                refractionContext.readEnsemble(ensemble, oldRow, 5000, true);

                if (flags != null)
                {
                    break;
                }

                for (SeismicLine current : list)
                {
                    current.assignToEnsemble(ensemble);
                    if (flags != null)
                    {
                        break;
                    }
                }

                oldRow += 5000L;
                int chunk = (int)(oldRow / 5000L);

                if ((chunk % 20) == 0)
                {
                    double percent = 100.0 * ((double) oldRow) / ((double) tableSize);
                    System.out.println(strings[2] + Double.toString(percent));
                }

                if (flags != null)
                {
                    break;
                }
            }

            // The labelled block lets a flag check stop the saving and also skip the refresh and
            // the result assignment.
            save:
            {
                for (SeismicLine current : list)
                {
                    current.save();
                    if (flags != null)
                    {
                        break save;
                    }
                }

                stack.refresh();
                // The center index holds the line with offset zero, the one between the given
                // endpoints.
                this.result = list.get(center);
            }
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
        // Runs after success or a caught failure, restoring the state seen at entry rather than
        // forcing it on.
        try
        {
            RefractionContext.getInstance().setEnabled(enabledOld);
            dispose();
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Runs on the event thread, so the whole run blocks the dialog until it ends.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        String[] flags = StackWindowState.getFlags();
        try
        {
            if(event.getSource() == runButton)
            {
                // Outside batch mode runSingle runs, and runMultiple follows only when flags is
                // non-null; batch mode goes straight to runMultiple.
                if (!batch)
                {
                    runSingle();
                    if (flags == null)
                        return;
                }
                runMultiple();
            }
            else if(event.getSource() == closeButton)
            {
                // Close disposes the dialog without a run, so result keeps whatever it held.
                dispose();
            }
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Filled once by the static block below and shared by all instances; indices 0 to 24 are used.
     */
    private static final String[] strings;

    // decodes the string table from two encoded blocks with different keys
    static
    {
        // Entries are filled in order, and count gives the next free slot.
        String[] decoded = new String[25];

        int count = 0;
        char[] valueChars;
        String encodedString = "";
        int length = encodedString.length();
        int index = -1;
        // value is the length of the chunk to read next; each later length is the char found just
        // after the previous chunk.
        char value = 20;
        // mode -1 marks the first block; once it is used up, decoding moves to the second block
        // with key 77, an initial length of 5 and mode 0.
        int mode = -1;
        int key = 94;
        decode:
        do
        {
            // Skips the length char that comes before each chunk.
            index++;
            String partialString = encodedString.substring(index, Math.min(index + value, encodedString.length()));
            valueChars = partialString.toCharArray();
            for (int j = 0; j < valueChars.length; j++)
            {
                // Each char is XORed with the key combined with one of seven constants chosen by
                // its position in the chunk; position 8 uses the case-1 constant, since 8 % 7 is
                // 1.
                switch (j % 7)
                {
                    case 0:
                    {
                        valueChars[j] = (char)(valueChars[j] ^ (key ^ 0x3C));
                        break;
                    }
                    case 1:
                    {
                        valueChars[j] = (char)(valueChars[j] ^ (key ^ 0x63));
                        break;
                    }
                    case 2:
                    {
                        valueChars[j] = (char)(valueChars[j] ^ (key ^ 0x0C));
                        break;
                    }
                    case 3:
                    {
                        valueChars[j] = (char)(valueChars[j] ^ (key ^ 0x64));
                        break;
                    }
                    case 4:
                    {
                        valueChars[j] = (char)(valueChars[j] ^ (key ^ 0x61));
                        break;
                    }
                    case 5:
                    {
                        valueChars[j] = (char)(valueChars[j] ^ (key ^ 0x5E));
                        break;
                    }
                    default:
                    {
                        valueChars[j] = (char)(valueChars[j] ^ (key ^ 0x2A));
                        break;
                    }
                }
            }
            // intern makes equal decoded strings share one instance.
            String valueString = new String(valueChars).intern();
            switch (mode)
            {
                case 0:
                {
                    decoded[count++] = valueString;
                    index += value;
                    if (index < length)
                    {
                        value = encodedString.charAt(index);
                        break;
                    }
                    // Decoding ends once the second block runs out.
                    break decode;
                }
                default:
                {
                    decoded[count++] = valueString;
                    index += value;
                    if (index < length)
                    {
                        value = encodedString.charAt(index);
                        break;
                    }
                    // With the first block used up, decoding switches to the second block and key
                    // and restarts at its beginning.
                    encodedString = "";
                    length = encodedString.length();
                    value = 5;
                    index = -1;
                    mode = 0;
                    key = 77;
                    break;
                }
            }
        } while (true);
        // The table is published only after both blocks have been processed.
        strings = decoded;
    }
}
