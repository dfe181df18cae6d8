/*
 * Converts an XML attribute-mapping file into a text file of attribute definitions grouped by
 * dataset type, with nested item-type blocks. main first sets default paths for a master form name
 * file and a business rules file, then parseArguments fills the static settings and starts
 * logging. Next come the master form names, the business rules, and readMapFile. readMapFile fills
 * _pdmTypes from type_map entities, then walks attribute_map and column_map elements into
 * collections keyed by PDM type. writeAtrrDefTxtFile prints those collections, so it needs the
 * state left by readMapFile and parseArguments.
 */
package com.solneno.cadpdm.attrmap.xmlconvertor;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.util.ArgumentParser;
import com.solneno.util.EchoLog;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class provides converting the listed
 * attributes in xml format to listed attributes in Teamcenter .txt format.
 *
 */
public class Convert
{

    /**
     * Option keys passed to ArgumentParser.define and compared with each parsed option name in
     * parseArguments.
     */
    public static final String ARG_HELP = "help";
    public static final String ARG_USER = "u";
    public static final String ARG_PASS = "p";
    public static final String ARG_XMLFILE = "i";
    public static final String ARG_TXTFILE = "o";
    public static final String ARG_ITEM_TYPES = "itemtypes";
    public static final String ARG_RELATION_TYPE = "reltype";
    public static final String ARG_PREFIX = "prefix";
    public static final String ARG_LOGFILE = "log";
    /**
     * Used when no relation type is given, or an empty one; the value is passed into every
     * PDMMapping built from the XML.
     */
    public static final String DEFAULT_RELATION_TYPE = "IMAN_reference";
    /**
     * Used when no prefix is given; it appears in renumbered titles such as "%txd0%Weight" and is
     * handed to each new collection.
     */
    public static final String DEFAULT_PREFIX = "txd";

    /**
     * Filled from the u and p options; parseArguments exits if either is empty.
     */
    public static String user = null;
    public static String passwd = null;

    /**
     * Static settings filled by parseArguments; an empty string means the option was not given and
     * is tested with ObjectUtil.isEmpty.
     */
    private static String _xmlFile = "";
    private static String _txtFile = "";
    private static String _relType = "";
    private static String _prefix = "";
    /**
     * Stays null until the log option is seen; parseArguments then falls back to "logfile.txt".
     */
    private static String _logFile = null;

    /**
     * Maps each entity's cad_type to its pdm_type; rebuilt by every readMapFile call and read by
     * the walk methods and the writer.
     */
    protected static Map _pdmTypes;

    /**
     * Set by walkColAttribute when a column's display name is already a title in a target
     * collection; readMapFile then logs a warning. It is never cleared.
     */
    private boolean _duplicate = false;
    /**
     * Item types from the itemtypes option, split on ':'; empty by default, so the writer's listed
     * item-type loop writes nothing.
     */
    private static String[] _itemTypes = new String[0];
    protected static Map _keyWords;

    /**
     * Default input names; main prefixes them with the temporary directory and a backslash, and
     * bare file arguments ending in txt or xml replace them.
     */
    public static String MASTER_FORM_TXT_FILE = "master_form_names.txt";
    public static String BUSINESS_RULES_XML_FILE = "type_business_rules.xml";

    public static void main(String[]args)
    {
        // The temporary-directory prefix is applied before arguments are parsed, so a file
        // argument given on the command line still overrides it.
        File file = FileUtil.getTemporaryDirectory();
        if (file != null)
        {
            MASTER_FORM_TXT_FILE = file.getAbsolutePath() + "\\" + MASTER_FORM_TXT_FILE;
            BUSINESS_RULES_XML_FILE = file.getAbsolutePath() + "\\" + BUSINESS_RULES_XML_FILE;
        }
        // Parse the arguments
        parseArguments(args);

        // Filled by readMapFile with PDM type name to CADAttributeDefCollectionImpl, then read by
        // the writer.
        HashMap attrDefMap = new HashMap();

        // read the xml file and create CADAttributeDef objects

        Convert convert = new Convert();

        try
        {
        	// Master form names are stored before any PDMMapping is created in the walk methods; a
        	// missing file yields an empty map, not an error.
        	PDMMapping._masterForms = convert.getMasterFormNames(Convert.MASTER_FORM_TXT_FILE);

        	new BusinessRuleReader();
        	// Business rules are read before the map file is parsed; a missing rules file ends
        	// here and goes to the FileNotFoundException handler.
        	BusinessRuleReader.readPlmxml(Convert.BUSINESS_RULES_XML_FILE);
        	convert.readMapFile(_xmlFile, attrDefMap);

            // write txt file
            convert.writeAtrrDefTxtFile(_txtFile, attrDefMap);
            System.out.println( "\nAttribute definitions converted to Teamcenter format...\n" + "Refer " + _logFile + " for details." );
            LogHolder.log( Log.DEBUG, "Attribute definitions converted to Teamcenter format...\n" + "Refer " + _logFile + " for details." );
        }
        catch(FileNotFoundException e)
        {
            LogHolder.log( Log.ERROR, "Business rule file not found...\n" + e );
        }
        catch(CADPDMException e)
        {
            LogHolder.log( Log.ERROR, "Error in parsing business rules...\n" + e );
        }
        catch (ProgrammerException e)
        {
        	// Raised by readMapFile or the writer; the message points the user at the log file.
        	LogHolder.log( Log.ERROR, "Attribute definitions not converted..." + "\n" + "Refer " + _logFile + " for details.\n" + e );
        }

    }

    /**
     * Dump the contents of the input collection into a file
     * in the Teamcenter attribute file format.
     * <p>
     * @param logFileName name of the file
     * @param am HashMap of collections indexed with DatasetTypes.
     * @return the file that was written.  Can be <code>null</code> if an exception is thrown.
     * @exception ProgrammerException on error accessing file.
     */
    public File writeAtrrDefTxtFile(String logFileName, HashMap am) throws ProgrammerException
    {
        // file stays null if the sanitizer rejects the name, and output then falls back to
        // System.out.
        File file = null;
        PrintStream ps = null;
        ArrayList itemMappings;
        HashMap otheritemTypeMappings;

        try
        {
            // open the output stream
            FileSanitizer ca = new FileSanitizerImpl(false);
            file = ca.newFile(logFileName);
            if (file != null)
            {
                // An existing file is deleted and recreated so the output always starts empty.
                if (file.exists()) {
                	file.delete();
                }
                file.createNewFile();
                OutputStream str = new FileOutputStream(file);
                ps = new PrintStream(str);
            }
            if (ps == null) {
                ps = System.out;
            }

            // for all PDM dataset types
            Collection typeValues = _pdmTypes.values();
            String[] types = (String[])typeValues.toArray(new String[typeValues.size()]);
            for (int i = 0; i < types.length; i ++)
            {
                // PDM types that got no attributes or columns from the map produce no block at
                // all.
                CADAttributeDefCollection collection = (CADAttributeDefCollection)am.get(types[i]);
                if (collection == null) {
                    continue;
                }
                // Per-type buckets. itemMappings keeps definitions whose mapping contains GRM;
                // they are repeated in every listed item type block. otheritemTypeMappings keeps
                // formatted lines keyed by the item type that toDefString reports.
                itemMappings        = new ArrayList();
                otheritemTypeMappings    = new HashMap();
                // Used below to number the titles of the repeated GRM definitions.
                HashMap titleCounter = collection.gettitleCounter();

                // Each block starts as `{ Dataset type="X"`, then holds lines of the form `  title
                // : mapping`, nested item blocks, and a closing brace.
                ps.print("\n{ ");
                ps.printf("Dataset type=\"%s\"\n", types[i]);
                Iterator iter = collection.getIterator();

                while (iter.hasNext())
                {
                    // A one-element out parameter. If toDefString stores an item type here, the
                    // line goes to that item type's block instead of the dataset block.
                    String itemType[] = new String[1];
                    CADAttributeDef element = (CADAttributeDef)iter.next();
                    String title = (String)element.getCADTitle();
                    // Titles containing '#' are wrapped in double quotes, so a#b is written as
                    // "a#b".
                    if (title.contains("#"))
                    {
                        title = "\"" + title + "\"";
                    }
                    String mapping = ((PDMMapping)element.getPDMMapping()).toDefString(itemType);

                    // An empty mapping drops the definition from every block.
                    if(ObjectUtil.isEmpty(mapping))
                    {
                        continue;
                    }

                    String attribute = "  " + title + " : " + mapping + "\n";

                    if(!ObjectUtil.isEmpty(itemType[0]))
                    {
                        ArrayList attrs = (ArrayList) otheritemTypeMappings.get(itemType[0]);
                        if(attrs == null)
                        {
                            attrs = new ArrayList();
                        }
                        attrs.add(attribute);
                        otheritemTypeMappings.put(itemType[0], attrs);
                    }
                    else
                    {
                        // GRM mappings are written in the dataset block and also kept, so they can
                        // be rendered again for each item type.
                        boolean GRMmapping = (mapping.indexOf("GRM") != -1);

                        if (GRMmapping)
                        {
                            ps.print(attribute);
                            itemMappings.add(element);
                        }
                        else
                        {
                            ps.print(attribute);
                        }
                    }
                }

                // Item types
                for (int j = 0; j < _itemTypes.length; j ++)
                {
                    ArrayList attrs = (ArrayList)otheritemTypeMappings.get(_itemTypes[j]);

                    // Process for item attr def separately.
                    if (_itemTypes[j].equalsIgnoreCase("Item")) {
                        continue;
                    }
                    if (ObjectUtil.isEmpty(itemMappings) && ObjectUtil.isEmpty(attrs)) {
                        continue;
                    }
                    ps.print("  { ");
                    ps.printf("Item type=\"%s\"\n", _itemTypes[j]);

                    Iterator itemIter = itemMappings.iterator();
                    while (itemIter.hasNext())
                    {
                        CADAttributeDef element = (CADAttributeDef)itemIter.next();
                        String title = (String)element.getCADTitle();
                        // Only the text after the last '%' is kept as the base title. The title is
                        // then renumbered from titleCounter. For example, a stored count of 2 for
                        // "Weight" gives "%txd2%Weight" and stores 3. The counter must already
                        // exist for every such base title, or the unboxing fails.
                        String[] stripCadName = StringUtil.splitToArray(title, "%");
                        if (stripCadName != null)
                        {
                            title = stripCadName[stripCadName.length - 1];
                            Integer counter = (Integer)titleCounter.get(title);
                            titleCounter.put(title, counter = counter.intValue() + 1);
                            title = "%" + _prefix +(counter.intValue() - 1)+ "%" + title;
                        }
                        // The mapping is rendered again with this item type passed in, so the line
                        // can differ from the one in the dataset block.
                        String mapping = ((PDMMapping)element.getPDMMapping()).toDefString(new String[]{_itemTypes[j]});

                        if(ObjectUtil.isEmpty(mapping))
                        {
                            continue;
                        }
                        String attribute = "  " + title + " : " + mapping + "\n";
                        // The extra four spaces indent item-block lines six spaces in all.
                        ps.print("    " + attribute);
                    }
                    // Lines that toDefString assigned to this listed item type follow the repeated
                    // GRM lines.
                    if (!ObjectUtil.isEmpty(attrs))
                    {
                        itemIter = attrs.iterator();
                        while(itemIter.hasNext())
                        {
                            String attribute = (String)itemIter.next();
                            ps.print("    " + attribute);
                        }
                    }
                    ps.print("  }\n");
                }

                // Item types that were not given on the command line
                Iterator itemIter = otheritemTypeMappings.keySet().iterator();
                while(itemIter.hasNext()) {
                    String itemType = (String) itemIter.next();
                    boolean found = false;
                    for (int j = 0; j < _itemTypes.length; j ++) {
                        if (_itemTypes[j].equals(itemType)) {
                            found = true;
                        }
                    }
                    if (found) {
                        continue;
                    }
                    ArrayList attrs  = (ArrayList) otheritemTypeMappings.get(itemType);
                    if(!ObjectUtil.isEmpty(attrs))
                    {
                        ps.print("  { ");
                        ps.printf("Item type=\"%s\"\n", itemType);
                        Iterator attrIter = attrs.iterator();
                        while(attrIter.hasNext())
                        {
                            String attribute = (String) attrIter.next();
                            ps.print("    " + attribute);
                        }
                        ps.print("  }\n");
                    }
                }
                // Closes the dataset block opened at the top of this loop.
                ps.print("}\n");
            }
        }

        catch (FileNotFoundException e)
        {
            LogHolder.log(Log.ERROR, "Cannot open attrmapping file \"" + file + "\"");
            throw new ProgrammerException("Error writing text file");
        }
        catch(IOException e)
        {
            LogHolder.log(Log.ERROR, "Cannot open attrmapping file \"" + file + "\"");
            throw new ProgrammerException("Error writing text file");
        }
        catch(ProgrammerException e)
        {
            LogHolder.log(Log.ERROR, e);
            throw new ProgrammerException("Error writing text file");
        }
        finally
        {
            if(ps != null)
            {
                ps.close();
            }
        }
        // May be null when the output went to System.out.
        return file;
    }

    /**
     * Read the map file and fill the given map with attribute definitions.
     *
     * @param uri location of a map file to read
     * @param attrmap map of attribute definition collections indexed with PDM types, filled by this method.
     * @exception ProgrammerException if the function is unable to parse the xml file.
     */
    public void readMapFile(String uri, HashMap attrmap) throws ProgrammerException
    {
        Document doc = null;

        // Obtain instance of document builder factory
        DocumentBuilderFactory dbf  = DocumentBuilderFactory.newInstance();
        // The parser is asked to validate the document against the schema it declares.
        dbf.setValidating(true);

        try
        {
            // Create document builder
            DocumentBuilder db = dbf.newDocumentBuilder();

            // read XML file and convert to document
            doc = db.parse(uri);
        }
        catch(ParserConfigurationException pce)
        {
            LogHolder.log(pce);
            throw new ProgrammerException(pce.getMessage());
        }
        catch(SAXParseException spe)
        {
            LogHolder.log(spe);
            throw new ProgrammerException(spe.getMessage());
        }
        catch(SAXException se)
        {
            LogHolder.log(se);
            throw new ProgrammerException(se.getMessage());
        }
        catch(IOException ioe)
        {
            LogHolder.log(ioe);
            throw new ProgrammerException(ioe.getMessage());
        }

        if(doc != null)
        {
            Element   topLevel = doc.getDocumentElement();
            // Reset on each call, so types from an earlier map file are discarded.
            _pdmTypes = new HashMap();

            // build a structured tree from the document
            walkTypeNode(topLevel);

            if (!ObjectUtil.isEmpty(_pdmTypes))
            {
                 walkNode(topLevel, attrmap);
                 // The flag is set by any column handled by this instance, including columns from
                 // earlier calls.
                 if(_duplicate)
                 {
                     LogHolder.log(Log.WARNING,
          "Column mappings are having display names same as attribute cadnames or are having " +
          "duplicate display names.");
                 }
            }
        }
        else
        {
            throw new ProgrammerException( "Error parsing xml file");
        }
    }

    /**
     * Walks the node tree of maps.
     * Adds the attributes that are found to the CADAttributeDefCollection.
     * @param node DOM node.
     * @param attrmap HashMap of collections of attribute definitions.
     */
    public void walkNode(Node node, HashMap attrmap) throws ProgrammerException
    {
        // Depth-first walk. An attribute_map or column_map element goes to its handler and is not
        // descended further, other elements are descended, and non-element nodes are ignored. Each
        // level of recursion wraps a failure in another ProgrammerException.
        try
        {
            if(node.getNodeType() == Node.ELEMENT_NODE)
            {
                if(node.getNodeName().equals("attribute_map"))
                {
                    walkAttributeMap( (Element)node, attrmap);
                }
                else if(node.getNodeName().equals("column_map"))
                {
                    walkColumnMap((Element)node, attrmap);
                }
                else
                {
                    NodeList children = node.getChildNodes();
                    for(int i=0; i<children.getLength(); i++)
                    {
                        walkNode( children.item(i), attrmap );
                    }
                }
            }
        }
        catch(ProgrammerException e)
        {
            throw new ProgrammerException("Error parsing attribute map", e);
        }

    }


    private void walkAttributeMap(Element element, HashMap attrmap) throws ProgrammerException
    {
        // cad_type may name several CAD types separated by ':'. For example, "part:assembly" sends
        // each attribute to the collections of both PDM types.
        String types    = element.getAttribute("cad_type");

        LogHolder.debug("Attributes for \"", types, "\"...");

        String[]strTypes = StringUtil.splitToArray(types, ":");
        String[]pdmTypes = new String[strTypes.length];

        for (int i = 0; i < strTypes.length; i ++)
        {
            // An unknown CAD type gives a null PDM type. Its collection is then stored under a
            // null key, which the writer never looks up because it reads only _pdmTypes values.
            pdmTypes[i] = (String)_pdmTypes.get(strTypes[i]);
        }

        CADAttributeDefCollectionImpl[]cadDefCollection = new CADAttributeDefCollectionImpl[pdmTypes.length];
        // Collections are created on first use with the current prefix and shared with later
        // attribute_map and column_map elements of the same PDM type.
        for (int i = 0; i < pdmTypes.length; i ++)
        {
            CADAttributeDefCollectionImpl collection
                = (CADAttributeDefCollectionImpl)attrmap.get(pdmTypes[i]);
            if(collection == null)
            {
                collection  = new CADAttributeDefCollectionImpl(pdmTypes[i], _prefix);
                attrmap.put(pdmTypes[i], collection);
            }
            cadDefCollection[i] = collection;
        }
        // Only direct children named attribute are handled; deeper or differently named nodes are
        // ignored.
        NodeList children = element.getChildNodes();

        for(int i = 0; i < children.getLength(); i ++)
        {
            Node childnode = children.item(i);
            if(childnode.getNodeName().equals("attribute"))
            {
                walkAttribute((Element)childnode, cadDefCollection);
            }
        }
    }

    /**
     * Loops through the children of the attribute node and build
     * <code>CADAttributeDef</code> objects from it.
     * @param element Dom of attribute node.
     * @param cadAttrDefCollection Attribute definition collections where a CADAttributeDef shall be placed.
     */
    private void walkAttribute(Element element, CADAttributeDefCollection[] cadAttrDefCollection) throws ProgrammerException
    {
        if(element.getNodeName().equals("attribute"))
        {
            // attribute node
            NodeList children  = element.getChildNodes();
            String cadName = null;
            String pdmName = null;
            Object cadObject = null;
            Object pdmObject = null;
            // Reads the value attribute of the cad_name and pdm_name children; if one is repeated,
            // the last wins. A child with no value attribute fails with NullPointerException.
            for(int i = 0, nChildren = children.getLength(); i < nChildren; i ++)
            {
                Node child = children.item(i);

                if(child.getNodeType() == Node.ELEMENT_NODE)
                {
                    String childNodeName = child.getNodeName();

                    if(childNodeName.equals("cad_name"))
                    {
                        Node valueNode = child.getAttributes().getNamedItem("value");
                        cadName = valueNode.getNodeValue();
                        LogHolder.debug("Attribute CAD name: \"", cadName, "\"");
                        cadObject = cadName;
                    }
                    else if(childNodeName.equals("pdm_name"))
                    {
                        Node valueNode = child.getAttributes().getNamedItem("value");
                        pdmName = valueNode.getNodeValue();
                        LogHolder.debug("Attribute PDM name: \"", pdmName, "\"");
                        pdmObject = new PDMMapping(pdmName, _relType);
                    }
                }
            }
            // Both names must be present or the attribute is skipped without a message. The same
            // CADAttributeDef instance is added to every target collection, so it is shared
            // between PDM types.
            if (cadName != null && pdmName != null)
            {
                CADAttributeDef cadattributedef = new CADAttributeDef(cadObject, pdmObject);
                for(int ii = 0; ii < cadAttrDefCollection.length; ii ++)
                {
                   cadAttrDefCollection[ii].add(cadattributedef);
                }
            }
        }
    }
    /**
    * Walks the node tree of maps.
    * Adds the columns that are found to the CADAttributeDefCollection of every PDM type.
    * @param element DOM node of the column map.
    * @param colmap HashMap of collections of column definitions.
    */
    private void walkColumnMap(Element element, HashMap colmap) throws ProgrammerException
    {
         if (element.getNodeName().equals("column_map"))
         {
            // Columns apply to every PDM type in _pdmTypes, unlike attribute maps, which reach
            // only the types named in cad_type. A PDM type shared by several CAD types appears
            // more than once here, and each column is added to it once per occurrence.
            CADAttributeDefCollectionImpl[] cadDefCollection
               = new CADAttributeDefCollectionImpl[_pdmTypes.size()];

            Iterator pdmIter = _pdmTypes.values().iterator();

            // j advances once per value, and the array is sized to _pdmTypes.size(), so every slot
            // is filled.
            for(int j = 0; pdmIter.hasNext();)
            {
               String pdmType = (String)pdmIter.next();
               CADAttributeDefCollectionImpl collection
                  = (CADAttributeDefCollectionImpl)colmap.get(pdmType);
               if(collection == null)
               {
                  collection  = new CADAttributeDefCollectionImpl(pdmType, _prefix);
                  colmap.put(pdmType, collection);
               }
               cadDefCollection[j ++] = collection;
            }
            NodeList children = element.getChildNodes();
            for(int i=0; i<children.getLength(); i++)
            {
               Node node = children.item(i);

               if(node.getNodeName().equals("column"))
               {
                   walkColAttribute((Element)node, cadDefCollection);
               }
            }
         }
    }
   /**
    * Loops through the children of the column node and build
    * <code>CADAttributeDef</code> objects from it.
    * @param element Dom of column node.
    * @param cadAttrDefCollection Column definition collections where a CADAttributeDef shall be placed.
    */
    private void walkColAttribute(Element element, CADAttributeDefCollection[] cadAttrDefCollection) throws ProgrammerException
    {
        if(element.getNodeName().equals("column"))
        {
            NamedNodeMap map = element.getAttributes();
            // A column without a tag attribute fails here with NullPointerException.
            Node tagNode = map.getNamedItem("tag");
            tagNode.getNodeValue();

            NodeList children  = element.getChildNodes();
            String displayName = null;
            String pdmName = null;
            Object displayObject = null;
            Object pdmObject = null;
            for(int i = 0, nChildren = children.getLength(); i < nChildren; i ++)
            {
               Node child = children.item(i);

               if(child.getNodeType() == Node.ELEMENT_NODE)
               {
                   String childNodeName = child.getNodeName();

                   // display_name plays the part that cad_name plays for attributes and becomes
                   // the CAD title of the definition.
                   if(childNodeName.equals("display_name"))
                   {
                      Node valueNode = child.getAttributes().getNamedItem("value");
                      displayName = valueNode.getNodeValue();
                      LogHolder.debug("Column CAD name: \"", displayName, "\"");
                      displayObject = displayName;
                   }
                   else if(childNodeName.equals("pdm_name"))
                   {
                      Node valueNode = child.getAttributes().getNamedItem("value");
                      pdmName = valueNode.getNodeValue();
                      LogHolder.debug("Column PDM name: \"", pdmName, "\"");
                      pdmObject = new PDMMapping(pdmName, _relType);
                   }
               }
            }
            // Both names must be present or the column is skipped without a message.
            if (displayName != null && pdmName != null)
            {
               CADAttributeDef cadattributedef
                  = new CADAttributeDef(displayObject, pdmObject);
               for(int ii = 0; ii < cadAttrDefCollection.length; ii ++)
               {
                  // An existing title, whether from an attribute's cad_name or an earlier column,
                  // only raises the warning flag; the column is still added.
                  if(cadAttrDefCollection[ii].containsCADTitle(displayObject))
                  {
                     _duplicate = true;
                  }
                  cadAttrDefCollection[ii].add(cadattributedef);
               }
            }
        }
    }

    /**
     * Finds type_map elements at any depth and does not descend into them. Each entity child adds
     * a cad_type to pdm_type pair to _pdmTypes, and a later entity with the same cad_type
     * overwrites the earlier one. An entity missing either attribute fails with
     * NullPointerException.
     */
    public void walkTypeNode(Node node) throws ProgrammerException
    {
        try
        {
            if(node.getNodeName().equals("type_map"))
            {
                NodeList children  = ((Element)node).getChildNodes();

                for(int i = 0; i < children.getLength(); i ++)
                {
                    Node child = children.item(i);
                    if(child.getNodeName().equals("entity"))
                    {
                        String cadValue;
                        String pdmValue;
                        NamedNodeMap map;

                        map = child.getAttributes();
                        Node cadNode = map.getNamedItem("cad_type");
                        cadValue = cadNode.getNodeValue();

                        map = child.getAttributes();
                        Node pdmNode = map.getNamedItem("pdm_type");
                        pdmValue = pdmNode.getNodeValue();

                        _pdmTypes.put(cadValue, pdmValue);
                    }
                }
            }
            else
            {
                NodeList children = node.getChildNodes();
                for(int i = 0; i < children.getLength(); i ++)
                {
                    walkTypeNode( children.item(i) );
                }
            }
        }
        catch(ProgrammerException e)
        {
            throw new ProgrammerException("Error parsing attribute map", e);
        }
    }

    /**
     * Parses the command-line arguments and sets up logging.
     * <p>
     * The <code>parseArguments</code> method will write errors to
     * <code>System.err</code> and will exit the program with a
     * non-zero return code. The <code>usage</code> method will also
     * exit the program with a non-zero return code.
     */
    protected static ArgumentParser parseArguments(String[] args)
    {
        // Every option is defined before parsing, and the password value is marked hidden.
        ArgumentParser parser   = new ArgumentParser();
        parser.define(ARG_USER,  "username", 0);
        parser.define(ARG_PASS,  "password", 0);
        parser.hideValue(ARG_PASS);
        parser.define(ARG_XMLFILE,  "inputxmlfile", 0);
        parser.define(ARG_TXTFILE,  "outputtxtfile", 0);
        parser.define(ARG_ITEM_TYPES, "itemtypes", 1);
        parser.define(ARG_RELATION_TYPE, "relationtype", 1);
        parser.define(ARG_PREFIX, "prefix", 1);
        parser.define(ARG_LOGFILE, "logfile",   1);
        parser.define(ARG_HELP,  1);
        try
        {
            // On bad arguments, usage prints and exits, so the code after this block runs only
            // when parsing succeeded.
            parser.parse(args);
        }
        catch(IllegalArgumentException e)
        {
            System.err.println(e.getLocalizedMessage());
            usage(1, parser);
        }

        Iterator optionIter = parser.getOptionIterator();
        while(optionIter.hasNext())
        {
            ArgumentParser.OptionValue ov = (ArgumentParser.OptionValue)optionIter.next();
            String option = ov.getOption();
            if(option.equals(ARG_HELP))
            {
                // Help also ends the program with status 1.
                usage(1, parser);
            }
            else if(option.equals(ARG_USER))
            {
                user  = ov.getValue();
            }
            else if(option.equals(ARG_PASS))
            {
                passwd  = ov.getValue();
            }
            else if(option.equals(ARG_XMLFILE))
            {
                _xmlFile  = ov.getValue();
            }
            else if(option.equals(ARG_TXTFILE))
            {
                _txtFile  = ov.getValue();
            }
            else if(option.equals(ARG_ITEM_TYPES))
            {
                // For example, "Item:Document" gives {"Item", "Document"}; the writer skips "Item"
                // in its listed item-type loop.
                _itemTypes = StringUtil.splitToArray(ov.getValue(), ":");
            }
            else if(option.equals(ARG_RELATION_TYPE))
            {
                _relType  = ov.getValue();
            }
            else if(option.equals(ARG_PREFIX))
            {
                _prefix    = ov.getValue();
            }
            else if(option.equals(ARG_LOGFILE))
            {
                _logFile     = ov.getValue();
                // A log file named like the master form file is dropped in favour of the default,
                // so logging does not overwrite that input. The check uses the path as it stands
                // before bare file arguments are read.
                if(Convert.MASTER_FORM_TXT_FILE.equals(_logFile))
                {
                	_logFile = null;
                }
            }
        }

        // Bare file arguments ending in "txt" replace the master form file and those ending in
        // "xml" replace the business rules file. For each kind the last one wins, and other names
        // are ignored.
        Iterator fileIter = parser.getFileIterator();
		while(fileIter.hasNext())
		{
			String filename = (String)fileIter.next();
			if(filename.endsWith("txt"))
			{
				Convert.MASTER_FORM_TXT_FILE = filename;
			}
			else if(filename.endsWith("xml"))
			{
				Convert.BUSINESS_RULES_XML_FILE = filename;
			}
		}

        String defaultLogFileName = "logfile.txt";
        if(_logFile == null)
        {
            _logFile = defaultLogFileName;
        }
        // Logging starts before the required options are checked, so the argument echo is logged
        // even when the run then exits.
        LogHolder.set(new EchoLog(_logFile));
        LogHolder.setLogging(true);
        LogHolder.setSuppressionLevel(100);
        LogHolder.log(Log.INFO, "Arguments:", parser.echo());
        // The checks stop at the first missing value, and usage exits with status 1.
        if(ObjectUtil.isEmpty(user))
        {
            System.err.println("User name not specified");
            usage(1, parser);
        }
        else if(ObjectUtil.isEmpty(passwd))
        {
            System.err.println("Password not specified");
            usage(1, parser);
        }
        else if(ObjectUtil.isEmpty(_xmlFile))
        {
            System.err.println("Input XML file not specified");
            usage(1, parser);
        }
        else if(ObjectUtil.isEmpty(_txtFile))
        {
            System.err.println("Output TXT file not specified");
            usage(1, parser);
        }
        FileSanitizer ca = new FileSanitizerImpl(false);
        File file = ca.newFileLogError(_xmlFile);

        // The input must exist and be a regular file; otherwise the program exits.
        if(!(file != null && file.exists() && file.isFile()))
        {
            System.out.print("XML File does not exists : " + _xmlFile);
            LogHolder.log(Log.ERROR,"XML File does not exists : " + _xmlFile);
            usage(1, parser);
        }

        // An existing output file is removed early; the writer deletes it again before writing.
        file = ca.newFileLogError(_txtFile);
        if(file != null && file.exists())
        {
            file.delete();
        }
        // Defaults are applied last, after all argument checks have passed.
        if(ObjectUtil.isEmpty(_relType))
        {
            _relType    = DEFAULT_RELATION_TYPE;
            LogHolder.debug("Default Relation Type 'IMAN_reference' will be used.");
        }
        if(ObjectUtil.isEmpty(_prefix))
        {
            _prefix     = DEFAULT_PREFIX;
        }
        return parser;
    }

    /**
     * Prints the application usage and exits the application.
     * @param status to be returned with
     * @param parser to print usage from used for parsing the arguments.
     */
    public static void usage(int status, ArgumentParser parser)
    {
        // Never returns: it always ends the process with the given status, and parseArguments
        // relies on this to stop after an error.
        System.err.print("Usage: ");
        System.err.print("create_attr_mappings");
        System.err.print(parser.usage());
        System.err.println();
        System.exit(status);
    }

	/**
	 * Builds a map from type name to master form name, reading lines of the form key = value. A
	 * missing or rejected file gives an empty map, and an IOException is logged while the entries
	 * read so far are returned.
	 */
	private HashMap getMasterFormNames(String txtFile)
	{
		HashMap result = new HashMap();
		BufferedReader in = null;
		try
		{
			FileSanitizer ca = new FileSanitizerImpl(false);
            File file = ca.newFile(txtFile);
		    if(file != null && file.exists())
		    {
				in = new BufferedReader(new FileReader(file));
		        String str;
		        while ((str = in.readLine()) != null)
		        {
		        	// Blank lines, lines starting with "ERROR", and lines without '=' are ignored.
		        	if (str.trim().length() > 0 && !str.startsWith("ERROR") && str.indexOf("=") != -1)
		        	{
		        		String[] values = str.split("=");
		        		int len = values.length;
		        		// The text after the last '=' is the master form; for "a = b = F" it is
		        		// "F". An empty value skips the line.
		        		String masterForm = values[len-1].trim();
		        		if (masterForm.length() > 0)
		        		{
		        			String typeKey = null;
			        		String text = "Value of the type constant MasterForm on type";
			        		// "Value of the type constant MasterForm on type Widget = Widget
			        		// Master" has the marker text, so the key is "Widget" and the value is
			        		// "Widget Master".
			        		int beginIndex = values[0].indexOf(text);
			        		if (beginIndex != -1) {
			        			typeKey = values[0].substring(beginIndex+text.length()).trim();
			        		}
			        		else
			        		{
			        			// Without the marker, the last space-separated word is the key, so
			        			// "foo bar Baz = BazForm" gives "Baz". A line starting with '='
			        			// gives an empty key and is skipped.
			        			String[] list = values[0].split(" ");
			        			typeKey = list[list.length - 1].trim();
			        		}
			        		if (typeKey.length() > 0)
			        		{
			        			result.put(typeKey, masterForm);
			        		}
		        		}
		        	}
		        }
		    }
		}
		catch(IOException e)
		{
			LogHolder.log(Log.ERROR, e);
		}
		finally
		{
			if(in != null)
			{
				try
				{
					// A failure while closing is ignored, so the map already read is still
					// returned.
					in.close();
				}
				catch(IOException e){}
			}
		}
		return result;
    }

}
