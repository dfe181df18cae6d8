/*
 * Decides whether a CAD element passes the hierarchical dependency filters, and builds filter
 * lists with the dependency actions taken out. isAllowedByFilter first lets through absent filter
 * lists, non-native CAD types and master relations. For drawings in check-out, sync or manager
 * operations it then sets a counter action from the implied-drawing and root-parent rules. It
 * finally walks the filter tree, recursing into nested lists, so the last filter whose
 * DependencyFilterAction gives a non-none result decides. getNonDependencyFilter flattens a filter
 * tree into a new list that holds only filters carrying at least one action that is not a
 * DependencyFilterAction.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilter;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

import java.util.Iterator;
import java.util.ResourceBundle;

/** This class provides support for enforcing some or all filter conditions down the hierarchy
 * of objects, but only for dependent objects.
 *
 * However, because of the special implied drawings filter-like condition, these actions can
 * be applied to any operation element.
 *
 */
public class DependencyFilterAction extends AbstractOperationElementFilterAction {

    /**
     * Resource-bundle keys; the localized texts they look up are compared, ignoring case, with
     * each filter's toString() to recognize the implied filters.
     */
    private static final String IMPLIED_FILTER = "com.solneno.cadpdm.DependencyFilterAction.dataImpliedName";
    private static final String IMPLIED_BY_TOP_FILTER = "com.solneno.cadpdm.DependencyFilterAction.dataRootParentImpliedName";
    private static final String REQUIRED_ITEMS_FILTER = "com.solneno.cadpdm.DependencyFilterAction.dataRequiredItemsName";
    
    /** Returns true if and only if this element satisfies all hierarchical filters.
     */
    public static boolean isAllowedByFilter(OperationElementFilterList filters,
            OperationElement parent, CADRelation rel, OperationElement elem)
    throws CADPDMException {
        // A null list means there is nothing to enforce, so the element is allowed.
        if (filters == null) {
            return true;
        }
        
        // Only native CAD types are subject to these filters; any other type is allowed at once.
        if ((elem != null) && (! elem.getCADIdentifier().getCADType().isNativeCAD())) {
        	return true;
        }
        
        // Master relations bypass every dependency filter.
        if ((rel != null) && (rel.isMaster())) {
        	return true;
        }
        
        // 0 = no action, 1 = execute action, 2 = counter action
        int action = EXECUTE_NONE;

		// The CAD type string and the current operation type from the shared ServiceManager select
		// the drawing branch below.
		String cType = elem.getCADIdentifier().getCADType().getString();
		OperationType operationType = ServiceManagerHolder.get().getOperationType();
        
		//===============================================================================
		// Drawings in check out, sync and manager operations are handled here, as they
		// depend on the implied drawing filters even when those are not explicitly in
		// the filter list.
		//===============================================================================
		if ((operationType.isCheckOut() || operationType.isSync() || operationType.isManager()) && 
				(cType.equalsIgnoreCase("slddrw") || cType.equalsIgnoreCase("DRW"))) {
			
			//==========================================================
			// Only set the action if the drawing is in PDM and we are
			// not dealing with our special implied drawing filters.
			//==========================================================
			if (elem.getPDMInfo().isInPDM().isTrue() && (filters.isEmpty() || !isImpliedFilter(filters))) {
				
		        //=======================================================
		        // For a child element, only if it is an implied drawing
		        //=======================================================
		        if (parent != null && rel != null) {
			        // A child drawing in PDM gets the counter action only when
			        // ImpliedDrawingFilterCondition returns TRUE for this relation; FALSE or
			        // UNKNOWN leaves the action at EXECUTE_NONE.
			        ImpliedDrawingFilterCondition filterCond = new ImpliedDrawingFilterCondition();
			        if (filterCond.evaluate(parent, rel, elem).isTrue()) {
						action = EXECUTE_COUNTER_ACTION;	        	
			        }
		        } else {
		        	// With no parent or no relation the element is treated as a root, so a root
		        	// drawing in PDM always gets the counter action.
		        	action = EXECUTE_COUNTER_ACTION;
		        }
			}
	        
	        //===================================================
	        // Child elements under the root parent implied
	        // filter get the counter action
	        //===================================================
	        if (parent != null && rel != null && isImpliedByTopFilter(filters)) {
	        	// Under the root-parent implied filter, a child drawing gets the counter action
	        	// when the root parent condition is among the filters or the relation is a
	        	// dependency, whatever the PDM check above decided.
	        	boolean rootParentFilterOn = RootParentFilterCondition.isRootParentConditionPresent(filters);
	            if (rootParentFilterOn || rel.getRelationCode() == RelationType.DEPENDENCY_INT) {
					action = EXECUTE_COUNTER_ACTION;	                	
	            }
	        }
		}
        
        // Explicit filters run after the preset action and can override it: a preset counter
        // action followed by a filter returning EXECUTE_ACTION ends with the element allowed.
        Iterator filterIter = filters.getFilterIterator();
        while (filterIter.hasNext()) {
            Object f = filterIter.next();
            
            int actionValue = EXECUTE_NONE;
            if (f instanceof OperationElementFilter) {
                actionValue = evaluateActions(
                        (OperationElementFilter) f, parent, rel, elem);
            } else if (f instanceof OperationElementFilterList) {
                actionValue = evaluateActions(
                        (OperationElementFilterList) f, parent, rel, elem);
            }
            // EXECUTE_NONE never overwrites, so the last non-none result in list order wins.
            if (actionValue != EXECUTE_NONE) {
                action = actionValue;
            }
        }
        // EXECUTE_NONE and EXECUTE_ACTION both allow the element; only the counter action rejects
        // it.
        return action != EXECUTE_COUNTER_ACTION;
    }
    
    /**
     * Returns true when any top-level entry matches one of the three implied filter names; nested
     * lists are not searched.
     */
    private static boolean isImpliedFilter(OperationElementFilterList filters) {
        
        boolean result = false;
        
        // Get resource string for testing
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();

        // ResourceBundle.getString throws MissingResourceException if a key is absent from the
        // bundle.
        String impliedFilter = rb.getString(IMPLIED_FILTER);
        String impliedByTopFilter = rb.getString(IMPLIED_BY_TOP_FILTER);
        String requiredItemsFilter = rb.getString(REQUIRED_ITEMS_FILTER);
        
        Iterator filterIter = filters.getFilterIterator();
        while (filterIter.hasNext()) {
            Object f = filterIter.next();

    		if (f.toString().equalsIgnoreCase(impliedFilter) || 
					f.toString().equalsIgnoreCase(impliedByTopFilter) ||
					f.toString().equalsIgnoreCase(requiredItemsFilter)) {
            	result = true;
            	break;
            }
        }

        return result;
    }
    
    /**
     * Same top-level, case-insensitive match as isImpliedFilter, but for the root-parent implied
     * name only.
     */
    private static boolean isImpliedByTopFilter(OperationElementFilterList filters) {
        
        boolean result = false;
        
        // Get resource string for testing
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();

        String impliedByTopFilter = rb.getString(IMPLIED_BY_TOP_FILTER);
        
        Iterator filterIter = filters.getFilterIterator();
        while (filterIter.hasNext()) {
            Object f = filterIter.next();

    		if (f.toString().equalsIgnoreCase(impliedByTopFilter)) {
            	result = true;
            	break;
            }
        }

        return result;
    }
    
    /**
     * Evaluates a nested list with the same rule as the top level: the last non-none result of its
     * entries is returned, or EXECUTE_NONE if all are none.
     */
    private static int evaluateActions(OperationElementFilterList filters,
            OperationElement parent, CADRelation rel, OperationElement elem)
    throws CADPDMException {
        int result = EXECUTE_NONE;
        
        Iterator filterIter = filters.getFilterIterator();
        while (filterIter.hasNext()) {
            Object f = filterIter.next();
            
            int action = EXECUTE_NONE;
            if (f instanceof OperationElementFilter) {
                action = evaluateActions(
                        (OperationElementFilter) f, parent, rel, elem);
            } else if (f instanceof OperationElementFilterList) {
                action = evaluateActions(
                        (OperationElementFilterList) f, parent, rel, elem);
            }
            if (action != EXECUTE_NONE) {
                result = action;
            }
        }
        return result;
    }
    
    /**
     * Evaluates the filter's condition at most once, and only when the first
     * DependencyFilterAction appears; all its dependency actions share that value and other action
     * types are ignored.
     */
    private static int evaluateActions(OperationElementFilter f,
            OperationElement parent, CADRelation rel, OperationElement elem)
    throws CADPDMException {

        int result = EXECUTE_NONE;

        boolean conditionNotEvaluated = true;
        ThreeState condition = ThreeState.UNKNOWN;
        
        Iterator actionIter = f.getActionIterator();
        while (actionIter.hasNext()) {
            Object actionItem = actionIter.next();
            if (actionItem instanceof DependencyFilterAction) {
                if (conditionNotEvaluated) {
                    // The condition may be TRUE, FALSE or UNKNOWN; each action decides from it
                    // what to return.
                    condition = f.evaluateCondition(parent, rel, elem);
                    conditionNotEvaluated = false;
                }
                DependencyFilterAction action = (DependencyFilterAction) actionItem;
                // Results other than the two execute codes fall to default and leave result
                // unchanged, so the last action giving a code decides.
                switch (action.evaluate(condition, parent, rel, elem)) {
                default:
                    break;
                case EXECUTE_ACTION:
                    LogHolder.log(4, "DependencyFilterAction: execute action");
                    result = EXECUTE_ACTION;
                    break;
                case EXECUTE_COUNTER_ACTION:
                    LogHolder.log(4, "DependencyFilterAction: execute counter action");
                    result = EXECUTE_COUNTER_ACTION;
                    break;
                }
            }
        }
        return result;
    }
    
    /** Returns a filter list holding only the filters that have non-dependency actions.
     * Returns null, if there are no such filters.
     */
    public static OperationElementSimpleFilter getNonDependencyFilter(
            OperationElementSimpleFilter f) {
        // An argument that is neither a list nor a filter, including null, is returned unchanged.
        OperationElementSimpleFilter result = f;

        if (f instanceof OperationElementFilterList) {
            OperationElementFilterList fl = new OperationElementFilterList();
            copyNonDependencyFilter((OperationElementFilterList) f, fl);
            // An empty copy becomes null, so callers get null when no filter has a non-dependency
            // action.
            result = fl.isEmpty() ? null : fl;
        } else if (f instanceof OperationElementFilter) {
            OperationElementFilterList fl = new OperationElementFilterList();
            copyNonDependencyFilter((OperationElementFilter) f, fl);
            result = fl.isEmpty() ? null : fl;
        }
        return result;
    }

    /**
     * Flattens the tree: filters from nested lists are added straight to dest, not as sublists.
     */
    private static void copyNonDependencyFilter(
            OperationElementFilterList src, OperationElementFilterList dest) {
        Iterator srcIter = src.getFilterIterator();
        while (srcIter.hasNext()) {
            Object f = srcIter.next();
            if (f instanceof OperationElementFilter) {
                copyNonDependencyFilter((OperationElementFilter) f, dest);
            } else if (f instanceof OperationElementFilterList) {
                copyNonDependencyFilter((OperationElementFilterList) f, dest);
            } else {
                dest.addFilter(src);
            }
        }
    }

    /**
     * Adds src once if it has at least one action that is not a DependencyFilterAction; the break
     * stops duplicates. A filter with only dependency actions, or with no actions, is dropped.
     */
    private static void copyNonDependencyFilter(
            OperationElementFilter src, OperationElementFilterList dest) {
        Iterator actionIter = src.getActionIterator();
        while (actionIter.hasNext()) {
            Object actionItem = actionIter.next();
            if (! (actionItem instanceof DependencyFilterAction)) {
                dest.addFilter(src);
                break;
            }
        }
    }

}
