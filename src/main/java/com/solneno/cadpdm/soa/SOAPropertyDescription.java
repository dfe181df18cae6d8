/*
 * Wraps a Teamcenter PropertyDescription and answers questions about one property by delegating to
 * it. Most methods pass calls straight through. The others derive their answers from it: equality,
 * hashing and ordering from names and server type, pattern strings from the naming rule, the kind
 * of LOV from the LOV category, and a SOALov wrapper from the LOV reference.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.Lov;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.teamcenter.soa.client.model.RulePattern;
import com.solneno.util.Comparators;
import com.solneno.util.ObjectUtil;

import java.util.List;

/**
 * A SOA specific wrapper class for a PropertyDescrption.
 * 
 * A PropertyDescription is a client side proxy for a Property definition.
 * 
 */
public class SOAPropertyDescription
{

    /**
     * Set only by the constructor, and every getter delegates to it, so it must not be null.
     */
    private PropertyDescription _propDescription = null;

    public SOAPropertyDescription(PropertyDescription propDescription)
    {
        _propDescription = propDescription;
    }

    private PropertyDescription getPropertyDescription()
    {
        return _propDescription;
    }

    public String getUiName()
    {
        return _propDescription.getUiName();
    }

    public String getName()
    {
        return _propDescription.getName();
    }

    public boolean isArray()
    {
        return _propDescription.isArray();
    }

    public boolean isRequired()
    {
        return _propDescription.isRequired();
    }

    public boolean isModifiable()
    {
        return _propDescription.isModifiable();
    }

    public boolean isDisplayable()
    {
        return _propDescription.isDisplayable();
    }

    public int getAttachedSpecifier()
    {
        return _propDescription.getAttachedSpecifier();
    }

    public boolean isEnabled()
    {
        return _propDescription.isEnabled();
    }

    public String getInitialValue()
    {
        return _propDescription.getInitialValue();
    }

    public int getMaxLength()
    {
        return _propDescription.getMaxLength();
    }

    /**
     * Two descriptions are equal when their names match ignoring case and their server types are
     * the same. hashCode is overridden to agree with this.
     */
    public boolean equals(Object obj)
    {
        boolean result = false;
        if (this == obj)
        {
            result = true;
        }
        else if ((obj != null) && (getClass() == obj.getClass()))
        {
            SOAPropertyDescription otherObj = (SOAPropertyDescription) obj;
            // The getClass comparison means an instance of a subclass is never equal to an
            // instance of this class.
            result = getName().equalsIgnoreCase(otherObj.getName()) && getPropertyValueType() == otherObj.getPropertyValueType();
        }
        return result;
    }

    public int hashCode()
    {
        int h = 0;
        String name = getName();
        if (name != null)
        {
            for (int i = 0; i < name.length(); i++)
            {
                // Passing each character through upper and then lower case gives names that differ
                // only in case the same hash, as equalsIgnoreCase in equals requires. For example,
                // the name Ab gives h = 31*97 + 98 = 3105, and the result is 96255 plus the server
                // type.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
            }
        }
        return 31 * h + getPropertyValueType();
    }

    /**
     * Orders by UI name, then by name, both ignoring case, and finally by ascending server type.
     */
    public int compareTo(SOAPropertyDescription anotherPropDesc)
    {
        if (getUiName().equalsIgnoreCase(anotherPropDesc.getUiName()))
        {
            if (getName().equalsIgnoreCase(anotherPropDesc.getName()))
            {
                if (getPropertyValueType() == getPropertyValueType())
                {
                    // Will sort Integers
                    return (new Integer(getPropertyValueType())).compareTo(new Integer(anotherPropDesc.getPropertyValueType()));
                }
                else
                {
                    // Will sort Integers
                    return (new Integer(getPropertyValueType())).compareTo(new Integer(anotherPropDesc.getPropertyValueType()));
                }
            }
            else
            {
                // Sort on name
                return Comparators.STRING_COMPARATOR_CASE_INSENSITIVE.compare(this.getName(), anotherPropDesc.getName());
            }
        }
        else
        {
            return Comparators.STRING_COMPARATOR_CASE_INSENSITIVE.compare(this.getUiName(), anotherPropDesc.getUiName());
        }
    }

    /**
     * Return the Property Value Type.
     * 
     * May throw if there is requested but non-retrieved data.
     * 
     * Not defined in the Teamcenter enum IMAN_natural_type
     * 
     * typeChar = 0; typeByte = 1; typeShort = 2; typeInt = 3; typeDouble = 4;
     * // used by float and double String = 5; typeFile = 6; typeBool = 7;
     * typeObject = 8; typeObjectUID = 9; typeDateTime = 10;
     * 
     * @return int
     */
    public int getPropertyValueType()
    {
        return _propDescription.getServerType();
    }

    /**
     * getPatterns
     * 
     * @return String[]
     * 
     * Return the empty array if no patterns are present or if there is
     * nono-retrieved data.
     */
    public String[] getPatterns()
    {

        // Starts as an empty array, which is returned when there is no naming rule or the rule has
        // no patterns.
        String[] result = new String[0];

        if (_propDescription.getNamingRule() != null)
        {

            List<RulePattern> rulePatterns = _propDescription.getNamingRule().getPatterns();

            if (!ObjectUtil.isEmpty(rulePatterns))
            {

                result = new String[rulePatterns.size()];

                // One string per RulePattern, in list order.
                for (int i = 0; i < rulePatterns.size(); i++)
                {

                    RulePattern rulePattern = rulePatterns.get(i);
                    String pattern = rulePattern.getPattern();
                    result[i] = pattern;
                }
            }
        }

        return result;
    }

    private Lov getLovReference()
    {
        return _propDescription.getLovReference();
    }

    /**
     * Return the LOV type uid.
     * 
     * May throw if there is requested but non-retrieved data.
     * 
     * @return String - the LOV type uid
     */
    public String getLovTypeUid()
    {
        return _propDescription.getLovTypeUid();
    }

    public String getLovUid()
    {
        return _propDescription.getLovUid();
    }

    private int getLovCategory()
    {
        return _propDescription.getLovCategory();
    }

    public boolean isLOV()
    {
        // Any nonzero category counts as an LOV, including categories 2 and 3, which isSessionLOV
        // and isConditionalLOV check for.
        return this.getLovCategory() != 0;
    }

    public SOALov getLOV()
    {
        SOALov result = null;
        if (this.getLovReference() != null)
        {
            // A new SOALov wrapper is built on each call, and the result is null when there is no
            // LOV reference.
            result = new SOALov(this.getLovReference());
        }
        return result;
    }

    public boolean isCopyFromOriginal()
    {
        boolean result = false;

        String copyFromOriginal = _propDescription.getConstant("copyFromOriginal");

        if (copyFromOriginal != null)
        {
            // Only the value 1 counts as true; a missing constant or any other value gives false.
            result = copyFromOriginal.equalsIgnoreCase("1");
        }
        return result;
    }

    public int getMaxArraySize()
    {
        return _propDescription.getMaxArraySize();
    }

    public String[] getPropDependants()
    {
        return _propDescription.getPropDependants();
    }

    public String getRootLovPropertyName()
    {
        return _propDescription.getRootLovPropertyName();
    }

    public boolean isReferencedType()
    {
        return (this.getPropertyValueType() == 9 || this.getPropertyValueType() == 10);
    }

    public boolean isDynamicLOV()
    {
        boolean result = false;

        SOALov soaLov = this.getLOV();
        if (soaLov != null)
        {
            // With no LOV reference, getLOV returns null and the answer is false.
            result = soaLov.isDynamicLOV();
        }

        return result;
    }

    public boolean isConditionalLOV()
    {
        boolean result = false;

        int lovCat = _propDescription.getLovCategory();
        // Only category 3 qualifies, whereas isLOV accepts every nonzero category.
        if (lovCat == 3)
        {
            result = true;
        }

        return result;
    }

    public boolean isSessionLOV()
    {
        boolean result = false;

        int lovCat = _propDescription.getLovCategory();
        // Only category 2 qualifies here.
        if (lovCat == 2)
        {
            result = true;
        }

        return result;
    }

}
