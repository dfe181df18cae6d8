/*
 * Assigns and switches item revision IDs for CAD operation elements through the SOA PDM services,
 * and reports problems through the service manager's alert handler. There are two paths. The
 * change path sends new IDs through SOAIDMediator.changeItemRevisionIDs. The select path points an
 * element at an existing revision and keeps the switch only if a dataset is found there; otherwise
 * it restores the old ID and PDM info. Each helper instance remembers the last ID applied per item
 * key, and later calls use that to carry the same ID to other elements of the same item in the
 * collection. Static methods apply the collection's revision rule to roots and rebuild
 * dependencies of an obsolete checkout collection. Public entry points catch exceptions and report
 * them with MSG_FAIL instead of throwing.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.services.strong.cad.StructureManagementService;
import com.teamcenter.services.strong.cad._2007_06.StructureManagement;
import com.teamcenter.services.strong.core._2013_05.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AbstractOperationElement;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ReferenceOperationCollection;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.RevisionIDOptions;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOADependencyCollector;
import com.solneno.cadpdm.soa.SOAExceptionHelper;
import com.solneno.cadpdm.soa.SOAIDMediator;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAItemIDValidator;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.cadpdm.soa.SOAPropertyPolicyManager;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOASaveActionFilterCondition;
import com.solneno.cadpdm.soa.SOASaveActionManager;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class SOARevIDHelper
{
  /**
   * Resource-bundle keys for the dialog button labels; promptContinueInvalidRevID resolves them
   * through the service manager's bundle before showing them.
   */
  private static final String LABEL_YES =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.lblYes";
  private static final String LABEL_YESALL =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.lblYesAll";
  private static final String LABEL_NO =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.lblNo";
  private static final String LABEL_NOALL =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.lblNoAll";
  private static final String LABEL_CANCEL =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.lblCancel";
  /**
   * MSG_MISSING and MSG_MISSING_DETAIL take the requested revision ID as their one argument and
   * head the list of models left on their old revision.
   */
  private static final String MSG_MISSING =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.msgMissing";
  private static final String MSG_MISSING_DETAIL =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.msgMissingDtl";
  private static final String MSG_MODIFIED =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.msgModified";
  private static final String MSG_SELECT_ITEM =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.msgSelItem";
  private static final String MSG_SELECT_ITEM_DETAIL =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.msgSelItemDtl";
  private static final String MSG_INVALID =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.msgInvalid";
  private static final String MSG_FAIL =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.msgFail";
  private static final String MSG_SKIP_REVISE =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.msgSkipRevise";
  private static final String MSG_SKIP_REVISE_DETAIL =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.msgSkipReviseDtl";
  /**
   * Key shown by selectRevID when canRevisionChange refuses the switch; it lives under another
   * dialog's key namespace in the same bundle.
   */
  private static final String MSG_ACTIVE_MODEL_REV_CANNOTCHANGE =
    "com.solneno.ipemsoa.gui.UpdateSessionDialog.msgUpdateModelActiveModelRevCannotChange";
  private static final String MSG_REVISION_ID_ASSIGN_FAIL =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.msgRevIdAssignFail";
  private static final String MSG_REVISION_ID_ASSIGN_FAIL_SINGLE =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.msgRevIdAssignFailSingle";
  private static final String MSG_REVISION_ID_ASSIGN_FAIL_DETAILS =
    "com.solneno.cadpdm.soa.gui.SOARevIDHelper.msgRevIdAssignFailDtl";
  /**
   * Column header key passed to every ListPrinter built here, so each model list shows a single
   * model column.
   */
  private static final String LBL_COLUMN_MODEL =
    "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
  // Item key -> revision ID most recently assigned within that item
  private Map _mfkIDMap = new HashMap();
  
  /**
   * Starts at PROMPT and becomes ALWAYS once the user picks "Yes to all". Any other value makes
   * canContinueInvalidRevID log and cancel.
   */
  private Approval _canContinueInvalidRevID = Approval.PROMPT;
  private CheckOutCollection _cadOC = null;
  
  /**
   * Cleared only by selectRevID when canRevisionChange refuses; nothing here sets it back, so once
   * false it stays false for this helper.
   */
  private boolean _isOperationColModified = true; 
  
  public boolean isOperationCollectionModified()
  {
    return _isOperationColModified;
  }
  
  /**
   * Button index 0 continues this once. Index 1 also stores ALWAYS so later invalid IDs skip the
   * dialog. Any other index, such as Cancel or a closed dialog, throws UserCancelException. The
   * method never returns false.
   */
  protected boolean promptContinueInvalidRevID(String invalidID,
                                               String details)
    throws UserCancelException
  {
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();
    
    String msg = StringUtil.replace(sm.getResourceBundle(), MSG_INVALID,
      new String[] { invalidID });
    String[] buttons = new String[]
    {
      rb.getString(LABEL_YES),
      rb.getString(LABEL_YESALL),
      rb.getString(LABEL_CANCEL)
    };
    
    // The dialog uses ERROR severity, and the details text goes in the expandable part next to the
    // message built from MSG_INVALID.
    int b = sm.getAlertHandler().confirmMessage(AlertHandler.ERROR,
      msg, details, buttons);
    switch (b)
    {
    case 0:
      break;
    case 1:
      _canContinueInvalidRevID = Approval.ALWAYS;
      break;
    default:
      throw new UserCancelException();
    }
    return true;
  }
  
  /**
   * Has two outcomes: it returns true or it throws UserCancelException. With ALWAYS, the details
   * are only logged as a warning. With PROMPT, the dialog decides. Any other approval value logs
   * the details and cancels.
   */
  protected boolean canContinueInvalidRevID(String invalidID,
                                            String details)
    throws UserCancelException
  {
    switch (_canContinueInvalidRevID.getInt())
    {
    case Approval.ALWAYS_INT:
      if (!ObjectUtil.isEmpty(details))
        LogHolder.log(Log.WARNING, details);
      break;
    case Approval.PROMPT_INT:
      {
        promptContinueInvalidRevID(invalidID, details);
        break;
      }
    default:
      if (!ObjectUtil.isEmpty(details))
        LogHolder.log(Log.WARNING, details);
      throw new UserCancelException();
    }
    return true;
  }
  
  /**
   * Returns the ID last stored by rememberNewID for the element's item key. The result is null if
   * that item was never changed through this helper or if its key cannot be read; a failed lookup
   * is logged at debug level only.
   */
  private String lookUpNewID(OperationElement elem)
  {
    String result = null;
    try
    {
      MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
      result = (String)_mfkIDMap.get(mfkID);
    }
    catch (CADPDMException e)
    {
      LogHolder.debug("Cannot look up new revision ID for ", elem);
      LogHolder.log(Log.DEBUG, e);
    }
    return result;
  }
  
  /**
   * Overwrites any earlier ID for the same item key, so the map holds the latest assignment. An
   * element with no resolvable key is skipped silently.
   */
  private void rememberNewID(OperationElement elem,
                             String newID)
  {
    try
    {
      MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
      if (mfkID != null)
        _mfkIDMap.put(mfkID, newID);
    }
    catch (CADPDMException e)
    {
      LogHolder.debug("Cannot remember new revision ID for ", elem);
      LogHolder.log(Log.DEBUG, e);
    }
  }
  
  /**
   * Single-element form of the batch change; returns whether this element's ID was actually sent
   * to the mediator.
   */
  protected boolean updateIDForChange(OperationElement elem,
                                      String newID)
    throws CADPDMException
  {
    OperationElement[] elems = new OperationElement[] { elem };
    String[] newIDs = new String[] { newID };
    return updateIDForChange(elems, newIDs)[0];
  }
  
  /**
   * newIDs must match elems in length and hold no nulls, because newIDs[i] is the receiver of
   * equalsIgnoreCase. Example: old IDs "A", "B", "C" and new IDs "B", "b", "D" where C may not
   * change give result [true, false, false]. Then nNeedChange is 1, and one mediator call receives
   * only the first element.
   */
  protected boolean[] updateIDForChange(OperationElement[] elems,
                                        String[] newIDs)
    throws CADPDMException
  {
    int n = elems.length;
    boolean[] result = new boolean[n];
    int nNeedChange = 0;
    for (int i = 0; i < n; i ++ )
    {
      String oldID = SOAItemHelper.getExistingRevID(elems[i]);
      if (newIDs[i].equalsIgnoreCase(oldID))
        result[i] = false;
      else if (!SOAItemHelper.canChangeRevID(elems[i], newIDs[i]))
        result[i] = false;
      else
      {
        LogHolder.debug("Changing ", elems[i], " revision ID from ", oldID,
          " to ", newIDs[i]);
        result[i] = true;
        nNeedChange ++ ;
      }
    }
    if (nNeedChange != 0)
    {
      OperationElement[] toChange = null;
      String[] revIDs = null;
      // When every element needs a change, the caller's arrays go to the mediator as they are and
      // no compacted copy is built.
      if (nNeedChange == n)
      {
        toChange = elems;
        revIDs = newIDs;
      }
      else
      {
        // Compacts the flagged elements in their original order, so toChange[j] and revIDs[j] stay
        // paired.
        toChange = new OperationElement[nNeedChange];
        revIDs = new String[nNeedChange];
        int j = 0;
        for (int i = 0; i < n; i ++ )
        {
          if (result[i])
          {
            toChange[j] = elems[i];
            revIDs[j] = newIDs[i];
            ++ j;
          }
        }
      }
      ServiceManager sm = ServiceManagerHolder.get();
      SOAIDMediator m =
        (SOAIDMediator)sm.getMediator(SOAIDMediator.class);
      // All changes go out in one mediator call, and IDs are remembered only after it returns. If
      // it throws, nothing is remembered and the exception reaches the caller.
      m.changeItemRevisionIDs(toChange, revIDs);
      for (int j = 0; j < nNeedChange; ++ j)
      {
        rememberNewID(toChange[j], revIDs[j]);
      try
      {
        // A stamp failure is logged and swallowed, so the remaining elements still get remembered
        // and stamped.
        sm.getSynchronizationHandler().updateStamps(toChange[j], null);
      }
      catch (CADPDMException e)
      {
        LogHolder.debug("Error updating stamps after changing revision in ",
          toChange[j], " ", e);
      }
    }
  }
  return result;
  }
  
  /**
   * Switches one element to an existing revision. It returns false without changes when the ID is
   * already current, ignoring case. It also returns false after reverting both the ID and the PDM
   * info when the new revision has no dataset for the model. On success it marks relations
   * obsolete, locks the revision, recomputes the operand, remembers the ID, sets the save action
   * for check-in and refreshes stamps.
   */
  protected boolean updateIDForSelect(OperationElement elem,
                                      String newID)
    throws CADPDMException
  {
    String oldID = SOAItemHelper.getExistingRevID(elem);
    // The snapshot is taken before any change so the revert below can restore the PDM info exactly
    // as it was.
    SOAInfo oldInfo = (SOAInfo)ServiceManagerHolder.get().newPDMInfo();
    oldInfo.copyFrom(elem.getPDMInfo());
    if (newID.equalsIgnoreCase(oldID))
      return false;
    SOAIDMediator m = (SOAIDMediator)ServiceManagerHolder.get().getMediator(
      SOAIDMediator.class);
    m.changeItemRevisionID(elem, newID);
    OperationElement[] elems = new OperationElement [] { elem };
    SOADatasetHelper.findExistingDatasets(elems);
    ServiceManager sm = ServiceManagerHolder.get();
    // In sync operations the instance or generic setting is adjusted from the datasets just found,
    // before the dataset check decides whether to keep the switch.
    if (sm.getOperationType().getInt() == OperationType.SYNC_INT)
      SOADatasetHelper.setInstanceOrGeneric(elems);
    // Revert when the selected revision has no dataset for this model
    if (SOADatasetHelper.getExistingDataset(elem) == null)
    {
      m.changeItemRevisionID(elem, oldID);
      elem.getPDMInfo().copyFrom(oldInfo);
      return false;
    }
    if (elem instanceof CheckOutElement)
    {
      ((CheckOutElement)elem).setObsoleteRelations(true);
      OperationCollection c = elem.getOperationCollection();
      if (c != null)
        ( (SOACheckOutCollection)c).getLockedRevisions().lock(elem);
    }
    updateOperand(elem);
    rememberNewID(elem, newID);
    if (sm.getOperationType().isCheckIn())
    {
      SOASaveActionManager actionMgr = SOAServiceManagerHolder.get().getSOASaveActionManager();
      actionMgr.setSaveActionOnElem(elem);
    }
    try
    {
      Registry r = sm.getRegistry();
      Registry.PurgeMemo memo = r.newPurgeMemo();
      sm.getSynchronizationHandler().updateStamps(elem, memo);
    }
    catch (CADPDMException e)
    {
      LogHolder.debug("Error updating stamps after changing revision in ",
        elem, " ", e);
    }
    return true;
  }
  
  /**
   * The operand flag simply mirrors whether the PDM handler currently allows check-in of the
   * element.
   */
  protected void updateOperand(OperationElement elem)
    throws CADPDMException
  {
    PDMOperationHandler pdm =
      ServiceManagerHolder.get().getPDMOperationHandler();
    if (pdm.canCheckIn(elem))
      elem.setOperand(true);
    else
      elem.setOperand(false);
  }
  
  /**
   * Spreads remembered IDs across the collection: each element whose item has an entry in the map
   * gets that ID through updateIDForChange. Elements already at that ID return false there and are
   * left alone. In check-in, elements whose save-action filter rejects the revision-ID attribute
   * are skipped.
   */
  protected void updateOthersInItem(OperationCollection c)
    throws CADPDMException
  {
    ServiceManager sm = ServiceManagerHolder.get();
    PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
    // Attribute name used to ask each save-action filter whether the revision ID of an element may
    // be changed.
    SOAAttributeName pdmName = new SOAAttributeName(
      SOAAttributeName.ITEM_REVISION_ID.getString());
    for (Iterator iter = c.getIterator(); iter.hasNext(); )
    {
      OperationElement elem = (OperationElement)iter.next();
      String newID = lookUpNewID(elem);
      if (newID != null)
      {
        if (sm.getOperationType().isCheckIn())
        {
          SOASaveActionFilterCondition filter =
            (SOASaveActionFilterCondition)pdmOH.getSaveActionFilter(elem);
          if (!filter.evaluate(elem, pdmName))
            continue;
        }
        if (updateIDForChange(elem, newID))
          updateOperand(elem);
      }
    }
  }
  
  
  /**
   * Applies one typed ID. When auto-rename validation is on, the server may replace the ID or
   * reject it; a null result leaves everything unchanged. If the ID is applied, other elements of
   * the same item follow through updateOthersInItem. A user cancel is dropped silently, and other
   * failures raise the MSG_FAIL alert.
   */
  public void changeRevID(OperationElement elem ,String newID)
  {
	  try
	  {
		  // Elements that may not change revision are ignored without any message.
		  if(!SOAItemHelper.canChangeRevID(elem))
		  return;

		  SOAConfig icfg = (SOAConfig)ServiceManagerHolder.get().getConfig();

		  String[] modifiedID = new String[]{newID};
		  if(icfg.getIManAutoRenameValidate())
		  {
			  modifiedID = validateRevID(new OperationElement[]{elem},modifiedID);
		  }

		  if(modifiedID[0] != null)
		  {
			  newID = modifiedID[0];

			  if (updateIDForChange(elem, newID))
			  {
				  updateOperand(elem);
				  OperationCollection c = elem.getOperationCollection();
				  if (c != null)
					  updateOthersInItem(c);
			  }
		  }	  
	  }
	  catch (UserCancelException e)
	  {
	  }
	  catch (Exception e)
	  {
		  ServiceManagerHolder.get().getAlertHandler().alert(e, MSG_FAIL);
	  }
  }
  
  /**
   * Splits the iterated elements into those allowed to change and accepted by their save-action
   * filter, and those to skip. Server-generated IDs are assigned to the first group in one batch,
   * and the skipped models are listed in an INFO alert afterwards.
   */
  public void changeRevID(Iterator iter)
  {
    try
    {
      PDMOperationHandler pdmOH =
      	ServiceManagerHolder.get().getPDMOperationHandler();
        
      List needNewRevId = null;
      List skipNewRevId = null;
      OperationCollection oc = null;
      
      SOAAttributeName pdmName = new SOAAttributeName(
        SOAAttributeName.ITEM_REVISION_ID.getString());
      while (iter.hasNext())
      {
        OperationElement elem = (OperationElement)iter.next();
        SOASaveActionFilterCondition filter =
          (SOASaveActionFilterCondition)pdmOH.getSaveActionFilter(elem);
        if (SOAItemHelper.canChangeRevID(elem)
            &&
            filter.evaluate(elem, pdmName))
        {
          if (needNewRevId == null)
             needNewRevId = new ArrayList();
          needNewRevId.add(elem);
        }
        else
        {
          if (skipNewRevId == null)
            skipNewRevId = new ArrayList();
          skipNewRevId.add(elem);
        }
      }
      
      if (!ObjectUtil.isEmpty(needNewRevId))
      {
         OperationElement[] elems = 
            new OperationElement[needNewRevId.size()];
         needNewRevId.toArray(elems);
         // IDs are generated from the list in its own order, so newIDs[i] lines up with elems[i]
         // copied from the same list.
         String[] newIDs = SOAItemHelper.generateNewRevIDs(needNewRevId);
         boolean[] updated = updateIDForChange(elems, newIDs);
         int n = needNewRevId.size();
         for (int i = 0; i < n; i ++ )
         {
           if (updated[i])
            {
               updateOperand(elems[i]);
               // Only the collection of the first changed element is kept for the propagation and
               // save-action reset below.
               if (oc == null)
                  oc = elems[i].getOperationCollection();
            }
         }
      }
      
      if (oc != null)
      {
         updateOthersInItem(oc);
         // Save actions of the whole collection are recomputed after the propagation, so they see
         // the final IDs.
         pdmOH.setSaveAction(oc, null);
      }
      
      if (skipNewRevId != null)
      {
        MessagePrinter mp = new ListPrinter(MSG_SKIP_REVISE_DETAIL,
         skipNewRevId, new String[] { LBL_COLUMN_MODEL });
        ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.INFO,
         MSG_SKIP_REVISE, mp);
      }
    }
    catch (Exception e)
    {
      ServiceManagerHolder.get().getAlertHandler().alert(e, MSG_FAIL);
    }
  }
  
  
  /**
   * Switches one element to an existing revision chosen by the user. Sync roots outside SWIM are
   * refused with an INFO alert. After a successful switch, other models of the item may follow the
   * same ID after confirmation. Those without a dataset at that revision are listed in a warning.
   * For the listed operation types, an obsolete collection then has its dependencies rebuilt.
   */
  public void selectRevID(OperationElement elem ,String newID)
  {
	  try
	  {
		  ServiceManager sm = ServiceManagerHolder.get();
		  if (!canRevisionChange(elem)) {
			  _isOperationColModified = false;
			  sm.getAlertHandler().alert(AlertHandler.INFO, MSG_ACTIVE_MODEL_REV_CANNOTCHANGE);
			  return;
		  }
		  if (updateIDForSelect(elem, newID))
		  {
			  OperationCollection c = elem.getOperationCollection();
			  if (c != null)
			  {
				  CADIdentifier cadID = elem.getCADIdentifier();
				  Collection others = null;
				  for (Iterator iter = c.getIterator(); iter.hasNext(); )
				  {
					  OperationElement elemOther =
						  (OperationElement)iter.next();
				// A non-null lookup matches the item just selected, and also any item given an ID
				// earlier by this helper, since the map keeps all past entries.
				if (lookUpNewID(elemOther) != null)
				{
					CADIdentifier cadIDOther = elemOther.getCADIdentifier();
					if (!cadID.equals(cadIDOther))
					{
						if (others == null)
							others = new ArrayList();
						others.add(elemOther);
					}
				}
				  }

						// The prompt is shown only when at least one other model qualifies;
						// promptSelectOthersInItem may answer from configuration without a dialog.
						if (!ObjectUtil.isEmpty(others)
						&& promptSelectOthersInItem(elem, newID, others))
				{
					Collection unchanged = null;
					for (Iterator iter = others.iterator(); iter.hasNext(); )
					{
						OperationElement elemOther =
							(OperationElement)iter.next();
						if (!updateIDForSelect(elemOther, newID))
						{
							if (unchanged == null)
								unchanged = new ArrayList(others.size());
							unchanged.add(elemOther);
						}
					}
							if (!ObjectUtil.isEmpty(unchanged))
					{
						ResourceBundle rb = sm.getResourceBundle();

						String[] args = new String[] { newID };
						String msg = StringUtil.replace(rb, MSG_MISSING, args);
						String dtl = StringUtil.replace(rb,
								MSG_MISSING_DETAIL, args);
						MessagePrinter mp = new ListPrinter(dtl, unchanged,
								new String[] { LBL_COLUMN_MODEL });
						sm.getAlertHandler().alert(AlertHandler.WARNING, msg, mp);
					}                               
				}
			  }
			// In manager operations the switched element is no longer an operand.
			if (sm.getOperationType().isManager())
				elem.setOperand(false);            
		  }
		  OperationType opType = sm.getOperationType();
		// Only sync operations that are not directory syncs, checkout, UDF, assemble-component and
		// insert rebuild dependencies; the cast below requires these collections to be
		// CheckOutCollections.
		if ( (opType == OperationType.SYNC
				&& !sm.getOperationSubType().isSyncDir())
				|| (opType == OperationType.CHECKOUT)
				|| (opType == OperationType.UDF)
				|| (opType == OperationType.ASSEMBLE_COMP)
				|| (opType == OperationType.INSERT)
				)
		  {   
			  CheckOutCollection co  = (CheckOutCollection) (elem.getOperationCollection());
			  if (co.isObsolete())
			  {
				  // The shared BOM dependency map is emptied first, so the rebuild collects from
				  // scratch.
				  SOADependencyCollector.getBOMDependenciesMap().clear();
				  updateDependencies(co);
			  }
		  }
	  }
	  catch (Exception e)
	  {
		  ServiceManagerHolder.get().getAlertHandler().alert(e, MSG_FAIL);
	  }
  }


  /**
   * Returns false only for a root of its collection during a sync that is not running under SWIM.
   * Every other case, including an element with no collection, may change.
   */
  public boolean canRevisionChange(OperationElement elem)
  {
    boolean result = true;
    ServiceManager sm = ServiceManagerHolder.get();

    // Outside SWIM, a root of a sync collection keeps its revision
    if (!sm.isSwim() && sm.getOperationType().isSync())
    {
    	OperationCollection c = elem.getOperationCollection();
    	if (c != null && c.containsRoot(elem.getCADIdentifier())) { 
    		result = false;
    	}
    }
    return result;
  }

  
  /**
   * Decides whether other models of the item follow the new ID. ALWAYS answers yes and NEVER
   * answers no; PROMPT asks, and only the first button counts as yes. Any other approval value
   * answers no. If the item key cannot be read, the message is built with a null key argument.
   */
  protected boolean promptSelectOthersInItem(OperationElement elem,
                                             String newID,
                                             Collection others)
  {
    boolean result = false;
    ServiceManager sm = ServiceManagerHolder.get();
    SOAConfig icfg = (SOAConfig)sm.getConfig();
    switch (icfg.getIManAutoReviseItem().getInt())
    {
      case Approval.ALWAYS_INT:
        result = true;
        break;
      case Approval.PROMPT_INT:
      {
        AlertHandler ah = sm.getAlertHandler();
        ResourceBundle rb = sm.getResourceBundle();
        String[] buttons =
          new String[] { LABEL_YES, LABEL_NO };
        String mfkID = null;
        try
        {
          // The item key is shown lowercased in the message and its details.
          mfkID = SOAItemHelper.getExistingMFKID(elem).toString().toLowerCase();
        }
        catch (CADPDMException e)
        {
          LogHolder.debug("Error getting item ID from ", elem);
          LogHolder.log(Log.DEBUG, e);
        }
        String[] args =
          new String[] { mfkID, newID };
        String msg = StringUtil.replace(rb, MSG_SELECT_ITEM, args);
        String dtl = StringUtil.replace(rb, MSG_SELECT_ITEM_DETAIL, args);
        MessagePrinter mp = new ListPrinter(dtl, others,
          new String[] { LBL_COLUMN_MODEL });
        result = ah.confirm(AlertHandler.INFO, msg, mp, buttons) == 0;
        break;
      }
      case Approval.NEVER_INT:
        result = false;
        break;
      default:
        break;
    }
    return result;
  }
  
    
  /**
   * The obsolete flag is cleared before the rebuild starts.
   */
  public void updateDependencies(CheckOutCollection co)
    throws CADPDMException, UserCancelException, UserPauseException
  {
    CheckOutCollection c = co;
    c.setObsolete(false);
    updatePDMDependencies(c);
    
  }


  /**
   * Rebuilds dependencies of a checkout collection. The filter clears relations of the matched
   * elements and returns null for them, or returns the element otherwise. Elements not in the PDM
   * are then dropped. If anything remains, the revision rule is applied to the processing roots,
   * and addFromPDM runs under a monitor.
   */
  public void updatePDMDependencies(CheckOutCollection c)
  throws CADPDMException, UserCancelException, UserPauseException
{
	boolean updateNeeded = false;
	ServiceManager sm = ServiceManagerHolder.get();
	OperationType opType = sm.getOperationType();
	// The root-drawing set is read before filtering and cleared right after, so it affects only
	// this rebuild.
	final Collection drwAsRoots =SOADependencyCollector.getRootDrawings();
	ArrayList processRoots=new ArrayList();
	sm.getCADOperationHandler();
	ArrayList collCadIds=new ArrayList();
	Iterator itr=c.getIterator();
	while(itr.hasNext())
	{
		OperationElement ope=(OperationElement)itr.next();
		if(ope!=null)
			collCadIds.add(ope.getCADIdentifier());
	}
	
		// Drop relations of roots (except drawing roots) so dependencies are re-collected
		updateNeeded = c.removeAll(new ObjectFilter() {
		public Object filter(Object obj)
		{
			OperationElement elem = (OperationElement)obj;
			// With the GRM dependency action, every element of type ASM, PRT, JT, sldasm or sldprt
			// (any case) loses all relations, not only roots.
			if (c.getDependencyAction().isAddGRM())
			{
				CADIdentifier cid = elem.getCADIdentifier();
				String type = cid.getCADType().getString();
				if (type.equalsIgnoreCase("ASM") || type.equalsIgnoreCase("PRT")
						|| type.equalsIgnoreCase("JT")
						|| type.equalsIgnoreCase("sldasm")
						|| type.equalsIgnoreCase("sldprt"))
				{
					elem.setAllRelations(false);
					obj = null;
				}
			}
			else if (c.containsRoot(elem.getCADIdentifier()))
			{
				if (! drwAsRoots.contains(elem.getCADIdentifier()) )
				{
					elem.clearRelations();
					obj = null;
					try{
					if(sm.isSwim()
							&& opType == OperationType.SYNC )
					{
						// Only SWIM sync operations collect processing roots. For other operations
						// processRoots stays empty, and applyRuleToRoots returns at once.
						identifyProcessingRoots(c, processRoots, elem);
					}
					}
					catch(CADPDMException e){
						LogHolder.debug("Error while getting the reference element", elem, " ", e);
					}
				}	
			}
			return obj;
		}
	});
	SOADependencyCollector.clearRootDrawings();
	removeFromPDMCollection(c);
	if (c.getSize() > 0)
	{

		SynchronizationHandler sh = sm.getSynchronizationHandler();
		OperationElementSimpleFilter f = c.getOperationFlagFilter();
		if (f == null)
		{
			// The parameter is always a CheckOutCollection, so a missing flag filter always falls
			// back to the checkout operand filter.
			if (c instanceof CheckOutCollection)
				f = sm.getFilterManager().getCheckOutOperandFilter();
		}
		// Runs before addFromPDM, so the add starts from the roots as reconfigured by the revision
		// rule.
		applyRuleToRoots(c, processRoots);
		InterruptibleOperation op = sh.addFromPDM(false, f, c);
		if (InterruptibleOperationHelper.executeOperationWithMonitor(op,c))            
			updateNeeded = true;
	}
}

	  /**
	   * Removes elements whose in-PDM state is FALSE; an UNKNOWN state is kept. Matches are
	   * collected first and removed after the loop, so the collection is not changed while it is
	   * being iterated.
	   */
	  private void removeFromPDMCollection(CheckOutCollection c)
	  {
		Collection modelsToRemove = new ArrayList();
		Iterator itr = c.getIterator();
		while (itr.hasNext())
		{
			OperationElement root = (OperationElement)itr.next();
			if (root.getPDMInfo().isInPDM() == ThreeState.FALSE)
				modelsToRemove.add(root);
		}
		if (!ObjectUtil.isEmpty(modelsToRemove))
			c.removeAll(modelsToRemove, null);
	}

	  /**
	   * Adds the element as a processing root unless the reference collection has a reference
	   * element for it. With no reference collection, the element is always added.
	   */
	  public void identifyProcessingRoots(CheckOutCollection c, ArrayList processRoots,OperationElement elem) 
	  throws CADPDMException
	{
		ReferenceOperationCollection r = c.getReferenceOperationCollection();
		boolean isElementLocked = false;
		if (r != null)
		{
			OperationElement ref = r.getReferenceElement(null, elem);
			if (ref != null)
				isElementLocked = true;

		}

		if (!isElementLocked)
			processRoots.add(elem);    
	}


	  /**
	   * Groups roots by their existing item and sends one configured-revision query per distinct
	   * item with the collection's rule. It moves each root to the configured revision unless it
	   * already holds that same revision object. Example: roots P1 and P2 on item X and P3 on item
	   * Y make two inputs. If Y resolves to P3's current revision, only P1 and P2 change. Roots
	   * without a dataset at the new revision are restored.
	   */
	  public static void applyRuleToRoots(CheckOutCollection c, ArrayList processRoots) 
	  throws CADPDMException
	{
		final HashMap itemToElemMap = new HashMap();
		int n = processRoots.size();	
		if (n == 0)
			return;
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		// The cast requires the collection to be an SOACheckOutCollection, which carries the
		// revision configuration.
		String ruleName = ( (SOACheckOutCollection)c).getSOARevConfiguration().
		getRevisionRuleName();
		RevisionRule rule =
			ssm.getSOARevisionRuleManager().getRevisionRule(ruleName);

		for (int i = 0; i < n; i ++ )
		{
			OperationElement elem = (OperationElement)processRoots.get(i); 
			ModelObject mo = SOAItemHelper.getExistingItem(elem);
			// Roots with no existing item are left out of the query and keep their revision.
			if ( (mo) != null)
			{
				ArrayList elemList = null;
				elemList = (ArrayList)itemToElemMap.get(mo);
				if (elemList == null)
					elemList = new ArrayList();
				elemList.add(elem);
				itemToElemMap.put(mo, elemList);
			}
		}
		StructureManagement.GetConfiguredItemRevisionInfo[] inputs =  new StructureManagement.GetConfiguredItemRevisionInfo[itemToElemMap.size()];
		Iterator iter = itemToElemMap.keySet().iterator();
		int counter = 0;
		while (iter.hasNext())
		{
			inputs[counter] = new StructureManagement.GetConfiguredItemRevisionInfo();
			inputs[counter].object = (ModelObject)iter.next();
			inputs[counter].revRule = rule;
			counter ++;
		}

		StructureManagementService sm = ssm.getStructureManagementService();
		SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();

		// The empty property policy applies only to this call; the default policy is set again
		// once it returns.
		ppm.setEmptyPropertyPolicy();
		StructureManagement.GetConfiguredItemRevisionResponse resp = sm.getConfiguredItemRevision(inputs);
		ppm.setDefaultPropertyPolicy();

		// Service errors are raised before the refresh and before any element is touched.
		SOAExceptionHelper.handleServiceError(resp.serviceData);
		SOARefreshManager rm = ssm.getSOARefreshManager();
		rm.refresh(resp.serviceData);

		Map cadIdOldpdmInfo = new HashMap();
		Map cadIdOldrevId = new HashMap();

		List elementList=new ArrayList();
		SOAIDMediator m = (SOAIDMediator)ServiceManagerHolder.get().getMediator(
		SOAIDMediator.class);
		for (int i = 0; i < resp.output.length; i ++ )
		{
			ModelObject key = resp.output[i].inputInfo.object;

			ItemRevision rev = resp.output[i].configuredItemRev;

			if (itemToElemMap.containsKey(key) && rev != null)
			{

				String newID = null;
				try
				{
					// The new ID must be loaded on the returned revision; otherwise the whole rule
					// application stops with a PDMException.
					SOAModelManagerHelper.assertPropertyLoaded(rev,
							"item_revision_id");
					newID = rev.get_item_revision_id();
				}
				catch (NotLoadedException e)
				{
					throw new PDMException("item_revision_id not loaded", e);
				}
				ArrayList elemList = (ArrayList)itemToElemMap.get(key);
				for (iter = elemList.iterator(); iter.hasNext(); )
				{
					OperationElement elem = (OperationElement)iter.next();
					OperationElement opElem = c.get(elem.getCADIdentifier());
					ItemRevision oldRev = SOAItemHelper.getExistingItemRev(opElem);
					String oldID = SOAItemHelper.getExistingRevID(elem);
					// The comparison is by object identity, so the same refreshed revision object
					// counts as unchanged and is skipped.
					if (oldRev == rev)
					{
						continue;
					}
					cadIdOldrevId.put(opElem.getCADIdentifier(), oldID);
					SOAInfo info = (SOAInfo)opElem.getPDMInfo(); 
					// A copy taken before the reset below, so a failed dataset lookup can restore it.
					SOAInfo oldInfo = (SOAInfo)ServiceManagerHolder.get().newPDMInfo();
					oldInfo.copyFrom(info);
					cadIdOldpdmInfo.put(opElem.getCADIdentifier(), oldInfo);
					// The info is reset and marked as unknown in the PDM before the new revision
					// and its ID are set, so nothing from the old revision remains.
					info.resetItemRevisionInfo();
					info.setItemRevisionInPDMUnknown();
					info.setIMANComponentItemRevision(rev);
					info.setNewItemRevision(newID);
					elementList.add(opElem);
				}     
			}     
		}     
		OperationElement[] elems=  new OperationElement[elementList.size()];
		elementList.toArray(elems);

		// One dataset lookup covers every element moved above.
		SOADatasetHelper.findExistingDatasets(elems);

		// Restores the old ID and PDM info of each moved element without a dataset. Stamps are
		// updated for every moved element, whether restored or not.
		for (int j=0; j<elems.length; j++)
		{
			if (SOADatasetHelper.getExistingDataset(elems[j] ) == null)
			{
				if (cadIdOldrevId.containsKey(elems[j].getCADIdentifier()) )
				{
					String oldRevID = (String)cadIdOldrevId.get(elems[j].getCADIdentifier()) ;

					m.changeItemRevisionID(elems[j] , oldRevID);
				}
				if (cadIdOldpdmInfo.containsKey(elems[j].getCADIdentifier() ))
				{
					SOAInfo oldpdmInfo = (SOAInfo)cadIdOldpdmInfo.get(elems[j].getCADIdentifier() );  
					elems[j].getPDMInfo().copyFrom(oldpdmInfo);    
				}       
			}
			try
			{
				ServiceManagerHolder.get().getSynchronizationHandler().updateStamps(elems[j], null);
			}
			catch (CADPDMException e)
			{
				LogHolder.debug("Error updating stamps after changing revision in ",
						elems[j], " ", e);
			}
		}
	}   
	
	  /**
	   * Drops roots reachable through relations from another root. Example: with roots A and B and
	   * a relation A to B, B is found under A, and only A stays a root. With one root or none the
	   * roots stay as they are.
	   */
	  public static void removeChildNodeAsRoot(CheckOutCollection c)
		{
			if (c.getSizeRoots() <= 1)
				return;
			
		
			List childElements = new ArrayList();
			List processedChildren = new ArrayList();
			Iterator itr = c.getIteratorRootOnly();
			while(itr.hasNext())
			{
				
				OperationElement ope = (OperationElement)itr.next();
				// A root already found as a child is not walked again; its subtree was covered
				// from the root that reached it.
				if (!processedChildren.contains(ope.getCADIdentifier()))
					checkChildrenRecursively(c, ope, null, childElements);
				for (Object object : childElements) {
					if (!processedChildren.contains(object))
						processedChildren.add(object);  
				}
				childElements.clear();
			}
			
			// Keep only roots that are not a child of another root
			List newRoots = new ArrayList();
			itr = c.getIteratorRootOnly();
			while(itr.hasNext())
			{
				OperationElement ope = (OperationElement)itr.next();
				if (!processedChildren.contains(ope.getCADIdentifier()))
					newRoots.add(ope.getCADIdentifier());  
			}
			
			c.setRoots(newRoots);
		}


		/**
		 * Depth-first walk starting at parent (childElement null on the first call), adding each
		 * child identifier once. Drawing types DRW and slddrw, matched exactly, are not descended.
		 * Meeting the starting root again returns from that level at once, so a cycle back to the
		 * root ends there. A child missing from the collection is looked up as null and ends its
		 * branch.
		 */
		private static void checkChildrenRecursively(CheckOutCollection c, OperationElement parent,  
		OperationElement childElement, Collection processedElement)
			{
				OperationElement elem = childElement;
				if (elem == null)
				elem = parent;  
				if (elem != null)
				{
					String type = elem.getCADIdentifier().getCADType().getString();
					CADRelation[] rels = elem.getRelations();
					if (!type.equals("DRW")
					&& !type.equals("slddrw") && rels != null)
					{
					for (int i = 0; i < rels.length; i++ )
					{
					CADIdentifier childID = rels[i].getChild();
					if (childID != null && ! processedElement.contains(childID) )
					{
					if (childID.compareTo(parent.getCADIdentifier()) == 0)
						 return;
				
					processedElement.add(childID);
					checkChildrenRecursively(c, parent, c.getAny(childID), processedElement);
					}
				}
				}
			}
		}

		/**
		 * Sets initial operand flags from what is open in the CAD session; a null session list
		 * leaves all flags unchanged. Masters not open become operands marked as new dependencies,
		 * and open masters are operands when their stamps match the PDM. Non-masters follow the
		 * state of their master. Non-master elements must be CheckOutElements because of the
		 * casts.
		 */
		public static void updateDefaultOperand(CheckOutCollection c)
		  throws CADPDMException
		{
		ServiceManager sm = ServiceManagerHolder.get();
		CADOperationHandler cad = sm.getCADOperationHandler();
		Collection openInSession = cad.getAllModelsInSession();
		if (openInSession == null)
			return;
		for (Iterator iter = c.getIterator(); iter.hasNext(); )
		{
			OperationElement elem = (OperationElement)iter.next();
			if (elem != null)
			{
				if (elem.isMaster())
				{
					if (! (openInSession.contains(elem.getCADIdentifier())))
					{
						elem.setOperand(true);
						((CheckOutElement)elem).setNewDependency(true);
					}
					else
					{
						elem.setOperand(elem.getPDMInfo().getStampInfo().
							isElementSameInPDM(elem));

					}
				}
				else
				{
					OperationElement masterElem = c.getMaster(elem);
					if (! (openInSession.contains(masterElem.getCADIdentifier())))
					{
						((CheckOutElement)elem).setNewDependency(true);
						elem.setOperand(true);
					}
					else
					{
						// With the master open, the dependent is marked as in CAD. It becomes an
						// operand outright when it is not itself open, and otherwise follows the
						// master's stamp comparison.
						elem.setInCAD(ThreeState.TRUE);
						if (! (openInSession.contains(elem.getCADIdentifier())))
							elem.setOperand(true);
						else
							elem.setOperand(masterElem.getPDMInfo().
								getStampInfo().isElementSameInPDM(masterElem));
					}
				}
			}
		}
	}

	/**
	 * Batch form of the select path. It switches all elements in one pass, then for each element
	 * switched, gathers other models of its item as the single form does. In check-in it also
	 * drops models whose save-action filter rejects the revision-ID attribute. Models that follow
	 * but lack a dataset are listed in a warning under that element's new ID.
	 */
	public void selectRevID(OperationElement[] elems,
			String[] newIDs)
	{
		try
		{
			ServiceManager sm = ServiceManagerHolder.get();
			PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
			boolean[] changed = updateIDForSelect(elems, newIDs);
			for (int i = 0; i < changed.length; i ++ )
			{
				if (changed[i])
				{
					OperationCollection c = elems[i].getOperationCollection();
					if (c != null)
					{
						CADIdentifier cadID = elems[i].getCADIdentifier();
						Collection others = null;
						Iterator iter =c.getIterator();
						
						
						SOAAttributeName pdmName = new SOAAttributeName(
								SOAAttributeName.ITEM_REVISION_ID.getString());
						
						while(iter.hasNext()){
							
							OperationElement elemOther = (OperationElement)iter.next();
							if (lookUpNewID(elemOther) != null)
							{
								CADIdentifier cadIDOther = elemOther.getCADIdentifier();
								
								if (sm.getOperationType().isCheckIn())
								{
							          SOASaveActionFilterCondition filter =
							            (SOASaveActionFilterCondition)pdmOH.getSaveActionFilter(elemOther);
							          if (!filter.evaluate(elemOther, pdmName))
							            continue;
								}
								
								if (!cadID.equals(cadIDOther) && !c.contains(cadIDOther))
								{
									if (others == null)
										others = new ArrayList();
									others.add(elemOther);
								}
							}
						}
						
						
						if (!ObjectUtil.isEmpty(others)
								&& promptSelectOthersInItem(elems[i], newIDs[i],
										others))
						{
							Collection unchanged = null;
							for (iter = others.iterator(); iter.hasNext(); )
							{
								OperationElement elemOther =
									(OperationElement)iter.next();
								if (!updateIDForSelect(elemOther, newIDs[i]))
								{
									if (unchanged == null)
										unchanged = new ArrayList(others.size());
									unchanged.add(elemOther);
								}
							}
							if (!ObjectUtil.isEmpty(unchanged))
							{
								ResourceBundle rb = sm.getResourceBundle();
								String[] args = new String[] { newIDs[i] };
								String msg = StringUtil.replace(rb, MSG_MISSING,
										args);
								String dtl = StringUtil.replace(rb,
										MSG_MISSING_DETAIL, args);
								MessagePrinter mp = new ListPrinter(dtl,
										unchanged,
										new String[] { LBL_COLUMN_MODEL });
								sm.getAlertHandler().alert(AlertHandler.WARNING, msg,
										mp);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			ServiceManagerHolder.get().getAlertHandler().alert(e, MSG_FAIL);
		}
	}
	
	/**
	 * Batch form of the change path. With validation on, any rejected ID makes it return false
	 * before any element changes. Otherwise each element gets its ID applied one at a time,
	 * followed by propagation to its collection and, in check-in, a save-action reset. It returns
	 * false only when validation rejects an ID.
	 */
	public boolean changeRevID(OperationElement[] elems,
			String[] newIDs)
	{
		boolean result = true;
		try
		{
			ServiceManager sm = ServiceManagerHolder.get();
			PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
			boolean[] changedRevIdsList = new boolean[elems.length];
			for(int i=0;i<elems.length;i++)
			changedRevIdsList[i]=SOAItemHelper.canChangeRevID(elems[i]);

			String[] newRevIDList = null; 
			SOAConfig conf = (SOAConfig)ServiceManagerHolder.get().getConfig();

			if(conf.getIManAutoRenameValidate()) {

				newRevIDList = validateRevID(elems,newIDs);  
					
				for( int i = 0;i< newRevIDList.length;i++ ){
					if(newRevIDList[i]==null){
						result = false;
						return result;
					}
				}
			}
	
			int j=0;

			for (j = 0;j < changedRevIdsList.length;j++)
			{
				changedRevIdsList[j] = true;
				if (changedRevIdsList[j] != false)
				{
					SOAConfig icfg = (SOAConfig)ServiceManagerHolder.get()
							.getConfig();
					String modifiedID = newIDs[j];
					if(icfg.getIManAutoRenameValidate())
					{
						modifiedID = newRevIDList[j];
					}
					if(modifiedID != null)
					{
						newIDs[j] = modifiedID;
						if (updateIDForChange(elems[j], newIDs[j]))
						{
							updateOperand(elems[j]);
							OperationCollection c = elems[j].getOperationCollection();
							if (c != null)
							{
								updateOthersInItem(c);

								if (sm.getOperationType().isCheckIn())
									pdmOH.setSaveAction(c, null);
							}
						}
					}
				}
			}	
		}

		catch (UserCancelException e)
		{
		}
		catch (Exception e)
		{
			ServiceManagerHolder.get().getAlertHandler().alert(e, MSG_FAIL);
		}
		return result;
	}
	
	/**
	 * Snapshots each element's ID and PDM info, switches those whose ID differs ignoring case, and
	 * runs one dataset lookup for all. Elements without a dataset are put back on their old ID and
	 * info. In check-in, save actions are set on every element in the array.
	 */
	protected boolean[] updateIDForSelect(OperationElement[] elems,String[] newID) throws CADPDMException
	{
		boolean[] result = new boolean[elems.length];
		String[] oldIdList = new String[elems.length];
		SOAInfo[] oldInfoList = new SOAInfo[elems.length];

		for (int i = 0;i < elems.length;i ++ )
		{
			oldIdList[i] = SOAItemHelper.getExistingRevID(elems[i]);
			oldInfoList[i] = (SOAInfo)ServiceManagerHolder.get().newPDMInfo();
			oldInfoList[i].copyFrom(elems[i].getPDMInfo());
			if (newID[i].equalsIgnoreCase(oldIdList[i]))
			result[i] = false;
			else 
			result[i] = true;
		}

		SOAIDMediator m = (SOAIDMediator)ServiceManagerHolder.get().getMediator(SOAIDMediator.class);
		for (int i = 0; i < elems.length; i ++ )
		{
			if(result[i])
			m.changeItemRevisionID(elems[i],newID[i]);
		}

		SOADatasetHelper.findExistingDatasets(elems);
		for (int i = 0;i < elems.length;i ++ )
		{
			result[i] = true;
			if (result[i] != false && SOADatasetHelper.getExistingDataset(elems[i]) == null)
			{
				m.changeItemRevisionID(elems[i], oldIdList[i]);
				elems[i].getPDMInfo().copyFrom(oldInfoList[i]);
				result[i] = false;
			}
		}
		for (int j = 0; j < elems.length; j++ )
		{
			// The operand is recomputed and the new ID remembered for every element not reverted
			// above.
			if (result[j] != false)
			{
				updateOperand(elems[j]);
				rememberNewID(elems[j], newID[j]);
			}        
		}
		ServiceManager sm = ServiceManagerHolder.get();
		if (sm.getOperationType().isCheckIn())
		{
			SOASaveActionManager actionMgr = SOAServiceManagerHolder.get().getSOASaveActionManager();
			for (int j = 0; j < elems.length; j++ )
				actionMgr.setSaveActionOnElem(elems[j]);
		}
		for (int j = 0; j < elems.length; j++ )
		{
			// Stamps are refreshed for every element not reverted above, each with its own purge
			// memo.
			if (result[j] != false)
			{
				try
				{
					Registry r = sm.getRegistry();
					Registry.PurgeMemo memo = r.newPurgeMemo();
					sm.getSynchronizationHandler().updateStamps(elems[j], memo);
				}
				catch (CADPDMException e)
				{
					LogHolder.debug("Error updating stamps after changing revision in ",
							elems[j], " ", e);
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Asks the server to validate each proposed ID in one call and returns an array of the same
	 * length. An entry is the accepted or server-modified ID, or null when invalid. Client IDs are
	 * 1-based strings, so element i is read back under key i+1. Example: three elements give keys
	 * "1" to "3"; if "2" fails, results[1] is null and one single-model alert names it.
	 */
	public  String[]  validateRevID (OperationElement[] elems, String[] newIDs)

	throws CADPDMException, UserCancelException
	{
		final int n = elems.length;

		String[] results =  new String[n];

		DataManagement.ValidateInput[] input = new DataManagement.ValidateInput[n];

		for (int i = 0; i < n; i ++ )
			{
		input[i] = new DataManagement.ValidateInput();
		String itemRevisionType = SOAItemHelper.getItemRevTypeString(elems[i]);
		input[i].businessObjectName = itemRevisionType;
		input[i].clientId = new String(Integer.toString(i + 1));

		int operationType = elems[i].getValidateInputOperationType(false,false);

		input[i].operationType = operationType;
		input[i].propValuesMap.put("item_revision_id",
			        new String[]
			        {  newIDs[i]});

		// For a revise, the existing item's UID is also sent, so the server validates the ID
		// within that item.
		if (operationType == AbstractOperationElement.VALIDATE_INPUT_OPERATION_TYPE_REVISE)
		{
		  if (SOAItemHelper.getExistingItemUID(elems[i]) !=  null )
		             input[i].propValuesMap.put("viriItemObject",
		                                        new String[] {SOAItemHelper.getExistingItemUID(elems[i])});
		}
			} 

			DataManagement dmService = SOAServiceManagerHolder.get().getDataManagementService();
			DataManagement.ValidateValuesResponse resp = null;

			// A failing call is only logged and leaves resp null, which the check below turns into
			// a PDMException.
			try
			{
			resp = dmService.validateValues( input);
			}
			catch (Exception e)
			{
			LogHolder.log(e);

			}

			if (resp == null || resp.validationResults.isEmpty())
			{
			throw new PDMException("Empty response validating revision Id.");
			}

			for (int j = 0; j < n; j++ )
			{
			DataManagement.ValidationResults validationResults =
			(DataManagement.ValidationResults) resp.validationResults.get(Integer.toString(j + 1));
			DataManagement.ValidationStatus[] validationStatus = validationResults.validationStatus;
			// Each status overwrites results[j], so the last status in the array decides the
			// element's entry.
			for (int k=0; k < validationStatus .length ; k ++)
			{
			String[] modifiedValue = validationStatus[k].modifiedValue;
			String propName = 	validationStatus[k].propName;
			int valueStatus = 	validationStatus[k].valueStatus;

			String [] values = (String[])input[j].propValuesMap.get(propName);
			results[j] = SOAItemIDValidator.checkPropertyValueStatus(valueStatus,values[0],modifiedValue,propName);
			}

			}

			List<CADIdentifier> modelsWithInvalidRevIDs = new ArrayList<CADIdentifier>();
			for (int i = 0; i < results.length; i++) {
		if (results[i] == null)
			 modelsWithInvalidRevIDs.add((elems[i].getCADIdentifier()));
			}

			if (modelsWithInvalidRevIDs.size() > 0)
			{
			ServiceManager sm = ServiceManagerHolder.get();
			AlertHandler ah = sm.getAlertHandler();
			ResourceBundle rb = sm.getResourceBundle();
			// Two or more invalid models are shown as a list; a single one is named in the message
			// itself.
			if (modelsWithInvalidRevIDs.size() > 1)
			{
			final MessagePrinter mp = new ListPrinter(rb.getString(MSG_REVISION_ID_ASSIGN_FAIL_DETAILS),
			    modelsWithInvalidRevIDs, new String[] { LBL_COLUMN_MODEL });

			ah.alert(AlertHandler.ERROR, rb.getString(MSG_REVISION_ID_ASSIGN_FAIL), mp );
			}
			else
			{
			String[] args = new String[1];
			args[0] = modelsWithInvalidRevIDs.get(0).toString();
			ah.alert(AlertHandler.ERROR, (StringUtil.replace(rb.getString(MSG_REVISION_ID_ASSIGN_FAIL_SINGLE), args)));

			}
			}

			return results;
	}

	
	/**
	 * Sorts each requested ID by type. Empty IDs, IDs equal to the current one (case-sensitive
	 * here) and IDs rejected by the save-action filter are ignored. IDs naming an existing
	 * revision are selected, and any others are assigned. Example: existing revisions A and B,
	 * current A: requesting B selects, requesting C changes. Changes run first, and selection runs
	 * only if changeRevID returned true.
	 */
	public boolean validateAndAssignRevIDs(OperationElement[] elems, String[] revIdList) throws CADPDMException
	{
		boolean result = true;

		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
				
		Collection<OperationElement> elemForSelectIDCol= new ArrayList();
		Collection<OperationElement> elemForChangeIDCol= new ArrayList();
		Collection<String> revIdsForSelectCol= new ArrayList();
		Collection<String> revIdsForChangeCol= new ArrayList();

		SOAAttributeName pdmName = new SOAAttributeName(
		SOAAttributeName.ITEM_REVISION_ID.getString());
        
		for(int j=0; j<elems.length; j++ )
		{
			OperationElement elem = elems[j];
			String oldRevId = SOAItemHelper.getExistingRevID(elem);
			String newRevId = revIdList[j];        

			if(!ObjectUtil.isEmpty(newRevId)){

		        if(!oldRevId.equals(newRevId)){

		        	String[] revs = SOAItemHelper.getAllExistingRevID(elem);
		        	ArrayList revList = (ArrayList)ObjectUtil.asList(revs);

		        	SOASaveActionFilterCondition filter =
		        		(SOASaveActionFilterCondition)pdmOH.getSaveActionFilter(elems[j]);

		        	// Existing revisions are selected, unknown ones are assigned
		        	if(filter.evaluate(elems[j] , pdmName ))
		        	{
			        	if(revList.contains(newRevId))
			        	{
				                elemForSelectIDCol.add(elems[j]);
				                revIdsForSelectCol.add(newRevId);
			                    
			            }
			            else{
			            	elemForChangeIDCol.add(elems[j]);
			            	revIdsForChangeCol.add(newRevId);  
			            	}        
		        	}
		        }

			}	        
		}

		OperationElement[] elemsForSelectID= 
		new OperationElement[elemForSelectIDCol.size()];
		elemsForSelectID= elemForSelectIDCol.toArray(elemsForSelectID);

		OperationElement[] elemsForChangeID = 
		new OperationElement[elemForChangeIDCol.size()];
		elemsForChangeID = elemForChangeIDCol.toArray(elemsForChangeID);

		String[] revIdsForSelect = new String[revIdsForSelectCol.size()];
		revIdsForSelect=revIdsForSelectCol.toArray(revIdsForSelect);

		String[] revIdsForChange = new String[revIdsForChangeCol.size()];
		revIdsForChange= revIdsForChangeCol.toArray(revIdsForChange);

		if(elemsForChangeID.length > 0)
			result=changeRevID(elemsForChangeID,revIdsForChange);
      
		if(elemsForSelectID.length > 0 && result)
		selectRevID(elemsForSelectID,revIdsForSelect);

		return result;
	}
  

  /**
   * Applies the rule with operand update and a prior PDM-info reset, the latter taking effect only
   * in manager operations.
   */
  public static void applyRuleToRoots(CheckOutCollection c)
    throws CADPDMException, UserCancelException
  {
    applyRuleToRoots(c, true, true);
  }

  /**
   * Applies the collection's revision rule to every root whose in-PDM state is TRUE, then updates
   * stamps for the whole collection. Operands are recomputed only when asked. In manager
   * operations with reset requested, registered elements first get fresh PDM info and identifiers.
   */
  public static void applyRuleToRoots(CheckOutCollection c,
    boolean updateOperand, boolean resetPDMInfoBeforehand) 
    throws CADPDMException, UserCancelException
  {
    ServiceManager sm = ServiceManagerHolder.get();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
    
    ArrayList processRoots=new ArrayList();     
    if (resetPDMInfoBeforehand && sm.getOperationType().isManager())
      setRegisteredPDMInfo(c);
  Iterator itr=c.getIteratorRootOnly();
  while(itr.hasNext())
  {   
    OperationElement ope = (OperationElement)itr.next(); 
    if (ope.getPDMInfo().isInPDM() == ThreeState.TRUE)
	  processRoots.add(ope);
  }
  applyRuleToRoots(c,processRoots);
    sh.updateStamps(c);
    if (updateOperand)
      sm.getPDMOperationHandler().updateOperands(c);
  }

  /**
   * Replaces the PDM info of every registered element with a new one, then looks the PDM
   * identifiers up again for the whole collection, so later steps start from current PDM data.
   */
  private static void setRegisteredPDMInfo(CheckOutCollection c)
    throws CADPDMException, UserCancelException
  {
    ServiceManager sm = ServiceManagerHolder.get();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
      Iterator itr=c.getIterator();
      while(itr.hasNext())
      {   
        OperationElement ope = (OperationElement)itr.next(); 
        if (ope.getPDMInfo().isInPDM() == ThreeState.TRUE)
            ope.setPDMInfo(sm.newPDMInfo());
      }
  
      sh.findPDMIdentifiers(c);
   

  }  

  /**
   * Regenerates revision IDs after a change of the naming pattern. For a register-new operation
   * only the first element is used, and its item type's cached ID is dropped and regenerated.
   * Otherwise, elements with no item or no latest revision drop their type cache entry and get new
   * IDs through changeRevID. Elements that have a revision drop their per-element cache entry.
   * Returns true when any regeneration ran; a CADPDMException is logged and yields false.
   */
  public boolean updateRevIdForNewElemOnNRPatternChange(OperationElement[] elems)
  {
    boolean result = false;
    try
	  {
      ArrayList<OperationElement> elemsToQuery = new ArrayList<OperationElement>();
      
      if(ServiceManagerHolder.get().getOperationType().isRegisterNew())
      {
        elemsToQuery.add(elems[0]);
        String itemType = SOAItemHelper.getItemType(elems[0]);
        SOAItemHelper.getNewRevIdForItemTypesMap().remove(itemType);
        RevisionIDOptions[] newRevIds = SOAItemHelper.generateNewRevIDsForElems(elemsToQuery);
        SOAItemHelper.getNewRevIdForItemTypesMap().put(itemType, newRevIds[0]);
        result = true;
      }
      else
      {
        for(int i = 0;i < elems.length; i++)
        {
          Item item = SOAItemHelper.getExistingItem(elems[i]);
          ItemRevision revision = null;
          if(item != null)
             revision = SOAItemHelper.getLatestExistingItemRev(item);
          if(revision == null)
          {
            elemsToQuery.add(elems[i]);
            String itemType = SOAItemHelper.getItemType(elems[i]);
            SOAItemHelper.getNewRevIdForItemTypesMap().remove(itemType);
          }
          else
          {
            SOAItemHelper.getRevisionIdForElemsMap().remove(elems[i].getCADIdentifier());
          }
        }
	    
        if(!elemsToQuery.isEmpty())
        {
          changeRevID(elemsToQuery.iterator());
          result = true;
        }
      } 
    }  
    catch (CADPDMException e)
    {
      LogHolder.log(e);
    }
    return result;
  }
}
