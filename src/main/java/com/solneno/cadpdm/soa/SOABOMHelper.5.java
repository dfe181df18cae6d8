package com.solneno.cadpdm.soa;
import com.teamcenter.services.strong.cad.StructureManagementService;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.BOMWindow;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMView;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TransformationMatrix;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class SOABOMHelper
{

	/**
	 * Expand the top lines of BOM windows opened on the given items one level
	 * and collect their child BOM lines, skipping alternates and substitutes.
	 * 
	 * @return one list of child BOM lines per expanded top line, or
	 *         <code>null</code> if the item and rule counts differ
	 */
	private static ArrayList getBOMLines(Item[] it, RevisionRule[] rule, Map itemBomView) {
		LogHolder.log(2, "PERF: SOA Call starts - getBOMLines");
		ArrayList childBomLineList = new ArrayList();
		childBomLineList.clear();
		int length = 0;
		int ruleSize = 0;
		if (it != null && rule != null) {
			length = it.length;
			ruleSize = rule.length;
		}
		// If either array is null, both counts stay 0 and the mismatch check passes.
		if (length != ruleSize) {
			return null;
		}
		
		BOMLine[] topLines = new BOMLine[length];
		BOMWindow[] bmWin = createBOMWindows(it, rule, itemBomView);
        // The loop below runs over the windows actually returned. A window that is null or has no
        // loaded top line leaves a null entry in topLines.
        length = bmWin.length;
		for (int inx=0; inx<length; inx++) {
			if (bmWin[inx] != null){
                try {
                    // A top line that is not loaded stays null in topLines and is still passed to
                    // the expansion.
                    topLines[inx] = (BOMLine)bmWin[inx].get_top_line();
                }catch (NotLoadedException e) {
                    LogHolder.debug(e.getMessage());
                }                
			}
		}
        if (topLines != null){
            SOAServiceManager ssm = SOAServiceManagerHolder.get();
            StructureManagementService sms = ssm.getStructureManagementService();
            StructureManagement.ExpandPSOneLevelInfo pslevels = new StructureManagement.ExpandPSOneLevelInfo();
            StructureManagement.ExpandPSOneLevelPref pslevelsPref = new StructureManagement.ExpandPSOneLevelPref();
            pslevels.parentBomLines = topLines;
            pslevels.excludeFilter = "None";
            pslevelsPref.expItemRev = false;
            StructureManagement.ExpandPSOneLevelResponse response = null;
            
            // Service errors in the response are logged and not thrown. An exception from the call
            // itself still propagates after the finally block.
            try {
                response = sms.expandPSOneLevel(pslevels, pslevelsPref);
            }
            finally {
                if (response != null){
                    ServiceData sd = response.serviceData;
                    try {
                        SOAExceptionHelper.handleServiceError(sd);
                    }catch(SOAException e){
                        LogHolder.debug(e.getMessage());
                    }
                }
            }
            if (response != null){
            StructureManagement.ExpandPSOneLevelOutput[] output = response.output;
            StructureManagement.ExpandPSData[] childrenPSdata = null;
            int len=output.length;
            for (int iny=0; output != null && iny<len; iny++){
                childrenPSdata = output[iny].children;
                ArrayList childBomLines = new ArrayList();
                int childrenPSdataLength = childrenPSdata.length;
                for (int inx=0; inx<childrenPSdataLength; inx++){
                    try {
                        // A line with no revision or with a non-zero load state is skipped. If a
                        // property is not loaded, only a debug message is logged and the line
                        // stays a candidate.
                        if (childrenPSdata[inx].bomLine.get_bl_revision() == null
                                || childrenPSdata[inx].bomLine.get_bl_load_state() != 0){
                            continue;
                        }
                    } catch(NotLoadedException e) {
                        LogHolder.debug(e.getMessage());
                    }
                    String blAlternate = null;
                    try {
                        blAlternate = SOAModelManagerHelper.reflectGetProperty(childrenPSdata[inx].bomLine, "bl_substitute").getStringValue();
                    }catch (NotLoadedException e1) {
                        LogHolder.debug(e1.getMessage());
                    }                    
                    // A line with no bl_substitute value is kept. A value equal to Alternate or
                    // Substitute, in any letter case, drops the line.
                    if ((blAlternate != null && 
                            !blAlternate.equalsIgnoreCase("Alternate") && 
                            !blAlternate.equalsIgnoreCase("Substitute")) ||
                            blAlternate == null) {
                        childBomLines.add(childrenPSdata[inx].bomLine);
                    }
                }
                // One list is added per expansion output, even when it is empty, so callers get
                // one entry per expanded top line.
                if (childBomLines != null){
                    childBomLineList.add(childBomLines);                    
                }            
            }
            }            
        }
		LogHolder.log(2, "PERF: SOA Call ends - getBOMLines");
        // The windows are closed only after their lines have been read. The length here is the
        // number of windows created, not the number of items.
        if (length > 0){
            StructureManagementService sm = SOAServiceManagerHolder.get().getStructureManagementService();
            StructureManagement.CloseBOMWindowsResponse resp = sm.closeBOMWindows(bmWin);
            try{
                SOAExceptionHelper.handleServiceError(resp.serviceData);
            }catch (SOAException e){
                LogHolder.debug(e.getMessage());
            }
        }
		return childBomLineList;
	}

	/**
	 * Expand the top lines of BOM windows opened on the given item revisions
	 * one level and collect their child BOM lines, skipping alternates and
	 * substitutes.
	 * 
	 * @return one list of child BOM lines per expanded top line, or
	 *         <code>null</code> if the revision and rule counts differ
	 */
	private static ArrayList getBOMLines(ItemRevision[] ir, RevisionRule[] rule, Map itemRevBomView) {
		LogHolder.log(2, "PERF: SOA Call starts - getBOMLines");
		ArrayList childBomLineList = new ArrayList();
		childBomLineList.clear();
		int length = 0;
		int ruleSize = 0;
		if (ir != null && rule != null) {
			length = ir.length;
			ruleSize = rule.length;
            // The count check runs only when both arrays are present, because a null rule is
            // allowed here and selects the rule-free window creation below.
            if (length != ruleSize) {
                return null;
            }
		}
		
		BOMLine[] topLines = new BOMLine[length];
		BOMWindow[] bmWin = null;
		if (rule != null){
		    bmWin = createBOMWindows(ir, rule, itemRevBomView);
		}else{
		    bmWin = createBOMWindows(ir, itemRevBomView);
		}
        length = bmWin.length;
		for (int inx=0; inx<length; inx++) {
			if (bmWin[inx] != null){
                try {
                    // A top line that is not loaded stays null in topLines and is still passed to
                    // the expansion.
                    topLines[inx] = (BOMLine)bmWin[inx].get_top_line();
                }catch (NotLoadedException e) {
                    LogHolder.debug(e.getMessage());
                }                
			}
		}
        if (topLines != null){
            // Suppressed occurrences are shown and the revisions are refreshed before the
            // expansion, so the expansion sees the current structure.
            setBOMShowSuppOccsPref(bmWin, Boolean.TRUE.toString());
            SOAServiceManager ssm = SOAServiceManagerHolder.get();
            ssm.getSOARefreshManager().refresh(ir);
            StructureManagementService sms = ssm.getStructureManagementService();
            StructureManagement.ExpandPSOneLevelInfo pslevels = new StructureManagement.ExpandPSOneLevelInfo();
            StructureManagement.ExpandPSOneLevelPref pslevelsPref = new StructureManagement.ExpandPSOneLevelPref();
            pslevels.parentBomLines = topLines;
            pslevels.excludeFilter = "None";
            pslevelsPref.expItemRev = false;
            StructureManagement.ExpandPSOneLevelResponse response = null;
            
            try {
                response = sms.expandPSOneLevel(pslevels, pslevelsPref);
            }
            finally {
                if (response != null){
                    ServiceData sd = response.serviceData;
                    try {
                        SOAExceptionHelper.handleServiceError(sd);
                    }catch(SOAException e){
                        LogHolder.debug(e.getMessage());
                    }
                }
            }
            if (response != null){
                StructureManagement.ExpandPSOneLevelOutput[] output = response.output;
                StructureManagement.ExpandPSData[] childrenPSdata = null;
                int len=output.length;
                for (int iny=0; output != null && iny<len; iny++){
                    childrenPSdata = output[iny].children;
                    ArrayList childBomLines = new ArrayList();
                    int childrenPSdataLength = childrenPSdata.length;
                    for (int inx=0; inx<childrenPSdataLength; inx++){
                        try {
                            // A child is dropped only when it has a revision, its load state is
                            // non-zero, and an existing item is found for that revision. In every
                            // other case it stays a candidate.
                            ModelObject rev = childrenPSdata[inx].bomLine.get_bl_revision();
                            if (rev != null){
                            if(childrenPSdata[inx].bomLine.get_bl_load_state() != 0){
                            if (rev instanceof ItemRevision){
                                try {
                                    Item item = SOAItemHelper.getExistingItem((ItemRevision)rev);
                                    if (item != null){
                                        continue;
                                    }
                                } catch(CADPDMException e) {
                                    LogHolder.debug(e.getMessage());
                                }                                
                            }}}
                        } catch(NotLoadedException e) {
                            LogHolder.debug(e.getMessage());
                        }
                        String blAlternate = null;
                        try {
                            blAlternate = SOAModelManagerHelper.reflectGetProperty(childrenPSdata[inx].bomLine, "bl_substitute").getStringValue();
                        }catch (NotLoadedException e1) {
                            LogHolder.debug(e1.getMessage());
                        }                    
                        if ((blAlternate != null && 
                                !blAlternate.equalsIgnoreCase("Alternate") && 
                                !blAlternate.equalsIgnoreCase("Substitute")) ||
                                blAlternate == null) {
                            childBomLines.add(childrenPSdata[inx].bomLine);
                        }                        
                    }
                    if (childBomLines != null){
                        childBomLineList.add(childBomLines);                    
                    }            
                }
            }            
        }
		LogHolder.log(2, "PERF: SOA Call ends - getBOMLines");
        if (length > 0){
            StructureManagementService sm = SOAServiceManagerHolder.get().getStructureManagementService();
            StructureManagement.CloseBOMWindowsResponse resp = sm.closeBOMWindows(bmWin);
            try{
                SOAExceptionHelper.handleServiceError(resp.serviceData);
            }catch(SOAException e){
                LogHolder.debug(e.getMessage());
            }
        }
		return childBomLineList;
	}

	/**
	 * Return the display string of the first child element reached through the
	 * relations held in the map, or the empty string if nothing is found.
	 * 
	 * @return the display string of the first child element found
	 */
	private static String getItemDisplayName(HashMap dataSetRelationsMap, OperationCollection bOC,
			StringBuffer itemID)
			throws CADPDMException {
		Object key;
		OperationElement childElem;
		CADIdentifier childID;
		HashSet relations;
		Iterator itr;
		String value = "";
		CADRelation rel;
		// The first related child found is returned. The map's iteration order decides which one
		// that is, so with several candidates the choice is not fixed.
		Iterator keys = dataSetRelationsMap.keySet().iterator();
		while (keys.hasNext()) {
			key = keys.next();
			relations = (HashSet) dataSetRelationsMap.get(key);
			itr = relations.iterator();
			while (itr.hasNext()) {
				rel = (CADRelation) itr.next();
				// Null relations are skipped, and so are children absent from the collection.
				if (rel != null) {
					childID = rel.getChild();
					childElem = bOC.get(childID);
					if (childElem != null) {
						value = ((OperationElement) childElem).toPDMDisplayString();
						return value;
					}
				}
			}
		}
		// Returns the empty string when no relation leads to an element in the collection.
		return value;
	}

	/**
	 * Add the dependencies of the given element to the collector.
	 * 
	 * @param ec
	 *			 the collector
	 * @param elem
	 *			 the element
	 * @param view
	 *			 the BOM view
	 * @param rule
	 *			 the CAD revision rule
	 * @return the result of adding the dependencies of the top line
	 */
	public static boolean addDependencies(SOAElementCollector ec, OperationElement elem, String view,
			RevisionRuleHelper rule)
			throws CADPDMException {
		boolean result = false;
		LogHolder.entering("SOABOMHelper.addDependencies");
		ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
		// An element revised by copy has no existing revision yet, so its old revision supplies
		// the structure.
		if (rev == null && SOAItemHelper.isRevisedByCopy(elem)) {
			rev = SOAItemHelper.getOldItemRev(elem);
		}
		if (rev == null) {
			// Every element passed here must resolve to a revision.
			throw new ProgrammerException("Revision not in " + elem);
		}
		PSBOMViewRevision bvr = getBOMViewRevision(rev, view);
		// With no BOM view revision of the given view type there is nothing to expand, and the
		// result is false.
		if (bvr == null) {
			LogHolder.exiting("SOABOMHelper.addDependencies");
			return false;
		}
		PSBOMView bomView = getBOMView(bvr);
		boolean precise = isPrecise(bvr);
		boolean treatAsImprecise = false;
		OperationCollection c = ec.getOperationCollection();
		if (c instanceof SOACheckOutCollection) {
			treatAsImprecise = ((SOACheckOutCollection) c).getSOARevConfiguration()
					.isPreciseTreatedAsImprecise();
		}
		BOMLine topLine = null;
		// The && binds tighter than the ||, so this branch covers an imprecise view and a precise
		// view treated as imprecise. It opens the window on the item under the revision rule
		// instead of on the fixed revision.
		if (precise && treatAsImprecise || !precise) {
			Item item = null;
            try {
                // If the item is not loaded, item and bomView are left at whatever they held, and
                // the window is still requested.
                SOAModelManagerHelper.assertPropertyLoaded(rev, "items_tag");
                item = rev.get_items_tag();             
                bomView = getBOMView(item, view);
            } catch (NotLoadedException e) {
                LogHolder.debug(e.getMessage());
            }
			BOMWindow bmWindow = createBOMWindow(item, rule.getRule(), bomView);
			if (bmWindow != null){
                try {
                    topLine = (BOMLine)bmWindow.get_top_line();
                }catch (NotLoadedException e) {
                    LogHolder.debug(e.getMessage());
                }                
			}
		}
        else
            if (precise && !treatAsImprecise) {
                // The window is opened on the fixed revision, so precise occurrences are not
                // re-resolved by the rule.
                BOMWindow bmWindow = createBOMWindow(rev, bomView);
                if (bmWindow != null){
                    try {
                        topLine = (BOMLine)bmWindow.get_top_line();
                    }catch (NotLoadedException e) {
                        LogHolder.debug(e.getMessage());
                    }                
                }
		}
		result = addDependencies(ec, elem, topLine, rule, precise, view);
		LogHolder.exiting("SOABOMHelper.addDependencies");
		return result;
	}

	/**
	 * Add the dependencies of the given elements to the collector.
	 * 
	 * @param ec
	 *			 the collector
	 * @param elems
	 *			 the elements
	 * @param view
	 *			 the BOM view
	 * @param rule
	 *			 the CAD revision rule
	 * @return <code>true</code> if adding the dependencies of any element succeeded
	 */
	public static boolean addDependencies(SOAElementCollector ec, Collection elems, String view,
			RevisionRuleHelper rule)
			throws CADPDMException {
		boolean result = false;
		boolean myResult = false;
		LogHolder.entering("SOABOMHelper.addDependencies");
		Iterator iter = elems.iterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
			myResult = addDependencies(ec, elem, view, rule);
			// Once any element has returned true the result stays true, and later false results do
			// not reset it.
			if (!result) {
				result = myResult;
			}
		}
		return result;
	}

	/**
	 * Add the dependencies of the top line.
	 * 
	 * @param ec
	 *			 the collector
	 * @param elem
	 *			 the element
	 * @param bomLine
	 *			 the top line
	 * @param rule
	 *			 the CAD revision rule
	 * @param precise
	 *			 <code>true</code> if the BOM is precise
	 * @param viewType
	 *			 the BOM view type
	 * @return the result of adding the last dependency
	 */
	public static boolean addDependencies(SOAElementCollector ec, OperationElement elem, BOMLine bomLine,
			RevisionRuleHelper rule, boolean precise, String viewType)
			throws CADPDMException {
		boolean result = false;
		LogHolder.entering("addDependencies");
		boolean treatAsImprecise = false;
		OperationCollection c = ec.getOperationCollection();
		if (c instanceof SOACheckOutCollection) {
			treatAsImprecise = ((SOACheckOutCollection) c).getSOARevConfiguration()
					.isPreciseTreatedAsImprecise();
		}
		Map itemRevBomView = new HashMap();
		ArrayList bomlinesArr = new ArrayList();
		// Same grouping as the single-element overload: an imprecise view expands by item, and a
		// precise view treated as imprecise expands by revision with the rule. Only the branch
		// below expands the fixed revision with no rule.
		if (precise && treatAsImprecise || !precise) {
			Item[] items = new Item[1];
			Map itemBomView = new HashMap();
			RevisionRule[] revRules = new RevisionRule[1];
			try {
				// If the item or its line is not loaded, items[0] may stay null, and it is still
				// passed on to getBOMLines.
				items[0] = (Item)bomLine.get_bl_item();
				itemBomView.put(items[0], getBOMView(items[0], viewType));
			}catch (NotLoadedException e) {
                LogHolder.debug(e.getMessage());
            }                
			revRules[0] = rule.getRule();
			if (!precise) {
				bomlinesArr = getBOMLines(items, revRules, itemBomView);
			}
            else
                if (precise && treatAsImprecise) {
                    ItemRevision[] irs = new ItemRevision[1];
                    try {
                        irs[0] = (ItemRevision)bomLine.get_bl_revision();
                        itemRevBomView.put(irs[0], getBOMView(irs[0], viewType));
                    }catch (NotLoadedException e) {
                        LogHolder.debug(e.getMessage());
                    }
                    bomlinesArr = getBOMLines(irs, revRules, itemRevBomView);
                }
		}
        else
            if (precise && !treatAsImprecise) {
                ItemRevision[] irs = new ItemRevision[1];
                try {
                    irs[0] = (ItemRevision)bomLine.get_bl_revision();
                    itemRevBomView.put(irs[0], getBOMView(irs[0], viewType));
                }catch (NotLoadedException e) {
                    LogHolder.debug(e.getMessage());
                }
                // A null rule array makes getBOMLines skip its count check and open windows on the
                // revisions without a rule.
                bomlinesArr = getBOMLines(irs, null, itemRevBomView);
            }
		for (int inx=0; inx<bomlinesArr.size(); inx++){
            ArrayList bomlines = (ArrayList)bomlinesArr.get(inx);
            for (int iny=0; iny<bomlines.size(); iny++){
                BOMLine childLine =(BOMLine)bomlines.get(iny);
                ModelObject[] mo = null;
                try {
                    mo = childLine.get_bl_packed_lines();
                }catch (NotLoadedException e) {
                    LogHolder.debug(e.getMessage());
                }                
                // The packed lines are appended to the list being walked, and the loop bound is
                // read again on every pass, so each packed line is visited and given its own
                // dependency later in this same loop.
                for (int inz=0; mo != null && inz<mo.length; inz++){
                    bomlines.add((BOMLine)mo[inz]);
                }
                // The result keeps only the last child's outcome, so an earlier true can be
                // overwritten by a later false.
                result = addDependency(ec, elem, childLine, rule, precise);
            }        
        }
		return result;
	}

	/**
	 * Add a dependency.
	 * 
	 * @param ec
	 *			 the collector
	 * @param elem
	 *			 the element
	 * @param precise
	 *			 <code>true</code> if the BOM is precise
	 */
	private static boolean addDependency(SOAElementCollector ec, OperationElement elem, BOMLine bomLine,
			RevisionRuleHelper rule, boolean precise)
			throws CADPDMException {
		// The result starts true and only the assembly-without-datasets branch below can set it
		// false.
		boolean result = true;
		ModelObject[] datasets;
		String reason;
		Dataset ds;
		Item childItem;
		ItemRevision childRev = getItemRevision(bomLine);
		if (childRev != null) {
			childItem = SOAItemHelper.getExistingItem(childRev);
			try {
				reason = SOAModelManagerHelper.reflectGetProperty(bomLine, "bl_config_string").getStringValue(); 
			} catch (NotLoadedException e) {
				LogHolder.debug("Cannot determine how revision configured: ", e);
				LogHolder.log(3, e);
				// If the line's configuration string is not loaded, the rule's text is used as the
				// reason instead.
				reason = rule.toString();
			}
			LogHolder.debug(childRev, " is an item revision on which ", elem, " depends via ",
					precise ? "a precise BOM" : "an imprecise BOM", ", rule is ", reason);
			datasets = SOADatasetHelper.getCADDatasets(childRev);
			for (int inx=0; inx<datasets.length; inx++){
				ds = (Dataset)datasets[inx];
				if (childRev != null) {
					if (ec.add(elem, 0, reason, childItem, childRev, ds, null, bomLine)) {
						result = true;
					}
				}
			}
            ServiceManager sm = ServiceManagerHolder.get();
            SOAConfig icfg = (SOAConfig)sm.getConfig();
            // When a child revision has no CAD datasets, it is still added with a null dataset,
            // but only if it has a BOM view revision of the default assembly view type.
            if (icfg.getCheckoutEnableDIC() && datasets.length == 0){
                SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
                CADType cadType = sm.getCADOperationHandler().getCADHelper().getAssemblyCADType();
                String view = tm.getDefaultBOMViewType(cadType);
                PSBOMViewRevision bvr = getBOMViewRevision(childRev, view);
                if (bvr != null){
                    ds = null;
                    result = ec.add(elem, 0, reason, childItem, childRev, ds, null, bomLine);                
                }
            }
		}
		return result;
	}

	/**
	 * Indicate whether a BOM view revision is precise.
	 * 
	 * @param bvr
	 *			 the BOM view revision
	 * @return <code>true</code> if the view is precise
	 */
	public static boolean isPrecise(PSBOMViewRevision bvr) throws CADPDMException {
	    try {
            SOAModelManagerHelper.assertPropertyLoaded(bvr, "is_precise");
            // Any non-zero value counts as precise. An unloaded flag is logged and treated as
            // imprecise.
            return (bvr.get_is_precise() != 0);
	    } catch (NotLoadedException e) {
	        LogHolder.debug(e.getMessage());
            return false;
	    }	    
	}

	/**
	 * Return the Transformation Matrix associated with the bomLine.
	 * 
	 * @param bomLine
	 *			 the bomLine
	 * @return TransformationMatrix matrix associated with bomLine
	 */
	public static TransformationMatrix getTransformationMatrix(BOMLine bomLine) throws CADPDMException {
		TransformationMatrix matrix = null;
		try {
		    String coefficients = bomLine.get_bl_plmxml_occ_xform();
		    matrix = getTransformationMatrix(coefficients);                
		}catch(NotLoadedException e){
			// Unlike most lookups in this class, an unloaded transform is an error rather than a
			// logged skip.
			throw new PDMException("Cannot get matrix from BOMLine", e);
		}
		return matrix;
	}
	
	
	/**
	 * Return the Transformation Matrix associated with the occurrence coefficients.
	 * 
	 * @param coefficients
	 * 
	 * @return TransformationMatrix matrix  
	 */
	public static TransformationMatrix getTransformationMatrix(String coefficients) {
		TransformationMatrix matrix = null;
	
		// An empty or missing coefficient string yields null, not an identity matrix.
		if (ObjectUtil.isEmpty(coefficients) == false) {
			try {
				// The string holds up to 16 space-separated numbers for a 4 by 4 matrix. Fewer
				// tokens leave the remaining entries at 0.0. For example, "1 0 0 0 0 1 0 0 0 0 1 0
				// 5 6 7 1" fills all 16 entries.
				double[] matrixValues = new double[16];
				StringTokenizer st = new StringTokenizer(coefficients, " ");
				int i = 0;
				while (st.hasMoreTokens()) {
					matrixValues[i] = Double.parseDouble(st.nextToken());
					++i;
				}
				matrix = new TransformationMatrix(matrixValues);
			} catch (NumberFormatException e) {
			}
		}
		return matrix;
	}
	
	/**
	 * Return the reason associated with the BOMLine.
	 * 
	 * @param bl
	 *			 the BOMLine
	 * @return String reason associated with the BOMLine
	 */
	public static String getBOMLineReason(BOMLine bl) throws CADPDMException {
		String result = null;
		try {
			result = bl.get_bl_config_string();
		}catch(NotLoadedException e) {
			// An unloaded configuration string is raised as an error here, whereas addDependency
			// falls back to the rule text.
			throw new PDMException("BOMLine not loaded", e);
		}         
		return result;
	}

}
