package com.solneno.cadpdm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class validates that PDMIdentifiers in the OperationCollection 
 * are unique.
 */
public class PDMIdentifierValidator extends AbstractValidator
{
	/**
	 * Message key for a duplicate. Its arguments are the current element's CADIdentifier, then the
	 * CADIdentifier of the element that first used the same PDMIdentifier.
	 */
	public static final String MSG_DUPLICATE_PDM_ID = 
		"com.transcendate.cadpdm.PDMIdentifierValidator.msgDuplicatePDMId";

	//Resource names:
	private static final String LBL_COLUMN_CONFIGURATION = 
		"com.solneno.cadpdm.PDMIdentifierValidator.lblColumnConfiguration";

	private OperationCollection _collection = null;

	/**
	 * Constructs a PDMIdentifierValidator object with an 
	 * OperationCollection object in memory.
	 * 
	 * @param c the operation collection until which the 
	 * PDMIdentifierValidator will do comparison
	 */
	public PDMIdentifierValidator(OperationCollection c)
	{
		super();

		_collection = c;
	}

	/**
	 * 	Perform the tasks outlined in the class description.
	 */
	public boolean validate()
	{
		// Becomes false on the first duplicate, but the loop goes on so that every duplicate gets
		// its own error.
		boolean result = true;

		// Create a key/value map for storing PDMIdentifer/CADIdentifier pairs.
		Map pdmIDMap = new HashMap(_collection.getSize());

		// Create an array of columnHeaders.
		String[] columnHeader = {LBL_COLUMN_CONFIGURATION,LBL_COLUMN_CONFIGURATION};

		// Cycle through the OperationCollection passed to the class.
		for(Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
			iter.hasNext(); )
		{
			OperationElement elem = (OperationElement) iter.next();

			// Get the CADIdentifier from the element.
			CADIdentifier cadID = elem.getCADIdentifier();

			// Get the PDMIdentifier from the element.
			PDMIdentifier pdmID = elem.getPDMInfo().getPDMIdentifier();
			// Check to see if this PDMIdentifier has already been processed.
			CADIdentifier cadIDOther = (CADIdentifier)pdmIDMap.get(pdmID);

			// Lookup depends on the PDMIdentifier's equals and hashCode. Only the first owner is
			// stored, so three elements sharing one id give two errors, each naming the first
			// owner.
			if(cadIDOther != null)
			{
				// This PDMIdentifier has already been processed.
				// Fail the operation and create an error.
				result = false;
				newError(MSG_DUPLICATE_PDM_ID,
						 columnHeader,
						 new Object[] {cadID,cadIDOther});
			}
			else
				// Otherwise, add this PDMIdentifier to the Map.
				pdmIDMap.put(pdmID,cadID);
		}

		return result;
	}
}
