/*
 * Refreshes the workspace in one of two modes, chosen by which constructor built the command. With
 * no models to refresh, a cache-managing collector scans the source directory. Otherwise the PDM
 * handler checks the given models against the revision rule. Both modes fill the same operation
 * collection. Performance summary logging starts and prints only when the flag is set, and
 * failures are logged rather than rethrown.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.DefaultFromDirectoryCollectorCacheManager;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.io.File;
import java.util.HashSet;

/**
 * Refresh Workspace Operation Command
 */
public class RefreshWorkspaceCommand extends AbstractCurrentWorkspaceCommand
{
	/**
	 * Passed to the directory collector to limit PDM info to the registry.
	 */
	private boolean _useOnlyRegistryForPDMInfo;
	/**
	 * Models whose PDM identity was already found, handed to the directory collector. The second
	 * constructor replaces this initial set with its argument.
	 */
	private HashSet<CADIdentifier> _pdmIdentityFoundModels = new HashSet<CADIdentifier>();
	/**
	 * Left null by the directory constructors. A non-empty set selects the revision-rule refresh
	 * in invokeCommand.
	 */
	private HashSet<CADIdentifier> _modelToBeRefreshedInTC = null;
	/**
	 * @param oc
	 *			OperationCollection will be returned populated with 
	 *			CAD Operations to be performed on CAD Application.
	 * @param directory
	 * 			Directory that will be analyzed. 
	 * @param useOnlyRegistryForPDMInfo
	 * 			If this value is true then the PDM Info needs to be obtained from the
	 * 			registry alone. Otherwise, the PDM Info may be obtained from a variety 
	 * 			of different sources. 
	 * @param enablePerfLog
	 * 			Flag to turn Performance Logging on / off. 
	 */
	public RefreshWorkspaceCommand( OperationCollection oc,
									File 				directory,
									boolean 			useOnlyRegistryForPDMInfo,
									boolean				enablePerfLog)
	{
		// Delegates with no found-models set.
		this (oc, directory, useOnlyRegistryForPDMInfo, null, enablePerfLog);
	}	
	/**
	 * Directory-mode constructor. The operation type and subtype are not assigned here.
	 */
	public RefreshWorkspaceCommand( OperationCollection 	oc,
			File 					directory,
			boolean 				useOnlyRegistryForPDMInfo, 
			HashSet<CADIdentifier> 	pdmIdentityFoundModels,
			boolean					enablePerfLog )
{
_operationCollection = oc;
_sourceDirectory = directory;
_useOnlyRegistryForPDMInfo = useOnlyRegistryForPDMInfo;
_pdmIdentityFoundModels = pdmIdentityFoundModels;
_enablePerfLog = enablePerfLog;
}


	/**
	 * Revision-rule mode. The caller supplies the models and the operation type and subtype, and
	 * no source directory is set.
	 */
	public RefreshWorkspaceCommand( OperationCollection 	oc,
									HashSet<CADIdentifier> 	modelToBeRefreshed,
									OperationType			operationType,
									OperationSubType		operationSubType,
									boolean					enablePerfLog	)
	{
		_operationCollection = oc;
		_modelToBeRefreshedInTC = modelToBeRefreshed;
		_operationSubType = operationSubType;
		_operationType = operationType;
		_enablePerfLog = enablePerfLog;
	}
	

	/**
	 * Leaves the operation type and subtype as the constructor assigned them.
	 */
	@Override
	protected void setOperationTypeAndSubType()
	{
	    // Do Nothing
	}
	
	@Override
	protected void invokeCommand()
	{
		LogHolder.entering( "RefreshWorkspaceCommand.invokeCommand" );
		
		try
		{	
			// An empty set of models selects the directory scan.
			if (ObjectUtil.isEmpty(_modelToBeRefreshedInTC))
			{
				DefaultFromDirectoryCollectorCacheManager dirCollector
				= new DefaultFromDirectoryCollectorCacheManager(
						_sourceDirectory,
						_operationCollection,
						_useOnlyRegistryForPDMInfo,
						_pdmIdentityFoundModels );
				// The collector analyzes the directory and adds operations to the shared
				// collection.
				dirCollector.execute();	
			}
			else
			{
			// Sends the collection and the model set to the PDM handler.
			refreshModelsFromTC();
			}
		}
		catch( UserCancelException e )
		{
			// Cancel, pause and PDM errors are each logged as errors and not propagated, so the
			// exit trace below is still written.
			LogHolder.log( Log.ERROR, " RefreshWorkspaceCommand has failed. Details "
			          + e.toString() );
		}
	
	    catch( UserPauseException e )
	    {
	        LogHolder.log( Log.ERROR, " RefreshWorkspaceCommand has failed. Details "
	          + e.toString() );
	    }		
		catch( CADPDMException e )
		{
			LogHolder.log( Log.ERROR, " RefreshWorkspaceCommand has failed. Details "
			          + e.toString() );
		}

		// Reached after success or any of the three caught exceptions.
		LogHolder.exiting( "RefreshWorkspaceCommand.invokeCommand" );
	}	
	
    private void refreshModelsFromTC() throws CADPDMException, UserCancelException {
		ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler pdm = sm.getPDMOperationHandler();
        
        // The out-of-date comparison itself happens in the PDM handler; this command only supplies
        // its inputs.
        pdm.findOutOfDateModelsInPDMByRevisionRule(
                _operationCollection, _modelToBeRefreshedInTC, true);
	}
	
	/**
	 * Prints the performance summary when performance logging is enabled.
	 */
	@ Override
	protected void postExecute()
	{
	  // Prints the summary that startPerformanceLogging began under the same flag.
	  if ( _enablePerfLog )
	  {
	    LogHolder.printPerfSum( "Workspace refresh complete" );
	  }
	}
	
	@Override
	protected void startPerformanceLogging()
	{
		// Begins the summary that postExecute prints, so both depend on the same flag.
		if ( _enablePerfLog )
		{
			LogHolder.beginPerfSum( "Workspace refresh" );
		}
	}
}
