/*
 * Checks whether revising the BOM parents in a check-in collection is blocked by access
 * restrictions on their dependencies. validate first collects the parents that have no existing
 * revision and then keeps the CAD names of those whose old revision is found. Only when that list
 * is non-empty does it ask the operation handler to check the collection. On a failed check it
 * either asks the user to confirm or reports each blocked name as a warning or an error. The
 * outcome of this decides the boolean result.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Validation of access restrictions on the dependencies of the components that need to be revised.
 * 
 */
public class ReviseActionForAccessRestrictionValidator extends AbstractValidator {

	private static final String MSG_ACCESS_RESTRICTION_DTL = "com.solneno.swimsoa.gui.CheckInDialog.accessRestrictionDetail";
	private static final String MSG_ACCESS_RESTRICTION = "com.solneno.swimsoa.gui.CheckInDialog.accessRestriction";

	protected static final String LABEL_YES = "com.solneno.cadpdm.soa.SOADependencyCollector.lblYes";
	protected static final String LABEL_NO = "com.solneno.cadpdm.soa.SOADependencyCollector.lblNo";

	// Lookup for Resource Bundle
	protected static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";

	/**
	 * The check-in collection whose operands are scanned; it is also handed to the
	 * access-restriction check.
	 */
	protected CheckInCollection _collection = null;

	public ReviseActionForAccessRestrictionValidator(CheckInCollection collection) {
		this._collection = collection;
	}

	@Override
	public boolean validate() {
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();
		ResourceBundle rb = sm.getResourceBundle();
		// Holds the CAD names of the blocking parents; these become the detail rows and the
		// per-name messages.
		ArrayList blockSave = new ArrayList();

		try {

			ArrayList revisedParentList = new ArrayList();

			// Order matters here: the second step works only on the parents gathered by the first.
			getParentsWithNullExistingRevision(revisedParentList);
			getParentsWithNonNullOldRev(blockSave, revisedParentList);

		} catch (CADPDMException e) {
			// A lookup failure is only logged. Names added before the failure stay in blockSave,
			// and the result stays true unless the later check fails.
			LogHolder.debug(e.getLocalizedMessage());
		}

		SOAOperationHandler soh = (SOAOperationHandler) sm.getPDMOperationHandler();
		ArrayList itemIDList = new ArrayList();
		try {
			if (blockSave.size() > 0) {
				// An empty blockSave skips this service call entirely, so the result stays true.
				if (!soh.validateAccessRestrictionsOnDependencies(itemIDList, this._collection)) {
					String msg = rb.getString(MSG_ACCESS_RESTRICTION);
					String msgDetail = rb.getString(MSG_ACCESS_RESTRICTION_DTL);
					DetailMessageData detailMessageData = new DetailMessageData(msgDetail,
							new String[]{LBL_COLUMN_MODEL});

					for (Iterator blockSaveIter = blockSave.iterator(); blockSaveIter.hasNext();) {
						String value = (String) blockSaveIter.next();
						detailMessageData.addRowDataInDetailTable(new String[]{
							value
						});
					}

					// -1 is kept when the dialog is suppressed, so a suppressed run always takes
					// the failing branch below.
					int confirmation = -1;
					if (!suppressGeneralMessage()) {
						confirmation = ah.confirm(AlertHandler.WARNING, msg, detailMessageData, new String[]{
							LABEL_YES, LABEL_NO
						});
					}

					// Only a return value of 0 from confirm lets validation pass; any other answer
					// reports every blocked name.
					if (confirmation != 0) {
						result = false;
						for (Iterator iter = blockSave.iterator(); iter.hasNext();) {
							// In suppressed mode, each name is recorded as a warning instead of an
							// error, although validation still returns false.
							if (suppressGeneralMessage()) {
								newWarning(msgDetail, new String[]{
									LBL_COLUMN_MODEL
								}, new Object[]{iter.next()});
							} else {
								newError(msgDetail, new String[]{
									LBL_COLUMN_MODEL
								}, new Object[]{iter.next()});

							}
						}

					} else {
						result = true;
					}

				}

			}
		} catch (CADPDMException e) {
			// A missing bundle key or a failed service call is logged, and the current result is
			// returned unchanged.
			LogHolder.debug(e.getLocalizedMessage());
		} catch (MissingResourceException e) {
			LogHolder.debug(e.getLocalizedMessage());
		}
		return result;
	}

	/**
	 * Find parent item for which current revision is available but revision is to be created.
	 * 
	 * @param blockSave
	 * @param revisedParentList
	 * @throws CADPDMException
	 * @throws ProgrammerException
	 */
	private void getParentsWithNonNullOldRev(ArrayList blockSave, final ArrayList revisedParentList)
			throws CADPDMException, ProgrammerException {
		// The list is turned into an array so the helper can return revisions that line up with it
		// by index.
		OperationElement[] revisedParents = new OperationElement[revisedParentList.size()];
		revisedParents = (OperationElement[]) revisedParentList.toArray(revisedParents);
		ItemRevision[] oldRevs = SOAItemHelper.getOldItemRev(revisedParents);

		// oldRevs[i] is paired with revisedParents[i], so the helper's result is read as parallel
		// to its input.
		for (int i = 0; i < oldRevs.length; i++) {
			ItemRevision oldRev = oldRevs[i];
			if (oldRev != null) {
				blockSave.add(ServiceManagerHolder.get().newRenameHelper()
						.getToBeRenamedCadIdentifier(revisedParents[i]).getCADName());

			}
		}
	}

	/**
	 * Find parent Items for which current revision is not available , has to be created as a part of revise operation.
	 * 
	 * @param revisedParentList
	 * @throws CADPDMException
	 */
	private void getParentsWithNullExistingRevision(ArrayList revisedParentList) throws CADPDMException {
		// Only operands that are BOM parents and have no existing revision are collected.
		for (Iterator iter = IteratorHelper.newOperandIterator(this._collection.getIterator()); iter.hasNext();) {
			OperationElement elem = (OperationElement) iter.next();
			if (SOABOMHelper.isBOMParent(elem)) {
				ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
				if (rev == null) {
					revisedParentList.add(elem);
				}
			}
		}
	}

}
