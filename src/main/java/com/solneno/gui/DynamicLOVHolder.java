package com.solneno.gui;

import com.solneno.cadpdm.PropertyValue;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the dynamic LOV combo boxes of the properties that share one root LOV, so that the value
 * of one property can be looked up and updated from another.
 */
public class DynamicLOVHolder
{
	/** The root LOV property name the properties share. */
	private final String _rootLovPropName;

	/** Interdependent property names in order; a property depends on those before it. */
	private String[] _interdependentProps = new String[0];

	/** The combo box of each property name; a later one replaces an earlier one. */
	private final Map<String, DynamicLOVComboBox> _components = new LinkedHashMap<String, DynamicLOVComboBox>();

	public DynamicLOVHolder(String rootLovPropName)
	{
		_rootLovPropName = rootLovPropName;
	}

	/**
	 * @param props the interdependent property names, parents before their dependants
	 */
	public void setInterdependentProperties(String[] props)
	{
		// The array is stored as given, not copied. A null array or a null element makes
		// getParentPropertyValueMap throw.
		_interdependentProps = props;
	}

	public void addComponent(DynamicLOVComboBox component)
	{
		_components.put(component.getPropName(), component);
	}

	/**
	 * @param propName the property whose parents are wanted
	 * @return a new map of the parent property names to their current values; parents without a
	 *         combo box or a value are left out
	 */
	public Map<String, String[]> getParentPropertyValueMap(String propName)
	{
		Map<String, String[]> result = new HashMap<String, String[]>();
		// The loop stops at propName. For {"A","B","C"}, "C" gives the parents A and B, and a name
		// not in the list gives all three.
		for (int i = 0; i < _interdependentProps.length && !_interdependentProps[i].equals(propName); i++)
		{
			DynamicLOVComboBox parent = _components.get(_interdependentProps[i]);
			PropertyValue value = (parent == null) ? null : parent.getPropertyValue();
			// Only the master value is used. It is wrapped in a one-element array.
			String masterValue = (value == null) ? null : StringUtil.getStringFromObject(value.getMasterValue());
			if (!ObjectUtil.isEmpty(masterValue))
			{
				result.put(_interdependentProps[i], new String[] { masterValue });
			}
		}
		return result;
	}

	/**
	 * Shows the given values in the combo boxes of the named properties, without validating them.
	 */
	public void setDependentPropValue(Map<String, PropertyValue> propValues)
	{
		for (Map.Entry<String, PropertyValue> entry : propValues.entrySet())
		{
			// Names without a registered combo box are skipped.
			DynamicLOVComboBox component = _components.get(entry.getKey());
			if (component != null)
			{
				component.setValueInternal(entry.getValue());
			}
		}
	}
}
