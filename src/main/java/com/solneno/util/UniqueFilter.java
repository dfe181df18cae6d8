/*
 * Filter that lets each key through at most once, keeping the keys it has seen in a set for the
 * life of the instance. An optional pre-filter transforms the input. A key filter derives the
 * comparison key, or the object itself is the key. Either one result filter or a chain of
 * alternative filters produces the returned value.
 */
package com.solneno.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Compares filter result with previous results.  Returns only unique values
 */

public class UniqueFilter implements ObjectFilter {
  private Set _previousKeys = new HashSet();
  private ObjectFilter _filter = null;
  private ObjectFilter _keyFilter = null;
  private ObjectFilter _resultFilter = null;
  private Collection _orFilters = null;

  /**
   * Uniques compares on the object directly
   */
  public UniqueFilter() {
    // Delegates with nulls, so both the key and the result are the object itself.
    this(null, null);
  }

  public UniqueFilter(ObjectFilter filter) {
    _filter = filter;
  }

  public UniqueFilter(ObjectFilter keyFilter, ObjectFilter resultFilter) {
    _keyFilter = keyFilter;
    _resultFilter = resultFilter;
  }

  public UniqueFilter(ObjectFilter keyFilter, ObjectFilter resultFilter1, ObjectFilter resultFilter2) {
    _keyFilter = keyFilter;
    if(_orFilters ==null){
      _orFilters = new ArrayList();
    }
    _orFilters.add(resultFilter1);
    _orFilters.add(resultFilter2);
  }

  public Object
  filter(Object obj) {
    if(obj == null)
      return null;

    if(_filter != null)
      obj = _filter.filter(obj);

    Object key = (_keyFilter != null) ? _keyFilter.filter(obj) : obj;
    Object result = null;
    // A null key is never passed, and an already-seen key yields null.
    if (key!=null && !_previousKeys.contains(key)) {
      result = (_resultFilter !=null) ? _resultFilter.filter(obj) : obj;
      // Alternatives replace the single-result value, and the first non-null one wins. For
      // example, if the first returns null and the second returns x, then x is returned.
      if(_orFilters !=null){
        Iterator iter = _orFilters.iterator();
        while(iter.hasNext()) {
          ObjectFilter objFilter = (ObjectFilter)iter.next();
          result = objFilter.filter(obj);
          if(result !=null){
            break;
          }
        }
      }

      // A key is recorded only when something is returned, so that key can still pass later.
      if(result !=null){
          _previousKeys.add(key);
      }
    }
    return result;
  }
}
