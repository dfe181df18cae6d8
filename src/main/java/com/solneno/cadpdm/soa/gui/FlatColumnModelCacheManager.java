/*
 * Supplies a flat column's display value for an operation element, preferring the registry's model
 * display name over the superclass value. When the element's PDM objects are loaded, it refreshes
 * the item name first and then uses the superclass value. Otherwise it uses the registry name,
 * unless that name is empty and the model is native CAD. The cached variant asks the registry only
 * when caching is requested and the element is non-null.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

public class FlatColumnModelCacheManager extends FlatColumnModel
{

	public FlatColumnModelCacheManager()
	{
		super();
	}

	public FlatColumnModelCacheManager(String title)
	{
		super(title);
	}

	protected Object getValueByElement(OperationElement elem)
	{
		Object result = null;


		if ( elem.getPDMInfo().isPDMObjectsLoaded())
		{ try
			{
				// The returned name is ignored, and this call runs before the superclass value is
				// read. A CADPDMException is only logged, so the value is still produced.
				SOAItemHelper.getName(elem, Boolean.TRUE);
			}
			catch (CADPDMException e)
			{
				LogHolder.log(Log.ERROR, "Could not update Item Name in Object Column");
		}
			result = super.getValueByElement(elem);}
			else
				{

		String displayName = ServiceManagerHolder.get().getRegistry().getModelDisplayName(elem);
        // A non-native model with no registry name still returns that empty or null name rather
        // than the superclass value.
        if (ObjectUtil.isEmpty(displayName) && elem.getCADIdentifier().getCADType().isNativeCAD() )
        {
        	// no display name in the registry for a native CAD model,
        	// so use the default (super class) value by element
        	result = super.getValueByElement(elem);
        }
        else
        {
          result = displayName;
        }
         }
		return result;
	}

	protected Object getValueByElementIfCached(OperationElement elem, boolean useCached)
	{
		Object result = null;
		if (useCached)
		{
			if (elem != null)
			{
			  result = ServiceManagerHolder.get().getRegistry().getModelDisplayName(elem);
			}
			// A null element and a missing registry name both end up in the superclass lookup.
			if (result == null)
			{
				result = super.getValueByElementIfCached(elem, useCached);
			}
		}
		else
		{
			result = super.getValueByElementIfCached(elem, useCached);
		}
		return result;
	}
	
}
