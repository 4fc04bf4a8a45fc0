/*
 * Builds a Swing editor for an azimuth range and invert flag, stores those settings, and filters
 * an ensemble by azimuth. Edits made in the editor go through saveParameters, which writes the two
 * slider values and the checkbox state into the parameter store and can broadcast the change. work
 * reads angles in degrees, converts them to radians, loads them with the invert flag into the
 * shared AzimuthSelector, and applies it to a clone of the input. The filtered clone is the
 * worker's single output. saveParameters reads the widget fields, so it needs editorWidget to have
 * built them first; getParametersFromWidget checks this by testing editorLayout.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class AzimuthFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {

    /////////////////////////// DATA STRUCTURES  ////////////////////////////////////////////////////////////////////////////////////

    protected Ensemble result=null;


    /////////////////////////// EDITOR WIDGET PRIVATE FIELDS  ///////////////////////////////////////////////////////////////////

    protected LinearLayoutWidget   editorLayout;  // editor layout widget

    protected SliderWidget minAngleSlider;
    protected SliderWidget maxAngleSlider;

    protected JCheckBox     invertCheckBox;

    /**
     * One selector instance is reused by every work call; setLimits overwrites its limits on each
     * run.
     */
    protected AzimuthSelector azimuthSelector=new AzimuthSelector();

    /////////////////////////// CONSTANTS  //////////////////////////////////////////////////////////////////////////////////////

    private static final String[] STRINGS;

    // decodes the packed string table: chunks are prefixed by their length and XOR-masked per position
    static {
        String[] strings=new String[16];
        int count=0;
        String data="";
        int length=data.length();
        int chunkLength='\u0017';
        int key=96;
        boolean lastPart=false;
        int pos=-1;
        while (true){
            pos++;
            char[] chars=data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
            for (int k=0;k<chars.length;k++){
                int mask;
                switch (k%7){
                    case 0:  mask=119; break;
                    case 1:  mask=112; break;
                    case 2:  mask=3;   break;
                    case 3:  mask=121; break;
                    case 4:  mask=47;  break;
                    case 5:  mask=119; break;
                    default: mask=14;  break;
                }
                chars[k]=(char)(chars[k]^(key^mask));
            }
            strings[count++]=new String(chars).intern();
            pos+=chunkLength;
            if (pos<length){ chunkLength=data.charAt(pos); continue; }
            // When the first data part runs out, a second part with its own key and chunk length
            // is read once; lastPart makes the loop stop after that second pass.
            if (lastPart) break;
            data="";
            length=data.length();
            chunkLength='\r';
            key=112;
            lastPart=true;
            pos=-1;
        }
        STRINGS=strings;
    }


    /////////////////////////// CONSTRUCTOR  ////////////////////////////////////////////////////////////////////////////////////

    public AzimuthFilterWorker (){

        try{
            // Each text comes from STRINGS by fixed index, so these indices must follow the
            // table's order.
            workerName=STRINGS[10];
            category=STRINGS[5];
            description=STRINGS[8];
            optionFlag=true;
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }


    /////////////////////////// IDENTIFICATION METHODS  /////////////////////////////////////////////////////////////////////////

    @Override
    public String uniqueID() { return STRINGS[15]; }



    /////////////////////////// PARAMETER-RELATED METHODS  //////////////////////////////////////////////////////////////////////

    //----- HANDLE PARAM WIDGET CHANGED  -------------------------------------------------------------------------------------------------

    public void handleParameterWidgetChanged(Object sender){

        // Always broadcasts, so any parameter widget change is both stored and announced.
        try { saveParameters(true); } catch (Exception e) { ExceptionMonitor.add(e); }

    }

    //----- SAVE FOR EDITOR WIDGET  -------------------------------------------------------------------------------------------------------

    protected void saveParameters(boolean broadcast){

        try {

            parameters.double_put(STRINGS[1],minAngleSlider.getDoubleValue());

            parameters.double_put(STRINGS[11],maxAngleSlider.getDoubleValue());

            parameters.bool_put(STRINGS[14],invertCheckBox.isSelected());

            // getParametersFromWidget passes false, which syncs the stored values without
            // notifying listeners.
            if (broadcast){ broadcast(this,STRINGS[9]); }

        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }

    //----- GENERIC OBJECT LISTENER  ------------------------------------------------------------------------------------------------------

    public void handleGenericObjectListener(Object sender, Object e){

    }

    @Override
    public void itemStateChanged(ItemEvent e){ try { saveParameters(true); } catch (Exception ee) { ExceptionMonitor.add(ee); } }
    @Override
    public void actionPerformed (ActionEvent e){ try { saveParameters(true); } catch (Exception ee) { ExceptionMonitor.add(ee); } }

    @Override
    public void getParametersFromWidget(){

        try {
            // Before the editor exists the slider and checkbox fields are null; returning here
            // avoids dereferencing them and leaves the stored parameters as they are.
            if (editorLayout==null) return;
            saveParameters(false);
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }

    @Override
    public boolean hasEditorWidget(){ return true; }

    public void reloadEditorWidgetFromParams(){}

    //----- EDITOR WIDGET  ----------------------------------------------------------------------------------------------------------------

    @Override
    public JComponent editorWidget() throws Exception{

        try {
            // The layout is built lazily once; later calls return the same controls with their
            // current state instead of re-reading the parameters.
            if (editorLayout==null){

                editorLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

                // These read the same keys that saveParameters writes. When a key is absent the
                // defaults are 0, 45 and true.
                double minAngle=parameters.double_get(STRINGS[1],0.0);
                double maxAngle=parameters.double_get(STRINGS[11],45.0);
                boolean invert=parameters.bool_get(STRINGS[14],true);

                // The lower slider spans 0 to 360 and the upper spans 0 to 180.
                minAngleSlider=new SliderWidget(this,null,STRINGS[0],0,minAngle,0.0,360.0);
                minAngleSlider.setRangeLocked(false);

                invertCheckBox=new JCheckBox(STRINGS[13]);
                // Toggling the checkbox reaches actionPerformed, which saves and broadcasts.
                invertCheckBox.addActionListener(this);
                invertCheckBox.setSelected(invert);

                maxAngleSlider=new SliderWidget(this,null,STRINGS[12],0,maxAngle,0.0,180.0);
                maxAngleSlider.setRangeLocked(true);

                // Insertion order sets the vertical order: lower slider, checkbox, upper slider,
                // then a stretch that takes the remaining space.
                editorLayout.addComponent(minAngleSlider,0);
                editorLayout.addComponent(invertCheckBox,0);
                editorLayout.addComponent(maxAngleSlider,0);
                editorLayout.addStretch(10);

                // Shrinks the fonts across the finished layout by 2, applied only once, when it is
                // built.
                Tools_FontChanger.changeSizeOfFont(editorLayout,-2,null,true);
            }
            return editorLayout;
        }
        catch (Exception e){ ExceptionMonitor.add(e); throw e; }
    }

    //////////////////////// WORK AND OUTPUT  ///////////////////////////////////////////////////////////////////////////////////////////

    protected void work(Ensemble ensemble) throws Exception {

        try {

            // Filtering acts on result, which holds the clone, not on the ensemble reference
            // passed in.
            result=ensemble.clone();

                // get parameters (degrees to radians)

            double minAngle=Math.PI*parameters.double_get(STRINGS[7],0.0)/180.0;
            // Both angles use degrees times pi over 180; for example, the default 45 becomes pi/4,
            // about 0.785 radians.
            double maxAngle=Math.PI*parameters.double_get(STRINGS[4],45.0)/180.0;
            boolean invert=parameters.bool_get(STRINGS[2],true);

                // do the work

            azimuthSelector.setLimits(minAngle,maxAngle,invert);
            // If anything here throws, the catch logs the exception, sets success to false and
            // copies its message into errorMessage.
            result.filterAzimuth(azimuthSelector);

        }
        catch (Exception e){ ExceptionMonitor.add(e); success=false; errorMessage=e.getMessage(); }
    }

    public int  outputCount() { return 1; }

    public boolean outputValid(int index) throws Exception {

        try {
            // Only index 0 exists, which matches outputCount; it is valid once work has assigned
            // result.
            switch (index){ case 0: return result!=null; default: return false; }
        }
        catch (Exception e){ throw passThrough(e); }
    }

    public String outputName(int index) throws Exception {

        try{

            switch (index){
                case 0:  return STRINGS[6];
                // Any index other than 0 gets the same fallback name.
                default: return STRINGS[3];
            }
        }
        catch(Exception e){ throw passThrough(e); }
    }

    @Override
    public Ensemble output(int index) throws Exception { try { switch (index){ case 0: return result; default: return null; } } catch (Exception e){ throw passThrough(e); }  }

    /**
     * Returns its argument unchanged, so throw passThrough(e) rethrows the original exception
     * object.
     */
    private static Exception passThrough(Exception e){ return e; }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
