package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.MasterNotFoundException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.filters.SuppressedFilterCondition;
import com.solneno.cadpdm.iman.filters.IManImpliedDependencyFilterCondition;
import com.solneno.cadpdm.soa.filters.SOABOMFilterCondition;
import com.solneno.cadpdm.soa.ipro.IProHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Collects the dependencies of the elements held by the shared element collector, one relation
 * level at a time. Each level expands the BOM, when that applies, and then the GRM relations. It
 * then filters the results, and the newly added elements become the parents of the next level.
 * Several fields are static, so their values are shared by all instances and kept between runs.
 */
public class SOADependencyCollector implements InterruptibleOperation,
        InterruptibleOperationHelper.HierarchicalTraversalOperation {
    protected static SOAElementCollector _ec = null;
    private static boolean _isPartFamily = false;
    private Collection _parents = null;
    protected Collection _newElements = new ArrayList();
    private boolean _includeDrawingDuringGRMExpansion = true;
    private static Collection _drwAsRoots = new ArrayList();
    private static HashMap _bomDependenciesMap = new HashMap();
    private static ArrayList _excludedParents = new ArrayList();
    private boolean _useBOMPlusGRM = true;
    private boolean _useGRMOnly = true;
    private SynchronizationHandler.IncludeDrawingTypes _drwTypes = SynchronizationHandler.IncludeDrawingTypes.ALL_DRAWINGS;
    private boolean _otherNotRedundant = false;
    private boolean _bomConditionPresent = false;
    private boolean _includeDrawings = false;
    private static boolean _syncBOMAction = false;
    public static boolean _noRevRule = false;
    public static boolean _isGRM = false;
    private HashMap _configuredChildren = new HashMap();
    protected boolean _withLevelsSetAllRelsAtLastLevel = true;
    private Map _revisionObtainedfromBOMExpnsion = null;

    /**
     * Walks the levels starting from _parents and returns true if any level added an element or
     * relation. A negative levelLimit means no level limit; a value of -1 also skips the per-level
     * drawing pass and the last-level master step. With CheckOutDependenciesContinueAfterError set
     * to ALWAYS, loader errors are collected in pendingException instead of being thrown.
     */
    private boolean doDependencyCollection(int levelLimit, boolean includeDrawings,
                                           boolean usePreciseRevForFirstLevel)
            throws CADPDMException, UserCancelException, UserPauseException {
        boolean result = false;

        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();

        // May need to ignore errors during check out.
        boolean ignoreError = (sm.getConfig().getCheckOutDependenciesContinueAfterError() ==
                Approval.ALWAYS);

        // Keep track of loader exceptions.
        CADPDMException pendingException = null;

        CheckOutCollection c = (CheckOutCollection) _ec.getOperationCollection();

        // The revision rule comes from the revision configuration of the collection;
        // stop if a named rule cannot be found.
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        String ruleName = ((SOACheckOutCollection) c).getSOARevConfiguration().getRevisionRuleName();
        RevisionRule rule = ssm.getSOARevisionRuleManager().getRevisionRule(ruleName);
        // A missing rule name goes on with a null rule. Only a rule that is named but not found
        // stops the collection, and it reports this through the static _noRevRule flag.
        if (ruleName != null && rule == null) {
            _noRevRule = true;
            return false;
        }

        String[] allDatasetTypes = sm.getTypeMap().toPDMStringArray();

        // Dataset types used for the BOM expansion.
        String[] bomDatasetTypes = SOADatasetHelper.toDatasetTypes(
                ssm.getSOATypeMap().getViewCADTypes());

        // Preprocess setup.
        OperationElementFilterList f = c.getFilter();
        boolean impliedDependencies = IManImpliedDependencyFilterCondition.isImpliedAllowed(f);
        boolean impliedRoot = IManImpliedDependencyFilterCondition.isImpliedRootAllowed(f);
        boolean suppressedFilterOn = SuppressedFilterCondition.isSuppressedConditionPresent(f);
        _bomConditionPresent = SOABOMFilterCondition.isBOMConditionPresent(f);

        HashMap unConfiguredMap = new HashMap();
        SOABOMArrangementLoader previousArrangementLoader = null;
        RevisionRule ruleToUse = null;
        // The loop ends when no parents are left or the level limit is reached. With levelLimit 2,
        // levels 0 and 1 run. The obsolete reprocessing below can reset relLevel, so the count
        // starts over.
        for (int relLevel = 0; (!ObjectUtil.isEmpty(_parents) &&
                ((levelLimit < 0) || (relLevel < levelLimit))); relLevel++) {
            // The first level may use the precise revision rule.
            if (relLevel == 0 && usePreciseRevForFirstLevel)
                ruleToUse = ssm.getSOARevisionRuleManager().getPreciseRevisionRule();
            else
                ruleToUse = rule;
            om.handleInterrupt();

            LogHolder.debug("Looking for dependencies at level ", LogHolder.wrap(relLevel));

            // Don't track obsolete parents twice.
            clearObsoleteFlag();

            Config cfg = sm.getConfig();
            String arrangement = null;
            // A CAD arrangement forces BOM plus GRM expansion. Because of this, the iPRO split
            // below is skipped, since it only runs when _useBOMPlusGRM is false.
            if (sm.getCADOperationHandler().hasCADArrangement(c)) {
                arrangement = sm.getCADOperationHandler().getCADArrangementName(c);
                _useBOMPlusGRM = true;
                _useGRMOnly = false;
            }

            Collection iPROParents = new ArrayList();
            Collection remaining = new ArrayList();

            // Separate any iPRO elements from the other parents.
            boolean iproCompatibility = cfg.getIProCompatibility();
            boolean iproCompatibilityLimited = cfg.getIProCompatibilityLimited();
            if ((iproCompatibility || iproCompatibilityLimited) && !_useBOMPlusGRM) {
                Iterator iter = _parents.iterator();
                while (iter.hasNext()) {
                    OperationElement elem = (OperationElement) iter.next();
                    if (IProHelper.isIPro(elem)) {
                        LogHolder.debug(elem, " is IPRO data");
                        iPROParents.add(elem);

                    } else {
                        remaining.add(elem);
                    }
                }
            }

            verifyIsPartFamily(_parents);

            // Flag a single root that has a legacy dependency relation.
            SOABOMLoader.setIsSingleRootWithLegacyRelation(false);
            // The static single-root flag is reset on every level and set again only at level 0
            // outside SWIM. It is set only when exactly one root has a legacy dependency relation.
            if (!sm.isSwim() && relLevel == 0) // start from root
            {
                if (_parents.size() == 1) // only one root
                {
                    if (getElementsWithLegacyDependencyRel(_parents).size() > 0) {
                        SOABOMLoader.setIsSingleRootWithLegacyRelation(true);
                    }
                }
            }

            SOABOMLoader.setIsOpenPlusBOMCondition(_useBOMPlusGRM);

            boolean applyRule = false;
            applyRule = _ec.isPreciseTreatedAsImprecise();

            Collection obsoleteElemsFromPreviousLevel = getObsoleteElements();

            // Expand the BOM when BOM plus GRM is used or iPRO parents exist.
            if (_useBOMPlusGRM || (iPROParents.size() > 0)) {
                // Load the iPRO elements with one loader; the remaining
                // parents are added back afterwards.
                if (iPROParents.size() > 0) {
                    // The loader sees only the iPRO parents. The non-iPRO parents kept in
                    // remaining are appended to _parents after the load, so the GRM step below
                    // sees all of them again.
                    _parents = iPROParents;
                }

                SOABOMLoader loader = null;
                try {
                    if (_revisionObtainedfromBOMExpnsion == null) {
                        _revisionObtainedfromBOMExpnsion = new HashMap();
                    }
                    loader = new SOABOMLoader(_parents, arrangement, ruleToUse, applyRule,
                            ignoreError, previousArrangementLoader, _revisionObtainedfromBOMExpnsion);
                    // Only the first level starts without a previous BOM line response.
                    if (relLevel == 0) {
                        loader.setbomLineResp(null);
                    }
                    loader.load(levelLimit);
                    // The arrangement loader of this level is handed to the next level's loader.
                    previousArrangementLoader = loader.getcurrentArrangementLoader();
                    // These collector flags apply only while the BOM children are added. The
                    // finally block resets them even when the load fails.
                    _ec.setRedundantRelationAllowed(true);
                    _ec.setRedundantRelationSkipResolver(false);
                    _ec.setAssemblyComponent(true);
                    Collection childData = loader.getChildHolderCollection();

                    // NX data integration.
                    if (((SOAConfig) cfg).getCheckoutEnableDIC()) {
                        findNXData(childData);
                    }

                    if (_bomConditionPresent) {
                        addBOMDependenciesSet(childData);
                    }

                    if ((_useBOMPlusGRM || iPROParents.size() > 0) &&
                            addExplicitDependencies(childData, bomDatasetTypes, ignoreError, true,
                                    obsoleteElemsFromPreviousLevel)) {
                        result = true;
                    }

                    // Mark root assemblies as assembly components.
                    if (_ec.getOperationCollection().getSize() >= 1 &&
                            ((!_syncBOMAction) || _useBOMPlusGRM)) {
                        Iterator iter = _ec.getOperationCollection().getIteratorRootOnly();
                        while (iter.hasNext()) {
                            OperationElement elem = (OperationElement) iter.next();
                            String type = elem.getCADIdentifier().getCADType().getString();
                            if ((type.equals("ASM") || type.equalsIgnoreCase("sldasm")) &&
                                    !((SOAOperationElement) elem).isAssemblyComponent()) {
                                ((SOAOperationElement) elem).setAssemblyComponent(true);
                            }
                        }
                    }

                    // Add the non-iPRO parents back after the load.
                    if (iPROParents.size() > 0) {
                        iPROParents = new ArrayList();
                        if (remaining.size() > 0) {
                            Iterator iter = remaining.iterator();
                            while (iter.hasNext()) {
                                _parents.add((OperationElement) iter.next());
                            }
                        }
                    }
                } catch (CADPDMException e) {
                    // Continue on error if errors are ignored.
                    if (!ignoreError) {
                        LogHolder.debug("Stop collecting dependencies");
                        throw e; // rethrow.
                    } else {
                        LogHolder.debug("Continue collecting dependencies");

                        // The first error is kept, and later errors are attached to it so that
                        // none are lost while collection goes on.
                        if (pendingException == null) {
                            pendingException = e;
                        } else {
                            pendingException.addException(e);
                        }
                    }
                } finally {
                    _ec.setRedundantRelationAllowed(false);
                    _ec.setRedundantRelationSkipResolver(true);
                    _ec.setAssemblyComponent(false);
                    if (loader != null) {
                        // BOM windows are closed on both success and failure.
                        loader.closeBOMWindows();
                    }
                }
            }

            if (_syncBOMAction) {
                checkBOMDependencies(_parents);
            }

            // GRM expansion.
            try {
                DependencyLoader loader = new DependencyLoader(_parents, ruleToUse,
                        _ec.isPreciseTreatedAsImprecise(),
                        _ec.isPreciseTreatedAsImpreciseMaster(), ignoreError,
                        _bomConditionPresent,
                        _drwTypes,
                        _revisionObtainedfromBOMExpnsion);
                // Parents are loaded only on the first level, and only when implied dependencies
                // are allowed for all elements or for roots.
                if ((relLevel == 0) && (impliedDependencies || impliedRoot)) {
                    loader.loadParents();
                }

                if (includeDrawings) {
                    loader.loadAllDrawings(_parents);
                }
                // The static _isGRM flag marks the span in which GRM children are loaded and
                // added.
                _isGRM = true;
                loader.load();
                // The redundant relation permission granted by the BOM step is revoked after the
                // GRM load for part families or when other relations are not redundant. The part
                // family flag is then cleared for the next level.
                if (_otherNotRedundant || _isPartFamily) {
                    _ec.setRedundantRelationAllowed(false);
                }

                _isPartFamily = false;

                Collection childData = loader.getChildHolderCollection();
                if (addExplicitDependencies(childData, allDatasetTypes, ignoreError, false,
                        obsoleteElemsFromPreviousLevel)) {
                    result = true;
                }
                _isGRM = false;

                // Load the drawings of newly added elements.
                if (levelLimit != -1) {
                    // Drawings of the elements added on this level are loaded here only for a
                    // limited level count.
                    if (includeDrawings && (!ObjectUtil.isEmpty(_newElements))) {
                        loader.loadAllDrawings(_newElements);
                    }
                }

                // Recheck for implied relations once the GRM call has
                // been executed.
                Iterator elemIter = _parents.iterator();
                while (elemIter.hasNext()) {
                    OperationElement elem = (OperationElement) elemIter.next();
                    boolean isRoot = c.containsRoot(elem.getCADIdentifier());
                    if (impliedDependencies || (impliedRoot && isRoot)) {
                        ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
                        if (rev == null) {
                            throw new PDMException(elem + " has no item revision");
                        }

                        String reason = ((SOAInfo) elem.getPDMInfo()).getItemRevisionReason();
                        // Drawings are excluded during this add unless GRM expansion includes
                        // them. The flag is reset straight after the add.
                        _ec.setExcludeDrawing(!_includeDrawingDuringGRMExpansion);
                        if (_ec.add(null, rev, reason)) {
                            result = true;
                        }
                        _ec.setExcludeDrawing(false);
                    }
                }
            } catch (CADPDMException e) {
                // Continue on error if errors are ignored.
                if (!ignoreError) {
                    LogHolder.debug("Stop collecting dependencies");
                    throw e; // rethrow.
                } else {
                    LogHolder.debug("Continue collecting dependencies");

                    if (pendingException == null) {
                        pendingException = e;
                    } else {
                        pendingException.addException(e);
                    }
                }
            }

            HashMap templateAssociationMap = new HashMap();
            Iterator elemIter = _parents.iterator();
            while (elemIter.hasNext()) {
                OperationElement elem = (OperationElement) elemIter.next();
                if (isTemplateEnabled(elem)) {
                }

                // DirectModel elements are derived from JT.
                if (elem.getPDMInfo().getPDMType().toString().equalsIgnoreCase("DirectModel")) {
                    elem.setModelFromJT(true);
                }
                elem.setAllRelations(true);
            }

            // Remove new elements excluded by the BOM arrangement.
            elemIter = _parents.iterator();
            while (elemIter.hasNext()) {
                OperationElement parent = (OperationElement) elemIter.next();
                // The exclusion map is a static field of SOABOMLoader, filled by the BOM load.
                HashMap parentChildBLMap = SOABOMLoader._parentChildMap;
                SOABOMLoader.ArrangementExclusionBOMLines bomExclusionForParent = null;
                if (parentChildBLMap != null) {
                    bomExclusionForParent = (SOABOMLoader.ArrangementExclusionBOMLines) parentChildBLMap.get(parent);
                    if (bomExclusionForParent != null) {
                        CADRelation[] cRels = parent.getRelations();
                        ItemRevision childIR = null;
                        for (int inx = 0; inx < cRels.length; inx++) {
                            CADIdentifier cid = cRels[inx].getChild();
                            CADOccIdentifier coid = cRels[inx].getCADOccIdentifier();
                            OperationElement cChild = c.get(cid);
                            SOABOMLine relSoaBomLine = ((SOARelation) cRels[inx]).getSOABOMLine();
                            // Only relations that did not come from a BOM line are checked against
                            // the arrangement exclusions.
                            if (cChild != null && relSoaBomLine == null) {
                                childIR = SOAItemHelper.getExistingItemRev(cChild);
                                // A null occurrence id is still matched when the
                                // item revision is present.
                                if (coid == null && childIR == null)
                                    continue;
                                SOABOMLine unConfigBomline = bomExclusionForParent.getMatchingBomline(coid, childIR);
                                if (unConfigBomline != null) {
                                    // Only children added on this level are dropped. Elements that
                                    // were already in the collection keep their place.
                                    if (_newElements.contains(cChild)) {
                                        LogHolder.debug("Arrangement filtered:" + cChild);
                                        parent.removeRelation(cRels[inx]);
                                        c.remove(cid);
                                        _newElements.remove(cChild);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // If the filter BOM is selected.
            if (_bomConditionPresent && (!suppressedFilterOn)) {
                // suppressed component filtering
                LogHolder.debug("START:Filtering the suppressed components from the collection");

                // With GRM, start from the parents that are not children of
                // other parents. The value is also used in the child handling below.
                boolean isSendFromPSEOrActiveWorkspace = c.getDependencyAction().isAddGRM();
                Collection newParents = new ArrayList();
                if (isSendFromPSEOrActiveWorkspace) {
                    ArrayList actualParents = new ArrayList();
                    ArrayList actualChildren = new ArrayList();

                    Iterator iter = _parents.iterator();
                    while (iter.hasNext()) {
                        OperationElement elem = (OperationElement) iter.next();
                        if (!actualParents.contains(elem)) {
                            actualParents.add(elem);
                        }

                        CADRelation[] cRels = elem.getRelations();
                        for (int inx = 0; inx < cRels.length; inx++) {
                            if (!actualChildren.contains(cRels[inx].getChild())) {
                                actualChildren.add(cRels[inx].getChild());
                            }
                        }
                    }

                    for (int inx = 0; inx < actualParents.size(); inx++) {
                        OperationElement parent = (OperationElement) actualParents.get(inx);
                        if (!actualChildren.contains(parent.getCADIdentifier())) {
                            newParents.add(parent);
                        }
                    }
                }

                if (newParents.size() > 0) {
                    elemIter = newParents.iterator();
                } else {
                    elemIter = _parents.iterator();
                }

                while (elemIter.hasNext()) {
                    OperationElement elem = (OperationElement) elemIter.next();

                    CADRelation[] childRels = elem.getRelations();

                    for (int supp = 0; supp < childRels.length; supp++) {
                        CADRelation childRel = childRels[supp];
                        CADIdentifier cid = childRel.getChild();
                        OperationElement cChild = c.get(cid);
                        // The visited list for recursive suppression starts empty for each
                        // relation.
                        ArrayList suppCompleted = new ArrayList();
                        if (childRel.isSuppressed()) {
                            suppCompleted.add(cChild);
                            unConfiguredMap.put(cid, cid);
                            if (cChild != null)
                                setRecursiveSuppress(cChild, unConfiguredMap, suppCompleted);
                        } else {
                            _configuredChildren.put(childRel.getChild(), childRel.getChild());

                            // The unsuppressed descendants of a configured child
                            // are configured as well.
                            ArrayList localChildElems = new ArrayList();
                            ArrayList processedElems = new ArrayList();
                            if (cChild != null) {
                                localChildElems.add(cChild);
                                processedElems.add(cChild);
                                // A breadth-first walk of the unsuppressed descendants.
                                // processedElems keeps each element from being queued twice, so
                                // cycles end.
                                do {
                                    cChild = (OperationElement) localChildElems.get(0);
                                    CADRelation[] rels = cChild.getRelations();

                                    OperationElement element = null;
                                    for (int ins = 0; ins < rels.length; ins++) {
                                        element = c.get(rels[ins].getChild());
                                        if (!rels[ins].isSuppressed()) {
                                            _configuredChildren.put(rels[ins].getChild(), rels[ins].getChild());
                                            if (element != null && !processedElems.contains(element)) {
                                                localChildElems.add(element);
                                                processedElems.add(element);
                                            }
                                        }
                                    }
                                    localChildElems.remove(cChild);
                                } while (localChildElems.size() > 0);
                            }
                        }
                    }

                    // An element whose master is not found is removed together
                    // with its unconfigured children.
                    CADIdentifier masterCADID = elem.getMasterDependency();
                    if (masterCADID != null) {
                        try {
                            // getMaster throws when the master is not in the collection. In that
                            // case the element and its children that are not configured are
                            // removed.
                            c.getMaster(elem);
                        } catch (MasterNotFoundException ex) {
                            c.remove(elem.getCADIdentifier());
                            CADRelation[] parentRels = elem.getRelations();
                            for (int supp = 0; supp < parentRels.length; supp++) {
                                CADRelation parentRel = parentRels[supp];
                                OperationElement elm = c.get(parentRel.getChild());
                                // Keys and values of _configuredChildren are the same identifier,
                                // so this tests whether the child is configured.
                                if (!_configuredChildren.containsValue(parentRel.getChild())) {
                                    if (parentRel.getChild() != null) {
                                        // removing from both collections.
                                        c.remove(parentRel.getChild());
                                        _newElements.remove(elm);
                                    }
                                    elem.removeRelation(parentRel);
                                }
                            }
                        }
                    }
                }

                elemIter = _parents.iterator();
                while (elemIter.hasNext()) {
                    OperationElement elem = (OperationElement) elemIter.next();
                    CADRelation[] childRels = elem.getRelations();
                    ArrayList completed = new ArrayList();
                    for (int supp = 0; supp < childRels.length; supp++) {
                        CADRelation childRel = childRels[supp];
                        if (childRel.isSuppressed() || unConfiguredMap.containsKey(childRel.getChild())) {
                            OperationElement cChild = c.get(childRel.getChild());
                            if (!_configuredChildren.containsValue(childRel.getChild())) {
                                completed.add(cChild);

                                // A suppressed or unconfigured child is removed from the
                                // collection only if it was added on this level or GRM mode is on.
                                // Drawings of some model are never removed here. The relation
                                // itself is always moved to the filtered relations.
                                if ((cChild != null) && ((_newElements.contains(cChild)) ||
                                        (isSendFromPSEOrActiveWorkspace))) {
                                    if (!isDrawingforSomeModel(cChild)) {
                                        // Record the removed child as missing.
                                        OperationElement tempChild = c.getAny(childRel.getChild());
                                        c.addMissing(tempChild);
                                        c.remove(childRel.getChild());
                                        _newElements.remove(cChild);
                                        _drwAsRoots.remove(cChild.getCADIdentifier());
                                    }
                                }

                                LogHolder.debug("Deleting relation " + childRel.getChild() + " from " + elem);

                                elem.removeRelation(childRel);
                                elem.addFilteredRelation(childRel);
                                setRecursiveDelete(cChild, c, _configuredChildren, completed);
                            }
                        }
                    }
                }
                LogHolder.debug("END:Filtering the suppressed components from the collection");
            }
            // Remove unconfigured variant relations.
            if (c.getDependencyAction().isAddGRM()) {
                elemIter = _parents.iterator();
                while (elemIter.hasNext()) {
                    OperationElement elem = (OperationElement) elemIter.next();
                    CADRelation[] cadRels = elem.getRelations();
                    for (int idx = 0; idx < cadRels.length; idx++) {
                        CADRelation childRel = cadRels[idx];
                        // In GRM mode, variant relations that are not configured are dropped.
                        if (!((SOARelation) childRel).isConfigured()) {
                            if (((SOARelation) childRel).getIsVariant()) {
                                elem.removeRelation(childRel);
                            }
                        }
                    }
                }
            }
            if (_syncBOMAction) {
                // Store the assemblies excluded from the BOM that are not BOM dependencies.
                elemIter = _parents.iterator();
                while (elemIter.hasNext()) {
                    OperationElement elem = (OperationElement) elemIter.next();
                    CADRelation[] childRels = elem.getRelations();
                    int count = childRels.length;
                    for (int ink = 0; ink < count; ink++) {
                        if (childRels[ink].isExcludeFromBOM() &&
                                (childRels[ink].getChild().getCADType().getString().equalsIgnoreCase("asm") ||
                                        childRels[ink].getChild().getCADType().getString().equalsIgnoreCase("sldasm"))) {
                            OperationElement elm = (OperationElement) c.get(childRels[ink].getChild());
                            // _excludedParents and _bomDependenciesMap are static, so the entries
                            // stay across calls and instances. Each element is added only once.
                            if ((elm != null) && (!_bomDependenciesMap.containsKey(elm))) {
                                if (!_excludedParents.contains(elm)) {
                                    _excludedParents.add(elm);
                                }
                            }
                        }
                    }
                }
            }

            // New drawings become roots.
            if (_includeDrawings && !ObjectUtil.isEmpty(_newElements)) {
                Iterator iter = _newElements.iterator();
                while (iter.hasNext()) {
                    OperationElement elem = (OperationElement) iter.next();
                    if (sm.getCADOperationHandler().isDrawing(elem)) {
                        // A new drawing becomes a root, and every relation from this level's
                        // parents to it is removed. Matching uses compareTo on the CAD identifier.
                        _drwAsRoots.add(elem.getCADIdentifier());

                        // Remove the relations from the parents to the drawing.
                        Iterator iter1 = _parents.iterator();
                        while (iter1.hasNext()) {
                            OperationElement elem1 = (OperationElement) iter1.next();
                            CADRelation[] rels = elem1.getRelations();
                            for (int ii = 0; ii < rels.length; ii++)
                                if ((rels[ii].getChild() != null) &&
                                        ((rels[ii].getChild()).compareTo(elem.getCADIdentifier()) == 0))
                                    elem1.removeRelation(rels[ii]);
                        }
                    }
                }
            }

            Collection newElemsToProcess = getElementsForNextLevelDependency();

            // At the last level, collect the masters of the non-master elements.
            if ((levelLimit != -1) && ((levelLimit - relLevel) == 1)) {
                Collection nonMasters = new ArrayList();

                if (!ObjectUtil.isEmpty(newElemsToProcess)) {
                    verifyIsPartFamily(newElemsToProcess);

                    Iterator iter = newElemsToProcess.iterator();
                    while (iter.hasNext()) {
                        OperationElement elem = (OperationElement) iter.next();
                        if (!elem.isMaster()) {
                            nonMasters.add(elem);
                        }
                    }
                }

                if (!ObjectUtil.isEmpty(nonMasters)) {
                    // Masters of non-master elements are collected without a level limit, even at
                    // the last level.
                    MasterDependencyCollector masterCollector = new MasterDependencyCollector(nonMasters, _ec, null);
                    masterCollector.setLimit(-1);
                    masterCollector.execute();
                }

                if (_withLevelsSetAllRelsAtLastLevel) {
                    Iterator iter = _newElements.iterator();
                    while (iter.hasNext()) {
                        OperationElement elem = (OperationElement) iter.next();
                        elem.setAllRelations(true);
                    }
                }

                // The next-level elements are fetched again because the master collection can add
                // new elements.
                _parents = getElementsForNextLevelDependency();
            } else {
                _parents = newElemsToProcess;
            }

            // If _parents is empty, recheck all obsolete elements to see if
            // they have just become reachable. Re-run that element through,
            // ignoring _newElements.
            if (ObjectUtil.isEmpty(_parents)) {
                Collection obsolete = getObsoleteElements();
                if (obsolete != null) {
                    removeParentFromBOMDependencyMap(obsolete);
                    LogHolder.debug("Reprocessing elements with obsolete dependencies");
                    _parents = obsolete;
                    _newElements = new ArrayList();
                    _ec.setNewElementCollection(this, _newElements);
                    // The loop increment turns -1 into 0.
                    relLevel = -1; // restart at level 0
                } else {
                    LogHolder.debug("Removing unreachable elements");
                    removeUnreachableElements();
                }
            } else {
                // If _newElements is not empty while drawings are included,
                // a relation has been found.
                if (!result && includeDrawings && (_newElements.size() > 0)) {
                    result = true;
                }
                // Each level gets a new list that is registered with the collector, so additions
                // on the next level are recorded there.
                _newElements = new ArrayList();
                _ec.setNewElementCollection(this, _newElements);
            }
        }

        return result;
    }
}
