package com.solneno.gui;

/**
 * <p>Objects that implement this interface provides an API to get
 * {@link JProperty}s on an object to be mapped to a GUI display field.</p>
 *
 */
public interface MultiFieldKeyProperty
{

    /**
     * This is the value being set for this property.
     * Drill down key property.
     */
    public void setMFKProperty(boolean isPropertySetForThisField);

    /**
     * Adds the listener to receive notification when an event of interest takes place for this PropertyFactory.
     */
    public void addMultiFieldKeyPropListener();

}
