/*
 * Builds a two-sided semblance workspace and routes its events. The left side is a tool panel with
 * the stack profile, a parameter form with a QC button, a sequence editor and pick controls; the
 * right side is tabs for a section view, a clickable plot, a gather view and three numbered view
 * panels. The current seismic line always comes from the stack panel and is pushed into the
 * viewing panels when the stack panel reports a change or a semblance-recomputed message arrives.
 * Clicking the plot selects the nearest trace in the section tab. The QC button copies the form
 * values into a QC action and hands it to the refraction context to run. All labels and defaults
 * come from a string table built once when the class is initialised.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.SectionInterpolator;
import com.BrasaLin.Stack.SemblanceParameters;
import com.BrasaLin.Stack.Trace;
import com.BrasaLin.Tools.ButtonSpec;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.ColorGrid;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Refraction.Picking.PickControl;
import com.BrasaLin.Windows.Shared.ToolPanel;
import com.BrasaLin.Windows.Stack.StackPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the listener for its own buttons, tab changes, messenger broadcasts and generic object
 * events, and tells the cases apart by event source or message type rather than by registering
 * separate listeners.
 */
public class SemblancePanel extends JSplitPane implements ItemListener, GenericObjectListener.Listener, Messenger.Listener, ActionListener, ChangeListener, FrameContent {

    @Override
    public String getFrameTitle() {
        return strings[18];
    }

    @Override
    public String getFrameToolTip() {
        // Tooltip and description share one table entry, so changing it affects both.
        return strings[19];
    }

    @Override
    public boolean isFrameEnabled() {
        return true;
    }

    @Override
    public String getFrameDescription() {
        return strings[19];
    }

    /**
     * Mutable box passed by reference to the gather and view panels, so an ensemble placed in it
     * is seen by all of them; this class never assigns the field itself.
     */
    public static class EnsembleHolder {
        public Ensemble ensemble;
    }
    protected EnsembleHolder holder = new EnsembleHolder();
    protected StackPanel stackPanel;
    protected ToolPanel controlPanel = new ToolPanel();
    protected SequenceView sequenceWidget;
    protected EnsembleWorker_Sequence sequenceWorker;
    protected JTabbedPane tabs = new JTabbedPane();
    protected PickControl pickControl;
    protected GridLayoutWidget parameterGrid;
    /**
     * These initialisers can read the string table because the static block that fills it runs at
     * class initialisation, before any instance exists.
     */
    protected JTextField startFreqField = new JTextField(strings[8]);
    protected JTextField endFreqField = new JTextField(strings[34]);
    protected JTextField traceCountField = new JTextField(strings[13]);
    protected JTextField nearOffsetField = new JTextField("");
    protected JTextField farOffsetField = new JTextField(strings[4]);
    protected JTextField binField = new JTextField("");
    protected JTextField minOffsetField = new JTextField(strings[26]);
    protected JTextField maxOffsetField = new JTextField(strings[7]);
    protected JTextField rateField = new JTextField(strings[24]);
    protected JButton runQcButton;
    protected SectionPanel sectionPanel;
    protected GatherPanel gatherPanel;
    protected ArrayList<ViewPanel> viewPanels = new ArrayList<>();
    protected JButton updateButton;
    protected MapPanel plotWidget;
    protected JLabel statusLabel = new JLabel("", SwingConstants.LEFT);
    
    protected ClickEventHandler pickHandler;
    
    /**
     * Returns null when the stack panel is not yet built or throws, so every caller must handle
     * null.
     */
    public SeismicLine getSeismicData() {
        try {
            return stackPanel.getSeismicLine();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    public SemblancePanel() {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try {
            // The left panel must be built first: it creates sequenceWorker, which the right panel
            // hands to the gather and view panels, and they would receive null otherwise.
            setLeftComponent(buildLeftPanel());
            setRightComponent(buildRightPanel());
            // Registers for application-wide broadcasts; handleMessenger filters them down to one
            // message type.
            Messenger.singleton().addListener(this);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected JComponent buildLeftPanel() {
        try {
            stackPanel = new StackPanel(false, this, 0);
            controlPanel.addTool(ButtonSpec.Profile, stackPanel, strings[15]);
            
            sequenceWidget = new SequenceView(strings[33], EnsembleWorker_Sequence.SequenceType.Interactive);
            sequenceWorker = sequenceWidget.getWorker();
            // Events from the worker come back through handleGenericObjectListener, where only the
            // pick handler and stack panel are acted on.
            sequenceWorker.addListener(this);
            controlPanel.addTool(ButtonSpec.Diagram, buildDiagramPanel(), strings[35]);
            controlPanel.addTool(ButtonSpec.Sequence, sequenceWidget, strings[36]);
            
            pickControl = new PickControl();
            controlPanel.addTool(ButtonSpec.PickControl, pickControl, strings[30]);
            
            return controlPanel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }
    
    protected JComponent buildRightPanel() {
        try {
            // Tab order matters: stateChanged and selectClosestTrace rely on the section panel
            // being tab 0 and the plot being tab 1.
            tabs.addChangeListener(this);
            
            sectionPanel = new SectionPanel(null);
            tabs.addTab(strings[17], sectionPanel);
            
            LinearLayoutWidget vertical = LinearLayoutWidget.vert(3, null);
            LinearLayoutWidget row = vertical.createHorizontal(3, null, 0);
            updateButton = row.createButton(strings[14], this, 0);
            row.addComponent(statusLabel, 10);
            
            plotWidget = new MapPanel(false);
            vertical.addComponent(plotWidget, 10);
            tabs.addTab(strings[10], vertical);
            
            gatherPanel = new GatherPanel(holder, null, sequenceWorker);
            tabs.addTab(strings[16], gatherPanel);
            
            // Replaces the list created by the field initialiser, so updateViews only sees the
            // three panels added here.
            viewPanels = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                ViewPanel viewPanel = new ViewPanel(holder, null, sequenceWorker);
                viewPanels.add(viewPanel);
                tabs.addTab(strings[22] + Integer.toString(i), viewPanel);
            }
            
            return tabs;
            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }
    
    protected JComponent buildDiagramPanel() {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(4, null);
            layout.addComponent(buildParameterPanel(), 0);
            
            JLabel helpLabel = new JLabel(strings[29]);
            helpLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            helpLabel.setBackground(Color.yellow);
            
            layout.addComponent(helpLabel, 0);
            
            // The button is stored so actionPerformed can recognise it by identity.
            runQcButton = layout.createButton(strings[0], this, 0);
            layout.addStretch(10);
            
            return layout;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }
    
    protected JComponent buildParameterPanel() {
        try {
            GridLayoutWidget grid = new GridLayoutWidget(0, strings[27]);
            int currentRow = 0;
            grid.addSimple(currentRow++, new JLabel(strings[25]), startFreqField);
            grid.addSimple(currentRow++, new JLabel(strings[3]), endFreqField);
            grid.addSimple(currentRow++, new JLabel(strings[20]), traceCountField);
            grid.addSimple(currentRow++, new JLabel(strings[2]), nearOffsetField);
            grid.addSimple(currentRow++, new JLabel(strings[6]), farOffsetField);
            grid.addSimple(currentRow++, new JLabel(strings[28]), binField);
            grid.addSimple(currentRow++, new JLabel(strings[32]), rateField);
            grid.addSimple(currentRow++, new JLabel(strings[9]), minOffsetField);
            grid.addSimple(currentRow++, new JLabel(strings[5]), maxOffsetField);
            return grid;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }
    
    /**
     * Reads each field into the given parameters, turning auto mode off first. Each read passes
     * the field, then three numbers, to the helper. Several later reads take a number derived from
     * an earlier one, so the order of reads must stay as it is. If any step throws, the setters
     * already called stay applied and the rest are skipped.
     */
    protected void applyParameters(SemblanceParameters parameters) {
        try {
            parameters.autoMode = false;
            double minOffset = Tools_Widget.extractDouble(minOffsetField, 0.0, 0.0, 25000.0);
            // The number passed after 0.0 is derived from minOffset, so a minOffset of 500 gives
            // 600 here.
            double maxOffset = Tools_Widget.extractDouble(maxOffsetField, 0.0, minOffset + 100.0, 30000.0);
            parameters.setOffsetRange(minOffset, maxOffset);
            
            double startFreq = Tools_Widget.extractDouble(startFreqField, 1000.0, 10.0, 25000.0);
            // As with the offsets, a startFreq of 1000 gives 1100 as the derived argument for
            // endFreq.
            double endFreq = Tools_Widget.extractDouble(endFreqField, 7000.0, startFreq + 100.0, 30000.0);
            int traceCount = Tools_Widget.extractInteger(traceCountField, 50, 20, 200);
            
            parameters.setFrequencyRange(startFreq, endFreq);
            parameters.setTraceCount(traceCount);
            
            double nearOffset = Tools_Widget.extractDouble(nearOffsetField, 100.0, 0.0, 3000.0);
            // A nearOffset of 100 gives 200 as the derived argument for farOffset.
            double farOffset = Tools_Widget.extractDouble(farOffsetField, 2000.0, nearOffset + 100.0, 100000.0);
            double binSize = Tools_Widget.extractDouble(binField, 8.0, 1.0, 32.0);
            
            parameters.setNearFarOffsets(nearOffset, farOffset);
            parameters.setBinSize(binSize);
            
            double rate = Tools_Widget.extractDouble(rateField, 25.0, 5.0, 200.0);
            parameters.setRate(rate);
            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void stateChanged(ChangeEvent e) {
        try {
            // Writes the selected tab index to standard output on every tab change.
            System.out.println(strings[1] + tabs.getSelectedIndex());
            // Index 1 is the plot tab, so switching to it always rebuilds the plot from the
            // current line.
            if (tabs.getSelectedIndex() == 1) {
                refreshPlot();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Only the QC button and the update button are acted on; events from any other source
            // are ignored.
            if (e.getSource() == runQcButton) {
                runQualityControl();
                return;
            }
            
            if (e.getSource() != updateButton) {
                return;
            }
            refreshPlot();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Rebuilds the plot from scratch each time. The canvas is cleared of paintables and handlers,
     * and content plus the click handler are added back only when the line exists, is loaded and
     * has at least one valid trace. Otherwise the status label explains which check failed, in
     * red.
     */
    public void refreshPlot() {
        try {
            statusLabel.setText(" ");
            statusLabel.setForeground(Color.red);
            SeismicLine lineData = getSeismicData();
            plotWidget.setTitle(strings[31]);
            
            PlotCanvas canvas = plotWidget.getCanvas();
            canvas.clear();
            canvas.clearEventHandlers();
            canvas.reset();
            
            // The click handler is created once and reused, because handleGenericObjectListener
            // recognises clicks by comparing the sender with this exact instance.
            if (pickHandler == null) {
                pickHandler = new ClickEventHandler(1);
                pickHandler.addListener(this);
            }
            
            // The chart style and redraw below apply whether or not there is something to plot
            if (lineData == null) {
                statusLabel.setText(strings[11]);
            } else if (lineData.getCache().isLoaded() == false) {
                statusLabel.setText(strings[12]);
            } else if (lineData.getInterpolator().getValidTraceCount() < 1) {
                statusLabel.setText(strings[23]);
            } else {
                ColorGrid grid = lineData.buildGrid();
                canvas.addPaintable(grid, -9999);
                canvas.addPaintable(lineData.getInterpolator(), -9999);
                // Re-added on each successful rebuild because clearEventHandlers above removed it.
                canvas.addEventHandler(pickHandler);
            }
            
            canvas.getStyle().setMapStyle(ChartStyle.MapStyle.Inverted);
            
            canvas.redraw();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Maps the last plot click to a trace index and shows it in the section tab. A line that is
     * null makes getInterpolator throw a NullPointerException, which is caught and reported.
     */
    protected void selectClosestTrace() {
        try {
            SeismicLine profileData = getSeismicData();
            SectionInterpolator interpolator = profileData.getInterpolator();
            
            // The click's world x is rounded to compare with integer trace positions, so 41.6
            // becomes 42.
            int traceIndex = (int) Math.round(pickHandler.worldX);
            
            int bestDelta = 100000;
            int bestIndex = 0;
            
            // Traces without picks are penalised so picked traces win close ties
            for (int i = 0; i < interpolator.getTraceCount(); i++) {
                Trace trace = interpolator.getTrace(i);
                int delta = Math.abs(trace.position - traceIndex);
                if (trace.getPickCount() < 1) {
                    delta += 10;
                }
                if (delta < bestDelta) {
                    bestDelta = delta;
                    bestIndex = i;
                }
            }
            
            sectionPanel.selectTrace(bestIndex);
            
            // Switches to tab 0 so the user sees the selected trace in the section panel.
            tabs.setSelectedIndex(0);
            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Checks that a line exists and has records, showing an error dialog and stopping otherwise.
     * It then fills the action's parameters from the form, makes the sequence worker read its own
     * widgets and attaches it before running the action, so the action sees current values from
     * both.
     */
    public void runQualityControl() {
        try {
            QcAction action = new QcAction();
            
            action.seismicLine = getSeismicData();
            if (action.seismicLine == null) {
                JOptionPane.showMessageDialog(null, strings[21], "", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            if (action.seismicLine.getRecordCount() < 1) {
                JOptionPane.showMessageDialog(null, strings[37], "", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            applyParameters(action.parameters);
            sequenceWorker.getParametersFromWidgets();
            action.sequenceWorker = sequenceWorker;
            RefractionContext.getInstance().runAction(action);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void itemStateChanged(ItemEvent e) {
        
    }
    
    /**
     * Each panel gets the stack panel's current line, which may be null, through a separate
     * getSeismicData call.
     */
    public void updateViews() {
        try {
            sectionPanel.setSeismicLine(getSeismicData());
            gatherPanel.setSeismicLine(getSeismicData());
            for (ViewPanel viewPanel : viewPanels) {
                viewPanel.setSeismicLine(getSeismicData());
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleMessenger(Messenger.Message message, Object sender, Object data) {
        try {
            // Only a recomputed profile semblance refreshes the views; every other broadcast is
            // ignored.
            if (message != Messenger.Message.ProfileSemblanceRecomputed) {
                return;
            }
            updateViews();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object data) {
        try {
            // Plot clicks select a trace; stack panel events refresh the views; senders other than
            // these two are ignored.
            if (sender == pickHandler) {
                selectClosestTrace();
                return;
            }

            if (sender != stackPanel) {
                return;
            }

            updateViews();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * Static accessors for an array of contexts; within this class the array is only set, to null,
     * during static initialisation.
     */
    private static RefractionContext[] sharedState;
    public static void setSharedState(RefractionContext[] state) {
        sharedState = state;
    }
    public static RefractionContext[] getSharedState() {
        return sharedState;
    }
    static private final String[] strings;
    static {
        // Decodes the packed string table: two segments of length-prefixed chunks, each with its own key
        String[] decoded = new String[38];
        // Counts the entries decoded so far and is the slot for the next one.
        int index = 0;
        String data = "";
        int end = "".length();
        // A char used as a number: its code gives the length of the first chunk.
        char chunkLength = '"';
        setSharedState(null);
        int key = 64;
        // Starts one before the data because each pass first increments pos to skip the length
        // character read for that chunk.
        int pos = -1;
        boolean secondSegment = false;
        while (true) {
            pos++;
            // Math.min stops the last chunk at the end of the data instead of running past it.
            char[] buf = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
            for (int n = 0; n < buf.length; n++) {
                int nInt;
                // The value combined with the segment key cycles with period seven over each
                // chunk's positions, restarting at every chunk.
                switch (n % 7) {
                    case 0: {
                        nInt = 105;
                        break;
                    }

                    case 1: {
                        nInt = 21;
                        break;
                    }

                    case 2: {
                        nInt = 78;
                        break;
                    }
                    case 3: {
                        nInt = 112;
                        break;
                    }
                    case 4: {
                        nInt = 55;
                        break;
                    }
                    case 5: {
                        nInt = 110;
                        break;
                    }
                    default: {
                        nInt = 91;
                        break;
                    }
                }

                buf[n] = (char) (buf[n] ^ (key ^ nInt));
            }

            // Interned so equal table entries share one String instance.
            decoded[index++] = new String(buf).intern();
            pos += chunkLength;
            // While data remains, the character just after the chunk gives the next chunk's
            // length, and the loop continues.
            if (pos < end) {
                chunkLength = data.charAt(pos);
                continue;
            }

            // Stops after the second segment; after the first, the decoder resets pos, length and
            // key and marks the second segment, so at most two segments are read.
            if (secondSegment) {
                break;
            }

            data = "";
            end = "".length();
            chunkLength = '\u001c';
            pos = -1;
            key = 91;
            secondSegment = true;
        }

        // Assigned once, after all entries are filled, to satisfy the final field.
        strings = decoded;
    }
}
