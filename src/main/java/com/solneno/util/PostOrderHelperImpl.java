/*
 * Yields tree nodes in post-order, each node after all of its children, without recursion. A stack
 * holds one StackItem per tree level, each with a sibling array and a cursor. _children is a
 * buffer that a node fills through the push methods when pushChildNodes(this) is called, and the
 * filled buffer becomes the next level. Roots given to a constructor bypass the filter, children
 * pushed later go through filter, and null results are dropped. For root R with children A and B,
 * and C under A, the order is C, A, B, R.
 */
package com.solneno.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Tree iterator helper that returns the nodes in post-order.
 */

public class PostOrderHelperImpl extends TreeIteratorNodeFilter
  implements TreeIteratorHelper, TreeIteratorNodeStore
{
  private final int MIN_INITIAL_STACK_SIZE = 10;
  private final int MIN_INITIAL_SIBLING_SIZE = 10;
  private ArrayList _stack = new ArrayList( MIN_INITIAL_STACK_SIZE);
  /**
   * Holds one level of children between a pushChildNodes callback and createAndPushStackItem,
   * which copies and empties it.
   */
  private ArrayList _children = new ArrayList( MIN_INITIAL_SIBLING_SIZE);

  public PostOrderHelperImpl( TreeIteratorNode root, ObjectFilter filter) {
    super( filter);
    pushWithoutFilter( root);
    // With no non-null roots nothing is pushed, the stack stays empty and hasNext returns false.
    createAndPushStackItem();
  }

  public PostOrderHelperImpl( TreeIteratorNode[] roots, ObjectFilter filter) {
    super( filter);
    int n = roots.length;
    _children.ensureCapacity( n);
    for ( int i = 0; i < n; i++) {
      pushWithoutFilter( roots[i]);
    }
    createAndPushStackItem();
  }

   public PostOrderHelperImpl(java.util.Collection roots, ObjectFilter filter) {
    super( filter);
    _children.ensureCapacity( roots.size());
    Iterator iter = roots.iterator();
    while ( iter.hasNext()) {
      pushWithoutFilter( (TreeIteratorNode) iter.next());
   }
    createAndPushStackItem();
  }

  @Override
  public boolean hasNext() {
    boolean result = false;
    int n = _stack.size();
    if ( n > 1) {
      result = true;    // stack size > 1 means there are still (unprocessed) parent nodes on the stack
    } else if ( n == 1) {
      StackItem si = (StackItem) _stack.get( 0);
      // no parent nodes on the stack (so only check if there are still sibling nodes that haven't been processed yet)
      result = ( si.next < si.siblings.length);
    }
    return result;
  }

  @Override
  public TreeIteratorNode next() throws NoSuchElementException
  {
    StackItem si = peek();
    // If the top level has a sibling left, descend from it through first children until a node
    // yields no children, then return that leaf. Each node is expanded only once, when it becomes
    // the cursor node of the top level.
    if ( si.next < si.siblings.length) {
      while ( pushChildren( si.siblings[ si.next])) {
        si = peek();
      }
    } else {
      // A finished level is popped. The cursor of the level below still points at that level's
      // parent, which is returned now that its children are done. Past the last root, peek throws
      // NoSuchElementException.
      pop();
      si = peek();
    }
    // Advancing the cursor here ensures a returned node's children are never pushed again.
    return si.siblings[ si.next++];
  }

  @Override
  public void push( Object node) {
    pushWithoutFilter( filter( node));
  }

  @Override
  public void push( Object[] nodes) {
    int n = nodes.length;
    _children.ensureCapacity( _children.size() + n);
    for ( int i = 0; i < n; i++) {
      pushWithoutFilter( filter( nodes[i]));
    }
  }

  @Override
  public void push( Collection nodes) {
    _children.ensureCapacity( _children.size() + nodes.size());
    Iterator iter = nodes.iterator();
    while ( iter.hasNext()) {
      pushWithoutFilter( filter( iter.next()));
    }
  }

  private void pushWithoutFilter( TreeIteratorNode node) {
    if ( node != null) {
      _children.add( node);
    }
  }

  private StackItem pop() throws NoSuchElementException
  {
    if ( _stack.isEmpty()) {
      throw new NoSuchElementException( "Stack is empty");
    }
    return (StackItem) _stack.remove( _stack.size() - 1);
  }

  private StackItem peek() throws NoSuchElementException {
    if ( _stack.isEmpty()) {
      throw new NoSuchElementException( "Stack is empty");
    }
    return (StackItem) _stack.get( _stack.size() - 1);
  }

  private boolean pushChildren( TreeIteratorNode node) {
    // Children that filter maps to null are dropped, so a node whose children are all filtered out
    // is treated as a leaf.
    node.pushChildNodes( this);
    return createAndPushStackItem();
  }

  private boolean createAndPushStackItem() {
    boolean result = false;
    if ( ! _children.isEmpty()) {
      _stack.add( new StackItem( _children));
      // Emptied after the copy so the next pushChildren starts a fresh level.
      _children.clear();
      result = true;
    }
    return result;
  }

  private class StackItem
  {
    private int next;
    private TreeIteratorNode[] siblings;

    private StackItem( ArrayList nodes) {
      siblings = (TreeIteratorNode[]) nodes.toArray( new TreeIteratorNode[ nodes.size()]);
      next = 0;
    }
  }
}
