/*
 * Fills in naming rule pattern conditions and preferred patterns for the item types of a set of
 * operation elements, using the Teamcenter DataManagementService. Patterns are first registered
 * with setNamingRulePatterns into the shared NamingRulePatterns store.
 * populateNamingRulePatternsForElems, or its List overload, then collects the distinct item types.
 * populateNamingRulePatterns sends every type and attribute pair to the server in one call and
 * writes the answers back onto the stored patterns. The store must be filled before populating,
 * because with no patterns the element path makes no call, and clear empties it for reuse.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2008_06.DataManagement;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public class SOANamingRulePatternManager {

    /**
     * Shared store behind every lookup and server request; entries are only removed by clear.
     */
    NamingRulePatterns namingRulePatterns = new NamingRulePatterns();

    public SOANamingRulePatternManager()
    {
    }

    /**
     * Adds to the patterns already held rather than replacing them; a null array is ignored.
     */
    public void setNamingRulePatterns(NamingRulePattern[] namingRulePattern)
    {
        if(namingRulePattern != null)
        {
            namingRulePatterns.addNamingRulePatterns(namingRulePattern);
        }
    }

    public void populateNamingRulePatternsForElems(OperationElement[] elems) throws CADPDMException
    {
        // Keeps each item type once, so elements of types A, B, A give itemTypes [A, B] and each
        // type is requested once.
        ArrayList<String> itemTypeList = new ArrayList<String>();

        for(int i=0; i<elems.length; i++)
        {
            String itemType = SOAItemHelper.getItemType(elems[i]);
        	if(!itemTypeList.contains(itemType))
        	{
	            itemTypeList.add(itemType);
        	}
        }

        // Skips the server call when no patterns are registered or the element array is empty.
        if(namingRulePatterns.size() > 0 && itemTypeList.size() > 0)
        {
            String[] itemTypes = new String[itemTypeList.size()];
            itemTypes = itemTypeList.toArray(itemTypes);
            populateNamingRulePatterns(itemTypes);
        }
    }

    /**
     * Builds one NRAttachInfo for each attribute with a pattern, per item type, and sends them all
     * in one request. Response entry i is matched back through the parallel type and attribute
     * lists, so all three lists must grow in lockstep.
     */
    public void populateNamingRulePatterns(String[] itemTypes) throws CADPDMException
    {
        ArrayList<DataManagement.NRAttachInfo> nrAttachInfoList = new ArrayList<DataManagement.NRAttachInfo>();

        ArrayList<String> inputTypeList = new ArrayList<String>();
        ArrayList<SOAAttributeName> inputAttrList = new ArrayList<SOAAttributeName>();

        for(int i=0; i<itemTypes.length; i++)
        {
            SOAAttributeName[] attributes = getAttributesWithNRPatterns(itemTypes[i]);
            DataManagement.NRAttachInfo[] nrAttachInfo = new DataManagement.NRAttachInfo[attributes.length];

            for(int j=0; j<nrAttachInfo.length; j++)
            {
                nrAttachInfo[j] = new DataManagement.NRAttachInfo();
                nrAttachInfo[j].propName = attributes[j].getPropertyName();
                // The type name sent to the server comes from the store for this type and
                // attribute, not from the item type itself.
                nrAttachInfo[j].typeName = namingRulePatterns.getBusinessObjName(itemTypes[i], attributes[j]);
                nrAttachInfoList.add(nrAttachInfo[j]);

                // Index k of these lists names the item type and attribute behind request k in
                // nrAttachInfoList.
                inputTypeList.add(itemTypes[i]);
                inputAttrList.add(attributes[j]);
            }
        }

        // No request is sent when no item type has any attribute with a pattern.
        if(!ObjectUtil.isEmpty(nrAttachInfoList))
        {
            DataManagement.NRAttachInfo[] nrAttachInfos = new DataManagement.NRAttachInfo[nrAttachInfoList.size()];

            nrAttachInfos = nrAttachInfoList.toArray(nrAttachInfos);

            DataManagementService dmService = SOAServiceManagerHolder.get().getDataManagementService();
            DataManagement.GetNRPatternsWithCountersResponse resp = dmService.getNRPatternsWithCounters(nrAttachInfos);

            // Service errors are only logged, and processing goes on with whatever the response
            // holds.
            try
            {
                SOAExceptionHelper.handleServiceError(resp.serviceData);
            }
            catch(SOAException e)
            {
                LogHolder.log(e);
            }

            // Guards the index matching below: for example, 3 requests must come back as 3
            // patterns or the call fails.
            if(resp.patterns.length != nrAttachInfoList.size())
            {
                throw new CADPDMException("Input to or ouput from API getNRPatternsWithCounters is not correct");
            }

            for(int i=0; i<resp.patterns.length; i++)
            {
                String condition = resp.condition[i];
                String preferredPattern = resp.preferredPattern[i];

                String itemType = inputTypeList.get(i);
                SOAAttributeName attribute = inputAttrList.get(i);

                // A pair whose pattern is not in the store is skipped without error.
                NamingRulePattern nrPattern = getNamingRulePattern(itemType, attribute);
                if(nrPattern !=  null)
                {
                    nrPattern.setCondition(condition);
                    nrPattern.setPreferredPattern(preferredPattern);
                }
            }
        }
    }

    /**
     * Returns null, not an empty array, while the store is empty; otherwise returns what the store
     * lists for the type.
     */
    public SOAAttributeName[] getAttributesWithNRPatterns(String itemType) throws CADPDMException
    {
        SOAAttributeName[] pdmAttributes = null;
        if(namingRulePatterns.size() > 0)
        {
            pdmAttributes = namingRulePatterns.getAllPDMAttributes(itemType);
        }
        return pdmAttributes;
    }

    public NamingRulePattern getNamingRulePattern(final String type, final SOAAttributeName attrName)
    {
        NamingRulePattern result = null;

        if(namingRulePatterns != null)
        {
            result = namingRulePatterns.getNamingRulePattern(type, attrName);
        }

        return result;
    }

    /**
     * Each list element must be an OperationElement, or toArray throws ArrayStoreException.
     */
    public void populateNamingRulePatterns(List elements) throws CADPDMException
    {
        OperationElement[] elemsArr = new OperationElement[elements.size()];
        elemsArr = (OperationElement[])elements.toArray(elemsArr);
        populateNamingRulePatternsForElems(elemsArr);
    }

    public void clear()
    {
        namingRulePatterns.clear();
    }
}
