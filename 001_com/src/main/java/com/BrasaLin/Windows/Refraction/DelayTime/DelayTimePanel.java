package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/** Table view of delay-time data. */
public class DelayTimePanel extends JPanel
{
  protected final JTable table = new JTable();

  public DelayTimePanel()
  {
    super(new BorderLayout());
    add(new JScrollPane(table), BorderLayout.CENTER);
  }
}
