/*
 * Decides whether a table filter list removes an element by building one composite condition and
 * evaluating it for that element alone. Each filter's condition is sorted by class into a group:
 * CAD type, later revision or version, checked-out or released status, and new or modified in
 * session are each ORed together, and every other condition goes into an AND group. These groups
 * and an empty NOT condition all sit under one top-level AND. The element is filtered out only
 * when the whole result is FALSE.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilter;
import com.solneno.cadpdm.OperationElementFilterCondition;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

import java.util.Iterator;

/** This class provides support for table filter conditions in a dependency tree.
 */
public class DependencyTableFilterCondition extends AbstractOperationElementFilterCondition {

  
    /** Returns true if the combined conditions of the filters evaluate to false
     * for this element, i.e. the element is to be filtered out.
     */
    public static boolean filterElement(OperationElementFilterList filters, OperationElement elem) {
    	
    	boolean filterElement = false;
    	
        //================================================================
        // combine filters
        //
        // and or .. or .. .. and not
        //================================================================
        LogicalAndFilterCondition cond = new LogicalAndFilterCondition();
        LogicalAndFilterCondition andCond = new LogicalAndFilterCondition();
        cond.addCondition(andCond);
        LogicalOrFilterCondition orCond = new LogicalOrFilterCondition();
        cond.addCondition(orCond);
        LogicalOrFilterCondition orCondState = new LogicalOrFilterCondition();
        cond.addCondition(orCondState);
        LogicalOrFilterCondition orCondStatus = new LogicalOrFilterCondition();
        cond.addCondition(orCondStatus);
        LogicalOrFilterCondition orNewerRevisionVersion = new LogicalOrFilterCondition();
        cond.addCondition(orNewerRevisionVersion);
        LogicalNotFilterCondition notCond = new LogicalNotFilterCondition();
        cond.addCondition(notCond);
        
        ThreeState condition = ThreeState.UNKNOWN;
        
        Iterator fIter = filters.getFilterIterator();
        while (fIter.hasNext()) {
            // Every entry is cast to OperationElementFilter; a nested list in the table filters
            // would throw ClassCastException here.
            OperationElementFilter f = (OperationElementFilter) fIter.next();
            OperationElementFilterCondition conditionType = f.getCondition();
            if (conditionType instanceof CADTypeFilterCondition) {
            	orCond.addCondition(conditionType);
            } else if (conditionType instanceof LaterRevisionFilterCondition || 
            		conditionType instanceof LaterVersionFilterCondition) {
            	orNewerRevisionVersion.addCondition(conditionType);
            } else if (conditionType instanceof CheckedOutByUserFilterCondition || 
            		conditionType instanceof CheckedOutByOtherUserFilterCondition || 
            		conditionType instanceof AbstractReleasedFilter) {
            	orCondStatus.addCondition(conditionType);
            } else if (conditionType instanceof NewInSessionFilterCondition ||
            		conditionType instanceof ModifiedInSessionFilterCondition) {
            	
            	orCondState.addCondition(conditionType);
            } else {
            	andCond.addCondition(conditionType);
            }
        }
        try {
			// Parent and relation are passed as null because table filtering looks at the element
			// alone.
			condition = cond.evaluate(null, null, elem);
		} catch (CADPDMException e) {
			// A failure is logged at debug level and the condition stays UNKNOWN, so the element
			// is kept.
			LogHolder.debug(e);
		}
		
		// UNKNOWN and TRUE both keep the element; only a definite FALSE removes it.
		if (condition.isFalse()) {
			filterElement = true;
		}
		
		return filterElement;
    }
    
	@Override
	public ThreeState evaluate(OperationElement parent, CADRelation rel,
			OperationElement elem) throws CADPDMException {
        return null;
	}
}
