package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class WorkerCellRenderer implements ListCellRenderer
{

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		try
		{
			if ( ! (value instanceof EnsembleWorker_Base))
			{
				return new JLabel(strings[1]);
			}
			else
			{
				EnsembleWorker_Base worker = (EnsembleWorker_Base) value;
				
				return new JLabel(worker.concat());
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return new JLabel(strings[0]);
	}

	private static final String[] strings;
	// Decodes the packed string table
	static
	{
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		outer: while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
			int charCount = chars.length;
			int seed = 16;
			int index = 0;
			while (true)
			{
				if (charCount <= index)
				{
					String value = new String(chars).intern();
					decoded[count++] = value;
					if ((pos += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(pos);
						break;
					}
					strings = decoded;
					break outer;
				}
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 79;
						break;
					case 1:
						mask = 71;
						break;
					case 2:
						mask = 42;
						break;
					case 3:
						mask = 1;
						break;
					case 4:
						mask = 87;
						break;
					case 5:
						mask = 9;
						break;
					default:
						mask = 47;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			}
		}
	}

}
