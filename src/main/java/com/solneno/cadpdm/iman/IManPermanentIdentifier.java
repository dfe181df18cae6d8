/*
 * Holds the three UIDs that identify an item, its revision and a dataset, and builds one joined
 * key from them at construction. equals, hashCode and toString all work from that key, so two
 * separate instances with the same three UIDs are equal and hash alike.
 */
package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.PermanentIdentifier;
import com.solneno.util.ObjectUtil;

/**
 * IManPermanentIdentifier
 * + public String getItemUID()
 * + public String getItemRevisionUID()
 * + public String getDatasetUID()
 * - private String identifier()
 * - private void initialize()
 *
 */
public class IManPermanentIdentifier implements PermanentIdentifier {

    private String _itemUID = null;
    private String _revUID = null;
    private String _datasetUID = null;

    /**
     * Derived from the three UID fields by initialize(); equality and hashing depend on it having
     * been set.
     */
    private transient String _identifier;

    public IManPermanentIdentifier(String itemUID, String revUID, String datasetUID) {
        // Any value ObjectUtil.isEmpty treats as empty is stored as "", so an absent UID and an
        // empty one produce the same key.
        _itemUID = ObjectUtil.isEmpty(itemUID) ? "" : itemUID;

        _revUID = ObjectUtil.isEmpty(revUID) ? "" : revUID;

        _datasetUID = ObjectUtil.isEmpty(datasetUID) ? "" : datasetUID;

        // Must run after all three fields are assigned, because the key is built from their final
        // values.
        initialize();
    }

    public String getItemUID() {
        return _itemUID;
    }

    public String getItemRevisionUID() {
        return _revUID;
    }

    public String getDatasetUID() {
        return _datasetUID;
    }

    public boolean equals(Object obj) {
        boolean result = false;

        if (this == obj) {
            result = true;
        } else {
            if ((obj != null) && (getClass() == obj.getClass())) {
                IManPermanentIdentifier objID = (IManPermanentIdentifier) obj;

                result = identifier().equals(objID.identifier());
            }
        }

        return result;
    }

    public int hashCode() {
        return identifier().hashCode();
    }

    public String toString() {
        return "IManPermanentIdentifier " + identifier();
    }

    private String identifier() {
        return _identifier;
    }

    private void initialize() {
        // Example: item "A1", revision "B2" and an empty dataset give the key "A1 * B2 * ".
        _identifier = _itemUID + " * " + _revUID + " * " + _datasetUID;
    }

}
