package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AccessRestrictedModelsInfo;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DOMHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.PDMOccIdentifier;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TransformationMatrix;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Read from_portal.txt constructed to perform synchronization.
 * 
 */
public abstract class FromPortalReader
{
	private static String _revisionRule = "";
	private static HashMap _txtMap = new HashMap();
	private static String FROM_PORTAL_TCXML_FILE = "from_portal.xml";
	private static Document _xmlDocument = null;

	private SOABOMMediator _mediator = null;
	private SOAElementCollector _ec = null;
	private ArrayList _unconfiguredSelection = new ArrayList();
	private HashMap _accessRestrictedData = null;

	// for unconfigured
	private static final String MSG_UNCONFIGURED_SELECTED =
		"com.solneno.cadpdm.soa.FromPortalReader.msgUnconfiguredSelected";
	private static final String MSG_UNCONFIGURED_SELECTED_DETAILS = 
		"com.solneno.cadpdm.soa.FromPortalReader.msgUnconfiguredSelectedDetails";
	private static final String LBL_COLUMN_ITEM_ID = 
		"com.solneno.cadpdm.soa.gui.ItemIDColumnModel.lblTitle";
	
	private HashSet _itemIDRevList = new HashSet();
	
	private Map<OperationElement, String> _implicitSelectedParentsProcessed = new HashMap<OperationElement, String>();
	private Map<CADIdentifier, HashSet<String>> _parentCADIdChildModelOccID = new HashMap<CADIdentifier, HashSet<String>>();
	private static ArrayList<OperationElement> _toProcessForFetch = new ArrayList<OperationElement>();
	public static final String FROM_PORTAL_READER =
			"com.solneno.cadpdm.soa.FromPortalReader.fromportalreader";
	
	private static boolean _isBOMWindowModified = false;
	
	/**
	 * Parse the from_portal.xml file, loading the user's load selection and
	 * other information into memory.
	 * 
	 * @param fromPortalFile -
	 *            the from_portal.txt file.
	 * @throws FileNotFoundException
	 */
	public void parseFromPortalxml(File fromPortalFile) 
		throws FileNotFoundException, CADPDMException
	{
		LogHolder.entering("FromPortalReader.parseFromPortalxml(File f)");

		FileInputStream reader = null;
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		
		try
		{
			// get parent directory
			String tcxmlPath = fromPortalFile.getParent();

			File file = fileSanitizer.newFile(tcxmlPath);

			if (file != null)
			{
				// The XML file is always taken as from_portal.xml next to the given file, whatever
				// that file's own name is.
				File portal = fileSanitizer.newFile(file, FROM_PORTAL_TCXML_FILE);
				tcxmlPath = portal.getAbsolutePath();
			}

			File tcxml = fileSanitizer.newFile(tcxmlPath);
			if (tcxml != null && FileUtil.isXMLFile(tcxml))
			{
				reader = fileSanitizer.newFileInputStream(tcxml);
				if (reader != null)
				{
					// The parsed document is kept in a static field, so all readers and the static
					// getObjectUID share the last document parsed.
					Document document = new DOMHelper().parse(reader, tcxml.getPath());

					// get handle to this document for later use
					_xmlDocument = document;

					// get revision rule
					_revisionRule = walkRevisionRuleNode();
				}
			}
		}
		catch (IOException e)
		{
			// I/O errors are rethrown as ConfigurationException. A file that is not XML, or a
			// stream that could not be opened, leaves the previous document and revision rule
			// unchanged.
			throw  new ConfigurationException(e.getMessage(), e);
		}
		finally
		{  
			try
			{
				if (reader != null)
					reader.close();
			}
			catch (Exception e)
			{
				LogHolder.debug(e.getMessage());
			} 
		}

		LogHolder.exiting("FromPortalReader.parseFromPortalxml(File f)");
	}

	/**
	 * Traverse the Document from_portal.txt parse in the passed in Document for
	 * the selected attributes and build a Hash which will be used for lookups
	 * in the Future.
	 * 
	 * @param doc -
	 *            The Document of the from_portal.txt file.
	 */
	public void parseFromPortalTXT(Document doc)
	{	
		LogHolder.entering("FromPortalReader.parseFromPortalTXT(Document doc)");

		Element node = null;

		NodeList bomLines = doc.getElementsByTagName("bomline");

        int blCount = bomLines.getLength();
        
        // The map and the modified flag are reset only when the map already holds entries. On a
        // first parse of an empty map, any _isBOMWindowModified left over from before is kept, and
        // parseBOMWindowProperties can only set it to true, never clear it.
        if(!_txtMap.isEmpty())
        {
        	_txtMap.clear();
        	_isBOMWindowModified = false;
        }

        for (int i = 0; i < blCount; i++)
		{
			node = (Element) bomLines.item(i);

			String pdm_occ_id = node.getAttribute("pdm_occ_id");
			String selected = node.getAttribute("selected");

			// The key is pdm_occ_id from the txt document. isSelected later looks it up with the
			// BOMLine's bl_occurrence_uid, so both must hold the same string. A duplicate
			// pdm_occ_id keeps the last selected value.
			_txtMap.put(pdm_occ_id, selected);
		}
        
        parseBOMWindowProperties(doc);
		LogHolder.exiting("FromPortalReader.parseFromPortalTXT(Document doc)");
	}

	private void parseBOMWindowProperties(Document doc)
	{
		NodeList bomWindows = doc.getElementsByTagName("bomwindow");
		if(bomWindows.getLength() > 0)
		{
			Element bomWindow = (Element)bomWindows.item(0);
			String modified = bomWindow.getAttribute("is_modified");
			// Only a literal "true", in any case, marks the window as modified. A missing
			// attribute gives "" and leaves the flag unchanged.
			if(modified.equalsIgnoreCase("true"))
			{
				_isBOMWindowModified = true;	
			}
		}
		
	}

	/**
	 * Traverse all selected BOMLine node elements in the from_portal.xml file
	 * to find the selected child node elements. They are added to the dynamic
	 * ArrayList
	 * 
	 * @param parentNode -
	 *            The current selected parent BOMLine node Element to find
	 *            children.
	 * @return - Returns ArrayList containing all selected children Elements.
	 * 
	 */
	private ArrayList getChildrenOfSelectedBOMLine(Element parentNode)
	{
		// Get the list from the parent that has all child lines
		ArrayList children = getChildrenID(parentNode);
		ArrayList childrenNodes = new ArrayList();

		if (!children.isEmpty())
		{
			childrenNodes = walkBOMLineNode(children);
		}
		
		return childrenNodes;
	}
	/**
	 * Find the BOMLine element with the given PDM occurrence id.
	 */
  private Element getNodeFromOccID(Document doc,String pdm_occ_id)
  {
    Element node = null;
    NodeList childrenBL = doc.getElementsByTagName("BOMLine");
    String bl_occ_id = "";
    for (int i = 0; i < childrenBL.getLength(); i++)
    {
      node = (Element) childrenBL.item(i);
      bl_occ_id = getPDMOccID(node);
      // Occurrence ids are compared ignoring case. This returns null when no BOMLine matches.
      if(pdm_occ_id.equalsIgnoreCase(bl_occ_id))
      {
        return node;
      }
      node = null;
    }
    return node;
  }
	/**
	 * Find all children IDs that will be traversed. the return ArrayList
	 * contains chidId Strings. They are used to find all child node Elements
	 * using the TAG ID.
	 * 
	 * @param node -
	 *            The current selected parent BOMLine node Element to find
	 *            children.
	 * @return - Returns ArrayList all children id Strings.
	 */
	private ArrayList getChildrenID(Element node)
	{
		ArrayList children = new ArrayList();
		String allChildren = getChildIds(node);

		// This array is only a placeholder. It is replaced by the real split whenever the
		// attribute is non-empty, and is otherwise left unused.
		String child[] = new String[allChildren.split(" ").length];

		if (!allChildren.isEmpty())
		{
			// seperate into an array of children
			child = allChildren.split(" ");

			// add each child to the the ArrayList
			if (child.length > 0)
			{
				for (int i = 0; i < child.length; i++)
					children.add(child[i].trim().substring(1)); // drop
																// the 0
																// char
			}
		}

		return children;
	}
	/**
	 * Use the children IDs from the passed in ArrayList matching node Elements
	 * in the from_portal.xml Document and add it to the dynamic
	 * ArrayList.
	 * 
	 * @param children -
	 *            An ArrayList contains all children Tag root id.
	 * @return - Returns ArrayList all children node Elements.
	 */
	private ArrayList walkBOMLineNode(ArrayList children)
	{

		String elemID = "";
		Element node = null;
		ArrayList child = new ArrayList();
		ArrayList processedChidIds=new ArrayList();
		NodeList childrenBL = _xmlDocument.getElementsByTagName("BOMLine");

		  
		for (int i = 0; i < childrenBL.getLength(); i++)
		{
			node = (Element) childrenBL.item(i);
			// Every BOMLine is assumed to contain a GSIdentity child with an elemId attribute.
			// Without one, the chained calls below throw NullPointerException.
			Node gsidNode = node.getElementsByTagName("GSIdentity").item(0);

			elemID = gsidNode.getAttributes().getNamedItem("elemId").getNodeValue();

			if (children.contains(elemID))
			{
				child.add(node);
				processedChidIds.add(elemID);
				//if we found all children lets move on 				  
				if(processedChidIds.size()==children.size()){
					return child;
				}
				
			}
		}
		return child;
	}
	
	/**
	 * Verify that this particular node is access restricted
	 * Check for empty pdm occurrence id
	 * Check for empty item id (bl_item_item_id)
	 * 
	 */
	private boolean isNodeAccessRestricted(Element node)
	{
		boolean result = false;
		
		// A line counts as restricted when either its occurrence id or its item id is empty.
		if(ObjectUtil.isEmpty(getPDMOccID(node)))
			// if empty occurrence is found the mark result  as restricted
			result = true;
		
		if(result != true)
		{
			if(ObjectUtil.isEmpty(getItemID(node)))
				// if empty item id is found (and we didnot find access restriction
				// from occurrence id then mark node as restricted
				result = true;
		}
		return result;
	}
	/**
	 * Find the top node of the structure and add it to the passed in list.
	 * 
	 * @return - Returns true if a top node was found.
	 */
	public boolean getTopNodes(ArrayList topNodes)
	{
		LogHolder.entering("FromPortalReader.getTopNodes()");

		boolean result = false;
		// Get the top node then start traversing the Tree
		NodeList bomWindowNodes = _xmlDocument.getElementsByTagName("BOMWindow");
		// This assumes at least one BOMWindow element exists. With none, item(0) returns null and
		// getAttribute throws.
		Element bomWindowNode = (Element) bomWindowNodes.item(0);
		String topLineID = bomWindowNode.getAttribute("top_line");
		// top_line carries the same one-character prefix as the child line references, so it is
		// dropped before comparing against elemId.
		topLineID = topLineID.trim().substring(1); // drop the 0 char

		Element topNode = null;
		String elemID = "";
		NodeList bomLines = _xmlDocument.getElementsByTagName("BOMLine");
		for (int i = 0; i < bomLines.getLength(); i++)
		{
			Element node = (Element) bomLines.item(i);
			Node gsidNode = node.getElementsByTagName("GSIdentity").item(0);

			elemID = gsidNode.getAttributes().getNamedItem("elemId").getNodeValue();

			if (elemID.equalsIgnoreCase(topLineID))
			{
				topNodes.add(node);
				LogHolder.log(Log.DEVELOPER_DEBUG, "found top node");
				result = true;
				break;
			}
		}
		
		// The top node is looked up in three ways, in order: the BOMLine named by the BOMWindow's
		// top_line, then the first Cpd0WorksetLine, then the first Cpd0SubsetItemLine. Only one of
		// these is ever added per call, because each later step runs only while result is still
		// false.
		if(!result)
		{
			// Continue if top node was not discovered using GSIdentity 
			LogHolder.log(Log.DEVELOPER_DEBUG, "Did not find top node via GSIdentity");
			NodeList workSetLines = _xmlDocument.getElementsByTagName("Cpd0WorksetLine");
			
			int numOfWorkSetLines = workSetLines.getLength();
			if(numOfWorkSetLines > 1)
			{
				LogHolder.log(Log.WARNING, "Found more than one Cpd0WorksetLine in " +
						FROM_PORTAL_TCXML_FILE);
			}
			
			if(numOfWorkSetLines > 0)
			{
				Element  Cpd0WorksetLineNode = (Element) workSetLines.item(0);

				LogHolder.log(Log.INFO, "Found Cpd0WorksetLine in " +
						FROM_PORTAL_TCXML_FILE);
				// add the first node to the top nodes
				topNodes.add(Cpd0WorksetLineNode);
				
				result = true;
			}
		}
		if(!result)
		{
			// Continue if top node was not discovered using Cpd0WorksetLine
			LogHolder.log(Log.DEVELOPER_DEBUG, "Did not find top node via Cpd0WorksetLine");
			NodeList subsetItemLines = _xmlDocument.getElementsByTagName("Cpd0SubsetItemLine");
			
			int numOfSubsetItemLine = subsetItemLines.getLength();
			if(numOfSubsetItemLine > 1)
			{
				LogHolder.log(Log.WARNING, "Found more than one Cpd0SubsetItemLine in " +
						FROM_PORTAL_TCXML_FILE);
			}
			
			if(numOfSubsetItemLine > 0)
			{
				Element  Cpd0SubsetItemLineNode = (Element) subsetItemLines.item(0);

				LogHolder.log(Log.INFO, "Found Cpd0SubsetItemLine in " +
						FROM_PORTAL_TCXML_FILE);
				// add the first node to the top nodes
				topNodes.add(Cpd0SubsetItemLineNode);
				
				result = true;
			}
		}
		
		LogHolder.exiting("FromPortalReader.getTopNodes()");

		return result;
	}

	/**
	 * Traverse the from_portal.xml document in gather the RevisionRule.
	 * 
	 * @return - Returns string with the name of the RevisionRule elements
	 *         object_name defined in the from_portal.txt
	 */
	private String walkRevisionRuleNode()
	{

		NodeList revisionRuleList = _xmlDocument.getElementsByTagName("RevisionRule");
		// This assumes at least one RevisionRule element. Only the first one is used.
		Element revisionRuleNode = (Element) revisionRuleList.item(0);
		return revisionRuleNode.getAttribute("object_name");

	}

	/**
	 * Retrive the RevisionRule.
	 * 
	 * @return - Returns string with the name of the RevisionRule.
	 */
	public String getRevisionRule()
	{
		return _revisionRule;
	}

	/**
	 * Check if node is configured.
	 * 
	 * @param node -
	 *            The BOMLine node containing flag whether its configured is
	 *            proprety.
	 * @return - Returns boolean. true if node is configured else false
	 */

	private boolean isConfigured(Element node)
	{
		boolean result = false;

		String variant_state_int = node.getAttribute("bl_variant_state_int");

		// An absent or non-numeric bl_variant_state_int makes parseInt throw
		// NumberFormatException. Every other value except 2 counts as configured.
		int variant_int = Integer.parseInt(variant_state_int);

		if (variant_int != 2)
			result = true;

		return result;
	}
	/**
	 * Check if node is variant bend
	 * 
	 * @param node -
	 *            The BOMLine node containing flag whether its variant bend
	 *            proprety.
	 * @return - Returns boolean. true if node is variant bend else false
	 */
	private boolean isVariant(Element node) throws CADPDMException
	{
		return getBooleanAttribute(node, "bl_is_variant");
	}

	private boolean getBooleanAttribute(Element node, String name)
	{
		boolean result = false;

		String value = node.getAttribute(name);
		// Both "Y" and "J" count as true, case-insensitively. Anything else, including an empty
		// value, is false.
		if (!ObjectUtil.isEmpty(value) && (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("J")))
		{
			result = true;
		}
		return result;
	}
	
	public Collection buildMapList(ArrayList<Element> topNodes,
                                 Collection inputMap,
                                 boolean topNodeOnly)
	{
		boolean selected = false;
		LogHolder.entering("FromPortalReader.buildMapList(Element topNode, Collection inputMap)");
		int numOfTopNodes = topNodes.size();
		for(int ii=0 ; ii < numOfTopNodes ; ii++)
		{
			Element topNode  = topNodes.get(ii);
			inputMap = buildInputMaps(topNode, selected, inputMap, topNodeOnly);

			// The warning is shown after each top node, but _unconfiguredSelection is never
			// cleared. With several top nodes, earlier entries are shown again in every later
			// alert.
			if(!_unconfiguredSelection.isEmpty())
				showWarningForUnconfiguredSelection();
		}
		
		LogHolder.exiting("FromPortalReader.buildMapList(Element topNode, Collection inputMap)");
		return inputMap;
	}

	private void showWarningForUnconfiguredSelection()
	{
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		AlertHandler ah = sm.getAlertHandler();

		DetailMessageData detailMessageData = new DetailMessageData(
				MSG_UNCONFIGURED_SELECTED_DETAILS,
				new String[] { LBL_COLUMN_ITEM_ID });

		Iterator itr = _unconfiguredSelection.iterator();
		while (itr.hasNext())
		{
			detailMessageData.addRowDataInDetailTable(
					new String[] { itr.next().toString() });
		}

		ah.alert(
				AlertHandler.WARNING,
				rb.getString(MSG_UNCONFIGURED_SELECTED),
				detailMessageData);

	}
	private boolean getSelected(Element node)
	{
		String pdm_occ_id = getPDMOccID(node);
		return isSelected(pdm_occ_id);
	}
	
	private boolean isSelected(String pdm_occ_id)
	{
		boolean result = false;

		// A line that is not listed is unselected. A listed line is selected only for the value
		// "true", and any other value leaves it false.
		if (_txtMap.containsKey(pdm_occ_id))
		{
			String selectedValue = _txtMap.get(pdm_occ_id).toString();

			if (!ObjectUtil.isEmpty(selectedValue))
				if (selectedValue.equalsIgnoreCase("true"))
					result = true;
				else if (selectedValue.equalsIgnoreCase("false"))
				result = false;
		}
		
		return result;
	}
	/**
	 * Recursively traverse the tree. Check if node is selected in the list,
	 * configured, and has objectUID. A map is created containing the objectUID
	 * and revID. The list is enclosed into a Collection then returned.
	 * 
	 * @param startNode -
	 *            the root node containing the objectUID and revID
	 * @param selected -
	 *            flag if parent was selected
	 * @param inputMap -
	 *            the Collection
	 * @return - Returns the list of objectUID and RevID
	 */
	private Collection buildInputMaps(Element startNode, boolean selected, Collection inputMap, boolean topNodeOnly)
	{
		boolean nodeSel = selected;
		boolean isSelected = getSelected(startNode);

		if (!nodeSel)
			nodeSel = isSelected;

		boolean configured = isConfigured(startNode);

		// An unconfigured line that the user selected explicitly is still processed, and its item
		// id is recorded for the warning. An unconfigured line that is not selected cuts off its
		// whole subtree.
		if (!configured && isSelected)
		{
			_unconfiguredSelection.add(getItemID(startNode));
			configured = true; // piggy back
		}
		
		else if(!configured)
			return inputMap;

		String pdmOccID = getPDMOccID(startNode);

		/*
		 * A node might be not selected but be implicitely selected through
		 * some parent    node if it is checked out. In this case we have to
		 * read over all     expected and unexpected child lines to make sure
		 * we find that selected node.     Arbitrary child filters on the TC
		 * side might filter out the desired children,     so we have to   
		 * read the full tree aside from unconfigured stuff.
		 */
		if (!_txtMap.containsKey(pdmOccID) && !nodeSel)
			return inputMap;

		String itemID = getItemID(startNode);
		String revID = getRevID(startNode);

		String objectUID = getObjectUID(startNode);
		
		if(objectUID == null)
		{
			return inputMap;
		}
		
		// The key is uid_revision, for example "abc_A". It keeps one entry per item revision no
		// matter how many occurrences point at it, and since _itemIDRevList persists on the
		// instance, the deduplication carries across top nodes and calls.
		String key = objectUID  + "_" + revID;

		if(!_itemIDRevList.contains(key))
		{
			Map map = new HashMap(2);
			map.put("item_uid", objectUID );
			map.put("item_revision_id", revID );
		
			inputMap.add(map);
			
			_itemIDRevList.add(key);
		}

		if (!topNodeOnly)
		{
			// Children are visited even when this node was only implicitly selected, so nodeSel
			// flows down the tree.
			ArrayList list = getChildrenOfSelectedBOMLine(startNode);
			Iterator itr = list.iterator();
			while (itr.hasNext())
			{
				Element node = (Element) itr.next();

				buildInputMaps(node, nodeSel, inputMap, topNodeOnly);
			}
		}

		return inputMap;
	}
	
	/**
	 * Build the relations for the structures below the passed in parent nodes.
	 */
	public ItemMap buildRelationsMap(ArrayList<Element> parentNodes,
                                 ItemMap itemMap,
                                 SOABOMMediator mediator,
                                 SOAElementCollector ec,
                                 HashMap accessRestrictedDataMap)
		throws CADPDMException, UserCancelException
	{
		LogHolder.entering("FromPortalReader.buildRelationsMap(Element parentNode, ItemMap itemMap, SOABOMMediator mediator, SOAElementCollector ec)");

		// Get the top node then start traversing the Tree
		boolean selected = false;
		_mediator = mediator;
		_ec = ec;	
		_accessRestrictedData = accessRestrictedDataMap;
		_toProcessForFetch.clear();

		int numOfParentNodes = parentNodes.size();
		for(int ii=0 ; ii < numOfParentNodes ; ii++)
		{
			Element parentNode = parentNodes.get(ii);
			// recursively call into the tree build relations
			itemMap = buildRelations(parentNode, selected, itemMap, true, true, null);	
			// postProcess Operands on all nodes appropriately
			postProcessOperandForChildren();
		}

		checkAndSetPerformBOMSyncAlways();
		LogHolder.exiting("FromPortalReader.buildRelationsMap(Element parentNode, ItemMap itemMap, SOABOMMediator mediator, SOAElementCollector ec)");

		return itemMap;
	}

	private void checkAndSetPerformBOMSyncAlways() 
	{
		if(_isBOMWindowModified)
		{
			// Modification of the structure has occurred. Lets traverse all highlevel elements and
			// lets set perform BOM sync always on.
			CADOperationHandler cad = ServiceManagerHolder.get()
					.getCADOperationHandler();
			OperationCollection c = _ec.getOperationCollection();
			Iterator iter = c.getIterator();
	
			while (iter.hasNext())
			{
				CheckOutElement elem = (CheckOutElement) iter.next();
				if(cad.isAssembly(elem))
				{
					elem.setAlwaysPerformStructureSyncing();
				}
			}
		}
	}

	/**
	 * Recursively build the relations from the passed in node to its children.
	 */
	private ItemMap buildRelations(Element parentNode,
                                 boolean selected,
		                             ItemMap itemMap,
		                             boolean isUgGeometry,
                                 boolean isTopNode,
                                 List parentElements)
		throws  CADPDMException, UserCancelException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		// check if we need to interrupt
		om.handleCancel();
		
		boolean nodeSel = selected;
		boolean isCurrNodeSelected = getSelected(parentNode);

		if (!nodeSel)
			nodeSel = isCurrNodeSelected;

		boolean configured = isConfigured(parentNode);

		//If this parent node is not configured but selected, then set configured to true to connect parent/child links
		if(!configured && nodeSel)
			configured = true;
				
		else if(!configured)
			return itemMap;
				
		String pdmOccID = getPDMOccID(parentNode);
		String cadOccID = getCADOccID(parentNode);
				
		// skip nodes that are neither listed nor selected
		if (!_txtMap.containsKey(pdmOccID) && !nodeSel)
			return itemMap;
		
		if(isUgGeometry)
		{
			isUgGeometry = isUGGeometry(parentNode);
		}
		
		String itemID = getItemID(parentNode);
		String objectUID = getObjectUID(parentNode);
		MultiFieldKeyID mfkID = (MultiFieldKeyID) (SOASimpleItemCollector.getMFKUidMap().get(objectUID));
		
		String revID = getRevID(parentNode);

		// Get Parent element in the operation element list
		List parents = new ArrayList();

		// Parent operation elements come from the item map by multi-field key and revision. If the
		// map has no entry for this uid, mfkID is null and the lookup is left to ItemMap.
		parents.addAll(itemMap.getOperationElementList1(mfkID, revID));
		
		ArrayList childNodeList = new ArrayList();
		childNodeList = getChildrenOfSelectedBOMLine(parentNode);

		Iterator itr = childNodeList.iterator();
		while (itr.hasNext())
		{
			// check if we need to interrupt
			om.handleCancel();
			
			Node node = (Node) itr.next();
			String childPdmOccID = getPDMOccID((Element)node);

			// Without an inherited or own selection, only children listed in the txt map are
			// linked. The recursion further down still visits every child and applies the same
			// rule there.
			if (!nodeSel && !_txtMap.containsKey(childPdmOccID))
			{	
				continue;
			}
			
			Element childNode = (Element) node;
			String item_id = getItemID(childNode);
			
			String object_UID = getObjectUID(childNode);

			// A missing item id or object uid means the child could not be read. When it has a CAD
			// occurrence id, a filtered relation is made to an unreadable identifier, and the
			// child is then recorded as access restricted for every parent.
			if(ObjectUtil.isEmpty(item_id) || ObjectUtil.isEmpty(object_UID))
			{
				// We have restricted access.. Continue
				String childCadOccID = getCADOccID((Element)node);
				if(!ObjectUtil.isEmpty(childCadOccID))
				{
					// Since the cadOccID is not empty and we have a restricted access
					// we need to create a CADRelation from the parent to a
					// restricted ID
					buildRelationsForMissingModel(parents, childNode, isCurrNodeSelected);	
				}
				populateAccessRestrictedElemsFromXML(parents, null, childNode);
				continue;
			}
			
			MultiFieldKeyID mfk_ID = (MultiFieldKeyID) (SOASimpleItemCollector.getMFKUidMap().get(object_UID));
			String rev_id = getRevID(childNode);

			List children = itemMap.getOperationElementList2(mfk_ID, rev_id);
			
			if(ObjectUtil.isEmpty(children))
			{
				/* Most likely this is an UNKNOWN model, or access restricted or
				 * it might be cyclic relation which is not handled.
				 * we will check if there is Model in there then its an UNLOADABLE model
				 */
				String childCadOccID = getCADOccID((Element)node);
				// A child with no known operation element still gets a placeholder relation when
				// it has a CAD occurrence id or is itself selected, because it may be access
				// restricted rather than unknown.
				if(!ObjectUtil.isEmpty(childCadOccID) || getSelected((Element)node) == true)
				{
					// Since the cadOccID is not empty and we have a restricted access
					// we need to create a CADRelation from the parent to a
					// restricted ID
					// if this is model and its selected then create the relation
					// because it might be access restricted
					buildRelationsForMissingModel(parents, childNode, isCurrNodeSelected);	
				}
				
				// lookup access restricted properties by TC object
				Object tcChildObject =
					(_accessRestrictedData != null ? _accessRestrictedData.get(object_UID) : null);
				
				// populate any access restricted information we have now.
				populateAccessRestrictedElemsFromXML(parents, tcChildObject, childNode);
				
			}
			else
			{
				// create the relations from the parents to the known child elements
				buildRelations(parents, children, childNode,	nodeSel);
			}
		}
		
		// setFlags runs only after all relations of this level exist, since it may set
		// all-relations on the parents. From that point isParentChildRelationAlreadyCreated
		// reports every further child as already linked.
		boolean checkOut = isCheckOut(parentNode);
		setFlags(parents, isCurrNodeSelected, pdmOccID, isUgGeometry, checkOut, cadOccID, isTopNode, parentElements);
		// Below an explicitly selected node the UG geometry flag is forced back on for the
		// descendants, even if this node itself was marked as no geometry.
		if(isCurrNodeSelected)
			isUgGeometry = true;

		// build individual relations
		Iterator itr2 = childNodeList.iterator();
		while (itr2.hasNext())
		{
			Node node = (Node) itr2.next();
			Element child = (Element) node;
			buildRelations(child, nodeSel, itemMap, isUgGeometry, false, parents);
		}
		
		return itemMap;
	}
	
	/**
	 * Set the operand, all relations and reserved flags on the parent elements.
	 */
	private void setFlags(List parents,
                        boolean isCurrNodeSelected,
                        String pdmOccID,
                        boolean isUgGeometry,
                        boolean checkOut,
                        String proFeatureID,
                        boolean isTopNode,
                        List parentElements)
		throws CADPDMException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		
		int nParents = parents.size();
		for(int i=0; i < nParents ; i++)
		{
			OperationElement parentElem = (OperationElement)parents.get(i);
			boolean flagToSet = false;
			CADIdentifier cID = parentElem.getCADIdentifier();
			if(cID instanceof PDMIdentifierAdapter)
				cID = PDMIdentifierAdapter.unwrap(cID);
	
			// The operand flag is set when this line is selected, when it is listed in the txt
			// map, or when UG geometry is still in effect from above. Only an unlisted, unselected
			// line without geometry is cleared.
			if(isCurrNodeSelected)
				flagToSet = true;
							
			else if(_txtMap.containsKey(pdmOccID))
			{
				flagToSet = true;
			}
			/*
			 * Otherwise the parent is only an operand when the UG geometry
			 * flag is set down the hierarchy.
			 */
			else if(!isUgGeometry) 
			{
				flagToSet = false;
			}
			else
				flagToSet = true;
			
			// For a parent that already has all relations, the operand flag is only ever raised,
			// never cleared, and the parent is queued so its geometry children can be marked as
			// operands afterwards.
			if(parentElem.hasAllRelations())
			{
				if (!parentElem.isOperand() && flagToSet)
				{
					LogHolder.debug("Set Operand flag for ", parentElem);
					parentElem.setOperand(flagToSet);
					// _toProcessForFetch is static and is cleared at the start of each
					// buildRelationsMap call. It collects the parents of that call, and
					// postProcessOperandForChildren walks all of them each time.
					if (!_toProcessForFetch.contains(parentElem))
					{
						// add the parent elem for further processing
						_toProcessForFetch.add(parentElem);
					}
				}
			}
			else
				parentElem.setOperand(flagToSet);

			/*
			 * If the current to load node is selected then we should
			 * assume that all relations are filled and also that all
			 * children are OK. If this parent is part of a descent from
			 * a selected element (BTW: Implicit Selection, which is the
			 * only difference between CURRENT_NODE_SELECTED and
			 * PARENT_NODE_SELECTED) then the selection should only
			 * be passed down to the next level.
			 */
			if(isCurrNodeSelected)
			{
				parentElem.setAllRelations(true);
			}
			else
			{
				// This map is only written in the code shown here.
				_implicitSelectedParentsProcessed.put(parentElem, pdmOccID);
			}

			if(checkOut && parentElem instanceof CheckOutElement)
			{
				if(pdm.canReserve(parentElem))
				{
					LogHolder.debug("Set reserved flag for ", parentElem);
					((CheckOutElement)parentElem).setReserved(true);
				}
			}
		}
	}
	
	/**
	 * Create the relations from the parent elements to the child elements.
	 */
	private boolean buildRelations(List parents, List children, Element childNode, boolean selected)
		throws CADPDMException
	{
		LogHolder.entering("FromPortalReader:buildRelations");
		boolean result = false;

		String itemID = getItemID(childNode);
		String revID = getRevID(childNode);
		
		String pdmOccStr = getPDMOccID(childNode);
		boolean isChildNodeSelected = isSelected(pdmOccStr);
		
		boolean nodeSel = selected;

		if (!nodeSel)
			nodeSel = isChildNodeSelected;

		boolean configured = isConfigured(childNode);

		if (!configured && isChildNodeSelected)
		{
			configured = true;
		}
	
		int nParents = parents.size();
		int nChildren = children.size();
		
		for(int i=0; i < nParents ; i++)
		{
			OperationElement parentElem = (OperationElement)parents.get(i);
			
			// Each parent gets a given child occurrence only once, keyed by the parent CAD
			// identifier and the child's PDM occurrence id. Parents that already have all
			// relations are skipped entirely.
			if(!isParentChildRelationAlreadyCreated(parentElem, pdmOccStr) && !(parentElem.hasAllRelations()))
			{
				boolean ambiguous = isAmbiguousRelation(children);

				for(int j=0; j < nChildren ; j++)
				{
					OperationElement childElem = (OperationElement)children.get(j);
					CADRelation rel = _ec.addRelation(parentElem, childElem.getCADIdentifier());

					// The occurrence is recorded even when addRelation returns null, so a failed
					// add is not retried for the same parent and occurrence.
					setAddedRelation(parentElem, pdmOccStr);

					if(rel != null)
					{
						result = true;
						
						setBOMLineProperties(parentElem,rel,childNode,
                                 itemID,
                                 revID,
                                 configured,
                                 ambiguous);

						setSelectionState(rel, isChildNodeSelected, nodeSel);
					}
					
					// The selection state is set above, only on a relation that was added.
				}	
			}			
		}
		
		LogHolder.exiting("FromPortalReader:buildRelations");

		return result;
	}

	/**
	 * Copy the BOM line properties of the child node into the relation.
	 */
	private void setBOMLineProperties(OperationElement parentElem,
                                    CADRelation rel,
	                                  Element childNode,
	                                  String itemID,
                                    String revID,
	                                  boolean configured,
                                    boolean ambiguous)
		throws  CADPDMException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		String matrixStr = getMatrix(childNode);
		TransformationMatrix matrix = SOABOMHelper.getTransformationMatrix(matrixStr);
		String occStr = getCADOccID(childNode);
		String pdmOccStr = getPDMOccID(childNode);
		String hasAlternates = getAlternates(childNode);
		boolean isUGGeometry = isUGGeometry(childNode);

		// A line listed in the txt map is treated as geometry even when UG_0020_GEOMETRY is "NO".
		if(isUGGeometry == false && _txtMap.containsKey(pdmOccStr))
		{
			isUGGeometry = true;
		}

		// For a missing model, itemID and revID are null here, and the mediator receives them as
		// they are.
		CADOccIdentifier occID = _mediator.getOccID(itemID, revID, occStr);
		PDMOccIdentifier pdmOcc = sm.generatePDMOccIdentifier(pdmOccStr);
		boolean variant = isVariant(childNode);

		rel.setCADOccIdentifier(occID);
		rel.setPDMOccIdentifier(pdmOcc);
		
		AttributeValueCollection avc = sm.newAttributeValueCollection();

		// if the relation has CAD PDM BOM properties copy them here
		try
		{
	        String[] cadProps =
	        	SOAServiceManagerHolder.get()
	        	.getSOATypeMap()
	        	.getCADPDMPropNames(
	    			parentElem.getCADIdentifier().getCADType(),
	    			rel.getChild().getCADType(), "pdmtocad", "CAD");

	        if (cadProps != null && cadProps.length > 0)
	        {
	        	Map propMap = 
	        		SOAServiceManagerHolder.get().getSOATypeMap()
	        		.getCADPropMap();

		        for (int idx = 0; idx < cadProps.length; ++idx)
		        {
		        	String cadPropName = cadProps[idx];
		        	AttributeInfo ai = new AttributeInfo(cadPropName, "unknown");
		        	// Each value is taken from the global CAD property map by name, so every
		        	// relation of the same type pair gets the same values. A name not found in the
		        	// map gives null.
		        	AttributeValue av = new AttributeValue(ai, propMap.get(cadPropName));
		        	avc.add(av);
		        }
	        }
		}
		catch (CADPDMException e)
		{
	        LogHolder.debug("Error while getting CAD PDM property names");    
	        LogHolder.log(e);
		}
		
		rel.setBomAttributes(avc);
		rel.setMatrix(matrix);
		rel.setUGGeometry(isUGGeometry);
		
		// Set the ambiguous flag
		if (ambiguous)
			rel.setAmbiguous(true);

		((SOARelation)rel).setConfigured(configured);
		((SOARelation)rel).setIsVariant(variant);
		((SOARelation)rel).setHasAlternates(hasAlternates.equalsIgnoreCase("true"));
        ((SOARelation)rel).setIsExport(true);
	}
	
	/**
	 * Create filtered relations from the parent elements to an unreadable
	 * identifier for a child that has no known model.
	 */
	private boolean buildRelationsForMissingModel(List parents, Element childNode, boolean selected)
		throws CADPDMException
	{
		LogHolder.entering("FromPortalReader.buildRelationsForMissingModel");
		boolean result = false;
		
		String pdmOccStr = getPDMOccID(childNode);
		
		ServiceManager sm = ServiceManagerHolder.get();
		
		boolean nodeSel = selected;
		boolean isChildNodeSelected = getSelected(childNode);

		if (!nodeSel)
			nodeSel = isChildNodeSelected;

		boolean configured = isConfigured(childNode);

		if (!configured && isChildNodeSelected)
		{
			configured = true;
		}

		int nParents = parents.size();
		
		for(int i=0; i < nParents ; i++)
		{
			OperationElement parentElem = (OperationElement)parents.get(i);
			
			if(!isParentChildRelationAlreadyCreated(parentElem, pdmOccStr) && !(parentElem.hasAllRelations()))
			{
				SOAIDMediator idMed = (SOAIDMediator) sm.getMediator(SOAIDMediator.class);
				CADIdentifier cadID = idMed.getUnReadableCADIdentifier(pdmOccStr);
				
				CADRelation rel = _ec.addRelation(parentElem, cadID);
				// The placeholder relation is moved from the normal relations into the filtered
				// relations, so it is kept apart from the child relations of known models.
				if(rel != null)
				{
					parentElem.removeRelation(rel);
					parentElem.addFilteredRelation(rel);
				}

				setAddedRelation(parentElem, pdmOccStr);
					
				if(rel != null)
				{
					result =  true;
					
					setBOMLineProperties(parentElem,rel,childNode,null,null,configured,false);

					setSelectionState(rel, isChildNodeSelected, nodeSel);
				}
				
			}
		}
		
		LogHolder.exiting("FromPortalReader.buildRelationsForMissingModel");
		
		return result;
	}
	
	/**
	 * Set how the child of the relation was selected.
	 */
	private void setSelectionState(CADRelation rel,
                                 boolean childSelectedExplicitly,
                                 boolean childSelectedimplicitly)
	{
		CADRelation.SelectionType selectionType =
			CADRelation.SelectionType.CHILD_NODE_SELECTED;
		
		// Precedence: explicit selection of the child wins, then selection inherited from an
		// ancestor, else the child is only reached below a selected node.
		if(childSelectedExplicitly)
		{
			selectionType =
				CADRelation.SelectionType.CURRENT_NODE_SELECTED;
		}
		
		else if (childSelectedimplicitly)
		{
			selectionType =
				CADRelation.SelectionType.PARENT_NODE_SELECTED;
		}

		rel.setSelectionType(selectionType);		
	}
	
	/**
	 * Remember that a relation from the parent to the child occurrence was added.
	 */
	private void setAddedRelation(OperationElement parentElem, String pdmOccUID)
	{
		CADIdentifier cadID = parentElem.getCADIdentifier();
		HashSet<String> childrenOccIDs = _parentCADIdChildModelOccID.get(cadID);

		if (childrenOccIDs == null)
		{
			childrenOccIDs = new HashSet<String>(); 
		}

		childrenOccIDs.add(pdmOccUID);

		// The set is put back every time, which also stores newly created sets. Keys rely on
		// CADIdentifier equals and hashCode.
		_parentCADIdChildModelOccID.put(cadID, childrenOccIDs);
		
	}
	
	/**
	 * Check if the relation from the parent to the child occurrence already exists.
	 */
	private boolean isParentChildRelationAlreadyCreated(OperationElement parentElem, String pdmOccUID)
	{
		boolean result = false;

		if(parentElem.hasAllRelations())
		{
			result = true;
		}

		else
		{
			CADIdentifier cadID = parentElem.getCADIdentifier();
			HashSet<String> childrenOccIDs = _parentCADIdChildModelOccID.get(cadID);
	
			if(!(ObjectUtil.isEmpty(childrenOccIDs)))
			{
				if(childrenOccIDs.contains(pdmOccUID))
				{
					result = true;
				}
			}
		}

		return result;
	}
	
	/**
	 * Check if Child node has been checkout. if it's checked out, it returns
	 * true.
	 * 
	 * @param node
	 *            -
	 * @return Returns boolean. true if node has been checked out else false
	 */
	private boolean isCheckOut(Element node) throws CADPDMException
	{
		return getBooleanAttribute(node, "checkout");
	}

	/**
	 * Get Item Id of the passed in node.
	 * 
	 * @param node -
	 *            The current Element to find the particular item Id.
	 * @return - Returns string containing the item Id.
	 */
	private String getItemID(Element node)
	{
		return node.getAttribute("bl_item_item_id");
	}
	
	/**
	 * Get PDM (TC) object UID for the passed in node.
	 * It is obtained by looking up the passed in node for 'bl_item' and
	 * href attribute, which points to the associated POM stub record.
	 * That is also part of the document, and once found, we finally
	 * obtain the POM stub record object_uid. So far, we have got the right
	 * item. 
	 * 
	 * @param node -
	 *            The current Element to find the particular item Id.
	 * @return - Returns string containing the PDM object UID.
	 */
	public static String getObjectUID(Element node)
	{
		String uid = null;
		
		if(ObjectUtil.isEmpty(node.getAttribute("bl_item")))
			return uid;

		// bl_item carries the same one-character prefix as the other element references. Each call
		// scans every POM_stub in the document, so the cost grows with document size times number
		// of lines.
		String blItemId = node.getAttribute("bl_item").substring(1); // drop the 0 char
		String elemID = "";
		NodeList pomStubBL = _xmlDocument.getElementsByTagName("POM_stub");

		for (int j = 0; j < pomStubBL.getLength(); j++)
		{
			Element pomStubNode = (Element) pomStubBL.item(j);
			Node gsidNode = pomStubNode.getElementsByTagName("GSIdentity").item(0);

			elemID = gsidNode.getAttributes().getNamedItem("elemId").getNodeValue();

			if (elemID.equalsIgnoreCase(blItemId))
			{
				// found it in the POM stub node
				uid = pomStubNode.getAttributes().getNamedItem("object_uid").getNodeValue();
				break;
			}
		}
		
		// This is null when bl_item is empty or no POM_stub matches.
		return uid;
	}
	/**
	 * Get Revision Id of the passed in node.
	 * 
	 * @param node -
	 *            The current Element to find the particular revision Id.
	 * @return - Returns string containing the revision Id.
	 */
	private String getRevID(Element node)
	{
		return node.getAttribute("bl_rev_item_revision_id");
	}
	/**
	 * Get PDM (Navigator) Id of the passed in node.
	 * 
	 * @param node -
	 *            The current Element to find the particular Navigator Id.
	 * @return - Returns string containing the Navigator Id.
	 */
	private String getPDMOccID(Element node)
	{
		return node.getAttribute("bl_occurrence_uid");
	}
	/**
	 * Get CAD Id of the passed in node.
	 * 
	 * @param node -
	 *            The current Element to find the particular CAD Id.
	 * @return - Returns string containing the CAD Id.
	 */
	public abstract String getCADOccID(Element node);

	/**
	 * Get Transformation matrix of the passed in node.
	 * 
	 * @param node -
	 *            The current Element to find the particular matrix.
	 * @return - Returns string containing the matrix.
	 */
	private String getMatrix(Element node)
	{
		String result = "";
		result = node.getAttribute("bl_plmxml_occ_xform");
		// The occurrence transform is read from bl_plmxml_occ_xform and falls back to
		// bl_plmxml_occ_xformD when that is empty.
		if(ObjectUtil.isEmpty(result))
			result = node.getAttribute("bl_plmxml_occ_xformD");
		return result;
	}

	/**
	 * Get IDs of all children of the passed in node.
	 * 
	 * @param node -
	 *            The current Element to find the list of all children
	 * @return - Returns string containing the IDs of all children.
	 */
	private String getChildIds(Element node)
	{
		return node.getAttribute("bl_all_child_lines");
	}
	
	/**
	 * Get substitute of the passed in node.
	 * 
	 * @param node -
	 *            The current Element to find has Substitute attribute.
	 * @return - Returns string containing substitute values.
	 */
	private String getAlternates(Element node)
	{
		return node.getAttribute("bl_substitute");
	}
    
	/**
	 * Check if passed in node is a UG geometry.
	 * 
	 * @param node -
	 *            The current Element to find if it is a UG geometry.
	 * @return - Returns true unless the node is marked as no UG geometry.
	 */
	private boolean isUGGeometry(Element node)
	{		
		boolean result = true;

		String ugGeometry = node.getAttribute("UG_0020_GEOMETRY");

		// Only an explicit "NO" marks a line as non-geometry. A missing attribute counts as
		// geometry.
		if (ugGeometry.equalsIgnoreCase("NO"))
			result = false;

		return result;
	}

	/**
	 * Set the operand flag on the children of the collected parent elements.
	 */
	private void postProcessOperandForChildren()
	{		
		if(!_toProcessForFetch.isEmpty())
		{
			Iterator iter = _toProcessForFetch.iterator();
			while(iter.hasNext())
			{
				// traverse through all parents and process their children
				// for operand flags appropriately
				OperationElement parentElem = (OperationElement)iter.next();
				setOperandOnChildren(parentElem);
			}
		}
	}

	/**
	 * Recursively set the operand flag on all children reached through
	 * UG geometry relations.
	 */
	private void setOperandOnChildren(OperationElement parentElem)
	{		
		OperationCollection c = _ec.getOperationCollection();
		CADRelation rels[] = parentElem.getRelations();
		int n = rels.length;

		for(int i=0 ; i < n ; i++)
		{
			// Only children reached through UG geometry relations become operands. This recursion
			// has no visited set, so a cyclic relation graph would recurse without end, and a
			// child missing from the collection would throw.
			if(rels[i].isUGGeometry())
			{
				CADIdentifier childID = rels[i].getChild();
				OperationElement childElem = c.get(childID);
				
				LogHolder.debug("Set Operand flag for ", childElem);
				
				childElem.setOperand(true);
				
				setOperandOnChildren(childElem);
			}
		}
	}
	
	/**
	 * Detect ambiguous relations.
	 * 
	 * This is defined as relations that have the same child elements when the
	 * type of the element is an ASM, or children of both ASM and PRT type.
	 * In NX this means there is more than one occurrence of the same Part.
	 */
	public static boolean isAmbiguousRelation(List children)
	{
		boolean result = false;
		
		// Get the list of child types
		ArrayList elemTypes = new ArrayList();
		
		Iterator iter = children.iterator();
		while (iter.hasNext())
		{
			OperationElement elem = (OperationElement)iter.next();
			String type = elem.getCADIdentifier().getCADType().toString();
			
			// If it is an ASM check if the ASM is already in the list
			if (type.equalsIgnoreCase("ASM") && elemTypes.contains(type))
			{
				result = true;
				continue;
			}
			// Else add the type to the list of child types
			if(type.equalsIgnoreCase("ASM") || type.equalsIgnoreCase("PRT"))
			{
				elemTypes.add(type);	
			}
			
		}
		
		if(elemTypes.contains("ASM") && elemTypes.contains("PRT"))
		{
			result = true;
		}
    
		return result;
	}
	
	private void populateAccessRestrictedElemsFromXML(List parents,
                                                    Object tcChildObject,
                                                    Element childNode)
	{
		// Only UG Geometry models that are configured can be access restricted
		if (isUGGeometry(childNode) && isConfigured(childNode))
		{ 
			AccessRestrictedModelsInfo accessRestrictedModelsInfo = 
				StructureInformationHelper.getAccessRestrictedModelsInfo();
			
			if(tcChildObject == null)
			{
				tcChildObject = getPDMOccID(childNode);	
			}				

			int nParents = parents.size();

			for(int i=0 ; i < nParents; i++)
			{
				OperationElement parentElem = (OperationElement) parents.get(i);

				accessRestrictedModelsInfo.addAccessRestrictedModelInfo(
						parentElem, tcChildObject);
			}
		}
	}
}
