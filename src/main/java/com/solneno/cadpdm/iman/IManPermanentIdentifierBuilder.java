/*
 * Converts between a "uid" XML element and an IManPermanentIdentifier. walkNode reads the item,
 * rev and dataset attributes into a new identifier and passes it to the map object, which must be
 * a MutablePermanentIdentifier. buildElement writes the three UIDs back as attributes.
 * newMapMember returns null and addToMap does nothing, so walkNode does all of the storing.
 */
package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DocumentBuilder;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.MutablePermanentIdentifier;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads and writes the uid element of an IMan permanent identifier.
 */
public class IManPermanentIdentifierBuilder implements MapBuilder, DocumentBuilder {

    /**
     * node name
     */
    private static final String NODE_NAME = "uid";

    /**
     * item-uid attribute
     */
    private static final String ATTR_ITEM = "item";

    /**
     * item revision-uid attributed
     */
    private static final String ATTR_REV = "rev";

    /**
     * dataset-uid attribute
     */
    private static final String ATTR_DATASET = "dataset";

    /**
     * Return the node name of an xmlDocument
     *
     * @return name
     */
    public String getNodeName() {
        return NODE_NAME;
    }

    public Object newMapMember() {
        return null;
    }

    public void walkNode(Element element, Object map) throws ConfigurationException {
        // DOM getAttribute returns "" when the attribute is missing, so an omitted attribute
        // becomes an empty UID rather than null.
        String item = element.getAttribute(ATTR_ITEM);

        String rev = element.getAttribute(ATTR_REV);

        String dataset = element.getAttribute(ATTR_DATASET);

        IManPermanentIdentifier id = new IManPermanentIdentifier(item, rev, dataset);

        ((MutablePermanentIdentifier)map).setPermanentIdentifier(id);
    }

    public void addToMap(Element element, Object map, Object mapMember) {
    }

    public Element buildElement(Document doc, Object obj) {
        Element result = doc.createElement(getNodeName());

        // Creates the bare "uid" element and lets the three-argument overload fill in its
        // attributes.
        return buildElement(doc, result, obj);
    }


    public Element buildElement(Document doc, Element elem, Object obj) {
        // obj must be an IManPermanentIdentifier; any other type makes this cast throw
        // ClassCastException.
        IManPermanentIdentifier id = (IManPermanentIdentifier) obj;

        String item = id.getItemUID();

        // Empty UIDs are left out instead of being written as empty attributes. When the element
        // is read back, walkNode gets "" for each missing attribute, and the identifier stores ""
        // as well, so the joined key is the same after a round trip.
        if (! ObjectUtil.isEmpty(item)) {
            elem.setAttribute(ATTR_ITEM, item);
        }

        String rev = id.getItemRevisionUID();

        if (! ObjectUtil.isEmpty(rev)) {
            elem.setAttribute(ATTR_REV, rev);
        }

        String dataset = id.getDatasetUID();

        if (! ObjectUtil.isEmpty(dataset)) {
            elem.setAttribute(ATTR_DATASET, dataset);
        }

        return elem;
    }
}
