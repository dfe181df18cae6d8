package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * A SimpleOpenDialog used for getting drawings. The workspace panel and the
 * simplified rep button are not shown.
 */
public class GetDrawingsDialog extends SimpleOpenDialog
{
  	/**
  	 * Holds the column models built in createOperationCollectionModel. Because that method is
  	 * called from the superclass constructor, this field initializer runs after it and resets the
  	 * field to null.
  	 */
  	protected OperationCollectionColumnModel[] _cols = null;

	/**
		* Static method for retrieving the dialog for this class.
		* 
		* @param title the dialog title 
		* @param c a CheckOutCollection that is the model backing the dialog
		* @param disableChangeToBOMDiff true if no BOM diff should be done
		* 
		* @return true if the OK button was pressed and the model
		*         is valid, false otherwise
		* 
		* @throws CADPDMException if an error occurs creating the dialog
		* @throws InterruptedException if this thread is interrupted in the AWT thread
		* @throws InvocationTargetException if the dialog cannot be created in the 
		*    AWT thread
		*/
		public static boolean display(
			String title,
			CheckOutCollection c,
			boolean disableChangeToBOMDiff)
			throws CADPDMException, InterruptedException, InvocationTargetException
		{
		boolean result = false;

		// A new dialog is built on every call; unlike CancelDialog, no instance is shared between
		// calls.
		final GetDrawingsDialog dialog =
			new GetDrawingsDialog(title, c, disableChangeToBOMDiff);
		GUIUtil.center(dialog);
 
		if (SwingUtilities.isEventDispatchThread())
		{
			GUIUtil.addRelatedWindowAndRaise(dialog);
			dialog.activate();
		}
		else
		{
			// a wrapper for the dialog display
			Runnable doDisplay = new Runnable()
			{
				@Override
				public void run()
				{
					// This message is sent only on the off-thread path; a call made on the event
					// dispatch thread skips it.
					dialog.sendMsgToOperationMonitior();
					try
					{
						GUIUtil.addRelatedWindowAndRaise(dialog);
						dialog.activate();
					}
					catch (Exception e)
					{
						// Errors while showing the dialog are logged, and the status is still read
						// afterwards.
						LogHolder.log(Log.ERROR, e);
					}
				}
			};

			// Blocks until the modal dialog closes, so getStatus below sees the final choice.
			SwingUtilities.invokeAndWait(doDisplay);
		}

		result = dialog.getStatus();

		// dispose of the dialog
		GUIUtil.removeRelatedWindow(dialog);
		// Both paths dispose the dialog, so each call fully owns and releases its instance.
		dialog.dispose();

		return result;
	}

    public GetDrawingsDialog(
		String title,
		CheckOutCollection collection,
		boolean disableChangeToBOMDiff)
	throws CADPDMException
	{
	   super( title, collection, disableChangeToBOMDiff );
	}
    
	@Override
	protected void createOperationCollectionModel(CheckOutCollection c, boolean disableChangeToBOMDiff)
	{
		// The column models are built with the argument true.
		OperationCollectionColumnModel[] cols = this.createColumnModels(true);
 		_cols = cols;
		// Assigns the superclass model field, so the model built here is a GetDrawingsDialogModel.
		_model = new GetDrawingsDialogModel(c, cols, disableChangeToBOMDiff);
	}

	@Override
	protected void setOpenWorkSpacePanelVisible()
	{
		// the WorkSpace panel is never shown in the GetDrawingsDialog
		_openWorkSpacePanel.setVisible(false);
	}
	
	@Override
	protected void createOpenSimpRepButton()
	{
		// no simplified rep button in the GetDrawingsDialog
		return;
	}
	
}
