/*
 * Shifts each trace in an ensemble by a time taken from the GLI model in the shared refraction
 * context. work makes sure the model and each of its shots are computed, then resolves header
 * entries for two skip flags, the shot ID and the refractor. It adds two Double entries to the
 * dictionary and moves the first-sample coordinate of every unflagged trace back by the model's
 * shift in milliseconds. The editor is an empty panel whose first creation registers the worker
 * with the Messenger, and the message and object callbacks do nothing. The input ensemble is the
 * single output, and failures are logged and recorded in success and errorMessage.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.GLI.GLIModel;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class ModelShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener
,Messenger.Listener
{
    /**
     * Last ensemble passed to work; output 0 returns it, and outputValid checks it is non-null.
     */
    protected Ensemble ensemble = null;
    protected float[] floatValues = null;

    protected LinearLayoutWidget widget;

    protected int defaultIndex = -9999;

    /**
     * Besides the display metadata, sets listening to true and marks the worker configurable and
     * enabled; exceptions are logged, not thrown.
     */
    public ModelShiftWorker()

    {
        try {
            workerName = STRINGS[9];
            category = STRINGS[12];
            description = STRINGS[22];
            listening=true;

            configurable=true;
            enabled=true;
        } catch(Exception e) { ExceptionMonitor.add(e);}
    }

    public void handleMessenger(Messenger.Message message, Object o, Object o1)
    {

    }

    public void handleGenericObjectListener(Object o, Object o1)
    {

    }

    @Override
    public String uniqueID()
    {
        return STRINGS[15];
    }

    /**
     * getParametersFromWidget stores nothing here, so the broadcast is the only effect of an
     * action event.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try {
            getParametersFromWidget();
            broadcast(this, STRINGS[6]);

        } catch(Exception e) { ExceptionMonitor.add(e);}

    }

    public void handleParameterWidgetChanged(Object o)
    {

    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if(widget==null) return;


        } catch(Exception e) { ExceptionMonitor.add(e);}
    }

    /**
     * Stores flag in the parameter tree under a fixed key; an exception is logged and the value
     * may be left unset.
     */
    public void setFlag(boolean flag)
    {
        try {
            parameters.bool_put(STRINGS[17], flag);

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

            // Messenger registration sits inside the null check, so the worker is added as a
            // listener only once however often the editor is requested.
            if (widget == null) {
                widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                Messenger.singleton().addListener(this);
            }

            return widget;

        } catch(Exception e) { ExceptionMonitor.add(e); throw e;}

    }



    protected void work(Ensemble input) throws Exception
    {
        try {
            ensemble = input;

            // An empty ensemble returns before the model is touched, but it is still set as output
            // 0.
            if(ensemble.traceCount()<1) return;

            if(!RefractionContext.getInstance().isReady()) return;

            GLIModel model = RefractionContext.getInstance().gliModel();

            // The whole model is computed only when it is not already computed, but each shot from
            // 1 through shotCount is recomputed on every run, so run time grows with the shot
            // count.
            if (!model.isComputed()) {
                model.compute();
            }
            for(int shotID =1; shotID <= model.shotCount(); shotID++)
            {
                model.computeShot(shotID);

            }
            parameters.bool_get(STRINGS[0], true);


            if(model==null)
            {
                errorMessage = STRINGS[11];
                success = false;
                return;
            }

            // Dictionary indexes are resolved once before the loop and reused for every trace
            // header.
            int calculatedFlag = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[7]);

            // indexShot and indexFSHM keep -9999 when their containsEntry check fails.
            int indexShot =-9999;
            if(ensemble.dictionary().containsEntry( STRINGS[16],  STRINGS[5])){
                indexShot = ensemble.dictionary().getEntryIndex( STRINGS[16], STRINGS[18]);
            }

            int indexCalc = ensemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[4]);

            int indexFSHM =-9999;
            if(ensemble.dictionary().containsEntry(STRINGS[2], STRINGS[3]))
            {
                indexFSHM = ensemble.dictionary().getEntryIndex(STRINGS[2], STRINGS[21]);

            }


            // Two entries of type Double are added to the ensemble's dictionary before the trace
            // loop.
            ensemble.dictionary().addEntry(STRINGS[8], STRINGS[23], DataType.Double);
            ensemble.dictionary().addEntry(STRINGS[20], STRINGS[13], DataType.Double);


            /////operation per trace with acquired parameters
            for (int i=0; i<ensemble.traceCount(); i++)
            {

                EnsembleTrace trace = ensemble.trace(i);


                // a trace flagged in either header entry keeps its timing
                boolean skip = trace.header().getBool(calculatedFlag);

                if(!skip && trace.header().getBool(indexCalc))
                {
                    skip = true;
                }



                // Shot ID and refractor are read for every trace, skipped ones included, and form
                // the key for the model lookup.
                int shotID = trace.header().getInt(indexShot);

                int refractor = trace.header().getInt(indexFSHM);

                float ms_shift = 0.0f;
                if(!skip)
                {
                    // model time is converted to milliseconds; a failed lookup leaves the trace unshifted
                    try {
                        ms_shift = 1000.0f * (float) model.timeShift(shotID, refractor);

                        // Example: a model value of 0.015 gives ms_shift 15.0, and the trace's
                        // first sample coordinate moves by -15.0.
                        trace.data().addShiftToFirstSampleCoord(-ms_shift);
                    } catch (Exception e)
                    {
                        ms_shift = 0.0f;
                    }

                }
            }

        } catch (Exception e)
        {
            // A failure outside the per-trace lookup stops the loop, so earlier traces stay
            // shifted while later ones keep their timing.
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
     * Valid only for index 0, and only after work has stored an ensemble.
     */
    public boolean outputValid(int i) throws Exception
    {
        if (i != 0) return false;

        return ensemble != null;
    }

    /**
     * Index 0 gets the output's name; any other index gets a second fixed name.
     */
    public String outputName(int i) throws Exception
    {
        if (i == 0) return STRINGS[1];

        return STRINGS[10];
    }

    @Override
    public Ensemble output(int i) throws Exception
    {
        Ensemble output = null;
        if (i == 0) output = ensemble;

        return output;
    }

    /**
     * No-op: the editor panel holds no controls that would need reloading.
     */
    public void reloadEditorWidgetFromParams()
    {
        return;
    }


    /**
     * Text table filled once by the static initializer; every key, label and name in this class is
     * looked up here by index.
     */
    private final static String[] STRINGS;

    // decodes the string table used by this worker
    static {
        String[] table = new String[24];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = 8;
        int pos = -1;
        outer:
        while(true) {
            pos++;
            int key = 61;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            int mode = -1;
            // Each chunk is XORed character by character with key combined with one of seven masks
            // chosen by position modulo 7. The first pass uses key 61 and mode -1, and the second
            // pass uses key 91 and mode 0, assigning STRINGS when its data runs out.
            do {
                char[] chars = chunk.toCharArray();
                for(int idx = 0; idx < chars.length; idx++) {
                    int mask = switch(idx % 7) {
                        case 0 -> 112;
                        case 1 -> 100;
                        case 2 -> 106;
                        case 3 -> 57;
                        case 4 -> 25;
                        case 5 -> 69;
                        default -> 44;
                    };
                    chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                }
                chunk = new String(chars).intern();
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
                        chunkLength = 26;
                        pos = -1;
                        break;
                }
                key = 91;
                pos++;
                chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                mode = 0;
            } while(true);
        }
    }
}
