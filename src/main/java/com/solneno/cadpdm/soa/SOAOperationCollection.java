/*
 * Declares an OperationCollection that can build its own OperationElement from a PDM identifier
 * together with the Teamcenter item, the BOM item revision and the dataset behind it.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;

public interface SOAOperationCollection extends OperationCollection
{
    public OperationElement newOperationElement(final PDMIdentifier pdmId, final Item item,
            final ItemRevision bomRevision, final Dataset dataset)
            throws CADPDMException;
}
