/*
 * Turns an operation element into a "model" XML element, and reads one back, by handing both
 * directions to a CAD identifier builder looked up from the service manager at construction. The
 * two-argument buildElement creates the empty "model" node and passes it to the three-argument
 * form, which lets the delegate fill it. walkNode forwards reading to the same delegate, while
 * newMapMember and addToMap add nothing of their own.
 */
package com.solneno.cadpdm;

import com.solneno.util.LogHolder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** 
 *  An object that converts an object into an XML element.
 */
public class OperationElementBuilder implements MapBuilder, DocumentBuilder {
    
    private static final String CADID_BUILDER = 
        "com.solneno.cadpdm.OperationElementBuilder.cadIDDocBuilder"; 

    private MapBuilder _cadIDBuilder = null;
    
    /** Creates a new instance of OperationElementBuilder */
    public OperationElementBuilder() {
        ServiceManager sm = ServiceManagerHolder.get();
        _cadIDBuilder = (MapBuilder)sm.getMediator(CADID_BUILDER);
    }
    
    private static final String NODE_MODEL  = "model";    
    
    public Element buildElement(Document doc, Object obj) {
        LogHolder.entering("OperationElementBuilder.buildElement(Document, Object)");

        Element model = doc.createElement(NODE_MODEL);

        LogHolder.exiting("OperationElementBuilder.buildElement(Document, Object)");
        return (buildElement(doc, model, obj));
    }

    /**
     * The delegate is cast to DocumentBuilder, so the mediator registered under CADID_BUILDER must
     * implement both interfaces or this throws ClassCastException.
     */
    public Element buildElement(Document doc, Element model, Object obj) {
        LogHolder.entering("OperationElementBuilder.buildElement(Document, Element, Object)");

        ((DocumentBuilder)_cadIDBuilder).buildElement(doc, model, obj);

        LogHolder.exiting("OperationElementBuilder.buildElement(Document, Element, Object)");
        return model;
    }


//  Implementation of the MapBuilder interface.
    public String getNodeName()  {
        return (NODE_MODEL);
    }
    
    /**
     * Returns null, so reading creates no member object here.
     */
    public Object newMapMember()  {
        return (null);
    }

    public void walkNode(Element elem, Object objMap) throws com.solneno.cadpdm.CADPDMException  {
        _cadIDBuilder.walkNode(elem, objMap);
    }

    public void addToMap(Element elem, Object map, Object member)  {
    }


}
