package com.solneno.cadpdm;

/**
 * CADOccIdentifier is a placeholder class for CAD data
 * used for creating PDM representation of CADoccurrence
 */
public interface CADOccIdentifier {

    /**
     * This method ought to answer whether this occurrence represents
     * a legacy component that is not an instance of an owning part.
     * @return true if this occurrence represents a legacy
     * component, false otherwise.
     */
    public boolean isLegacy();

    /**
     * This method returns the file name that corresponds to this occurrence.
     * @return the file name of this occurrence.
     */
    public String getOccFileName();

    /**
     * This method returns the occurrence dataset type for the occurrence
     * associated with this object.
     * @return the dataset type for the occurrence.
     */
    public String getOccDatasetType();
}
