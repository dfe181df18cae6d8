/*
 * Combo box that lists the properties configured for exclusion from clone by display text and maps
 * the selection back to its AttributeInfo. The source list is filtered to supported scalar
 * properties and cached in SOAAttributeHelper, and it is reused while that cache is present.
 * Loading also resolves component class display names onto each attribute's PDM name. Those names
 * are used to prefix a property whose display text collides with an earlier one, so the map keys
 * stay distinct.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAAttributeHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOATypeManager;
import com.solneno.gui.ComboBoxWithInstructionText;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public class ExcludeModelPropertiesComboBox
	extends ComboBoxWithInstructionText
{
	private static final long serialVersionUID = 1L;
	private static final String LABEL_SELECT_PROPERTY = "com.solneno.cadpdm.soa.gui.ExcludeModelPropertiesComboBox.lblExcludePropertyInstriction";	
	/**
	 * Applied by buildComponent; nothing in this class changes it from true.
	 */
	private boolean _editable = true;
	/**
	 * Maps display text to AttributeInfo; getComboBoxModel rebuilds it on each call and
	 * getSelectedExcludeProperty reads it.
	 */
	private HashMap _propDispNameAttributeInfoMap = new HashMap();

	public ExcludeModelPropertiesComboBox()
	{
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_SELECT_PROPERTY));
		// Calls the base buildPanel directly, because this class overrides buildPanel with an
		// empty body.
		super.buildPanel();
	}

	public void buildComponent()
	{
		setEditable(_editable);
	}
	/* (non-Javadoc)
	 * @see com.solneno.gui.ComboBoxWithInstructionText#buildPanel()
	 */
	public void buildPanel()
	{

	}
	
	/**
	 * This method returns the selected Property.
	 */
	public AttributeInfo getSelectedExcludeProperty()
	{
	    // Looked up by the shown text, which may carry a component prefix; a null or unmatched
	    // selection yields null.
	    String selectedValue =  (String)getSelectedItem();
	    return (AttributeInfo)_propDispNameAttributeInfoMap.get(selectedValue);
	}
	
	/* (non-Javadoc)
	 * @see com.solneno.gui.ComboBoxWithInstructionText#getComboBoxModel()
	 */
	protected ComboBoxModel getComboBoxModel()
	{
	    ComboBoxModel result = null;
	    
	    _propDispNameAttributeInfoMap = new HashMap ();
	    
	    try{
		    ArrayList propertiesList = getCloneExcludeMappingProperties();
		    AttributeInfo[] props = new AttributeInfo[propertiesList.size()]; 
		    propertiesList.toArray(props);
		    
		    ArrayList<String> listOfPropToShow = new ArrayList<String>();
		    for(AttributeInfo attrInfo : props)
		    {
		    	String attrDisplayName = attrInfo.toString();
		    	SOAAttributeName attrPDMName = (SOAAttributeName)attrInfo.getPDMName();
		    	// Example: when "Weight" is already a key and the next attribute named "Weight"
		    	// has a component class shown as "Part", it is listed as "Part.Weight". The first
		    	// entry keeps the bare name, and a collision without a component class replaces
		    	// the earlier map entry while the list shows the name twice.
		    	if(_propDispNameAttributeInfoMap.containsKey(attrDisplayName) 
		    			&& !ObjectUtil.isEmpty(attrPDMName.getComponentClass()))
		    		    attrDisplayName = attrPDMName.getComponentDisplayName() + "." + attrDisplayName;
		    	
		    	_propDispNameAttributeInfoMap.put(attrDisplayName, attrInfo);
		    	
		    	listOfPropToShow.add(attrDisplayName);
		    }
	    	
	    	String[] propsToDisplay = new String[listOfPropToShow.size()];
	        propsToDisplay = listOfPropToShow.toArray(propsToDisplay);
	        
		    result =  new DefaultComboBoxModel(propsToDisplay);
	    }catch(CADPDMException e)
	    {
	        // On CADPDMException the model stays null.
	        LogHolder.log(Log.ERROR,"Error populating exclude models properties",e.getStackTrace());
	    }
	    
	    return result;
	}
	
	/**
	 * Returns the clone properties configured for exclusion, loading and caching them on first use.
	 */
	private ArrayList getCloneExcludeMappingProperties() throws ProgrammerException, CADPDMException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getResourceBundle();
		// A non-null cached list is returned as it is, without being filtered again.
		ArrayList result = SOAAttributeHelper.getCloneExcludeLoadedPropertiesMapping();

		if(result==null)
		{
			ArrayList loadedValues = sm.getCloneExcludeModelPropertiesList();
			AttributeInfo[] props = new AttributeInfo[loadedValues.size()];
			loadedValues.toArray(props);

			SOAAttributeHelper.getPropertyTypes(props, true);
			result = new ArrayList();
			ArrayList notSupportedAttributes = new ArrayList();
			// The empty list is registered as the cache before the loop fills it, so the cache and
			// the result are the same list object.
			SOAAttributeHelper.setCloneExcludeLoadedPropertiesMapping(result);

			String propName;
			for(AttributeInfo attrInfo : props)
			{
				SOAAttributeName attrPDMName = (SOAAttributeName)attrInfo.getPDMName();
				// Built as component class plus property name, used only for the warning log.
				propName = attrPDMName.getComponentClass() + "." + attrPDMName.getPropertyName();
				
			  if(!isAttributeAllowedForExclude(attrInfo))
			  {
			  	notSupportedAttributes.add(propName);
			  }
			  else
			  {			  	
				result.add(attrInfo);
			  }
			}

			if(notSupportedAttributes.size()>0)
			{
				LogHolder.log(Log.WARNING, "Some properties configured for exclude are not supported. Contact your system administrator. The following properties are not supported");
				for(Iterator iter = notSupportedAttributes.iterator();iter.hasNext();)
					LogHolder.log(Log.WARNING, iter.next());
			}
			
			// Display names are resolved for every configured property, including those dropped as
			// unsupported.
			loadDisplayNameForComponentClass(props);
		}

		return result;
	}
	
	/**
	 * Groups attributes by non-empty component class and fetches display names for all those
	 * classes from the type manager in one call. Each class's display name is then written into
	 * every attribute of that class, using the class name itself when the returned name is null.
	 */
	private void loadDisplayNameForComponentClass(AttributeInfo[] attributeInfos)
	{
		 HashMap componentClassAttrInfos = new HashMap();
		 
		 for(AttributeInfo attrInfo : attributeInfos)
		 {
			 SOAAttributeName attrPDMName = (SOAAttributeName)attrInfo.getPDMName();
			 if(!ObjectUtil.isEmpty(attrPDMName.getComponentClass()))
			 {
				 String componentTypeName = attrPDMName.getComponentClass();
				 
				 HashSet attributeInfosOftype = (HashSet)componentClassAttrInfos.get(componentTypeName);
				 if(attributeInfosOftype==null)
					 attributeInfosOftype = new HashSet();
				 
				 attributeInfosOftype.add(attrInfo);
				 componentClassAttrInfos.put(componentTypeName, attributeInfosOftype);
			 }
		 }
		 
		 String[] allComponentClassTypes = new String[componentClassAttrInfos.size()];
		 allComponentClassTypes = (String[])componentClassAttrInfos.keySet().toArray(allComponentClassTypes);
		 SOATypeManager typeManager = SOAServiceManagerHolder.get().getSOATypeManager();
		 
		 HashMap classTypeNameDispTypeMap = typeManager.getDisplayableValuesForTypes(allComponentClassTypes);
		 if(!ObjectUtil.isEmpty(classTypeNameDispTypeMap))
		 {
			 // Only classes returned by the type manager are updated; the others keep whatever
			 // display name they already had.
			 for(Iterator iter = classTypeNameDispTypeMap.keySet().iterator();iter.hasNext();)
			 {
				 String compClassTypeName = (String)iter.next();
				 String displyaName = (String)classTypeNameDispTypeMap.get(compClassTypeName);
				 if(displyaName == null)
					 displyaName = compClassTypeName;
				 
				 setDisplayName(compClassTypeName, displyaName, componentClassAttrInfos);
			 }
		 }
	}
	
	private void setDisplayName(String compClassTypeName, String compClassDispName, HashMap componentClassAttrInfos)
	{
		 HashSet attributeInfosOftype = (HashSet)componentClassAttrInfos.get(compClassTypeName);
		 if(!ObjectUtil.isEmpty(attributeInfosOftype))
		 {
			 for(Iterator iter = attributeInfosOftype.iterator();iter.hasNext();)
			 {
				 AttributeInfo attrInfo = (AttributeInfo)iter.next();
				 SOAAttributeName attrPDMName = (SOAAttributeName)attrInfo.getPDMName();
				 attrPDMName.setComponentDisplayName(compClassDispName);
			 }
		 }
	}
	
	/**
	 * Arrays are never allowed; a scalar property is allowed only when its type code is 1, 8, 9 or
	 * 12.
	 */
	private boolean isAttributeAllowedForExclude(AttributeInfo attrInfo)
	{
		boolean result = false;
		
		if(!attrInfo.isArray())
		{
			int type = attrInfo.getPropType();
			
			switch(type)
			{
				case 1:
				case 8:
				case 9:
				case 12:
					result = true;
					break;
				default:
					result = false;
					break;
			}
		}
		
		return result;
	}
}
