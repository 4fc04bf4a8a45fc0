package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class AzimuthOffsetWorker extends EnsembleWorker_Base 
  implements IParameterWidgetListener {
  protected Ensemble outputEnsemble = null;  
  private static final String[] strings;
  
  public AzimuthOffsetWorker() {
    try {
      this.workerName = strings[0];
      this.category = strings[7];
      this.description = strings[4];
      this.enabled = true;
    } catch(Exception x) {
      ExceptionMonitor.add(x);
    }  
  }

  @Override
  public String uniqueID() {
    return strings[5];    
  }

  public void handleParameterWidgetChanged(Object source) {}

  @Override
  public void getParametersFromWidget() {}

  @Override
  public boolean hasEditorWidget() {
      return false;
  }

  @Override
  public JComponent editorWidget() throws Exception {
    try {
      throw new Exception(strings[1]);
    } catch(Exception x) {
      ExceptionMonitor.add(x);
      throw x;
    }  
  }
  
  protected void work(Ensemble e) throws Exception {
    GeometryHelper.prepare();
    try {
      this.outputEnsemble = e;
      boolean ok = Tools_Ensemble.computeAzimuthAndOffset(e);
      if(ok == false) {
        this.success = false;
        this.errorMessage = strings[2];
      }
    } catch(Exception x) {
      ExceptionMonitor.add(x);
      this.success = false;
      this.errorMessage = x.getMessage();
    }
    
    if(RefractionContext.getInstance() != null) GeometryHelper.setRefractionModels(new RefractionContext[2]);
  }

  public int outputCount() {
    return 1;
  }

  public boolean outputValid(int index) throws Exception {
    if(index != 0) return false;
    return outputEnsemble != null;
  }
  
  public String outputName(int index) throws Exception {
    if(index == 0) return strings[3];
    return strings[6];
  }    

  @Override
  public Ensemble output(int index) throws Exception {
    if(index != 0) return null;
    return outputEnsemble;
  }

  public void reloadEditorWidgetFromParams() {}
  
  // Decodes the string table.
  static {
    String[] decoded = new String[8];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0005';
    int position = -1;
    outer: while (true) {
      int key = 93;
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
                chunkLength = '\u0005';
                position = -1;
                break;
            }
            key = 101;
            position++;
            chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
            stage = 0;
            break;
          }
          int mask;
          switch (index % 7) {
            case 0:
              mask = 69;
              break;
            case 1:
              mask = 113;
              break;
            case 2:
              mask = 115;
              break;
            case 3:
              mask = 51;
              break;
            case 4:
              mask = 19;
              break;
            case 5:
              mask = 39;
              break;
            default:
              mask = 46;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }
}
