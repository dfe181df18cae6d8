/*
 * Updates the registry entries of elements, creating a new SOARegistryUpdator for each element
 * with this helper's refresh and cancel flags. There are three entry points: a single element, a
 * whole collection, or the subset of a collection picked by getModelIDsToBeUpdatedInRegistry. The
 * collection forms do nothing when there is no registry. They log exceptions instead of throwing,
 * so the first failure ends the loop and later elements are not updated.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class SOARegistryUpdateHelper
{
	/**
	 * Both flags are passed unchanged to every updator this helper creates.
	 */
	protected boolean _forRefresh = false;
	protected boolean _operationCanceled = false;
	
	public SOARegistryUpdateHelper ()
	{
		
	}
	
	public SOARegistryUpdateHelper (boolean forRefresh, boolean operationCanceled)
	{
		_forRefresh = forRefresh;
		_operationCanceled = operationCanceled;
	}
	
	/**
	 * Unlike the collection forms, this one has no registry check and lets CADPDMException reach
	 * the caller.
	 */
	public void updateRegistry (OperationElement elem) throws CADPDMException
	{
		SOARegistryUpdator updator = new SOARegistryUpdator(_forRefresh, _operationCanceled);
		updator.updateRegistry(elem);
	}
	
	public void updateRegistry (OperationCollection c)
	{
		ServiceManager sm = ServiceManagerHolder.get();
		SOAServiceManagerHolder.get();
		Registry r = sm.getRegistry();        
		if (r != null)
		{
			try
			{
				// A null collection leaves the registry untouched.
				if (c != null)
				{
					Iterator iter = c.getIterator();
					while (iter.hasNext())
					{
						OperationElement elem = (OperationElement)iter.next();				
						SOARegistryUpdator updator = new SOARegistryUpdator(_forRefresh, _operationCanceled);
						updator.updateRegistry(elem);	                
					}
				}
			}
			catch(Exception e)
			{
				LogHolder.log(e);
			}
		}		
	}
	
	public void updateRegistry (OperationCollection c, Collection ids)
	{
		// The caller's id list is replaced by the filtered list; if that list is empty, nothing is
		// updated.
		ids = getModelIDsToBeUpdatedInRegistry (c, ids);
		if (ids == null || ids.size() == 0)
		{
			return;
		}
		
		ServiceManager sm = ServiceManagerHolder.get();
		SOAServiceManagerHolder.get();
		Registry r = sm.getRegistry();        
		if (r != null)
		{
			try
			{
				if (c != null)
				{
					Iterator iter = ids.iterator();
					while (iter.hasNext())
					{
						CADIdentifier cadid = (CADIdentifier) iter.next();
						// IDs with no matching element in the collection are skipped.
						OperationElement elem = c.get(cadid);
						if (elem == null)
						{
							continue;
						}
						SOARegistryUpdator updator = new SOARegistryUpdator(_forRefresh, _operationCanceled);
						updator.updateRegistry(elem);	                
					}
				}
			}
			catch(Exception e)
			{
				LogHolder.log(e);
			}
		}		
	}
	
	/**
	 * An element qualifies if its CAD type string is sldtbx (any case), if the registry has its
	 * current item revision, or if its ID is in ids. A sldtbx element already in the registry and
	 * present in CAD is then excluded. A non-master is kept only when its master's ID is in ids.
	 * For example, a non-master whose revision matches the registry but whose master is not listed
	 * is left out.
	 */
	private Collection getModelIDsToBeUpdatedInRegistry (OperationCollection c, Collection ids)
	{
		Collection result = new ArrayList ();
		ServiceManager sm = ServiceManagerHolder.get();
		SOAServiceManagerHolder.get();
		Registry r = sm.getRegistry();  
		
		// A null collection, null id list or missing registry gives an empty result.
		if (c == null || ids == null || r == null)
		{
			return result;
		}
		
		Iterator iter = c.getIterator();
		CADIdentifier masterCADId = null;
		
		while (iter.hasNext())
		{
			OperationElement elem = (OperationElement) iter.next();
			SOAInfo info = (SOAInfo) elem.getPDMInfo();
			String revID = info.getItemRevision();
			
			boolean isRevisionSame =  r.isRevisionRegistered (elem, revID);
			
			if (elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("sldtbx") ||
					isRevisionSame == true || ids.contains(elem.getCADIdentifier()))
			{
				boolean canAddInRegistry = true;
				if (elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("sldtbx"))
				{
					// Checks one element at a time, so only index 0 of the result is read.
					boolean [] isModelInRegistry = r.areModelExistsInRegistry(new OperationElement [] {elem});
					if (isModelInRegistry[0] && elem.isInCAD().isTrue())
					{
						canAddInRegistry = false;
					}
				}	
				if (canAddInRegistry)
				{
					if (!elem.isMaster())
					{
						masterCADId = elem.getMasterDependency();
						if (ids.contains(masterCADId))
						{
							result.add(elem.getCADIdentifier());
						}
					}
					else
					{
						result.add(elem.getCADIdentifier());
					}
				}
			}
		}
		
		return result;
	}
}
