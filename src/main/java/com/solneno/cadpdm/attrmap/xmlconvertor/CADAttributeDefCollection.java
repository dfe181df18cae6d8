package com.solneno.cadpdm.attrmap.xmlconvertor;

import com.solneno.util.ProgrammerException;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Implementations may rename a repeated title, so the title a definition is stored under can
 * differ from the one passed to add.
 */
public interface CADAttributeDefCollection {

	/** This method adds a CADAttributeDef Object to the collection
	 * @param cadAttrDef
	 * @return true if no CADAttributeDef was stored under the same CAD Title before
	 * @throws ProgrammerException if the CADAttributeDef cannot be created
	 */	
	public abstract boolean add(CADAttributeDef cadAttrDef)	throws ProgrammerException ;

	/** checks whether or not this collection contains a CADAttributeDef which is the
	 * representation of a CAD attribute identified by its <b>cadTitle</b>
	 * @param cadTitle the key to identify the CADAttributeDef
	 * @return true if the collection contains the cadTitle
	 */
	public abstract boolean containsCADTitle(Object cadTitle);

	/** gets a CADAttributeDef from this collection based on the CAD attribute title
	 * @param cadTitle the key to get the CADAttributeDef
	 * @return the CADAttributeDef identified by the cadTitle.  This is the representation of the 
	 * attribute that it's mapping to something in PDM.
	 */
	public abstract CADAttributeDef getByCADTitle(Object cadTitle);

	/** gets an iterator for this collection
	 * @return the iterator
	 */
	public abstract Iterator getIterator();

	/** the size of this collection
	 * @return the number of objects in this collection
	 */
	public abstract int getSize();
	
	/**
	 * Hashmap that keeps track of titles
	 * 
	 * @return the number of times each title was added
	 */
	public HashMap gettitleCounter();

}
