package com.solneno.cadpdm.pe;

/**
 * Pro-Engineer tailored class to make sure Undo is possible after reflecting
 * modification made by cadpdm client.
 * 
 */
public interface PEKeepUndoPossible {

	/**
	 * Enables possibility of reusing Undo. This method modifies a
	 * Pro-Engineer session's state.
	 */
	public void enable();
}
