package com.solneno.cadpdm.pe;

/**
 * Model item id and assembly feature type of a component.
 */
public interface PECADRelation {

	public static final int INVALID_MODELITEM_ID = -1;

	//  Constants for assembly feature types
	public static final int ALF = 1;
	public static final int FLEXIBLE = 2;
	/**
	 * Equals ALF plus FLEXIBLE, that is 1 + 2 = 3, for a feature that is both.
	 */
	public static final int ALFFLEXIBLE = 3;

	/**
	 * Set the ModelItemID for this component
	 * @param modelItemID
	 */
	public void setModelItemID(int modelItemID);

	public int getModelItemID();

	/**
	 * Set the type of feature that corresponds to this component.
	 * Valid types are given above.
	 * @param featureType
	 */
	public void setAssemblyFeature(int featureType);

	public int getAssemblyFeature();
}
