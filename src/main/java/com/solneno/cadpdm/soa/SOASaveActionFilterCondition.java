package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.SaveActionFilterCondition;

/**
 * <p>Callback interface to handle additional filtering for custom objects based on save rules for
 * an operation.</p>
 */
public interface SOASaveActionFilterCondition extends SaveActionFilterCondition
{
    /**
     * Returns whether operElem passes the filter for the given parent attribute.
     */
    public boolean evaluate( OperationElement operElem, SOAAttributeName parentAtr );
}
