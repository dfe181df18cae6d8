package com.solneno.ipemsoa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AbstractCheckOutCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.LockableReferenceCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.ReferenceOperationCollection;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PECheckOutCollection;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAIDMediator;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOARevConfiguration;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.Iterator;

/**
 * Check-out options for one operation. Empty strings given to the setters are stored as null, so
 * getters return either null or a non-empty value.
 */
class CheckOutCollectionImpl extends AbstractCheckOutCollection implements
		PECheckOutCollection, SOACheckOutCollection {

	private boolean _openAll = false; // drives whether a load is requested for
										// the operand elements
	private boolean _displayInWindow = true;
	private int _simpRepType = 0; // the simprep type set in CAD at check out; 0 for none
	private String _simpRepName = null; // the simprep representation name to be
										// set at check out
	private SOARevConfiguration _revConfig = null;
	private String _reason = null;
	private String _changeID = null;
	/**
	 * The same collection is returned by both getReferenceOperationCollection and
	 * getLockedRevisions. A new reference collection is only set as its delegate and never
	 * replaces it.
	 */
	private LockableReferenceCollection _refCollection = new LockableReferenceCollection();
	
	CheckOutCollectionImpl() {
		final ServiceManager sm = ServiceManagerHolder.get();
		final Config cfg = sm.getConfig();
		_revConfig = new SOARevConfiguration();

		// scfg is never read after this cast.
		final SOAConfig scfg = (SOAConfig) cfg;
		// A utility rename operation limits dependency handling to GRM relations only.
		if (sm.getOperationType().isUtilRename()) {
			setDependencyAction(DependencyAction.GRM_ONLY);
		}
	}
	
	@Override
	public ReferenceOperationCollection getReferenceOperationCollection()
	{
		return _refCollection;
	}
	
	@Override
	public void setReferenceOperationCollection(ReferenceOperationCollection r) {
		_refCollection.setDelegate(r);
	}

	@Override
	public OperationElement newOperationElement(CADIdentifier id) {
		return ServiceManagerHolder.get().newCheckOutElement(id);
	}

	/**
	 * With open-all set, a load is requested as soon as the collection has any operand element,
	 * even if the base class would not request one.
	 */
	@Override
	public boolean isLoadRequested() {
		boolean result = super.isLoadRequested();
		if (!result && (isOpenAll() == true)) {
			final Iterator iter = IteratorHelper
					.newOperandIterator(getIterator());
			if (iter.hasNext()) {
				return true;
			}
		}
		return result;
	}

	@Override
	protected void logHead() {
		super.logHead();

		LogHolder.debug("Checkout reason: ", getReason());
		LogHolder.debug("Checkout change ID: ", getChangeID());
		SOARevConfiguration rc = getSOARevConfiguration();
		if(rc != null) rc.log();
		else LogHolder.debug("No SOARevConfiguration");

		LogHolder.debug("Open all? ", LogHolder.wrap(isOpenAll()));
		LogHolder.debug("Display in window? ", LogHolder
				.wrap(isDisplayInWindow()));
		LogHolder.debug("Simprep type: ", LogHolder.wrap(getSimpRepType()));
		LogHolder.debug("Simprep name: ", getSimpRepName());
	}

	/**
	 * Retrieves whether to check out locked and
	 * unchecked-out models from Teamcenter as part of the check out so that all
	 * models in the top level assembly are checked out in one operation.
	 * 
	 * @return true if checking out locked and unchecked-out models from
	 *         Teamcenter as part of this operation; false otherwise.
	 */
	@Override
	public boolean isOpenAll() {
		return _openAll;
	}

	/**
	 * Sets whether to check out locked and unchecked-out
	 * models from Teamcenter as part of this operation.
	 * 
	 * @param all
	 *            true if checking out locked and unchecked-out models from
	 *            Teamcenter as part of this operation; false otherwise.
	 */
	@Override
	public void setOpenAll(boolean all) {
		_openAll = all;
	}

	/**
	 * Returns a flag indicating if this operation is allowed to display files
	 * in a window.
	 * 
	 * @return true if displaying files is allowed; false otherwise.
	 */
	@Override
	public boolean isDisplayInWindow() {
		return _displayInWindow;
	}

	/**
	 * Sets whether to allow the operation to display files at
	 * the end of an operation. Default is true.
	 * 
	 * @param displayInWindow
	 *            true if displaying files is allowed; false otherwise.
	 */
	@Override
	public void setDisplayInWindow(boolean displayInWindow) {
		_displayInWindow = displayInWindow;
	}

	/**
	 * Retrieves the type of simprep to set for operand elements in this
	 * operation at checkout.
	 * 
	 * @return the type of simprep being used; 0 for no simprep (default),
	 *         6 for the named simplified representation.
	 */
	@Override
	public int getSimpRepType() {
		return _simpRepType;
	}

	/**
	 * Sets the type of simprep to set for operand elements in this operation at
	 * checkout.
	 * 
	 * @param type
	 *            the type of simprep to use; 0 for no simprep, 6 to set the
	 *            specified simplified representation.
	 */
	@Override
	public void setSimpRepType(int type) {
		_simpRepType = type;
	}

	/**
	 * Gets the name of the simplified representation as it exists in CAD to
	 * set.
	 * 
	 * @return the simprep name if set and the simprep type is 6; null otherwise.
	 */
	@Override
	public String getSimpRepName() {
		// The name only counts when the type is 6. With any other type this returns null even if a
		// name has been stored.
		return (_simpRepType == SIMP_REP_BY_NAME) ? _simpRepName
				: null;
	}

	/**
	 * Sets the name of the simplified representation as it exists in CAD to
	 * set.
	 * 
	 * @param name
	 *            the simprep name.
	 */
	@Override
	public void setSimpRepName(String name) {
		// This turns empty input into null, so the getter never hands back an empty name.
		if (ObjectUtil.isEmpty(name)) {
			_simpRepName = null;
		} else {
			_simpRepName = name;
		}
	}

	@Override
	public OperationElement newOperationElement(PDMIdentifier id, Item item, ItemRevision rev,
		Dataset ds) throws CADPDMException {
		SOAIDMediator m = (SOAIDMediator) ServiceManagerHolder.get()
				.getMediator(SOAIDMediator.class);
		CADIdentifier cadID = m.getCADIdentifier(item, rev, ds);
		OperationElement elem = newOperationElement(cadID);
		SOAInfo info = (SOAInfo) elem.getPDMInfo();
		info.setPDMIdentifier(id);
		info.setIMANComponentItem(item);
		info.setIMANComponentItemRevision(rev);
		info.setIMANComponentDataset(ds);
		return elem;
	}

	@Override
	public SOARevConfiguration getSOARevConfiguration() {
		return _revConfig;
	}

	@Override
	public void setSOARevConfiguration(SOARevConfiguration rc) {
		_revConfig = rc;
	}

	@Override
	public String getReason() {
		return _reason;
	}

	@Override
	public void setReason(String reason) {
		if (ObjectUtil.isEmpty(reason)) {
			_reason = null;
		} else {
			_reason = reason;
		}
	}

	@Override
	public String getChangeID() {
		return _changeID;
	}

	@Override
	public void setChangeID(String id) {
		if (ObjectUtil.isEmpty(id)) {
			_changeID = null;
		} else {
			_changeID = id;
		}
	}

	@Override
	public LockableReferenceCollection getLockedRevisions() {
		return _refCollection;
	}

}
