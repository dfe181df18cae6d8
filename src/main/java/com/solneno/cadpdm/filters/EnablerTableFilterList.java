/*
 * Filter list for table filters that keeps every available choice in _members, in fixed order,
 * while the inherited _filters holds only the enabled subset that the base list evaluates. The
 * constructor taking names resolves them through the table filter manager rather than the general
 * filter manager. Filters are enabled and disabled by id, and a re-enabled filter is inserted
 * where its member order puts it. addFilter and clear keep both lists in step.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.OperationElementFilterManager;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class EnablerTableFilterList extends OperationElementFilterList {
    /**
     * All table filter choices in their fixed order, whether enabled or not.
     */
    private List _members;

    
    public EnablerTableFilterList() {
        _members = new ArrayList(4);
    }
    public EnablerTableFilterList(Collection filters) {
    	this(filters, true);
    }
    public EnablerTableFilterList(Collection filters, boolean enable) {
        // With enable false nothing starts enabled, but every filter is still recorded as a
        // member.
        super(enable ? filters : null);
        
        _members = new ArrayList(4);
        if (filters != null) {
        	_members.addAll(filters);
        }
    }
    
    /**
     * Unknown names are logged and skipped; the others become members and, when enable is true,
     * are also enabled.
     */
    public EnablerTableFilterList(String[] names, boolean enable)
    throws CADPDMException {
        
        OperationElementFilterManager fm = ServiceManagerHolder.get().getTableFilterManager();
        
        _members = new ArrayList(4);
        
        for (int i = 0; i < names.length; ++i) {
            OperationElementSimpleFilter f = fm.getFilter(names[i]);
            if (f == null) {
                LogHolder.log(Log.WARNING, "Cannot find filter named \"",
                        names[i], "\"");
            } else {
            	if(enable) {
                super.addFilter(f);
            	}
                _members.add(f);
            }
        }
    }

    @Override
    public void addFilter(OperationElementSimpleFilter f) {
    	// Null filters are ignored; any other filter is added to both lists.
    	if(f != null) {
    		super.addFilter(f);
    		_members.add(f);
        }
    }
    
    /*=== Member ===*/
    
    @Override
    public void clear() {
        super.clear();
        _members.clear();
    }
    
    public int getMemberSize() {
        return _members.size();
    }
    public Iterator getMemberIterator() {
        return _members.iterator();
    }
    public OperationElementSimpleFilter getMember(int i) {
    	
        return (OperationElementSimpleFilter) _members.get(i);
    }

    /*=== enable/disable ===*/
    
    public boolean isEnabled(String name) {
        // Matches by id, whereas getFilterId below matches by name.
        for (int i = 0, n = _filters.size(); i < n; ++i) {
            OperationElementSimpleFilter f =
                (OperationElementSimpleFilter) _filters.get(i);
            if (name.equals(f.getId())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Searches all members, enabled or not, by name and returns the first match's id; the initial
     * value is returned when none matches.
     */
    public String getFilterId(String name) {
    	int n = _members.size();
    	String filterID = "";
    	for (int i = 0; i < n; ++i) {
    		OperationElementSimpleFilter f = (OperationElementSimpleFilter) _members.get(i);
    		if (name.equals(f.getName())) {
    			filterID = f.getId();
    			break;
    		}
    	}
    	return filterID;
    }
    
    public void setEnabled(String name, boolean enable) {
        // Enabling an already-enabled filter or disabling a disabled one is a no-op, which keeps
        // duplicates out of _filters.
        if (enable == isEnabled(name)) {
            return;
        }
        
        int nMembers = _members.size();
        int nFilters = _filters.size();
        
        if (enable) {
            // add, keeping the members' order
            int member = -1;
            OperationElementSimpleFilter f = null;
            for (int iMembers = 0; iMembers < nMembers; ++iMembers) {
                f = (OperationElementSimpleFilter) _members.get(iMembers);
                if (name.equals(f.getId())) {
                    member = iMembers;
                    break;
                }
            }
            // Ids outside the members list are rejected with a warning.
            if (member == -1) {
                LogHolder.log(Log.WARNING,
                        "Filter " + name + " not a choice, cannot be a default filter");
                return;
            }

            // Example: members [A,B,C,D], enabled [A,D], enable C (member 2): A maps to index 0, D
            // to 3 > 2, so C is inserted at position 1, giving [A,C,D].
            int nextMember = 0;
            for (int iFilters = 0; iFilters < nFilters; ++iFilters) {
                Object fNext = _filters.get(iFilters);
                while (nextMember < nMembers &&
                        fNext != _members.get(nextMember)) {
                    ++nextMember;
                }
                if (nextMember > member) {
                    _filters.add(iFilters, f);
                    LogHolder.debug("Filter ", f, " enabled");
                    return;
                }
            }
            // No enabled filter follows the target in member order, so it is appended.
            if (nextMember <= member) {
                LogHolder.debug("Filter ", f, " enabled");
                _filters.add(f);
            }
        } else {
            // remove
            for (int iFilters = 0; iFilters < nFilters; ++iFilters) {
                OperationElementSimpleFilter f =
                    (OperationElementSimpleFilter) _filters.get(iFilters);
                // Removes only the first match; the filter stays a member and can be enabled
                // again.
                if (name.equals(f.getId())) {
                    _filters.remove(iFilters);
                    LogHolder.debug("Filter ", f, " disabled");
                    return;
                }
            }
        }
    }
    
    /**
     * Resets the enabled list to all members in order, or to none.
     */
    public void setEnabled(boolean enable) {
        _filters.clear();
        if (enable) {
            _filters.addAll(_members);
            LogHolder.debug("All filters enabled");
        } else {
            LogHolder.debug("All filters disabled");
        }
    }

    
}
