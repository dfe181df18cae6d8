package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationElementFilterList;

/**
 * Interface that all filter providers must implement.
 */
public interface FilterView {

    /**
     * Returns the filter that this view uses.
     */
    public OperationElementFilterList getFilterList();


    /**
     * Update the state of this view based on the current filter chain.
     */
    public void updatePanel();


    /**
     * Enable/disable the enabler with the given id [e.g. EnablerFilter constant].
     */
    public void setEnablerEnabled(String id, boolean enabled);


    /**
     * Applies the enabled states of the given filter list to this view.
     */
    public void setFilterList(OperationElementFilterList filterList);


}
