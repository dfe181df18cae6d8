package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.util.LogHolder;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Collects the BOM lines below the given top nodes into the operation collection by handing the
 * portal map list to a SOASimpleItemCollector. It then post-processes relations and the top
 * elements.
 */
public class SOADOMCollector implements InterruptibleOperation,
		InterruptibleOperationHelper.HierarchicalTraversalOperation {

	private OperationElement _topFolder = null;

	private ArrayList<Element> _topNodes = null;

	private SOAElementCollector _ec = null;

	/**
	 * if set true, include checkout element for top node
	 */
	private boolean _displayTop = true;

	private boolean _replaceRelations = true;

	private int _limit = -1;

	private SOASimpleItemCollector _delegate = null;

	private SOABOMMediator _mediator = null;

	private static final String MSG_PROGRESS = "com.solneno.cadpdm.soa.SOADOMCollector.msgProgress";

	/**
	 * Key for the PSE revision rule
	 */
	private static final String KEY_REV_RULE = "rev_rule";

	/**
	 * PSE revision rule
	 */
	private static String _revisionRule = "";

	/**
	 * Static, yet the constructor replaces it on every call, so the last collector built is the
	 * one whose map is used everywhere.
	 */
	private static ItemMap _itemMap = null;

	private boolean _topNodeOnly = false;

	/**
	 * Constructs a DOMCollector
	 * 
	 * @param roots
	 *            top nodes of the collection
	 * @param c
	 *            OperationCollection associated with this DOMCollector
	 */
	public SOADOMCollector(ArrayList roots, OperationCollection c,
			OperationElement folder, boolean topNodeOnly) {
		// The element collector is set up to add assembly components, allow redundant relations
		// and not add elements as roots. postProcessTopParents switches off redundancy only for a
		// while.
		_ec = new SOAElementCollector(c);
		_ec.setAssemblyComponent(true);
		_ec.setRedundantRelationAllowed(true);
		_ec.setAddAsRoot(false);

		_itemMap = new ItemMap(_ec);
		_topNodes = roots;
		_topFolder = folder;

		_mediator = (SOABOMMediator) ServiceManagerHolder.get().getMediator(

		SOABOMMediator.class);
		_topNodeOnly = topNodeOnly;

		// A background export hides the top node's checkout element. Otherwise it is shown.
		setTopDisplay(!((CheckOutCollection) c).isBackgroundExportSelected());
	}

	/**
	 * returns true if more work is available.
	 */
	public boolean hasMore() {
		// Before the first execute there is no delegate yet, so this reports work pending until
		// the delegate has been created and drained.
		return (_delegate == null) || (_delegate.hasMore());
	}

	/**
	 * executes the operation.
	 * 
	 * @throws CADPDMException
	 *             if fatal error
	 * @throws UserCancelException
	 *             if user cancelled operation
	 * @throws UserPauseException
	 *             if user requested pause
	 */
	public boolean execute() throws CADPDMException, UserCancelException,
			UserPauseException {
		LogHolder.entering("SOADOMCollector.execute");

		boolean result = false;

		HashMap accessRestrictedDataMap = new HashMap();

		ServiceManager sm = ServiceManagerHolder.get();
		FromPortalReader fpr = (FromPortalReader) sm
				.getMediator("com.solneno.cadpdm.soa.FromPortalReader.fromportalreader");
		// The delegate is built once, on the first call. Later calls go on with the same delegate
		// and do not rebuild the map list.
		if (_delegate == null) {
			Collection maps = new ArrayList();
			maps = fpr.buildMapList(_topNodes, maps, _topNodeOnly);

			// Stored statically so getPSERevRule can read the rule of the latest collection
			// without holding an instance.
			_revisionRule = fpr.getRevisionRule();
			_delegate = new SOASimpleItemCollector(
					maps, _ec, null, accessRestrictedDataMap);

			_delegate.setAllowedTypes(_itemMap.getDatasetTypes());
		}

		OperationMonitor om = sm.getOperationMonitor();

		while (_delegate.hasMore()) {
			om.handleCancel();

			// The matched identifiers are set only while the delegate runs, and the finally block
			// always resets them to null. This holds even when a pause or other exception ends the
			// step.
			_ec.setMatchedIdentifierCollection(this, _itemMap
					.getAllIdentifiers());

			try {
				if (_delegate.execute()) {
					result = true;
				}
			} catch (UserPauseException e) {
				// no op- this is a recoverable exception
			} finally {
				_ec.setMatchedIdentifierCollection(this, null);
			}
		}

		// Relations are cleared before relations are rebuilt below, so the collected elements keep
		// only the rebuilt ones.
		if (isReplaceRelations()) {
			clearRelations();
		}

		// With topNodeOnly no relations map is built. Every collected element is marked as an
		// operand instead.
		if (_topNodeOnly) {
			Iterator iter = _ec.getOperationCollection().getIterator();
			while (iter.hasNext()) {
				OperationElement elem = (OperationElement) iter.next();
				elem.setOperand(true);
			}
		} else {
			_itemMap = fpr.buildRelationsMap(_topNodes, _itemMap,
					_mediator, _ec, accessRestrictedDataMap);
		}

		// Runs after the relations map is rebuilt, so the top elements it finds come from the
		// final map.
		postProcessTopParents(_itemMap);

		return result;
	}

	/**
	 * executes the operation, displaying a progress dialog.
	 * 
	 * @throws CADPDMException
	 *             if fatal error
	 * @throws UserCancelException
	 *             if user cancelled operation
	 * @throws UserPauseException
	 *             if user requested pause
	 */
	@Override
	public boolean executeWithMonitor() throws CADPDMException,
			UserCancelException, UserPauseException {

		ServiceManager sm = ServiceManagerHolder.get();

		String msg = sm.getResourceBundle().getString(MSG_PROGRESS);
		sm.getOperationMonitor().start(msg, -1);

		return execute();
	}

	public int getLimit() {
		return _limit;
	}

	/**
	 * Sets the limit
	 * 
	 * @param limit
	 *            Number of levels to be executed by SOADOMCollector
	 */
	public void setLimit(int limit) {
		this._limit = limit;
	}

	public String getNodeName() {
		return "bomline";
	}

	/**
	 * If true, include checkout element for top node
	 */
	public boolean isTopDisplay() {
		return _displayTop;
	}

	/**
	 * If set to true, include checkout element for top node
	 * 
	 * @param display
	 *            display topnode
	 */
	public void setTopDisplay(boolean display) {
		_displayTop = display;
	}

	public boolean isReplaceRelations() {
		return _replaceRelations;
	}

	/**
	 * If set to true, the relations of the collected elements are cleared
	 * after collection.
	 * 
	 * @param replace
	 *            replace relation
	 */
	public void setReplaceRelations(boolean replace) {
		_replaceRelations = replace;
	}

	/**
	 * Get item id of connecting lines
	 * 
	 * @param node
	 * @return
	 */
	private String getItemID(Element node) {
		return node.getAttribute("bl_item_item_id");
	}

	/**
	 * Get revision id of connecting lines
	 * 
	 * @param node
	 * @return
	 */
	private String getRevID(Element node) {
		return node.getAttribute("bl_rev_item_revision_id");
	}

	/**
	 * Get the PSE revision rule
	 * 
	 * @return
	 */
	public static String getPSERevRule() {
		return _revisionRule;
	}

	private void clearRelations() {
		Iterator iter = _ec.getOperationCollection().getIteratorAny();
		iter = IteratorHelper.newMemberIterator(iter, _itemMap
				.getAllIdentifiers());

		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
			elem.clearRelations();
		}
	}

	/**
	 * Processes the parents of the top node
	 * 
	 * @throws CADPDMException
	 */
	private void postProcessTopParents(ItemMap itemMap) throws CADPDMException {

		final String ENTERING = "SOADOMCollector:postProcessTopParents";
		LogHolder.entering(ENTERING);

		ServiceManager sm = ServiceManagerHolder.get();

		String itemID, objectUID, revID;
		Element topNode;
		MultiFieldKeyID mfkID;
		int nElements;
		List elements;
		OperationElement elem;

		// Each top node is looked up by object UID in the shared MFK map and by revision ID. When
		// the UID is absent, mfkID is null and goes to the item map as is.
		int numOfTopNodes = _topNodes.size();
		for (int ii = 0; ii < numOfTopNodes; ii++) {
			// Not sure if top folder will correspond to all the top nodes.

			topNode = _topNodes.get(ii);
			itemID = getItemID(topNode);
			objectUID = FromPortalReader.getObjectUID(topNode);
			mfkID = (MultiFieldKeyID) (SOASimpleItemCollector.getMFKUidMap())
					.get(objectUID);
			revID = getRevID(topNode);

			elements = itemMap.getOperationElementList1(mfkID, revID);
			nElements = elements.size();

			// Folders never get the display flag, even when they are top elements.
			if (isTopDisplay()) {
				for (int i = 0; i < nElements; i++) {
					elem = (OperationElement) elements.get(i);
					if (elem instanceof CheckOutElement) {
						if (!IManFolderIdentifier.isFolder(elem)) {
							((CheckOutElement) elem).setDisplay(true);
						}
					}
				}
			}

			if (_topFolder != null) {
				// Redundant relations are turned off so the same folder-to-element relation is not
				// added twice. The previous setting is restored in finally, even if addRelation
				// throws.
				boolean allowRedundant = _ec.isRedundantRelationAllowed();
				try {
					_ec.setRedundantRelationAllowed(false);
					for (int i = 0; i < nElements; i++) {
						elem = (OperationElement) elements.get(i);
						_ec.addRelation(_topFolder, elem.getCADIdentifier());
					}
				} finally {
					_ec.setRedundantRelationAllowed(allowRedundant);
				}

				// did not really add an assembly relationship.
				((SOAOperationElement) _topFolder).setAssemblyComponent(false);
			}
		}

		LogHolder.exiting(ENTERING);
	}

}
