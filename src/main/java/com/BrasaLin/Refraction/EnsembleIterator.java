package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.ResetableIterator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The EnsembleIterator iterates the ensembles of the first worker of a sequence,
 * which must be an ensemble source, and runs each ensemble through the remaining
 * workers of the sequence.
 */
public class EnsembleIterator implements ResetableIterator<Ensemble> {

	RefractionContext owner;
	Ensemble currentEnsemble;
	boolean ordered;
	protected EnsembleWorker_Sequence sequence;
	protected EnsembleWorker_Base inputWorker;
	
	boolean started = false;
	boolean ready = false;
	boolean failed;
	String errorMessage;
	boolean halted = false;
	String messageLevel = "";
	double percent;
	String sourceName;
	
	public EnsembleIterator (
			RefractionContext data,
			boolean ascending,
			EnsembleWorker_Sequence sequence,
			String measurement) {
		owner = data;
		ordered = ascending;
		this.sequence = sequence;
		sourceName = measurement;
	}

	protected boolean prepareFirstWorker () {
		try {
			// if there are no workers in the sequence there are no sources, return
			if (sequence.size() < 1) {
				errorMessage = STRINGS[2];
				failed = true;
				return false;
			}
			
			// get the first worker in the sequence.
			inputWorker = sequence.worker(0);
			
			ParameterTree parameters = inputWorker.parameterTree();
			String measurement = parameters.string_get(STRINGS[1], com.BrasaLin.Ensemble.Worker.Import.ImportTask.Measurement.Shot.name());
			
		    // The input must be an Ensemble Source
		    if(inputWorker.isEnsembleSource())
		      return true;
		    else {
		      errorMessage = STRINGS[0];
		      failed = true;
		      return false;
		    }
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
	}

  public boolean getHalt()
  {
    return this.halted;
  }

  public void setHalt(boolean halt)
  {
    this.halted = halt;
  }

  public String getMessageLevel2() {
    return messageLevel;
  }

  public double getPercentDone() {
    return percent;
  }

  public boolean hasNext() throws Exception {
    ensureStarted();
    if ((inputWorker.hasMoreEnsembles()) && (!halted))
      return true;
    else
      return false;
  }

  @Override
  public Ensemble next() throws Exception {
	boolean vtfPick = com.BrasaLin.Refraction.RefractionHelper.isVtfPick();
	
    ensureStarted();
    if (!ready)
      throw new Exception(errorMessage);

    Ensemble tempEnsemble = inputWorker.nextEnsemble();
    
    // get the source ensemble and run it through each of the 
    // ensemble workers in the sequence
    for (int i = 1; i < sequence.size(); i++) {
    	EnsembleWorker_Base worker = sequence.worker(i);
    	worker.performWork(tempEnsemble);
    	tempEnsemble = worker.output(0);

    	// when vtf picking, return the ensemble after the first worker
    	if (vtfPick) {
			return tempEnsemble;
    	}
    }

    // take the percent done and message from the input worker
    percent = inputWorker.percentDone();
    messageLevel = inputWorker.progressMessage;
    
    // return the final, processed ensemble to the caller
    return tempEnsemble;
  }

  void ensureStarted() throws Exception {
    if (!this.started)
    {
      this.started = true;
      boolean workersReady = prepareFirstWorker();
      if (!workersReady)
        throw new Exception(errorMessage);
      this.ready = workersReady;
    }
  }

  public void reset() throws Exception {
    ensureStarted();
    this.halted = false;
    messageLevel = "";
    this.percent = 0.0D;
    this.inputWorker.resetInputWorker();
  }

  // the packed text holds masked segments, each following its length character
  private static int unpack(String packed, int firstLength, int key, int[] mask, String[] target, int index) {
    int length = firstLength;
    int position = 0;
    while (true) {
      char[] chars = packed.substring(position, Math.min(position + length, packed.length())).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        chars[n] = (char) (chars[n] ^ (key ^ mask[n % mask.length]));
      }
      target[index++] = new String(chars).intern();
      position += length;
      if (position >= packed.length())
        return index;
      length = packed.charAt(position++);
    }
  }
  
  private static final int[] MASK = {25, 45, 37, 110, 84, 29, 1};
  private static final String[] STRINGS;

  static {
    String[] decoded = new String[3];
    unpack("", ' ', 110, MASK, decoded, 0);
    STRINGS = decoded;
  }
}
