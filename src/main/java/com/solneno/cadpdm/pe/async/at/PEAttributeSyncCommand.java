/*
 * Builds an AttributeSyncCmd XML document from a designated value and a list of model data, each
 * holding a CAD id and its attributes. It then has the toolkit command manager write the document
 * and the DLL helper run the toolkit command. Callers set the designated value and the model data
 * list before calling execute. execute creates the manager for the given temp path, builds the
 * DOM, writes it and triggers the run, and each stage rethrows its failures with its own message.
 * The building-command flag and the working folder are held for callers and are not read by
 * execute.
 */
package com.solneno.cadpdm.pe.async.at;

import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.pe.PEToolkitCommandManager;
import com.solneno.cadpdm.pe.async.PEAsyncClient;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PEAttributeSyncCommand {

	String _designated;
	List<PEAttributeSyncModelData> _modelDataList = null;
	boolean _buildingCommand = false;
	/**
	 * Static, so each constructor call replaces the helper used by every instance of this class,
	 * including commands created earlier.
	 */
	private static PEATDLLHelper _dllHelper = null;

	// Working folder
	String _workingFolder;

	public PEAttributeSyncCommand(PEATDLLHelper dllHelper) {
		_dllHelper = dllHelper;
	}
	
	public void setBuildingCommand(boolean b) {
		_buildingCommand = b;
	}
	
	public boolean getBuildingCommand() {
		return _buildingCommand;
	}
	
	/**
	 * Setter for the working folder
	 * 
	 * @param workingFolder
	 *            working folder
	 */
	public void setWorkingFolder(String workingFolder) {
		_workingFolder = workingFolder;
	}

	/**
	 * Returns the working folder
	 * 
	 * @return working folder
	 */
	public String getWorkingFolder() {
		return _workingFolder;
	}

	/**
	 * @param designated the _designated to set
	 */
	public void setDesignated(String designated) {
		_designated = designated;
	}

	/**
	 * @return the _designated
	 */
	public String getDesignated() {
		return _designated;
	}
	
	public List<PEAttributeSyncModelData> getAttributeSyncModelDataList() {
		return _modelDataList;
	}
	
	public void setAttributeSyncModelDataList(List<PEAttributeSyncModelData> modelDataList) {
		_modelDataList = modelDataList;
	}
	
	/**
	 * Returns false on every path. If the command manager cannot be created, nothing is written or
	 * run and an exception is thrown.
	 */
	public boolean execute(File tempPath, Session session) throws Exception {
		 boolean result = false;
		 
		 PEToolkitCommandManager peToolkitCommandManager = null;
	     // Create the Manager	
		 try {
			 // Any failure creating the manager is rethrown with its message text before any XML
			 // is built.
			 peToolkitCommandManager = new PEToolkitCommandManager(tempPath);
		 } catch (Exception e) {
			 throw new Exception("Could not create the toolkit command manager: " + e);
		 }
		 if (peToolkitCommandManager != null)	{   
			 Document doc = null;
			 try {
				 // Generate the XML
				 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				 DocumentBuilder docBuilder = dbf.newDocumentBuilder();
				 doc = docBuilder.newDocument();   
			
				 // Element root
				 Element nodeAttributeSync = doc.createElement("AttributeSyncCmd");
				 // Becomes the root's designated attribute; clear() sets it to an empty string.
				 nodeAttributeSync.setAttribute("designated", getDesignated());
				 doc.appendChild(nodeAttributeSync);
				 
				 // Model Data
				 List<PEAttributeSyncModelData> modelDataList = this.getAttributeSyncModelDataList();
				 // A null model data list fails here and is reported as the "Could not generate
				 // XML" exception, because that catch takes any Exception.
				 Iterator<PEAttributeSyncModelData> modelDataIter = modelDataList.iterator();
				 while (modelDataIter.hasNext()) {
					 PEAttributeSyncModelData modelData = modelDataIter.next();
					 Element nodeAttributeSyncModelData = doc.createElement("AttributeSyncModelData");
					 appendCadIdData(doc, nodeAttributeSyncModelData, modelData.getCadId());
					 List<PEAttribute> attributes = modelData.getAttributes();
					 // Model data with no added attributes has a null list, but it still gets an
					 // AttributeSyncModelData element holding only its CadIdData.
					 if (attributes != null) {
						 Iterator<PEAttribute> attributeIter = attributes.iterator();
						 while (attributeIter.hasNext()) {
							 PEAttribute attribute = attributeIter.next();
							 appendAttributeData(doc, nodeAttributeSyncModelData, 
									 				   attribute.getAttributeName(), 
									 				   attribute.getAttributeValue(), 
									 				   attribute.getAttributeType(), 
									 				   attribute.getAttributeIgnore());
						 }
					 }
					 nodeAttributeSync.appendChild(nodeAttributeSyncModelData);			 			 	   
				 }			 	    
			 } catch (Exception e) {
				 throw new Exception("Could not generate XML: " + e);
			 }
		        
			 // Write the XML
			 try {
			        // Only CADPDMException from writing or running is wrapped; any other exception
			        // from these two calls propagates unchanged.
			        peToolkitCommandManager.writeXmlFile(doc);				
				
			    _dllHelper.runProtoolkitCommand();
			} catch (CADPDMException e)
			{
				throw new Exception("Could not send the structure sync command: " + e);
			}
		}
		return result;
	}

	/**
	 * Clears the internal storage
	 */
	public void clear() {
		// Resets only the designated value and the building flag; the model data list and the
		// working folder keep their values.
		_designated = "";
		_buildingCommand = false;
	}
	
    /**
     * Splits the CAD id through PEAsyncClient into name, type and container, and stores them as
     * attributes of one CadIdData child of the given parent.
     */
    private void appendCadIdData(Document doc, Element nodeParentData, String cadId) {
		Element cadIdData = doc.createElement("CadIdData");
		cadIdData.setAttribute("modelName", PEAsyncClient.getName(cadId));
		cadIdData.setAttribute("modelType", PEAsyncClient.getType(cadId));
		cadIdData.setAttribute("modelContainer", PEAsyncClient.getContainer(cadId));
		nodeParentData.appendChild(cadIdData);

	}	
	
	/**
	 * Writes one AttributeData element with name, value, type and ignore attributes. Attributes
	 * made with the short PEAttribute constructor arrive here as type "String" and ignore "0".
	 */
	private void appendAttributeData(Document doc, Element nodeParentData, 
                                           String attributeName, String attributeValue,
                                           String attributeType, String attributeIgnore) {
		Element attributeData = doc.createElement("AttributeData");
		attributeData.setAttribute("name", attributeName);
		attributeData.setAttribute("value", attributeValue);
		attributeData.setAttribute("type", attributeType);
		attributeData.setAttribute("ignore", attributeIgnore);
		nodeParentData.appendChild(attributeData);

	}	
}
