package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ParameterRowWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class CorrelationStackWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener,
   GenericObjectListener.Listener
{
   protected class TraceState {
      public boolean active = false;
      public float sampleInterval;
      public float firstSampleCoord;

      public float noiseLevel;
      public float weight;
      public float headerScale = 1.f;
      public float gain = 1.f;

      public CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
      public float[] interpolated;
   }

   FrequencySpikeWorker qualityChecker = new FrequencySpikeWorker();
   protected ArrayRenormalization noiseEstimator = new ArrayRenormalization();
   protected ArrayList<TraceState> traceStates = new ArrayList<TraceState>();
   protected Ensemble parentEnsemble = null;

   protected float[] scratchBuffer = null;
   protected JTabbedPane editorTabs;

   protected JTextField windowField;
   protected JTextField maxLagField;
   protected JCheckBox secondaryCheckBox;

   protected JComboBox<String> sizeCombo;
   protected JCheckBox weightBox;
   protected JTextField noiseWindowField;
   protected JTextField stabilizerField;

   protected JCheckBox normalizeBox;

   protected float sampleStep = 4.f;
   protected float halfWindow = 200.f;
   protected float maxLag = 60.f;
   protected boolean alignmentEnabled = false;

   protected float[] sumBuffer = new float[20];

   public CorrelationStackWorker() {
      try {
         enabled = true;
         workerName = strings[15];
         category = strings[24];
         description = strings[16];
         visible = true;
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }

   @Override
   public String uniqueID() {
      return strings[32];
   }

   public void handleGenericObjectListener(Object sender, Object context)
   {
      try {
         broadcast(this, strings[9]);
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }

   public void handleParameterWidgetChanged(Object sender) {
      try {
         saveParameters(true);
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }

   @Override
   public void getParametersFromWidget() {
      try {
         if (editorTabs == null)
            return;
         saveParameters(false);
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }

   @Override
   public boolean hasEditorWidget() {
      return true;
   }

   @Override
   public JComponent editorWidget() throws Exception {
      try {
         if (editorTabs == null) {
            editorTabs = new JTabbedPane();

            RefractionContext ctx = RefractionContext.getInstance();
            ctx.initialize();

            LinearLayoutWidget controlsLayout = LinearLayoutWidget.vert(0, null);

            controlsLayout.addComponent(new ParameterRowWidget(strings[5], 0, parameters, this,
               strings[46], strings[28], strings[55], strings[12]), 0);

            controlsLayout.addComponent(new ParameterRowWidget(strings[11], 0, parameters, this,
               strings[35], strings[17], strings[37], strings[29]), 0);

            LinearLayoutWidget geometryGroup = controlsLayout.createLinearLayoutWidget(
               LinearLayoutWidget.Direction.Vertical,
               0,
               strings[8], 0);

            int sizeValue = parameters.int_get(strings[52], 3);
            int selectedIndex = sizeValue / 2 - 1;

            sizeCombo = new JComboBox<String>();
            for (int index = 1; index < 11; ++index) {
               String item = String.format(strings[39], 1 + 2 * index, index);
               sizeCombo.addItem(item);
            }
            sizeCombo.setSelectedIndex(selectedIndex);
            sizeCombo.addItemListener(this);
            geometryGroup.addComponent(sizeCombo, 0);

            controlsLayout.addStretch(10);
            editorTabs.addTab(strings[18], controlsLayout);

            LinearLayoutWidget weightingLayout = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget weightingGroup = weightingLayout.createLinearLayoutWidget(
               LinearLayoutWidget.Direction.Vertical,
               0, strings[19], 0);

            double stabilizerValue = parameters.double_get(strings[41], 0.03);
            stabilizerValue = Math.max(0.01, stabilizerValue);
            stabilizerValue = Math.min(1.0, stabilizerValue);
            stabilizerField = new JTextField(Double.toString(stabilizerValue));
            stabilizerField.addActionListener(this);

            int noiseWindowValue = parameters.int_get(strings[22], 20);
            noiseWindowValue = Math.max(5, noiseWindowValue);
            noiseWindowValue = Math.min(500, noiseWindowValue);
            noiseWindowField = new JTextField(Integer.toString(noiseWindowValue));
            noiseWindowField.addActionListener(this);

            weightBox = new JCheckBox(strings[58]);
            weightBox.addActionListener(this);
            boolean weightEnabled = parameters.bool_get(strings[48], false);
            weightBox.setSelected(weightEnabled);

            weightingGroup.addComponent(weightBox, 0);
            weightingGroup.createGapLabel(10);
            weightingGroup.addComponent(new JLabel(strings[47]), 0);
            weightingGroup.addComponent(noiseWindowField, 0);
            weightingGroup.createGapLabel(10);
            weightingGroup.addComponent(new JLabel(strings[1]), 0);
            weightingGroup.addComponent(stabilizerField, 0);

            LinearLayoutWidget outputGroup = weightingLayout.createLinearLayoutWidget(
               LinearLayoutWidget.Direction.Vertical,
               0, strings[51], 0);
            normalizeBox = new JCheckBox(strings[25]);
            normalizeBox.addActionListener(this);
            boolean normalizeEnabled = parameters.bool_get(strings[30], false);
            normalizeBox.setSelected(normalizeEnabled);
            outputGroup.addComponent(normalizeBox, 0);

            weightingLayout.addStretch(10);
            editorTabs.addTab(strings[48], weightingLayout);

            double maxLagNum = parameters.double_get(strings[3], 60);
            double windowNum = parameters.double_get(strings[43], 300);

            maxLagField = new JTextField(Double.toString(maxLagNum));
            maxLagField.addActionListener(this);

            windowField = new JTextField(Double.toString(windowNum));
            windowField.addActionListener(this);

            LinearLayoutWidget experimentalLayout = LinearLayoutWidget.vert(0, null);
            JLabel warningLabel = new JLabel(strings[36]);
            warningLabel.setForeground(Color.red);
            warningLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            experimentalLayout.addComponent(warningLabel, 0);

            secondaryCheckBox = new JCheckBox(strings[13]);
            secondaryCheckBox.addActionListener(this);
            boolean secondaryEnabled = parameters.bool_get(strings[49], false);
            secondaryCheckBox.setSelected(secondaryEnabled);
            experimentalLayout.addComponent(secondaryCheckBox, 0);

            GridLayoutWidget alignmentGrid = experimentalLayout.createGridLayoutWidget(3, 0);
            alignmentGrid.addSimple(0, new JLabel(strings[56]),
                 windowField);
            alignmentGrid.addSimple(1, new JLabel(strings[31]),
                 maxLagField);

            experimentalLayout.addStretch(10);
            editorTabs.addTab(strings[26], experimentalLayout);
            Tools_FontChanger.changeSizeOfFont(editorTabs, -2, null, true);
         }

         return editorTabs;
      }
      catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   protected void saveParameters(boolean notify) {
      try {
         int sizeValueToSave = 3 + 2 * sizeCombo.getSelectedIndex();
         parameters.int_put(strings[45], sizeValueToSave);

         boolean weightEnabledToSave = weightBox.isSelected();
         parameters.bool_put(strings[48], weightEnabledToSave);

         double stabilizerValueToSave = Tools_Widget.extractDouble(stabilizerField, 0.03, 0.01, 1.0);
         parameters.double_put(strings[41], stabilizerValueToSave);

         int noiseWindowValueToSave = Tools_Widget.extractInteger(noiseWindowField, 20, 10, 1000);
         parameters.int_put(strings[22], noiseWindowValueToSave);

         boolean normalizeEnabledToSave = normalizeBox.isSelected();
         parameters.bool_put(strings[30], normalizeEnabledToSave);

         double windowNum = Tools_Widget.extractDouble(windowField, 300, 50, 500);
         parameters.double_put(strings[50], windowNum);

         double maxLagNum = Tools_Widget.extractDouble(maxLagField, 50, 20, 500);
         parameters.double_put(strings[2], maxLagNum);

         parameters.bool_put(strings[42], secondaryCheckBox.isSelected());

         if (notify)
            broadcast(this, strings[54]);
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }

   @Override
   public String getColumnName() {
      try {
         String displayCube = parameters.string_get(strings[34], "");
         return strings[44] + displayCube;
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
      return "";
   }

   @Override
   public void itemStateChanged(ItemEvent e) {
      try {
         saveParameters(true);
   }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      try {
         saveParameters(true);
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }

   protected float findBestLag(TraceState reference, TraceState candidate) {

      try {
         if (!reference.interpolator.inputValid() || !candidate.interpolator.inputValid())
            return 0.f;

         float bestLag = 0;
         float bestCorr = 0;

         for (float lag = -maxLag; lag <= maxLag; lag += 1) {
            float corr = 0;

            for (float window = -halfWindow; window < halfWindow; window += 4.f) {
               float refValue = reference.interpolator.interpolate(window);
               float candValue = candidate.interpolator.interpolate(window + lag);
               corr = corr + refValue * candValue;
            }

            if (corr > bestCorr) {
               bestCorr = corr;
               bestLag = lag;
            }
         }

         return bestLag;
      }
      catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
      return 0;
   }

   protected void resetStates(Ensemble ensemble) {
      try {
         for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex) {
            EnsembleTrace out = ensemble.trace(traceIndex);
            TraceState state = traceStates.get(traceIndex);
         }
      }
      catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void prepareTraces(Ensemble ensemble) {
      try {
         boolean useDataCorrectabilityFilter = parameters.bool_get(strings[20], false);
         int correctabilityIndex = -9999;
         if (useDataCorrectabilityFilter) {
            qualityChecker.performWork(ensemble);
            correctabilityIndex = ensemble.dictionary().getEntryIndex(strings[0], strings[40]);
         }

         boolean applyNormalization = parameters.bool_get(strings[21], false);
         double stabilizer = parameters.double_get(strings[6], 0.03);
         stabilizer = Math.max(0.01, stabilizer);
         stabilizer = Math.min(1, stabilizer);

         int noiseWindow = parameters.int_get(strings[33], 20);
         noiseWindow = Math.max(5, noiseWindow);
         noiseWindow = Math.min(500, noiseWindow);

         int sampleCount = 1 + 2 * ((int)(halfWindow / sampleStep));

         while (traceStates.size() < ensemble.traceCount())
            traceStates.add(new TraceState());

         for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex) {
            EnsembleTrace out = ensemble.trace(traceIndex);
            TraceState state = traceStates.get(traceIndex);
            FloatArrayWrapper data = out.data();

            state.active = false;
            state.sampleInterval = data.getSampleInterval();
            state.firstSampleCoord = data.getFirstSampleCoord_WithShifts();
            state.noiseLevel = 1;
            state.weight = 1;
            state.headerScale = 1;
            state.gain = 1;

            if (state.interpolated == null)
               state.interpolated = new float[sampleCount];
            else if (state.interpolated.length != sampleCount)
               state.interpolated = new float[sampleCount];

            if (data.length() <= 10 || !out.traceOkay())
               continue;

            state.active = true;
            if (sumBuffer.length <= data.length())
               sumBuffer = new float[100 + data.length()];

            data.copyToArray(sumBuffer);
            state.noiseLevel = 100 * noiseEstimator.computeNoiseLevel(sumBuffer, noiseWindow);
            state.weight = 100 / ((float) stabilizer + state.noiseLevel);

            if (useDataCorrectabilityFilter) {
               float correctability = out.header().getFloat(correctabilityIndex);
               state.headerScale = 1 / (.0001f + correctability * correctability);
               state.gain *= state.headerScale;
            }
            if (applyNormalization) {
               state.gain *= state.weight;
            }

            for (int index = 0; index < sumBuffer.length; ++index)
               sumBuffer[index] = sumBuffer[index] * state.gain;

            state.interpolator.prepareInput(sumBuffer, state.firstSampleCoord, state.sampleInterval);

            for (int index = 0; index < sampleCount; ++index) {
               float sampleCoord = (-halfWindow) + sampleStep * index;
               state.interpolated[index] = state.interpolator.interpolate(sampleCoord);
            }
         }
      }
      catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void stackTraces(Ensemble ensemble)
   {
      try {
         int windowSize = parameters.int_get(strings[45], 3);
         int neighborWindow = windowSize / 2;
         neighborWindow = Math.max(1, neighborWindow);
         neighborWindow = Math.min(10, neighborWindow);

         float[] stackBuffer = new float[10];

         for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex) {
            TraceState centerState = traceStates.get(traceIndex);
            EnsembleTrace out = ensemble.trace(traceIndex);
            FloatArrayWrapper data = out.data();

            if (!centerState.interpolator.inputValid() || data.length() <= 10)
               continue;

            if (stackBuffer.length != data.length())
               stackBuffer = new float[data.length()];

            for (int index = 0; index < stackBuffer.length; ++index)
               stackBuffer[index] = 0;

            float sampleStart = data.getFirstSampleCoord_WithShifts();
            float sampleInterval = data.getSampleInterval();

            int validTraceCount = 0;
            for (int offset = -neighborWindow; offset <= neighborWindow; ++offset) {
               int neighborIndex = traceIndex + offset;
               if (neighborIndex < 0 || neighborIndex >= ensemble.traceCount())
                  continue;

               TraceState neighborState = traceStates.get(neighborIndex);
               if (!neighborState.active || !neighborState.interpolator.inputValid())
                  continue;

               ++validTraceCount;
               float lag = 0;
               if (alignmentEnabled)
                  lag = findBestLag(centerState, neighborState);

               float sampleCoord = sampleStart;
               for (int index = 0; index < stackBuffer.length; ++index) {
                  float shiftedValue = neighborState.interpolator.interpolate(sampleCoord + lag);
                  stackBuffer[index] = stackBuffer[index] + shiftedValue;
                  sampleCoord = sampleCoord + sampleInterval;
               }
            }

            if (validTraceCount < 2)
               continue;

            float scale = 1 / (float) validTraceCount;
            for (int index = 0; index < stackBuffer.length; ++index)
               stackBuffer[index] *= scale;

            data.insertArray(stackBuffer, stackBuffer.length);
         }
      }
      catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void work(Ensemble ensemble)
      throws Exception
   {
      try {
         parentEnsemble = ensemble;

         int half = parameters.int_get(strings[45], 3);
         alignmentEnabled = parameters.bool_get(strings[42], false);
         halfWindow = (float) parameters.double_get(strings[50], 300);
         maxLag = (float) parameters.double_get(strings[2], 50);

         String primarySortField = parameters.string_get(strings[38], strings[37]);
         String primarySortOrder = parameters.string_get(strings[14], strings[7]);
         String groupField = parameters.string_get(strings[23], strings[37]);
         String groupOperator = parameters.string_get(strings[53], strings[57]);

         EnsembleGroupManager groups = new EnsembleGroupManager();
         groups.setParentEnsemble(parentEnsemble);
         groups.prepareGroupsBasedOnInteger(groupField, groupOperator);

         for (int groupIndex = 0; groupIndex < groups.groups.size(); ++groupIndex) {
            Ensemble group = groups.groups.get(groupIndex).ensemble;
            group.sortInt(0, primarySortField, primarySortOrder, strings[37], strings[27]);

            if (group.traceCount() < 5)
               continue;

            prepareTraces(group);
            stackTraces(group);
         }
      }
      catch (Exception ex) {
         ExceptionMonitor.add(ex);
         success = false;
         errorMessage = ex.getMessage();
      }
   }

   public int outputCount() {
      return 1;
   }

   public boolean outputValid(int index) throws Exception {
      try {
         if (index != 0)
            return false;
         return parentEnsemble != null;
      }
      catch (Exception ex) {
         throw ex;
      }
   }

   public String outputName(int index) throws Exception {
      try {
         if (index == 0)
            return strings[4];
      }
      catch (Exception ex) {
         throw ex;
      }
      return strings[10];
   }

   @Override
   public Ensemble output(int index) throws Exception {
      try {
         if (index == 0)
            return parentEnsemble;
      }
      catch (Exception ex) {
         throw ex;
      }
      return null;
   }

   public void reloadEditorWidgetFromParams() { }

   private static RefractionContext[] context;

   public static void setContext(RefractionContext[] context) {
      CorrelationStackWorker.context = context;
   }

   public static RefractionContext[] getContext() {
      return context;
   }
   private static final String[] strings;
   // Decodes the packed string table.
   static
   {
      String[] tmpArray = new String[59];
      RefractionContext[] tmpContext = new RefractionContext[5];
      int stringIndex = 0;
      String packed = "";
      int packedLength = "".length();
      setContext(tmpContext);
      char chunkLength = '\u0005';
      int position = -1;
      outer:
      while (true)
      {
         int seed = 39;
         position++;
         String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
         int stage = -1;
         while (true)
         {
            char[] chars = chunk.toCharArray();
            for (int charsIndex = 0; charsIndex < chars.length; ++charsIndex)
            {
               int key;
               switch (charsIndex % 7)
               {
                  case 0:
                     key = 16;
                     break;
                  case 1:
                     key = 6;
                     break;
                  case 2:
                     key = 26;
                     break;
                  case 3:
                     key = 83;
                     break;
                  case 4:
                     key = 105;
                     break;
                  case 5:
                     key = 9;
                     break;
                  default:
                     key = 81;
                     break;
               }
               chars[charsIndex] = (char) (chars[charsIndex] ^ (seed ^ key));
            }
            String newString = new String(chars).intern();
            if (stage == 0)
            {
               tmpArray[stringIndex++] = newString;
               position += chunkLength;
               if (position < packedLength)
               {
                  chunkLength = packed.charAt(position);
               }
               else
               {
                  strings = tmpArray;
                  break outer;
               }
            }
            else
            {
               tmpArray[stringIndex++] = newString;
               position += chunkLength;
               if (position < packedLength)
               {
                  chunkLength = packed.charAt(position);
                  continue outer;
               }
               packed = "";
               packedLength = "".length();
               chunkLength = '\n';
               position = -1;
            }
            seed = 34;
            position++;
            chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
            stage = 0;
         }
      }
   }
   private static Exception unwrap(final Exception ex) {
      return ex;
   }
}
