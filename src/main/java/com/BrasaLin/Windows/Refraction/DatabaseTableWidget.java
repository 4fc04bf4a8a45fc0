package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.TraceTableTextExporter;
import com.BrasaLin.Action.Import.TraceTableImport;
import com.BrasaLin.Action.JDBC.ExecuteSqlAction;
import com.BrasaLin.Data.TraceTable.TraceTableModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.JDBC.SqlEditDialog;
import com.BrasaLin.Windows.Shared.PickerWidget;
import com.BrasaLin.Windows.Shared.EditableTable;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

public class DatabaseTableWidget extends LinearLayoutWidget implements ActionListener, PickerWidget.Listener, Messenger.Listener, FrameContent
{

   protected EditableTable tableWidget;

   protected JButton newButton;
   protected JButton reloadButton;
   protected JButton jdbcButton;
   protected JButton geometryButton;

   protected JTextField rowField = new JTextField("");

   protected JProgressBar progressBar = new JProgressBar();

   protected JCheckBox autoRefreshBox = new JCheckBox(STRINGS[2]);

   protected PickerWidget pickerWidget;

   protected String exportLabel = STRINGS[1];
   protected String importLabel = STRINGS[4];
   protected String refreshLabel = STRINGS[7];
   protected String geometryLabel = STRINGS[17];

   protected Timer refreshTimer = new Timer(1000*60*60, this);// Fires once an hour.

   protected GeometryFrame geometryFrame;
   protected ColumnValueDialog columnValueDialog;

   private static final String[] STRINGS;

   // Decodes the class's string table.
   static
   {
      String[] strings = new String[26];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0006';
      int position = -1;

      nextChunk:
      while(true)
      {
         int key = 96;
         position++;
         String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
         int phase = -1;

         while(true)
         {
            int currentPhase = phase;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int currentKey = key;
            int index = 0;

            while(true)
            {
               if(charCount <= index)
               {
                  String decoded = new String(chars).intern();

                  switch(currentPhase)
                  {
                     case 0:
                        strings[count++] = decoded;
                        if((position += chunkLength) < dataLength)
                        {
                           chunkLength = data.charAt(position);
                           break;
                        }
                        STRINGS = strings;
                        break nextChunk;
                     default:
                        strings[count++] = decoded;
                        if((position += chunkLength) < dataLength)
                        {
                           chunkLength = data.charAt(position);
                           continue nextChunk;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u001d';
                        position = -1;
                        break;
                  }

                  key = 21;
                  position++;
                  chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
                  phase = 0;
                  break;
               }

               char value = chars[index];
               int mask;
               switch(index % 7)
               {
                  case 0:
                     mask = 19;
                     break;
                  case 1:
                     mask = 7;
                     break;
                  case 2:
                     mask = 83;
                     break;
                  case 3:
                     mask = 73;
                     break;
                  case 4:
                     mask = 15;
                     break;
                  case 5:
                     mask = 37;
                     break;
                  default:
                     mask = 63;
                     break;
               }
               chars[index] = (char) (value ^ (currentKey ^ mask));
               index++;
            }
         }
      }
   }

   @Override
   public String getFrameTitle()
   {
      return STRINGS[10];
   }

   @Override
   public String getFrameToolTip()
   {
      return STRINGS[19];
   }

   @Override
   public String getFrameDescription()
   {
      return STRINGS[23];
   }

   @Override
   public boolean isFrameEnabled()
   {
      return true;
   }

   public DatabaseTableWidget()
   {
      super(Direction.Vertical, 3, null);

      try
      {
         LinearLayoutWidget toolBar = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);

         this.reloadButton = toolBar.createButton(STRINGS[16], this, 0);
         this.jdbcButton = toolBar.createButton(STRINGS[5], this, 0);
         this.jdbcButton.setToolTipText(STRINGS[20]);
         this.geometryButton = toolBar.createButton(STRINGS[13], this, 0);
         this.newButton = toolBar.createButton(STRINGS[18], this, 0);

         toolBar.createLabel(STRINGS[3], 4, 0);
         toolBar.addComponent(this.rowField, 2);

         this.rowField.addActionListener(this);

         toolBar.addStretch(10);

         this.pickerWidget = new PickerWidget(null, STRINGS[11], this);
         this.pickerWidget.addOption(this.refreshLabel);
         this.pickerWidget.addOption(this.geometryLabel);
         this.pickerWidget.addOption(this.exportLabel);
         this.pickerWidget.addOption(this.importLabel);

         toolBar.addComponent(this.pickerWidget, 0);

         this.autoRefreshBox.setSelected(false);
         toolBar.addComponent(this.autoRefreshBox, 0);

         this.tableWidget = new EditableTable();

         addComponent(this.tableWidget, 10);

         reloadTable();

         Messenger.singleton().addListener(this);
         this.refreshTimer.start();

      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void handleMessenger(Messenger.Message m, Object sender, Object payload)
   {
      try
      {
         if(m == Messenger.Message.PickColumnAdded || m == Messenger.Message.TraceTableReloaded)
         {
            reloadTable();
            return;
         }

         if(m != Messenger.Message.PicksChanged)
            return;

         if(this.tableWidget.getTable().getModel() == null)
         {
            reloadTable();
            return;
         }

         if(this.tableWidget.getTable().getModel() instanceof TraceTableModel)
         {
            TraceTableModel model = (TraceTableModel) this.tableWidget.getTable().getModel();

            model.fireTableDataChanged();
         }
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void onPickerAction(PickerWidget widget, String name)
   {
      try
      {
         RefractionContext.getInstance();

         if(name.equalsIgnoreCase(this.refreshLabel))
         {
            RefractionContext.getInstance().refresh();

            JOptionPane.showMessageDialog(this, STRINGS[15]);
         }

         if(name.equalsIgnoreCase(this.geometryLabel))
         {
            if(RefractionContext.getInstance().recomputeGeometry())
               JOptionPane.showMessageDialog(this, STRINGS[12]);
            else
               JOptionPane.showMessageDialog(this, STRINGS[24], STRINGS[25], JOptionPane.ERROR_MESSAGE);

            reloadTable();
         }

         if(name.equalsIgnoreCase(this.exportLabel))
         {
            TraceTableTextExporter task = new TraceTableTextExporter();

            task.parameters.string_put(STRINGS[14], STRINGS[0]);

            RefractionContext.getInstance().runAction(task);
         }

         if(name.equalsIgnoreCase(this.importLabel))
         {
            TraceTableImport task = new TraceTableImport();

            task.parameters.string_put(STRINGS[9], STRINGS[21]);

            RefractionContext.getInstance().runAction(task);
         }
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   protected void scrollToRow()
   {
      try
      {
         RefractionContext.getInstance();

         int row = Tools_Widget.extractInteger(this.rowField, 0, 0, 1000000000);

         JTable table = this.tableWidget.getTable();

         Rectangle rect = table.getCellRect(row, 0, true);

         table.scrollRectToVisible(rect);
      }
      catch(Exception e)
      {
         // Failures while scrolling are ignored.
      }
   }

   protected void reloadTable()
   {
      try
      {
         this.tableWidget.getTable().setModel(new DefaultTableModel());

         RefractionContext context = RefractionContext.getInstance();

         ITraceTable_Wrapper traceTableWrapper = context.getDataset();

         ITraceTable traceTable = traceTableWrapper.traceTable();

         TraceTableModel newModel = new TraceTableModel(traceTable);

         this.tableWidget.getTable().setModel(newModel);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   protected void showGeometry()
   {

      try
      {
         if(this.geometryFrame == null)
            this.geometryFrame = new GeometryFrame();

         this.geometryFrame.show();
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      try
      {
         if(e.getSource() == this.refreshTimer)
         {
            if(this.autoRefreshBox.isSelected())
               RefractionContext.getInstance().refresh();

            return;
         }

         if(e.getSource() == this.rowField)
         {
            scrollToRow();

            return;
         }

         if(e.getSource() == this.geometryButton)
         {
            showGeometry();

            return;
         }

         if(e.getSource() == this.newButton)
         {
            if(this.columnValueDialog == null)
               this.columnValueDialog = new ColumnValueDialog();

            this.columnValueDialog.showDialog();

            reloadTable();

            return;
         }

         if(e.getSource() == this.jdbcButton)
         {
            SqlEditDialog sqlDialog = new SqlEditDialog(STRINGS[6], null, STRINGS[8], null);

            if(!sqlDialog.accepted)
               return;

            String sql = sqlDialog.result;

            ExecuteSqlAction work = new ExecuteSqlAction();

            work.parameters.string_put(STRINGS[22], sql);

            RefractionContext.getInstance().runAction(work);

            return;
         }

         if(e.getSource() != this.reloadButton)
            return;

         reloadTable();
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

}
