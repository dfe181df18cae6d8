package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.Stamp;

import java.util.Date;

/**
 * IManStamp
 * + public Integer getIManDatasetVersion()
 * + public void setIManDatasetVersion(Integer)
 * + public Date getIManDatasetModificationDate()
 * + public void setIManDatasetModificationDate(Date)
 * + public String getIManItemRevisionUID()
 * + public void setIManItemRevisionUID(String)
 * + public String getIManItemRevision()
 * + public void setIManItemRevision(String)
 * + public String getIManLatestItemRevision()
 * + public void setIManLatestItemRevision(String)
 * + public String getIManItemType()
 * + public void setIManItemType(String)
 * + public Date getMetadatFormCreationDate()
 * + public void setMetadataFormCreationDate(Date)
 */
public interface IManStamp extends Stamp {

    /**
     * This is a marker value for the latest item revision. When the stamp's latest revision equals
     * it, IManStampInfoImpl reports UNKNOWN instead of comparing revision IDs.
     */
    public static final String INACCESSIBLE_ITEM_REVISION = "TXD_inaccessible";

    /**
     * * Get the dataset version.
     * @return The dataset version.
     */
    Integer getIManDatasetVersion();

    /**
     * * Set the dataset version.
     * @param version The dataset version.
     */
    void setIManDatasetVersion(Integer version);

    /**
     * * Get version modification date
     *
     * @return The version modification date.
     */
    Date getIManDatasetModificationDate();

    /**
     * * Set dataset modification date.
     * @param date The dataset modification date.
     */
    void  setIManDatasetModificationDate(Date date);

    /**
     * * Get the item revision UID.
     *
     * @return The item revision UID.
     */
    String getIManItemRevisionUID();

    /**
     * Set the item revision UID.
     *
     * @param itemRevisionUID The item revision UID.
     */
    void setIManItemRevisionUID(String itemRevisionUID);

    /**
     * Get the item revision.
     *
     * @return The item revision.
     */
    String getIManItemRevision();

    /**
     * Set the item revision.
     *
     * @param itemRevision The item revision.
     */
    void setIManItemRevision(String itemRevision);

    /**
     * Get the latest item revision.
     *
     * @return The latest item revision.
     */
    String getIManLatestItemRevision();

    /**
     * Set the latest item revision.
     *
     * @param itemRevision The latest item revision.
     */
    void setIManLatestItemRevision(String itemRevision);

    /**
     * Get the IMAN item type.
     *
     * @return The IMAN item type.
     */
    String getIManItemType();

    /**
     * Set the IMAN item type.
     *
     * @param itemType The IMAN item type.
     */
    void setIManItemType(String itemType);

    /**
     * Get the metadata form creation-date.
     *
     * @return The metadata form creation date.
     */
    Date getMetadatFormCreationDate();

    /**
     * Set the metadata form creation date.
     *
     * @param creationDate The metadata form creation date.
     */
    void setMetadataFormCreationDate(Date creationDate);
}
