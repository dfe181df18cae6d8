/*
 * Turns XML responses into result objects and fills a StatusInfo with the reported status. The
 * three-argument walkNode checks the StatusInfo argument, then picks a response walker by the root
 * element's name and casts the output object to the type that walker expects. Each walker scans
 * only the root's direct element children. It copies any StatusData element's success attribute
 * and text into the StatusInfo and passes data elements to helpers. Those helpers build occurrence
 * results, attribute sync results or CAD identifiers, and walkCadIdData builds the identifiers for
 * both the attribute and model-list paths.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADAttributeSyncCollection;
import com.solneno.cadpdm.CADAttributeSyncModelData;
import com.solneno.cadpdm.CADAttributeSyncResult;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADStructureSyncOccResult;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads PE Toolkit Responses, which come back in XML format.
 * The response contains data that then needs to be processed.
 */

public class PEToolkitResponseReader extends AbstractXmlReader {

	/**
	 * Resource bundle key for the fallback text that getErrorInfoData returns when the error
	 * element's first child holds no text.
	 */
	private static final String MSG_NO_ERROR_INFO = "com.solneno.cadpdm.pe.PEToolkitResponseReader.msgNoErrorInfo";

	/**
	 * Does nothing besides logging.
	 * @param theInputStream the element to be processed.
	 * @see AbstractXmlReader#walkNode
	 */
	@Override
	public void walkNode(Element theInputStream) {
		LogHolder.entering("PEToolkitResponseReader#walkNode");
		LogHolder.exiting("PEToolkitResponseReaderr#walkNode");
	}
	
	/**
	 * Does nothing besides logging.
	 * @param theInputStream the node to be processed.
	 * @param theOutput the output object.
	 * @throws ConfigurationException
	 * @see AbstractXmlReader#walkNode
	 */
	@Override
	protected void walkNode(Node theInputStream, Object theOutput) throws ConfigurationException {
		LogHolder.entering("PEToolkitResponseReader#walkNode");
		LogHolder.exiting("PEToolkitResponseReaderr#walkNode");
	}
	
	/**
	 * Walks the response node and stores its data in the output object and the status info.
	 * @param theInputStream the response node to be processed.
	 * @param theOutput the collection receiving the response data.
	 * @param theStatusInfo the StatusInfo receiving the response status.
	 * @throws ConfigurationException
	 * @see AbstractXmlReader#walkNode
	 */
	@Override
	protected void walkNode(Node theInputStream, Object theOutput, Object theStatusInfo) throws ConfigurationException {
		// The status check comes before the root is inspected, so a wrong StatusInfo argument
		// throws a ProgrammerException even when the root element would have been ignored.
		LogHolder.entering("PEToolkitResponseReader#walkNode");
		StatusInfo statusInfo = null;
		if (theStatusInfo instanceof StatusInfo) {
			statusInfo = (StatusInfo) theStatusInfo;
		} else {
			throw new ProgrammerException("Object passed in to PEToolkitResponseReader#walkNode is not a StatusInfo instance.");
		}
		
		// A root that is not an element, or whose name matches none of the four branches, leaves
		// both the output and the StatusInfo untouched.
		if (theInputStream.getNodeType() == Node.ELEMENT_NODE) {
			String nodeName = theInputStream.getNodeName();
			if (nodeName.equals("StructureSyncResponse")) {
				// These casts are unchecked, so the caller must pass an output whose type matches
				// the root element's name; a mismatch fails here or when the walker first adds to
				// the output.
				List<CADStructureSyncOccResult> structureSyncOccResultList = (List<CADStructureSyncOccResult>) theOutput;
				walkStructureSyncResponse(theInputStream, structureSyncOccResultList, statusInfo);
			} else if (nodeName.equals("AttributeSyncResponse")) {
				CADAttributeSyncCollection attributeSyncCollection = (CADAttributeSyncCollection) theOutput;
				walkAttributeSyncResponse(theInputStream, attributeSyncCollection, statusInfo);
			} else if (nodeName.equals("ListModelsResponse")) {
				Collection<CADIdentifier> cadIdentifiers = (Collection<CADIdentifier>) theOutput;
				walkListModelsResponse(theInputStream, cadIdentifiers, statusInfo);
			} else if (nodeName.equals("ChangeModelTreeResponse")) {
				// This response carries no model data to collect, so the collection is passed
				// along but only the status is read from it.
				Collection<CADIdentifier> cadIdentifiers = (Collection<CADIdentifier>) theOutput;
				walkChangeModelTreeResponse(theInputStream, cadIdentifiers, statusInfo);
			}
		}
		
		LogHolder.exiting("PEToolkitResponseReader#walkNode");
	}

	/**
	 * Walks only the direct children of the response; the parameter variable is reused as the loop
	 * cursor. If several StatusData elements appear, the last one's values remain in the
	 * StatusInfo.
	 */
	private void walkStructureSyncResponse(Node theInputStream, List<CADStructureSyncOccResult> theResultData,
										   StatusInfo theStatusInfo) throws ConfigurationException {
		if (theInputStream.hasChildNodes()) {
			NodeList children = theInputStream.getChildNodes();
			for (int j = 0; j < children.getLength(); ++j) {
				theInputStream = children.item(j);
				if (theInputStream.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = theInputStream.getNodeName();
					if (nodeName.equals("StatusData")) {
						// The success attribute is required: getNamedItem returns null when it is
						// missing, and the chained getNodeValue then throws a
						// NullPointerException.
						String success = theInputStream.getAttributes().getNamedItem("success").getNodeValue();
						theStatusInfo.setStatus(success);
						// getTextContent joins the text of every descendant, so the error details
						// include any whitespace between nested elements.
						String errorDetails = theInputStream.getTextContent();
						theStatusInfo.setErrorDetails(errorDetails);
					} else if (nodeName.equals("StructureSyncOccResultData")) {
						walkStructureSyncOccResultData((Element) theInputStream, theResultData);
					}
				}
			}
		}
	}

	private void walkAttributeSyncResponse(Node theInputStream, CADAttributeSyncCollection theAttributeSyncCollection,
										   StatusInfo theStatusInfo) throws ConfigurationException {
		// Same StatusData handling as the structure walker; each AttributeSyncModelData element is
		// handled on its own by walkAttributeSyncResult.
		if (theInputStream.hasChildNodes()) {
			NodeList children = theInputStream.getChildNodes();
			for (int j = 0; j < children.getLength(); ++j) {
				theInputStream = children.item(j);
				if (theInputStream.getNodeType() == Node.ELEMENT_NODE) {
					if (theInputStream.getNodeName().equals("StatusData")) {
						String success = theInputStream.getAttributes().getNamedItem("success").getNodeValue();
						theStatusInfo.setStatus(success);
						String errorDetails = theInputStream.getTextContent();
						theStatusInfo.setErrorDetails(errorDetails);
					} else if (theInputStream.getNodeName().equals("AttributeSyncModelData")) {
						walkAttributeSyncResult((Element) theInputStream, theAttributeSyncCollection);
					}
				}
			}
		}
	}

	/**
	 * Reads the four occurrence attributes before looking at the children. getAttributeNode
	 * returns null for a missing attribute, so all four must be present even when no child model
	 * is found. ComponentData children fill one PEComponentData, and a later one overwrites values
	 * set by an earlier one.
	 */
	private void walkStructureSyncOccResultData(Element theInputStream,
												List<CADStructureSyncOccResult> theResultData) {
		LogHolder.entering("PEToolkitResponseReader.walkStructureSyncOccResultData");
		
		PEComponentData peComponentData = new PEComponentData();
		
		// CADStructureSyncOccResult.result
		// The result is a string in the response, it needs to be converted to an int
		String resultString = theInputStream.getAttributeNode("result").getNodeValue();
		
		// errorFlag
		boolean errorFlag = theInputStream.getAttributeNode("errorFlag").getNodeValue().equals("1");
		
		// errorCode
		String errorCode = theInputStream.getAttributeNode("errorCode").getNodeValue();
		
		// replacingModelName
		String replacingModelName = theInputStream.getAttributeNode("replacingModelName").getNodeValue();
		
		if (theInputStream.hasChildNodes()) {
			NodeList children = theInputStream.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					if (node.getNodeName().equals("ComponentData")) {
						walkComponentData((Element) node, peComponentData);
					}
				}
			}
		}
		
		CADIdentifier childCadid = peComponentData.getChildIdentifier();
		
		// An occurrence result is added only when a ComponentData child supplied a child model; a
		// parent-only entry produces no output.
		if (childCadid != null) {
			CADStructureSyncOccResult occResult = new CADStructureSyncOccResult();
			occResult.setParentCADIdentifier(peComponentData.getParentIdentifier());
			
			occResult.setChildCADIdentifier(childCadid);
			
			occResult.setChildCADOccIdentifier(new PEOccIdentifier(new Integer(peComponentData.getChildPersistentId()).intValue()));
			
			// replacingModelName
			occResult.setReplacingChildCADIdentifier(new PEIdentifier(replacingModelName, childCadid.getCADType().getString()));
			
			// Maps the result text to an action code, with 0 as the default. For example,
			// "REPLACED_OCCURRENCE" becomes 4, and any unlisted text such as an empty string stays
			// 0.
			int actionValue = 0;
		
			// CADStructureSyncOccResult.result
			// Convert the string value for the node into the int value needed for the 
			// setResult.
			// The result is a string in the response, it needs to be converted to an int
			
			if (resultString.equals("ADDED_OCCURRENCE")) {
				actionValue = 1;
			} else if (resultString.equals("REMOVED_OCCURRENCE")) {
				actionValue = 2;
			} else if (resultString.equals("MODIFIED_OCCURRENCE_ATTRIBUTE")) {
				actionValue = 3;
			} else if (resultString.equals("REPLACED_OCCURRENCE")) {
				actionValue = 4;
			} else if (resultString.equals("SKIPPED_ADD_OCCURRENCE")) {
				actionValue = 5;
			} else if (resultString.equals("SKIPPED_REMOVE_EXCLUDE_FROM_BOM_OCCURRENCE")) {
				actionValue = 6;
			}
			
			occResult.setResult(actionValue);
			
			// errorFlag
			occResult.setErrorFlag(errorFlag);
			
			// errorCode
			occResult.setErrorCode(errorCode);
			
			theResultData.add(occResult);
		}
		LogHolder.exiting("PEToolkitResponseReader.walkStructureSyncOccResultData");
	}

	/**
	 * Pairs each CadIdData element with the AttributeSyncResult elements that follow it, up to the
	 * next CadIdData. Matching results collect in syncResultList and are stored on that parent's
	 * model data. For example, the order A, x, B, y gives A the result x when B is reached and
	 * gives B the result y at the end. Results that appear before any CadIdData are dropped
	 * because no parent data exists yet.
	 */
	private void walkAttributeSyncResult(Element theInputStream,
										 CADAttributeSyncCollection theAttributeSyncData) {
		LogHolder.entering("PEToolkitResponseReader.walkAttributeSyncResult");
		CADAttributeSyncModelData document = null;
		List<CADAttributeSyncResult> syncResultList = new ArrayList<CADAttributeSyncResult>();
			
		if (theInputStream.hasChildNodes()) {
			NodeList children = theInputStream.getChildNodes();
			for (int ii = 0; ii < children.getLength(); ++ii) {
				Node node = children.item(ii);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					if (node.getNodeName().equals("CadIdData")) { 
						// found a new part/assy to associate attributes to
						CADIdentifier parentCadId = walkCadIdData((Element) node);
						if (parentCadId != null) {
							// Flushes the previous parent's results before switching parents; a
							// parent with no matches is switched away from without any call to
							// replaceParentData.
							if (document != null && !syncResultList.isEmpty()) {
								document.addAttributeSyncResult(syncResultList);
								theAttributeSyncData.replaceParentData(document);
								syncResultList.clear();
							}
							// If the lookup returns null, the following AttributeSyncResult
							// elements are skipped until a CadIdData with known data appears.
							document = theAttributeSyncData.getAttributeSynParentData(parentCadId);
						}
					} else if (node.getNodeName().equals("AttributeSyncResult")) {   // gather up all the attributes for this part/assy
						Element occElement = (Element) node;
						// A result text other than the three handled values leaves the action at
						// NO_CHANGE.
						int attributeAction = CADAttributeSyncResult.NO_CHANGE;
		
						// The result attribute is read even when no parent data is set, so it must
						// be present on every AttributeSyncResult element.
						String resultString = occElement.getAttributeNode("result").getNodeValue();
						
						if (resultString.equals("CREATED")) {
							attributeAction = CADAttributeSyncResult.CREATED_OCCURRENCE;
						} else if (resultString.equals("UPDATED")) {
							attributeAction = CADAttributeSyncResult.UPDATED_OCCURRENCE;
						} else if (resultString.equals("SKIPPED")) {
							attributeAction = CADAttributeSyncResult.SKIPPED_OCCURRENCE;
						}
		
						if (document != null) {
							String name = occElement.getAttributeNode("name").getNodeValue();
			
							String value = occElement.getAttributeNode("value").getNodeValue();
			
							AttributeValueCollection attributeValueCollection = document.getAttributeValueCollection();
							
							Iterator<AttributeValue> iter = attributeValueCollection.getIterator();
							while (iter.hasNext()) {
								AttributeValue attributeValue = iter.next();
								
								// An attribute value matches only when both its CAD name and its
								// value string equal the XML values. An XML result matching no
								// stored value adds nothing, and one matching several stored
								// values adds one sync result for each. An errorFlag of "1" means
								// true; any other text means false.
								if (attributeValue != null && attributeValue.getCADName().toString().equals(name) && attributeValue.getValue().toString().equals(value)) {
									CADAttributeSyncResult syncResult = new CADAttributeSyncResult(attributeValue);
									syncResult.setResult(attributeAction);
									syncResult.setErrorFlag(occElement.getAttributeNode("errorFlag").getNodeValue().equals("1"));
									syncResult.setErrorCode(occElement.getAttributeNode("errorCode").getNodeValue());
									syncResultList.add(syncResult);
								}
							} 
						}
					}
				}
			}
			// Final flush for the last parent group, which no later CadIdData would trigger.
			if (document != null && !syncResultList.isEmpty()) {				
				document.addAttributeSyncResult(syncResultList);
				theAttributeSyncData.replaceParentData(document);				
			}
		}
		LogHolder.exiting("PEToolkitResponseReader.walkAttributeSyncResult");
	}

	/**
	 * Same StatusData handling as the other walkers; each ModelData child adds its identifiers to
	 * the caller's collection.
	 */
	private void walkListModelsResponse(Node theInputStream, Collection<CADIdentifier> theModels,
								        StatusInfo theStatusInfo) throws ConfigurationException {
		if (theInputStream.hasChildNodes()) {
			NodeList children = theInputStream.getChildNodes();
			for (int j = 0; j < children.getLength(); ++j) {
				theInputStream = children.item(j);
				if (theInputStream.getNodeType() == Node.ELEMENT_NODE) {
					if (theInputStream.getNodeName().equals("StatusData")) {
						String success = theInputStream.getAttributes().getNamedItem("success").getNodeValue();
						theStatusInfo.setStatus(success);
						String errorDetails = theInputStream.getTextContent();
						theStatusInfo.setErrorDetails(errorDetails);
					} else if (theInputStream.getNodeName().equals("ModelData")) {
						walkListModelsResult((Element) theInputStream, theModels);
					}
				}
			}
		}
	}

	private void walkChangeModelTreeResponse(Node theInputStream, Collection<CADIdentifier> theModels,
								        	 StatusInfo theStatusInfo) throws ConfigurationException {
		if (theInputStream.hasChildNodes()) {
			NodeList children = theInputStream.getChildNodes();
			for (int j = 0; j < children.getLength(); ++j) {
				theInputStream = children.item(j);
				// Only StatusData is read for this response; the models collection is never
				// changed.
				if (theInputStream.getNodeType() == Node.ELEMENT_NODE && theInputStream.getNodeName().equals("StatusData")) {
					String success = theInputStream.getAttributes().getNamedItem("success").getNodeValue();
					theStatusInfo.setStatus(success);
					String errorDetails = theInputStream.getTextContent();
					theStatusInfo.setErrorDetails(errorDetails);
				}
			}
		}
	}

	/**
	 * Adds one identifier for each direct CadIdData child and ignores every other child element.
	 */
	private void walkListModelsResult(Element theInputStream,
									  Collection<CADIdentifier> theModels) {
		LogHolder.entering("PEToolkitResponseReader.walkListModelsResult");
		if (theInputStream.hasChildNodes()) {
			NodeList children = theInputStream.getChildNodes();
			for (int ii = 0; ii < children.getLength(); ++ii) {
				Node node = children.item(ii);
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("CadIdData")) {
					CADIdentifier cadId = walkCadIdData((Element) node);
					if (cadId != null) {
						theModels.add(cadId);
					}
				}
			}
		}
		LogHolder.exiting("PEToolkitResponseReader.walkListModelsResult");
	}

	/**
	 * The parent name and type are always required. The child model's type and persistent id are
	 * read only when childModelName is present; without it the child identifier stays unset.
	 */
	private void walkComponentData(Element theInputStream, PEComponentData theComponentData) {
		LogHolder.entering("PEToolkitResponseReader#walkComponentData");
		String parentNodeValue = theInputStream.getAttributeNode("parentModelName").getNodeValue();
		String parentNodeType  = theInputStream.getAttributeNode("parentModelType").getNodeValue();
		PEIdentifier parent = new PEIdentifier (parentNodeValue, parentNodeType);
		theComponentData.setParentIdentifier(parent);
		Attr childNodeName = theInputStream.getAttributeNode("childModelName");
		if (childNodeName != null) {
			// It's a Component Child, it has its own child
			String childNodeValue = childNodeName.getNodeValue();
			String childNodeType  = theInputStream.getAttributeNode("childModelType").getNodeValue();
			PEIdentifier peChild = new PEIdentifier (childNodeValue, childNodeType);
			theComponentData.setChildIdentifier(peChild);
			String childNodeOccId = theInputStream.getAttributeNode("childPersistentId").getNodeValue();
			// The persistent id is parsed as a decimal integer, so text that is not a number
			// throws a NumberFormatException.
			PEOccIdentifier occId = new PEOccIdentifier(new Integer(childNodeOccId).intValue());
			theComponentData.setOccIdentifier(occId);
		}
		LogHolder.exiting("PEToolkitResponseReader#walkComponentData");
	}

	private void walkErrorInfoData(Element theInputStream,
								   StatusInfo theStatusInfo) {
		// Stores the error text from getErrorInfoData, which is never empty because of its
		// fallback.
		theStatusInfo.setError(getErrorInfoData(theInputStream));
	}

	private String getErrorInfoData(Element theInputStream) {
		String result = null;

		// Reads only the first child: a text node gives its text, while an element child or
		// comment yields a null or non-text value and leads to the fallback message.
		Node child = theInputStream.getFirstChild();
		if (child != null) {
			result = child.getNodeValue();
		}

		// Null or empty text is replaced by the localized message looked up with
		// MSG_NO_ERROR_INFO.
		if (ObjectUtil.isEmpty(result)) {
			result = ServiceManagerHolder.get().getResourceBundle().getString(MSG_NO_ERROR_INFO);
		}
		return result;
	}
	
	/**
	 * 
	 * Walks the data returned from the PET Toolkit for a CadIdData data node
	 * @param theInputStream XML element from which the model data is obtained
	 * @return PEIdentifier encapsulating the model name, type and file type
	 * 
	 * @see com.solneno.cadpdm.CADIdentifier
	 */
	public CADIdentifier walkCadIdData(Element theInputStream) {
		PEIdentifier cadid = null;
		LogHolder.entering("PEToolkitResponseReader#walkCadIdData");
		String modelName = theInputStream.getAttributeNode("modelName").getNodeValue();
		String modelType = theInputStream.getAttributeNode("modelType").getNodeValue();
		String modelFiletype = null;
		try{
			modelFiletype = theInputStream.getAttributeNode("modelFileType").getNodeValue();
		} catch (Exception e){
			
		} 
		
		//Create the PEIdentifier with the information above.
		cadid = new PEIdentifier (modelName, modelType);
		
		if (modelFiletype != null){
			cadid.setFileType(modelFiletype);
		}

		if (cadid.isForeign()) {
			CADIdentifierCreoTypeConvertor convertor = PEServiceManagerHolder.get().getCADIdCreoTypeConvertor();
			String typeConverted = convertor.toCadPdm(modelFiletype);

			if (!ObjectUtil.isEmpty(typeConverted)) {
				
				// This new identifier replaces the one built earlier, so the file type set earlier
				// is lost and must be set again below.
				cadid = new PEIdentifier(modelName, typeConverted);

				if (typeConverted.equalsIgnoreCase("UGMASTER")) {
					cadid.setFileType("prt");
				} else {
					cadid.setFileType(modelFiletype);
				}
			}
		}

		LogHolder.exiting("PEToolkitResponseReader#walkCadIdData");
		return cadid;		
	}

}
