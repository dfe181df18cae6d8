package com.solneno.cadpdm;

import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides common methods for parsing the column mapping file.
 */
public class AbstractColumnMapReader extends AbstractMapReader {

    /**
     * simple constructor
     */
    public AbstractColumnMapReader() {
        // Whether the map file is validated while parsing comes from the global configuration,
        // read once when the reader is built.
        this.setParseValidation(ServiceManagerHolder.get().getConfig()
                .getMapValidate());
    }


    // ------------ implementation specific methods -------------


    /**
     * override this method if your subclass
     * wishes to modify the handling of the cad_name node
     * within the column node
     * <br>
     * This method should return a modified version of the value
     * passed in, or the same value if no modification is needed
     * @param value
     * @throws CADPDMException
     * @return the resulting object to be used in the AttributeInfo node
     */
    protected Object parseCADName(String value) throws CADPDMException {
        if (value != null)
            return value;
        else
            throw new ConfigurationException("Null value given for attribute's CAD name");
    }

    /**
     * override this method if your subclass
     * wishes to modify the handling of the pdm_name node
     * within the column node
     * <br>
     * This method should return a modified version of the value
     * passed in, or the same value if no modification is needed
     * @param value
     * @throws CADPDMException
     * @return the resulting object to be used in the AttributeInfo node
     */
    protected Object parsePDMName(String value) throws CADPDMException {
        if (value != null)
            return value;
        else
            throw new ConfigurationException("Null value given for attribute's PDM name");
    }

    /**
     * override this method if your subclass
     * wishes to modify the handling of the display_name node
     * within the column node<br>
     * This method should return a modified version of the value
     * passed in, or the same value if no modification is needed
     *
     * @param value
     * @throws CADPDMException
     * @return the resulting object to be used in the AttributeInfo node
     */
    protected Object parseDisplayName(String value) throws CADPDMException {
        if (value != null)
            return value;
        else
            throw new ConfigurationException("Null value given for attribute's Display name");
    }

    /**
     * override this method if your subclass
     * wishes to modify how a CAD to column attribute is stored.
     * The default implementation adds the AttributeInfo
     * object to the passed in collection.
     * <br>
     * @param attribute the attribute to add
     * @param cadToPDM the collection to add to
     */
    protected void addCADToColumnAttribute(
        AttributeInfo attribute,
        AttributeInfoCollection cadToPDM) throws CADPDMException {
        cadToPDM.add(attribute);
    }

    /**
     * override this method if your subclass
     * wishes to modify how a PDM to column attribute is stored.
     * The default implementation adds the AttributeInfo
     * object to the passed in collection.
     * <br>
     * @param attribute the attribute to add
     * @param pdmToCad the collection to add to
     */
    protected void addPDMToColumnAttribute(
        AttributeInfo attribute,
        AttributeInfoCollection pdmToCad) throws CADPDMException {
        pdmToCad.add(attribute);
    }


    // ------------ Common methods to read attribute map -------------


    /**
     * top level - override from the parent
     * @param node the node to parse through
     * @param _map where to place the results
     */
    public void walkNode(Node node, Object _map) throws CADPDMException {
        // Only a MutableColumnMap can receive the parsed arrays and collections, so any other map
        // type is rejected before parsing starts.
        if (!(_map instanceof MutableColumnMap))
            throw new ProgrammerException("Map object must be a MutableColumnMap");

        MutableColumnMap map = (MutableColumnMap)_map;
        try {
            // Text, comment and other non-element nodes are skipped, and the search recurses until
            // a column_map element is found.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if (node.getNodeName().equals("column_map")) {
                    walkColumnMap((Element)node, map);
                }
                else {
                    NodeList children = node.getChildNodes();

                    for (int i = 0; i < children.getLength(); i++) {
                        walkNode(children.item(i), _map);
                    }
                }
            }
        }
        catch(Exception e) {
            // Any failure below, including a missing tag or value attribute, is rethrown as a
            // single configuration error.
            throw new ConfigurationException("Error parsing column map", e);
        }
    }

    /**
     * Handle a column map node
     * @param element the object to walk through
     * @param map the place to assemble the results
     */
    private void walkColumnMap(Element element, MutableColumnMap map) throws Exception {
        if (element.getNodeName().equals("column_map")) {
            AttributeInfoCollectionImpl cadCollection = new AttributeInfoCollectionImpl();
            AttributeInfoCollectionImpl pdmCollection = new AttributeInfoCollectionImpl();
            NodeList children = element.getChildNodes();
            // getElementsByTagName counts column elements at any depth, while the loop below only
            // visits direct children, so the arrays can end up with trailing null slots.
            NodeList columnOfList = element.getElementsByTagName("column");
            int totalColumn = columnOfList.getLength();
            int j=0;
            // The arrays are filled in document order, so index i in each array refers to the same
            // column.
            String[] tagStringsArray = new String[totalColumn];
            String[] displayStringsArray = new String[totalColumn];
            Object[] pdmObjectArray = new Object[totalColumn];
            Object[] cadObjectArray = new Object[totalColumn];

            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                if (node.getNodeName().equals("column")) {
                    walkAttribute((Element)node, cadCollection, pdmCollection, map);
                    // The bound check stops an overflow if more direct column children are visited
                    // than the array length allows.
                    if(j<totalColumn){
                        // walkAttribute leaves the current column's values in the map's
                        // single-value fields, and they are copied here before the next column
                        // overwrites them.
                        tagStringsArray[j] = map.getTagLabel();
                        displayStringsArray[j] = map.getDisplayLabel();
                        pdmObjectArray[j] = map.getPDMName();
                        cadObjectArray[j] = map.getCADName();
                        j++;

                    }
                }
            }

            // Store the data in the column map
            map.setTagLabelArray(tagStringsArray);
            map.setDisplayLabelArray(displayStringsArray);
            map.setPDMNameArray(pdmObjectArray);
            map.setCADNameArray(cadObjectArray);

            // Every tag is given the same collection c, so each tag's PDM lookup returns all PDM
            // attributes of the map.
            if (pdmCollection.getSize() > 0){
                // One collection is shared by all tags
                AttributeInfoCollection c = new AttributeInfoCollectionImpl();

                // The copy runs once per column into the same c, so with 3 columns each attribute
                // ends up in c three times.
                for (int i = 0; i < pdmObjectArray.length; i++){
                    // A trailing null slot left by a nested column is passed through here as a
                    // null tag.
                    map.setPDMAttribute(tagStringsArray[i], c);
                    addAttributeInfoCollection(pdmCollection, c);
                }
            }

            if(cadCollection.getSize() > 0){
                AttributeInfoCollection c = null;

                // Each tag gets its own new collection, but each one is filled with every CAD
                // attribute, not only that column's.
                for (int i = 0; i < cadObjectArray.length; i++){
                    c = new AttributeInfoCollectionImpl();
                    map.setCADAttribute(tagStringsArray[i], c);
                    addAttributeInfoCollection(cadCollection, c);
                }
            }
        }
    }

    /**
     * Parse an <column> node
     * @param element the node to walk through
     * @param cadCollection the output for CAD styled results
     * @param pdmCollection the output for PDM styled results
     */
    private void walkAttribute(
        Element element,
        AttributeInfoCollection cadCollection,
        AttributeInfoCollection pdmCollection,
        MutableColumnMap map)
        throws CADPDMException {

        if (element.getNodeName().equals("column")) {
            // The tag is used to link the column to its
            // entry in the column map.
            Node tagNode = element.getAttributes().getNamedItem("tag");
            // A column without a tag attribute makes getNamedItem return null, and this line
            // throws NullPointerException.
            String tagValue = tagNode.getNodeValue();
            map.setTagLabel(tagValue);

            NodeList children = element.getChildNodes();

            String displayName = null;
            String cadName = null;
            String pdmName = null;
            Object displayObject = null;
            Object cadObject = null;
            Object pdmObject = null;

            int nChildren= children.getLength();

            // A repeated child such as two pdm_name elements is not rejected; the last one wins.
            for (int i = 0; i < nChildren; i++) {
                Node child = children.item(i);

                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String childNodeName = child.getNodeName();
                    if (childNodeName.equals("display_name")) {
                        // A name element without a value attribute fails with NullPointerException
                        // here.
                        Node n = child.getAttributes().getNamedItem("value");
                        displayName = n.getNodeValue();
                        // The log label says CAD name but the value logged is the display name.
                        LogHolder.debug("Column CAD name: \"", displayName, "\"");
                        displayObject = parseDisplayName(displayName);
                        map.setDisplayLabel(displayName);
                    }
                    else if (childNodeName.equals("pdm_name")) {
                        Node n = child.getAttributes().getNamedItem("value");
                        pdmName = n.getNodeValue();
                        LogHolder.debug("Column PDM name: \"", pdmName, "\"");
                        pdmObject = parsePDMName(pdmName);
                        map.setPDMName(pdmObject);
                    }
                    else if (childNodeName.equals("cad_name")) {
                        Node n = child.getAttributes().getNamedItem("value");
                        cadName = n.getNodeValue();
                        LogHolder.debug("Column CAD name: \"", cadName, "\"");
                        cadObject = parseCADName(cadName);
                        map.setCADName(cadObject);
                    }
                }
            }

            // Build an attribute only when the display name and the
            // matching PDM or CAD name are both present, otherwise
            // clear the name in the map.
            if ((displayName != null) && (pdmName != null)) {
                AttributeInfo attribute = new AttributeInfo(
                    displayObject, pdmObject);
                // Every PDM attribute is created with missing-attribute action 1.
                attribute.setMissingAttributeAction(AttributeInfo.MISSING_ATTRIBUTE_IGNORE);
                // allow the subclass to do it's magic
                addPDMToColumnAttribute(attribute, pdmCollection);
            }
            else {
                // A column without both display and PDM names has its PDM name cleared, so the
                // copied array holds null for that slot.
                pdmObject = null;
                map.setPDMName(pdmObject);
            }

            if ((displayName != null) && (cadName != null)) {
                // The CAD attribute pairs the CAD name with the display name, the reverse order of
                // the PDM attribute above.
                AttributeInfo attribute = new AttributeInfo(
                    cadObject, displayObject);
                // allow the subclass to do it's magic
                addCADToColumnAttribute(attribute, cadCollection);
            }
            else {
                cadObject = null;
                map.setCADName(cadObject);
            }
        }
    }

    private void addAttributeInfoCollection(AttributeInfoCollection src, AttributeInfoCollection dst){
        Iterator iter = src.getIterator();
        while (iter.hasNext())
            dst.add((AttributeInfo)iter.next());
    }
}
