/*
 * Finds foreign-CAD non-master models among operation elements and asks the user whether to go on
 * opening them. confirmToOpenForeignNonMaster keeps the elements whose CAD type is not native and
 * sets their master flag through populateIsMasterFlag. It then adds the non-masters to the
 * caller's set and shows a yes/no warning, and any answer but yes ends the call with
 * ReportedException.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.UserCancelException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class SOAOperationHelper {

	/**
	 * Asks the user to confirm opening foreign non-master models.
	 */
	public static void confirmToOpenForeignNonMaster(Iterator iter, HashSet<OperationElement> nonMasterForeignModels, String resourceNameForMessage)
		throws CADPDMException, UserCancelException, ReportedException
	{
	    HashSet<OperationElement> foreignModels = new HashSet<OperationElement>();
	
	    while(iter.hasNext())
	    {
	        OperationElement elem = (OperationElement)iter.next();
	        if(!elem.getCADIdentifier().getCADType().isNativeCAD())
	        {
	            foreignModels.add(elem);
	        }
	    }
	
	    // Collect the non-master models among the foreign ones
	    if(!ObjectUtil.isEmpty(foreignModels))
	    {
	        populateIsMasterFlag(foreignModels);
	
	        iter = foreignModels.iterator();
	        while (iter.hasNext())
	        {
	            OperationElement elem = (OperationElement) iter.next();
	            // The caller's set collects the results; a null set collects nothing.
	            if(nonMasterForeignModels != null && !elem.isMaster())
	            {
	                nonMasterForeignModels.add(elem);
	            }
	        }
	    }
	
	    // The prompt depends on the whole set, so models the caller placed in it before the call
	    // also trigger it.
	    if(!ObjectUtil.isEmpty(nonMasterForeignModels))
	    {
	        // Any non-master foreign models
	        String[] buttonKeys = new String[]{"label.yesno.yes","label.yesno.no"};
	        int response = (ServiceManagerHolder.get()).getAlertHandler().confirm(
                            AlertHandler.WARNING, resourceNameForMessage, buttonKeys);
	        // Button 0 is yes; for example, a response of 1 (no) throws ReportedException.
	        if(response != 0)
	        {
	            throw new ReportedException();
	        }
	    }
	}

	/**
	 * Only ever clears the master flag: elements whose existing dataset has a master dependency
	 * become non-master, and all others keep the flag they had.
	 */
	public static void populateIsMasterFlag(Collection<OperationElement> elements) throws CADPDMException
	{
	    // Cache the relations of the models before testing their master dependency.
	    SOARelationCache.cacheOpElemRelations(elements);

	    Iterator<OperationElement> iter = elements.iterator();
	    while(iter.hasNext())
	    {
	    	OperationElement elem = iter.next();
	    	// Elements with no existing dataset are left unchanged.
	    	Dataset ds = SOADatasetHelper.getExistingDataset(elem);
	
	    	if(!ObjectUtil.isEmpty(ds) && SOARelationHelper.hasMasterDependency(ds))
	    	{
	    		elem.setMaster(false);
	    	}
	    }
	}
}
