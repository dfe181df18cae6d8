package com.solneno.cadpdm.soa;

import com.solneno.util.Descriptor;

import java.util.Collection;
import java.util.HashMap;

/**
 * The DescriptorType for Save As and related actions.
 */
public class SOASaveAsDescriptor extends SOAAbstractDescriptor {
    
    
    /**
     * An instance field, so each descriptor keeps its own secondary-descriptor map.
     */
    private HashMap<String, Collection<SecondaryDescriptor>> _saveAsPropDescMap = new HashMap<String, Collection<SecondaryDescriptor>>();
   
    @Override
    public Descriptor getDescriptorType(){
        return Descriptor.SAVEAS;
    }

    
    @Override
    protected HashMap<String, Collection<SecondaryDescriptor>> getDescriptorMap() {
        return _saveAsPropDescMap;
    }

    /**
     * Return the name of the checkout property used for SaveAs.
     * 
     * @return String the property name.
     */
    @Override
    protected String getfnd0CheckoutPropertyName() {
        // Checkout property name read for Save As, kept apart from other actions' checkout
        // properties.
        return "fnd0CheckoutOnSaveAs";
    }  
    
    /**
     * Check to see whether we need the deep copy data object types as the operation input types for this
     * descriptor.
     * 
     * @return true.
     */
    @Override
    public boolean needsOperationInputTypesFromDeepCopy() {
        // Always true, so this descriptor's operation input types come from the deep copy data
        // object types.
        return true;
    }
}
