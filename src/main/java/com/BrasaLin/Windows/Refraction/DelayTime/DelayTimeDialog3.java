package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

//=================================================================================================================

public class DelayTimeDialog3 extends JDialog implements GenericObjectListener.Listener, ActionListener, ItemListener
{
	static private final String[] labels;

//-----------------------------------------------------------------------------------------------------------------
// Decode the label table when the class is loaded.
//-----------------------------------------------------------------------------------------------------------------

	static
	{
		String[] decoded = new String[50];
		int count = 0;

		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 22;
		boolean secondPart = false;

		while (true)
		{
			position++;

			char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();

			for (int i = 0; i < chars.length; i++)
			{
				int mask;

				switch (i % 7)
				{
					case 0:  mask = 127; break;
					case 1:  mask = 4;   break;
					case 2:  mask = 19;  break;
					case 3:  mask = 22;  break;
					case 4:  mask = 33;  break;
					case 5:  mask = 111; break;
					default: mask = 58;  break;
				}

				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();

			if ((position += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}

			if (secondPart) break;

			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u000b';
			position = -1;
			key = 13;
			secondPart = true;
		}

		labels = decoded;
	}

	protected JButton closeButton = new JButton(labels[39]);
	protected JButton runButton   = new JButton(labels[0]);

	protected ComboStringListWrapper projectCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper subdirCombo  = new ComboStringListWrapper();

    protected ButtonGroup modeGroup               = new ButtonGroup();

	protected JRadioButton anisotropyRadio        = new JRadioButton(labels[4]);
	protected JRadioButton constantVelocityRadio  = new JRadioButton(labels[8]);
	protected JRadioButton inverseDistanceRadio   = new JRadioButton(labels[25]);
	protected JRadioButton inverseSquareRadio     = new JRadioButton(labels[11]);

	protected JTextField velocityField            = new JTextField(labels[23]);

	protected JLabel countLabel                   = new JLabel("", SwingConstants.CENTER);
	protected JLabel messageLabel                 = new JLabel(labels[40], SwingConstants.CENTER);

	protected boolean advancedMode                = false;

	protected JCheckBox useAnisotropyCheck        = new JCheckBox(labels[17]);
	protected JCheckBox applyToAllCheck           = new JCheckBox(labels[46]);

//-----------------------------------------------------------------------------------------------------------------

	public DelayTimeDialog3(final boolean advanced)
	{
		RefractionContext[] context = DelayTimeBase.getContexts();

		try
		{
			advancedMode = advanced;

			if (advancedMode) setTitle(labels[29]);

			if (!advancedMode || context == null) setTitle(labels[9]);

			getContentPane().setLayout(new BorderLayout());
		//-------------------------------------

			LinearLayoutWidget layoutAll  = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			LinearLayoutWidget layoutButt = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);

			GridLayoutWidget gridLayout = layoutAll.createGridLayoutWidget(0, labels[27], 0);

			int row = 0;
			gridLayout.addSimple(row++, new JLabel(labels[45]), projectCombo);
			gridLayout.addSimple(row++, new JLabel(labels[2]), subdirCombo);
			gridLayout.addSimple(row++, new JLabel(labels[34]), countLabel);

			projectCombo.listener().addListener(this);
			subdirCombo.listener().addListener(this);

		//-------------------------------------

			LinearLayoutWidget layoutMode = layoutAll.createVertical(row, labels[47], 0);

		//-------------------------------------

			layoutMode.addComponent(anisotropyRadio, 0);
			layoutMode.addComponent(constantVelocityRadio, 0);
			layoutMode.addComponent(inverseDistanceRadio, 0);
			layoutMode.addComponent(inverseSquareRadio, 0);

			layoutMode.addHorzPair(new JLabel(labels[37]), 0, velocityField, 5);

			modeGroup.add(anisotropyRadio);
			modeGroup.add(constantVelocityRadio);
			modeGroup.add(inverseDistanceRadio);
			modeGroup.add(inverseSquareRadio);

			anisotropyRadio.addActionListener(this);
			constantVelocityRadio.addActionListener(this);
			inverseDistanceRadio.addActionListener(this);
			inverseSquareRadio.addActionListener(this);

			constantVelocityRadio.setSelected(true);
			velocityField.setEnabled(!constantVelocityRadio.isSelected());

		//-------------------------------------

			useAnisotropyCheck.setEnabled(anisotropyRadio.isSelected());
			layoutAll.addComponent(useAnisotropyCheck, 0);

			layoutAll.addComponent(messageLabel, 0);

			if (advancedMode)
			{
				applyToAllCheck.setSelected(true);
				layoutAll.addComponent(applyToAllCheck, 0);
			}

		//-------------------------------------

			layoutButt.addStretch(10);
			layoutButt.addComponent(runButton,     0);
			layoutButt.addComponent(closeButton,   0);
			layoutButt.addStretch(10);

			runButton.addActionListener(this);
			closeButton.addActionListener(this);

		//-------------------------------------

			getContentPane().add(layoutAll,   BorderLayout.CENTER);
			getContentPane().add(layoutButt,  BorderLayout.SOUTH);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

			pack();
			setSize(getSize().width + 200, getSize().height);

			setLocationRelativeTo(null);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

//-----------------------------------------------------------------------------------------------------------------
// Get the currently open database.
//-----------------------------------------------------------------------------------------------------------------

	protected DatabaseConnection getDatabase()
	{
		try { return RefractionContext.getInstance().getDatabase(); }

		catch (Exception e) { ExceptionMonitor.add(e); }

		return null;
	}

//-----------------------------------------------------------------------------------------------------------------
// Listen for events from widgets.
//-----------------------------------------------------------------------------------------------------------------

	public void handleGenericObjectListener(Object source, Object object)
	{
		try
		{
			if      (source == projectCombo) refreshSubdirectories();
			else if (source == subdirCombo)  updateStatus();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}

//-----------------------------------------------------------------------------------------------------------------
// Refresh the subdirectory combo's array using the current combo's compatible files.
//-----------------------------------------------------------------------------------------------------------------

	protected void refreshSubdirectories()
	{
		try
		{
			String projectPath = SharedApplicationData.staticsProjectPath() + "";
			String projectName = projectCombo.getSelectedString();

			projectPath += projectName;

			String subdirectoryPath = projectPath + labels[14];

			ArrayList<String> subdirectories = Tools_FileSystem.subdirectories(subdirectoryPath, false);

			subdirCombo.setStringArray(subdirectories);

			updateStatus();
		}

		catch (Exception e) { ExceptionMonitor.add(e); }
	}

//-----------------------------------------------------------------------------------------------------------------
// Repopulate the project combo box.
//-----------------------------------------------------------------------------------------------------------------

	protected void populateProjects()
	{
		RefractionContext[] context = DelayTimeBase.getContexts();

		try
		{
			String openProject = RefractionContext.getInstance().getProjectName();
			String projectPath = SharedApplicationData.staticsProjectPath() + "";

			ArrayList<String> projectSequence = new ArrayList<>();
			ArrayList<String> projectList = Tools_FileSystem.subdirectories(projectPath, false);

		//-----------------------------------------------------

			for (String project : projectList)
			{
				boolean projectIsOpen = project.equalsIgnoreCase(openProject);

				String projectFolderPath = projectPath + "" + project;
				String surveyGeomPath = projectFolderPath + labels[21];

				if (context == null) return;

				if (!projectIsOpen && Tools_FileSystem.exists_file(surveyGeomPath))
					projectSequence.add(project);
			}

		//-----------------------------------------------------

			projectCombo.setStringArray(projectSequence);

			refreshSubdirectories();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

//-----------------------------------------------------------------------------------------------------------------
// Show the dialog.
//-----------------------------------------------------------------------------------------------------------------

	public void showDialog()
	{
		try
		{
			try { populateProjects(); } catch (Exception e) { }

			setVisible(true);
			requestFocus();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

//-----------------------------------------------------------------------------------------------------------------
// Update status after interacting with the project or subdirectory combo box.
//-----------------------------------------------------------------------------------------------------------------

	protected void updateStatus()
	{
		RefractionContext[] context = DelayTimeBase.getContexts();

		try
		{
			boolean available = false;

		//-----------------------------------------------------

			DatabaseConnection database = openProjectDatabase();

			status:
			{
				if (database == null)
				{
					countLabel.setText(labels[32]);

					if (context != null) break status;
				}

			//-----------------------------------------------------

				String delayTimePath = getDelayTimeFilePath();

				DelayTimeData delayTimeData = new DelayTimeData();

				delayTimePath += labels[48];

				delayTimeData.load(delayTimePath);

				if (delayTimeData.getCount() < 1)
				{
					countLabel.setText(labels[35]);

					if (context != null) break status;
				}

			//-----------------------------------------------------

				countLabel.setText(Integer.toString(delayTimeData.getCount()) + labels[30]);

				available = true;
			}

			if (available) countLabel.setForeground(Color.blue);

			if (!available || context == null) countLabel.setForeground(Color.red);

			runButton.setEnabled(available);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

//-----------------------------------------------------------------------------------------------------------------
// Get the delay time data file path, based on project and data subdirectory.
//-----------------------------------------------------------------------------------------------------------------

	protected String getDelayTimeFilePath()
	{
		try
		{
			return getSelectedDataPath() + labels[22];
		}
		catch (Exception e) { ExceptionMonitor.add(e); }

		return "";
	}

//-----------------------------------------------------------------------------------------------------------------
// Get the selected  project path.
//-----------------------------------------------------------------------------------------------------------------

	protected String getProjectPath()
	{
		try
		{
			String projectPath = SharedApplicationData.staticsProjectPath() + "";

			String projectName = projectCombo.getSelectedString();

			projectPath += projectName;

			return projectPath;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }

		return "";
	}

//-----------------------------------------------------------------------------------------------------------------
// Get the selected data subdirectory path.
//-----------------------------------------------------------------------------------------------------------------

	protected String getSelectedDataPath()
	{
		try
		{
			String projectPath = getProjectPath();

			projectPath += labels[26];

			String subdirectory = subdirCombo.getSelectedString();

			subdirectory = projectPath + "" + subdirectory;

			return subdirectory;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }

		return "";
	}

//-----------------------------------------------------------------------------------------------------------------
// Open selected project archive database for import.
//-----------------------------------------------------------------------------------------------------------------

	protected DatabaseConnection openProjectDatabase()
	{
		try
		{
			String dataPath     = getSelectedDataPath();
			String databaseName = dataPath + labels[6];

			String projectPath  = getProjectPath();

			String connection   = JdbcHelper.readParameter(projectPath);

			return JdbcHelper.createSource(connection, false, databaseName);
		}

		catch (Exception e) { ExceptionMonitor.add(e); }

		return null;
	}

//-----------------------------------------------------------------------------------------------------------------
// Fill a column with the nearest source value, or with a damped distance-weighted average of the source values.
//-----------------------------------------------------------------------------------------------------------------

	protected void interpolateColumn(Table_Abstract tableDst, Table_Abstract tableSrc, String columnName)
	{
		RefractionContext[] context = DelayTimeBase.getContexts();

		try
		{
			messageLabel.setForeground(Color.blue);
			messageLabel.setText(tableDst.name() + labels[44] + columnName);
			messageLabel.paintImmediately(0, 0, getSize().width, 33);

		//-----------------------------------------------------

			if (tableSrc.column_exists(columnName) == false) return;

			if (tableDst.column_exists(columnName) == false)
			{
				getDatabase().addColumn(tableDst.name(), columnName, DataType.Double);

				tableDst.column_append(columnName, DataType.Double);
			}

		//-----------------------------------------------------

			int columnXdst = tableDst.column_indexOfColumn(labels[16]);
			int columnYdst = tableDst.column_indexOfColumn(labels[28]);
			int columnZdst = tableDst.column_indexOfColumn(columnName);

			int columnXsrc = tableSrc.column_indexOfColumn(labels[42]);
			int columnYsrc = tableSrc.column_indexOfColumn(labels[1]);
			int columnZsrc = tableSrc.column_indexOfColumn(columnName);

			int columnACTsrc = tableSrc.column_indexOfColumn(labels[31]);

		//-----------------------------------------------------

			@SuppressWarnings("unused")
			boolean constantVelocity = constantVelocityRadio.isSelected();
			boolean inverseDistance4 = inverseDistanceRadio.isSelected();
			boolean inverseDistance2 = inverseSquareRadio.isSelected();

			double dampFunction = Tools_Widget.extractDouble(velocityField, 1000, 10.0, 100000.0);
			double dampSquared  = dampFunction * dampFunction;
			double dampFourth   = dampSquared * dampSquared;

		//-----------------------------------------------------

			boolean active;
			double value, distance, compWeight;
			double nearestDistance, nearestValue;
			double totalWeight, totalSum;

		//-----------------------------------------------------

			for (int row = 0; row < tableDst.row_count(); row++)
			{
				nearestDistance = Double.MAX_VALUE;
				nearestValue    = 0.0;

				totalSum    = 0.0;
				totalWeight = 1e-60;

				double dstX = tableDst.getDouble(row, columnXdst);
				double dstY = tableDst.getDouble(row, columnYdst);

				if (context == null) return;

				for (int srcRow = 0; srcRow < tableSrc.row_count(); srcRow++)
				{
					active = tableSrc.getBool(srcRow, columnACTsrc);

					if (context == null) break;

					if (active) continue;

				//-----------------------------------------------------

					double deltaX = dstX - tableSrc.getDouble(srcRow, columnXsrc);
					double deltaY = dstY - tableSrc.getDouble(srcRow, columnYsrc);

					distance = deltaX * deltaX + deltaY * deltaY;

					value = tableSrc.getDouble(srcRow, columnZsrc);

					if (distance < nearestDistance)
					{
						nearestDistance = distance;
						nearestValue = value;
					}

				//-----------------------------------------------------

					compWeight = 1.0;

					if (inverseDistance4) compWeight = dampSquared / (dampSquared + distance);

					if (inverseDistance2) compWeight = dampFourth / (dampFourth + distance * distance);

					totalWeight += compWeight;
					totalSum    += compWeight * value;
				}

				if (inverseDistance4) nearestValue = totalSum / totalWeight;

				if (inverseDistance2) nearestValue = totalSum / totalWeight;

				tableDst.putDouble(row, columnZdst, nearestValue);
			}

			getDatabase().updateColumnValues(tableDst, columnName);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

//-----------------------------------------------------------------------------------------------------------------
// Lookup columns from permanent to sample table.
//-----------------------------------------------------------------------------------------------------------------

	protected void lookupColumn(Table_Abstract tableDst, Table_Abstract tableSrc, String columnName)
	{
		RefractionContext[] context = DelayTimeBase.getContexts();

		try
		{
			messageLabel.setForeground(Color.blue);
			messageLabel.setText(tableDst.name() + labels[15] + columnName);
			messageLabel.paintImmediately(0, 0, getSize().width, 33);

		//-----------------------------------------------------

			if (tableSrc.column_exists(columnName) == false) return;

			if (tableDst.column_exists(columnName) == false)
			{
				getDatabase().addColumn(tableDst.name(), columnName, DataType.Double);

				tableDst.column_append(columnName, DataType.Double);
			}

		//-----------------------------------------------------

			int keyAdst    = tableDst.column_indexOfColumn(labels[36]);
			int keyBdst    = tableDst.column_indexOfColumn(labels[49]);
			int keyCdst    = tableDst.column_indexOfColumn(labels[41]);

			int columnZdst = tableDst.column_indexOfColumn(columnName);

			int keyAsrc    = tableSrc.column_indexOfColumn(labels[24]);
			int keyBsrc    = tableSrc.column_indexOfColumn(labels[7]);
			int keyCsrc    = tableSrc.column_indexOfColumn(labels[13]);

			int columnZsrc = tableSrc.column_indexOfColumn(columnName);

		//-----------------------------------------------------
		// Organize permanent values into hash map using lookup columns.
		//-----------------------------------------------------

			HashMap_Integers<Double> hashMap = new HashMap_Integers<Double>();

			double value;
			int keyA, keyB, keyC;

			for (int row = 0; row < tableSrc.row_count(); row++)
			{
				keyA = tableSrc.getInt(row, keyAsrc);
				keyB = tableSrc.getInt(row, keyBsrc);
				keyC = tableSrc.getInt(row, keyCsrc);

				value = tableSrc.getDouble(row, columnZsrc);

				hashMap.put(value, keyA, keyB, keyC);

				if (context == null) break;
			}

		//-----------------------------------------------------
		// Match up sample values with permanent values from hash map.
		//-----------------------------------------------------

			int count = 0;

			for (int row = 0; row < tableDst.row_count(); row++)
			{
				keyA = tableDst.getInt(row, keyAdst);
				keyB = tableDst.getInt(row, keyBdst);
				keyC = tableDst.getInt(row, keyCdst);

				tableDst.putDouble(row, columnZdst, -999999.0);

				boolean containsKey = hashMap.containsKey(keyA, keyB, keyC);

				if (context == null) break;

				if (containsKey)
				{
					double permVal = hashMap.get(keyA, keyB, keyC);

					tableDst.putDouble(row, columnZdst, permVal);
				}
				else count++;
			}

		//-----------------------------------------------------

			if (count > 0) System.out.println(labels[12] + count);

		//-----------------------------------------------------

			getDatabase().updateColumnValues(tableDst, columnName);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

//-----------------------------------------------------------------------------------------------------------------
// Run the delay time and velocity calculations selected by the user.
//-----------------------------------------------------------------------------------------------------------------

	protected void runCalculation()
	{
		RefractionContext[] context = DelayTimeBase.getContexts();

		try
		{
			DatabaseConnection database =  openProjectDatabase();

			String delayTimePath = getDelayTimeFilePath();

			DelayTimeData delayTimeData = new DelayTimeData();

			delayTimePath += labels[3];

			delayTimeData.load(delayTimePath);

		//-----------------------------------------------------

			RefractionContext session = RefractionContext.getInstance();

			session.getDelayTimeCalculator().setDelayTimeData(delayTimeData);

			Table_Abstract shotTable  = session.shotTable();
			Table_Abstract recTable   = session.receiverTable();

			Table_Abstract recTableSrc  = database.queryTable(labels[10], labels[5], 999999);
			Table_Abstract shotTableSrc = database.queryTable(labels[43], labels[19], 999999);

		//-----------------------------------------------------

			if (anisotropyRadio.isSelected())
			{
				if (useAnisotropyCheck.isSelected())
				{
					lookupColumn(shotTable, recTableSrc, labels[42]);
					lookupColumn(recTable, shotTableSrc, labels[1]);
				}

				lookupColumn(shotTable, recTableSrc, Pecos.getColNameVel(0));
				lookupColumn(recTable, shotTableSrc, Pecos.getColNameVel(0));

				for (int layer = 1; layer <= delayTimeData.getCount(); layer++)
				{
					lookupColumn(recTable, shotTableSrc, Pecos.getColNameVel(layer));
					lookupColumn(recTable, shotTableSrc, Pecos.getColNameDT(layer));
					lookupColumn(recTable, shotTableSrc, Pecos.getColNameElev(layer));
					lookupColumn(recTable, shotTableSrc, Pecos.getColNameDtAnisAz(layer));
					lookupColumn(recTable, shotTableSrc, Pecos.getColNameDtAnisMag(layer));
					lookupColumn(recTable, shotTableSrc, Pecos.getColNameError(layer));
					lookupColumn(recTable, shotTableSrc, Pecos.getColNameCount(layer));

					lookupColumn(shotTable, recTableSrc, Pecos.getColNameVel(layer));
					lookupColumn(shotTable, recTableSrc, Pecos.getColNameDT(layer));
					lookupColumn(shotTable, recTableSrc, Pecos.getColNameElev(layer));
					lookupColumn(shotTable, recTableSrc, Pecos.getColNameDtAnisAz(layer));
					lookupColumn(shotTable, recTableSrc, Pecos.getColNameDtAnisMag(layer));
					lookupColumn(shotTable, recTableSrc, Pecos.getColNameError(layer));
					lookupColumn(shotTable, recTableSrc, Pecos.getColNameCount(layer));

					if (context == null) break;
				}
			}
			else
			{
			//-----------------------------------------------------

				int startLayer = 0;

				interpolateColumn(shotTable, recTableSrc, Pecos.getColNameVel(startLayer));

				interpolateColumn(recTable, shotTableSrc, Pecos.getColNameVel(startLayer));

				for (int layer = 1; layer <= delayTimeData.getCount(); layer++)
				{
					interpolateColumn(recTable, shotTableSrc, Pecos.getColNameVel(layer));
					interpolateColumn(recTable, shotTableSrc, Pecos.getColNameDT(layer));
					interpolateColumn(recTable, shotTableSrc, Pecos.getColNameElev(layer));
					interpolateColumn(recTable, shotTableSrc, Pecos.getColNameDtAnisAz(layer));
					interpolateColumn(recTable, shotTableSrc, Pecos.getColNameDtAnisMag(layer));
					interpolateColumn(recTable, shotTableSrc, Pecos.getColNameError(layer));
					interpolateColumn(recTable, shotTableSrc, Pecos.getColNameCount(layer));

					interpolateColumn(shotTable, recTableSrc, Pecos.getColNameVel(layer));
					interpolateColumn(shotTable, recTableSrc, Pecos.getColNameDT(layer));
					interpolateColumn(shotTable, recTableSrc, Pecos.getColNameElev(layer));
					interpolateColumn(shotTable, recTableSrc, Pecos.getColNameDtAnisAz(layer));
					interpolateColumn(shotTable, recTableSrc, Pecos.getColNameDtAnisMag(layer));
					interpolateColumn(shotTable, recTableSrc, Pecos.getColNameError(layer));
					interpolateColumn(shotTable, recTableSrc, Pecos.getColNameCount(layer));

					if (context == null) break;
				}
			}

		//-----------------------------------------------------
		// Remove the columns of the layers beyond the loaded layer count.
		//-----------------------------------------------------

			int startLayer = delayTimeData.getCount() + 1;
			int lastLayer = 5;

			for (int layer = startLayer; layer <= lastLayer; layer++)
			{
				session.getDatabase().dropColumn(labels[18], Pecos.getColNameVel(layer));
				session.getDatabase().dropColumn(labels[18], Pecos.getColNameDT(layer));
				session.getDatabase().dropColumn(labels[18], Pecos.getColNameElev(layer));
				session.getDatabase().dropColumn(labels[18], Pecos.getColNameDtAnisAz(layer));
				session.getDatabase().dropColumn(labels[18], Pecos.getColNameDtAnisMag(layer));
				session.getDatabase().dropColumn(labels[18], Pecos.getColNameError(layer));
				session.getDatabase().dropColumn(labels[18], Pecos.getColNameCount(layer));

				session.getDatabase().dropColumn(labels[33], Pecos.getColNameVel(layer));
				session.getDatabase().dropColumn(labels[33], Pecos.getColNameDT(layer));
				session.getDatabase().dropColumn(labels[33], Pecos.getColNameElev(layer));
				session.getDatabase().dropColumn(labels[33], Pecos.getColNameDtAnisAz(layer));
				session.getDatabase().dropColumn(labels[33], Pecos.getColNameDtAnisMag(layer));
				session.getDatabase().dropColumn(labels[33], Pecos.getColNameError(layer));
				session.getDatabase().dropColumn(labels[33], Pecos.getColNameCount(layer));

				if (context == null) break;
			}

			session.save();

			Messenger.broadcastReloadAllGathers(this);
			Messenger.broadcast(Messenger.Message.ColumnsModified, database, delayTimeData);

			if (advancedMode)
			{
				if (applyToAllCheck.isSelected())
				{

				}
			}

		//-----------------------------------------------------

			dispose();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

//-----------------------------------------------------------------------------------------------------------------
// Capture button clicks.
// Close the dialog or run the selected delay time and velocity calculations.
//-----------------------------------------------------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			velocityField.setEnabled(!constantVelocityRadio.isSelected());
			useAnisotropyCheck.setEnabled(anisotropyRadio.isSelected());

			if      (event.getSource() == runButton)   runCalculation();
			else if (event.getSource() == closeButton) dispose();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

//-----------------------------------------------------------------------------------------------------------------

}

//=================================================================================================================
// End.
//=================================================================================================================
