/*
 * Runs a picking step on an ensemble and exposes a Swing panel of five checkboxes whose states are
 * stored as boolean parameters. work keeps the incoming ensemble, asks the shared delay-time
 * calculator to pick using five boolean parameters, and adds pick plot entries; output(0) then
 * hands the same ensemble on. Checkbox toggles write the parameters and broadcast a change. Every
 * user-visible text and parameter key comes from stringTable, which a static initializer builds by
 * XOR-decoding.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PickerWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected boolean fancyPickPlot;
	protected boolean fancyPlotPickEditable;
	/**
	 * Set by work before any check, and returned by output(0), so downstream steps receive the
	 * ensemble even when picking was skipped or failed.
	 */
	protected Ensemble input = null;
	protected float[] pickTimes = null;
	
	protected LinearLayoutWidget editor;
	/**
	 * Created only by editorWidget, so they stay null until the editor has been built.
	 */
	protected JCheckBox nsBox, vBox, zBox, wBox, eBox;
	
	/**
	 * Constructor(s)
	 */
	public PickerWorker2()
	{
		try
		{
			// Failures here are only logged, so construction never throws.
			this.workerName = stringTable[22];
			this.id = stringTable[0];
			this.outputPickName = stringTable[10];
			this.fancyPickPlot = true;
			this.fancyPlotPickEditable = true;
		}
		catch (Exception e)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() { return stringTable[2]; }

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Parameters are written before the broadcast so that listeners reacting to it read the
		// new checkbox states.
		try { this.getParametersFromWidget();  broadcast(this, stringTable[1]); }
		catch (Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
	}

	@Override
	public void handleParameterWidgetChanged(Object source)
	{
	}
	
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// Without an editor the boxes are null, so the guard avoids dereferencing them.
			if (this.editor == null) { return; }
			
			parameters.bool_put(stringTable[16], this.nsBox.isSelected());
			parameters.bool_put(stringTable[12], this.zBox.isSelected());
			parameters.bool_put(stringTable[25], this.vBox.isSelected());
			parameters.bool_put(stringTable[20], this.wBox.isSelected());
			parameters.bool_put(stringTable[18], this.eBox.isSelected());
		}
		catch (Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	@Override
	public boolean hasEditorWidget() { return true; }

	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// Built once; later calls return the same panel with its current checkbox states.
			if (this.editor == null)
			{
				// Construct the main container widget...
				this.editor = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				// Note at the top of the widget:
				JLabel label = new JLabel(stringTable[23]);
				this.editor.addComponent(label, 0);
				this.editor.createGapLabel(15);
				
				// ---------------------------------------------------------- //
				//  I/O parameters...                                         //
				// ---------------------------------------------------------- //
				
				// Label and vertical widget for the I/O parameters...
				label = new JLabel(stringTable[17]);
				this.editor.addComponent(label, 0);
				this.editor.createGapLabel(15);

				// Get the default I/O parameters...
				boolean vDefault = parameters.bool_get(stringTable[7], true);
				// Each lookup falls back to true, so a worker with no stored values shows every
				// box checked.
				boolean zDefault = parameters.bool_get(stringTable[5], true);
				boolean nsDefault = parameters.bool_get(stringTable[9], true);
				boolean wDefault = parameters.bool_get(stringTable[14], true);
				boolean eDefault = parameters.bool_get(stringTable[8], true);

				this.nsBox = new JCheckBox(stringTable[24]);
				this.vBox = new JCheckBox(stringTable[26]);
				this.zBox = new JCheckBox(stringTable[11]);
				this.wBox = new JCheckBox(stringTable[4]);
				this.eBox = new JCheckBox(stringTable[19]);
				this.nsBox.setSelected(nsDefault);
				this.vBox.setSelected(vDefault);
				this.wBox.setSelected(wDefault);
				this.zBox.setSelected(zDefault);
				this.eBox.setSelected(eDefault);
				this.editor.addComponent(this.nsBox, 0);
				this.editor.addComponent(this.vBox, 0);
				this.editor.addComponent(this.zBox, 0);
				this.editor.addComponent(this.wBox, 0);
				this.editor.addComponent(this.eBox, 0);
				// Each toggle then runs actionPerformed, which stores all five states, not just
				// the changed one.
				this.nsBox.addActionListener(this);
				this.vBox.addActionListener(this);
				this.wBox.addActionListener(this);
				this.zBox.addActionListener(this);
				this.eBox.addActionListener(this);
				
				// Add stretch...
				this.editor.addStretch(10);
			}
			
			// Return the constructed editor widget...
			return this.editor;
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			// Unlike the other methods, the exception is logged and then rethrown to the caller.
			throw ex;
		}
	}

	@Override
	protected void work(Ensemble e) throws Exception
	{
		try
		{
			// Remember the input...
			this.input = e;
			
			// Do nothing unless enabled...
			if (RefractionContext.getInstance().isEnabled() == false) { return; }
			
			// Get the delay time calculator and ensure it has data...
			DelayTimeCalculator dt = RefractionContext.getDelayTimeCalculator();
			// Without delay-time data the step is marked failed and nothing is picked, but the
			// input stays available as output.
			if (dt.getDelayTimeData().getCount() < 1) { this.success = false; this.errorMessage = stringTable[6]; return; }
			
			// Get the I/O parameters...
			boolean vIO = parameters.bool_get(stringTable[7], true);
			boolean nsIO = parameters.bool_get(stringTable[9], true);
			boolean wIO = parameters.bool_get(stringTable[14], true);
			boolean zIO = parameters.bool_get(stringTable[5], true);
			boolean eIO = parameters.bool_get(stringTable[8], true);
			
			// Pick...
			dt.pick(e, vIO, nsIO, wIO, zIO, eIO);
			
			// Add the pick plot data...
			e.pickPlotData().addRequiredPick(stringTable[13]);
			// Appends a plot entry drawn as a blue X of size 9 beside the required pick added
			// above.
			e.pickPlotData().add(stringTable[21], java.awt.Color.blue, 9, com.SoldeBex.Windows.Java2D.Java2D_PointSymbol.X);
		}
		catch(Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			// Errors are recorded on the worker instead of propagating, so the caller checks
			// success and errorMessage.
			this.success = false;
			this.errorMessage = ex.getMessage();
		}
	}

	@Override
	public int outputCount() { return 1; }

	@Override
	public boolean outputValid(int i) throws Exception
	{
		try
		{
			// Only index 0 exists, and it is valid only after work has stored a non-null ensemble.
			if (i != 0) { return false; }
			else { return this.input != null; }
		}
		catch (Exception ex) { throw passThrough(ex); }
	}

	@Override
	public String outputName(int i) throws Exception
	{
		try	{ if (i == 0) { return stringTable[3]; } }
		catch (Exception ex) { throw passThrough(ex); }
		// Any index other than 0 gets this fallback name; output returns null for such indices.
		return stringTable[15];
	}

	@Override
	public Ensemble output(int i) throws Exception
	{
		try { if (i == 0) { return this.input; } } catch (Exception ex) { throw passThrough(ex); }
		return null;
	}

	/**
	 * Holds 27 entries, filled in order by the static block; every index used in this class reads
	 * from it.
	 */
	private static final String[] stringTable;

	static 
	{
	   String[] decodedStrings = new String[27];

	   int id = 0;
	   String encoded = "";
	   int len = encoded.length();
	   int decodeLength = 24;
	   int idx = -1;
	   // The per-character XOR value is this key combined with a position mask, and it changes for
	   // the second chunk.
	   int key = 114;
	   boolean secondPart = false;

	   for (;;)
	   {
		  idx++;
		  // The first block has a fixed length of 24; each later length is read from the character
		  // just before its block.
		  String block = encoded.substring(idx, Math.min(idx + decodeLength, encoded.length()));
		  char[] blockChars = block.toCharArray();

		  for (int i = 0; i < blockChars.length; i++)
		  {
			 char blockChar = blockChars[i];

			 int keyMask;
			 // The mask repeats every 7 characters; for example, i = 8 gives 8 % 7 = 1, mask 103,
			 // and key 114 XOR 103 = 21 as the XOR value.
			 switch (i % 7)
			 {
				case 0:
				   keyMask = 6;
				   break;
				case 1:
				   keyMask = 103;
				   break;
				case 2:
				   keyMask = 78;
				   break;
				case 3:
				   keyMask = 40;
				   break;
				case 4:
				   keyMask = 14;
				   break;
				case 5:
				   keyMask = 94;
				   break;
				default:
				   keyMask = 121;
			 }
			 char c = (char) (blockChar ^ (key ^ keyMask));
			 blockChars[i] = c;
		  }

		  // Interning lets equal decoded strings share one instance.
		  String decodedString = new String(blockChars).intern();
		  decodedStrings[id] = decodedString;
		  id++;
		  // After this, idx points at the length character; the increment at the top of the loop
		  // steps past it to the block start.
		  idx += decodeLength;

		  if (idx < len)
		  {
			 // Each following block length is stored as a character before the block
			 decodeLength = encoded.charAt(idx);
			 continue;
		  }

		  // The second chunk ends the loop; the first one switches to it below.
		  if (secondPart)
		  {
			 break;
		  }

		  // Continue with the second encoded chunk, which uses another key
		  encoded = "";
		  len = encoded.length();
		  decodeLength = 15;
		  idx = -1;
		  key = 88;
		  secondPart = true;
	   }
	   stringTable = decodedStrings;
	}

	  /**
	   * Returns the exception it is given, so throw passThrough(ex) rethrows the original
	   * exception.
	   */
	  private static Exception passThrough(Exception ex)
  {
    return ex;
  }
  
  public void reloadEditorWidgetFromParams()
  {
  }
}
