package com.solneno.ipemsoa;

import com.solneno.cadpdm.AbstractRenameHelper;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampHelper;
import com.solneno.cadpdm.pe.PEIdentifier;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

/**
 * Rename hook for PE identifiers; new identifiers keep the renamed element's CAD type.
 */
public class RenameHelperImpl extends AbstractRenameHelper {
	public RenameHelperImpl() {
		
	}

	/* (non-Javadoc)
	 * @see com.solneno.cadpdm.AbstractRenameHelper#newCADIdentifier(com.solneno.cadpdm.OperationElement, java.lang.String)
	 */
	public CADIdentifier newCADIdentifier(OperationElement elem, String name) {
		// Only the name changes; for example, renaming a PRT gives a new PEIdentifier with type
		// PRT.
		String type = elem.getCADIdentifier().getCADType().getString();
		return new PEIdentifier(name, type);
	}

	/* (non-Javadoc)
	 * @see com.solneno.cadpdm.AbstractRenameHelper#newCADIdentifier(com.solneno.cadpdm.OperationElement, java.lang.String, java.lang.String)
	 */
	public CADIdentifier newCADIdentifier(OperationElement elem, String name, String container) {
    	String type = elem.getCADIdentifier().getCADType().getString();
		return new PEIdentifier(name, type, container);
	}

	/* (non-Javadoc)
	 * @see com.solneno.cadpdm.AbstractRenameHelper#identityUpdated(com.solneno.cadpdm.OperationElement, com.solneno.cadpdm.CADIdentifier)
	 */
	protected void identityUpdated(OperationElement elem, CADIdentifier oldName) throws CADPDMException {
		// The return value is discarded; only the call itself takes effect here.
		SOADatasetHelper.getName(elem);
	}

	/* (non-Javadoc)
	 * @see com.solneno.cadpdm.AbstractRenameHelper#relationUpdated(com.solneno.cadpdm.OperationElement, com.solneno.cadpdm.CADRelation, com.solneno.cadpdm.CADIdentifier, com.solneno.cadpdm.CADIdentifier)
	 */
	protected void relationUpdated(OperationElement elem, CADRelation rel, CADIdentifier oldName, CADIdentifier newName) {
		
		// the child must be part of the operation
		CADIdentifier newChildId = rel.getChild();
		// Relations whose child is not in this operation's collection are left unchanged and do
		// not mark the element.
		OperationElement newChildElem = elem.getOperationCollection().get(newChildId);
		if (newChildElem != null) {
 		
			// For a derived CADRelation the old name is built from the child,
			// for a master CADRelation from the renamed element
			if (!rel.isMaster()) {
					
				// Resetting only the derived CADRelation OldNames
				String oName = newChildId.getCADName()+"."+newChildId.getCADType();
				if (!newChildElem.isMaster()) {
					// A non-master child is written as instance<generic>, for example
					// "bolt<base>.PRT"; getMaster must return the generic's element or this line
					// throws.
					String genName = elem.getOperationCollection().getMaster(newChildElem).getCADIdentifier().getCADName();
					oName = newChildId.getCADName()+"<" + genName + ">."+newChildId.getCADType();
				}
				LogHolder.log(Log.INFO,
							"Resetting the OldName in CADRelation. Existing oldName:",
							rel.getOldName()," New oldName:",oName);
				rel.setOldName(oName);

			} else {
				
				// Resetting the OldName of the master relation to be the
				// newer one
				String oName = elem.getCADIdentifier().getCADName()+"."+elem.getCADIdentifier().getCADType();
				LogHolder.log(Log.INFO,
							"Resetting the OldName in CADRelation. Existing oldName:",
							rel.getOldName()," New oldName:",oName);

				rel.setOldName(oName);
			
			}
		
			/*
			 * if configured to sync logs then mark this element as
			 * changed/modified
			 */
			ServiceManager sm = ServiceManagerHolder.get();
			// The element is stamped only in sync operations, and only after oldName is reset.
			if (sm.getOperationType().isSync()) {
				StampHelper.setIntegrationModOther(elem);
			}
		}
	}

	public CADIdentifier getToBeRenamedCadIdentifier(
			OperationElement opElem) {
		return opElem.getCADIdentifier();
	}
}
