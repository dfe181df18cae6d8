package com.solneno.util;

/**
 * An {@link ObjectFilter ObjectFilter} for filtering out unwanted {@link EnumeratedType
 * EnumeratedType} objects. It compares against an array of allowed types, optionally converting
 * each object to its type first through an {@link ObjectFilter ObjectFilter}.
 *
 * @see EnumeratedType
 */
public class EnumeratedTypeFilter implements ObjectFilter {
	private EnumeratedType[] _allowed = null;
	private ObjectFilter _typeFactory = null;

	/** Constructs the filter. * */
	public EnumeratedTypeFilter(EnumeratedType[] allowed) {
		this(allowed, null);
	}

	/** Constructs the filter. * */
	public EnumeratedTypeFilter(EnumeratedType[] allowed, ObjectFilter typeFactory) {
		super();
		// Rejected up front so filter can loop without a null check; null elements would still
		// fail there.
		if (allowed == null) {
			throw new ProgrammerException("Array cannot be null");
		}
		_allowed = allowed;
		_typeFactory = typeFactory;
	}

	/**
	 * Returns <code>obj</code> if it is of an allowed type or <code>null</code> if not.
	 */
	public Object filter(Object obj) {
		if (obj == null) {
			return null;
		}
		EnumeratedType et;
		try {
			// The type factory maps obj to its EnumeratedType, but obj itself, not the mapped
			// value, is returned when allowed.
			et = (EnumeratedType) ((_typeFactory != null) ? _typeFactory.filter(obj) : obj);
		} catch (ClassCastException e) {
			throw new ProgrammerException("Object must be EnumeratedType", e);
		}
		int n = _allowed.length;
		for (int i = 0; i < n; i++) {
			// Identity comparison, as EnumeratedType.equals is final; a null et simply matches
			// nothing.
			if (_allowed[i].equals(et)) {
				return obj;
			}
		}
		return null;
	}
}
