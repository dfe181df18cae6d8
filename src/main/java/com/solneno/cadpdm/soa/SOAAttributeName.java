/*
 * Describes one CAD attribute by a dotted PDM name such as
 * "ItemRevision:MyRev.Form:MyForm.user_data", and finds the Teamcenter object that holds it. The
 * constructor first rewrites a bare PDM info key to its qualified name. It then parses the name
 * into parallel arrays of path classes, optional types and cumulative path identifiers, plus the
 * trailing property name. getComponentWithRelation walks those arrays in order against the item,
 * revision and dataset of an OperationElement, and caches the forms it finds in the element's
 * SOAInfo under the path identifiers. The classification helpers all work from the root path class
 * that getRootComponentClass picks.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AttributeName;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.util.AttributeType;
import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two names are equal, and hash alike, when their parsed identifiers match, so the identifier
 * string must stay stable for any name used as a map key.
 */
public class SOAAttributeName extends AttributeName
{
  // This class extends AttributeName to implement a class that handles retrieving Attribute values using Tc SOA Apis.

  /***********************************************************************************
   *                               PUBLIC PROPERTIES
   ***********************************************************************************/

  public static final ComponentClass DATASET;
  public static final ComponentClass ITEM;
  public static final ComponentClass ITEM_MASTER;
  public static final ComponentClass ITEM_REVISION;
  public static final ComponentClass ITEM_REVISION_MASTER;
  public static final ComponentClass FORM;

  public static final PDMInfoField DATASET_DESC;
  public static final PDMInfoField ITEM_DESC;
  public static final PDMInfoField ITEM_ID;
  public static final PDMInfoField ITEM_NAME;
  public static final PDMInfoField ITEM_TYPE;
  public static final PDMInfoField ITEM_REVISION_ID;
  public static final PDMInfoField ITEM_REVISION_DESC;

  /**
   * Maps each component class string to its ComponentClass member; parse rejects any class token
   * not in this map.
   */
  protected static Map _compClasses;
  /**
   * Shorthand PDM info keys accepted by the constructor in place of a full dotted name.
   */
  protected static Map _pdmInfoFields;
  /**
   * Qualified names that have a default value; the constructor also counts any form attribute
   * ending in object_name.
   */
  protected static List _hasDefaultValueFields;
  /**
   * Maps a last-class-plus-property key, such as "Item.object_desc", to its PDMInfoField; the type
   * part of the path plays no role in the key.
   */
  protected static Map _qualifiedPdmInfoFields;

  private String _identifier;
  private PDMInfoField _pdmInfoField = null;
  /**
   * _pathClasses, _pathTypes and _pathIdentifiers are parallel arrays with one slot per dotted
   * class token, filled together by parse.
   */
  private ComponentClass[] _pathClasses = null;
  private String[] _pathTypes = null;
  /**
   * Slot i holds the whole path up to and including element i, ending in ".", so two attributes on
   * the same form path share a cache key in SOAInfo.
   */
  private String[] _pathIdentifiers = null;
  private String _propertyName = null;
  private boolean _hasDefaultValue = false;
  private static final String REVISION_NAME = "Revision";
  private static final String REVISION_NAME_WITH_SPACE = " Revision";
  private static final String MASTER_NAME = "Master";
  private static final String MASTER_NAME_WITH_SPACE = " Master";
  private static final String REVISIONMASTER_NAME =  "RevisionMaster";
  private static final String REVISIONMASTER_NAME_WITH_SPACE = "Revision Master";
  /**
   * Set from outside through setComponentDisplayName; nothing in this class reads it except its
   * getter.
   */
  private String _componentDisplayName = null;


  /**
   * Both factories must create their members before the lookup maps are filled, because each map
   * is keyed by the members' getString values.
   */
  static
  {
    EnumeratedTypeFactory componentClassFactory = new EnumeratedTypeFactory(ComponentClass.class);
    DATASET = (ComponentClass)componentClassFactory.getMember("Dataset");
    ITEM = (ComponentClass)componentClassFactory.getMember("Item");
    ITEM_MASTER = (ComponentClass)componentClassFactory.getMember("Item Master");
    ITEM_REVISION = (ComponentClass)componentClassFactory.getMember("ItemRevision");
    ITEM_REVISION_MASTER = (ComponentClass)componentClassFactory.getMember("ItemRevision Master");
    FORM = (ComponentClass)componentClassFactory.getMember("Form");
    EnumeratedTypeFactory pdmInfoFieldFactory = new EnumeratedTypeFactory(PDMInfoField.class);
    DATASET_DESC = (PDMInfoField)pdmInfoFieldFactory.getMember("dataset_desc");
    ITEM_DESC = (PDMInfoField)pdmInfoFieldFactory.getMember("item_desc");
    ITEM_ID = (PDMInfoField)pdmInfoFieldFactory.getMember("item_id");
    ITEM_NAME = (PDMInfoField)pdmInfoFieldFactory.getMember("item_name");
    ITEM_REVISION_ID = (PDMInfoField)pdmInfoFieldFactory.getMember("item_revision_id");
    ITEM_REVISION_DESC = (PDMInfoField)pdmInfoFieldFactory.getMember("item_revision_desc");
    ITEM_TYPE = (PDMInfoField)pdmInfoFieldFactory.getMember("item_type");
    _compClasses = new HashMap();
    _compClasses.put(DATASET.getString(), DATASET);
    _compClasses.put(ITEM.getString(), ITEM);
    _compClasses.put(ITEM_MASTER.getString(), ITEM_MASTER);
    _compClasses.put(ITEM_REVISION.getString(), ITEM_REVISION);
    _compClasses.put(ITEM_REVISION_MASTER.getString(), ITEM_REVISION_MASTER);
    _compClasses.put(FORM.getString(), FORM);
    _pdmInfoFields = new HashMap();
    _pdmInfoFields.put(DATASET_DESC.getString(), DATASET_DESC);
    _pdmInfoFields.put(ITEM_DESC.getString(), ITEM_DESC);
    _pdmInfoFields.put(ITEM_ID.getString(), ITEM_ID);
    _pdmInfoFields.put(ITEM_NAME.getString(), ITEM_NAME);
    _pdmInfoFields.put(ITEM_REVISION_ID.getString(), ITEM_REVISION_ID);
    _pdmInfoFields.put(ITEM_REVISION_DESC.getString(), ITEM_REVISION_DESC);
    _pdmInfoFields.put(ITEM_TYPE.getString(), ITEM_TYPE);
    _hasDefaultValueFields = new ArrayList();
    _hasDefaultValueFields.add("Item.item_id");
    _hasDefaultValueFields.add("Item.object_name");
    _hasDefaultValueFields.add("ItemRevision.item_revision_id");
    _hasDefaultValueFields.add("Item Master.object_name");
    _hasDefaultValueFields.add("ItemRevision Master.object_name");
    _hasDefaultValueFields.add("Dataset.object_name");
    _hasDefaultValueFields.add("Form.object_name");
    _hasDefaultValueFields.add("Dataset.dataset_rev");
    _hasDefaultValueFields.add("Dataset.dataset_id");
    _qualifiedPdmInfoFields = new HashMap();
    _qualifiedPdmInfoFields.put("Item.object_desc", ITEM_DESC);
    _qualifiedPdmInfoFields.put("Item.object_name", ITEM_NAME);
    _qualifiedPdmInfoFields.put("Item.item_id", ITEM_ID);
    _qualifiedPdmInfoFields.put("Item.object_type", ITEM_TYPE);
    _qualifiedPdmInfoFields.put("ItemRevision.object_desc", ITEM_REVISION_DESC);
    _qualifiedPdmInfoFields.put("ItemRevision.item_revision_id", ITEM_REVISION_ID);
    _qualifiedPdmInfoFields.put("Dataset.object_desc", DATASET_DESC);
  }
  
  /***********************************************************************************
   *                              CONSTRUCTORS/DESTRUCTORS
   ***********************************************************************************/

  public SOAAttributeName(String name) throws CADPDMException
  {
    // A name that exactly matches a PDMInfoField key is replaced by its qualified dotted form;
    // every other name is passed to parse unchanged.
    _pdmInfoField = (PDMInfoField)_pdmInfoFields.get(name);
    if (_pdmInfoField != null)
    {
      if (_pdmInfoField == ITEM_ID)
      {
        name = "Item.item_id";
      }
      else if (_pdmInfoField == ITEM_REVISION_ID)
      {
        name = "ItemRevision.item_revision_id";
      }
      else if (_pdmInfoField == ITEM_NAME)
      {
        name = "Item.object_name";
      }
      else if (_pdmInfoField == ITEM_TYPE)
      {
        name = "Item.object_type";
      }
      else if (_pdmInfoField == ITEM_DESC)
      {
        name = "Item.object_desc";
      }
      else if (_pdmInfoField == ITEM_REVISION_DESC)
      {
        name = "ItemRevision.object_desc";
      }
      else if (_pdmInfoField == DATASET_DESC)
      {
        name = "Dataset.object_desc";
      }
      else
      {
        throw new ProgrammerException("Unimplemented PDMInfo field " +  name);
      }
    }
    // parse has to run before the default-value test, because isFormAttribute reads the path
    // classes that parse fills in.
    parse(name);
    _hasDefaultValue = _hasDefaultValueFields.contains(name) ||
      ((name.endsWith("object_name")) && isFormAttribute());
    // When the name was not a shorthand key, a qualified name can still map to a field; for
    // example "Item:MyType.item_id" produces the key "Item.item_id" and yields ITEM_ID.
    if (!isPDMInfoField())
    {	// For Item, ItemRev and Dataset properties, if the property name resolves to a
      // PDMInfoField (something defined in the _qualifiedPdmInfoFields map), set the _pdmInfoField
      // variable accordingly.
      String keyword = getComponentClass() + "." + getPropertyName();
      _pdmInfoField = (PDMInfoField)_qualifiedPdmInfoFields.get(keyword);
    }
  }
  
  /***********************************************************************************
   *                                 PUBLIC METHODS
   ***********************************************************************************/

  public static class ComponentClass extends EnumeratedType
  {
    public ComponentClass(String valueString, int valueInt)
    {
      super(valueString, valueInt);
    }
  } // class ComponentClass


  public static class PDMInfoField extends EnumeratedType
  {
    public PDMInfoField(String valueString, int valueInt)
    {
      super(valueString, valueInt);
    }
  } // class PDMInfoField

  public boolean equals(Object other)
  {
    boolean result = false;
    if (this == other)
    {
      result = true;
    }
    else if ((other == null) || (getClass() != other.getClass()))
    {
      result = false;
    }
    else
    {
      SOAAttributeName otherName = (SOAAttributeName)other;
      result = identifier().equals(otherName.identifier());
    }
    return result;
  }
  
  public int hashCode()
  {
    // Relies on parse having set _identifier, which every constructor call does before returning.
    return _identifier.hashCode();
  }

  protected String identifier()
  {
    return _identifier;
  }

  public boolean isPDMInfoField()
  {
    return (_pdmInfoField != null);
  }

  public PDMInfoField getPDMInfoField()
  {
    return _pdmInfoField;
  }

  public String getPropertyName()
  {
    return _propertyName;
  }

  // The name of the class for this system 
  public String toString()
  {
    // For example, path classes [ItemRevision, Form] with types [null, "X"] and property "p" give
    // the class strings joined with ":X" and "." and ending in "p".
    StringBuffer result = new StringBuffer();
    result.append("Teamcenter Attribute ");
    for (int i = 0; i < _pathClasses.length; i++)
    {
      result.append(_pathClasses[i]);
      if (_pathTypes[i] != null)
      {
        result.append(":").append(_pathTypes[i]);
      }
      result.append(".");
    }
    result.append(_propertyName);
    return result.toString();
  }

  // Return the component class of the last path element (Dataset, Form, etc).
  public String getComponentClass()
  {
    // parse throws unless there is at least one class token, so the last index is always valid
    // here.
    return _pathClasses[_pathClasses.length - 1].getString();
  }

  // Return the component type of the last path element.
  public String getComponentType()
  {
    // This is null when the last path token had no ":type" part.
    return _pathTypes[_pathTypes.length - 1];
  }

  // Return the class of the first path element that is an Item, ItemRevision, Dataset or master form.
  public String getRootComponentClass()
  {
    // The loop runs from the end toward the start and each match overwrites output, so the
    // lowest-index match wins. Form elements are skipped, so "ItemRevision.Form:X.p" gives
    // "ItemRevision", and a path made only of Form elements stays "Unknown".
    String output = "Unknown";
    for (int ii = _pathClasses.length - 1; ii >= 0; --ii)
    {
      if (_pathClasses[ii] == ITEM)
      {
        output = _pathClasses[ii].getString();
      }
      else if (_pathClasses[ii] == ITEM_REVISION)
      {
        output = _pathClasses[ii].getString();
      }
      else if (_pathClasses[ii] == DATASET)
      {
        output = _pathClasses[ii].getString();
      }
      else if (_pathClasses[ii] == ITEM_MASTER)
      {
        output = _pathClasses[ii].getString();
      }
      else if (_pathClasses[ii] == ITEM_REVISION_MASTER)
      {
        output = _pathClasses[ii].getString();
      }
    }
    return output;
  }

  // Return the type of the path element whose class getRootComponentClass returns
  public String getRootComponentType()
  {
    // Uses the same backward walk as getRootComponentClass, so it returns the type of the same
    // element, or null when that element had no ":type" part or no root element exists.
    String output = null;
    for (int ii = _pathClasses.length - 1; ii >= 0; --ii)
    {
      if (_pathClasses[ii] == ITEM)
      {
        output = _pathTypes[ii];
      }
      else if (_pathClasses[ii] == ITEM_REVISION)
      {
        output = _pathTypes[ii];
      }
      else if (_pathClasses[ii] == DATASET)
      {
        output = _pathTypes[ii];
      }
      else if (_pathClasses[ii] == ITEM_MASTER)
      {
        output = _pathTypes[ii];
      }
      else if (_pathClasses[ii] == ITEM_REVISION_MASTER)
      {
        output = _pathTypes[ii];
      }
    }
    return output;
  }

  /**
   * Returns comp when no type is required or when type equals the object's reflected class name or
   * its model type name, ignoring case. It also returns comp when the type manager's
   * isItemtypeADerivedType check on type and the model type passes. Otherwise, and for a null
   * comp, it returns null. A missing object_type property is reported as a PDMException.
   */
  private ModelObject typeTest(ModelObject comp, String type) throws CADPDMException
  {
    try{
    	
	    if (comp != null)
	    {
	    	SOAModelManagerHelper.assertPropertyLoaded(comp, "object_type");
	    	String compType = SOAModelManagerHelper.reflectGetType(comp).getName();
	    	String modelObjectType = SOAModelManagerHelper.getModelTypeName(comp);
	    	  
	    	if ((type != null) &&
        		!((type.equalsIgnoreCase(compType)) ||
        				(type.equalsIgnoreCase(modelObjectType))))
	    	{
	    		SOATypeManager typeManager = SOAServiceManagerHolder.get().getSOATypeManager();
	    		if(!typeManager.isItemtypeADerivedType(type, modelObjectType))
	    			comp = null;  
	    	}
	    }
	    return comp;
	}
    catch(NotLoadedException e){
    	throw new PDMException("object_type not loaded",e);
    }
  }

  public ModelObject getComponent(OperationElement elem) throws CADPDMException
  {
	  // Only the object is kept; the relation name in element 1 is dropped.
	  return (ModelObject)getComponentWithRelation(elem)[0];
  }

  /**
   * Returns {object, relation name}. Each path step replaces element 0, so the last step decides
   * the answer. Item, ItemRevision and Dataset steps use the element's own objects fetched up
   * front, and the outcome of earlier steps plays no part. Master and Form steps consult the
   * SOAInfo cache keyed by the path identifier. A CADPDMException at any step is logged, and the
   * result built so far is returned.
   */
  public Object[] getComponentWithRelation(OperationElement elem) throws CADPDMException
  {
    ModelObject comp = null;
    Object[] result = new Object[2];
    // Default values; element 0 stays null only when a lookup fails before any branch sets it.
    result[0] = null;
    result[1] = "";

    // All three lookups run once before the walk, even when the path uses only one of them.
    ModelObject item = SOAItemHelper.getExistingItem(elem);
    ModelObject itemRev = SOAItemHelper.getExistingItemRev(elem);
    ModelObject dataset = SOADatasetHelper.getExistingDataset(elem);
    try 
    {
    for ( int i = 0; i < _pathClasses.length; i++)
    {
      if (_pathClasses[i] == ITEM)
      {
       
    	comp = typeTest(item, _pathTypes[i]); 
        result[0] = comp;  
        
      }
      else if (_pathClasses[i] == ITEM_REVISION) 
      {
        comp = typeTest(itemRev, _pathTypes[i]);
        result[0] = comp;
        
      }
      else if (_pathClasses[i] == DATASET)
      {
        comp = typeTest(dataset, _pathTypes[i]);
        result[0] = comp;
        
      }
      else if (_pathClasses[i] == ITEM_MASTER)
      {
    	SOAInfo info = (SOAInfo)elem.getPDMInfo();
        if (info.containsComponentForm(_pathIdentifiers[i]))
        {
          // A cache hit replaces the whole result array with the cached {form, relation} pair.
          result = info.getComponentForm(_pathIdentifiers[i]);
          comp = (ModelObject)result[0];
        }
        else
        {
          if (item != null)
          {
            comp =  typeTest(SOAFormHelper.getMasterForm(item), _pathTypes[i]);
          }
          else
          {
            comp = null;
          }
          result[0] = comp;
          // Only a found master form is cached, so a missing form is looked up again on the next
          // call.
          if (result[0] != null)
          {
        	result[1] = "IMAN_master_form";
            info.setComponentForm(_pathIdentifiers[i], result);
          }
        }
      }
      else if (_pathClasses[i] == ITEM_REVISION_MASTER)
      {
    	SOAInfo info = (SOAInfo)elem.getPDMInfo();
        if (info.containsComponentForm(_pathIdentifiers[i]))
        {
          result = info.getComponentForm(_pathIdentifiers[i]);
          comp = (ModelObject)result[0];
        }
        else
        {
          if (itemRev != null)
          {
           comp = typeTest(SOAFormHelper.getMasterForm(itemRev), _pathTypes[i]); 
          }
          else
          {
            comp = null;
          }
          result[0] = comp;
          if (result[0] != null)
          {
        	result[1] = "IMAN_master_form_rev";
            info.setComponentForm(_pathIdentifiers[i], result);
          }
        }
      }
      else if (_pathClasses[i] == FORM)
      {
    	SOAInfo info = (SOAInfo)elem.getPDMInfo();
        if (info.containsComponentForm(_pathIdentifiers[i]))
        {
          result = info.getComponentForm(_pathIdentifiers[i]);
        }
        else
        {
          // comp is still the object from the previous path step, so for "Item.Form:Foo.p" the
          // form of type Foo is searched under the item. comp is not updated here, so a later step
          // would still see that parent.
          result = SOAFormHelper.getForm(comp, _pathTypes[i]);
          // Caching needs both the form and its relation to be present; a partial answer is
          // returned but not stored.
          if ((result[0] != null) && (result[1] != null)) {
            info.setComponentForm(_pathIdentifiers[i], result);
          }
        }
      }
      else
      {
        throw new ProgrammerException("Unimplemented component class");
      }
    }
    }
    catch (CADPDMException e)
    {
      LogHolder.log(Log.WARNING, "Error looking up component in ", itemRev, " ", dataset, ": ", e);
    }
    return result;
  }

  // Split the PDM name into the path classes, path types and the property name
  protected void parse(String name) throws CADPDMException
  {
    // For example, "ItemRevision:MyRev.Form:MyForm.user_data" splits into three tokens, which
    // gives two path classes [ItemRevision, Form], types ["MyRev", "MyForm"] and the property
    // "user_data".
    String[] tokens = StringUtil.splitToArray(name, ".");
    int nClasses = tokens.length - 1;
    // A name with no class part, such as just a property, is rejected.
    if (nClasses < 1)
    {
      throw new ConfigurationException("Attribute's PDM name " + name + " is incorrect");
    }
    _propertyName = tokens[nClasses];
    _pathClasses = new ComponentClass[nClasses];
    _pathTypes = new String[nClasses];
    _pathIdentifiers = new String[nClasses];
    StringBuffer idBuf = new StringBuffer();
    for (int i = 0; i < nClasses; i++)
    {
      String fullType = tokens[i];
      // A token may carry at most one ":"; the part before it must be a known component class, and
      // the part after it is the required object type.
      String[] tokens2 = StringUtil.splitToArray(fullType, ":");
      if (tokens2.length == 1)
      {
        _pathClasses[i] = (ComponentClass)_compClasses.get(tokens2[0]);
        _pathTypes[i] = null;
      }
      else if (tokens2.length == 2)
      {
        _pathClasses[i] = (ComponentClass)_compClasses.get(tokens2[0]);
        _pathTypes[i] = tokens2[1];
      }
      else
      {
        throw new ConfigurationException("Attribute's PDM name " + name + " is incorrect");
      }
      if (_pathClasses[i] == null)
      {
        throw new ConfigurationException("Unrecognized class " + tokens2[0] + " in attribute name " + name);
      }
      if (_pathClasses[i] == null)
      {
        idBuf.append("null");
      }
      else
      {
        idBuf.append(_pathClasses[i]);
      }
      idBuf.append(":");
      if (_pathTypes[i] == null)
      {
        idBuf.append("null");
      }
      else
      {
        idBuf.append(_pathTypes[i]);
      }
      idBuf.append(".");
      // idBuf is never reset, so each identifier extends the one before it; this makes the form
      // cache key depend on the whole path up to that form.
      _pathIdentifiers[i] = idBuf.toString();
    }
    if (_propertyName == null)
    {
      idBuf.append("null");
    }
    else
    {
      idBuf.append(_propertyName);
    }
    // The identifier is the last path identifier followed by the property name; equals and
    // hashCode use it.
    _identifier = idBuf.toString();
  }

  public boolean hasDefaultValueField()
  {
    return _hasDefaultValue;
  }

  /**
   * Works without an OperationElement and without fetching forms. For a master step it returns the
   * owning item or revision, with the master form type name for itemType in element 1. For a Form
   * step it returns the previous step's object together with the form type from the path. Element
   * 1 stays null when the object is missing.
   */
  public Object[] getComponentandType(PropertyDescriptorHelper pdh,
	  ModelObject item, ModelObject itemRev, ModelObject dataset, String itemType)
	  throws CADPDMException
  {
	  ModelObject comp = null;
		  Object[] result = new Object[2];
		  result[0] = null;
		  result[1] = null;
	  try {
		  for (int i = 0 ; i < _pathClasses.length; i++)
	          {
	              if (_pathClasses[i] == ITEM)
	              {

	                  comp = typeTest(item, _pathTypes[i]);
	                  result[0] = comp;

	              }
	              else if (_pathClasses[i] == ITEM_REVISION)
	              {
	                  comp = typeTest(itemRev, _pathTypes[i]);
	                  result[0] = comp;

	              }
	              else if (_pathClasses[i] == DATASET)
	              {
	                  comp = typeTest(dataset, _pathTypes[i]);
	                  result[0] = comp;

	              }
	              else if (_pathClasses[i] == ITEM_MASTER)
	              {
	                  comp =  item;
	                  result[0] = comp;
	                  if (result[0] != null)
	                  {
	                    result[1] = pdh.getItemMasterFormName(itemType);
	                }
	              }
	              else if (_pathClasses[i] == ITEM_REVISION_MASTER)
	              {

	                  comp =  itemRev;
	                  result[0] = comp;
	                  if (result[0] != null)
	                  {
	                	result[1] = pdh.getItemRevMasterFormName(itemType);
	                  }
	              } else if (_pathClasses[i] == FORM) 
		             {
	            	  // comp here is whatever the previous Item, ItemRevision or Dataset step set;
	            	  // for a leading Form step it is null, so element 1 stays null.
	            	  result[0] = comp;
	                  if (result[0] != null)
	                  {
	                	result[1] = _pathTypes[i];
	                  }
		             }
	              else
	              {
	                  throw new ProgrammerException("Unimplemented component class");
	              }
	          }
	  }
	  catch (CADPDMException e)
	    {
	      LogHolder.log(Log.WARNING, "Error looking up component in ", itemRev, " ", dataset, ": ", e);
	    }
	  return result;
  }

  /**
	 * Use this method to get the ItemType value
	 */
	public String getItemType()
	{
		// Works out the item type that the root path type implies: for an Item root it is the root
		// type itself, and for a revision or master root it is the root type with the class suffix
		// removed. A Dataset root or no root gives null.
		String result = null;
		String componentClassMatch	= null;
		String componentClassWithSpaceMatch	= null;

		String rootComptClass = getRootComponentClass();
		String rootCmptName	= getRootComponentType();

		//For Item the root type is the item type. For the other classes the class suffix is stripped from the root type.
		if (rootComptClass == ITEM.getString ( ))
		{
			result = rootCmptName;
		}
		else if (rootComptClass == ITEM_REVISION.getString ( ))
		{
			componentClassMatch	= REVISION_NAME;
			componentClassWithSpaceMatch	= REVISION_NAME_WITH_SPACE;
		}
		else if (rootComptClass == ITEM_MASTER.getString ( ))
		{
			componentClassMatch	= MASTER_NAME;
			componentClassWithSpaceMatch	= MASTER_NAME_WITH_SPACE;
		}
		else if (rootComptClass == ITEM_REVISION_MASTER.getString ( ))
		{
			componentClassMatch	= REVISIONMASTER_NAME;
			componentClassWithSpaceMatch	= REVISIONMASTER_NAME_WITH_SPACE;
		}

		if (rootCmptName != null && componentClassMatch != null && componentClassWithSpaceMatch != null)
		{
			// For example, an ItemRevision root typed "MyPart Revision" splits on "Revision" into
			// ["MyPart "], which trims to "MyPart". The spaced form is tried only when the plain
			// suffix is absent.
			if (rootCmptName.contains ( componentClassMatch ))
			{	String[] splitedValues = rootCmptName.split(componentClassMatch);	  						
				// A root type that begins with the suffix leaves an empty first piece, which is
				// reported as null, that is, no item type.
				result = ObjectUtil.isEmpty(splitedValues[0]) ? null : splitedValues[0].trim();
			}
			else if (rootCmptName.contains ( componentClassWithSpaceMatch ))
			{
				String[] splitedValues = rootCmptName.split(componentClassWithSpaceMatch);	  						
				result = ObjectUtil.isEmpty(splitedValues[0]) ? null : splitedValues[0].trim();
			} 
		}
		return result;
	}

    
    /**
     * Only Item-rooted attributes can be part of a multi-field key, and only when the attribute
     * names no item type or names itemType itself, ignoring case. The key is then fetched for the
     * caller's itemType, and the property must be one of its properties.
     */
    public boolean isMFKAttribute(String itemType)
	{
    	boolean result = false;
		if (getRootComponentClass ( ) == ITEM.getString ( ))
		{
			String attrItemType = getItemType();
			if (attrItemType == null || attrItemType.equalsIgnoreCase ( itemType ))
			{
				MultiFieldKey mfKey = SOAServiceManagerHolder.get().getSOABusinessModelerManager().getMultiFieldKey(itemType);
				if (mfKey != null)
				{
					result = mfKey.hasPropertyName(getPropertyName());
				}
			}
		}
		return result;
	}
    
	public boolean isItemAttribute()
	{
		boolean result	= false;
		if (getRootComponentClass() == ITEM.toString())
			result = true;

		return result;
	}
	
    /**
     * Item type and revision id values may never be empty; item id may not be empty only when it
     * belongs to the item type's multi-field key.
     */
    public boolean isEmptyValueAllowed(String itemType)
	{
		boolean result	= true;

		if (getPDMInfoField ( ) == ITEM_TYPE || (getPDMInfoField ( ) == ITEM_ID && isMFKAttribute ( itemType )) || (getPDMInfoField ( ) == ITEM_REVISION_ID))
		{
			result	= false;
		}

		return result;
	}

	/**
	 * Use this method to check the attribute is ItemLevel Property or not.
	 */
	public boolean isItemLevelProperty()
	{
		boolean result = false;
		if(getRootComponentClass()==ITEM.toString())
		{
			result = true;
		}
		else if(getRootComponentClass()==ITEM_MASTER.toString())
		{
			result = true;
		}
		return result;
	}
    
	/**
	 * Use this method to check the attribute is ItemRevisionLevel Property or not.
	 */
	public boolean isItemRevisionLevelProperty()
	{
		boolean result	= false;
		if(getRootComponentClass()==ITEM_REVISION.toString())
		{
			result = true;
		}
		else if(getRootComponentClass()==ITEM_REVISION_MASTER.toString())
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * Use this method to check the attribute is ItemOrItemRevisionLevel Property or not.
	 */
	public boolean isItemOrItemRevisionLevelProperty()
	{
		boolean result = false;
		if (isItemLevelProperty() || isItemRevisionLevelProperty())
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * Use this method to get the type of the Attribute.
	 */
    public AttributeType getAttributeType(String itemType)
	{
		// The checks run in order, so an item id property is reported as ITEM_ID even when it is
		// also part of a multi-field key; only other properties are tested for MULTIFIELDKEY_ID.
		AttributeType attributeType	= AttributeType.DESCRIPTOR_PROP;
		String propertyName	= getPropertyName();
		if (propertyName.equalsIgnoreCase(ITEM_ID.toString()))
			attributeType	= AttributeType.ITEM_ID;
		else if (propertyName.equalsIgnoreCase(ITEM_REVISION_ID.toString()))
			attributeType	= AttributeType.ITEM_REVISION_ID;
		else if (isMFKAttribute(itemType))
			attributeType  = AttributeType.MULTIFIELDKEY_ID;
		return attributeType;
	}
    
    /**
	 * Returns if the Attribute is ItemID or not.
	 */
	public boolean isItemID()
	{
		boolean result	= false;
		// Compares the property name, ignoring case, with the string form of ITEM_ID; the path
		// classes are not checked, so any class can match.
		if (!ObjectUtil.isEmpty(_propertyName))
			if (_propertyName.equalsIgnoreCase(ITEM_ID.toString()))
			result	= true;

		return result;
	}
	
	/**
	 * Use this method to check the attribute is DatasetLevel Property or not.
	 */
	public boolean isDatasetLevelProperty()
	{
		boolean result	= false;
		if(getRootComponentClass()==DATASET.toString())
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * Checks whether the specified attribute is Itemtype
	 */
	public boolean isItemType()
	{
		boolean result	= false;
		// True only for an item or item master root whose property is object_type, ignoring case.
		if (isItemLevelProperty())
		{
			if (!ObjectUtil.isEmpty(_propertyName))
				if (_propertyName.equalsIgnoreCase("object_type"))
					result	= true;
		}
		return result;
	}

	/**
	 * Checks whether the specified attribute is DatasetType
	 */
	public boolean isDatasetType()
	{
		boolean result	= false;
		// Same test as isItemType, but for a Dataset root.
		if (isDatasetLevelProperty())
		{
			if (!ObjectUtil.isEmpty(_propertyName))
				if (_propertyName.equalsIgnoreCase("object_type"))
					result	= true;
		}
		return result;
	}
	public void setComponentDisplayName(String compDispName)
	{
		_componentDisplayName	= compDispName;
	}

	public String getComponentDisplayName()
	{
		return _componentDisplayName;
	}
	
	/**
	 * Use this method to check the attribute is a Form Attribute  or not.
	 */
	
	public boolean isFormAttribute()
	{
		// The root test covers masters anywhere in the path, while the Form test looks only at the
		// last element; for example, "ItemRevision.Form:X.p" counts as a form attribute because
		// its last class is Form.
		boolean isFormAttribute 	= false;
		if(getRootComponentClass()==ITEM_MASTER.toString() || 
				getRootComponentClass()==ITEM_REVISION_MASTER.toString() ||
				getComponentClass()==FORM.toString()) 
			{
				isFormAttribute	= true;
			}
		return isFormAttribute;
	}
	
	/**
	 * To check whether PDM names of the original attribute and the compared attribute are matching
	 * @param checkAttrName
	 * @param elem
	 */
	@Override
	public boolean equals(AttributeName checkAttrName, OperationElement elem)
	{
		// Two names match when the descriptor helper judges their PDM names the same for this
		// element's dataset type and item type.
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
		try {
			String itemType = SOAItemHelper.getItemTypeString(elem);
			String dsType = SOADatasetHelper.getDatasetTypeString(elem);
		 	SOAAttributeName cadPdmName	= (SOAAttributeName)checkAttrName;
		 	if (!pdh.isSamePDMName(this, cadPdmName, dsType, itemType))
		 		return false;
		} catch (CADPDMException e) {
			// A failure while reading either type is logged and treated as a mismatch, not passed
			// to the caller.
			LogHolder.log ( 3, e );
			return false;
		}
		return true;
	}
}
