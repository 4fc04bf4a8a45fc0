package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MoveoutTrendWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener {
    protected Ensemble ensemble = null;
    protected float[] samples = null;
    protected LinearLayoutWidget layout;
    protected JCheckBox checkBox;
    protected SliderWidget slider;
    private static final String[] STRINGS;

    // decodes the string table
    static {
        String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0007';
        int position = -1;
        decode: while (true) {
            int key = 66;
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
                    if (limit <= index) {
                        String value = new String(buffer).intern();
                        int limitCopy = charCount;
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
                                chunkLength = '\u0003';
                                position = -1;
                                break;
                        }
                        key = 31;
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
                    switch (index % 7) {
                        case 0:
                            mask = 110;
                            break;
                        case 1:
                            mask = 86;
                            break;
                        case 2:
                            mask = 20;
                            break;
                        case 3:
                            mask = 54;
                            break;
                        case 4:
                            mask = 23;
                            break;
                        case 5:
                            mask = 72;
                            break;
                        default:
                            mask = 41;
                            break;
                    }
                    target[charIndex] = (char) (original ^ (activeKey ^ mask));
                    index++;
                }
            }
        }
    }

    public MoveoutTrendWorker2() {
        try {
            workerName = STRINGS[8];
            category = STRINGS[2];
            description = STRINGS[0];
            enabled = true;
            listening = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } // try/catch
    } // constructor

    public String uniqueID() {
        return STRINGS[7];
    } // uniqueID()

    public void handleMessenger(Messenger.Message message, Object w, Object d) {
        try {
            if (message == Messenger.Message.MoveoutTrendModified) {
                broadcast(this, STRINGS[4]);
            } // if
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } // try/catch
    } // handleMessenger()

    public void handleParameterWidgetChanged(Object w) {
    } // handleParameterWidgetChanged()

    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == checkBox) {
                getParametersFromWidget();
                broadcast(this, STRINGS[3]);
            } // if
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        } // try/catch
    } // actionPerformed()

    public void getParametersFromWidget() {
        try {
            if (layout == null) {
                return;
            } // if

            if (checkBox != null) {
                parameters.bool_put(STRINGS[5], checkBox.isSelected());
            } // if

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } // try/catch
    } // getParametersFromWidget()

    public boolean hasEditorWidget() {
        return true;
    } // hasEditorWidget() - add a widget to the param window?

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

    protected void work(Ensemble ensemble) throws Exception {
        try {
            this.ensemble = ensemble;

            parameters.bool_get(STRINGS[6], false);
            RefractionContext.getInstance().getMoveoutTrend().apply(this.ensemble, false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        } // try/catch
    } // work() - do work on the ensemble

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
        } catch (Exception e) {
            throw e;
        } // try/catch
    } // outputValid()
    public String outputName(int index) throws Exception {
        try {
            switch (index) {
                case 0:
                    return STRINGS[1];
            } // switch
        } catch (Exception e) {
            throw e;
        } // try/catch

        return STRINGS[9];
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

} // class
