package com.solneno.ipemsoa;

import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DocumentBuilder;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.registry.RegistryRelation;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This implementation of interface MapBuilder and DocumentBuilder reads and
 * writes the old_name element, which holds the old name of a registry
 * relation in its name attribute.
 */
public class OldNameBuilder implements MapBuilder, DocumentBuilder {

    private static final String NODE_NAME = "old_name";
    private static final String ATTR_NAME = "name";

    /**
     * Return the XML element name for this builder object.
     *
     * @return (String) the name.
     */
    @Override
    public String getNodeName() {
        // The element name that this builder reads and writes is old_name.
        return NODE_NAME;
    } // getNodeName()

    /**
     * Return a new instance to hold attributes related to this element.
     *
     * @return (Object) always null; no member instance is used.
     */
    @Override
    public Object newMapMember() {
        // Returns null, so addToMap has nothing to add and walkNode writes straight onto the
        // relation.
        return null;
    } // newMapMember()

    /**
     * Given the DOM node and the registry relation being built, set the old
     * name of the relation from the node's name attribute.
     *
     * @param element          (Element) the node to process
     * @param map              (Object) the registry relation being built
     * @throws ConfigurationException on data discovery problem
     */
    @Override
    public void walkNode(final Element element, final Object map) throws ConfigurationException {
        // The map passed in must be a RegistryRelation, or this cast throws.
        final RegistryRelation registryRelation = (RegistryRelation) map;

        // getAttribute returns an empty string when the attribute is missing, so the old name is
        // then set to "".
        registryRelation.setOldName(element.getAttribute(ATTR_NAME));
    } // walkNode(Element, Object)

    /**
     * Insert an attribute object into an overall map for the transfer to take
     * place. This instance may be null if walkNode() chose not to instantiate it.
     *
     * @param element          (Element) the DOM element to which this map field
     *                         corresponds.
     * @param map              (Object) the map to which data is to be inserted.
     * @param mapMember        (Object) the map member to insert, possibly null.
     */
    @Override
    public void addToMap(final Element element, final Object map, final Object mapMember) {
        // Intentionally blank
    } // addToMap(Element, Object, Object)

    /**
     * Create an Element for this object that can be inserted into the DOM tree.
     *
     * @param doc     (Document) the DOM document being created.
     * @param obj     (Object) the old name.
     * @return (Element) the created element to be appended.
     */
    @Override
    public Element buildElement(final Document doc, final Object obj) {
        // Create the basic element.
        final Element result = doc.createElement(getNodeName());

        // Delegates to the overload so that both paths set the attribute in the same way.
        return buildElement(doc, result, obj);
    } // buildElement(Document, Object)

    /**
     * Insert into a given Element the XML attributes associated with this object
     * that can be inserted into the DOM tree.
     *
     * @param doc     (Document) the DOM document being created.
     * @param elem    (Element) the element to be updated.
     * @param obj     (Object) the old name.
     * @return (Element) the updated element.
     */
    @Override
    public Element buildElement(final Document doc, final Element elem, final Object obj) {
        // Cast Object to correct item.
        final String oldName = (String) obj;

        // Populate the element with attributes.
        elem.setAttribute("name", oldName);

        return elem;
    } // buildElement(Document, Element, Object)
} // class OldNameBuilder
