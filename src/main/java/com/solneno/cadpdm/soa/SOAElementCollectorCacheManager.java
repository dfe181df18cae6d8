package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;

/**
 * Element collector whose reference copy can mark the current element as in PDM, skips PDM info
 * copying into locked elements, and never records missing elements.
 */
public class SOAElementCollectorCacheManager extends SOAElementCollector {

    public SOAElementCollectorCacheManager(OperationCollection c) {
        super(c);
    }
    
    
    /**
     * Copies the reference element into the current element. If the reference
     * element is in PDM and the current element is not, the current element is
     * marked as in PDM and takes the CAD file of the reference element.
     * @param currentElem current element to which reference element attributes are to 
     * be copied.
     * @param oldItem reference element whose attribute and/or 
     * CAD file will be copied to current element.
     * @param elemPDMInfo SOAInfo for the element.
     * @return always 0
     * @throws CADPDMException   
     */
    @Override
    protected int copyfromReferenceElement(OperationElement currentElem, 
            OperationElement oldItem,
            SOAInfo elemPDMInfo) throws CADPDMException {
        int resolverResult = 0;
        currentElem.copyFrom(oldItem);
        // The CAD file is taken from the reference only when the reference is in PDM and the
        // current element is not yet, so an element already in PDM keeps its own file.
        if ((((SOAInfo)oldItem.getPDMInfo()).isInPDM().isTrue())
                && (((SOAInfo)currentElem.getPDMInfo()).isInPDM().isTrue() == false)) {
            ((SOAInfo)currentElem.getPDMInfo()).setModelIsInPDM();
            currentElem.setCADFile(oldItem.getCADFile());
        }    
        return resolverResult;   
    }
    
   
    /**
     * Copies the PDM info and updates the file only if the current element
     * is not locked.
     * @throws CADPDMException   
     */
    @Override
    protected void copyOperationElemsPDMInfoAndUpdateFile( 
            OperationElement copyFrom, OperationElement copyTo, 
            boolean curentIsLocked) throws CADPDMException {
        // A locked element keeps its PDM info and file unchanged.
        if (!curentIsLocked) {
            super.copyOperationElemsPDMInfoAndUpdateFile( 
                copyFrom, copyTo, curentIsLocked);
        }
    }

    /**
     * This method does not add the missing element to a collection.
     * @return the default resolver result, unchanged.
     */
    @Override
    protected int addElemInMissingCollection(OperationElement ocElem,
            int defaultResolverResult, SOAInfo info, boolean currentIsLocked) throws CADPDMException {
        // The missing element is not added anywhere; the caller's result is passed through.
        return defaultResolverResult;
    }

}
