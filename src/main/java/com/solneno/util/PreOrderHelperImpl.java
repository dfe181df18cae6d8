/*
 * Yields tree nodes in pre-order using a single stack of nodes. next pops the top node, lets it
 * push its children back through the push methods, and returns it, so each node comes before its
 * subtree. Because the stack is last-in first-out, siblings come out in reverse of push order:
 * roots [A, B] give B and its whole subtree before A. Roots bypass the filter, later children pass
 * through it, and nulls are dropped.
 */
package com.solneno.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Tree iterator helper that returns the nodes in pre-order.
 */

public class PreOrderHelperImpl extends TreeIteratorNodeFilter
  implements TreeIteratorHelper, TreeIteratorNodeStore
{
  private final int MIN_INITIAL_SIZE = 100;
  private ArrayList _stack = null;

  public PreOrderHelperImpl( TreeIteratorNode root, ObjectFilter filter) {
    super( filter);
    if ( root != null) {
      _stack = new ArrayList( MIN_INITIAL_SIZE);
      pushWithoutFilter( root);
    } else {
      // A null root gives an empty stack, so hasNext is false at once.
      _stack = new ArrayList( 0);
    }
  }

  public PreOrderHelperImpl( TreeIteratorNode[] roots, ObjectFilter filter) {
    super( filter);
    int n = roots.length;
    _stack = new ArrayList( n + MIN_INITIAL_SIZE);
    for ( int i = 0; i < n; i++) {
      pushWithoutFilter( roots[i]);
    }
  }

   public PreOrderHelperImpl(java.util.Collection roots, ObjectFilter filter) {
    super( filter);
    _stack = new ArrayList( roots.size() + MIN_INITIAL_SIZE);
    Iterator iter = roots.iterator();
    while ( iter.hasNext()) {
      pushWithoutFilter( (TreeIteratorNode) iter.next());
    }
  }

  @Override
  public boolean hasNext() {
    return ! _stack.isEmpty();
  }

  @Override
  public TreeIteratorNode next() throws NoSuchElementException {
    // On an empty stack pop throws NoSuchElementException.
    TreeIteratorNode result = pop();
    result.pushChildNodes( this);   // Push the child nodes of the node on the stack
    return result;
  }

  @Override
  public void push( Object node) {
    pushWithoutFilter( filter( node));
  }

  @Override
  public void push( Object[] nodes) {
    int n = nodes.length;
    // Capacity is grown once for the whole batch rather than node by node.
    _stack.ensureCapacity( _stack.size() + n);
    for ( int i = 0; i < n; i++) {
      pushWithoutFilter( filter( nodes[i]));
    }
  }

  @Override
  public void push( Collection nodes) {
    _stack.ensureCapacity( _stack.size() + nodes.size());
    Iterator iter = nodes.iterator();
    while ( iter.hasNext()) {
      pushWithoutFilter( filter( iter.next()));
    }
  }

  private void pushWithoutFilter( TreeIteratorNode node) {
    if ( node != null) {
      _stack.add( node);
    }
  }

  private TreeIteratorNode pop() throws NoSuchElementException
  {
    if ( _stack.isEmpty()) {
      throw new NoSuchElementException( "Stack is empty");
    }
    return (TreeIteratorNode) _stack.remove( _stack.size() - 1);
  }

}
