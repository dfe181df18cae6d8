/*
 * Defines the attribute names a TreeNode accepts and checks names against them through a set
 * filled on first use.
 */
package com.solneno.at;

import java.util.HashSet;

/**
 * Constants that can be used to match tree nodes 
 * in a tree table.
 */
public class TreeNodeAttrs {

	public static final String NAME = "NAME";
	public static final String CAD_TYPE = "CAD_TYPE";
	public static final String NAME_EQ = "NAME_EQ";
	public static final String NAME_SW = "NAME_SW";
	
	private static HashSet _attributes = null;
	
	private static void init() {
		// The set is built once, on the first isValidTreeNodeAttr call.
		if (_attributes == null) {
			_attributes = new HashSet<String>();
			
			_attributes.add(NAME);
			_attributes.add(CAD_TYPE);
			_attributes.add(NAME_EQ);
			_attributes.add(NAME_SW);
		}
	}
	
	public static boolean isValidTreeNodeAttr(String attr) {
		init();
		return (_attributes.contains(attr));
	}
}
