package com.solneno.cadpdm;

import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.ObjectUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A MapConfigurator that contains functionalities commonly used by subclasses.
 *
 * This is the basic util used to automatically configure/setup mappings between
 * xml data fields and PM entities.
 */

public abstract class AbstractMapConfigurator implements ErrorHandler
{

	/**
	 * Tag and attribute names used to find and build elements in the translation map document.
	 */
	public static final String TAG_AUXILIARY_FILE         = "auxiliary_file";
	public static final String TAG_AUXILIARY_FILE_MAP    = "auxiliary_file_map";
	public static final String TAG_TYPE_MAP               = "type_map";
	public static final String TAG_DATASET_MAP            = "dataset_map";
	public static final String TAG_BOM_MAP                = "bom_map";
	public static final String TAG_ATTRIBUTE_MAP          = "attribute_map";
	public static final String TAG_TEMPLATE_MAP           = "template_map";
	public static final String TAG_DATA_DEF               = "data_def";
	public static final String TAG_FILE_NAME              = "file_name";
    public static final String TAG_JT_FILE               = "jt_file";
    public static final String TAG_PDM_LOCATION               = "pdm_location";
    
	public static final String ATTR_ACTION                = "action";
    public static final String ATTR_JT_EXE_DIR            = "eai_dir"; 
    public static final String ATTR_CAD_TYPE              = "cad_type"; 
    public static final String ATTR_PATTERN               = "pattern"; 
	
    /**
     * Paths queued by addInsertFromFile and read later by insertFromFiles; empty paths are never
     * added.
     */
    private Collection _insertPaths = new ArrayList();

    /** Updates the parsed map document with the settings of this configurator. */
    public abstract void configureMap(Document doc) throws Exception;

    /**
     * Configures the map file "uri". Existing maps are not replaced with new maps,
     * but nodes pertaining to this class may be added. The file is parsed, updated by
     * configureMap(Document), and then written back out.
     */
    public void configureMap(String uri)
        throws Exception
    {
        // get a parsed document
        Document doc = parseMap(uri);

        // update it
        configureMap(doc);

        // write the updated Document to the file
        writeMap(doc,uri);
    }

    /**
     * Parses the translation/map file.
     */
    public Document parseMap(String uri)
        throws Exception
    {
        // Stays null only if parsing throws, in which case the exception propagates past the
        // return.
        Document doc = null;

        FileInputStream r = null;
        try 
        {
        	FileSanitizer fileSanitizer = new FileSanitizerImpl();
        	
            r = fileSanitizer.newFileInputStream(uri);
            doc = new DOMHelper().parse(r, uri);
        }
        finally
        {
            // Closes the stream even when parsing fails, so a bad map file does not leave the file
            // open.
            if(r != null) r.close();
        }

        return doc;
    }

    /**
     * Writes the translation map file.
     */

    public void writeMap(Document doc, String uri)
        throws Exception
    {
        FileOutputStream out = null;

        try 
        {
            // Opening the stream truncates the file at once, so if serialization fails the map
            // file is left empty or partial.
            out = new FileOutputStream(uri);

            OutputFormat of = new OutputFormat(doc);
            of.setIndenting(true);
            // A line width of 0 turns off line wrapping, so long attribute values stay on one line
            // while elements are still indented.
            of.setLineWidth(0);

            XMLSerializer xs = new XMLSerializer(out, of);
            xs.asDOMSerializer();

            // Only the document element is serialized, so nodes outside the root, such as a
            // leading comment, are not written back.
            xs.serialize(doc.getDocumentElement());
        }
        finally
        {
            if(out != null) out.close();
        }
    }

    /**
     * Returns the first data_def node of the document, or null if there is none.
     */
    public Element getExistingDataDef(Document doc) throws Exception
    {
        Element result = null;

        // Searches the whole document, so a data_def nested anywhere counts; when there are
        // several, only the first in document order is used.
        NodeList list = doc.getElementsByTagName(TAG_DATA_DEF);
        if (list.getLength() > 0)
        {
            result = (Element)list.item(0);
        }

        return result;
    }


    /**
     * Returns a auxiliary_file_map node; will either be an existing node or, if it does not exist,
     * a newly created node.
     */
    public Element getNewOrExistingAuxiliaryFileMap(Document doc) throws Exception
    {
        Element result = null;

        NodeList list = doc.getElementsByTagName(TAG_AUXILIARY_FILE_MAP);
        if (list.getLength() > 0)
        {
            result = (Element)list.item(0);
        }
        else
        {
            // A new map is appended as the last child of the first data_def, after any existing
            // maps.
            Element dataDef = getExistingDataDef(doc);

            // without a data_def nothing is created
            if (dataDef != null)
            {
                result = doc.createElement(TAG_AUXILIARY_FILE_MAP);
                dataDef.appendChild(result);
            }
        }

        return result;
    }

    /* 
     * Returns a node with name <name>; will either be an existing node or, if it does not exist,
     * a newly created node.
     */
    public Element getNewOrExistingMap(Document doc, String name) throws Exception
    {
        Element result = null;

        // Any element with this tag name anywhere in the document is reused, not only a child of
        // data_def.
        NodeList list = doc.getElementsByTagName(name);
        if (list.getLength() > 0)
        {
            result = (Element)list.item(0);
        }
        else
        {
            Element dataDef = getExistingDataDef(doc);

            // without a data_def nothing is created
            if (dataDef != null)
            {
                result = doc.createElement(name);
                dataDef.appendChild(result);
            }
        }

        return result;
    }

    /**
     * Returns an existing node given the tag name, existing attribute name, 
     * and value. If no match found then returns null.
     *
     */
    public Element getExistingMap(Document doc, String name,
        String attributeName, String value) throws Exception
    {
        Element result = null;

        NodeList list = doc.getElementsByTagName(name);

        // Stops at the first match in document order; the comparison ignores case, so "PRT"
        // matches "prt".
        for(int i=0;i<list.getLength();i++) {
            Element elem = (Element)list.item(i);
            // Elements without the attribute are skipped rather than compared.
            Node cadNode = elem.getAttributes().getNamedItem(attributeName);
            if(cadNode!=null)
            {
                String test = cadNode.getNodeValue();
                if (test.equalsIgnoreCase(value))
                {
                    result = elem;
                    break;
                }
            }

        }

        return result;

    }    

    /**
     * Examines whether or not any auxiliary_file node is mentioned with the given pattern.
     */
    public boolean hasAuxFile(Document doc, String patternEndsWith) throws Exception
    {
        NodeList list = doc.getElementsByTagName(TAG_AUXILIARY_FILE);

        int n = list.getLength();
        for (int i = 0; i < n; ++i)
        {
            if (isAuxFile((Element)list.item(i), patternEndsWith))
            // found it
            return true;
        }

        // didn't find it
        return false;
    }

    /**
     * Examines whether or not the auxiliary_file node is for the file with the given pattern.
     */
    public boolean isAuxFile(Element element, String patternEndsWith) throws Exception
    {
        // Looks at all file_name descendants, not only direct children.
        NodeList fileNameList = element.getElementsByTagName(TAG_FILE_NAME);
        int n = fileNameList.getLength();
        for (int i = 0; i < n; ++i)
        {
            Element fileName = (Element)fileNameList.item(i);
            String pattern = fileName.getAttribute(ATTR_PATTERN);

            // getAttribute returns an empty string for a missing attribute, and every string ends
            // with "", so an empty patternEndsWith matches any file_name element.
            if (pattern == null) continue;
            if (pattern.endsWith(patternEndsWith))
            // found it
            return true;
        }

        // didn't find it
        return false;
    }

    /**
     * Sets the keyword "action" of every jt_file node.
     * Returns false if no "jt_file" nodes were found, else returns true.     
     */
    public boolean modifyJT(Document doc, String action) throws Exception
    {
        // Every jt_file in the document is changed, whichever auxiliary_file_map it sits under.
        NodeList list = doc.getElementsByTagName(TAG_JT_FILE);

        int n = list.getLength();
        for (int i = 0; i < n; ++i) {   
            Element jtFile = (Element)list.item(i);
            jtFile.setAttribute(ATTR_ACTION, action);
        }

        return n > 0;
    }

    /**
     * Sets the keywords "action" and "eai_dir" of every jt_file node.
     * Returns false if no "jt_file" nodes were found, else returns true.     
     */
    public boolean modifyJT(Document doc, String action, String jtExeDir) throws Exception
    {
        NodeList list = doc.getElementsByTagName(TAG_JT_FILE);

        int n = list.getLength();
        for (int i = 0; i < n; ++i) {   
            Element jtFile = (Element)list.item(i);
            jtFile.setAttribute(ATTR_ACTION, action);
            jtFile.setAttribute(ATTR_JT_EXE_DIR, jtExeDir);
        }

        return n > 0;
    }

    /**
     * Creates a jt_file mapping with the given action and CAD type in the
     * auxiliary_file_map.
     */
    public void createJT(Document doc, String action, String cadType) throws Exception
    {
        // If the document has neither an auxiliary_file_map nor a data_def, nothing is created and
        // the call returns quietly.
        Element auxFileMap = getNewOrExistingAuxiliaryFileMap(doc);

        if (auxFileMap != null)
        {
            // A new jt_file is always added, even when one for the same CAD type already exists,
            // so repeated calls produce duplicates.
            Element jtFile = doc.createElement(TAG_JT_FILE);
            auxFileMap.appendChild(jtFile);
            jtFile.setAttribute(ATTR_CAD_TYPE, cadType);
            jtFile.setAttribute(ATTR_ACTION, action);
        }
    }

    /**
     * Creates a jt_file mapping with the given action, CAD type and "eai_dir" in the
     * auxiliary_file_map.
     */
    public void createJT(Document doc, String action, String cadType, String jtExeDir) throws Exception
    {
        Element auxFileMap = getNewOrExistingAuxiliaryFileMap(doc);

        if (auxFileMap != null)
        {
            Element jtFile = doc.createElement(TAG_JT_FILE);
            auxFileMap.appendChild(jtFile);
            jtFile.setAttribute(ATTR_CAD_TYPE, cadType);
            jtFile.setAttribute(ATTR_ACTION, action);
            jtFile.setAttribute(ATTR_JT_EXE_DIR, jtExeDir);
        }
    }

    /**
     * Adds to a list of files and URIs from which Elements may be inserted into the
     * translation map document being acted on by this class.
     */
    public void addInsertFromFile(String path)
    {
        // Null or empty paths are ignored so that insertFromFiles only parses real paths.
        if (!ObjectUtil.isEmpty(path)){
            _insertPaths.add(path);
        }
    }

    public Collection getInsertFromFile()
    {
        // Returns the live list, so callers that change it change what insertFromFiles will read.
        return _insertPaths;
    }

    public void insertFromFiles(Document doc)
        throws Exception
    {
        // Files are inserted in the order they were added; when two files share a root name, the
        // first one wins.
        Iterator iter = getInsertFromFile().iterator();
        while (iter.hasNext())
        {
            String path = (String)iter.next();
            insertFromFile(doc, path);
        }
    }

    /**
     * Reads another translation map file and adds its root Element to the data_def
     * Element of the translation map document, unless an Element with the same name
     * is already there.
     */
    public void insertFromFile(Document doc, String uri)
        throws Exception
    {
        Element dataDef = getExistingDataDef(doc);
        // Without a data_def there is nowhere to insert, so the file is not even parsed.
        if (dataDef == null) return;

        Document newDoc = parseMap(uri);

        Element newElem = newDoc.getDocumentElement();
        if (newElem == null) return;

        // check to see if the element exists in the data_def
        String name = newElem.getNodeName();
        if (ObjectUtil.isEmpty(name)) return;

        // Matches descendants at any depth under data_def, so a nested element with the same name
        // also blocks the insert.
        NodeList list = dataDef.getElementsByTagName(name);
        if (list.getLength() <= 0)
        {
            // importNode with deep=true copies the whole subtree into this document, because nodes
            // from another Document cannot be appended directly.
            dataDef.appendChild(doc.importNode(newElem, true));
        }
    }

    /**
     * Appends a comment to data_def unless a child named elementName already exists or an equal
     * comment, ignoring case, is already there. A null elementName skips the first check.
     */
    public void addCommentToDocument(Document doc, String comment, String elementName) throws Exception
    {
        Element dataDef = getExistingDataDef(doc);

        // without a data_def nothing is added
        if (dataDef == null) return;

        NodeList children = dataDef.getChildNodes();

        boolean alreadyThere = false;
         // check to make sure the element isn't in the file
       if(elementName!=null) {
        // Only direct children of data_def are checked, not deeper descendants.
        alreadyThere = doesNodeExistInElement(children, elementName);
        }
        if(!alreadyThere) {
            alreadyThere = doesCommentExistInElement(children, comment);
        }
        if (!alreadyThere) {
            dataDef.appendChild(doc.createComment(comment));
        }
    }

    /**
     * Appends a comment to the first element with the given tag name unless a matching child node
     * or an equal comment is already there; a null attributeName skips the node check.
     */
    public void addCommentToElement(Document doc, final String elementName,
        final String comment, final String nodeName, final String attributeName, final String value) throws Exception
    {

        Element elem = null;

        NodeList list = doc.getElementsByTagName(elementName);
        if (list.getLength() > 0)
        {
            elem = (Element)list.item(0);
        }

        // if there is no element matching the name, nothing is added
        if (elem == null) return;

        NodeList children = elem.getChildNodes();
        boolean alreadyThere = false;
        if(attributeName!=null) {
    	    alreadyThere = doesNodeExistWithValueInElement(children, nodeName, attributeName, value);
        }
        if(!alreadyThere) {
            alreadyThere = doesCommentExistInElement(children, comment);
        }
        if (!alreadyThere) {
            elem.appendChild(doc.createComment(comment));
        } 
    }


    /**
     * Same as the overload above, but acts on the given map element directly, so map must not be
     * null.
     */
    public void addCommentToElement(Document doc, Element map,
        final String comment, final String nodeName, final String attributeName, final String value) throws Exception
    {
        NodeList children = map.getChildNodes();
        boolean alreadyThere = false;
        if(attributeName!=null) {
    	    alreadyThere = doesNodeExistWithValueInElement(children, nodeName, attributeName, value);
    	}

        if(!alreadyThere) {
            alreadyThere = doesCommentExistInElement(children, comment);
        }
        if (!alreadyThere) {
            map.appendChild(doc.createComment(comment));
        }
    }

    /**
     * Returns true when a direct child comment's text equals the given comment, ignoring case, so
     * surrounding whitespace counts as a difference.
     */
    public boolean doesCommentExistInElement(NodeList children, String comment) throws Exception
    {

        boolean result = false;

        for(int i=0;i<children.getLength();i++) {
            // get this child
            Node child = children.item(i);
            // "#comment" is the DOM node name of every Comment node.
            if(child.getNodeName().equals("#comment")) {
                String test = child.getTextContent();
                if (test.equalsIgnoreCase(comment))
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }    

    /**
     * Returns true when a direct child is named nodeName and either value is null or its attribute
     * equals value, ignoring case.
     */
    public boolean doesNodeExistWithValueInElement(NodeList children, final String nodeName,
        final String attributeName, final String value) throws Exception
    {

        boolean result = false;

        for(int i=0;i<children.getLength();i++) {
            // get this child
            Node child = children.item(i);
            if(child.getNodeName().equals(nodeName)) {
                // A null value matches any child with the right name, whatever its attributes.
                if(value==null) {
                    result = true;
                    break;
                }
                // Non-element children never reach here because their names start with "#" and do
                // not match an element name.
                Node cadNode = child.getAttributes().getNamedItem(attributeName);
                if(cadNode!=null)
                {
                    String test = cadNode.getNodeValue();
                    if (test.equalsIgnoreCase(value))
                    {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public boolean doesNodeExistInElement(NodeList children, final String nodeName) throws Exception
    {

        boolean result = false;

        for(int i=0;i<children.getLength();i++) {
            // get this child
            Node child = children.item(i);
            if(child.getNodeName().equals(nodeName)) {
                result = true;
                break;
            }
        }
        return result;
    }    

    /**
     * Adds a child nodeName under the element named elementName, creating that element under
     * data_def if needed. The first attribute is the uniqueness key; the second and third
     * attributes are set only when their names are non-empty.
     */
    public void addNodeToElement(Document doc, final String elementName,
        final String nodeName, final String attributeName1, final String value1, final String attributeName2,
        final String value2, final String attributeName3, final String value3) throws Exception
    {

        Element map = getNewOrExistingMap(doc, elementName);
        // without a matching element nothing is added
        if (map == null) return;
        NodeList children = map.getChildNodes();
        boolean alreadyThere = false;
        if(children!=null) {
            // A null value1 makes any existing child named nodeName count as a duplicate.
            alreadyThere = doesNodeExistWithValueInElement(children, nodeName, attributeName1, value1);
        }

        if(!alreadyThere) {
            Element elem = doc.createElement(nodeName);
            map.appendChild(elem);
            elem.setAttribute(attributeName1, value1);
            if(!ObjectUtil.isEmpty(attributeName2))
                elem.setAttribute(attributeName2, value2);
            if (!ObjectUtil.isEmpty(attributeName3)) {
                elem.setAttribute(attributeName3, value3);
            }
        } 
    }

    /**
     * Same as the overload above, but on the given map element, which must not be null.
     */
    public void addNodeToElement(Document doc, Element map,
        final String nodeName, final String attributeName1, final String value1, final String attributeName2,
        final String value2, final String attributeName3, final String value3) throws Exception
    {

        NodeList children = map.getChildNodes();
        boolean alreadyThere = false;
        if(children!=null) {
            alreadyThere = doesNodeExistWithValueInElement(children, nodeName, attributeName1, value1);
        }

        if(!alreadyThere) {
            Element elem = doc.createElement(nodeName);
            map.appendChild(elem);
            elem.setAttribute(attributeName1, value1);
            if(!ObjectUtil.isEmpty(attributeName2))
                elem.setAttribute(attributeName2, value2);
            if(!ObjectUtil.isEmpty(attributeName3))
                elem.setAttribute(attributeName3, value3);
        } 
    }

    /**
     * Handlers for SAX parser callbacks: warnings are dropped, while errors and fatal errors abort
     * the parse.
     */
    public void warning(SAXParseException ex)
    {
        // ignore these
    }

    public void error(SAXParseException ex) throws SAXException
    {
        // throw errors as exceptions

        throw ex;
    }

    public void fatalError(SAXParseException ex) throws SAXException
    {
        // throw these as exceptions
        throw ex;
    }

    /**
     * Appends ":" plus value1 to an existing attribute unless value1 already occurs in it. The
     * check is a substring test, so adding "ab" to "xabc" does nothing. If the attribute is
     * missing, nothing is added.
     */
    public void ModifyNodeAttributeValue(Document doc, final String elementName,
        final String attributeName1, final String value1) throws Exception
    {

        // If the element is missing it is created under data_def, but a new element has no
        // attributes, so nothing further changes.
        Element map = getNewOrExistingMap(doc, elementName);
        // without a matching element nothing is changed
        if (map == null) return;
        if(map.hasAttribute(attributeName1)) {
            String value = map.getAttribute(attributeName1);
            if(value.indexOf(value1)==-1) {
                String newValue = value.concat(":").concat(value1);
                map.setAttribute(attributeName1, newValue);
            }
        } 
    }


    /**
     * Looks up the element whose attribute equals value1, ignoring case, then appends ":sldtbx"
     * unless that text already occurs. For example, "prt" becomes "prt:sldtbx".
     */
    public void ModifyNodeAuxilaryFileValue(Document doc, final String elementName,
        final String attributeName1, final String value1) throws Exception
    {

        Element map = getExistingMap(doc, elementName, attributeName1, value1);
        // without a matching element nothing is changed
        if (map == null) return;
        if(map.hasAttribute(attributeName1)) {
            String value = map.getAttribute(attributeName1);
            if(value.indexOf("sldtbx")==-1) {
                String newValue = value.concat(":").concat("sldtbx");
                map.setAttribute(attributeName1, newValue);
            }
        } 
    }    

    /**
     * Sets the attribute only on direct children named nodeName that do not already have it, so
     * existing values are kept. A null value changes nothing.
     */
    public void addNodeAttributes(Document doc, final String elementName, final String nodeName,
        final String attributeName, final String value) throws Exception
    {
        Element map = getNewOrExistingMap(doc, elementName);
        // if there is no element matching the name, then return
        if (map == null) return;
        NodeList children = map.getChildNodes();

        if(children!=null) {

            // walk the children
            for(int i=0;i<children.getLength();i++) {
            // get this child
                Node child = children.item(i);
                if(child.getNodeName().equals(nodeName) && value!=null) {
                    // The cast holds because only element children can carry a name that equals
                    // nodeName.
                    Element elem = (Element) child;
                    if(!elem.hasAttribute(attributeName)) {
                        elem.setAttribute(attributeName, value);
                    }
                }
            }
        }
    }

    /**
     * Removes the attribute from every direct child named nodeName; removing an attribute that is
     * absent has no effect.
     */
    public void removeNodeAttributes(Document doc, final String elementName, final String nodeName,
      final String attributeName) throws Exception
    {

        Element map = getNewOrExistingMap(doc, elementName);
        // if there is no element matching the name, then return
        if (map == null) return;
        NodeList children = map.getChildNodes();

        if(children!=null) {

            for(int i=0;i<children.getLength();i++) {
            // get this child
                Node child = children.item(i);
                if(child.getNodeName().equals(nodeName)) {
                    Element elem = (Element) child;
                    elem.removeAttribute(attributeName);
                }
            }
        }
    }     

}
