/*
 * Passes only the dataset-description attribute, under the CREATE descriptor. On each call,
 * evaluate builds an SOAAttributeName from the DATASET_DESC string and returns true only when
 * pdmName equals it.
 */
package com.solneno.cadpdm.soa.actionfilters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOASaveActionFilterCondition;
import com.solneno.util.Descriptor;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

/**
 * @see SOASaveActionFilterCondition
 */
public class ETSSaveActionFilterCondition implements SOASaveActionFilterCondition
{
    /**
     * @see SOASaveActionFilterCondition#getDescriptor()
     */
    public Descriptor getDescriptor()
    {
        return Descriptor.CREATE;
    }

    /**
     * @see SOASaveActionFilterCondition#evaluate(OperationElement, SOAAttributeName)
     */
    @Override
    public boolean evaluate(OperationElement elem, SOAAttributeName pdmName)
    {
        boolean result = false;
        
        try
        {
            // A fresh name is built on every call. If the constructor throws CADPDMException, the
            // catch below logs it at ERROR and the result stays false.
            SOAAttributeName datasetDesc = new SOAAttributeName(
                SOAAttributeName.DATASET_DESC.getString());
            
            // The null check makes a null pdmName yield false rather than reaching equals.
            if ((pdmName != null) && pdmName.equals(datasetDesc))
            {
                result = true;
            }
        }
        catch (CADPDMException e)
        {
            LogHolder.log(Log.ERROR, e);
        }

        return result;
    }
}
