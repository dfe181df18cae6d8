package com.solneno.ipemsoa;

import com.ptc.pfc.pfcModel.Model;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.iman.IManStamp;
import com.solneno.cadpdm.pe.PEMasterParentsCollector;
import com.solneno.cadpdm.pe.PEMetadataMediator;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.pe.PEStamp;
import com.solneno.cadpdm.soa.AbstractStampMediatorImpl;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;

import java.io.File;
import java.util.Date;

/**
 *  Default CAD/PDM implementation of the StampMediator.
 *  Provides comparison algorithms using version stamps, file versions
 *   and dataset properties.
 */

public class StampMediatorImpl extends AbstractStampMediatorImpl
{
    /**
     * Return a stamp for given CAD data.
     * @param elem an OperationElement whose data is to be examined.
     * @return a Stamp with values from the CAD data.
     */
    @Override
    public Stamp newCADStamp(OperationElement elem) throws CADPDMException
    {
        // The single StampImpl is viewed through both PEStamp and IManStamp, so it must implement
        // both; a failed cast throws ClassCastException before any field is set.
        Stamp result = new StampImpl();
        PEStamp peStamp = (PEStamp)result;
        IManStamp imanStamp = (IManStamp)result;

        // A null element yields a stamp that does not exist and has integration mode none, with no
        // version or file data.
        if (elem == null)
        {
            result.setExists(ThreeState.FALSE);
            result.setIntegrationModNone();
            return result;
        }
        // The element counts as existing in CAD if a model is loaded for it or its CAD name is a
        // key in the collected instance-to-generic map.
        if (PEModelHelper.getModel(elem) != null ||
            PEMasterParentsCollector._instGenMap.containsKey(elem.getCADIdentifier().getCADName()))
        {
            result.setExists(ThreeState.TRUE);
        }
        else
        {
            result.setExists(ThreeState.FALSE);
        }
        // A non-master element with no version stamp of its own borrows the stamp of the element
        // named by its master dependency.
        String vs = PEModelHelper.getVersionStamp(elem);
        if ((vs == null) && (!elem.isMaster()))
        {
            OperationElement generic =
                elem.getOperationCollection().get(elem.getMasterDependency());
            vs = PEModelHelper.getVersionStamp(generic);
        }
        // No version stamp is kept for MFG, MRK and SEC types.
        CADType t = elem.getCADIdentifier().getCADType();
        if ((t == PEModelHelper.MFG_TYPE)||(t == PEModelHelper.MRK_TYPE)||(t == PEModelHelper.SEC_TYPE))
        {        	
            vs = null;
        }
        peStamp.setPEVersionStampStr(vs);
        // File modification date and file version are recorded only for master elements; instances
        // leave them unset.
        if (elem.isMaster())
        {
            String fileName = PEModelHelper.getFileName(elem);
            if (fileName == null)
            {
                // When the helper gives no file name, the path of the element's CAD file is used,
                // but only if that file is present.
                CADFile cadFile = elem.getCADFile();
                if (cadFile != null && cadFile.hasFile())
                {
                    fileName = cadFile.getPath();
                }
            }
            if (fileName != null)
            {
                File f = new File(fileName);
                // A missing file leaves the modification date unset, yet the file version is still
                // parsed from the name.
                if (f.exists())
                    peStamp.setPEModificationDate(new Date(f.lastModified()));
                // The second entry of pathAndVersion is the numeric file version; a name without
                // one counts as version 1.
                Integer fv = (Integer)PEModelHelper.pathAndVersion(fileName)[1];
                if (fv == null)
                    fv = new Integer(1);
                peStamp.setPEFileVersion(fv);
            }
        }
        // Carry over the integration mode from the current CAD stamp,
        // otherwise take it from the CAD reference stamp.
        boolean checkRefStamp = false;
        Stamp cadStamp = elem.getCADStamp();
        if (cadStamp != null)
        {
            // A CAD stamp whose mode is none of the three, or a missing CAD stamp, defers to the
            // reference stamp.
            if (cadStamp.isIntegrationModNone()) peStamp.setIntegrationModNone();
            else if (cadStamp.isIntegrationModAttr()) peStamp.setIntegrationModAttr();
            else if (cadStamp.isIntegrationModOther()) peStamp.setIntegrationModOther();
            else checkRefStamp = true;
        }
        else
            checkRefStamp = true;

        if (checkRefStamp)
        {
            Stamp refStamp = ServiceManagerHolder.get().getRegistry().getCADReferenceStamp(elem);
            if (refStamp != null)
            {
                // With no reference stamp, or one with no recognised mode, the mode defaults to
                // other, so a stamp is never left without a mode.
                if (refStamp.isIntegrationModNone()) peStamp.setIntegrationModNone();
                else if (refStamp.isIntegrationModAttr()) peStamp.setIntegrationModAttr();
                else if (refStamp.isIntegrationModOther()) peStamp.setIntegrationModOther();
                else peStamp.setIntegrationModOther();
            }
            else
            {
            	peStamp.setIntegrationModOther();
            }
        }

        return result;
    }

    /**
     * Return a stamp for given CAD data.
     * @param elem an OperationElement whose data is to be examined.
     * @param f a File whose data is to be examined.
     * @return a Stamp with values from the CAD data.
     */
    @Override
    public Stamp newCADStamp(OperationElement elem, File f) throws CADPDMException
    {
        Stamp result = new StampImpl();
        PEStamp peStamp = (PEStamp)result;
        // Existence and file data depend only on the given file; the element is used only when the
        // file is absent.
        if (f != null && f.exists())
        {
            result.setExists(ThreeState.TRUE);
            peStamp.setPEModificationDate(new Date(f.lastModified()));
            Integer fv = (Integer)PEModelHelper.pathAndVersion(f)[1];
            if (fv == null)
                fv = new Integer(1);
            peStamp.setPEFileVersion(fv);
        }
        else
        {
            result.setExists(ThreeState.FALSE);
            // With no file, only the version stamp can be filled, and only from a non-empty
            // element.
            if (ObjectUtil.isEmpty(elem))
            {
                LogHolder.debug("Sufficient information is not available for CAD stamp.");
            }
            else
            {
                peStamp.setPEVersionStampStr(getCadVerStamp(elem));
            }
        }
        return result;
    }

    /**
     * Return a stamp for given PDM data.
     * @param elem an OperationElement whose data is to be examined.
     * @param info a PDMInfo object describing PDM data from elem.
     * @return a Stamp for the given PDM data.
     */
    @Override
    public Stamp newPDMStamp(OperationElement elem, PDMInfo info) throws CADPDMException
    {
        // Only a dataset found for the element marks the stamp as existing; item revision and item
        // type are still filled in afterwards, even when no dataset is found.
        Stamp result = new StampImpl();
        PEStamp peStamp = (PEStamp)result;
        IManStamp imanStamp = (IManStamp)result;
        if (elem == null)
        {
            result.setExists(ThreeState.FALSE);
            return result;
        }
        else
        {
            Dataset ds = SOADatasetHelper.getExistingDataset(elem);
            if (ds != null)
            {
                result.setExists(ThreeState.TRUE);
                Dataset dsVer = SOADatasetHelper.getDatasetOrVersion(elem, false);
                try
                {
                    // A property that is not loaded is wrapped in a PDMException, so a stamp is
                    // never returned without these two dataset fields.
                    SOAModelManagerHelper.assertPropertyLoaded(dsVer, "last_mod_date");
                    imanStamp.setIManDatasetModificationDate(dsVer.get_last_mod_date().getTime());
                }
                catch (NotLoadedException e)
                {
                    throw new PDMException("last_mod_date not loaded", e);
                }
                try
                {
                    SOAModelManagerHelper.assertPropertyLoaded(dsVer, "revision_number");
                    imanStamp.setIManDatasetVersion(new Integer(dsVer.get_revision_number()));
                }
                catch (NotLoadedException e)
                {
                    throw new PDMException("revision_number not loaded", e);
                }
                // The metadata creation date is kept only for native CAD types.
                if (elem.getCADIdentifier().getCADType().isNativeCAD()) 
                	setMetaDataCreationDate(elem, imanStamp);
                peStamp.setPEVersionStampStr(getCadVerStamp(elem));
                String fileName = SOADatasetHelper.getFileName(elem);
                if (fileName != null)
                {
                    Integer fv = (Integer)PEModelHelper.pathAndVersion(fileName)[1];
                    if (fv == null)
                        fv = new Integer(1);
                    peStamp.setPEFileVersion(fv);
                }
            }
            else
                result.setExists(ThreeState.FALSE);
        }

        ItemRevision r = SOAItemHelper.getExistingItemRev(elem);
        if (r != null)
        {
            imanStamp.setIManItemRevisionUID(r.getUid());
            imanStamp.setIManItemRevision(SOAItemHelper.getExistingRevID(r));
        }
        String itemtype = SOAItemHelper.getItemType(elem);
        imanStamp.setIManItemType(itemtype);

        if (SOAItemHelper.getExistingItem(elem) != null)
        {
            String rLatestID = SOAItemHelper.getLatestRevID(elem);
            if (rLatestID == null)
            {
                // An item whose latest revision cannot be read is marked with this literal, not
                // left null, so the caller can tell an existing but inaccessible item from a
                // missing one.
                rLatestID = "TXD_inaccessible";
            }
            imanStamp.setIManLatestItemRevision(rLatestID);
        }

        return result;
    }

    /**
     * Returns the version stamp held in PDM metadata, or null for MFG, MRK, SEC and non-native
     * types. Any failure is logged and also gives null, so a stamp is still built.
     */
    private String getCadVerStamp(OperationElement elem)
    {
        String result = null;
        CADType t = elem.getCADIdentifier().getCADType();
        if ((t != PEModelHelper.MFG_TYPE) && (t != PEModelHelper.MRK_TYPE) && (t != PEModelHelper.SEC_TYPE) && (elem.getCADIdentifier().getCADType().isNativeCAD()))
        {
            PEMetadataMediator pem = (PEMetadataMediator)ServiceManagerHolder.get()
            												.getMediator(PEMetadataMediator.class);
            try
            {
            	String vs = pem.getPEVersionStamp(elem);
                if ((vs == null) && (!elem.isMaster()))
                {
                    OperationElement generic =
                        elem.getOperationCollection().get(elem.getMasterDependency());
                    vs = pem.getPEVersionStamp(generic);
                }
                result = vs;
                LogHolder.debug("Got PDM version stamp ", vs, " for ", elem);
            }
            catch (Exception e)
            {
                LogHolder.debug("Cannot get version stamp: ", e);
                LogHolder.log(Log.DEBUG, e);
            }
        }
        else
        {
            LogHolder.debug("Ignoring PDM version stamp for ", elem);
        }
        return result;
    }

    /**
     * Compare CAD and PDM stamps, and return general status of the comparison.
     * @param cadStamp a Stamp generated from CAD data.
     * @param pdmStamp a Stamp generated from PDM data.
     * @param elem an OperationElement that goes with the input stamps.
     * @return a StampComparison object describing the status of CAD relative to PDM.
     */
    @Override
    public StampComparison compareCADToPDM(Stamp cadStamp, Stamp pdmStamp,
                                           OperationElement elem)
    {
        StampComparison result = StampComparison.UNKNOWN;
        PEStamp peCADStamp = (PEStamp)cadStamp;
        PEStamp pePDMStamp = (PEStamp)pdmStamp;
        Integer cadVS = peCADStamp.getPEVersionStampInt();
        Integer pdmVS = pePDMStamp.getPEVersionStampInt();
        // The version stamp decides first; file versions are compared only when that comparison
        // gives UNKNOWN.
        result = compareComparables(cadVS, pdmVS);
        // Leave UNKNOWN in place to examine the file versions.
        if (result == StampComparison.UNKNOWN)
        {
            Integer cadFV = peCADStamp.getPEFileVersion();
            Integer pdmFV = pePDMStamp.getPEFileVersion();
            result = compareComparables(cadFV, pdmFV);
        }
        OperationElement compElem = elem;

        // A family table instance that looks older is compared
        // through the stamps of its top generic instead.
        if (result == StampComparison.OLDER && ((SOAOperationElement)elem).isFamilyTableInstance())
        {
            // The replacement comparison uses only the top generic's version stamps and never
            // falls back to file versions.
            compElem = PEModelHelper.getTopGenericElement(elem);
            peCADStamp = (PEStamp)compElem.getCADStamp();
            pePDMStamp = (PEStamp)compElem.getPDMInfo().getPDMStamp();
            cadVS = peCADStamp.getPEVersionStampInt();
            pdmVS = pePDMStamp.getPEVersionStampInt();
            result = compareComparables(cadVS, pdmVS);
        }

        // Detect a model whose master/instance role differs between CAD and PDM.
        ServiceManager sm = ServiceManagerHolder.get();
        Config cfg = sm.getConfig();
        // A master/instance mismatch check runs only outside I-Pro compatibility mode and the
        // MANAGER operation, for elements already in PDM, and only when the stamps differ.
        if (!cfg.getIProCompatibility() &&
        		!ObjectUtil.isEmpty(compElem) &&
                    !sm.getOperationType().equals(OperationType.MANAGER) &&
                        elem.getPDMInfo().isInPDM().isTrue() &&
                            (result.equals(StampComparison.OLDER) || result.equals(StampComparison.NEWER)))
        {
            try
            {
                boolean isInstanceInCAD = false;
                Model mdl = ((PEOperationElement)compElem).getModel();
                // Without a loaded model, use the collected instance-to-generic map.
                if ((null == mdl && cfg.getCheckInFamilyTablePerformanceMdlCheck())){
                	isInstanceInCAD = PEMasterParentsCollector._instGenMap
                		.containsKey(compElem.getCADIdentifier().getCADName());
                }
                else
                	isInstanceInCAD = PEModelHelper.isInstance(mdl);

                // The PDM role comes from the dataset: a non-master dataset means an instance.
                boolean isInstanceInPDM = !SOADatasetHelper.isMaster(SOADatasetHelper.getExistingDataset(compElem));
                
                if(!isInstanceInCAD && isInstanceInPDM)
                	result = StampComparison.CADMASTER_PDMNONMASTER;
                else if(isInstanceInCAD && !isInstanceInPDM)
                	result = StampComparison.CADNONMASTER_PDMMASTER;
                
            }
            catch (CADPDMException e)
            {
                LogHolder.debug("CADPDMException kept IPEM from further examining " +
                                "if comparison were due to family table save:  " + e);
                // On failure the OLDER or NEWER result from the stamps is kept.
                return result;
            }
        }
        return result;
    }

    /**
     * Compare CAD and PDM reference stamps, and return general status of the comparison.
     * @param cadStamp a Stamp generated from CAD data.
     * @param refStamp a reference Stamp generated by the CAD-to-PDM bridge in a prior session.
     * @param elem an OperationElement for the same object as the input stamps.
     * @return a StampComparison object describing the status of CAD relative to PDM.
     */
    @Override
    public StampComparison compareCADToRef(Stamp cadStamp, Stamp refStamp, OperationElement elem) throws CADPDMException
    {
        StampComparison result = StampComparison.UNKNOWN;
        result = compareCADToRef(cadStamp, refStamp);
        // Only an OLDER result for a family table instance is rechecked against the top generic's
        // CAD stamp and PDM reference stamp.
        if (result == StampComparison.OLDER && !ObjectUtil.isEmpty(elem) && ((SOAOperationElement)elem).isFamilyTableInstance())
        {
            OperationElement genericElem = PEModelHelper.getTopGenericElement(elem);
            Stamp cad = genericElem.getCADStamp();
            Stamp ref = ServiceManagerHolder.get().getRegistry().getPDMReferenceStamp(genericElem);
            result = compareCADToRef(cad, ref);
        }
        return result;
    }

    /**
     * Compare PDM and PDM reference stamps, and return general status of the comparison.
     * @param pdmStamp a Stamp generated from PDM data.
     * @param refStamp a reference Stamp generated by the CAD-to-PDM bridge in a prior session.
     * @param elem an OperationElement for the same object as the input stamps.
     * @return a StampComparison object describing the status of PDM relative to reference stamp.
     */
    @Override
    public StampComparison comparePDMToRef(Stamp pdmStamp, Stamp refStamp, 
    										OperationElement elem) throws CADPDMException
    {
        StampComparison result = comparePDMToRef(pdmStamp, refStamp);
        // A family table instance that looks newer is compared through its top generic.
        if (result == StampComparison.NEWER && !ObjectUtil.isEmpty(elem) && 
        		((SOAOperationElement)elem).isFamilyTableInstance())
        {
                OperationElement genericElem = PEModelHelper.getTopGenericElement(elem);
                Registry r = ServiceManagerHolder.get().getRegistry();
                Stamp pdm = genericElem.getPDMInfo().getPDMStamp();
                Stamp ref = r.getPDMReferenceStamp(genericElem);
                result = comparePDMToRef(pdm, ref);
        }
        return result;
    }

    /**
     * This implementation is a singleton.
     * @return True
     */
    @Override
    public boolean isSingleton()
    {
        return true;
    }

    /**
     * The order of checks matters. A revision mismatch, or a revision on only one side, gives
     * INVALID before any version is checked. Dataset versions may override an UNKNOWN or SAME
     * result, but only for the same item revision UID. File versions are used last.
     */
    private StampComparison comparePDMToRef(Stamp pdmStamp, Stamp refStamp)
      throws CADPDMException
    {
        StampComparison result = StampComparison.UNKNOWN;
        PEStamp pePDMStamp = (PEStamp)pdmStamp;
        PEStamp peRefStamp = (PEStamp)refStamp;
        IManStamp imanPDMStamp = (IManStamp)pdmStamp;
        IManStamp imanRefStamp = (IManStamp)refStamp;

        String pdmRev = imanPDMStamp.getIManItemRevision();
        String refRev = imanRefStamp.getIManItemRevision();
        if (pdmRev != null && refRev != null)
        {
            if (!pdmRev.equalsIgnoreCase(refRev))
                result = StampComparison.INVALID;
        }
        else
        if (pdmRev != null)
        {
            result = StampComparison.INVALID;
        }
        else
        if (refRev != null)
        {
            result = StampComparison.INVALID;
        } // else result remains UNKNOWN

        if (result == StampComparison.UNKNOWN)
        {
            Integer pdmVS = pePDMStamp.getPEVersionStampInt();
            Integer refVS = peRefStamp.getPEVersionStampInt();
            result = compareComparables(pdmVS, refVS);
        }

        if (result == StampComparison.UNKNOWN || result == StampComparison.SAME)
        {
            String pdmUID = imanPDMStamp.getIManItemRevisionUID();
            String refUID = imanRefStamp.getIManItemRevisionUID();

            // Dataset versions are only comparable within the same item revision.
            if (!ObjectUtil.isEmpty(pdmUID) && pdmUID.equals(refUID))
            {
            	
                Integer pdmDV = imanPDMStamp.getIManDatasetVersion();
                Integer refDV = imanRefStamp.getIManDatasetVersion();
                
                result = compareComparables(pdmDV, refDV);
            }

        }
        if (result == StampComparison.UNKNOWN)
        {
            Integer pdmFV = pePDMStamp.getPEFileVersion();
            Integer refFV = peRefStamp.getPEFileVersion();
            result = compareComparables(pdmFV, refFV);
        }

        return result;
    }

    /**
     * The version stamp comes first. An unknown result becomes NEWER if the model was modified in
     * session. File versions are compared only after that.
     */
    private StampComparison compareCADToRef(Stamp cadStamp, Stamp refStamp)
      throws CADPDMException
    {
        StampComparison result = StampComparison.UNKNOWN;
        PEStamp peCADStamp = (PEStamp)cadStamp;
        PEStamp peRefStamp = (PEStamp)refStamp;
        Integer cadVS = peCADStamp.getPEVersionStampInt();
        Integer refVS = peRefStamp.getPEVersionStampInt();
        result = compareComparables(cadVS, refVS);
        if (result == StampComparison.UNKNOWN)
        {
            Boolean modified = peCADStamp.isModifiedInSession();
            if (modified != null)
            {
                if (modified.booleanValue())
                    result = StampComparison.NEWER;
            }
        }
        if (result == StampComparison.UNKNOWN)
        {
            Integer cadFV = peCADStamp.getPEFileVersion();
            Integer refFV = peRefStamp.getPEFileVersion();
            result = compareComparables(cadFV, refFV);
        }

        return result;
    }

    /**
     * Get the Stamp for the master version of elem, which may be of interest
     * in obtaining a reference Stamp for Family Table occurrences.
     * @param elem an OperationElement whose family table master Stamp is to be retrieved.
     * @return the master Stamp.
     */
    @Override
    public Stamp getPDMReferenceStampFromMaster(OperationElement elem)
    {
        Stamp result = null;
        // Returns null for anything that is not a family table instance.
        if (((SOAOperationElement)elem).isFamilyTableInstance())
        {
            OperationElement master = PEModelHelper.getTopGenericElement(elem);
            result = ServiceManagerHolder.get().getRegistry().getPDMReferenceStamp(master);
        }
        return result;
    }

    @Override
    public Stamp newCADStampFromPDMStamp(PDMInfo pdmInfo)
    {
        Stamp result = new StampImpl();
        PEStamp peStamp = (PEStamp)result;

        // With no PDM info the returned stamp carries no version or file data.
        if (ObjectUtil.isEmpty(pdmInfo))
        {
            LogHolder.debug("Sufficient information is not available for CAD stamp.");
        }
        else
        {
            PEStamp pdmStamp = (PEStamp)pdmInfo.getPDMStamp();
            peStamp.setPEVersionStampStr(pdmStamp.getPEVersionStampStr());
            peStamp.setPEFileVersion(pdmStamp.getPEFileVersion());
        }

        return result;

    }

}
