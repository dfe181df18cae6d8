package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.OperationElement;
import com.solneno.util.Descriptor;

import java.util.Collection;

/**
 * This is the interface for Teamcenter SOA specific methods that must
 * be implemented by Teamcenter SOA descriptor classes.
 */
public interface SOADescriptor {

	/**
	 * The abstraction/type corresponding to the SOA descriptor type of implementers
	 * @return Descriptor the abstraction/type corresponding to the SOA descriptor
	 */
	Descriptor getDescriptorType();

	/**
	 * Implementers will always return at least an empty collection, never null
	 * 
	 * @param  requiredPrimaryDescriptor the type of the primary descriptor whose secondary descriptors 
	 * are desired
	 * 
	 * @return Collection of abstractions/types corresponding to the SOA secondary descriptors 
	 * of the specified primary descriptor type. Unless implementers don't aggregate their SOA 
	 * secondary descriptors, this request returns only secondary descriptors whose parent descriptor type
	 * equals the type of the implementing primary descriptor <code>requiredPrimaryDescriptor</code>.
	 */
	public Collection<SecondaryDescriptor> getSecondaryDescriptors(String requiredPrimaryDescriptor);
	
	/**
	 * Implementers decide what is reloaded; this interface only declares the call.
	 */
	public void refresh();
	
	/**
	 * Loads the descriptors from the deep copy data.
	 * @param deepCopyDataHelper
	 */
	public void loadDescriptorsFromDeepCopyData(SOADeepCopyDataHelper deepCopyDataHelper);
	
	/**
	 * Tells callers whether operation input types must come from deep copy data before
	 * loadDescriptorsFromDeepCopyData is used.
	 */
	public boolean needsOperationInputTypesFromDeepCopy();

    /**
     * Determines whether descriptions for the property represented by the implementing SOA
     * localized primary descriptor have been previously loaded and cached by the latter
     * @param propertyName the name of the property
     * @return <code>true</code> if and only if property description(s) have been previously
     * loaded for the property named <code>propertyName</code>
     */
    public boolean hasPropertyDescriptionsLoaded(String propertyName);

    /**
     * Determines whether descriptions for the property has been previously
     * loaded for the <code>propertyOperationElement</code>
     * @param propertyOperationElement 
     * @return <code>true</code> if and only if property description(s) have been previously
     * loaded for the property represented by <code>propertyOperationElement</code>
     */
    boolean hasPropertyDescriptionsLoaded(OperationElement propertyOperationElement);
}
