package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Finds where foreign CAD elements first appear in an operation collection and checks them against
 * native-type identifiers.
 */
public class PEDefaultOperationElementBuilder
implements PEOperationElementBuilder
{

    /**
     * 
     *   get the top level foreign elements
     */
    @Override
    public Collection<OperationElement> getTopLevelForeignElements(OperationCollection c, Collection<CADIdentifier> allForeignCadIdsInSession) throws CADPDMException
    {
        Collection<OperationElement> result = new HashSet();

        // An empty id collection short-circuits to an empty result, so the roots are never walked
        // and no element lookup happens.
        if (!allForeignCadIdsInSession.isEmpty()) {
            Iterator<OperationElement> rootIter = c.getIteratorRootOnly();

            while(rootIter.hasNext()) {
                OperationElement rootElem = rootIter.next();
                // Each root is walked on its own; the shared HashSet drops elements reached from
                // more than one root.
                lookForFirstForeignElements(c, rootElem, allForeignCadIdsInSession, result);
            }
        }

        return result;
    }

    /**
     * Collects the foreign (non-native) CAD identifiers; null if there are none.
     */
    @Override
    public Collection<CADIdentifier> getForeignCadIdsCheckedOutCompleted(Collection<CADIdentifier> cadIds)
    {
        Collection<CADIdentifier> result = null;
        // The result is created lazily, so a caller gets null rather than an empty collection when
        // every id is native.
        for (Iterator iter = cadIds.iterator(); iter.hasNext();) {
            CADIdentifier testCadId = (CADIdentifier)iter.next();
            if (!testCadId.getCADType().isNativeCAD()) {
                if (result == null) {
                    result = new HashSet();
                }
                result.add(testCadId);
            }
        }
        return result;
    }


    /**
     * Check for the top level foreign element related to target native repr cadid
     */
    @Override
    public boolean isTopLevelForeignElementRelated(OperationCollection c, OperationElement topForeignAsNativeElement, Collection<CADIdentifier> targetForeignCadIds)
    {
        boolean result = false;

        // verify if the top level [proxy] foreign element has target native CAD repr
        CADIdentifierCreoTypeConvertor convertor = PEServiceManagerHolder.get().getCADIdCreoTypeConvertor();
        // Stops at the first target id found below the element; an empty target collection gives
        // false.
        for (Iterator<CADIdentifier> iter = targetForeignCadIds.iterator(); iter.hasNext();) {
            CADIdentifier foreignCadId = iter.next();
            // get cadid using native CADTypeRepr
            CADIdentifier foreignAsNativeCadId = convertor.toCreoType(foreignCadId);
            // compare using foreign CAD instance but native type repr
            result = isChildElement(c, topForeignAsNativeElement, foreignAsNativeCadId);
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Collects the first foreign elements found at or below elem, without
     * descending into foreign elements.
     * @param c
     * @param elem
     * @param allForeignCadIdsInSession
     * @param foundTopLevelForeignElements receives the top level foreign elements
     * @return true when the result collection is present
     */
    private boolean lookForFirstForeignElements(OperationCollection c, OperationElement elem, Collection<CADIdentifier> allForeignCadIdsInSession, Collection<OperationElement> foundTopLevelForeignElements)
    {
        boolean result = false;

        CADIdentifier parentCadId = elem.getCADIdentifier();
        CADIdentifier foreignCadId = PEToolkitListModelsCmd.getForeignCADIdentifier(allForeignCadIdsInSession, parentCadId);

        // A foreign element is recorded as is and its children are not visited, so only the
        // topmost foreign elements are collected.
        if (foreignCadId != null) {
            foundTopLevelForeignElements.add(c.get(parentCadId));
        } else {
            CADRelation[] childRels = elem.getRelations();
            for (CADRelation rel : childRels)
                if (!rel.isMaster()) {
                    CADIdentifier childCadId = rel.getChild();
                    OperationElement childElem = c.get(childCadId);
                    // Children missing from the collection are ignored rather than recorded or
                    // descended into.
                    if (childElem != null) {
                        CADIdentifier childForeignCadId = PEToolkitListModelsCmd.getForeignCADIdentifier(allForeignCadIdsInSession, childCadId);
                        if (childForeignCadId == null) {
                            lookForFirstForeignElements(c, childElem, allForeignCadIdsInSession, foundTopLevelForeignElements);
                        } else
                            foundTopLevelForeignElements.add(c.get(childCadId));
                    }
                }
        }
        // The collection is never null here, so this is true whenever the method returns; no
        // recursive caller uses the value.
        if (foundTopLevelForeignElements != null)
            result = true;
        return result;
    }

    /**
     * is the nativeCadId a child element of the topForeignElement.
     * @param c
     * @param topForeignElement
     * @param nativeCadId
     * @return true if nativeCadId is found below topForeignElement
     */
    private boolean isChildElement(OperationCollection c, OperationElement topForeignElement, CADIdentifier nativeCadId)
    {
        boolean result = false;

        CADRelation[] childRels = topForeignElement.getRelations();
        // Depth-first search over non-master children; there is no visited set, so a cycle in the
        // relations would recurse without end.
        for (CADRelation rel : childRels)
            if (!rel.isMaster()) {
                CADIdentifier childCadId = rel.getChild();
                OperationElement childElem = c.get(childCadId);


                // The id is compared before the null check, so a child that is absent from the
                // collection can still match.
                if (childCadId.equals(nativeCadId)) {
                    result = true;
                    break;
                }

                if (childElem != null) {
                    result = isChildElement(c, childElem, nativeCadId);
                }
                if (result) {
                    break;
                }
            }
        return result;
    }
}
