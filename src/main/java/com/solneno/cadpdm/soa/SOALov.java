/*
 * Wraps a client-side Lov and turns its contents into LOVValue arrays for GUI use. There are two
 * routes. getLOVValuesFromLOVInfo reads the LovInfo values already held by the Lov. getLOVValues
 * loads the full ListOfValues object by uid and merges actual values, display values and
 * descriptions per index. Static helpers walk the value_filters tree of sub-LOVs: one searches a
 * given depth for the LOV holding a value, another fills name-keyed maps recursively. The
 * description separator and the hide-description list are read from preferences once per class and
 * shared by every instance.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.Lov;
import com.teamcenter.soa.client.model.LovInfo;
import com.teamcenter.soa.client.model.LovValue;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.Type;
import com.teamcenter.soa.client.model.strong.ListOfValues;
import com.teamcenter.soa.client.model.strong.ListOfValuesFilter;
import com.teamcenter.soa.client.model.strong.ListOfValuesTagExtent;
import com.teamcenter.soa.client.model.strong.UnitOfMeasure;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.soa.gui.SOAGUIHelper;
import com.solneno.gui.LOVValue;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class exposes common methods for getting the properties of a LOV
 */
public class SOALov
{
	/**
	 * The wrapped client Lov; every instance method reaches the server data through its LovInfo or
	 * its uid.
	 */
	private Lov _lov = null;

	/**
	 * Read once when the class is first initialized, so the SOA service manager and its preference
	 * manager must already be available at that point.
	 */
	final static private String LOV_VALUE_DESC_SEPARATOR = SOAServiceManagerHolder.get().getSOAPreferenceManager()
		.getLOVValueDescSeparator();

	/* names of LOVs whose value descriptions are hidden */
	final static private String[] LOV_VALUE_DESC_HIDE = SOAServiceManagerHolder.get().getSOAPreferenceManager()
		.getLOVHideDesc();

	public SOALov(Lov lov)
	{
		_lov = lov;
	}

	/**
	 * Shared by isExhaustiveLOV, isRangeLOV and isSuggestiveLOV, which compare this usage against
	 * the three LovInfo.Usage constants.
	 */
	private LovInfo.Usage getUsage()
	{
		return _lov.getLovInfo().getUsage();
	}

	public boolean isExhaustiveLOV()
	{
		return getUsage().equals(LovInfo.Usage.Exhaustive);
	}

	public boolean isRangeLOV()
	{
		return getUsage().equals(LovInfo.Usage.Range);
	}

	public boolean isSuggestiveLOV()
	{
		return getUsage().equals(LovInfo.Usage.Suggestive);
	}

	public String getName()
	{
		return _lov.getLovInfo().getName();
	}

	public int getValueType()
	{
		return _lov.getLovInfo().getValueType();
	}

	public List<String> getDependantProperties()
	{
		return _lov.getDependantProperties();
	}

	public List<Lov.Style> getDependantStyles()
	{
		return _lov.getDependantStyles();
	}
	
	private List<LovValue> getValues()
	{
		return _lov.getLovInfo().getValues();
	}
	
	/**
	 * Gets values for the LOV directly from LOV info raw object
	 * 
	 * @return Array of LOV values
	 */
	public LOVValue[] getLOVValuesFromLOVInfo()
	{
		// Stays empty unless the whole loop succeeds, because the result array is only replaced
		// after every value has been converted.
		LOVValue[] result = new LOVValue[0];
		
		try 
		{
			List<LovValue> lovValues = getValues();
			List myValues = new ArrayList();
			
			LovValue lovValue;
			LOVValue lOVValue;
			
			for (Iterator iterator = lovValues.iterator(); iterator.hasNext();) 
			{
				lovValue = (LovValue) iterator.next();
				// Re-reads the separator from the preference manager for each value instead of
				// using the LOV_VALUE_DESC_SEPARATOR field; both come from the same getter.
				String lovValueDescSeparator = SOAServiceManagerHolder.get()
					.getSOAPreferenceManager().getLOVValueDescSeparator();
				// The last argument asks LOVValue to hide the description whenever the raw
				// LovValue reports that it has none.
				lOVValue = new LOVValue(lovValue.getValue(),
					lovValue.getDisplayValue(), lovValue.getDescription(),
					lovValue.getDisplayDescription(), lovValueDescSeparator,
					!lovValue.hasDescription());
				myValues.add(lOVValue);
			}
			// Any exception thrown above lands in the catch, which logs it and returns the empty
			// array, never a partial list.
			if (!ObjectUtil.isEmpty(myValues))
			{
				result = new LOVValue[myValues.size()];
				result = (LOVValue[]) myValues.toArray(result);
			}
		} catch (Exception e) {
			com.solneno.util.LogHolder.log(e);
		}
		return result;
	}

	public String getUid()
	{
		return _lov.getUid();
	}

	public ListOfValues getListOfValues()
	{
		ListOfValues result = null;
		try
		{
			// Asks the model helper for the object with this Lov's uid and casts the first element
			// of the returned list to ListOfValues.
			result = (ListOfValues) SOAModelManagerHelper
					.getOrLoadObjects(new String[] { getUid() }).get(0);
		}
		catch (PDMException e)
		{
			// A load failure is logged at debug level and yields null; every caller in this class
			// checks for null before use.
			com.solneno.util.LogHolder.log(Log.DEBUG,
					"Error loading ListOfValues object for uid : ", getUid());
		}
		return result;
	}

    /**
	 * Gets values for this {@link Lov} object.
	 * 
	 * @return 	an <code>LOVValue</code> array
     * @throws CADPDMException
	 */
	public LOVValue[] getLOVValues() throws CADPDMException
	{
		LOVValue[] lovValues = new LOVValue[0];
		
		// When the ListOfValues cannot be loaded, the empty array from above is returned rather
		// than an exception being thrown.
		ListOfValues lov = getListOfValues();
		
		if (lov != null)
		{	
			lovValues = getLOVValues(lov);
		}
		return lovValues;
	}
	
    /**
     * The LOV values and display values
     * @param lov
     * @return
     * @throws CADPDMException
     */
	private static Object[][] getLOVActualandDisplayValues(ListOfValues lov) throws CADPDMException
	{
		// value[0][] is list of all actual values none are null (though empty String may be)
		// value[1][] is display values may be null or lov values as string 
		// value[][] may be null arrays or may have length 0
		Object[][] actualAndDisplayValues = new Object[2][];
		
		// These empty defaults are what the caller receives when the ListOfValues subclass has no
		// get_lov_values method.
		Object[] actualValues = StringUtil.EMPTY_STRING_ARRAY;
		String[] displayValues = StringUtil.EMPTY_STRING_ARRAY;
		String referenceAttr = null; 
		
		try
		{
			// Looked up by reflection because the getter is declared on each concrete ListOfValues
			// subclass rather than on ListOfValues itself; a missing method goes to the
			// NoSuchMethodException branch.
			Method getValues = lov.getClass().getMethod("get_lov_values", (Class[])null);
			// The raw result goes through ObjectUtil.wrapArray so that it can be handled as an
			// Object[] whatever element type the subclass returns.
			Object[] values = (Object[])ObjectUtil.wrapArray(getValues.invoke(lov, (Object[])null));

			// may be null
			if(lov instanceof ListOfValuesTagExtent)
			{
				try
				{
					// The reference attribute names the property whose string value labels each
					// referenced object; if it is not loaded it stays null and the uid is used
					// instead.
					referenceAttr = ((ListOfValuesTagExtent) lov).get_lov_reference_attr();
				}
				catch(NotLoadedException e)
				{
					com.solneno.util.LogHolder.log(Log.DEBUG, "ListOfValuesTagExtent.lov_reference_attr not loaded ", e);
				}
			}

			String[] dispArr = new String[0];

			// These are the server's displayable strings for lov_values; they are used only when
			// their count matches the count of actual values.
			List displayList = lov.getPropertyDisplayableValues("lov_values");
			if(ObjectUtil.isEmpty(displayList) == false)
			{
				dispArr = new String[displayList.size()];
				dispArr = (String[]) displayList.toArray(dispArr);
			}

			int actualCount = values.length;
			int displayCount = (displayList == null) ? 0 : displayList.size();

			// Both output arrays take the larger count, so every index either loop writes is in
			// range.
			int count = (actualCount >= displayCount) ? actualCount : displayCount;
			actualValues = new Object[count];
			displayValues = new String[count];

			// displayCount assumed to be same as actualCount but loop using actualCount to avoid exception
			if(actualCount >= displayCount)
			{
				// Each actual value is normalized first: Date and Calendar become formatted
				// strings, a UnitOfMeasure becomes its symbol, any other ModelObject becomes its
				// uid, and anything else is kept as is. The display value is then set per index.
				// Example: 3 values with 3 displayable strings take dispArr[i]; 3 values with no
				// displayable strings take actualValues[i].toString().
				for(int i = 0; i < values.length; i++)
				{
					// displayValues[i] created together with actualValue
					if (values[i] instanceof Date)
					{
						actualValues[i] = SOAGUIHelper.getDateFormat().format((Date) values[i]);
					}
					else if (values[i] instanceof Calendar) {
						Date d = ((Calendar) values[i]).getTime();
						actualValues[i] = SOAGUIHelper.getDateFormat().format(d);
					}
					else if (values[i] instanceof UnitOfMeasure) {
						try {
							// The symbol property must be loaded before reflectGetProperty can
							// read it; any failure falls back to the object's toString as the
							// actual value.
							SOAModelManagerHelper.assertPropertyLoaded(
														   (ModelObject) values[i], "symbol");
							Property p =
								SOAModelManagerHelper.reflectGetProperty((ModelObject) values[i],
											"symbol");
							actualValues[i] = p.getStringValue();
						} catch (Exception e) {
							// exception occurred when trying to get the
							// disp value from ModelObject, use toString()
							// instead
							com.solneno.util.LogHolder.debug("Cannot get ModelObject display value: ", e);
							com.solneno.util.LogHolder.log(Log.DEBUG, e);
							actualValues[i] = values[i].toString();
						}
					}
					// all objects which are not date or UOM
					else if(values[i] instanceof ModelObject)
					{
						try
						{
							// For referenced objects the uid is the stored actual value, so
							// matching by actual value compares uids.
							String uid = ((ModelObject)values[i]).getUid();
							actualValues[i] = uid;
							if (referenceAttr != null)
							{
								SOAModelManagerHelper.assertPropertyLoaded(
										(ModelObject)values[i], referenceAttr);
								Property p = SOAModelManagerHelper
										.reflectGetProperty(
												(ModelObject) values[i],
												referenceAttr);
								displayValues[i] = p.getStringValue();
							}
							else
							{
								displayValues[i] = actualValues[i].toString();
							}
						}
						catch(Exception e)
						{
							// exception occurred when trying to get the
							// disp value from ModelObject, use toString()
							// instead
							com.solneno.util.LogHolder.debug("Cannot get ModelObject display value: ", e);
							com.solneno.util.LogHolder.log(Log.DEBUG, e);
							displayValues[i] = values[i].toString();
						}
					}
					// all primitives and string
					else
					{
						actualValues[i] = values[i];
					}
					// Reset using displayList to set displayValues[i]
					if(actualCount == displayCount)
				        displayValues[i] = dispArr[i];
				    else
				        displayValues[i] = actualValues[i].toString();				
				}
			}
			else
			{
				// Only reached when there are more display strings than actual values; each
				// display string then also serves as the actual value, so both arrays stay equal
				// in length.
				for(int i = 0; i < dispArr.length; i++)
				{
					displayValues[i] = dispArr[i];
					actualValues[i] = displayValues[i];
				}
			}
		}
		catch(NoSuchMethodException e)
		{
			// An unsupported subclass is only logged, and the empty default arrays are returned.
			com.solneno.util.LogHolder.log(Log.WARNING, "Unsupported ListOfValues subclass ", lov.getClass());
		}
		catch(Exception e)
		{
			// Any other failure is rethrown with the LOV uid in the message, so getLOVValues
			// callers see it as a checked exception.
			throw new PDMException("Cannot get values from ListOfValues : "+ lov.getUid() + " ", e);
		}

		actualAndDisplayValues[0] = actualValues;
		actualAndDisplayValues[1] = displayValues;
		
		return actualAndDisplayValues;
	}
	
	/**
	 * The LOV display values
	 * @return 	an array of display values
	 */
	private String[] getLOVDisplayValues() throws CADPDMException
	{
		String[] result = StringUtil.EMPTY_STRING_ARRAY;
		
		ListOfValues lov = getListOfValues();
		
		if (lov != null)
		{
			try
			{                
				Method getValues = lov.getClass().getMethod("get_lov_values", (Class[])null);
				Object[] values = (Object[])ObjectUtil.wrapArray(getValues.invoke(lov, (Object[])null));
				
				result = new String[values.length];
				for(int i = 0; i < values.length; i++)
				{
					
					if (values[i] instanceof Date)
					{
						result[i] = SOAGUIHelper.getDateFormat().format((Date) values[i]);
					}
					else if (values[i] instanceof Calendar) {
						Date d = ((Calendar) values[i]).getTime();
						result[i] = SOAGUIHelper.getDateFormat().format(d);
					}

					else if (values[i] instanceof UnitOfMeasure) {
						try {
							SOAModelManagerHelper.assertPropertyLoaded(
														   (ModelObject) values[i], "symbol");
							Property p =
								SOAModelManagerHelper.reflectGetProperty((ModelObject) values[i],
											"symbol");
							result[i] = p.getStringValue();
						} catch (Exception e) {
							// exception occurred when trying to get the
							// disp value from ModelObject, use toString()
							// instead
							com.solneno.util.LogHolder.debug("Cannot get ModelObject display value: ", e);
							com.solneno.util.LogHolder.log(Log.DEBUG, e);
							result[i] = values[i].toString();
						}
					}
					else if(values[i] instanceof ModelObject)
					{
						try
						{
							SOAModelManagerHelper.assertPropertyLoaded((ModelObject)values[i], "object_name");
							Property p = SOAModelManagerHelper.reflectGetProperty((ModelObject) values[i],"object_name");
							result[i] = p.getStringValue();							
						}
						catch(Exception e)
						{
							// exception occurred when trying to get the
							// disp value from ModelObject, use toString()
							// instead
							com.solneno.util.LogHolder.debug("Cannot get ModelObject display value: ", e);
							com.solneno.util.LogHolder.log(Log.DEBUG, e);
							result[i] = values[i].toString();
						}
					}
					else
					{
						result[i] = values[i].toString();
					}
				}
			}
			catch(NoSuchMethodException e)
			{
				com.solneno.util.LogHolder.log(Log.WARNING, "Unsupported ListOfValues subclass ", lov.getClass());
			}
			catch(Exception e)
			{
				throw new PDMException("Cannot get values from ListOfValues", e);
			}
		}
		
		return result;
		
	}
	
	/**
	 * The LOV value descriptions
	 * @return 	an array of value descriptions
	 */
	private static String[][] getLOVValueDescs(ListOfValues lov)
	{
		// it assumed that Property loaded for LOV value descriptions
		String[][] result = new String[2][];

		// Returned unchanged for tag-extent LOVs and on any failure, so callers get zero-length
		// description arrays rather than null.
		String[] actualDesc = StringUtil.EMPTY_STRING_ARRAY;
		String[] displayDesc = StringUtil.EMPTY_STRING_ARRAY;

		try
		{                
			// The following will fail for ListOfValuesTagExtent
			if(lov instanceof ListOfValuesTagExtent == false)
			{
				// Throws NotLoadedException when the descriptions were not fetched; that is caught
				// below and only logged.
				SOAModelManagerHelper.assertPropertyLoaded(lov, "lov_value_descriptions");
				Method getValues = lov.getClass().getMethod("get_lov_value_descriptions", (Class[])null);				
				Object[] values = (Object[])ObjectUtil.wrapArray(getValues.invoke(lov, (Object[])null));

				List displayList = lov.getPropertyDisplayableValues("lov_value_descriptions");

				String[] dispArr = new String[0];

				if(ObjectUtil.isEmpty(displayList) == false)
				{
					dispArr = new String[displayList.size()];
					dispArr = (String[]) displayList.toArray(dispArr);
				}
				
				if(ObjectUtil.isEmpty(values) == false)
				{
					actualDesc = new String[values.length];
					displayDesc = new String[values.length];

					for(int i = 0; i < values.length; i++)
					{
						String actualValueDesc = "";
						String displayValueDesc = "";

						// A null raw description becomes an empty string, so entries in the actual
						// description array are never null.
						if(values[i] != null)
							actualValueDesc = values[i].toString();

						// A missing or null display description likewise becomes an empty string.
						if(ObjectUtil.isEmpty(dispArr) == false &&  dispArr[i] != null)						
							displayValueDesc = dispArr[i];

						actualDesc[i] = actualValueDesc;
						displayDesc[i] = displayValueDesc;						
					}
				}
			}
		}
		catch(NotLoadedException e)
		{
			com.solneno.util.LogHolder.log(Log.DEBUG, " Property not loaded for LOV ", e);
		}
		catch(Exception e)
		{
			com.solneno.util.LogHolder.log(Log.DEBUG, "Cannot get descriptions values from ListOfValues  ", e);
		}
		
		result[0] = actualDesc;
		result[1] = displayDesc;
		return result;

	}

    /**
     * Gets values for the LOV object.
     * @param   lov
     * @return  an <code>LOVValue</code> array
     */
	public static LOVValue[] getLOVValues(ListOfValues lov) throws CADPDMException
	{
		// Returned as is for a null LOV.
		LOVValue[] lovValues = new LOVValue[0];

		ArrayList<LOVValue> lovValuesList = new ArrayList<LOVValue>();

		/**
		 * in case of FilterLOV etc. considered
		 * "shown_indexes" to display only part of displayValues
		 * LOVValue.actualValues still has complete set of values
		 */
		String lovName = null;
		List indexList = null;

		try
		{
		    if(lov == null)
			    return lovValues;

			// The name is taken before a filter LOV is swapped for its base, so the
			// hide-description check uses the filter's own name.
			lovName = lov.get_lov_name();

			if(lov instanceof ListOfValuesFilter)
			{
				// Shown indexes are positions in the base LOV's value list. An empty or missing
				// list means every value is shown.
				int[] indexes = ((ListOfValuesFilter) lov).get_shown_value_indexes();
				if(ObjectUtil.isEmpty(indexes) == false)
				{
					Integer[] indexArr = ObjectUtil.wrapArray(indexes);
					indexList = ObjectUtil.asList(indexArr);
				}
				ListOfValues baseLov = ((ListOfValuesFilter) lov).get_based_on_lov();
				// From here on, values and descriptions are read from the base LOV, and indexList
				// picks which of them appear.
				lov = baseLov;
			}	        
		}
		catch(NotLoadedException e)
		{
			// If a property is not loaded, processing goes on with whatever lovName, indexList and
			// lov hold at that moment.
			com.solneno.util.LogHolder.log(Log.DEBUG, " Property not loaded for LOV ", e);
		}

		// value[0][] is array of all actual values 
		// value[1][] is array of all display values 
		Object[][] dispValues = getLOVActualandDisplayValues(lov);
		// Descriptions are indexed by the same position as the values, so entry i of each array
		// describes the same LOV value.
		String[][] valueDescriptions = getLOVValueDescs(lov);
		boolean hideDesc = isLOVHideDesc(lovName);

		// Iterates over the display array; getLOVActualandDisplayValues always sizes it the same
		// as the actual array.
		for(int i = 0; i < dispValues[1].length; i++)
		{
			// Example: shown indexes [0, 2] over base values [a, b, c] keep a and c and drop b.
			if(ObjectUtil.isEmpty(indexList) || indexList.contains(new Integer(i)) == true)
			{
				Object actualValue = dispValues[0][i];
				String displayValue = (String) dispValues[1][i];

				String actualValueDesc = "", displayValueDesc = "";

				// Zero-length description arrays, as for tag-extent LOVs or when descriptions were
				// not loaded, leave both descriptions as empty strings.
				if(valueDescriptions[0].length > 0)
					actualValueDesc = valueDescriptions[0][i];

				if(valueDescriptions[1].length > 0)
					displayValueDesc = valueDescriptions[1][i];

				// Uses the separator read once per class and the per-LOV hide flag computed above.
				LOVValue lovValue = new LOVValue(actualValue, displayValue, actualValueDesc, displayValueDesc,
					LOV_VALUE_DESC_SEPARATOR, hideDesc);
				lovValuesList.add(lovValue);
			}
		}

		lovValues = new LOVValue[lovValuesList.size()];
		lovValues = lovValuesList.toArray(lovValues);
		
		return lovValues;
	}
	/** 
	 * get LOV's added by customer to hide value descriptions
	 * @param lovName
	 * @return boolean true for hide description
	 */
	private static boolean isLOVHideDesc(String lovName)
	{
		boolean hideDesc = false;
		if(! ObjectUtil.isEmpty(LOV_VALUE_DESC_HIDE))
		{
			// Exact, case-sensitive name match against the preference list. A null or empty list
			// means no LOV hides its descriptions.
			List lovDescHideList = Arrays.asList(LOV_VALUE_DESC_HIDE);
			if(lovDescHideList.contains(lovName))
				hideDesc = true;
		}
		
		return hideDesc;
	}
		
	private LOVValue[] getLOVValuesForFilterLOV(LOVValue[] lovValues, int[] indexes)
	{
		ArrayList<LOVValue> newValues = new ArrayList<LOVValue>();
		
		if(ObjectUtil.isEmpty(indexes) == false)
		{
			for(int i = 0; i < indexes.length; i++)
			{
				int index = indexes[i];
				newValues.add(lovValues[index]);
			}
		}
		else
		{
			newValues = (ArrayList) ObjectUtil.asList(lovValues);
		}

		lovValues = new LOVValue[newValues.size()];
		lovValues = newValues.toArray(lovValues);
		
		return lovValues;
	}
	
	
	/**
	 * Fills lovDispValues with LOV name to LOVValue[] for this LOV and every reachable sub-LOV,
	 * and subLovsMap with LOV name to an array giving each value's sub-LOV name, or null. Does
	 * nothing when the ListOfValues cannot be loaded.
	 */
	public void loadLovs(HashMap lovDispValues, HashMap subLovsMap)
	{
		ListOfValues lov = getListOfValues();
		
		if (lov != null)
		{
			loadLovValuesAndSubLovs(lov, lovDispValues, subLovsMap);
		}
	}
	
	private void loadLovValuesAndSubLovs(ListOfValues lov, HashMap lovDispValues, HashMap subLovsMap)
	{
		try
		{
			// value_filters, lov_name and value_filters_indexes must be loaded before their
			// getters are called, or the getters throw NotLoadedException.
			SOAModelManagerHelper.assertPropertyLoaded(lov, "value_filters");
			SOAModelManagerHelper.assertPropertyLoaded(lov, "lov_name");

			// value_filters[j] is the sub-LOV attached to the value at position
			// value_filters_indexes[j].
			ListOfValues[] subLovs = lov.get_value_filters();
			
			// get current lov name
			String lovName = lov.get_lov_name();
			
			SOAModelManagerHelper.assertPropertyLoaded(lov, "value_filters_indexes");
			int[] subLovIndexes = lov.get_value_filters_indexes();
			
			LOVValue[] lovValues = getLOVValues(lov);
			
			// Keyed by LOV name, so two LOVs with the same name in the tree overwrite each other's
			// entry.
			lovDispValues.put(lovName, lovValues);
			
			Object[] subLovNames = new Object[lovValues.length];
			
			// Sub-LOVs are only mapped when both arrays are non-empty and of equal length;
			// otherwise only this LOV's values are recorded.
			if(subLovs != null && subLovs.length > 0 && subLovIndexes != null && subLovs.length == subLovIndexes.length)
			{
				// The array is stored before it is filled, and the map holds that same array, so
				// the names written below show up in the map.
				subLovsMap.put(lovName, subLovNames);
				
				for(int i = 0; i < lovValues.length; i++)
				{
					ListOfValues subLov = null;
					
					for(int j = 0; j < subLovs.length; j++)
					{
						// Example: values [A, B, C], indexes [2, 0], sub-LOVs [X, Y] give names
						// [Y, null, X]; the first matching j wins for each value.
						if(subLovIndexes[j] == i)
						{
							subLov = subLovs[j];
							
							SOAModelManagerHelper.assertPropertyLoaded(subLov, "lov_name");
							String sublovName = subLov.get_lov_name();
							
							subLovNames[i] = (Object)sublovName;
							
							break;
						}
					}

					if(subLov != null)
					{
						// Recurses depth-first in value order. A cycle in the filter tree would
						// keep recursing, since nothing here tracks visited LOVs.
						loadLovValuesAndSubLovs(subLov, lovDispValues, subLovsMap);
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any failure stops the walk at this level; entries already added to either map are
			// kept.
			com.solneno.util.LogHolder.log(Log.DEBUG, "Error getting sublovs", e);
		}
	}
	
	/**
	 *
	 * @param lovValue - either display value or actual value
	 */
	private static ListOfValues getAssociatedSubLOVObject(ListOfValues lov, int level, String lovValue, boolean isDesc)
	{
		ListOfValues result = null;
		
		try
		{
			SOAModelManagerHelper.assertPropertyLoaded(lov, "value_filters");
			ListOfValues[] subLovs = lov.get_value_filters();
			
			if(level < 1)
			{
				return lov;
			}
			
			else if(level == 1)
			{
				
				LOVValue[] lovValues = getLOVValues(lov);
				
				for(int j = 0; j < lovValues.length; j++)
				{
					LOVValue each = lovValues[j]; 
					String value = each.getDisplayValue(isDesc);
					Object obj = each.getActualValue(isDesc);					
					String actValue = (ObjectUtil.isEmpty(obj)) ? null : obj.toString();
					if(lovValue.equals(value) || lovValue.equals(actValue))  
					{
						SOAModelManagerHelper.assertPropertyLoaded(lov, "value_filters_indexes");
						int[] subLovIndexes = lov.get_value_filters_indexes();	
						if(ObjectUtil.isEmpty(subLovs) || ObjectUtil.isEmpty(subLovIndexes))
						    break;

						Integer[] subLovIndexesArr = ObjectUtil.wrapArray(subLovIndexes);
						int index = ObjectUtil.asList(subLovIndexesArr).indexOf(new Integer(j));
						if(index != -1)
						{
							ListOfValues subLov = subLovs[index];
							result = subLov;
							break;
						}
						else
						{
							break;
						}
					}
				}
			}
			else
			{
				for(int i = 0; i < subLovs.length; i++)
				{
					result = getAssociatedSubLOVObject(subLovs[i], level-1, lovValue, isDesc);					
					if(result != null)
						return result;
				}
			}
		}
		catch(NotLoadedException e)
		{
			com.solneno.util.LogHolder.log(Log.ERROR, e);
		}
		catch(CADPDMException e)
		{
			com.solneno.util.LogHolder.log(Log.ERROR, e);
		}
		return result;
	}
	
	/**
	 * Finds the LOV at the given depth that contains the key, then scans its values again,
	 * ignoring case, and returns the first match as a PropertyValue of actual and display strings.
	 * Returns null when no LOV or value matches.
	 */
	public static PropertyValue getLOVPropValueByLookup(ListOfValues rootLov, int level, String key, boolean isDesc)
	{
		PropertyValue result = null;

		// That search uses case-sensitive equals, so a key that differs only in case will not
		// locate the LOV even though the scan below ignores case.
		ListOfValues associatedLOV = getAssociatedLOVObjectHavingValue(rootLov, level, key, isDesc);
		
		if(ObjectUtil.isEmpty(associatedLOV) == false)
		{
			try
			{
				LOVValue[] lovValues = getLOVValues(associatedLOV);
				
				for(int i = 0; i < lovValues.length; i++)
				{      			
					Object val = lovValues[i].getActualValue(isDesc);
					String actVal = (ObjectUtil.isEmpty(val)) ? null : val.toString();
					String dispVal = lovValues[i].getDisplayValue(isDesc);
					// Matches on either the actual value's string form or the display value, in
					// value order.
					if(key.equalsIgnoreCase(actVal) || key.equalsIgnoreCase(dispVal))
					{
						result = new PropertyValue(actVal, dispVal);
						break;
					}
				}
			}
			catch(CADPDMException e)
			{
				com.solneno.util.LogHolder.log(Log.ERROR, e);
			}	
		}
		
		return result;
		
	}
	
	public boolean isDynamicLOV()
	{
		// Return true for Fnd0ListOfValuesDynamic		
		boolean result = false;
		// Identified by the type name, compared ignoring case, without loading the ListOfValues
		// object.
		Type lovType = _lov.getLovInfo().getTypeObject();

		if (lovType != null)
		{
			String typeName = lovType.getName();

			result = typeName.equalsIgnoreCase("Fnd0ListOfValuesDynamic");

		}

		return result;

	}
	
	public boolean isListofValuesTagExtentLOV() 
	{
		boolean result = false;
		// Dynamic LOVs are ruled out first; only the others are loaded and tested by class.
		if(isDynamicLOV() == false)
		{
			ListOfValues listOfValues = getListOfValues();
			if (listOfValues != null)
			{
				result = (listOfValues instanceof ListOfValuesTagExtent);
			}
		}
		return result;
	}
	
	public boolean isListofValuesDynOrTagExtentLOV()
	{
		boolean result = isDynamicLOV();
		if(result == false)
		{
			// Checks the type name instead of loading the object, unlike
			// isListofValuesTagExtentLOV.
			Type lovType = _lov.getLovInfo().getTypeObject();

			if (lovType != null)
			{
				String typeName = lovType.getName();

				result = (typeName.equalsIgnoreCase("ListOfValuesTagExtent"));
			}
		}
		return result;
	}

	public RangeLOV getRangeLOV()
	{
		RangeLOV rangeLOVLimit = null;
		// Returns null unless the usage is Range and the ListOfValues object loads.
		if(isRangeLOV() && getListOfValues() != null)
			rangeLOVLimit = new RangeLOV();
		
		return rangeLOVLimit;
	}
	
	public class RangeLOV
	{

		public Object getLowerLimit()
		{
			Object lowerLimit = null;
			try
			{
				// Each call reloads the ListOfValues and reads the limit by reflection, because
				// the getter is declared on the concrete subclass. Any failure gives null.
				ListOfValues listOfValues = getListOfValues();
				Method getLowerLimit = getListOfValues().getClass().getMethod("get_lov_lower_limit", (Class[])null);				
				lowerLimit = getLowerLimit.invoke(listOfValues, (Object[]) null);
				
			}
			catch(Exception e)
			{
				com.solneno.util.LogHolder.log(Log.DEBUG, " Error getting lower limit for  ListOfValues uid : "+ getUid()+ " ", e);
			}	
			return lowerLimit;
		}

		public Object getUpperLimit()
		{
			Object upperLimit = null;
			try
			{
				ListOfValues listOfValues = getListOfValues();
				Method getUpperLimit = getListOfValues().getClass().getMethod("get_lov_upper_limit", (Class[])null);				
				upperLimit = getUpperLimit.invoke(listOfValues, (Object[]) null);
				
			}
			catch(Exception e)
			{
				com.solneno.util.LogHolder.log(Log.DEBUG, " Error getting upper limit for  ListOfValues uid : "+ getUid()+ " ", e);
			}	
			return upperLimit;
		}
	}
		
	/**
	 * A level below 0 returns the given LOV itself. Level 0 checks that LOV's own values. A higher
	 * level descends that many steps through value_filters and returns the first LOV, depth-first,
	 * that holds the value, or null.
	 */
	public static ListOfValues getAssociatedLOVObjectHavingValue(ListOfValues lov, int level, String lovValue, boolean isDesc)
	{
		ListOfValues result = null;
		
		try
		{
			
			if(level < 0)
			{
				return lov;
			}
			
			else if(level == 0)
			{				
				// Compares with exact equals against each value's display string and against the
				// string form of its actual value.
				LOVValue[] lovValues = getLOVValues(lov);
				
				for(int j = 0; j < lovValues.length; j++)
				{
					LOVValue each = lovValues[j]; 
					String value = each.getDisplayValue(isDesc);
					Object obj = each.getActualValue(isDesc);
					
					String actValue = (ObjectUtil.isEmpty(obj)) ? null : obj.toString();
					if(lovValue.equals(value) || lovValue.equals(actValue))  
					{
						result = lov;
						break;
					}
				}
			}
			else
			{
				// Depth above zero: each sub-LOV is searched with level minus one, so level 2
				// searches the sub-LOVs of the sub-LOVs.
				SOAModelManagerHelper.assertPropertyLoaded(lov, "value_filters");
				ListOfValues[] subLovs = lov.get_value_filters();
				
				for(int i = 0; i < subLovs.length; i++)
				{					
					result = getAssociatedLOVObjectHavingValue(subLovs[i], level-1, lovValue, isDesc);
					
					if(result != null)
					{
						break;
					}
				}
			}
			
		}
		catch(NotLoadedException e)
		{
			// A not-loaded property or a failed value load is logged as an error and gives null,
			// or whatever result was found before the failure.
			com.solneno.util.LogHolder.log(Log.ERROR, e);
		}
		catch(CADPDMException e)
		{
			com.solneno.util.LogHolder.log(Log.ERROR, e);
		}
		
		return result;
		
	}
	
	/**
	 * 
	 * @return reference class if objects of reference class are listed in LOV 
	 * else return null
	 */
	public String getReferenceClassForTagExtentLOV()
	{
		String result = null;
		ListOfValues listOfValues = getListOfValues();
		try
		{
			// Null unless the loaded object is a ListOfValuesTagExtent whose reference class
			// property is loaded.
			if( listOfValues != null && listOfValues instanceof ListOfValuesTagExtent)
			{
				result = ((ListOfValuesTagExtent)listOfValues).get_lov_reference_class();
			}
		}
		catch(NotLoadedException e)
		{
			com.solneno.util.LogHolder.log(Log.DEBUG, "Reference class property not loaded for ListOfValuesTagExtent : ", listOfValues.getUid());
		}
		return result;
	}
}
