package com.BrasaLin.Ensemble.Worker.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DelayTimeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{

	protected LinearLayoutWidget editorLayout;
	protected Ensemble inputEnsemble = null;
	protected float[] gains = null;

	protected JCheckBox firstCheckBox, secondCheckBox, thirdCheckBox, fourthCheckBox, fifthCheckBox;

	@Override
	public String uniqueID()
	{
		return stringTable[9];
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			getParametersFromWidget();
			broadcast(this, stringTable[18]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void handleParameterWidgetChanged(Object item)
	{
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (editorLayout == null)
				return;

			parameters.bool_put(stringTable[16], firstCheckBox.isSelected());
			parameters.bool_put(stringTable[21], thirdCheckBox.isSelected());
			parameters.bool_put(stringTable[24], secondCheckBox.isSelected());
			parameters.bool_put(stringTable[0], fourthCheckBox.isSelected());
			parameters.bool_put(stringTable[7], fifthCheckBox.isSelected());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	// Editor******************************************

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		getStatus();
		LinearLayoutWidget widget;

		try
		{
			if (editorLayout == null) // Init editor components
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				JLabel label = new JLabel(stringTable[10]);
				editorLayout.addComponent(label, 0);
				editorLayout.createGapLabel(15);

				label = new JLabel(stringTable[4]);
				editorLayout.addComponent(label, 0);
				editorLayout.createGapLabel(15);

				boolean firstSinglePointCorrection = parameters.bool_get(stringTable[13], true);
				boolean thirdSinglePointCorrection = parameters.bool_get(stringTable[17], true);
				boolean counterclockwiseCorrection = parameters.bool_get(stringTable[1], true);
				boolean maxVariabilityCorrection = parameters.bool_get(stringTable[14], true);
				boolean staticCorrection = parameters.bool_get(stringTable[2], true);

				firstCheckBox = new JCheckBox(stringTable[19]);
				secondCheckBox = new JCheckBox(stringTable[3]);
				thirdCheckBox = new JCheckBox(stringTable[5]);
				fourthCheckBox = new JCheckBox(stringTable[11]);
				fifthCheckBox = new JCheckBox(stringTable[6]);

				firstCheckBox.setSelected(counterclockwiseCorrection);
				secondCheckBox.setSelected(firstSinglePointCorrection);
				fourthCheckBox.setSelected(maxVariabilityCorrection);
				thirdCheckBox.setSelected(thirdSinglePointCorrection);
				fifthCheckBox.setSelected(staticCorrection);

				editorLayout.addComponent(firstCheckBox, 0);
				editorLayout.addComponent(secondCheckBox, 0);
				editorLayout.addComponent(thirdCheckBox, 0);
				editorLayout.addComponent(fourthCheckBox, 0);
				editorLayout.addComponent(fifthCheckBox, 0);

				firstCheckBox.addActionListener(this);
				secondCheckBox.addActionListener(this);
				fourthCheckBox.addActionListener(this);
				thirdCheckBox.addActionListener(this);
				fifthCheckBox.addActionListener(this);
				editorLayout.addStretch(10);
			}

			widget = editorLayout;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}

		if (RefractionContext.getActive() != null)
			setStatus("");

		return widget;
	}

	public void reloadEditorWidgetFromParams()
	{
		// Not implemented
	}

	protected void work(Ensemble rEnsemble) throws Exception
	{
		String previousStatusMessage = getStatus();

		try
		{
			inputEnsemble = rEnsemble;
			if (!RefractionContext.getInstance().isReady())
				return;

			DelayTimeCalculator calc = RefractionContext.getDelayTimeCalculator();
			if (calc.getDelayTimeData().getCount() < 1)
			{
				success = false;
				errorMessage = stringTable[23];
				return;
			}

			boolean firstSinglePointCorrection = parameters.bool_get(stringTable[13], true);
			boolean counterclockwiseCorrection = parameters.bool_get(stringTable[1], true);
			boolean maxVariabilityCorrection = parameters.bool_get(stringTable[14], true);
			boolean thirdSinglePointCorrection = parameters.bool_get(stringTable[17], true);
			boolean staticCorrection = parameters.bool_get(stringTable[2], true);

			calc.apply(rEnsemble, firstSinglePointCorrection, counterclockwiseCorrection, maxVariabilityCorrection, thirdSinglePointCorrection, staticCorrection);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
		}

		try
		{
			if (previousStatusMessage != null)
			{
				RefractionContext.update(new int[] { 0, 0, 0, 0, 0 });
			}
		}
		catch (Exception ex)
		{
			throw asException(ex);
		}
	}

	// Outputs****************
	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int index) throws Exception
	{
		try
		{
			if (index != 0)
				return false;

			if (inputEnsemble == null)
				return false;

			return true;
		}
		catch (Exception ex)
		{
			throw asException(ex);
		}
	}

	public String outputName(int index) throws Exception
	{
		try
		{
			if (index == 0)
				return stringTable[20];

			return stringTable[8];
		}
		catch (Exception ex)
		{
			throw asException(ex);
		}
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			if (index == 0)
				return inputEnsemble;

			return null;
		}
		catch (Exception ex)
		{
			throw asException(ex);
		}
	}

	public DelayTimeWorker()
	{
		try
		{
			workerName = stringTable[12];
			category = stringTable[22];
			description = stringTable[15];
			enabled = true;
			visible = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] stringTable;
	static
	{
		String[] strings = new String[25];
		int stringNum = 0;

		DelayTimeWorker.setStatus(null);
		String encoded = "";
		int encodedLength = "".length();
		char splitIncrement = '\u000b';
		int strPos = -1;
		int xorBase = 127;
		boolean secondTable = false;

		// Decodes length-prefixed chunks of two encoded tables into the string table
		while (true)
		{
			strPos++;
			String chunk = encoded.substring(strPos, Math.min(strPos + splitIncrement, encoded.length()));
			char[] chars = chunk.toCharArray();

			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
				case 0:
					mask = 73;
					break;
				case 1:
					mask = 49;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 85;
					break;
				case 4:
					mask = 40;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 19;
					break;
				}
				chars[i] = (char) (chars[i] ^ (xorBase ^ mask));
			}

			String tableString = new String(chars).intern();
			strings[stringNum++] = tableString;

			strPos += splitIncrement;
			if (strPos < encodedLength)
			{
				splitIncrement = encoded.charAt(strPos);
				continue;
			}

			if (secondTable)
				break;

			encoded = "";
			encodedLength = "".length();
			splitIncrement = '\u000f';
			strPos = -1;
			xorBase = 64;
			secondTable = true;
		}

		stringTable = strings;
	}

	public static void setStatus(String value)
	{
		lastStatus = value;
	}

	public static String getStatus()
	{
		return lastStatus;
	}

	private static String lastStatus;

	private static Exception asException(Exception in)
	{
		return in;
	}
}
