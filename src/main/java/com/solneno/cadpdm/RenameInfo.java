/*
 * Carries one element's rename request: its item identifiers, old and new names, PDM type, and the
 * auto-rename and exact-length flags. The constructor fixes every field except the MFK ID, the two
 * display names and the item name, which have setters and can change afterwards.
 */
package com.solneno.cadpdm;

/**
 * Holds the old and new names of an element together with its rename options.
 */
public class RenameInfo
{
    /**
     * The constructor assigns its arguments unchanged over these string defaults, so a null
     * argument comes back as null from the getter. Only the display names and item name keep their
     * empty-string start until a setter runs.
     */
    private String _itemID = "";
    /**
     * Typed as Object, so callers must know the concrete key type. It is the only constructor-set
     * field that can later be replaced.
     */
    private Object _mfkID = null;
    private String _itemUID = "";
    private String _oldName = "";
    private String _newName = "";
    private PDMType _type = null;
    /**
     * The four auto-rename flags are stored independently; no code here ties the specific flags to
     * _isAutoRename.
     */
    private boolean _isAutoRename = false;
    private boolean _isAutoRenameItemID = false;
    private boolean _isAutoRenameItemName = false;
    private boolean _isAutoRenameOther = false;
    private boolean _isExactLength = false;
    private String _oldDisplayName = "";
    private String _newDisplayName = "";
    private String _itemName = "" ;

    public RenameInfo(String itemID,
                      Object mfkID,
                      String itemUID,
                      String oldName,
                      String newName,
                      PDMType type,
                      boolean isAutoRename,
                      boolean isAutoRenameItemID,
                      boolean isAutoRenameItemName,
                      boolean isAutoRenameOther,
                      boolean isExactLength)
    {
        _itemID = itemID;
        _mfkID = mfkID;
        _itemUID = itemUID;
        _oldName = oldName;
        _newName = newName;
        _type = type;
        _isAutoRename = isAutoRename;
        _isAutoRenameItemID = isAutoRenameItemID;
        _isAutoRenameItemName = isAutoRenameItemName;
        _isAutoRenameOther = isAutoRenameOther;
        _isExactLength = isExactLength;
    }

    public String getItemID()
    {
        return _itemID;
    }

    public Object getMFKID()
    {
        return _mfkID;
    }

    public void setMFKID(Object mfkID)
    {
        _mfkID = mfkID;
    }

    public String getItemUID()
    {
        return _itemUID;
    }

    public String getOldName()
    {
        return _oldName;
    }

    public String getNewName()
    {
        return _newName;
    }

    public PDMType getType()
    {
        return _type;
    }

    public boolean isAutoRename()
    {
        return _isAutoRename;
    }

    public boolean isAutoRenameItemID()
    {
        return _isAutoRenameItemID;
    }

    public boolean isAutoRenameItemName()
    {
        return _isAutoRenameItemName;
    }

    public boolean isAutoRenameOther()
    {
        return _isAutoRenameOther;
    }

    public boolean isExactLength()
    {
        return _isExactLength;
    }

    public String getOldDisplayName()
    {
        return _oldDisplayName;
    }

    public void setOldDisplayName(String oldDisplayName)
    {
        _oldDisplayName = oldDisplayName;
    }

    public String getNewDisplayName()
    {
        return _newDisplayName;
    }

    public void setNewDisplayName(String newDisplayName)
    {
        _newDisplayName = newDisplayName;
    }

    public String getItemName()
    {
        return _itemName;
    }

    /**
     * The parameter shadows the field, which is why the assignment needs this.
     */
    public void setItemName(String _itemName)
    {
        this._itemName = _itemName;
    }
}
