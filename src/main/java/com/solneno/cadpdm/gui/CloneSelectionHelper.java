/*
 * Propagates the operand flag across the elements of one check-in collection. Clearing starts at
 * the given elements and walks down view and master relations to children that are still operands.
 * It stops at operation roots and at elements whose master has a non-master root-of-operation
 * configuration. Setting starts at one element and spreads to its non-drawing view children and to
 * parents found in the collection's referencing-parent map, then repeats from each newly marked
 * element. Each walk keeps a list of visited ids so every id is expanded at most once and cycles
 * terminate. No state is kept between calls.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CloneSelectionHelper
{
    /*
     * Description : Unsets the operand flag for the passed in elements and, recursively,
     * for their children reached through view or master relations that are still operands.
     * Roots of the operation and members of a document configuration whose root is the
     * operation root are left unchanged.
     */
    public void unsetOperandFlagForModelAndItsChildren( OperationElement[] operationElements, CheckInCollection c) {
        // A fresh visited list per call, shared by every level of the recursion.
        ArrayList processedElements = new ArrayList();
        unsetOperandFlagForChildren(operationElements, c, processedElements);

    }

    private void unsetOperandFlagForChildren( OperationElement[] operationElements, CheckInCollection c,
        ArrayList processedChildren) {
        
        for (int i = 0; i < operationElements.length; i++) {
            OperationElement opElem = operationElements[i];
            // Roots are skipped entirely: their flag stays and their children are not walked from
            // here.
            if (!opElem.isRootOfOperation()) {
                // Configuration members of the root are skipped with continue, so their children
                // are not visited through them either.
                if (!isMemberOfDocumentConfigIsRoot(opElem, c))
                {
                    opElem.setOperand(false);
                    // The id may already be recorded when it was queued by a parent at a higher
                    // level.
                    if(!processedChildren.contains(opElem.getCADIdentifier())) {
                        processedChildren.add(opElem.getCADIdentifier());
                    }
                }
                else {
                    continue;
                }
                // Children are queued only when they are in the collection, not yet visited,
                // reached by a view or master relation, and still operands. They are marked
                // visited before the recursive call so a sibling path cannot queue them twice.
                CADRelation[] rels = opElem.getAllRelations();
                ArrayList opeElemList = new ArrayList();
                for (int j = 0; j < rels.length; j++) {
                    CADIdentifier id = rels[j].getChild();
                    OperationElement elem = c.get(id);
                    if (elem != null
                        && !processedChildren.contains(id)
                        && (rels[j].isViewRelation() || rels[j]
                            .isMaster())) {
                        if (elem.isOperand()) {
                            opeElemList.add(elem);
                            processedChildren.add(id);
                        }
                    }
                }
                if (!opeElemList.isEmpty()) {
                    OperationElement parents[] = new OperationElement[opeElemList
                        .size()];
                    opeElemList.toArray(parents);
                    unsetOperandFlagForChildren(parents, c, processedChildren);
                }
            }
        }

    }

    /**
     * Answers whether the element belongs to a configuration set whose non-master member is the
     * operation root. Drawings and toolbox parts are never treated as such members.
     */
    private boolean isMemberOfDocumentConfigIsRoot(OperationElement elem,
        CheckInCollection c) {
        boolean result = false;
        CADOperationHandler cad = ServiceManagerHolder.get()
            .getCADOperationHandler();
        if (cad.isDrawing(elem) || cad.isToolboxPart(elem)) {
            return result;
        }
        // A master qualifies when any relation child in the collection is a non-master root. For
        // example, master M with root configuration Y returns true.
        if(elem.isMaster()) {
            CADRelation rels[] = elem.getAllRelations();
            for (CADRelation rel : rels)
            {
                CADIdentifier childId = rel.getChild();
                OperationElement childElem = c.get(childId);
                if (childElem !=null && !childElem.isMaster() && childElem.isRootOfOperation())
                {
                    result = true;
                    break;
                }
            }
        }
        else {
            // A non-master asks its master. This relies on getMaster returning an element for
            // every non-master that is not a drawing or toolbox part. With a master that is not
            // itself a root, the recursive call takes the master branch, so a sibling
            // configuration of a root configuration counts as a member.
            OperationElement masterElem = c.getMaster(elem);
            if(masterElem.isRootOfOperation())
                result = true;
            else
                result = isMemberOfDocumentConfigIsRoot(masterElem, c);
        }
        
        return result;
    }
    
    /*
     * Description : Sets the operand flag for the passed in element and, recursively,
     * for its non-drawing view children and the parents referencing it.
     */             
    public void setOperandFlagForModelAndReferencingParents(
        OperationElement elem) {
        // The starting element is marked even when no referencing-parent map exists. In that case
        // nothing else changes.
        CheckInCollection c = (CheckInCollection) elem
            .getOperationCollection();
        elem.setOperand(true);
        ArrayList processedElements = new ArrayList();
        // Maps each CADIdentifier to an ArrayList of the ids of parents that reference it.
        HashMap map = c.getReferencingParentMapForElements();
        if(map != null) {
        setOperandFlagForReferencingParents(new CADIdentifier[] { elem
            .getCADIdentifier() }, c, map, processedElements);
        }
    }
    
    /**
     * Each level marks every unvisited id found among the given ids' view children and referencing
     * parents, then recurses once with all ids newly marked at that level. For example, with A
     * referenced by B and B by C, a call with {A} marks B, then {B} marks C, and {C} finds nothing
     * new and stops.
     */
    private void setOperandFlagForReferencingParents(CADIdentifier[] elemIds, CheckInCollection c,
            HashMap map, ArrayList processedParents ) {
        for (int i = 0; i < elemIds.length; i++)
        {
            ArrayList referencingParents = (ArrayList) map
                .get(elemIds[i]);
            //Include non-drawing view children and referencing parents
            ArrayList modelIdsToProcess = getNonMasterChildren(elemIds[i], c);

            if (referencingParents != null)
            {
                modelIdsToProcess.addAll(referencingParents);
            }
            ArrayList parentCADIds = new ArrayList();
            for (Iterator iter = modelIdsToProcess.iterator(); iter
                .hasNext();)
            {
                CADIdentifier id = (CADIdentifier) iter.next();
                OperationElement opElem = c.get(id);
                // Ids absent from the collection are neither marked nor recorded.
                if(opElem != null && !processedParents.contains(id)) {
                    opElem.setOperand(true);
                    parentCADIds.add(id);
                    processedParents.add(id);
                }
            }
            if (!ObjectUtil.isEmpty(parentCADIds)) {
                CADIdentifier[] parents = new CADIdentifier[parentCADIds
                    .size()];
                parentCADIds.toArray(parents);
                setOperandFlagForReferencingParents(parents, c, map, processedParents);
            }
        }

    }

    /*
     * Description : Returns the ids of the children reached through the view relations
     * of the passed in element, skipping drawings.
     */
    private ArrayList getNonMasterChildren(CADIdentifier elemId,
        CheckInCollection c) {

        // Yields the ids of view-relation children that are not drawings. An id that is not in the
        // collection gives an empty list.
        CADOperationHandler cad = ServiceManagerHolder.get()
            .getCADOperationHandler();
        ArrayList result = new ArrayList();
        OperationElement opElem = c.get(elemId);

        CADRelation[] rels = null;
        if (opElem != null) {
            rels = opElem.getViewRelations();
        } else {
            return result;
        }
        for (int ii = 0; ii < rels.length; ii++) {
            CADIdentifier childID = rels[ii].getChild();
            // Relations with an empty child id are skipped.
            if (ObjectUtil.isEmpty(childID)) {
                continue;
            }
            OperationElement childElem = c.get(childID);
            if (!cad.isDrawing(childElem)) {
                result.add(childID);
            }
        }
        return result;

    }

    /*
     * Description: Returns true if the passed in element is not a master and has a
     * master relation that is not a view relation.
     */
    private boolean isUnReferencedNonMaster(OperationElement elem) {
        boolean result = false;
        if (!elem.isMaster()) {
            CADRelation[] masterRel = elem.getMasterRelations();
            for (int i = 0; i < masterRel.length; i++) {
                if (!masterRel[i].isViewRelation()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

}
