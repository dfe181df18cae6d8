package com.solneno.cadpdm;

import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OperationElementFilterList implements OperationElementSimpleFilter, FilterOptionMap {
    
    // The filter identifier.
    private String _name = null; 
    private String _id   = null; 
    
    // Protected so that subclasses can extend the list.
    protected List _filters = new ArrayList(4);
    
    // The constraints on the filter options.
    private Map _filterOptions = null;
    
    /** Creates a new instance of OperationElementFilterList */
    public OperationElementFilterList() {
    }
    
    public OperationElementFilterList(Collection filters) {
        if (filters != null) {
            // This is a shallow copy, so later changes to the source collection do not affect this
            // list.
            _filters.addAll(filters); // Copy them, that's all.
        }
    }
    
    /** Get the filter's name id. */
    public java.lang.String getName() {return (_name == null) ? "" : _name; }
    
    /** Set the Filter's name. */
    public void setName(java.lang.String name) { _name = (ObjectUtil.isEmpty(name))? null : name; }
    
    /** Get the filter's id. */
    public java.lang.String getId() {return (_id == null) ? "" : _id; }
    
    /** Set the Filter's ID. */
    public void setId(java.lang.String id) { _id = (ObjectUtil.isEmpty(id))? null : id; }
    
    /* Let's the filter list act like a  filter, evaluating all its filters. */
    public void evaluate(OperationElement parent, CADRelation rel, OperationElement elem) throws com.solneno.cadpdm.CADPDMException {
        // Filters run in insertion order, and every filter is evaluated; there is no
        // short-circuit.
        Iterator iter = getFilterIterator();
        while (iter.hasNext()) {
            OperationElementSimpleFilter f =
                (OperationElementSimpleFilter) iter.next();
            f.evaluate(parent, rel, elem);
        }            
    }
    
    /** Add a filter to this list */
    public void addFilter(OperationElementSimpleFilter f) {
        if (f != null) {
            _filters.add(f);
        }
    }
    
    public Iterator getFilterIterator() {
        return _filters.iterator();
    }
    
    public boolean isEmpty() {
        return _filters.isEmpty();
    }
    
    // Look for the named option, then return it to the caller. If it is not set
    // on this list, the filters in the list are checked, and the last one found is used.
    public Object getFilterOption(Object key) {
        Object result = null;
        if (_filterOptions != null) {
            result = _filterOptions.get(key);
        }
        // An option set on the list takes precedence over options on its filters.
        if (result == null) {
            int n = _filters.size();
            for (int i=0; i< n; i++) {
                Object f = _filters.get(i);
                if (f instanceof FilterOptionMap) {
                    Object value = ((FilterOptionMap)f).getFilterOption(key);
                    if (value != null) {
                        // No break here, so when several filters define the key, the last one in
                        // list order wins.
                        result = value;
                    }
                }
            }
        }
        return result;
    }
    
    // See above.
    public void setFilterOption(Object key, Object value) {
        if ( _filterOptions == null) {
            synchronized(this) {
                if (_filterOptions == null) {
                    _filterOptions = new HashMap(5);
                }
            }
        }
        _filterOptions.put(key, value);
    }

    public void clear() {
        _filters.clear();
        // Options set on the list are discarded as well as the filters.
        _filterOptions = null;
    }
    
    public String toString() {
        return getName();
    }
    
    public boolean hasRequiredItemFilter() {
        boolean result = false;
        String reqItemFilterName = null;
        // When the manager is unavailable, the lookup yields no name and the result is false.
        try {
            reqItemFilterName = ServiceManagerHolder.get().getFilterManager().getRequiredItemFilterName();
        } catch (Exception e) {
            // swallow it.
        }
        if (reqItemFilterName != null) {
            result = isFilterPresent(reqItemFilterName);
        }
        return result;
    }
    
    public boolean hasNoDrawings() {
        boolean result = false;
        String noDrawingFilterName = null;
        try {
            noDrawingFilterName = ServiceManagerHolder.get().getFilterManager().getNoDrawingsFilterName();
        } catch (Exception e) {
            // swallow it.
        }
        if (noDrawingFilterName != null) {
            result = isFilterPresent(noDrawingFilterName);
        }
        return result;
    }
    
    public boolean hasNoImpliedDrawing() {
        boolean result = false;
        String noImpliedDrwFilterName = null;
        try {
            noImpliedDrwFilterName = ServiceManagerHolder.get().getFilterManager().getNoImpliedDrawingsFilterName();
        } catch (Exception e) {
            // swallow it.
        }
        if (noImpliedDrwFilterName != null) {
            result = isFilterPresent(noImpliedDrwFilterName);
        }
        return result;
    }
    
    private boolean isFilterPresent(String filterName) {
        boolean result = false;
        Iterator iter = getFilterIterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            // Entries added through the constructor are not type checked, so they are tested here.
            if (!(obj instanceof OperationElementSimpleFilter)) {
                continue;
            }
            OperationElementSimpleFilter filter = (OperationElementSimpleFilter) obj;
            // The match is made on the filter id, ignoring case, not on the name.
            if (filterName.equalsIgnoreCase(filter.getId())) {
                result = true;
                break;
            }
        }
        return result;        
    }
}
