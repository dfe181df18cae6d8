package com.solneno.cadpdm.soa;

import com.solneno.util.Descriptor;

import java.util.Collection;
import java.util.HashMap;

/**
 * Defines the create descriptor command which attempts to checkout the object
 * when it is created.
 */
public class SOACreateDescriptor extends SOAAbstractDescriptor 
{
    /**
     * Secondary descriptors for create, keyed by a string; one map per instance.
     */
    private HashMap<String, Collection<SecondaryDescriptor>> _createPropDescMap = new HashMap<String, Collection<SecondaryDescriptor>>();

    public Descriptor getDescriptorType() 
    {
        return Descriptor.CREATE;
    }

    protected HashMap<String, Collection<SecondaryDescriptor>> getDescriptorMap()
    {
    	return _createPropDescMap;
    }
    protected String getfnd0CheckoutPropertyName()
    {
    	// Name of the property used to decide whether a newly created object is checked out.
    	return "fnd0CheckoutOnCreate";
    }
}
