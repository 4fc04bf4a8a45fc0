/*
 * Checks that degree-zero cosine terms loaded into a new two-entry series are placed by id. Entry
 * 0 holds id 1, and the load lists ids 2 then 1, so the second term, 4.0, must land at entry 0.
 */
package com.BrasaLin.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HarmonicSeriesTest
{
	@Test
	void theFirstLoadOfDegreeZeroTermsKeepsThem() throws Exception
	{
		HarmonicSeries series = new HarmonicSeries(2);
		series.setIdAt(0, 1);
		series.setIdAt(1, 2);
		float[][] cos = { { 3.0f }, { 4.0f } };
		float[][] zero = { { 0.0f }, { 0.0f } };
		series.loadTerms(0, new int[] { 2, 1 }, cos, zero, zero, zero, zero, zero);
		assertEquals(4.0f, series.getCosTermAt(0, 0));
	}
}
