/*
 * Source worker that produces synthetic shot ensembles through a SyntheticCreator and edits its
 * settings in a two-page editor. The constructor makes the labels and most text fields with
 * starting texts. editorWidget loads those fields from parameters and lays them out, and
 * updateParameters copies them back, doing nothing until the tabbed pane exists. prepareSource
 * rewinds shotIndex; the next hasMoreEnsembles call then has the creator build geometry and a
 * velocity model from parameters, and each call refills the shared ensemble for shot 1000 plus
 * shotIndex until shotCount is reached. Item, action and document events all route into
 * updateParameters.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
 * Source worker that produces synthetic shot ensembles
 */
public class SyntheticEnsembleWorker extends EnsembleWorker_Base implements ItemListener, ActionListener, DocumentListener
{

/**
 * Non-null only once editorWidget has run; updateParameters takes it as the sign that the editor,
 * and limitField with it, exist.
 */
protected JTabbedPane tabbedPane=null;
protected Ensemble outputEnsemble=null;

/**
 * Reused for every shot: cleared and refilled by hasMoreEnsembles and handed out by nextEnsemble.
 */
protected Ensemble ensemble=new Ensemble();

protected JLabel traceCountLabel;
protected JLabel sampleCountLabel;
protected JLabel sampleIntervalLabel;
protected JLabel thicknessALabel;
protected JLabel velocityALabel;
protected JLabel thicknessBLabel;
protected JLabel velocityBLabel;
protected JLabel startDistanceLabel;
protected JLabel endDistanceLabel;

protected JLabel offsetLabel;
protected JLabel lowVelocityLabel;
protected JLabel spareLabel;
protected JLabel totalTimeLabel;
protected JLabel timeStepLabel;
protected JLabel lowerBoundLabel;
protected JLabel upperBoundLabel;

protected JLabel blankLabel;

protected JTextField traceCountField;
protected JTextField sampleCountField;
protected JTextField sampleIntervalField;
protected JTextField thicknessAField;
protected JTextField velocityAField;
protected JTextField thicknessBField;
protected JTextField velocityBField;
protected JTextField startDistanceField;
protected JTextField endDistanceField;

protected JTextField offsetField;
protected JTextField lowVelocityField;
protected JTextField spareField;
protected JTextField totalTimeField;
protected JTextField timeStepField;
protected JTextField lowerBoundField;
protected JTextField upperBoundField;


/**
 * Created only inside editorWidget, unlike the other fields made in the constructor.
 */
protected JTextField limitField;

protected long elapsed;

/**
 * Count of shots already produced in this run; the shot number passed to the creator is 1000 plus
 * this value.
 */
protected int shotIndex;
/**
 * Its state is stored by updateParameters and passed as the last argument of createEnsemble.
 */
protected JCheckBox optionCheckBox;

/**
 * Created on the first hasMoreEnsembles call and kept for later runs.
 */
protected SyntheticCreator creator;

public SyntheticEnsembleWorker()
  {
  super();

  // page 1 labels

  traceCountLabel=new JLabel(lookupStrings[33]);
  sampleCountLabel=new JLabel(lookupStrings[49]);
  sampleIntervalLabel=new JLabel(lookupStrings[41]);
  thicknessALabel=new JLabel(lookupStrings[36]);
  velocityALabel= new JLabel(lookupStrings[52]);
  thicknessBLabel=new JLabel(lookupStrings[24]);
  velocityBLabel=new JLabel(lookupStrings[17]);
  startDistanceLabel=new JLabel(lookupStrings[15]);
  endDistanceLabel=new JLabel(lookupStrings[53]);

  // page 2 labels
  offsetLabel=new JLabel(lookupStrings[9]);
  lowVelocityLabel=new JLabel(lookupStrings[37]);
  spareLabel=new JLabel(lookupStrings[59]);
  totalTimeLabel=new JLabel(lookupStrings[4]);
  timeStepLabel=new JLabel(lookupStrings[11]);
  lowerBoundLabel=new JLabel(lookupStrings[8]);
  upperBoundLabel=new JLabel(lookupStrings[46]);


  // Spacer label used for the empty rows on both pages.
  blankLabel=new JLabel(" ");

  // page 1 fields

  traceCountField=new JTextField(Integer.toString(1000));
  // These starting texts match the first number given to each field's extract call in
  // updateParameters.
  sampleCountField=new JTextField(Integer.toString(2000));
  sampleIntervalField=new JTextField(Integer.toString(500));

  thicknessAField=new JTextField(Double.toString(100));
  velocityAField=new JTextField(Double.toString(800));
  thicknessBField=new JTextField(Double.toString(100));
  velocityBField=new JTextField(Double.toString(800));

  startDistanceField=new JTextField(Double.toString(100000));
  endDistanceField=new JTextField(Double.toString(100000));

  // page 2 fields

  offsetField=new JTextField(Double.toString(300));
  lowVelocityField=new JTextField(Double.toString(300));
  spareField=new JTextField(Double.toString(300));
  totalTimeField=new JTextField(Double.toString(3000));
  timeStepField=new JTextField(Double.toString(5000));
  lowerBoundField=new JTextField(Double.toString(7000));
  upperBoundField=new JTextField(Double.toString(9000));

  shotIndex=0;

  optionCheckBox=new JCheckBox();

  // Sets this worker up as an enabled source that needs no input and whose output is not cached;
  // failures are only logged.
  try
    {
    workerName=lookupStrings[18];
    description=lookupStrings[2];
    category=lookupStrings[45];
    requiresInput=false;
    isSource=true;
    cacheOutput=false;
    enabled=true;
    }
  catch(Exception e) { ExceptionMonitor.add(e); }
  }

    @Override
    /*
     * return the unique identifier
     */
    public String uniqueID()
        {
        return lookupStrings[5];
        }

    @Override
    /*
     * Restarts the source at the first shot
     */
    public boolean prepareSource()
        {
        try  
            {
            // Rewinding to 0 also makes the next hasMoreEnsembles call rebuild geometry and
            // velocity model from current parameters.
            shotIndex=0;
            return true;
            }
        catch(Exception e) { ExceptionMonitor.add(e); }
        return false;
        }

    @Override
    /*
     * Returns true if another ensemble is available
     */
    public boolean hasMoreEnsembles()
        {
        try  
            {
            // The creator is made lazily, so percentDone reports 0 until the first call.
            if(creator==null) creator=new SyntheticCreator();
            // Geometry and velocity model are built only for the first shot of a run. Each shot
            // then clears the ensemble, refreshes parameters from the editor and has the creator
            // fill it for shot 1000+shotIndex with the option box's state; three shots get numbers
            // 1000, 1001 and 1002.
            if(shotIndex==0)
                {
                // simulate geometry
                creator.createGeometry(parameters);

                // simulate a velocity model
                creator.setVelocityModel(parameters);
                }

            // are there more shots?
            if(shotIndex>=creator.shotCount()) return false;

            // the first shot number begins at 1000
            int firstShot=1000;

            // clear the ensemble (deep)
            ensemble.clearTraces(false);

            // update parameters
            updateParameters(false);

            // create the ensemble
            creator.createEnsemble(ensemble,firstShot+shotIndex,optionCheckBox.isSelected());

            // increment the shot index
            shotIndex++;

            // true means the ensemble now holds the new shot; an exception is logged and ends the
            // run with false.
            return true;
            }
        catch(Exception e) { ExceptionMonitor.add(e); }
        return false;
        }

    @Override
    /*
     * fetch the next ensemble
     */
    public Ensemble nextEnsemble()
        {
        try  
            {
            // return the ensemble that has synthetics
            return ensemble;
            }
        catch(Exception e) { ExceptionMonitor.add(e); }
        return null;
        }

@Override
public void itemStateChanged(ItemEvent e)
  {
  try
    {
    // A checkbox toggle refreshes parameters at once.
    getParametersFromWidget();
    }
  catch(Exception er) { ExceptionMonitor.add(er); }
  }

@Override
public boolean hasEditorWidget(){ return true; }

@Override
public JComponent editorWidget() throws Exception
  {
		// Runs on every call, so each editor starts from the stored parameter values, and a fresh
		// tabbed pane wraps the same constructor-made fields.
		try {
			// load the fields from the parameters

			parameters.int_get(traceCountField, lookupStrings[12], 1000);
			parameters.int_get(sampleCountField, lookupStrings[7], 2000);
			parameters.int_get(sampleIntervalField, lookupStrings[3], 500);

			parameters.double_get(thicknessAField, lookupStrings[26], 100);
			parameters.double_get(velocityAField, lookupStrings[28], 800);
			parameters.double_get(thicknessBField, lookupStrings[58], 100);
			parameters.double_get(velocityBField, lookupStrings[61], 800);
			parameters.double_get(startDistanceField, lookupStrings[14], 100000);
			parameters.double_get(endDistanceField, lookupStrings[51], 100000);

			parameters.double_get(offsetField, lookupStrings[62], 300);
			parameters.double_get(lowVelocityField, lookupStrings[19], 300);
			parameters.double_get(spareField, lookupStrings[27], 300);
			parameters.double_get(totalTimeField, lookupStrings[55], 3000);
			parameters.double_get(timeStepField, lookupStrings[35], 5000);
			parameters.double_get(lowerBoundField, lookupStrings[63], 7000);
			parameters.double_get(upperBoundField, lookupStrings[29], 9000);

			// create the overall new tabbed pane

			tabbedPane = new JTabbedPane();

			// **************** page 1 ****************

			GridLayoutWidget layout0 = new GridLayoutWidget(3, null);

			// row counts grid rows; the spacer at row 7 separates the layer values from the two
			// distances.
			int row = 0;

			layout0.addSimple(row++, traceCountLabel, traceCountField);
			layout0.addSimple(row++, sampleCountLabel, sampleCountField);
			layout0.addSimple(row++, sampleIntervalLabel, sampleIntervalField);

			layout0.addSimple(row++, thicknessALabel, thicknessAField);
			layout0.addSimple(row++, velocityALabel, velocityAField);

			layout0.addSimple(row++, thicknessBLabel, thicknessBField);
			layout0.addSimple(row++, velocityBLabel, velocityBField);

			layout0.addSimple(row++, blankLabel, blankLabel);
			layout0.addSimple(row++, startDistanceLabel, startDistanceField);
			layout0.addSimple(row++, endDistanceLabel, endDistanceField);

			tabbedPane.add(layout0, lookupStrings[40]);

			// **************** page 2 ****************

			LinearLayoutWidget layout1 = LinearLayoutWidget.vert(3, null);

			// options

			optionCheckBox.setSelected(parameters.bool_get(lookupStrings[56]));

			// limitField is rebuilt from the stored limit, 2000 when absent, each time the editor
			// is made, and pressing Enter in it reaches actionPerformed.
			double limit = parameters.double_get(
					lookupStrings[50], 2000);
			limitField = new JTextField(Double.toString(limit));
			limitField.addActionListener(this);

			layout1.addHorzPair(optionCheckBox, 0,
					new JLabel(lookupStrings[57]), 10);
			layout1.addHorzPair(new JLabel(lookupStrings[23]), 0, limitField,
					10);

			// A second grid nested below the option rows on page 2.
			GridLayoutWidget layout2 = layout1.createGridLayoutWidget(0, null, 0);

			int row2 = 0;

			layout2.addSimple(row2++, offsetLabel, offsetField);
			layout2.addSimple(row2++, lowVelocityLabel, lowVelocityField);
			layout2.addSimple(row2++, spareLabel, spareField);

			// Spacer row 3 separates the first three values from the four time values.
			layout2.addSimple(row2++, blankLabel, blankLabel);
			layout2.addSimple(row2++, totalTimeLabel, totalTimeField);
			layout2.addSimple(row2++, timeStepLabel, timeStepField);
			layout2.addSimple(row2++, lowerBoundLabel, lowerBoundField);
			layout2.addSimple(row2++, upperBoundLabel, upperBoundField);

			tabbedPane.add(layout1, lookupStrings[16]);

			// return the tabbed pane

			return tabbedPane;
		} catch (Exception er) {
			ExceptionMonitor.add(er);
			throw er;
		}
  }

@Override
public void getParametersFromWidget()
  {
  try
    {
    updateParameters(false);
    }
  catch(Exception e) { ExceptionMonitor.add(e); }
  }

@Override
public double percentDone()
  {
  // Before the creator exists there is no shot count, so progress is 0.
  if(creator==null) return 0.0;
  // The 0.01 avoids dividing by zero with no shots; after 3 of 3 shots the result is 300/3.01 ≈
  // 99.7.
  return (100.0*shotIndex)/(0.01+(double)(creator.shotCount()));
  }

protected void work(Ensemble e) throws Exception
  {
  try
    {
    // The given ensemble becomes the only output; outputValid(0) reports whether it is non-null.
    outputEnsemble=e;    
    }
  catch(Exception er)
    {
    ExceptionMonitor.add(er);
    success=false;
    errorMessage=er.getMessage();
    }
  }

public int outputCount() { return 1; }

public boolean outputValid(int n) throws Exception
  {
  try
    {
    // Every index other than 0 breaks out to false.
    switch(n)
      {
      default:
      break;

      case 0:
      return (outputEnsemble!=null);
      }
    return false;
    }
  catch(Exception e) { throw asException(e); }
  }

public String outputName(int n) throws Exception
  {
  try
    {
    switch(n)
      {
      case 0:
      return lookupStrings[6];

      default:
      break;
      }
    // Index 0 has its own name; every other index shares this one.
    return lookupStrings[44];
    }
  catch(Exception ex) { throw asException(ex); }
  }

@Override
public Ensemble output(int n) throws Exception
  {
  try
    {
    switch(n)
      {
      default:
      break;

      case 0:
      return outputEnsemble;
      }
    // Any index other than 0 gives null.
    return null;
    }
  catch(Exception ex) { throw asException(ex); }
  }

public void reloadEditorWidgetFromParams()
  {

  }

@Override
public void actionPerformed(ActionEvent e)
  {
  try
    {
    // Fired from limitField; after storing the values it sends a notification through broadcast.
    getParametersFromWidget();
    broadcast(this,lookupStrings[20]);
    }
  catch(Exception ec) { ExceptionMonitor.add(ec); }
  }

@Override
public void insertUpdate(DocumentEvent e)
  {
  try
    {
    // Every text edit re-reads all fields, with notification off.
    updateParameters(false);
    }
  catch(Exception er) { ExceptionMonitor.add(er); }
  }

@Override
public void removeUpdate(DocumentEvent e)
  {
  try
    {
    updateParameters(false);
    }
  catch(Exception er) { ExceptionMonitor.add(er); }
  }

@Override
public void changedUpdate(DocumentEvent e)
  {
  try
    {
    updateParameters(false);
    }
  catch(Exception er) { ExceptionMonitor.add(er); }
  }

public void updateParameters(boolean notify)
  {
  try
    {
    // Until editorWidget has run there is no limitField, so nothing is read or stored.
    if(tabbedPane==null) return;

    // The first number passed with each field matches the field's starting text; the other two
    // bound what is read.
    int trcs=Tools_Widget.extractInteger(traceCountField,1000,1,1000000);
    int smps=Tools_Widget.extractInteger(sampleCountField,2000,1,3000000);
    int intv=Tools_Widget.extractInteger(sampleIntervalField,500,1,10000000);

    double thickA=Tools_Widget.extractDouble(thicknessAField,100.0,1.0,1000.0);
    double velA=Tools_Widget.extractDouble(velocityAField,800.0,1.0,10000.0);
    double thickB=Tools_Widget.extractDouble(thicknessBField,100.0,1.0,1000.0);
    double velB=Tools_Widget.extractDouble(velocityBField,800.0,1.0,10000.0);

    double dist0=Tools_Widget.extractDouble(startDistanceField,100000.0,0.0,Double.MAX_VALUE);
    double dist1=Tools_Widget.extractDouble(endDistanceField,100000.0,0.0,Double.MAX_VALUE);

    double offset=Tools_Widget.extractDouble(offsetField,300.0,1.0,1.0E8);
    double lowVel=Tools_Widget.extractDouble(lowVelocityField,300.0,1.0,1.0E8);
    double spare=Tools_Widget.extractDouble(spareField,300.0,1.0,1.0E8);
    double totalTime=Tools_Widget.extractDouble(totalTimeField,3000.0,50.0,1000000.0);
    // Each of the last three reads takes the previous value plus 1 as its third number, so they
    // must run in this order; the starting 3000, 5000, 7000 and 9000 fit that chain.
    double timeStep=Tools_Widget.extractDouble(timeStepField,5000.0,totalTime+1,1000000.0);
    double timeMin=Tools_Widget.extractDouble(lowerBoundField,7000.0,timeStep+1,1000000.0);
    double timeMax=Tools_Widget.extractDouble(upperBoundField,9000.0,timeMin+1,1000000.0);

    parameters.int_put(lookupStrings[60], trcs);
    parameters.int_put(lookupStrings[22], smps);
    parameters.int_put(lookupStrings[25], intv);

    parameters.double_put(lookupStrings[48], thickA);
    parameters.double_put(lookupStrings[31], velA);
    parameters.double_put(lookupStrings[1], thickB);
    parameters.double_put(lookupStrings[42], velB);
    parameters.double_put(lookupStrings[13], dist0);
    parameters.double_put(lookupStrings[39], dist1);

    // The checkbox state is stored as a boolean alongside the numeric values.
    boolean selected=optionCheckBox.isSelected();
    parameters.bool_put(lookupStrings[38], selected);

    // limitField is non-null here because of the tabbedPane check above.
    double limit=Tools_Widget.extractDouble(limitField,2000.0,0.0,20000.0);
    // Failures here are rethrown through asException and then logged by the outer catch, so
    // callers never see them.
    try
      {
      parameters.double_put(lookupStrings[54], limit);

      parameters.double_put(lookupStrings[34], offset);
      parameters.double_put(lookupStrings[30], lowVel);
      parameters.double_put(lookupStrings[47], spare);
      parameters.double_put(lookupStrings[0], totalTime);
      parameters.double_put(lookupStrings[10], timeStep);
      parameters.double_put(lookupStrings[32], timeMin);
      parameters.double_put(lookupStrings[21], timeMax);
      // Only a true notify broadcasts; every call in this class passes false.
      if(notify) broadcast(this,lookupStrings[43]);
      return;
      }
    catch(Exception ex) { throw asException(ex); }
    }
  catch(Exception er) { ExceptionMonitor.add(er); }
  }


    private static final String[] lookupStrings;

    // decodes the string table: each text holds length-prefixed chunks, XOR-ed with a per-text key and a position salt
    static
        {

            // Sized for 64 entries; this class refers to entries 0 through 63.
            String[] table = new String[64];
            int tableIndex = 0;

            String text = "";
            int length = text.length();
            int mask = 2;
            int masked = -1;
            int key = 68; // decoding key of the first text
            boolean lastText = false;
            // Each pass decodes one chunk: the first starts at position 0 with length 2, and each
            // later chunk's length is the character just before it.
            for (; ; )
                {
                masked++;
                String substring = text.substring(masked, Math.min(masked + mask, text.length()));
                char[] charArray = substring.toCharArray();
                int len = charArray.length;
                for (int i = 0; i < len; i++)
                    {
                    int salt;
                    switch (i % 7)
                        {
                        case 0:
                            salt = 10;
                            break;
                        case 1:
                            salt = 48;
                            break;
                        case 2:
                            salt = 91;
                            break;
                        case 3:
                            salt = 66;
                            break;
                        case 4:
                            salt = 95;
                            break;
                        case 5:
                            salt = 81;
                            break;
                        default:
                            salt = 65;
                            break;
                        }
                    // Each character is XORed with the text's key combined with a salt picked by
                    // its position mod 7 within the chunk.
                    charArray[i] = (char) (charArray[i] ^ (key ^ salt));
                    }
                table[tableIndex++] = new String(charArray).intern();
                masked += mask;
                if (masked < length)
                    {
                    mask = text.charAt(masked);
                    continue;
                    }
                // After the second text is used up the loop stops; otherwise the state resets to
                // read the second text with key 95.
                if (lastText)
                    {
                    break;
                    }
                text = "";
                length = text.length();
                mask = 2;
                masked = -1;
                key = 95; // decoding key of the second text
                lastText = true;
                }
            lookupStrings = table;
    }




    /**
     * Returns its argument unchanged; the catch blocks use it to rethrow.
     */
    private static Exception asException(Exception e)
        {
        return e;
        }
}
