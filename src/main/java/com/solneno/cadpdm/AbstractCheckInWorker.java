/*
 * Records finished elements: each element's CAD identifier goes into a caller-supplied collection,
 * and its integration stamp is optionally reset to none.
 */
package com.solneno.cadpdm;

import java.util.Collection;
import java.util.Iterator;

public class AbstractCheckInWorker {

    public AbstractCheckInWorker() {
        
    }

    public void addCompleted(Collection<OperationElement> elems,
            Collection<Object> completed,
            boolean resetStamp) {
        // With a null completed collection nothing happens, not even the stamp reset.
        if (completed != null) {
            Iterator<OperationElement> iter = elems.iterator();
            while (iter.hasNext()) {
                OperationElement elem = iter.next();
                completed.add(elem.getCADIdentifier());
                if (resetStamp) {
                    StampHelper.setIntegrationModNone(elem);
                }
            }
        }
    }

}
