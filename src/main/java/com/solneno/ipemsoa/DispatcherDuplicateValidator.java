/*
 * Checks native-CAD models in the collection for a Pro2Status of 1, which the code treats as
 * duplicated and not resolved. Unless the current operation subtype is a dispatcher-duplicate one,
 * it asks the PE metadata mediator for each native-CAD element's status and gathers the CAD
 * identifiers of those with status 1. It then shows one warning that lists them, with Yes and No
 * buttons. The user's choice decides the result, and with no such models the check passes.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEMetadataMediator;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DispatcherDuplicateValidator extends AbstractValidator {

    private final static String MSG_DUPLICATE_RESOLVE_DETAILS = "com.solneno.ipemsoa.DispatcherDuplicateValidator.msgNotResolvedDtl";

    private final static String MSG_DUPLICATE_RESOLVE = "com.solneno.ipemsoa.DispatcherDuplicateValidator.msgNotResolved";

    private final static String LBL_COLUMN_DUPLICATED_UNRESOLVED_MODEL = "com.solneno.ipemsoa.DispatcherDuplicateValidator.lblColumnDuplicatedUnresolvedModel";

    private static final String LABEL_YES = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblYes";
    private static final String LABEL_NO = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblNo";

    private CheckOutCollection _collection = null;

    public DispatcherDuplicateValidator( CheckOutCollection c ) {
        _collection = c;
    }

    public boolean validate() {
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        OperationSubType opSubType = sm.getOperationSubType();
        PEMetadataMediator mediator = (PEMetadataMediator) sm
                .getMediator( PEMetadataMediator.class );

        List<CADIdentifier> duplicatedNotResolvedModelList = new ArrayList<CADIdentifier>();
        try {
            // For a dispatcher-duplicate operation the whole scan is skipped and the result stays
            // true.
            if( !opSubType.isDispatcherDuplicate() ) {
                for( Iterator iterator = _collection.getIterator(); iterator
                        .hasNext(); ) {
                    OperationElement elem = (OperationElement) iterator.next();
                    // Only native-CAD elements are queried; elements of other CAD types never
                    // reach the mediator and cannot fail the check.
                    if( elem.getCADIdentifier().getCADType().isNativeCAD() ) {
                        int status = mediator.getPro2Status( elem );
                        LogHolder.log( Log.DEVELOPER_DEBUG, "\n Pro2Status value = " + status );
                        if( status == 1 ) // Pro2Status: duplicated, not resolved
                        {
                            duplicatedNotResolvedModelList.add( elem
                                    .getCADIdentifier() );
                            // This false is provisional: whenever the list is non-empty, the
                            // confirmation below overwrites the result.
                            result = false;
                        }
                    }
                }
                if( !duplicatedNotResolvedModelList.isEmpty() ) {
                	AlertHandler ah = sm.getAlertHandler();
                    // The printer gets the collected identifiers with a single column label, so
                    // the warning shows one row per unresolved model.
                    MessagePrinter mp = new ListPrinter( MSG_DUPLICATE_RESOLVE_DETAILS, duplicatedNotResolvedModelList, new String[] { LBL_COLUMN_DUPLICATED_UNRESOLVED_MODEL } );
                    int confirmInt = ah.confirm( AlertHandler.WARNING, MSG_DUPLICATE_RESOLVE, mp, new String[] {LABEL_YES, LABEL_NO} );
                    // Index 0 is the first button, LABEL_YES, so Yes lets the operation continue;
                    // No, or any other returned value, rejects it.
                    if(confirmInt == 0){
                        result = true;
                    }
                    else{
                        result = false;
                    }
                    
                }
            }

        } catch( CADPDMException e ) {
            // On failure the validation is rejected, whether or not a status of 1 was already seen.
            LogHolder.log( Log.ERROR, "Dispatcher duplicate validation failed ", e );
            result = false;
        }
        return result;
    }

}
