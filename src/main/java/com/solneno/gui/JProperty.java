package com.solneno.gui;

import com.solneno.cadpdm.ServiceManagerHolder;

import java.util.EventListener;
import java.util.ResourceBundle;

/** Objects that implement this interface represent properties on an object that can be
  * displayed and edited. For example a title (or 'name' for non-java programmers) or
  * last modified data. Provides a commone way to display property information in a GUI.
  */
public interface JProperty
{
	/** the resource bundle for this property */
	public static final ResourceBundle _rb = ServiceManagerHolder.get().getResourceBundle();

    /** label used to indicate that a field contains different values for multiple selection */
    public static final String LABEL_VARIOUS = "com.solneno.gui.JProperty.lblVarious";

    /**
     * Gets the value of the property.
     * @return The value of the property
     */
    public Object getValue();

    /** 
     * Sets the value of the property.
     * @param value The value of the property. This is always in a UI ready format.
     *      Fore example a String format for a date 
    */
    public void setValue(Object value);

    /**
     * Sets the listener to receive change notification on this proerty.
     *
     * For example, when this property is the value for a field and the field on the opject changes 
     * via a method on the object, this listener will be notified and the field will be changed.
     *
     * Examples of this are Buttons of Checkboxes that may update other fields based on it's value.
     */
    public void addListeners(EventListener[] listeners);

    /** 
     * Sets the tooltip of this property if any
     * @param toolTip  The tooltip
    */
    public void setToolTipText(String toolTip);

    /**
     * Sets the property's value field with LABEL_VARIOUS. This method is invoked when the user has selected to edit
     * mutliple <code>PropertyControls</code> with Value cuntaining different type of values each. In order to indicate
     * that there are different values for this same Value, it is set with LABEL_VARIOUS
     */
	public void setVarious();
    /**
     * Enables or disables the property value field.
     * @param flag TRUE, to enable, FALSE to disable
     */
	public void setEnabled(boolean flag);

	/**
	 * Sets the value for the property without invoking any validation on the <code>Component</code>.
	 * This is only being invoked by the <code>PropertyControl</code> when an external change is made
	 * to the Value. 
	 */
	public void setNonValidatedValue(Object value);
    
	/**
	 * This sets the labelVarious flag on this JProperty.
	 * 1) If the value for this JProperty was set with a property value this flag would be set to false, 
	 *    number false would signify that all of the values set so far for this particular JProperty have
	 *    been the same. 
	 * 2) When the value returned from the BOs for this JProperty is different, then we set the flag to true.
	 *    The flag set to true indicates that at least one of the values that are set for this particular 
	 *    JProperty is different. This is MF edit scenario.
	 */
	public void setVariousFlag(boolean labelPossiblyVarious);
	
	/**
	 * Returns the localized value of the Property. This should be used when saving to the database.
	 * For example the underlying data value for select setup stored in the database should be the 
	 * English value.
	 * The getValue method returns the Value in the language based on the Locale setting on the client
	 * it is still valid setup data. i.e. Not Null String.
	 */
	public Object getLocalizedValue();
    
} // end of interface JProperty.
