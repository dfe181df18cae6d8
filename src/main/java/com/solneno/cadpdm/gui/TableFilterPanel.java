/*
 * Builds the table's filter bar of toggle buttons. createFilterComponent maps each filter id to an
 * icon, a tooltip and a spacing group, and wires each toggle so that a click enables or disables
 * the matching filter in _filter and re-runs _tableFilterModel.executeFilters with the current
 * text search. getFilterComponentInsets reads the group lists filled during creation, so buttons
 * must be created before layout asks for their insets. The reset button calls applyDefaultFilters,
 * which restores the "table.filter" defaults and clears the search text. getDialogComponent hands
 * individual components to outside code under fixed keys.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.filters.EnablerTableFilterList;
import com.solneno.cadpdm.filters.OperationElementFilterHelper;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.TreeTableModel;
import com.solneno.util.LogHolder;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.table.TableRowSorter;

@SuppressWarnings({ "nls"})
public class TableFilterPanel extends AbstractTableFilterPanel
{
    private static final long serialVersionUID = 1L;

    // Filter Icon Keys
    private static final String ICON_MODIFIED_IN_SESSION 			= "com.solneno.cadpdm.gui.TableFilterPanel.iconModifiedInSession";
    private static final String ICON_IN_SESSION 					= "com.solneno.cadpdm.gui.TableFilterPanel.iconInSession";
    private static final String ICON_ITEM_TYPE 						= "com.solneno.cadpdm.gui.TableFilterPanel.iconItemType";
    private static final String ICON_OBJECT_TYPE_DRAWING 			= "com.solneno.cadpdm.gui.TableFilterPanel.iconObjectTypeDrawing";
    private static final String ICON_OBJECT_TYPE_PART 				= "com.solneno.cadpdm.gui.TableFilterPanel.iconObjectTypePart";
    private static final String ICON_OBJECT_TYPE_ASSEMBLY 			= "com.solneno.cadpdm.gui.TableFilterPanel.iconObjectTypeAssembly";
    private static final String ICON_OBJECT_TYPE_NEW_INSESSION 		= "com.solneno.cadpdm.gui.TableFilterPanel.iconObjectTypeNewInSession";
    private static final String ICON_OBJECT_TYPE_CHECKEDOUT_BY_USER = "com.solneno.cadpdm.gui.TableFilterPanel.iconObjectTypeCheckedOutByUser";
    private static final String ICON_OBJECT_TYPE_CHECKEDOUT_BY_OTHER_USER = "com.solneno.cadpdm.gui.TableFilterPanel.iconObjectTypeCheckedOutByOtherUser";
    private static final String ICON_FILTER_RESET 					= "com.solneno.cadpdm.gui.TableFilterPanel.iconFilterReset";
    private static final String LABEL_FILTER_RESET 					= "com.solneno.cadpdm.gui.TableFilterPanel.lblFilterReset";
    private static final String TOOLTIP_FILTER_RESET 				= "com.solneno.cadpdm.gui.TableFilterPanel.tooltipFilterReset";
    private static final String ICON_OBJECT_TYPE_RELEASED_STATUS	= "com.solneno.cadpdm.gui.TableFilterPanel.iconObjectTypeReleasedStatus";

    // Filter Tooltip Keys
    private static final String TOOLTIP_MODIFIED_IN_SESSION		= "com.solneno.cadpdm.gui.TableFilterPanel.tooltipModifyfilter";
    private static final String TOOLTIP_ITEM_TYPE		        = "com.solneno.cadpdm.gui.TableFilterPanel.tooltipItemTypeFilter";
    private static final String TOOLTIP_OBJECT_TYPE_DRAWING     = "com.solneno.cadpdm.gui.TableFilterPanel.tooltipObjectTypeDrawing";
    private static final String TOOLTIP_OBJECT_TYPE_PART        = "com.solneno.cadpdm.gui.TableFilterPanel.tooltipObjectTypePart";
    private static final String TOOLTIP_OBJECT_TYPE_ASSEMBLY    = "com.solneno.cadpdm.gui.TableFilterPanel.tooltipObjectTypeAssembly";
    private static final String TOOLTIP_IN_SESSION     			= "com.solneno.cadpdm.gui.TableFilterPanel.tooltipInSessionfilter";
    private static final String TOOLTIP_NEW_INSESSION     		= "com.solneno.cadpdm.gui.TableFilterPanel.tooltipNewInSession";
    private static final String TOOLTIP_CHECKEDOUT_BY_USER     	= "com.solneno.cadpdm.gui.TableFilterPanel.tooltipCheckedOutByUser";
    private static final String TOOLTIP_CHECKEDOUT_BY_OTHER_USER= "com.solneno.cadpdm.gui.TableFilterPanel.tooltipCheckedOutByOtherUser";
    private static final String TOOLTIP_RELEASED_STATUS			= "com.solneno.cadpdm.gui.TableFilterPanel.tooltipReleasedStatus";
    private static final String ICON_NEW_VERSION				= "com.solneno.cadpdm.gui.TableFilterPanel.iconNewerVersion";
    private static final String ICON_NEW_REVISION				= "com.solneno.cadpdm.gui.TableFilterPanel.iconNewerRevision";
    private static final String TOOLTIP_NEW_VERSION				= "com.solneno.cadpdm.gui.TableFilterPanel.tooltipNewVersion";
    private static final String TOOLTIP_NEW_REVISION			= "com.solneno.cadpdm.gui.TableFilterPanel.tooltipNewRevision";

    // save the filter names that are present in group . used for applying separation in filters
    private static List<String> objectType_Filters = new ArrayList<String>();
    // The group lists are static, so every panel instance shares them and they keep each id added
    // by createFilterComponent. getFilterComponentInsets treats the last entry of a list as the
    // end of that group.
    private static List<String> newModified_Filters = new ArrayList<String>();
    private static List<String> status_Filters = new ArrayList<String>();
    private static List<String> laterRevisionVersionFilters = new ArrayList<String>();

    // Delegates to the superclass constructor that takes no in-session flag, so the superclass
    // decides whether getIsInSessionFilterDisplayed is true.
    public TableFilterPanel(OperationCollectionModel model, EnablerTableFilterList filterList, 
    		TableRowSorter<TreeTableModel> rowFilter, TableFilterModel tableFilterModel) 
    {
        super(model, filterList, rowFilter, tableFilterModel);
    }
    // The in-session filter gets a button only when isInSessionFilterDisplayed is true. Otherwise
    // createFilterComponent returns null for the "insession" id.
    public TableFilterPanel(OperationCollectionModel model, EnablerTableFilterList filterList, 
    		TableRowSorter<TreeTableModel> rowFilter, boolean isInSessionFilterDisplayed, TableFilterModel tableFilterModel) 
    {
        super(model, filterList, rowFilter, isInSessionFilterDisplayed, tableFilterModel);
    }

    // Picks the icon and tooltip keys and the spacing group by a case-insensitive match on the
    // filter id, and adds each toggle to _enablers. An id that matches no branch yields null, and
    // so does "insession" while that filter is hidden.
    @Override
    protected JComponent createFilterComponent(OperationElementSimpleFilter f) 
    {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        final String id = f.getId();
        String name = f.getName();
        JComponent enabler = null;
        
        // When the in-session filter is hidden, enabler stays null here, no button is added to
        // _enablers, and the listener block below is skipped.
        if(id.equalsIgnoreCase("insession") ) 
        {
            if (getIsInSessionFilterDisplayed() == true) 
            {
                enabler = createToggleFilterButton(id, ICON_IN_SESSION, TOOLTIP_IN_SESSION);
                _enablers.add(enabler);
            }
        } 
        else if(id.equalsIgnoreCase("new revision")) 
        {
            enabler = createToggleFilterButton(id, ICON_NEW_REVISION, TOOLTIP_NEW_REVISION);
            _enablers.add(enabler);
            laterRevisionVersionFilters.add(id);
        }
        else if(id.equalsIgnoreCase("new version")) 
        {
            enabler = createToggleFilterButton(id, ICON_NEW_VERSION, TOOLTIP_NEW_VERSION);
            _enablers.add(enabler);
            laterRevisionVersionFilters.add(id);
        }
        else if(id.equalsIgnoreCase("new")) 
        {
            enabler = createToggleFilterButton(id, ICON_OBJECT_TYPE_NEW_INSESSION, TOOLTIP_NEW_INSESSION);
            _enablers.add(enabler);
            newModified_Filters.add(id);
        } 
        else if(id.equalsIgnoreCase("checked-out by user")) 
        {
            enabler = createToggleFilterButton(id, ICON_OBJECT_TYPE_CHECKEDOUT_BY_USER, TOOLTIP_CHECKEDOUT_BY_USER);
            _enablers.add(enabler);
            status_Filters.add(id);
        } 
        else if(id.equalsIgnoreCase("checked-out by other user")) 
        {
            enabler = createToggleFilterButton(id, ICON_OBJECT_TYPE_CHECKEDOUT_BY_OTHER_USER, TOOLTIP_CHECKEDOUT_BY_OTHER_USER);
            _enablers.add(enabler);
            status_Filters.add(id);
        } 
        else if(id.equalsIgnoreCase("released status")) 
        {
            enabler = createToggleFilterButton(id, ICON_OBJECT_TYPE_RELEASED_STATUS, TOOLTIP_RELEASED_STATUS);
            _enablers.add(enabler);
            status_Filters.add(id);
        } 
        else if(id.equalsIgnoreCase("modified")) 
        {
            enabler = createToggleFilterButton(id, ICON_MODIFIED_IN_SESSION, TOOLTIP_MODIFIED_IN_SESSION);
            _enablers.add(enabler);
            newModified_Filters.add(id);
        } 
        else if(id.equalsIgnoreCase("itemtypes")) 
        {
            enabler = createToggleFilterButton(id, ICON_ITEM_TYPE, TOOLTIP_ITEM_TYPE);
            _enablers.add(enabler);
        } 
        else if(id.equalsIgnoreCase(rb.getString("com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypeDrawingName")) )
        {
            enabler = createToggleFilterButton(id, ICON_OBJECT_TYPE_DRAWING, TOOLTIP_OBJECT_TYPE_DRAWING);
            _enablers.add(enabler);
            objectType_Filters.add(id);
        }
        else if(id.equalsIgnoreCase(rb.getString("com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypePartName")) )
        {
            enabler = createToggleFilterButton(id, ICON_OBJECT_TYPE_PART, TOOLTIP_OBJECT_TYPE_PART);
            _enablers.add(enabler);
            objectType_Filters.add(id);
        } 
        else if(id.equalsIgnoreCase(rb.getString("com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypeAssemblyName")) )
        {
            enabler = createToggleFilterButton(id, ICON_OBJECT_TYPE_ASSEMBLY, TOOLTIP_OBJECT_TYPE_ASSEMBLY);
            _enablers.add(enabler);
            objectType_Filters.add(id);
        }
        else if(id.equalsIgnoreCase("textsearch")) 
        {
            // The text search panel is not added to _enablers. It is kept in _textSearchPanel,
            // which the listeners and applyDefaultFilters read to pass on the text filter and
            // search text.
            enabler = new TextSearchColumnFilter(_model, _tableFilterModel,true, _rowFilter, getTableFilterList());
            ((TextSearchColumnFilter) enabler).resetTextFilter();
            _textSearchPanel = (TextSearchColumnFilter) enabler;
        } 

        // Only toggle buttons get a name and a listener. The text search panel, and a null result,
        // fall through to the return unchanged.
        if ((enabler != null) && (enabler instanceof JToggleButton)) 
        {

            // The button's name is the filter name, not its id. The listener, applyDefaultFilters
            // and getDialogComponent all find a filter through this name, using
            // _filter.getFilterId to get the id back.
            enabler.setName(name);
            enabler.setFocusable(false);
            ((AbstractButton) enabler).setMargin(new Insets(2, 2, 2, 2));
            
            // Updates the clicked filter's state and re-runs the table filters
            ActionListener l = new ActionListener() 
            {
                @Override
                public void actionPerformed(ActionEvent e) 
                {
                    // The clicked source is found in _enablers by identity. Its name leads to the
                    // filter id, which is enabled or disabled to match the button's new selected
                    // state.
                    Object src = e.getSource();
                    for (JComponent enabler : _enablers) 
                    {
                        if (src == enabler) 
                        {
                            String filterID = _filter.getFilterId(enabler.getName());
                            _filter.setEnabled(filterID, ((JToggleButton) enabler).isSelected());
                            break;
                        }
                    }
                    // All filters run again after each click, and the current search text is
                    // passed along so that a toggle does not drop an active text search.
                    if(_textSearchPanel == null) 
                    {
                        _tableFilterModel.executeFilters(_rowFilter, null, getTableFilterList(), null);
                    }
                    else 
                    {
                        _tableFilterModel.executeFilters(_rowFilter, _textSearchPanel.getTextFilter(), getTableFilterList(), _textSearchPanel.getSearchText());
                    }
                }
            };

            ((JToggleButton) enabler).addActionListener(l);
        }
        return (enabler);
    }

    // The button's icon, label and tooltip come from the resource bundle. A click restores the
    // default filter states through applyDefaultFilters.
    @Override
    protected JButton createResetFilterButton() 
    {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();

        JButton filterResetBtn = new JButton();
        filterResetBtn.setIcon(GUIUtil.newImageIconFromResource(rb.getString(ICON_FILTER_RESET)));
        filterResetBtn.setText(rb.getString(LABEL_FILTER_RESET));
        filterResetBtn.setToolTipText(rb.getString(TOOLTIP_FILTER_RESET));
        filterResetBtn.setFocusable(false);
        filterResetBtn.setIconTextGap(4);
        filterResetBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Any exception from resetting is logged, so it does not propagate out of the
                // Swing action listener.
                try
                {
                    applyDefaultFilters();
                }
                catch (Exception ex)
                {
                    LogHolder.log(ex);
                }
            }
        });
        return filterResetBtn;
    }
    
    // Sets each toggle in _enablers, and its filter, to on or off depending on whether its name is
    // in the default-enabled list for "table.filter". It then clears the search text and runs the
    // filters once. Every enabler this class adds is a JToggleButton, which the cast below relies
    // on.
    public void applyDefaultFilters()
    {
        List<String> defaultEnabledFilterNames =
                Arrays.asList(OperationElementFilterHelper.getDefaultEnabledFilterNames("table.filter"));
        for (JComponent enabler : _enablers)
        {
            // Reset each filter
            String enablerName = enabler.getName();
            // For example, if the defaults list holds only "modified", the "modified" button ends
            // up selected and enabled, and every other button is deselected and its filter
            // disabled.
            boolean isEnabled = defaultEnabledFilterNames.contains(enablerName);
            String filterID = _filter.getFilterId(enablerName);
            // The filter and the button are both updated so that model and UI agree. setSelected
            // does not fire action listeners, so the filters run only once, after the loop.
            _filter.setEnabled(filterID, isEnabled);
            ((JToggleButton) enabler).setSelected(isEnabled);
        }
        
        if(_textSearchPanel == null)
        {
            _tableFilterModel.executeFilters(_rowFilter, null, getTableFilterList(), null);
        }
        else
        {
            // The search text is cleared before execution, so the reset applies to the text search
            // as well as the toggles.
            _textSearchPanel.clearSearchTextFilter();
            _tableFilterModel.executeFilters(_rowFilter, _textSearchPanel.getTextFilter(), getTableFilterList(), _textSearchPanel.getSearchText());
        }
    }

    // //////////////////////////////////////////////////////////////////
    // //////////////////////// Private Methods /////////////////////////
    // //////////////////////////////////////////////////////////////////
    private JComponent createToggleFilterButton(String filterID, String filtericon, String filtertooltip) 
    {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();

        // The icon is also stored in a map under the filter id, separately from the button.
        Icon filterIcon = GUIUtil.newImageIconFromResource(rb.getString(filtericon));
        addTableFilterIconToMap(filterID, filterIcon);
        // The button starts selected exactly when the filter is currently enabled in _filter, so a
        // panel built later reflects the existing filter state.
        JComponent enabler = new JToggleButton(filterIcon, _filter.isEnabled(filterID));
        enabler.setToolTipText(rb.getString(filtertooltip));
        return enabler;
    }


	// Sets the right inset for each filter component. The text search field takes the extra
	// horizontal space, and the buttons of a group sit flush, with a 4-pixel gap after the last
	// one.
	@Override
	protected GridBagConstraints getFilterComponentInsets(String id,GridBagConstraints gbc) 
	{
	    // Default spacing after each filter; filters of a group sit flush except the last one.
	    gbc.insets = new Insets(0, 0, 0, 4);
        
	    if(id.equalsIgnoreCase("textsearch")) 
        {
            gbc.insets = new Insets(0, 0, 0, 1);
            // weightx 1 lets the text search field absorb the spare width of the row. Its right
            // inset is 1 pixel instead of 4.
            gbc.weightx = 1; 
        }
	    else if(objectType_Filters.contains(id))
	    {
	        // The comparison is by reference: the inset becomes zero unless id is the same String
	        // object as the last entry added to the group. If drawing, part and assembly were
	        // added in that order, drawing and part get zero while assembly keeps the 4-pixel gap.
	        if(objectType_Filters.get(objectType_Filters.size()-1) != id)
	        {
	            gbc.insets = new Insets(0, 0, 0,0);
	        }
	    }
	    else if(newModified_Filters.contains(id))
        {
            if(newModified_Filters.get(newModified_Filters.size()-1) != id)
            {
                gbc.insets = new Insets(0, 0, 0,0);
            }
        }
	    else if(status_Filters.contains(id))
        {
            if(status_Filters.get(status_Filters.size()-1) != id)
            {
                gbc.insets = new Insets(0, 0, 0,0);
            }
        } 
        else if (laterRevisionVersionFilters.contains(id))
        {
            if (laterRevisionVersionFilters.get(laterRevisionVersionFilters.size()-1) != id)
            {
                gbc.insets = new Insets(0, 0, 0, 0);
            }
        }
            
        
		return gbc;
	}

	// Returns the filter component registered under the given dialog key, or null
	public Object getDialogComponent(String key)
	{
		Object result = null;
		
		// Each filter case scans all of _enablers without breaking out of the loop, so if several
		// names match, the last match wins. A key with no matching button leaves the result null.
		switch (key)			{   
		
			case "FILTER_IN_SESSION":
			{
				for(JComponent element : _enablers)
				{
					if(element.getName().equalsIgnoreCase("insession"))
						result = (JToggleButton) element;
				}
		    break;
			}
			
			case "FILTER_MODIFIED":
			{
				for(JComponent element : _enablers)
				{
					if(element.getName().equalsIgnoreCase("modified"))
						result = (JToggleButton) element;
				}
	        break;
			}
			
			case "FILTER_ITEM_TYPE":
	        {
	            for(JComponent element : _enablers)
	            {
	                if(element.getName().equalsIgnoreCase("itemtypes"))
	                    result = (JToggleButton) element;
	            }
	        break;
	        }
	        
			// The drawing, assembly and part keys each accept either of two names, compared
			// case-insensitively.
			case "FILTER_DRW":
			{
				for(JComponent element : _enablers)
				{
					if((element.getName().equalsIgnoreCase("drw")) ||(element.getName().equalsIgnoreCase("slddrw")))
						result = (JToggleButton) element;
				}
			break;
			}
			
			case "FILTER_ASM":
			{
				for(JComponent element : _enablers)
				{
					if((element.getName().equalsIgnoreCase("asm")) ||(element.getName().equalsIgnoreCase("sldasm")))
						result = (JToggleButton) element;
				}
		    break;
			}
			
			case "FILTER_PRT":
	        {
	            for(JComponent element : _enablers)
	            {
	                if((element.getName().equalsIgnoreCase("prt")) ||(element.getName().equalsIgnoreCase("sldprt")))
	                    result = (JToggleButton) element;
	            }
	        break;
	        }
				
			case "FILTER_NEW":
			{
				for(JComponent element : _enablers)
				{
					if(element.getName().equalsIgnoreCase("new"))
						result = (JToggleButton) element;
				}
		    break;
			}
			
			case "FILTER_NEW_REVISION":
			{
				for(JComponent element : _enablers)
				{
					if(element.getName().equalsIgnoreCase("new revision"))
						result = (JToggleButton) element;
				}
				break;
			}
			case "FILTER_NEW_VERSION":
			{
				for(JComponent element : _enablers)
				{
					if(element.getName().equalsIgnoreCase("new version"))
						result = (JToggleButton) element;
				}
				break;
			}
			case "FILTER_CHECKED_OUT_BY_USER":
	        {
	            for(JComponent element : _enablers)
	            {
	                if(element.getName().equalsIgnoreCase("checked-out by user"))
	                    result = (JToggleButton) element;
	            }
	    		break;
	        }
			case "FILTER_CHECKED_OUT_BY_OTHER_USER":
	        {
	            for(JComponent element : _enablers)
	            {
	                if(element.getName().equalsIgnoreCase("checked-out by other user"))
	                    result = (JToggleButton) element;
	            }
	    		break;
	        }
			case "FILTER_RELEASE_STATUS":
	        {
	            for(JComponent element : _enablers)
	            {
	                if(element.getName().equalsIgnoreCase("released status"))
	                    result = (JToggleButton) element;
	            }
	    		break;
	        }
			case "COMBO_BOX_SEARCH":
	        {
        		// Both search keys are passed on to the text search panel, which resolves its own
        		// components.
        		result = _textSearchPanel.getDialogComponent(key);
	    		break;
	        }
			case "TEXT_FIELD_FILTER_SEARCH":
	        {
	        	result = _textSearchPanel.getDialogComponent(key);
	    		break;
	        }
			case "BUTTON_FILTER_RESET":
	        {
	        	// _filterResetBtn is not set in this class. Whatever the superclass stored there
	        	// is returned.
	        	result = _filterResetBtn;
	    		break;
	        }
			default :
			{
				break;
			}
		
		}
		// An unknown key falls through to the default case, so the result stays null.
		return result;
	}

}
