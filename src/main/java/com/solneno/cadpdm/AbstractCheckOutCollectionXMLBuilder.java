/*
 * Writes a collection's check-out settings as attributes of an XML node: target and move
 * directories, the obsolete flag, quick-open mode and dependency display. The base builder then
 * adds its own content.
 */
package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base XML builder for check-out collections.
 */
public abstract class AbstractCheckOutCollectionXMLBuilder
    extends AbstractOperationCollectionXMLBuilder
{

    private static final String TARGET           = "target";
    private static final String TARGET_MOVE = "targetMove";
    private static final String OBSELETE         = "obsolete";
    private static final String QUICK_OPEN_MODE  = "quickOpenMode";
    private static final String SHOW_DEPENDENCIES = "showDependencies";

    public AbstractCheckOutCollectionXMLBuilder() {
        super();
    }

    public void generateXMLElement(Document doc,
            OperationCollection oc,
            Element node)
    {
        CheckOutCollection checkOutCollection = (CheckOutCollection)oc;
        // For AbstractCheckOutCollection, getTargetDirectory creates the default directory if none
        // is set. The move directory may be null, and it is written through the inherited
        // setStringAttribute.
        node.setAttribute(TARGET,
                checkOutCollection.getTargetDirectory().toString());
        setStringAttribute(node,
                TARGET_MOVE,
                checkOutCollection.getMoveTargetDirectory());
        node.setAttribute(OBSELETE,
                String.valueOf(checkOutCollection.isObsolete()));

        node.setAttribute(QUICK_OPEN_MODE,
                String.valueOf(checkOutCollection.isQuickOpen()));
        
        node.setAttribute(SHOW_DEPENDENCIES,
        		String.valueOf(checkOutCollection.isShowDependencies()));

        super.generateXMLElement(doc,
                              oc,
                              node);
    }

}
