/*
 * Holds the version and modification state of a model, both on the Pro/E side and in its
 * Teamcenter dataset, item and revision, along with an integration modification state.
 * StampBuilder and StampImplXMLBuilder fill and serialize it, and merge fills its gaps from
 * another stamp. The integration setters apply a precedence among none, attr and other. The
 * version stamp is kept as text and is parsed to an Integer only when asked for.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.iman.AbstractStampImpl;
import com.solneno.cadpdm.pe.PEStamp;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;

import java.util.Date;

class StampImpl extends AbstractStampImpl implements PEStamp
{
	/**
	 * Starts as UNKNOWN; because setExists rejects null, exists never returns null.
	 */
	private ThreeState _exists = ThreeState.UNKNOWN;
	/**
	 * Null means the modified-in-session state was never set.
	 */
	private Boolean _modified = null;

	// Generic object version from Pro/E
	private String _peVerStampStr = null;
	/**
	 * Cache of the parsed version stamp, cleared whenever the string changes.
	 */
	private Integer _peVerStampInt = null;

	// Integration modification state: "none", "attr", "other" or unset
	private String _integrationModStr = null;

	// Pro/E file versioning
	private Integer _peFileVersion = null;
	private Date _peModTime = null;

	// Dataset versioning
	private Integer _dsVersion = null;
	private Date _dsModTime = null;

	// Item versioning
	private String _revUID = null;
	private String _modelRev = null;
	private String _latestRev = null;
	private String _itemtype = null;

	// Integration modifier values
	public static final String IntegrationModOther = "other";
	public static final String IntegrationModNone = "none";
	public static final String IntegrationModAttr = "attr";

	public Object clone()
	{
		return super.clone();
	}

	/**
	 * Copies a value from the other stamp only into fields that are empty here, so values this
	 * stamp already holds win. The exists, modified and integration states are never merged, and a
	 * null or non-StampImpl argument is ignored.
	 */
	public void merge(Stamp s)
	{
		if (s == null || !(s instanceof StampImpl))
			return;

		StampImpl other = (StampImpl)s;
		
		if (ObjectUtil.isEmpty(_peVerStampStr)) {
			_peVerStampStr = other.getPEVersionStampStr();
			// Drops the cached integer so that it is reparsed from the merged string.
			_peVerStampInt = null;
		}
		if (ObjectUtil.isEmpty(_peFileVersion))
			_peFileVersion = other.getPEFileVersion();
		if (ObjectUtil.isEmpty(_peModTime))
			_peModTime = other.getPEModificationDate();
		if (ObjectUtil.isEmpty(_dsVersion))
			_dsVersion = other.getIManDatasetVersion();
		if (ObjectUtil.isEmpty(_dsModTime))
			_dsModTime = other.getIManDatasetModificationDate();
		if (ObjectUtil.isEmpty(_revUID))
			_revUID = other.getIManItemRevisionUID();
		if (ObjectUtil.isEmpty(_modelRev))
			_modelRev = other.getIManItemRevision();
		if (ObjectUtil.isEmpty(_latestRev))
			_latestRev = other.getIManLatestItemRevision();
		if (ObjectUtil.isEmpty(_itemtype))
			_itemtype = other.getIManItemType();
		// This field is inherited from AbstractStampImpl.
		if (ObjectUtil.isEmpty(_metadataFormCreationDate))
			_metadataFormCreationDate = other.getMetadatFormCreationDate();
	}

	public ThreeState exists()
	{
		return _exists;
	}

	public void setExists(ThreeState exists)
	{
		if (exists == null)
			throw new ProgrammerException("Stamp exists state cannot be null");
		_exists = exists;
	}
	
	public void log()
	{
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Stamp:");
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "  Class: ", getClass());
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "  Modified in Pro/E:   ", isModifiedInSession());
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "  Pro/E version stamp: ", getPEVersionStampStr());
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "  Pro/E file version:  ", getPEFileVersion());
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "  Pro/E file mod date: ", getPEModificationDate());
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "  Dataset version:     ", getIManDatasetVersion());
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "  Dataset mod date:    ", getIManDatasetModificationDate());
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "  Revision UID:        ", getIManItemRevisionUID());
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "  Revision ID:         ", getIManItemRevision());
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "  Latest revision ID:  ", getIManLatestItemRevision());
	}

	public int getLogMessageLevel()
	{
		return 4;
	}

	public void setIntegrationModOther()
	{
		// Strongly overrides other states
		_integrationModStr = IntegrationModOther;
	}

	public boolean isIntegrationModOther()
	{
		boolean result = false;
		if (_integrationModStr != null && _integrationModStr.equals(IntegrationModOther))
			result = true;
		return result;
	}

	public String getIntegrationModStr()
	{
		return _integrationModStr;
	}

	public void setIntegrationModNone()
	{
		// Overrides any state
		_integrationModStr = IntegrationModNone;
	}

	/**
	 * Because attr replaces only unset or none, once other is set only setIntegrationModNone can
	 * change it.
	 */
	public void setIntegrationModAttr()
	{
		// Only applies when unset or none
		if (ObjectUtil.isEmpty(_integrationModStr) || isIntegrationModNone())
			_integrationModStr = IntegrationModAttr;
	}

	public boolean isIntegrationModNone()
	{
		boolean result = false;
		if (_integrationModStr != null && _integrationModStr.equals(IntegrationModNone))
			result = true;
		return result;
	}

	public boolean isIntegrationModAttr()
	{
		boolean result = false;
		if (_integrationModStr != null && _integrationModStr.equals(IntegrationModAttr))
			result = true;
		return result;
	}

	/**
	 * True for attr or other; none and unset both count as not modified.
	 */
	public boolean isIntegrationModified()
	{
		boolean result = false;
		if (_integrationModStr != null &&
			(_integrationModStr.equals(IntegrationModAttr) ||
			 _integrationModStr.equals(IntegrationModOther)))
			result = true;
		return result;
	}
	
	public Integer getIManDatasetVersion()
	{
		return _dsVersion;
	}

	public void setIManDatasetVersion(Integer v)
	{
		_dsVersion = v;
	}

	public Date getIManDatasetModificationDate()
	{
		return _dsModTime;
	}

	public void setIManDatasetModificationDate(Date d)
	{
		_dsModTime = d;
	}

	public String getIManItemRevisionUID()
	{
		return _revUID;
	}

	public void setIManItemRevisionUID(String uid)
	{
		_revUID = uid;
	}

	public String getIManItemRevision()
	{
		return _modelRev;
	}

	public void setIManItemRevision(String r)
	{
		_modelRev = r;
	}

	public String getIManLatestItemRevision()
	{
		return _latestRev;
	}
	
	public void setIManItemType(String itemtype)
	{
		_itemtype = itemtype;
	}

	public String getIManItemType()
	{
		return _itemtype;
	}

	public void setIManLatestItemRevision(String r)
	{
		_latestRev = r;
	}

	public Boolean isModifiedInSession()
	{
		return _modified;
	}

	public void setModifiedInSession(Boolean modified)
	{
		_modified = modified;
	}

	public String getPEVersionStampStr()
	{
		return _peVerStampStr;
	}

	public void setPEVersionStampStr(String v)
	{
		_peVerStampStr = v;
		_peVerStampInt = null;
	}

	public Integer getPEVersionStampInt()
	{
		// Parses on first use and caches the result. A non-numeric stamp string throws
		// NumberFormatException here, and an empty one returns null.
		if (_peVerStampInt == null && !ObjectUtil.isEmpty(_peVerStampStr))
			_peVerStampInt = new Integer(_peVerStampStr);
		return _peVerStampInt;
	}

	public Integer getPEFileVersion()
	{
		return _peFileVersion;
	}

	public void setPEFileVersion(Integer v)
	{
		_peFileVersion = v;
	}

	public Date getPEModificationDate()
	{
		return _peModTime;
	}

	public void setPEModificationDate(Date d)
	{
		_peModTime = d;
	}
}
