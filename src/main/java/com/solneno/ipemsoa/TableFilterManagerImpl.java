/*
 * Builds, when constructed, the filter sets for the table interface: a check-in set followed by a
 * cache-manager set. Each builder calls setFilterMap before adding any filter. Each type or status
 * filter is made the same way: an OperationElementFilter gets a condition, a display name from the
 * service manager's resource bundle, and an id from getFilterID on that same key, and is then
 * registered with addFilter. The object-type step is overridden here to add drawing, part and
 * assembly filters matched by CAD type.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.OperationElementFilter;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.filters.CADTypeFilterCondition;
import com.solneno.cadpdm.filters.DefaultFilterManager;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.soa.filters.ReleasedStatusFilterCondition;

/**
 * Implements the FilterManager and provides default setup for the
 * Teamcenter Table interface.
 *
 */
public class TableFilterManagerImpl extends DefaultFilterManager
{

    public TableFilterManagerImpl()
    {
        // The check-in filters are created before the cache-manager filters.
        createCheckInFilters();

        createCacheManagerFilters();

    }
    
    private void createCacheManagerFilters()
    {
        setFilterMap();

        createModifiedInSessionFilter();
        
        createNewRevisionFilter();
        
        createNewVersionFilter();
        
        createInSessionFilter();

        // Both sets end with the item type, object type and search text filters, so each call
        // builds new filter objects for its own set.
        createItemTypeFilter();
        createObjectTypeFilter();
        createSearchTextFilter();
    }

    private void createCheckInFilters()
    {
        setFilterMap();

        createModifiedInSessionFilter();
        createNewInSessionFilter();
        createCheckedOutByUserFilter();
        createCheckedOutByOtherUserFilter();
        createReleaseStatusFilter();
        createItemTypeFilter();
        createObjectTypeFilter();
        createSearchTextFilter();
    }

    /**
     * Replaces the inherited object-type step with three CAD-type filters, added in the order
     * drawing, part, assembly.
     */
    @Override
    protected void createObjectTypeFilter()
    {
        createDrawingFilter();
        createPartFilter();
        createAssemblyFilter();
    }

    protected void createAssemblyFilter()
    {
        // The condition holds a single CAD type, so this filter matches assemblies only.
        CADTypeFilterCondition asmCond = new CADTypeFilterCondition();
        asmCond.addType(PEModelHelper.ASM_TYPE);
        OperationElementFilter asmfilter = new OperationElementFilter();
        asmfilter.setCondition(asmCond);
        asmfilter.setName(ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypeAssemblyName"));
        // The name and the id come from the same resource key, which keeps the two tied together.
        asmfilter.setId(getFilterID("com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypeAssemblyName"));
        addFilter(asmfilter);
    }

    protected void createPartFilter()
    {
        CADTypeFilterCondition prtCond = new CADTypeFilterCondition();
        prtCond.addType(PEModelHelper.PRT_TYPE);
        OperationElementFilter prtfilter = new OperationElementFilter();
        prtfilter.setCondition(prtCond);
        prtfilter.setName( ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypePartName"));
        prtfilter.setId(getFilterID("com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypePartName"));
        addFilter(prtfilter);
    }

    protected void createDrawingFilter()
    {
        CADTypeFilterCondition drwCond = new CADTypeFilterCondition();
        drwCond.addType(PEModelHelper.DRW_TYPE);
        OperationElementFilter drwfilter = new OperationElementFilter();
        drwfilter.setCondition(drwCond);
        drwfilter.setName( ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypeDrawingName"));
        drwfilter.setId(getFilterID("com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypeDrawingName"));
        addFilter(drwfilter);
    }

    protected void createReleaseStatusFilter()
    {
        OperationElementFilter f = new OperationElementFilter();
        // This filter matches on released status rather than on a CAD type, and it appears only in
        // the check-in set.
        f.setCondition(new ReleasedStatusFilterCondition());
        f.setName(ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.cadpdm.filter.DefaultFilterManager.dataReleaseStatus"));
        f.setId(getFilterID("com.solneno.cadpdm.filter.DefaultFilterManager.dataReleaseStatus"));
        addFilter(f);
    }
}
