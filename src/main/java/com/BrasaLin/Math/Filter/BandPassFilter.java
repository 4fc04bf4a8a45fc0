/*
 * Multiplies a cosine rise over the low edges by one minus a cosine rise over the high edges,
 * reusing FilterDesign's ramp and ignoring its cutoff and width.
 */
package com.BrasaLin.Math.Filter;

/**
 * A trapezoid band-pass response: 0 below lowCut, rising to 1 at lowPass, 1 up to highPass,
 * falling to 0 at highCut (frequencies in Hz; highPass and highCut may come in either order).
 */
public class BandPassFilter extends FilterDesign {
	protected float lowCut, lowPass, highCut, highPass;

	public void setFrequencies(float lowCut, float lowPass, float highCut, float highPass) {
		this.lowCut = lowCut;
		this.lowPass = lowPass;
		// Sorting the pair lets callers pass the high edges in either order; the fall always runs
		// from the smaller to the larger.
		this.highCut = Math.max(highCut, highPass);
		this.highPass = Math.min(highCut, highPass);
	}

	@Override
	public double response(double frequency) {
		return rampUp(frequency, lowCut, lowPass) * (1.0 - rampUp(frequency, highPass, highCut));
	}
}
