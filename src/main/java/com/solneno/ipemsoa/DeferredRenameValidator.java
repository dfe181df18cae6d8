/*
 * Checks whether the deferred renames recorded for the models of a checkout collection can be
 * applied during an open, and reports conflicts as alerts in validate or as log entries in
 * validateWoGUI. Both entry points first call a "fetched" method. That method fills the instance
 * collections of old names, new names, parents with renames and operand old names through
 * CADRelationAnalyzer.getOldNames and the family table containers, and gathers the displayed
 * elements with all their dependencies. The validators then run a fixed sequence of conflict
 * checks against the CAD session, the target directory and the registry's deferred-rename map.
 * Each check records an error with newError and returns false on the first hit. Cloned interchange
 * assemblies are handled without failing: their conflicting parts are marked as non-operands and
 * the user is prompted for new part names.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADRelationAnalyzer;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.FamilyTableContainer;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PECheckOutCollection;
import com.solneno.cadpdm.pe.PEIdentifier;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.SOABOMHelper;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOAMetadataMediator;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.gui.AbstractFrame;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Concrete Implementation of the AbstractValidator class of cadpdm base framework
 */
public class DeferredRenameValidator extends AbstractValidator {
    /**
     * Error key recorded for any CADPDMException in both validators; validateWoGUI also uses it
     * for a user cancel.
     */
    public static final String MSG_ERROR =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgError";
    
    /*-------------  BundleFile defines ---------------*/
    private static final String MSG_OLD_NAME_EXISTS_IN_SESSION =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgOldNameExistsInSession";
    /**
     * The detail keys are looked up in the resource bundle for the alert tables; validateWoGUI
     * instead logs the key itself concatenated with the toString of the name collection.
     */
    private static final String MSG_OLD_NAME_EXISTS_IN_SESSION_DETAIL =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgOldNameExistsInSessionDtl";
    private static final String MSG_OLD_NAME_EXISTS_IN_DIRECTORY =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgOldNameExistsInDirectory";
    private static final String MSG_OLD_NAME_EXISTS_IN_DIRECTORY_DETAIL =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgOldNameExistsInDirectoryDtl";
    private static final String MSG_DEFERRED_RENAME_RESOLVE =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameResolve";
    private static final String MSG_DEFERRED_RENAME_RESOLVE_DETAIL =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameResolveDtl";
    //	Defer rename condition check for open only parent
    private static final String MSG_DEFERRED_RENAME_PARENT_NOT_OPENED =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameParentNotOpened";
    private static final String MSG_DEFERRED_RENAME_PARENT_NOT_OPENED_DETAIL =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameParentNotOpenedDtl";
    private static final String MSG_OLD_NAME_USED_IN_OPERATION =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameOldNameUsedinOperation";
    private static final String MSG_OLD_NAME_USED_IN_OPERATION_DETAIL =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameOldNameUsedinOperationDtl";
    private static final String MSG_CONFLICT_DUE_TO_AFI_CLONE =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameConflictDueToAfiClone";
    private static final String MSG_CONFLICT_DUE_TO_AFI_CLONE_DETAIL =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameConflictDueToAfiCloneDtl";
    private static final String MSG_CONFLICT_DUE_TO_INTERCHANGE_CLONE =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameConflictDueToInterchangeClone";
    private static final String MSG_CONFLICT_DUE_TO_INTERCHANGE_CLONE_DETAIL =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameConflictDueToInterchangeCloneDtl";
    private static final String MSG_RENAMED_DUE_TO_INTERCHANGE_CLONE =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameRenamedDueToInterchangeClone";
    private static final String MSG_RENAMED_DUE_TO_INTERCHANGE_CLONE_DETAIL =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameRenamedDueToInterchangeCloneDtl";
    private static final String MSG_DEFERRED_RENAME_SIMPREP_NOT_ALLOWED =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameSimpRepNotAllowed";
    // User cancel Error
    public static final String MSG_USER_CANCELLED_ERROR =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgUserCancelError";
    /**
     * Keys for a new (current) name that already exists, as opposed to the old-name keys above.
     */
    private static final String MSG_CURR_NAME_EXISTS_IN_DIRECTORY =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgCurrNameExistsInDirectory";
    private static final String MSG_CURR_NAME_EXISTS_IN_DIRECTORY_DETAIL =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgCurrNameExistsInDirectoryDtl";
    private static final String MSG_CURR_NAME_EXISTS_IN_SESSION =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgCurrNameExistsInSession";
    private static final String MSG_CURR_NAME_EXISTS_IN_SESSION_DETAIL =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgCurrNameExistsInSessionDtl";
    private static final String MSG_DEFERRED_RENAME_MODEL_NAME =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameModelName";
    /**
     * Shared by all four multi-column conflict tables in validate: session, directory and the two
     * registry-map checks.
     */
    private static final String MSG_NAME_CONFLICTS_IN_SESSION_OR_DIR =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgNameConflictsInSessionOrDir";
    private static final String MSG_NAME_CONFLICTS_IN_SESSION_OR_DIR_DETAIL =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgNameConflictsInSessionOrDirDtl";
    private static final String MSG_NEW_NAME_CONFLICTS_WITH =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgNewNameConflictsWith";
    private static final String MSG_OLD_NAME_CONFLICTS_WITH =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgOldNameConflictsWith";
    private static final String MSG_ITEM_NAME_SLASH_REVISION =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgItemNameSlashRevision";
    private static final String MSG_DEFERRED_RENAME_OPEN_BOM_NOT_ALLOWED =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameOpenBOMNotAllowed";
    private static final String MSG_DEFERRED_RENAME_OPEN_BOM_NOT_ALLOWED_DETAIL =
        "com.solneno.ipemsoa.DeferredRenameValidator.msgDeferredRenameOpenBOMNotAllowedDtl";
        

    /* ------------ Reference defines from BundleFile without the messages ----- */
    private static final String LBL_COLUMN_PARENT_MODEL =
        "com.solneno.ipemsoa.DeferredRenameValidator.lblColumnHeaderParent";
    private static final String LBL_COLUMN_CHILD_MODEL =
        "com.solneno.ipemsoa.DeferredRenameValidator.lblColumnHeaderChild";
    private static final String LBL_COLUMN_CHILD_MODEL_OLD_NAME =
        "com.solneno.ipemsoa.DeferredRenameValidator.lblColumnHeaderChildOldName";
    private static final String LBL_COLUMN_MODEL_OLD_NAME =
        "com.solneno.ipemsoa.DeferredRenameValidator.lblColumnMdlOldName";
    /**
     * Same key as LBL_COLUMN_MODEL, so the new-name column and the single model column show the
     * same header text.
     */
    private static final String LBL_COLUMN_MODEL_NEW_NAME =
        "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
    private static final String LBL_COLUMN_CONFL_OLDMDL =
        "com.solneno.ipemsoa.DeferredRenameValidator.lblColumnConflictMdlName";
    private static final String LBL_COLUMN_MODEL =
        "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
    /**
     * Header of the one-column table listing parents that use an operand's old name.
     */
    private static final String LBL_OBJECT_COLUMN =
    	"com.solneno.ipemsoa.DeferredRenameValidator.lblObjectColumn";


    /*------------------ DeferredRenameValidator Implementation ------------------------*/
    private CheckOutCollection _collection = null;
    /**
     * Read in step with _newNames: the conflict loops in validate pair the two by position and
     * stop at the shorter one. addFamilyTableRenames appends here without appending to _newNames,
     * so the family table names sit after the last paired position.
     */
    private Collection _oldNames = new ArrayList(); // Collection of String. All top-down requisite old names.
    /**
     * A HashSet of arrays, and arrays compare by identity, so rows with equal content are not
     * merged. Each row is passed unchanged to a detail table.
     */
    private Collection _oldNamesWithParent = new HashSet(); // col of old MayBe Deferred rename models of intereset
    // {{parent's currname,child's currname, child's oldname},{},...}
    private Collection _justParents = new HashSet(); // col of OE which having renames of interest
    /**
     * New names paired with _oldNames; checked against the session and directory only when the
     * deferred rename toolkit is off.
     */
    private Collection _newNames = new ArrayList();
    /**
     * Passed to CADRelationAnalyzer to find parents (GUI) or names (no GUI) that still use an
     * operand's old name.
     */
    private Collection _oldNamesOfOperands = new HashSet();
    
    /**
     * Constructor and initializer
     */
    public DeferredRenameValidator(CheckOutCollection c) {
        // Every check reads this collection, and the interchange handling changes its operand
        // flags and relations in place.
        _collection = c;
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.AbstractValidator#validate()
     */
    public boolean validate() {
		// Reassigned only from the fetch step; every failing check after that returns false
		// directly.
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		SOAConnection connection = (SOAConnection) sm.getPDMConnection();
		
		// With deferred rename disabled on open, nothing is fetched or checked and the open
		// passes.
		if(!connection.isDeferredRenameEnabledOnOpen()){
			return result;
		}
		AlertHandler ah = sm.getAlertHandler();
		try {
			// Filled by the fetch step with the displayed elements and everything they depend on.
			Collection inDirectDisplayElems = new HashSet();
			// Must run first, because it fills _oldNames, _newNames, _oldNamesWithParent,
			// _justParents and _oldNamesOfOperands, which every later check reads.
			result = validDeferredRenameModelsFetched(inDirectDisplayElems);
			if (!result) {
				return result;
			}

			setSuppressGeneralMessage(true);
			sm.getResourceBundle();
			
			
			// With the toolkit on, the checks continue even with nothing displayed, so the
			// registry-map checks still run; the later empty-set test then ends validation before
			// the new-name checks.
			if (inDirectDisplayElems.size() == 0
					&&  !connection.isDeferredRenameEnabledByToolkit()) {
//				 If nothing else that has a relation with the displayed
//				 elements then nothing to validate.
				return result;
			}

			// Shared by the session, directory and registry checks. The session and directory
			// checks return as soon as they add rows, so each starts with an empty list; it is
			// cleared before the old-to-new map check.
			ArrayList<String[]> conflictObjsList = new ArrayList(); // rows of {new name, old name, conflicting name}
			Collection namesInSession = new HashSet();
			CADOperationHandler cad = sm.getCADOperationHandler();
			// Only runs with an active CAD session; findNamesInSession fills namesInSession with
			// those old names already loaded.
			if (cad.isCADSessionActive() && _oldNames!=null && _oldNames.size() > 0){
					cad.findNamesInSession(_oldNames, namesInSession);
				if (namesInSession != null && namesInSession.size() > 0) {
					
					Iterator oldNameItr = _oldNames.iterator();
					Iterator newNameItr =_newNames.iterator();
					// Pairs old and new names by position. For example, with _oldNames [A, B],
					// _newNames [X, Y] and B in session, the row is {Y, B, B}: the conflicting
					// name is the old name itself.
					while( oldNameItr.hasNext() && newNameItr.hasNext()){
					String oldName = (String)oldNameItr.next();
					String newName = (String)newNameItr.next();
					if(namesInSession.contains(oldName)){
						String[] args = new String[] {newName,
						oldName,
						oldName};
						conflictObjsList.add(args);
					}
					}
						
					String[] columnHeaders = new String[] {LBL_COLUMN_MODEL_NEW_NAME,
								 LBL_COLUMN_MODEL_OLD_NAME,
								 LBL_COLUMN_CONFL_OLDMDL};
					// Alerts first, then records one newError per row. The method returns false
					// whenever a session name was found, even if no paired position matched and
					// the table is empty.
					showAlertMessage(MSG_NAME_CONFLICTS_IN_SESSION_OR_DIR ,
									 MSG_NAME_CONFLICTS_IN_SESSION_OR_DIR_DETAIL,
									 conflictObjsList,
									 columnHeaders);
					// multicolumn generateError here
					Iterator conflictObjIter = conflictObjsList.iterator();
					while(conflictObjIter.hasNext()){
						String[] errorArgs = (String[])conflictObjIter.next();
						newError(MSG_NAME_CONFLICTS_IN_SESSION_OR_DIR_DETAIL, columnHeaders, errorArgs);	

					}
					return false;
				}
			}
			
			
			// Parents in the collection whose children carry a deferred rename condition on an
			// operand's old name; each parent is listed by its PDM display string.
			Collection parentWithConfChild = CADRelationAnalyzer.getParentsHavingChildWithDRCondition(_collection,this._oldNamesOfOperands);
			if(parentWithConfChild != null && parentWithConfChild.size() > 0){
				Iterator itrMdls = parentWithConfChild.iterator();
				ArrayList<String[]> conflictingModelsList = new ArrayList<String[]>();
				while(itrMdls.hasNext()){	
					OperationElement elem =(OperationElement) itrMdls.next();
					String displayName = elem.toPDMDisplayString();
					conflictingModelsList.add(new String[]{displayName});
				}
				
				showAlertMessage(MSG_OLD_NAME_USED_IN_OPERATION ,
								 MSG_OLD_NAME_USED_IN_OPERATION_DETAIL,
								 conflictingModelsList,
								 // single column list for conflicting models
								 new String[]{LBL_OBJECT_COLUMN});
				// multicolumn generateError here
				Iterator conflictMdlIter = conflictingModelsList.iterator();
				while(conflictMdlIter.hasNext()){
					// Each row is a one-element array, so index 0 holds the display name.
					String itemDisplayName = ((String[])conflictMdlIter.next())[0];
					newError(MSG_OLD_NAME_USED_IN_OPERATION_DETAIL, new String[]{LBL_OBJECT_COLUMN},new String[]{itemDisplayName});
				}
				return false;
			}
			
			// Uses findUniqueNamesInDirectory, whereas the new-name check below and validateWoGUI
			// use findNamesInDirectory.
			Collection namesInDir = new HashSet();
			if(_oldNames!=null && _oldNames.size() > 0){
				// Same position pairing and three-column row as the session check above.
				cad.findUniqueNamesInDirectory(_collection,_oldNames, namesInDir);
				if (namesInDir != null && namesInDir.size() > 0) {
					
					Iterator oldNameItr = _oldNames.iterator();
					Iterator newNameItr =_newNames.iterator();
					while( oldNameItr.hasNext() && newNameItr.hasNext()){
					String oldName = (String)oldNameItr.next();
					String newName = (String)newNameItr.next();
					if(namesInDir.contains(oldName)){
						String[] args = new String[] {newName,
						oldName,
						oldName};
						conflictObjsList.add(args);
					}
					}
						
					String[] columnHeaders = new String[] {LBL_COLUMN_MODEL_NEW_NAME,
								 LBL_COLUMN_MODEL_OLD_NAME,
								 LBL_COLUMN_CONFL_OLDMDL};
					showAlertMessage(MSG_NAME_CONFLICTS_IN_SESSION_OR_DIR ,
									 MSG_NAME_CONFLICTS_IN_SESSION_OR_DIR_DETAIL,
									 conflictObjsList,
									 columnHeaders);
					Iterator conflictObjIter = conflictObjsList.iterator();
					while(conflictObjIter.hasNext()){
						String[] errorArgs = (String[])conflictObjIter.next();
						newError(MSG_NAME_CONFLICTS_IN_SESSION_OR_DIR_DETAIL, columnHeaders, errorArgs);	

					}
					
					return false;
				}
			}
			
			// The registry checks run only with the deferred rename toolkit enabled, and they run
			// before the empty-displayed-set test.
			if (connection.isDeferredRenameEnabledByToolkit()){
				Registry rg = sm.getRegistry();
				// Deferred-rename map for the target directory. It is looked up both by current
				// names and by old names, and its values are compared with new names.
				Map map = rg.getDRMapfromRegistry(_collection.getTargetDirectory().getPath());
				Collection curNameConflictWithOldName = new HashSet();
				ArrayList conflictingName = new ArrayList();
				
				

				Iterator iter = _collection.getIteratorAny();
				while (iter.hasNext()) {
					OperationElement elem = (OperationElement) iter.next();
					// Current name built as the CAD name, a dot and the CAD type, the same form
					// used for the map keys.
					String currName = elem.getCADIdentifier().getCADName() + '.' + elem.getCADIdentifier().getCADType();
					// A current model name that is a key of the map produces a two-column row
					// {current name, mapped value}; any such row fails validation.
					if (map.containsKey(currName)){
						curNameConflictWithOldName.add(currName);
						conflictingName.add(map.get(currName));
						String[] args = new String[] {currName,
						 (String)map.get(currName)};
                        conflictObjsList.add(args);
					}
				}
				
				if(conflictObjsList.size()>0){

					String[] columnHeaders = new String[] {LBL_COLUMN_MODEL_NEW_NAME,
								 LBL_COLUMN_MODEL_OLD_NAME};
					showAlertMessage(MSG_NAME_CONFLICTS_IN_SESSION_OR_DIR ,
									 MSG_NAME_CONFLICTS_IN_SESSION_OR_DIR_DETAIL,
									 conflictObjsList,
									 columnHeaders);
					// multicolumn generateError here
					Iterator conflictObjIter = conflictObjsList.iterator();
					while(conflictObjIter.hasNext()){
						String[] errorArgs = (String[])conflictObjIter.next();
						newError(MSG_NAME_CONFLICTS_IN_SESSION_OR_DIR_DETAIL, columnHeaders, errorArgs);	

				}
			
					return false;
					
				}
				// Reaching this point means no row was added above; the lists are cleared before
				// the next check reuses them.
				conflictObjsList.clear();
				conflictingName.clear();
				if(_oldNames.size()>0)
				{

					/*
					 * An old name that is already in the DR map of the target directory
					 * must map to the same new name.
					 */

					Iterator oldNameItr = _oldNames.iterator();
					Iterator newNameItr =_newNames.iterator();
					while( oldNameItr.hasNext() && newNameItr.hasNext()){
					String newName = (String)newNameItr.next();
					String oldName = (String)oldNameItr.next();
					// The new name must equal the mapped value, ignoring case. For example, with
					// map {A → X}, old A paired with new x passes, while old A paired with Y adds
					// the row {Y, A, X}.
					if (map.containsKey(oldName) && !newName.equalsIgnoreCase((String)map.get(oldName))){
						String[] args = new String[] {newName,
						 oldName,
						 (String)map.get(oldName)};
                        conflictObjsList.add(args);
					}
					}

					if(conflictObjsList.size()>0){

						String[] columnHeaders = new String[] {LBL_COLUMN_MODEL_NEW_NAME,
									 LBL_COLUMN_MODEL_OLD_NAME, LBL_COLUMN_CONFL_OLDMDL};
						showAlertMessage(MSG_NAME_CONFLICTS_IN_SESSION_OR_DIR ,
										 MSG_NAME_CONFLICTS_IN_SESSION_OR_DIR_DETAIL,
										 conflictObjsList,
										 columnHeaders);
						// multicolumn generateError here
						Iterator conflictObjIter = conflictObjsList.iterator();
						while(conflictObjIter.hasNext()){
							String[] errorArgs = (String[])conflictObjIter.next();
							newError(MSG_NAME_CONFLICTS_IN_SESSION_OR_DIR_DETAIL, columnHeaders, errorArgs);	

					}
			
						return false;

				}
				}
			}
			
			// Once the registry checks pass, nothing displayed means the remaining checks are
			// skipped and true is returned.
			if(inDirectDisplayElems.size()==0)
				return result;
			
			namesInSession = new HashSet();
			// New-name checks run only without the toolkit. A new name already in session is
			// listed in a single-column table and fails the open.
			if (_newNames != null && _newNames.size() > 0 && !connection.isDeferredRenameEnabledByToolkit()) {
				cad.findNamesInSession(_newNames, namesInSession);
				if (namesInSession != null && namesInSession.size() > 0) {
					MessagePrinter mp = new ListPrinter(MSG_CURR_NAME_EXISTS_IN_SESSION_DETAIL,namesInSession,
							new String[] {LBL_COLUMN_MODEL});
					ah.alert(AlertHandler.ERROR, MSG_CURR_NAME_EXISTS_IN_SESSION, mp);
					result = false;
					// Error recorded without arguments; the names appear only in the alert.
					newError(MSG_CURR_NAME_EXISTS_IN_SESSION, null);
					return result;
				}
			}
			
			namesInDir = new HashSet();
			if (_newNames != null && _newNames.size() > 0 && !connection.isDeferredRenameEnabledByToolkit()) {
				cad.findNamesInDirectory(_collection,_newNames, namesInDir);
				if (namesInDir != null && namesInDir.size() > 0) {
					MessagePrinter mp = new ListPrinter(MSG_CURR_NAME_EXISTS_IN_DIRECTORY_DETAIL,namesInDir,
							new String[] {LBL_COLUMN_MODEL});
					ah.alert(AlertHandler.ERROR, MSG_CURR_NAME_EXISTS_IN_DIRECTORY, mp);
					result = false;
					newError(MSG_CURR_NAME_EXISTS_IN_DIRECTORY, null);
					return result;
				}
			}
			
			// Any operand dependency that only a cloned family table instance has (and its
			// non-cloned generic lacks) blocks the open.
			Collection assyInstOnlyDeps = getAssemblyInstanceOnlyDependencies();
			if (assyInstOnlyDeps.size() > 0) {
				MessagePrinter mp = new ListPrinter(MSG_CONFLICT_DUE_TO_AFI_CLONE_DETAIL,assyInstOnlyDeps,
						new String[] {LBL_COLUMN_MODEL});
				ah.alert(AlertHandler.ERROR, MSG_CONFLICT_DUE_TO_AFI_CLONE, mp);
				result = false;
				newError(MSG_CONFLICT_DUE_TO_AFI_CLONE, null);
				return result;
			}
			
			// Must run before changeInterchangeRelation, which rewrites the children's relations
			// that getConflictingInterchangeParts reads. This step does not fail validation: it
			// raises an INFO alert, marks the parts as non-operands and prompts for new names.
			Collection dupIcAsm = getDuplicatedInterchangeAssemblies(_collection);
			Collection confParts = getConflictingInterchangeParts(_collection,dupIcAsm);
			if (confParts.size() > 0) {
				MessagePrinter mp = new ListPrinter(MSG_CONFLICT_DUE_TO_INTERCHANGE_CLONE_DETAIL,confParts,
						new String[] {LBL_COLUMN_MODEL});
				ah.alert(AlertHandler.INFO, MSG_CONFLICT_DUE_TO_INTERCHANGE_CLONE, mp);
				changeInterchangeRelation(_collection,dupIcAsm);
			}
			
			// With every check passed, an informational table lists each deferred rename to be
			// resolved, and the open continues.
			if (_oldNamesWithParent != null && _oldNamesWithParent.size() > 0
					) {
				String[] columnHeadersName = new String[] {LBL_COLUMN_PARENT_MODEL,
														   LBL_COLUMN_CHILD_MODEL,
														   LBL_COLUMN_CHILD_MODEL_OLD_NAME};
				
				DetailMessageData detailMessageData = new DetailMessageData(MSG_DEFERRED_RENAME_RESOLVE_DETAIL, columnHeadersName);
				Iterator iter = this._oldNamesWithParent.iterator();
				while (iter.hasNext()) {
					Object[] rowValues = (Object[])iter.next();
                    detailMessageData.addRowDataInDetailTable(rowValues);
				}
				
				ah.alert(AlertHandler.INFO, MSG_DEFERRED_RENAME_RESOLVE, detailMessageData);
			}
			
			return result;
		} catch (CADPDMException ex) {
			// Also covers errors wrapped by the fetch step; the exception is logged twice, once
			// alone and once with the message.
			newError(MSG_ERROR, null);
			LogHolder.log(ex);
			LogHolder.log(Log.ERROR,
					"Error while Validating Deferred Rename conditions during open", ex);
			return false;
		} catch (UserCancelException ex) {
			// changeInterchangeRelation declares this exception; a cancel fails validation with
			// its own key.
			newError(MSG_USER_CANCELLED_ERROR, null);
			LogHolder.log(Log.ERROR
					, "User Cancelled while validating for Deferred Rename conditions", ex);
			return false;
		}
	}
    
    // Shows an alert with the conflicting object details as rows of a multi-column table
    private void showAlertMessage(String shortMsg, String detailedMsg, Collection conflictingObjDetails,String[] columnHeaders){
    	// Each element of the collection must be an Object[] row with as many cells as there are
    	// headers. The alert is always at ERROR level, and callers record their errors separately.
    	ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();
        DetailMessageData detailMessageData = new DetailMessageData(detailedMsg, columnHeaders);
        Iterator iterator = conflictingObjDetails.iterator();
        while (iterator.hasNext()) {
          detailMessageData.addRowDataInDetailTable((Object[])iterator.next());
          
        }
        ah.alert(AlertHandler.ERROR, shortMsg, detailMessageData);
    }
    /**
     * Description: collects the operand dependencies of the non-cloned children of the given
     * 		interchange assemblies (and their operand children), marks them as non-operands
     * 		and returns them.
     */	
	public Collection getConflictingInterchangeParts(
			OperationCollection c, Collection dupIcAsm) throws CADPDMException {
		// Works in two phases. First, for each non-cloned child of a cloned interchange assembly,
		// the child goes into toInclude and its operand children go into toExclude. Then each
		// excluded element, and its operand children not in toInclude, become results and lose the
		// operand flag. For example, assembly A has non-cloned child P, and P has operand children
		// Q and R, where R has operand child S; the result is {Q, R, S}, unless S is itself in
		// toInclude.
		Collection result = new HashSet();
		Iterator resIter = dupIcAsm.iterator();
		Collection toInclude = new HashSet();
		Collection toExclude = new HashSet();
		ServiceManager sm = ServiceManagerHolder.get();
		SOAMetadataMediator metadataMediator = (SOAMetadataMediator)sm.getMediator(SOAMetadataMediator.class);
		
		while (resIter.hasNext()) {
			OperationElement icAsm = (OperationElement) resIter.next();
			CADRelation[] rels = icAsm.getNonMasterRelations();
			for (int r = 0; r < rels.length; r++) {
				CADIdentifier childId = rels[r].getChild();
				OperationElement icChild = c.getAny(childId);
				if (!metadataMediator.getIsCloned(icChild))
				{
					if(toInclude.contains(icChild)==false)
						toInclude.add(icChild);
					//get dep of icChild and put operand children in exclude set
					CADRelation[] childRels = icChild.getNonMasterRelations();
					for (int n = 0; n < childRels.length; n++) {
						CADIdentifier childOfChildId = childRels[n].getChild();
						OperationElement childOfChildElem = c.getAny(childOfChildId);
						if (!childOfChildElem.isOperand()) continue;
							if (!toExclude.contains(childOfChildElem))
								toExclude.add(childOfChildElem);
					}
				}
			}
		}
		Iterator toExcludeIter = toExclude.iterator();
		while (toExcludeIter.hasNext()) {
			OperationElement elem = (OperationElement) toExcludeIter.next();
			result.add(elem);
			// Clearing the flag removes the element from later operand iterators, such as those in
			// the checks that follow.
			elem.setOperand(false);
			CADRelation[] rels = elem.getNonMasterRelations();
			for (int nn = 0; nn < rels.length; nn++) {
				OperationElement cElem = c.getAny(rels[nn].getChild());
				// Goes only one level below an excluded element; grandchildren are not visited.
				if (cElem.isOperand() && !result.contains(cElem) && !toInclude.contains(cElem)){
					result.add(cElem);
					cElem.setOperand(false);

				}
			}
			
		}
		
		return result;
		
	}
	/**
	 * Description: 
	 * 		- relinks the non-cloned part children of the given interchange assemblies: a relation to
	 * 		another interchange assembly is replaced by one to the parent assembly, keeping the old name.
	 * 		- prompts the user for a new name for each of these parts.
	 */
	public boolean changeInterchangeRelation(OperationCollection c, Collection dupIcAsm) throws CADPDMException, UserCancelException {
		// Returns true once every collected part has an accepted name; no path here returns false.
		boolean result = false;
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getAlertHandler();
		Iterator resIter = dupIcAsm.iterator();
		
		List newNameReqElems = new ArrayList();
		SOAMetadataMediator metadataMediator = (SOAMetadataMediator)sm.getMediator(SOAMetadataMediator.class);
		
		while (resIter.hasNext()) {
			OperationElement icAsm = (OperationElement) resIter.next();
			CADRelation[] rels = icAsm.getNonMasterRelations();
			for (int r = 0; r < rels.length; r++) {
//				check child is part 
				CADIdentifier childId = rels[r].getChild();
				// Only part children of the cloned assembly are relinked and renamed.
				if (childId.getCADType() != PEModelHelper.PRT_TYPE) continue;
				OperationElement icChild = c.getAny(childId);
				if (!metadataMediator.getIsCloned(icChild))
				{
					newNameReqElems.add(icChild);
					CADRelation[] childRels = icChild.getNonMasterRelations();
					// The relations are saved, cleared and re-added one by one, and the
					// all-relations flag is read after clearing and restored after the rebuild.
					icChild.clearRelations();
					boolean hasAllRel = icChild.hasAllRelations();
					for (int n = 0; n < childRels.length; n++) {
						CADIdentifier childOfChildId = childRels[n].getChild();
						OperationElement childOfChildElem = c.getAny(childOfChildId);
						// A relation to a different interchange assembly is replaced by a new
						// relation built from icAsm's identifier, with the old name set to the
						// replaced child's name, a dot and its type. All other relations are
						// re-added unchanged.
						if(isInterchangeAssembly(childOfChildElem) && !childOfChildElem.equals(icAsm)){
							CADRelation rel = sm.newCADRelation(icAsm.getCADIdentifier());
							String oldName = childRels[n].getChild().getCADName()+'.'+childRels[n].getChild().getCADType();
							rel.setOldName(oldName);
							icChild.addRelation(rel);
						}
						else{
						icChild.addRelation(childRels[n]);
						}


					}
					icChild.setAllRelations(hasAllRel);
				}
					
																	
			}
		}
		
		// Prompts once per relinked part, in the order the parts were collected.
		Iterator elemIter = newNameReqElems.iterator();
		while(elemIter.hasNext()){
			OperationElement icChild = (OperationElement) elemIter.next();
			boolean isGoodName = false;
			// keep prompting until a name not used by another model of the collection is entered
			String msg = ServiceManagerHolder.get().getResourceBundle().getString(MSG_DEFERRED_RENAME_MODEL_NAME)+" "+icChild.getCADIdentifier();
			while(!isGoodName)
			{
				// A new frame, shown and then hidden, is created as the dialog owner on each
				// attempt.
				AbstractFrame parent = new AbstractFrame();
				parent.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				parent.setVisible(true);
				parent.setVisible(false);
				// A null result from cancel or close leaves isGoodName false, so the prompt
				// appears again.
				String newMdlName = (String) JOptionPane.showInputDialog(
						parent,
						msg,
						null,
						JOptionPane.INFORMATION_MESSAGE,
						null,
						null,
						null);
				if(newMdlName!=null){
					// The name is uppercased and stored on the element before the uniqueness test,
					// so a rejected name is overwritten by the next attempt. For example, typing
					// bolt2 stores BOLT2 and looks up BOLT2 with the part's type; if the
					// collection already has it, the prompt repeats.
					newMdlName = newMdlName.toUpperCase();
					((PEOperationElement)icChild).setNewNameForInterChangeComp(newMdlName);
					String type = icChild.getCADIdentifier().getCADType().getString();
					CADIdentifier newId = new PEIdentifier(newMdlName,type);
					OperationElement tmpNewElem = c.getAny(newId);
					if(tmpNewElem == null){isGoodName = true;}
				}
				msg = "Please enter a valid new Model name for this part "+icChild.getCADIdentifier();
			}
			
		}
		result = true;
		return result;
	}
									
	/**
	 * Description: to get cloned Interchange Assembly under given collection
	 */
	public Collection getDuplicatedInterchangeAssemblies(OperationCollection c) throws CADPDMException {
		// Operands only; the cheap clone flag is tested before the subtype lookup.
		Collection result = new HashSet();
		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		ServiceManager sm = ServiceManagerHolder.get();
		SOAMetadataMediator metadataMediator = (SOAMetadataMediator)sm.getMediator(SOAMetadataMediator.class);
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
			if (!metadataMediator.getIsCloned(elem)) continue;
			if(!isInterchangeAssembly(elem)) continue;
			result.add(elem);
		}
		
		return result;
	}
	 
	/**
	 * Description: to check whether given element is of subtype Interchange Assembly
	 */
	private boolean isInterchangeAssembly(OperationElement elem) {
		// True only if a subtype string equals "Interchange Assembly" exactly, case included. A
		// null subtype array or a CADPDMException, which is logged, gives false.
		boolean result = false;
		ServiceManager sm = ServiceManagerHolder.get();
		SOAMetadataMediator metadataMediator = (SOAMetadataMediator)sm.getMediator(SOAMetadataMediator.class);
		try {
			String[] subTypes=metadataMediator.getSubTypesfromTC(elem);
			if(subTypes != null){
				for(int i=0; i< subTypes.length; i++)
					if(subTypes[i].equals("Interchange Assembly")) {
						result = true;
						return result;
					}
				return result;
			}
		} catch (CADPDMException ex) {
			LogHolder.log(ex);
		}
		
		return result;
	}
	
	/**
	 * Description: for each cloned family table instance that is a BOM parent and whose top generic
	 * is not cloned, collects the ids of its operand dependencies that the top generic does not have
	 * and that are masters or cloned family table instances.
	 */
	private Collection getAssemblyInstanceOnlyDependencies() throws CADPDMException {
		Collection result = new HashSet();
		ServiceManager sm = ServiceManagerHolder.get();
		Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
		SOAMetadataMediator metadataMediator = (SOAMetadataMediator)sm.getMediator(SOAMetadataMediator.class);
		
		while (iter.hasNext()) {
			OperationElement fElem = (OperationElement) iter.next();
			// no need to process non cloned or self instance
			if (!SOABOMHelper.isBOMParent(fElem) || fElem.isMaster() || !metadataMediator.getIsClonedFT(fElem))
				continue;
			Collection childIdsOfInst = getNonMasterDependencies(fElem);
//			 get the generic element for the given item instance and then get the non master dep
			OperationElement topGenElem = _collection.getMaster(fElem);
			// When the generic is cloned too, the instance is not compared.
			if (metadataMediator.getIsClonedFT(topGenElem))
				continue;
			Collection childIdsOfTopGen = getNonMasterDependencies(topGenElem);
			Iterator iter1 = childIdsOfInst.iterator();
			while (iter1.hasNext()) {
				CADIdentifier id = (CADIdentifier) iter1.next();
				// Uses get rather than getAny, unlike the other lookups here.
				OperationElement childElem = _collection.get(id);
				if (!childElem.isOperand()) continue;
				if (childIdsOfTopGen.contains(id))
					continue;
				//check if its a cloned family table instance
				if(!childElem.isMaster()&& metadataMediator.getIsClonedFT(childElem)){
					if (!result.contains(id))
						result.add(id);
					continue;
				}
				if(childElem.isMaster()){
					if (!result.contains(id))
						result.add(id);
				}
			}
		}
		return result;
		
	}
	
	/**
	 * Description: to get non master dependency identifiers only  of given element
	 */
	public Collection getNonMasterDependencies(OperationElement elem) {
		// Child identifiers in a HashSet, so callers' contains tests rely on CADIdentifier
		// equality.
		Collection result = new HashSet();
		CADRelation[] rels = elem.getNonMasterRelations();
		for (int i = 0, n = rels.length; i < n; i++)
			result.add(rels[i].getChild());
		return result;
	}
	/**
	 * Collects the old and new names of the deferred renames of the collection and checks
	 * whether deferred rename is allowed for this open. The displayed elements and their
	 * dependencies are added to inDirectDisplayElems.
	 */
	public boolean validDeferredRenameModelsFetched(Collection inDirectDisplayElems)
		throws CADPDMException {
		// A false result comes only from the open-BOM, simplified representation and
		// unopened-parent checks.
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		Collection inDirectDisplayElemsTemp = new HashSet();
		SOAConnection connection = (SOAConnection)sm.getPDMConnection();
		AlertHandler ah = sm.getAlertHandler();
		
		// The same gate as validate, so a direct caller gets true with nothing filled.
		if(!connection.isDeferredRenameEnabledOnOpen())
			return result;
		
		try {
			SOAMetadataMediator metadataMediator = (SOAMetadataMediator)sm.getMediator(SOAMetadataMediator.class);
			// Runs before the relation walks below so that they see the populated local children.
			metadataMediator.getRelMetaData(_collection.toArray()); // to populate all local children in the mdl relations
			inDirectDisplayElemsTemp = getIndirectDisplayedElements();
			
			// Appends into the five fields; the family table renames are added right after, and
			// both must be in place before _justParents is tested below.
			CADRelationAnalyzer.getOldNames(_collection,_oldNames,_oldNamesWithParent,_justParents,_newNames,
					_oldNamesOfOperands);
			this.addFamilyTableRenames();
			DependencyAction da = _collection.getDependencyAction();
			// Deferred rename is not allowed for an open BOM condition
			if(da.isOpenBOMOrSendFromPSE() && this._justParents.size() > 0)
			{
				 // The table lists every row of _oldNamesWithParent, and the error is recorded
				 // under the user-cancel key.
				 String[] columnHeadersName = new String[] {LBL_COLUMN_PARENT_MODEL,
						   LBL_COLUMN_CHILD_MODEL,
						   LBL_COLUMN_CHILD_MODEL_OLD_NAME};

				 DetailMessageData detailMessageData = new DetailMessageData (MSG_DEFERRED_RENAME_OPEN_BOM_NOT_ALLOWED_DETAIL, columnHeadersName);
				 Iterator iter = this._oldNamesWithParent.iterator();
					while (iter.hasNext()) {
						Object[] rowValues = (Object[])iter.next();
						detailMessageData.addRowDataInDetailTable(rowValues);
					}
				 ah.alert(AlertHandler.ERROR, MSG_DEFERRED_RENAME_OPEN_BOM_NOT_ALLOWED, detailMessageData);
				 this.newError(MSG_USER_CANCELLED_ERROR, null);
				 result = false;
//				 return false for marking this operation unsuccessful
				 return result;
			}
//			If the deferred rename toolkit is enabled, simplified representations are not checked.
			if(!connection.isDeferredRenameEnabledByToolkit())
			{
				// With any old names present, a non-zero simplified representation type blocks the
				// open.
				if (_oldNames.size() > 0 && _collection instanceof PECheckOutCollection) {
					int sr = ((PECheckOutCollection)_collection).getSimpRepType();
					if (sr != 0){
						ah.alert(AlertHandler.ERROR, MSG_DEFERRED_RENAME_SIMPREP_NOT_ALLOWED);
						this.newError(MSG_USER_CANCELLED_ERROR, null);
						result = false;
						return result;
					}
				}
			}
			
			Collection mayNotResolved = new HashSet();
			// Parents with renames that are neither displayed nor a dependency of a displayed
			// element.
			Iterator iter = this._justParents.iterator();
			while (iter.hasNext()) {
				OperationElement eo = (OperationElement)iter.next();
				if (!inDirectDisplayElemsTemp.contains(eo))
					mayNotResolved.add(eo);
			}
			
//			If the deferred rename toolkit is enabled, the Open All check is bypassed.
			if(!connection.isDeferredRenameEnabledByToolkit())
			{
			// Open All lets unopened parents pass. On failure this branch does not return, so the
			// displayed elements are still added and false is returned.
			if (mayNotResolved.size() > 0 
					&& !((PECheckOutCollection)_collection).isOpenAll()) 
			{
				String[] columnHeadersName = new String[] {LBL_COLUMN_PARENT_MODEL,
						   							       LBL_COLUMN_CHILD_MODEL,
														   LBL_COLUMN_CHILD_MODEL_OLD_NAME};
			
				DetailMessageData detailMessageData = new DetailMessageData (MSG_DEFERRED_RENAME_PARENT_NOT_OPENED_DETAIL, columnHeadersName);
				Iterator iterator = this._oldNamesWithParent.iterator();
				while (iterator.hasNext()) {
					String[] rowValues = (String[])iterator.next();
					detailMessageData.addRowDataInDetailTable(rowValues);
				}
				
				ah.alert(AlertHandler.ERROR, MSG_DEFERRED_RENAME_PARENT_NOT_OPENED, detailMessageData);
				this.newError(MSG_USER_CANCELLED_ERROR, null);
				result = false;
		}
			}
			
			// Reached unless an early return fired; the caller's set then holds every displayed
			// element and dependency.
			inDirectDisplayElems.addAll(inDirectDisplayElemsTemp);
			return result;
		} catch (CADPDMException ex) {
			// Wrapped with the validation message; validate catches it and records MSG_ERROR.
			throw new CADPDMException(
					"Error while Validating Deferred Rename conditions during open",
					ex);
		} 
		 
	}
	/**
	 * Get the displayed elements of the collection and all their dependencies
	 */
	public Collection getIndirectDisplayedElements() {
		// Displayed elements are appended without a membership test, while addChildren adds each
		// child only when it is not already present.
		Collection result = new ArrayList();
		Iterator dispIter = IteratorHelper.newDisplayIterator(_collection.getIterator());
		while (dispIter.hasNext()) {
			OperationElement directDispElem = (OperationElement)dispIter.next();
			result.add(directDispElem);
			addChildren(directDispElem,result);
		}
		
		return result;
		
	}
	/**
	 * Adds the renames of FamilyTable components to the old names and parents.
	 */
	private void addFamilyTableRenames() {
		// Only containers flagged for a special operation and holding names contribute. They add
		// old names and summary rows but no new names.
		Iterator iter = _collection.getIterator();
		while (iter.hasNext()) {
			SOAOperationElement elem = (SOAOperationElement)iter.next();
			FamilyTableContainer ftc = elem.getFamilyTableContainer();
			if(ftc != null && ftc.getSpecialOpNeeded() &&
					!ObjectUtil.isEmpty(ftc.getAllNames())){
				//Add to old Names
				_oldNames.addAll(ftc.getAllNames());
				// Add to Old parent
				_oldNamesWithParent.addAll(ftc.getRenameSummary());
				// Add to justParents
				_justParents.add(elem);
			}
		}
		
	}

	/**
	 * Recursively adds the dependencies of elem found in the collection to dispElems.
	 */
	private void addChildren(OperationElement elem, Collection dispElems) {
		// Walks getRelations (not only the non-master relations) depth first. The contains test
		// stops repeats and cycles, and children missing from the collection are skipped. For
		// example, with A→B→C and A→C, C is added once.
		CADRelation[] rels = elem.getRelations();
		for (int i = 0; i < rels.length; i++) {
			OperationElement e = _collection.getAny(rels[i].getChild());
			if (e != null && !dispElems.contains(e)) {
				dispElems.add(e);
				addChildren(e,dispElems);
			}
		}		
	}
	/**
	 * This is used for non GUI Application simulation by the users
	 */
	public boolean validateWoGUI() {
		// Follows validate but logs instead of alerting. It has no registry-map checks, tests for
		// an empty displayed set right after fetching, and checks old names in session without
		// testing for an active session.
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		SOAConnection connection = (SOAConnection)sm.getPDMConnection();
		
		if(!connection.isDeferredRenameEnabledOnOpen()){
			return result;
		}
		try {
			Collection inDirectDisplayElems = new HashSet();
			result = validDeferredRenameModelsFetchedWoGUI(inDirectDisplayElems);
			if (!result) { 
				return result;
			}
			
			// Nothing displayed means every name check is skipped and the result is true.
			if(inDirectDisplayElems.size()==0)
				return result;

		
		
			Collection namesInSession = new HashSet();
			CADOperationHandler cad = sm.getCADOperationHandler();
			
			if(_oldNames!=null && _oldNames.size() > 0){
				// Any old name already in session fails validation; the names go only to the log.
				cad.findNamesInSession(_oldNames, namesInSession);
				if (namesInSession != null && namesInSession.size() > 0) {
					LogHolder.log(Log.ERROR, MSG_OLD_NAME_EXISTS_IN_SESSION);
					LogHolder.log(Log.INFO, MSG_OLD_NAME_EXISTS_IN_SESSION_DETAIL+namesInSession+"\n");
					result = false;
					newError(MSG_OLD_NAME_EXISTS_IN_SESSION, null);
					return result;
				}
			}
			
			
			
			
			Collection namesInDir = new HashSet();
			if(_oldNames!=null && _oldNames.size() > 0){
				// Uses findNamesInDirectory for old names, where validate uses
				// findUniqueNamesInDirectory.
				cad.findNamesInDirectory(_collection,_oldNames, namesInDir);
				if (namesInDir != null && namesInDir.size() > 0) {
					LogHolder.log(Log.ERROR, MSG_OLD_NAME_EXISTS_IN_DIRECTORY);
					LogHolder.log(Log.INFO, MSG_OLD_NAME_EXISTS_IN_DIRECTORY_DETAIL+namesInDir+"\n");
					result = false;
					newError(MSG_OLD_NAME_EXISTS_IN_DIRECTORY, null);
					return result;
				}
			}
			
			namesInSession = new HashSet();
			// Unlike validate, the new-name checks here are not conditioned on the toolkit.
			if (_newNames != null && _newNames.size() > 0) {
				cad.findNamesInSession(_newNames, namesInSession);
				if (namesInSession != null && namesInSession.size() > 0) {
					LogHolder.log(Log.ERROR, MSG_CURR_NAME_EXISTS_IN_SESSION);
					LogHolder.log(Log.INFO, MSG_CURR_NAME_EXISTS_IN_SESSION_DETAIL+namesInSession+"\n");
					result = false;
					newError(MSG_CURR_NAME_EXISTS_IN_SESSION, null);
					return result;
				}
			}

			namesInDir = new HashSet();
			if (_newNames != null && _newNames.size() > 0) {
				cad.findNamesInDirectory(_collection,_newNames, namesInDir);
				if (namesInDir != null && namesInDir.size() > 0) {
					LogHolder.log(Log.ERROR, MSG_CURR_NAME_EXISTS_IN_DIRECTORY);
					LogHolder.log(Log.INFO, MSG_CURR_NAME_EXISTS_IN_DIRECTORY_DETAIL+namesInDir+"\n");
					result = false;
					newError(MSG_CURR_NAME_EXISTS_IN_DIRECTORY, null);
					return result;
				}
			}
			
			Collection assyInstOnlyDeps = getAssemblyInstanceOnlyDependencies();
			if (assyInstOnlyDeps.size() > 0) {
				LogHolder.log(Log.ERROR, MSG_CONFLICT_DUE_TO_AFI_CLONE);
				LogHolder.log(Log.INFO, MSG_CONFLICT_DUE_TO_AFI_CLONE_DETAIL+assyInstOnlyDeps+"\n");
				result = false;
				newError(MSG_CONFLICT_DUE_TO_AFI_CLONE, null);
				return result;
			}
			
			Collection dupIcAsm = getDuplicatedInterchangeAssemblies(_collection);
			Collection confParts = getConflictingInterchangeParts(_collection,dupIcAsm);
			if (confParts.size() > 0) {
				LogHolder.log(Log.ERROR, MSG_CONFLICT_DUE_TO_INTERCHANGE_CLONE);
				LogHolder.log(Log.INFO, MSG_CONFLICT_DUE_TO_INTERCHANGE_CLONE_DETAIL+confParts+"\n");
				 // changeInterchangeRelation still opens input dialogs for the new part names.
				 changeInterchangeRelation(_collection,dupIcAsm);
			}
//			validate old names used in operation against required new names
			Collection usedOldNames = CADRelationAnalyzer.getNewNamesWhichAreRequiredOldNames(this._collection,this._oldNamesOfOperands);
			if (usedOldNames != null && usedOldNames.size() > 0){
					LogHolder.log(Log.ERROR, MSG_OLD_NAME_USED_IN_OPERATION);
					LogHolder.log(Log.INFO, MSG_OLD_NAME_USED_IN_OPERATION_DETAIL+usedOldNames+"\n");
					result = false;
					newError(MSG_OLD_NAME_USED_IN_OPERATION, null);
					return result;
			}
			
			// Informational only; the rows are logged through the collection's toString.
			if (_oldNamesWithParent != null && _oldNamesWithParent.size() > 0) {
				
				LogHolder.log(Log.INFO, MSG_DEFERRED_RENAME_RESOLVE);
				LogHolder.log(Log.INFO, MSG_DEFERRED_RENAME_RESOLVE_DETAIL+_oldNamesWithParent+"\n");
			}
			
			return result;
		} catch (CADPDMException ex) {
			newError(MSG_ERROR, null);
			LogHolder.log(Log.ERROR,
					"Error while Validating Deferred Rename conditions during open", ex);
			return false;
		} catch (UserCancelException ex) {
			// A cancel is recorded under MSG_ERROR here, not the user-cancel key used by validate.
			newError(MSG_ERROR, null);
			LogHolder.log(Log.ERROR
					, "User Cancelled while validating for Deferred Rename conditions", ex);
			return false;
		}
	}
	
	
	/**
	 * Same as validDeferredRenameModelsFetched, but reports to the log instead of alerts;
	 * parents that are not opened are only logged.
	 */
	public boolean validDeferredRenameModelsFetchedWoGUI(Collection inDirectDisplayElems)
		throws CADPDMException {
		// Unlike the GUI version, it has no open-BOM check, always checks simplified
		// representations, and only warns about unopened parents.
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		Collection inDirectDisplayElemsTemp = new HashSet();
		SOAConnection connection = (SOAConnection)sm.getPDMConnection();
		
		if(!connection.isDeferredRenameEnabledOnOpen()){
			return result;
		}
		
		try {
			SOAMetadataMediator metadataMediator = (SOAMetadataMediator)sm.getMediator(SOAMetadataMediator.class);
			metadataMediator.getRelMetaData(_collection.toArray()); // to populate all local children in the mdl relations
			inDirectDisplayElemsTemp = getIndirectDisplayedElements();
			
			
			CADRelationAnalyzer.getOldNames(_collection,_oldNames,_oldNamesWithParent,_justParents,_newNames,
					_oldNamesOfOperands);
			this.addFamilyTableRenames();
			
			// A non-zero simplified representation type with any old names is the only failure
			// this method returns.
			if (_oldNames.size() > 0 && _collection instanceof PECheckOutCollection) {
				int sr = ((PECheckOutCollection)_collection).getSimpRepType();
				if (sr != 0){
						LogHolder.log(Log.ERROR
								,MSG_DEFERRED_RENAME_SIMPREP_NOT_ALLOWED);
						this.newError(MSG_USER_CANCELLED_ERROR, null);
						
						return false;
				}
			}
			
			Collection mayNotResolved = new HashSet();
			Iterator iter = this._justParents.iterator();
			while (iter.hasNext()) {
				OperationElement eo = (OperationElement)iter.next();
				if (!inDirectDisplayElemsTemp.contains(eo))
					mayNotResolved.add(eo);
			}
			if (mayNotResolved.size() > 0) 
			{
					LogHolder.log(Log.WARNING, MSG_DEFERRED_RENAME_PARENT_NOT_OPENED);
					LogHolder.log(Log.INFO, MSG_DEFERRED_RENAME_PARENT_NOT_OPENED_DETAIL+mayNotResolved+"\n");
			
				// Unopened parents are logged as a warning and still pass.
				result = true;
			}

			
			inDirectDisplayElems.addAll(inDirectDisplayElemsTemp);
			return result;
		} catch (CADPDMException ex) {
			// Wrapped the same way as in the GUI version; validateWoGUI catches it and records
			// MSG_ERROR.
			throw new CADPDMException(
					"Error while Validating Deferred Rename conditions during open",
					ex);
		} 
		 
	}
}
