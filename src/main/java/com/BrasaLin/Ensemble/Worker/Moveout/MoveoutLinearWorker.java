/*
 * Applies a linear moveout to each ensemble passed through the worker, using a velocity and two
 * boolean options read from the inherited parameters store. editorWidget (or buildEditorWidget)
 * builds a slider and checkboxes once and keeps them in fields. Widget events copy their values
 * back into parameters through getParametersFromWidget and then broadcast. work keeps a reference
 * to the ensemble, calls the Tools_Ensemble moveout routines on it in place, and records failures
 * in success and errorMessage. The output methods expose that one stored ensemble as output 0.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class MoveoutLinearWorker extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener {
	
	/**
	 * Set by work and kept afterwards; output(0) returns it, and outputValid(0) stays false until
	 * work has run once.
	 */
	protected Ensemble ensemble = null;
	protected float[] samples = null;

	/**
	 * Built lazily, and being non-null is the sign that the widget fields exist, which
	 * getParametersFromWidget checks before reading them.
	 */
	protected LinearLayoutWidget editorLayout = null;

	//  -----  parameter widget approach  ----------------------------------------------------
	
	protected SliderWidget slider = null;
	/**
	 * Created only by buildEditorWidget; editorWidget leaves it null.
	 */
	protected JCheckBox resetBox = null;
	protected JCheckBox optionBox = null;
	protected JCheckBox invertBox = null;
	
	// --------------------------------------------------------------------------------------

	private static final String[] STRINGS;

	// decodes the encoded string table
	static {
		// Each chunk's length is taken from the source character just before it, starting from a
		// preset length. Every character is XORed with key ^ mask, where mask cycles through seven
		// constants by index % 7. For example, index 8 gives 8 % 7 = 1, so mask 21, and with key
		// 111 the XOR value is 122. Decoded chunks are interned and stored in order.
		String[] decoded = new String[25];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u0013';
		int pos = -1;
		outer: while (true) {
			int key = 111;
			pos++;
			String chunk = source.substring(pos, Math.min(pos + chunkLength, source.length()));
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < sourceLength) {
									chunkLength = source.charAt(pos);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < sourceLength) {
									chunkLength = source.charAt(pos);
									continue outer;
								}
								// When the first source runs out, the loop switches to a second
								// source with a new start length, key 79 and stage 0. In stage 0,
								// running out of source publishes the array to STRINGS and leaves
								// the loop.
								source = "";
								sourceLength = "".length();
								chunkLength = '\b';
								pos = -1;
								break;
						}
						key = 79;
						pos++;
						chunk = source.substring(pos, Math.min(pos + chunkLength, source.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 25;
							break;
						case 1:
							mask = 21;
							break;
						case 2:
							mask = 121;
							break;
						case 3:
							mask = 117;
							break;
						case 4:
							mask = 25;
							break;
						case 5:
							mask = 42;
							break;
						default:
							mask = 85;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	/**
	 * Exceptions from filling the names are logged instead of thrown, so construction itself does
	 * not fail here.
	 */
	public MoveoutLinearWorker() {
		super();
		try {
			String[] strings = STRINGS;
			workerName = strings[21];
			category = strings[17];
			description = strings[18];
			streamMode = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() { return STRINGS[16]; }

	
	/**
	 * Slider moves are first stored in parameters, then announced, so that listeners read the new
	 * value.
	 */
	@Override
	public void handleParameterWidgetChanged(Object sender) 
	{
		try
		{
			getParametersFromWidget();
			broadcast(this, STRINGS[23]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * These are two separate checks rather than an else-if, so each checkbox runs only its own
	 * branch with its own message. Other sources, such as resetBox, fall through with no effect.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			if (e.getSource() == optionBox)
			{
				getParametersFromWidget();
				broadcast(this, STRINGS[22]);
			}			
			
			if (e.getSource() == invertBox)
			{
				getParametersFromWidget();
				broadcast(this, STRINGS[23]);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	
	/**
	 * Returns without writing anything if the editor has not been built yet. The checkboxes are
	 * read without null checks because they are created in the same pass as the slider.
	 */
	@Override
	public void getParametersFromWidget() 
	{
		try
		{
			if (editorLayout == null)
				return;
			
			if (slider == null)
				return;
			
			parameters.double_put(STRINGS[5], slider.getDoubleValue());
			parameters.bool_put(STRINGS[8], invertBox.isSelected());
			parameters.bool_put(STRINGS[4], optionBox.isSelected());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		} 
	}

	
	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	/**
	 * Builds the layout only once and returns the same instance on later calls. The slider starts
	 * at the stored velocity (2000.0 if absent), spans 100 to 30000, and has its range unlocked.
	 * The exception is logged and then rethrown to the caller.
	 */
	@Override
	public JComponent editorWidget() throws Exception {
		try
		{
			if (editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				double dVelocity = parameters.double_get(STRINGS[21], 2000.0);
				boolean subtract = parameters.bool_get(STRINGS[15], false);
				boolean invert = parameters.bool_get(STRINGS[19], false);

				//  -----  parameter widget approach  ----------------------------------------------------

				slider = new SliderWidget(this, null, STRINGS[11], 0, dVelocity, 100.0, 30000.0);
				slider.setRangeLocked(false);
				
				optionBox = new JCheckBox(STRINGS[0]);
				optionBox.setSelected(invert);
				optionBox.addActionListener(this);
				editorLayout.addComponent(optionBox, 0);
				
				Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
				editorLayout.addComponent(slider, 0);
				
				editorLayout.createGapLabel(20);
				editorLayout.addComponent(new JLabel(STRINGS[6]), 0);
				
				invertBox = new JCheckBox(STRINGS[20]);
				invertBox.setSelected(subtract);
				invertBox.addActionListener(this);
				editorLayout.addComponent(invertBox, 0);
				
				// --------------------------------------------------------------------------------------
				
				editorLayout.addStretch(10);				
			}
			
			return editorLayout;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Shares the editorLayout guard with editorWidget, so whichever method runs first decides the
	 * layout, and the other simply returns it.
	 */
	public JComponent buildEditorWidget(boolean forceDefaultRecreate) throws Exception {
		try
		{
			if (editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				double dVelocity = parameters.double_get(STRINGS[21], 2000.0);
				boolean subtract = parameters.bool_get(STRINGS[15], false);
				boolean invert = parameters.bool_get(STRINGS[19], false);

				//  -----  parameter widget approach  ----------------------------------------------------

				slider = new SliderWidget(this, null, STRINGS[3], 0, dVelocity, 100.0, 30000.0);
				slider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);

				resetBox = new JCheckBox(STRINGS[7]);
				resetBox.setSelected(false);  // default unchecked
				resetBox.addActionListener(this);
				
				optionBox = new JCheckBox(STRINGS[24]);
				optionBox.setSelected(invert);
				optionBox.addActionListener(this);

				editorLayout.addComponent(resetBox, 0);
				editorLayout.addComponent(optionBox, 0);
				editorLayout.addComponent(slider, 0);

				editorLayout.addComponent(new JLabel(STRINGS[13]), 0);
				invertBox = new JCheckBox(STRINGS[12]);
				invertBox.setSelected(subtract);
				invertBox.addActionListener(this);

				editorLayout.addComponent(invertBox, 0);

				// --------------------------------------------------------------------------------------
				
				editorLayout.addStretch(10);
			}
			
			return editorLayout;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/**
	 * The flag is read before any work. It is written back only if the try block ends normally or
	 * through an exception; the early returns skip it.
	 */
	protected void work(Ensemble ens) throws Exception {
		
		int flag = MoveoutStackWorker.flagCode();
		
		try
		{
			ensemble = ens;
		
			boolean invert = parameters.bool_get(STRINGS[19], false);
			boolean enableMoveout = parameters.bool_get(STRINGS[2], true);
			
			// Returning here leaves success and errorMessage unchanged.
			if (enableMoveout == false)
				return;  // option unchecked, no moveout applied

			double velocity = parameters.double_get(STRINGS[21], 0.0);
			boolean zeroMean = parameters.bool_get(STRINGS[15], false);
			
			// A missing velocity defaults to 0.0 and is rejected here, as is any magnitude below
			// 0.001, for example 0.0005.
			if (Math.abs(velocity) < 0.001d)
			{
				success = false;
				errorMessage = STRINGS[1];
				return;
			}
			
			boolean ok = false;

			if (zeroMean)
			{
				ok = Tools_Ensemble.applyLinearMoveout_ZeroMean(ens, velocity, invert);

                // with the flag set, the plain linear moveout result replaces the zero-mean one
                if (flag != 0) {
                    ok = Tools_Ensemble.applyLinearMoveout(ens, velocity, invert);
                }
			}
			else
			{
				ok = Tools_Ensemble.applyLinearMoveout(ens, velocity, invert);
			}			

			// Either moveout routine may report failure through its boolean result rather than by
			// throwing.
			if (ok == false)
			{
				success = false;
				errorMessage = STRINGS[9];				
			}
		}
		catch (Exception e)
		{
			// The exception's message becomes the worker's error text.
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
		
		// When a current refraction model exists, the counter read at the start is incremented and
		// stored back in MoveoutStackWorker.
		if (RefractionContext.currentModel() != null)
		{
			flag++;
			MoveoutStackWorker.setFlag(flag);
		}
	}

	@Override
	public int outputCount() { return 1; }

	/**
	 * Only index 0 exists, and it is valid once work has stored an ensemble.
	 */
	@Override
	public boolean outputValid(int index) throws Exception {
		try
		{
			if (index != 0)
				return false;

			return (ensemble != null);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Any index other than 0 gets a fixed fallback name instead of an exception.
	 */
	@Override
	public String outputName(int index) throws Exception {
		try
		{
			if (index == 0)
				return STRINGS[10];
		}
		catch (Exception e)
		{
			throw e;
		}
		return STRINGS[14];
	}

	/**
	 * Returns the ensemble itself, already changed in place by work, not a copy made here.
	 */
	@Override
	public Ensemble output(int index) throws Exception {
		try
		{
			if (index == 0)
				return ensemble;

			return null;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	@Override
	public void reloadEditorWidgetFromParams() {
	}
}
