package com.solneno.cadpdm;

import com.solneno.util.ThreeState;

/**
 * Maps integer relation types to names, allowed CAD types and requirement rules.
 */
public interface RelationMediator {

	String getRelationName(int relationType);

	String allowedChildCADTypes(int relationType);

	String allowedParentCADTypes(int relationType);

	boolean isRequiredRelation(int relationType);

	/**
	 * Three-state, so "unknown" is kept apart from yes and no.
	 */
	ThreeState isRelRequiredInBOM(int relationType);

	/**
	 * Relation data to be filled in the Occ relation data Master Values list.
	 */
	Object[] getNonNativeMasterRelData();
	
	/**
	 * Relation data to be filled in the Occ relation data Local Values list.
	 */
	Object[] getNonNativeNonMasterRelData();

}
