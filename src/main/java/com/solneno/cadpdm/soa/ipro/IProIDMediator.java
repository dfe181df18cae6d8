/*
 * Abstract ID mediator whose behaviour depends on the iPro compatibility flag, which is read from
 * the configuration when the object is built. CAD names come from IProHelper in iPro mode and from
 * the dataset name otherwise. Each item-ID or multi-field-key change first stores the old keys,
 * then sets and finds the new ones through SOAItemHelper, and only then checks the result. In iPro
 * mode a change that now resolves to an existing iPro revision is undone and rejected with a
 * PDMException; any other change resets the dataset name to the CAD name. Subclasses supply the
 * CADIdentifier lookups.
 */
package com.solneno.cadpdm.soa.ipro;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.WorkspaceObject;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAIDMediator;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.util.ObjectFactory;

import java.util.ArrayList;

/**
   Mediator describing how to deal with Pro/E's idiosyncratic
   way of handling IDs.
**/

public abstract class IProIDMediator
   implements SOAIDMediator, ObjectFactory.SingletonObject {

   /**
    * Set only in the constructor, so a configuration change made later is not seen by an existing
    * instance.
    */
   private boolean _isIProMode = false;

   public IProIDMediator() {
      _isIProMode = ServiceManagerHolder.get().getConfig().getIProCompatibility();
   }

   /**
    * In iPro mode the model name is built by IProHelper from the identifier; otherwise it is the
    * dataset name unchanged.
    */
   public String getCADName(IManIdentifier id) {
      String result = null;
      if (_isIProMode) {
         result = IProHelper.getModelName(id);
      } else {
         result = id.getDatasetName();
      }
      return result;
   }

   /**
    * Same choice as above, but for objects already loaded: IProHelper gets all three, while the
    * plain path looks only at the dataset.
    */
   public String getCADName(Item item, ItemRevision rev, Dataset ds)
      throws CADPDMException {
      String result = null;
      if (_isIProMode) {
         result = IProHelper.getModelName(item, rev, ds);
      } else {
         result = SOADatasetHelper.getName(ds);
      }
      return result;
   }
   public abstract CADIdentifier getCADIdentifier(IManIdentifier id)
      throws CADPDMException;

   public abstract CADIdentifier getCADIdentifier(Item item, ItemRevision rev, Dataset ds)
      throws CADPDMException;

   /**
    * The old ID is read before setItemIDAndFind runs, so it can be restored if the new ID turns
    * out to be an iPro item.
    */
   public void changeItemID(OperationElement elem, String itemID)
      throws CADPDMException {

      SOAInfo info = (SOAInfo)elem.getPDMInfo();
      String oldID = info.getItemID();
      SOAItemHelper.setItemIDAndFind(info, itemID);

      validateChangeIDForIPro(elem, itemID, oldID);
   }

   /**
    * Does nothing outside iPro mode or when the element has no PDM info, so in those cases the new
    * ID stays and the dataset name is left alone.
    */
   private void validateChangeIDForIPro(OperationElement elem, String newID, String oldID)
      throws CADPDMException {

      SOAInfo info = (SOAInfo)elem.getPDMInfo();
      if (_isIProMode &&
          info != null) {

         //The new item ID must not point at an existing iPro item;
         //restore the old ID and fail if it does.
         ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
         if (rev != null &&
             IProHelper.isIPro(elem)) {

            // The old ID is put back only when the current ID differs from it ignoring case; for
            // example old "abc" and new "ABC" leaves "ABC" in place, but the exception below is
            // still thrown.
            if (!(info.getItemID() != null &&
                  info.getItemID().equalsIgnoreCase(oldID))) {
               info.setItemID(oldID);
            }
            // Thrown after the restore, so a caller catching it sees the old ID again.
            throw new PDMException("The new item (" + newID + ") for " +
                                   elem + " cannot be an iPRO item.");
         }

         //Reset the dataset name to the CAD file name.
         info.setDatasetName(elem.getCADIdentifier().getCADName());
         // The dataset name has just changed, so the in-PDM state is marked unknown instead of
         // keeping the state that belonged to the old name.
         info.setDatasetInPDMUnknown();
      }
   }

   /**
    * The old keys are read before the keys are set and found, so the value restored on failure
    * is the original key.
    */
   public void changeMultiFieldKeyID(OperationElement[] elems,
                                     MultiFieldKeyID[] mfkIDs) throws CADPDMException {

      // Parallel to elems and indexed the same way as mfkIDs; an element without PDM info leaves a
      // null entry here.
      MultiFieldKeyID[] oldIDs = new MultiFieldKeyID[elems.length];
      for (int i = 0; i < elems.length; i++) {
         SOAInfo oldInfo = (SOAInfo)elems[i].getPDMInfo();
         if (oldInfo != null) {
            oldIDs[i] = oldInfo.getMultiFieldKeyID();
         }
      }

      // All keys are set and found in one batch before any element is checked.
      SOAItemHelper.setMultiFieldKeyAndFind(elems, mfkIDs);

      for (int i = 0; i < elems.length; i++) {

         OperationElement elem = elems[i];
         SOAInfo info = (SOAInfo)elem.getPDMInfo();
         MultiFieldKeyID oldID = oldIDs[i];

         // Elements are checked in array order and the first iPro hit throws, so earlier elements
         // keep their new keys and reset dataset names, only this element is reset, and later
         // elements keep new keys without being checked.
         if (_isIProMode) {
            ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);

            if (rev != null &&
                IProHelper.isIPro(elem)) {

               SOAItemHelper.setMultiFieldKeyAndReset(info, oldID);
               throw new PDMException("The new item (" + mfkIDs[i] + ") for " +
                                      elem + " cannot be an iPRO item.");
            }

            //Reset the dataset name to the CAD file name.
            info.setDatasetName(elem.getCADIdentifier().getCADName());
            info.setDatasetInPDMUnknown();
         }
      }
   }

   /**
    * Batch form of changeItemID: old IDs are saved, all new IDs are set and found in one call,
    * then each element is checked in order.
    */
   public void changeItemID(OperationElement[] elems, String[] itemIDs)
      throws CADPDMException {

      String[] oldIDs = new String[elems.length];
      for (int ii = 0; ii < elems.length; ii++) {
         SOAInfo info = (SOAInfo)elems[ii].getPDMInfo();
         if (info != null) {
            oldIDs[ii] = info.getItemID();
         }
      }

      SOAItemHelper.setItemIDAndFind(elems, itemIDs);

      for (int ii = 0; ii < elems.length; ii++) {
         // The first element that fails restores its own old ID and throws; elements after it are
         // not checked.
         validateChangeIDForIPro(elems[ii],itemIDs[ii],oldIDs[ii]);
      }
   }

   /**
    * Sets the new revision ID through SOAItemHelper; outside iPro mode the dataset name is left as
    * it was.
    */
   public void changeItemRevisionID(OperationElement elem, String revID)
      throws CADPDMException {

      //Reset itemRevision and datasets
      SOAInfo info = (SOAInfo)elem.getPDMInfo();
      info.getItemRevision();
      info.getOldItemRevision();
      SOAItemHelper.setItemRevisionAndReset(elem, revID);

      if (_isIProMode) {
         ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
         // An existing iPro revision gets a dataset name reconciled with revID; every other case,
         // including no existing revision, falls back to the CAD name.
         if (rev != null &&
             IProHelper.isIPro(elem)) {
            //The revision changed, so the iPro dataset name
            //has to be reconciled with the new revision ID.
            info.setDatasetName(IProHelper.reconcileDatasetName(elem, revID));
            info.setDatasetInPDMUnknown();
         } else {
            //Reset the dataset name to the CAD file name.
            info.setDatasetName(elem.getCADIdentifier().getCADName());
            info.setDatasetInPDMUnknown();
         }
      }
   }

   /**
    * Applied one element at a time; an exception stops the loop, leaving earlier elements changed.
    * revIDs must be at least as long as elems.
    */
   public void changeItemRevisionIDs(OperationElement[] elems, String[] revIDs)
      throws CADPDMException {

      for (int ii = 0; ii < elems.length; ii++) {
         changeItemRevisionID(elems[ii], revIDs[ii]);
      }
   }

   /**
    * Only iPro mode uses the local search below; otherwise SOAItemHelper answers.
    */
   public String[] getAllExistingRevID(OperationElement elem)
      throws CADPDMException {
      String[] result = null;
      if (_isIProMode) {
         result = getIProExistingRevID(elem);
      } else {
         result = SOAItemHelper.getAllExistingRevID(elem);
      }
      return result;
   }

   /**
    * Tells ObjectFactory to keep one shared instance.
    */
   public boolean isSingleton() {
      return true;
   }

   private String[] getIProExistingRevID(OperationElement elem)
      throws CADPDMException {

      // Collect the revisions of the existing item that hold a
      // matching CAD dataset: iPro revisions only need the dataset
      // type, others need a dataset with the CAD name and type.

      String name = elem.getCADIdentifier().getCADName();
      // Name and type are taken once from the element and compared against every revision's
      // datasets.
      String type = SOADatasetHelper.getDatasetTypeString(elem);

      // No existing item gives an empty array, not null.
      Item item = SOAItemHelper.getExistingItem(elem);
      ArrayList revs = new ArrayList(8);
      if (item != null) {
         WorkspaceObject[] children = SOAItemHelper.getItemRevisions(item);
         for (int i = 0; i < children.length; i++) {
            WorkspaceObject woChild = children[i];

            // Children that are not ItemRevision objects are skipped.
            if (woChild instanceof ItemRevision) {
               ItemRevision rev = (ItemRevision)woChild;

               boolean hasModel = false;
               ModelObject[] components = SOADatasetHelper.getCADDatasets(rev);
               if (IProHelper.isIPro(rev)) {
                  if (SOADatasetHelper.hasDataset(components, type)) {
                     hasModel = true;
                  }
               } else {
                  if (SOADatasetHelper.getExistingDataset(components,
                                                          name, type) != null) {
                     hasModel = true;
                  }
               }

               if (hasModel) {
                  String revID = null;
                  try {
                     // If the revision ID property is not loaded on the client, the whole search
                     // ends with a PDMException instead of skipping this revision.
                     revID = rev.get_item_revision_id();
                  } catch (NotLoadedException e) {
                     throw new PDMException("item_revision_id not loaded", e);
                  }

                  // Null IDs are dropped and the rest are trimmed, for example " A " becomes "A";
                  // duplicates are kept.
                  if (revID != null) {
                     revs.add(revID.trim());
                  }
               }
            }
         }
      }
      // Order follows the order returned by getItemRevisions.
      return (String[])revs.toArray(new String[revs.size()]);
   }
}
