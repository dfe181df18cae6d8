/*
 * Gathers the per-assembly override data a check-in needs: JT and ALF render datasets,
 * transformation matrices, suppressed occurrences and flexible-component paths. Everything is
 * keyed by the item revision that acts as context. The constructor does all the work.
 * getOverrideInfo flattens the BOM, reads each assembly's PLMXML file and uploads ALF directories
 * through the check-in helper. buildContextRevOverrideMaps then assigns each instance ID to a
 * context revision and, in fixed order, adds suppressions, flexible paths and empty entries for
 * assemblies selected for save. When ALF processing is off, only the root revision gets an empty
 * entry and the other maps stay empty.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AbsoluteTransformationMatrixHolder;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.PlmxmlReader;
import com.solneno.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SOAOverrideJTInfoBuilder
{
	/**
	 * Combination feature ID to element, filled from the root's flattened BOM only; the root
	 * itself has a null ID and is never a key.
	 */
	private HashMap<String,OperationElement> combinationFeatureIDElementMap = null;
	/**
	 * Per context revision, the instance ID (shortened when re-anchored to a nested owner) mapped
	 * to its render dataset.
	 */
	private HashMap<ItemRevision,HashMap<String,Dataset>> contextRevisioninstIDJTMap = null;
	/**
	 * Transformation matrix per instance ID; the first matrix read for an ID is kept.
	 */
	private HashMap<String,double[]> instIDMatrixMap = null;
	/**
	 * Per context revision, every overridden ID: ALF instances, suppressions and flexible paths.
	 * The root revision is always present.
	 */
	private HashMap<ItemRevision,ArrayList<String>> contextRevisionCombinationFeatureIDArrMap = null;
	/**
	 * Suppressed IDs per context revision; unlike the map above, duplicates are not filtered here.
	 */
	private HashMap<ItemRevision,ArrayList<String>> suppressionFeatureIDArrMap = null;
	
	/**
	 * Holder per item revision; if two flexible paths resolve to the same revision, the later one
	 * overwrites.
	 */
	private HashMap<ItemRevision,AbsoluteTransformationMatrixHolder> itemRevToAbsTransMatrixHolders = null; 
	private boolean saveAlf;
	private OperationElement rootElem;
	
	/**
	 * The maps are created before getOverrideInfo runs because it writes into them; file and
	 * dataset errors escape from the constructor. A null processAlf throws NullPointerException
	 * when it is unboxed into saveAlf.
	 */
	public SOAOverrideJTInfoBuilder(OperationElement elem,SOACheckInHelper sch,Boolean processAlf) throws CADPDMException, FileNotFoundException
	{
		this.combinationFeatureIDElementMap = new HashMap<String,OperationElement>();
		this.contextRevisioninstIDJTMap = new HashMap<ItemRevision,HashMap<String,Dataset>>();
		this.contextRevisionCombinationFeatureIDArrMap = new HashMap<ItemRevision,ArrayList<String>>();
		this.instIDMatrixMap = new HashMap<String, double[]>();
		this.itemRevToAbsTransMatrixHolders = new HashMap<ItemRevision,AbsoluteTransformationMatrixHolder> ();
		this.suppressionFeatureIDArrMap = new HashMap<ItemRevision,ArrayList<String>>();
		this.saveAlf = processAlf;
		this.rootElem = elem;
		this.getOverrideInfo(sch);
	}

	private void getOverrideInfo(SOACheckInHelper sch) throws FileNotFoundException, CADPDMException
	{
	   // Added before the saveAlf check, so the root revision is a context even when nothing is
	   // overridden.
	   this.contextRevisionCombinationFeatureIDArrMap.put(SOAItemHelper.getExistingItemRev(rootElem),new ArrayList<String>());
	   // Returning here also skips the suppression and flexible-path passes, which run only from
	   // buildContextRevOverrideMaps.
	   if (!this.saveAlf)
		    return;
	   	
	   ServiceManager sm = ServiceManagerHolder.get();
	   ArrayList<Dataset> modelDSArr = new ArrayList<Dataset>();
	   ArrayList<String> dsNameArr = new ArrayList<String>();
	   ArrayList<String> dsTypeArr = new ArrayList<String>();
	   Dataset[] JTComps = null;

	   ArrayList<File> FileArr = new ArrayList<File>();
	   HashMap<OperationElement,HashMap<String,String>> elemToInstIDJTNameMap = new HashMap<OperationElement,HashMap<String,String>>();
	   HashMap<OperationElement,HashMap<String,String>> elemToInstIDALFOwnerMap = new HashMap<OperationElement,HashMap<String,String>> ();
	   CheckInCollection c = (CheckInCollection)rootElem.getOperationCollection();
	   PlmxmlReader reader = new PlmxmlReader();
	   ArrayList<String> allChildinstIDArr = null;

	   HashMap<String,Dataset> instIDJTMap = null;
	   ArrayList<OperationElement> flatBOMOperationElementsArr = new ArrayList<OperationElement>();
	   ArrayList<OperationElement> subAssemblyElems = new ArrayList<OperationElement>(); 
	   ArrayList<String> combinationFeatureIDArr = new ArrayList<String>();
	   int numOfChildren = 1;
	   // The root sits at index 0 with a null ID; the loops below read elements and IDs by the
	   // same index, so both lists must grow in step.
	   flatBOMOperationElementsArr.add(rootElem);
	   combinationFeatureIDArr.add(null);
	   
	   HashMap<String,ItemRevision> comboFeatIdParentRevMap = new HashMap<String, ItemRevision>();
	   SOABOMHelper.createFlatAbsoluteBOMStructure(rootElem, c, flatBOMOperationElementsArr, combinationFeatureIDArr, numOfChildren,comboFeatIdParentRevMap);
	    
	   // First pass over the root's flat BOM: records ID to element and collects each distinct
	   // assembly in first-seen order.
	   for (int inx = 0; inx < flatBOMOperationElementsArr.size(); inx++)
	   {
			OperationElement element = flatBOMOperationElementsArr.get(inx);
			String instID = combinationFeatureIDArr.get(inx);
			if (instID != null)
				this.combinationFeatureIDElementMap.put(instID, element); 
			if (SOABOMHelper.isBOMParent(element))
			{
					if (!subAssemblyElems.contains(element))
						subAssemblyElems.add(element);
			}
	   }
	  
	   ArrayList<String> instIDArr = new ArrayList<String>();
	   allChildinstIDArr = new ArrayList<String>();
	   instIDJTMap = new HashMap<String,Dataset>();
	   Iterator<OperationElement> iter = subAssemblyElems.iterator();
	   FileSanitizer fileSanitizer = new FileSanitizerImpl();
	   
	   // Second pass: for each assembly with a PLMXML file, builds its own instance-ID-to-JT-name
	   // and instance-ID-to-ALF-owner maps.
	   while (iter.hasNext())
	   {
			OperationElement element = iter.next();
			HashMap<String,String> instIDALFOwnerMap = new HashMap<String,String>();
			HashMap<String,String> instIDJTNameMap = new HashMap<String,String>();

			// A null reader means no PLMXML file was found; the assembly then gets no entries in
			// either per-element map.
			reader = readPLMXMLFile(element); 
			if (ObjectUtil.isEmpty(reader))
				continue;
			
			// The root reuses the lists from the first pass. Any other assembly is re-flattened
			// with itself at index 0, so its instance IDs match its own PLMXML.
			if (element != this.rootElem)
			{
				flatBOMOperationElementsArr.clear();
				combinationFeatureIDArr.clear();
				comboFeatIdParentRevMap.clear();
				flatBOMOperationElementsArr.add(element);
				combinationFeatureIDArr.add(null);
				SOABOMHelper.createFlatAbsoluteBOMStructure(element, c, flatBOMOperationElementsArr, combinationFeatureIDArr, numOfChildren,comboFeatIdParentRevMap);
			}

			// Starts at 1 to skip the assembly itself, whose ID is null.
			for (int inx = 1; inx < flatBOMOperationElementsArr.size(); inx++)
			{
			    OperationElement fbElem = flatBOMOperationElementsArr.get(inx);
			    String instID = combinationFeatureIDArr.get(inx);
			    // For multi-representation models, the first IMAN_reference object of the existing
			    // dataset is recorded for the instance ID, under the object's uid as its name.
			    if (sm.getCADOperationHandler().isMultiRepModel(c, fbElem))
			    {
			        Dataset ds = SOADatasetHelper.getExistingDataset(fbElem);
			        if (ds != null)
			        {
			            ModelObject[] renders = SOARelationCache.getRelated(ds,"IMAN_reference");
			            if (renders.length > 0)
			            {
			                instIDJTMap.put(renders[0].getUid(), (Dataset)renders[0]);
			                instIDJTNameMap.put(instID, renders[0].getUid());
			            }
			        }
			    }
				// Only leaf components whose PLMXML entry names a JT file can carry an ALF
				// override.
				if (!SOABOMHelper.isBOMParent(fbElem) && reader.getjtFileName(instID) != null)
				{
					String jtLoc = reader.getjtFileLoc(instID);
					// Upper-casing lets the markers match in any case. For example,
					// "bracket_alf_prt.jt" becomes "BRACKET_ALF_PRT.JT" and then "BRACKET_ALF"
					// after the cut at the last "_PRT".
					String jtName = reader.getjtFileName(instID).toUpperCase();
					if (jtName.indexOf("_ALF") != -1)
					{
						if (jtName.indexOf("_PRT") != -1)
							jtName = jtName.substring(0,jtName.lastIndexOf("_PRT"));
						if (jtLoc != null)
						{
						    File dir = fileSanitizer.newFileLogError(jtLoc);
						    if (dir != null)
        					{
        						String plmxmlFilePath = reader.getPLMXMLFilePath();
        						// Cuts at the last slash of either kind to get the PLMXML file's
        						// folder; for example, "C:\w\PLMXML\asm\asm.plmxml" gives
        						// "C:\w\PLMXML\asm".
        						plmxmlFilePath = plmxmlFilePath.substring(0,Math.max(plmxmlFilePath.lastIndexOf('\\'), plmxmlFilePath.lastIndexOf('/')));
        						// A relative JT location is resolved against the PLMXML folder,
        						// not the working directory.
        						if (!dir.isAbsolute())
        						{
        						    File file = fileSanitizer.newFileLogError(plmxmlFilePath);
        						    if (file != null)
        						    	dir = fileSanitizer.newFileLogError(file, dir.getPath());
        						}
        						// This continue skips the rest of the loop body for this instance,
        						// so it gets no JT name and no matrix.
        						if (dir == null || !dir.exists())
        							continue;
        						instIDALFOwnerMap.put(instID, reader.getAlfOwnerID(instID));
        						// Each ALF directory is uploaded only once. Skipping the upload here
        						// keeps FileArr, instIDArr, modelDSArr, dsNameArr and dsTypeArr the
        						// same length and in the same order.
        						if (!FileArr.contains(dir))
        						{
        							// All five lists grow together at this point, and each new
        							// entry is passed with a null model dataset.
        							FileArr.add(dir);
        							instIDArr.add(instID);
        							modelDSArr.add(null);
        							dsTypeArr.add("DirectModel");
        							dsNameArr.add(jtName);
        						}
        					}
						}
						// Also recorded when jtLoc is null. Such a name may have no uploaded
						// dataset and later resolves to null.
						instIDJTNameMap.put(instID, jtName);
					}
				}
				
				// Matrices are captured only for elements that are roots of the check-in
				// collection. IDs from different assemblies share this one map, so an ID already
				// present is not overwritten.
				if (c.containsRoot(fbElem.getCADIdentifier()))
				{	
					if (instID != null && instID.length() > 0)
					{
						double[] matrix = reader.gettransMatrix(instID);
							if (!this.instIDMatrixMap.containsKey(instID))
							{
						    this.instIDMatrixMap.put(instID,matrix);
							allChildinstIDArr.add(instID);
						}
					}
				}
			}
	
			// Stored even when empty, so every assembly with a PLMXML file is visited in
			// buildContextRevOverrideMaps.
			elemToInstIDALFOwnerMap.put(element, instIDALFOwnerMap);
			elemToInstIDJTNameMap.put(element, instIDJTNameMap);
	    }
	    
	    // Seeded with the multi-representation entries keyed by uid, which is the name recorded
	    // for them at the reference lookup above.
	    HashMap<String,Dataset> jtNameToDatasetMap = new HashMap<String,Dataset>(instIDJTMap);
	    if (FileArr.size() > 0)
	    {
	    	Dataset[] modelDS = new Dataset[modelDSArr.size()];
	    	modelDSArr.toArray(modelDS);	
	    	String[] dsName = new String[dsNameArr.size()];
	    	dsNameArr.toArray(dsName);	
	    	String[] dsType = new String[dsTypeArr.size()];
	    	dsTypeArr.toArray(dsType);	
	    	File[] f = new File[FileArr.size()];
	    	FileArr.toArray(f);
            SOADatasetTypeManager dtm = SOAServiceManagerHolder.get().getSOADatasetTypeManager();
            // Type information for the DirectModel type is cached before the datasets are created.
            dtm.cacheTypeInfo(dsTypeArr);
	    	// The returned array is read by position, so dataset i belongs to dsName[i]. If two
	    	// directories share a name, the later dataset wins in the map.
	    	JTComps = sch.createOverridingAbsOccDatasets(modelDS,dsName,dsType,f);
    	    for (int ii = 0; ii < dsName.length; ii++)
    	    	jtNameToDatasetMap.put(dsName[ii],JTComps[ii]);
	    }

	    buildContextRevOverrideMaps(elemToInstIDJTNameMap, elemToInstIDALFOwnerMap,jtNameToDatasetMap);
	}

		
	/**
	 * For each assembly, resolves JT names to datasets and picks the context revision for each
	 * instance ID. It then runs the suppression, flexible-path and empty-assembly passes. The
	 * empty-assembly pass must run last because it adds only revisions not yet present.
	 */
	private void buildContextRevOverrideMaps(HashMap<OperationElement,HashMap<String,String>> elemToInstIDJTNameMap,HashMap<OperationElement,HashMap<String,String>> elemToInstIDALFOwnerMap,
			HashMap<String,Dataset> jtNameToDatasetMap) throws CADPDMException
	{
		Iterator<OperationElement> iter1 = elemToInstIDJTNameMap.keySet().iterator();
		while (iter1.hasNext())
		{
			OperationElement elem = iter1.next();
			HashMap<String,String> instIDALFOwnerMap = elemToInstIDALFOwnerMap.get(elem);
			HashMap<String,String> instIDJTNameMap = elemToInstIDJTNameMap.get(elem);

			HashMap<String,Dataset> instIDJTMap = new HashMap<String,Dataset>();
			Iterator<String> iter2 = instIDJTNameMap.keySet().iterator();
			while (iter2.hasNext())
			{
				String instID = iter2.next();
				// A name with no uploaded or referenced dataset maps to null here; the ID is still
				// recorded as an override below.
				instIDJTMap.put(instID,jtNameToDatasetMap.get(instIDJTNameMap.get(instID)));
			}

			if (instIDJTMap != null)
			{
				Iterator<String> iter3 = instIDJTMap.keySet().iterator();
				while (iter3.hasNext())
				{
					String id = iter3.next();
					Dataset ds = instIDJTMap.get(id);

					ItemRevision contextRev = SOAItemHelper.getExistingItemRev(elem);
					// An ID containing '~' is a path through nested assemblies. It is re-anchored
					// to its ALF owner: with ID "A~B~C" and owner "A~B", the context becomes the
					// element for "A~B" and the ID becomes "C".
					if (id.indexOf('~') != -1)
					{
						ArrayList<String> newContextIDArr = new ArrayList<String>();
						newContextIDArr.add(id);
						OperationElement newcontextRevOperationElement = identifyContextItemRevisionOperationElement(id,combinationFeatureIDElementMap,newContextIDArr,instIDALFOwnerMap.get(id));
						
						// An owner that is found but not selected for save drops the override
						// entirely.
						if (newcontextRevOperationElement != null && (!newcontextRevOperationElement.isOperand()))
						{
							LogHolder.debug( "Context OperationElement(ItemRevision) is NOT selected for save. Ignoring saving ALF for context assembly" + newcontextRevOperationElement);
							continue;
						}
						// When the owner is not found, the context stays this assembly's revision
						// and the full path is kept. The isOperand check below applies only to IDs
						// without '~'.
						if (null != newcontextRevOperationElement)
						{
							contextRev = SOAItemHelper.getExistingItemRev(newcontextRevOperationElement);	
							id = newContextIDArr.get(0);
							newContextIDArr.clear();
						}
					}
					else if (!elem.isOperand())
					{
						LogHolder.debug( "Context OperationElement(ItemRevision) is NOT selected for save. Ignoring saving ALF for context assembly" + elem);
						continue;	
					}
				
					// Entries may already exist from other assemblies or from the root seed; the
					// ID is added only once per revision.
					ArrayList<String> contextCombinationFeatureIDArr = this.contextRevisionCombinationFeatureIDArrMap.get(contextRev);
					if (contextCombinationFeatureIDArr == null)
						contextCombinationFeatureIDArr = new ArrayList<String>();
					if (!contextCombinationFeatureIDArr.contains(id))
					{
						contextCombinationFeatureIDArr.add(id);
						this.contextRevisionCombinationFeatureIDArrMap.put(contextRev,contextCombinationFeatureIDArr);						
					}

					// A dataset entry is made only when the name resolved; the ID list above is
					// updated either way.
					if (ds != null)
					{
						HashMap<String,Dataset> localcontextRevisioninstIDJTMap = this.contextRevisioninstIDJTMap.get(contextRev);
						if (localcontextRevisioninstIDJTMap == null)
							localcontextRevisioninstIDJTMap = new HashMap<String,Dataset>();
						localcontextRevisioninstIDJTMap.put(id, ds);
						this.contextRevisioninstIDJTMap.put(contextRev, localcontextRevisioninstIDJTMap);
					}
				}
			}
		}

		// Populate Context ItemRevision Vs Suppression feature ids map.
        populateContextItemRevisionSuppressionFeatureIDArrMap(this.rootElem);
        populateContextRevisionFlexibleCompPathsMap(this.rootElem);
		addAssemblyWithoutOverridesAsContextRev();
	}
		
	/**
	 * Returns the element registered under the ALF owner ID, or null if there is none. When the
	 * owner is present, it rewrites contextFeatureIDArr to the part after the owner prefix, which
	 * relies on the ID starting with that prefix. For example, "A~B~C" with "A~B" leaves "~C" and
	 * then "C".
	 */
	private OperationElement identifyContextItemRevisionOperationElement(String combinationFeatureID,HashMap<String,OperationElement> combinationFeatureIDElementMap,ArrayList<String> contextFeatureIDArr	,String alfOwnerPath)
	{
	    OperationElement  contextRevOperationElement =  combinationFeatureIDElementMap.get(alfOwnerPath);
	    if(!ObjectUtil.isEmpty(alfOwnerPath))
	    {    	
	        String newContextFeatureID = combinationFeatureID.substring(alfOwnerPath.length());
	        if(!ObjectUtil.isEmpty(newContextFeatureID))
	        {
	            if (newContextFeatureID.startsWith("~"))
	                newContextFeatureID = newContextFeatureID.substring(1);
	            contextFeatureIDArr.clear();
	            contextFeatureIDArr.add(newContextFeatureID);
	        }
	    }
	    return contextRevOperationElement;
	}
	
	
	/**
	 * Each suppression arrives as an occurrence-ID path, joined with '~'. A path of several parts
	 * is attached to the element for all but its last part, using the last part as the ID. For
	 * example, ["A","B","C"] gives context "A~B" and ID "C". When that element is unknown, the
	 * full path is stored under the root revision.
	 */
	private void populateContextItemRevisionSuppressionFeatureIDArrMap(OperationElement rootElem) throws CADPDMException
	{
        ArrayList<String[]> cadOccIDPathForSuppressions = null;
		CADOperationHandler cadOperationHandler = ServiceManagerHolder.get().getCADOperationHandler();
		cadOccIDPathForSuppressions = cadOperationHandler.getCADSuppressions(rootElem);
		if(!ObjectUtil.isEmpty(cadOccIDPathForSuppressions))
		{
			@SuppressWarnings("unchecked")
			Iterator<String[]> iter = cadOccIDPathForSuppressions.iterator();
			while(iter.hasNext())
			{
			    String[] ids = iter.next();
		        String idStr = StringUtil.join(ids,"~");

			    OperationElement element = rootElem;
			    ItemRevision  contextRev = SOAItemHelper.getExistingItemRev(element);
			    
			    if(ids.length > 1)
				{
	            	OperationElement  newcontextRevOperationElement = null;
	            	String cadOccIDForSuppressed = idStr;
	            	String  contextRevisionOccIDStr = idStr.substring(0, idStr.lastIndexOf('~'));
	            	newcontextRevOperationElement =  combinationFeatureIDElementMap.get(contextRevisionOccIDStr);
	            	OperationElement  idElem =  combinationFeatureIDElementMap.get(idStr);
	            	LogHolder.debug(" Creating suppression override for "+idElem + " : Path: <" +idStr+ "> with context assembly as " +newcontextRevOperationElement);
	            	cadOccIDForSuppressed  = ids[ids.length-1];
	            	// A context assembly that is found but not selected for save gets no
	            	// suppression entry.
	            	if (newcontextRevOperationElement != null && (!newcontextRevOperationElement.isOperand()))
	            	{
	            		LogHolder.debug( "Context OperationElement(ItemRevision) is NOT selected for save. Ignoring setting suppresssed flag for context assembly" + newcontextRevOperationElement);
	            		continue;
	            	}
	            	if(null != newcontextRevOperationElement)
	            	{
	            		contextRev = SOAItemHelper.getExistingItemRev(newcontextRevOperationElement);
	            		idStr  =  cadOccIDForSuppressed;	
	            	}
				}
			    else if (!element.isOperand())
				{
				    LogHolder.debug( "Context OperationElement(ItemRevision) is NOT selected for save. Ignoring setting suppresssed flag for context assembly" + element);
				    continue;	
				}
			
			    // The suppressed ID is also listed among the context's overridden IDs, without
			    // duplicates.
			    ArrayList<String> contextSuppressionFeatureIDArr = this.contextRevisionCombinationFeatureIDArrMap.get(contextRev);
				if (contextSuppressionFeatureIDArr == null)
					contextSuppressionFeatureIDArr = new ArrayList<String>();
				if (!contextSuppressionFeatureIDArr.contains(idStr))
					contextSuppressionFeatureIDArr.add(idStr);
				this.contextRevisionCombinationFeatureIDArrMap.put(contextRev,contextSuppressionFeatureIDArr);		
				
	            ArrayList<String> localcontextRevisioninstIDSuppressed = this.suppressionFeatureIDArrMap.get(contextRev);
	            if (localcontextRevisioninstIDSuppressed == null)
	                localcontextRevisioninstIDSuppressed = new ArrayList<String>();
	            localcontextRevisioninstIDSuppressed.add(idStr);
	            this.suppressionFeatureIDArrMap.put(contextRev, localcontextRevisioninstIDSuppressed);
			}
		}
	}

	
	/**
	 * Each key is a feature-ID path of a positional flexible assembly. It resolves to that
	 * element's revision, or to the root's revision when the path is not a known combination
	 * feature ID. The holder is stored under that revision, and all of its flexible component
	 * paths are appended to the revision's ID list without duplicates.
	 */
	private void populateContextRevisionFlexibleCompPathsMap(OperationElement rootElem) throws CADPDMException
	{   
		CADOperationHandler cad  = ServiceManagerHolder.get().getCADOperationHandler();
		HashMap<String,AbsoluteTransformationMatrixHolder> elemToAbsTransMatrixHolder =  cad.getAbsoluteTransMatrixHolderForPositionalFlexAsm(rootElem);
		
		if(elemToAbsTransMatrixHolder!= null)
		{
			Set<String> keySet = elemToAbsTransMatrixHolder.keySet();
			Set<String> keySetCombFeatIds = this.combinationFeatureIDElementMap.keySet();
			if(keySet.size() > 0)
			{
				Iterator<String> keyIterator = keySet.iterator();
				
				while(keyIterator.hasNext())
				{
					ItemRevision itemRev ;
					itemRev = SOAItemHelper.getExistingItemRev(rootElem);
					String atmPathStr = keyIterator.next();
					if(keySetCombFeatIds.contains(atmPathStr))
					{
						OperationElement elem = combinationFeatureIDElementMap.get(atmPathStr);
						itemRev = SOAItemHelper.getExistingItemRev(elem);
					}
					// A path whose element has no existing revision is skipped.
					if(itemRev != null)
					{
						AbsoluteTransformationMatrixHolder absTransMatHolder = elemToAbsTransMatrixHolder.get(atmPathStr);
						this.itemRevToAbsTransMatrixHolders.put(itemRev, absTransMatHolder);
						ArrayList<String> flexCompFeatIdArr = this.contextRevisionCombinationFeatureIDArrMap.get(itemRev);
						if(flexCompFeatIdArr== null)
							flexCompFeatIdArr = new ArrayList<String>();
						ArrayList<String> paths = absTransMatHolder.getAllFlexCompFeatureIdPathList();
						Iterator<String> pathIter = paths.iterator();
						while(pathIter.hasNext())
						{
							String pathStr = pathIter.next();	
							if(!flexCompFeatIdArr.contains(pathStr))
								flexCompFeatIdArr.add(pathStr);
						}
						
						this.contextRevisionCombinationFeatureIDArrMap.put(itemRev,flexCompFeatIdArr);	
					}
					
				}
			}
			
		}
	}
	
	/**
	 * contextRevisions is a live view of the map's keys, so a revision added here is seen by later
	 * iterations and is not added twice.
	 */
	private void addAssemblyWithoutOverridesAsContextRev() throws CADPDMException
	{
		Set<ItemRevision> contextRevisions = this.contextRevisionCombinationFeatureIDArrMap.keySet();
		Iterator<OperationElement> iterator = this.combinationFeatureIDElementMap.values().iterator();
		while(iterator.hasNext())
		{
			OperationElement element = iterator.next();
			ItemRevision revision = SOAItemHelper.getExistingItemRev(element);
			if(SOABOMHelper.isBOMParent(element))
			{
				// Assemblies selected for save that have no overrides get an empty context entry
				if((element.isOperand())&&(!contextRevisions.contains(revision)))
				{
					this.contextRevisionCombinationFeatureIDArrMap.put(revision, new ArrayList<String>());
				}
			}
		}
	}

	
	/**
	 * Looks first for <default target dir>/PLMXML/<CAD name>/<base>.plmxml, then for the same
	 * layout under the CAD file's parent folder. The base is the CAD file's base name for a
	 * master, and the lower-cased CAD name otherwise. Returns null, after a debug log, if neither
	 * file exists.
	 */
	private PlmxmlReader readPLMXMLFile(OperationElement elem) throws FileNotFoundException,CADPDMException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		PlmxmlReader reader = null;
		File plmxmlDir = null;
		String baseName = elem.getCADFile().getBase();
	    if(!elem.isMaster())
	    	baseName = elem.getCADIdentifier().getCADName().toLowerCase();
	    File defaultDir = sm.getCADOperationHandler().getDefaultTargetDirectory();
	    String rootFilePath = defaultDir.getAbsolutePath();
	    rootFilePath = FileUtil.join(rootFilePath, "PLMXML", elem.getCADIdentifier().getCADName());
	    
	    String plmxmlFilePath = "";
	    // The separator follows the joined path: a backslash if it already contains one, otherwise
	    // a forward slash.
	    if(rootFilePath.indexOf("\\") != -1)
	    	plmxmlFilePath = rootFilePath.concat("\\").concat(baseName).concat(".plmxml");
	    else
	    	plmxmlFilePath = rootFilePath.concat("/").concat(baseName).concat(".plmxml");
	    	FileSanitizer fileSanitizer = new FileSanitizerImpl();
	    plmxmlDir = fileSanitizer.newFileLogError(plmxmlFilePath);
	    if (plmxmlDir == null || !plmxmlDir.exists())
	    {
	    	rootFilePath = elem.getCADFile().getParent();
	    	baseName = elem.getCADFile().getBase();
		    if(!elem.isMaster())
		    	baseName = elem.getCADIdentifier().getCADName().toLowerCase();
		    rootFilePath = FileUtil.join(rootFilePath, "PLMXML", elem.getCADIdentifier().getCADName());
		    plmxmlFilePath = "";
		    if(rootFilePath.indexOf("\\") != -1)
		    	plmxmlFilePath = rootFilePath.concat("\\").concat(baseName).concat(".plmxml");
		    else
		    	plmxmlFilePath = rootFilePath.concat("/").concat(baseName).concat(".plmxml");
	    }
	    plmxmlDir = fileSanitizer.newFileLogError(plmxmlFilePath);
    	if(plmxmlDir != null && plmxmlDir.exists())
    	{
    		LogHolder.debug("Reading plmxml file: "+ plmxmlFilePath);
    		reader = new PlmxmlReader();
    		reader.readPlmxml(plmxmlFilePath,null);
    	}
		else
			LogHolder.debug("plmxml File not found: "+ plmxmlFilePath);  
    	return reader;
	}
	
	/**
	 * These getters return the live maps, so a caller that changes them also changes this
	 * builder's results.
	 */
	public HashMap<String,OperationElement> getCombinationFeatureIDElementMap()
	{
		return combinationFeatureIDElementMap;
	}

	public HashMap<ItemRevision,HashMap<String,Dataset>> getContextRevisioninstIDJTMap()
	{
		return this.contextRevisioninstIDJTMap;
	}
	
	
	public HashMap<String,double[]> getInstIDMatrixMap()
	{
		return this.instIDMatrixMap;
	}
	
	public HashMap<ItemRevision,ArrayList<String>> getContextRevisionCombinationFeatureIDArrMap()
	{
		return this.contextRevisionCombinationFeatureIDArrMap;
	}

	public HashMap<ItemRevision,ArrayList<String>> getSuppressionFeatureIDArrMap()
    {   
        return this.suppressionFeatureIDArrMap;
    }

    public HashMap<ItemRevision,AbsoluteTransformationMatrixHolder> getItemRevToAbsTransMatrixHolders()
	{
		return itemRevToAbsTransMatrixHolders;
	}
	
	/**
	 * False means only the root revision's empty entry was built.
	 */
	public boolean isALFSaveEnabled()
	{
		return saveAlf;
	}

}
