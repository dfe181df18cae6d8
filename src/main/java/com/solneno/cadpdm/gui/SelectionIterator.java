package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.gui.JTreeTable;
import com.solneno.util.ProgrammerException;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.JTree;

/**
 * Iterator designed to iterate over element selections in
 * OperationPanel global-level widgets and similar elements.
 */
public class SelectionIterator implements Iterator
{
    
    /**
     * Element we are stashing for next().
     */
    private Object _element = null;
    
    /**
     * Allow elements with no OperationCollection.
     */
    private boolean _allowMissing = false;
    
    /**
     * Table selection items.
     */
    private int[] _rows = null;
    
    /**
     * Current index into the selection.
     */
    private int _index = 0;
    
    /**
     * Tree nodes instead of table row indices.
     */
    private boolean _treeVisible = false;
    
    /**
     * Tree we are iterating over.
     */
    private JTree _tree = null;
    
    /**
     * Table we are iterating over.
     */
    private JTreeTable _table = null;
    
    /**
     * Model we are iterating over.
     */
    private OperationCollectionModel _model = null;
    
    /**
     * Iterator used by iterator mode.
     */
    private Iterator _iterator = null;
    
    /**
     * Constructor.
     */
    public SelectionIterator(JTreeTable table)
    {
        this(table, false);
    }
    
    /**
     * Constructor.
     * 
     * @param defaultAll    if nothing is selected, iterator over all
     *                      elements in the collection
     */
    public SelectionIterator(JTreeTable table, boolean defaultAll)
    {
        this(table, defaultAll, false);
    }
    
    /**
     * Constructor.
     * 
     * @param defaultAll    if nothing is selected, iterator over all
     *                      elements in the collection
     * @param allowMissing  allow elements with 
     *                      no OperationCollection
     */
    public SelectionIterator(JTreeTable table, boolean defaultAll,
            boolean allowMissing)
    {
        _table = table;
        // The cast fails with ClassCastException for a non-OperationCollectionModel model; only a
        // null model reaches the ProgrammerException.
        _model = (OperationCollectionModel) table.getTreeTableModel();
        if (_model == null)
        {
            throw new ProgrammerException("Model is not a TreeTableModel");
        }
        _tree = table.getTree();
        // Captured once at construction; if the tree view is toggled later, selected row indices
        // would be read the wrong way.
        _treeVisible = _model.isTreeVisible();
        _allowMissing = allowMissing;
        
        // The selection is snapshotted here, so later selection changes do not affect this
        // iterator.
        _rows = table.getSelectedRows();
        // With an empty selection and defaultAll false, _iterator stays null and iteration yields
        // nothing.
        if (_rows.length == 0 && defaultAll)
        {
            OperationCollection c = _model.getOperationCollection();
            if (allowMissing)
            {
                // getIteratorAny is used when elements without a collection are allowed, matching
                // the filter applied in selection mode.
                _iterator = c.getIteratorAny();
            }
            else
            {
                _iterator = c.getIterator();
            }
        }
    }
    
    /**
     * Tell if there are any more OperationElements.
     * True if and only if {@link #next} returns another object.
     * 
     * @return boolean  True if and only if {@link #next} 
     *                  returns more data.
     */
    public boolean hasNext()
    {
        // The next element is fetched ahead and cached so repeated hasNext calls do not skip
        // elements.
        if (_element == null)
        {
            _element = nextOperationElement();
        }
        return _element != null;
    }
    
    /**
     * Get the next OperationElement.
     * 
     * @return element
     */
    public Object next() throws NoSuchElementException
    {
        if (!hasNext())
        {
            throw new NoSuchElementException();
        }
        Object result = _element;
        // Clearing the cache makes the following hasNext fetch a fresh element.
        _element = null;
        return result;
    }
    
    /**
     * This operation is not supported by this iterator.
     * 
     * @throws IllegalStateException
     * @throws UnsupportedOperationException
     */
    public void remove() throws IllegalStateException,
            UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Get the next object.
     * 
     * @return next OperationElement.
     *         Return null if there is none.
     */
    private Object nextOperationElement()
    {
        Object result = null;
        
        if (_iterator == null)
        {
            Object elem = null;
            // Rows that map to no element, or to one without a collection when those are not
            // allowed, are skipped until an acceptable one is found.
            while (_index < _rows.length)
            {
                if (_treeVisible)
                {
                    // In tree mode, view rows map to tree paths; the index advances before use, so
                    // a failing row is not retried.
                    Object node = _tree.getPathForRow(_rows[_index++]).
                        getLastPathComponent();
                    elem = _model.getOperationElementFromNode(node);
                }
                else
                {
                    // In table mode, the view row is converted to a model index so sorting or
                    // filtering does not select the wrong element.
                    int modelIndex =
                        _table.convertRowIndexToModel(_rows[_index++]);
                    elem = _model.getOperationElementAt(modelIndex);
                }
                
                if ((elem != null) && (_allowMissing 
                    || ((OperationElement)elem).getOperationCollection() 
                    != null))
                {
                    result = elem;
                    break;
                }
            }
        }
        else
        {
            if (_iterator.hasNext())
            {
                result = _iterator.next();
            }
        }
        
        return result;
    }
}
