package com.solneno.cadpdm;

import com.solneno.util.Descriptor;

/**
 * The object that implement this interface will be used to filter save actions.
 * 
 */
public interface SaveActionFilterCondition
{
    Descriptor getDescriptor();
}
