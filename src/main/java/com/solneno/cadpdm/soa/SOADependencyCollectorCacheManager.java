package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ReferenceOperationCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Variant of the dependency collector that skips resolving elements already matched by a
 * non-operand reference element, marking them as having all relations instead.
 */
public class SOADependencyCollectorCacheManager extends SOADependencyCollector {
    //TODO: When to set all relations?

        /**
         * Constructor for specifying the collections of top-level dependencies and
         * also specifying the element collector to which the dependencies should
         * be added.
         * @param parents  the collection of top-level dependencies.
         * @param ec  the element collector receiving the dependencies.
         * @param msg  the title for a GUI status monitor of the collection process.
         */
        public SOADependencyCollectorCacheManager(Collection parents,
                                     SOAElementCollector ec, 
                                     String msg) {
            super(parents, ec, msg);  
            // Relations are set per element in getElementsForNextLevelDependency, so the
            // last-level bulk setting is turned off here.
            _withLevelsSetAllRelsAtLastLevel = false;           
        }

        //Constructor that also specifies whether GRM relations and
        //the bill of materials should be followed.
        public SOADependencyCollectorCacheManager(Collection parents,
                                     SOAElementCollector ec, 
                                     String msg,
                                     boolean followGRM,
                                     boolean followBOM) {
            super(parents, ec, msg, followGRM, followBOM);  
            _withLevelsSetAllRelsAtLastLevel = false;           
        }       
                

        
        /**
         * This method plans the next iteration. New elements whose reference
         * element exists and is not an operand are marked to have all relations
         * and skipped; the remaining elements are those that will be resolved
         * during the next iteration.
         * @return the elements to be resolved during the next iteration.
         * @throws CADPDMException 
         */
        @Override
        protected Collection getElementsForNextLevelDependency() throws CADPDMException { 
            Collection result = new ArrayList();
            // With no new elements the next level is empty, so no further iteration is planned.
            if (_newElements.size() > 0) {        
                OperationCollection c = _ec.getOperationCollection();
                
                ReferenceOperationCollection r = c.getReferenceOperationCollection();
                // When the collection has no reference collection, all new elements are resolved
                // during the next iteration.
                if (r == null) {
                    result.addAll(_newElements);
                } else {
                    Iterator iter = _newElements.iterator();
                    while (iter.hasNext()) {
                        OperationElement elem = (OperationElement)iter.next();
                        OperationElement ref = r.getReferenceElement(null, elem);
                        // Only elements with no reference, or whose reference is an operand, still
                        // need resolving; every other new element is dropped from the next level.
                        if ((ref == null) 
                        || (ref.isOperand())) {
                            result.add(elem);
                        } else {
                            elem.setAllRelations(true);
                        }
                    }            
                }
            }    
            return result;
        }
        
        
        /**
         * Returns a collection of elements for which drawings should be loaded.  
         * Checks for existence of reference element stored in the collection and
         * also that it is an operand reference element before adding to return collection.
         * @param parentModels a collection of elements for which drawings will be loaded.
         * @return a collection containing elements (models) for which drawings will be loaded.
         * @throws CADPDMException
         */
        @Override
        protected Collection getModelForDrawingLoading(Collection parentModels) throws CADPDMException {
            Collection result = new ArrayList();
            OperationCollection c = _ec.getOperationCollection();
            // A null argument means all elements of the operation collection, with no reference
            // filtering.
            if (parentModels == null) {
                Iterator iter = c.getIterator();
                while (iter.hasNext()) {
                    result.add(iter.next());
                }
            } else {
                ReferenceOperationCollection r = c.getReferenceOperationCollection();
                Iterator iter = parentModels.iterator();
                while (iter.hasNext()) {
                    OperationElement elem = (OperationElement)iter.next();                
                     boolean requiredDrw = false;
                     //Determine if the element already in the PLM should be ignored for the propagation
                     OperationElement ref = null;
                     // Without a reference collection every parent model gets its drawings loaded.
                     if (r != null) {
                         ref = r.getReferenceElement(null, elem);
                         // Drawings are skipped only for elements whose reference exists and is
                         // not an operand, matching the rule used for the next dependency level.
                         if (ref == null) {
                             requiredDrw = true;
                         } else if (ref.isOperand()) {
                             requiredDrw = true;
                         }
                     } else {
                         requiredDrw = true;
                     }
                     if (requiredDrw) {
                         result.add(elem);
                     }
                } 
            }
            return result;
        }

}
