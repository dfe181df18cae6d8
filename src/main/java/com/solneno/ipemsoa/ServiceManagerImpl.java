package com.solneno.ipemsoa;

import com.teamcenter.soa.client.Connection;
import com.solneno.cadpdm.AbstractAttributeMapReader;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeMap;
import com.solneno.cadpdm.AttributeMapImpl;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.AttributeValueCollectionImpl;
import com.solneno.cadpdm.AuxFileCopier;
import com.solneno.cadpdm.AuxFileMap;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADUnitsValidator;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.CancelCheckOutCollection;
import com.solneno.cadpdm.CancelCheckOutElement;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.ColumnMap;
import com.solneno.cadpdm.ColumnMapImpl;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.EmptyValidator;
import com.solneno.cadpdm.HasAllRelationsValidator;
import com.solneno.cadpdm.IntegrationCharacteristics;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.MapBuilderCollection;
import com.solneno.cadpdm.MapReader;
import com.solneno.cadpdm.MapReaderWithBuilder;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterManager;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationMonitorImpl;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMConnection;
import com.solneno.cadpdm.PDMDisplayNameHandler;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.PDMOccIdentifier;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PermanentIdentifier;
import com.solneno.cadpdm.PreferenceManager;
import com.solneno.cadpdm.PropertiesPanelStyleData;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.RenameHelper;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.SaveEnabledPropertiesMap;
import com.solneno.cadpdm.SeedManager;
import com.solneno.cadpdm.SeedManagerImpl;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SessionOption;
import com.solneno.cadpdm.SessionOptionMgr;
import com.solneno.cadpdm.StampInfo;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.ThreadSequencer;
import com.solneno.cadpdm.TypeIconManager;
import com.solneno.cadpdm.TypeMap;
import com.solneno.cadpdm.TypeMapImpl;
import com.solneno.cadpdm.TypeMapReader;
import com.solneno.cadpdm.UserSessionInfoManager;
import com.solneno.cadpdm.UtilityCacheWorkspaceManager;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.ValidatorCollection;
import com.solneno.cadpdm.WorkSpaceSizeValidator;
import com.solneno.cadpdm.auxfile.AuxFileMapImpl;
import com.solneno.cadpdm.iman.IManBOMViewMapReader;
import com.solneno.cadpdm.iman.IManDatasetMapReader;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.iman.IManPermanentIdentifier;
import com.solneno.cadpdm.pe.PECADFile;
import com.solneno.cadpdm.pe.PECADRelation;
import com.solneno.cadpdm.pe.PECheckInValidator;
import com.solneno.cadpdm.pe.PEOccIdentifier;
import com.solneno.cadpdm.pe.PEOperationHandlerImpl;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.registry.DefaultRegistry;
import com.solneno.cadpdm.soa.PropertiesPanelStyleReader;
import com.solneno.cadpdm.soa.SOAAttributeHelper;
import com.solneno.cadpdm.soa.SOACheckInValidator;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOAConnectionImpl;
import com.solneno.cadpdm.soa.SOADisplayNameHandlerImpl;
import com.solneno.cadpdm.soa.SOAIDMediator;
import com.solneno.cadpdm.soa.SOAInfoImpl;
import com.solneno.cadpdm.soa.SOAItemIDValidator;
import com.solneno.cadpdm.soa.SOAOccIdentifier;
import com.solneno.cadpdm.soa.SOAOperationHandlerImpl;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOARelationCache;
import com.solneno.cadpdm.soa.SOASaveAsInfoImpl;
import com.solneno.cadpdm.soa.SOASeedBuilder;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAStampInfoImpl;
import com.solneno.cadpdm.soa.SOATypeIconManager;
import com.solneno.cadpdm.soa.SOATypeMapImpl;
import com.solneno.cadpdm.soa.SaveEnabledPropertiesReader;
import com.solneno.ipemsoa.pe.CancelCheckOutElementImpl;
import com.solneno.ipemsoa.pe.CheckInElementImpl;
import com.solneno.ipemsoa.pe.CheckOutElementImpl;
import com.solneno.util.AbstractVersionInfo;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFactory;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.PropertyListObjectFactory;
import com.solneno.util.VersionInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ServiceManagerImpl implements ServiceManager
{
    private Class _referenceClass = ServiceManagerImpl.class;

    private VersionInfo _version = null;
    private File _installDir = null;
    private Config _config = null;
    private SessionOptionMgr _sessionOptionMgr = null;
    private OperationType _operation = OperationType.UNKNOWN;
    private ResourceBundle _resourceBundle = null;
    private AlertHandler _alertHandler = null;
    private OperationMonitor _operationMonitor = null;
    private SynchronizationHandler _synchronizationHandler = null;
    private AttributeCopier _attributeCopier = null;
    private AttributeMapReader _attributeMapReader = null;
    private AttributeMap _attributeMap = null;
    private AuxFileMap _auxFileMap = null;
    private TypeMap _typeMap = null;
    private ColumnMap _columnMap = null;
    private SaveEnabledPropertiesMap _saveEnabledPropsMap = null;
    private PropertiesPanelStyleData _propertiesPanelStyleData = null;
    private ObjectFactory _mediatorFactory = null;
    private CADOperationHandler _peOperationHandler = null;
    private PDMOperationHandler _soaOperationHandler = null;
    private PDMDisplayNameHandler _displayNameHandler = null;
    private PDMConnection _pdmConnection = null;
    private Registry _registry = null;
    private OperationElementFilterManager _filterManager = null;
    private OperationElementFilterManager _tableFilterManager = null;
    private SeedManager _seedManager = null;
    private boolean _graphical = true;
    private OperationSubType _operation_sub_type = OperationSubType.UNKNOWN;

    TypeIconManager _typeIconManager = null;

    /** Directory for application's data. */
    private File _appDataDir = null;

    /** Sub directory under data directory for storing icons. */
    private File _iconsDir = null;
    private final String JT_PROE_BAD_CHARS = "com.solneno.cadpdm.servicemanager.jtToProeBadChars";

    private IntegrationCharacteristics _integrationCharacteristics = null;
    private ThreadSequencer _threadSequencer = null;
    private PreferenceManager _preferenceManager = null;

    private CacheWorkspaceManager _cacheWorkspaceManager = null;
    private UserSessionInfoManager _userSessionInfoManager = null;

    /**
     * Holds the name of the current user exit operation.
     */

    private String _userExitOperationName = null;

    /**
     * Constructor initializes non-lazy services.
     */
    public ServiceManagerImpl()
    {

        initNonLazyServices();

    }

    /**
     * Makes sure the cache workspace manager is created.
     */
    @Override
    public void setCacheWorkspaceManager()
    {
        // A utility manager is dropped so that a regular one is installed. Calling the getter
        // creates the manager if it is missing; an existing regular one is kept.
        if (_cacheWorkspaceManager instanceof UtilityCacheWorkspaceManager)
        {
            _cacheWorkspaceManager = null;
        }
        this.getCacheWorkspaceManager();
    }

    /**
     * Constructor specifies which reference class is used to load other version
     * information.
     * 
     * @param reference This is the reference object through which other version
     *            information is loaded.
     */
    public ServiceManagerImpl(Class reference)
    {
        _referenceClass = reference;
        initNonLazyServices();
    }

    public ServiceManagerImpl(Class reference, boolean graphical)
    {
        _referenceClass = reference;
        _graphical = graphical;
        initNonLazyServices();
    }

    /**
     * This method is used to initialize services that should be initialized at
     * the beginning of the integration initialization.
     */
    private void initNonLazyServices()
    {
        createSessionOptionMgr();
    }

    @Override
    public boolean isGraphical()
    {

        return _graphical;
    }

    /**
     * Tells whether this code is run by the Swim applet. Always false here.
     */
    @Override
    public boolean isSwim()
    {
        return false;
    }

    /**
     * The default named reference type is JPEG.
     */

    @Override
    public String getNamedRefType()
    {
        return "JPEG";
    }

    @Override
    public void setGraphical(boolean graphical)
    {
        _graphical = graphical;
    }

    /**
     * Retrieves version information of application. If _version is null, an
     * AbstractVersionInfo object is created using _referenceClass.
     * 
     * @return Version information of application.
     */
    @Override
    public VersionInfo getVersionInfo()
    {
        if (_version == null)
        {
            // The version is read once through the reference class given at construction and then
            // cached.
            _version = new AbstractVersionInfo(_referenceClass);
        }

        return _version;
    }

    /**
     * Retrieves directory corresponding to CLASSPATH entry that contains this
     * object's class (actually concrete class).
     * 
     * @return Directory corresponding to CLASSPATH entry that contains this
     *         object's class (actually concrete class).
     * 
     * @throws IOException If no CLASSPATH entry found or other I/O error.
     */
    @Override
    public File getInstallationDirectory() throws IOException
    {
        if (_installDir == null)
        {
            // The install directory is the classpath entry of the runtime class, which may be a
            // subclass. It is looked up once and cached.
            _installDir = FileUtil.findClassDirectory(getClass());
        }

        return _installDir;
    }

    /**
     * This method creates a new Config object if one does not already exist and
     * returns it.
     * 
     * @return Loaded Config object.
     */
    @Override
    public Config getConfig()
    {
        if (_config == null)
        {
            createConfig();
        }

        return _config;
    }

    /**
     * Obtains current operation type;
     * 
     * @return Integration operation type.
     */
    @Override
    public OperationType getOperationType()
    {
        return _operation;
    }

    /**
     * Sets current operation type. Note _operation field will not be set to a
     * null value to avoid NullPointerExceptions. If a null value is passed for
     * type, the operation type will be set to UNKNOWN.
     * 
     * @param type Operation type.
     */
    @Override
    public void setOperationType(OperationType type)
    {
        // A null type becomes UNKNOWN, so getOperationType() never returns null.
        if (type == null)
        {
            type = OperationType.UNKNOWN;
        }

        _operation = type;

        // Changing the operation type resets every per-operation cache: the refresh manager's
        // operation, the PDM handler's attribute and property value maps, the relation cache and
        // the attribute value mappings. A new operation then starts without values left over from
        // the previous one.
        final SOAServiceManager ssm = SOAServiceManagerHolder.get();
        final SOARefreshManager rm = ssm.getSOARefreshManager();

        rm.setOperation(type);

        PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
        pdm.clearOperationElementAttrValuesMap();
        pdm.clearPropDescValuesMap();

        SOARelationCache.clear();

        ServiceManager sm = ServiceManagerHolder.get();
        // The mapping clears go through a freshly created collection. They only reach stored
        // values if the implementation shares its mappings across instances.
        AttributeValueCollection values = sm.newAttributeValueCollection();
        values.getPDMAttrValueMapping().clear();
        values.getCADAttrValueMapping().clear();

        try
        {
            // Custom policies are re-enabled for every new operation. setOperationSubType() may
            // turn them off again afterwards.
            rm.setMayUseCustomePolicyForUpdateOrCacheManager(true);

            // With auto refresh, the seed manager is dropped before the SOA refresh, so the next
            // getSeedManager() re-reads the seed templates.
            if (rm.isAutoRefresh())
            {
                refreshSeedManager();
                ssm.refresh();
            }
        }
        catch (CADPDMException e)
        {
            LogHolder.log(Log.WARNING, "Failed to refresh: ", e);
            LogHolder.log(Log.WARNING, e);
        }
    }

    /**
     * This method creates and/or gets the ResourceBundle
     * <code>com.solneno.ipemsoa.Resources</code>.
     * 
     * @return ResourceBundle object associated with String keys.
     * 
     * @throws MissingResourceException Thrown if resource file is not present
     *             properly.
     */
    @Override
    public ResourceBundle getResourceBundle() throws MissingResourceException
    {
        if (_resourceBundle == null)
        {
            createResourceBundle();
        }

        return _resourceBundle;
    }

    /**
     * This method returns an AlertHandler object.
     * 
     * @return An AlertHandler object.
     * @see AlertHandler
     */
    @Override
    public AlertHandler getAlertHandler()
    {
        if (_alertHandler == null)
        {
            createAlertHandler();
        }

        return _alertHandler;
    }

    /**
     * This method returns an OperationMonitor object.
     * 
     * @return An OperationMonitor object.
     * @see OperationMonitor
     */
    @Override
    public OperationMonitor getOperationMonitor()
    {
        if (_operationMonitor == null)
        {
            createOperationMonitor();
        }

        return _operationMonitor;
    }

    /**
     * This method returns an AttributeCopier object.
     * 
     * @return An AttributeCopier object.
     * @see AttributeCopier
     */
    @Override
    public AttributeCopier getAttributeCopier()
    {
        if (_attributeCopier == null)
        {
            createAttributeCopier();
        }

        return _attributeCopier;
    }

    /**
     * This method returns an AttributeMapReader object.
     * 
     * @return An AttributeMapReader object.
     * @see AttributeMapReader
     */
    @Override
    public AttributeMapReader getAttributeMapReader()
    {
        if (_attributeMapReader == null)
        {
            createAttributeMapReader();
        }

        return _attributeMapReader;
    }

    /**
     * Obtains synchronization handler. Fetches one if null.
     * 
     * @return Synchronization handler. Guaranteed to be non-null.
     */
    @Override
    public SynchronizationHandler getSynchronizationHandler()
    {
        if (_synchronizationHandler == null)
        {
            createSynchronizationHandler();
        }

        return _synchronizationHandler;
    }

    /**
     * This method returns an AttributeMap object. The AttributeMap object is
     * created by AttributeMapReader.readMapFile() method if it does not exist.
     * 
     * @return An AttributeMap object.
     * @throws CADPDMException If map cannot be read or validated.
     * @see AttributeMap
     */
    @Override
    public AttributeMap getAttributeMap() throws CADPDMException
    {
        if (_attributeMap == null)
        {
            loadMaps();
        }

        return _attributeMap;
    }

    /**
     * This method returns an AuxFileCopier object.
     * 
     * @return An AuxFileCopier object.
     * @see AuxFileCopier
     */
    @Override
    public AuxFileCopier getAuxFileCopier()
    {
        // A new copier is returned on every call. Unlike most services here, it is not cached.
        return new AuxFileCopierImpl(new ReplacementStringImpl());
    }

    /**
     * This method returns an AuxFileMap object.
     * 
     * @return An AuxFileMap object.
     * @throws CADPDMException If map cannot be read or validated.
     * @see AuxFileMap
     */
    @Override
    public AuxFileMap getAuxFileMap() throws CADPDMException
    {
        if (_auxFileMap == null)
        {
            loadMaps();
        }

        return _auxFileMap;
    }

    /**
     * This method returns a TypeMap object.
     * 
     * @return A TypeMap object.
     * @throws CADPDMException If map cannot be read or validated.
     * @see TypeMap
     */
    @Override
    public TypeMap getTypeMap() throws CADPDMException
    {
        if (_typeMap == null)
        {
            loadMaps();
        }

        return _typeMap;
    }

    /**
     * This method returns a ColumnMap object.
     * 
     * @return A ColumnMap object.
     * @throws CADPDMException If map cannot be read or validated.
     * @see ColumnMap
     */
    @Override
    public ColumnMap getColumnMap() throws CADPDMException
    {
        if (_columnMap == null)
        {
            loadMaps();
        }

        return _columnMap;
    }

    /**
     * This method returns a SaveEnabledPropertiesMap object.
     * 
     * @return A SaveEnabledPropertiesMap object containing properties of the
     *         objects mapped in the configuration file.
     * @throws CADPDMException If map cannot be read or validated.
     * @see SaveEnabledPropertiesMap
     */
    @Override
    public SaveEnabledPropertiesMap getSaveEnabledPropertiesMap() throws CADPDMException
    {
        if (_saveEnabledPropsMap == null)
        {
            loadMaps();
        }

        return _saveEnabledPropsMap;
    }

    /**
     * This method returns the PropertiesPanelStyleData object created in
     * loadMaps().
     * 
     * @return The PropertiesPanelStyleData object used.
     */

    @Override
    public PropertiesPanelStyleData getPropertiesPanelStyleData() throws CADPDMException
    {
        if (_propertiesPanelStyleData == null)
        {
            loadMaps();
        }

        return _propertiesPanelStyleData;
    }

    /**
     * This method returns a CADOperationHandler object.
     * 
     * @return CADOperationHandler object.
     * @see CADOperationHandler
     */
    @Override
    public CADOperationHandler getCADOperationHandler()
    {
        if (_peOperationHandler == null)
        {
            createCADOperationHandler();
        }

        return _peOperationHandler;
    }

    /**
     * This method returns a PDMOperationHandler object.
     * 
     * @return PDMOperationHandler object.
     * @see PDMOperationHandler
     */
    @Override
    public PDMOperationHandler getPDMOperationHandler()
    {
        if (_soaOperationHandler == null)
        {
            createPDMOperationHandler();
        }

        return _soaOperationHandler;
    }

    /**
     * This method returns a PDMDisplayNameHandler object.
     * 
     * @return PDMDisplayNameHandler object.
     * @see PDMDisplayNameHandler
     */
    @Override
    public PDMDisplayNameHandler getPDMDisplayNameHandler()
    {
        if (_displayNameHandler == null)
        {
            createDisplayNameHandler();
        }

        return _displayNameHandler;
    }

    /**
     * This method returns a PDMConnection object.
     * 
     * @return PDMConnection object.
     * @see PDMConnection
     */
    @Override
    public final PDMConnection getPDMConnection()
    {
        if (_pdmConnection == null)
        {
            createPDMConnection();
        }

        return _pdmConnection;
    }

    /**
     * This method returns a Mediator object. An operation specific mediator is
     * preferred over the generic one.
     * 
     * @param key Key of the mediator object. Keys are defined in
     *            Mediators.properties.
     * @return Mediator object.
     */
    @Override
    public Object getMediator(String key)
    {
        if (_mediatorFactory == null)
        {
            createMediatorFactory();
        }

        Object obj = null;

        try
        {
            // The operation-specific key is the base key followed by "For" and the operation's
            // internal name. For a key "X" and internal name "CheckIn" the lookup is
            // "XForCheckIn". If it is missing or throws, the plain key is used.
            obj = _mediatorFactory.getObject(key + "For" + getOperationType().getInternalName());
        }
        catch (ProgrammerException e)
        {
            // Fall back to the generic mediator below.
        }

        if (obj == null)
        {
            obj = _mediatorFactory.getObject(key);
        }

        return obj;
    }

    /**
     * This method returns a Mediator object.
     * 
     * @param key The class of the key of the mediator object.
     * @return Mediator object.
     */
    @Override
    public Object getMediator(Class key)
    {
        return getMediator(key.getName());
    }

    /**
     * This method returns a CADIdentifier for the specified PDMIdentifier.
     * 
     * @param id A PDMIdentifier object.
     * @return A CADIdentifier.
     * @throws CADPDMException If an error is occurred in the process.
     */
    @Override
    public CADIdentifier getCADIdentifier(PDMIdentifier id) throws CADPDMException
    {
        SOAIDMediator m = (SOAIDMediator) getMediator(SOAIDMediator.class);

        // The casts require IMan identifier types, so other identifier implementations fail with
        // ClassCastException.
        return m.getCADIdentifier((IManIdentifier) id);
    }

    /**
     * This method returns a CADIdentifier for the specified PDMIdentifier.
     * 
     * @param id A PDMIdentifier object.
     * @param permId Permanent Identifier as UID of TCObject instead of
     *            UGMASTER.
     * @return A CADIdentifier.
     * @throws CADPDMException If an error is occurred in the process.
     */
    @Override
    public CADIdentifier getCADIdentifier(PDMIdentifier id, PermanentIdentifier permId) throws CADPDMException,
            ProgrammerException
    {
        SOAIDMediator m = (SOAIDMediator) getMediator(SOAIDMediator.class);

        return m.getCADIdentifier((IManIdentifier) id, (IManPermanentIdentifier) permId);
    }

    /**
     * This method returns a PDMIdentifier for the specified operation element.
     * 
     * @param elem An OperationElement object.
     * @return A PDMIdentifier.
     * @throws CADPDMException If an error is occurred in the process.
     */
    @Override
    public PDMIdentifier getPDMIdentifier(OperationElement elem) throws CADPDMException
    {
        return getRegistry().getPDMIdentifier(elem);
    }

    /**
     * This method obtains the cad occurrence id of the given relation object,
     * creating it from the model item id if needed.
     * 
     * @param elem An OperationElement object.
     * @param r A CADRelation object.
     * @return A CADOccIdentifier.
     * @throws CADPDMException If an error is occurred in the process.
     */
    @Override
    public CADOccIdentifier getCADOccIdentifier(OperationElement elem, CADRelation r) throws CADPDMException
    {
        // The occurrence id is created from the model item id only when the relation has none yet,
        // and it is cached on the relation. A model item id of -1 means there is none, and the
        // method then returns null.
        CADOccIdentifier result = r.getCADOccIdentifier();

        if (result == null)
        {
            int id = ((PECADRelation) r).getModelItemID();
            if (id != -1)
            {
                result = new PEOccIdentifier(id);
                r.setCADOccIdentifier(result);
            }
        }

        return r.getCADOccIdentifier();
    }

    /**
     * This method generates a cad occurrence id for the given relation object.
     * If the relation has no model item id, the assumed id is used.
     * 
     * @param elem An OperationElement object.
     * @param r A CADRelation object.
     * @param assumedoccID Occurrence id used when no model item id exists.
     * @return A CADOccIdentifier.
     * @throws CADPDMException If an error is occurred in the process.
     */
    @Override
    public CADOccIdentifier generateCADOccIdentifier(OperationElement elem, CADRelation r, String assumedoccID)
            throws CADPDMException
    {

        CADOccIdentifier result = r.getCADOccIdentifier();

        if (result == null)
        {
            // When there is no model item id (-1), the caller's assumed id is parsed as an int
            // instead. A non-numeric string throws NumberFormatException, not CADPDMException.
            int id = ((PECADRelation) r).getModelItemID();
            if (id != -1)
            {
                result = new PEOccIdentifier(id);
            }
            else
            {
                int intID = Integer.valueOf(assumedoccID).intValue();
                result = new PEOccIdentifier(intID);
            }
            r.setCADOccIdentifier(result);
        }

        return r.getCADOccIdentifier();
    }

    /**
     * This method generates a occurrence id.
     * 
     * @param id String value of cad occurrrence id.
     * @return A CADOccIdentifier.
     * @throws CADPDMException If an error is occurred in the process.
     */
    @Override
    public CADOccIdentifier generateCADOccIdentifier(String id) throws CADPDMException
    {
        CADOccIdentifier result = null;

        // The id must be a decimal integer string, for example "42". Anything else throws
        // NumberFormatException.
        int intID = Integer.valueOf(id).intValue();
        result = new PEOccIdentifier(intID);

        return result;
    }

    /**
     * This method generates a occurrence id.
     * 
     * @param id String value of pdm occurrrence id.
     * @return A PDMOccIdentifier.
     * @throws CADPDMException If an error is occurred in the process.
     */
    @Override
    public PDMOccIdentifier generatePDMOccIdentifier(String id) throws CADPDMException
    {
        PDMOccIdentifier result = null;
        result = new SOAOccIdentifier(id);
        return result;
    }

    /**
     * This method returns the String value of the specified CADOccIdentifier.
     * 
     * @param occId A CADOccIdentifier object.
     * @return The model item id as a String.
     */
    @Override
    public String getCADOccIdentifier(CADOccIdentifier occId)
    {
        String result = null;
        // The cast means only PE occurrence ids are accepted. For example, model item id 17 yields
        // "17".
        int value = ((PEOccIdentifier) occId).getModelItemID();

        result = new Integer(value).toString();

        return result;
    }

    /**
     * This method returns the String value of the specified PDMOccIdentifier.
     * 
     * @param occId A PDMOccIdentifier object.
     * @return The BOM line occurrence UID.
     */
    @Override
    public String getPDMOccIdentifier(PDMOccIdentifier occId)
    {
        // Only SOA occurrence ids are accepted. The result is their BOM line occurrence UID.
        return ((SOAOccIdentifier) occId).getBlOccurrenceUID();
    }

    /**
     * This method returns a Registry object.
     * 
     * @return A Registry object.
     * @see Registry
     */
    @Override
    public Registry getRegistry()
    {
        if (_registry == null)
        {
            createRegistry();
        }

        return _registry;
    }

    /**
     * This method loads maps. The type map, the attribute map, the aux file
     * map and the other map objects are created and read in. They all share
     * the same reference file set by ConfigImpl.getMapFile() method. Once they
     * are created, the contents of the reference file are read in, parsed and
     * stored.
     * 
     * @throws CADPDMException If file resource cannot be found or not read
     *             correctly.
     */
    @Override
    synchronized public void loadMaps() throws CADPDMException
    {
        // Guarantee that maps cannot be loaded until there is a connection.
        boolean soacon = ServiceManagerHolder.get().getPDMConnection().isConnected();

        // The maps are validated against the server, so reading them before login is refused
        // outright rather than producing unvalidated maps.
        if (!soacon)
        {
            throw new CADPDMException("Loading of map cannot happen before login.");
        }

        String path = ((ConfigImpl) getConfig()).getMapFile();

        LogHolder.log(Log.INFO, "Loading XML file: " + path);
        LogHolder.readFile(2, path);

        // Each map is read only if its field is still null. A call made after a partial reset
        // therefore rebuilds only the maps that were cleared and keeps the rest.
        if (_typeMap == null)
        {
            TypeMapImpl tm = new TypeMapImpl();
            MapReader tmReader = new TypeMapReader();
            tmReader.readMapFile(path, tm);
            _typeMap = tm;

            // The SOA type map is filled by two readers over the same file, first dataset named
            // references and then BOM views. Both write into one object before it is published to
            // the SOA service manager.
            SOATypeMapImpl stm = new SOATypeMapImpl();
            MapReader namedRefReader = new IManDatasetMapReader();
            namedRefReader.readMapFile(path, stm);
            MapReader viewReader = new IManBOMViewMapReader();
            viewReader.readMapFile(path, stm);

            SOAServiceManagerHolder.get().setSOATypeMap(stm);
        }

        if (_attributeMap == null)
        {
            AttributeMapImpl am = new AttributeMapImpl();
            MapReader attributeReader = new AttributeMapReader();
            attributeReader.readMapFile(path, am);
            _attributeMap = am;
        }

        if (_auxFileMap == null)
        {
            AuxFileMapImpl fm = new AuxFileMapImpl();
            MapReader auxFileReader = new AuxFileMapReader();
            auxFileReader.readMapFile(path, fm);
            _auxFileMap = fm;
        }

        if (_columnMap == null)
        {
            ColumnMapImpl cm = new ColumnMapImpl();
            MapReader columnReader = new ColumnMapReader();
            columnReader.readMapFile(path, cm);
            _columnMap = cm;
        }

        if (_saveEnabledPropsMap == null)
        {
            SaveEnabledPropertiesMap sepm = new SaveEnabledPropertiesMap();
            MapReader saveEnPropsReader = new SaveEnabledPropertiesReader();
            
            // A configuration error in the save-enabled properties section is only logged. The map
            // is still stored, possibly empty, so loading the other maps can go on.
            try
            {
                saveEnPropsReader.readMapFile(path, sepm);
            }
            catch (ConfigurationException e)
            {
                LogHolder.log(Log.ERROR, e);
            }
            
            _saveEnabledPropsMap = sepm;
        }

        if (_propertiesPanelStyleData == null)
        {
            _propertiesPanelStyleData = new PropertiesPanelStyleData();
            MapReader propPanelStyleReader = new PropertiesPanelStyleReader();
            propPanelStyleReader.readMapFile(path, _propertiesPanelStyleData);
        }

        // Validation runs even when every map was already loaded, so each call re-checks the maps
        // against the current configuration. If any check throws, the type, SOA type, attribute
        // and aux file maps are cleared and the exception is rethrown. The next call then reads
        // them again instead of keeping half-valid maps. The column, save-enabled and panel-style
        // maps are not cleared here.
        try
        {
            _typeMap.validate();
            SOAServiceManagerHolder.get().getSOATypeMap().validate();
            _attributeMap.validate();
            _auxFileMap.validate();

            //Checks, TC attribute are valid or not
            boolean tcAttrSync = ServiceManagerHolder.get().getConfig().isTCAttrubuteSyncEnabled();

            // TC attribute syncing only happens when both maps exist and the config turns it on.
            // The attribute map can already be null here if an earlier call cleared it.
            if (_attributeMap != null && _columnMap != null && tcAttrSync)
            {
                SOAConnection soaconn = ((SOAConnection) (ServiceManagerHolder.get().getPDMConnection()));

                Connection conn = soaconn.getConnection();

                // With no live server connection, the attribute and column maps are dropped. The
                // next getter call then rebuilds them from the map file instead of keeping data
                // that was never synced.
                if (!ObjectUtil.isEmpty(conn))
                {
                    MapReader attributeReader = new AttributeMapReader();
                    ((AbstractAttributeMapReader) attributeReader).createCADAttrInfoSOAAttrInfoMap();

                    AbstractAttributeMapReader reader = (AbstractAttributeMapReader) attributeReader;

                    HashMap allAttributesInfo = AbstractAttributeMapReader.getAllAttributeInfoObjects();

                    // An empty or null attribute info table skips the property type lookup. This
                    // avoids a server round trip with no attributes.
                    if (allAttributesInfo != null && allAttributesInfo.size() > 0)
                    {
                        AttributeInfo[] attrInfos = new AttributeInfo[allAttributesInfo.size()];

                        attrInfos = (AttributeInfo[]) allAttributesInfo.values().toArray(attrInfos);

                        SOAAttributeHelper.getPropertyTypes(attrInfos);
                    }
                }
                else
                {
                    //Connection is broken.
                    // So set attributeMap & columnMap to null so that they can be
                    // created again from config file.
                    this._attributeMap = null;
                    this._columnMap = null;

                }

            }
        }
        catch (CADPDMException e)
        {
            // Clearing the SOA type map together with the local type map keeps the two in step.
            // That way the next loadMaps() rebuilds both from the same file.
            _typeMap = null;
            SOAServiceManagerHolder.get().setSOATypeMap(null);
            _attributeMap = null;
            _auxFileMap = null;
            throw e;
        }
    }

    /**
     * Performs all integration cleanup.
     */
    @Override
    synchronized public void shutdown()
    {
        // The SOA services shut down before the PDM connection is closed, and the PE services
        // after it. The registry is saved last, and only if it was ever created.
        SOAServiceManagerHolder.get().shutdown();
        // getPDMConnection() creates a connection if none exists, so shutdown always has one to
        // disconnect.
        getPDMConnection().disconnect();

        PEServiceManagerHolder.get().shutdown();

        if (_registry != null)
        {
            _registry.saveRegistry();
        }

    }

    /**
     * This method returns an OperationElementFilterManager object.
     * 
     * @return OperationElementFilterManager object.
     * @see OperationElementFilterManager
     */
    @Override
    public OperationElementFilterManager getFilterManager()
    {
        if (_filterManager == null)
        {
            createFilterManager();
        }

        return _filterManager;
    }

    /**
     * This method returns the SeedManager responsible for creating seeds.
     * 
     * @throws CADPDMException Thrown if seed files not found or not read
     *             correctly.
     */
    @Override
    public SeedManager getSeedManager() throws CADPDMException
    {
        if (_seedManager == null)
        {
            createSeedManager();
        }

        return _seedManager;
    }

    /**
     * This method creates a new CancelCheckOutCollection.
     * 
     * @return The newly created CancelCheckOutCollection.
     * @throws CADPDMException Thrown if CancelCheckOutCollection creation fails.
     * @see CancelCheckOutCollection
     */
    @Override
    public CancelCheckOutCollection newCancelCheckOutCollection() throws CADPDMException
    {
        return new CancelCheckOutCollectionImpl();
    }

    /**
     * This method creates a new CheckInCollection.
     * 
     * @return The newly created CheckInCollection
     * @throws CADPDMException Thrown if CheckInCollection creation fails.
     * @see CheckInCollection
     */
    @Override
    public CheckInCollection newCheckInCollection() throws CADPDMException
    {
        return new CheckInCollectionImpl();
    }

    /**
     * This method creates a new CheckOutCollection.
     * 
     * @return The newly created CheckOutCollection
     * @throws CADPDMException Thrown if CheckOutCollection creation fails.
     * @see CheckOutCollection
     */
    @Override
    public CheckOutCollection newCheckOutCollection() throws CADPDMException
    {
        return new CheckOutCollectionImpl();
    }

    /**
     * This method creates a new SyncCollection.
     * 
     * @return The newly created SyncCollection.
     * @throws CADPDMException Thrown if SyncCollection creation fails.
     * @see SyncCollection
     */
    @Override
    public SyncCollection newSyncCollection() throws CADPDMException
    {
        return new SyncCollectionImpl();
    }

    /**
     * This method creates a new CancelCheckOutElement.
     * 
     * @param id CAD identifier of the element.
     * @return The newly created CancelCheckOutElement.
     */
    @Override
    public CancelCheckOutElement newCancelCheckOutElement(CADIdentifier id)
    {
        return new CancelCheckOutElementImpl(id);
    }

    /**
     * This method creates a new CheckInElement.
     * 
     * @param id CAD identifier of the element.
     * @return The newly created CheckInElement.
     */
    @Override
    public CheckInElement newCheckInElement(CADIdentifier id)
    {
        return new CheckInElementImpl(id);
    }

    /**
     * This method creates a new CheckOutElement.
     * 
     * @param id CAD identifier of the element.
     * @return The newly created CheckOutElement.
     */
    @Override
    public CheckOutElement newCheckOutElement(CADIdentifier id)
    {
        return new CheckOutElementImpl(id);
    }

    /**
     * This method creates a new CADFile from a pathname string.
     * 
     * @param path Path name.
     * @return A CADFile object.
     * @see CADFile
     */
    @Override
    public CADFile newCADFile(String path)
    {
        return new PECADFile(path);
    }

    /**
     * This method creates a new CADFile from a file object.
     * 
     * @param f File object.
     * @return A CADFile object.
     * @see CADFile
     */
    @Override
    public CADFile newCADFile(File f)
    {
        return new PECADFile(f);
    }

    /**
     * This method creates a new CADFile from a parent pathname string and a
     * child pathname string.
     * 
     * @param parent Parent pathname string.
     * @param child Child pathname string.
     * @return A CADFile object.
     * @see CADFile
     */
    @Override
    public CADFile newCADFile(String parent, String child)
    {
        return new PECADFile(parent, child);
    }

    /**
     * This method creates a new CADFile from a parent file and a child pathname
     * string.
     * 
     * @param parent Parent File object.
     * @param child Child pathname string.
     * @return A CADFile object.
     * @see CADFile
     */
    @Override
    public CADFile newCADFile(File parent, String child)
    {
        return new PECADFile(parent, child);
    }

    /**
     * This method creates a new CADRelation.
     * 
     * @param id A CADIdentifier object.
     * @return A CADRelation object.
     * @see CADRelation
     */
    @Override
    public CADRelation newCADRelation(CADIdentifier id)
    {
        return new CADRelationImpl(id);
    }

    /**
     * This method creates a new PDMInfo.
     * 
     * @return A SOAInfoImpl object.
     * @see SOAInfoImpl
     */
    @Override
    public PDMInfo newPDMInfo()
    {
        return new SOAInfoImpl();
    }

    /**
     * This method creates a new StampInfo.
     * 
     * @return A StampInfo object.
     * @see StampInfo
     */
    @Override
    public StampInfo newStampInfo()
    {
        return new SOAStampInfoImpl();
    }

    /**
     * This method creates a new AttributeValueCollection.
     * 
     * @return An AttributeValueCollection object.
     * @see AttributeValueCollection
     */
    @Override
    public AttributeValueCollection newAttributeValueCollection()
    {
        return new AttributeValueCollectionImpl();
    }

    /**
     * This method creates a new RenameHelper.
     * 
     * @return A RenameHelper object.
     * @see RenameHelper
     */
    @Override
    public RenameHelper newRenameHelper()
    {
        return new RenameHelperImpl();
    }

    /**
     * This method creates a new Validator that operates on a
     * CancelCheckOutCollection.
     * 
     * @param c CancelCheckOutCollection to validate.
     * @return A Validator object that validates the CancelCheckOutCollection
     *         before cancel check out.
     */
    @Override
    public Validator newValidator(CancelCheckOutCollection c)
    {
        // Cancel check-out has no checks, so an empty validator is returned.
        return new EmptyValidator();
    }

    /**
     * This method creates a new Validator that operates on a CheckInCollection.
     * 
     * @param c CheckInCollection to validate.
     * @return A Validator object that validates the CheckInCollection before
     *         CheckIn.
     */
    @Override
    public Validator newValidator(CheckInCollection c)
    {
        // The check-in validators run together as one collection in this order: relations, SOA
        // check-in, item ids, PE check-in, CAD units.
        return new ValidatorCollection(new Validator[] { new HasAllRelationsValidator(c), new SOACheckInValidator(c),
                new SOAItemIDValidator(c), new PECheckInValidator(c), new CADUnitsValidator(c) });
    }

    /**
     * This method creates a new Validator that operates on a CheckOutCollection
     * .
     * 
     * @param c CheckOutCollection to validate.
     * @return A Validator object that validates the CheckOutCollection before
     *         CheckOut.
     */
    @Override
    public Validator newValidator(CheckOutCollection c)
    {
        // The check-out validators run in this order: workspace size, relations, dispatcher
        // duplicates, deferred renames.
        return new ValidatorCollection(new Validator[] { new WorkSpaceSizeValidator(c),
                new HasAllRelationsValidator(c), new DispatcherDuplicateValidator(c), new DeferredRenameValidator(c) });
    }

    /**
     * This method will check if Config object exists and it will create one if
     * it does not exist. Synchronized.
     */
    protected synchronized void createConfig()
    {
        if (_config == null)
        {
            try
            {
                _config = new ConfigImpl(this.getClass());
            }
            catch (CADPDMException e)
            {
                // A broken configuration file does not stop start-up. The error is printed and a
                // default ConfigImpl is used instead.
                System.err.println("Configuration file problems: " + e.getMessage());
                _config = new ConfigImpl();
            }
        }
    }

    /**
     * This method will check if SessionOptionMgr object exists and it will
     * create one if it does not exist. Synchronized.
     */
    protected synchronized void createSessionOptionMgr()
    {
        if (_sessionOptionMgr == null)
        {
            _sessionOptionMgr = new SessionOptionMgr();
            // The session option manager is built during construction and reads the config, so the
            // config is also loaded at construction time.
            _sessionOptionMgr.addOption(new SessionOption("EnableTopMostWindows", getConfig().getAlwaysOnTop(),
                    0));
        }
    }

    /**
     * This method will check if ResourceBundle object exists and it will create
     * one if it does not exist. Synchronized.
     */
    protected synchronized void createResourceBundle() throws MissingResourceException
    {
        if (_resourceBundle == null)
        {
            _resourceBundle = ResourceBundle.getBundle("com.solneno.ipemsoa.Resources");
        }
    }

    /**
     * This method will check if AlertHandler object exists and it will create
     * one if it does not exist. Synchronized.
     */
    protected synchronized void createAlertHandler()
    {
        if (_alertHandler == null)
        {
            _alertHandler = new AlertHandlerImpl();
        }
    }

    /**
     * This method will check if OperationMonitor object exists and it will
     * create one if it does not exist. Synchronized.
     */
    protected synchronized void createOperationMonitor()
    {
        if (_operationMonitor == null)
        {
            _operationMonitor = new OperationMonitorImpl();
        }
    }

    /**
     * This method will check if AttributeCopier object exists and it will
     * create one if it does not exist. Synchronized.
     */
    protected synchronized void createAttributeCopier()
    {
        if (_attributeCopier == null)
        {
            _attributeCopier = new AttributeCopierImpl();
        }
    }

    /**
     * This method will check if AttributeMapReader object exists and it will
     * create one if it does not exist. Synchronized.
     */
    protected synchronized void createAttributeMapReader()
    {
        if (_attributeMapReader == null)
        {
            _attributeMapReader = new AttributeMapReader();
        }
    }

    /**
     * This method will check if SynchronizationHandler object exists and it
     * will create one if it does not exist. Synchronized.
     */
    protected synchronized void createSynchronizationHandler()
    {
        if (_synchronizationHandler == null)
        {
            _synchronizationHandler = new SynchronizationHandlerImpl();
        }
    }

    /**
     * This method will check if CADOperationHandler object exists and it will
     * create one if it does not exist. Synchronized.
     */
    protected synchronized void createCADOperationHandler()
    {
        if (_peOperationHandler == null)
        {
            _peOperationHandler = new PEOperationHandlerImpl();
        }
    }

    /**
     * This method will check if PDMOperationHandler object exists and it will
     * create one if it does not exist. Synchronized.
     */
    protected final synchronized void createPDMOperationHandler()
    {
        if (_soaOperationHandler == null)
        {
            _soaOperationHandler = new SOAOperationHandlerImpl();
        }
    }

    /**
     * This method will check if PDMDisplayNameHandler object exists and it will
     * create one if it does not exist. Synchronized.
     */
    protected final synchronized void createDisplayNameHandler()
    {
        if (_displayNameHandler == null)
        {
            _displayNameHandler = new SOADisplayNameHandlerImpl();
        }
    }

    /**
     * This method will check if PDMConnection object exists and it will create
     * one if it does not exist. Synchronized.
     */
    protected synchronized void createPDMConnection()
    {
        if (_pdmConnection == null)
        {
            _pdmConnection = new SOAConnectionImpl();
        }
    }

    /**
     * This method will check if Object Factory exists and it will create one if
     * it does not exist. Synchronized.
     */
    protected synchronized void createMediatorFactory()
    {
        if (_mediatorFactory == null)
        {
            try
            {
                // Mediator classes come from Mediators.properties, resolved relative to the
                // runtime class. A load failure is raised as an unchecked ProgrammerException, so
                // callers of getMediator() see no checked exception.
                _mediatorFactory = new PropertyListObjectFactory("Mediators.properties", getClass());
            }
            catch (IOException e)
            {
                throw new ProgrammerException("Error loading Mediators.properties", e);
            }
        }
    }

    /**
     * This method will check if Registry object exists and it will create one
     * if it does not exist.
     */
    protected synchronized void createRegistry()
    {
        // The registry is created only on first use, so shutdown() saves it only if some caller
        // asked for it.
        if (_registry == null)
        {
            _registry = new DefaultRegistry();
        }
    }

    /**
     * This method will check if OperationElementFilterManager object exists and
     * it will create one if it does not exist. Synchronized.
     */
    protected synchronized void createFilterManager()
    {
        if (_filterManager == null)
        {
            _filterManager = new FilterManagerImpl();
        }
    }

    /**
     * This method creates SeedManager if it has not been already created. Note
     * that the same Config object is used when SeedManager and the map are
     * created. So, if seed files need to be refreshed after Config file has
     * been changed, refreshSeedManager() method should be called and then
     * createSeedManager() method should be called.
     * 
     * @throws CADPDMException If file resource cannot be found or not read
     *             correctly.
     */
    protected synchronized void createSeedManager() throws CADPDMException
    {
        if (_seedManager == null)
        {
            // Seeds are read from the same map file as the maps. After the config changes,
            // refreshSeedManager() has to be called so the next call reads the file again.
            String path = ((ConfigImpl) getConfig()).getMapFile();
            _seedManager = new SeedManagerImpl();
            MapBuilder b = new SOASeedBuilder(new ReplacementStringImpl());
            // Only the "template_map" section is handed to the SOA seed builder.
            MapReader seedReader = new MapReaderWithBuilder(new MapBuilderCollection("template_map", new MapBuilder[] { b }));
            seedReader.readMapFile(path, _seedManager);
        }
    }

    /**
     * Synchronized. This method merely clears SeedManager reference.
     */
    protected synchronized void refreshSeedManager()
    {
        _seedManager = null;
    }

    /**
     * Obtains the directory for application's data.
     * 
     * @return The directory for application's data.
     */
    @Override
    public File getAppDataDir()
    {
        if (_appDataDir == null)
        {
            createAppDataDir();
            LogHolder.debug("Integration application's data directory: ", _appDataDir);
        }
        return _appDataDir;
    }

    /*
     * Sets the operation sub type here and passes back the old operation sub
     * type.
     */

    @Override
    public OperationSubType setOperationSubType(OperationSubType type)
    {

        OperationSubType oldOpSubType = _operation_sub_type;

        final SOAServiceManager ssm = SOAServiceManagerHolder.get();
        final SOARefreshManager rm = ssm.getSOARefreshManager();

        // Subtypes that update dependencies turn off custom refresh policies; every other subtype
        // turns them back on. The type must not be null.
        if (type.isUpdateDependencies())
        {
            rm.setMayUseCustomePolicyForUpdateOrCacheManager(false);
        }
        else
        {
            rm.setMayUseCustomePolicyForUpdateOrCacheManager(true);
        }
        _operation_sub_type = type;

        return oldOpSubType;
    }

    /*
     * Lets just get the operation Sub type
     */

    @Override
    public OperationSubType getOperationSubType()
    {

        return this._operation_sub_type;

    }

    @Override
    public String getSanitizedFilename(String fileName)
    {
        // The characters to replace come from the resource bundle key, so changing the allowed set
        // needs no code change. Each one found is replaced everywhere by '_'.
        String badCharString = getResourceBundle().getString(JT_PROE_BAD_CHARS);
        char[] badCharArray = badCharString.toCharArray();

        String sanitizedFilename = fileName;

        // A leading '-' is replaced by '_' before the bad-character pass. For example, "-part.prt"
        // becomes "_part.prt". Only the first character is affected, because replaceFirst hits the
        // first '-' and that is the one at index 0.
        if (!sanitizedFilename.isEmpty() && sanitizedFilename.charAt(0) == '-')
        {
            sanitizedFilename = sanitizedFilename.replaceFirst("-", "_");
        }

        for (int j = 0; j < badCharArray.length; j++)
        {
            if (sanitizedFilename.indexOf(badCharArray[j]) != -1)
            {
                sanitizedFilename = sanitizedFilename.replace(badCharArray[j], '_');
            }
        }
        return sanitizedFilename;
    }

    /** @see ServiceManager#getTableFilterManager */
    @Override
    public OperationElementFilterManager getTableFilterManager()
    {
        if (_tableFilterManager == null)
        {
            createTableFilterManager();
        }

        return _tableFilterManager;
    }

    /**
     * Creates the table filter manager if it does not exist. Synchronized.
     */
    protected synchronized void createTableFilterManager()
    {

        if (_tableFilterManager == null)
        {
            _tableFilterManager = new TableFilterManagerImpl();
        }
    }

    @Override
    public TypeIconManager getTypeIconManager()
    {
        if (_typeIconManager == null)
        {
            // The type icon manager is created without synchronization, so two threads may each
            // create one.
            _typeIconManager = new SOATypeIconManager();
        }
        return _typeIconManager;
    }

    /**
     * Creates directory for application's data file. It is the
     * <code>ipem</code> sub directory of LOCALAPPDATA, or of APPDATA if
     * LOCALAPPDATA is not set. If the directory does not exist, it will be
     * created automatically.
     */
    protected synchronized void createAppDataDir()
    {
        if (_appDataDir == null)
        {
            String localAppData = System.getenv("LOCALAPPDATA");

            String appData = System.getenv("APPDATA");

            FileSanitizer fileSanitizer = new FileSanitizerImpl();

            // LOCALAPPDATA is preferred over APPDATA. If neither is set, the field stays null, and
            // the icon directory then stays null too.
            if (!ObjectUtil.isEmpty(localAppData))
            {
                // Security checks including NULL check are done by the
                // sanitizer.
                _appDataDir = fileSanitizer.newFileLogError(localAppData, "ipem");
            }
            else if (!ObjectUtil.isEmpty(appData))
            {
                // Security checks including NULL check are done by the
                // sanitizer.
                _appDataDir = fileSanitizer.newFileLogError(appData, "ipem");
            }

            if (_appDataDir != null && !_appDataDir.exists())
            {
                // mkdir() creates only the last level and its result is not checked, so the
                // directory can still be missing afterwards.
                _appDataDir.mkdir();
            }
        }
    }

    /**
     * Return the location of the place where PDM icons will be placed
     * 
     * @return Directory containing PDM icons.
     */
    @Override
    public File getIconDir()
    {
        if (_iconsDir == null)
        {
            createIconDir();
        }
        return _iconsDir;
    }

    /**
     * Creates sub directory in application's data directory for storing icons.
     */
    protected synchronized void createIconDir()
    {
        if (_iconsDir == null)
        {
            File appDataDir = getAppDataDir();

            // The icons go in the "icon" subdirectory of the app data directory, and only when
            // that directory could be resolved.
            if (!ObjectUtil.isEmpty(appDataDir))
            {
                _iconsDir = new File(appDataDir, "icon");
            }

            if (_iconsDir != null && !_iconsDir.exists())
            {
                _iconsDir.mkdir();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SaveAsInfo newSaveAsInfo()
    {
        return new SOASaveAsInfoImpl();
    }

    /**
     * @see com.solneno.cadpdm.ServiceManager#getIntegrationCharacteristics()
     */
    @Override
    public synchronized IntegrationCharacteristics getIntegrationCharacteristics()
    {
        if (_integrationCharacteristics == null)
        {
            _integrationCharacteristics = new IntegrationCharacteristicsImpl();
        }
        return _integrationCharacteristics;
    }

    /**
     * @see com.solneno.cadpdm.ServiceManager#getIntegrationPrefix()
     */
    @Override
    public String getIntegrationPrefix()
    {

        return "Pro2";
    }

    /**
     * @see com.solneno.cadpdm.ServiceManager#getSessionOptionMgr()
     */
    @Override
    public SessionOptionMgr getSessionOptionMgr()
    {
        if (_sessionOptionMgr == null)
        {
            createSessionOptionMgr();
        }
        return _sessionOptionMgr;
    }

    /**
     * @see com.solneno.cadpdm.ServiceManager#getCloneExcludeModelPropertiesList()
     */
    @Override
    public ArrayList getCloneExcludeModelPropertiesList()
            throws CADPDMException
    {
        // Not used by this integration.
        return null;
    }

    @Override
    public synchronized ThreadSequencer getThreadSequencer()
    {
        if (_threadSequencer == null)
        {
            _threadSequencer = new ThreadSequencer();
        }
        return _threadSequencer;
    }

    /**
     * Obtains PreferenceManager. PreferenceManager will be fetched if it has
     * not been created. Note that this is not synchronized.
     * 
     * @return PreferenceManager.
     */
    @Override
    public PreferenceManager getPreferenceManager()
    {
        if (_preferenceManager == null)
        {
            // Two threads calling this at once may each create an instance, and one of them is
            // lost.
            _preferenceManager = new PreferenceManagerImpl();
        }
        return _preferenceManager;
    }

    @Override
    public CacheWorkspaceManager getCacheWorkspaceManager()
    {
        if (_cacheWorkspaceManager == null)
        {
            createCacheWorkspaceManager();
        }

        return _cacheWorkspaceManager;
    }

    @Override
    public UserSessionInfoManager getUserSessionInfoManager()
    {
        if (_userSessionInfoManager == null)
        {
            // The user session info manager is created from the config's integration type and
            // cache folder. Its creation is not synchronized.
            _userSessionInfoManager = new UserSessionInfoManager(
                    getConfig().getIntegrationType(), getConfig().getCacheFolderDirectory());
        }

        return _userSessionInfoManager;
    }

    protected synchronized void createCacheWorkspaceManager()
    {
        if (_cacheWorkspaceManager == null)
        {
            _cacheWorkspaceManager = new CacheWorkspaceManager();
        }
    }

    @Override
    public void setTemplateOrLibFeatureImport(boolean templateImport)
    {
        // Intentionally does nothing in this integration.
    }

    @Override
    public void setUtilityCacheWorksapceManager()
    {
        // Replaces the cache workspace manager with a utility one so that it
        // can be used at other places.
        _cacheWorkspaceManager = new UtilityCacheWorkspaceManager();

    }

    @Override
    public String getUserExitOperationName()
    {
        return _userExitOperationName;
    }

    @Override
    public void setUserExitOperationName(String userExitOperationName)
    {
        this._userExitOperationName = userExitOperationName;
    }

   
    
}
