package com.solneno.cadpdm.attrmap.xmlconvertor;

import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * The class defines the Teamcenter component class hierarchy to which the property name associated.
 * The attribute names are specified in the XML attribute "by-pdm-name" of the property map for TC.
 * For example, the PDM name for the format "item name" attribute is: "Item.object_name". It uses standard "dot"
 * notation for referencing the hierarchy objects.
 * In addition, we add ":" after each object name to specify the Teamcenter item type of the object:
 * "Item:TskTask.object_name" - specifies that this attribute belongs to an item of TskTask item type.
 * </p>
 */
public class PDMMapping {

	//for relation between component classes
	private String _relationType = null;
    private final static String DEFAULT_RELATION_FOR_ITEM = "IMAN_reference";
    private final static String DEFAULT_RELATION_FOR_ITEM_REVISION = "IMAN_specification";
    private final static String DEFAULT_MASTER_FORM_RELATION = "IMAN_master_form";
    /**
     * Maps an item type or revision type name to its master form type. isMasterForm and
     * getMasterFormParent search its values.
     */
    public static HashMap _masterForms = new HashMap();

	public static class ComponentClass extends EnumeratedType
	{
		// construct an enumerated type member index with a type String
		public ComponentClass( final String valueString, final int valueInt )
		{
			super( valueString, valueInt );
		}

	}

	public static final ComponentClass DATASET;
	public static final ComponentClass ITEM;
	public static final ComponentClass ITEM_MASTER;
	public static final ComponentClass ITEM_REVISION;
	public static final ComponentClass ITEM_REVISION_MASTER;
	public static final ComponentClass FORM;

	static
	{
		final EnumeratedTypeFactory f = new EnumeratedTypeFactory( ComponentClass.class );
		DATASET = (ComponentClass) f.getMember( "Dataset" );
		ITEM =  (ComponentClass) f.getMember( "Item" );
		ITEM_MASTER = (ComponentClass) f.getMember( "Item Master" );
		ITEM_REVISION = (ComponentClass) f.getMember( "ItemRevision" );
		ITEM_REVISION_MASTER = (ComponentClass) f.getMember( "ItemRevision Master" );
		FORM = (ComponentClass) f.getMember( "Form" );
	}

	/**
	 * Enumeration class holding the name of attributes in the DataManagement 
	 * object PDM_INFO
	 */
	 
	public static class PDMInfoField extends EnumeratedType
	{
		// construct an enumerated type member index with a type String
		public PDMInfoField( final String valueString, final int valueInt )
		{
			super( valueString, valueInt );
		}

	}

	public static final PDMInfoField DATASET_DESC;
	public static final PDMInfoField ITEM_DESC;
	public static final PDMInfoField ITEM_ID;
	public static final PDMInfoField ITEM_NAME;
	public static final PDMInfoField ITEM_TYPE;
	public static final PDMInfoField ITEM_REVISION_ID;
	public static final PDMInfoField ITEM_REVISION_DESC;

	static
	{
		final EnumeratedTypeFactory f = new EnumeratedTypeFactory( PDMInfoField.class );
		DATASET_DESC = (PDMInfoField) f.getMember( "dataset_desc" );
		ITEM_DESC = (PDMInfoField) f.getMember( "item_desc" );
		ITEM_ID = (PDMInfoField) f.getMember( "item_id" );
		ITEM_NAME = (PDMInfoField) f.getMember( "item_name" );
		ITEM_REVISION_ID = (PDMInfoField) f.getMember( "item_revision_id" );
		ITEM_REVISION_DESC = (PDMInfoField) f.getMember( "item_revision_desc" );
		ITEM_TYPE = (PDMInfoField) f.getMember( "item_type" );
	}

	protected static Map _compClasses;
	protected static Map _pdmInfoFields;

	/**
	 * These maps are keyed by each member's string, and both parse and the constructor look names
	 * up through them. A new member must also be added here.
	 */
	static
	{
		_compClasses = new HashMap();
		_compClasses.put( DATASET.getString(), DATASET );
		_compClasses.put( ITEM.getString(), ITEM );
		_compClasses.put( ITEM_MASTER.getString(), ITEM_MASTER );
		_compClasses.put( ITEM_REVISION.getString(), ITEM_REVISION );
		_compClasses.put( ITEM_REVISION_MASTER.getString(), ITEM_REVISION_MASTER );
		_compClasses.put( FORM.getString(), FORM );

		_pdmInfoFields = new HashMap();
		_pdmInfoFields.put( DATASET_DESC.getString(), DATASET_DESC );
		_pdmInfoFields.put( ITEM_DESC.getString(), ITEM_DESC );
		_pdmInfoFields.put( ITEM_ID.getString(), ITEM_ID );
		_pdmInfoFields.put( ITEM_NAME.getString(), ITEM_NAME );
		_pdmInfoFields.put( ITEM_REVISION_ID.getString(), ITEM_REVISION_ID );
		_pdmInfoFields.put( ITEM_REVISION_DESC.getString(), ITEM_REVISION_DESC );
		_pdmInfoFields.put( ITEM_TYPE.getString(), ITEM_TYPE );
	}


	private PDMInfoField _pdmInfoField = null;

	private ComponentClass[] _pathClasses = null;
	private String[] _pathTypes = null;
	private String _propertyName = null;


	/**
	 * Constructor creates object by parsing the specified attribute name
	 */
	public PDMMapping(final String name,final String relationType) throws
			ProgrammerException
	{
		this._relationType = relationType;
		// Plain PDM_INFO field names such as "item_id" are rewritten to their hierarchy path. Any
		// other name is parsed exactly as given.
		_pdmInfoField = (PDMInfoField) _pdmInfoFields.get(name);
		String name1 = name;
		if(_pdmInfoField != null)
		{
			//assigning the component class with the property
			if(_pdmInfoField == ITEM_ID)
			{
				name1 = "Item.item_id";
			}
			else if(_pdmInfoField == ITEM_REVISION_ID)
			{
				name1 = "ItemRevision.item_revision_id";
			}
			else if(_pdmInfoField == ITEM_NAME)
			{
				name1 = "Item.object_name";
			}
			else if(_pdmInfoField == ITEM_TYPE)
			{
				name1 = "Item.object_type";
			}
			else if(_pdmInfoField == ITEM_DESC)
			{
				name1 = "Item.object_desc";
			}
			else if(_pdmInfoField == ITEM_REVISION_DESC)
			{
				name1 = "ItemRevision.object_desc";
			}
			else if(_pdmInfoField == DATASET_DESC)
			{
				name1 = "Dataset.object_desc";
			}
			else
			{
				throw new ProgrammerException(
						"Unimplemented PDMInfo field " + name1);
			}
		}
		parse(name1);
	}

	public boolean isPDMInfoField()
	{
		return _pdmInfoField != null;
	}

	/**
	 * Gets the type of attribute (PDMInfoField, i.e. one of supported PDM_INFO object's attributes
	 */
	public PDMInfoField getPDMInfoField() { return _pdmInfoField; }

	/**
	 * Gets the name of the attribute
	 */
	public String getPropertyName() { return _propertyName; }


	/**
	 * Outputs the self as TC hierarchy name of the component
	 */
	public String toString()
	{
		final StringBuffer result = new StringBuffer();
		result.append( "Teamcenter Attribute " );

		// Produces "Class[:Type]." for each segment followed by the property. For example,
		// "Teamcenter Attribute Item:TskTask.object_name".
		for ( int i = 0; i < _pathClasses.length; i++ )
		{
			result.append( _pathClasses[ i ] );

			if ( _pathTypes[ i ] != null )
			{
				result.append( ":" ).append( _pathTypes[ i ] );
			}

			result.append( "." );
		}

		result.append( _propertyName );

		return result.toString();
	}

	/**
	 * Returns component class of the attribute. For example, for PDM name list:
	 *   Dataset.object_name
	 *   the component class is 'Dataset'
	 */
	public String getComponentClass()
	{
		// The last path segment is the class directly owning the property. For example,
		// "ItemRevision.Form:F.x" gives "Form".
		return _pathClasses[ _pathClasses.length - 1 ].getString();
	}

	/**
	 * Returns the TC component type of the attribute. For example,
	 * if the PDM name of the attribute is defined like:
	 *   Item:Item.object_name
	 * then the component type is "Item".
	 */
	public String getComponentType()
	{
		// This is null when the last segment has no ":Type".
		return _pathTypes[ _pathTypes.length - 1 ];
	}

	/**
	 * Gets the most root component name from the hierarchy
	 */
    public String getRootComponentClass()
	{
		String output = "Unknown";
		// The scan runs from the last segment to the first and each match overwrites the result.
		// The outermost Item, ItemRevision, Dataset or master class therefore wins. Form segments
		// are skipped, and "Unknown" is returned if nothing matches.
		for(int ii=(_pathClasses.length-1);ii>=0;ii--)
		{
			if(_pathClasses[ii] == ITEM)
			{
				output = _pathClasses[ii].getString();
			}
			else if(_pathClasses[ii] == ITEM_REVISION)
			{
				output = _pathClasses[ii].getString();
			}
			else if(_pathClasses[ii] == DATASET)
			{
				output = _pathClasses[ii].getString();
			}
			else if(_pathClasses[ii] == ITEM_MASTER)
			{
				output = _pathClasses[ii].getString();
			}
			else if(_pathClasses[ii] == ITEM_REVISION_MASTER)
			{
				output = _pathClasses[ii].getString();
			}
		}
		return output;
	}


	/**
	 * Parses the attribute name and fills the internal member containers
	 */
	protected void parse(final String name) throws ProgrammerException
	{
		// Splits on every dot, so "Item:TskTask.object_name" gives path ["Item:TskTask"] and
		// property "object_name". A name with no dot leaves no class and is rejected.
		final String[] tokens = StringUtil.splitToArray( name, "." );
		final int nClasses = tokens.length - 1;
		if ( nClasses < 1 )
		{
			throw new ProgrammerException( "Attribute's PDM name " + name + " is incorrect" );
		}
		_propertyName = tokens[nClasses];
		_pathClasses = new ComponentClass[ nClasses ];
		_pathTypes = new String[ nClasses ];
		final StringBuffer result = new StringBuffer();

		for ( int i = 0; i < nClasses; i++ )
		{
			final String fullType = tokens[ i ];
			// Each path segment is either "Class" or "Class:Type". Any more colons make the whole
			// name invalid.
			final String[] tokens2 = StringUtil.splitToArray( fullType, ":" );
			if ( tokens2.length == 1 )
			{
				_pathClasses[ i ] = (ComponentClass) _compClasses.get( tokens2[ 0 ] );
				_pathTypes[ i ] = null;
			}
			else if ( tokens2.length == 2 )
			{
				_pathClasses[ i ] = (ComponentClass) _compClasses.get( tokens2[ 0 ] );
				_pathTypes[ i ] = tokens2[ 1 ];
			}
			else
			{
				throw new ProgrammerException( "Attribute's PDM name " + name + " is incorrect" );
			}

			// Only names registered in _compClasses are accepted. For example, "Form:MyForm" is
			// valid, but "Folder" is rejected here.
			if ( _pathClasses[ i ] == null )
			{
				throw new ProgrammerException( "Unrecognized class " + tokens2[0] + " in attribute name " + name );
			}
		}
	}

    /**
     *  This method is called to generate the COM DEF STRING
     *  @param itemTypeHolder:  One-element holder with the item type to match; on return it
     *  holds the item type found in the hierarchy.
     *  @return:  Returns the COM DEF String, or an empty string if the attribute does not
     *  apply to the item type.
     */
    public String toDefString(String[] itemTypeHolder)
    {
		final StringBuffer result = new StringBuffer();
        String relType = new String();
        String objectType = new String();
        boolean define  = true;
        // A non-empty incoming item type means the attribute must belong to that type. A null or
        // empty one means any type is accepted.
        boolean isCustomItem = !ObjectUtil.isEmpty(itemTypeHolder[0]) ? true : false;
        // default
        String itemType = isCustomItem ? itemTypeHolder[0] : ITEM.toString();
		String foundItemType = null;
		for ( int i = 0; i < _pathClasses.length; i++ )
		{
			if (_pathTypes[ i ] != null && _pathClasses[i] != FORM)
			{
				foundItemType = getItemTypeFromComponentName(_pathTypes[ i ], _pathClasses[ i ]);
				// When a typed segment resolves to a different item type, the attribute is still
				// built, but an empty string is returned for it. The comparison ignores case.
				if (isCustomItem && !itemType.equalsIgnoreCase(foundItemType))
				{
					define = false;
				}
			}
			// foundItemType stays set once seen, so later segments such as a following Form use
			// the item type from the nearest earlier typed segment.
			itemType = (foundItemType!=null)? foundItemType : itemType;
			if ((_pathClasses[ i ] == ITEM_MASTER) || (_pathClasses[i] ==
				ITEM_REVISION_MASTER) || (_pathClasses[ i ] == FORM))
			{
				if (_pathClasses[ i ] == ITEM_MASTER)
				{
					result.append(ITEM).append(".");
					objectType = (String)_masterForms.get(itemType);
					if(objectType == null)
					{
						LogHolder.log(Log.INFO,
							"Item MasterForm not found. Setting to default 'Item Master'.");
						objectType = _pathClasses[ i ].getString();
					}
					relType = DEFAULT_MASTER_FORM_RELATION;
				}
				if (_pathClasses[ i ] == ITEM_REVISION_MASTER)
				{
					result.append(ITEM_REVISION).append(".");
					// Revision master forms are looked up under "<itemType>Revision" first and
					// then "<itemType> Revision". For example, "MyItem" tries "MyItemRevision" and
					// then "MyItem Revision".
					String type = itemType + "Revision";
					objectType = (String)_masterForms.get(type);
					if(objectType == null)
					{
						LogHolder.log(Log.INFO,
							"ItemRevision : " + type + " not found in MasterForm hashMap."
							+ " Matching Item<space>Revision");
						type = itemType + " Revision";
						objectType = (String)_masterForms.get(type);
						if(objectType == null)
						{
							LogHolder.log(Log.INFO,
								"ItemRevision MasterForm not found. Setting to default 'ItemRevision Master'.");
							objectType = _pathClasses[i].getString();
						}
					}
					relType = DEFAULT_MASTER_FORM_RELATION;
				}
				if(_pathClasses[i] == FORM)
				{
					objectType = _pathTypes[i];
					String type = itemType;
					String formRelationType = null;
					ComponentClass ownerClass = (i > 0) ? _pathClasses[i-1] : null;
					// A Form takes its relation from the segment that owns it. An ItemRevision
					// owner uses its explicit type or "<itemType>Revision", a Dataset owner uses
					// "Dataset", and anything else uses the item type.
					if(ownerClass == ITEM_REVISION)
					{
						if (_pathTypes[ i-1 ]!= null)
						{
							type = _pathTypes[ i-1 ];
						}
						else
						{
							type = itemType + "Revision";
						}
						LogHolder.log(Log.INFO, "Matching ItemRevision : "
							+ type + " for Form : " + objectType);
					}
					else if(ownerClass == DATASET)
					{
						type = DATASET.toString();
					}

					HashMap allObjects = BusinessRuleReader.getTypeMap(type);
					if(!ObjectUtil.isEmpty(allObjects))
					{
						formRelationType = (String) allObjects.get(objectType);
					}
					else if(ownerClass == ITEM_REVISION)
					{
						LogHolder.log(Log.INFO,
							"ItemRevision type: "+type+" not found in "+
							"business_rules.xml. Matching Item<space>Revision.");
						type = itemType + " Revision";
						allObjects = BusinessRuleReader.getTypeMap(type);
						if(!ObjectUtil.isEmpty(allObjects))
						{
							formRelationType = (String) allObjects.get(objectType);
						}
					}

					// The relation is resolved in this order: the business rules entry, then the
					// master-form default if the form's parent type matches, then the owner's
					// default relation. When the form belongs to a different custom item type,
					// define is cleared and an empty string is returned.
					if(formRelationType != null)
					{
						relType = formRelationType;
					}
					else if(this.isMasterForm(objectType))
					{
						ComponentClass compClass = ITEM_MASTER;
						if(ownerClass == ITEM_REVISION)
						{
							compClass = ITEM_REVISION_MASTER;
						}
						String parentItemType = getItemTypeFromComponentName(objectType, compClass);
						if (itemType.equalsIgnoreCase(parentItemType))
						{
							relType = getDefaultRelationType(compClass);
						}
						else
						{
							if (itemType.equals(ITEM.toString()) || foundItemType != null)
							{
								LogHolder.log(Log.INFO, "Relation type not found for FormType: "
											+ objectType + "  in business_rules.xml ," +
											" hence setting relation type to default 'IMAN_reference'.");
								relType = getDefaultRelationType(ownerClass);		
							}
							else
							{
								define = false;
							}
						}
					}
					else
					{
						if (itemType.equals(ITEM.toString()) || foundItemType != null)
						{
							relType = getDefaultRelationType(ownerClass);
						}
						else
						{
							define = false;
						}
					}
				}
				// Master forms and Forms become "GRM(relation,formType)". For example, "Item
				// Master.user_data_1" with no form registered gives
				// "Item.GRM(IMAN_master_form,Item Master).user_data_1".
				result.append("GRM("+relType+","+objectType+")");
			}
			else if (_pathClasses[ i ] != DATASET)
			{
				// Dataset is left out of the definition string
				result.append(_pathClasses[ i ]);
			}
			// The dot is only added after a segment that wrote something, so a Dataset produces
			// no separator. For example, "Dataset.object_desc" becomes just "object_desc".
			if(result.length()!=0 && _pathClasses[ i ] != DATASET)
			{
				result.append(".");
			}
		}
		result.append(_propertyName);
		// The holder is updated even when an empty string is returned. It is left as null if no
		// typed segment was found.
		itemTypeHolder[0] = foundItemType;
		if (!define)
		{
			return new String();
		}
		return result.toString();
	}

	boolean isMasterForm(String formType)
	{
		boolean result = false;
		result = _masterForms.containsValue(formType);
		return result;
	}

	/**
	 * Returns the first parent key whose form matches, in HashMap order. If several parents share
	 * a form, which one is returned is not fixed.
	 */
	String getMasterFormParent(String formType)
	{
		String result = null;
		if(_masterForms.containsValue(formType))
		{
			Iterator iter = _masterForms.keySet().iterator();
			while(iter.hasNext())
			{
				String parentType = (String)iter.next();
				String ftype = (String)_masterForms.get(parentType);
				if(ftype.equals(formType))
				{
					result = parentType;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Strips the class suffix to recover the item type. For example, "MyItemRevision" with
	 * ITEM_REVISION gives "MyItem", and "MyItemRevisionMaster" with ITEM_REVISION_MASTER also
	 * gives "MyItem". For ITEM the name is returned unchanged, and other classes give "".
	 */
	String getItemTypeFromComponentName(String componentName, ComponentClass cmptClass)
	{
		String result = "";
		String componentClassMatch = null;
		String componentClassWithSpaceMatch = null;
		if (cmptClass == ITEM)
		{
			if (componentName != null)
			{
				result = componentName;
			}
		}
		else if (cmptClass == ITEM_REVISION)
		{
			componentClassMatch = "Revision";
			componentClassWithSpaceMatch = " Revision";
		}
		else if (cmptClass == ITEM_MASTER)
		{
			componentClassMatch = "Master";
			componentClassWithSpaceMatch = " Master";
		}
		else if (cmptClass == ITEM_REVISION_MASTER)
		{
			componentClassMatch = "RevisionMaster";
			componentClassWithSpaceMatch = "Revision Master";
		}
		if (componentName != null && componentClassMatch != null &&
				componentClassWithSpaceMatch != null)
		{
			// The suffix without a space is tried first. Text before its first occurrence is kept
			// and trimmed.
			if (componentName.contains(componentClassMatch))
			{
				String[] splitedValues = componentName.split(componentClassMatch);
				result = (ObjectUtil.isEmpty(splitedValues[0]))? "" :
					splitedValues[0].trim();
			}
			else if (componentName.contains(componentClassWithSpaceMatch))
			{
				String[] splitedValues = componentName.split(componentClassWithSpaceMatch);
				result = (ObjectUtil.isEmpty(splitedValues[0]))? "" :
					splitedValues[0].trim();
			}
		}
		return result;
	}

    String getDefaultRelationType(ComponentClass compClass)
    {
        // Dataset, Form and unlisted classes fall back to the relation type given to the
        // constructor, which may be null.
        String result = _relationType;
        if(compClass == ITEM)
        {
            result = DEFAULT_RELATION_FOR_ITEM;
        }
        else if(compClass == ITEM_REVISION)
        {
            result = DEFAULT_RELATION_FOR_ITEM_REVISION;
        }
		else if(compClass == ITEM_MASTER || compClass == ITEM_REVISION_MASTER)
		{
			result = DEFAULT_MASTER_FORM_RELATION;
		}
		return result;
	}
}
