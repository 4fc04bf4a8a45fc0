/*
 * Generates synthetic seismic traces for each trace of an input ensemble, using a refraction-style
 * timing model. Offset, low-velocity and high-velocity values move from three text fields into the
 * shared parameters map through updateParameters, either on an edit (with a broadcast) or before
 * work runs (without one). work reads those parameters and per-trace header values, then writes a
 * fixed 400-sample series into every trace. The same ensemble is then exposed as the single
 * output. All label and key strings come from the table S, which is filled in the static
 * initializer before any instance exists.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker extends EnsembleWorker_Base implements ActionListener
{
  /**
   * Kept by this class alongside the inherited isSource flag; the constructor sets both to false.
   */
  protected boolean isSink;
  /**
   * Holds the last ensemble passed to work and is returned as output 0; it stays null until work
   * runs.
   */
  protected Ensemble        ensemble    = null;
  /**
   * Built lazily by editorWidget; updateParameters treats null as "no fields exist yet".
   */
  protected LinearLayoutWidget  editorPanel = null;

  protected JTextField  spareField;
  protected JTextField  offsetField;
  protected JTextField  lowVelocityField;
  protected JTextField  highVelocityField;

  public SyntheticTraceWorker() {
    try {
      workerName        = S[2];
      category       = S[9];
      description = S[10];
      enabled           = true;
      isSource          = false;
      isSink            = false;
    }
    catch (Exception ex) {
      // The constructor catches every exception, so construction never throws and any failure is
      // only recorded.
      ExceptionMonitor.add(ex);
    }
  }


  @Override
  public String uniqueID() { return S[6]; }


  /**
   * Called when any changes are made in the editor widget.
   *
   * @param  ev see ActionListener interface.
   */
  @Override
  public void actionPerformed(ActionEvent ev) {
    // Every edit is pushed into the parameters and broadcast, unlike getParametersFromWidget,
    // which stores without notifying.
    try {
      updateParameters(true);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  
  @Override
  public void getParametersFromWidget() {
    try {  
      updateParameters(false);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  
  public void reloadEditorWidgetFromParams() {
    
  }


  public void updateParameters(boolean doBroadcast)
  {
    try {
      // The text fields are created only together with the panel, so reading them before
      // editorWidget has run would dereference null.
      if(editorPanel == null) return;

      // Each field is read with three numbers after it, here 50.0, -9000.0 and 9000.0; the result
      // is stored under its key in the shared parameters.
      parameters.double_put(S[4], Tools_Widget.extractDouble( offsetField,     50.0, -9000.0,  9000.0));
      parameters.double_put(S[13], Tools_Widget.extractDouble(lowVelocityField,  2500.0,   600.0,  9000.0));
      parameters.double_put(S[0], Tools_Widget.extractDouble( highVelocityField, 6000.0,  1000.0, 25000.0));

      // The broadcast happens only after all three values are stored, so listeners see a
      // consistent set.
      if(doBroadcast) this.broadcast(this, S[11]);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }


  @Override
  public boolean hasEditorWidget() { return(true); }


  @Override
  public JComponent editorWidget() throws Exception
  {
    try {  
      // The panel is built once; later calls return the same instance with the fields as the user
      // left them.
      if(editorPanel == null) {
        editorPanel = LinearLayoutWidget.vert(3, null);

        // Stored values, when present, seed the field text; otherwise the defaults 2400, 6000 and
        // 0 are shown.
        double lowVelocity  = parameters.double_get(S[14], 2.4 * 1000.0);
        double highVelocity = parameters.double_get(S[1], 6.0 * 1000.0);
        double offset       = parameters.double_get(S[5], 0.0);

        offsetField     = new JTextField(Double.toString(offset));
        lowVelocityField  = new JTextField(Double.toString(lowVelocity));
        highVelocityField = new JTextField(Double.toString(highVelocity));

        offsetField.addActionListener(this);
        lowVelocityField.addActionListener(this);
        highVelocityField.addActionListener(this);

        GridLayoutWidget grid = editorPanel.createGridLayoutWidget(3, S[3], 0);
        int ix = 0;
        grid.addSimple(ix++, new JLabel(S[17]), offsetField);
        grid.addSimple(ix++, new JLabel(S[13]), lowVelocityField);
        grid.addSimple(ix++, new JLabel(S[0]), highVelocityField);

        editorPanel.addStretch(10);

        // Copies the freshly filled fields back into the parameters without a broadcast, so the
        // stored values match the editor from the start.
        getParametersFromWidget();
      }
      return(editorPanel);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }


  // ************************************************************** P R O C E S S ******************************************************************
  protected void work(Ensemble ens_in)
    throws Exception
  {
    RefractionContext[] contexts = CancelTokenRegistry.getContexts();
    try {
      ensemble = ens_in;

      // An empty ensemble is still kept as the output, because the assignment above runs first,
      // but no trace is generated.
      if(ens_in.traceCount() < 1) return;

      // Pulls current field values into the parameters before they are read below; without a built
      // editor the stored values are used as they are.
      updateParameters(false);

      double lowVelocity  = parameters.double_get(S[13], 2.4 * 1000.0);  // meters/sec
      double highVelocity = parameters.double_get(S[0],  6.0 * 1000.0);  // meters/sec
      double offset       = parameters.double_get(S[4],  0.0);           // meters

      double rad          = Math.sqrt(highVelocity*highVelocity - lowVelocity*lowVelocity);  // meters/sec
      // Equals sqrt(1/vl² − 1/vh²), the extra travel time per meter. For example, vl=2500 and
      // vh=6000 give rad≈5454.4, and dividing by 15,000,000 yields angle≈3.636e-4 s/m.
      double angle        = rad / (highVelocity * lowVelocity);                             // sample (second) / meter

      int recHdr     = ens_in.dictionary().getEntryIndex(S[7], S[4]);
      int srcHdr     = ens_in.dictionary().getEntryIndex(S[8], S[4]);
      int costHdr    = ens_in.dictionary().getEntryIndex(S[16], S[12]);
      
      float timeInterval = 4.0f;   // msec
      // Together with the 4 ms interval this gives 400 × 4 = 1600 ms of output per trace.
      int sampleCount = 400;

      // One buffer is shared by all traces; every sample is reset to 0 in the loop below, so no
      // values carry over between traces.
      float[] data = new float[sampleCount];

      int tix = 0;
      while(tix < ens_in.traceCount())
      {
        EnsembleTrace trace = ens_in.trace(tix);

        double rec  = trace.header().getDouble(recHdr);  // Physical meters
        double src  = trace.header().getDouble(srcHdr);
        double cost = trace.header().getDouble(costHdr);

        rec  -= offset;
        src  -= offset;

        // Clamping after the offset shift keeps each distance at 1 m or more, so negative
        // positions contribute no negative delay.
        rec  = Math.max(1.0, rec);
        src  = Math.max(1.0, src);

        // With rec=100 m and the angle above, theta1≈0.0364 s.
        double theta1   = rec * angle;   // seconds
        double theta2   = src * angle;   // seconds

        // With cost=1000, hyper=1000/2500=0.4 s and vertical=1000/6000≈0.167 s.
        double hyper    = cost/lowVelocity;
        double vertical = cost/highVelocity;

        double avertical = vertical + theta1 + theta2;


        if(contexts != null) return;
        int sample = 0;
        while(sample < sampleCount) {
          data[sample] = 0;

          // The sample index times 0.001 × 4 converts to seconds, so the wavelet peaks near sample
          // hyper/0.004, for example sample 100 for 0.4 s.
          float time = (float) Math.abs(hyper - sample * 0.001 * timeInterval);
          // Gives a decaying cosine wavelet whose amplitude is 1 at time 0 and falls off with a
          // 0.012 s decay constant.
          float amplitude = (float) (Math.cos(time / 0.007f) * Math.exp(-time / 0.012f));
          data[sample] += 3 * amplitude;

          int sign = (avertical < hyper) ? -1 : ((avertical == hyper) ? 0 : 1);

          if(contexts != null) return;
          
          // A second wavelet is added only when the delayed vertical time arrives before the hyper
          // time; equal or later times add nothing.
          if(sign < 0) {
            time = (float) Math.abs(avertical - sample * 0.001 * timeInterval);
            amplitude = (float) (Math.cos(time / 0.007f) * Math.exp(-time / 0.012f));
            data[sample] += 3 * amplitude;
          }
          if(contexts != null) return;

          sample++;
        }

        // Every trace receives the same length of 400, with its first sample at 0 and a 4 ms
        // spacing.
        trace.data().insertArray(data, sampleCount);
        trace.data().setFirstSampleCoord(0.0f);
        trace.data().setSampleInterval(timeInterval);

        if(contexts != null) return;

        tix++;
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      success = false;
      errorMessage = ex.getMessage();
    }
  }


  public int outputCount() { return(1); }


  public boolean outputValid(int ix) throws Exception {
    try {
      // Index 0 is valid once work has stored an ensemble; every other index is invalid.
      if(ix == 0) return(ensemble != null);
      return(false);
    }
    catch (Exception ex) { throw asException(ex); }
  }


  /**
   * @param   ix identifies the output to fetch.
   *
   * @return  a unique string to describe the output ensemble.
   *
   * @throws  Exception based on anything that might go wrong.
   */
  public String outputName(int ix) throws Exception
  {
    try {
      if(ix == 0) return(S[18]);
    }
    catch (Exception ex) { throw asException(ex); }
    // Any index other than 0 falls through to this second name.
    return(S[15]);
  }


  /**
   * Return a reference to one of the ensemble produced by this Job.
   *
   * @param   ix Index of the ensemble required.
   *
   * @return  a reference for the ensemble to the caller.
   *
   * @throws  Exception based on anything that might go wrong.
   */
  @Override
  public Ensemble output(int ix) throws Exception {
    try {
      if(ix == 0) return(ensemble);
      return(null);
    }
    catch (Exception ex) { throw asException(ex); }
  }


  private static Exception asException(Exception ex) {
    // Returns its argument unchanged, so the callers' catch blocks rethrow the original exception.
    return ex;
  }











  /**
   * Filled once by the static initializer below; all names, labels and parameter keys in this
   * class index into it.
   */
  private static final String[] S;   // stringTable


  static {
    String[] table = new String[19];
    int i = 0;
    String tmp = "";
    int len = tmp.length();
    char c = 2;
    int key = 15;
    int pos = -1;
    // Each pass cuts a run of up to c characters after pos, XORs it, stores it as the next table
    // entry, and then reads the character after the run as the length of the following run.
    while(true) {
      pos++;
      String code = tmp.substring(pos, Math.min(pos + c, tmp.length()));
      char[] achar = code.toCharArray();
      for(int i1 = 0; i1 < achar.length; i1++) {
        int mask;
        switch(i1 % 7) {
          case 0:
            mask = 84;
            break;

          case 1:
            mask = 2;
            break;

          case 2:
            mask = 50;
            break;

          case 3:
            mask = 33;
            break;

          case 4:
            mask = 62;
            break;

          case 5:
            mask = 39;
            break;

          default:
            mask = 80;
            break;
        }
        // The XOR value depends on the block key and on the character's position within its run
        // modulo 7, so the same character encodes differently at different positions.
        achar[i1] = (char) (achar[i1] ^ (key ^ mask));
      }

      table[ i++ ] = new String(achar).intern();
      pos += c;
      if(pos < len) {
        c = tmp.charAt(pos);
        continue;
      }
      // The first block is read with key 15; once it is exhausted, the loop switches to the second
      // block, and it breaks when that block runs out.
      if(key != 15) break;

      // second packed block, decoded with a different key
      tmp = "";
      len = tmp.length();
      c = 19;
      pos = -1;
      key = 44;
    }
    S = table;
  }
}
