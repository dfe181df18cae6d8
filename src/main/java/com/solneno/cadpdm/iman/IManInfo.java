package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.PDMType;
import com.solneno.util.ThreeState;

/**
 * The IManInfo is used to communicate with the iMAN integration.
 */
public interface IManInfo extends PDMInfo
{

  /**
   * Locale key for the item revision reason "locked".
   */
  String MSG_ITEM_REVISION_REASON_LOCKED =
    "com.solneno.cadpdm.iman.IManInfo.msgRevLocked";

  /**
   * Locale key for the item revision reason "as saved".
   */
  String MSG_ITEM_REVISION_REASON_AS_SAVED =
    "com.solneno.cadpdm.iman.IManInfo.msgRevAsSaved";

  /**
   * Locale key for the item revision reason "precise".
   */
  String MSG_ITEM_REVISION_REASON_PRECISE =
    "com.solneno.cadpdm.iman.IManInfo.msgRevPrecise";

  /**
   * Return a triboolean indicating if the object is modifiable.
   */
  ThreeState isModifiable();

  /**
   * Indicate if the object is modifiable.
   * @see #isModifiable
   */
  void setModifiable( ThreeState modifiable);

  /**
   * Return a triboolean indicating if a check in is allowed.
   * This is a three-valued boolean that determines if check in should
   * be allowed.
   */
  ThreeState isCheckInAllowed();

  /**
   * Indicate whether or not check ins are allowed.
   * @see #isCheckInAllowed
   */
  void setCheckInAllowed(ThreeState allowed);

  /**
   * Return a triboolean indicating if a check in of auxiliary files is allowed.
   * This is a three-valued boolean that determines if check in of
   * auxiliary files should be allowed.
   */
  ThreeState isCheckInAuxFileAllowed();

  /**
   * Indicate whether or not check ins of auxiliary files are allowed.
   * @see #isCheckInAuxFileAllowed
   */
  void setCheckInAuxFileAllowed(ThreeState allowed);

  /**
   * Return a triboolean indicating if a dataset can be reserved.
   * This is a three-valued boolean that determines if reserve should
   * be allowed.
   */
  ThreeState isReserveAllowed();

  /**
   * Indicate whether or not a dataset can be reserved.
   * @see #isReserveAllowed
   */
  void setReserveAllowed(ThreeState allowed);

  /**
   * Reset all Modifiable etc. state back to indeterminate.
   */
  void resetStatus();

  /**
   * @see PDMInfo#getItemType
   */
  @Override
  String getItemType();

  /**
   * @return the typeObject of the PDMInfo as the more specific IManItemType 
   */
  IManItemType getItemTypeObject();
  
  /**
   * @see PDMInfo#setItemType
   */
  void setItemType(String type);

  /**
   * Set the typeObject of the PDMInfo as the more specific IManItemType.
   */
  void setItemTypeObject(IManItemType type);
  
  /**
   * Get the iman internal item id.
   */
  String getItemID();

  /**
   * Set the iman internal item id.
   */
  void setItemID(String id);

  /**
   * @see PDMInfo#getItemName
   */
  @Override
  String getItemName();
  
  /**
   * @see PDMInfo#setItemName
   */
  void setItemName(String name);
  
  /**
   * Set the item name with the ability to specify whether
   * a change in the item name is marked.
   */
  void setItemName(String name, boolean markChanged);
  
  /**
   * @see PDMInfo#getItemDsc
   */  
  String getItemDsc();
  
  /**
   * @see PDMInfo#setItemDsc
   */
  void setItemDsc(String description);
  
  /**
   * Set the item description with the ability to specify whether
   * a change in the item description is marked.
   */
  void setItemDsc(String description, boolean markChanged);
  
  /**
   * Set all item information to null; useful if the underlying item is
   * no longer present in a PDM system.
   */
  void resetItemInfo();

  /**
   * Get the item revision.
   */
  String getItemRevision();//end getItemRevision

  /**
   * Set the item revision in the info.
   */
  void setItemRevision(String revision);//end setItemRevision

  /**
   * Get the previous item revision string to be compared against the result from
   * getItemRevision() in order to determine if a revision and save-as has been
   * performed across a checkpoint.
   */
  String getOldItemRevision();//end getOldItemRevision

  /**
   * Set the new item revision in the info to the specified revision,
   * but do not remember the current revision (if any)
   * to become the old revision string.
   */
  void setNewItemRevision(String revision);//end setNewItemRevision

  /**
   * Set the old item revision in the info to the specified revision,
   * to be compared to a new revision.
   */
  void setOldItemRevision(String revision);//end setOldItemRevision

  /**
   * @see PDMInfo#getItemRevisionDsc
   */
  String getItemRevisionDsc();
  
  /**
   * @see PDMInfo#setItemRevisionDsc
   */
  void setItemRevisionDsc(String description);
  
  /**
   * Set the item revision description with the ability to specify whether
   * a change in the description is marked.
   */
  void setItemRevisionDsc(String description, boolean markChanged);
  
  /**
   * Get the item revision reason.
   */  
  String getItemRevisionReason();
  
  /**
   * Set the item revision reason.
   */  
  void setItemRevisionReason(String reason);
  
  /**
   * Set all item revision information to null; useful if the underlying item revision is
   * no longer present in a PDM system.
   */
  void resetItemRevisionInfo();

  /**
   * Get the type of the dataset.
   */
  String getDatasetType();

  /**
   * Get the type of the dataset object itself
   */
  PDMType getDatasetTypeObject();
  
  /**
   * Set the type of the dataset.
   */
  void setDatasetType(String type);

  /**
   * Set the type of the dataset object itself
   */
  void setDatasetTypeObject(PDMType type);

  /**
   * Get the namedRef.
   */
  String getNamedRef();

  /**
   * Sets the namedRef.
   */
  void setNamedRef(String namedRef);

  /**
   * Get the dataset description
   */
  String getDatasetDsc();

  /**
   * Set the dataset description
   */
  void setDatasetDsc(String description);

  /**
   * Set the dataset description with the ability to specify whether
   * a change in the dataset description is marked.
   */
  void setDatasetDsc(String description, boolean markChanged);
  
  /**
   * Get the dataset name.
   */
  String getDatasetName();

  /**
   * Return the dataset change ID.
   */
  String getDatasetChangeID();//end getDatasetChangeID

  /**
   * Set the dataset change ID.
   */
  void setDatasetChangeID(String changeID);//end setDatasetChangeID

  /**
   * Set the dataset reason.
   */
  void setDatasetReason(String reason);

  /**
   * Set all dataset information to null; useful if the underlying dataset is
   * no longer present in a PDM system.
   */
  void resetDatasetInfo();

  /**
   * Get the dataset reason.
   */
  String getDatasetReason();

  /**
   * Set the dataset name.
   */
  void setDatasetName(String name);

  /**
   * Indicate that the item is not known to be present in a specific
   * PDM system. For lazy validation, call this to indicate that the
   * state of the IManInfo does not reflect information in the system.
   * @see #isItemInPDM
   */
  void setItemInPDMUnknown();

  /**
   * Indicate current state of item in PDM system (TRUE,FALSE,UNKNOWN)
   * UNKNOWN means to validate the current item
   */
  ThreeState isItemInPDM();

  /**
   * Indicate that the item revision is not known to be present in a specific
   * PDM system. For lazy validation, call this to indicate that the
   * state of the IManInfo does not reflect information in the system.
   * @see #isItemRevisionInPDM
   */
  void setItemRevisionInPDMUnknown();

  /**
   * Indicate current state of item revision in PDM system (TRUE,FALSE,UNKNOWN)
   * UNKNOWN means to validate the item/revision
   */
  ThreeState isItemRevisionInPDM();

  /**
   * Indicate that the dataset is not known to be present in a specific
   * PDM system. For lazy validation, call this to indicate that the
   * state of the IManInfo does not reflect information in the system.
   * @see #isDatasetInPDM
   */
  void setDatasetInPDMUnknown();

  /**
   * Indicate current state of dataset in PDM system (TRUE,FALSE,UNKNOWN)
   * UNKNOWN means to validate the item/revision/dataset
   */
  ThreeState isDatasetInPDM();

  /**
   * Allow a command to store an <b>IMANComponentForm</b> into the info and
   * check later to see if one already exists.
   * @return true if the form was already set on this info; otherwise
   * false (if no data, NULL is considered as no data).
   */
  boolean containsIMANComponentForm(Object component);
  
  /**
   * reset the cached IMANComponentForm object
   */
  void resetIMANComponentForm();
  
  /**
   * Clear the cached list of Datasets.
   */
  void resetDatasetFileCache();
  
  /**
   * A Command to do separate processing will cache values in the IManInfo so that
   * the values can be reused across Commands during the execute phase.
   * This method returns true if the requested key value is in the Attribute Cache.
   * NOTE: Commands must cache values and reuse those cached values within their own
   * Command Objects such that there is not a single instance between different Commands.
   */
  boolean containsInAttributeCache(Object key);
  
  /**
   * A Command to do separate processing will cache values in the IManInfo so that
   * the values can be reused across Commands during the execute phase.
   * This method returns the requested Object stored in the Attribute Cache.
   * NOTE: Commands must cache values and reuse those cached values within their own
   * Command Objects such that there is not a single instance between different Commands.
   */
  Object getFromAttributeCache(Object key);
  
  /**
   * A Command to do separate processing will cache values in the IManInfo so that
   * the values can be reused across Commands during the execute phase.
   * This method stored the specified data in the Attribute Cache.
   * NOTE: Commands must cache values and reuse those cached values within their own
   * Command Objects such that there is not a single instance between different Commands.
   */
  void putInAttributeCache(Object key, Object data);
  
  /**
   * Clear the values in the Attribute Cache.
   */
  void resetAttributeCache();
  
}//end class IManInfo
