package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CancelCheckOutCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.gui.CADTypeIconColumnModel;
import com.solneno.cadpdm.gui.NewVersionInCADColumnModel;
import com.solneno.cadpdm.gui.NewVersionInPDMColumnModel;
import com.solneno.cadpdm.gui.OperandColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionColumnHelper;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.iman.gui.NewItemRevisionInPDMColumnModel;
import com.solneno.cadpdm.soa.SOAReserver;
import com.solneno.cadpdm.soa.gui.FlatColumnModel;
import com.solneno.cadpdm.soa.gui.ModelAccessColumnModel;
import com.solneno.cadpdm.soa.gui.SOAOperationCollectionModel;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Modal dialog for cancelling check outs. One shared instance is kept in _dialog between the
 * static display and createDialog methods; it is cleared by the display call that created it.
 */
public class CancelDialog
   extends OperationCollectionDialog
{
   private OperationCollectionModel _model;

   private SOAReserver _reserver;

   // singleton instance
   private static CancelDialog _dialog = null;

   // a reference to the cancel column model
   private CancelColumnModel _cancelColumn;

   private static final String ICON_REFRESH = "com.solneno.ipemsoa.gui.CancelDialog.iconRef";
   private static final String TOOLTIP_REFRESH = "com.solneno.ipemsoa.gui.CancelDialog.tooltipRef";
   
   // msg keys
   private static final String MSG_CANCELCO_NO_OPERAND = "com.solneno.ipemsoa.gui.CancelDialog.msgCancelCONoOperand";
   
   /**
    * Creates a CancelDialog and a new model using the
    * given cancel check out collection.
    * 
    * @param title the title for the dialog
    * @param collection the collection to use in the model. The
    *    model is backed by this collection.
    */
   public CancelDialog(String title, CancelCheckOutCollection collection)
   {
      // The second argument is passed as true to the superclass constructor.
      super(title, true);

      // Must be created before the column models, since selectOperand and the cancel column both
      // ask it whether an element may be cancelled.
      _reserver = new SOAReserver();
      
      // create the model
      createOperationCollectionModel(collection);

      // create the dialog
      createDialog();
   }

	@Override
	public OperationCollectionModel getOperationCollectionModel()
	{
		return _model;
	}

   @Override
   public void selectOperand(OperationElement elem, boolean operand)
   {
      // Setting the operand flag is gated by the reserver, but clearing it is always allowed, so a
      // row can be unticked even when canCancel would refuse it.
      try
      {
         if (operand)
         {
            // first determine if we should allow the operand flag to be set
            if (_reserver.canCancel(elem))
            {  
               elem.setOperand(operand);
            }
         }
         else
         {
            // always allow the clearing of the operand flag
            elem.setOperand(false);
         }
      }
      catch (CADPDMException e)
      {
         // A failed check leaves the flag unchanged rather than setting it; the error is only
         // logged.
         LogHolder.debug("Error determining whether ",elem," can have its operand flag set");
         LogHolder.log(e);
      }
   }

   /**
    * Creates the column models used by the table.
    * 
    * @return the column models to use
    */
   private OperationCollectionColumnModel[] createColumnModels()
   {
      // create the cancel column model
      _cancelColumn = new CancelColumnModel();
      // _cancelColumn is kept in a field so createDialog can hand it the table and
      // getDialogComponent can return it.
      _cancelColumn.setPreferredWidth(OperationCollectionColumnHelper.getCancelCheckOutWidth());

      FlatColumnModel flatColumn = new FlatColumnModel();

      flatColumn.setPreferredSortColumn(true);
      flatColumn.setPreferredWidth(OperationCollectionColumnHelper.getObjectColumnWidth());
      // The flat column and getStandardColumns below are both passed 2.
      flatColumn.setOperation(OperationCollectionColumnModel.OP_CANCEL);

     // define the extra columns we want
      OperationCollectionColumnModel cols[] = new OperationCollectionColumnModel[]
      {
         new NewVersionInCADColumnModel(),
         new NewVersionInPDMColumnModel(),
         new NewItemRevisionInPDMColumnModel(),
         new ModelAccessColumnModel(),
         _cancelColumn,
         new CADTypeIconColumnModel(),
         flatColumn
      };

      // The cancel column sits among the extra columns, so it is built here before the model
      // exists and only gets its table once createTable has run.
      return OperationCollectionColumnHelper.getStandardColumns(OperationCollectionColumnModel.OP_CANCEL, cols);
   }

   private void createOperationCollectionModel(CancelCheckOutCollection collection)
   {
      OperationCollectionColumnModel cols[] = createColumnModels();

      _model = new SOAOperationCollectionModel(collection, cols);
   }

   private void createDialog()
   {
      ServiceManager sm = ServiceManagerHolder.get();
      ResourceBundle rb = sm.getResourceBundle();
      Config cfg = sm.getConfig();
      
      // The dialog size comes from the configured cancel check out width and height.
      setSize(cfg.getCancelCheckOutWidth(), cfg.getCancelCheckOutHeight());
      setIconImageFromResource(rb.getString("icon.minimized"));

      Container cp = getContentPane();

      cp.setLayout(new GridBagLayout());

      GridBagConstraints gbc = new GridBagConstraints();

      gbc.insets = new Insets(2, 2, 2, 2);

      int row = 0;

		// refresh
		JButton refresh = new JButton();
		// Zero margin keeps the refresh button tight around its icon.
		refresh.setMargin(new Insets(0, 0, 0, 0));
		refresh.setEnabled(true);
		refresh.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				doRefresh();
			}
		});
		ImageIcon icon =
			GUIUtil.newImageIconFromResource(
				rb.getString(ICON_REFRESH));
		refresh.setIcon(icon);
		refresh.setToolTipText(rb.getString(TOOLTIP_REFRESH));
		gbc.gridx = 0;
		// The refresh button takes row 0, anchored right, with no weight, so it does not grow when
		// the dialog is resized.
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      cp.add(refresh, gbc);

      //
      // table
      //
      gbc.gridx = 0;
      // The table takes row 1 and all spare space in both directions.
      gbc.gridy = row++;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      cp.add(createTable(), gbc);

      // now that the table is set up, give it to the cancel column model
      _cancelColumn.setTable(getTable());
      
      // standard buttons
      addStandardButtons(rb.getString("label.cancel.ok"), rb.getString("label.cancel.cancel"));
   }
   
   private CancelCheckOutCollection getCancelCheckOutCollection()
   {
   	return (CancelCheckOutCollection)_model.getOperationCollection();
   }

   /**
    * Validates the model.
    */
   @Override
   public boolean validateModel()
   {
      // Validation runs in two stages. A failed validator only stops the cancel if the user also
      // declines the confirmation, and the no-operand check runs only if the first stage passed.
      boolean result = true;

		// validate the operation collection of the model
		ServiceManager sm = ServiceManagerHolder.get();
		Validator v = sm.newValidator(getCancelCheckOutCollection());
      if ((v.validate() == false) &&
          (sm.getAlertHandler().confirmValidatorOKCancel(
								"msg.cancelco.validationerror",
								"msg.cancelco.validationwarning",
								null,
								null,
								v) == false))
      {
         result = false;
      }
      
      if (result)
      {
      	result = validateSafeToCancelCO();
      }
      
      return result;
   }

   /**
    * Validates that the user is not about to cancel the 
    * checkout for objects without specifying any operands.
    * <p>
    * In this scenario, the user has not checked the operand flag for
    * any of the elements, which means that all attached items
    * will have their CheckOut cancelled.  If this is really what the
    * user wants to do, then they have to click OK on a confirmation
    * dialog. If they make a mistake, and they don't notice that they
    * omitted to check any operands, they will lose all their 
    * check outs.
    * 
    * @return false if the cancel check out should be stopped
    */
   private boolean validateSafeToCancelCO()
   {
   	boolean result = true;
		// If no operand is ticked, the cancel applies to every attached item, so the user must
		// confirm it explicitly.
		if (_model.getOperationCollection().getSizeOperands() == 0)
		{
			ServiceManager sm = ServiceManagerHolder.get();
			AlertHandler ah = sm.getAlertHandler();
			// Returns the user's OK or Cancel choice as the result.
			result = ah.confirmOKCancel(AlertHandler.INFO,MSG_CANCELCO_NO_OPERAND);
		}
		return result;
   }

   /**
    * Handles all aspects of the cancel column in a CancelDialog. This
    * includes rendering the column header and the cells corresponding to the
    * column.
    */
   private class CancelColumnModel extends OperandColumnModel
   {

      // i18n keys
      private static final String LABEL_TITLE = "com.solneno.ipemsoa.gui.CancelDialog.CancelColumnModel.lblTitle";
      private static final String ICON_TITLE = "com.solneno.ipemsoa.gui.CancelDialog.CancelColumnModel.iconTitle";
      private static final String TOOLTIP_ENABLED = "com.solneno.ipemsoa.gui.CancelDialog.CancelColumnModel.tooltipEnabled";
      private static final String TOOLTIP_DISABLED = "com.solneno.ipemsoa.gui.CancelDialog.CancelColumnModel.tooltipDisabled";
      private static final String TOOLTIP_HEADER_CHECKBOX = "com.solneno.ipemsoa.gui.CancelDialog.CancelColumnModel.tooltipHeaderCheckBox";

      /**
       * Constructor
       */
      private CancelColumnModel()
      {
         super(
            ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
            GUIUtil.newImageIconFromResource(ServiceManagerHolder.get().getResourceBundle().getString(ICON_TITLE)));

         // set the tool tip text
         ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

         String ttEnabled = rb.getString(TOOLTIP_ENABLED);
         String ttDisabled = rb.getString(TOOLTIP_DISABLED);

         // An empty tooltip string from the bundle is turned into null for the enabled and
         // disabled tooltips.
         if (ObjectUtil.isEmpty(ttEnabled))
         {
            ttEnabled = null;
         }
         if (ObjectUtil.isEmpty(ttDisabled))
         {
            ttDisabled = null;
         }
         setToolTipText(ttEnabled, ttDisabled);

         // set the header tool tip text
         setHeaderCheckBoxToolTipText(
            rb.getString(TOOLTIP_HEADER_CHECKBOX));
      }

      /**
       * Gives the effect of disabling the checkBox for certain objects.
       */
      @Override
      protected boolean isCellEditableByElement(OperationElement elem)
      {
         // If canCancel throws, the exception is swallowed and the cell stays non-editable, so an
         // error never allows editing.
         boolean result = false;
         try
         {
            result = _reserver.canCancel(elem);
         }
         catch (CADPDMException e)
         {
         }

         return result;
      }
   }

   /**
    * Static method for displaying the dialog.
    * 
    * @param title the title of the dialog
    * @param collection the collection of elements
    * 
    * @return true if the OK button was pressed, false otherwise
    * 
    * @throws InterruptedException if this thread is interrupted
    * @throws InvocationTargetException if an exception is thrown while
    *         running in a separate thread OTHER than the AWT thread
    */
   public static boolean display(String title, final CancelCheckOutCollection collection)
      throws InterruptedException, InvocationTargetException
   {
      // Off the event dispatch thread, this method calls itself on that thread through
      // invokeAndWait. That inner call shows the dialog, and this outer call then disposes it and
      // clears the singleton.
      boolean result = false;
      boolean created = false;

      // The dialog is built only if no instance exists yet. A dialog created by an outer
      // off-thread call is reused by its inner on-thread call.
      if (_dialog == null)
      {
         createDialog(title, collection);
         created = true;
      }

      // On the event dispatch thread the dialog is shown directly and is disposed here only if
      // this call created it.
      if (SwingUtilities.isEventDispatchThread())
      {
         // in AWT thread, call addRelatedWindowAndRaise here
         GUIUtil.addRelatedWindowAndRaise(_dialog);

         _dialog.activate();
         result = _dialog.getStatus();
         if (created)
         {
            GUIUtil.removeRelatedWindow(_dialog);
            _dialog.dispose();
            _dialog = null;
         }
      }
      else
      {
         // a wrapper for the dialog display
         Runnable doDisplay = new Runnable()
         {
            @Override
            public void run()
            {
               try
               {
                  // Exceptions on the event dispatch thread are only logged, so the outer call
                  // still reads the status of whatever dialog _dialog holds.
                  CancelDialog.display(title, collection);
               }
               catch (Exception e)
               {
                  LogHolder.log(e);
               }
            }
         };

         SwingUtilities.invokeAndWait(doDisplay);

         result = _dialog.getStatus();

         // dispose of the dialog
         GUIUtil.removeRelatedWindow(_dialog);
         // Clearing _dialog after dispose makes the next off-thread display build a fresh dialog.
         _dialog.dispose();
         _dialog = null;
         if (result == true)
         {
            // dump the perf info, and reset
	    LogHolder.log(Log.INFO, "PERF: Ok Clicked to Cancel CheckOut");
	    // After an OK, a performance log entry is written and perf summing is started.
	    LogHolder.beginPerfSum();
         }
      }

      return result;
   }

   @Override
   public Object getDialogComponent(String key)
   {
      Object result = null;

      // "COLUMN_CANCEL_CHECKOUT" is the only recognised key; any other key returns null.
      switch (key)
      {
         case "COLUMN_CANCEL_CHECKOUT" :
            result = _cancelColumn;
            break;
      }
      return result;
   }

   /**
    * Synchronized on the class with a second null check, so concurrent callers create at most one
    * instance.
    */
   private static synchronized void createDialog(
      String title,
      CancelCheckOutCollection collection)
   {
      // check again because we asynchronously wait for the lock
      if (_dialog==null)
      {
         _dialog = new CancelDialog(title, collection);
         GUIUtil.center(_dialog);
      }
   }


}
