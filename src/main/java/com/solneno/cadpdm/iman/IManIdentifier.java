package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.PDMDisplayNameHandler;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The IManIdentifier represents a unique ID for an iMAN object, including
 * item, revision and dataset.
 */
public class IManIdentifier implements PDMIdentifier
{
  static final long serialVersionUID = -9020010036352035295L;

  /**
   * The label format used to build the ID
   * from item, revision, dataset and type.
   */
  public static final String LBL_ID_FORMAT =
      "com.solneno.cadpdm.iman.IManIdentifier.lblIDFormat";
  
  /**
   * The label format used to display the string version of the Identifier
   * from name, dataset and type.
   */
  public static final String ID_DISPLAY_FORMAT =
      "com.solneno.cadpdm.iman.IManIdentifier.lblIDDisplayFormat";
  
  /**
   * Filled once by the static block when the class loads, so a missing resource key fails class
   * initialization.
   */
  private static String _idFormat;

  private static String _idDisplayFormat;

  /**
   * the identifier is stored in a transient form.
   */
  private transient String _identifier;

  /**
   * item ID.
   */
  private String _item = null;

  /**
   * item revision.
   */
  private String _rev = null;

  /**
   * dataset type.
   */
  private String _type = null;

  /**
   * Multi-field key ID.
   */
  private IManMultiFieldKeyID _mfkID = null;

  /**
   * dataset type object
   */
  private transient PDMType _typeObject = null;
  
  /**
   * dataset name.
   */
  private String _datasetName = null;

  /**
   * Constructor.
   */
  public IManIdentifier(
      String item,
      String revision,
      PDMType type,
      String name,
      IManMultiFieldKeyID mfkID)
  {
    this(item, revision, type == null ? null : type.getString(), name, mfkID);
  }

  /**
   * Constructor.
   */
  public IManIdentifier(
      String item,
      String revision,
      String type,
      String name,
      IManMultiFieldKeyID mfkID)
  {
    _item = item;
    _rev = revision;
    _datasetName = name;
    _type = type;
    _mfkID = mfkID;
    initialize();
  }//end constructor

  /**
   * @see Comparable#compareTo
   */
  @Override
  public int compareTo(Object obj)
  {
    int result = 1;
    if (obj instanceof IManIdentifier) {
      // Ordering uses the built identifier, which leaves out the item ID; ties are broken by the
      // multi-field key.
      result = _identifier.compareTo( ( (IManIdentifier) obj)._identifier);
      if(result == 0) {
        IManMultiFieldKeyID otherMfkID = ((IManIdentifier)obj).getMultiFieldKeyID();
        // Identifiers without a multi-field key sort before those with one; two without are ordered
        // by item ID.
        if (getMultiFieldKeyID() == null) {
          // identifiers without a multi-field key sort first
          result = (otherMfkID == null) ? compareItemIDs((IManIdentifier) obj) : -1;
        } else if (otherMfkID == null) {
          result = 1;
        } else {
          result = getMultiFieldKeyID().compareTo(otherMfkID);
        }
      }
    }
    return result;
  }//end compareTo

  private int compareItemIDs(IManIdentifier other)
  {
    String otherItem = other.getItemID();
    if (_item == null) {
      return (otherItem == null) ? 0 : -1;
    }
    return (otherItem == null) ? 1 : _item.compareTo(otherItem);
  }

  /**
   * @see java.lang.Object#equals
   */
  @Override
  public boolean equals(Object obj)
  {
    boolean result = false;
    if (this == obj) {
      result = true;
    } else if( (obj != null) && (getClass() == obj.getClass())) {
    	IManIdentifier objID = (IManIdentifier)obj;
      // The identifier string must match, and then the multi-field keys or, failing those, the
      // item IDs must match.
      result = identifier().equals(objID.identifier()) && compareImanIDs(objID);
    }
    return result;
  }//end equals

  private boolean compareImanIDs(IManIdentifier imanID)
  {
    ThreeState isSameMFKID = hasSameMultiFieldKeyID(imanID);
    boolean result = false;
    if(isSameMFKID.isTrue()) {
      result = true;
    } else if(isSameMFKID.isUnknown()) {
    	//use item id information to further compare
    	result = (_item == null) ? false : _item.equals(imanID.getItemID());
    	LogHolder.log(Log.INFO,
    			"Insufficient MultiFieldKeyID information available in the IManIdentifier,"
    				+ " MultiFieldKeyID 1: ", getMultiFieldKeyID(),
    				" MultiFieldKeyID 2: ", imanID.getMultiFieldKeyID(),
    				". Instead using ItemID information for identfying if "
    				+ "IManIdentifiers are identical.");
    }
    return result;
  }//end compareImanIDs

  private ThreeState hasSameMultiFieldKeyID(IManIdentifier imanID)
  {
	ThreeState result;
  	// TRUE or FALSE only when both keys exist; a missing key on either side yields UNKNOWN.
  	if(getMultiFieldKeyID() != null && imanID.getMultiFieldKeyID() != null) {
  		result = getMultiFieldKeyID().equals(imanID.getMultiFieldKeyID()) ?
  				ThreeState.TRUE : ThreeState.FALSE;
  	} else {
  		result = ThreeState.UNKNOWN;
  	}
    return result;
  }

  private String getItemIDFromMultiFieldKeyID(IManMultiFieldKeyID multiFieldKeyID)
  {
	String result = null;
    result = multiFieldKeyID.getPropertyValue("item_id");
    return result;
  }


  /**
   * @see java.lang.Object#hashCode
   */
  @Override
  public int hashCode()
  {
    // Uses only the identifier hash, which all equal objects share.
    return _identifier.hashCode();
  }//end hashCode

  /*
   * (non-Javadoc)
   * @see com.solneno.cadpdm.PDMIdentifier#getPDMType()
   */
  @Override
  public PDMType getPDMType()
  {
    return _typeObject;
  }

  /**
   * @see ContainedIdentifier#isEmpty
   */
  @Override
  public boolean isEmpty()
  {
    return ObjectUtil.isEmpty(getItemID()) &&
           ObjectUtil.isEmpty(getItemRevision()) &&
           ObjectUtil.isEmpty(getDatasetName()) &&
           ObjectUtil.isEmpty(getPDMType());
  }//end isEmpty

  public String getItemID()
  {
    return _item;
  }//end getItemID

  public String getItemRevision()
  {
    return _rev;
  }//end getItemRevision

  public String getDatasetName()
  {
    return _datasetName;
  }//end getDatasetName

  public IManMultiFieldKeyID getMultiFieldKeyID()
  {
    return _mfkID;
  }//end getMultiFieldKeyID


  /**
   * @see Object#toString
   */
  @Override
  public String toString()
  {
    // The key text is appended right after the formatted ID with no separator.
    return StringUtil.replace(_idFormat, new Object[] {_item, _rev, _datasetName, _type}) +
           ((_mfkID == null) ? "MultiFieldKeyID:null" : _mfkID.toString());
  }//end toString

  /*
   * (non-Javadoc)
   * @see com.solneno.cadpdm.PDMIdentifier#toDisplayString()
   */
  @Override
  public String toDisplayString()
  {
    ServiceManager sm = ServiceManagerHolder.get();
    PDMDisplayNameHandler format = sm.getPDMDisplayNameHandler();
    String imanIDFormat = format.getPDMIdentifierDisplayName(this);
    // Display format arguments: {0} the handler's display name, {1} the dataset name, {2} the type
    // string.
    return StringUtil.replace(_idDisplayFormat, new Object[] {imanIDFormat, _datasetName, _type});
  }//end toDisplayString

  /**
   * Call this to get the identifier without any trailing
   * garbage.
   */
  protected String identifier()
  {
    return _identifier;
  }//end identifier

  /**
   * Build the actual identifer.
   * This is used to keep the serialization consistent.
   */
  private void initialize()
  {
    // The type object is looked up only for a non-empty type string and stays null otherwise.
    if(!(ObjectUtil.isEmpty(_type))) {
      _typeObject = TypeFactory.getFactory().getPDMType(_type);
    }
    // Revision and dataset are upper-cased so case does not affect equality; for example rev "a",
    // dataset "Part", type "UGMASTER" give "A PART UGMASTER".
    _identifier =
      ( (_rev == null) ? "null" : _rev.toUpperCase()) +
      " " +
      ( (_datasetName == null) ? "null" : _datasetName.toUpperCase())+
      " " + _type;
  }

  /*
   * Read in serialized file and initialize _identifier.
   *
   * @see java.io.Serializable
   * @see ObjectInputStream#defaultReadObject
   */
  private void readObject(ObjectInputStream in)
      throws IOException,
      ClassNotFoundException
  {
    // Both the identifier and the type object are transient, so they are rebuilt after the stored
    // fields are read back.
    in.defaultReadObject();
    initialize();
  } //end readObject

  /*
   * static to initialize id format from service manager.
   */
  static
  {
    _idFormat = ServiceManagerHolder.get().getResourceBundle().
        getString(LBL_ID_FORMAT);
    _idDisplayFormat = ServiceManagerHolder.get().getResourceBundle().
    getString(ID_DISPLAY_FORMAT);
  }//end static

}//end class IManIdentifier
