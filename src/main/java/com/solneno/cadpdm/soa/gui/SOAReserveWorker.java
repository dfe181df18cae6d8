package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
import com.solneno.cadpdm.printers.IncompleteOperationPrinter;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import com.solneno.util.UserPauseException;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SOAReserveWorker
{
  private static final String MSG_CHECKOUT_INCOMPLETE_DETAIL = "com.solneno.cadpdm.soa.SOAReserveWorker.msgCheckOutIncompleteDetail";

  private static final String MSG_CHECKOUT_ERROR = "com.solneno.cadpdm.soa.SOAReserveWorker.msgCheckOutError";

  private static final String LABEL_MANDATORY_YES = "com.solneno.cadpdm.lblMandatoryYes";

  private static final String LABEL_MANDATORY_NO = "com.solneno.cadpdm.lblMandatoryNo";

  private static final String LABEL_MANDATORY_CANCEL = "com.solneno.cadpdm.lblMandatoryCancel";

  private static final String MSG_MANDATORY_CHOICE_CHECKOUT = "com.solneno.cadpdm.msgMandatoryChoiceCO";

  private static final String MSG_CHECKOUT_INCOMPLETE = "com.solneno.cadpdm.soa.SOAReserveWorker.msgCheckOutIncomplete";

  /**
   * Remove operation elements (in operand OperationCollection) that are not masters.
   * Note that this check is based on the family table comps requesting their
   * masters in the <code>dependencies</code> parameter.  If the user turns off options
   * which request this relationship information, then some non-master copies
   * may remain in the checkout collection.
   *
   */
  public void removeNonMasterDependencies(Collection familyTableMembers, Collection dependencies, OperationCollection c)
  {
    Collection keepMasters = new ArrayList();

    Iterator famTabIter = familyTableMembers.iterator();
    while (famTabIter.hasNext())
    {
      OperationElement famTabElem = (OperationElement) famTabIter.next();
      findMasterFromDependencies(famTabElem, dependencies, keepMasters);
    }

    Iterator dependenciesIter = dependencies.iterator();
    while (dependenciesIter.hasNext())
    {
      OperationElement depElem = (OperationElement) dependenciesIter.next();
      // A dependency is removed unless it is the master of a family table member or a master
      // further up that chain. An empty member list removes every dependency.
      if (!keepMasters.contains(depElem.getCADIdentifier()))
      {
        c.remove(depElem.getCADIdentifier());
      }
    }
  }

  /**
   * Recurse through the dependencies marking all of the master relationships
   * keeping a list. <code>mstrs</code> is returned with all the CADIdentifiers of
   * master relationships.
   */
  private void findMasterFromDependencies(OperationElement elem, Collection deps, Collection mstrs)
  {
    CADRelation[] rels = elem.getRelations();
    for (int ii = 0; ii < rels.length; ii++)
    {
      if (rels[ii].isMaster())
      {
        // keep it :
        CADIdentifier masterID = rels[ii].getChild();
        mstrs.add(masterID);

        // get the element in the dependencies
        Iterator depIter = deps.iterator();
        while (depIter.hasNext())
        {
          OperationElement depElem = (OperationElement) depIter.next();
          if (masterID.equals(depElem.getCADIdentifier()))
          {
            // Follows the master chain through the dependency list, so a master of a master is
            // kept as well. A cycle of master relations would recurse without end.
            findMasterFromDependencies(depElem, deps, mstrs);
          }
        }

      }
    }
  }

  /**
   * A small helper that checks if an element is or is depending on something that needs
   * to be checked out. This can only be true if we reserved this model. In
   * addition to doing the recursive reserve check on the dependencies, we need
   * to note what was originally checked out. If something is checked out, it
   * must be checked in.
   *
   * @param elem
   *          OperationElement The model we are checking has dependencies met.
   * @param oc
   *          OperationCollection The operation collection we are checking within.
   * @param isCancelCheckout -
   *          is this an undo reservation operation?
   * @return boolean The return value will be true if one is available for a checkout.
   *         It will not be cummulative or review all elements in the collection.
   *         It will be true if the passed in elem can be checked out or has a
   *         dependency that can be checked out.
   */
  public boolean checkDependenciesInCollection(OperationElement elem, OperationCollection oc,
      boolean isCancelCheckout) throws CADPDMException
  {
    OperationCollection coll = oc;
    boolean dependencyInCollection = false;

    ServiceManager sm = ServiceManagerHolder.get();
    OperationType opType = sm.getOperationType();
    // Check out and manager operations always yield false, before any generic lookup is done.
    if (opType.isCheckOut() || opType == OperationType.MANAGER)
    {
      return false;
    }

    // Returns true when there is no generic or the element is its own generic; otherwise the
    // generic must be found in the collection with the expected reservation state, and the check
    // then repeats on the generic itself.
    OperationElement generic = elem.getOperationCollection().getMaster(elem);
    CADIdentifier cadId = elem.getCADIdentifier();
    CADIdentifier genericCadId = generic.getCADIdentifier();
    // If there is no generic, we are okay
    if (genericCadId == null)
    {
      return true;
    }

    if (genericCadId.equals(cadId))
    {
      return true;
    }

    Iterator iter = coll.getIterator();
    while (iter.hasNext())
    {
      OperationElement myElem = (OperationElement) iter.next();
      CADIdentifier tempCadId = myElem.getCADIdentifier();
      if (genericCadId.equals(tempCadId))
      {
        // The dependency was found in the collection.
        // If this is a cancel checkout operation, the dependent
        // model should have been checked out. Otherwise, the model
        // should not have been checked out.
        if ((isCancelCheckout && !SOADatasetHelper.isReservedByUser(
          myElem)) || (!isCancelCheckout && SOADatasetHelper.isReservedByUser(myElem)))
        {

          dependencyInCollection = true;
        }
        break;
      }
    }

    // The dependent part was not found.
    if (!dependencyInCollection)
    {
      return false;
    }

    // Check the generic's dependencies as well.
    dependencyInCollection = checkDependenciesInCollection(generic, oc, isCancelCheckout);
    return dependencyInCollection;
  } /* checkDependenciesInCollection */

  /**
   * Check the configuration preferences to determine what to do with family table members.
   * It is likely a little kludgy to place this checking inside the reserve worker but this
   * is where it ends up.....
   *
   * @param oc
   *    The operation collection which contains all the models.
   * @param reserveElements
   *    The elements which you are attempting to reserve. The selection.
   * @param c
   *    The check out collection. has master relations, hollow parents and also instances if required.
   */
  private void applyFamilyTableConfigPref(OperationCollection oc, Collection reserveElements, CheckOutCollection c)
    throws CADPDMException, UserPauseException, UserCancelException
  {
    ServiceManager sm = ServiceManagerHolder.get();

    Collection existingRelationElems = new ArrayList();

    AlertHandler ah = sm.getAlertHandler();

    Config cfg = sm.getConfig();

    // Default behavior with family table is prompt when not specified (most
    // of the time).
    Approval required = Approval.PROMPT;
    Approval requireAll = Approval.NEVER;

    // If this is an instance, check the check out instance preference

    requireAll = cfg.getCheckOutFamilyTableRequireAll();

    // If this is a generic, check the open master preference
    required = cfg.getCheckOutRequireMasterOpen();

    Iterator iter = c.getIterator();
    Collection familyTableMembers = new ArrayList();

    // we may need these ones.....
    if (requireAll.isAlways() || required.isAlways())
    {
      // gather all the family table members from the checkout collection, ensure
      // that their generics are also present.
      while (iter.hasNext())
      {
        SOAOperationElement elem = (SOAOperationElement) iter.next();
        OperationElement elemOper = (OperationElement) elem;
        // Family table members that lack some relations are collected so their dependencies can be
        // resolved; generics of every element are added regardless.
        if (!elemOper.hasAllRelations() && (elem.isFamilyTableGeneric() || elem.isFamilyTableInstance()))
        {
          familyTableMembers.add(elem);
        }
        existingRelationElems.addAll(elem.getAllGenerics(elemOper, oc));
      }
      if (existingRelationElems.size() > 0)
      {
        c.add(existingRelationElems);
      }

      // now resolve all the relationships of the family table members.
      // the new dependencies are found out and place into newElements,
      // then the non-master dependencies are removed.
      if (familyTableMembers.size() > 0)
      {
        Collection newElements = new ArrayList();
        // The same list is registered so that addDependencies records the elements it adds;
        // removeNonMasterDependencies then prunes those that are not masters, and the registration
        // is dropped by passing null.
        c.setNewElementCollection(newElements, newElements);
        InterruptibleOperation op
          = ((SOAOperationHandler) sm.getPDMOperationHandler()).addDependencies(c,
            familyTableMembers);
        InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
        // Only elements added by addDependencies are candidates for removal; elements already in
        // the collection before this call are never removed here.
        removeNonMasterDependencies(familyTableMembers, newElements, c);
        c.setNewElementCollection(newElements, null);
      }

    } // if-required or require all

    // now we have a full, expanded collection. We mark all
    // reservable items as operands.

    iter = c.getIterator();
    while (iter.hasNext())
    {
      OperationElement elem = (OperationElement) iter.next();
      if (sm.getPDMOperationHandler().canReserve(elem))
      {
        ((CheckOutElement) elem).setOperand(true);
        ((CheckOutElement) elem).setReserved(true);
      }
    }

    Collection nonReserveModelsCollection = new ArrayList();
    // Now, we may have found all the FamilyTable instances in the collection.
    // Since we don't have the tools to rejoin the Family table components
    // if they are not selected, then we need to deal with the above cases
    // before we move on.

    if (requireAll.isAlways())
    {
      // First resolve everything against the master.
      // new elements have the possibility to contain new family table components....
      // newElements contains all the new operation elements (including existing operands).
      Collection newElements = new ArrayList();
      // The "1" key and the collection registered here are read back right after
      // resolveCompleteFamilyTable, then cleared by setting the same key to null, so the
      // registration lasts only for this resolve.
      c.setNewElementCollection("1", newElements);
      sm.getSynchronizationHandler().resolveCompleteFamilyTable(c, false);
      Collection coll = c.getNewElementCollection("1");
      Iterator newElemIter = coll.iterator();
      while (newElemIter.hasNext())
      {
        OperationElement newElem = (OperationElement) newElemIter.next();
        if (! ((SOAOperationElement) newElem).isFamilyTableGeneric() && ((SOAOperationElement) newElem).
          isFamilyTableInstance())
        {
        }
      }
      c.setNewElementCollection("1", null);
    } else if (required.isAlways())
    {
      Iterator ftIter = c.getIterator();
      Collection unreservable = new ArrayList();
      while (ftIter.hasNext())
      {
        OperationElement elem = (OperationElement) ftIter.next();
        if (!elem.isMaster())
        {
          // The generic is found through the master dependency identifier; if the generic is not
          // in the collection, the instance is kept.
          OperationElement generic = c.get(elem.getMasterDependency());
          if (generic != null && !SOADatasetHelper.isReservedByUser(
            generic) && !sm.getPDMOperationHandler().canReserve(generic))
          {
            unreservable.add(elem);

            if (!nonReserveModelsCollection.contains(elem))
            {
              nonReserveModelsCollection.add(elem);
              if (!nonReserveModelsCollection.contains(generic))
              {
                nonReserveModelsCollection.add(generic);
              }
            }
          }
        }
      }

      if (!ObjectUtil.isEmpty(unreservable))
      {

        Iterator unresIter = c.getIterator();
        while (unresIter.hasNext())
        {
          OperationElement elem = (OperationElement) unresIter.next();
          if (!ObjectUtil.isEmpty(nonReserveModelsCollection))
          {
            if (nonReserveModelsCollection.contains(elem))
            {
              ((CheckOutElement) elem).setOperand(false);
              ((CheckOutElement) elem).setReserved(false);
            }
          }
        }

        // Removing the unreservable instances from the collection happens after their operand and
        // reserved flags are cleared, so the generics that stay in the collection are no longer
        // marked for reservation.
        c.removeAll(unreservable, null);
      }
    } else if (required.isPrompt())
    {
      // The user has indicated that if an instance is reserved that a confirmation
      // is required stating that an open master is required...
      // we need to query to see if these dependencies exist in the model..
      // and if there are even any instances reserved...
      iter = reserveElements.iterator();
      boolean instanceLacksDependencies = false;
      while (iter.hasNext())
      {
        OperationElement elem = (OperationElement) iter.next();
        // in the case where the elem is both a family table instance and a master
        boolean master = false;
        if (((SOAOperationElement) elem).isFamilyTableInstance())
        {
          if (elem.isMaster())
          {
            // need to get the actual master relation information back
            // if reserved.
            master = true;
          }
          // The master flag is cleared before the isMaster test so that an element that is both a
          // family table instance and a master is not skipped; it is restored below so the element
          // keeps its original state.
          elem.setMaster(false);
        }

        if (elem.isMaster())
        {
          continue;
        }

        // Restores the master flag cleared above, so the dependency check runs on an element whose
        // state is unchanged.
        if (master)
        {
          elem.setMaster(true);
          master = false;
        }

        // If an element does not have all of it's dependencies checked
        // out, the option is set to throw up a choice. If the choice is
        // selected, then it will be resolved to all dependents in the
        // CheckOut.
        if (!checkDependenciesInCollection(elem, oc, false))
        {
          instanceLacksDependencies = true;
          break;
        }
      }
      if (instanceLacksDependencies)
      {
        String[] btnKeys = new String[] {
          LABEL_MANDATORY_YES,
          LABEL_MANDATORY_NO,
          LABEL_MANDATORY_CANCEL };
        String msgKey = MSG_MANDATORY_CHOICE_CHECKOUT;

        // Button index 0 is yes, 1 is no; any other result, including a closed dialog, counts as
        // cancel and aborts the whole check out.
        switch (ah.confirm(AlertHandler.INFO, msgKey, btnKeys))
        {
          case 0: // yes
            // need to resolve/add dependencies for family table
            // instances at the time of check out under SOA. Here, they have
            // not yet been resolved.
            Collection familyTableMembers2 = new ArrayList();
            Collection masterRelationElems = new ArrayList();
            Iterator myIter = c.getIterator();

            while (myIter.hasNext())
            {
              OperationElement opElem = (OperationElement) myIter.next();
              SOAOperationElement elem = (SOAOperationElement) opElem;
              if (!opElem.hasAllRelations() && (elem.isFamilyTableInstance()))
              {
                familyTableMembers2.add(elem);
              }
              masterRelationElems.addAll(elem.getAllGenerics(opElem, oc));
            }
            if (masterRelationElems.size() > 0)
            {
              c.add(masterRelationElems);
            }
            if (familyTableMembers2.size() > 0)
            {
              Collection newElements = new ArrayList();
              c.setNewElementCollection(newElements, newElements);
              InterruptibleOperation op
                = ((SOAOperationHandler) sm.getPDMOperationHandler()).addDependencies(c,
                  familyTableMembers2);
              InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
              removeNonMasterDependencies(familyTableMembers2, newElements, c);
              c.setNewElementCollection(newElements, null);
            }
            break;
          case 1: // no: do nothing
            break;
          default: // CANCEL
            throw new UserCancelException();
        }
      }
    }

    // resolve stamps first before returning...
    sm.getSynchronizationHandler().updateStamps(c);

    Iterator elemIter = c.getIterator();
    while (elemIter.hasNext())
    {
      OperationElement elem = (OperationElement) elemIter.next();
      // models that were found unreservable above are no longer operands;
      // everything else in the collection is.
      if (!nonReserveModelsCollection.contains(elem))
      {
        elem.setOperand(true);
      }
    }
  } /* applyFamilyTableConfigPref */

  public void performCheckOut(OperationCollection oc, Map selectedElements, Component parentDialog,
      boolean modifyOperand,
      boolean updateOperandFlagOfModifiedModel)
    throws CADPDMException, UserCancelException, UserPauseException
  {
    SOABracketHelper.openBracket();

    ServiceManager sm = ServiceManagerHolder.get();
    AlertHandler ah = sm.getAlertHandler();
    PDMOperationHandler pdm = sm.getPDMOperationHandler();
    CheckOutResult result = new CheckOutResult();

    // Create the new CheckOutCollection
    CheckOutCollection c = sm.newCheckOutCollection();
    List reserveElements = new ArrayList();
    boolean reserveMasterOnly = false;

    Iterator iter = null;

    if (selectedElements == null)
    {
      iter = oc.getIteratorRootOnly();
    } else
    {
      iter = selectedElements.values().iterator();
    }

    while (iter.hasNext())
    {
      OperationElement elem = (OperationElement) iter.next();

      if (pdm.canReserve(elem))
      {
        // yep - add that bad boy.....
        if (pdm.hasLaterVersionInTC(elem))
        {
          continue;
        }
        reserveElements.add(elem);
      } else if (selectedElements == null)
      // iterator only gets root elements if root only is set
      // we assume if main assembly cannot be reserved, we check for
      // master assemblies in the collection.
      if (pdm.canCheckIn(elem))
      {
        if (!elem.isMaster())
        {
          reserveMasterOnly = true;
        }
      }
    }
    if (reserveMasterOnly)
    {
      reserveMasterElements(oc, reserveElements);
    }


    Config cfg = sm.getConfig();

    // Default behavior with family table is prompt when not specified (most
    // of the time).
    Approval required = Approval.PROMPT;
    Approval requireAll = Approval.NEVER;

    // If this is an instance, check the check out instance preference

    requireAll = cfg.getCheckOutFamilyTableRequireAll();

    // If this is a generic, check the open master preference
    required = cfg.getCheckOutRequireMasterOpen();

    c.addWithRelations(reserveElements);

    // Family table roles are computed only when some preference needs them, because
    // applyFamilyTableConfigPref reads isFamilyTableGeneric and isFamilyTableInstance.
    if (requireAll.isAlways() || required.isAlways() || required.isPrompt())
    {
      OperationElement[] elems = new OperationElement[c.toArray().length];
      elems = c.toArray();
      SOADatasetHelper.setInstanceOrGeneric(elems);
    }

    applyFamilyTableConfigPref(oc, reserveElements, c);

    // After we have the correct elements in the collection,
    // run the dialog to query for comments.
    promptCheckoutDialog(parentDialog, c);
    String changeID = SOACheckOutDialog.getSavedChangeID();
    String comment = SOACheckOutDialog.getSavedComment();
    //need to set these permanently here
    ((SOACheckOutCollection) c).setChangeID(changeID);
    ((SOACheckOutCollection) c).setReason(comment);
    result.c = c;
    // Filled by reserve() with the identifiers that were actually reserved;
    // validateReservedElements compares its size against the selection to detect an incomplete
    // check out.
    result.completedCheckOut = new HashSet();

    Set dependencies = new HashSet();

    try
    {
      // Reserve failures are reported or logged, not rethrown, so validation, bracket closing and
      // permission setting still run on whatever was completed.
      sm.getPDMOperationHandler().reserve(result.c, result.completedCheckOut);
    } catch (UserInterruptException e)
    {
      LogHolder.debug("Checkout canceled by user");
    } catch (Exception e)
    {
      ah.alert(e, MSG_CHECKOUT_ERROR);
    }

    // Now we have to validate the results with the OperationElements in result.c
    // because the list of IDs in completedIDs differs based on CAD system.

    // in the case of SOA, we have to process ALL checked out models
    // I think that we should then update these in the selectedElements immediately...
    //
    // we then need to pass back the selected elements too.
    OperationElement[] selectedOpElems = null;
    if (selectedElements == null)
    {
      selectedOpElems = oc.toArray();
    } else
    {
      // first we make sure that we add all new components checked out to the
      // selection
      updateSelectedElementMap(result, selectedElements);

      selectedOpElems = new OperationElement[selectedElements.size()];
      selectedOpElems = (OperationElement[]) selectedElements
                                              .values()
                                              .toArray(new OperationElement[selectedElements.size()]);
    }
    // Runs on every element when no selection was given, otherwise on the updated selection only.
    validateReservedElements(selectedOpElems, result.completedCheckOut);

    SOABracketHelper.closeBracket();

    if (modifyOperand)
    {
      copyOperands(oc, result.c, updateOperandFlagOfModifiedModel);
    }

    if (selectedElements != null)
    {
      // With a selection, permissions follow the check out collection; without one, the whole
      // original collection.
      sm.getCADOperationHandler().setPermissions(result.c, result.completedCheckOut, false,
                                                 null);
    } else
    {
      sm.getCADOperationHandler().setPermissions(oc, result.completedCheckOut, false, null);
    }

  }

  private void reserveMasterElements(OperationCollection oc, List reserveElements) throws CADPDMException
  {
    ServiceManager sm = ServiceManagerHolder.get();
    PDMOperationHandler pdm = sm.getPDMOperationHandler();
    Iterator iter = oc.getIteratorRootOnly();
    while (iter.hasNext())
    {
      // get the current root element and if we have the check out
      // element, we look for the master relation
      CheckOutElement elem = (CheckOutElement) iter.next();
      if (!elem.isOperand())
      {
        CADRelation[] pRels = elem.getMasterRelations();
        for (int ii = 0; ii < pRels.length; ii++)
        {
          CADRelation pRel = pRels[ii];
          CADIdentifier id = pRel.getChild();
          OperationElement pElem = oc.get(id);
          if (pElem != null)
          {
            if (pdm.canReserve(pElem))
            {
              // yep - add that bad boy.....
              if (!pdm.hasLaterVersionInTC(pElem))
              {
                reserveElements.add(pElem);
              }
            }
          }
        }
      }
    }
  }

  private void promptCheckoutDialog(Component parentDialog, CheckOutCollection c) throws
    UserCancelException
  {
    boolean promptDialog = true;

    if (parentDialog != null)
    {
      if (parentDialog instanceof OperationCollectionFrame)
      {
        OperationCollectionFrame f = (OperationCollectionFrame) parentDialog;
        if (!SOACheckOutDialog.promptComments(f))
        {
          promptDialog = false;
        }
      } else if (parentDialog instanceof OperationCollectionDialog)
      {
        OperationCollectionDialog d = (OperationCollectionDialog) parentDialog;
        if (!SOACheckOutDialog.promptComments(d))
        {
          promptDialog = false;
        }
      }
    } else if (!SOACheckOutDialog.promptComments(c))
    {
      promptDialog = false;
    }

    if (!promptDialog)
    {
      throw new UserCancelException();
    }


  }

  private void updateSelectedElementMap(CheckOutResult result, Map selectedElements)
  {
    Iterator parentIter = result.c.getIterator();
    while (parentIter.hasNext())
    {
      OperationElement parentElem = (OperationElement) parentIter.next();
      CADIdentifier parentID = PDMIdentifierAdapter.unwrap(parentElem.getCADIdentifier());
      if (!selectedElements.containsKey(parentID))
      {
        // PDM adapter identifiers are unwrapped first; completed identifiers are unwrapped below
        // so that they match the keys already in the map.
        if (! (parentID instanceof PDMIdentifierAdapter))
        {
          selectedElements.put(parentID, parentElem);
        }
      }
    }

    // now run through the completed checkout collection
    // and we need to up the state of each element...
    Iterator idIter = result.completedCheckOut.iterator();
    while (idIter.hasNext())
    {
      CADIdentifier id = (CADIdentifier) idIter.next();
      if (id instanceof PDMIdentifierAdapter)
      {
        id = PDMIdentifierAdapter.unwrap(id);
      }
      // Every completed identifier is expected to be in the map; one that is missing gives a null
      // element, and updateAfterCheckOut then fails.
      OperationElement elem = (OperationElement) selectedElements.get(id);

      updateAfterCheckOut(elem);
    }
  }

  private void updateAfterCheckOut(OperationElement elem)
  {
    // The PDM info records the element as reserved, while the pending reserve request flag is
    // cleared because the reservation is complete.
    elem.getPDMInfo().setReserved(ThreeState.TRUE);
    if (elem instanceof CheckOutElement)
    {
      ((CheckOutElement) elem).setReserved(false);
    }
  }

  /**
   * After the requested check out is completed, mark the matching elements of the
   * original collection as operands. This is performed if modifyOperand is set to true.
   *
   * @param oc
   *          OperationCollection The original collection containing the checked out
   *          stamp information.
   * @param c
   *          CheckOutCollection The collection handling the stamp propagation.
   * @param updateOperandFlagOfModifiedModel
   *          boolean If true, only elements that are newer in CAD are marked as
   *          operands; otherwise all operands of the check out collection are.
   */
  private void copyOperands(OperationCollection oc, CheckOutCollection c,
      boolean updateOperandFlagOfModifiedModel)
  {
    Iterator cIter = c.getIterator();

    while (cIter.hasNext())
    {
      OperationElement elem = (OperationElement) cIter.next();
      if (elem.isOperand())
      {

        // check to see if this model existed in the original OC
        if (! (oc.contains(elem.getCADIdentifier())))
        {
          continue;
        }
        OperationElement ocElem = oc.get(elem.getCADIdentifier());

        // check to see if this model has been modified in CAD
        boolean isModified = false;
        try
        {
          isModified = (ocElem.getPDMInfo().getStampInfo().isNewVersionInCAD(ocElem)
                        == StampComparison.NEWER);
        } catch (CADPDMException e)
        {
          // If the stamp comparison fails, it is logged and the element counts as unmodified, so
          // with the modified only option it is not marked.
          LogHolder.log(Log.DEBUG, e);
        }

        if (!updateOperandFlagOfModifiedModel || isModified)
        {
          ocElem.setOperand(true);
        }

      }
    }
  }

  private void validateReservedElements(OperationElement[] selectedElems, Collection reservedElems)
    throws CADPDMException
  {
    ServiceManager sm = ServiceManagerHolder.get();
    AlertHandler ah = sm.getAlertHandler();
    PDMOperationHandler pdm = sm.getPDMOperationHandler();
    // Check element count first.
    if (selectedElems.length != reservedElems.size())
    {
      MessagePrinter mp;

      // Get the collection of elements that could not be checked out
      // This gets done when length of selected elements does not match
      // length of completed checkout.  This should be if the number
      // checked out is not equal to the length of the selected elements.
      HashMap selectedFilteredElementMap = new HashMap();

      // Step through the selected elements
      for (int i = 0; i < selectedElems.length; i++)
      {
        OperationElement elem = selectedElems[i];
        CADIdentifier elemID = elem.getCADIdentifier();

        // Check to see if the element can be checked in
        if (!pdm.canCheckIn(elem))
        {
          // If the check in fails, then this element is one that
          // was not checked out and needs to be reported.
          // If the checkout succeeded, then this element shouldn't
          // be reported.
          selectedFilteredElementMap.put(elemID, elem);
        }
      }
      if (selectedFilteredElementMap.size() > 0)
      {
        mp = new IncompleteOperationPrinter(MSG_CHECKOUT_INCOMPLETE_DETAIL,
                                            selectedFilteredElementMap.values(), reservedElems,
                                            null);
        ah.alert(AlertHandler.INFO, MSG_CHECKOUT_INCOMPLETE, mp);
      }
    }
  }
}
