/*
 * Stacks an ensemble with a velocity model and offers the result as the worker's only output. The
 * constructor reads its name, category, description and ID from a table built once by the static
 * initializer. work() stores the ensemble, takes the first model in the shared RefractionContext
 * list and passes both to a StackFilter. The output methods then hand back that stored ensemble.
 * The static flag is set while the table is built and is read by other workers through flagCode().
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackFilter;
import com.BrasaLin.Stack.VelocityModel;
import com.BrasaLin.Stack.VelocityModelList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class MoveoutStackWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener {
    /**
     * Set at the start of each work() call and returned by output(0); it stays null until work()
     * runs, so outputValid(0) is false before then.
     */
    protected Ensemble ensemble = null;
    protected float[] samples = null;
    protected LinearLayoutWidget layout;
    protected SliderWidget slider;
    /**
     * A single filter is created per worker and reused for every ensemble passed to work().
     */
    protected StackFilter filter = new StackFilter();
    /**
     * Shared by every instance; the static initializer sets it to 49 before any instance exists.
     */
    private static int flag;
    private static final String[] STRINGS;

    // decodes the string table
    static {
        // The six slots are filled in decode order; the constructor, uniqueID() and outputName()
        // read them by index.
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Length of the first chunk; after each chunk, the character that follows it gives the
        // length of the next.
        char chunkLength = '\u0017';
        setFlag(49);
        int position = -1;
        // Reaching the end of the first source switches to a second source with its own key and
        // first chunk length; the end of that second source assigns STRINGS and leaves the loop.
        decode: while (true) {
            int key = 25;
            position++;
            String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            int pass = -1;
            while (true) {
                int currentPass = pass;
                int passCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int currentKey = key;
                int index = 0;
                while (true) {
                    int limit = charCount;
                    char[] bufferCopy = buffer;
                    int keyCopy = currentKey;
                    charCount = limit;
                    // Once every character of the chunk has been transformed, the chunk becomes
                    // one table entry.
                    if (limit <= index) {
                        String value = new String(buffer).intern();
                        int limitCopy = charCount;
                        // A pass of -1 marks the first source and 0 the second; only the second
                        // pass can finish the table.
                        switch (currentPass) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break decode;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue decode;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\t';
                                position = -1;
                                break;
                        }
                        key = 126;
                        position++;
                        chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                        pass = 0;
                        break;
                    }
                    char[] target = buffer;
                    int activeKey = currentKey;
                    int charIndex = index;
                    char original = target[charIndex];
                    int mask;
                    // The mask cycles every seven characters, so characters at index 0, 7 and 14
                    // all use 112.
                    switch (index % 7) {
                        case 0:
                            mask = 112;
                            break;
                        case 1:
                            mask = 106;
                            break;
                        case 2:
                            mask = 86;
                            break;
                        case 3:
                            mask = 97;
                            break;
                        case 4:
                            mask = 90;
                            break;
                        case 5:
                            mask = 29;
                            break;
                        default:
                            mask = 95;
                            break;
                    }
                    // Each character is XORed with key XOR mask; at index 9 with key 25 the mask
                    // is 86, so the character is XORed with 25 ^ 86 = 79.
                    target[charIndex] = (char) (original ^ (activeKey ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * Marks the worker as enabled and listening; a failed lookup is logged, and the fields it did
     * not reach keep their earlier values.
     */
    public MoveoutStackWorker() {
        try {
            workerName = STRINGS[3];
            category = STRINGS[4];
            description = STRINGS[1];
            enabled = true;
            listening = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } // try/catch
    } // constructor

    public String uniqueID() {
        return STRINGS[0];
    } // uniqueID()

    /**
     * Messages, parameter changes and action events are accepted but cause no work.
     */
    public void handleMessenger(Messenger.Message message, Object w, Object d) {
    } // handleMessenger()

    public void handleParameterWidgetChanged(Object w) {
    } // handleParameterWidgetChanged()

    public void actionPerformed(ActionEvent e) {
    } // actionPerformed()

    @Override
    public void getParametersFromWidget() {
        try {
            // Without the editor panel there are no widgets to read; the panel holds no controls,
            // so nothing is read even once it exists.
            if (layout == null) {
                return;
            } // if

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } // try/catch
    } // getParametersFromWidget()

    public boolean hasEditorWidget() {
        return true;
    } // hasEditorWidget() - add a widget to the param window?

    /**
     * The panel is built on the first call and cached, so later calls return the same component.
     */
    public JComponent editorWidget() throws Exception {
        try {
            if (layout == null) {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                layout.addStretch(10);
            } // if

            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        } // try/catch
    } // editorWidget() - add a widget to the param window?

    /**
     * Failures are not thrown; they are logged, success is cleared and the exception message
     * becomes errorMessage.
     */
    protected void work(Ensemble ensemble) throws Exception {
        try {
            this.ensemble = ensemble;

            // An ensemble with no traces is stored but left unfiltered, so output(0) still returns
            // it.
            if (this.ensemble.traceCount() < 1) {
                return;
            } // if

            this.ensemble.trace(0).data().length();
            VelocityModelList models = RefractionContext.getInstance().getVelocityModels();
            // The first name in the list picks the model, so its position in the shared list
            // decides which model is used.
            String name = models.names().get(0);
            VelocityModel model = models.getModel(name);
            filter.process(this.ensemble, model, 0.0F, 35.0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        } // try/catch
    } // work() - do work on the ensemble

    /**
     * Only index 0 is a valid output; the three output methods give false, the fallback name or
     * null for any other index.
     */
    public int outputCount() {
        return 1;
    } // outputCount()
    public boolean outputValid(int index) throws Exception {
        try {
            switch (index) {
                case 0:
                    return ensemble != null;
            } // switch

            return false;
        }  catch (Exception e) {
            try {
                throw e;
            } catch (Exception r) {
                throw r;
            } // try/catch
        } // try/catch
    } // outputValid()
    public String outputName(int index) throws Exception {
        try {
            switch (index) {
                case 0:
                    return STRINGS[2];
            } // switch
        } catch (Exception e) {
            throw e;
        } // try/catch

        // Reached for every index except 0.
        return STRINGS[5];
    } // outputName()
    public Ensemble output(int index) throws Exception {
        try {
            switch (index) {
                case 0:
                    return ensemble;
            } // switch

            return null;
        } catch (Exception e) {
            throw e;
        } // try/catch
    } // output()

    public void reloadEditorWidgetFromParams() {
    } // reloadEditorWidgetFromParams()

    public static void setFlag(int value) {
        flag = value;
    }

    public static int getFlag() {
        return flag;
    }

    /**
     * Gives 78 only if the flag has been set to 0; after the static initializer sets 49 it gives
     * 0. NormalMoveoutWorker reads this value at the start of its work().
     */
    public static int flagCode() {
        if (getFlag() == 0) {
            return 78;
        } // if
        return 0;
    }

} // class
