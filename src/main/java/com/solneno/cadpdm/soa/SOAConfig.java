package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.iman.IManConfig;

/**
 * Contains configurable parameters used by the SOA service implementation of the PDM interface.
 */
public interface SOAConfig extends IManConfig {
	
	/**
	 * Property policy property that sets additional runtime object property loads
	 */
	public static final String IMAN_PROPERTY_POLICY = "iman.propertypolicy";
	
	/**
	 * Enables the deferred rename option during open
	 */
	public static final String DEFERREDRENAME_ENABLE_OPEN = "checkout.deferredrename.enable";
	
	/**
	 * Enables the deferred rename option during save
	 */
	public static final String DEFERREDRENAME_ENABLE_SAVE = "checkin.deferredrename.enable";
	
	/**
	 * Sets the userdata create option during save
	 */
	public static final String DEFERREDRENAME_ENABLE_USERDATA_CREATE = "checkin.deferredrename.userdata.create";
	/**
	 * Enables the deferred rename for toolkit operations
	 */
	public static final String DEFERREDRENAME_ENABLE_TOOLKIT = "checkout.deferredrename.toolkit.enable";

	/**
	 * Configuration key for the maximum operation bracket time; its value is read back as an
	 * Integer by getMaxOperationBracketTime.
	 */
	public static final String MAX_OPERATION_BRACKET_TIME = "iman.maxOperationBracketTime";
	
	/**
	 * Configuration key for the maximum inactive time of an operation bracket, read back by
	 * getMaxOperationBracketInactiveTime.
	 */
	public static final String MAX_OPERATION_BRACKET_INACTIVE_TIME = "iman.maxOperationBracketInactiveTime";
	
	public static final String METACACHE_ENABLED = "iman.metacache.enabled";
	
	/**
	 * Configuration key whose value is reported by getProjectEnabled.
	 */
	public static final String PROJECT_SHOW = "project.show";
	
	public static final String IMAN_BOM_SETSUPPRESSED = "iman.bom.setsuppressed";
	
	public static final String IMAN_AUTORENAME_BOM_REVISION_RULE = "iman.autorename.bomrevisionrule";
	
	public static final String IMAN_BOM_ADD_EXCLUDED = "iman.bom.add.excluded";
	
	/**
	 * Returns the extra property policy named by IMAN_PROPERTY_POLICY.
	 */
	String getIManPropertyPolicy();
	
	String getCheckModifiedPropertyPolicy();
	String getCommitDatasetFilesPropertyPolicy();
	String getCommitDatasetFilesWithBomAttrPropertyPolicy();
	String getReservationPropertyPolicy();
	String getProjectPropertyPolicy();
	String getSearchPropertyPolicy();
	String getCreateBOMPropertyPolicy();
	String getExpandGRMPropertyPolicy();
	String getETSPropertyPolicy();
	String getRelDataPolicy();
	
	String getMapFile();
	
	boolean getCheckinAssignItemName();
	
	boolean getCheckoutEnableDIC();
	
	String getNXDefaultJTName();
	
	boolean getPELegacyMenu();
	
	boolean getRefreshManagerMode();
	
	boolean getDeferredRenameEnableOnOpen();
	
	boolean getDeferredRenameEnabledByToolkit();
	
	boolean getDeferredRenameEnableOnSave();
	
	boolean getDeferredRenameUserdataCreateOnSave();
	
	String getTCAttributePolicy();
	
	/**
	 * Boxed Integer return types, so a caller must allow for null before unboxing.
	 */
	Integer getMaxOperationBracketTime();
	
	Integer getMaxOperationBracketInactiveTime();
	
	boolean getMetacacheEnabled();
	
	boolean getProjectEnabled();
	
	String getBOMAttrPolicy();
	
	boolean getImanBomSetsuppressed();
	
	String getUpdateDirPolicy();

	String getIManAutoRenameBOMRevisionRule();

	boolean getImanBOMAddExcluded();
	
}
