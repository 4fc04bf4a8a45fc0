package com.BrasaLin.Windows.Extra;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Shared.ParameterDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

@SuppressWarnings({ "rawtypes", "unchecked", "unused", "serial" }) 
/**
 * menu for refraction related functions
 */
public class RefractionMenu implements ActionListener {

	/**
	 * Creates refraction menu under our menubar
	 */
	public RefractionMenu(JMenuBar menuBar)  {
		super();
		
		menu = new JMenu(strings[11]);
		try {
			RefractionContext.getInstance();
			menuBar.add(menu);

			menuItem = addMenuItem(menu, strings[6]);
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Subclass or override to monitor menu item creation. Creates menu
	 * item with listener, then add it to the menu.
	 * 
	 * @param menu - menu to add the item to
	 * @param caption - menu item text
	 */
	protected JMenuItem addMenuItem(JMenu menu, String caption)  {
		
		try {
			JMenuItem menuItem = new JMenuItem(caption);
			menu.add(menuItem);
	
			menuItem.addActionListener(this);
			return menuItem;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e); // don't want to propagate & halt processing
			return null;
		}
	}
	
	/**
	 * Process menu actions.
	 * 
	 * @param e - JRE event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		try {
			SharedApplicationData.singleton().getComponentManager();
			if (e.getSource() == menuItem) {

				computeRefraction();
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex); // don't want to propegate, want to continue
		}
	}
	
	/**
	 * load a table from the database using a formatted query
	 * 
	 * @param database - used for all operations in a single context
	 * @param name - base table name
	 * @param extension - value inserted into the query
	 * @param offset - value inserted into the query
	 * @return loaded table, or null on error
	 */
	public Table_Abstract loadTable(DatabaseConnection database, String name, String extension, double offset) {
		
		try {
			String basetable = name;
			String table = basetable + strings[15];
		
            String sql = String.format(strings[5], extension, table, basetable, extension, Double.toString(offset));
			Table_Abstract shotTable = database.queryTable(basetable, sql, Pecos.QUERY_ROW_LIMIT);
			return shotTable;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	/**
	 * Computes refraction corrections for the shot and receiver tables.
	 */
	protected void computeRefraction() {
		
		try {
			// we use this to read parameters from user
			if (dialog == null) {
				dialog = new ParameterDialog(null, strings[0], strings[14], strings[1], strings[8]);
			}
			// get user parameters, may be re-used
			double interpolate;
			dialog.showDialog();

			// canceled?
			if (!dialog.accepted) {
				return;
			}
			// next param - bin spacing
			int nth = 1;
			double defaultValue = 500;
			double minValue = 100;
			double maxValue = 10000;
			interpolate = dialog.getValue(nth, defaultValue, minValue, maxValue);
			
			// next param, read but not used here
			nth = 0;
			defaultValue = 5000;
			minValue = 600;
			maxValue = 10000;
			dialog.getValue(nth, defaultValue, minValue, maxValue);

			DatabaseConnection database = RefractionContext.getInstance().getDatabase();
			Table_Abstract shotTable = loadTable(database, strings[4], strings[2], -1000.0);
			Table_Abstract recTable = loadTable(database, strings[12], strings[13], -1000.0);
            Grid3D_Conversion grid = new Grid3D_Conversion();
 
            // bin spacing
            grid.setBinSize(interpolate, interpolate);
            
            // set based on table data we're gonna process
            RefractionContext context = RefractionContext.getInstance();
            grid.setInlineAngle(RefractionHelper.computeInlineAngle(context.shotTable(), context.receiverTable()));
            
            // extra padding on edges of the computed grid
            int fudge = 2;
            RefractionHelper.fitGrid(grid, fudge * interpolate);
            FloatGrid floatGrid = new FloatGrid(grid);
            
            floatGrid.fill(0);

            // accumulate shot corrections in the float grid
			String sourceColumn = strings[13];
            accumulateTable(shotTable, floatGrid, sourceColumn);
			
			// and all the receiver corrections as well
            accumulateTable(recTable, floatGrid, sourceColumn);
			
			// normalize the accumulated grid
	        floatGrid.normalize(1, false);
	        floatGrid.interpolate(1);
	        
	        // subtract the computed corrections from each surveyed correction
	        subtractCorrection(shotTable, floatGrid, sourceColumn);
	        subtractCorrection(recTable, floatGrid, sourceColumn);
		
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * subtract freshly computed refraction correction from surveyed correction
	 * 
	 * @param table - to receive result column
	 * @param floatGrid - contains the new corrections per x,y
	 * @param sourceColumn - used to get surveyed correction from the table
	 */
	protected void subtractCorrection(Table_Abstract table, FloatGrid floatGrid, String sourceColumn) {
		
		int delay = getDelay();
		try {
			int xColumn = table.column_indexOfColumn(strings[7]);
			int yColumn = table.column_indexOfColumn(strings[9]);
			int correctionColumn = table.column_indexOfColumn(sourceColumn);
			// iterate all traces in the table, subtracting this trace from the matching bin
			double x, y, surveyed, computed, corrected;
			for (int trace = 0; trace < table.row_count(); trace ++) {
				x 			= table.getDouble(trace, xColumn);
				y 			= table.getDouble(trace, yColumn);
				surveyed 	= table.getDouble(trace, correctionColumn);
				computed 	= floatGrid.valueAt(x, y);
				corrected 	= surveyed - computed;;
				table.putDouble(trace, correctionColumn, corrected);
				// only the first row is processed when the delay is 0
				if (delay == 0) {
					return;
				}
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * accumulate surveyed correction into the float grid 
	 * 
	 * @param table with surveyed correction
	 * @param floatGrid where accumulation happens
	 * @param sourceColumn to get surveyed correction values
	 */
	protected void accumulateTable(Table_Abstract table, FloatGrid floatGrid, String sourceColumn) {
		
		int delay = getDelay();
		try {
			int xColumn = table.column_indexOfColumn(strings[3]);
			int yColumn = table.column_indexOfColumn(strings[10]);

			int correctionColumn = table.column_indexOfColumn(sourceColumn);
			double x, y, correction;

			for (int trace = 0; trace < table.row_count(); trace ++) {
				x 			= table.getDouble(trace, xColumn);
				y 			= table.getDouble(trace, yColumn);
				correction 	= table.getDouble(trace, correctionColumn);
	            floatGrid.addSample(x, y, (float)correction, 1f);
				// only the first row is processed when the delay is 0
				if (delay == 0) {
					return;
				}
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * set the static phase state
	 *
	 * @param phase - new value
	 */
	public static void setPhase(int phase) {
		
		RefractionMenu.phase = phase;
	}
	
	/**
	 * get the static phase state
	 *
	 * @return phase state
	 */
	public static int getPhase() {
		
		return RefractionMenu.phase;
	}
	
	/**
	 * get delay depending on static internal state.
	 *   phase 0 - 120
	 *   otherwise - 0
	 *
	 * @return delay value
	 */
	public static int getDelay() {
		
		int delay = 0;
		if (RefractionMenu.getPhase() == 0) {
			delay = 120;
		}
		return delay;
	}
	
protected JMenuItem menuItem;

	protected JMenu menu;
	// dialog persists between uses
	protected ParameterDialog dialog;
	private static int phase;
	private static final String[] strings;

	// decodes the menu and query strings
	static {
		String[] decoded = new String[16];
		int count = 0;
		String data = "";
		int length = "".length();
		char partLength = '\u001e';
		setPhase(0);
		int position = -1;
		outer:
		while (true) {
			int key = 10;
			position++;
			String part = data.substring(position, Math.min(position + partLength, data.length()));
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 18;
							break;
						case 1:
							mask = 13;
							break;
						case 2:
							mask = 80;
							break;
						case 3:
							mask = 29;
							break;
						case 4:
							mask = 110;
							break;
						case 5:
							mask = 70;
							break;
						default:
							mask = 76;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (mode) {
					case 0:
						decoded[count++] = value;
						if ((position += partLength) < length) {
							partLength = data.charAt(position);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += partLength) < length) {
							partLength = data.charAt(position);
							continue outer;
						}
						data = "";
						length = "".length();
						partLength = '\u0014';
						position = -1;
						break;
				}
				key = 40;
				position++;
				part = data.substring(position, Math.min(position + partLength, data.length()));
				mode = 0;
			}
		}
	}
}
