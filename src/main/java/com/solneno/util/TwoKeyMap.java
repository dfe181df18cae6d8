/*
 * Stores each value under two independent keys by keeping two HashMaps, one per key, which put
 * fills in step. Lookups go to one map or the other. Size, emptiness and value iteration read only
 * the first map, so they count entries by key1.
 */
package com.solneno.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A Map container with two keys associated with a single value.
 */

public class TwoKeyMap 
{
  public 
  TwoKeyMap() 
  {
    _map1  = new HashMap();
    _map2  = new HashMap(); 
  }

  public 
  TwoKeyMap(int initialCapacity) 
  {
    _map1  = new HashMap(initialCapacity);
    _map2  = new HashMap(initialCapacity);
  }

  public 
  TwoKeyMap(int initialCapacity, float loadFactor) 
  {
    _map1  = new HashMap(initialCapacity, loadFactor);
    _map2  = new HashMap(initialCapacity, loadFactor);
  }

  public Object 
  put(Object key1, Object key2, Object value)
  throws ProgrammerException
  {
    // Both maps are written before any check, so when put throws, the new value is already stored
    // under both keys.
    Object oldValue1 = _map1.put(key1, value);
    Object oldValue2 = _map2.put(key2, value);
    // Old values are compared by reference. For example, put(a,b,w) after put(a,b,v) returns v
    // without error, while put(a,c,w) finds v under a but nothing under c and throws.
    if (oldValue1 != oldValue2) {
      if(oldValue1 !=null && oldValue2 !=null) {
        throw new ProgrammerException("Different value objects for key1=\"" + key1 + "\", key2=\"" + key2 +
                                "\" are in the TwoKeyMap");
      }
      if (oldValue1 != null) {
        throw new ProgrammerException("Key1=\"" + key1 + "\" already in the map, key2=\"" + key2 + "\" is not");
      }
      else {
        throw new ProgrammerException("key2=\"" + key2 + "\" already in the map, key1=\"" + key1 + "\" is not");
      }
    }
    return oldValue1;
  }

  public boolean 
  containsKey1(Object key1)
  {
    return _map1.containsKey(key1);
  }
  
  public boolean 
  containsKey2(Object key2)
  {
    return _map2.containsKey(key2);
  }
  
  public Object 
  getByKey1(Object key1)
  {
    return _map1.get(key1);
  }

  public Object 
  getByKey2(Object key2)
  {
    return _map2.get(key2);
  }

  public Iterator 
  getValueIterator()
  {
    // Values come from the key1 map only, so each stored pair is visited once.
    return new ImmutableIterator(_map1.values().iterator());
  }
  
  public int
  getSize()
  {
    return _map1.size();
  }

  public boolean isEmpty()
  {
    return _map1.isEmpty();
  }
  
  private Map _map1;
  private Map _map2;
}
