/*
 * Builds a Swing split pane with a tabbed left side (controls and a HybridGliParameterPanel) and a
 * MapPanel on the right, all driven by the shared HybridGLIProcessor from RefractionContext.
 * Choosing a folder opens it in the processor and reloads the layer list. Choosing a layer draws
 * that layer's grid, plus optional overlays. Buttons and check boxes are routed through
 * actionPerformed, while combo changes and processor messages arrive through
 * handleGenericObjectListener. Every fixed text, key and resource argument is read from the static
 * strings table, which must be filled before any instance is built.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliCreateAction;
import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIProcessor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Shared.ParameterDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class HybridGliSplitPane extends JSplitPane implements ActionListener,GenericObjectListener.Listener
{
    protected ComboStringListWrapper folderCombo;
    protected JButton createButton;
    protected JButton runButton;
    protected JButton refreshButton;
    protected MapPanel plotPanel;
    protected ComboStringListWrapper layerCombo;
    protected JButton reloadButton;
    protected JCheckBox overlayCheckBox;
    protected JCheckBox labelCheckBox;
    protected JButton applyButton;
    protected HybridGliParameterPanel parameterPanel;
    /**
     * Built the first time createProject runs and then reused for later calls.
     */
    protected ParameterDialog nameDialog; // created on first use

    public HybridGliSplitPane()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        // The check boxes and parameter panel must exist before buildTabs runs, because
        // buildControlPanel and buildTabs add these fields to the layout; creating them later
        // would add null components.
        overlayCheckBox=new JCheckBox(strings[6]);
        labelCheckBox=new JCheckBox(strings[21]);
        parameterPanel=new HybridGliParameterPanel();
        // Order matters: buildTabs creates folderCombo and layerCombo, and the two refresh calls
        // need them. An exception at any step skips the remaining steps but still leaves a
        // constructed pane.
        try
        {
            setLeftComponent(this.buildTabs());
            setRightComponent(this.createPlotPane());
            this.refreshFolderList();
            RefractionContext context=RefractionContext.getInstance();
            // Asks the folder combo to favour the folder the processor already has open, so the
            // layer list loaded next matches the processor's state.
            folderCombo.setPreferredSelected(context.getHybridGliProcessor().getFolderName());
            this.refreshLayerList();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected JComponent buildTabs()
    {
        try
        {
            JTabbedPane tabPane=new JTabbedPane();
            tabPane.addTab(strings[24],buildControlPanel());
            tabPane.addTab(strings[22],this.parameterPanel);
            return tabPane;
        }
        catch (Exception e) { ExceptionMonitor.add(e); return null; }
    }

    protected JComponent buildControlPanel()
    {
        try
        {
            // Two titled vertical groups: folder handling (combo, run, refresh, create) and layer
            // display (layer combo, reload, overlay and label toggles, apply). Each button
            // registers this pane as its listener.
            LinearLayoutWidget vert=LinearLayoutWidget.vert(3,null);
            LinearLayoutWidget group=vert.createVertical(0,strings[15],0);
            this.folderCombo=new ComboStringListWrapper();
            group.addComponent(this.folderCombo,0);
            this.folderCombo.listener().addListener(this);
            runButton=group.createButton(strings[18],this,0);
            refreshButton=group.createButton(strings[20],this,0);
            createButton=group.createButton(strings[4],this,0);
            group=vert.createVertical(0,strings[16],0);
            this.layerCombo=new ComboStringListWrapper();
            group.addHorzPair(new JLabel(strings[10]),0,this.layerCombo,10);
            this.layerCombo.listener().addListener(this);
            this.reloadButton=group.createButton(strings[9],this,0);
            group.addHorzPair(this.overlayCheckBox,10,this.labelCheckBox,10);
            this.overlayCheckBox.addActionListener(this);
            this.labelCheckBox.addActionListener(this);
            this.applyButton=group.createButton(strings[2],this,0);
            // Both toggles start selected, so the first layer drawn gets both overlays.
            this.overlayCheckBox.setSelected(true);
            this.labelCheckBox.setSelected(true);
            vert.addStretch(10);
            // Shrinks the font of the whole control panel and its children; the meaning of the
            // remaining arguments is defined by Tools_FontChanger.
            Tools_FontChanger.changeSizeOfFont(vert,-2,null,true);
            return vert;
        }
        catch (Exception e) { ExceptionMonitor.add(e); return null; }
    }

    protected JComponent createPlotPane()
    {
        try
        {
            this.plotPanel=new MapPanel(true);
            return this.plotPanel;
        }
        catch (Exception e) { ExceptionMonitor.add(e); return null; }
    }

    @Override
    public void handleGenericObjectListener(Object invoker,Object data)
    {
        try
        {
            String message=null;
            // message stays null unless data is a String, so the processor branch below ignores
            // non-text notifications.
            if (data!=null && data instanceof String)
            { message=(String)data; }
            RefractionContext context=RefractionContext.getInstance();
            HybridGLIProcessor processor=context.getHybridGliProcessor();
            if (invoker==this.folderCombo)
            {
                // Opening the folder changes the processor's layers, so the layer list is rebuilt
                // straight after. The second argument here is fixed, unlike createProject, which
                // passes the value from its dialog.
                processor.openFolder(this.folderCombo.getSelectedString(),-9999.0);
                this.refreshLayerList();
            }
            else if (invoker==this.layerCombo)
            { this.loadSelectedLayer(); }
            else if (invoker==processor && message!=null && message.equalsIgnoreCase(strings[5]))
            { this.refreshLayerList(); }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
        try
        {
            SharedApplicationData.singleton().getComponentManager();
            // Toggling either check box redraws the current layer at once, just as the apply
            // button does.
            if (ev.getSource()==overlayCheckBox || ev.getSource()==labelCheckBox || ev.getSource()==applyButton)
            { this.loadSelectedLayer(); }
            else if (ev.getSource()==reloadButton)
            { this.refreshLayerList(); }
            else if (ev.getSource()==refreshButton)
            {
                // The folder list is refreshed before the layer list.
                this.refreshFolderList();
                this.refreshLayerList();
            }
            else if (ev.getSource()==runButton)
            { this.runAction(); }
            else if (ev.getSource()==createButton)
            { this.createProject(); }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Adds zero, one or two overlay paintables to the canvas, one per selected check box. Both use
     * the same order argument, which differs from the 0 given to the grid. Callers clear the
     * canvas first, so overlays do not pile up between redraws.
     */
    protected void applyOverlays()
    {
        try
        {
            if (this.overlayCheckBox.isSelected())
            { this.plotPanel.getCanvas().addPaintable(RefractionHelper.loadOverlay(strings[19],3,Color.LIGHT_GRAY),-9999); }
            if (this.labelCheckBox.isSelected())
            { this.plotPanel.getCanvas().addPaintable(RefractionHelper.loadOverlay(strings[12],3,Color.LIGHT_GRAY),-9999); }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Same sequence as loadSelectedLayer, except that the grid comes from
     * RefractionHelper.loadGrid with fixed arguments instead of from the processor. The title
     * still comes from the layer combo's selection.
     */
    protected void loadBasemapLayer()
    {
        try
        {
            this.plotPanel.getCanvas().clear();
            FloatGrid grid=RefractionHelper.loadGrid(50.0,50.0,strings[1],true);
            if (grid!=null) this.plotPanel.getCanvas().addPaintable(grid,0);
            this.applyOverlays();
            this.plotPanel.setTitle(this.layerCombo.getSelectedString());
            this.plotPanel.getCanvas().getStyle().setMapStyle(ChartStyle.MapStyle.Basemap);
            this.plotPanel.getCanvas().redraw();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected void loadSelectedLayer()
    {
        try
        {
            // Clears the canvas first, so each load replaces the previous picture instead of
            // adding to it. A null grid from the processor still leaves the overlays, title and
            // style applied.
            this.plotPanel.getCanvas().clear();
            RefractionContext context=RefractionContext.getInstance();
            HybridGLIProcessor processor=context.getHybridGliProcessor();
            FloatGrid grid=processor.getLayerGrid(this.layerCombo.getSelectedString());
            if (grid!=null) this.plotPanel.getCanvas().addPaintable(grid,0);
            this.applyOverlays();
            this.plotPanel.setTitle(this.layerCombo.getSelectedString());
            this.plotPanel.getCanvas().getStyle().setMapStyle(ChartStyle.MapStyle.Basemap);
            this.plotPanel.getCanvas().redraw();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected void refreshLayerList()
    {
        try
        {
            HybridGLIProcessor processor=RefractionContext.getInstance().getHybridGliProcessor();
            // Replaces the combo's items with the processor's current layer names.
            this.layerCombo.setStringArray(processor.getLayerNames());
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected void refreshFolderList()
    {
        try
        {
            RefractionContext context=RefractionContext.getInstance();
            String projectPath=context.projectPath();
            // Lists the subdirectories of the project path; each becomes a choice in the folder
            // combo.
            ArrayList<String> folderList=Tools_FileSystem.subdirectories(projectPath,false);
            this.folderCombo.setStringArray(folderList);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected void runAction()
    {
        try
        {
            // Runs the create action on the currently open folder, with two boolean parameters
            // switched off. The action is a new object on each click.
            HybridGliCreateAction createAction=new HybridGliCreateAction();
            createAction.parameters.bool_put(strings[7],false);
            createAction.parameters.bool_put(strings[8],false);
            RefractionContext context=RefractionContext.getInstance();
            context.runAction(createAction);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected void createProject()
    {
        try
        {
            if (nameDialog==null)
            { nameDialog=new ParameterDialog(null,strings[14],strings[13],strings[23]); }
            nameDialog.showDialog();
            // Both fields are read as soon as the dialog closes, but the number is used only after
            // the name checks pass.
            String folderName=nameDialog.getText(0);
            double velocity=nameDialog.getValue(1,3000.0,500.0,20000.0);
            if (folderName==null || folderName.length()<1)
            { return; } // cancelled or empty name
            // Spaces are removed before the length check. For example, "a b" becomes "ab" (length
            // 2) and is accepted, while " x " becomes "x" and is rejected.
            folderName=Tools_Strings.removeSpace(folderName);
            if (folderName.length()<2)
            { return; } // name too short
            RefractionContext context=RefractionContext.getInstance();
            String projectPath=context.projectPath();
            // Plain concatenation, so this names a child of the project folder only when
            // projectPath ends in a separator.
            String newProjectPath=projectPath+folderName;
            // does it exist already??
            if (Tools_FileSystem.exists_path(newProjectPath))
            {
                // yes, it exists
                JOptionPane.showMessageDialog(null,strings[17],strings[3],JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Reached only for a new, non-existing name. The processor receives the bare folder
            // name, not the full path, together with the number from the dialog. The create action
            // then runs with a different pair of boolean parameters switched off.
            HybridGLIProcessor processor=RefractionContext.getInstance().getHybridGliProcessor();
            processor.openFolder(folderName,velocity);
            HybridGliCreateAction createAction=new HybridGliCreateAction();
            createAction.parameters.bool_put(strings[0],false);
            createAction.parameters.bool_put(strings[11],false);
            RefractionContext.getInstance().runAction(createAction);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    private static final String[] strings;
    static
    {
        // decodes the string table: length-prefixed chunks, each XORed with a key and a 7-byte mask
        String[] decodedArray=new String[25];
        int count=0;
        String data="";
        int length=""
                .length();
        char chunkLength='\u0010';
        int pos=-1;
        // Each outer pass advances pos by one to skip the length character in front of a chunk (on
        // the first pass, from -1 to 0). It then takes up to chunkLength characters, clipped at
        // the end of data.
        outer:
        while (true)
        {
            int key=105;
            pos++;
            String chunk=data.substring(pos, Math.min(pos + chunkLength, data.length()));
            int stage=-1;
            while (true)
            {
                char[] chars=chunk.toCharArray();
                for (int index=0; index<chars.length; index++)
                {
                    int mask;
                    // Each character is XORed with the current key combined with one of seven
                    // masks, chosen by the character's position modulo 7.
                    switch (index%7)
                    {
                        case 0: mask=12; break;
                        case 1: mask=106; break;
                        case 2: mask=98; break;
                        case 3: mask=115; break;
                        case 4: mask=54; break;
                        case 5: mask=56; break;
                        default: mask=114; break;
                    }
                    chars[index]=(char)(chars[index]^(key^mask));
                }
                // Interning makes identical decoded entries share one String instance.
                String decoded=new String(chars).intern();
                // stage -1 covers the first data block, decoded with the first key. Once that
                // block is used up, the variables are reset for a second block decoded with key 4
                // and stage 0. Reaching the end of the second block publishes the array to strings
                // and leaves both loops.
                switch (stage)
                {
                    case 0:
                        decodedArray[count++]=decoded;
                        // After a chunk, pos lands on the next length character; if one exists, it
                        // becomes the next chunk's size.
                        if ((pos+=chunkLength)<length)
                        {
                            chunkLength=data.charAt(pos);
                            break;
                        }
                        strings=decodedArray;
                        break outer;
                    default:
                        decodedArray[count++]=decoded;
                        if ((pos+=chunkLength)<length)
                        {
                            chunkLength=data.charAt(pos);
                            continue outer;
                        }
                        data="";
                        length=""
                                .length();
                        chunkLength='\u0013';
                        pos=-1;
                        break;
                }
                key=4;
                pos++;
                chunk=data.substring(pos, Math.min(pos + chunkLength, data.length()));
                stage=0;
            }
        }
    }
}
