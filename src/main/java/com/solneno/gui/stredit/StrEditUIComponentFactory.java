package com.solneno.gui.stredit;

/**
 * An interface implemented by StrEditUIComponent factories, used to find a
 * factory capable of constructing components that copy from a component of
 * a certain type.
 * @see StrEditUIComponent
 **/

public interface			StrEditUIComponentFactory
{
	/**
	 * The name of the StrEditUIComponent that this interface can construct. No
	 * default; must be implemented.
	 * @see StrEditUIComponent
	 **/

	public String getDisplayName();

	/**
	 * Allocate a new StrEditUIComponent of the proper subclass. No default; must
	 * be implemented.
	 * @see StrEditUIComponent
	 **/

	public StrEditUIComponent newStrEditUIComponent();

	/**
	 * Return true if this component can copy the given component. No default;
	 * must be implemented.
	 * @see StrEditUIComponent
	 **/

	public boolean canCopyFrom(Object arg);
}
