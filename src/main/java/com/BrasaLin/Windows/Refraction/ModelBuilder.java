/*
 * Fits a bin grid to the project context when constructed, changing the grid passed in; the
 * constructor does all the work.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.SoldeBex.Math.Grid3D_Conversion;

//	Builds the bin grid over the project's shots and receivers: with alignAngle it first turns the grid's inline
//	axis to the principal direction of the stations, then fits the ranges to cover them with a margin of one bin.
public class ModelBuilder
{
	public ModelBuilder(Grid3D_Conversion grid, boolean alignAngle) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		if (alignAngle)
			grid.setInlineAngle(RefractionHelper.computeInlineAngle(context.shotTable(), context.receiverTable()));
		// The margin is the larger of the two bin sizes: bins of 25 by 50 give a margin of 50.
		RefractionHelper.fitGrid(grid, Math.max(grid.inlineBinSize, grid.crosslineBinSize));
	}
}
