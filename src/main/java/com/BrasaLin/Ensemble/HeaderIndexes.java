/*
 * Looks up, from an ensemble's header dictionary, the entry indices of the shot and receiver
 * coordinates, the azimuth and ten per-layer shot and receiver delays, so that later code can read
 * headers by index. The fields keep whatever the last refresh found, so call refresh again
 * whenever the ensemble's dictionary changes.
 */
package com.BrasaLin.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * The header entry indices of the geometry the delay-time analysis reads (-1 where missing).
 */
public class HeaderIndexes
{
	public int shotX, shotY, receiverX, receiverY, pickTime, azimuth;
	/**
	 * The array length fixes how many layers refresh looks up, numbered from 0; each slot pairs
	 * with the same slot of receiverDelays.
	 */
	public int[] shotDelays = new int[10];
	public int[] receiverDelays = new int[10];

	public void refresh(Ensemble ensemble)
	{
		EnsembleHeaderDictionary d = ensemble.dictionary();
		shotX = d.getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_X);
		shotY = d.getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_Y);
		receiverX = d.getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_X);
		receiverY = d.getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_Y);
		azimuth = d.getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.AZIMUTH);
		// pickTime is never looked up in the dictionary; each refresh resets it to -1.
		pickTime = -1;
		for (int layer = 0; layer < shotDelays.length; layer++)
		{
			shotDelays[layer] = d.getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.SHOT_DELAY + layer);
			receiverDelays[layer] = d.getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_DELAY + layer);
		}
	}
}
