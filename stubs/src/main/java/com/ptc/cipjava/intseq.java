// Stand-in for the CAD system's Java API (not the real one): a sequence of ints.
package com.ptc.cipjava;

import java.util.ArrayList;
import java.util.List;

public class intseq {

	private final List<Integer> items = new ArrayList<Integer>();

	public static intseq create() {
		return new intseq();
	}

	public int getarraysize() {
		return items.size();
	}

	public int get(int index) throws XInvalidSeqIndex {
		Seq.check(index, items.size());
		return items.get(index);
	}

	public void set(int index, int value) throws XInvalidSeqIndex {
		Seq.check(index, items.size() + 1);
		if (index == items.size()) {
			items.add(value);
		} else {
			items.set(index, value);
		}
	}

	public void append(int value) {
		items.add(value);
	}
}
