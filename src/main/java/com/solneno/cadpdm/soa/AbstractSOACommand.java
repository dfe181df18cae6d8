/*
 * Provides the base for commands that work against Teamcenter through SOA. preExecute runs a fixed
 * order: the subclass preprocess, performance logging, CAD version logging, operation type setup
 * and the CAD session check, then the optional login with the default property policy, and finally
 * creation of the operation collection. Each failure in the login or collection steps ends as a
 * fresh ReportedException, so callers just stop. The bracket methods only delegate to
 * SOABracketHelper. For structure sync, getCADSyncAction picks an action from the collection's
 * BOM-sync flag and the XML attribute mapping, and performStructureSyncWithBOMAttribute runs a
 * CADStructureSyncCommand and returns its results.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AbstractCommand;
import com.solneno.cadpdm.CADBOMSyncDataHelper;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADStructureSyncCollection;
import com.solneno.cadpdm.CADStructureSyncCommand;
import com.solneno.cadpdm.CADStructureSyncOccResult;
import com.solneno.cadpdm.CADStructureSyncParentData;
import com.solneno.cadpdm.CADStructureSyncParentData.CADSyncAction;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMConnection;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectConverter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.UserCancelException;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSOACommand extends AbstractCommand {
    /**
     * Resource key passed to the alert handler when the structure sync command throws.
     */
    protected static final String MSG_STRUCT_SYNC_FAIL = "msg.structuresync.fail";
    
    /**
     * Fetched once in the constructor; preExecute uses it to set the default property policy.
     */
    protected SOAServiceManager _soaServiceManager = null;

    /**
     * If we should connect to Teamcenter at the start of the command
     */
    private boolean _loginOnStart = true;

    public AbstractSOACommand() {
        _soaServiceManager =
                SOAServiceManagerHolder.get();
    }
    
    /**
     * Takes effect only if called before preExecute, because connect reads the flag there.
     */
    public void setLoginOnStart(boolean login) {
        _loginOnStart = login;
    }
    
    protected void connect() throws CADPDMException, UserCancelException, ReportedException {
    	// When false, the whole step is skipped, including the progress message.
    	if(_loginOnStart)
    	{
    		_operationMonitor.update(getConnectMessageResource());
	        PDMConnection c =
	                ServiceManagerHolder.get().getPDMConnection();

	        // A false return is treated as a user cancel, which preExecute turns into a silent
	        // ReportedException.
	        if (!c.connect()) {
	            throw new UserCancelException();
	        }
	        LogHolder.debug("Connected to Teamcenter");
    	}
    }
    
    protected abstract String getConnectMessageResource();
    
    protected void openBracket() {
        SOABracketHelper.openBracket();
    }

    protected void closeBracket() {
        SOABracketHelper.closeBracket();
    }

    protected void openOuterBracket() {
        SOABracketHelper.openOuterBracket();
    }

    protected void closeOuterBracket() {
        SOABracketHelper.closeOuterBracket();
    }

    protected void closeAllBracket() {
        SOABracketHelper.closeAllBrackets();
    }
    

    /**
     * Initializes service manager prior to doing actual operation work. All
     * subclasses will have this performed.
     * 
     * @throws ReportedException
     */
    @Override
    protected void preExecute() throws ReportedException {
        operationPreprocess();
        
        startPerformanceLogging();
        putCADVersionInLog();
        setOperationTypeAndSubType();
        isCADSessionFree();
        
        try {
            // If connect throws, the default property policy is never set.
            connect();
            _soaServiceManager.getSOAPropertyPolicyManager()
                .setDefaultPropertyPolicy();
        }
        catch (UserCancelException e) {
            LogHolder.debug("Cancel operation done");
            // A fresh ReportedException tells the caller to stop without another report.
            throw new ReportedException(); // Silently swallow
        }
        catch (ReportedException e) {
            // Should already be logged properly, so swallow
            throw new ReportedException();
        }
        catch (CADPDMException e) {
            // Connection errors are logged, shown as an alert and a status message, and then
            // reduced to ReportedException.
            LogHolder.log(Log.ERROR, "Error occurred while Connecting with Teamcenter",
                          e.getStackTrace());
            _alertHandler.alert(e, null);
            _alertHandler.status(e.getMessage());
            throw new ReportedException();
        }

        try {
            // Reached only after connect and the property policy succeeded; a failure here is
            // logged but not alerted.
            createOperationCollection();
        }
        catch (CADPDMException e) {
            LogHolder.log(Log.ERROR, "Error occurred while creating operation collection,"
                    + " Stoping operation", e.getStackTrace());
            throw new ReportedException();
        }
    }
    
    /**
     * If the CAD session is free
     * 
     * @throws ReportedException
     */
    protected void isCADSessionFree() throws ReportedException {
        // Do nothing by default
    }
    
    
    @Override
    protected void startPerformanceLogging() {
        // The performance summary is keyed by the operation type's string, so _operationType must
        // be set before preExecute.
        LogHolder.beginPerfSum(_operationType.getString());
    }

    /**
     * Sets the operation type and sub-type on the service manager
     */
    @Override
    protected void setOperationTypeAndSubType() {
        // Copies the command's type, sub-type and user-exit name onto the shared service manager
        // for later steps to read.
        _serviceManager.setOperationType(_operationType);
        _serviceManager.setOperationSubType(_operationSubType);
        _serviceManager.setUserExitOperationName(_userExitOperationName);
    }
    
    /**
     * Operation Specific Preprocess to be performed by the
     * {@link #preExecute()} method.
     */
    protected abstract void operationPreprocess() throws ReportedException;

    protected abstract void putCADVersionInLog();
    
    /**
     * Method to perform BOM syncing based on the mappings set in xml for pdm to cad and selected action from dialog
     * @param c : CheckOutCollection
     * @param cadSyncAction : CADSyncAction to perform
     * @return List<CADStructureSyncOccResult> list for success and failures during after cad operation for bom and attribute
     */
    public List<CADStructureSyncOccResult> performStructureSyncWithBOMAttribute(
        CheckOutCollection c, CADSyncAction cadSyncAction) {
        List<CADStructureSyncOccResult> bomSyncResult = new ArrayList<CADStructureSyncOccResult>();
        CADBOMSyncDataHelper bomSyncDataHelper = getBOMSyncDataHelper(c, cadSyncAction);
        CADStructureSyncCollection cadSyncColl = bomSyncDataHelper.getBOMSyncStructureData();
        // With nothing to sync, an empty list is returned and no CAD command is built.
        if (cadSyncColl.size() == 0) {
            LogHolder.log(Log.INFO,
                "No data found for BOM attribute mapping or structure syncing, so call to cad will not be made");
            return bomSyncResult;
        }
        CADStructureSyncCommand structSyncCmd = new CADStructureSyncCommand();
        structSyncCmd.setStructureSyncData(cadSyncColl);
        structSyncCmd.setWorkFolder(c.getTargetDirectory().getPath());
        structSyncCmd.setSkipRemoveExcludeFromBOM(true);
        setRootModelInStructSyncCmd(c, structSyncCmd);

        // A CADPDMException is alerted and the still-empty list is returned, so callers see the
        // same result as "nothing synced".
        try {
            structSyncCmd.execute();

            /** Sync done now get sync result */
            bomSyncResult = structSyncCmd.getStructureSyncResults();
        } catch (CADPDMException e) {
            _alertHandler.alert(e, MSG_STRUCT_SYNC_FAIL);
        }
        return bomSyncResult;
    }

    /**
     * @param c : Check-Out collection
     * @param structSyncCmd : CADStructureSyncCommand
     */
    protected void setRootModelInStructSyncCmd(CheckOutCollection c,
        CADStructureSyncCommand structSyncCmd) {
        // Root models are the CAD identifiers of the collection's elements, taken in
        // display-iterator order.
        structSyncCmd.setRootModels(ObjectUtil.ConvertCollection(IteratorHelper
            .newDisplayIterator(c.getIterator()),
            new ObjectConverter<CADIdentifier, OperationElement>() {
                @Override
                public CADIdentifier Convert(OperationElement elem) {
                    return elem.getCADIdentifier();
                }
            }));
    }

    /**
     * @param c : Check-Out collection
     * @param cadSyncAction  : CADSyncAction
     * @return SOABOMSyncDataHelper helper class to perform BOM and attributes mapping
     */
    protected SOABOMSyncDataHelper getBOMSyncDataHelper(CheckOutCollection c,
        CADSyncAction cadSyncAction) {
        // Overridable factory so subclasses can supply another helper.
        return new SOABOMSyncDataHelper(c, cadSyncAction);
    }
    
    /**
     * @param c : Check-Out collection
     * @return CADSyncAction
     * @throws CADPDMException
     */
    protected CADSyncAction getCADSyncAction(CheckOutCollection c)
        throws CADPDMException {
        // Decision table: BOM sync required with mapping gives STRUCTURE_AND_OCC_ATTRIBUTES,
        // required without mapping gives STRUCTURE_ONLY, not required with mapping gives
        // OCC_ATTRIBUTES_ONLY, and neither gives NO_SYNC.
        CADSyncAction bomSyncAction = CADSyncAction.NO_SYNC;
        boolean xmlAttributeMapping =
            SOADependencyCollector.isPdmtocadBOMAttrSyncEnabled(c);

        if (c.isBOMSyncRequired()) {
            if (xmlAttributeMapping) {
                bomSyncAction =
                    CADStructureSyncParentData.CADSyncAction.STRUCTURE_AND_OCC_ATTRIBUTES;
            } else {
                bomSyncAction =
                    CADStructureSyncParentData.CADSyncAction.STRUCTURE_ONLY;
            }
        } else {
            if (xmlAttributeMapping) {
                bomSyncAction =
                    CADStructureSyncParentData.CADSyncAction.OCC_ATTRIBUTES_ONLY;
            }
        }

        return bomSyncAction;
    }
}
