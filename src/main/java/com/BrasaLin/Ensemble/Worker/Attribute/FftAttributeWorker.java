package com.BrasaLin.Ensemble.Worker.Attribute;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_ShortWindowAnalysis;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.GridTransform;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FftAttributeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected FFT_ShortWindowAnalysis fftAnalysis = new FFT_ShortWindowAnalysis();
	protected Ensemble	ensemble		 = null;
	protected float[]	traceData		 = null;
	
	protected LinearLayoutWidget	      layoutWidget;
	
	protected JTextField windowSizeField;
	protected JTextField spacingField;
	protected JTextField lowCutStartField;
	protected JTextField lowCutEndField;
	protected JTextField highCutStartField;
	protected JTextField highCutEndField;
	
	protected GridTransform plotSeries = new GridTransform();
	
	public FftAttributeWorker()
	{
		try {
			workerName        = StringTable[6];
			category    = StringTable[1];
			description = StringTable[12];
			enabled     = true;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override public        String                                      uniqueID                                ( )    {  return StringTable[27]; }
	
	
	@Override public void handleParameterWidgetChanged(Object data)
	{
		try {
			storeParameters();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override public void actionPerformed(ActionEvent event)
	{
		try {
			storeParameters();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	protected void storeParameters()
	{
		try {
			float lowCutStart  = (float) Tools_Widget.extractDouble(lowCutStartField,  35.0, 0.0, 120.0);
			float lowCutEnd    = (float) Tools_Widget.extractDouble(lowCutEndField,    80.0, lowCutStart + 1.0F, 240.0);
			
			float highCutStart = (float) Tools_Widget.extractDouble(highCutStartField,  0.0, 0.0, 120.0);
			float highCutEnd   = (float) Tools_Widget.extractDouble(highCutEndField,   25.0, highCutStart + 1.0F, 240.0);
			
			float windowSize   = (float) Tools_Widget.extractDouble(windowSizeField, 64.0, 10.0, 1020.0);
			float spacing      = (float) Tools_Widget.extractDouble(spacingField,    12.0,  4.0,  100.0);
			
			parameters.double_put(StringTable[15], windowSize);
			parameters.double_put(StringTable[7],  spacing);
			
			parameters.double_put(StringTable[2],  lowCutStart);
			parameters.double_put(StringTable[17], lowCutEnd);
			
			parameters.double_put(StringTable[26], highCutStart);
			parameters.double_put(StringTable[11], highCutEnd);
			
			broadcast(this, StringTable[24]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	@Override public void getParametersFromWidget()
	{
		try {
			if (layoutWidget == null) {
				return;
			}
			storeParameters();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	@Override public boolean hasEditorWidget()
	{
		return true;
	}
	
	
	@Override public JComponent editorWidget() throws Exception
	{
		getContextTag();
		LinearLayoutWidget widget;
		
		try {
			if (layoutWidget == null) {
				layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				float windowSize    = (float) parameters.double_get(StringTable[15],  64.0);
				float spacing       = (float) parameters.double_get(StringTable[7],   12.0);
				
				float lowCutStart   = (float) parameters.double_get(StringTable[2],   35.0);
				float lowCutEnd     = (float) parameters.double_get(StringTable[17],  80.0);

				float highCutStart  = (float) parameters.double_get(StringTable[26],   5.0);
				float highCutEnd    = (float) parameters.double_get(StringTable[11],  25.0);

				windowSizeField = new JTextField(Float.toString(windowSize));
				spacingField    = new JTextField(Float.toString(spacing));

				lowCutStartField = new JTextField(Float.toString(lowCutStart));
				lowCutEndField   = new JTextField(Float.toString(lowCutEnd));

				highCutStartField = new JTextField(Float.toString(highCutStart));
				highCutEndField   = new JTextField(Float.toString(highCutEnd));
				
				windowSizeField.addActionListener(this);
				spacingField.addActionListener(this);
				lowCutStartField.addActionListener(this);
				lowCutEndField.addActionListener(this);
				highCutStartField.addActionListener(this);
				highCutEndField.addActionListener(this);
				
				GridLayoutWidget shortAnalysisGrid = layoutWidget.createGridLayoutWidget(3, StringTable[18], 0);
				shortAnalysisGrid.addSimple(1, new JLabel(StringTable[13]), windowSizeField);
				shortAnalysisGrid.addSimple(2, new JLabel(StringTable[9]),  spacingField);
				
				GridLayoutWidget lowCutGrid = layoutWidget.createGridLayoutWidget(3, StringTable[23], 0);
				lowCutGrid.addSimple(1, new JLabel(StringTable[14]), lowCutStartField);
				lowCutGrid.addSimple(2, new JLabel(StringTable[5]),  lowCutEndField);
				
				GridLayoutWidget highCutGrid = layoutWidget.createGridLayoutWidget(3, StringTable[8], 0);
				highCutGrid.addSimple(3, new JLabel(StringTable[21]), highCutStartField);
				highCutGrid.addSimple(4, new JLabel(StringTable[25]),  highCutEndField);
				
				layoutWidget.addStretch(10);
			}
			widget = layoutWidget;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
		if (RefractionContext.getInstance() != null) {
			setContextTag("");
		}
		return widget;
	}
	
	
	@Override public void reloadEditorWidgetFromParams()
	{
	}
	
	
	protected void plotSpectrum(float[] spectrum, float deltaF, float minFreq, float maxFreq, boolean b_useLogFreq)
	{
		String tag = getContextTag();
		try {
			int           firstFreqIndex  = (int) (0.5 + (minFreq / deltaF));
			int           lastFreqIndex   = (int) (0.5 + (maxFreq / deltaF));
			
			firstFreqIndex = Math.max(0, firstFreqIndex);
			lastFreqIndex  = Math.min(lastFreqIndex, spectrum.length / 2);
			
			plotSeries.reset();

			for (int m = firstFreqIndex; m <= lastFreqIndex; ++m) {
				float value = spectrum[m];
				if (tag == null) {
					return;
				}
				if (b_useLogFreq) {
					value = (float) Math.log10(value);
				}
				plotSeries.addPoint(m * deltaF, value);
				if (tag == null) {
					break;
				}
			}
			plotSeries.computeFit();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	protected float[] ensureLength(int length, float[] array)
	{
		try {
			length = Math.max(10, length);
			if (array == null) {
				return new float[length];
			}
			if (array.length == length) {
				return array;
			}
			return new float[length];
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return new float[length];
	}

	/**
	 *  Work is done here.
	 */
  @Override
  protected void work(Ensemble ensembleInput) throws Exception
  {
    String tag = getContextTag();

    try {
      ensemble = ensembleInput;

      int nSlices = parameters.int_get(StringTable[29], 21);

      float minFreq = (float) parameters.double_get(StringTable[19], 35.0);
      float maxFreq = (float) parameters.double_get(StringTable[16], 80.0);

      float maxGreen = (float) parameters.double_get(StringTable[3], 5.0);
      float maxRed = (float) parameters.double_get(StringTable[10], 25.0);

      float windowSize = (float) parameters.double_get(StringTable[0], 64.0);
      float spacing = (float) parameters.double_get(StringTable[30], 12.0);

      float[] greenValues = new float[10];
      float[] redValues = new float[10];

      for (int traceIndex = 0; traceIndex < ensembleInput.traceCount(); ++traceIndex)
      {
        EnsembleTrace trace = ensembleInput.trace(traceIndex);
        if (tag == null) {
          return;
        }
        if (trace.hasData())
        {
          FloatArrayWrapper data = trace.data();

          greenValues = ensureLength(data.length(), greenValues);
          redValues = ensureLength(data.length(), redValues);

          traceData = ensureLength(data.length(), traceData);
          data.copyToArray(traceData);

          float sampleInterval = data.getSampleInterval();
          float firstSampleCoord = data.getFirstSampleCoord_WithShifts();

          fftAnalysis.insertTraceData(traceData, firstSampleCoord, sampleInterval);
          fftAnalysis.computeResampledTrace();
          fftAnalysis.computeAllData(windowSize, spacing, true);

          float[][] fftAmpMatrix = fftAnalysis.fftAmp();

          for (int m = 0; m < data.length(); ++m)
          {
            float[] spectrum = fftAmpMatrix[m];
            this.plotSpectrum(spectrum, fftAnalysis.frequencyIncrement(), minFreq, maxFreq, false);
            redValues[m] = (float) plotSeries.redValue;
            greenValues[m] = (float) plotSeries.greenValue;
            if (tag == null) {
              return;
            }
          }

          trace.putSupplementalData(StringTable[22], greenValues, data.getSampleInterval(), data.getFirstSampleCoord_WithShifts());
          trace.putSupplementalData(StringTable[28], redValues, data.getSampleInterval(), data.getFirstSampleCoord_WithShifts());
        }
      }
    } catch (Exception e)
    {
      ExceptionMonitor.add(e);
      success = false;
      errorMessage = e.getMessage();
    }
  }
  
	@Override public int outputCount()
	{
		return 1;
	}
	
	
	@Override public boolean outputValid(int index) throws Exception
	{
		try {
			if (index != 0) {
				return false;
			}
			if (ensemble == null) {
				return false;
			}
			return true;
		}
		catch (Exception e) {
			throw unwrap(e);
		}
	}

  @Override
  public String outputName(int index) throws Exception {
    try {
      if (index == 0) {
        return StringTable[20];
      }
    }
    catch (Exception e) {
      throw unwrap(e);
    }
    return StringTable[4];
  }

  @Override
  public Ensemble output(int index) throws Exception {
    try {
      if (index == 0) {
        return ensemble;
      }
      return null;
    }
    catch (Exception e) {
      throw unwrap(e);
    }
  }
  private final static String[]      StringTable;
  
  // Decodes the packed string table: each segment is XOR-masked with a key and a 7-step pattern
  static {
    String[] table = new String[31];
    int instance = 0;
    String s = "";
    int dataLength = "".length();
    char length = '\u0006';
    int segmentSeparator = -1;
    setContextTag("");
    outer:
    while (true) {
      int key = 101;
      segmentSeparator++;
      String segment = s.substring(segmentSeparator, Math.min(segmentSeparator + length, s.length()));
      int stage = -1;
      while (true) {
        char[] chars = segment.toCharArray();
        for (int index = 0; index < chars.length; ++index) {
          int mask;
          switch (index % 7) {
          case 0:
            mask = 35;
            break;

          case 1:
            mask = 36;
            break;

          case 2:
            mask = 4;
            break;

          case 3:
            mask = 126;
            break;

          case 4:
            mask = 29;
            break;

          case 5:
            mask = 95;
            break;
          default:
            mask = 99;
            break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
        }

        String line = new String(chars).intern();

        switch (stage)
        {
        case 0:
          table[instance++] = line;
          if ((segmentSeparator += length) < dataLength) {
            length = s.charAt(segmentSeparator);
            break;
          }
          StringTable = table;
          break outer;
        default:
          table[instance++] = line;
          if ((segmentSeparator += length) < dataLength) {
            length = s.charAt(segmentSeparator);
            continue outer;
          }
          s = "";
          dataLength = "".length();
          length = '\u0006';
          segmentSeparator = -1;
          break;
        }
        key = 31;
        segmentSeparator++;
        segment = s.substring(segmentSeparator, Math.min(segmentSeparator + length, s.length()));
        stage = 0;
      }
    }
  }
  private static String contextTag;

  public static void setContextTag(String tag)
  {
    contextTag = tag;
  }
  public static String getContextTag()
  {
    return contextTag;
  }
  private final static Exception unwrap(Exception e) { return e; }
}
