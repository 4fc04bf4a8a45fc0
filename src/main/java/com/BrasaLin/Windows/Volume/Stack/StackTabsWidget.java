/*
 * Builds a vertical widget for the volume named by VolumeManager's current display name. It
 * creates a VolumeData for that name, then a tabbed pane with the StackPanel on the first tab and
 * a DataSelectionPane over the volume's database on the second. Tab titles and the table label
 * come from the strings array filled by the static initializer. Any exception during construction
 * goes to ExceptionMonitor, leaving the tabs added before the failure.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.BrasaLin.Windows.Stack.StackPanel;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.FrameKind;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Volume.VolumeManager;
import com.BrasaLin.Windows.JDBC.DataSelectionPane;

import javax.swing.JTabbedPane;

/**
 * StackTabsWidget
 * A vertical widget holding tabs for the stack panel and its database table.
 */
public class StackTabsWidget extends LinearLayoutWidget
{
	protected VolumeData volume;
	protected JTabbedPane tabs;
	protected DataSelectionPane jdbcTable;
	protected StackPanel stackPanel;

	public StackTabsWidget()
	{
		super(Direction.Vertical, 0, null);
		this.tabs = new JTabbedPane();

		try
		{
			String displayName = VolumeManager.getInstance().displayName;

			this.volume = new VolumeData(displayName);
			// The tabs pane is added before its tabs are filled, so it stays in the layout even if
			// a later step throws.
			this.addComponent(this.tabs, 10);

			this.jdbcTable = new DataSelectionPane(this.volume.getDatabase(), strings[1], FrameKind.StackTraceTable);

			this.stackPanel = new StackPanel(this.volume);
			this.tabs.addTab(strings[0], stackPanel);
			this.tabs.addTab(strings[2], this.jdbcTable);
		}
		catch (Exception e)
		{
			// Problem initializing the widget.
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;

	// Decodes the packed string table.
	static
	{
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\b';
		int position = -1;
		while (true)
		{
			position++;
			char[] chars = packed.substring(position, Math.min(position + partLength, packed.length())).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int key;
				switch (n % 7)
				{
					case 0:
						key = 95;
						break;
					case 1:
						key = 97;
						break;
					case 2:
						key = 77;
						break;
					case 3:
						key = 84;
						break;
					case 4:
						key = 94;
						break;
					case 5:
						key = 109;
						break;
					default:
						key = 90;
						break;
				}
				// Each character is XOR-ed with 56 combined with a key picked by its index within
				// the part, modulo 7.
				chars[n] = (char) (chars[n] ^ (56 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength)
			{
				// The character after each part holds the length of the next part.
				partLength = packed.charAt(position);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
