package com.zallador.wis.install.utils;

import java.util.LinkedList;

public class LimitSizeQueue<T> extends LinkedList<T> {
	private int maxSize;

	public LimitSizeQueue(int size) {
		maxSize = size;
	}

	@Override
	public boolean add(T object) {
		boolean isAdded = super.add(object);

		// The queue keeps at most size elements, the last ones added; for example, size 3 keeps 3.
		// Only this add is bounded.
		while (isAdded && size() > maxSize) {
			remove();
		}

		return isAdded;
	}
}
