/*
 * Works as a marker condition: evaluate always returns UNKNOWN, and its static
 * INCLUDE_DRW_CONDITION object serves as the key that isIncludeDRWConditionPresent looks up in a
 * FilterOptionMap.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.FilterOptionMap;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ThreeState;

public class IncludeDrawingsFilterCondition extends AbstractOperationElementFilterCondition {
    /**
     * A plain Object used only as a lookup key, so nothing else can match it by value.
     */
    public static final Object INCLUDE_DRW_CONDITION = new Object();

    public IncludeDrawingsFilterCondition() {
    }
    
    @Override
    public ThreeState evaluate(OperationElement parent, CADRelation rel, OperationElement elem) {
        
        return ThreeState.UNKNOWN;
    }
    
    public static boolean isIncludeDRWConditionPresent(FilterOptionMap f) {
        boolean result = false;
        // A null map means the option is absent, so the result stays false.
        if (f != null) {
            result = f.getFilterOption(INCLUDE_DRW_CONDITION) != null;
        }
        return result;
    }

}
