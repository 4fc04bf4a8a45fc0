/*
 * Searches for the source position of one gather that maximises a weighted score, then records
 * that position on the ensemble without keeping it in the trace headers. work reads the starting
 * point from the first trace, and evaluatePosition scores each candidate. To score a candidate,
 * evaluatePosition writes it into every trace's source coordinates, reruns the delay-time solver,
 * and sums a per-trace header value weighted by distance to each receiver. The header indices and
 * scaling fields set in work are shared instance state that evaluatePosition depends on, so work
 * must set them first. A static model array gates both methods, and a static string table supplies
 * every key and message.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class SourceLocationSearch extends EnsembleWorker_Base implements IParameterWidgetListener
{
    /**
     * Set to the input ensemble early in work, before any check can fail, so output(0) returns it
     * even after an unsuccessful run.
     */
    protected Ensemble ensemble = null;

    /**
     * Header indices chosen in work according to gather type and read by evaluatePosition for
     * every candidate.
     */
    protected int sourceXIndex;
    protected int sourceYIndex;
    protected int receiverXIndex;
    protected int receiverYIndex;
    protected double originX;
    protected double originY;
    /**
     * Centre of the current search stage. It moves to the stage's best point only after the whole
     * grid has been scanned.
     */
    protected double bestX;
    protected double bestY;
    /**
     * Highest score so far. It starts at the score of the original position, so the result stays
     * at the origin unless some candidate scores strictly higher.
     */
    protected double bestValue;
    protected double initialValue;
    /**
     * Both fields are reassigned at the start of every run, so the previous run's shrinking of
     * gridStep does not carry over.
     */
    protected double distanceScale = 100.0;
    protected double gridStep = 1000.0;

    protected String outputKey;

    protected float aperture;
    protected double minOffset;
    protected double maxOffset;

    /// <summary>
    /// Creates the worker with its default settings.
    /// </summary>
    public SourceLocationSearch()
    {
        outputKey = strings[1];
        aperture = 30;
        minOffset = 0;
        maxOffset = 3000;

        try
        {
        	workerName = strings[23];
        	category = strings[3];
        	description = strings[24];
        	enabled = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /// <summary>
    /// Returns a unique ID string for this worker.
    /// </summary>
    @Override
    public String uniqueID()
    {
        return strings[26];
    }
    
    /// <summary>
    /// Called whenever the parameter editor widget changes. This worker does nothing here.
    /// </summary>
    public void handleParameterWidgetChanged(Object sender)
    {
    }

    /// <summary>
    /// Transfers the settings of a parameter editor widget to this worker. This worker has no widget.
    /// </summary>
    @Override
    public void getParametersFromWidget()
    {
    }
    
	/** 
	 * Whether the worker provides a parameter editor widget.
	 */
	@Override
	public boolean hasEditorWidget()		
	    {
			return false;
	    }
	
    /// <summary>
    /// This worker provides no editor widget, so this function always throws.
    /// </summary>
    @Override
    public JComponent editorWidget() throws Exception
    {
        // Always throws, and reports the exception to ExceptionMonitor before rethrowing it.
        try
        {
           throw new Exception(strings[6]);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);

            throw error;
        }
    }

    /// <summary>
    /// Executes the worker, operating directly on the input data.
    /// </summary>
    /// <returns>True if the operation succeeded, false if it failed.</returns>
    public boolean execute(Ensemble originalEnsemble)
    {
        // Exceptions raised in work, including one from the model lookup before its try block,
        // turn into false; otherwise the success flag set by work is returned.
        try
        {
            work(originalEnsemble);
            return success;
        }
        catch (Exception error)
        {
            return false;
        }
    }

    /// <summary>
    /// Executes the module, operating directly on the input data.
    /// </summary>
    protected void work(Ensemble originalEnsemble) throws Exception
    {
        RefractionContext[] models = getRefractionModels();
        try
        {
            success = false;
            // Cleared first so that any early return or caught exception leaves the ensemble
            // marked as having no valid location.
            originalEnsemble.locationValid = false;

            ensemble = originalEnsemble;

            if (ensemble.traceCount() < 1)
            {
                success = false;
                errorMessage = strings[10];
                return;
            }

            // Azimuth and offset must be computable from the current headers, or the run stops
            // before any search.
            boolean computed = Tools_Ensemble.computeAzimuthAndOffset(ensemble);
            if (!computed)
            {
                success = false;
                errorMessage = strings[14];
                return;
            }

            // Compute the energy for this ensemble
            float window = 200.0f;
            Tools_Ensemble.computeEnergy(ensemble, strings[9], window);

            // Check if we are dealing with a shot or receiver ensemble
            int shotGatherIndex = Tools_Ensemble.isShotEnsemble(ensemble);
            int receiverGatherIndex = Tools_Ensemble.isReceiverEnsemble(ensemble);

            // Without refraction models neither gather type is accepted
            boolean geometryFound = false;
            // A receiver gather is tried first. The shot-gather branch runs only if this one did
            // not accept the geometry. Either branch succeeds only when the static model array is
            // non-null.
            if (receiverGatherIndex >= 0)
            {
                sourceXIndex = ensemble.dictionary().getEntryIndex(strings[11], strings[27]);
                sourceYIndex = ensemble.dictionary().getEntryIndex(strings[15], strings[8]);

                receiverXIndex = ensemble.dictionary().getEntryIndex(strings[19], strings[13]);
                receiverYIndex = ensemble.dictionary().getEntryIndex(strings[5], strings[12]);
                if (models != null)
                {
                    geometryFound = true;
                }
                else
                {
                    RefractionContext.prepare(new int[2]);
                }
            }
            if (!geometryFound && shotGatherIndex >= 0)
            {
                receiverXIndex = ensemble.dictionary().getEntryIndex(strings[15], strings[13]);
                receiverYIndex = ensemble.dictionary().getEntryIndex(strings[15], strings[12]);

                sourceXIndex = ensemble.dictionary().getEntryIndex(strings[5], strings[13]);
                sourceYIndex = ensemble.dictionary().getEntryIndex(strings[5], strings[12]);
                geometryFound = models != null;
            }
            if (!geometryFound)
            {
                success = false;
                errorMessage = strings[21];
                return;
            }

            // The starting point is the first trace's existing source coordinate, taken before
            // evaluatePosition overwrites any header.
            originX = ensemble.trace(0).header().getDouble(sourceXIndex);
            originY = ensemble.trace(0).header().getDouble(sourceYIndex);

            bestX = originX;
            bestY = originY;
            // evaluatePosition is reached only with a non-null model array, because work has
            // already returned when geometryFound stayed false.
            initialValue = evaluatePosition(ensemble, originX, originY);
            bestValue = initialValue;
            System.out.println(strings[16] + Double.toString(bestValue));

            double searchRadius = 5000.0;
            // These values override the initial 5000 radius. Metric example: radius 2000 and step
            // 100 give a half-width of 20.
            if (RefractionContext.getInstance().units_feet())
            {
                searchRadius = 6000.0;
                distanceScale = 200.0;
                gridStep = 400.0;
            }
            else
            {

                searchRadius = 2000.0;
                distanceScale = 10.0;
                gridStep = 100.0;
            }

            // The half-width is rounded once and kept for all stages. Metric: (int)(0.5 +
            // 2000/100) = 20, so each stage scans 41 × 41 = 1681 points. Feet: 6000/400 = 15,
            // giving 31 × 31 = 961 points.
            int gridHalfWidth = (int)(0.5 + searchRadius / gridStep);

            // The grid stays centred on the previous stage's best point; the centre moves after each stage
            double candidateX = bestX;
            double candidateY = bestY;
            // Six coarse-to-fine stages. Because the half-width is fixed while the step shrinks,
            // the metric span goes from ±2000 to ±20 × 7.776 = ±155.52 in the last stage.
            for (int stage = 0; stage < 6; stage++)
            {
                for (int i = -gridHalfWidth; i <= gridHalfWidth; i++)
                {
                    for (int j = -gridHalfWidth; j <= gridHalfWidth; j++)
                    {
                        double x = bestX + i * gridStep;
                        double y = bestY + j * gridStep;
                        double value = evaluatePosition(ensemble, x, y);

                        // A strict comparison keeps the first point found on ties. A point only
                        // beats bestValue, which carries across stages, so a stage that finds
                        // nothing better leaves the centre where it was.
                        if (value > bestValue)
                        {
                            bestValue = value;
                            candidateX = x;
                            candidateY = y;
                        }
                    }
                }

                System.out.println(String.format(strings[25], stage, (float) gridStep, (float) bestValue));
                bestX = candidateX;
                bestY = candidateY;
                // Metric steps run 100, 60, 36, 21.6, 12.96 and 7.776 across the six stages.
                gridStep *= 0.6;
            }

            double dx = bestX - originX;
            double dy = bestY - originY;
            // The small constant keeps offset above zero. If no candidate beats the origin, dx =
            // dy = 0, giving offset 0.001 and atan2(0, 0) = 0.
            double offset = Math.sqrt(dx * dx + dy * dy + 1e-6);
            double azimuth = Math.atan2(dy, dx);

            System.err.println(String.format(strings[4], (float) offset));

            // Every trace's source coordinate is put back to the original position, undoing the
            // candidate written by the last evaluatePosition call. The found location is kept only
            // in the ensemble's location fields.
            for (int traceNo = 0; traceNo < originalEnsemble.traceCount(); traceNo++)
            {
                EnsembleTrace trace = originalEnsemble.trace(traceNo);
                trace.header().putDouble(sourceXIndex, originX);
                trace.header().putDouble(sourceYIndex, originY);
            }

            Tools_Ensemble.computeAzimuthAndOffset(originalEnsemble);
            originalEnsemble.locationValid = true;
            originalEnsemble.locationAzimuth = azimuth;
            originalEnsemble.locationOffset = offset;
            originalEnsemble.locationX = bestX;
            originalEnsemble.locationY = bestY;

            success = true;
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);

            success = false;
            errorMessage = error.getMessage();
        }
    }

    /**
     * Returns 0.0 if anything throws, and that value is then compared like any other score. The
     * ensemble's source headers are left holding x and y.
     */
    protected double evaluatePosition(Ensemble currentEnsemble, double x, double y)
    {
        RefractionContext[] models = getRefractionModels();
        try
        {
            boolean positionsSet = true;
            for (int traceNo = 0; traceNo < currentEnsemble.traceCount(); traceNo++)
            {
                EnsembleTrace trace = currentEnsemble.trace(traceNo);
                trace.header().putDouble(sourceXIndex, x);
                trace.header().putDouble(sourceYIndex, y);
                // With no model array, only the first trace is updated and the solver is skipped.
                if (models == null)
                {
                    positionsSet = false;
                    break;
                }
            }

            if (positionsSet)
            {
                Tools_Ensemble.computeAzimuthAndOffset(currentEnsemble);
                RefractionContext.getDelayTimeCalculator().solve(currentEnsemble, outputKey, false);
            }

            double score = 0.0;
            EnsembleHeaderDictionary dictionary = currentEnsemble.dictionary();
            // The score reads the value stored at the entry index that addEntry returns, for each
            // unmuted trace.
            int sumIndex = dictionary.addEntry(strings[2], strings[7], DataType.Double);

            int residualIndex = currentEnsemble.dictionary().getEntryIndex(strings[17], outputKey);
            int modelIndex = currentEnsemble.dictionary().getEntryIndex(strings[17], strings[18]);
            int muteAll = currentEnsemble.dictionary().getEntryIndex(strings[5], strings[28]);
            int muteShot = currentEnsemble.dictionary().getEntryIndex(strings[15], strings[22]);

            int extraMuteIndex = -9999;
            if (currentEnsemble.dictionary().containsEntry(strings[17], strings[22]))
            {
                extraMuteIndex = currentEnsemble.dictionary().getEntryIndex(strings[17], strings[22]);
            }

            for (int traceNo = 0; traceNo < currentEnsemble.traceCount(); traceNo++)
            {
                EnsembleTrace trace = currentEnsemble.trace(traceNo);

                // A trace is excluded from the score if it is killed, dropped or rejected, or if
                // either of the two boolean header flags is set.
                boolean muted = false;
                if (trace.killed)
                    muted = true;
                else if (trace.dropped)
                    muted = true;
                else if (trace.rejected)
                    muted = true;
                else if (trace.header().getBool(muteAll))
                    muted = true;
                else if (trace.header().getBool(muteShot))
                    muted = true;

                if (!muted)
                {
                    double dx = x - trace.header().getDouble(receiverXIndex);
                    double dy = y - trace.header().getDouble(receiverYIndex);
                    double distance = Math.sqrt(1e-4 + dx * dx + dy * dy);
                    // The weight falls from 1 toward 0 with distance. With metric scale 10, a
                    // receiver 10 away gets weight 0.5 and one 90 away gets 0.1. The feet scale of
                    // 200 flattens this falloff.
                    double weight = distanceScale / (distanceScale + distance);
                    double value = trace.header().getDouble(sumIndex);
					score += value * weight;
                }
                // Without a model array, only the first trace contributes to the score.
                if (models == null)
                {
                    break;
                }
            }
            return score;
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);

            return 0.0;
        }
    }

    /** 
     * Returns the number of outputs of this worker.
     */
    public int outputCount(){return 1;}

    /** 
     * Returns true if the requested module output is valid by checking if there
     * is an internal Ensemble defined at the requested index.
     * 
     * @param index Integer corresponding to the index of the desired ensemble.
     */
    public boolean outputValid(int index) throws Exception
    {
        try
        {
            // Only output 0 exists, and it is valid once work has assigned the ensemble.
            if (index != 0)
            {
                return false;
            }
            else
            {
                return (ensemble != null);
            }
        }
        catch (Exception error)
        {
            throw passThrough(error);
        }

    }

    /**
     * Returns the name of the requested module output. 
     * 
     * @param index Integer corresponding to the index of the desired ensemble.
     */

    public String outputName(int index) throws Exception
    {
        try
        {
            if (index == 0)
            {
                return strings[0];
            }
            else
            {
                return strings[20];
            }
        }
        catch (Exception error)
        {
        	throw passThrough(error);
        }
    }

    /// <summary>Returns the output ensemble with given index.</summary>
    @Override
    public Ensemble output(int index) throws Exception
    {
        try
        {
            if (index == 0)
                return ensemble;
            else
                return null;
        }
        catch (Exception error)
        {
        	throw passThrough(error);
        }
    }
    
    
	public void reloadEditorWidgetFromParams()
	{
		
	}

	/**
	 * Static, so the model array is shared by every instance. The static initializer sets it to a
	 * non-null array of four null entries.
	 */
	public static void setRefractionModels(RefractionContext[] refractionModels) {
		SourceLocationSearch.refractionModels = refractionModels;
	}

	public static RefractionContext[] getRefractionModels() {
		return refractionModels;
	}
	private static RefractionContext[] refractionModels;
	/**
	 * Returns the exception unchanged so that callers can write throw passThrough(error).
	 */
	private static Exception passThrough(Exception e)
	{
		return e;
	}
	/**
	 * Table of all header group and entry names, messages and identifiers used above, filled once
	 * by the static initializer.
	 */
	private static final String[] strings;

	// Decodes the string table from two encoded blocks of length-prefixed chunks
	static
	{
		String[] decoded = new String[29];
		setRefractionModels(new RefractionContext[4]);
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// The first chunk is seven characters long. Each later chunk length is read from the
		// character just after the previous chunk.
		int chunkLength = 7;
		int position = -1;
		int salt = 1;
		boolean secondPart = false;
		while (true)
		{
			position++;
			// The substring end is clamped so that a final chunk shorter than its stated length
			// does not overrun the text.
			char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int key;
				switch (n % 7)
				{
					case 0:
						key = 35;
						break;
					case 1:
						key = 45;
						break;
					case 2:
						key = 87;
						break;
					case 3:
						key = 97;
						break;
					case 4:
						key = 93;
						break;
					case 5:
						key = 9;
						break;
					default:
						key = 75;
						break;
				}
				// Each character is XORed with the salt combined with one of seven keys, chosen by
				// the character's position within its chunk. The salt is 1 for the first block and
				// 31 for the second.
				chars[n] = (char) (chars[n] ^ (salt ^ key));
			}
			decoded[count++] = new String(chars).intern();
			// Advancing by the chunk length lands on the next length character, and the loop's
			// increment then steps past it.
			if ((position += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			// After the first block ends, the state is reset for the second block. The loop stops
			// when the second block ends.
			if (secondPart)
			{
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 7;
			position = -1;
			salt = 31;
			secondPart = true;
		}
		strings = decoded;
	}
}
