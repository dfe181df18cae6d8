package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.PDMType;

/**
 * Implemented by classes that contain auxiliary file specific info.
 */
public interface IManAuxFileInfo {
	
    // static defaults
    public static final String DEFAULT_RELATION_TYPE = "IMAN_Rendering";


    /**
     * Get the name of the dataset
     * @return dataset name
     */
    public String getDatasetName();
    /**
     * Set the name of the dataset
     * @param datasetName name of the dataset
     */
    public void setDatasetName(String datasetName);

    /**
     * Get the suffix of the dataset.
     * @return the suffix of the dataset
     */
    public String getDatasetSuffix();

    /**
     * Set the suffix of the dataset.
     * @param val dataset suffix to set
     */
    public void setDatasetSuffix(String val);

    /**
     * Get a flag indicating whether only one dataset should be created for all files in this category.
     * True -> one dataset is created (named using datasetName) that holds all files in this map entry for ref object.
     * False -> individual datasets are created for each file in this map entry for ref object.
     * @return flag indicating single dataset all files or individual dataset per file
     */
    public boolean isSingleDataset();

    /**
     * Set the flag indicating whether only one dataset should be created for all files in this category.
     * True -> one dataset is created (named using datasetName) that holds all files in this map entry for ref object.
     * False -> individual datasets are created for each file in this map entry for ref object.
     * @param val flag indicating single dataset all files or individual dataset per file
     */
    public void setSingleDataset(boolean val);

    /**
     * Get the dataset type
     * @return the dataset type
     */
    public String getDatasetType();
    /**
     * Get the PDMType the represents the dataset type.
     * @return PDMType representing dataset
     */
    public PDMType getDatasetTypeObject();
    /**
     * Set the dataset type
     * @param datasetType set the dataset type to this value
     */
    public void setDatasetTypeObject(PDMType datasetType);

    /**
     * Get the name of the named reference
     * @return the name of the named reference
     */
    public String getNamedRef();
    /**
     * Set the name of the named reference
     * @param namedRef set the name of the named reference to this value
     */
    public void setNamedRef(String namedRef);

    /**
     * Get the relation type used to relate the dataset to the item revision.
     * @return the relation type
     */
    public String getRelationType();
    /**
     * Set the relation type used to relate the dataset to the item revision.
     * @param relationType set the relation type to this value
     */
    public void setRelationType(String relationType);
}
