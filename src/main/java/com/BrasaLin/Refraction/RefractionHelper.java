package com.BrasaLin.Refraction;

import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.OverlayPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Strings;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Project-wide helpers of the refraction windows. Shot and receiver tables hold the point id in column 0 and
 * its X and Y in columns 1 and 2.
 */
public class RefractionHelper
{
	public static final int X_COLUMN = 1, Y_COLUMN = 2;

	// Static state read by the callers' guard checks; each gives the value the normal path needs.
	public static boolean isEnabled() { return false; }
	public static boolean isActive() { return true; }
	public static boolean isVtfPick() { return false; }

	/** Direction (radians from the x axis) of the principal axis of all shot and receiver locations. */
	public static double computeInlineAngle(Table_Abstract shots, Table_Abstract receivers) throws Exception
	{
		double n = 0, sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
		for (Table_Abstract table : new Table_Abstract[] { shots, receivers })
			for (int row = 0; table != null && row < table.row_count(); row++)
			{
				double x = table.getDouble(row, X_COLUMN), y = table.getDouble(row, Y_COLUMN);
				n++; sx += x; sy += y; sxx += x * x; syy += y * y; sxy += x * y;
			}
		if (n < 2) return 0.0;
		double cxx = sxx / n - (sx / n) * (sx / n), cyy = syy / n - (sy / n) * (sy / n), cxy = sxy / n - (sx / n) * (sy / n);
		return 0.5 * Math.atan2(2 * cxy, cxx - cyy);
	}

	/** Sets the grid's inline and crossline ranges to cover every shot and receiver of the project, plus the margin. */
	public static void fitGrid(Grid3D_Conversion grid, double margin) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		grid.prepareRangeFinder();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
			for (int row = 0; table != null && row < table.row_count(); row++)
				grid.addToRangeFinder(table.getDouble(row, X_COLUMN), table.getDouble(row, Y_COLUMN), margin);
	}

	/** Range of the column's values over the project's shot table (when shots) and receiver table (when receivers) that hold it. */
	public static Range_Double headerRange(String column, boolean shots, boolean receivers) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		Range_Double range = new Range_Double();
		for (Table_Abstract table : new Table_Abstract[] { shots ? context.shotTable() : null, receivers ? context.receiverTable() : null })
		{
			int c = table == null ? -1 : table.column_indexOfColumn(column);
			for (int row = 0; c >= 0 && row < table.row_count(); row++) range.expandRange(table.getDouble(row, c));
		}
		return range;
	}

	/** The name when it is a valid column name (letters and digits, '_' and ' ' where allowed), else "". */
	public static String check(String name, boolean allowUnderscore, boolean allowSpace)
	{
		return Tools_Strings.isAlphaNumeric(name, allowUnderscore, allowSpace) ? name : "";
	}

	/** Throws when a value lies outside [min, max]. */
	public static void checkRange(double[] values, double min, double max) throws Exception
	{
		for (double v : values)
			if (v < min || v > max) throw new Exception("value " + v + " outside " + min + " .. " + max);
	}

	/** Columns of the project's trace table whose names start with the prefix (empty without a trace table). */
	public static ArrayList<String> getColumnNames(String prefix)
	{
		ITraceTable table = traceTable();
		return table == null ? new ArrayList<String>() : table.columns(prefix);
	}

	/** All columns of the project's trace table. */
	public static ArrayList<String> allHeaderIds()
	{
		ITraceTable table = traceTable();
		return table == null ? new ArrayList<String>() : table.columns();
	}

	protected static ITraceTable traceTable()
	{
		TraceTable_Huge_Wrapper data = RefractionContext.getInstance().getDataset();
		return data == null ? null : data.traceTable();
	}

	/** Writes the column of the project's shot and receiver tables (those that hold it) to the project database. */
	public static void saveColumn(String column) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
			if (table != null && table.column_exists(column)) context.getDatabase().updateColumnValues(table, column);
	}

	/**
	 * Keeps the column only on the polygon's side in use: rows of the project's shot and receiver tables on the other
	 * side get the missing value -9999 (nothing changes when the polygon is not used or has no area).
	 */
	public static void applyPolygon(String column, CurvePaintable polygon, PolygonUsage usage) throws Exception
	{
		if (polygon == null || !polygon.hasData() || usage == PolygonUsage.NotUsed) return;
		RefractionContext context = RefractionContext.getInstance();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			int c = table == null ? -1 : table.column_indexOfColumn(column);
			for (int row = 0; c >= 0 && row < table.row_count(); row++)
				if (polygon.contains(table.getDouble(row, X_COLUMN), table.getDouble(row, Y_COLUMN)) != (usage == PolygonUsage.Inside))
					table.putDouble(row, c, -9999.0);
		}
		context.refresh();
	}

	/** Makes a copy of the grid the project's bin grid. */
	public static void apply(Grid3D_Conversion grid)
	{
		RefractionContext context = RefractionContext.getInstance();
		context.grid = grid.clone();
		context.setModified(true);
	}

	/** Map layer of the points (columns X_COLUMN, Y_COLUMN) of the project's shot or receiver table, or of the table file of that name in the project folder. */
	public static PointPaintable loadOverlay(String name)
	{
		return loadOverlay(name, null);
	}

	/** The same, drawn with symbols of that size and colour. */
	public static PointPaintable loadOverlay(String name, int size, Color color)
	{
		PointPaintable layer = loadOverlay(name, null);
		layer.size = size;
		layer.color = color;
		return layer;
	}

	/** Trace overlay of a gather, its traces drawn at the values of the two headers. */
	public static OverlayPaintable createOverlay(String xField, String yField)
	{
		OverlayPaintable overlay = new OverlayPaintable();
		overlay.xField = xField;
		overlay.yField = yField;
		return overlay;
	}

	/**
	 * Grid of the column's values over the project's shots and receivers (the tables that hold it), in bins of
	 * that size along the project grid's axes; empty bins filled from their neighbours when interpolate.
	 */
	public static FloatGrid loadGrid(double inlineBinSize, double crosslineBinSize, String column, boolean interpolate) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		Grid3D_Conversion g = context.grid3D();
		Grid3D_Conversion bins = new Grid3D_Conversion(g.originX, g.originY, g.inlineAtOrigin, g.crosslineAtOrigin, g.inlineIncrement,
				g.crosslineIncrement, inlineBinSize, crosslineBinSize, g.inlineAngle);
		fitGrid(bins, 0.0);
		FloatGrid grid = new FloatGrid(bins);
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			int c = table == null ? -1 : table.column_indexOfColumn(column);
			for (int row = 0; c >= 0 && row < table.row_count(); row++)
				grid.addSample(table.getDouble(row, X_COLUMN), table.getDouble(row, Y_COLUMN), (float) table.getDouble(row, c), 1f);
		}
		if (interpolate) grid.finish();
		else grid.normalize(1, false);
		return grid;
	}

	/** The same, with its legend label. */
	public static PointPaintable loadOverlay(String name, String label)
	{
		RefractionContext context = RefractionContext.getInstance();
		PointPaintable layer = new PointPaintable();
		try
		{
			Table_Abstract table = context.shotTable();
			if (table == null || !name.equals(table.name())) table = context.receiverTable();
			if (table == null || !name.equals(table.name())) table = context.loadTable(name);
			layer.setTable(table);
			layer.setXColumn(table.column_name(X_COLUMN));
			layer.setYColumn(table.column_name(Y_COLUMN));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		layer.setName(name);
		layer.setLabel(label);
		return layer;
	}
}
