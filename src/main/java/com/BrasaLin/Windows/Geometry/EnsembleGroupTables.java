/*
 * Groups an ensemble's traces by an integer header value and fills two in-memory tables for
 * display. The summary table holds one row per group: the group value and the min and max of one
 * header over that group's traces. The trace table lists header fields of the selected group's
 * traces. loadGroups must run first: it fills the group manager, sets hasGroups, builds the
 * summary and loads the trace table for group 0. setGroupIndex switches groups by reloading only
 * the trace table, and updateLabel reports the current state.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JLabel;

// populates a summary table (one row per group) and a trace table for the selected group

public class EnsembleGroupTables
{
	protected Ensemble ensemble;
	
	/**
	 * Owns the grouping; its groups list is indexed by groupIndex, and each entry carries the
	 * group value and a sub-ensemble of that group's traces.
	 */
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
	/**
	 * This is a position in groupManager.groups, not a group value; clampGroupIndex keeps it in
	 * range before any lookup.
	 */
	protected int groupIndex;
	/**
	 * Gates all table filling and label text. It is set only by loadGroups, so it stays false
	 * until that has run.
	 */
	protected boolean hasGroups = false;
	
	protected Table_Abstract summaryTable;
	protected int groupColumn, minColumn, maxColumn;
	
	protected Table_Abstract traceTable;
	protected int depthColumn,indexColumn,countColumn,flagColumn,rankColumn,timeColumn,offsetColumn;
	
	protected int traceCount = 0;
	/**
	 * These are grown by loadTraceTable when a group has more traces than they hold. They receive
	 * each trace's values for the two headers read into the depth and index columns.
	 */
	protected int[] keyBuffer = new int[1000];
	protected int[] valueBuffer = new int[1000];

	
	/**
	 * Column positions returned by column_append are kept in fields so that later putInt/putLong
	 * calls address columns by index. If anything here throws, it is logged and the remaining
	 * fields stay unset.
	 */
	public EnsembleGroupTables(Ensemble ensemble)
	{
		try
		{
			this.ensemble = ensemble;
			
			traceTable = new Table_Memory();
			traceTable.setName(lookupStrings[0]);

			depthColumn  = traceTable.column_append(lookupStrings[14], DataType.Int);
			indexColumn  = traceTable.column_append(lookupStrings[23], DataType.Int);
			countColumn  = traceTable.column_append(lookupStrings[10], DataType.Int);
			flagColumn   = traceTable.column_append(lookupStrings[2], DataType.Int);
			rankColumn   = traceTable.column_append(lookupStrings[13], DataType.Int);
			timeColumn   = traceTable.column_append(lookupStrings[12], DataType.Long);
			offsetColumn = traceTable.column_append(lookupStrings[4], DataType.Int);
			
			summaryTable = new Table_Memory();
			summaryTable.setName(lookupStrings[6]);
			
			groupColumn = summaryTable.column_append(lookupStrings[0], DataType.Int);
			minColumn    = summaryTable.column_append(lookupStrings[18], DataType.Int);
			maxColumn     = summaryTable.column_append(lookupStrings[1], DataType.Int);

		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public Table_Abstract getTraceTable()
	{
		return this.traceTable;
	}
	
	public Table_Abstract getSummaryTable()
	{
		return this.summaryTable;
	}
	
	public int getGroupIndex()
	{
		return this.groupIndex;
	}
	
	public void setGroupIndex(int index)
	{
		// The index is stored as given. When groups exist, loadTraceTable clamps it, so a later
		// getGroupIndex returns the clamped value; without groups it stays unclamped.
		this.groupIndex = index;
		loadTraceTable();
	}
	
	public boolean isHasGroups()
	{
		return hasGroups;
	}

	// need to print text that is informative for the current state
	public void updateLabel(JLabel label)
	{
		try
		{
			if(!hasGroups)
			{
				label.setText(lookupStrings[15]);
				label.setForeground(Color.red);
				return;
			}
			
			// Clamped here as well, so the groups.get call below cannot go out of range even if
			// setGroupIndex stored a bad value.
			clampGroupIndex();
			
			EnsembleGroupManager.GroupInfo groupInfo = groupManager.groups.get(groupIndex);
			label.setForeground(Color.blue);
			label.setText(String.format(lookupStrings[11], groupInfo.groupValue));
			
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	protected void clampGroupIndex()
	{
		try
		{
			if(!hasGroups)
          return;
			
			// keep the group index within the range of available groups
			groupIndex = Math.max(groupIndex, 0);
			// Example: with 3 groups, 5 becomes 2 and -1 becomes 0. Because hasGroups guarantees
			// at least one group, size()-1 is never negative.
			groupIndex = Math.min(groupIndex, groupManager.groups.size() -1);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	// populate the ensemblegroupmanager using the ensemble specified at construction time
	public void loadGroups()
	{
		try
		{
			try
			{
				// A reload always restarts at the first group.
				groupIndex = 0;
				groupManager.setParentEnsemble(ensemble);
				
				// thrown by the grouping manager class; just passing it through.
				groupManager.prepareGroupsBasedOnInteger(lookupStrings[7], lookupStrings[21]);
				hasGroups = groupManager.groups.size() > 0;
			}
			catch(Exception ex){throw passException(ex);}

			if(!hasGroups)
			{
				// When there are no groups, both tables are emptied so they do not keep rows from
				// an earlier load.
				summaryTable.row_clear(false);
				traceTable.row_clear(false);
				return;
			}
			
			// generate summary table with the group value and the min and max header value of each group
			buildSummaryTable();
			
			// also need to load group specific trace data
			loadTraceTable();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	// builds one summary row per group from the groupmanager
	public void buildSummaryTable()
	{
		int u=FlowGuard.state();
		try
		{
			summaryTable.row_clear(false);
			
			if(!hasGroups)
				return;

			for(int i=0;i<groupManager.groups.size();i++)
			{
				EnsembleGroupManager.GroupInfo groupInfo = groupManager.groups.get(i);
				
				int index = groupInfo.groupValue;
				Ensemble cmpEns = groupInfo.ensemble;
				
				// find out where the important index loop parameters are located in the headers
				EnsembleHeaderDictionary cmpDict = cmpEns.dictionary();
				// The entry index is looked up per group because each group has its own ensemble
				// and dictionary.
				int pkey = cmpDict.getEntryIndex(lookupStrings[7], lookupStrings[14]);
				
				// create a row in the table that is just information about the ensemble group
				int minValue = Integer.MAX_VALUE;
				// Starting from the extreme ints makes the first trace set both bounds. A group
				// with no traces is written with min Integer.MAX_VALUE and max Integer.MIN_VALUE.
				int maxValue =  Integer.MIN_VALUE;
				if(u == 0)
					return;
				try
				{
					
					for(int j=0;j<cmpEns.traceCount();j++)
					{
						EnsembleTrace trace = cmpEns.trace(j);
						int value = trace.header().getInt(pkey);
						
						minValue = Math.min(minValue, value);
						maxValue = Math.max(maxValue, value);
					}
				}
				catch(Exception ex){throw passException(ex);}
				
				int row = summaryTable.row_increment();
				
				summaryTable.putInt(row, groupColumn, index);
				summaryTable.putInt(row, minColumn, minValue);
				summaryTable.putInt(row, maxColumn, maxValue);

				if(u == 0)
					return;
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	// to use from within other methods, as well as to be called when switching groups
	public void loadTraceTable()
	{
		int u=FlowGuard.state();
		try
		{
			// The table is cleared even when there are no groups, so a failed reload never shows a
			// previous group's traces.
			traceTable.row_clear(false);
			
			if(!hasGroups)
				return;
			
			clampGroupIndex();
			
			EnsembleGroupManager.GroupInfo cmpGroupInfo = groupManager.groups.get(groupIndex);
			Ensemble cmpEns = cmpGroupInfo.ensemble;
			
			// sort the group's traces before rebuilding
			try
			{
				// Sorting the group's ensemble in place fixes the row order, so trace table row i
				// and buffer slot i both match trace i after sorting.
				cmpEns.sortInt(0,
						lookupStrings[3], lookupStrings[16],
						lookupStrings[7], lookupStrings[5]);
			
				traceCount = cmpEns.traceCount();
				if(traceCount > keyBuffer.length)
				{
					// The 200 extra slots leave room for growth. For example, 1200 traces give
					// buffers of length 1400, and a later group of up to 1400 traces reuses them.
					keyBuffer = new int[traceCount + 200];
					valueBuffer = new int[traceCount + 200];
				}
			}
			catch(Exception ex){throw passException(ex);}
			
			// The entry indices are resolved once per load rather than once per trace. All seven
			// come from the same dictionary of the selected group.
			int pkey = cmpEns.dictionary().getEntryIndex(lookupStrings[7], lookupStrings[14]);
			int ikey = cmpEns.dictionary().getEntryIndex(lookupStrings[7], lookupStrings[23]);
			int nkey = cmpEns.dictionary().getEntryIndex(lookupStrings[7], lookupStrings[20]);
			int wkey = cmpEns.dictionary().getEntryIndex(lookupStrings[7], lookupStrings[17]);
			int rkey = cmpEns.dictionary().getEntryIndex(lookupStrings[8], lookupStrings[9]);
			int tkey = cmpEns.dictionary().getEntryIndex(lookupStrings[24], lookupStrings[19]);
			int odkey = cmpEns.dictionary().getEntryIndex(lookupStrings[24], lookupStrings[22]);
			
			for(int i=0;i<traceCount;i++)
			{
				// Rows are appended in trace order, so row i corresponds to buffer slot i.
				int row = traceTable.row_increment();
				Column_Abstract header = cmpEns.trace(i).header();
				
				int tempP = header.getInt(pkey);
				int tempI = header.getInt(ikey);
				try
				{
					keyBuffer[i] = tempP;
					valueBuffer[i] = tempI;
					
					traceTable.putInt(row, depthColumn, header.getInt(pkey));
					traceTable.putInt(row, indexColumn, header.getInt(ikey));
					traceTable.putInt(row, countColumn, header.getInt(nkey));
					traceTable.putInt(row, flagColumn, header.getInt(wkey));
					traceTable.putInt(row, rankColumn, header.getInt(rkey));
					traceTable.putLong(row, timeColumn, header.getLong(tkey));
					traceTable.putLong(row, offsetColumn, header.getLong(odkey));
					if(u == 0)
						break;
				}
				catch(Exception ex){throw passException(ex);}
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	
	/**
	 * Lets the code write "throw passException(ex)" so that exceptions from inner blocks reach the
	 * enclosing catch, where they are logged.
	 */
	private static Exception passException(Exception e){return e;}
	
	/**
	 * Holds the table names, column captions and header-dictionary keys used above, by position.
	 * It is assigned once, by the static initializer below, before any instance exists.
	 */
	private static final String[] lookupStrings;
	static
	{
		String[] decoded = new String[25];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\n';
		int position = -1;
		outer:
		while(true)
		{
			int key = 35;
			position++;
			String part = packed.substring(position, Math.min(position + partLength, packed.length()));
			int stage = -1;
			while(true)
			{
				char[] chars = part.toCharArray();
				for(int k=0;k<chars.length;k++)
				{
					int mask;
					switch(k % 7)
					{
						case 0:
							mask = 100;
							break;
						case 1:
							mask = 21;
							break;
						case 2:
							mask = 18;
							break;
						case 3:
							mask = 39;
							break;
						case 4:
							mask = 30;
							break;
						case 5:
							mask = 110;
							break;
						default:
							mask = 7;
							break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch(stage)
				{
					case 0:
						decoded[count++] = value;
						if((position += partLength) < packedLength)
						{
							partLength = packed.charAt(position);
							break;
						}
						lookupStrings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if((position += partLength) < packedLength)
						{
							partLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						partLength = '\n';
						position = -1;
						break;
				}
				key = 68;
				position++;
				part = packed.substring(position, Math.min(position + partLength, packed.length()));
				stage = 0;
			}
		}
	}
	
}
