/*
 * Supplies default answers for the integration characteristics. Every fixed capability query
 * returns false, the client properties file name is fixed, and the arrangement filter passes its
 * input through unchanged. The only mutable state is the enterprise features flag, which starts
 * false until setEnterpriseFeaturesEnabled is called.
 */
package com.solneno.cadpdm;

/**
 * <b>Summary:</b>
 * This class is abstract class will be inherited to provide
 * the default implementation for the methods defined in the 
 * interface IntegrationCharacteristics.
 */
public abstract class AbstractIntegrationCharacteristics implements IntegrationCharacteristics {
    
    protected boolean _enterpriseFeaturesEnabled = false;
	
	public boolean isMoreThanOneDependencyAllowedForNewDrawing() {
		return false;
	}

	public boolean isJTOverrideSupported() {
		return false;
	}

	public boolean addNonMastersAsRoot() {
		return false;
	}
	
	public boolean isSingleCheckOutWorkspaceSupported() {
		return false;
	}

	public boolean doLevelByLevelBOMExpForIncDrwAndNonMasterModels() {
		return false;
	}

	public String getClientSpecificPropertiesName() {
		return "client_specific.properties";
	}

	/**
	 * Returns the same array reference it was given, so callers share it, and a null input gives
	 * null.
	 */
	public String[] getIncludedArrangementsNames(String arrangementNames[]) {
		return arrangementNames;
	}

	/**
	 * Saves nothing and reports false for every arrangement name.
	 */
	public boolean saveArrangement(String arrangementName) {
		return false;
	}

	public void setEnterpriseFeaturesEnabled(boolean value){
		_enterpriseFeaturesEnabled = value;
	}
	
	public boolean isEnterpriseFeaturesEnabled(){
		return _enterpriseFeaturesEnabled;	
	}

	public boolean isArrangementsSupported() {
		return false;
	}
}
