/*
 * Finds seed models in Teamcenter by the item ID, revision ID and model name read from a seed XML
 * element, and registers one SOASeed per CAD type with the seed manager. For each CAD type it maps
 * the type to a PDM type, runs a search into a fresh check-out collection, and builds the seed
 * from the first hit's identifier and dataset.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.Seed;
import com.solneno.cadpdm.SeedBuilder;
import com.solneno.cadpdm.SeedManager;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeMap;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ReplacementString;
import com.solneno.util.UserInterruptException;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * SOA implementation of SeedBuilder.
 */

public class SOASeedBuilder extends SeedBuilder{
	
	public SOASeedBuilder() {
		super();
	}
	
	public SOASeedBuilder(ReplacementString rs) {
		super(rs);
	}
	
	/**
	 * Throws on the first CAD type that has no type-map entry or when the user cancels, so seeds
	 * already set for earlier types stay set.
	 */
	protected void findSeedByPDMIdentifier (Element element, SeedManager seedMgr, CADType[] types) throws CADPDMException {
		
		LogHolder.entering("SOASeedBuilder.findSeedByPDMIdentifier");
		
		//read the itemID, itemRevisionID, and modelName attributes
		//from the Seed Element
		String item = element.getAttribute("item_id");
		String rev  = element.getAttribute("item_revision_id");
		String name = element.getAttribute("model_name");
		
		//get the service manager and operation handler
		ServiceManager sm = ServiceManagerHolder.get();
		SOAOperationHandler tceng = (SOAOperationHandler)sm.getPDMOperationHandler();
		
		//retrieve Seed models from Teamcenter using the given attributes
		TypeMap tm = sm.getTypeMap();         
		// An empty types array means a seed is looked up for every CAD type the type map knows.
		if (types.length == 0)
		{
			types = tm.toCADTypeArray();
		}
		PDMType t; 
		
		for (int i=0; i<types.length; i++)
		{
			// A new collection for each type keeps the searches' hits apart, so the first element
			// read below belongs to this type.
			OperationCollection c = sm.newCheckOutCollection();
			
			t = tm.pdmType(types[i]);
			if (t == null)
			{
				throw new ConfigurationException(getNodeName()+" type "+types[i]+" has no corresponding dataset in type map");
			}
			try
			{
				InterruptibleOperation op = tceng.search(item,rev,t,name,c,null);
				// Runs the search built around c with no pause; c is then read as this type's
				// hits.
				InterruptibleOperationHelper.executeOperationNoPause(op, null, false, false);
			}
			catch (UserInterruptException e)
			{
				throw new PDMException("User cancelled "+getNodeName()+" model look-up");
			}		
			
			// Zero or several hits only log a warning: with zero no seed is set for this type, and
			// with several the first one iterated is used.
			int n = c.getSize();
			if(n == 0)
			{
				LogHolder.log(Log.WARNING, "No seed model found for ", types[i], " using item ID ", item, ", revision ", rev, ", and dataset ", name);
			}
			else if(n > 1)
			{
				LogHolder.log(Log.WARNING, "More than one seed model found for ",  types[i], " using item ID ", item, ", revision ", 
						rev, ", and dataset ", name);
			}
			
			// Want the first model from the iterator
			Iterator iter = c.getIterator();
			if(iter.hasNext())
			{
				OperationElement elem = (OperationElement)iter.next();
				SOAInfo info = (SOAInfo)elem.getPDMInfo();
				PDMIdentifier id =info.getPDMIdentifier();
				LogHolder.debug(id, " default seed for ", types[i], " models");
				// The seed pairs the hit's PDM identifier with its component dataset and is
				// registered under this CAD type.
				Seed s = new SOASeed(id,info.getIMANComponentDataset());
				seedMgr.setSeed(types[i],s);
			}
		}
				
		LogHolder.exiting("SOASeedBuilder.findSeedByPDMIdentifier");
	}
}
