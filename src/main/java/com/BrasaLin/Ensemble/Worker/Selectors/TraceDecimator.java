package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceDecimator extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
    

    // variables that are used as part of widget interface
    protected Ensemble ensemble = null;
    protected LinearLayoutWidget layout;
    protected JTextField countField;
    
    
    // constructor
    public TraceDecimator()
    {
        try
        {
            workerName = STRINGS[1];
            category = STRINGS[7];
            description = STRINGS[0];

            // turn off shortcut
            shortcutEnabled = false;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    

    // must give worker a unique identifier
    @Override
    public String uniqueID()
    {
        return STRINGS[6];
    }
    
    
    
    // handle GUI events (needed for IParameterWidgetListener interface)
    @Override
    public void handleParameterWidgetChanged(Object sender)
    {
        try
        {
            // store the parameters and notify listeners
            this.storeParameters(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    
    protected void storeParameters(boolean notify)
    {
        try
        {
            // store parameters from UI
            parameters.int_put(STRINGS[5], Tools_Widget.extractInteger(countField, 1, 1, 100));

            if (notify)
            {
                this.broadcast(this, STRINGS[4]);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    @Override public void handleGenericObjectListener(Object sender, Object receiver) {}
    
    
    
    // handle item events
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            // store the parameters and notify listeners
            this.storeParameters(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    
    
    // handle action events from the text field
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // store the parameters and notify listeners
            this.storeParameters(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    
    
    // retrieve parameters for this job from the user interface
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (layout == null)
            {
                return;
            }
            
            this.storeParameters(false);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    
    
    // indicate this worker has an editor widget
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }
    
    
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            // create widget if not already created
            if (layout == null)
            {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                
                countField = new JTextField(parameters.string_get(STRINGS[2], STRINGS[9]));
                countField.addActionListener(this);

                
                GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
                grid.addSimple(    0, new JLabel(STRINGS[2]), countField);
                
                
                layout.addStretch(10);
                
                // reduce size for all components
                Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
            }
            return layout;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    
    
    // reload the widget user interface
    @Override
    public void reloadEditorWidgetFromParams()
    {
    }
    
    
    
    // work method includes no dialog/gui elements
    @Override
    protected void work(Ensemble ensemble) throws Exception
    {
        String message = MessageContext.currentMessage();
        try 
        {
            // keep the input ensemble as output
            this.ensemble = ensemble;

            
            
            // get count of every trace to retain
            int count = parameters.int_get(STRINGS[2], 10);
            
            
            // remove all traces except every nth, stop if a message is set
            for (int trace = this.ensemble.traceCount() - 1; trace >= 0 && message == null; trace --)
            {
                // starting at end, remove every trace that does not fall on a divisible by "count"
                if (trace % count != 0)
                {
                    this.ensemble.removeTrace(trace);
                }
            }
            
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
            success = false;
            errorMessage = ex.getMessage();
        }
    }
    
    
    
    // get ensemble output count
    @Override
    public int outputCount()
    {
        return 1;
    }
    
    
    
    // output port is valid once an ensemble has been processed
    @Override
    public boolean outputValid(int outputPort) throws Exception
    {
        if (outputPort != 0)
        {
            return false;
        }
        
        return (this.ensemble != null);
    }
    
    
    
    // output port name
    @Override
    public String outputName(int outputPort) throws Exception
    {
        // provide unique name for output port
        if (outputPort == 0) 
        {
            return STRINGS[3];
        }
        
        return STRINGS[8];
    }
    
    
    
    // output port ensemble
    @Override
    public Ensemble output(int outputPort) throws Exception
    {
        if (outputPort == 0)
        {
            return this.ensemble;
        }
        
        return null;
    }


    private static final String[] STRINGS;

    // decode the packed string table
    static
    {
        String[] values = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000f';
        int position = -1;
        outer:
        while (true)
        {
            int seed = 67;
            position++;
            String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
            int phase = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int key;
                    switch (index % 7)
                    {
                        case 0:
                            key = 24;
                            break;
                        case 1:
                            key = 69;
                            break;
                        case 2:
                            key = 35;
                            break;
                        case 3:
                            key = 95;
                            break;
                        case 4:
                            key = 112;
                            break;
                        case 5:
                            key = 70;
                            break;
                        default:
                            key = 19;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                }
                values[count++] = new String(chars).intern();
                position += chunkLength;
                if (phase == 0)
                {
                    if (position < packedLength)
                    {
                        chunkLength = packed.charAt(position);
                    }
                    else
                    {
                        break outer;
                    }
                }
                else
                {
                    if (position < packedLength)
                    {
                        chunkLength = packed.charAt(position);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u0005';
                    position = -1;
                }
                seed = 122;
                position++;
                chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                phase = 0;
            }
        }
        STRINGS = values;
    }


}
