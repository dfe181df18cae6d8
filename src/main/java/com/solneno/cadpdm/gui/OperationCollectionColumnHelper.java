package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.ColumnMap;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFactory;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.PropertyListObjectFactory;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static-only helper that turns configured column keys into column models and reads their
 * preferred widths; the private constructor keeps it from being instantiated.
 */
public class OperationCollectionColumnHelper
{
    
    // this constant prefixes the cache manager columns which
    // get swapped to a separate internal name
    private static final String CACHE_MANAGER_COLUMN_KEY_PREFIX = "cacheManager_";
    
    // only those columns qualify
    private static final Set _cacheManagerColumnSet = new HashSet(
            Arrays.asList(new String[] { "itemname", "group", "owner" }));
    
    
    // read properties for specific column model classes
    public static final String DATA_TREE_COLUMN         = 
        "com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataTreeColumn";
    public static final String DATA_FLAT_COLUMN         = 
        "com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataFlatColumn";
    public static final String DATA_DEFAULT_COLUMNS     = 
        "com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataDefaultColumns";
    public static final String DATA_PREFIX              = 
        "com.solneno.cadpdm.gui.OperationCollectionColumnHelper.";
    public static final String CONFIG_TABLE_COLUMNS_STANDARD = "table.columns.std";
    public static final String CONFIG_SUMMARY_TABLE_ROWS_STANDARD = "summary.table.rows.std";
    public static final String CONFIG_SUMMARY_TABLE_ROWS_UPDATE = "summary.table.rows.update";
	public static final String DATA_DEFAULT_SUMMARY_ROWS = 
		"com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataDefaultRows";
    public static final String CONFIG_TABLE_COLUMNS_CANCEL = "table.columns.cancelcheckout";
    public static final String CONFIG_TABLE_COLUMNS_CHECKOUT = "table.columns.checkout";
    public static final String CONFIG_TABLE_COLUMNS_CHECKIN = "table.columns.checkin";
    public static final String DATA_DEFAULT_CHECKIN_COLUMNS = 
        "com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataDefaultCheckInColumns";  
    public static final String DATA_DEFAULT_CACHEMANAGER_COLUMNS = 
        "com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataDefaultCacheManagerColumns";
    public static final String DATA_DEFAULT_CACHEMANAGER_ALLOWED_COLUMNS = 
        "com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataDefaultCacheManagerAllowedColumns";
    public static final String CONFIG_TABLE_COLUMNS_SYNC = "table.columns.update";
    public static final String CONFIG_TABLE_COLUMNS_BOM_SYNC = "table.columns.bom";

    
    // helpers
    private static ObjectFactory _factory = null;
    
    
    /** Constructor */
    private OperationCollectionColumnHelper() 
    {

    }
    
    
    /**
     * Create an instance of OperationCollectionColumnModel 
     * from the column model class specified in the configuration.
     * @param key String specifying the name of the property containing
     *              the class name to be instantiated.
     * @return a new instance of the class specified.
     * @throws ProgrammerException if construction of the specified
     *      column model fails.
     */
    private static OperationCollectionColumnModel newColumnModel(
            String key) throws ProgrammerException
    {
        // The factory is built lazily on first use and then reused, so a resource bundle that
        // changes later is never seen by it; the check is not synchronized.
        if(_factory == null)
        {
            ServiceManager sm = ServiceManagerHolder.get();
            _factory = new PropertyListObjectFactory(sm.getResourceBundle());
        }
        // The cast throws ClassCastException if the configured class does not implement
        // OperationCollectionColumnModel; public callers catch this and fall back to a default
        // model.
        return (OperationCollectionColumnModel)_factory.getObject(key);
    }
    
    
    /**
     * Return a column model for a user defined column specified by
     * the key.
     **/
    public static OperationCollectionColumnModel newColumnModel(
            String key, int code)
    {
        OperationCollectionColumnModel result = null;

        try
        {
            ServiceManager sm = ServiceManagerHolder.get();
            ColumnMap     col = sm.getColumnMap();
            
            String[]    newTagArray = col.getTagLabelArray();
            String[] displayArray = col.getDisplayLabelArray();
            boolean found = false;

            // A user-defined column mapping takes priority: a key found in the tag labels gets a
            // read-only UserDefinedColumnModel, and only otherwise is the class looked up under
            // DATA_PREFIX plus the key.
            if(newTagArray != null)
            {
                int tagArray = newTagArray.length;
            
                for( int i=0; i < tagArray; i++)
                {
                    if ( (newTagArray[i] != null)
                        && (key.compareTo(newTagArray[i]) == 0) )
                    {
                        // The display array is indexed by the same position as the tag array, so
                        // both arrays must have the same length and order.
                        result = new UserDefinedColumnModel(displayArray[i]);
                        result.setOperation(code);
                        result.setEditable(false);
                        found = true;
                        break;
                    }
                }
            }
        
            if ( ! found)
            {
                result = newColumnModel(DATA_PREFIX + key);
                result.setOperation(code);
            }
            // The internal name is always the key as passed, including the cacheManager_ prefix
            // when swapCacheManagerColumns added it.
            result.setColumnInternalName(key);

        }
        catch(Exception e)
        {
        	// Any failure, including a null key or a missing resource, leaves a read-only
        	// UnknownColumnModel, so every key still produces a column and the column count
        	// matches the key count.
        	LogHolder.log(Log.WARNING,
        	            "Could not create column : ", key,
        	            " check for the column Mapping in ipem.xml file ");
            LogHolder.log(Log.DEBUG, e);

            result = new UnknownColumnModel();
            result.setOperation(code);
            result.setEditable(false);
        }
        
        // Required the column width for individual column.
        result.setPreferredWidth(getPreferredWidth(key, code));
        return result;    
    }
   
    
    
    
    /**
     * Get the columns to be displayed for a particular CAD Operation 
     * from the configuration file and instantiate the corresponding
     * column models.
     *  
     * @param   code    operation code
     * @return an array containing the standard set of table columns.
     */
    public static OperationCollectionColumnModel[]
        getStandardColumns(int code)
    {

        ServiceManager sm = ServiceManagerHolder.get();
        String defaultCols = sm.getResourceBundle()
            .getString(OperationCollectionColumnHelper.DATA_DEFAULT_COLUMNS);
        String pref = null;

        // Browse shares the checkout list and the cache manager shares the update list; codes with
        // no case here, such as OP_UNKNOWN, skip the lookup and use the standard list.
        switch(code)
        {
            case OperationCollectionColumnModel.OP_BROWSE    :
            case OperationCollectionColumnModel.OP_CHECK_OUT :
                pref = CONFIG_TABLE_COLUMNS_CHECKOUT;
                break;
            case OperationCollectionColumnModel.OP_CANCEL    :
                pref = CONFIG_TABLE_COLUMNS_CANCEL;
                break;
            case OperationCollectionColumnModel.OP_CHECK_IN  :
                pref = CONFIG_TABLE_COLUMNS_CHECKIN;                
                break;
            case OperationCollectionColumnModel.OP_SYNC      :
            case OperationCollectionColumnModel.OP_MANAGER   :
                pref = CONFIG_TABLE_COLUMNS_SYNC;
                break;
            case OperationCollectionColumnModel.OP_BOM_SYNC  :
                pref = CONFIG_TABLE_COLUMNS_BOM_SYNC;
                break;
        }
        Config cfg = sm.getConfig();
        
        String[] keys = null;
        
        if(pref != null)
        { 
            keys = cfg.getList(pref);
        }
        
        // Our CheckIn may need to use a different set of
        // columns than both the browse and checkout windows.
    	if(keys == null)
        {
        	if(code == OperationCollectionColumnModel.OP_CHECK_IN)
        	{
        		keys = cfg.getList(
                        OperationCollectionColumnHelper.CONFIG_TABLE_COLUMNS_CHECKIN, 
                        sm.getResourceBundle().getString(
        						OperationCollectionColumnHelper.DATA_DEFAULT_CHECKIN_COLUMNS));				       
			}
        	else if (code == OperationCollectionColumnModel.OP_MANAGER)
            {
                keys = cfg.getList(
                        OperationCollectionColumnHelper.CONFIG_TABLE_COLUMNS_SYNC, 
                        sm.getResourceBundle().getString(
                                OperationCollectionColumnHelper.DATA_DEFAULT_CACHEMANAGER_COLUMNS));                      
            }
        	else
            {
	            keys = cfg.getList(
	                OperationCollectionColumnHelper.CONFIG_TABLE_COLUMNS_STANDARD, 
	                defaultCols
	            );
            }
        }
    	
    	// adding filtering layer to allow only some cols for cacheManager
    	if(code == OperationCollectionColumnModel.OP_MANAGER)
    	{
    	    // Filtering must come before the swap, because the allowed list holds the plain names
    	    // and would no longer match the prefixed ones.
    	    keys = validateAllowedColumns(keys,
    	            OperationCollectionColumnHelper.DATA_DEFAULT_CACHEMANAGER_ALLOWED_COLUMNS);
            keys = swapCacheManagerColumns(keys);
    	}
    	
    	if(code == OperationCollectionColumnModel.OP_SYNC)
        {
    	    // Update windows never show a documentname column; the match ignores case, and a null
    	    // entry in keys would throw here.
    	    keys = Arrays.stream(keys)
    	            .filter((key) -> !key.equalsIgnoreCase("documentname"))
    	            .toArray(String[]::new);
        }
    	
    	// create columns from the list of keys
        int n = keys.length;
        OperationCollectionColumnModel[] result = new OperationCollectionColumnModel[n];
        
        for(int i = 0; i < n; i++)
        {
            result[i] = newColumnModel( keys[ i ], code );
        }
        return result;
    }
    

    /**
     * Prefixes those columns that qualify as cache manager columns
     * so that they get their own internal name.
     * @param keys columns to check and swap if neccessary
     */
    public static String[] swapCacheManagerColumns(String[] keys)
    {
        // Changes the array in place and returns the same array, so the caller's array is altered
        // as well; null passes through unchanged.
        if(keys != null)
        {
            for(int i = 0; i < keys.length; i++)
            {
                if(_cacheManagerColumnSet.contains(keys[i]))
                {
                    // For example "owner" becomes "cacheManager_owner", which is then looked up
                    // under DATA_PREFIX plus that name.
                    keys[i] = CACHE_MANAGER_COLUMN_KEY_PREFIX + keys[i];
                }
            }
        }
        return keys;
    }
    
    
    /**
     * method to check if columns are in the allowed set for an operation
     * currently used for the ItemCacheManager
     * @param columnsMaping Array with configured columns
     * @param allowedColumnKeys resource key of the allowed columns
     * @return array with filtered columns if no allowed cols are found returns
     *         empty array
     */
    private static String[] validateAllowedColumns(String[] columnsMaping,
            String allowedColumnKeys)
    {
        // When no configured column is allowed, the result is empty rather than null, so the cache
        // manager table gets zero columns instead of failing.
        String[] result = StringUtil.EMPTY_STRING_ARRAY;

        ServiceManager sm = ServiceManagerHolder.get();

        Config cfg = sm.getConfig();

        // An empty config key is passed, so the list comes from the resource default given as the
        // second argument.
        List cacheManagerAllowedColls = ObjectUtil.asList(cfg.getList("",
                sm.getResourceBundle().getString(allowedColumnKeys)));
        ArrayList allowedCols = new ArrayList();
        for(int ii = 0; ii < columnsMaping.length; ii++)
        {
            // Membership uses equals, so the match is case-sensitive and keeps the configured
            // order; duplicates are kept.
            if(cacheManagerAllowedColls.contains(columnsMaping[ii]))
            {
                allowedCols.add(columnsMaping[ii]);
            }
        }
        if(allowedCols.size() > 0)
        {
            result = new String[allowedCols.size()];
            allowedCols.toArray(result);
        }
        return result;
    }

    
    /** Get the columns to be displayed for a particular CAD Operation 
     *      from the configuration file and instantiate the corresponding
     *      column models.
     * @param   code    operation code
     * @param   nonStd  the list of other columns, plus the standard set
     *      of columns for the operation
     * @return an array containing all columns needed for the model
     */
    public static OperationCollectionColumnModel[]
        getStandardColumns( int code, OperationCollectionColumnModel[] nonStd )
    {
        // The extra columns come first, followed by the standard set for the operation; a null
        // nonStd throws NullPointerException.
        OperationCollectionColumnModel[] std = 
        	OperationCollectionColumnHelper.getStandardColumns(code);
        
        int nStd = std.length;
        int nNonStd = nonStd.length;
        int n = 0;
        
        OperationCollectionColumnModel[] result = 
            new OperationCollectionColumnModel[ nNonStd + nStd ];
        
        for(int i = 0; i < nNonStd; i++)
        {
            result[ n++ ] = nonStd[i];
        }
        for(int i = 0; i < nStd; i++)
        {
            result[ n++ ] = std[i];
        }
        return result;
    }
    
    
    
    /**
     * Get the configured OperationCollectionColumnModel for  
     * representing a TREE view of the collection.
     */
    public static OperationCollectionColumnModel
        getTreeColumn( int code )
    {
        OperationCollectionColumnModel result = null;

        try
        {
            // When the class cannot be built or the cast fails, a DefaultTreeColumnModel is used
            // and the operation code is not set on it.
            result= newColumnModel(DATA_TREE_COLUMN);
            result.setOperation(code);
        }
        catch(Exception e)
        {
            LogHolder.debug("Error instantiating tree column: ", e);
            LogHolder.log(Log.DEBUG, e);
            result = new DefaultTreeColumnModel();
        }
        return result;
    }
    
    
    /**
     * Get the configured OperationCollectionColumnModel for  
     * representing a FLAT (non-tree) view of the collection.
     */
    public static OperationCollectionColumnModel
        getFlatColumn(int code)
    {
        OperationCollectionColumnModel result = null;
        try
        {
            result= newColumnModel( DATA_FLAT_COLUMN );
            result.setOperation( code );
        }
        catch( Exception e )
        {
            LogHolder.debug("Error instantiating flat column: ", e);
            LogHolder.log(Log.DEBUG, e);
            // The flat view also falls back to DefaultTreeColumnModel, the same fallback as the
            // tree column.
            result = new DefaultTreeColumnModel();
        }
        return result;
    }
    
    
    /**
     * Reads table.columns.width.<key>; a missing, failing or negative value all give -1, which
     * means no preferred width.
     */
    public static int getPreferredWidth(String key)
    {
    	int result = -1;
        Config cfg = ServiceManagerHolder.get().getConfig();
        try
        {
            result = cfg.getInt("table.columns.width." + key, result);
        }
        catch(ConfigurationException e)
        {
            LogHolder.log(e);
        }
        if(result < 0)
        {
        	result = -1;
        }
    	return result;
    }
    
    
    /**
     * Get the configured preferred width for a given column. The width returned is based 
     * on the operation code. If the operation code is OP_MANAGER we get the width 
     * from the UpDate Manager, else we get the column width for other operation modes. 
     * 
     * @param key       Column key (internal name as configured in ipem.xml)
     * @param code      Operation code
     * @return the configured preferred width for the given column
     */
	public static int getPreferredWidth(String key, int code)
	{
		int result = -1;
		
		// Only the cache manager reads the separate table.columns.update.width.<key> settings;
		// every other operation uses the general width.
		if(code == OperationCollectionColumnModel.OP_MANAGER)
    	{
			Config cfg = ServiceManagerHolder.get().getConfig();
	        try
	        {
	            result = cfg.getInt("table.columns.update.width." + key, result);
	        }
	        catch(ConfigurationException e)
	        {
	            LogHolder.log(e);
	        }
	        if(result < 0)
	        {
	        	// With no update width configured, itemid defaults to 100 and every other key gets
	        	// -1.
	        	if(key.equalsIgnoreCase("itemid"))
	            {
	        		result = 100;
		        }
	        	else
	            {
	        		result = -1;
	            }
	        }
    	}
		else
		{
			result = getPreferredWidth(key);
		}
		
		return result;
	}
	
	
	
	
	/**
	 * The following action-column widths read fixed keys, for example "checkout" for reserve and
	 * "save" for check-in; each returns -1 when unset.
	 */
	public static int getFetchWidth()
    {
    	return getPreferredWidth("fetch");
    }
    
    
    public static int getReserveWidth()
    {
    	return getPreferredWidth("checkout");
    }
    	
    
    public static int getDisplayWidth()
    {
    	return getPreferredWidth("open");
    }
    
    
    public static int getCheckInWidth()
    {
    	return getPreferredWidth("save");
    }
    
    
    public static int getWorkflowWidth()
    {
    	return getPreferredWidth("workflow");
    }
    
    
    public static int getCancelCheckOutWidth()
    {
    	return getPreferredWidth("cancel");
    }
    
    
    /**
     * Returns the configured preferred column with for the Object/File Column 
     * of the data window.
     * 
     * @return int preferred width in pixel
     */
    public static int getObjectColumnWidth()
    {
    	return getPreferredWidth("object");
    }
    
    
    /**
     * Returns the configured preferred column with for the Object/File Column 
     * of the update window.
     * 
     * @return int preferred width in pixel
     */
    public static int getUpdateObjectColumnWidth()
    {
        // Unlike the data window, the update window's object column always gets a width, 200 when
        // none is configured.
        int result = getPreferredWidth("object", OperationCollectionColumnModel.OP_MANAGER);
        if (result == -1)
        {
            result = 200;
        }
        
        return result;
    }

    
    /**
     * Gathers every key from all column and summary-row lists; each list is first removed and then
     * appended, so keys shared between lists appear only once, and later lists move shared keys
     * toward the end.
     */
    public static List<String> getAllConfiguredColumns()
    {
        List<String> columns = new ArrayList<String>();
        ServiceManager sm = ServiceManagerHolder.get();
        Config cfg = sm.getConfig();
        
        // adding standard columns
        columns.addAll(Arrays.asList(cfg.getList(CONFIG_TABLE_COLUMNS_STANDARD, sm.getResourceBundle()
            .getString(DATA_DEFAULT_COLUMNS))));
        
        // removing check in columns to avoid duplication
        columns.removeAll(Arrays.asList(cfg.getList(CONFIG_TABLE_COLUMNS_CHECKIN, sm.getResourceBundle()
            .getString(DATA_DEFAULT_CHECKIN_COLUMNS))));
        // adding check in columns
        columns.addAll(Arrays.asList(cfg.getList(CONFIG_TABLE_COLUMNS_CHECKIN, sm.getResourceBundle()
            .getString(DATA_DEFAULT_CHECKIN_COLUMNS))));

        // removing cache manager columns to avoid duplication
        columns.removeAll(Arrays.asList(cfg.getList(CONFIG_TABLE_COLUMNS_SYNC, sm.getResourceBundle()
            .getString(DATA_DEFAULT_CACHEMANAGER_COLUMNS))));
        // adding cache manager columns
        columns.addAll(Arrays.asList(cfg.getList(CONFIG_TABLE_COLUMNS_SYNC, sm.getResourceBundle()
            .getString(DATA_DEFAULT_CACHEMANAGER_COLUMNS))));

        // removing cancel columns to avoid duplication
        columns.removeAll(Arrays.asList(cfg.getList(CONFIG_TABLE_COLUMNS_CANCEL, sm.getResourceBundle()
            .getString(DATA_DEFAULT_COLUMNS))));
        // adding cancel columns
        columns.addAll(Arrays.asList(cfg.getList(CONFIG_TABLE_COLUMNS_CANCEL, sm.getResourceBundle()
            .getString(DATA_DEFAULT_COLUMNS))));
        
        // removing standard summary rows to avoid duplication
        columns.removeAll(Arrays.asList(cfg.getList(CONFIG_SUMMARY_TABLE_ROWS_STANDARD, sm.getResourceBundle()
            .getString(DATA_DEFAULT_SUMMARY_ROWS))));
        // adding standard summary rows
        columns.addAll(Arrays.asList(cfg.getList(CONFIG_SUMMARY_TABLE_ROWS_STANDARD, sm.getResourceBundle()
            .getString(DATA_DEFAULT_SUMMARY_ROWS))));

        // removing update summary rows to avoid duplication
        columns.removeAll(Arrays.asList(cfg.getList(CONFIG_SUMMARY_TABLE_ROWS_UPDATE, sm.getResourceBundle()
            .getString(DATA_DEFAULT_SUMMARY_ROWS))));
        // adding update summary rows
        columns.addAll(Arrays.asList(cfg.getList(CONFIG_SUMMARY_TABLE_ROWS_UPDATE, sm.getResourceBundle()
            .getString(DATA_DEFAULT_SUMMARY_ROWS))));
        
        return columns;
    }
}
