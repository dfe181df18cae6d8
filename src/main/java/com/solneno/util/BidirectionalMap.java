package com.solneno.util;

import java.util.HashMap;
import java.util.Map;

/**
 * One-to-one map that looks up values by key and keys by value.
 */
public class BidirectionalMap<K, V> {

	private Map<K, V> _values = new HashMap<K, V>();
	private Map<V, K> _keys = new HashMap<V, K>();

	/** Pairs key and value, dropping any earlier pair of either. */
	public void put(K key, V value) {
		V oldValue = _values.put(key, value);
		if (oldValue != null) {
			_keys.remove(oldValue);
		}
		K oldKey = _keys.put(value, key);
		// A value moved to a new key leaves no stale entry under its old key; re-putting the same
		// pair keeps it.
		if (oldKey != null && !oldKey.equals(key)) {
			_values.remove(oldKey);
		}
	}

	public V get(K key) {
		return _values.get(key);
	}

	public K getKey(V value) {
		return _keys.get(value);
	}
}
