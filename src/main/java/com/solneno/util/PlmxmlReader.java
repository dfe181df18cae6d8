/*
 * Reads a PLMXML document into lookup tables keyed by instance ID: element name, JT file name and
 * location, a 16-value transform and a joined owner path. readPlmxml drives the run: parsePlmxml
 * opens and DOM-parses the file, and plmxmlParser walks the tree and hands ProductInstance,
 * ProductRevisionView and Occurrence elements to the walk methods. Those methods fill scratch maps
 * keyed by element ids and references. readPlmxml then joins the scratch maps per occurrence,
 * writes the result maps that the getters read, and clears the scratch state. The walk depends on
 * document order: ProductInstance InstanceIDs and parent occurrences must be seen before the
 * occurrences that use them.
 */
package com.solneno.util;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DOMHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * to read plmxml file to obtain required jt attributes.
 */
public class  PlmxmlReader
{
    /**
     * Occurrence ids in document order; readPlmxml writes one result per entry, so a repeated id
     * is processed twice.
     */
    private List _ids = new ArrayList();
    /**
     * Every id named in any occurrenceRefs seen in the current file; cleared at the end of
     * readPlmxml.
     */
    private List _occIDs = new ArrayList();

    /**
     * Scratch maps for one parse, cleared by readPlmxml. _nameMap maps a partRef to an instance
     * name. _instanceIDMap maps an occurrence id to its combined instance ID, or null for a root.
     * _instanceRefMap maps an occurrence id to its last instanceRefs entry without "#". _occIDMap
     * maps an occurrence id to its partRef.
     */
    private Map _nameMap = new HashMap();
    private Map _instanceIDMap = new HashMap();
    private Map _instanceRefMap = new HashMap();
    private Map _occIDMap = new HashMap();

    /**
     * More scratch state: _parentInstIDMap maps a child occurrence id to the instance ID of the
     * occurrence that listed it. _jtNameMap and _jtLocMap are keyed by "#" plus a
     * ProductRevisionView id, and _transMap by a ProductInstance id.
     */
    private Map _parentInstIDMap = new HashMap();
    private Map _jtNameMap = new HashMap();
    private Map _jtLocMap = new HashMap();
    private Map _transMap = new HashMap();

    /**
     * Results of the last readPlmxml, keyed by the final instance ID and read by the getters.
     */
    private Map _instIDElemNameMap = new HashMap();
    private Map _instIDJTNameMap = new HashMap();
    private Map _instIDJTLocMap = new HashMap();
    private Map _instIDTransformMap = new HashMap();
    /**
     * Maps a ProductInstance id to its InstanceID user value; nothing here clears it, so entries
     * from earlier files stay visible to later runs.
     */
    private Map _prodInstIdInstIdMap = new HashMap();
    /**
     * Maps "#" plus a ProductRevisionView id to the joined path built by walkAlfInfoNode.
     */
    private Map<String, String> _prodRevIdAlfOwnerMap = new HashMap<String, String>();
    private Map<String, String> _instIdAlfOwnerIdMap = new HashMap<String, String>();
    /**
     * Set by readPlmxml before parsing, so it holds the path even when parsing throws.
     */
    private String _plmxmlFilePath = "";

    /**
     * Parse the plmxml file at the given path, if it is an XML file, and collect its data.
     *
     * @param path path of the plmxml file.
     */
    public void parsePlmxml(final String path)
            throws FileNotFoundException, CADPDMException
    {
        // When newFileLogError returns null the method returns quietly: nothing is parsed and the
        // maps stay as they were.
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        File f = fileSanitizer.newFileLogError(path);
        if (f != null)
        {
            FileInputStream fis = null;
            try
            {
                fis = fileSanitizer.newFileInputStream(f);
                // A file that FileUtil.isXMLFile rejects is opened and closed but not parsed, so
                // readPlmxml then finds no occurrences.
                if (FileUtil.isXMLFile(f))
                {
                    Document document = new DOMHelper().parse(fis, f.getPath());
                    plmxmlParser(document);
                }
            }
            catch (IOException e)
            {
                // An IOException from opening or parsing becomes a ConfigurationException with the
                // same message and cause.
                throw new ConfigurationException(e.getMessage(), e);
            }
            finally
            {
                // Close failures are swallowed so they cannot replace the result or an exception
                // thrown in the try block.
                try
                {
                    if (fis!=null)
                    {
                        fis.close();
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }
    
    /**
     * Recursive depth-first walk starting at the Document node, in document order, which fixes the
     * order of _ids. ProductRevisionView and any other element are descended into. ProductInstance
     * and Occurrence elements go to their walk methods and their children are not walked here, so
     * an Occurrence nested inside another Occurrence is not visited.
     */
    private void plmxmlParser(final Node docNode)
    {
        Node node = null;
        if (docNode.hasChildNodes())
        {
            NodeList children = docNode.getChildNodes();

            for (int i =0; i < children.getLength(); i++)
            {
                node = children.item(i);
                String nodeName = node.getNodeName();

                // Text, comment and other non-element children are skipped.
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (nodeName.equals("InstanceGraph"))
                        plmxmlParser(node);
                    else if (nodeName.equals("ProductInstance"))
                        walkProductInstanceNode((Element) node);
                    else if (nodeName.equals("ProductRevisionView"))
                    {
                        // The view's own data is collected before its children are walked.
                        walkProdRevViewNode((Element) node);
                        plmxmlParser(node);
                    }
                    else if (nodeName.equals("ProductView"))
                        plmxmlParser(node);
                    else if (nodeName.equals("Occurrence"))
                        walkOccurrenceNode((Element) node);
                    else
                        plmxmlParser(node);
                }
            }
        }
    }

    /**
     * visit an instance element node and collect name and transform data.
     */
    public void walkInstanceNode(final Element element)
    {
        // Requires id, name and partRef attributes; for a missing one getAttributeNode returns
        // null and getNodeValue throws NullPointerException.
        String id = element.getAttributeNode("id").getNodeValue();
        String name = element.getAttributeNode("name").getNodeValue();
        String partRef = element.getAttributeNode("partRef").getNodeValue();
        // The name is keyed by partRef, so two instances with the same partRef keep the later
        // name.
        _nameMap.put(partRef, name);

        // collect the 'Transform' children
        NodeList instChildren = element.getChildNodes();
        int childSize = instChildren.getLength();
        for(int j = 0; j < childSize; j++)
        {
          Node child = instChildren.item(j);
          String childName = child.getNodeName();

          if(child.getNodeType() == Node.ELEMENT_NODE)
          {
              if(childName.equals("Transform"))
              {
                  double matrix[] = walkTransformNode((Element) child);
                  // Keyed by this element's id; with several Transform children the last one wins.
                  _transMap.put(id, matrix);
              }
              
          }
        }
        return;
    }

    /**
     * visit 'Transform' node and collect useful information.
     */
    public double[] walkTransformNode(final Element element)
    {
        // The first child's text is split on whitespace and parsed into the 16 slots in document
        // order. Fewer than 16 values leave the remaining slots at 0.0, and a token that is not a
        // number throws NumberFormatException.
        String strmatrix = element.getFirstChild().getNodeValue();
        StringTokenizer tokens = new StringTokenizer(strmatrix);
        double dblmatrix[] = new double[16];

        int j = 0;
        while(tokens.hasMoreTokens())
        {
          dblmatrix[j] = Double.parseDouble(tokens.nextToken());
          j++;
        }

        return dblmatrix;
    }

    /**
     * visit a 'ProductRevisionView' node and collect useful information.
     */
    public void walkProdRevViewNode(final Element element)
    {
        String id = element.getAttributeNode("id").getNodeValue();
        // readPlmxml looks up _jtNameMap, _jtLocMap and _prodRevIdAlfOwnerMap with an Occurrence
        // partRef exactly as written. The "#" prefix makes this key match a partRef written as a
        // reference.
        id = "#" + id;

        // collect all useful attributes of 'Representation' trunk
        NodeList prvChildren = element.getChildNodes();
        int childSize = prvChildren.getLength();
        for(int j = 0; j < childSize; j++)
        {
          Node child = prvChildren.item(j);
          String childName = child.getNodeName();

          if(child.getNodeType() == Node.ELEMENT_NODE)
          {
              Element elem = (Element) child;
              if(childName.equals("Representation"))
              {
                  // With several Representation children the last location wins.
                  String loc = elem.getAttributeNode("location").getNodeValue();
                  _jtLocMap.put(id, loc);
              }
              else if(childName.equals("UserData"))
              {
                 String fileName = walkJTFileNameNode(elem);
                 // An empty or missing name leaves any earlier name for this view in place.
                 if(!ObjectUtil.isEmpty(fileName)) {
                     _jtNameMap.put(id, fileName);
                 }
                 // Every UserData child is also offered to walkAlfInfoNode, which ignores those
                 // with a different name.
                 walkAlfInfoNode(elem, id);
              }
          }
        }
    }  //---walkProdRevViewNode()

    /**
     * visit 'UserData' node, collect 'Jt File Name' data.
     */
    public String walkJTFileNameNode(final Element element)
    {
        // Returns null unless the name attribute is exactly "Jt File Name" or equals "JT Filename"
        // ignoring case, and a UserValue child exists. With several UserValue children the last
        // value wins.
        String result = null;

        Node jtNode = element.getAttributeNode("name");
        if(jtNode != null)
        {
            String name = element.getAttributeNode("name").getNodeValue();
            if(name.equals("Jt File Name") || name.equalsIgnoreCase("JT Filename"))
            {
                NodeList dataChildren = element.getChildNodes();
                int childSize = dataChildren.getLength();
                for(int j = 0; j < childSize; j++)
                {
                    Node child = dataChildren.item(j);
                    String childName = child.getNodeName();
                    if((child.getNodeType() == Node.ELEMENT_NODE) && (childName.equals("UserValue")))
                    {
                        Element elem = (Element) child;
                        result = elem.getAttributeNode("value").getNodeValue();
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * visit 'UserData' node, collect 'ALFOwnerIDString' data.
     */
    public void walkAlfInfoNode(final Element element, String id) 
    {
        Node alfNode = element.getAttributeNode("name");
        
        if (alfNode!=null)
        {
        	String name = alfNode.getNodeValue();

        	if(name.equals("ALFOwnerIDString"))
        	{
	            NodeList children = element.getChildNodes();
	            
	            for(int i =0; i < children.getLength(); i++)
	            {
	                Node child = children.item(i);
	                String childName = child.getNodeName();
	                if((child.getNodeType() == Node.ELEMENT_NODE) && (childName.equals("UserValue")))
	                {
	                    // Each UserValue overwrites the entry for this id, so the last one wins.
	                    String value = ((Element) child).getAttributeNode("value").getNodeValue();
	                    
	                    // 27,3486391705/13/640387790/1257353081/1533748196/94237177
	                    String[] segs = value.split("/");
	                    // For "a/b/12/x/34", segs[2..4] are 12, x and 34, giving "12~34". A
	                    // segment beyond int range, such as 3000000000, fails parseInt and is
	                    // dropped. When no segment qualifies, null is stored.
	                    String path = null;
	                    
	                    // join the integer segments after the first two with '~'
	                    for (int j=2; j<segs.length; j++)
	                    {
	                        try
	                        {
	                            Integer.parseInt(segs[j]);
   	                            path = (path==null)?segs[j]:path+"~"+segs[j];
	                        }
	                        catch (NumberFormatException e)
	                        {
	                        }
	                    }
	                    
	                    // Stored under the "#"-prefixed view id passed in by walkProdRevViewNode.
	                    _prodRevIdAlfOwnerMap.put(id, path);
	                }
	            }
        	}
        }
    }
    
    /**
     * visit an 'Occurrence' element node and collect data.
     */
    public void walkOccurrenceNode(final Element element)
    {
    	boolean hasOccRef=false;
    	int occRefSize = 0;

        List col = new ArrayList();

        // Requires id and partRef attributes. The id is appended on every call, so readPlmxml sees
        // occurrences in document order.
        String id = element.getAttributeNode("id").getNodeValue();
        String partRef = element.getAttributeNode("partRef").getNodeValue();

        _ids.add(id);
        _occIDMap.put(id, partRef);

        // parent inst ids
        boolean isCombinedInstID = _parentInstIDMap.containsKey(id);

        // isCombinedInstID was read before this occurrence changed any map, so it is true only if
        // an earlier occurrence listed this id and recorded an instance ID for it.
        Node occRefNode = element.getAttributeNode("occurrenceRefs");

        if(occRefNode != null)
        {
            String str = element.getAttributeNode("occurrenceRefs").getNodeValue();
            // The value is split on single spaces. Each id goes into _occIDs for the whole file
            // and into col for this occurrence's own children.
            String[] occRef = str.split(" ");
            occRefSize = occRef.length;

            for(int j=0; j < occRefSize; j++)
            {
                _occIDs.add(occRef[j]);
                col.add(occRef[j]);
            }
        }

        String instanceRef = null;

        Node instRefNode = element.getAttributeNode("instanceRefs");

        if(instRefNode != null)
        {
            String str = element.getAttributeNode("instanceRefs").getNodeValue();
            String[] instRef = str.split(" ");
            int instRefSize = instRef.length;

            if (instRefSize>0)
            {
	            // Only the last instanceRefs entry is kept. Its leading "#" is removed so it
	            // matches a ProductInstance id as stored in _prodInstIdInstIdMap and _transMap.
	            String ref = instRef[instRefSize-1];
	            String newRef = ref;
	            if(ref.startsWith("#"))
	                newRef = ref.substring(1, ref.length());
            
	            instanceRef = newRef;
	            _instanceRefMap.put(id, newRef);
            }
        }

        // An occurrence that no earlier occurrence listed is treated as a root: it gets a null
        // instance ID and passes nothing to its own children.
        if (!_occIDs.contains(id))
        {
            _instanceIDMap.put(id, null);
        }
        else
        {
            hasOccRef = (occRefNode != null) ?true :false;
            // InstanceID
            if (_prodInstIdInstIdMap.get(instanceRef)!=null) {
                String instanceID = null;
            
                // embedded instances
                instanceID = (ObjectUtil.isEmpty(instanceID)) ?(String) _prodInstIdInstIdMap.get(instanceRef) :instanceID;
            
	            // combine instanceID
	            if (!ObjectUtil.isEmpty(instanceID))
	            {
	                // Example: root A lists B; B has instanceRefs "#p1" and lists C; C has
	                // instanceRefs "#p2"; p1 and p2 carry InstanceIDs 10 and 20. A gets null. B
	                // gets "10" and passes it to C, so C becomes "10~20".
	                if (isCombinedInstID)
	                {
	                    String parentInstID = (String) _parentInstIDMap.get(id);
	                    instanceID = parentInstID +"~"+ instanceID;
	                }
	
	                _instanceIDMap.put(id, instanceID);
	            }
            
	            // embedded instances
	            if (hasOccRef)
	            {
	                // Each listed child inherits this occurrence's combined ID, so IDs chain one
	                // level per generation.
	                for(int k = 0; k < col.size(); k++)
	                    _parentInstIDMap.put(col.get(k), instanceID);
	            }
            }
        }
    }

    /**
     * Visit 'UserData' node, collect 'InstanceID' data.
     */
    public String walkInstanceIDNode(final Element element)
    {
    	// Same lookup as walkJTFileNameNode, but for a UserData named exactly "InstanceID":
    	// returns the last UserValue child's value, or null.
    	String result = null;

        Node jtNode = element.getAttributeNode("name");
        if(jtNode != null)
        {
            String name = element.getAttributeNode("name").getNodeValue();
            if(name.equals("InstanceID"))
            {
                NodeList dataChildren = element.getChildNodes();
                int childSize = dataChildren.getLength();
                for(int j = 0; j < childSize; j++)
                {
                    Node child = dataChildren.item(j);
                    String childName = child.getNodeName();
                    if((child.getNodeType() == Node.ELEMENT_NODE) && (childName.equals("UserValue")))
                    {
                        Element elem = (Element) child;
                        result = elem.getAttributeNode("value").getNodeValue();
                    }
                }
            }
        }
        return result;
    }

    /**
     * visit a productInstance element node and collect mapping data.
     */
    public void walkProductInstanceNode(final Element element)
    {
    	// Requires id, name and partRef attributes, as walkInstanceNode does.
    	String id = element.getAttributeNode("id").getNodeValue();
        String name = element.getAttributeNode("name").getNodeValue();
        String partRef = element.getAttributeNode("partRef").getNodeValue();
        _nameMap.put(partRef, name);

        // collect the 'Transform' and 'UserData' children
        NodeList instChildren = element.getChildNodes();
        int childSize = instChildren.getLength();
        for(int j = 0; j < childSize; j++)
        {
          Node child = instChildren.item(j);
          String childName = child.getNodeName();

          if(child.getNodeType() == Node.ELEMENT_NODE)
          {
              if(childName.equals("Transform"))
              {
                  double matrix[] = walkTransformNode((Element) child);
                  // Keyed by the instance id; readPlmxml reaches this entry through an
                  // occurrence's instanceRefs.
                  _transMap.put(id, matrix);
              }
              else if(childName.equals("UserData"))
              {
                String userDataNodeName = null;
                String userValueStr = null;
                String instId = null;
                NodeList subChildList = child.getChildNodes();
                int subChildListSize = subChildList.getLength();
                for(int k = 0; k < subChildListSize; k++)
                {
                  Node subChild = subChildList.item(k);
                  if(subChild.getNodeType() == Node.ELEMENT_NODE)
                  {
                      // Unlike walkInstanceIDNode, this matches a title attribute on the child
                      // itself. Only a UserValue titled "InstanceID" counts, and its value is
                      // stored under this instance's raw id, which is what an Occurrence
                      // instanceRefs entry resolves to once its "#" is removed.
                      Node userDataNameNode = ((Element)subChild).getAttributeNode("title");
                      if(userDataNameNode != null)
                      {
                          userDataNodeName = userDataNameNode.getNodeValue();
                          if(userDataNodeName.equals("InstanceID"))
                          {
                              userValueStr = subChild.getNodeName();
                              if(userValueStr.equals("UserValue"))
                              {
                                  instId = ((Element)subChild).getAttributeNode("value").getNodeValue();
                                  
                                  _prodInstIdInstIdMap.put(id, instId);
                              }
                          }
                      }
                  }
                }
              }
          }
        }
        return;
    }

    /**
     * Read the product information from the input plmxml file, generate conjugated maps
     * with Key: 'instance ID', Value: 'JT file Name', 'JT file Location', 'transformation data...'.
     * @param path Absolute path of the input plmxml file.
     */
    public void readPlmxml(final String path, final String combFeatId)
            throws FileNotFoundException, CADPDMException
    {
        _instIDElemNameMap.clear();
        _instIDJTNameMap.clear();
        _instIDJTLocMap.clear();
        _instIDTransformMap.clear();
        // Clears the last run's results; _prodInstIdInstIdMap is not cleared here.
        _instIdAlfOwnerIdMap.clear();
        
        _plmxmlFilePath = path;

        try
        {
            // Parsing fills the scratch maps; the loop below turns them into one result per
            // occurrence id.
            parsePlmxml(path);
        }
        catch(FileNotFoundException e)
        {
            throw e;
        }

        String key, name, partRef, instID, fileName, fileLoc, alfOwnerId;
        double transData[];

        // Joins the data for each occurrence. Its partRef selects the name, JT name, JT location
        // and owner path. Its last instanceRefs entry selects the transform. Its instance ID from
        // walkOccurrenceNode becomes the key.
        for(int i =0; i < _ids.size(); i++)
        {
          key = (String) _ids.get(i);
          partRef = (String) _occIDMap.get(key);
          name = (String) _nameMap.get(partRef);
          instID = (String) _instanceIDMap.get(key);
          fileName = (String) _jtNameMap.get(partRef);
          fileLoc = (String) _jtLocMap.get(partRef);

          String instRef = (String) _instanceRefMap.get(key);
          transData = (double[]) _transMap.get(instRef);
          
          alfOwnerId = _prodRevIdAlfOwnerMap.get(partRef);

          if(!ObjectUtil.isEmpty(combFeatId))
          {
              // With combFeatId "F1", instance ID "10~20" becomes "F1~10~20", and a null or empty
              // one becomes "F1".
              instID = (ObjectUtil.isEmpty(instID)) ?combFeatId :(combFeatId+"~"+instID);
              //-- prepare for a JT file combination
              if (_prodRevIdAlfOwnerMap.containsKey(partRef))
              {
            	  // The owner path gets the same prefix only when its view had an ALFOwnerIDString
            	  // entry. An entry holding null becomes plain combFeatId.
            	  alfOwnerId = (ObjectUtil.isEmpty(alfOwnerId)) ?combFeatId :(combFeatId+"~"+alfOwnerId);
              }
          }

          // Results are keyed by instance ID, so occurrences that share one overwrite each other
          // and the last in document order wins. This includes several roots sharing the null key
          // when combFeatId is empty.
          _instIDElemNameMap.put(instID, name);
          _instIDJTNameMap.put(instID, fileName);
          _instIDJTLocMap.put(instID, fileLoc);
          _instIDTransformMap.put(instID, transData);
          _instIdAlfOwnerIdMap.put(instID, alfOwnerId);
        }

        // Clears the scratch state so the next readPlmxml starts empty, except for
        // _prodInstIdInstIdMap.
        _ids.clear();
        _occIDs.clear();
        _parentInstIDMap.clear();
        _occIDMap.clear();
        _nameMap.clear();
        _instanceIDMap.clear();
        _jtNameMap.clear();
        _jtLocMap.clear();
        _instanceRefMap.clear();
        _transMap.clear();
        
        _prodRevIdAlfOwnerMap.clear();
    }

    /**
     * @param instID instance Id of the JT file.
     * @return element name for the input instance Id.
     */
    public String getElemName(final String instID)
    {
        // Reflects only the last readPlmxml; an unknown ID gives null.
        return (String) _instIDElemNameMap.get(instID);
    }

    /**
     * @param instID instance Id of the JT file.
     * @return JT file name for the input instance Id.
     */
    public String getjtFileName(final String instID)
    {
        return (String) _instIDJTNameMap.get(instID);
    }

    /**
     * @param instID instance Id of the JT file.
     * @return JT file location for the input instance Id.
     */
    public String getjtFileLoc(final String instID)
    {
        return (String) _instIDJTLocMap.get(instID);
    }

    /**
     * @param instID instance Id of the JT file.
     * @return double array which corresponds to the input instance Id.
     */
    public double[] gettransMatrix(final String instID)
    {
        // Returns the stored array itself, so changes made by the caller show in later lookups.
        return (double[]) _instIDTransformMap.get(instID);
    }

    public String getAlfOwnerID(String instID)
    {
    	return _instIdAlfOwnerIdMap.get(instID);
    }
    
    public String getPLMXMLFilePath()
    {
        // Empty string until readPlmxml is called.
        return _plmxmlFilePath;
    }
}
