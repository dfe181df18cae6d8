/*
 * Builds a StructureSyncCmd XML document from a collection of parent models and their child
 * occurrences, writes it through a toolkit command manager and then runs the native toolkit
 * command through the DLL helper. Callers set the working folder, the BOM-exclusion flag and the
 * collection before calling execute, and clear resets that state for reuse. Each synced parent
 * becomes one StructureSyncParentData element: first its own CadIdData, then one ChildOcc per
 * child. Each ChildOcc holds its BOM AttributeData elements followed by the child's CadIdData.
 */
package com.solneno.cadpdm.pe.async.at;

import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.pe.PEToolkitCommandManager;
import com.solneno.cadpdm.pe.StatusInfo;
import com.solneno.cadpdm.pe.async.PEAsyncClient;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PEStructureSyncCommand {
	String _workingFolder;
	boolean _skipRemoveExcludeFromBOM = false;
	
	PEStructureSyncCollection _collection;
	/**
	 * Only stored, returned and reset in this class; execute never reads it.
	 */
	PEStructureSyncParent _lastParent;
	
	/**
	 * Only stored, returned and reset in this class; execute never consults it.
	 */
	boolean _buildingCommand = false;
	/**
	 * Static, so every instance runs its command through the helper passed to the most recent
	 * constructor call.
	 */
	private static PEATDLLHelper _dllHelper = null;
	
	public PEStructureSyncCommand(PEATDLLHelper dllHelper) {
		_dllHelper = dllHelper;
	}
	
	public void setBuildingCommand(boolean buildingCommand) {
		_buildingCommand = buildingCommand;
	}
	
	public boolean getBuildingCommand() {
		return _buildingCommand;
	}
	
	public void setWorkingFolder(String workingFolder) {
		_workingFolder = workingFolder;
	}
	
	public String getWorkingFolder() {
		return _workingFolder;
	}
	
	public void setSkipRemoveExcludeFromBOM(boolean b) {
		_skipRemoveExcludeFromBOM = b;
	}
	
	public boolean getSkipRemoveExcludeFromBOM() {
		return _skipRemoveExcludeFromBOM;
	}

	public void addStructureSyncCollection(PEStructureSyncCollection collection) {
		_collection = collection;
	}

	public PEStructureSyncCollection getStructureSyncCollection() {
		return _collection;
	}

	public PEStructureSyncParent getLastStructureSyncParent() {
		return _lastParent;
	}

	public void setLastStructureSyncParent(PEStructureSyncParent parent) {
		_lastParent = parent;
	}
	
	/**
	 * Always returns false; failures are reported by throwing. If the toolkit command manager
	 * cannot be created, nothing is written or run and an exception is thrown.
	 */
	public boolean execute(File tempPath, Session session) throws Exception {
		boolean result = false;
		StatusInfo statusInfo = new StatusInfo();
		List messages = new ArrayList();

		// create toolkit connection
		PEToolkitCommandManager peToolkitCommandManager = null;
		
		// Any exception from the constructor is rethrown, so the build-and-run step is not
		// reached.
		try {
			peToolkitCommandManager = new PEToolkitCommandManager(tempPath);
		} catch (Exception ex) {
			throw new Exception("Could not create the toolkit command manager: " + ex);
		}
		
		if (peToolkitCommandManager != null) {
			// build the structure sync command XML
			Document doc = null;
			
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = dbf.newDocumentBuilder();
				doc = docBuilder.newDocument();
				
				// root element
				Element nodeStructureSync = doc.createElement("StructureSyncCmd");
				nodeStructureSync.setAttribute("workFolder", getWorkingFolder());
				// The flag is sent as "1" or "0" rather than true/false.
				nodeStructureSync.setAttribute("skipRemoveExcludeFromBOM", getSkipRemoveExcludeFromBOM() ? "1" : "0");
				doc.appendChild(nodeStructureSync);

				PEStructureSyncCollection collection = this.getStructureSyncCollection();
			
				// This is inside the try, so if no collection was added the resulting
				// NullPointerException surfaces as "Could not generate XML".
				List<PEStructureSyncParent> parents = collection.getStructureSyncParents();
				
				Iterator<PEStructureSyncParent> parentIter = parents.iterator();
				
				while (parentIter.hasNext()) {
					PEStructureSyncParent parent = parentIter.next();
					
					Element nodeStructureSyncParentData = doc.createElement("StructureSyncParentData");
					
					// Missing actions fall back to defaults before the NO_SYNC test, so a parent
					// with a null action is always written as a full structure-and-attributes sync
					// with DELETE_AS_DELETE.
					String syncActionStr = parent.getStructureSyncAction();
					if (syncActionStr == null)
						syncActionStr = "STRUCTURE_AND_OCC_ATTRIBUTES";
					
					String syncDeleteActionStr = parent.getStructureSyncDeleteAction();
					if (syncDeleteActionStr == null)
						syncDeleteActionStr = "DELETE_AS_DELETE";

					// The test ignores case, so "no_sync" also matches; the element created above
					// is then never attached, and the parent leaves nothing in the XML.
					if (syncActionStr.equalsIgnoreCase("NO_SYNC")) {
						// do nothing
					} else {
						nodeStructureSyncParentData.setAttribute("syncAction", syncActionStr);
						nodeStructureSyncParentData.setAttribute("syncDeleteAction", syncDeleteActionStr);
						
						appendCadIdData(doc, nodeStructureSyncParentData, parent.getParentCadId());
						
						List<PEStructureSyncChildOcc> childOccs = parent.getChildOccs();
						
						// A parent with no children is still written, holding only its CadIdData.
						if (childOccs != null) {
							Iterator<PEStructureSyncChildOcc> childOccsIter = childOccs.iterator();
							
							while (childOccsIter.hasNext()) {
								PEStructureSyncChildOcc childOcc = childOccsIter.next();
								
								Element nodeStructureSyncChildOcc = doc.createElement("ChildOcc");
								// A child with no feature id gets an empty persistentId attribute
								// rather than none.
								String persistentID = "";
								if (childOcc.getFeatureId() != null)
									persistentID = childOcc.getFeatureId();
								nodeStructureSyncChildOcc.setAttribute("persistentId", persistentID == null ? "" : persistentID);
								
								String matrixString = null;
								// Under OCC_ATTRIBUTES_ONLY the matrix is not read, so the
								// attribute is written as an empty string; under any other action
								// the child's matrix is sent, or "" if it is null.
								if (!syncActionStr.equalsIgnoreCase("OCC_ATTRIBUTES_ONLY"))
									matrixString = childOcc.getMatrix();
								nodeStructureSyncChildOcc.setAttribute("matrix", matrixString == null ? "" : matrixString);
								
								Map<String, String> bomAttributeMap = childOcc.getBOMAttributes();
								
								if (bomAttributeMap != null) {
									Set<String> bomAttributeKeys = bomAttributeMap.keySet();
									
									Iterator<String> bomAttributeKeyIter = bomAttributeKeys.iterator();
									
									while (bomAttributeKeyIter.hasNext()) {
										String occurenceAttrName = bomAttributeKeyIter.next();
										// Entries are skipped when ObjectUtil.isEmpty reports the
										// name, or its value, as empty, so no AttributeData is
										// written for them.
										if (!ObjectUtil.isEmpty(occurenceAttrName)) {
											String occurrenceAttrValue = bomAttributeMap.get(occurenceAttrName);
											if (!ObjectUtil.isEmpty(occurrenceAttrValue)) {
												// Every BOM attribute is sent typed as "String" with
												// ignore set to "0".
												appendAttributeData(doc, nodeStructureSyncChildOcc, occurenceAttrName, occurrenceAttrValue, "String", "0");
											}
										}
									}
								}
								
								nodeStructureSyncParentData.appendChild(nodeStructureSyncChildOcc);
								// Appending the parent here on each child, and again after the
								// loop, does not duplicate it: DOM appendChild first detaches a
								// node that is already in the tree. The parent therefore appears
								// once, and after its last child it sits at the end of the root.
								nodeStructureSync.appendChild(nodeStructureSyncParentData);
								
								// Added after the attributes, so inside ChildOcc the AttributeData
								// elements come before the child's CadIdData.
								appendCadIdData(doc, nodeStructureSyncChildOcc, childOcc.getChildCadId());
							}
						}
						
						nodeStructureSync.appendChild(nodeStructureSyncParentData);
					}
				}
				
			} catch (Exception ex) {
				throw new Exception("Could not generate XML: " + ex);
			}
		
			// write XML document and run it
			try {
				// The XML must be on disk before the DLL call, because the native command is run
				// right after it is written.
				peToolkitCommandManager.writeXmlFile(doc);
				
				// run command using ProToolkit dll
				_dllHelper.runProtoolkitCommand();
			} catch (CADPDMException ex) {
				// Only CADPDMException is rewrapped here; other exception types from these two
				// calls propagate unchanged.
				throw new Exception("Could not send the structure sync command: " + ex);
			}
		}
		
		return result;
	}
	
	public void clear() {
		// The working folder resets to an empty string, not null, and the static DLL helper is
		// left as it is.
		_workingFolder = "";
		_skipRemoveExcludeFromBOM = false;
		_collection = null;
		_lastParent = null;
		_buildingCommand = false;
	}

	/**
	 * Model name, type and container are each derived from the same cadId through PEAsyncClient,
	 * and the element is added as the last child of the given node.
	 */
	private void appendCadIdData(Document doc, Element nodeParentData, String cadId) {
		Element cadIdData = doc.createElement("CadIdData");
		cadIdData.setAttribute("modelName", PEAsyncClient.getName(cadId));
		cadIdData.setAttribute("modelType", PEAsyncClient.getType(cadId));
		cadIdData.setAttribute("modelContainer", PEAsyncClient.getContainer(cadId));
		nodeParentData.appendChild(cadIdData);
	}

	/**
	 * The value is written as given; the caller has already skipped empty names and values.
	 */
	private void appendAttributeData(Document doc, Element nodeParentData, String attributeName, String attributeValue, String attributeType, String attributeIgnore) {
		Element attributeData = doc.createElement("AttributeData");
		attributeData.setAttribute("name", attributeName);
		attributeData.setAttribute("value", attributeValue);
		attributeData.setAttribute("type", attributeType);
		attributeData.setAttribute("ignore", attributeIgnore);
		nodeParentData.appendChild(attributeData);
	}
}
