package com.solneno.cadpdm.soa.gui;

import com.teamcenter.services.strong.core._2013_05.DataManagement;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AlertArguments;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.RenameHelper;
import com.solneno.cadpdm.SaveActionFilterCondition;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.SaveItemIdUserExitInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManConfig;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.soa.ItemIDGenerator;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.PropertyDescriptorHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAIDMediator;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAItemIDValidator;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.cadpdm.soa.SOAModelNameValidator;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOARelationHelper;
import com.solneno.cadpdm.soa.SOAReplacementString;
import com.solneno.cadpdm.soa.SOASaveActionFilterCondition;
import com.solneno.cadpdm.soa.SOASaveActionManager;
import com.solneno.cadpdm.soa.SOASaveAsInfo;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.AbstractFrame;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.AlertButtonUtil;
import com.solneno.util.Descriptor;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringMatch;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.stredit.StrEdit;
import com.solneno.util.stredit.StrEditException;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * This class contains helper methods dealing with changing item ids and renaming
 * models.
 */
public class SOAItemIDHelper
{
   /**
    * Resource bundle keys for messages, button labels and detail-table column headers. Some are
    * resolved here with getString or StringUtil.replace; others are passed as keys to the alert
    * handler or to DetailMessageData.
    */
   private static final String LBL_COLUMN_HEADER_MODEL =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblColumnHeaderModel";
   private static final String LBL_COLUMN_HEADER_OBJECT = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblColumnHeaderObject";
   private static final String MSG_CONFIRM_SKIP_UNRESOLVED_MODELS_FOR_ITEMID_CHANGE_DETAILS = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgConfirmSkipItemIdChangeForUnresolvedDtl";
   private static final String MSG_SKIP_UNRESOLVED_MODEL_FOR_ITEMID_CHANGE_DETAIL = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgSkipItemIdChangeForUnresolvedDtl";
   private static final String MSG_SKIP_ITEMID_CHANGE_FOR_UNRESOLVED = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgSkipItemIdChangeForUnresolved";
   private static final String MSG_CONFIRM_SKIP_ITEMID_CHANGE_FOR_UNRESOLVED = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgConfirmSkipItemIdChangeForUnresolved";
   private static final String LABEL_YES = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblYes";
   private static final String LABEL_YESALL = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblYesAll";
   private static final String LABEL_NO = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblNo";
   private static final String LABEL_NOALL = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblNoAll";
   private static final String LABEL_OK = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblOK";
   private static final String LABEL_CANCEL = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblCancel";
   private static final String LABEL_RENAME_ALL = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblRenameAll";
   private static final String LABEL_SKIP = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblSkip";
   private static final String MSG_EXISTS = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgExists";
   private static final String MSG_RENAME = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgRename";
   private static final String MSG_RENAME_WARNING = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgRenameWarning";
   private static final String MSG_INVALID = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgInvalid";

   protected static final String MSG_FAIL = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgFail";
   private static final String MSG_MFK_ASSIGN_FAIL = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgMfkAssignFail";

   private static final String MSG_CAD_SUFFIX_WILDCARD =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgCadSuffixWildcard";
   private static final String MSG_CAD_SUFFIX_EMPTY = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgCadSuffixEmpty";
   private static final String MSG_CAD_SUFFIX_NO_MATCH =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgCadSuffixNoMatch";
   private static final String MSG_CAD_SUFFIX_NO_MATCH_DETAIL =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgCadSuffixNoMatchDtl";
   private static final String MSG_REPLACE_PATTERN_NO_MATCH =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgReplacePatternNoMatch";
   private static final String MSG_REPLACE_PATTERN_NO_MATCH_DETAIL =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgReplacePatternNoMatchDtl";
   private static final String MSG_RENAME_MODEL =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgRenameModel";
   private static final String MSG_INSTANCEFAIL_ERROR =
      "com.solneno.ipemsoa.gui.CheckInDialog.msgInstanceFailError";
   private static final String MSG_INSTANCEFAIL_DETAIL =
      "com.solneno.ipemsoa.gui.CheckInDialog.msgInstanceFailDtl";
   private static final String MSG_SKIP_RENAME_TO =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgSkipRenameTo";
   private static final String MSG_SKIP_RENAME_DETAIL =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgSkipRenameDtl";
   private static final String MSG_SKIP_RENAME_INFO_DETAIL =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgSkipRenameInfoDtl";
   private static final String MSG_SKIP_RENAME =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgSkipRename";
   private static final String MSG_SKIP_ITEMID_RENAME_DETAIL =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgSkipItmRenameDtl";
   private static final String MSG_SKIP_ITEMID_RENAME =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgSkipItmRename";
   private static final String MSG_SKIP_TOOLBOX_RENAME =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgSkipToolboxRename";
   private static final String MSG_SKIP_UNRESOLVED_RENAME = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgSkipUnresolvedRename";
   private static final String MSG_FAMTAB_SAME_ITEMID =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgFamTabSameItemId";
   private static final String MSG_FAMTAB_SAME_ITEMID_DTL1 =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgFamTabSameItemIdDtl1";
   private static final String MSG_FAMTAB_MDL_ITEMID_DTL =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgFamTabMdlItemIdDtl";
   private static final String MSG_FAMTAB_SAME_ITEMID_DTL2 =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgFamTabSameItemIdDtl2";
   private static final String MSG_UPDATE_ITEM_ID =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgUpdateItemID";
   private static final String LBL_COLUMN_EXT_REF_BY =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblExtRefBy";
   private static final String MSG_EXT_REFS_FOUND =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgExtRefsFound";
   private static final String MSG_EXT_REFS_FOUND_SAVE_AS_COPY =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgExtRefsFoundSaveAsCopy";
   private static final String MSG_VIRTUAL_EXT_REF =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgVirtualExtRef";
   private static final String MSG_EXT_REFS_FOUND_DETAILS =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgExtRefsFoundDetails";
   private static final String MSG_SAVE_DRW_TO_NON_MASTER_ID =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgSaveDrwToNonMasterItemId";
   private static final String MSG_SAVE_DRW_TO_NON_MASTER_ID_DTL =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgSaveDrwToNonMasterItemIdDtl";
   private static final String MSG_ALL_INVALID =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgAllInvalid";
   private static final String MSG_INVALID_ID_FOR_ONE_MODEL =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgInvalidSingleModel";
   private static final String MSG_INVALID_ITEMID_DETAILS =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgInvalidDtls";
   private static final String MSG_INVALID_VALID_ITEMID_DETAILS =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgInvalidValidDtls";
   private static final String MSG_EXT_REFS_FOUND_RENAME_ALWAYS =
         "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgExtRefsFoundRenameAlways";
   private static final String MSG_EXT_REFS_FOUND_RENAME_ALWAYS_DETAILS =
         "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgExtRefsFoundRenameAlwaysDetails";
   private static final String LBL_COLUMN_DRW_MODEL =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblColumnDrwModel";
   private static final String LBL_COLUMN_DEP_MODEL_ITEMID =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblColumnDepModelItemId";
   private static final String LBL_COLUMN_DEP_MODEL =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblColumnDepModel";
   private static final String LBL_COLUMN_INSTANCE =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblInstance";
   private static final String LBL_COLUMN_GENERIC =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblGeneric";
   private static final String LBL_COLUMN_GENERIC_ITEM_ID =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblGenericItemID";
   /**
    * This column header key lives under another class's key namespace, as does LBL_COLUMN_MODEL
    * below.
    */
   private static final String LBL_COLUMN_ITEM_ID =
      "com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnItemID";
   private static final String LABEL_COLUMN_INVALID_ITEM_ID =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblColumnInvalidItemID";
   private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
   private static final String LABEL_COLUMN_INVALID_MODEL_NAME = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblColumnInvalidMdlName";
   private static final String LBL_COLUMN_VALID_ID =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblColumnValidItemId";
   private static final String LBL_COLUMN_ASSEMBLY =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblColumnExtRefAsm";
   private static final String LBL_COLUMN_NEWNAME =
      "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblColumnNewName";

   /**
    * Remembered answer to the "item already exists" question, read by canChangeItem. A yes-to-all
    * answer makes it ALWAYS and a no-to-all answer makes it NEVER, and the user exit paths can
    * force ALWAYS. It lasts for the life of this helper.
    */
   private Approval _canChangeExistingItem = Approval.PROMPT;
   /**
    * Replaced in the constructor by the configured auto-rename approval. promptCanRenameModel and
    * the user exit model names in updateIDs overwrite it, and the new value then holds for all
    * later elements.
    */
   private Approval _canRenameModel = Approval.PROMPT;
   private Approval _canContinueInvalidItemID = Approval.PROMPT;
   /**
    * Operation collection shared by all steps. initOperationCollection sets it once, from the
    * first element that has one, and never replaces it afterwards.
    */
   protected OperationCollection _collection = null;
   protected RenameHelper _renameHelper = null;
   /**
    * Maps an old item id to the new id a replace produced. Elements sharing an old id, in this
    * call or in a later replace on the same instance, then get the same new id without running the
    * renamers again.
    */
   private Map _itemIDMap = new HashMap();
   /**
    * CAD identifiers, as they were before any model rename, of elements whose id or model name was
    * handled. The follow-up steps read this set and translate the identifiers through the
    * RenameHelper maps where they need the current ones.
    */
   protected Collection _changedItemIDCollection = new HashSet();
   /**
    * Pattern expander created on first use and pointed at each element before StringUtil.replace,
    * so one instance serves every model name.
    */
   private AuxFileReplacementString _rs = null;
   /**
    * Count of selected elements. While it equals 1, getDisplayButtons hides the yes-to-all and
    * no-to-all buttons, so each entry point sets it before any prompt.
    */
   protected int _noOfSelectedElems = 1;
   /**
    * Model name limit used for MAX_MODEL_NAME_LENGTH when isSwim() is false.
    */
   protected static final int MAX_PROE_MODEL_NAME_LENGTH = 31;
   /**
    * Model name limit chosen for MAX_MODEL_NAME_LENGTH when the service manager reports isSwim().
    */
   public static final int MAX_SW_MODEL_NAME_LENGTH = 125;

   /**
    * Static, so every helper instance shares it. It is set when a model rename is approved in
    * updateIDs or updateModelName and cleared only through resetModelRenamed.
    */
   public static boolean modelRenamed = false;
   /**
    * Set by each entry point from the user exit helper. Besides choosing where ids come from, it
    * lets user-exit model names drive renaming in updateIDs and isModelRenameRequired.
    */
   private boolean _userExitMethodPresent = false;
   /**
    * Attribute values returned by a user exit, keyed by CAD identifier.
    * updateSaveActionAndAttributeCollection moves them from old to new identifiers after renames.
    */
   protected HashMap propValues = new HashMap();
   /**
    * Evaluated once at class initialization from the longer-id preference: 128 when allowed,
    * otherwise 32. updateIDs refuses longer new item ids. For example, with the preference off, a
    * 33-character id is put back to the old one and listed. This constant and the next read the
    * service manager holders during class initialization, so those holders must be ready before
    * this class is first used.
    */
   public static final int MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH =
      SOAServiceManagerHolder.get().getSOAPreferenceManager().getAllowLongerId() ? 128 : 32;
   /**
    * Chosen at class initialization: 125 when isSwim() is true, else 31. New model names longer
    * than this are not applied.
    */
   public static final int MAX_MODEL_NAME_LENGTH =
      ServiceManagerHolder.get().isSwim() ? MAX_SW_MODEL_NAME_LENGTH : MAX_PROE_MODEL_NAME_LENGTH;
   private static final String USEREXIT_CLASS_NAME = "com.solneno.cadpdm.soa.SOACheckInValidator.UserExitsClassName";
   /**
    * Runs the saveNew, saveReplace and saveItemId user exits. The constructor builds it from the
    * optional user exit info.
    */
   private UserExitItemIDHelper _userExitItemIDHelper = null;
   /**
    * When true, canRenameModel treats every rename as approved and updateModelName skips its
    * rename prompt.
    */
   protected boolean _changeModelsNameSilently = false;
   /**
    * When true, canChangeItem approves every element and promptCanChangeExistingItem shows no
    * dialog.
    */
   protected boolean _changeItemSilently = false;
   /**
    * When false, the saveNew and saveItemId user exits are not used even if implemented, and ids
    * are generated or taken from the caller instead.
    */
   public boolean _enableSaveNewUserExitOnGenerateNewItemID = true;
   public boolean _canSetAutoAssign = false;

   /**
    * Characters used for wildcards, which are thus not allowed in TC.
    */
   public static final char[] getInValidTCChars() {
      // A new array is returned on each call, so a caller that changes it cannot affect other
      // callers.
      return new char[] { '*' };
   }
   
   /** whether new item IDs are validated before they are applied */
   private boolean _validateItemIDs = true;

   /**
    * Used only for the no-match alert of the replace path; when it is null that alert is logged as
    * a warning instead.
    */
   protected SOACheckInCollectionModel _checkInCollectionModel = null;

   public SOAItemIDHelper()
   {
      // Same as passing a null collection model and null user exit info.
      this(null);
   }

   public SOAItemIDHelper(SOACheckInCollectionModel checkInCollectionModel)
   {
      this(checkInCollectionModel, null);
   }

   public SOAItemIDHelper(SOACheckInCollectionModel checkInCollectionModel, 
                          SaveItemIdUserExitInfo saveItemIdUserExitInfo)
   {
      // Takes the configured auto-rename approval as the first model-rename answer and a new
      // RenameHelper from the service manager; the other approvals start at PROMPT.
      ServiceManager sm = ServiceManagerHolder.get();
      SOAConfig icfg = (SOAConfig) sm.getConfig();
      _canRenameModel = icfg.getIManAutoRenameModel();
      _renameHelper = sm.newRenameHelper();
      _userExitItemIDHelper = new UserExitItemIDHelper(saveItemIdUserExitInfo);
      _checkInCollectionModel = checkInCollectionModel;
   }

   /**
    * initializes operation collection
    * 
    * @param elem
    *           -selected element from the Table
    */
   protected boolean initOperationCollection(OperationElement elem)
   {
      // Returns true when a collection is already known or this element supplies one. A later
      // element never replaces an existing collection, so every step works on the collection of
      // the first element that had one.
      boolean result = true;
      if (_collection == null)
      {
         _collection = elem.getOperationCollection();

         if (_collection == null)
            result = false;
      }

      return result;
   }

   protected OperationCollection getOperationCollection()
   {
      return _collection;
   }

   protected boolean promptCanChangeExistingItem(OperationElement elem)
      throws CADPDMException, UserCancelException
   {
      boolean result = false;
      ServiceManager sm = ServiceManagerHolder.get();
      ResourceBundle rb = sm.getResourceBundle();

      String itemDisplayname = elem.toPDMDisplayString(false);

      // The message names the existing item's display string and the CAD model name.
      String name = elem.getCADIdentifier().getCADName();
      String msg =
         StringUtil.replace(rb, MSG_EXISTS, new String[]
         {
            itemDisplayname, name
         });

      // Cancel is kept; yes-to-all and no-to-all are dropped when only one element is selected.
      String[] buttons = AlertButtonUtil.getYesAllNoAllButtonsLabel();
      buttons = getDisplayButtons(buttons, true);

      // When item changes are silent no dialog appears and b stays 0, so the first displayed
      // button decides the outcome.
      int b = 0;
      if (!changeItemIDSilently())
      {
         b = sm.getAlertHandler().confirmMessage(AlertHandler.WARNING, msg, null, buttons);
      }

      // Dialog indexes refer to the filtered button list, so the chosen label is mapped back to
      // its fixed button index, which keeps the switch cases right after buttons were removed. A
      // result of -1 skips the mapping and reaches the cancel case.
      if (b != -1)
      {
         b = AlertButtonUtil.Buttons.getIndexByString(buttons[b]);
      }

      switch (b)
      {
         case 0: // YES
            {
               result = true;
               break;
            }

         case 1: // Yes_ALL
            {
               result = true;
               // Yes-to-all: canChangeItem stops asking and approves the remaining elements.
               _canChangeExistingItem = Approval.ALWAYS;
               break;
            }
            
         case 2: // NO
            {
               result = false;
               break;
            }
            
         case 3: // NoAll
            {
               result = false;
               // No-to-all: canChangeItem then refuses every further element that already has an
               // item.
               _canChangeExistingItem = Approval.NEVER;
               break;
            }
            
         default: // Cancel
            {
               // Cancel, or a dismissed dialog, aborts the whole id change. The entry points catch
               // UserCancelException and still run their follow-up steps.
               throw new UserCancelException();
            }
      }

      return result;
   }

   protected boolean promptCanRenameModel(OperationElement elem, String newID)
      throws UserCancelException
   {
      boolean result = false;
      // Uses the overridable getModelCADIdentifier, so subclasses can name another model in the
      // message.
      String name = (getModelCADIdentifier(elem)).getCADIdForMessage();
      ServiceManager sm = ServiceManagerHolder.get();
      ResourceBundle rb = sm.getResourceBundle();

      String msg =
         StringUtil.replace(rb, MSG_RENAME, new String[]
         {
            name, newID
         });

      String[] buttons = AlertButtonUtil.getYesAllNoAllButtonsLabel();
      // Cancel is removed here, so the user answers only yes or no, for one model or for all.
      buttons = getDisplayButtons(buttons, false);

      // When renaming is always approved no dialog is shown, b stays 0 and the first displayed
      // button's index is used.
      int b = 0;
      // when renaming is always approved, no question is asked
      if (!_canRenameModel.isAlways())
      {
         OperationSubType opSubType = sm.getOperationSubType();
         // When isSwim() is true and the subtype is check-in-as, check-in-all or RMB save-as, the
         // question also carries the rename warning text.
         if (sm.isSwim()
                && (opSubType.isCheckInAs() || 
                    opSubType.isCheckInAll() ||
                    opSubType.isRMBSaveAs()))
         {
            AlertArguments args = new AlertArguments(2, msg, buttons);
            args.setWarning(rb.getString(MSG_RENAME_WARNING));
            
            b = sm.getAlertHandler().showAlert(args);
         }
         else
         {
            b = sm.getAlertHandler().confirmMessage(AlertHandler.INFO, msg, null, buttons);
         }            
      }

      if (b != -1)
      {
         b = AlertButtonUtil.Buttons.getIndexByString(buttons[b]);
      }
      
      switch (b)
      {
         case 0: // YES
            {
               result = true;
               break;
            }

         case 1: // Yes_ALL
            {
               result = true;
               _canRenameModel = Approval.ALWAYS;
               break;
            }

         case 2: // NO
            {
               result = false;
               break;
            }

         // Any other answer, including no-to-all or a dismissed dialog, refuses this rename and
         // sets NEVER, so later renames are refused without asking.
         default: 
            {
               result = false;
               _canRenameModel = Approval.NEVER;
               break;
            }
      }

      return result;
   }

   /**
    * Determines whether the item of the element may be changed, prompting the
    * user if required.
    * 
    * @param elem
    * @return true if the item may be changed
    * @throws CADPDMException
    * @throws UserCancelException
    */
   protected boolean canChangeItem(OperationElement elem) throws CADPDMException, UserCancelException
   {
      // Starts true, so an element is allowed without any check when no operation collection can
      // be found.
      boolean result = true;

      if (initOperationCollection(elem))
      {
         int caseCond = _canChangeExistingItem.getInt();
         // Silent mode overrides the remembered answer.
         if (changeItemIDSilently())
         {
            caseCond = Approval.ALWAYS_INT;
         }
         
         switch (caseCond)
         {
            case Approval.ALWAYS_INT: // always
               {
                  result = true;
                  break;
               }

            case Approval.PROMPT_INT: // prompt
               {
                  // Only elements that already have an item are asked about; elements without one
                  // are always allowed.
                  if (SOAItemHelper.getExistingItem(elem) != null)
                  {
                     // if the item is a toolbox item, ignore
                     if (!(elem.getCADIdentifier().getCADType().getString()).equalsIgnoreCase("sldtbx"))
                     {
                        // Elements of CAD type sldtbx are not asked about, and result stays true
                        // for them.
                        result = promptCanChangeExistingItem(elem);
                     }
                  }
                  else
                  {
                     result = true;
                  }
                  break;
               }

            case Approval.NEVER_INT: // never
               {
                  // NEVER refuses only elements that already have an item; the others stay
                  // allowed.
                  if (SOAItemHelper.getExistingItem(elem) != null)
                  {
                     result = false;
                  }
                  break;
               }

            default :
               break;
         }
      }

      return result;
   }

   protected boolean canRenameModel(OperationElement elem, CADIdentifier newID) 
          throws CADPDMException, UserCancelException
   {
      // Returns false unless the model has no existing dataset and the new CAD name differs from
      // the current one, so a model with a dataset is never renamed here.
      boolean result = false;
      CADIdentifier oldID = getModelCADIdentifier(elem);

      Dataset dataset = SOADatasetHelper.getExistingDataset(elem);

      String oldName = elem.getNewCADModelName();

      if (oldName == null)
      {
         oldName = oldID.getCADName();
      }

      // If the model has been checked in, we don't rename it
      if ((dataset == null) && !(newID.getCADName().equals(oldID.getCADName())))
      {
         // getModelRenameConditionInt is overridable, so subclasses can supply their own approval;
         // silent mode forces ALWAYS.
         int caseCondition = getModelRenameConditionInt();
         if (canChangeModelNameSilently())
         {
            caseCondition = Approval.ALWAYS_INT;
         }
         
         switch (caseCondition)
         {
            case Approval.ALWAYS_INT: // always
               {
                  result = true;
                  break;
               }

            case Approval.PROMPT_INT: // prompt
               {
                  // PROMPT asks only when the element reports it can be renamed; otherwise the
                  // rename is refused without a dialog.
                  if (elem.canRenameModel())
                  {
                     result = promptCanRenameModel(elem, newID.getCADName());
                  }

                  break;
               }

            case Approval.NEVER_INT: // never
               {
                  result = false;
                  break;
               }

            // Reached only for an approval value outside the three handled ones.
            default:
               throw new ProgrammerException("Unknown action: " + _canRenameModel);
         }
      }

      return result;
   }

   /**
    * returns the approval condition
    */
   protected int getModelRenameConditionInt()
   {
      return _canRenameModel.getInt();
   }

   /**
    * displays the invalid Item ID Message and the list of Valid Item Id, if any
    */
   protected boolean alertInvalidItemIDs(OperationElement[] elems, String[] newItemIDs, String[] itemIDStatus) 
          throws UserCancelException
   {
      // Never returns false. It returns true only when some ids are valid and the user presses OK;
      // every other path throws UserCancelException.
      ServiceManager sm = ServiceManagerHolder.get();
      ResourceBundle rb = sm.getResourceBundle();                 
      
      // With one element, a single error names the rejected id and the change is cancelled.
      if (elems.length == 1)
      {
         sm.getAlertHandler().alert(AlertHandler.ERROR, 
                                    StringUtil.replace(rb, MSG_INVALID_ID_FOR_ONE_MODEL, newItemIDs));
         throw new UserCancelException();
      }
      DetailMessageData dmdInvalidItemIDs = new DetailMessageData(MSG_INVALID_ITEMID_DETAILS, 
               new Object[] 
               {
                  LBL_COLUMN_MODEL,
                  LABEL_COLUMN_INVALID_ITEM_ID
               });
      DetailMessageData dmdValidItemIDs = new DetailMessageData(MSG_INVALID_VALID_ITEMID_DETAILS, 
               new Object[] {                  
                  LBL_COLUMN_MODEL,
                  LBL_COLUMN_VALID_ID
               });
      
      for (int i = 0; i < elems.length; i++)
      {
         Object[] rowValue = new Object[] 
         { 
            elems[i].getCADIdentifier().getCADIdForMessage(),
            newItemIDs[i]
         };
         // A null status marks an id the server rejected.
         if (itemIDStatus[i] == null)
         {
            dmdInvalidItemIDs.addRowDataInDetailTable(rowValue);
         }
         else
         {
            try
            {
               // Valid ids are listed only when they differ from the element's current item id, so
               // unchanged elements stay out of the table.
               if (!SOAItemHelper.getExistingItemID(elems[i]).equals(newItemIDs[i]))
               {
                  dmdValidItemIDs.addRowDataInDetailTable(rowValue);
               }
            }
            catch (CADPDMException e)
            {
               LogHolder.debug(e);
            }
         }
      }
      ArrayList<DetailMessageData> dmdList = new ArrayList<DetailMessageData>();      
      dmdList.add(dmdInvalidItemIDs);
      // If at least one valid changed id exists, the user may go on with the valid ones; the
      // callers then put each rejected entry back to its old id.
      if(dmdValidItemIDs.getTableSize() != 0)
      {
         dmdList.add(dmdValidItemIDs);         
         if (!sm.getAlertHandler().confirmOKCancel(AlertHandler.ERROR, MSG_INVALID, dmdList))
         {
            throw new UserCancelException();
         }
         else
         {
            return true;
         }
      }
      else
      {
         // Without a valid changed id only the error table is shown, and the change is cancelled.
         sm.getAlertHandler().alert(AlertHandler.ERROR, MSG_ALL_INVALID, dmdList);         
      }
      throw new UserCancelException();
   }

   /**
    * Validates item_ids in active session.
    * 
    * @param elems
    *           selected elements
    * @param newItemIDs
    *           new item_ids
    * @return Array of validated item ids, null where an id is not valid.
    * @exception CADPDMException
    * @exception UserCancelException
    */
   public String[] validateItemIDs(OperationElement[] elems, String[] newItemIDs) 
             throws CADPDMException, UserCancelException
   {
      // all ids are validated in one batch
      int n = elems.length;
      // Each element gets a request with the single property item_id. For example, ids X1 and X2
      // that come back as [[X1],[null]] give results {X1, null}. The null calls
      // alertInvalidItemIDs, which throws on Cancel or returns after OK, and the caller then
      // replaces the null with the old id.
      String[] results = new String[n];

      String[][] propNames = new String[n][];
      String[][] propValues = new String[n][];
      for (int i = 0; i < n; ++i)
      {
         propNames[i] = new String[]
         {
            "item_id"
         };
         propValues[i] = new String[]
         {
            newItemIDs[i]
         };
      }
      String[][] propResult = validateProperties(elems, propNames, propValues);
      boolean hasInvalidItemID = false;
      for (int i = 0; i < n; ++i)
      {
         results[i] = (propResult[i])[0];
         if(results[i] == null)
         {
            hasInvalidItemID = true;
         }
      }
      if(hasInvalidItemID)
      {
         alertInvalidItemIDs(elems, newItemIDs, results);
      }
      return results;
   }

   /**
    * Validates property values of the given elements.
    * 
    * @param elems
    * @param propNames
    * @param propValues
    * @return String[][] validated values, null where a value is not valid
    * @throws CADPDMException
    * @throws UserCancelException
    */
   public String[][] validateProperties(OperationElement[] elems, String[][] propNames,
                                        String[][] propValues) throws CADPDMException, UserCancelException
   {
      // Builds one ValidateInput per element, sends them all in one validateValues call and maps
      // the statuses back by client id and property name.
      int n = elems.length;
      String[][] results = new String[n][];

      DataManagement.ValidateInput[] input = new DataManagement.ValidateInput[n];

      for (int i = 0; i < n; ++i)
      {
         input[i] = new DataManagement.ValidateInput();
         // The business object name is the element's item type.
         input[i].businessObjectName = SOAItemHelper.getItemTypeString(elems[i]);
         // The client id is the element's index as text; the response map is read back with the
         // same key, which ties each result to its element.
         input[i].clientId = new String(Integer.toString(i));
         int operationType = elems[i].getValidateInputOperationType(false, true);
         input[i].operationType = operationType;
         int propSize = propNames[i].length;
         for (int j = 0; j < propSize; j++)
         {
            String propName = propNames[i][j];
            String propValue = propValues[i][j];

            // Each property becomes an array holding one value.
            input[i].propValuesMap.put(propName, new String[]
            {
               propValue
            });
         }
      }
      DataManagement dmService = SOAServiceManagerHolder.get().getDataManagementService();

      DataManagement.ValidateValuesResponse resp = null;

      try
      {
         resp = dmService.validateValues(input);
      }
      catch (Exception e)
      {
         LogHolder.log(e);
      }

      // An empty result map is turned into a PDMException.
      if (resp.validationResults.isEmpty())
      {
         throw new PDMException("Empty response validating item Id.");
      }

      for (int i = 0; i < n; ++i)
      {
         DataManagement.ValidationResults validationResults =
            (DataManagement.ValidationResults) resp.validationResults.get(Integer.toString(i));

         DataManagement.ValidationStatus[] validationStatus = validationResults.validationStatus;

         // Result slots start as null, so a requested property that has no status in the response
         // stays null, which validateItemIDs treats as invalid.
         results[i] = new String[propNames[i].length];

         List propNamesList = ObjectUtil.asList(propNames[i]);
         
         for (int j = 0; j < validationStatus.length; j++)
         {
            String[] modifiedValue = validationStatus[j].modifiedValue;
            String propName = validationStatus[j].propName;
            int valueStatus = validationStatus[j].valueStatus;
            String[] values = (String[]) input[i].propValuesMap.get(propName);
            // checkPropertyValueStatus combines the server status, the value sent and any modified
            // value into the value to use, or null when the value is invalid.
            String resultValue = SOAItemIDValidator
                                          .checkPropertyValueStatus(valueStatus, values[0], 
                                                                    modifiedValue, propName);
            // Statuses are placed by the property's position in propNames; statuses for names that
            // were not requested are ignored.
            int index = propNamesList.indexOf(propName);
            if (index != -1)
            {
               (results[i])[index] = resultValue;               
            }
         }
      }
      return results;
   }

   /**
    * Validates an item_id in active session.
    * 
    * @param elem
    *           selected element
    * @param newID
    *           new item_id
    * @return the validated item id, or null if not valid.
    * @exception CADPDMException
    * @exception UserCancelException
    */
   public String validateItemID(OperationElement elem, String newID) 
          throws CADPDMException, UserCancelException
   {
      // Runs the batch validation for one element, so an invalid id ends in the single-element
      // error of alertInvalidItemIDs and a UserCancelException.
      OperationElement elems[] = { elem };
      String newIDs[] = { newID };
      String[] results = validateItemIDs(elems, newIDs);
      return results[0];
   }

   /**
    * updates Item IDs
    * 
    * @param elems
    * @param newIDs
    * @param newRevIDs
    * @param newModelNames
    * @param cpt
    * @throws CADPDMException
    * @throws UserCancelException
    */
   protected void updateIDs(OperationElement[] elems, String[] newIDs, String[] newRevIDs,
                            String[] newModelNames, Component cpt) throws CADPDMException,
                                                                          UserCancelException
   {
      // The arrays are index-aligned: newIDs[i], newRevIDs[i] and newModelNames[i] belong to
      // elems[i]. newIDs is changed in place when an id is refused, and newRevIDs or newModelNames
      // may be null.
      int n = elems.length;

      ServiceManager sm = ServiceManagerHolder.get();

      // bring up wait cursor
      OperationMonitor om = sm.getOperationMonitor();
      // The wait cursor starts here and is restarted after each group of dialogs below.
      om.enable(cpt);
      om.start(MSG_UPDATE_ITEM_ID, -1);
      // Upper-cased "id:name:type" keys of names already given in this call, used to spot two
      // models getting the same new name.
      Collection changedNames = new HashSet();
      String[] oldIDs = new String[n];
      boolean[] idChanged = new boolean[n];

      // Maps old to new ids of sldtbx elements; only whether it is empty is used, to decide on one
      // warning.
      Map toolboxIDs = new HashMap();

      DetailMessageData longIDsDetailMsgData = new DetailMessageData(
                                                                     "",
                                                                     new String[]
                                                                     {
                                                                        LBL_COLUMN_ITEM_ID,
                                                                        LABEL_COLUMN_INVALID_ITEM_ID
                                                                     });

      new ObjectFilter() {
         @Override
         public Object filter(Object obj)
         {
            return ((Map.Entry) obj).getKey();
         }
      };

      new ObjectFilter() {
         @Override
         public Object filter(Object obj)
         {
            Map.Entry me = (Map.Entry) obj;
            Object[] args = new Object[]
            {
               me.getKey(), me.getValue()
            };
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            return StringUtil.replace(rb, MSG_SKIP_RENAME_TO, args);
         }
      };

      // family table generics by their existing item id
      HashMap itemIdGenMap = new HashMap();
      DetailMessageData instanceInfoDetailMsgData = new DetailMessageData(
                  "",
                  new String[] { LBL_COLUMN_INSTANCE,
                                 LBL_COLUMN_GENERIC,
                                 LBL_COLUMN_GENERIC_ITEM_ID });

      // Outside isSwim() sessions, every family table generic in the whole collection that already
      // has an item is indexed by that item's id, for the instance check in the loop below.
      if(!sm.isSwim())
      {
         if (elems[0] != null)
         {
            OperationCollection coc = elems[0].getOperationCollection();
            Iterator iter = coc.getIterator();
            while (iter.hasNext())
            {
               OperationElement elem = (OperationElement) iter.next();
               if(((SOAOperationElement)elem).isFamilyTableGeneric() && SOAItemHelper.getExistingItem(elem) != null)
               {
                  String itemId = SOAItemHelper.getExistingItemID(elem);
                  if(itemId != null)
                  {
                     ArrayList generics = new ArrayList();
                     if(itemIdGenMap.containsKey(itemId))
                     {
                        generics = (ArrayList) itemIdGenMap.get(itemId);
                     }
                     generics.add(elem);
                     itemIdGenMap.put(itemId, generics);
                  }
               }
            }
         }
      }

      for (int i = 0; i < n; i++)
      {
         // The old id is read before anything changes; refused ids go back to it, and the item
         // name update below compares with it.
         oldIDs[i] = SOAItemHelper.getExistingItemID(elems[i]);

         // Empty or unchanged ids are skipped and leave idChanged false.
         if ((!ObjectUtil.isEmpty(newIDs[i])) && (!newIDs[i].equals(oldIDs[i])))
         {
            // An id that is too long is listed and put back to the old id. The user can later go
            // on without it or stop the whole call.
            if((newIDs[i].length()) > MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH)
            {
               longIDsDetailMsgData.addRowDataInDetailTable(new Object[] { oldIDs[i], newIDs[i] });                 
               newIDs[i] = oldIDs[i];                 
            }
            else if ((elems[i].getCADIdentifier().getCADType().getString())
                                                               .equalsIgnoreCase("sldtbx"))
            {
               // Of the sldtbx elements, only those without an existing item take the new id; the
               // rest go back to the old id. Both kinds are recorded for the warning below.
               if (SOAItemHelper.getExistingItem(elems[i]) == null)
               {
                  idChanged[i] = true;
               }
               else
               {
                  newIDs[i] = oldIDs[i];
               }
               toolboxIDs.put(oldIDs[i], newIDs[i]);
            }
            else
            {
               idChanged[i] = true;
            }
            // A family table instance that already has an item may not take the item id of an
            // indexed generic. One row per such generic is listed and the id goes back to the old
            // one.
            if(itemIdGenMap.containsKey(newIDs[i])  && ((SOAOperationElement)elems[i]).isFamilyTableInstance()  && SOAItemHelper.getExistingItem(elems[i]) != null){
               CADIdentifier instCADId = elems[i].getCADIdentifier();
               ArrayList generics = (ArrayList) itemIdGenMap.get(newIDs[i]);
               int genSize = generics.size();
               for(int ii=0; ii<genSize; ii++)
               {
                  OperationElement generic = (OperationElement)generics.get(ii);
                  CADIdentifier genericCADId = generic.getCADIdentifier();
                  instanceInfoDetailMsgData.addRowDataInDetailTable(new Object[] {instCADId, genericCADId, newIDs[i]});
               }
               newIDs[i] = oldIDs[i];
            }
         }
      }
      
      SOAIDMediator m = (SOAIDMediator) sm.getMediator(SOAIDMediator.class);

      // Cancel here returns before any id has been applied; OK goes on with the long ids already
      // put back.
      if (longIDsDetailMsgData.getTableSize() > 0)
      {     
         ResourceBundle rb = sm.getResourceBundle();
         longIDsDetailMsgData.setDetailTextMessage (StringUtil.replace(rb, 
                                        MSG_SKIP_ITEMID_RENAME_DETAIL, 
                                        new Object[] {MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH}));  
         boolean retval = sm.getAlertHandler().confirmOKCancel(AlertHandler.WARNING, 
                                                  StringUtil.replace(rb, 
                                                                     MSG_SKIP_ITEMID_RENAME, 
                                                                     new Object[] {MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH}), 
                                                  longIDsDetailMsgData);
         if(!retval)
         {
            return ;
         }
      }
      
      // One warning covers all recorded sldtbx elements.
      if (!toolboxIDs.isEmpty())
      {
         sm.getAlertHandler().alert(AlertHandler.WARNING, MSG_SKIP_TOOLBOX_RENAME);
      }
      
      // Opened only when there are elements, to match the guarded closeBracket below.
      if (n > 0)
      {
         SOABracketHelper.openBracket();
      }

      // bring up wait cursor
      om.enable(cpt);
      om.start(MSG_UPDATE_ITEM_ID, -1);

      // Overridable step that by default passes every id in one call, changed or not, to the
      // mediator.
      changeItemID(elems, newIDs, m);

      for(int j=0; j<elems.length; j++)
      {
         // changeItemName is called for every element passed in, whether its id changed or not.
         SOAItemHelper.changeItemName(elems[j]);
      }
      SOAConfig icfg = (SOAConfig) sm.getConfig();

      List needRevId = null;

      for (int i = 0; i < n; i++)
      {
         // For each changed element: detach it from JT, reset the old revision and the dataset
         // state, choose the item type, then set a revision id or the item name.
         if (idChanged[i])
         {
            LogHolder.debug("Changing ", elems[i], " item ID from ", oldIDs[i], " to ", newIDs[i]);
            // the item id has changed, so the model no longer comes from JT
            if(elems[i].isModelFromJT())
            {
               elems[i].setModelFromJT(false);
            }
            // resetOldItemRevision is overridable; by default it clears the old revision.
            SOAInfo info = (SOAInfo) elems[i].getPDMInfo();
            resetOldItemRevision(info);
            info.setDatasetInPDMUnknown();

            // Type-map default item type for the element, used when the save-as setting is
            // "default".
            String itemDefType = SOAServiceManagerHolder.get().getSOATypeMap()
                                                        .getItemTypeDefault(elems[i]);

            String itemTypeDefaultSaveAs = ((IManConfig)ServiceManagerHolder.get().getConfig())
                                                   .getIManItemTypeDefaultSaveAs();
            Item itm = SOAItemHelper.getExistingItem(elems[i]);
            String itemType = null;
            // Without an existing item, the type comes from the PDM info or the save-as setting;
            // with one, it is the existing item's object_type.
            if (ObjectUtil.isEmpty(itm))
            {
               String pdmInfoItemType = info.getItemType();
               // A type carrying the IMPORT_REQUIRES_NO_ITEM_TYPE_CHANGE suffix keeps its base
               // type. For example, "PartIMPORT_REQUIRES_NO_ITEM_TYPE_CHANGE" becomes "Part".
               if (pdmInfoItemType.endsWith("IMPORT_REQUIRES_NO_ITEM_TYPE_CHANGE"))
               {
                  int suffixLength = "IMPORT_REQUIRES_NO_ITEM_TYPE_CHANGE".length();
                  String strippedPdmInfoItemType = pdmInfoItemType.substring(0,
                        pdmInfoItemType.length() - suffixLength);
                  itemType = strippedPdmInfoItemType;
               }

               if(ObjectUtil.isEmpty(itemType))
               {
                  // Applies only when no stripped type was found. "default" takes the type map
                  // default, "existing" keeps the PDM info type, and any other setting leaves the
                  // type unchanged.
                  if (itemTypeDefaultSaveAs.equalsIgnoreCase("default"))
                  {
                     itemType = itemDefType;
                  }
                  else if (itemTypeDefaultSaveAs.equalsIgnoreCase("existing"))
                  {
                     itemType = pdmInfoItemType;
                  }
               }
            }
            else
            {
               String existingItemType = null;
               try
               {
                  // object_type must already be loaded; otherwise the whole update stops with a
                  // PDMException.
                  SOAModelManagerHelper.assertPropertyLoaded(itm, "object_type");
                  existingItemType = SOAModelManagerHelper.getModelTypeName(itm);
                  itemType = existingItemType;                  
               }
               catch (NotLoadedException e)
               {
                  throw new PDMException("object_type not loaded", e);
               }            
            }            
            if(!ObjectUtil.isEmpty(itemType))
            {
               info.setItemType(itemType);
            }            
            // A new item gets a revision id: the caller's when one is given, otherwise one
            // generated later in a single batch for all such elements.
            if (SOAItemHelper.getExistingItem(elems[i]) == null)
            {
               if ((!ObjectUtil.isEmpty(newRevIDs)) && (!ObjectUtil.isEmpty(newRevIDs[i])))
               {
                  m.changeItemRevisionID(elems[i], newRevIDs[i]);
               }
               else
               {
                  if (needRevId == null)
                  {
                     needRevId = new ArrayList();
                  }
                  needRevId.add(elems[i]);
               }

               // update the item name as well if the old name matches the old id
               String oldName = info.getItemName();
               // The item name follows the id only when auto-rename of item names is on,
               // object_name is not part of the element's multi-field key, and the old name equals
               // the old id. For example, old id and name both "A100" with new id "A200" give the
               // name "A200".
               MultiFieldKeyID mfkId = SOAItemHelper.getExistingMFKID(elems[i]);
               boolean isItemNameMFKProp = mfkId!=null?mfkId.getMultiFieldKey().hasPropertyName("object_name"):false;
               if (icfg.getIManAutoRenameItemName() && (oldName != null) && !isItemNameMFKProp
                   && oldIDs[i].equals(oldName))
               {
                  info.setItemName(newIDs[i], null);
               }
            }
            else
            {
               // For existing items, the overridable hooks can restore the original revision id
               // when the id is back to its first value; by default they do nothing.
               if(isItemIdSamAsInitial(elems[i]))
               {
                  setOriginalItemRevId(elems[i]);
               }
            }
         }
      }

      if (n > 0)
      {
         SOABracketHelper.closeBracket();
      }

      // generateNewRevIDs returns ids in list order, so revIDs[i] belongs to needRevId[i].
      if (!ObjectUtil.isEmpty(needRevId))
      {
         String[] revIDs = SOAItemHelper.generateNewRevIDs(needRevId);
         for (int i = 0; i < needRevId.size(); i++)
         {
            OperationElement el = (OperationElement) needRevId.get(i);
            m.changeItemRevisionID(el, revIDs[i]);
         }
      }

      // display the failed renames in a table
      // Note that we print out all the cadids at once instead of one at a
      // time to avoid having to show/hide a frame multiple times.
      DetailMessageData detailMessageData = new DetailMessageData("",
               new String[] { LBL_COLUMN_MODEL });

      DetailMessageData longNamesDetailMsgData = new DetailMessageData("",
      new String[] { LBL_COLUMN_MODEL,
                     LABEL_COLUMN_INVALID_MODEL_NAME });

      // Holds the approved new identifier per element; null means that model keeps its name.
      CADIdentifier[] newCADIDs = new CADIdentifier[n];
      String pattern = icfg.getIManAutoRenameModelPattern();

      String suffix = icfg.getIManAutoRenameModelPatternMatchingCadSuffix();
      final String cadSuffixPattern = "{cad_suffix}";
      // onlyCadSuffix means the pattern is exactly {cad_suffix}; isCadSuffix means the placeholder
      // appears anywhere in it.
      final boolean onlyCadSuffix = cadSuffixPattern.equals(pattern);
      final boolean isCadSuffix = pattern.indexOf(cadSuffixPattern) > -1;

      // Wildcard or empty suffixes are refused for {cad_suffix} patterns. The ids have already
      // been applied at this point, so the cancel stops only the model renaming, and the public
      // entry points still run their follow-up steps.
      if (isCadSuffix && ((suffix.equals("*")) || (suffix.equals("?"))))
      {
         sm.getAlertHandler().alert(AlertHandler.INFO, MSG_CAD_SUFFIX_WILDCARD);
         throw new UserCancelException();
      }
      if (isCadSuffix && (suffix.equals("")))
      {
         sm.getAlertHandler().alert(AlertHandler.INFO, MSG_CAD_SUFFIX_EMPTY);
         throw new UserCancelException();
      }

      // bring up wait cursor
      om.enable(cpt);
      om.start(MSG_UPDATE_ITEM_ID, -1);
      
      ArrayList updateStamps = new ArrayList();
      for (int i = 0; i < n; i++)
      {
         String newModelName = (newModelNames==null)?null : newModelNames[i];
         // A rename is needed when the id changed, or when a user exit supplied a model name
         // different from the current one.
         if(isModelRenameRequired(idChanged[i], elems[i], newModelName))
         {
            // sldtbx models keep their name and so do models that cannot be renamed; both are
            // still recorded as changed and get their stamps updated.
            if ((elems[i].getCADIdentifier().getCADType().getString())
                                      .equalsIgnoreCase("sldtbx"))
            {
               // toolbox models are not renamed
               _changedItemIDCollection.add(elems[i].getCADIdentifier());
               updateStamps.add(elems[i]);
            }
            else if(!elems[i].canRenameModel())
            {
               _changedItemIDCollection.add(elems[i].getCADIdentifier());
               updateStamps.add(elems[i]);
            }
            else
            {
               String mdlPattern = pattern;
               String cadSuffix = "";
               
               // Removes the {cad_suffix} placeholder when the model's CAD suffix also appears in
               // the new id and the pattern has other text. The placeholder is 12 characters long,
               // so "ABC{cad_suffix}" becomes "ABC", "{cad_suffix}X" becomes "X" and
               // "A{cad_suffix}B" becomes "AB".
               if (!suffix.equals(""))
               {
                  String cadName = elems[i].getCADIdentifier().getCADName();
                  cadSuffix = StringMatch.findCadSuffixMatch(cadName, suffix);
                  if ((!(cadSuffix.equals(""))) && (newIDs[i].indexOf(cadSuffix) > -1) &&
                      isCadSuffix && !onlyCadSuffix)
                  {
                      int cadSuffixIndex = mdlPattern.indexOf(cadSuffixPattern);
                      int suffixPatternLen = cadSuffixPattern.length();
                      int patternLen = mdlPattern.length();
                      if(cadSuffixIndex == 0)
                      {
                         mdlPattern = mdlPattern.substring(suffixPatternLen);
                      }
                      else if ((cadSuffixIndex + suffixPatternLen) == patternLen) 
                      {
                         mdlPattern = mdlPattern.substring(0,cadSuffixIndex); 
                      }
                      else 
                      {
                         mdlPattern = mdlPattern.substring(0,cadSuffixIndex) +
                                      mdlPattern.substring(cadSuffixIndex + suffixPatternLen, 
                                                           patternLen);
                      }
                  }
               }
               
               if (_rs == null)
               {
                  _rs = new SOAReplacementString();                  
               }
               
               _rs.setOperationElement(elems[i]);
               
               String newName = StringUtil.replace(mdlPattern, _rs);
               // With a user exit, a non-empty supplied name that differs from the current one
               // (ignoring case) replaces the pattern result and sets renaming to ALWAYS;
               // otherwise renaming is set to NEVER. These settings stay for later elements and
               // later calls.
               if(_userExitMethodPresent && newModelNames!=null)
               {
                  if(!ObjectUtil.isEmpty(newModelNames[i]) && !(elems[i].getCADIdentifier().getCADName()).equalsIgnoreCase(newModelNames[i]))
                  {
                     _canRenameModel = Approval.ALWAYS;
                     newName = newModelNames[i];
                  }
                  else
                  {
                     _canRenameModel = Approval.NEVER;
                  }
               }

               String cadType = elems[i].getCADIdentifier().getCADType().getString();
               // Key of the planned result; if the same key was already given in this call, the
               // name counts as a conflict.
               String str = newIDs[i] + ":" + newName + ":" + cadType;
               str = str.toUpperCase();

               // blank pattern case
               if (onlyCadSuffix && newName.equals(""))
               {
                  // A pure {cad_suffix} pattern that expands to nothing leaves the model unrenamed
                  // and lists it for the no-match message.
                  detailMessageData.addRowDataInDetailTable
                                        (new Object[] {elems[i].getCADIdentifier()});
                  _changedItemIDCollection.add(elems[i].getCADIdentifier());
               }
               else
               {
                  // Get the CADIdentifier by replacing the item_id into new_name
                  CADIdentifier newCADID = _renameHelper.newCADIdentifier(elems[i], newName);

                  // When the rename is refused, the element only gets a stamp update.
                  if (canRenameModel(elems[i], newCADID))
                  {
                     modelRenamed = true;
                     
                     OperationCollection c = getOperationCollection();
                     String cadName = getModelCADIdentifier(elems[i]).getCADIdForMessage();
                     
                     // Loops until the name is unique both in this call and in the collection,
                     // asking the user each round. canDisplayConflictingModelNameAlert lets
                     // subclasses stop asking and keep the conflicting name.
                     while (changedNames.contains(str) || c.contains(newCADID))
                     {
                        if (!canDisplayConflictingModelNameAlert(elems[i], newCADID))
                        {
                           break;
                        }
                        
                        // display invitation to enter a new model name
                        String newNameForMsg = newCADID.getCADIdForMessage();
                        String msg = StringUtil.replace(sm.getResourceBundle(), MSG_RENAME_MODEL, 
                                                        new String[] { cadName, newNameForMsg, newNameForMsg });

                        // a briefly shown frame serves as the parent of the input dialog
                        AbstractFrame parent = new AbstractFrame();
                        parent.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                        parent.setVisible(true);
                        parent.setVisible(false);
                        
                        // The current new name is offered as the default input.
                        String newMdlName = (String)JOptionPane.showInputDialog(parent, msg, null, 
                                                                                JOptionPane.INFORMATION_MESSAGE, 
                                                                                null, null, newName);
                        
                        // Cancel in the input dialog keeps the model's current identifier.
                        if (newMdlName == null)
                        {
                           newCADID = getModelCADIdentifier(elems[i]);
                           break;
                        }
                        
                        // no need to validate the newMdlName because that will be done later
                        // automatically
                        if (!newMdlName.equals(""))
                        {
                           // Blank input keeps the same name, so the loop asks again; any other
                           // input is upper-cased.
                           newName = newMdlName.toUpperCase();
                        }
                        
                        str = newIDs[i] + ":" + newName + ":" + cadType;
                        str = str.toUpperCase();
                        newCADID = _renameHelper.newCADIdentifier(elems[i], newName);
                     }
                     
                     // names that are too long or contain invalid characters are skipped
                     if((newCADID.getCADName()).length() > MAX_MODEL_NAME_LENGTH ||
                           (new SOAModelNameValidator(null)).hasInvalidModelNameChars(elems[i], newCADID.getCADName()))
                     {
                        // Names longer than MAX_MODEL_NAME_LENGTH, or with invalid characters, are
                        // listed and left out of newCADIDs, so that model keeps its name.
                        longNamesDetailMsgData.addRowDataInDetailTable
                                             (new Object[] {elems[i].getCADIdentifier().getCADIdForMessage(),
                                                            newCADID.getCADName()});
                     }
                     else
                     {
                        newCADIDs[i] = newCADID;
                     }
                  }
                  else
                  {
                     updateStamps.add(elems[i]);
                  }
                  // Every element reaching this point, renamed or not, is recorded as changed, and
                  // its key is reserved against later duplicates.
                  _changedItemIDCollection.add(elems[i].getCADIdentifier());
                  changedNames.add(str);
               }
            }
         }
      }
      // Stamps of the models that are not being renamed are updated in one call.
      if (!ObjectUtil.isEmpty(updateStamps))
      {
         sm.getSynchronizationHandler().updateStamps(getOperationCollection(), updateStamps);
      }
      
      if (detailMessageData.getTableSize() > 0)
      {                  
         detailMessageData.setDetailTextMessage(MSG_CAD_SUFFIX_NO_MATCH_DETAIL);
         sm.getAlertHandler().alert(AlertHandler.INFO, MSG_CAD_SUFFIX_NO_MATCH,  
                               detailMessageData);
      }
      
      // Family table conflicts are reported only outside isSwim() sessions, where the map of
      // generics was built.
      if(!sm.isSwim())
      {
         if (instanceInfoDetailMsgData.getTableSize() > 0)
         {
            instanceInfoDetailMsgData.setDetailTextMessage
                                 (MSG_FAMTAB_SAME_ITEMID_DTL1);
            DetailMessageData infoDetailMsgData = new DetailMessageData(MSG_FAMTAB_SAME_ITEMID_DTL2,null);
            
            ArrayList<DetailMessageData> detailMsgDialogData = new ArrayList<DetailMessageData>();
            detailMsgDialogData.add(instanceInfoDetailMsgData);            
            detailMsgDialogData.add(infoDetailMsgData);
            sm.getAlertHandler().alert(AlertHandler.WARNING, MSG_FAMTAB_SAME_ITEMID,  
                            detailMsgDialogData);
         }
      }      
      // bring up wait cursor
      om.enable(cpt);
      om.start(MSG_UPDATE_ITEM_ID, -1);
         
      boolean rename = true;
      // Cancel in the too-long-names dialog skips every model rename in this call, not only the
      // listed ones; OK renames the rest.
      if (longNamesDetailMsgData.getTableSize() > 0)
      {
         ResourceBundle rb = sm.getResourceBundle();
         ArrayList<DetailMessageData> detailMsgDialogData = new ArrayList<DetailMessageData>();
         longNamesDetailMsgData.setDetailTextMessage(StringUtil.replace(rb, MSG_SKIP_RENAME_DETAIL, 
                                                                        new Object[] {MAX_MODEL_NAME_LENGTH}));  
         DetailMessageData longNamesInfoDetailMsgData = new DetailMessageData(MSG_SKIP_RENAME_INFO_DETAIL,null);
         detailMsgDialogData.add(longNamesDetailMsgData);
         detailMsgDialogData.add(longNamesInfoDetailMsgData);
         rename = sm.getAlertHandler().confirmOKCancel(AlertHandler.WARNING, 
                                                       StringUtil.replace(rb, MSG_SKIP_RENAME, 
                                                                          new Object[] {MAX_MODEL_NAME_LENGTH}), 
                                                       detailMsgDialogData);
      }
         
      // bring up wait cursor
      om.enable(cpt);
      om.start(MSG_UPDATE_ITEM_ID, -1);
      SOAConfig cfg = (SOAConfig) sm.getConfig();               
      if(rename)
      {                     
         // Outside isSwim() sessions each approved model is renamed directly, in element order.
         if(!sm.isSwim())
         {
            for (int ii = 0; ii < n; ii++)
            {
               if (newCADIDs[ii] != null)
               {
                  _renameHelper.updateName(getOperationCollection(), elems[ii], newCADIDs[ii], true);
               }
            }
         }else
         {
            OperationCollection c = getOperationCollection(); 
      
            HashMap<CADIdentifier , Collection> extRefMap = new HashMap<CADIdentifier, Collection>();
            // In isSwim() sessions external references are checked first, then changeName renames
            // masters before non-masters when isRenameCADModel allows it.
            boolean performExtRefRename = validateExtRefModels(c, elems, newCADIDs, extRefMap);
            if(isRenameCADModel()){
               changeName(c, elems, newCADIDs, performExtRefRename, extRefMap);
            }
         }  
      }   
      // This hook runs even when renaming was cancelled, with whatever identifiers were approved.
      setNewNameForDelayedRemame(elems, newCADIDs);
   }

   /**
    * Overridable step that applies the new item ids; by default all of them go to the mediator in
    * one call.
    */
   protected void changeItemID(OperationElement[] elems, String[] newIDs, SOAIDMediator m) throws CADPDMException
   {
      m.changeItemID(elems, newIDs);
   }

   /**
    * If any external references are present the user has to acknowledge it.
    * @param c
    * @param elems
    * @param newCADIDs
    * @param extRefMap (output) the map of external reference found
    * @return true if ext. ref model names should be changed
    * @throws UserCancelException if the user press Cancel
    */
   protected boolean validateExtRefModels(OperationCollection c, OperationElement[] elems,
                                          CADIdentifier[] newCADIDs, 
                                          HashMap<CADIdentifier , Collection> extRefMap) 
             throws UserCancelException
   {
      ServiceManager sm = ServiceManagerHolder.get();
      // Bulk import and clone skip the check and allow every rename.
      if(sm.getOperationSubType().isBulkImport() || sm.getOperationSubType().isClone())
      {
         return true;
      }
      
      AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
      ResourceBundle rb = sm.getResourceBundle();
      HashMap<CADIdentifier , CADIdentifier> oldCadIdToNewCadId = new HashMap<CADIdentifier , CADIdentifier>();
      // Finds which renamed assemblies other models reference.
      boolean extRefsFound = getExternallyRefModels(c, elems, newCADIDs, extRefMap, oldCadIdToNewCadId);
      boolean performExtRefRename = true;
      if (extRefsFound)
      {
         // For a save-as selection the user is only told, and renaming goes on.
         if(sm.getOperationSubType().isSaveAsSelected())
         {
            ah.confirm(AlertHandler.WARNING, 
                       MSG_EXT_REFS_FOUND_SAVE_AS_COPY, 
                       new String[] { LABEL_OK });
            performExtRefRename = true;
         }
         else
         {
            Collection keys = extRefMap.keySet();
            Iterator i = keys.iterator();
            DetailMessageData detailMessageData = new DetailMessageData(MSG_EXT_REFS_FOUND_DETAILS, 
                        new String[] {LBL_COLUMN_ASSEMBLY, LBL_COLUMN_NEWNAME, LBL_COLUMN_EXT_REF_BY});
            // One table row per referencing child; a key without a child list gets a row marked as
            // a virtual reference.
            while(i.hasNext())
            {
               CADIdentifier key = (CADIdentifier) i.next();
               Collection partList = extRefMap.get(key);
               if(partList != null)
               {
                  Object[] partArray = partList.toArray();
                  if(partArray.length > 0)
                  {
                     for(int j=0; j < partArray.length; j++)
                     {
                        CADIdentifier partID = (CADIdentifier) partArray[j];
                        if(partID != null)
                        {
                           CADIdentifier newCadId = oldCadIdToNewCadId.get(key);
                           detailMessageData.addRowDataInDetailTable(new Object[] {key, newCadId, partID});
                        }
                     }
                  }
               }
               else
               {
                  detailMessageData.addRowDataInDetailTable
                  (new Object[] {key, rb.getString(MSG_VIRTUAL_EXT_REF)});
               }
            }

            String msg = rb.getString(MSG_EXT_REFS_FOUND);
            String[] buttonKeys = new String[] {rb.getString(LABEL_RENAME_ALL), 
                                                rb.getString(LABEL_SKIP),
                                                rb.getString(LABEL_CANCEL)};
            // With auto-rename ALWAYS the dialog shows different text and only an OK button, and
            // even closing it leads to renaming.
            Approval canRename = ((SOAConfig) sm.getConfig()).getIManAutoRenameModel();
            if(canRename.isAlways())
            {
               detailMessageData.setDetailTextMessage(MSG_EXT_REFS_FOUND_RENAME_ALWAYS_DETAILS);
               msg = rb.getString(MSG_EXT_REFS_FOUND_RENAME_ALWAYS);
               buttonKeys = new String[] {rb.getString(LABEL_OK)};
            }
            int result = ah.confirm(AlertHandler.WARNING, 
                          msg, 
                          detailMessageData, 
                          buttonKeys);
            // Rename All is 0 and Skip is 1; Skip makes changeName leave externally referenced
            // masters unrenamed.
            switch(result)
            {
               case 0: // Rename All
                  performExtRefRename = true;
                  break;
               case 1: // Skip
                  performExtRefRename = false;
                  break;
               // Cancel or closing the dialog aborts the change unless auto-rename is ALWAYS.
               default:
                  if(canRename.isAlways())
                  {
                     performExtRefRename = true;
                  }
                  else
                  {
                     throw new UserCancelException();
                  }
            }
         }
      }
      return performExtRefRename;
   }

   private boolean getExternallyRefModels(OperationCollection c, OperationElement[] elems,
                                          CADIdentifier[] newCADIDs, 
                                          HashMap<CADIdentifier, Collection> extRefMap, 
                                          HashMap<CADIdentifier, CADIdentifier> oldCadIdToNewCadId)
   {
      // Returns true when any renamed assembly has a cyclical reference to another model. It fills
      // extRefMap with each parent and its referencing children, and oldCadIdToNewCadId with every
      // planned rename.
      boolean extRefsFound = false;
      CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
      HashSet<CADIdentifier> assemblyIDs = new HashSet<CADIdentifier>();
      for (int i = 0; i < elems.length; i++)
      {
         // Only elements that receive a new name are considered.
         if(newCADIDs[i] != null)
         {
            if(cad.isAssembly(elems[i]))
            {
               assemblyIDs.add(elems[i].getCADIdentifier());            
            }
            oldCadIdToNewCadId.put(elems[i].getCADIdentifier(), newCADIDs[i]);            
         }
      }
      if(!ObjectUtil.isEmpty(assemblyIDs))
      {
         try
         {
            Map<CADIdentifier, Collection<CADIdentifier>> cyclicalRefs = 
                                             cad.getCyclicalReferences(assemblyIDs);
            for(CADIdentifier parentID : cyclicalRefs.keySet())
            {
               HashSet<CADIdentifier> childIDs = new HashSet<CADIdentifier>();
               if(!extRefMap.containsKey(parentID))
               {
                  extRefMap.put(parentID, childIDs);
               }
               for(CADIdentifier childID : cyclicalRefs.get(parentID))
               {
                  extRefsFound = true;
                  // if the child is also to be renamed, put new ID in the extRefMap
                  if(oldCadIdToNewCadId.containsKey(childID))
                  {
                     // A child that is also being renamed is shown under its new identifier.
                     childID = oldCadIdToNewCadId.get(childID);
                  }
                  childIDs.add(childID);
               }
            }
         }
         catch (Exception e)
         {         
            // Failures are logged, and whatever was found before the failure is returned.
            LogHolder.log(e);
         }
      }
      return extRefsFound;
   }   

   protected void changeName(OperationCollection c, OperationElement[] elems, 
                             CADIdentifier[] newCADIDs, boolean performExtRefRename, 
                             HashMap<CADIdentifier , Collection> extRefMap)
             throws CADPDMException
   {  
      // Makes two passes over the collection in root-first order, masters first, then non-masters;
      // the completed set keeps an element from being renamed twice.
      int n = elems.length;
      Collection completed = new HashSet();
      // first get all the master elements and do a rename
      // and then follow it up by all the subcomponents
      for (Iterator iter = c.getIteratorRootFirst(); iter.hasNext();)
      {
         OperationElement elem = (OperationElement) iter.next();
         for (int ii = 0; ii < n; ii++)
         {
            // A master is renamed only when the element allows it and either external-reference
            // renames were approved or the master is not externally referenced.
            if (elems[ii].isMaster() && (newCADIDs[ii] != null) && (elem.equals(elems[ii])) &&
                (!completed.contains(elem.getCADIdentifier())))
            {
               if(elem.canRenameModel())
               {
                  if(performExtRefRename || !extRefMap.containsKey(elem.getCADIdentifier()))
                  {
                     _renameHelper.updateName(c, elems[ii], 
                                              newCADIDs[ii], true);
                     completed.add(elem.getCADIdentifier());
                  }
               }
               // The inner loop stops at the matching element even when it was not renamed.
               break;
            }
         }
      }
      for (Iterator iter = c.getIteratorRootFirst(); iter.hasNext();)
      {
         OperationElement elem = (OperationElement) iter.next();
         for (int ii = 0; ii < n; ii++)
         {
            // A non-master is renamed unless its model is known to be unresolved in CAD; in that
            // case the collection, cast to CheckInCollection, must allow renaming unresolved
            // models.
            if (!elems[ii].isMaster() && (newCADIDs[ii] != null) && 
                ((!elem.isModelResolvedInCAD().isFalse()) ||     
                 ((CheckInCollection)_collection).canRenameUnresolvedModelInCAD()) &&
                (elem.equals(elems[ii])) && (!completed.contains(elem.getCADIdentifier())))
            {
               _renameHelper.updateName(getOperationCollection(), elems[ii],  
                                        newCADIDs[ii], true);
                
               completed.add(elem.getCADIdentifier());
               break;
            }
         }
      }
   }
  
   /**
    * updates item ID
    * 
    * @param elem
    * @param newID
    * @param cpt
    * @throws CADPDMException
    * @throws UserCancelException
    */
   protected void updateID(OperationElement elem, String newID, Component cpt) throws CADPDMException, UserCancelException
   {
      // Single-element form without revision ids or model names, so a new item gets a generated
      // revision and the model name follows the pattern.
      OperationElement[] elems = { elem };
      String[] newIDs = { newID };

      updateIDs(elems, newIDs, null, null, cpt);
   }

   /**
    * updates the operand flag of the changed elements
    * 
    * @throws CADPDMException
    */
   protected void updateOperands() throws CADPDMException
   {
      // Does nothing until a collection is known.
      OperationCollection c = getOperationCollection();
      if (c == null)
         return;

      ServiceManager sm = ServiceManagerHolder.get();
      PDMOperationHandler pdm = sm.getPDMOperationHandler();
      // Maps old to new CAD identifiers, since the collection holds renamed elements under their
      // new identifier.
      Map idMap = _renameHelper.getCADIdentifierMap();
      Iterator iter = _changedItemIDCollection.iterator();
        
      while (iter.hasNext())
      {
         CADIdentifier id = (CADIdentifier) iter.next();
         
         // id will be the old id which does not match with the key in renameHelper.
         CADIdentifier idNew = (CADIdentifier) idMap.get(id);
         if(idNew != null)
         {
            id = idNew;
         }

         OperationElement elem = c.get(id);
         if (elem != null)
         {
            // The operand flag is set to whether the element can be checked in.
            if (pdm.canCheckIn(elem))
            {
               elem.setOperand(true);
            }
            else
            {
               elem.setOperand(false);
            }
         }
      }
   }

   /**
    * Change Item ID of selected one
    */
   public void changeItemID(OperationElement elem, String newID, Component cpt)
   {
      // Delegates with autorenameItemID false, so canChangeItem may prompt.
      OperationElement[] elems = { elem };
      String[] newIDs = { newID };
     
      changeItemID(elems, newIDs, cpt, false);
   }
   
   protected boolean initOperationCollection(Collection<OperationElement> elems)
   {
      // Stops at the first element that yields a collection; returns false when none does and none
      // was known before.
      boolean result = false;
      Iterator<OperationElement> iter = elems.iterator();
      while(iter.hasNext())
      {
          OperationElement elem = iter.next();
          result = initOperationCollection(elem);
          if(result)
          {
              break;
          }
      }
      return result;
   }
   
   /**
    * Generate new item ID for items in the iteration and change them
    */
   public void changeItemID(Iterator iter, Component cpt)
   {
      // Generates new ids for the selection. It filters the elements, checks unresolved models,
      // keeps the changeable elements, gets ids from saveNew or the generator, applies them and
      // then runs the follow-up steps.
      ServiceManager sm = ServiceManagerHolder.get();
      sm.getPDMOperationHandler();
      
      OperationMonitor om = sm.getOperationMonitor();
      // Keeps only elements that pass the item_id save action filter, while counting all of them
      // for the button logic.
      iter = setNoOfSelectedElems(iter);
      
      Collection<OperationElement> selectedElems = ObjectUtil.asList(iter);
      initOperationCollection(selectedElems);
      try
      {
         // May cancel the whole call before any id changes.
         handleUnresolvedModelsForItemIDChange(selectedElems);                         
         // check if the saveNew user exit is implemented
         LogHolder.log(Log.USEREXIT_DEBUG, "Checking whether user exit method saveNew() is implemented by user.");
         _userExitMethodPresent = _userExitItemIDHelper.isUserExitImplemented("saveNew");
         // With saveNew in use, every existing item is changed without asking, on this call and on
         // later ones.
         if(_userExitMethodPresent && _enableSaveNewUserExitOnGenerateNewItemID)
         {
            _canChangeExistingItem = Approval.ALWAYS;
         } 
         // rebuild the list keeping the order of the selected items
         iter = selectedElems.iterator();
         List oldId = null;
         List needNewId = null;
         // The selection order is kept, and oldId stays aligned with needNewId.
         while(iter.hasNext())
         {
            OperationElement elem = (OperationElement) iter.next();
            if(canChangeItem(elem))
            {
               if(needNewId == null)
               {
                  needNewId = new ArrayList();
               }
               needNewId.add(elem);
               if(oldId == null)
               {
                  oldId = new ArrayList();
               }
               oldId.add(SOAItemHelper.getExistingItemID(elem));
            }
         }
         
         if(!ObjectUtil.isEmpty(needNewId))
         {
            String[] newItemIDs = StringUtil.EMPTY_STRING_ARRAY;
            String[] newRevIDs = StringUtil.EMPTY_STRING_ARRAY;
            String[] newModelNames = StringUtil.EMPTY_STRING_ARRAY;
            String[] oldIDs = StringUtil.EMPTY_STRING_ARRAY;
            OperationElement[] elems = null;
            int n = needNewId.size();
            // A null user exit response leaves elems null, so nothing is updated.
            if(_userExitMethodPresent && _enableSaveNewUserExitOnGenerateNewItemID)
            {
               _userExitItemIDHelper.initOperationCollection(_collection);
               UserExitItemIDHelper.UserExitResponse response = _userExitItemIDHelper.executeUserExit(cpt, "saveNew", needNewId);

               if (response != null)
               {
                  elems = response.getOperationElements();
                  newItemIDs = response.getNewIDs();
                  oldIDs = response.getOldIDs();
                  newRevIDs = response.getnewRevIDs();
                  newModelNames = response.getNewModelNames();
                  propValues = response.getHashMap();
               }
            } 
            else
            {
               // Row 0 holds the new item ids and row 1 the new revision ids, both aligned with
               // needNewId. The model names stay null, so names follow the pattern.
               String[][] newIDs = SOAItemHelper.generateNewItemAndRevIDs(needNewId);
               newItemIDs = newIDs[0];
               newRevIDs = newIDs[1];
               newModelNames = new String[n];
               elems = new OperationElement[n];
               needNewId.toArray(elems);
               oldIDs = new String[oldId.size()];
               oldIDs = (String[])oldId.toArray(oldIDs);
            }
            
            if(!ObjectUtil.isEmpty(elems))
            { 
               updateIDs(elems, newItemIDs, newRevIDs, newModelNames, cpt);
               // Flags are cleared only for elements whose id actually changed, ignoring case.
               clearOperationFlag(elems, oldIDs, newItemIDs);               
            }
         }                                       
      }
      catch (UserCancelException e)
      {
         // User canceled, ignore
      }
      catch (CADPDMException e)
      {
         // Errors that carry a detail table are shown with it; all others get the generic failure
         // text.
         AlertHandler ah = sm.getAlertHandler();
         DetailMessageData detailMsgData = e.getDetailMessageData();
         if((detailMsgData != null) && (!detailMsgData.isEmpty()))
         {
            ah.alert(AlertHandler.ERROR, e.getLocalizedMessage(), detailMsgData);
         }
         else
         {
            ah.alert(e, MSG_FAIL);
         }
      }
      catch (Exception e)
      {
         sm.getAlertHandler().alert(e, MSG_FAIL);
      }

      // The steps from here on run whether the change succeeded, failed or was cancelled.
      if (cpt != null)
      {
         // bring up wait cursor
         om.enable(cpt);
         om.start(MSG_UPDATE_ITEM_ID, -1);
      }
      
      updateElemsReferences();
      updateConfigurationSOAInfoOnDocumentRename();
      
      if (cpt != null)
      {
         // bring up wait cursor
         om.enable(cpt);
         om.start(MSG_UPDATE_ITEM_ID, -1);
      }
      
      try
      {
         // Save actions and attribute values are refreshed only for check-in operations.
         updateOperands();
         if(sm.getOperationType().isCheckIn())
         {
            updateSaveActionAndAttributeCollection();
         }
      }
      catch (Exception e)
      {
         sm.getAlertHandler().alert(e, MSG_FAIL);
      }
      om.disable();
   }
   
   /**
    * Change Item ID of file from a series of renamer
    */
   public void changeItemID(Iterator iter, StrEdit editor, Component cpt)
   {
      // Wraps the single renamer in a list for the multi-renamer form.
      ArrayList<StrEdit> editors = new ArrayList<StrEdit>();
      editors.add(editor);
      changeItemID(iter, editors, cpt);
   }

   public List<OperationElement> getItemIDModifiedElems(List<OperationElement> elemsList, 
                                                        StrEdit strEdit)
          throws CADPDMException, StrEditException
   {
      // Returns the elements whose current item id gets a non-empty preview from the renamer,
      // pointing the generator at each element before its preview. An editor that ObjectUtil sees
      // as empty gives an empty list.
      List<OperationElement> itemIdModifiedElems = new ArrayList<OperationElement>();
      
      if (!ObjectUtil.isEmpty(strEdit))
      {
         ItemIDGenerator gen = new ItemIDGenerator();
                  
         OperationElement[] elems = elemsList.toArray(new OperationElement[0]);
         for (int i = 0; i < elems.length; ++i)
         {         
            OperationElement elem = elems[i];
            gen.setOperationElement(elem);
            strEdit.setGenerator(gen);
            String itemId = SOAItemHelper.getExistingItemID(elem);
            String newItemId = strEdit.preview(itemId);
            if (!ObjectUtil.isEmpty(newItemId))
            {
               itemIdModifiedElems.add(elem);
            }
         }
      }
      return itemIdModifiedElems;
   }

   /**
    * Change Item ID of file from a series of renamer 
    */
   public void changeItemID(Iterator iter, ArrayList<StrEdit> editors, Component cpt)
   {
      // Replaces ids through a chain of renamers. Only the first renamer decides which elements
      // set the collection and get the unresolved-model check, while canChangeItem runs over the
      // whole filtered selection.
      ServiceManager sm = ServiceManagerHolder.get();
      sm.getPDMOperationHandler();
      AlertHandler ah = sm.getAlertHandler();
      OperationMonitor om = sm.getOperationMonitor();

      iter = setNoOfSelectedElems(iter);
      List<OperationElement> selectedElemList = ObjectUtil.asList(iter);
      try
      {
         // Elements whose id the first renamer would change, used only for the collection and the
         // unresolved check.
         List<OperationElement> itemIDModList = getItemIDModifiedElems(selectedElemList, editors.get(0));
         // The user exit saveReplace() is called for item replace when it is implemented by the user.
         initOperationCollection(itemIDModList);
         handleUnresolvedModelsForItemIDChange(itemIDModList);                         
         
         // check if the saveReplace user exit is implemented
         LogHolder.log(Log.USEREXIT_DEBUG, "Checking whether the user exit method saveReplace() "
            + "is implemented by user.");
         // With saveReplace implemented, every existing item is changed without asking and the
         // user exit computes the ids.
         _userExitMethodPresent = _userExitItemIDHelper.isUserExitImplemented("saveReplace");
         if (_userExitMethodPresent)
         {
            _canChangeExistingItem = Approval.ALWAYS;
         }
        
         iter = selectedElemList.iterator();
         List elemList = null;
         while (iter.hasNext())
         {
            OperationElement elem = (OperationElement) iter.next();
            if(canChangeItem(elem))
            {
               if(elemList == null)
               {
                  elemList = new ArrayList();
               }
               elemList.add(elem);
            }
         }

         if (!ObjectUtil.isEmpty(elemList))
         {
            boolean validate = ((SOAConfig) sm.getConfig()).getIManAutoRenameValidate();           
            OperationElement[] elems = null;
            String[] newModelNames = StringUtil.EMPTY_STRING_ARRAY;
            String[] newRevIDs = null;
            String[] newIDs = StringUtil.EMPTY_STRING_ARRAY;
            String[] oldIDs = StringUtil.EMPTY_STRING_ARRAY;

            int n = elemList.size();
            if (_userExitMethodPresent)
            {
               _userExitItemIDHelper.initOperationCollection(_collection);
               UserExitItemIDHelper.UserExitResponse response = _userExitItemIDHelper.executeUserExit(cpt, "saveReplace", elemList);
               if (response != null)
               {
                  elems = response.getOperationElements();
                  newIDs = response.getNewIDs();
                  oldIDs = response.getOldIDs();
                  newRevIDs = response.getnewRevIDs();
                  newModelNames = response.getNewModelNames();
                  propValues = response.getHashMap();
               }
            }
            else
            {
               elems = new OperationElement[n];
               elemList.toArray(elems);
               
               ArrayList modelWithNewID = new ArrayList();
               ArrayList oldIDList = new ArrayList();
               ArrayList newIDList = new ArrayList();
               
               // One generator serves all elements; it is pointed at each element before its
               // preview and edit.
               ItemIDGenerator gen = new ItemIDGenerator(elems);  
               setgeneratorToEditors(editors, gen);                                            
               
               ArrayList noMatchFoundItems = new ArrayList();
               for (int i = 0; i < n; ++i)
               {
                  String oldID = SOAItemHelper.getExistingItemID(elems[i]);
                  
                  // Reuse the new ID of an old ID that has already been replaced.
                  String previousID = (String)_itemIDMap.get(oldID);

                  // A remembered id is used as both preview and result, so the renamers are
                  // skipped.
                  String newID = previousID;
                  String previewID = previousID;
                  
                  gen.setOperationElement(elems[i]);
                  
                  // Multiple renamers can be used in the replace;
                  // the preview runs through all of them.
                  if (previewID == null)                      
                  {
                     // The preview runs through the whole chain.
                     previewID = previewItemID(editors,oldID);                  
                  }
                                                   
                  // Editing runs only when the preview produced something.
                  if (!ObjectUtil.isEmpty(previewID) && newID == null)
                  {
                     newID = editItemID(editors,oldID);
                  }
                        
                  // Without a result the element keeps its old id and is reported as unmatched.
                  if (newID == null)
                  {
                     // oops, it was an invalid change.  
                     newID = oldID;
                     noMatchFoundItems.add(elems[i]);
                  }
                  else
                  {
                     // Only fresh results are remembered.
                     if (previousID == null)
                     {
                        _itemIDMap.put(oldID, newID);
                     }
                     
                     modelWithNewID.add(elems[i]);
                     oldIDList.add(oldID);
                     newIDList.add(newID);
                  }
               }
               elems = null;
               if (modelWithNewID.size() > 0)
               {
                  // The arrays hold only elements that got a new id, and toArray sizes them to the
                  // list. Model names stay null, so names follow the pattern.
                  oldIDs = (String[])oldIDList.toArray(new String[1]);
                  newIDs = (String[])newIDList.toArray(new String[1]); 
                  elems = (OperationElement[])modelWithNewID.toArray(new OperationElement[1]);                                    
                  newModelNames = null;
               }
               // showing message dialog to user when search results only for
               // selected Item not all the items.                  
               if(noMatchFoundItems.size() > 0)
               {                 
                  // Unmatched elements are reported through the collection model when one was
                  // given.
                  if (_checkInCollectionModel != null)
                  {
                     _checkInCollectionModel.displayItemReplaceNoMatchFoundAlertMessage(noMatchFoundItems);
                  }
                  else
                  {
                     LogHolder.log(Log.WARNING, "The SOACheckCheckInCollectionModel is expected "
                                 + "to be initialized but has not been done. Check with development Team.");
                  }
               }
            }
            
            if(!ObjectUtil.isEmpty(elems))
            {
               // Validation runs only when both this helper and the auto-rename-validate setting
               // allow it. Rejected ids fall back to their old ids once the user has chosen to
               // continue.
               if (_validateItemIDs && validate)
               {
                  String[] modifiedIDs = validateItemIDs(elems, newIDs);
                  for(int i=0; i < elems.length; i++)
                  {
                     if(modifiedIDs[i] != null)
                     {
                        newIDs[i] = modifiedIDs[i];
                     }
                     else
                     {
                        newIDs[i] = oldIDs[i];
                     }
                  }
               }
               updateIDs(elems, newIDs, newRevIDs, newModelNames, cpt);
               clearOperationFlag(elems, oldIDs, newIDs);
            }
         }
      }
      catch (UserCancelException e)
      {
         // User canceled, ignore
      }
      catch (CADPDMException e)
      {
         DetailMessageData detailMsgData = e.getDetailMessageData();
         if ((detailMsgData != null) && (!detailMsgData.isEmpty()))
         {
            ah.alert(AlertHandler.ERROR, e.getLocalizedMessage(), detailMsgData);
         }
         else
         {
            ah.alert(AlertHandler.ERROR, e.getLocalizedMessage());
         }
      }
      catch (Exception e)
      {
         ah.alert(e, MSG_FAIL);
      }
      if (cpt != null)
      {
         // bring up wait cursor
         om.enable(cpt);
         om.start(MSG_UPDATE_ITEM_ID, -1);
      }
      
      updateElemsReferences();
      updateConfigurationSOAInfoOnDocumentRename();
      
      if (cpt != null)
      {
         // bring up wait cursor
         om.enable(cpt);
         om.start(MSG_UPDATE_ITEM_ID, -1);
      }
         
      try   
      {
         // update the save actions of the changed elements
         if(sm.getOperationType().isCheckIn())
         {
            updateSaveActionAndAttributeCollection();
         }                  
      }     
      catch(CADPDMException e)
      {         
         ah.alert(e, MSG_FAIL);
      }
      try
      {
         updateOperands();
      }
      catch (Exception e)
      {
         ah.alert(e, MSG_FAIL);
      }

      om.disable();
   }

   /**
    * Warns about selected models that cannot be renamed in CAD.
    * Depending on the auto rename setting the item id change is cancelled
    * or the user is asked whether to continue.
    * @param elemList the selected elements
    * @throws UserCancelException if the item id change must not go on
    */
   protected void handleUnresolvedModelsForItemIDChange(Collection<OperationElement> elemList) throws UserCancelException
   {
      ServiceManager sm = ServiceManagerHolder.get();
      AlertHandler ah = sm.getAlertHandler();
      SOAConfig icfg = (SOAConfig) sm.getConfig();
      ResourceBundle rb = sm.getResourceBundle();
      Approval canRenameModel = icfg.getIManAutoRenameModel();
      // With auto-rename NEVER the check is skipped.
      if(!canRenameModel.isNever())
      {
         // Elements that report they cannot be renamed.
         Collection<OperationElement> unresolvedElems = collectUnresolvedModels(elemList);
         if(!ObjectUtil.isEmpty(unresolvedElems))
         {
            DetailMessageData dmd = new DetailMessageData(MSG_SKIP_UNRESOLVED_MODEL_FOR_ITEMID_CHANGE_DETAIL,
                                               new String[] {LBL_COLUMN_HEADER_OBJECT, LBL_COLUMN_HEADER_MODEL});
            Iterator<OperationElement> iter = unresolvedElems.iterator();
            while(iter.hasNext())
            {
               OperationElement elem = iter.next();
               String objectId = elem.toPDMDisplayString();
               String cadId = elem.getCADIdentifier().getCADIdForMessage();
               dmd.addRowDataInDetailTable(new Object[] {objectId, cadId});
            }
            // ALWAYS: the change is refused outright with an error that lists them.
            if(canRenameModel.isAlways())
            {
               dmd.setDetailTextMessage(MSG_SKIP_UNRESOLVED_MODEL_FOR_ITEMID_CHANGE_DETAIL);
               ah.alert(AlertHandler.ERROR, MSG_SKIP_ITEMID_CHANGE_FOR_UNRESOLVED, dmd);
               throw new UserCancelException();
            }
            else if(canRenameModel.isPrompt())
            {
               // PROMPT: the user decides. No, at index 1, cancels; any other answer continues.
               dmd.setDetailTextMessage(MSG_CONFIRM_SKIP_UNRESOLVED_MODELS_FOR_ITEMID_CHANGE_DETAILS);
               String[] btns = new String[] { rb.getString(LABEL_YES), 
                                              rb.getString(LABEL_NO)};
               int result = ah.confirm(AlertHandler.WARNING, MSG_CONFIRM_SKIP_ITEMID_CHANGE_FOR_UNRESOLVED, dmd, btns);
               if (result == 1) // No
               {
                  throw new UserCancelException();
               }
            }
         }
      }
   }
    
   private Collection<OperationElement> collectUnresolvedModels(Collection<OperationElement> selectedElemList)
   {
      // A HashSet, so order is not kept and duplicates collapse.
      HashSet<OperationElement> unresolvedModels = new HashSet<OperationElement>();
      Iterator<OperationElement> iter = selectedElemList.iterator();
      while(iter.hasNext())
      {
         OperationElement elem = iter.next();
         if(!elem.canRenameModel())
         {
            unresolvedModels.add(elem);
         }
      }
      return unresolvedModels;
   }
    
   /***
    * Applies all renamers one after the other to the item id.
    * @param editors renamers to apply.
    * @param oldID the original item id.
    * @return the result of the last renamer, or null.
    */
   public String editItemID(ArrayList<StrEdit> editors,String oldID) throws StrEditException
   {
      // Each renamer edits the previous result, but an empty or null result makes the next renamer
      // start again from oldID. For example, renamers that turn "A1" into "" and then "A1" into
      // "B1" give "B1".
      String result = null;
      Iterator iter = editors.iterator();
      while(iter.hasNext())
      {
         StrEdit editor = (StrEdit) iter.next();
         
         String curID = ObjectUtil.isEmpty(result)?oldID : result;          
         result = editor.edit(curID);
      }
      return result;
   }

   /***
    * Previews all renamers one after the other on the item id.
    * @param editors renamers to apply.
    * @param oldID the original item id.
    * @return the previewed result of the last renamer.
    */
   private String previewItemID(ArrayList<StrEdit> editors,String oldID) throws StrEditException
   {
      // Unlike editItemID, each preview takes the previous preview as it is, even when empty.
      String result = oldID;
      Iterator iter = editors.iterator();
      while(iter.hasNext())
      {
         StrEdit editor = (StrEdit) iter.next();          
         result = editor.preview(result);
      }    
      return result;
   }

   /***
    * Sets the item id generator on all renamers.
    * @param editors renamers
    * @param gen itemId generator
    */
   private void setgeneratorToEditors(ArrayList<StrEdit> editors,ItemIDGenerator gen)
   {
      Iterator iter = editors.iterator();
      while(iter.hasNext())
      {
         StrEdit editor = (StrEdit) iter.next();
         editor.setGenerator(gen);
      }
   }
   
   /**
    * returns CAdIdentifier Map from the Rename Helper
    * 
    */
   public Map getCADIdentifierMap()
   {
      return _renameHelper.getCADIdentifierMap();    
   }

   /**
    * returns CAdIdentifier Map from the Rename Helper in Reverse Order
    * 
    */
   public Map getCADIdentifierMapReversed()
   {
      return _renameHelper.getCADIdentifierMapReversed();    
   }
   
   public boolean getModelRenamed()
   {
      // Reads the static flag, so it reflects renames made by any instance.
      return modelRenamed;
   }
   
   public void resetModelRenamed()
   {
      modelRenamed = false;
   }
   
   /**
    * Allows the user to update new Model Name at a time
    * 
    */
   public void updateModelName(OperationElement elem, String newStrCADID)
   {
      // Renames one model to newStrCADID. The configured pattern is used only to decide whether to
      // ask and to suggest names on conflicts. Errors are shown, and cancels end the method
      // quietly.
      ServiceManager sm = ServiceManagerHolder.get();
      AlertHandler ah = sm.getAlertHandler();
      // Single selection, so yes-to-all and no-to-all are hidden.
      _noOfSelectedElems = 1 ;
      try
      {
         SOAConfig icfg = (SOAConfig) sm.getConfig();
         ResourceBundle rb = sm.getResourceBundle();
         Collection changedNames = new HashSet();
         DetailMessageData longNamesDetailMsgData = new DetailMessageData(
                  "", new String[] { LBL_COLUMN_MODEL,
                                     LABEL_COLUMN_INVALID_MODEL_NAME });

         Collection changedCADId = new HashSet();

         new ObjectFilter() {
            @Override
            public Object filter(Object obj)
            {
               return ((Map.Entry) obj).getKey();
            }
         };

         new ObjectFilter() {
            @Override
            public Object filter(Object obj)
            {
               Map.Entry me = (Map.Entry) obj;
               Object[] args = new Object[] { me.getKey(), me.getValue() };
               ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
               return StringUtil.replace(rb, MSG_SKIP_RENAME_TO, args);
            }
         };

         // toolbox models and models that cannot be renamed are left alone
         if (!(elem.getCADIdentifier().getCADType().getString()).equalsIgnoreCase("sldtbx") &&
             elem.canRenameModel())
         {
            // Only models that are not of type sldtbx and can be renamed are handled; others are
            // left untouched.
            SOAInfo info = ((SOAInfo) elem.getPDMInfo());
            info.setDatasetInPDMUnknown();
            DetailMessageData detailMessageData = new DetailMessageData("",
                     new String[] { LBL_COLUMN_MODEL });
            String pattern = icfg.getIManAutoRenameModelPattern();
            String suffix = icfg.getIManAutoRenameModelPatternMatchingCadSuffix();
            final String cadSuffixPattern = "{cad_suffix}";
            final boolean onlyCadSuffix = cadSuffixPattern.equals(pattern);
            final boolean isCadSuffix = pattern.indexOf(cadSuffixPattern) > -1;

            /* handle exceptional cases for cad_suffix pattern */
            try
            {
               if (isCadSuffix && ((suffix.equals("*")) || (suffix.equals("?"))))
               {
                  sm.getAlertHandler().alert(AlertHandler.INFO, MSG_CAD_SUFFIX_WILDCARD);
                  throw new UserCancelException();
               }
               if (isCadSuffix && (suffix.equals("")))
               {
                  sm.getAlertHandler().alert(AlertHandler.INFO, MSG_CAD_SUFFIX_EMPTY);
                  throw new UserCancelException();
               }
            }
            catch (UserCancelException e)
            {

            }
            String mdlPattern = pattern;
            String cadSuffix = "";
            // Same placeholder removal as in updateIDs, except that the suffix is looked for in
            // newStrCADID rather than in a new item id.
            if (!suffix.equals(""))
            {
               String cadName = elem.getCADIdentifier().getCADName();
               cadSuffix = StringMatch.findCadSuffixMatch(cadName, suffix);
               // need to keep the base and cad suffix as it is but only remove the cad_Suffix pattern
               // from the renamed name when cad suffix matches
               if ((!(cadSuffix.equals(""))) && (newStrCADID.indexOf(cadSuffix) > -1) &&
                   isCadSuffix && !onlyCadSuffix)
               {
                  int cadSuffixIndex = mdlPattern.indexOf(cadSuffixPattern);
                  int suffixPatternLen = cadSuffixPattern.length();
                  int patternLen = mdlPattern.length();
                  if(cadSuffixIndex == 0)
                     mdlPattern = mdlPattern.substring(suffixPatternLen);
                  else if ((cadSuffixIndex + suffixPatternLen) == patternLen) 
                     mdlPattern = mdlPattern.substring(0,cadSuffixIndex);
                  else 
                     mdlPattern = mdlPattern.substring(0,cadSuffixIndex) +
                                  mdlPattern.substring(cadSuffixIndex + suffixPatternLen,patternLen);
               }
            }  
            if (_rs == null)
            {
               _rs = new SOAReplacementString();
            }
            _rs.setOperationElement(elem);
             
            String newName = StringUtil.replace(mdlPattern, _rs);

            String cadType = elem.getCADIdentifier().getCADType().getString();
            String str = newStrCADID + ":" + newName + ":" + cadType;
            str = str.toUpperCase();

            // blank pattern case
            if (onlyCadSuffix && newName.equals(""))
            {
               // A pure {cad_suffix} pattern that expands to nothing ends the method without
               // renaming.
               detailMessageData.addRowDataInDetailTable(new Object[] { elem
                        .getCADIdentifier() });
               return;
            }
            
            /* if the new name differs from the pattern result, ask the user
               for confirmation unless names may be changed silently */
            if (!newName.equals(newStrCADID) && !canChangeModelNameSilently())
            {
               // A requested name that differs from the pattern result needs confirmation unless
               // model names change silently; a refusal ends the method.
               if(!promptCanRenameModel(elem, newStrCADID))
               {
                  return ;
               }
            }
            // Get the CADIdentifier for the new name
            CADIdentifier newCADID = _renameHelper.newCADIdentifier(elem, newStrCADID);
            // The static flag is set before conflicts are checked.
            modelRenamed = true;
            OperationCollection oc = elem.getOperationCollection();
            String cadName = elem.getCADIdentifier().getCADIdForMessage();
            // Conflicts are checked against this call's key and the element's collection; the
            // dialog suggests the pattern name, and Cancel keeps the current identifier.
            while (changedNames.contains(str) || oc.contains(newCADID))
            {
               // display invitation to enter a new model name
               String newNameForMsg = _renameHelper.newCADIdentifier(elem, newName)
                        .getCADIdForMessage();
               String msg = StringUtil.replace(sm.getResourceBundle(), MSG_RENAME_MODEL, 
                     new String[] { cadName, newNameForMsg, newNameForMsg });

               // a briefly shown frame serves as the parent of the input dialog
               AbstractFrame parent = new AbstractFrame();
               parent.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
               parent.setVisible(true);
               parent.setVisible(false);

               String newMdlName = (String) JOptionPane.showInputDialog(parent, msg, null,
                        JOptionPane.INFORMATION_MESSAGE, null, null, newName);

               if (newMdlName == null)
               {
                  newCADID = elem.getCADIdentifier();
                  break;
               }

               // no need to validate the newMdlName because that will be done
               // later automatically
               if (!newMdlName.equals(""))
               {
                  newName = newMdlName.toUpperCase();
               }

               str = newStrCADID + ":" + newName + ":" + cadType;
               str = str.toUpperCase();
               newCADID = _renameHelper.newCADIdentifier(elem, newName);
            }
            // collect names that are too long or contain invalid characters
            SOAModelNameValidator modelNameValidator = new SOAModelNameValidator(null);
            // Names that are too long or have invalid characters are listed for the dialog below,
            // where Cancel skips the rename.
            if (((newCADID.getCADName()).length() > MAX_MODEL_NAME_LENGTH) ||
                modelNameValidator.hasInvalidModelNameChars(elem, newCADID.getCADName()))
            {
               longNamesDetailMsgData.addRowDataInDetailTable
                        (new Object[] {elem.getCADIdentifier().getCADIdForMessage(),
                                       newCADID.getCADName()});               
            }
            if(detailMessageData.getTableSize() > 0)
            {
               detailMessageData.setDetailTextMessage(MSG_CAD_SUFFIX_NO_MATCH_DETAIL);
               sm.getAlertHandler().alert(AlertHandler.INFO, MSG_CAD_SUFFIX_NO_MATCH,  
                                    detailMessageData);
            }
            boolean rename = true;
            if (longNamesDetailMsgData.getTableSize() > 0)
            {
               ArrayList<DetailMessageData> detailMsgDialogData = new ArrayList<DetailMessageData>();
               longNamesDetailMsgData.setDetailTextMessage (StringUtil.replace(rb, 
                                                               MSG_SKIP_RENAME_DETAIL, 
                                                               new Object[] {MAX_MODEL_NAME_LENGTH}));  
               DetailMessageData longNamesInfoDetailMsgData = new DetailMessageData(MSG_SKIP_RENAME_INFO_DETAIL,null);
               detailMsgDialogData.add(longNamesDetailMsgData);
               detailMsgDialogData.add(longNamesInfoDetailMsgData);
               rename = sm.getAlertHandler().confirmOKCancel(AlertHandler.WARNING, 
                                                             StringUtil.replace(rb, MSG_SKIP_RENAME, 
                                                                                new Object[] {MAX_MODEL_NAME_LENGTH}), 
                                                             detailMsgDialogData);
            } 
         
            if(rename)
            {                     
               // Outside isSwim() sessions the rename goes straight to the RenameHelper.
               if(!sm.isSwim())
               {
                  if (newCADID != null)
                  {
                     _renameHelper.updateName(elem.getOperationCollection(), elem,  
                                              newCADID, true);
                  }
               }
               else
               {
                  OperationCollection c = elem.getOperationCollection();
               
                  boolean performExtRefRename = true;
                  HashMap<CADIdentifier , Collection> extRefMap = new HashMap<CADIdentifier, Collection>();
                  // In isSwim() sessions external references are checked unless the operation is
                  // bulk import or clone.
                  if (!(sm.getOperationSubType().isBulkImport() || sm.getOperationSubType().isClone()))
                  {
                     OperationElement[] elems = { elem };
                     CADIdentifier[] newCADIDs = { newCADID };
                     performExtRefRename = validateExtRefModels(c, elems, newCADIDs, extRefMap);
                  }                             
      
                  // The first loop handles a non-master and the second a master, both through the
                  // overridable updateModelName hook.
                  Collection completed = new HashSet();
                  // first rename a non-master element and then a master element
      
                  for (Iterator iter = c.getIteratorRootFirst(); iter.hasNext();)
                  {
                     OperationElement elem1 = (OperationElement) iter.next();                        
      
                     if (!elem.isMaster() && (newCADID != null) &&
                        (elem1.equals(elem)) &&
                        (!completed.contains(elem1.getCADIdentifier())))
                     {
                        updateModelName(elem.getOperationCollection(), elem, newCADID, info);                           
                        completed.add(elem1.getCADIdentifier());                           
                     }
                  }
      
                  for (Iterator iter = c.getIteratorRootFirst(); iter.hasNext();)
                  {
                     OperationElement elem1 = (OperationElement) iter.next();
                     if (elem.isMaster() && (newCADID != null) &&
                        (elem1.equals(elem)) &&
                        (!completed.contains(elem1.getCADIdentifier())))
                     {
                        // An externally referenced master is left alone when the user chose Skip.
                        if(performExtRefRename || !extRefMap.containsKey(elem1.getCADIdentifier()))
                        {
                           updateModelName(elem.getOperationCollection(), elem, newCADID, info);
                           completed.add(elem1.getCADIdentifier());
                        }
                     }
                  }
               }
            }
            
            // The new identifier is passed to updateReferences whenever isRenameCADModel allows
            // it.
            changedCADId.add(newCADID);
            if (isRenameCADModel())
            {
               _renameHelper.updateReferences(elem.getOperationCollection(), changedCADId);
            }
         }
      }
      catch (CADPDMException e)
      {
         DetailMessageData detailMsgData = e.getDetailMessageData();
         if ((detailMsgData != null) && (!detailMsgData.isEmpty()))
         {
            ah.alert(AlertHandler.ERROR, e.getLocalizedMessage(), detailMsgData);
         }
         else
         {
            ah.alert(AlertHandler.ERROR, e.getLocalizedMessage());
         }

         LogHolder.log(Log.ERROR, e);
      }
      catch (UserCancelException e)
      {

      }
   }

   /***
    * Moves drawings to the items of the configurations they reference, after
    * asking the user.
    * @param drwElems drawing elements
    * @param cfgElems the configuration elements, one per drawing element
    */
   public void changeItemForDrw(OperationElement [] drwElems, OperationElement [] cfgElems) 
   throws CADPDMException
   {
      // Both arrays must be non-empty and of equal length; otherwise nothing happens.
      if(ObjectUtil.isEmpty(drwElems) || ObjectUtil.isEmpty(cfgElems) || (drwElems.length != cfgElems.length))
      {
         return ;
      }
      ServiceManager sm = ServiceManagerHolder.get();
      AlertHandler alert = sm.getAlertHandler();
      ResourceBundle rb = sm.getResourceBundle();
      DetailMessageData detailMessageData = new DetailMessageData(MSG_SAVE_DRW_TO_NON_MASTER_ID_DTL, 
                                                                  new String[] {LBL_COLUMN_DRW_MODEL, 
                                                                                LBL_COLUMN_DEP_MODEL, 
                                                                                LBL_COLUMN_DEP_MODEL_ITEMID});
      List<OperationElement> idChangeDrwElems = new ArrayList<OperationElement>();
      List<String> newIDs = new ArrayList<String>();
      List<OperationElement> mfkIdChangeDrwElemList = new ArrayList<OperationElement>();
      List<MultiFieldKeyID> newMFKIDList = new ArrayList<MultiFieldKeyID>();
      List<String> newRevIDList = new ArrayList<String>();
      List<String> cfgItemTypes = new ArrayList<String>();
      for(int i=0; i < drwElems.length; i++)
      {
         OperationElement drwElem = drwElems[i];
         OperationElement cfgElem = cfgElems[i];
         // Pairs without a configuration element are skipped.
         if(cfgElem != null)
         {
            CADIdentifier drwCadId = drwElem.getCADIdentifier();
            CADIdentifier cfgCadId = cfgElem.getCADIdentifier();            
            String drwId = SOAItemHelper.getExistingItemID(drwElem);
            String cfgId = SOAItemHelper.getExistingItemID(cfgElem);
            String cfgCadIdStr = cfgCadId.getCADIdForMessage();
            String drwCadIdStr = drwCadId.getCADIdForMessage();
            MultiFieldKeyID drwMFKId = SOAItemHelper.getExistingMFKID(drwElem);
            MultiFieldKeyID cfgMFKId = SOAItemHelper.getExistingMFKID(cfgElem);
            // Only drawings whose multi-field key differs from their configuration's are moved.
            // They take its key, revision id and item type, and also its item id when that
            // differs.
            if(!drwMFKId.equals(cfgMFKId))
            {
               mfkIdChangeDrwElemList.add(drwElem);
               newMFKIDList.add(cfgMFKId);
               newRevIDList.add(SOAItemHelper.getExistingRevID(cfgElem));
               cfgItemTypes.add(SOAItemHelper.getItemType(cfgElem));
               String displayName =cfgElem.toPDMDisplayString(false);
               detailMessageData.addRowDataInDetailTable(new String[] {drwCadIdStr, cfgCadIdStr, displayName});
               if(!drwId.equals(cfgId))
               {
                  idChangeDrwElems.add(drwElem);
                  newIDs.add(cfgId);
               }
            }
         }
      }
      if(!ObjectUtil.isEmpty(mfkIdChangeDrwElemList))
      {
         // One Yes/No question covers all listed drawings; any answer but Yes changes nothing.
         int resp = alert.confirm(AlertHandler.INFO, MSG_SAVE_DRW_TO_NON_MASTER_ID, detailMessageData,
                                  new String[] { LABEL_YES, LABEL_NO });
         if(resp == 0)
         {
            // Keys, revisions and types are set first, then item ids.
            setMfkIDRevIDAndItemType(mfkIdChangeDrwElemList,
                                     newMFKIDList,
                                     newRevIDList,
                                     cfgItemTypes);
            if(!ObjectUtil.isEmpty(idChangeDrwElems)){
               OperationElement[] elems = new OperationElement[idChangeDrwElems.size()];
               elems = idChangeDrwElems.toArray(elems);
               String[] drwIDs = new String[idChangeDrwElems.size()];
               drwIDs = newIDs.toArray(drwIDs);
               // Validation is turned off on this instance, and stays off for later calls. The ids
               // are then applied with autorenameItemID true, so canChangeItem does not prompt.
               setItemIDValidation(false);
               changeItemID(elems, drwIDs, null, true);
            }
         }
      }
   }
   
   public Iterator setNoOfSelectedElems(Iterator iter)
   {
      Collection c = new ArrayList();
      ServiceManager sm = ServiceManagerHolder.get();
      PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
      SOAAttributeName pdmName = null;
      try
      {
         // The attribute name each element's save action filter is asked about; if it cannot be
         // built, the filter gets null.
         pdmName = new SOAAttributeName(SOAAttributeName.ITEM_ID.toString());
      } 
      catch (CADPDMException e)
      {
         LogHolder.debug(e);
      }
      // Counts every element, passed or not. For example, 5 elements of which 3 pass give
      // _noOfSelectedElems 5 and an iterator over 3.
      int i = 0;
      while(iter.hasNext()){
         i = i+1;
         OperationElement elem = (OperationElement) iter.next();
         SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition) pdmOH.getSaveActionFilter(elem);
         // An element passes when its save action filter accepts the item_id attribute.
         if(filter.evaluate(elem, pdmName)){
            c.add(elem);
         }
      }
      _noOfSelectedElems = i;
      return c.iterator();
   }

   private String[] getDisplayButtons(String[] buttonLabels, boolean showCancelButton)
   {
      // Labels are compared with localized strings, so buttonLabels must hold bundle-resolved
      // labels. Cancel is dropped unless showCancelButton is true, and yes-to-all and no-to-all
      // are dropped when exactly one element is selected.
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

      ArrayList<String> buttonLabelList = new ArrayList<String>();
      for (String btnLbl : buttonLabels)
      {
         if (showCancelButton ||
             (!btnLbl.equals(rb.getString(LABEL_CANCEL))))
         {
            // hide Yes_all and No_ALL during single selection
            if (_noOfSelectedElems != 1 ||
                (!btnLbl.equals(rb.getString(LABEL_NOALL)) && 
                 !btnLbl.equals(rb.getString(LABEL_YESALL))))
            {
               buttonLabelList.add(btnLbl);
            }  
         }
      }
      buttonLabels = new String[buttonLabelList.size()];
      buttonLabels = buttonLabelList.toArray(buttonLabels);
      return buttonLabels;
   }
   
   public void changeItemID(OperationElement[] elems, String[] newIDs, Component cmpt, 
                            boolean autorenameItemID)
   {
      // Applies caller-given ids; elems and newIDs are index-aligned.
      ServiceManager sm = ServiceManagerHolder.get();
      OperationMonitor om = sm.getOperationMonitor();
      AlertHandler ah = sm.getAlertHandler();
      
      try
      {
         if(!ObjectUtil.isEmpty(elems))
         {
            List<OperationElement> selectedElemList = ObjectUtil.asList(elems);
            initOperationCollection(selectedElemList);
            // May cancel the call before any id changes.
            handleUnresolvedModelsForItemIDChange(selectedElemList);
   
            _noOfSelectedElems = elems.length;
            List<OperationElement> elemList = new ArrayList<OperationElement>();
            List<String> oldIDList = new ArrayList<String>();
            List<String> newIDList = new ArrayList<String>();          
       
            for (int i = 0; i < elems.length; ++i)
            {
               OperationElement elem = elems[i];
               String oldID = SOAItemHelper.getExistingItemID(elem);
               String newID = newIDs[i];

               // Elements whose new id equals the current one are dropped.
               if(!newID.equals(oldID))
               {
                  boolean value = true;
                  // autorenameItemID skips canChangeItem, so existing items are changed without
                  // asking.
                  if(autorenameItemID)
                  {
                     initOperationCollection(elem);
                  }
                  else if(!canChangeItem(elem))
                  {
                     value = false;
                  }

                  if (value)
                  {
                     elemList.add(elem);
                     oldIDList.add(oldID);
                     newIDList.add(newID);
                  }
               }
            }
            
            if(!ObjectUtil.isEmpty(elemList))
            {          
               String[] newRevIDs = StringUtil.EMPTY_STRING_ARRAY;
               String[] newModelNames = StringUtil.EMPTY_STRING_ARRAY;
               String[] oldIDs = new String[elemList.size()];

               // The saveItemId user exit is used only when it is implemented, enabled in its info
               // and allowed by _enableSaveNewUserExitOnGenerateNewItemID. It then makes existing
               // items changeable for later calls too.
               _userExitMethodPresent = _userExitItemIDHelper.isUserExitImplemented
                            ("saveItemId") && _userExitItemIDHelper.isSaveItemIdUserExitEnabled();  
                             
               if(_userExitMethodPresent &&  _enableSaveNewUserExitOnGenerateNewItemID)
               {
                  _canChangeExistingItem = Approval.ALWAYS;
                  _userExitItemIDHelper.initOperationCollection(_collection);
                  UserExitItemIDHelper.UserExitResponse response =_userExitItemIDHelper.executeUserExit
                                             (cmpt, "saveItemId", elemList);
                  if (response != null)
                  {
                     elems = response.getOperationElements();
                     newIDs = response.getNewIDs();
                     oldIDs = response.getOldIDs();
                     newRevIDs = response.getnewRevIDs();
                     newModelNames = response.getNewModelNames();
                     propValues = response.getHashMap();
                  }
                  else
                  {
                     // A null response cancels the whole change.
                     throw new UserCancelException();
                  }
               }
               else
               {
                  oldIDs = oldIDList.toArray(oldIDs);
                  elems = elemList.toArray(new OperationElement[elemList.size()]);
                  newIDs = newIDList.toArray(new String[newIDList.size()]);
                  // Null revision ids and model names make updateIDs generate revisions and use
                  // the pattern for names.
                  newRevIDs = null;
                  newModelNames = null;
               }
               
               boolean validate = ((SOAConfig) sm.getConfig()).getIManAutoRenameValidate();           
               // Rejected ids fall back to their old ids after alertInvalidItemIDs has let the
               // user continue.
               if (_validateItemIDs && validate)
               {
                  String[] modifiedIDs = validateItemIDs(elems, newIDs);
                  for(int i=0; i < elems.length; i++)
                  {
                     if(modifiedIDs[i] != null)
                     {
                        newIDs[i] = modifiedIDs[i];
                     }
                     else
                     {
                        newIDs[i] = oldIDs[i];
                     }
                  }   
               }

               updateIDs(elems, newIDs, newRevIDs, newModelNames, cmpt);
               clearOperationFlag(elems, oldIDs, newIDs);
            }
         }
      }
      catch (UserCancelException e)
      {
         // User canceled, ignore
      }
      catch (CADPDMException e)
      {
         DetailMessageData detailMsgData = e.getDetailMessageData();
         if ((detailMsgData != null) && (!detailMsgData.isEmpty()))
         {
            ah.alert(AlertHandler.ERROR, e.getLocalizedMessage(), detailMsgData);
         }
         else
         {
            ah.alert(AlertHandler.ERROR, e.getLocalizedMessage());
         }
      }
   
      if (cmpt != null)
      {
         // bring up wait cursor
         om.enable(cmpt);
         om.start(MSG_UPDATE_ITEM_ID, -1);
      }
      updateElemsReferences();
      updateConfigurationSOAInfoOnDocumentRename();
      if (cmpt != null)
      {
         // bring up wait cursor
         om.enable(cmpt);
         om.start(MSG_UPDATE_ITEM_ID, -1);
      }
      try
      {
         if(sm.getOperationType().isCheckIn())
         {
            updateSaveActionAndAttributeCollection();
         }      
      }    
      catch (CADPDMException e)
      {
         ah.alert(e, MSG_FAIL);
      }
      
      try
      {
         updateOperands();
      }
      catch (Exception e)
      {
         ah.alert(e, MSG_FAIL);
      }
      
      om.disable();
   }
    
   protected void updateSaveActionAndAttributeCollection() throws CADPDMException
   {
      // Moves user-exit attribute values from old to new CAD identifiers, refreshing each changed
      // element's save action and multi-field key along the way.
      HashMap attrValueMap = new HashMap();
      OperationCollection c = getOperationCollection();
      if (c == null)
         return;

      ServiceManager sm = ServiceManagerHolder.get();
      PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
      SOASaveActionManager actionMgr = SOAServiceManagerHolder.get().getSOASaveActionManager();
      
      Map idMap = _renameHelper.getCADIdentifierMap();
      Iterator iter = _changedItemIDCollection.iterator();
      List attributesChanged = new ArrayList();
      
      while (iter.hasNext())
      {
         CADIdentifier id = (CADIdentifier) iter.next();
        
         CADIdentifier idNew = (CADIdentifier) idMap.get(id);
         AttributeValueCollection attrColl = null;
         // Values are looked up, and removed, under the old identifier.
         if(propValues.containsKey(id))
         {
            attrColl = (AttributeValueCollection)propValues.get(id);
            propValues.remove(id);
         }
         if (idNew != null)
         {
            id = idNew;
         }

         OperationElement elem = c.get(id);
         if (elem != null)
         {
            // The save action is set before the multi-field key is revalidated, since revalidation
            // reads the save action state.
            actionMgr.setSaveActionOnElem(elem);   
            revalidateMfkForDescriptorChange(elem);
            if(attrColl != null)
            {
               pdmOH.getNonMFKPropDescriptorAttrValueCollection(attrColl, elem);               
               attrValueMap.put(id, attrColl);
            }
         }                 
      }
      // Entries are put back under their current identifiers. For example, values given under P1
      // for a model renamed to P2 end up stored under P2.
      if(!attrValueMap.isEmpty())
      {
         propValues.putAll(attrValueMap);
      }
   }

   public static PDMOperationHandler.ItemValidationStatus[] validateUniqueMultiFieldKey(MultiFieldKeyID[] mfkIds)
          throws CADPDMException
   {
      // Validates a batch of multi-field keys for creation in one validateValues call. It returns,
      // for each key, whether the key is unique, not unique or invalid.
      int n = mfkIds.length;
      PDMOperationHandler.ItemValidationStatus[] results = new PDMOperationHandler.ItemValidationStatus[n];
      String[][] propNames = new String[n][];
      String[][] propValues = new String[n][];
      for (int i = 0; i < n; ++i)
      {
         propNames[i] = mfkIds[i].getPropertyNames();
         propValues[i] = mfkIds[i].getPropertyValues(propNames[i]);
      }

      DataManagement.ValidateInput[] input = new DataManagement.ValidateInput[n];

      for (int i = 0; i < n; ++i)
      {
         input[i] = new DataManagement.ValidateInput();
         String itemType = mfkIds[i].getItemType();
         input[i].businessObjectName = itemType;
         // The index serves as client id, as in validateProperties, so results and partial errors
         // can be matched to their keys.
         input[i].clientId = new String(Integer.toString(i));
         input[i].operationType = 0; // VALIDATE_CREATE
         int propSize = propNames[i].length;
         for (int j = 0; j < propSize; j++)
         {
            String propName = propNames[i][j];
            String propValue = propValues[i][j];

            input[i].propValuesMap.put(propName, new String[]
            {
               propValue
            });
         }
      }
      DataManagement dmService = SOAServiceManagerHolder.get().getDataManagementService();

      DataManagement.ValidateValuesResponse resp = null;

      try
      {
         resp = dmService.validateValues(input);
      }
      catch (Exception e)
      {
         LogHolder.log(e);
      }

      if (resp.validationResults.isEmpty())
      {
         throw new PDMException("Empty response validating MultiFieldKey ID.");
      }

      for (int i = 0; i < n; ++i)
      {
         DataManagement.ValidationResults validationResults =
            (DataManagement.ValidationResults) resp.validationResults.get(Integer.toString(i));

         // validationResults.uniqueID valid for VALIDATE_CREATE operation
         boolean uniqueMFK = validationResults.uniqueID;
         // uniqueID decides between UNIQUEITEM and NOTUNIQUEITEM.
         PDMOperationHandler.ItemValidationStatus mfkValidationStatus =
            (uniqueMFK) ? PDMOperationHandler.ItemValidationStatus.UNIQUEITEM
                        : PDMOperationHandler.ItemValidationStatus.NOTUNIQUEITEM;

         results[i] = mfkValidationStatus;
      }

      // Get Partial errors if any
      int nErr = resp.serviceData.sizeOfPartialErrors();
      // Partial errors override the result: when an error's first code is one of the three listed
      // codes, the entry named by its client id becomes INVALIDITEM. Errors without codes are
      // ignored.
      for (int i = 0; i < nErr; ++i)
      {
         ErrorStack es = resp.serviceData.getPartialError(i);
         int[] codes = es.getCodes();
         if ((codes == null) || codes.length == 0)
            continue;

         if ((codes[0] == 74025) || (codes[0] == 74006) || (codes[0] == 74007))
         {
            // Invalid Multi-Field Key ID - so mark it invalid directly here
            String id = es.getClientId();
            results[Integer.parseInt(id)] = PDMOperationHandler.ItemValidationStatus.INVALIDITEM;
         }
      }
      return results;
   }

   public static void validateUniqueMultiFieldKey(OperationElement[] elems) throws CADPDMException
   {
      ServiceManager sm = ServiceManagerHolder.get();
      SOAOperationHandler soh = (SOAOperationHandler) sm.getPDMOperationHandler();
      @SuppressWarnings("rawtypes")
      List validateMFKs = null;
      Map toFindMFK = null;

      int n = elems.length;
      for (int i = 0; i < n; i++)
      {
         SOAInfo info = (SOAInfo) elems[i].getPDMInfo();
         MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elems[i]);
         // Only elements whose item is known not to be in PDM and that have a key are checked.
         // Elements with equal keys share a group, so each distinct key is validated once.
         if ((info.isItemInPDM().isFalse()) && (mfkID != null))
         {
            if (toFindMFK == null)
            {
               toFindMFK = new HashMap();
            }
            @SuppressWarnings("rawtypes")
            List elemsList = (List) toFindMFK.get(mfkID);
            if (elemsList == null)
            {
               elemsList = new ArrayList();
               toFindMFK.put(mfkID, elemsList);
            }
            elemsList.add(elems[i]);
         }
      }

      if (!ObjectUtil.isEmpty(toFindMFK))
      {
         MultiFieldKeyID[] toValidateUniqueMFK =
            new MultiFieldKeyID[toFindMFK.keySet().size()];
         toFindMFK.keySet().toArray(toValidateUniqueMFK);
         // Results follow the order of toValidateUniqueMFK, and each one is copied onto every
         // element in that key's group.
         PDMOperationHandler.ItemValidationStatus[] uniqueMFKs = validateUniqueMultiFieldKey(toValidateUniqueMFK);
         for (int i = 0; i < toValidateUniqueMFK.length; i++)
         {
            @SuppressWarnings("rawtypes")
            List il = (List) toFindMFK.get(toValidateUniqueMFK[i]);
            @SuppressWarnings("rawtypes")
            Iterator iter = il.iterator();
            while (iter.hasNext())
            {
               OperationElement elem = (OperationElement) iter.next();
               MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
               mfkID.setUnique(uniqueMFKs[i]);
            }
         }
      }
   }
   
   /***
    * Sets a multi-field key property to a new value for the selected elements.
    * @param elems all selected elements
    * @param mfkPropName name of mfk prop
    * @param newMfkValue value of mfk prop
    * @param newMfkLocalizedValue localized value of mfk prop
    * @param cmpt component
    */
   public void changeMultiFieldKeyIDs(OperationElement [] elems, String mfkPropName, 
                                      String newMfkValue, String newMfkLocalizedValue, 
                                      Component cmpt)
   {
      // Sets one fixed value on every element, without an editor.
      changeMultiFieldKeyIDs(elems, mfkPropName, null, newMfkValue, newMfkLocalizedValue, cmpt);
   }

   /**
    * Changes the mfk prop of each element to what the editor makes of its current value.
    */
   public void changeMultiFieldKeyIDs(OperationElement [] elems, String mfkPropName, StrEdit editor,
                                      Component cmpt)
   {
      // Editor form; the localized value is the edited value.
      changeMultiFieldKeyIDs(elems, mfkPropName, editor, null, null, cmpt);
   }

   private void changeMultiFieldKeyIDs(OperationElement [] elems, String mfkPropName, StrEdit editor,
                                       String newMfkValue, String newMfkLocalizedValue,
                                       Component cmpt)
   {
      LogHolder.entering("SOAItemIDHelper.changeMultiFieldKeyIDs");
      
      ServiceManager sm = ServiceManagerHolder.get();
      OperationMonitor om = sm.getOperationMonitor();
      AlertHandler ah = sm.getAlertHandler();
      try
      {        
         _noOfSelectedElems = elems.length ;
         List<OperationElement> elemList = new ArrayList<OperationElement>();
         List<MultiFieldKeyID> oldMfkIDList = new ArrayList<MultiFieldKeyID>();
         List<MultiFieldKeyID> newMfkIDList = new ArrayList<MultiFieldKeyID>();
         List<String> values = new ArrayList<String>();
         // build old and new mfk arrays and calculate assignable condition 
         for (int i = 0; i < elems.length; ++i) 
         {
            MultiFieldKeyID oldMfkID = SOAItemHelper.getExistingMFKID(elems[i]);
            MultiFieldKeyID newMfkID = oldMfkID.createCopy();
            // Without an editor every element gets the fixed value; with one, the editor works on
            // the element's current property value.
            String value = editor == null ? newMfkValue : editor.edit(oldMfkID.getPropertyValue(mfkPropName));
            newMfkID.setPropertyValues(mfkPropName, value, editor == null ? newMfkLocalizedValue : value);
            // Only elements whose key really changes and that canChangeItem allows are kept;
            // canChangeItem may prompt for each of them.
            if(!newMfkID.equals(oldMfkID) && canChangeItem(elems[i])){
               values.add(value);
               elemList.add(elems[i]);
               oldMfkIDList.add(oldMfkID);
               newMfkIDList.add(newMfkID);
            }
         }
         if(!ObjectUtil.isEmpty(elemList))
         {
            MultiFieldKeyID[] oldMfkIDs = new MultiFieldKeyID[elemList.size()];
            MultiFieldKeyID[] newMfkIDs = new MultiFieldKeyID[elemList.size()];
            oldMfkIDs = oldMfkIDList.toArray(oldMfkIDs);
            elems = new OperationElement[elemList.size()];
            elems = elemList.toArray(elems);
            newMfkIDs = newMfkIDList.toArray(newMfkIDs);
            // Keys are applied first, then item names (only when the property is object_name),
            // then the flags of changed elements are cleared.
            updateMultiFieldKeyIDs(elems, newMfkIDs, cmpt);
            updateItemName(elems, mfkPropName, values.toArray(new String[values.size()]));
            clearOperationFlag(elems, oldMfkIDs, newMfkIDs);
         }
      }
      catch (UserCancelException e)
      {
         // User cancelled
      }
      catch (CADPDMException e)
      {
         DetailMessageData detailMsgData = e.getDetailMessageData();
         if ((detailMsgData != null) && (!detailMsgData.isEmpty()))
         {
            ah.alert(AlertHandler.ERROR, e.getLocalizedMessage(), detailMsgData);
         }
         else
         {
            ah.alert(AlertHandler.ERROR, e.getLocalizedMessage());
         }
      }
      catch (StrEditException e)
      {
         ah.alert(AlertHandler.ERROR, e.getLocalizedMessage());
      }
      // No reference update runs here; only save actions (for check-in) and operands are
      // refreshed, and failures get the assign-failure message.
      try   
      {
         if(sm.getOperationType().isCheckIn())
         {
            updateSaveActionAndAttributeCollection();
         } 
         updateOperands();
      }     
      catch(CADPDMException e)
      {         
         ah.alert(e, MSG_MFK_ASSIGN_FAIL);
      }  
      om.disable();
      LogHolder.exiting("SOAItemIDHelper.changeMultiFieldKeyIDs");
   }

   public void updateMultiFieldKeyIDs(OperationElement[] elems, MultiFieldKeyID[] newMFKIDs, 
                                      Component cpt) throws CADPDMException, UserCancelException
   {
      // Multi-field key counterpart of updateIDs. It applies keys through the mediator inside a
      // bracket, sets item types and revisions and records changed elements, but renames no model.
      int n = elems.length;

      ServiceManager sm = ServiceManagerHolder.get();

      // bring up wait cursor
      OperationMonitor om = sm.getOperationMonitor();
      om.enable(cpt);
      om.start(MSG_UPDATE_ITEM_ID, -1);

      MultiFieldKeyID[] oldMfkIDs = new MultiFieldKeyID[n];
      boolean[] mfkIDChanged = new boolean[n];

      HashMap itemIdGenMap = new HashMap();
      DetailMessageData instanceInfoDetailMsgData = new DetailMessageData(
                  "",
                  new String[] { LBL_COLUMN_INSTANCE,
                                 LBL_COLUMN_GENERIC,
                                 LBL_COLUMN_GENERIC_ITEM_ID });
      // Same family table guard as in updateIDs, indexed by multi-field key instead of item id.
      if(!sm.isSwim()){
         if (elems[0] != null)
         {
            OperationCollection coc = elems[0].getOperationCollection();
            Iterator iter = coc.getIterator();
            while (iter.hasNext())
            {
               OperationElement elem = (OperationElement) iter.next();
               if(((SOAOperationElement)elem).isFamilyTableGeneric() && SOAItemHelper.getExistingItem(elem) != null)
               {
                  MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
                  if(mfkID != null)
                  {
                     ArrayList generics = new ArrayList();
                     if(itemIdGenMap.containsKey(mfkID))
                     {
                        generics = (ArrayList) itemIdGenMap.get(mfkID);
                     }
                     generics.add(elem);
                     itemIdGenMap.put(mfkID, generics);
                  }
               }
            }
         }
      }
      for (int i = 0; i < n; ++i)
      {
         oldMfkIDs[i] = SOAItemHelper.getExistingMFKID(elems[i]);

         if ((!ObjectUtil.isEmpty(newMFKIDs[i])) && (!newMFKIDs[i].equals(oldMfkIDs[i])))
         {
            mfkIDChanged[i] = true;
            if(itemIdGenMap.containsKey(newMFKIDs[i])  && ((SOAOperationElement)elems[i]).isFamilyTableInstance()  && SOAItemHelper.getExistingItem(elems[i]) != null){
               CADIdentifier instCADId = elems[i].getCADIdentifier();
               ArrayList generics = (ArrayList) itemIdGenMap.get(newMFKIDs[i]);
               int genSize = generics.size();
               for(int ii=0; ii<genSize; ii++)
               {
                  OperationElement generic = (OperationElement)generics.get(ii);
                  CADIdentifier genericCADId = generic.getCADIdentifier();
                  instanceInfoDetailMsgData.addRowDataInDetailTable(new Object[] {instCADId, genericCADId, newMFKIDs[i]});
               }
               newMFKIDs[i] = oldMfkIDs[i];
            }
         }
      }

      SOAIDMediator m = (SOAIDMediator) sm.getMediator(SOAIDMediator.class);

      if (n > 0)
      {
         SOABracketHelper.openBracket();
      }

      // bring up wait cursor
      om.enable(cpt);
      om.start(MSG_UPDATE_ITEM_ID, -1);

      // All keys, changed or not, go to the mediator in one call.
      m.changeMultiFieldKeyID(elems, newMFKIDs);

      SOAConfig icfg = (SOAConfig) sm.getConfig();

      List needRevId = null;
      for (int i = 0; i < n; i++)
      {
         if (mfkIDChanged[i])
         {
            LogHolder.debug("Changing ", elems[i], " MultiFieldKeyID from ", oldMfkIDs[i].toString(), " to ", newMFKIDs[i].toString());

            // the item has changed, so the model no longer comes from JT
            if(elems[i].isModelFromJT())
            {
               elems[i].setModelFromJT(false);
            }
            SOAInfo info = (SOAInfo) elems[i].getPDMInfo();
            resetOldItemRevision(info);
            info.setDatasetInPDMUnknown();
            String itemDefType = SOAServiceManagerHolder.get().getSOATypeMap()
                                                        .getItemTypeDefault(elems[i]);

            String itemTypeDefaultSaveAs = ((IManConfig)ServiceManagerHolder.get().getConfig())
                                                   .getIManItemTypeDefaultSaveAs();
            Item item = SOAItemHelper.getExistingItem(elems[i]);
            String itemType = null;
            if (ObjectUtil.isEmpty(item))
            {
               String pdmInfoItemType = info.getItemType();
               if (pdmInfoItemType.endsWith("IMPORT_REQUIRES_NO_ITEM_TYPE_CHANGE"))
               {
                  int suffixLength = "IMPORT_REQUIRES_NO_ITEM_TYPE_CHANGE".length();
                  String strippedPdmInfoItemType = pdmInfoItemType.substring(0,
                        pdmInfoItemType.length() - suffixLength);
                  itemType = strippedPdmInfoItemType;
               }
               if(ObjectUtil.isEmpty(itemType))
               {
                  if (itemTypeDefaultSaveAs.equalsIgnoreCase("default"))
                  {
                     itemType = itemDefType;
                  }
                  else if (itemTypeDefaultSaveAs.equalsIgnoreCase("existing"))
                  {
                     itemType = pdmInfoItemType;
                  }
               }
            }
            else
            {
               String existingItemType = null;
               try
               {
                  SOAModelManagerHelper.assertPropertyLoaded(item, "object_type");
                  existingItemType = SOAModelManagerHelper.getModelTypeName(item);
                  itemType = existingItemType;                  
               }
               catch (NotLoadedException e)
               {
                  throw new PDMException("object_type not loaded", e);
               }            
            }                        
            if(!ObjectUtil.isEmpty(itemType))
            {
               info.setItemType(itemType);
            } 
            // Every changed element without an existing item gets a generated revision, since this
            // path has no caller revision ids.
            if (SOAItemHelper.getExistingItem(elems[i]) == null)
            {
               if (needRevId == null)
               {
                  needRevId = new ArrayList();
               }
               needRevId.add(elems[i]);              
            }
            else
            {
               if(isMutliFieldKeyIDSameAsInitial(elems[i]))
               {
                  setOriginalItemRevId(elems[i]);
               }
            }
         }
      }
      if (n > 0)
      {
         SOABracketHelper.closeBracket();
      }
      if (!ObjectUtil.isEmpty(needRevId))
      {          
         String[] revIDs = SOAItemHelper.generateNewRevIDs(needRevId);
         for (int i = 0; i < needRevId.size(); i++)
         {
            OperationElement el = (OperationElement) needRevId.get(i);
            m.changeItemRevisionID(el, revIDs[i]);
         }
      }

      // Existing datasets are looked up for all elements once the new keys are in place.
      SOADatasetHelper.findExistingDatasets(elems);

      DetailMessageData detailMessageData = new DetailMessageData("",
               new String[] { LBL_COLUMN_MODEL });

      // bring up wait cursor
      om.enable(cpt);
      om.start(MSG_UPDATE_ITEM_ID, -1);
      
      ArrayList updateStamps = new ArrayList();
      for (int i = 0; i < n; ++i)
      {
         if (mfkIDChanged[i])
         {
            if (!(elems[i].getCADIdentifier().getCADType().getString())
                                      .equalsIgnoreCase("sldtbx"))
            {
               updateStamps.add(elems[i]);
            }
            // Changed elements are recorded in _changedItemIDCollection for the follow-up steps.
            _changedItemIDCollection.add(elems[i].getCADIdentifier());
         }
      }
      
      if(!sm.isSwim())
      {
         if (instanceInfoDetailMsgData.getTableSize() > 0)
         {
            instanceInfoDetailMsgData.setDetailTextMessage (MSG_FAMTAB_SAME_ITEMID_DTL1);
            
            DetailMessageData infoDetailMsgData = new DetailMessageData(MSG_FAMTAB_SAME_ITEMID_DTL2,null);
            
            ArrayList<DetailMessageData> detailMsgDialogData = new ArrayList<DetailMessageData>();
            detailMsgDialogData.add(instanceInfoDetailMsgData);
            detailMsgDialogData.add(infoDetailMsgData);
            sm.getAlertHandler().alert(AlertHandler.WARNING, MSG_FAMTAB_SAME_ITEMID,  
                  detailMsgDialogData);
         }
      }
      // bring up wait cursor
      om.enable(cpt);
      om.start(MSG_UPDATE_ITEM_ID, -1);
   }
  
   /**
    * Returns the attribute values given by the user exit, keyed by CAD identifier.
    */
   public HashMap getAttrValueMapforUserExit()
   {
      // Returns the live map, so callers see later moves between identifiers.
      return propValues;
   }  
   
   public void updateItemName(OperationElement[] elems, String mfkPropName, String mfkPropValue)
   {
      // Repeats the one value for every element.
      String[] mfkPropValues = new String[elems.length]; 
      for(int ii=0; ii< elems.length; ii++)
      {
         mfkPropValues[ii] = mfkPropValue;
      }
      updateItemName(elems, mfkPropName, mfkPropValues);
   }
   
   public void updateItemName(OperationElement[] elems, String mfkPropName, String[] mfkPropValues)
   {
      // Only object_name changes the PDM item name; any other property leaves names alone.
      if(mfkPropName.equalsIgnoreCase("object_name"))
      {
         for(int i = 0; i < elems.length; i++)
         {
            SOAInfo info = (SOAInfo) elems[i].getPDMInfo();
            info.setItemName(mfkPropValues[i],null);
         }
      }
   }
   
   private void setMfkIDRevIDAndItemType(List<OperationElement> elements,
                                         List<MultiFieldKeyID> mfkIds,
                                         List<String> revIds,
                                         List<String> cfgItemTypes) throws CADPDMException
   {
      // The lists are index-aligned. Revision and type are set on each element's PDM info before
      // all keys are set and searched in one call.
      OperationElement[] drwElemsForMfkIdChange = new OperationElement[elements.size()];
      drwElemsForMfkIdChange = elements.toArray(drwElemsForMfkIdChange);
      MultiFieldKeyID[] newMFKIDs = new MultiFieldKeyID[mfkIds.size()];
      newMFKIDs = mfkIds.toArray(newMFKIDs);
      String[] newRevIds = new String[revIds.size()];
      newRevIds = revIds.toArray(newRevIds);
      String[] itemTypes = new String[cfgItemTypes.size()];
      itemTypes = cfgItemTypes.toArray(itemTypes);
      for(int i=0; i<drwElemsForMfkIdChange.length; i++)
      {
         OperationElement elem = drwElemsForMfkIdChange[i];
         SOAInfo info = (SOAInfo) elem.getPDMInfo();
         info.setItemRevision(newRevIds[i]);
         info.setItemType(itemTypes[i]); 
      }         
      SOAItemHelper.setMultiFieldKeyAndFind(drwElemsForMfkIdChange, newMFKIDs);
   }
    
   /**
    * Sets whether and how to rename a model in the CAD system when the 
    * model is renamed in Teamcenter.
    * @param renameAsCopy
    */
   public void setRenameAsCopy(boolean renameAsCopy)
   {
      // Passed straight on to the RenameHelper.
      _renameHelper.setRenameAsCopy(renameAsCopy);
   }
  
   /**
    * Gets a new name for the model.  If the method returns a non-null object, 
    * the CAD model name will be set to this value.
    * @param elem the OperationElement that pertains to a model
    * @return the new name of the model or null for no rename
    */
   protected String getNewModelName(OperationElement elem)
   {
      return null;
   }
   
   /**
    * Determines if the the SOAItemIDHelper is allowed to change an item silently
    * <p>Return true if the helper can change item without prompting the user</p>
    * <p>affact behavior of changeItemID.</p>
    */
   protected boolean changeItemIDSilently()
   {
      return _changeItemSilently;
   }

   /**
    * Sets wheter the the SOAItemIDHelper is allowed to change an item silently
    * <p>If the value is true, no prompting will be shown while changing an item in TC</p>
    * <p>affact behavior of changeItemID.</p>
    * @param changeItemSilently
    */
   public void canChangeItemSilently(boolean changeItemSilently)
   {
      _changeItemSilently = changeItemSilently;
   }
   
   /**
    * Determines if the model names can be changed silently.
    * <p>Overriding methods must return true if the helper should change 
    * model names without prompting the user.</p>
    * @return true if the helper can change model names without prompting the user
    */
   protected boolean canChangeModelNameSilently()
   {
      return _changeModelsNameSilently;
   }

   protected boolean isRenameCADModel()
   {    
      // Overridable; returning false stops changeName in isSwim() sessions and the reference
      // update in updateModelName.
      return true;
   } 
     
   /**
    * Hook for extending classes to set the new names of renamed models
    * for a later rename.
    */
   protected void setNewNameForDelayedRemame(OperationElement[] elems,
                                             CADIdentifier[] newCADIDs) 
                   throws ProgrammerException, CADPDMException
   {
   }
    
   /**
    * Customize the model renaming.
    */
   protected void updateModelName(OperationCollection c, OperationElement elem,  CADIdentifier newCADID, 
                                  SOAInfo info) 
             throws CADPDMException
   { 
      // Ignores c and info and renames within the element's own collection.
      _renameHelper.updateName(elem.getOperationCollection(), elem, newCADID, true);
   }

   /**
    * Sets whether the model names can be changed silently.  
    * <p>If the value is true, no prompting will be shown while changing an item in TC.<p>
    * <p>affact behavior of <code>promptCanRename</code>.</p>
    * @param changeModelNameSilently
    */
   public void canchangeModelNameSilently(boolean changeModelNameSilently)
   {
      _changeModelsNameSilently = changeModelNameSilently;
   }

   private void setItemIDValidation(boolean doValidation)
   {
      // Once false, item id validation stays off for every later call on this instance.
      _validateItemIDs = doValidation;
   }

   private boolean isModelRenameRequired(boolean hasItemIdChanged, OperationElement elem, String newModelName)
   {
      // True when the id changed, or when a user exit is present and gave a non-empty name that
      // differs from the current one, ignoring case. For example, with no id change, a user-exit
      // name "BRACKET" for model "bracket" gives false.
      boolean result = false;
      String oldModelName = elem.getCADIdentifier().getCADName();
      if (!hasItemIdChanged && (!_userExitMethodPresent || ObjectUtil.isEmpty(newModelName)
               || oldModelName.equalsIgnoreCase(newModelName)))
      {
         return result;
      }
      // A true result also marks the element's dataset state in PDM as unknown.
      SOAInfo info = (SOAInfo) elem.getPDMInfo();
      info.setDatasetInPDMUnknown();
      return true;
   }

   protected void clearOperationFlag(OperationElement[] elems, String[] oldIDs, String[] newIDs)
   {
      // Flags are cleared only when all three arrays have the same length and the id differs
      // ignoring case; a length mismatch clears nothing.
      if (oldIDs != null && newIDs != null && elems.length == oldIDs.length && elems.length == newIDs.length)
      {
         for (int i = 0; i < elems.length; i++)
         {
            if (!oldIDs[i].equalsIgnoreCase(newIDs[i]))
            {
               elems[i].clearOperationFlags();
            }
         }
      }
   }

   protected void clearOperationFlag(OperationElement[] elems, MultiFieldKeyID[] oldMfkIDs,
                                     MultiFieldKeyID[] newMfkIDs)
   {
      // Same rule for multi-field keys, compared with equals.
      if (oldMfkIDs != null && newMfkIDs != null && elems.length == oldMfkIDs.length
               && elems.length == newMfkIDs.length)
      {
         for (int i = 0; i < elems.length; i++)
         {
            if (!oldMfkIDs[i].equals(newMfkIDs[i]))
            {
               elems[i].clearOperationFlags();
            }
         }
      }
   }

   protected CADIdentifier getModelCADIdentifier(OperationElement opElem)
   {
      // Overridable, so subclasses can name a different model in prompts and conflict handling.
      return opElem.getCADIdentifier();
   }

   protected boolean canDisplayConflictingModelNameAlert(OperationElement opElem, CADIdentifier newCADID)
   {
      // Overridable; false ends the conflict loop in updateIDs and keeps the conflicting name.
      return true;
   }

   protected void resetOldItemRevision(SOAInfo info)
   {
      info.setOldItemRevision(null);
   }

   /**
    * Hook method telling whether the multi-field key id of the element is
    * the same as before the change.
    * 
    * @param operationElement element whose multi-field key id has been changed
    */
   protected boolean isMutliFieldKeyIDSameAsInitial(OperationElement operationElement)
   {
      return false;
   }

   /**
    * Hook method telling whether the item id of the element is the same as
    * before the change.
    * 
    * @param operationElement element whose item id has been changed
    */
   protected boolean isItemIdSamAsInitial(OperationElement operationElement)
   {
      return false;
   }

   /**
    * updates the item revision to how it was prior to renaming
    */
   protected void setOriginalItemRevId(OperationElement operationElement) throws CADPDMException
   {
   }

   protected void updateElemsReferences()
   {
      ServiceManager sm = ServiceManagerHolder.get();
      AlertHandler ah = sm.getAlertHandler();
      try
      {
         // References are updated for all recorded identifiers; failures are shown, not thrown, so
         // the follow-up steps still run.
         _renameHelper.updateReferences(getOperationCollection(),  _changedItemIDCollection);
      }
      catch (Exception e)
      {
         ah.alert(e, MSG_FAIL);
      }
   }
    
   /**
    * For configurations whose master has been changed, checks whether the
    * top-level Teamcenter dataset differs from the CAD generic's dataset and
    * updates the info accordingly.
    */
   public void updateConfigurationSOAInfoOnDocumentRename()
   {
      // For each non-master element, the master's current identifier is mapped back to its old
      // one, and the dataset names are compared only if that old identifier was recorded as
      // changed.
      OperationCollection c = getOperationCollection();
      for (Iterator iter = c.getIterator(); iter.hasNext();)
      {
         OperationElement elem = (OperationElement) iter.next();
         if(!elem.isMaster())
         {
            OperationElement masterElem = c.getMaster(elem);
            CADIdentifier cadId = masterElem.getCADIdentifier();
            Map idMap = _renameHelper.getCADIdentifierMapReversed();
            CADIdentifier oldCadId = (CADIdentifier) idMap.get(cadId);
            if(_changedItemIDCollection.contains(oldCadId))
            {
               CADIdentifier newCadId = _renameHelper.getToBeRenamedCadIdentifier(elem);
               SOAInfo topCADGenericInfo = (SOAInfo) masterElem.getPDMInfo();
               String topCADGenericDatasetName = topCADGenericInfo.getDatasetName();
               
               SOAInfo[] soaInfo = new SOAInfo[1];
               soaInfo[0] = (SOAInfo)elem.getPDMInfo();
               try
               {
                  PDMIdentifier[] topTeamcenterGenericIds = SOARelationHelper.getMasterPDMIdentifiers(soaInfo);
                  if(topTeamcenterGenericIds[0] != null)
                  {
                     PDMIdentifier topTeamcenterGenericId = topTeamcenterGenericIds[0];
                     String topTeamcenterDatasetName = ((IManIdentifier)topTeamcenterGenericId).getDatasetName();
                     if(topCADGenericDatasetName != null && topTeamcenterDatasetName != null)
                     {
                        // Different names, ignoring case, set the associated-to-different-document
                        // flag to false; equal or missing names leave it unchanged.
                        if(!(topCADGenericDatasetName.equalsIgnoreCase(topTeamcenterDatasetName)))
                        {
                           elem.getPDMInfo().setConfAssociatedToDifferentDocInTC(false);
                        }
                     }
                  }
               }
               catch (CADPDMException e)
               {
                  LogHolder.debug("Error getting top Teamcenter Document Id for configuration:" +elem.getCADIdentifier());
               }
            }      
         }
      }
   }

   /**
    * Revalidate the MultiFiledKeyID after a descriptor change, by setting descripter prop values
    * on fieldValues
    * @param elem
    * @throws CADPDMException
    */
   public void revalidateMfkForDescriptorChange(OperationElement elem) throws CADPDMException
   {
      MultiFieldKeyID mfkId = ((SOAInfo) elem.getPDMInfo()).getMultiFieldKeyID();
      // Only check-in elements with a multi-field key are revalidated.
      if(elem instanceof CheckInElement && !ObjectUtil.isEmpty(mfkId))
      {
         SOASaveAsInfo saveAsInfo = (SOASaveAsInfo) ((CheckInElement) elem).getSaveAsInfo();
         ItemRevision rev = saveAsInfo.getSaveAsItemRevision();
         MultiFieldKeyID oldMfkId = null;
         // The old key comes from the item of the save-as revision when there is one; otherwise
         // null is passed on.
         if(!ObjectUtil.isEmpty(rev))
         {
            Item item = SOAItemHelper.getExistingItem(rev);
            oldMfkId = SOAItemHelper.getExistingMFKID(item);
         }
         SaveActionState action = saveAsInfo.getActionState();
         
         SaveActionFilterCondition filterCond = SOAServiceManagerHolder.get().getSOASaveActionFilterManager().getFilter(action);
         Descriptor descr = filterCond.getDescriptor();
         // Revise descriptors skip the revalidation.
         if(!descr.isReviseDescriptor())
         {
            PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem); 
            mfkId.revalidateMfkForDescriptorChange(oldMfkId, pdh);
         } 
      }
   }
}
