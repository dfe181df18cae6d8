package com.solneno.cadpdm.pe;

import com.ptc.pfc.pfcSession.pfcSession;

import java.lang.reflect.Method;

/**
 * Implementation of PEKeepUndoPossible. SetSessionUndo() is only present
 * in some versions of pfcSession.
 * This class uses java reflection to check if the method is available or not,
 * so there won't be any compile or runtime error. If the method is available,
 * then the method will be invoked, otherwise this class does nothing.
 * 
 */
public class PEKeepUndoPossibleImpl implements PEKeepUndoPossible {
	/**
	 * The method lookup happens once per JVM. The result, including "not found", is cached in
	 * these statics.
	 */
	private static boolean _getSetSessionUndoMethodNeedsInit = true;
	private static Method _getSetSessionUndoMethod = null;

	/**
	 * Enables possibility of reusing Undo. This method modifies a
	 * Pro-Engineer session's state.
	 */
	public void enable() {
		try {
			useReflectionForUndoMethod();
			if(_getSetSessionUndoMethod != null){
				Boolean values[] = new Boolean[1];
				values[0] = true;	//turn Undo on
				// SetSessionUndo is static, so it is invoked with a null target. The single
				// argument true turns session undo on.
				_getSetSessionUndoMethod.invoke((Object)null, (Object[])values);
				System.out.println("PEKeepUndoPossibleImpl(): Turn on session undo");
			}
		} catch (Exception e) {
			System.out.println("PEKeepUndoPossibleImpl(): Exception"+e);
		}

	}
	
	/** Need to use java reflection to check SetSessionUndo method
	 *  this should catch the NoSuchMethodException if the SetSessionUndo
	 *  method isn't available and stops the retry of finding the method
	 *  if it isn't available
	 */
	private void useReflectionForUndoMethod(){
		if(_getSetSessionUndoMethodNeedsInit) {
			try {
				_getSetSessionUndoMethod = pfcSession.class.getMethod(
					"SetSessionUndo", new Class[] {Boolean.TYPE});
				System.out.println("SetSessionUndo is available");
			} catch(NoSuchMethodException noMethod) {
				// method not available in this version, leave it unset
			}
			// Set even when the method is missing, so a failed lookup is never retried.
			_getSetSessionUndoMethodNeedsInit = false;
		}
	}
}
