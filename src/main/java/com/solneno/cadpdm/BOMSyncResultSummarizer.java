/*
 * Builds and shows an information alert that tabulates per-occurrence BOM sync results. The
 * constructor sorts the given result list in place. displayBOMSyncSummary then walks that list and
 * filters each result through isBomSyncResultOfBomLineForDisplay. For each result it keeps, it
 * looks up the parent and child elements in the CheckOutCollection and adds one six-column row.
 * The notes column comes from getErrorMessage when the result carries an error flag, otherwise
 * from a success text. The alert is raised only if at least one row was added.
 */
package com.solneno.cadpdm;

import com.solneno.gui.DetailMessageData;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class BOMSyncResultSummarizer {

	/**
	 * Resource bundle keys resolved through the service manager. This one is filled by
	 * StringUtil.replace with the replacing child's ID first and the replaced child's ID second.
	 */
	private static final String MSG_REPLACE_ACTION_CHILD_MODEL_NAME = "com.solneno.cadpdm.BOMSyncResultSummarizer.msgReplaceActionChildModelName";
	private static final String MSG_ACTION_NOT_POSIBLE_TOOLBOX_MODEl = "com.solneno.cadpdm.BOMSyncResultSummarizer.msgActionNotPossibleForToolBoxModel";
	private static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_PARENT_OBJECT = "com.solneno.cadpdm.BOMSyncResultSummarizer.msgTCBomModificationDtlColumnParentObject";
	private static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_PARENT_MODEL = "com.solneno.cadpdm.BOMSyncResultSummarizer.msgTCBomModificationDtlColumnParentModel";
	private static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_BOM_ACTION = "com.solneno.cadpdm.BOMSyncResultSummarizer.msgTCBomModificationDtlColumnBOMAction";
	private static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_CHILD_OBJECT = "com.solneno.cadpdm.BOMSyncResultSummarizer.msgTCBomModificationDtlColumnChildObject";
	private static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_CHILD_MODEL = "com.solneno.cadpdm.BOMSyncResultSummarizer.msgTCBomModificationDtlColumnChildModel";
	private static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_NOTES = "com.solneno.cadpdm.BOMSyncResultSummarizer.msgTCBomModificationDtlColumnNotes";
	private static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_NOTES_SUCCESS = "com.solneno.cadpdm.BOMSyncResultSummarizer.msgTCBomModificationDtlColumnNoteSucess";
	private static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_NOTES_FAILED = "com.solneno.cadpdm.BOMSyncResultSummarizer.msgTCBomModificationDtlColumnNoteFailed";		
	private static final String MSG_TC_BOM_MODIFICATION = "com.solneno.cadpdm.BOMSyncResultSummarizer.msgTCBomModification";
	private static final String MSG_TC_BOM_MODIFICATION_DTL = "com.solneno.cadpdm.BOMSyncResultSummarizer.msgTCBomModificationDtl";

	/**
	 * The constructor overwrites this empty list with the caller's list reference. Sorting and
	 * iteration therefore act on the caller's own list, not a copy.
	 */
	private List<CADStructureSyncOccResult> _bomSyncResult = new ArrayList<CADStructureSyncOccResult>();
	// Sync action codes left out of the summary when preserve actions are excluded
	private static final List<Integer> _excludeResultList = new ArrayList<Integer>(
			Arrays.asList(
					CADStructureSyncOccResult.NO_CHANGE, 
					CADStructureSyncOccResult.MODIFIED_OCCURRENCE_ATTRIBUTE,
					CADStructureSyncOccResult.SKIPPED_REMOVE_EXCLUDE_FROM_BOM_OCCURRENCE,
					CADStructureSyncOccResult.HIDE_OCCURRENCE));
	    		
	
	public BOMSyncResultSummarizer(List<CADStructureSyncOccResult> bomSyncResult){
		this._bomSyncResult = bomSyncResult;
		// Sorts the caller's list in place using the results' natural ordering, which fixes the
		// row order of the table. A null list throws NullPointerException.
		Collections.sort(_bomSyncResult );
	}
	
	
	public void displayBOMSyncSummary(CheckOutCollection c){
		ServiceManager sm=ServiceManagerHolder.get();
		ResourceBundle rb=sm.getResourceBundle();
		Config cfg=sm.getConfig();
		String columnParentObject =	rb.getString(MSG_TC_BOM_MODIFICATION_DTL_COLUMN_PARENT_OBJECT);
		String columnParentModel = rb.getString(MSG_TC_BOM_MODIFICATION_DTL_COLUMN_PARENT_MODEL);
		String columnBOMAction = rb.getString(MSG_TC_BOM_MODIFICATION_DTL_COLUMN_BOM_ACTION);
		String columnChildObject = rb.getString(MSG_TC_BOM_MODIFICATION_DTL_COLUMN_CHILD_OBJECT);
		String columnChildModel = rb.getString(MSG_TC_BOM_MODIFICATION_DTL_COLUMN_CHILD_MODEL);
		String columNotes = rb.getString(MSG_TC_BOM_MODIFICATION_DTL_COLUMN_NOTES);	
		
		// The order here must match the order in which detailsRow is filled below, or the cells
		// land under the wrong headers.
		String[] columnHeaders={ columnParentObject, 
				columnParentModel , 
				columnBOMAction , 
				columnChildObject, 
				columnChildModel, 
				columNotes };
		
		DetailMessageData detailMessageData=new DetailMessageData(rb.getString(MSG_TC_BOM_MODIFICATION_DTL),columnHeaders);
		String syncSuccess=rb.getString(MSG_TC_BOM_MODIFICATION_DTL_COLUMN_NOTES_SUCCESS);	
		
		// When true, codes in _excludeResultList are hidden from the table. When false, only
		// SKIPPED_ADD_OR_REPLACE_OCCURRENCE is hidden.
		boolean excludePreserveBOMLineAction = cfg.getCheckoutBOMSyncExcludePreserveAction();

	    Iterator<CADStructureSyncOccResult> iter = _bomSyncResult.iterator();
	    PDMDisplayNameHandler displayFormat = sm.getPDMDisplayNameHandler();
	    while(iter.hasNext()){
	      CADStructureSyncOccResult syncResult = iter.next();
	      CADIdentifier parentCadID = syncResult.getParentCADIdentifier();
	      CADIdentifier childCadID = syncResult.getChildCADIdentifier();

	      String bomLineAction = syncResult.getResultString();
	      // Check if BOM Sync result is for BOMLine action
	      if(isBomSyncResultOfBomLineForDisplay(syncResult, excludePreserveBOMLineAction)){
	    	// The parent element has no null check here. The child element is checked and falls
	    	// back to "-" when it is not in the collection.
	    	OperationElement parentElem = c.get(parentCadID);
	    	OperationElement childElem = c.get(childCadID);
	    	
	    	String childObject="-";
	    	if(childElem!=null){
	    		childObject=displayFormat.getModelDisplayName(childElem);
	    	}

	    	String childModel = childCadID.getCADIdForMessage();
	    	
	    	// replace action
	    	if (syncResult.getResult() == CADStructureSyncOccResult.REPLACED_OCCURRENCE) {
	    		String replacingChildCADIDforMsg = "";
	    		  CADIdentifier replacingChildCadID = syncResult.getReplacingChildCADIdentifier();
		    	  if(replacingChildCadID != null){
		    		  replacingChildCADIDforMsg = replacingChildCadID.getCADIdForMessage();
		    	  }
		    	  OperationElement replacingChildElem = c.get(replacingChildCadID);   
		    	  if(replacingChildElem!=null){
		    		  childObject=displayFormat.getModelDisplayName(replacingChildElem);
		    	  }
		    	  childModel =  StringUtil.replace(rb.getString(MSG_REPLACE_ACTION_CHILD_MODEL_NAME), new String[]{replacingChildCADIDforMsg,childCadID.getCADIdForMessage() });
	          }
	    	String note = "";
	    		// getErrorMessage is called only when the flag is set, so its null result for
	    		// unflagged results never reaches a row.
	    		if(syncResult.isErrorFlagSet()) { 
	    			note = getErrorMessage(syncResult);
	    		} else{
		    		note=syncSuccess;
		    	}
	    	// The running index fills the six cells in header order: parent name, parent ID,
	    	// action text, child name, child model, note.
	    	String[] detailsRow=new String[6];	    	
	    	int i=0;
	    	detailsRow[i++]=displayFormat.getModelDisplayName(parentElem);
	    	detailsRow[i++]=parentCadID.getCADIdForMessage();
	    	detailsRow[i++]=bomLineAction;
	    	detailsRow[i++]=childObject;
	    	detailsRow[i++]=childModel;
	    	detailsRow[i++]=note;
	    	detailMessageData.addRowDataInDetailTable(detailsRow);
	      } 
	      // Logged for every result, including those filtered out of the table.
	      LogHolder.debug(bomLineAction + " ", childCadID, " in CAD");
	    }
	    // Empty table means no alert. For example, if every result is
	    // SKIPPED_ADD_OR_REPLACE_OCCURRENCE, no row is added and nothing is shown.
	    if(detailMessageData.getTableSize()>0){
	    	  sm.getAlertHandler().alert(AlertHandler.INFO, 
		      		rb.getString(MSG_TC_BOM_MODIFICATION), detailMessageData);
	    }
		
	}
	
	/**
	   * Decides whether the details of the given BOM sync result should be
	   * displayed, taking into account whether preserve actions are excluded.
	   * @return -BOMSync details should be displayed or not
	   */
	  private boolean isBomSyncResultOfBomLineForDisplay(CADStructureSyncOccResult syncResult, 
	                                                        boolean excludePreserveBOMLineAction){
	    // SKIPPED_ADD_OR_REPLACE_OCCURRENCE is never shown. Any other code is hidden only when
	    // exclusion is on and the code is listed. Example: HIDE_OCCURRENCE is hidden with
	    // exclusion on and shown with it off.
	    boolean displayDetails=false;
	    int result = syncResult.getResult();
	    if(result !=  CADStructureSyncOccResult.SKIPPED_ADD_OR_REPLACE_OCCURRENCE && 
	    		(!excludePreserveBOMLineAction || isExcludedSyncAction(result) == false)){
	      displayDetails=true;
	    }
	    return displayDetails;
	  }
	  
	  /**
	   * Starts from the generic failed text. An empty error code or "NONE" keeps that text. Only
	   * SYNC_ACTION_UNSUPPORTED_FOR_TOOLBOX_PARTS swaps in the toolbox message, and any other code
	   * is just logged. An unflagged result yields null.
	   */
	  private String getErrorMessage(CADStructureSyncOccResult syncResult){
		  String result = null;
		  ServiceManager sm=ServiceManagerHolder.get();
		  ResourceBundle rb=sm.getResourceBundle();
		  if(syncResult.isErrorFlagSet()) { 
			  result =  rb.getString(MSG_TC_BOM_MODIFICATION_DTL_COLUMN_NOTES_FAILED);
			  String errorCode = syncResult.getErrorCode();
			  if (!ObjectUtil.isEmpty(errorCode) && !errorCode.equalsIgnoreCase("NONE")){
				  LogHolder.debug("Action failed because of error code: ", errorCode);
				  if(errorCode.equalsIgnoreCase("SYNC_ACTION_UNSUPPORTED_FOR_TOOLBOX_PARTS")){
					  result=rb.getString(MSG_ACTION_NOT_POSIBLE_TOOLBOX_MODEl);
				  }
			  }
		  }  
		  return result;
	  }
	  
	  /**
	   * The int is autoboxed to Integer so contains compares it against the listed codes by value.
	   */
	  public boolean isExcludedSyncAction(int result) {
		  return _excludeResultList.contains(result);
	  }

}
