package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.SyntheticEnsembleWorker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class PickingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
    private static final String[] strings;

    // Decodes the packed label and setting-key table.
    static {
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0006';
        int position = -1;
        int key = 36;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\b';
            position = -1;
            key = 19;
        }
        strings = decoded;
    }

    protected com.BrasaLin.Windows.Shared.SettingsStore binder = new com.BrasaLin.Windows.Shared.SettingsStore();
    protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
    protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
    protected GenericObjectListener broadcaster = new GenericObjectListener();
    protected JRadioButton noGroupingRadio;
    protected JRadioButton groupingRadio;
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected SyntheticEnsembleWorker shotSelector;
    protected SyntheticEnsembleWorker receiverSelector;
    protected SyntheticEnsembleWorker groupSelector;

    public EnsembleGroupManager getGroupManager() {
        return this.groupManager;
    }

    public GenericObjectListener getListener() {
        return this.broadcaster;
    }

    public PickingWidget() {
        super(LinearLayoutWidget.Direction.Vertical, 4, null);

        try {
            this.noGroupingRadio = new JRadioButton(strings[5]);
            this.groupingRadio = new JRadioButton(strings[18]);
            this.noGroupingRadio.addActionListener(this);
            this.groupingRadio.addActionListener(this);
            this.radioGroup.add(this.noGroupingRadio);
            this.radioGroup.add(this.groupingRadio);
            this.noGroupingRadio.setSelected(true);
            this.groupSelector = new SyntheticEnsembleWorker(3, strings[9]);
            this.shotSelector = new SyntheticEnsembleWorker(3, strings[10]);
            this.shotSelector.addOption(PickPlaneEnum.Shot, strings[20], strings[2]);
            this.shotSelector.addOption(PickPlaneEnum.Receiver, strings[12], strings[14]);
            this.receiverSelector = new SyntheticEnsembleWorker(3, strings[6]);
            this.receiverSelector.addOption(PickPlaneEnum.Shot, strings[1], strings[16]);
            this.receiverSelector.addOption(PickPlaneEnum.Receiver, strings[8], strings[21]);
            this.shotSelector.getNotifier().addListener(this);
            this.receiverSelector.getNotifier().addListener(this);
            this.groupSelector.getNotifier().addListener(this);
            this.addComponent(this.noGroupingRadio, 0);
            this.addComponent(this.shotSelector, 0);
            this.addComponent(this.receiverSelector, 0);
            this.createGapLabel(15);
            this.addComponent(this.groupingRadio, 0);
            this.addComponent(this.groupSelector, 0);
            this.createGapLabel(15);
            this.addStretch(12);
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            this.binder.bind(strings[0], 0);
            this.binder.bind(strings[13], this.noGroupingRadio);
            this.binder.bind(strings[13], this.groupingRadio);
            this.binder.bind(strings[15], this.groupSelector, strings[4], strings[19]);
            this.binder.bind(strings[11], this.shotSelector, strings[1], strings[14]);
            this.binder.bind(strings[17], this.receiverSelector, strings[1], strings[21]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void setRange(String startValue, String endValue) {
        try {
            this.groupSelector.setHeader(startValue, endValue);
            this.groupingRadio.setSelected(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public String getGroupingName() {
        return this.groupSelector.getSelectedKey();
    }

    public String getGroupingValue() {
        return this.groupSelector.getSelectedText();
    }

    public boolean isNoGrouping() {
        return this.noGroupingRadio.isSelected();
    }

    public void sortEnsemble(Ensemble ensemble) {
        RefractionContext[] contexts;
        contexts = PickControl.getContexts();

        try {
            if(ensemble == null) {
                return;
            }

            String value = this.shotSelector.getSelectedText();
            boolean integer = value.equalsIgnoreCase(strings[14]) || value.equalsIgnoreCase(strings[21]) || value.equalsIgnoreCase(strings[7]);
            if(integer) {
                ensemble.sortInt(0, this.shotSelector.getSelectedKey(), this.shotSelector.getSelectedText(), this.receiverSelector.getSelectedKey(), this.receiverSelector.getSelectedText());
                if(contexts != null) {
                    return;
                }
            }
            ensemble.sortDouble(0, this.shotSelector.getSelectedKey(), this.shotSelector.getSelectedText());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void setDictionary(EnsembleHeaderDictionary dictionary) {
        try {
            this.shotSelector.setDictionary(dictionary);
            this.receiverSelector.setDictionary(dictionary);
            this.groupSelector.setDictionary(dictionary);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void loadParameters(ParameterTree tree) {
        try {
            this.binder.load(tree.ParameterTree_get(strings[3]));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void clearSettings() {
        try {
            this.binder.reset();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void setPickPlane(PickPlaneEnum pickPlane) {
        try {
            this.pickPlane = pickPlane;
            this.shotSelector.setPickPlane(pickPlane);
            this.receiverSelector.setPickPlane(pickPlane);
            this.groupSelector.setPickPlane(pickPlane);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            this.broadcaster.broadcast(this, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void handleGenericObjectListener(Object sender, Object args) {
        try {
            this.broadcaster.broadcast(this, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }
}
