package com.solneno.cadpdm;

/**
 * <code>TypeMap</code> provides a bi-directional mapping between
 * <code>CADType</code> and <code>PDMType</code>,
 * maintained as <code>Entity Mapping</code>. It can also maintain
 * <code>Relation Mapping</code> between entity types, that is, a triplet of
 * <code>CADType</code> and <code>PDMType</code>, and a <code>PDMType</code> to
 * represents the relation type.
 */
public interface TypeMap
{
   /**
    * Gets the <code>CADType</code> counterpart of the request
    * <code>PDMType</code>.
    * @param type the request <code>PDMType</code> object.
    * @return the <code>CADType</code> object.
    * @throws CADPDMException if the application internal error occurs.
    * @throws ConfigurationException if the request <code>CADType</code> object
    * is not defined in the map.
    */
   CADType cadType(PDMType type) throws CADPDMException;

   /**
    * Checks the request <code>CADType</code> has been defined in the map.
    * @param type the request <code>CADType</code> object.
    * @return <code>true</code> if it exists. <code>false</code> if it does not.
    * @throws ConfigurationException if there is error occurs.
    */
   boolean hasCADType(PDMType type) throws CADPDMException;

   /**
    * Checks the request <code>PDMType</code> has been defined in the map.
    * @param type the request <code>PDMType</code> object.
    * @return <code>true</code> if it exists. <code>false</code> if it does not.
    * @throws ConfigurationException if there is error occurs.
    */
   boolean hasPDMType(CADType type) throws CADPDMException;

   /**
    * Gets the <code>PDMType</code> counterpart of the request
    * <code>CADType</code>.
    * @param type the request <code>CADType</code> object.
    * @return the <code>PDMType</code> object.
    * @throws CADPDMException if the application internal error occurs.
    * @throws ConfigurationException if the request <code>PDMType</code>
    * object
    * is not defined in the map.
    */
   PDMType pdmType(CADType type) throws CADPDMException;

   /**
    * Checks the request relation type has been defined in the map.
    * @param type the request <code>CADType</code> object.
    * @return <code>true</code> if it exists. <code>false</code> if it does not.
    * @throws ConfigurationException if there is error occurs.
    */
   boolean hasRelationType(CADType type) throws CADPDMException;

   /**
    * Checks the request relation type between the <code>CADType</code> objects
    * has been defined in the map.
    * @param type1 the request <code>CADType</code> object representing the
    * 'from' part of the relation.
    * @param type2 the request <code>CADType</code> object representing the
    * 'to' part of the relation.
    * @return <code>true</code> if it exists. <code>false</code> if it does not.
    * @throws ConfigurationException if there is error occurs.
    */
   boolean hasRelationType(CADType type1, CADType type2) throws CADPDMException;

   /**
    * Gets the <code>PDMType</code> object which represents the relation
    * between the <code>CADType</code> forming the relation.
    * @param type1 the request <code>CADType</code> object representing the
    * 'from' part of the relation.
    * @param type2 the request <code>CADType</code> object representing the
    * 'to' part of the relation.
    * @return the <code>PDMType</code> object representing the relation.
    * @throws ConfigurationException if the request <code>CADType</code>
    * forming the relation is not defined in the map.
    */
   PDMType relationType(CADType type1, CADType type2) throws CADPDMException;

   /**
    * Gets all the <code>CADType</code> objects defined in the map
    * as the array object.
    * @return the array object of all <code>CADType</code> objects.
    */
   CADType[] toCADTypeArray();

   /**
    * Gets all the <code>String</code> objects for the <code>CADType</code>
    * objects defined in the map as the array object.
    * @return the array object of all <code>String</code> objects.
    */
   String[] toCADStringArray();

   /**
    * Gets all the <code>PDMType</code> objects defined in the map
    * as the array object.
    * @return the array object of all <code>PDMType</code> objects.
    */
   PDMType[] toPDMTypeArray();

   /**
    * Gets all the <code>String</code> objects for the <code>PDMType</code>
    * objects defined in the map as the array object.
    * @return the array object of all <code>String</code> objects.
    */
   String[] toPDMStringArray();

   /**
    * Gets all the <code>String</code> objects for the Native <code>PDMType</code>
    * objects defined in the map for the given CAD Application as the array object.
    * @return the array object of all <code>String</code> objects.
    */
   String [] toNativePDMStringArray();

   /**
    * Gets all the <code>String</code> objects for the Native <code>PDMType</code>
    * objects defined in the map without including the Direct Model Documents
    * as the array object.
    * @return the array object of all <code>String</code> objects.
    */
   String [] toNativePDMTypeExcludeDicStringArray();

   /**
    * Gets all the <code>String</code> objects for the Foreign <code>PDMType</code>
    * objects defined in the map as the array object.
    * @return the array object of all <code>String</code> objects.
    */
   String[] toForeignPDMStringArray();

   /**
    * Validate the map.
    * @throws ConfigurationException if the map is not valid.
    */
   void validate() throws CADPDMException;

   /**
    * This method adds the dynamically loaded map of FOREIGN PDM types to
    * the list of supported PDM types.
    */
   void loadForeignTypeMap();

   /**
    * Gets all the <code>CADType</code> objects defined in the map
    * as the array object.This retrieves anything that isn't native CAD.
    * @return the array object of all <code>CADType</code> objects.
    */
   CADType[] toNonNativeCADTypeArray();

   /**
    * Gets all the <code>PDMType</code> objects defined in the map
    * as the array object that is not native but is imported.
    * meaning Foriegn or Dataset.
    * @return the array object of all <code>PDMType</code> objects.
    */
   PDMType[] getForeignPDMTypes();


   /**
    * Gets all the <code>PDMType</code> objects defined in the map
    * as the array object that is native but is not imported.
    * meaning not Foriegn.
    * @return the array object of all <code>PDMType</code> objects.
    */
   PDMType[] getNativePDMTypes();

   /**
    * Gets all the <code>String</code> objects for the Foreign <code>PDMType</code>
    * objects defined in the map as the array object.
    * @return the array object of all <code>String</code> objects.
    */
   String[] getForeignPDMTypesString();

   /**
    * Gets all the <code>String</code> objects for the Native <code>PDMType</code>
    * objects defined in the map as the array object.
    * @return the array object of all <code>String</code> objects.
    */
   String[] getNativePDMTypesString();

   /**
    * Check if the pdm type string is the direct model type.
    * @param pdmType  String
    *          The pdm type string to check.
    * @return boolean
    *          <code>true</code> if the pdm type is direct model type,
    *          <code>false</code> otherwise.
    */
   boolean isDirectModelType(String pdmType);

   /**
    * Get an array of the PDM types that map to the given CAD types
    * @param cadTypes An array of CAD types
    * @return An array of the PDM types that map from the given CAD types
    * @throws CADPDMException If an error occurred getting the PDM types
    */
   PDMType[] pdmType(CADType[] cadTypes) throws CADPDMException;

   /**
    * Get the PDM type that maps to the given CAD type as a string.
    * @param cadType A CAD type
    * @return The PDM type string that maps from the given CAD type
    * or null if none is mapped
    * @throws CADPDMException If an error occurred getting the PDM type
    */
   String pdmTypeAsString(CADType cadType) throws CADPDMException;

   /**
    * Get an array of the PDM types that map to the given CAD types
    * as strings.
    * @param cadTypes An array of CAD types
    * @return An array of the PDM types that map from the given CAD types
    * or null if cadTypes is empty
    * @throws CADPDMException If an error occurred getting the PDM types
    */
   String[] pdmTypeAsString(CADType[] cadTypes) throws CADPDMException;

   /**
    * get the PDMType matching the given pdmType name string IGNORING CASE.
    * @param pdmType  String
    *          The pdm type string to match.
    * @return PDMType matching pdmType.
    */
   PDMType getPDMType(String pdmType);

   /**
    * get the CADType matching the given cadType name string IGNORING CASE.
    * @param cadType  String
    *          The cad type string to match.
    * @return CADType matching cadType.
    */
   CADType getCADType(String cadType);
}
