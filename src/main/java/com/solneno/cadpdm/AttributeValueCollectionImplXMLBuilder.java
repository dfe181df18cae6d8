/*
 * Serializes an AttributeValueCollectionImpl into a DOM element. The element named by the caller
 * records the collection's class, and its "map" child holds one "attributeValue" element per
 * entry. Each entry element carries key1 set to the CAD name and key2 set to the PDM name,
 * followed by the nested AttributeInfo element and a "value" element.
 */
package com.solneno.cadpdm;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttributeValueCollectionImplXMLBuilder
    extends BaseXMLBuilder{

    private final String MAP = "map";
    private final String KEY_1 = "key1";
    private final String KEY_2 = "key2";
    
    //This method does not support all kinds of PDMs or CADs 
    //with the releationships between isrts, attributevalues colln.
    //as it should be.
            
    public Element generateXMLElement( Document doc, String tagName, AttributeValueCollectionImpl attrValCollImpl ){
        
        Element node = doc.createElement( tagName );
        node.setAttribute( "className", attrValCollImpl.getClass().getName() );
        
        Element childNodeLevel1 = doc.createElement( MAP );
        
        AttributeInfoXMLBuilder attrInfoXMLBuilder = new AttributeInfoXMLBuilder();
        for( Iterator itr = attrValCollImpl.getIterator(); itr.hasNext(); )
        {
            Element childNodeLevel2 = doc.createElement( "attributeValue" );
            
            AttributeValue attrVal = (AttributeValue)itr.next();
            childNodeLevel2.setAttribute( "className", attrVal.getClass().getName() );
            
            AttributeInfo attrInfo = attrVal.getAttributeInfo();
            
            // Both names are converted with toString, so an entry whose CAD or PDM name is null
            // throws NullPointerException.
            childNodeLevel2.setAttribute( KEY_1, attrVal.getCADName().toString() );
            childNodeLevel2.setAttribute( KEY_2, attrVal.getPDMName().toString() );
            
            childNodeLevel2.appendChild( attrInfoXMLBuilder.generateXMLElement( doc, attrInfo ) );
            
            //line for attribute values element
            childNodeLevel2.appendChild( generateAttributeValueElement( doc, attrVal ) );
            
            childNodeLevel1.appendChild( childNodeLevel2 );
            
        }
        
        node.appendChild( childNodeLevel1 );
        
        return node;
    }
    
    private Element generateAttributeValueElement( Document doc, AttributeValue attrVal )
    {
        Element node = doc.createElement( "value" );
        
        StringBuilder value = new StringBuilder();
        // getValues gives an empty array for a null master value, which makes masterValue the
        // empty string; a list value is joined instead, for example ["a","b","c"] becomes "a,b,c".
        String [] values = attrVal.getValues();
        for(int i =0; i<values.length; i++)
        {
            // The last element gets no trailing comma; a null list entry is written as the text
            // "null".
            if(i==values.length - 1)
            {
                //last string
                value.append(values[i]);
            }
            else
            {
                value.append(values[i] + ",");
            }
        }
        node.setAttribute("masterValue", value.toString());
        
        return node;
    }
}
