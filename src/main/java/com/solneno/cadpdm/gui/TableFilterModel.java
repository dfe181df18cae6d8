/*
 * Applies an optional category row filter and an optional text-search filter to a shared table row
 * sorter, then tells registered listeners which simple filters and search text are now active.
 * executeFilters runs the preprocessing hook, which is empty here and open to subclasses, before
 * updateFilters installs the filter and fires the event. Listeners live in one list owned by each
 * instance.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.filters.EnablerTableFilterList;
import com.solneno.gui.TreeTableModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

/**
 * Contains a filter model for table to filter the result set
 *
 *
 */
public class TableFilterModel  {
    protected OperationCollectionModel _model;
    private TableRowSorter<TreeTableModel> _tableRowSorter = null;
    private List<FilterAppliedListener> _filterAppliedListeners = null;
     /**
     * Constructor
     *
     * @param model underlying model to use
     */
    public TableFilterModel(
        OperationCollectionModel model,
        TableRowSorter<TreeTableModel> tableRowSorter) {
        _model = model;
        _tableRowSorter = tableRowSorter;
        // Listeners are notified in registration order; adding the same listener twice makes it
        // receive each event twice.
        _filterAppliedListeners = new ArrayList<FilterAppliedListener>();
    }

    /**
     * Update filter on table
     */
    public void updateFilters(RowFilter<TreeTableModel,Integer> rowFilter,
                    RowFilter<TreeTableModel,Integer> textSearchFilter,
                    EnablerTableFilterList filterList,
                    String searchText) {
        // If both filters are null, no branch runs, so the sorter keeps whatever row filter it
        // had, yet listeners are still notified.
        if((textSearchFilter == null) && rowFilter != null) {
            _tableRowSorter.setRowFilter(rowFilter);
        } else if (textSearchFilter != null && rowFilter != null) {
            // The combined filter shows a row only when both the category filter and the text
            // filter include it.
            _tableRowSorter.setRowFilter(RowFilter.andFilter(
                Arrays.asList(rowFilter, textSearchFilter)));
        } else if(textSearchFilter != null) {
            _tableRowSorter.setRowFilter(textSearchFilter);
        }
        fireFilterAppliedEvent(filterList, searchText);
    }

    /**
     * Do any processing before filter is applied and any necessary
     * loading to get the filter to run properly.
     */
    public void doPreprocessingBeforeApplyingFilter() {
    }

    /**
     * execute filters on table.
     */
    public void executeFilters(
        RowFilter<TreeTableModel,Integer> rowFilter,
        RowFilter<TreeTableModel,Integer> textSearchFilter,
        EnablerTableFilterList filterList,
        String searchText) {
        // Preprocessing must finish before the sorter re-filters, so any data it loads is visible
        // to the new filter.
        doPreprocessingBeforeApplyingFilter();
        updateFilters(rowFilter,
                      textSearchFilter,
                      filterList,
                      searchText);
    }

    public void addFilterAppliedListener(FilterAppliedListener listener) {
        _filterAppliedListeners.add(listener);
    }

    public void removeFilterAppliedListener(FilterAppliedListener listener) {
        // List.remove drops only the first matching registration, so a listener added twice stays
        // registered once.
        _filterAppliedListeners.remove(listener);
    }

    public void fireFilterAppliedEvent(EnablerTableFilterList filterList,
                                       String searchText) {
        OperationElementSimpleFilter filter;
        Iterator iter;
        List<OperationElementSimpleFilter> filters;

        filters = new ArrayList<OperationElementSimpleFilter>();
        // A null filter list still fires the event, with an empty filter list.
        if(filterList != null ) {
            iter = filterList.getFilterIterator();
            while(iter.hasNext()) {
                // Each item from the iterator must be an OperationElementSimpleFilter, or this
                // cast throws ClassCastException.
                filter = (OperationElementSimpleFilter)iter.next();
                filters.add(filter);
            }
        }
        for(int i=0; i < _filterAppliedListeners.size(); i++) {
            _filterAppliedListeners.get(i).filterApplied(filters, searchText);
        }
    }

    public interface FilterAppliedListener {
        public void filterApplied(List<OperationElementSimpleFilter> filters, String textSearch);
    }

}
