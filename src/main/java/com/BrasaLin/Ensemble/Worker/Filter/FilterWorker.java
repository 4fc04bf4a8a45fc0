package com.BrasaLin.Ensemble.Worker.Filter;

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
import com.BrasaLin.Math.Filter.FilterDesign;
import com.BrasaLin.Math.Filter.FilterProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FilterWorker extends EnsembleWorker_Base
    implements IParameterWidgetListener, ActionListener {
  protected FilterProcessor processor = new FilterProcessor();
  protected FilterDesign design = new FilterDesign();
  protected Ensemble outputEnsemble = null;
  protected float[] samples = null;
  protected LinearLayoutWidget editorLayout;
  protected SliderWidget cutoffSlider;
  protected SliderWidget widthSlider;
  protected JTextField windowField;
  private static final String[] strings;
  
  public FilterWorker() {
    try {
      this.workerName = strings[7];
      this.category = strings[12];
      this.description = strings[8];
      processor.setDesign(design);
      this.enabled = true;
    } catch(Exception x) {
      ExceptionMonitor.add(x);
    }  
  }

  @Override
  public String uniqueID() {
    return strings[9];
  }

  public void handleParameterWidgetChanged(Object source) {
    try {
      saveParameters(true);
    } catch(Exception x) {
      ExceptionMonitor.add(x);
    }    
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      if(event.getSource() == windowField) saveParameters(true);
    } catch(Exception x) {
      ExceptionMonitor.add(x);
    }
  }
  
  protected void saveParameters(boolean propagate) {
    try {
      int n = Tools_Widget.extractInteger(windowField,41,11,121);
      parameters.int_put(strings[3],n);    
      parameters.double_put(strings[10],cutoffSlider.getDoubleValue());
      parameters.double_put(strings[5],widthSlider.getDoubleValue());
      if(propagate) broadcast(this, strings[11]);
    } catch(Exception x) {
      ExceptionMonitor.add(x);
    }        
  }

  @Override
  public void getParametersFromWidget() {
    try {
      if(editorLayout == null) return;
      
      saveParameters(false);
    } catch(Exception x) {
      ExceptionMonitor.add(x);
    }    
  }

  @Override
  public boolean hasEditorWidget() {
    return true;
  }

  @Override
  public JComponent editorWidget() throws Exception {
    try {
      if(editorLayout == null) {
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
        double cutoff = parameters.double_get(strings[2],60.0);
        cutoffSlider = new SliderWidget(this, null, strings[15], 0, cutoff, 1.0, 120.0);
        cutoffSlider.setRangeLocked(false);
        Tools_FontChanger.changeSizeOfFont(cutoffSlider, -1, null, true);
        editorLayout.addComponent(cutoffSlider, 0);
        double width = parameters.double_get(strings[4],2.0);
        widthSlider = new SliderWidget(this, null, strings[0], 0, width, 1.0, 20.0);
        widthSlider.setRangeLocked(false);
        Tools_FontChanger.changeSizeOfFont(widthSlider, -1, null, true);
        editorLayout.addComponent(widthSlider, 0);        
        GridLayoutWidget g = editorLayout.createGridLayoutWidget(3, 0);
        int n = parameters.int_get(strings[14],41);
        windowField = new JTextField(Integer.toString(n));
        windowField.addActionListener(this);
        g.addSimple(0, new JLabel(strings[13]), windowField);
        editorLayout.addStretch(10);
      }
      return editorLayout;
    } catch(Exception x) {
      ExceptionMonitor.add(x);
      throw x;
    }   
  }   

  protected void work(Ensemble e) throws Exception {
    boolean stop = FilterHelper.isStopRequested();
    try {
      this.outputEnsemble = e;
  
      // Read the filter settings.
      int n = parameters.int_get(strings[14],41);
      double cutoff = parameters.double_get(strings[2],60.0);
      double width = parameters.double_get(strings[4],2.0);
      design.setCutoff((float) cutoff);
      design.setWidth((float) width);
      processor.setFilterLength(n);
      
      // Process all traces in the ensemble.
      for(int i=0;i<e.traceCount();i++) {
        EnsembleTrace t = e.trace(i);
        if(stop) return;
        if(t.hasData() == false) continue;
        
        // The trace has data - filter it in place.
        FloatArrayWrapper d = t.data();
        if(this.samples == null) this.samples = new float[d.length()];
        if(this.samples.length != d.length()) samples = new float[d.length()];
        d.copyToArray(samples);
        
        this.processor.setSampleInterval(d.getSampleInterval());
        this.processor.filter(samples, samples.length);
        d.insertArray(samples, samples.length);
      }
    } catch(Exception x) {
      ExceptionMonitor.add(x);
      success = false;
      errorMessage = x.getMessage();
    }   
  }

  public int outputCount() {
    return 1;
  }

  public boolean outputValid(int index) throws Exception {
    if(index != 0) return false;
    return outputEnsemble != null;
  }

  public String outputName(int index) throws Exception {
    if(index == 0) return strings[1];
    return strings[6];
  }

  @Override
  public Ensemble output(int index) throws Exception {
    if(index != 0) return null;
    return this.outputEnsemble;
  }

  public void reloadEditorWidgetFromParams() {}

  // Decodes the string table.
  static {
    String[] decoded = new String[16];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u000b';
    int position = -1;
    outer: while (true) {
      int key = 64;
      position++;
      String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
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
                if ((position += chunkLength) < dataLength) {
                  chunkLength = data.charAt(position);
                  break;
                }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((position += chunkLength) < dataLength) {
                  chunkLength = data.charAt(position);
                  continue outer;
                }
                data = "";
                dataLength = "".length();
                chunkLength = '\u0006';
                position = -1;
                break;
            }
            key = 124;
            position++;
            chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
            stage = 0;
            break;
          }
          int mask;
          switch (index % 7) {
            case 0:
              mask = 68;
              break;
            case 1:
              mask = 82;
              break;
            case 2:
              mask = 123;
              break;
            case 3:
              mask = 97;
              break;
            case 4:
              mask = 20;
              break;
            case 5:
              mask = 77;
              break;
            default:
              mask = 23;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }
}
