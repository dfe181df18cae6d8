package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADBOMSyncDataHelper;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADStructureSyncChildOcc;
import com.solneno.cadpdm.CADStructureSyncParentData;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeMap;
import com.solneno.util.FileUtil;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;

public class SOABOMSyncDataHelper extends CADBOMSyncDataHelper
{
    public SOABOMSyncDataHelper (CheckOutCollection c, CADStructureSyncParentData.CADSyncAction commandCadSyncAction)
    {
        super (c, false, false, commandCadSyncAction);
    }

    public SOABOMSyncDataHelper (CheckOutCollection c, boolean avoidDisplayCheck, CADStructureSyncParentData.CADSyncAction commandCadSyncAction)
    {
        super (c, avoidDisplayCheck, false, commandCadSyncAction);
    }

    public SOABOMSyncDataHelper (CheckOutCollection c, boolean avoidDisplayCheck, boolean includeInSessionCheck, CADStructureSyncParentData.CADSyncAction commandCadSyncAction)
    {
        super (c, avoidDisplayCheck, includeInSessionCheck, commandCadSyncAction);
    }

    /**
     * Get the suppressed flag for the given CAD relation.
     * 
     * @param rel
     *            the CAD relation
     * @return the suppressed flag value
     */
    protected boolean getSuppressedFlagForChildOcc (CADRelation rel)
    {
        boolean result = false;
        SOARelation soaRel = (SOARelation)rel;
        // When no ICBL is present there is no BOM operation, so the CAD relation's own flag is
        // used.
        if (soaRel.getSOABOMLine() != null && soaRel.getSOABOMLine().getICBL() != null)
        {
            try
            {
                // Any read failure is treated as not suppressed.
                result = SOABOMLineHelper.getBOMLineProperty (soaRel.getSOABOMLine().getICBL(), "bl_is_occ_suppressed");
            }
            catch (Exception e)
            { }
        }
        else
        {   // this case implies that there is no BOM operation
            result = rel.isSuppressed();
        }
        return result;
    }

    /**
     * If the CAD reference occ ID exists in the PDM BOM but the CAD
     * reference is not accessible from Teamcenter, read the file name from
     * the PDM BOM line occurrence note. It's better than nothing.
     * 
     * @see com.solneno.cadpdm.CADBOMSyncDataHelper#getChildCadIdentifier(com.solneno.cadpdm.CADRelation)
     */
    protected CADIdentifier getChildCadIdentifier (CADRelation rel)
    {
        CADIdentifier result = rel.getChild();
        // The occurrence note is read only for references Teamcenter cannot access. If nothing is
        // found there, the CAD child is kept.
        if (this.isAccessestricted (rel))
        {
            ServiceManager sm = ServiceManagerHolder.get();
            SOAIDMediator idMed = (SOAIDMediator)sm.getMediator (SOAIDMediator.class);
            CADIdentifier cadID = idMed.getUnReadableCADIdentifier (rel.getCADOccIdentifier());
            if (cadID != null)
            {
                result = cadID;
            }
        }
        return result;
    }

    /**
     * Set properties related to the CAD OCC ID.  Subclasses may override.
     * This method does nothing if argument rel or cadOccID is null.
     *
     * @param childOcc the child OCC result object to receive proprietary data
     * @param rel the CAD relationship
     * @throws CADPDMException 
     */
    protected void setChildCADOccCADType (CADStructureSyncChildOcc childOcc, CADRelation rel) throws ProgrammerException, CADPDMException
    {
    	if (!ObjectUtil.isEmpty(rel))
        {
    		CADOccIdentifier cadOccID = rel.getCADOccIdentifier();
        	if (!ObjectUtil.isEmpty(cadOccID))
        	{
        		TypeMap tm = ServiceManagerHolder.get().getTypeMap();
        		
        		String strCADOccID = cadOccID.toString();
        		
	        	// An occurrence ID containing "|" carries a dataset type. Otherwise the type is
	        	// worked out from the extension of the occurrence file name.
	        	if (strCADOccID.contains("|"))
	        	{
	        		String strPdmType = cadOccID.getOccDatasetType();
	        		PDMType pdmType = tm.getPDMType(strPdmType);
	        		
	        		if (!ObjectUtil.isEmpty(pdmType))
	        		{
			            if (pdmType.isForNativeCAD())
			            {
			            	childOcc.setIsOccIDForNativeModel(ThreeState.TRUE);
			            }
			            else
			            {
			            	childOcc.setIsOccIDForNativeModel(ThreeState.FALSE);
			            }
	                    
			            // The CAD type is set only when the PDM type is known; otherwise both
			            // fields stay unset.
			            childOcc.setOccIDCADType(tm.cadType(pdmType).toString());
	        		}
	        	}
	        	else
	        	{
	        		String fileName = cadOccID.getOccFileName();
	        		
	        		if (!ObjectUtil.isEmpty(fileName))
	        		{
		        		String[] nameAndExt = FileUtil.nameAndExtension(fileName);
		        		
		        		// Names without exactly one name and extension pair leave childOcc
		        		// unchanged.
		        		if (nameAndExt.length == 2)
		        		{
		        			CADType cadType = tm.getCADType(nameAndExt[1]);
		        			
		        			if (!ObjectUtil.isEmpty(cadType))
		        			{
		        				if (cadType.isNativeCAD())
		        				{
		        					childOcc.setIsOccIDForNativeModel(ThreeState.TRUE);
		        				}
		        				else
		        				{
		        					childOcc.setIsOccIDForNativeModel(ThreeState.FALSE);
		        				}
		        				
		        				childOcc.setOccIDCADType(cadType.toString());
		        			}
		        		}
	        		}
	        	}
        	}
        }
    }
}
