package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.AuxFileCopier;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.FamilyTableExpandException;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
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
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.sw.SWCollectionHelper;
import com.solneno.cadpdm.sw.SWSourceCollection;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JComponentBox;
import com.solneno.gui.JTreeTable;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import com.solneno.util.UserPauseException;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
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

/**
 * <p>The <b>OperationCollectionDialog</b> class is a top-level class for
 * dialogs that display operations.</p>
 */
 public abstract class OperationCollectionDialog extends AbstractDialog {
	/** Horizontal spacing for buttons. */
	public static final int HGAP = 2;
	/** Vertical spacing for buttons. */
	public static final int VGAP = 2;

	/** Localization key for "Do add" button label. */
	private final static String LBL_DO_ADD_MASTER = "com.solneno.cadpdm.gui.OperationCollectionDialog.lblDoAddMstr";
	/** Localization key for "Don't add" button label. */
	private final static String LBL_DONT_ADD_MASTER = "com.solneno.cadpdm.gui.OperationCollectionDialog.lblDontAddMstr";
	/** Localization key for "Cancel" button label. */
	private final static String LBL_CANCEL_ADD_MASTER = "com.solneno.cadpdm.gui.OperationCollectionDialog.lblCancelAddMstr";
	/** Localization key for "Insert UDF" operation. */
	public final static String LABEL_INSERT_UDF = "com.solneno.cadpdm.gui.OperationCollectionDialog.lblInsertUDF";
	/** Localization key for the CAD action &quot;Assemble Component&quot;. */
	public final static String LABEL_ASSEMBLE_COMPONENT = "com.solneno.cadpdm.gui.OperationCollectionDialog.lblAssembleComponent";
    /** Localization key for column header of the list to be
     * presented to the user, when adding master/model parents. */
    private final static String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
	/** Localization key for message asking whether to add masters' parents. */
	private final static String MSG_ASK_MASTER_PARENTS = "com.solneno.cadpdm.gui.OperationCollectionDialog.msgAskMstrParents";
	/** Localization key for detailed message asking whether to add 
	 * masters' parents. */
	private final static String MSG_ASK_MASTER_PARENTS_DETAIL = "com.solneno.cadpdm.gui.OperationCollectionDialog.msgAskMstrParentsDtl";
	/** Localization key for generic dialog message. */
	public final static String MSG_DIALOG = "com.solneno.cadpdm.gui.OperationCollectionDialog.msgDialog";
	/** Localization key for message informing that column values are
	 * being calculated */
	public final static String MSG_FINDING_COLUMN_VALUES = "com.solneno.cadpdm.gui.OperationCollectionDialog.msgFindingColumnValues";	
	/** Localization key for generic dialog text shown during a refresh.
	 */
	public final static String MSG_DO_REFRESH = "com.solneno.cadpdm.gui.OperationCollectionDialog.msgDoRefresh";
	/** Localization key for generic dialog text shown while finding parents.
	 */
	public final static String MSG_DO_FIND_PARENTS = "com.solneno.cadpdm.gui.OperationCollectionDialog.msgDoFindParents";
	/** Localization key for Continue label for Alert window.*/
	private final static String MSG_CONTINUE = "com.solneno.cadpdm.gui.OperationCollectionDialog.msgContinue";
	/** Localization key for Cancel label for Alert window.*/
	private final static String MSG_CANCEL = "com.solneno.cadpdm.gui.OperationCollectionDialog.msgCancel";

	/** Specifies whether buttons are equal sized. */
	protected boolean _equalBtns = true;
	/** Table displaying operations. */
	protected JTreeTable _table = null;
	/** Continue button. */
	protected JButton _contBtn = null;
	/** Button margins. */
	private static Insets _btnMargin = new Insets(2,2,2,2);
	
	/** Listener for table selection. */
	private ListSelectionListener _tableListSelectListner = null;
	
	/** DialogEventListener objects. */
	protected List<DialogEventListener> _dialogEventListeners = null;

	/** Map for available search types based on 
	 * OperationHandler implementation (PDM). */
	protected Map<String,String> _searchTypeMap = null;
	
	/**
	 * Creates a new OperationCollectionDialog object. Used
	 * by subclasses.
	 * 
	 * @param title Dialog title.
	 * @param modal Specifies whether the dialog is modal.
	 */
	public OperationCollectionDialog(String title, boolean modal) {
		super(title);
		Config cfg = ServiceManagerHolder.get().getConfig();
		// Background operations use a separate thread unless the configuration asks for work on
		// the event queue.
		GUIUtil.setSeparateThread(! cfg.getRunOnEventQueue());
	}
	
	/**
	 * Returns OperationCollectionModel.
	 * 
	 * @return <code>OperationCollectionModel</code>.
	 */
	public abstract OperationCollectionModel getOperationCollectionModel();
	/**
	 * Callback which listens for table row selection events.
	 * 
	 * @param selectionExists Specifies whether any rows are selected in the
	 * table.
	 */
	public void tableRowSelected(boolean selectionExists) {
	}
	
	/**
	 * Marks <code>OperationElement</code> as the an operand
	 * in operation(transaction).
	 * 
	 * @param elem <code>OperationElement</code> element to be marked
	 * as an operand.
	 * @param operand <code>boolean</code> Specifies whether the 
	 *             <b>elem</b> is an operand.
	 */
	public void selectOperand(OperationElement elem, boolean operand) {
		elem.setOperand(operand);
	}
	
	/**
	 * Returns the table used for this dialog.
	 * Used only for retrieving rows.
	 * 
	 * @return <code>JTreeTable</code>.
	 */
	public JTreeTable getTable() {
		return _table;
	}
	
	/**
	 * Returns OperationElement at <b>row</b> specified.
	 * 
	 * @param row <code>int</code> row number at which OperationElement
	 * is requested.
	 * @return <code>Object</code> OperationElement at a given row.
	 */
	public Object getOperationElementAt(int row) {
		Object result = null;
		OperationCollectionModel model = getOperationCollectionModel();
		// In tree view, rows map through tree paths, so collapsed nodes change which element a row
		// index names.
		if (model.isTreeVisible()) {
			Object node = _table.getTree().getPathForRow(row).getLastPathComponent();
			result = getOperationCollectionModel().getOperationElementFromNode(node);
		} else {
			result = model.getOperationElementAt(_table.convertRowIndexToModel(row));
		}
		return result;
	}
	
	/**
	 * Returns JTreeTable component. Should be used only by subclasses
	 * to create the table. Component should be included into layout
	 * by subclasses.
	 * 
	 * @return <code>Component</code>.
	 */
	protected Component createTable() {
		return createTable(false);
	}
	
	/**
     * Returns JTreeTable component. Should be used only by subclasses
     * to create the table. Component should be included into layout
     * by subclasses.
     * 
     * @param enableSorter boolean to indicate whether the table columns
     * should be sortable.
     * @return <code>Component</code>.
     */
	protected Component createTable(boolean enableSorter) {
		Config cfg = ServiceManagerHolder.get().getConfig();
		// The table can be created only once; call removeTable before creating it again.
		if (_table != null) {
			throw new ProgrammerException("Table exists");
		}
		OperationCollectionModel ocm = getOperationCollectionModel();
		_table = new JTreeTable(ocm,
		      ocm.getTableColumnModel(), enableSorter);
		_table.setRootVisible(false);
		_table.setShowsRootHandles(true);
		_table.setShowHorizontalLines(cfg.getShowHorizontalLines());
		_table.setShowVerticalLines(cfg.getShowVerticalLines());
		_table.getTableHeader().setReorderingAllowed(cfg.getReorderColumns());
		_table.getTree().setCellRenderer(createCADRelationTreeCellRenderer());
        // Sorting is turned off here even when enableSorter is true; updateWindow reapplies the
        // sorter in flat view.
        _table.disableColumnsSortability();
		
		JScrollPane sp = new JScrollPane();
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		_table.setPreferredScrollableViewportSize(new Dimension(_table.getPreferredSize()));
		sp.getViewport().add(_table);
		
		ListSelectionModel lsm = _table.getSelectionModel();
		
		_tableListSelectListner = new ListSelectionListener() {
			@SuppressWarnings("synthetic-access")
			public void valueChanged(ListSelectionEvent e) {
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// The row callback fires only once a selection gesture settles, though the cursor
				// is set on every event.
				if (!e.getValueIsAdjusting()) {
					tableRowSelected(_table.getSelectedRowCount() > 0);
					}
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			};
		lsm.addListSelectionListener(_tableListSelectListner);

		// Clicking the dialog outside the table clears the table selection.
		addMouseListener(new MouseAdapter() {
			@SuppressWarnings("synthetic-access")
			public void mouseClicked(MouseEvent e) {
				_table.clearSelection();
				}
			});
	      
		return sp;
	}
	
	protected CADRelationTreeCellRenderer createCADRelationTreeCellRenderer() {
		return new CADRelationTreeCellRenderer();
		}
		
	/**
	 * Returns generic button area with &quot;Select All&quot; and
	 * &quot;Select None&quot; buttons.
	 * 
	 * @param title Box label.
	 * @param all Label for &quot;Select All&quot; button.
	 * @param allListener Listener for &quot;Select All&quot; button.
	 * @param none Label for &quot;Select None&quot; button.
	 * @param noneListener Listener for &quot;Select None&quot; button.
	 * @return Button area <code>JComponentBox</code>.
	 */
	protected JComponentBox createAllNoneButtons(String title, String all, ActionListener allListener,
		String none, ActionListener noneListener
	) {
		AbstractButton btn = null;
		JComponentBox box = new JComponentBox(title, _equalBtns);
		
		if (! ObjectUtil.isEmpty(all)) {
			btn = new JButton(all);
			btn.setMargin(getButtonMargin());
			if (allListener != null) {
				btn.addActionListener(allListener);
				}

			box.add(btn);
			}
		
		if (! ObjectUtil.isEmpty(none)) {
			btn = new JButton(none);
			btn.setMargin(getButtonMargin());
			if (noneListener != null) {
				btn.addActionListener(noneListener);
				}
				
			box.add(btn);
			}
			
		return box;
		}
		
	/**
	 * Returns operand button area with &quot;Select All&quot; and
	 * &quot;Select None&quot; buttons. The <b>title</b> specified should be
	 * generic, since there are separate operand buttons by categories.
	 * 
	 * @param title Box label.
	 * @param all Label for &quot;Select All&quot; button.
	 * @param none Label for &quot;Select None&quot; button.
	 * @return Button area <code>JComponentBox</code>.
	 */
	protected JComponentBox createOperandButtons(String title, String all, String none) {
		return createAllNoneButtons(title, all, new ActionListener() {
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				// Buttons act on all rows when nothing is selected, since the iterator defaults to
				// all elements.
				Iterator iter = new SelectionIterator(getTable(), true);
				while (iter.hasNext()) {
					selectOperand((OperationElement)iter.next(), true);
					}
							
				// A full data-changed event is fired so operand checkboxes repaint for every
				// affected row.
				getOperationCollectionModel().fireTableDataChanged();
				}
			}, none, new ActionListener() {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
					Iterator iter = new SelectionIterator(getTable(), true);
					while (iter.hasNext()) {
						selectOperand((OperationElement)iter.next(), false);
						}
					
					getOperationCollectionModel().fireTableDataChanged();
					}
			});
		}
		
	/**
	 * Returns <code>JComponentBox</code> for View buttons. Options
	 * are:
	 * 
	 * <ul>
	 * <li>Tree or flat view
	 * <li>Choose columns to display
	 * <li>Continue button
	 * <li>Refresh
	 * </ul>
	 * 
	 * @param title Box title.
	 * @param tree Label for Tree/Flat view button.
	 * @param columns Label for columns to display button.
	 * @param oshte Label for Continue button.
	 * @param refresh Label for Refresh button.
	 * @return View options button area <code>JComponentBox</code>. 
	 */
	protected JComponentBox createViewButtons(String title, String tree,
		String columns, String oshte, String refresh
	) {
		AbstractButton btn = null;
		JComponentBox box = new JComponentBox(title, _equalBtns);
		if (! ObjectUtil.isEmpty(tree)) {
			btn = new JToggleButton(tree);
			btn.setMargin(getButtonMargin());
			btn.setSelected(getOperationCollectionModel().isTreeVisible());
			btn.addActionListener(new ActionListener() {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
				  try {
					// Any pending cell edit is committed before the view switches; failures during
					// the switch are ignored.
					stopEditing();
					JToggleButton src = (JToggleButton)e.getSource();
					getOperationCollectionModel().setTreeVisible(src.isSelected());
				  } catch (Exception dummy) {
				  }
				}
				});
			box.add(btn);
			}
		
		// The columns button is created but never added to the box and has no listener.
		if (! ObjectUtil.isEmpty(columns)) {
			btn = new JButton(columns);
			btn.setMargin(getButtonMargin());
			}
			
		if (! ObjectUtil.isEmpty(oshte)) {
			_contBtn = new JButton(oshte);
			_contBtn.setMargin(getButtonMargin());
			_contBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doOshte();
				}
				});
				
			box.add(_contBtn);
			}
			
		if (! ObjectUtil.isEmpty(refresh)) {
			btn = new JButton(refresh);
			btn.setMargin(getButtonMargin());
			btn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doRefresh();
				}
				});
				
			box.add(btn);
			}
			
		return box;
		}
		
	/**
	 * Exits editing mode. Prevents data corruption during operations 
	 * affecting table data.
	 */
	public void stopEditing() {
		if (_table != null) {
			TableCellEditor tce = _table.getCellEditor();
			if (tce != null) {
				tce.stopCellEditing();
				}
			}
		}
	
	/**
	 * Exits editing mode. Prevents data corruption during operations 
	 * affecting table data.
	 * 
	 * @return true if a cell was being edited.
	 */
	public boolean stopEditingcells() {
		if (_table != null) {
			TableCellEditor tce = _table.getCellEditor();
			if (tce != null) {
				tce.stopCellEditing();
				return true;
				}
			}
		return false;
		}
		
	/**
	 * Exits editing mode and restores table selection. Prevents data 
	 * corruption during operations affecting table data.
	 */
	public void stopEditingAndRestoreSelection() {
		if (_table != null) {
			// The selection is captured before editing stops because committing the edit can clear
			// it; the rows are restored later on the event queue.
			int[] rows = _table.getSelectedRows();
			TableCellEditor tce = _table.getCellEditor();
			if (tce != null) {
				tce.stopCellEditing();
				if (rows.length > 0) {
					SwingUtilities.invokeLater(new Runnable() {
						@SuppressWarnings("synthetic-access")
						public void run() {
							for (int i = 0; i < rows.length; i++) {
								_table.addRowSelectionInterval(rows[i], rows[i]);
								}
							}
						});
					}
				}
			}
		}
	
	/**
	 * Exits editing mode and restores table selection. Prevents data 
	 * corruption during operations affecting table data.
	 * 
	 * @return true if a cell was being edited.
	 */
	public boolean stopEditingAndRestoreSelectioncells() {
		if (_table != null) {
			int[] rows = _table.getSelectedRows();
			TableCellEditor tce = _table.getCellEditor();
			if (tce != null) {
				tce.stopCellEditing();
				if (rows.length > 0) {
					SwingUtilities.invokeLater(new Runnable() {
						@SuppressWarnings("synthetic-access")
						public void run() {
							for (int i = 0; i < rows.length; i++) {
								_table.addRowSelectionInterval(rows[i], rows[i]);
							}
						}
					});
				}
				// Returns true whenever an editor was active, whether or not rows are restored.
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns on/off a wait animation for this dialog.
	 *
	 * @param state Determines whether to display busy state.
	 */
	public void setBusy(boolean state){
      setBusy(state, null);
	}
	
   /**
    * Turns on/off a wait animation for this dialog and disables the
    * operation monitor when no longer busy.
    *
    * @param state Determines whether to display busy state.
    * @param enableFocusTransfer Flag used to enable focus transfer,
    * passed on to the superclass.
    */
   public void setBusy(boolean state, Boolean enableFocusTransfer) {
		super.setBusy(state, enableFocusTransfer);

		//Stop progress dialog
		if( !state && !isBusy() )
			ServiceManagerHolder.get().getOperationMonitor().disable();
   }
   
	/**
	 * Expands tree path.
	 * 
	 * @param path <code>OperationElement[]</code>
	 */
	public void expandPath(OperationElement[] path) {
		OperationCollectionModel ocm = getOperationCollectionModel();
		if (ocm.isTreeVisible()) {
			TreePath tp = ocm.getTreePathFromOperationElements(path);
			getTable().getTree().expandPath(tp);
			getTable().scrollPathToVisible(tp);
			}
		}
		
	/**
	 * Runs an operation as defined in OperationCollection.
	 * 
	 * @param c OperationCollection specifying an operation to run.
	 */
	protected void doOshte(OperationCollection c) {
		stopEditing();
		setBusy(true);
		// When the collection has no interruptible operation, the Continue button is disabled and
		// nothing runs in the background.
		final InterruptibleOperation op = c.getInterruptibleOperation();
		final OperationCollection c1 = c;
		
		//Only start a new thread if an operation is defined
		ServiceManager sm = ServiceManagerHolder.get();
		final OperationMonitor om = sm.getOperationMonitor();
		final Component cpt = this;
		
		if( op == null ) {
			setEnabledContinue(false);
			sendMsgToOperationMonitior();
		}
		else{
			Runnable r = new Runnable() {
				@SuppressWarnings("synthetic-access")
				public void run() {
					try {
						om.enable(cpt);
						// A total of -1 starts the monitor without a known step count.
						om.start(MSG_DO_REFRESH, -1);

						InterruptibleOperationHelper.executeOperationWithMonitor(op, c1);
					} catch (Exception e) {
						ServiceManagerHolder.get().getAlertHandler().alert(e, null);
					}
				}
			};
			
			Runnable swingr = new Runnable() {
				@SuppressWarnings("synthetic-access")
				public void run() {
					try {
						// Continue stays enabled only while the operation reports more work; when
						// it is finished, the operation is detached from the collection so a later
						// call takes the null branch.
						if (op.hasMore()) {
							setEnabledContinue(true);
						} else {
							setEnabledContinue(false);
							c1.setInterruptibleOperation(null);
						}	
						setPSERevisionRule();
						getOperationCollectionModel().
						   handleOperationCollectionChanged(getTable());
						sendMsgToOperationMonitior();
					} catch (Exception e) {
						LogHolder.debug("Error on event dispatch thread after continue: ", e);
						LogHolder.log(Log.DEBUG, e);
					}
				}
			};
			
			try {
				// The worker runnable runs separately and the second runnable updates Swing state
				// afterwards; failures from scheduling are ignored.
				invokeOnSeparateThread(r, swingr);
			} catch (Exception e) {
			}
		}
		// Busy is cleared right after scheduling, not when the background work ends.
		setBusy(false);
	}
	
	/**
	 * Runs an operation as defined in OperationCollection.
	 */
	public void doOshte() {
		try {
			OperationCollection c = getOperationCollectionModel().getOperationCollection();
			doOshte(c);
		} catch (Exception e) {
			LogHolder.debug("Error during continue: ", e);
			LogHolder.log(Log.DEBUG, e);
		}
	}

	/**
	 * Refreshes the operation collection. Creates and starts a new thread
	 * to perform refresh.
	 */
	public void doRefresh() {
		try {
			final OperationCollectionModel ocm = getOperationCollectionModel();
			// Refresh is skipped entirely, with no busy state or selection change, when the model
			// disallows it.
			if (! ocm.isRefreshAllowed()) {
				return;
			}
			
			stopEditing();
			// Selection is cleared first because row indices become stale once the collection is
			// refreshed.
			getTable().clearSelection();
			setBusy(true);
			
			ServiceManager sm = ServiceManagerHolder.get();
			final OperationMonitor om = sm.getOperationMonitor();
			final Component cpt = this;
			Runnable r = new Runnable() {
				@SuppressWarnings("synthetic-access")
				public void run() {
					try {
						om.enable(cpt);
						om.start(MSG_DO_REFRESH, -1);

						// An open outer SOA bracket is closed and reopened so the refresh runs
						// inside a fresh bracket.
						if (SOABracketHelper.isOuterBracketOpened()) {
							SOABracketHelper.closeOuterBracket();
							SOABracketHelper.openOuterBracket();
						}
						ocm.refreshOperationCollection();
					} catch (UserInterruptException e) {
						;
					} catch (Exception e) {
						ServiceManagerHolder.get().getAlertHandler().alert(e, null);
					}
				}
			};
			
			Runnable swingr = new Runnable() {
				public void run() {
					ocm.handleOperationCollectionChanged(getTable());
					sendMsgToOperationMonitior();
				}
			};
			invokeOnSeparateThread(r, swingr);
		} catch (Exception dummy) {
			LogHolder.debug("Error during refresh: ", dummy);
			LogHolder.log(Log.DEBUG, dummy);
			return;
		} finally {
			// The finally block clears busy even when refresh is not allowed and the method
			// returns early.
			setBusy(false);
		}
	}

   /**
    * Refreshes the operation collection on the current thread.
    *
    */
   public void doRefreshNoThread() {
      try {
         final OperationCollectionModel ocm = getOperationCollectionModel();
         if (! ocm.isRefreshAllowed()) {
            return;
         }

         stopEditing();
         getTable().clearSelection();
         setBusy(true);
         // Runs on the calling thread; busy is cleared even if refresh throws.
         try {
            ocm.refreshOperationCollection();
		    ocm.handleOperationCollectionChanged(getTable());
         } finally {
		    setBusy(false);
         }
         sendMsgToOperationMonitior();
      } catch (Exception dummy) {
         LogHolder.debug("Error during refresh: ", dummy);
         LogHolder.log(Log.DEBUG, dummy);
      }

   }
	
	/**
	 * Sets Continue button state.
	 * 
	 * @param state Continue button state.
	 */
	public void setEnabledContinue(boolean state) {
		if (_contBtn != null) {
			_contBtn.setEnabled(state);
			}
		}
		
	/**
	 * Returns Collection of selected elements.
	 * 
	 * @param defaultAll Specifies whether all elements are selected by default.
	 * @return <code>Collection</code> of selected elements.
	 */
	public Collection getSelectedElements(boolean defaultAll) {
		// Returns null, not an empty collection, when the iterator yields nothing.
		Collection result = null;
		Iterator iter = new SelectionIterator(getTable(), defaultAll);
		while (iter.hasNext()) {
			if (result == null) {
				result = new ArrayList();
				}
			
			result.add(iter.next());
			}
			
		return result;
		}
		
	/**
	 * Adds to table selection elements.
	 * 
	 * @param elements <code>Collection</code> of OperationElements to 
	 * be selected.
	 */
	public void addToSelection(Collection elements) {
		// Elements are copied into a hash set so each row lookup is constant time; a null argument
		// throws.
		Set s = new HashSet(elements.size());
		s.addAll(elements);
		JTable tbl = getTable();
		OperationCollectionModel ocm = getOperationCollectionModel();
		int n = tbl.getRowCount();
		if (ocm.isTreeVisible()) {
			for (int i = 0; i < n; i++) {
		      Object node = getTable().getTree().getPathForRow(i).getLastPathComponent();
		      Object elemObj = getOperationCollectionModel().getOperationElementFromNode(node);
				if (elemObj != null && s.contains(elemObj)) {
					tbl.addRowSelectionInterval(i, i);
					}
				}
		   }
		else {
		  for (int i = 0; i < n; i++) {
			 // In flat view, view row indices are converted to model indices because the table may
			 // be sorted.
			 int modelrowindex = getTable().convertRowIndexToModel(i);
			 Object elemObj = getOperationCollectionModel().getOperationElementAt(modelrowindex);
					if (elemObj != null && s.contains(elemObj)) {
					tbl.addRowSelectionInterval(i, i);
					}
		  }								
		}
	}
	
	/**
	 * Expands and selects the row following the given element.
	 * 
	 * @param folder <code>OperationElement</code> to be looked up.
	 */
	public void addToSelection(OperationElement folder) {
		JTable tbl = getTable();
		OperationCollectionModel ocm = getOperationCollectionModel();
		int n = tbl.getRowCount();
			// Uses tree paths regardless of view mode, and selects and expands the row just after
			// each match; a match on the last row selects nothing.
			for (int i = 0; i < n; i++) {
		      Object node = getTable().getTree().getPathForRow(i).getLastPathComponent();
		      OperationElement elemObj = getOperationCollectionModel().getOperationElementFromNode(node);
				if (elemObj != null && elemObj.equals(folder) && i + 1 < tbl.getRowCount()) {
					getTable().getTree().expandRow(i+1);
					tbl.setRowSelectionInterval(i+1, i+1);
					}
				}
		}
	
	/**
	 * Adds to table selection elements. Defers to event dispatch,
	 * to ensure that the selection is not cleared by another
	 * event for instance due to addRowSelectionInterval called
	 * during Table.setValueAt by Swing classes.
	 * 
	 * @param elements <code>Collection</code> of <code>OperationElement</code>
	 * to be selected.
	 */
	public void addToSelectionLater(final Collection elements) {
		Runnable r = new Runnable() {
			public void run() {
				ListSelectionModel lsm = null;
				boolean originalValue = false;
				try {
					lsm = getTable().getSelectionModel();
					originalValue = lsm.getValueIsAdjusting();
					// Marks the selection as adjusting so the row listener does not fire for every
					// added row; if adding throws, the original flag is not restored.
					lsm.setValueIsAdjusting(true);
					addToSelection(elements);
					lsm.setValueIsAdjusting(originalValue);
				} catch (Exception e) {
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
	 * Finds master/model parents of selected operand elements
	 * and adds them to the selection. Could also be used for finding 
	 * used-by parents of non-operand masters that are not part of the
	 * collection.
	 * 
	 * @param fromCAD Indicates direction.
	 * @param add Approval indicator.
	 * @param f Optional filter
	 * @param modelIter Optional iterator over elements; the table selection
	 * is used if null.
	 * @return <code>Collection</code> of master/used-by parents added to 
	 * the selection.  Null, if no parents added.
	 * @throws CADPDMException
	 * @throws UserCancelException
	 * @throws UserPauseException
	 */
	public Collection addMasterParentsToSelection(boolean fromCAD, Approval add,
	   OperationElementSimpleFilter f, Iterator modelIter) 
	      throws CADPDMException, UserCancelException, UserPauseException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		//If auto no, then exit
		if (add.isNever()) {
			return null;
			}
		
		CADOperationHandler cad = sm.getCADOperationHandler();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		
		//Get missing masters
		OperationCollection c = getOperationCollectionModel().getOperationCollection();
		Collection masters = new HashSet();
		Set selected = new HashSet();
		Set selectedCadId = new HashSet();
		// Without a caller-supplied iterator, every element is taken when nothing is selected,
		// because the selection iterator is built with defaultAll true.
		Iterator iter = (modelIter != null) ? modelIter : new SelectionIterator(getTable(), true);
		iter = IteratorHelper.newNoMissingIterator(iter, c);
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			selected.add(elem);
			selectedCadId.add(elem.getCADIdentifier());
			OperationElement master = c.getMaster(elem);
			// hierarchical structure for swim processing
			boolean allConfMaster = false;
			if (sm.isSwim()) {
				SWCollectionHelper helper = 
					((SWSourceCollection)c).getSWCollectionHelper();
				allConfMaster = helper.hasMasterConfOnly(elem);
			}
			//Add the master if it differs from the element or has master
			//parents, unless the element only has master configurations
			if ((master != elem || (fromCAD && cad.hasMasterParents(master)) ||
				(! fromCAD && pdm.hasMasterParents(master))) &&
				! allConfMaster)
			{
				masters.add(master);
				}
			}
			
		boolean doAdd = false;
		//If masters missing
		if (masters.size() > 0) {
			//If are to prompt the user for approval to add
			if (add.isPrompt()) {
			    // The user is asked only when adding masters would pull in something not already
			    // selected; otherwise doAdd stays false and nothing is added.
			    boolean promptUser = canPromptUserToIncludeNonMaster(c, masters, selectedCadId);
				if (promptUser) {
					AlertHandler ah = sm.getAlertHandler();
					String[] lbl = {
						LBL_DO_ADD_MASTER, 
						LBL_DONT_ADD_MASTER, 
						LBL_CANCEL_ADD_MASTER
						};
		
					MessagePrinter mp = new ListPrinter(MSG_ASK_MASTER_PARENTS_DETAIL,
						masters, new String[] {LBL_COLUMN_MODEL}
						);
							
					// Button index 0 means add and index 1 means don't add; index 2 or -1 (dialog
					// closed) cancels the whole operation with UserCancelException.
					int b = ah.confirm(AlertHandler.INFO, MSG_ASK_MASTER_PARENTS, mp, lbl);
		
					if (b == 0) {
						doAdd = true;
						}
					else if (b == 2 || b == -1) {
						throw new UserCancelException();
						}
					}
				}
			//If no approval required, then add the parents
			else {
				doAdd = true;
				}
		}

		if (! doAdd) {
			return null;
			}
			
		//Find masters of masters
		OperationMonitor om = sm.getOperationMonitor();
		om.enable(this);
		om.start(MSG_DO_FIND_PARENTS, -1);
		// The CAD identifiers present before synchronization are recorded so that the elements it
		// adds can be told apart afterwards.
		Collection oldCollection = new ArrayList();
		iter = c.getIterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			oldCollection.add(elem.getCADIdentifier());
			}
			
		boolean updateNeeded = false;
		SynchronizationHandler sh = sm.getSynchronizationHandler();
		// The synchronization calls may change the interruptible limit flag, so its earlier value
		// is restored in finally even if they throw.
		boolean limitEnabled = InterruptibleOperationHelper.isLimitEnabled();
		try {
			if (fromCAD) {
				updateNeeded = sh.addMasterParentsFromCAD(f, c, masters, true);
				}
			else {
				updateNeeded = sh.addMasterParentsFromPDM(f, c, masters, true);
				}
			}
		finally {
			InterruptibleOperationHelper.setLimitEnabled(limitEnabled);
			}
		
		//If the collection has been updated
		if (updateNeeded) {
			iter = c.getIterator();
			ArrayList newElements = new ArrayList();
			while (iter.hasNext()) {
				OperationElement elem = (OperationElement)iter.next();
				// Only elements whose identifier was absent before get create, description and
				// property values populated.
				if (! oldCollection.contains(elem.getCADIdentifier())) {
					newElements.add(elem);
					}
				}
				
			OperationElement[] elems = new OperationElement[newElements.size()];
			elems = (OperationElement[]) newElements.toArray(elems);
			ServiceManagerHolder.get().getPDMOperationHandler().populateCreateDescPropValues(elems, null);
			
			getOperationCollectionModel().handleOperationCollectionChanged(getTable());
			}
		
		// Each master and all its used-by ancestors inside the collection are added to the
		// returned set, which already holds the originally iterated elements.
		UsedByHelper h = new UsedByHelper(c, true);
		iter = masters.iterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			collectMasterAndMasterParents(c, elem, h, selected);
			}
		
		return selected;
		}
     
    /**
     * Returns true when any master is not in the selected identifiers, or when copying the masters
     * into a scratch check-in collection and adding their non-masters yields a non-master that is
     * not selected.
     */
    private boolean canPromptUserToIncludeNonMaster(OperationCollection c, Collection masters, Collection selected) throws CADPDMException, 
        UserCancelException 
    {
        boolean promptUser = false;
        ServiceManager sm = ServiceManagerHolder.get();
        //determine whether need to prompt the user to include non master
        Iterator iter1 = masters.iterator();
        while (iter1.hasNext()) {
            OperationElement elem = (OperationElement)iter1.next();
            if (! selected.contains(elem.getCADIdentifier())) {
                promptUser = true;
                break;
                }
            }
        // With an empty selection set and every master already selected, no scratch collection is
        // built and false is returned.
        if ((selected.size() > 0) && ! promptUser) {
            OperationCollection oc = sm.newCheckInCollection();
            SynchronizationHandler sh = sm.getSynchronizationHandler();
            sh.copy(masters.iterator(), oc, null, true, true, false);
            Collection mastersToProcess = new ArrayList();
            Iterator iter2 = masters.iterator();
            while (iter2.hasNext()) {
                CADIdentifier cadId = ((OperationElement)iter2.next()).getCADIdentifier();
                OperationElement elem = oc.get(cadId);
                mastersToProcess.add(elem);    
                }
            sh.addNonMastersToCollection(oc, mastersToProcess);
            //now check master parents collection for any non master not selected
            Iterator elements = oc.getIterator();
            while (elements.hasNext()) {
                OperationElement elem = (OperationElement)elements.next();
                if (sm.isSwim()) {
                    // Under swim, elements that the helper always removes are ignored for the
                    // prompt decision.
                    if (SWCollectionHelper.alwaysRemove(elem)) {
                        continue;
                    }
                }
                CADIdentifier cadId = elem.getCADIdentifier();            
                if (!elem.isMaster() && !selected.contains(elem.getCADIdentifier())) {
                    promptUser = true;
                    break;
                }
            }
        }
        return promptUser;
    }

	/**
	 * Recurses through used-by links; parents not in the collection are skipped, and the set
	 * argument stops duplicates from being stored but not repeat visits to shared ancestors.
	 */
	private void collectMasterAndMasterParents(OperationCollection c, OperationElement elem,
	   UsedByHelper h, Collection elements
	) {
		elements.add(elem);
		Set s = h.getUsedBy(elem.getCADIdentifier());
		Iterator iter = s.iterator();
		while (iter.hasNext()) {
			CADIdentifier id = (CADIdentifier)iter.next();
			OperationElement parent = c.get(id);
			if (parent != null) {
				collectMasterAndMasterParents(c, parent, h, elements);
				}
			}
		}
		
	/**
	 * Removes preview data from the temporary folder and closes the dialog
	 * with OK.
	 */
	protected void okAction() {
		// preview removal from tmp folder 
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		// Locate the preview directory in the temporary folder.
		File dir = fileSanitizer.newFileLogError(FileUtil.getTemporaryDirectory(), "preview");
		// Closing proceeds only when the preview directory path can be built; otherwise
		// super.okAction is never called and the dialog stays open.
		if (dir != null){
			FileUtil.deleteDir(dir);

			try {
				LogHolder.debug("Entering OperationCollectionDialog.okAction for ", getTitle());
				super.okAction();
				// Listeners are notified only when the superclass actually accepted OK.
				if (getStatus()) {
					updateDialogEventListeners(DialogEventListener.DialogEvent.DIALOG_CLOSED_WITH_OK);
				}
			} finally {
				LogHolder.debug("Exiting OperationCollectionDialog.okAction for ", getTitle());
			}
		}
	}

	/**
	 * Removes preview data from the temporary folder and closes the dialog
	 * with Cancel.
	 */
	protected void cancelAction() {
		// preview removal from tmp folder 
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		// Locate the preview directory in the temporary folder.
     	File dir = fileSanitizer.newFileLogError(FileUtil.getTemporaryDirectory(), "preview");
		// As with OK, a failed preview path skips cancel handling entirely.
		if (dir != null){
			FileUtil.deleteDir(dir);
			try {
	    	  LogHolder.debug("Entering OperationCollectionDialog.cancelAction for ", getTitle());
			  super.cancelAction();
			  if (getCancel()) {
				 updateDialogEventListeners(
					DialogEventListener.DialogEvent.DIALOG_CLOSED_WITH_CANCEL);
			  }
			} finally {
				LogHolder.debug("Exiting OperationCollectionDialog.cancelAction for ", getTitle());
			}
		}
	}

 	/** Activates dialog.
 	 * 
 	 * @throws InterruptedException
  * @throws InvocationTargetException
 	 */
 	public boolean activate() throws InterruptedException, InvocationTargetException {
	   final String title = getTitle();
		// Swing components must be touched only on the event dispatch thread, so off that thread
		// the call re-enters itself through invokeAndWait, and exceptions thrown inside that
		// nested call are swallowed.
		if (SwingUtilities.isEventDispatchThread()) {
		  LogHolder.debug("Activating dialog ", title);
		  OperationCollection c = getOperationCollectionModel().getOperationCollection();
		  // Auto-execute runs the pending operation once before the dialog is shown, and the flag
		  // is cleared so a later activation does not run it again.
		  if (c.isAutoExecute()) {
			 doOshte();
			 c.setAutoExecute(false);
		  }
		  // Waits for any background work started by doOshte before the column values and
		  // descriptions are read from the collection.
		  joinBackgroundThread();
		  addDrawingToCfgItemID(c);			  
		  getColumnMappingValues(c);
		  populateCreateDescPropValues(c);
		  handleOperationCollectionChanged();
    	  ServiceManager sm = ServiceManagerHolder.get();
    	  OperationMonitor om = sm.getOperationMonitor();
    	  om.update(title);
      	  LogHolder.log(Log.INFO,"PERF: "+title+" Dialog Displayed");
          LogHolder.printPerfSum( title );

		  // The superclass activation comes last, so the table already reflects the collection
		  // when the dialog appears.
		  super.activate();
		  LogHolder.debug("Done activating dialog ", title);
	   }
	   else {
		  Runnable doActivate = new Runnable() {
			 public void run() {
				try {
				   activate();
				} catch( Exception e){
				   }
				}
			 };
 		
			SwingUtilities.invokeAndWait(doActivate);
			}
		// When the call was re-dispatched, this still returns the status set by the nested
		// activation, because invokeAndWait blocks until that activation finishes.
		return getStatus();
		}
		
	/**
	 * Returns button margins.
	 * 
	 * @return <code>Insets</code>.
	 */
	public static Insets getButtonMargin() {
		return _btnMargin;
		}
		
	/**
	 * Returns an OperationCollectionDialog for a given component.
	 * 
	 * @param comp Component.
	 * @return <code>OperationCollectionDialog</code>. Null if not found.
	 */
	public static OperationCollectionDialog getOperationCollectionDialog(Component comp) {
		OperationCollectionDialog result = null;
		// Walks up the parent chain; returns null if no ancestor is such a dialog.
		while (comp != null) {
			if (comp instanceof OperationCollectionDialog) {
				result = (OperationCollectionDialog)comp;
				break;
				}

			comp = comp.getParent();
			}
			
		return result;
		}

	/**
	 * Finds references to the selected item(s). Does nothing here.
	 */
	private void doWhereReferenced () {
	//	Do nothing
	}


	/**
	 * Public entry point for the Where Referenced option of swim.
	 */
	public void getWhereReferenced(){
       doWhereReferenced();
       sendMsgToOperationMonitior();
    }


	private void sendMsgToOperationMonitior() {
		String title = getTitle();
		// The monitor title is updated only under swim and only for a non-empty title.
		if(!ObjectUtil.isEmpty(title)) {
			ServiceManager sm = ServiceManagerHolder.get();
			OperationMonitor om = sm.getOperationMonitor();
			if (sm.isSwim()) {
			   om.update(title);
			}
		}
	}

	/**
	 * Purges the selected object from the repository. Does nothing here.
	 */
	private void doPurge () {
	//  Do nothing
	}

	/**
	 * public method to allow selected objects to be purged
	 * from the repository
	 */
	public void getPurged(){
		doPurge();
	}

	/**
	 * Fetches the values of all column mappings for the entire collection.
	 * 
	 * @param c OperationCollection
	 */
	public void getColumnMappingValues(final OperationCollection c){
		LogHolder.entering("getColumnMappingValues");

		LogHolder.log(Log.DEBUG, "Getting values of all Column Mappings for the entire collection");
		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		OperationMonitor om = sm.getOperationMonitor();
		om.update(OperationCollectionDialog.MSG_FINDING_COLUMN_VALUES);
		pdm.getColumnMappingValues(c);

		LogHolder.exiting("getColumnMappingValues");
	}


	public void enableOkButton(boolean enable) {
		// Do nothing
	}

	/**
	 * Pre process the Operation collection. Fill the context of the collection with
	 * create description, property panel values for new created CADIdentifier(s). 
	 *	
	 * @param c OperationCollection
	 */
	protected void populateCreateDescPropValues(OperationCollection c) {
		// Do nothing
	}
  /**
	  * Sets the PSE Revision Rule and updates the dialog as
	  * necessary. Default implementation is a noop.
	  */
   protected void setPSERevisionRule () {
	 // default implementation does nothing 
   }
	  

	
	protected void setTargetDirectory(File file) {
		// do nothing
	}

	/**
	 * Deletes the preview files found for the check-in collection.
	 * 
	 * @param c OperationCollection, expected to be a CheckInCollection.
	 */
	protected void deletePreviewData(OperationCollection c) {
		AuxFileCopier auxCopier =
		   ServiceManagerHolder.get().getAuxFileCopier();	
		
		// The cast throws ClassCastException for any collection that is not a CheckInCollection.
		CheckInCollection chkColl = (CheckInCollection) c;

		// The empty map is replaced at once by the copier's result; only the map values are
		// treated as file paths.
		Map previewFileMap = new HashMap();
		previewFileMap = auxCopier.findPreviewFiles(chkColl);
		// iterate through map and delete all preview files.
		Iterator iter = previewFileMap.entrySet().iterator();
		while ( iter.hasNext() ) {
			Map.Entry entry = (Map.Entry) iter.next();
			String pathname = (entry.getValue()).toString();
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			File file = fileSanitizer.newFileLogError(pathname);
			
			if(file != null && file.exists()) {
				file.delete();
			}
		}		

	}
	
    /**
     * generic stub to be implemented by subclasses
     */
	protected void addDrawingToCfgItemID(OperationCollection c){
	}
   
	/**
	 * Returns false as default.
	 * @return isEditingSystemField - false
	 */
	public boolean isEditingSystemField() {
		return false;
	}
	
	/**
	 * Marks every operand of the collection as a root of the operation.
	 */
	protected void setRootsOfOperation () {
		//Iterate thru Collection to get all Operands
		Iterator iter = getOperandIterator();
			
	   //For each operand
		while (iter.hasNext()) {
			//Set elem as the root of the operation
			OperationElement elem = (OperationElement)iter.next();
			elem.setRootOfOperation(true);
			}
	   }	
		
	/**
		Convenience method which returns an iterator over the
		operand(s) in the model, e.g. unrestricted iteration
		over operands (a superset of the selection iterator).
	*/
	protected Iterator getOperandIterator () {
		OperationCollection c = getOperationCollectionModel().getOperationCollection();
		return IteratorHelper.newOperandIterator(c.getIterator());
	}	
	
	/** Runs the pre-validation checks of the synchronization handler
      * on the collection.
      * 
      * @return Returns false if one or more of the pre-validation checks 
      *         fails, otherwise true 
      */
	protected boolean doPreValidationChecksOnCollection() {
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		try {
			OperationCollection c = getOperationCollectionModel().getOperationCollection();
			//Get synch handler and call preValidationChecksOnCollections()
			SynchronizationHandler sh = sm.getSynchronizationHandler();
			sh.doPreValidationChecksOnCollection(c, true);
		} catch(UserCancelException ce) {
			//Log quietly without stacktrace
			LogHolder.log(ce);
			result = false;	
		} catch(FamilyTableExpandException fte) {
			//Log quietly without stacktrace
			LogHolder.log(fte);
			result = false;	
		} catch(Exception e) {
			sm.getAlertHandler().alert(e, null);
			result = false;	
		}
		
		return result;
	}
	
	/** Repaints collection elements from elems.
	 * 
	 * @param elems <code>Collection</code> of OperationElements to repaint.
	 */
	public void repaint(Collection elems) {
	   // Returns at once for an empty collection; elements are deduplicated before the model
	   // repaints.
	   if (elems.size() == 0) {
		  return;
	   }
	   Set elemsSet = new HashSet(elems.size());
	   elemsSet.addAll(elems);
	   JTreeTable table = getTable();
	   OperationCollectionModel ocm = getOperationCollectionModel();
	   ocm.repaint(table, elemsSet);
		}
	   
	/** Removes table from dialog. */
	protected void removeTable() {
	   if (_table != null) {
		  _table.getSelectionModel().removeListSelectionListener(_tableListSelectListner);
		  // The selection listener is detached before the reference is dropped, so events from the
		  // old table no longer reach this dialog.
		  _table.removeAll();
		  _table = null;
	   }
	}
	
	/**
	 * Displays Alert window with Continue and Cancel buttons.
	 * 
	 * @return true if the Continue button is clicked, otherwise false
	 */
	public boolean displayAlert(String alertMessage) {
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		String[] buttonKeys = {rb.getString(MSG_CONTINUE), 
									   rb.getString(MSG_CANCEL)};
		int buttonIndex = sm.getAlertHandler().confirm(AlertHandler.INFO, alertMessage, buttonKeys);
		// Anything other than the first button, including a closed window, counts as cancel.
		if (buttonIndex != 0) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Loops through the list of dialog event listeners and provides them the event.
	 * @param event Dialog Event fired.
	 */	
	protected void updateDialogEventListeners(DialogEventListener.DialogEvent event) {
		if (!ObjectUtil.isEmpty(_dialogEventListeners)){
			// Listeners are called in the order they were added.
			for (int i = 0; i < _dialogEventListeners.size(); i++) {
				DialogEventListener dialogEventListener = _dialogEventListeners.get(i);
				dialogEventListener.update(event);
			}
		}
	}
	
	/**
	 * Adds the dialog event listener to the list of listeners.
	 * @param dialogEventListener <code>DialogEventListener</code> to add to list of listeners.
	 */
	protected void addDialogEventListener(DialogEventListener dialogEventListener) {
		if (_dialogEventListeners == null) {
			_dialogEventListeners = new ArrayList<DialogEventListener>();
		}
		_dialogEventListeners.add(dialogEventListener);
	}

	public void enableOrDisableOkButtonOnFolderSelection(String folderPath, boolean showAlert) {}

	public void doOpen() {}
	
	/**
	 * Exports the selected objects without a refresh of the Collection.
	 * @param partialSelection <code>boolean</code> indicating whether only
	 * part of the objects is selected.
	 */
	public void doExport(boolean partialSelection) {} 
	
	public void doOpenVersion() {}
	
	public void doLoad() {}
	
	public void getDrawings() {}
	
	public boolean isManagerDialog() {
		return false;
	}
    
   /**
    * Does PDM specific pre-processing if required.
    */
   public void doPreprocessForRMBMenu(){}   
   
   /**
    * Purges elements from the repository. Does nothing here.
    */
   private void doPurge(Collection elems) {}

   /**
    * public method for purging an element from the repository.
    * @param elems <code>Collection</code> of <code>OperationElement</code>
    * objects to purge.
    */
    public void getPurged(Collection elems){
       doPurge(elems);	
    }
    
   /**
    * Returns the internal search ID mapped to the given search type,
    * or an empty string if no search types are stored.
    * @param searchtype search option selected from the search menu 
    *						on the menubar.
    */
   protected String getSearchMenuInternalID(String searchtype){
   	// Returns an empty string when no map is stored, but null when a map exists without the key.
   	String result = "";
   	if(_searchTypeMap != null && !_searchTypeMap.isEmpty()){
	   	result = _searchTypeMap.get(searchtype);
   	}
	return result;
   }
   
   /**
    * Stores the values returned by search implementation in this
    * case PDM as values in the Map.
    * Key: Search Type used in Search Dialog.
    * Value: Search value/option returned by search implementation
    * (this case PDM).
    */  	
   protected void storeSearchTypeMap(){}
   
   /**
    * Utility method to refresh table row when <b>no</b> server call 
    * is needed, displaying the data from the registry only.
    */
	public void refreshTableRowsFromRegistryOnly(){}
	
	/**
	 * Called when the table view is switched between tree and flat view.
	 */
	public void treeViewSwitched(boolean isTreeVisible){}
	
	/**
	 * Re-applies the table sorter when the flat view is shown.
	 */	
	public void updateWindow() {
		// The sorter is applied only in flat view; tree rows keep their hierarchy order.
		if(!getOperationCollectionModel().isTreeVisible()) {  
			getTable().applySorter();
		}
	}
	
	/**
	 * Notify the table/collection models that there was a change in the collection. 
	 */
	public void handleOperationCollectionChanged() {
		  getOperationCollectionModel().handleOperationCollectionChanged(getTable());
	}
}
