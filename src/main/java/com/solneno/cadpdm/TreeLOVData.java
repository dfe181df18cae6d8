package com.solneno.cadpdm;

import com.solneno.gui.LOVValue;
import com.solneno.util.ObjectUtil;

import java.util.Map;

/**
 * Class contains data required for tree lists of values.
 */
public class TreeLOVData{
    /**
     * Public fields with no copying: the maps are shared with the caller.
     */
    public String _rootNode = null;

    // all the parent-->child relationships for a given tree
    public Map<String, String[]> _parentChildMap = null;

    // stores the value at the child node.
    public Map<String, LOVValue[]> _childValueMap = null;

    /**
     * Default Constructor.
     */
    public TreeLOVData() {
    }

    /**
     * Constructor that takes as input the data required by Tree lovs.
     *
     * @param rootNode the top most node of a tree.
     * @param parentChildMap maps each node in the tree to its children.
     * @param childValueMap maps each node in the tree to its value.
     */
    public TreeLOVData(String rootNode, Map<String, String[]> parentChildMap, Map<String, LOVValue[]> childValueMap) {
        _rootNode = rootNode;
        _parentChildMap = parentChildMap;
        _childValueMap = childValueMap;
    }

    /**
     * Verify whether tree from this container is empty.
     *
     * @return returns true if it is empty false otherwise.
     */
    public boolean isEmpty()  {
        boolean isEmpty = false;
        // Throws when the map is null, as it is after the default constructor; a root with no
        // entry counts as empty.
        Object[] subLovNames = _parentChildMap.get(_rootNode);

        if (ObjectUtil.isEmpty(subLovNames)) {
            isEmpty = true;
        }

        return isEmpty;
    }
}
