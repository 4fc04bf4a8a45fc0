/*
 * Exposes four boolean shift options through a Swing editor and passes them, with the input
 * ensemble, to the hybrid GLI processor held by the shared refraction context. editorWidget builds
 * the panel once and seeds each checkbox from the worker's parameter tree. A click on any checkbox
 * runs actionPerformed, which copies the checkbox states back into the parameters and broadcasts a
 * notice. work reads four booleans from the parameters and calls applyShifts, and the same
 * ensemble object is then the single output. Exceptions are logged to ExceptionMonitor, and in
 * work they also clear success and set errorMessage.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIProcessor;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Applies the hybrid GLI processor to an ensemble using the options chosen in the editor.
 *
 */
public class HybridShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
    /**
     * Last ensemble passed to work and stays null until work runs; output 0 returns it, and
     * outputValid reports whether it is set.
     */
    protected Ensemble ensemble = null;
    protected float[] floatValues = null;

    /**
     * Built lazily by editorWidget, which also creates the checkboxes; while it is null,
     * getParametersFromWidget returns without touching the still-null checkboxes.
     */
    protected LinearLayoutWidget widget;

    protected JCheckBox firstCheck;
    protected JCheckBox secondCheck;
    protected JCheckBox thirdCheck;
    protected JCheckBox fourthCheck;



    /**
     * Sets the display metadata from the string table and marks the worker configurable and
     * enabled; an exception is logged rather than thrown.
     */
    public HybridShiftWorker()

    {
        try {
            workerName = STRINGS[16];
            category = STRINGS[14];
            description = STRINGS[7];
            configurable=true;
            enabled=true;
        } catch(Exception e) { ExceptionMonitor.add(e);}
    }


    @Override
    public String uniqueID()
    {
        return STRINGS[1];
    }

    /**
     * Shared handler for all four checkboxes: each click stores every checkbox state, not only the
     * clicked one, then broadcasts a notice from this worker.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try {
            getParametersFromWidget();
            broadcast(this, STRINGS[18]);

        } catch(Exception e) { ExceptionMonitor.add(e);}

    }

    public void handleParameterWidgetChanged(Object o)
    {

    }

    /**
     * Writes each checkbox's selection into the parameter tree under its own key; the widget check
     * keeps this from running before editorWidget has created the boxes.
     */
    @Override
    public void getParametersFromWidget()
    {
        try {
            if (widget == null) return;

            ParameterTree p = parameters;
            p.bool_put(STRINGS[19], firstCheck.isSelected());
            p.bool_put(STRINGS[9],thirdCheck.isSelected());
            p.bool_put(STRINGS[0],secondCheck.isSelected());
            p.bool_put(STRINGS[20], fourthCheck.isSelected());


        } catch(Exception e) { ExceptionMonitor.add(e);}
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        try {

            // Contents are built only on the first call, and later calls return the same
            // component, so checkbox states persist and listeners are not attached twice.
            if (widget == null) {
                widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                String s = STRINGS[6];
                JLabel l = new JLabel(s);
                widget.addComponent(l, 0);
                widget.createGapLabel(15);

                s = STRINGS[2];
                l = new JLabel(s);
                widget.addComponent(l, 0);
                widget.createGapLabel(15);

                // Stored values seed the checkboxes, with true when a key is absent, so a fresh
                // worker shows all four options ticked.
                boolean shiftShots = parameters.bool_get(STRINGS[8], true);
                boolean calculatedTShift = parameters.bool_get(STRINGS[11], true);
                boolean shiftrcv = parameters.bool_get(STRINGS[4], true);
                boolean TShift = parameters.bool_get(STRINGS[5], true);

                String disp = STRINGS[13];
                firstCheck = new JCheckBox(disp);
                disp = STRINGS[3];
                secondCheck = new JCheckBox(disp);

                disp = STRINGS[12];
                thirdCheck = new JCheckBox(disp);

                disp = STRINGS[15];
                fourthCheck = new JCheckBox(disp);



                // Pairing of stored flags to boxes: firstCheck takes shiftrcv, secondCheck
                // shiftShots, thirdCheck calculatedTShift and fourthCheck TShift.
                firstCheck.setSelected(shiftrcv);
                secondCheck.setSelected(shiftShots);
                fourthCheck.setSelected(TShift);
                thirdCheck.setSelected(calculatedTShift);



                widget.addComponent(firstCheck, 0);
                widget.addComponent(secondCheck, 0);
                widget.addComponent(thirdCheck, 0);
                widget.addComponent(fourthCheck, 0);


                // Each box reports to actionPerformed on this worker.
                firstCheck.addActionListener(this);
                secondCheck.addActionListener(this);
                fourthCheck.addActionListener(this);
                thirdCheck.addActionListener(this);


                widget.addStretch(10);


            }

            return widget;

        } catch(Exception e) { ExceptionMonitor.add(e); throw e;}

    }


    /**
     * Text table filled once by the static initializer; every key, label and name in this class is
     * looked up here by index.
     */
    private final static String[] STRINGS;

    // decodes the string table used by this worker
    static {
        String[] table = new String[21];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = 15;
        int pos = -1;
        outer:
        while(true) {
            pos++;
            int key = 66;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            int mode = -1;
            // Each character of a chunk is XORed with key combined with one of seven masks chosen
            // by its position modulo 7, and after a chunk is stored the character that follows it
            // gives the next chunk's length.
            do {
                char[] chars = chunk.toCharArray();
                for(int idx = 0; idx < chars.length; idx++) {
                    int mask = switch(idx % 7) {
                        case 0 -> 61;
                        case 1 -> 62;
                        case 2 -> 9;
                        case 3 -> 124;
                        case 4 -> 30;
                        case 5 -> 38;
                        default -> 90;
                    };
                    chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                }
                chunk = new String(chars).intern();
                // Mode -1 stores entries from the first pass; when that pass runs out, the state
                // is reset and the loop continues with key 121 in mode 0, which assigns STRINGS
                // and exits once its data ends.
                switch(mode) {
                    case 0:
                        table[count++] = chunk;
                        if( (pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        STRINGS = table;
                        break outer;
                    default:
                        table[count++] = chunk;
                        if( (pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = data.length();
                        chunkLength = 15;
                        pos = -1;
                        break;
                }
                key = 121;
                pos++;
                chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                mode = 0;
            } while(true);
        }
    }

    /**
     * Stores the input before any check, so even when the refraction context is not ready the
     * ensemble is returned unchanged as output 0.
     */
    protected void work(Ensemble input) throws Exception
    {

        try {


            ensemble = input;

            // Returning here applies no shifts and leaves success as it was.
            if(!RefractionContext.getInstance().isReady()) return;

            // Each flag falls back to true when no value is stored, the same default the editor
            // uses.
            boolean shiftShots = parameters.bool_get(STRINGS[8], true);
            boolean isshiftrcv = parameters.bool_get(STRINGS[4], true);
            boolean isTShift = parameters.bool_get(STRINGS[5], true);
            boolean calculatedTShift = parameters.bool_get(STRINGS[11], true);



            HybridGLIProcessor processor = RefractionContext.getInstance().getHybridGliProcessor();

            processor.applyShifts(input, shiftShots, isshiftrcv, isTShift, calculatedTShift);


        } catch (Exception e)
        {
            // The failure is reported through success and errorMessage instead of being thrown,
            // and ensemble has already been set, so output 0 is still available.
            ExceptionMonitor.add(e);

            success = false;
            errorMessage = e.getMessage();
        }



    }

    public int outputCount()
    {
        return 1;
    }

    /**
     * Valid only for index 0, and only once work has stored an ensemble.
     */
    public boolean outputValid(int i) throws Exception
    {
        if (i != 0) return false;

        return ensemble != null;
    }

    /**
     * Index 0 gets the output's name; every other index gets a second fixed name.
     */
    public String outputName(int i) throws Exception
    {
        if (i == 0) return STRINGS[10];

        return STRINGS[17];
    }

    @Override
    public Ensemble output(int i) throws Exception
    {
        Ensemble output = null;
        if (i == 0) output = ensemble;

        return output;
    }

    /**
     * No-op: the checkboxes are seeded only when editorWidget first builds them, so later
     * parameter changes do not show in an existing panel.
     */
    public void reloadEditorWidgetFromParams()
    {
        return;
    }


}
