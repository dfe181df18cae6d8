package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.cad.StructureManagementService;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core.ReservationService;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADUnits;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManBOMViewMapReader;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.util.BUArrayList;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SOABOMHelper
{

    private static final int[] LOCK_ERROR_CODES = { 51009, 51001, 43021 };
    //Maps a PDM BOM property name to its maximum value length
    private static Map _pdmPropLenMap = new HashMap();

    public static void createRelativeBOMStructure(BUArrayList ParentList, BUArrayList ParentChildList, BUArrayList parentHashMapPropList, BUArrayList childHashMapPropList, String viewType) throws PDMException, ReportedException
    {
        LogHolder.log(2, "PERF: SOA Call starts - createRelativeBOMStructure");

        SOAConfig scfg = (SOAConfig) ServiceManagerHolder.get().getConfig();

        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        StructureManagementService sms = ssm.getStructureManagementService();
        int parentListSize = ParentList.size();
        com.teamcenter.services.strong.cad._2013_05.StructureManagement.CreateOrUpdateRelativeStructureInfo4[] rsiInfo = new com.teamcenter.services.strong.cad._2013_05.StructureManagement.CreateOrUpdateRelativeStructureInfo4[parentListSize];
        com.teamcenter.services.strong.cad._2009_04.StructureManagement.CreateOrUpdateRelativeStructurePref rsiPref = new com.teamcenter.services.strong.cad._2009_04.StructureManagement.CreateOrUpdateRelativeStructurePref();

        // The length map is static and filled lazily on the first call where BOM attribute mapping
        // exists. A failure is only logged, which leaves the map empty, so loading is tried again
        // on the next call.
        if (ObjectUtil.isEmpty(_pdmPropLenMap) && IManBOMViewMapReader.isBOMAttrMapingPresent())
        {
            try
            {
                initializePDMPropLengthMap();
            }
            catch (Exception e)
            {
                LogHolder.debug(e.getMessage());
            }
        }

        rsiPref.cadOccIdAttrName = "bl_occurrence_uid";
        rsiPref.bomViewTypeName = viewType;

        /*
         * Check out the BOM First. -- Start
         */
        PSBOMViewRevision bvr = null;
        ArrayList moArr = new ArrayList();
        int inx = 0;
        // First pass: only existing BOM view revisions that are modifiable are checked out before
        // the structure is written. A parent whose BOM view revision cannot be found is logged and
        // skipped.
        for (inx = 0; inx < parentListSize; inx++)
        {
            bvr = null;
            try
            {
                bvr = SOABOMHelper.getBOMViewRevision((ItemRevision) ParentList.get(inx), viewType);
            }
            catch (CADPDMException e)
            {
                LogHolder.debug(e.getLocalizedMessage());
            }
            try
            {
                // If the property cannot be loaded, the whole operation stops with a PDMException
                // before anything is checked out.
                SOAModelManagerHelper.assertPropertyLoaded(bvr, "is_modifiable");
                if (bvr != null)
                {
                    if (bvr.get_is_modifiable())
                    {
                        moArr.add(bvr);
                    }
                }
            }
            catch (NotLoadedException e)
            {
                LogHolder.debug(e.getMessage());
                throw new PDMException(e.getMessage());
            }
        }
        int moArrSize = moArr.size();
        if (moArrSize > 0)
        {
            ModelObject[] mo = new ModelObject[moArrSize];
            mo = (ModelObject[]) moArr.toArray(mo);
            // The checkout is sent with an empty reason and empty change ids.
            processCheckouts(mo, "", "");
        }
        moArr.clear();
        /*
         * Check out the BOM First. -- End
         */

        com.teamcenter.services.strong.cad._2009_04.StructureManagement.RelativeStructureParentInfo[] rspi = new com.teamcenter.services.strong.cad._2009_04.StructureManagement.RelativeStructureParentInfo[parentListSize];
        HashMap parentHashMap = null;
        Boolean Precise = null;
        for (inx = 0; inx < parentListSize; inx++)
        {
            parentHashMap = (HashMap) parentHashMapPropList.get(inx);
            Precise = (Boolean) parentHashMap.get("precise");

            final CADUnits units = (CADUnits) parentHashMap.get("units");
            final Double transFactor = SOABOMHelper.getTransformFactor(units);

            rsiInfo[inx] = new com.teamcenter.services.strong.cad._2013_05.StructureManagement.CreateOrUpdateRelativeStructureInfo4();
            rspi[inx] = new com.teamcenter.services.strong.cad._2009_04.StructureManagement.RelativeStructureParentInfo();

            com.teamcenter.services.strong.cad._2009_04.StructureManagement.AttributesInfoForObject[] parentAttrInfoForObject = new com.teamcenter.services.strong.cad._2009_04.StructureManagement.AttributesInfoForObject[1];

            com.teamcenter.services.strong.cad._2009_04.StructureManagement.AttributesInfos[] parentAttrInfos = new com.teamcenter.services.strong.cad._2009_04.StructureManagement.AttributesInfos[1];

            parentAttrInfos[0] = new com.teamcenter.services.strong.cad._2009_04.StructureManagement.AttributesInfos();
            parentAttrInfoForObject[0] = new com.teamcenter.services.strong.cad._2009_04.StructureManagement.AttributesInfoForObject();

            // Each parent carries its unit scale as a string attribute on its BOM view revision,
            // taken from the units in the parent property map.
            parentAttrInfos[0].name = "legacy_transform_factor";
            parentAttrInfos[0].values = new String[]
            { Double.toString(transFactor.doubleValue()) };

            parentAttrInfoForObject[0].topLineAttrThatRefersToObject = "bl_bomview_rev";
            parentAttrInfoForObject[0].attrsToSet = parentAttrInfos;

            rspi[inx].parent = (ItemRevision) ParentList.get(inx);
            rspi[inx].precise = Precise.booleanValue();
            rspi[inx].bomViewTypeName = viewType;
            // Each parent is marked complete, so the children listed here are sent as its full
            // child set.
            rspi[inx].complete = true;
            rspi[inx].supportingClassAttrs = parentAttrInfoForObject;
            rsiInfo[inx].parentInfo = rspi[inx];

            // This clears the caller's own parent property map once its values have been read, so
            // the same list cannot be reused for another call.
            parentHashMap.clear();
            ArrayList childList = (ArrayList) ParentChildList.get(inx);
            ArrayList localchildHashMapPropList = (ArrayList) childHashMapPropList.get(inx);
            int childListSize = childList.size();
            com.teamcenter.services.strong.cad._2013_05.StructureManagement.RelativeStructureChildInfo3[] rsci = new com.teamcenter.services.strong.cad._2013_05.StructureManagement.RelativeStructureChildInfo3[childListSize];

            HashMap childHashMapProps = null;
            for (int iny = 0; iny < childListSize; iny++)
            {
                childHashMapProps = (HashMap) localchildHashMapPropList.get(iny);
                final String occIDObjStr = (String) childHashMapProps.get("occIDObjStr");

                rsci[iny] = new com.teamcenter.services.strong.cad._2013_05.StructureManagement.RelativeStructureChildInfo3();
                rsci[iny].child = (ItemRevision) childList.get(iny);
                // A child without an occurrence id is sent with an empty id, which the service
                // matches through bl_occurrence_uid as set in the preferences.
                rsci[iny].cadOccId = occIDObjStr != null ? occIDObjStr : "";
                rsci[iny].childBomViewTypeName = viewType;

                com.teamcenter.services.strong.cad._2013_05.StructureManagement.RelOccInfo childOccInfo = new com.teamcenter.services.strong.cad._2013_05.StructureManagement.RelOccInfo();

                boolean isNonIntegrationBOMLine = false;
                if (childHashMapProps.get("NONINTEGRATION") != null)
                {
                    isNonIntegrationBOMLine = true;
                }

                HashMap bomProps = (HashMap) childHashMapProps.get("bomProps");

                int attrInfoCount = bomProps == null ? 0 : bomProps.size();

                int count = 0;
                if (scfg.getImanBomSetsuppressed() && childHashMapProps.containsKey("bl_is_occ_suppressed"))
                {
                    attrInfoCount++;
                }
                if (scfg.getImanBOMAddExcluded() && childHashMapProps.containsKey("SW2BOMExclude"))
                {
                    attrInfoCount++;
                }

                // The array holds the suppress flag first, then the exclude flag, then the mapped
                // BOM properties. The two flag tests below must stay identical to the counting
                // tests above, or the indexes and the size will disagree.
                StructureManagement.AttributesInfo[] childAttrInfo = new StructureManagement.AttributesInfo[attrInfoCount];

                // BOM SUPPRESS
                if (scfg.getImanBomSetsuppressed() && childHashMapProps.containsKey("bl_is_occ_suppressed"))
                {
                    // Index 0 is written directly because the suppress flag is always the first
                    // entry when present.
                    childAttrInfo[0] = new StructureManagement.AttributesInfo();
                    childAttrInfo[0].name = "bl_is_occ_suppressed";
                    childAttrInfo[0].value = (String) childHashMapProps.get("bl_is_occ_suppressed");

                    count++;
                }

                // EXCLUDE FROM BOM
                if (scfg.getImanBOMAddExcluded() && childHashMapProps.containsKey("SW2BOMExclude"))
                {
                    childAttrInfo[count] = new StructureManagement.AttributesInfo();
                    childAttrInfo[count].name = "SW2BOMExclude";
                    childAttrInfo[count].value = (String) childHashMapProps.get("SW2BOMExclude");

                    count++;
                }

                if (!ObjectUtil.isEmpty(bomProps))
                {
                    Iterator keyIter = bomProps.entrySet().iterator();
                    while (keyIter.hasNext())
                    {
                        Map.Entry entry = (Map.Entry) keyIter.next();
                        String propKey = (String) entry.getKey();
                        // Only keys of the form "cadName::pdmName" become attributes. The PDM half
                        // is the name sent to the server, and the CAD half is used only in the
                        // log. The array was sized from every bomProps entry, so slots after the
                        // last filled one stay null when some keys lack "::".
                        if (propKey.indexOf("::") > -1)
                        {
                            String[] cadpdmProp = propKey.split("::");
                            String cadPropName = cadpdmProp[0];
                            String pdmPropName = cadpdmProp[1];

                            childAttrInfo[count] = new StructureManagement.AttributesInfo();
                            childAttrInfo[count].name = pdmPropName;

                            String valueStr = (String) entry.getValue();
                            if (_pdmPropLenMap.containsKey(pdmPropName))
                            {
                                int valueLen = valueStr.length();
                                int maxLength = ((Integer) _pdmPropLenMap.get(pdmPropName)).intValue();
                                // A stored length of zero or less means no limit. Otherwise the
                                // value is cut to the limit; for example, a limit of 32 on a
                                // 40-character value keeps the first 32 characters.
                                if (maxLength > 0 && valueLen > maxLength)
                                    valueStr = valueStr.substring(0, maxLength);
                            }

                            childAttrInfo[count].value = valueStr;
                            LogHolder.debug("Setting the " + cadPropName + " value as " + childAttrInfo[count].value + " on the BOMLine " + rsci[iny].cadOccId);
                            count++;
                        }
                    }
                }

                childOccInfo.attrsToSet = childAttrInfo;
                childOccInfo.asRequired = false;

                // Lines marked NONINTEGRATION get no notes at all, so occNotes stays unset rather
                // than empty for them.
                if (!isNonIntegrationBOMLine)
                {
                    String[] noteText = (String[]) childHashMapProps.get("noteText");
                    String[] noteType = (String[]) childHashMapProps.get("noteType");

                    // The note count follows noteType, so noteText must hold at least as many
                    // entries as noteType.
                    int notes = noteType != null ? noteType.length : 0;
                    StructureManagement.OccNote[] childOccNotesInfo = new StructureManagement.OccNote[notes];
                    for (int j = 0; j < notes; j++)
                    {
                        childOccNotesInfo[j] = new StructureManagement.OccNote();
                        childOccNotesInfo[j].noteText = noteText[j];
                        childOccNotesInfo[j].noteType = noteType[j];
                    }
                    childOccInfo.occNotes = childOccNotesInfo;
                }

                Double[] occTrans = (Double[]) childHashMapProps.get("transform");
                double[] occTransNew = null;
                if (occTrans != null)
                {
                    occTransNew = new double[occTrans.length];
                    for (int inz = 0; inz < occTrans.length; inz++)
                    {
                        occTransNew[inz] = occTrans[inz].doubleValue();
                    }
                }

                // When the child carries no transform, a 4x4 identity matrix is sent, so the
                // occurrence sits at the parent origin with no rotation and no scale.
                childOccInfo.occTransform = occTransNew != null ? occTransNew : new double[]
                { 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0 };

                rsci[iny].occInfo = childOccInfo;

            }
            rsiInfo[inx].childInfo = rsci;
        }

        com.teamcenter.services.strong.cad._2009_04.StructureManagement.CreateOrUpdateRelativeStructureResponse structureResp = null;
        try
        {
            structureResp = sms.createOrUpdateRelativeStructure(rsiInfo, rsiPref);
        }
        catch (ServiceException e)
        {
            LogHolder.debug(e.getMessage());
            // The listed error codes are reported to the user as a locked BOM with the server
            // messages attached. ReportedException then signals that the user has already been
            // told. Any other service error becomes a PDMException.
            if (SOABOMHelper.hasErrorCodeInServiceException(e, SOABOMHelper.LOCK_ERROR_CODES))
            {
                MessagePrinter msgPrinter = new ListPrinter("com.solneno.cadpdm.soa.SOABOMHelper.msgBomIsLockedDetail", ObjectUtil.asList(e.getMessages()),
                        new String[]
                        { "lbl.teamcenter.errors" });
                ServiceManagerHolder.get().getAlertHandler().alert(0, "com.solneno.cadpdm.soa.SOABOMHelper.msgBomIsLocked", msgPrinter);
                throw new ReportedException();
            }
            else
            {
                throw new PDMException(e.getMessage());
            }
        }
        catch (Exception e)
        {
            throw new PDMException(e.getMessage());
        }

        Map outputMap = null;
        ServiceData sd = null;
        if (structureResp != null)
        {
            outputMap = structureResp.output;
            sd = structureResp.serviceData;
            try
            {
                // Partial errors in the response do not stop the method. They are either shown to
                // the user or only logged, and processing continues to refresh and check-in.
                SOAExceptionHelper.handleServiceError(sd);
            }
            catch (SOAException e)
            {
                if (SOAExceptionHelper.alertUserOnException(sd))
                {
                    String msg = null;
                    SOAException newException = new SOAException(msg, sd, true);
                    AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
                    ah.alert(1, newException.getMessage());
                }
                else
                {
                    // Only Log the Error
                    LogHolder.debug(e.getMessage());
                }
            }
        }

        LogHolder.log(2, "PERF: SOA Call starts - refreshObjects");
        List allObjs = null;
        try
        {
            // A parent that still has no BOM view revision of this type after the call may have
            // had one created by it. That revision and its item are refreshed so the new BOM view
            // becomes visible in the client model.
            for (int i = 0; i < parentListSize; i++)
            {
                ItemRevision rev = (ItemRevision) rspi[i].parent;
                bvr = SOABOMHelper.getBOMViewRevision(rev, viewType);
                if (bvr == null)
                {
                    if (allObjs == null)
                    {
                        allObjs = new ArrayList();
                    }
                    allObjs.add(rev);
                    allObjs.add(rev.get_items_tag());
                }
            }

            if (!ObjectUtil.isEmpty(allObjs))
            {
                ModelObject[] objs = new ModelObject[allObjs.size()];
                allObjs.toArray(objs);
                com.teamcenter.services.strong.core.DataManagementService dms = ssm.getDataManagementService();
                SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
                // The create-BOM property policy applies only to this refresh and is restored
                // straight after. If refreshObjects throws, the restore is skipped, because the
                // catch below swallows every exception.
                ppm.setCreateBOMPropertyPolicy();
                sd = dms.refreshObjects(objs);
                ppm.setDefaultPropertyPolicy();
                SOAExceptionHelper.handleServiceError(sd);
            }
        }
        catch (Exception e)
        {

        }
        LogHolder.log(2, "PERF: SOA Call ends - refreshObjects");
        moArr = new ArrayList();
        // Second pass: BOM view revisions are fetched again because the structure call may have
        // created new ones. Every modifiable revision is then checked in.
        for (inx = 0; inx < parentListSize; inx++)
        {
            bvr = null;
            try
            {
                bvr = SOABOMHelper.getBOMViewRevision((ItemRevision) ParentList.get(inx), viewType);
            }
            catch (CADPDMException e)
            {
                LogHolder.debug(e.getLocalizedMessage());
            }
            try
            {
                SOAModelManagerHelper.assertPropertyLoaded(bvr, "is_modifiable");
                if (bvr != null)
                {
                    if (bvr.get_is_modifiable())
                    {
                        moArr.add(bvr);
                    }
                }
            }
            catch (NotLoadedException e)
            {
                LogHolder.debug(e.getMessage());
                throw new PDMException(e.getMessage());
            }
        }
        moArrSize = moArr.size();
        if (moArrSize > 0)
        {
            ModelObject[] mo = new ModelObject[moArrSize];
            mo = (ModelObject[]) moArr.toArray(mo);
            // processCheckIn further narrows this list to revisions that are reserved and that the
            // user can unreserve.
            processCheckIn(mo);
        }
        LogHolder.log(2, "PERF: SOA Call ends - createRelativeBOMStructure");
    }

    public static void loadObject(ModelObject[] mo, String[] props, boolean donotIncludePolicyFile)
    {
        LogHolder.log(2, "PERF: SOA Call starts - loadObject");

        boolean loadExtraProperties = false;

        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        com.teamcenter.services.strong.core.DataManagementService dmService = ssm.getDataManagementService();
        SOARefreshManager rm = ssm.getSOARefreshManager();

        // With the policy file in use, properties are requested explicitly only when the refresh
        // manager returns a non-null result. With donotIncludePolicyFile set, the requested
        // properties are always fetched.
        if (!donotIncludePolicyFile)
        {
            if (mo != null)
            {
                if (rm.refresh(mo) != null)
                {
                    loadExtraProperties = true;
                }
            }
        }

        if (donotIncludePolicyFile || loadExtraProperties)
        {
            if (mo != null)
            {
                // Service errors here are only logged, so callers must check themselves that the
                // properties actually loaded.
                ServiceData sd = dmService.getProperties(mo, props);
                try
                {
                    SOAExceptionHelper.handleServiceError(sd);
                }
                catch (SOAException e)
                {
                    LogHolder.debug(e.getMessage());
                }
            }
        }
        LogHolder.log(2, "PERF: SOA Call ends - loadObject");
    }

    /**
     * Same as the three-argument form, with the policy file in use.
     */
    public static void loadObject(ModelObject[] mo, String[] props)
    {
        loadObject(mo, props, false);
    }

    /**
     * Checks out only the objects nobody has reserved yet, so revisions already reserved by anyone
     * are left alone. Every element of mo must be a PSBOMViewRevision, or the cast fails. Service
     * errors are only logged.
     */
    public static void processCheckouts(ModelObject[] mo, String Reason, String Changeids)
    {
        LogHolder.log(2, "PERF: SOA Call starts - processCheckouts");

        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        ReservationService rs = ssm.getReservationService();
        PSBOMViewRevision bvr = null;
        if (mo != null && mo.length > 0)
        {
            ArrayList bvrListToCheckout = new ArrayList();
            for (int i = 0; i < mo.length; i++)
            {
                bvr = (PSBOMViewRevision) mo[i];
                try
                {
                    // If the reservation state cannot be determined, the object is left out of the
                    // checkout rather than failing the batch.
                    if (!SOADatasetHelper.isReservedByAnyone(bvr))
                    {
                        bvrListToCheckout.add(bvr);
                    }
                }
                catch (CADPDMException e)
                {
                    LogHolder.debug("Error determining if BVR is reserved or not." + e.getMessage());
                }
            }

            if (!ObjectUtil.isEmpty(bvrListToCheckout))
            {
                ModelObject[] bvrArrToCheckout = new ModelObject[bvrListToCheckout.size()];
                bvrArrToCheckout = (ModelObject[]) bvrListToCheckout.toArray(bvrArrToCheckout);
                ServiceData sd = rs.checkout(bvrArrToCheckout, Reason, Changeids);
                try
                {
                    SOAExceptionHelper.handleServiceError(sd);
                }
                catch (SOAException e)
                {
                    LogHolder.debug(e.getMessage());
                }
            }
        }
        LogHolder.log(2, "PERF: SOA Call ends - processCheckouts");
    }

    /**
     * Checks in only objects that are currently reserved and that the caller can unreserve.
     * Failures while filtering or checking in are only logged.
     */
    public static void processCheckIn(ModelObject[] mo)
    {
        LogHolder.log(2, "PERF: SOA Call starts - processCheckIn");

        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        if (!ObjectUtil.isEmpty(mo))
        {
            List localObjects = new ArrayList(mo.length);

            for (int i = 0; i < mo.length; i++)
            {
                ModelObject comp = mo[i];

                try
                {
                    PSBOMViewRevision bvr = (PSBOMViewRevision) comp;
                    boolean isCheckedOut = false;
                    try
                    {
                        isCheckedOut = SOADatasetHelper.isReservedByAnyone(bvr);
                    }
                    catch (CADPDMException e)
                    {
                        LogHolder.debug("Error determining if BVR is reserved or not." + e.getMessage());
                    }
                    // An object whose reservation state could not be read counts as not checked
                    // out and is skipped.
                    if (SOADatasetHelper.canUnreserve(comp) && isCheckedOut)
                    {
                        localObjects.add(comp);
                    }
                }
                catch (CADPDMException e)
                {
                    LogHolder.debug(e.getMessage());
                }
            }

            int nr = localObjects.size();

            if (nr > 0)
            {
                mo = new ModelObject[nr];
                localObjects.toArray(mo);
            }
            else
            {
                // When nothing qualifies, mo is set to null so that the checkin call below is
                // skipped. A null or empty input reaches the same check unchanged.
                mo = null;
            }
        }

        ReservationService rs = ssm.getReservationService();
        ServiceData sd = null;
        if (mo != null && mo.length > 0)
        {
            sd = rs.checkin(mo);
            try
            {
                SOAExceptionHelper.handleServiceError(sd);
            }
            catch (SOAException e)
            {
                LogHolder.debug(e.getMessage());
            }
        }
        LogHolder.log(2, "PERF: SOA Call ends - processCheckIn");
    }
}
