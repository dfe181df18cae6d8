package com.solneno.cadpdm;

/**
 * Provides information about a type.  The important entry point
 * into the object is the type mapping.  From then it is possible
 * to put the type into the model and identify the single column
 * that will be displayed.  In addition there are methods to handle
 * sets of columns.
 */
public interface ColumnMap
{
    /**
     * Get the complex objects that identify this column mapping.  This may be the same
     * as one of the name methods.
     */
    Object getCADName();
    
    /**
     * Set the CAD name for this mapping.  It may be a simple string or one of an object.
     */
    void setCADName(Object cadName);
    
    /**
     * Get the complex objects that identify this column mapping.  This may be the same
     * as one of the name methods.
     */
    Object getPDMName();
    
    /**
     * Set the PDM name for this mapping.  It may be a simple string or one of an object.
     */
    void setPDMName(Object pdmName);
    
    /**
     * Return the tag label for this column.
     */
    String getTagLabel();
    
    /**
     * Set the single tag label for this column.  Used for storage in XML.
     * @param label The single label for the tag enclosing the data for this column.
     */
    void setTagLabel(String label);
    
    /**
     * Return the string used to label the column in the display.  This may depend
     * upon the context.
     */
    String getDisplayLabel();
    
    /**
     * Set the string to be used to label this column.  
     * @param display The label that should be used when displaying this column.
     */
    void setDisplayLabel(String display);
        
    /**
     * Get the array of CAD names that participate in this column.
     */
    Object[] getCADNameArray();
    
    /**
     * Set the array of CAD names that participate in this column.
     * @param cadName Array of All of the CAD key identifiers that participate in this column mapping.
     */
    void setCADNameArray(Object[] cadName);
    
    /**
     * Get the array of PDM names that participate in this column.
     */
    Object[] getPDMNameArray();
    
    /**
     * Set the array of PDM names that participate in this column.
     * @param pdmName Array of All of the PDM key identifiers that participate in this column mapping.
     */
    void setPDMNameArray(Object[] pdmName);
    
    /**
     * Get an array of all XML tags that may exist in the XML
     * that might be mapped to this column.
     */
    String[] getTagLabelArray();
    
    /**
     * Get an array of all display labels that may be used for this column
     * depending upon the context.
     */
    String[] getDisplayLabelArray();

    /**
     * Set all of the label strings that may be used in the XML to map into
     * this column.
     * @param displays The full list of labels that may be found in the XML.
     */
    void setTagLabelArray(String[] displays);

    /**
     * Set all of the labels that may be used in the display for this column.
     * In this case the selection of which label is used will be determined
     * at runtime.
     * @param displays Full list of labels that might be used in the display.
     */
    void setDisplayLabelArray(String[] displays);
    
    /**
     * After setting up most properties send this method to validate the columnMap.
     * @throws CADPDMException Thrown if the setup is not consistent.
     */
    void validate() throws CADPDMException;
    
    /**
     * Return the effective attribute info for the given PDM type for this column.
     * 
     * @param type the PDM type to find
     * @return resultant mapping information
     */
    AttributeInfoCollection pdmToColumn(String type) throws CADPDMException;
    
    /**
     * Return the effective attribute info for the given CAD type for this column.
     * @param type The string id of the CAD type.  The CAD key identifier getCADType().
     * @return resultant mapping information
     */
    AttributeInfoCollection cadToColumn(String type) throws CADPDMException;
}
