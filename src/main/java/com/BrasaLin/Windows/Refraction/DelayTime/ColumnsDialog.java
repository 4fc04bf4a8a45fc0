/*
 * Builds one check box, checked by default, for each delay-time and velocity column name from
 * layer 0 through the calculator's layer count that exists in the shot table. The dialog is
 * application-modal, so the constructor returns only after OK, Cancel or the window close disposes
 * it; OK runs save first. save pushes every checked column to the database for each of the shot
 * and receiver tables that has it, and any exception is logged.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;

/** Asks which delay-time result columns (DT k, V k) of the shot and receiver tables go into the project database, and saves them. */
public class ColumnsDialog extends JDialog
{
	protected final ArrayList<JCheckBox> boxes = new ArrayList<>();

	public ColumnsDialog()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			JPanel list = new JPanel(new GridLayout(0, 1));
			// The loop includes the count itself, so a count of 3 tries the DT and V names for k =
			// 0, 1, 2 and 3, eight candidates in all.
			for (int k = 0; k <= RefractionContext.getDelayTimeCalculator().getDelayTimeData().getCount(); k++)
				for (String name : new String[] { Pecos.getColNameDT(k), Pecos.getColNameVel(k) })
					if (context.shotTable() != null && context.shotTable().column_exists(name))
					{
						JCheckBox box = new JCheckBox(name, true);
						boxes.add(box);
						list.add(box);
					}
			JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
			ok.addActionListener(e -> { save(); dispose(); });
			cancel.addActionListener(e -> dispose());
			JPanel buttons = new JPanel();
			buttons.add(ok);
			buttons.add(cancel);
			getContentPane().add(list, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setLocationRelativeTo(null);
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Writes the checked columns of both tables into the database. */
	protected void save()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			DatabaseConnection db = context.getDatabase();
			// A checked column missing from one table is skipped for that table only and still
			// written to the other.
			for (JCheckBox box : boxes)
				if (box.isSelected())
					for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
						if (table != null && table.column_exists(box.getText()))
							db.updateColumnValues(table, box.getText());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
