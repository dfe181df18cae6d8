package com.solneno.cadpdm;

import com.solneno.util.VersionInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The main interface through which all integration related services can be
 * reached.</p>
 * 
 */
public interface ServiceManager
{
    /**
     * Indicates if the client application is graphical.</p>
     *
     * @return <code>true</code> if the client application is graphical.
     */
    public boolean isGraphical() ;
    
    /**
     * Indicates if the client application runs in SWIM mode.</p>
     *
     * @return <code>true</code> if the client application is in SWIM mode.
     */
    public boolean isSwim() ;
    
    /**
     * Returns the named reference type id.</p>
     *
     * @return The named reference type id.
     */
    public String getNamedRefType() ;

    /**
     * Sets whether the application runs in graphical mode.</p>
     *
     * @param b Indicates if the application will be in graphical mode.
     */
    public void setGraphical( boolean b ) ;

    /**
     * Version information for the running integration.
     */
    public VersionInfo getVersionInfo() ;

    /**
     * Gets the installation directory, used in the CAD specific connector
     * run-time.</p>
     *
     * @return The installation directory, used in the CAD specific connector run-time.
     */
    public File getInstallationDirectory() throws IOException ;

    /**
     * The configuration object instance for the connector run-time.</p>
     *
     * @return The configuration object instance for the connector run-time.
     */
    public Config getConfig() ;
    
    /**
     * Manager of the named session options for this run-time.
     */
    public SessionOptionMgr getSessionOptionMgr();
    
    /**
     * The current operation type; it is changed by setOperationType.
     */
    public OperationType getOperationType() ;
    
    public void setOperationType(OperationType opType) ;
    
    /**
     * The {@link ResourceBundle} instance, which is the run-time specific resource
     * bundle.
     * 
     * @return The {@link ResourceBundle} instance, which is the run-time specific 
     *         resource bundle.
     */
    public ResourceBundle getResourceBundle() 
        throws MissingResourceException;
           
    /**
     * Gets the {@link AlertHandler} instance for the connector run-time.</p>
     * 
     * @return The {@link AlertHandler} for the connector run-time.
     */
    public AlertHandler getAlertHandler();

    /**
     * Monitor for the operation in progress.
     */
    public OperationMonitor getOperationMonitor() ;

    /**
     * Copier for attributes between CAD and PDM objects.
     */
    public AttributeCopier getAttributeCopier() ;
    
    /**
     * Handler used for synchronization operations.
     */
    public SynchronizationHandler getSynchronizationHandler() ;

    /**
     * Gets the attribute map, which relates CAD properties to PDM
     * properties.</p>
     *
     * @return The attribute map.
     */
    public AttributeMap getAttributeMap() throws CADPDMException ;

    /**
     * Gets the aux file copier.</p>
     *
     * @return The aux file copier.
     */
    public AuxFileCopier getAuxFileCopier() ;
    
    /**
     * Gets the aux file map containing the auxiliary file relationships.</p>
     *
     * @return The auxiliary file map.
     */
    public AuxFileMap getAuxFileMap() throws CADPDMException ;

    /**
     * Map between CAD and PDM types; it may be loaded from configuration, hence the checked
     * exception.
     */
    public TypeMap getTypeMap() throws CADPDMException ;

    /**
     * Column map, loaded in the same way as the other maps.
     */
    public ColumnMap getColumnMap() throws CADPDMException ;

    /**
     * Gets the save enabled properties map.
     *
     * @return The save enabled properties map.
     */
    public SaveEnabledPropertiesMap getSaveEnabledPropertiesMap() throws CADPDMException ;
    
    /**
     * Style data for the properties panel.
     */
    public PropertiesPanelStyleData getPropertiesPanelStyleData() throws CADPDMException ;

    /**
     * Model properties excluded when cloning, as a raw list.
     */
    public ArrayList getCloneExcludeModelPropertiesList() throws CADPDMException ;

    /**
     * CAD side handler, used for instance to copy file seeds and to generate new file names.
     */
    public CADOperationHandler getCADOperationHandler() ;

    /**
     * Gets the PDM operation handler.</p>
     *
     * @return The PDM operation handler.
     */
    public PDMOperationHandler getPDMOperationHandler() ;
    
    /**
     * Gets the PDM display name handler.</p>
     *
     * @return The PDM display name handler.
     */
    public PDMDisplayNameHandler getPDMDisplayNameHandler();

    /**
     * Gets the connection to the PDM system.</p>
     *
     * @return The PDM connection.
     */
    public PDMConnection getPDMConnection() ;
            
    /**
     * Gets the run-time specific mediator as an abstract object.
     * 
     * @param key The mediator resource bundle key.
     * @return The mediator as an abstract object.
     */
    public Object getMediator(String key) ;
    
    /**
     * Gets the run-time specific mediator as the desired class.
     * 
     * @param cls The mediator class.
     * @return The mediator as an abstract object.
     */
    public Object getMediator(Class cls) ;

    /**
     * Gets a CAD identifier from a PDM identifier.</p>
     *
     * @param id The PDM identifier to extract CAD information from.
     * @return A CAD identifier from a PDM identifier.
     */
    public CADIdentifier getCADIdentifier( PDMIdentifier id ) throws CADPDMException ;

    /**
     * Gets a CAD identifier from a PDM identifier and a permanent
     * identifier.</p>
     *
     * @param id The PDM identifier to extract CAD information from.
     * @param permId The permanent identifier.
     * @return A CAD identifier from a PDM identifier.
     */
    public CADIdentifier getCADIdentifier( PDMIdentifier id, PermanentIdentifier permId ) throws CADPDMException ;

    /**
     * PDM identifier for the given operation element.
     */
    public PDMIdentifier getPDMIdentifier( OperationElement e ) throws CADPDMException ;

    /**
     * Occurrence identifier for the element under the given relation.
     */
    public CADOccIdentifier getCADOccIdentifier( OperationElement e, CADRelation ref ) throws CADPDMException ; 

    /**
     * Generates a CADOccIdentifier for the parent specified in the CADRelation.
     * 
     * @param e
     * The operation element of the occurrence
     * @param ref
     * The {@link CADRelation} that stores the parent (or assembly) information to be used by the CADOccIdentifier
     * @param occName
     * The occurrence identifier name (null if there is none)
     * @return
     * The generated occurrence identifier
     * @throws CADPDMException
     * If the identifier cannot be generated
     */
    public CADOccIdentifier generateCADOccIdentifier( OperationElement e, CADRelation ref, String occName ) throws CADPDMException ; 

    /**
     * Builds an occurrence identifier from a plain name.
     */
    public CADOccIdentifier generateCADOccIdentifier( String name ) throws CADPDMException ;

    /**
     * PDM counterpart of generateCADOccIdentifier(String).
     */
    public PDMOccIdentifier generatePDMOccIdentifier( String name ) throws CADPDMException ;

    /**
     * String form of a CAD occurrence identifier.
     */
    public String getCADOccIdentifier( CADOccIdentifier id ) ;

    /**
     * String form of a PDM occurrence identifier.
     */
    public String getPDMOccIdentifier( PDMOccIdentifier id ) ;

    /**
     * Gets the Registry instance, <code>null</code> if the connected PDM
     * system does not implement registries.</p>
     *
     * @return The Registry instance or <code>null</code>.
     */
    public Registry getRegistry() ;
    
    /**
     * Per-application data directory.
     */
    public File getAppDataDir() ;

    /**
     * Loads the configuration maps; it may throw if a map cannot be read.
     */
    public void loadMaps() throws CADPDMException ;

    /**
     * Shuts down the services.</p>
     */
    public void shutdown() ;

    /**
     * Filter manager for operation elements.
     */
    public OperationElementFilterManager getFilterManager() throws CADPDMException ;

    /**
     * Seed manager used to look up and copy model seeds.
     */
    public SeedManager getSeedManager() throws CADPDMException ;

    /**
     * Each newXxxCollection call creates a fresh collection for one operation.
     */
    public CancelCheckOutCollection newCancelCheckOutCollection() throws CADPDMException ;
            
    public CheckInCollection newCheckInCollection() throws CADPDMException ;

    public CheckOutCollection newCheckOutCollection() throws CADPDMException ;

    public SyncCollection newSyncCollection() throws CADPDMException ;

    /**
     * The element factories take the CAD identifier the element will act on.
     */
    public CancelCheckOutElement newCancelCheckOutElement( CADIdentifier id ) ;

    public CheckInElement newCheckInElement( CADIdentifier id ) ;

    public CheckOutElement newCheckOutElement( CADIdentifier id ) ;
                
    /**
     * The two-argument forms combine a directory, given as a path or File, with a file name.
     */
    public CADFile newCADFile( String path ) ;

    public CADFile newCADFile( File file ) ;

    public CADFile newCADFile( String path, String name ) ;

    public CADFile newCADFile( File file, String name ) ;

    /**
     * A new relation for the given CAD identifier.
     */
    public CADRelation newCADRelation( CADIdentifier id ) ;

    public PDMInfo newPDMInfo() ;

    public StampInfo newStampInfo() ;

    public AttributeValueCollection newAttributeValueCollection() ;

    public RenameHelper newRenameHelper() ;
                                    
    /**
     * Gets a {@link Validator} implementation for the given collection.</p>
     *
     * @return A validator for this CAD implementation.
     */
    public Validator newValidator( CancelCheckOutCollection coll ) ;
            
    /**
     * Gets a {@link Validator} implementation for the given collection.</p>
     *
     * @return A validator for this CAD implementation.
     */
    public Validator newValidator( CheckInCollection coll ) ;
            
    /**
     * Gets a {@link Validator} implementation for the given collection.</p>
     *
     * @return A validator for this CAD implementation.
     */
    public Validator newValidator( CheckOutCollection coll ) ;

    /**
     * Reader used to load the attribute map.
     */
    public AbstractAttributeMapReader getAttributeMapReader() ;

    /**
     * Sets the sub type and returns an OperationSubType.
     */
    public OperationSubType setOperationSubType( OperationSubType type ) ;

    public OperationSubType getOperationSubType() ;

    /**
     * Returns a sanitized version of the given filename.
     *
     * @param filenameInputText The filename to sanitize
     * @return sanitized string
     */
    public String getSanitizedFilename( String filenameInputText ) ;

    /**
     * Gets the table filter manager.
     *
     * @return OperationElementFilterManager
     * @throws CADPDMException If the filter manager cannot be created
     */
    public OperationElementFilterManager getTableFilterManager() throws CADPDMException ;

    /**
     * Manager of per-type icons.
     */
    public TypeIconManager getTypeIconManager() ;

    /**
     * Directory holding icons.
     */
    public File getIconDir() ;

    public SaveAsInfo newSaveAsInfo() ;
    
    /**
     * Characteristics of the connected integration.
     */
    public IntegrationCharacteristics getIntegrationCharacteristics() ;
    
    public String getIntegrationPrefix() ;   

    /**
     * Sequencer for ordered work across threads.
     */
    public ThreadSequencer getThreadSequencer() ;
    
    public PreferenceManager getPreferenceManager() ;

    public CacheWorkspaceManager getCacheWorkspaceManager() ;

    /**
     * Installs the cache workspace manager returned by getCacheWorkspaceManager.
     */
    public void setCacheWorkspaceManager();

    public UserSessionInfoManager getUserSessionInfoManager();

    /**
     * Switches on or off import of templates or library features.
     */
    public void setTemplateOrLibFeatureImport(boolean isEnable);

    /**
     * Sets a utility version of the cache workspace manager.
     */
    public void setUtilityCacheWorksapceManager();

    /**
     * Name of the operation currently passed to user exits.
     */
    public String getUserExitOperationName();

    public void setUserExitOperationName(final String name);
}
