package com.solneno.cadpdm;

import com.solneno.util.ReplacementString;
import com.solneno.util.ReplacementStringCollection;

import java.util.ArrayList;

/**
 * <p>Representing the replacing string for auxiliary file command processing.</p>
 * Only in special case needed, the operation element and auxiliary file instance here is not null.
 * 
 */
public class AuxFileReplacementString extends ReplacementStringCollection
{

    private OperationElement _element = null;

    private AuxFileInfo _auxFileInfo = null;

    // All the AuxFileReplacementString instances added into this collection
    private ArrayList _afrs = new ArrayList(5);

    /**
     * Construct a AuxFileReplacementString.
     */
    public AuxFileReplacementString()
    {
    }

    // Override the support of replacement string add method

    /**
     * Override for instance of special ReplacementString.
     */
    public void add(ReplacementString rs)
    {
        super.add(rs);
        // A nested collection is tracked in addition to being stored normally. Setting values
        // before this add does not reach it; only later sets do.
        if (rs instanceof AuxFileReplacementString)
        {
            _afrs.add(rs);
        }
    }

    /**
     * Override for instance of special ReplacementString.
     */
    public void add(String key, ReplacementString rs)
    {
        super.add(key, rs);
        if (rs instanceof AuxFileReplacementString)
        {
            _afrs.add(rs);
        }
    }

    /**
     * Override for instance of special ReplacementString as value.
     */
    public void add(String key, Object obj)
    {
        super.add(key, obj);
        if (obj instanceof AuxFileReplacementString)
        {
            _afrs.add(obj);
        }
    }

    /**
     * Return the operation element.
     * 
     * @return OperationElement.
     */
    public OperationElement getOperationElement()
    {
        return _element;
    }

    /**
     * Set operation element.
     * 
     * @param elem OperationElement.
     */
    public void setOperationElement(OperationElement elem)
    {
        // The element is stored here and forwarded to every nested collection, so the whole tree
        // shares one operation element.
        _element = elem;

        // dispatch the content
        int n = _afrs.size();
        for (int i = 0; i < n; i++)
        {
            ((AuxFileReplacementString) _afrs.get(i)).setOperationElement(elem);
        }
    }

    /**
     * Return the auxiliary file information.
     * 
     * @return AuxFileInfo.
     */
    public AuxFileInfo getAuxFileInfo()
    {
        return _auxFileInfo;
    }

    /**
     * Set the auxiliary file information.
     * 
     * @param info AuxFileInfo.
     */
    public void setAuxFileInfo(AuxFileInfo info)
    {
        // The info is forwarded the same way as the operation element.
        _auxFileInfo = info;

        // dispatch the content
        int n = _afrs.size();
        for (int i = 0; i < n; i++)
        {
            ((AuxFileReplacementString) _afrs.get(i)).setAuxFileInfo(info);
        }
    }

}
