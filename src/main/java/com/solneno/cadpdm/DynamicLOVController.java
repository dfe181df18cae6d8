/*
 * Drives paging and searching for a DynamicLOVComboBox by forwarding requests to the combo box's
 * DynamicLOVDataModel, and listens for table model changes to update the popup message. The last
 * search text is kept in _searchString, so loadMoreLOVData and tableChanged ask the model about
 * more rows for the filter that searchString last set. Popup messages come from the resource
 * bundle with the current row count substituted.
 */
package com.solneno.cadpdm;

import com.solneno.gui.DynamicLOVComboBox;
import com.solneno.util.StringUtil;

import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class DynamicLOVController implements TableModelListener
{
    private DynamicLOVComboBox _dynamicLOVComboBox;
    private String _searchString = "";

    public DynamicLOVController(DynamicLOVComboBox widget)
    {
        _dynamicLOVComboBox = widget;
    }

    public void loadMoreLOVData()
    {
        int location        = _dynamicLOVComboBox.getScrollBarLocation();
        int maximum         = _dynamicLOVComboBox.getScrollBarMaxLocation();
        DynamicLOVDataModel model        = _dynamicLOVComboBox.getModel();

        // More rows load only once the scroll bar passes 30% of its maximum; e.g. with a maximum
        // of 1000, location 301 triggers a fetch but 300 does not, since 300 > 300.0 is false.
        if(location > (maximum * .3) && model.hasMoreRowsAvailableToLoad(_searchString))
        {
            List<List<PropertyValue>> lovData
                    = model.getNextLOVValues(_searchString, _dynamicLOVComboBox.getParentPropertyValueMap());
            if(!lovData.isEmpty())
            {
                _dynamicLOVComboBox.moreLOVDataLoaded(lovData);
            }
        }
    }

    public List<List<PropertyValue>> searchString(String toSearch)
    {
        // Stored before fetching so later paging and message updates use this same filter.
        _searchString = toSearch;
        DynamicLOVDataModel model        = _dynamicLOVComboBox.getModel();
        return model.getNextLOVValues(toSearch, _dynamicLOVComboBox.getParentPropertyValueMap());
    }
    
    
    public boolean validateValue(String valueToValidate)
    {        
    	return false;
    }

    /**
     * Fires when a new row has been added to Combo box data model after fetching additional rows
     * from TCCS.
     * @param e
     */
    public void tableChanged(TableModelEvent e)
    {
        TableModel o = (TableModel)e.getSource();
        int rowCount = o.getRowCount();
        String messageText = null;
        // The message key depends on whether the model reports more rows for the current search,
        // and rowCount fills its placeholder.
        if(!_dynamicLOVComboBox.getModel().hasMoreRowsAvailableToLoad(_searchString))
        {
            messageText = "com.solneno.gui.DynamicLOVComboBox.msgNoMoreValues";
        }
        else
        {
            messageText = "com.solneno.gui.DynamicLOVComboBox.msgMoreValues";
        }
        
        setMessageText(messageText, rowCount);
    }
    
    
  public void resetDataModel()
  {
      _dynamicLOVComboBox.getModel().reset();
  }
    
    private void setMessageText(String messageText, int rowCount)
    {
        String message = ServiceManagerHolder.get().getResourceBundle().getString(messageText);
        
        message = StringUtil.replace(message, new Integer[]{rowCount});
        
        _dynamicLOVComboBox.setMessageOnPopupLabel(message);
    }
}
