package com.solneno.cadpdm.soa;

import com.pro2.services.strong.core.RefreshService;
import com.pro2.services.strong.core.UpdateService;
import com.teamcenter.fms.clientcache.proxy.FileCacheProxy;
import com.teamcenter.fms.util.FMSException;
import com.teamcenter.services.internal.strong.integration.IntegrationManagementService;
import com.teamcenter.services.strong.administration.IRMService;
import com.teamcenter.services.strong.businessmodeler.ConstantsService;
import com.teamcenter.services.strong.cad.StructureManagementService;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core.DispatcherManagementService;
import com.teamcenter.services.strong.core.EnvelopeService;
import com.teamcenter.services.strong.core.FileManagementService;
import com.teamcenter.services.strong.core.LOVService;
import com.teamcenter.services.strong.core.ReservationService;
import com.teamcenter.services.strong.core.SessionService;
import com.teamcenter.services.strong.multisite.ImportExportService;
import com.teamcenter.services.strong.query.FinderService;
import com.teamcenter.services.strong.query.SavedQueryService;
import com.teamcenter.services.strong.translation.TranslationManagementService;
import com.teamcenter.soa.client.Connection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;

/**
 * Holds one lazily created Teamcenter service proxy per service type, all bound to the connection
 * found through ServiceManagerHolder. Managers built at field initialization are never recreated;
 * services are dropped by shutdown and rebuilt on next access.
 */
public class SOAServiceManagerImpl
	implements SOAServiceManager
{
	private  SessionService _sessionSvc = null;
	private	DataManagementService _dmService = null;
	private com.teamcenter.services.strong.cad.DataManagementService	_cadDmService = null;
	private IntegrationManagementService _integrationService = null;

	private StructureManagementService _cadSmService = null;
	private	FileManagementService _fmService = null;
	private	FileCacheProxy		_fccProxy = null;
	private	ReservationService	_reservationService = null;
	private	SavedQueryService	_savedQueryService  = null;
	private FinderService		_finderService = null;
	private IRMService			_irmService = null;
	private ImportExportService _importExportService = null;
	private TranslationManagementService _translationService = null;
	private DispatcherManagementService _dispatcherService = null;
	private ConstantsService            _constantsService  = null;
	private LOVService _lovService = null;

	private SOALOVDataManager _lovDataManager = null;
	
	private UpdateService _updateService  = null;	
	private RefreshService _refreshService = null;

	private	SOATypeManager			_typeManager = new SOATypeManager();
	private	SOATypeMap				_typeMap = null;
	private SOARefreshManager		_refreshMgr = new SOARefreshManager(); 
	private SOARevisionRuleManager	_revRuleManager = new SOARevisionRuleManager();
	private SOAPropertyDescriptorManager _propertyDescriptorManager = new SOAPropertyDescriptorManager();
	private SOASavedQueryManager _savedQueryManager = new SOASavedQueryManager();
	private SOAPrivilegeManager _privilegeManager = new SOAPrivilegeManager();
	private SOADatasetTypeManager _datasetTypeManager = new SOADatasetTypeManager();
	private SOAPropertyPolicyManager _propertyPolicyManager = new SOAPropertyPolicyManager();
	private SOABusinessModelerManager _businessModelerManager = new SOABusinessModelerManager();
	private SOASaveActionManager _saveActionMgr = new SOASaveActionManager();
	private SOASaveActionFilterManager _saveActionFilterMgr = new SOASaveActionFilterManager();
	private SOANamingRulePatternManager _namingRulePatternManager = null;
	private EnvelopeService _envelopeService = null;
	
  	/*
	 * gets the Teamcenter Connection
	 * from the PDMConnection that was inserted into the ServiceManagerHolder
	 */
	public Connection getConnection()
	{
		// Works only when the PDM connection in the holder is an SOAConnection; any other type
		// throws ClassCastException.
		return ((SOAConnection)ServiceManagerHolder.get().getPDMConnection()).getConnection();
	}

	/*
	 * get the SessionService 
	 */
	public SessionService getSessionService()
	{
		return _sessionSvc;
	}
	
	/*
	 * set the SessionService 
	 */
	public void setSessionService(SessionService ss)
	{
		_sessionSvc = ss;
	}
	
	private com.teamcenter.services.internal.strong.core.SessionService _internalSessionService = null;  
	/**
	 * The whole getter is synchronized, unlike the other getters, which check outside the lock.
	 */
	public synchronized com.teamcenter.services.internal.strong.core.SessionService getInternalSessionService()
	{
		if (_internalSessionService == null) {
			_internalSessionService = com.teamcenter.services.internal.strong.core.SessionService.getService(this.getConnection());
		}
		return _internalSessionService;
	}
	


	/*
	 * gets a reference to the DataManagementService
	 * creates it if necessary
	 */
	@Deprecated
	public DataManagementService
	getDataManagementService()
	{
		// The null test runs outside the lock, so two threads may both call the create method; its
		// own null check under the lock keeps only the first instance.
		if(_dmService == null)
			createDataManagementService();
		return _dmService;
	}
	
	
	/*
	 * gets a reference to the CadDataManagementService
	 * creates it if necessary
	 */
	public com.teamcenter.services.strong.cad.DataManagementService
	getCadDataManagementService()
	{
		if(_cadDmService == null)
			createCadDataManagementService();
		return _cadDmService;
	}
	
	/**
     * get the IntegrationManagementService
     */
    public IntegrationManagementService getIntegrationManagementService() {
        if ( _integrationService == null ) {
            createIntegrationManagementService();
        }
        return _integrationService;
    }
	
	/*
	 * gets a reference to the StructureManagementService
	 * creates it if necessary
	 */
	public StructureManagementService
	getStructureManagementService()
	{
		if(_cadSmService == null)
			createStructureManagementService();
		return _cadSmService;
	}

	/*
	 * gets a reference to the FileManagementService
	 * creates it if necessary
	 */
	public FileManagementService
	getFileManagementService()
	{
		if(_fmService == null)
			createFileManagementService();
		return _fmService;
	}
	
	/*
	 * gets a reference to the FCCProxy
	 * creates it if necessary
	 */
	public FileCacheProxy
	getFCCProxy()
		throws CADPDMException
	{
		if(_fccProxy == null)
			createFCCProxy();
		return _fccProxy;
	}
	
	/*
	 * gets a reference to the ReservationService
	 * creates it if necessary
	 */
	public ReservationService
	getReservationService()
	{
		if(_reservationService == null)
			createReservationService();
		return _reservationService;
	}
	
	/*
	 * gets a reference to the SavedQueryService
	 * creates it if necessary
	 */
	public SavedQueryService
	getSavedQueryService()
	{
		if(_savedQueryService == null)
			createSavedQueryService();
		return _savedQueryService;
	}
	
	/*
	 * gets a reference to the FinderService
	 * creates it if necessary
	 */
	public FinderService
	getFinderService()
	{
		if(_finderService == null)
			createFinderService();
		return _finderService;
	}
	
	/*
	 * gets a reference to the IRMService
	 * creates it if necessary
	 */
	public IRMService
	getIRMService()
	{
		if(_irmService == null)
			createIRMService();
		return _irmService;
	}
	
	/**
	 * gets a reference to the ImportExportService
	 * creates it if necessary
	 */
	public ImportExportService getImportExportService() {
		if ( _importExportService == null ) {
			createImportExportService();
		}
		return _importExportService;
	}
	
	/*
	 * gets a reference to the SOATypeManager
	 * doesnt creates it if necessary
	 */	
	public SOATypeManager getSOATypeManager()  { return _typeManager; }
	
	/**
	 * Loading the maps is expected to install the map through setSOATypeMap; if it does not, null
	 * is returned.
	 */
	public SOATypeMap
	getSOATypeMap()
		throws CADPDMException
	{
		if(_typeMap == null)
			ServiceManagerHolder.get().loadMaps();
		return _typeMap;
	}
	
	public SOABusinessModelerManager getSOABusinessModelerManager() { return _businessModelerManager; }
	
	/*
	 * sets the SOATypeMap, or throws an exception if a non-null map
	 * is passed and the local variable is non-null
	 */
	public void
	setSOATypeMap(SOATypeMap map)
	{		
		// Passing null always succeeds and clears the map, so a reload has to clear first;
		// installing a second non-null map over an existing one is refused.
		if(map != null && _typeMap != null)
		{
			throw new ProgrammerException("SOATypeMap already installed");
		}
		_typeMap = map;
	}

	/*
	 * gets a reference to the SOARefreshMgr
	 * doesnt creates it if necessary
	 */	
	public SOARefreshManager getSOARefreshManager() { return _refreshMgr; }

	/*
	 * gets a reference to the SOARevisionRuleMgr
	 * doesnt creates it if necessary
	 */	
	public SOARevisionRuleManager getSOARevisionRuleManager() { return _revRuleManager; }

	/*
	 * gets a reference to the SOAPropertyDescriptorManager
	 * doesnt creates it if necessary
	 */	
	public SOAPropertyDescriptorManager getSOAPropertyDescriptorManager() { return _propertyDescriptorManager; }

	/*
	 * gets a reference to the SOASavedQueryManager
	 * doesnt creates it if necessary
	 */	
	public SOASavedQueryManager getSOASavedQueryManager() { return _savedQueryManager; }
	
	public SOAPrivilegeManager getSOAPrivilegeManager() { return _privilegeManager; }
	
	@Deprecated
	public SOAPreferenceManager getSOAPreferenceManager() { return (SOAPreferenceManager)ServiceManagerHolder.get().getPreferenceManager(); }
	
	public SOADatasetTypeManager getSOADatasetTypeManager() { return _datasetTypeManager; }

	public SOAPropertyPolicyManager getSOAPropertyPolicyManager() { return _propertyPolicyManager; }

	/*
	 * refreshes this ServiceManager
	 */
	public void
	refresh()
		throws CADPDMException
	{
		// Only these four managers are refreshed; the others keep their cached state.
		_typeManager.refresh();
		_revRuleManager.refresh();
		_savedQueryManager.refresh();
		_privilegeManager.refresh();
	}
	
	/*
	 * forcibly closes and nulls all internal service
	 * proxies, and connections
	 *
	 * this method should be used only by internal functions
	 * which have been charged with cleaning up this implementation's
	 * connections
	 */
	public synchronized void
	shutdown()
	{
		// Term is called before the reference is dropped so the file cache client is released; a
		// failure is only logged so the remaining fields are still cleared.
		if(_fccProxy != null)
		{
			try { _fccProxy.Term(); } catch(Exception e)
			{
				LogHolder.log(Log.ERROR,"Error while terminating FCC proxy");
				LogHolder.log(e);
			}
		}
		// Only the listed services are cleared. The session and integration services and the type
		// map keep their old instances across shutdown.
		_dmService = null;
		_cadDmService = null;
		_cadSmService = null;
		_fmService = null;
		_fccProxy = null;
		_reservationService = null;
		_savedQueryService = null;
		_finderService = null;
		_irmService = null;
		_importExportService = null;
		_internalSessionService = null;
		_translationService = null;
		_dispatcherService = null;
		_constantsService = null;
		_updateService = null;
		_refreshService = null;
		_lovService = null;
		_envelopeService = null;
	}
	
	public void
	reset()
	{
		// The services are cleared first, then the property policy manager is reset; the manager
		// itself is kept.
		this.shutdown();
		this.getSOAPropertyPolicyManager().reset();
	}
	
	public SOAFolderCollection newSOAFolderCollection()
	{
		return new SOAFolderCollectionImpl();
	}
	
	public SOAFolderElement newSOAFolderElement(CADIdentifier id)
	{
		return new SOAFolderElementImpl(id);
	}

	//------------------------
	// private methods
	//------------------------

	private synchronized void createDataManagementService()
	{
		if(_dmService == null)
			_dmService = DataManagementService.getService(getConnection());
	}
	
	private synchronized void createCadDataManagementService()
	{
		if(_cadDmService == null)
			_cadDmService = com.teamcenter.services.strong.cad.DataManagementService.getService(getConnection());
	}
	
	private synchronized void createIntegrationManagementService() {
	    if (_integrationService == null) {
	        _integrationService = IntegrationManagementService.getService(this.getConnection());
	    }
	}

	private synchronized void createStructureManagementService()
	{
		if(_cadSmService == null)
			_cadSmService = StructureManagementService.getService(getConnection());
	}

	private synchronized void createFileManagementService()
	{
		if(_fmService == null)
			_fmService = FileManagementService.getService(getConnection());
	}
	
	/**
	 * Init is called on the new proxy before it is stored. If Init throws, the field stays null,
	 * so a later call to getFCCProxy tries again.
	 */
	private synchronized void createFCCProxy()
		throws CADPDMException
	{
		if(_fccProxy == null)
		{
			try
			{
				FileCacheProxy proxy = new FileCacheProxy();
				proxy.Init();
				_fccProxy = proxy;
			}
	   		catch(FMSException e)
       	 	{
        		// FMSException is rethrown as PDMException so callers only deal with the CAD/PDM
        		// exception type.
        		throw new PDMException("Error while initializing FCC proxy",e);
       	 	}		
		}
	}
	
	private synchronized void createReservationService()
	{
		if(_reservationService == null)
			_reservationService = ReservationService.getService(getConnection());
	}
	
	private synchronized void createSavedQueryService()
	{
		if(_savedQueryService == null)
		   _savedQueryService =	SavedQueryService.getService(getConnection());
	}
	
	private synchronized void createFinderService()
	{
		if(_finderService == null)
			_finderService = FinderService.getService(getConnection());
	}
	
	private synchronized void createIRMService()
	{
		if(_irmService == null)
			_irmService = IRMService.getService(getConnection());
	}
	
	private synchronized void createImportExportService()
	{
		if(_importExportService == null)
			_importExportService = ImportExportService.getService(getConnection());
	}
	
  public TranslationManagementService getTranslationManagementService() {
		if(_translationService == null)
			createTranslationManagementService();
		return _translationService;
	}
  
	private synchronized void createTranslationManagementService()
	{
		if(_translationService == null)
			_translationService = TranslationManagementService.getService(this.getConnection());
	}
	
	public DispatcherManagementService getDispatcherManagementService() {
		if(_dispatcherService == null)
			createDispatcherManagementService();
		return _dispatcherService;
	}
  
	private synchronized void createDispatcherManagementService()
	{
		if(_dispatcherService == null)
			_dispatcherService = DispatcherManagementService.getService(this.getConnection());
	}
	
	/**
	 * Returns the current map without triggering a load; null if none is installed.
	 */
	public SOATypeMap getExistingSOATypeMap() {
		return _typeMap;
	}

	/**
	 * Unlike the services built through synchronized create methods, this getter and the update,
	 * refresh, LOV and envelope getters check and assign without a lock.
	 */
	public ConstantsService getBusinessModelerConstantsService() {
		if(_constantsService == null) {
			_constantsService  = ConstantsService.getService(getConnection());
		}
		return _constantsService;
	}
	
    /*
     * gets a reference to the UpdateService
     * creates it if necessary
     */
    public UpdateService
    getUpdateService()
    {
        if(_updateService == null) {
            _updateService = UpdateService.getService(getConnection());
        }
        return _updateService;
    }

    /*
     * gets a reference to the RefreshService
     * creates it if necessary
     */
    public RefreshService
    getRefreshService()
    {
        if(_refreshService == null) {
            _refreshService = RefreshService.getService(getConnection());
        }
        return _refreshService;
    }

    public SOASaveActionManager getSOASaveActionManager() { return _saveActionMgr; }

    public SOASaveActionFilterManager getSOASaveActionFilterManager() { return _saveActionFilterMgr; }
    
    public SOANamingRulePatternManager
    getNamingRulePatternManager() {
    	if ( _namingRulePatternManager == null ) {
    		_namingRulePatternManager = new SOANamingRulePatternManager();
    	}
    	return _namingRulePatternManager;
    }
    
    public LOVService
    getLOVService()
    {
        if(_lovService == null) {
            _lovService = LOVService.getService(getConnection());
        }
        return _lovService;    	
    }
    
    public SOALOVDataManager
    getSOALOVDataManager() {
    	if ( _lovDataManager == null ) {
    		_lovDataManager = new SOALOVDataManager();
    	}
    	return _lovDataManager;
    }
    
    public EnvelopeService
    getEnvelopeService(){
    	if(this._envelopeService == null){
    		this._envelopeService = EnvelopeService.getService(getConnection());
    	}
    	return this._envelopeService;
    }
}
