package com.SoldeBex.Data.Synthetic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.ParameterTree;

class SyntheticCreatorTest {

	@Test
	void findReceiversListsEveryReceiverWhenAShotAsksForMoreThanThereAre() throws Exception {
		SyntheticCreator creator = new SyntheticCreator();
		creator.createGeometry(new ParameterTree());
		creator.receiversPerShot = creator.receiverCount + 500;
		// the id of the first shot, from the column the shot id map is built on
		int firstShot = creator.getShotTable().getInt(0, 0);

		int[] receivers = creator.findReceivers(firstShot);

		assertNotNull(receivers);
		assertEquals(creator.receiverCount, receivers.length);
		for (int id : receivers) {
			assertTrue(id >= 1000, "receiver id " + id);
		}
	}

	@Test
	void theGridRowsHoldEveryShotAndReceiverWhenTheCountIsNoSquare() throws Exception
	{
		SyntheticCreator creator = new SyntheticCreator();
		ParameterTree tree = new ParameterTree();
		// the settings' keys are hidden, so each count and step is read under the same key: 119 with equal steps
		tree.int_put(null, 119);
		creator.createGeometry(tree);

		assertEquals(10, creator.recvsAcross);
		assertEquals(12, creator.recvRows);
		assertEquals(12, creator.shotRows);
		assertEquals(11 * 119.0, creator.recvExtentY);
	}
}
