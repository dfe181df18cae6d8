/*
 * Reports each operand that is in PDM but does not have all its relations known, adding one error
 * per such element. It returns false if any element was reported. Elements not in PDM are never
 * reported.
 */
package com.solneno.cadpdm;

import java.util.Iterator;

public class HasAllRelationsValidator extends AbstractValidator
{
	public static final String MSG_NOT_DETERMINED = "com.solneno.cadpdm.HasAllRelationsValidator.msgNotDetermined";
	private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.AbstractValidator.lblColumnHeaderModel";
	private OperationCollection _collection = null;

	public HasAllRelationsValidator(OperationCollection c)
	{
		_collection = c;
	}

	public boolean validate()
	{
		// The loop does not stop at the first failure, so every failing element gets its own
		// error.
		boolean result = true;
		Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
		while (iter.hasNext())
		{
			OperationElement elem = (OperationElement)iter.next();

			// Only elements in PDM whose relations are not all known are errors
			if (elem.isInPDM() && !elem.hasAllRelations())
			{
				result = false;
				constructErrorMessage(elem);
			}
		}
		return result;
	}
	
	/**
	 * Protected, so a subclass can change how each error is recorded.
	 */
	protected void constructErrorMessage(OperationElement elem)
	{
			newError(MSG_NOT_DETERMINED, new String[] {LBL_COLUMN_MODEL}, new Object[] { elem });
	}
}
