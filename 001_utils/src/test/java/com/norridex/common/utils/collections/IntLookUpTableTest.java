package com.norridex.common.utils.collections;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IntLookUpTableTest {

	@Test
	public void findsWhatWasPutAndMissesTheRest() {
		IntLookUpTable table = new IntLookUpTable(16);
		// Keys 7 apart fill every cluster several times over, so the clusters must grow.
		for (int i = 0; i < 500; i++) {
			table.put(i * 7, i);
		}
		table.put(14, 1000);

		assertEquals(500, table.size());
		for (int i = 0; i < 500; i++) {
			assertEquals(i == 2 ? 1000 : i, table.get(i * 7));
		}
		assertEquals(-1, table.get(1));
		assertEquals(-1, table.get(500 * 7));
		assertEquals(-1, table.get(-7));
	}
}
