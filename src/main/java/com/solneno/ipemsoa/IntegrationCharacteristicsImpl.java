package com.solneno.ipemsoa;

import com.solneno.cadpdm.AbstractIntegrationCharacteristics;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Used to enable or disable PEM Enterprise Features.
 */
public class IntegrationCharacteristicsImpl extends AbstractIntegrationCharacteristics
{   
	/**
	 * Overrides that turn on features for this integration; the constructor also enables
	 * enterprise features.
	 */
	@Override
	public boolean isMoreThanOneDependencyAllowedForNewDrawing()
	{
		return true;
	}
	
	@Override
	public boolean isJTOverrideSupported()
	{
		return true;
	}
	
	
	/**
	 * Allow client specific properties
	 */
	public String getClientSpecificPropertiesName(){
		return "client_ipem.properties";
	}

	/**
	 * @see com.solneno.cadpdm.AbstractIntegrationCharacteristics#getIncludedArrangementsNames(java.lang.String[])
	 */
	public String[] getIncludedArrangementsNames(String[] arrangementNames) 
	{
		// Filters first against the ignore list, then against the include list. With no ignore
		// list every name passes to the include filter, and any null result means no arrangement
		// is kept.
		String[] result = null;

		// A HashSet drops duplicate names, and the returned order is not the input order.
		Set<String> newArrList = new HashSet<String>();
		ServiceManager sm = ServiceManagerHolder.get();
		Config cfg = sm.getConfig();
		
		String[] ignoreArrangements = cfg.getCheckInArrangementsIgnore();
		
		// With no ignore list, every name passes on to the include filter.
		if (!ObjectUtil.isEmpty(ignoreArrangements))
		{
			for (int ii = 0; ii < arrangementNames.length; ii++ )
			{
				String arrangementStr = arrangementNames[ii];
				if (!StringUtil.inStringList(ignoreArrangements, arrangementStr, false))
				{
					newArrList.add(arrangementStr);
				}
			}
			
			if (!ObjectUtil.isEmpty(newArrList))
			{
				result = new String[newArrList.size()];
				result = newArrList.toArray(result);
			}
		}
		else
		{
			result = arrangementNames;
		}
		
		// Now, check the include list
		newArrList.clear();
		String[] includeArrangements = cfg.getCheckInArrangementsInclude();
		
		// The include list narrows the survivors of the ignore filter. For example, with inputs A,
		// B, C, an ignore list of B and an include list of C, the result is C.
		if (!ObjectUtil.isEmpty(includeArrangements) && result != null)
		{
			for (int ii = 0; ii < result.length; ii++ )
			{
				String arrangementStr = result[ii];
				if (StringUtil.inStringList(includeArrangements, arrangementStr, false))
				{
					newArrList.add(arrangementStr);
				}
			}
			
			if (!ObjectUtil.isEmpty(newArrList))
			{
				result = new String[newArrList.size()];
				result = newArrList.toArray(result);
			}
			else
			{
				// No survivor matched the include list.
				result = null;
			}
		}
		return result;
	}
	
	
    /**
     * @see com.solneno.cadpdm.AbstractIntegrationCharacteristics#saveArrangement(String)
     */
    public boolean saveArrangement(String arrangementName)
    {
    	boolean result = false;
    	
    	String[] testStrs = new String[1];
		testStrs[0] = arrangementName;

    	// Make sure that this arrangement should be valid
		ServiceManager sm = ServiceManagerHolder.get();
		// Goes through the registered characteristics rather than this instance, so any other
		// registered implementation decides.
		String[] testResult = sm.getIntegrationCharacteristics().getIncludedArrangementsNames(testStrs);
		
		// The arrangement is saved only if it survives both filters.
		if (testResult != null && testResult.length > 0)
		{
			result = true;
		}
		
    	return result;
    }
    
	public IntegrationCharacteristicsImpl()
	{
		_enterpriseFeaturesEnabled = true;
	}
	
	/**
	 * @see com.solneno.cadpdm.AbstractIntegrationCharacteristics#isArrangementsSupported()
	 */
    public boolean isArrangementsSupported()
    {
		return true;
    }


}
