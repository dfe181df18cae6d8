/*
 * Adds nothing to Instruction; it only forwards the line, the line number and the progress
 * manager.
 */
package com.solneno.at;

public class PauseInstruction extends Instruction {
	public PauseInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr) {
		super(line, lineNumber, progressMgr);
	}
}
