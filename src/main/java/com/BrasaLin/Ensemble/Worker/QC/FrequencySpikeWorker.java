package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class FrequencySpikeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
    protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(10);
    protected Ensemble outputEnsemble = null;
    protected float[] buffer = null;

    public FrequencySpikeWorker()
    {
        try
        {
            workerName = strings[2];
            category = strings[6];
            description = strings[3];
            enabled = true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override public String uniqueID() { return strings[1]; }

    protected void refresh()
    {

    }

    @Override public void actionPerformed(ActionEvent e)
    {
        try
        {
            refresh();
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
            refresh();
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

            refresh();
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
        String tag = getPendingTag();
        try
        {
            outputEnsemble = input;

            EnsembleHeaderDictionary d = input.dictionary();
            int spikeKey = d.addEntry(strings[4], strings[0], DataType.Double);

            for (int i = 0; i < input.traceCount(); ++i)
            {
                EnsembleTrace trace = input.trace(i);
                if (tag != null)
                    return;
                if (trace.hasData() == false) continue;

                FloatArrayWrapper data = trace.data();

                if(buffer==null)
                    buffer = new float[data.length()];

                if(buffer.length!=data.length())
                    buffer = new float[data.length()];

                data.copyToArray(buffer);

                float f = fft.computeFrequencySpike(buffer);
                trace.header().putDouble(spikeKey, (double)f);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);

            success = false;
            errorMessage = ex.getMessage();
        }
    }
    
    public int outputCount() { return 1; }

    public boolean outputValid(int ix) throws Exception
    {
        if (ix != 0) return false;
        return outputEnsemble != null;
    }

    public String outputName(int ix) throws Exception
    {
        if (ix == 0) return strings[5];
        return strings[7];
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
            }

            return editorLayout;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    private static String pendingTag;
    private static final String[] strings;

    // Decodes the string table from two encoded blocks.
    static
    {
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000e';
        setPendingTag(null);
        int position = -1;
        int seed = 96;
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
                        mask = 12;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 57;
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
            chunkLength = '\u0019';
            position = -1;
            seed = 83;
            secondBlock = true;
        }
        strings = decoded;
    }

    public static void setPendingTag(String tag)
    {
        pendingTag = tag;
    }

    public static String getPendingTag()
    {
        return pendingTag;
    }

}
