/*
 * Stores AttributeInfo entries in a CombinedKeyMap under both their CAD name and PDM name, so
 * either key finds the same entry. getByAttrName cannot use a key lookup and scans every entry,
 * resolving names against an element. The two grouping methods build fresh maps from CAD name to
 * lists of entries, and resetMissingAttrActionStatus changes the entries in place.
 */
package com.solneno.cadpdm;

import com.solneno.util.CombinedKeyMap;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AttributeInfoCollectionImpl implements AttributeInfoCollection {
	
	private CombinedKeyMap _map = new CombinedKeyMap();

	public AttributeInfoCollectionImpl() { }//AttributeInfoCollectionImpl()

    public boolean add (AttributeInfo attribute) throws ProgrammerException {
		// Returns true only when CombinedKeyMap.put returns null for this CAD/PDM pair.
		return (_map.put(attribute.getCADName(), attribute.getPDMName(), attribute) == null);
	}//add()

	public boolean containsCADName(Object cadName) {
		return _map.containsKey1(cadName);
    }//containsCADName()

    public boolean containsPDMName(Object pdmName) {
		return _map.containsKey2(pdmName);
    }//containsPDMName()

    public AttributeInfo getByCADName(Object cadName) {
		return (AttributeInfo)_map.getByKey1(cadName);
    }//getByCADName()

    public AttributeInfo getByPDMName(Object pdmName) {
		return (AttributeInfo)_map.getByKey2(pdmName);
    }//getByPDMName()

	public AttributeInfo getByAttrName(AttributeName attrName, OperationElement elem) {
		// We can not use getByPDMName, it compares each individual name directly.
		// Instead loop over all AttributeInfo and match the name resolved against the element.
		Iterator iter = getIterator();
		while (iter.hasNext()) {
			AttributeInfo cadAttrInfo = (AttributeInfo)(iter.next());
			// Every PDM name reached here must be an AttributeName, or the cast throws
			// ClassCastException.
			AttributeName cadPdmName = (AttributeName) cadAttrInfo.getPDMName();
			// The first match in value-iteration order is returned; later matches are never seen.
			if (attrName.equals(cadPdmName, elem))
				return cadAttrInfo;
		}
		return null;
	}

	/**
	 * Returns an empty string, never null, when no entry matches or the match has no default.
	 */
	public String getDefaultValueByAttrName(AttributeName attrName, OperationElement elem) {
		String xmlDefault = "";
		AttributeInfo cadAttrInfo = getByAttrName(attrName,elem);

		if(cadAttrInfo != null && cadAttrInfo.getDefaultValue() != null)
		{
			xmlDefault = cadAttrInfo.getDefaultValue().toString();
		}
		return xmlDefault;
	}

    public Iterator getIterator() {
		return _map.getValueIterator();
    }//getIterator()

	public int getSize() {
		return _map.getSize();
	}//getSize()

	/**
	 * Groups entries by CAD name; for example, two entries with one CAD name mapped to PDM names A
	 * and B give a single key whose list holds both. The keys are the CAD name objects themselves,
	 * so grouping follows their equals and hashCode.
	 */
	public HashMap getCADToPDMAttrListMap() {
		HashMap onetoManyCADMap =  new HashMap();		

		Iterator infoIter = _map.getValueIterator();

		while (infoIter.hasNext()) {			
			AttributeInfo attrInfo = (AttributeInfo) infoIter.next();
			Object keyCADName = attrInfo.getCADName();

			// use ArrayList to hold attribute info of the same CADName
			ArrayList attrInfoList = (ArrayList)onetoManyCADMap.get(keyCADName);

			if (attrInfoList == null) {
				attrInfoList = new ArrayList();
			}

			attrInfoList.add(attrInfo);
			// Putting an existing list again is harmless, because it is the same list object.
			onetoManyCADMap.put(keyCADName, attrInfoList);
		}//while

		return onetoManyCADMap;
	}//getCADToPDMAttrListMap()
	
	public HashMap getCADToPDMAttrListMapForAll() {
		HashMap onetoManyCADMap =  new HashMap();		

		Iterator infoIter = _map.getValueIterator();

		while (infoIter.hasNext()) {			
			AttributeInfo attrInfo = (AttributeInfo) infoIter.next();
			Object keyCADName = attrInfo.getCADName();
			// Unlike getCADToPDMAttrListMap, the keys here are CAD names converted by toString, so
			// distinct name objects with the same text merge into one list.
			keyCADName = keyCADName.toString();
			// use ArrayList to hold attribute info of the same CADName
			ArrayList attrInfoList = (ArrayList)onetoManyCADMap.get(keyCADName);

			if (attrInfoList == null) {
				attrInfoList = new ArrayList();
			}

			attrInfoList.add(attrInfo);
			onetoManyCADMap.put(keyCADName, attrInfoList);
		}//while

		return onetoManyCADMap;
	}//getCADToPDMAttrListMapForAll()
	

	/**
	 * Sets each entry's current missing-attribute action back to the first one it was given;
	 * setMissingAttributeAction leaves that recorded default unchanged because it is already set.
	 */
	public void resetMissingAttrActionStatus() {
		Iterator infoIter = _map.getValueIterator();

		while (infoIter.hasNext()) {
			AttributeInfo attrInfo = (AttributeInfo) infoIter.next();
			int action = attrInfo.getDefaultMissingAttrAction();

			if (action != -1) {
				attrInfo.setMissingAttributeAction(action);
			}
		}//while
	}//resetMissingAttrActionStatus();

	/**
	 * Returns true if at least one entry was added; an empty source returns false, and a failed
	 * add does not stop the loop.
	 */
	public boolean addAll(AttributeInfoCollection attrInfos) {
		boolean result = false;
		Iterator attrInfoIter = attrInfos.getIterator();

		while (attrInfoIter.hasNext()) {
			AttributeInfo attrInfo = (AttributeInfo) attrInfoIter.next();

			if (add(attrInfo)) {
				result = true;
			}
		}

		return result;
	}
}//AttributeInfoCollectionImpl
