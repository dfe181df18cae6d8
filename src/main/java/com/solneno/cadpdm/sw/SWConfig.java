package com.solneno.cadpdm.sw;

/**
 * Settings for SolidWorks configurations.
 */
public interface SWConfig
{
	/**
	 * How a configuration that is not listed as a master is identified in the PDM; 2 means
	 * it also searches for its master, so that it can take the master's identity.
	 */
	int getSWConfigurationsDefault();
}
