package com.solneno.cadpdm.attrmap.xmlconvertor;

import com.solneno.util.ProgrammerException;

import java.util.HashMap;
import java.util.Iterator;

public class CADAttributeDefCollectionImpl
	implements CADAttributeDefCollection{

	/**
	 * CADAttributeDef objects keyed by their CAD Title
	 */
	private HashMap _cadAttrDefObjects = new HashMap();

	/**
	 * PDM Type Name
	 */
	private String _pdmType;
	
	/**
	 * String that will prefix Duplicate Title
	 */
	private static String _prefix;
	
	/**
	 * Number of times each CAD Title was added
	 */
	private HashMap _titleCounter = new HashMap();


	/**
	 * CAD Attribute Def Collection Implementation Default Constructor
	 */
	public CADAttributeDefCollectionImpl() {
	}

	/**
	 * CAD Attribute Def Collection Impl Constructor
	 * @param pdmType
	 * @param prefix
	 */
	public CADAttributeDefCollectionImpl(String pdmType, String prefix) {
		_pdmType = pdmType;
		_prefix = prefix;
		_titleCounter = new HashMap();
	}
	
	/** This method adds a CADAttributeDef Object to the collection.
	 * A CAD Title that was added before gets the prefix and a counter prepended.
	 * @param cadAttrDef
	 * @return true if no CADAttributeDef was stored under the same CAD Title before
	 * @throws ProgrammerException if the CADAttributeDef cannot be created
	 */
	@Override
	public boolean add(CADAttributeDef cadAttrDef) throws ProgrammerException {
		/* Need to check for duplicates here, rather than on the Hash table. */
		boolean result = false;
		// The title must be a String, or this cast throws ClassCastException.
		String title = (String) cadAttrDef.getCADTitle();

		Integer cnt = 0;
		if(_titleCounter.get(title) != null)
			cnt = (Integer)_titleCounter.get(title);
		
		// The count is stored under the original title, so the second copy of "A" is counted as 2
		// even though it is stored under a new key.
		_titleCounter.put(cadAttrDef.getCADTitle(), ++cnt);
		
		if(cnt.intValue() > 1)
			{
				// For prefix "D", the second and third copies of "A" become "%D1%A" and "%D2%A".
				// The result is false only if a title already in the collection has the same form.
				title = "%" + _prefix + (cnt.intValue()-1) + "%" + title;
				cadAttrDef = new CADAttributeDef( title , cadAttrDef.getPDMMapping() );
			}
		result = (_cadAttrDefObjects.put(title, cadAttrDef) == null);
		return result;
	}

	/** checks whether or not this collection contains a CADAttributeDef which is the
	 * representation of a CAD attribute identified by its <b>cadTitle</b>
	 * @param cadTitle the key to identify the CADAttributeDef
	 * @return true if the collection contains the cadTitle
	 */
	@Override
	public boolean containsCADTitle(Object cadTitle) {
		return _cadAttrDefObjects.containsKey(cadTitle);
	}

	/** gets a CADAttributeDef from this collection based on the CAD attribute title
	 * @param cadTitle the key to get the CADAttributeDef
	 * @return the CADAttributeDef identified by the cadTitle.  This is the representation of the 
	 * attribute that it's mapping to something in PDM.
	 */
	@Override
	public CADAttributeDef getByCADTitle(Object cadTitle) {
		return (CADAttributeDef) _cadAttrDefObjects.get(cadTitle);
	}

	/** gets an iterator for this collection object
	 * @return the iterator
	 */
	@Override
	public Iterator getIterator() {
		return _cadAttrDefObjects.values().iterator();
	}

	/** the size of this collection
	 * @return the number of objects in this collection
	 */
	@Override
	public int getSize() {
		return _cadAttrDefObjects.size();
	}

	/**
	 * Hashmap that keeps track of titles
	 * 
	 * @return the number of times each title was added
	 */
	@Override
	public HashMap gettitleCounter() {
		return _titleCounter;
	}
		
}
