/*
 * Base class holding paged list-of-values rows for a dynamic LOV combo box, each row a list of
 * PropertyValue in column order. Subclasses supply rows by overriding getNextLOVValues and the
 * column indexes that getPropValue reads. _lovRowsLoaded records the size of _lovValues before the
 * latest fetch in getRow, and hasMoreRowsAvailableToLoad treats an unchanged size as the end of
 * the data. getRow and hasMoreRowsAvailableToLoad need _lovValues to be non-null. Column headers
 * are kept as two index-aligned lists of actual and display names.
 */
package com.solneno.cadpdm;

import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DynamicLOVDataModel
{
    private List<String>                _headersDisplayValues = new ArrayList<String>();
    private List<String>                _headersActualValues = new ArrayList<String>();
    /**
     * Count of rows held just before the last page request; when it matches the current size, that
     * request added nothing.
     */
    private int                         _lovRowsLoaded;
    private String                      _stringToSearch = null;
    
    /**
     * Starts null; getMatchedRowIndex assigns it when empty, and getRow reads it directly.
     */
    protected List<List<PropertyValue>> _lovValues = null;
    
    private String                      _lovValuePropName = null;
    
    private String                      _lovDescPropName = null; 
    
    private String                      _lovDescPropInternalName = null;    
    
    protected boolean  					_isLovDescAttached = false;
    
    
    protected String                    _errorMessage = null;


    public DynamicLOVDataModel()
	{
		// for each new combo box, set the data model rows loaded count to 0
		_lovRowsLoaded = 0;
	}
    
    public List<String> getColumnHeaders()
    {
        return _headersDisplayValues;
    }
    
    public List<String> getActualColumnHeaders()
    {
        return _headersActualValues;
    }
     
    public List<PropertyValue> getRow(int rowIndex, Map<String, String[]> parentPropValueMap)
    {
        List<PropertyValue> row = new ArrayList<PropertyValue>();
        // If row index is greater than # of values loaded in Dynamic LOV,
        // load additional rows from TCCS 
        if (rowIndex >= _lovValues.size())
        {
            // Pages with an empty filter until the requested row exists or a fetch adds no rows;
            // the returned list is discarded, so rows only appear if getNextLOVValues adds them to
            // _lovValues itself. E.g. rowIndex 25 with 20 rows: _lovRowsLoaded becomes 20, and a
            // fetch growing the list to 30 ends the loop, while one adding nothing leaves 20 equal
            // to 20 and also ends it.
            do
            {
                _lovRowsLoaded = _lovValues.size();
                getNextLOVValues("", parentPropValueMap);
            }
            while (rowIndex >= _lovValues.size() && hasMoreRowsAvailableToLoad("") );
        }
        
        // If row Index is still less than _lovValues size, that means 
        // we got additional rows from TCCS, get the row that we so badly wanted in the beginning
        if (rowIndex < _lovValues.size())
        {
            row = _lovValues.get(rowIndex);
        }
        else
        {
            // Indexes still out of range after paging are logged rather than thrown, and the empty
            // row created above is returned.
            Exception e = new Exception("Row index is greater than total values in the LOV.");
            LogHolder.log(e);
        }
        
        return row;    
    }
    
    public List<List<PropertyValue>> getTableValues()
    {
        return _lovValues;    
    }
    
    public String getPropertyName()
    {
        return "";    
    }

    public String getActualPropertyName()
    {
        return "";    
    }
    
    public int getPropertyType()
    {
        return 0;    
    }

    public String[] getDependentProperties()
    {
        return null;    
    }
    
    /**
     * This default returns an empty list without touching _lovValues, so getRow's paging stops
     * after a single attempt.
     */
    public List<List<PropertyValue>> getNextLOVValues(String filterString, Map<String, String[]> parentPropValueMap)
    {
        return new ArrayList<List<PropertyValue>>();
    }
    
    public TreeLOVData getNextLOVValuesAsTreeLOVData(String filterString)
    {
        return new TreeLOVData();
    }
    
    public PropertyValue getPropValue(int rowIndex, Map<String, String[]> parentPropValueMap)
    {
    	return getPropValue(rowIndex, parentPropValueMap, false);
    }
    
    /**
     * Both column indexes default to 0, so isDesc selects the same column unless a subclass
     * overrides them. An index getRow could not reach yields an empty row, and rowData.get then
     * throws IndexOutOfBoundsException.
     */
    public PropertyValue getPropValue(int rowIndex, Map<String, String[]> parentPropValueMap, boolean isDesc)
    {
        PropertyValue result = null;
        List<PropertyValue> rowData = getRow(rowIndex, parentPropValueMap);
        if(isDesc)
            result = rowData.get(getDescPropIndex());
        else
            result = rowData.get(getValuePropIndex());
        
        return result;
    }
    
    public int getValuePropIndex()
    {
        return 0;    
    }
    
    public int getDescPropIndex()
    {
        return 0;    
    }
    
    /**
     * @param inputString
     * @param parentPropValueMap 
     * @return int, which tells the position of the value in _lovValues after loading more values (if any). If not found, it returns -1  
     */
    public int getMatchedRowIndex(String inputString, Map<String, String[]> parentPropValueMap, boolean isLOVDescAttached)
    {
        // Fetches with inputString only when ObjectUtil.isEmpty reports _lovValues empty, then
        // returns the first row whose localized or master value equals inputString ignoring case;
        // e.g. input "abc" matches master value "ABC". isLOVDescAttached makes the search read the
        // description column.
        int index = -1;
        if(ObjectUtil.isEmpty(_lovValues))//well the idea was to be lazily initialized, seems not possible
        	_lovValues = getNextLOVValues(inputString, parentPropValueMap);
        
        if(!ObjectUtil.isEmpty(_lovValues))
        {
	        for(int i=0; i < _lovValues.size(); i++)
	        {
	            String value = null;
	            String displayValue = null;
	            PropertyValue propValue = getPropValue(i, parentPropValueMap, isLOVDescAttached);
	            if(propValue != null)
	            {
	            	value = (String)propValue.getMasterValue();
	            	displayValue = (String)propValue.getLocalizedValue();
	            }
	            
	            
	            if(inputString.equalsIgnoreCase(displayValue) || inputString.equalsIgnoreCase(value))
	            {
	                index = i;            
					break;
	            }
	        }
        }
        
        return index;
    }

    
    public void reset()
    {
        // Only the counter is cleared and _lovValues keeps its rows, so afterwards
        // hasMoreRowsAvailableToLoad reports true whenever rows are held, e.g. 20 rows against 0.
        _lovRowsLoaded          = 0;
    }
    
    
    public boolean hasMoreRowsAvailableToLoad(String filterString)
    {
        // filterString is ignored; the result compares the current size with the count recorded
        // before getRow's last fetch.
        return (_lovValues.size() != _lovRowsLoaded);
    }
    

    public void setColumnHeadersActualValue(List<String> columnHeaders)
    {
        _headersActualValues = columnHeaders;
    }

    public void setColumnHeadersDisplayValue(List<String> columnHeaders)
    {
        _headersDisplayValues = columnHeaders; 
    }

    
    public void setColumnHeaders(String[][] columnHeaders)
    {
      // Each inner array holds the actual name at index 0 and the display name at index 1; lists
      // installed by the setters are cleared in place. E.g. {{"a","A"}} gives actual [a] and
      // display [A].
      _headersActualValues.clear();
      _headersDisplayValues.clear();
      for(int i=0;i < columnHeaders.length; i++)
      {
          String[] columnNamesArray = columnHeaders[i];
          _headersActualValues.add(columnNamesArray[0]);
          _headersDisplayValues.add(columnNamesArray[1]);
      }
    }

    
    public String getStringToSearch()
    {
        if(_stringToSearch == null)
        {
            return "";
        }
        return _stringToSearch;
    }
    
    public void setFilterString(String filterString)
    {    
        _stringToSearch = filterString;
    }

    public String getLovValuePropName() 
    {
        return _lovValuePropName;
    }

    public void setLovValuePropName(String lovValuePropName) 
    {
        this._lovValuePropName = lovValuePropName;
    }

    public String getLovDescPropName() 
    {
        return _lovDescPropName;
    }

    public void setLovDescPropName(String lovDescPropName) 
    {
        this._lovDescPropName = lovDescPropName;
    }

    public String getlovDescPropInternalName() 
    {
        return _lovDescPropInternalName;
    }

    public void setlovDescPropInternalName(String propName) 
    {
        this._lovDescPropInternalName = propName;
    }
    
    protected void setErrorMessage(String errorMessage)
    {
        _errorMessage = errorMessage;    
    }


    public String getErrorMessage()
    {
        return _errorMessage;
    }


    public boolean hasError()
    {
        // True once a message that ObjectUtil.isEmpty treats as non-empty has been stored.
        return !ObjectUtil.isEmpty(_errorMessage);    
    }
    
    /**
     * Subclasses may implement this method if necessary.
     * 
     * @param parentPropValueMap
     * @param dependentPropValueMapToUpdate
     * @return
     */
    public boolean validatLOVValueSelections(Map<String, String[]> parentPropValueMap, Map<String, PropertyValue> dependentPropValueMapToUpdate)
    {
    	// Default accepts every selection and leaves dependentPropValueMapToUpdate unchanged.
    	return true;
    }
    
    /**
     *  Subclasses may implement this for valid LOV value return if necessary
     * 
     * @param value
     * @param parentPropertyMap
     * @return
     */
    public PropertyValue getValidLOVValue(String value, Map<String, String[]> parentPropertyMap)
    {
    	// Default offers no valid value.
    	return null;    
    }    
    
}
