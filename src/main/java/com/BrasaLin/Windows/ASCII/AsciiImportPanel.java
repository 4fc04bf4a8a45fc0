/*
 * A page that parses the text lines held by a TableBrowserPanel into an in-memory table, shows the
 * rows, and can write them to the database as a new table. The constructor builds the browser,
 * puts its component on the left and tabs with its options and a data view on the right.
 * setPageIndex restores the per-page format and start row. The query button runs loadData, which
 * rebuilds the table. The add-column button runs addColumn, which names the table, appends a
 * numbered column, creates and fills the database table and reloads. Notifications from the
 * browser lead to addItem and saveSettings.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPage;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.Shared.SettingsStore;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class AsciiImportPanel
  extends JSplitPane
  implements ApplicationPage, GenericObjectListener.Listener, ActionListener, FrameContent
{
  /**
   * Supplies the lines, the format, the options panel and the start row, and is the only
   * notification source acted on.
   */
  protected TableBrowserPanel browser;
  protected JTabbedPane tabs = new JTabbedPane();
  /**
   * Null except after a loadData that produced rows; addColumn depends on this.
   */
  protected Table_Abstract table = null;
  protected JTable dataTable = new JTable();
  protected JButton queryButton;
  protected JLabel statusLabel = new JLabel("", 0);
  protected JButton addColumnButton;
  protected JTextField nameField = new JTextField(texts[10]);
  protected ParameterTree parameters = new ParameterTree();
  /**
   * Null until setPageIndex builds it; saveSettings writes to this path.
   */
  protected String settingsPath;
  protected SettingsStore state = new SettingsStore();
  protected int pageIndex = 1;
  protected boolean ready = false;
  protected double tolerance = 0.001D;
  /**
   * Filled once by the static block and read by position for labels, settings keys, path parts and
   * messages.
   */
  private static final String[] texts;
  
  static
  {
    String[] decoded = new String[25];
    // The second call starts at the slot the first one returned, so both sequences fill one array
    // back to back.
    int count = decodeInto(decoded, 0, "", 14, 103);
    decodeInto(decoded, count, "", 20, 122);
    texts = decoded;
  }
  
  // Each entry in data is a length character followed by that many encoded characters
  // (the first length is passed in); returns the next free slot in out.
  private static int decodeInto(String[] out, int count, String data, int firstLength, int key)
  {
    int length = data.length();
    int chunk = firstLength;
    // Starting at -1 lets the increment at the loop top reach 0 for the first chunk; later it
    // steps past each length character.
    int pos = -1;
    while (true)
    {
      pos++;
      // The min clamps the last chunk when fewer characters remain than the length asks for.
      char[] chars = data.substring(pos, Math.min(pos + chunk, data.length())).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        // Each character is XORed with the key and a mask picked by its index within the chunk, so
        // index 8 uses maskAt(1).
        chars[i] = (char)(chars[i] ^ (key ^ maskAt(i)));
      }
      out[count++] = new String(chars).intern();
      pos += chunk;
      // Once pos reaches the end, the count of filled slots is returned; otherwise the character
      // at pos gives the next chunk's length.
      if (pos >= length) {
        return count;
      }
      chunk = data.charAt(pos);
    }
  }
  
  private static int maskAt(int position)
  {
    // The mask repeats every 7 positions, so position 9 maps to 9 % 7 = 2 and returns 5.
    switch (position % 7)
    {
    case 0:
      return 91;
    case 1:
      return 107;
    case 2:
      return 5;
    case 3:
      return 23;
    case 4:
      return 79;
    case 5:
      return 125;
    default:
      return 87;
    }
  }
  
  @Override
  public String getFrameTitle()
  {
    return texts[12];
  }
  
  @Override
  public String getFrameToolTip()
  {
    return texts[17];
  }
  
  @Override
  public String getFrameDescription()
  {
    return texts[11];
  }
  
  @Override
  public boolean isFrameEnabled()
  {
    return false;
  }
  
  public AsciiImportPanel()
  {
    // Orientation 1 is a horizontal split, so the browser sits on the left and the tabs on the
    // right.
    super(1);
    try
    {
      // The browser must exist before both sides are built, since each side takes components from
      // it.
      this.browser = new TableBrowserPanel(true, true, null);
      this.browser.getNotifier().addListener(this);
      
      setLeftComponent(createLeftComponent());
      setRightComponent(createRightComponent());
      
      // The font change runs after both sides are attached so that it reaches their components
      // too.
      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
      
      this.browser.getNotifier().addListener(this);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  @Override
  public int getPageIndex()
  {
    return this.pageIndex;
  }
  
  @Override
  public void setPageIndex(int index)
  {
    this.pageIndex = index;
    try
    {
      // Each page index gets its own settings path, so pages keep separate format and start-row
      // choices.
      String path = RefractionContext.getInstance().projectPath() + texts[18] + Integer.toString(this.pageIndex);
      this.settingsPath = (path + texts[3]);
      this.parameters.read(this.settingsPath);
      
      // An absent key yields an empty format name; an absent row index falls back to 1.
      String formatname = this.parameters.string_get(texts[8], "");
      this.browser.setSelectedFormat(formatname);
      this.browser.getFormat().setName(formatname);
      
      int rowIndex = this.parameters.int_get(texts[15], 1);
      this.browser.setRowIndex(rowIndex);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  protected JComponent createLeftComponent()
  {
    try
    {
      // On failure the exception is recorded and null is returned, leaving that side empty.
      return this.browser.createComponent();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return null;
  }
  
  protected JComponent createRightComponent()
  {
    try
    {
      this.tabs.addTab(texts[7], this.browser.getOptionsPanel());
      this.tabs.addTab(texts[0], createDataPanel());
      return this.tabs;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return null;
  }
  
  protected JComponent createDataPanel()
  {
    try
    {
      LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
      
      LinearLayoutWidget navi = layout.createHorizontal(3, null, 0);
      
      // Both buttons send their events to this panel, and actionPerformed tells them apart by
      // their source.
      this.queryButton = navi.createButton(texts[4], this, 0);
      
      navi.addComponent(this.statusLabel, 10);
      
      layout.addComponent(new JScrollPane(this.dataTable), 10);
      this.dataTable.setGridColor(Color.LIGHT_GRAY);
      this.dataTable.setShowGrid(true);
      
      navi = layout.createHorizontal(3, null, 0);
      this.addColumnButton = navi.createButton(texts[21], this, 0);
      navi.addComponent(new JLabel(texts[14]), 0);
      navi.addComponent(this.nameField, 1);
      navi.addStretch(8);
      
      // Runs only after addColumnButton exists, because clearTable disables it.
      clearTable();
      return layout;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return null;
  }
  
  protected void loadData()
  {
    try
    {
      // Clearing first means any early return leaves an empty view with table null.
      clearTable();
      if (this.browser.getLineSource().getLines().size() < 1)
      {
        this.statusLabel.setText(texts[2]);
        this.statusLabel.setForeground(Color.red);
        return;
      }
      ArrayList<String> lines = this.browser.getLineSource().getLines();
      // A load stops with a red status if there are no lines, no format columns, or the columns
      // cannot be defined.
      if (this.browser.getFormat().getColumns().size() < 1)
      {
        this.statusLabel.setText(texts[20]);
        this.statusLabel.setForeground(Color.red);
        return;
      }
      this.table = new Table_Memory();
      if (!this.browser.getFormat().defineColumns(this.table))
      {
        this.table = null;
        this.statusLabel.setText(texts[19]);
        this.statusLabel.setForeground(Color.red);
        return;
      }
      // The row index counts from 1: an index of 3 starts at list position 2, and an index of 0 or
      // less is clamped to 0.
      int start = this.browser.getRowIndex() - 1;
      start = Math.max(start, 0);
      for (int i = start; i < lines.size(); i++)
      {
        String str = lines.get(i);
        // Empty lines are skipped rather than parsed.
        if (!str.isEmpty()) {
          this.browser.getFormat().parseLine(this.table, str, 0);
        }
      }
      // A load that parsed no rows is treated as a failure and drops the table.
      if (this.table.row_count() < 1)
      {
        this.table = null;
        this.statusLabel.setText(texts[5]);
        this.statusLabel.setForeground(Color.red);
        return;
      }
      this.statusLabel.setText(texts[22] + this.table.row_count() + texts[6]);
      this.statusLabel.setForeground(Color.blue);
      
      this.dataTable.setModel(new TableModelAdapter(this.table));
      // Only a successful load enables adding a column.
      this.addColumnButton.setEnabled(true);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void addColumn()
  {
    try
    {
      // Without a loaded table there is nothing to write, so the view is just reset.
      if (this.table == null)
      {
        clearTable();
        return;
      }
      // The name goes through three cleaning passes and is written back so the field shows what
      // will be used.
      String tName = this.nameField.getText();
      tName = Tools_Strings.removeSpace(tName);
      tName = Tools_Strings.removeCrap(tName);
      tName = Tools_Strings.removeMostSpecialChars(tName);
      this.nameField.setText(tName);
      // Names shorter than two characters after cleaning are rejected with a dialog.
      if (tName.length() < 2)
      {
        JOptionPane.showMessageDialog(null, texts[23], texts[16], 0);
        return;
      }
      DatabaseConnection dc = RefractionContext.getInstance().getDatabase();
      // An existing table of that name blocks the write.
      if (dc.tableExists(tName))
      {
        JOptionPane.showMessageDialog(null, texts[1], texts[24], 0);
        return;
      }
      this.table.setName(tName);
      // Each row gets its index plus 1000, so rows 0, 1 and 2 hold 1000, 1001 and 1002.
      int colIndex = this.table.column_append(tName + texts[13], DataType.Int);
      for (int r = 0; r < this.table.row_count(); r++) {
        this.table.putInt(r, colIndex, r + 1000);
      }
      // The table is created before its rows are inserted; loadData then rebuilds the view from
      // the lines and format.
      dc.createTable(this.table);
      dc.writeInserts(this.table, 0);
      loadData();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void clearTable()
  {
    try
    {
      this.statusLabel.setText(" ");
      this.dataTable.setModel(new DefaultTableModel());
      this.table = null;
      this.addColumnButton.setEnabled(false);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void addItem()
  {
    try
    {
      String name = this.browser.getSelectedFormat();
      // With no selected format there is nothing to add.
      if (name.isEmpty()) {
        return;
      }
      this.browser.getFormat().addEntry(name);
      // The line source is cleared after the entry is added.
      this.browser.getLineSource().clear();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      // The add-column button is checked first; events from any other source than the query button
      // are ignored.
      if (event.getSource() == this.addColumnButton)
      {
        addColumn();
        return;
      }
      if (event.getSource() != this.queryButton) {
        return;
      }
      loadData();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void onPageChanged(PageEvent event, int oldIndex, int newIndex) {}
  
  protected void saveSettings()
  {
    try
    {
      // Stores the current format name under its key before the parameters are written to
      // settingsPath.
      this.parameters.string_put(texts[9], this.browser.getSelectedFormat());
      this.parameters.save(this.settingsPath);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void handleGenericObjectListener(Object source, Object message)
  {
    try
    {
      // Notifications from other sources are ignored.
      if (source != this.browser) {
        return;
      }
      if (message == this.browser.addButton) {
        addItem();
      }
      // Settings are saved on every browser notification, not only after the add button.
      saveSettings();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
}
