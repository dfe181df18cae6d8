package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.core.SessionService;
import com.teamcenter.services.strong.core._2007_01.Session;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PreferenceManager;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * SOA implementation of PreferenceManager
 */
public abstract class SOAPreferenceManager
        implements PreferenceManager
{
	private static final String PREF_TRUNCATE_FILE_NAME =
		"IMAN_truncate_file_name";

	private static final String PREF_PATTERN_MATCH_STYLE =
		"IMAN_pattern_match_style";

	private static final String PREF_IGNORE_CASE_ON_SEARCH =
		"IMAN_ignore_case_on_search";

	private static final String PREF_PS_NEW_SEQNO_MODE =
		"PS_new_seqno_mode";

	private static final String PREF_IMAN_CONFIG_RULE_NAME =
		"IMAN_config_rule_name";

	private static final String PREF_LOV_ROW_LOAD_COUNT =
		"LOV_Row_Load_Count";

	private static final String IMAN_RELATION_EXPORT =
		"IMAN_relation_export";

	private static final String ETS_AVAILABLE =
		"ETS_available";

	private static final String ETS_ASSEMBLYTYPES_SIEMENS_PROETOJT =
		"ETS.ASSEMBLYTYPES.SIEMENS.PROETOJT";

	private static final String ETS_RELEASED_STATUS_TYPE_NAMES =
		"ETS_released_status_type_names";

	private static final String PORTAL_SESSION_IMAN_RELATION_EXPORT =
		"PORTAL_SESSION_IMAN_relation_export";

	private static final String TXD_CHECK_OUT_DIR =
		"TXD_check_out_dir";

	private static final String TC_CHECK_OUT_DIR =
		"TC_check_out_dir";

	private static final String IMAN_CHECK_OUT_DIR =
		"IMAN_check_out_dir";

    private static final String APPBAR_TITLE_CONTENTS =
		"appbar_title_contents";

	private static final String TC_BOMLINE_FLAG_NAMES =
		"TC_bomline_flag_names";

	private static final String TC_ALLOW_LONGER_ID_NAME =
		"TC_Allow_Longer_ID_Name";

	private static final String PRESERVE_CADINTG_BOMLINE_PROPS =
		"preserve_cad_intg_bomline_props";

	private static final String DEPENDENT_TYPES =
		"IPEM_TC_CONTEXT_DEPENDENT_TYPES";

	private static final String UGS_DXF_TYPES =
		"UGSproetodxf_ets_ds_types";

	private static final String LIGHTWEIGHT_PROPS =
		"sw.openlightweight";

	private static final String LOV_VALUE_DESC_SEPARATOR =
		"LOV_value_desc_separator";

	private static final String LOV_HIDE_DESC =
		"LOV_hide_desc";

	private static final String ITEMREVISION_PSEUDOFOLDER =
		"ItemRevision_PseudoFolder";

	private static final String ITEM_PSEUDOFOLDER =
		"Item_PseudoFolder";

	private static final String ACTIVE_WORKSPACE_URL =
		"ActiveWorkspaceHosting.<INTEGATION_PREFIX>.URL";   // Tokenized with the integration prefix
	private static final String ACTIVE_WORKSPACE_URL_DEFAULT =
		"ActiveWorkspaceHosting.URL";                       // Fallback when no integration specific preference exists

    /**
     * Cache of preferences
     */
    private Map _cache = null;
    
	/** Non-native Foreign Dataset NamedReference Preference Suffix */
	private static final String FOREIGN_DATASET_NAMEDREF_PREF_SUFFIX =
			"_nr_type";
	
	/** Predefined preferences to load from Teamcenter */
	protected HashSet<String> _preferencesToLoadFromTeamcenter = null;
	
	/* Message Resources */
	private static final String MSG_CONFIG_ERROR_FOREIGN_DS_NAMED_REF_NOT_FOUND = 
			"com.solneno.cadpdm.soa.SOAPreferenceManager.msgConfigErrorForeignDSNamedRefNotFound";
	private static final String MSG_CONFIG_ERROR_BOM_VIEW_TYPE_NOT_LOADED =
			"com.solneno.cadpdm.soa.SOAPreferenceManager.msgConfigErrorBOMViewTypeNotLoaded";
	private static final String MSG_CONFIG_ERROR_BOM_VIEW_TYPE_NOT_LOADED_DETAIL =
			"com.solneno.cadpdm.soa.SOAPreferenceManager.msgConfigErrorBOMViewTypeNotLoadedDetail";
	private static final String  MSG_CONFIG_ERROR_NON_NATIVE_VIEW_TYPE_NOT_MAPPED=
			"com.solneno.cadpdm.soa.SOAPreferenceManager.msgConfigErrorNonNativeViewTypeNotMapped";
	private static final String  MSG_CONFIG_ERROR_NON_NATIVE_VIEW_TYPE_NOT_MAPPED_DETAIL=
			"com.solneno.cadpdm.soa.SOAPreferenceManager.msgConfigErrorNonNativeViewTypeNotMappedDtl";
	
	/* Labels */
	private static final String LBL_COLUMN_CADTYPE =
			"com.solneno.cadpdm.soa.SOAPreferenceManager.lblColumnCADType";

	private static final String SEARCH_RESULT_LOAD_ALL_LIMIT = 
			"Search_result_load_all_limit";
	private static final String WSOM_FIND_SET_SEARCH_LIMIT = 
			"WSOM_find_set_search_limit";
	
    /**
     * Name of secondary preferences to load. Secondary means that these preferences are not predefined in PreferenceManager
     * but must be defined in interface of specific implementation.
     */    
	protected HashSet<String> _secondaryPrefToLoad = null;

    /**
     * Creates a new <code>SOAPreferenceManager</code> object.
     */
    public SOAPreferenceManager()
    {
        _preferencesToLoadFromTeamcenter = new HashSet<String>();
        _preferencesToLoadFromTeamcenter.add(PREF_TRUNCATE_FILE_NAME);
        _preferencesToLoadFromTeamcenter.add(PREF_PATTERN_MATCH_STYLE);
        _preferencesToLoadFromTeamcenter.add(PREF_IGNORE_CASE_ON_SEARCH);
        _preferencesToLoadFromTeamcenter.add(PREF_PS_NEW_SEQNO_MODE);
        _preferencesToLoadFromTeamcenter.add(PREF_IMAN_CONFIG_RULE_NAME);
        _preferencesToLoadFromTeamcenter.add(IMAN_RELATION_EXPORT);
        _preferencesToLoadFromTeamcenter.add(ETS_AVAILABLE);
        _preferencesToLoadFromTeamcenter.add(ETS_ASSEMBLYTYPES_SIEMENS_PROETOJT);
        _preferencesToLoadFromTeamcenter.add(ETS_RELEASED_STATUS_TYPE_NAMES);
        _preferencesToLoadFromTeamcenter.add(PORTAL_SESSION_IMAN_RELATION_EXPORT);
        _preferencesToLoadFromTeamcenter.add(TXD_CHECK_OUT_DIR);
        _preferencesToLoadFromTeamcenter.add(TC_CHECK_OUT_DIR);
        _preferencesToLoadFromTeamcenter.add(IMAN_CHECK_OUT_DIR);
        _preferencesToLoadFromTeamcenter.add(TC_BOMLINE_FLAG_NAMES);
        _preferencesToLoadFromTeamcenter.add(TC_ALLOW_LONGER_ID_NAME);
        _preferencesToLoadFromTeamcenter.add(PRESERVE_CADINTG_BOMLINE_PROPS);
        _preferencesToLoadFromTeamcenter.add(DEPENDENT_TYPES);
        _preferencesToLoadFromTeamcenter.add(UGS_DXF_TYPES);
        _preferencesToLoadFromTeamcenter.add(LIGHTWEIGHT_PROPS);
        _preferencesToLoadFromTeamcenter.add(LOV_VALUE_DESC_SEPARATOR);
        _preferencesToLoadFromTeamcenter.add(LOV_HIDE_DESC);
        _preferencesToLoadFromTeamcenter.add(ITEMREVISION_PSEUDOFOLDER);
        _preferencesToLoadFromTeamcenter.add(ITEM_PSEUDOFOLDER);
        _preferencesToLoadFromTeamcenter.add(ACTIVE_WORKSPACE_URL_DEFAULT);
        _preferencesToLoadFromTeamcenter.add(SEARCH_RESULT_LOAD_ALL_LIMIT);
        _preferencesToLoadFromTeamcenter.add(WSOM_FIND_SET_SEARCH_LIMIT);
        _preferencesToLoadFromTeamcenter.add(APPBAR_TITLE_CONTENTS);
        
        if ( shouldLoadForeignDatasetPrefFromPDM())
        {
        	addPreferenceForLoad(getForeignDatasetPreferenceName());
        }
    }
        
    
	/**
	 * Any missing preferences from a previous request should already exist 
	 * in the cache. Exception: optional preferences with no current value
	 */
	private synchronized boolean lookupInCache( String names[], String values[][] )
	{
		// Before any load every slot is cleared and false is returned, so the caller triggers the
		// full initial load.
		if ( _cache == null )
		{
			for ( int i = 0; i < names.length; i++ )
				values[i] = null;
			return false;
		}
		
		// A name counts as found when the cache holds its key, even with a null value. A
		// preference known to be missing on the server is therefore not requested again on every
		// call.
		boolean allFound = true;
		for ( int i = 0; i < names.length; i++ )
		{
			// The cached array is returned as is, so callers share it with the cache and must not
			// modify it.
			values[i] = (String[])_cache.get( names[i] );
            if ( values[i] == null && _cache.containsKey( names[i] ) == false)
                allFound = false;
		}
		return allFound;
	}
	

    /**
     * If nothing is cached yet, loads all primary and secondary preferences 
     * up front, then returns the cached value of the given preference.
     * 
     * @param name as string for preference
     * @return String array result of the preference name
     */
	private synchronized String[] lookupOrLoadPreDefined( String name )
	{
        String[] result = null;
        try
        {
            // Only the very first lookup loads anything. Once the cache exists, a name that was
            // never loaded simply yields null and is not fetched.
            if ( _cache == null )
                loadPrimaryAndSecondaryPreferences(StringUtil.EMPTY_STRING_ARRAY);
            result = (String[])_cache.get( name );
        }
        catch (Exception e)
        {
        	// Load failures are logged and swallowed, so callers see null and fall back to their
        	// defaults.
        	LogHolder.log(Log.WARNING, e);
        }
		return result;
	}


    /**
     * Load a set of preference names from the PDM and cache them.
     * 
     * @throws CADPDMException
     * @param names String[] with all preferences names to be paired with their value.  
     */
    private synchronized void load( String names[] ) throws CADPDMException
    {
    	String[] allNames = names;
        Session.ScopedPreferenceNames[] input = new Session.ScopedPreferenceNames[1];
        input[0] = new Session.ScopedPreferenceNames();
        input[0].names = names;
        // Scope "all" asks the session service for the preference in every scope it knows.
        input[0].scope = "all";
        
        SessionService s = SOAServiceManagerHolder.get().getSessionService();
		loadKludge(input[0].names, input[0].scope);
    }

    
	private void loadKludge(String[] names, String scope) throws CADPDMException
	{
	    SessionService s = SOAServiceManagerHolder.get().getSessionService();

		com.teamcenter.services.strong.core._2006_03.Session.PreferencesResponse resp = null;
		try
		{
			// Any transport failure is wrapped in a PDMException so callers deal with one
			// exception type.
			resp = s.getPreferences(scope, names);
		}
		catch(Exception e)
		{
			throw (new PDMException("Error while requesting preferences", e));
		}
		//	Throw any service error.

		SOAExceptionHelper.handleServiceError( resp.serviceData );
		
		// The cache is created here and not earlier, so a failed first load keeps it null and the
		// next lookup retries the full load.
		if ( _cache == null )
			_cache = new HashMap();
			
		for ( int i = 0; i < names.length; i++ )
		{
			String [] values = null;
		
			// Names the server does not know are still stored, with a null value. This marks them
			// as looked up for lookupInCache.
			if ( resp.preferences.doesExist( names[i] ) )
			{
				List valueList = resp.preferences.getPreference( names[i] );
				if ( valueList != null )
				{
					values = (String[])valueList.toArray( new String[valueList.size()] );
				}
			}
			
			// A repeated name in the input simply overwrites the same cache entry.
			_cache.put( names[i], values );
		}
	}


    /**
     * (non-Javadoc)
     * @see com.solneno.cadpdm.PreferenceManager#refresh()
     */
    public synchronized void refresh()
    {
        // Dropping the whole cache forces a full reload, including the secondary preferences and
        // the foreign dataset maps.
        _cache = null;
    }    
	
	
    /**
     * Return a number of preferences by name. This method may 
     * load a cache with various preferences if it is not already loaded.
     * 
     * @param names as String array with preferences names.
     * @return String matrix with the values of each preference
     */
	public String[][] getStrings( String names[] )
	{
		String values[][] = new String[names.length][];

		try
		{
			// On a miss, the requested names are loaded. When the cache is still null they are
			// loaded together with all predefined preferences. The second lookup then reads back
			// the values just stored.
			if ( ! lookupInCache( names, values ) )
			{
				loadPrimaryAndSecondaryPreferences(names);
				lookupInCache( names, values );
			}
		}
		catch ( Exception e )
		{
			// On any failure every result slot is null, so callers cannot tell a missing
			// preference from a failed load.
			LogHolder.log( Log.WARNING, e );
			
			// Set all of our strings to null.
			for ( int i = 0; i < values.length; i++ )
				values[i] = null;
		}

		return values;
	}
	
	
	/**
     * This will load primary and secondary preferences. 
	 * rest of the parameters which is part of the parameter names 
	 * will be loaded from function.
	 * Parameter.
	 * 
	 * @param  names String array which will contain the names of all preferences which will 
	 * be used in this method. 
	 * @throws CADPDMException.
	 */
	private synchronized void  loadPrimaryAndSecondaryPreferences(String names[]) throws CADPDMException
	{
		// Check if preferences has been all loaded
		String allNames[] = names;
		// Secondary preferences and type maps are loaded only on the first fill of the cache.
		// Later calls fetch just the names asked for.
		boolean loadSecondary = false;
		if ( _cache == null )
		{
			// Add all predefined preferences to load
			String predefPrefToLoad[] = getAllPredefinedPreferenceToLoad(); 
			
			// Example: with 2 caller names and 27 predefined names, a single request for 29 names
			// is sent.
			allNames = new String[names.length + predefPrefToLoad.length];
			System.arraycopy(names, 0, allNames, 0, names.length);
			System.arraycopy(predefPrefToLoad, 0, allNames, names.length, predefPrefToLoad.length);
			loadSecondary = true;
		}
		
		// Load primary and caller specified preferences
		load( allNames );
				
		if ( loadSecondary )
		{
			// Load secondary preferences
			String secondaryPrefs[] = allSecondaryPreferencesToLoad();
			// This runs after the primary load because the secondary list depends on the foreign
			// dataset types read by the primary load.
			if ( secondaryPrefs.length > 0 )
				load(secondaryPrefs);
			
			// Load CAD Type maps
			loadForeignDatasetMap();
		}
	}


	/**
	* {@inheritDoc}
	 */
	public int getLovRowLoadCount()
	{
        String[] result = lookupOrLoadPreDefined(PREF_LOV_ROW_LOAD_COUNT);
		// Default of 50 when the preference is missing, empty or not a number.
		int lovRowLoadCount = 50;
		try
		{
            // LOV_Row_Load_Count is not in the predefined set, so the first lookup usually misses.
            // getStrings then fetches it on its own and caches it, null included.
            if (!ObjectUtil.isEmpty(result)) 
            	lovRowLoadCount = Integer.parseInt(result[0]);
            else
            {
				String[][] values = getStrings(new String[] {PREF_LOV_ROW_LOAD_COUNT});
				if (!ObjectUtil.isEmpty(values) && (!ObjectUtil.isEmpty(values[0])))
					lovRowLoadCount = Integer.parseInt(values[0][0]);            	
            }
		}
		catch (NumberFormatException nfe)
		{
			// Log 1 message
			LogHolder.log( Log.ERROR, nfe );
		}
        return lovRowLoadCount;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getSearchResultLoadAllLimit()
	{
        String result = null; 
		String [] values = lookupOrLoadPreDefined(SEARCH_RESULT_LOAD_ALL_LIMIT);
        if (!ObjectUtil.isEmpty(values))
        	result = values[0];

		// Assign default value as 400
        int searchResultLoadAllLimit = 400;
		try{
			// Only a positive integer replaces the default of 400. Zero, negative or non-numeric
			// values keep 400, and non-numeric values are also logged.
			if (!ObjectUtil.isEmpty(result) && Integer.parseInt(result) > 0)
				searchResultLoadAllLimit = Integer.parseInt(result);
		}catch(Exception e){
			// Log 1 message
            LogHolder.log(Log.ERROR, e);
		}
        
        return searchResultLoadAllLimit;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getWSOMFindSetSearchLimit()
	{
        String result = null; 
		String [] values = lookupOrLoadPreDefined(WSOM_FIND_SET_SEARCH_LIMIT);
        if (!ObjectUtil.isEmpty(values))
        	result = values[0];

		// Assign default value as FIND SET SEARCH LIMIT default value (30)
        int wsomFindSetSearchLimit = 30;
		try{
			// Same rule as the previous limit, with a default of 30.
			if (!ObjectUtil.isEmpty(result) && Integer.parseInt(result) > 0)
				wsomFindSetSearchLimit = Integer.parseInt(result);
		}catch(Exception e){
			// Log 1 message
			LogHolder.log(Log.ERROR, e);
		}
        
        return wsomFindSetSearchLimit;
	}
		
    /**
     * {@inheritDoc}
     */
    public boolean getTruncateFileName()
    {
        boolean result = false;
        String[] values = lookupOrLoadPreDefined( PREF_TRUNCATE_FILE_NAME );
        // Only the text "true", in any case, enables this. Any other value, or no value, gives
        // false.
        if ( !ObjectUtil.isEmpty( values ) && values[0] != null && values[0].equalsIgnoreCase( "true" ) )
            result = true;
        return result;
    }


    /**
     * {@inheritDoc}
     */
    public int getPatternMatchStyle()
    {
        // Default style 2 when the preference is unset. A non-numeric value is logged and the
        // default is kept.
        int result = 2;
        String[] values = lookupOrLoadPreDefined( PREF_PATTERN_MATCH_STYLE );
        if ( !ObjectUtil.isEmpty( values ) && values[0] != null )
        {
			try{
	            result = Integer.parseInt( values[0] );
			}catch (Exception e){
                LogHolder.log(Log.WARNING, e);
			}
        }
        return result;
    }


    /**
     * {@inheritDoc}
     */
    public boolean getIgnoreCaseOnSearch()
    {
        boolean result = true;
        String[] values = lookupOrLoadPreDefined( PREF_IGNORE_CASE_ON_SEARCH );
        if ( !ObjectUtil.isEmpty( values ) && values[0] != null )
        {
            // True unless a value is present and is not exactly "1". For example, "0", "true" or
            // "" all give false.
            if ( !values[0].equals( "1" ) )
                result = false;
        }
        return result;
    }


    /**
     * (non-Javadoc)
     * @see com.solneno.cadpdm.PreferenceManager#getNewSeqNoMode()
     */
    public String getNewSeqNoMode()
    {
        String result = null;
        String[] values = lookupOrLoadPreDefined( PREF_PS_NEW_SEQNO_MODE );
        if ( !ObjectUtil.isEmpty( values ) )
            result = values[0];
        return result;
    }


    /**
     * {@inheritDoc}
     */
    public String getDefaultRevisionRule()
    {
        String result = null;
        String[] values = lookupOrLoadPreDefined( PREF_IMAN_CONFIG_RULE_NAME );
        if ( !ObjectUtil.isEmpty( values ) )
            result = values[0];
        return result;
    }
    

	/**
	 * {@inheritDoc}
	 */
	public String getETSAVailablePreference()
	{
        String result = null;
        String[] values = lookupOrLoadPreDefined( ETS_AVAILABLE );
        if ( !ObjectUtil.isEmpty( values ) )
            result = values[0];
        return result;	
    
	}


	/**
	 * {@inheritDoc}
	 */
	public String[] getETSAssemblyTypesSiemensProetojt()
	{
        return lookupOrLoadPreDefined( ETS_ASSEMBLYTYPES_SIEMENS_PROETOJT);
    
	}
	/**
	 * {@inheritDoc}
	 */
	public String[] getETSReleasedStatusTypeNames()
	{
        return lookupOrLoadPreDefined(ETS_RELEASED_STATUS_TYPE_NAMES);
    
	}
	
    /**
     * {@inheritDoc}
     */
	public String getTXDCheckOutDirPreference()
	{
        String result = null;
        String[] values = lookupOrLoadPreDefined( TXD_CHECK_OUT_DIR );
        if ( !ObjectUtil.isEmpty( values ) )
            result = values[0];
        return result;
	}
	
	
    /**
     * {@inheritDoc}
     */
	public String getTCCheckOutDirPreference()
	{
        String result = null;
        String[] values = lookupOrLoadPreDefined( TC_CHECK_OUT_DIR );
        if ( !ObjectUtil.isEmpty( values ) )
            result = values[0];
        return result;
	}	


    /**
     * {@inheritDoc}
     */
	public String getIMANCheckOutDirPreference()
	{
        String result = null;
        String[] values = lookupOrLoadPreDefined( IMAN_CHECK_OUT_DIR );
        if ( !ObjectUtil.isEmpty( values ) )
            result = values[0];
        return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setTCPreference(String name, String[] values, String scope)
			throws CADPDMException
	{
	    SessionService s = SOAServiceManagerHolder.get().getSessionService();

	    com.teamcenter.services.strong.core._2006_03.Session.PreferencesResponse resp = null;
		com.teamcenter.services.strong.core._2006_03.Session.PrefSetting[] args =
				new com.teamcenter.services.strong.core._2006_03.Session.PrefSetting[1];
															
		args[0] = new com.teamcenter.services.strong.core._2006_03.Session.PrefSetting();
		args[0].prefName = name;
		args[0].prefScope = scope;
		args[0].prefValues = values;

		try
		{
			String names[] = new String[]{name};
			// The preference is read first so that only names the server already knows are
			// written. Setting an unknown name is silently skipped.
			com.teamcenter.services.strong.core._2006_03.Session.PreferencesResponse response = s.getPreferences(scope, names);
			if (response != null )
			{
                SOAExceptionHelper.handleServiceError( response.serviceData );
				if ( response.preferences.doesExist( name ) )
					resp = s.setPreferences( args );
			}
			// Only existing preferences are set
			if ( resp != null )
				SOAExceptionHelper.handleServiceError( resp.serviceData );
		}
		catch(ServiceException e)
		{
			// Only ServiceException is wrapped here. Other runtime failures pass through
			// unchanged.
			throw (new PDMException("Error while setting preferences", e));
		}
	}


    /**
     * {@inheritDoc}
     */
	public String[] getTCBomLineFlagNames()
	{
        String[] result = null;
        String[] values = lookupOrLoadPreDefined( TC_BOMLINE_FLAG_NAMES );
        if ( !ObjectUtil.isEmpty( values ) )
            result = values;   
        return result;
    }


    /**
     * (non-Javadoc)
     * @see com.solneno.cadpdm.PreferenceManager#getAllowLongerId()
     */
    public boolean getAllowLongerId()
    {
        boolean result = false;
        String[] values = lookupOrLoadPreDefined( TC_ALLOW_LONGER_ID_NAME );
        if ( !ObjectUtil.isEmpty( values ) && values[0] != null && values[0].equalsIgnoreCase( "true" ) )
            result = true;
        return result;
    }
    
    /**
     * (non-Javadoc)
     * @see com.solneno.cadpdm.PreferenceManager#getTCPreserveBOMLineProperties()
     */
	public String[] getTCPreserveBOMLineProperties()
	{
        return lookupOrLoadPreDefined( PRESERVE_CADINTG_BOMLINE_PROPS );
    }
    /**
     * (non-Javadoc)
     * @see com.solneno.cadpdm.PreferenceManager#getTCContextDependentTypes()
     */
    public String[] getTCContextDependentTypes()
    {
        String[] result = null;
        String[] values = lookupOrLoadPreDefined( DEPENDENT_TYPES );
        if ( !ObjectUtil.isEmpty( values ) )
            result = values;   
        return result;
    }

    /**
     * {@inheritDoc}
     */
	public String[] getdxfTypes()
    {
        String[] result = null;
        String[] values = lookupOrLoadPreDefined( UGS_DXF_TYPES );
        if ( !ObjectUtil.isEmpty( values ) )
            result = values;   
        return result;   
    }

	/**
	 * {@inheritDoc}
	 */
	public boolean getLightweight()
    {
        boolean result = false;
        String[] values = lookupOrLoadPreDefined( LIGHTWEIGHT_PROPS );
        if ( !ObjectUtil.isEmpty( values ) && values[0] != null && values[0].equalsIgnoreCase( "true" ) )
            result = true;
        return result;
    }
    
    /**
     * (non-Javadoc)
     * @see com.solneno.cadpdm.PreferenceManager#getLOVValueDescSeparator()
     */
    public String getLOVValueDescSeparator()
    {
        String result = null;
        String[] values = lookupOrLoadPreDefined( LOV_VALUE_DESC_SEPARATOR );
        if ( !ObjectUtil.isEmpty( values ) )
            result = values[0];
        return result;
    } 
    
    /**
     * (non-Javadoc)
     * @see com.solneno.cadpdm.PreferenceManager#getLOVHideDesc()
     */
	public String[] getLOVHideDesc()
	{
        String[] result = null;
        String[] values = lookupOrLoadPreDefined( LOV_HIDE_DESC );
        if ( !ObjectUtil.isEmpty( values ) )
            result = values;
        return result;
	}


    public String[] getItemRevisionPseudoFolderPreference()
	{
        String[] result = null;
        String[] values = lookupOrLoadPreDefined( ITEMREVISION_PSEUDOFOLDER );
        if ( !ObjectUtil.isEmpty( values ) )
            result = values;
        return result;
	}


    public String[] getItemPseudoFolderPreference()
	{
        String[] result = null;
        String[] values = lookupOrLoadPreDefined( ITEM_PSEUDOFOLDER );
        if ( !ObjectUtil.isEmpty( values ) )
            result = values;
        return result;
	}
    
    /**
     * (non-Javadoc)
     * @see com.solneno.cadpdm.PreferenceManager#getActiveWorkspaceURL()
     */
    public String getActiveWorkspaceURL() {
        String result = null;
        ServiceManager sm = ServiceManagerHolder.get();
        // Builds the integration-specific name from the prefix. Example: prefix "X" gives
        // "ActiveWorkspaceHosting.X.URL". This name is not predefined, so unless already cached
        // the lookup returns null and falls back to the default name.
        String integrationActiveWorkspaceUrlPreferenceName = ACTIVE_WORKSPACE_URL.replace("<INTEGATION_PREFIX>", sm.getIntegrationPrefix());

        String[] values = lookupOrLoadPreDefined( integrationActiveWorkspaceUrlPreferenceName );
		if ( !ObjectUtil.isEmpty( values ) )
		{
            result = values[0];
            // An empty value is logged and returned as is, without falling back to the default
            // preference.
            if (ObjectUtil.isEmpty(result))
            {
            	LogHolder.log(Log.WARNING, integrationActiveWorkspaceUrlPreferenceName, " is empty");
            }
            else if (result.contains("CHANGE_ME"))
            {
            	LogHolder.log(Log.WARNING, integrationActiveWorkspaceUrlPreferenceName, 
            				  " has not been changed from default installation value: ", result);
            	result = null;
            }
        } else {
	        values = lookupOrLoadPreDefined( ACTIVE_WORKSPACE_URL_DEFAULT );
			if ( !ObjectUtil.isEmpty( values ) )
	            result = values[0];        	
        }
        return result;
   }
    
	 /**
     * This method must be overriden by derived class and specify the prefix of 
     * the foreign Dataset named reference preference names.
     * 
     * @return preference name prefix as string.
     */
    protected abstract String getFDatasetNamedrefPrefPrefix();
    
    
	/**
	 * Returns the name of preference which maps to the non-native dataset 
	 * type to its Named Reference names.
	 * 
	 * @param datasetType as string
	 * @return preference as string
	 */
	protected synchronized String getForeignDSNamedRefPrefName( String datasetType)
	{
		String result = null;
		// Null for an empty type. Otherwise it is the subclass prefix, the type, and "_nr_type".
		if (!ObjectUtil.isEmpty( datasetType))
			result = getFDatasetNamedrefPrefPrefix() 
						+ datasetType + FOREIGN_DATASET_NAMEDREF_PREF_SUFFIX;
		
		return result;
	}
	
	/**
	 * It will add a preference in the list of predefined preferences which 
	 * need to be loaded from the teamcenter.
	 * 
	 * @param prefName preference name above.
	 */
	protected synchronized void addPreferenceForLoad(String prefName)
	{
		if(!ObjectUtil.isEmpty(prefName))
			_preferencesToLoadFromTeamcenter.add(prefName);
	}
    
	/**
	 * It returns all the predefined preferences which needs to be loaded from the 
	 * teamcenter.
	 * 
	 * @return Array of preference names as string. 
	 */
    protected synchronized String[] getAllPredefinedPreferenceToLoad()
    {
		String result[] = StringUtil.EMPTY_STRING_ARRAY;
		// Returns a snapshot array, so later additions do not affect a load already in progress.
		if(!ObjectUtil.isEmpty(_preferencesToLoadFromTeamcenter))
			result = _preferencesToLoadFromTeamcenter.toArray(new String[_preferencesToLoadFromTeamcenter.size()]);
		
    	return result;
    }

	/**
	 * This method must be overriden by derived class and specify the name of 
	 * foreign Dataset preference name.
	 * 
	 * @return preference name as string.
	 */
	protected abstract String getForeignDatasetPreferenceName();
    
  /**
	 * {@inheritDoc}
	 */
	public String[] getForeignDatasetTypes()
	{
	    String[] result = null;
        ServiceManager sm = ServiceManagerHolder.get();
        if (sm.getIntegrationCharacteristics().isEnterpriseFeaturesEnabled())
        {
			// A locally configured value takes precedence over the teamcenter preference.
		    String preferenceName = getForeignDatasetPreferenceName();
		    
		    // A local configuration list takes precedence. Only when the configuration has no such
		    // list is the Teamcenter preference used. Non-enterprise integrations always get null.
		    result = sm.getConfig().getList(preferenceName);
		    
			if (result == null)
			{
				String[] values = lookupOrLoadPreDefined(preferenceName);
				if ( !ObjectUtil.isEmpty( values ) )
					result = values;
			}
        }
        return result;
	}


	/**
	* {@inheritDoc}
	 */
	public String[]  getForeignDatasetNamedReferenceTypes(String foreignDsType)
	{
	    String[] result = null;
	    ServiceManager sm = ServiceManagerHolder.get();

		// Check if preference is defined locally before looking it up in the cache
		String preferenceName = getForeignDSNamedRefPrefName(foreignDsType);
		
		result = sm.getConfig().getList(preferenceName);
	    
	    // Uses the cache only, with no load. The name is requested as a secondary preference
	    // during the first load, so before that load this returns null.
	    if (result == null)
	    {
			String[] names = {preferenceName};
		    String values[][] = new String[1][];
		    
		    lookupInCache( names, values );
		    
			// values always has one slot, so this check is always true. The result is values[0],
			// which may be null.
			if ( !ObjectUtil.isEmpty( values ) ) {
			    result = values[0];
			}
	    }
	    
        return result;
	}
	
	public String[] getAppbarTitleContents()
	{
        String[] result = null;     
        String[] values = lookupOrLoadPreDefined(APPBAR_TITLE_CONTENTS);
        if (!ObjectUtil.isEmpty(values))
        {
            result = values;   
        }
        return result;
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean isNonNativeCADEnabled()
	{
		boolean result = false;
		// Non-native CAD counts as enabled only when at least one foreign dataset type is
		// configured locally or in Teamcenter.
		if (!ObjectUtil.isEmpty(getForeignDatasetTypes()))
			result = true;	
		return result;
	}
	
	
	/**
	 * Returns <code>true</code> if foreign dataset preference is not defined in the configuration
	 * and should be loaded from the PDM, otherwise false.
	 * 
	 * @return boolean
	 */
	private boolean shouldLoadForeignDatasetPrefFromPDM()
	{
		boolean result = false;
		if (ServiceManagerHolder.get().getIntegrationCharacteristics().isEnterpriseFeaturesEnabled())
		{
			// The Teamcenter preference is requested only when the local configuration has no list
			// for it.
			String[] foreignDatasets = ServiceManagerHolder.get().getConfig().getList(getForeignDatasetPreferenceName());
			if (ObjectUtil.isEmpty(foreignDatasets))
				result = true;
		}
		
		return result;
	}
	
	/**
	 * Load CADType map for relation and NamedReference between non-native dataset 
	 * and native rawfiles. It will also load CAD Type mapping for foreign dataset types itself.
	 * 
	 * @throws ProgrammerException
	 * @throws CADPDMException 
	 */
	private void loadForeignDatasetMap()
		throws ProgrammerException, CADPDMException
	{
		// Load in Foreign maps
		ServiceManagerHolder.get().getTypeMap().loadForeignTypeMap();
		
		// Load in foreign dataset NamedReferences
		SOAServiceManagerHolder.get().getSOATypeMap().populateForeignDatasetNamedRefMap();
	
		// Load in foreign master dataset references
        String[] foreignMasterDatasets = getForeignMasterDatasetsTypes();
        // Foreign CAD relations are populated only when the subclass reports at least one master
        // dataset type.
        if( foreignMasterDatasets != null && foreignMasterDatasets.length>0)
            SOAServiceManagerHolder.get().getSOATypeMap().populateForeignCADRelations();
	}
	
	/**
	 * Returns the list of foreign master dataset. Overriden method must provide the list of 
	 * foreign master datasets.
	 */
    protected abstract String[] getForeignMasterDatasetsTypes () ;
	
    /**
	 * This method validates the preferences in the teamcenter. It checks that 
	 * the named references of each foreign dataset type are defined.
	 * 
	 * @throws ReportedException
	 */
	private void validatePreferences() throws ReportedException
	{
		// Get all non-native CADTypes
        String[] nonNativeDStypes = getForeignDatasetTypes();
        
        // Get reference to ServiceManager
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        
        if(!ObjectUtil.isEmpty(nonNativeDStypes))
        {
     		int size = nonNativeDStypes.length;
    		for(int ii=0;ii<size;ii++)
    		{
    			// Get Named References for Non-Native Datasets
    			String datasetName = nonNativeDStypes[ii];
    			String[] namedRefTypes = getForeignDatasetNamedReferenceTypes(datasetName);
    			
    			// One foreign dataset type with no named reference types is enough to alert and
    			// abort. The type name fills both message arguments.
    			if(ObjectUtil.isEmpty(namedRefTypes))
    			{
                    // Named Reference type of foreign datasets should be defined.
     				String msgNamedRefNotFound = 
     						StringUtil.replace(rb, MSG_CONFIG_ERROR_FOREIGN_DS_NAMED_REF_NOT_FOUND,
     						new String[]{datasetName, datasetName});
 					
        			sm.getAlertHandler().alert( AlertHandler.ERROR, msgNamedRefNotFound);
        			throw new ReportedException();
    			}
    		}
        }
	}

	/**
	 * Loads the predefined preferences and checks that BOMView types of CAD exist and 
	 * that non-native BOMView types of CAD are mapped to native BOMView types of CAD.
	 */
	public void loadPreDefinedPreferences() throws CADPDMException, ReportedException
	{
		// Runs the load and validation only when nothing is cached. After a load or refresh by
		// another path, validation is skipped until the next refresh.
		if ( _cache == null )
		{
			loadPrimaryAndSecondaryPreferences(StringUtil.EMPTY_STRING_ARRAY);
			// Validation needs the secondary named reference preferences in the cache, so it must
			// follow the load.
			validatePreferences();    

			HashSet<CADType> notDefinedBOMViewCadTypesList = new HashSet<CADType>();
			HashSet<CADType> notMappedNonNativeBOMViewCadTypesList = new HashSet<CADType>();
	     
			SOAServiceManagerHolder.get().getSOATypeMap().validateBOMViewCADTypes(notDefinedBOMViewCadTypesList, notMappedNonNativeBOMViewCadTypesList);
	        
			// Get reference to ServiceManager
			ServiceManager sm = ServiceManagerHolder.get();
	        	           
	        // Unmapped non-native types are reported before undefined types. Only the first
	        // failing check raises its alert.
	        if (!ObjectUtil.isEmpty(notMappedNonNativeBOMViewCadTypesList))
	        {
				MessagePrinter mp = new ListPrinter(MSG_CONFIG_ERROR_NON_NATIVE_VIEW_TYPE_NOT_MAPPED_DETAIL, 
						notMappedNonNativeBOMViewCadTypesList, new String[]{LBL_COLUMN_CADTYPE});
	        	sm.getAlertHandler().alert(AlertHandler.ERROR, MSG_CONFIG_ERROR_NON_NATIVE_VIEW_TYPE_NOT_MAPPED, mp);
	        	throw (new ReportedException());        	
	        }
			if (!ObjectUtil.isEmpty( notDefinedBOMViewCadTypesList ))
			{
				MessagePrinter mp = new ListPrinter(MSG_CONFIG_ERROR_BOM_VIEW_TYPE_NOT_LOADED_DETAIL,  
				                                      notDefinedBOMViewCadTypesList, new String[]{LBL_COLUMN_CADTYPE});
				sm.getAlertHandler().alert( AlertHandler.ERROR, MSG_CONFIG_ERROR_BOM_VIEW_TYPE_NOT_LOADED, mp);
			    throw (new ReportedException());
			}
		}
	}
	
	/**
	 * Initializes the secondary preferences to load. Derived classes may extend it.
	 */
	protected synchronized void initSecondaryPreferences()
	{
		// The set is rebuilt on every call, so names from an earlier load do not carry over.
		_secondaryPrefToLoad = new HashSet<String>();
		initForeignDSNamedRefAndAllowedItemTypesPreferences();
	}
	
	/**
	 * This method will check the NamedReference preferences for non-native datasets. If not defined in the configuration,
	 * it will be loaded from the teamcenter preference.
	 */
	private synchronized void initForeignDSNamedRefAndAllowedItemTypesPreferences()
	{
        String[] foreignDataSets= getForeignDatasetTypes();
        
        // Get the configuration
		Config cfg = ServiceManagerHolder.get().getConfig();
        
        if (!ObjectUtil.isEmpty(foreignDataSets))
        {       
     		for (String foreignDS: foreignDataSets)
     		{
     			// Check if named ref types should be obtained from CfgFile
     			String namedRefPref = getForeignDSNamedRefPrefName(foreignDS);
     			if(namedRefPref != null)
    			{
     				String[] namedRefValueFromCfg = cfg.getList(namedRefPref);
     				// Only types with no local named reference list are fetched from Teamcenter,
     				// because local values take precedence when read.
     				if(ObjectUtil.isEmpty(namedRefValueFromCfg))
     				{
     					_secondaryPrefToLoad.add(namedRefPref);
     				}
    			}
     		}
        }
	}
	
	/**
	 * Return all secondary preference names to load.
	 * 
	 * @return Array of string with all secondary names. 
	 */
	protected synchronized String[] allSecondaryPreferencesToLoad()
	{
		String[] result = StringUtil.EMPTY_STRING_ARRAY;
		
		// Calls getForeignDatasetTypes, which may read the cache through lookupOrLoadPreDefined.
		// This is safe here because the primary load has already created the cache.
		initSecondaryPreferences();
				
		if(!ObjectUtil.isEmpty(_secondaryPrefToLoad))
			result = _secondaryPrefToLoad.toArray(new String[_secondaryPrefToLoad.size()]);
		
		return result;
	}	
}
