package com.solneno.cadpdm;

import com.solneno.util.ProgrammerException;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Collection of attribute mappings looked up by CAD name or by PDM name.
 */
public interface AttributeInfoCollection {

	boolean add(AttributeInfo attributeInfo) throws ProgrammerException;

	boolean containsCADName(Object cadName);

	boolean containsPDMName(Object pdmName);

	AttributeInfo getByCADName(Object cadName);

	AttributeInfo getByPDMName(Object pdmName);

	/*
	 * Get attributeInfo by AttributeName object.
	 * @param attrName
	 * @param elem - used to resolve the attribute name, can be null
	 */
	AttributeInfo getByAttrName(AttributeName attrName, OperationElement elem);

	String getDefaultValueByAttrName(AttributeName attrName, OperationElement elem);

	Iterator getIterator();

	int getSize();

	/**
	 * Get a map of HashMap<CADName, ArrayList< AttributeInfo >>
	 *
	 * We need to ArrayList of AttributeInfo because CADName can be duplicated. The
	 * map will be used to find all information about CAD attributes.
	 *
	 * @return a map of HashMap<CADName, ArrayList< AttributeInfo>>
	 */
	HashMap getCADToPDMAttrListMap();
	/**
	 * Like getCADToPDMAttrListMap, but keys are the CAD names' toString values, so equal strings
	 * from different name objects share one list.
	 */
	HashMap getCADToPDMAttrListMapForAll();

	/**
	 * Restores each entry's missing-attribute action to its first recorded value.
	 */
	void resetMissingAttrActionStatus();

	/**
	 * Returns true when at least one entry was added.
	 */
	boolean addAll(AttributeInfoCollection attributeInfoCollection);
}
