/*
 * Registers named substitution keys, each bound to an anonymous ReplacementString that works out
 * its value only when asked, from the operation element and aux file info held by the inherited
 * AuxFileReplacementString. The session keys are added first through SOASessionReplacementString,
 * then the item, revision, dataset and CAD suffix keys. Each lookup logs CADPDMException (and
 * NotLoadedException where it can occur) at debug level instead of passing it on, so a failed
 * lookup gives null or an empty string. The three UID keys turn null into an empty string; the ID,
 * name, revision ID, type and named reference keys can return null.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManConfig;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReplacementString;
import com.solneno.util.StringMatch;
import com.solneno.util.StringUtil;

public class SOAReplacementString extends AuxFileReplacementString {

    /**
     * Each constant is the key given to add in initialize, and each is bound to exactly one
     * resolver there.
     */
    public final static String KEY_IMAN_ITEM_ID = "item_id";
    public final static String KEY_IMAN_ITEM_NAME = "item_name";
    public final static String KEY_IMAN_ITEM_UID = "item_uid";
    public final static String KEY_IMAN_REV_ID = "item_revision_id";
    public final static String KEY_IMAN_REV_UID = "item_revision_uid";
    public final static String KEY_IMAN_PDM_TYPE = "pdm_type";
    public final static String KEY_IMAN_NAMED_REF = "named_ref";
    public final static String KEY_IMAN_CAD_DATASET_UID = "cad_dataset_uid";
    public final static String KEY_IMAN_CAD_DATASET_SUFFIX = "cad_suffix";

    /**
     * Default constructor.
     */
    public SOAReplacementString() {
        // Registration runs in the constructor, so every instance has all keys in place before its
        // first lookup.
        initialize();
    }

    /**
     * Initialize the replacement string.
     */
    private void initialize() {
        // Inherit "session" strings
        add(new SOASessionReplacementString());

        // CAD Item Elements

        // Item ID
        add(KEY_IMAN_ITEM_ID, new ReplacementString() {
            public Object getReplacement(String key) {
                Object result = null;
                // The element is read again on each call, so one instance resolves against
                // whatever element is current when the key is looked up.
                OperationElement elem = SOAReplacementString.this.getOperationElement();
                if (elem != null) {
                    try {
                        // On failure the exception is logged and swallowed, leaving result null
                        // for the caller.
                        result = SOAItemHelper.getExistingItemID(elem);
                    } catch (CADPDMException e) {
                        LogHolder.log(Log.DEBUG, e);
                    }
                }
                return result;
            }
        });

        // Item Name
        add(KEY_IMAN_ITEM_NAME, new ReplacementString() {
            public Object getReplacement(String key) {
                Object result = null;
                OperationElement elem = SOAReplacementString.this.getOperationElement();
                if (elem != null) {
                    try {
                        result = SOAItemHelper.getName(elem);
                    } catch (CADPDMException e) {
                        LogHolder.log(Log.DEBUG, e);
                    }
                }
                return result;
            }
        });

        // Item Object UID
        add(KEY_IMAN_ITEM_UID, new ReplacementString() {
            public Object getReplacement(String key) {
                Object result = null;
                OperationElement elem = SOAReplacementString.this.getOperationElement();
                if (elem != null) {
                    try {
                        // A null item is possible here and is handled below by the empty-string
                        // fallback.
                        Item item = SOAItemHelper.getExistingItem(elem);
                        if (item != null) {
                            // The item's get_object_string value is what this key substitutes;
                            // NotLoadedException is thrown when that property was not loaded on
                            // the client object.
                            result = item.get_object_string();
                        }
                    } catch (NotLoadedException e) {
                        LogHolder.log(Log.DEBUG, e);
                    } catch (CADPDMException e) {
                        LogHolder.log(Log.DEBUG, e);
                    }
                }

                // Any path that leaves result null, such as no element, no existing item or a
                // caught exception, substitutes "" instead of null.
                if (result == null) {
                    result = "";
                }

                return result;
            }
        });

        // Item Revision ID
        add(KEY_IMAN_REV_ID, new ReplacementString() {
            public Object getReplacement(String key) {
                Object result = null;
                OperationElement elem = SOAReplacementString.this.getOperationElement();
                if (elem != null) {
                    try {
                        // Same handling as the item ID: on error the result stays null.
                        result = SOAItemHelper.getExistingRevID(elem);
                    } catch (CADPDMException e) {
                        LogHolder.log(Log.DEBUG, e);
                    }
                }
                return result;
            }
        });

        // Item Revision Object UID
        add(KEY_IMAN_REV_UID, new ReplacementString() {
            public Object getReplacement(String key) {
                Object result = null;
                OperationElement elem = SOAReplacementString.this.getOperationElement();
                if (elem != null) {
                    try {
                        // Mirrors the item UID lookup, but for the existing item revision of the
                        // element.
                        ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
                        if (rev != null) {
                            result = rev.get_object_string();
                        }
                    } catch (NotLoadedException e) {
                        LogHolder.log(Log.DEBUG, e);
                    } catch (CADPDMException e) {
                        LogHolder.log(Log.DEBUG, e);
                    }
                }

                // As with the item UID, a missing revision or failed lookup becomes "".
                if (result == null) {
                    result = "";
                }

                return result;
            }
        });

        // CAD Auxiliary File Elements

        // PDM Type
        add(KEY_IMAN_PDM_TYPE, new ReplacementString() {
            public Object getReplacement(String key) {
                String result = null;
                AuxFileInfo info = SOAReplacementString.this.getAuxFileInfo();
                if (info != null) {
                    // The aux info is cast to SOAAuxFileInfo; any other subtype would throw
                    // ClassCastException, which is not caught here.
                    result = ((SOAAuxFileInfo) info).getDatasetType();
                }
                OperationElement elem = SOAReplacementString.this.getOperationElement();
                // The aux file's own dataset type takes precedence; the element's dataset is asked
                // only when that type is null or empty. For example, aux info whose type is ""
                // still leads to getDatasetTypeString(elem).
                if (ObjectUtil.isEmpty(result) && elem != null) {
                    try {
                        result = SOADatasetHelper.getDatasetTypeString(elem);
                    } catch (CADPDMException e) {
                        LogHolder.log(Log.DEBUG, e);
                    }
                }
                return result;
            }
        });

        // Named Reference
        add(KEY_IMAN_NAMED_REF, new ReplacementString() {
            public Object getReplacement(String key) {
                String result = null;
                AuxFileInfo info = SOAReplacementString.this.getAuxFileInfo();
                if (info != null) {
                    result = ((SOAAuxFileInfo) info).getNamedRef();
                }
                OperationElement elem = SOAReplacementString.this.getOperationElement();
                // Same precedence as the PDM type: the aux file's named reference first, then the
                // element's dataset when it is empty.
                if (ObjectUtil.isEmpty(result) && elem != null) {
                    try {
                        result = SOADatasetHelper.getNamedRef(elem);
                    } catch (CADPDMException e) {
                        LogHolder.log(Log.DEBUG, e);
                    }
                }
                return result;
            }
        });

        // Dataset Object UID
        add(KEY_IMAN_CAD_DATASET_UID, new ReplacementString() {
            public Object getReplacement(String key) {
                Object result = null;
                OperationElement elem = SOAReplacementString.this.getOperationElement();
                if (elem != null) {
                    try {
                        // Like the item and revision UIDs, this resolves through an existing
                        // object and uses its get_object_string value.
                        Dataset ds = SOADatasetHelper.getExistingDataset(elem);
                        if (ds != null) {
                            result = ds.get_object_string();
                        }
                    } catch (NotLoadedException e) {
                        LogHolder.log(Log.DEBUG, e);
                    } catch (CADPDMException e) {
                        LogHolder.log(Log.DEBUG, e);
                    }
                }

                // A missing dataset or failed lookup substitutes "" instead of null.
                if (result == null) {
                    result = "";
                }

                return result;
            }
        });

        // CAD Dataset Suffix
        add(KEY_IMAN_CAD_DATASET_SUFFIX, new ReplacementString() {
            public Object getReplacement(String key) {
                Object result = null;
                // The configuration is cast to IManConfig and read again on each lookup, so a
                // changed suffix pattern takes effect without rebuilding this object.
                IManConfig icfg = (IManConfig) ServiceManagerHolder.get().getConfig();
                String suffix = icfg.getIManAutoRenameModelPatternMatchingCadSuffix();
                // An empty configured pattern skips matching, which leaves result null and so
                // falls through to the empty replacement below.
                if(!suffix.equals("")){
                    OperationElement elem = SOAReplacementString.this.getOperationElement();
                    if (elem != null) {
                        String cadName = elem.getCADIdentifier().getCADName();
                        // The element's CAD name is matched against the configured pattern, and
                        // the match becomes the value.
                        result = StringMatch.findCadSuffixMatch(cadName,suffix);
                    }
                }
                // The cast holds because result only ever holds a String or null here; a null or
                // empty match is replaced by StringUtil's empty replacement string.
                if(ObjectUtil.isEmpty((String) result)){
                    result = StringUtil.getEmptyReplacementString();
                }
                return result;
            }
        });

    }
}
