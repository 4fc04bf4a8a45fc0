package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class StackWorker extends EnsembleWorker_Base
                         implements IParameterWidgetListener, ActionListener, ItemListener
{
    public StackWorker()
    {
        try
        {
            workerName = strings[10];
            category = strings[11];
            description = strings[18];
            enabled = true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public String          uniqueID() {return strings[4];} //$NON-NLS-1$
    
    @Override
    public void handleParameterWidgetChanged(Object source)
    {
        try {applyParameters();} catch(Exception e1) {ExceptionMonitor.add(e1);}
    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if(editorPanel==null) return;
            applyParameters();
        }
        catch(Exception e1) {ExceptionMonitor.add(e1);}
    }

    @Override
    public boolean       hasEditorWidget() {return true;}

    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if(editorPanel==null)
            {
                RefractionContext context = RefractionContext.getInstance();
                context.prepare();

                editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
                int count = parameters.int_get(strings[17],2);
                double  stackSize  = parameters.double_get(strings[0], 48.0);
                double  fraction   = parameters.double_get(strings[3], 16.0);
                
                sizeField     = new JTextField(Double.toString(stackSize)); 
                widthField    = new JTextField(Double.toString(fraction)); 
                countField    = new JTextField(Integer.toString(count));
                
                sizeField.addActionListener(this);
                widthField.addActionListener(this);
                countField.addActionListener(this);
                
                GridLayoutWidget panel = editorPanel.createGridLayoutWidget(3, 0);
                int row = 0;
                panel.addSimple(row++, new JLabel(strings[2]),sizeField);
                panel.addSimple(row++, new JLabel(strings[6]),widthField);
                panel.addSimple(row++, new JLabel(strings[5]),countField);
                
                editorPanel.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);
            }
            return editorPanel;
        }
        catch(Exception e) {ExceptionMonitor.add(e); throw(e);}
    }

    @Override
    public void reloadEditorWidgetFromParams()
    {
    }
    
    protected void applyParameters()
    {
        try
        {
            // count
            int count = Tools_Widget.extractInteger(countField, 1, 1, 10);
            parameters.int_put(strings[15], count);
           
            // stack size
            double  stackSize = Tools_Widget.extractDouble(sizeField, 100.0, 32.0, 500.0);
            parameters.double_put(strings[14], stackSize);

            // stack width
            double  fraction  = Tools_Widget.extractDouble(widthField, 8.0, 4.0, 64.0);
            parameters.double_put(strings[13], fraction);
            broadcast(this,strings[12]);
        }
        catch(Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
        
    }
    
    @Override 
    public String getColumnName()
    {
        try
        {
            String name = parameters.string_get(strings[7],""); //$NON-NLS-1$
            return strings[1] + name; //$NON-NLS-1$
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return ""; //$NON-NLS-1$
    }
 
    
    @Override
    public void itemStateChanged(ItemEvent event)
    {
        try
        {
            applyParameters();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            applyParameters();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    protected void work(Ensemble ensemble) throws Exception
    {
        try 
        {
            inputEnsemble = ensemble;
            int     count      = parameters.int_get(strings[15],2);
            double  stackSize  = parameters.double_get(strings[14],48.0);
            double  fraction   = parameters.double_get(strings[13],16.0);
            double  delta      = parameters.double_get(strings[8],0.0);
                
            fraction = Math.min(fraction,stackSize/2.0);
            stacker.stack(ensemble, count, (float)stackSize,(float)fraction);
            stacker.setDelta(delta);
        }
        catch(Exception e1) 
        {
            ExceptionMonitor.add(e1);
            success   = false;
            errorMessage = e1.getMessage();
        }
    }

    @Override
    public int outputCount()
    {
        return 1;
    }
    
    @Override
    public boolean outputValid(int output) throws Exception
    {
        try
        {
            if(output!=0) return false;
            if(inputEnsemble==null) return false;
            return true;
        }
        catch (Exception e) {throw(e);}
    }
    
    @Override
    public String outputName(int output) throws Exception
    {
        try
        {
            if(output==0) return strings[16];
        }
        catch (Exception e) {throw(e);}
        return strings[9];
    }
    
    @Override
    public Ensemble output(int output) throws Exception
    {
        try
        {
            if(output==0) return inputEnsemble;
        }
        catch (Exception e) {throw(e);}
        return null;
    }
    
    protected LinearLayoutWidget editorPanel;
    protected JTextField          sizeField;
    protected JTextField          widthField;
    protected JTextField          countField;
    protected com.BrasaLin.Stack.Stacker      stacker = new com.BrasaLin.Stack.Stacker();
    protected Ensemble            inputEnsemble = null;
    protected float[]             buffer = null;
    private static final String strings[];

    // Decodes the length-prefixed, XOR-masked string table in two parts with different keys.
    static
    {
        String s[] = new String[19];
        int k = 0;
        String encoded = ""; //$NON-NLS-1$
        int length = encoded.length();
        char chunk = '\u0011';
        int pos = -1;
        int key = 16;
        boolean secondPart = false;
        while(true)
        {
            pos++;
            char chars[] = encoded.substring(pos, Math.min(pos + chunk, encoded.length())).toCharArray();
            for(int i = 0; i < chars.length; i++)
            {
                int mask;
                switch(i % 7)
                {
                    case 0:  mask = 59;  break;
                    case 1:  mask = 124; break;
                    case 2:  mask = 62;  break;
                    case 3:  mask = 40;  break;
                    case 4:  mask = 17;  break;
                    case 5:  mask = 31;  break;
                    default: mask = 84;  break;
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
            }
            s[k++] = new String(chars).intern();
            pos += chunk;
            if(pos < length)
            {
                chunk = encoded.charAt(pos);
                continue;
            }
            if(secondPart) break;
            encoded = ""; //$NON-NLS-1$
            length = encoded.length();
            chunk = '\u0006';
            pos = -1;
            key = 38;
            secondPart = true;
        }
        strings = s;
    }

}
