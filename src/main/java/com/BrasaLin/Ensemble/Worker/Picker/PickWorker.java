/*
 * Implements an ensemble worker that computes a named pick on an incoming ensemble and offers a
 * two-tab Swing editor for its settings. editorWidget builds the editor once; the slider and combo
 * boxes call back into this object, which copies control values into the inherited parameters
 * through applyWidgetValues and broadcasts a change, while the run button broadcasts a separate
 * message. work later reads its settings from those parameters, calls EnsemblePicks.calculatePick,
 * registers the pick for plotting and keeps the ensemble as the single output. Labels and
 * parameter keys are looked up by index in a static string table built once at class load.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickWorker
    //
    extends EnsembleWorker_Base
    implements IParameterWidgetListener, ActionListener, ItemListener
    //
{
    /**
     * Set by work on every call, even when the pick then fails; outputValid and output report on
     * it.
     */
    protected Ensemble ensemble = null;
    protected float[] pickValues = null;
    /////////////////////////
    // Controls
    /////////////////////////
    protected JTabbedPane tabPane;
    /////////////////////////
    protected SliderWidget sizeSlider;
    protected JTextField labelField;
    protected JComboBox<String> modeCombo;
    protected JComboBox<String> symbolCombo;
    protected JButton runButton;
    /////////////////////////
    protected JCheckBox flagCheck;
    protected JTextField minField;
    protected JTextField maxField;
    /**
     * These three public copies are refreshed from the parameters at the end of each
     * applyWidgetValues call, not on every parameter change.
     */
    public boolean useFlag = false;
    public double minValue = 0;
    public double maxValue = 0;
    /////////////////////////
    protected String displayName;

    /////////////////////////////
    // Obfuscated Strings
    /////////////////////////////
    private static final String[] strings;

    /**
     * Builds the table once at class load: the text is cut into chunks, and each character is
     * XORed with the current key combined with a mask chosen by its position modulo 7. Each result
     * is interned and stored in order.
     */
    static
    {
        String[] decoded = new String[49];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\b';
        int position = -1;
        int key = 68;
        boolean lastPart = false;

        // Runs over two blocks. When the first runs out, the variables are reset for the second
        // with a different key and first chunk length, and lastPart ends the loop after that
        // block.
        while (true)
        {
            position++;
            // position starts at -1, so the first increment lands on 0. Later increments step past
            // the length character that comes before each chunk, and Math.min cuts the last chunk
            // at the end of the text.
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 85;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 75;
                        break;
                    case 5:
                        mask = 117;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            // The chunk count of both blocks together must fit the 49 slots, or this store throws.
            decoded[count++] = new String(chars).intern();

            // Each chunk is followed by the length of the next one
            if ((position += chunkLength) < encodedLength)
            {
                // The character right after a chunk is read as the length of the next chunk, so
                // lengths travel inline with the data.
                chunkLength = encoded.charAt(position);
                continue;
            }

            if (lastPart)
            {
                break;
            }

            // Continue with the second encoded block
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0011';
            position = -1;
            key = 126;
            lastPart = true;
        }

        strings = decoded;
    }

    /**
     * Exceptions while filling the identity fields are logged and swallowed, so construction
     * itself never fails on them.
     */
    public PickWorker()
    {
        displayName = string(25);
        try
        {
            //------------ ID ----------------
            enabled = true;
            category = string(32);
            workerName = string(34);
            description = string(33);
            visible = true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /////////////////////////////////////////////////
    // IEnsembleWorker
    /////////////////////////////////////////////////

    @Override
    public String uniqueID()
    {
        return string(10);
    }

    /////////////////////////////////////////////////
    // IParameterWidgetListener Support
    /////////////////////////////////////////////////

    @Override
    public void handleParameterWidgetChanged(Object arg)
    {
        // Called by the size slider, which is created with this object as its listener; values are
        // stored and a change is broadcast.
        try
        {
            applyWidgetValues(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /////////////////////////////////////////////////
    // IParameterWidget Support
    /////////////////////////////////////////////////

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            // Before the editor is built there are no controls to read, so stored parameters are
            // left untouched.
            if (tabPane == null)
            {
                return;
            }

            // Stores the values without broadcasting, unlike the listener paths that pass true.
            applyWidgetValues(false);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        // Fetched before the lazy build; a null result only changes the run button text chosen
        // below.
        int[] scratchBuffer = PickerWorker3.getScratchBuffer();
        try
        {
            // The editor is built only once; later calls return the same pane with its controls
            // and current selections.
            if (tabPane == null)
            {
                boolean allowed = RefractionContext.getInstance().isActive();

                tabPane = new JTabbedPane();

                ////////////////////////////
                // First tab
                ////////////////////////////
                LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
                tabPane.addTab(string(36), layout);

                JLabel label = new JLabel(string(26));
                label.setBorder(BorderFactory.createRaisedBevelBorder());
                layout.addComponent(label, 0);

                // The slider shows the stored size, defaulting to 20, within a locked range of 0.1
                // to 100, matching the clamp applied later in work.
                sizeSlider = new SliderWidget(this, null, string(47), 0, parameters.double_get(string(13), 20.0), 0.1, 100.0);
                sizeSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(sizeSlider, -1, null, true);
                layout.addComponent(sizeSlider, 0);

                modeCombo = new JComboBox<String>();
                symbolCombo = new JComboBox<String>();
                modeCombo.addItem(string(18));
                modeCombo.addItem(string(24));
                modeCombo.addItem(string(11));
                modeCombo.addItem(string(1));
                modeCombo.addItem(string(3));
                modeCombo.addItem(string(42));
                symbolCombo.addItem(string(18));
                symbolCombo.addItem(string(24));
                symbolCombo.addItem(string(43));
                symbolCombo.addItem(string(35));
                symbolCombo.addItem(string(46));
                symbolCombo.addItem(string(5));
                String mode = parameters.string_get(string(19), string(43));
                String symbol = parameters.string_get(string(41), string(18));
                // A non-editable JComboBox leaves its selection unchanged when the stored text is
                // not in its list, so an unknown value falls back to the first item.
                modeCombo.setSelectedItem(mode);
                symbolCombo.setSelectedItem(symbol);
                // Listeners are added only after the initial selection, so building the editor
                // does not fire applyWidgetValues or broadcast a change.
                modeCombo.addActionListener(this);
                symbolCombo.addActionListener(this);

                LinearLayoutWidget subLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, string(31), 0);
                LinearLayoutWidget rowLayout = subLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
                rowLayout.addComponent(new JLabel(string(6)), 0);
                rowLayout.addComponent(modeCombo, 10);
                rowLayout = subLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
                rowLayout.addComponent(new JLabel(string(44)), 0);
                rowLayout.addComponent(symbolCombo, 10);

                String buttonText = "";
                // The run button gets the first text only when the context is active and the
                // buffer lookup returned non-null; an inactive context or a null buffer both give
                // the second text.
                if (allowed)
                {
                    buttonText = string(2);
                    if (scratchBuffer == null)
                    {
                        buttonText = string(28);
                    }
                }
                else
                {
                    buttonText = string(28);
                }
                runButton = layout.createButton(buttonText, this, 0);

                ////////////////////////////
                // Second tab
                ////////////////////////////
                layout = LinearLayoutWidget.vert(3, null);
                tabPane.addTab(string(7), layout);
                GridLayoutWidget gridLayout = layout.createGridLayoutWidget(0, string(23), 0);
                int r = 0;

                // The check box and the two text fields register no listener, so their values
                // reach the parameters only when another control fires or getParametersFromWidget
                // runs.
                flagCheck = new JCheckBox(string(39));
                flagCheck.setSelected(parameters.bool_get(string(17), false));
                gridLayout.addComponent(flagCheck, r, 1, 1.0, 10.0);
                r++;

                minField = new JTextField(parameters.string_get(string(16), ""));
                maxField = new JTextField(parameters.string_get(string(48), string(37)));
                gridLayout.addSimple(r++, new JLabel(string(29)), minField);
                gridLayout.addSimple(r++, new JLabel(string(12)), maxField);

                layout.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(tabPane, -2, null, true);
            }

            return this.tabPane;
        }
        catch (Exception ex)
        {
            // The failure is logged and then rethrown, so the caller still sees it; tabPane may
            // stay partly built and is not rebuilt on a later call.
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /////////////////////////////////////////////
    // Round trip calls
    /////////////////////////////////////////////

    /**
     * Sets the refresh request flag in the parameters.
     */
    public void requestRefresh()
    {
        try
        {
            parameters.bool_put(string(14), true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void reloadEditorWidgetFromParams()
    {
    }

    /**
     * Writes the current control values into the parameters, then reloads useFlag, minValue and
     * maxValue from the parameters. When bNotify is true it broadcasts a change message.
     */
    protected void applyWidgetValues(boolean bNotify)
    {
        try
        {
            if (this.tabPane == null)
            {
                return;
            }

            parameters.double_put(string(13), sizeSlider.getDoubleValue());
            // The combo boxes are always populated and selected before this runs, so
            // getSelectedItem is not null here.
            parameters.string_put(string(19), modeCombo.getSelectedItem().toString());
            parameters.string_put(string(41), symbolCombo.getSelectedItem().toString());
            parameters.bool_put(string(15), flagCheck.isSelected());
            parameters.double_put(string(38), Tools_Widget.extractDouble(minField, 0.0, 0.0, 1E06));
            parameters.double_put(string(9), Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1E06));

            // These reads use their own keys and defaults, including 1E06 for maxValue when the
            // key is absent.
            useFlag = parameters.bool_get(string(17), false);
            minValue = parameters.double_get(string(16), 0.0);
            maxValue = parameters.double_get(string(48), 1E06);

            if (bNotify)
            {
                broadcast(this, string(0));
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String getColumnName()
    {
        try
        {
            // Returns the stored symbol choice, or its default when none is stored; on failure it
            // returns an empty string instead of throwing.
            return parameters.string_get(string(41), string(18));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return "";
        }
    }

    /**
     * Store the widget values when an item changes
     * @param event
     */
    @Override
    public void itemStateChanged(ItemEvent event)
    {
        try
        {
            applyWidgetValues(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Handle changes
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            //////////////////////////
            // Handle button
            //////////////////////////
            if (runButton == event.getSource())
            {
                broadcast(this, string(22));
                return;
            }

            applyWidgetValues(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Failures are never thrown. They are logged, success is set to false and errorMessage is set
     * to the exception text, and outputPickName and outputsPick are then left unset.
     */
    protected void work(Ensemble source) throws Exception
    {
        try
        {
            boolean allowed = RefractionContext.getInstance().isActive();
            ensemble = source;

            //////////////////////////
            // Get parameters
            //////////////////////////
            double pickSize = parameters.double_get(string(27), 20.0);
            String selectedData = parameters.string_get(string(30), string(40));
            String pickName = parameters.string_get(string(21), string(8));
            parameters.bool_get(string(4), false);

            // The size is clamped to 0.1..100 and scaled to a fraction: 20 becomes 0.2, 250
            // becomes 100 and then 1.0, and 0 becomes 0.1 and then 0.001.
            pickSize = Math.min(Math.max(pickSize, 0.1), 100);
            pickSize *= 0.01f;

            //////////////////////////
            // Calculate the pick
            //////////////////////////
            try
            {
                // The ensemble must be computed first, so the pick exists before it is registered
                // as required and added to the plot.
                EnsemblePicks.calculatePick(source, selectedData, pickName, (float)pickSize);

                source.pickPlotData().addRequiredPick(pickName);

                // A red, size 9 filled oval entry is added to the plot only when the context is
                // not active.
                if (!allowed)
                {
                    source.pickPlotData().add(pickName, Color.RED, 9, Java2D_PointSymbol.FilledOval);
                }
            }
            catch (Exception ex)
            {
                // passThrough returns the same exception, so the outer catch records it unchanged.
                throw passThrough(ex);
            }

            outputPickName = pickName;
            outputsPick = true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount()
    {
        return 1;
    }

    /**
     * Only index 0 can be valid, and only once work has stored an ensemble; all other indexes give
     * false.
     */
    public boolean outputValid(int index) throws Exception
    {
        try
        {
            if (index == 0)
            {
                return (ensemble != null);
            }

            return false;
        }
        catch (Exception ex)
        {
            throw passThrough(ex);
        }
    }

    /**
     * Index 0 gets the output's name; any other index gets a fallback name instead of an error.
     */
    public String outputName(int index) throws Exception
    {
        try
        {
            switch (index)
            {
                case 0:
                    return string(20);
            }
            return string(45);
        }
        catch (Exception ex)
        {
            throw passThrough(ex);
        }
    }

    /**
     * Returns the same ensemble object that work received, not a copy made here.
     */
    @Override
    public Ensemble output(int index) throws Exception
    {
        try
        {
            if (index == 0)
            {
                return ensemble;
            }
            return null;
        }
        catch (Exception ex)
        {
            throw passThrough(ex);
        }
    }

    /**
     * Returns its argument unchanged, so "throw passThrough(ex)" rethrows the original exception
     * with its stack trace.
     */
    private static Exception passThrough(Exception ex)
    {
        return ex;
    }

    /////////////////////////////////////////////////
    // Obfuscation Support
    /////////////////////////////////////////////////
    private static String string(int index)
    {
        // An index outside 0..48 throws ArrayIndexOutOfBoundsException.
        return strings[index];
    }
}
