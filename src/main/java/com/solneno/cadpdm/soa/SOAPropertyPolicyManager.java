/*
 * Selects which Teamcenter object property policy the SOA connection uses, loading policy XML
 * files from a "policies" directory found relative to this class's directory. Named setters read a
 * policy name from SOAConfig and pass it to setPolicy, which returns early when
 * getActivePropertyPolicy already reports that name; otherwise it resolves the file, expands its
 * Include tags, registers it with the connection's ObjectPropertyPolicyManager and activates it.
 * Server ids are cached in two mirror-image maps, name to id and id to name. addDynamicPolicy
 * builds or extends policy XML from an ObjectPropertyPolicy, and mergePolicyFiles joins two files
 * into merged_policy.xml.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.ObjectPropertyPolicyManager;
import com.teamcenter.soa.common.ObjectPropertyPolicy;
import com.teamcenter.soa.common.PolicyProperty;
import com.teamcenter.soa.common.PolicyType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class to assist in handling the property policy.
 */
public class SOAPropertyPolicyManager
{
    /**
     * Written into the directory of the original policy file by getMergedPropertyPolicyFile. An
     * existing file of this name is deleted first, so each merge replaces the previous result.
     */
    private static final String MERGED_POLICY_FILE_NAME = "merged_policy.xml";

    private static final String OBJECT_TYPE_TAG_NAME = "ObjectType";
    private static final String PROPERTY_TAG_NAME = "Property";
    private static final String ATTRIBUTE_NAME_FOR_NAME_PROPERTY = "name";

	/**
	 * The directory where external property policy files reside.
	 */
	private File _policyFilesDir = null;

    /**
     * The property policies that are loaded. This maps the
     * names of the policies to the IDs of the policies.
     */
    private Map<String, String> _policyNameToServerIDMap = new HashMap<String, String>();

    /**
     * Same as _policyNameToServerIDMap, except maps the ids to the names.
     */
    private Map<String, String> _serverIDMapToPolicyName = new HashMap<String, String>();
    
    /**
     * Names registered through the public addDynamicPolicy. setDynamicPolicy only consults it to
     * log a hint. reset and cleanUpPolicyLoaded do not clear it.
     */
    private List<String> _dynamicPolicyNameList = new ArrayList<String>();

    /**
     * Serves as both the name and the server id of the empty policy. setPolicy and
     * getActivePropertyPolicy compare against it ignoring case, so "EMPTY" is treated the same.
     */
    private final String _emptyStr = "empty";

    /**
     * Only these attributes survive when createNewObjectTagElement copies a Property element out
     * of an included file; any other attribute on the source is dropped. updateObjectTagElement
     * works from the same list.
     */
    private final String [] _validPolicyAttributes = {
            "withProperties",
            "excludeUiValues",
            "includeIsModifiable",
            "uIValueOnly",
            "excludeParentProperties"
    };


    /**
	 * Sets the directory where the specified property policy file resides.
	 */
	public SOAPropertyPolicyManager() {
		// If findClassDirectory throws IOException, the warning is logged and _policyFilesDir
		// stays null. getPolicyFilePath builds every policy path from this directory.
		try {
			File possibleIntegrationDir = FileUtil.findClassDirectory(this.getClass());
			String path = possibleIntegrationDir.getPath();
            FileSanitizer fileSanitizer = new FileSanitizerImpl();

            // The suffix test uses backslashes, so it only matches a Windows-style path. Any other
            // path makes "policies" resolve directly inside the class directory.
            if(path.endsWith("com\\transcendata\\cadpdm\\soa")) {
				System.out.println("Looking for client policy folder from: " + possibleIntegrationDir.getPath());
                File cadPdmClassDir = possibleIntegrationDir.getParentFile();
                File solnenoDir = cadPdmClassDir.getParentFile();
                File comDir = solnenoDir.getParentFile();
                // After getParentFile is applied four times, "policies" is resolved under the
                // directory that contains com. For example ".../app/com/transcendata/cadpdm/soa"
                // gives ".../app/policies".
                _policyFilesDir = fileSanitizer.newFile(comDir.getParentFile(), "policies");
                if(_policyFilesDir != null) {
                	LogHolder.log(Log.DEVELOPER_DEBUG, "Client policy folder: " + _policyFilesDir.getPath());
                } else {
                    LogHolder.log(Log.DEVELOPER_DEBUG, "Client policy folder not found");
                }
			} else {
                _policyFilesDir = fileSanitizer.newFile(possibleIntegrationDir, "policies");
                if(_policyFilesDir != null) {
                	LogHolder.log(Log.DEVELOPER_DEBUG, "Client policy file folder: " + _policyFilesDir.getPath());
                } else {
                    LogHolder.log(Log.DEVELOPER_DEBUG, "Client policy file folder not found");
                }
			}
		} catch (IOException e) {
			LogHolder.log(Log.WARNING, e);
		}
	}

	/**
	 * getDefaultPropertyPolicy picks the ETS or the IMan policy name depending on the current
	 * operation type.
	 */
	public void setDefaultPropertyPolicy() throws PDMException {
        String policy = getDefaultPropertyPolicy();
		setPolicy(policy);
	}

    /**
     * Activates the policy whose id is the literal empty name. setPolicy neither reads a file nor
     * registers anything for it.
     */
    public void setEmptyPropertyPolicy() throws PDMException {
        setPolicy(_emptyStr);
    }

	/**
	 * Each configured setter follows the same pattern. It casts the ServiceManager config to
	 * SOAConfig, which throws ClassCastException for any other config type, and hands the
	 * configured name to setPolicy, which loads and caches the file on first use.
	 */
	public void setCheckModifiedPropertyPolicy() throws PDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		String policyChkMod = ((SOAConfig)sm.getConfig()).getCheckModifiedPropertyPolicy();
		setPolicy(policyChkMod);
	}

	public void setReservationPropertyPolicy() throws PDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		String policyRes = ((SOAConfig)sm.getConfig()).getReservationPropertyPolicy();
		setPolicy(policyRes);
	}

	public void setProjectPropertyPolicy() throws PDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		String policyProject = ((SOAConfig)sm.getConfig()).getProjectPropertyPolicy();
		setPolicy(policyProject);
	}
	
	public void setCommitDatasetFilesPropertyPolicy() throws PDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		String policyCommit = ((SOAConfig)sm.getConfig()).getCommitDatasetFilesPropertyPolicy();
		setPolicy(policyCommit);
	}

	public void setCommitDatasetFilesWithBomAttrPropertyPolicy() throws PDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		String policyCommit = ((SOAConfig)sm.getConfig()).getCommitDatasetFilesWithBomAttrPropertyPolicy();
		setPolicy(policyCommit);
	}
	
	public void setCreateBOMPropertyPolicy() throws PDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		String policyCreateBOM = ((SOAConfig)sm.getConfig()).getCreateBOMPropertyPolicy();
		setPolicy(policyCreateBOM);
	}
	
	public void setExpandGRMPropertyPolicy() throws PDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		String policyExpandGRM = ((SOAConfig)sm.getConfig()).getExpandGRMPropertyPolicy();
		setPolicy(policyExpandGRM);
	}
	
	public void setETSPropertyPolicy() throws PDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		String policy = ((SOAConfig)sm.getConfig()).getETSPropertyPolicy();
		setPolicy(policy);
	}
	
	public void setSearchPropertyPolicy() throws PDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		String policySearch = ((SOAConfig)sm.getConfig()).getSearchPropertyPolicy();
		setPolicy(policySearch);
	}	
	
	public void setRelDataPolicy() throws PDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		String policySearch = ((SOAConfig)sm.getConfig()).getRelDataPolicy();
		setPolicy(policySearch);
	}
	
	/**
	 * A name missing from _dynamicPolicyNameList is only logged. setPolicy still runs, and if the
	 * name is not cached it looks for "<policies>/<policyName>.xml".
	 */
	public void setDynamicPolicy(String policyName) throws PDMException {
		if(_dynamicPolicyNameList.contains(policyName) == false) {
			LogHolder.log(Log.DEVELOPER_DEBUG, "The dynamic policy must be first loaded via method addDynamicPolicy: ", policyName);
		}
		setPolicy(policyName);
	}
	
	
	/**
	 * Every setter activates its policy through this path. It returns silently when there is no
	 * connection. policy must be non-null, because equals is called on it before any other check.
	 */
	private void setPolicy(String policy) throws PDMException {
		Connection conn = SOAServiceManagerHolder.get().getConnection();
		if(conn == null) {
			return;
		}
		
		ObjectPropertyPolicyManager policyMgr = conn.getObjectPropertyPolicyManager();

        // Skipping here avoids a server round trip when the requested name is already active. The
        // comparison works because getActivePropertyPolicy maps the current server id back to a
        // name through _serverIDMapToPolicyName.
        if (policy.equals(getActivePropertyPolicy())) {
            return;
        }

		try {
			LogHolder.debug("Setting property policy \"", policy, "\" on the SOA Connection.");

            // The empty policy is not loaded from a file; its name is used
            // directly as the policy id.
            String policyID = null;
            if(policy.equalsIgnoreCase(_emptyStr)) {
                policyID = policy;
            } else {
                // Lookup the policy
                synchronized(_policyNameToServerIDMap) {
                    // Lookup, file load, registration and caching all happen under the lock on
                    // _policyNameToServerIDMap, the same lock the private addDynamicPolicy takes.
                    // So two threads asking for an uncached name register it only once.
                    policyID = _policyNameToServerIDMap.get(policy);
                    if (null == policyID) {
                        // Load the policy XML from the location on the client filesystem.
                        String pathToPolicyFile = getPolicyFilePath(policy);

                        // Kept so that a temporary combined file can be recognised after the next
                        // call. combinePolicyFileIfNeeded returns a different path only when it
                        // has written merged Include content.
                        String originalPathToPolicyFile = pathToPolicyFile;
                        // Logic for the Include feature
                        // The Include feature mimicks the policy file format
                        // such that the Include tag specify other policy files to
                        // include for the final policy combination to be
                        // sent to Teamcenter.
                        pathToPolicyFile = combinePolicyFileIfNeeded(pathToPolicyFile, null);

                        // Create the policy object itself.
                        ObjectPropertyPolicy policyObj = new ObjectPropertyPolicy();
                        policyObj.load(pathToPolicyFile);

                        // Register the policy with the policy manager
                        policyID = policyMgr.addPolicy(policyObj, false);

                        // Remember the policy in both name/id maps
                        _policyNameToServerIDMap.put(policy, policyID);
                        // Both maps are written together, because getActivePropertyPolicy relies
                        // on the reverse map to report names. A policy registered here stays
                        // cached until reset or cleanUpPolicyLoaded.
                        _serverIDMapToPolicyName.put(policyID, policy);
                        
                        // If the policy file to use was a combination of other policy files,
                        // then delete the newly combined policy file.
                        if(originalPathToPolicyFile.equalsIgnoreCase(pathToPolicyFile) == false) {
                            // Only the temporary merged file is deleted; the policy file named in
                            // the config stays in place. The path comparison ignores case.
                            FileSanitizer fileSanitizer = new FileSanitizerImpl();
                        	File fileToDelete = fileSanitizer.newFile(pathToPolicyFile);
                        	if(fileToDelete.exists()) {
                        		fileToDelete.delete();
                        	}
                        }
                    }
                }
            }

			// Set the policy to this one via the server assigned id.
			policyMgr.setPolicy(policyID);
            return;
		} catch (ParserConfigurationException  | SAXException | IOException e) {
			// Failures from combinePolicyFileIfNeeded, which parses the policy and its Include
			// files, arrive as ParserConfigurationException, SAXException or IOException and are
			// wrapped here with the policy name.
			throw new PDMException("Cannot set property policy to " + policy +
                    ", make sure the XML file exists in the integration installation \"policies\" subdirectory",
                    e, PDMException.PDMExceptionMsgPrefix.NONE);
		}
	}

	
	
	/**
	 * Resolves a policy name to an XML path under _policyFilesDir without checking that the file
	 * exists. The four commit-files policy names are redirected to a "_tc10" variant when the
	 * server is older than Teamcenter 11.
	 */
	public String getPolicyFilePath(String policy) {
		String result = null;
		String tcSpecificPolicy = null;
		// The match ignores case, but the replacement names are fixed literals. For example,
		// "SWIM_COMMITFILES_POLICY" on a Teamcenter 10 server resolves to
		// "<policies>/swim_commitfiles_policy_tc10.xml".
		if(policy.equalsIgnoreCase("ipem_commitfiles_policy") ||
			policy.equalsIgnoreCase("swim_commitfiles_policy") ||
			policy.equalsIgnoreCase("ipem_commitfiles_withBomAttr_policy") ||
			policy.equalsIgnoreCase("swim_commitfiles_withBomAttr_policy")) {
			
			// Version info comes from the PDM operation handler and must be a SOAVersionInfo. It
			// is read only for these four names, so other policies never trigger the version
			// query.
			boolean useTc10PolicyFile = !((SOAVersionInfo)ServiceManagerHolder.get().getPDMOperationHandler().getVersionInfo()).isTeamcenter11OrHigher();
			if(useTc10PolicyFile) {
				if(policy.equalsIgnoreCase("ipem_commitfiles_policy")) {
					tcSpecificPolicy = "ipem_commitfiles_policy_tc10";
				} else if(policy.equalsIgnoreCase("swim_commitfiles_policy")) {
					tcSpecificPolicy = "swim_commitfiles_policy_tc10";
				} else if(policy.equalsIgnoreCase("ipem_commitfiles_withBomAttr_policy")) {
					tcSpecificPolicy = "ipem_commitfiles_withBomAttr_policy_tc10";
				} else if(policy.equalsIgnoreCase("swim_commitfiles_withBomAttr_policy")) {
					tcSpecificPolicy = "swim_commitfiles_withBomAttr_policy_tc10";
				}
			}
		}
		
		if(tcSpecificPolicy == null) {
			// ".xml" is always appended to the resolved name. For example, "search" gives
			// "<policies>/search.xml".
			result = _policyFilesDir.getPath() + File.separator + policy + ".xml";
		} else {
			result = _policyFilesDir.getPath() + File.separator + tcSpecificPolicy + ".xml";
		}
		
		return result;
	}
	
	public void setTCAttributePropertyPolicy() throws PDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		String policySearch = ((SOAConfig)sm.getConfig()).getTCAttributePolicy();
		setPolicy(policySearch);
	}
	
	public void setBOMAttrPropertyPolicy() throws PDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		String policyBOMAttr = ((SOAConfig)sm.getConfig()).getBOMAttrPolicy();
		setPolicy(policyBOMAttr);
	}
	
	public void setUpdateDirPropertyPolicy() throws PDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		String policyUpdateDir = ((SOAConfig)sm.getConfig()).getUpdateDirPolicy();
		setPolicy(policyUpdateDir);
	}
	
	 /**
	  * ETS operations, and operations for which isSwToDXF is true, use the ETS policy. Every other
	  * operation type uses the IMan policy.
	  */
	 public String getDefaultPropertyPolicy() {
        ServiceManager sm = ServiceManagerHolder.get();
        String policy = null;
        if(sm.getOperationType() == OperationType.ETS || sm.getOperationType().isSwToDXF()) {
            policy = ((SOAConfig)sm.getConfig()).getETSPropertyPolicy();
        } else {
            policy = ((SOAConfig)sm.getConfig()).getIManPropertyPolicy();
        }
        return policy;
    }

    /**
     * Returns a policy name, not a server id. "Default", in whatever case the manager reports it,
     * is passed through unchanged, and an id found in _serverIDMapToPolicyName is translated to
     * its name. Null, the empty id and an unknown id all give "empty".
     */
    public String getActivePropertyPolicy() {

        String result = _emptyStr;

        Connection conn = SOAServiceManagerHolder.get().getConnection();
        ObjectPropertyPolicyManager policyMgr = conn.getObjectPropertyPolicyManager();

        String dynamicPolicy = policyMgr.getCurrentPolicy();
        if(dynamicPolicy != null && dynamicPolicy.equalsIgnoreCase("Default")) {
        	return dynamicPolicy;
        }
        // An id missing from the reverse map, for example after reset has cleared the caches, is
        // reported as "empty" with a warning. A following setPolicy call therefore registers and
        // activates the requested policy again.
        if((dynamicPolicy != null) && (false == dynamicPolicy.equalsIgnoreCase(_emptyStr))) {
            result = _serverIDMapToPolicyName.get(dynamicPolicy);
            if(null == result) {
                result = _emptyStr;
                LogHolder.log(Log.WARNING, "Could not find dynamic policy in policy map for: ", dynamicPolicy);
            }
        }
        return result;
    }
    
    /**
     * Expands the Include tags of a policy file into a merged copy and returns the copy's path. It
     * returns pathToPolicyFile unchanged when the file is missing or has no Include tags. With
     * pathToNewPolicyFile null the copy is a new temporary file; otherwise it is written to that
     * path. The starting document is edited in memory and serialized, and the original file is not
     * rewritten.
     */
    private String combinePolicyFileIfNeeded (String pathToPolicyFile, String pathToNewPolicyFile) throws ParserConfigurationException, SAXException, IOException {
        String result = pathToPolicyFile; // if there is no include policy found, just return original file path.
        // If there are include policies, merge them into a copy of the original policy file.
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        File file = fileSanitizer.newFile(pathToPolicyFile);
        if(file != null && file.exists()) {
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	// External general and parameter entities are turned off, so entity references to
	    	// outside files are not resolved while parsing.
	    	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        Document startingPolicyFileDocument = db.parse(file);
	        Element docElem = startingPolicyFileDocument.getDocumentElement();
	        // getElementsByTagName searches all descendants, so an Include element anywhere in the
	        // document counts. Only the starting file's Includes are read; Include tags inside
	        // included files are not followed.
	        NodeList nl = docElem.getElementsByTagName("Include");
	        List<String> includeTags = new ArrayList<String>();
	        if (nl != null && nl.getLength() > 0) {
	        	// Process all the "Include"tags
	            for(int ii = 0 ; ii < nl.getLength();ii++) {
	                Element elem = (Element)nl.item(ii);
	                String IncludeFileNodeattr = elem.getAttribute("file");
	                includeTags.add(IncludeFileNodeattr);
	            }
	        }
        	
        	if(ObjectUtil.isEmpty(includeTags) == true) {
        		return result;
        	}
        	
			File newCombinePolicyFile = null;
			if(pathToNewPolicyFile == null) {
				// No new policy file defined, generating a temporary one.
				newCombinePolicyFile = File.createTempFile("temp_txd_policy", ".xml");
			} else {
				newCombinePolicyFile = fileSanitizer.newFile(pathToNewPolicyFile);
			}        	
        
        	//get all the ObjectType element in original file for later use
	        nl = docElem.getElementsByTagName("ObjectType");
	        // Maps each ObjectType name to its element in the starting document. If two ObjectType
	        // elements share a name, the later one wins and receives the merged properties.
	        HashMap<String, Element> ObjectTypeTagsInStarting = new HashMap<String, Element>();
	        // Process all the "ObjectType" tags
	        if (nl != null && nl.getLength() > 0) {
	            for(int ii = 0 ; ii < nl.getLength();ii++) {
	                Element elem = (Element)nl.item(ii);
	                String ObjectTypeNameNodeattr = elem.getAttribute("name");
	                ObjectTypeTagsInStarting.put(ObjectTypeNameNodeattr, elem);
	            }
	        }
	        
        	Iterator<String> iter = includeTags.iterator();
	        // The include policy files are looked up in the directory of the starting policy file.
	        File policyFileDir = fileSanitizer.newFile(pathToPolicyFile).getParentFile();
	        if(policyFileDir != null && policyFileDir.exists()) {
	            while(iter.hasNext()) {
	                String includePolicyName = iter.next();
	                File includePolicyFile = fileSanitizer.newFile(policyFileDir, includePolicyName);
	                if(includePolicyFile.exists()) {
	                    // The same DocumentBuilder, with external entities disabled, parses each
	                    // included file.
	                    Document includePolicyFileDocument = db.parse(includePolicyFile);
	                    Element docElemForInclude = includePolicyFileDocument.getDocumentElement();
	                    nl = docElemForInclude.getElementsByTagName("ObjectType");
	                    HashMap<String, Element> ObjectTypeTagsInInclude = new HashMap<String, Element>();
	                    // Process all the "ObjectType" tags
	                    if (nl != null && nl.getLength() > 0) {
	                        for(int ii = 0 ; ii < nl.getLength();ii++) {
	                            Element elem = (Element)nl.item(ii);
	                            String IncludeFileNodeattr = elem.getAttribute("name");
	                            ObjectTypeTagsInInclude.put(IncludeFileNodeattr, elem);
	                        }
	                    }                    
	                    // Types are visited in HashMap order, so types that are new to the
	                    // starting file are appended in no particular order.
	                    if(ObjectUtil.isEmpty(ObjectTypeTagsInInclude) == false) {
	                        // Merge the attributes found in ObjectTypeTagsInInclude 
	                        Set<String> namesInInclude = ObjectTypeTagsInInclude.keySet();
	                        Iterator <String> iterObjectTypeTagsInInclude = namesInInclude.iterator();
	                        while(iterObjectTypeTagsInInclude.hasNext()) {
	                            String testObjectTypeTagInInclude = iterObjectTypeTagsInInclude.next();
	                            // For a type present in both files, properties are matched by
	                            // exact name. A starting type with no Property elements receives
	                            // every included property. Otherwise only names it lacks are
	                            // added, and its existing properties keep their attributes.
	                            if(ObjectTypeTagsInStarting.containsKey(testObjectTypeTagInInclude)) {
	                                // This means ObjectTypeTagsInInclude have an element (with the same name) which has already been existing in the ObjectTypeTagsInStarting
	                                // Need to merge the attributes
	                                Element existingElement = ObjectTypeTagsInStarting.get(testObjectTypeTagInInclude);
	                                NodeList testNodeList = existingElement.getElementsByTagName("Property");
	                                HashMap<String, Element> allPropertyNames = new HashMap<String, Element>();
	                                for(int ii = 0; ii < testNodeList.getLength(); ii++) {
		                            	Element propertyElem = (Element)testNodeList.item(ii);
				            			String propertyNodeattr = propertyElem.getAttribute("name");
				            			allPropertyNames.put(propertyNodeattr, propertyElem);
		                            }
	                                
	                                Element includeElementOfObjectType = ObjectTypeTagsInInclude.get(testObjectTypeTagInInclude);
	                                if(ObjectUtil.isEmpty(allPropertyNames) == true) {
	                                	 // add all the child nodes of the Include file to the existing element
			                            NodeList nodeListToAdd = includeElementOfObjectType.getElementsByTagName("Property");
			                            for(int ii = 0 ; ii < nodeListToAdd.getLength(); ii++) {
			                            	Element propertyElem = (Element)nodeListToAdd.item(ii);
			                        		// Copies are made through createNewObjectTagElement,
			                        		// so each added property keeps only its name and the
			                        		// attributes listed in _validPolicyAttributes.
			                        		existingElement.appendChild(createNewObjectTagElement(startingPolicyFileDocument, propertyElem));
			                            }
		                        
	                                } else {
		                                // To check if the attributes existing in ObjectTypeTagsInInclude is already existing
		                                NodeList nodeListToTest = includeElementOfObjectType.getElementsByTagName("Property");
		                                for(int ii = 0 ; ii < nodeListToTest.getLength(); ii++) {
		                                	Element propertyElemToTestInInclude = (Element)nodeListToTest.item(ii);
		                                	String testAttrNameInInclude = propertyElemToTestInInclude.getAttribute("name");
		                                	if(allPropertyNames.containsKey(testAttrNameInInclude) == false) {
		                                		//Need to be added to the existingElement
		                                		existingElement.appendChild(createNewObjectTagElement(startingPolicyFileDocument, propertyElemToTestInInclude));
		                                	}
		                                }
	                                }
	                                
	                            } else {
	                                // This means ObjectTypeTagsInInclude have an element which has not been existing in the ObjectTypeTagsInStarting
	                                // Create a new element
	                                Element newObjectTypeChildElement = startingPolicyFileDocument.createElement(OBJECT_TYPE_TAG_NAME);
	                                // A type found only in the include file becomes a new
	                                // ObjectType under the root, holding filtered copies of its
	                                // Property elements. Attributes on the included ObjectType
	                                // element itself are not carried over.
	                                newObjectTypeChildElement.setAttribute(ATTRIBUTE_NAME_FOR_NAME_PROPERTY, testObjectTypeTagInInclude);
	                                Element includeElementOfObjectType = ObjectTypeTagsInInclude.get(testObjectTypeTagInInclude);
	                                NodeList nodeListToTest = includeElementOfObjectType.getElementsByTagName("Property");
	                                for(int ii = 0 ; ii < nodeListToTest.getLength(); ii++) {
	                                    Element propertyElemToTest = (Element)nodeListToTest.item(ii);
	                                    newObjectTypeChildElement.appendChild(createNewObjectTagElement(startingPolicyFileDocument, propertyElemToTest));
	                                }
	                                docElem.appendChild(newObjectTypeChildElement);
	                            }
	                        }                        
	                    }
	                }
	            }

		        // Output final document as a file
		        Document doc = db.newDocument();
				// The serialized content is the edited starting document, so its root attributes
				// and its Include elements remain in the output file.
				if (newCombinePolicyFile != null) {
				    FileOutputStream fos = fileSanitizer.newFileOutputStream(newCombinePolicyFile);
					OutputFormat format = new OutputFormat(doc);
					format.setIndenting(true);
					format.setLineWidth(0); // Line width of zero says to use as many characters as necessary so each element is on only a single line
					XMLSerializer serializer = new XMLSerializer(fos, format);
					
					docElem = startingPolicyFileDocument.getDocumentElement();
					docElem.normalize();
					serializer.asDOMSerializer();
					serializer.serialize(docElem);
					fos.close();
					// The returned path now differs from pathToPolicyFile, which is how setPolicy
					// knows to delete the file after loading it.
					result = newCombinePolicyFile.getPath();
				}
	        }
	        
        } else {
        	// A missing starting file is only logged, and the unchanged path is returned to the
        	// caller.
        	LogHolder.log(Log.ERROR, "Policy file: ", result, " does not exist");
        }
		
		return result;
    }
    
    
    
            
    /**
     * Resolves both names through getPolicyFilePath, so the _tc10 redirection applies to them too.
     * The merge is written into merged_policy.xml in the original file's directory, with the types
     * and properties of policyFileToMergeName laid over originalPolicyFileName.
     */
    public File getMergedPropertyPolicyFile(String originalPolicyFileName, String policyFileToMergeName) throws PDMException, ParserConfigurationException, SAXException, IOException {
        String orgPolFilePath = getPolicyFilePath(originalPolicyFileName);
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        File orgPolFile = fileSanitizer.newFile(orgPolFilePath);

        String policyFileToMergePath = getPolicyFilePath(policyFileToMergeName);
        File policyFileToMerge = fileSanitizer.newFile(policyFileToMergePath);

        File mergedPolicyFile = fileSanitizer.newFile(orgPolFile.getParentFile(), MERGED_POLICY_FILE_NAME);

		// Deleting first means the returned file never holds the result of an earlier call.
		if(mergedPolicyFile != null && mergedPolicyFile.exists() == true) {
			mergedPolicyFile.delete();
		}
									
        mergePolicyFiles(orgPolFile, policyFileToMerge, mergedPolicyFile);
		
		return mergedPolicyFile;
	}
        
        
    /**
     * Activates a policy by file name, removing everything from the first dot on:
     * "merged_policy.xml" becomes "merged_policy" and "a.b.xml" becomes "a". setPolicy then
     * resolves that name under _policyFilesDir, where getMergedPropertyPolicyFile writes. Once
     * "merged_policy" is cached, a later merge is not reloaded until the maps are cleared.
     */
    public void setPropertyPolicy(File file) throws PDMException {
        // Remove the file extension
        String fileName = file.getName().split("\\.")[0];
        setPolicy(fileName);
    }
       

    /**
     * Overlays newFile onto origFile and writes the result to newMergedFile; neither input is
     * changed on disk. ObjectType and Property elements are matched by their name attribute,
     * case-sensitively. Only the first matching ObjectType in origFile is used.
     */
    private void mergePolicyFiles(File origFile, File newFile, File newMergedFile) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder db = null;
        Document docF1 = null;
        Document docF2 = null;
        
		db = dbf.newDocumentBuilder();
		docF1 = db.parse(origFile);
		docF2 = db.parse(newFile);
		 
		Element docElemF1 = docF1.getDocumentElement();
		Element docElemF2 = docF2.getDocumentElement();
		 
		// These are live DOM NodeLists. ObjectType elements appended to docElemF1 below join
		// ndListObjectTypeF1, so a later type of the same name in newFile merges into the appended
		// copy.
		NodeList ndListObjectTypeF1 = docElemF1.getElementsByTagName(OBJECT_TYPE_TAG_NAME);
		NodeList ndListObjectTypeF2 = docElemF2.getElementsByTagName(OBJECT_TYPE_TAG_NAME);

		boolean foundObjectType = false;
		NodeList childrenElemF1 = null;
		NodeList childrenElemF2 = null;
		Element elemF2 = null;
		Element elemF1 = null;
		for(int i = 0; i < ndListObjectTypeF2.getLength(); i++) {
			foundObjectType = false;
			elemF2 = (Element)ndListObjectTypeF2.item(i);
			String elemF2Name = elemF2.getAttribute(ATTRIBUTE_NAME_FOR_NAME_PROPERTY);
			for(int j = 0; j < ndListObjectTypeF1.getLength(); j++) {
				elemF1 = (Element)ndListObjectTypeF1.item(j);
				String elemF1Name = elemF1.getAttribute(ATTRIBUTE_NAME_FOR_NAME_PROPERTY);
				if(elemF1Name.equals(elemF2Name)) {
					foundObjectType = true;
					// Object types found in both files
					childrenElemF1 = elemF1.getElementsByTagName(PROPERTY_TAG_NAME);
					childrenElemF2 = elemF2.getElementsByTagName(PROPERTY_TAG_NAME);
					
					Element childElemF2 = null;
					Element childElemF1 = null;
					boolean foundProperty = false;
					for(int ii = 0; ii < childrenElemF2.getLength(); ii++) {
						foundProperty = false;
						childElemF2 = (Element)childrenElemF2.item(ii);
						String childElemF2Name = childElemF2.getAttribute(ATTRIBUTE_NAME_FOR_NAME_PROPERTY);
						for(int jj = 0 ; jj < childrenElemF1.getLength(); jj++) {
							childElemF1 = (Element)childrenElemF1.item(jj);
							String childElemF1Name = childElemF1.getAttribute(ATTRIBUTE_NAME_FOR_NAME_PROPERTY);
							// For a property present in both files, every attribute of the newFile
							// property except name is set on the origFile property, overwriting
							// its values. For example, name="a" withProperties="false" merged with
							// name="a" withProperties="true" gives withProperties="true".
							if(childElemF1Name.equals(childElemF2Name) == true) {
								// Need to append all the attributes
								NamedNodeMap map = childElemF2.getAttributes();
                                for(int k = 0 ; k<map.getLength(); k++) {
                                	Node node = map.item(k);
                                	if(ATTRIBUTE_NAME_FOR_NAME_PROPERTY.equals(node.getNodeName()) == false) {
                                    	childElemF1.setAttribute(node.getNodeName(), node.getNodeValue());
                                    }
                                }
                                foundProperty = true;
                                break;
							}
						}
						
						// A property found only in newFile is appended with all its attributes,
						// unfiltered. The Include path, by contrast, keeps only
						// _validPolicyAttributes.
						if(foundProperty == false) {
							Element newElem = docF1.createElement(PROPERTY_TAG_NAME);
							NamedNodeMap map = childElemF2.getAttributes();
                            for(int k = 0 ; k<map.getLength(); k++) {
                            	Node node = map.item(k);
                            	newElem.setAttribute(node.getNodeName(), node.getNodeValue());
                            }

                            elemF1.appendChild(newElem);
					    	foundProperty = false;
						}
					}

					break; 
				}
			}

			// A type found only in newFile is deep-imported into origFile's document, with all its
			// children and attributes, and appended to the root.
			if(foundObjectType == false) {
				Node newNode = docF1.importNode(elemF2, true);
				docElemF1.appendChild(newNode);
				foundObjectType = false;
			}

		}
		
		
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		FileOutputStream fos = fileSanitizer.newFileOutputStream(newMergedFile);
		// The output starts from origFile's root element, so the root attributes of origFile, not
		// those of newFile, head the merged policy.
		OutputFormat format = new OutputFormat(docF1);
		format.setIndenting(true);
		format.setLineWidth(0); // Line width of zero says to use as many characters as necessary so each element is on only a single line
		XMLSerializer serializer = new XMLSerializer(fos, format);
		 
		Element docElem = docF1.getDocumentElement();
		docElem.normalize();
		serializer.asDOMSerializer();
		serializer.serialize(docElem);
		fos.close();
	}
	
	
	/**
	 * Builds a filtered copy of a Property element inside policyDocument. A DOM node from one
	 * Document cannot be appended to another, so a copy is needed. It keeps name plus each
	 * non-empty _validPolicyAttributes entry; name="x" withProperties="true" foo="1" becomes
	 * name="x" withProperties="true".
	 */
	private Element createNewObjectTagElement(Document policyDocument, Element element) {
		Element result = policyDocument.createElement(PROPERTY_TAG_NAME);

        String name = element.getAttribute(ATTRIBUTE_NAME_FOR_NAME_PROPERTY);
		result.setAttribute(ATTRIBUTE_NAME_FOR_NAME_PROPERTY, name);
		
		int numOfPossibleAttributes = _validPolicyAttributes.length;
		for(int ii = 0 ; ii < numOfPossibleAttributes ; ii++) {
			String attribute = element.getAttribute(_validPolicyAttributes[ii]);
			// getAttribute returns an empty string for an absent attribute, so absent and
			// empty-valued attributes are both skipped.
			if(ObjectUtil.isEmpty(attribute) == true) {
				continue;
			} else {
				result.setAttribute(_validPolicyAttributes[ii], attribute);
			}
		}

		return result;
	}
	

    // Copies each valid policy attribute from newElement onto
    // existingElement where existingElement does not have it yet.
    // Returns true if any attribute was copied.
	private boolean updateObjectTagElement(Element existingElement, Element newElement) {
		boolean result = false;

		int numOfPossibleAttributes = _validPolicyAttributes.length;
		for(int ii = 0 ; ii < numOfPossibleAttributes ; ii++) {
			String existingAttribute = existingElement.getAttribute(_validPolicyAttributes[ii]);
            String newAttribute = newElement.getAttribute(_validPolicyAttributes[ii]);
			// An existing value, even "false", is never overwritten. Only attributes that are
			// absent or empty on existingElement get filled in.
			if(ObjectUtil.isEmpty(existingAttribute) == false) {
				continue;
			}

            if(!ObjectUtil.isEmpty(newAttribute)) {
                existingElement.setAttribute(_validPolicyAttributes[ii], newAttribute);
                result = true;
            }
		}
		
		return result;
	}

    /**
     * Clears only the name/id caches. It leaves _dynamicPolicyNameList alone and removes nothing
     * from the server. Each name is registered again, with a new id, the next time setPolicy needs
     * it.
     */
    public void reset() {
        _policyNameToServerIDMap.clear();
        _serverIDMapToPolicyName.clear();
    }
    
    /**
     * There are three paths. When existingPolicy is null, a new policy built only from
     * objectPropertyPolicy is written and registered. When existingPolicy is not yet cached, its
     * file, after resolving Includes, is extended with the new types and properties and registered
     * under dynamicPolicyName. When it is cached, the server policy id is looked up under
     * existingPolicy and updated in place. The result is true only when the server accepted the
     * change.
     */
    public boolean addDynamicPolicy(String dynamicPolicyName, String existingPolicy, ObjectPropertyPolicy objectPropertyPolicy, String pathToNewPolicyFile) throws ParserConfigurationException, SAXException, IOException, PDMException {
    	boolean result = false;
    	FileSanitizer fileSanitizer = new FileSanitizerImpl();

		// The target file is chosen before branching. The private addDynamicPolicy deletes it
		// after registering, even when pathToNewPolicyFile names it.
		File newCombinePolicyFile = null;
		if(pathToNewPolicyFile == null) {
			// No new policy file defined, generating a temporary one.
			newCombinePolicyFile = File.createTempFile("temp_txd_policy", ".xml");
		} else {
			newCombinePolicyFile = fileSanitizer.newFile(pathToNewPolicyFile);
		}    	
		
    	if(existingPolicy != null) {
    		// get the existing policy data
            String policyID = _policyNameToServerIDMap.get(existingPolicy);
            if (null == policyID) {
            	// If not cached in the client, check to see if there is a policy file on the client filesystem.
                String pathToPolicyFile = getPolicyFilePath(existingPolicy);
                
                // Resolve any policy combination
                pathToPolicyFile = combinePolicyFileIfNeeded(pathToPolicyFile, null);
                
                File file = fileSanitizer.newFile(pathToPolicyFile);
				if(file.exists() == true) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        	DocumentBuilder db = dbf.newDocumentBuilder();
		        	Document doc = db.parse(file);
		        	Element docElem = doc.getDocumentElement();
			        NodeList nl = docElem.getElementsByTagName("ObjectType");
			        HashMap<String, Element> ObjectTypeTagsInStarting = new HashMap<String, Element>();
			        // Process all the "ObjectType" tags
			        if (nl != null && nl.getLength() > 0) {
			            for(int ii = 0 ; ii < nl.getLength();ii++) {
			                Element elem = (Element)nl.item(ii);
			                String ObjectTypeNameNodeattr = elem.getAttribute("name");
			                ObjectTypeTagsInStarting.put(ObjectTypeNameNodeattr, elem);
			            }
			        }
			        
			        Set<PolicyType> types = objectPropertyPolicy.getTypes();
			        Iterator<PolicyType> policyTypeIter = types.iterator();
			        while(policyTypeIter.hasNext() == true) {
			        	PolicyType policyType = policyTypeIter.next();
			        	// Types are matched by exact name through the HashMap, whereas properties
			        	// below are matched ignoring case. A type missing from the file gets a new
			        	// ObjectType element holding every property of the policy type.
			        	Element objectTypeElement = ObjectTypeTagsInStarting.get(policyType.getName());
			        	if(objectTypeElement == null) {
			        		Node parentElement = docElem;
			        		Element newObjectTypeElement = doc.createElement(OBJECT_TYPE_TAG_NAME);
							newObjectTypeElement.setAttribute(ATTRIBUTE_NAME_FOR_NAME_PROPERTY, policyType.getName());
							parentElement.appendChild(newObjectTypeElement);

							Set<PolicyProperty> policyPropertySet = policyType.getProperties();
							Iterator<PolicyProperty> propertyObjectIter = policyPropertySet.iterator();
							while (propertyObjectIter.hasNext() == true) {
								PolicyProperty policyProperty = propertyObjectIter.next();
								Element propertyElement = doc.createElement(PROPERTY_TAG_NAME);
								propertyElement.setAttribute(ATTRIBUTE_NAME_FOR_NAME_PROPERTY, policyProperty.getName());
								addOptionalPropertyAttributes(propertyElement, policyProperty);
								newObjectTypeElement.appendChild(propertyElement);
							}
			        	} else {
			        		NodeList childNodes = objectTypeElement.getElementsByTagName(PROPERTY_TAG_NAME);
			        		// The count is taken before any append, so each policy property is
			        		// compared only with the properties that were in the file, not with
			        		// ones added in this loop.
			        		int numChildNodes = childNodes.getLength();
			        		
			        		Set<PolicyProperty> policyPropertySet = policyType.getProperties();
							Iterator<PolicyProperty> propertyObjectIter = policyPropertySet.iterator();
							while (propertyObjectIter.hasNext() == true) {
								PolicyProperty policyProperty = propertyObjectIter.next();
								boolean foundIt = false;
								for(int ii = 0; ii < numChildNodes; ii++) {
									Element propertyElement = (Element)childNodes.item(ii);
									String nameValue = propertyElement.getAttribute(ATTRIBUTE_NAME_FOR_NAME_PROPERTY);
									if(nameValue.compareToIgnoreCase(policyProperty.getName()) == 0) {
										foundIt = true;
										// Do not duplicate
										break;
									}
								}
	
								if(foundIt == false) {
									Element propertyElement = doc.createElement(PROPERTY_TAG_NAME);
									propertyElement.setAttribute(ATTRIBUTE_NAME_FOR_NAME_PROPERTY, policyProperty.getName());
									addOptionalPropertyAttributes(propertyElement, policyProperty);
									objectTypeElement.appendChild(propertyElement);
								} else {
									// The policy property is already found in included policy therefore will not be changed.
									LogHolder.log(Log.DEVELOPER_DEBUG, "The policy property is already found in included policy therefore will not be changed: ", policyProperty.getName());
								}
							}
			        	}
			        }

					// Output final document as a file
					if (newCombinePolicyFile != null) {
					    FileOutputStream fos = fileSanitizer.newFileOutputStream(newCombinePolicyFile);
						OutputFormat format = new OutputFormat(doc);
						format.setIndenting(true);
						format.setLineWidth(0); // Line width of zero says to use as many characters as necessary so each element is on only a single line
						XMLSerializer serializer = new XMLSerializer(fos, format);
						
						docElem = doc.getDocumentElement();
						docElem.normalize();
						serializer.asDOMSerializer();
						serializer.serialize(docElem);
						fos.close();
						// Registers, activates and caches the file under dynamicPolicyName, then
						// deletes it. The name joins _dynamicPolicyNameList only when that
						// succeeds.
						result = addDynamicPolicy(dynamicPolicyName, newCombinePolicyFile);
						if(result == true) {
							_dynamicPolicyNameList.add(dynamicPolicyName);
						}
					}
				} else {
					// Nothing is written and false is returned when the resolved file does not
					// exist.
					LogHolder.log(Log.WARNING, "The policy property file cannot be found: ", existingPolicy);
				}
            } else {
            	// Update the policy with new policy via the existing policy id.
            	result = updateExistingPolicyWithNewProperties(existingPolicy, objectPropertyPolicy);
            	if(result == true) {
					_dynamicPolicyNameList.add(dynamicPolicyName);
				}
            }
		} else {
			// Without a base policy, a new document is built from objectPropertyPolicy alone. The
			// root sets the policy namespace as an ordinary attribute and turns on excludeUiValues
			// and excludeIsModifiable for the whole policy.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    		DocumentBuilder docBuilder = dbf.newDocumentBuilder();
    		Document doc = docBuilder.newDocument();
    		Element objectPropertyPolicyElement = doc.createElement("ObjectPropertyPolicy");
    		objectPropertyPolicyElement.setAttribute("xmlns", "http://teamcenter.com/Schemas/Soa/ObjectPropertyPolicy");
    		objectPropertyPolicyElement.setAttribute("excludeUiValues", "true");
    		objectPropertyPolicyElement.setAttribute("excludeIsModifiable", "true");
    		doc.appendChild(objectPropertyPolicyElement);
    		
    		Set<PolicyType> types = objectPropertyPolicy.getTypes();
        	Iterator<PolicyType> policyTypeIter = types.iterator();
            while(policyTypeIter.hasNext() == true) {
            	PolicyType policyType = policyTypeIter.next();
    			
    			Element objectTypeElement = doc.createElement(OBJECT_TYPE_TAG_NAME);
    			objectTypeElement.setAttribute(ATTRIBUTE_NAME_FOR_NAME_PROPERTY, policyType.getName());
    			objectPropertyPolicyElement.appendChild(objectTypeElement);
    			
    			Set<PolicyProperty> policyPropertySet = policyType.getProperties();
    			Iterator<PolicyProperty> propertyObjectIter = policyPropertySet.iterator();
    			while (propertyObjectIter.hasNext() == true) {
    				PolicyProperty policyProperty = propertyObjectIter.next();
    				Element propertyElement = doc.createElement(PROPERTY_TAG_NAME);
    				propertyElement.setAttribute(ATTRIBUTE_NAME_FOR_NAME_PROPERTY, policyProperty.getName());
    				
    				addOptionalPropertyAttributes(propertyElement, policyProperty);
    				objectTypeElement.appendChild(propertyElement);
    			}
            }

            // Output the doc as a file first
            FileOutputStream fos = fileSanitizer.newFileOutputStream(newCombinePolicyFile);
			// If the sanitizer gives no stream, nothing is registered and false is returned.
			if (fos != null) {
				OutputFormat format = new OutputFormat(doc);
				format.setIndenting(true);
				format.setLineWidth(0); // Line width of zero says to use as many characters as necessary so each element is on only a single line
				XMLSerializer serializer = new XMLSerializer(fos, format);
				Element docElem = doc.getDocumentElement();
				docElem.normalize();
				serializer.asDOMSerializer();
				serializer.serialize(docElem);
				fos.close();
				result = addDynamicPolicy(dynamicPolicyName, newCombinePolicyFile);
				if(result == true) {
					_dynamicPolicyNameList.add(dynamicPolicyName);
				}
			}
		}
    		
    	
    	return result;
    }
    
	/**
	 * Writes every modifier of the property as an explicit "true" or "false" attribute, so a
	 * modifier set to false is recorded rather than left out.
	 */
	private void addOptionalPropertyAttributes(Element propertyElement, PolicyProperty policyProperty) {
		List<String> modifierNames = policyProperty.getModifierNames();
		Iterator<String> iter = modifierNames.iterator();
		while(iter.hasNext() == true) {
			String modifierName = iter.next();
			boolean value = policyProperty.getBooleanModifier(modifierName);
			if(value == true) {
				propertyElement.setAttribute(modifierName, "true");
			} else {
				propertyElement.setAttribute(modifierName, "false");
			}
		}
	}

    /**
     * Loads the file, registers it and activates it at once, whereas setPolicy skips names that
     * are already active. With no connection it returns false and leaves the file alone. Otherwise
     * it updates the caches under the same lock as setPolicy, deletes the file and returns true.
     */
    private boolean addDynamicPolicy(String dynamicPolicyName, File policyFile) throws IOException {
        boolean result = false;

        Connection conn = SOAServiceManagerHolder.get().getConnection();
		if(conn == null) {
			return result;
		}

        ObjectPropertyPolicyManager policyMgr = conn.getObjectPropertyPolicyManager();
            // Add any new ones dynamically to the server
            synchronized(_policyNameToServerIDMap) {

                // Load the policy file into the policy object.
                ObjectPropertyPolicy policyObj = new ObjectPropertyPolicy();
                policyObj.load(policyFile.getPath());

                // Register the policy with the policy manager
                String policyID = policyMgr.addPolicy(policyObj, false);

                // Set the policy
                policyMgr.setPolicy(policyID);

                // Remember the policy in both name/id maps
                _policyNameToServerIDMap.put(dynamicPolicyName, policyID);
                _serverIDMapToPolicyName.put(policyID, dynamicPolicyName);
                
                // Delete the temporary policy file afterwards from hard drive
                policyFile.delete();
                result = true;
            }

        return result;
    }
    

    /**
     * Sends every type of objectPropertyPolicy to the cached server policy as an addition, with an
     * empty removal list. Returns false when there is no connection, the name is not cached or the
     * policy has no types; otherwise true once updatePolicy returns. The active policy is not
     * changed.
     */
    private boolean updateExistingPolicyWithNewProperties(String policyName,
            ObjectPropertyPolicy objectPropertyPolicy) throws IOException {
        boolean result = false;

        Connection conn = SOAServiceManagerHolder.get().getConnection();
		if(conn == null) {
			return result;
		}

        ObjectPropertyPolicyManager policyMgr = conn.getObjectPropertyPolicyManager();
        String policyID = _policyNameToServerIDMap.get(policyName);
        if (null == policyID) {
           return result;
        }

         Set<PolicyType> policyTypeSet = objectPropertyPolicy.getTypes();
         int numOfTypes = policyTypeSet.size();
         if(numOfTypes > 0) {
        	 ArrayList<PolicyType> addPolicyTypeArray = new ArrayList<PolicyType>(numOfTypes);
        	 Iterator<PolicyType> iter = policyTypeSet.iterator();
        	 while(iter.hasNext() == true) {
        		 addPolicyTypeArray.add(iter.next());
        	 }
        	 
        	 ArrayList<PolicyType> removePolicyTypeArray = new ArrayList<PolicyType>(1);
        	 policyMgr.updatePolicy(policyID, false, addPolicyTypeArray, removePolicyTypeArray);
        	 result = true;
         }
         
         return result;
    }
    
    
    /**
     * This is an instance method, so it needs a constructed manager. args[0] is the starting
     * policy file and args[1] the output path for the merged copy. Exceptions, including a missing
     * argument, are only printed.
     */
    public void main(String [] args) {
        try {
            combinePolicyFileIfNeeded(args[0], args[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has the same effect as reset: both id caches are emptied, and the next setPolicy call for
     * each name registers it again.
     */
    public void cleanUpPolicyLoaded() {
        _policyNameToServerIDMap.clear();
        _serverIDMapToPolicyName.clear();
    }


}
