package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.util.StringUtil;

import java.util.ResourceBundle;

/**
 * Implementation of a CADIdentifier for i-MAN folders.
 */
public class IManFolderIdentifier implements CADIdentifier
  {
    /** This folder represents a query. */
    public static final CADType QUERY_TYPE =
    TypeFactory.getFactory().getCADType("_i-Man_A_Query");
    /** This folder represents a query from the Rich Client. */
    public static final CADType QUERY_TYPE_FROM_RICH_CLIENT =
    TypeFactory.getFactory().getCADType("_i-Man_A_FromRichClient");

    /** This folder represents a folder. */
    public static final CADType FOLDER_TYPE =
    TypeFactory.getFactory().getCADType("_i-Man_B_Folder");

    /** This folder represents a pseudo folder. */
    public static final CADType PSEUDO_FOLDER_TYPE =
        TypeFactory.getFactory().getCADType("_i-Man_P_Folder");

    /** This folder represents an item. */
    public static final CADType ITEM_TYPE =
    TypeFactory.getFactory().getCADType("_i-Man_C_Item");

    /** This folder represents an item revision. */
    public static final CADType ITEM_REVISION_TYPE =
    TypeFactory.getFactory().getCADType("_i-Man_D_ItemRevision");

    /** Resource key for the folder label format. */
    public static final String LBL_FOLDER_FORMAT =
    "com.solneno.cadpdm.iman.IManFolderIdentifier.lblFolderFormat";

    /** Resource key for the item label format. */
    public static final String LBL_ITEM_FORMAT =
    "com.solneno.cadpdm.iman.IManFolderIdentifier.lblItemFormat";

    /** Resource key for the item revision format. */
    public static final String LBL_ITEM_REVISION_FORMAT =
    "com.solneno.cadpdm.iman.IManFolderIdentifier.lblItemRevFormat";

    /** Resource key for the query label. */
    public static final String LBL_QUERY_FORMAT =
    "com.solneno.cadpdm.iman.IManFolderIdentifier.lblQueryFormat";

    /**
     * Save the string used for <code>toString</code>
     */
    private String _toStr = null;

    /**
     * The name of the folder.  This
     * name is returned as the container name.
     */
    private String _name = null;

    /**
     * If this Folder is an item revision, then _name1 will be item name, while _name will be the
     * item revision name
     */
    private String _name1 = null;

    /**
     * If this Folder is an item revision, then _name1 will be item description, while _name will be the
     * item revision description
     */
    private String _name2 = null;

    /**
     * The i-MAN unique identifier for the folder.
     */
    private String _uid = null;

    /**
     * The cad type of the folder.
     */
    private CADType _type = null;

    /**
     * Constructor.
     * @param name The name of the folder, the {@link
     * #getCADName}returns this name.
     * @param uid The unique ID of the folder.  This is used to
     * compare instances for equality.
     * @param type The folder type, e.g. QUERY_TYPE or FOLDER_TYPE.
     */
    public IManFolderIdentifier(String name, String uid, CADType type)
    {
      // The single-name form reuses name as name1 and leaves name2 null, so getName1 always has a
      // value here.
      initialize(name, uid, type, name, null);
    }

    /**
     * When this constructor is used, name1 and name2 is used for separate description
     * instance of this identifier.
     * 
     * @param name The name of the folder, the {@link
     * #getCADName}returns this name.
     * @param uid The unique ID of the folder.  This is used to
     * compare instances for equality.
     * @param type The folder type, e.g. QUERY_TYPE or FOLDER_TYPE.
     */
    public IManFolderIdentifier(final String name, final String uid, final CADType type,
        final String name1, final String name2)
    {
    	initialize(name, uid, type, name1, name2);
    }

    /**
     * @see java.lang.Comparable#compareTo
     */
    @Override
    public int compareTo(Object obj)
    {
      // Any object that is not a folder identifier sorts before this one, including null.
      int result = 1;
      if (obj instanceof IManFolderIdentifier) {
        IManFolderIdentifier other = (IManFolderIdentifier) obj;
        // Orders by type first, then by name; the uid is ignored, so two folders with equal type
        // and name compare as 0 even when equals is false.
        result = _type.compareTo(other._type);
        if (result == 0) {
          result = _name.compareTo(other._name);
        }//end if
      }//end if
      return result;
    }//end compareTo

    /**
     * @see java.lang.Object#equals
     */
    @Override
    public boolean equals(Object obj)
    {
      boolean result = false;
      if (this == obj) {
        result = true;
      } else if ( (obj != null) && (getClass() == obj.getClass())) {
        // Only this instance's uid decides the path: a null uid here compares names, while a
        // non-null uid is compared against the other's uid even if that one is null.
        if (_uid == null) {
          // without a unique ID, fall back to the name
          result = _name.equals( ( (IManFolderIdentifier) obj)._name);
        } else {
          result = _uid.equals( ( (IManFolderIdentifier) obj)._uid);
        }//end if
      }//end if
      return result;
    }//end equals

    /**
     * @see java.lang.Object#hashCode
     */
    @Override
    public int hashCode()
    {
      // Must follow the same uid-or-name choice as equals so that equal instances hash alike.
      return _uid == null ? _name.hashCode() : _uid.hashCode();
    }//end hashCode

    /**
     * @see CADIdentifier#getCADName
     */
    @Override
    public String getCADName()
    {
      return _name;
    }//end getCADName

    /**
     * @see CADIdentifier#getContainerName
     */
    @Override
    public String getContainerName()
    {
      return _name;
    }//end getContainerName

    /**
     * @see CADIdentifier#getCADType
     */
    @Override
    public CADType getCADType()
    {
      return _type;
    }//end getCADType

    /**
     * @see CADIdentifier#setContainerName
     */
    @Override
    public void setContainerName(String containerName)
    {
    }//end setContainerName

    /**
     * Set all of the data.
     * @see #IManFolderIdentifier
     */
    private void initialize(final String name, final String uid, final CADType type,
        final String name1, final String name2)
    {
      _name = name;
      _uid = uid;
      _type = type;
      _name1 = name1;
      _name2 = name2;
    }//end initialize

    public String getName1()
    {
    	return _name1;
    }

    public String getName2()
    {
    	return _name2;
    }

    /**
     * @see Object#toString
     */
    @Override
    public String toString()
    {
      if (_toStr == null) {
        // The text is built once and cached; a later change to the resource bundle is not
        // reflected in this instance.
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        String format = "{0}"; // default to just the name.
        // Types are matched by reference, which relies on the factory handing out the same CADType
        // instance per type string.
        if (_type == FOLDER_TYPE) {
          format = rb.getString(LBL_FOLDER_FORMAT);
        }//end if
        else if (_type == ITEM_TYPE)
          format = rb.getString(LBL_ITEM_FORMAT);
        else if(_type == ITEM_REVISION_TYPE)
          format = rb.getString(LBL_ITEM_REVISION_FORMAT);
        else if (_type == QUERY_TYPE || _type == QUERY_TYPE_FROM_RICH_CLIENT)
          format = rb.getString(LBL_QUERY_FORMAT);
          //end if
        _toStr = StringUtil.replace(format, new Object[] {_name});
      }//end if
      return _toStr;

    }//end toString

    /**
     * Return true if the type is a folder.
     */
    public static boolean isFolder(CADType type)
    {
        // Pseudo folders count as folders here even though toString gives them no label format.
        return (type == FOLDER_TYPE) || (type == ITEM_TYPE) ||
               (type == ITEM_REVISION_TYPE)  ||
               (type == QUERY_TYPE) || (type == QUERY_TYPE_FROM_RICH_CLIENT) ||
               (type == PSEUDO_FOLDER_TYPE);
    }//end isFolder

    /**
     * Return true if the identifier is a folder.
     */
    public static boolean isFolder(CADIdentifier id)
    {
      // Throws NullPointerException when id is null, unlike the OperationElement overload.
      return isFolder(id.getCADType());
    }//end isFolder

    /**
     * Return true if the identifier is a folder.
     */
    public static boolean isFolder(OperationElement elem)
    {
      // A null element is treated as not a folder.
      return (elem != null) && isFolder(elem.getCADIdentifier());
    }//end isFolder

    /**
     * @see CADIdentifier#getCADIdForMessage
     */
    @Override
    public String getCADIdForMessage()
    {
      return toString();
    }//end getCADIdForMessage
  }//end class IManFolderIdentifier
