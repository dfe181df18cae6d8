package com.solneno.cadpdm;

import com.solneno.cadpdm.filters.EnablerTableFilterList;
import com.solneno.cadpdm.filters.OperationElementFilterHelper;
import com.solneno.cadpdm.gui.PDMIdentifierDialog;
import com.solneno.cadpdm.printers.IncompleteOperationPrinter;
import com.solneno.cadpdm.printers.IteratorPrinter;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.printers.OperationElementPrinter;
import com.solneno.cadpdm.printers.ValidatorPrinter;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOADependencyMediator;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.PerformanceTime;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Default implementation of {@link SynchronizationHandler}.
 */
public class AbstractSynchronizationHandler implements SynchronizationHandler  {
   
  /**
   * Localized {@link java.util.ResourceBundle} key for "Delete" button label.
   * @internal
   */
  private static final String LABEL_CHECKOUT_DELETE=
                                "com.solneno.cadpdm.AbstractSynchronizationHandler.lblCheckOutDelete";
  /**
   * Localized {@link java.util.ResourceBundle} key for "Replace All" button label.
   * @internal
   */
  private static final String LABEL_CHECKOUT_REPLACE_ALL=
                             "com.solneno.cadpdm.AbstractSynchronizationHandler.lblCheckOutReplaceAll";
  /**
   * Localized {@link java.util.ResourceBundle} key for "Deselect models" button label.
   * @internal
   */
  private static final String LABEL_CHECKOUT_DESELECT=
                              "com.solneno.cadpdm.AbstractSynchronizationHandler.lblCheckOutDeselect";
  /**
   * Localized {@link java.util.ResourceBundle} key for "Skip existing" button label.
   */
  private static final String LABEL_CHECKOUT_SKIP_EXISTING=
                           "com.solneno.cadpdm.AbstractSynchronizationHandler.lblCheckOutSkipExisting";
  /**
   * Localized {@link java.util.ResourceBundle} key for "Continue" button label.
   */
  private static final String LABEL_CHECKOUT_CONTINUE =
                                "com.solneno.cadpdm.AbstractSynchronizationHandler.lblCheckOutContinue";
  /**
   * Localized {@link java.util.ResourceBundle} key for "OK" button label.
   */
  private static final String LABEL_CHECKOUT_OK =
                                      "com.solneno.cadpdm.AbstractSynchronizationHandler.lblCheckOutOK";
  /**
   * Localized {@link java.util.ResourceBundle} key for "Cancel" button label.
   */
  private static final String LABEL_CHECKOUT_CANCEL =
                                  "com.solneno.cadpdm.AbstractSynchronizationHandler.lblCheckOutCancel";
  /**
   * Localized {@link java.util.ResourceBundle} key for "Open models after error" button label.
   * @internal
   */
  private static final String LABEL_CHECKOUT_OPEN_AFTER_ERROR=
                            "com.solneno.cadpdm.AbstractSynchronizationHandler.lblCheckOutOpenAfterErr";
  /**
   * Localized {@link java.util.ResourceBundle} key for "Cancel after error" button label.
   * @internal
   */
  private static final String LABEL_CHECKOUT_CANCEL_AFTER_ERROR=
                          "com.solneno.cadpdm.AbstractSynchronizationHandler.lblCheckOutCancelAfterErr";
  /**
   * Localized {@link java.util.ResourceBundle} key for "Continue after error" button label.
   * @internal
   */
  private static final String LABEL_CHECKOUT_RELATION_CONTINUE_AFTER_ERROR=
              "com.solneno.cadpdm.AbstractSynchronizationHandler.lblCheckOutRelContinueAfterErr";
  /**
   * Localized {@link java.util.ResourceBundle} key for "Cancel after error" button label.
   * @internal
   */
  private static final String LABEL_CHECKOUT_RELATION_CANCEL_AFTER_ERROR=
                  "com.solneno.cadpdm.AbstractSynchronizationHandler.lblCheckOutRelCancelAfterErr";
  /**
   * Localized {@link java.util.ResourceBundle} key for "Add dependencies" button label.
   * @internal
   */
  private static final String LABEL_CHECKOUT_RELATION_ADD=
                          "com.solneno.cadpdm.AbstractSynchronizationHandler.lblCheckOutRelAdd";
  /**
   * Localized {@link java.util.ResourceBundle} key for "Cancel" button label.
   * @internal
   */
  private static final String LABEL_CHECKOUT_RELATION_CANCEL=
                        "com.solneno.cadpdm.AbstractSynchronizationHandler.lblCheckOutRelCancel";
  /**
   * Localized {@link java.util.ResourceBundle} key for "Do not add dependencies" button label.
   * @internal
   */
  private static final String LABEL_CHECKOUT_RELATION_OFF=
                         "com.solneno.cadpdm.AbstractSynchronizationHandler.lblCheckOutRelOff";
  /**
   * Localized {@link java.util.ResourceBundle} key for "Yes" button label.
   */
  protected static final String LABEL_MANDATORY_YES = "com.solneno.cadpdm.lblMandatoryYes";
  /**
   * Localized {@link java.util.ResourceBundle} key for "No" button label.
   */
  protected static final String LABEL_MANDATORY_NO = "com.solneno.cadpdm.lblMandatoryNo";
  /**
   * Localized {@link java.util.ResourceBundle} key for "Cancel" button label.
   */
  protected static final String LABEL_MANDATORY_CANCEL = "com.solneno.cadpdm.lblMandatoryCancel";
  /**
   * Localized {@link java.util.ResourceBundle} key for the check-in cannot be performed message.
   */
  private static final String MSG_CHECKIN_CANNOTCHECKIN=
                              "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckInCannotCheckIn";
  /**
   * Localized {@link java.util.ResourceBundle} key for the check-out cannot be performed message.
   */
  private static final String MSG_CHECKOUT_CANNOTCHECKOUT=
                             "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutCannotCheckOut";
  /**
   * Localized {@link java.util.ResourceBundle} key for the check-in cannot be performed detail message.
   */
  private static final String MSG_CHECKIN_CANNOTCHECKINDETAIL=
                          "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckInCannotCheckInDetail";
  /**
   * Localized {@link java.util.ResourceBundle} key for the check-out cannot be performed detail message.
   */
  private static final String MSG_CHECKOUT_CANNOTCHECKOUTDETAIL=
                     "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutCannotCheckOutDetail";
  /**
   * Localized {@link java.util.ResourceBundle} key for the cannot check out entire family table message.
   */
  private static final String MSG_FAMILY_TABLE_CLOUD_CHECKOUT=
                   "com.solneno.cadpdm.AbstractSynchronizationHandler.msgFamilyTableCloudCannotCheckOut";
  /**
   * Localized {@link java.util.ResourceBundle} key for the cannot check out entire family table 
   * detail message.
   */
  private static final String MSG_FAMILY_TABLE_CLOUD_CHECKOUT_DETAIL=
             "com.solneno.cadpdm.AbstractSynchronizationHandler.msgFamilyTableCloudCannotCheckOutDetail";
   /**
   * Localized {@link java.util.ResourceBundle} key for the cannot check in entire family table message.
   */
  private static final String MSG_FAMILY_TABLE_CLOUD_CHECKIN=
                  "com.solneno.cadpdm.AbstractSynchronizationHandler.msgFamilyTableCloudCannotCheckIn";
  /**
   * Localized {@link java.util.ResourceBundle} key for the cannot check in entire family table 
   * detail message.
   */
  private static final String MSG_FAMILY_TABLE_CLOUD_CHECKIN_DETAIL=
            "com.solneno.cadpdm.AbstractSynchronizationHandler.msgFamilyTableCloudCannotCheckInDetail";
  /**
   * Localized {@link java.util.ResourceBundle} key for the cannot delete files from directory with 
   * check out message.
   */
  private static final String MSG_CHECKOUT_CANNOTDELETE=
                               "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutCannotDelete";
  /**
   * Localized {@link java.util.ResourceBundle} key for the cannot delete files from directory with 
   * check out detail message.
   */
  private static final String MSG_CHECKOUT_CANNOTDELETE_DETAIL=
                         "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutCannotDeleteDetail";
  /**
   * Localized {@link java.util.ResourceBundle} key for the model(s) is in session of CAD application 
   * message.
   */
  private static final String MSG_CHECKOUT_SESSIONCONFLICT=
                             "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutSessionConflict";
  /**
   * Localized {@link java.util.ResourceBundle} key for the model(s) is in session of CAD application 
   * message for insert operation.
   */
  private static final String MSG_CHECKOUT_SESSIONCONFLICT_INSERT=
                      "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutSessionConflictInsert";
  /**
   * Localized {@link java.util.ResourceBundle} key for the model(s) is in session of CAD application 
   * detail message.
   */
  private static final String MSG_CHECKOUT_SESSIONCONFLICT_DETAIL=
                      "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutSessionConflictDetail";
  /**
   * Localized {@link java.util.ResourceBundle} key for the model(s) is in session of CAD application 
   * detail message for insert operation.
   */
  private static final String MSG_CHECKOUT_SESSIONCONFLICT_INSERT_DETAIL=
               "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutSessionConflictInsertDetail";
  /**
   * Localized {@link java.util.ResourceBundle} key for the file(s) exists in directory message.
   */
  private static final String MSG_CHECKOUT_DIRECTORYCONFLICT=
                           "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutDirectoryConflict";
  /**
   * Localized {@link java.util.ResourceBundle} key for the file(s) exists in directory detail message.
   */
  private static final String MSG_CHECKOUT_DIRECTORYCONFLICT_DETAIL=
                     "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutDirectoryConflictDetail";
  /**
   * Localized {@link java.util.ResourceBundle} key for the progress bar message.
   */
  private static final String MSG_DIRECTORY_CONFLICT_PROGRESS=
                      "com.solneno.cadpdm.AbstractSynchronizationHandler.msgDirectoryConflictProgress";
  /**
   * Localized {@link java.util.ResourceBundle} key for the check out fail message.
   */
  private static final String MSG_CHECKOUT_FAIL=
                           "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutFail";
  /**
   * Localized {@link java.util.ResourceBundle} key for the check out relation error message.
   */
  private static final String MSG_CHECKOUT_RELATION_ERROR=
                             "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutRelErr";
  /**
   * Localized {@link java.util.ResourceBundle} key for the check out autoload after error message.
   */
  private static final String MSG_CHECKOUT_AUTOLOAD_AFTER_ERROR=
                   "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutAutoLoadAfterError";
  /**
   * Localized {@link java.util.ResourceBundle} key for the check out autoload after error detail message.
   */
  private static final String MSG_CHECKOUT_AUTOLOAD_AFTER_ERROR_DETAIL=
            "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutAutoLoadAfterErrorDtl";
  /**
   * Localized {@link java.util.ResourceBundle} key for the undetermined relation status message.
   */
  private static final String MSG_CHECKOUT_RELATION_UNDETERMINED=
                         "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutRelUnk";
  /**
   * Localized {@link java.util.ResourceBundle} key for the undetermined relation status detail message.
   */
  private static final String MSG_CHECKOUT_RELATION_UNDETERMINED_DETAIL=
                   "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutRelUnkDtl";
  
  /**
   * Localized {@link java.util.ResourceBundle} key for the family table string. 
   * Used in alerts that need column heading.
   */
  private static final String MSG_FAMILYTABLE_STRING=
                                "com.solneno.cadpdm.AbstractSynchronizationHandler.lblColumnFamilyTable";
  /**
   * Localized {@link java.util.ResourceBundle} key for the instance string. 
   * Used in alerts that need column heading.
   */
  private static final String MSG_INSTANCE_STRING=
                                "com.solneno.cadpdm.AbstractSynchronizationHandler.lblColumnInstance";
  
  /**
   * Localized {@link java.util.ResourceBundle} key for the attribute not synchronized message. 
   */
  private static final String MSG_NEED_ATTR_SYNC=
                                "com.solneno.cadpdm.AbstractSynchronizationHandler.msgNeedAttrSync";
  /**
   * Localized {@link java.util.ResourceBundle} key for the attribute not synchronized detail message. 
   */
  private static final String MSG_NEED_ATTR_SYNC_DETAIL=
                             "com.solneno.cadpdm.AbstractSynchronizationHandler.msgNeedAttrSyncDtl";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory choice message. 
   */
  private static final String MSG_MANDATORY_CHOICE=
                           "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryChoice";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory choice check in message. 
   */
  private static final String MSG_MANDATORY_CHOICE_CHECKIN=
                           "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryChoiceCI";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory choice check out message. 
   */
  private static final String MSG_MANDATORY_CHOICE_CHECKOUT=
                           "com.solneno.cadpdm.msgMandatoryChoiceCO";
  /**
   * Localized {@link java.util.ResourceBundle} key for the msgMandatoryCompleteFamilyTable
   */
  protected static final String MSG_MANDATORY_COMPLETE_FAMILYTABLE=
                           "com.solneno.cadpdm.msgMandatoryCompleteFamilyTable";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory failed choice message. 
   */
  private static final String MSG_MANDATORY_FAILED_CHOICE=
                     "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryFailedChoice";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory failed choice 
   * detail message. 
   */
  private static final String MSG_MANDATORY_FAILED_CHOICE_DETAIL=
               "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryFailedChoiceDtl";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory failed choice checkin 
   * message. 
   */
  private static final String MSG_MANDATORY_FAILED_CHOICE_CHECKIN=
                     "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryFailedChoiceCI";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory failed choice 
   * detail checkin message. 
   */
  private static final String MSG_MANDATORY_FAILED_CHOICE_DETAIL_CHECKIN=
               "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryFailedChoiceDtlCI";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory failed choice checkout 
   * message. 
   */
  private static final String MSG_MANDATORY_FAILED_CHOICE_CHECKOUT=
                     "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryFailedChoiceCO";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory failed choice 
   * detail checkout message. 
   */
  private static final String MSG_MANDATORY_FAILED_CHOICE_DETAIL_CHECKOUT=
               "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryFailedChoiceDtlCO";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory failed required message. 
   */
  private static final String MSG_MANDATORY_FAILED_REQUIRED=
                      "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryFailedReqd";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory failed required detail 
   * message. 
   */
  private static final String MSG_MANDATORY_FAILED_REQUIRED_DETAIL=
                "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryFailedReqdDtl";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory failed required checkin 
   * message. 
   */
  private static final String MSG_MANDATORY_FAILED_REQUIRED_CHECKIN=
                      "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryFailedReqdCI";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory failed required checkin
   * detail message. 
   */
  private static final String MSG_MANDATORY_FAILED_REQUIRED_DETAIL_CHECKIN=
                "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryFailedReqdDtlCI";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory failed required checkout
   * message. 
   */
  private static final String MSG_MANDATORY_FAILED_REQUIRED_CHECKOUT=
                      "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryFailedReqdCO";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory failed required checkout
   * detail message. 
   */
  private static final String MSG_MANDATORY_FAILED_REQUIRED_DETAIL_CHECKOUT=
                "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryFailedReqdDtlCO";
  /**
   * Localized {@link java.util.ResourceBundle} key for the mandatory failed format message. 
   */
  private static final String MSG_MANDATORY_FAILED_FORMAT=
                           "com.solneno.cadpdm.AbstractSynchronizationHandler.msgMandatoryFailedFmt";
  /**
   * Localized {@link java.util.ResourceBundle} key for the set mandatory progress message. 
   * @internal
   */
  private static final String MSG_SET_MANDATORY_PROGRESS=
                        "com.solneno.cadpdm.AbstractSynchronizationHandler.msgSetMandatoryProgress";
  /**
   * Localized {@link java.util.ResourceBundle} key for the unmapped types message. 
   */
  private static final String MSG_UNMAPPEDTYPES=
                                 "com.solneno.cadpdm.AbstractSynchronizationHandler.msgUnmappedTypes";
  /**
   * Localized {@link java.util.ResourceBundle} key for the unmapped types detail message. 
   */
  private static final String MSG_UNMAPPEDTYPES_DETAIL=
                          "com.solneno.cadpdm.AbstractSynchronizationHandler.msgUnmappedTypesDtl";
  /**
   * Localized {@link java.util.ResourceBundle} key for the syncronize attributes progress 
   * message. 
   */
  private static final String MSG_UPDATE_ATTR_PROGRESS=
                   "com.solneno.cadpdm.AbstractSynchronizationHandler.msgUpdateAttrProgress";
  /**
   * Localized {@link java.util.ResourceBundle} key for the no master in collection message. 
   */
  private static final String MSG_NO_MASTER_IN_COLLECTION=
                "com.solneno.cadpdm.AbstractSynchronizationHandler.msgNoMstrInColln";
  /**
   * Localized {@link java.util.ResourceBundle} key for the syncronize progress message. 
   */
  private static final String MSG_UPDATE_PROGRESS=
                    "com.solneno.cadpdm.AbstractSynchronizationHandler.msgUpdateProgress";
  
  /**
   * Localized {@link java.util.ResourceBundle} key for the check-in or rename model cannot be performed message.
   */
  private static final String MSG_CHECKIN_CANNOTDELETE_NONMASTER=
                          "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckInCannotDeleteNonmaster";
  /**
   * Localized {@link java.util.ResourceBundle} key for the check-in or rename model cannot be performed message.
   */
  private static final String MSG_CHECKIN_CANNOTDELETE_NONMASTER_REVISE=
              "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckInCannotDeleteNonmasterRevise";
  /**
   * Localized {@link java.util.ResourceBundle} key for the check-in or rename model cannot be performed detail message.
   */
  private static final String MSG_CHECKIN_DELETE_NONMASTER_DETAIL=
                   "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckInDeleteNonmasterDetail";
  /**
   * Localized {@link java.util.ResourceBundle} key for the check-in or rename model cannot be performed detail message table master column.
   */
  private static final String MSG_CHECKIN_DELETENONMASTER_MASTER=
                "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckInCannotDeleteNonmasterMaster";
  /**
   * Localized {@link java.util.ResourceBundle} key for the check-in or rename model cannot be performed detail message table non master column.
   */
  private static final String MSG_CHECKIN_DELETENONMASTER_NONMASTER=
             "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckInCannotDeleteNonmasterNonmaster";
  /**
   * Localized {@link java.util.ResourceBundle} key for the check-in or rename model confirmation message.
   */
  private static final String MSG_CHECKIN_DELETENONMASTER_CONFIRM=
          "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckInCanDeleteNonmasterConfirm";
  /**
   * Localized {@link java.util.ResourceBundle} key for the save as model confirmation message.
   */
  private static final String MSG_CHECKIN_DELETENONMASTER_CONFIRM_REVISE=
       "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckInCanDeleteNonmasterConfirmRevise";
  /**
   * Localized {@link java.util.ResourceBundle} key for the user choice before save model message.
   */
  private static final String MSG_CHECKIN_CANDELETE_NONMASTER=
         "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckInCanDeleteNonmaster";
  /**
   * Localized {@link java.util.ResourceBundle} key for the user choice before save as model message.
   */
  private static final String MSG_CHECKIN_CANDELETE_NONMASTER_REVISE=
       "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckInCanDeleteNonmasterRevise";
  
  /**
   * Localized {@link java.util.ResourceBundle} key for the BOM sync message shown with the
   * session conflict alert when structure modified assemblies are in session.
   */
  private static final String MSG_BOMSYNC_SESSIONCONFLICT=
                             "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutBOMSyncSessionConflict";
  
  /**
   * Localized {@link java.util.ResourceBundle} key for the BOM sync message about structure
   * modified local models that are not in session.
   */
  private static final String MSG_BOMSYNC_LOCAL_MODELS_NOT_IN_SESSION_CONFLICT=
  "com.solneno.cadpdm.AbstractSynchronizationHandler.msgCheckOutBOMSyncLocalModelsNotInSessionConflict";

  /**
   * Localized {@link java.util.ResourceBundle} key for the scrollable list column header "Model".
   */
  private static final String LBL_COLUMN_MODEL="com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
  /**
   * Localized {@link java.util.ResourceBundle} key for the scrollable list column header "File".
   */
  private static final String LBL_COLUMN_FILE="com.solneno.cadpdm.AbstractSynchronizationHandler.lblColumnFile";
  
  /**
   * Set when older versions of the models should be purged after the check-out in
   * {@link #update(CheckOutCollection, CheckOutResult, boolean)}.
   */
  private boolean _purgeModels=false;
  
  /**
   * Set when dependencies are requested after file download; in that case
   * addMasterParentsFromPDM does not update the operands.
   */
  private boolean _isPostFiledownloadDependencyCall = false;
  
  /** 
   * Adds all the family table members of all the family table instances in the collection.
   * The default implementation adds nothing.
   * @param c - OperationCollection to which any missing family table members will be added.
   * @return - true if the family table members are complete and should be verified.
   * @throws - CADPDMException if missing family table members could not be added to collection.
   * @throws - UserCancelException if user canceled operation.
   * @throws - UserPauseException if user paused operation
   */
  @Override
  public boolean addAllFamilyTableMembers(OperationCollection c) throws CADPDMException, UserPauseException, UserCancelException {
	return true;  
  }
  
  /**
   * Copies the given collection of OperationElement instances and optionally adds
   * any of the object's relations through the <code>addRelation</code> method.
   * If the CADIdentifier of the given OperationElement is already in
   * the collection to which this method adds the copied elements (indicated by
   * the <code>OperationCollection.contains</code> method), the element is not
   * added.
   * @param elemIter - iterator to Collection of OperationElement instances to copy.
   * @param c - OperationCollection to which the elements are copied.
   * @param parent - Parent OperationElement, or null.
   * @param useAdapters - if true elements copied from another collection using a PDM adapter
   *                      will be set to use the same adapter.  if false
   *                      elements copied from a collection using a PDM adapter
   *                      will not use adapters
   * @param useReferences - if true elements copied from the same collection using
   *                        reference data
   * @param addRelations - if true the relations of the copied elements are copied as well.
   * @return - result of copying the last element.
   * @throws - CADPDMException if elements cannot be copied.
   * @see OperationCollection
   */
  @Override
  public boolean copy (Iterator elemIter, OperationCollection c, 
                     OperationElement parent, boolean useAdapters, 
                     boolean useReferences, boolean addRelations) throws CADPDMException {

    // Only the result of the last element is returned, so an earlier successful copy is hidden
    // when the last element was already present.
    boolean result = false;

    ReferenceOperationCollection roc=null;
    if (useReferences)  {
      roc = c.getReferenceOperationCollection();
    }
    while (elemIter.hasNext())  {
      OperationElement elemFrom = (OperationElement)elemIter.next();
      result = copy (elemFrom, c, parent, useAdapters, useReferences, addRelations);
    }

    return result;
  }

  /**
   * Copies the given OperationElement and optionally adds
   * any of the object's relations through the <code>addRelation</code> method.
   * If the CADIdentifier of the given OperationElement is already in
   * the collection to which this method adds the copied element (indicated by
   * the <code>OperationCollection.contains</code> method), the element is not
   * added.
   * @param elemFrom - OperationElement to copy.
   * @param c - OperationCollection to which elements are copied.
   * @param parent - Parent OperationElement, or null.
   * @param useAdapters - if true the copied elements will be set to use the same adapter
   *                      if they were copied from another collection using a PDM adapter.  if false
   *                      the copied elements will not use adapters if they were copied
   *                      from a collection using a PDM adapter.
   * @param useReferences - if true the copied elements copied from the same collection will copy 
   *                        reference data.
   * @param addRelations - if true the relations of the copied element are copied as well.
   * @return - true if the element is copied.
   * @throws - CADPDMException if elements cannot be copied.
   * @see OperationCollection
   */
  @Override
  public boolean copy (OperationElement elemFrom, OperationCollection c, 
                     OperationElement parent, boolean useAdapters, 
                     boolean useReferences, boolean addRelations) throws CADPDMException {
    boolean result = false;
    ReferenceOperationCollection roc=null;
    if (useReferences)  {
      roc = c.getReferenceOperationCollection();
    }
    // An identifier is wrapped or unwrapped only when the adapter usage of the source and target
    // collections differ; otherwise the element keeps its identifier, and the contains check below
    // uses that result.
    CADIdentifier idFrom = elemFrom.getCADIdentifier();
    CADIdentifier idTo = idFrom;
    if (useAdapters)  {
      boolean hasAdapter = (idFrom instanceof PDMIdentifierAdapter);
      if (hasAdapter && (!c.isAdapterUsed()))  {
        idTo = PDMIdentifierAdapter.unwrap(idFrom);
      } else if ((!hasAdapter) && c.isAdapterUsed())  {
        PDMIdentifier pdmID = elemFrom.getPDMInfo().getPDMIdentifier();
        idTo = new PDMIdentifierAdapter(pdmID, idFrom);
      }
    }
    // Elements already in the target collection are skipped and the method returns false, so
    // copying the same element twice is a no-op.
    if (!c.contains(idTo))  {
      OperationElement elemTo = c.newOperationElement(idTo);
      elemTo.copyFrom(elemFrom);
      // Reference data is copied after the source element, so any values it holds override the
      // source's values.
      if (roc != null)  {
        OperationElement refElem = roc.getReferenceElement(null, elemTo);
        if (refElem != null)  {
          elemTo.copyFrom(refElem);
        }
      }
      OperationCollection cFrom = elemFrom.getOperationCollection();
      if (addRelations && (cFrom != null))  {
        copyRelations(c, useAdapters, null, elemFrom, elemTo, cFrom);
      }
      // An element with no source collection is added as missing. A source root becomes a root
      // unless a parent is given; in that case it is added as a plain element linked under the
      // parent by a new relation.
      if (cFrom == null)  {
        c.addMissing(elemTo);
      } else if (cFrom.containsRoot(idFrom)) {
        if(parent==null){
          c.addRoot(elemTo);
        }else{
          c.add(elemTo);
          CADRelation r=ServiceManagerHolder.get().newCADRelation(idTo);         
          parent.addRelation(r);
        }
      } else {
        c.add(elemTo);
      }
      result = true;
    }
    return result;
  }

  /**
   * Creates an InterruptibleOperation that collects available objects from CAD into an
   * <code>OperationCollection</code>.
   * @param roots - int value that determines which CAD objects are to be added.
   * @param f - OperationElementSimpleFilter instance used to determine which 
   * CAD objects to collect. If null all objects are collected.
   * @param c - OperationCollection store the information for each model
   * @return - InterruptibleOperation instance that must be invoked with the 
   * InterruptibleOperation.execute method to cause the collection operation to take place.
   */
  @Override
  public InterruptibleOperation addFromCAD (int roots, OperationElementSimpleFilter f, 
                                     OperationCollection c)  {
    return new DefaultFromCADCollector(roots, f, c);
  }

  /**
   * Creates an InterruptibleOperation that collects models from a directory
   * into an OperationCollection.
   * @param directory - File directory to collect from.
   * @param f - OperationElementSimpleFilter instance used to determine which objects to collect.
   * If null all models are collected.
   * @param c - OperationCollection in which to store the information for each model.
   * @return - InterruptibleOperation instance that can be invoked through the execute method to
   * cause the collection operation to take place.
   */
  @Override
  public InterruptibleOperation addFromDirectory (File directory, OperationElementSimpleFilter f, 
                                     OperationCollection c)  {
    return new DefaultFromDirectoryCollector(directory, f, c);
  }
  
  /**
   * Creates an InterruptibleOperation that collects objects from the PDM
   * system into an <code>OperationCollection</code>.
   * @param prefilter - if true, the filter is applied before any data is collected.  If false,
   *                    the objects are collected and then the filter is applied
   * @param f- OperationElementSimpleFilter instance used to determine which objects to collect.
   * If null all objects are collected.
   * @param c- OperationCollection in which to store the information for each model.
   * @return - InterruptibleOperation instance that can be invoked with the execute method to
   * cause the collection operation to take place.
   */
  @Override
  public InterruptibleOperation addFromPDM (boolean prefilter, OperationElementSimpleFilter f, 
                                     OperationCollection c)  {
    return new DefaultFromPDMCollector(prefilter, f, c);
  }
  
  
  /**
   * Creates an InterruptibleOperation that collects drawings from the PDM
   * system into an <code>OperationCollection</code>.
   * @param prefilter - if true, the filter is applied before any data is collected.  If false,
   *                    the objects are collected and then the filter is applied
   * @param f- OperationElementSimpleFilter instance used to determine which objects to collect.
   * If null all objects are collected.
   * @param c- OperationCollection in which to store the information for each model.
   * @param drwTypes - Enum value which indicates drawings will be included for assemblies 
   * and/or parts
   * @param getDrawingToInclude - Enum value which indicates which drawings should be 
   * included if including dependent drawings.
   * @param includeDrawingDependencyLevel  inclusion depth of dependent drawings.
   * @return InterruptibleOperation instance that can be invoked with the execute method to
   * cause the collection operation to take place.
   */
  @Override
  public InterruptibleOperation addDrawingsFromPDM (boolean prefilter, OperationElementSimpleFilter f, 
                                     OperationCollection c, IncludeDrawingTypes drwTypes,
                                     GetDrawingToInclude getDrawingToInclude,    
                                     int includeDrawingDependencyLevel)  {
    return new GetDrawingsFromPDMCollector(prefilter, f, c, drwTypes, getDrawingToInclude, includeDrawingDependencyLevel);
  }

  /**
   * Adds master parents of specified models from the CAD system to the given collection.
   * @param f - Filter used to determine which models are added.
   * @param c - OperationCollection to add the parents to.
   * @param elements - Collection of OperationElements. If elements==null 
   * recursion goes for all models in the collection, otherwise the given models 
   * serve a base for recursion.
   * @param recurseParents - if true, parents are recursed.
   * @return true if any new models are added.
   * @throws - CADPDMException if models cannot be added.
   * @throws - UserCancelException if user cancels operation.
   * @throws - UserPauseException if user pauses operation.
   */
  @Override
  public boolean addMasterParentsFromCAD (OperationElementSimpleFilter f, OperationCollection c, 
                               Collection elements, boolean recurseParents)
  throws CADPDMException, UserCancelException, UserPauseException {
    return addMasterParentsFromCAD (f, c, elements, recurseParents, null, null);
  }

  
     /**
     * Adds master parents of specified models from the CAD system to the given collection.
     * @param f - Filter used to determine which models are added.
     * @param c - OperationCollection to add the parents to.
     * @param elements - Collection of OperationElements. If elements==null 
     * recursion goes for all models in the collection, otherwise the given 
     * OperationElement instances serve a base for recursion.
     * @param recurseParents - if true, parents are recursed.
     * @param recurseDependencies - if true, the function will continue until no additional 
     * dependencies are added.
     * @return - true if any new models are added.
     * @throws - CADPDMException if models cannot be added.
     * @throws - UserCancelException if user cancels operation.
     * @throws - UserPauseException if user pauses operation.
     */
    @Override
    public boolean addMasterParentsFromCAD (OperationElementSimpleFilter f, OperationCollection c, 
                                 Collection elements, boolean recurseParents, boolean recurseDependencies)
    throws CADPDMException, UserCancelException, UserPauseException {
      Collection newParents = null;
      Collection newDependencies = null;
      if (!recurseDependencies)  {
        return addMasterParentsFromCAD(f, c, elements, recurseParents, newParents, newDependencies);
      }
      boolean result = false;
      Collection elements1 = elements;
      Collection newDependencies1 = new ArrayList();
      // Repeats the single pass, feeding each pass's newly added dependencies back in as the next
      // pass's elements, until a pass adds none. The first pass uses the caller's elements, and
      // null there means the whole collection.
      while (true)  {
        try {
          if (addMasterParentsFromCAD(f, c, elements1, recurseParents, newParents, newDependencies1))  {
            result = true;
          }
        } finally {
          // newDependencies is always null here, so the accumulated dependencies are not passed
          // back to the caller.
          if (newDependencies != null)  {
            newDependencies.addAll(newDependencies1);
          }
        }
        if (ObjectUtil.isEmpty(newDependencies1))  {
          return result;
        }
        elements1 = newDependencies1;
        newDependencies1 = new ArrayList();
      }
    }

  /**
   * Adds master parents of specified models from the PDM system to the given collection.
   * @param f - Filter used to determine which models are added.
   * @param c - OperationCollection to add the parents to.
   * @param elements - Collection of OperationElements. If elements==null 
   * recursion goes for all models in the collection.
   * @param recurseParents - if true, parents are recursed.
   * @return true if any new models are added.
   * @throws - CADPDMException if models cannot be added.
   * @throws - UserCancelException if user cancels operation.
   * @throws - UserPauseException if user pauses operation.
   */
  @Override
  public boolean addMasterParentsFromPDM (OperationElementSimpleFilter f, OperationCollection c, 
                               Collection elements, boolean recurseParents)
  throws CADPDMException, UserCancelException, UserPauseException {
    return addMasterParentsFromPDM (f, c, elements, recurseParents, null, null);
  }

    /**
     * Adds master parents of specified models from the PDM system to the given collection.
     * @param f - Filter used to determine which models are added.
     * @param c - OperationCollection to add the parents to.
     * @param elements - Collection of OperationElements. If elements==null 
     * recursion goes for all models in the collection.
     * @param recurseParents - if true, parents are recursed.
     * @param recurseDependencies - if true, the function will continue until no additional 
     * dependencies are added.
     * @return - true if any new models are added.
     * @throws - CADPDMException if models cannot be added.
     * @throws - UserCancelException if user cancels operation.
     * @throws - UserPauseException if user pauses operation.
     */
    @Override
    public boolean addMasterParentsFromPDM (OperationElementSimpleFilter f, OperationCollection c, 
                                 Collection elements, boolean recurseParents, boolean recurseDependencies)
    throws CADPDMException, UserCancelException, UserPauseException {
      Collection newParents = null;
      Collection newDependencies = null;
      if (!recurseDependencies)  {
        return addMasterParentsFromPDM(f, c, elements, recurseParents, newParents, newDependencies);
      }
      boolean result = false;
      Collection elements1 = elements;
      Collection newDependencies1 = new ArrayList();
      // Same fixed-point loop as the CAD variant: each pass's new dependencies become the next
      // pass's elements, and the loop ends on an empty pass.
      while (true)  {
        try {
          if (addMasterParentsFromPDM(f, c, elements1, recurseParents, newParents, newDependencies1))  {
            result = true;
          }
        } finally {
          if (newDependencies != null)  {
            newDependencies.addAll(newDependencies1);
          }
        }
        if (ObjectUtil.isEmpty(newDependencies1))  {
          return result;
        }
        elements1 = newDependencies1;
        newDependencies1 = new ArrayList();
      }
    }

  
  /**
   * Determines comparable information for the structure of an item from the CAD system.
   * The path runs from the top master down to the given element.
   * @param elem - OperationElement representing the part or assembly to be evaluated.
   * @param useCADIdentifier - true if IDs of elements in the output should be CADIdentifiers,
   * false if they should be the PDMIdentifiers.
   * @return - MasterComparable containing the structure information.
   * @throws - CADPDMException if unable to acquire the information about the CAD structure.
   */
  @Override
  public MasterComparable getMasterComparableFromCAD (OperationElement elem, boolean useCADIdentifier)
  throws CADPDMException {
    ServiceManager sm = ServiceManagerHolder.get();
    CADOperationHandler cad = sm.getCADOperationHandler();
    ThreeState hasMasterParent = cad.hasMasterParents(elem) ? ThreeState.TRUE : ThreeState.FALSE;
    List path = new ArrayList(2);
    CADIdentifier cadID = elem.getCADIdentifier();
    Object id = cadID;
    if (!useCADIdentifier)  {
      id = elem.getPDMInfo().getPDMIdentifier();
    }
    path.add(id);
    OperationCollection c = elem.getOperationCollection();
    // Walks up the master chain one level per pass. Complete in-collection relations are used
    // while they last; after that the CAD handler is asked. The loop ends when a pass finds no new
    // id.
    while (id != null)  {
      id = null;
      // Once elem is null or its relations are incomplete, the rest of the walk relies on the CAD
      // system. When PDM identifiers are requested the chain cannot continue, so the state becomes
      // UNKNOWN.
      if ((elem == null) || (!elem.hasAllRelations()))  {
        elem = null;
        if (!useCADIdentifier)  {
          hasMasterParent = ThreeState.UNKNOWN;
        } else if (cadID != null)  {
          CADIdentifier childID = cad.getMasterCADIdentifier(cadID);
          if (childID == null)  {
            hasMasterParent = ThreeState.UNKNOWN;
            cadID = null;
          } else if (childID.equals(cadID))  {
            cadID = null;
          } else  {
            cadID = childID;
          }
        } else  {
          hasMasterParent = ThreeState.UNKNOWN;
        }
        id = useCADIdentifier ? cadID : null;
      } else  {
        cadID = elem.getMasterDependency();
        if (cadID != null)  {
          elem = c.get(cadID);
          if (elem != null)  {
            if (useCADIdentifier)  {
              id = cadID;
            } else  {
              id = elem.getPDMInfo().getPDMIdentifier();
            }
          } else  {
            hasMasterParent = ThreeState.UNKNOWN;
          }
        } else {
          // A model with no master dependency that is not itself a master has an undetermined
          // parent, so the answer cannot stay TRUE or FALSE.
          if (!elem.isMaster()) {
            hasMasterParent = ThreeState.UNKNOWN;
          }
          elem = null;
        }
      }
      if (id != null)  {
        path.add(0, id);
      }
    }

    return new MasterComparable(path, hasMasterParent);  
  }

  /**
   * Determines comparable information for the structure of an item from the PDM system.
   * The path runs from the top master down to the given element.
   * @param elem - OperationElement representing the part or assembly to be evaluated.
   * @param useCADIdentifier - true if IDs of elements in the output should be CADIdentifiers,
   * false if they should be the PDMIdentifiers.
   * @return - MasterComparable containing the structure information.
   * @throws - CADPDMException if unable to acquire the information about the structure.
   */
  @Override
  public MasterComparable getMasterComparableFromPDM (OperationElement elem, boolean useCADIdentifier)
  throws CADPDMException {
    ServiceManager sm = ServiceManagerHolder.get();
    PDMOperationHandler pdm = sm.getPDMOperationHandler();
    ThreeState hasMasterParent = pdm.hasMasterParents(elem) ? ThreeState.TRUE : ThreeState.FALSE;
    List path = new ArrayList(2);
    CADIdentifier cadID = elem.getCADIdentifier();
    boolean useAdapter = (cadID instanceof PDMIdentifierAdapter);
    PDMIdentifier pdmID = elem.getPDMInfo().getPDMIdentifier();
    Object id= cadID;
    if (!useCADIdentifier)  {
      id = pdmID;
    }
    path.add(id);
    OperationCollection c = elem.getOperationCollection();
    while (id != null)  {
      id = null;
      // Once elem is null or its relations are incomplete, the walk continues through PDM master
      // queries and needs a PDM identifier; without one the state becomes UNKNOWN.
      if ((elem == null) || (!elem.hasAllRelations()))  {
        elem = null;
        cadID = null;
        if (pdmID != null)  {
          PDMIdentifier childID = pdm.getMasterPDMIdentifier(pdmID);
          if (childID == null)  {
            hasMasterParent = ThreeState.UNKNOWN;
            pdmID = null;
          } else if (childID.equals(pdmID))  {
            pdmID = null;
          } else  {
            pdmID = childID;
            if (useCADIdentifier)  {
              cadID = sm.getCADIdentifier(pdmID);
              // When the starting model's identifier was wrapped in a PDMIdentifierAdapter, each
              // master CAD identifier is wrapped the same way so the path entries compare alike.
              if (useAdapter && useCADIdentifier)  {
                cadID = new PDMIdentifierAdapter(pdmID, cadID);
              }
            }
          }
        } else  {
          hasMasterParent = ThreeState.UNKNOWN;
        }
        if (useCADIdentifier)  {
          id = cadID;
        } else  {
          id = pdmID;
        }
      } else  {
        cadID = elem.getMasterDependency();
        pdmID = null;
        if (cadID != null)  {
          elem = c.get(cadID);
          if (elem != null)  {
            pdmID = elem.getPDMInfo().getPDMIdentifier();
            if (useCADIdentifier)  {
              id = cadID;
            } else  {
              id = pdmID;
            }
          } else  {
            hasMasterParent = ThreeState.UNKNOWN;
          }
        } else {
          if (!elem.isMaster()) {
            hasMasterParent = ThreeState.UNKNOWN;
          }
          elem = null;
        }
      }
      if (id != null)  {
        path.add(0, id);
      }
    }
    LogHolder.debug("MasterComparable has master parent: ",
                    hasMasterParent, ", path: ", path);

    return new MasterComparable(path, hasMasterParent);  
  }

  /**
   * Determines comparable information for the structure of a group of items from the PDM system.
   * The elements are processed together so that master identifiers are queried in batches.
   * @param elems - OperationElement array representing the parts or assemblies to be evaluated.
   * @param useCADIdentifier - true if IDs of elements in the output should be CADIdentifiers,
   * false if they should be the PDMIdentifiers.
   * @param forcePDMQuery - true if IDs of elements should always be gathered from the PDM 
   * system.
   * @return - MasterComparable array containing the structure information.
   * @throws - CADPDMException if unable to acquire the information about the structure.
   */
  @Override
  public MasterComparable[] getMasterComparablesFromPDM (OperationElement[] elems, boolean useCADIdentifier, 
                                                         boolean forcePDMQuery)
  throws CADPDMException {
    int n = elems.length;
    MasterComparable[] result= new MasterComparable[n];
    ServiceManager sm = ServiceManagerHolder.get();
    PDMOperationHandler pdm = sm.getPDMOperationHandler();
    
    ThreeState[] hasMasterParent=new ThreeState[n];

    boolean[] hasMP = pdm.hasMasterParents(elems);
    List[] path = new List[n];
    OperationElement[] opElems = new OperationElement[n];
    CADIdentifier[] cadID = new CADIdentifier[n];
    boolean[] useAdapter = new boolean[n];
    PDMIdentifier[] pdmID = new PDMIdentifier[n];
    Object[] id = new Object[n];
    OperationCollection[] c= new OperationCollection[n];
    // For each element this sets up the per-index state arrays; path[i] starts with the element's
    // own id, which may be null when the PDM identifier is used and the model has none.
    for (int i=0; i<n; i++)  {
      hasMasterParent[i]=hasMP[i]? ThreeState.TRUE : ThreeState.FALSE;
      path[i]=new ArrayList(2);
      opElems[i]=elems[i];
      cadID[i]=opElems[i].getCADIdentifier();
      useAdapter[i]=(cadID[i] instanceof PDMIdentifierAdapter);
      pdmID[i]=opElems[i].getPDMInfo().getPDMIdentifier();
      id[i]= cadID[i];
      if (!useCADIdentifier)  {
        id[i]= pdmID[i];
      }
      path[i].add(id[i]);
      c[i]=opElems[i].getOperationCollection();
    }
    // Walks every element's master chain one level per pass; each pass handles only elements whose
    // id is still non-null, and the loop ends when no element has a next level to add.
    while(true)  {
      int nProc=0;
      for (int i=0; i<n; i++)  {
        if (id[i] != null)  {
          nProc++;
        }
      }
      if (nProc == 0)  {
        break;
      }
      int[] indexMap=new int[nProc];
      int j=0;
      for (int i=0; i<n; i++)  {
        if (id[i] != null)  {
          indexMap[j++]=i;
        }
      }
      int[] needMasters=new int[nProc];
      int nNeedMasters=0;
      for (j=0; j<nProc; j++)  {
        int i=indexMap[j];
        // The id is cleared first so that an element stops advancing unless this pass finds a new
        // master; this is what guarantees the loop ends.
        id[i]=null; 
        // With forcePDMQuery set, the in-collection relations are ignored and every element is
        // resolved through the PDM query, even when its relations are complete.
        if ((opElems[i] == null) || (!opElems[i].hasAllRelations()) || forcePDMQuery)  {
          opElems[i]=null;
          cadID[i]=null;
          if (pdmID[i] != null)  {
            needMasters[nNeedMasters++]=i;
          } else  {
            hasMasterParent[i]=ThreeState.UNKNOWN;
          }
        } else  {
          cadID[i]=opElems[i].getMasterDependency();
          pdmID[i]= null;
          if (cadID[i] != null)  {
            opElems[i]=c[i].get(cadID[i]);
            if (opElems[i] != null)  {
              pdmID[i]=opElems[i].getPDMInfo().getPDMIdentifier();
              if (useCADIdentifier)  {
                id[i]=cadID[i];
              } else {
                id[i]=pdmID[i];
              }
            } else  {
              hasMasterParent[i]=ThreeState.UNKNOWN;
            }
          } else {
            if (!opElems[i].isMaster()) {
              hasMasterParent[i]=ThreeState.UNKNOWN;
            }
            opElems[i]=null;
          }
        }
      }
      // All elements that need the PDM are queried in a single getMasterPDMIdentifiers call per
      // level; the returned array is indexed in step with needMasterIDs, so needMasters[j] maps
      // result j back to element i.
      if (nNeedMasters > 0)  {
        PDMIdentifier[] needMasterIDs= new PDMIdentifier[nNeedMasters];
        for (j=0; j<nNeedMasters; j++)  {
          needMasterIDs[j]=pdmID[needMasters[j]];
        }
        PDMIdentifier[] childID=pdm.getMasterPDMIdentifiers(needMasterIDs);
        for (j=0; j<nNeedMasters; j++)  {
          int i=needMasters[j];
          if (childID[j] == null)  {
            hasMasterParent[i]=ThreeState.UNKNOWN;
            pdmID[i]=null;
          } else if (childID[j].equals(pdmID[i]))  {
            pdmID[i]=null;
          } else  {
            pdmID[i]=childID[j];
            if (useCADIdentifier)  {
              cadID[i]=sm.getCADIdentifier(pdmID[i]);
              if (useAdapter[i] && useCADIdentifier)  {
                cadID[i]=new PDMIdentifierAdapter(pdmID[i], cadID[i]);
              }
            }
           }
           if (useCADIdentifier)  {
              id[i]= cadID[i];
            } else  {
              id[i]= pdmID[i];
            }
          }
       }
       // Each new master is put at index 0, so the path runs from the top master down to the
       // starting element. For a chain C -> B -> A the path builds up as [C], then [B, C], then
       // [A, B, C].
       for (j=0; j<nProc; j++)  {
         int i=indexMap[j];
         if (id[i] != null)  {
           path[i].add(0, id[i]);
         }
       }
    
    }
    for (int i=0; i<n; i++)  {
      LogHolder.debug("MasterComparable has master parent: ",
                      hasMasterParent[i], ", path: ", path[i]);
      result[i]=new MasterComparable(path[i], hasMasterParent[i]);  
    }
    return result;
  }

  /**
   * Finds the PDM identifiers for the specified <code>OperationCollection</code>,
   * assigning empty PDM information to models that are not found.
   * If any models have identifiers which are ambiguous, the ambiguities can be resolved by the user.
   * 
   * Because this method can display dialogs, it should not be called by methods of parallel operations unless the
   * calling parallel operation is running in the AWT event dispatch thread.
   * @param c - OperationCollection of models whose PDM identifiers need to be found
   * @throws CADPDMException
   * @throws UserCancelException
   */
  @Override
  public void findPDMIdentifiers(OperationCollection c) throws CADPDMException, UserCancelException{
    findPDMIdentifiers(c,true);
  }

  /**
   * Finds the PDM identifiers for the specified <code>OperationCollection</code>.
   * If any models have multiple identifiers, the user has the chance to resolve which is the correct identifier.
   * Models whose ambiguities were resolved are registered.
   * @param c - OperationCollection of models whose PDM identifiers need to be found.
   * @param findMissing -  If true any CAD model to which a PDMInfo could not be
   * assigned is assigned an empty PDMInfo; otherwise, no PDMInfo
   * is assigned to any CAD model to which a PDMInfo could not assigned.
   * @throws CADPDMException 
   * @throws UserCancelException
   */
  @Override
  public void findPDMIdentifiers(OperationCollection c, boolean findMissing) throws CADPDMException, UserCancelException {
    LogHolder.entering("AbstractSynchronizationHandler.findPDMIdentifiers");
    ServiceManager sm = ServiceManagerHolder.get();    
    PDMOperationHandler pdm = sm.getPDMOperationHandler();
    SynchronizationHandler sh = ServiceManagerHolder.get().getSynchronizationHandler();
    // The registration and cleanup below run only when the PDM handler reports that identification
    // was not fully resolved.
    if (!pdm.findPDMIdentifiers(c, findMissing)){
      if (sm.getConfig().getMultiPDMInfoShow() && sm.getAlertHandler().isEnabled())  {
        sh.resolveMultiPDMInfo(c);
      }
      Registry r = sm.getRegistry();
      Iterator iter = c.getIterator();
      while (iter.hasNext()){
        OperationElement elem = (OperationElement)iter.next();
        //Do not register a SWIM insert model or a model being opened from PDM
        OperationType opType = sm.getOperationType();
        // Models inserted through SWIM that are not in CAD, and all models in a check-out, are not
        // registered here. Other models that had ambiguous PDM info are registered once it is
        // cleared.
        if (opType.isSave() && (elem.isInCAD().isFalse()) && sm.isSwim()){
          //do nothing
        }
        else if (opType.isCheckOut()){
          //do nothing, because opening a model should not register it
        }
        else{
          if (elem.getMultiPDMInfo() != null){
            elem.setMultiPDMInfo(null);
            r.register(elem);
          }
        }
      }
      r.saveRegistry();
      iter = c.getIteratorMissing();
      while (iter.hasNext()){
        OperationElement elem = (OperationElement)iter.next();
        elem.setMultiPDMInfo(null);
      }
    }
    LogHolder.exiting("AbstractSynchronizationHandler.findPDMIdentifiers");
  }
  
  /**
   * If getMultiPDMInfoShow is true, duplicate revisions are removed from the ambiguous PDM identities
   * and the alert dialog for the remaining ambiguities is displayed, so the user can resolve them.
   * Afterwards the ambiguous PDM information of all elements is cleared.
   * @param c -   OperationCollection of OperationElements, for which PDMInfo objects need to be resolved
   * @throws CADPDMException
   * @throws UserCancelException
   */
  @Override
  public void resolveMultiPDMInfo(OperationCollection c) throws CADPDMException, UserCancelException {
    LogHolder.entering("AbstractSynchronizationHandler.resolveMultiPDMInfo");
    if (ServiceManagerHolder.get().getConfig().getMultiPDMInfoShow()){
      Iterator iterator = c.getIterator();
      while (iterator.hasNext()){
        OperationElement elem = (OperationElement)iterator.next();
        PDMInfo[] infos = elem.getMultiPDMInfo();
        if (infos == null){
          continue;
        }
        ArrayList<PDMInfo> uniqueInfoObjs = new ArrayList<PDMInfo>();
        // Scans from the end so that the last entry for each item revision is the one kept. The
        // reverse below restores the original relative order among the kept entries.
        for (int i=infos.length-1;i>=0;i--){
          if (infos[i] != null){
            filterRevisionSequences(uniqueInfoObjs, infos[i]);
          }
        }
        Collections.reverse(uniqueInfoObjs);
        PDMInfo[] updatedMultiPDMInfo = new PDMInfo[uniqueInfoObjs.size()];
        updatedMultiPDMInfo = uniqueInfoObjs.toArray(updatedMultiPDMInfo);
        // A single remaining candidate is taken as the resolved PDM info; two or more stay
        // ambiguous for the dialog. An empty result leaves the element unchanged.
        if (updatedMultiPDMInfo.length > 1){
          elem.setMultiPDMInfo(updatedMultiPDMInfo);
        }
        else if (updatedMultiPDMInfo.length == 1) {
          elem.setMultiPDMInfo(null);
          elem.setPDMInfo(updatedMultiPDMInfo[0]);
        }
      }
    }
    
    boolean noMultiPDMInfo = true;
    Iterator iter = c.getIteratorAny();
    while (iter.hasNext()){
      OperationElement elem = (OperationElement)iter.next();
      if (elem.getMultiPDMInfo() != null){
        noMultiPDMInfo = false;
        break;
      }
    }
    if (noMultiPDMInfo){
      LogHolder.debug("No ambiguous PDM identities");
      LogHolder.exiting("AbstractSynchronizationHandler.resolveMultiPDMInfo");
      return;
    }
    
    ServiceManager sm = ServiceManagerHolder.get();
    
    if (sm.getConfig().getMultiPDMInfoShow() && sm.getAlertHandler().isEnabled()){
      try {
        // A false result from the dialog, and an interrupted wait for it, are both treated as a
        // user cancel. A failure inside the dialog is wrapped in PDMException.
        if(!PDMIdentifierDialog.display(c)){
          throw new UserCancelException();
        }
      } catch (InvocationTargetException e) {
        throw new PDMException("Error invoking ambiguous identities dialog", e);
      } catch (InterruptedException e) {
        throw new UserCancelException();
      }
    }
    LogHolder.debug("Ambiguous PDM identities resolved");
    // Ambiguous info is cleared for every element, whether or not the dialog was shown, so later
    // steps never see leftover multi-PDM data.
    iter = c.getIteratorAny();
    while (iter.hasNext()){
      OperationElement elem = (OperationElement)iter.next();
      elem.setMultiPDMInfo(null);
    }
    LogHolder.exiting("AbstractSynchronizationHandler.resolveMultiPDMInfo");
  }

  /**
   * Adds the PDM info to the list unless the list already contains one with the same item revision.
   * @param infoList - list of unique PDMInfo instances.
   * @param pdmInfo - PDMInfo instance to add.
   * @throws CADPDMException if the item revisions cannot be compared.
   * @internal
   */
  private void filterRevisionSequences (ArrayList infoList, PDMInfo pdmInfo) throws CADPDMException {

    boolean found=false;
    for (int i=0; i < infoList.size(); i++){
      PDMInfo info = (PDMInfo) infoList.get(i);
      if (info.hasSameItemRevision(pdmInfo)){
        found = true;
        break;
      }
    }
    if (!found){
      infoList.add(pdmInfo);
    }
  }

  /**
   * Resolves objects in the session or directory conflicts in a collection.
   * This method is called from the {@link #update} method.
   * Provides generic behavior that can be customized by modifying the behavior of the
   * checkOutConflictDeleteOpen and checkOutConflictDeleteClosed configuration properties.
   * <p>
   * Note that in generic programming this method should not
   * add items to the {@link CheckOutResult CheckOutResult} arguments
   * <code>skippedCheckOut</code> and {@link CheckOutResult#skippedOpen skippedOpen} 
   * unless the argument is non-null.
   * @param c - CheckOutCollection collection.
   * @param results - CheckOutResult instance that is updated if any
   * items are not checked out.
   * @throws - CADPDMException if conflicts cannot be resolved.
   * @throws UserCancelException if the user cancels the operation.
   */
  @Override
  public void resolveCheckOutConflicts (CheckOutCollection c, CheckOutResult results) 
         throws CADPDMException, UserCancelException {
    LogHolder.entering("AbstractSynchronizationHandler.resolveCheckOutConflicts");
    ServiceManager sm = ServiceManagerHolder.get();
    Config cfg = sm.getConfig();
    Approval apr = null;
    if (c.isShowDependencies()) {
      apr = cfg.getCheckOutConflictDeleteOpen();
    } else {
      apr = cfg.getCheckOutConflictDeleteClosed();
    }
    CADOperationHandler cad = sm.getCADOperationHandler();
    Collection inSession = new HashSet();
    // Models already in session are searched among the operands only, except for a SWIM insert,
    // which searches all models.
    boolean operandsOnly = sm.isSwim() && (sm.getOperationType() != OperationType.INSERT);
    if(!sm.isSwim()){
      operandsOnly=true;
    }
    // Session conflicts are skipped for SYNC and MANAGER operations and when no load is requested.
    if ((sm.getOperationType() != OperationType.SYNC) &&  
        (sm.getOperationType() != OperationType.MANAGER) &&
        c.isLoadRequested() && 
        cad.findInSession(c, inSession, operandsOnly)) {
      boolean deselect = false;
      boolean partialdeselect =false;
      // The approval values act as follows: 0 keeps the conflicting models, 2 deselects them, and
      // any other value prompts when a GUI is present; without a GUI nothing is deselected.
      switch (apr.getInt()) {
      case Approval.ALWAYS_INT:
        deselect = false;
        break;
      case Approval.NEVER_INT:
        deselect = true;
        break;
      default:
        if (c.isGUI()) {
          String[] buttonKeys = {LABEL_CHECKOUT_OK, LABEL_CHECKOUT_CANCEL};
          MessagePrinter mp = null;
          int b = 0;
          if ((sm.isSwim() && sm.getOperationType() == OperationType.INSERT) ||
              sm.getOperationType() == OperationType.ASSEMBLE_COMP) {
            mp = new ListPrinter(MSG_CHECKOUT_SESSIONCONFLICT_INSERT_DETAIL,
                                 inSession, new String[]{LBL_COLUMN_MODEL});
            b = sm.getAlertHandler().confirm(AlertHandler.WARNING, 
                MSG_CHECKOUT_SESSIONCONFLICT_INSERT, mp, buttonKeys);
          }
          else {
            
            mp = new ListPrinter(MSG_CHECKOUT_SESSIONCONFLICT_DETAIL, inSession, new String[]{LBL_COLUMN_MODEL});
            
            ArrayList<DetailMessageData> detailMessageDataList = new ArrayList<DetailMessageData>();
            
            detailMessageDataList.addAll(mp.getDetailMessages());
            
            if(c.isBOMSyncRequired()){
              
              CollectionHelper collhelper = new CollectionHelper();
              
              //get the structure modified assemblies among the models in session
              Collection inSessionStructModifiedAssemblies = collhelper.getStructureModifiedAssemblies(c, inSession);
              
              if(!ObjectUtil.isEmpty(inSessionStructModifiedAssemblies)){
                DetailMessageData detailsMsg = new DetailMessageData(MSG_BOMSYNC_SESSIONCONFLICT, null);
                detailMessageDataList.add(detailsMsg);
                
              }
            }
            
            b = sm.getAlertHandler().confirm(AlertHandler.WARNING, MSG_CHECKOUT_SESSIONCONFLICT,
                detailMessageDataList, buttonKeys);
          }
          // Button 0 (OK) deselects the models. For assemble-component only the operand flag is
          // cleared, so the models still count as opened; any other button cancels.
          switch(b) {
            case 0:
              if (sm.getOperationType() == OperationType.ASSEMBLE_COMP) {
                partialdeselect = true;
              }
              else {
                deselect = true;
              }
              if (results != null) {
                results.skippedCheckOutAlerted = true;
              }
              break;
            default:
              throw new UserCancelException();
          }
        }
        break;
      }
      if (deselect) {
        deselectConflicts(c, inSession, results);
      } else if (partialdeselect) {
        partialDeselectConflicts(c, inSession, results);
      }
    } else {
      LogHolder.debug("No session conflicts");
    }
    Collection modelsInDirectory = new HashSet();
    Collection filesInDirectory = new HashSet();
    Collection notDeleted = null;
    if ((cad.findInDirectory(c, modelsInDirectory, filesInDirectory)) && (sm.getOperationType() != OperationType.ASSEMBLE_COMP)) {
      boolean delete = false;
      // Here 0 and 1 both delete the files in the directory, and 2 deselects the conflicting
      // models. Any other value leaves delete false and also deselects.
      switch(apr.getInt()) {
        case Approval.ALWAYS_INT:
          delete = true;
          break;
        case Approval.PROMPT_INT:
          delete = true;
          break;
        case Approval.NEVER_INT:
          delete = false;
          break;
      }
     if(delete) {
       // Only SWIM deletes the files right away. Otherwise the directory conflict is resolved by
       // purging older versions after the check-out in update.
       if(sm.isSwim()) {
          OperationMonitor om = sm.getOperationMonitor();
          if (c.isGUI()){
            om.update(MSG_DIRECTORY_CONFLICT_PROGRESS);
          }
          Iterator iter = filesInDirectory.iterator();
          while (iter.hasNext()){
           om.handleCancel();
           File f = (File)iter.next();
           //its possible that the file was deleted after findInDirectory
           if (f.exists() && !f.delete()){
             //if unable to remove the file from the directory
             //it can no longer be included
             if (notDeleted == null){
               notDeleted = new HashSet();
             }
             notDeleted.add(f);
           }
          }
        }
        else {
          _purgeModels=true;
        }
      }
      else {
        deselectConflicts(c, modelsInDirectory, results);
      }
    } else {
      LogHolder.debug("No directory conflicts");
    }
    
    //the only possible UI at this point has to do with not deleting files
    if (!ObjectUtil.isEmpty(notDeleted) && c.isGUI()){
      String[] buttonKeys = {LABEL_CHECKOUT_SKIP_EXISTING, LABEL_CHECKOUT_CANCEL};
      MessagePrinter mp = new ListPrinter(MSG_CHECKOUT_CANNOTDELETE_DETAIL,
                                          notDeleted, new String[]{LBL_COLUMN_FILE});
      
      
      if (!sm.getAlertHandler().confirmOKCancel(AlertHandler.WARNING, MSG_CHECKOUT_CANNOTDELETE, mp))  {
          throw new UserCancelException();
       }
      // After the user agrees to skip, the directory is scanned again and only the files still
      // present are deselected.
      modelsInDirectory.clear();
      filesInDirectory.clear();
      if (cad.findInDirectory(c, modelsInDirectory, filesInDirectory)) {
        deselectConflicts(c, modelsInDirectory, results);
      } 
    }
    // Without a GUI, undeletable files are logged only and the operation goes on with them still
    // in place.
    if (!ObjectUtil.isEmpty(notDeleted) && !c.isGUI()){
      LogHolder.log(Log.WARNING, MSG_CHECKOUT_CANNOTDELETE);
      LogHolder.log(Log.INFO, MSG_CHECKOUT_CANNOTDELETE_DETAIL + notDeleted+"\n");
    }
    
    LogHolder.exiting("AbstractSynchronizationHandler.resolveCheckOutConflicts");
  }
  
  /*
   * Asks the user to confirm when BOM sync is required and structure modified assemblies
   * are among the open models that are not operands and not in session.
   *  
   * @param c - CheckOutCollection to be checked for conflicts.
   * @param inSession - models in session
   */
  private void isBOMStructModifiedForLocalModels(CheckOutCollection c, Collection inSession) throws UserCancelException {
    // Models in session are excluded so that this confirmation does not repeat the
    // session-conflict alert, which covers them separately.
    if(c.isBOMSyncRequired()){
      Collection nonFetchedModels = c.getNonOperandOpenModels();
      if(!ObjectUtil.isEmpty(nonFetchedModels)){
          //removing the non fetched models which belong to session
          nonFetchedModels.removeAll(inSession);
          CollectionHelper collhelper = new CollectionHelper();
          //get the structure modified assemblies among the remaining models
          Collection nonFetchedStructModifiedAssemblies = collhelper.getStructureModifiedAssemblies(c, nonFetchedModels);
          if(!ObjectUtil.isEmpty(nonFetchedStructModifiedAssemblies)){
            String[] buttonKeys = {LABEL_CHECKOUT_OK, LABEL_CHECKOUT_CANCEL};
            
            MessagePrinter mp = new ListPrinter(MSG_BOMSYNC_LOCAL_MODELS_NOT_IN_SESSION_CONFLICT, 
                nonFetchedStructModifiedAssemblies, new String[]{LBL_COLUMN_MODEL});
             
            ServiceManager sm = ServiceManagerHolder.get();
            if (!sm.getAlertHandler().confirmOKCancel(AlertHandler.WARNING, MSG_BOMSYNC_LOCAL_MODELS_NOT_IN_SESSION_CONFLICT, mp))  {
              //Cancel button pressed
              throw new UserCancelException();           
            }          
          }
      }
    }
  }
  
  
  /**
   * Handles any non-required failures that might occur during the check-out
   * before the models are opened. This method is called from the {@link #update} method.
   * This method will only allow the operation to continue if models were checked out
   * and c.isLoadRequested() is true. In all other cases the exception will be thrown.<br><br>
   * Provides generic behavior that can be customized by modifying the behavior of the 
   * checkOutAutoLoadAfterError configuration property.
   * @param c - CheckOutCollection to which this method is applied.
   * @param completedCheckOut - Collection of CADIdentifiers that indicate the models that 
   * have actually been checked out.
   * @param error - CADPDMException that indicates the reason why files could not be opened.
   * @throws - CADPDMException if the error should stop the open operation or the error cannot
   * be resolved.
   * @throws - UserCancelException if user canceled operation.
   */
  @Override
  public void resolveCheckOutError (CheckOutCollection c, Collection completedCheckOut, 
                                    CADPDMException error)
  throws CADPDMException, UserCancelException {
    LogHolder.entering("AbstractSynchronizationHandler.resolveCheckOutError");
    if (error == null)  {
      return;
    }
    // Continuing is possible only when something was checked out and a load was requested;
    // otherwise the original error is thrown again.
    if (ObjectUtil.isEmpty(completedCheckOut) || (!c.isLoadRequested()))  {
      throw error;
    }
    int action=2;
    ServiceManager sm = ServiceManagerHolder.get();
    switch (sm.getConfig().getCheckOutAutoLoadAfterError().getInt())  {
      case Approval.ALWAYS_INT:
        LogHolder.log(error);
        action=0;
        break;
      // Without a GUI, case 1 logs the failure and falls through to the default, which throws the
      // error again.
      case Approval.PROMPT_INT:
        if (c.isGUI()) {
          AlertHandler ah = sm.getAlertHandler();
          ah.alert(error, MSG_CHECKOUT_FAIL);
          String[] btnKeys = {LABEL_CHECKOUT_OPEN_AFTER_ERROR, LABEL_CHECKOUT_CANCEL_AFTER_ERROR};
          MessagePrinter mp = new IncompleteOperationPrinter(MSG_CHECKOUT_AUTOLOAD_AFTER_ERROR_DETAIL, c, completedCheckOut, null); 
          action = ah.confirm(AlertHandler.WARNING, MSG_CHECKOUT_AUTOLOAD_AFTER_ERROR, mp, btnKeys);
          break;
        }
        LogHolder.log(Log.ERROR, MSG_CHECKOUT_FAIL);
      default:
        action=2;
        break;
    } 
    // Action values match the button indexes: 0 opens what was checked out, 1 cancels, and
    // anything else throws the original error.
    switch (action) {
      case 0:
        LogHolder.debug("Continue open operation after error");
        // Operands that were not checked out have their flags cleared so they are not opened after
        // the error.
        Iterator iter = IteratorHelper.newIncompleteOperandIterator(c.getIterator(), completedCheckOut);
        while (iter.hasNext())  {
          OperationElement elem = (OperationElement)iter.next();
          elem.clearOperationFlags();
          LogHolder.debug(elem, " will not be opened because of error");
        }
        LogHolder.exiting("AbstractSynchronizationHandler.resolveCheckOutError");
        return;
      case 1:
        LogHolder.debug("Cancel open operation after error");
        throw new UserCancelException();
      default:
        throw error;
    } 
  }

  /**
   * Resolves an error that occurred while collecting dependencies for the check-out.
   * Provides generic behavior that can be customized by modifying the behavior of the 
   * checkOutDependenciesContinueAfterError configuration property.
   * @param error - CADPDMException that indicates the reason of the failure.
   * @throws - CADPDMException if the error should stop the open operation or the error cannot
   * be resolved.
   * @throws - UserCancelException if user canceled operation.
   */
  @Override
  public void resolveCheckOutError (CADPDMException error)
       throws CADPDMException, UserCancelException {
    LogHolder.entering("AbstractSynchronizationHandler.resolveCheckOutError");
    if (error == null)  {
      return;
    }
    int action=2;
    ServiceManager sm = ServiceManagerHolder.get();
    switch (sm.getConfig().getCheckOutDependenciesContinueAfterError().getInt())  {
      case Approval.ALWAYS_INT:
        LogHolder.log(error);
        action=0;
        break;
      case Approval.PROMPT_INT:
        String[] btnKeys = {LABEL_CHECKOUT_RELATION_CONTINUE_AFTER_ERROR, 
                            LABEL_CHECKOUT_RELATION_CANCEL_AFTER_ERROR};
        AlertHandler ah = sm.getAlertHandler();
        // Action follows the button index: 0 continues, 1 cancels, and any other result throws the
        // error again.
        action = ah.confirm(error, MSG_CHECKOUT_RELATION_ERROR, btnKeys);
        break;
      default:
        action=2;
        break;
    } 
    switch (action) {
      case 0:
        LogHolder.debug("Continue open operation after error");
        LogHolder.exiting("AbstractSynchronizationHandler.resolveCheckOutError");
        return;
      case 1:
        LogHolder.debug("Cancel open operation after error");
        throw new UserCancelException();
      default:
        throw error;
    } 
  }

  /**
   * Resolves cases when the collection contains models which have mandatory dependencies that are not operands.
   * This method is called from {@link #doPreValidationChecksOnCollection}.
   * Provides generic behavior that can be customized by modifying the behavior of the 
   * require master and family table require all configuration properties.
   * @param c - OperationCollection collection.
   * @param testPermission - indicates whether or not PDM interaction occurs to check
   *                         whether for particular operations models can be
   *                         checked in or reserved.
   * @throws CADPDMException if notification of required items fails.
   * @throws UserCancelException if the user cancels or required models cannot be set.
   */
  @Override
  public void resolveMandatory (OperationCollection c, boolean testPermission) 
  throws CADPDMException, UserCancelException {
    LogHolder.entering("AbstractSynchronizationHandler.resolveMandatory");
    ServiceManager sm = ServiceManagerHolder.get();
    try {
      // Collections that are neither check-in nor check-out use the PROMPT default and never
      // require all family table members.
      Approval required = Approval.PROMPT;
      Approval requireAll = Approval.NEVER;
      Config cfg = sm.getConfig();
      if (c instanceof CheckInCollection) {
        required = cfg.getCheckInRequireMaster();
        requireAll = cfg.getCheckInFamilyTableRequireAll();
      } else if (c instanceof CheckOutCollection) {
        requireAll = cfg.getCheckOutFamilyTableRequireAll();
        if (((CheckOutCollection)c).isShowDependencies()) {
          required = cfg.getCheckOutRequireMasterOpen();
        } else {
          required = cfg.getCheckOutRequireMasterClosed();
        }
      }
      if (required.isNever()) {
        return;
      }
      if (!c.isMandatoryConsistent()) {
        AlertHandler ah = sm.getAlertHandler();
        Map skipped = new HashMap();
        // When either setting is ALWAYS, mandatory children are made operands without asking;
        // otherwise the user picks Yes, No or Cancel, and any choice other than Yes or No cancels.
        if (required.isAlways() || requireAll.isAlways())  {
          sm.getSynchronizationHandler().setMandatory(c, testPermission, skipped);
        } else {
          String[] btnKeys = {LABEL_MANDATORY_YES, LABEL_MANDATORY_NO, LABEL_MANDATORY_CANCEL};
          String msgKey=MSG_MANDATORY_CHOICE;
          if (c instanceof CheckInCollection) {
            msgKey=MSG_MANDATORY_CHOICE_CHECKIN;
          } else if (c instanceof CheckOutCollection) {
            msgKey=MSG_MANDATORY_CHOICE_CHECKOUT;
          }
          switch (ah.confirm(AlertHandler.INFO, msgKey, btnKeys)) {
            case 0:
              sm.getSynchronizationHandler().setMandatory(c, testPermission, skipped);
              break;
            case 1:
              break;
            default:
              throw new UserCancelException();
          }
        }
        // skipped maps a child CADIdentifier to the parent that required it. The sorter sorts by
        // child, and the formatter renders each pair with MSG_MANDATORY_FAILED_FORMAT.
        if (!skipped.isEmpty())  {
          ObjectFilter sorter = new ObjectFilter()  {
            @Override
            public Object filter(Object obj)  {
              return ((Map.Entry)obj).getKey();
            }
          };
          ObjectFilter formatter = new ObjectFilter()  {
            @Override
            public Object filter(Object obj)  {
              Map.Entry me = (Map.Entry)obj;
              Object[] args={me.getKey(), me.getValue()};
              ResourceBundle rb = sm.getResourceBundle();
              return StringUtil.replace(rb, MSG_MANDATORY_FAILED_FORMAT, args);
            }
          };
          // When masters are required, any skipped mandatory model stops the operation after the
          // alert. In prompt mode the user may go on without them.
          if (required.isAlways())  {
            String msgKeyFailed=MSG_MANDATORY_FAILED_REQUIRED;
            String msgKeyFailedDtl=MSG_MANDATORY_FAILED_REQUIRED_DETAIL;
            if (c instanceof CheckInCollection) {
              msgKeyFailed=MSG_MANDATORY_FAILED_REQUIRED_CHECKIN;
              msgKeyFailedDtl=MSG_MANDATORY_FAILED_REQUIRED_DETAIL_CHECKIN;
            } else if (c instanceof CheckOutCollection) {
              msgKeyFailed=MSG_MANDATORY_FAILED_REQUIRED_CHECKOUT;
              msgKeyFailedDtl=MSG_MANDATORY_FAILED_REQUIRED_DETAIL_CHECKOUT;
            }
            MessagePrinter mp = new IteratorPrinter(msgKeyFailedDtl, 
                            skipped.entrySet().iterator(), sorter, formatter,null, new String[]{LBL_COLUMN_MODEL});
            ah.alert(AlertHandler.WARNING, msgKeyFailed, mp);
            throw new UserCancelException();
          } else  {
            String msgKeyFailed=MSG_MANDATORY_FAILED_CHOICE;
            String msgKeyFailedDtl=MSG_MANDATORY_FAILED_CHOICE_DETAIL;
            if (c instanceof CheckInCollection) {
              msgKeyFailed=MSG_MANDATORY_FAILED_CHOICE_CHECKIN;
              msgKeyFailedDtl=MSG_MANDATORY_FAILED_CHOICE_DETAIL_CHECKIN;
            } else if (c instanceof CheckOutCollection) {
              msgKeyFailed=MSG_MANDATORY_FAILED_CHOICE_CHECKOUT;
              msgKeyFailedDtl=MSG_MANDATORY_FAILED_CHOICE_DETAIL_CHECKOUT;
            }
            MessagePrinter mp = new IteratorPrinter(msgKeyFailedDtl, 
                            skipped.entrySet().iterator(), sorter, formatter,null, new String[]{LBL_COLUMN_MODEL});
            if (!ah.confirmOKCancel(AlertHandler.WARNING, msgKeyFailed, mp)) { 
              throw new UserCancelException();
            }
          }

        }
      }
    } finally {
      LogHolder.exiting("AbstractSynchronizationHandler.resolveMandatory");
    }
  }
  

  /**
   * Ensures that the entire family table cloud is in the collection when the
   * family table require all configuration property is set to always.
   * Operands that cannot be checked in or reserved are deselected and reported.
   * @param c - Collection to which objects are to be added if needed.
   * @param suppressAlerts - if true no alert is displayed.
   * @throws - FamilyTableExpandException if some family table members cannot be processed.
   * @throws - CADPDMException if the missing members cannot be added.
   * @throws - UserCancelException if the user cancels the operation.
   * @throws - UserPauseException if the user pauses the operation.
   */
  @Override
  public void resolveCompleteFamilyTable (OperationCollection c, boolean suppressAlerts) 
         throws CADPDMException, UserCancelException, UserPauseException
  {
	  
    LogHolder.entering("AbstractSynchronizationHandler.resolveCompleteFamilyTable");
    ServiceManager sm = ServiceManagerHolder.get();
    try {
      Approval requireAll=Approval.NEVER;
      Config cfg = sm.getConfig();
      if (c instanceof CheckInCollection)  {
        requireAll = cfg.getCheckInFamilyTableRequireAll();
      } else if (c instanceof CheckOutCollection) {
        requireAll = cfg.getCheckOutFamilyTableRequireAll();
      }
      // Only ALWAYS continues; NEVER and PROMPT both return without doing anything.
      if (!requireAll.isAlways())  {
        if (requireAll.isNever())  {
          return;
        }
        return;
      }
      // A false result from addAllFamilyTableMembers means the members should not be checked. The
      // default implementation returns true.
      if (!addAllFamilyTableMembers(c))  {
        return;
      }

      Iterator iter = c.getIterator();
      PDMOperationHandler op = sm.getPDMOperationHandler();

      Collection notReservable = new ArrayList();
      Collection unreservedElems = new ArrayList();
      while (iter.hasNext())  {
        OperationElement elem = (OperationElement)iter.next();
        if (!elem.isOperand())  {
          continue;
        }
        if (c instanceof CheckInCollection)  {
          if (!op.canCheckIn(elem))  {
            unreservedElems.add(elem);
            elem.setOperand(false);
          }
        } else if (c instanceof CheckOutCollection) { 
          // A check-out member passes if it can be reserved or checked in. Members that fail are
          // deselected and reported together.
          if (!op.canReserve(elem) && !op.canCheckIn(elem))  {
            notReservable.add(elem);
            elem.setOperand(false);
        }

        
      }
      }
      
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
      DetailMessageData detailMessageData = null;
      String message = null;
      //main column header names
      String[] columnHeadersName = {MSG_FAMILYTABLE_STRING, MSG_INSTANCE_STRING};
      // Check-in failures are reported in preference to check-out failures. When neither list has
      // entries, iter is already used up, so the loop below does nothing.
      if (unreservedElems.size() > 0){
        iter = unreservedElems.iterator();
        detailMessageData = new DetailMessageData(MSG_CHECKIN_CANNOTCHECKINDETAIL, columnHeadersName);
        message = rb.getString(MSG_CHECKIN_CANNOTCHECKIN);
      }
      else if (notReservable.size() > 0){
        iter = notReservable.iterator(); 
        detailMessageData = new DetailMessageData(MSG_CHECKOUT_CANNOTCHECKOUTDETAIL, columnHeadersName);
        message = rb.getString(MSG_CHECKOUT_CANNOTCHECKOUT);
      }
      while (iter.hasNext()){
        OperationElement elem = (OperationElement)iter.next();
        OperationElement master = elem.getOperationCollection().getMaster(elem);
        String masterName = master.getCADIdentifier().getCADIdForMessage();
        if (ObjectUtil.isEmpty(masterName)) {
          masterName = "<unknown>";
        }
        detailMessageData.addRowDataInDetailTable(new String[]{masterName, elem.getCADIdentifier().getCADIdForMessage()});
      }
      // A FamilyTableExpandException is thrown whenever members failed, even with alerts
      // suppressed.
      if (!ObjectUtil.isEmpty(message)){
        if (!suppressAlerts) {
          sm.getAlertHandler().alert(AlertHandler.WARNING, message, detailMessageData);
        }
        throw new FamilyTableExpandException();
      }
    } 
    finally {
      LogHolder.exiting("AbstractSynchronizationHandler.resolveCompleteFamilyTable");
    }
      
  }

  /**
   * Ensures that the entire family table cloud can be checked out or checked in together.
   * @param c - Collection whose operands are checked.
   * @throws - FamilyTableExpandException if some family table members cannot be
   * checked out or checked in.
   * @throws - CADPDMException if failure occurs during PDM/CAD interaction within the implementation.
   */
  @Override
  public void familyTableCloudCanBeCheckedOutOrCheckInTogether (OperationCollection c) 
         throws CADPDMException  {
    LogHolder.entering("AbstractSynchronizationHandler.familyTableCloudCanBeCheckedOutOrCheckInTogether");
    ServiceManager sm = ServiceManagerHolder.get();
    try {
      
      Iterator iter = c.getIterator();
      PDMOperationHandler oh = sm.getPDMOperationHandler();
      Collection notReservable = new ArrayList();
      Collection unreservedElems = new ArrayList();
      while (iter.hasNext())  {
        OperationElement elem = (OperationElement)iter.next();
        if (!elem.isOperand())  {
          continue;
        }
        if (c instanceof CheckInCollection)  {
          if (!oh.canCheckIn(elem))  {
            unreservedElems.add(elem);
          }
        } else if (c instanceof CheckOutCollection) { 
          // A member that cannot be reserved but can be checked in is quietly deselected rather
          // than reported.
          if (!oh.canReserve(elem))  {
            if (!oh.canCheckIn(elem))  {
              notReservable.add(elem);
            } else  {
              elem.setOperand(false);
            }
          }
          // A member whose fetched copy is older than the PDM version is also reported, even when
          // it can be reserved.
          StampComparison sp = elem.getPDMInfo().getStampInfo().isFetched(elem);
          if (sp.isNewer())  {
            notReservable.add(elem);
          }
         }
       }
      
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
      DetailMessageData detailMessageData = null;
      String message = null;
      //main column header names
      String[] columnHeadersName = {MSG_FAMILYTABLE_STRING, MSG_INSTANCE_STRING};
      if (unreservedElems.size() > 0){
        iter = unreservedElems.iterator();
        detailMessageData = new DetailMessageData(MSG_FAMILY_TABLE_CLOUD_CHECKIN_DETAIL, columnHeadersName);
        message = rb.getString(MSG_FAMILY_TABLE_CLOUD_CHECKIN);
      }
      else if (notReservable.size() > 0){
        iter = notReservable.iterator(); 
        detailMessageData = new DetailMessageData(MSG_FAMILY_TABLE_CLOUD_CHECKOUT_DETAIL, columnHeadersName);
        message = rb.getString(MSG_FAMILY_TABLE_CLOUD_CHECKOUT);
      }
      while (iter.hasNext()){
        OperationElement elem = (OperationElement)iter.next();
        OperationElement master = elem.getOperationCollection().getMaster(elem);
        String masterName = master.getCADIdentifier().getCADIdForMessage();
        if (ObjectUtil.isEmpty(masterName)) {
          masterName = "<unknown>";
        }
        detailMessageData.addRowDataInDetailTable(new String[]{masterName, elem.getCADIdentifier().getCADIdForMessage()});
      }
      // Unlike resolveCompleteFamilyTable, this always shows the alert before throwing.
      if (!ObjectUtil.isEmpty(message)){
        sm.getAlertHandler().alert(AlertHandler.WARNING, message, detailMessageData);
        throw new FamilyTableExpandException();
      }
    } 
    finally {
      LogHolder.exiting("AbstractSynchronizationHandler.familyTableCloudCanBeCheckedOutOrCheckInTogether");
    }
  }

  /**
   * Resolves types that are not mapped in the AttributeMap.  
   * Reports to the user and removes objects that cannot be updated.
   * @param unmapped - Collection of CADIdentifiers of models whose types are not mapped.
   * @param c - {@link OperationCollection OperationCollection} that 
   * is to be modified.
   * @throws UserCancelException if the user cancels the operation.
   */
  @Override
  public void resolveUnmappedTypes (Collection unmapped, OperationCollection c)
      throws UserCancelException {
    if (!unmapped.isEmpty())  {
      AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
      MessagePrinter mp = new ListPrinter(MSG_UNMAPPEDTYPES_DETAIL,
                           unmapped, new String[]{LBL_COLUMN_MODEL});
      if (!ah.confirmOKCancel(AlertHandler.WARNING, MSG_UNMAPPEDTYPES, mp))  {
        throw new UserCancelException();
      }

      // With a null collection, the unmapped models are confirmed but nothing is removed.
      if (c != null)  {
        removeReferences(c, unmapped);
      }
    }
  }

  /** 
   * Removes objects based on the CADIdentifiers.  Objects are also removed from parents.
   * This is called from the {@link #resolveUnmappedTypes resolveUnmappedTypes} method to remove
   * models of unmapped types.
   * @param c - {@link OperationCollection OperationCollection}
   * @param identifiers - Collection of {@link CADIdentifier CADIdentifier} instances to be removed.
   * @return - true if objects are actually removed.
   */
  @Override
  public boolean removeReferences(OperationCollection c, final Collection identifiers)  {
    if(identifiers.isEmpty())  {
      return false;
    }
    final boolean[] result = new boolean[1];
    result[0]=false;
    // The filter returns the element to remove it and null to keep it. Elements that are kept also
    // lose relations to removed children.
    c.removeAny(new ObjectFilter()  {
      @Override
      public Object filter(Object obj)  {
        OperationElement elem = (OperationElement)obj;
        if(identifiers.contains(elem.getCADIdentifier()))  {
          LogHolder.debug("Removing ", elem);
          result[0]=true;
        } else  {
          obj=null;
        }
        boolean removed=false;
        boolean allRelations = elem.hasAllRelations();
        CADRelation[] rels = elem.getRelations();
        for (int i=0; i<rels.length; i++)  {
          CADIdentifier childID= rels[i].getChild();
          if (identifiers.contains(childID))  {
            LogHolder.debug("Removing relation to ", childID, " from ", elem);
            result[0]=true;
            // On the first matching child, all relations are cleared and the earlier ones are
            // added back; after that, every relation that does not match is added back. This keeps
            // the order of the rest.
            if (!removed)  {
              removed=true;
              elem.clearRelations();
              for (int j=0; j<i; j++)  {
                elem.addRelation(rels[j]);
              }
            }
          } else if (removed)  {
            elem.addRelation(rels[i]);
          }
        }
        // clearRelations may reset the all-relations flag, so the flag recorded before the edit is
        // put back.
        if (removed)  {
          elem.setAllRelations(allRelations);
        }
        return obj; //non-null if elem should be removed
      }
    });
    return result[0];
  }

  /**
   * Adds dependencies to a collection if operands with undetermined dependencies are found.
   * This method may prompt the user for information and can throw exceptions indicating 
   * that dependencies cannot be added.
   * Performs generic behavior that can be customized by changing the configuration properties checkOutDependenciesAutoComplete and checkOutDependenciesAutoCompleteFilter.
   * @param c - OperationCollection collection.
   * @throws - CADPDMException if models cannot be added.
   * @throws - UserCancelException if the user cancels the operation.
   */
  @Override
  public void resolveUnknownDependenciesFromPDM (OperationCollection c) 
              throws CADPDMException, UserCancelException  {
    LogHolder.entering("AbstractSynchronizationHandler.resolveUnknownDependenciesFromPDM");
    Validator v = new HasAllRelationsValidator(c);
    if (v.validate()) {
      LogHolder.exiting("AbstractSynchronizationHandler.resolveUnknownDependenciesFromPDM");
      return;
    }
    LogHolder.debug("Some operands have undetermined dependencies");
    int action = 0;
    ServiceManager sm = ServiceManagerHolder.get();
    // Values for auto-complete are: 0 adds the dependencies, 1 prompts (Add / Do not add /
    // Cancel), and anything else leaves them unresolved.
    switch(sm.getConfig().getCheckOutDependenciesAutoComplete().getInt())  {
    case Approval.ALWAYS_INT:
      action=0;
      break;
    case Approval.PROMPT_INT:
      String[] btnKeys = {LABEL_CHECKOUT_RELATION_ADD, LABEL_CHECKOUT_RELATION_OFF, 
                          LABEL_CHECKOUT_RELATION_CANCEL};
      AlertHandler ah = sm.getAlertHandler();
      MessagePrinter mp = new ValidatorPrinter(MSG_CHECKOUT_RELATION_UNDETERMINED_DETAIL,
                 MSG_CHECKOUT_RELATION_UNDETERMINED_DETAIL, v);
      action = ah.confirm(AlertHandler.WARNING, MSG_CHECKOUT_RELATION_UNDETERMINED, mp, btnKeys);
      if (action == 2){
        throw new UserCancelException();
      }
      break;
    default:
      action=2;
      break;
    }
    Iterator iter = null;
    switch(action) {
    case 0:
      LogHolder.debug("Add dependencies");
      resolveUnknownDependenciesFromPDM(c, true);
      break;
    case 1:
      LogHolder.debug("Turn off operand flag for models with undetermined dependencies");
      resolveUnknownDependenciesFromPDM(c, false);
      break;
    default:
      LogHolder.debug("Do not resolve undetermined dependencies");
      break;
    }
    LogHolder.exiting("AbstractSynchronizationHandler.resolveUnknownDependenciesFromPDM");
  }

  /**
   * This method is called by {@linkplain #resolveUnknownDependenciesFromPDM} to resolve cases when an
   * operand may be missing dependencies.
   * @param c - OperationCollection collection.
   * @param add -  If true, this method attempts to add the dependencies.
   * Otherwise this method turns off the operand flag for models with undetermined dependencies.
   * @throws - CADPDMException if the models cannot be added.
   * @throws - UserCancelException if models cannot be added through user interaction.
   */
  @Override
  public void resolveUnknownDependenciesFromPDM (OperationCollection c, boolean add) 
      throws CADPDMException, UserCancelException {
    LogHolder.entering("AbstractSynchronizationHandler.resolveUnknownDependenciesFromPDM");
    if (add) {
      Collection unknown = new ArrayList();
      Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
      while (iter.hasNext())  {
        OperationElement elem = (OperationElement)iter.next();
        if (!elem.hasAllRelations())  {
          unknown.add(elem);
        }
      }
      ServiceManager sm = ServiceManagerHolder.get();
      OperationElementFilterList f =sm.getConfig().getCheckOutDependenciesAutoCompleteFilter();
      OperationElementFilterList fOld = c.getFilter();
      Collection newElements = null;
      try {
        InterruptibleOperation op = sm.getPDMOperationHandler().addDependencies(c, unknown);
        op = new DefaultFromPDMCollector(op, false, c.getOperationFlagFilter() , c);
        // With no auto-complete filter only one level of dependencies is added. The models added
        // are collected so that their operation flags can be cleared afterwards and they are not
        // operated on.
        if (f == null)  {
          LogHolder.debug("Add one level of dependencies");
          op.setLimit(1);
          newElements = new ArrayList();
          c.setNewElementCollection(newElements, newElements);
        } else {
          LogHolder.debug("Add dependencies using filter ", f.getName());
          c.setFilter(f);
          // A limit of -1 removes the depth limit, so the filter alone stops the recursion. The
          // collection's original filter is restored in the finally block.
          op.setLimit(-1); //let the filter control the recursion
        }

        InterruptibleOperationHelper.executeOperationNoPause(op, null,  true, false);
      }
      finally {
        if (f == null)  {
          c.setNewElementCollection(newElements, null);
          iter = newElements.iterator();
          while (iter.hasNext())  {
            OperationElement elem = (OperationElement)iter.next();
            elem.clearOperationFlags();
          }
        } else  {
          c.setFilter(fOld);
         }
      }
    } else {
      LogHolder.debug("Turn off operand flag for models with undetermined dependencies");
      Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
      while (iter.hasNext())  {
        OperationElement elem = (OperationElement)iter.next();
        if (!elem.hasAllRelations())  {
          elem.clearOperationFlags();
        }
      }
    }
    LogHolder.exiting("AbstractSynchronizationHandler.resolveUnknownDependenciesFromPDM");
  }

  /**
   * Identifies cases when attributes are not in sync.
   * Alerts the user about registered models whose attributes are not in sync
   * (but does not prevent the operation).
   * @param elements - Collection containing OperationElement instances to check.
   * @throws - CADPDMException if attributes cannot be compared.
   */
  @Override
  public void resolveUnsynchronizedAttributes (Collection elements) throws CADPDMException {
    if (ObjectUtil.isEmpty(elements))  {
      return;
    }
    ServiceManager sm = ServiceManagerHolder.get();
    Registry r = sm.getRegistry();
    Collection needSync = new ArrayList(elements.size());
    Iterator iter = elements.iterator();
    while (iter.hasNext())  {
      OperationElement elem = (OperationElement)iter.next();
      // Only registered models are checked, and the alert is informational only: it does not stop
      // the operation.
      if ((r.getPDMIdentifier(elem) != null) && (!r.isInSync(elem)))  {
        needSync.add(elem);
      }
    }
    if (!needSync.isEmpty())  {
      MessagePrinter mp = new OperationElementPrinter(MSG_NEED_ATTR_SYNC_DETAIL, needSync.iterator());
      sm.getAlertHandler().alert(AlertHandler.INFO, MSG_NEED_ATTR_SYNC, mp);
    }
  }

  /**
   * Sets the default operand state of the given models of the collection.
   * The CAD and PDM status is assigned, the stamps are updated, the filters are applied
   * and mandatory models are set.
   * @param f - OperationElementSimpleFilter instance used to add the models.
   * @param c - OperationCollection collection.
   * @param elements - Collection containing the models to process.
   * @throws CADPDMException if operands cannot be set.
   * @throws UserCancelException if operands cannot be set through user interaction.
   */
  @Override
  public void setOperandDefault (OperationElementSimpleFilter f, 
      OperationCollection c, Collection elements)
    throws CADPDMException, UserCancelException {
    ServiceManager sm=ServiceManagerHolder.get();
    // The order matters: the status is assigned before the stamps, the stamps before the filters,
    // and mandatory handling comes last, so each step sees the results of the one before.
    sm.getCADOperationHandler().assignStatus(c);   
    sm.getPDMOperationHandler().assignStatus(c,null);
    updateStamps(c, elements);
    OperationElementFilterHelper.applyFilter(f, c, elements);
    OperationElementFilterHelper.applyFilter(c, elements);
    setMandatory(c, elements, null);
  }

  /**
   * Sets all models in the collection to be mandatory if
   * they are mandatory in their parents.  Only models that cannot be added to the PDM will not be set 
   * mandatory.  This method works recursively.
   * @param c - OperationCollection to which the method is applied.
   * @param skipped - Map to be populated with any models that should be mandatory, 
   * but could not be added to the PDM.  The CADIdentifiers represent the child
   * and value represents the parent.  May be null.
   * @return - true if at least one operand is changed.
   * @throws CADPDMException if mandatory models cannot be set.
   * @throws UserCancelException if a user canceled the operation.
   */
  @Override
  public boolean setMandatory (OperationCollection c, Map skipped)
         throws CADPDMException, UserCancelException {
    return setMandatory(c, null, skipped);
  }

  /**
   * Sets the given models in the collection to be mandatory if 
   * they are mandatory in their parents.  Only models that cannot be added to the PDM 
   * will not be set mandatory.
   * This method works recursively.
   * @param c  - OperationCollection to which the method is applied.
   * @param elements - Collection of OperationElements. If elements==null 
   * recursion goes for all models in the collection, otherwise the given models 
   * serve a base for recursion.
   * @param skipped - Map to be populated with any models that should be mandatory, 
   * but could not be added to the PDM.  The CADIdentifiers represent the child
   * and value represents the parent.  May be null.
   * @return - true if at least one model is changed.
   * @throws CADPDMException if mandatory models cannot be set.
   * @throws UserCancelException if user canceled the operation.
   */
  @Override
  public boolean setMandatory (OperationCollection c, Collection elements, Map skipped)
  throws CADPDMException, UserCancelException {
    boolean result = false;
    Collection subset=null;
    if (elements != null)  {
      // An empty element collection does nothing, which is not the same as null (the whole
      // collection).
      if (elements.size() == 0)  {
        return false;
      }
      subset=new HashSet(elements.size());
      Iterator subsetIter=elements.iterator();
      while (subsetIter.hasNext())  {
        subset.add(((OperationElement)subsetIter.next()).getCADIdentifier());
      }
    }
    int n = 0;
    Iterator iter = null;
    if (elements != null)  {
      n = elements.size();
      iter = elements.iterator();
    } else  {
      n = c.getSize();
      iter = c.getIterator();
    }
    OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
    om.update(MSG_SET_MANDATORY_PROGRESS);
    while (iter.hasNext())  {
      OperationElement elem = (OperationElement)iter.next();
      // Permission is always tested on this path, so children the PDM refuses are recorded in
      // skipped and not forced.
      if (setMandatory(elem, subset, true, skipped))  {
        result = true;
      }
    }
    return result;
  }

  /**
   * Processes every model in the collection, with the caller deciding whether PDM permission is
   * tested.
   */
  @Override
  public boolean setMandatory (OperationCollection c, boolean testPermission, Map skipped)
  throws CADPDMException, UserCancelException {
    boolean result = false;
    OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
    om.update(MSG_SET_MANDATORY_PROGRESS);
    Iterator iter = c.getIterator();
    while (iter.hasNext())  {
      OperationElement elem = (OperationElement)iter.next();
      if (setMandatory(elem, (Collection)null, testPermission, skipped))  {
        result = true;
      }
    }
    return result;
  }
  
  /**
   * Sets an element's children to be operands as necessary to make 
   * the relations mandatory.
   * This method works recursively.
   * @param elem - OperationElement whose children are modified
   * @param skipped - Map to be populated with any models that should be mandatory, 
   * but could not be added to the PDM.  The CADIdentifiers represent the child
   * and value represents the parent.  May be null.
   * @return - true if at least one model's operand value is modified.
   * @throws CADPDMException if models cannot be set.
   */
  @Override
  public boolean setMandatory (OperationElement elem, Map skipped)
         throws CADPDMException {
    return setMandatory (elem, (Collection)null, true, skipped);
  }

  /**
   * Processes every mandatory child of elem, with the caller deciding whether PDM permission is
   * tested.
   */
  @Override
  public boolean setMandatory (OperationElement elem, boolean testPermission, Map skipped)
  throws CADPDMException {
    return setMandatory (elem, (Collection)null, testPermission, skipped);
  }

  /**
   * Checks out and opens the models of the collection.
   * @param c - CheckOutCollection collection.
   * @param results - CheckOutResult instance that is updated, or null.
   * @throws CADPDMException if the operation fails.
   * @throws UserCancelException if the user cancels the operation.
   */
  @Override
  public void update (CheckOutCollection c, CheckOutResult results)
  throws CADPDMException, UserCancelException {
    update(c, results, false);
  }

  /**
   * Resolves conflicts, checks out and opens the models of the collection, and
   * updates the stamps and the registry of the checked out and opened models.
   * @param c - CheckOutCollection collection.
   * @param results - CheckOutResult instance that is updated, or null.
   * @param excludeModelAttrMapping - if true, no PDM to CAD attribute mapping is done.
   * @throws CADPDMException if the operation fails.
   * @throws UserCancelException if the user cancels the operation.
   */
  @Override
  public void update (CheckOutCollection c, CheckOutResult results, boolean excludeModelAttrMapping)
  throws CADPDMException, UserCancelException {
    ServiceManager sm1 = ServiceManagerHolder.get();
    // Conflicts are resolved for ordinary operations. Manager operations skip the dialog and
    // always purge older versions; SYNC resolves conflicts only with the legacy menu setting.
    if (sm1.getOperationType() != OperationType.SYNC)  {
      if (!sm1.getOperationType().isManager())  {
        resolveCheckOutConflicts(c, results);
      } else  {
        _purgeModels = true;
      }
    } else if (ServiceManagerHolder.get().getConfig().getPELegacyMenu())  {
      resolveCheckOutConflicts(c, results);
    }
    ServiceManager sm = ServiceManagerHolder.get();
    OperationMonitor om = sm.getOperationMonitor();
    om.enable(null);
    om.start(MSG_UPDATE_PROGRESS, -1);
    Collection completedCheckOut = null;
    Collection completedOpen = null;
    if (results != null)  {
      completedCheckOut = results.completedCheckOut;
      completedOpen = results.completedOpen;
    }
    try {
      try {
        sm.getPDMOperationHandler().checkOut(c, completedCheckOut);
        if (sm.isSwim() && !excludeModelAttrMapping)  {
          CADOperationHandler cad = sm.getCADOperationHandler();
          Collection inSession = new HashSet();
          cad.findInSession(c, inSession);
          // CAD-modified models are found before attribute mapping changes them, so models that
          // were only mapped can be told apart from models the user modified.
          Collection cadModifiedModelsBeforeAttrMapping = new HashSet();
          identifyCADModifiedModels(c, cadModifiedModelsBeforeAttrMapping);
          Collection completed = new HashSet();
          boolean hasPdmToCadAttrMappings = doAttributeMapping(c, completed);
          if (!hasPdmToCadAttrMappings)  {
            cad.getDocModelsInBackground(c);
          }
          updateStampsAndRegister(c, completedCheckOut);
          // Mapped models that were neither checked out nor modified in CAD still need their CAD
          // stamp refreshed, so the mapping does not make them look modified.
          if (!ObjectUtil.isEmpty(completed))  {
            //register the mapped models that were not checked out and were not modified in CAD
            ArrayList modelsNotFetchedToRegister = new ArrayList();
            Iterator iter = completed.iterator();
            while (iter.hasNext())  {
              CADIdentifier cadID = (CADIdentifier)iter.next();
              if ((completedCheckOut != null) && completedCheckOut.contains(cadID))  {
                continue;
              }
              OperationElement elem = c.get(cadID);
              if ((elem != null) && !cadModifiedModelsBeforeAttrMapping.contains(elem.getCADIdentifier()))  {
                modelsNotFetchedToRegister.add(cadID);
              }
            }
            updateCADStampAndRegister(c, modelsNotFetchedToRegister);
          }
        }
      } catch (CADPDMException e)  {
        // Errors from check-out and mapping go to resolveCheckOutError, which decides whether
        // opening goes on with what was checked out.
        resolveCheckOutError(c, completedCheckOut, e);
      }
      CADOperationHandler cad = sm.getCADOperationHandler();
      if (_purgeModels)  {
        cad.purgeAllOlderVersions(c, completedCheckOut);
      }
      if (c.isLoadRequested())  {
        sm.getRegistry().saveRegistry();
        if (!sm.isSwim())  {
          final PDMOperationHandler pdm = sm.getPDMOperationHandler();
          Iterator iter = c.getIterator();
          final Iterator pdmtocaditer = c.getPDMToCADAttributeMappingIterator(iter);
          //the PDM attributes are read in a background thread while the models are opened
          Runnable r = new Runnable()  {
            @Override
            public void run()  {
              try {
                LogHolder.log(Log.DEVELOPER_DEBUG, "START getAttribute_threadSequencer");
                OperationElement elem = (OperationElement)pdmtocaditer.next();
                CADType cadType = elem.getCADIdentifier().getCADType();
                AttributeInfoCollection info = sm.getAttributeMap().pdmToCAD(cadType);
                AttributeValueCollection values = sm.newAttributeValueCollection();
                pdm.getAttributes(elem, info, values);
                LogHolder.log(Log.DEVELOPER_DEBUG, "END getAttribute_threadSequencer");
              } catch (Exception e)  {
                LogHolder.log(Log.DEVELOPER_DEBUG, "getAttribute_threadSequencer run error: ", e);
              }
            }
          };
          ThreadSequencer threadSequencer = sm.getThreadSequencer();
          Thread backgroundThread = threadSequencer.createThread(r);
          PerformanceTime fileOpenTime = new PerformanceTime();
          cad.open(c, completedOpen, excludeModelAttrMapping);
          fileOpenTime.setEndTime();
          PerformanceTime joinThreadTime = new PerformanceTime();
          try {
            threadSequencer.joinSequencedThread(backgroundThread);
          } catch (InterruptedException e)  {
            //the background thread only collects attributes
          }
          joinThreadTime.setEndTime();
          LogHolder.log(Log.DEVELOPER_DEBUG, "getAttribute_threadSequencer join thread time: ",
                        Long.valueOf(joinThreadTime.getTotalTimeInSeconds()));
          // The savings are the open time less the time spent waiting for the background thread.
          // For example, an open of 10 s with a join of 3 s logs a saving of 7 s.
          long savingsTime = fileOpenTime.getTotalTimeInSeconds() - joinThreadTime.getTotalTimeInSeconds();
          if (savingsTime > 0L)  {
            LogHolder.log(Log.DEVELOPER_DEBUG, "getAttribute_threadSequencer savings: ", Long.valueOf(savingsTime));
          } else  {
            LogHolder.log(Log.DEVELOPER_DEBUG, "getAttribute_threadSequencer no savings");
          }
        } else  {
          cad.open(c, completedOpen, excludeModelAttrMapping);
        }
      }
      Iterator iter = c.getIterator();
      while (iter.hasNext())  {
        OperationElement elem = (OperationElement)iter.next();
        sm.getRegistry().setInSession(elem, true);
      }
    } finally {
      _purgeModels = false;
      // Stamps and registration are updated in finally, so the models that did complete are
      // recorded even when open fails. Errors here are logged so that they do not hide the
      // original exception.
      if (!ObjectUtil.isEmpty(completedCheckOut))  {
        try {
          updateStampsAndRegister(c, completedCheckOut);
          if (!ObjectUtil.isEmpty(completedOpen))  {
            Collection openedOnly = new HashSet();
            openedOnly.addAll(completedOpen);
            // Models that were opened but not checked out are registered in a second pass of their
            // own.
            openedOnly.removeAll(completedCheckOut);
            if (!ObjectUtil.isEmpty(openedOnly))  {
              updateStampsAndRegister(c, openedOnly);
            }
          }
        } catch (Exception e)  {
          LogHolder.log(e);
        }
      }
      Iterator iter1 = c.getIterator();
      while (iter1.hasNext())  {
        OperationElement elem = (OperationElement)iter1.next();
        if (elem.isModelFromJT() && (sm.getOperationType() != OperationType.SYNC))  {
          elem.setModelFromJT(false);
        }
      }
      sm.getRegistry().saveRegistry();
    }
  }

  /**
   * Maps PDM attributes to CAD for the native models whose CAD type has
   * PDM to CAD attributes that apply to them.
   * @param c - OperationCollection collection.
   * @param completed - Collection receiving the CADIdentifiers of the mapped models.
   * @return - true if any attribute mapping was started.
   */
  private boolean doAttributeMapping (OperationCollection c, Collection completed)
  throws CADPDMException, UserCancelException {
    boolean result = false;
    ServiceManager sm = ServiceManagerHolder.get();
    Iterator iter = c.getIterator();
    iter = c.getPDMToCADAttributeMappingIterator(iter);
    HashMap cadTypeProcessed = new HashMap();
    ArrayList modelsNeedsAttributeMaping = new ArrayList();
    while (iter.hasNext())  {
      OperationElement elem = (OperationElement)iter.next();
      CADType ctype = elem.getCADIdentifier().getCADType();
      boolean needsAttrMap = false;
      if (ctype.isNativeCAD())  {
        // Whether a CAD type needs mapping is worked out once per type and cached. The
        // reserved-constraint check, however, looks only at the first element of each type seen.
        if (!cadTypeProcessed.containsKey(ctype.getInt()))  {
          AttributeInfoCollection infoColl = sm.getAttributeMap().pdmToCAD(ctype);
          if (infoColl == null)  {
            continue;
          }
          Iterator attrInfoIter = infoColl.getIterator();
          while (attrInfoIter.hasNext())  {
            AttributeInfo inf = (AttributeInfo)attrInfoIter.next();
            // An attribute counts unless it is reserve-constrained; a constrained one counts only
            // when the model is reserved by the user in the directory.
            if (!inf.isReservedConstraint() || SOADatasetHelper.isReservedByUserInDirectory(elem))  {
              needsAttrMap = true;
              break;
            }
          }
          cadTypeProcessed.put(ctype.getInt(), needsAttrMap);
        } else  {
          needsAttrMap = (Boolean)cadTypeProcessed.get(ctype.getInt());
        }
      }
      if (needsAttrMap)  {
        modelsNeedsAttributeMaping.add(elem);
      }
    }
    if (modelsNeedsAttributeMaping.size() > 0)  {
      CADOperationHandler cad = sm.getCADOperationHandler();
      result = cad.mapPdmToCadAttributesAsync(c, modelsNeedsAttributeMaping, completed, true);
    }
    return result;
  }

  /**
   * Checks out the models of the collection and updates the models in CAD.
   * @param c - CheckOutCollection collection.
   * @param results - CheckOutResult instance that is updated, or null.
   * @throws CADPDMException if the operation fails.
   * @throws UserCancelException if the user cancels the operation.
   */
  @Override
  public void updateModels (CheckOutCollection c, CheckOutResult results)
  throws CADPDMException, UserCancelException {
    Collection completedCheckOut = null;
    Collection completedOpen = null;
    if (results != null)  {
      completedCheckOut = results.completedCheckOut;
      completedOpen = results.completedOpen;
    }
    try {
      ServiceManager sm = ServiceManagerHolder.get();
      try {
        sm.getPDMOperationHandler().checkOut(c, completedCheckOut);
      } catch (CADPDMException e)  {
        resolveCheckOutError(c, completedCheckOut, e);
      }
      OperationMonitor om = sm.getOperationMonitor();
      om.enable(null);
      om.start(MSG_UPDATE_PROGRESS, -1);
      sm.getCADOperationHandler().updateModels(c, completedOpen);
    } finally {
      if (!ServiceManagerHolder.get().isSwim())  {
        if (!ObjectUtil.isEmpty(completedCheckOut))  {
          try {
            updateStampsAndRegister(c, completedCheckOut);
            if (!ObjectUtil.isEmpty(completedOpen))  {
              Collection openedOnly = new HashSet();
              openedOnly.addAll(completedOpen);
              openedOnly.removeAll(completedCheckOut);
              if (!ObjectUtil.isEmpty(openedOnly))  {
                updateStampsAndRegister(c, openedOnly);
              }
            }
          } catch (Exception e)  {
            LogHolder.log(e);
          }
        }
        ServiceManager sm = ServiceManagerHolder.get();
        Iterator iter1 = c.getIterator();
        while (iter1.hasNext())  {
          OperationElement elem = (OperationElement)iter1.next();
          if (elem.isModelFromJT() && (sm.getOperationType() != OperationType.SYNC))  {
            elem.setModelFromJT(false);
          }
        }
      }
    }
  }

  /**
   * Copies PDM attributes to CAD for the operands that are in CAD and
   * updates the CAD stamps of the modified models.
   * @param c - OperationCollection collection.
   * @throws CADPDMException if the attributes cannot be updated.
   * @throws UserCancelException if the user cancels the operation.
   */
  @Override
  public void updateAttributes (OperationCollection c) throws CADPDMException, UserCancelException {
    ServiceManager sm = ServiceManagerHolder.get();
    OperationMonitor om = sm.getOperationMonitor();
    AttributeCopier ac = sm.getAttributeCopier();
    PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
    CADOperationHandler cad = sm.getCADOperationHandler();
    cad.assignStatus(c);
    om.update(MSG_UPDATE_ATTR_PROGRESS);
    Collection<OperationElement> elemsToUpdateCadAttribute = new ArrayList<OperationElement>();
    Iterator<OperationElement> iter = IteratorHelper.newOperandIterator(c.getIterator());
    while (iter.hasNext())  {
      om.handleCancel();
      OperationElement elem = iter.next();
      pdmOH.getItemTypeString(elem);
      if (elem.isInCAD().isTrue())  {
        elemsToUpdateCadAttribute.add(elem);
      }
    }
    CADAttributeSyncCollection attributeSyncCollection = new CADAttributeSyncCollection(elemsToUpdateCadAttribute);
    ac.pdmToCAD(attributeSyncCollection);
    Collection updatedElements = new ArrayList();
    Iterator<CADAttributeSyncModelData> modelDataIter = attributeSyncCollection.iterator();
    while (modelDataIter.hasNext())  {
      CADAttributeSyncModelData modelData = modelDataIter.next();
      OperationElement elem = modelData.getOperationElement();
      ac.cadToPDMInfo(elem);
      if (modelData.attributeModified())  {
        updatedElements.add(elem);
      }
    }
    cad.updateStamps(c, updatedElements);
  }

  /**
   * Copies PDM attributes to CAD for the selected models, or for the operands if no
   * models are selected, that are both in CAD and in the PDM.
   * @param c - OperationCollection collection.
   * @param selectedModels - Collection of CADIdentifiers, or null.
   * @param updatedAttrsModels - Collection receiving the CAD identifiers of the models whose attributes were modified, or null.
   * @throws CADPDMException if the attributes cannot be updated.
   * @throws UserCancelException if the user cancels the operation.
   */
  @Override
  public void updateAttributes (OperationCollection c, Collection selectedModels, Collection updatedAttrsModels)
  throws CADPDMException, UserCancelException {
    ServiceManager sm = ServiceManagerHolder.get();
    OperationMonitor om = sm.getOperationMonitor();
    AttributeCopier ac = sm.getAttributeCopier();
    CADOperationHandler cad = sm.getCADOperationHandler();
    PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
    om.update(MSG_UPDATE_ATTR_PROGRESS);
    Collection<OperationElement> elemsToUpdateCadAttribute = new ArrayList<OperationElement>();
    if ((selectedModels != null) && (selectedModels.size() > 0))  {
      Iterator iterator = selectedModels.iterator();
      while (iterator.hasNext())  {
        om.handleCancel();
        CADIdentifier cadId = (CADIdentifier)iterator.next();
        OperationElement elem = c.get(cadId);
        if ((elem != null) && elem.isInCAD().isTrue() && (elem.getPDMInfo().isInPDM() == ThreeState.TRUE))  {
          pdmOH.getItemTypeString(elem);
          elemsToUpdateCadAttribute.add(elem);
        }
      }
    } else  {
      Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
      while (iter.hasNext())  {
        om.handleCancel();
        OperationElement elem = (OperationElement)iter.next();
        if (elem.isInCAD().isTrue() && (elem.getPDMInfo().isInPDM() == ThreeState.TRUE))  {
          pdmOH.getItemTypeString(elem);
          elemsToUpdateCadAttribute.add(elem);
        }
      }
    }
    if (!elemsToUpdateCadAttribute.isEmpty())  {
      CADAttributeSyncCollection attributeSyncCollection = new CADAttributeSyncCollection(elemsToUpdateCadAttribute);
      ac.pdmToCAD(attributeSyncCollection);
      Collection updatedElements = new ArrayList();
      Iterator<CADAttributeSyncModelData> modelDataIter = attributeSyncCollection.iterator();
      while (modelDataIter.hasNext())  {
        CADAttributeSyncModelData modelData = modelDataIter.next();
        OperationElement elem = modelData.getOperationElement();
        ac.cadToPDMInfo(elem);
        if (modelData.attributeModified())  {
          updatedElements.add(elem);
        }
      }
      cad.updateStamps(c, updatedElements);
      if (updatedAttrsModels != null)  {
        for (Object elem : updatedElements)  {
          updatedAttrsModels.add(((OperationElement)elem).getCADIdentifier());
        }
      }
    }
  }

  @Override
  public void updateStamps (OperationCollection c) throws CADPDMException, UserCancelException {
    updateStamps(c, null);
  }

  /**
   * Updates the CAD and PDM stamps of the given models, or of all models if elements is null.
   * The CAD stamps are not updated for SWIM auto refresh operations.
   * @param c - OperationCollection collection.
   * @param elements - Collection of models, or null.
   * @throws CADPDMException if the stamps cannot be updated.
   * @throws UserCancelException if the user cancels the operation.
   */
  @Override
  public void updateStamps (OperationCollection c, Collection elements) throws CADPDMException, UserCancelException {
    ServiceManager sm = ServiceManagerHolder.get();
    // CAD stamps are not refreshed during SWIM auto refresh; PDM stamps always are.
    if (!sm.isSwim() || !sm.getOperationType().isAutoRefresh())  {
      sm.getCADOperationHandler().updateStamps(c, elements);
    }
    sm.getPDMOperationHandler().updateStamps(c, elements);
  }

  @Override
  public void updateStamps (OperationElement elem, Registry.PurgeMemo memo) throws CADPDMException {
    ServiceManager sm = ServiceManagerHolder.get();
    sm.getCADOperationHandler().updateStamp(elem, memo);
    sm.getPDMOperationHandler().updateStamp(elem);
  }

  /**
   * Updates the permanent identifiers of the collection, then updates the stamps of the given
   * models, or of all models if ids is null, and registers those that are in the PDM.
   * @param c - OperationCollection collection.
   * @param ids - Collection of CADIdentifiers, or null.
   * @throws CADPDMException if any error occurs.
   */
  @Override
  public void updateStampsAndRegister (OperationCollection c, Collection ids) throws CADPDMException {
    ServiceManager sm = ServiceManagerHolder.get();
    PDMOperationHandler pdm = sm.getPDMOperationHandler();
    Iterator elemIter = c.getIteratorAny();
    List<OperationElement> opElemsList = new ArrayList<OperationElement>();
    while (elemIter.hasNext())  {
      OperationElement elem = (OperationElement)elemIter.next();
      if (elem != null)  {
        opElemsList.add(elem);
      }
    }
    OperationElement[] elems = opElemsList.toArray(new OperationElement[opElemsList.size()]);
    if (!ObjectUtil.isEmpty(elems))  {
      LogHolder.log(Log.DEVELOPER_DEBUG, "Updating Permanent Identifiers");
      pdm.updatePermanentIdentifier(elems);
    }
    // The permanent identifiers of all elements are updated before any registry cleanup or
    // stamping, so registration uses the current identifiers.
    pdm.cleanRegBeforeUpdate(c, ids);
    sm.getCADOperationHandler();
    sm.getRegistry();
    if (ids == null)  {
      elemIter = c.getIterator();
    } else  {
      elemIter = IteratorHelper.newMemberIterator(c.getIterator(), ids);
    }
    updateStampAndRegister(elemIter);
  }

  private void updateStampAndRegister (Iterator iter) throws CADPDMException {
    ServiceManager sm = ServiceManagerHolder.get();
    PDMOperationHandler pdm = sm.getPDMOperationHandler();
    CADOperationHandler cad = sm.getCADOperationHandler();
    Registry r = sm.getRegistry();
    // Duplicates are removed and orphan non-masters dropped before stamping, so each model is
    // registered at most once.
    iter = excludeNonMasterIfMasterIsNotInCollection(iter);
    while (iter.hasNext())  {
      OperationElement elem = (OperationElement)iter.next();
      cad.updateStamp(elem, null);
      pdm.updateStamp(elem);
      PDMInfo pdmInfo = elem.getPDMInfo();
      // Only models known to be in the PDM are registered; the stamps are updated for all of them.
      if ((pdmInfo != null) && pdmInfo.isInPDM().isTrue())  {
        r.register(elem);
      }
    }
  }

  /**
   * Verifies that saving the collection does not leave family table instances in the PDM
   * without their master. Depending on the check-in family table delete non-master
   * configuration property, the user is alerted or asked to confirm.
   * @param c - OperationCollection collection.
   * @param isRevise - if save as is performed.
   * @param selectedModels - Collection of selected models.
   * @param suppressAlerts - if true no alert is displayed.
   * @throws FamilyTableDeleteInstanceException if the operation should not continue.
   * @throws CADPDMException if any error occurs.
   * @throws UserCancelException if user cancels operation.
   * @throws UserPauseException if user pauses operation.
   */
  @Override
  public void verifyConsistentFamilyTables (OperationCollection c, boolean isRevise, Collection selectedModels,
                                            boolean suppressAlerts)
  throws CADPDMException, UserCancelException, UserPauseException {
    LogHolder.entering("SynchronizationHandlerImpl.verifyConsistentFamilyTables");
    ServiceManager sm = ServiceManagerHolder.get();
    try {
      Approval saveInconsistentFamilyTable = Approval.NEVER;
      Config cfg = sm.getConfig();
      saveInconsistentFamilyTable = cfg.getCheckInFamilyTableDeleteNonMaster();
      // Consistency is computed even when ALWAYS skips the check.
      Collection inconsistentFamTabMembers = checkConsistentFamilyTables(c, isRevise, selectedModels);
      if (saveInconsistentFamilyTable.isAlways())  {
        LogHolder.debug("Not checking for Orphaned family tables instances");
        return;
      }
      //masters that are operands themselves are not reported
      Iterator iter = inconsistentFamTabMembers.iterator();
      Collection removeFromList = new ArrayList();
      while (iter.hasNext())  {
        MasterComparable comp = (MasterComparable)iter.next();
        CADIdentifier id = (CADIdentifier)comp.getSelfIdentifier();
        if (c.contains(id))  {
          OperationElement elem = c.get(id);
          // A master that is an operand itself is taken out of the report.
          if (elem.isOperand() && elem.isMaster())  {
            removeFromList.add(comp);
          }
        }
      }
      iter = removeFromList.iterator();
      while (iter.hasNext())  {
        inconsistentFamTabMembers.remove(iter.next());
      }
      if (!inconsistentFamTabMembers.isEmpty())  {
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        String detailedMessage = rb.getString(MSG_CHECKIN_DELETE_NONMASTER_DETAIL);
        String message = null;
        String[] columnHeadersName = {MSG_CHECKIN_DELETENONMASTER_NONMASTER, MSG_CHECKIN_DELETENONMASTER_MASTER};
        DetailMessageData detailMessageData = new DetailMessageData(detailedMessage, columnHeadersName);
        if (saveInconsistentFamilyTable.isPrompt())  {
          message = rb.getString(MSG_CHECKIN_CANDELETE_NONMASTER);
          if (isRevise)  {
            message = rb.getString(MSG_CHECKIN_CANDELETE_NONMASTER_REVISE);
          }
        } else  {
          message = rb.getString(MSG_CHECKIN_CANNOTDELETE_NONMASTER);
          if (isRevise)  {
            message = rb.getString(MSG_CHECKIN_CANNOTDELETE_NONMASTER_REVISE);
          }
        }
        Iterator inconsistentIter = inconsistentFamTabMembers.iterator();
        while (inconsistentIter.hasNext())  {
          MasterComparable comp = (MasterComparable)inconsistentIter.next();
          detailMessageData.addRowDataInDetailTable(new Object[]{comp.getSelfIdentifier(),
                                                                 comp.getMasterIdentifier()});
        }
        if (!ObjectUtil.isEmpty(message) && !suppressAlerts)  {
          sm.getAlertHandler().alert(AlertHandler.WARNING, message, detailMessageData);
        }
        // Without prompt mode, or with alerts suppressed, any orphaned instance stops the save. In
        // prompt mode only the Yes button lets the save continue.
        if (!saveInconsistentFamilyTable.isPrompt() || suppressAlerts)  {
          throw new FamilyTableDeleteInstanceException();
        }
        String[] btnKeys = {LABEL_MANDATORY_YES, LABEL_MANDATORY_NO, LABEL_MANDATORY_CANCEL};
        String msgKey = MSG_CHECKIN_DELETENONMASTER_CONFIRM;
        if (isRevise)  {
          msgKey = MSG_CHECKIN_DELETENONMASTER_CONFIRM_REVISE;
        }
        switch (sm.getAlertHandler().confirm(AlertHandler.INFO, msgKey, btnKeys))  {
          case 0:
            break;
          default:
            throw new FamilyTableDeleteInstanceException();
        }
      }
    } finally {
      LogHolder.exiting("SynchronizationHandlerImpl.verifyConsistentFamilyTables");
    }
  }

  /**
   * Clears the operation flags of the conflicting models and of the operands whose
   * master is conflicting, and records them in the results.
   * @param c - CheckOutCollection collection.
   * @param conflicts - Collection of CADIdentifiers of the conflicting models.
   * @param results - CheckOutResult instance that is updated, or null.
   */
  protected void deselectConflicts (CheckOutCollection c, Collection conflicts, CheckOutResult results)  {
    LogHolder.entering("AbstractSynchronizationHandler.deselectConflicts");
    Collection skippedCheckOut = null;
    Collection skippedOpen = null;
    if (results != null)  {
      skippedCheckOut = results.skippedCheckOut;
      skippedOpen = results.skippedOpen;
    }
    Iterator idIter = conflicts.iterator();
    while (idIter.hasNext())  {
      CADIdentifier id = (CADIdentifier)idIter.next();
      CheckOutElement elem = (CheckOutElement)c.get(id);
      boolean setDisplay = false;
      if (elem != null)  {
        LogHolder.debug("Skipping operand ", elem, " because it has a conflict");
        if (skippedCheckOut != null)  {
          skippedCheckOut.add(id);
        }
        // Displayed models that are already in CAD are reported as skipped-open outside SWIM.
        // Otherwise the display flag is set again after clearing, so the model is still shown.
        if ((skippedOpen != null) && elem.isDisplay())  {
          if (elem.isInCAD().isTrue() && !ServiceManagerHolder.get().isSwim())  {
            skippedOpen.add(id);
          } else  {
            setDisplay = true;
          }
        }
        elem.clearOperationFlags();
        if (setDisplay)  {
          elem.setDisplay(true);
        }
      }
    }
    // Operands whose master is among the conflicts are deselected as well. An operand with no
    // master is always deselected.
    Iterator elemIter = IteratorHelper.newOperandIterator(c.getIterator());
    while (elemIter.hasNext())  {
      CheckOutElement elem = (CheckOutElement)elemIter.next();
      try {
        OperationElement master = c.getMaster(elem);
        if (conflicts.contains(master.getCADIdentifier()))  {
          LogHolder.debug("Skipping operand ", elem, " because ", master, " has a conflict");
          CADIdentifier id = elem.getCADIdentifier();
          boolean setDisplay = false;
          if (skippedCheckOut != null)  {
            skippedCheckOut.add(id);
          }
          if ((skippedOpen != null) && elem.isDisplay())  {
            if (elem.isInCAD().isTrue())  {
              skippedOpen.add(id);
            } else  {
              setDisplay = true;
            }
          }
          elem.clearOperationFlags();
          if (setDisplay)  {
            elem.setDisplay(true);
          }
        }
      } catch (MasterNotFoundException e)  {
        LogHolder.debug(elem, " has no master!!");
        CADIdentifier id = elem.getCADIdentifier();
        if (skippedCheckOut != null)  {
          skippedCheckOut.add(id);
        }
        if ((skippedOpen != null) && elem.isDisplay())  {
          skippedOpen.add(id);
        }
        elem.clearOperationFlags();
      }
    }
    LogHolder.exiting("AbstractSynchronizationHandler.deselectConflicts");
  }

  /**
   * Clears only the operand flag of the conflicting models and of the operands whose
   * master is conflicting; they are recorded as skipped for check-out and as opened.
   * @param c - CheckOutCollection collection.
   * @param conflicts - Collection of CADIdentifiers of the conflicting models.
   * @param results - CheckOutResult instance that is updated, or null.
   */
  protected void partialDeselectConflicts (CheckOutCollection c, Collection conflicts, CheckOutResult results)  {
    LogHolder.entering("AbstractSynchronizationHandler.partialDeselectConflicts");
    Collection skippedCheckOut = null;
    Collection completedOpen = null;
    if (results != null)  {
      skippedCheckOut = results.skippedCheckOut;
      completedOpen = results.completedOpen;
    }
    Iterator idIter = conflicts.iterator();
    while (idIter.hasNext())  {
      CADIdentifier id = (CADIdentifier)idIter.next();
      CheckOutElement elem = (CheckOutElement)c.get(id);
      if (elem != null)  {
        LogHolder.debug("Skipping operand ", elem, " because it has a conflict");
        if (skippedCheckOut != null)  {
          skippedCheckOut.add(id);
        }
        if (completedOpen != null)  {
          completedOpen.add(id);
        }
        // Only the operand flag is cleared; the model is recorded as already open, which is what
        // assemble-component needs.
        elem.clearOperandFlag();
      }
    }
    Iterator elemIter = IteratorHelper.newOperandIterator(c.getIterator());
    while (elemIter.hasNext())  {
      CheckOutElement elem = (CheckOutElement)elemIter.next();
      try {
        OperationElement master = c.getMaster(elem);
        if (conflicts.contains(master.getCADIdentifier()))  {
          LogHolder.debug("Skipping operand ", elem, " because ", master, " has a conflict");
          CADIdentifier id = elem.getCADIdentifier();
          if (skippedCheckOut != null)  {
            skippedCheckOut.add(id);
          }
          if (completedOpen != null)  {
            completedOpen.add(id);
          }
          elem.clearOperandFlag();
        }
      } catch (MasterNotFoundException e)  {
        LogHolder.debug(elem, " has no master!!");
        CADIdentifier id = elem.getCADIdentifier();
        if (skippedCheckOut != null)  {
          skippedCheckOut.add(id);
        }
        if (completedOpen != null)  {
          completedOpen.add(id);
        }
        elem.clearOperandFlag();
      }
    }
    LogHolder.exiting("AbstractSynchronizationHandler.partialDeselectConflicts");
  }

  /**
   * Adds master parents of the given models from CAD, then their dependencies, and
   * identifies and sets up the new models.
   * @param f - Filter used to determine which models are added.
   * @param c - OperationCollection to add the parents to.
   * @param elements - Collection of OperationElements, or null for all models of the collection.
   * @param recurseParents - if true, parents are recursed.
   * @param newParents - Collection receiving the new parents, or null.
   * @param newDependencies - Collection receiving the new dependencies, or null.
   * @return - true if any new models are added.
   */
  protected boolean addMasterParentsFromCAD (OperationElementSimpleFilter f, OperationCollection c,
                                             Collection elements, boolean recurseParents,
                                             Collection newParents, Collection newDependencies)
  throws CADPDMException, UserCancelException, UserPauseException {
    boolean result = false;
    if (elements == null)  {
      elements = new ArrayList(c.getSize());
      Iterator iter = c.getIterator();
      while (iter.hasNext())  {
        elements.add(iter.next());
      }
    }
    Collection newElements = new ArrayList();
    ServiceManager sm = ServiceManagerHolder.get();
    CADOperationHandler cad = sm.getCADOperationHandler();
    PDMOperationHandler pdm = sm.getPDMOperationHandler();
    Collection newMasterParent = new ArrayList();
    boolean isCheckinModifiedOperation = sm.getOperationType().isCheckIn()
                                         && sm.getOperationSubType().isCheckInModified();
    boolean isRMBSaveAsOperation = sm.getOperationType().isCheckIn() && sm.getOperationSubType().isRMBSaveAs();
    Collection existingNonModifiedModels = null;
    if (isCheckinModifiedOperation || isRMBSaveAsOperation)  {
      existingNonModifiedModels = ((CheckInCollection)c).getNonModifiedModels();
    }
    Set unmapped = new HashSet(1);
    try {
      // New elements are collected while the collection is registered for them, and the
      // registration is removed in finally so the collection never keeps a caller's list.
      c.setNewElementCollection(newElements, newElements);
      if (newParents != null)  {
        c.setNewElementCollection(newParents, newParents);
      }
      Iterator iter = elements.iterator();
      while (iter.hasNext())  {
        OperationElement elem = (OperationElement)iter.next();
        InterruptibleOperation op = cad.addMasterParents(elem, unmapped, recurseParents);
        if (InterruptibleOperationHelper.executeOperationWithMonitorNoPause(op, null))  {
          result = true;
        }
      }
    } finally {
      c.setNewElementCollection(newElements, null);
      newMasterParent.addAll(newElements);
      if (newParents != null)  {
        c.setNewElementCollection(newParents, null);
      }
    }
    // Dependencies are added only when new master parents were found.
    if (result)  {
      try {
        if (isCheckinModifiedOperation || isRMBSaveAsOperation)  {
          addNewMasterParentAsNonModifiedModels(newMasterParent, existingNonModifiedModels);
        }
        c.setNewElementCollection(newElements, newElements);
        if (newDependencies != null)  {
          c.setNewElementCollection(newDependencies, newDependencies);
        }
        InterruptibleOperation op = cad.addDependencies(c, unmapped);
        InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
      } finally {
        c.setNewElementCollection(newElements, null);
        if (newDependencies != null)  {
          c.setNewElementCollection(newDependencies, null);
        }
      }
    }
    if (result)  {
      SaveModifiedCollectionFilter saveModifiedFilter = null;
      if (isCheckinModifiedOperation && !ObjectUtil.isEmpty(newMasterParent))  {
        saveModifiedFilter = new SaveModifiedCollectionFilter(c, newElements, newMasterParent,
                                                              existingNonModifiedModels, false);
        // The save-modified filtering is split around PDM identification: part runs before
        // findPDMIdentifiers and part after.
        saveModifiedFilter.filterPrePDMIdentification();
      }
      if (isRMBSaveAsOperation && !ObjectUtil.isEmpty(newMasterParent))  {
        saveModifiedFilter = new SaveModifiedCollectionFilter(c, newElements, newMasterParent,
                                                              existingNonModifiedModels, true);
        saveModifiedFilter.filterPrePDMIdentification();
      }
      resolveUnmappedTypes(unmapped, c);
      findPDMIdentifiers(c);
      if (saveModifiedFilter != null)  {
        saveModifiedFilter.filterPostPDMIdentification();
      }
      HashMap cadIDVsNewMFKIDs = new HashMap();
      pdm.setAttributesAndUpdateMFK(newElements, cadIDVsNewMFKIDs);
      if (sm.getOperationType().isCheckIn())  {
        sm.getPDMOperationHandler().setNewMFKIDsAndFind(newElements, cadIDVsNewMFKIDs);
        sm.getPDMOperationHandler().setSaveAction(c, newElements);
      }
      setOperandDefault(f, c, newElements);
      setMasterComparable(c);
    }
    return result;
  }

  /**
   * Adds master parents of the given models from the PDM, then the dependencies of the
   * models in the PDM, and sets up the new models.
   * @param f - Filter used to determine which models are added.
   * @param c - OperationCollection to add the parents to.
   * @param elements - Collection of OperationElements, or null for all models of the collection.
   * @param recurseParents - if true, parents are recursed.
   * @param newParents - Collection receiving the new parents, or null.
   * @param newDependencies - Collection receiving the new dependencies, or null.
   * @return - true if any new models are added.
   */
  protected boolean addMasterParentsFromPDM (OperationElementSimpleFilter f, OperationCollection c,
                                             Collection elements, boolean recurseParents,
                                             Collection newParents, Collection newDependencies)
  throws CADPDMException, UserCancelException, UserPauseException {
    boolean result = false;
    if (elements == null)  {
      elements = new ArrayList(c.getSize());
      Iterator iter = c.getIterator();
      while (iter.hasNext())  {
        elements.add(iter.next());
      }
    }
    Collection newElements = new ArrayList();
    ServiceManager sm = ServiceManagerHolder.get();
    PDMOperationHandler pdm = sm.getPDMOperationHandler();
    try {
      c.setNewElementCollection(newElements, newElements);
      if (newParents != null)  {
        c.setNewElementCollection(newParents, newParents);
      }
      InterruptibleOperation op = pdm.addMasterParents(c, elements, recurseParents);
      if (InterruptibleOperationHelper.executeOperationWithMonitorNoPause(op, null))  {
        result = true;
      }
    } finally {
      c.setNewElementCollection(newElements, null);
      if (newParents != null)  {
        c.setNewElementCollection(newParents, null);
      }
    }
    if (result)  {
      try {
        c.setNewElementCollection(newElements, newElements);
        if (newDependencies != null)  {
          c.setNewElementCollection(newDependencies, newDependencies);
        }
        ArrayList elementsinPDM = new ArrayList();
        Iterator itr = c.getIterator();
        while (itr.hasNext())  {
          OperationElement elem = (OperationElement)itr.next();
          if (!ObjectUtil.isEmpty(elem.getPDMInfo()) && elem.getPDMInfo().isInPDM().isTrue())  {
            elementsinPDM.add(elem);
          }
        }
        InterruptibleOperation op = null;
        if (sm.getOperationType().isManager())  {
          op = pdm.addDependenciesForCacheManager(c, newElements);
        } else  {
          op = pdm.addDependencies(c, elementsinPDM);
        }
        InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
      } finally {
        c.setNewElementCollection(newElements, null);
        if (newDependencies != null)  {
          c.setNewElementCollection(newDependencies, null);
        }
      }
    }
    if (result)  {
      setOperandDefault(f, c, newElements);
      // Operands are not updated for calls made after file download.
      if (!_isPostFiledownloadDependencyCall)  {
        sm.getPDMOperationHandler().updateOperands(c);
      }
    }
    return result;
  }

  /**
   * Sets an element's children to be operands as necessary to make 
   * the relations mandatory.
   * This method works recursively.
   * @param elem - OperationElement whose children are modified.
   * @param ids - Collection of CADIdentifiers. If ids==null 
   * all mandatory children are processed, otherwise only the given ones.
   * @param testPermission - indicates if permission should be tested and failures ignored.
   * @param skipped - Map to be populated with any models that should be mandatory, 
   * but could not be added to the PDM.  The CADIdentifiers represent the child
   * and value represents the parent.  May be null.
   * @return - true if at least one model's operand value is modified.
   * @throws CADPDMException if operands cannot be set.
   */
  protected boolean setMandatory (OperationElement elem, Collection ids, boolean testPermission, 
  Map skipped)
  throws CADPDMException {
    boolean result = false;
    OperationCollection c = elem.getOperationCollection();
    if (c == null)  {
      return false;
    }
    CADRelation[] relations = elem.getRelations();
    int n = relations.length;
    for (int i=0; i<n; i++)  {
      if (relations[i].isMandatory())  {
        CADIdentifier id = relations[i].getChild();
        if ((ids != null) && (!ids.contains(id)))  {
          continue;
        }
        OperationElement child = c.get(id);
        // A mandatory child missing from the collection throws MasterNotFoundException rather than
        // being skipped.
        if (child == null)  {
          throw new MasterNotFoundException(MSG_NO_MASTER_IN_COLLECTION,
                new Object[] {elem, id});
        }
        // Recursion goes on only through children whose state changed, which keeps cycles from
        // repeating.
        if (setMandatory(elem, child, testPermission, skipped))  {
          setMandatory(child, ids, testPermission, skipped);
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * Sets the element to the same operand and reserved state as the reference element.
   * @param reference - Element with states that should match the child.
   * @param elem - Object whose state is to be modified.
   * @param testPermission - indicates if permission should be tested and failures ignored.
   * @param skipped - Map to be populated with any models that should be mandatory, but could
   * not be added to the PDM.  The CADIdentifiers represent the child
   * and value represents the parent.  May be null.
   * @return - true if at least one model's operand value is modified.
   * @throws CADPDMException if mandatory models cannot be set.
   */
  protected boolean setMandatory (OperationElement reference, OperationElement elem, 
  boolean testPermission, Map skipped)
  throws  CADPDMException {
    boolean result = false;
    PDMOperationHandler pdm = null;
    if (testPermission) {
      pdm=ServiceManagerHolder.get().getPDMOperationHandler();
    }
    if (elem instanceof CheckInElement) {
      if (reference.isOperand() && (!elem.isOperand())) {
        if ((pdm != null) && (!pdm.canCheckIn(elem))) {
          if (skipped != null) {
            skipped.put(elem.getCADIdentifier(), reference.getCADIdentifier());
          }
        } else {
          elem.setOperand(true);
          result = true;
        }
      }
    } else if (elem instanceof CheckOutElement) {
      if (reference.isOperand() && (!elem.isOperand())) {
        if ((pdm != null) && (!pdm.canExport(elem)))  {
          if (skipped != null) {
            skipped.put(elem.getCADIdentifier(), reference.getCADIdentifier());
          }
        } else  {
          elem.setOperand(true);
          result = true;
        }
      }
      CheckOutElement coRef = (CheckOutElement)reference;
      CheckOutElement coElem = (CheckOutElement)elem;
      if (coRef.isReserved() && (!coElem.isReserved())) {
        if ((pdm != null) && (!pdm.canReserve(elem)))  {
          if (skipped != null)  {
            PDMInfo info=elem.getPDMInfo();
            // A reservation the PDM refuses still counts as satisfied when the model is already
            // reserved or can be checked in. That allowance applies only when skipped is non-null.
            if (info.isReserved().isTrue())  {
              result = true;
            } else if ((pdm != null) && pdm.canCheckIn(elem)) {
              result=true;
            } else  {
              skipped.put(elem.getCADIdentifier(), reference.getCADIdentifier());
            }
          }
        } else  {
          coElem.setReserved(true);
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * Sets the operand value of all objects in an {@link OperationCollection}.
   * This method calls OperationElement.setOperand for each member of 
   * the OperationCollection iterator.
   * @param c - OperationCollection collection.
   * @param state - new operand value.
   */
  protected void setOperand (OperationCollection c, boolean state)  {
    Iterator iter = c.getIterator();
    while (iter.hasNext())  {
      ((OperationElement)iter.next()).setOperand(state);
    }
  }
  
  /**
   * Deletes the files of conflicting models from the directory.
   * Only the first root is examined; roots whose CAD type starts with "sld" are skipped.
   * If some files cannot be deleted, the user can skip the existing models or cancel.
   * @param c - CheckOutCollection collection.
   * @param results - CheckOutResult instance that is updated if any items are not checked out.
   * @throws - CADPDMException if conflicts cannot be resolved.
   * @throws UserCancelException if user canceled operation.
   */
  @Override
  public void deleteCheckOutConflicts (CheckOutCollection c, CheckOutResult results)
         throws CADPDMException, UserCancelException {
    LogHolder.entering("AbstractSynchronizationHandler.deleteCheckOutConflicts");
    ServiceManager sm = ServiceManagerHolder.get();
    CADOperationHandler cad = sm.getCADOperationHandler();
    Iterator citer = c.getIteratorRootOnly();
    int count=0;
    // count stops the loop after the first root, so only that root decides whether anything is
    // deleted.
    while(citer.hasNext() && count==0){
     OperationElement elem = (OperationElement)citer.next();
     count++;
     //nothing is deleted when the root type starts with "sld"
     if(elem.getCADIdentifier().getCADType().getString().startsWith("sld")){
       continue;
     }
     Collection modelsInDirectory = new HashSet();
     Collection filesInDirectory = new HashSet();
     Collection notDeleted = null;
     if (cad.findInDirectory(c, modelsInDirectory, filesInDirectory)) {
          OperationMonitor om = sm.getOperationMonitor();
          om.update(MSG_DIRECTORY_CONFLICT_PROGRESS);
          Iterator iter = filesInDirectory.iterator();
          while (iter.hasNext()){
           om.handleCancel();
           File f = (File)iter.next();
           //its possible that the file was deleted after findInDirectory
           if (f.exists() && !f.delete()){
             //if unable to remove the file from the directory
             //it can no longer be included 
             if (notDeleted == null){
               notDeleted = new HashSet();
             }
             notDeleted.add(f);
           }
          }
     } else {
       LogHolder.debug("No directory conflicts");
       
     }
     
     //the only possible UI at this point has to do with not deleting files 
     if (!ObjectUtil.isEmpty(notDeleted)){
       String[] buttonKeys = {LABEL_CHECKOUT_SKIP_EXISTING, LABEL_CHECKOUT_CANCEL};
       MessagePrinter mp = new ListPrinter(MSG_CHECKOUT_CANNOTDELETE_DETAIL,
                                           notDeleted, new String[]{LBL_COLUMN_FILE});
       // Button 0 skips the existing models and deselects those still present; any other button
       // cancels.
       if (0 == sm.getAlertHandler().confirm(AlertHandler.WARNING, MSG_CHECKOUT_CANNOTDELETE, mp, buttonKeys))   {
         modelsInDirectory.clear();
         filesInDirectory.clear();
         if (cad.findInDirectory(c, modelsInDirectory, filesInDirectory)) {
           deselectConflicts(c, modelsInDirectory, results);
         } 
         if (results != null) {
           results.skippedCheckOutAlerted = true;
         }
       } else  {
           throw new UserCancelException();
        }
     }
    }
    LogHolder.exiting("AbstractSynchronizationHandler.deleteCheckOutConflicts");
  }

  // extension interfaces
  
  /**
   * Unsets a version stamp bit if specified models in the CAD system 
   * should not be compared with active versions in the PDM. Does nothing by default.
   * @param s - Stamp that is to be affected.
   */
  @Override
  public void unsetModifiedVersionStampBit (Stamp s) {
  }

  /**
   * Sets the operand flag of the master of the element and of the other non-masters of the
   * same master to the operand flag of the element.
   * @param elem - OperationElement whose operand value is propagated.
   * @param excludeNonMasterNotPresentInTC - if true, non-masters that are not in the PDM are skipped.
   * @return true if operand flag is added or removed.
   * @throws - CADPDMException if the operation cannot be performed.
   */
  @Override
  public boolean setOrUnsetOperandOfAllMandatoryElems(OperationElement elem,
                                                         boolean excludeNonMasterNotPresentInTC) throws CADPDMException {
    boolean result = false;
    OperationCollection c = elem.getOperationCollection();
    if (c == null)  {
      return false;
    }
    boolean operandFlag = elem.isOperand();
    OperationElement masterElem = elem;
    // A master uses itself as the reference. For a non-master, the master takes the element's
    // operand flag.
    if(!elem.isMaster()){
        masterElem = c.getMaster(elem);
      if(masterElem != null){
        masterElem.setOperand(operandFlag);
        result = true;
      }
    }
    Iterator iter = c.getIterator();
    while (iter.hasNext())  {
      OperationElement opeElem = (OperationElement)iter.next();
      boolean nonMasterInTC = true;
      if(excludeNonMasterNotPresentInTC){
        nonMasterInTC = (opeElem.getPDMInfo().isInPDM() != ThreeState.FALSE);
      }
      // Identifiers are compared by reference, so an equal but distinct identifier object is not
      // treated as the element itself.
      if (opeElem.getCADIdentifier() != elem.getCADIdentifier())  {
        if(!opeElem.isMaster() && nonMasterInTC){
          OperationElement newMasterElem = c.getMaster(opeElem);
          if((newMasterElem != null) && (masterElem != null) &&
             (newMasterElem.getCADIdentifier() == masterElem.getCADIdentifier())){
              opeElem.setOperand(operandFlag);
            result = true;
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Validates the identity of renamed models and saves the models whose names were synchronized.
   * @param c - {@link OperationCollection OperationCollection} containing the objects.
   * @param renameFilesOnDisk - boolean parameter to rename files on disk or not
   * @return true if names are not synchronized by configuration or if there are renamed models.
   * @throws CADPDMException if the operation fails because of
   *                         failures during CAD or PDM operations.
   * @throws UserCancelException if the user cancels the operation.
   */
  @Override
  public boolean syncNamesForRenamedModels(OperationCollection c,boolean renameFilesOnDisk)
     throws UserCancelException, CADPDMException {
    ServiceManager sm = ServiceManagerHolder.get();
    boolean result = false;
    Config cfg = ServiceManagerHolder.get().getConfig();
    if(!cfg.getSyncNamesEnable()){
      LogHolder.debug("Not validating renamed models");
      return true;
    }
    RenameHelper h = sm.newRenameHelper();
    ConsistentIdentityValidator v =new ConsistentIdentityValidator(c);
    v.setRequireAll();
    if(!h.validateConsistentIdentity(c, v,renameFilesOnDisk)) {
     throw new UserCancelException();
    }
    if(v.getAllElements().size() > 0){
      result = true;
      //temporarily make all validated models operands, remembering the original flags
      HashMap operandElemCollection = new HashMap();
      Iterator iter = v.getAllElements().iterator();
      while(iter.hasNext()){
        OperationElement elem = (OperationElement)iter.next();
        operandElemCollection.put(elem.getCADIdentifier(), elem.isOperand());
        elem.setOperand(true);
      }
      Collection operands = new HashSet();
      Collection userModified = new HashSet();
      sm.getCADOperationHandler().getOperandAndUserModfiedModels(c,operands,userModified);
      sm.getCADOperationHandler().saveUpdateModified(c,operands,userModified,true);
      //reset operand flags
      iter =operandElemCollection.entrySet().iterator();
      while(iter.hasNext()){
        Map.Entry entry=(Map.Entry)iter.next();
        CADIdentifier cadID=(CADIdentifier)entry.getKey();
        boolean val =(Boolean)entry.getValue();
        OperationElement elem=c.get(cadID);
        if(elem != null){
           elem.setOperand(val);
        }
       }
    }
    return result;
  }
  
  /**
   * Indicates whether the following dependency calls are made after file download,
   * in which case the operands are not updated when master parents are added from the PDM.
   */
  @Override
  public void  setIsPostFiledownloadDependencyCall(boolean postFileDownload) {
    _isPostFiledownloadDependencyCall = postFileDownload;
  }
  
  /**
   * Adds the master parents of the given models from CAD to the collection.
   * @param c - OperationCollection to which the models are added.
   * @param elems - Collection of OperationElements for which masters needs to be added
   * @throws - UserCancelException if user cancels the operation.
   * @throws - CADPDMException
   */
  @Override
  public void addNonMastersToCollection(OperationCollection c, Collection elems)
  throws UserCancelException, CADPDMException {
    
    Iterator iter = elems.iterator();
    while(iter.hasNext()){
        OperationElement elem = (OperationElement)iter.next();
        // collection to store unmapped models
        Collection unmapped = new HashSet();
        CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
        InterruptibleOperation op = cad.addMasterParents(elem, unmapped,
            true, false);
        InterruptibleOperationHelper.executeOperationWithMonitorNoPause(op, null);
    }
}
  
  /**
   * Adds the master dependency chain of the element to the path list, nearest master first.
   */
  protected void getMasterDependencies(OperationElement elem, Collection pathList) {
    // Recurses up the chain of master dependencies, nearest first.
    CADIdentifier cadid = elem.getMasterDependency();
    if (!ObjectUtil.isEmpty(cadid)) {
      pathList.add(cadid);
      getMasterDependencies(elem.getOperationCollection().get(cadid), pathList);
    }
  }
  
  /**
   * Checks family table consistency between the PDM and CAD.
   * Returns the PDM family table members whose master/self combination is not found
   * among the CAD family table members.
   * @param c - OperationCollection of models on which this operation will be performed.
   * @param isRevise - if save as was performed
   * @param selectedModels - collection of selected models
   * @return - Collection of inconsistent MasterComparable instances
   * @throws - CADPDMException if any errors occur.
   * @throws - UserCancelException if user cancels operation.
   * @throws - UserPauseException if user pauses operation.
   */
  protected Collection checkConsistentFamilyTables (OperationCollection c, boolean isRevise, Collection selectedModels) throws CADPDMException, UserCancelException, UserPauseException{
    LogHolder.entering("SynchronizationHandlerImpl.checkConsistentFamilyTables");
    Collection result = new ArrayList();
    Collection famTabPDMComparables = new ArrayList();
    Collection famTabCADComparables = new ArrayList();
    //get the CAD & PDM Comparables. These getters can be overridden by clients to have 
    //their custom family tables.
    getFullCadAndPdmFamilyTableComparables(c,famTabCADComparables,famTabPDMComparables,selectedModels,isRevise);
    try {
      Iterator pdmComparableIter = famTabPDMComparables.iterator();
      ArrayList cadComparableMasterSelfIDArr = new ArrayList();
      Iterator cadComparableIter = famTabCADComparables.iterator();
      //Find all the cad comparables present in the collection c.
      while(cadComparableIter.hasNext()){
        MasterComparable cadComparable = (MasterComparable)cadComparableIter.next();
        String cadMasterId = null;
        if(ObjectUtil.isEmpty(cadComparable.getMasterIdentifier()))
          cadMasterId=cadComparable.getSelfIdentifier().toString();
        else 
          cadMasterId=cadComparable.getMasterIdentifier().toString();
        String cadSelfId = cadComparable.getSelfIdentifier().toString();
        cadComparableMasterSelfIDArr.add(cadMasterId.concat(":").concat(cadSelfId));
      }
      //Create a list of MasterComparable not found in the c.
      while(pdmComparableIter.hasNext()){
        MasterComparable pdmComparable = (MasterComparable)pdmComparableIter.next();
        String pdmSelfId = pdmComparable.getSelfIdentifier().toString();
        String pdmMasterId = null;
        if(ObjectUtil.isEmpty(pdmComparable.getMasterIdentifier()))
          pdmMasterId=pdmComparable.getSelfIdentifier().toString();
        else
         pdmMasterId = pdmComparable.getMasterIdentifier().toString();
        // Family table members are matched as "master:self" strings, with a missing master
        // standing in as the self id. For example, master M1 and self I1 give "M1:I1".
        int id1 = cadComparableMasterSelfIDArr.indexOf(pdmMasterId.concat(":").concat(pdmSelfId));
        if(id1==-1){
          // compareTo equal to zero counts as a duplicate, so each inconsistent member is reported
          // once.
          if(result.isEmpty()){
            result.add(pdmComparable);
          }else{
            Iterator resultiter = result.iterator();
            boolean found =false;
            while(resultiter.hasNext()){
              MasterComparable comp = (MasterComparable)resultiter.next();
              if(comp.compareTo(pdmComparable)==0){
                found=true;
                break;
              }
            }
            if(!found){
                result.add(pdmComparable);
              }
          }
        }
    }
   }
  finally {
    LogHolder.exiting("SynchronizationHandlerImpl.checkConsistentFamilyTables");
  }
  return result;
  
}
  
  /**
   * Gets the CAD and PDM comparables of the family table models.
   * Does nothing by default; overriding this method permits a client to have modified family table flows.
   * @param c - OperationCollection of models on which this operation will be performed.
   * @param famTabCADComparables - Receives the family table comparables found in CAD.
   * @param famTabPDMComparables - Receives the family table comparables found in the PDM.
   * @param selectedModels - collection of selected models.
   * @param isRevise - if save as was performed
   * @throws CADPDMException
   * @throws UserCancelException
   * @throws UserPauseException
   */
  protected void getFullCadAndPdmFamilyTableComparables(OperationCollection c, 
      Collection famTabCADComparables, Collection famTabPDMComparables, Collection selectedModels, boolean isRevise) throws CADPDMException, UserCancelException, UserPauseException{

  }
  

  
/*
 * Sets the master comparable of every element of the collection that has none.
 */
  @Override
  public void setMasterComparable(OperationCollection c){
    Iterator<OperationElement> elements = c.getIterator();
    while (elements.hasNext()) {
      OperationElement elem = elements.next();
  
      MasterComparable comparable = elem.getMasterComparable();
      if (comparable == null) {
        setMasterComparable(c, elem, true);
      }
    }

  }
/*
 * Sets the master comparable of the element if it has none. When taken from the PDM,
 * the comparables of all elements of the collection without one are computed together.
 */
  @Override
  public MasterComparable setMasterComparable(OperationCollection c, OperationElement elem, boolean useCadIdentifier){
    MasterComparable result = elem.getMasterComparable();
    if (result == null) {
        try {
          ServiceManager sm = ServiceManagerHolder.get();
          boolean getFromPDM = false;
          switch (sm.getOperationType().getInt()) {
          // Types 5 and 3 take the path from CAD, except that type 5 with root source 0 on a
          // SyncCollection uses the PDM. All other types use the PDM.
          case OperationType.SYNC_INT:
            if (c instanceof SyncCollection && ((SyncCollection)c).getRootSource() == SynchronizationHandler.NOT_IN_SESSION) {
              getFromPDM = true;
            }
            else {
              result = getMasterComparableFromCAD(elem, useCadIdentifier);
            }
            break;
          case OperationType.CHECKIN_INT:
            result = getMasterComparableFromCAD(elem, useCadIdentifier);
            break;
          default:
            getFromPDM = true;
            break;
          }
          if(getFromPDM) {
            // All elements that have no comparable are computed together. If that fails, only this
            // element is retried.
            try{
            Iterator iter = c.getIterator();
            List elemList = new ArrayList();
            while (iter.hasNext()) {
              OperationElement oe = (OperationElement)iter.next();
              if (oe.getMasterComparable() == null) {
                elemList.add(oe);
              }
            }
            OperationElement[] elems = new OperationElement[elemList.size()];
            elemList.toArray(elems);
            MasterComparable[] mca =
              getMasterComparablesFromPDM(elems, useCadIdentifier, false);
            
            for (int i=0; i<elems.length; i++) {
                elems[i].setMasterComparable(mca[i]);
               }
            result = elem.getMasterComparable();
            }catch(Exception e){
              OperationElement[] elems = { elem };
              MasterComparable[] mca =
                getMasterComparablesFromPDM(elems, useCadIdentifier, false);
              result = mca[0];
            }
          }
        }
        catch (Exception e) {
          LogHolder.log(Log.DEBUG, e);
          Object id = null;
          if (useCadIdentifier) {
            id = elem.getCADIdentifier();
          }
          else {
            id = elem.getPDMInfo().getPDMIdentifier();
          }
          result = new MasterComparable(id, ThreeState.UNKNOWN);
        }
        elem.setMasterComparable(result);
      }  
      return result;
  }

  /**
   * Adds non-master models of the given elements from the PDM system to the collection.
   * This method is similar to {@link #addMasterParentsFromPDM}.
   * @param f- OperationElementSimpleFilter instance used to determine which objects to collect.
   * If null all objects are collected.
   * @param c- OperationCollection collection.
   * @param elements - Collection containing the elements for which non-masters need to be added,
   * or null for all models of the collection.
   * @param recurseNonMasters -  if true, non-masters are recursed.
   * @return - true if nonmasters have been added, or else false
   * @throws - CADPDMException if models cannot be added.
   * @throws - UserCancelException if user cancels the operation.
   * @throws - UserPauseException if user pauses the operation.
   */
  @Override
  public boolean addNonMastersFromPDM (OperationElementSimpleFilter f, OperationCollection c, 
      Collection elements, boolean recurseNonMasters)
    throws CADPDMException, UserCancelException, UserPauseException {
      return addNonMastersFromPDM (f, c, elements, recurseNonMasters, null, null);
  }
  
  
  protected boolean addNonMastersFromPDM (OperationElementSimpleFilter f, OperationCollection c, 
      Collection elements, boolean recurseNonMasters, Collection newNonMasters, Collection newDependencies) throws CADPDMException, UserCancelException, UserPauseException{
    boolean result = false;
    if (elements == null)  {
      elements = new ArrayList(c.getSize());
      Iterator iter = c.getIterator();
      while (iter.hasNext()) {
        elements.add(iter.next());
      }
    }
    //collection created to store new element added to the incoming collection
    Collection newElements = new ArrayList();
    ServiceManager sm = ServiceManagerHolder.get();
    PDMOperationHandler pdm = sm.getPDMOperationHandler();
    try {
      c.setNewElementCollection(newElements, newElements);
      if (newNonMasters != null) {
        c.setNewElementCollection(newNonMasters, newNonMasters);
      }
      InterruptibleOperation op=pdm.addNonMasters(c, elements, recurseNonMasters);
      if (InterruptibleOperationHelper.executeOperationWithMonitorNoPause(op, null))  {
        result = true;
      }
    } finally {
      c.setNewElementCollection(newElements, null);
      if (newNonMasters != null) {
        c.setNewElementCollection(newNonMasters, null);
      }
    }

    if (result) {
      try {
        c.setNewElementCollection(newElements, newElements);
        if (newDependencies != null) {
          c.setNewElementCollection(newDependencies, newDependencies);
        }
        //fill in dependencies for collection
        
        ArrayList elementsinPDM = new ArrayList();
        elementsinPDM.addAll(newElements);
        
        // When GRM is requested, master assemblies of in-PDM non-masters are added. The action is
        // switched to BOM_PLUS_GRM for the call and set back to ADD_GRM afterwards.
        boolean isAddGRM = c.getDependencyAction().isAddGRM();
        CADOperationHandler cadHandler = ServiceManagerHolder.get().getCADOperationHandler();
        
        Iterator itr = c.getIterator();
        while(itr.hasNext()){
          OperationElement elem = (OperationElement)itr.next();
          if(!ObjectUtil.isEmpty(elem.getPDMInfo())){
            if((elem.getPDMInfo().isInPDM().isTrue()) && !elem.isMaster()){
              if(!elementsinPDM.contains(elem)){
                //non-masters in the PDM also need their dependencies
                elementsinPDM.add(elem);
              }
              
              if(isAddGRM){
                OperationElement masterElem = c.getMaster(elem);
                if(cadHandler.isAssembly(masterElem)){
                  if(!elementsinPDM.contains(masterElem)){
                    //master assemblies also need their dependencies
                    elementsinPDM.add(masterElem);
                  }
                }
              }
            }
          }
        }
        
      //clear the relations so that they are fetched again by the dependency call
        Iterator elemToFindDependencyIter = elementsinPDM.iterator();
        while(elemToFindDependencyIter.hasNext()){
          ((OperationElement)elemToFindDependencyIter.next()).clearRelations();
        }
        
        if(isAddGRM) {
         //fetch both BOM and GRM dependencies
         c.setDependencyAction(DependencyAction.BOM_PLUS_GRM);
        }

        InterruptibleOperation op=pdm.addDependencies(c, elementsinPDM);
        InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
        
      if(isAddGRM) {
        //Need to set back to old value
        c.setDependencyAction(DependencyAction.ADD_GRM);
      }
        
      }finally {
        c.setNewElementCollection(newElements, null);
        if(newDependencies != null) {
          c.setNewElementCollection(newDependencies, null);
        }
      }
    }
    
    
    if (result)  {
      setOperandDefault(f, c, newElements);
      sm.getPDMOperationHandler().updateOperands(c);
    }
    return result;

  }

  /**
   * Does pre-validation checks on the collection: complete family tables (if
   * testPermission is true), unknown dependencies and mandatory models.
   * @param c - OperationCollection of all models populated till now.
   * @param testPermission - flag passed to the family table and mandatory checks
   *  
   * @throws UserCancelException
   * @throws CADPDMException
   * @throws UserPauseException
   */
  @Override
  public void doPreValidationChecksOnCollection (OperationCollection c, boolean testPermission)
  throws UserCancelException, CADPDMException, UserPauseException {
    if (testPermission) {
      resolveCompleteFamilyTable(c, false);
    }
    resolveUnknownDependenciesFromPDM (c);
    resolveMandatory(c, testPermission);
    
  }
  
    /**
     * Copies relations from an object in an OperationCollection to another 
     * object, using the collections of both objects.
     * @param useAdapters - if true, elements are added to the collection
     *                      using a PDM adapter if they were added to another collection
     *                      using a PDM adapter
     * @param elemFrom - OperationElement that needs to copy relations from
     * @param elemTo - OperationElement to which relations will be added
     */
    @Override
    public void copyRelations (boolean useAdapters, OperationElement elemFrom, OperationElement elemTo) {
      OperationCollection cFrom = elemFrom.getOperationCollection();
      OperationCollection c = elemTo.getOperationCollection();
      copyRelations (c, useAdapters, null, elemFrom, elemTo, cFrom);
    }

    /**
     * Copies the relations, filtered relations and view relations from an object in an
     * {@link OperationCollection OperationCollection} to another object.
     * @param c - OperationCollection to which objects are added.
     * @param useAdapters - if true, elements are added to the collection
     *                      using a PDM adapter if they were added to another collection
     *                      using a PDM adapter
     * @param idmap - HashMap of CADIdentifier to CADIdentifier conversion
     * @param elemFrom - OperationElement that needs to copy relations from
     * @param elemTo - OperationElement to which relations will be added
     * @param cFrom - parent OperationCollection from which the object is copied.
     */
    @Override
    public void copyRelations (OperationCollection c, boolean useAdapters, HashMap idmap,
        OperationElement elemFrom, OperationElement elemTo, OperationCollection cFrom) {
      CADRelation[] rels = elemFrom.getRelations();
      for (int i=0; i<rels.length; i++)  {
        CADRelation r = createCopyOfCADRelation(c, useAdapters, idmap, elemTo, cFrom, rels[i]);
        elemTo.addRelation(r);
      }
      CADRelation[] filteredRels = elemFrom.getFilteredRelations();
      for (int i=0; i<filteredRels.length; i++)  {
        CADRelation r = createCopyOfCADRelation(c, useAdapters, idmap, elemTo, cFrom, filteredRels[i]);
        elemTo.addFilteredRelation(r);
      }
      CADRelation[] vieRels = elemFrom.getViewRelations();
      for (int i=0; i<vieRels.length; i++)  {
        CADRelation r = createCopyOfCADRelation(c, useAdapters, idmap, elemTo, cFrom, vieRels[i]);
        elemTo.addViewRelation(r);
      }
      elemTo.setAllRelations(elemFrom.hasAllRelations());

    }
    
    /**
     * Creates a copy of CADRelation of elemFrom instance to be add to elemTo instance.
     * @param c - OperationCollection to which objects are added.
     * @param useAdapters - if true, elements are added to the collection
     *                      using a PDM adapter if they were added to another collection
     *                      using a PDM adapter
     * @param idmap - HashMap of CADIdentifier to CADIdentifier conversion
     * @param elemTo - OperationElement object to which relation needs to add.
     * @param cFrom - parent OperationCollection from which the object is copied.
     * @param relation - the relation of the from elem to add to elemTo instance.
     * @return - CADRelation instance.
     */
    private CADRelation createCopyOfCADRelation(OperationCollection c, boolean useAdapters,
        HashMap idmap, OperationElement elemTo, OperationCollection cFrom,
        CADRelation relation) {
      CADRelation r = (CADRelation)relation.clone();
      CADIdentifier childID = r.getChild();
      boolean hasAdapter = (childID instanceof PDMIdentifierAdapter);
      if ((idmap != null) && idmap.containsKey(childID))  {
        // An id map entry takes priority over adapter conversion.
        childID = (CADIdentifier)idmap.get(childID);
        ((MutableCADIdentifier)r).setCADIdentifier(childID);
      } else if (useAdapters)  {
        if (hasAdapter && (!c.isAdapterUsed()))  {
          childID = PDMIdentifierAdapter.unwrap(childID);
        } else if ((!hasAdapter) && c.isAdapterUsed())  {
          // A child that is not in the source collection cannot be wrapped and keeps its plain
          // identifier.
          OperationElement childElem = cFrom.getAny(childID);
          if (childElem != null) {
            PDMIdentifier pdmID = childElem.getPDMInfo().getPDMIdentifier();
            childID = new PDMIdentifierAdapter(pdmID, childID);
          } else  {
            LogHolder.debug("Cannot wrap ", elemTo, " child CADIdentifier ", childID, " in PDMIdentifierAdapter");
          }
        }
        ((MutableCADIdentifier)r).setCADIdentifier(childID);
      }
      return r;
    }

    /**
     * Does nothing.
     */
    @Override
    public void doesModelFileExistsInDirectory(OperationCollection c) {

    }
    
    /**
     * Removes elements with duplicate CADIdentifiers and excludes the non-masters whose
     * master dependency is not among the elements. Elements of type "sldtbx" are always kept.
     * This method is called from updateStampAndRegister.
     * @param elemIter - Iterator of OperationElements
     * @return - Iterator of the remaining elements
     */
    private Iterator excludeNonMasterIfMasterIsNotInCollection (Iterator elemIter) {
      HashSet<OperationElement> elemSet = new HashSet<OperationElement>();
      Map iterMap = new HashMap();
      while (elemIter.hasNext()) {
        OperationElement elem = (OperationElement)elemIter.next();
        CADIdentifier cadID = elem.getCADIdentifier();
        // Keyed by CADIdentifier, so a later duplicate replaces an earlier one.
        iterMap.put(cadID, elem);
      }
      elemIter = iterMap.values().iterator();
      while (elemIter.hasNext()) {
        OperationElement elem = (OperationElement)elemIter.next();
        // Non-masters whose master is not being updated are left out; "sldtbx" models are always
        // kept.
        if ((!elem.isMaster()) && (!elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("sldtbx"))) {
          if (!isMasterUpdated(iterMap, elem)) {
            continue;
          }
          elemSet.add(elem);
        } else  {
          elemSet.add(elem);
        }
      }
      return elemSet.iterator();
    }

    /**
     * Checks whether master dependency is present in the map or not.
     * @param map - Map of CADIdentifier to OperationElement
     * @param elem - OperationElement to check
     * @return - true if the master dependency is a key of the map
     */

    private boolean isMasterUpdated(Map map, OperationElement elem) {
      boolean result = false;
      CADIdentifier masterCADId = elem.getMasterDependency();
      if ((masterCADId != null) && map.containsKey(masterCADId)) {
        result = true;
      }
      return result;

    }

    /**
     * Does nothing by default. Subclasses may populate the view relations of the collection.
     * @param c - Model collection
     */
    @Override
    public void populateViewRelations(OperationCollection c){
      
    }
    
    
    /**
     * A copy method for CheckInElement. Copies the elements and then also copies the
     * save as information, the MFK attributes and the original display name.
     * @param elemIter : element iterator    
     * @param c : CheckInCollection where it needs to be copied. 
     * @param parent
     * @param useAdapters
     * @param useReferences
     * @param addRelations
     * @return boolean - always false
     * @throws CADPDMException
     */
    @Override
    public boolean copyCheckInElement(Iterator elemIter, OperationCollection c,
                           OperationElement parent, boolean useAdapters,
                           boolean useReferences,
                           boolean addRelations) throws CADPDMException

    {
     boolean result = false;
     ArrayList list = new ArrayList();
     while (elemIter.hasNext()){
       list.add(elemIter.next());
     }
     // The copy result is discarded, and this method always returns false.
     copy(list.iterator(), c, parent, useAdapters, useReferences, addRelations);
     CheckInElement checkInElemTo = null;
     CheckInElement checkInElemFrom = null;
     Iterator iter = list.iterator();
     while(iter.hasNext()){
       OperationElement elem = (OperationElement)iter.next();
       OperationElement toElem = c.get(elem.getCADIdentifier());
       if( (toElem != null) &&  (elem instanceof CheckInElement) && (toElem instanceof CheckInElement)){
         checkInElemFrom = (CheckInElement)elem;
         checkInElemTo = (CheckInElement)toElem;
         checkInElemTo.getSaveAsInfo().copyFrom(checkInElemFrom.getSaveAsInfo());
         checkInElemTo.getPDMInfo().copyAttributesForMFKItemItemRevAndDataset(checkInElemFrom.getPDMInfo());
         checkInElemTo.setOriginalDisplayName(checkInElemFrom.getOriginalDisplayName());
      }
     }
     return result;
    }

  
  /**
   * Identifies the models whose master has a newer version in CAD than in the PDM.
   * @param c - collection of models
   * @param cadModifiedModels - collection receiving the CADIdentifiers of the modified masters
   * @throws - CADPDMException if comparison cannot be performed.
   */
  @Override
  public void identifyCADModifiedModels(OperationCollection c, Collection cadModifiedModels) throws CADPDMException {
    Iterator iter = c.getIterator();
    
    while(iter.hasNext()){
      OperationElement opeElem = (OperationElement) iter.next();
      
      // For a non-master the check is made on its master, so the CADIdentifier recorded is the
      // master's.
      if (!opeElem.isMaster()) {
        opeElem = c.getMaster(opeElem);
      }
      if (opeElem != null &&  (opeElem.getPDMInfo().getStampInfo().isNewVersionInCAD(opeElem).isNewer())) {
        cadModifiedModels.add(opeElem.getCADIdentifier());
      }
      
    }
  }
  
  /**
   * Refreshes the CAD stamp of the models in the collection 
   * and registers the updated stamp.
   * @param c - Collection from which models will be updated
   * @param ids - collection of CADIdentifiers of the models to update, or null for all
   * @throws - CADPDMException if any error occurs.
   */
@Override
public void updateCADStampAndRegister(OperationCollection c, Collection ids) throws CADPDMException {
    ServiceManager sm = ServiceManagerHolder.get();
    CADOperationHandler cad = sm.getCADOperationHandler();
    Iterator iter = c.getIterator();
    if (ids != null) {
      iter = IteratorHelper.newMemberIterator(c.getIterator(), ids);
    }
    Registry r = sm.getRegistry();
    while (iter.hasNext()) {
      OperationElement elem = (OperationElement)iter.next();
      cad.updateStamp(elem, null);
      // Registers using the current PDM reference stamp together with the refreshed CAD stamp.
      r.register(elem, elem.getCADStamp(), r.getPDMReferenceStamp(elem, true));
    }
    
  }

/**
 * Creates an InterruptibleOperation that collects models from a directory for the cache manager.
 * The default implementation returns null.
 * @return null
 */
@Override
public InterruptibleOperation addFromDirectoryForCacheManager (File directory, OperationElementSimpleFilter f, 
    OperationCollection c, EnablerTableFilterList tableFilterList, HashSet dirRefreshedModels, ArrayList displayedElements){
  return null;
}

/**
 * Calls SOADependencyMediator to Load all OperationElement array at once.
 * @param elms - OperationElement array.
 * @throws - CADPDMException if any errors occur.
 */
@Override
public void loadeAndCacheObjects(OperationElement[] elms) throws CADPDMException
{
  ServiceManager sm=ServiceManagerHolder.get();
  SOADependencyMediator m= (SOADependencyMediator) sm.getMediator(SOADependencyMediator.class);
  m.loadeAndCacheObjects(elms);
}



/**
 * @internal
 */
@Override
public InterruptibleOperation addFromPDMForCacheManager(boolean prefilter, OperationElementSimpleFilter f, 
    OperationCollection c){
  return new DefaultFromPDMCollector(prefilter, f, c,true);
}


  /**
   * Adds the new master parents whose master is a non-modified model to the non-modified models.
   * @param newMasterParent
   * @param existingNonModifiedModels
   */
  private void addNewMasterParentAsNonModifiedModels(
      Collection newMasterParent, Collection existingNonModifiedModels) {
    Iterator iterator;
    iterator = newMasterParent.iterator();
    while (iterator.hasNext()){
      OperationElement elem = (OperationElement)iterator.next();
      OperationCollection oc = elem.getOperationCollection();
      CADIdentifier masterCadId = elem.getMasterDependency();
      if(masterCadId != null){
        OperationElement masterElem = oc.get(masterCadId);
        // A new parent whose master is non-modified is also treated as non-modified.
        if(existingNonModifiedModels != null && existingNonModifiedModels.contains(masterElem)){
          existingNonModifiedModels.add(elem);
        }
      }
    }
  }
  

  /**
   * Alerts the user about models in session. The default implementation does nothing.
   * @param inSessionElems - collection containing in session models
   * @return false
   */
@Override
public boolean alertModelsInSession(
    Collection<OperationElement> inSessionElems) {
  return false;
}

}
