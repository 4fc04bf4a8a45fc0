package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.InversionTraceScanner;
import com.BrasaLin.Data.TraceTable.RefractionTraceScanner;
import com.BrasaLin.Windows.Java2D.AxisRange;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.ClearPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GridOverlayPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.InversionPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ModelEditHandler;
import com.BrasaLin.Windows.Java2D.ChartStyle.MapStyle;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelBuilder;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.LinearTransform;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RefractionWindow2 extends JSplitPane implements GenericObjectListener.Listener,
        IParameterWidgetListener, ActionListener, ITraceTableScannerMonitor{
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[53];
        int count = decodeChunks("", '\u000e', 13, decoded, 0);
        decodeChunks("", '\f', 12, decoded, count);
        STRINGS = decoded;
    }

    /** Splits a packed string into length-prefixed chunks and decodes each one. */
    private static int decodeChunks(String packed, char firstLength, int key, String[] out, int count) {
        int length = packed.length();
        char chunkLength = firstLength;
        int index = 0;
        while (true) {
            out[count++] = decode(packed.substring(index, Math.min(index + chunkLength, packed.length())), key);
            index += chunkLength;
            if (index >= length) {
                return count;
            }
            chunkLength = packed.charAt(index);
            index++;
        }
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 1;
                    break;
                case 2:
                    mask = 60;
                    break;
                case 3:
                    mask = 63;
                    break;
                case 4:
                    mask = 40;
                    break;
                case 5:
                    mask = 123;
                    break;
                default:
                    mask = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    protected JTextField initialVelocityField = new JTextField(STRINGS[37]);
    protected JTextField gridSpacingField = new JTextField(STRINGS[24]);
    protected JProgressBar inversionProgressBar = new JProgressBar();
    protected JRadioButton cachedTracesRadio = new JRadioButton(STRINGS[34]);
    protected JRadioButton shortestPathRadio = new JRadioButton(STRINGS[25]);
    protected JRadioButton defaultRadio = new JRadioButton(STRINGS[42]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JCheckBox enableFilterCheck = new JCheckBox(STRINGS[16]);
    protected JTextField toleranceField = new JTextField(STRINGS[13]);
    protected JButton computeButton;
    protected ComboStringListWrapper tableColumnCombo;
    protected JProgressBar traceProgressBar = new JProgressBar();
    protected JComboBox<String> binSizeCombo = new JComboBox<>();
    protected ComboStringListWrapper secondaryColumnCombo;
    /** Background layer drawn on the map. */
    protected PointPaintable backgroundLayer = null;
    /** Second layer drawn on the map. */
    protected PointPaintable overlayLayer = null;
    /** Handles map click events to initiate ray tracing. */
    protected ClickEventHandler clickHandler;
    /** {@code Paintable} used to display traces on the trace plot. */
    protected EnsemblePaintable tracePaintable = new EnsemblePaintable();
    /** Overlay painted on the trace plot. */
    protected GridOverlayPaintable gridOverlay = new GridOverlayPaintable();
    /** Event handler for editing model points on the trace plot. */
    protected ModelEditHandler modelEventSource = new ModelEditHandler();
    /** Refraction model shown on the map and on the trace plot. */
    protected RefractionModel refractionModel = new RefractionModel();
    /** Most-recently clicked X position in world coordinates. */
    protected double lastX;
    /** Most-recently clicked Y position in world coordinates. */
    protected double lastY;
    /* ---- zoom navigation ----------------------------------------- */
    /** Sets the X range of the shot panel. */
    protected AxisRange zoomOutWidget;

    public RefractionWindow2()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try{
            RefractionContext context= RefractionContext.getInstance();
            refractionModel.load(context.modelSettings());
            selectedColumn = STRINGS[40];
            setRightComponent(createRightPanel());
            setLeftComponent(createMainPanel());
            loadBackgroundLayers();
            updateMap();
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }
    /** Tabbed pane containing the trace plot and the trend tabs. */
    protected JTabbedPane tabbedPane = new JTabbedPane();
    /* ---- interactive model building ------------------------------ */
    /** Model drawn on the shot panel while points are dragged. */
    protected ModelBuilder modelBuilder = new ModelBuilder();    protected Ensemble traceEnsemble = new Ensemble();

    /* ---- tomographic inversion layout widgets --------------------- */
    /** Layout holding the inversion fields and buttons. */
    protected LinearLayoutWidget inversionLayout;
    /** Grid holding the bin size and secondary column controls. */
    protected GridLayoutWidget parameterGrid;

    /** Column chosen in the secondary column combo. */
    protected String selectedColumn = "";

    protected MapPanel mapPanel = new MapPanel(false);

    protected AxisRange xAxisWidget;
    protected AxisRange yAxisWidget;
    protected JButton clearButton;
    protected MapPanel tracePanel = new MapPanel(false);

    public void saveModelFile(String filename) {
        try {
            refractionModel.saveFile(filename);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    public void exportModelFile(String filename) {
        try {
            refractionModel.exportFile(filename);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    public void refreshModel() {
        try {
            RefractionContext context= RefractionContext.getInstance();
            refractionModel.save(context.modelSettings());
            context.modelArchive().update(context.modelSettings());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    protected DatabaseConnection getDatabase(){
        try{
            return RefractionContext.getInstance().getDatabase();
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
        return null;
    }
    protected void resetTomography() {
        try {
            getInversionPaintable().clear();
            cachedTracesRadio.setEnabled(false);
            cachedTracesRadio.setSelected(false);
            Tools_Widget.setEnabled(parameterGrid,
                    !cachedTracesRadio.isSelected(), true);
            defaultRadio.setSelected(true);
            updateMap();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Receives progress callbacks from the trace table scanners and updates
     * whichever progress bar is currently active.
     */
    @Override
    public void setPercentDone(double dfPercent) {
        try {
            if (activeProgressBar != null) {
                System.out.println(STRINGS[21]+dfPercent);
                activeProgressBar.setValue((int) (10. * dfPercent));
                activeProgressBar.paintImmediately(0, 0, 777, 33);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setMessage(String stringMessage) {
        // Messages are not shown.
    }
    /**
     * Tracks which progress bar is currently active so that
     * {@code setPercentDone} directs its updates to the correct widget.
     * Set to {@code traceProgressBar} during computeTraceTable() and to
     * {@code inversionProgressBar} during runInversion().
     */
    protected javax.swing.JProgressBar activeProgressBar = null;
    protected void computeTraceTable() {
        try {
            if(refractionModel.pointCount(true)<1){
                JOptionPane.showMessageDialog(null,STRINGS[33],"",JOptionPane.ERROR_MESSAGE);
                return;
            }

            String traceTableColumn = tableColumnCombo.getSelectedString();
            int result = JOptionPane.showConfirmDialog(null,
                    STRINGS[26] + traceTableColumn + STRINGS[49],
                    "", JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION) {
                return;
            }

            activeProgressBar = traceProgressBar;
            float misfitTolerance = (float) Tools_Widget.extractDouble(toleranceField, 40., 5., 2000.);
            RefractionTraceScanner ri = new RefractionTraceScanner(traceTableColumn, misfitTolerance, refractionModel);
            ITraceTable th = RefractionContext.getInstance().getDataset().traceTable();
            ri.scan(th, this);
            activeProgressBar = null;
            traceProgressBar.setValue(0);
            JOptionPane.showMessageDialog(null,STRINGS[35],"",JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    protected void runInversion() {
        try {
            resetTomography();
            getInversionPaintable().clear();
            cachedTracesRadio.setEnabled(false);
            cachedTracesRadio.setSelected(false);
            InversionPaintable inv = getInversionPaintable();
            double v0 = Tools_Widget.extractDouble(initialVelocityField, 5000., 1., 20000.);
            double dx = Tools_Widget.extractDouble(gridSpacingField, 300., 1., 10000.);
            inv.setParameters(v0, dx);
            activeProgressBar = inversionProgressBar;
            InversionTraceScanner ti =
                    new InversionTraceScanner(inv);
            ITraceTable th = RefractionContext.getInstance().getDataset().traceTable();
            ti.scan(th, this);
            inv.invert();
            inv.updateImage();
            activeProgressBar = null;
            cachedTracesRadio.setEnabled(inv.hasModel());
            cachedTracesRadio.setSelected(inv.hasModel());
            Tools_Widget.setEnabled(parameterGrid,
                    !cachedTracesRadio.isSelected(), true);
            updateMap();
            inversionProgressBar.setValue(0);
            traceEnsemble.clearTraces(false);
            updateTracePlot();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        try {

            if (e.getSource() == enableFilterCheck || e.getSource()==toleranceField) {
                refractionModel.tolerance=Tools_Widget.extractDouble(toleranceField, 40., 5., 2000.);
                refractionModel.filterEnabled=enableFilterCheck.isSelected();
                tracePanel.getCanvas().redraw();
            }
            else if (e.getSource() == computeButton) {
                computeTraceTable();
            }
            else if (e.getSource() == runInversionButton) {
                runInversion();
            }
            else if (e.getSource() == cachedTracesRadio) {
                Tools_Widget.setEnabled(parameterGrid,
                        !cachedTracesRadio.isSelected(), true);
                updateMap();
                if(cachedTracesRadio.isSelected()){
                    refractionModel.clear();
                    traceEnsemble.clearTraces(false);
                    updateTracePlot();
                }
            }
            else if (e.getSource() == defaultRadio ||
                    e.getSource() == shortestPathRadio) {
                Tools_Widget.setEnabled(parameterGrid, true, true);
                updateMap();
            }
            else if(e.getSource() == clearButton){
                refractionModel.clear();
                updateTracePlot();
                updateMap();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    @Override
    public void handleParameterWidgetChanged(Object sourceWidget) {
    }


    /* ---- event listeners ----------------------------------------- */

    /** Rebuilds the model view on the shot panel from the current control points. */
    protected void redrawModelView() {
        try {
            modelBuilder.clear();
            modelBuilder.closed = false;
            for (int i = 0; i < modelEventSource.pointCount; i++) {
                modelBuilder.addPoint(modelEventSource.pointX[i], modelEventSource.pointY[i]);
            }
            modelBuilder.addPoint(modelEventSource.cursorX, modelEventSource.cursorY);
            modelBuilder.finish();

            MapPanel mapPanel = this.shotPanel;
            PlotCanvas canvas = mapPanel.getCanvas();
            mapPanel.setTitle(STRINGS[5]);
            mapPanel.setSubtitle(STRINGS[44]);
            ClearPaintable clearPaintable = new ClearPaintable();
            clearPaintable.horizontal = true;
            clearPaintable.vertical = true;
            canvas.clear();
            canvas.addPaintable(modelBuilder, 2000);
            canvas.addPaintable(clearPaintable, 2000);
            canvas.getStyle().setMapStyle(MapStyle.Inverted);
            canvas.redraw();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sourceObject, Object message) {
        try {
            // While dragging, only the model view is redrawn.
            if (sourceObject == modelEventSource && modelEventSource.dragging) {
                redrawModelView();
                return;
            }

            // Apply the edited model points.
            if (sourceObject == modelEventSource) {
                if (!modelEventSource.dragging) {
                    refractionModel.setModelPoints(modelEventSource.modelPointCount,
                            modelEventSource.modelX,
                            modelEventSource.modelY);
                    refractionModel.traceRays();
                    updateTracePlot();
                }
            }

            if (sourceObject == zoomInWidget) {
                shotPanel.getCanvas().getStyle().setYRange(zoomInWidget.minimum(),
                        zoomInWidget.maximum(), zoomInWidget.increment());
                shotPanel.getCanvas().redraw();
                return;
            }
            if (sourceObject == zoomOutWidget) {
                shotPanel.getCanvas().getStyle().setXRange(zoomOutWidget.minimum(),
                        zoomOutWidget.maximum(), zoomOutWidget.increment());
                shotPanel.getCanvas().redraw();
                return;
            }if (sourceObject == secondaryColumnCombo) {
                selectedColumn = secondaryColumnCombo.getSelectedString();
                updateTracePlot();

            }
            else if (sourceObject == keyHandler) {
                if (keyHandler.keyCode == KeyEvent.VK_R) {
                    refractionModel.removeNearest(keyHandler.x, keyHandler.y);
                    updateMap();
                    mapPanel.getCanvas().repaint();
                    if(refractionModel.source == null){
                        traceEnsemble.clearTraces(false);
                        updateTracePlot();
                    }
                }
            }
            else if (sourceObject == clickHandler) {
                this.handleClick();
            }
            else if (sourceObject == xAxisWidget ||
                    sourceObject == yAxisWidget) {
                updateTracePlot();
                return;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleClick(){
        try{
            traceEnsemble.clearTraces(false);
            lastX = clickHandler.worldX;
            lastY = clickHandler.worldY;
            if(defaultRadio.isSelected()){
                refractionModel.setLine(
                        clickHandler.clickX, clickHandler.clickY, lastX, lastY);
                refractionModel.traceRays();
                lastX = refractionModel.source.x;
                lastY = refractionModel.source.y;
                traceEnsemble.clearTraces(true);

                RefractionContext.getInstance().shotTable().selectNearestSpatialPoint(lastX,lastY);
                int shotCount = RefractionContext.getInstance().shotTable().nearestValue;
                RefractionContext.getInstance().ensemble_Shot(traceEnsemble,shotCount,false);

            }else if(RefractionContext.getInstance().is3D()){
                if(cachedTracesRadio.isSelected()){
                    getInversionPaintable().collectTraces(
                            traceEnsemble, clickHandler.clickX, clickHandler.clickY);
                    refractionModel.setLine(
                            getInversionPaintable().sourceX,
                            getInversionPaintable().sourceY,
                            getInversionPaintable().receiverX,
                            getInversionPaintable().receiverY);
                    refractionModel.traceRays();
                }else{
                    refractionModel.setLine(
                            clickHandler.clickX, clickHandler.clickY, lastX, lastY);
                    refractionModel.traceRays();

                    Grid3D_Conversion conv = RefractionContext.getInstance().grid3D();
                    conv.setWorldLocation(clickHandler.worldX,clickHandler.worldY);
                    int binType = binSizeCombo.getSelectedIndex();
                    RefractionContext.getInstance().ensemble_Bin3D(traceEnsemble, conv.inline,conv.crossline, binType,false);
                }
            }
            else{
                refractionModel.setLine(
                        clickHandler.clickX, clickHandler.clickY, lastX, lastY);
                refractionModel.traceRays();
                LinearTransform transform = RefractionContext.getInstance().getTransform();
                int clickIndex = transform.indexOf(clickHandler.worldX,clickHandler.worldY);
                int binType = binSizeCombo.getSelectedIndex();
                RefractionContext.getInstance().ensemble_Bin2D(traceEnsemble, clickIndex, binType,false);
            }
            updateTracePlot();
            PlotCanvas pc = mapPanel.getCanvas();
            pc.redraw();
            pc.repaint();
        } catch (Exception e)   {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Loads the background and overlay layers of the map.
     */
    protected void loadBackgroundLayers() {
        try {
            backgroundLayer = RefractionHelper.loadOverlay(STRINGS[11]);
            overlayLayer = RefractionHelper.loadOverlay(STRINGS[32]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Repaints the trace plot (traces, overlay and refraction model branches).
     */
    protected void updateTracePlot() {
        try {
            PlotCanvas plotCanvas = tracePanel.getCanvas();
            plotCanvas.clear();
            plotCanvas.clearEventHandlers();
            if (traceEnsemble.traceCount() < 1) {
                plotCanvas.redraw();
                return;
            }
            tracePaintable.setEnsemble(traceEnsemble);
            tracePaintable.setColumns(STRINGS[18],STRINGS[7]);
            tracePaintable.setColorColumn(STRINGS[48], selectedColumn);
            tracePaintable.symbolSize = 5;
            tracePaintable.color = Color.BLACK;
            tracePaintable.symbol = Java2D_PointSymbol.Plus;
            tracePaintable.connectPoints = false;
            tracePaintable.offset = 0.;
            plotCanvas.addPaintable(tracePaintable, -9999);
            gridOverlay.firstLineEnabled = true;
            gridOverlay.firstLineStart = -200.;
            gridOverlay.firstLineEnd = 0.;
            gridOverlay.secondLineEnabled = true;
            gridOverlay.secondLineStart = -100.;
            gridOverlay.secondLineEnd = 0.;
            plotCanvas.addPaintable(gridOverlay, -9999);
            refractionModel.tolerance=Tools_Widget.extractDouble(toleranceField, 40., 5., 2000.);
            refractionModel.filterEnabled=enableFilterCheck.isSelected();
            plotCanvas.addPaintable(refractionModel, RefractionModel.PaintMode.Branch.ordinal());
            plotCanvas.getStyle().setXRange(xAxisWidget.minimum(),xAxisWidget.maximum(),xAxisWidget.increment());
            plotCanvas.getStyle().setYRange(yAxisWidget.minimum(),yAxisWidget.maximum(),yAxisWidget.increment());
            plotCanvas.getStyle().setMapStyle(MapStyle.Inverted);
            plotCanvas.redraw();
            plotCanvas.clearEventHandlers();
            plotCanvas.resetSelection();
            plotCanvas.addEventHandler(modelEventSource);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Repaints the map panel.
     */
    protected void updateMap() {
        try {
            PlotCanvas plotCanvas = mapPanel.getCanvas();
            plotCanvas.clear();
            plotCanvas.clearEventHandlers();
            if (backgroundLayer != null) {
                plotCanvas.addPaintable(backgroundLayer,-9999);
            }
            if (overlayLayer != null) {
                plotCanvas.addPaintable(overlayLayer,-9999);
            }
            if(cachedTracesRadio != null &&
                    getInversionPaintable() != null &&
                    cachedTracesRadio.isSelected() &&
                    getInversionPaintable().hasModel()){
                plotCanvas.addPaintable(getInversionPaintable(),-9999);
            }
            plotCanvas.addPaintable(refractionModel,RefractionModel.PaintMode.Map.ordinal());
            plotCanvas.getStyle().setMapStyle(MapStyle.Basemap);
            plotCanvas.redraw();
            plotCanvas.clearEventHandlers();
            plotCanvas.resetSelection();
            plotCanvas.addEventHandler(clickHandler);
            plotCanvas.addEventHandler(keyHandler);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    protected void refreshModelRays() {
        try {
            if (!refractionModel.modelLoaded) return;
            if (refractionModel.source.rays == null) {
                refractionModel.setModelPoints(
                        refractionModel.modelX.length,
                        refractionModel.modelX,
                        refractionModel.modelY);
                refractionModel.traceRays();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    protected JComponent createRightPanel() {
        try {
            JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            splitter.setLeftComponent(createTracePanel());
            splitter.setRightComponent(createShotPanel());
            splitter.setOneTouchExpandable(true);
            return splitter;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }
    protected JComponent createShotPanel(){
        try {

            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
            /*---------------------------------------------------------*/
            LinearLayoutWidget zoomRow = layout.createHorizontal(0, null, 0);
            zoomInWidget = new AxisRange(STRINGS[22], STRINGS[39]);
            zoomInWidget.listener().addListener(this);
            zoomRow.addComponent(zoomInWidget, 2);
            zoomOutWidget = new AxisRange(STRINGS[1], STRINGS[52]);
            zoomOutWidget.listener().addListener(this);
            zoomRow.addComponent(zoomOutWidget,2);

            shotPanel.setControlsVisible(false);
            layout.addComponent(shotPanel,10);
            /*---------------------------------------------------------*/
            return layout;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    protected MapPanel shotPanel = new MapPanel(false);
    /** Sets the Y range of the shot panel. */
    protected AxisRange zoomInWidget;

    protected JComponent createTracePanel() {
        try {
            LinearLayoutWidget layout =
                    new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            /*---------------------------------------------------------*/
            LinearLayoutWidget controlRow = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
                    0,null,0);

            xAxisWidget = new AxisRange(STRINGS[27], STRINGS[17]);
            xAxisWidget.listener().addListener(this);
            yAxisWidget = new AxisRange(STRINGS[0], STRINGS[43]);
            yAxisWidget.listener().addListener(this);

            controlRow.addComponent(xAxisWidget,0);
            controlRow.addComponent(yAxisWidget,0);

            LinearLayoutWidget group = controlRow.createVertical(0,STRINGS[38],0);
            group.addComponent(enableFilterCheck,0);
            group.addHorzPair(new JLabel(STRINGS[30]),0,toleranceField,10);
            group.addStretch(10);
            enableFilterCheck.addActionListener(this);
            toleranceField.addActionListener(this);

            group = controlRow.createVertical(0,STRINGS[47],0);
            this.computeButton = group.createButton(STRINGS[19], this,0);
            this.tableColumnCombo = createColumnCombo();
            group.addHorzPair(new JLabel(STRINGS[2]),0,tableColumnCombo,10);
            group.addComponent(traceProgressBar,0);
            traceProgressBar.setMaximum(1000);
            traceProgressBar.setMinimum(0);
            group.addStretch(10);
            controlRow.addStretch(10);

            Tools_FontChanger.changeSizeOfFont(controlRow,-2,null,true);
            /*---------------------------------------------------------*/
            tracePanel.setAxesVisible(true, true);
            tracePanel.setControlsVisible(false);

            modelEventSource.addListener(this);
            modelEventSource.active=true;

            layout.addComponent(tracePanel,10);

            tabbedPane.addTab(STRINGS[15], layout);
            TrendPanel velocityPanel=new TrendPanel(refractionModel, TrendPanel.Mode.Velocity);
            tabbedPane.addTab(STRINGS[31], velocityPanel);
            TrendPanel timePanel=new TrendPanel(refractionModel, TrendPanel.Mode.Time);
            tabbedPane.addTab(STRINGS[41],timePanel);
            /*---------------------------------------------------------*/
            return tabbedPane;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Builds the left panel: the selection controls above the map.
     */
    protected JComponent createMainPanel() {
        try {
            JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            splitter.setMinimumSize(new java.awt.Dimension(300, 300));
            splitter.setPreferredSize(new java.awt.Dimension(300, 300));
            splitter.setTopComponent(createTopPanel());
            splitter.setBottomComponent(createBottomPanel());
            return splitter;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }


    protected JComponent createBottomPanel() {
        try {
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            layout.createLabel(STRINGS[14],2, 0);
            layout.createLabel(STRINGS[29], 2, 0);
            mapPanel.setAxesVisible(false,false);
            mapPanel.setControlsVisible(false);
            layout.addComponent(mapPanel, 10);
            LinearLayoutWidget hzLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
                    0,null,0);
            this.clearButton=hzLayout.createButton(STRINGS[36],this,0);
            hzLayout.addStretch(10);
            this.clickHandler = new ClickEventHandler(1);
            this.clickHandler.addListener(this);
            this.keyHandler = new KeyEventHandler();
            this.keyHandler.addListener(this);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }
    protected JComponent createEmptyPanel(){
        try{
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }


    protected KeyEventHandler keyHandler;

    protected JComponent createTopPanel() {
        try {
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            LinearLayoutWidget vpanel = layout.createVertical(
                    3, STRINGS[12], 0);
            vpanel.addComponent(cachedTracesRadio, 0);
            vpanel.addComponent(shortestPathRadio, 0);
            vpanel.addComponent(defaultRadio, 0);
            getInversionPaintable().restore();
            boolean refractionAvailable = RefractionContext.getInstance().is3D()&&getInversionPaintable().hasModel();
            // Grey out only "Cached Traces" when the inversion has no model yet;
            // the other two radios remain active in all contexts.
            cachedTracesRadio.setEnabled(refractionAvailable);
            cachedTracesRadio.setSelected(refractionAvailable);
            defaultRadio.setSelected(!refractionAvailable);
            if (RefractionContext.getInstance().is3D()) {
                this.inversionLayout=layout.createVertical(0,STRINGS[50],0);
                GridLayoutWidget grid = this.inversionLayout.createGridLayoutWidget(3,0);
                grid.addSimple(0,new JLabel(STRINGS[4]),this.initialVelocityField);
                grid.addSimple(1,new JLabel(STRINGS[23]),this.gridSpacingField);
                runInversionButton = inversionLayout.createButton(STRINGS[45], this,0);
                exportButton = inversionLayout.createButton(STRINGS[28], this,0);
                inversionLayout.addComponent(this.inversionProgressBar, 0);
                this.inversionProgressBar.setMaximum(1000);
                this.inversionProgressBar.setMinimum(0);
            }
            this.cachedTracesRadio.addActionListener(this);
            this.shortestPathRadio.addActionListener(this);
            this.defaultRadio.addActionListener(this);
            this.radioGroup.add(this.cachedTracesRadio);
            this.radioGroup.add(this.shortestPathRadio);
            this.radioGroup.add(this.defaultRadio);
            if (RefractionContext.getInstance().is3D()) {
                this.parameterGrid = layout.createGridLayoutWidget(0, STRINGS[20], 0);
            }
            else {
                this.parameterGrid = layout.createGridLayoutWidget(0, 0);
            }
            this.binSizeCombo.addItem(STRINGS[9]);
            if(RefractionContext.getInstance().is3D()){
                for(int i = 1; i < 11; i = i+1){
                    String binSizeLabel = String.format(STRINGS[51],2*i+1,2*i+1);
                    this.binSizeCombo.addItem(binSizeLabel);
                }
            }else{
                for(int i = 1; i < 11; i = i+1){
                    String binSizeLabel = String.format(STRINGS[46],2*i+1);
                    this.binSizeCombo.addItem(binSizeLabel);
                }
            }
            this.binSizeCombo.setSelectedIndex(2);
            this.secondaryColumnCombo =createColumnCombo();
            this.parameterGrid.addSimple(0,new JLabel(STRINGS[6]),this.binSizeCombo);
            this.parameterGrid.addSimple(1,new JLabel(STRINGS[10]),this.secondaryColumnCombo);
            Tools_Widget.setEnabled(this.parameterGrid,
                    !cachedTracesRadio.isSelected(), true);
            layout.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(layout,-2,null,true);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Creates a combo listing the columns of the current trace table.
     */
    protected ComboStringListWrapper createColumnCombo() {
        try {
            ComboStringListWrapper combo = new ComboStringListWrapper(STRINGS[8]);
            ITraceTable th = RefractionContext.getInstance().getDataset().traceTable();
            java.util.ArrayList<String> columnNames =
                    th.columns(STRINGS[3]);
            combo.setStringArray(columnNames);
            combo.listener().addListener(this);
            return combo;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }


    /*---- additional GUI components for tomographic inversion ----- */
    protected JButton runInversionButton;
    protected JButton exportButton;
    protected InversionPaintable getInversionPaintable() {
        try {
            return RefractionContext.getInstance().inversionPaintable();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }
}
