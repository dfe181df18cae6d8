package com.solneno.cadpdm.soa;

/**
 * CachedObjectInfo represents a cached object: the policy file its properties were
 * loaded with and whether it requires a refresh from backend.
 * 
 */
public class CachedObjectInfo 
{
	/**String name of the policy file which is used to expand the properties*/
	private String _policyFileName = "";
		
	/**Flag indicates whether object requires refresh from backend*/
	private boolean _isRefreshRequired = true;
	
	/**
	 * Package-private; CachedDataManager builds entries through this constructor.
	 */
	CachedObjectInfo(String policyFileName, boolean refreshRequired)
	{	
		_policyFileName    = policyFileName;
		_isRefreshRequired = refreshRequired;
	}

	/**
	 * A default instance holds an empty policy name and requires a refresh.
	 */
	public CachedObjectInfo() 
	{
		super();
	}

	public String getPolicyFileName() 
	{
		return _policyFileName;
	}
	public void setPolicyFileName(String policyFileName) 
	{
		this._policyFileName = policyFileName;
	}
	public boolean isRefreshRequired() 
	{
		return _isRefreshRequired;
	}
	public void setRefreshRequired(boolean refreshRequired) 
	{
		_isRefreshRequired = refreshRequired;
	}	
}
