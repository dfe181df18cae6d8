package com.solneno.cadpdm;

/**
 * Each CAD integration answers these capability questions; the callers decide how to branch on the
 * answers.
 */
public interface IntegrationCharacteristics {

    /**
     * Are more than one dependency allowed while adding new drawing element in model.
     */
    public boolean isMoreThanOneDependencyAllowedForNewDrawing();

    /**
     * Is the Position Override functionality supported by CAD?
     */
    public boolean isJTOverrideSupported();

    /**
     * Are non masters as root of the expansion list are supported by CAD/PDM?
     * <P>If yes, then return true for this method
     */
    public boolean addNonMastersAsRoot();

    /**
     * Are multi check-in and multi lock supported for workspace in one singe add
     * This will enable the option of doAdd.
     * <P>If yes, then return true for this method
     */
    public boolean isSingleCheckOutWorkspaceSupported();

    /**
     * If your CAD doesn't have a compound BOM operation, you can do a
     * level-by-level BOM expansion of specific models/drawings, including
     * those drawings with non-master models as parents.
     * This option will do the BOM expanson.
     * <P>Specifying your choice for BOM expansion, does it means that
     * <BR>If it does not expand it level-by-level, then return true for this method
     */
    public boolean doLevelByLevelBOMExpForIncDrwAndNonMasterModels();

    /**
     * Get the name of CAD specific client properties file.
     */
    public String getClientSpecificPropertiesName();

    /**
     * Included Arrangements names.
     * <p>
     * @return String[] of names of Arrangements to be included in object pool.
     *    might be null.
     */
    public String[] getIncludedArrangementsNames( String[] modelNames );

    /**
     * Save Dimensionable Arrangement referencing Drawings having same Model
     */
    public boolean saveArrangement(String fullFileName);

    /**
     * Set this flag to enable or disable certain 2d -related toolbar buttons
     * @param enableState boolean
     */
    public void setEnterpriseFeaturesEnabled(boolean enableState);

    /**
     * Return true if enterprise features are enabled, and false otherwise.
     * @return boolean
     */
    public boolean isEnterpriseFeaturesEnabled();

    /**
    * Are Arrangements supported and accepted as the top-level models?
    */
    public boolean isArrangementsSupported();

}
