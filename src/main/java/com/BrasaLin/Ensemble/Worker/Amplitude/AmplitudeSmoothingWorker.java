package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Amplitude smoothing worker */
public class AmplitudeSmoothingWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
	// Local data
	protected Ensemble inputEnsemble = null;			// input ensemble
	protected float[] inputSamples = null; 				// input samples
	protected float[] magnitudes = null;				// magnitudes

	////////////////////////////////////////
	// User interface                     //
	////////////////////////////////////////
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget durationSlider;			// window duration slider (ms)
	protected JTextField orderField;				// order (filter exponent)

	////////////////////////////////////////
	// Static member data                 //
	////////////////////////////////////////
	private static final String[] STRINGS;

	// Encoded string table, decoded at class load
	static {
		String[] decoded = new String[13];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '\u0005';
		int position = -1;
		int key = 15;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, Math.min(position + segmentLength, encoded.length())).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0: mask = 122; break;
					case 1: mask = 31; break;
					case 2: mask = 37; break;
					case 3: mask = 32; break;
					case 4: mask = 100; break;
					case 5: mask = 28; break;
					default: mask = 48; break;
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
			segmentLength = '\u0007';
			position = -1;
			key = 99;
			secondPart = true;
		}
		STRINGS = decoded;
	}

	////////////////////////////////////////
	// Constructor                        //
	////////////////////////////////////////
	public AmplitudeSmoothingWorker() {
		super();
		try {
			id = STRINGS[2];
			workerName = STRINGS[5];
			category = STRINGS[3];
			requiresAllDuplicates = true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	////////////////////////////////////////
	// Public methods                     //
	////////////////////////////////////////

	/** Gets the unique identifier for the worker */
	@Override
	public String uniqueID()		{return STRINGS[1];}
	
	////////////////////////////////////////
	// IParameterWidgetListener methods   //
	////////////////////////////////////////
	@Override
	public void handleParameterWidgetChanged(Object interactor) {
		try {
			// Store params
			storeParameters(true);	      
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

	////////////////////////////////////////
	// ActionListener methods             //
	////////////////////////////////////////
	@Override 
	public void actionPerformed(ActionEvent event) {
		try {
			// Only order will send event
			if (event.getSource() == orderField)
				storeParameters(true);
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

	////////////////////////////////////////
	// Editor methods                     //
	////////////////////////////////////////

	/** Stores the UI contents to the parameters */
	protected void storeParameters(boolean notify) {
		try {
			// If the editor layout is null, return without getting (prevents extraction)
			if (editorLayout == null) return;

			// Get the order
			int order = Tools_Widget.extractInteger(orderField, 2, 1, 20);

			// Store the parameters
			parameters.int_put(STRINGS[8], order);
			parameters.double_put(STRINGS[6], durationSlider.getDoubleValue());
			if (notify) {
				broadcast(this, STRINGS[12]);
			}
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	/** Transfers from UI to parameters */
	@Override
	public void getParametersFromWidget() {
		try {
			// If not editing, ignore
			if (editorLayout == null) return;

			// Transfer to parameters
			storeParameters(false);

		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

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
				double window = parameters.double_get(STRINGS[10], 50.0);
				durationSlider = new SliderWidget(this, null, STRINGS[9], 0, window, 1.0, 500.0);
				durationSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(durationSlider, -1, null, true);

				// Add the widgets
				editorLayout.addComponent(durationSlider, 0);

				// Create grid layout
				GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);

				// Create the order field
				int order = parameters.int_get(STRINGS[4], 2);
				orderField = new JTextField(Integer.toString(order));
				orderField.addActionListener(this);
				grid.addSimple(1, new JLabel(STRINGS[7]), orderField);

				editorLayout.addStretch(10);
			}
			return editorLayout;
		} catch (Exception e) {ExceptionMonitor.add(e); throw e;}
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
		int flag = WorkerFlags.smoothingFlag();
		try {
			// Store input ensemble for use in outputValid
			inputEnsemble = input;

			// Get the parameters
			int order = parameters.int_get(STRINGS[8], 2);
			double winMs = parameters.double_get(STRINGS[6], 50.0);

			// Loop over traces
			for (int i=0; i<input.traceCount(); i++) {
				EnsembleTrace trace = input.trace(i);
				if (flag == 0) break;
				if (!trace.hasData()) continue;

				// Extract the data
				FloatArrayWrapper inputData = trace.data();

				// Create the array
				if (inputSamples == null) inputSamples = new float[inputData.length()];
				if (inputSamples.length != inputData.length())
					inputSamples = new float[inputData.length()];
				if (magnitudes == null) magnitudes = new float[inputData.length()];
				if (magnitudes.length != inputData.length())
					magnitudes = new float[inputData.length()];
				
				// Extract the input samples
				inputData.copyToArray(inputSamples);
				
				// Get the range
				int rng = (int) (winMs / inputData.getSampleInterval());
				rng = Math.max(2, rng);
				
				// Start with a magnitude of 0 (2 * rng)
				for (int j = 0; j < 2 * rng && j < magnitudes.length; j++){
					magnitudes[j] = 0.0f;
				}
				// Apply the absolute value to the remaining elements
				for (int j = 2 * rng; j < inputSamples.length; j++){
					magnitudes[j] = Math.abs(inputSamples[j]);
				}

				// Accumulate the initial window sum
				double sum = 0.0;
				double norm = 1.0E-40;
				for (int j = 0; j < rng && j < magnitudes.length; j++){
					sum += magnitudes[j];
					norm += magnitudes[j];
				}
				// Apply the sliding-window weights
				for (int j = rng; j < inputSamples.length; j++){
					sum -= magnitudes[j - rng];
					sum += magnitudes[j];
					norm += magnitudes[j];
					double fraction = sum / norm;
					double scale = Math.pow(fraction, order);
					scale = Math.max(scale, 0.2);
					inputSamples[j] = inputSamples[j] * (float) scale;
				}

				// Replace in input
				inputData.insertArray(inputSamples, inputSamples.length);
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
		if (RefractionContext.getInstance() != null) {
			flag++;
			WorkerFlags.setSmoothingFlag(flag);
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
		if (index == 0) return STRINGS[11];
		return STRINGS[0];
	}

	/** Gets the indicated output, or null if not valid */
	@Override
	public Ensemble output(int index) throws Exception {
		if (index == 0) return inputEnsemble;
		else return null;
	}
}
