/*
 * Builds a vertical wizard page that shows the two datum tables of a DelayTimeSettings object and
 * lets the user choose how elevation is determined. A combo box of ElevationMode descriptions
 * drives a CardLayout whose cards are named by the same descriptions, so the selected item picks
 * the matching input panel. loadValues and refresh push the settings' datum lists into the tables,
 * while applyValues reads the mode, column name and numeric fields back into that same settings
 * object. The constructor and the refresh, action, item, apply and load methods catch their
 * exceptions and pass them to ExceptionMonitor rather than letting them escape.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings.ElevationMode;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DatumSettingsPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
   /**
    * The object the caller passes in; the page edits it in place, with applyValues writing into it
    * and loadValues reading from it.
    */
   protected DelayTimeSettings settings;

   protected JComboBox<String> elevationTypeCombo;
   protected JPanel cardPanel = new JPanel();
   protected CardLayout cardLayout = new CardLayout();

   protected JTextField elevationField;

   protected GridLayoutWidget databaseColumnPanel;
   protected JComboBox<String> columnCombo = new JComboBox<>();
   /**
    * Field initializers like this read from strings, which the static block fills during class
    * initialisation, before any instance is built.
    */
   protected JButton refreshButton = new JButton(strings[4]);

   protected LinearLayoutWidget fixedDepthPanel;
   protected JTextField fixedDepthField = new JTextField(strings[6]);
   protected JTextField depthOffsetField = new JTextField("");

   protected LinearLayoutWidget fixedElevationPanel;
   protected JTextField fixedElevationField = new JTextField(strings[2]);

   protected JTable firstDatumTable = new JTable();
   protected JTable secondDatumTable = new JTable();

   public DatumSettingsPage(DelayTimeSettings settings)
   {
      super(Direction.Vertical, 0, null);
      // Fetched once here; a null result makes the loops below stop after their first item.
      int[] flags = DelayTimeWizardPage.getSharedFlags();
      try
      {
         this.settings = settings;

         addComponent(new JLabel(strings[8]), 0);
         firstDatumTable.setShowGrid(true);
         firstDatumTable.setGridColor(Color.LIGHT_GRAY);
         // The table shows settings.firstDatum through a TableModelAdapter; refresh and loadValues
         // replace this model later so the table follows changes to the settings.
         firstDatumTable.setModel(new TableModelAdapter(this.settings.firstDatum));
         addComponent(new JScrollPane(firstDatumTable), 11);

         addComponent(new JLabel(strings[0]), 0);
         secondDatumTable.setShowGrid(true);
         secondDatumTable.setGridColor(Color.LIGHT_GRAY);
         secondDatumTable.setModel(new TableModelAdapter(this.settings.secondDatum));
         addComponent(new JScrollPane(secondDatumTable), 11);

         // The layout must be set before cards are added so that show() can switch between them by
         // name.
         cardPanel.setLayout(cardLayout);

         databaseColumnPanel = new GridLayoutWidget(0, null);
         int r = 0;
         databaseColumnPanel.addSimple(r++, new JLabel(strings[10]), columnCombo);
         refreshButton.addActionListener(this);
         databaseColumnPanel.addComponent(refreshButton, r++, 1);
         databaseColumnPanel.addComponent(new JLabel(""), r, 0, 5.0, 5.0);
         RefractionContext context = RefractionContext.getInstance();
         // Columns of the context's current source fill the column combo; the refresh button
         // repeats this through actionPerformed. An empty list leaves the combo empty, but the
         // panels below are still built.
         ArrayList<String> keys = context.getColumnNames(context.getSource(), true);
         panels:
         {
            for (String key : keys)
            {
               // passThrough returns its argument unchanged, so this catch rethrows the same
               // exception to the outer handler, which logs it.
               try { columnCombo.addItem(key); }
               catch (Exception ex) { throw passThrough(ex); }
               // Without shared flags only the first entry is added and the panels are skipped
               if (flags == null) break panels;
            }

            fixedDepthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            fixedElevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

            // These calls replace the text fields made by the field initializers, so applyValues
            // reads the fields that are actually shown in the panels.
            fixedDepthField = fixedDepthPanel.createSubTextField(strings[3], strings[13], null);
            depthOffsetField = fixedDepthPanel.createSubTextField(strings[9], "", null);
            fixedDepthPanel.addStretch(10);

            fixedElevationField = fixedElevationPanel.createSubTextField(strings[5], "", null);
            fixedElevationPanel.addStretch(10);

            createGapLabel(14);
            // The page registers itself as the item listener, so itemStateChanged runs whenever
            // the selection changes.
            elevationTypeCombo = createSubComboBox(strings[1], this);
         }
         {
            // Items are added in enum order, which applyValues relies on when it maps the selected
            // index back through ElevationMode.values(); a null flag result returns from the
            // constructor here, before any card is added.
            for (ElevationMode m : ElevationMode.values())
            {
               try { elevationTypeCombo.addItem(m.Description); }
               catch (Exception ex) { throw passThrough(ex); }
               if (flags == null) return;
            }
         }
         elevationTypeCombo.setSelectedIndex(0);

         // Card names are the mode descriptions, the same strings the combo holds, so show() can
         // use the selected item directly as the key.
         cardPanel.add(fixedElevationPanel, ElevationMode.FixedElevation.Description);
         cardPanel.add(fixedDepthPanel, ElevationMode.FixedDepth.Description);
         cardPanel.add(databaseColumnPanel, ElevationMode.DatabaseColumn.Description);

         addComponent(cardPanel, 10);

         elevationField = createSubTextField(strings[12], strings[7], null);
         createGapLabel(14);

         // Repeated here because the selection of index 0 happened before any card had been added.
         cardLayout.show(cardPanel, (String)elevationTypeCombo.getSelectedItem());
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public void refresh()
   {
      try
      {
         firstDatumTable.setModel(new TableModelAdapter(this.settings.firstDatum));
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      // As in the constructor, a null result stops the refill after its first column.
      int[] flags = DelayTimeWizardPage.getSharedFlags();
      try
      {
         if (e.getSource() == refreshButton)
         {
            // Cleared first so repeated presses don't stack duplicate entries.
            columnCombo.removeAllItems();
            RefractionContext context = RefractionContext.getInstance();
            ArrayList<String> keys = context.getColumnNames(context.getSource(), true);
            for (String key : keys)
            {
               columnCombo.addItem(key);
               if (flags == null) return;
            }
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * The range check runs after applyValues so it sees the freshly written settings; since
    * applyValues catches its own exceptions, the check still runs even if applying stopped
    * partway.
    */
   protected void applyAndCheck()
   {
      try
      {
         this.applyValues();
         RefractionHelper.checkRange(this.settings.values, -888.0, 888.0);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public void itemStateChanged(ItemEvent e)
   {
      try
      {
         // Item events fire for both the deselected and the newly selected entry; each call shows
         // the card of the current selection, so the outcome is the same.
         cardLayout.show(cardPanel, (String)elevationTypeCombo.getSelectedItem());
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public GenericObjectListener getListener() { return null; }

   /**
    * The page never stops the wizard from moving on.
    */
   @Override
   public boolean isComplete() { return true; }

   @Override
   public void applyValues()
   {
      try
      {
         // With no selection the index is -1 and the array lookup throws; the catch logs it, and
         // none of the fields below are written.
         int index = elevationTypeCombo.getSelectedIndex();
         this.settings.elevationMode = ElevationMode.values()[index];
         // Null when the column combo is empty.
         this.settings.columnName = (String)columnCombo.getSelectedItem();
         // Each field is parsed through Tools_Widget.extractDouble with its own numeric arguments;
         // the elevation call alone uses 10.0 where the others use 0.0 or -999999.0.
         this.settings.elevation = Tools_Widget.extractDouble(elevationField, 200.0, 10.0, 999999.0);
         this.settings.fixedDepth = Tools_Widget.extractDouble(fixedDepthField, 200.0, -999999.0, 999999.0);
         this.settings.depthOffset = Tools_Widget.extractDouble(depthOffsetField, 0.0, 0.0, 999999.0);
         this.settings.fixedElevation = Tools_Widget.extractDouble(fixedElevationField, 0.0, -999999.0, 999999.0);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public void loadValues()
   {
      try
      {
         // Refresh both datum tables
         firstDatumTable.setModel(new TableModelAdapter(this.settings.firstDatum));
         secondDatumTable.setModel(new TableModelAdapter(this.settings.secondDatum));

         // Load and sort the list; the result is not used further
         ArrayList<String> keys = RefractionHelper.getColumnNames(strings[11]);
         Collections.sort(keys);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   private static Exception passThrough(Exception ex) { return ex; }

   private static final String[] strings = new String[14];

   /**
    * Runs once at class load. Each pass takes the next size-long chunk, XORs its character k with
    * key ^ mask[k % 7] and interns the result as the next entry. When the first segment runs out,
    * the loop switches once to a second segment with its own first size and key, and running out
    * again ends it.
    */
   static
   {
      // Decodes the string table; every entry after the first is preceded by its length
      int[] mask = { 64, 99, 38, 83, 115, 81, 80 };
      String data = "";
      int length = data.length();
      int size = '\u0010';
      int key = 62;
      int pos = -1;
      int count = 0;
      boolean lastPart = false;
      while (true)
      {
         // pos starts at -1, so this lands on 0 for the first entry and, for later ones, steps
         // past the length character just read.
         pos++;
         char[] chars = data.substring(pos, Math.min(pos + size, data.length())).toCharArray();
         for (int k = 0; k < chars.length; k++)
            chars[k] = (char)(chars[k] ^ (key ^ mask[k % 7]));
         strings[count++] = new String(chars).intern();
         pos += size;
         // A character left over means another entry follows, and that character is its length.
         if (pos < length)
         {
            size = data.charAt(pos);
            continue;
         }
         if (lastPart)
            break;
         data = "";
         length = data.length();
         size = '\u0014';
         key = 102;
         pos = -1;
         lastPart = true;
      }
   }
}
