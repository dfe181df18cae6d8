package com.solneno.util;

import java.text.CollationKey;
import java.util.Comparator;

/** "Holds" {@link Comparator} objects. */
public class Comparators {

	/** No instances are allowed. */
	private Comparators() {
		super();
	}

	/**
	 * Compares {@link Boolean} objects; <code>true</code> is greater than <code>false</code> and
	 * <code>null</code> is not allowed. This only works with {@link Boolean} objects. If you need
	 * to compare primitive <code>boolean</code> values, convert them to {@link Boolean} objects.
	 */
	public static final Comparator BOOLEAN_COMPARATOR = new Comparator() {
		// A null argument fails on unboxing with a NullPointerException rather than being ordered.
		public int compare(Object o1, Object o2) {
			boolean b1 = (Boolean) o1;
			boolean b2 = (Boolean) o2;
			return (b1 == b2) ? 0 : ((b1) ? 1 : -1);
		}
	};

	/** Compares {@link Comparable} objects using their <code>compareTo</code> methods. */
	public static final Comparator COMPARABLE_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			// Throws ClassCastException if o1 is not Comparable; o2 is passed as is, so its type
			// rule is whatever o1's compareTo demands.
			return ((Comparable) o1).compareTo(o2);
		}
	};

	/**
	 * Compares the string representations of objects, ignoring the object's type. The strings are
	 * compared without regard to case.
	 */
	public static final Comparator STRING_COMPARATOR_CASE_INSENSITIVE = new Comparator() {
		public int compare(Object o1, Object o2) {
			// Keys are built on each call, so sorting large lists repeats the collation work for
			// every comparison.
			CollationKey k1 = StringUtil.getCollationKeyIgnoreCase(o1.toString());
			CollationKey k2 = StringUtil.getCollationKeyIgnoreCase(o2.toString());
			return k1.compareTo(k2);
		}
	};
}
