/*
 * Adapts SOAPreferenceManager for this plug-in by supplying its foreign dataset preference name
 * and named-reference prefix, and by registering the Active Workspace hosting URL preference for
 * loading when the object is built. It also narrows the foreign dataset types that the base class
 * reports down to the SWPrt and SWAsm master types.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.soa.SOAPreferenceManager;
import com.solneno.util.ObjectUtil;

import java.util.HashSet;

public class PreferenceManagerImpl extends SOAPreferenceManager
{
    private static final String ACTIVE_WORKSPACE_URL_IPEM = "ActiveWorkspaceHosting.Pro2.URL";
    public static final String FOREIGN_DATASETS_PREF_NAME = "Pro2_Foreign_Datasets";
    private static final String FOREIGN_DATASET_NAMEDREF_PREF_PREFIX = "Pro2_";
    
    public PreferenceManagerImpl()
    {
        initialize();
    }
    
    /**
     * Runs once from the constructor, so the URL preference is registered before any load the base
     * class performs later.
     */
    private synchronized void initialize()
    {
        // Add any ClientPreferenceAttributes for this implementation here.
        addPreferenceForLoad(ACTIVE_WORKSPACE_URL_IPEM);
    }
    
    @Override
    protected String getForeignDatasetPreferenceName()
    {
        return FOREIGN_DATASETS_PREF_NAME;
    }
    
    @Override
    protected String getFDatasetNamedrefPrefPrefix()
    {
        return FOREIGN_DATASET_NAMEDREF_PREF_PREFIX;
    }
    
    /**
     * Walks the configured foreign dataset types and keeps only those matching SWPrt or SWAsm,
     * ignoring case; for example {"SWPrt", "JT", "swasm"} gives {"SWPrt", "swasm"} in no set
     * order.
     */
    @Override
    protected String[] getForeignMasterDatasetsTypes()
    {
        // The set drops exact duplicates, but the match ignores case while the stored value keeps
        // its own spelling, so "SWPrt" and "swprt" would both be kept.
        HashSet<String> masterdatasets = new HashSet<String>();

        String[] foreignDatasetTypes = getForeignDatasetTypes();
        // When the type list is reported empty, the loop is skipped and a zero-length array is
        // returned.
        if (!ObjectUtil.isEmpty(foreignDatasetTypes))
        {
            for (String dsType : foreignDatasetTypes)
            {
                if (dsType.equalsIgnoreCase("SWPrt")
                        || dsType.equalsIgnoreCase("SWAsm"))
                    masterdatasets.add(dsType);
            }
        }
        
        String[] result = new String[masterdatasets.size()];
        return masterdatasets.toArray(result);
    }
}
