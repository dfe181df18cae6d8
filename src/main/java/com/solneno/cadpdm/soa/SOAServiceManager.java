/*
 * Declares the one access point through which SOA code gets the Teamcenter connection, service
 * stubs, SOA helper managers and type map, plus the lifecycle calls refresh, shutdown and reset.
 * Callers reach the instance through SOAServiceManagerHolder.get(), as SOASavedQueryManager does
 * for its saved-query and data-management services. Only getFCCProxy, getSOATypeMap and refresh
 * declare CADPDMException; the other methods declare no checked exception.
 */
package com.solneno.cadpdm.soa;

import com.pro2.services.strong.core.RefreshService;
import com.pro2.services.strong.core.UpdateService;
import com.teamcenter.fms.clientcache.proxy.FileCacheProxy;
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

/**
 * Interface for obtaining the SOA services and the SOA helper managers
 * used by the application layers.
 */
public interface SOAServiceManager 
{
	public Connection getConnection();
	
	public SessionService getSessionService();
	
	public void setSessionService(SessionService ss);
	
	/**
	 * Returns the SessionService from the internal core package, a different type from the one
	 * getSessionService returns.
	 */
	public com.teamcenter.services.internal.strong.core.SessionService getInternalSessionService();
	
	public DataManagementService getDataManagementService();
	
	/**
	 * Returns the CAD-package DataManagementService, a different type from the core one returned
	 * by getDataManagementService.
	 */
	public com.teamcenter.services.strong.cad.DataManagementService getCadDataManagementService();
	
	public IntegrationManagementService getIntegrationManagementService();
	
	public StructureManagementService getStructureManagementService();
	
	public FileManagementService getFileManagementService();
	
	/**
	 * Declared to throw CADPDMException, so callers must handle a failure to get the file cache
	 * proxy.
	 */
	public FileCacheProxy getFCCProxy() throws CADPDMException;
	
	public ReservationService getReservationService();
	
	/**
	 * SOASavedQueryManager fetches this service through the holder on each getSavedQueries,
	 * describeSavedQueries and executeSavedQueries call rather than keeping its own reference.
	 */
	public SavedQueryService getSavedQueryService();
	
	public FinderService getFinderService();
	
	public IRMService getIRMService();

	public ImportExportService getImportExportService();
	
	public SOATypeManager getSOATypeManager();

	/**
	 * Unlike getExistingSOATypeMap further down, this accessor is declared to throw
	 * CADPDMException.
	 */
	public SOATypeMap getSOATypeMap() throws CADPDMException;
	
	public void setSOATypeMap(SOATypeMap sm);
	
	public SOARefreshManager getSOARefreshManager();
	
	public SOARevisionRuleManager getSOARevisionRuleManager();
	
	/**
	 * Returns the SOASavedQueryManager, which caches saved queries by name and their field
	 * descriptions by query object.
	 */
	public SOASavedQueryManager getSOASavedQueryManager();
	
	public SOAPrivilegeManager getSOAPrivilegeManager();

	public SOADatasetTypeManager getSOADatasetTypeManager();
	
	public SOAPreferenceManager getSOAPreferenceManager();
	
	public SOAPropertyPolicyManager getSOAPropertyPolicyManager();
	
	public SOAPropertyDescriptorManager getSOAPropertyDescriptorManager();
	
	public SOABusinessModelerManager getSOABusinessModelerManager();
	
	/**
	 * Declared to throw CADPDMException, unlike shutdown and reset.
	 */
	public void refresh() throws CADPDMException;

	public void shutdown();
	
	public void reset();
	
	public SOAFolderCollection newSOAFolderCollection();
	
	public SOAFolderElement newSOAFolderElement(CADIdentifier key);

	public TranslationManagementService getTranslationManagementService();

	public DispatcherManagementService getDispatcherManagementService();

	public SOATypeMap getExistingSOATypeMap();

	public ConstantsService getBusinessModelerConstantsService();

	/**
	 * UpdateService and RefreshService come from the com.pro2 service packages, not from the
	 * com.teamcenter ones the other services use.
	 */
	public UpdateService getUpdateService();

	public RefreshService getRefreshService();

	public SOASaveActionManager getSOASaveActionManager();

	public SOASaveActionFilterManager getSOASaveActionFilterManager();

	public SOANamingRulePatternManager getNamingRulePatternManager();

	public SOALOVDataManager getSOALOVDataManager();

	public LOVService getLOVService();

	public EnvelopeService getEnvelopeService();

}
