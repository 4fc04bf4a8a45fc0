/*
 * Reads seismic trace samples from a file into the traces an ensemble already has.
 */
package com.SoldeBex.Seismic;

import com.SoldeBex.Ensemble.Ensemble;

//	A file of seismic traces that can fill the samples of an ensemble's traces.
public interface ISeismicFile
{
	public int samplesPerTrace();

	//	loads the samples of the ensemble's traces; index is the first trace of the file to read
	//	for ensembles whose traces carry no trace index
	public void populateEnsembleWithData(Ensemble ensemble, int index) throws Exception;
}
