package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.SharedApplicationData;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class SegyImportPanelTest
{
	/** A line number shorter than the chosen length is kept whole, and the rows after it are still cut to that length. */
	@Test
	void aShortLineNumberIsKeptWholeAndTheNextRowsAreStillCut() throws Exception
	{
		// a plugin that keeps the line numbers of both tables (the plugin loader's names are hidden)
		Field plugin = PluginManager.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		Object before = plugin.get(PluginManager.singleton());
		plugin.set(PluginManager.singleton(), Proxy.newProxyInstance(IPlugin.class.getClassLoader(), new Class<?>[] { IPlugin.class }, (p, m, a) -> 0));
		int length = SharedApplicationData.singleton().lineNumberLength();
		SharedApplicationData.singleton().setLineNumberLength(3);
		try
		{
			// the source and destination columns are named by hidden strings: here the source is named null, the destination ""
			Table_Memory shots = new Table_Memory();
			int source = shots.column_append(null, DataType.Int);
			int destination = shots.column_append("", DataType.Int);
			for (int line : new int[] { 12, 12345 })
				shots.putInt(shots.row_increment(), source, line);
			SwingUtilities.invokeAndWait(() -> {
				SegyImportPanel panel = new SegyImportPanel(null);
				panel.shotTable = shots;
				panel.receiverTable = new Table_Memory();
				panel.applyLineNumbers();
			});
			assertEquals(12, shots.getInt(0, destination));
			assertEquals(123, shots.getInt(1, destination));
		}
		finally
		{
			SharedApplicationData.singleton().setLineNumberLength(length);
			plugin.set(PluginManager.singleton(), before);
		}
	}
}
