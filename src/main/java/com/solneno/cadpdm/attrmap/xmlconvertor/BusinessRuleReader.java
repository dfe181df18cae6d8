package com.solneno.cadpdm.attrmap.xmlconvertor;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DOMHelper;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All state is static, so every parse adds to the lists and maps of earlier parses, and readPlmxml
 * walks all descriptors collected so far.
 */
public class BusinessRuleReader {
		// ids from the attribute methodAttachmentPointRefs of plmxml_bus:TypeBusinessOperation
		private static List attachmentIDs = new ArrayList();
		// ids from the attribute methodDescriptorRefs of plmxml_bus:MethodAttachmentPoint
		private static List descriptorRefIDs = new ArrayList();
		// id for every tag plmxml_bus:MethodDescriptor
		private static List methodDescList = new ArrayList();
		// Attribute attachmentDescIDMap maps every id from the attribute methodDescriptorRefs
		// to the id of its tag plmxml_bus:MethodAttachmentPoint
		private static Map attachmentDescIDMap = new HashMap();
		// Attribute typeBOIDNameMap stores name for every id in the tag plmxml_bus:TypeBusinessOperation
		private static Map typeBOIDNameMap = new HashMap();
		// Attribute typeBOIDMap stores id for every id in the attribute methodAttachmentPointRefs
		private static Map typeBOIDMap = new HashMap();
		// Attribute methodDescMap stores the arguments for every id in the tag plmxml_bus:MethodDescriptor
		private static Map methodDescMap = new HashMap();
		// Attribute _typeMap maps the type names to their object type / relation type maps
		private static Map _typeMap = new HashMap();

		/**
		 * Parses the business rule xml file and stores its elements
		 *
		 * @param  path
		 * @exception  FileNotFoundException
		 * @exception  CADPDMException
		 *   
		 */
		public static void parseBusinessRulexml(String path)
			throws FileNotFoundException, CADPDMException {

			FileInputStream input = null;
			try {
				FileSanitizer fileSanitizer = new FileSanitizerImpl(false);
				File f = fileSanitizer.newFile(path);
				
				// A path the sanitizer rejects or a file that is not XML is skipped with no
				// exception, leaving the maps unchanged.
				if (f != null && FileUtil.isXMLFile(f)) {
					input = new FileInputStream(f);

					// init child and parsing for all the elements
					Document document = new DOMHelper().parse(input, f.getPath());

					// The parse fills the maps before the stream is closed in the finally block.
					businessRulexmlParser(document);

				}
			} catch (IOException e) {
				// IOException is rethrown as ConfigurationException with its message and cause
				// kept.
				throw new ConfigurationException(e.getMessage(), e);
			} finally {
				try {
					if (input != null) {
						input.close();
					}
				} catch (Exception e) {
					//The input stream won't close. It's probably closed already.  Move on...
				}
			}
		}

		/**
		 * Recursive call of businessRulexmlParser(Node), initializes the PLMXML Elements
		 * and stores attributes and values
		 * 
		 * @param docNode
		 */
		private static void businessRulexmlParser(Node docNode) {
			Node node = null;
			// get the child node
			if (docNode.hasChildNodes()) {
				NodeList children = docNode.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					node = children.item(i);
					String nodeName = node.getNodeName();
					// check the node for tag and recursive
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						// Matching uses the literal prefixed tag name, so the same elements under
						// another namespace prefix are not recognised.
						if (nodeName.equals("plmxml_bus:TypeBusinessOperation")) {
							walkTypeBMOperation((Element) node);
						} else if (nodeName.equals("plmxml_bus:MethodAttachmentPoint")) {
							walkMethodAttachmentNode((Element) node);
						} else if (nodeName.equals("plmxml_bus:MethodDescriptor")) {
							walkMethodDescriptorNode((Element) node);
						} else {
							// Only unrecognised elements are descended into, so matching tags
							// nested inside a recognised element are not visited.
							businessRulexmlParser(node);
						}
					}
				}
			}
		}
		
		/**This, checks for the tags plmxml_bus:MethodDescriptor and saves it into 
		 * the maps. 
		 * @param element
		 */
		public static void walkMethodDescriptorNode(Element element){
			// get the node and read the value of attribute "id" in the tag plmxml_bus:MethodDescriptor
						String id = element.getAttributeNode("id").getNodeValue();
						// Initialize methodChile and get the child nodes of plmxml_bus:MethodDescriptor  
			            NodeList methodDescChildren = element.getChildNodes();
			            int childSize = methodDescChildren.getLength();    
			            // this loops through the child nodes
			            Node child = null;
			            String childName = null;
			            for (int j = 0; j < childSize; j++) { 
			            	 child = methodDescChildren.item(j);
			            	 childName = child.getNodeName();
			                // if it finds the tag plmxml_bus:ArgumentGroup it will extract the value of the tag
			                		if(child.getNodeType() == Node.ELEMENT_NODE && childName.equals("plmxml_bus:ArgumentGroup")){ 
			    			    		// The descriptor id is recorded once for each
			    			    		// ArgumentGroup child, so a descriptor with several groups
			    			    		// repeats in methodDescList and the map keeps only the
			    			    		// last group's arguments, which may be null.
			    			    		String[] arguments = walkArgumentGroupNode((Element)child);
			    			        	methodDescList.add(id);
			    			        	methodDescMap.put(id, arguments);	
			    			    	}	 
			                }	
					
		}
		/**
		 * This will check for the tag plmxml_bus:MethodAttachmentPoint, extracts value the 
		 * attribute methodDescriptorRefs and saves it into the maps. 
		 * this saves reference id to tag methodDescriptorRef
		 * @param element
		 */
		public static void walkMethodAttachmentNode (Element element) {
			// get the node and read the value of attribute "id" in the tag plmxml_bus:MethodAttachmentPoint
			String id = element.getAttributeNode("id").getNodeValue();
			ArrayList col = new ArrayList();
			int methodDescRefSize = 0;
			Node methodDescRefNode = element.getAttributeNode("methodDescriptorRefs");
			if( methodDescRefNode != null){
				String refs = element.getAttributeNode("methodDescriptorRefs").getNodeValue();
				// split the id into diff string. this string contains all ids which are required. 
				String[] methodDescRef = refs.split(" ");
				methodDescRefSize = methodDescRef.length;
				for(int j=0; j < methodDescRefSize ; j++)
				    {
					descriptorRefIDs.add(methodDescRef[j]);
					col.add(methodDescRef[j]);
				    }
				for (int k = 0; k < col.size(); k++) {
					// A descriptor id referenced by several attachment points maps to the last one
					// walked.
					attachmentDescIDMap.put(col.get(k), id);
				}
			}
			
		}
		
		/**
		 * This will check for the tag plmxml_bus:ArgumentGroup
		 * @param element
		 * @return argument list. 
		 */
		public static String[] walkArgumentGroupNode(Element element) {
			  String[] arguments = null;
			  String objectType = null;
			  String relType = null;
			  // Initiate nodeList and get the child nodes
			  NodeList children = element.getChildNodes();
		      int nChildren = children.getLength();
		      // This loops through the child nodes. 
		      int cnt = 0;
		      // Fewer than two child nodes (counting whitespace text) cannot hold two arguments,
		      // so null is returned.
		      if(nChildren >= 2){
		      for (int i = 0; i < nChildren; i++) {
				Node child = children.item(i);
		          if (child.getNodeType() == Node.ELEMENT_NODE) {
		        	  String childNodeName = child.getNodeName();
		        	  // if it finds the tag plmxml_bus:Argument it will extract the value of the tag
		            if(childNodeName.equals("plmxml_bus:Argument")){
		            	Node valueNode = child.getAttributes().getNamedItem("value");
		      			// Only the first two Argument elements count: the first is the object type
		      			// and the second the relation type; any later ones are ignored.
		      			if (cnt == 0) {
		      				objectType = valueNode.getNodeValue();
		      				cnt++;
		      				LogHolder.debug("Custom Form: \"", objectType, "\"");
		      			} else if (cnt == 1) {
		      				relType = valueNode.getNodeValue();
		      				cnt++;
		      				LogHolder.debug("Relation Type: \"", relType, "\"");
		      			}
		         }
		        }
		      }
		      }
		      // Null unless both values were found, for example when there is only one Argument.
		      if(objectType!=null && relType!=null){
		      arguments = new String[2];
		      arguments[0] = objectType;
		      arguments[1] = relType;
		      }
		      return arguments;
		}
		
		/**
		 * this checks for the tag TypeBusinessOperation. Extracts value of typename and id. 
		 * this saves typename for the corresponding to id in the tag typeBusinessOperation.
		 * this also saves reference id attachment to tag methodAttachmentPoint
		 * 
		 * @param element
		 */
		public static void walkTypeBMOperation (Element element) {
			
			// get the node and read the values of attributes "id" and "typeName" in the tag TypeBusinessOperation
			List col = new ArrayList();
			// The id and typeName attributes must be present, or getAttributeNode returns null and
			// this line throws.
			String id = element.getAttributeNode("id").getNodeValue();
			String typeName = element.getAttributeNode("typeName").getNodeValue();
			typeBOIDNameMap.put(id, typeName);
			int attachmentRefSize = 0;
			// check if methodAttachmentPointRef exists or not
			Node attachRefNode = element.getAttributeNode("methodAttachmentPointRefs");
			if(attachRefNode != null){
				String refs = element.getAttributeNode("methodAttachmentPointRefs").getNodeValue();
				// split the reference id into diff string. this string contains all ids which are required.
				String[] attachmentRef = refs.split(" ");
				attachmentRefSize = attachmentRef.length;
				for(int j=0; j < attachmentRefSize ; j++){
					// stores the id and the corresponding reference.
					attachmentIDs.add(attachmentRef[j]);
					col.add(attachmentRef[j]);
				}
			}
			// Each attachment point ref maps back to this operation's id; a ref shared by several
			// operations keeps the last one.
			if( attachRefNode != null){
			for (int k = 0; k < col.size(); k++) {
				typeBOIDMap.put(col.get(k), id);
			}
			}
		}
		

		/**
		 * This searches all the stored ids for tag plmxml_bus:MethodDescriptor
		 * extracts xClass(typename) and relation from the stored ids of plmxml_bus:ArgumentGroup
		 * and stores the object type and relation type for every typename
		 * 
		 * @param   path
		 * @exception  FileNotFoundException
		 * @exception   CADPDMException
		 */
		public static void readPlmxml(String path)
			throws FileNotFoundException, CADPDMException {

			try {
				parseBusinessRulexml(path);
			} catch (FileNotFoundException e) {
				throw e;
			}
			String typeName, key, attachmentIdkey;
			 String[] arguments;
			 String relType;
			 String typeBO;
			 HashMap objecttypeMap;
			 for(int i=0; i < methodDescList.size(); i++){
				 key = (String)methodDescList.get(i);
			 	 // The reference attributes hold ids prefixed with "#", while the id attributes do
			 	 // not, so "#" is added before each lookup. For example descriptor "d1" is found
			 	 // under "#d1".
			 	 attachmentIdkey = (String)attachmentDescIDMap.get("#"+key);
			 	 typeBO = (String)typeBOIDMap.get("#"+attachmentIdkey);
				 // If any link in the chain is missing, typeName becomes null and the entry is
				 // stored under a null key in _typeMap.
				 typeName = (String)typeBOIDNameMap.get(typeBO);
				 arguments = (String[])methodDescMap.get(key);
				 if(arguments != null){
				 // this will keep on adding the object type and relation type to the hash map
				objecttypeMap = (HashMap)_typeMap.get(typeName);
				 if(objecttypeMap == null){
					 objecttypeMap = new HashMap();
				 }
				
				//Check if can same form be attached multiple times with different relation
				relType = (String)objecttypeMap.get(arguments[0]);
				// A second relation for the same form and type replaces the first after a log
				// entry, so the last one in methodDescList wins.
				if(relType == null)
				    relType = new String(arguments[1]);
				else{
					LogHolder.log(Log.WARNING, "\nSame form "+arguments[0]+" attached to "+typeName+" with different relations");
					relType = new String(arguments[1]);
				}
				
				objecttypeMap.put(arguments[0],relType);
				_typeMap.put(typeName,objecttypeMap);
				 }
			 }	
			 
		}

		/**
		 * getter method for _typeMap
		 * @param type the type name
		 * @return the object type / relation type map of the type
		 */
		public static HashMap getTypeMap(String type){
			// Returns null for a type that has no entries; the map returned is the stored one, not
			// a copy.
			return (HashMap)_typeMap.get(type);
		}

}
