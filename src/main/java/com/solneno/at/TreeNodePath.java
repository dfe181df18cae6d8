/*
 * Holds an ordered list of nodes of type T together with a text that toString returns.
 */
package com.solneno.at;

import java.util.ArrayList;

public class TreeNodePath<T> {
	
	private ArrayList _nodes = null;
	private String _text = null;
	
	public TreeNodePath(String text) {
		_nodes = new ArrayList();
		_text = text;
	}
	
	public String getText() {
		return _text;
	}
	
	public boolean isElementInstanceOf(Class c) {
		boolean result = false;
		// Only the first node's class is tested; an empty path always gives false.
		if (_nodes.size() > 0) {
			result = c.isAssignableFrom(
					_nodes.get(0).getClass());
		}
		return result;
	}
	
	public T getNode(int index) {
		return (T)_nodes.get(index);
	}
	
	public int size() {
		return _nodes.size();
	}
	
	public void addNode(T node) {
		_nodes.add(node);
	}
	
	public void removeNode(T node) {
		// Removes only the first node equal to the argument; with none, the path is unchanged.
		_nodes.remove(node);
	}
	
	/**
	 * Return the path's text
	 */
	@Override
	public String toString() {
		return getText();
	}
}
