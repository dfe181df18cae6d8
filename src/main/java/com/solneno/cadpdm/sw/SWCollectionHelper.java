package com.solneno.cadpdm.sw;

import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ObjectUtil;

import java.util.Iterator;

/**
 * Answers questions about the configurations of the SolidWorks models in a collection. The
 * configurations of one model file share its container name.
 */
public class SWCollectionHelper
{
	private OperationCollection _collection = null;

	public SWCollectionHelper(OperationCollection c)
	{
		_collection = c;
	}

	/**
	 * Returns true when elem and every element of the collection in the same model file are
	 * master configurations.
	 */
	public boolean hasMasterConfOnly(OperationElement elem)
	{
		String container = elem.getCADIdentifier().getContainerName();
		boolean result = elem.isMaster();
		Iterator iter = _collection.getIteratorAny();
		// A null or empty container name ends the loop at once. The result is then only elem's own
		// master flag.
		while (result && !ObjectUtil.isEmpty(container) && iter.hasNext())
		{
			OperationElement other = (OperationElement) iter.next();
			if (container.equals(other.getCADIdentifier().getContainerName()))
			{
				// The first non-master in the same file makes the result false and stops the loop.
				result = other.isMaster();
			}
		}
		return result;
	}

	/**
	 * Returns true for elements that are always taken out of SolidWorks processing: those whose
	 * type is not a native CAD type.
	 */
	public static boolean alwaysRemove(OperationElement elem)
	{
		// Elements of any non-native CAD type are removed, whatever else holds.
		return !elem.getCADIdentifier().getCADType().isNativeCAD();
	}
}
