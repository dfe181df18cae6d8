package com.solneno.cadpdm.pe;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcDrawing.Drawing;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcFeature.FeatureType;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcView2D.View2D;
import com.ptc.pfc.pfcView2D.View2Ds;
import com.ptc.pfc.pfcWindow.Window;
import com.ptc.pfc.pfcWindow.Windows;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADAttributeSyncCollection;
import com.solneno.cadpdm.CADAttributeSyncModelData;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.Seed;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class PEOperationHandlerImpl implements PEOperationHandler {

	private HashSet _cadIDsUnableToUpdate = null;	
	
	/**
	 * Copies PDM attribute values into CAD and reports whether any model actually changed; the
	 * loop stops at the first modified model.
	 */
	private boolean setCADAttributes(Collection<OperationElement> elemsToUpdateCadAttribute) throws CADPDMException, UserCancelException {
		boolean result = false;
		ServiceManager sm = ServiceManagerHolder.get();
		AttributeCopier attrCopier = sm.getAttributeCopier();					
		CADAttributeSyncCollection attributeSyncCollection = new CADAttributeSyncCollection(elemsToUpdateCadAttribute);			
		attrCopier.pdmToCAD(attributeSyncCollection);
		Iterator<CADAttributeSyncModelData> modelDataIter = attributeSyncCollection.iterator();	
		while (modelDataIter.hasNext()) {
			CADAttributeSyncModelData modelData = modelDataIter.next();			
			if (modelData.attributeModified()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Reports whether targetId lies in the component tree under any erased parent; false when
	 * nothing was erased.
	 */
	private boolean hasParentElemBeenErased(Collection erasedElements, OperationCollection c, CADIdentifier targetId) {
		boolean result = false;
		if (ObjectUtil.isEmpty(erasedElements))
			return result;
		Iterator iter = erasedElements.iterator();
		while(iter.hasNext()) {
			CADIdentifier parentid = (CADIdentifier) iter.next();
			OperationElement parentElem = c.get(parentid);
			result = isChildFound(parentElem, targetId);
			if (result)
				break;				
		}
		return result;
	}
	
	/**
	 * Compares masters on both sides, so erasing any instance that shares the target's master
	 * counts as erasing the target.
	 */
	private boolean hasInstanceBeenErased(Collection erasedElements, OperationCollection c, OperationElement targetElem) {
		boolean result = false;
		if (ObjectUtil.isEmpty(erasedElements))
			return result;
		OperationElement masterElem = c.getMaster(targetElem);
		CADIdentifier targetId = masterElem.getCADIdentifier();
		Iterator iter = erasedElements.iterator();
		while(iter.hasNext()) {
			CADIdentifier erasedId = (CADIdentifier) iter.next();
			OperationElement erasedElem = c.get(erasedId);
			OperationElement erasedMasterElem = c.getMaster(erasedElem);
			CADIdentifier erasedMasterId = erasedMasterElem.getCADIdentifier();
			if (targetId.equals(erasedMasterId)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Depth-first search of the relation tree; a drawing follows every relation, other models
	 * follow only assembly components.
	 */
	private boolean isChildFound(OperationElement parentElem, CADIdentifier targetId) {
		boolean result = false;
		OperationCollection c = parentElem.getOperationCollection();
		CADRelation[] rels = parentElem.getRelations();
		for (int ii=0; ii<rels.length; ++ii) {
			CADRelation childRel = rels[ii];
			CADIdentifier childId = childRel.getChild();
			OperationElement relElem = c.get(childId);
			// Children missing from the collection are skipped, so the search never leaves the
			// current operation collection.
			if (relElem != null && (isDrawing(parentElem) || childRel.isAssemblyComponent())) {
				if (targetId.equals(childId)) {
					result = true;
					break;
				}
				else {
					result=isChildFound(relElem, targetId);
					if (result)
						break;
				}
			}
		}
		return result;
	}

	
	public boolean addUpdateModelsAsRoot(OperationCollection c, Collection unmapped)
			throws CADPDMException, ConfigurationException {
		return false;
	}

	/*
	 * @see PEOperationHandler#getTemplateType(java.io.File)
	 */
	public CADType getTemplateType(File templateFile) {
		return PEModelHelper.getTemplateType(templateFile);
	}
		
	/* (non-Javadoc)
	 * @see com.solneno.cadpdm.pe.PEOperationHandler#setPermissions(com.solneno.cadpdm.OperationCollection, java.util.Collection, boolean, java.util.Collection)
	 */
	public boolean setPermissions(OperationCollection c, Collection ids, boolean readonly, Collection completed) throws CADPDMException, UserCancelException {
		return false;		
	}
	
	/**
	 * Lists the whole session on every call, so each check costs a full model listing.
	 */
	public boolean isInSession(OperationElement elem) throws CADPDMException {
		boolean result = false;
		Collection c = getAllModelsInSession();
		if (c.contains(elem.getCADIdentifier()))
			result = true;
		return result;
	}
	
	public boolean setCreateDescAttributes(OperationElement elem, AttributeValueCollection values) throws CADPDMException {
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.setCreateDescAttributes");
		boolean updated = false;
		ServiceManager sm = ServiceManagerHolder.get();
		Iterator attrIter = values.getIterator();
		AttributeValueCollection newValues = sm.newAttributeValueCollection();
		while (attrIter.hasNext()) {
			AttributeValue attrValue = (AttributeValue) attrIter.next();
			// Only parameter attributes are kept; every name must be a PEAttributeName or the cast
			// fails.
			PEAttributeName cadName = (PEAttributeName)attrValue.getCADName();
			if (cadName.isParameter())
				newValues.add(attrValue);
		}	
		
		PEOperationElement peElem = (PEOperationElement)elem;
		
		Model mdl = PEModelHelper.getModel(elem);

		// A family table instance is updated through its generic's table, not its own model, and
		// even when no model is loaded.
		if (peElem.isFamilyTableInstance())
		{
			updated = PEModelHelper.setGenericsTableValuesMapping(elem, newValues);
		}
		
		else if (mdl != null)
		{
			/* Create the CADAttributeSyncCollection */
			CADAttributeSyncCollection attributeSyncCollection = new CADAttributeSyncCollection(elem, newValues);
			updated = setAttributes(attributeSyncCollection);
			
		}
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.setCreateDescAttributes");
		return updated;
	}
	
	public void saveModels(OperationElement elem) throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.saveModels");
		try {
		Model mdl = PEModelHelper.getModel(elem);
		// Only master elements are saved; others, and elements with no model in session, pass
		// through silently.
		if (mdl != null && elem.isMaster())
		{
			Window currentWindow = null;
			// Saving a drawing may change the current window, so the window returned here is
			// restored after the save.
			currentWindow = PEModelHelper.setUpDrawingForSave(mdl);
			mdl.Save();
			if (currentWindow != null)
			{
				Session s = PEServiceManagerHolder.get().getSession();
				s.SetCurrentWindow(currentWindow);
			}
			LogHolder.debug("Saved ", elem);
			LogHolder.debug("isMaster= ", elem.isMaster()+ " " + elem);
		}
		} catch (jxthrowable e) {
			throw new CADException("Error saving model " + elem, e);
		}		
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.saveModels");
	}
	
	/* (non-Javadoc)
	 * @see com.solneno.cadpdm.pe.PEOperationHandler#getAllModelsInSession()
	 */
	public Collection<CADIdentifier> getAllModelsInSession() throws CADPDMException
	{
		Collection result = null;
                LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getAllModelsInSession");
		result = PEToolkitListModelsCmd.listModels();
                LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getAllModelsInSession");
		return result;
	}
	
	/* Checks if model has been modified already in this session.
	 * If the state is unknown for a family table instance, the top
	 * generic model is checked instead.
	 * 
	 * @see com.solneno.cadpdm.pe.PEOperationHandler#isModelModifiedInSession(com.solneno.cadpdm.OperationElement)
	 */
	public boolean isModelModifiedInSession(OperationElement elem) {
		boolean result = false;
		try {
			LogHolder.logCreoPerfStart("PEOperationHandlerImpl.isModelModifiedInSession");
			Boolean isModified = PEModelHelper.isModified(elem);
			// null means the state is unknown; for a non-instance, or when the generic is also
			// unknown, the answer stays false.
			if (isModified == null) {
				if (((PEOperationElement)elem).isFamilyTableInstance()) {
					OperationElement genericElem = PEModelHelper.getTopGenericElement(elem);
					isModified = PEModelHelper.isModified(genericElem);
					if (isModified != null)
						result = isModified;
				}
			}
			else
				result = isModified;
		}
		catch (CADPDMException e) {
			LogHolder.log(99, "Exception occurred: ", e);
		}
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.isModelModifiedInSession");
		return result;
	}
	
	/* This function returns the top generic element if elem is a family table instance
	 * without a model in session, otherwise it returns elem itself.
	 * 
	 * (non-Javadoc)
	 * @see com.solneno.cadpdm.pe.PEOperationHandler#getModelOperationElement(com.solneno.cadpdm.OperationElement)
	 */
	public OperationElement getModelOperationElement(OperationElement elem) {
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getModelOperationElement");
		OperationElement result = elem;		
		Model model = null;
		
		try {		
			model = PEModelHelper.getModel(elem);			
			// The top generic is used only when the instance itself has no model loaded.
			if (model == null) {
				if (((PEOperationElement)elem).isFamilyTableInstance())
					result = PEModelHelper.getTopGenericElement(elem);
			}					
		}
		catch (CADPDMException e) {
			LogHolder.log(1,e);
		}
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getModelOperationElement");
		return result;
	}

	public void setCADIDsUnableToUpdate()
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.setCADIDsUnableToUpdate");
	
		LogHolder.entering("setCADIDsUnableToUpdate");
		// The set is reused between calls and emptied first, so it reflects only the windows open
		// on the latest call.
		if (_cadIDsUnableToUpdate == null)
			_cadIDsUnableToUpdate = new HashSet();
		else 
			_cadIDsUnableToUpdate.clear();
		try {
		Session s = PEServiceManagerHolder.get().getSession();
		Windows windows = s.ListWindows();
		if (windows != null) {
			int n = windows.getarraysize();
			for (int ii=0; ii<n; ++ii)
			{
				Window w = windows.get(ii);
				Model model = w.GetModel();
				if (model == null)
					continue;
				
				Model gen = PEModelHelper.getTopGenericModel(model);
				if (gen != null) {
					CADIdentifier topGenID = PEModelHelper.getCADIdentifier(gen);
					if (!_cadIDsUnableToUpdate.contains(topGenID))
					_cadIDsUnableToUpdate.add(topGenID);
				}
				
				// model type value 2 is a drawing
				boolean isDrawing = (model.GetType().getValue() == 2);
				if (isDrawing) {
					ArrayList toProcess = new ArrayList();
					HashSet processed = new HashSet();
					Drawing drawing = (Drawing)model;
					View2Ds views = drawing.List2DViews();
					if (views != null) {
						for (int i=0; i<views.getarraysize(); ++i) {
							View2D view = views.get(i);
							Model m = view.GetModel();
							toProcess.add(m);
						}
						// Breadth-first walk over the models shown in drawing views; the queue
						// gains component models as assemblies are opened.
						while (toProcess.size()>0) {
							Model m = (Model)toProcess.remove(0);
							CADIdentifier id = PEModelHelper.getCADIdentifier(m);
							// Skipping models already seen ends the walk on repeated or shared
							// components and keeps each model from being expanded twice.
							if (processed.contains(id))
								continue;
							else
								processed.add(id);
							CADIdentifier topGenericID = PEModelHelper.getCADIdentifier(PEModelHelper.getTopGenericModel(m));
							if (!_cadIDsUnableToUpdate.contains(topGenericID))
							_cadIDsUnableToUpdate.add(topGenericID);
							// Only assemblies have component features to follow; parts are
							// recorded and then dropped.
							boolean isAssembly = PEModelHelper.isAssembly(topGenericID);
							if (!isAssembly)
								continue;
							ModelItems modelItems = m.ListItems(ModelItemType.ITEM_FEATURE);
							for (int i=0; i<modelItems.getarraysize(); ++i) {
								Feature feat = (Feature) modelItems.get(i);
								int status = feat.GetStatus().getValue();
								// component features with status value 0 or 6
								if (feat.GetFeatType().equals(FeatureType.FEATTYPE_COMPONENT)
										&& (status == 0 || status == 6)) {
									ComponentFeat component = (ComponentFeat) feat;
									Model compModel = PEModelHelper.getModel(component.GetModelDescr());
									toProcess.add(compModel);
								}
							}
						}
					}
					
				}
			}
			}
		} catch(Exception e) {
			LogHolder.log(0, e);
		}
		LogHolder.exiting("setCADIDsUnableToUpdate");
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.setCADIDsUnableToUpdate");
	}
	
	/**
	 * Returns null until setCADIDsUnableToUpdate has run once.
	 */
	public HashSet getCADIDsUnableToUpdate()
	{
		return _cadIDsUnableToUpdate;
	}

	public boolean isCADSessionActive()
	{
		boolean result = false;
		PEServiceManager sm = PEServiceManagerHolder.get();
		try {
			if (sm.getSession() != null)
				result = true;
		} catch(Exception e) {}
		return result;
	}

	/**
	 * Returns possible suppression relationships for this assembly from CAD.
	 * Initially gets all suppressions for
	 * this assembly and then calls itself recursively to get any sub assembly
	 * suppressions.  Sub assembly suppressions includes the sub assembly in 
	 * each suppression structure so the pdm client will have the tree structure
	 * of the suppressions.  Non assembly suppressions are just returned.
	 */
	public ArrayList<String[]> getCADSuppressions(OperationElement parent) throws CADPDMException {
	    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getCADSuppressions");
		ArrayList<String[]> suppressions = new ArrayList();
	    PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
	    OperationCollection c = parent.getOperationCollection();
		CADRelation[] cadRels = parent.getRelations();
	    for (int ridx=0; ridx<cadRels.length; ++ridx) {
			CADRelation cadRel = cadRels[ridx];	
			CADOccIdentifier cadOccId = cadRel.getCADOccIdentifier();
			String occId = null;
			if (cadOccId == null) {
				continue;
			}
			// Occurrences without an identifier or outside the BOM are left out of every path.
			if (!pdm.isBOMComponent(parent, cadRel, true)){
				continue;
			}
			occId = cadOccId.toString();
			// First check if this occurrence is a suppression
			// return if it is
			boolean suppressed = cadRel.isSuppressed();
			if (suppressed) {
				// single suppression
				if (occId != null) {
					String[] childSuppArr = new String[1];
					childSuppArr[0] = occId;
					suppressions.add(childSuppArr);
				}
			}
			else {
				// Else this is a non suppressed occurrence so 
				// do the same check for it's children 			
				CADIdentifier cadId = cadRel.getChild();
				if (cadId != null) {
					OperationElement childElem = c.getAny(cadId);
					// Recursion goes only into assembly children; a suppressed occurrence is not
					// descended, as its whole subtree is already covered.
					if (childElem != null && PEModelHelper.isAssembly(childElem)) {
						ArrayList<String[]> suppList = null;
						suppList = getCADSuppressions(childElem);
						if (!ObjectUtil.isEmpty(suppList)) {
							for (int index=0; index<suppList.size(); ++index) {
								String[] localChildSuppListArr = suppList.get(index);
								// One slot longer than the child path, so this occurrence can head
								// it: a child path of length 2 becomes length 3.
								String[] localChildSuppArr = new String[localChildSuppListArr.length+1];
								// Add the parent occurrence name that is not suppressed
								// to tree structure
								localChildSuppArr[0] = new String(occId);
								for (int arridx=1; arridx<localChildSuppArr.length; ++arridx)
									localChildSuppArr[arridx] = localChildSuppListArr[arridx-1];
								suppressions.add(localChildSuppArr);
							}
						}
					} 
				}
			}
		}	
	    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getCADSuppressions");
	    return suppressions;
	}

	public void purgeAllOlderVersions(OperationCollection c, Collection elements) throws UserCancelException, CADPDMException {
	  ServiceManager sm = ServiceManagerHolder.get();
	  if (!ObjectUtil.isEmpty(elements))
	  {  
	    PEOperationHandler peHandler = (PEOperationHandler) sm.getCADOperationHandler();
	    Collection elemColls = new ArrayList();
	    Iterator itr = elements.iterator();
	    while (itr.hasNext())
	    {
	      // The identifiers are turned into elements of this collection before the purge is passed
	      // on to the CAD handler.
	      elemColls.add(c.get((CADIdentifier)itr.next())); 
	    }
	    peHandler.purgeInDirectory(c, elemColls);
	  }
	}
	
	/** Determines the template directories in order to find the files
	 * for a selected template
	 */
	public Collection getTemplateDirs() throws CADPDMException {
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getTemplateDirs");
		ArrayList result = new ArrayList(1);
		Session s = PEServiceManagerHolder.get().getSession();
		try {
			// The start_model_dir option wins; otherwise templates comes from PROE_COMMON_DIR, and
			// then PROE_DIR.
			String startModelDirStr = s.GetConfigOption("start_model_dir");
			if (ObjectUtil.isEmpty(startModelDirStr)) {
				String commonPath = System.getenv("PROE_COMMON_DIR");
				if (ObjectUtil.isEmpty(commonPath))
				    commonPath = System.getenv("PROE_DIR");
				// If neither variable is set, commonPath is null and the directory resolves as the
				// relative path "templates".
				File startModelDir = new File(commonPath, "templates");				
				result.add(startModelDir);			
			}
			else
			{
				File startModelDir = new File(startModelDirStr);
				result.add(startModelDir);
			}			
		} catch (jxthrowable e) {
			throw new CADException("Start Model dir", e);
		}

		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getTemplateDirs");
		return result;
	}

	/**
	 * Makes the session model for a new element from its seed; failures from the CAD toolkit are
	 * logged and give null.
	 */
	private Model newModel(OperationElement elem, boolean doEraseRetrieve, boolean fromBackground) throws CADPDMException {
		Model result = null;
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.newModel1");
		try {
			Session s = PEServiceManagerHolder.get().getSession();
			Seed seed = elem.getSeed();
			File seedFile = seed.getFile();			
			String newName = elem.getCADIdentifier().getCADName();
			File newDir = elem.getCADFile().getParentFile();
			// The new model is created in the target file's directory, so the working directory is
			// changed first.
			s.ChangeDirectory(newDir.toString());
		
			if (doEraseRetrieve) {				
				Model templateMdl = PEModelHelper.retrieveModel(seedFile);
				// The copy is made from a retrieved template, the template is erased, and the copy
				// is retrieved again from its own file.
				Model mdl = templateMdl.CopyAndRetrieve(newName,null);
				try {
					PEModelHelper.erase(templateMdl, true);
				}
				catch (CADException e) {
					/* A failure to erase the template is ignored */
					
				}
				String newMdl = PEModelHelper.getFileName(mdl);
				File f = new File(newMdl);
				result = PEModelHelper.retrieveModel(f, true);
			}
			else {
				/* Template is selected, need to set the name of this model to
				 * the context
				 */					
				CADIdentifier newId = elem.getCADIdentifier();
				CADIdentifier seedId = new PEIdentifier(seedFile);
				Model templateMdl = PEModelHelper.getModel(seedId);	
				Model mfgMdl = null;
				CADIdentifier mfgSeedId = null;
				CADIdentifier mfgNewId = null;
				// An assembly seed may carry a matching "mfg" model; when it is loaded, it
				// replaces the assembly in the remove and activate requests.
				if (PEModelHelper.isAssembly(seedId)) {
					mfgSeedId = new PEIdentifier(seedId.getCADName(),"mfg");
					mfgMdl = PEModelHelper.getModel(mfgSeedId);
					if (mfgMdl != null)
						mfgNewId = new PEIdentifier(newId.getCADName(),"mfg");
				}
				
				// These types are renamed in place rather than copied, so the loaded template
				// itself becomes the new model.
				if (PEModelHelper.isDrawing(seedId) ||
						PEModelHelper.isReport(seedId) ||
						PEModelHelper.isDiagram(seedId) ||
						PEModelHelper.isFormat(seedId) ||
						PEModelHelper.isLayout(seedId) ||
						PEModelHelper.isCEM(seedId) ||
						PEModelHelper.isSketch(seedId)) {
					
					if (templateMdl != null) {
						PEModelHelper.renameModel(templateMdl, newName);
						templateMdl.Display();
						result = templateMdl;
						
						/* For a sketch, activate the window that shows the
						 * renamed model.
						 */
						if (PEModelHelper.isSketch(seedId)) {
						  Windows windows = s.ListWindows();						
						  if (windows != null) {
						    int n = windows.getarraysize();
						    for (int ii=0; ii<n; ++ii) {
							  Window w = windows.get(ii);
							  Model mdl = w.GetModel();
							  if (mdl != null) {
									CADIdentifier testId = PEModelHelper.getCADIdentifier(mdl);
									// Only the first window showing the new identifier is
									// activated.
									if (testId.compareTo(newId)==0) {
									    w.Activate();
									    break;
									}
							  }
						    }
						  }
						}
					}
				}
				else {
					/* Copy template to new name */
					boolean isSameModel = seedId.equals(newId);
					if (!isSameModel) {
						// Work done in the background renames the template instead of copying it.
						if (!fromBackground) {
							result = templateMdl.CopyAndRetrieve(newName,null);
						}
						else {
							PEModelHelper.renameModel(templateMdl, newName);
							result = templateMdl;
						}
					}
					else {
						result = templateMdl;
					}
					PEDLLHelper h = null;
					try {						
						h = PEServiceManagerHolder.get().getPEDLLHelper();
					}
					catch (CADPDMException e) {
						LogHolder.log(0, "Unable to load txdpe shared library");
					}
					try {
						// Remove and activate requests are queued only when a copy or rename
						// happened and the helper library loaded; a failure there does not stop
						// model creation.
						if (h != null && !isSameModel) {												
							if (mfgMdl == null) {
								h.addModelToRemove(seedId);
								h.addModelToActivate(newId);
							}
							else {
								h.addModelToRemove(mfgSeedId);
								h.addModelToActivate(mfgNewId);
							}
						}
					}
					catch (CADPDMException e) {
						LogHolder.log(1,e.getLocalizedMessage());
					}
				}
			}
		} catch (jxthrowable e) {
			LogHolder.log(1, e.getLocalizedMessage());
		}
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.newModel1");
		return result;
	}
}
