package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class HeaderWindowSelector extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
    

    // variables that are used as part of widget interface
    protected Ensemble ensemble = null;
    protected LinearLayoutWidget layout;
    protected JCheckBox optionCheckBox1;
    protected JCheckBox optionCheckBox2;
    protected JCheckBox optionCheckBox3;
    
    
    // constructor
    public HeaderWindowSelector()
    {
        try
        {
            workerName = STRINGS[14];
            category = STRINGS[15];
            description = STRINGS[5];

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
        return STRINGS[11];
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
            parameters.bool_put(STRINGS[18], optionCheckBox1.isSelected());
            parameters.bool_put(STRINGS[10], optionCheckBox2.isSelected());
            parameters.bool_put(STRINGS[1], optionCheckBox3.isSelected());


            if (notify)
            {
                this.broadcast(this, STRINGS[2]);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    @Override public void handleGenericObjectListener(Object sender, Object receiver) {}
    @Override public void itemStateChanged(ItemEvent e) {}
    
    
    
    // handle action events from the check boxes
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
                
                optionCheckBox1 = new JCheckBox(STRINGS[0]);
                optionCheckBox2 = new JCheckBox(STRINGS[6]);
                optionCheckBox3 = new JCheckBox(STRINGS[19]);
                
                optionCheckBox1.addActionListener(this);
                optionCheckBox2.addActionListener(this);
                optionCheckBox3.addActionListener(this);
                
                
                layout.addComponent(optionCheckBox1, 0);
                layout.addComponent(optionCheckBox2, 0);
                layout.addComponent(optionCheckBox3, 0);

                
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

            

            // which coords
            boolean useFirstPoint  = parameters.bool_get(STRINGS[9], false);
            boolean useSecondPoint = parameters.bool_get(STRINGS[17], false);
            boolean useCenter      = parameters.bool_get(STRINGS[4], false);
            
            
            // get the window from the current refraction context
            CurvePaintable window = RefractionContext.getInstance().getCurve();
            if (window == null)
            {
                return;
            }
            
            
            
            // get header indices for the two coordinate pairs
            int firstXIndex =  this.ensemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[12]);
            int firstYIndex = this.ensemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[16]);
            
            int secondXIndex =  this.ensemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[7]);
            int secondYIndex = this.ensemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[3]);


            
            // remove all traces that are outside the specified window
            int trace = this.ensemble.traceCount() - 1;
            do
            {
                if (trace < 0)
                {
                    return;
                }
                
                double x1 = this.ensemble.trace(trace).header().getDouble(firstXIndex);
                double y1 = this.ensemble.trace(trace).header().getDouble(firstYIndex);
                
                double x2 = this.ensemble.trace(trace).header().getDouble(secondXIndex);
                double y2 = this.ensemble.trace(trace).header().getDouble(secondYIndex);
                
                // center point
                double cx = 0.5 * (x1 + x2);
                double cy = 0.5 * (y1 + y2);
                
                
                // test coordinates
                boolean isFirstPointValid =     window.contains(x1, y1);
                boolean isSecondPointValid =    window.contains(x2, y2);
                boolean isCenterValid = window.contains(cx, cy);
                
                
                boolean keepThisTrace = true;
                
                
                // stop if a message is set
                if (message != null)
                {
                    return;
                }
                
                
                if (useFirstPoint)
                {
                    keepThisTrace &= isFirstPointValid;
                }
                
                
                if (useSecondPoint)
                {
                    keepThisTrace &= isSecondPointValid;
                }
                
                
                if (useCenter)
                {
                    keepThisTrace &= isCenterValid;
                }
                
                
                if (!keepThisTrace)
                {
                    this.ensemble.removeTrace(trace);
                }
                
                trace--;
            }
            while (message == null);
            
            
            RefractionContext.refresh(new int[4]);
            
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
            return STRINGS[13];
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
        String[] values = new String[20];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\'';
        int position = -1;
        outer:
        while (true)
        {
            int seed = 108;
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
                            key = 51;
                            break;
                        case 1:
                            key = 46;
                            break;
                        case 2:
                            key = 87;
                            break;
                        case 3:
                            key = 38;
                            break;
                        case 4:
                            key = 103;
                            break;
                        case 5:
                            key = 118;
                            break;
                        default:
                            key = 82;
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
                    chunkLength = '\u0004';
                    position = -1;
                }
                seed = 110;
                position++;
                chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                phase = 0;
            }
        }
        STRINGS = values;
    }


}
