package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_2D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FftDenoiseWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
	protected String subcategory;
	protected boolean debug;
	
	FrequencySpikeWorker qualityControl = new FrequencySpikeWorker(); 
	
	protected class TraceState {
		public boolean valid = false;
		public float sampleInterval;
		public float firstCoord;
		public float noiseLevel;
		public float amplitudeScale;
		public float outputScale = 1.0f;
		public float finalScale = 1.0f;
		public CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
		public float[] filteredSamples;
		
		protected TraceState() {
			if (! FilterHelper.isEnabled())
				RefractionContext.register( new int[3]);
		}
	};
	
	protected FFT_2D_Wrapper fftWrapper = new FFT_2D_Wrapper();
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	protected ArrayList<TraceState> traceStates = new ArrayList<>();
	
	protected Ensemble ensemble = null;		// Output
	protected float[] workBuffer = null;

	
	// GUI Parameters
	
	protected LinearLayoutWidget layout;
	protected SliderWidget highCutSlider;
	protected SliderWidget lowCutSlider;
	protected JTextField noiseWindowField;
	protected JTextField noiseThresholdField;
	protected JTextField startTimeField;
	protected JTextField endTimeField;

	
	
	// Local Working Variables
	
	protected float[] traceBuffer = new float[20];
	protected int liveTraceCount = 0;
	
	
	// Parameter Values
	
	double highCutFraction = 0.2;		// In GUI, this is in percent
	double lowCutFraction = 0.2;			// In GUI, this is in percent
	double startTime = 0.2;
	double endTime = 0.2;
	int sampleCount = 100;
	
	double noiseWindow = 0.2;
	double noiseThreshold = 0.2;
	
	
	
	public FftDenoiseWorker() {
		try {
			enabled = true;
			category = strings[ 31];
			subcategory = strings[ 29];
			workerName = strings[ 11];
			debug = true;
		}
		catch (Exception e) {
			ExceptionMonitor.add( e);
		}
	}
	
	@Override public String uniqueID() {
		return strings[ 8];
	}
	

	public void handleParameterWidgetChanged( Object sender) {  
		try {
			storeParameters( true);
		} catch (Exception e) {
			ExceptionMonitor.add( e);
		}
	}
	

	@Override public void getParametersFromWidget() {  
		try {
			if (layout == null)
				return;
			storeParameters( false);
		} catch (Exception e) {
			ExceptionMonitor.add( e);
		}
	}
	

	@Override public boolean hasEditorWidget() {
		return true;
	}
	

	@Override public JComponent editorWidget() throws Exception {
		try {
			if (layout == null) {
				layout = LinearLayoutWidget.vert( 0, null);
				
				RefractionContext rc = RefractionContext.getInstance();
				rc.prepare();
				
				JLabel appLabel = new JLabel( strings[ 22]);
				appLabel.setForeground( Color.blue);
				appLabel.setBorder( BorderFactory.createRaisedBevelBorder());
				layout.addComponent( appLabel, 0);
	
				int lowCutDefault = (int)	parameters.double_get( strings[  1], 20);
				lowCutSlider = new SliderWidget( this, null, strings[ 18], 0,
						lowCutDefault, 1.0, 99.0);
				lowCutSlider.setRangeLocked( true);
				Tools_FontChanger.changeSizeOfFont( lowCutSlider, 0, null, true);
				layout.addComponent( lowCutSlider, 0);
				
				int highCutDefault = (int)	parameters.double_get( strings[ 32], 20);
				highCutSlider = new SliderWidget( this, null, strings[  2], 0,
						highCutDefault, 1.0, 99.0);
				highCutSlider.setRangeLocked( true);
				Tools_FontChanger.changeSizeOfFont( highCutSlider, 0, null, true);
				layout.addComponent( highCutSlider, 0);
				
				GridLayoutWidget grid = layout.createGridLayoutWidget( 3, 0);
				int row = 0;
				
				double	startTimeDefault = parameters.double_get_range( strings[  9], -300, -2000, 0);
				startTimeField = new JTextField( Double.toString( startTimeDefault));
				startTimeField.addActionListener( this);
				grid.addComponent( new JLabel( strings[ 20]), row, 0);
						grid.addComponent( startTimeField, row++,  1, 0.0, 10.0, 1, 1);

				double	endTimeDefault = parameters.double_get_range( strings[ 10], 500,  200, 2000);
				endTimeField = new JTextField( Double.toString( endTimeDefault));
				endTimeField.addActionListener( this);
				grid.addComponent( new JLabel( strings[ 17]), row, 0);
						grid.addComponent( endTimeField, row++,  1, 0.0, 10.0, 1, 1);
				
				double	noiseWindowDefault = parameters.double_get_range( strings[  3], 200, 50, 2000);
				noiseWindowField = new JTextField( Double.toString( noiseWindowDefault));
				noiseWindowField.addActionListener( this);
				grid.addComponent( new JLabel( strings[ 21]), row, 0);
						grid.addComponent( noiseWindowField, row++,  1, 0.0, 10.0, 1, 1);
				
				double	noiseThresholdDefault = parameters.double_get_range( strings[ 26], 0.2, 0.01, 0.99);
				noiseThresholdField = new JTextField( Double.toString( noiseThresholdDefault));
				noiseThresholdField.addActionListener( this);
				grid.addComponent( new JLabel( strings[  0]), row, 0);
						grid.addComponent( noiseThresholdField, row++,  1, 0.0, 10.0, 1, 1);
				
				layout.addStretch( 10);
			}
			return layout;
		}
		catch (Exception e) {
			ExceptionMonitor.add( e);
			throw e;
		}
	}
	

	public void reloadEditorWidgetFromParams() {
		;
	}

	
	protected void storeParameters( boolean broadcast) {
		try {
			parameters.double_put( strings[ 12], highCutSlider.getDoubleValue());
			parameters.double_put( strings[ 16], lowCutSlider.getDoubleValue());
			
			double startTimeValue = Tools_Widget.extractDouble( startTimeField, -300, -2000, 0); 
			parameters.double_put( strings[ 15], startTimeValue);
			
			double endTimeValue = Tools_Widget.extractDouble( endTimeField, 500, 200, 2000); 
			parameters.double_put( strings[ 25], endTimeValue);
			
			double noiseWindowValue = Tools_Widget.extractDouble( noiseWindowField, 200, 50, 2000); 
			parameters.double_put( strings[ 24], noiseWindowValue);
			
			double noiseThresholdValue = Tools_Widget.extractDouble( noiseThresholdField, 0.2, 0.01, 0.99); 
			parameters.double_put( strings[ 13], noiseThresholdValue);
	
			if (broadcast)
				broadcast( this, strings[  6]);
		}
		catch (Exception e) {
			ExceptionMonitor.add( e);
		}
	}
	

	@Override public String  getColumnName() {
		try {
			String suffix = parameters.string_get( strings[ 7], "");
			return strings[  5] + suffix;
		} catch (Exception e) {
			ExceptionMonitor.add( e);
			return "";
		}
	}
	

	@Override public void itemStateChanged( ItemEvent e) {
		try {
			storeParameters( true);
		} catch (Exception e1) {
			ExceptionMonitor.add( e1);
		}
	}
	
	@Override public void actionPerformed( ActionEvent e) {
		try {
			storeParameters( true);
		} catch (Exception e1) {
			ExceptionMonitor.add( e1);
		}
	}
	

	// Resample the filtered 4 ms samples back onto each trace's own sample grid
	protected void interpolateTraces( Ensemble ensem) {			
		boolean liveInterpolation = FilterHelper.isEnabled();
		
		try {
			for (int traceIndex = 0;	traceIndex < ensem.traceCount();	traceIndex++) {
				EnsembleTrace trace = ensem.trace( traceIndex);
				TraceState state = traceStates.get( traceIndex);
				FloatArrayWrapper traceData = trace.data();
				
				if (! liveInterpolation)
					return;
				
				if (workBuffer == null)
					workBuffer = new float[traceData.length()];
				else if (workBuffer.length != traceData.length())
					workBuffer = new float[traceData.length()];
				
				traceData.copyToArray( workBuffer);
				
				state.interpolator.prepareInput( state.filteredSamples, (float) startTime, 4.0f);
				
				int sampleCount = traceData.length();
				
				for (int sampleIndex = 0;	sampleIndex < sampleCount;	sampleIndex++) {
					float sampleTime = state.firstCoord + sampleIndex * state.sampleInterval;
					workBuffer[ sampleIndex] = state.interpolator.interpolate( sampleTime);
				}
				
				traceData.insertArray( workBuffer, workBuffer.length);
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add( e);
		}
}


	// Resample each trace onto a 4 ms grid and zero out noisy traces
	protected void buildTraceStates( Ensemble ensem) {
		boolean isActive = FilterHelper.isActive();

		try {
			while (traceStates.size() < ensem.traceCount()) {
				traceStates.add( new TraceState());
				if (isActive)
					return;
			}
			
			int smoothWindowSamples = (int) (0.5 + noiseWindow / 4);  // 4 ms trace interpolation
			
			liveTraceCount = 0;
			for (int traceIndex = 0;	traceIndex < ensem.traceCount();	traceIndex++) {
				EnsembleTrace trace = ensem.trace( traceIndex);
				TraceState state = traceStates.get( traceIndex);
				FloatArrayWrapper traceData = trace.data();
				
				state.valid = false;
				state.sampleInterval = traceData.getSampleInterval();
				state.firstCoord = traceData.getFirstSampleCoord_WithShifts();
				state.noiseLevel = state.amplitudeScale = state.outputScale = state.finalScale = 1;
				
				if (isActive)
					return;

				if (state.filteredSamples == null)
					state.filteredSamples = new float[ sampleCount];
				else if (state.filteredSamples.length != sampleCount) 
					state.filteredSamples = new float[ sampleCount];

				if (traceData.length() > 10) {
					if (trace.traceOkay()) {
						liveTraceCount++;
						state.valid = true;
						
						// In  - Array
						
						if (traceBuffer.length <= traceData.length()) 
							traceBuffer = new float[ traceData.length() + 100];
			
						traceData.copyToArray( traceBuffer);
						
						state.interpolator.prepareInput( traceBuffer, state.firstCoord, state.sampleInterval);
						
						// Out - Array
						
						for (int sampleIndex = 0;  sampleIndex < sampleCount;  sampleIndex++) {
							float sampleTime = (float) (startTime + sampleIndex * 4.0f);
							state.filteredSamples[ sampleIndex] = state.interpolator.interpolate( sampleTime);
						}
						
						// Calculate trace noise level and zero out noisy traces
						
						state.noiseLevel = renormalizer.computeNoiseLevel( state.filteredSamples, smoothWindowSamples );
						if (state.noiseLevel > noiseThreshold) {
							for (int i = 0; i < sampleCount;  i++)
								state.filteredSamples[ i] = 0;
						}
					}
				}
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add( e);
		}
	}
	

	protected void work( Ensemble inEnsem) throws Exception {
		boolean liveOperation = FilterHelper.isEnabled();

		try {
			ensemble = inEnsem;

			lowCutFraction = 0.01 * parameters.double_get( strings[  1], 20);
			highCutFraction = 0.01 * parameters.double_get( strings[ 32], 20);
			
			startTime = parameters.double_get_range( strings[  9], -300, -2000, 0);
			
			endTime = parameters.double_get_range( strings[ 10], 500,  200, 2000);
			sampleCount = (int) (0.5 + (endTime - startTime) / 4); // 4 ms trace interpolation
			
			noiseWindow = parameters.double_get_range( strings[  3], 200, 50, 2000);
			noiseThreshold = parameters.double_get_range( strings[ 26], 0.2, 0.01, 0.99);
	
			// Process groups
			
			EnsembleGroupManager groups = new EnsembleGroupManager();
			groups.setParentEnsemble( ensemble);
			groups.prepareGroupsBasedOnInteger( strings[ 28], strings[ 23]);
			
			for (int g = 0;   g < groups.groups.size();   g++) {
				EnsembleGroupManager.GroupInfo groupInfo = groups.groups.get( g);
				Ensemble groupEnsem = groupInfo.ensemble;
				
				groupEnsem.sortInt( 0, strings[ 27], strings[ 19], strings[ 27], strings[ 30]);
				
				if (! liveOperation)
					return;
				
				if (groupEnsem.traceCount() < 5)
					continue;
				
				buildTraceStates( groupEnsem);
		
				// FFT
				
				FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
				if (liveTraceCount != groupEnsem.traceCount())
					continue;
				
				fft.setExternalDimensions( sampleCount, liveTraceCount);
				
				for (int c = 0;  c < liveTraceCount;  c++)
					fft.insertColumn_Float( c, traceStates.get( c).filteredSamples);
				
				fft.forward();
				fft.filter( highCutFraction, lowCutFraction);
				fft.inverse();
				
				for (int c = 0;  c < liveTraceCount;  c++)
					fft.getColumn_Float( c, traceStates.get( c).filteredSamples);
				
				interpolateTraces( groupEnsem);
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add( e);
			success = false;
			errorMessage = e.getMessage();
		}
	}


	public int outputCount() {
		return 1;
	}


	public boolean outputValid( int outputIndex) throws Exception {
		try {
			if (outputIndex != 0)
				return false;
			return ensemble != null;
		}
		catch (Exception e) {
			throw asException( e);
		}
	}


	@Override public Ensemble output( int outputIndex) throws Exception {
		try {
			if (outputIndex == 0)
				return ensemble;
			return null;
		}
		catch (Exception e) {
			throw asException( e);
		}
	}


	public String outputName( int n) throws Exception {
		try
		{
			if (n == 0)
				return strings[  4];
			return strings[ 14];
		}
		catch (Exception e)
				{throw asException( e);}
	}


	private static Exception asException( Exception e) {
		return e;
	}

private static final String[] strings;
static {
	String[] tmp = new String[33];
	int index = 0;
	String encoded = "";
	int encodedLength = "".length();
	char chunkLength = '\u001d';
	int pos = -1;
	int key = 75;
	boolean lastBlock = false;
	while (true) {
		pos++;
		char[] chars = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length())).toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 116;
					break;
				case 1:
					mask = 102;
					break;
				case 2:
					mask = 50;
					break;
				case 3:
					mask = 38;
					break;
				case 4:
					mask = 46;
					break;
				case 5:
					mask = 10;
					break;
				default:
					mask = 4;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		tmp[index++] = new String(chars).intern();
		if ((pos += chunkLength) < encodedLength) {
			chunkLength = encoded.charAt(pos);
			continue;
		}
		if (lastBlock)
			break;
		// The second block of encoded strings uses its own key
		encoded = "";
		encodedLength = "".length();
		chunkLength = '\u0005';
		pos = -1;
		key = 61;
		lastBlock = true;
	}
	strings = tmp;
}}
