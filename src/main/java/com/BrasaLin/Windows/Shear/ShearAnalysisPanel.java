/*
 * Builds a horizontal split-pane page whose left tabs pick four input files, two angles and an
 * output path, host a sequence view, trace-view options and three pair plots, and whose right tab
 * shows an ensemble graph. Any file choice runs updateFileStatus. That method points the model at
 * the files and stores the paths in a ParameterTree file under the project path. It then enables
 * the trace inputs only when the first three files open and hold equal trace counts. Slider,
 * field, option and sequence changes then call updateTraces, which re-runs the model for one trace
 * and redraws the graph and plots. The run button instead hands the output path and progress bar
 * to the model for a full run.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPage;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;
import com.BrasaLin.Windows.Java2D.AxisRange;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A single instance listens to every widget it creates, so each handler below tells events apart
 * by comparing the event source with the stored component fields.
 */
public class ShearAnalysisPanel
   extends JSplitPane
   implements ActionListener, GenericObjectListener.Listener, ApplicationPage, ItemListener, ChangeListener {

   protected FileChooserWidget firstFileChooser;
   protected FileChooserWidget secondFileChooser;
   protected FileChooserWidget thirdFileChooser;
   protected FileChooserWidget fourthFileChooser;
   /**
    * The angle fields are read as degrees by updateTraces and turned into radians there.
    */
   protected JTextField firstAngleField = new JTextField(STRINGS[24]);
   protected JTextField secondAngleField = new JTextField("");
   protected JLabel firstTraceCountLabel = new JLabel("", SwingConstants.CENTER);
   protected JLabel secondTraceCountLabel = new JLabel("", SwingConstants.CENTER);
   protected JLabel thirdTraceCountLabel = new JLabel("", SwingConstants.CENTER);
   protected JLabel fourthTraceCountLabel = new JLabel("", SwingConstants.CENTER);
   protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
   /**
    * Shared by every handler: file names, the valid flag, angles and output path are written into
    * it, and its three sets' ensembles are what the graph and pair plots show.
    */
   protected SyntheticEnsembleWorker model;
   protected String settingsPath;
   /**
    * Holds file paths and angles between sessions; it is loaded from and saved back to
    * settingsPath.
    */
   protected ParameterTree settings;
   protected SequenceView sequenceWidget;
   protected JComboBox <String> firstIndexCombo;
   protected JComboBox <String> secondIndexCombo;
   protected EnsembleOptionsWidget traceWidget;
   protected EnsembleGraph ensembleView;
   /**
    * Row and column counts handed to the EnsembleGraph when it is built; itemStateChanged also
    * loops over the column count.
    */
   protected int ensembleRowCount;
   protected int ensembleColumnCount;
   protected JTextField traceIndexField;
   protected JTextField binCountField;
   protected JSlider traceSlider;
   /**
    * Checked in stateChanged to skip slider events; no code here sets it to true.
    */
   protected boolean sliderUpdating;
   protected AxisRange rangeSelector;
   protected PairPlot firstPairPlot;
   protected PairPlot secondPairPlot;
   protected PairPlot thirdPairPlot;
   protected JTextField outputPathField;
   protected JButton browseButton;
   protected JButton runButton;
   protected JProgressBar progressBar;
   /**
    * Page index reported through ApplicationPage; it starts at 1 and only setPageIndex changes it.
    */
   protected int channel;

   public ShearAnalysisPanel() {
      super(JSplitPane.HORIZONTAL_SPLIT);
      model = new SyntheticEnsembleWorker();
      settingsPath = "";
      settings = new ParameterTree();
      ensembleRowCount = 6;
      ensembleColumnCount = 4;
      traceIndexField = new JTextField("");
      binCountField = new JTextField(STRINGS[29]);
      traceSlider = new JSlider();
      sliderUpdating = false;
      outputPathField = new JTextField("");
      browseButton = new JButton(STRINGS[34]);
      runButton = new JButton(STRINGS[6]);
      progressBar = new JProgressBar();
      channel = 1;
      try {
         // The settings file lives in the current project's directory, so each project keeps its
         // own file paths and angles.
         settingsPath = RefractionContext.getInstance().projectPath() + STRINGS[37];
         settings.read(settingsPath);
         // The left side must be built first: createSelectionPanel creates traceWidget, which the
         // ensemble tab on the right passes to setOptions, and createLeftComponent assigns
         // model.sequence, which is subscribed below.
         setLeftComponent(createLeftComponent());
         setRightComponent(createRightComponent());
         firstFileChooser.setPath(settings.string_get(STRINGS[0], ""));
         secondFileChooser.setPath(settings.string_get(STRINGS[21], ""));
         thirdFileChooser.setPath(settings.string_get(STRINGS[52], ""));
         fourthFileChooser.setPath(settings.string_get(STRINGS[46], ""));
         firstAngleField.setText(settings.string_get(STRINGS[53], STRINGS[58]));
         secondAngleField.setText(settings.string_get(STRINGS[31], ""));
         // Needs both halves in place, because it reads the file choosers and rebinds the ensemble
         // view.
         updateFileStatus();
         // Subscribing only after the model's sequence has been replaced by the sequence view's
         // worker lets sequence changes reach handleGenericObjectListener.
         model.sequence.addListener(this);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   protected JComponent createRightComponent() {
      try {

         JTabbedPane tabs = new JTabbedPane();
         tabs.addTab(STRINGS[3], createEnsembleTab());
         return tabs;

      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * The bin count field, trace index field and slider sit on one row above the graph. Their
    * events come back to actionPerformed or stateChanged.
    */
   protected JComponent createEnsembleTab() {
      try {

         LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

         // Bin count and trace to view
         LinearLayoutWidget row = layout.createHorizontal(0, null, 0);
         row.addComponent(new JLabel(STRINGS[12]), 0);
         row.addComponent(binCountField, 2);
         row.addComponent(new JLabel(STRINGS[9]), 0);
         row.addComponent(traceIndexField, 2);
         row.addComponent(traceSlider, 7);
         traceIndexField.addActionListener(this);
         binCountField.addActionListener(this);
         traceSlider.addChangeListener(this);

         // Make the ensemble view
         ensembleView = new EnsembleGraph(ensembleRowCount);
         ensembleView.setColumnCount(ensembleColumnCount);
         // Starts column 0 on selection 1, matching the combo boxes, which also start at index 1.
         ensembleView.setSelection(0, 1);
         ensembleView.setOptions(traceWidget);
         layout.addComponent(ensembleView, 10);

         return layout;

      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   protected JComponent createLeftComponent() {
      try {

         JTabbedPane tabs = new JTabbedPane();

         // File selection tab
         tabs.addTab(STRINGS[22], createFileTab());

         // Sequence tab
         sequenceWidget = new SequenceView(STRINGS[19], EnsembleWorker_Sequence.SequenceType.Interactive);
         // Replaces the model's own sequence worker with the one driven by this view, so the model
         // and the tab share one sequence object.
         model.sequence = sequenceWidget.getWorker();
         tabs.addTab(STRINGS[11], sequenceWidget);

         // Trace selection tab
         tabs.addTab(STRINGS[32], createSelectionPanel());

         // Pair plot tab
         tabs.addTab(STRINGS[25], createPlotTab());

         return tabs;

      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * The three plots are filled in updateTraces from trace 0 of each pair of sets and rescaled in
    * handleGenericObjectListener when the range changes.
    */
   protected JComponent createPlotTab() {
      try {
         LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
         firstPairPlot = new PairPlot();
         secondPairPlot = new PairPlot();
         thirdPairPlot = new PairPlot();
         layout.addComponent(firstPairPlot, 5);
         layout.addComponent(secondPairPlot, 5);
         layout.addComponent(thirdPairPlot, 5);
         return layout;
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   protected JComponent createSelectionPanel() {
      try {

         LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

         // View options
         traceWidget = new EnsembleOptionsWidget(STRINGS[33]);
         traceWidget.getChangeListener().addListener(this);
         layout.addComponent(traceWidget, 0);

         // First index
         firstIndexCombo = new JComboBox < String > ();
         firstIndexCombo.addItem(STRINGS[48]);
         // Adds entries "1" to "4" after the first item, giving indices 0 to 4. itemStateChanged
         // uses the selected index as the graph mode.
         for (int i = 1; i < 5; i++)
            firstIndexCombo.addItem(Integer.toString(i));
         // The starting selection is set before the listener is attached, so building the panel
         // does not trigger a redraw.
         firstIndexCombo.setSelectedIndex(1);
         firstIndexCombo.addItemListener(this);

         // Second index
         secondIndexCombo = new JComboBox < String > ();
         secondIndexCombo.addItem(STRINGS[16]);
         // Adds four formatted entries after the first item, giving indices 0 to 4.
         // itemStateChanged applies the selected index as the graph selection.
         for (int i = 1; i <= 4; i++)
            secondIndexCombo.addItem(String.format(STRINGS[5], i));
         secondIndexCombo.setSelectedIndex(1);
         secondIndexCombo.addItemListener(this);

         // Set them up
         GridLayoutWidget grid = new GridLayoutWidget(0, STRINGS[54]);
         grid.addSimple(1, new JLabel(STRINGS[36]), firstIndexCombo);
         grid.addSimple(2, new JLabel(STRINGS[26]), secondIndexCombo);
         layout.addComponent(grid, 0);
         
         // Range selector
         rangeSelector = new AxisRange(STRINGS[28], STRINGS[13]);
         rangeSelector.listener().addListener(this);
         // Initial axis range is -70 to 100; later changes reach handleGenericObjectListener
         // through the selector's listener.
         rangeSelector.setRange(-70.0, 100.0);
         layout.addComponent(rangeSelector, 0);
         layout.addStretch(9);

         // Make everything a bit smaller
         Tools_FontChanger.changeSizeOfFont(layout, -2, null, true, true);
         return layout;
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      try {

         int firstIndex = firstIndexCombo.getSelectedIndex();
         int secondIndex = secondIndexCombo.getSelectedIndex();
         for (int i = 0; i < ensembleColumnCount; i++) {
            ensembleView.setSelection(i, secondIndex);
            ensembleView.mode = firstIndex;
         }
         ensembleView.redraw();

      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Four file choosers report back through handleGenericObjectListener, since this panel is
    * passed to each of them. The angle fields, browse button and run button report through
    * actionPerformed.
    */
   protected JComponent createFileTab() {
      try {
         LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

         // Make the chooser objects
         firstFileChooser = new FileChooserWidget(false, true, 0, STRINGS[35], this);
         secondFileChooser = new FileChooserWidget(false, true, 0, STRINGS[38], this);
         thirdFileChooser = new FileChooserWidget(false, true, 0, STRINGS[1], this);
         // Unlike the other three choosers, this one is built with false as its second flag. The
         // fourth file also plays no part in the validity checks in updateFileStatus.
         fourthFileChooser = new FileChooserWidget(false, false, 0, STRINGS[50], this);
         layout.addComponent(firstFileChooser, 0);
         layout.addComponent(secondFileChooser, 0);
         layout.addComponent(thirdFileChooser, 0);
         layout.addComponent(fourthFileChooser, 0);

         // File status
         GridLayoutWidget grid = layout.createGridLayoutWidget(0, STRINGS[57], 0);
         int i = 0;
         grid.addSimple(i++, new JLabel(STRINGS[51]), firstTraceCountLabel);
         grid.addSimple(i++, new JLabel(STRINGS[14]), secondTraceCountLabel);
         grid.addSimple(i++, new JLabel(STRINGS[7]), thirdTraceCountLabel);
         grid.addSimple(i++, new JLabel(STRINGS[39]), fourthTraceCountLabel);
         layout.addComponent(statusLabel, 0);
         statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());

         // Layout angles
         grid = layout.createGridLayoutWidget(0, STRINGS[10], 0);
         i = 0;
         grid.addSimple(i++, new JLabel(STRINGS[43]), firstAngleField);
         grid.addSimple(i++, new JLabel(STRINGS[15]), secondAngleField);
         firstAngleField.addActionListener(this);
         secondAngleField.addActionListener(this);

         // Output file
         LinearLayoutWidget runArea = layout.createVertical(0, STRINGS[4], 0);
         LinearLayoutWidget row = runArea.createHorizontal(0, null, 0);
         row.addComponent(new JLabel(STRINGS[18]), 0);
         row.addComponent(outputPathField, 10);
         // The buttons built in the constructor are replaced here by the ones created in the row.
         // actionPerformed compares against these fields, so only the new buttons are recognised.
         browseButton = row.createButton(STRINGS[45], this, 0);
         outputPathField.setText(STRINGS[44]);

         // Progress bar and run button
         row = runArea.createHorizontal(0, null, 0);
         row.addComponent(progressBar, 10);
         runButton = row.createButton(STRINGS[49], this, 0);

         layout.addStretch(9);
         // Make everything a bit smaller
         Tools_FontChanger.changeSizeOfFont(layout, -2, null, true, true);
         return layout;
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   @Override
   public int getPageIndex() {
      return channel;
   }

   @Override
   public void setPageIndex(int _channel) {
      channel = _channel;
   }

   /**
    * Called whenever any chooser changes and once from the constructor. It resets the display
    * before anything is checked, so a failed check leaves an empty graph rather than stale traces.
    */
   protected void updateFileStatus() {
      try {

         statusLabel.setText("");

         // Clear ensemble and trace display
         model.firstSet.ensemble.clearTraces(false);
         model.secondSet.ensemble.clearTraces(false);
         model.thirdSet.ensemble.clearTraces(false);
         ensembleView.setEnsemble(0, model.firstSet.ensemble);
         ensembleView.setEnsemble(1, model.secondSet.ensemble);
         ensembleView.setEnsemble(2, model.thirdSet.ensemble);
         // Cleared first so that, if a step below throws, the model stays marked invalid.
         model.valid = false;

         // Set file paths
         model.firstFile.setFileName(firstFileChooser.getPath());
         model.secondFile.setFileName(secondFileChooser.getPath());
         model.thirdFile.setFileName(thirdFileChooser.getPath());
         model.fourthFile.setFileName(fourthFileChooser.getPath());

         // Update settings
         settings.string_put(STRINGS[27], firstFileChooser.getPath());
         settings.string_put(STRINGS[41], secondFileChooser.getPath());
         settings.string_put(STRINGS[17], thirdFileChooser.getPath());
         settings.string_put(STRINGS[56], fourthFileChooser.getPath());
         settings.save(settingsPath);

         // Check for valid files
         if (!model.secondFile.isFileOK()) {
            secondTraceCountLabel.setText(STRINGS[30]);
            secondTraceCountLabel.setForeground(Color.red);
         } else {
            secondTraceCountLabel.setText(Integer.toString((int)model.secondFile.traceCount()) + STRINGS[42]);
            secondTraceCountLabel.setForeground(Color.blue);
         }
         if (!model.thirdFile.isFileOK()) {
            thirdTraceCountLabel.setText(STRINGS[47]);
            thirdTraceCountLabel.setForeground(Color.red);
         } else {
            thirdTraceCountLabel.setText(Integer.toString((int)model.thirdFile.traceCount()) + STRINGS[55]);
            thirdTraceCountLabel.setForeground(Color.blue);
         }
         if (!model.firstFile.isFileOK()) {
            firstTraceCountLabel.setText(STRINGS[47]);
            firstTraceCountLabel.setForeground(Color.red);
         } else {
            firstTraceCountLabel.setText(Integer.toString((int)model.firstFile.traceCount()) + STRINGS[55]);
            firstTraceCountLabel.setForeground(Color.blue);
         }
         // Validity needs only the first three files to open. A bad one shows the error status,
         // disables the trace inputs and flushes the graph with an empty update before returning.
         model.valid = (model.firstFile.isFileOK() && model.secondFile.isFileOK() && model.thirdFile.isFileOK());
         if (!model.valid) {
            statusLabel.setText(STRINGS[2]);
            statusLabel.setForeground(Color.red);
            setInputsEnabled();
            ensembleView.beginUpdate();
            ensembleView.endUpdate();
            return;
         }

         // Check for same number of traces in each file
         model.valid = (model.firstFile.traceCount() == model.secondFile.traceCount() && model.firstFile.traceCount() == model.thirdFile.traceCount());
         if (!model.valid) {
            statusLabel.setText(STRINGS[20]);
            statusLabel.setForeground(Color.red);
            setInputsEnabled();
            ensembleView.beginUpdate();
            ensembleView.endUpdate();
            return;
         }

         statusLabel.setText(STRINGS[23]);
         statusLabel.setForeground(Color.blue);
         setInputsEnabled();
         // The value is set before the bounds. With 240 traces the slider ends up spanning 1 to
         // 240 and sitting at 1.
         traceSlider.setValue(1);
         traceSlider.setMinimum(1);
         traceSlider.setMaximum((int)model.thirdFile.traceCount());
         // The index field is emptied so updateTraces falls back to its default trace index.
         traceIndexField.setText("");
         updateTraces();

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Reads the current inputs, runs the model for one trace into the graph, then refreshes the
    * pair plots and the graph. It is the shared redraw path for slider, fields, options and
    * sequence changes.
    */
   protected void updateTraces() {
      try {
         ensembleView.clear();

         // Get parameters
         int binCount = Tools_Widget.extractInteger(binCountField, 100, 10, 1000);
         int traceIndex = Tools_Widget.extractInteger(traceIndexField, 1, 1, 100000000);
         double angle1 = Tools_Widget.extractDouble(firstAngleField, 90.0, -360.0, 360.0);
         double angle2 = Tools_Widget.extractDouble(secondAngleField, 90.0, -360.0, 360.0);
         settings.double_put(STRINGS[40], angle1);
         settings.double_put(STRINGS[8], angle2);
         settings.save(settingsPath);
         // Degrees become radians, for example 90 degrees gives PI times 90 divided by 180, about
         // 1.5708.
         model.angle1Radians = Math.PI * angle1 / 180.0;
         model.angle2Radians = Math.PI * angle2 / 180.0;

         // Run the model
         model.run(ensembleView, traceIndex, binCount);

         // Draw pair graphs
         try {
            // The pair plots have their own try block, so a failure here is printed and the graph
            // below is still refreshed.
            firstPairPlot.setTraces(
               model.firstSet.ensemble.trace(0),
               model.secondSet.ensemble.trace(0));
            secondPairPlot.setTraces(
               model.firstSet.ensemble.trace(0),
               model.thirdSet.ensemble.trace(0));
            thirdPairPlot.setTraces(
               model.secondSet.ensemble.trace(0),
               model.thirdSet.ensemble.trace(0));

         } catch (Exception ex) {
            ex.printStackTrace();
         }

         // Update the ensemble viewer
         ensembleView.beginUpdate();
         ensembleView.endUpdate();
         ensembleView.refresh();

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Enabled only when model.valid is true, so traces cannot be requested until updateFileStatus
    * has accepted the files.
    */
   protected void setInputsEnabled() {
      try {
         traceSlider.setEnabled(model.valid);
         traceIndexField.setEnabled(model.valid);
         binCountField.setEnabled(model.valid);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      try {

         if (event.getSource() != traceSlider)
            // Irrelevant event
            return;
         if (sliderUpdating)
            return;
         int index = traceSlider.getValue();
         traceIndexField.setText(Integer.toString(index));
         updateTraces();

      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * The output path is copied into the model just before the run, so edits to the field count
    * only at the moment the button is pressed. Errors go to ExceptionMonitor rather than the
    * console.
    */
   protected void runAnalysis() {
      try {
         model.outputPath = outputPathField.getText();

         // Run the analysis
         model.run(progressBar);

      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      try {

         if (event.getSource() == runButton) {
            runAnalysis();
            return;
         }

         // Was it the browse button?
         if (event.getSource() == browseButton) {
            // Choose save file path
            String path = Tools_Chooser.getFileName();
            if (path != null)
               outputPathField.setText(path);
         }

         // Was it the index field
         if (event.getSource() == traceIndexField) {
            // Update the slider
            int index = Tools_Widget.extractInteger(traceIndexField, 1, 1, (int)model.thirdFile.traceCount() - 2);
            traceSlider.setValue(index);
            updateTraces();
            return;
         }

         // Was it an angle field
         if (event.getSource() == firstAngleField || event.getSource() == secondAngleField) {
            // Update the traces
            updateTraces();
            return;
         }

         // Was it the bin count field
         if (event.getSource() == binCountField) {
            // Update the traces
            updateTraces();
            return;
         }

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   @Override
   public void handleGenericObjectListener(Object source, Object data) {
      try {
         // Check for file changes
         boolean fileChanged = (source == secondFileChooser || source == thirdFileChooser || source == firstFileChooser || source == fourthFileChooser);
         if (fileChanged) {
            updateFileStatus();
            return;
         }

         // Check for sequence change
         if (source == model.sequence) {
            if (model.sequence.status.changed)
               updateTraces();
            return;
         }

         // Check for option change
         if (source == traceWidget) {
            updateTraces();
            return;
         }
         
         // Check for range change
         if (source == rangeSelector) {
            // The range goes to the graph for the ensemble the selector currently points at. All
            // three pair plots get the same limits, in a separate try so a plot failure does not
            // undo the graph change.
            ensembleView.setEnsembleRange(rangeSelector.getIndex(), rangeSelector.minimum(), rangeSelector.maximum());
            try {
               firstPairPlot.setRange(rangeSelector.minimum(), rangeSelector.maximum());
               secondPairPlot.setRange(rangeSelector.minimum(), rangeSelector.maximum());
               thirdPairPlot.setRange(rangeSelector.minimum(), rangeSelector.maximum());
            } catch (Exception ex){
               ex.printStackTrace();
            }
            return;
         }

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Table of the labels, titles and settings keys used throughout the panel, filled once when the
    * class loads.
    */
   private static final String[] STRINGS;
   static {

      // Fixed at 59 entries, which covers the highest index used above, 58.
      String[] t = new String[59];
      int n = 0; // Number of strings added
      String s = ""; // Input string
      int l = s.length(); // of s
      char c = 0x5; // Length of decrypted segment
      int key = 9; // Key of the current input string
      int index = -1; // Segment start index in s
      boolean secondInput = false; // Whether s is the second input string
      // Walks the current input string segment by segment. Each segment's length is the character
      // stored just after the previous segment. The first length, 5, is taken from c's starting
      // value.
      do {
         index++;
         char[] d = s.substring(index, Math.min(index + c, s.length())).toCharArray(); // Segment to decrypt

         // decrypt segment
         for (int i = 0; i < d.length; i++) {
            int mask;
            // The mask repeats every seven characters of a segment and is combined with the
            // current key before each character is XORed in place.
            switch (i % 0x7) {
               case 0:
                  mask = 0x52;
                  break;
               case 1:
                  mask = 0x7c;
                  break;
               case 2:
                  mask = 0xb;
                  break;
               case 3:
                  mask = 0x33;
                  break;
               case 4:
                  mask = 0x75;
                  break;
               case 5:
                  mask = 0x72;
                  break;
               default:
                  mask = 0x73;
                  break;
            }
            d[i] ^= key ^ mask;
         }

         // Each processed segment becomes the next table entry, in input order.
         t[n++] = new String(d).intern();

         index += c; // skip to the length of the next segment
         // When the first input runs out, the loop restarts on the second input with its own key
         // and first segment length. When that one runs out, the loop ends.
         if (index < l) {
            c = s.charAt(index);
         } else if (!secondInput) {
            // Continue with the second input string
            s = "";
            l = s.length();
            c = 0x6;
            key = 60;
            index = -1;
            secondInput = true;
         } else {
            break;
         }
      } while (true);
      STRINGS = t;
   }
}
