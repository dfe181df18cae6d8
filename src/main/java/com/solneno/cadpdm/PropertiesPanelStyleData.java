/*
 * Holds, per property category, a list of property names shown in a properties panel, plus a
 * public flag per category saying whether a non-empty list was supplied. Each setter replaces one
 * list and sets its flag to whether that list has entries, while the constructor starts every list
 * empty and every flag false. Callers turn a tab name into a category with getPropertyType, or
 * straight into a list with getOptionalPropList. They then ask isPropertyVisible, which treats an
 * empty list as showing everything.
 */
package com.solneno.cadpdm;

import java.util.ArrayList;
import java.util.List;

public class PropertiesPanelStyleData 
{
	/**
	 * One list per PropertyType value; getPropertyList selects among all seven, while tab names
	 * reach only the five optional item, revision and dataset lists.
	 */
	private List<Object> _requiredPropList = null;
	private List<Object> _optItemPropList = null;
	private List<Object> _optItemRevPropList = null;
	private List<Object> _optItemRevMasterPropList = null;
	private List<Object> _optItemMasterPropList = null;
	private List<Object> _optDatasetPropList = null;
	private List<Object> _optTabList = null;


	/**
	 * The setters keep each flag equal to whether its paired list is non-empty; pairing is by
	 * category, e.g. _isItemMasterPropSet goes with _optItemMasterPropList.
	 */
	public boolean _isReqPropSet  = false;
	public boolean _isoptItemPropSet  = false;
	public boolean _isoptItemRevPropSet  = false;
	public boolean _isoptItemRevMasterPropSet  = false;
	public boolean _isItemMasterPropSet  = false;
	public boolean _isoptDatasetPropSet  = false;
	public boolean _isoptTabsSet  = false;

	
	/**
	 * Starting every list empty makes isPropertyVisible return true for any name until a setter
	 * supplies a non-empty list.
	 */
	public PropertiesPanelStyleData()
	{
		_requiredPropList = new ArrayList<Object> ();
		_optItemPropList = new ArrayList<Object> ();
		_optItemRevPropList = new ArrayList<Object> ();
		_optItemRevMasterPropList = new ArrayList<Object> ();
		_optItemMasterPropList = new ArrayList<Object> ();
		_optDatasetPropList = new ArrayList<Object> ();
		_optTabList = new ArrayList<Object> ();
	}
	
    /**
     * No tab name in getPropertyType maps to REQUIRED or TABS_ORDER; only the enum-based methods
     * reach those two.
     */
    static public enum  PropertyType {
        REQUIRED,
        ITEM,
        ITEM_REV ,
        ITEM_REV_MASTER,
        ITEM_MASTER,
        DATASET,
        TABS_ORDER
    }
	/**
	 * Returns the field list itself, so a caller's later changes to it show here. A null propType
	 * matches no branch and yields the fresh empty list created first.
	 */
	private List<Object> getPropertyList(PropertyType propType)
	{
		List<Object> propertyList = new ArrayList<Object> ();
		if( propType == PropertyType.REQUIRED )
			propertyList = _requiredPropList;
		else if( propType == PropertyType.ITEM )
			propertyList = _optItemPropList;
		else if( propType == PropertyType.ITEM_REV )
			propertyList = _optItemRevPropList;
		else if( propType == PropertyType.ITEM_REV_MASTER )
			propertyList = _optItemRevMasterPropList;
		else if( propType == PropertyType.ITEM_MASTER )
			propertyList = _optItemMasterPropList;
		else if( propType == PropertyType.DATASET )
			propertyList = _optDatasetPropList;
		else if( propType == PropertyType.TABS_ORDER )
			propertyList = _optTabList;
	
		return propertyList;
	}
	
	public List<Object> getRequiredPropList()
	{
		
		return _requiredPropList;

	}
	
	/**
	 * Reads the stored flag, not the list size; a null propType gives false.
	 */
	public boolean isPropertiesPanelStyleSet(PropertyType propType)
	{
		boolean flag = false;
		if( propType == PropertyType.REQUIRED )
			flag =  _isReqPropSet;
		else if( propType == PropertyType.ITEM )
			flag = _isoptItemPropSet;
		else if( propType == PropertyType.ITEM_REV )
			flag = _isoptItemRevPropSet;
		else if( propType == PropertyType.ITEM_REV_MASTER )
			flag = _isoptItemRevMasterPropSet;
		else if( propType == PropertyType.ITEM_MASTER )
			flag = _isItemMasterPropSet;
		else if( propType == PropertyType.DATASET )
			flag = _isoptDatasetPropSet;
		else if( propType == PropertyType.TABS_ORDER )
			flag = _isoptTabsSet;
	
		return flag;
		
	}
	
	public void setOptItemRevPropList(List<Object> optItemRevPropList )
	{
		 _optItemRevPropList = optItemRevPropList;
		 // The argument must be non-null, since isEmpty is called on it right after it is stored.
		 _isoptItemRevPropSet = _optItemRevPropList.isEmpty() ? false : true ;
	}
	public void setRequiredPropList(List<Object> requiredPropList )
	{
		 _requiredPropList = requiredPropList;
		 _isReqPropSet = _requiredPropList.isEmpty() ? false : true;
	}
	public void setOptItemPropList(List<Object> optItemPropList )
	{
		 _optItemPropList = optItemPropList;
		 _isoptItemPropSet = _optItemPropList.isEmpty() ? false : true;
	}
	public void setOptItemRevMasterPropList(List<Object> optItemRevMasterPropList )
	{
		 _optItemRevMasterPropList = optItemRevMasterPropList;
		 _isoptItemRevMasterPropSet =  _optItemRevMasterPropList.isEmpty() ? false : true;
	}
	public void setOptItemMasterPropList(List<Object> optItemMasterPropList )
	{
		 _optItemMasterPropList = optItemMasterPropList;
		 _isItemMasterPropSet =   _optItemMasterPropList.isEmpty() ? false : true;
	}
	public void setOptDatasetPropList(List<Object> optDatasetPropList )
	{
		 _optDatasetPropList = optDatasetPropList;
		 _isoptDatasetPropSet = _optDatasetPropList.isEmpty() ? false : true;
	}
	
	/**
	 * Same non-null rule as the other setters; getOptTabList then returns this same list.
	 */
	public void setOptTabList(List<Object> optTabList )
	{
		 _optTabList = optTabList;
		 _isoptTabsSet = _optTabList.isEmpty() ? false : true;
	}
	
	public List<Object> getOptTabList()
	{
		 return _optTabList;
	}
	/**
	 * Names are matched exactly and case-sensitively by the string switch, and a null tabName
	 * throws NullPointerException. An unknown name returns a new empty list tied to no field, so
	 * adding to it changes nothing here.
	 */
	public List<Object> getOptionalPropList(String tabName)
	{
		
		
		List<Object> propertyList = new ArrayList<Object> ();
		switch (tabName) 
		{

		case "Item":
			propertyList = _optItemPropList;
			break;
		case "Item Master": 
			propertyList = _optItemMasterPropList;
			break;
		case "ItemRevision" : 
			propertyList = _optItemRevPropList;
			break;
		case "ItemRevision Master" :
			propertyList = _optItemRevMasterPropList;
			break;
	
		case "Dataset":
			propertyList = _optDatasetPropList;
			break;
			
		default:
		break;

		}
		return propertyList;	

	}
	
	/**
	 * An empty list means no restriction, and membership uses contains, i.e. equals on each entry.
	 * Example: with the ITEM list ["a","b"], "a" is visible and "c" is not; with an empty ITEM
	 * list both are visible.
	 */
	public boolean isPropertyVisible(Object pdmName , PropertyType propType )
	{
		
		
		List<Object> pdmNameList = getPropertyList(propType);
		
		if( pdmNameList.size() == 0 )
		{
			return true;
		
		}
		else if( pdmNameList.size() > 0 && pdmNameList.contains( pdmName ) )
		{
			
			
			return true;
		}
		
		return false;
		

	}

	/**
	 * Accepts the same five names as getOptionalPropList; any other name returns null. Passed on
	 * to isPropertyVisible, that null reads as an empty list and reports every name visible.
	 */
	public PropertyType  getPropertyType(String tabName) 
	{
		PropertyType propertyType = null;
		switch (tabName) 
		{

		case "Item": 
			propertyType  =  PropertyType.ITEM;
			break;
		case "Item Master": 
			propertyType  =  PropertyType.ITEM_MASTER;
			break;
		case "ItemRevision" : 
			propertyType  =  PropertyType.ITEM_REV;
			break;
		case "ItemRevision Master" : 
			propertyType  =  PropertyType.ITEM_REV_MASTER;
			break;
		case "Dataset":
			propertyType  =  PropertyType.DATASET;
			break;
		default:
		break;

		}
		return propertyType;

	}
}
