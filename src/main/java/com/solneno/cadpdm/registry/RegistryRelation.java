/*
 * Holds one link from a RegistryModel to a child: the child's CAD, PDM and permanent identifiers,
 * an occurrence map and an old name. RegistryModel keys its relations by the child's CAD
 * identifier and stores a relation only when both its CAD and PDM identifiers are set.
 */
package com.solneno.cadpdm.registry;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.MutableCADIdentifier;
import com.solneno.cadpdm.MutableOccMap;
import com.solneno.cadpdm.MutablePDMIdentifier;
import com.solneno.cadpdm.MutablePermanentIdentifier;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PermanentIdentifier;

public class RegistryRelation implements MutableCADIdentifier, MutablePDMIdentifier, MutablePermanentIdentifier
{
    private CADIdentifier       _cadID          = null;
    private PDMIdentifier       _pdmID          = null;
    private PermanentIdentifier _permanentID    = null;
    private MutableOccMap       _occMap         = null;
    /**
     * RegistryModel.getRegistryRelationByOldName appends "." and the child's CAD type to this
     * value and compares the result case-insensitively, so a null value becomes "null." plus the
     * type.
     */
    private String              _oldName        = null;

    /**
     * Leaves every field null. RegistryModel.addRegistryRelation refuses such a relation until its
     * CAD and PDM identifiers are set.
     */
    public RegistryRelation() {
        this(null, null, null, null, null);
    }

    public RegistryRelation(CADIdentifier cadID, PDMIdentifier pdmID, PermanentIdentifier permanentID, MutableOccMap occMap, String oldName) {
        _cadID = cadID;
        _pdmID = pdmID;
        _permanentID = permanentID;
        _occMap = occMap;
        _oldName = oldName;
    }

    public CADIdentifier getCADIdentifier() {
        return _cadID;
    }

    @Override
    public void setCADIdentifier(CADIdentifier cadID) {
        // The owning RegistryModel keys its map by this value when the relation is added, so
        // changing it afterwards does not move the existing map entry.
        _cadID = cadID;
    }

    public PDMIdentifier getPDMIdentifier() {
        return _pdmID;
    }

    @Override
    public void setPDMIdentifier(PDMIdentifier pdmID) {
        _pdmID = pdmID;
    }

    public PermanentIdentifier getPermanentIdentifier() {
        return _permanentID;
    }

    @Override
    public void setPermanentIdentifier(PermanentIdentifier permanentID) {
        _permanentID = permanentID;
    }

    public MutableOccMap getOccMap() {
        return _occMap;
    }

    public void setOccMap(MutableOccMap occMap) {
        _occMap = occMap;
    }

    public String getOldName() {
        return _oldName;
    }

    public void setOldName(String old_name) {
        _oldName = old_name;
    }
}
