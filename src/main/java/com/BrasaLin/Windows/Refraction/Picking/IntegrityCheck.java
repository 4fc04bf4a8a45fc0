package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

import javax.swing.JOptionPane;

//	Looks for stations that share a key (coordinates, FFID, FFID and point number, combined line-point, or line and
//	point) in the shot table, and with withReceivers in the receiver table too; reports them in a message or on
//	the console. The key columns are this class's own names: the project's own column names are hidden.
public class IntegrityCheck
{
	public enum CheckType { Coords, FFID, FFIDPointNumber, CombinedLinePoint, LinePoint }

	protected static final String X = "x", Y = "y", FFID = "ffid", LINE = "line", POINT = "point";

	protected boolean withReceivers, prompt;
	protected CheckType type;
	public int duplicates;
	public String report;

	public IntegrityCheck(boolean withReceivers, CheckType type, boolean prompt)
	{
		this.withReceivers = withReceivers;
		this.type = type;
		this.prompt = prompt;
	}

	protected String[] keyColumns()
	{
		switch (type)
		{
			case Coords: return new String[] { X, Y };
			case FFID: return new String[] { FFID };
			case FFIDPointNumber: return new String[] { FFID, POINT };
			default: return new String[] { LINE, POINT };
		}
	}

	//	The key of a row; for the combined type line and point make one number, line*10000+point.
	protected String key(Table_Abstract table, int[] columns, int row) throws Exception
	{
		if (type == CheckType.CombinedLinePoint)
			return Long.toString(Math.round(table.getDouble(row, columns[0])) * 10000L + Math.round(table.getDouble(row, columns[1])));
		StringBuilder key = new StringBuilder();
		for (int column : columns)
			key.append(table.getDouble(row, column)).append(' ');
		return key.toString();
	}

	protected void check(Table_Abstract table, StringBuilder text) throws Exception
	{
		if (table == null) return;
		String[] names = keyColumns();
		int[] columns = new int[names.length];
		for (int i = 0; i < names.length; i++)
		{
			if (!table.column_exists(names[i]))
			{
				text.append(table.name()).append(": no column ").append(names[i]).append('\n');
				return;
			}
			columns[i] = table.column_indexOfColumn(names[i]);
		}
		HashMap<String, Integer> seen = new HashMap<>();
		for (int row = 0; row < table.row_count(); row++)
		{
			String key = key(table, columns, row);
			Integer first = seen.putIfAbsent(key, row);
			if (first != null)
			{
				if (duplicates++ < 20)
					text.append(table.name()).append(": rows ").append(first + 1).append(" and ").append(row + 1).append(" share ").append(key).append('\n');
			}
		}
	}

	public void run()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			StringBuilder text = new StringBuilder();
			duplicates = 0;
			check(context.shotTable(), text);
			if (withReceivers)
				check(context.receiverTable(), text);
			report = type + ": " + duplicates + " duplicates\n" + text;
			if (prompt)
				JOptionPane.showMessageDialog(null, report, type.toString(), duplicates > 0 ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
			else
				System.out.println(report);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
