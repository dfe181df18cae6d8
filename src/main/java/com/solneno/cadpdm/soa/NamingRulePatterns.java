/*
 * Keeps an ordered list of naming rule patterns with no duplicates and looks them up by type name
 * and attribute. Patterns come in singly or from an array, and both paths pass the same contains
 * check, so NamingRulePattern equality decides what counts as a duplicate. getAllPDMAttributes
 * filters by type name, and getNamingRulePattern returns the first pattern that matches, which
 * getBusinessObjName then reads.
 */
package com.solneno.cadpdm.soa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Title: NamingRulePatterns </p>
 * <p>Description: Collection of NamingRulePattern</p>
 */
public class NamingRulePatterns 
{	
	ArrayList<NamingRulePattern> namingRulePatterns = new ArrayList<NamingRulePattern>();
	public NamingRulePatterns() 
	{
		
	}
	public NamingRulePatterns(NamingRulePattern namingRulePattern) 
	{
		namingRulePatterns.add(namingRulePattern);
	}
	public void addNamingRulePatterns(NamingRulePattern[] namingRulePatterns)
	{
		List<NamingRulePattern> nrPatternList = Arrays.asList(namingRulePatterns);
		Iterator<NamingRulePattern> iter = nrPatternList.iterator();
		while(iter.hasNext())
		{
			NamingRulePattern namingRulePattern = iter.next();
			addNamingRulePattern(namingRulePattern);
		}
	}
	public void addNamingRulePattern(NamingRulePattern namingRulePattern)
	{
		// Linear equals-based check, so adding an equal pattern twice leaves one entry and keeps
		// the first one's position.
		if(!namingRulePatterns.contains(namingRulePattern))
		{
			namingRulePatterns.add(namingRulePattern);
		}
	}
	public SOAAttributeName[] getAllPDMAttributes(String type) 
	{
		ArrayList<SOAAttributeName> attributeList = new ArrayList<SOAAttributeName>();
		for(int i = 0 ;i<namingRulePatterns.size(); i++)
		{
			NamingRulePattern nrPattern = namingRulePatterns.get(i);
			// Case-insensitive, so a type "Part" matches patterns stored as "PART"; a pattern
			// whose type name is null would throw here.
			if(nrPattern.getTypeName().equalsIgnoreCase(type))
			{
				attributeList.add(nrPattern.getAttributeName());
			}
		}
		
		// The array is presized, so toArray fills it in place; with no matching pattern the result
		// is an empty array, not null.
		SOAAttributeName[] attributes = new SOAAttributeName[attributeList.size()];
		attributes = attributeList.toArray(attributes);
		
		return attributes;
	}
	
	public NamingRulePattern getNamingRulePattern(String type,SOAAttributeName attribute)
	{
		NamingRulePattern namingRulePattern = null;
		
		Iterator iterator = namingRulePatterns.iterator();
		while(iterator.hasNext())
		{
			NamingRulePattern nrPattern = (NamingRulePattern)iterator.next();
			// The first match in insertion order wins, even if later patterns also match.
			if(nrPattern.isSameNamingRulePattern(type, attribute))
			{
				namingRulePattern = nrPattern;
				
				break;
			}
		}
		
		return namingRulePattern;
	}
	
	public String getBusinessObjName(String type,SOAAttributeName attribute)
	{
		NamingRulePattern namingRulePattern = getNamingRulePattern(type, attribute);
		// Callers must pass a type and attribute that some pattern matches, because a null lookup
		// result is dereferenced here and throws.
		return namingRulePattern.getBusinessObjName();
	}
	public int size()
	{
		return namingRulePatterns.size();
	}
	public void clear() 
	{
		namingRulePatterns.clear();
		
	}
	
	
}
