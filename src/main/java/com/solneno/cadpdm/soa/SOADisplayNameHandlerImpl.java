/*
 * Builds display strings for operation elements, PDM info and PDM identifiers by handing each
 * request to a matching AbstractDisplayName subclass and returning its getDisplayName result. The
 * three getModelDisplayName overloads chain into the three-argument form, so the one-argument call
 * shows the revision and, like the two-argument call, does not use cached values.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AbstractDisplayName;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMDisplayNameHandler;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMInfo;

public class SOADisplayNameHandlerImpl implements PDMDisplayNameHandler {

    @Override
    public String getModelDisplayName(OperationElement elem) {
        // Fixes showRevision to true and goes through the two-argument overload, which then turns
        // off cached values.
        return getModelDisplayName(elem, true);
    }

    @Override
    public String getModelDisplayName(OperationElement elem, boolean showRevision) {
        // Passes useCached as false, so only callers of the three-argument form can ask for cached
        // values.
        return getModelDisplayName(elem, false, showRevision);
    }

    @Override
    public String getModelDisplayName(OperationElement elem, boolean useCached, boolean showRevision) {
        // The empty default is always replaced by getDisplayName before returning.
        String result = "";
        AbstractDisplayName elemDisplay = new OperationElementDisplayName(elem, useCached, showRevision);
        result = elemDisplay.getDisplayName();
        return result;
    }

    @Override
    public String getRenamedModelDisplayName(OperationElement elem, String newItemID, String newItemName) {
        String result = "";
        // Uses the constructor that takes the new item ID and name in place of the cache and
        // revision flags.
        AbstractDisplayName modelDisplayName = 
                new OperationElementDisplayName(elem, newItemID, newItemName);
        result = modelDisplayName.getDisplayName();
        return result;
    }

    @Override
    public String getPDMInfoDisplayName(PDMInfo pdmInfo, boolean partialPDMInfoFromTC) {
        String result = "";
        AbstractDisplayName pdmInfoDisplay = new PDMInfoDisplayName(pdmInfo, partialPDMInfoFromTC);
        result = pdmInfoDisplay.getDisplayName();
        return result;
    }

    @Override
    public String getPDMIdentifierDisplayName(PDMIdentifier pdmID) {
        String result = "";
        AbstractDisplayName pdmIdDisplay = new PDMIdentifierDisplayName(pdmID);
        result = pdmIdDisplay.getDisplayName();
        return result;
    }

}
