package com.solneno.cadpdm;

import com.solneno.gui.DetailMessageData;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Validate whether CAD models being checked-in are
 * coming from user's current workspace.
 */
public class CurrentWorkspaceValidator extends AbstractValidator 
{
		
	private static final String MSG_MODELS_NOT_FROM_CURRENT_WORKSPACE_DETAILED_MESSAGE = "com.solneno.cadpdm.CurrentWorkspaceValidator.msgModelsNotFromCurrentWorkspaceDetailedMessage";
	private static final String MSG_MODELS_NOT_FROM_CURRENT_WORKSPACE_DETAILS = "com.solneno.cadpdm.CurrentWorkspaceValidator.msgModelsNotFromCurrentWorkspaceDetails";
	private static final String LABEL_COLUMN_OBJECT = "com.solneno.cadpdm.CurrentWorkspaceValidator.lblColObject";
	private static final String LABEL_COLUMN_FILENAME = "com.solneno.cadpdm.CurrentWorkspaceValidator.lblColFileName";
	private static final String LABEL_COLUMN_WORKSPACE_OR_PATH = "com.solneno.cadpdm.CurrentWorkspaceValidator.lblColWorkspaceOrPathName";
	private static final String LABEL_BUTTON_OK = "com.solneno.cadpdm.CurrentWorkspaceValidator.lblBtnOK";
	
	private CheckInCollection _collection = null;

	
	/**
	 * Creates a validator for the given <code>CheckInCollection</code>
	 * @param collection
	 */
	public CurrentWorkspaceValidator(CheckInCollection collection) {
		_collection = collection;
	}
	
	/**
	 * Validate whether CAD models being checked-in are from user's current workspace.
	 * @return true if any model is not from the current workspace.
	 */
	public boolean validate() 
	{
		boolean isValidationFailed = false;
		
		ServiceManager sm = ServiceManagerHolder.get();
		CacheWorkspaceManager cacheWorkspaceMgr = sm.getCacheWorkspaceManager();
		CADOperationHandler cad = sm.getCADOperationHandler();
		ResourceBundle rb = sm.getResourceBundle();
		String workSpacePath = sm.getConfig().getCacheFolderDirectory();
		String[] columnHeaders = null;
		
		columnHeaders = new String[]{rb.getString(LABEL_COLUMN_OBJECT),
				rb.getString(LABEL_COLUMN_FILENAME),
				rb.getString(LABEL_COLUMN_WORKSPACE_OR_PATH)};
		
		String title = MSG_MODELS_NOT_FROM_CURRENT_WORKSPACE_DETAILS;
		String message = StringUtil.replace(rb, rb.getString(title), 
				new String[] {cacheWorkspaceMgr.getCurrentWorkspaceName()});
		DetailMessageData detailMessageData = new DetailMessageData(message, columnHeaders);
		String[] detailsRow = null;
		
		
		for (Iterator iter = getIteratorOverAllModelsInSession(); iter.hasNext();)
		{
			 OperationElement elem = (OperationElement)iter.next();
			 
			 // Toolbox parts are skipped whatever their location.
			 if (! cad.isToolboxPart(elem))
			 {
				 CADFile cadFile = elem.getCADFile();
				 if(cadFile != null)
				 {
					 Path elemDirectory = Paths.get(cadFile.getParent());
					 // Paths.get does not return null, so this check always passes.
					 if(elemDirectory != null)
					 {
						 // validation will fail if file is not present under currently logged in workspace path.
						 if (! cacheWorkspaceMgr.isFilePathValidForSave(elemDirectory.toString()))
						 {
							 detailsRow = new String[3];
							 detailsRow[0] = elem.toPDMDisplayString();
							 detailsRow[1] = elem.getCADIdentifier().getCADIdForMessage();
							
							Path parentDirectory = elemDirectory.getParent();
							// A folder whose parent is the cache folder is taken to be another
							// workspace, so only its name is shown; any other folder is shown as a
							// full path.
							if(parentDirectory != null && workSpacePath != null
									&& parentDirectory.equals(Paths.get(workSpacePath)))
							{
								// file is not present in current workspace but its in cache folder.
								detailsRow[2] = elemDirectory.getFileName().toString();
							}
							else
							{
								/*file is not present in current workspace and its not in cache folder.
								 * either its under some other configuration or some other path*/
								detailsRow[2] = elemDirectory.toString();
							}
							 detailMessageData.addRowDataInDetailTable(detailsRow);
						 }
					 }
				 }
			 }
		}
		
		// The dialog is shown only if at least one row was added; it offers only an OK button.
		if (detailMessageData.getTableSize() > 0)
		{
			title = MSG_MODELS_NOT_FROM_CURRENT_WORKSPACE_DETAILED_MESSAGE;
			message = StringUtil.replace(rb, rb.getString(title), 
					new String[] {cacheWorkspaceMgr.getCurrentWorkspaceName()});
			sm.getAlertHandler().confirm(AlertHandler.ERROR, message, 
					detailMessageData, new String[]{ rb.getString(LABEL_BUTTON_OK)});
			isValidationFailed = true;
		} 

		return isValidationFailed;
	}
	
	/**
	 * Joins the modified and the unmodified models so every model in the session is checked,
	 * modified ones first.
	 */
	private Iterator<OperationElement> getIteratorOverAllModelsInSession() {
		Iterator<OperationElement> iter = _collection.getIterator();
		List<OperationElement> list = ObjectUtil.asList(iter);
		iter = _collection.getIteratorNonModified();
		list.addAll(ObjectUtil.asList(iter));
		iter = list.iterator();

		return iter;
	}
}
