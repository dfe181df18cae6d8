/*
 * Reports whether two Properties objects hold the same string keys with equal values, returning
 * SAME or DIFFERENT.
 */
package com.solneno.cadpdm;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class PropertiesComparator {
    public static final int SAME = 0;
    public static final int DIFFERENT = 1;
    
	public int compareProperties(Properties oldPropertyMap, Properties newPropertyMap)
	{
	    // The cheap size check runs first, so maps of different sizes never reach the key loop.
	    if(oldPropertyMap.size() != newPropertyMap.size())
	        return DIFFERENT;
	    
	    Set<String> tcKeys = new HashSet<String>();
	    tcKeys.addAll(oldPropertyMap.stringPropertyNames());
	    tcKeys.addAll(newPropertyMap.stringPropertyNames());
	    
	    for(String key:tcKeys) {
            String tcPropertyValue = oldPropertyMap.getProperty(key);
            String cachePropertyValue = newPropertyMap.getProperty(key);
            
            // Catches a key present in only one map; for example, {a=1} and {b=1} have equal
            // sizes, but key a is missing from the new map, so the result is DIFFERENT.
            if(tcPropertyValue == null || cachePropertyValue == null)
                return DIFFERENT;
            
            if(!tcPropertyValue.equals(cachePropertyValue))
                return DIFFERENT;
	    }
	
	    return SAME;
	}
}
