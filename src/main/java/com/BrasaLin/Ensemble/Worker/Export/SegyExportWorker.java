package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyExportWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener {
    protected boolean interactive;

    private static final String[] STRINGS;

    static {
        // Decodes the string table; every chunk after the first is preceded by its length.
        String[] strings = new String[18];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0013';
        int offset = -1;
        outer:
        while (true) {
            int key = 75;
            offset++;
            String chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                while (true) {
                    if (charCount <= position) {
                        String decoded = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                strings[index++] = decoded;
                                if ((offset += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(offset);
                                    break;
                                }
                                STRINGS = strings;
                                break outer;
                            default:
                                strings[index++] = decoded;
                                if ((offset += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(offset);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0007';
                                offset = -1;
                                break;
                        }
                        key = 34;
                        offset++;
                        chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (position % 7) {
                        case 0: {
                            mask = 108;
                            break;
                        }

                        case 1: {
                            mask = 24;
                            break;
                        }

                        case 2: {
                            mask = 105;
                            break;
                        }

                        case 3: {
                            mask = 57;
                            break;
                        }

                        case 4: {
                            mask = 66;
                            break;
                        }

                        case 5: {
                            mask = 52;
                            break;
                        }

                        default: {
                            mask = 46;
                            break;
                        }
                    }

                    chars[position] = (char) (chars[position] ^ (key ^ mask));
                    position++;
                }
            }
        }
    }

    protected Ensemble outputEnsemble = null;

    protected LinearLayoutWidget editorLayout = null;

    protected FileChooserWidget fileNameWidget;
    protected FileChooserWidget headerWidget;
    protected JTextField traceCountField;
    protected JTextField scaleField;

    protected Segy_Exporter exporter = null;

    public SegyExportWorker() {
        try {
            String[] strings = STRINGS;
            this.workerName = strings[2];
            this.category = strings[5];
            this.description = strings[13];
            this.interactive = false;
            this.isProcessor = false;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public void handleGenericObjectListener(Object source, Object data) {
    }

    @Override
    public String uniqueID() { return STRINGS[10]; }

    @Override
    public boolean hasEditorWidget() { return true; }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (this.editorLayout == null) {
                this.editorLayout = LinearLayoutWidget.vert(3, null);

                String[] strings = STRINGS;
                this.fileNameWidget = new FileChooserWidget(false, 3, strings[14], this);
                this.headerWidget = new FileChooserWidget(false, 3, strings[11], this);
                this.headerWidget.required = false;

                this.editorLayout.addComponent(this.fileNameWidget, 0);
                this.editorLayout.addComponent(this.headerWidget, 0);

                GridLayoutWidget gridLayoutWidget = new GridLayoutWidget(3, null);
                this.traceCountField = new JTextField();
                this.scaleField = new JTextField();

                int i = 0;
                gridLayoutWidget.addSimple(i++, new JLabel(strings[0]), this.traceCountField);
                gridLayoutWidget.addSimple(i++, new JLabel(strings[15]), this.scaleField);

                this.editorLayout.addComponent(gridLayoutWidget, 0);
                this.editorLayout.addStretch(10);

                String fileName = this.parameters.string_get(strings[9], "");
                String headerFile = this.parameters.string_get(strings[12], "");
                int traceCount = this.parameters.int_get(strings[16], 500);
                double scale = this.parameters.double_get(strings[8], 4.0D);

                scale = Math.max(scale, 1.0D);
                scale = Math.min(scale, 10.0D);
                this.scaleField.setText(Double.toString(scale));

                this.fileNameWidget.setPath(fileName);
                this.headerWidget.setPath(headerFile);
                this.traceCountField.setText(Integer.toString(traceCount));
            }

            return this.editorLayout;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);

            return null;
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (this.editorLayout == null) {
                return;
            }

            ParameterTree tree = this.parameters;
            String[] strings = STRINGS;
            tree.string_put(strings[9], this.fileNameWidget.getPath());

            tree = this.parameters;
            tree.string_put(strings[12], this.headerWidget.getPath());

            int bundleSize = Tools_Widget.extractInteger(this.traceCountField, 100, 0, 2000);
            tree = this.parameters;
            tree.int_put(strings[16], bundleSize);

            double scale = Tools_Widget.extractDouble(this.scaleField, 4.0D,
                    0.25D, 10.0D);
            tree = this.parameters;
            tree.double_put(strings[8], scale);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected void work(Ensemble ensemble) throws Exception {
        this.runState.enter();
        try {
            this.outputEnsemble = ensemble;

            if (this.sequence.sequenceType != EnsembleWorker_Sequence.SequenceType.Processing) {
                return;
            }

            if (this.exporter == null) {
                getParametersFromWidget();
                this.exporter = new Segy_Exporter();
                String[] strings = STRINGS;

                String fileName = this.parameters.string_get(strings[17], "");

                this.exporter.dictionary = new Segy_Dictionary();
                this.exporter.dictionary.setOpenFileName(fileName);
                this.exporter.headerFile = this.parameters.string_get(strings[4], "");
                this.exporter.traceCount = this.parameters.int_get(strings[1], 500);
                this.exporter.scaleFactor = (float) this.parameters.double_get(strings[7], 4.0D);
                this.exporter.prepareFile();
            }

            this.exporter.appendEnsemble(ensemble);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);

            this.success = false;

            this.errorMessage = exception.getMessage();
        }

        try {
            if (RefractionContext.getInstance() != null) {
                this.runState.exitWith(new RefractionContext[3]);
            }
        } catch (Exception exception) {
            throw passThrough(exception);
        }
    }

    public int outputCount() { return 1; }

    public boolean outputValid(int index) throws Exception {
        try {
            if (index != 0) return false;

            return this.outputEnsemble != null;
        } catch (Exception exception) {
            throw passThrough(exception);
        }
    }

    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return STRINGS[3];
            }
        } catch (Exception exception) {
            throw passThrough(exception);
        }
        return STRINGS[6];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                return this.outputEnsemble;
            }

            return null;
        } catch (Exception exception) {
            throw passThrough(exception);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    private static Exception passThrough(Exception e) {
        return e;
    }
}
