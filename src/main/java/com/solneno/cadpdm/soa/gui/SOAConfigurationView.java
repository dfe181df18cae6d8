package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.soa.SOACheckOutCollection;

/**
 * Lets callers toggle the configuration controls and rebind the collection without depending on
 * the Swing panel.
 */
public interface SOAConfigurationView
{
	/**
	 * Enable or disable the Rule Menu.
	 */
	public void setRuleMenuEnabled(boolean enable);

	/** 
	 * Enable or disable the checkbox for treating precise as imprecise.
	 */
	public void setPreciseIsImpreciseEnabled(boolean enable);

	/** 
	 * Enable or disable the checkbox for treating precise as imprecise on the master.
	 */
	public void setPreciseIsImpreciseMasterEnabled(boolean enable);

	/**
	 * Rebinds the view; with reset true the view adopts the collection's configuration, otherwise
	 * the collection adopts the view's.
	 */
	public void setOperationCollection(SOACheckOutCollection collection, boolean reset);
}
