package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.MutableCADIdentifier;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.gui.FolderColumnWrapper;
import com.solneno.gui.AbstractTreeTableModel;
import com.solneno.gui.CheckBoxRenderer;
import com.solneno.gui.JTreeTable;
import com.solneno.gui.JTreeTableMenu;
import com.solneno.gui.TreeTableColumnModel;
import com.solneno.gui.TreeTableModel;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReverseComparator;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

/**
 * 	Adapter for the {@link OperationCollection operation collection} to expose
 *  data in a tree model and in table view at the same time.
 *  <p>
 *  Each column is represented by instances of
 *  {@link OperationCollectionColumnModel operation collection column model}.
 *  <p>
 *  If tree view is visible or "on", then all the columns are exposed via
 *  tree (expand-able) + table (sortable) view.
 *  <p>
 *  If the tree view is NOT visible or "off", then columns that allow for
 *  that are exposed ONLY via table view (sortable), with tree columns
 *  being excluded.
 */
public class OperationCollectionModel extends AbstractTreeTableModel
{
	private EventListenerList _listeners = new EventListenerList();
	private EventListenerList _elemListeners = new EventListenerList();

	// this is the dummy (hidden) root of a treetable, it is used only for
	// it's getChild+getChildCount methods returning the first-level children
	protected static final Object DUMMY_ROOT = new Object();

	protected OperationCollection _collection = null;
	private OperationCollectionColumnModel[] _modelColumns = null;
	private TableColumnHolder[] _viewColumns = null;

	// roots are exposed always, but not as rows (in table view)
	protected CADRelation[] _roots = null;
	// rows are computed only when needed
	private CADRelation[] _rows = null;

	// only used when tree view is visible/on
	protected Map _childNodes = null; //lazy init
	private Map _expandedRoots = null;

	private TableColumnModel _tableColumnModel = null;

	private boolean _treeVisible = false;
	private boolean _refreshAllowed = false;
	
	/**
	 *	By default creates tree view visibility according to
	 *	ServiceManagerHolder.get().getConfig().getShowTreeView()
	 */
	public OperationCollectionModel(OperationCollection collection
		, OperationCollectionColumnModel[] helpers)
	{
		this(collection, helpers
			, ServiceManagerHolder.get().getConfig().getShowTreeView());
	}

	/**
	 *	By default creates tree view visibility according to the flag.
	 *	@param	treeVisible		true if tree view is visible, false otherwise
	 */
	public OperationCollectionModel(OperationCollection collection
		, OperationCollectionColumnModel[] helpers, boolean treeVisible)
	{
		super(DUMMY_ROOT);
		if (helpers == null)
		{
			throw new ProgrammerException("helpers array cannot be null");
		}

		_treeVisible = treeVisible;
		initOperationCollection(collection);
		initColumns(helpers);
	}

	public TreeTableColumnModel getTreeTableColumnModel(int columnIndex)
	{
		return _modelColumns[columnIndex];
	}

	public void addOperationCollectionModelListener(
		OperationCollectionModelListener l)
	{
		_listeners.add(OperationCollectionModelListener.class, l);
	}
	public void removeOperationCollectionModelListener(
		OperationCollectionModelListener l)
	{
		_listeners.remove(OperationCollectionModelListener.class, l);
	}

	public void addOperationCollectionDataChangeListener(
		OperationCollectionDataChangeListener l)
	{
		_elemListeners.add(OperationCollectionDataChangeListener.class, l);
	}
	public void removeOperationCollectionDataChangeListener(
		OperationCollectionDataChangeListener l)
	{
		_elemListeners.remove(OperationCollectionDataChangeListener.class, l);
	}

	/**
	 * 	Sends event to all listeners that data may have been changed, but
	 * 	not the whole operation collection.
	 *	@see		fireOperationCollectionDataChanged(OperationElement)
	 */
	public void fireOperationCollectionDataChanged()
	{
		fireOperationCollectionDataChanged(null);
	}

	/**
	 *	Sends event to all listeners that the 1 specified element may need
	 *	to be repainted
	 *	@see		fireOperationCollectionDataChanged()
	 */
	public void fireOperationCollectionDataChanged(OperationElement elem)
	{
		OperationCollectionDataChangeEvent e = null;
		// Guaranteed to return a non-null array
		Object[] listeners = _elemListeners.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == OperationCollectionDataChangeListener.class)
			{
				if (e == null)
				{
					if (elem != null)
					{
						e = new OperationCollectionDataChangeEvent(elem);
					}
					else
					{
						e = new OperationCollectionDataChangeEvent();
					}
				}
				((OperationCollectionDataChangeListener)
					listeners[i + 1]).dataChanged(e);
			}
		}
	}

	/**
	 * 	<p>
	 *	Notify all listeners that have registered interest for collection
	 *	changes notifications.
	 *	</p>
	 *
	 *	@param	current		new collection
	 *	@param	previous	previous collection
	 *  @see 	OperationCollectionModelListener
	 */
	protected void fireOperationCollectionChanged(
		OperationCollection current, OperationCollection previous)
	{
		OperationCollectionModelEvent e = null;
		// Guaranteed to return a non-null array
		Object[] listeners = _listeners.getListenerList();

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == OperationCollectionModelListener.class)
			{
				if (e == null)
				{
					e = new OperationCollectionModelEvent(
						this, current, previous);
				}
				((OperationCollectionModelListener)
					listeners[i + 1]).collectionChanged(e);
			}
		}
	}

	public Iterator getIterator()
	{
		return _collection.getIterator();
	}

	public Iterator getIteratorRootOnly()
	{
		return _collection.getIteratorRootOnly();
	}

	public TableColumnModel getTableColumnModel()
	{
		return _tableColumnModel;
	}

	protected CADRelation[] getRelations(OperationElement elem)
	{
		return elem.getRelations();
	}

	///////////////////////////////////////////////////////////////////////////
	//	Implementation of javax.swing.TreeModel interface:

	public Object getChild(Object parent, int index)
	{
		Object result = null;
		if (parent == DUMMY_ROOT)
		{
			if (_roots == null) initRoots();
			result = _roots[index];
		}
		else
		{
			OperationElement elem = getOperationElementFromNode(parent);
			if (elem != null)
			{
				// cache children
				CADIdentifier id = elem.getCADIdentifier();
				// Assumes initRoots has already run for DUMMY_ROOT, because that is where
				// _childNodes is created; getChildCount on the root normally comes first.
				CADRelation[] children = (CADRelation[])_childNodes.get(id);
				CADRelation[] rels = getRelations(elem);
				// The cache is rebuilt when the element's relation count changes, so added or
				// removed children show up, but a change that keeps the count leaves the old
				// sorted copy in use.
				if (children == null || children.length != rels.length)
				{
					children = new CADRelation[rels.length];
					// A copy is sorted so the array returned by getRelations is never reordered.
					System.arraycopy(rels, 0, children, 0, rels.length);
					sortTableRowsWorker(children);
					_childNodes.put(id, children);
				}
				result = children[index];
			}
		}
		return result;
	}

	public int getChildCount(Object parent)
	{
		int result = 0;
		if (parent == DUMMY_ROOT)
		{
			if (_roots == null) initRoots();
			result = _roots.length;
		}
		else
		{
			OperationElement elem = getOperationElementFromNode(parent);
			// Counts the live relations, not the cached array, so the count and getChild agree
			// only while the cache is refreshed by the length check in getChild.
			result = elem == null ? 0 : getRelations(elem).length;
		}
		return result;
	}

	/////////////////////////////////////////////////////////////////////////
	//	Implementation of javax.swing.table.TableModel interface:

	public int getRowCount()
	{
		int count = 0;

		Iterator iter = getIterator();
		while(iter.hasNext())
		{
			count+=1;
			iter.next();
		}

		return (count);
	}

	/**
	 *	Returns columns in the order as the model owns them
	 *	@return		always non-null array
	 */
	public OperationCollectionColumnModel[] getColumns()
	{
		return _modelColumns;
	}

	public int getColumnCount()
	{
		return _modelColumns.length;
	}

	public String getColumnName(int columnIndex)
	{
		return _modelColumns[columnIndex].getColumnName();
	}

	public Class getColumnClass(int columnIndex)
	{
		return _modelColumns[columnIndex].getColumnClass();
	}

	/*****************************************************************
		The next 3 methods implement TABLE VIEW
	*****************************************************************/
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		if (_rows == null) initRows();

		return isCellEditable(_rows[rowIndex], columnIndex);
	}

	/**
	 * 	To be used in conjunction with
	 * 	{@link OperationCollectionColumnModel#clearAndUpdateCachedCollection()}
	 */
	public void clearAndUpdateCacheColumnValues()
	{
		for(int i=0; i < _modelColumns.length; i++)
		{
			_modelColumns[i].clearAndUpdateCachedCollection();
		}
	}

	public Object getValueAt(int arow, int column)
	{
		// Rows are rebuilt when the index is past the cached array, covering a collection that
		// grew since the last build; if the index is still out of range after that, the array
		// access throws.
		if ((_rows == null) || arow >= _rows.length) initRows();

		Object result = null;
		if (_rows != null)
		{
			result = getValueAt(_rows[arow], column);
		}
		return result;
	}

	public void setValueAt(Object value, int arow, int column)
	{
		if (_rows == null) initRows();
		setValueAt(value, _rows[arow], column);
	}

	////////////////////////////////////////////////////////////////////////
	//	Implementation of com.solneno.gui.TreeTableModel interface:

	public boolean isCellEditable(Object node, int columnIndex)
	{
		boolean result = false;

		try
		{
			result = _modelColumns[columnIndex].isCellEditable(node);
		}
		catch(Exception e)
		{
			LogHolder.debug("Error in isCellEditable: ", e);
			LogHolder.log(Log.DEBUG, e);
		}

		return result;
	}

	public Object getValueAt(Object node, int columnIndex)
	{
		Object result = null;

		try
		{
			result = _modelColumns[columnIndex].getValue(node);
		}
		catch(Exception e)
		{
			LogHolder.debug("Error in getValue: ", e);
			LogHolder.log(Log.DEBUG, e);
		}

		return result;
	}

	/**
	 * 	Will return -1 if the column is not part of the collection.
	 */
	public int getColumnIndex(OperationCollectionColumnModel model)
	{
		int columnIndex = -1;
		for(int i=0; i < _modelColumns.length; i++)
		{
			// There is no break, so when several columns match, the last matching index is
			// returned; wrapper columns also match on their delegate.
			if (_modelColumns[i].equals(model))
			{
				columnIndex = i;
			}
			else if (_modelColumns[i] instanceof FolderColumnWrapper)
			{
				FolderColumnWrapper folderColWrap =
					(FolderColumnWrapper)_modelColumns[i];
				if (folderColWrap.getDelegate().equals(model))
				{
					columnIndex = i;
				}
			}
		}
		return columnIndex;
	}

	public void setValueAt(Object value, Object node, int columnIndex)
	{
		OperationElement elem = getOperationElementFromNode(node);

		try
		{
			_modelColumns[columnIndex].setValue(value, node);
		}
		catch(Exception e)
		{
			LogHolder.debug("Error in setValue: ", e);
			LogHolder.log(Log.DEBUG, e);
		}

		// need to sync with _collection
		if (elem != null)
		{
			((MutableCADIdentifier)node).setCADIdentifier(
				elem.getCADIdentifier());
		}

		fireTableDataChanged();
	}

	/**
	 * 	This is used in table view only.
	 */
	public String getToolTipText(JTreeTable table, int rowIndex, int columnIndex)
	{
		String result = null;

		Object node = getNodeForRow(table, rowIndex);

		try
		{
			result = _modelColumns[columnIndex].getToolTipText(node);
		}
		catch(Exception e)
		{
			LogHolder.debug("Error in getToolTipText: ", e);
			LogHolder.log(Log.DEBUG, e);
		}

		return result;
	}

	/**
	 * 	This is used in table view only.
	 */
	public JTreeTableMenu getPopupMenu(JTreeTable table, int row, int column)
	{
		JTreeTableMenu result = null;

		Object node = getNodeForRow(table, row);

		try
		{
			result =
				_modelColumns[column].getPopupMenu(table, row, column, node);
		}
		catch(Exception e)
		{
			LogHolder.debug("Error in getPopupMenu: ", e);
			LogHolder.log(Log.DEBUG, e);
		}

		return result;
	}

	public boolean isTreeVisible()
	{
		return _treeVisible;
	}

	/**
	 * 	Switch from/to TREE + TABLE <--> TABLE-ONLY VIEW
	 *
	 *	@param	visible		true sets TREE + TABLE view, false sets TABLE view
	 */
	public void setTreeVisible(boolean visible)
	{
		boolean updateNeeded = false;

		// 1. switch TableColumnModel to visible new columns, remember the removed
		// 2. change OperationCollectionModel's mode
		if (visible != _treeVisible)
		{
			_treeVisible = visible;
			if (switchColumns(visible))
			{
				fireTableStructureChanged();
			}
		}
	}

	/**
	 *	Return the leftmost defined sort column in view.
	 */
	public int getPreferredSortColumnIndex()
	{
		int result = -1;
		TableColumnModel cm = getTableColumnModel();
		for(int i=0, n = cm.getColumnCount(); i < n; i++)
		{
			int modelIndex = cm.getColumn(i).getModelIndex();
			// Runs in view order, so the leftmost matching visible column wins; hidden columns are
			// never picked.
			if (_modelColumns[modelIndex].isPreferredSortColumn())
			{
				result = modelIndex;
				break;
			}
		}
		return result;
	}

	/**
	 *	Sorts the rows and fires the change events if sorting took place.
	 *	@return		always false
	 */
	public boolean sortTableRows()
	{
		if (sortTableRowsWorker())
		{
			if (isTreeVisible())
			{
				fireTreeStructureChanged(this, new Object[] { DUMMY_ROOT });
			}
			fireTableDataChanged();
		}
		// Always returns false, whether or not a sort took place.
		return false;
	}

	/**
	 * 	Simply a getter and nothing else.
	 * 	<ul>
	 * 	<li>	WARN Do NOT modify the returned collection</li>
	 * 	<li>	WARN As the internal state of the model may change
	 * 			in response to any of the modification methods,
	 * 			you cannot assume that the collection returned
	 * 			has a particular state</li>
	 * 	</ul>
	 */
	public OperationCollection getOperationCollection()
	{
		return _collection;
	}

	/**
	 * 	Set the collection and fire the tree-structure-changed,
	 * 	table-data-changed, collection-changed and data-changed events.
	 * 	<p>
	 *	Forgets expanded roots (for list of expanded roots,
	 * 	see markExpandedRoots()).
	 * 	</p>
	 */
	public void setOperationCollection(OperationCollection collection)
	{
		setOperationCollection(collection, true);
	}

	/**
	 *	@see	setOperationCollection(OperationCollection)
	 */
	public void setOperationCollection(OperationCollection collection
		, boolean fireEvent)
	{
		OperationCollection previous = _collection;
		initOperationCollection(collection);
		if (fireEvent)
		{
			fireTreeStructureChanged(this, new Object[] { DUMMY_ROOT });
			fireTableDataChanged();
			fireOperationCollectionChanged(collection, previous);
			fireOperationCollectionDataChanged();
		}
	}

	/**
	 *	Useful when the program is switching between different collections
	 *	each with its own set of columns
	 */
	public void setColumns(OperationCollectionColumnModel[] columns)
	{
		OperationCollectionColumnModel[] previous = _modelColumns;

		initColumns(columns);

		fireTreeStructureChanged(this, new Object[] { DUMMY_ROOT });
	}

	/**
	 *
	 * @return		index of default text filter column from tree table
	 * 				or -1 if no such column is found
	 */
	public int getPreferredTextFilterColumnIndex()
	{
		int result = -1;

		TableColumnModel cm = getTableColumnModel();
		for(int i=0, n = cm.getColumnCount(); i < n; i++)
		{
			int modelIndex = cm.getColumn(i).getModelIndex();
			if (_modelColumns[modelIndex].isPreferredTextFilterColumn())
			{
				result = modelIndex;
				break;
			}
		}

		return result;
	}

	/**
	 * 	To be called after the underlying operation collection of this model
	 * 	has changed. Does the following:
	 * 	<ol>
	 * 	<li>	clears the cached children nodes</li>
	 * 	<li>	remembers current expanded state of roots</li>
	 * 	<li>	calls resetOperationCollectionModel()</li>
	 * 	<li>	restores old expanded state of roots</li>
	 * 	</ol>
	 *
	 * 	@param		table			the tree-table (needed for the call of
	 *						getExpandedDescendants())
	 * 	@see		setOperationCollection(OperationCollection,boolean)
	 * 	@see 		fireOperationCollectionChanged(OperationCollection, OperationCollection)
	 */
	public void handleOperationCollectionChanged(JTreeTable table)
	{
		if (_childNodes != null)
		{
			_childNodes.clear();
		}

		// Expanded state must be captured before the reset, because resetting drops _roots and the
		// tree paths that point at them.
		markExpandedRoots(table);
		resetOperationCollectionModel();
		restoreExpandedRoots(table);
	}

	/**
	 * 	To be called after the underlying operation collection of this model
	 * 	has changed.
	 * 	<p>
	 *	Forgets expanded roots (for list of expanded roots,
	 * 	see markExpandedRoots()).
	 * 	</p>
	 */
	public void resetOperationCollectionModel()
	{
		setOperationCollection(_collection);
	}

	/**
	 *	Save (lock in) all currently expanded roots in the root model.
	 *	Call this method before this model is changed (redone).
	 *	@see		restoreExpandedRoots
	 *	@see		expandRoots
	 *	@see		TreePath
	 */
	public void markExpandedRoots(JTreeTable table)
	{
		_expandedRoots = null;
		if (isTreeVisible() && _roots != null)
		{
			_expandedRoots = new HashMap(_roots.length);
			// fetch expanded roots - TreePath(DUMMY_ROOT, {CADRelation})
			Object[] path = new Object[] { DUMMY_ROOT, null };

			for(int i=0; i < _roots.length; i++)
			{
				CADIdentifier id = _roots[i].getChild();
				path[1] = _roots[i];
				Enumeration iter = table.getTree().getExpandedDescendants(
					new TreePath(path));
				// The enumeration is kept and read later in restoreExpandedRoots, keyed by child
				// id so it survives rebuilding the relation objects.
				if (iter != null) _expandedRoots.put(id, iter);
			}
		}
	}

	/**
	 *	Restore the expanded roots (saved previously with markExpandedRoots()
	 *	method)
	 *	@see		markExpandedRoots
	 */
	public void restoreExpandedRoots(JTreeTable table)
	{
		if (isTreeVisible() && _expandedRoots != null)
		{
			if (_roots == null) initRoots();

			for(int i=0; i < _roots.length; i++)
			{
				CADIdentifier id = _roots[i].getChild();
				Enumeration iter = (Enumeration)_expandedRoots.get(id);
				if (iter != null)
				{
					while(iter.hasMoreElements())
					{
						TreePath tp = (TreePath)iter.nextElement();
						Object[] path = tp.getPath();
						updatePath(path);
						table.getTree().expandPath(new TreePath(path));
					}
				}
			}
		}

		// Saved state is dropped even when nothing was restored, so a later restore without a new
		// mark does nothing.
		_expandedRoots = null;
	}

	public void expandRoots(JTreeTable table)
	{
		if (isTreeVisible())
		{
			if (_roots == null) initRoots();
			// expand roots - TreePath(DUMMY_ROOT, {CADRelation})
			Object[] path = new Object[] { DUMMY_ROOT, null };

			// start with the last root
			for(int i=_roots.length - 1; i >= 0; i--)
			{
				path[1] = _roots[i];
				table.getTree().expandPath(new TreePath(path));
			}
		}
	}

	/**
	 *	Update the CADRelation entries of the TreePath level by level
	 *	to keep track and sync with the current _roots and child relations.
	 *	@param	path			first entry must be DUMMY_ROOT, entries
	 *								from index 1 on are updated
	 */
	private void updatePath(Object[] path)
	{
		if (_roots == null) return;

		CADRelation[] rels = _roots;
		for(int i=1; i < path.length; i++)
		{
			CADIdentifier id = ((CADRelation)path[i]).getChild();
			Object newNode = null;

			for(int r=0; r < rels.length; r++)
			{
				// The check is by identity: if the stored relation object is still in the current
				// array, the path entry is kept; otherwise the first relation with an equal child
				// id replaces it.
				if (path[i] == rels[r])
				{
					// node is already current, nothing to replace
					newNode = null;
					break;
				}

				if (newNode == null && id.equals(rels[r].getChild()))
				{
					newNode = rels[r];
				}
			}
			// Even when no match is found, the walk goes on using the old entry's id, so deeper
			// levels can still be matched.
			if (newNode != null) path[i] = newNode;
			// now assume the path is right and update the child elements
			OperationElement elem = _collection.getAny(id);
			// cannot be sure what this returns
			if (elem == null) break;
			rels = getRelations(elem);
		}
	}

	/**
	 * Renames the cached rows and roots.
	 *
	 * @param cadIdentifierMap Map between old elements and renamed elements.
	 */
	public void renameOperationElements(Map cadIdentifierMap)
	{
		if (_rows != null)
		{
			renameCADRelationArray(cadIdentifierMap, _rows);
		}
		if (_roots != null)
		{
			renameCADRelationArray(cadIdentifierMap, _roots);
		}
	}

	private void renameCADRelationArray(Map cadIdentifierMap
		, CADRelation[] rels)
	{
		for(int i=0, n = rels.length; i < n; i++)
		{
			CADRelation r = rels[i];
			CADIdentifier newID =
				(CADIdentifier)cadIdentifierMap.get(r.getChild());
			if (newID != null)
			{
				((MutableCADIdentifier)r).setCADIdentifier(newID);
			}
		}
	}

	/**
	 *	@param	rowIndex		index of row for table view ONLY
	 *	@return		the element, or null if the index is out of range
	 *	@throws	ProgrammerException	if the tree view is on
	 *	@see	getNodeForRow
	 */
	public Object getOperationElementAt(int rowIndex)
	{
		// Row indexes mean nothing in tree view, since rows there come from the expanded tree and
		// not from _rows.
		if (isTreeVisible()) throw new ProgrammerException("Tree is visible");

		if (_rows == null) initRows();

		Object result = null;
		if (_rows != null && rowIndex >= 0 && rowIndex < _rows.length)
		{
			result = getOperationElementFromNode(_rows[rowIndex]);
		}
		return result;
	}

	/**
	 * 	@return		always returns the node object regardless of tree or
	 * 				table view is "on", the returned type is the same
	 *	@see	getOperationElementAt
	 */
	public Object getNodeForRow(JTreeTable table, int row)
	{
		Object result = null;
		if (isTreeVisible())
		{
			TreePath treePath = table.getTree().getPathForRow(row);
			// Throws a NullPointerException if the row has no tree path, for example when it is
			// out of range.
			result = treePath.getLastPathComponent();
		}
		else
		{
			if (_rows == null) initRows();
			// The view row is converted to a model row first, so the table's own sorting or
			// filtering is taken into account.
			result = _rows[table.convertRowIndexToModel(row)];
		}
		return result;
	}

	/**
	 * 	The returned element could be null
	 */
	final public OperationElement getOperationElementFromNode(Object node)
	{
		return _collection.getAny(((CADRelation)node).getChild());
	}

	/**
	 *	This is not lightning fast, but should do it
	 *	@param		path			ready OperationElements path to be
	 *								converted to TreePath objects, last path
	 *								element is the node element
	 *	@return		always non-null TreePath starting with DUMMY_ROOT
	 */
	public TreePath getTreePathFromOperationElements(OperationElement[] path)
	{
		if (_roots == null) initRoots();

		// root node is instance of CADRelation
		List nodes = new ArrayList(path.length);
		nodes.add(DUMMY_ROOT);
		CADRelation[] rels = _roots;

		for(int i=0; i < path.length; i++)
		{
			CADIdentifier id = path[i].getCADIdentifier();
			CADRelation node = null;
			// find the relation pointing to this element
			for(int r=0; r < rels.length; r++)
			{
				if (rels[r].getChild().equals(id))
				{
					node = rels[r];
					break;
				}
			}
			if (node == null) break;
			nodes.add(node);
			rels = getRelations(path[i]);
		}
		return new TreePath(nodes.toArray(new Object[nodes.size()]));
	}

	public boolean isRefreshAllowed()
	{
		return _refreshAllowed;
	}

	protected final void setRefreshAllowed(boolean allowed)
	{
		_refreshAllowed = allowed;
	}

	/**
	 * 	This method is to be entirely re-implemented to fit the needs
	 * 	of this particular model.
	 *
	 * 	In order to enable/disable refreshing from the toolbar/menu
	 * 	look at merit of the protected #setRefreshAllowed(boolean) method.
	 *
	 * 	@throws		UserCancelException if the user decides to cancel the
	 * 				refresh
	 */
	public void refreshOperationCollection()
		throws CADPDMException, UserCancelException
	{
		//don't do ANYTHING here
	}

	/**
	 *	Use the overall sort settings for this model, plus CADRelation arrays
	 *	to sort the elements
	 *	@return		list of the sorted elements, or an empty list if
	 *				there are no elements
	 */
	public List sortOperationElements(Collection elements)
	{
		List result = null;

		int n = elements.size();
		if (n > 1)
		{
			ServiceManager sm = ServiceManagerHolder.get();
			CADRelation[] rels = new CADRelation[n];
			Iterator iter = elements.iterator();

			// simply create relations array and sort it
			for(int i=0; iter.hasNext(); i++)
			{
				OperationElement elem = (OperationElement)iter.next();
				// Elements are wrapped in fresh relations so the column comparators, which work on
				// nodes, can sort them; they are then looked up again by id.
				rels[i] = sm.newCADRelation(elem.getCADIdentifier());
			}
			sortTableRowsWorker(rels);

			OperationCollection c = getOperationCollection();
			result = new ArrayList(rels.length);
			for(int i=0; i < n; i++)
			{
				result.add(c.getAny(rels[i].getChild()));
			}
		}
		else if (n == 1)
		{
			result = new ArrayList(1);
			result.addAll(elements);
		}
		else
		{
			// The shared immutable empty list is returned, so callers must not add to it.
			result = Collections.EMPTY_LIST;
		}
		return result;
	}

	private void initOperationCollection(OperationCollection collection)
	{
		// need to set that first so that calls to getRowCount() work
		_collection = collection;

		// clear out the rows, they will be lazy init'ed
		_rows = null;
		_roots = null;
		_childNodes = null;
	}

	private void initColumns(OperationCollectionColumnModel[] helpers)
	{
		if (helpers == null)
		{
			throw new ProgrammerException("Null column models array");
		}
		_modelColumns = helpers;

		_tableColumnModel = new DefaultTableColumnModel();
		_viewColumns = new TableColumnHolder[helpers.length];
		boolean hasTreeColumn = false;

		for(int i=0; i < helpers.length; i++)
		{
			helpers[i].setOperationCollectionModel(this);
			// 1. tree columns are shown in the tree view only
			if (TreeTableModel.class.isAssignableFrom(
				helpers[i].getColumnClass()))
			{
				hasTreeColumn = true;
				// the way the visibility mechanism works, need to set them
				// explicitly
				helpers[i].setVisibleInTableView(false);
				helpers[i].setVisibleInTreeView(true);
			}
			// 2. create the view (TableColumn) using the specified helper
			TableColumn c = helpers[i].newTableColumn(i);
			if (c != null)
			{
				// Make the display checkboxes not editable for
				// insert or replace operations
				if (helpers[i] instanceof DisplayColumnModel)
				{
					OperationType operation =
						ServiceManagerHolder.get().getOperationType();
					// Display checkbox cells are turned off for insert or replace operations; this
					// assumes the renderer of such a column is a CheckBoxRenderer.
					if (operation.isInsertOrReplace())
					{
						CheckBoxRenderer renderer =
							(CheckBoxRenderer) c.getCellRenderer();
						renderer.setEnabled(false);
					}
				}
			}
			else
			{
				// Helpers that return no column still get a plain one bound to their model index,
				// so every model index has a view column.
				c = new TableColumn(i);
			}
			// A header is filled in from the column name only when the helper's column left it
			// empty.
			if (c.getHeaderValue() == null)
			{
				c.setHeaderValue(helpers[i].getColumnName());
			}
			_viewColumns[i] = new TableColumnHolder(c);
			// 3. initialize what columns are visible (depends on the mode)
			if (_treeVisible)
			{
				if (helpers[i].isVisibleInTreeView())
				{
					_tableColumnModel.addColumn(c);
				}
			}
			else
			{
				if (helpers[i].isVisibleInTableView())
				{
					_tableColumnModel.addColumn(c);
				}
			}
		}

		// treat "no trees" as false even though requested true
		if (hasTreeColumn == false)
		{
			_treeVisible = false;
		}
	}

	protected void initRoots()
	{
		ServiceManager sm = ServiceManagerHolder.get();

		// Child caches are reset together with the roots, since cached children belong to the
		// relation objects of the previous build.
		_childNodes = new HashMap();
		// Sized from getSizeRoots; if the root iterator yields more elements than that, the loop
		// writes past the end.
		_roots = new CADRelation[_collection.getSizeRoots()];
		Iterator iter = getIteratorRootOnly();
		for(int i=0; iter.hasNext(); i++)
		{
			CADIdentifier id = ((OperationElement)iter.next()).getCADIdentifier();
			_roots[i] = sm.newCADRelation(id);
		}
		sortTableRowsWorker(_roots);
	}

	protected void initRows()
	{
		ServiceManager sm = ServiceManagerHolder.get();

		// getRowCount walks the whole iterator, so the array size matches the number of elements
		// that getIterator yields.
		_rows = new CADRelation[getRowCount()];
		Iterator iter = getIterator();
		for(int i=0; iter.hasNext(); i++)
		{
			CADIdentifier id = ((OperationElement)iter.next()).getCADIdentifier();
			_rows[i] = sm.newCADRelation(id);
		}

		// The no-argument sort only sorts _rows when the tree is off; with the tree on, the new
		// rows are left in iterator order.
		sortTableRowsWorker();
	}

	/**
	 *	@return		true if the column model actually needs to fire
	 *				fireTableStructureChanged notifications
	 */
	private boolean switchColumns(boolean treeVisible)
	{
		boolean updateNeeded = false;

		// 1. remove columns that either will show up as tree only or
		//	  table only
		TableColumnModel cm = getTableColumnModel();
		// Walks the view columns from last to first so that removing one does not shift the
		// indexes of columns still to be visited.
		for(int viewIndex = cm.getColumnCount() - 1; viewIndex >= 0; viewIndex--)
		{
			TableColumn c = cm.getColumn(viewIndex);
			int modelIndex = c.getModelIndex();
			OperationCollectionColumnModel m = _modelColumns[modelIndex];
			if ((treeVisible && !m.isVisibleInTreeView())
				||
				(!treeVisible && !m.isVisibleInTableView()))
			{
				// Remember where the column sat so getNewViewIndex can put it back there when the
				// mode switches again.
				_viewColumns[modelIndex].lastVisibleViewIndex = viewIndex;
				cm.removeColumn(c);
				updateNeeded = true;
			}
		}
		// 2. add columns that apply to the new mode and try to preserve
		//	  the original view index of each column
		// 2.a add new columns
		ArrayList added = new ArrayList();
		for(int modelIndex=0; modelIndex < _modelColumns.length; modelIndex++)
		{
			OperationCollectionColumnModel m = _modelColumns[modelIndex];
			// Only columns visible in exactly one of the two modes are added; columns visible in
			// both were never removed and stay where they are.
			if (m.isVisibleInTreeView() == treeVisible
				&&
				m.isVisibleInTableView() == !treeVisible)
			{
				cm.addColumn(_viewColumns[modelIndex].column);
				added.add(_viewColumns[modelIndex]);
				updateNeeded = true;
			}
		}
		// 2.b try to preserve the original view index of each column
		Collections.sort(added);
		for(int addedIndex=0, na=added.size(); addedIndex < na; addedIndex++)
		{
			TableColumnHolder tch = (TableColumnHolder)added.get(addedIndex);
			int i = tch.getNewViewIndex(treeVisible);
			// A wanted index past the current column count is left as is; the column then stays
			// where addColumn put it, at the end.
			if (i < cm.getColumnCount())
			{
				int currentViewIndex = tch.getCurrentViewIndex();
				// move column to the desired location (and hope for the best)
				cm.moveColumn(currentViewIndex, i);
			}
		}

		return updateNeeded;
	}

	/**
	 *	Convenience method that decides which row array needs to be sorted:
	 *	_roots or _rows
	 */
	protected boolean sortTableRowsWorker()
	{
		boolean changed = false;
		if (isTreeVisible())
		{
			changed = sortTableRowsWorker(_roots);

			if (_childNodes != null)
			{
				Iterator iter = _childNodes.values().iterator();
				while(iter.hasNext())
				{
					if (sortTableRowsWorker((CADRelation[])iter.next()))
					{
						changed = true;
					}
				}
			}
		}
		else
		{
			changed = sortTableRowsWorker(_rows);
		}
		return changed;
	}

	/**
	 *	@param		rows		array of rows, which will be ALTERED by this method
	 *							ASC/DESC!
	 *	@return		true if sorting took place
	 */
	protected boolean sortTableRowsWorker(CADRelation[] rows)
	{
		boolean changed = false;

		// A non-unknown default direction on the sort column overrides the user's ascending or
		// descending choice.
		boolean sortColumnAscending = isSortColumnAscending();

		ThreeState columnDefaultSorting =
			_modelColumns[getSortColumnIndex()].defaultColumnSortAscending();
		if (!columnDefaultSorting.isUnknown())
		{
			sortColumnAscending = columnDefaultSorting.isTrue();
		}

		Comparator cmp =
			_modelColumns[getSortColumnIndex()].getComparator();

		// Without a comparator nothing is sorted and false is returned, so sortTableRows fires no
		// events.
		if (cmp != null && rows != null)
		{
			if (!sortColumnAscending) cmp = new ReverseComparator(cmp);
			Arrays.sort(rows, cmp);
			// Reports true whenever a sort ran, even if the order did not change.
			changed = true;
		}
		return changed;
	}

	/**
	 * 	Repaint the rows in {@code table} that contain the {@code elemsSet}
	 * 	set of OperationElements.
	 */
	public void repaint(JTreeTable table, Set elemsSet)
	{
		if (elemsSet.size() == 0) return;

		for(int i=0, n = table.getRowCount(); i < n; i++)
		{
			Object elemObj = null;
			if (isTreeVisible())
			{
				Object node = table.getTree().getPathForRow(i).
					getLastPathComponent();
				elemObj = getOperationElementFromNode(node);
			}
			else
			{
				// In table view the view row is converted to the model row first, as getNodeForRow
				// does.
				elemObj = getOperationElementAt(table.convertRowIndexToModel(i));
			}
			if (elemObj != null && elemsSet.contains(elemObj))
			{
				table.repaint(i);
			}
		}
	}

	public boolean columnValueShouldBeEmptyForNonOperandModel()
	{
		return false;
	}

	//service class holding all needed information about OperationCollectionColumnModel
	//which cannot be stored in it
	private class TableColumnHolder implements Comparable
	{
		private TableColumn column;
		private int lastVisibleViewIndex;

		private TableColumnHolder(TableColumn c)
		{
			column = c;
			lastVisibleViewIndex = -1;
		}

		public int getCurrentViewIndex()
		{
			int result = -1;

			TableColumnModel cm = getTableColumnModel();
			// Bounded by the number of model columns, not by the view column count, so it relies
			// on the column being found before getColumn runs past the columns in view.
			for(int i=0, n = _viewColumns.length; i < n; i++)
			{
				if (cm.getColumn(i) == column)
				{
					result = i;
					break;
				}
			}
			return result;
		}

		public int getNewViewIndex(boolean treeVisible)
		{
			// A negative value means the column has never been hidden by switchColumns; its slot
			// is then the number of earlier model columns visible in the target mode, e.g. model
			// index 3 with columns 0 and 2 visible gives 2.
			int result = lastVisibleViewIndex;
			if (result < 0)
			{
				result = 0;
				int n = column.getModelIndex();
				for(int i=0; i < n; i++)
				{
					if (treeVisible)
					{
						if (_modelColumns[i].isVisibleInTreeView())
						{
							result++;
						}
					}
					else
					{
						if (_modelColumns[i].isVisibleInTableView())
						{
							result++;
						}
					}
				}
			}
			return result;
		}

		public int compareTo(Object obj)
		{
			int thisIndex = lastVisibleViewIndex;
			if (thisIndex < 0)
			{
				thisIndex = column.getModelIndex();
			}

			TableColumnHolder other = (TableColumnHolder)obj;
			int otherIndex = other.lastVisibleViewIndex;
			if (otherIndex < 0)
			{
				otherIndex = other.column.getModelIndex();
			}
			// Plain subtraction is fine here because both values are small non-negative indexes.
			return thisIndex - otherIndex;
		}
	}

	public boolean canUpdateOperandFlagOfModifiedModel()
	{
		return _updateOperandFlagOfModifiedModel;
	}

	public boolean _updateOperandFlagOfModifiedModel = false;

	/**
	 * 	If this model will be used to filter some objects by {@code text},
	 * 	then which columns of this model should be used in a search for
	 * 	{@code text} - the key is the display name of the column and the
	 * 	value is the location of the column in the table row.
	 * 	<b>NB</b> values should not be polled in order to get the column
	 * 			  index at search time, but rather they should be retrieved
	 * 			  at the map creation time - in case the columns of the table
	 * 			  model change along the way!!
	 *
	 *	@see		DefaultOperationCollectionColumnModel#isColumnSearchable()
	 */
	public LinkedHashMap<String,Integer> getSearchableColumns()
	{
		LinkedHashMap<String,Integer> textFilterColumnMap = new LinkedHashMap();
		TableColumnModel cm = getTableColumnModel();
		for(int i=0, n = cm.getColumnCount(); i < n; i++)
		{
			int modelIndex = cm.getColumn(i).getModelIndex();
			DefaultOperationCollectionColumnModel column =
				(DefaultOperationCollectionColumnModel)_modelColumns[modelIndex];
			if (column.isColumnSearchable())
			{
				// Keyed by display name, so two searchable columns with the same name keep only
				// the later index while holding the earlier slot in the order.
				textFilterColumnMap.put(column.getColumnName(), modelIndex);
			}
		}
		return textFilterColumnMap;
	}

	//Updates the is-in-CAD flag of all elements of this model through the
	//CAD operation handler, e.g. when the CAD status was changed from outside.
	public void updateIsInCADFlagForAllModels()
	{
		CADOperationHandler cad =
			ServiceManagerHolder.get().getCADOperationHandler();
		// A set, so an element the iterator returns twice is passed only once.
		HashSet<OperationElement> opElems = new HashSet();
		Iterator<?> iter = getIterator();
		while (iter.hasNext())
		{
			OperationElement elem = (OperationElement)iter.next();
			opElems.add(elem);
		}

		cad.updateIsInCADFlag(opElems);
	}

	@Override
	public boolean canDisplaySortArrows()
	{
		return !isTreeVisible();
	}

}
