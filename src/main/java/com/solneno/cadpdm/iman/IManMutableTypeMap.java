package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.CADType;

import java.util.ArrayList;

/**
 * IManMutableTypeMap 
 * + public void setDependencyType()
 * + public void setMasterDependencyType()
 * + public void setMasterDependencyCADTypes()
 * + public void setSuppressedDependencyType()
 * + public void setExcludeDependencyType()
 * + public void setSuppressedDependencyCADTypes()
 * + public void setExcludeDependencyCADTypes()
 * + public void setUDFDependencyType()
 * + public void setUDFDependencyCADTypes()
 * + public void setUDFSrcDependencyType()
 * + public void setUDFSrcDependencyCADTypes()
 * + public void setUDFRefDependencyType()
 * + public void setUDFRefDependencyCADTypes()
 * + public void setRelationTypes()
 * + public void setCADTypesForRelType()
 * + public void setItemTypeDefault()
 * + public void setNamedRefType()
 * + public void setViewTypes()
 * + public void setAssemblyIgnore()
 * + public void setCADOccIdentifierNoteType()
 * + public void setNoteInfo()
 * + public void setPropInfo()
 */
public interface IManMutableTypeMap {

    /**
     * ********************************************************************
     * This method initializes the Master DS Named Reference Name(s).
     *
     * @param (String) dependencyType - the Master DS Named Reference Name(s)
     * These can be seperated by '|' or ',' or ' '
     * ********************************************************************
     */
    public void setDependencyType(String dependencyType);

    /**
     * ********************************************************************
     * This method initializes the relation type to be traversed for Master
     * Datsets.
     *
     * @param (String) dependencyType - the 'secondary object'
     * ********************************************************************
     */
    public void setMasterDependencyType(String dependencyType);

    /**
     * ********************************************************************
     * This method initializes the cadtypes for each master dataset relation.
     *
     * @param (CADType[]) dependencyCADTypes - the 'secondary object' types for
     * the various master datasets
     * ********************************************************************
     */
    public void setMasterDependencyCADTypes(CADType[] dependencyCADTypes);

    /**
     * ********************************************************************
     * This method initializes the relation type to be traversed for Suppressed
     * Master Datasets analogous to above
     *
     * @param (String) dependencyType - the 'secondary object'
     * ********************************************************************
     */
    public void setSuppressedDependencyType(String dependencyType);

    /**
     * ********************************************************************
     * This method initializes the relation type to be traversed for Exclude
     * datasets analogous to above.
     *
     * @param (String) dependencyType - the 'secondary object'
     * ********************************************************************
     */
    public void setExcludeDependencyType(String dependencyType);

    /**
     * ********************************************************************
     * This method initializes the cadtypes for each master dataset relation.
     *
     * @param (CADType[]) dependencyCADTypes - the 'secondary object' types for
     * the various master datasets
     * ********************************************************************
     */
    public void setSuppressedDependencyCADTypes(CADType[] dependencyCADTypes);

    /**
     * ********************************************************************
     * This method initializes the cadtypes for each "exclude" master dataset
     * relation.
     *
     * @param (CADType[]) dependencyCADTypes - the 'secondary object' types for
     * the various "exclude" master datasets
     * ********************************************************************
     */
    public void setExcludeDependencyCADTypes(CADType[] dependencyCADTypes);

    /**
     * ********************************************************************
     * This method initializes the relation type to be traversed for UDF
     * datasets analogous to above.
     *
     * @param (String) dependencyType - the 'secondary object'
     * ********************************************************************
     */
    public void setUDFDependencyType(String dependencyType);

    /**
     * ********************************************************************
     * This method initializes the cadtypes for each UDF dataset relation.
     *
     * @param (CADType[]) dependencyCADTypes - the 'secondary object' types for
     * the various UDF datasets
     * ********************************************************************
     */
    public void setUDFDependencyCADTypes(CADType[] dependencyCADTypes);

    /**
     * ********************************************************************
     * This method initializes the relation type to be traversed for UDF datasets
     * outgoing analogous to above.  It allows testing for a specific UDF
     * dataset based on its name and range if this is a outgoing/forward direction
     * relation.
     *
     * @param (String) dependencyType - the 'secondary object'
     * ********************************************************************
     */
    public void setUDFSrcDependencyType(String dependencyType);

    /**
     * ********************************************************************
     * This method initializes the cadtypes for each UDF dataset in the
     * outgoing/forward direction.  It analyzes the UDF datasets in the
     * outgoing/forward direction and tests their names and ranges to determine
     * the corresponding CAD Type.
     *
     * @param (CADType[]) dependencyCADTypes - the 'secondary object' types for
     * the various UDF datasets
     * ********************************************************************
     */
    public void setUDFSrcDependencyCADTypes(CADType[] dependencyCADTypes);

    /**
     * ********************************************************************
     * This method initializes the relation type to be traversed for UDF datasets
     * outgoing analogous to above.  It allows testing for a specific UDF
     * dataset based on its name and range if this is a incoming/reverse direction
     * relation.
     *
     * @param (String) dependencyType - the 'secondary object'
     * ********************************************************************
     */
    public void setUDFRefDependencyType(String dependencyType);

    /**
     * ********************************************************************
     * This method initializes the cadtypes for each UDF dataset in the
     * incoming/reverse direction.  It analyzes the UDF datasets in the
     * incoming/reverse direction and tests their names and ranges to determine
     * the corresponding CAD Type.
     *
     * @param (CADType[]) dependencyCADTypes - the 'secondary object' types for
     * the various UDF datasets
     * ********************************************************************
     */
    public void setUDFRefDependencyCADTypes(CADType[] dependencyCADTypes);

    /**
     * ********************************************************************
     * This method initializes the item revision to Master Dataset relation type.
     * The user can also define additional dataset types, in the xml.
     * ********************************************************************
     */
    public void setRelationTypes();

    /**
     * ********************************************************************
     * This method sets up the list of valid cad types for a relation type.  This
     * is used by an internal method in validating the implementational
     * parameters of this instance, and to setup container data structures by
     * data access classes necessitating a container and their contents list.
     * value = cad type object
     * ********************************************************************
     */
    public void setCADTypesForRelType();

    /**
     * ********************************************************************
     * This method initializes the Item Type "key"
     * and Item Type "value" that must be used for the Item Creations.
     *
     * @param (String) cadCategory - different itemType that has been mapped
     * @param (String) itemsType - Item Type to use
     * ********************************************************************
     */
    public void setItemTypeDefault(String cadCategory, String itemsType);

    /**
     * ********************************************************************
     * This method initializes the Named Reference Type "key"
     * and Named Reference Type "value" that must be used for the Saving
     * Datasets.
     *
     * @param (String) cadCategory - different column that has been mapped
     * @param (String) refType - Named Reference Type to use
     * ********************************************************************
     */
    public void setNamedRefType(String cadCategory, String refType);

    /**
     * ********************************************************************
     * This method initializes the lightweight view types for the various
     * complex BOM structures.
     *
     * @param (CADType) parentCADType - lightweight view parent
     * @param (CADType) childCADType - lightweight view child
     * @param (String[]) viewTypes - an array of strings listing the
     * drawing types that should be displayed as lightweight views.
     * The values can be seperated by '|' or ',' or ' '.
     * ********************************************************************
     */
    public void setViewTypes(CADType parentCADType, CADType childCADType, String[] viewTypes);

    /**
     * ********************************************************************
     * This method initializes the list of the child type that needs to be
     * ignored for each parent type
     *
     * @param (CADType) assemblyParent - different parent type that has been
     * mapped to a child type
     * @param (String) assemblyIgnoreTypes - allowed values "none" or any other type
     * mapped
     * ********************************************************************
     */
    public void setAssemblyIgnore(CADType assemblyParent, String assemblyIgnoreTypes);

    /**
     * ********************************************************************
     * This method sets the expanded name of the note type.
     *
     * @param (String) cadCategory - the note type value.
     * ********************************************************************
     */
    public void setCADOccIdentifierNoteType(String cadCategory);

    /**
     * ********************************************************************
     * This method initializes all of the extern note attributes for the various
     * complex BOM structures.
     *
     * @param (CADType) parentCADType - note parent
     * @param (CADType) childCADType - note child
     * @param (IManBOMNoteInfo[]) noteInfo
     * ********************************************************************
     */
    public void setNoteInfo(CADType parentCADType, CADType childCADType, IManBOMNoteInfo[] noteInfo);

    /**
     * ********************************************************************
     * This method initializes all of the extern property attributes for the various
     * complex BOM structures.
     *
     * @param (CADType) parentCADType - note parent
     * @param (CADType) childCADType - note child
     * @param (IManBOMPropInfo[]) propInfo
     * ********************************************************************
     */
    public void setPropInfo(CADType parentCADType, CADType childCADType, IManBOMPropInfo[] propInfo);

    /**
     * ********************************************************************
     * This method initializes the allowed item types for which a CAD file
     * can be checked in.
     * @param cadCategory indicates the category of values provided in the second parameter.
     * @param values a list of ANT-style accepted values for the cadCategory specified.
     * ********************************************************************
     */
    public void setAllowedItemTypes(String cadCategory, ArrayList values);

    /**
     * ********************************************************************
     * This method initializes the allowed workflows for which a CAD file
     * can be checked in.
     * @param cadCategory indicates the category of values provided in the second parameter.
     * @param values a list of ANT-style accepted values for the cadCategory specified.
     * ********************************************************************
     */
    public void setAllowedWorkFlows(String cadCategory, ArrayList values);
}
