package com.solneno.cadpdm;

import com.solneno.util.ProgrammerException;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds a list of AttributeValues as a collection.
 */
public interface AttributeValueCollection{

    /**
     * Add an attribute to the list.
     * @param attr <code>AttributeValue</code> to add.
     */
    public boolean add( AttributeValue attr ) throws ProgrammerException;

    public boolean containsCADName( Object cadName );
    public boolean containsPDMName( Object pdmName );
    public AttributeValue getByCADName( Object cadName );
    public AttributeValue getByPDMName( Object pdmName );
    public Iterator getIterator();
    public int getSize();
    public AttributeValueCollection getCADColumnValues(OperationElement oe) throws CADPDMException;
    public AttributeValueCollection getPDMColumnValues(OperationElement oe) throws CADPDMException;
    public HashMap getCADAttrValueMapping();
    public HashMap getPDMAttrValueMapping();
}
