package com.solneno.util;

import java.util.Collection;

/**
 * Describing the functions to be implemented by objects that used as a node
 * storage during the tree iteration.
 */

public interface
TreeIteratorNodeStore
{
    /**
     * The overloads accept a single node, an array or a collection.
     */
    public void
    push(Object node);

    public void
    push(Object[] nodes);
    
    public void
    push(Collection nodes);
}
