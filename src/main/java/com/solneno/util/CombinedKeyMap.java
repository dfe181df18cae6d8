package com.solneno.util;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * This class provides two keys to be used for each entry
 * key1, key2 and the value associated with that combination
 * of keys
 */
public class CombinedKeyMap
{
    private LinkedHashMap _combinedMap;
    private LinkedHashMap _map1;
    private LinkedHashMap _map2;

    public CombinedKeyMap()
    {
        _map1 = new LinkedHashMap();
        _map2 = new LinkedHashMap();
        _combinedMap = new LinkedHashMap();
    }

    public CombinedKeyMap(int initialCapacity)
    {
    	_map1 = new LinkedHashMap(initialCapacity);
    	_map2 = new LinkedHashMap(initialCapacity);
    	_combinedMap = new LinkedHashMap(initialCapacity);
    }

    public CombinedKeyMap(int initialCapacity, float loadFactor)
    {
    	_map1 = new LinkedHashMap(initialCapacity, loadFactor);
    	_map2 = new LinkedHashMap(initialCapacity, loadFactor);
    	_combinedMap = new LinkedHashMap(initialCapacity, loadFactor);
    }


    /**
     * Method to add data in this map
     *
     * Each call adds an entry in the combined key map. The combined key
     * is formed from the hashCode of key1 and key2, so if the same
     * combination of keys was used before, the existing value in the
     * internal _combinedMap is overwritten.
     *
     * @param Object key1
     * @param Object key2
     * @param Object value
     * @return Object oldValue     Value which exists if this combination of key1 and key2 was already used
     * @throws ProgrammerException
     */

    public Object put(Object key1, Object key2, Object value) throws ProgrammerException
    {
        // Keys are reduced to hash codes, so two distinct keys with equal hashes share entries. A
        // null key throws NullPointerException.
        Object key1value = key1.hashCode();     // hash code of key1
        Object key2value = key2.hashCode();     // hash code of key2
        // store the two individually for fast lookup
        _map1.put(key1, key1value);
        _map2.put(key2, key2value);
        // now store the two together as the key for the combinedMap
        Object combinedKey = key1value+"___"+key2value;
        return _combinedMap.put(combinedKey, value);
    }

    /**
     * Returns true if the parameter key1 is in use
     */
    public boolean containsKey1(Object key1)
    {
        return _map1.containsKey(key1);
    }

    /**
     * Returns true if the parameter Key2 is in use
     */
    public boolean containsKey2(Object key2)
    {
        return _map2.containsKey(key2);
    }

    /**
     * Given a key1, this method returns the value associated
     * with it as part of the combined key entry.
     * If key1 is not found the method returns null
     */
    public Object getByKey1(Object key1)
    {
        Object value = null;
        // For an unknown key1 the prefix is "null___", so lookups match nothing. The first
        // matching entry in insertion order wins when key1 pairs with several key2 values.
        Object ckey1 = _map1.get(key1) + "___";
        // search the combined set for the item associated with this key
        Iterator iter = _combinedMap.keySet().iterator();
        while(iter.hasNext())
        {
            String key = (String)iter.next();
            // A prefix test with a trailing separator, so hash 1 does not match "12___345".
            if (key.indexOf((String)ckey1) == 0)
            {
                value = _combinedMap.get(key);
                break;
            }
        }
        return value;
    }

    /**
     * Given a key2, this method returns the value associated
     * with it as part of the combined key entry.
     * If key2 is not found the method returns null
     */
    public Object getByKey2(Object key2)
    {
        Object value = null;
        Object ckey2 = "___"+_map2.get(key2);
        // search the combined set for the item associated with this key
        Iterator iter = _combinedMap.keySet().iterator();
        while(iter.hasNext())
        {
            String key = (String)iter.next();
            // This is a suffix test, so for hash 5 the key "12___345" does not match, but a
            // negative hash such as "-5" is still distinguished by the separator.
            if ( key.endsWith((String)ckey2))
            {
                value = _combinedMap.get(key);
                break;
            }
        }
        return value;
    }

    /**
     * This method returns iterator over the value set of the whole map.
     * This can be used like this:
     *
     * Iterator entries = map.getValueIterator();
     * while (entries.hasNext())
     *   {
     *       Object value = entries.next();
     *           // Do something with value
     *               // ...
     *     }
     */
    public Iterator getValueIterator()
    {
        // The wrapper is used so callers cannot remove entries through the iterator.
        return new ImmutableIterator(_combinedMap.values().iterator());
    }


    /**
     * Counts distinct key pairs, not distinct key1 or key2 values.
     */
    public int getSize()
    {
        return _combinedMap.size();
    }

    public boolean isEmpty()
    {
        return _combinedMap.isEmpty();
    }
}
