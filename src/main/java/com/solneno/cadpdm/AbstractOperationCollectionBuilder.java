package com.solneno.cadpdm;

import com.solneno.util.LogHolder;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A base class for DocumentBuilders that build Swim/IPEM EAI folder(s).
 */
public abstract class AbstractOperationCollectionBuilder
	implements OperationCollectionBuilder
{
	/**
	 * Evaluated once when the class loads, so the service manager must already be set up by then;
	 * the node name cannot change afterwards.
	 */
	protected static final String NODE_USEREXIT =
		ServiceManagerHolder.get().isSwim() ? "swim_user_exit" : "ipem_user_exit";
	
	protected static final String NODE_MODEL = "model";
	protected static final String NODE_FILE_NAME = "file_name";
	
	protected static final String ATTR_VALUE = "value";
	protected static final String ATTR_OPERATION = "operation";
	protected static final String ATTR_ACTION = "action";
	
	/**
	 * Mediator keys are built from this class name; the same keys are used no matter which
	 * subclass is created.
	 */
	protected static final String OPERATION_ELEM_BUILDER =
        AbstractOperationCollectionBuilder.class.getName() + ".operationElemBuilder";

	protected static final String NON_MASTER_MODEL_BUILDER =
        AbstractOperationCollectionBuilder.class.getName() + ".nonMasterModelBuilder";

	protected static final String CAD_RELATION_BUILDER =
        AbstractOperationCollectionBuilder.class.getName() + ".cadRelBuilder";

	protected static final String ITEM_INFO_BUILDER =
        AbstractOperationCollectionBuilder.class.getName() + ".itemInfoBuilder";

	protected static final String ATTRIBUTE_VALUE_COLL_BUILDER =
        AbstractOperationCollectionBuilder.class.getName() + ".attrValueCollBuilder";
        
    protected static final String USER_INFO_BUILDER =
        AbstractOperationCollectionBuilder.class.getName() + ".userInfoBuilder";
        
	protected DocumentBuilder _operationElemBuilder = null;
	protected DocumentBuilder _nonMasterModelBuilder = null;
	protected DocumentBuilder _cadRelBuilder = null;
	protected DocumentBuilder _itemInfoBuilder = null;
	protected DocumentBuilder _attrValueCollBuilder = null;
    protected DocumentBuilder _userInfoBuilder = null;

    public AbstractOperationCollectionBuilder()
    {
        // All builders are looked up once here; a missing mediator leaves its field null and only
        // fails when that builder is first used.
        ServiceManager sm = ServiceManagerHolder.get();

        _nonMasterModelBuilder = (DocumentBuilder)sm.getMediator(NON_MASTER_MODEL_BUILDER);
        _cadRelBuilder = (DocumentBuilder)sm.getMediator(CAD_RELATION_BUILDER);
        _itemInfoBuilder = (DocumentBuilder)sm.getMediator(ITEM_INFO_BUILDER);
        _attrValueCollBuilder = (DocumentBuilder)sm.getMediator(ATTRIBUTE_VALUE_COLL_BUILDER);
        _operationElemBuilder = (DocumentBuilder)sm.getMediator(OPERATION_ELEM_BUILDER);
        _userInfoBuilder = (DocumentBuilder)sm.getMediator(USER_INFO_BUILDER);
    }

	/**
	 * Creates and returns a "model" node that contains the Primary CAD document
	 * and other related information for an Item.
	 */
	protected Element buildOperationElement(Document doc, OperationElement opElem)
	{
        LogHolder.entering("AbstractOperationCollectionBuilder.buildOperationElement(OperationElement, Document, Element)");
		Element model = buildModelNode(doc, opElem);

		buildModelInfo(doc, model, opElem);
		
        LogHolder.exiting("AbstractOperationCollectionBuilder.buildOperationElement(OperationElement, Document, Element)");
		return model;
	}
	
	/** Builds a new element from the object and inserts it into the document. */
	public Element buildElement(Document doc, Object obj)
	{
        LogHolder.entering("AbstractOperationCollectionBuilder.buildElement(Document, Object)");
		// The exiting log line runs before the real work in the overload below.
		Element result = doc.createElement(NODE_USEREXIT);
        LogHolder.exiting("AbstractOperationCollectionBuilder.buildElement(Document, Object)");
		return buildElement(doc, result, obj);
	}
	
	/**
	 * Inserts an object into an already created node.
	 */
	public Element buildElement(Document doc, Element elem, Object obj)
	{   
        LogHolder.entering("AbstractOperationCollectionBuilder.buildElement(Document, Element, Object)");
		// obj must be an OperationCollection, or a ClassCastException is thrown here.
		OperationCollection coll = (OperationCollection)obj;
        
        // Collection attributes and user info are written before any model child is appended.
        buildCollectionInfo(doc, elem, obj);

		Iterator iter = coll.getIterator();
		while(iter.hasNext())
        {
			OperationElement opElem = (OperationElement)iter.next();
			
			// One model node is appended per operation element, in the collection's iteration
			// order.
			Element model = buildOperationElement(doc, opElem);

			elem.appendChild(model);
		}
		
        LogHolder.exiting("AbstractOperationCollectionBuilder.buildElement(Document, Element, Object)");
		return elem;
	}

    /**
     * Sets some initial information, such as USER, on the collection node.
     */
	protected Element buildCollectionInfo(Document doc, Element elem, Object obj)
    {
        elem.setAttribute(ATTR_OPERATION, getOperation());
        elem.setAttribute(ATTR_ACTION, getAction());
        // The user info builder writes onto the same collection element, after operation and
        // action are set.
        _userInfoBuilder.buildElement(doc, elem, obj);
        
        return elem;
    }
	
	protected Element buildModelNode(Document doc, Object obj)
	{
		return _operationElemBuilder.buildElement(doc, obj);
	}
	
	protected void buildModelInfo(Document doc, Element elem, Object obj)
	{
		// Order matters: item info comes first, then file_name, then non-master models, then CAD
		// relations, so children appear in that order.
		_itemInfoBuilder.buildElement(doc, elem, obj);
		
		// write out the CAD document file name
		String fileName = ((OperationElement)obj).getCADFile().getName();
		Element fileNode = doc.createElement(NODE_FILE_NAME);
		fileNode.setAttribute(ATTR_VALUE, fileName);
		elem.appendChild(fileNode);
		
		_nonMasterModelBuilder.buildElement(doc, elem, obj);
		_cadRelBuilder.buildElement(doc, elem, obj);
	}
	
	/**
	 * Returns an object representing one OperationElement.
	 */
	public Object newMapMemberForModelNode()
	{
		return new OperationElementResponse();
	}

    /**
     * Returns null; the collection itself is the map.
     */
	public Object newMapMember()
	{
		return null;
	}
	
    /**
     * Does nothing; model nodes are added in walkNode.
     */
	public void addToMap(Element element, Object collection, Object member)
	{
	}

    /**
     * Returns the name of the user exit node.
     */
	public String getNodeName()
	{
		return NODE_USEREXIT;
	}
	
	/**
     * Reads the "model" children of a user exit node with this builder's action
     * into the given list.
	 */
	public void walkNode(Element element, Object map) throws CADPDMException
	{
		if(element.getNodeName().equals(getNodeName())) 
        {
			// getAttribute gives "" for a missing attribute, so such a node fails the action match
			// and is skipped.
			String action = element.getAttribute(ATTR_ACTION);
			
			// make sure we're working on the correct map
			if(action == null || !action.equals(getAction()))
				return;
				
			NodeList children = element.getChildNodes();
			int numChildren =  children.getLength();
			
			for(int i=0;i<numChildren;i++) 
            {
				Node child = children.item(i);
				int type = child.getNodeType();
             
				// Only direct element children named "model" are read; text and comment nodes are
				// ignored.
				if (type == Node.ELEMENT_NODE) 
                {
					String childNodeName = child.getNodeName();

                    if(childNodeName.equals(NODE_MODEL))
                        ((List)map).add(walkModelNode((Element)child));
                }
            }				
        }
	}

    /** Reads one "model" node into a new map member using the operation element builder. */
	protected Object walkModelNode(Element element) throws CADPDMException
	{
		Object map = newMapMemberForModelNode();
		
		((MapBuilder)_operationElemBuilder).walkNode(element, map);
	
		return map;
	}
}
