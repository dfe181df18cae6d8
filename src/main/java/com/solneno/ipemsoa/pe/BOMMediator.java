/*
 * Specializes the SOA BOM mediator for PE models in three ways. It decides which CAD relations may
 * become BOM lines. It turns BOM line properties into occurrence identifiers. It resolves
 * replacement and attribute keys: the feature_id() and version_stamp() keywords first, then
 * parameters of the child feature, then parameters of the parent model, falling back to a blank
 * string. compareBOMAndCADChildren matches a parent's CAD relations against the one-level BOM
 * expansion in two ordered passes. The PDM-occurrence pass fills a shared list of matched line
 * IDs, and the CAD-occurrence pass reads that list to skip lines already handled. The parent,
 * relation and config used by the lookups come from the base class and ServiceManagerHolder.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcFamily.FamColParam;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOccIdentifier;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PECADRelation;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOccIdentifier;
import com.solneno.cadpdm.pe.PESubType;
import com.solneno.cadpdm.soa.SOABOMHelper;
import com.solneno.cadpdm.soa.SOABOMMediatorImpl;
import com.solneno.cadpdm.soa.SOAElementCollector;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFactory;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * SOA BOM mediator
 * 
 * 
 */
public class BOMMediator
    extends SOABOMMediatorImpl
    implements ObjectFactory.SingletonObject
{

    /////////////////////////////////////
    // Resolution parameters.
    /////////////////////////////////////

    /** Feature_id BOM Attribute name */
    private static final String PRO_FEATURE_ID = "ProFeatureID";
    /** Special feature_id keyword */
    private static final String KEY_FEATURE_ID = "feature_id()";

    //==================================================
    // Abstract methods from SOABOMMediatorImpl
    //==================================================

    /**
     * @return Yes
     */
    public boolean isSingleton()
    {
        return true;
    }

    /**
     * A child qualifies only if the base rules accept it, the relation is an assembly component,
     * and the child is neither a skeleton nor an interchange assembly. Each rejection is logged
     * with the reason before false is returned.
     */
    public boolean canAddToBOM(String view, OperationElement parent,
        CADRelation rel, OperationElement child, boolean bomWillUpdate)
            throws CADPDMException
    {
        // The base rules run first. If they reject the child, neither block below runs and the
        // method returns false without PE-specific logging.
        boolean result = super.canAddToBOM(
            view, parent, rel, child, bomWillUpdate);
        if (result)
        {
            // only return true if relation is for an assembly component
            result = rel.isAssemblyComponent();
            if (!result)
            {
                LogHolder.debug("Child ", child, " not an assembly component of parent ",
                    parent, ", will not be in parent BOM");
                return result;
            }
        }
        // if result still true, look for exclusions like skeleton or interchange assemblies
        if (result)
        {
            // The skeleton test comes before the interchange test, so a child that is both is
            // logged only as a skeleton.
            if (PESubType.isSkeleton(child))
            {
                LogHolder.debug("Child ", child, " is a skeleton model, will not be in ",
                    parent, " BOM");
                result = false;
            }
            else if (PESubType.isInterchangeAssembly(child))
            {
                LogHolder.debug("Child ", child, " is an interchange assembly, will not be in ",
                    parent, " BOM");
                result = false;
            }
        }
        return result;
    }

    /**
     * Reads the BOM line property named by getPersistentIDNoteType and passes its string to the
     * parsing overload. A null line gives null. An unloaded property prints a stack trace and
     * leaves the string null, and the overload then decides the identifier.
     */
    public CADOccIdentifier getOccID(BOMLine icbl)
        throws CADPDMException
    {
        CADOccIdentifier result = null;
        String type = this.getPersistentIDNoteType();
        if (icbl != null)
        {
            String occIDStr = null;
            try
            {
                occIDStr = SOAModelManagerHelper.reflectGetProperty(icbl, type).getStringValue();
            }
            catch (NotLoadedException e)
            {
                e.printStackTrace();
            }

            // The parsing overload ignores item and revision, so nulls are passed.
            result = getOccID((String)null, (String)null, occIDStr);
        }

        return result;
    }

    /**
     * Builds a PEOccIdentifier from the integer in the note; itemID and revID are not used. A note
     * that ObjectUtil.isEmpty treats as empty becomes "0", giving identifier 0. A non-numeric note
     * such as "A12" logs a warning and gives -1. A note of "15" gives 15.
     */
    public CADOccIdentifier getOccID(String itemID, String revID, String note)
        throws CADPDMException
    {
        if (ObjectUtil.isEmpty(note))
        {
            note = "0";
        }

        // Stays -1 when parsing fails, so -1 marks an unreadable note.
        int occID = -1;

        try
        {
            occID = Integer.parseInt(note);
        }
        catch (NumberFormatException e)
        {
            LogHolder.log(Log.WARNING, "Invalid occurrence identifier: ", note);
        }

        return new PEOccIdentifier(occID);
    }

    /**
     * Look up a parameter in the feature or model. Resolve either a notes attribute or item rev or
     * item attribute. Look first in the feature (if a feature exists and the parameter can be
     * found). If not found the look in the model (parent).
     * 
     * @param key The key to resolve. Can be a PDM object path, feature_id, or parameter name. Will
     *            either start with the PDM type or PDM occ or feature_id.
     * @return The value or null if not found
     */
    public Object getReplacement(String key)
    {
        // Keywords are checked first, then the base mediator, then feature and model parameters. A
        // later step runs only while result is still null.
        Object result = null;
        try
        {
            // handle feature_id() param
            if (key.equals(KEY_FEATURE_ID))
            {
                // Assumes the current relation is a PECADRelation. A model item ID of -1 counts as
                // no ID, so the blank fallback applies; an ID of 42 yields Integer 42.
                PECADRelation rel = (PECADRelation)this.getRel();
                if (rel != null)
                {
                    int id = rel.getModelItemID();
                    if (id != -1)
                    {
                        result = Integer.valueOf(id);
                    }
                }
                // must return blank rather than a missing() value
                if (result == null)
                {
                    result = "";
                }
            }
            // handle special version stamp keywords
            else if (key.equals("version_stamp()"))
            {
                OperationElement parent = this.getParent();
                CADRelation rel = this.getRel();
                if ((parent != null) && (rel != null))
                {
                    result = PEModelHelper.getVersionStamp(parent, rel);
                }
                // must return blank rather than a missing() value
                if (result == null)
                {
                    result = "";
                }
            }
            else
            {
                // Any non-keyword key is first offered to the base mediator. CAD parameters are
                // consulted only when the base returns null.
                result = super.getReplacement(key);
            }
            if (result == null)
            {
                // Read from the PE config on each call, and passed unchanged to both parameter
                // lookups below.
                boolean designate = ((PEConfig)ServiceManagerHolder.get().getConfig()).getPEDesignate();
                // check feature first
                Feature f = this.getChildFeature();
                if (f != null)
                {
                    // Feature parameters take priority: a key defined on both the child feature
                    // and the parent model resolves to the feature's value.
                    result = PEModelHelper.getParameterValue(f, key, designate);
                }
                if (result == null)
                {
                    // check parent second
                    Model m = this.getParentModel();
                    if (m != null)
                    {
                        result = PEModelHelper.getParameterValue(m, key, designate);
                    }
                    if (result == null)
                    {
                        // A blank string is returned instead of null when neither the feature nor
                        // the parent model defines the key.
                        result = "";
                    }
                }
            }
        }
        catch (CADPDMException e)
        {
            // continue
            LogHolder.log(Log.DEVELOPER_DEBUG, "Error looking up parameter ", key,
                " in feature or model");
        }
        // If a CADPDMException was caught, this returns whatever result held at that point, which
        // may still be null.
        return result;
    }

    /**
     * Returns null when there is no parent element; otherwise it returns what
     * PEModelHelper.getModel gives, which callers test for null.
     */
    private Model getParentModel()
        throws CADPDMException
    {
        Model result = null;
        OperationElement parent = this.getParent();
        if (parent != null)
        {
            result = PEModelHelper.getModel(parent);
        }
        return result;
    }

    /**
     * Needs both a parent element and a current relation to locate the feature; either being
     * absent yields null.
     */
    private Feature getChildFeature()
        throws CADPDMException
    {
        Feature result = null;
        OperationElement parent = this.getParent();
        CADRelation rel = this.getRel();
        if ((parent != null) && (rel != null))
        {
            result = PEModelHelper.getFeature(parent, rel);
        }
        return result;
    }
    
    /**
     * Look up a parameter value
     * 
     * @param parameter The parameter name
     * @return The value
     */
    public Object getCADAttrValue(String parameter)
    {
        // Handles the same keywords as getReplacement but never consults the base mediator. When
        // the parent model is unavailable, it searches the parent's family table instead of the
        // child feature.
        LogHolder.entering("BOMMediator.getCADAttrValue(String parameter)");

        Object result = null;
        try
        {
            // handle feature_id() param
            if (parameter.equals(KEY_FEATURE_ID))
            {
                PECADRelation rel = (PECADRelation)this.getRel();
                if (rel != null)
                {
                    int id = rel.getModelItemID();
                    if (id != -1)
                    {
                        result = Integer.valueOf(id);
                    }
                }
                // must return blank rather than a missing() value
                if (result == null)
                {
                    result = "";
                }
            }
            // handle special version stamp keywords
            else if (parameter.equals("version_stamp()"))
            {
                OperationElement parent = this.getParent();
                CADRelation rel = this.getRel();
                if ((parent != null) && (rel != null))
                {
                    result = PEModelHelper.getVersionStamp(parent, rel);
                }
                // must return blank rather than a missing() value
                if (result == null)
                {
                    result = "";
                }
            }
           
            // A resolved keyword leaves result non-null, so the parameter search below is skipped
            // for feature_id() and version_stamp().
            if (result == null)
            {
                boolean designate = ((PEConfig)ServiceManagerHolder.get().getConfig()).getPEDesignate();
                
                // With no parent model available, the value is looked up through the family table
                // mapping of the parent element.
                if (this.getParentModel() == null)
                {    	
                	// The casts below treat the keys as FamilyTableColumn and the values as
                	// ParamValue.
                	HashMap instanceAttributeMap = PEModelHelper.getGenericsTableValuesMapping(this.getParent());
    	            Iterator iter = instanceAttributeMap.keySet().iterator();
    	            while (iter.hasNext())
    	            {
    	                FamilyTableColumn col = (FamilyTableColumn) iter.next();
    	                try
    					{
    						// 18 is the family table feature parameter column type
    						if (col.GetType().getValue() == 18)
    						{
    							LogHolder.debug("Column is Family Table Feature Parameter Column");
    							//Feature name parameter column is found
    							FamColParam colparam = (FamColParam) col;
    		    				// The relation's feature ID is fetched on every matching column,
    		    				// and the cast assumes a PECADRelation.
    		    				int featureId = ((PECADRelation)this.getRel()).getModelItemID();
    		    				
    		    				String featureParam = colparam.GetRefParam().GetName();
    		    				//Feature name parameter matches with the column param
    		    				if (featureParam.equalsIgnoreCase(parameter))
    		    				{
    		    					LogHolder.debug("Feature Parameter Column found : " + featureParam);
    		    					// The symbol is lowercased and split on ':', and exactly two
    		    					// parts are required. The ID is the text after the first '_'
    		    					// in the second part: "D5:FID_27" gives "27", and "x:15" has
    		    					// no '_' so the whole "15" is used.
    		    					String colName = col.GetSymbol().toLowerCase();
    		    					String[] names = colName.split(":");
    		    					
    		    					//Check Feature id in the column and relation matches or not
    		    					if ((names.length == 2) && (names[0] != null) && (names[1] != null))
    								{
    		    						String id = names[1];
    		    						id = id.substring(id.indexOf("_") + 1, id.length());
    		    						// A non-numeric id part throws NumberFormatException,
    		    						// which is logged and the column skipped.
    		    						if (featureId == (new Integer(id).intValue()))
    		    						{
    		    							//BOM Feature Id matches the column, store the result 
    		    							LogHolder.debug("Feature Id matches the column ");
    		    							// The loop keeps going after a match, so if several
    		    							// columns match, the one visited last in HashMap
    		    							// iteration order supplies the value.
    		    							ParamValue val	= (ParamValue)	instanceAttributeMap.get(col);
    		    							result = PEModelHelper.getInstanceParameterValue(val);
    		    						}
    								}
    		    				}
    						}
    					}
    					catch(jxthrowable ex)
    					{				
    						// A toolkit error on one column is logged and only that column is
    						// skipped.
    						LogHolder.debug(ex);
    					}
    					catch(NumberFormatException ex)
    					{
    						LogHolder.debug(ex);
    					}
    	            }
                }
                else
                {
                    // With the parent model available, the child feature's parameters are
                    // searched, as in getReplacement.
                    Feature f = this.getChildFeature();
                    if (f != null)
                    {
                        result = PEModelHelper.getParameterValue(f, parameter,
                            designate);
                    }    
                }
                            
                // When the family-table branch ran, getParentModel normally returns null again
                // here, so an unmatched key ends as a blank string.
                if (result == null)
                {
                    // check parent
                    Model m = this.getParentModel();
                    if (m != null)
                    {
                        result = PEModelHelper
                            .getParameterValue(m, parameter, designate);
                    }
                    if (result == null)
                    {
                        result = "";
                    }
                }
            }
        }
        catch (CADPDMException e)
        {
            // continue
            LogHolder.log(Log.DEVELOPER_DEBUG, "Error looking up parameter ",
                parameter, " in feature or model");
        }
        
        // Exit is logged even after a caught exception, because the catch block does not return.
        LogHolder.exiting("BOMMediator.getCADAttrValue(String parameter)");
        return result;
    }
    
    
    //method to re-order the bom (to avoid parts being inserted at same index) 
    //for Pro/E.
    @Override
    public void compareBOMAndCADChildren(OperationElement parent,
			StructureManagement.ExpandPSOneLevelOutput output,
			SOAElementCollector sec, OperationCollection c) throws CADPDMException {
    	
    	// The PDM-occurrence pass must run first: it records matched line IDs in
    	// processedBOMLines, and the CAD-occurrence pass relies on them to skip those lines. A
    	// null parent raises ProgrammerException.
    	if (parent != null)
        {
        	// Holds the PDM occurrence IDs of BOM lines already matched. It is shared by both
        	// passes.
        	ArrayList<String> processedBOMLines = new ArrayList<String>();
     	 
     	    //First we need to compare bomlines and CAD relationship using PDMOccIDs.   	
            comparePDMOccIDOfBOMLineAndAddBOMAttrInfo(parent, sec, output,c, processedBOMLines);
            
            //Now compare BOMLine and CAD relationship using CADOccId  
            compareCADOccIDOfBOMLineAndAddBOMAttrInfo(parent, sec, output,c, processedBOMLines);
         }
        else
        {
            throw new ProgrammerException("BOMLine has no parent OperationElement");
        }   	
    }
    
    /**
     * Matches when the BOM line's PDM occurrence ID equals the relation's. It then collects the
     * line's BOM attributes for the child and records the ID. It returns early when either ID is
     * empty.
     */
    private void compareBOMLineAndAddBOMAttrInfo(ArrayList<String> processedBOMLines, 
    		OperationElement parent, SOAElementCollector sec, CADRelation cadRel, CADIdentifier childID, 
    		String pdmOccID, BOMLine bomLine) throws CADPDMException
    {
    	String uniqueBOMLineID = SOABOMHelper.getPDMOccID(bomLine);
    	
    	String uniquePDMOccID = pdmOccID;
    	
    	if(ObjectUtil.isEmpty(uniqueBOMLineID) || ObjectUtil.isEmpty(uniquePDMOccID))
            return;
    	
    	if(uniquePDMOccID.equals(uniqueBOMLineID.toString()))
    	{
    		sec.getBOMAttributesCollection(parent, childID, bomLine, cadRel);
    		processedBOMLines.add(uniqueBOMLineID);
    	}
    }
    
     /**
      * Matches when the relation's CAD occurrence identifier equals the one parsed from the BOM
      * line by getOccID. Unlike the PDM variant, it does not record the line in processedBOMLines.
      */
     private void compareBOMLineAndAddBOMAttrInfo(OperationElement parent, SOAElementCollector sec, 
    		 CADRelation cadRel, CADIdentifier childID, 
    		 CADOccIdentifier occIdCAD, BOMLine bomLine) throws CADPDMException
     {
 	    CADOccIdentifier occIdPDM = getOccID(bomLine);
         if(ObjectUtil.isEmpty(occIdCAD) || ObjectUtil.isEmpty(occIdPDM))
             return;

         if(occIdCAD.equals(occIdPDM))
         {
         	    sec.getBOMAttributesCollection(parent, childID, bomLine, cadRel);
         }
     }
    
    /**
     * For each non-null relation with a non-empty PDM occurrence string, every child BOM line of
     * the expansion is tested. The work grows as relations times lines.
     */
    private void comparePDMOccIDOfBOMLineAndAddBOMAttrInfo(OperationElement parent,
    		SOAElementCollector sec, StructureManagement.ExpandPSOneLevelOutput output,
    		OperationCollection c, ArrayList<String> processedBOMLines) throws CADPDMException
    {		
	    CADRelation cadRels[] = parent.getRelations();
	
	    for (int ii = 0; ii < cadRels.length; ii++)
	    {
		    if (cadRels[ii] != null)
		    {
		        CADIdentifier childID = cadRels[ii].getChild();
		
		        PDMOccIdentifier pdmOccIdentifier = cadRels[ii].getPDMOccIdentifier();
		
		        if (pdmOccIdentifier != null)
		        {
		        	// The service manager turns the relation's identifier into the string form
		        	// that is compared with SOABOMHelper.getPDMOccID of each line.
		        	String pdmOccID = ServiceManagerHolder.get().getPDMOccIdentifier(pdmOccIdentifier);		    
		        	
		        	if(ObjectUtil.isEmpty(pdmOccID))
	                    continue;			
				    
		        	for (int jj = 0; jj < output.children.length; jj++)
		        	{
		        		BOMLine bomLine = output.children[jj].bomLine;
		        		if(bomLine != null)
		        		{ 
		        			compareBOMLineAndAddBOMAttrInfo(processedBOMLines,
		        				parent, sec, cadRels[ii], childID, pdmOccID, bomLine);
		        		}   			
		        	}	
		        }
		    }
	    }
    }
        
    /**
     * Runs after the PDM pass. It skips a relation whose PDM occurrence string is already
     * recorded, and tests only lines not yet recorded against the relation's CAD occurrence
     * identifier.
     */
    private void compareCADOccIDOfBOMLineAndAddBOMAttrInfo(OperationElement parent,
    		SOAElementCollector sec, StructureManagement.ExpandPSOneLevelOutput output, 
    		OperationCollection c, ArrayList<String> processedBOMLines) throws CADPDMException
    {		
	    CADRelation cadRels[] = parent.getRelations();
	    for (int ii = 0; ii < cadRels.length; ii++)
	    {
		    if (cadRels[ii] != null)
		    {
		        CADIdentifier childID = cadRels[ii].getChild();
		        
		        CADOccIdentifier cadOccID = cadRels[ii].getCADOccIdentifier();
		
		        PDMOccIdentifier pdmOccIdentifier = cadRels[ii].getPDMOccIdentifier();
		        
		        // Stays null for a relation without a PDM identifier. Such a relation is then
		        // skipped only if null appears in the list, and the first pass adds only IDs that
		        // passed the isEmpty check.
		        String bomLineUID = null;
		        if(pdmOccIdentifier != null)
		        {
		        	bomLineUID = ServiceManagerHolder.get().getPDMOccIdentifier(pdmOccIdentifier);
		        }
		
		        if (!processedBOMLines.contains(bomLineUID))
		        {
		        	for (int jj = 0; jj < output.children.length; jj++)
		        	{
		        		BOMLine bomLine = output.children[jj].bomLine;
		        		if(bomLine != null)
		        		{
			        		String uniqueBOMLineID = SOABOMHelper.getPDMOccID(bomLine);
			        		// Lines already matched by PDM occurrence ID are excluded, so their
			        		// BOM attributes are not collected a second time.
			        		if(!processedBOMLines.contains(uniqueBOMLineID))
			        		     compareBOMLineAndAddBOMAttrInfo(parent, sec, cadRels[ii],
			        				       childID, cadOccID, bomLine);	 	    				
			        	}
		        	}
		        }
		    }
	    }
    }
    
    /**
     * Look in the BOMLine ProFeatureID property. A non-empty value means the CAD occurrence
     * identifier is not a legacy one.
     * 
     * return FALSE if the property is set, otherwise UNKNOWN.
     */
    public ThreeState getIsLegacyCADOccID(BOMLine bline)
    {
        // Never returns TRUE. An unloaded ProFeatureID property logs its message and leaves
        // UNKNOWN.
        ThreeState result=  ThreeState.UNKNOWN;
        String cadOccId = null;
        try
        {
            cadOccId = SOAModelManagerHelper.reflectGetProperty(bline, PRO_FEATURE_ID).getStringValue();
            if(!ObjectUtil.isEmpty(cadOccId))
            {
                result =  ThreeState.FALSE;
            }

        }
        catch (NotLoadedException e)
        {
            LogHolder.debug(e.getMessage());
        }
        
        return result;
    }

}
