/*
 * Builds a stacking workspace as a horizontal split: a left tool panel with stack selection,
 * stacking parameters, a basemap and a processing sequence, and a StackView on the right. A pick
 * on the map either loads the nearest CMP gather (when gathers are drawn) or moves the selected
 * bin of the current velocity model and rebins the traces around it. Either way the traces are
 * copied, passed through the sequence worker, and the result is shown with the parameters read
 * from the text fields. The left pane must be built before the view panel, because the view reads
 * the stack selector and options widget created there. Field values and viewer options are stored
 * under the project path: they are read in the constructor and written on every apply.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.LinearTransform;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Stack.SemblanceParameters;
import com.BrasaLin.Stack.StackManager;
import com.BrasaLin.Stack.VelocityModel;
import com.BrasaLin.Tools.ButtonSpec;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;
import com.BrasaLin.Windows.Java2D.AxisRange;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.SparseCmpPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Shared.SettingsStore;
import com.BrasaLin.Windows.Shared.ToolPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Every Swing, map and worker event reaches actionPerformed or handleGenericObjectListener, which
 * tell the sources apart by reference comparison against the fields below.
 */
public class StackPanel2 extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, StackManager.StackListener, FrameContent {
	//text table, stored in packed form: each entry is preceded by its length
	private static final String[] TEXT;
	static {
		// The table is sized for every entry of both packed strings. The second call starts at the
		// count returned by the first, so its entries follow on after the first block.
		String[] table = new String[63];
		int count = unpackText("", 4, 58, table, 0);
		unpackText("", 37, 16, table, count);
		TEXT = table;
	}

	/**
	 * Walks the packed string entry by entry. The first entry's length is given by firstLength,
	 * and each later entry is preceded by one char whose code is its length. Each char is XORed
	 * with key combined with a mask chosen by its position in the entry, and the mask cycle
	 * restarts every seven chars, so position 7 uses the same mask as position 0. The method
	 * returns the next free index, so the caller's array must have room for every entry.
	 */
	private static int unpackText(String packed, int firstLength, int key, String[] table, int count) {
		int length = packed.length();
		int entryLength = firstLength;
		int pos = 0;
		while (true) {
			// Math.min clips an entry whose length prefix runs past the end of the string, instead
			// of throwing.
			char[] chars = packed.substring(pos, Math.min(pos + entryLength, packed.length())).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0: mask = 91; break;
					case 1: mask = 114; break;
					case 2: mask = 116; break;
					case 3: mask = 84; break;
					case 4: mask = 115; break;
					case 5: mask = 30; break;
					default: mask = 54; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			// Interning makes equal entries share one String instance.
			table[count++] = new String(chars).intern();
			pos += entryLength;
			// A length char is read only when data remain after this entry, so the loop stops as
			// soon as the position reaches the end.
			if (pos >= length) return count;
			entryLength = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Lets other components reach the same worker that this panel runs on its traces.
	 */
	public EnsembleWorker_Sequence getWorker() {return sequenceWorker;}
	@Override
	public String getFrameTitle() {return TEXT[20];}
	@Override
	public String getFrameToolTip() {return TEXT[49];}
	@Override
	public String getFrameDescription() {return TEXT[34];}
	@Override
	public boolean isFrameEnabled() {return true;}

	//fields
	protected ToolPanel tabbedPane = new ToolPanel();
	/**
	 * Created in createLeftPane. It supplies sequenceWorker and stores its sequence under the
	 * project path.
	 */
	protected SequenceView sequenceWidget;
	protected JButton startButton;
	protected EnsembleOptionsWidget ensembleViewer;
	/**
	 * This panel listens to the worker, and a change to it turns the start button red until the
	 * job is run again.
	 */
	protected EnsembleWorker_Sequence sequenceWorker;
	protected JCheckBox tracesCheck, wiggleCheck;

	//saved settings
	protected ParameterTree parameters = new ParameterTree();
	/**
	 * Set in the constructor from the project path. It is read once at construction and written by
	 * each saveAndClose.
	 */
	protected String parameterPath;
	/**
	 * Ties each parameter field to a key and a default value, so the constructor can fill the
	 * fields and saveAndClose can write them back.
	 */
	protected SettingsStore settings = new SettingsStore();

	//parameter widgets
	protected GridLayoutWidget layoutWidget;
	/**
	 * These initial texts can be replaced when the constructor loads the bound settings.
	 */
	protected JTextField minOffsetField=new JTextField(TEXT[0]);
	protected JTextField maxOffsetField=new JTextField(TEXT[27]);
	protected JTextField traceCountField=new JTextField(TEXT[60]);
	protected JTextField minDistanceField=new JTextField("");
	protected JTextField maxDistanceField=new JTextField(TEXT[58]);
	protected JTextField stepField=new JTextField("");
	protected JTextField minVelocityField=new JTextField(TEXT[62]);
	protected JTextField maxVelocityField=new JTextField(TEXT[29]);
	protected JTextField depthField=new JTextField(TEXT[57]);
	/**
	 * Read only inside applyParameters, so toggling it has no effect until the parameters are
	 * applied.
	 */
	protected JCheckBox invertCheck=new JCheckBox(TEXT[43]);

	protected StackView viewPanel;
	protected MapPanel mapPanel = new MapPanel(false);
	protected JButton applyButton, refreshButton;
	/**
	 * Index 0 is the first fixed entry, and indexes 1 to 3 are spans of 3, 5 and 7. binEnsemble
	 * passes the selected index through unchanged.
	 */
	protected JComboBox<String> binCombo = new JComboBox<>();
	protected JCheckBox showGathersCheck = new JCheckBox(TEXT[19]);
	protected JButton openButton;
	protected StackSelector sourceSelector;
	protected AxisRange primaryLayer, secondaryLayer;

	//ensemble
	protected Ensemble traces = new Ensemble(), tracesCopy = new Ensemble(), result;

	//selected stack
	protected String stackKey;
	/**
	 * Shared with the rest of the application through RefractionContext. Every velocity model
	 * lookup here goes through it, using stackKey.
	 */
	protected StackManager stackManager;

	//keep track of user interactions (picking, dragging)
	protected ClickEventHandler pickHandler = new ClickEventHandler(1);
	protected DragEventHandler dragHandler = new DragEventHandler();

	//whether gathers have been plotted to the map (dependent on the user's options)
	protected boolean gathersShown = false;


	/**
	 * The left pane is created first because createViewPanel uses sourceSelector and
	 * ensembleViewer, which the left pane creates. Any exception is recorded and the constructor
	 * returns, which can leave the panel partly built.
	 */
	public StackPanel2() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			RefractionContext context = RefractionContext.getInstance();
			stackManager = RefractionContext.getInstance().getStackManager();
			stackManager.addListener(this);

			setLeftComponent(createLeftPane()); //control panel
			setRightComponent(createViewPanel()); //stack view

			//values to automatically save / recall
			parameterPath = context.projectPath() + TEXT[52];
			// The parameter file must be read before settings.load and
			// ensembleViewer.loadSettings, since both take their values from it.
			parameters.read(parameterPath);
			settings.bindField(TEXT[2], minOffsetField, TEXT[48]);
			settings.bindField(TEXT[24], maxOffsetField, TEXT[1]);
			settings.bindField(TEXT[39], traceCountField, TEXT[50]);
			settings.bindField(TEXT[30], minDistanceField, "");
			settings.bindField(TEXT[8], maxDistanceField, TEXT[3]);
			settings.bindField(TEXT[10], stepField, "");
			settings.bindField(TEXT[53], minVelocityField, TEXT[25]);
			settings.bindField(TEXT[28], maxVelocityField, TEXT[51]);
			settings.bindField(TEXT[18], depthField, TEXT[11]);
			// Loading after all fields are bound lets stored values overwrite the initial texts
			// given at declaration.
			settings.load(parameters.ParameterTree_get(TEXT[55]));
			ensembleViewer.loadSettings(parameters);

			Messenger.singleton().addListener(this);

			// Draws the basemap once, so the map appears before the user does anything.
			refreshDisplay();
		} catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
	/**
	 * Copies field values into settings and viewer options into the parameter tree, then writes
	 * the tree to disk. applyParameters calls it, so every apply also saves.
	 */
	public void saveAndClose() {
		try {
			settings.save();
			ensembleViewer.applySettings();
			parameters.save(parameterPath);
		} catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void onStackChanged(String semblanceKey, StackManager.StackChange changeType) {}

	/**
	 * Relies on sourceSelector and ensembleViewer already existing. On failure it records the
	 * exception and returns null.
	 */
	protected JComponent createViewPanel() {
		try {

			viewPanel = new StackView(this);
			viewPanel.setStackKey(sourceSelector.getStackKey());
			System.out.println(TEXT[22] + sourceSelector.getStackKey());
			viewPanel.setOptionsWidget(ensembleViewer);

			return viewPanel;
		} catch (Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	/**
	 * Each field reports Enter through actionPerformed, and that reapplies all the parameters at
	 * once rather than only the edited one.
	 */
	protected JComponent createParameterPanel() {
		try {
			GridLayoutWidget gridder = new GridLayoutWidget(0, TEXT[4]);
			int row=0;

			gridder.addSimple(row++, new JLabel(TEXT[56]), minOffsetField);
			gridder.addSimple(row++, new JLabel(TEXT[44]), maxOffsetField);
			gridder.addSimple(row++, new JLabel(TEXT[12]), traceCountField);
			gridder.addSimple(row++, new JLabel(TEXT[38]), minDistanceField);
			gridder.addSimple(row++, new JLabel(TEXT[15]), maxDistanceField);
			gridder.addSimple(row++, new JLabel(TEXT[17]), stepField);
			gridder.addSimple(row++, new JLabel(TEXT[37]), depthField);
			gridder.addSimple(row++, new JLabel(TEXT[5]), minVelocityField);
			gridder.addSimple(row++, new JLabel(TEXT[23]), maxVelocityField);

			invertCheck.addActionListener(this);
			minOffsetField.addActionListener(this);
			maxOffsetField.addActionListener(this);
			traceCountField.addActionListener(this);
			minDistanceField.addActionListener(this);
			maxDistanceField.addActionListener(this);
			stepField.addActionListener(this);
			minVelocityField.addActionListener(this);
			maxVelocityField.addActionListener(this);
			depthField.addActionListener(this);

			return gridder;
		} catch (Exception ex) {ExceptionMonitor.add(ex); return null;}
	}
	protected JComponent createControlPanel() {
		String[] sweepList = StackPanel.getLabels();
		try {


			LinearLayoutWidget vert = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			//stack selection
			sourceSelector = new StackSelector(this);
			vert.addComponent(sourceSelector, 0);
			// Starts with the selector's current stack, so the map and view show the same stack
			// from the first draw.
			stackKey = sourceSelector.getStackKey();

			vert.addComponent(createParameterPanel(), 0);

			LinearLayoutWidget buttonLayout;

			//load a stack file
			openButton = vert.createButton(TEXT[61], this, 0);

			//toggle gathers on the map
			vert.addComponent(showGathersCheck, 0);
			showGathersCheck.addActionListener(this);

			//select bin number
			LinearLayoutWidget binLayout = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, TEXT[47], 0);

			binCombo.addItem(TEXT[33]);
			// 3D projects offer square bin patches, and 2D projects offer runs of CMPs. For
			// example, lineBins = 2 gives span 5, which is formatted as 5 by 5 in 3D or as 5 in
			// 2D.
			if (RefractionContext.getInstance().is3D())
				for (int lineBins=1; lineBins<=3; lineBins++) {
					int span = lineBins*2+1;
					String text = String.format(TEXT[9], span, span);
					binCombo.addItem(text);
				}
			else
				for (int cmpBins=1; cmpBins<=3; cmpBins++) {
					int span = cmpBins*2+1;
					String text = String.format(TEXT[16], span);
					binCombo.addItem(text);
				}
			// Starts each session on the first entry and does not restore the previous choice.
			binCombo.setSelectedIndex(0);
			binLayout.addComponent(binCombo, 10);

			//map
			String mapLabel = TEXT[7];
			vert.addComponent(new JLabel(mapLabel), 0);
			mapPanel.setAxesVisible(false, false);
			mapPanel.setAxesVisible(false, false);
			vert.addComponent(mapPanel, 10);
			// Both handlers report back to this panel. They are attached to the map canvas in
			// refreshDisplay, not here.
			pickHandler.addListener(this);
			dragHandler.addListener(this);

			//buttons
			buttonLayout = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

			applyButton = buttonLayout.createButton(TEXT[26], this, 0);
			refreshButton = buttonLayout.createButton(TEXT[54], this, 0);

			buttonLayout.addStretch(10);

			//smaller font
			Tools_FontChanger.changeSizeOfFont(vert, -2, null, true);
			return vert;
		} catch (Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	/**
	 * The two checkboxes switch the trace and wiggle layers of the view through actionPerformed,
	 * without rerunning the worker.
	 */
	protected JComponent createDisplayPanel() {
		try {
			LinearLayoutWidget layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			String traceLabel = TEXT[36];
			String wiggleLabel = TEXT[31];
			tracesCheck = new JCheckBox(traceLabel);
			wiggleCheck = new JCheckBox(wiggleLabel);
			tracesCheck.setSelected(true);
			wiggleCheck.setSelected(false);
			tracesCheck.addActionListener(this);
			wiggleCheck.addActionListener(this);
			layoutWidget.addComponent(tracesCheck, 0);
			layoutWidget.addComponent(wiggleCheck, 0);

			//gap
			layoutWidget.createGapLabel(20);

			//trace options viewer
			ensembleViewer = new EnsembleOptionsWidget(TEXT[6]);
			layoutWidget.addComponent(ensembleViewer, 0);
			layoutWidget.addStretch(10);
			return layoutWidget;
		} catch (Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	//left pane
	protected JComponent createLeftPane() {
		try {
			RefractionContext context = RefractionContext.getInstance();
			String sequencePath = context.projectPath() + TEXT[45];

			LinearLayoutWidget parameterPanel = LinearLayoutWidget.vert(3, null);
			startButton = parameterPanel.createButton(TEXT[21], this, 0);

			sequenceWidget = new SequenceView(TEXT[46], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWidget.setDataPath(sequencePath);
			parameterPanel.addComponent(sequenceWidget, 10);
			sequenceWorker = sequenceWidget.getWorker();
			sequenceWorker.addListener(this);

			//default workers
			if (sequenceWorker.size()<1) {
				sequenceWorker.add(new AgcWorker());
				sequenceWorker.add(new AmplitudeWorker());
			}


			// createControlPanel creates sourceSelector and createDisplayPanel creates
			// ensembleViewer, and the constructor needs both before it calls createViewPanel.
			tabbedPane.addTool(ButtonSpec.Basemap, createControlPanel(), TEXT[35]);
			tabbedPane.addTool(ButtonSpec.Sequence, parameterPanel, TEXT[13]);
			tabbedPane.addTool(ButtonSpec.Wiggle, createDisplayPanel(), TEXT[14]);

			tabbedPane.setPreferredSize(new Dimension(300, 500));

			Tools_FontChanger.changeSizeOfFont(startButton, 2);

			return tabbedPane;
		} catch (Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	/**
	 * Reads every field into the view's semblance parameters. The lower limit given for each
	 * maximum is its minimum plus a margin, so a minimum velocity of 1500 makes 1600 the lower
	 * limit passed for the maximum velocity.
	 */
	protected void applyParameters() {
		try {
			SemblanceParameters params = viewPanel.getParameters();
			params.invert = invertCheck.isSelected();
			double minVelocity = Tools_Widget.extractDouble(minVelocityField, 0, 0.0, 25000.0);
			double maxVelocity = Tools_Widget.extractDouble(maxVelocityField, 0, minVelocity+100, 30000.0);
			params.setVelocityRange(minVelocity, maxVelocity);
			// The view gets the same velocity range as the parameters, so its axes match the
			// semblance computation.
			viewPanel.setVelocityRange(minVelocity, maxVelocity);

			double minOffset = Tools_Widget.extractDouble(minOffsetField, 1000.0, 10, 25000.0);
			double maxOffset = Tools_Widget.extractDouble(maxOffsetField, 7000.0, minOffset+100, 30000.0);
			int traceCount = Tools_Widget.extractInteger(traceCountField, 50, 20, 200);
			params.setOffsetRange(minOffset, maxOffset);
			params.setTraceCount(traceCount);

			double minDistance = Tools_Widget.extractDouble(minDistanceField, 100, 0.0, 3000.0);
			double maxDistance = Tools_Widget.extractDouble(maxDistanceField, 2000.0, minDistance+100.0, 100000.0);
			double step = Tools_Widget.extractDouble(stepField, 8.0, 1.0, 32.0);
			params.setDistanceRange(minDistance, maxDistance);
			params.setStep(step);

			double depth = Tools_Widget.extractDouble(depthField, 25.0, 5.0, 200.0);
			params.setDepth(depth);

			//save for the next run
			saveAndClose();
		} catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	//redraw the map with the current stack
	protected void refreshDisplay()  {
		try {
			RefractionContext context = RefractionContext.getInstance();
			PlotCanvas canvas = mapPanel.getCanvas();
			canvas.clear();
			canvas.reset();

			canvas.addPaintable(RefractionHelper.loadOverlay(TEXT[41]), -9999);
			canvas.addPaintable(RefractionHelper.loadOverlay(TEXT[42]), -9999);

			VelocityModel semblance = stackManager.getVelocityModel(stackKey);

			// Reset first, so that after gathers are hidden or the gather manager is empty, a pick
			// falls back to bin selection.
			gathersShown = false;
			if (showGathersCheck.isSelected()) {
				SparseCmpGatherManager manager = RefractionContext.getInstance().getGatherManager();
				if (manager.size() > 0) {
					SparseCmpPaintable gathers = new SparseCmpPaintable(manager);
					canvas.addPaintable(gathers, -9999);
					gathersShown = true;
				}
			}

			canvas.addPaintable(semblance, -9999);

			canvas.getStyle().setMapStyle(ChartStyle.MapStyle.Basemap);

			canvas.reset();

			canvas.reset();
			canvas.redraw();

			canvas.addEventHandler(pickHandler);
			canvas.addEventHandler(dragHandler);
		} catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void handleMessenger(Messenger.Message msgCode, Object sender, Object data) {
		//no messages are handled here
	}
	protected DatabaseConnection getSeismicDatabase() {
		try {
			return RefractionContext.getInstance().getDatabase();
		} catch (Exception ex) {ExceptionMonitor.add(ex); return null;}
	}
	@Override
	public void itemStateChanged(ItemEvent e) {

	}

	/**
	 * A returned name shorter than three characters counts as a cancelled choice. Otherwise the
	 * file is loaded into the current velocity model, saved through the stack manager, and the map
	 * is redrawn.
	 */
	protected void chooseStackFile() {
		try {

			String fileName = Tools_Chooser.getFileName();
			if (fileName.length()<3) return;

			VelocityModel layered = stackManager.getVelocityModel(stackKey);
			layered.load(fileName);
			stackManager.saveStack(stackKey);
			refreshDisplay();
		} catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource()==openButton) chooseStackFile();

			//gathers shown/hidden in map
			else if (e.getSource()==showGathersCheck) refreshDisplay();

			//start job
			else if (e.getSource()==startButton) {startButton.setForeground(Color.BLACK); runWorker(false);}

			//viewer display options
			else if (e.getSource()==tracesCheck) viewPanel.setTracesVisible(tracesCheck.isSelected());
			else if (e.getSource()==wiggleCheck) viewPanel.setWiggleVisible(wiggleCheck.isSelected());

			//text input
			else if (e.getSource()==minOffsetField 			|| e.getSource()==maxOffsetField 		|| e.getSource()==traceCountField
					|| e.getSource()==minDistanceField		|| e.getSource()==maxDistanceField
					|| e.getSource()==minVelocityField 		|| e.getSource()==maxVelocityField
					|| e.getSource()==stepField || e.getSource()==depthField || e.getSource()==applyButton) {applyParameters(); viewPanel.redraw(); viewPanel.updateLabels(); viewPanel.updateScale();}

			//read only when the parameters are applied
			else if (e.getSource()==invertCheck) {}

			//redraw the map
			else if (e.getSource()==refreshButton)
				refreshDisplay();

		} catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	//user picked a point on the map
	public void onPickEvent()  {
		String[] names = StackPanel.getLabels();
		try {
			VelocityModel layered = stackManager.getVelocityModel(stackKey);

			boolean binChanged = false;
			if (gathersShown) {
				RefractionContext context = RefractionContext.getInstance();
				SparseCmpGatherManager manager = context.getGatherManager();
				manager.selectNearestCMP(pickHandler.worldX, pickHandler.worldY, traces);

				//recompute the traces
				context.getDataset().traceTable().fillEnsembleHeaders(traces);
				context.loadEnsemble(traces, true, true);
				context.refreshEnsemble(traces);

				//reset map selection
				layered.selectNearest(manager.cmpX, manager.cmpY);

				//show in the stack view
				runWorker(true);
			} else
				binChanged = layered.selectNearest(pickHandler.worldX, pickHandler.worldY);

			if (binChanged) binEnsemble();

			PlotCanvas canvas = mapPanel.getCanvas();
			canvas.redraw();
			canvas.repaint();
		} catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
	/**
	 * The worker runs on tracesCopy, so traces keeps the loaded input and a later run with a
	 * different sequence starts from the same data. applyParameters runs before the redraw so that
	 * the view uses the current field values.
	 */
	protected void runWorker(boolean repaintNow) {
		String[] names = StackPanel.getLabels();
		try {
			//this worker may alter the contents; work on a copy to preserve original contents
			if (traces==null) {result=null;
			} else {
				traces.copyToOtherEnsemble(tracesCopy);
				result = sequenceWorker.work(tracesCopy);
			}

			applyParameters();
			viewPanel.setEnsemble(result);

			long start = System.currentTimeMillis();
			viewPanel.redraw();
			long stop = System.currentTimeMillis();

			System.out.println(TEXT[32] + (stop-start) + TEXT[59] + result.traceCount());

			viewPanel.updateLabels();
			viewPanel.updateScale();

			startButton.setForeground(Color.BLACK);
			startButton.repaint();
		} catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * Clears traces and refills them around the velocity model's selected point, then runs the
	 * worker. 3D converts the point to an inline and crossline, and 2D converts it to a CMP index.
	 * The combo index is passed as the bin offset, so index 2 corresponds to the 5-wide entry.
	 */
	public void binEnsemble() {
		String[] names = StackPanel.getLabels();
		try {
			prepareBinning();

			VelocityModel velocity = stackManager.getVelocityModel(stackKey);

			if (RefractionContext.getInstance().is3D()) {
				Grid3D_Conversion grid3D = RefractionContext.getInstance().grid3D();
				int binOffset = binCombo.getSelectedIndex();
				grid3D.setWorldLocation(velocity.selected.x, velocity.selected.y);
				traces.clearTraces(false);
				RefractionContext.getInstance().ensemble_Bin3D(traces, grid3D.inline, grid3D.crossline, binOffset, true);
			}else {
				LinearTransform transform = RefractionContext.getInstance().getTransform();
				int binOffset = binCombo.getSelectedIndex();
				int c = transform.indexOf(velocity.selected.x, velocity.selected.y);
				traces.clearTraces(false);
				RefractionContext.getInstance().ensemble_Bin2D(traces, c, binOffset, true);
			}
			runWorker(true);

		} catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
	public void prepareBinning() {

	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data) {
		try {
			if (sender==viewPanel) ;
			//stack selection changed
			else if (sender==sourceSelector) {
				System.out.println(TEXT[40]);
				stackKey = sourceSelector.getStackKey();
				viewPanel.setStackKey(stackKey);
				viewPanel.setEnsemble((Ensemble)null);
				refreshDisplay();
				return;
			}
			//map dragged
			else if (sender==dragHandler) {
				// A drag moves the velocity model only when the drag handler reports this key
				// code. Any other drag is ignored.
				if (dragHandler.keyCode!=82) return;
				VelocityModel semblance = stackManager.getVelocityModel(stackKey);
				semblance.moveBy(dragHandler.x, dragHandler.y);
				if (semblance.selected==null) prepareBinning();
				// The stack is refreshed after the move so the map repaint draws the shifted
				// model.
				stackManager.refreshStack(stackKey);
				mapPanel.getCanvas().repaint();
			}
			//worker settings changed
			else if (sender==sequenceWorker)
				startButton.setForeground(Color.red);

			//map picked
			else if (sender == pickHandler)
				onPickEvent();
		} catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

}
