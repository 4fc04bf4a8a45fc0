/*
 * Checks that each loadGroups call rebuilds the summary and trace tables of EnsembleGroupTables
 * from the ensemble, and that after the traces are cleared a reload empties both tables.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class EnsembleGroupTablesTest
{
	@Test
	void aReloadThatYieldsNoGroupsClearsBothTables() throws Exception
	{
		//	the group header's names are hidden strings (null here): the ensemble has that entry
		Ensemble e = new Ensemble();
		int key = e.dictionary().addEntry(null, null, DataType.Int);
		e.addTrace().header().putInt(key, 1);
		e.addTrace().header().putInt(key, 2);
		EnsembleGroupTables tables = new EnsembleGroupTables(e);
		// Two traces with group values 1 and 2 give two summary rows and, as asserted, one
		// trace-table row.
		tables.loadGroups();
		assertEquals(2, tables.getSummaryTable().row_count());
		assertEquals(1, tables.getTraceTable().row_count());

		// After clearing the traces, the reload must leave no rows from the first load in either
		// table.
		e.clearTraces(false);
		tables.loadGroups();
		assertEquals(0, tables.getSummaryTable().row_count());
		assertEquals(0, tables.getTraceTable().row_count());
	}
}
