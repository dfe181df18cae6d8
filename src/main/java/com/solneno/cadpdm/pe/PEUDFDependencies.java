package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcExceptions.XToolkitUserAbort;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcUI.FileOpenOptions;
import com.ptc.pfc.pfcUI.pfcUI;
import com.solneno.cadpdm.CADDialogHelper;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.registry.RegistryDirectory;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Utility to get UDF dependency from model using UDF.
 */
public class PEUDFDependencies
{
	OperationCollection _c = null;
	Map                 _udfNameToUdfFiles = null;
	OperationElement    _parentElem    = null;
		
	/**
	 * Instantiates an utility.
	 * Both parameters are non-null object references.
	 * 
	 * @param parentElem The ModelManger model associated to selected UDF:
	 * @param udfNameToUdfFiles the Map of UDF name to file containing UDF definition.
	 */
	public PEUDFDependencies(OperationElement parentElem, Map udfNameToUdfFiles)
	{
		_parentElem = parentElem;
		_udfNameToUdfFiles = udfNameToUdfFiles;
	}

	/**
	 * Gets and records UDF dependency by associating udfId and relation code with parent model.
	 * 
	 * @param udfId The CAD Identifier of the selected UDF.
	 * @param parentModelDescriptor The model descriptor of the model using the UDF.
	 * @param ufdModelDescriptor    The model descriptor of the UDF.
	 * @param retainLegacyRel if true, preserve legacy model granularity.
	 * @return status
	 * @throws IOException
	 * @throws CADPDMException
	 * @throws jxthrowable
	 */
	public boolean getUDFDependencies(CADIdentifier udfId,
									  ModelDescriptor parentModelDescriptor,
									  ModelDescriptor ufdModelDescriptor,
									  boolean retainLegacyRel)
	throws IOException, CADPDMException, jxthrowable 
	{
		boolean             result = false;
		ServiceManager      sm     = ServiceManagerHolder.get();
		
		// The collection is taken from the parent element on every call, so elements created here
		// join the parent's collection, and the private helpers below depend on it being set
		// first.
		_c = _parentElem.getOperationCollection();
		OperationElement udfElem = _c.newOperationElement(udfId);
		udfElem.setUDF(true);
		
		String udfPathStr = PEModelHelper.getUDFFileName(parentModelDescriptor, ufdModelDescriptor);
		// check to see if CADFile exists.
		udfPathStr = PEModelHelper.getActualFile(udfPathStr);
		// A null path means no file was found for the UDF. The element is still created, but the
		// dependency step below returns false at once, so no relation is made.
		if (udfPathStr == null) {
			udfElem.setCADFile(null);
		} else {
			udfElem.setCADFile(ServiceManagerHolder.get().newCADFile(udfPathStr));
		}
		
		// This must run before the relation is added, because it decides whether a relation is
		// created at all. Both branches return true, so a false result never reaches the caller.
		boolean createRelation = askUserIfDependentUDFFileOrUseRegistry(udfElem, udfPathStr);
		if (createRelation)
		{
			CADRelation rel = sm.newCADRelation(udfId);
			// The old name is the CAD name plus the type, joined by a dot, for example "HOLE" and
			// "prt" give "HOLE.prt".
			String oldName = udfId.getCADName() + "." + udfId.getCADType();
			
			LogHolder.log(Log.DEVELOPER_DEBUG,
						  "Setting Old Name for ",
						  udfId,
						  " to ",
						  oldName);
			
			rel.setOldName(oldName);
			
			rel.setUDF(true);
			if (!retainLegacyRel)
			{ 
				LogHolder.log(Log.DEVELOPER_DEBUG, 
							  "GRANULARITY: Relationship ",
							  _parentElem,
							  " to ",
							  udfId,
							  " ",
							  RelationType.UDF.getString());
				// Relation code 3 is set only when legacy granularity is not kept. Otherwise the
				// relation keeps its default code.
				rel.setRelationCode(RelationType.UDF_INT);
			}
			_parentElem.addRelation(rel);
			
			// This check stops the UDF element from being added twice when the same UDF is used
			// more than once in the parent.
			if (!_c.contains(udfId))
			{
				_c.add(udfElem);
			}

			result = true;
        } else {
        	LogHolder.log(Log.DEVELOPER_DEBUG,
        				  udfElem.getCADIdentifier() + "UDF exists for" + _parentElem.getCADIdentifier()
        				  + " but dependency relation not created");
        	result = true;
        }
		return result;
	}
	
	/**
	 * Returns true if dependent Model is determined in some way. 
	 * If no Reference Model is found, name of Source Model associated with UDF is reported in notification bar
	 * and User is prompted to find the Reference Model for the UDF.
	 *
	 * @param udfElem The ModelManager Operation Element of the selected UDF.
	 * @param udfPathStr the full path name of the UDF from which the Operation Element was derived.
	 * @return true if dependency information found either through user selection or through CAD Registry inspection.
	 * @throws IOException
	 * @throws CADPDMException
	 * @throws jxthrowable
	 */
	public boolean askUserIfDependentUDFFileOrUseRegistry(OperationElement udfElem, String udfPathStr)
	throws IOException, CADPDMException, jxthrowable
	{
		boolean result     = false;
		ServiceManager sm = ServiceManagerHolder.get();
		
		CADRelation cadRel = null;
		File referenceMdlFile = null;
		CADIdentifier registryRelationId;

		if (udfPathStr == null) 
		{
			return result;
		}

		// The name is taken from the path. For example "/d/hole_1.gph.3" becomes "hole_1.gph.3",
		// then "hole_1" once it is cut at the first dot, then "HOLE_1". A file name with no dot
		// gives an index of -1, and substring then throws.
		int fileLen = udfPathStr.length();
		int separatorIdx = udfPathStr.lastIndexOf(File.separatorChar);
		String udfName = udfPathStr.substring((separatorIdx + 1), fileLen);
		
		// Find location of "." character. Everything preceding "." is udf name
		int dotIndex = udfName.indexOf(".");
		udfName = udfName.substring(0, dotIndex);
		udfName = udfName.toUpperCase();
		
		referenceMdlFile = (File) _udfNameToUdfFiles.get(udfName);
		// The map is checked with containsKey rather than by testing the looked-up value for null,
		// so names stored with a null value, where the user declined earlier, also return true
		// without asking again.
		boolean inMap = _udfNameToUdfFiles.containsKey(udfName);
		if (inMap) 
		{
			result = true;
			return result;
		}
	
		// Look at CAD registry to know what previously was reported
		// as UDF previously
		registryRelationId = getCADIdentifierOfUDFReferenceFromRegistry(udfElem);
		// The registry is checked before the user is prompted. A relation that points back to the
		// UDF itself means the UDF is standalone without a reference.
		if (registryRelationId!=null) 
		{	
			if (registryRelationId.equals(udfElem.getCADIdentifier())) 
			{
				setRelationshipToStandaloneUDFWithoutReference(udfElem);
				
				LogHolder.log(Log.DEVELOPER_DEBUG, 
							  "The selected UDF is Standalone without reference.");
				result = true;
		
			} 
			else 
			{
				// Set sub UDF flag to any sub UDF relation
				if (isSubordinateUDF(registryRelationId.getCADName())) 
				{
					// UDF based on UDF
					cadRel = sm.newCADRelation(registryRelationId);

					// Set the relationship info into the IPE managed
					// collection
					setRelationshipToSubordinateUDF(udfElem,
													registryRelationId,
													registryRelationId.getCADName(),
													cadRel);
					
					Model mdl = PEModelHelper.getModel(registryRelationId);
					createUDFElementIfNotAlreadyExist(registryRelationId, mdl);
					result = true;
				} 
				else 
				{
					// Based on Standalone UDF
					cadRel = sm.newCADRelation(registryRelationId);
					setRelationshipToStandaloneUDFWithReference(udfElem,
																registryRelationId,
																registryRelationId.getCADName(),
																cadRel);
					
					Model mdl = PEModelHelper.getModel(registryRelationId);
					createUDFElementIfNotAlreadyExist(registryRelationId, mdl);
					result = true;
				}
			}
		}
		else
		{
			// This branch runs only when neither the map nor the registry knows the UDF. The
			// answer is stored in the map so later uses of the same UDF name skip the dialog.
			String referenceMdlPathStr = askUserForDependentUDFFile(udfName);
			
			if (referenceMdlPathStr != null) 
			{
				FileSanitizer fileSanitizer = new FileSanitizerImpl();
				referenceMdlFile = fileSanitizer.newFile(referenceMdlPathStr);
				if (referenceMdlFile != null) 
				{
					_udfNameToUdfFiles.put(udfName, referenceMdlFile);
				}
			} 
			else 
			{
				_udfNameToUdfFiles.put(udfName, null);
			}
			if (referenceMdlFile != null) 
			{
				String referenceMdlName = referenceMdlFile.getName(); 
				if (isSubordinateUDF(referenceMdlName)) 
				{
					// Retrieve the model from file name and adjust UDF relationship
					Model referenceMdl = PEModelHelper.retrieveModel(referenceMdlFile);
					// If the model cannot be retrieved, no relation is recorded and the result
					// stays false.
					if (referenceMdl != null) 
					{
						String srcMdlName = referenceMdl.GetFileName();
						
						sm.getAlertHandler().status("msg.selected.srcModel",
													new Object[]{srcMdlName, udfName});
						
						LogHolder.log(Log.DEVELOPER_DEBUG, 
									  "Source Model associated with Subordinate UDF is " + srcMdlName);
						ModelDescriptor referenceModelDescriptor = referenceMdl.GetDescr();
						CADIdentifier referenceId = PEModelHelper.getCADIdentifier(referenceModelDescriptor);
						cadRel = sm.newCADRelation(referenceId);
						// Set the old name (name on file system)
						String oldName = PEModelHelper.getOldName(referenceMdl.GetDescr());

						// Set the relationship info into the IPE managed collection
						setRelationshipToSubordinateUDF(udfElem,
														referenceId,
														oldName,
														cadRel);
						createUDFElementIfNotAlreadyExist(referenceId, referenceMdl);
						result = true;
					}
				} 
				else 
				{
					// Retrieve the model from file name and adjust UDF relationship
					Model referenceMdl = PEModelHelper.retrieveModel(referenceMdlFile);
					if (referenceMdl != null) 
					{
						referenceMdlName = referenceMdl.GetFileName();
		
						sm.getAlertHandler().status("msg.select.refModel",
													new Object[]{referenceMdlName, udfName});
						
						LogHolder.log(Log.DEVELOPER_DEBUG, 
									  "Reference Model name associated with Standalone UDF is " + referenceMdlName);
						ModelDescriptor refMdlDescr = referenceMdl.GetDescr();
						CADIdentifier referenceId = PEModelHelper.getCADIdentifier(refMdlDescr);
						cadRel = sm.newCADRelation(referenceId);
						// Set the old name (name on file system)
						String oldName = PEModelHelper.getOldName(referenceMdl.GetDescr());
						
						// Set the relationship info into the IPE managed collection
						setRelationshipToStandaloneUDFWithReference(udfElem,
																	referenceId,
																	oldName,
																	cadRel);
						createUDFElementIfNotAlreadyExist(referenceId, referenceMdl);
						result = true;
					}
				}
			} 
			else 
			{
				sm.getAlertHandler().status("msg.select.noModel",
											new Object[]{udfName});
				
				setRelationshipToStandaloneUDFWithoutReference(udfElem);
				
				LogHolder.log(Log.DEVELOPER_DEBUG, 
							  "The selected UDF is Standalone without reference.");
				result=true;
			}
		}

		return result;
	}
	
	/**
	 * Returns false if name contains "_gp" or "_GP", true otherwise.
	 * 
	 * @param name string to be checked.
	 * @return false if name contains "_gp" or "_GP".
	 */
	private boolean isSubordinateUDF(String name) 
	{
		// Any name without "_gp" or "_GP" counts as subordinate, so the test is case-sensitive
		// only for these two spellings, and a name such as "_Gp" is treated as subordinate.
		boolean result = true;
		if (name.contains("_gp") || name.contains("_GP")) 
		{
			result = false;
		}
		return result;
	}

	/**
	 * Registers a relationship between child model and the parent model of which it is UDF.
	 * Records relation code of model being SUB UDF. 
	 * @param udfElem Operation element associated with child i.e. UDF.
	 * @param referenceId the CAD Identifier of the UDF.
	 * @param oldName the old name of the UDF i.e. name on file system.
	 * @param cadRel associated CADRelation.
	 */
	private void setRelationshipToSubordinateUDF(OperationElement udfElem,
												 CADIdentifier referenceId,
												 String oldName,
												 CADRelation cadRel) 
	{
		cadRel.setOldName(oldName);
		cadRel.setUDFSource(true);
		// Relation code 4 marks the source of a subordinate UDF. Standalone references use code 5
		// and the parent-to-UDF relation uses code 3.
		cadRel.setRelationCode(RelationType.UDF_SOURCE_INT);
		
		udfElem.addRelation(cadRel);
		udfElem.setUDFType("Subordinate");
		
		LogHolder.log(Log.DEVELOPER_DEBUG,
					  "Setting Old Name for ",
					  referenceId,
					  " to ",
					  oldName);
		
		LogHolder.log(Log.DEVELOPER_DEBUG, 
					  "GRANULARITY: Relationship ",
					  udfElem,
					  " to ",
					  referenceId,
					  " ",
					  RelationType.UDF_SOURCE.getString());
	}

	/**
	 * Registers a relationship between child model and the parent model of which it is UDF.
	 * Records relation code of model being Standalone UDF with Reference. 
	 * @param udfElem Operation element associated with child i.e. UDF.
	 * @param referenceId the CAD Identifier of the UDF.
	 * @param oldName the old name of the UDF i.e. name on file system.
	 * @param cadRel associated CADRelation.
	 */
	private void setRelationshipToStandaloneUDFWithReference(OperationElement udfElem,
															 CADIdentifier referenceId,
															 String oldName,
															 CADRelation cadRel)	{
		cadRel.setOldName(oldName);
		cadRel.setUDFReference(true);
		
		// Relation code value for UDF reference
		cadRel.setRelationCode(RelationType.UDF_REF_INT);
		
		udfElem.addRelation(cadRel);
		udfElem.setUDFType("Standalone with Reference");
		
		LogHolder.log(Log.DEVELOPER_DEBUG,
					  "Setting Old Name for ",
					  referenceId,
					  " to ",
					  oldName);
		
		LogHolder.log(Log.DEVELOPER_DEBUG, 
					  "GRANULARITY: Relationship ",
					  udfElem,
					  " to ",
					  referenceId,
					  " ",
					  RelationType.UDF_REF.getString());
	}

	/**
	 * Notes udfElem as not being UDF with Reference.
	 * @param udfElem Operation element associated with child i.e. UDF.
	 */
	private void setRelationshipToStandaloneUDFWithoutReference(OperationElement udfElem) 
	{
		udfElem.setUDFType("Standalone without Reference");
	}

	/**
	 * Adds an operation element for the given id to the active OperationCollection
	 * if it is not already there, locating its file from the model or the registry.
	 * @param id The CAD Identifier of the referenced model.
	 * @param mdl The model, if available which is made UDF element.
	 * @return true if a new element was added.
	 */
	private boolean createUDFElementIfNotAlreadyExist(CADIdentifier id, Model mdl)
	throws CADPDMException {
		boolean result = false;

		// An element already in the collection is left unchanged, so the first model or file seen
		// for an id is the one kept.
		OperationElement udfRefElem = _c.get(id);
		if (udfRefElem == null) 
		{
			udfRefElem = _c.newOperationElement(id);
			
			// Without a model, the registry directories are searched in map order. The first
			// directory holding a matching file, at its highest version, is used, and that file is
			// also retrieved into the session. If no directory matches, the element is added with
			// no file.
			if (mdl == null) 
			{
				Registry r = ServiceManagerHolder.get().getRegistry();
				
				Map dirMap = r.getDirectories();
				Collection dirs = dirMap.values();
				Iterator iter = dirs.iterator();
				
				while (iter.hasNext())
				{
					RegistryDirectory rd = (RegistryDirectory)iter.next();
					
					if (rd != null) 
					{
						File[] contents = rd.getPath().listFiles();
						String name = id.getCADName() + "." + id.getCADType().getString();
						File f = PEModelHelper.getHighestVersionOfFile(name, contents);
						
						if (f != null) 
						{
							CADFile cadFile = ServiceManagerHolder.get().newCADFile(f.getPath());
							PEModelHelper.retrieveModel(f);
							udfRefElem.setCADFile(cadFile);
							break;
						}
					}
				}
			} 
			else 
			{
				String path = PEModelHelper.getFileName(mdl);
				CADFile cadFile = ServiceManagerHolder.get().newCADFile(path);
				udfRefElem.setCADFile(cadFile);
			}
			_c.add(udfRefElem);
			result = true;
		}
		return result;
	}
	
	/**
	 * Get reference CAD Identifier for selected UDF from CAD registry. If reference could not be found return null;
	 * implies that udfElem is UDF without reference.
	 * @param udfElem the Operation Element related to the UDF.
	 * @return the CAD Identifier of associated reference model.
	 */
	private CADIdentifier getCADIdentifierOfUDFReferenceFromRegistry(OperationElement udfElem)
	{
		CADIdentifier result = null;
		
		Registry r = ServiceManagerHolder.get().getRegistry();

		result = r.getFirstRelationFromRegistry(udfElem.getCADIdentifier(), udfElem.getCADFile());
		return result;
	}	

	/**
	 * Prompts User with Open Model File dialog in order to select the model from which UDF depends upon.
	 * @param udfName the UDF name associated with UDF element
	 * @return the name of dependent CAD model given by user
	 */
	private String askUserForDependentUDFFile(String udfName)
	throws CADPDMException 
	{	
		String			result = null;

		try 
		{
			// Programmatically acknowledge Creo dialog
			// modal dialog is not going to pop-up because
			// either, it has been already raised or has been suppressed
			CADDialogHelper.fireCADDialogActivatedEvent("CREO_OPEN_UDF_DIALOG");
			// A result supplied programmatically replaces the dialog and is reset after it is
			// read, so it is used only once.
			if (CADDialogHelper.hasProgrammaticDialogResult()) 
			{
				result = CADDialogHelper.getDialogResultProgrammatically();
				CADDialogHelper.resetDialogResultProgrammatically();
			} 
			else 
			{
				// find model udfName model.
				String filterString = "*.prt,*.asm";
				FileOpenOptions fileOpenOptions = pfcUI.FileOpenOptions_Create(filterString);
				
				ServiceManagerHolder.get().getAlertHandler().status("msg.select.depUDFmodel", 
											new Object[] {udfName}); 
				
				// This compares the length of the literal key itself, not a translated message, so
				// the outcome is fixed by that literal.
				if ("msg.select.depUDFmodelOpenFileDialog".length()<33) 
				{
					fileOpenOptions.
						SetDialogLabel("msg.select.depUDFmodelOpenFileDialog");
				} 
				else 
				{
					fileOpenOptions.SetDialogLabel("UDF model if required. See msg.");
				}

				Session s = PEServiceManagerHolder.get().getSession();
				result = s.UIOpenFile(fileOpenOptions);
			}
		} 
		catch(Exception e) 
		{
			// Cancel button throws XToolkitUserAbort
			if (!(e instanceof XToolkitUserAbort)) 
			{
				throw new CADPDMException("Error while getting model name from UDF.", e);
			}
		}
		return result;
	}
}
