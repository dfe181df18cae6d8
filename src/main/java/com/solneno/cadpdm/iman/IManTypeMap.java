package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;

import java.util.HashSet;
import java.util.Map;

/**
 * This interface defines contract between ProE data access classes and
 * the map all of our classes require for the IMan PDM system.
 * IManTypeMap
 * + public String getDependencyType()
 * + public String[] getMasterDependencyTypes()
 * + public String getSuppressedDependencyType()
 * + public String getExcludeDependencyType()
 * + public String getUDFDependencyType()
 * + public CADType[] getMasterDependencyCADTypes()
 * + public CADType[] getSuppressedDependencyCADTypes()
 * + public CADType[] getExcludeDependencyCADTypes()
 * + public CADType[] getUDFDependencyCADTypes()
 * + public String getRelationType(int)
 * + public CADType[] getRelationCADTypes(int)
 * + public String[] getGRMRelationTypes()
 * + public String[] getItemRevisionToDatasetRelationTypes()
 * + public String getItemTypeDefault(OperationElement)
 * + public String getItemTypeDefault(String)
 * + public String getNamedRefType(String)
 * + public String[] getParentViewTypes(CADType)
 * + public String[] getViewTypes(CADType, CADType)
 * + public CADType[] getViewCADTypes()
 * + public CADType[] getViewNativeCADTypes()
 * + public CADType[] getParentViewCADTypes()
 * + public CADType[] getParentViewChildCADTypes(CADType parentCADType)
 * + public String getCADOccIdentifierNoteType()
 * + public IManBOMNoteInfo[] getNoteInfo(CADType parentCADType, CADType childCADType)
 * + public IManBOMPropInfo[] getPropInfo(CADType parentCADType, CADType childCADType)
 * + public Map getCADPropMap()
 * + public String[] getCADPDMPropNames(CADType parentCADType, CADType childCADType,
 *                               String itemType, String revisionType)
 * + public void resetValidItemTypes()
 * + public void resetValidWorkflows()
 * + public String[][] getAuxFileRelationsAndDSTypes(boolean forImport)
 * + public String getNonMasterDependencyType()
 * + public void populateForeignDatasetNamedRefMap()
 * + public void populateForeignCADRelations()
 * + public HashSet<String> getForeignMasterRelType()
 * + public HashSet<String> getForeignNonMasterRelType()
 * + public CADType[] getAssemblyTypesToIgnore()
 * + public String[] getAssemblyTypesAsStringToIgnore()
 */
public interface IManTypeMap {

    /**
     * ********************************************************************
     * This method specifies the Master DS Named Reference Name(s)
     *
     * It allows the various method calls to gain access to the setting.
     *
     *
     * If multiple values contain whitespace, they must be surrounded in
     * brackets
     *
     * @returns (String) the Master DS Named Reference Name(s). These can be seperated by '|' or ',' or ' '
     * ********************************************************************
     */
    public String getDependencyType();

    /**
     * ********************************************************************
     * This method specifies the relation type to be traversed for Master
     * Datasets.  Only one type can be returned.
     *
     * It allows the various method calls to gain access to the setting.
     *
     * @returns (String) the 'secondary object' name of a relation type
     * ********************************************************************
     */
    public String getMasterDependencyType();

    /**
     * ********************************************************************
     * This method specifies the relation type to be traversed for Master
     * Datasets.  This is provided as an array of strings.
     *
     * It allows the various method calls to gain access to the setting.
     *
     * @returns (String) the 'secondary object' name of a relation type
     * ********************************************************************
     */
    public String[] getMasterDependencyTypes();


    /**
     * ********************************************************************
     * This method specifies the CAD dataset types for each individual
     * master dataset relation.
     *
     * It allows the various method calls to gain access to the setting.
     *
     * @returns (CADType[]) the 'secondary object' cad types
     * ********************************************************************
     */
    public CADType[] getMasterDependencyCADTypes();

    /**
     * ********************************************************************
     * This method specifies the relation type to be traversed for Suppressed
     * Master Datasets analagous to above
     *
     * It allows the various method calls to gain access to the setting.
     *
     * @returns (String) the 'secondary object' name of a relation type
     * ********************************************************************
     */
    public String getSuppressedDependencyType();

    /**
     * ********************************************************************
     * This method specifies the relation type to be traversed for Exclude
     * Datasets (similar to above)
     *
     * It allows the various method calls to gain access to the setting.
     *
     * @returns (String) the 'secondary object' name of a relation type
     * ********************************************************************
     */
    public String getExcludeDependencyType();

    /**
     * ********************************************************************
     * This method specifies the CAD dataset types for each individual
     * Suppressed master dataset relation.
     *
     * It allows the various method calls to gain access to the setting.
     *
     * @returns (CADType[]) the 'secondary object' cad types
     * ********************************************************************
     */
    public CADType[] getSuppressedDependencyCADTypes();

    /**
     * ********************************************************************
     * This method specifies the CAD dataset types for each individual
     * 'Exclude' dataset relation.
     *
     * It allows the various method calls to gain access to the setting.
     *
     * @returns (CADType[]) the 'secondary object' cad types
     * ********************************************************************
     */
    public CADType[] getExcludeDependencyCADTypes();

    /**
     *********************************************************************
     * This method specifies the relation type to be traversed for UDF
     * Datasets
     *
     * It allows the various method calls to gain access to the setting.
     *
     * @returns (String) the 'secondary object' name of a relation type
     * *******************************************************************
     */
    public String getUDFDependencyType();

    /**
     * ********************************************************************
     * This method specifies the CAD dataset types for each individual
     * UDF master dataset relation.
     *
     * It allows the various method calls to gain access to the setting.
     *
     * @returns (CADType[]) the 'secondary object' cad types
     * ********************************************************************
     */
    public CADType[] getUDFDependencyCADTypes();

    /**
    *********************************************************************
    * This method specifies the relation type to be traversed for UDF datasets
    * outgoing.  It allows testing for a specific UDF dataset based on
    * its name and range if this is a outgoing/forward direction relation.
    *
    * @returns (String) the 'secondary object' name of a relation type
    * *******************************************************************
    */
   public String getUDFSrcDependencyType();

   /**
    * ********************************************************************
    * This method specifies the CAD dataset types for each individual
    * UDF master dataset relation in the outgoing/forward direction.
    * It analyzes the UDF datasets in the outgoing/forward direction and
    * tests their names and ranges to determine the corresponding CAD Type.
    *
    * @returns (CADType[]) the 'secondary object' cad types
    * ********************************************************************
    */
   public CADType[] getUDFSrcDependencyCADTypes();

   /**
   *********************************************************************
   * This method specifies the relation type to be traversed for UDF datasets
   * in the incoming/reverse direction.  It allows testing for a specific UDF
   * dataset based on its name and range if this is a incoming/reverse direction relation.
   *
   * @returns (String) the 'secondary object' name of a relation type
   * *******************************************************************
   */
   public String getUDFRefDependencyType();

   /**
    * ********************************************************************
    * This method specifies the CAD dataset types for each individual
    * UDF master dataset relation in the incoming/reverse direction.
    * It analyzes the UDF datasets in the incoming/reverse direction and
    * tests their names and ranges to determine the corresponding CAD Type.
    *
    * @returns (CADType[]) the 'secondary object' cad types
    * ********************************************************************
    */
   public CADType[] getUDFRefDependencyCADTypes();

    /**
     * ********************************************************************
     * This method returns the relation type to be traversed for a
     * particular dependency type.
     * ********************************************************************
     */
    public String getRelationType(int depType);

    /**
     * ********************************************************************
     * This method returns the CAD dataset types for a particular
     * dependency type.
     * ********************************************************************
     */
    public CADType[] getRelationCADTypes(int depType);

    /**
     * ********************************************************************
     * This method returns the "codes" of the valid relations specified for
     * the particular parent CAD Type.  This provides a "filter" on the
     * codes returned by the getValidRelCodes() method.
     * Note: Certain data access classes define their own relation codes
     * outside of this range.  This list would be concatenated to the
     * list returned by this method if that is appropriate.
     * ********************************************************************
     */
    public int[] getAllowedRelCodesForParentCADType(CADType cadType);

    /**
     * ********************************************************************
     * This method specifies the relation types to be traversed for Master
     * Datasets.
     *
     * It allows the various method calls to gain access to the setting.
     *
     * @returns (String[]) the 'secondary object' names of the relation types
     * ********************************************************************
     */
    public String[] getGRMRelationTypes();

    /**
     *********************************************************************
     * This method specifies the relation types that are configured to be
     * used when finding Master Datasets from an item revision in Manage
     * Folders, for example.
     * ********************************************************************
     */
    public String[] getItemRevisionToDatasetRelationTypes()
            throws CADPDMException;

    /**
     * ********************************************************************
     * This method specifies the Item Type "key"
     * and Item Type "value" that must be used for the Item Creations.
     *
     * It allows the various method calls to gain access to the setting.
     *
     * @returns (String) the Item Type.
     * ********************************************************************
     */
    public String getItemTypeDefault(OperationElement elem)
            throws CADPDMException;

    /**
     * ********************************************************************
     * This method specifies the Item Type "key"
     * and Item Type "value" that must be used for the Item Creations.
     *
     * It allows the various method calls to gain access to the setting.
     *
     * @returns (String) the Item Type.
     * ********************************************************************
     */
    public String getItemTypeDefault(String noteType);

    /**
     * ********************************************************************
     * This method specifies the Named Reference Type "key"
     * and Named Reference Type "value" that must be used for the Saving
     * Datasets.
     *
     * It allows the various method calls to gain access to the setting.
     *
     *
     * @returns (String) the Named Reference Type.
     * ********************************************************************
     */
    public String getNamedRefType(String noteType) throws CADPDMException;

    /**
     * ********************************************************************
     * This method specifies the view drawing types ('parent' views) for the
     * various complex BOM structures.
     *
     * @returns (String[]) the view drawing types.
     * ********************************************************************
     */
    public String[] getParentViewTypes(CADType parentCADType)
            throws CADPDMException;

    /**
     * ********************************************************************
     * This method specifies the view drawing types ('child' views) for the
     * various complex BOM structures.
     *
     * @returns (String[]) the view drawing types.
     * ********************************************************************
     */
    public String[] getViewTypes(CADType parentCADType, CADType childCADType)
            throws CADPDMException;

    /**
     * ********************************************************************
     * This method specifies all of the CADTypes that may be represented
     * as a 'view'.
     * ********************************************************************
     */
    public CADType[] getViewCADTypes() throws CADPDMException;

    /**
     * ********************************************************************
     * This method specifies all of the Native CADTypes that may be represented
     * as a 'view'.
     * ********************************************************************
     */
    public CADType[] getViewNativeCADTypes() throws CADPDMException;

    /**
     * ********************************************************************
     * This method specifies all of the CADTypes that may be represented
     * as a 'parent view'.
     * ********************************************************************
     */
    public CADType[] getParentViewCADTypes() throws CADPDMException;

    /**
     * ********************************************************************
     * This method specifies the view drawing types ('child' views) for the
     * various complex BOM structures.
     *
     * @returns (CADType[]) the view drawing types.
     * ********************************************************************
     */
    public CADType[] getParentViewChildCADTypes(CADType parentCADType)
            throws CADPDMException;

    /**
     * ********************************************************************
     * This method returns the expanded name of the note type.
     *
     * @returns (String) the note type value.
     * ********************************************************************
     */
    public String getCADOccIdentifierNoteType() throws CADPDMException;

    /**
     * ********************************************************************
     * This method specifies all of the extern note attributes for the
     * various complex BOM structures.
     *
     * @returns (IManBOMNoteInfo[]) the note specs.
     * ********************************************************************
     */
    public IManBOMNoteInfo[] getNoteInfo(CADType parentCADType,
                                          CADType childCADType)
            throws CADPDMException;

    /**
     * ********************************************************************
     * This method specifies all of the extern property attributes for the
     * various complex BOM structures.
     *
     * @returns (IManBOMPropInfo[]) the property specs.
     * ********************************************************************
     */
    public IManBOMPropInfo[] getPropInfo(CADType parentCADType, CADType childCADType)
            throws CADPDMException;

    /**
     * ********************************************************************
     * Returns a map defining the associations between cad properties
     * and pdm properties.
     *
     * @returns Map of cad to pdm properties.
     * ********************************************************************
     */
    public Map getCADPropMap();

    /**
     * ********************************************************************
     * Returns the pdm property names associated with the CADType and
     * CAD property.
     *
     * @param parentCADType The parent cad file
     * @param childCADType The child cad file
     * @param itemType The iman itemtype
     * @param revisionType The revision type
     * @returns pdm property names
     * ********************************************************************
     */
    public String[] getCADPDMPropNames(CADType parentCADType,
                                    CADType childCADType,
                                    String itemType,
                                    String revisionType)
            throws CADPDMException;

    /**
     * Returns the CAD property values for the given relation, one lookup per name in propNames.
     */
    public String[] getCADPropValues(CADRelation relation, String[] propNames);

    /**
     * ********************************************************************
     * This method validates the contents of the record for sanity.
     * ********************************************************************
     */
    public void validate() throws CADPDMException;

    /**
     *********************************************************************
     * This method resets the validItemTypes instance variable.
     * ********************************************************************
     */
    public void resetValidItemTypes();

    /**
     *********************************************************************
     * This method resets the validWorkfows instance variable.
     * ********************************************************************
     */
    public void resetValidWorkflows();

    /**
     *******************************************************************
     * This method returns the configured aux-file relation-dataset type
     * entries for imports or exports
     * @returns a 2-d String array of relation/dataset types or null if not configured
     *******************************************************************
     */
    public String[][] getAuxFileRelationsAndDSTypes(boolean forImport) throws CADPDMException;


    /**
     * ********************************************************************
     * This method specifies the relation type to be traversed for Non Master
     * Datasets.
     *
     * @returns (String) the relation type name
     * ********************************************************************
     */
    public String getNonMasterDependencyType();

    /**
     * This methods populates the configured structure of foreign dataset named reference types and their mapped
     * CAD Types.
     *
     */
    public void populateForeignDatasetNamedRefMap();

    /**
       This methods populates the configured structure of foreign CAD relations and corresponding mapped
       Relation types. eg: for Solidworks, mapping from
       RIFILE:SLDDRW:SLDDRW_REF=CreoAllCADTypes -> TXD_SW_DatasetToDatasetRel
     */
    public void populateForeignCADRelations();

    /**
     * This method returns a set of Foreign Master relation types that were defined in the config file so
     * generic Master CAD Types can also be resolved from these too
     * @return Set containing the foreign Master Rel Types
     */
    public HashSet<String> getForeignMasterRelType();

    /**
     * This method returns a set of Foreign Non Master relation types that were defined in the config file so
     * generic Non Master CAD Types can also be resolved from these too
     * @return Set containing the foreign Non Master Rel Types
     */    
    public HashSet<String> getForeignNonMasterRelType();

    /**
     * This method returns an array of the parent assembly types for components that must be ignored
     * in certain behaviors and is provided as an array of CADTypes.
     * @return An array of CADType parent Assembly Types.
     */    
    public CADType[] getAssemblyTypesToIgnore();

    /**
     * This method returns an array of the parent assembly types for components that must be ignored
     * in certain behaviors and is provided as an array of Strings.
     * @return An array of String parent Assembly Types.
     */        
    public String[] getAssemblyTypesAsStringToIgnore();
}
