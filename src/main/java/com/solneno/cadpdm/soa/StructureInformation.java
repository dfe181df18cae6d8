/*
 * Holds the state of one structure node. It is either a CAD identifier with its parent identifier
 * and feature ID, or a BOM UID, and it also carries selection and top-node flags. The first
 * constructor builds the CAD-identifier form, and the other two build only the BOM UID form.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADIdentifier;

public class StructureInformation
{
    /**
     * Left null by the two BOM UID constructors until setCADIdentifier is called.
     */
    CADIdentifier _cadID = null;
    private CADIdentifier _parentCadID = null;
    boolean _selected = false;
    String _proFeatureID = null;
    /**
     * Set only by the BOM UID constructors, and there is no setter, so it stays null for nodes
     * built from a CAD identifier.
     */
    String _bomUID = null;
    boolean _isTopNode = false;
    
    public StructureInformation( CADIdentifier cadID, boolean selected, String proFeatureID, boolean isTopNode, CADIdentifier parentID )
    {
        _cadID = cadID;
        _selected = selected;
        _proFeatureID = proFeatureID;
        _isTopNode = isTopNode;
        _parentCadID = parentID;
    }
    
    /**
     * _isTopNode stays false here; use the three-argument form to mark a top node.
     */
    public StructureInformation( boolean selected, String bomUID )
    {
        _selected = selected;
        _bomUID = bomUID;
    }

    public StructureInformation( boolean selected, String bomUID, boolean isTopNode )
    {
        _selected = selected;
        _bomUID = bomUID;
        _isTopNode = isTopNode;
    }
    
    public CADIdentifier getCADIdentifier()
    {
        return _cadID;
    }
    
    public void setCADIdentifier(CADIdentifier cadID)
    {
    	_cadID = cadID;
    }
    
    public boolean getSelected()
    {
        return _selected;
    }

    public void setSelected(boolean selected)
    {
        _selected = selected;
    }

    public String getProFeatureId()
    {
        return _proFeatureID;
    }
    
    public String getBOMUid()
    {
        return _bomUID;
    }
    
    public void setProFeatureId(String proFeatureID)
    {
        _proFeatureID = proFeatureID;
    }

    public boolean getIsTopNode()
    {
        return _isTopNode;
    }
    
    public CADIdentifier getParentCADidentifier()
    {
    	return _parentCadID;
    }
    
    public void setParentCADidentifier(CADIdentifier id)
    {
    	_parentCadID = id;
    }

	
}
