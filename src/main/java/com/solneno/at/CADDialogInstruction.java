package com.solneno.at;

/**
 * The CADDialogInstruction for the automated tester.
 *
 */
public class CADDialogInstruction extends Instruction
{
	private String _cadDialogKey = null;
	private String _dialogResult = null;

	/**
	 * the CADDialogInstruction constructor
	 * @param line the line of this instruction
	 * @param lineNumber the line number of this instruction
	 * @param progressMgr the InstructionProgressMgr that manages reporting the progress of this instruction
	 * @param cadDialogKey unique identifier of the CAD dialog. 
	 * @param dialogResult The dialog return to close the current dialog.
	 */	
	public CADDialogInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, String cadDialogKey,
								String dialogResult)
	{
		// Line text, number and progress manager are held by the base Instruction.
		super(line, lineNumber, progressMgr);
		_cadDialogKey = cadDialogKey;
		_dialogResult = dialogResult;
	}

	/**
	 * gets the _cadDialogKey string field
	 * @return _cadDialogKey the key of the CAD dialog
	 */
	public String getCADDialogKey()
	{
		return _cadDialogKey;
	}
	
	/**
	 * gets the _dialogResult string field
	 * @return _dialogResult the result used to close the dialog
	 */
	public String getDialogResult()
	{
		return _dialogResult;
	}
}
