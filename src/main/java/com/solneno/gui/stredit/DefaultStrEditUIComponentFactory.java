package com.solneno.gui.stredit;

import com.solneno.util.ObjectUtil;
import com.solneno.util.PropertyListObjectFactory;

import java.util.ResourceBundle;

/**
 * A barebones implementation of the interface that takes the two required arguments: the
 * class to use and the used for "copy from" functions. It uses an exact class match in
 * canCopyFrom instead of isInstance.
 */
public class DefaultStrEditUIComponentFactory implements StrEditUIComponentFactory {
	/** For getting a default name for the display name */
	private ResourceBundle _resources = null;
	/** The display name, or null to use the default name */
	private String _name = null;
	/** To name of the column to put the component in */
	private String _column = null;
	/** The class to create new components for */
	private Class _clazz = null;
	/**
	 * The indirect class allowing "copy from" to other ReferenceComponents
	 */
	private Class _indirectClazz = null;
	/**
	 * Create the factory
	 * @param name the string to use for a display name; if not set/empty then the
	 * component's default is kept
	 * @param clazz the name of the class to create instances of
	 * @param indirectClazz the name of the class which allows "copy from"
	 * @throws ClassNotFoundException in case either class can't be found
	 */
	public DefaultStrEditUIComponentFactory(String name, String clazz, String indirectClazz)
							throws ClassNotFoundException {
		// Empty names are stored as null, so new components keep their own default name.
		if (ObjectUtil.isEmpty(name)) name = null;
		_name = name;
		_clazz = Class.forName(clazz);
		_indirectClazz = Class.forName(indirectClazz);
	}
	/**
	 * Create the factory with the name to be retrieved from the resource bundle under the
	 * key className.lblRefName.
	 * @param rb the resource bundle to get the name from and to give to new components
	 * @param clazz the name of the class to create instances of
	 * @param indirectClazz the name of the class which allows "copy from"
	 * @throws ClassNotFoundException in case the class can't be found
	 */
	public DefaultStrEditUIComponentFactory(ResourceBundle rb, String clazz, String indirectClazz)
							throws ClassNotFoundException {
		_resources = rb;
		_clazz = Class.forName(clazz);
		_indirectClazz = Class.forName(indirectClazz);
		// Example: for class "a.B" the key is "a.B.lblRefName". getString throws
		// MissingResourceException if the key is absent.
		String key = clazz + "." + "lblRefName";
		_name = rb.getString(key);
		if (ObjectUtil.isEmpty(_name)) _name = null;
	}
	/**
	 * Create the factory
	 * @param name the string to use for a display name
	 * @param rb the resource bundle to give to new components
	 * @param clazz the name of the class to create instances of
	 * @param indirectClazz the name of the class which allows "copy from"
	 * @throws ClassNotFoundException in case the class can't be found
	 */
	public DefaultStrEditUIComponentFactory(String name, ResourceBundle rb, String clazz, String indirectClazz)
							throws ClassNotFoundException {
		_resources = rb;
		if (ObjectUtil.isEmpty(name)) name = null;
		_name = name;
		_clazz = Class.forName(clazz);
		_indirectClazz = Class.forName(indirectClazz);
	}
	/**
	 * Get the name displayed in the dropdown.
	 * @return the display name
	 */
	public String getDisplayName() {
		return _name;
	}
	/**
	 * Create a new StrEditUIComponent
	 * @return the component to use in the table editor
	 */
	public StrEditUIComponent newStrEditUIComponent() {
		// The class must implement StrEditUIComponent, or this cast fails.
		StrEditUIComponent result = (StrEditUIComponent) PropertyListObjectFactory.newInstance(_clazz);
		String name = getDisplayName();
		if (name != null) result.setReferenceName(name);
		if (_resources != null) result.setResourceBundle(_resources);
		return result;
	}
	/**
	 * Determine if this component can be used to copy from another.
	 * @param comp the possible component to copy from
	 * @return true if this component can be used
	 */
	public boolean canCopyFrom(Object comp) {
		// Matches the exact class only, so a subclass of _indirectClazz is refused. A null comp
		// throws.
		return comp.getClass().equals(_indirectClazz);
	}
	/**
	 * Get the display string in the dropdown
	 * @return the name
	 */
	public String toString() {
		String result = getDisplayName();
		if (result == null) result = "";
		return result;
	}
}
