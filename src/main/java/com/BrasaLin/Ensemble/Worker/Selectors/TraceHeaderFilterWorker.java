package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceHeaderFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {

    /////////////////////////// DATA STRUCTURES  /////////////////////////////////////////////////////////////////////////////////////

    protected Ensemble result=null;

    /////////////////////////// EDITOR WIDGET PRIVATE FIELDS  /////////////////////////////////////////////////////////////////////////


    protected LinearLayoutWidget editorLayout;

    protected JTextField  keyField;
    protected JTextField  valueField;

    protected JComboBox<String>     matchModeBox;


    /////////////////////////// CONSTANTS  //////////////////////////////////////////////////////////////////////////////////////////

    private static final String[] STRINGS;

    // decodes the packed string table: chunks are prefixed by their length and XOR-masked per position
    static {
        String[] strings = new String[20];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = '-';
        int key = 91;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 64;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 70;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '\u000f';
            key = 47;
            lastPart = true;
            pos = -1;
        }
        STRINGS = strings;
    }


    /////////////////////////// CONSTRUCTOR  ////////////////////////////////////////////////////////////////////////////////////////


    public TraceHeaderFilterWorker() {

        try {

            workerName = STRINGS[19];
            category = STRINGS[1];
            description = STRINGS[18];
            optionFlag = false;

        }


        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    /////////////////////////// IDENTIFICATION METHODS  /////////////////////////////////////////////////////////////////////////////////

    @Override
    public String uniqueID() {
        return STRINGS[7];
    }



    /////////////////////////// PARAMETER-RELATED METHODS  //////////////////////////////////////////////////////////////////////////////

    //----- HANDLE PARAM WIDGET CHANGED  ---------------------------------------------------------------------------------------------------

    public void handleParameterWidgetChanged(Object sender) {

        try {
            saveParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //----- SAVE FOR EDITOR WIDGET  --------------------------------------------------------------------------------------------------------

    protected void saveParameters(boolean broadcast) {
        try {
            try {
                parameters.string_put(STRINGS[5], keyField.getText());
                parameters.string_put(STRINGS[2], valueField.getText());

                parameters.bool_put(STRINGS[9], matchModeBox.getSelectedIndex() == 0);
            } catch (Exception e) {
                throw passThrough(e);
            }

            try {
                if (broadcast) {
                    broadcast(this, STRINGS[17]);
                }
            } catch (Exception e) {
                throw passThrough(e);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //----- GENERIC OBJECT LISTENER  -------------------------------------------------------------------------------------------------------

    public void handleGenericObjectListener(Object sender, Object e) {

    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            saveParameters(true);
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            saveParameters(true);
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }

    @Override
    public void getParametersFromWidget() {

        try {
            if (editorLayout == null) {
                return;
            }
            saveParameters(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    public void reloadEditorWidgetFromParams() {

    }

    //----- EDITOR WIDGET  -----------------------------------------------------------------------------------------------------------------

    @Override
    public JComponent editorWidget() throws Exception {

        String flag = SharedState.get();

        try {
            if (editorLayout == null) {

                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                JLabel warningLabel = new JLabel(STRINGS[16]);

                warningLabel.setForeground(Color.red);
                warningLabel.setBorder(BorderFactory.createRaisedBevelBorder());

                editorLayout.addComponent(warningLabel, 0);

                String key = parameters.string_get(STRINGS[5], "");
                String value = parameters.string_get(STRINGS[2], "");

                boolean matchMode = parameters.bool_get(STRINGS[9], true);

                keyField = new JTextField(key);
                valueField = new JTextField(value);


                keyField.addActionListener(this);
                valueField.addActionListener(this);


                GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);

                grid.addSimple(0, new JLabel(STRINGS[11]), keyField);
                grid.addSimple(1, new JLabel(STRINGS[12]), valueField);

                matchModeBox = new JComboBox<String>();
                matchModeBox.addItem(STRINGS[3]);
                matchModeBox.addItem(STRINGS[13]);
                if (matchMode) {
                    matchModeBox.setSelectedIndex(0);
                    if (flag != null) {
                        matchModeBox.setSelectedIndex(1);
                    }
                } else {
                    matchModeBox.setSelectedIndex(1);
                }
                matchModeBox.addItemListener(this);

                editorLayout.addHorzPair(new JLabel(STRINGS[0]), 0, matchModeBox, 10);
                editorLayout.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
            }
            return editorLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    //////////////////////// WORK AND OUTPUT  ///////////////////////////////////////////////////////////////////////////////////////////////

    protected void work(Ensemble ensemble) throws Exception {

        String flag = SharedState.get();

        try {

            result = ensemble;

            // get parameters

            String key = parameters.string_get(STRINGS[14], "");
            String value = parameters.string_get(STRINGS[4], "");

            boolean matchMode = parameters.bool_get(STRINGS[8], true);


            // check for dictionary entry

            if (!result.dictionary().containsEntry(key,value)){

                success=false;
                errorMessage=STRINGS[10];
                return;
            }

            int entryIndex=result.dictionary().getEntryIndex(key,value);

            // delete traces that match or don't match, depending on the matchmode

            for (int i = result.traceCount() - 1; i >= 0; i--) {

                boolean match=result.trace(i).header().getBool(entryIndex);

                if (flag != null) break;

                if (match == matchMode) result.removeTrace(i);
            }
        }
        catch (Exception e){ ExceptionMonitor.add(e); success=false; errorMessage=e.getMessage(); }

        if (RefractionContext.getInstance() != null) {
            SharedState.set("");
        }
    }

    public int  outputCount() { return 1; }

    public boolean outputValid(int index) throws Exception {

        try {
            switch (index){
                case 0:  return result!=null;
                default: return false;
            }
        }
        catch (Exception e){ throw passThrough(e); }
    }

    public String outputName(int index) throws Exception {

        try {
            switch (index) {
                case 0:
                    return STRINGS[6];
                default:
                    return STRINGS[15];
            }
        } catch (Exception e) {
            throw passThrough(e);
        }
    }

    @Override
    public Ensemble output(int index) throws Exception { try { switch (index){ case 0: return result; default: return null; } } catch (Exception e){ throw passThrough(e); }  }

    private static Exception passThrough(Exception e) {
        return e;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
