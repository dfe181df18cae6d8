/*
 * Wraps one folder object from a FolderSelectorModel as a Swing tree node, so a JTree can browse
 * the model's folder hierarchy. Child nodes are built only when the tree first asks about them,
 * then cached in _children until refresh clears the cache. Edits to the node's label come back
 * through setUserObject, which turns them into a folder rename in the model. A folder held as a
 * String, such as the dialog's label node, never loads children and can't be renamed.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * This class provides an extension of the TreeNode interface for use in the
 * folder tree widget.
 *
 */
public class FolderTreeNode implements MutableTreeNode {

    /**
     * Null means children are not loaded yet, while an empty list means they were loaded and there
     * are none.
     */
    private List _children = null;

    private Object _folder = null;

    private FolderTreeNode _parent = null;

    private FolderSelectorModel _fsm = null;

    private static final String MSG_INVALID_FOLDER_RENAME = "com.solneno.cadpdm.gui.msgInvalidFolderRename";

    public FolderTreeNode(Object folder, FolderTreeNode parent, FolderSelectorModel fsm) {

        _fsm = fsm;
        _folder = folder;
        _parent = parent;
    }

    /**
     * When a model call fails, this alerts, logs and returns an empty list. The accessors below
     * store that list in _children, so the folder shows no children until refresh clears the
     * cache.
     */
    private List getChildren() {
        List result = null;
        if (_children == null) {
            try {
                if (!(_folder instanceof String)) {
                    List folders = _fsm.getChildFolders(_folder);
                    int n = folders.size();
                    if (n > 0) {
                        result = new ArrayList(n);
                        Iterator iter = folders.iterator();
                        while (iter.hasNext()) {
                            Object f = iter.next();
                            // Each child gets this node as its parent, so getParent can walk back
                            // up to the tree root.
                            result.add(new FolderTreeNode(f, this, _fsm));
                        }
                    }
                }
                if (result == null) {
                    result = new ArrayList(0);
                }
                _children = result;
            }
            catch (CADPDMException e) {
                ServiceManagerHolder.get().getAlertHandler().alert(e, null);
                LogHolder.log(Log.DEBUG, e);
            }
        }
        else {
            result = _children;
        }
        if (result == null) {
            result = new ArrayList(0);
        }
        return result;
    }

    /**
     * Returns the folder that the node represents.
     *
     * @return the PLM API Folder representation
     */
    public Object getFolder() {
        return _folder;
    }

    /**
     * The cache is cleared before the model reloads, so even if refreshFolder throws, the next
     * child query rebuilds the list from the model.
     */
    public void refresh() throws CADPDMException {
        if (_fsm.isRefreshAllowed()) {
            _children = null;
            _fsm.refreshFolder(_folder);
        }
    }

    /**
     * This method overrides toString() in the Object superclass. It provides a string
     * representation used by the JTree.
     *
     * @return the String representation of the folder's name.
     */
    @Override
    public String toString() {
        String result = "";
        try {
            // Any failure yields an empty label, so one bad folder can't break rendering of the
            // tree.
            result = _fsm.getFolderName(_folder);
        }
        catch (Exception e) {
            LogHolder.log(Log.DEBUG, e);
        }

        return result;
    }

    /***
     *
     * TreeNode implementation
     *
     ***/

    @Override
    public TreeNode getChildAt(int childIndex) {
        if (_children == null) {
            _children = getChildren();
        }
        return (FolderTreeNode) _children.get(childIndex);
    }

    @Override
    public int getChildCount() {
        if (_children == null) {
            _children = getChildren();
        }
        return _children.size();
    }

    @Override
    public TreeNode getParent() {
        return _parent;
    }

    @Override
    public int getIndex(TreeNode node) {
        FolderTreeNode folderNode = (FolderTreeNode) node;

        if (_children == null) {
            _children = getChildren();
        }
        // Returns -1 when the node isn't a child. Matching falls back to object identity, because
        // equals isn't overridden.
        return _children.lastIndexOf(folderNode);
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    /**
     * Returning false lets the JTree draw an expand handle without loading children. An empty
     * folder keeps its handle until the user expands it.
     */
    @Override
    public boolean isLeaf() {
        boolean result = false;
        // Always say it can have children so children aren't loaded prematurely
        return result;
    }

    @Override
    public Enumeration children() {
        if (_children == null) {
            _children = getChildren();
        }
        return Collections.enumeration(_children);
    }

    /***
     *
     * MutableTreeNode implementation
     *
     ***/

    @Override
    public void insert(MutableTreeNode child, int index) {
        if (_children == null) {
            _children = getChildren();
        }
        // Children are loaded first so that the new node joins the real list and is not dropped
        // when the list is loaded later. The index must lie between 0 and the current size.
        _children.add(index, child);
    }

    @Override
    public void remove(int index) {
        // If children were never loaded, there is nothing to remove and the call does nothing.
        if (_children != null) {
            _children.remove(index);
        }
    }

    @Override
    public void remove(MutableTreeNode node) {
        if (_children != null) {
            _children.remove(node);
        }
    }

    /**
     * The tree model calls this with the edited label text. The folder object itself is never
     * replaced; only the model's renameFolder changes the folder. An empty name is ignored.
     */
    @Override
    public void setUserObject(Object object) {
        /*
         * this is how the folder may be renamed
         */
        String newName = object.toString();
        if (_fsm.isRenameAllowed() && !ObjectUtil.isEmpty(newName)) {
            try {
                if (!(_folder instanceof String)) {
                    _fsm.renameFolder(_folder, newName);
                }
                else {
                    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
                    String[] buttons = new String[] { rb
                        .getString("com.solneno.cadpdm.AbstractAlertHandler.lblOK") };
                    ServiceManagerHolder.get().getAlertHandler()
                        .confirm(AlertHandler.INFO, rb.getString(MSG_INVALID_FOLDER_RENAME), buttons);
                }
            }
            catch (CADPDMException e) {
                ServiceManagerHolder.get().getAlertHandler().alert(e, null);
                LogHolder.log(Log.DEBUG, e);
            }
        }
    }

    @Override
    public void removeFromParent() {
        if (_parent != null && _parent instanceof MutableTreeNode) {
            ((MutableTreeNode) _parent).remove(this);
        }
    }

    @Override
    public void setParent(MutableTreeNode newParent) {
        // Any parent that is not a FolderTreeNode throws ClassCastException here.
        _parent = (FolderTreeNode) newParent;
    }

}
