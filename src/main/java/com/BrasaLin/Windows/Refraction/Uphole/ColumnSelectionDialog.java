package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ColumnSelectionDialog extends JDialog
   implements ActionListener, GenericObjectListener.Listener {
   protected GridLayoutWidget grid;
   protected ComboStringListWrapper choices;
   protected JCheckBox optionalCheckBox = new JCheckBox(Strings[0]);
   protected JButton addRowButton = new JButton(Strings[21]);
   protected JButton removeRowButton = new JButton("");
   protected JButton okButton = new JButton(Strings[14]);
   protected JButton cancelButton = new JButton(Strings[7]);
   protected JLabel spacerLabel = new JLabel(" ");
   protected JLabel headerLabel = new JLabel(" ");
   public boolean confirmed = false;
   public boolean optionSelected = false;
   public ArrayList<ColumnRow> rows = new ArrayList<ColumnRow>();
   private static final String[] Strings;

   // Decodes the string table; the second block of data uses a different key.
   static {
      String[] decoded = new String[24];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char chunkLength = '\u0019';
      int position = -1;
      int key = 118;
      boolean lastBlock = false;

      while(true) {
         position++;
         char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();

         for(int n = 0; n < chars.length; n++) {
            int mask;
            switch(n % 7) {
               case 0:
                  mask = 1;
                  break;
               case 1:
                  mask = 105;
                  break;
               case 2:
                  mask = 118;
                  break;
               case 3:
                  mask = 47;
                  break;
               case 4:
                  mask = 3;
                  break;
               case 5:
                  mask = 14;
                  break;
               default:
                  mask = 119;
                  break;
            }

            chars[n] = (char)(chars[n] ^ (key ^ mask));
         }

         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < dataLength) {
            chunkLength = data.charAt(position);
            continue;
         }

         if (lastBlock) {
            break;
         }

         data = "";
         dataLength = data.length();
         chunkLength = '\u0005';
         position = -1;
         key = 81;
         lastBlock = true;
      }

      Strings = decoded;
   }

   public ColumnSelectionDialog() {
      try {
         setTitle(Strings[11]);
         getContentPane().setLayout(new BorderLayout());
         LinearLayoutWidget mainLayout = LinearLayoutWidget.vert(3, null);
         this.getContentPane().add(mainLayout, BorderLayout.CENTER);
         mainLayout.createHorizontal(3, Strings[9], 0);
         GridLayoutWidget optionGrid = mainLayout.createGridLayoutWidget(3, 0);
         optionGrid.addSimple(0, new JLabel(Strings[4]), this.choices);
         optionGrid.addSimple(1, new JLabel(" "), this.optionalCheckBox);
         GridLayoutWidget layout = mainLayout.createGridLayoutWidget(3, 0);
         this.optionalCheckBox.setSelected(false);
         this.optionalCheckBox.addActionListener(this);
         this.addRowButton.addActionListener(this);
         layout.addSimple(0, this.headerLabel, new JLabel(" "), new JLabel(" "), new JLabel(" "), this.addRowButton);
         ArrayList<String> names = new ArrayList();
         String excludedColumn = RefractionContext.getInstance().getDataset().getTable().name() + Strings[20];
         Iterator iterator = RefractionContext.getInstance().getDataset().getTable().column_listOfNames().iterator();

         while(iterator.hasNext()) {
            String columnId = (String)iterator.next();

            try {
               if (!columnId.equalsIgnoreCase(excludedColumn) && !columnId.equalsIgnoreCase(Strings[17]) && !columnId.equalsIgnoreCase(Strings[6]) && !columnId.equalsIgnoreCase(Strings[8])) {
                  names.add(columnId);
               }
            } catch (Exception e) {
               throw e;
            }
         }

         Collections.sort(names);
         names.add(0, " ");
         this.grid = mainLayout.createGridLayoutWidget(0, 10);
         JLabel label1 = new JLabel(Strings[12]);
         JLabel label2 = new JLabel(Strings[19]);
         JLabel label3 = new JLabel(Strings[22]);
         JLabel label4 = new JLabel(Strings[13]);
         this.grid.addComponent(label1, 0, 0, 1.0D, 10.0D);
         this.grid.addComponent(label2, 0, 1, 1.0D, 6.0D);
         this.grid.addComponent(label3, 0, 2, 1.0D, 6.0D);
         this.grid.addComponent(label4, 0, 3, 1.0D, 6.0D);
         ColumnRow row = new ColumnRow();
         row.numberLabel.setText("");
         row.firstCombo.setStringArray(names);
         row.secondCombo.setStringArray(names);
         row.thirdCombo.setStringArray(names);
         this.grid.addComponent(row.numberLabel, 1, 0, 0.0D, 10.0D);
         this.grid.addComponent(row.firstCombo, 1, 1, 0.0D, 6.0D);
         this.grid.addComponent(row.secondCombo, 1, 2, 0.0D, 6.0D);
         this.grid.addComponent(row.thirdCombo, 1, 3, 0.0D, 6.0D);
         this.rows.add(row);
         row.firstCombo.listener().addListener(this);
         row.secondCombo.listener().addListener(this);
         row.thirdCombo.listener().addListener(this);
         row.thirdCombo.setEnabled(this.optionalCheckBox.isSelected());
         this.spacerLabel = new JLabel(" ");
         this.okButton = new JButton(Strings[2]);
         this.cancelButton = new JButton(Strings[3]);
         this.okButton.addActionListener(this);
         this.cancelButton.addActionListener(this);
         this.grid.addComponent(new JLabel(" "), 2, 1, 0.0D, 6.0D);
         this.grid.addComponent(this.okButton, 3, 1, 0.0D, 6.0D);
         this.grid.addComponent(this.cancelButton, 3, 3, 0.0D, 6.0D);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   public void showDialog() {
      try {
         this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
         this.setDefaultCloseOperation(HIDE_ON_CLOSE);
         this.pack();
         this.setLocationRelativeTo(null);
         this.setVisible(true);
         this.requestFocus();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   protected void refreshChoices() {
      try {
         ArrayList<String> names = new ArrayList();
         names.add(" ");
         String excludedColumn = RefractionContext.getInstance().getDataset().getTable().name() + Strings[10];
         Iterator iterator = RefractionContext.getInstance().getDataset().getTable().column_listOfNames().iterator();

         while(iterator.hasNext()) {
            String columnId = (String)iterator.next();

            try {
               if (!columnId.equalsIgnoreCase(excludedColumn) && !columnId.equalsIgnoreCase(Strings[18]) && !columnId.equalsIgnoreCase(Strings[16]) && !columnId.equalsIgnoreCase(Strings[5])) {
                  names.add(columnId);
               }
            } catch (Exception e) {
               throw e;
            }
         }

      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   public void addRow(int row) {
      try {
         ArrayList<String> names = new ArrayList();
         String excludedColumn = RefractionContext.getInstance().getDataset().getTable().name() + Strings[10];
         Iterator iterator = RefractionContext.getInstance().getDataset().getTable().column_listOfNames().iterator();

         while(iterator.hasNext()) {
            String columnId = (String)iterator.next();

            try {
               if (!columnId.equalsIgnoreCase(excludedColumn) && !columnId.equalsIgnoreCase(Strings[18]) && !columnId.equalsIgnoreCase(Strings[16]) && !columnId.equalsIgnoreCase(Strings[5])) {
                  names.add(columnId);
               }
            } catch (Exception e) {
               throw e;
            }
         }

         Collections.sort(names);
         names.add(0, " ");
         ColumnRow columnRow = new ColumnRow();
         columnRow.numberLabel.setText(Integer.toString(row));
         columnRow.firstCombo.setStringArray(names);
         columnRow.secondCombo.setStringArray(names);
         columnRow.thirdCombo.setStringArray(names);
         this.grid.remove(this.okButton);
         this.grid.remove(this.cancelButton);
         this.grid.remove(this.spacerLabel);
         this.grid.remove(this.removeRowButton);
         this.removeRowButton = new JButton("");
         this.removeRowButton.addActionListener(this);
         this.grid.addComponent(columnRow.numberLabel, row, 0, 0.0D, 10.0D);
         this.grid.addComponent(columnRow.firstCombo, row, 1, 0.0D, 6.0D);
         this.grid.addComponent(columnRow.secondCombo, row, 2, 0.0D, 6.0D);
         this.grid.addComponent(columnRow.thirdCombo, row, 3, 0.0D, 6.0D);
         this.grid.addComponent(this.removeRowButton, row, 4, 0.0D, 6.0D);
         this.rows.add(columnRow);
         columnRow.firstCombo.listener().addListener(this);
         columnRow.secondCombo.listener().addListener(this);
         columnRow.thirdCombo.listener().addListener(this);
         columnRow.thirdCombo.setEnabled(this.optionalCheckBox.isSelected());
         this.spacerLabel = new JLabel(" ");
         this.okButton = new JButton(Strings[2]);
         this.cancelButton = new JButton(Strings[3]);
         this.okButton.addActionListener(this);
         this.cancelButton.addActionListener(this);
         this.grid.addComponent(this.spacerLabel, row + 1, 1, 0.0D, 6.0D);
         this.grid.addComponent(this.okButton, row + 2, 1, 0.0D, 6.0D);
         this.grid.addComponent(this.cancelButton, row + 2, 3, 0.0D, 6.0D);
         this.pack();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   protected void removeLastRow() {
      try {
         this.grid.remove(this.okButton);
         this.grid.remove(this.cancelButton);
         this.grid.remove(this.spacerLabel);
         this.grid.remove(this.removeRowButton);
         this.removeRowButton = new JButton("");
         this.removeRowButton.addActionListener(this);
         int row = this.rows.size();
         ColumnRow columnRow = this.rows.get(row - 1);

         try {
            this.grid.remove(columnRow.numberLabel);
            this.grid.remove(columnRow.firstCombo);
            this.grid.remove(columnRow.secondCombo);
            this.grid.remove(columnRow.thirdCombo);
            this.rows.remove(row - 1);
            if (this.rows.size() > 1) {
               this.grid.addComponent(this.removeRowButton, row - 1, 4, 0.0D, 6.0D);
            }
         } catch (Exception e) {
            throw e;
         }

         this.spacerLabel = new JLabel(" ");
         this.okButton = new JButton(Strings[2]);
         this.cancelButton = new JButton(Strings[3]);
         this.okButton.addActionListener(this);
         this.cancelButton.addActionListener(this);
         this.grid.addComponent(this.spacerLabel, row, 1, 0.0D, 6.0D);
         this.grid.addComponent(this.okButton, row + 1, 1, 0.0D, 6.0D);
         this.grid.addComponent(this.cancelButton, row + 1, 3, 0.0D, 6.0D);
         this.pack();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   @Override
   public void actionPerformed(ActionEvent event) {
      try {
         Iterator iterator;
         if (event.getSource() == this.optionalCheckBox) {
            iterator = this.rows.iterator();

            while(iterator.hasNext()) {
               ColumnRow columnRow = (ColumnRow)iterator.next();
               columnRow.thirdCombo.setEnabled(this.optionalCheckBox.isSelected());
            }
         } else if (event.getSource() == this.addRowButton) {
            if (this.rows.size() >= 20) {
               return;
            }

            int row = this.rows.size() + 1;
            this.addRow(row);
         } else if (event.getSource() == this.removeRowButton) {
            this.removeLastRow();
         } else if (event.getSource() == this.okButton) {
            iterator = this.rows.iterator();

            while(iterator.hasNext()) {
               ColumnRow columnRow = (ColumnRow)iterator.next();

               try {
                  if (columnRow.firstCombo.getSelectedIndex() == 0) {
                     this.showValidationError();
                     return;
                  }
               } catch (Exception e) {
                  throw e;
               }

               if (columnRow.secondCombo.getSelectedIndex() == 0) {
                  this.showValidationError();
                  return;
               }

               try {
                  if (this.optionalCheckBox.isSelected() && columnRow.thirdCombo.getSelectedIndex() == 0) {
                     this.showValidationError();
                     return;
                  }
               } catch (Exception e) {
                  throw e;
               }
            }

            this.optionSelected = this.optionalCheckBox.isSelected();
            this.confirmed = true;
            this.dispose();
         }

         try {
            if (event.getSource() == this.cancelButton) {
               this.confirmed = false;
               this.dispose();
            }
         } catch (Exception e) {
            throw e;
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   protected void showValidationError() {
      JOptionPane.showMessageDialog(null, Strings[23], Strings[15], JOptionPane.ERROR_MESSAGE);
   }

   public void handleGenericObjectListener(Object source, Object value) {
   }

   public class ColumnRow {
      public JLabel numberLabel = new JLabel();
      public ComboStringListWrapper firstCombo;
      public ComboStringListWrapper secondCombo;
      public ComboStringListWrapper thirdCombo;
      public boolean selected;

      public ColumnRow() {
         this.firstCombo = new ComboStringListWrapper();
         this.secondCombo = new ComboStringListWrapper();
         this.thirdCombo = new ComboStringListWrapper();
         this.selected = false;
      }
   }
}
