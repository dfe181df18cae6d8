package com.solneno.at;

import com.solneno.cadpdm.gui.DirectoryChooserDialog;

import java.io.File;

/**
 * Instruction to select a directory within the DirectoryChooserDialog.
 * The directory is selected by passing it into the dialog.
 * Once the dialog is given a directory, the instruction asks the dialog to
 * approve the selection.
 * <br>Applies to: {@link com.solneno.cadpdm.gui.DirectoryChooserDialog DirectoryChooserDialog}</br>
 */
public class SetSelectedDirectoryInstruction extends DirectoryChooserDialogInstruction {
	
    private File _dir = null;
    
	public SetSelectedDirectoryInstruction(String command, int instructionLineNumber,
            InstructionProgressMgr instructionMgr, Class dialogClass, File dir) {
		
		super(command, instructionLineNumber, instructionMgr, dialogClass);
		_dir = dir;
	}

	public void run(DirectoryChooserDialog dialog) {
		String errMsg = null;
		try {
			// Success is sent before the dialog is changed, because approving may close the dialog
			// and return control elsewhere.
			sendPostExecuteSuccess(this);
			dialog.setSelectedFile(_dir);
			// Approval is applied only after the directory is set, so the dialog approves the new
			// selection.
			dialog.setApproveOption(0);
		} catch (Exception e) {
			sendPostExecuteFailure(this, "Unexpected error", 
					   	 getErrorDetailsException(e));
		}
	}
}
