package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.soa.gui.SOACheckInCollectionModel;

import java.util.ArrayList;

/**
 * Check in collection model that hides relations which should not be shown
 * in the dialog.
 */
public class CheckInDialogModel extends SOACheckInCollectionModel
{
   /**
    * @param collection the check in collection
    * @param helpers the helpers
    */
   public CheckInDialogModel(
      OperationCollection collection,
      OperationCollectionColumnModel[] helpers)
   {
      super(collection, helpers);
   }

   /**
    * Returns the relations of the element that are not hidden from the GUI
    * and whose child, if it is a check in element, is displayed.
    */
   @Override
   protected CADRelation[] getRelations(OperationElement elem)
   {
      // The child element is looked up in the parent element's own collection.
      OperationCollection c = elem.getOperationCollection();
      ArrayList dependencyRelations = new ArrayList();

      CADRelation rels[] = elem.getRelations();
      for (int ii = 0; ii < rels.length; ii++)
      {
         CADRelation rel = rels[ii];
         // Relations marked hide-from-GUI are always dropped.
         if (!rel.isHideFromGUI())
         {
            OperationElement childElem = c.get(rels[ii].getChild());
            // A relation is kept when its child is not in the collection, is not a check in
            // element, or is a check in element marked for display. Only check in children whose
            // display flag is off are hidden.
            if (childElem == null
               || !(childElem instanceof CheckInElement)
               || ((CheckInElement)childElem).isDisplay())
            {
               dependencyRelations.add(rels[ii]);
            }
         }
      }

      // Returns a typed array sized to the kept relations; the result is empty if none remain.
      return (CADRelation[])dependencyRelations.toArray(
         new CADRelation[dependencyRelations.size()]);
   }
}
