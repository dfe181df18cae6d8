package com.solneno.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Breadth-First implementation
 * <p>
 * pop is from front
 * push appends to end.
 */
public class BreadthFirstHelperImpl extends TreeIteratorNodeFilter implements TreeIteratorHelper, TreeIteratorNodeStore {
    private LinkedList _queue = new LinkedList();

    /**
     * Construct a queue with a root node.
     *
     * @param root
     * @param filter
     */
    public BreadthFirstHelperImpl(TreeIteratorNode root, ObjectFilter filter) {
        super(filter);
        // Roots skip the filter; only children pushed during iteration are filtered. Null roots
        // are dropped.
        pushWithoutFilter(root);
    }

    /**
     * Construct a queue with 1 or more root nodes.
     *
     * @param roots
     * @param filter
     */
    public BreadthFirstHelperImpl(TreeIteratorNode[] roots, ObjectFilter filter) {
        super(filter);
        int n = roots.length;
        for (int i = 0; i < n; ++i) {
            pushWithoutFilter(roots[i]);
        }
    }

    /**
     * Construct a queue with 1 or more root nodes.
     *
     * @param roots
     * @param filter
     */
    public BreadthFirstHelperImpl(Collection roots, ObjectFilter filter) {
        super(filter);
        Iterator iter = roots.iterator();
        while(iter.hasNext()) {
            pushWithoutFilter((TreeIteratorNode)iter.next());
        }
    }

    /**
     * @see com.solneno.util.TreeIteratorHelper#hasNext
     */
    public boolean hasNext() {
        return !_queue.isEmpty();
    }

    /**
     * @see com.solneno.util.TreeIteratorHelper#next
     */
    public TreeIteratorNode next() throws NoSuchElementException {
        // Taking from the front and appending children at the end gives level-by-level order. An
        // empty queue throws NoSuchElementException.
        TreeIteratorNode result = pop();
        result.pushChildNodes(this);
        return result;
    }

    /**
     * @see com.solneno.util.TreeIteratorNodeStore#push(Object)
     */
    public void push(Object node) {
        // A node the filter rejects comes back as null and is dropped by pushWithoutFilter.
        pushWithoutFilter(filter(node));
    }

    /**
     * @see com.solneno.util.TreeIteratorNodeStore#push(Object[])
     */
    public void push(Object[] nodes) {
        int n = nodes.length;
        for (int i = 0; i < n; ++i) {
            pushWithoutFilter(filter(nodes[i]));
        }
    }

    /**
     * @see com.solneno.util.TreeIteratorNodeStore#push(Collection)
     */
    public void push(Collection nodes) {
        Iterator iter = nodes.iterator();
        while(iter.hasNext()) {
            pushWithoutFilter(filter(iter.next()));
        }
    }

    private void pushWithoutFilter(TreeIteratorNode node) {
        if (node != null) {
            _queue.addLast(node);
        }
    }
    private TreeIteratorNode pop() throws NoSuchElementException  {
        return (TreeIteratorNode)_queue.removeFirst();
    }

}
