package com.solneno.cadpdm.sw;

/**
 * An operation collection of SolidWorks models, whose configurations are held in a
 * hierarchical structure.
 */
public interface SWSourceCollection
{
	/**
	 * The helper that answers configuration questions for this collection.
	 */
	SWCollectionHelper getSWCollectionHelper();
}
