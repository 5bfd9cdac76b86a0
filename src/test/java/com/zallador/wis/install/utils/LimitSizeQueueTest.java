package com.zallador.wis.install.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class LimitSizeQueueTest {
	@Test
	public void keepsTheLastItemsUpToItsSize() {
		LimitSizeQueue<Integer> queue = new LimitSizeQueue<Integer>(3);
		for (int i = 1; i <= 5; i++) {
			queue.add(i);
		}
		assertEquals(Arrays.asList(3, 4, 5), queue);
	}
}
