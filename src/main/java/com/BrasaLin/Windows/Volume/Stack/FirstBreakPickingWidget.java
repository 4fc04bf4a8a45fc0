package com.BrasaLin.Windows.Volume.Stack;

import com.BrasaLin.Windows.Stack.StackPanel;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.SurfaceInterpolator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.VelocityModel;
import com.BrasaLin.Volume.VolumeManager;
import com.BrasaLin.Well.WellTableLoader;
import com.BrasaLin.Windows.Shared.OptionWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FirstBreakPickingWidget extends LinearLayoutWidget implements ListSelectionListener, ActionListener, GenericObjectListener.Listener, IParameterWidgetListener
{
	protected GenericObjectListener listeners = new GenericObjectListener();

	public GenericObjectListener getListener()
	{
		return this.listeners;
	}

	protected JCheckBox enableCheckBox;
	protected ComboStringListWrapper sourceCombo;
	protected JButton refreshButton;
	protected ComboStringListWrapper xColumnCombo;
	protected ComboStringListWrapper yColumnCombo;
	protected ComboStringListWrapper timeColumnCombo;
	protected SliderWidget offsetSlider;
	protected SliderWidget velocitySlider;
	protected OptionWidget modeWidget;
	protected JButton applyButton;

	protected Table_Abstract table;
	protected String timeColumnName;
	protected SurfaceInterpolator interpolator;

	public FirstBreakPickingWidget()
	{
		super(Direction.Vertical, 3, null);
		
		this.enableCheckBox = new JCheckBox(strings[21]);
		this.sourceCombo = new ComboStringListWrapper();
		this.refreshButton = new JButton(strings[18]);
		this.xColumnCombo = new ComboStringListWrapper();
		this.yColumnCombo = new ComboStringListWrapper();
		this.timeColumnCombo = new ComboStringListWrapper();
		

		try
		{
			JLabel header = new JLabel(strings[19]);
			header.setBorder(BorderFactory.createRaisedBevelBorder());
			this.addComponent(header, 0);
			this.createGapLabel(12);
			this.addComponent(this.enableCheckBox, 0);
			this.enableCheckBox.addActionListener(this);
			
			
			GridLayoutWidget glw = this.createGridLayoutWidget(0, strings[5], 0);
			int row = 0;
			glw.addSimple(row++, new JLabel(strings[9]), this.sourceCombo);
			glw.addSimple(row++, new JLabel(" "), this.refreshButton);
			this.refreshButton.addActionListener(this);

			glw.addSimple(row++, new JLabel(strings[1]), this.xColumnCombo);
			glw.addSimple(row++, new JLabel(strings[11]), this.yColumnCombo);
			glw.addSimple(row++, new JLabel(strings[20]), this.timeColumnCombo);
			this.sourceCombo.listener().addListener(this);
			this.xColumnCombo.listener().addListener(this);
			this.yColumnCombo.listener().addListener(this);
			this.timeColumnCombo.listener().addListener(this);
			this.xColumnCombo.setPreferredSelected(strings[2]);
			this.yColumnCombo.setPreferredSelected(strings[4]);
			this.timeColumnCombo.setPreferredSelected(strings[6]);

			this.offsetSlider = new SliderWidget(this, null, strings[12], 0, 500.0, 0.0, 4000.0);
			this.addComponent(this.offsetSlider, 0);

			this.modeWidget = new OptionWidget(Direction.Vertical, strings[16], strings[22], strings[15], strings[17]);
			this.modeWidget.setSelectedIndex(1);
			this.addComponent(this.modeWidget, 0);
			this.modeWidget.getListener().addListener(this);

			this.velocitySlider = new SliderWidget(this, null, strings[23], 0, 10000.0, 100.0, 15000.0);
			this.addComponent(this.velocitySlider, 0);

			this.applyButton = this.createButton(strings[24], this, 0);
			this.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			// Load the table names
			this.loadTableNames();
		}
		catch (Exception e)
		{
			// Problem initializing the widget.
			ExceptionMonitor.add(e);
		}
	}

	protected DatabaseConnection getConnection()
	{
		return VolumeManager.getInstance().getDatabase();
	}

	public void computeRefractionPicks(Ensemble ensemble, String valueColumnName)
	{
		int[] flags = StackPanel.getFlags();
		try
		{
			if (!this.enableCheckBox.isSelected())
				return;
			if (ensemble == null)
				return;
			if (this.interpolator == null)
				this.rebuildInterpolator();
			if (this.interpolator == null)
				return;

			boolean useInterpolatedVelocity = false;
			VelocityModel vm = RefractionContext.getInstance().getVelocityModels().getModel(VolumeManager.getInstance().displayName);
			if (this.modeWidget.getSelectedIndex() == 1 && vm != null)				
				if (vm.size() > 0)
					useInterpolatedVelocity = true;
			boolean offset_is_source_depth = (this.modeWidget.getSelectedIndex() == 2);

			// Prepare plot display
			EnsembleFirstBreakPickPlotData pickPlotData = ensemble.pickPlotData();
			pickPlotData.clear();
			pickPlotData.add(valueColumnName, Color.black, 3, Java2D_PointSymbol.FilledSquare);
			EnsembleHeaderDictionary dict = ensemble.dictionary();
			int timeColumnNumber = dict.addEntry(strings[0], valueColumnName, DataType.Float);
			int valueColumnNumber = ensemble.dictionary().addEntry(strings[0], strings[25], DataType.Float);

			// Reset all header values to the missing value.
			int traceIndex = 0;
			while (true)
			{
				if (traceIndex < ensemble.traceCount())
				{
					ensemble.trace(traceIndex).header().putFloat(timeColumnNumber, -9999.0f);
					ensemble.trace(traceIndex).header().putFloat(valueColumnNumber, -9999.0f);
					traceIndex++;
					if (flags == null)
						break;
					continue;
				}
				this.table.column_indexOfColumn("");
				break;
			}
			this.table.column_indexOfColumn("");
			this.table.column_indexOfColumn("");

			// Check for geometry numbers
			if (!ensemble.dictionary().containsEntry(strings[0], strings[14]))
				return;
			if (!ensemble.dictionary().containsEntry(strings[0], strings[7]))
				return;
			int sourceXIndex = ensemble.dictionary().getEntryIndex(strings[0], strings[14]);
			int sourceYIndex = ensemble.dictionary().getEntryIndex(strings[0], strings[7]);
			double offset = this.offsetSlider.getDoubleValue();
			double fixedVelocity = this.velocitySlider.getDoubleValue();

			for (int e = 0; e < ensemble.traceCount(); e++)
			{
				Column_Abstract header = ensemble.trace(e).header();

				double sourceX = header.getDouble(sourceXIndex);
				double sourceY = header.getDouble(sourceYIndex);

				if (flags == null)
					return;
				double v = fixedVelocity;
				if (useInterpolatedVelocity)
					v = vm.velocityAt(sourceX, sourceY, offset);

				// Travel time from the interpolated value and the velocity
				float interpolatedSpreadLength = this.interpolator.interpolate(sourceX, sourceY);
				double travelTime = offset - 2000.0 * interpolatedSpreadLength / v;

				if (offset_is_source_depth)
				{
					travelTime = offset + interpolatedSpreadLength;
				}

				header.putDouble(valueColumnNumber, (double) interpolatedSpreadLength);
				header.putDouble(timeColumnNumber, travelTime);

				if (flags == null)
					break;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void computeInverseDistancePicks(Ensemble ensemble, String valueColumnName)
	{
		int[] flags = StackPanel.getFlags();
		try
		{
			if (ensemble == null)
				return;

			// Prepare plot display
			EnsembleFirstBreakPickPlotData pickPlotData = ensemble.pickPlotData();
			pickPlotData.clear();
			pickPlotData.add(valueColumnName, Color.black, 3, Java2D_PointSymbol.FilledSquare);
			EnsembleHeaderDictionary dict = ensemble.dictionary();
			int timeColumnNumber = dict.addEntry(strings[13], valueColumnName, DataType.Float);
			int valueColumnNumber = ensemble.dictionary().addEntry(strings[0], strings[10], DataType.Float);
			int timeXColumnNumber = ensemble.dictionary().addEntry(strings[0], this.timeColumnName, DataType.Float);

			// Reset all header values to the missing value.
			int traceIndex = 0;
			while (true)
			{
				if (traceIndex < ensemble.traceCount())
				{
					ensemble.trace(traceIndex).header().putFloat(timeColumnNumber, -9999.0f);
					ensemble.trace(traceIndex).header().putFloat(valueColumnNumber, -9999.0f);
					ensemble.trace(traceIndex).header().putFloat(timeXColumnNumber, -9999.0f);
					traceIndex++;
					if (flags == null)
						break;
					continue;
				}
				if (!this.enableCheckBox.isSelected())
					return;
				break;
			}

			if (this.table == null)
				return;
			if (this.table.row_count() < 1)
				return;

			int tableSourceXColumn = this.table.column_indexOfColumn("");
			int tableSourceYColumn = this.table.column_indexOfColumn("");
			int tableValueColumn = this.table.column_indexOfColumn("");
			int tableTimeXColumn = this.table.column_indexOfColumn(this.timeColumnName);

			// Check for geometry numbers
			if (!ensemble.dictionary().containsEntry(strings[0], strings[3]))
				return;
			if (!ensemble.dictionary().containsEntry(strings[0], strings[8]))
				return;
			int sourceXIndex = ensemble.dictionary().getEntryIndex(strings[0], strings[14]);
			int sourceYIndex = ensemble.dictionary().getEntryIndex(strings[0], strings[7]);
			double offset = this.offsetSlider.getDoubleValue();
			double fixedVelocity = this.velocitySlider.getDoubleValue();

			traceLoop:
			for (int e = 0; e < ensemble.traceCount(); e++)
			{
				Column_Abstract header = ensemble.trace(e).header();

				double sourceX = header.getDouble(sourceXIndex);
				double sourceY = header.getDouble(sourceYIndex);

				// Inverse-distance weighted average over the table rows
				double sumTimeX = 0;
				double sumInterpolatedSpreadLength = 0.0;
				double sumWeights = 1e-60;
				if (flags == null)
					return;
				for (int i = 0; i < this.table.row_count(); i++)
				{
					double recX = sourceX - this.table.getDouble(i, tableSourceXColumn);
					double recY = sourceY - this.table.getDouble(i, tableSourceYColumn);
					double interpolatedSpreadLength = this.table.getDouble(i, tableValueColumn);
					double timeX = this.table.getDouble(i, tableTimeXColumn);
					double weighting = 1.0 / (1.0 + recX * recX + recY * recY);
					weighting = weighting * weighting;

					sumTimeX += timeX * weighting;
					sumInterpolatedSpreadLength += interpolatedSpreadLength * weighting;
					sumWeights += weighting;

					if (flags == null)
						continue traceLoop;
					if (flags == null)
						break;
				}
				double averageTimeX = sumTimeX / sumWeights;
				double averageInterpolatedSpreadLength = sumInterpolatedSpreadLength / sumWeights;

				// Travel time from the averaged value and the velocity
				double travelTime = offset - 2000.0 * averageInterpolatedSpreadLength / fixedVelocity;

				header.putDouble(timeXColumnNumber, averageTimeX);
				header.putDouble(valueColumnNumber, averageInterpolatedSpreadLength);
				header.putDouble(timeColumnNumber, travelTime);

				if (flags == null)
					return;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void rebuildInterpolator()
	{
		int[] flags = StackPanel.getFlags();
		try
		{
			this.interpolator = null;
			this.table = null;
			String tableName = this.sourceCombo.getSelectedString();

			String xColumnName = this.xColumnCombo.getSelectedString();
			String yColumnName = this.yColumnCombo.getSelectedString();
			this.timeColumnName = this.timeColumnCombo.getSelectedString();

			this.table = WellTableLoader.loadTable(tableName, xColumnName, yColumnName, this.timeColumnName);
			if (this.table == null)
				return;
			int rowCount = this.table.row_count();
			if (rowCount < 1)
				return;

			int xIndex = this.table.column_indexOfColumn("");
			int yIndex = this.table.column_indexOfColumn("");
			int ixIndex = this.table.column_indexOfColumn("");

			// Copy to a simple set of arrays
			double[] sourceX = new double[rowCount];
			double[] sourceY = new double[rowCount];
			double[] spreadLength = new double[rowCount];
			int i = 0;
			while (true)
			{
				if (i < rowCount)
				{
					sourceX[i] = this.table.getDouble(i, xIndex);
					sourceY[i] = this.table.getDouble(i, yIndex);
					spreadLength[i] = this.table.getDouble(i, ixIndex);
					i++;
					if (flags == null)
						break;
					continue;
				}

				// Build the surface interpolator
				this.interpolator = new SurfaceInterpolator();
				this.interpolator.setPoints(sourceX, sourceY, spreadLength);
				break;
			}

			// Larger distance when working in feet
			double distance = 200.0;
			if (RefractionContext.getInstance().units_feet())
				distance = 500.0;
			this.interpolator.enabled = true;
			this.interpolator.configure(2000.0, distance, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void loadTableNames()
	{
		try
		{
			this.interpolator = null;
			ArrayList<String> names = this.getConnection().getTableNames();

			// Put these table names into the combo-box.
			this.sourceCombo.setStringArray(names);

			// Load the column combo-boxes for the selected table.
			this.updateColumnCombos();
		}
		catch (Exception e)
		{
			// Problem getting table names
			ExceptionMonitor.add(e);
		}
	}

	public void updateColumnCombos()
	{
		try
		{
			String tableName = this.sourceCombo.getSelectedString();
			if (tableName == null)
				return;
			if (tableName.length() < 1)
				return;

			// Get the columns of that table
			ArrayList<String> names = this.getConnection().getColumnNames(tableName);

			// Put the strings in the combo
			this.xColumnCombo.setStringArray(names);
			this.yColumnCombo.setStringArray(names);
			this.timeColumnCombo.setStringArray(names);

			// Everything has been reset
			this.interpolator = null;
		}
		catch (Exception e)
		{
			// Problem loading table columns
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleParameterWidgetChanged(Object widget)
	{
		try
		{
			// Whenever one of the controls changes, notify the listeners.
			this.listeners.broadcast(this, null);
		}
		catch (Exception e)
		{
			// Problem with event
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == this.refreshButton)
			{
				this.loadTableNames();
				return;
			}
			if (event.getSource() == this.enableCheckBox)
			{
				this.listeners.broadcast(this, null);
				return;
			}
			if (event.getSource() == this.applyButton)
			{
				this.listeners.broadcast(this, null);
				return;
			}
		}
		catch (Exception e)
		{
			// Problem with action
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			if (sender == this.sourceCombo)
			{
				this.updateColumnCombos();
				this.interpolator = null;
				return;
			}

			if (!(sender == this.xColumnCombo))
			{
				if (!(sender == this.yColumnCombo) && !(sender == this.timeColumnCombo))
					return;
			}

			// Chosen a new column, need to rebuild the interpolator
			this.interpolator = null;
		}
		catch (Exception e)
		{
			// Problem handling the event
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;

	// Decodes the two packed string tables.
	static
	{
		String[] decoded = new String[26];
		int count = 0;
		String packed = "";
		char partLength = '\u0005';
		int mask = 50;
		boolean secondPart = false;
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
						key = 2;
						break;
					case 1:
						key = 40;
						break;
					case 2:
						key = 35;
						break;
					case 3:
						key = 24;
						break;
					case 4:
						key = 79;
						break;
					case 5:
						key = 42;
						break;
					default:
						key = 63;
						break;
				}
				chars[n] = (char) (chars[n] ^ (mask ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packed.length())
			{
				partLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
				break;

			// Continue with the second packed table
			packed = "";
			partLength = '\r';
			mask = 89;
			secondPart = true;
			position = -1;
		}
		strings = decoded;
	}
}
