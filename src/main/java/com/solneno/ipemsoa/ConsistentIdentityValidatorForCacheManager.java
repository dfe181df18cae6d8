/*
 * Adapts the inherited identity-consistency check: it calls setRequireOperands after the base
 * constructor and iterates only the collection's operand elements. It treats a model as renamed
 * when its SOAInfo reports a rename in the PDM, and it answers every rename-required query with
 * true.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConsistentIdentityValidator;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.soa.SOAInfo;

import java.util.Iterator;

public class ConsistentIdentityValidatorForCacheManager extends ConsistentIdentityValidator {

    public ConsistentIdentityValidatorForCacheManager( OperationCollection c ) {
        super( c );
        setRequireOperands();
    }

    protected Iterator getIterator() {
        return IteratorHelper.newOperandIterator( _collection.getIterator() );
    }

    protected boolean isModelRenamed( OperationElement elem ) throws CADPDMException {
        boolean result = false;
        // The cast assumes each element's PDM info is an SOAInfo; any other type throws
        // ClassCastException.
        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        if( info.isRenamedInPDM() )
            result = true;

        return result;
    }

    protected Boolean isRenameRequired( OperationElement elem ) {
        return Boolean.TRUE;
    }
}
