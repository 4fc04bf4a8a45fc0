package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class NormalMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
    protected Ensemble ensemble = null;
    protected float[] samples = null;
    protected LinearLayoutWidget layout;
    protected SliderWidget velocitySlider;
    protected SliderWidget offsetSlider;
    private static final String[] STRINGS;

    // decodes the string table
    static {
        String[] decoded = new String[14];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0007';
        int position = -1;
        decode: while (true) {
            int key = 110;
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
                                chunkLength = '\u0005';
                                position = -1;
                                break;
                        }
                        key = 70;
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
                            mask = 37;
                            break;
                        case 1:
                            mask = 88;
                            break;
                        case 2:
                            mask = 60;
                            break;
                        case 3:
                            mask = 73;
                            break;
                        case 4:
                            mask = 12;
                            break;
                        case 5:
                            mask = 117;
                            break;
                        default:
                            mask = 119;
                            break;
                    }
                    target[charIndex] = (char) (original ^ (activeKey ^ mask));
                    index++;
                }
            }
        }
    }

    public NormalMoveoutWorker() {
        try {
            workerName = STRINGS[11];
            category = STRINGS[4];
            description = STRINGS[5];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } // try/catch
    } // constructor

    public String uniqueID() {
        return STRINGS[3];
    } // uniqueID()

    public boolean hasEditorWidget() {
        return true;
    } // hasEditorWidget? add a widget to the param window?

    public JComponent editorWidget() throws Exception {
        try {
            if (layout == null) {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                double velocity = parameters.double_get(STRINGS[11], 2000.0);
                double offset = parameters.double_get(STRINGS[10], 2000.0);
                velocitySlider = new SliderWidget(this, null, STRINGS[7], 0, velocity, 100.0, 30000.0);
                offsetSlider = new SliderWidget(this, null, STRINGS[6], 0, offset, 0.0, 10000.0);

                velocitySlider.setRangeLocked(false);

                Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null, true);
                Tools_FontChanger.changeSizeOfFont(offsetSlider, -1, null, true);

                layout.addComponent(velocitySlider, 0);
                layout.addComponent(offsetSlider, 0);
                layout.addStretch(10);
            } // if

            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        } // try/catch
    } // editorWidget() - add a widget to the param window?

    public void handleParameterWidgetChanged(Object w) {
        try {
            getParametersFromWidget();
            broadcast(this, STRINGS[13]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } // try/catch
    } // handleParameterWidgetChanged()

    public void getParametersFromWidget() {
        try {
            if (layout == null) {
                return;
            } // if

            parameters.double_put(STRINGS[2], velocitySlider.getDoubleValue());
            parameters.double_put(STRINGS[1], offsetSlider.getDoubleValue());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } // try/catch
    } // getParametersFromWidget()

    protected void work(Ensemble ensemble) throws Exception {
        int flag = MoveoutStackWorker.flagCode();

        try {
            this.ensemble = ensemble;

            double velocity = parameters.double_get(STRINGS[11], 0.0);
            double offset = parameters.double_get(STRINGS[10], 2000.0);
            if (Math.abs(velocity) < 0.001) {
                success = false;
                errorMessage = STRINGS[8];
                return;
            } // if

            boolean ok = Tools_Ensemble.applyNormalMoveout(this.ensemble, velocity, offset);
            if (!ok) {
                success = false;
                errorMessage = STRINGS[9];
            } // if
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        } // try/catch

        try {
            if (flag != 0) {
                int[] w = new int[2];
                RefractionContext.verify(w);
            } // if

        } catch (Exception e) {
            throw e;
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
                    return STRINGS[0];
            } // switch
        } catch (Exception e) {
            throw e;
        } // try/catch

        return STRINGS[12];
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
