package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationCollection;
import com.solneno.util.ReportedException;

/**
 * Holds the operation collection and passes read and write requests to the updator given at
 * construction.
 */
public class InstructionPanelModel 
{

	private static final long serialVersionUID = 2036488534135411224L;
	//ref to the Operation Collection associated with this model.
	private OperationCollection _c = null;
		
	//ref to Swing _instructionPanelModelEventListener for updating panel contents.
	private InstructionPanelModelUpdator _instructionPanelModelEventListener = null;
	
	/**
	 * Instruction Panel Constructor. Set the _c and _instructionPanelModelEventListener.
	 * @param collection
	 * @param listener
	 */
	public InstructionPanelModel(OperationCollection collection,InstructionPanelModelUpdator listener)
	{
		_c = collection;
		_instructionPanelModelEventListener = listener;		
	}

	/**
	 * Write instruction file
	 * @param string - file path
	 * @throws Exception
	 */
	public void  writeInstructionFile(String string) throws Exception
	{
		
		// Nothing is written here; writing is left to the updator, and its exceptions pass through
		// unchanged.
		_instructionPanelModelEventListener.instructionFileWritten(string);
	}

	/**
	 * Read the instruction file
	 * @param filePath
	 * @throws ReportedException
	 * @throws Exception
	 */
	 public void readInstructionFile(String filePath) throws ReportedException, Exception
	{
		
		// Nothing is read here; reading is left to the updator, and its exceptions pass through
		// unchanged.
		_instructionPanelModelEventListener.instructionFileRead(filePath) ;
	}

	 public OperationCollection getOperationCollection()
	 {
	   return _c;
	 }
	
}
