/*
 * Holds the business constant values fetched for one item type: the multi-field key, the display
 * name format, whether an identical item ID and name are shown, and the revision name. Only the
 * item type is fixed at construction. The other values are filled in afterwards through the
 * setters.
 */
package com.solneno.cadpdm.soa;

public class SOABusinessConstantInfo 

{
	private String _itemType = null;
	
	private MultiFieldKey _multiFieldKey = null;
	
	private String _itemDisplayNameFormat = null;
	
	private boolean _showIdenticalItemIDandName = false;
	
	private String _itemRevisionName = null;
	
	public SOABusinessConstantInfo(String itemType)
	{
		// Leaves the key, display format and revision name null and the flag false until setters
		// fill them.
		this(itemType, null, null, false, null);
	}
	
	public SOABusinessConstantInfo(String itemType, MultiFieldKey multiFieldKey, String itemDisplayFormat, 
			boolean showIdenticalItemIDandName, String itemRevisionName)
	{
		this._itemType = itemType;
		this._multiFieldKey = multiFieldKey;
		this._itemDisplayNameFormat = itemDisplayFormat;
		this._showIdenticalItemIDandName = showIdenticalItemIDandName;
		this._itemRevisionName = itemRevisionName;
	}
	
	public void setItemDisplayFormat(String itemDisplayFormat)
	{
		this._itemDisplayNameFormat = itemDisplayFormat;
	}
	
	public void setItemRevisionName(String itemRevisionName)
	{
		this._itemRevisionName = itemRevisionName;
	}
	
	public void setMultiFieldKey(MultiFieldKey multiFieldKey)
	{
		this._multiFieldKey = multiFieldKey;
	}
	
	public void setShowIdenticalItemIDandName(boolean showIdenticalItemIDandName)
	{
		this._showIdenticalItemIDandName = showIdenticalItemIDandName;
	}

	public String getItemType()
	{
		return _itemType;
	}
	
	public MultiFieldKey getMultiFieldKey()
	{
		return _multiFieldKey;
	}
	
	public String getItemDisplayNameFormat()
	{
		return _itemDisplayNameFormat;
	}
	 
	public String getItemRevisionName()
	{
		return _itemRevisionName;
	}
	
	public boolean isShowIdenticalItemIDandName()
	{
		return _showIdenticalItemIDandName;
	}
}
