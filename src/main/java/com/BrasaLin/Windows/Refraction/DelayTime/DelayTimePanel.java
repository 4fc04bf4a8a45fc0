/*
 * Copies the data's shot points into a table model and back. refreshTable rebuilds the whole model
 * with a Shot column plus one column per layer; commitEdits parses every row into new shot points
 * and replaces the data's list only after all rows have parsed. Both return at once without data,
 * so a panel built with no data shows an empty table and ignores commits.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.BrasaLin.Refraction.DelayTime.DelayTimeData;

/** Table view of delay-time data: one row a shot point, its shot id and crossover offsets. */
public class DelayTimePanel extends JPanel
{
  protected final JTable table = new JTable();
  protected DelayTimeData data;
  protected DelayTimeData.DataType host;

  public DelayTimePanel()
  {
    super(new BorderLayout());
    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  public DelayTimePanel(DelayTimeData data, DelayTimeData.DataType host)
  {
    this();
    this.data = data;
    this.host = host;
    refreshTable();
  }

  /** Shows the shot points of the data again. */
  public void refreshTable()
  {
    if (data == null) return;
    int layers = data.getCount();
    DefaultTableModel model = new DefaultTableModel(0, layers + 1);
    String[] names = new String[layers + 1];
    names[0] = "Shot";
    for (int i = 1; i <= layers; ++i) names[i] = "Crossover " + i;
    model.setColumnIdentifiers(names);
    for (DelayTimeData.ShotPoint p : data.points) {
      Object[] row = new Object[layers + 1];
      row[0] = p.shotId;
      // A shot point with fewer crossovers than layers leaves its trailing cells null.
      for (int i = 0; i < p.crossovers.length; ++i) row[i + 1] = p.crossovers[i];
      model.addRow(row);
    }
    table.setModel(model);
  }

  /** Writes the edited cells back into the data; empty cells end a shot point's crossovers. */
  public void commitEdits()
  {
    if (data == null) return;
    // Ends an edit in progress so the typed value reaches the model before the rows are read.
    if (table.isEditing()) table.getCellEditor().stopCellEditing();
    DefaultTableModel model = (DefaultTableModel) table.getModel();
    List<DelayTimeData.ShotPoint> points = new ArrayList<>();
    for (int r = 0; r < model.getRowCount(); ++r) {
      int n = 0;
      while (n + 1 < model.getColumnCount() && !String.valueOf(model.getValueAt(r, n + 1)).trim().matches("|null")) ++n;
      double[] crossovers = new double[n];
      // A non-numeric cell throws here, before the data's list is touched, so the old points stay
      // as they were.
      for (int i = 0; i < n; ++i) crossovers[i] = Double.parseDouble(model.getValueAt(r, i + 1).toString().trim());
      points.add(new DelayTimeData.ShotPoint(Integer.parseInt(model.getValueAt(r, 0).toString().trim()), crossovers));
    }
    data.points.clear();
    data.points.addAll(points);
  }

  /** Drops the edits in progress and the data. */
  public void cleanup()
  {
    if (table.isEditing()) table.getCellEditor().cancelCellEditing();
    data = null;
  }
}
