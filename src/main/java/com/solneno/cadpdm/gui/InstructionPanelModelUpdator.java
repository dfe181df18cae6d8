package com.solneno.cadpdm.gui;

/**
 * 
 *	Interface used by Instruction Panel. Read and write instruction file actions.
 *  Used by swing UI for reflecting the changes to the panel 
 */
public interface InstructionPanelModelUpdator 
{
	/**
	 * Both callbacks receive the file path chosen in the instruction panel.
	 */
	public  void  instructionFileWritten(String string) throws Exception;
	public void instructionFileRead(String filePath) throws Exception;
}
