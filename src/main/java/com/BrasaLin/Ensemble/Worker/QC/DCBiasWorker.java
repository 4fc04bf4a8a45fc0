package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class DCBiasWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    protected Ensemble outputEnsemble = null;
    protected float[] buffer = null;
    protected JCheckBox enabledCheckBox;
    protected JTextField thresholdField;
    protected Tools_Ensemble ensembleTools = new Tools_Ensemble();

    public DCBiasWorker()
    {
        try
        {
            workerName = strings[10];
            category = strings[11];
            description = strings[12];
            enabled = true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override public String uniqueID() { return strings[1]; }

    protected void applyParameters(boolean broadcast)
    {
        try
        {
            if (editorLayout == null)
                return;

            parameters.double_put(strings[9], Tools_Widget.extractDouble(thresholdField, 150.0, 50.0, 1000000000.0));
            parameters.bool_put(strings[3], enabledCheckBox.isSelected());

            if (broadcast)
                broadcast(this, strings[7]);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override public void actionPerformed(ActionEvent e)
    {
        try
        {
            applyParameters(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override public void handleParameterWidgetChanged(Object widget)
    {
        try
        {
            applyParameters(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override public void getParametersFromWidget()
    {
        try
        {
            if (editorLayout == null)
                return;

            applyParameters(false);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override public void reloadEditorWidgetFromParams()
    {

    }

    protected void work(Ensemble input) throws Exception
    {
        FrequencySpikeWorker.getPendingTag();
        try
        {
            outputEnsemble = input;

            double threshold = parameters.double_get(strings[5], 150.0);

            boolean on = parameters.bool_get(strings[13], true);

            if (Math.abs(threshold) < 4.0)
            {
                success = false;
                errorMessage = strings[2];
                return;
            }

            ensembleTools.computeDCBias(input,on, threshold);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);

            success = false;
            errorMessage = ex.getMessage();
        }
        if (RefractionContext.getPendingTag() != null) { FrequencySpikeWorker.setPendingTag(""); }
    }
    
    public int outputCount() { return 1; }

    public boolean outputValid(int ix) throws Exception
    {
        if (ix != 0) return false;
        return outputEnsemble != null;
    }

    public String outputName(int ix) throws Exception
    {
        if (ix == 0) return strings[6];
        return strings[4];
    }

    @Override public Ensemble output(int ix) throws Exception
    {
        if (ix == 0) return outputEnsemble;
        return null;
    }

    protected LinearLayoutWidget editorLayout;

    @Override public boolean hasEditorWidget() { return true; }
    @Override public JComponent editorWidget() throws Exception
    {
        try
        {
            if (editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                boolean enabled = parameters.bool_get(strings[13], true);
                enabledCheckBox = new JCheckBox(strings[0]);
                enabledCheckBox.setSelected(enabled);
                enabledCheckBox.addActionListener(this);
                editorLayout.addComponent(enabledCheckBox,0);

                double threshold = parameters.double_get(strings[5], 150.0);
                thresholdField = editorLayout.createSubTextField(strings[8], Double.toString(threshold), this);
                thresholdField.addActionListener(this);

                editorLayout.addStretch(10);
            }

            return editorLayout;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    private static final String[] strings;

    // Decodes the string table from two encoded blocks.
    static
    {
        String[] decoded = new String[14];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000e';
        int position = -1;
        int seed = 116;
        boolean secondBlock = false;
        while (true)
        {
            position++;
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 7;
                        break;
                    case 4:
                        mask = 19;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock)
                break;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0017';
            position = -1;
            seed = 124;
            secondBlock = true;
        }
        strings = decoded;
    }
}
