package com.solneno.cadpdm.soa;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CADUnits;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.MutableOccMap;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMOccIdentifier;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TransformationMatrix;
import com.solneno.cadpdm.iman.IManBOMNoteInfo;
import com.solneno.cadpdm.registry.RegistryRelation;
import com.solneno.util.BUArrayList;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Helper for BOM work during check-in. Its one method syncs each parent's BOM view with the
 * relations held by the CAD model and passes the result to createRelativeBOMStructure.
 */
public class SOABOMHelper
{

    /**
     * Performs BOM updates.  This is used to synchronize the BOM with that in
     * the CAD system.
     *
     * @param c the operation collection
     * @param rule the revision rule used to load the existing BOM lines
     * @param completed a collection of the completed elements
     *
     * @throws CADPDMException on PDM failure
     */
    public static void processBOMOnSave(OperationCollection c, RevisionRule rule, Collection completed)
                                     throws CADPDMException, ReportedException
    {
        // processBOMOnSave walks the collection root last, so children come before their parents.
        // It builds parallel per-parent lists, matches them against the existing BOM lines, and
        // then writes the structure in one call. Errors for each element are collected, and the
        // first one is thrown only after the structure has been written.
        LogHolder.entering("SOABOMHelper.processBOMOnSave");
        LogHolder.log(2, "PERF: SOA Call starts - processBOMOnSave");
        ServiceManager sm = ServiceManagerHolder.get();
        SOAConfig scfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
        // If the debug-BOM setting is off, the whole sync is skipped and nothing is changed.
        if (!sm.getConfig().getDebugBOM())
        {
            LogHolder.debug("BOM updates disabled");
            LogHolder.exiting("SOABOMHelper.processBOMOnSave");
            return;
        }

        // create a collection of BOMs
        //
        BUArrayList ParentList = new BUArrayList();
        BUArrayList ParentChildList = new BUArrayList();
        BUArrayList parentChildItemList = new BUArrayList();
        BUArrayList parentHashMapPropList = new BUArrayList();
        BUArrayList childHashMapPropList = new BUArrayList();

        // ParentList2 and revRuleList hold only the parents that already have a BOM view revision,
        // and they stay index-aligned with each other. The BOM lines returned later are indexed
        // the same way, not by the ParentList position.
        ArrayList ParentList2 = new ArrayList();
        ArrayList ParentChildfeatureList = new ArrayList();
        ArrayList ParentPdmOccIdentifierList = new ArrayList();
        ArrayList registryRelationList = new ArrayList();
        Map itemRevBomView = new HashMap();
        ArrayList revRuleList = new ArrayList();

        // The feature-id note name and its format template are CAD-specific. Both are used to
        // build the note written on each new line and to read the id back from existing lines for
        // matching.
        String featureID = "ProFeatureID";
        String featureIDformat = "{feature_id()}";

        if (sm.isSwim())
        {
           featureID = "SWInstanceID";
           featureIDformat = "{instance_id()}";
        }

        // The first failure becomes the pending exception and later failures are attached to it.
        // This way one bad element does not stop the others from being processed.
        CADPDMException pendingException = null;

        // if the completed vector is null, then we only process the operands
        //
        Iterator iter = c.getIteratorRootLast();
        // A null completed collection means only the operands are visited. Otherwise only members
        // of completed are visited.
        if (completed == null)
            iter = IteratorHelper.newOperandIterator(iter);
        else
            iter = IteratorHelper.newMemberIterator(iter, completed);
        boolean isPreciseBOM = ((SOACheckInCollection) c).isPreciseBOM();
        boolean isPreciseBOMPreserve =((SOACheckInCollection) c).isPreciseBOMPreserve();
        String view = null;
        while (iter.hasNext())
        {
            try
            {
                OperationElement elem = (OperationElement) iter.next();
                boolean isNewParent = false;
                // Only BOM parents that are operands of this operation are synced. Any other
                // element passes through the loop untouched.
                if (isBOMParent(elem) && elem.isOperand())
                {
                    boolean isPrecise = isPreciseBOM;
                    SOABOMMediator m = (SOABOMMediator)sm.getMediator(SOABOMMediator.class);
                    SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
                    CADType parentType = elem.getCADIdentifier().getCADType();

                    String views[] = map.getParentViewTypes(parentType);
                    int nViews = views.length;

                    // A parent type with no configured view type gets no BOM. More than one view
                    // type is ambiguous, so it is an error for that element.
                    if (nViews == 0)
                    {
                        continue;
                    }

                    if (nViews > 1)
                    {
                        throw new PDMException(
                            elem + " has multiple view types");
                    }

                    view = views[0];

                    try
                    {
                        ItemRevision ir = SOAItemHelper.getExistingItemRev(elem);
                        // A repeated revision is skipped so that each parent gets exactly one slot
                        // in the parallel lists. A null revision is skipped too.
                        if ( (ir!= null ) && !ParentList.contains(ir))
                        {
                            ParentList.add(ir);
                            PSBOMViewRevision bvr = getBOMViewRevision(ir, view);
                            if (bvr != null)
                            {
                                ParentList2.add(ir);
                                itemRevBomView.put(ir, getBOMView(bvr));
                                revRuleList.add(rule);

                                // During save and save everything operations,
                                // precise BOM should be preserved unless user updates it explicitly from BOM Manager.
                                // Precise attribute of bom does not changes when any child added or removed from BOM during check-in.
                                if (isPreciseBOMPreserve && !( (CheckInElement)elem).getSaveAsInfo().getActionState().isSaveAsState())
                                {
                                    // In preserve mode, a parent that already has a BOM keeps the
                                    // precise flag stored on it. A save-as does not; it takes the
                                    // collection's setting.
                                    isPrecise = isPrecise(bvr);
                                 }
                            }
                            // With no view revision, the parent is treated as new. It gets no slot
                            // in ParentList2, so no existing lines are fetched or compared for it.
                            if (bvr == null)
                            {

                                LogHolder.debug("Allowing the save to " +
                                    "continue to a new Item");

                                // New bom view to be created
                                isNewParent = true;
                            }

                            ServiceManager ssm = ServiceManagerHolder.get();

                            HashMap parentHashMapProp = new HashMap();


                            CADUnits units = elem.getCADUnits();
                            parentHashMapProp.put("units", units);
                            Boolean precise = (isPrecise) ? Boolean.TRUE : Boolean.FALSE;
                            parentHashMapProp.put("precise", precise);
                            parentHashMapPropList.add(parentHashMapProp);

                            CADRelation[] cadrels = elem.getRelations();

                            // These per-child lists stay index-aligned with each other and with
                            // cadrels, except for children that are skipped with continue.
                            ArrayList ChildList = new ArrayList();
                            ArrayList childItemList = new ArrayList();
                            ArrayList featureIDList = new ArrayList();
                            ArrayList pdmOccIdentifierList = new ArrayList();
                            ArrayList localchildHashMapPropList = new ArrayList();
                            for (int inx = 0; inx < cadrels.length; inx++)
                            {
                                String noteType[] = new String[1];
                                String noteText[] = new String[1];
                                Double transform[] = new Double[1];

                                //need to get information about item and rev
                                CADRelation cRel = cadrels[inx];
                                CADIdentifier cadID = cRel.getChild();

                                Item childItem = null;
                                ItemRevision childItemRev = null;

                                OperationElement cElem = c.getAny(cadID);
                                // For a new parent, a child that is unknown or cannot be added is
                                // dropped outright.
                                if (isNewParent)
                                {
                                    // if the child is unknown or cannot be added to the new parent, skip child processing
                                    if ((cElem == null) || !m.canAddToBOM( view, elem, cRel, cElem, true))
                                        {continue;}
                                }
                                boolean itemCheck = false;
                                if (cElem != null)
                                {

                                    // skip child processing if corresponding child item
                                    // already exists on parent bomview
                                    //
                                    if (!m.canAddToBOM( view, elem, cRel, cElem, true))
                                    {
                                        childItem =
                                            SOAItemHelper.getExistingItem(cElem);

                                        ItemRevision childRev =
                                            SOAItemHelper.getExistingItemRev(cElem);

                                        Dataset childDS =
                                            SOADatasetHelper.getExistingDataset(cElem);

                                        itemCheck = true;

                                        if ((childItem != null) &&
                                            (childRev != null) &&
                                            (childDS != null))
                                        {
                                            continue;
                                        }

                                    }

                                }
                                if (cElem != null)
                                {
                                    // Reuse the item already looked up above instead of fetching
                                    // it a second time.
                                    if (!itemCheck)
                                    {
                                    childItem = SOAItemHelper.getExistingItem(cElem);
                                    }

                                    childItemRev = SOAItemHelper.getExistingItemRev(cElem);

                                }

                                CADType parentID = elem.getCADIdentifier().getCADType();

                                CADType childID = null;

                                if (cElem != null)
                                {
                                    childID = cElem.getCADIdentifier().getCADType();
                                }

                                TransformationMatrix matrix = cRel.getMatrix();
                                // The matrix is scaled by units per reference unit. Without units
                                // the scale is 1.0 and the matrix is used as is.
                                double scale = 1.0D;

                                if (units != null)
                                {
                                    scale = units.getUnitsPerReferenceUnit();
                                }

                                transform = TransformationMatrix.wrapMatrix(matrix,scale);

                                String occIDObjStr = "";

                                CADOccIdentifier occID =
                                ssm.getCADOccIdentifier(elem, cRel);

                                if (occID != null)
                                {
                                    occIDObjStr = occID.toString();
                                }
                                // Get the occurrence string map if it exists.
                                HashMap notesMap = new HashMap();
                                IManBOMNoteInfo notes[] = SOAServiceManagerHolder.get().getSOATypeMap().getNoteInfo(parentID,childID);

                                // Format the configured notes.
                                //

                                if (notes != null && notes.length > 0)
                                {
                                    for (int j = 0; j < notes.length; j++)
                                    {
                                        String ntype = notes[j].getNoteType();
                                        String format = notes[j].getNoteFormat();
                                        String ntext =
                                  m.replaceNoteFormat(format, elem, cRel, cElem);

                                        // A configured SWInstanceID note replaces the occurrence
                                        // string. The feature-id note is left out here because it
                                        // is always added below from featureIDformat, so it cannot
                                        // be duplicated.
                                        if (ntype.equalsIgnoreCase("SWInstanceID"))
                                        {

                                            occIDObjStr = ntext;
                                        }
                                        if (!ntype.equalsIgnoreCase(featureID))
                                        {
                                            notesMap.put(ntype, ntext);
                                        }

                                    }
                                }
                                // Populate feature id note information.
                                String idNoteText = m.replaceNoteFormat(featureIDformat ,elem, cRel, cElem);
                                notesMap.put(featureID, idNoteText);
                                int numofNotes = notesMap.size();
                                // The notes map is flattened into two parallel arrays. noteType[k]
                                // pairs with noteText[k], and the order comes from the HashMap, so
                                // it is not stable.
                                noteType = new String[numofNotes];
                                noteText = new String[numofNotes];
                                int cnt = 0;
                                for (Iterator iternotes = notesMap.keySet().iterator(); iternotes.hasNext();)
                                {
                                      noteType[cnt] = (String) iternotes.next();
                                      noteText[cnt] = (String) notesMap.get(noteType[cnt]);
                                      cnt++;
                                }

                                HashMap childHashMapProp = new HashMap();
                                HashMap bomProps = new HashMap();

                                /**
                                 * Populate isOccSuppressed here, but set it on the map only if it is true;
                                 * if it is false just ignore it.
                                 */
                                String isOccSuppressed =  cRel.isSuppressed() ? "true": "false";



                                childHashMapProp.put("noteText", noteText);
                                childHashMapProp.put("noteType", noteType);
                                childHashMapProp.put("transform", transform);
                                childHashMapProp.put("occIDObjStr", occIDObjStr);
                                childHashMapProp.put("bomProps", bomProps);
                                // The suppressed flag is written only when the setting is on and
                                // the relation is suppressed. A false value is never sent.
                                if (scfg.getImanBomSetsuppressed() && isOccSuppressed.equalsIgnoreCase("true"))
                                {
                                    childHashMapProp.put("bl_is_occ_suppressed", isOccSuppressed);
                                }

                                  // Set exclude flag on bomline
                                if (scfg.getImanBOMAddExcluded())
                                {
                                    // The exclude flag is "True" only for a native-CAD child that
                                    // is marked exclude-from-BOM.
                                    String isExcludedFromBom =  cRel.isExcludeFromBOM() && cRel.getChild().getCADType().isNativeCAD() ? "True": "False";
                                    childHashMapProp.put("SW2BOMExclude", isExcludedFromBom);
                                }

                                // Populate the bom properties

                                String cadpdmProps[] = SOAServiceManagerHolder.get()
                                .getSOATypeMap().getCADPDMPropNames(parentID,childID,"cadtopdm", "CADPDM");
                                String cadPropNames[] = SOAServiceManagerHolder.get()
                                .getSOATypeMap().getCADPDMPropNames(parentID,childID,"cadtopdm", "CAD");
                                String cadPropValues[] = m.getCADPropValues(cadPropNames,elem,cRel,cElem);

                                //Double check that the PDM property is configured and CAD property value is not empty and add to the list.
                                for (int idx = 0; idx< cadpdmProps.length; idx++)
                                {
                                    if (cadpdmProps[idx] != null && !cadPropValues[idx].equals(""))
                                    {
                                        bomProps.put(cadpdmProps[idx],cadPropValues[idx]);
                                    }
                                }
                                localchildHashMapPropList.add(childHashMapProp);
                                ChildList.add(childItemRev);
                                childItemList.add(childItem);
                                featureIDList.add(occIDObjStr);
                                // An empty string stands for "no PDM occurrence id", which keeps
                                // this list aligned with the child list. The later lookup tests
                                // length > 0 and never sees a null.
                                if (cElem == null)
                                {
                                    pdmOccIdentifierList.add("");
                                }
                                else
                                {
                                    Registry r = sm.getRegistry();
                                    MutableOccMap occs = r.getOccMap(elem, cElem);
                                    if (occs != null)
                                    {
                                        CADOccIdentifier cadOccId = sm.generateCADOccIdentifier(elem, cRel, occIDObjStr);
                                        PDMOccIdentifier pdmOccId = occs.pdmOcc(cadOccId);
                                        if (pdmOccId != null)
                                        {
                                            // Relations whose occurrence map resolved are kept so
                                            // their occ maps can be cleared once the save
                                            // succeeds.
                                            pdmOccIdentifierList.add(sm.getPDMOccIdentifier(pdmOccId));
                                            RegistryRelation rr = r.getRegistryRelation(elem, cElem);
                                            registryRelationList.add(rr);
                                            LogHolder.debug("pdm_occ_id: ",
                                                            sm.getPDMOccIdentifier(pdmOccId));
                                        }
                                        else
                                        {
                                            pdmOccIdentifierList.add("");
                                        }
                                    }
                                    else
                                    {
                                        pdmOccIdentifierList.add("");
                                    }
                                }
                            }
                            // Each list is appended once per parent, in step with ParentList.add
                            // above.
                            ParentChildList.add(ChildList);
                            parentChildItemList.add(childItemList);
                            ParentChildfeatureList.add(featureIDList);
                            ParentPdmOccIdentifierList.add(pdmOccIdentifierList);
                            childHashMapPropList.add(localchildHashMapPropList);
                        }
                    }
                    catch (CADPDMException e)
                    {
                        LogHolder.log(0,
                            "Error while updating ", view, " BOM for ", elem, ": ", e);
                        CADPDMException eWrapper =
                            new PDMException("Error while updating " + view +
                                " BOM for "
                                + elem, e);

                        if (pendingException == null)
                        {
                            pendingException = eWrapper;
                        }
                        else
                        {
                            pendingException.addException(eWrapper);
                        }
                    }
                }
            }
            catch (CADPDMException e)
            {
                LogHolder.log(0,
                    "Error while updating BOM: ", e);
                CADPDMException eWrapper =
                    new PDMException("Error while updating BOM: ", e);

                if (pendingException == null)
                {
                    pendingException = eWrapper;
                }
                else
                {
                    pendingException.addException(eWrapper);
                }
            }
        }

        LogHolder.log(2, "PERF: Start of BOMDiff for Save Operation");

        ArrayList parentChildBOMLineArr = new ArrayList();
        ItemRevision[] parentIRs = new ItemRevision[ParentList2.size()];
        parentIRs = (ItemRevision[]) ParentList2.toArray(parentIRs);
        RevisionRule[] revRules = new RevisionRule[revRuleList.size()];
        revRules = (RevisionRule[]) revRuleList.toArray(revRules);

        // Existing lines are fetched only when at least one parent already has a BOM view.
        // parentChildBOMLineArr.get(inb) lines up with parentIRs[inb].
        if (parentIRs.length > 0)
        {
            LogHolder.log(2, "PERF: Start of getBOMLines for Save Operation");
            parentChildBOMLineArr = getBOMLines(parentIRs, revRules, itemRevBomView);
            LogHolder.log(2, "PERF: End of getBOMLines for Save Operation");
        }

        ArrayList noBomUpdateParentList = new ArrayList();

        //Compare BOM structures for changes on save operation.Start

        for (int inb = 0; inb < parentIRs.length; inb++)
        {
            ItemRevision parentRev = parentIRs[inb];

            // The position in ParentList is the index into the parallel child lists, and it
            // differs from inb. A -1 cannot occur, because every ParentList2 entry was also added
            // to ParentList.
            int parentLoc = ParentList.indexOf(parentIRs[inb]);
            if (parentLoc != -1)
            {
                ArrayList ChildList = (ArrayList) ParentChildList.get(parentLoc);
                ArrayList childItemList = (ArrayList) parentChildItemList.get(parentLoc);
                // localChildList is a copy. Matched slots are set to null in it so the same CAD
                // child is not claimed twice, while ChildList keeps the real revisions.
                ArrayList localChildList = (ArrayList) ChildList.clone();
                ArrayList childFeatureList = (ArrayList) ParentChildfeatureList.get(parentLoc);
                ArrayList childPdmOccIdentifierList = (ArrayList) ParentPdmOccIdentifierList.get(parentLoc);
                ArrayList localchildHashMapPropList = (ArrayList) childHashMapPropList.get(parentLoc);
                ArrayList bomlineFoundList = new ArrayList();
                // There is one found flag per CAD child, and each starts as false. A flag set to
                // true marks a child already matched to an existing line.
                for (int idx = 0; idx < childFeatureList.size(); idx++)
                {
                    bomlineFoundList.add(Boolean.FALSE);
                }

                ArrayList allChildBomlinesArr = (ArrayList) parentChildBOMLineArr.get(inb);
                ArrayList nonIntegrationBomlineList = new ArrayList();
                ArrayList<Boolean> isNonIntegrationBlList = new ArrayList<Boolean>();

                if (allChildBomlinesArr.size() > 0)
                {
                    for (Iterator bomlineIter = allChildBomlinesArr.iterator(); bomlineIter.hasNext();)
                    {
                        BOMLine line = (BOMLine)bomlineIter.next();
                        ItemRevision rev = null;
                        Item itm = null;
                        String featIDVal = null;
                        boolean isPreferred = false;
                        try
                        {
                            rev = (ItemRevision) line.get_bl_revision();
                            featIDVal = SOAModelManagerHelper.reflectGetProperty(line, featureID).getStringValue();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }

                        try
                        {
                            itm = (Item) line.get_bl_item();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }

                        try
                        {
                            String substitute = line.get_bl_substitute();
                            isPreferred = substitute.equalsIgnoreCase("Preferred");
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e);
                        }

                        // A line with no feature id, a revision, and not a preferred substitute is
                        // set aside as non-integration. This happens only if its revision is not
                        // an integration one and is not a CAD child. It is removed from the
                        // matching pass and kept as is later.
                        if (ObjectUtil.isEmpty(featIDVal) && rev != null && !isPreferred)
                        {
                            //It is non-integration BOMLine
                            if (!isIntegrationBomline(rev) && localChildList.indexOf(rev) == -1)
                            {
                                nonIntegrationBomlineList.add(line);
                                if(sm.isSwim())
                                {
                                    isNonIntegrationBlList.add(Boolean.TRUE);
                                }
                                bomlineIter.remove();
                            }
                        }
                        else
                        {
                            SOABOMMediator bm = (SOABOMMediator) sm.getMediator(SOABOMMediator.class);

                            boolean isLegacyCadOccId = bm.getIsLegacyCADOccID(line).isTrue();

                            //To cover cases of Integration BOMLine in which only BL_ITEM is set and for SWIM integration
                            if (sm.isSwim() && (ObjectUtil.isEmpty(featIDVal) || isLegacyCadOccId) && rev == null && itm == null)
                            {
                                nonIntegrationBomlineList.add(line);
                                isNonIntegrationBlList.add(Boolean.FALSE);
                                bomlineIter.remove();
                            }
                        }
                    }
                }

                // Order the remaining BOM lines once the non-integration lines are taken out above.
                allChildBomlinesArr = getOrderedBOMLineList(allChildBomlinesArr);

                if (allChildBomlinesArr.size() > 0)
                {
                    BOMLine allChildBOMlines[] = new BOMLine[allChildBomlinesArr.size()];
                    allChildBOMlines = (BOMLine[]) allChildBomlinesArr.toArray(allChildBOMlines);

                    //Find matching CAD child among ProFeature/instanceID
                    int allChildBOMlinesLen = allChildBOMlines.length;
                    for (int inc = 0; inc < allChildBOMlinesLen; inc++)
                    {
                        ItemRevision revision = null;
                        Item blItem = null;
                        String bomlineOccUid = "";
                        String featureIDVal = "";
                        boolean isVariant = false;
                        String isBomlineSuppressedStr = "false";
                        boolean isUgGeometry = true;
                        Double transform[] = null;
                        HashMap childHashMapProp = new HashMap();
                        boolean isPreferred = false;
                        try
                        {
                            revision = (ItemRevision) allChildBOMlines[inc].get_bl_revision();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }

                        try
                        {
                            blItem = (Item) allChildBOMlines[inc].get_bl_item();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }

                        bomlineOccUid = getPDMOccID(allChildBOMlines[inc]);

                        try
                        {
                            featureIDVal = SOAModelManagerHelper.reflectGetProperty(allChildBOMlines[inc], featureID).getStringValue();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }

                        try
                        {
                            isVariant = allChildBOMlines[inc].get_bl_is_variant();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }
                        try
                        {
                            String substitute = allChildBOMlines[inc].get_bl_substitute();
                            isPreferred = substitute.equalsIgnoreCase("Preferred");
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e);
                        }

                        try
                        {
                            boolean isBomlineSuppressed = allChildBOMlines[inc].get_bl_is_occ_suppressed();
                            isBomlineSuppressedStr = Boolean.valueOf(isBomlineSuppressed).toString();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }

                        try
                        {
                            String matrix = SOAModelManagerHelper.reflectGetProperty(allChildBOMlines[inc], "bl_plmxml_occ_xform").getStringValue();
                            if (matrix != null && !matrix.equalsIgnoreCase(""))
                            {
                                LogHolder.log(99, "Transformation Matrix String for BOMLine with occurrence UID " + bomlineOccUid + " : " + matrix);
                                String[] matrixSplit = matrix.split(" ");
                                int matrixLength = matrixSplit.length;
                                transform = new Double[matrixLength];
                                for (int ind = 0; ind < matrixLength; ind++)
                                {
                                    double d = Double.valueOf((matrixSplit[ind]).trim()).doubleValue();
                                    transform[ind] = new Double(d);
                                }
                            }
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }

                        isUgGeometry = isUGGeometry(allChildBOMlines[inc]);

                        boolean isAdded = false;
                        int index = -1;
                        // The first pass matches on the feature id. A line with a new-format
                        // occurrence id matches on the id alone. A legacy one must also match the
                        // same revision object or a matching item.
                        for (int inp = 0; inp < childFeatureList.size(); inp++)
                        {
                            String childFeatureID = (String) childFeatureList.get(inp);
                            if (featureIDVal.equalsIgnoreCase(childFeatureID))
                            {
                                SOABOMMediator bm = (SOABOMMediator) sm.getMediator(SOABOMMediator.class);
                                //Cad occrence id is loaded with new format, no need to check item and revision
                                if (bm.getIsLegacyCADOccID(allChildBOMlines[inc]).isFalse())
                                {
                                    index = inp;
                                    bomlineFoundList.set(inp, Boolean.TRUE);
                                    LogHolder.log(99, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved by feature ID match.");
                                    break;
                                }

                                ItemRevision childRevision = (ItemRevision) ChildList.get(inp);
                                Item childItem = (Item) childItemList.get(inp);

                                //Cad occrence id is loaded with old format(for legacy load), check item and revision
                                if (((childRevision != null && revision != null) || (childItem != null && blItem != null))
                                        && (childRevision == revision || isItemMatched(blItem, childItem)))
                                {
                                    index = inp;
                                    bomlineFoundList.set(inp, Boolean.TRUE);
                                    LogHolder.log(99, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved by instance ID and revision match.");
                                    break;
                                }
                            }
                        }
                        // The second pass matches on the PDM occurrence id saved in the registry.
                        // Empty ids never match.
                        if (index == -1)
                        {
                            for (int inp = 0; inp < childFeatureList.size(); inp++)
                            {
                                String childPdmOccId = (String) childPdmOccIdentifierList.get(inp);
                                if (childPdmOccId.length() > 0 && bomlineOccUid.equalsIgnoreCase(childPdmOccId))
                                {
                                    index = inp;
                                    bomlineFoundList.set(inp, Boolean.TRUE);
                                    LogHolder.log(99, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved by BOMLine Occurrence ID match.");
                                    break;
                                }
                            }
                        }

                        // matching occurrence note for swim uses transformation matrix and item/revision info,
                        // also for preferred substitute
                        if (index == -1
                        && (featureIDVal.isEmpty() || sm.isSwim() || isPreferred))
                        {
                            for (int inp = 0; inp < childFeatureList.size(); inp++)
                            {
                                Boolean matchFound = (Boolean) bomlineFoundList.get(inp);
                                if (!matchFound)
                                {
                                    HashMap childHashMapPropTemp = (HashMap) localchildHashMapPropList.get(inp);
                                    Double transMatrix[] = (Double[])childHashMapPropTemp.get("transform");
                                    if (transMatrix != null && transform != null)
                                    {
                                        boolean isMatrixSame = hasSameMatrix(transMatrix, transform);
                                        if (isMatrixSame)
                                        {

                                            ItemRevision childRev = (ItemRevision)ChildList.get(inp);
                                            Item childItem = (Item)childItemList.get(inp);

                                            if ((revision == childRev || isItemMatched(blItem, childItem))
                                                    && (revision == null || !ObjectUtil.isEmpty(featureIDVal) || isIntegrationBomline(revision)))
                                            {
                                                index  = inp;
                                                bomlineFoundList.set(inp, Boolean.TRUE);
                                                if (isPreferred)
                                                {
                                                    LogHolder.log(99, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved by X-form matrix match. It is identified as preferred substitute");
                                                }
                                                else
                                                {
                                                    LogHolder.log(99, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved by X-form matrix and Item/Revision match.");
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // check if integration bomline has no note and does not exist as non-integration.
                        if (index == -1 && ObjectUtil.isEmpty(featureIDVal))
                        {
                            Item item = null;
                            if (revision != null)
                            {
                                item = SOAItemHelper.getExistingItem(revision);
                            }

                            if (revision == null || item == null)
                            {
                                if (!noBomUpdateParentList.contains(parentRev))
                                {
                                    noBomUpdateParentList.add(parentRev);
                                }
                                continue;
                            }
                        }

                        // On a match, the CAD child takes the line's occurrence UID so the
                        // existing occurrence is updated in place. The line's transform is used
                        // only when the CAD side supplies none.
                        if (index != -1)
                        {
                            // Need to  set occurrence string of parent on child (integration)
                            // for preserving occurrence ID on child integration line
                            childHashMapProp = (HashMap) localchildHashMapPropList.get(index);
                            childHashMapProp.put("occIDObjStr", bomlineOccUid);

                            Object cadMatrix = childHashMapProp.get("transform");
                            if (cadMatrix == null)
                            {
                                childHashMapProp.put("transform", transform);
                            }
                            updateBlIsOccSuppressed(childHashMapProp, isBomlineSuppressedStr, bomlineOccUid, revision);
                            preserveRevisionForAccessRestrictedBomline(ChildList,revision,index);
                            isAdded = true;
                        }
                        else if (ObjectUtil.isEmpty(featureIDVal) && revision != null)
                        {
                            try
                            {
                                if (!isIntegrationBomline(revision))
                                {
                                    int localChildListIndex = localChildList.indexOf(revision);
                                    // The indexOf result is overwritten at once. Only the
                                    // revision-or-item match among unmatched children is used.
                                    localChildListIndex = getRevisionOrItemMatchIndex(revision, blItem, localChildList, childItemList, bomlineFoundList);
                                    if (localChildListIndex == -1)
                                    {
                                        // When there is no CAD counterpart, the line's revision is
                                        // appended with its own property map. This keeps ChildList
                                        // and the prop list aligned, though childItemList and the
                                        // other child lists are not extended.
                                        ChildList.add(revision);
                                        localchildHashMapPropList.add(childHashMapProp);
                                        isAdded = true;
                                        LogHolder.log(99, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved as non-integration BOMLine.");
                                    }
                                    else
                                    {
                                        localChildList.set(localChildListIndex , null);
                                        bomlineFoundList.set(localChildListIndex , true);
                                        childHashMapProp = (HashMap) localchildHashMapPropList.get(localChildListIndex);
                                        isAdded = true;
                                        LogHolder.log(99, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved as DIC component.");
                                    }
                                    updateBomPropertiesMap(childHashMapProp, bomlineOccUid, transform, true);
                                }
                                else
                                {
                                    // Consider UG BOMLines (having empty feature id and revison is an integration BOM) w/o variant
                                    if (!isVariant && isUgGeometry)
                                    {
                                        int localChildListIndex = localChildList.indexOf(revision);
                                        localChildListIndex = getRevisionOrItemMatchIndex(revision, blItem, localChildList, childItemList, bomlineFoundList);
                                        if (localChildListIndex != -1)
                                        {
                                            localChildList.set(localChildListIndex , null);
                                            bomlineFoundList.set(localChildListIndex , true);
                                            childHashMapProp = (HashMap) localchildHashMapPropList.get(localChildListIndex);
                                            Double cadMatrix[] = (Double[])childHashMapProp.get("transform");
                                            if (cadMatrix != null)
                                            {
                                                transform = cadMatrix;
                                            }
                                            updateBomPropertiesMap(childHashMapProp, bomlineOccUid, transform, false);
                                            updateBlIsOccSuppressed(childHashMapProp, isBomlineSuppressedStr, bomlineOccUid, revision);
                                            isAdded = true;
                                            LogHolder.log(99, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved.");
                                        }
                                    }
                                    if (isVariant)
                                    {
                                        int localChildListIndex = localChildList.indexOf(revision);
                                        localChildListIndex = getRevisionOrItemMatchIndex(revision, blItem, localChildList, childItemList, bomlineFoundList);
                                        if (localChildListIndex == -1)
                                        {
                                            ChildList.add(revision);
                                            localchildHashMapPropList.add(childHashMapProp);
                                            isAdded = true;
                                        }
                                        else
                                        {
                                            localChildList.set(localChildListIndex , null);
                                            bomlineFoundList.set(localChildListIndex , true);
                                            childHashMapProp = (HashMap) localchildHashMapPropList.get(localChildListIndex);
                                            isAdded = true;
                                            Double cadMatrix[] = (Double[])childHashMapProp.get("transform");
                                            if (cadMatrix != null)
                                            {
                                                transform = cadMatrix;
                                            }
                                        }
                                        updateBomPropertiesMap(childHashMapProp, bomlineOccUid, transform, true);
                                        LogHolder.log(99, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved as it is a variant.");
                                    }
                                }
                            }
                            catch (CADPDMException e)
                            {
                                LogHolder.debug(e.getLocalizedMessage());
                            }
                        }

                        // A line without UG geometry that nothing claimed is still kept, so the
                        // save does not delete it.
                        if(isUgGeometry == false && !isAdded)
                        {
                            LogHolder.debug("BOMLine Matching for save: BOMLine having Occurrence ID: "+bomlineOccUid
                                    + " is preserved as it's property UG GEOMETRY is set to "+ isUgGeometry);
                            ChildList.add(revision);
                            localchildHashMapPropList.add(childHashMapProp);
                            updateBomPropertiesMap(childHashMapProp, bomlineOccUid, transform, true);
                        }
                    }
                }

                // Preserve nonIntegrationBomlineList
                if (nonIntegrationBomlineList.size() > 0)
                {
                    // Lines set aside earlier are appended unchanged. For SWIM, the flag recorded
                    // beside each one decides whether it is kept as non-integration.
                    for (int i = 0; i < nonIntegrationBomlineList.size(); i++)
                    {
                        BOMLine line = (BOMLine) nonIntegrationBomlineList.get(i);
                        ItemRevision rev = null;
                        String bomOccUid = null;
                        Double xForm[] = null;
                        boolean isNonIntg = true;

                        if (sm.isSwim())
                        {
                            // isNonIntegrationBlList has entries only when isSwim is true, which
                            // is why it is read only in that case.
                            isNonIntg = isNonIntegrationBlList.get(i).booleanValue();
                        }

                        try
                        {
                            rev = (ItemRevision) line.get_bl_revision();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e);
                        }

                        bomOccUid = getPDMOccID(line);

                        try
                        {
                            String matrix = SOAModelManagerHelper.reflectGetProperty(line, "bl_plmxml_occ_xform").getStringValue();
                            if (matrix != null && !matrix.equalsIgnoreCase(""))
                            {
                                String[] matrixSplit = matrix.split(" ");
                                int matrixLength = matrixSplit.length;
                                xForm = new Double[matrixLength];
                                for (int ind = 0; ind < matrixLength; ind++)
                                {
                                    double d = Double.valueOf((matrixSplit[ind]).trim()).doubleValue();
                                    xForm[ind] = new Double(d);
                                }
                            }
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }
                        ChildList.add(rev);
                        HashMap childHashMapProp = new HashMap();
                        localchildHashMapPropList.add(childHashMapProp);
                        updateBomPropertiesMap(childHashMapProp, bomOccUid, xForm, isNonIntg);
                        LogHolder.log(99, "BOMLine Matching for save: BOMLine having occurrence ID: "+bomOccUid+" is preserved as non-integration BOMLine.");
                    }
                }
            }
        }
        //End

        LogHolder.log(2, "PERF: End of BOMDiff for Save Operation");

        // Clones are used so that dropping flagged parents keeps the four lists aligned. The
        // removals are applied to all four at the same index.
        BUArrayList ParentListClone = (BUArrayList) ParentList.clone();
        BUArrayList ParentChildListCone = (BUArrayList) ParentChildList.clone();
        BUArrayList parentHashMapPropListClone = (BUArrayList) parentHashMapPropList.clone();
        BUArrayList childHashMapPropListClone = (BUArrayList) childHashMapPropList.clone();

        int noBomUpdateParentsSize = noBomUpdateParentList.size();

        // Any flagged parent replaces whatever error is pending with a single incomplete-metadata
        // error that lists the item ids. Earlier errors are discarded.
        if (noBomUpdateParentsSize > 0)
        {
            StringBuffer details = new StringBuffer();
            for (int inb = 0; inb < noBomUpdateParentsSize; inb++)
            {
                ItemRevision parentRev = (ItemRevision) noBomUpdateParentList.get(inb);
                int parentLoc = ParentListClone.indexOf(parentRev);
                if (parentLoc != -1)
                {
                    ParentListClone.remove(parentLoc);
                    ParentChildListCone.remove(parentLoc);
                    parentHashMapPropListClone.remove(parentLoc);
                    childHashMapPropListClone.remove(parentLoc);
                    String parentID = "";
                    try
                    {
                        // A missing item id gives an empty line in the details but does not stop
                        // the report.
                        SOAModelManagerHelper.assertPropertyLoaded(parentRev, "item_id");
                        parentID = parentRev.get_item_id();
                    }
                    catch (NotLoadedException e)
                    {
                        LogHolder.debug(e.getLocalizedMessage());
                    }
                    details.append(parentID);
                    details.append("\n");
                }
            }
            ResourceBundle rb = sm.getResourceBundle();
            String detailMsg = StringUtil.replace(rb.getString("com.solneno.cadpdm.soa.SOABOMHelper.msgBomMetadataIncompleteDtl"), new String[] { details.toString() });

            pendingException = new PDMException(
                rb.getString("com.solneno.cadpdm.soa.SOABOMHelper.msgBomMetadataIncomplete"),
                detailMsg);
        }

        // The structure is written only if some parent is left. Otherwise nothing is sent.
        if (ParentListClone.size() > 0)
        {
            // drop null children unless their occurrence string has 14 characters
            int ParentChildListConeLen = ParentChildListCone.size();
            for (int inx = 0; inx < ParentChildListConeLen; inx++)
            {
                ArrayList children = (ArrayList) ParentChildListCone.get(inx);
                ArrayList localchildHashMapPropList = (ArrayList) childHashMapPropListClone.get(inx);
                ArrayList indexArr = new ArrayList();
                int childrenLen = children.size();
                // Find the children with no revision.
                for (int iny = 0; iny < childrenLen; iny++)
                {
                    if (children.get(iny) == null)
                    {
                        indexArr.add(new Integer(iny));
                    }
                }
                ArrayList newIndexArr = new ArrayList();
                int indexArrLen = indexArr.size();
                for (int inz = 0; inz < indexArrLen; inz++)
                {
                    int index = ((Integer) indexArr.get(inz)).intValue();
                    if (index != -1)
                    {
                        HashMap childHashMap = (HashMap) localchildHashMapPropList.get(index);
                        String childOccIDObjStr = (String) childHashMap.get("occIDObjStr");
                        // A null child is kept only if its occurrence string is exactly 14
                        // characters long. Any other length, or null, drops it along with its
                        // property map.
                        if (childOccIDObjStr == null || childOccIDObjStr.length() != 14)
                        {
                            newIndexArr.add(new Integer(index));
                        }
                    }
                }

                int newIndexArrLen = newIndexArr.size();
                if (newIndexArrLen > 0)
                {
                    ArrayList clonedChildren  = new ArrayList();
                    ArrayList clonedlocalchildHashMapPropList = new ArrayList();
                    for (int ini = 0; ini < children.size(); ini++)
                    {
                        Integer childIndex = new Integer(ini);
                        if (newIndexArr.indexOf(childIndex) == -1)
                        {
                            clonedChildren.add(children.get(ini));
                            clonedlocalchildHashMapPropList.add(localchildHashMapPropList.get(ini));
                        }
                    }
                    // The lists are filtered in place, so the clone list, which is what gets
                    // written, is the one that changes.
                    children.clear();
                    localchildHashMapPropList.clear();
                    children.addAll(clonedChildren);
                    localchildHashMapPropList.addAll(clonedlocalchildHashMapPropList);
                    clonedChildren.clear();
                    clonedlocalchildHashMapPropList.clear();
                }
            }

            // create the relative BOM structure
            //
            createRelativeBOMStructure(ParentListClone, ParentChildListCone,
                                                        parentHashMapPropListClone, childHashMapPropListClone,
                                                        view);

            LogHolder.exiting("SOABOMHelper.processBOMOnSave");
        }
        else
        {
            LogHolder.exiting("SOABOMHelper.processBOMOnSave with no structural changes");
        }

        ParentListClone.clear();
        ParentChildListCone.clear();
        parentHashMapPropListClone.clear();
        childHashMapPropListClone.clear();

        // Pending errors are thrown only after the structure is written, so the parents that
        // succeeded are still saved. The occ-map reset below is skipped when any error occurs.
        if (pendingException != null)
        {
            throw pendingException;
        }

        // The cached occurrence maps of the matched relations are cleared only after everything
        // has succeeded.
        for (int ii = 0; ii < registryRelationList.size(); ii++)
        {
            RegistryRelation rr = (RegistryRelation)registryRelationList.get(ii);
            rr.setOccMap(null);
        }

        LogHolder.log(2, "PERF: SOA Call ends - processBOMOnSave");
    }
}
