package com.solneno.cadpdm;

import com.solneno.util.LogHolder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** CADRelationBuilder
 * This class is responsible for building child
 * model file information via the Document Builder pattern.
 *
 *  
 * <br>
 * <strong>Note:</strong> This is NOT a Java Bean.
 * Demarcation:  Used for attached documents (child model files).
 *
 * @see DocumentBuilder
 * @see OperationElement
 *
 *  
 */
public class CADRelationBuilder implements DocumentBuilder
{
    /** Master Attribute */
    private static final String ATTR_MASTER = "master";
    /** Name Attribute */
    private static final String ATTR_NAME = "name";
    /** Child Models Node */
    private static final String NODE_CHILD_MODELS = "child_models";
    /** Child Node */
    private static final String NODE_CHILD = "child";
    /** Model Type Attribute */
    private static final String ATTR_MODEL_TYPE = "type";

    /** Creates a child_models element and builds the child model nodes into it. */
    @Override
    public Element buildElement(Document doc, Object obj)
    {
        // The exit is logged before delegating, so the delegated call's entry and exit come after
        // it in the log.
        LogHolder.entering("CADRelationBuilder.buildElement(Document, Object)");    	

        // create node for the element
        Element result = doc.createElement(NODE_CHILD_MODELS);
        LogHolder.exiting("CADRelationBuilder.buildElement(Document, Object)");    	
        // Passes the new child_models element as the model, so when relations exist it is returned
        // with a second child_models nested inside. Returns null when there are no relations.
        return buildElement(doc, result, obj);
    }

    /** Appends a child_models node for the element's child relations to the given model. */
    @Override
    public Element buildElement(Document doc, Element model, Object obj)
    {
        LogHolder.entering("CADRelationBuilder.buildElement(Document, Element, Object)");    	

        // get the object to build from
        OperationElement opElem =  (OperationElement)obj;
        // get the appropriate CADRelations.
        CADRelation[] childRels = opElem.getNonMasterRelations();
        Element childModels = null;
        // if we have any:
        if(childRels.length > 0)
        {
            // create node for the Child_Models.
            childModels = doc.createElement(NODE_CHILD_MODELS);
            // iterate the CADRelations and build the node.
            for(int i=0; i < childRels.length; i++)
            {
                // get the child CADID.
                CADIdentifier cadId = childRels[i].getChild();
                // create a Child child node for the Child_Models node.
                Element child = doc.createElement(NODE_CHILD);

                // set the child node attributes.
                child.setAttribute(ATTR_NAME, cadId.getCADName());
                // The master attribute is only written when the child is found in the collection,
                // and then only for non-master children.
                OperationElement currentElem = opElem.getOperationCollection().get(cadId);
                // instances get a master attribute naming their generic
                if (currentElem != null)
                {
                    if ( currentElem.isMaster() )
                    {
                        // master elements get no master attribute
                    }
                    else
                    {
                        String master = "";
                        // sldtbx models take the master from the container name
                        if (currentElem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("sldtbx"))
                        {
                            // For sldtbx children the master name is the container name, not the
                            // master element.
                            master = currentElem.getCADIdentifier().getContainerName();
                        }
                        else
                        {
                            OperationElement masterElem = opElem.getOperationCollection().getMaster(currentElem);
                            CADIdentifier masterID = masterElem.getCADIdentifier();
                            master = masterID.getCADName();
                        }
                        child.setAttribute(ATTR_MASTER, master);
                    }

                }
                child.setAttribute(ATTR_MODEL_TYPE, cadId.getCADType().toString());
                // add the child node to the child_models node.
                childModels.appendChild(child);

            }
            // append the child_models node to the object.
            model.appendChild(childModels);
        }
        LogHolder.exiting("CADRelationBuilder.buildElement(Document, Element, Object)");    	

        // The result is null when the element has no non-master relations, and the model is then
        // left unchanged.
        return childModels;
    }
}
