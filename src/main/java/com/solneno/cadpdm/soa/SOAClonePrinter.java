package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 *  The SOAClonePrinter extracts the clone message information from the
 *  various operation collections created during clone.
 *
 */

public class SOAClonePrinter extends SOACheckInPrinter 
{
	private static final String MSG_CLONE_COMPLETED = "com.solneno.cadpdm.soa.SOAClonePrinter.msgCloneSummaryMessage";
	private static final String MSG_CLONE_COMPLETED_DTL = "com.solneno.cadpdm.soa.SOAClonePrinter.msgCloneSummaryMessageDtl";
	private static final String MSG_CLONE_COMPLETED_NONE = "com.solneno.cadpdm.soa.SOAClonePrinter.msgCloneCompletedMessage";
	private static final String MSG_CLONE_COMPLETED_NONE_DTL = "com.solneno.cadpdm.soa.SOAClonePrinter.msgCloneCompletedMessageDtl";
	private static final String MSG_CLONE_COMPLETED_DTLTBL_PART = "com.solneno.cadpdm.soa.SOAClonePrinter.msgCloneCompletedPart";
	private static final String MSG_CLONE_COMPLETED_DTLTBL_ASM = "com.solneno.cadpdm.soa.SOAClonePrinter.msgCloneCompletedAssemblies";
	private static final String MSG_CLONE_COMPLETED_DTLTBL_DRW = "com.solneno.cadpdm.soa.SOAClonePrinter.msgCloneCompletedDrawings";

	private static final String LBL_COLUMN_MODEL_TYPE = "com.solneno.cadpdm.soa.SOAClonePrinter.lblColumnHeaderModelType";
	private static final String LBL_COLUMN_MODEL_COUNT = "com.solneno.cadpdm.soa.SOAClonePrinter.lblColumnHeaderModelCount";

	
	private CADIdentifier _originalTopModel;
	
	/**
	 * Generates a clone completed summary printer.
	 * @param c The collection to be used for printing results.
	 * @param completed Collection that contains the completed elements
	 * @param postPrinter Message display class
	 * @param originalTopModel The top model the clone was made from
	 */
	public SOAClonePrinter(CheckInCollection c,
						   Collection completed,
						   MessagePrinter postPrinter,
						   CADIdentifier originalTopModel) 
	{
		super(c, completed, MSG_CLONE_COMPLETED, MSG_CLONE_COMPLETED_NONE, 
		MSG_CLONE_COMPLETED_DTL, MSG_CLONE_COMPLETED_NONE_DTL, postPrinter);
		_originalTopModel = originalTopModel;
	}
	
	/**
	 * Return the alert that should be shown.
	 * @return The alert that should be shown.
	 */
	@Override
	public String getAlertMessage()
	{
		String result = null;
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		Collection completed = getCompletedCollection();
		if (ObjectUtil.isEmpty(completed))
		{
			result = rb.getString(MSG_CLONE_COMPLETED_NONE);		
		}
		else
		{
			String newModelName = null;
			OperationElement rootAssembly = getClonedRootAssembly();
			if(rootAssembly != null)
			{
				newModelName = rootAssembly.getCADIdentifier().getCADIdForMessage();
			}
			
			// If no cloned root is found both names are null. Without an original top model, the
			// old name falls back to the new name.
			String oldModelName = newModelName;
			if(_originalTopModel != null)
			{
				oldModelName = _originalTopModel.getCADIdForMessage();
			}
			String[] modelNames = {oldModelName,
								   newModelName
			};
			
			// The message template takes the original name first and the cloned name second.
			result = StringUtil.replace(rb.getString(MSG_CLONE_COMPLETED), modelNames);
		}
		return result;
	}
	
	/**
	 * Returns the cloned root of the operation collection.
	 * @return root of the operation collection or null if not available
	 */
	private OperationElement getClonedRootAssembly()
	{
		OperationElement result = null;

		OperationCollection c = getOperationCollection();
		// Although iteration is restricted to roots, the first element that also reports itself as
		// root of the operation is returned. Null is returned if there is none.
		Iterator rootItr = c.getIteratorRootOnly();
		while(rootItr.hasNext())
		{
			OperationElement elem = (OperationElement)rootItr.next();
			if(elem.isRootOfOperation())
			{
				result = elem;
				break;
			}
		}
		
		return result;
	}
	
	/*
	 *  Returns a message that displays what was cloned organized by number and type.
	 */
	@Override
	public ArrayList<DetailMessageData> getDetailMessages()
	{
	
		ArrayList<DetailMessageData> result = new ArrayList<DetailMessageData>();
		
		String   msg = getAlertMessageDetail();
		Collection completed = getCompletedCollection();
		
		String[] columnHeadersName = StringUtil.EMPTY_STRING_ARRAY;
		
		DetailMessageData detailMsgData = null;
	
		if (ObjectUtil.isEmpty(completed))
		{
			// With nothing completed, the detail has no columns and no table rows.
			detailMsgData = new DetailMessageData(msg , columnHeadersName);
		}
		
		else
		{
			// The column headers are resource keys, unlike the row labels, which are resolved
			// through the bundle.
			columnHeadersName = new String [] {LBL_COLUMN_MODEL_TYPE, LBL_COLUMN_MODEL_COUNT};
			
			ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
			detailMsgData          = new DetailMessageData(msg,columnHeadersName);
			// Rows are added in the order drawings, assemblies, parts. For example, 1 drawing, 2
			// assemblies and 5 parts give rows with counts 1, 2 and 5.
			int modelCount   = getCompletedDrawingCount(); 
			Object[] drwValues =  new Object[] {rb.getString(MSG_CLONE_COMPLETED_DTLTBL_DRW),modelCount};
			detailMsgData.addRowDataInDetailTable(drwValues);

			modelCount       = getCompletedAssemblyCount();  
            Object[] assemblyValues =  new Object[] {rb.getString(MSG_CLONE_COMPLETED_DTLTBL_ASM) ,modelCount};
            detailMsgData.addRowDataInDetailTable(assemblyValues);
            
            modelCount       = getCompletedPartCount();  
           	Object[] partValues =  new Object[] {rb.getString(MSG_CLONE_COMPLETED_DTLTBL_PART) ,modelCount};
            detailMsgData.addRowDataInDetailTable(partValues);
		}
		result.add(detailMsgData);
	
	return result;
	}

	/**
	 * @return the number of completed parts
	 */
	private int getCompletedPartCount()
	{
		int result = 0;
		Collection completed = getCompletedCollection();
		OperationCollection c = getOperationCollection();
		
		CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		while (iter.hasNext())
		{
			OperationElement elem = (OperationElement)iter.next();
			// An element is counted only if its CAD identifier is in the completed collection.
			// Counting only operands keeps non-operand elements out of the totals.
			if (completed.contains(elem.getCADIdentifier())
					&& cad.isPart(elem))
			{
				result++;
			}
		}
		
		return result;
	}
	
	/**
	 * @return the number of completed assemblies
	 */
	private int getCompletedAssemblyCount()
	{
		int result = 0;
		Collection completed = getCompletedCollection();
		OperationCollection c = getOperationCollection();

		CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		while (iter.hasNext())
		{
			OperationElement elem = (OperationElement)iter.next();
			if (completed.contains(elem.getCADIdentifier())
					&& cad.isAssembly(elem))
			{
				result++;
			}
		}
		
		return result;
	}

	/**
	 * @return the number of completed drawings
	 */
	private int getCompletedDrawingCount()
	{
		int result = 0;
		Collection completed = getCompletedCollection();
		OperationCollection c = getOperationCollection();

		CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		while (iter.hasNext())
		{
			OperationElement elem = (OperationElement)iter.next();
			if (completed.contains(elem.getCADIdentifier())
					&& cad.isDrawing(elem))
			{
				result++;
			}
		}
		
		return result;
	}
	/**
	 * Return if the summary message should list completed operations.
	 * @return true to indicate the operation summary message should list completed operations.
	 */
	@Override
	protected boolean showCompletedSummaryMessage()
	{
		// A clone summary always lists completed operations.
		return true;
	}
}
