package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.SettingsStore;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;

public class EnsembleOptionsWidget extends LinearLayoutWidget implements ActionListener
{

    protected JCheckBox traceSelectCheck = new JCheckBox(strings[1]);
    protected JCheckBox flagCheck = new JCheckBox(strings[5]);
    protected JButton colorButton;
    protected Color color = new Color(255, 255, 210);
    protected SettingsStore settingsStore = new SettingsStore();
    protected GenericObjectListener changeListener = new GenericObjectListener();

    public EnsembleOptionsWidget(String name)
    {
        super(Direction.Horizontal, 0, name);

        try {
            this.addComponent(this.traceSelectCheck, 1);
            this.traceSelectCheck.addActionListener(this);
            
            this.addComponent(this.flagCheck, 1);
            this.flagCheck.addActionListener(this);
            
            this.colorButton = this.createButton(strings[6], this, 10);
            this.colorButton.setBackground(this.color);
            this.colorButton.setBorderPainted(false);
            
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            
            this.settingsStore.bindCheckBox(strings[7], this.flagCheck, false);
            this.settingsStore.bindCheckBox(strings[10], this.traceSelectCheck, false);
        }
        catch (Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public void loadSettings(ParameterTree settings)
    {
        try {
            this.settingsStore.load(settings.ParameterTree_get(strings[4]));
            this.color = this.settingsStore.settings().color_get(strings[3], new Color(255, 255, 200));
        }
        catch (Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public void saveSettings()
    {
        try {
            this.settingsStore.save();
            if (this.settingsStore.settings() == null) return;
            this.settingsStore.settings().color_put(strings[9], this.color);
        }
        catch (Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public void applyToEnsemble(Ensemble ensemble)
    {
        RefractionContext[] contexts = PickControl.getContexts();
        try {
            if (ensemble == null) return;
            // A null context list stops after the first trace and skips the shot check.
            boolean stoppedEarly = false;
            for (int index = 0; index < ensemble.traceCount(); ++index) {
                EnsembleTrace trace = ensemble.trace(index);
                trace.display.selected = this.traceSelectCheck.isSelected();
                if (contexts == null) {
                    stoppedEarly = true;
                    break;
                }
            }

            boolean isShotEnsemble = !stoppedEarly && Tools_Ensemble.isShotEnsemble(ensemble) >= 0;
            boolean isReceiverEnsemble = Tools_Ensemble.isReceiverEnsemble(ensemble) >= 0;

            ensemble.displayColor = this.color;
            ensemble.flagged = (isShotEnsemble || isReceiverEnsemble) && this.flagCheck.isSelected();            
            if (isReceiverEnsemble) {
                ensemble.typeLabel = strings[0];
            }
            if (isShotEnsemble) {
                ensemble.typeLabel = strings[8];
            }
        }
        catch (Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public GenericObjectListener getChangeListener()
    {
        return changeListener;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try{
            if (e.getSource() == this.colorButton)
            {
                Color newColor = JColorChooser.showDialog(this, strings[2], this.color);
                if (newColor != null)
                {
                    this.color = newColor;
                    this.colorButton.setBackground(this.color);
                	this.changeListener.broadcast(this, null);
                }
            }

            if (e.getSource() == this.flagCheck) {
            	this.changeListener.broadcast(this, null);
            }

            if (e.getSource() == this.traceSelectCheck) {
            	this.changeListener.broadcast(this, null);
            }
        }
        catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    
    private static final String[] strings = new String[11];

    // Decodes the packed string table.
    static {
        int count = unpack("", '\u0004', 97, 0);
        unpack("", '\t', 123, count);
    }

    private static int unpack(String packed, char firstLength, int key, int count)
    {
        int length = packed.length();
        char chunkLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            char[] c = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int i = 0; i < c.length; i++){
              int mask;
              switch(i % 7){
                    case 0: mask = 54; break;
                    case 1: mask = 93; break;
                    case 2: mask = 96; break;
                    case 3: mask = 47; break;
                    case 4: mask = 112; break;
                    case 5: mask = 29; break;
                    default: mask = 124; break;
              }
              c[i] = (char) (c[i] ^ (key ^ mask));
            }
            strings[count++] = new String(c).intern();
            position += chunkLength;
            if (position >= length) {
                return count;
            }
            chunkLength = packed.charAt(position);
        }
    }
}
