package com.solneno.cadpdm;

/**
 * The Class PreferenceAttributes.
 */
public class
	PreferenceAttributes
{
	/** Is startup preference. */
	public boolean			_isStartupPreference = false;			// Is this preference used at
																 // startup only?

	/** Value. */
	public Object			_value;									// The default value of this
																 // preference
	/** Is this preference documented? */
	public boolean			_isDocumented = true;

	/**
	 * Instantiates a new preference attributes.
	 *
	 * @param isStartupPreference the is startup preference
	 * @param isDocumented        is this preference documented
	 * @param value               the value
	 */
	public PreferenceAttributes(boolean isStartupPreference, boolean isDocumented, Object value)
	{
		// Arguments come in the order startup, documented, value, unlike the field order.
		_isStartupPreference = isStartupPreference;
		_value = value;
		_isDocumented = isDocumented;
	}

	/**
	 * Checks if is startup preference.
	 *
	 * @return true, if is startup preference
	 */
	public boolean isStartupPreference()
	{
		return _isStartupPreference;
	}
	
	public boolean isDocumented()
	{
	    return _isDocumented;
	}

	/**
	 * Gets the default value.
	 *
	 * @param preferenceName the preference name
	 * @return the default value
	 */
	public Object getDefaultValue(String preferenceName)
	{
		return _value;
	}
}
