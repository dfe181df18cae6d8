package com.solneno.cadpdm;

import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class, and others that let you implement OperationElementFilter, are a
 * means to avoid coupling the code in com.solneno.cadpdm to the FilterManager.
 * You can get filters from the FilterManager, or you can make them in place by
 * instantiating an OperationElementFilter, and a couple of its friends. These
 * are not coupled to a particular adapter, so they only cover generic filtering
 * functions.
 */

public class OperationElementFilter implements OperationElementSimpleFilter, FilterOptionMap {
    
    // The filter identifier.
    private String _name = null; 
    /**
     * A null id is stored for empty input, and getId maps it back to "".
     */
    private String _id   = null; 
    
    // The condition to be evaluated to see if the filter applies.
    private OperationElementFilterCondition _condition = null;
    
    // The actions to take for true and/or false conditions.
    // There can be more than one action since the user can be allowed
    // to form any number of ways to aggregate filters. So the whole
    // thing gets evaluated the same way for all.
    private List _actions = new ArrayList(2);
    
    // This is added to support attaching parameters to filters, for example,
    // the names of attributes to use as attributes.
    private Map _filterOptions = null;
      
    public OperationElementFilter() {
    }
    
    public OperationElementFilter(OperationElementFilterCondition cond, 
                                  OperationElementFilterAction act) {
        _condition = cond;
        // A null action is dropped, so the action list never holds nulls.
        if (act != null) {
            _actions.add(act);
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
    
    /** Evaluate a filter to see if it applies and if so perform its action. */
    public void evaluate(OperationElement parent, 
                         CADRelation rel, 
                         OperationElement elem) throws com.solneno.cadpdm.CADPDMException {
        ThreeState result = evaluateCondition(parent, rel, elem);
        // An UNKNOWN result skips every action. Each action then decides for itself whether TRUE
        // or FALSE triggers it.
        if (!result.isUnknown()) {
            Iterator iter = getActionIterator();
            while (iter.hasNext()) {
                OperationElementFilterAction action =
                (OperationElementFilterAction) iter.next();
                // An action can be triggered by the result of the condition,
                // or by the opposite.
                action.evaluate(result, parent, rel, elem);
            }
        }
    }
    
    
    /** Get the filter's Condition. */
    public OperationElementFilterCondition getCondition() {
        return _condition;
    }
       
    /** Set the filter's Condition. */
    public void setCondition(OperationElementFilterCondition cond) {
        _condition = cond;
    }

    /** Add an action to this filter. */
    public void addAction(OperationElementFilterAction act) {
        if (act != null ) {
            _actions.add(act);
        }
    }
     
    /** Get an iterator over the actions. */
    public Iterator getActionIterator() {
        return _actions.iterator();
    }
    
    /** Evaluate a filter to see if it applies without performing its action. */
    public ThreeState evaluateCondition(OperationElement parent, 
                                        CADRelation rel, 
                                        OperationElement elem) throws com.solneno.cadpdm.CADPDMException {
        ThreeState result = ThreeState.UNKNOWN;
        // Having no condition means the filter always applies.
        if (_condition == null) {
            result = ThreeState.TRUE;
        } else {
            result = _condition.evaluate(parent, rel, elem);
        }
        return result;
    }
    
    public java.lang.Object getFilterOption(java.lang.Object key) {
        Object result = null;
        if (_filterOptions != null) {
            result = _filterOptions.get(key);
        }
        return result;
    }
    
    public void setFilterOption(java.lang.Object key, java.lang.Object value) {
        // The map is created lazily under a lock so concurrent first calls create it only once.
        if ( _filterOptions == null) {
            synchronized(this) {
                if (_filterOptions == null) {
                    _filterOptions = new HashMap(5);
                }
            }
        }
        // The put itself is not synchronized.
        _filterOptions.put(key, value);
    }
    
    public String toString() {
        return getName();
    }
    
}
