package com.solneno.util;

/**
 * Interface that defines the behavior of nodes in a tree
 */

public interface 
TreeIteratorNode
{
   /**
    * Adds this node's children to the given store for later iteration.
    */
   void 
   pushChildNodes(TreeIteratorNodeStore nodeStore);
   
}
