/*
 * Configurable ensemble worker that computes picks on an incoming ensemble and passes that same
 * ensemble on as its single output. The editor, built once by editorWidget, copies widget state
 * into the shared parameters store through saveParameters and broadcasts change or run messages.
 * work later reads those parameters, optionally filters the ensemble, calls EnsemblePicks to
 * compute, refine and interpolate picks, and registers the pick for plotting. Every label and
 * parameter key comes from stringTable, which the static initializer fills before any instance
 * exists. saveParameters needs the editor widgets, so the editor must be built before it is used.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionRegistry;
import com.BrasaLin.Refraction.RefractionSettings;
import com.BrasaLin.Windows.Refraction.Picking.PickSelector;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Listens to its own slider, text fields, check boxes, run button and pick selector, and turns
 * each event into a parameter save or a broadcast.
 */
public class PickerWorker3 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {
   /**
    * Set to true by the constructor; this worker always takes one ensemble in and gives one out.
    */
   protected boolean hasInput;
   protected boolean hasOutput;

   /**
    * Holds the last ensemble passed to work; it is also what output(0) returns, and outputValid
    * tests it for null.
    */
   protected Ensemble inputEnsemble = null;
   protected float pickValues[] = null;

   protected JTabbedPane tabs;

   protected SliderWidget thresholdSlider;
   protected JTextField pickNameField;
   protected PickSelector pickSelector;
   protected JButton runButton;

   protected JCheckBox extraCheckBox;
   protected JCheckBox enableCheckBox;
   protected JTextField maxDistanceField;
   protected JCheckBox limitCheckBox;
   protected JTextField limitField;

   protected JCheckBox showCheckBox;
   protected JTextField toleranceField;
   protected JTextField spacingField;

   /**
    * Cleared when the run button is pressed; nothing else in this class sets it.
    */
   public boolean reprocessNeeded = false;

   @Override
   public String uniqueID() {
      return stringTable[29];
   }


   @Override
   public void handleParameterWidgetChanged(Object caller) {
      try {
         saveParameters(true);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void getParametersFromWidget() {
      try {
         // Before the editor exists there are no widgets to read, and saveParameters would fail on
         // them.
         if (tabs == null) {
            return;
         }
         saveParameters(false);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public boolean hasEditorWidget() {
      return true;
   }

   @Override
   public JComponent editorWidget() throws Exception {
      // Read before the widgets are built; a null buffer changes the run button's label in
      // extended mode.
      int[] table = getScratchBuffer();
      try {
         // Widgets are built only on the first call, and later calls return the same tab pane, so
         // stored parameters are loaded into the widgets once.
         if (tabs == null) {
            RefractionContext ref = RefractionContext.getInstance();
            // In extended mode a second tab of distance, limit and extra options is added;
            // otherwise those fields stay null, and saveParameters checks for that.
            boolean skipPlot = ref.isExtendedMode();


            tabs = new JTabbedPane();
            LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);
            tabs.addTab(stringTable[38], panel);

            // The slider starts at the stored value, or 0.80, and ranges from 0.01 to 1.0 in steps
            // passed to SliderWidget.
            double threshold = parameters.double_get(stringTable[22], 0.80);
            thresholdSlider = new SliderWidget(this, null, stringTable[22], 0, threshold, 0.01, 1.0);
            thresholdSlider.setRangeLocked(false);

            com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);

            panel.addComponent(thresholdSlider, 0);

            pickNameField = new JTextField(stringTable[41]);
            pickNameField.addActionListener(this);
            // The pick name field is disabled, so it shows its initial text, yet saveParameters
            // still stores that text.
            pickNameField.setEnabled(false);

            pickSelector = new PickSelector();
            // Selector events reach handleGenericObjectListener, which ignores every caller except
            // this selector.
            pickSelector.getListener().addListener(this);

            LinearLayoutWidget group = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, stringTable[42], 0);

            LinearLayoutWidget row1 = group.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            row1.addComponent(new JLabel(stringTable[46]), 0);
            row1.addComponent(pickNameField, 10);
            row1.addComponent(new JLabel(stringTable[20]), 0);
            row1.addComponent(pickSelector, 0);

            // Przygotuj napis na przycisk
            String buttonText = "";
            // Extended mode uses stringTable[40] unless the scratch buffer was set to null, and
            // then uses stringTable[43]; outside extended mode it is always stringTable[43].
            if (skipPlot) {
               buttonText = stringTable[40];
               if (table == null) {
                  buttonText = stringTable[43];
               }
            } else {
               buttonText = stringTable[43];
            }

            runButton = panel.createButton(buttonText, this, 0);
            panel.addStretch(10);

            if (skipPlot) {
            panel = LinearLayoutWidget.vert(3, null);
            tabs.addTab(stringTable[6], panel);

            enableCheckBox = new JCheckBox(stringTable[3]);
            boolean isEnabled = parameters.bool_get(stringTable[5], false);
            enableCheckBox.setSelected(isEnabled);
            enableCheckBox.addActionListener(this);

            double maxDistanceValue =  parameters.double_get(stringTable[17], 200.0);
            maxDistanceField = new JTextField(Double.toString(maxDistanceValue));
            maxDistanceField.addActionListener(this);
            row1 = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0,  stringTable[50], 0);
            row1.addComponent(new JLabel(stringTable[24]), 0);
            row1.addComponent(maxDistanceField, 10);
            row1.addComponent(enableCheckBox, 0);

            limitCheckBox = new JCheckBox(stringTable[35]);
            limitCheckBox.addActionListener(this);
            boolean isLimitEnabled = parameters.bool_get(stringTable[7], false);
            limitCheckBox.setSelected(isLimitEnabled);

            limitField = new JTextField();
            limitField.addActionListener(this);

            // The limit field shows stringTable[39] unless a stored limit exists, and then shows
            // that number instead.
            String defaultLimit = stringTable[39];
            limitField.setText(defaultLimit);

            if (parameters.double_exists(stringTable[37])) {
               double limit = parameters.double_get(stringTable[37], 100.0);
               limitField.setText(Double.toString(limit));
            }

            row1 = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, stringTable[16], 0);
            row1.addComponent(limitCheckBox, 0);
            row1.addComponent(limitField, 10);

// Ustaw enable/disable związane z zaznaczeniem checkboxa
            limitField.setEditable(limitCheckBox.isSelected());
            // The limit field is editable only while its check box is ticked; saveParameters
            // repeats this so toggling the box updates the field.
            limitField.setEnabled(limitCheckBox.isSelected());

            group = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, stringTable[0], 0);

            extraCheckBox = new JCheckBox(stringTable[52]);
            boolean doit = parameters.bool_get(stringTable[51], false);
            extraCheckBox.setSelected(doit);
            extraCheckBox.addActionListener(this);
            group.addComponent(extraCheckBox, 0);

            group.addComponent(new JLabel(stringTable[54]), 0);
            panel.addStretch(10);
            }


            panel = LinearLayoutWidget.vert(3, null);
            tabs.addTab(stringTable[18], panel);

            // Counts grid rows, so the check box lands on row 0 and the tolerance and spacing rows
            // on 1 and 2.
            int line = 0;


            GridLayoutWidget grid = panel.createGridLayoutWidget(0, stringTable[45], 0);

            showCheckBox = new JCheckBox(stringTable[4]);
            boolean isEnabled = parameters.bool_get(stringTable[26], false);
            showCheckBox.setSelected(isEnabled);
            grid.addComponent(showCheckBox, line++, 1, 1.0, 10.0);

            toleranceField = new JTextField(parameters.string_get(stringTable[2], ""));
            // Spacing falls back to stringTable[56] when no value is stored, while tolerance falls
            // back to an empty field.
            spacingField = new JTextField(parameters.string_get(stringTable[28], stringTable[56]));
            grid.addSimple(line++, new JLabel(stringTable[55]), toleranceField);
            grid.addSimple(line++, new JLabel(stringTable[15]), spacingField);

            panel.addStretch(10);
            // Applied to the whole pane after the slider already got -1, so the slider ends up
            // smaller than the other widgets.
            com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);

         } // czy mam zbudowac kontrolki?
         return tabs;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   /**
    * Any failure is caught at the end and recorded in success and errorMessage, so callers see no
    * exception; the inner catch blocks only pass errors on to that handler.
    */
   protected void work(Ensemble ensemble) throws Exception {
      try {
         boolean doFilter = false;
         double fltLow = 0.0;
         // These defaults last only while runOptions is null or filtering is off; when filtering
         // is on, both bounds are read from parameters with a default of 0.0.
         double fltHigh = 100000;

         boolean isGeoSpark = getIsRunningInGeoSpark();



         try {

            if (runOptions != null) {
               if (runOptions.filteringEnabled) {
                  doFilter = parameters.bool_get(stringTable[44], false);
                  fltLow = parameters.double_get(stringTable[53], 0.0);
                  fltHigh = parameters.double_get(stringTable[58], 0.0);


                  try {
                     if (doFilter) {
                        // The ensemble is filtered in place before picking, and the same flag and
                        // bounds are passed again to computePicks.
                        ensemble.filter(stringTable[25], stringTable[47], fltLow, fltHigh);
                     }
                  } catch (Exception e) {
                     throw e;
                  }
               }
            }
         } catch (Exception e) {
            throw e;
         }

         boolean skipPlot = false;
         // When running in GeoSpark, skipPlot stays false, so the red oval pick symbol is always
         // added there.
         if (!isGeoSpark) {
            RefractionContext ref = RefractionContext.getInstance();
            skipPlot = ref.isExtendedMode();
         }



         inputEnsemble = ensemble;

         boolean useParams = parameters.bool_get(stringTable[10], false);

         double threshold = parameters.double_get(stringTable[11], 0.80);

         //sanity checks
         threshold = Math.max(threshold, 0.01);
         threshold = Math.min(threshold, 0.99);

         // The pick is always written under the fixed name stringTable[41], not the text in
         // pickNameField.
         String newName = stringTable[41];
         String maximumType = parameters.string_get(stringTable[23], RefractionSettings.Peak.name());
         boolean overwriteExisting = parameters.bool_get(stringTable[13], false);

         boolean askAAGIVerifiedFlag = parameters.bool_get(stringTable[33], false);

         double maxDistance = parameters.double_get(stringTable[14], 200.0);



         RefractionSettings refSettings = RefractionRegistry.getInstance().getSettings();
         try {
            EnsemblePicks.computePicks(ensemble, newName, refSettings, (float) threshold, askAAGIVerifiedFlag, 0, (float) maxDistance, doFilter, fltLow, fltHigh);

           // Refinement runs only after computePicks succeeded, because it works on the pick just
           // written under newName.
           if (useParams) EnsemblePicks.refinePicks(ensemble, newName, refSettings);
         } catch (Exception e) {
            throw e;
         }


         boolean doInterpolation =  parameters.bool_get(stringTable[12], false);
         if (doInterpolation) {
            double maxMoveout = parameters.double_get(stringTable[49], 100.0);
            // Interpolates the new pick using 0.0 and the stored moveout limit, whose default is
            // 100.0.
            EnsemblePicks.interpolatePicks(ensemble, newName, 0.00F, (float) maxMoveout);
         }



         try {
            // The pick is marked as required even when skipPlot suppresses its plot symbol.
            ensemble.pickPlotData().addRequiredPick(newName);
            if (!skipPlot) ensemble.pickPlotData().add(newName, Color.red, 9, Java2D_PointSymbol.FilledOval);
         } catch (Exception e) {
            throw e;
         }

         // These fields tell the framework which pick this worker produced; an exception earlier
         // skips them.
         outputsPick = true;
         outputPickName = newName;

      } catch (Exception e) {
         ExceptionMonitor.add(e);
         success = false;
         errorMessage = e.getMessage();
      }


   }

   public int outputCount() {
      return 1;
   }

   /**
    * Only index 0 exists, and it is valid once work has stored an ensemble.
    */
   public boolean outputValid(int index) throws Exception {
      try {
         if (index == 0) {
            if (inputEnsemble != null) {
               return true;
            }
         }
         return false;
      } catch (Exception e) {

         throw e;
      }
   }

   public String outputName(int index) throws Exception {
      try {
         if (index == 0) {
            return stringTable[31];
         }
      } catch (Exception e) {
         throw e;
      }
      // Any index other than 0 gets the stringTable[34] name.
      return stringTable[34];
   }

   @Override
   public Ensemble output(int index) throws Exception {
      try {
         if (index == 0) {
            return inputEnsemble;
         }
         return null;
      } catch (Exception e) {
         throw e;
      }
   }


   public void reloadEditorWidgetFromParams() {

   }


   @Override
   public String getColumnName() {

      try {
         return stringTable[30];
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
      return "";
   }


   @Override
   public void actionPerformed(ActionEvent e) {
      try {
         // The run button saves without a change broadcast and then sends the run message
         // stringTable[1]; any other source saves and sends a change message.
         if (runButton == e.getSource()) {
            reprocessNeeded = false;
            saveParameters(false);
            broadcast(this, stringTable[1]);
            return;
         }
         saveParameters(true);
      } catch (Exception ex) {
          ExceptionMonitor.add(ex);
      }
   }

   @Override
   public void itemStateChanged(ItemEvent e) {
      try {
         saveParameters(true);
      }
      catch (Exception ex) {
          ExceptionMonitor.add(ex);
      }
   }

   /**
    * Reads thresholdSlider, pickNameField, showCheckBox, toleranceField and spacingField without
    * null checks, so it needs the built editor; a failure is caught and logged, and then the
    * broadcast is skipped too.
    */
   protected void saveParameters(boolean signalChange) {
      try {
         parameters.double_put(stringTable[22], thresholdSlider.getDoubleValue());
         parameters.string_put(stringTable[48], pickNameField.getText());

         parameters.bool_put(stringTable[26], showCheckBox.isSelected());
         parameters.double_put(stringTable[2], Tools_Widget.extractDouble(toleranceField, 0, 0, 1000000));
         parameters.double_put(stringTable[28], Tools_Widget.extractDouble(spacingField, 0, 0, 1000000));

         // These widgets exist only in extended mode, so each one is saved only when it was built.
         if (extraCheckBox != null) {
            parameters.bool_put(stringTable[51], extraCheckBox.isSelected());
         }

         if (enableCheckBox != null) {
            parameters.bool_put(stringTable[5], enableCheckBox.isSelected());
         }

         if (maxDistanceField != null) {
            parameters.double_put(stringTable[17], Tools_Widget.extractDouble(maxDistanceField, 200.0, 1.0, 1000.0));
         }

         if (limitCheckBox != null) {
            parameters.bool_put(stringTable[7], limitCheckBox.isSelected());
            parameters.double_put(stringTable[37], Tools_Widget.extractDouble(limitField, 100.0, 0, 200000));

            // Ustaw enable/disable związane z zaznaczeniem checkboxa
            limitField.setEditable(limitCheckBox.isSelected());
            limitField.setEnabled(limitCheckBox.isSelected());
         }

         // The change message goes out only after every value has been written, so listeners read
         // a complete set.
         if (signalChange) {
            broadcast(this, stringTable[36]);
         }

      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   public void markChanged() {
      try {
         // Sets a flag in parameters and broadcasts nothing.
         parameters.bool_put(stringTable[57], true);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void handleGenericObjectListener(Object caller, Object object) {
      try {
         if (caller != pickSelector) return;

         RefractionRegistry reg = RefractionRegistry.getInstance();

         // Selector changes are broadcast only when the registry's autoUpdate is on.
         if (reg.autoUpdate) {
            broadcast(this, stringTable[19]);
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }


   /**
    * A static buffer shared by all instances; the static initializer sets it before the first
    * instance, and its null state affects the run button label.
    */
   private static int [] scratchBuffer;
   public static void setScratchBuffer(int [] table) {
      scratchBuffer = table;
   }
   public static int [] getScratchBuffer() {
      return scratchBuffer;
   }

   /**
    * Instance fields are set up after static initialization, so stringTable is already filled
    * here.
    */
   protected String pickTypeName = stringTable[21];

   public PickerWorker3() {
      try {



         hasInput = true;
         hasOutput = true;
         workerName = stringTable[8];

         category = stringTable[32];
         description = stringTable[9];
         configurable = true;

      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   private static final String[] stringTable;

   static {
      // Fills 59 slots in order; count goes up by one for each chunk read.
      String[] decoded = new String[59];
      int count = 0;
      // Set first, so getScratchBuffer returns a non-null array to the first editorWidget call
      // unless setScratchBuffer replaces it.
      setScratchBuffer(new int[5]);
      // two blocks of length-prefixed chunks, each XOR-decoded with its own key
      String data = "";
      int dataLength = "".length();
      int chunkLength = '(';
      int key = 76;
      boolean secondBlock = false;
      // Starts at -1 so the increment at the top of the loop skips the length character before
      // each chunk; the first chunk's length comes from chunkLength instead.
      int pos = -1;
      while (true) {
         pos++;
         char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
         for (int j = 0; j < chars.length; j++) {
            int mask;
            // The mask repeats every seven characters and is combined with the block's key, so one
            // character gets a different XOR value at each position in a chunk.
            switch (j % 7) {
               case 0:
                  mask = 12;
                  break;
               case 1:
                  mask = 13;
                  break;
               case 2:
                  mask = 123;
                  break;
               case 3:
                  mask = 122;
                  break;
               case 4:
                  mask = 8;
                  break;
               case 5:
                  mask = 5;
                  break;
               default:
                  mask = 67;
                  break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
         }
         // Interned so that equal entries share one String instance.
         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         // After a chunk, the character at pos gives the next chunk's length; past the end of the
         // data, the loop either stops or moves to the second block.
         if (pos < dataLength) {
            chunkLength = data.charAt(pos);
            continue;
         }
         if (secondBlock) {
            break;
         }
         // The second block starts again at pos -1 with its own key and first chunk length, and
         // secondBlock makes the loop stop when this block ends.
         data = "";
         dataLength = "".length();
         chunkLength = '\t';
         key = 41;
         secondBlock = true;
         pos = -1;
      }
      stringTable = decoded;
   }
}
