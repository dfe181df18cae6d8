package com.solneno.cadpdm;

import com.solneno.util.ReportedException;

public interface PreferenceManager
{
    public void refresh();

    /**
     * Gets the string.
     *
     * @param preferenceItems the preference items
     * @return the string
     */
    public String[][] getStrings(String[] preferenceItems);
    public boolean getTruncateFileName();
    /**
     * Valid values range from 0 to 3; 3 selects percentage matching.
     */
    public int getPatternMatchStyle();// 0 = position found in ("position SML zero based"), 1= starting with ("any [M] terms"),
                            // 2= starts with ("all [L] terms [Same position ]")
                            // 3= PERCENTAGE matching
    public boolean getIgnoreCaseOnSearch(); //0= case sensitive,1 =ignore case
    /**
     * <code>getNewSeqNoMode</code> gets the New Seq No Mode preference value. Valid values are 0 (Largest) and 1 (Smallest).
     *
     * @return a <code>String</code> value of "Largest" or "Smallest"
     */
    public String getNewSeqNoMode();

    /**
     * getDefaultRevisionRule  gets the Default Revision Rule prefernce value.
     *
     * @return a <code>String</code> value of Revision Rule to apply.
     */
    public String getDefaultRevisionRule();
    
    /**
     * <code>getLovRowLoadCount</code> gets the "LOV Row Load Count" preference value.  This controls how many rows to load at one time in the LOV.
     *
     * @return an <code>int</code> value
     */
    public int getLovRowLoadCount();
    
    public int getSearchResultLoadAllLimit();
    public int getWSOMFindSetSearchLimit();

    /**
     * getETSAVailablePreference  gets the value of the ETSA preference specified in the preference file
     *
     * <code>getETSAVailablePreference</code> gets the "EDIT TC Struc Available" preference.  This controls the status of ETSA assembly edit command
     *
     * @return an <code>String</code> value
     */
    public String getETSAVailablePreference();

    /**
     * getETSAssemblyTypesSiemensProetojt gets the Assembly types specified in the preferences file under Siemens_PROE_TOJT stanza with ETSA
     *
     * @return a <code>String[]</code> of assembly types.
     */

    public String[] getETSAssemblyTypesSiemensProetojt();
    
    /**
     * getETSReleasedStatusTypeNames gets the release status types under which created assemblies can exist in TC for ETSA
     * <code>getETSReleasedStatusTypeNames</code> gets the "ETSA_BOM_Released_Status_Type_Names" preference value.
     * @return a <code>String[]</code> values separated by comma.
     */
    public String[] getETSReleasedStatusTypeNames();
    
    public String getTXDCheckOutDirPreference();
    public String getTCCheckOutDirPreference();
    public String getIMANCheckOutDirPreference();
    /**
     * Writes to the PDM preference store, so it may throw where the read-only getters do not.
     */
    public void setTCPreference(String type, String[] propertyName, String source)
	throws CADPDMException;
    /* get the bom line vision flag names  */
    public String[] getTCBomLineFlagNames();
    public boolean getAllowLongerId();
    public String[] getTCPreserveBOMLineProperties() ;
    /* get dataset types for when ETSA is performed  */
    public String[] getTCContextDependentTypes();
    public String[] getdxfTypes();
    public boolean getLightweight();
    public String getLOVValueDescSeparator();

    public String[] getLOVHideDesc();

 /* Gets the item revision PseudoFolder strings */
    
    public String[] getItemRevisionPseudoFolderPreference(); 

    public String[] getItemPseudoFolderPreference(); 
    
   
    public String getActiveWorkspaceURL();
    
    public String[] getForeignDatasetTypes();
    public String[] getForeignDatasetNamedReferenceTypes(String dsType);
	public String[] getAppbarTitleContents();
	
	public boolean isNonNativeCADEnabled();
	public void loadPreDefinedPreferences()
            throws CADPDMException, ReportedException;
}
