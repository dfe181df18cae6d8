/*
 * Shows the reservation (check-out) history of one operation element's existing dataset in a modal
 * Swing dialog, as a read-only five-column table under a label and above a Close button. The
 * static display methods store the element in a shared static field and then construct the dialog.
 * The constructor builds the panel, queries the reservation service and fills the table model. The
 * methods then notify the operation monitor and activate the dialog. getCheckoutHistoryCount runs
 * the same service query on its own and returns only the event count.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.services.strong.core.ReservationService;
import com.teamcenter.services.strong.core._2006_03.Reservation;
import com.teamcenter.soa.client.model.ModelObject;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.IconHelper;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * This object encapsulates a history table in a dialog that is attached to a frame or a
 * dialog.
 */
public class SOACheckOutHistoryDialog extends AbstractDialog
{
	/**
	 * Both gaps are 2 pixels and are used for every inset and for the button grid spacing.
	 */
	private static final int HGAP = 2;
	private static final int VGAP = 2;
	
	/**
	 * Each key is resolved through the service manager's resource bundle. This one names the icon
	 * image, and the rest hold localized texts for the title, the Close button and the five column
	 * headers.
	 */
	private static final String ICON_MINIMIZED = "com.solneno.cadpdm.soa.gui.SOACheckOutHistoryDialog.iconMin";	

	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.SOACheckOutHistoryDialog.lblTitle";
	private static final String LABEL_CLOSE = "com.solneno.cadpdm.soa.gui.SOACheckOutHistoryDialog.lblClose";	
	private static final String LABEL_DATE_TIME = "com.solneno.cadpdm.soa.gui.SOACheckOutHistoryDialog.lblDateTime";	
	private static final String LABEL_USER = "com.solneno.cadpdm.soa.gui.SOACheckOutHistoryDialog.lblUser";	
	private static final String LABEL_ACTIVITY = "com.solneno.cadpdm.soa.gui.SOACheckOutHistoryDialog.lblActivity";	
	private static final String LABEL_CHANGE_ID = "com.solneno.cadpdm.soa.gui.SOACheckOutHistoryDialog.lblChangeId";	
	private static final String LABEL_COMMENTS = "com.solneno.cadpdm.soa.gui.SOACheckOutHistoryDialog.lblComments";	

	private static final String MSG_DIALOG = "com.solneno.cadpdm.soa.gui.SOACheckOutHistoryDialog.msgDialog";	


	private JPanel _historyPanel = null;
	TableModel  _historyTableDataModel = null;
	private JTable _historytable = null;
	private JLabel _itemLabel = null;    
	/**
	 * Static state shared between displayDialog and construction. elem must be set before any
	 * constructor runs, because createHistoryPanel reads it. _dialog holds the latest instance so
	 * that sendMsgToOperationMonitior can read its title.
	 */
	static private OperationElement elem = null;
	/**
	 * Overwritten by every getCheckoutHistoryCount call.
	 */
	static private int _historyCount = 0;
	static private SOACheckOutHistoryDialog _dialog = null;
	
	public SOACheckOutHistoryDialog()
	{		
		super(ServiceManagerHolder.get().getResourceBundle().
				getString(LABEL_TITLE));
		createDialog();
	}
	
	/**
	 * Modal, owned by a dialog; both owned variants are built by displayDialog after elem is set.
	 */
	public SOACheckOutHistoryDialog(Dialog owner)
	{
		super(owner,
			  ServiceManagerHolder.get().getResourceBundle().
			    getString(LABEL_TITLE),
			  true);//modal
		createDialog();
	}
	
	public SOACheckOutHistoryDialog(Frame owner)
	{
		super(owner,
			  ServiceManagerHolder.get().getResourceBundle().
			    getString(LABEL_TITLE),
			  true);//modal
		createDialog();
	}
	
	/**
	 * Create GUI objects for this dialog.
	 */
	private void createDialog()
	{
		// The fixed size is set before GUIUtil.center runs at the end, so centering uses 800x200.
		setSize(800, 200);

		//Set icons
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		setIconImageFromResource(rb.getString(ICON_MINIMIZED));

		//Create the content pane
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		// Insets take top, left, bottom, right, so HGAP pads top and bottom and VGAP pads left and
		// right.
		gbc.insets = new Insets(HGAP, VGAP, HGAP, VGAP);
        
		// The history panel goes in row 0; the buttons go in row 1 through gbc.gridy++ below.
		int row = 0;
		_historyPanel = (JPanel)createHistoryPanel();
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		// Weights of 1 give the history panel all extra space, so resizing grows the table, while
		// the button row keeps its natural size with weights of 0.
		gbc.weightx = 1;
		gbc.weighty = 1;
		cp.add(_historyPanel, gbc);
		      
        
		//Create a area for the buttons
		JPanel btns = new JPanel(new GridLayout(1, 0, HGAP, VGAP));
		
		//Close Button
		JButton close = new JButton(rb.getString(LABEL_CLOSE));
		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelAction();
			}
  });
	
	
	btns.add(close);
	
	gbc.gridx = 0;
	gbc.gridy++;
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.fill = GridBagConstraints.NONE;
	gbc.weightx = 0;
	gbc.weighty = 0;
	cp.add(btns, gbc);

	//Center the dialog with its primary owner.
	GUIUtil.center(this);
	}
	
	public static boolean display(Dialog owner,
								   OperationElement c)
	{
		return displayDialog(owner, c);
	}
	
	public static boolean display(Frame owner, 
							               OperationElement c)
	{
		return displayDialog(owner, c);
	}
	
	/**
	 * Chooses the constructor by the owner's runtime type: null gives an unowned dialog, and any
	 * type other than Dialog or Frame throws ProgrammerException before anything is shown. result
	 * starts as true and is returned unchanged if notifying or activating throws, because the
	 * exception is only logged.
	 */
	private static boolean displayDialog(Object owner, 
								         OperationElement c)
	{
		boolean result = true;
		// Must precede construction, since the constructor reads elem through createHistoryPanel.
		elem = c;
		if(owner == null)
  {
		_dialog = new SOACheckOutHistoryDialog();
	}
	else if(owner instanceof Dialog)
  {
		_dialog = new SOACheckOutHistoryDialog((Dialog)owner);
	}
	else if(owner instanceof Frame)
  {
		_dialog = new SOACheckOutHistoryDialog((Frame)owner);
	}
	else
  {
		throw new ProgrammerException("owner must be a Dialog or Frame");
	}
	try
	{ 
		// Runs after _dialog is assigned, because it reads the new dialog's title.
		sendMsgToOperationMonitior();
   //display dialog
		result = _dialog.activate();
	}
	catch(Exception e)
	{
		LogHolder.log(e);
	}
		
		return result;
	}
	
	private JComponent createHistoryPanel()
	{
  JPanel p = new JPanel(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.insets = new Insets(HGAP, VGAP, HGAP, VGAP);
	/////////Create the item label/////////
	_itemLabel = new JLabel();		
	// The label text and icon both come from the element's CAD identifier.
	String itemName = elem.getCADIdentifier().getCADName();
	Icon icon = IconHelper.getIcon(elem.getCADIdentifier());
	_itemLabel.setIcon(icon);
	_itemLabel.setText(itemName);
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.weightx = 1;
	gbc.weighty = 0;
	p.add(_itemLabel, gbc);
  
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.weightx = 1;
	gbc.weighty = 1;
	p.add(createHistoryTable(), gbc);

	return p;
}
	
/**
 * Wraps the element's existing dataset in a one-slot array for the reservation history query. If
 * the dataset lookup throws CADPDMException, the trace is printed and the slot stays null for the
 * query. The model is sized from the response before the table is built, and is filled at the end.
 */
protected Component createHistoryTable()
{
  SOAServiceManager ssm =
	    SOAServiceManagerHolder.get();
	ReservationService rs = ssm.getReservationService();
	ModelObject[] history = new ModelObject[1];
	try{
	history[0] = SOADatasetHelper.getExistingDataset(elem);
	}catch(CADPDMException e){e.printStackTrace();}
  Reservation.GetReservationHistoryResponse gs = rs.getReservationHistory(history);
	int rowcount = 0;
	// Only the first history counts: for example, one history with 3 events gives 3 rows, and an
	// empty histories array gives 0 rows.
	if(gs.histories.length > 0)rowcount = gs.histories[0].events.length;
	_historyTableDataModel = new HistoryTableModel( rowcount );
	_historytable = new JTable( _historyTableDataModel );
	_historytable.updateUI();
	_historytable.setShowHorizontalLines (true );
	_historytable.setShowVerticalLines (true );
	_historytable.getTableHeader().setReorderingAllowed ( false );
  //Disable selection
	_historytable.setRowSelectionAllowed ( false );
	_historytable.setColumnSelectionAllowed ( false );

 _historytable.setBorder (null );
  JScrollPane sp = new JScrollPane();
	sp.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );
	sp.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED  );
	// The viewport's preferred size is the table's own preferred size at this point. Its height
	// follows from the fixed row count, even though the cells are filled later.
	_historytable.setPreferredScrollableViewportSize (
		new Dimension((int)_historytable.getPreferredSize().getWidth(),
                  (int)_historytable.getPreferredSize().getHeight()
                  )
            );
  _historytable.doLayout();
	sp.getViewport().add(_historytable );
	sp.setBorder (null );

       
    // Filling after layout is enough because the model's row count is already final; only cell
    // values change.
    populateHistoryTable(gs);
	return sp;
}	

/**
 * Copies the five fields of each event into the matching row, in column order date/time, user,
 * activity, change id and comment. This order must match the headers array in HistoryTableModel.
 * With elem null it writes empty strings into every cell instead.
 */
private void populateHistoryTable(Reservation.GetReservationHistoryResponse gs)  
{
	if(elem == null)
	{
		for(int i = 0; i < _historyTableDataModel.getRowCount(); 
			 			   ++i)
		{
		  
			_historyTableDataModel.setValueAt("", i, 0);
			_historyTableDataModel.setValueAt("", i, 1);
			_historyTableDataModel.setValueAt("", i, 2);
			_historyTableDataModel.setValueAt("", i, 3);
            _historyTableDataModel.setValueAt("", i, 4);
				
		}
		_historytable.repaint();				 	
		return;
	}
	// With no histories the model has 0 rows, so there is nothing to fill.
	if(gs.histories.length < 1) return;
	for(int i = 0; i < gs.histories[0].events.length;
	    			   ++i)
	{
		  
		   String date = gs.histories[0].events[i].dateTime;
		  
		   _historyTableDataModel.setValueAt(date, i, 0);
		   String user = gs.histories[0].events[i].user;
		   _historyTableDataModel.setValueAt(user, i, 1);
		   String activity = gs.histories[0].events[i].activity;
		   _historyTableDataModel.setValueAt(activity, i, 2);
		   String changeId = gs.histories[0].events[i].changeId;
		   _historyTableDataModel.setValueAt(changeId, i, 3);
           String comments = gs.histories[0].events[i].comment;
           _historyTableDataModel.setValueAt(comments, i, 4);
        
	}
	_historytable.repaint();				 	
}
	 
 /**
  * A sparse table model that keeps cells in a Hashtable keyed by Point(row, column). Point
  * compares by value, so a new Point built in getValueAt finds the entry stored by setValueAt. The
  * row count is fixed when the model is built, and there are always 5 columns.
  */
 private class HistoryTableModel extends AbstractTableModel 
 {
   private Hashtable lookup;
   private final int rows;
   private final int cols = 5;
	 private final String[] headers;
			 
   public HistoryTableModel(int rowCount) {
		
     //Get the localized header strings	 
   ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
   String dateTime = rb.getString(LABEL_DATE_TIME);
   String user = rb.getString(LABEL_USER);
   String activity = rb.getString(LABEL_ACTIVITY);
   String changeId = rb.getString(LABEL_CHANGE_ID);
   String comments = rb.getString(LABEL_COMMENTS);
   rows = rowCount;
   lookup = new Hashtable();
   headers = new String[] {dateTime, user, activity, changeId, comments};
  }
   public int getColumnCount() 
   {
		return(cols);
    }
   public int getRowCount() 
   {
		return(rows);
    }
   public String getColumnName(int column) 
   {
		// Header order must match the column indices used by populateHistoryTable.
		return headers[column];
    }
   public Object getValueAt(int row, int col) 
   {
		// A cell that was never set returns null and shows blank.
		return(lookup.get(new Point(row, col)));
    }

   /**
    * Writes at or beyond the row or column count are silently dropped: with 5 rows, row 5 is
    * ignored. Hashtable rejects null values, so a null event field makes put throw
    * NullPointerException.
    */
   public void setValueAt(Object value, 
						   int row, int column)
   {
	if (rows >= 0)  
	{
		if(row < rows && column < cols)
		lookup.put(new Point(row,column), value);
	} 
	else  
	{
		throw new IllegalArgumentException("Invalid row/column setting");
    }
  }
}

 /**
  * The parameter shadows the static elem, so this does not affect a dialog's element. The count is
  * reset to 0 first, so an empty histories array returns 0. Otherwise it returns the event count
  * of the first history, as createHistoryTable does.
  */
 public static int getCheckoutHistoryCount(OperationElement elem)
 {
 	_historyCount = 0;
 	SOAServiceManager ssm =
	    SOAServiceManagerHolder.get();
	ReservationService rs = ssm.getReservationService();
	ModelObject[] history = new ModelObject[1];
	try{
		
	history[0] = SOADatasetHelper.getExistingDataset(elem);
	}catch(CADPDMException e){e.printStackTrace();}
    Reservation.GetReservationHistoryResponse gs = rs.getReservationHistory(history);
    if(gs.histories.length > 0) _historyCount = gs.histories[0].events.length;
	return _historyCount;
 }
 
 private static void sendMsgToOperationMonitior() {
	   ServiceManager sm = ServiceManagerHolder.get();
	   // The monitor gets the dialog title only when the service manager reports isSwim.
	   if ( sm.isSwim() ) {
	       OperationMonitor om = sm.getOperationMonitor();
	       om.update( _dialog.getTitle() );
	   }
	}
    
}
