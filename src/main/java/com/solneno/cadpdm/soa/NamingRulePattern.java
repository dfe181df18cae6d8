package com.solneno.cadpdm.soa;

/**
 * <p>
 * <strong>Description: </strong>
 * </p>
 * <p>
 * Class holding information for naming rule pattern.
 * </p>
 *
 */
public class NamingRulePattern
{
    /**
     * {@value} type name for which the naming rule pattern applies.
     */
    private String _type = null;
    
    /**
     * {@value} Attribute name for the naming pattern applies
     */
    private SOAAttributeName _attribute= null;

    /**
     * {@value} Business object name for a type
     */
    private String _businessObjName;

    /**
     * {@value} all patterns for the particular type and attribute
     */
    private String[] _patterns = null;

    /**
     * {@value} condition expression for the naming pattern that is to be applied.  
     */
    private String _condition = null;
    
    /**
     * {@value} preferred pattern for the particular type and attribute.
     */
    private String _preferredPattern = null;
    
    /**
     * {@value} selected pattern that will be applied for the operation.
     */
    private String _selectedPattern = null;
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Construct new instance of NamingRulePattern.
     * </p>
     * @param type - type name for which the naming rule pattern applies.
     * @param businessObjName - Business object name for a type.
     * @param attribute - Attribute name for the naming pattern applies.
     * @param patterns - all patterns for the particular type and attribute.
     * @param condition - condition expression for the naming pattern that is to be applied.  May be null if there is no condition.
     * @param preferredPattern - preferred pattern for the particular type and attribute.  May be null if not available.
     */
    public NamingRulePattern(final String type, final String businessObjName,
        final SOAAttributeName attribute, final String[] patterns, final String condition, final String preferredPattern)
    {
        this._type = type;
        this._businessObjName = businessObjName;
        this._attribute = attribute;
        this._patterns = patterns;
        this._condition = condition;
        this._preferredPattern = preferredPattern;
    }
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Get the name of type.
     * </p>
     * @return the type name
     */
    public String getTypeName()
    {
        return this._type;
    }
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Get the name of Business Object.
     * </p>
     * @return the business object name
     */
    public String getBusinessObjName()
    {
        return this._businessObjName;
    }
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Gets the name of attribute
     * </p>
     * @return the attribute name
     */
    public SOAAttributeName getAttributeName()
    {
        return this._attribute;
    }
    
    
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Set the Patterns in Naming rule.
     * </p>
     * @param patternString the patterns
     */
    public void setPatterns(String[] patternString)
    {
    	this._patterns = patternString;
    }
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * Get the patterns for the particular type and attribute.
     * </p>
     * @return - all patterns for the particular type and attribute.
     */
    public String[] getPatterns()
    {
        return this._patterns;
    }
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * Set the condition string
     * </p>
     * @param condition the condition expression
     */
    public void setCondition(String condition)
    {
    	this._condition = condition;
    }
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * get the condition for the naming pattern that is to be applied.
     * </p>
     * @return - condition expression for the naming pattern that is to be applied.  May be null if there is no condition.
     */
    public String getCondition()
    {
        return this._condition;
    }
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * Set the preferred pattern.
     * </p>
     */
    public void setPreferredPattern(String preferredPattern)
    {
    	this._preferredPattern = preferredPattern;
    }
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * Get the preferred pattern for the particular type and attribute
     * </p>
     *     
     * @return- preferred pattern for the particular type and attribute.  May be null if not available.
     */
    public String getPreferredPattern()
    {
        return this._preferredPattern;
    }
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * Set the selected pattern.
     * </p>
     * 
     */
    public void setSelectedPattern(String selectedPattern)
    {
    	this._selectedPattern = selectedPattern;
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * Get the selected pattern for the particular type and attribute
     * </p>
     *     
     * @return- selected pattern for the particular type and attribute.  May be null if not available.
     */
    public String getSelectedPattern()
    {
        return this._selectedPattern;
    }
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * Method to check whether the naming rule patterns are same or not.
     * </p>
     * @param itemType
     * @param attribute
     * @return true if the type and attribute match this pattern
     */
    public boolean isSameNamingRulePattern(String itemType,SOAAttributeName attribute)
    {
        boolean result = false;        
        // Throws NullPointerException if this pattern was built with a null type or attribute.
        if(this._type.equals(itemType) && this._attribute.equals(attribute))
            result = true;
        return result;       
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        boolean result;
        if (!(o instanceof NamingRulePattern)) {
            result = false;
        } else {
            NamingRulePattern otherNameRulePattern = (NamingRulePattern) o;
            // The patterns, condition and selected pattern are ignored here; a null type,
            // attribute or business object name on this side throws NullPointerException. hashCode
            // is not overridden, so equal patterns may hash differently in hash-based collections.
            result = getTypeName().equals(otherNameRulePattern.getTypeName())
                    && getAttributeName().equals(otherNameRulePattern.getAttributeName())
                    && getBusinessObjName().equals(otherNameRulePattern.getBusinessObjName());
        }
        return result;
    }
}
