/*
 * Provides an abstract Swing frame that shows an operation collection as a tree table and runs
 * work on it. Subclasses supply the OperationCollectionModel, and createTable must run once to
 * build the JTreeTable that most other methods read through getTable. Button boxes built here send
 * clicks to selectOperand, setTreeVisible, doOshte and doRefresh. Continue and refresh hand
 * invokeOnSeparateThread two runnables: one does the work, and the other tells the model to handle
 * the changed collection for the table. Selection helpers map visible rows back to
 * OperationElements, and addMasterParentsToSelection widens a selection with masters and the
 * elements that use them, prompting first when the Approval asks for it.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.UsedByHelper;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.gui.AbstractFrameDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JComponentBox;
import com.solneno.gui.JTreeTable;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import com.solneno.util.UserPauseException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

public abstract class OperationCollectionFrame extends AbstractFrameDialog {

	public static final int HGAP = 2;
	public static final int VGAP = 2;

	//Bundle Keys
	//The following are used for user messages
	private static final String LBL_DO_ADD_MASTER = "com.solneno.cadpdm.gui.OperationCollectionDialog.lblDoAddMstr";	
	private static final String LBL_DONT_ADD_MASTER = "com.solneno.cadpdm.gui.OperationCollectionDialog.lblDontAddMstr";
	private static final String LBL_CANCEL_ADD_MASTER = "com.solneno.cadpdm.gui.OperationCollectionDialog.lblCancelAddMstr";
	private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
	private static final String MSG_ASK_MASTER_PARENTS = "com.solneno.cadpdm.gui.OperationCollectionDialog.msgAskMstrParents";
	private static final String MSG_ASK_MASTER_PARENTS_DETAIL = "com.solneno.cadpdm.gui.OperationCollectionDialog.msgAskMstrParentsDtl";
	/**
	 * Public so other classes can use the same monitor messages; doRefresh starts the operation
	 * monitor with MSG_DO_REFRESH.
	 */
	public static final String MSG_FINDING_COLUMN_VALUES = "com.solneno.cadpdm.gui.OperationCollectionDialog.msgFindingColumnValues";
	public static final String MSG_DO_REFRESH = "com.solneno.cadpdm.gui.OperationCollectionDialog.msgDoRefresh";


	/**
	 * Passed to every JComponentBox built here as its second constructor argument.
	 */
	protected boolean _equalBtns = true;

	/**
	 * Set once by createTable; it is null before that, so getTable also returns null until then.
	 */
	private JTreeTable _table = null;

	
	/**
	 * Continue button
	 * Protected so subclasses can access it
	 */
	protected JButton _contBtn = null;

	/**
	 * Static and shared by every button built here through getButtonMargin, which returns this
	 * same Insets object each time.
	 */
	private static Insets _btnMargin = new Insets(2, 2, 2, 2);

	/**
	 * Reads the shared Config to set GUIUtil's thread mode: when the config asks to run on the
	 * event queue, separate-thread mode is switched off, and otherwise it is switched on.
	 */
	public OperationCollectionFrame(String title, boolean modal) {
		super(title);
		Config cfg = ServiceManagerHolder.get().getConfig();
		GUIUtil.setSeparateThread(!cfg.getRunOnEventQueue());
	}


	/*
	 =======================================
	 ====== ABSTRACT METHODS ======
	 =======================================
	 */
	
	public abstract OperationCollectionModel getOperationCollectionModel();

	/**
	 * Invoked when a row is selected on the table.
	 * Sub-classes can override
	 * @param selectionExists <i>true</i> if one or more rows are selected
	 * otherwise <i>false</i>
	 */
	public void tableRowSelected(boolean selectionExists){
		// override
	}

	/**
	 * Selects whether the given operation element is an operand.
	 * Default implementation sets the operand flag on the element.
	 * @param elem
	 * @param operand
	 */
	public void selectOperand(OperationElement elem, boolean operand){
		elem.setOperand(operand);
	}

	public JTreeTable getTable(){
		return _table;
	}
	/**
	 * Gets the OperationElement object displayed at the given row.
	 * @param row
	 * @return
	 */
	public Object getOperationElementAt(int row) {
		// In tree mode the row is taken as a visible tree row and the last node of its path is
		// converted by the model. In flat mode the view row is converted to a model index first,
		// so a sorted or filtered view still yields the right element. The row must be a visible
		// row, since JTree.getPathForRow returns null for any other row.
		Object result = null;

		OperationCollectionModel model = getOperationCollectionModel();
		if (model.isTreeVisible()) {
			Object node = _table.getTree().getPathForRow(row).getLastPathComponent();
			result = model.getOperationElementFromNode(node);
		}
		else {
			result = model.getOperationElementAt(_table.convertRowIndexToModel(row));
		}

		return result;
	}

	/**
	 * May be called only once per frame; a second call throws ProgrammerException. The table uses
	 * the model's own column model, hides the root so its children show as top-level rows, and
	 * takes its grid lines and header reordering from Config. The caller places the returned
	 * scroll pane, not the bare table.
	 */
	protected Component createTable() {
		Config cfg = ServiceManagerHolder.get().getConfig();
		if (_table != null) {
			throw new ProgrammerException("Table exists");
		}
		OperationCollectionModel ocm = getOperationCollectionModel();
		_table = new JTreeTable(ocm, ocm.getTableColumnModel(), true);
		_table.setRootVisible(false);
		_table.setShowsRootHandles(true);

		_table.setShowHorizontalLines(cfg.getShowHorizontalLines());
		_table.setShowVerticalLines(cfg.getShowVerticalLines());

		_table.getTableHeader().setReorderingAllowed(cfg.getReorderColumns());

		_table.getTree().setCellRenderer(new CADRelationTreeCellRenderer());

		_table.disableColumnsSortability();

		JScrollPane sp = new JScrollPane();
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The viewport size is fixed from the table's preferred size at creation, so the first
		// scroll area fits the rows and columns present at that moment.
		_table.setPreferredScrollableViewportSize(new Dimension(_table.getPreferredSize()));

		sp.getViewport().add(_table);
		ListSelectionModel lsm = _table.getSelectionModel();

		// Each selection change tells tableRowSelected only whether any row is selected, not which
		// rows are selected.
		lsm.addListSelectionListener(
				new ListSelectionListener(){
					public void valueChanged(ListSelectionEvent e) {
						tableRowSelected(_table.getSelectedRowCount() > 0);
					}
				}
		);

		// The listener is on the frame itself, so a click that reaches the frame rather than the
		// table clears the table selection.
		addMouseListener(
				new MouseAdapter(){
					public void mouseClicked(MouseEvent e) {
						_table.clearSelection();
					}
				});

		return sp;
	}

	/**
	 * Each label is optional: an empty label leaves that button out, and a null listener gives a
	 * button that does nothing. The all button is added first, then the none button.
	 */
	protected JComponentBox createAllNoneButtons(
			String title, 
			String all, ActionListener allListener, 
			String none, ActionListener noneListener) {

		AbstractButton btn = null;

		JComponentBox box = new JComponentBox(title, _equalBtns);

		if (!ObjectUtil.isEmpty(all)) {
			btn = new JButton(all);
			btn.setMargin(getButtonMargin());
			if (allListener != null){
				btn.addActionListener(allListener);
			}
			box.add(btn);
		}

		if (!ObjectUtil.isEmpty(none)) {
			btn = new JButton(none);
			btn.setMargin(getButtonMargin());
			if (noneListener != null){
				btn.addActionListener(noneListener);
			}
			box.add(btn);
		}

		return box;
	}

	/**
	 * Both buttons pass each element from a SelectionIterator, created with true as its second
	 * argument, to selectOperand. They fire a single table data change after the loop, so the
	 * table repaints once for the whole batch.
	 */
	protected JComponentBox createOperandButtons(String title, String all, String none) {
		return createAllNoneButtons(
				title, 
				all, new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						Iterator iter = new SelectionIterator(getTable(), true);
						while (iter.hasNext()) {
							selectOperand((OperationElement) iter.next(), true);
						}
						getOperationCollectionModel().fireTableDataChanged();
					}
				},
				none, new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						Iterator iter = new SelectionIterator(getTable(), true);
						while (iter.hasNext()) {
							selectOperand((OperationElement) iter.next(), false);
						}
						getOperationCollectionModel().fireTableDataChanged();
					}
				});
	}

	/**
	 * Each button is left out when its label is empty. The oshte button is kept in _contBtn so
	 * that setEnabledContinue can enable or disable it later.
	 */
	protected JComponentBox createViewButtons(String title, String tree, String columns, String oshte, String refresh) {
		AbstractButton btn = null;

		JComponentBox box = new JComponentBox(title, _equalBtns);

		if (!ObjectUtil.isEmpty(tree)) {
			btn = new JToggleButton(tree);
			btn.setMargin(getButtonMargin());
			btn.setSelected(getOperationCollectionModel().isTreeVisible());
			btn.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// Any cell edit is committed before the view switches between tree and
						// flat layout. An exception while switching is caught and dropped.
						stopEditing();
						JToggleButton src = (JToggleButton)e.getSource();
						getOperationCollectionModel().setTreeVisible(src.isSelected());
					}
					catch (Exception dummy){}
				}
			});
			box.add(btn);
		}

		if (!ObjectUtil.isEmpty(columns)) {
			/** @todo Add implementation and listeners */
			btn = new JButton(columns);
			btn.setMargin(getButtonMargin());
		}

		if (!ObjectUtil.isEmpty(oshte)) {
			_contBtn = new JButton(oshte);
			_contBtn.setMargin(getButtonMargin());
			_contBtn.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					doOshte();
				}
			});
			box.add(_contBtn);
		}

		if (!ObjectUtil.isEmpty(refresh)) {
			btn = new JButton(refresh);
			btn.setMargin(getButtonMargin());
			btn.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					doRefresh();
				}
			});
			box.add(btn);
		}

		return box;
	}
	
	/**
	 * Does nothing before createTable has run or when no cell is being edited.
	 */
	public void stopEditing() {
		if (_table != null) {
			TableCellEditor tce = _table.getCellEditor();
			if (tce != null) {
				tce.stopCellEditing();
			}
		}
	}
	
	public void stopEditingAndRestoreSelection() {
		if (_table != null) {
			// Row indexes are captured before the edit is stopped, because stopping the edit can
			// change the selection. They are reselected later on the event thread, and only when
			// an edit was active and rows were selected.
			final int[] rows = _table.getSelectedRows();
			TableCellEditor tce = _table.getCellEditor();
			if (tce != null) {
				tce.stopCellEditing();
				if (rows.length > 0) {
					SwingUtilities.invokeLater(
							new Runnable() {
							    public void run() {
									for (int i = 0; i < rows.length; i++) {
										_table.addRowSelectionInterval(rows[i], rows[i]);
									}
							    }
							}
					);
				}
			}
		}
	}

	public void setBusy(boolean state) {
		super.setBusy(state);
		// isBusy is checked after the superclass call, and the shared operation monitor is
		// disabled only when the frame is then no longer busy.
		if (!state && !isBusy()) {
			ServiceManagerHolder.get().getOperationMonitor().disable();
		}
	}
	
	public void expandPath(OperationElement[] path) {
		OperationCollectionModel ocm = getOperationCollectionModel();
		// Does nothing in flat mode. In tree mode the model turns the elements into a TreePath,
		// which is expanded and then scrolled into view.
		if (ocm.isTreeVisible()) {
			TreePath tp = ocm.getTreePathFromOperationElements(path);
			getTable().getTree().expandPath(tp);
			getTable().scrollPathToVisible(tp);
		}
	}


	/**
	 * Runs the collection's interruptible operation once more. With no operation, the continue
	 * button is disabled and nothing runs. The frame is marked busy for the call and marked not
	 * busy at the end of this method.
	 */
	protected void doOshte(final OperationCollection c) {
		stopEditing();
		setBusy(true);
		final InterruptibleOperation op = c.getInterruptibleOperation();
		if (op == null) {
			setEnabledContinue(false);
		}
		else {
			ServiceManagerHolder.get().getOperationMonitor();
			Runnable r = new Runnable() {
			    public void run() {
					try {
						// A user interrupt is ignored here; any other failure is shown through the
						// AlertHandler.
						InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
					} 
					catch (UserInterruptException e) {
						/** @todo Log this */
					} 
					catch (Exception e) {
						ServiceManagerHolder.get().getAlertHandler().alert(e, null);
					}
			    }
			};
			
			// Continue stays enabled while op.hasMore() is true. Once the operation is finished,
			// continue is disabled and the operation is cleared from the collection. Either way
			// the model then rebuilds the table, and errors at this step are only logged.
			Runnable swingr = new Runnable() {
			    public void run() {
					try {
						if (op.hasMore()) {
							setEnabledContinue(true);
						}
						else {
							setEnabledContinue(false);
							c.setInterruptibleOperation(null);
						}
						getOperationCollectionModel().handleOperationCollectionChanged(getTable());
					}
					catch (Exception e) {
						LogHolder.debug("Error on event dispatch thread after continue: ", e);
						LogHolder.log(Log.DEBUG, e);
					}
			    }
			};
			try {
				invokeOnSeparateThread(r, swingr);
			}
			catch (Exception dummy){}
		}
		setBusy(false);
	}

	/**
	 * Continues the operation of the model's current collection; any failure is only logged at
	 * debug level.
	 */
	public void doOshte() {
		try {
			OperationCollection c = getOperationCollectionModel().getOperationCollection();
			doOshte(c);
		} 
		catch (Exception e) {
			LogHolder.debug("Error during continue: ", e);
			LogHolder.log(Log.DEBUG, e);
		}
	}
	
	public void doRefresh() {
		try {
			final OperationCollectionModel ocm = getOperationCollectionModel();
			// When the model forbids refresh this returns at once, but the finally block below
			// still calls setBusy(false).
			if (!ocm.isRefreshAllowed()) {
				return;
			}
			// Editing is committed and the selection cleared before the reload, because the rows
			// may be replaced.
			stopEditing();
			getTable().clearSelection();
			setBusy(true);
			ServiceManager sm = ServiceManagerHolder.get();
			final OperationMonitor om = sm.getOperationMonitor();
			final Component cpt = this;
			Runnable r = new Runnable() {
			    public void run() {
					try {
						// The monitor is bound to this frame before the refresh starts. A user
						// interrupt is ignored, and any other failure is shown through the
						// AlertHandler.
						om.enable(cpt);
						om.start(MSG_DO_REFRESH, -1);
						ocm.refreshOperationCollection();
					}
					catch (UserInterruptException e) {
						/** @todo Log this */
					} 
					catch (Exception e) {
						ServiceManagerHolder.get().getAlertHandler().alert(e, null);
					}
			    }
			};
			
			Runnable swingr = new Runnable() {
			    public void run() {
					ocm.handleOperationCollectionChanged(getTable());
			    }
			};
			invokeOnSeparateThread(r, swingr);
		}
		catch (Exception dummy) {
			LogHolder.debug("Error during refresh: ", dummy);
			LogHolder.log(Log.DEBUG, dummy);
		}
		finally{
			setBusy(false);
		}
	}

	/**
	 * Has no effect until createViewButtons has made a continue button.
	 */
	public void setEnabledContinue(boolean state) {
		if (_contBtn != null)
			_contBtn.setEnabled(state);
	}


	/**
	 * Returns null, not an empty collection, when the iterator yields no element, so callers must
	 * check for null. Elements come in iterator order.
	 */
	public Collection getSelectedElements(boolean defaultAll) {
		Collection result = null;

		Iterator iter = new SelectionIterator(getTable(), defaultAll);
		while (iter.hasNext()) {
			if (result == null)
				result = new ArrayList();
			result.add(iter.next());
		}
		return result;
	}

	public void addToSelection(Collection elements) {
		// Rows are matched through a set, so each row costs one hash lookup. Rows are read by
		// visible table row, so tree mode maps through the visible tree rows.
		Set s = new HashSet(elements.size());
		s.addAll(elements);

		JTable tbl = getTable();
		OperationCollectionModel ocm = getOperationCollectionModel();
		for (int i = 0, n = tbl.getRowCount(); i < n; i++) {
			Object elemObj = getOperationElementAt(i);			
			// Rows whose element is null are skipped. Selection is only added to, so rows that
			// were already selected stay selected.
			if (elemObj != null && s.contains(elemObj))
				tbl.addRowSelectionInterval(i, i);
		}
	}

	/**
	 * addToSelectionLater - same as addToSelection, but invokes it on
	 *                       the Swing Event Dispatching Thread via
	 *                       SwingUtilities.invokeLater
	 */
	public void addToSelectionLater(final Collection elements) {
		Runnable r = new Runnable() {
			public void run() {
				// Errors are only logged, because this runs later on the event thread and no
				// caller receives them.
				try {
					addToSelection(elements);
				}
				catch (Exception e) {
					LogHolder.log(Log.DEBUG, e);
				}
			}
		};
		try {
			SwingUtilities.invokeLater(r);
		} catch (Exception e) {
			LogHolder.log(Log.DEBUG, e);
		}
	}

	/**
	 * Returns null when the Approval is never, when no selected element qualifies, or when the
	 * user chooses not to add; choosing cancel throws UserCancelException. The returned set holds
	 * the whole selection plus each qualifying master and, recursively, every element in the
	 * collection that uses it.
	 */
	public Collection addMasterParentsToSelection(boolean fromCAD, Approval add, OperationElementSimpleFilter f) throws CADPDMException, UserCancelException, UserPauseException {
		/**
		 * Cancel quicker depending in input
		 */
		if (add.isNever())
			return null;

		ServiceManager sm = ServiceManagerHolder.get(); 
		CADOperationHandler cad = sm.getCADOperationHandler();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		OperationCollection c = getOperationCollectionModel().getOperationCollection();
		Collection masters = new ArrayList();
		Set selected = new HashSet();

		/**
		 * First get selected elements and collect their masters
		 * when master parents may need to be added
		 */
		Iterator iter = new SelectionIterator(getTable(), true);
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			selected.add(elem);
			OperationElement master = c.getMaster(elem);
			// The comparison is by identity. A selected element that is its own master qualifies
			// only if the CAD handler (when fromCAD is true) or the PDM handler reports master
			// parents for it.
			if (master != elem ||
					((fromCAD && cad.hasMasterParents(master)) ||	
							(!fromCAD && pdm.hasMasterParents(master)))) {
				masters.add(master);
			}
		}

		/**
		 * Determine if master parents should be added
		 */
		boolean doAdd = false;
		if (masters.size() > 0) {
			if (add.isPrompt()) {
				AlertHandler ah = sm.getAlertHandler();
				String[] lbl = 
					new String [] {LBL_DO_ADD_MASTER,
						LBL_DONT_ADD_MASTER,
						LBL_CANCEL_ADD_MASTER};
				MessagePrinter mp = new ListPrinter(					
						MSG_ASK_MASTER_PARENTS_DETAIL,
						masters,
						new String [] {LBL_COLUMN_MODEL});
				int b = ah.confirm(
							AlertHandler.INFO,
							MSG_ASK_MASTER_PARENTS,
							mp,
							lbl
						);
				// The button index follows the lbl order: 0 adds and 2 cancels. Any other index
				// leaves doAdd false, so the method returns null.
				if (b == 0)
					doAdd = true;
				else if (b == 2)
					throw new UserCancelException();
			}
			else
				doAdd = true;
		}

		if (!doAdd)
			return null;

		/**
		 * Add master parents if any
		 */
		boolean updateNeeded = false;
		SynchronizationHandler sh = sm.getSynchronizationHandler();
		// The limit flag is saved before synchronization and restored in finally, so it keeps its
		// old value even when adding master parents fails or changes it.
		boolean limitEnabled = InterruptibleOperationHelper.isLimitEnabled();
		try {
			if (fromCAD)
				updateNeeded = sh.addMasterParentsFromCAD(f, c, masters, true);
			else
				updateNeeded = sh.addMasterParentsFromPDM(f, c, masters, true);
		}
		finally {
			InterruptibleOperationHelper.setLimitEnabled(limitEnabled);
		}

		// The table is rebuilt only when synchronization reports a change.
		if (updateNeeded) {
			getOperationCollectionModel().handleOperationCollectionChanged(getTable());
		}

		/**
		 * Add masters and their parents to
		 * selection
		 */		
		UsedByHelper h = new UsedByHelper(c, true);
		// The used-by lookup is built after synchronization, so parents added by it are found in
		// the walk.
		iter = masters.iterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			collectMasterAndMasterParents(c, elem, h, selected);
		}
		return selected;
	}

	/**
	 * Walks up the used-by links depth first: it adds elem, then recurses into each user that has
	 * an element in c and skips identifiers that have none. The walk does not track visited
	 * elements, so a parent reached by two paths is walked twice, and the set keeps only one copy.
	 */
	private void collectMasterAndMasterParents(OperationCollection c, OperationElement elem, UsedByHelper h, Collection elements) {
		elements.add(elem);
		Set s = h.getUsedBy(elem.getCADIdentifier());
		Iterator iter = s.iterator();
		while (iter.hasNext()) {
			CADIdentifier id = (CADIdentifier)iter.next();
			OperationElement parent = c.get(id);
			if(parent != null){
				collectMasterAndMasterParents(c, parent, h, elements);
			}
		}
	}

	
	/**
	 * override to add logging
	 */
	protected void okAction() {
		// The exit message is logged in finally, so it appears even when the superclass action
		// throws.
		try {
			LogHolder.debug("Entering OperationCollectionDialog.okAction for ", getTitle());
			super.okAction();
		}
		finally {
			LogHolder.debug("Exiting OperationCollectionDialog.okAction for ", getTitle());
		}
	}
	
	/**
	 * override to add logging
	 */
	protected void cancelAction() {
		try {
			LogHolder.debug("Entering OperationCollectionDialog.cancelAction for ", getTitle());
			super.cancelAction();
		}
		finally {
			LogHolder.debug("Exiting OperationCollectionDialog.cancelAction for ", getTitle());
		}
	}

	
	/**
	 * Override to add handling of auto execute
	 */
	public boolean activate() throws InterruptedException, InvocationTargetException {
		// On the event thread, an auto-execute collection is continued once before the superclass
		// activation, and its flag is then cleared so a later activation does not repeat it. On
		// any other thread the call is re-run on the event thread with invokeAndWait, which blocks
		// until it finishes and drops exceptions from inside. getStatus is read after either path.
		if (SwingUtilities.isEventDispatchThread()) {
			LogHolder.debug("Activating dialog ", getTitle());
			OperationCollection c = getOperationCollectionModel().getOperationCollection();
			if (c.isAutoExecute()) {
				doOshte();
				c.setAutoExecute(false);
			}
			super.activate();
			LogHolder.debug("Done activating dialog ", getTitle());
		}
		else {
			Runnable doActivate = new Runnable() {
			    public void run() {
			    	try {
			    		activate();
			    	}
			    	catch (Exception e) {
			    	}
			    }
			};
			SwingUtilities.invokeAndWait(doActivate);
		}
		return getStatus();
	}

	public static Insets getButtonMargin() {
		return _btnMargin;
	}

	/**
	 * Walks up the parent chain starting with comp itself and returns the nearest enclosing frame,
	 * or null when there is none.
	 */
	public static OperationCollectionFrame getOperationCollectionFrame(Component comp) {
		OperationCollectionFrame result = null;
		for (Component c = comp; c != null; c = c.getParent()) {
			if (c instanceof OperationCollectionFrame) {
				result = (OperationCollectionFrame)c;
				break;
			}
		}
		return result;
	}

	private void doPurge(Collection elems) {	
	}

	public void getPurged(Collection elems) {
		doPurge(elems);
	}


	/**
	 * Updates the shared monitor's message, then asks the PDM handler for the column mapping
	 * values of every element in c. The exit is logged only when no exception is thrown.
	 */
	public static void getColumnMappingValues(OperationCollection c) {
		LogHolder.entering("getColumnMappingValues");
		LogHolder.log(Log.DEBUG, "Getting values of all Column Mappings for the entire collection");
		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		OperationMonitor om = sm.getOperationMonitor();
		om.update(MSG_FINDING_COLUMN_VALUES);
		pdm.getColumnMappingValues(c);
		LogHolder.exiting("getColumnMappingValues");
	}

	public void doOpen() {}
	public void doOpenVersion() {}
	public void doLoad() {}
	public void applyRevRule() {}

	/**
	 * Preprocessing required for menu operations invoked by RMB
	 * Overridden by subclasses
	 * Default implementation is no-op
	 */
	public void doPreprocessForRMBMenu() {
		// no-op here default implementation
	}

	public void getDrawings() {}

	public boolean isManagerDialog() {
		return false;
	}

}
