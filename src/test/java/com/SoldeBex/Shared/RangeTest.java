/*
 * Exercises Range_Double, Range_Int and Range_Double_List. The tests grow ranges from single
 * values, arrays, part of an array and another range, and check the empty state that refuses bound
 * queries. They also check percent widening and membership across a list of ranges.
 */
package com.SoldeBex.Shared;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RangeTest
{
	@Test
	void rangesGrowToCoverEveryValueGiven() throws Exception
	{
		Range_Double d = new Range_Double();
		d.expandRange(new double[] { 4, -2, 7 });
		d.expandRange(new float[] { 100f, -50f }, 1);	//	only the first value counts
		assertEquals(-2, d.rangeMin());
		assertEquals(100, d.rangeMax());
		// The range now spans -2 to 100, so the center is (-2 + 100) / 2 = 49.
		assertEquals(49, d.rangeCenter());
		assertTrue(d.insideRange(-2) && d.insideRange(100));
		assertFalse(d.insideRange(100.5));

		Range_Int i = new Range_Int();
		i.expandRange(new int[] { 5, 3, 9 });
		Range_Int other = new Range_Int();
		other.expandRange(-1);
		i.expandRange(other);
		// Merging the range -1..-1 into 3..9 gives -1..9, a span of 10.
		assertEquals(10, i.range());
		assertTrue(i.insideRange(-1));
	}

	@Test
	void emptyRangeHoldsNothingAndHasNoBounds()
	{
		Range_Double d = new Range_Double();
		assertFalse(d.insideRange(0));
		// An empty range throws on its bounds and span rather than returning a value.
		assertThrows(Exception.class, d::rangeMin);
		assertThrows(Exception.class, () -> new Range_Int().range());
		d.expandRange(3);
		d.clearRange();
		assertFalse(d.rangeValid());
		d.addPercentBuffer(10);	//	nothing to widen
		assertFalse(d.rangeValid());
	}

	@Test
	void percentBufferWidensEachSideByHalfThePercentButAtLeastATenth() throws Exception
	{
		Range_Double d = new Range_Double();
		d.expandRange(0);
		d.expandRange(1000);
		// 10 percent of the 1000 span is 100, split as 50 on each side, giving -50 to 1050.
		d.addPercentBuffer(10);
		assertEquals(-50, d.rangeMin(), 1e-9);
		assertEquals(1050, d.rangeMax(), 1e-9);

		Range_Double point = new Range_Double();
		point.expandRange(5);
		point.addPercentBuffer(10);
		// A single point has span 0, so the floor of a tenth per side applies and the span becomes
		// 0.2.
		assertEquals(0.2, point.range(), 1e-9);
	}

	@Test
	void listHoldsAValueInsideAnyOfItsRanges()
	{
		Range_Double_List list = new Range_Double_List();
		list.add(10, 20);
		list.add(30, 25);	//	bounds in either order
		assertTrue(list.insideList(15));
		assertTrue(list.insideList(27));
		// 22 lies in the gap between 10..20 and 25..30.
		assertFalse(list.insideList(22));
		list.clear();
		assertFalse(list.insideList(15));
	}
}
