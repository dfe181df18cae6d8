package com.solneno.cadpdm;

import com.solneno.util.ObjectFilter;
import com.solneno.util.ProgrammerException;

/**
 * Filters out any elements that are not reserved.
 * 
 */
public class ReserveElementFilter implements ObjectFilter
{
    /**
     * Optional filter applied before the reserved check; null means no prior filtering.
     */
    private ObjectFilter _filter = null;

    public ReserveElementFilter()
    {
        this(null);
    }

    public ReserveElementFilter(ObjectFilter filter)
    {
        _filter = filter;
    }

    /**
     * Filter out any input obj whose reserved status is false.
     * 
     * @param obj the Object to filter; must be a CheckOutElement.
     * @return null if object is filtered out.  else input object.
     * @throws ProgrammerException if obj is not a CheckOutElement.
     */
    @Override
    public Object filter(Object obj)
    {
        if (obj == null) return null;

        // The wrapped filter runs first, and the reserved check sees whatever it returns; a null
        // from it ends the call with null.
        if (_filter != null)
        {
            obj = _filter.filter(obj);
            if (obj == null) return null;
        }

        Object result = null;
        try
        {
            // Anything that is not a CheckOutElement is turned into a ProgrammerException instead
            // of leaking a ClassCastException.
            CheckOutElement elem = (CheckOutElement) obj;
            if (elem.isReserved())
            {
                result = obj;
            }
        }
        catch (ClassCastException e)
        {
            throw new ProgrammerException("obj is not a CheckOutElement", e);
        }
        return result;
    }
}
