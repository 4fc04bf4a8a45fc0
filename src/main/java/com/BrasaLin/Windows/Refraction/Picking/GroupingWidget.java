package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.SyntheticEnsembleWorker;
import com.BrasaLin.Windows.Shared.SettingsStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class GroupingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
    private static final String[] strings;

    // Decodes the packed label and setting-key table.
    static {
        String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0018';
        int position = -1;
        int key = 44;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 94;
                        break;
                    default:
                        mask = 49;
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
            chunkLength = '\u0005';
            position = -1;
            key = 47;
        }
        strings = decoded;
    }

    protected SettingsStore binder = new SettingsStore();
    protected PickPlaneEnum pickPlane;
    protected String startValue;
    protected String endValue;
    protected EnsembleHeaderDictionary dictionary;
    protected Ensemble ensemble;
    protected EnsembleGroupManager groupManager;
    protected boolean active;
    protected GenericObjectListener broadcaster;
    protected JRadioButton noGroupingRadio;
    protected JRadioButton intervalRadio;
    protected JRadioButton countRadio;
    protected ButtonGroup radioGroup;
    protected SyntheticEnsembleWorker groupSelector;
    protected JTextField countField;
    protected boolean updating;

    public EnsembleGroupManager getGroupManager() {
        return this.groupManager;
    }

    public GenericObjectListener getListener() {
        return this.broadcaster;
    }

    public GroupingWidget() {
        super(LinearLayoutWidget.Direction.Vertical, 4, null);
        this.pickPlane = PickPlaneEnum.Shot;
        this.dictionary = new EnsembleHeaderDictionary();
        this.ensemble = null;
        this.groupManager = new EnsembleGroupManager();
        this.active = true;
        this.broadcaster = new GenericObjectListener();
        this.noGroupingRadio = new JRadioButton(strings[2]);
        this.intervalRadio = new JRadioButton(strings[0]);
        this.countRadio = new JRadioButton(strings[11]);
        this.radioGroup = new ButtonGroup();
        this.countField = new JTextField(strings[8]);
        this.updating = false;

        try {
            this.noGroupingRadio.addActionListener(this);
            this.intervalRadio.addActionListener(this);
            this.countRadio.addActionListener(this);
            this.countField.addActionListener(this);
            this.groupSelector = new SyntheticEnsembleWorker(0, strings[16]);
            this.groupSelector.getNotifier().addListener(this);
            this.groupSelector.addOption(PickPlaneEnum.Shot, strings[5], strings[9]);
            this.groupSelector.addOption(PickPlaneEnum.Receiver, strings[12], strings[6]);
            this.groupSelector.addOption(PickPlaneEnum.Bin, strings[3], strings[6]);
            this.radioGroup.add(this.noGroupingRadio);
            this.radioGroup.add(this.intervalRadio);
            this.radioGroup.add(this.countRadio);
            this.addComponent(this.noGroupingRadio, 0);
            this.createGapLabel(12);
            this.addComponent(this.intervalRadio, 0);
            this.addComponent(this.groupSelector, 0);
            this.createGapLabel(12);
            this.addComponent(this.countRadio, 0);
            GridLayoutWidget inner = this.createGridLayoutWidget(3, 0);
            inner.addSimple(0, new JLabel(strings[1]), this.countField);
            this.createGapLabel(12);
            this.addStretch(10);
            this.intervalRadio.setSelected(true);
            this.groupSelector.setEnabled(true);
            this.countField.setEnabled(false);
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            this.binder.bindField(strings[15], this.countField, strings[14]);
            this.binder.bind(strings[10], 1);
            this.binder.bind(strings[4], this.noGroupingRadio);
            this.binder.bind(strings[4], this.intervalRadio);
            this.binder.bind(strings[4], this.countRadio);
            this.binder.bind(strings[13], this.groupSelector, strings[3], strings[6]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void selectNoGrouping() {
        try {
            this.noGroupingRadio.setSelected(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public boolean isNoGrouping() {
        return this.noGroupingRadio.isSelected();
    }

    public void setEnsemble(Ensemble ensemble) {
        try {
            if(ensemble == null) {
                return;
            }

            this.ensemble = ensemble;
            this.groupSelector.setDictionary(ensemble.dictionary());
            this.applyGrouping();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }


    }

    public void loadParameters(ParameterTree tree) {
        try {
            this.binder.load(tree.ParameterTree_get(strings[7]));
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
            this.groupSelector.setPickPlane(pickPlane);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void applyGrouping() {
        try {
            this.groupManager.setParentEnsemble(this.ensemble);
            if(this.noGroupingRadio.isSelected()) {
                this.groupManager.prepareNoGrouping();
            } else {
                if(this.countRadio.isSelected()) {
                    int count = Tools_Widget.extractInteger(this.countField, 100, 10, 1000);
                    this.groupManager.prepareGroupsBasedOnCount(count);
                    return;
                }

                String key = this.groupSelector.getSelectedKey();
                String value = this.groupSelector.getSelectedText();
                this.groupManager.prepareGroupsBasedOnInteger(key, value);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void selectNoGroupingQuietly() {
        try {
            this.updating = true;
            this.noGroupingRadio.setSelected(true);
            this.updating = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        this.updating = false;
    }

    public void selectIntervalQuietly() {
        try {
            this.updating = true;
            this.intervalRadio.setSelected(true);
            this.updating = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        this.updating = false;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            this.groupSelector.setEnabled(this.intervalRadio.isSelected());
            this.countField.setEnabled(this.countRadio.isSelected());
            this.applyGrouping();
            this.broadcaster.broadcast(this, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void handleGenericObjectListener(Object source, Object args) {
        try {
            if(source == this.groupSelector) {
                this.applyGrouping();
                this.broadcaster.broadcast(this, null);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }
}
