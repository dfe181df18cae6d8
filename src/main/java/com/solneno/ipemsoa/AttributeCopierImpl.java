package com.solneno.ipemsoa;

import com.solneno.cadpdm.AbstractAttributeCopier;
import com.solneno.cadpdm.CADAttributeSyncCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEOperationHandlerImpl;
import com.solneno.util.UserCancelException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Attribute copier that keeps the registered version stamps current after
 * CAD attributes have been updated.
 */
class AttributeCopierImpl extends AbstractAttributeCopier
{

	/**
	 * Set mandatory attribute copier specific PDM attributes for an OperationElement
	 * prior to saving.
	 */
	public void setMandatoryAttributes(OperationElement model)
		throws CADPDMException, UserCancelException
	{
	}

	@Override
	public boolean pdmToCAD(CADAttributeSyncCollection attributeSyncCollection)
		throws CADPDMException {

		boolean result = false;
		PEOperationHandlerImpl pe = new PEOperationHandlerImpl();
		OperationElement[] elemsToUpdateCadAttribute = attributeSyncCollection.getOperationElements();

		if(elemsToUpdateCadAttribute != null && elemsToUpdateCadAttribute.length > 0) {
			// Stamps must be read before super maps attributes, because the mapping can change
			// them.
			HashMap<CADIdentifier, String> versionStampBeforeMappingMap = pe.getVersionStamp(elemsToUpdateCadAttribute);

			// Calling "super" will perform the CAD attribute mapping and set the CAD attributes
			// of elemsToUpdateCadAttribute
			super.pdmToCAD(attributeSyncCollection);

			// Returns true only when at least one registry stamp was updated; with no elements no
			// mapping is done and false is returned.
			result = updateVersionStampInRegistry(elemsToUpdateCadAttribute, versionStampBeforeMappingMap);
		}
		return result;
	}

	@Override
	public Collection pdmToCADBOMAttr(OperationCollection c,
			OperationElement[] roots, OperationElement[] elements,
			CADRelation[] relationships, String[][] changedFlags,
			String[][] changedValues) throws CADPDMException {
		PEOperationHandlerImpl pe = new PEOperationHandlerImpl();
		OperationElement[] passedInElems = c.toArray();
		HashMap<CADIdentifier, String> versionStampBeforeMappingMap;
		Collection updatedModels = new ArrayList();

		// Snapshot taken before mapping so it can be compared against the stamps after mapping.
		versionStampBeforeMappingMap = pe.getVersionStamp(passedInElems);

		// Calling "super" will perform the CAD Bom attribute mapping
		updatedModels = super.pdmToCADBOMAttr(c, roots, elements,
				relationships, changedFlags, changedValues);

		// If the registered version stamp still matches the stamp from before the mapping
		// and the mapping changed it, update the registry with the new version stamp. Don't touch
		// the CADReference if there wasn't one pre-registered.
		updateVersionStampInRegistry(passedInElems, versionStampBeforeMappingMap);

		return updatedModels;
	}

	private boolean updateVersionStampInRegistry(final OperationElement[] passedInElems,
			final HashMap<CADIdentifier, String> versionStampBeforeMappingMap)
			throws CADPDMException {
		final ServiceManager sm = ServiceManagerHolder.get();
		final PEOperationHandlerImpl pe = new PEOperationHandlerImpl();
		final Registry r = sm.getRegistry();
		boolean result = false;
		String strVersionStampBeforeMapping = "";
		String strVersionStampAfterMapping = "";
		String strVersionStampFromRegistry = "";

		final HashMap<CADIdentifier, String> versionStampAfterMappingMap = pe.getVersionStamp(passedInElems);
		StampImpl cadrefStamp;

		for (final OperationElement elem : passedInElems) {
			// A null stamp means the element had no pre-registered reference with a stamp, so it
			// is skipped.
			strVersionStampBeforeMapping = versionStampBeforeMappingMap.get(elem.getCADIdentifier());

			// if the version stamp was available for this OE (meaning, there was a pre-registered cadreference with stamp)
			// only then we update the registry.
			if (strVersionStampBeforeMapping != null) {
				cadrefStamp = (StampImpl)r.getCADReferenceStamp(elem);
				if (cadrefStamp != null) {
					strVersionStampFromRegistry = cadrefStamp
							.getPEVersionStampStr();
					strVersionStampAfterMapping = versionStampAfterMappingMap
							.get(elem.getCADIdentifier());
					// The registry is updated only if it still held the pre-mapping stamp,
					// compared ignoring case, and the mapping produced a different stamp. A stamp
					// changed by other means is left alone.
					if (strVersionStampBeforeMapping
							.equalsIgnoreCase(strVersionStampFromRegistry)
							&& !strVersionStampBeforeMapping
									.equalsIgnoreCase(strVersionStampAfterMapping)) {
						cadrefStamp.setPEVersionStampStr(strVersionStampAfterMapping);
						result = true;
					}
				}
			}

		}

		return result;
	}
}
