package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class NoiseLevelWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
    private static final String[] labels;

    // Decodes the string table
    static {
        String[] table = new String[30];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0005';
        int pos = -1;
        decode: while (true) {
            int key = 79;
            pos++;
            String part = packed.substring(pos, Math.min(pos + partLength, packed.length()));
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 104;
                            break;
                        case 1:
                            mask = 26;
                            break;
                        case 2:
                            mask = 121;
                            break;
                        case 3:
                            mask = 37;
                            break;
                        case 4:
                            mask = 126;
                            break;
                        case 5:
                            mask = 107;
                            break;
                        default:
                            mask = 17;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (stage) {
                    case 0:
                        table[count++] = decoded;
                        if ((pos += partLength) < packedLength) {
                            partLength = packed.charAt(pos);
                            break;
                        }
                        labels = table;
                        break decode;
                    default:
                        table[count++] = decoded;
                        if ((pos += partLength) < packedLength) {
                            partLength = packed.charAt(pos);
                            continue decode;
                        }
                        packed = "";
                        packedLength = "".length();
                        partLength = '\u0004';
                        pos = -1;
                        break;
                }
                key = 121;
                pos++;
                part = packed.substring(pos, Math.min(pos + partLength, packed.length()));
                stage = 0;
            }
        }
    }

    protected ArrayRenormalization renormalizer = new ArrayRenormalization();



    // Output
    protected Ensemble ensemble = null;
    
    protected LinearLayoutWidget layout;
    protected SliderWidget slider;
    protected JCheckBox enabledCheckBox;
    protected JTextField thresholdField;
    protected JCheckBox dcBiasCheckBox;
    protected JTextField biasCutoffField;
    
    
    protected Tools_Ensemble tools = new Tools_Ensemble();
    
    protected float[] noiseBuffer = null;

    

    public NoiseLevelWorker()
    {
        try {
            workerName = labels[12];
            description = labels[24];
            category = labels[8];
            configurable = true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public String uniqueID()
    {
        return labels[18];
    }
    
    
    protected void storeParameters(boolean sendBroadcast)
    {
        try {
            parameters.double_put(labels[7], slider.getDoubleValue());
            double threshold = Tools_Widget.extractDouble(thresholdField, 10.0, 0.01, 100);
            parameters.double_put(labels[3], threshold);
            parameters.bool_put(labels[22], enabledCheckBox.isSelected());
            
            parameters.bool_put(labels[9], dcBiasCheckBox.isSelected());
            
            double biasCutoff = Tools_Widget.extractDouble(biasCutoffField, 100.0, 10.0, 3000.0 );
            
            try {
                parameters.double_put(labels[17], biasCutoff);
            
                if (sendBroadcast) {
                    broadcast(this, labels[26]);
                }
            } catch (Exception e) { throw wrapException(e); }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            storeParameters(true);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void handleParameterWidgetChanged(Object possiblySource)
    {
        try {
            storeParameters(true);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    
    @Override
    public void getParametersFromWidget()
    {
        try {
            if (layout == null) {
                return;
            }
            storeParameters(false);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    
    @Override
    public JComponent editorWidget() throws Exception
    {
        try {
            if (layout == null) {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                double value = parameters.double_get(labels[7], 100.0);
                
                slider = new SliderWidget(this, null, labels[20], 0, value, 12.0, 2000.0);
                slider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
                
                layout.addComponent(slider, 0);

                LinearLayoutWidget laySub = layout.createVertical(0, labels[21], 0);
                
                boolean checkBoxValue;
                
                checkBoxValue = parameters.bool_get(labels[22], true);
                enabledCheckBox = new JCheckBox(labels[1]);
                enabledCheckBox.setSelected(checkBoxValue);
                enabledCheckBox.addActionListener(this);
                laySub.addComponent(enabledCheckBox, 0);
                
                value = parameters.double_get(labels[3], 20.0);
                thresholdField = laySub.createSubTextField(labels[11], Double.toString(value), this);
                
                
                // bias subwidget
                LinearLayoutWidget laySub2 = layout.createVertical(0, labels[29], 0);
                
                checkBoxValue = parameters.bool_get(labels[9], true);
                dcBiasCheckBox = new JCheckBox(labels[27]);
                dcBiasCheckBox.setSelected(checkBoxValue);
                dcBiasCheckBox.addActionListener(this);
                laySub2.addComponent(dcBiasCheckBox, 0);
                
                value = parameters.double_get(labels[17], 150.0);
                biasCutoffField = laySub2.createSubTextField(labels[14], Double.toString(value), this);
                biasCutoffField.addActionListener(this);

                layout.addStretch(10);
            }
            return layout;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    

    /**
     * Stores the correction factor parameter.
     * 
     * @param factor 
     */
    public void setCorrectionFactor(double factor)
    {
        try {
            parameters.double_put(labels[23], factor);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Stores the threshold parameter.
     * 
     * @param threshold 
     */
    public void setThreshold(double threshold)
    {
        try {
            parameters.double_put(labels[3], threshold);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Stores the enabled flag parameter.
     * 
     * @param shouldEnable 
     */
    public void setEnabled(boolean shouldEnable)
    {
        try {
            parameters.bool_put(labels[22], shouldEnable);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Stores the invert flag parameter.
     * 
     * @param shouldInvert 
     */
    public void setInvertFlag(boolean shouldInvert)
    {
        try {
            parameters.bool_put(labels[4], shouldInvert);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
	protected void work(Ensemble in) throws Exception {
		String msg = FrequencySpikeWorker.getPendingTag();
		try {
			this.ensemble = in;
			double noiseWindow = this.parameters.double_get(labels[7], 100.0D);
			double threshold = this.parameters.double_get(labels[16], 10.0D);
			boolean threshRestrict = this.parameters.bool_get(labels[28], true);

			// entries
			if (Math.abs(noiseWindow) < 4) {
				this.success = false;
				this.errorMessage = labels[15];
				return;
			}

			// Adds the noise level header entry
			int idx_NL = in.dictionary().addEntry(labels[0], labels[19], DataType.Double);

			// ---------------------------------------
			// -- noise and dc bias
			// ---------------------------------------
			// Compute the noise level of each trace
			for (int k = 0; k < in.traceCount(); k++) {
				EnsembleTrace trace = in.trace(k);
				if (msg != null)
					return;
				if (!trace.hasData())
					continue;

				// Extract data from trace
				FloatArrayWrapper data = trace.data();
				if (this.noiseBuffer == null)
					this.noiseBuffer = new float[data.length()];
				if (this.noiseBuffer.length != data.length())
					this.noiseBuffer = new float[data.length()];
				data.copyToArray(this.noiseBuffer);

				int noiseWindowSamples = (int) (noiseWindow / data.getSampleInterval());
				// Compute noise level on input trace
				float noiseLevel = 100.0F * this.renormalizer.computeNoiseLevel(this.noiseBuffer, noiseWindowSamples);

				// Add to header
				trace.header().putDouble(idx_NL, noiseLevel);

				// ----- Flag traces whose noise level exceeds the threshold
				trace.noiseFlag = false;
				if (threshRestrict && noiseLevel > threshold)
					trace.noiseFlag = true;
			}

			// ---------------------------------------
			// -- start computing bias correction
			// ---------------------------------------
			double dcBiasCut = this.parameters.double_get(labels[25], 150.0D);
			boolean dcBiasOn = this.parameters.bool_get(labels[9], true);
			this.tools.computeDCBias(in, dcBiasOn, dcBiasCut);

			// -- Merge the noise and dc bias flags into the existing flag entry, if present
			if (!in.dictionary().containsEntry(labels[2], labels[13])) {
				return;
			}

			int entryIdx = in.dictionary().getEntryIndex(labels[2], labels[10]);

			// Change data flags
			for (int k = 0; k < in.traceCount(); k++) {
				EnsembleTrace t = in.trace(k);

				// Retrieve previous flag value
				boolean value = t.header().getBool(entryIdx);
				if (msg != null)
					return;

				// "Logically or" previous flag with current values
				if (threshRestrict)
					value = value || t.noiseFlag;
				if (dcBiasOn)
					value = value || t.dcBiasFlag;
				t.header().putBool(entryIdx, value);
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);

			this.success = false;
			this.errorMessage = e.getMessage();
		}
	}

    
    @Override
    public int outputCount()
    {
        return 1;
    }

    
    @Override
    public boolean outputValid(int index) throws Exception
    {
        try {
            if (index == 0) {
                return ensemble != null;
            }
            return false;
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
    }

    
    @Override
    public String outputName(int index) throws Exception
    {
        try {
            if (index == 0) {
                return labels[6];
            }
        } catch (Exception ex) { throw wrapException(ex); }

        return labels[5];
    }

    
    @Override
    public Ensemble output(int index) throws Exception
    {
        try {
            if (index == 0) {
                return ensemble;
            }
            return null;
        } catch (Exception ex) { throw wrapException(ex); }
    }
    
    @Override
    public void reloadEditorWidgetFromParams()
    {
    }

    private static Exception wrapException(Exception e)
    {
        return e;
    }
}
