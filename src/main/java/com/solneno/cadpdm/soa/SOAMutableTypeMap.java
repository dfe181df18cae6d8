/*
 * Write-only interface for setting up a type map from command-line options. It assigns dependency
 * type names and the CAD types each one covers for the master, suppressed, excluded and UDF kinds.
 * It also sets per-CAD-type item and named-reference defaults, view types for source and target
 * pairs, and BOM note settings. It declares only setters, so reading the map is left to the
 * implementing class.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADType;

/**
 * Interface class used to set up the type map through various command line
 * options.
 */
public interface SOAMutableTypeMap {
	public void setDependencyType(String type);
	
	public void setMasterDependencyType(String type);
	public void setMasterDependencyCADTypes(CADType[] cadTypes);
	
	public void setSuppressedDependencyType(String type);
	
	public void setExcludeDependencyType(String type);
	
	public void setSuppressedDependencyCADTypes(
			CADType[] cadTypes);
	
	public void setExcludeDependencyCADTypes(
			CADType[] cadTypes);
	
	public void setUDFDependencyType(String type);
	
	public void setUDFDependencyCADTypes(CADType[] cadTypes);
	
	public void setUDFSrcDependencyType(String type);
	
	public void setUDFSrcDependencyCADTypes(CADType[] cadTypes);
	
	public void setUDFRefDependencyType(String type);
	
	public void setUDFRefDependencyCADTypes(
			CADType[] cadTypes);
	
	public void setItemTypeDefault(String cadType,
			String itemType);
	
	public void setNamedRefType(String cadType,
			String namedRefType);
	
	public void setViewTypes(CADType sourceType,
			CADType targetType, String[] viewTypes);
	
	public void setCADOccIdentifierNoteType(String noteType);
	
	public void setNoteInfo(CADType parentType,
			CADType childType, SOABOMNoteInfo[] noteInfo);
}
