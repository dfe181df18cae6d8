package com.solneno.cadpdm.pe;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.ptc.pfc.pfcWindow.Windows;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.UserCancelException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PEOperationHandlerImpl implements PEOperationHandler {

	private Map<CADType, Map<Integer,String>> _parentChildMapWithAllowedRels = null;
	
    //Checkout/ In related methods

	@Override
	public boolean newModel(OperationCollection c, Collection completed, boolean fromBackground)
	{
		LogHolder.entering("PEOperationHandler.newModel");
		boolean result = false;
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		PEServiceManager sm = PEServiceManagerHolder.get();
		String curDir = null;
		try
		{
			om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgCreateNewModelProgress");
			Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
			Session s = sm.getSession();
			//Remember the current directory so it can be restored afterwards.
			curDir = s.GetCurrentDirectory();
			while (iter.hasNext())
			{
				om.handleCancel();
				CheckOutElement elem = (CheckOutElement) iter.next();
				Model mdl = null;
				//Registering new models does not erase and retrieve the model.
				if (ServiceManagerHolder.get().getOperationType().isRegisterNew())
				{
					mdl = newModel(elem, false, fromBackground);
				}
				else
				{
					mdl = newModel(elem, true, fromBackground);
				}
				if (mdl != null)
				{
					((PEOperationElement) elem).setModel(mdl);
				}
				addCompleted(elem, completed);
				// The result is true once any element completes. A later failure or a cancel is
				// only logged, and the elements completed before it stay in completed.
				result = true;
			}
		}
		catch (CADPDMException e)
		{
			LogHolder.log(3, e.getLocalizedMessage());
		}
		catch (UserCancelException e)
		{
			LogHolder.log(3, e.getLocalizedMessage());
		}
		catch (jxthrowable e)
		{
			LogHolder.log(3, e.getLocalizedMessage());
		}
		finally
		{
			// curDir stays null only if the session or its directory could not be read, and in
			// that case there is nothing to restore.
			if (curDir != null)
			{
				try
				{
					Session s = sm.getSession();
					s.ChangeDirectory(curDir);
				}
				catch (CADException e)
				{
					LogHolder.log(3, e.getLocalizedMessage());
				}
				catch (jxthrowable e)
				{
					LogHolder.log(3, e.getLocalizedMessage());
				}
			}
		}
		LogHolder.exiting("PEOperationHandler.newModel");
		return result;
	}

	@Override
	public char[] getInValidModelNameChars(boolean nonMaster)
	{
		// Both branches return the same set, so nonMaster has no effect on the characters that are
		// rejected.
		if (nonMaster)
		{
			return new char[]{'`', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '+', '=', '{', '[', '}', ']',
					'\\', '|', ':', ';', '"', '\'', '<', ',', '>', '.', '?', '/'};
		}
		return new char[]{'`', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '+', '=', '{', '[', '}', ']',
				'\\', '|', ':', ';', '"', '\'', '<', ',', '>', '.', '?', '/'};
	}

	@Override
	public boolean mapPdmToCadAttributesAsync(OperationCollection c, Collection modeslToMapAttribute,
			Collection completed, boolean loadModels) throws CADPDMException, UserCancelException
	{
		return false;
	}

	@Override
	public Collection getFamilyMembers(CADIdentifier cadID) throws CADPDMException
	{
		return null;
	}

	@Override
	public void closeCADSystem() throws CADPDMException
	{
	}

	@Override
	public boolean isManagedNonMaster(OperationElement id)
	{
		return true;
	}

	@Override
	public void assignCadFileForInSession(OperationElement[] elems) throws CADPDMException
	{
	}

	@Override
	public boolean addGenericFromInstanceToTopGeneric(OperationElement startingInstanceElem) throws CADPDMException
	{
		boolean result = false;
		OperationCollection c = startingInstanceElem.getOperationCollection();
		Model mdl = PEModelHelper.getModel(startingInstanceElem);
		// This walks up a chain of instances. Each step adds a master relation from the instance
		// to its generic, and the chain ends when a generic that is not an instance is added as a
		// root. Each intermediate generic is added as an ordinary element.
		if (mdl != null && PEModelHelper.isInstance(mdl))
		{
			LogHolder.log(99, "Get generics for ", startingInstanceElem);
			Model genericMdl = PEModelHelper.getGenericModel(mdl);
			if (genericMdl != null)
			{
				CADIdentifier id = PEModelHelper.getCADIdentifier(genericMdl);
				OperationElement elem = c.newOperationElement(id);
				LogHolder.log(99, startingInstanceElem, " depends on ", id);
				CADRelation rel = ServiceManagerHolder.get().newCADRelation(id);
				rel.setMaster(true);
				startingInstanceElem.addRelation(rel);
				PEModelHelper.initOperationElement(genericMdl, elem);
				if (!PEModelHelper.isInstance(genericMdl))
				{
					//Top generic reached.
					c.addRoot(elem);
					result = true;
				}
				else
				{
					//The generic is itself an instance - continue upwards.
					c.add(elem);
					result = true;
					addGenericFromInstanceToTopGeneric(elem);
				}
			}
		}
		return result;
	}
    
    /**
     * A drawing is replaced by the assembly dependencies of its element, and other identifiers
     * pass through unchanged. The collection is taken from the first value of asmElems, so that
     * map must hold at least one element whenever a drawing is present.
     */
    private static ArrayList<CADIdentifier> getTopAndReferencedAssemblies(CADIdentifier[] topLevel, Map asmElems)
    {
    	ArrayList<CADIdentifier> topLevelAssemblies = new ArrayList<CADIdentifier>();
    	OperationCollection operationCollection = null;
    	for(int j=0;j<topLevel.length;j++)
		{
			if(PEModelHelper.isDrawing(topLevel[j]))
			{
				// for drawings, collect the assemblies the drawing depends on.
				// the collection is not passed in, so assume that the first
				// assembly element belongs to the right collection
				if(operationCollection == null && asmElems.values() != null)
				{
					OperationElement elem = (OperationElement) asmElems.values().toArray()[0];
					operationCollection = elem.getOperationCollection();
				}
				OperationElement drwElem = operationCollection.get(topLevel[j]);
				CADIdentifier[] cadIds = drwElem.getDependencies();
				for(int k = 0; k<cadIds.length; k++)
				{
					if(PEModelHelper.isAssembly(cadIds[k]))
					{
						topLevelAssemblies.add(cadIds[k]);
					}
				}
			}
			else
			{
				topLevelAssemblies.add(topLevel[j]);
			}
		}
    	return topLevelAssemblies;
    }
    
    @Override
	public void identifyInSessionModelsFromDifferentDirectory(OperationCollection c, Collection inSessionModels, Collection inSessionDiffDirectoryModels) throws CADPDMException
	{
	}

	@Override
	public HashMap getAbsoluteTransMatrixHolderForPositionalFlexAsm(OperationElement element) throws CADPDMException
	{
		HashMap elemsToAbsTransMatrixHolder = new HashMap();
		OperationCollection c = element.getOperationCollection();
		Iterator rootElemIter = c.getIteratorRootOnly();
		while(rootElemIter.hasNext())
		{
			OperationElement rootElement = (OperationElement) rootElemIter.next();
			// The holders are filled only when the element is one of the collection's roots; for
			// any other element the map is returned empty.
			if(rootElement == element)
			{
				PEConstraintCollector constraintCollector = new PEConstraintCollector(element);
				createAndUpdateAbsoluteTransMatrixHolders(element,null,elemsToAbsTransMatrixHolder,
														  constraintCollector);
				HashMap featIdPathToElems = new HashMap();
				// Sub-assemblies are keyed by feature id path and processed with the same
				// constraint collector as the root, so they share its constraint data.
				populateFeatureIdPathToElementsMap(element,null,featIdPathToElems);
				Set featIdPaths = featIdPathToElems.keySet();
				Iterator featIdPathsIter = featIdPaths.iterator();
				while(featIdPathsIter.hasNext())
				{
					String featIdPath = (String) featIdPathsIter.next();
					OperationElement childAsmElem = (OperationElement) featIdPathToElems.get(featIdPath);
					createAndUpdateAbsoluteTransMatrixHolders(childAsmElem,featIdPath,elemsToAbsTransMatrixHolder,
															  constraintCollector);
				}
			}
		}
		return elemsToAbsTransMatrixHolder;
	}

	@Override
	public void setRoots(OperationCollection c)
	{
		//Set the roots in the model.
		//Used to determine which models will be opened in session.
		c.setRoots();
		
		Collection unreachable = new ArrayList();
		// Each pass must add at least one root or the loop breaks. Without the break, an
		// unresolved set would make hasUnreachable true again on every pass and the loop would
		// never end.
		while (c.hasUnreachable(unreachable))
		{
			boolean rootFound = false;
			boolean errorOccurred = false;
			try
			{
				//Set roots from unreachable.
				rootFound = chooseRoot(c,unreachable);
			}
			catch (Exception e)
			{
				LogHolder.debug("Error while choosing root among unreachable models", e);
				LogHolder.log(3, e);
				errorOccurred = true;
			}
			//Reset the unreachable models for the next check.
			if (rootFound)
			{
				// A new list is used after roots were added so that hasUnreachable fills it from
				// scratch on the next pass.
				unreachable = new ArrayList();
			}
			else if ((!errorOccurred) && !ObjectUtil.isEmpty(unreachable))
			{
				rootFound = setRootForUnreachable(c, unreachable);
			}
			if (!rootFound)
			{
				LogHolder.debug("Some models are unreachable due to ambiguous hierarchy");
				break;
			}
		}
	}
	
	/**
	 * Roots found by getRootsForUnreachable are used first; only when that yields nothing is every
	 * unreachable model made a root, so any non-empty input returns true. Empty input returns
	 * false.
	 */
	private boolean setRootForUnreachable(OperationCollection c, Collection unreachable){
		boolean rootFound = false;
	    	if (!ObjectUtil.isEmpty(unreachable)) {
	    		Collection roots = getRootsForUnreachable(c, unreachable);
	    		if (!ObjectUtil.isEmpty(roots)) {
	    			Iterator<CADIdentifier> iter = roots.iterator();
	    			while (iter.hasNext()) {
	    				CADIdentifier root = iter.next();
	    				c.addRoot(root);
	    				LogHolder.log(99, root + " added as root as it is not a child in CREO membership relation for any models in collection.");
	    				rootFound = true;
	    			}
	    		}
	    	} 
	    	if (!rootFound && !ObjectUtil.isEmpty(unreachable)) {
	    		LogHolder.log(99, "No roots found, setting all unreachable models root.");
	    		Iterator<CADIdentifier> iter = unreachable.iterator();
	    		while (iter.hasNext()) {
	    			CADIdentifier root = iter.next();
	    			c.addRoot(root);
	    			LogHolder.log(99, "Unreachable model: " + root + " is set root.");
	    			rootFound = true;
	    		}
	    	}

	    	if (rootFound) {
	    		// This reassigns only the local parameter, so the caller's collection is left as
	    		// it was.
	    		unreachable = new ArrayList();
	    	}
	    	return rootFound;
	    }
	    
	private Collection getRootsForUnreachable(OperationCollection c, Collection unreachable){
	        Collection<CADIdentifier> roots = new HashSet<CADIdentifier>();
	        //Initially all unreachable are set as root.
	        roots.addAll(unreachable);
	        //Iterate over unreachable models and remove from the roots every child that is in a
	        //membership relation with one of them, and every child that is not of assembly type.
	        Iterator<CADIdentifier> colElems =  unreachable.iterator();
	        while (colElems.hasNext()) {	
	        	CADIdentifier parentId = colElems.next();
	        	OperationElement elem = c.get(parentId);
	        	CADRelation[] rels = elem.getRelations();
	        	for (int i = 0; i < rels.length; i++) {
	        		CADIdentifier childId = rels[i].getChild();
	        		// Relation code 10 is the membership relation that the log text names; its
	        		// child, or any non-assembly child, is dropped from the candidate roots so
	        		// that only unreachable assemblies that no other unreachable model contains
	        		// remain. For example, with A and B unreachable and A holding B by code 10,
	        		// only A is returned.
	        		if (rels[i].getRelationCode() == 10 || (!PEModelHelper.isAssembly(childId))) {
	        			roots.remove(childId);
	        			LogHolder.log(99, childId + " not a root as it is a child in CREO membership relation or is not an assembly.");
	        		}
	        	}
	        }
	        return roots;
	    }
	    
	/**
	 * The priority order is drawings, then manufacturing models, then diagrams, then a sole
	 * assembly, then parts when there is no assembly, and finally models shown in session windows.
	 * A single unreachable model is always taken as is, whatever its type. Types outside these
	 * five are only picked up through the window check.
	 */
	private boolean chooseRoot(OperationCollection c, Collection unreachable) throws CADPDMException
	{
		
		// Returns true only when at least one root has been added.
		
		Iterator iter = unreachable.iterator();
		
		// a single unreachable model is the root
		if (unreachable.size() == 1) {
			c.addRoot((CADIdentifier)iter.next());
			return true;
		}
		
		Collection asm = null, dgm = null, drw = null, mfg = null, prt = null;

		while(iter.hasNext())
		{
			CADIdentifier id = (CADIdentifier) iter.next();
			CADType t = id.getCADType();
			if(t == PEModelHelper.PRT_TYPE)
			{
				if(prt == null)
				{
					prt = new ArrayList();
				}
				prt.add(id);
			}
			else if(t == PEModelHelper.ASM_TYPE)
			{
				if(asm == null)
				{
					asm = new ArrayList();
				}
				asm.add(id);
			}
			else if(t == PEModelHelper.DRW_TYPE)
			{
				if(drw == null)
				{
					drw = new ArrayList();
				}
				drw.add(id);
			}
			else if(t == PEModelHelper.DGM_TYPE)
			{
				if(dgm == null)
				{
					dgm = new ArrayList();
				}
				dgm.add(id);
			}
			else if(t == PEModelHelper.MFG_TYPE)
			{
				if(mfg == null)
				{
					mfg = new ArrayList();
				}
				mfg.add(id);
			}
		}

		
		
		// Priority order: drawings, manufacturing models, diagrams, a single assembly,
		// then parts when there is no assembly.
		
		// prefer drawings as root
		if (!ObjectUtil.isEmpty(drw)) {
			Iterator drwIter = drw.iterator();
			while(drwIter.hasNext())
			{
				c.addRoot((CADIdentifier)drwIter.next());
			}
			return true;
		}

		// set mfg as root
		if (!ObjectUtil.isEmpty(mfg)) {
			Iterator mfgIter = mfg.iterator();
			while(mfgIter.hasNext())
			{
				c.addRoot((CADIdentifier)mfgIter.next());
			}
			return true;
		}
		
		// set dgm as roots
		if (!ObjectUtil.isEmpty(dgm)) {
			Iterator dgmIter = dgm.iterator();
			while(dgmIter.hasNext())
			{
				c.addRoot((CADIdentifier)dgmIter.next());
			}
			return true;
		}
		
		// select the assembly if there is exactly one
		if(!ObjectUtil.isEmpty(asm) && asm.size() == 1) {
			Iterator asmIter = asm.iterator();
			c.addRoot((CADIdentifier)asmIter.next());
			return true;
		}
		
		// otherwise, select parts
		if(!ObjectUtil.isEmpty(prt) && ObjectUtil.isEmpty(asm)) {
			Iterator prtIter = prt.iterator();
			while(prtIter.hasNext())
			{
				c.addRoot((CADIdentifier)prtIter.next());
			}
			return true;
		}

		//Check if any of the unreachable roots match windows in session.
		// last resort - select models in session.
		boolean matchedWindow = false;
		Session s = PEServiceManagerHolder.get().getSession();
		try
		{
			Windows wList = s.ListWindows();
			if(wList != null)
			{
				int n = wList.getarraysize();
				for(int i = 0; i < n; i++)
				{
					Window w = wList.get(i);
					com.ptc.pfc.pfcModel.Model m = w.GetModel();
					if(m != null)
					{
						CADIdentifier id = PEModelHelper.getCADIdentifier(m);
						// Only windows whose model is itself unreachable become roots; other open
						// models are ignored.
						if(unreachable.contains(id))
						{
							c.addRoot(id);
							matchedWindow = true;
						}
					}
				}
			}
		}
		catch (jxthrowable e)
		{
			// Session errors are rethrown as CADException; setRoots catches them and stops looking
			// for roots.
			throw new CADException("Error querying Pro/E session windows",e);
		}

		if (matchedWindow) {
		   return true;
	    }
		return false;
	}

	@Override
	public void getDocModelsInBackground(OperationCollection c) throws CADPDMException
	{
	}

	/*
	 * Get, for every parent CAD type, the allowed relation codes mapped to the
	 * allowed child types. The result is built once and cached.
	 */	
	@Override
	public Map<CADType, Map<Integer, String>> getParentChildMapWithAllowedRelations() throws CADPDMException
	{
		if(_parentChildMapWithAllowedRels == null)
		{
			_parentChildMapWithAllowedRels = new HashMap<CADType, Map<Integer,String>>();
			ServiceManager sm = ServiceManagerHolder.get();
			CADType[] cadTypes = sm.getTypeMap().toCADTypeArray();
			for(int i=0;i<cadTypes.length;i++)

			{
				CADType cadType = cadTypes[i];
				Map<Integer,String> relCodeVsChildTypeMap = new HashMap<Integer,String>();
				int[] relCodes = RelationType.getAllowedRelCodesForParentCADType(cadType);
				for (int j=0;j<relCodes.length;j++)
				{
					int relCode = relCodes[j];
					String childTypes = "";
					// Each allowed relation code maps to a colon-separated list of child type
					// names for this parent type. When the parent type does not match a case the
					// entry is still stored, but with an empty string, meaning no child type is
					// allowed. For example, code 3 on an ASM parent gives "GPH", while code 3 on a
					// DRW parent gives "".
					switch(relCode) {
					
			 		case 0 : 
			 		case 10 :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "ASM:PRT";
						}					
						break;
			 		case 1 :
			 		case 7 :
						if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
							 childTypes = "ASM";
						}
						else if (cadType.equals(PEModelHelper.PRT_TYPE))
						{
							childTypes = "PRT";
						}
						break;
			 		case 2 :
			 		case 6 :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "ASM:PRT";
						}
						break;
			 		case 3 : 
			 			if (cadType.equals(PEModelHelper.ASM_TYPE) || cadType.equals(PEModelHelper.PRT_TYPE))
						{
			 				childTypes = "GPH";
						}					
						break;
			 		case 4 :
					case 5 : 
						if (cadType.equals(PEModelHelper.GPH_TYPE))
						{
							childTypes = "ASM:PRT"; 
						}					
						break;
			 		case 8 :
			 		case 9 :
			 		case 28 :
			 		case 29 :
			 			break;
			 		case 11 :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE) || cadType.equals(PEModelHelper.PRT_TYPE))
						{
			 				childTypes = "ASM:PRT"; 
						}					
						break;
			 		case 12 :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE) || cadType.equals(PEModelHelper.PRT_TYPE))
						{
			 				childTypes = "ASM:PRT"; 
						}					
						break;
			 		case 13 :
			 			if (cadType.equals(PEModelHelper.DRW_TYPE))
						{
			 				childTypes = "ASM:PRT"; 
						}					
						break;
			 		case 14 :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE) || cadType.equals(PEModelHelper.PRT_TYPE)) 
						{
			 				childTypes = "LAY"; 
						}
			 			else if (cadType.equals(PEModelHelper.LAY_TYPE) || cadType.equals(PEModelHelper.MFG_TYPE))
		 				{
			 				childTypes = "LAY:DRW";
		 				}
						break;
			 		case 15 :
			 			if (cadType.equals(PEModelHelper.DRW_TYPE))
						{
			 				childTypes = "DRW:REP:DGM:LAY:FRM"; 
						}					
						break;
			 		case 16 :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "ASM:PRT";
						}
						break;
			 		case 17 :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "ASM:PRT";
						}
						break;
			 		case 18 :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE) || cadType.equals(PEModelHelper.PRT_TYPE))
						{
			 				childTypes = "ASM";
						}
						break;
			 		case 19 :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "ASM";
						}
						break;
			 		case 20 :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "PRT";
						}
						break;
			 		case 21 :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "ASM:PRT";
						}
						break;
			 		case 22 :
			 			if (cadType.equals(PEModelHelper.PRT_TYPE) || cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "MFG";
						}
			 			else if (cadType.equals(PEModelHelper.MFG_TYPE))
						{
			 				childTypes = "ASM:PRT";
						}
						break;
						
			 		case 23 :
			 			if (cadType.equals(PEModelHelper.MRK_TYPE))
						{
			 				childTypes = "ASM:PRT:DRW:LAY:REP:DGM";
						}					
						break;	
						
			 		case 24 :
			 			if (cadType.equals(PEModelHelper.DGM_TYPE))
						{
			 				childTypes = "FRM:DRW:SEC:LAY:REP:DGM";
						}					
						break;		
						
			 		case 25 :	
						if (cadType.equals(PEModelHelper.REP_TYPE))
						{
			 				childTypes = "ASM:PRT:DRW:LAY:FRM:REP";
						}					
						break;
			 		case 26 :
			 			if (cadType.equals(PEModelHelper.CEM_TYPE) || cadType.equals(PEModelHelper.PRT_TYPE)
								|| cadType.equals(PEModelHelper.ASM_TYPE) || cadType.equals(PEModelHelper.MFG_TYPE))
						{ 
			 				childTypes = "PRT:ASM:MFG:CEM";
						}					
						break;
			 		// Every code returned by getAllowedRelCodesForParentCADType must be listed
			 		// here, otherwise building the map fails with this exception.
			 		default: throw new ProgrammerException("Unknown relation code has been defined.");
					}
				relCodeVsChildTypeMap.put(relCode, childTypes);
			   }
			 // Types with no allowed relation codes get no entry, so callers must expect get to
			 // return null for them.
			 if (!ObjectUtil.isEmpty(relCodeVsChildTypeMap))
				{
					_parentChildMapWithAllowedRels.put(cadType, relCodeVsChildTypeMap);
				}
			}
		}
        return _parentChildMapWithAllowedRels;
    }

		
    public HashMap<CADIdentifier, String> getVersionStamp(OperationElement[] models) throws CADPDMException {
    	HashMap<CADIdentifier, String> result = new HashMap<CADIdentifier, String>();
    	
    	// Elements are keyed by CAD identifier, so when two elements share an identifier the later
    	// one's stamp wins.
    	for (OperationElement elem : models)
    	{
    	    String stamp = PEModelHelper.getVersionStamp(elem);
    	    result.put(elem.getCADIdentifier(), stamp);
    	}
    	return result;
    }
    

}
