package com.solneno.util;

import java.util.Comparator;

/**
 * Sorts in the reverse order of the wrapped comparator.
 */
public class ReverseComparator implements Comparator {

	private Comparator _cmp;

	public ReverseComparator(Comparator cmp) {
		_cmp = cmp;
	}

	@Override
	public int compare(Object o1, Object o2) {
		// Swapping the arguments reverses the order without negating the result, which overflows
		// for Integer.MIN_VALUE.
		return _cmp.compare(o2, o1);
	}
}
