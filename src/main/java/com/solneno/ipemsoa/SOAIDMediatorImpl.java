/*
 * Turns PDM-side identifiers into PEIdentifier objects. The name comes from an IManIdentifier or
 * from an Item, ItemRevision and Dataset, and the PDM type is translated to a CAD type through the
 * service manager's type map. The permanent-identifier overload first resolves the dataset, item
 * and revision by UID and refreshes them. If any of the three is missing, it falls back to the
 * IManIdentifier alone. An empty name or null PDM type raises ProgrammerException and an unmapped
 * type raises ConfigurationException, while unreadable objects get a type name taken from the
 * resource bundle.
 */
package com.solneno.ipemsoa;

import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.iman.IManPermanentIdentifier;
import com.solneno.cadpdm.pe.PEIdentifier;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.ipro.IProIDMediator;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

public class SOAIDMediatorImpl extends IProIDMediator {

	/**
	 * Resource bundle key whose value becomes the CAD type of every unreadable identifier built
	 * here.
	 */
	private static final String UNREADABLE_TYPE = "com.solneno.cadpdm.unReadableCADType";


	public CADIdentifier getCADIdentifier(IManIdentifier id)
			throws CADPDMException {
		String name = getCADName(id);
		PDMType pdmType = id.getPDMType();
		// Checks run name first, then PDM type, then the type mapping, so an empty name is
		// reported even when the PDM type is also null.
		if (ObjectUtil.isEmpty(name))
			throw new ProgrammerException("No CAD name from IManIdentifier");

		if (pdmType == null)
			throw new ProgrammerException("Null PDMType in IManIdentifier");

		CADType cadType = ServiceManagerHolder.get().getTypeMap().cadType(pdmType);

		if (cadType == null)
			throw new ConfigurationException("No mapping of PDMType " + pdmType + " to CADType");
		return new PEIdentifier(name, cadType.getString());
	}

	public CADIdentifier getCADIdentifier(Item item, ItemRevision rev,
			Dataset ds) throws CADPDMException {
		
		// a DIC assembly is identified by its item ID as an assembly
		if(SOAItemHelper.isDICAssembly(rev, ds)){
			String sfX = SOAItemHelper.getExistingItemID(item);
			
			String name = sfX;
			// The fixed PDM type ProAsm replaces the dataset type, so the CAD type is whatever the
			// type map assigns to ProAsm.
			String pdmType = "ProAsm";
			PDMType t = TypeFactory.getFactory().getPDMType(pdmType);
			if (ObjectUtil.isEmpty(name))
				throw new ProgrammerException("No CAD name from Item: "
						+ SOAItemHelper.getExistingItemID(item) + " Revision: "
						+ SOAItemHelper.getExistingRevID(rev));

			if (t == null)
				throw new ProgrammerException("Null PDMType from Item: "
						+ SOAItemHelper.getExistingItemID(item) + " Revision: "
						+ SOAItemHelper.getExistingRevID(rev));

			CADType cadType = ServiceManagerHolder.get().getTypeMap()
					.cadType(t);
			if (cadType == null)
				throw new ConfigurationException("No mapping of PDMType "
						+ t + " to CADType");
			return new PEIdentifier(name, cadType.getString());
			
		}
		
		String name = getCADName(item, rev, ds);
		// For other objects the dataset's type string selects the PDM type; the error messages
		// below include the existing item and revision IDs.
		String pdmTypeStr = SOADatasetHelper.getDatasetTypeString(ds);
		PDMType t = TypeFactory.getFactory().getPDMType(pdmTypeStr);
		if (ObjectUtil.isEmpty(name))
			throw new ProgrammerException("No CAD name from Item: "
					+ SOAItemHelper.getExistingItemID(item) + " Revision: "
					+ SOAItemHelper.getExistingRevID(rev));

		if (t == null)
			throw new ProgrammerException("Null PDMType from Item: "
					+ SOAItemHelper.getExistingItemID(item) + " Revision: "
					+ SOAItemHelper.getExistingRevID(rev));

		CADType cadType = ServiceManagerHolder.get().getTypeMap().cadType(t);
		if (cadType == null)
			throw new ConfigurationException("No mapping of PDMType "
					+ t + " to CADType");
		return new PEIdentifier(name, cadType.getString());
	}

	public CADIdentifier getCADIdentifier(IManIdentifier id,
			IManPermanentIdentifier permId) throws CADPDMException {
		CADIdentifier result = null;

		Item item = null;
		ItemRevision rev = null;
		Dataset ds = null;

		// With a null permId nothing is looked up, and the result comes from getCADIdentifier(id).
		if (permId != null) {
			SOAServiceManager ism = SOAServiceManagerHolder
					.get();
			SOARefreshManager rm = ism
					.getSOARefreshManager();

			String uid = permId.getDatasetUID();
			try {
				ds = (Dataset) SOAModelManagerHelper.getObject(uid);
				// A dataset is discarded if refresh returns null, if its type differs from the
				// identifier's PDM type (ignoring case), or if it is a JT dataset.
				if (rm.refresh(ds) == null) {
					ds = null;
				}
				if (!id.getPDMType().getString().equalsIgnoreCase(SOADatasetHelper.getDatasetTypeString(ds))) {
					ds = null;
				} else {
					if (SOADatasetHelper.isJTDataset(ds)) ds = null;
				}
			} catch (Exception e) {
				// Lookup failures are only logged at debug level and are never rethrown.
				LogHolder.debug("Cannot find dataset for UID ", uid, ": ", e);
				LogHolder.log(Log.DEBUG, e);
			}

			// Each later lookup runs only when the previous object was found, so a missing dataset
			// skips the item and revision lookups.
			if (ds != null) {
				uid = permId.getItemUID();
				try {
					item = (Item) SOAModelManagerHelper.getObject(uid);
					if (rm.refresh(item) == null) {
						item = null;
					}
				} catch (Exception e) {
					LogHolder.debug("Cannot find item for UID ", uid, ": ", e);
					LogHolder.log(Log.DEBUG, e);
				}
			}

			if (item != null) {
				uid = permId.getItemRevisionUID();
				try {
					rev = (ItemRevision) SOAModelManagerHelper.getObject(uid);
					if (rm.refresh(rev) == null) {
						rev = null;
					}
				} catch (Exception e) {
					LogHolder.debug("Cannot find item revision for UID ", uid,
							": ", e);
					LogHolder.log(Log.DEBUG, e);
				}
			}

		}

		// All three objects are needed for the Item, ItemRevision and Dataset path. For example, a
		// found dataset and item with an unresolved revision still go through
		// getCADIdentifier(id).
		if (item != null && rev != null && ds != null) {
			result = getCADIdentifier(item, rev, ds);
		} else {
			result = getCADIdentifier(id);
		}

		return result;
	}

	public String constructItemIDForConfiguration(OperationElement elem) {
		return null;
	}

	public void changeItemID(OperationElement[] elems) throws CADPDMException {
	}

	public CADIdentifier getUnReadableCADIdentifier(BOMLine bl) {
		CADIdentifier result = null;
		if (bl != null) {
			// The BOM line's UID serves as the name; a null line gives null, and otherwise the
			// result is whatever getUnReadableCADIdentifier(String) makes of that UID.
			String name = bl.getUid();
			result = getUnReadableCADIdentifier(name);
		}
		return result;
	}

	public CADIdentifier getUnReadableCADIdentifier(String name) {
		CADIdentifier result = null;
		// An empty name yields null rather than an identifier.
		if (!ObjectUtil.isEmpty(name)) {
			String cadType = ServiceManagerHolder.get()
					.getResourceBundle().getString(UNREADABLE_TYPE);
			result = new PEIdentifier(name, cadType);
		}
		return result;
	}

	public CADIdentifier getUnReadableCADIdentifier(CADOccIdentifier cadOccId) {
		return null;
	}

}
