/*
 * Combines several ReferenceOperationCollection delegates into one and forwards calls to them in
 * the order they were added. getReferenceElement returns the first non-null answer, so earlier
 * delegates take precedence, while rename reaches every delegate. Null delegates are skipped by
 * the constructors and by add.
 */
package com.solneno.cadpdm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReferenceCollectionCollection implements ReferenceOperationCollection
{
    /**
     * Stays null after the no-argument constructor until add is called; both forwarding methods
     * then act as if there were no delegates.
     */
    private List _delegates = null;
    
    public ReferenceCollectionCollection()
    {
    }

    public ReferenceCollectionCollection(ReferenceOperationCollection cad)
    {
        _delegates = new ArrayList(2);
        if(cad != null)
        {
            _delegates.add(cad);
        }   
    }

    public ReferenceCollectionCollection(ReferenceOperationCollection cad1, ReferenceOperationCollection cad2)
    {
        _delegates = new ArrayList(2);
        if(cad1 != null)
        {
            _delegates.add(cad1);
        }   
        if(cad2 != null)
        {
            _delegates.add(cad2);
        }   
    }
    
    public void add(ReferenceOperationCollection delegate)
    {
        if(delegate != null)
        {
            if(_delegates == null)
            {
                _delegates = new ArrayList(2);
            }
            _delegates.add(delegate);
        }
    }
    
    public OperationElement getReferenceElement(OperationElement parent, OperationElement newElement) throws CADPDMException
    {
        OperationElement result = null;
        
        if(_delegates != null)
        {
            int n = _delegates.size();
            // Stops at the first non-null result; a CADPDMException from a delegate propagates,
            // and later delegates are not asked.
            for(int i = 0; i < n && result == null;)
            {
                ReferenceOperationCollection d = (ReferenceOperationCollection)_delegates.get(i);
                result = d.getReferenceElement(parent, newElement);
                ++i;
            }
        }
        
        return result;
    }
    
    public void rename(Map identifiers)
    {
        if(_delegates != null)
        {
            int n = _delegates.size();
            for(int i = 0; i < n; ++i)
            {
                ReferenceOperationCollection d = (ReferenceOperationCollection)_delegates.get(i);
                d.rename(identifiers);
            }
        }
    }

}
