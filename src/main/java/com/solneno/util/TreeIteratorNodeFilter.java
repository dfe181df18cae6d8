package com.solneno.util;

/**
 * The filter use for applying a standart filter for nodes. 
 */

public class
TreeIteratorNodeFilter
{


   public TreeIteratorNodeFilter(){}
   
   public TreeIteratorNodeFilter(ObjectFilter filter)
   {
      _filter = filter;
   }

   public TreeIteratorNode 
   filter(Object node)
   {
      // Without a filter the node passes through unchanged. Either way the result must be a
      // TreeIteratorNode or null, or the cast throws.
      return (null == _filter)
                ? (TreeIteratorNode)node
                : (TreeIteratorNode)_filter.filter(node);
   }  
   
   private ObjectFilter _filter = null;
   
}
