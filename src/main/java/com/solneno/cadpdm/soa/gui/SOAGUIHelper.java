/*
 * Builds Swing editors for SOA property descriptions and converts date text between several
 * patterns and SOA date strings. getPropertyComponents returns a label and an editor chosen by
 * value type and LOV kind, and passes LOV properties to getLOVPropertyComponent. That method may
 * store a DynamicLOVHolder in the static _interDependentLovMap, keyed by root LOV property name,
 * so later calls with the same root get the same holder. The date helpers share the cached format
 * read from the resource bundle. convertStringDateToTCDate tries a fixed list of patterns in order
 * before values are turned into SOA date strings.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.strong.ListOfValues;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.PropertyDescriptorHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOABOMHelper;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOALOVDataModel;
import com.solneno.cadpdm.soa.SOALov;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.cadpdm.soa.SOAPropertyDescription;
import com.solneno.gui.AbstractComboBox;
import com.solneno.gui.AbstractList;
import com.solneno.gui.AbstractRangeButton;
import com.solneno.gui.AbstractTextArea;
import com.solneno.gui.AbstractTextBox;
import com.solneno.gui.DynamicLOVComboBox;
import com.solneno.gui.DynamicLOVHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JBooleanPanel;
import com.solneno.gui.JCombinedPanel;
import com.solneno.gui.JDateTimeButton;
import com.solneno.gui.JListOfValuesTree;
import com.solneno.gui.LOVValue;
import com.solneno.gui.TreeLOV;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;

/**
 * Provides utility functions for helping with SOA GUI creation.
 *
 */
public class SOAGUIHelper {
	
	/** Resource bundle key for retrieving the data format */
	private static final String DATA_DATE_FORMAT = "com.solneno.cadpdm.soa.gui.SOAGUIHelper.dataDateFormat";
	
	/** The date format retrieved from the resource bundle */
	private static SimpleDateFormat _dateFormat = null;
	
	/**
	 * Map of inter-dependent lov
	 */
	public static HashMap _interDependentLovMap = new HashMap(); 
	
	/**
	 * Fixed US English locale for the GregorianCalendar objects built in the date conversions, so
	 * their results do not follow the JVM default locale.
	 */
	static final Locale locale = new Locale("en", "US");
	static final NumberFormat nf = NumberFormat.getInstance(locale);
	
	/**
	 * All members are static, so no instance is needed and none can be made from outside.
	 */
	private SOAGUIHelper() {}
	
	/**
	 * Builds a combo box from the LOV's values, with an empty wildcard entry first when
	 * addWildcard is set. After trimming, defaultSelection is compared with each entry's actual
	 * and display value, so the caller may pass either form. The first match is selected; with no
	 * match the combo box keeps its own initial selection. Exceptions from SOALov.getLOVValues
	 * propagate as CADPDMException.
	 */
	public static JComboBox newLOVComboBox(ListOfValues lov, String defaultSelection, boolean addWildcard) throws CADPDMException {
		LOVValue[] lovValues = SOALov.getLOVValues(lov);
		
		LOVValue[] valuesAndWildcard = lovValues;
		// If this is a search field, add the wildcard
		if (addWildcard) {
			// Example: three LOV values become a four-slot array, with the wildcard at index 0 and
			// the originals at 1 to 3. The selection loop below indexes this combined array.
			valuesAndWildcard = new LOVValue[lovValues.length + 1];
			valuesAndWildcard[0] = new LOVValue("", "", "", "", "", true);
			System.arraycopy(lovValues, 0, valuesAndWildcard, 1, lovValues.length);
		}
		
		JComboBox result = new JComboBox( valuesAndWildcard );
		
		// Attempt to set the default selected element in the combobox
		if ( !ObjectUtil.isEmpty(defaultSelection) ) {
			defaultSelection = defaultSelection.trim();
			
			for (int i = 0; i < valuesAndWildcard.length; i++) {
				String actualValue = valuesAndWildcard[i].getActualValue(false).toString();
				String displayValue = valuesAndWildcard[i].getDisplayValue(false);
				
				// The loop stops at the first match, so when two entries share a value the lower
				// index wins.
				if ( defaultSelection.equals(actualValue) || defaultSelection.equals(displayValue) ) {
					result.setSelectedIndex(i);
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Initialize the date format.
	 */
	private static void initDateFormat() {
		// Nothing to do if we already have the format
		if ( _dateFormat != null ) { return; }

		// Reads the pattern stored under DATA_DATE_FORMAT and caches it in _dateFormat, so later
		// calls return early. ResourceBundle.getString throws MissingResourceException when the
		// key is absent.
		synchronized ( SOAGUIHelper.class ) {
			ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
			String fmt  = rb.getString(DATA_DATE_FORMAT);
			LogHolder.debug("Using date format from resource bundle: ", fmt);
			_dateFormat = new SimpleDateFormat(fmt);
		}
	}
	
	/**
	 * Returns the date format configured in the resource bundle.
	 */
	public static SimpleDateFormat getDateFormat() {
		// Every caller receives the same SimpleDateFormat instance, so a setting changed on it,
		// such as leniency, affects all later users.
		initDateFormat();
		return _dateFormat;
	}
	
	private static JLabel getPropertyLabel(SOAPropertyDescription prop) {
		return new JLabel( prop.getUiName() );
	}
	
	/**
	 * Builds the label and the editing component for a property, or returns null
	 * if the property is not displayable or no component could be created.
	 */
	public static JComponent[] getPropertyComponents(SOAPropertyDescription prop, String businessObjectName, String operationName) {
		// Slot 0 holds the label and slot 1 the editor; the method returns either both filled or
		// null.
		JComponent[] cmp = new JComponent[2];
		cmp[0] = getPropertyLabel(prop);
		String propName = prop.getName();
		int type = prop.getPropertyValueType();
		int maxLength = prop.getMaxLength();
		int arrayLength = prop.getMaxArraySize();
		boolean isArray = prop.isArray();
		boolean isLov = prop.isLOV();
		Object lowerLimit = null;
		Object upperLimit = null;
		boolean forceSingleLine = false;
		String defaultValue = prop.getInitialValue();
		// Falls back to the property's own name, so data models and shared LOV holders are keyed
		// by the property itself when it has no root LOV property.
		String rootLovPropName  = !ObjectUtil.isEmpty(prop.getRootLovPropertyName()) ? 
				prop.getRootLovPropertyName(): prop.getName();
			
		// For object_name, the text area that case 8 would build is replaced by a single-line text
		// box.
		if(propName.equals("object_name"))
			forceSingleLine = true;
					
		// If maxlength is 0, then it means there is no
		// maximum and we should set it to -1
		if ( maxLength == 0 ) { maxLength = -1; }

		// The LOV editor is built first and range limits are captured. In the switch below, most
		// branches only replace it when both limits exist or the property has no LOV, so otherwise
		// cmp[1] keeps the LOV editor.
		if(isLov) {
			if(prop.getLOV() != null && prop.getLOV().isRangeLOV()) {
				lowerLimit = prop.getLOV().getRangeLOV().getLowerLimit();
				upperLimit = prop.getLOV().getRangeLOV().getUpperLimit(); 
			}
			cmp[1] = getLOVPropertyComponent(prop, businessObjectName, operationName);
		}
	
		// Based on property type, create a property
		switch (type) {
			// Cases 1, 3, 4 and 5 follow the same rule. Limits 0 and 100 give a range button.
			// Equal limits such as 5 and 5 fall through: a text box without an LOV, or the LOV
			// editor left unchanged.
			case 1:
				if((!ObjectUtil.isEmpty(lowerLimit) && !ObjectUtil.isEmpty(upperLimit)) && 
						(!lowerLimit.toString().equals(upperLimit.toString()))){			
					SOALOVDataModel soaLOVData = new SOALOVDataModel(businessObjectName, prop, operationName, rootLovPropName);
					cmp[1] = new AbstractRangeButton(soaLOVData,type,lowerLimit, upperLimit, defaultValue);
				}else if(!isLov){	
					cmp[1] = new AbstractTextBox(type, defaultValue, -1, null, null, null);
				}
				break;
			case 2:
				// The default is parsed with the pattern list of convertStringDateToTCDate and is
				// null when empty or unparsable. The limits are cast to Calendar. Unlike the
				// numeric cases, equal limits still give a bounded picker.
				Date defaultDate = convertStringDateToTCDate(defaultValue);
				if((!ObjectUtil.isEmpty(lowerLimit) && !ObjectUtil.isEmpty(upperLimit)) ){			
					Date minDate = ((Calendar)lowerLimit).getTime();
					Date maxDate = ((Calendar)upperLimit).getTime();
					cmp[1] = new JDateTimeButton(minDate, maxDate, defaultDate);	
				}else if(!isLov){
					cmp[1] = new JDateTimeButton(null, null, defaultDate);	
				}
				break;	
			case 3:
				if((!ObjectUtil.isEmpty(lowerLimit) && !ObjectUtil.isEmpty(upperLimit)) && 
						(!lowerLimit.toString().equals(upperLimit.toString()))){			
					SOALOVDataModel soaLOVData = new SOALOVDataModel(businessObjectName, prop, operationName, rootLovPropName);
					cmp[1] = new AbstractRangeButton(soaLOVData,type,lowerLimit, upperLimit, defaultValue);
				}else if(!isLov){	
					cmp[1] = new AbstractTextBox(type, defaultValue, -1, null, null, null);
				}
				break;
			case 4:
				if((!ObjectUtil.isEmpty(lowerLimit) && !ObjectUtil.isEmpty(upperLimit)) && 
						(!lowerLimit.toString().equals(upperLimit.toString()))){			
					SOALOVDataModel soaLOVData = new SOALOVDataModel(businessObjectName, prop, operationName, rootLovPropName);
					cmp[1] = new AbstractRangeButton(soaLOVData,type,lowerLimit, upperLimit, defaultValue);
				}else if(!isLov){	
					cmp[1] = new AbstractTextBox(type, defaultValue, -1, null, null, null);
				}
				break;
			case 5:
				if((!ObjectUtil.isEmpty(lowerLimit) && !ObjectUtil.isEmpty(upperLimit)) && 
						(!lowerLimit.toString().equals(upperLimit.toString()))){			
					SOALOVDataModel soaLOVData = new SOALOVDataModel(businessObjectName, prop, operationName, rootLovPropName);
					cmp[1] = new AbstractRangeButton(soaLOVData,type,lowerLimit, upperLimit, defaultValue);
				}else if(!isLov){	
					cmp[1] = new AbstractTextBox(type, defaultValue, -1, null, null, null);
				}
				break ;
			// This case replaces any LOV editor. new Boolean is true only for "true" in any letter
			// case, so any other non-empty default starts as false.
			case 6:
				if(ObjectUtil.isEmpty(defaultValue))
					cmp[1] = new JBooleanPanel(null);
				else 
					cmp[1] = new JBooleanPanel(new Boolean(defaultValue));
				break;
			// Both limits must be non-empty here, with no check that they differ. Without limits
			// and without an LOV: an unlimited length (-1) makes non-arrays multi-line. A set
			// length makes non-arrays multi-line only above 60, for example 128 but not 32. Arrays
			// stay single-line.
			case 8:
				if(!ObjectUtil.isEmpty((String)lowerLimit) && !ObjectUtil.isEmpty((String)upperLimit)){ 
					SOALOVDataModel soaLOVData = new SOALOVDataModel(businessObjectName, prop, operationName, rootLovPropName);
					cmp[1] = new AbstractRangeButton(soaLOVData,type, lowerLimit, upperLimit, defaultValue);
				}else if(!isLov){
					boolean multiLine = false;
					multiLine = (!isArray) && (maxLength > 60); 
					if(maxLength == -1){
						cmp[1] = new AbstractTextArea(!isArray, defaultValue, maxLength, null); 
					}else {
						cmp[1] = new AbstractTextArea(multiLine, defaultValue, maxLength, null);
					}
					
					if(forceSingleLine){
						cmp[1] = new AbstractTextBox(type, defaultValue, maxLength, null, null, null);
					}
				}
				break;
			// Any other type gets a plain text box only when the LOV step produced nothing.
			default:
				if(cmp[1] == null) {
					cmp[1] = new AbstractTextBox(type, defaultValue);
				}
				break;
		} 
		
		// For arrays we just wrap the property component in a list
		if (isArray && (cmp[1] != null)) {
			cmp[1] = new AbstractList(type, cmp[1], arrayLength, defaultValue);
		}
		
		boolean isEnabled = prop.isEnabled();
		boolean isVisible = prop.isDisplayable();
		
		// A missing editor or a non-displayable property gives null, so callers must check for it.
		// A disabled property is still returned, with its editor disabled.
		if ( (cmp[0] != null) && (cmp[1] != null) ) {
			if ( !isVisible ) {
				cmp = null;
			}
			else if ( !isEnabled ) {
				GUIUtil.setEnabled( cmp[1], isEnabled);
			}
		}
		else {
			cmp = null;
		}
	
		return cmp;
	}
	
	
	/**
	 * Picks one of four LOV editors: a combo box for range LOVs, a tree for loaded static LOVs
	 * without dependants, a combo box for uom_tag, and otherwise a dynamic combo box with a shared
	 * holder. Any exception is logged at DEBUG and leaves the value assigned before the failure.
	 */
	private static JComponent getLOVPropertyComponent(SOAPropertyDescription prop, String businessObjectName, String operationName) {
		JComponent lovPropComponent = null;
		String propName = prop.getName();
		int type = prop.getPropertyValueType();
		int maxLength = prop.getMaxLength();
		String defaultValue = prop.getInitialValue();
		String[] dependentProps = prop.getPropDependants();
		int attachedSpecifier = prop.getAttachedSpecifier();
			
		try{
			SOALov lov = prop.getLOV();
			boolean isDynamicLOV = (lov == null)? false : lov.isDynamicLOV();
			// Dynamic or missing LOVs get no static values, which matters for the null check at
			// the end.
			LOVValue[] lovValues = (isDynamicLOV || lov == null)? new LOVValue[0]: lov.getLOVValues();
			boolean lovEditable = (lov == null)? false : lov.isSuggestiveLOV();
			String rootLovPropName  = !ObjectUtil.isEmpty(prop.getRootLovPropertyName()) ? 
					prop.getRootLovPropertyName(): prop.getName();
				
			HashMap lovMap = new HashMap();
			HashMap lovDisplayMap = new HashMap();

			// The maps are filled only for LOVs that are neither dynamic nor tag-extent. Otherwise
			// they stay empty, so the tree branch is not taken.
			if(lov != null && !lov.isListofValuesDynOrTagExtentLOV()){
				lov.loadLovs(lovDisplayMap, lovMap);
			}
			if (lov != null && lov.isRangeLOV()){
				lovPropComponent = new AbstractComboBox(prop.getPropertyValueType(), lovEditable, prop.getInitialValue(), lovValues, prop.getMaxLength());	
			}else if(!ObjectUtil.isEmpty(lovMap) && ObjectUtil.isEmpty(prop.getPropDependants())){
				String lovName = (lov == null)? null: lov.getName();
				JTree tree = new JListOfValuesTree(lovName, lovMap, lovDisplayMap);
				SOALOVDataModel soaLOVData = new SOALOVDataModel(businessObjectName, prop, operationName, rootLovPropName);
				TreeLOV depLov = new TreeLOV(tree, soaLOVData, dependentProps, propName, defaultValue, type, lovEditable, maxLength, attachedSpecifier);
				// The component for this property is taken from the TreeLOV and cast to
				// JCombinedPanel to receive the attached specifier.
				lovPropComponent = depLov.getInterDependentComponent(propName);
				((JCombinedPanel)lovPropComponent).setAttachedSpecifier(attachedSpecifier);
			}else if(prop.getName().equalsIgnoreCase("uom_tag")){
				lovPropComponent = new AbstractComboBox(type, lovEditable, defaultValue, lovValues, maxLength);
			}else{
				// Properties sharing a root LOV name get the same holder, so their combo boxes are
				// linked across calls. This class adds entries to the map but does not remove
				// them.
				DynamicLOVHolder depDynamicLovHolder = (DynamicLOVHolder)_interDependentLovMap.get(rootLovPropName);
				if(depDynamicLovHolder == null) {
					depDynamicLovHolder = new DynamicLOVHolder(rootLovPropName);
					_interDependentLovMap.put(rootLovPropName, depDynamicLovHolder);
				}
				
				// A non-empty dependant list replaces the holder's interdependent properties on
				// each call.
				if(!ObjectUtil.isEmpty(dependentProps)){	
					depDynamicLovHolder.setInterdependentProperties(dependentProps);				
				}	

				SOALOVDataModel soaLOVData = new SOALOVDataModel(businessObjectName, prop, operationName, rootLovPropName);
				lovPropComponent = new DynamicLOVComboBox(soaLOVData, depDynamicLovHolder);
			}
				
			// Example: a static, non-suggestive LOV with zero values and no root yields null.
			// getPropertyComponents then gives a text box for types in the default case and
			// returns null for types 1, 3, 4, 5 and 8.
			if(!isDynamicLOV && !lovEditable && ObjectUtil.isEmpty(lovValues) 
					&& ObjectUtil.isEmpty(prop.getRootLovPropertyName())) {
				lovPropComponent = null;
			}
		}catch(CADPDMException e){
			LogHolder.log(Log.DEBUG, " Error getting LOV display values", e);
		}catch(Exception e){
			LogHolder.log(Log.DEBUG, " Error getting LOV properties for creating GUI component ", e);
		}
		
		return lovPropComponent;
	}
	
	/**
	 * Returns the input unchanged when no pattern matches, so a returned value is not proof that
	 * the text was converted.
	 */
	public static String convertDateToTCDateFormat(String value) {

		Date date = convertStringDateToTCDate(value);
		if (date != null){
			value = getDateFormat().format(date);
		}
		return value;
	}
	
	/**
	 * Tries each pattern in order and returns the first successful parse, or null for empty or
	 * unmatched input. Order decides ambiguous text: "03/04/2020" matches "M/d/yy" first and gives
	 * 4 March, so "dd/MM/yyyy" is not reached.
	 */
	public static Date convertStringDateToTCDate(String value) {

		String[] formats = {"dd.M.yy", "dd.MM.yy", "dd.MM.yyyy", "dd.MMM.yyyy", "M/d/yy", "M/d/yyyy", "MM/dd/yy", 
				"MM/dd/yyyy", "yy/MM/dd", "dd-MM-yy", "dd-MM-yyyy", "yyyy-MM-dd",
				"dd/MM/yy", "dd-MMM-yy","dd/MM/yyyy", "dd-MMM-yyyy", "dd-MMM-yyyy HH:mm" };
	
		Date date = null;

		if(!ObjectUtil.isEmpty(value)) {
			SimpleDateFormat dateFormat = null;
			for(String pattern: formats) {
				dateFormat = new SimpleDateFormat(pattern);
				// Strict parsing makes out-of-range fields such as "31.02.20" fail, so the next
				// pattern is tried instead of the date rolling over.
				dateFormat.setLenient(false);
				try { 
					date = dateFormat.parse(value);
					return date;
				}catch(ParseException e) {
					// Try the next pattern
				}
			}
		}else {
			return date;
		}
		return date;
	}
	
	/**
	 * An ISO-style value such as "2020-01-15T10:30:00" is split at 'T'. The date is converted to
	 * the configured format, and the text after its last space is replaced by "10:30". At least
	 * five characters must follow 'T'. The result is formatted as dd-MMM-yyyy HH:mm, or null when
	 * the value does not parse in the configured format.
	 */
	public static Object convertCalendarDateIntoDefaultFormat(String dateTime) {
		// The value must not be null, since it is trimmed first. The result is a String even
		// though the return type is Object.
		Object obj = null;
		dateTime = dateTime.trim();
		
		int ind1 = dateTime.indexOf('T');
		if (ind1 != -1){
			String strDate = dateTime.substring(0, ind1);
			
			// Extract up to minute
			String strTime = dateTime.substring(ind1 + 1 , ind1+6);

			// The date part is rewritten in the configured format, and the time text is put in
			// place of whatever follows the last space of that output.
			dateTime = convertDateToTCDateFormat(strDate);
			int ind2 = dateTime.lastIndexOf(' ');
			String strNewDate = dateTime.substring(0, ind2);
			dateTime = strNewDate + " " + strTime;
		}
		Date inDate = null;
		SimpleDateFormat inFmt = SOAGUIHelper.getDateFormat();
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
		try {
			// A ParseException prints its stack trace and leaves obj null.
			inDate = inFmt.parse(dateTime);
			obj = formatter.format(inDate);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		
		return obj;

	}

	/**
	 * Returns true when no description is found; only a description that exists and is disabled
	 * gives false.
	 */
	public static boolean isPropDescEnabled(OperationElement elem, SOAAttributeName pdmName) throws CADPDMException {
		boolean result = true;
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
		String dsType = SOADatasetHelper.getDatasetTypeString(elem);
		String itemType = SOAItemHelper.getItemTypeString(elem);
		SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
		if (propDesc != null)
		{
			if (!propDesc.isEnabled())
				result = false;
		}
		return result;
	}
	
	/**
	 * Only checks whether a description exists; its displayable flag is not consulted.
	 */
	public static boolean isPropDescVisible(OperationElement elem, SOAAttributeName pdmName) throws CADPDMException {
		boolean result = true;
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
		String itemType = SOAItemHelper.getItemTypeString(elem);
		String dsType = SOADatasetHelper.getDatasetTypeString(elem);
		SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
		if (propDesc == null)
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Tests the text against the shared configured format, which is lenient unless a caller
	 * changed it. SimpleDateFormat.parse(String) does not need to consume the whole string. Any
	 * exception, including one caused by null input, returns false.
	 */
	public static boolean isDateFormat(String sDate) {
	    SimpleDateFormat inFmt = SOAGUIHelper.getDateFormat();
		try {
			// Do not catch nor print the error
			inFmt.parse(sDate);
			return true;
		}catch(Exception ex){			
			return false;
		}
    }
    	
	/**
	 * Acts only when the property type is 2 and otherwise returns null. Each value is first moved
	 * to the configured format when possible, then rewritten as an SOA date string. The array is
	 * updated in place and stored back. The returned value is the configured-format text of the
	 * last value, taken before the final rewrite.
	 */
	public static String  convertStringToDateFormat(String propName, AttributeValue attrValue) {
		
		String newPropValue = null;
		if(attrValue.getAttributeInfo().getPropType() == 2) {
	    	String[] values = attrValue.getValues();
			for(int i = 0; i < values.length;i++) {
	    		String attrValueStr = values[i].toString();
	    		if (!isDateFormat(attrValueStr)){
	    			attrValueStr = SOAGUIHelper.convertDateToTCDateFormat(attrValueStr);
	    		}
	    		newPropValue = attrValueStr;
				
				SimpleDateFormat inFmt = SOAGUIHelper.getDateFormat();
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm");

				try {
					// Going through MM-dd-yyyy HH:mm text cuts the date to whole minutes before
					// the calendar is built.
					if(isDateFormat(attrValueStr)) {
						Date inDate = inFmt.parse(attrValueStr);
						String outFmt = formatter.format(inDate);
						
						Date date = formatter.parse(outFmt);
						final GregorianCalendar c = new GregorianCalendar(locale);
						if (date != null) {
							c.setTime(date);
						}
						attrValueStr = Property.toDateString(c); 
					}else {
						Date date = formatter.parse(attrValueStr);
						final GregorianCalendar c = new GregorianCalendar(locale);
						if (date != null) {
							c.setTime(date);
						}
						attrValueStr = Property.toDateString(c); 
					}
				}catch(ParseException e) {
					// We need to add the time
					try {
						// A date-only value gets midnight appended and is parsed with the
						// configured format. If that also fails, the value is kept as it is and
						// the error is logged.
						String newDateString = attrValueStr + " 00:00";
						Date date = inFmt.parse(newDateString);
						GregorianCalendar c = new GregorianCalendar(locale);
						if (date != null) {
							c.setTime(date);
						}
						attrValueStr = Property.toDateString(c); 
					}catch(ParseException e1) {
						
						// Still no parsable message
						// Log the message and let it go through
						LogHolder.debug(e1.getLocalizedMessage());
					}
				}
				
				LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Converted String date: "+ values[i] + " to Tc Date Format: " + attrValueStr);
				// Writes the rewritten string back into the same array that setValues stores
				// below.
				values[i] = attrValueStr;
	    	}
	    	attrValue.setValues(values);
    	}
		return newPropValue;
	}
		
	/**
	 * Reads the property's type through reflection. For type 2 it rewrites propValue as an SOA
	 * date string, parsing dd-MMM-yyyy HH:mm text or text already in MM-dd-yyyy HH:mm. Any other
	 * type, or a parse failure, returns the input unchanged.
	 */
	private static String converttoDateFormat(ModelObject comp, String propName, String propValue) {
		try {
		if(SOAModelManagerHelper.reflectGetProperty(comp,propName).getPropertyDescription().getType() == 2) {
					
		    		SimpleDateFormat inFmt = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
					SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm");
					
					try{
						if(isDateFormat(propValue)) {
							Date inDate = inFmt.parse(propValue);
							String outFmt = formatter.format(inDate);
							
							Date date = formatter.parse(outFmt);
							final GregorianCalendar c = new GregorianCalendar(locale);
							if (date != null) {
								c.setTime(date);
							}
							SOAModelManagerHelper.reflectGetProperty(comp,propName);
							propValue = Property.toDateString(c); 
						}else {
							Date date = formatter.parse(propValue);
							final GregorianCalendar c = new GregorianCalendar(locale);
							if (date != null) {
								c.setTime(date);
							}
							SOAModelManagerHelper.reflectGetProperty(comp,propName);
							propValue = Property.toDateString(c); 
						}
					}catch(ParseException e) {
						LogHolder.debug(e.getLocalizedMessage());
					 }
		    	}
			}catch(NotLoadedException e1) {
				// Load the property and try again
				ModelObject[] mo = new ModelObject[1];
				String[] props = new String[1];
				mo[0] = comp;
				props[0] = propName;
				SOABOMHelper.loadObject(mo, props);
				
				try {
					if(SOAModelManagerHelper.reflectGetProperty(comp,propName).getPropertyDescription().getType() == 2) {
								
					    		SimpleDateFormat inFmt = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
								SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm");
								
								try{
									if(isDateFormat(propValue)) {
										Date inDate = inFmt.parse(propValue);
										String outFmt = formatter.format(inDate);
										
										Date date = formatter.parse(outFmt);
										final GregorianCalendar c = new GregorianCalendar(locale);
										if (date != null) {
											c.setTime(date);
										}
										SOAModelManagerHelper.reflectGetProperty(comp,propName);
										propValue = Property.toDateString(c); 
									}else {
										Date date = formatter.parse(propValue);
										final GregorianCalendar c = new GregorianCalendar(locale);
										if (date != null) {
											c.setTime(date);
										}
										SOAModelManagerHelper.reflectGetProperty(comp,propName);
										propValue = Property.toDateString(c); 
									}
								}catch(ParseException e) {
									LogHolder.debug(e.getLocalizedMessage());
								 }
					    	}
						}catch(NotLoadedException e) {
							LogHolder.debug(e.getLocalizedMessage());
						}
			}
		return propValue;
	}
	
}
