/*
 * Holds what is known about one CAD model's item, item revision and dataset on the PDM side:
 * identifiers, descriptive values, loaded server objects and three-state existence flags.
 * Attribute collections come in through setAttributes, setAttributeItemTypeChange, setAttribute
 * and setNonPDMInfoMFKAttributes and go out through getAttributes, mostly by dispatching on each
 * attribute's PDMInfo field and component type. Existence flags cascade downward, so clearing or
 * invalidating an item also clears its revision, dataset and version, and the dataset level drives
 * the overall in-PDM state. Initial item ID and key ID snapshots are taken when the current value
 * is first replaced, so later calls can tell whether the original came back. Localized label
 * formats used by toString sit in static fields shared by all instances.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AttributeCopyException;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMDisplayNameHandler;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.PermanentIdentifier;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampInfo;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;

import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Default implementation for SOAInfo.
 */
public class SOAInfoImpl implements SOAInfo {
    // Etc data
    private String _itemType = null;
    /**
     * Name of a workflow; it is only stored and returned through its getter and setter.
     */
    private String _workflowName = null;
    // Item data
    private String _itemID = null;
    /**
     * Label placed before the item object's UID when toString appends it; the UID part is added
     * only when the item object returned a non-empty UID.
     */
    private static final String ITEM_UID = "Item UID = ";
    /**
     * Key that identifies the item by several fields. Loading an item object flags it as unique,
     * and the attribute setters edit its property values in place, making item status unknown
     * whenever a value changes.
     */
    private MultiFieldKeyID _multiFieldKeyID = null;
    private boolean _isIPro = false;
    private String _proeType = null;
    private String _itemRevisionID = null;
    /**
     * Revision ID held before setNewItemRevision first changed it; it is cleared again when the
     * revision returns to that value.
     */
    private String _itemRevisionIDOld = null;
    /**
     * Item name as a master/localized pair, created lazily by setItemName, so the getters return
     * null until a name has been set.
     */
    private PropertyValue _itemName = null;
    /**
     * When true, resetItemInfo may clear the item name; passing false as allowReset protects a
     * name from that reset. The description flags below follow the same pattern.
     */
    private boolean _itemNameReset = true;
    private PropertyValue _itemDsc = null;
    private boolean _itemDscReset = true;
    private PropertyValue _itemRevDsc = null;
    /**
     * Read by resetItemRevisionInfo to decide whether the revision description is cleared.
     */
    private boolean _itemRevDscReset = true;
    private String _itemRevReason = null;
    /**
     * Dataset type; it also serves as the PDM type and supplies the dataset-type part of the PDM
     * identifier.
     */
    private PDMType _datasetType = null;
    private PropertyValue _datasetDsc = null;
    private boolean _datasetDscReset = true;
    private String _namedRef = null;
    private String _datasetName = null;
    private String _changeID = null;
    private String _dsReason = null;
    // Object data
    private Item _itemObject = null;
    /**
     * Loaded server objects for each model level; the setIMANComponent methods keep their
     * null-ness in step with the existence flags below.
     */
    private ItemRevision _itemRevisionObject = null;
    private Dataset _datasetObject = null;
    /**
     * Dataset version object; toString takes the dataset name and revision number from it, and it
     * is dropped whenever the revision or dataset is cleared or made unknown.
     */
    private Dataset _versionObject = null;
    /**
     * Unit of measure stored as text; setAttribute fills it for names ending in Item.uom_tag and
     * resetItemInfo clears it.
     */
    private String _uomObject = null;
    // Model status
    private ThreeState _reserved = ThreeState.UNKNOWN;
    // Describes what models represented by this class exist and have been
    // loaded.
    private ThreeState _allInPDM = ThreeState.UNKNOWN;
    /**
     * Per-level existence: TRUE after a non-null object was set or after setModelIsInPDM, FALSE
     * after a null object was set, UNKNOWN after the level was invalidated. Clearing or
     * invalidating a level also resets every level beneath it.
     */
    private ThreeState _itemInPDM = ThreeState.UNKNOWN;
    private ThreeState _revisionInPDM = ThreeState.UNKNOWN;
    private ThreeState _datasetInPDM = ThreeState.UNKNOWN;
    /**
     * Dataset existence as first learned: it is copied from the dataset flag only while it is
     * still UNKNOWN, and no method here resets it, so it keeps the first known value.
     */
    private ThreeState _originalDatasetInPDM = ThreeState.UNKNOWN;
    // Stamp status
    private Stamp _pdmStamp = null;
    /**
     * Created once in the constructor and afterwards only reset, never replaced, when the stamp
     * changes or the dataset becomes unknown.
     */
    private StampInfo _stampInfo = null;
    // Permanent Identifier used to match two different PDMInfo objects
    // to the same actual objects.
    private PermanentIdentifier _permID = null;
    private CADIdentifier _cadIDPermanent = null;
    private PDMIdentifier _pdmIDPermanent = null;
    private boolean _preferred = false;
    // Form store
    private Object[] _formMap = null;
    /**
     * Resource bundle keys for the localized toString formats; the looked-up strings are cached in
     * the static fields below, once per class rather than per instance.
     */
    private static final String LBL_REV_FORMAT =
            "com.solneno.cadpdm.soa.SOAInfoImpl.lblRevFmt";
    private static final String LBL_REV_VERSION_ZERO_FORMAT =
            "com.solneno.cadpdm.soa.SOAInfoImpl.lblRevVer0Fmt";
    private static final String LBL_REV_VERSION_N_FORMAT =
            "com.solneno.cadpdm.soa.SOAInfoImpl.lblRevVerNFmt";
    private static final String LBL_REV_NAME_FORMAT =
            "com.solneno.cadpdm.soa.SOAInfoImpl.lblRevNameFmt";
    private static final String LBL_REV_NAME_VERSION_ZERO_FORMAT =
            "com.solneno.cadpdm.soa.SOAInfoImpl.lblRevNameVer0Fmt";
    private static final String LBL_REV_NAME_VERSION_N_FORMAT =
            "com.solneno.cadpdm.soa.SOAInfoImpl.lblRevNameVerNFmt";
    private static final String LBL_UNKNOWN =
            "com.solneno.cadpdm.soa.SOAInfoImpl.lblUnknown";
    private static String _fmtRev = null;
    private static String _fmtRevVer0 = null;
    private static String _fmtRevVerN = null;
    private static String _fmtRevName = null;
    private static String _fmtRevNameVer0 = null;
    private static String _fmtRevNameVerN = null;
    /**
     * Localized placeholder for values that cannot be read. toString also compares the name
     * against this exact instance by reference.
     */
    private static String _unknown = null;
    // To keep track of when an item ID has been manually entered
    // as opposed to having been auto-assigned by AutoID
    private boolean _autoAssignItemID = false;
    // To hold initial ItemID for the purpose of autoAssignment skip
    private String _initialItemID = null;
    /**
     * Key snapshot that isMutliFieldKeyIDSameAsInitial compares with the current key; it stays
     * null until setMultiFieldKeyID replaces a non-empty key.
     */
    private MultiFieldKeyID _initialMultiFieldKeyID = null;
    // It's true if it is renamed on the server
    private boolean _isRenamedInPDM = false;

    // Default constructor
    public SOAInfoImpl() {
        // Each instance owns one stamp info for its whole life; later stamp changes reset it in
        // place.
        _stampInfo = ServiceManagerHolder.get().newStampInfo();
    }

    /**
     * Copies identity, status, loaded objects and some SOA-specific fields from another info,
     * which must be a SOAInfo or the cast below throws ClassCastException. Status, stamp and
     * permanent identifier are copied only when known or non-null, so they never wipe existing
     * values. The identifier is copied unconditionally, and a null identifier clears all five
     * identity parts.
     */
    @Override
    public void copyFrom(PDMInfo info) {
        setPDMIdentifier(info.getPDMIdentifier());
        // Set status info from actual objects only if set
        ThreeState inPDM = info.isInPDM();
        if (inPDM.isKnown())
            setInPDM(inPDM);
        ThreeState reserved = info.isReserved();
        if (reserved.isKnown())
            setReserved(reserved);
        Stamp s = info.getPDMStamp();
        if (s != null)
            setPDMStamp(s);
        PermanentIdentifier pid = info.getPermanentIdentifier();
        if (pid != null)
            setPermanentIdentifier(pid);
        SOAInfo si = (SOAInfo) info;
        // Copy all actual objects up to the point of the first unknown object
        // status
        if (si.isItemInPDM().isKnown()) {
            setIMANComponentItem(si.getIMANComponentItem());
            if (si.isItemRevisionInPDM().isKnown()) {
                setIMANComponentItemRevision(si.getIMANComponentItemRevision());
                if (si.isDatasetInPDM().isKnown())
                    setIMANComponentDataset(si.getIMANComponentDataset());
            }
        }
        // Copied after the hierarchy because clearing a revision or dataset above also drops the
        // version; setting it last keeps the source's version object.
        setIMANComponentDatasetVersion(si.getIMANComponentDatasetVersion());
        // Copy specific information from the source object
        String reason = si.getItemRevisionReason();
        if (reason != null)
            setItemRevisionReason(reason);
        String itemTYpe = si.getItemType();
        if (itemTYpe != null)
            setItemType(itemTYpe);
        // Copy auto-assign flag
        _autoAssignItemID = si.isAutoAssignItemID();
        // Copy permanent identifiers
        setPermanentPDMIdentifier(si.getPermanentPDMIdentifier());
    }

    // PDMInfo implementation
    //
    // Identification routines

    @Override
    public PDMIdentifier getPDMIdentifier() {
        // A new identifier is built on every call from the current fields, so later changes here
        // do not alter one already returned. The dataset type is passed as its string, or null
        // when no type is set.
        return new IManIdentifier(_itemID, _itemRevisionID,
                _datasetType == null ? null : _datasetType.getString(),
                _datasetName, _multiFieldKeyID);
    }

    @Override
    public void setPDMIdentifier(PDMIdentifier id) {
        // The cast failure is wrapped as a ProgrammerException. A null id passes the cast and
        // takes the clearing branch below.
        IManIdentifier imanID = null;
        try {
            imanID = (IManIdentifier) id;
        } catch (ClassCastException e) {
            throw new ProgrammerException("id must be an IManIdentifier", e);
        }
        // If we don't have an ID, clear out the old one. Else, copy over the
        // new one.
        if (imanID != null) {
            // The item ID goes through setItemID so the initial-ID snapshot is still taken, but
            // the key ID is assigned directly, so no initial-key snapshot is made here. The key ID
            // must be a MultiFieldKeyID or the cast throws.
            setItemID(imanID.getItemID());
            _itemRevisionID = imanID.getItemRevision();
            _datasetType = imanID.getPDMType();
            _datasetName = imanID.getDatasetName();
            _multiFieldKeyID = (MultiFieldKeyID) imanID.getMultiFieldKeyID();
        } else {
            // Direct assignments, so clearing records no initial item ID.
            _itemID = null;
            _itemRevisionID = null;
            _datasetType = null;
            _datasetName = null;
            _multiFieldKeyID = null;
        }
    }

    @Override
    public PermanentIdentifier getPermanentIdentifier() {
        return _permID;
    }

    @Override
    public void setPermanentIdentifier(PermanentIdentifier id) {
        _permID = id;
    }

    @Override
    public CADIdentifier getPermanentCADIdentifier() {
        return _cadIDPermanent;
    }

    @Override
    public void setPermanentCADIdentifier(CADIdentifier id) {
        _cadIDPermanent = id;
    }

    @Override
    public PDMIdentifier getPermanentPDMIdentifier() {
        return _pdmIDPermanent;
    }

    @Override
    public void setPermanentPDMIdentifier(PDMIdentifier id) {
        _pdmIDPermanent = id;
    }

    // PDMType

    @Override
    public PDMType getPDMType() {
        return _datasetType;
    }

    @Override
    public void setPDMType(PDMType type) {
        _datasetType = type;
    }

    // Status information

    @Override
    public ThreeState isInPDM() {
        return _allInPDM;
    }

    @Override
    public void setInPDM(ThreeState exists) {
        // A FALSE overall state sets the association flag back to true; UNKNOWN and TRUE leave it
        // as it is.
        if (exists.isFalse()) {
            // This will be true until we find an existing document associated
            // to this assembly conf.
            _isConfAssociatedToDifferentDocInTC = true;
        }
        _allInPDM = exists;
    }

    @Override
    public ThreeState isReserved() {
        return _reserved;
    }

    @Override
    public void setReserved(ThreeState reserved) {
        _reserved = reserved;
    }

    // Attributes
    @Override
    public boolean getAttributes(AttributeInfoCollection info,
            AttributeValueCollection values) throws AttributeCopyException {
        // Check if we have a mapping
        if (info == null) {
            // Reads this object's fields into values, one per mapping entry, and returns true if
            // at least one value was added. A null mapping returns false and leaves values
            // untouched.
            LogHolder.log(Log.DEVELOPER_DEBUG, "No mapping data, nothing to copy");
            return false;
        }
        // Loop through mapping
        boolean result = false;
        LogHolder.log(Log.DEVELOPER_DEBUG, "Getting attributes from PDMInfo for ",
                this);
        Iterator iter = info.getIterator();
        while (iter.hasNext()) {
            AttributeInfo attrInfo = (AttributeInfo) iter.next();
            SOAAttributeName attrName = (SOAAttributeName) attrInfo.getPDMName();
            String itemType = attrName.getItemType();
            Object objValue = null;
            // Will only match non-reserved or reserved item types.
            if (itemType == null || itemType.equals(getItemType())) {
                // Look up data in this object
                String strValue = null;
                SOAAttributeName.PDMInfoField field = attrName.getPDMInfoField();
                if (field == SOAAttributeName.ITEM_ID) {
                    strValue = getItemID();
                } else if (field == SOAAttributeName.ITEM_REVISION_ID) {
                    strValue = getItemRevision();
                } else if (field == SOAAttributeName.ITEM_NAME) {
                    strValue = getItemName();
                } else if (field == SOAAttributeName.ITEM_TYPE) {
                    // No localization is done for the item type.
                    strValue = getItemType();
                } else if (field == SOAAttributeName.ITEM_DESC) {
                    strValue = getItemDsc();
                } else if (field == SOAAttributeName.ITEM_REVISION_DESC) {
                    strValue = getItemRevisionDsc();
                } else if (field == SOAAttributeName.DATASET_DESC) {
                    strValue = getDatasetDsc();
                } else {
                    // Any field other than the seven above aborts the whole call, and values added
                    // for earlier entries stay in the collection.
                    throw new ProgrammerException(
                            "Unimplemented PDMInfo field for " + attrName);
                }
                // If no value, use the default.
                objValue = strValue;
                // An empty field falls back to the mapping's default; when that default is also
                // null, nothing is added for the entry. Example: an empty item description with
                // default TBD adds TBD.
                if (ObjectUtil.isEmpty(strValue)) {
                    objValue = attrInfo.getDefaultValue();
                }
            }
            // Good value? Add to collection.
            if (objValue != null) {
                AttributeValue attrValue = new AttributeValue(attrInfo, objValue);
                values.add(attrValue);
                result = true;
            }
        }
        return result;
    }

    /**
     * Writes incoming values into the item, revision and dataset fields, then mirrors key
     * attributes into the key ID. Returns true once any attribute gets past the empty-value check,
     * even when its value already matched. A non-string value throws AttributeCopyException, an
     * unknown field throws ProgrammerException, and attributes handled earlier in the loop stay
     * applied.
     */
    @Override
    public boolean setAttributes(AttributeValueCollection values)
            throws AttributeCopyException {
        // Loop through attributes
        boolean result = false;
        LogHolder.log(Log.DEVELOPER_DEBUG, "Setting attributes in PDMInfo for ",
                this);
        Iterator iter = values.getIterator();
        while (iter.hasNext()) {
            AttributeValue attrValue = (AttributeValue) iter.next();
            // Truncate the value to fit in Teamcenter
            SOAAttributeHelper.truncateForPDM(attrValue);
            // Process this attribute
            SOAAttributeName attrName = (SOAAttributeName) attrValue.getPDMName();
            Object objValue = attrValue.getValue();
            Object objLocValue = attrValue.getDisplayValue();
            // Assure a string value
            if (!(objValue instanceof String)) {
                throw new AttributeCopyException(attrName
                        + " must be a string");
            }
            String strValue = (String) objValue;
            // The display value is cast rather than converted, so it must be a String or null.
            String strLocValue = (String) objLocValue;
            // Captured before any change so the empty-value rule and the key ID handling below use
            // the item type the attribute arrived under, even after an ITEM_TYPE attribute in the
            // same pass replaces it.
            String oldItemType = getItemType();
            SOAAttributeName.PDMInfoField field = attrName.getPDMInfoField();
            // Empty values are skipped unless the attribute allows them for that type; a skipped
            // attribute does not count toward the result.
            if (ObjectUtil.isEmpty(strValue)
                    && !attrName.isEmptyValueAllowed(oldItemType))
                continue;
            // Check match
            if (field == SOAAttributeName.ITEM_ID) {
                // Without a component type the attribute applies directly; with one, item-level
                // fields apply only when it equals the current item type exactly.
                if (attrName.getComponentType() == null) {
                    if (!strValue.equals(getItemID())) {
                        LogHolder.log(Log.DEVELOPER_DEBUG, "set PDMInfo item ID to ", strValue);
                        setItemID(strValue);
                    }
                } else {
                    if (getItemType() != null
                            && attrName.getComponentType().equals(getItemType())) {
                        if (!strValue.equals(getItemID())) {
                            LogHolder.log(Log.DEVELOPER_DEBUG, "set PDMInfo item ID to ", strValue);
                            setItemID(strValue);
                        }
                    }
                }
            } else if (field == SOAAttributeName.ITEM_REVISION_ID) {
                if (attrName.getComponentType() == null) {
                    if (!strValue.equals(getItemRevision())) {
                        LogHolder.log(Log.DEVELOPER_DEBUG, "set PDMInfo rev ID to ",strValue);
                        setNewItemRevision(strValue);
                        // A new revision ID invalidates the loaded revision and, through the
                        // cascade, the dataset, version, overall state and stamp info, since those
                        // objects belonged to the previous revision.
                        setItemRevisionInPDMUnknown();
                    }
                } else {
                    // Revision-level component types match by prefix and suffix. Example: item
                    // type Part accepts PartRevision but ignores AssemblyRevision and PartMaster.
                    if (getItemType() != null
                            && attrName.getComponentType().startsWith(
                                    getItemType())
                            && attrName.getComponentType().endsWith("Revision")) {
                        if (!strValue.equals(getItemRevision())) {
                            LogHolder.log(Log.DEVELOPER_DEBUG, "set PDMInfo rev ID to ", strValue);
                            setNewItemRevision(strValue);
                            setItemRevisionInPDMUnknown();
                        }
                    }
                }
            } else if (field == SOAAttributeName.ITEM_NAME) {
                if (attrName.getComponentType() == null) {
                    if (!strValue.equals(getItemName())) {
                        LogHolder.log(Log.DEVELOPER_DEBUG, "set PDMInfo item name to ", strValue);
                        setItemName(strValue, strLocValue);
                    }
                } else {
                    if (getItemType() != null
                            && attrName.getComponentType().equals(getItemType())) {
                        if (!strValue.equals(getItemName())) {
                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                    "set PDMInfo item name to ", strValue);
                            setItemName(strValue, strLocValue);
                        }
                    }
                }
            } else if (field == SOAAttributeName.ITEM_TYPE) {
                if (attrName.getComponentType() == null) {
                    if (!strValue.equals(getItemType())) {
                        // Replace the display type with the actual DB type
                        String itemType = SOAServiceManagerHolder.get().getSOATypeManager().getActualItemType(new String[] {strValue})[0];
                        LogHolder.log(Log.DEVELOPER_DEBUG, "set PDMInfo item type to ", strValue);
                        setItemType(itemType);
                    }
                } else if (getItemType() != null
                        && attrName.getComponentType().equals(getItemType())) {
                    if (!strValue.equals(getItemType())) {
                        LogHolder.log(Log.DEVELOPER_DEBUG, "set PDMInfo item type to ", strValue);
                        setItemType(strValue);
                    }
                }
            } else if (field == SOAAttributeName.ITEM_DESC) {
                if (attrName.getComponentType() == null) {
                    if (!strValue.equals(getItemDsc())) {
                        LogHolder.log(Log.DEVELOPER_DEBUG, "set PDMInfo item desc to ", strValue);
                        setItemDsc(strValue, strLocValue);
                    }
                } else {
                    if (getItemType() != null
                            && attrName.getComponentType().equals(getItemType())) {
                        if (!strValue.equals(getItemDsc())) {
                            LogHolder.log(Log.DEVELOPER_DEBUG, "set PDMInfo item desc to ", strValue);
                            setItemDsc(strValue, strLocValue);
                        }
                    }
                }
            } else if (field == SOAAttributeName.ITEM_REVISION_DESC) {
                if (attrName.getComponentType() == null) {
                    if (!strValue.equals(getItemRevisionDsc())) {
                        LogHolder.log(Log.DEVELOPER_DEBUG, "set PDMInfo item rev desc to ", strValue);
                        setItemRevisionDsc(strValue, strLocValue);
                    }
                } else {
                    if (getItemType() != null
                            && attrName.getComponentType().startsWith(
                                    getItemType())
                            && attrName.getComponentType().endsWith("Revision")) {
                        if (!strValue.equals(getItemRevisionDsc())) {
                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                    "set PDMInfo item rev desc to ", strValue);
                            setItemRevisionDsc(strValue, strLocValue);
                        }
                    }
                }
            } else if (field == SOAAttributeName.DATASET_DESC) {
                if (attrName.getComponentType() == null) {
                    if (!strValue.equals(getDatasetDsc())) {
                        LogHolder.log(Log.DEVELOPER_DEBUG,
                                "set PDMInfo dataset desc desc to ", strValue);
                        setDatasetDsc(strValue, strLocValue);
                    }
                } else {
                    // Dataset descriptions match the component type against the dataset type
                    // string, not against the item type.
                    if (getDatasetType() != null
                            && attrName.getComponentType().equals(
                                    getDatasetType())) {
                        if (!strValue.equals(getDatasetDsc())) {
                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                    "set PDMInfo dataset desc desc to ",
                                    strValue);
                            setDatasetDsc(strValue, strLocValue);
                        }
                    }
                }
            } else {
                throw new ProgrammerException(
                        "Unimplemented PDMInfo field for " + attrName);
            }
            // Also check MFKID
            MultiFieldKeyID mfkID = getMultiFieldKeyID();
            if (mfkID != null) {
                if (attrName.getComponentType() == null
                        || attrName.getComponentType().equals(oldItemType)) {
                    // Is the item type being changed?
                    if (field == SOAAttributeName.ITEM_TYPE) {
                        // The raw incoming value is compared with the old type, ignoring case. A
                        // changed type makes item status unknown; a fresh key ID is built from
                        // this object when the new type's key definition differs, and when no
                        // definition is found or it matches, the existing key ID just takes the
                        // new type.
                        if (!strValue.equalsIgnoreCase(oldItemType)) {
                            MultiFieldKey mfKey = SOAServiceManagerHolder.get().getSOABusinessModelerManager()
                                    .getMultiFieldKey(strValue);
                            setItemInPDMUnknown();
                            if (mfKey != null
                                    && !mfKey.equals(mfkID.getMultiFieldKey())) {
                                // setMultiFieldKeyID keeps a copy of the previous key as the
                                // initial key if none is held yet.
                                mfkID = SOAItemHelper.getNewMultiFieldKeyID(this);
                                setMultiFieldKeyID(mfkID);
                            } else {
                                // Set the new type manually
                                mfkID.setItemType(strValue);
                            }
                        }
                    } else if (attrName.isMFKAttribute(oldItemType)) {
                        // Get old value
                        String oldValue = mfkID.getPropertyValue(attrName.getPropertyName());
                        // Did it change?
                        if (oldValue == null
                                || !oldValue.equalsIgnoreCase(strValue)) {
                            mfkID.setPropertyValues(
                                    attrName.getPropertyName(), strValue,
                                    strLocValue);
                            setItemInPDMUnknown();
                        }
                    }
                }
            }
            // We updated something
            result = true;
        }
        return result;
    }

    // SOAInfo implementation

    @Override
    public Stamp getPDMStamp() {
        return _pdmStamp;
    }

    /**
     * Stamp info is reset on every assignment, including the same stamp or null.
     */
    @Override
    public void setPDMStamp(Stamp s) {
        _pdmStamp = s;
        // Need to reset stamp information
        _stampInfo.reset();
    }

    @Override
    public StampInfo getStampInfo() {
        return _stampInfo;
    }

    @Override
    public boolean isPreferred() {
        return _preferred;
    }

    @Override
    public boolean hasSameItem(PDMInfo info) throws CADPDMException {
        MultiFieldKeyID mfkID1 = getMultiFieldKeyID();
        MultiFieldKeyID mfkID2 = ((SOAInfo) info).getMultiFieldKeyID();
        if (mfkID1 != null && mfkID2 != null)
            return mfkID1.equals(mfkID2);
        return false;
    }

    @Override
    public void setPreferred(boolean preferred) {
        _preferred = preferred;
    }

    // Logging routines

    @Override
    public void log() {
        // Every entry is written at level 99, one below the value getLogMessageLevel returns.
        int level = 99;
        LogHolder.log(level, "Class: ", getClass());
        LogHolder.log(level, "Dataset Description ", getDatasetDsc());
        LogHolder.log(level, "Dataset Type ", getDatasetType());
        LogHolder.log(level, "Dataset Name ", getDatasetName());
        LogHolder.log(level, "Checkout Reason ", getDatasetReason());
        LogHolder.log(level, "Checkout Change ID ", getDatasetChangeID());
        LogHolder.log(level, "PermanentIdentifier ", getPermanentIdentifier());
        LogHolder.log(level, "Permanent CADIdentifier ", getPermanentCADIdentifier());
        LogHolder.log(level, "Permanent PDMIdentifier ", getPermanentPDMIdentifier());
        LogHolder.log(level, "Dataset ModelObject ", getIMANComponentDataset(),
                " (version ", getIMANComponentDatasetVersion(), ")");
        LogHolder.log(level, "Item ModelObject ", getIMANComponentItem());
        LogHolder.log(level, "Item MultiFieldKeyID ", getMultiFieldKeyID());
        LogHolder.log(level, "ItemRevision ModelObject ", getIMANComponentItemRevision());
        LogHolder.log(level, "Item Description ", getItemDsc());
        LogHolder.log(level, "Item ID ", getItemID());
        LogHolder.log(level, "Item Name ", getItemName());
        LogHolder.log(level, "Item Revision ", getItemRevision());
        LogHolder.log(level, "Item Revision (Old) ", getOldItemRevision());
        LogHolder.log(level, "Item Revision Description ", getItemRevisionDsc());
        LogHolder.log(level, "Item Revision Reason ", getItemRevisionReason());
        LogHolder.log(level, "Item Type ", getItemType());
        LogHolder.log(level, "Named Reference ", getNamedRef());
        LogHolder.log(level, "PDM Type ", getPDMType());
        LogHolder.log(level, "Is Dataset in PDM ", isDatasetInPDM());
        LogHolder.log(level, "Is in PDM ", isInPDM());
        LogHolder.log(level, "Is Item in PDM ", isItemInPDM());
        LogHolder.log(level, "Is Item Revision in PDM ", isItemRevisionInPDM());
    }

    @Override
    public int getLogMessageLevel() {
        return 100;
    }

    @Override
    public void resetStatus() {
        // Only the reservation state goes back to UNKNOWN; existence flags are left alone.
        setReserved(ThreeState.UNKNOWN);
    }

    // Etc data

    @Override
    public String getItemType() {
        return _itemType;
    }

    @Override
    public String getWorkflowName() {
        return _workflowName;
    }

    @Override
    public void setItemType(String type) {
        _itemType = type;
    }

    @Override
    public void setWorkflowName(String name) {
        _workflowName = name;
    }

    // Item data

    @Override
    public String getItemID() {
        return _itemID;
    }

    @Override
    public void setItemID(String id) {
        // If the initial ID has not been set,
        // set it to the current id if it has been changed already
        if (!ObjectUtil.isEmpty(_itemID)
                && !_itemID.equalsIgnoreCase(_initialItemID)
                && ObjectUtil.isEmpty(_initialItemID)) {
            _initialItemID = _itemID;
        }
        _itemID = id;
    }

    /**
     * Auto-assign is on unless a non-empty initial ID differs, ignoring case, from the current ID.
     * Example: initial A with current B gives false, with current a gives true, and no initial ID
     * gives true.
     */
    public void resetAutoAssignItemID() {
        _autoAssignItemID = true;
        if (!ObjectUtil.isEmpty(_initialItemID)
                && !_initialItemID.equalsIgnoreCase(_itemID)) {
            _autoAssignItemID = false;
        }
    }

    @Override
    public String getProeType() {
        return _proeType;
    }

    @Override
    public void setProEType(String proeType) {
        _proeType = proeType;
    }

    @Override
    public String getItemName() {
        // Returns the master value as text, or null when no name was set or the master value is
        // null; the localized and description getters below follow the same pattern with their own
        // holders.
        String result = null;
        if (_itemName != null) {
            Object itemNameObj = _itemName.getMasterValue();
            result = itemNameObj != null ? itemNameObj.toString() : null;
        }
        return result;
    }

    @Override
    public String getLocalizedItemName() {
        String result = null;
        if (_itemName != null) {
            Object itemNameObj = _itemName.getLocalizedValue();
            result = itemNameObj != null ? itemNameObj.toString() : null;
        }
        return result;
    }

    @Override
    public void setItemName(String name, String localizedName) {
        setItemName(name, localizedName, true);
    }

    @Override
    public void setItemName(String name, String localizedName,
            boolean allowReset) {
        // The holder is created on first use and then updated in place; allowReset records whether
        // resetItemInfo may clear this name later.
        if (_itemName == null)
            _itemName = new PropertyValue(null, null);
        _itemName.setPropertyValue(name, localizedName);
        _itemNameReset = allowReset;
    }

    @Override
    public String getItemDsc() {
        String itemDsc = null;
        if (_itemDsc != null) {
            Object masterValue = _itemDsc.getMasterValue();
            itemDsc = masterValue != null ? masterValue.toString() : null;
        }
        return itemDsc;
    }

    @Override
    public String getLocalizedItemDsc() {
        String itemDsc = null;
        if (_itemDsc != null) {
            Object localizedValue = _itemDsc.getLocalizedValue();
            itemDsc = localizedValue != null ? localizedValue.toString() : null;
        }
        return itemDsc;
    }

    @Override
    public void setItemDsc(String dsc, String localizedDsc) {
        setItemDsc(dsc, localizedDsc, true);
    }

    @Override
    public void setItemDsc(String dsc, String localizedDsc, boolean allowReset) {
        if (_itemDsc == null)
            _itemDsc = new PropertyValue();
        _itemDsc.setPropertyValue(dsc, localizedDsc);
        _itemDscReset = allowReset;
    }

    @Override
    public void resetItemInfo() {
        // This will be true until we find an existing document associated to
        // this assembly conf.
        _isConfAssociatedToDifferentDocInTC = true;
        // Name and description are cleared only if they were last set with allowReset true; unit
        // of measure and reservation state are always cleared, and the association flag goes back
        // to true. Clearing stores null values inside the holders, and the holders themselves
        // stay.
        if (_itemNameReset)
            setItemName((String) null, null);
        if (_itemDscReset)
            setItemDsc(null, null);
        setIMANComponentUnitOfMeasure(null);
        resetStatus();
    }

    // Item Revision data

    @Override
    public String getItemRevision() {
        return _itemRevisionID;
    }

    @Override
    public void setItemRevision(String revision) {
        _itemRevisionID = revision;
    }

    /******************************************************************************
     * <p>
     * getOldItemRevision returns the previous Revision value recorded when the
     * item Rev ID was changed.
     * </p>
     * 
     * @return String - old item revision ID
     ******************************************************************************/
    @Override
    public String getOldItemRevision() {
        return _itemRevisionIDOld;
    }

    @Override
    public void setNewItemRevision(String revision) {
        // Example: revision A, then setNewItemRevision(B) stores old A; a following C keeps old A;
        // then a, matched ignoring case, clears the old value to null.
        if (ObjectUtil.isEmpty(_itemRevisionIDOld)) {
            _itemRevisionIDOld = _itemRevisionID;
        } else if(_itemRevisionIDOld.equalsIgnoreCase(revision)) {
            _itemRevisionIDOld = null; //It has gone back to its original value
        }
        setItemRevision(revision);
    }

    @Override
    public void setOldItemRevision(String revision) {
        _itemRevisionIDOld = revision;
    }

    @Override
    public String getItemRevisionDsc() {
        String itemRevDsc = null;
        if (_itemRevDsc != null) {
            Object masterValue = _itemRevDsc.getMasterValue();
            itemRevDsc = masterValue != null ? masterValue.toString() : null;
        }
        return itemRevDsc;
    }

    @Override
    public String getLocalizedItemRevisionDsc() {
        String itemRevDsc = null;
        if (_itemRevDsc != null) {
            Object localizedValue = _itemRevDsc.getLocalizedValue();
            itemRevDsc = localizedValue != null ? localizedValue.toString() : null;
        }
        return itemRevDsc;
    }

    @Override
    public void setItemRevisionDsc(String dsc, String localizedDsc) {
        setItemRevisionDsc(dsc, localizedDsc, true);
    }

    @Override
    public void setItemRevisionDsc(String dsc, String localizedDsc,
            boolean allowReset) {
        if (_itemRevDsc == null)
            _itemRevDsc = new PropertyValue();
        _itemRevDsc.setPropertyValue(dsc, localizedDsc);
        _itemRevDscReset = allowReset;
    }

    @Override
    public String getItemRevisionReason() {
        return _itemRevReason;
    }

    @Override
    public void setItemRevisionReason(String reason) {
        _itemRevReason = reason;
    }

    @Override
    public void resetItemRevisionInfo() {
        // Only the revision description is subject to its reset flag here; the reservation state
        // is always cleared.
        if (_itemRevDscReset) {
            setItemRevisionDsc(null, null);
        }
        resetStatus();
    }

    // Dataset data

    @Override
    public String getDatasetType() {
        // String form of the dataset type that setAttributes compares with component types; null
        // when no type is set.
        return _datasetType == null ? null : _datasetType.getString();
    }

    @Override
    public PDMType getDatasetTypeObject() {
        return _datasetType;
    }

    @Override
    public void setDatasetType(String type) {
        // Empty text clears the type; otherwise the factory supplies the type object for the name.
        if (ObjectUtil.isEmpty(type)) {
            _datasetType = null;
        } else {
            _datasetType = TypeFactory.getFactory().getPDMType(type);
        }
    }

    @Override
    public void setDatasetTypeObject(PDMType type) {
        _datasetType = type;
    }

    @Override
    public String getNamedRef() {
        return _namedRef;
    }

    @Override
    public void setNamedRef(String reference) {
        _namedRef = reference;

    }

    @Override
    public String getDatasetDsc() {
        String datasetDsc = null;
        if (_datasetDsc != null) {
            Object masterValue = _datasetDsc.getMasterValue();
            datasetDsc = masterValue != null ? masterValue.toString() : null;
        }
        return datasetDsc;
    }

    @Override
    public String getLocalizedDatasetDsc() {
        String datasetDsc = null;
        if (_datasetDsc != null) {
            Object localizedValue = _datasetDsc.getLocalizedValue();
            datasetDsc = localizedValue != null ? localizedValue.toString() : null;
        }
        return datasetDsc;
    }

    @Override
    public void setDatasetDsc(String description, String localizedDsDsc) {
        setDatasetDsc(description, localizedDsDsc, true);
    }

    @Override
    public void setDatasetDsc(String description, String localizedDsDsc,
            boolean allowReset) {
        if (_datasetDsc == null)
            _datasetDsc = new PropertyValue();
        _datasetDsc.setPropertyValue(description, localizedDsDsc);
        _datasetDscReset = allowReset;
    }

    @Override
    public String getDatasetName() {
        return _datasetName;
    }

    @Override
    public void setDatasetName(String name) {
        _datasetName = name;
    }

    @Override
    public String getDatasetChangeID() {
        return _changeID;
    }

    @Override
    public void setDatasetChangeID(String changeID) {
        _changeID = changeID;
    }

    @Override
    public String getDatasetReason() {
        return _dsReason;
    }

    @Override
    public void setDatasetReason(String reason) {
        _dsReason = reason;
    }

    // Model objects

    @Override
    public Item getIMANComponentItem() {
        return _itemObject;
    }

    @Override
    public void setIMANComponentItem(Item item) {
        // A null item marks the item absent and cascades: revision absent, dataset absent, version
        // dropped and overall state FALSE. A non-null item marks the level present and flags any
        // key ID as a unique item.
        _itemObject = item;
        if (item == null) {
            _itemInPDM = ThreeState.FALSE;
            // Nuke lower objects
            setIMANComponentItemRevision(null);
        } else {
            _itemInPDM = ThreeState.TRUE;
            // Knowing it's a valid item means KEY has been validated.
            if (_multiFieldKeyID != null) {
                _multiFieldKeyID.setUnique(PDMOperationHandler.ItemValidationStatus.UNIQUEITEM);
            }
        }
    }

    @Override
    public void setItemInPDMUnknown() {
        // Lower levels are invalidated first; the chain ends in setDatasetInPDMUnknown, which also
        // makes the overall state unknown and resets stamp info, before the item level itself is
        // cleared.
        setItemRevisionInPDMUnknown();
        _itemInPDM = ThreeState.UNKNOWN;
        _itemObject = null;
    }

    @Override
    public ThreeState isItemInPDM() {
        return _itemInPDM;
    }

    @Override
    public ItemRevision getIMANComponentItemRevision() {
        return _itemRevisionObject;
    }

    @Override
    public void setIMANComponentItemRevision(ItemRevision revision) {
        _itemRevisionObject = revision;
        if (revision == null) {
            // Clearing the dataset below also sets the overall state FALSE and, if still UNKNOWN,
            // fixes the original dataset status as FALSE.
            _revisionInPDM = ThreeState.FALSE;
            // Nuke lower objects
            setIMANComponentDataset(null);
            setIMANComponentDatasetVersion(null);
        } else
            _revisionInPDM = ThreeState.TRUE;
    }

    @Override
    public void setItemRevisionInPDMUnknown() {
        setDatasetInPDMUnknown();
        _revisionInPDM = ThreeState.UNKNOWN;
        _itemRevisionObject = null;
    }

    @Override
    public ThreeState isItemRevisionInPDM() {
        return _revisionInPDM;
    }

    @Override
    public Dataset getIMANComponentDataset() {
        return _datasetObject;
    }

    @Override
    public ThreeState isOriginalDatasetInPDM() {
        return _originalDatasetInPDM;
    }

    @Override
    public void setIMANComponentDataset(Dataset dataset) {
        // The overall state always follows the dataset level here, so item and revision can be
        // present while isInPDM reports FALSE. Example: a first call with null fixes the original
        // status at FALSE; a later non-null dataset sets the level TRUE while the original stays
        // FALSE.
        if (dataset == null) {
            _datasetInPDM = ThreeState.FALSE;
            // Nuke lower objects
            setIMANComponentDatasetVersion(null);
        } else
            _datasetInPDM = ThreeState.TRUE;
        if (_originalDatasetInPDM.isUnknown())
            _originalDatasetInPDM = _datasetInPDM;
        _datasetObject = dataset;
        // overall state of data
        setInPDM(_datasetInPDM);
    }

    @Override
    public Dataset getIMANComponentDatasetVersion() {
        return _versionObject;
    }

    @Override
    public void setIMANComponentDatasetVersion(Dataset dataset) {
        _versionObject = dataset;
    }

    @Override
    public void setDatasetInPDMUnknown() {
        // The overall state becomes UNKNOWN, which leaves the association flag untouched; the
        // dataset and version objects are dropped and stamp info reset, while the original dataset
        // status is kept.
        setInPDM(ThreeState.UNKNOWN);
        _datasetInPDM = ThreeState.UNKNOWN;
        _datasetObject = null;
        _versionObject = null;
        // Clear out the stamp state
        if (_stampInfo != null)
            _stampInfo.reset();
    }

    @Override
    public ThreeState isDatasetInPDM() {
        return _datasetInPDM;
    }

    @Override
    public String getIMANComponentUnitOfMeasure() {
        return _uomObject;
    }

    @Override
    public void setIMANComponentUnitOfMeasure(String uom) {
        _uomObject = uom;
    }

    /**
     * Builds a localized one-line label from loaded server objects where it can and from local
     * fields otherwise, picking one of the format strings by whether a name remains and whether a
     * version object is held. A failed id, name, revision or version read yields the placeholder
     * instead of an exception; a failed UID read only leaves the UID out.
     */
    @Override
    public String toString() {
        String result = null;
        // The format strings are loaded once, when first needed, and shared by all instances;
        // _fmtRev is the check. hasSameItemRevision fills only _unknown, which this block
        // loads again together with the format strings.
        if (_fmtRev == null) {
            // Localization elements
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            _fmtRev = rb.getString(LBL_REV_FORMAT);
            _fmtRevVer0 = rb.getString(LBL_REV_VERSION_ZERO_FORMAT);
            _fmtRevVerN = rb.getString(LBL_REV_VERSION_N_FORMAT);
            _fmtRevName = rb.getString(LBL_REV_NAME_FORMAT);
            _fmtRevNameVer0 = rb.getString(LBL_REV_NAME_VERSION_ZERO_FORMAT);
            _fmtRevNameVerN = rb.getString(LBL_REV_NAME_VERSION_N_FORMAT);
            _unknown = rb.getString(LBL_UNKNOWN);
        }
        // Check different levels of the model to get a description of the
        // object we're at. Status doesn't affect this.
        String id = null;
        String name = null;
        String item_uid = null;
        // Sources are tried in order: the item object, then the revision's item, then the local
        // fields; each later source only fills what is still null.
        if (_itemObject != null) {
            try {
                id = _itemObject.get_item_id();
            } catch (Exception e) {
                id = _unknown;
            }
            try {
                name = _itemObject.get_object_name();
            } catch (Exception e) {
                name = _unknown;
            }
            
            try {
                item_uid = _itemObject.getUid();
            } catch (Exception e) {
                //Ignore
            }
        }
        String rev = null;
        if (_itemRevisionObject != null) {
            try {
                rev = _itemRevisionObject.get_item_revision_id();
            } catch (Exception e) {
                rev = _unknown;
            }
            if (id == null) {
                try {
                    id = _itemRevisionObject.get_items_tag().get_item_id();
                } catch (Exception e) {
                    id = _unknown;
                }
            }
            if (name == null) {
                try {
                    name = _itemRevisionObject.get_items_tag().get_object_name();
                } catch (Exception e) {
                    name = _unknown;
                }
            }
        }
        String dataset = null;
        String version = null;
        // Dataset name and version come only from the version object; without it both stay null.
        if (_versionObject != null) {
            try {
                dataset = _versionObject.get_object_name();
            } catch (Exception e) {
                dataset = _unknown;
            }
            try {
                int v = _versionObject.get_revision_number();
                version = Integer.toString(v);
            } catch (Exception e) {
                version = _unknown;
            }
        }
        // Fail back to local data
        if (id == null) {
            id = ObjectUtil.isEmpty(_itemID) ? _unknown : _itemID;
        }
        if (name == null) {
            // A name holder whose master value is null or empty falls back to the placeholder.
            String itemNameMasterValue = _unknown;
            if (_itemName != null && _itemName.getMasterValue() != null) {
                itemNameMasterValue = _itemName.getMasterValue().toString();
            }
            name = ObjectUtil.isEmpty(itemNameMasterValue) ? _unknown :
                    itemNameMasterValue;
        }
        if (rev == null) {
            rev = ObjectUtil.isEmpty(_itemRevisionID) ? _unknown :
                    _itemRevisionID;
        }
        // If the id and name are equal (and they are equal to an
        // actual string, and not unknown), don't include the name in the
        // string.
        if (id != null && name != null && id.equals(name) && name != _unknown) {
            name = null;
        }
        // Format
        String fmt = null;
        if (name != null) {
            if (version != null) {
                fmt = _fmtRevNameVerN;
            } else if (dataset != null) {
                fmt = _fmtRevNameVer0;
            } else {
                fmt = _fmtRevName;
            }
        } else {
            if (version != null) {
                fmt = _fmtRevVerN;
            } else if (dataset != null) {
                fmt = _fmtRevVer0;
            } else {
                fmt = _fmtRev;
            }
        }
        // Go
        Object args[] = { id, rev, name, dataset, version };
        
        result = StringUtil.replace(fmt, args);
        
        // Include the item UID as part of toString
        if (!ObjectUtil.isEmpty(item_uid)) {
            result = result.concat(" ").concat(ITEM_UID).concat(item_uid);
        }
        return result;
    }

    // Form store

    @Override
    public boolean containsComponentForm(Object key) {
        // Component forms live in an array-backed map managed by ObjectUtil; it is null until the
        // first setComponentForm, and resetComponentForm drops every entry.
        return ObjectUtil.containsInArrayMap(_formMap, key);
    }

    @Override
    public Object[] getComponentForm(Object key) {
        return (Object[]) ObjectUtil.getFromArrayMap(_formMap, key);
    }

    @Override
    public void setComponentForm(Object key, Object[] form) {
        // The result of putInArrayMap is stored back because the helper returns the array to keep
        // using.
        _formMap = ObjectUtil.putInArrayMap(_formMap, key, form);
    }

    @Override
    public void resetComponentForm() {
        _formMap = null;
    }

    /**
     * Copy of setAttributes that ignores the componentTypes when setting
     * form values.
     */
    @Override
    public boolean setAttribute(AttributeValue attrValue) {
        // Unlike setAttributes, any non-null value is converted with toString, with no truncation,
        // empty-value or component-type check, and the key ID is not touched. Returns false for a
        // null value and for fields not listed, including item ID and revision ID. The item type
        // is stored as given, without the display-to-stored mapping.
        boolean result = false;
        LogHolder.debug("Setting attribute in PDMInfo for ", this);
        SOAAttributeName attrName = (SOAAttributeName) attrValue.getPDMName();
        SOAAttributeName.PDMInfoField field = attrName.getPDMInfoField();
        String pdmName = attrName.toString();
        if (attrValue.getValue() != null) {
            String strValue = attrValue.getValue().toString();
            String strLocValue = attrValue.getDisplayValue() == null ? null :
                    attrValue.getDisplayValue().toString();

            if (field == SOAAttributeName.ITEM_DESC) {
                setItemDsc(strValue, strLocValue);
                result = true;
            } else if (field == SOAAttributeName.ITEM_REVISION_DESC) {
                setItemRevisionDsc(strValue, strLocValue);
                result = true;
            } else if (field == SOAAttributeName.DATASET_DESC) {
                setDatasetDsc(strValue, strLocValue);
                result = true;
            } else if (field == SOAAttributeName.ITEM_NAME) {
                setItemName(strValue, strLocValue);
                result = true;
            } else if (field == SOAAttributeName.ITEM_TYPE) {
                setItemType(strValue);
                result = true;
            } else if (pdmName.endsWith("Item.uom_tag")) {
                // This looks wrong, but it's on purpose.
                setIMANComponentUnitOfMeasure(strValue);
                result = true;
            }
        }
        return result;
    }

    /**
     * Variant of setAttributes used around an item type change: ITEM_TYPE attributes are ignored,
     * the current item type is read fresh for each attribute, and revision ID, revision
     * description and dataset description entries with a non-matching component type clear the
     * current value. The three flags let an earlier matching entry in this call protect its value
     * from later non-matching ones.
     */
    @Override
    public boolean setAttributeItemTypeChange(AttributeValueCollection values)
            throws AttributeCopyException {
        // Loop through attributes
        boolean result = false;
        LogHolder.log(Log.DEVELOPER_DEBUG, "Setting attributes in PDMInfo for ", this);
        Iterator iter = values.getIterator();
        boolean itemRevisionIDReset = false;
        boolean itemRevDescReset = false;
        boolean datasetDescReset = false;
        while (iter.hasNext()) {
            AttributeValue attrValue = (AttributeValue) iter.next();
            // Truncate the value to fit in Teamcenter
            SOAAttributeHelper.truncateForPDM(attrValue);
            // Process this attribute
            SOAAttributeName attrName = (SOAAttributeName) attrValue.getPDMName();
            Object objValue = attrValue.getValue();
            Object objLocValue = attrValue.getDisplayValue();
            // Assure a string value
            if (!(objValue instanceof String)) {
                throw new AttributeCopyException(attrName + " must be a string");
            }
            String strValue = (String) objValue;
            // Here the display value is converted with toString, so any display object is
            // accepted.
            String strLocValue = objLocValue == null ? null : objLocValue.toString();

            SOAAttributeName.PDMInfoField field = attrName.getPDMInfoField();
            // Check match
            if (ObjectUtil.isEmpty(strValue)
                    && !attrName.isEmptyValueAllowed(getItemType()))
                continue;
            if (field == SOAAttributeName.ITEM_ID) {
                if (attrName.getComponentType() == null) {
                    if (!strValue.equals(getItemID())) {
                        LogHolder.log(Log.DEBUG, "set PDMInfo item ID to ", strValue);
                        setItemID(strValue);
                    }
                } else {
                    if (getItemType() != null
                            && attrName.getComponentType().equals(getItemType())) {
                        if (!strValue.equals(getItemID())) {
                            LogHolder.log(Log.DEBUG,
                                    "set PDMInfo item ID to ", strValue);
                            setItemID(strValue);
                        }
                    }
                }
            } else if (field == SOAAttributeName.ITEM_REVISION_ID) {
                if (attrName.getComponentType() == null) {
                    itemRevisionIDReset = true;
                    if (!strValue.equals(getItemRevision())) {
                        LogHolder.log(Log.DEBUG,
                                "set PDMInfo rev ID to ", strValue);
                        setNewItemRevision(strValue);
                        setItemRevisionInPDMUnknown();
                    }
                } else {
                    if (getItemType() != null
                            && attrName.getComponentType().startsWith(
                                    getItemType())
                            && attrName.getComponentType().endsWith("Revision")) {
                        itemRevisionIDReset = true;
                        if (!strValue.equals(getItemRevision())) {
                            LogHolder.log(Log.DEBUG,
                                    "set PDMInfo rev ID to ", strValue);
                            setNewItemRevision(strValue);
                            setItemRevisionInPDMUnknown();
                        }
                        // Reset the item revision if the componentType is
                        // not the same as the itemType.
                    } else if (getItemRevision() != null
                            && !itemRevisionIDReset) {
                        // Example: item type Part with entries for AssemblyRevision then
                        // PartRevision: the first clears the revision ID and invalidates the
                        // revision, the second sets it. In the reverse order the flag set by
                        // PartRevision keeps the later AssemblyRevision entry from clearing it.
                        setItemRevision(null);
                        setItemRevisionInPDMUnknown();
                    }
                }
            } else if (field == SOAAttributeName.ITEM_NAME) {
                if (attrName.getComponentType() == null) {
                    if (!strValue.equals(getItemName())) {
                        LogHolder.log(Log.DEBUG,
                                "set PDMInfo item name to ", strValue);
                        setItemName(strValue, strLocValue);
                    }
                } else {
                    if (getItemType() != null
                            && attrName.getComponentType().equals(getItemType())) {
                        if (!strValue.equals(getItemName())) {
                            LogHolder.log(Log.DEBUG,
                                    "set PDMInfo item name to ", strValue);
                            setItemName(strValue, strLocValue);
                        }
                    }
                }
            } else if (field == SOAAttributeName.ITEM_TYPE) {
                // Item type change is not handled here.
            } else if (field == SOAAttributeName.ITEM_DESC) {
                if (attrName.getComponentType() == null) {
                    if (!strValue.equals(getItemDsc())) {
                        LogHolder.log(Log.DEBUG, "set PDMInfo item desc to ", strValue);
                        setItemDsc(strValue, strLocValue);
                    }
                } else {
                    if (getItemType() != null
                            && attrName.getComponentType().equals(getItemType())) {
                        if (!strValue.equals(getItemDsc())) {
                            LogHolder.log(Log.DEBUG,
                                    "set PDMInfo item desc to ", strValue);
                            setItemDsc(strValue, strLocValue);
                        }
                    }
                }
            } else if (field == SOAAttributeName.ITEM_REVISION_DESC) {
                if (attrName.getComponentType() == null) {
                    itemRevDescReset = true;
                    if (!strValue.equals(getItemRevisionDsc())) {
                        LogHolder.log(Log.DEBUG,
                                "set PDMInfo item rev desc to ", strValue);
                        setItemRevisionDsc(strValue, strLocValue);
                    }
                } else {
                    if (getItemType() != null
                            && attrName.getComponentType().startsWith(
                                    getItemType())
                            && attrName.getComponentType().endsWith("Revision")) {
                        // There is one revision Description in ComponentItem
                        itemRevDescReset = true;
                        if (!strValue.equals(getItemRevisionDsc())) {
                            LogHolder.log(Log.DEBUG,
                                    "set PDMInfo item rev desc to ", strValue);
                            setItemRevisionDsc(strValue, strLocValue);
                        }
                        // Reset the item revision description if the
                        // componentType is not the same as the itemType.
                    } else if (getItemRevisionDsc() != null
                            && !itemRevDescReset) {
                        // Clearing stores null without touching any status, and the reset flag for
                        // the description becomes true again.
                        setItemRevisionDsc(null, null);
                    }
                }
            } else if (field == SOAAttributeName.DATASET_DESC) {
                if (attrName.getComponentType() == null) {
                    datasetDescReset = true;
                    if (!strValue.equals(getDatasetDsc())) {
                        LogHolder.log(Log.DEBUG,
                                "set PDMInfo dataset desc desc to ", strValue);
                        setDatasetDsc(strValue, strLocValue);
                    }
                } else {
                    if (getDatasetType() != null
                            && attrName.getComponentType().equals(
                                    getDatasetType())) {
                        datasetDescReset = true;
                        if (!strValue.equals(getDatasetDsc())) {
                            LogHolder.log(Log.DEBUG,
                                    "set PDMInfo dataset desc desc to ",
                                    strValue);
                            setDatasetDsc(strValue, strLocValue);
                        }
                    } else if (getDatasetDsc() != null && !datasetDescReset) {
                        // Reset if the componentType is not the same as the
                        // dataset Type.
                        setDatasetDsc(null, null);
                    }
                }
            } else {
                throw new ProgrammerException(
                        "Unimplemented PDMInfo field for " + attrName);
            }
            // Also check MFKID
            MultiFieldKeyID mfkID = getMultiFieldKeyID();
            // Key attributes are matched against the item type current at this point, so unlike
            // setAttributes there is no item type change branch.
            if (attrName.getComponentType() == null
                    || attrName.getComponentType().equals(getItemType())) {
                // As in setAttributes, a key attribute is only applied when this object has a
                // multi-field key ID.
                if (mfkID != null && attrName.isMFKAttribute(getItemType())) {
                    // Get old value
                    String oldValue = mfkID.getPropertyValue(attrName.getPropertyName());
                    // Did it change?
                    if (oldValue == null
                            || !oldValue.equalsIgnoreCase(strValue)) {
                        mfkID.setPropertyValues(attrName.getPropertyName(),
                                strValue, strLocValue);
                        setItemInPDMUnknown();
                    }
                }
            }
            // We updated something
            result = true;
        }
        return result;
    }

    @Override
    public MultiFieldKeyID getMultiFieldKeyID() {
        return _multiFieldKeyID;
    }

    /**
     * Replaces the key ID, first keeping a copy of the old key when needed; the copy is made with
     * createCopy so later in-place edits to the current key through setPropertyValues do not reach
     * the snapshot.
     */
    @Override
    public void setMultiFieldKeyID(MultiFieldKeyID mfkID) {
        // Set the initial MFKID if we have an existing MFKID that differs
        // from the initial one and no initial MFKID is set yet
        if (!ObjectUtil.isEmpty(_multiFieldKeyID)
                && !_multiFieldKeyID.equals(_initialMultiFieldKeyID)
                && ObjectUtil.isEmpty(_initialMultiFieldKeyID)) {
            _initialMultiFieldKeyID = _multiFieldKeyID.createCopy();
        }
        _multiFieldKeyID = mfkID;
    }

    @Override
    public boolean hasSameItemRevision(PDMInfo info) throws CADPDMException {
        // Loads only the placeholder, independently of toString, because the comparison below
        // needs it.
        if (_unknown == null) {
            // Localization elements
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            _unknown = rb.getString(LBL_UNKNOWN);
        }
        // Revisions are compared only for the same item; each side reads its revision object first
        // and falls back to its revision ID. Example: both sides with no revision object and no
        // revision ID become the placeholder and compare equal; A and a also match because case is
        // ignored.
        if (hasSameItem(info)) {
            ItemRevision itemRev1 = _itemRevisionObject;
            ItemRevision itemRev2 = ((SOAInfo) info).getIMANComponentItemRevision();
            String rev1 = null;
            String rev2 = null;
            // Rev 1
            if (itemRev1 != null) {
                try {
                    rev1 = itemRev1.get_item_revision_id();
                } catch (Exception e) {
                    rev1 = _unknown;
                }
            }
            // Rev 2
            if (itemRev2 != null) {
                try {
                    rev2 = itemRev2.get_item_revision_id();
                } catch (Exception e) {
                    rev2 = _unknown;
                }
            }
            // Fail back to local data
            if (rev1 == null) {
                rev1 = ObjectUtil.isEmpty(_itemRevisionID) ? _unknown : _itemRevisionID;
            }
            if (rev2 == null) {
                rev2 = ObjectUtil.isEmpty(((SOAInfo) info).getItemRevision()) ?
                        _unknown : ((SOAInfo) info).getItemRevision();
            }
            // Compare
            if (rev1.equalsIgnoreCase(rev2)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toDisplayString(boolean partialPDMInfoFromTC) {
        String result = null;
        PDMDisplayNameHandler pdmDisplayNameHandler = ServiceManagerHolder.get().getPDMDisplayNameHandler();
        // Display naming is delegated to the shared handler, which receives this object and the
        // partial flag as they are.
        result = pdmDisplayNameHandler.getPDMInfoDisplayName(this, partialPDMInfoFromTC);
        return result;
    }

    private boolean _isConfAssociatedToDifferentDocInTC = true;

    // Indicates if the assembly configuration has any existing
    // document associated in TC.
    @Override
    public boolean isConfAssociatedToDifferentDocInTC() {
        // Starts true; setInPDM with FALSE and resetItemInfo set it back to true, and the setter
        // stores its argument unchanged.
        return _isConfAssociatedToDifferentDocInTC;
    }

    /**
     * Sets whether this assembly configuration is associated to a different
     * document in Teamcenter.
     * 
     * @param isSame
     */
    @Override
    public void setConfAssociatedToDifferentDocInTC(boolean isSame) {
        _isConfAssociatedToDifferentDocInTC = isSame;
    }
    
    @Override
    public void setNonPDMInfoMFKAttributes(AttributeValueCollection values)
            throws AttributeCopyException {
        // Applies only attributes that are not PDMInfo fields but are key attributes for the
        // current item type, straight into the key ID; nothing happens without a key ID. No
        // truncation or empty-value check is done, a non-string value on a qualifying attribute
        // throws, and only the value, without a display value, reaches the key.
        MultiFieldKeyID mfkID = getMultiFieldKeyID();
        if (mfkID != null) {
            Iterator iter = values.getIterator();
            while (iter.hasNext()) {
                AttributeValue attrValue = (AttributeValue) iter.next();
                SOAAttributeName pdmName = (SOAAttributeName) attrValue.getPDMName();
                if (!pdmName.isPDMInfoField() &&
                        pdmName.isMFKAttribute(getItemType())) {
                    // Process this attribute
                    Object objValue = attrValue.getValue();
                    // Assure a string value
                    if (!(objValue instanceof String)) {
                        throw new AttributeCopyException(pdmName + " must be a string");
                    }
                    String strValue = (String)objValue;
                    // Get old value
                    String oldValue = mfkID.getPropertyValue(pdmName.getPropertyName());
                    // Did it change?
                    if (oldValue == null || !oldValue.equalsIgnoreCase(strValue)) {
                        mfkID.setPropertyValues(pdmName.getPropertyName(), strValue);
                        setItemInPDMUnknown();
                    }
                }
            }
        }
    }

    @Override
    public boolean hasSameMFKID(PDMInfo info) {
        boolean result = false;
        // Uses compareTo, where hasSameItem uses equals; the argument must be a SOAInfoImpl or the
        // cast throws.
        if (this.getMultiFieldKeyID().compareTo(
                ((SOAInfoImpl)info).getMultiFieldKeyID())  == 0) {
            result = true;
        }
        return result;
    }
    
    @Override
    public void setIsAutoAssignItemID(boolean value) {
        _autoAssignItemID = value;
    }
    
    @Override
    public boolean isAutoAssignItemID() {
        return _autoAssignItemID;
    }

    @Override
    public void setInitialItemID(String id) {
        // Only the first non-empty value sticks; once an initial ID is held, later calls are
        // ignored. setItemID can also fill it.
        if (ObjectUtil.isEmpty(_initialItemID)) {
            _initialItemID = id;
        }
    }

    @Override
    public String getInitialItemID() {
        return _initialItemID;
    }

    @Override
    public MultiFieldKeyID getInitialMultiFieldKeyID() {
        return _initialMultiFieldKeyID;
    }

    @Override
    public boolean isMutliFieldKeyIDSameAsInitial() {
        boolean result = false;
        // False while no initial key is held, whatever the current key is.
        result = (!ObjectUtil.isEmpty(_initialMultiFieldKeyID) && 
                _initialMultiFieldKeyID.equals(_multiFieldKeyID));
        return result;
    }

    @Override
    public boolean isItemIdSameAsInitial() {
        boolean result = false;
        // Same rule for item IDs, compared ignoring case.
        result = (!ObjectUtil.isEmpty(_initialItemID) && 
                _initialItemID.equalsIgnoreCase(_itemID));
        return result;
    }

    @Override
    public void copyAttributesForMFKItemItemRevAndDataset(PDMInfo info) {
        // Copies key, name, descriptions, revision ID, dataset name and checkout reason from
        // another SOAInfo. The key is copied so edits here do not reach the source, and is kept as
        // it is when the source has none. Direct assignments bypass setMultiFieldKeyID and
        // setNewItemRevision, so no initial or old values are recorded, and the initial item ID is
        // overwritten even with null. The two-argument setters leave each value resettable.
        SOAInfo si = (SOAInfo)info;                  
        MultiFieldKeyID mfkId = si.getMultiFieldKeyID();
        if (mfkId != null) {
            _multiFieldKeyID = mfkId.createCopy();
        }
        this.setItemName(si.getItemName(), si.getLocalizedItemName());
        this._initialItemID = si.getInitialItemID();
        this.setItemDsc(si.getItemDsc(), si.getLocalizedItemDsc());
        this._itemRevisionID = si.getItemRevision();
        this.setItemRevisionDsc(si.getItemRevisionDsc(), si.getLocalizedItemRevisionDsc());
        this.setDatasetDsc(si.getDatasetDsc(), si.getLocalizedDatasetDsc());
        this._datasetName = si.getDatasetName();
        this._dsReason = si.getDatasetReason();
    }

    @Override
    public void setModelIsInPDM() {
        // Marks every level and the overall state present without setting any object or the
        // original dataset status.
        this._itemInPDM = ThreeState.TRUE;
        this._revisionInPDM = ThreeState.TRUE;
        this._datasetInPDM = ThreeState.TRUE;
        this._allInPDM = ThreeState.TRUE;
    }

    @Override
    public boolean isPDMObjectsLoaded() {
        boolean result = false;
        // Example: item present with only a dataset object gives true; after setModelIsInPDM with
        // no objects held, or with item status UNKNOWN, it gives false.
        if (this._itemInPDM.isTrue() &&
                (_itemObject != null || _itemRevisionObject != null ||
                _datasetObject != null)) {
            result = true;
        }
        return result;
    }
    
    @Override
    public boolean isRenamedInPDM() {
        return _isRenamedInPDM;
    }

    @Override
    public void setIsRenamedInPDM(boolean value) {
        _isRenamedInPDM = value;
    }

    // Initially it is set to InRegistry
    SOAInfo.ModelInRegistry _modelsInRegistry = SOAInfo.ModelInRegistry.InRegistry; 
    
    @Override
    public void setModeInRegistry(ModelInRegistry value) {
        // The registry mode starts as InRegistry from its field initializer and changes only
        // through this setter.
        _modelsInRegistry = value;
    }
    
    @Override
    public ModelInRegistry getModeInRegistry() {
        return _modelsInRegistry;
    }

    @Override
    public String getOwningUser() {
        // Owner values come from whatever dataset object setIMANComponentDataset last stored, read
        // through the dataset helper; getOwningGroup does the same for the group.
        return SOADatasetHelper.getOwningUserDisplayableValue(_datasetObject);
    }
    
    @Override
    public String getOwningGroup() {
        return SOADatasetHelper.getOwningGroupDisplayableValue(_datasetObject);
    }
 }
