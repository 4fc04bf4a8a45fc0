/*
 * A modal Swing dialog edits a list of Entry records, each pairing a name choice with a source
 * column, a width and a data type, and can export them through SegyTraceTable against the current
 * dataset's trace table. The entries list is the shared state: grid row i mirrors entries[i] for
 * every i below entries.size(), and rows past that are hidden. The constructor builds the fixed
 * 25-row grid and loads entries from the comma-separated file named in pathField. openDialog then
 * fetches column-name lists from the database, fills the combos and shows the dialog. Each edit
 * made through a listener updates the matching entry and rewrites the file at once.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.SegyTraceTable;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class TraceColumnDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ITraceTableScannerMonitor
{
  /**
   * Entries are in the same order as the grid rows, and row index i is used to reach entries[i]. A
   * 26th entry has no row, so rows.get throws inside populateRows and the exception is passed to
   * ExceptionMonitor.
   */
  public ArrayList<Entry> entries = new ArrayList<Entry>();
  
  /**
   * One editable grid line: a remove button, a name-choice combo, a source-column combo, a width
   * text field and a type combo. The dialog matches event sources against these widgets to find
   * which entry an event belongs to.
   */
  protected class Row
  {
    public JButton removeButton;
    public ComboStringListWrapper nameCombo;
    public ComboStringListWrapper columnCombo;
    public JTextField widthField;
    public ComboStringListWrapper typeCombo;

    /**
     * Filled once per class load by walking a packed string. The length of each piece is read from
     * the character that follows the previous piece, and each character is XORed with a key mixed
     * with a value that repeats every seven positions.
     */
    private static final String[] labels;
    static {
      String[] decoded = new String[2];
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      int chunkLength = 6;
      int position = -1;
      decode: for (;;) {
        position++;
        String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int key = 54;
        for (int iChar = 0; charCount > iChar; iChar++) chars[iChar] = (char) (chars[iChar] ^ (key ^ (iChar % 7 == 0 ? 61 : iChar % 7 == 1 ? 65 : iChar % 7 == 2 ? 60 : iChar % 7 == 3 ? 65 : iChar % 7 == 4 ? 36 : iChar % 7 == 5 ? 63 : 81)));
        String text = new String(chars).intern();
        decoded[count++] = text;
        if ((position += chunkLength) < encodedLength) {
          chunkLength = encoded.charAt(position);
        } else {
          labels = decoded;
          break decode;
        }
      }
    }
    
    /**
     * Index 0 of the nested labels supplies the remove button text, and index 1 supplies the
     * default name choice. The column and type combos start empty until the dialog fills them.
     */
    protected Row()
    {
      @SuppressWarnings("unused")
      RefractionContext[] projects = ProjectPathDialog.getProjects();
      removeButton = new JButton(labels[0]);
      nameCombo = new ComboStringListWrapper(labels[1]);
      columnCombo = new ComboStringListWrapper();
      widthField = new JTextField("");
      typeCombo = new ComboStringListWrapper();

      if (RefractionContext.currentProject() != null)
      {
        // When a current project exists, a one-element project array is installed through
        // ProjectPathDialog.setProjects.
        ProjectPathDialog.setProjects(new RefractionContext[1]);
      }
    }
    
    /**
     * Shows or hides all five widgets together, so a row never appears half shown.
     */
    public void setRowVisible(boolean visible)
    {
      removeButton.setVisible(visible);
      nameCombo.setVisible(visible);
      columnCombo.setVisible(visible);
      widthField.setVisible(visible);
      typeCombo.setVisible(visible);
    }

  }

  /**
   * Holds 25 rows, created in the constructor and never resized. The number of entries that can be
   * shown is therefore capped at 25.
   */
  protected ArrayList<Row> rows = new ArrayList<Row>();

  protected FileChooserWidget pathWidget;

  protected JButton saveButton;

  protected JButton saveAsButton;

  protected JButton openButton;

  /**
   * Holds the path of the entry file that saveEntries writes and loadEntries reads. It is
   * read-only in the UI and changes only through the Save As and Open choosers.
   */
  protected JTextField pathField = new JTextField("");
  
  protected RefractionContext database;
  
  /**
   * These initial buttons are replaced in the constructor by the ones the layout creates.
   * actionPerformed compares event sources against the replacements.
   */
  protected JButton addRowButton = new JButton(labels[29]);

  protected JButton cancelButton = new JButton(labels[27]);

  protected JButton exportButton = new JButton(labels[15]);

  /**
   * Builds the UI, creates and wires every row, and then loads entries from disk. Any exception is
   * passed to ExceptionMonitor, so the dialog can be left partly built.
   */
  public TraceColumnDialog()
  {
    @SuppressWarnings("unused")
    RefractionContext[] projects = ProjectPathDialog.getProjects();
    try
    {
      database = RefractionContext.getInstance();

      getContentPane().setLayout(new BorderLayout());

      LinearLayoutWidget widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      pathWidget = new FileChooserWidget(true, false, 0, labels[23], this);
      widget.addComponent(pathWidget, 0);

      LinearLayoutWidget pathRow = widget.createHorizontal(0, labels[0], 0);

      pathRow.addComponent(pathField, 10);
      pathField.setEditable(false);

      saveButton = pathRow.createButton(labels[2], this, 0);
      saveAsButton = pathRow.createButton(labels[33], this, 0);
      openButton = pathRow.createButton(labels[14], this, 0);

      // The default entry-file path sits under the home directory. A path stored in the parameter
      // tree under labels[3] overrides it, and the Open button writes to that same key.
      String defaultPath = SharedApplicationData.singleton().homeDirectory() + labels[25];
      defaultPath = SharedApplicationData.singleton().getParameterTree().string_get(labels[3], defaultPath);
      pathField.setText(defaultPath);

      // The export directory starts empty unless the parameter tree holds one under labels[18].
      String traceFilePath = "";
      traceFilePath = SharedApplicationData.singleton().getParameterTree().string_get(labels[18], traceFilePath);
      pathWidget.setDirectory(traceFilePath);

      LinearLayoutWidget wp3 = widget.createHorizontal(3, null, 0);

      addRowButton = wp3.createButton(labels[24], this, 0);

      wp3.addStretch(10);
      cancelButton = wp3.createButton(labels[10], this, 0);
      exportButton = wp3.createButton(labels[8], this, 0);


      GridLayoutWidget grid = widget.createGridLayoutWidget(0, "", 0);

      // The type combo offers only Int, Short and Float. readRowsFromUi and the listeners map the
      // chosen description back through DataType.typeFromDescription.
      ArrayList<String> types = new ArrayList<String>();
      types.add(DataType.Int.Description);
      types.add(DataType.Short.Description);
      types.add(DataType.Float.Description);

      // There are three name choices. populateColumnOptions uses labels[1] and labels[30] to pick
      // the numeric or text column list, and any other choice falls through to all trace-table
      // columns.
      ArrayList<String> choices = new ArrayList<String>();
      choices.add(labels[1]);
      choices.add(labels[30]);
      choices.add(labels[12]);
      
      int gridRow = 0;
      grid.addComponent(new JLabel(" "), gridRow, 0, 0.0, 0.0);
      grid.addComponent(new JLabel(labels[6]), gridRow, 1, 0.0, 1.0);
      grid.addComponent(new JLabel(labels[11]), gridRow, 2, 0.0, 3.0);
      grid.addComponent(new JLabel(labels[7]), gridRow, 3, 0.0, 1.0);
      grid.addComponent(new JLabel(labels[26]), gridRow, 4, 0.0, 1.0);
            
      gridRow++;
      // The row widgets listen to this dialog. Width fields report only when Enter is pressed, so
      // export reads the typed widths again before it runs.
      for (int i = 0; i < 25; ++i)
      {
        Row row = new Row();
        rows.add(row);
        
        grid.addComponent(row.removeButton, gridRow, 0, 0.0, 0.0);
        grid.addComponent(row.nameCombo, gridRow, 1, 0.0, 1.0);
        grid.addComponent(row.columnCombo, gridRow, 2, 0.0, 3.0);
        grid.addComponent(row.widthField, gridRow, 3, 0.0, 1.0);
        grid.addComponent(row.typeCombo, gridRow, 4, 0.0, 1.0);

        row.widthField.addActionListener(this);
        row.removeButton.addActionListener(this);
        row.nameCombo.listener().addListener(this);
        row.columnCombo.listener().addListener(this);
        row.typeCombo.listener().addListener(this);

        row.nameCombo.setStringArray(choices);
        row.typeCombo.setStringArray(types);
        gridRow++;
        // If ProjectPathDialog.getProjects returned non-null, the constructor returns after the
        // first row, before the layout is added to the content pane.
        if (projects != null)
        {
          return;
        }
      }

      wp3 = widget.createVertical(3, null, 10);

      getContentPane().add(widget, BorderLayout.CENTER);

      // Shrinks every font in the layout by two points. The window is then widened by 300 pixels
      // past its packed width and fixed at 600 pixels high.
      Tools_FontChanger.changeSizeOfFont(widget, -2, null, true);
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      pack();
      setSize(this.getWidth() + 300, 600);
      setTitle(labels[20]);
      setLocationRelativeTo(null);

      // Loading happens last so that populateRows can fill the rows that already exist.
      loadEntries();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Stops with an error message when the database is not configured for labels[22]. Otherwise it
   * reads the text and numeric column names from two database tables and all columns from the
   * trace table. These three lists must be set before refreshColumnChoices and populateRows run,
   * since both hand them to the combos.
   */
  public void openDialog()
  {
    try
    {
      database = RefractionContext.getInstance();

      if (!database.isConfigured(labels[22]))
      {
        JOptionPane.showMessageDialog(null, labels[31], "", JOptionPane.ERROR_MESSAGE);
        return;
      }

      DatabaseConnection conn = getConnection();
      textColumnNames = conn.getColumnNames(labels[16]);
      numericColumnNames = getConnection().getColumnNames(labels[13]);
      allColumnNames = database.getDataset().traceTable().columns();
      
      refreshColumnChoices();
      populateRows();
      setVisible(true);
      requestFocus();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Progress callback from SegyTraceTable.apply during export. The percentage is printed to
   * standard output and not shown in the dialog.
   */
  @Override
  public void setPercentDone(double percent)
  {
    try
    {
      System.out.println(labels[5] + percent);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Messages from the scanner are ignored.
   */
  public void setMessage(String message)
  {
  }

  /**
   * Shows the first entries.size() rows and hides the rest. For example, with 3 entries, rows 0 to
   * 2 are shown and rows 3 to 24 are hidden. The loop returns before changing anything when
   * getProjects is non-null.
   */
  public void updateRowVisibility()
  {
    @SuppressWarnings("unused")
    RefractionContext[] projects = ProjectPathDialog.getProjects();
    try
    {
      int visibleRows = entries.size();
      for (int iRow = 0; iRow < rows.size(); ++iRow)
      {
        boolean show = iRow < visibleRows;
        Row row = rows.get(iRow);
        if (projects != null)
        {
          return;
        }
        row.setRowVisible(show);
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * These lists stay null until openDialog fills them from the database and the trace table.
   */
  protected ArrayList<String> numericColumnNames;

  protected ArrayList<String> textColumnNames;
  
  protected ArrayList<String> allColumnNames;

  /**
   * Refills every row's source-column combo to match its current name choice. The loop stops after
   * the first row when getProjects is non-null.
   */
  protected void refreshColumnChoices()
  {
    @SuppressWarnings("unused")
    RefractionContext[] projects = ProjectPathDialog.getProjects();
    try
    {
      for (Row row : rows)
      {
        populateColumnOptions(row.nameCombo, row.columnCombo);
        if (projects != null)
        {
          break;
        }
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Picks the column list for a row from its name choice. When getProjects returned null, a match
   * returns at once. Otherwise the later assignments also run and the all-columns list is the one
   * left in place.
   */
  protected void populateColumnOptions(ComboStringListWrapper choiceCombo, ComboStringListWrapper columnCombo)
  {
    @SuppressWarnings("unused")
    RefractionContext[] projects = ProjectPathDialog.getProjects();
    try
    {
      String selectedString = choiceCombo.getSelectedString();

      if (selectedString.equalsIgnoreCase(labels[1]))
      {
        columnCombo.setStringArray(numericColumnNames);
        if (projects == null)
        {
          return;
        }
      }

      if (selectedString.equalsIgnoreCase(labels[30]))
      {
        columnCombo.setStringArray(textColumnNames);
        if (projects == null)
        {
          return;
        }
      }
      
      columnCombo.setStringArray(allColumnNames);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Returns null after logging when the context or database cannot be reached, so callers must
   * handle null.
   */
  protected DatabaseConnection getConnection()
  {
    try
    {
      return RefractionContext.getInstance().getDatabase();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return null;
  }
  
  /**
   * Copies every visible row back into its entry, reading the two combos, the width and the type.
   */
  protected void readRowsFromUi()
  {
    @SuppressWarnings("unused")
    RefractionContext[] projects = ProjectPathDialog.getProjects();
    try
    {
      for (int i = 0; i < entries.size(); ++i)
      {
        Row row = rows.get(i);
        Entry entry = entries.get(i);
        entry.columnName = row.nameCombo.getSelectedString();
        entry.sourceName = row.columnCombo.getSelectedString();

        try
        {
          entry.width = Integer.parseInt(row.widthField.getText());
          if (projects != null)
          {
            return;
          }
        }
        catch (Exception ex)
        {
          // A width that does not parse is stored as -9999. For example, the text "12a" yields
          // -9999 rather than stopping the copy.
          entry.width = -9999;
        }
        
        entry.dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
        if (projects != null)
        {
          break;
        }
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Pushes each entry into its row. The name is set first and the column list is rebuilt from it,
   * so the preferred source column can be selected from the right list. Visibility is updated only
   * after every row is filled.
   */
  protected void populateRows()
  {
    @SuppressWarnings("unused")
    RefractionContext[] projects = ProjectPathDialog.getProjects();
    try
    {
      for (int i = 0; i < entries.size(); ++i)
      {
        Row row = rows.get(i);

        row.nameCombo.setPreferredSelected(entries.get(i).columnName);
        populateColumnOptions(row.nameCombo, row.columnCombo);
        row.columnCombo.setPreferredSelected(entries.get(i).sourceName);
        
        row.typeCombo.setPreferredSelected(entries.get(i).dataType.Description);
        row.widthField.setText(Integer.toString(entries.get(i).width));
        if (projects != null)
        {
          return;
        }
      }
      
      updateRowVisibility();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Overwrites the entry file. The header line holds the entry count and the number of fields per
   * entry, 4. Each following line holds the name, source, width and type description of one entry,
   * in list order.
   */
  protected void saveEntries()
  {
    @SuppressWarnings("unused")
    RefractionContext[] projects = ProjectPathDialog.getProjects();
    try
    {
      BufferedWriter writer = new BufferedWriter(new FileWriter(pathField.getText()));
      String line = String.format(labels[17], entries.size(), 4);
      writer.write(line);
      writer.newLine();

      for (int i = 0; i < entries.size(); ++i)
      {
        Entry entry = entries.get(i);
        line = String.format(labels[21], entry.columnName, entry.sourceName, entry.width, entry.dataType.Description);
        writer.write(line);
        writer.newLine();
        
        if (projects != null)
        {
          return;
        }
      }
      writer.close();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Replaces the entries with the contents of the file at pathField. A missing file leaves the
   * list empty and writes a header-only file. After a successful read, the rows are refreshed and
   * the file is rewritten in the canonical format.
   */
  protected void loadEntries()
  {
    @SuppressWarnings("unused")
    RefractionContext[] projects = ProjectPathDialog.getProjects();
    try
    {
      entries.clear();

      if (!Tools_FileSystem.exists_file(pathField.getText()))
      {
        populateRows();
        saveEntries();
        return;
      }

      BufferedReader reader = new BufferedReader(new FileReader(pathField.getText()));
      String line = reader.readLine();
      ArrayList<String> tokens = Tools_Strings.tokenizer_improved(line, ',');
      // The count in the header decides how many lines are read. For example, a header of "2,4"
      // reads the next two lines as entries.
      int count = Integer.parseInt(tokens.get(0));
      // the second header field (fields per line) is only checked to be a number
      Integer.parseInt(tokens.get(1));
      for (int i = 0; i < count; ++i)
      {
        line = reader.readLine();
        tokens = Tools_Strings.tokenizer_improved(line, ',');

        Entry data = new Entry();

        data.columnName = tokens.get(0);
        data.sourceName = tokens.get(1);
        // A width or type that does not parse throws and stops the read. Entries already added are
        // kept, and the second try block below still shows and saves them.
        data.width = Integer.parseInt(tokens.get(2));
        data.dataType = DataType.typeFromDescription(tokens.get(3));
        entries.add(data);
        if (projects != null)
        {
          break;
        }
      }

      reader.close();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

    try
    {
      populateRows();
      saveEntries();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Exports only when the chosen output path exists, storing that path in the parameter tree
   * first. SegyTraceTable receives the live entries list and reports progress back through this
   * dialog as the monitor.
   */
  protected void exportTraceTable()
  {
    try
    {
      String outputPath = pathWidget.getPath();
      if (!Tools_FileSystem.exists_path(outputPath))
      {
        JOptionPane.showMessageDialog(null, labels[32], "", JOptionPane.ERROR_MESSAGE);
        return;
      }

      SharedApplicationData.singleton().getParameterTree().string_put(labels[4], outputPath);
      SharedApplicationData.singleton().saveParameterTree();
      SegyTraceTable table = new SegyTraceTable(outputPath, entries);
      table.apply(database.getDataset().traceTable(), this);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Called when any row combo's selection changes. It finds the row that fired the event, updates
   * the matching entry and then saves, even when no row matched.
   */
  public void handleGenericObjectListener(Object object, Object parameter)
  {
    @SuppressWarnings("unused")
    RefractionContext[] projects = ProjectPathDialog.getProjects();
    try
    {
      for (int i = 0; i < rows.size(); ++i)
      {
        Row row = rows.get(i);
        if (projects != null)
        {
          return;
        }
        // A new name choice can change which columns are valid, so the column combo is rebuilt.
        // Its resulting selection is then stored as the entry's source.
        if (object == row.nameCombo)
        {
          populateColumnOptions(row.nameCombo, row.columnCombo);

          Entry entry = entries.get(i);
          entry.columnName = row.nameCombo.getSelectedString();
          entry.sourceName = row.columnCombo.getSelectedString();
        }

        if (object == row.columnCombo)
        {
          Entry entry = entries.get(i);
          entry.sourceName = row.columnCombo.getSelectedString();
        }
        if (object == row.typeCombo)
        {
          Entry entry = entries.get(i);
          entry.dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
        }
        if (projects != null)
        {
          break;
        }
      }
      saveEntries();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Handles every button and width field in turn. File actions come first, then row actions, then
   * add, export and cancel. Any exception, including a width that does not parse, is logged and
   * nothing further runs.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    @SuppressWarnings("unused")
    RefractionContext[] projects = ProjectPathDialog.getProjects();
    try
    {
      if (e.getSource() == saveButton)
      {
        saveEntries();
        return;
      }

      // Save As writes to the newly chosen path and records it in the parameter tree under
      // labels[19]. A cancelled chooser returns null and changes nothing.
      if (e.getSource() == saveAsButton)
      {
        String path = Tools_Chooser.getSaveFileName(labels[9]);
        if (path == null)
          return;

        pathField.setText(path);
        saveEntries();
        SharedApplicationData.singleton().getParameterTree().string_put(labels[19], path);
        SharedApplicationData.singleton().saveParameterTree();
      }

      // Open loads from the chosen file and records the path under labels[3], the key the
      // constructor reads at startup.
      if (e.getSource() == openButton)
      {
        String outputPath = Tools_Chooser.getFileName();
        if (outputPath == null)
          return;

        pathField.setText(outputPath);
        loadEntries();
        SharedApplicationData.singleton().getParameterTree().string_put(labels[3], outputPath);
        SharedApplicationData.singleton().saveParameterTree();
      }

      for (int i = 0; i < rows.size(); ++i)
      {
        Row row = rows.get(i);

        // Removing entries[i] shifts later entries up by one. populateRows rewrites the rows from
        // index i onward, and the last shown row is hidden.
        if (e.getSource() == row.removeButton)
        {
          entries.remove(i);
          saveEntries();
          populateRows();
          break;
        }

        if (projects != null)
        {
          break;
        }
        
        // Reached only when Enter is pressed in a width field. A value that does not parse leaves
        // the entry's width unchanged.
        if (e.getSource() == row.widthField)
        {
          entries.get(i).width = Integer.parseInt(row.widthField.getText());
          saveEntries();
          return;
        }
      }
      
      // Appends an entry with the default values and shows it in the next free row.
      if (e.getSource() == addRowButton)
      {
        entries.add(new Entry());
        saveEntries();
        populateRows();
        return;
      }

      // Widths typed without pressing Enter are read here, before export. For example, "80" typed
      // into row 0 sets entries[0].width to 80. The dialog closes whether or not the export
      // succeeded, because exportTraceTable logs its own errors.
      if (e.getSource() == exportButton)
      {
        for (int i = 0; i < entries.size(); ++i)
          entries.get(i).width = Integer.parseInt(rows.get(i).widthField.getText());
        exportTraceTable();
        dispose();
        return;
      }

      if (e.getSource() == cancelButton)
      {
        dispose();
        return;
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      return;
    }
  }
  
  /**
   * Holds the outer dialog's texts, filled in two passes over two packed strings. The first pass
   * uses key 99 and restarts the outer loop for each piece. When that string runs out, the second
   * string is decoded with key 55.
   */
  private static final String[] labels;
  static {
    String[] decoded = new String[34];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    int chunkLength = 27;
    int position = -1;
    decode: for (;;) {
      int key = 99;
      position++;
      String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
      int mode = -1;
      for (;;) {
        int currentMode = mode;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int chunkKey = key;
        for (int iChar = 0; charCount > iChar; iChar++) chars[iChar] = (char) (chars[iChar] ^ (chunkKey ^ (iChar % 7 == 0 ? 122 : iChar % 7 == 1 ? 6 : iChar % 7 == 2 ? 53 : iChar % 7 == 3 ? 32 : iChar % 7 == 4 ? 31 : iChar % 7 == 5 ? 36 : 17)));
        String text = new String(chars).intern();
        // Mode 0 belongs to the second pass and ends the whole decode once its string is
        // exhausted. The default case belongs to the first pass.
        switch (currentMode) {
          case 0:
            decoded[count++] = text;
            if ((position += chunkLength) < encodedLength) {
              chunkLength = encoded.charAt(position);
              break;
            }
            labels = decoded;
            break decode;
          default:
            decoded[count++] = text;
            if ((position += chunkLength) < encodedLength) {
              chunkLength = encoded.charAt(position);
              continue decode;
            }
            // Switches to the second packed string. Its first piece is 26 characters long, and
            // decoding restarts from its beginning.
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 26;
            position = -1;
            break;
        } 
        key = 55;
        position++;
        chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
        mode = 0;
      } 
    } 
  }
  
  /**
   * One column definition, read and written by this dialog and handed as a list to SegyTraceTable.
   * A new Entry takes its name and source from the nested labels, a width of 73 and the Int type.
   */
  public static class Entry
  {
    private static final String[] labels;
    static {
      String[] decoded = new String[2];
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      int chunkLength = 7;
      int position = -1;
      decode: for (;;) {
        position++;
        String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int key = 68;
        for (int iChar = 0; charCount > iChar; iChar++) chars[iChar] = (char) (chars[iChar] ^ (key ^ (iChar % 7 == 0 ? 77 : iChar % 7 == 1 ? 38 : iChar % 7 == 2 ? 17 : iChar % 7 == 3 ? 34 : iChar % 7 == 4 ? 20 : iChar % 7 == 5 ? 107 : 108)));
        String text = new String(chars).intern();
        decoded[count++] = text;
        if ((position += chunkLength) < encodedLength) {
          chunkLength = encoded.charAt(position); 
        } else {
          labels = decoded;
          break decode;
        } 
      } 
    }

    public String columnName = labels[1];

    public String sourceName = labels[0];

    public int width = 73;

    public DataType dataType = DataType.Int;

    public boolean enabled = false;

    /**
     * Calls RefractionContext.initFlags with a five-element array when
     * ProjectPathDialog.getProjects returns non-null.
     */
    public Entry()
    {
      @SuppressWarnings("unused")
      RefractionContext[] projects = ProjectPathDialog.getProjects();
      if (projects != null)
      {
        RefractionContext.initFlags(new int[5]);
      }
    }
    
    public boolean primary = false;
    public boolean unique = false;
    public boolean hidden = false;
    public int scale = 0;
    public DataType secondaryType = DataType.Int;
    public boolean nullable = false;
    public boolean indexed = false;
  }
}
