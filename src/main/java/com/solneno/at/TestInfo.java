package com.solneno.at;

import java.util.List;

/**
 * Contains the instructions for a script and whether dialogs
 * are closed on error.
 */
public class TestInfo {
	
    private List<InstructionLine> _instructions = null;
    private boolean _closeDialogsOnError = true;
    
	/**
	 * The list is stored as given, not copied; a null list is accepted.
	 */
	public TestInfo(List<InstructionLine> instructions, boolean closeDialogsOnError) {
		_instructions = instructions;
		_closeDialogsOnError = closeDialogsOnError;
	}

	public List<InstructionLine> getInstructions() {
		return _instructions;
	}
	
	public boolean getCloseDialogsOnError() {
		return _closeDialogsOnError;
	}
}
