/*
 * Decides whether an element is an implied drawing, that is a drawing reached other than as a
 * child type its relation explicitly allows. With a relation the answer comes from the relation
 * code and the element's CAD type. With neither parent nor relation, the element counts as implied
 * when isDrawing accepts it. A parent without a relation gives UNKNOWN.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.RelationType;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

public class ImpliedDrawingFilterCondition extends AbstractOperationElementFilterCondition {
    public ImpliedDrawingFilterCondition() {
    }
    
    @Override
    public ThreeState evaluate(OperationElement parent, CADRelation rel, OperationElement elem) {
        
        ThreeState result = ThreeState.UNKNOWN;
                
        if (rel != null) {
            int relCode = rel.getRelationCode();

            result = isImpliedDrawing(relCode, elem.getCADIdentifier().getCADType().toString());
        } else {
            // rel is already null in this branch, so only a missing parent matters; a parent with
            // no relation leaves UNKNOWN.
            if (parent == null && rel == null) {
                if (isDrawing(elem)) {
                    result = ThreeState.TRUE;
                }
            }
        }
        
        LogHolder.log(4, "ImpliedDrawingFilterCondition: ", result);
        return result;
    }
    
    /**
     * Non-drawing types give UNKNOWN. A drawing gives FALSE only when the relation is not a
     * dependency and it allows this child CAD type, and TRUE in every other case, such as any
     * drawing under a dependency relation.
     */
    public static ThreeState isImpliedDrawing(int relCode, String cadType) {
        ThreeState result = ThreeState.UNKNOWN;
        
        if (cadType.equalsIgnoreCase("slddrw") || cadType.equalsIgnoreCase("DRW")) {
            //=============================================================
            // A drawing explicitly allowed as a child of this relation
            // is not an implied drawing
            //=============================================================
            if (relCode != RelationType.DEPENDENCY_INT && 
            		RelationType.isChildCADTypeAllowedforRelation(relCode, cadType.toString())) {
            	
            	result = ThreeState.FALSE;
            } else {
            	result = ThreeState.TRUE;
            }
        }
    
        return result;
    }
}
