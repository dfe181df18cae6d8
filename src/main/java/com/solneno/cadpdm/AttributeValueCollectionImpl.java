/*
 * Keeps AttributeValues in a CombinedKeyMap that indexes each entry by both its CAD name and its
 * PDM name, so either name finds the same value. Two static maps, shared by every instance, hold
 * stored collections keyed by CAD identifier. Callers fill these maps through the getters that
 * return them. The column-value methods read a stored collection only when the element's stamp
 * comparison reports the version as unchanged.
 */
package com.solneno.cadpdm;

import com.solneno.util.CombinedKeyMap;
import com.solneno.util.ProgrammerException;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds a list of AttributeValues as a collection.
 */
public class AttributeValueCollectionImpl implements AttributeValueCollection{
    private CombinedKeyMap _map = new CombinedKeyMap();
    //for aux
    private static HashMap _pdmAttrvaluesMapping = new HashMap();
    /**
     * Static, so every instance reads and writes the same map; getCADAttrValueMapping hands out
     * this object itself.
     */
    private static HashMap _cadAttrvaluesMapping = new HashMap();
    /**
     * Add an attribute to the list.
     * @param attr <code>AttributeValue</code> to add.
     */
    public boolean add( AttributeValue attr ) throws ProgrammerException{
        // Returns true when put reports no previous entry and false otherwise. Both names are read
        // from the value, so its AttributeInfo must be set.
        return _map.put( attr.getCADName(), attr.getPDMName(), attr ) == null;
    }

    public boolean containsCADName( Object cadName ){
        return _map.containsKey1( cadName );
    }
    public boolean containsPDMName( Object pdmName ){
        return _map.containsKey2( pdmName );
    }
    public AttributeValue getByCADName( Object cadName ){
        return (AttributeValue) _map.getByKey1( cadName );
    }
    public AttributeValue getByPDMName( Object pdmName ){
        return (AttributeValue) _map.getByKey2( pdmName );
    }
    public Iterator getIterator(){
        return _map.getValueIterator();
    }

    public int getSize(){
        return _map.getSize();
    }

    //for aux

    public AttributeValueCollection getCADColumnValues(OperationElement elem) throws CADPDMException
    {
        // A new empty collection is the default result; it is returned when the CAD stamp differs
        // or nothing is stored for the identifier.
        AttributeValueCollection values = ServiceManagerHolder.get().newAttributeValueCollection();
        StampComparison sc1 = elem.getPDMInfo().getStampInfo().isNewVersionInCAD(elem);
        if(sc1.isSame())
        {
            //get the values from the hashmap
            AttributeValueCollection storedValues = (AttributeValueCollection)_cadAttrvaluesMapping.get(elem.getCADIdentifier());
            if(storedValues != null)
            {
                values = storedValues;
            }
        }
        return values;
    }
    
    public AttributeValueCollection getPDMColumnValues(OperationElement elem) throws CADPDMException
    {
        AttributeValueCollection values = ServiceManagerHolder.get().newAttributeValueCollection();
        // Mirrors getCADColumnValues but checks the PDM-side stamp and reads the PDM map.
        StampComparison sc1 = elem.getPDMInfo().getStampInfo().isNewVersionInPDM(elem);
        if(sc1.isSame())
        {
            //get the values from the hashmap
            AttributeValueCollection storedValues = (AttributeValueCollection)_pdmAttrvaluesMapping.get(elem.getCADIdentifier());
            if(storedValues != null)
            {
                values = storedValues;
            }
        }
        return values;
    }
    
    public HashMap getPDMAttrValueMapping()
    {
        // Returns the shared static map itself, so changes made through it are seen by all
        // instances.
        return _pdmAttrvaluesMapping;
    }
    
    public HashMap getCADAttrValueMapping()
    {
        return _cadAttrvaluesMapping;
    }
}
