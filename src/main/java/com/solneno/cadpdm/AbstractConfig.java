/*
 * Loads configuration properties from several sources and turns their text into typed settings
 * with fixed defaults. Construction reads the named files either from a cache directory found
 * through SOAConfigurationDownloadHelper or, when the first file is not cached there, from
 * class-path resources, the class's directory, the user home and the current directory. Each later
 * source is stacked as a new Properties layer over the earlier ones, so later sources win. An
 * entry whose key carries a "/lock" marker fixes that key against later sources, and a
 * preferences.file entry chains to another file. After login, loadLocalConfigurationFiles(Class)
 * or loadFromDirectory(File) reload with the startup preference keys held fixed, and
 * isStartUpProperitesModified compares those startup values before and after. Each named getter
 * reads one key and falls back to its default when the key is absent; most also fall back when the
 * value cannot be parsed.
 */
package com.solneno.cadpdm;

import com.solneno.cadpdm.soa.SOAConfigurationDownloadHelper;
import com.solneno.gui.ComponentVisibility;
import com.solneno.util.EnvReplacementString;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReplacementString;
import com.solneno.util.StrictBoolean;
import com.solneno.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

public class AbstractConfig
implements Config
{
    /**
     * Top layer of a chain of Properties. Each later source is loaded into a fresh layer whose
     * defaults are the earlier layers, so getProperty returns the newest value and falls back down
     * the chain.
     */
    private Properties _properties = null;

    /**
     * Keys fixed by a "/lock" entry. stripLock refuses to set any key that is already in this
     * collection. The no-argument constructor leaves it null.
     */
    private Collection _locks = null;

    /**
     * Canonical files already read. The static loadFile consults this collection so that a
     * preferences.file chain does not read a file it has already recorded.
     */
    private Collection _filesLoaded = null;

    /**
     * Expands "${...}" references inside every value that stripLock copies. The field is static,
     * so all instances share it.
     */
    private static ReplacementString _replace = new EnvReplacementString();

    /**
     * These three static switches are read by the two-argument constructor and by
     * loadLocalConfigurationFiles(Class). When a switch is false, that location's files are still
     * read and their raw entries are still merged, but stripLock copies only their locked entries.
     */
    private static boolean _loadInstall = true;

    private static boolean _loadHome = true;

    private static boolean _loadCurrent = true;

    /** Stores the properties loaded from cache. These properties will be used to compare properties. */
    private Properties _beforeLoginPropertiesFromCache = new Properties();

    /** Stores the properties loaded after login. These properties will be compared with the properties loaded from cache */
    private Properties _afterLoginProperties = new Properties();


    // Cached configurable name configurations
    private static String _checkInRequireMaster = null;

    /**
     * Like the field above, this is filled on first use from the service manager's resource bundle
     * and never reset. Because it is static, every instance shares the first lookup.
     */
    private static String _checkInFamilyTableDeleteInstance = null;

    private static String _checkInFamilyTableRequireAll = null;

    private static String _checkInFamilyTableSaveNested = null;

    private static String _checkOutFamilyTableRequireAll = null;

    private static String _checkOutRequireMasterClosed = null;

    private static String _checkOutRequireMasterOpen = null;

    private static String _checkOutRequireMasterOpenDefault = null;

    /**
     * Unlike the fields above, which cache property names taken from the bundle, this caches the
     * bundle's value itself. That value is the ":"-separated fallback list used when
     * checkin.arrangements.ignore is empty.
     */
    private static String _arrangementsIgnoreNames = null;

    /**
     * Three-state cache for isWorkFlowEnabled. It is null until first computed and then stays
     * fixed for the life of the class.
     */
    private static Boolean _isWorkflowEnabled = null;

    /**
     * Resource-bundle key. Its value is the default arrangements ignore list, not a property name.
     */
    private final static String ARRANGEMENTS_IGNORE_NAMES = "com.solneno.cadpdm.AbstractConfig.arrangementsIgnoreNames";

    /**
     * Resource-bundle key. For this key and for the family-table and require-master keys below,
     * the bundle value is itself the name of the property that the matching getter then reads.
     */
    private final static String DATA_CHECKIN_REQUIRE_MASTER = "com.solneno.cadpdm.AbstractConfig.dataCheckInRequireMaster";

    public final static String DATA_CHECKIN_FAMILYTABLE_DELETEINSTANCE = "com.solneno.cadpdm.AbstractConfig.dataCheckInFamilyTableDeleteInstance";

    public final static String DATA_CHECKIN_FAMILYTABLE_REQUIREALL = "com.solneno.cadpdm.AbstractConfig.dataCheckInFamilyTableRequireAll";

    public final static String DATA_CHECKIN_FAMILYTABLE_SAVENESTED = "com.solneno.cadpdm.AbstractConfig.dataCheckInFamilyTableSaveNested";

    public final static String DATA_CHECKOUT_FAMILYTABLE_REQUIREALL = "com.solneno.cadpdm.AbstractConfig.dataCheckOutFamilyTableRequireAll";

    public final static String DATA_CHECKOUT_REQUIRE_MASTER_CLOSED = "com.solneno.cadpdm.AbstractConfig.dataCheckOutRequireMasterClosed";

    private final static String DATA_CHECKOUT_REQUIRE_MASTER_OPEN = "com.solneno.cadpdm.AbstractConfig.dataCheckOutRequireMasterOpen";

    /**
     * The bundle value under this key is approval text, matched against "always", "never" or
     * "prompt" to form the default in getCheckOutRequireMasterOpen.
     */
    private final static String DATA_CHECKOUT_REQUIRE_MASTER_OPEN_DEFAULT = "com.solneno.cadpdm.AbstractConfig.dataCheckOutRequireMasterOpen.default";

    /**
     * The bundle value under this key is a filter name. It is used when
     * checkout.dependencies.autocomplete.filter is unset.
     */
    private final static String DATA_CHECKOUT_DEPENDENCIES_AUTOCOMPLETE_FILTER = "com.solneno.cadpdm.AbstractConfig.dataCheckOutDepAutoCompleteFilter";

    /** The final list of properties override collection */
    private HashMap<String, Object> _overridePropMap = new HashMap<>();

    // Default Work Space Name to use for Checkout/Update/Clone operations.
    public final static String DEFAULT_WORKSPACE_NAME = "com.solneno.cadpdm.AbstractConfig.defaultWorkspaceName";

    // Start - Properties for Soft PR fixes.
    // Unattainable Object Error Codes.
    public final static String UNATTAINABLE_OBJECT_ERRORCODES = "iman.unattainable.object.errorcodes";

    // Error codes enabling user alert
    public final static String ERRORCODES_ENABLING_USER_ALERT = "PR7275439.errorcodes";

    /**
     * Bundle key for the default error-code list that getUnattainableObjErrorCodes uses when the
     * property is unset.
     */
    public final static String DATA_UNATTAINABLE_OBJECT_ERRORCODES = "com.solneno.cadpdm.AbstractConfig.dataUnattainableObjectErrorCodes";

    // Check-in: When user not owner of object, ignore if App provides Integration
    // owner must be user name and not ID (such as group ID).
    public final static String CHECKIN_OWNER_INTEGRATION_IGNORE = "checkin.owner.integration.ignore";

    // Check-in: Width of the properties panel.
    public final static String CHECKIN_PROPERTIESPANEL_WIDTH = "checkin.propertiespanel.width";

    // Clone: New Files pane width
    public final static String CLONE_SETTINGSPANEL_WIDTH = "clone.settingspanel.width";

    // Clone: Properties pane width
    public final static String CLONE_PROPERTIESPANEL_WIDTH = "clone.propertiespanel.width";

    // Teamcenter report issues prompt
    public final static String IMAN_REPORT_ISSUE_PROMPT = "iman.report.issues.prompt";

    public static final String CHECKOUT_BOM_ATTRIBUTEMAPPING_ONELEVELONLY = "checkout.bom.attributemapping.onelevelonly";

    // use this property for enabling/disabling model update features
    public static final String UPDATE_FOREIGN_MODEL_INSESSION_ENABLE = "update.foreign.model.insession.enable";

    // use this property for enabling/disabling data indicator caching feature
    public static final String CHECKOUT_DIC_ENABLE = "checkout.dic.enable";

    /**
     * create an empty abstract config.
     */
    public AbstractConfig()
    {
        // _locks and _filesLoaded are left null by this constructor.
        _properties = new Properties();
    }

    /*
     * reference class can be an instance (for end-users) or this class (when fixing preferences files for console
     * programs)
     */

    /**
     * @param files String[]
     * @param reference Class
     */
    public AbstractConfig(final String[] files, final Class reference)
    throws ConfigurationException
    {
        // The static load flags are read at the moment of construction. setLoadInstall,
        // setLoadHome and setLoadCurrent therefore affect only instances created afterwards.
        this(files, reference, isLoadInstall(), isLoadHome(), isLoadCurrent());
    }

    /**
     * @param files String[]
     * @param reference Class
     * @param loadInstall boolean
     * @param loadHome boolean
     * @param loadCurrent boolean
     */
    public AbstractConfig(final String[] files, final Class reference, final boolean loadInstall,
                          final boolean loadHome, final boolean loadCurrent)
                          throws ConfigurationException
                          {
        if (ObjectUtil.isEmpty(files)) // note that this is not just reference == null
        {
            throw new ProgrammerException("File name must be defined");
        }

        // These are collected in locals and assigned to the fields only after loading finishes.
        Collection filesLoaded = new ArrayList<>(4);
        Collection locks = new HashSet<>();
        Properties props = new Properties();

        SOAConfigurationDownloadHelper spm = new SOAConfigurationDownloadHelper();
        // The cache directory is keyed by the first file's name up to its first dot, so files[0]
        // is expected to contain a dot. For example, "abc.properties" gives "abc".
        File cachePropertiesdir = spm.getConfigurationFileDownloadLocation(files[0]
                                                                               .substring(0, files[0].indexOf('.')));
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        File cacheFile = fileSanitizer.newFileLogError(cachePropertiesdir + File.separator + files[0]);
        // The existence of the first file in the cache directory chooses the source. When it is
        // cached, every file is read from the cache directory, and the class-path, install, home
        // and current-directory copies are not read.
        if (cacheFile != null && cacheFile.exists())
        {
            // loadAll is true here, so every entry is copied. The raw entries are kept in
            // _beforeLoginPropertiesFromCache for isStartUpProperitesModified.
            loadFromCache(files, cachePropertiesdir, props, filesLoaded, locks, true);

        }
        else
        {
            // Only the layered Properties in slot 0 is kept. The merged raw map in slot 1 is
            // discarded on this path.
            Properties[] localPropertiesFilesObject = loadLocalConfigurationFiles(files, reference, loadInstall, loadHome,
                                                                                  loadCurrent, filesLoaded, locks, props);
            props = localPropertiesFilesObject[0];
        }
        _properties = props;
        _locks = locks;
        _filesLoaded = filesLoaded;
                          }

    /**
     * Loads the sources in this order: class-path defaults, install directory, user home, current
     * directory. It returns {layered properties, merged raw entries}. When reference is null, the
     * first two sources are skipped. A key set at home shadows the same key from the install
     * directory when read through getProperty, unless an earlier "/lock" fixed that key.
     */
    private Properties[] loadLocalConfigurationFiles(final String[] files, final Class reference, final boolean loadInstall,
                                                     final boolean loadHome, final boolean loadCurrent, final Collection filesLoaded, final Collection locks, Properties props)
                                                                             throws ConfigurationException
                                                                             {
        // readFromSingleLocation accumulates the raw entries of every source read so far. Each
        // updateMergeProperties pass therefore re-merges everything from the first source onward.
        Properties readFromSingleLocation = new Properties();
        Properties mergePropFromMultipleLocation = new Properties();

        if (reference != null)
        {
            // Class-path defaults are copied in full (loadAll true) whatever the location flags
            // are. They go into the props passed in, not into a new layer.
            readFromSingleLocation.putAll(loadDefault(files, reference, props, locks, true));
            mergePropFromMultipleLocation = updateMergeProperties(readFromSingleLocation,mergePropFromMultipleLocation);
            // Starts a new layer for the next source. Later sources write into it and leave the
            // lower layers untouched.
            props = new Properties(props);

            readFromSingleLocation.putAll(loadFromInstall(files, reference, props, filesLoaded, locks, loadInstall));
            mergePropFromMultipleLocation = updateMergeProperties(readFromSingleLocation	,mergePropFromMultipleLocation);
        }

        props = new Properties(props);
        readFromSingleLocation.putAll(loadFromHome(files, props, filesLoaded, locks, loadHome));
        mergePropFromMultipleLocation = updateMergeProperties(readFromSingleLocation,mergePropFromMultipleLocation);

        props = new Properties(props);
        readFromSingleLocation.putAll(loadFromCurrent(files, props, filesLoaded, locks, loadCurrent));
        mergePropFromMultipleLocation = updateMergeProperties(readFromSingleLocation,mergePropFromMultipleLocation);

                                                                                 // Slot 0 is the newest layer (current directory),
                                                                                 // whose defaults chain reaches back to the props
                                                                                 // passed in. Slot 1 is the merged raw map, in which
                                                                                 // lock keys still carry their "/lock" suffix.
                                                                                 Properties[] localPropertiesFilesObject = {props,mergePropFromMultipleLocation};
                                                                                 return localPropertiesFilesObject;
                                                                             }

    /**
     * Merges properties into mergeProperties in place and returns that same object. Plain keys
     * overwrite, but a key containing "/lock" keeps the first value merged. For example,
     * "a/lock=1" from defaults followed by "a/lock=2" from home leaves a/lock=1, while "b=1"
     * followed by "b=2" ends as b=2.
     */
    private Properties updateMergeProperties(final Properties properties, final Properties mergeProperties) {
        Properties propertiesFromFiles = mergeProperties;

        for (String s : properties.stringPropertyNames()) {
            int i = s.indexOf("/lock");
            boolean locked = i != -1;
            if (locked)
            {
                if (!propertiesFromFiles.containsKey(s)) {
                    propertiesFromFiles.put(s, properties.getProperty(s));
                }
            }
            else
            {
                propertiesFromFiles.put(s, properties.getProperty(s));
            }
        }
        return propertiesFromFiles;
    }

    /**
     * Reloads the integration's local files after login. The startup preference keys from the
     * properties mediator act as the lock list, so no file can change them, and any key a file
     * locks is added to that same list. Existing startup values become the base layer and every
     * other old value is dropped. Files already recorded in _filesLoaded are skipped. The merged
     * raw entries become _afterLoginProperties.
     */
    @Override
    public void loadLocalConfigurationFiles(final Class reference) throws ConfigurationException {
        List lock = lockStartUpPreferences();
        Config cfg = ServiceManagerHolder.get().getConfig();
        _properties = new Properties(getStartUpProperites(_properties));
        // The name comes from the service manager's Config, which need not be this object. For
        // example, an integration type "abc" gives "abc.properties".
        String[] files =
                {
                        cfg.getIntegrationType() + ".properties"};
        Object[] localProperties = loadLocalConfigurationFiles(files, reference, isLoadInstall(), isLoadHome(), isLoadCurrent(), _filesLoaded, lock, _properties);
        _properties = (Properties) localProperties[0];
        _afterLoginProperties = (Properties) localProperties[1];
    }

    /**
     * Resolves the name through every layer and returns null when no layer has the key.
     */
    @Override
    public String get(final String name)
    {
        return get(name, null);
    }

    @Override
    public String get(final String name, final String defaultValue)
    {
        return _properties.getProperty(name, defaultValue);
    }

    @Override
    public String getTrimmed(final String name)
    {
        return getTrimmed(name, null);
    }

    /**
     * A defaultValue passed in is trimmed as well, because trimming applies to whatever
     * getProperty returns.
     */
    @Override
    public String getTrimmed(final String name, final String defaultValue)
    {
        String result = _properties.getProperty(name, defaultValue);

        if (result != null)
        {
            result = result.trim();
        }

        return result;
    }

    @Override
    public String[] getList(final String name)
    {
        return getList(name, null);
    }

    /**
     * Trims the value and splits it at ":" with StringUtil.splitToArray. The result is null only
     * when the key is unset and defaultValue is null.
     */
    @Override
    public String[] getList(final String name, final String defaultValue)
    {
        String[] result = null;
        String value = getTrimmed(name, defaultValue);
        if (value != null)
        {
            result = StringUtil.splitToArray(value, ":");
        }

        return result;
    }

    @Override
    public Approval getApproval(final String name)
    throws ConfigurationException
    {
        return getApproval(name, null);
    }

    /**
     * Matches the trimmed value case-insensitively against the three Approval strings. Only an
     * absent key yields defaultValue; an empty value is compared like any other text. Text that
     * matches none of the strings throws a ConfigurationException naming the key and the value.
     */
    @Override
    public Approval getApproval(final String name, final Approval defaultValue)
    throws ConfigurationException
    {
        Approval result = defaultValue;

        String value = getTrimmed(name);
        if (value != null)
        {

            if (value.equalsIgnoreCase(Approval.PROMPT.getString()))
            {
                result = Approval.PROMPT;
            }
            else if (value.equalsIgnoreCase(Approval.NEVER.getString()))
            {
                result = Approval.NEVER;
            }
            else if (value.equalsIgnoreCase(Approval.ALWAYS.getString()))
            {
                result = Approval.ALWAYS;
            }
            else
            {
                throw new ConfigurationException("Unrecognized " + name + " value: " + value);
            }
        }

        return result;
    }

    /**
     * An unrecognized value is reported as a warning and false is kept, so callers never see the
     * exception.
     */
    @Override
    public boolean getCheckInRequireUniqueDataset()
    {
        boolean result = false;
        try
        {
            result = getBoolean("checkin.require.unique.dataset", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }
        return result;
    }

    @Override
    public boolean getBoolean(final String name)
    throws ConfigurationException
    {
        return getBoolean(name, false);
    }

    /**
     * The default is boxed, so getBooleanObject returns a non-null value here and booleanValue()
     * always has something to unbox.
     */
    @Override
    public boolean getBoolean(final String name, final boolean defaultValue)
    throws ConfigurationException
    {

        Boolean defaultObj = (defaultValue) ? Boolean.TRUE : Boolean.FALSE;
        return getBooleanObject(name, defaultObj).booleanValue();
    }

    @Override
    public Boolean getBooleanObject(final String name)
    throws ConfigurationException
    {
        return getBooleanObject(name, null);
    }

    /**
     * Null or empty text, as judged by ObjectUtil.isEmpty, returns defaultValue, which may itself
     * be null. Other text is judged by StrictBoolean.valueOf. When that method rejects the text
     * with IllegalArgumentException, the error is rethrown as ConfigurationException with its
     * message kept.
     */
    @Override
    public Boolean getBooleanObject(final String name, final Boolean defaultValue)
    throws ConfigurationException
    {
        Boolean result = defaultValue;

        String str = getTrimmed(name);
        if (!ObjectUtil.isEmpty(str))
        {
            try
            {
                if (StrictBoolean.valueOf(str).booleanValue())
                {
                    result = Boolean.TRUE;
                }
                else
                {
                    result = Boolean.FALSE;
                }
            }
            catch (IllegalArgumentException e)
            {
                throw new ConfigurationException(e.getMessage(), e);
            }
        }

        return result;
    }

    @Override
    public ComponentVisibility getComponentVisibility(final String name)
    throws ConfigurationException
    {
        return getComponentVisibility(name, null);
    }

    /**
     * Besides the three ComponentVisibility strings, "true" is accepted as OPEN and "false" as
     * CLOSED, all case-insensitive. HIDDEN has no boolean alias. Any other text throws
     * ConfigurationException.
     */
    @Override
    public ComponentVisibility getComponentVisibility(final String name, final ComponentVisibility defaultValue)
    throws ConfigurationException
    {
        ComponentVisibility result = defaultValue;

        String value = getTrimmed(name);
        if (value != null)
        {
            if (value.equalsIgnoreCase(ComponentVisibility.OPEN.getString())
                || value.equalsIgnoreCase("true"))
            {
                result = ComponentVisibility.OPEN;
            }
            else if (value.equalsIgnoreCase(ComponentVisibility.CLOSED.getString())
                     || value.equalsIgnoreCase("false"))
            {
                result = ComponentVisibility.CLOSED;
            }
            else if (value.equalsIgnoreCase(ComponentVisibility.HIDDEN.getString()))
            {
                result = ComponentVisibility.HIDDEN;
            }
            else
            {
                throw new ConfigurationException("Unrecognized " + name + " value: " + value);
            }
        }

        return result;
    }

    @Override
    public int getInt(final String name)
    throws ConfigurationException
    {
        return getInt(name, 0);
    }

    /**
     * Empty or absent text returns defaultValue. Text that Integer.parseInt rejects, such as
     * "12px" or "3000000000" (beyond int range), throws ConfigurationException.
     */
    @Override
    public int getInt(final String name, final int defaultValue)
    throws ConfigurationException
    {
        int result = defaultValue;

        String str = getTrimmed(name);
        if (!ObjectUtil.isEmpty(str))
        {
            try
            {
                result = Integer.parseInt(str);
            }
            catch (NumberFormatException e)
            {
                throw new ConfigurationException("Property " + name + " must be an integer", e);
            }
        }

        return result;
    }

    @Override
    public Integer getIntObject(final String name)
    throws ConfigurationException
    {
        return getIntObject(name, null);
    }

    /**
     * Uses the same parsing rules as getInt, but returns null when the key is unset and
     * defaultValue is null.
     */
    @Override
    public Integer getIntObject(final String name, final Integer defaultValue)
    throws ConfigurationException
    {
        Integer result = defaultValue;

        String str = getTrimmed(name);
        if (!ObjectUtil.isEmpty(str))
        {
            try
            {
                result = new Integer(str);
            }
            catch (NumberFormatException e)
            {
                throw new ConfigurationException("Property " + name + " must be an integer", e);
            }
        }

        return result;
    }

    /**
     * Returns a constant false; no property is read.
     */
    @Override
    public boolean getIProCompatibility()
    {
        return false;
    }

    /**
     * Likewise a constant false, independent of any property.
     */
    @Override
    public boolean getIProCompatibilityLimited()
    {
        return false;
    }

    /**
     * Logging defaults to on. An unparseable log.enable is dropped without any log entry, and
     * logging stays on.
     */
    @Override
    public boolean getLogEnable()
    {
        boolean result = true;

        try
        {
            result = getBoolean("log.enable", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Defaults to off. An unparseable bom.log.enable is dropped without a message.
     */
    @Override
    public boolean getBomLogEnable()
    {
        boolean result = false;

        try
        {
            result = getBoolean("bom.log.enable", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Defaults to off. Bad text in external.relationships.log.enable is ignored silently.
     */
    @Override
    public boolean getExternalRelationshipsLogEnable()
    {
        boolean result = false;

        try
        {
            result = getBoolean("external.relationships.log.enable", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Defaults to off. Bad text in performance.log.enable is ignored silently.
     */
    @Override
    public boolean getPerformanceLogEnable()
    {
        boolean result = false;

        try
        {
            result = getBoolean("performance.log.enable", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Default is 30. A non-integer log.suppress is ignored without logging.
     */
    @Override
    public int getLogSuppress()
    {
        int result = 30;

        try
        {
            result = getInt("log.suppress", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * An explicit name wins; otherwise the name is log.file, or "txdlog.txt" when that is unset.
     * With log.append.date true, the timestamp goes before the last dot. For example, "txdlog.txt"
     * is split into "txdlog" and ".txt", appendCurrentDateTime gets separator ".", and ".txt" is
     * reattached. A name without a dot gets the time appended with an empty separator.
     */
    @Override
    public String getLogFile(final String name)
    {
        String logFileName = "";

        if (ObjectUtil.isEmpty(name))
        {
            logFileName = getTrimmed("log.file", "txdlog.txt");
        }
        else
        {
            logFileName = name;
        }

        if (getLogAppendDate())
        {
            int exti = logFileName.lastIndexOf('.');
            String extn = "";
            String separator = "";
            if (exti != -1)
            {
                extn = logFileName.substring(exti);
                logFileName = logFileName.substring(0, exti);
                separator = ".";
            }
            logFileName = StringUtil.appendCurrentDateTime(logFileName, separator, false) + extn;
        }

        return logFileName;
    }

    /**
     * Uses the same naming and date-insertion steps as getLogFile, with bom.log.file and the
     * default "bomlog.txt".
     */
    @Override
    public String getBomLogFile(final String name)
    {
        String bomLogFileName = "";

        if (ObjectUtil.isEmpty(name))
        {
            bomLogFileName = getTrimmed("bom.log.file", "bomlog.txt");
        }
        else
        {
            bomLogFileName = name;
        }

        if (getLogAppendDate())
        {
            int exti = bomLogFileName.lastIndexOf('.');
            String extn = "";
            String separator = "";
            if (exti != -1)
            {
                extn = bomLogFileName.substring(exti);
                bomLogFileName = bomLogFileName.substring(0, exti);
                separator = ".";
            }
            bomLogFileName = StringUtil.appendCurrentDateTime(bomLogFileName, separator, false) + extn;
        }

        return bomLogFileName;
    }

    /**
     * Uses the same steps as getLogFile, with external.relationships.log.file and the default
     * "externalrelationshipslog.txt".
     */
    @Override
    public String getExternalRelationshipsLogFile(final String name)
    {
        String externalRelationshipsLogFileName = "";

        if (ObjectUtil.isEmpty(name))
        {
            externalRelationshipsLogFileName = getTrimmed("external.relationships.log.file",
                                                          "externalrelationshipslog.txt");
        }
        else
        {
            externalRelationshipsLogFileName = name;
        }

        if (getLogAppendDate())
        {
            int exti = externalRelationshipsLogFileName.lastIndexOf('.');
            String extn = "";
            String separator = "";
            if (exti != -1)
            {
                extn = externalRelationshipsLogFileName.substring(exti);
                externalRelationshipsLogFileName = externalRelationshipsLogFileName.substring(0, exti);
                separator = ".";
            }
            externalRelationshipsLogFileName = StringUtil
            .appendCurrentDateTime(externalRelationshipsLogFileName, separator, false) + extn;
        }

        return externalRelationshipsLogFileName;
    }

    /**
     * Uses the same steps as getLogFile, with performance.log.file and the default
     * "performancelog.txt".
     */
    @Override
    public String getPerformanceLogFile(final String name)
    {
        String performanceLogFileName = "";

        if (ObjectUtil.isEmpty(name))
        {
            performanceLogFileName = getTrimmed("performance.log.file", "performancelog.txt");
        }
        else
        {
            performanceLogFileName = name;
        }

        if (getLogAppendDate())
        {
            int exti = performanceLogFileName.lastIndexOf('.');
            String extn = "";
            String separator = "";
            if (exti != -1)
            {
                extn = performanceLogFileName.substring(exti);
                performanceLogFileName = performanceLogFileName.substring(0, exti);
                separator = ".";
            }
            performanceLogFileName = StringUtil.appendCurrentDateTime(performanceLogFileName, separator, false) + extn;
        }

        return performanceLogFileName;
    }

    /**
     * Returns null when bom.log.separator is unset; no built-in separator is supplied.
     */
    @Override
    public String getBomLogSeparator()
    {
        String bomLogSeparator = null;
        bomLogSeparator = getTrimmed("bom.log.separator", bomLogSeparator);
        return bomLogSeparator;
    }

    /**
     * Follows the same null-when-unset rule for the external relationships log separator.
     */
    @Override
    public String getExternalRelationshipsLogSeparator()
    {
        String externalRelationshipsLogSeparator = null;
        externalRelationshipsLogSeparator = getTrimmed("external.relationships.log.separator",
                                                       externalRelationshipsLogSeparator);
        return externalRelationshipsLogSeparator;
    }

    @Override
    public String getPerformanceLogSeparator()
    {
        String performanceLogSeparator = null;
        performanceLogSeparator = getTrimmed("performance.log.separator", performanceLogSeparator);
        return performanceLogSeparator;
    }

    /**
     * This flag is read on every call, and the four log-file getters call appendCurrentDateTime
     * each time, so each request for a file name takes the current time afresh.
     */
    @Override
    public boolean getLogAppendDate()
    {
        boolean result = false;

        try
        {
            result = getBoolean("log.append.date", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can me done here
        }

        return result;
    }

    /**
     * Keeps the directory part of log.file and replaces the file name with "ipemexport.txt". With
     * File.separator "/", "/tmp/logs/txdlog.txt" gives "/tmp/logs/ipemexport.txt", and a bare
     * "txdlog.txt" gives "ipemexport.txt". An empty log.file value stays empty.
     */
    @Override
    public String getExportLogFile()
    {
        String exportLogName = getTrimmed("log.file", "ipemexport.txt");
        if (!exportLogName.isEmpty())
        {
            int index = exportLogName.lastIndexOf(File.separator);
            if (index != -1)
            {
                exportLogName = exportLogName.substring(0, index + 1) + "ipemexport.txt";
            }
            else
            {
                exportLogName = "ipemexport.txt";
            }
        }
        return exportLogName;
    }

    /**
     * Reads the value that setLogCollections writes. The default is false and bad text is ignored
     * silently.
     */
    @Override
    public boolean getLogCollections()
    {
        boolean result = false;

        try
        {
            result = getBoolean("log.collections", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can me done here
        }

        return result;
    }

    /**
     * Writes into the top layer only, shadowing lower layers. The lock list is not consulted, so
     * this replaces even a locked log.collections value.
     */
    @Override
    public void setLogCollections(final boolean logCollections)
    {
        _properties.setProperty("log.collections", logCollections ? "true" : "false");
    }

    /**
     * Matches case-insensitively. Unknown text is reported as a warning and falls back to delete
     * rather than raising an error.
     */
    @Override
    public int getCancelCheckOutAfter()
    {
        String deleteValue = "delete";
        String keepValue = "keep";
        String readOnlyValue = "readonly";

        // 0 = delete, 1 = keep, 2 = read only
        int result = 0;

        String value = getTrimmed("cancelcheckout.after", deleteValue);
        if (value.equalsIgnoreCase(keepValue))
        {
            result = 1;
        }
        else if (value.equalsIgnoreCase(readOnlyValue))
        {
            result = 2;
        }
        else if (!value.equalsIgnoreCase(deleteValue))
        {
            LogHolder.log(Log.WARNING, "Unrecognized ", "cancelcheckout.after", " value: ", value);
        }

        return result;
    }

    /**
     * A non-integer cancelcheckout.height is logged and 500 is kept.
     */
    @Override
    public int getCancelCheckOutHeight()
    {
        int result = 500;

        try
        {
            result = getInt("cancelcheckout.height", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * A non-integer cancelcheckout.width is logged and 700 is kept.
     */
    @Override
    public int getCancelCheckOutWidth()
    {
        int result = 700;

        try
        {
            result = getInt("cancelcheckout.width", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * The default is keep (1), unlike cancel check-out, whose default is delete. Unknown text is
     * reported as a warning and also yields 1.
     */
    @Override
    public int getCheckInAfter()
    {
        String checkoutValue = "checkout";
        String deleteValue = "delete";
        String keepValue = "keep";
        String readOnlyValue = "readonly";

        // 0 = delete, 1 = keep, 2 = read only, 3 = check out
        int result = 1;

        String value = getTrimmed("checkin.after", keepValue);
        if (value.equalsIgnoreCase(checkoutValue))
        {
            result = 3;
        }
        else if (value.equalsIgnoreCase(readOnlyValue))
        {
            result = 2;
        }
        else if (value.equalsIgnoreCase(deleteValue))
        {
            result = 0;
        }
        else if (!value.equalsIgnoreCase(keepValue))
        {
            LogHolder.log(Log.WARNING, "Unrecognized ", "checkin.after", " value: ", value);
        }

        return result;
    }

    /**
     * Defaults to false. An unparseable value is dropped silently.
     */
    @Override
    public boolean getCheckInAdvancedReplaceEnable()
    {
        boolean result = false;

        try
        {
            result = getBoolean("checkin.advancedreplace.enable", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Invalid approval text is reduced to a warning carrying the exception message, and PROMPT
     * stays.
     */
    @Override
    public Approval getCheckInIgnoreMissing()
    {
        Approval result = Approval.PROMPT;

        try
        {
            result = getApproval("checkin.ignoremissing", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;
    }

    /**
     * Defaults to ALWAYS. Invalid text is reported as a warning.
     */
    @Override
    public Approval getCheckInCADVersionIgnore()
    {
        Approval result = Approval.ALWAYS;

        try
        {
            result = getApproval("checkin.cadversion.ignore", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;
    }

    /**
     * Defaults to true. Bad text is ignored without a message.
     */
    @Override
    public boolean getCheckInCADVersionIgnoreAll()
    {
        boolean result = true;

        try
        {
            result = getBoolean("checkin.cadversion.ignore.all", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * The property name is looked up from the service manager's resource bundle on the first call
     * and cached in a static field. The value is read fresh on each call, so later property
     * changes still apply. ResourceBundle.getString throws MissingResourceException for an absent
     * bundle key, and it is not caught here.
     */
    @Override
    public Approval getCheckInFamilyTableDeleteNonMaster()
    {
        Approval result = Approval.NEVER;

        if (_checkInFamilyTableDeleteInstance == null)
        {
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            _checkInFamilyTableDeleteInstance = rb.getString(DATA_CHECKIN_FAMILYTABLE_DELETEINSTANCE);
        }

        try
        {
            result = getApproval(_checkInFamilyTableDeleteInstance, result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;
    }

    /**
     * Uses the same lazy bundle-name lookup as getCheckInFamilyTableDeleteNonMaster. The default
     * is NEVER and invalid text is reported as a warning.
     */
    @Override
    public Approval getCheckInFamilyTableRequireAll()
    {
        Approval result = Approval.NEVER;

        if (_checkInFamilyTableRequireAll == null)
        {
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            _checkInFamilyTableRequireAll = rb.getString(DATA_CHECKIN_FAMILYTABLE_REQUIREALL);
        }

        try
        {
            result = getApproval(_checkInFamilyTableRequireAll, result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;
    }

    /**
     * Reads a boolean from the bundle-named property with default true. Bad text is ignored
     * silently.
     */
    @Override
    public boolean getCheckInFamilyTableSaveNested()
    {
        boolean result = true;

        if (_checkInFamilyTableSaveNested == null)
        {
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            _checkInFamilyTableSaveNested = rb.getString(DATA_CHECKIN_FAMILYTABLE_SAVENESTED);
        }

        try
        {
            result = getBoolean(_checkInFamilyTableSaveNested, result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Defaults to PROMPT. Invalid approval text is reported as a warning.
     */
    @Override
    public Approval getCheckInPDMVersionIgnore()
    {
        Approval result = Approval.PROMPT;

        try
        {
            result = getApproval("checkin.pdmversion.ignore", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;
    }

    /**
     * Defaults to false. Bad text is ignored silently.
     */
    @Override
    public boolean getCheckInPDMVersionIgnoreAll()
    {
        boolean result = false;

        try
        {
            result = getBoolean("checkin.pdmversion.ignore.all", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Defaults to false. Bad text is ignored silently.
     */
    @Override
    public boolean getCheckInForceSave()
    {
        boolean result = false;

        try
        {
            result = getBoolean("checkin.forcesave", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Reads checkin.auxfiles.show, which also accepts true or false as OPEN or CLOSED. Bad text
     * keeps OPEN without a message.
     */
    @Override
    public ComponentVisibility getCheckInEnablersShow()
    {
        ComponentVisibility result = ComponentVisibility.OPEN;

        try
        {
            result = getComponentVisibility("checkin.auxfiles.show", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can me done here
        }

        return result;
    }

    /**
     * A non-integer checkin.height is logged and 500 is kept.
     */
    @Override
    public int getCheckInHeight()
    {
        int result = 500;

        try
        {
            result = getInt("checkin.height", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Defaults to false. Bad text is ignored silently.
     */
    @Override
    public boolean getCheckInUnitsEditable()
    {
        boolean result = false;

        try
        {
            result = getBoolean("checkin.units.editable", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }
    /**
     * Uses the same lazy bundle-name lookup as the family-table getters. The default is ALWAYS and
     * invalid text is reported as a warning.
     */
    @Override
    public Approval getCheckInRequireMaster()
    {
        Approval result = Approval.ALWAYS;

        if (_checkInRequireMaster == null)
        {
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            _checkInRequireMaster = rb.getString(DATA_CHECKIN_REQUIRE_MASTER);
        }

        try
        {
            result = getApproval(_checkInRequireMaster, result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;

    }

    /**
     * A non-integer checkin.width is logged and 1000 is kept.
     */
    @Override
    public int getCheckInWidth()
    {
        int result = 1000;

        try
        {
            result = getInt("checkin.width", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * When isSwim() is true, the result is forced to false after the property is read. Otherwise
     * the property decides.
     */
    @Override
    public boolean getCheckInAuxfilesAssemblyFeature()
    {
        boolean result = true;

        try
        {
            result = getBoolean("checkin.auxfiles.JT.assemblyfeature", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        if (ServiceManagerHolder.get().isSwim())
        {
            result = false;
        }

        return result;
    }

    /**
     * Applies the same isSwim() override to false as getCheckInAuxfilesAssemblyFeature.
     */
    @Override
    public boolean getCheckInAuxfilesAssemblyPartOccurrences()
    {
        boolean result = true;

        try
        {
            result = getBoolean("checkin.auxfiles.JT.assembly.part.occurrences", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        if (ServiceManagerHolder.get().isSwim())
        {
            result = false;
        }

        return result;
    }

    /**
     * Defaults to false for check-in. Bad text is ignored silently.
     */
    @Override
    public boolean getCheckInArrangements()
    {
        boolean result = false;

        try
        {
            result = getBoolean("checkin.arrangements", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Defaults to true for check-out, unlike check-in.
     */
    @Override
    public boolean getCheckOutArrangements()
    {
        boolean result = true;

        try
        {
            result = getBoolean("checkout.arrangements", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * An absent or empty checkin.arrangements.ignore falls back to the bundle list, which is
     * cached statically after the first lookup. The result is split at ":".
     */
    @Override
    public String[] getCheckInArrangementsIgnore()
    {
        String[] result = null;

        String str = getTrimmed("checkin.arrangements.ignore", null);

        if (str == null || str.length() < 1)
        {
            if (_arrangementsIgnoreNames == null)
            {
                ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

                _arrangementsIgnoreNames = rb.getString(ARRANGEMENTS_IGNORE_NAMES);
            }

            str = _arrangementsIgnoreNames;
        }

        if (str != null)
        {
            result = StringUtil.splitToArray(str, ":");
        }

        return result;
    }

    /**
     * There is no fallback; the result is null when checkin.arrangements.include is unset.
     */
    @Override
    public String[] getCheckInArrangementsInclude()
    {
        String[] result = null;

        String str = getTrimmed("checkin.arrangements.include", null);
        if (str != null)
        {
            result = StringUtil.splitToArray(str, ":");
        }

        return result;
    }

    /**
     * Reads checkout.dependencies.autocomplete and, only when that is unset,
     * checkout.relation.autocomplete. With neither set, the result is ALWAYS. An unrecognized
     * value in the first key throws before the second key is tried, so the warning is logged and
     * ALWAYS is returned.
     */
    @Override
    public Approval getCheckOutDependenciesAutoComplete()
    {
        Approval result = Approval.ALWAYS;

        try
        {
            Approval apr = getApproval("checkout.dependencies.autocomplete");
            if (apr == null)
            {
                // fall back to the alternate property name
                apr = getApproval("checkout.relation.autocomplete");
            }

            if (apr != null)
            {
                result = apr;
            }
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;
    }

    /**
     * The filter name comes from the property or, when that is unset, from the bundle. A missing
     * bundle key is swallowed and leaves no filter. The filter manager resolves the name, and a
     * single filter that is not already a list is wrapped in a new OperationElementFilterList
     * named "Auto-Completion Filter".
     */
    @Override
    public OperationElementFilterList getCheckOutDependenciesAutoCompleteFilter()
    {
        String name = getTrimmed("checkout.dependencies.autocomplete.filter", null);

        ServiceManager sm = ServiceManagerHolder.get();
        if (name == null)
        {
            name = null;
            try
            {
                name = sm.getResourceBundle().getString(DATA_CHECKOUT_DEPENDENCIES_AUTOCOMPLETE_FILTER);
            }
            catch (MissingResourceException e)
            {
                // Not much can be done here
            }
        }

        OperationElementSimpleFilter result = null;

        if (!ObjectUtil.isEmpty(name))
        {
            try
            {
                result = sm.getFilterManager().getFilter(name);

                if (result == null)
                {
                    LogHolder.log(Log.WARNING, "No filter ", name, " found for ", "checkout.dependencies.autocomplete.filter");
                }
                else if (!(result instanceof OperationElementFilterList))
                {
                    OperationElementFilterList f = new OperationElementFilterList();
                    f.addFilter(result);
                    f.setName("Auto-Completion Filter");
                    result = f;
                }
            }
            catch (CADPDMException e)
            {
                LogHolder.log(Log.WARNING, "Failed to get filter ", name, " for ", "checkout.dependencies.autocomplete.filter", ": ", e);
                LogHolder.log(Log.DEBUG, e);
            }
        }

        // At this point result is either null or an OperationElementFilterList, which the cast
        // relies on.
        return (OperationElementFilterList) result;
    }

    /**
     * Uses the same two-key fallback as getCheckOutDependenciesAutoComplete, defaulting to PROMPT.
     */
    @Override
    public Approval getCheckOutDependenciesContinueAfterError()
    {
        Approval result = Approval.PROMPT;

        try
        {
            Approval apr = getApproval("checkout.dependencies.continueaftererror");
            if (apr == null)
            {
                // fall back to the alternate property name
                apr = getApproval("checkout.relation.continueaftererror");
            }

            if (apr != null)
            {
                result = apr;
            }
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;
    }

    /**
     * Reads checkout.dependencies.default, not a ".show" key. The default is true.
     */
    @Override
    public boolean getCheckOutDependenciesShow()
    {
        boolean result = true;

        try
        {
            result = getBoolean("checkout.dependencies.default", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Defaults to NEVER for closed models. Invalid text is reported as a warning.
     */
    @Override
    public Approval getCheckOutConflictDeleteClosed()
    {
        Approval result = Approval.NEVER;

        try
        {
            result = getApproval("checkout.conflict.delete.closed", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;
    }

    /**
     * Defaults to PROMPT for open models, unlike the closed case.
     */
    @Override
    public Approval getCheckOutConflictDeleteOpen()
    {
        Approval result = Approval.PROMPT;

        try
        {
            result = getApproval("checkout.conflict.delete.open", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;
    }

    /**
     * Uses the lazy bundle-name lookup with a NEVER default.
     */
    @Override
    public Approval getCheckOutFamilyTableRequireAll()
    {
        Approval result = Approval.NEVER;

        if (_checkOutFamilyTableRequireAll == null)
        {
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            _checkOutFamilyTableRequireAll = rb.getString(DATA_CHECKOUT_FAMILYTABLE_REQUIREALL);
        }

        try
        {
            result = getApproval(_checkOutFamilyTableRequireAll, result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;
    }

    /**
     * Uses the lazy bundle-name lookup with an ALWAYS default.
     */
    @Override
    public Approval getCheckOutRequireMasterClosed()
    {
        Approval result = Approval.ALWAYS;

        if (_checkOutRequireMasterClosed == null)
        {
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            _checkOutRequireMasterClosed = rb.getString(DATA_CHECKOUT_REQUIRE_MASTER_CLOSED);
        }

        try
        {
            result = getApproval(_checkOutRequireMasterClosed, result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;
    }

    /**
     * Performs two bundle lookups. The first supplies default text, matched case-insensitively to
     * ALWAYS, NEVER or PROMPT, with any other text leaving PROMPT. The second supplies the
     * property name whose value, when set, overrides that default. Both lookups are cached
     * statically after the first call.
     */
    @Override
    public Approval getCheckOutRequireMasterOpen()
    {
        Approval result = Approval.PROMPT;

        if (_checkOutRequireMasterOpenDefault == null)
        {
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            _checkOutRequireMasterOpenDefault = rb.getString(DATA_CHECKOUT_REQUIRE_MASTER_OPEN_DEFAULT);
        }

        if (_checkOutRequireMasterOpenDefault.equalsIgnoreCase("always"))
        {
            result = Approval.ALWAYS;
        }
        else if (_checkOutRequireMasterOpenDefault.equalsIgnoreCase("never"))
        {
            result = Approval.NEVER;
        }
        else if (_checkOutRequireMasterOpenDefault.equalsIgnoreCase("prompt"))
        {
            result = Approval.PROMPT;
        }

        if (_checkOutRequireMasterOpen == null)
        {
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            _checkOutRequireMasterOpen = rb.getString(DATA_CHECKOUT_REQUIRE_MASTER_OPEN);
        }

        try
        {
            result = getApproval(_checkOutRequireMasterOpen, result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;
    }

    /**
     * Defaults to true. Bad text is ignored silently.
     */
    @Override
    public boolean getCheckOutAutoLoad()
    {
        boolean result = true;

        try
        {
            result = getBoolean("checkout.autoload", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Defaults to ALWAYS. Invalid text is reported as a warning.
     */
    @Override
    public Approval getCheckOutAutoLoadAfterError()
    {
        Approval result = Approval.ALWAYS;

        try
        {
            result = getApproval("checkout.autoload.aftererror", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;
    }

    /**
     * A non-integer checkout.height is logged and 600 is kept.
     */
    @Override
    public int getCheckOutHeight()
    {
        int result = 600;

        try
        {
            result = getInt("checkout.height", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * A non-integer checkout.width is logged and 1000 is kept.
     */
    @Override
    public int getCheckOutWidth()
    {
        int result = 1000;

        try
        {
            result = getInt("checkout.width", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Reads the checkout.dependencies.height key with default 600.
     */
    @Override
    public int getDependencyDialogHeight()
    {
        int result = 600;

        try
        {
            result = getInt("checkout.dependencies.height", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    @Override
    public int getDependencyDialogWidth()
    {
        int result = 1000;

        try
        {
            result = getInt("checkout.dependencies.width", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * The advanced-search size defaults to 400 by 400, and bad values are logged.
     */
    @Override
    public int getAdvancedSearchHeight()
    {
        int result = 400;

        try
        {
            result = getInt("checkout.advancedsearch.height", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    @Override
    public int getAdvancedSearchWidth()
    {
        int result = 400;

        try
        {
            result = getInt("checkout.advancedsearch.width", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Accepts the ComponentVisibility strings or true/false. Bad text keeps OPEN silently.
     */
    @Override
    public ComponentVisibility getCheckOutOptionsShow()
    {
        ComponentVisibility result = ComponentVisibility.OPEN;

        try
        {
            result = getComponentVisibility("checkout.options.show", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    @Override
    public ComponentVisibility getCheckOutFiltersShow()
    {
        ComponentVisibility result = ComponentVisibility.OPEN;

        try
        {
            result = getComponentVisibility("checkout.filters.show", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Defaults to 5. A non-integer value is logged.
     */
    @Override
    public int getCheckOutWindowLimit()
    {
        int result = 5;

        try
        {
            result = getInt("checkout.window.limit", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Defaults to false. Bad text is ignored silently.
     */
    @Override
    public boolean getCheckoutFamilyTableForce()
    {
        boolean result = false;

        try
        {
            result = getBoolean("checkout.familytable.force", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave false
        }

        return result;
    }

    /**
     * The debug.* switches from here through getDebugValidators all default to true and treat
     * unparseable text as if it were unset.
     */
    @Override
    public boolean getDebugAttributes()
    {
        boolean result = true;

        try
        {
            result = getBoolean("debug.attributes", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    @Override
    public boolean getDebugAuxFiles()
    {
        boolean result = true;

        try
        {
            result = getBoolean("debug.auxfiles", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    @Override
    public boolean getDebugBOM()
    {
        boolean result = true;

        try
        {
            result = getBoolean("debug.bom", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    @Override
    public boolean getDebugCheckIn()
    {
        boolean result = true;

        try
        {
            result = getBoolean("debug.checkin", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    @Override
    public boolean getDebugCheckOut()
    {
        boolean result = true;

        try
        {
            result = getBoolean("debug.checkout", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    @Override
    public boolean getDebugConflicts()
    {
        boolean result = true;

        try
        {
            result = getBoolean("debug.conflicts", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    @Override
    public boolean getDebugMetaData()
    {
        boolean result = true;

        try
        {
            result = getBoolean("debug.metadata", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    @Override
    public boolean getDebugOpen()
    {
        boolean result = true;

        try
        {
            result = getBoolean("debug.open", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    @Override
    public boolean getDebugSave()
    {
        boolean result = true;

        try
        {
            result = getBoolean("debug.save", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    @Override
    public boolean getDebugStamps()
    {
        boolean result = true;

        try
        {
            result = getBoolean("debug.stamps", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    @Override
    public boolean getDebugValidators()
    {
        boolean result = true;

        try
        {
            result = getBoolean("debug.validators", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    /**
     * Defaults to false. Bad text is ignored silently.
     */
    @Override
    public boolean getAlwaysOnTop()
    {
        boolean result = false;

        try
        {
            result = getBoolean("window.alwaysOnTop", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave false
        }

        return result;
    }

    @Override
    public boolean getAutomatedTesterEnabled()
    {
        boolean result = false;

        try
        {
            result = getBoolean("at.enabled", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave false
        }

        return result;
    }

    /**
     * The filter dialog defaults to 550 high by 450 wide, and bad values are logged.
     */
    @Override
    public int getFilterHeight()
    {
        int result = 550;

        try
        {
            result = getInt("filter.height", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    @Override
    public int getFilterWidth()
    {
        int result = 450;

        try
        {
            result = getInt("filter.width", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * limit.levels is read only when isSwim() is true. Otherwise -1 is returned whatever the
     * property holds.
     */
    @Override
    public int getLimitLevels()
    {
        int result = -1;

        if (ServiceManagerHolder.get().isSwim())
        {
            try
            {
                result = getInt("limit.levels", result);
            }
            catch (ConfigurationException e)
            {
                LogHolder.log(e);
            }
        }

        return result;
    }


    /**
     * Returns -1 when limit.search is unset or not an integer.
     */
    @Override
    public int getLimitSearch()
    {
        int result = -1;

        try
        {
            result = getInt("limit.search", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Defaults to true. Bad text is ignored silently.
     */
    @Override
    public boolean getMapValidate()
    {
        boolean result = true;

        try
        {
            result = getBoolean("map.validate", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    /**
     * The key name, resolvemodel.show, differs from the method name. The default is false.
     */
    @Override
    public boolean getMultiPDMInfoShow()
    {
        boolean result = false;

        try
        {
            result = getBoolean("resolvemodel.show", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave false
        }

        return result;
    }

    /**
     * Negative values are clamped. For example, progress.delay=-5 is reported as a warning and
     * becomes 0.
     */
    @Override
    public int getOperationMonitorDelay()
    {
        int result = 0;

        try
        {
            result = getInt("progress.delay", result);
            if (result < 0)
            {
                LogHolder.log(Log.WARNING, "progress.delay", " is " + result + ", must be non-negative");
                result = 0;
            }
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * The default depends on isSwim() (false when it is true, true otherwise), and progress.show
     * overrides it. A CHECKOUT_WO_GUI operation then forces false. That check sits inside the try,
     * so it runs only when progress.show parses.
     */
    @Override
    public boolean getOperationMonitorShow()
    {
        boolean result = true;

        if (ServiceManagerHolder.get().isSwim())
        {
            result = false;
        }

        try
        {
            result = getBoolean("progress.show", result);

            if (ServiceManagerHolder.get().getOperationType() == OperationType.CHECKOUT_WO_GUI)
            {
                result = false;
            }
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, keep the default
        }

        return result;
    }

    /**
     * The default is the reverse of getOperationMonitorShow's: true when isSwim() is true, false
     * otherwise, with progress.show.cad overriding.
     */
    @Override
    public boolean getOperationMonitorCADShow()
    {
        boolean result = false;

        if (ServiceManagerHolder.get().isSwim())
        {
            result = true;
        }

        try
        {
            result = getBoolean("progress.show.cad", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, keep the default
        }

        return result;
    }

    /**
     * Returns a constant null; no property is read.
     */
    @Override
    public String getPDMIdentifierMapFile()
    {
        return null;
    }

    /**
     * Returns null when registry.name is unset.
     */
    @Override
    public String getRegistryFileName()
    {
        return getTrimmed("registry.name", null);
    }

    /**
     * Defaults to true. Bad text is ignored silently.
     */
    @Override
    public boolean getRegistrySave()
    {
        boolean result = true;

        try
        {
            result = getBoolean("registry.save", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    /**
     * Defaults to true. Bad text is ignored silently.
     */
    @Override
    public boolean getRegistryFileLock()
    {
        boolean result = true;

        try
        {
            result = getBoolean("registry.lock", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    /**
     * Defaults to true. Bad text is ignored silently.
     */
    @Override
    public boolean getReorderColumns()
    {
        boolean result = true;

        try
        {
            result = getBoolean("table.columns.reorder", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    /**
     * Defaults to false. Bad text is ignored silently.
     */
    @Override
    public boolean getRunOnEventQueue()
    {
        boolean result = false;

        try
        {
            result = getBoolean("runoneventqueue", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave false
        }

        return result;
    }

    /**
     * Unknown text is reported as a warning and falls back to icons.
     */
    @Override
    public int getTableColumnsHeader()
    {
        String iconValue = "icon";
        String labelValue = "label";

        // 0 = icons, 1 = labels
        int result = 0;

        String value = getTrimmed("table.columns.header", iconValue);
        if (value.equalsIgnoreCase(iconValue))
        {
            result = 0;
        }
        else if (value.equalsIgnoreCase(labelValue))
        {
            result = 1;
        }
        else
        {
            LogHolder.log(Log.WARNING, "Unrecognized ", "table.columns.header", " value: ", value);
        }

        return result;
    }

    /**
     * Negative widths are ignored without a message, so -1 keeps 100, while 0 is accepted.
     */
    @Override
    public int getTableColumnsWidth()
    {
        int result = 100;

        try
        {
            int value = getInt("table.columns.width", result);
            if (value >= 0)
            {
                result = value;
            }
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Defaults to OPEN. Bad text is ignored silently.
     */
    @Override
    public ComponentVisibility getShowButtonBar()
    {
        ComponentVisibility result = ComponentVisibility.OPEN;

        try
        {
            result = getComponentVisibility("table.buttonbar.show", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave open
        }

        return result;
    }

    @Override
    public boolean getShowTreeView()
    {
        boolean result = false;

        try
        {
            result = getBoolean("table.tree.show", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave false
        }

        return result;
    }

    /**
     * Horizontal lines default to off, while vertical lines below default to on.
     */
    @Override
    public boolean getShowHorizontalLines()
    {
        boolean result = false;

        try
        {
            result = getBoolean("table.hlines.show", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave false
        }

        return result;
    }

    @Override
    public boolean getShowVerticalLines()
    {
        boolean result = true;

        try
        {
            result = getBoolean("table.vlines.show", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    /**
     * Reads checkout.datasettype.priority.drawing with default true.
     */
    @Override
    public boolean getUseDrwDatasettypeForPreview()
    {
        boolean result = true;

        try
        {
            result = getBoolean("checkout.datasettype.priority.drawing", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    /**
     * Defaults to false. Bad text is ignored silently.
     */
    @Override
    public boolean getSummaryShow()
    {
        boolean result = false;

        try
        {
            result = getBoolean("summary.show", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave false
        }

        return result;
    }

    /**
     * Defaults to true. Bad text is ignored silently.
     */
    @Override
    public boolean getSyncAutoClose()
    {
        boolean result = true;

        try
        {
            result = getBoolean("update.autoclose", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    /**
     * Defaults to OPEN, accepting true or false as aliases.
     */
    @Override
    public ComponentVisibility getSyncOptionsShow()
    {
        ComponentVisibility result = ComponentVisibility.OPEN;

        try
        {
            result = getComponentVisibility("update.options.show", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave open
        }

        return result;
    }

    @Override
    public ComponentVisibility getSyncFiltersShow()
    {
        ComponentVisibility result = ComponentVisibility.OPEN;

        try
        {
            result = getComponentVisibility("update.filters.show", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave open
        }

        return result;
    }

    /**
     * Defaults to true. Bad text is ignored silently.
     */
    @Override
    public boolean getSyncNamesEnable()
    {
        boolean result = true;

        try
        {
            result = getBoolean("update.names.enable", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    @Override
    public boolean getSyncNamesRequireAll()
    {
        boolean result = true;

        try
        {
            result = getBoolean("update.names.requireall", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here, leave true
        }

        return result;
    }

    /**
     * Defaults to 600. A non-integer value is logged.
     */
    @Override
    public int getSyncHeight()
    {
        int result = 600;

        try
        {
            result = getInt("update.height", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    @Override
    public int getSyncWidth()
    {
        int result = 1000;

        try
        {
            result = getInt("update.width", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * The cache manager uses the same 600 by 1000 defaults as the update dialog, and bad values
     * are logged.
     */
    @Override
    public int getCacheManagerHeight()
    {
        int result = 600;

        try
        {
            result = getInt("cachemanager.height", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    @Override
    public int getCacheManagerWidth()
    {
        int result = 1000;

        try
        {
            result = getInt("cachemanager.width", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Defaults to false. Bad text is ignored silently.
     */
    @Override
    public boolean getUnsupported()
    {
        boolean result = false;

        try
        {
            result = getBoolean("unsupported", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * propertyNames walks every layer and getProperty returns the effective value, so each key
     * appears once with the value that readers see. Locked keys follow when _locks is non-empty.
     */
    @Override
    public void log()
    {
        Enumeration names = _properties.propertyNames();
        while (names.hasMoreElements())
        {
            String name = (String) names.nextElement();
            LogHolder.debug(name, " = ", _properties.getProperty(name));
        }

        if (!ObjectUtil.isEmpty(_locks))
        {
            Iterator iter = _locks.iterator();
            while (iter.hasNext())
            {
                LogHolder.debug("Locked property: ", iter.next());
            }
        }
    }

    /**
     * Returns a constant 3; no property is read.
     */
    @Override
    public int getLogMessageLevel()
    {
        return 3;
    }

    /**
     * Produces the same listing as log(), sent to standard output.
     */
    public void dump()
    {
        dump(System.out);
    }

    /**
     * Prints the effective value of each key across all layers, then the locked keys.
     */
    public void dump(final PrintStream ps)
    {
        Enumeration names = _properties.propertyNames();

        while (names.hasMoreElements())
        {
            String name = (String) names.nextElement();

            ps.println(name + " = " + _properties.getProperty(name));
        }

        if (!ObjectUtil.isEmpty(_locks))
        {
            Iterator iter = _locks.iterator();
            while (iter.hasNext())
            {
                ps.println("Locked property: " + iter.next());
            }
        }
    }

    /**
     * @param f File
     */
    public void loadFile(final File f) //NOPMD -- consider nulling out potentially memory heavy object
    throws ConfigurationException, FileNotFoundException
    {
        // The canonical file is removed first so that loadFile reads it again even if it was
        // loaded before. Any failure here is ignored, such as an I/O error resolving the path or a
        // null _filesLoaded.
        try
        {
            File cf = f.getCanonicalFile();
            _filesLoaded.remove(cf);
        }
        catch (Exception e)
        {
            // Do nothing on failure; files will be loaded
        }

        // A new top layer makes the file's values shadow everything loaded earlier, while locked
        // keys still refuse changes.
        _properties = new Properties(_properties);
        loadFile(f, _properties, _filesLoaded, _locks, true);
    }

    /**
     * @param files String[]
     * @param reference Class
     * @param properties Properties
     * @param locks Collection
     * @param loadAll boolean
     */
    public static Properties loadDefault(final String[] files, final Class reference, final Properties properties, final Collection locks,
                                                                                      final boolean loadAll)
                                                                                      throws ConfigurationException
                                                                                      {
        // Reads each name as a resource relative to reference; a name without a leading "/"
        // resolves in that class's package. A missing resource is skipped. Entries go into
        // properties through stripLock, while the raw entries, lock keys included, are returned.
        // stripLock's preferences.file result is ignored here, so class-path defaults do not chain
        // to other files.
        int n = files.length;
        Properties loadAllRawProperties = new Properties();

        for (int i = 0; i < n; i++)
        {
            InputStream in = reference.getResourceAsStream(files[i]);
            InputStreamReader inStrReader = null;
            try
            {
                if (in != null)
                {
                    // read the property file as UTF-8
                    inStrReader = new InputStreamReader(in, "UTF-8");
                }
                if (inStrReader != null)
                {
                    Properties raw = new Properties();
                    raw.load(inStrReader);
                    // Later names in files overwrite earlier ones in the returned map.
                    loadAllRawProperties.putAll(raw);
                    stripLock(raw, properties, locks, loadAll);
                }
            }
            catch (UnsupportedEncodingException e)
            {
                // Every Java platform must support UTF-8, so this branch does not arise from the
                // content of a configuration file.
                throw new ProgrammerException("The encoding specified is not supported", e);
            }
            catch (IOException e)
            {
                throw new ConfigurationException("Error reading default property file " + files[i], e);
            }
            finally
            {
                try
                {
                    if (in != null)
                    {
                        in.close();
                    }
                    if (inStrReader != null)
                    {
                        inStrReader.close();
                    }
                }
                catch (Exception e)
                {
                    // Do nothing if fails
                }
            }
        }
        return loadAllRawProperties;
    }

    /**
     * @param files String[]
     * @param reference Class
     * @param properties Properties
     * @param filesLoaded Collection
     * @param locks Collection
     * @param loadAll boolean
     */
    public static Properties loadFromInstall(final String[] files, final Class reference, final Properties properties, final Collection filesLoaded,
                                                                                                           final Collection locks, final boolean loadAll)
                                                                                                           throws ConfigurationException
                                                                                                           {
        // Reads the files from the directory that FileUtil.findClassDirectory finds for reference.
        // An I/O error while finding it becomes a ConfigurationException, and a null directory
        // yields an empty result.
        File dir = null;
        Properties readFromDirectory = new Properties();
        try
        {

            dir = FileUtil.findClassDirectory(reference);
        }
        catch (IOException e)
        {
            throw new ConfigurationException("Inaccessible installation directory", e);
        }

        if (dir != null)
        {
            readFromDirectory = loadFromDirectory(files, dir, properties, filesLoaded, locks, loadAll);
        }
        return readFromDirectory;
                                                                                                           }

    /**
     * @param files String[]
     * @param properties Properties
     * @param filesLoaded Collection
     * @param locks Collection
     * @param loadAll boolean
     */
    public static Properties loadFromHome(final String[] files, final Properties properties, final Collection filesLoaded, final Collection locks,
                                                                                        final boolean loadAll)
                                                                                        throws ConfigurationException
                                                                                        {
        // Works like loadFromInstall but uses the user home directory from FileUtil, with no
        // exception path for locating it.
        File dir = FileUtil.findUserHomeDirectory();

        Properties readFromDirectory = new Properties();
        if (dir != null)
        {
            readFromDirectory = loadFromDirectory(files, dir, properties, filesLoaded, locks, loadAll);
        }
        return readFromDirectory;
                                                                                        }

    /**
     * @param files String[]
     * @param properties Properties
     * @param filesLoaded Collection
     * @param locks Collection
     * @param loadAll boolean
     */
    public static Properties loadFromCurrent(final String[] files, final Properties properties, final Collection filesLoaded, final Collection locks,
                                                                                            final boolean loadAll)
                                                                                            throws ConfigurationException
                                                                                            {
        // Works like loadFromHome but uses FileUtil's current directory.
        File dir = FileUtil.findCurrentDirectory();
        Properties readFromDirectory = new Properties();
        if (dir != null)
        {
            readFromDirectory = loadFromDirectory(files, dir, properties, filesLoaded, locks, loadAll);
        }
        return readFromDirectory;
                                                                                            }

    /**
     * Errors are logged and swallowed. _beforeLoginPropertiesFromCache then keeps its previous
     * value, initially empty, and the caller continues with whatever stripLock had already copied
     * into properties.
     */
    public void loadFromCache(final String[] files, final File dir, final Properties properties, final Collection filesLoaded, final Collection locks,
                                                                                        final boolean loadAll)
    {
        try
        {
            _beforeLoginPropertiesFromCache = loadFromDirectory(files, dir, properties, filesLoaded,locks, loadAll);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }
    }


    /**
     * @param files String[]
     * @param dir File
     * @param properties Properties
     * @param filesLoaded Collection
     * @param locks Collection
     * @param loadAll boolean
     */
    public static Properties loadFromDirectory(final String[] files, final File dir, final Properties properties, final Collection filesLoaded, final Collection locks,
                                                                                                            final boolean loadAll)
                                                                                                            throws ConfigurationException
                                                                                                            {
        // Each name is resolved inside dir. A FileNotFoundException for one file skips that file,
        // and the remaining files still load. All files write into the same properties layer, and
        // later files overwrite earlier ones in the returned raw map.
        int n = files.length;
        Properties propertiesInFile = new Properties();
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        for (int i = 0; i < n; i++)
        {
            File f = fileSanitizer.newFileLogError(dir, files[i]);
            try
            {
                propertiesInFile.putAll(loadFile(f, properties, filesLoaded, locks, loadAll));
            }
            catch (FileNotFoundException e)
            {
                // a missing file is skipped
            }
        }
        return propertiesInFile;
                                                                                                            }

    /**
     * @param f File
     * @param properties Properties
     * @param filesLoaded Collection
     * @param locks Collection
     * @param loadAll boolean
     */
    public static Properties loadFile(final File f, final Properties properties, final Collection filesLoaded, final Collection locks, final boolean loadAll) //NOPMD -- consider nulling out potentially memory heavy object
    throws ConfigurationException, FileNotFoundException
    {
        // Follows a chain of preferences.file entries. Each file is read as UTF-8 and its entries
        // pass through stripLock into properties. The value stripLock returns names the next file,
        // resolved against the current file's directory when relative. The whole chain writes into
        // one layer: if a.properties holds x=1 and preferences.file=b.properties, and b holds x=2,
        // properties ends with x=2 unless x was locked.
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        Properties loadAllRawProperties = new Properties();
        File fNew;
        File loadFile = f;
        while (loadFile != null)
        {
            // make sure no file loaded twice (and prevent loops)
            if ((filesLoaded != null) && (filesLoaded.contains(loadFile)))
            {
                loadFile = null;
            }
            else
            {
                if (loadFile.exists())
                {
                    LogHolder.log(Log.INFO, "Loading preferences file: " + loadFile);
                }
                InputStream in = null;
               InputStreamReader inReader = null;
                try
                {
                    in = fileSanitizer.newFileInputStream(loadFile);
                    if (in != null)
                    {
                        // read the property file as UTF-8
                        inReader = new InputStreamReader(in, "UTF-8");
                        Properties raw = new Properties();
                        raw.load(inReader);
                        loadAllRawProperties.putAll(raw);
                        if (filesLoaded != null)
                        {
                            // Recorded in canonical form, the same form that loadFile(File)
                            // removes.
                            filesLoaded.add(loadFile.getCanonicalFile());
                        }

                        // loadAll is passed through. When it is false, only locked entries are
                        // copied, and preferences.file is followed only if that entry itself is
                        // locked.
                        String path = stripLock(raw, properties, locks, loadAll);
                        fNew = null;
                        if (!ObjectUtil.isEmpty(path))
                        {
                            fNew = fileSanitizer.newFile(path);
                            if ((fNew != null) && (!fNew.isAbsolute()))
                            {
                                // A relative path is resolved against the directory of the file
                                // that named it, not against the working directory.
                                fNew = fileSanitizer.newFile(loadFile.getParentFile(), path);
                            }
                        }
                        loadFile = fNew;
                    }
                }
                catch (FileNotFoundException e)
                {
                    // Rethrown unchanged so that loadFromDirectory can skip missing files.
                    throw e;
                }
                catch (UnsupportedEncodingException e)
                {
                    throw new ProgrammerException("The encoding specified is not supported", e);
                }
                catch (IOException e)
                {
                    throw new ConfigurationException("Error reading property file " + loadFile, e);
                }
                finally
                {
                    try
                    {
                        if (in != null)
                        {
                            in.close();
                        }
                        if (inReader != null)
                        {
                            inReader.close();
                        }
                    }
                    catch (Exception e)
                    {
                        // Do nothing if fails
                    }

                }
            }
        }
        return loadAllRawProperties;
    }

    /**
     * @param from Properties
     * @param to Properties
     * @param locks Collection
     * @param copyAll boolean
     */
    public static String stripLock(final Properties from, final Properties to, final Collection locks, final boolean copyAll)
    {
        // Copies entries from a raw file map into to while honouring locks. A key containing
        // "/lock" is stored under the text before the marker and added to locks, and after that no
        // later entry for the key is copied. A refused entry is reported on System.err when it
        // would otherwise have been copied. With copyAll false, only locked entries are copied.
        // preferences.file is never copied; its value is returned instead.
        String preferences = null;
        Enumeration names = from.propertyNames();
        while (names.hasMoreElements())
        {
            String fromKey = (String) names.nextElement();
            int i = fromKey.indexOf("/lock");

            boolean locked = i != -1;

            // For example, "log.enable/lock" becomes "log.enable". Anything after the marker is
            // dropped, so "a/lockx" also maps to "a".
            String toKey = (locked) ? fromKey.substring(0, i) : fromKey;

            String value = from.getProperty(fromKey);

            // Expansion happens before locking or storing, so a locked value is stored already
            // expanded.
            value = StringUtil.replace(value, _replace, "${", "}");

            if (toKey.equals("preferences.file"))
            {
                if (copyAll || locked)
                {
                    preferences = value;
                }
            }
            else
            {
                // Within one file, the locked value wins in whichever order Properties enumerates
                // the keys. "a=2" then "a/lock=1" sets 2 and then overwrites it with 1, while
                // "a/lock=1" then "a=2" sets 1 and refuses 2. Across files, the first lock wins.
                if (locks.contains(toKey) == true)
                {
                    if (copyAll || locked)
                    {
                        System.err.println(toKey + " locked, cannot be set to " + value);
                    }
                }
                else
                {
                    if (locked == true)
                    {
                        locks.add(toKey);
                    }

                    if (copyAll || locked)
                    {
                        to.setProperty(toKey, value);
                    }
                }
            }
        }
        return preferences;
    }

    /**
     * Reloads this object's integration file from dir after login. The file name comes from this
     * object's getIntegrationType(), which returns an empty string in this class and so gives
     * ".properties". Startup preference keys go into a fresh local lock set, so keys the file
     * locks are not added to the mediator's list. _properties is replaced by just the startup
     * values, and the file loads into that flat layer with no loaded-file tracking; its raw
     * entries become _afterLoginProperties.
     */
    @Override
    public void loadFromDirectory(final File dir)
    {
        String preferencefile = getIntegrationType() + ".properties";
        try
        {
            Collection lockProperties = new HashSet();
            lockProperties.addAll(lockStartUpPreferences());
            _properties = getStartUpProperites(_properties);
            _afterLoginProperties = loadFromDirectory(new String[]
                                                                {preferencefile}, dir, _properties, null, lockProperties, true);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }
    }

    /**
     * Returns the list held by PropertiesDataTableMediator without making a copy.
     * loadLocalConfigurationFiles(Class) passes it straight to stripLock, so newly locked keys are
     * added to it.
     */
    @SuppressWarnings("unchecked")
    public List lockStartUpPreferences() {
        ServiceManager sm = ServiceManagerHolder.get();
        PropertiesDataTableMediator pdtm = (PropertiesDataTableMediator) sm.getMediator(PropertiesDataTableMediator.class);
        return pdtm.getStartupPreference();
    }

    /**
     * Builds a flat Properties holding only the startup keys that prop defines, counting their
     * "/lock" forms. prop is rewritten by removeManualLockFromKey first. For example, prop with
     * "log.enable/lock=false" and a startup list ["log.enable"] gives {log.enable=false}. Startup
     * keys missing from prop are left out.
     */
    public Properties getStartUpProperites(final Properties prop) {
        Properties props = new Properties();
        List<String> keys = lockStartUpPreferences();
        Set<String> alreadyAddedProperties = removeManualLockFromKey(prop);
        for (String key : keys) {
            if (alreadyAddedProperties.contains(key)) {
                props.put(key, prop.getProperty(key));
            }
        }
        return props;
    }



    /**
     * Mutates prop: each "x/lock" entry is moved to key "x", overwriting any plain "x" in the top
     * layer, and the returned set lists the resulting names. Keys from default layers are seen
     * through stringPropertyNames, but put and remove act only on the top layer.
     */
    public Set<String> removeManualLockFromKey(final Properties prop) {

        Set<String> alreadyAddedProperties = new HashSet<>();
        for (String fromKey : prop.stringPropertyNames()) {
            int i = fromKey.indexOf("/lock");
            boolean locked = i != -1;
            String toKey = fromKey;
            if (locked) {
                prop.put(fromKey.substring(0, i), prop.getProperty(fromKey));
                prop.remove(fromKey);
                toKey = fromKey.substring(0, i);
            }
            alreadyAddedProperties.add(toKey);
        }
        return alreadyAddedProperties;

    }

    /**
     * Compares the startup-preference subsets of the raw cache entries read at construction and of
     * the raw entries read after login. Any non-zero result from PropertiesComparator counts as
     * modified. getStartUpProperites folds the "/lock" keys of both fields in place. When the
     * cache was not used at construction, the before side is empty.
     */
    @Override
    public boolean isStartUpProperitesModified() {
        boolean result = false;
        Properties starupPropertiesSetBeforeLogin = getStartUpProperites(_beforeLoginPropertiesFromCache);
        Properties starupPropertiesSetAfterLogin = getStartUpProperites(_afterLoginProperties);
        PropertiesComparator pc = new PropertiesComparator();
        int isStartupPropertiesModified = pc.compareProperties(starupPropertiesSetBeforeLogin,
                                                               starupPropertiesSetAfterLogin);
        if(isStartupPropertiesModified != 0) {
            result = true;
        }
        return result;
    }

    /**
     * Gets the loadInstall property.
     *
     * @return boolean
     */
    public static boolean isLoadInstall()
    {
        return _loadInstall;
    }

    /**
     * Sets the loadInstall property.
     *
     * @param loadInstall boolean
     */
    public static void setLoadInstall(final boolean loadInstall)
    {
        // Affects only instances built afterwards through the two-argument constructor, and later
        // loadLocalConfigurationFiles(Class) calls.
        AbstractConfig._loadInstall = loadInstall;
    }

    /**
     * Gets the loadHome property.
     *
     * @return boolean
     */
    public static boolean isLoadHome()
    {
        return _loadHome;
    }

    /**
     * Sets the loadHome property.
     *
     * @param loadHome boolean
     */
    public static void setLoadHome(final boolean loadHome)
    {
        // As with setLoadInstall, this is read only at those later points.
        AbstractConfig._loadHome = loadHome;
    }

    /**
     * Gets the loadCurrent property.
     *
     * @return boolean
     */
    public static boolean isLoadCurrent()
    {
        return _loadCurrent;
    }

    /**
     * Sets the loadCurrent property.
     *
     * @param loadCurrent boolean
     */
    public static void setLoadCurrent(final boolean loadCurrent)
    {
        AbstractConfig._loadCurrent = loadCurrent;
    }

    /**
     * Defaults to true. Bad text is ignored silently.
     */
    @Override
    public boolean getPELegacyMenu()
    {
        boolean result = true;

        try
        {
            result = getBoolean("pe.legacymenu", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;

    }

    /**
     * Returns an empty string in this class. loadFromDirectory(File) builds its file name from
     * this value.
     */
    @Override
    public String getIntegrationType()
    {
        return "";
    }

    /**
     * Defaults to false. Bad text is ignored silently.
     */
    @Override
    public boolean getJTAssemblyMonolithic()
    {
        boolean result = false;

        try
        {
            result = getBoolean("jt.assembly.monolithic", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    @Override
    public boolean getPEUDFEnable()
    {
        boolean result = true;

        try
        {
            result = getBoolean("pe.udf.enable", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Returns a constant true, independent of properties.
     */
    @Override
    public boolean getDefaultModelPermissionReadOnly()
    {
        return true;
    }

    /**
     * Returns a constant empty string, as does getSWConfigurationsMasters.
     */
    @Override
    public String getSWConfigurationsIgnore()
    {
        return "";
    }

    @Override
    public String getSWConfigurationsMasters()
    {
        return "";
    }

    /**
     * Defaults to false. Bad text is ignored silently.
     */
    @Override
    public boolean getCheckInFamilyTablePerformanceMdlCheck()
    {
        boolean result = false;

        try
        {
            result = getBoolean("checkin.familytable.mdlchk.perf.enable", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }
        return result;
    }

    /**
     * Returns "PreviewCfg" when checkin.toolbox.config.exclude is unset.
     */
    @Override
    public String getCheckInToolBoxConfigExclude()
    {
        return getTrimmed("checkin.toolbox.config.exclude", "PreviewCfg");
    }

    /**
     * Reads soa.attrsync.enable with default true.
     */
    @Override
    public boolean isTCAttrubuteSyncEnabled()
    {
        boolean result = true;

        try
        {
            result = getBoolean("soa.attrsync.enable", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Defaults to false. Bad text is ignored silently.
     */
    @Override
    public boolean getCheckOutLevelsPref()
    {
        boolean result = false;

        try
        {
            result = getBoolean("checkout.levels.enable", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Defaults to false. Bad text is ignored silently.
     */
    @Override
    public boolean getCheckInOwnerIntegrationIgnore()
    {
        boolean result = false;

        try
        {
            result = getBoolean(CHECKIN_OWNER_INTEGRATION_IGNORE, result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * Reads through the service manager's Config rather than this object. When the ":"-separated
     * list is unset, the bundle entry DATA_UNATTAINABLE_OBJECT_ERRORCODES supplies it. Each piece
     * is parsed with Integer.parseInt, and a NumberFormatException is not caught here.
     */
    @Override
    public int[] getUnattainableObjErrorCodes()
    {
        int[]	result = new int[0];
        String	pref = UNATTAINABLE_OBJECT_ERRORCODES;
        Config	cfg = ServiceManagerHolder.get().getConfig();
        String[]	codes = cfg.getList(pref);
        if(codes == null)
        {
            // Looks up the same key again, now with the bundle value as the default.
            codes = cfg.getList(UNATTAINABLE_OBJECT_ERRORCODES, ServiceManagerHolder.get().getResourceBundle().getString(DATA_UNATTAINABLE_OBJECT_ERRORCODES));
        }

        int size = codes.length;
        if( size > 0 )
        {
            result = new int[size];
            for(int i=0; i<size; i++)
            {
                result[i] = Integer.parseInt(codes[i]);
            }
        }

        return result;
    }

    /**
     * There is no bundle fallback. An unset key or an empty list gives an empty array, never null.
     */
    @Override
    public int[] getErrorCodesEnablingUserAlert()
    {
        int[]	result = null;
        String	pref = ERRORCODES_ENABLING_USER_ALERT;
        Config	cfg = ServiceManagerHolder.get().getConfig();
        String[]	codes = cfg.getList(pref);
        if( codes != null )
        {
            int size = codes.length;
            if( size > 0 )
            {
                result = new int[size];
                for(int i=0; i<size; i++)
                {
                    result[i] = Integer.parseInt(codes[i]);
                }
            }
        }

        if(result == null)
        {
            result = new int[0];
        }

        return result;
    }

    /**
     * The create dialog defaults to 550 by 850, and bad values are logged.
     */
    @Override
    public int getCreateHeight()
    {
        int result = 550;

        try
        {
            result = getInt("create.height", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    @Override
    public int getCreateWidth()
    {
        int result = 850;

        try
        {
            result = getInt("create.width", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Defaults to true. A non-boolean value is logged.
     */
    @Override
    public boolean getCreateEnableManualItemID()
    {
        boolean result = true;

        try
        {
            result = getBoolean("create.enable.manual.itemid", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Returns a constant false.
     */
    @Override
    public boolean getIManAutoRenameConfigurations() {
        return false;
    }

    /**
     * Accepts a fraction only within 0.20 to 0.50 inclusive. "0.4" gives 0.4, "0.6" silently keeps
     * 0.35, and "wide" is logged and keeps 0.35.
     */
    @Override
    public double getCheckInPropertiesPanelWidth()
    {
        double result = 0.35;

        String str = getTrimmed(CHECKIN_PROPERTIESPANEL_WIDTH);

        if (!ObjectUtil.isEmpty(str))
        {
            try
            {
                double width = Double.parseDouble(str);
                if (width >= .20d && width <= .50d)
                {
                    result = width;
                }
            }
            catch (NumberFormatException e)
            {
                LogHolder.log(e);
            }
        }

        return result;
    }

    /**
     * Returns a constant true.
     */
    @Override
    public boolean getCheckInModelNameShow()
    {
        return true;
    }

    /**
     * Defaults to false. A non-boolean value is logged.
     */
    @Override
    public boolean getRetainLegacyRelations()
    {
        boolean result = false;

        try
        {
            result = getBoolean("iman.retain.legacy.relations", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Defaults to true. A non-boolean value is logged.
     */
    @Override
    public boolean getCheckInModelPreview()
    {
        boolean result = true;

        try
        {
            result = getBoolean("checkin.model.preview", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Defaults to true. A non-boolean value is logged and true is kept.
     */
    @Override
    public boolean getBomNamedRefAttrSyncEnable()
    {
        boolean result = true;

        try
        {
            result = getBoolean("iman.bom.pr6853746.enable", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Defaults to false. A non-boolean value is logged.
     */
    @Override
    public boolean getActiveWorkspaceEnabled()
    {
        boolean result = false;

        try
        {
            result = getBoolean("activeworkspace.enabled", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Returns a constant null, while the two methods after it return a constant false.
     */
    @Override
    public String getSWConfigurationsKeep()
    {
        return null;
    }

    @Override
    public boolean getSwNonMasterGraphicalRepsEnable()
    {
        return false;
    }

    @Override
    public boolean getEnableArrangementPerformance()
    {
        return false;
    }

    /**
     * Defaults to true. A non-boolean value is logged.
     */
    @Override
    public boolean getUpdatedirUseCustomPolicy()
    {
        boolean result = true;

        try
        {
            result = getBoolean("updatedir.policy.custom", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Defaults to false. A non-boolean value is logged.
     */
    @Override
    public boolean getReportIssuesPrompt()
    {
        boolean result = false;

        try
        {
            result = getBoolean(IMAN_REPORT_ISSUE_PROMPT, result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Returns true when table.columns.checkin lists "workflow" in any case. The cache is static,
     * so the first instance to ask fixes the answer for every instance, and later property changes
     * are not seen.
     */
    @Override
	public boolean isWorkFlowEnabled()
	{
	    // Computed once and cached.
	    if (_isWorkflowEnabled == null)
        {
	        // Set to FALSE before scanning, so an unset list still fills the cache.
	        _isWorkflowEnabled = Boolean.FALSE;

	        String[] keys = getList("table.columns.checkin", null);

	        for (int inx = 0; keys != null && inx < keys.length; inx ++)
	        {
	            if (keys[inx].equalsIgnoreCase("workflow"))
	            {
	                _isWorkflowEnabled = Boolean.TRUE;
	                break;
	            }
	        }
	    }

	    return _isWorkflowEnabled;
    }

    /**
     * Defaults to PROMPT. Invalid text is reported as a warning.
     */
    @Override
    public Approval getRegisterNewEnable()
    {
        Approval result = Approval.PROMPT;

        try
        {
            result = getApproval("registernew.enable", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;
    }

    /**
     * Defaults to true. A non-boolean value is logged.
     */
    @Override
    public boolean getRegisterEnableManualItemID()
    {
        boolean result = true;

        try
        {
            result = getBoolean("registernew.enable.manual.itemid", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Like the filter dialog, this dialog is taller than wide by default, 650 by 425.
     */
    @Override
    public int getRegisterNewHeight()
    {
        int result = 650;

        try
        {
            result = getInt("registernew.height", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    @Override
    public int getRegisterNewWidth()
    {
        int result = 425;

        try
        {
            result = getInt("registernew.width", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Returns a constant false.
     */
    @Override
    public boolean getCheckinPartAndAssemblySameItemIDAllowed()
    {
        return false;
    }

    /**
     * Defaults to false. A non-boolean value is logged.
     */
    @Override
    public boolean getFullDependencyForDrawDependentModel()
    {
        boolean result = false;

        try
        {
            result = getBoolean("checkout.fullDependency.drawing.dependentmodel", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    @Override
    public boolean getCheckInSaveActionStateNameShow()
    {
        boolean result = false;

        try
        {
            result = getBoolean("checkin.saveaction.statename.show", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Defaults to true. A non-boolean value is logged.
     */
    @Override
    public boolean getCheckInSilentEnable()
    {
        boolean result = true;

        try
        {
            result = getBoolean("checkin.silent.enable", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Defaults to NEVER. Invalid text is reported as a warning.
     */
    @Override
    public Approval getCheckInDrawingDependencies()
    {
        Approval result = Approval.NEVER;

        try
        {
            result = getApproval("checkin.cadversion.drawing.dependencies", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(Log.WARNING, e.getMessage());
        }

        return result;
    }

    /**
     * Defaults to true. A non-boolean value is logged.
     */
    @Override
    public boolean getCheckInDrawingsSaveAsExistingItem()
    {
        boolean result = true;

        try
        {
            result = getBoolean("checkin.drawings.saveas.existing.item", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Defaults to false. A non-boolean value is logged.
     */
    @Override
    public boolean getUseNonMasterRelForNonMastersEnable()
    {
        boolean result = false;

        try
        {
            result = getBoolean("ir7662387.enable", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * The value is stored only in _overridePropMap. get and the typed getters never consult it;
     * only overridePropValue does.
     */
    @Override
    public void setOverridePropValue(final String propertyName, final Object value)
    {
        _overridePropMap.put(propertyName, value);
    }

    /**
     * Uses containsKey rather than a null check, so an override explicitly set to null is returned
     * as null instead of initialValue.
     */
    @Override
    public Object overridePropValue(final String propertyName, final Object initialValue)
    {
        Object result = initialValue;
        if(_overridePropMap.containsKey(propertyName))
        {
            result = _overridePropMap.get(propertyName);
        }
        return result;
    }

    /**
     * Returns a constant true.
     */
    @Override
    public boolean getCheckoutAutoSaveAttributes()
    {
        return true;
    }

    /**
     * The clone dialog defaults to 600 by 1175, and bad values are logged.
     */
    @Override
    public int getCloneHeight()
    {
        int result = 600;

        try
        {
            result = getInt("clone.height", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    @Override
    public int getCloneWidth()
    {
        int result = 1175;

        try
        {
            result = getInt("clone.width", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Applies the same 0.20 to 0.50 range rule as getCheckInPropertiesPanelWidth, with default
     * 0.25.
     */
    @Override
    public double getCloneSettingsPanelWidth()
    {
        double result = 0.25;

        String str = getTrimmed(CLONE_SETTINGSPANEL_WIDTH);

        if (!ObjectUtil.isEmpty(str))
        {
            try
            {
                double width = Double.parseDouble(str);
                if (width >= .20d && width <= .50d)
                {
                    result = width;
                }
            }
            catch (NumberFormatException e)
            {
                LogHolder.log(e);
            }
        }

        return result;
    }

    /**
     * Applies the same range rule, with default 0.35.
     */
    @Override
    public double getClonePropertiesPanelWidth()
    {
        double result = 0.35;

        String str = getTrimmed(CLONE_PROPERTIESPANEL_WIDTH);

        if (!ObjectUtil.isEmpty(str))
        {
            try
            {
                double width = Double.parseDouble(str);
                if (width >= .20d && width <= .50d)
                {
                    result = width;
                }
            }
            catch (NumberFormatException e)
            {
                LogHolder.log(e);
            }
        }

        return result;
    }

    /**
     * Defaults to true. Bad text is ignored silently.
     */
    @Override
    public boolean getCheckOutPro2MergeRequired()
    {       
        boolean result = true;
 
        try
        {
            result = getBoolean("checkout.pro2_merge.required", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }

    /**
     * iman.enterprise and iman.enterprise.enabled are separate keys read independently, both
     * defaulting to false.
     */
    @Override
    public boolean getImanEnterprise() {
        boolean result = false;
        
        try 
        {
            result = getBoolean("iman.enterprise", result);
        }
        catch (ConfigurationException e) 
        {
            // Not much we can do here
        }
        
        return result;
    }
    
    @Override
    public boolean getImanEnterpriseEnabled() {
        boolean result = false;
        
        try 
        {
            result = getBoolean("iman.enterprise.enabled", result);
        }
        catch (ConfigurationException e) 
        {
            // Not much we can do here
        }
        
        return result;
    }
    
    /**
     * Defaults to true. A non-boolean value is logged.
     */
    @Override
    public boolean getCheckoutBOMSyncExcludePreserveAction() 
    {
        boolean result = true;
        
        try 
        {
            result = getBoolean("checkout.bomsync.summarymessage.exclude.preserveaction", result);
        }
        catch (ConfigurationException e) 
        {
            LogHolder.log(e);
        }
        
        return result;
    }

    /**
     * Defaults to false. A non-boolean value is logged.
     */
    @Override
    public boolean getOperationCollectionDebug()
    {
       boolean result = false;
       
       try
       {
           result = getBoolean("operationcollection.debug", result);
       }
       catch (ConfigurationException e)
       {
           LogHolder.log(e);
       }
       
       return result;
    }
    
    /**
     * Defaults to true. Bad text is ignored silently.
     */
    @Override
    public boolean getCheckOutBOMAttributeMappingOneLevelOnly()
    {
        boolean result = true;

        try
        {
            result = getBoolean(CHECKOUT_BOM_ATTRIBUTEMAPPING_ONELEVELONLY, result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }
    
    /**
     * Returns a constant true.
     */
    @Override
    public boolean getRegisterNewAutoRenameModel()
    {
        return true;
    }

    /**
     * The bundle value is the default and iman.workspace.default overrides it. The bundle lookup
     * runs first, so a missing bundle key throws MissingResourceException even when the property
     * is set.
     */
    @Override
    public String getImanDefaultWorkspaceName()
    {
        String result = ServiceManagerHolder.get().getResourceBundle().getString(DEFAULT_WORKSPACE_NAME);
        result  = getTrimmed("iman.workspace.default", result);

        return result;
    }

	/**
     * @return the value of Teamcenter setting that indicates to retain last used workspace folder.
     */
    @Override
    public Boolean getImanWorkspaceRetainLastWorkspace()
    {
  		// The value is autoboxed on return, so the Boolean is never null.
  		boolean result = true;

		try
		{
			result = getBoolean("iman.workspace.retain.last", result);
		}
		catch (ConfigurationException e)
		{
			// Not much can be done here
		}

		return result;
    }

    /**
     * @return the value of Teamcenter setting that indicates to max. number of files in Work Space .
     */
    @Override
    public int getImanMaxNumOfFilesInWorkSpace()
    {
        // Defaults to 5000 files. A non-integer value is logged.
        int maxNumOfFiles = 5000;

        try
        {
            maxNumOfFiles = getInt("iman.workspace.maxnumberfiles", maxNumOfFiles);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return maxNumOfFiles;
    }

    /**
     * @return the value of Teamcenter setting that indicates list of exception Directory Names in Work Space.
     */
    @Override
    public String[] getImanListOfExceptionDirectories()
    {
        String[] results;

        // Splits on ";" rather than the ":" that getList uses, and reads through the service
        // manager's Config.
        Config cfg = ServiceManagerHolder.get().getConfig();
        results = StringUtil.splitToArray(cfg.getTrimmed("iman.workspace.exception.folders"),";");

        return results;
    }

    /**
     * Defaults to false. A non-boolean value is logged.
     */
    @Override
    public boolean getCheckoutUpdatefrombomIgnoreStructmoddate()
    {
        boolean result = false;

        try
        {
            result = getBoolean("checkout.updatefrombom.ignore.structmoddate", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Returns a constant null, as does getCacheFolderPreferenceName.
     */
    @Override
    public String getCacheFolderDirectory()
    {
        return null;
    }

    @Override
    public String getCacheFolderPreferenceName()
    {
        return null;
    }

    /**
     * Returns "object" when update.table.columnsort.default is unset.
     */
    @Override
    public String getUpdateTableColumnsortDefault()
    {
        return getTrimmed("update.table.columnsort.default", "object");
    }

    /**
     * Returns null when table.filter.itemtypes is unset.
     */
    @Override
    public String[] getTableFilterItemTypes()
    {
        return getList("table.filter.itemtypes");
    }

    /**
     * Defaults to true. A non-boolean value is logged.
     */
    @Override
    public boolean getUpdateAutoSelectEnable()
    {
        boolean result = true;

        try
        {
            result = getBoolean("update.autoselect.enable", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Defaults to false. A non-boolean value is logged.
     */
    @Override
    public boolean isUpdateForeignModelInSessionEnable()
    {
        boolean result = false;

        try
        {
            result = getBoolean(UPDATE_FOREIGN_MODEL_INSESSION_ENABLE, result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Defaults to false. A non-boolean value is logged.
     */
    @Override
    public boolean isDebugRegistryValidateEnable()
    {
        boolean result = false;

        try
        {
            result = getBoolean("debug.registry.validate.enable", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }

    /**
     * Reads duplicateresolution.notify with default true.
     */
    @Override
    public boolean isIPEMDuplicateNotificationEnabled() 
    {
        boolean result = true;

        try
        {
            result = getBoolean("duplicateresolution.notify", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }
    
    /**
     * Defaults to true. A non-boolean value is logged.
     */
    @Override
    public boolean isTableColumnsUpdateObjectVisible()
    {
        boolean result = true;

        try
        {
            result = getBoolean("table.columns.update.object.visible", result);
        }
        catch (ConfigurationException e)
        {
            LogHolder.log(e);
        }

        return result;
    }
    
    /**
     * Defaults to false. Bad text is ignored silently.
     */
    @Override
    public boolean getCheckInMultimodelLOVEnable()
    {
        boolean result = false;

        try
        {
            result = getBoolean("checkin.multimodel.lov.enable", result);
        }
        catch (ConfigurationException e)
        {
            // Not much can be done here
        }

        return result;
    }    
}
