/*
 * Creates cancel-check-out operation elements, either directly from a CAD identifier or from a PDM
 * identifier plus an item, item revision and dataset. The second path resolves a CAD identifier
 * through the SOAIDMediator and wraps it with the PDM identifier. It then builds the element
 * through the first path and stores the PDM identifier and the three objects in the element's SOA
 * info.
 */
package com.solneno.ipemsoa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AbstractCancelCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAIDMediator;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAOperationCollection;

class CancelCheckOutCollectionImpl 
	extends AbstractCancelCollection 
	implements SOAOperationCollection {
	@Override
	public OperationElement newOperationElement(CADIdentifier id) {
		return ServiceManagerHolder.get()
			.newCancelCheckOutElement(id);
	}

	@Override
	public OperationElement newOperationElement(
		PDMIdentifier pdmID, Item item, ItemRevision itemRev, Dataset ds)
		throws CADPDMException {
		SOAIDMediator idMediator = (SOAIDMediator)
			ServiceManagerHolder.get().getMediator(SOAIDMediator.class);
		CADIdentifier cadID = idMediator.getCADIdentifier(item, itemRev, ds);
		PDMIdentifier id = pdmID;
		// The element is built from the adapter that combines the caller's PDM identifier with the
		// resolved CAD identifier, not from the bare CAD identifier.
		cadID = new PDMIdentifierAdapter(id, cadID);
		OperationElement elem = newOperationElement(cadID);
		// The element's PDM info must be an SOAInfo; any other type fails this cast with a
		// ClassCastException.
		SOAInfo info = (SOAInfo)elem.getPDMInfo();
		info.setPDMIdentifier(id);	
		info.setIMANComponentItem(item);	
		info.setIMANComponentItemRevision(itemRev);	
		info.setIMANComponentDataset(ds);
		return elem;
	}	
}
