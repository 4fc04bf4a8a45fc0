package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIProcessor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.SyntheticEnsembleWorker;
import com.BrasaLin.Windows.Shared.SettingsStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PickingWidget2 extends LinearLayoutWidget implements ActionListener,
                                                                 GenericObjectListener.Listener,
                                                                 ItemListener,
                                                                 MouseListener
{

        /////////////////////////////////
        // FIELDS
        /////////////////////////////////

        protected JRadioButton allTracesButton = new JRadioButton(stringArray[24]);
        protected JRadioButton rangeButton = new JRadioButton(stringArray[9]);
        protected JRadioButton primaryHeaderButton = new JRadioButton(stringArray[8]);
        protected JRadioButton secondaryHeaderButton = new JRadioButton(stringArray[5]);
        protected ButtonGroup buttonGroup = new ButtonGroup();
        protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
        protected LinearLayoutWidget primaryRow;
        protected JComboBox<String> primaryCombo = new JComboBox<>();
        protected LinearLayoutWidget secondaryRow;
        protected JComboBox<String> secondaryCombo = new JComboBox<>();
        protected LinearLayoutWidget rangePanel;
        protected SyntheticEnsembleWorker pickModel;
        protected JTextField minField = new JTextField("");
        protected JTextField maxField = new JTextField(stringArray[16]);
        protected SettingsStore formBuilder = new SettingsStore();
        protected GenericObjectListener listener = new GenericObjectListener();
        protected boolean suppressEvents = false;

        /////////////////////////////////
        // PUBLIC METHODS
        /////////////////////////////////
        
        public PickingWidget2(String buttonLabel) 
        {
                super(Direction.Vertical, 3, buttonLabel);
                try
                {
                        // Create picking model.
                        
                        pickModel = new SyntheticEnsembleWorker(3, stringArray[26]);
                        pickModel.getNotifier().addListener(this);
                        
                        // Add buttons to group.
                        
                        buttonGroup.add(allTracesButton);
                        buttonGroup.add(rangeButton);
                        buttonGroup.add(primaryHeaderButton);
                        buttonGroup.add(secondaryHeaderButton);
                        
                        // Listen for changes.
                        
                        minField.addActionListener(this);
                        maxField.addActionListener(this);
                        allTracesButton.addActionListener(this);
                        rangeButton.addActionListener(this);
                        primaryHeaderButton.addActionListener(this);
                        secondaryHeaderButton.addActionListener(this);
                        
                        // Layout all traces button.

                        addComponent(allTracesButton, 0);
                        allTracesButton.setSelected(true);
                        
                        // Layout primary header.
                        
                        createGapLabel(20);
                        addComponent(primaryHeaderButton, 0);
                        primaryRow = createHorizontal(0, null, 0);
                        primaryRow.addComponent(new JLabel(stringArray[1]), 0);
                        primaryRow.addComponent(primaryCombo, 10);
                        primaryCombo.addItem(stringArray[0]);
                        for (int i = 1; i < 10; i++) {
                                primaryCombo.addItem(String.format(stringArray[19], i));
                        }
                        primaryCombo.setSelectedIndex(0);
                        primaryCombo.addItemListener(this);
                        
                        // Layout secondary header.
                        
                        createGapLabel(20);
                        addComponent(secondaryHeaderButton, 0);
                        secondaryRow = createHorizontal(0, null, 0);
                        secondaryRow.addComponent(new JLabel(stringArray[25]), 0);
                        secondaryRow.addComponent(secondaryCombo, 10);
                        secondaryCombo.addItem(stringArray[15]);
                        for (int i = 1; i < 10; i++) {
                                secondaryCombo.addItem(String.format(stringArray[10], i));
                        }
                        secondaryCombo.setSelectedIndex(0);
                        secondaryCombo.addItemListener(this);
                        
                        // Layout range.
                        
                        createGapLabel(20);
                        addComponent(rangeButton, 0);
                        rangePanel = createLinearLayoutWidget(Direction.Vertical, 3, null, 0);
                        rangePanel.addComponent(pickModel, 0);
                        LinearLayoutWidget col = rangePanel.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
                        col.addComponent(new JLabel(stringArray[21]), 0);
                        col.addComponent(minField, 10);
                        col.addComponent(new JLabel(stringArray[3]), 0);
                        col.addComponent(maxField, 10);
                        rangePanel.setEnabled(rangeButton.isSelected());
                        addStretch(10);

                        // Adjust fonts for all components.
                        
                        Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
                        
                        // Register widgets with the settings store.
                        
                        formBuilder.bind(stringArray[18], primaryCombo, 0);
                        formBuilder.bind(stringArray[11], secondaryCombo, 0);
                        formBuilder.bind(stringArray[28], 0);
                        formBuilder.bind(stringArray[14], allTracesButton);
                        formBuilder.bind(stringArray[14], primaryHeaderButton);
                        formBuilder.bind(stringArray[14], secondaryHeaderButton);
                        formBuilder.bind(stringArray[14], rangeButton);
                        formBuilder.bind(stringArray[7], pickModel, stringArray[20], stringArray[29]);
                        formBuilder.bindField(stringArray[13], minField, "");
                        formBuilder.bindField(stringArray[27], maxField, stringArray[23]);
                }
                catch (Exception e)
                {
                        ExceptionMonitor.add(e);
                }
        }
        
        /**
         * Returns true if primary header is selected.
         */
        
        public boolean isPrimaryHeaderSelected()
        {
                return primaryHeaderButton.isSelected();
        }
        
        /**
         * Loads parameters from a ParameterTree.
         */
        
        public void loadParameters(ParameterTree p)
        {
                try
                {
                        formBuilder.load(p.ParameterTree_get(stringArray[17]));
                }
                catch (Exception e)
                {
                        ExceptionMonitor.add(e);
                }
        }
        
        /**
         * Resets all settings for this widget.
         */
        
        public void reset()
        {
                try
                {
                    formBuilder.reset();
                }
                catch (Exception e)
                {
                        ExceptionMonitor.add(e);
                }
        }
        
        /**
         * Returns a count of traces picked.
         */
        
        public int countPickedTraces(Ensemble en)
        {
                int count = 0;
                int i = 0;
                int traceCount = 0;
                int primary = 0;
                int primaryIndex = 0;
                double value = 0;
                double minPicks = 0;
                double maxPicks = 0;
                EnsembleTrace trace = null;
                
                try
                {
                        if (en == null)
                                return 0;

                        // Count picked traces in all traces mode.

                        else if (allTracesButton.isSelected())
                                return en.traceCount();

                        // Count picked traces in secondary header mode.
                        
                        else if (secondaryHeaderButton.isSelected())
                        {
                                HybridGLIProcessor hybrid = RefractionContext.getInstance().getHybridGliProcessor();
                                if (hybrid.getDelayTimes().getCount() < 1)
                                        return 0;
                                
                                hybrid.getDelayTimes().writeHeader(en, stringArray[6]);
                                traceCount = en.traceCount();
                                EnsembleHeaderDictionary d = en.dictionary();
                                if (!d.containsEntry(stringArray[2], stringArray[12])) 
                                        return 0;
                                
                                primary = secondaryCombo.getSelectedIndex();
                                primaryIndex = d.getEntryIndex(stringArray[2], stringArray[12]);
                                for (i = 0; i < traceCount; i++)
                                {
                                        trace = en.trace(i);
                                        value = trace.header().getInt(primaryIndex);
                                        trace.paintInfo.visible = false;
                                        if (value >= 1) {
                                                if ((value == primary) || (primary == 0)) {
                                                        count++;
                                                }
                                        }
                                }
                                
                                return count;
                        }
                        
                        // Count picked traces in primary header mode.
                        
                        else if (primaryHeaderButton.isSelected())
                        {
                                DelayTimeCalculator calc = RefractionContext.getDelayTimeCalculator();
                                if (calc.getDelayTimeData().getCount() < 1)
                                        return 0;
                                
                                EnsembleHeaderDictionary d = en.dictionary();
                                traceCount = en.traceCount();
                                
                                if (!d.containsEntry(stringArray[2], stringArray[22])) 
                                        return 0;
                                
                                primary = primaryCombo.getSelectedIndex();
                                primaryIndex = d.getEntryIndex(stringArray[2], stringArray[4]);
                                for (i = 0; i < traceCount; i++)
                                {
                                        trace = en.trace(i);
                                        value = trace.header().getInt(primaryIndex);
                                        trace.paintInfo.visible = false;
                                        trace.paintInfo.enabled = false;
                                        if (value >= 1) {
                                                if ((value == primary) || (primary == 0)) {
                                                        count++;
                                                        trace.paintInfo.enabled = true;
                                                }
                                        }
                                }
                                
                                return count;
                        }
                        
                        // Count picked traces in range mode.
                        
                        else if (rangeButton.isSelected())
                        {
                                String headerGroup = pickModel.getSelectedKey();
                                String headerName = pickModel.getSelectedText();
                                if (!en.dictionary().containsEntry(headerGroup, headerName))
                                        return 0;
                                
                                traceCount = en.traceCount();
                                int headerIndex = en.dictionary().getEntryIndex(headerGroup, headerName);
                                minPicks = Tools_Widget.extractDouble(minField, 0, -1E+30, 1E+30);
                                maxPicks = Tools_Widget.extractDouble(maxField, 0, -1E+30, 1E+30);
                                for (i = 0; i < traceCount; i++)
                                {
                                        trace = en.trace(i);
                                        value = trace.header().getDouble(headerIndex);
                                        if (value >= minPicks) 
                                                if (value <= maxPicks) 
                                                {
                                                        count++;
                                                }
                                }
                                
                                return count;
                        }
                }
                catch (Exception e)
                {
                        ExceptionMonitor.add(e);
                }
                return 0;
        }
        
        /**
         * Applies the pick mask to the provided ensemble.
         */
        
        public void applyPickMask(Ensemble ensemble) 
        {
                EnsembleTrace trace = null;
                int traceCount = 0;
                int i = 0;
                double value = 0;
                double minPicks = 0;
                double maxPicks = 0;
                
                try
                {
                        if (ensemble == null)
                                return;

                        // Set all traces as shown.

                        for (i = 0; i < ensemble.traceCount(); i++)
                        {
                                trace = ensemble.trace(i);
                                trace.paintInfo.visible = true;
                                trace.paintInfo.enabled = true;
                        }
                        
                        // Select secondary header mode.

                        if (secondaryHeaderButton.isSelected())
                        {
                                HybridGLIProcessor c = RefractionContext.getInstance().getHybridGliProcessor();
                                if (c.getDelayTimes().getCount() < 1)
                                {
                                        allTracesButton.setSelected(true);
                                        return;
                                }
                                c.getDelayTimes().writeHeader(ensemble, stringArray[12]);
                                if (!ensemble.dictionary().containsEntry(stringArray[2], stringArray[12])) 
                                        return;
                                
                                traceCount = ensemble.traceCount();
                                int secondaryIndex = ensemble.dictionary().getEntryIndex(stringArray[2], stringArray[12]);
                                int secondary = secondaryCombo.getSelectedIndex();
                                for (i = 0; i < traceCount; i++) {
                                        trace = ensemble.trace(i);
                                        value = trace.header().getInt(secondaryIndex);
                                        trace.paintInfo.visible = false;
                                        if (value >= 1) {
                                                if ((value == secondary) || (secondary == 0)) {
                                                        trace.paintInfo.visible = true;
                                                }
                                        }
                                }
                        }
                        
                        // Select primary header mode.

                        else if (primaryHeaderButton.isSelected())
                        {
                                DelayTimeCalculator c = RefractionContext.getDelayTimeCalculator();
                                if (c.getDelayTimeData().getCount() < 1)
                                {
                                        allTracesButton.setSelected(true);
                                        return;
                                }
                                if (!ensemble.dictionary().containsEntry(stringArray[2], stringArray[4])) 
                                        return;
                                
                                traceCount = ensemble.traceCount();
                                int primaryIndex = ensemble.dictionary().getEntryIndex(stringArray[2], stringArray[4]);
                                int primary = primaryCombo.getSelectedIndex();
                                for (i = 0; i < traceCount; i++) {
                                        trace = ensemble.trace(i);
                                        value = trace.header().getInt(primaryIndex);
                                        trace.paintInfo.visible = false;
                                        trace.paintInfo.enabled = false;
                                        if (value >= 1) {
                                                if ((value == primary) || (primary == 0)) {
                                                        trace.paintInfo.visible = true;
                                                        trace.paintInfo.enabled = true;
                                                }
                                        }
                                }
                        }
                        
                        // Select range mode.

                        else if (rangeButton.isSelected())
                        {
                                String headerGroup = pickModel.getSelectedKey();
                                String headerName = pickModel.getSelectedText();
                                if (!ensemble.dictionary().containsEntry(headerGroup, headerName)) 
                                        return;
                                
                                traceCount = ensemble.traceCount();
                                int headerIndex = ensemble.dictionary().getEntryIndex(headerGroup, headerName);
                                minPicks = Tools_Widget.extractDouble(minField, 0, -1E+30, 1E+30);
                                maxPicks = Tools_Widget.extractDouble(maxField, 0, -1E+30, 1E+30);
                                for (i = 0; i < traceCount; i++) 
                                {
                                        trace = ensemble.trace(i);
                                        value = trace.header().getDouble(headerIndex);
                                        trace.paintInfo.visible = (value >= minPicks) && (value <= maxPicks);
                                }
                        }
                }
                catch (Exception e)
                {
                        ExceptionMonitor.add(e);
                }
        }
        
        /**
         * Empty MouseListener method.
         */
        
        public void mouseClicked(MouseEvent e) {}
        
        /**
         * Empty MouseListener method.
         */
        
        public void mouseEntered(MouseEvent e) {}
        
        /**
         * Empty MouseListener method.
         */
        
        public void mouseExited(MouseEvent e) {}
        
        /**
         * Empty MouseListener method.
         */
        
        public void mousePressed(MouseEvent e) {}
        
        /**
         * Empty MouseListener method.
         */
        
        public void mouseReleased(MouseEvent e) {}
        
        /**
         * Sets the header dictionary.
         */
        
        public void setHeaderDictionary(EnsembleHeaderDictionary dict) {
                try
                {
                        pickModel.setDictionary(dict);
                }
                catch (Exception e)
                {
                        ExceptionMonitor.add(e);
                }
        }

        
        /**
         * Gets the Listener for this object.
         */
        
        public GenericObjectListener getListener(){
                return listener;
        }
        
        /**
         * Selects a header for filtering based on the index.
         */
        
        public void selectIndex(int index) {
                try
                {
                        if ((index < 0) || (index >= primaryCombo.getItemCount())) {
                                return;
                        }
                        primaryCombo.setSelectedIndex(index);
                        secondaryCombo.setSelectedIndex(index);
                }
                catch (Exception e)
                {
                        ExceptionMonitor.add(e);
                }
        }
        
        /**
         * Sets the pick plane.
         */
        
        public void setPickPlane(PickPlaneEnum type) {
                try
                {
                        pickPlane = type;
                        pickModel.setPickPlane(type);
                }
                catch (Exception e)
                {
                        ExceptionMonitor.add(e);
                }
        }
        
        /**
         * Sets the range of the minimum and maximum values.
         */
        
        public void setRange(String minHeader, String maxHeader, double min, double max, boolean broadcast) {
                try
                {
                        try 
                        { 
                                suppressEvents = true;
                                pickModel.setHeader(minHeader, maxHeader);
                                minField.setText(Double.toString(min));
                                maxField.setText(Double.toString(max));
                                rangeButton.setSelected(true);
                                if (broadcast) {
                                        listener.broadcast(this, null);
                                }
                        } 
                        catch (Exception e) 
                        {
                                throw e;
                        } 
                        finally 
                        {
                                suppressEvents = false;
                        }
                }
                catch (Exception e)
                {
                        ExceptionMonitor.add(e);
                }
        }
        
        /**
         * Selects all traces, broadcasting if requested.
         */
        
        public void selectAllTraces(boolean broadcast) {
                try 
                {
                        try 
                        { 
                                suppressEvents = true;
                                allTracesButton.setSelected(true);
                                if (broadcast) {
                                        listener.broadcast(this, null);
                                }
                        } 
                        catch (Exception e) 
                        {
                                throw e;
                        } 
                        finally 
                        {
                                suppressEvents = false;
                        }
                }
                catch (Exception e)
                {
                        ExceptionMonitor.add(e);
                }
        }
        
        /**
         * Selects only primary header, broadcasting if requested.
         */
        
        public void selectPrimaryHeader(boolean broadcast) {
                try {
                        try {
                                suppressEvents = true;
                                primaryHeaderButton.setSelected(true);
                                primaryCombo.setSelectedIndex(0);
                                if (broadcast) {
                                        listener.broadcast(this, null);
                                }
                        }
                        catch (Exception e){
                                throw e;
                        }

                        finally {
                                suppressEvents = false;
                        }
                }
                catch (Exception e){
                        ExceptionMonitor.add(e);
                }
        }

        /**
         * Is called when any button is pressed or a range field is edited.
         */
        
        public void actionPerformed(ActionEvent event)
        {
                try 
                {
                        rangePanel.setEnabled(rangeButton.isSelected());
                        listener.broadcast(this, null);
                } 
                catch (Exception e) 
                {
                        ExceptionMonitor.add(e);
                }
        }
        
        /**
         * Listen to the header combo boxes.
         */
        
        public void itemStateChanged(ItemEvent event)
        {
                try 
                {
                        if (suppressEvents) {
                                return;
                        }
                        listener.broadcast(this, null);
                } 
                catch (Exception e) 
                {
                        ExceptionMonitor.add(e);
                }
        }
        
        /**
         * Listen to the model.
         */
        
        public void handleGenericObjectListener(Object sender, Object parameters)
        {
                try
                {
                        listener.broadcast(this, null);
                }
                catch (Exception e)
                {
                        ExceptionMonitor.add(e);
                }
        }
        /**
         * Decoded string table.
         */
        
        private static final String[] stringArray;

        static
        {
                // Each chunk holds length-prefixed segments, each XOR-decoded with the chunk key and a rotating mask.

                String[] chunks = { "", "" };
                char[] firstLengths = { '\u0011', '\u0006' };
                int[] keys = { 121, 20 };
                int[] mask = { 95, 82, 66, 65, 85, 48, 57 };
                String[] decoded = new String[30];
                int count = 0;
                for (int chunk = 0; chunk < chunks.length; chunk++)
                {
                        String encoded = chunks[chunk];
                        int length = encoded.length();
                        int segmentLength = firstLengths[chunk];
                        int position = 0;
                        while (true)
                        {
                                char[] chars = encoded.substring(position, Math.min(position + segmentLength, encoded.length())).toCharArray();
                                for (int k = 0; k < chars.length; k++)
                                {
                                        chars[k] = (char) (chars[k] ^ (keys[chunk] ^ mask[k % 7]));
                                }
                                decoded[count++] = new String(chars).intern();
                                position += segmentLength;
                                if (position >= length)
                                        break;
                                segmentLength = encoded.charAt(position);
                                position++;
                        }
                }
                stringArray = decoded;
        }
}
