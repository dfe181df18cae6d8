// Stand-in for the CAD system's Java API (not the real one): base of its sequence types, a small list.
package com.ptc.cipjava;

import java.util.ArrayList;
import java.util.List;

public class Seq<T> {

	protected final List<T> items = new ArrayList<T>();

	public int getarraysize() {
		return items.size();
	}

	public T get(int index) throws XInvalidSeqIndex {
		check(index, items.size());
		return items.get(index);
	}

	public void set(int index, T value) throws XInvalidSeqIndex {
		check(index, items.size() + 1);
		if (index == items.size()) {
			items.add(value);
		} else {
			items.set(index, value);
		}
	}

	public void append(T value) {
		items.add(value);
	}

	public void insert(int index, T value) throws XInvalidSeqIndex {
		check(index, items.size() + 1);
		items.add(index, value);
	}

	public void clear() {
		items.clear();
	}

	static void check(int index, int limit) throws XInvalidSeqIndex {
		if (index < 0 || index >= limit) {
			throw new XInvalidSeqIndex("Index " + index + " out of range");
		}
	}
}
