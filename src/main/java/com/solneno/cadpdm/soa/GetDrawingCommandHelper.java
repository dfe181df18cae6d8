package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.BackgroundExportHelper;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADStructureSyncParentData;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ProgrammerCancelledException;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

public class GetDrawingCommandHelper extends SOACheckoutCommandHelper {
	
  private static final String MSG_GET_DRAWINGS_FOR_MODELS_NOT_IN_CURRENT_WORKSPACE =
    "com.solneno.cadpdm.soa.GetDrawingCommandHelper.msgGetDrawingsForModelsNotInCurrentWorkspace";
  private static final String MSG_GET_DRAWINGS_FOR_MODELS_NOT_IN_CURRENT_WORKSPACE_DETAILS =
    "com.solneno.cadpdm.soa.GetDrawingCommandHelper.msgGetDrawingsForModelsNotInCurrentWorkspaceDetails";
  private static final String LBL_OBJECT_COLUMN =
      "com.solneno.cadpdm.soa.GetDrawingCommandHelper.lblObjectColumn";
  private static final String LBL_OBJECT_FILE =
      "com.solneno.cadpdm.soa.GetDrawingCommandHelper.lblColFile";
  private static final String LABEL_OK =
      "com.solneno.cadpdm.soa.GetDrawingCommandHelper.lblok";
  private static final String MSG_GET_DRAWINGS_NO_RESULTS =
      "com.solneno.cadpdm.soa.GetDrawingCommandHelper.msgGetDrawingsNoResults";
  public static final String LABEL_GETDRAWING = 
      "com.solneno.cadpdm.soa.GetDrawingCommandHelper.lblGetDrawing";

  /**
   * Keeps only drawings and elements not yet in PDM; returning the element from the filter marks
   * it for removal.
   */
  public void removeNotInTCModels(OperationCollection c) {
    c.removeAll(new ObjectFilter(){
  		@Override
  		public Object filter(Object obj) {
  			OperationElement elem = (OperationElement) obj ;
  			return ((!ServiceManagerHolder.get().getCADOperationHandler().isDrawing(elem)) && elem.getPDMInfo().isInPDM().isTrue())?null : elem;
  		}
  	});
  }
  
  /**
   * Pops up alert if selected models are not in the current workspace
   * Then throws user canceled exception, which terminates
   * the current processing.
   * 
   * @param c = check out collection
   */
  public void alertIfModelsNotInCurrentWorkspace(CheckOutCollection c) throws UserCancelException {
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle resourceBundle = sm.getResourceBundle();
    
    CADOperationHandler cadOperationHandler = sm.getCADOperationHandler();
    
    Iterator iterator = c.getIterator();
    
    CacheWorkspaceManager cacheWorkspaceMgr = sm.getCacheWorkspaceManager(); 
    String[] detailsRow = null;
    
    // Create a message template and a message data object
    String detailMessage  = StringUtil.replace(resourceBundle, 
       resourceBundle.getString(MSG_GET_DRAWINGS_FOR_MODELS_NOT_IN_CURRENT_WORKSPACE_DETAILS),
         new String[] {cacheWorkspaceMgr.getCurrentWorkspaceName()});
    DetailMessageData detailMessageData= new DetailMessageData(detailMessage,
         new String[]{
            resourceBundle.getString(LBL_OBJECT_COLUMN),
            resourceBundle.getString(LBL_OBJECT_FILE)
         });
    // Find models that are not in the current workspace
    // Add them to the table
    while(iterator.hasNext()){
      OperationElement elem = (OperationElement)iterator.next();
       // Skip toolbox parts
      if (!cadOperationHandler.isToolboxPart(elem)) {
        File elemDirectory = new File(elem.getCADFile().getParent());
        // Paths are compared case-insensitively, so the same directory spelt with other letter
        // case is not reported.
        if (!elemDirectory.getAbsolutePath().equalsIgnoreCase(cacheWorkspaceMgr.getCurrentWorkspacePath())) {
          detailsRow = new String[2];
          detailsRow[0] = elem.toPDMDisplayString(); 
          detailsRow[1] = elem.getCADIdentifier().getCADIdForMessage();
          detailMessageData.addRowDataInDetailTable(detailsRow);
        }
      }
    }

    // We have an alert if the table size is > 0
    // Alert AND throw user cancel exception
    if (detailMessageData.getTableSize() > 0) {
      sm.getAlertHandler().confirm(AlertHandler.ERROR,                                                                    
                                        resourceBundle.getString(MSG_GET_DRAWINGS_FOR_MODELS_NOT_IN_CURRENT_WORKSPACE),
                                        detailMessageData,
                                        new String[]{
                                             resourceBundle.getString(LABEL_OK)
                                                                                                                                                          }
                                        );
      throw new UserCancelException();      
    }
  }


  /**
   * For each selected model, gathers the associated drawings. Removes assembly and part from Collection.
   * @param c
   * @throws CADPDMException
   * @throws UserCancelException
   */
  public void getDrawingsForSelectedModels(CheckOutCollection c) 
  throws CADPDMException, UserCancelException {
	  LogHolder.debug("User selected a model to get drawings for");
	  ServiceManager sm = ServiceManagerHolder.get();
	  InterruptibleOperation operation = null;	
      SOABracketHelper.openBracket();
      // Filters are cleared so drawings brought in from PDM are not hidden, then restored to the
      // checkout filters at the end.
      c.setOperationFlagFilter(null);
      c.setFilter(null);
      // Get the drawings associated to the model
      SynchronizationHandler synchronizationHandler = sm.getSynchronizationHandler();
      // Trailing 0 is passed here, against -1 in getDependenciesForDrawings.
      operation = synchronizationHandler.addDrawingsFromPDM(/*this is an interactive call*/true, null, c,
	        SynchronizationHandler.IncludeDrawingTypes.ALL_DRAWINGS,
	        SynchronizationHandler.GetDrawingToInclude.DRAWINGS_ONLY,
	        0);

      try {
        // Cancel and pause are swallowed so the bracket is still closed and non-drawings removed.
        InterruptibleOperationHelper.executeOperationWithMonitor(operation, c);
      } catch (UserCancelException userCancelException) {
    	  userCancelException.printStackTrace();
      }
      catch (UserPauseException e) {
	        //Pause is ignored.
      }
      SOABracketHelper.closeBracket();
	  // May throw UserCancelException when no drawings remain; the elements then keep their old
	  // flags and the filters stay null.
	  removeAssemblyAndPart(c);
  
	  //Set every element in the collection to be displayed and an operand,
	  //and turn off all its relations
	  Iterator elemIter = c.getIterator();
	  while (elemIter.hasNext()) {
	    CheckOutElement elem = (CheckOutElement)elemIter.next();
	    elem.setDisplay(true);
	    elem.setOperand(true);  
	    // All elements become displayed operands with relations off, so only the drawings
	    // themselves are checked out.
	    elem.setAllRelations(false);
	  }
	  c.setFilter(sm.getFilterManager().getCheckOutFilter());
	  c.setOperationFlagFilter(sm.getFilterManager().getCheckOutOperandFilter());
  }

 /**
  * Removes assemblies and parts from the collection.
  * Throws UserCancelException if none remain
  * @param c
  * @throws UserCancelException
  */
  private void removeAssemblyAndPart(CheckOutCollection c) throws UserCancelException {
	    ServiceManager sm = ServiceManagerHolder.get();
	    ResourceBundle resourceBundle = sm.getResourceBundle();
	  // Remove everything that is not a drawing from the collection
	    c.removeAll(new ObjectFilter(){
	    	@Override
	    	public Object filter(Object obj) {
	    		OperationElement elem = (OperationElement) obj ;
	    		// Returning the element marks it for removal, so only drawings survive.
	    		return (ServiceManagerHolder.get().getCADOperationHandler().isDrawing(elem))?null : elem;
	    	}
	    });

	    // If collection empty we have an alert AND throw user cancel exception
	    if (c.getSize() == 0) {
	      String msg = resourceBundle.getString(MSG_GET_DRAWINGS_NO_RESULTS);
	      // Severity 2 alert, then cancel, since there is nothing left to check out.
	      sm.getAlertHandler().alert(AlertHandler.INFO,msg);  
	      throw new UserCancelException();
	    }
	  
  }

  /**
   * Add nonmasters of any element that is a Teamcenter master to the 
   * collection
   * 
   * @param c OperationCollection
   * @throws UserCancelException 
   */
  public void populateModelsNonMasters(OperationCollection c, boolean recurse) throws CADPDMException, UserCancelException{
    ServiceManager sm = ServiceManagerHolder.get();

    // What elements do we want to send to Teamcenter ?
    // Only elements in the collection
    ArrayList elements = new ArrayList(c.getSize());
    Iterator itr = c.getIterator();
    while(itr.hasNext()){
      elements.add(itr.next());
    }
   
    //addNonMasters return a operation
    LogHolder.debug("Obtaining all family table elements of the selected model from Teamcenter");
    PDMOperationHandler pdm = sm.getPDMOperationHandler();
    InterruptibleOperation operation = pdm.addNonMasters(c, elements, recurse);
    
    //Attempt to get answer from teamcenter, no pause button is needed
    InterruptibleOperationHelper.executeOperationWithMonitorNoPause(operation,null);  
  }

  /**
   * Get the dependencies of the drawings in the collection. Return true if there are some
   * dependencies; false otherwise.
   * @param c
   * @throws UserCancelException
   * @throws CADPDMException
   */
  public boolean getDependenciesForDrawings (CheckOutCollection c) throws UserCancelException, CADPDMException{
      ServiceManager sm = ServiceManagerHolder.get();
      InterruptibleOperation operation = null;
      boolean hasDependencies = false;
      OperationMonitor operationMonitor = sm.getOperationMonitor();
      Collection notExportedElems = SOADependencyCollector.getExportFailedElems();
      HashMap notExportedElemsMap = SOADependencyCollector.getExportFailedElemsMap();
      SOADependencyCollector.getExportFailedElemsParents();
      int exportFailSize = notExportedElems.size();
      int notExportedElemsMapSize = notExportedElemsMap.size();
      // Export failures left by an earlier run are cleared so they are not reported again.
      if(exportFailSize > 0 || notExportedElemsMapSize > 0) {
          notExportedElems.removeAll(notExportedElems);
          SOADependencyCollector.getExportFailedElemsMap().clear();
      }

      BackgroundExportHelper backgroundExportHelper = c.getBackgroundExportHelper();
      if(backgroundExportHelper == null) {
	      // Root drawings from an earlier run are cleared before the new collection fills them.
	      SOADependencyCollector.getRootDrawings().clear();             
	      SOABracketHelper.openBracket();
	      try {
	      OperationElementSimpleFilter operandFilter = sm.getFilterManager().getCheckOutOperandFilter();
	      OperationElementFilterList operationFilter = sm.getFilterManager().getCheckOutFilter();
	      c.setOperationFlagFilter(operationFilter);
	      SynchronizationHandler synchronizationHandler = sm.getSynchronizationHandler();
	      operation = synchronizationHandler.addDrawingsFromPDM(/*this is an interactive call*/true, operandFilter, c,
	        SynchronizationHandler.IncludeDrawingTypes.ALL_DRAWINGS, SynchronizationHandler.GetDrawingToInclude.DEPENDENCIES_ONLY_FOR_DRAWINGS, -1);
	      boolean result = false;
	      try {
	          // UserCancelException propagates here; the bracket is still closed and the
	          // monitor disabled.
	          result = InterruptibleOperationHelper.executeOperationWithMonitor(operation, c);
	          if (result) {
	        	  hasDependencies = true;
	          }
	      } 
	      catch (UserPauseException e) {
	    	  //Pause is ignored
	      }
	      } finally {
	        SOABracketHelper.closeBracket();
	        operationMonitor.disable();
	      }
  	  }
      return hasDependencies;
  }

  
  /**
   * 
   * Determines if the structure manipulation sync should occur.
   * Only for OCC_ATTRIBUTES_ONLY: returns true based on the super class
   * result or if a load is requested on the collection
   * @param c the collection
   * @param cadSyncAction the cadSyncAction
   * @param path the path
   * @return true if sync is necessary
   * @throws CADPDMException
   * @throws ProgrammerCancelledException
   */  
  @Override
  public boolean isCADStructureSyncRequired(CheckOutCollection c, 
	  CADStructureSyncParentData.CADSyncAction cadSyncAction, String path) 
  throws CADPDMException, ProgrammerCancelledException {
    boolean result = false;
    if (cadSyncAction == CADStructureSyncParentData.CADSyncAction.OCC_ATTRIBUTES_ONLY) {
      result =  super.isCADStructureSyncRequired(c, cadSyncAction, path);
      // A pending load forces a sync even when the superclass would skip it; other sync actions
      // always return false.
      if (!result && c.isLoadRequested()) {
	  
	  result = true;
      }
    }
    return result;  	
  }
}
