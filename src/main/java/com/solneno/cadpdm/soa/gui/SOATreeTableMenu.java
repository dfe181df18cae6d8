/*
 * Builds the right-click menu for a tree table of operation elements and carries out the chosen
 * action on the rows it applies to. configureMenu runs each time the menu opens. It resets the
 * per-action element collections and sets which items are visible from the collection kind,
 * operation type and parent window. It then sorts each selected element into those collections and
 * enables each item from their sizes. The action handlers later read the same fields, so they act
 * on the selection captured at the last configureMenu call. Longer actions mark the parent frame
 * or dialog busy and pass a work runnable plus a table-refresh runnable to the parent's
 * invokeOnSeparateThread.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CancelCheckOutCollection;
import com.solneno.cadpdm.CancelCheckOutElement;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.FamilyTableExpandException;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.gui.SelectionIterator;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.cadpdm.printers.IncompleteOperationPrinter;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAFolderCollection;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.cadpdm.soa.SOAMultisiteHelper;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOAPreferenceMapReader;
import com.solneno.cadpdm.soa.SOARegistryUpdateHelper;
import com.solneno.cadpdm.soa.SOAReserver;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.JTreeTableMenu;
import com.solneno.util.Comparators;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * The tree table's top-level ancestor is expected to be an OperationCollectionFrame or an
 * OperationCollectionDialog; nearly every action casts it to one of the two, and several handlers
 * throw ProgrammerException when it is neither.
 */
public class SOATreeTableMenu extends JTreeTableMenu
{

   // RESOURCE BUNDLE KEYS
   // Labels
   private static final String LABEL_CHECKOUT = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblCheckOut";
   private static final String LABEL_CANCEL_CHECKOUT = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblCancelCheckOut";
   private static final String LABEL_TRANSFER_OWNERSHIP = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblTransferOwnership";
   private static final String LABEL_PURGE = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblPurge";
   private static final String LABEL_OPEN = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblOpen";
   private static final String LABEL_OPEN_VERSION = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblOpenVersion";
   private static final String LABEL_EXPORT = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblExport";
   private static final String LABEL_LOAD = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblLoad";
   private static final String LABEL_GETDRAWINGS = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblGetDrawings";
   private static final String LABEL_ENABLE_SAVE_JTMODEL = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblSaveDICModel";
   /**
    * Button labels for the family-table dependency prompt in doCancelCheckout; their array order
    * fixes the returned choice index, Yes as 0, No as 1 and Cancel as 2.
    */
   private static final String LABEL_MANDATORY_YES = "com.solneno.cadpdm.lblMandatoryYes";
   private static final String LABEL_MANDATORY_NO = "com.solneno.cadpdm.lblMandatoryNo";
   private static final String LABEL_MANDATORY_CANCEL = "com.solneno.cadpdm.lblMandatoryCancel";
   private static final String MSG_CANCEL_ERROR = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgCancelError";
   private static final String LABEL_DELETE = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblDelete";
   private static final String LABEL_CHECKOUT_HISTORY = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblCheckOutHistory";
   private static final String LABEL_WHERE_REFERENCED = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblWhereReferenced";
   private static final String LABEL_CHECKOUT_SEARCH_RESULTS = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblCheckoutSearchResults";
   private static final String LABEL_CHECKOUT_WHERE_REF_RESULTS = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblWhereRefResults";

   // Messages
   private static final String MSG_MANDATORY_CHOICE_CHECKOUT = "com.solneno.cadpdm.msgMandatoryChoiceCO";
   /**
    * Confirmation prompt key shown when a family-table member being cancelled lacks dependencies
    * in the table's collection.
    */
   private static final String MSG_MANDATORY_CHOICE_CANCELCHECKOUT = "com.solneno.cadpdm.msgMandatoryChoiceCancel";
   private static final String MSG_CANCEL_INCOMPLETE = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgCancelIncomplete";
   private static final String MSG_CANCEL_INCOMPLETE_DETAIL = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgCancelIncompleteDetail";
   private static final String MSG_TRANSFER_CONFIRM = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgTransferConfirm";
   private static final String MSG_TRANSFER_CONFIRM_DETAIL = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgTransferConfirmDtl";
   private static final String MSG_TRANSFER_PROGRESS = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgTransferProgress";
   private static final String MSG_TRANSFER_ERROR = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgTransferError";
   private static final String MSG_TRANSFER_ERROR_DESCRIPTION = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgTransferErrorDesc";
   private static final String MSG_TRANSFER_FAILED = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgTransferFailed";
   private static final String MSG_TRANSFER_FAILED_DETAIL = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgTransferFailedDtl";
   private static final String MSG_TRANSFER_FAILED_RESTORE = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgTransferFailedRestore";
   private static final String MSG_DELETE_CONFIRM = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgDeleteConfirm";
   private static final String MSG_DELETE_EMPTY = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgDeleteEmpty";
   /**
    * Key from the synchronization handler's namespace, reused as the alert text when
    * deleteInDirectory throws during delete.
    */
   private static final String MSG_DELETE_FAIL = "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutCannotDelete";
   private static final String MSG_IN_SESSION_DELETE_FAIL = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgInSessionDeleteFail";
   /**
    * Passed to the operation monitor by sendMsgToOperationMonitior, which only does so in SWIM
    * mode.
    */
   private static final String MSG_DIALOG = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgDialog";

   // Delete All Check Out resource keys
   private static final String MSG_DELETEALL_CONFIRMCHECKOUT_DETAILS = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgDeleteAllConfirmCheckOutDetails";
   /**
    * Keys for the extra prompt shown when some delete candidates are checked out by the current
    * user.
    */
   private static final String LBL_DELETEALLCHECKOUT_MODEL = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblDeleteallCheckoutModel";
   private static final String MSG_DELETEALL_CONFIRMCHECKOUT = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.msgDeleteConfirmCheckOut";

   /**
    * Yes/No labels for that prompt; Yes is returned as 0 and No as 1 by the alert handler's
    * confirm call in doDelete.
    */
   private static final String LABEL_YES = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblYes";
   private static final String LABEL_NO  = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblNo";

   /**
    * Single-column headers for the ListPrinter tables in the delete and transfer-ownership
    * confirmations.
    */
   private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
   private static final String LBL_COLUMN_MODEL_OBJ = "com.solneno.cadpdm.soa.gui.SOATreeTableMenu.lblColumnModelObj";

   /**
    * Menu items created in createMenu. Get Drawings, Export, Open, Open Version and Load exist
    * only outside SWIM in the manager context, Purge only outside SWIM, Transfer only when the
    * transfer map has entries, and Save DIC only under its column and check-in conditions; the
    * rest stay null, which is why configureMenu null-checks them.
    */
   private JMenuItem _checkOut = null;
   private JMenuItem _cancel = null;
   private JMenuItem _transfer = null;
   private JMenuItem _delete = null;
   private JMenuItem _purge = null;
   private JMenuItem _open = null;
   private JMenuItem _openVersion = null;
   private JMenuItem _export = null;
   private JMenuItem _load = null;
   private JMenuItem _getDrawings = null;
   private JMenuItem _checkOutHistory = null;
   private JMenuItem _whereReferenced = null;
   private JMenuItem _saveDIC = null;

   /**
    * Created on the first cancel check-out with the parent window current at that moment, and
    * reused for every later cancel.
    */
   private SOACancelCheckOutDialog _cancelDialog = null;

   // Map with key of CADIdentifier that maps to the corresponding OperationElement
   private Map _selectedElementMap = null;
   /**
    * _reserver answers the reserve and cancel questions while the menu is configured;
    * _reserveWorker performs the actual check-out and the family-table dependency checks used by
    * cancel.
    */
   private SOAReserver _reserver = new SOAReserver();
   private SOAReserveWorker _reserveWorker = new SOAReserveWorker();

   /**
    * One collection per menu action, each rebuilt from the current selection by configureMenu and
    * read by the matching handler when the item is clicked.
    */
   private Collection _reserveElements = null;
   private Collection _cancelElements = null;
   private Collection _deleteElements = null;
   private Collection _openElements = null;
   private Collection _getDrawingElements = null;
   private Collection _whereReferencedElements = null;
   private Collection _deleteFolders = null;
   private Collection _purgeElements = null;
   private Collection _checkoutHistoryElements = null;
   private Collection _saveDICElements = null;
   private Collection _loadElements = null;

   /**
    * Items whose owning_site is set; a set, so several rows backed by the same item give one
    * transfer entry.
    */
   private Set _transferComponents = null;

   /**
    * Held true only while doCancelCheckout checks family-table dependencies, and passed to the
    * worker's dependency check.
    */
   private boolean _isCancel = false;
   /**
    * Set by the check-out worker when the user interrupts; the refresh runnable then re-adds the
    * mapped elements to the parent's selection.
    */
   private boolean _retainSelectedElements = false;


   /**
    * All items are created once here; visibility and enablement are decided later on each menu
    * opening.
    */
   public SOATreeTableMenu()
   {
     createMenu();
   }

   /**
    * Maps a fixed key string to its menu item. Unknown keys, and keys of items not created in this
    * mode, give null; transfer and save-DIC items have no key. A null key throws
    * NullPointerException, as a Java String switch does.
    */
   public Object getDialogComponent(String key) {
	   Object result = null;
	   switch(key) {
	   case "ITEM_CHECKOUT":
		   result = _checkOut;
		   break;
	   case "ITEM_CANCEL_CHECKOUT":
		   result = _cancel;
		   break;
	   case "ITEM_DELETE":
		   result = _delete;
		   break;
	   case "ITEM_CHECKOUT_HISTORY":
		   result = _checkOutHistory;
		   break;
	   case "ITEM_WHERE_REFERENCED":
		   result = _whereReferenced;
		   break;
	   case "ITEM_PURGE":
		   result = _purge;
		   break;
	   case "ITEM_OPEN":
		   result = _open;
		   break;
	   case "ITEM_OPEN_VERSION":
		   result = _openVersion;
		   break;
	   case "ITEM_LOAD":
		   result = _load;
		   break;
	   case "ITEM_EXPORT":
		   result = _export;
		   break;
	   case "ITEM_GET_DRAWINGS":
		   result = _getDrawings;
		   break;
	   }
	return result;
	   
   }

   /**
    * This method is called externally when the contextual menu
    * is opened.  It takes in an OperationElement, which is the
    * row to use as the basis for the contextual menu.  This
    * enables navigation through the tree without having to
    * actually select anything or modify the selection.  If the
    * element is selected, then the selection set is used to determine
    * the contextual action, otherwise the operand flag is ignored.
    */
   // Used to actually configure the menu based on parameters passed in.
   public void configureMenu(OperationElement elem)
   {
     // Holds the clicked element when its row is not selected; that single element then becomes
     // the selection to classify.
     Collection elements = new ArrayList();
     // Every per-action collection and the element map are replaced here, so nothing from an
     // earlier menu opening reaches the handlers.
     _selectedElementMap = new HashMap();
     _reserveElements = new ArrayList(); // Used for Check out menu item
     _cancelElements = new ArrayList();
     _saveDICElements = new ArrayList();
     _transferComponents = new HashSet();
     _deleteFolders = new ArrayList();
     _deleteElements = new ArrayList();
     _openElements = new ArrayList();
     _getDrawingElements = new ArrayList();
     _whereReferencedElements = new ArrayList();
     _purgeElements = new ArrayList();
     ServiceManager sm = ServiceManagerHolder.get();
     _checkoutHistoryElements = new ArrayList();
     _loadElements = new ArrayList();

     // The operation type drives check-out visibility below and the UDF filter inside the loop.
     OperationType opType = sm.getOperationType();
     OperationCollection oc = getOperationCollection(); // Gets the data from the treetable.
     // Delete is visible for folder collections and for sync collections with root source 0
     if (oc instanceof SOAFolderCollection
   	|| oc instanceof SyncCollection && ((SyncCollection)oc).getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
     {
       // Delete is shown for folder collections, or for sync collections whose root source is
       // NOT_IN_SESSION.
       _delete.setVisible(true);
     }

     else
     {
       _delete.setVisible(false);
     }

     // Where Referenced is offered only for folder collections; whether it is enabled depends on
     // non-folder rows being selected.
     if (oc instanceof SOAFolderCollection)
     {
       _whereReferenced.setVisible(true);
     }
     else
     {
       _whereReferenced.setVisible(false);
     }
     // purge visibility
     if (!sm.isSwim())
     {
       // The purge item exists only outside SWIM, so its visibility is changed only there; it
       // shows for NOT_IN_SESSION sync collections.
       if (oc instanceof SyncCollection
   	   && ((SyncCollection)oc).getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
       {
          _purge.setVisible(true);
       }
       else
       {
         _purge.setVisible(false);
       }
     }

     // A dialog parent reports whether it is the manager dialog; a frame parent leaves
     // isManagerDialog false, which keeps the open, drawings and load collections empty below.
     Component parent = getTreeTable().getTopLevelAncestor();
     boolean isManagerDialog = false;
     if (parent instanceof OperationCollectionDialog)
     {
       OperationCollectionDialog d = (OperationCollectionDialog)parent;
       isManagerDialog = d.isManagerDialog();
     }

     // CHECKOUT visibility
     if(opType.isCheckIn()
   	  || (isManagerDialog && !sm.getOperationSubType().isUpdateDependencies()))
       {
   	     // Check out shows for check-in operations, or in the manager dialog unless the sub type
   	     // is update-dependencies.
   	     _checkOut.setVisible(true);
       }
       else if(opType == OperationType.CANCEL_CHECKOUT) // hide Checkout and CancelCheckOut menu for cancel check out
       {
     	  // Only this cancel-checkout branch touches the cancel item's visibility; in other
     	  // operation types it keeps whatever state it last had.
     	  _checkOut.setVisible(false);
     	  _cancel.setVisible(false);
       }
     else
     {
   	  _checkOut.setVisible(false);
     }

     try
     {
       Iterator iter = null;
       // Right-clicking a selected row acts on the whole selection; right-clicking an unselected
       // row clears the selection and acts on that row only.
       if (getTreeTable().isRowSelected(getRowIndex())) // if row is selected
       {
   	 // Let the selection model determine what's selected
   	 iter = new SelectionIterator(getTreeTable(), false, true); // Selection Model not HashSet

       }

       else
       {
   	 // The target row is not selected; clear the selection and
   	 // force the selection to include only the row we're operating on
   	 getTreeTable().clearSelection();
   	 Collection singleElement = new ArrayList(1);
   	 if(elem != null)
   	 {
   	   singleElement.add(elem);
   	 }
   	 // The clicked element is added to the parent's selection and the same one-element list is
   	 // iterated; a null elem gives a list holding null, which the loop skips.
   	 elements.add(elem);
   	 Collection elems = getSelectedElements(elements);
   	 iter = elems.iterator();
       }

       while (iter.hasNext())
       {
   	 OperationElement selectedElem = (OperationElement)iter.next();
   	 // Null entries and elements missing from the table's collection are ignored rather than
   	 // failing the whole menu.
   	 if (selectedElem == null)
   	 {
   	   continue;
   	 }
   	 CADIdentifier selectedID = selectedElem.getCADIdentifier();
   	 OperationElement operationElement = oc.get(selectedID);
   	 if (operationElement == null)
   	 {
   	   LogHolder.log(Log.DEBUG, selectedID
   			   + " not present in collection and is missing");
   	   continue;
   	 }
   	 // Folder rows never reach the per-action collections. Only the search-results folder, or
   	 // folders whose name starts with the where-referenced label, can be deleted, and a root such
   	 // folder with no relations cannot.
   	 if (IManFolderIdentifier.isFolder(selectedID))
   	 {
   	   String folderName = selectedID.getCADName();
   	   ResourceBundle rb = sm.getResourceBundle();
   	   String searchResults = rb.getString(LABEL_CHECKOUT_SEARCH_RESULTS);
   	   String whereReferenced = rb.getString(LABEL_CHECKOUT_WHERE_REF_RESULTS);
   	   // Names are compared with the localized labels: an exact match for search results, a prefix
   	   // match for where-referenced results.
   	   if (folderName.compareTo(searchResults) == 0
   		|| folderName.startsWith(whereReferenced))
   	   {
   	     if (oc.containsRoot(selectedID) && selectedElem.getRelations().length == 0)
   	     {
   	       continue;
   	     }
   	     _deleteFolders.add(selectedElem);
   	   }
   	   continue;
   	 }
   	 // Map keys are stored unwrapped so later lookups by completed identifiers, which are also
   	 // unwrapped, find the same entry.
   	 if (selectedID instanceof PDMIdentifierAdapter)
   	 {
   	   selectedID = PDMIdentifierAdapter.unwrap(selectedID);
   	 }
   	 _selectedElementMap.put(selectedID, selectedElem);
   	 String type = selectedElem.getCADIdentifier().getCADType().getString();
   	 // In UDF operations only GPH-typed models go on to the per-action collections, though every
   	 // model has already been recorded in the map.
   	 if(ServiceManagerHolder.get().getOperationType().getInt() == OperationType.UDF_INT
   			 && !(type.equals("GPH")))
   		 	continue;
   	 // isValid gates check out, cancel and history: in check-in it follows the PDM handler's
   	 // save-action state, and the save-as sub type forces it false in any operation.
   	 boolean isValid = true;

   	 if(sm.getOperationType().isCheckIn()) //to disable the menu if status is not valid
   	 {
   	   isValid = sm.getPDMOperationHandler().isValidSaveActionState(selectedElem);
   	 }

   	 if (ServiceManagerHolder.get().getOperationSubType().isSaveAsSelected())
   	 {
   		 isValid = false;
   	 }

   	 // An element may land in both the reserve and cancel collections; the two checks are
   	 // independent.
   	 if (canReserve(selectedElem) && isValid)
   	 {
   	   _reserveElements.add(selectedElem);
   	 }

   	 if (canCancelReserve(selectedElem) && isValid)
   	 {
   	   _cancelElements.add(selectedElem);
   	 }

   	 // Models loaded from JT and not yet marked for saving are the candidates for the Save DIC
   	 // item.
   	 if (selectedElem.isModelFromJT() && !(selectedElem.getSaveModelFromJT()))
   	 {
   	   _saveDICElements.add(selectedElem);
   	 }

   	 // The existing item is collected for transfer only when it has an owning site;
   	 // getRemotelyOwnedObject may throw, which ends classification for the remaining rows.
   	 ModelObject remote = getRemotelyOwnedObject(selectedElem);
   	 if (remote != null)
   	 {
   	   _transferComponents.add(remote);
   	 }
   	 // Delete candidates must be masters in a NOT_IN_SESSION sync collection, matching the
   	 // visibility rule above.
   	 if (oc instanceof SyncCollection
   		&& ((SyncCollection)oc).getRootSource() == SynchronizationHandler.NOT_IN_SESSION
   		&& selectedElem.isMaster() )
   	 {
   	   _deleteElements.add(selectedElem);
   	 }

   	 // Check-out history is considered for every valid element; the menu item later requires
   	 // exactly one.
   	 if (isValid)
   	 {
   		 _checkoutHistoryElements.add(selectedElem);
   	 }

   	 // Purge collects every remaining element of a NOT_IN_SESSION sync collection, outside SWIM
   	 // only.
   	 if (!sm.isSwim()
   		&& oc instanceof SyncCollection
   		&& ((SyncCollection)oc).getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
   	 {
   	   _purgeElements.add(selectedElem);
   	 }
   	 if (oc instanceof SOAFolderCollection)
   	 {
   	   CADIdentifier id = selectedElem.getCADIdentifier();
   	   if(!IManFolderIdentifier.isFolder(id))
   	   _whereReferencedElements.add(selectedElem);
   	 }


   	 // Open needs non-SWIM, the manager dialog and a type other than GPH or CEM, compared
   	 // case-insensitively.
   	 if (!sm.isSwim() && isManagerDialog)
   	 {
   	   if (!type.equalsIgnoreCase("GPH")
   		  && !(type.equalsIgnoreCase("CEM")))
   	   {
   	     _openElements.add(selectedElem);
   	   }
   	 }
   	 // Drawing candidates are all manager-dialog elements; whether they qualify is decided later
   	 // by isAssemblyOrPartSelectedFromTC.
   	 if (isManagerDialog)
   	 {
   	   _getDrawingElements.add(selectedElem);
   	 }
   	 // Load accepts any manager-dialog element except GPH types.
   	 if (isManagerDialog && (!type.equalsIgnoreCase("GPH")))
   	 {
   	   _loadElements.add(selectedElem);
   	 }
       }
     }
     catch (Exception e)
     {
       // A failure while classifying is alerted and the items are still enabled from what was
       // collected before the failure.
       sm.getAlertHandler().alert(e, null);
     }
     if (_checkOut != null)
     {
   	  // Enabled when at least one element is reservable, then turned off again if any of them is
   	  // not a native CAD model.
   	  _checkOut.setEnabled(_reserveElements.size() > 0);


   	  Iterator iter = _reserveElements.iterator();
             boolean foreignModelSelected = false;
   	  while(iter.hasNext())
   	  {
   	    OperationElement checkoutElem = (OperationElement)iter.next();
   	    if(!checkoutElem.isNativeCADModel())
   	    {
   	      foreignModelSelected = true;
   	      break;
   	    }
   	  }

   	  if(foreignModelSelected)
   	  {                     // disable checkout when a non-native model is selected
   	    _checkOut.setEnabled(false);
   	  }

     }

     if (_cancel != null)
     {
   	 // Same rule as check out: at least one cancellable element and no non-native model among
   	 // them.
   	 _cancel.setEnabled(_cancelElements.size() > 0);
   	 Iterator iter = _cancelElements.iterator();
               boolean foreignModelSelected = false;
      	  while(iter.hasNext())
      	  {
      	    OperationElement cancelElem = (OperationElement)iter.next();
      	    if(!cancelElem.isNativeCADModel())
      	    {
      	      foreignModelSelected = true;
      	      break;
      	    }
      	  }

      	  if(foreignModelSelected)
      	  {                     // disable cancel checkout when a non-native model is selected
      	    _cancel.setEnabled(false);
      	  }

     }
     if (_transfer != null)
     {
   	 // Transfer is enabled when at least one selected item has an owning site.
   	 _transfer.setEnabled(_transferComponents.size() > 0);
     }

     if (_saveDIC != null)
     {
   	 _saveDIC.setEnabled(_saveDICElements.size() > 0);
     }
     if (_delete != null)
     {
   	  // Enabled for model or folder candidates. In the manager context this is then overridden by
   	  // session state alone: disabled if any model candidate is open in CAD, otherwise enabled
   	  // regardless of the candidate counts.
   	  _delete.setEnabled(_deleteElements.size() > 0 || _deleteFolders.size() > 0);
   	  if(sm.getOperationType().isManager())
   	  {
   	    Iterator iter = _deleteElements.iterator();
                  boolean oneInSession = false;
         	  while(iter.hasNext())
         	  {
         	    OperationElement deleteElem = (OperationElement)iter.next();
         	    if(deleteElem.isInCAD().isTrue())
         	    {
         	      oneInSession = true;
         	      break;
         	    }
         	  }
         	  if(oneInSession)
              {
   	        _delete.setEnabled(false);
              }
            else
            {
   	          _delete.setEnabled(true);
            }

   	  }
     }
     if (_open != null)
     {
   	 // Open needs exactly one open candidate and exactly one mapped element; two selected parts
   	 // give a map size of 2 and leave it disabled.
   	 if (_openElements.size() == 1 && _selectedElementMap.size() == 1)
   	 {
   	   _open.setEnabled(true);
   	 }
   	 else
   	 {
   	   _open.setEnabled(false);
   	 }
     }

     if(_openVersion != null)
     {
    	// Open Version adds to the Open rule that the single candidate's CAD type is native.
    	if(  _selectedElementMap.size() ==1 && _openElements.size()==1 &&
    			(((OperationElement)(_openElements.iterator().next())).getCADIdentifier().getCADType().isNativeCAD()))
    	{
    	  _openVersion.setEnabled(true);
    	}
    	else
    	{
    	  _openVersion.setEnabled(false);
    	}

     }

     // Load is enabled as soon as one non-GPH element was selected in the manager dialog.
     if(_load != null)// to enable or disable the Load option
     {
    	 if(_loadElements.size() != 0)
    	 {
    	   _load.setEnabled(true);
    	 }
    	 else
    	 {
    	   _load.setEnabled(false);
    	 }
     }

     if (_getDrawings != null)
     {
   	 // Enabled when any drawing candidate is an assembly or part already in PDM.
   	 if (isAssemblyOrPartSelectedFromTC(_getDrawingElements))
   	 {
   	   _getDrawings.setEnabled(true);
   	 }
   	 else
   	 {
   	   _getDrawings.setEnabled(false);
   	 }
     }


     // Purge is enabled by the size of its collection, outside SWIM only.
     if (_purge != null && !sm.isSwim())
     {
   	 _purge.setEnabled(_purgeElements.size() > 0);
     }

     if (_whereReferenced != null)
     {
   	 _whereReferenced.setEnabled(_whereReferencedElements.size() > 0);
     }

     if (_checkOutHistory != null)
     {
   	  // History is enabled only for exactly one valid element with at least one recorded
   	  // check-out; two valid rows disable it without querying any count.
   	  int elemSize = _checkoutHistoryElements.size();
   	  if (elemSize != 1)
   	  {

   	    _checkOutHistory.setEnabled(false);
   	  }
   	  else
   	  {
   	    Iterator iter = _checkoutHistoryElements.iterator();
   	    int count = 0;
   	    while (iter.hasNext())
   	    {
   	      count = SOACheckOutHistoryDialog.getCheckoutHistoryCount((OperationElement)iter.next());
   	    }

   	    if(count>0)
   	      _checkOutHistory.setEnabled(true);
   	    else
   	      _checkOutHistory.setEnabled(false);
   	  }

   }
 }

   /**
    * Returns true at the first element that is an assembly or part and is in PDM; a null or empty
    * collection gives false.
    */
   private boolean isAssemblyOrPartSelectedFromTC(Collection selectedElems)
   {
     boolean result = false;
     if (selectedElems != null)
     {
   	 CADOperationHandler cadOpHandler = ServiceManagerHolder.get()
   			 .getCADOperationHandler();
   	 Iterator iter = selectedElems.iterator();
   	 while (iter.hasNext())
   	 {
   	   OperationElement elem = (OperationElement)iter.next();
   	   if ((cadOpHandler.isAssembly(elem) || cadOpHandler.isPart(elem))
   		&& elem.getPDMInfo().isInPDM().isTrue())
   	   {
   	     result = true;
   	     return result;
   	   }
   	 }
     }
     return result;
   }

   /**
    * In the manager context a PDM model whose PDM objects are not loaded counts as reservable
    * without any server check. Otherwise the reserver must allow it, and the element must be the
    * latest version or, in check-in, have both an old and an existing item revision.
    */
   private boolean canReserve(OperationElement elem) throws CADPDMException
   {
     boolean result = false;
     boolean useStatusFromPDM = true;
     ServiceManager sm = ServiceManagerHolder.get();
     // In the manager context, models in PDM whose PDM objects are not
     // yet loaded are treated as reservable without checking the status
     if (sm.getOperationType().isManager()
   	  && elem.getPDMInfo().isInPDM().isTrue() && !elem.getPDMInfo().isPDMObjectsLoaded())
     {
   	  useStatusFromPDM = false;
   	  result = true;
     }
     if (useStatusFromPDM && _reserver.canReserve(elem))
     {
   	  // The latest-version query runs before the check-in revision test, so it is made even when
   	  // that test would succeed on its own.
   	  boolean isLatest = sm.getPDMOperationHandler().isVersionLatest(elem);

   	  boolean isRevExist = false;
   	  if (sm.getOperationType().isCheckIn())
   	  {
   	    isRevExist = SOAItemHelper.getOldItemRev(elem) != null
   		   &&  SOAItemHelper.getExistingItemRev(elem) !=null;
   	  }

   	  if (isRevExist || isLatest)
   	  {
   	    result = true;
   	  }
     }

     return result;
   }

   /**
    * Mirrors canReserve: unloaded PDM models in the manager context are cancellable outright,
    * otherwise the reserver's canCancel decides, with no version test.
    */
   private boolean canCancelReserve(OperationElement elem) throws CADPDMException
   {
     boolean result = false;
     boolean useStatusFromPDM = true;
     ServiceManager sm = ServiceManagerHolder.get();
     // In the manager context, models in PDM whose PDM objects are not
     // yet loaded are treated as cancellable without checking the status
     if (sm.getOperationType().isManager()
   	  && elem.getPDMInfo().isInPDM().isTrue() && !elem.getPDMInfo().isPDMObjectsLoaded())
     {
   	  useStatusFromPDM = false;
   	  result = true;
     }
     if (useStatusFromPDM && _reserver.canCancel(elem))
     {
   	  result = true;
     }

     return result;
   }

   /**
    * Adds items in a fixed order, each wired to its handler. Menu order is therefore check out,
    * history, cancel, then the optional items, delete, where referenced and save DIC as created
    * below.
    */
   private void createMenu()
   {
     ServiceManager sm = ServiceManagerHolder.get();
     ResourceBundle rb = sm.getResourceBundle();

     _checkOut = add(rb.getString(LABEL_CHECKOUT));
     _checkOut.addActionListener(new ActionListener()
     {
   	 public void actionPerformed(ActionEvent e)
   	 {
   	   doCheckOut();
   	 }
     });

     _checkOutHistory = add(rb.getString(LABEL_CHECKOUT_HISTORY));
     _checkOutHistory.addActionListener(new ActionListener()
     {
   	 public void actionPerformed(ActionEvent e)
   	 {
       showCheckOutHistory();
   	 }
     });


     _cancel = add(rb.getString(LABEL_CANCEL_CHECKOUT));
     _cancel.addActionListener(new ActionListener()
     {
   	 public void actionPerformed(ActionEvent e)
   	 {
   	   doCancelCheckOut();
   	 }
     });

     if (!sm.isSwim() && sm.getOperationType().isManager())
     {
   	 _getDrawings = add(rb.getString(LABEL_GETDRAWINGS));
   	 _getDrawings.addActionListener(new ActionListener()
   	 {
   	   public void actionPerformed(ActionEvent e)
   	   {
   	     getDrawings();
   	   }
   	 });
     }

     _delete = add(rb.getString(LABEL_DELETE));
     _delete.addActionListener(new ActionListener()
     {
   	 public void actionPerformed(ActionEvent e)
   	 {
   	   doDelete();
   	 }
     });

     if (!sm.isSwim() && sm.getOperationType().isManager())
     {
       _export = add(rb.getString(LABEL_EXPORT));
       _export.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              doExport();
            }
          });
     }
     if (!sm.isSwim())
     {
   	 _purge = add(rb.getString(LABEL_PURGE));
   	 _purge.addActionListener(new ActionListener()
   	 {
   	   public void actionPerformed(ActionEvent e)
   	   {
             doPurge();
   	   }
   	 });
     }
     if (!sm.isSwim() && sm.getOperationType().isManager())
     {
     	_open = add(rb.getString(LABEL_OPEN));
     	_open.addActionListener(new ActionListener()
     	 {
     	   public void actionPerformed(ActionEvent e)
     	   {
     	     doOpen();
     	   }
     	 });
     }
     // OPEN VERSION of CAD file
     if (!sm.isSwim() && sm.getOperationType().isManager())
     {
  	   _openVersion = add(rb.getString(LABEL_OPEN_VERSION));
  	 _openVersion.addActionListener(new ActionListener()
  	 {
  	   public void actionPerformed(ActionEvent e)
  	   {
  	     doOpenVersion();
  	   }
  	 });
     }
     if (!sm.isSwim() && sm.getOperationType().isManager())
     {
       _load = add(rb.getString(LABEL_LOAD));
       _load.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              doLoad();
            }
          });
     }


     // Transfer ownership is only offered when the preference map defines it
     Config cfg = sm.getConfig();

	 // The config is cast to SOAConfig, so this menu needs the SOA configuration. A failed read of
	 // the map file is only printed, and the transfer item is added when the processed
	 // transfer_ownership map has any entries.
	 String path = ((SOAConfig) cfg).getMapFile();
     SOAPreferenceMapReader stomr = new SOAPreferenceMapReader("transfer_ownership");
     try {
		stomr.readMapFile(path, null);
	} catch (CADPDMException e1) {
		e1.printStackTrace();
	}
     if(!stomr.processAndFinalizePrefMap().isEmpty())
     {
      _transfer = add(rb.getString(LABEL_TRANSFER_OWNERSHIP));
      _transfer.addActionListener(new ActionListener()
      {
   	 public void actionPerformed(ActionEvent e)
   	 {
   	   doTransferOwnership();
   	 }
      });
     }

     _whereReferenced = add(rb.getString(LABEL_WHERE_REFERENCED));
     // Starts disabled; configureMenu enables it for folder collections with non-folder rows
     // selected.
     _whereReferenced.setEnabled(false);
     _whereReferenced.addActionListener(new ActionListener()
     {
   	 public void actionPerformed(ActionEvent e)
   	 {
   	   doWhereReferenced();
   	 }
     });

     SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
     // The Save DIC item depends on a dicmodel column. The check-in column list is searched first;
     // if it lacks one, the standard list is read, falling back to the bundle's default columns.
     String defaultCols = sm.getResourceBundle().getString("com.solneno.cadpdm.gui.OperationCollectionColumnHelper.dataDefaultColumns");
     String pref = "table.columns.checkin";
     String[] keys = null;
     if (pref != null)
     {
       keys = cfg.getList(pref);
     }

     boolean dicEnabled = false;
     if (keys != null)
     {
       for (int inx = 0; inx < keys.length; inx++)
       {
         if (keys[inx].equalsIgnoreCase("dicmodel"))
         {
           dicEnabled = true;
         }
       }
     }
     if (!dicEnabled)
     {
       keys = cfg.getList("table.columns.std", defaultCols);
       for (int inx = 0; inx < keys.length; inx++)
       {
         if (keys[inx].equalsIgnoreCase("dicmodel"))
         {
           dicEnabled = true;
         }
       }
     }

     // Added only when check-out DIC is enabled in SOAConfig, a dicmodel column is configured and
     // the operation type is check-in.
     if ((icfg.getCheckoutEnableDIC() && dicEnabled) && sm.getOperationType().isCheckIn())

     {
   	 _saveDIC = add(rb.getString(LABEL_ENABLE_SAVE_JTMODEL));
   	 _saveDIC.addActionListener(new ActionListener()
   	 {
   	   public void actionPerformed(ActionEvent e)
   	   {
       doEnableSaveDIC();
   	   }
   	 });
     }

   }

   /**
    * The tree table's model is cast to OperationCollectionModel; any other model type throws
    * ClassCastException.
    */
   private OperationCollection getOperationCollection()
   {
     TableModel tm = getTreeTable().getTreeTableModel(); // JTable
     OperationCollectionModel ocm = (OperationCollectionModel)tm;
     return ocm.getOperationCollection();
   }

   /**
    * Sets the same operand state on every element the collection's iterator yields.
    */
   private void setOperand(OperationCollection c, boolean state)
   {
     Iterator iter = c.getIterator();
     while (iter.hasNext())
     {
   	 ((OperationElement)iter.next()).setOperand(state);
     }
   }

   /**
    * Clears the reserved state; check-in and cancel-checkout elements also stop being operands,
    * while other element types keep their operand flag.
    */
   private void updateAfterCancelCheckOut(OperationElement elem)
   {
     elem.getPDMInfo().setReserved(ThreeState.FALSE);
     if (elem instanceof CheckInElement)
     {
   	 elem.setOperand(false);
     }
     else if (elem instanceof CancelCheckOutElement)
     {
   	 elem.setOperand(false);
     }
   }

   /**
    * Returns the existing item only when it has an owning site, which is what marks it as remotely
    * owned. Its property is loaded first when it is not, and a NotLoadedException becomes a PDMException.
    */
   private ModelObject getRemotelyOwnedObject(OperationElement elem) throws CADPDMException
   {
     ModelObject result = null;
     Item item = SOAItemHelper.getExistingItem(elem);
     if (item != null)
     {

       try
       {
   	 // get_owning_site declares NotLoadedException, so the property is asserted loaded first; a
   	 // NotLoadedException still raised is rethrown as PDMException.
   	 SOAModelManagerHelper.assertPropertyLoaded(item, "owning_site");
   	 if (item.get_owning_site() != null)
   	 {
   	   result = item;
   	 }
       }
       catch (NotLoadedException e)
       {
   	 throw new PDMException("Failed to get owning_site", e);
       }
     }
     return result;
   }

   /**
    * Checks out the mapped selection through the parent window. The work runnable opens an SOA
    * bracket, preprocesses models, performs the check-out and updates the registry, and always
    * closes the bracket. The refresh runnable redraws the table and restores the selection after a
    * user interrupt.
    */
   private void doCheckOut()
   {
     final ServiceManager sm = ServiceManagerHolder.get();
     final AlertHandler ah = sm.getAlertHandler();
     try
     {
   	 boolean isFrame = false;
   	 final Component parent = getTreeTable().getTopLevelAncestor();
   	 if (parent instanceof OperationCollectionFrame)
   	 {
   	   isFrame = true;
   	 }
   	 // The parent must be a dialog or a frame; no parent, or any other window, becomes a
   	 // ProgrammerException that the outer catch alerts.
   	 if (parent == null || !(parent instanceof OperationCollectionDialog)
   		&& !isFrame)
   	 {
   	   throw new ProgrammerException("JTreeTable not in an OperationCollectionDialog");
   	 }

   	 // Exactly one of d and f is non-null from here on, and each later step picks the matching
   	 // one.
   	 final OperationCollectionDialog d = isFrame ? null
   			 : (OperationCollectionDialog)parent;
   	 final OperationCollectionFrame f = isFrame ? (OperationCollectionFrame)parent
   			 : null;

   	 // Only a dialog's model can allow updating the operand flag of modified models; a frame
   	 // always passes false.
   	 final boolean updateOperandFlagOfModifiedModel = (d != null) ? d.getOperationCollectionModel()
   			 .canUpdateOperandFlagOfModifiedModel() : false;

   	 if (isFrame)
   	 {
   	   f.setBusy(true);
   	 }
   	 else
   	 {
   	   d.setBusy(true);
   	 }
   	 // modifyOperand should be true in the reserve context only
   	 final boolean modifyOperand = !sm.getOperationType().isManager();
   	 // Work runnable; exceptions are handled inside it so the bracket is always closed.
   	 Runnable r = new Runnable()
   	 {
   	   public void run()
   	   {
   	     sm.getOperationMonitor();
   	     try
   	     {
             // The bracket opened here is closed in finally, after the monitor message and the
             // manager-context registry save.
             SOABracketHelper.openBracket();
             preprocessModelsForAction();
             TableModel m = getTreeTable().getTreeTableModel();
             OperationCollection oc = ((OperationCollectionModel)m)
              .getOperationCollection();
             // Reset before each run so an earlier interrupt does not make a normal run re-select
             // elements.
             _retainSelectedElements = false;
             // Acts on the element map from the last menu opening; modifyOperand is true outside
             // the manager context.
             _reserveWorker.performCheckOut(
            oc, _selectedElementMap, parent, modifyOperand,
            updateOperandFlagOfModifiedModel);

             SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper(false, false);
             regUpdator.updateRegistry(oc);
   	     }
         catch(FamilyTableExpandException fe)
         {
          // ignore
         }
   	     catch (UserInterruptException uie)
   	     {
   	       // An interrupt skips the alert and flags the selection for restoring; finally still
   	       // runs before the return takes effect.
   	       _retainSelectedElements = true;

   	       return;
   	     }
   	     catch (Exception e)
   	     {
   	       ah.alert(e, null);
   	     }
   	     finally
   	     {
   	       sendMsgToOperationMonitior();
   	       if(!modifyOperand) // only save registry in the manager context
   	       {
   	         sm.getRegistry().saveRegistry();
   	       }
           SOABracketHelper.closeBracket();
   	     }
   	   }
   	 };

   	 // Refresh runnable, given to the parent together with the work runnable.
   	 Runnable swingr = new Runnable()
   	 {
   	   public void run()
   	   {
   	     TableModel m = getTreeTable().getTreeTableModel();
   	     if (m instanceof AbstractTableModel)
   	     {
   	       // removeEditor ends any cell edit in progress before the model is told the collection
   	       // changed and every row is redrawn.
   	       getTreeTable().removeEditor();
   	       ((OperationCollectionModel)m).handleOperationCollectionChanged(getTreeTable());
   	       ((AbstractTableModel)m).fireTableDataChanged();
   	     }
   	     // The interrupted selection is re-added through whichever of dialog or frame is the
   	     // parent.
   	     if ((d != null) && _retainSelectedElements)
   	     {
   	       d.addToSelectionLater(_selectedElementMap.values());
   	     }
   	     if ((f != null) && _retainSelectedElements)
   	     {
   	       f.addToSelectionLater(_selectedElementMap.values());
   	     }

   	   }
   	 };

   	 // Busy is set before this hand-off and cleared right after it returns.
   	 if (isFrame)
   	 {
   	   f.invokeOnSeparateThread(r, swingr);
   	 }
   	 else
   	 {
   	   d.invokeOnSeparateThread(r, swingr);
   	 }

   	 if (f != null)
   	 {
   	   f.setBusy(false);
   	 }
   	 if (d != null)
   	 {
   	   d.setBusy(false);
   	 }
     }

     catch (Exception e)
     {
       ah.alert(e, null);
     }
   }

   /**
    * Confirms through SOACancelCheckOutDialog, then runs doCancelCheckout on the cancel candidates
    * through the parent window, with a refresh runnable that notifies the model and redraws.
    * finally clears busy in every case, also when the dialog is declined.
    */
   private void doCancelCheckOut()
   {
     ServiceManager sm = ServiceManagerHolder.get();
     AlertHandler ah = sm.getAlertHandler();
     Component parent = getTreeTable().getTopLevelAncestor();
     boolean isFrame = false;
     if (parent instanceof OperationCollectionFrame)
     {
   	 isFrame = true;
     }

     OperationCollectionDialog d = isFrame ? null
   		  : (OperationCollectionDialog)parent;
     OperationCollectionFrame f = isFrame ? (OperationCollectionFrame)parent
   			 : null;

     try
     {
   	 if (parent == null || !(parent instanceof OperationCollectionDialog)
   		  && !isFrame)
   	 {
   	   throw new ProgrammerException("JTreeTable not in an OperationCollectionDialog");
   	 }
   	 // Created once with the first parent seen and reused on every later call.
   	 if (_cancelDialog == null)
   	 {
   	   if (isFrame)
   	   {
   	     _cancelDialog = new SOACancelCheckOutDialog(f);
   	   }
   	   else
   	   {
   	     _cancelDialog = new SOACancelCheckOutDialog(d);
   	   }
   	 }
   	 // A false return means the user declined; the action stops before any work is scheduled.
   	 if (!_cancelDialog.activate())
   		 return;

   	 if (isFrame)
   	 {
   	   f.setBusy(true);
   	 }
   	 else
   	 {
   	   d.setBusy(true);
   	 }
   	 // The work runnable reads _cancelElements when it runs, so it uses the collection from the
   	 // last menu opening.
   	 Runnable r = new Runnable()
   	 {
   	   public void run()
   	   {
   	     doCancelCheckout(_cancelElements);
   	   }
   	 };
   	 Runnable swingr = new Runnable()
   	 {
   	   public void run()
   	   {
   	     TableModel m = getTreeTable().getTreeTableModel();
   	     if (m instanceof AbstractTableModel)
   	     {
   	       ((OperationCollectionModel)m).fireOperationCollectionDataChanged();
   	       ((AbstractTableModel)m).fireTableDataChanged();
   	     }
   	   }
   	 };

   	 if (isFrame)
   	 {
   	   f.invokeOnSeparateThread(r, swingr);
   	 }
   	 else
   	 {
   	   d.invokeOnSeparateThread(r, swingr);
   	 }

     }

     catch (Exception e)
     {
       ah.alert(e, null);
     }
     finally
     {
       if (d != null)
       {
   	 d.setBusy(false);
       }
       if (f != null)
       {
   	 f.setBusy(false);
       }
     }
   }

   /**
    * Lists the item ids of the remotely owned items for confirmation, then transfers all of them
    * in one SOAMultisiteHelper call and passes the table's collection to the SOA operation
    * handler's refresh.
    */
   private void doTransferOwnership()
   {
     ServiceManager sm = ServiceManagerHolder.get();
     AlertHandler ah = sm.getAlertHandler();
     try
     {
   	 // Nothing happens when no remotely owned item was collected.
   	 if (ObjectUtil.isEmpty(_transferComponents))
   		 return;
   	 SOAServiceManagerHolder.get();

   	 boolean isFrame = false;

   	 Iterator iter = _transferComponents.iterator();
   	 // Each collected object is cast to Item, which holds because configureMenu adds only the
   	 // items returned by getExistingItem; reading the item id may throw, which the outer catch
   	 // alerts.
   	 Collection objs = new HashSet();
   	 while (iter.hasNext())
   	 {
   	   objs.add(((Item)iter.next()).get_item_id());
   	 }

   	 // Ids are shown sorted case-insensitively in one column; Cancel ends the action with nothing
   	 // changed.
   	 boolean confirm = ah.confirmOKCancel(AlertHandler.INFO,
   			 MSG_TRANSFER_CONFIRM, new ListPrinter(
   					 MSG_TRANSFER_CONFIRM_DETAIL, objs,
   					 Comparators.STRING_COMPARATOR_CASE_INSENSITIVE,
   					 new String[]
   						 { LBL_COLUMN_MODEL_OBJ }));
   	 if (!confirm)
   	 {
   	   return;
   	 }
   	 // The parent is checked only after the confirmation, so the prompt appears even in an
   	 // unsupported window.
   	 Component parent = getTreeTable().getTopLevelAncestor();
   	 if (parent instanceof OperationCollectionFrame)
   	 {
   	   isFrame = true;
   	 }
   	 if (parent == null || !(parent instanceof OperationCollectionDialog)
   		&& !isFrame)
   	 {
   	   throw new ProgrammerException("JTreeTable not in an OperationCollectionDialog");
   	 }
   	 final OperationCollectionDialog d = isFrame ? null
   			 : (OperationCollectionDialog)parent;
   	 final OperationCollectionFrame f = isFrame ? (OperationCollectionFrame)parent
   			 : null;

   	 if (isFrame)
   	 {
   	   f.setBusy(true);
   	 }
   	 else
   	 {
   	   d.setBusy(true);
   	 }
   	 Runnable r = new Runnable()
   	 {
   	   public void run()
   	   {
   	     // completed and failed are sized to the number of items being transferred.
   	     int n = _transferComponents.size();
   	     Collection completed = new ArrayList(n);
   	     Collection failed = new ArrayList(n);
   	     OperationMonitor om = sm.getOperationMonitor();
   	     try
   	     {
   	       String reason = "";
   	       // All items go to the server in a single call, with the reason string fixed here.
   	       ModelObject[] objs = new ModelObject[_transferComponents.size()];
   	       _transferComponents.toArray(objs);
   	       SOAMultisiteHelper.transferOwnership(objs, reason);
   	       completed.add(objs);

   	       if (!completed.isEmpty())
   	       {
   	         // After the transfer the monitor's handleCancel is called and, if the table has a
   	         // collection, it is refreshed from PDM.
   	         om.handleCancel();

   	         OperationCollection c = getOperationCollection();

   	         if (c != null)
   	         {
                      ((SOAOperationHandler)sm.getPDMOperationHandler()).refresh(c);
                    }
   	       }
   	       if (!failed.isEmpty())
   	       {
   	         MessagePrinter mp = new ListPrinter(
   			 MSG_TRANSFER_FAILED_DETAIL, failed);
   	         ah.alert(AlertHandler.ERROR, MSG_TRANSFER_FAILED, mp);
   	       }
   	     }
   	     catch (UserInterruptException uie)
   	     {
   	       // An interrupt is only logged; finally still sends the monitor message.
   	       LogHolder.debug("Transfer of ownership interrupted by user");
   	       return;
   	     }
   	     catch (Exception e)
   	     {
   	       ah.alert(e, MSG_TRANSFER_ERROR);
   	     }
   	     finally
   	     {
   	       sendMsgToOperationMonitior();
   	     }
   	   }
   	 };

   	 // Refresh runnable that redraws every row after the transfer.
   	 Runnable swingr = new Runnable()
   	 {
   	   public void run()
   	   {
   	     TableModel m = getTreeTable().getTreeTableModel();
   	     if (m instanceof AbstractTableModel)
   	     {
   	       ((AbstractTableModel)m).fireTableDataChanged();
   	     }
   	   }
   	 };

   	 if (isFrame)
   	 {
   	   f.invokeOnSeparateThread(r, swingr);
   	 }
   	 else
   	 {
   	   d.invokeOnSeparateThread(r, swingr);
   	 }

   	 if (d != null)
   	 {
   	   d.setBusy(false);
   	 }
   	 if (f != null)
   	 {
   	   f.setBusy(false);
   	 }
     }

     catch (Exception e)
     {
       ah.alert(e, null);
     }

   }


   /**
    * Marks the collected JT models to be saved as DIC through the parent window, then redraws the
    * table; finally clears busy in every case.
    */
   private void doEnableSaveDIC()
   {
     ServiceManager sm = ServiceManagerHolder.get();
     AlertHandler ah = sm.getAlertHandler();
      Component parent = getTreeTable().getTopLevelAncestor();
      boolean isFrame = false;
      if (parent instanceof OperationCollectionFrame)
      {
        isFrame = true;
      }

      OperationCollectionDialog d = isFrame ? null
            : ( OperationCollectionDialog ) parent;
      OperationCollectionFrame f = isFrame ? ( OperationCollectionFrame ) parent
          : null;

      try
      {
        if (parent == null || ! ( parent instanceof OperationCollectionDialog )
            && ! isFrame)
        {
          throw new ProgrammerException("JTreeTable not in an OperationCollectionDialog");
        }
        if (isFrame)
        {
          f.setBusy(true);
        }
        else
        {
          d.setBusy(true);
        }
        // The work runnable reads _saveDICElements when it runs.
        Runnable r = new Runnable()
        {
          public void run()
          {
            doEnableSaveDIC(_saveDICElements);
          }
        };
        Runnable swingr = new Runnable()
        {
          public void run()
          {
            TableModel m = getTreeTable().getTreeTableModel();
            if (m instanceof AbstractTableModel)
            {
              ((AbstractTableModel)m).fireTableDataChanged();
            }
          }
        };

        if (isFrame)
        {
          f.invokeOnSeparateThread(r, swingr);
        }
        else
        {
          d.invokeOnSeparateThread(r, swingr);
        }
      }

      catch (Exception e)
      {
        ah.alert(e, null);
      }

      finally
        {
          if (d != null)
          {
            d.setBusy(false);
          }
          if (f != null)
          {
            f.setBusy(false);
          }
        }
   }

   /**
    * Cancels check-out of the given elements inside an SOA bracket. It builds a check-out
    * collection with relations, may add family-table generics and dependencies according to the
    * check-out approvals, and marks every member operand and unreserved. It then sends the
    * collection as a cancel-checkout collection and maps completed identifiers back through the
    * element map to reset reservation and copy operand flags into the table's collection.
    */
   private void doCancelCheckout(Collection cancel)
   {
     ServiceManager sm = ServiceManagerHolder.get();
     AlertHandler ah = sm.getAlertHandler();
     sm.getOperationMonitor();

     try
     {
       SOABracketHelper.openBracket();
       preprocessModelsForAction();
   	 PDMOperationHandler pdm = sm.getPDMOperationHandler();
   	 CheckOutCollection c = sm.newCheckOutCollection();

   	 Config cfg = sm.getConfig();
   	 // The defaults are replaced at once by the configured approvals for family-table completeness
   	 // and for requiring the master.
   	 Approval required = Approval.PROMPT;
   	 Approval requireAll = Approval.NEVER;
   	 requireAll = cfg.getCheckOutFamilyTableRequireAll();
   	 required = cfg.getCheckOutRequireMasterOpen();

   	 // ocm is the table's collection, used to look up generics and to test whether dependencies
   	 // are already present.
   	 TableModel m1 = getTreeTable().getTreeTableModel();
   	 OperationCollection ocm = ((OperationCollectionModel)m1).getOperationCollection();
   	 Iterator parentIter;
   	 Collection existingRelationElems = new ArrayList();

   	 // When either approval is ALWAYS or PROMPT, the cancel elements are passed to
   	 // setInstanceOrGeneric before the collection is built.
   	 if (requireAll.isAlways() || required.isAlways() || required.isPrompt())
   	 {
   	    OperationElement[] elems = new OperationElement[cancel.size()];
   	    elems = (OperationElement[])
   	          cancel.toArray(new OperationElement[cancel.size()]);
   	    SOADatasetHelper.setInstanceOrGeneric(elems);
   	 }

   	 // addWithRelations brings in related elements, so c can hold more members than cancel.
   	 c.addWithRelations(cancel);
   	 Iterator iter = c.getIterator();
   	 Collection familyTableMembers = new ArrayList();

   	 // With an ALWAYS approval, generics of every member are added, and family-table members
   	 // without all relations get their dependencies expanded by an interruptible operation;
   	 // non-master dependencies found that way are then removed again.
   	 if (requireAll.isAlways() || required.isAlways())
   	 {
            while (iter.hasNext())
   	    {
              SOAOperationElement elem = (SOAOperationElement)iter.next();

              OperationElement elemOper = (OperationElement)elem;
              if (!elemOper.hasAllRelations()&& (elem.isFamilyTableGeneric() || elem.isFamilyTableInstance()))
              {
                familyTableMembers.add(elem);
              }
              // The generics of every element iterated are gathered here and added below.
              existingRelationElems.addAll(elem.getAllGenerics(elemOper, ocm));
   	    }

   	    // Generics are added to c only after iteration ends, so they are not themselves visited by
   	    // this loop.
   	    if (existingRelationElems.size() > 0)
   	    {
   		   c.add(existingRelationElems);
   	    }

	    //To expand
            if(familyTableMembers.size() >0)
            {
              // newElements is registered with the collection while the dependency operation runs
              // and is unregistered afterwards by passing null.
              Collection newElements = new ArrayList();
              c.setNewElementCollection(newElements, newElements);

              InterruptibleOperation op;
              op = ((SOAOperationHandler)sm.getPDMOperationHandler()).addDependencies(c, familyTableMembers);
              InterruptibleOperationHelper.executeOperationWithMonitor(op, c);

              _reserveWorker.removeNonMasterDependencies(familyTableMembers,newElements,c);
              c.setNewElementCollection(newElements, null);
            }
          }

        // Every member of c, including any added above, is made operand and reserved before the
        // approval handling that follows.
        iter = c.getIterator();
        while (iter.hasNext())
        {
          OperationElement elem = (OperationElement)iter.next();
          ((CheckOutElement)elem).setOperand(true);
          ((CheckOutElement)elem).setReserved(true);
        }
        // With family-table completeness ALWAYS, the synchronization handler resolves complete
        // family tables into a temporary new-element collection under key "1", which is
        // unregistered afterwards.
        if(requireAll.isAlways())
 	{
 	   Collection newElements = new ArrayList();
 	   c.setNewElementCollection("1", newElements);
 	   sm.getSynchronizationHandler().resolveCompleteFamilyTable(c, false);
 	   Collection coll = c.getNewElementCollection("1");
 	   Iterator newElemIter = coll.iterator();
 	    while (newElemIter.hasNext())
 	    {
 		    OperationElement newElem = (OperationElement)newElemIter.next();
                     if(!((SOAOperationElement)newElem).isFamilyTableGeneric() && ((SOAOperationElement)newElem).isFamilyTableInstance())
                   {
                   }

              }
 	     c.setNewElementCollection("1", null);
 	  }

   	 else if (required.isPrompt())
   	 {
   	   // With PROMPT, the original cancel elements are checked one by one. Non-instance masters
   	   // are skipped; family-table instances are always checked, with a master flag cleared for
   	   // the test and restored after it.
   	   iter = cancel.iterator();
   	   boolean instanceLacksDependencies = false;
   	   _isCancel = true;
   	   while (iter.hasNext())
   	   {
   	     OperationElement elem = (OperationElement)iter.next();
   	     boolean master = false;
   	     if (((SOAOperationElement)elem).isFamilyTableInstance())
   	     {
   	       if (elem.isMaster())
   	       {
   		       master = true;
   	       }
   	       elem.setMaster(false);
   	     }
   	     if (elem.isMaster())
   	     {
   	       continue;
   	     }
   	     if (master)
   	     {
   	       elem.setMaster(true);
   	       master = false;
   	     }

   	     // The first element whose dependencies are missing from the table's collection stops the
   	     // scan and leads to the prompt.
   	     if (!_reserveWorker.checkDependenciesInCollection(elem, ocm, _isCancel))
   	     {
   	       instanceLacksDependencies = true;
   	       break;
   	     }
   	  }

   	 // Cleared before the prompt, so _isCancel is true only during the dependency scan.
   	 _isCancel = false;
   	 if (instanceLacksDependencies)
   	 {
   	   String[] btnKeys =
   	   { LABEL_MANDATORY_YES, LABEL_MANDATORY_NO, LABEL_MANDATORY_CANCEL };
   	   String msgKey = MSG_MANDATORY_CHOICE_CANCELCHECKOUT;
   	   // Yes (0) adds generics and expands dependencies of instances lacking relations, like the
   	   // ALWAYS path but for instances only; No (1) goes on without them; any other answer throws
   	   // UserCancelException to the outer catch blocks.
   	   switch (ah.confirm(AlertHandler.INFO, msgKey, btnKeys))
   	   {
   	     case 0:
            {
              Collection familyTableMembers2 = new ArrayList();
              Collection masterRelationElems = new ArrayList();
              Iterator myIter = c.getIterator();
              while (myIter.hasNext())
              {
                OperationElement opElem = (OperationElement)myIter.next();
                SOAOperationElement elem = (SOAOperationElement)opElem;
                if(!opElem.hasAllRelations() && elem.isFamilyTableInstance())
                {
                  familyTableMembers2.add(elem);
                }

                masterRelationElems.addAll(elem.getAllGenerics(opElem,ocm));

              }

              if(masterRelationElems.size() >0)
              {
                c.add(masterRelationElems);
              }

              if(familyTableMembers2.size() >0)
              {
                Collection newElements = new ArrayList();
                c.setNewElementCollection(newElements, newElements);

                InterruptibleOperation op;
                op = ((SOAOperationHandler)sm.getPDMOperationHandler()).addDependencies(c, familyTableMembers2);
                InterruptibleOperationHelper.executeOperationWithMonitor(op, c);

                _reserveWorker.removeNonMasterDependencies(familyTableMembers2,newElements,c);
                c.setNewElementCollection(newElements, null);
              }

              break;
            }
            case 1:
            {
              break;
            }
            default:
            {
              throw new UserCancelException();
            }
          }
        }
      }

      // All members of c, including those added above, are switched to unreserved and operand
      // before the request is sent.
      parentIter = c.getIterator();

      while (parentIter.hasNext())
      {
        OperationElement parentElem = (OperationElement)parentIter.next();
        CADIdentifier parentID = PDMIdentifierAdapter.unwrap(parentElem.getCADIdentifier());

        ( ( CheckOutElement)parentElem).setReserved(false);
        parentElem.setOperand(true);

        // Extra collection members are tracked in the selected-element map so that completed
        // identifiers can be mapped back to elements. Wrapped PDM identifiers are unwrapped first because
        // the map keys are unwrapped identifiers.
        if (!_selectedElementMap.containsKey(parentID) && ! (parentID instanceof PDMIdentifierAdapter))
        {
          _selectedElementMap.put(parentID, parentElem);
        }
      }

      // Stamps are updated on c before it is wrapped into the cancel-checkout collection.
      sm.getSynchronizationHandler().updateStamps(c);
      CancelCheckOutCollection co = sm.newCancelCheckOutCollection();
      co.add(c, null);
      Collection completed = new HashSet();

      // An interrupt or failure of cancelCheckOut is reported here, and processing goes on with
      // whatever identifiers reached completed.
      try
      {
        c.add(cancel);
        setOperand(c, true);
        pdm.cancelCheckOut(co, completed);
      }
      catch (UserInterruptException uie)
      {
        LogHolder.debug("Cancel checkout canceled by user");
      }
      catch (Exception e)
      {
        ah.alert(e, MSG_CANCEL_ERROR);
      }

      // Each completed id is unwrapped and looked up in the element map so its element can be
      // reset.
      Iterator idIter = completed.iterator();
      while (idIter.hasNext())
      {
        CADIdentifier id = (CADIdentifier)idIter.next();
        if (id instanceof PDMIdentifierAdapter)
        {
          id = PDMIdentifierAdapter.unwrap(id);
        }
        OperationElement elem = (OperationElement)_selectedElementMap.get(id);
    	updateAfterCancelCheckOut(elem);
      }

      // A size mismatch between the mapped elements and completed ids lists the unfinished ones;
      // with 3 mapped and 2 completed, one model is listed.
      if (_selectedElementMap.size() != completed.size())
      {
        MessagePrinter mp = new IncompleteOperationPrinter(
             MSG_CANCEL_INCOMPLETE_DETAIL, _selectedElementMap.values(),
              completed, null);
        ah.alert(AlertHandler.INFO, MSG_CANCEL_INCOMPLETE, mp);
      }

      // The table's own element for each completed id takes the operand state of the mapped
      // element, so the visible row matches it.
      TableModel m = getTreeTable().getTreeTableModel();
      OperationCollection oc = ((OperationCollectionModel)m).getOperationCollection();
      Iterator cIter = completed.iterator();
      while (cIter.hasNext())
      {
        CADIdentifier cadID = (CADIdentifier)cIter.next();
        cadID = PDMIdentifierAdapter.unwrap(cadID);
        OperationElement elem = (OperationElement)_selectedElementMap.get(cadID);

        OperationElement ocElem = oc.get(cadID);
        if (ocElem != null)
        {
          ocElem.setOperand(elem.isOperand());
        }
      }

      // With read-only default model permission, completed models are set read-only through the
      // CAD handler.
      if (sm.getConfig().getDefaultModelPermissionReadOnly())
      {
        sm.getCADOperationHandler().setPermissions(c, completed, true, null);
      }
     }

    catch(FamilyTableExpandException fe)
    {
     // ignore
    }
    catch (Exception e)
    {
      ah.alert(e, null);
    }
    finally
    {
      // Runs whatever happened above: the monitor is notified, the registry is saved in the
      // manager context, and the bracket opened at the start is closed.
      sendMsgToOperationMonitior();
      if(sm.getOperationType().isManager())
      {
        sm.getRegistry().saveRegistry();
    	}
      SOABracketHelper.closeBracket();
    }
  }


  /**
   * Flips each still-eligible JT model to be saved as DIC; the condition is checked again because
   * the collection was gathered when the menu opened.
   */
  private void doEnableSaveDIC(Collection saveDIC)
    {
      Iterator iter = saveDIC.iterator();
      while (iter.hasNext())
      {
        OperationElement selectedElem = (OperationElement)iter.next();
        if (selectedElem.isModelFromJT() && ! (selectedElem.getSaveModelFromJT()))
        {
          selectedElem.setModelFromJT(false);
          selectedElem.setSaveModelFromJT(true);
        }
      }
    }

   /**
    * Two paths: model deletion in a sync collection, or removal of result folders from the
    * collection. Model deletion refreshes in-CAD flags, stops if an in-session alert was shown,
    * and asks for confirmation, using a separate prompt when the user holds check-outs. It then
    * deletes files in the work runnable and prunes the collection and registry afterwards.
    */
   private void doDelete()
   {
     ServiceManager sm = ServiceManagerHolder.get();
     final AlertHandler ah = sm.getAlertHandler();
     final Collection completed = new HashSet();
     boolean isFrame = false;
     Collection elementsCheckedOutByCurrentUser = new ArrayList();
     OperationCollection collection = null;

     Component parent = getTreeTable().getTopLevelAncestor();
     if (parent instanceof OperationCollectionFrame)
     {
   	 isFrame = true;
     }
     // This check is outside any try, so the ProgrammerException reaches the caller of the action
     // listener.
     if (parent == null || ! (parent instanceof OperationCollectionDialog)
     		&& ! isFrame)
     {
       throw new ProgrammerException("JTreeTable not in an OperationCollectionDialog");
     }
     final OperationCollectionDialog d = isFrame ? null
            : (OperationCollectionDialog)parent;
     final OperationCollectionFrame f = isFrame ? (OperationCollectionFrame)parent
            : null;
     if (isFrame)
     {
       f.setBusy(true);
     }
     else
     {
       d.setBusy(true);
     }
     // Model candidates take priority; folders are handled only when no model candidate was
     // collected.
     if (_deleteElements.size() > 0)
     {
       if (isFrame)
       {
		 collection =  f.getOperationCollectionModel().getOperationCollection();
	   }
	   else
	   {
	     collection =  d.getOperationCollectionModel().getOperationCollection();
       }
       // configureMenu collects delete candidates only from a SyncCollection, so this cast holds
       // when there are candidates.
       final SyncCollection c = (SyncCollection)collection;
       Collection<OperationElement> inSessionElements = new ArrayList<OperationElement>();
       boolean cancel = true;
       boolean inSeesionAlertDisplayed = false;
       OperationElement[] elems = c.toArray();
       List elemsList = ObjectUtil.asList(elems);
       // In-CAD flags of the whole collection are refreshed before the session test below.
       sm.getCADOperationHandler().updateIsInCADFlag(elemsList);

       Iterator iter1 = c.getIterator();
   	   iter1 = _deleteElements.iterator();
   	   // Only masters are classified; an error while checking one is logged, and that element is
   	   // left out of both lists.
   	   while (iter1.hasNext())
   	   {
             OperationElement elem = (OperationElement)iter1.next();
             if (elem.isMaster())
            {
             try
             {
               if (isReservedByCurrentUser(elem))
               {
                  elementsCheckedOutByCurrentUser.add(elem);
               }
               if(elem.isInCAD() == ThreeState.TRUE)
               {
                 inSessionElements.add(elem);
               }
             }
             catch (CADPDMException e)
             {
               LogHolder.debug(e);
			 }
   	    }
   	 }

	   // In the manager context the synchronization handler may alert about models open in
	   // session; if it did, the delete stops and busy is cleared.
	   if (inSessionElements.size() > 0 && sm.getOperationType().isManager())
	   {
	     inSeesionAlertDisplayed = sm.getSynchronizationHandler().alertModelsInSession(inSessionElements);
       }
       if (inSeesionAlertDisplayed && inSessionElements.size() > 0)
       {
	     if (d != null)
	     {
	       d.setBusy(false);
	     }
	     if (f != null)
	     {
	       f.setBusy(false);
         }
         return;
       }
       boolean confirmCheckoutCompleted = false;
       // Models checked out by the current user get a dedicated Yes/No prompt that stands in for
       // the generic confirmation.
       if (!elementsCheckedOutByCurrentUser.isEmpty())
       {
         MessagePrinter mp =
           new ListPrinter(MSG_DELETEALL_CONFIRMCHECKOUT_DETAILS,
        		    elementsCheckedOutByCurrentUser,
        		    new String[] { LBL_DELETEALLCHECKOUT_MODEL });

         // Yes (0) counts as confirmation; No (1) or -1 cancels and clears busy.
         int action = ah.confirm(AlertHandler.INFO, MSG_DELETEALL_CONFIRMCHECKOUT, mp,
        	   new String[] { LABEL_YES, LABEL_NO });

         if (action == -1 || action == 1) {
           if (d != null)
           {
             d.setBusy(false);
           }
           if (f != null)
           {
             f.setBusy(false);
           }
           return;
        	 }
        	 else if (action == 0)
        	 {
        	   confirmCheckoutCompleted = true;
        	 }
       }
       // Without that confirmation a generic OK/Cancel list of every candidate is shown.
       if (!confirmCheckoutCompleted)
       {
         MessagePrinter mp = new ListPrinter(
            MSG_DELETE_CONFIRM, _deleteElements,
            new String[] { LBL_COLUMN_MODEL });
    	  cancel = ! (ah.confirmOKCancel(AlertHandler.INFO,
                  MSG_DELETE_CONFIRM, mp));
         if (cancel)
         {
	       if (d != null)
	       {
	         d.setBusy(false);
	       }
	       if (f != null)
	       {
	         f.setBusy(false);
    	    }
            return;
         }
       }
       // Work runnable that deletes the candidate files and collects the deleted ids in completed.
       Runnable r = new Runnable()
       {
         public void run()
         {
           sm.getOperationMonitor();
           try
           {
             CADOperationHandler cad = sm.getCADOperationHandler();
             // deleteInDirectory fills completed with deleted ids; a false result or a short count
             // produces a warning only when some candidate is still in session.
             if(!cad.deleteInDirectory(c, _deleteElements, completed)

                   || _deleteElements.size() != completed.size())
             {
               boolean inSession = false;
               Iterator iter = _deleteElements.iterator();
               while (iter.hasNext())
               {
                 OperationElement elem = ((OperationElement)iter.next());

                 if (cad.isInSession(elem))
                 {
                   inSession = true;
                 }
               }
               if (inSession)
               {
                 ah.alert(AlertHandler.WARNING, MSG_IN_SESSION_DELETE_FAIL);

               }

             }
           }
           catch (UserInterruptException uie)
           {
           }
           catch (Exception e)
           {
             ah.alert(e, MSG_DELETE_FAIL);
           }

           finally
           {

             // finally prunes only when something was deleted from a NOT_IN_SESSION collection:
             // related files in the target directory are deleted, then the deleted elements are
             // removed from the collection.
             if (completed.size() > 0
                 && c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
             {
    	   findAndDeleteRelatedFiles(c.getTargetDirectory(), completed);
    	   // The filter maps any element whose id is not in completed to null, so removeAll is
    	   // given null for deletions that did not complete.
    	   ObjectFilter filter = new ObjectFilter()
    	   {
    	     public Object filter(Object obj)
    	     {
    	       OperationElement elem = (OperationElement)obj;
    	       if (!completed.contains(elem.getCADIdentifier()))
    	       {
    		 obj = null;
    	       }
    	       return obj;
    	     }
    	   };
    	   c.removeAll(_deleteElements, filter); // removes the deleted elements from the collection

    	   // After a deletion the collection's pending interruptible operation is cleared and the
    	   // parent's continue control disabled.
    	   c.setInterruptibleOperation(null);
    	   if (f != null)
    	   {
    	     f.setEnabledContinue(false);
    	   }
    	   else
    	     d.setEnabledContinue(false);
    	 }
    	   }
         }
    	 };

    	 Runnable swingr = new Runnable()
    	 {
    	   public void run()
    	   {
    	     getTreeTable().getTreeTableModel();
    	     // Refresh runnable: the selection is cleared, then the model is notified only under
    	     // the same condition as the pruning.
    	     getTreeTable().clearSelection();

    	     if (completed.size() > 0
    	         && c.getRootSource() == SynchronizationHandler.NOT_IN_SESSION)
    	     {
    	       if (f != null)
    	         f.getOperationCollectionModel()
    	          .handleOperationCollectionChanged(getTreeTable());
    	       else
    	         d.getOperationCollectionModel().handleOperationCollectionChanged(getTreeTable());
    	     }

             // The registry purge against the target directory runs on every refresh; a failure is
             // logged, not alerted.
             try
             {
            File file =  c.getTargetDirectory();
    	      sm.getRegistry().purgeAndSaveRegistry(file);
    	      }
    	      catch(CADPDMException e)
    	      {
    	    	 LogHolder.log(Log.ERROR, e);
    	      }
    	   }
    	 };

         // A failure to hand off the runnables is logged at debug level only.
         try
         {
	   if (isFrame)
	   {
	     f.invokeOnSeparateThread(r, swingr);

	   }

	   else
	   {
	     d.invokeOnSeparateThread(r, swingr);
	   }
         }

         catch (Exception dummy)
         {
	   LogHolder.debug("Error deleting files, ", dummy);
	   LogHolder.log(Log.DEBUG, dummy);
         }

     }

     else if (_deleteFolders.size() > 0) // check if Folder is the delete option
     {
       // Folder branch: each result folder loses its relations and, unless it is a root, is
       // removed from the collection and from the relations of the search-results root.
       Iterator iter = _deleteFolders.iterator();
       OperationCollection c = d.getOperationCollectionModel().getOperationCollection();
       while(iter.hasNext())
       {
   	     OperationElement felem = (OperationElement)iter.next();

   	     felem.clearRelations();
   	     CADIdentifier selectedID = felem.getCADIdentifier();
   	     // Root folders keep their place in the collection; only their relations were cleared.
   	     if (!c.containsRoot(selectedID))
   	     {
   	         c.remove(felem.getCADIdentifier());// Removes from collection
   	            // remove the deleted folder from the relations of the search results root
   	            Iterator iterRootSearch = c.getIteratorRootOnly();
   	            while(iterRootSearch.hasNext())
   	            {
   			          OperationElement rootelem = (OperationElement)iterRootSearch.next();
   			          String folderName = rootelem.getCADIdentifier().getCADName();
   			          if (folderName.compareTo(sm.getResourceBundle()
   					  .getString(LABEL_CHECKOUT_SEARCH_RESULTS)) == 0)
   			          {
 				  CADRelation[] newrelations = null;
   				  CADRelation[] rel = rootelem.getRelations();

   				  // Rebuilds the search-results root's relations without the removed folder;
   				  // relations [A, F, B] for folder F give [A, B].
   				  int j = 0;
   				  for (int i = 0; i < rel.length; i++)
   				  {	// To change relation list of root elem
   					  // The child identifiers are compared with equals.
   					  if(!felem.getCADIdentifier().equals(rel[i].getChild()))
    				  {
    					  if(ObjectUtil.isEmpty(newrelations))
    					  {
    						  newrelations = new CADRelation[rel.length-1];
    					  }
    					  newrelations[j++] = rel[i];
    				  }
   				  }
   				  // The root's relations are replaced wholesale; the loop stops at the first root
   				  // named like the search-results label.
   				  rootelem.clearRelations();// Clears Relations
   				  if(!ObjectUtil.isEmpty(newrelations))
   				  {
   					  for (int i = 0; i < newrelations.length; i++)
     				  {
     					  rootelem.addRelation(newrelations[i]);// adds the modified Relation list to root elem
     				  }
   				  }

   				break;
   			       }
   		      }
   	     }
    	   }

            // Elements no longer reachable from a root are dropped and operation flags cleared
            // before the model is notified.
            c.removeUnreachable();
    	  c.clearOperationFlags();
    	  d.getOperationCollectionModel().handleOperationCollectionChanged(getTreeTable());



     }
     if (isFrame)
     {
       f.setBusy(false);
     }
     else
     {
       d.setBusy(false);
     }

   }

   /**
    * Deletes the files related to the deleted models found in the directory.
    */
   public void findAndDeleteRelatedFiles(File directory, Collection deletedModels)
   {
     // FileUtil fills a map from model name to the paths of related files in the directory; errors
     // while deleting are logged, not thrown.
     HashMap<String, ArrayList<String>> modelFileMap = new HashMap<String, ArrayList<String>>();
     FileUtil.identifyRelatedFilesInDirectory(modelFileMap, directory);
     try
     {
       deleteRelatedFiles(modelFileMap, deletedModels);
     }
     catch (CADPDMException e)
     {
       LogHolder.log(Log.ERROR, e);
     }
   }

   /**
    * Deletes the related files of each model unless one of them is still a CAD file.
    */
   private void deleteRelatedFiles(HashMap<String, ArrayList<String>> modelFileMap, Collection deletedModels)
     throws CADPDMException
   {
     Iterator iter = deletedModels.iterator();
     ServiceManager sm = ServiceManagerHolder.get();
     CADOperationHandler cad = sm.getCADOperationHandler();
     while (iter.hasNext())
     {
       CADIdentifier cadID = (CADIdentifier)iter.next();
       String modelName = cadID.getCADName();
       // Lookup is by CAD name; models with no entry in the map are skipped.
       ArrayList fileList = modelFileMap.get(modelName);
       if (fileList != null)
       {
         Iterator fileIter = fileList.iterator();
         boolean deleteAllRelatedFiles = true;
         while (fileIter.hasNext())
         {
           String relatedFileName = (String)fileIter.next();
           File relatedFile = new File(relatedFileName);
           // Files named with a ~$ prefix are ignored in this test; one existing related file that
           // is a CAD file keeps the whole group. For [a.prt, ~$a.prt] with a.prt present and a
           // CAD file, neither is deleted.
           if (relatedFile.exists() && !relatedFile.getName().startsWith("~$")
               && cad.isCADFile(relatedFileName))
           {
             deleteAllRelatedFiles = false;
             break;
           }
         }
         // When no remaining CAD file was found, every listed path for the model is deleted, the
         // ~$ files included.
         if (deleteAllRelatedFiles)
         {
           Iterator deleteFileIter = fileList.iterator();
           while (deleteFileIter.hasNext())
           {
             String relatedFileName = (String)deleteFileIter.next();
             File file = new File(relatedFileName);
             file.delete();
           }
         }
       }
     }
   }

   /**
    * Uses the dataset reservation when PDM objects are loaded, otherwise the local registry's
    * checked-out record.
    */
   private boolean isReservedByCurrentUser(OperationElement elem) throws CADPDMException
   {
     boolean result = false;
     if (elem.getPDMInfo().isPDMObjectsLoaded())
     {
       if (SOADatasetHelper.isReservedByUser(elem))
       {
         result = true;
       }
     }
     else
     {
       Registry r = ServiceManagerHolder.get().getRegistry();
       result = r.isCheckedOut(elem);
     }
     return result;
   }


   /**
    * Shows the history dialog for each collected element through whichever of dialog or frame is
    * the parent; a false return from display stops the loop.
    */
   private void showCheckOutHistory()
   {
	   boolean isFrame = false;
	   Component parent = getTreeTable().getTopLevelAncestor();
	   if (parent instanceof OperationCollectionFrame)
	   {
		   isFrame = true;
       }


       // This throw is outside any try, so it reaches the caller of the action listener.
       if (parent == null || ! (parent instanceof OperationCollectionDialog)
        && ! isFrame)
       {
         throw new ProgrammerException("JTreeTable not in an OperationCollectionDialog");
       }

       final OperationCollectionDialog d = isFrame ? null
    		   : (OperationCollectionDialog)parent;
       final OperationCollectionFrame f = isFrame ? (OperationCollectionFrame)parent
    				 : null;


       if (_checkoutHistoryElements.size() > 0)
       {
    	  // Only One is allowed but a list is iterated.

    	   for(Iterator iter = _checkoutHistoryElements.iterator(); iter.hasNext();)
    		{
       			OperationElement elem = (OperationElement)iter.next();
            if (d != null)
            {
            	if(!SOACheckOutHistoryDialog.display(d, elem))
            	{
            		return;
            	}
            }
            if (f != null)
            {
            	if(!SOACheckOutHistoryDialog.display(f, elem))
            	{
            		return;
            	}
            }
         }
	   }

   }

   /**
    * The parent is cast to OperationCollectionDialog, so this action works only in a dialog.
    */
   private void doWhereReferenced()
   {
	   Component parent = getTreeTable().getTopLevelAncestor();
	   OperationCollectionDialog d = (OperationCollectionDialog)parent;
       d.getWhereReferenced();
   }

  /**
   *   Send the dialog message to the operation monitor when running in SWIM.
   */
  private static void sendMsgToOperationMonitior()
  {
    ServiceManager sm = ServiceManagerHolder.get();
    OperationMonitor om = sm.getOperationMonitor();

    // The monitor is fetched in every mode but updated only in SWIM.
    if (sm.isSwim())
    {
      om.update(MSG_DIALOG);

    }
  }


  /**
   *   Perform a purge of the included elements.
   */
  private void doPurge()
  {
	  // The parent purges the elements collected in configureMenu; any parent that is not a frame
	  // is cast to dialog.
	  Component parent = getTreeTable().getTopLevelAncestor();
	  if (parent instanceof OperationCollectionFrame)
	  {
		  OperationCollectionFrame f = (OperationCollectionFrame)parent;
		  f.getPurged(_purgeElements);
	  }
	  else
	  {
		  OperationCollectionDialog d = (OperationCollectionDialog)parent;
		  d.getPurged(_purgeElements);
	  }


  }

  /**
   *   Launch application associated with CAD model.
   */
  private void doOpen()
  {
	  // The parent decides what to open; no element is passed from this menu.
	  Component parent = getTreeTable().getTopLevelAncestor();
	  if (parent instanceof OperationCollectionFrame)
	  {
		  OperationCollectionFrame f = (OperationCollectionFrame)parent;
		  f.doOpen();
	  }
	  else
	  {
		  OperationCollectionDialog d = (OperationCollectionDialog)parent;
		  d.doOpen();
	  }


  }
  /**
   *   Let the dialog export the selected models.
   */
  private void doExport()
  {
	  // Only a dialog parent exports; with a frame parent the action does nothing.
	  Component parent = getTreeTable().getTopLevelAncestor();
	  if (parent instanceof OperationCollectionDialog)
	  {
		  OperationCollectionDialog d = (OperationCollectionDialog)parent;
		  d.doExport(true);

	  }

  }

  /**
   *   Open a version of the selected CAD model.
   */
  private void doOpenVersion()
  {
	  // As with Open, the parent picks the model; the menu only enabled the item for a single
	  // native candidate.
	  Component parent = getTreeTable().getTopLevelAncestor();
	  if (parent instanceof OperationCollectionFrame)
	  {
		  OperationCollectionFrame f = (OperationCollectionFrame)parent;
		  f.doOpenVersion();
	  }
	  else
	  {
		  OperationCollectionDialog d = (OperationCollectionDialog)parent;
		  d.doOpenVersion();
	  }


  }

  /**
   * Load the selected models.
   */
  private void doLoad()
  {
	   // The parent loads its own choice of models; this menu only enabled the item.
	   Component parent = getTreeTable().getTopLevelAncestor();
	   if (parent instanceof OperationCollectionFrame)
	   {
		   OperationCollectionFrame f = (OperationCollectionFrame)parent;
		   f.doLoad();
	   }
	   else
	   {
		   OperationCollectionDialog d = (OperationCollectionDialog)parent;
		   d.doLoad();
    }
  }

  // OPEN Drawing
  private void getDrawings()
  {
	  // The parent fetches the drawings; the menu enabled the item for assemblies or parts in PDM.
	  Component parent = getTreeTable().getTopLevelAncestor();
	  if (parent instanceof OperationCollectionFrame)
	  {
		  OperationCollectionFrame f = (OperationCollectionFrame)parent;
		  f.getDrawings();
	  }
	  else
	  {
		  OperationCollectionDialog d = (OperationCollectionDialog)parent;
		  d.getDrawings();
       }
  }


   /**
    * Adds the given elements to the parent's selection with busy set around the call, and returns
    * the same collection unchanged.
    */
   private Collection getSelectedElements(Collection elements)
   {
	   ServiceManager sm = ServiceManagerHolder.get();
	   sm.getAlertHandler();
	   Component parent = getTreeTable().getTopLevelAncestor();
	   boolean isFrame = false;
	   if (parent instanceof OperationCollectionFrame)
	   {
	     isFrame = true;
	   }

	   OperationCollectionDialog d = isFrame ? null
	            : (OperationCollectionDialog)parent;
	   OperationCollectionFrame f = isFrame ? (OperationCollectionFrame)parent
	           : null;
	   if (isFrame)
	   {
	     f.setBusy(true);
	   }
	   else
	   {
	     d.setBusy(true);
    }
    // d is null exactly when the parent is a frame, so one of the two branches always applies.
    if (d != null)
    {
      d.addToSelection(elements);
    }
    else
    {
      f.addToSelection(elements);
    }
    if (isFrame)
    {
      f.setBusy(false);
    }
    else
    {
      d.setBusy(false);
    }
    return elements;
  }

  /**
   * This method is called in all actions which passes through RMB_Menu.
   */
  private void preprocessModelsForAction()
  {
	  // Both cancel and check-out workers call this before any PDM work so the parent can prepare
	  // the models; a dialog parent is cast directly.
	  if (isParentCnntainerFrame())
	  {
	    final OperationCollectionFrame f =
    		(OperationCollectionFrame) (getTreeTable().getTopLevelAncestor());
	    if (f != null)
	    {
	      f.doPreprocessForRMBMenu();
	    }
	  }
	  else
	  {
	    final OperationCollectionDialog d =
    		(OperationCollectionDialog) (getTreeTable().getTopLevelAncestor());
	    d.doPreprocessForRMBMenu();
    }
  }
  
  /**
   * True only when the tree table's top-level ancestor is an OperationCollectionFrame.
   */
  private boolean isParentCnntainerFrame()
  {
    boolean result = false;
    Component parent = getTreeTable().getTopLevelAncestor();
    if (parent instanceof OperationCollectionFrame)
    {
      result = true;
    }
    return result;
  }
}
