package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.filters.DependencyTableFilterCondition;
import com.solneno.cadpdm.filters.EnablerTableFilterList;
import com.solneno.gui.TreeTableModel;
import com.solneno.util.ObjectUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

/**
 * Creates a panel that shows filter components based on a list of
 * filters.
 */
public abstract class AbstractTableFilterPanel extends JPanel
{
  /** Table model that shows the list of operations in the table. */
  protected OperationCollectionModel _model = null;
  /** Filter that determines which elements are hidden. */
  protected EnablerTableFilterList _filter = null;
  /**
   * The actual component that implements the defined filter controls.
   */
  protected ArrayList<JComponent> _enablers = null;
  /**
   * The filter applied to the table.
   */
  public RowFilter<TreeTableModel, Integer> _rowFilter = null;
  /**
   * Clear all filters
   */
  protected JButton _filterResetBtn = null;
  /**
   * Table row sorter
   */
  protected TableRowSorter<TreeTableModel> _tableSorter = null;
  /**
   * Text search component
   */
  protected TextSearchColumnFilter _textSearchPanel = null;
  /**
   * Table filter model that manages all filters.
   */
  protected TableFilterModel _tableFilterModel = null;
  /**
   * Table filter icon map
   */
  private HashMap<String, Icon> _tableFilterIconMap = null;
  /**
   * Is the filter used for displaying In Session filter.
   * If this is set to false, is used for displaying Cancel Check-out filter.
   * Default value is set to true.
   */
  private boolean _isInSessionFilterDisplayed = true;


  /**
   * Class constructor.
   *
   * @param model The model that drives the contents of the table.
   * @param filter All possible filters that can be enabled/disabled.
   * @param tableRowSorter the table row sorter
   * @param tableFilterModel the table filter Model
   */
  public AbstractTableFilterPanel(final OperationCollectionModel model,
                                  final EnablerTableFilterList filter,
                                  final TableRowSorter<TreeTableModel> tableRowSorter,
                                  final TableFilterModel tableFilterModel)
  {
    super(new GridBagLayout());
    _tableFilterModel = tableFilterModel;
    initialize(model, filter, tableRowSorter);
  }

  /**
   * Class Constructor
   *
   * @param model       the model that drives the contents of the table.
   * @param filter      all possible filters that can be enabled/disabled.
   * @param tableRowSorter the table row sorter
   * @param isInSessionFilterDisplayed
   *      if this is set to true, then the filters will be displayed for
   *      "In Session" tabs, otherwise for "Cancel Check-Out" tabs.
   * @param tableFilterModel  the table filter Model
   */
  public AbstractTableFilterPanel(final OperationCollectionModel model,
                                  final EnablerTableFilterList filter,
                                  final TableRowSorter<TreeTableModel> tableRowSorter,
                                  final boolean isInSessionFilterDisplayed,
                                  final TableFilterModel tableFilterModel)
  {
    super(new GridBagLayout());
    _isInSessionFilterDisplayed = isInSessionFilterDisplayed;
    _tableFilterModel = tableFilterModel;
    initialize(model, filter, tableRowSorter);
  }

  private void initialize(final OperationCollectionModel model,
                          final EnablerTableFilterList filter,
                          final TableRowSorter<TreeTableModel> tableRowSorter)
  {
    _model = model;
    _filter = filter;
    _tableSorter = tableRowSorter;
    _tableFilterIconMap = new HashMap<String, Icon>();
    // A row is hidden when DependencyTableFilterCondition matches its element against the active
    // filter list; every other row is shown.
    _rowFilter = new RowFilter<TreeTableModel, Integer>()
    {
      public boolean include(
          final RowFilter.Entry<? extends TreeTableModel, ? extends Integer> entry)
      {
        // The row identifier is the model row index, which is used to fetch the OperationElement
        // shown in that row.
        OperationCollectionModel ocm =
            (OperationCollectionModel)entry.getModel();
        // get the file being shown by this entry of the table
        OperationElement elem =
            (OperationElement)ocm.getOperationElementAt(entry.getIdentifier());
        // determine if we should show or ignore it
        if( DependencyTableFilterCondition.filterElement(_filter, elem) )
        {
          return false;
        }
        return true;
      }
    };

    buildPanel();
  }

  /**
   * Build the panel whose buttons will communicate the new filter conditions to
   * the {@link OperationCollectionModel}.
   */
  private void buildPanel()
  {
    // layout (button, label)
    GridBagConstraints gConstraints = new GridBagConstraints();
    gConstraints.fill = GridBagConstraints.HORIZONTAL;
    // we are given a list of filters that will define the content of
    // this panel. For each filter, a widget is created that
    // communicates *something* to the model.

    // if the filter is null, there are no filter enablers. do nothing.
    if( _filter != null )
    {
      // we first have to collect the panels so that we only add one per
      // possible filter definition
      _enablers = new ArrayList<JComponent>();
      Collection<JComponent> filterComponents = new ArrayList<JComponent>();
      Collection filters = new ArrayList<Object>();

      // iterate through the list of possible filters and generate the filter
      // enablers that affect this specific table
      Iterator iter = _filter.getMemberIterator();
      while( iter.hasNext() )
      {
        // a member of the filter table
        OperationElementSimpleFilter f =
            (OperationElementSimpleFilter)iter.next();
        // look for the id
        String id = f.getId();

        // if the id is unique, add it to the table
        if( !filters.contains(id) )
        {
          JComponent enabler = createFilterComponent(f);
          // An id is recorded only when a component was actually created, which keeps filters and
          // filterComponents the same length and in the same order.
          if( enabler != null )
          {
            filterComponents.add(enabler);
            filters.add(id);
          }
        }
      }

      // iterate through the list of enablers and add each to the panel.
      if (filterComponents != null)
      {
        int index = 0;
        // The reset button always comes first in the row, even if no filter produced a component.
        _filterResetBtn = createResetFilterButton();
        GridBagConstraints gbcFilterReset = new GridBagConstraints();
        gbcFilterReset.insets = new Insets(0,0,0,4);
        add(_filterResetBtn, gbcFilterReset);

        Object[] id = filters.toArray();
        for (JComponent panelComponents : filterComponents)
        {
          // index walks ids and components in step, so each component gets the constraints chosen
          // for its own filter id.
          gConstraints = getFilterComponentInsets(id[index].toString(), gConstraints);
          this.add(panelComponents, gConstraints);
          index++;
        }
      }
    }
  }

  /**
   * Create the filter reset button used to clear the filter.
   *
   * @return the button created.
   */
  protected abstract JButton createResetFilterButton();
  /**
   * Get the table filter.
   * @return the filter.
   */
  public EnablerTableFilterList getTableFilterList()
  {
    return _filter;
  }

  /**
   * Determines if a filter has been applied.
   *
   * @return true if a filter has been applied.
   */
  public boolean isFilterApplied()
  {
    // A filter counts as applied when the filter list is non-empty or the text search box holds
    // text.
    return (_filter != null && !_filter.isEmpty())
            || (_textSearchPanel != null && !ObjectUtil.isEmpty(_textSearchPanel.getSearchText()));
  }

  /**
   * Gets the row filter applied to the table.
   *
   * @return the row filter.
   */
  public RowFilter<TreeTableModel, Integer> getRowFilter()
  {
    return _rowFilter;
  }

  /**
   * Gets text search component
   * @return text search component
   */
  public TextSearchColumnFilter getTextSearchPanel()
  {
    return _textSearchPanel;
  }

  /**
   * Gets Table Filter Model
   * @return table filter model
   */
  public TableFilterModel getTableFilterModel()
  {
      return _tableFilterModel;
  }

  /**
   * Adds the filter and icon to the table filter icon map.
   * 
   * @param filterID the filter ID
   * @param icon the filter icon.
   */
  protected void addTableFilterIconToMap(final String filterID, final Icon icon)
  {
      // The first icon registered for an id is kept; later registrations for that id are ignored.
      if(!_tableFilterIconMap.containsKey(filterID))
      {
          _tableFilterIconMap.put(filterID, icon);
      }
  }

  /**
   * Gets table filter icons from map.
   * 
   * @param filterID the filter ID
   * @return the filter icon
   */
  public Icon getTableFilterIcon(final String filterID)
  {
      Icon result = null;
      // An unknown filter id gives null.
      if(_tableFilterIconMap.containsKey(filterID))
      {
          result = _tableFilterIconMap.get(filterID);
      }
      return result;
  }

  /**
   * Create a filter component that will represent the filter provided.
   *
   * @param filter the filter element used to create the relative filter component.
   * @return the created component used to represent the filter selected.
   */
  protected abstract JComponent createFilterComponent(OperationElementSimpleFilter filter);

  /**
   * Return the filter component insets.
   *
   * @param filterId the filter id.
   * @param gbConstraints the GridBagConstraints
   *
   * @return the element insets.
   */
  protected abstract GridBagConstraints getFilterComponentInsets(String filterId,
      GridBagConstraints gbConstraints);

  /**
   * Set isInSessionFilterDisplayed
   * @param isInSessionFilterDisplayed the flag to set
   */
  public void setIsInSessionFilterDisplayed(final boolean isInSessionFilterDisplayed)
  {
    _isInSessionFilterDisplayed = isInSessionFilterDisplayed;
  }

  /**
   * Get the flag for whether this filter is displayed for "In Session"
   * @return the isInSessionFilterDisplayed
   */
  public boolean getIsInSessionFilterDisplayed()
  {
    return _isInSessionFilterDisplayed;
  }

}
