package com.solneno.cadpdm;

import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This class maintains the information about access restricted models on
 * BOM Download/Upload in a Map with Object as Key which can be paramteres
 * from access restricted models on which parents action is performed and ArrayList as values
 * to hold the information about access restricted models.
 */
public class AccessRestrictedModelsInfo
{
    /**
     * Created lazily on the first add; until then the getters return null or empty results.
     */
    private HashMap<OperationElement, ArrayList<Object>> _parentChildMap = null; 

    /**
     * Clears map
     */
    public void clear()
    {
        if( _parentChildMap != null )
        {
            _parentChildMap.clear();
        }
    }
    
    /**
     * Adds single child model to the list kept for the Parent OperationElement
     *
     * @param parent childs parent information
     * @param child child information like name, filepath etc
     */
    public void addAccessRestrictedModelInfo( OperationElement parent, Object child )
    {
        if( _parentChildMap == null )
        {
            _parentChildMap = new HashMap<OperationElement, ArrayList<Object>>();
        }
        
        // Each parent gets its own list, and a child equal to one already listed is ignored.
        if( _parentChildMap.get( parent ) == null )
        {
            ArrayList<Object> childObjects = new ArrayList<Object>();
            childObjects.add( child );
            _parentChildMap.put( parent, childObjects );
        }
        else
        {
            ArrayList<Object> childs = _parentChildMap.get( parent );
            
            if( !childs.contains( child ) ) 
                    childs.add( child );
        }
    }

    /**
     * Get all OperationElements which are Parents of childs restricted because of access permissions
     *    
     * @return Set of Objects that are the keys (Parents) of restricted children.
     */
    public Set<OperationElement> getParentsOfAllAccessRestrictedChilds()
    {
        if( _parentChildMap != null )
        {
            // Returns the live key set, so changes to it alter this object, and clear() empties
            // it.
            return _parentChildMap.keySet();
        }
        else
        {
            return null;
        }
    }

    /**
     * Get all OperationElements which are Childs of parent OperationElement and are
     * restricted because of access permissions
     * 
     * @param parentElem parent param
     * @return child list
     */
    public ArrayList getAccessRestrictedChilds( OperationElement parentElem )
    {
        // Null if nothing has been recorded, or if this parent has no entry.
        ArrayList allChilds = null;
        
        if( _parentChildMap != null )
        {
            allChilds = _parentChildMap.get( parentElem );
        }
        
        return allChilds;
    }
    
    /** Get all child objects across all Parents which are restricted because of access permissions
     * @return all childs of restricted models
     */
    public ArrayList getAllAccessRestrictedChilds()
    {
        // Duplicates across parents are removed by equals, and the result keeps first-seen order.
        // The contains check makes this quadratic in the number of children.
        ArrayList allChilds = new ArrayList();
        
        if( _parentChildMap != null )
        {
            for( Iterator iter = _parentChildMap.values().iterator(); iter.hasNext(); )
            {
                Object data = iter.next();
                
                if( data instanceof ArrayList )
                {
                    ArrayList childs = (ArrayList)data;
                    
                    if( !childs.isEmpty() )
                    {
                        for( Iterator childIterator = childs.iterator(); childIterator.hasNext(); )
                        {
                            Object childdata = childIterator.next();

                            if( !allChilds.contains( childdata ) ) 
                                    allChilds.add( childdata );
                        }
                    }
                }
            }
        }
        
        return allChilds;
    }

    /**
     * Check if there is any meta data recorded about Access restricted models
     *
     * @return true, if there is no data recorded.
     */
    public boolean isEmpty()
    {
        // True both before the first add and after clear().
        return ObjectUtil.isEmpty( _parentChildMap );
    }
}
