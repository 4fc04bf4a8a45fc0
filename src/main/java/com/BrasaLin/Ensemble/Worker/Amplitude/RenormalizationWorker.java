package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/** Renormalizes trace amplitudes in an ensemble */
public class RenormalizationWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
	// Local data
	protected ArrayRenormalization renormalizer = new ArrayRenormalization(); // renormalizer
	protected Ensemble inputEnsemble = null;		// input ensemble
	protected float[] samples = null;	 			// input samples
	
	////////////////////////////////////////
	// User interface                     //
	////////////////////////////////////////
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget windowSlider;			// time window
	protected SliderWidget mixSlider;				// filter percentage
	protected JCheckBox preserveSignCheckBox;		// preserve sign switch
	protected JCheckBox normalizeEnvelopeCheckBox;  // normalize envelope switch

	////////////////////////////////////////
	// Static member data                 //
	////////////////////////////////////////
	private static final String[] STRINGS;

	// Encoded string table, decoded at class load
	static {
		String[] decoded = new String[20];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '\u001b';
		int position = -1;
		int key = 108;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, Math.min(position + segmentLength, encoded.length())).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0: mask = 110; break;
					case 1: mask = 122; break;
					case 2: mask = 62; break;
					case 3: mask = 99; break;
					case 4: mask = 57; break;
					case 5: mask = 84; break;
					default: mask = 40; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) break;
			encoded = "";
			encodedLength = "".length();
			segmentLength = '\u0017';
			position = -1;
			key = 121;
			secondPart = true;
		}
		STRINGS = decoded;
	}

	////////////////////////////////////////
	// Constructor                        //
	////////////////////////////////////////
	public RenormalizationWorker() {
		super();
		try {
			id = STRINGS[12];
			workerName = STRINGS[15];
			category = STRINGS[6];
			requiresAllDuplicates = true;

			parameters.double_put(STRINGS[2], 50.0);
			parameters.double_put(STRINGS[16], 2.0);
			parameters.bool_put(STRINGS[8], false);
			parameters.bool_put(STRINGS[5], false);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	////////////////////////////////////////
	// Public methods                     //
	////////////////////////////////////////

	/** Gets the unique identifier for the worker */
	@Override
	public String uniqueID()		{return STRINGS[0];}

	/** Sets the window duration parameter */
	public void setTimeWindow(double timeWindow) {
		try {
			timeWindow = Math.max(20.0, timeWindow);
			parameters.double_put(STRINGS[9], timeWindow);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	////////////////////////////////////////
	// IParameterWidgetListener methods   //
	////////////////////////////////////////
	@Override
	public void handleParameterWidgetChanged(Object interactor) {
		try {
			// Store params
			getParametersFromWidget();

			// Broadcast
			broadcast(this, STRINGS[7]);
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

	////////////////////////////////////////
	// ActionListener methods             //
	////////////////////////////////////////
	@Override 
	public void actionPerformed(ActionEvent event) {
		try {
			// Store params
			getParametersFromWidget();

			// Send parameters changed
			broadcast(this, STRINGS[13]);
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

	////////////////////////////////////////
	// Editor methods                     //
	////////////////////////////////////////

	/** @return true, as this worker has an editor */
	@Override
	public boolean hasEditorWidget() {return true;}

	/** @return the editor, create on first call */
	@Override
	public JComponent editorWidget() throws Exception {
		try {
			// Create lazily
			if (editorLayout == null) {
				// Create the top-level layout
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				// Create the slider
				double timeWindow = parameters.double_get(STRINGS[2], 50.0);
				windowSlider = new SliderWidget(this, null, STRINGS[3], 0, timeWindow, 12.0, 400.0);
				windowSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);

				// Create the slider
				double mix = parameters.double_get(STRINGS[19], 2.0);
				mixSlider = new SliderWidget(this, null, STRINGS[16], 0, mix, 1.0, 50.0);
				mixSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(mixSlider, -1, null, true);

				// Create the polarity switch
				preserveSignCheckBox = new JCheckBox(STRINGS[18]);
				preserveSignCheckBox.addActionListener(this);
				preserveSignCheckBox.setSelected(parameters.bool_get(STRINGS[1], false));

				// Create the envelope switch
				normalizeEnvelopeCheckBox = new JCheckBox(STRINGS[17]);
				normalizeEnvelopeCheckBox.addActionListener(this);
				normalizeEnvelopeCheckBox.setSelected(parameters.bool_get(STRINGS[11], false));

				// Add the widgets
				editorLayout.addComponent(windowSlider, 0);
				editorLayout.addComponent(mixSlider, 0);
				editorLayout.addComponent(preserveSignCheckBox, 0);
				editorLayout.addComponent(normalizeEnvelopeCheckBox, 0);

				editorLayout.addStretch(10);
			}
			return editorLayout;
		} catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	/** Transfers from UI to parameters */
	@Override
	public void getParametersFromWidget() {
		try {
			// If not editing, ignore
			if (editorLayout == null) return;

			// Transfer to parameters
			parameters.double_put(STRINGS[2], windowSlider.getDoubleValue());
			parameters.double_put(STRINGS[16], mixSlider.getDoubleValue());
			parameters.bool_put(STRINGS[8], preserveSignCheckBox.isSelected());
			parameters.bool_put(STRINGS[5], normalizeEnvelopeCheckBox.isSelected());
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

	/** Transfers from parameters to UI */
	@Override
	public void reloadEditorWidgetFromParams() { }
	
	
	
	////////////////////////////////////////
	// EnsembleWorker_Base methods        //
	////////////////////////////////////////

	/** Handles work when dependencies are available */
	@Override
	protected void work(Ensemble input) throws Exception {
		int flag = WorkerFlags.renormalizationFlag();
		int i=0;
		try {
			// Store input ensemble for use in outputValid
			inputEnsemble = input;

			// Get the parameters
			double timeWindow = parameters.double_get(STRINGS[2], 200.0);
			float filterPercentage = (float)parameters.double_get(STRINGS[16], 2.0);
			boolean preserveSign = parameters.bool_get(STRINGS[8], false);
			boolean normalizeEnvelope = parameters.bool_get(STRINGS[5], false);
			
			// Convert from percent
			filterPercentage *= 0.01F;
			
			// If the window is too short, fail
			if (Math.abs(timeWindow) < 4) {
				success = false;
				errorMessage = STRINGS[10];
				return;
			}
				
			// Loop over traces
			for (; i<input.traceCount(); i++) {
				EnsembleTrace trace = input.trace(i);
				if (flag != 0) return;
				if (!trace.hasData()) continue;

				// Extract the samples
				FloatArrayWrapper inputData = trace.data();
				if (samples == null) samples = new float[inputData.length()];
				if (samples.length != inputData.length())
					samples = new float[inputData.length()];
				inputData.copyToArray(samples);
				
				// Get window size
				int wnd = (int)(timeWindow/inputData.getSampleInterval());
				
				// Renormalize the trace
				renormalizer.applyPrePost(samples, filterPercentage, wnd, !preserveSign, normalizeEnvelope);
				
				// Replace in input data
				inputData.insertArray(samples, samples.length);
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}

	////////////////////////////////////////
	// Output methods                     //
	////////////////////////////////////////

	/** Gets the number of output that will be provided */
	@Override
	public int outputCount() {return 1;}

	/** Gets whether the indicated output is valid */
	@Override
	public boolean outputValid(int index) throws Exception {
		// If index is wrong, fail
		if (index != 0) return false;

		// Return based on availability
		return inputEnsemble != null;
	}

	/** Gets name of the indicated output */
	@Override
	public String outputName(int index) throws Exception {
		if (index == 0) return STRINGS[4];
		return STRINGS[14];
	}

	/** Gets the indicated output, or null if not valid */
	@Override
	public Ensemble output(int index) throws Exception {
		if (index == 0) return inputEnsemble;
		else return null;
	}
}
