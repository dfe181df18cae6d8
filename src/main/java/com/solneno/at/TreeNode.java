/*
 * Holds string attributes describing a tree node, keyed by the names TreeNodeAttrs accepts.
 */
package com.solneno.at;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TreeNode {
	
	private Map<String, String> _attributes = null;
	
	public TreeNode() {
		_attributes = new HashMap<String, String>();
	}
	
	public String getAttribute(String attr) {
		return _attributes.get(attr);
	}
	
	public Set<String> getAttributes() {
		return _attributes.keySet();
	}
	
	public boolean hasAttribute(String attr) {
		return _attributes.containsKey(attr);
	}
	
	public void addAttribute(String attr, String value) {
		// Names TreeNodeAttrs does not list are dropped silently; a repeated name replaces the
		// earlier value.
		if (TreeNodeAttrs.isValidTreeNodeAttr(attr)) {
			_attributes.put(attr, value);
		}
	}
	
	public void removeAttribute(String attr) {
		_attributes.remove(attr);
	}
}
