/*
 * Declares hide, suppress and resume actions on an assembly feature. Each comes in two forms: an
 * OperationElement with a string id, or a PFC Assembly with an Integer id. Each returns whether it
 * succeeded.
 */
package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.solneno.cadpdm.OperationElement;

public interface PEFeatureAction {

	boolean Hide(OperationElement parentEle, String intsID);
	
	boolean Hide(Assembly assembly,Integer intsID) throws jxthrowable;
	
	boolean Suppress(OperationElement parentEle, String intsID);
	
	boolean Suppress(Assembly assembly,Integer intsID) throws jxthrowable;
	
	boolean Resume(OperationElement parentEle, String intsID);
	
	boolean Resume(Assembly assembly,Integer intsID) throws jxthrowable;

}
