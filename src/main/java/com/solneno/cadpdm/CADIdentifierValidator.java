package com.solneno.cadpdm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A validator for OperationCollection(s) that checks across node objects
 * to prevent the same CAD objects from being mapped multiple times
 * within the collections.
 */
@SuppressWarnings("unchecked")
public class CADIdentifierValidator extends AbstractValidator {
    /**
     * The resource key for the "duplicate CAD id" message.
     */
    private static final String KEY_DUPLICATE_CAD_ID = "com.solneno.cadpdm.CADIdentifierValidator.keyDuplicateCADID";

    /**
     * The resource key for the model column label
     */
    private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.AbstractValidator.lblColumnHeaderModel";

    /**
     * The resource key for the object column label
     */
    private static final String LBL_COLUMN_OBJECT = "com.solneno.cadpdm.CADIdentifierValidator.lblObject";

    /**
     * The resource key for the conflicting object column label
     */
    private static final String LBL_COLUMN_CONFLICT_OBJECT = "com.solneno.cadpdm.CADIdentifierValidator.lblConflictingObject";

    /* The collection of OperationElement(s) to validate. */
	private OperationCollection _collection = null;

	/**
	 * A flag to indicate whether conflicts generate errors or warnings.
	 * Defaults to true.
	 */
	private boolean _conflictIsError = true;

	/**
	 * A flag to indicate whether or not to ignore a conflict if the
	 * conflicting element is for the same MFK. Defaults to false.
	 */
	private boolean _ignoreIfMFKIsSame = false;

	/**
	 * Collection of nx jt elements. Elements whose CAD identifier is in
	 * this collection are not reported as duplicates.
	 */
	private Collection _nxJTElements = null;

	/**
	 * Default constructor: <br> (1) Initializes the operation collection
	 * to be validated (2) Sets _conflictIsError to true
	 *
	 * @param c The operation collection to be validated
	 */
	public CADIdentifierValidator(OperationCollection c) {
		this(c, true);
	}

	/**
	 * Constructor that allows the conflictIsError flag to be set. Defaults
	 * the ignoreIfMFKIsSame flag to false.
	 *
	 * @param c The operation collection to be validated
	 * @param conflictIsError true indicates that conflicts should generate errors
	 */
	public CADIdentifierValidator(OperationCollection c, boolean conflictIsError) {
		_collection = c;
		_conflictIsError = conflictIsError;
	}

	/**
	 * Constructor that allows _conflictIsError and _ignoreIfMFKIsSame flags to
	 * be set.
	 *
	 * @param c The operation collection to be validated
	 * @param conflictIsError true indicates that conflicts should generate errors
	 * @param ignoreIfMFKIsSame if true, conflicts are ignored if the conflicting
	 *              element is the same MFK.
	 */
	public CADIdentifierValidator(OperationCollection c, boolean conflictIsError, boolean ignoreIfMFKIsSame) {
		_collection = c;
		_conflictIsError = conflictIsError;
		_ignoreIfMFKIsSame = ignoreIfMFKIsSame;
	}

	/**
	 * Validates the OperationElement(s) in the OperationCollection.
	 * Each element's CADIdentifier is checked against those of the
	 * elements already seen; a duplicate produces an error or a warning.
	 *
	 * @return true if no duplicates were found
	 */
	@Override
    public boolean validate() {
		boolean result = true;
		boolean elemIsNXJt = false;
		// The first element seen for each CAD identifier is kept and later ones are compared
		// against it.
		Map<CADIdentifier, OperationElement> cadIDMap = new HashMap<CADIdentifier, OperationElement> (_collection.getSize());
		OperationElement otherElem;
		String[] columnHeaders = new String[] {LBL_COLUMN_MODEL,LBL_COLUMN_OBJECT,LBL_COLUMN_CONFLICT_OBJECT};

		for (Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator()); iter.hasNext();) {
			elemIsNXJt = false;
			OperationElement elem = (OperationElement) iter.next();
			// The lookup uses the raw identifier, while duplicates are keyed on the unwrapped one
			// below.
			if (_nxJTElements != null && _nxJTElements.contains(elem.getCADIdentifier())) {
				elemIsNXJt = true;
			}
			// Identifiers are unwrapped so that wrapped and plain forms of the same CAD object
			// count as duplicates.
			CADIdentifier cadID = PDMIdentifierAdapter.unwrap(elem.getCADIdentifier());
			// A listed element is never reported and is also never stored, so it cannot conflict
			// with later elements.
			if (cadIDMap.containsKey(cadID) && !elemIsNXJt) {
				otherElem = cadIDMap.get(cadID);
				// When MFK IDs match the duplicate is skipped without a report and the first
				// element stays in the map.
				if (_ignoreIfMFKIsSame && otherElem.getPDMInfo().hasSameMFKID(elem.getPDMInfo())) {
					// Ignore the conflict if the MaterialFormKindID are the same.
					continue;
				}
				// Warnings also make the result false, so callers see a failure either way.
				result = false;
				if (_conflictIsError) {
					newError(KEY_DUPLICATE_CAD_ID, columnHeaders, new Object[]{cadID.getCADIdForMessage(), otherElem.toPDMDisplayString(true), elem.toPDMDisplayString(true)}, true);
				} else {
					newWarning(KEY_DUPLICATE_CAD_ID, columnHeaders, new Object[]{cadID.getCADIdForMessage(), otherElem.toPDMDisplayString(true), elem.toPDMDisplayString(true)}, true);
				}
			} else {
				cadIDMap.put(cadID, elem);
			}
		}

		//clear out the nxjt collection
		if(_nxJTElements != null) {
			// The lookup collection is dropped after each run, so it must be set again before the
			// next validate call.
			clearNxElementCollection();
		}
		return result;
	}

	/**
	 * Sets passed in collection to be used as a lookup to see if a nx jt
	 * element exists in the collection.
	 * @param nx passed in collection that the collection will be built from
	 */
	public void setNXElementCollection(Collection nx) {
		// A copy is taken so that later changes to the caller's collection do not affect
		// validation, and clearing it afterwards does not empty the caller's collection.
		_nxJTElements = new ArrayList();
		_nxJTElements.addAll(nx);
	}

	/**
	 * Clears out the internal array list that contains the nx jt
	 * cad identifiers.
	 *
	 */
	private void clearNxElementCollection() {
		_nxJTElements.clear();
		_nxJTElements = null;
	}
}
