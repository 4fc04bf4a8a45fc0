/*
 * Chooses, once at construction, which table to show, and wraps it in a table model inside a
 * scroll pane. The selected name comes from shared application data and is compared, ignoring
 * case, with the shot and receiver table names; failing a match, the dataset's trace table is
 * used.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Data.TraceTable.TraceTableModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

//	Shows the project table that the picking menu named in SharedApplicationData.selectedName: the shot or the
//	receiver table by its name, else the trace table.
public class DataViewWidget extends JPanel
{
	protected JTable table = new JTable();

	public DataViewWidget()
	{
		super(new BorderLayout());
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			String name = SharedApplicationData.singleton().selectedName;
			Table_Abstract selected = null;
			// The loop checks both tables and does not stop at a match, so if both share the name,
			// the receiver table wins.
			for (Table_Abstract t : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
				if (t != null && name != null && name.equalsIgnoreCase(t.name()))
					selected = t;
			if (selected != null)
				table.setModel(new TableModelAdapter(selected));
			else if (context.getDataset() != null)
				table.setModel(new TraceTableModel(context.getDataset().traceTable()));
			// Resizing is off, so wide tables scroll sideways instead of squeezing their columns.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			add(new JScrollPane(table), BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
