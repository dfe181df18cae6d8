package com.solneno.cadpdm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * CADRelationHelper provides utility methods for determining
 * topology relationships between CAD models by recursively following
 * the relations stored in an OperationCollection.
 */
public class CADRelationHelper
{
	private CADRelationHelper()
	{
	}

	/**
	 * return true if targetCADId is reachable from rootCADId by following
	 * non-master relations.
	 * 
	 * @param rootCADId
	 *            - The model to start the search from.
	 * @param targetCADId
	 *            - The model we are looking for.
	 * @param c
	 *            - The collection holding the relations to follow.
	 * @return true if the target was found.
	 */
	public static boolean isCADIdentifierRelatedToRoot(CADIdentifier rootCADId, CADIdentifier targetCADId,
			final OperationCollection c)
	{
		boolean result = false;
		// The visited list is shared across the whole search, so each model is expanded at most
		// once and cycles in the relations end the recursion.
		final ArrayList<CADIdentifier> alreadyProcessedCADIds = new ArrayList<CADIdentifier>();
		result = recursiveLookForTargetId(rootCADId, targetCADId, c, alreadyProcessedCADIds);
		return result;
	}

	/**
	 * Helper method for isCADIdentifierRelatedToRoot. Do not call directly.
	 * This method does a depth first search through the non-master relations
	 * of the rootCADId until the targetCADId is found or the relations are exhausted.
	 * 
	 * @param rootCADId
	 * @param targetCADId
	 * @param c
	 * @param alreadyProcessedCADIds
	 *            - A constantly updated set of models previously seen.
	 * @return true if the target was found.
	 */
	private static boolean recursiveLookForTargetId(CADIdentifier rootCADId, CADIdentifier targetCADId,
			final OperationCollection c, final Collection<CADIdentifier> alreadyProcessedCADIds)
	{
		boolean result = false;

		// Marking the model before its children are visited stops a relation that points back to
		// it from recursing again.
		alreadyProcessedCADIds.add(rootCADId);// flag this ID as processed

		// A model missing from the collection is a dead end rather than an error.
		OperationElement elem = c.get(rootCADId);
		if (elem != null)
		{
			CADRelation[] rels = elem.getRelations();
			int numRels = rels.length;
			for (int ii = 0; ii < numRels; ii++)
			{
				CADRelation rel = rels[ii];
				if (rel.isMaster() == false)
				{// only process non-master relations
					CADIdentifier testRelCADId = rel.getChild();
					// Children already visited are skipped, so a model reached by two paths is
					// searched only once.
					if (alreadyProcessedCADIds.contains(testRelCADId) == false)
					{// this relation child has not been processed yet
						// The target is only ever compared against children, so passing the root
						// itself as the target gives false unless a relation cycle leads back to
						// it.
						if (targetCADId.equals(testRelCADId))
						{// this child is the identifier being looked for
							result = true;
							break;
						}
						else
						{// continue the search from this id
							result = recursiveLookForTargetId(testRelCADId, targetCADId, c, alreadyProcessedCADIds);
							// The first hit ends this level, and each caller up the chain breaks
							// out in the same way.
							if (result == true)
								break;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * getMastersOfInstance collects the elements reached by following master
	 * relations from the given element, recursively.
	 * 
	 * @param instanceOrConfigurationCADId
	 *            - Either an instance OR configuration occurrence ID.
	 * @param c
	 *            - The collection of elements and relations.
	 * @param foundMasters
	 *            - collection to be filled with the master elements found.
	 * @return true if at least one master element was found directly under
	 *         the given element.
	 */
	public static boolean getMastersOfInstance(CADIdentifier instanceOrConfigurationCADId, final OperationCollection c,
			final Collection<OperationElement> foundMasters)
	{
		boolean result = false;
		// An identifier with no element in the collection yields false and leaves foundMasters
		// untouched.
		OperationElement elem = c.get(instanceOrConfigurationCADId);
		if (elem != null)
		{// we have found the element
			CADRelation[] rels = elem.getRelations();
			int numRels = rels.length;
			for (int ii = 0; ii < numRels; ii++)
			{
				CADRelation rel = rels[ii];
				if (rel.isMaster() == true)
				{// always follow master relations
					CADIdentifier masterRelCADId = rel.getChild();
					OperationElement masterElem = c.get(masterRelCADId);
					if (masterElem != null)
					{
						// Elements are appended without a duplicate check, so a master reached
						// through two paths is added twice; a cycle of master relations would
						// recurse without end.
						foundMasters.add(masterElem);// add the entire element
						result = true;
						// recursive lookup of the master's own masters
						getMastersOfInstance(masterRelCADId, c, foundMasters);

					}
				}
			}
		}

		return result;

	}

}
