/*
 * Forwards hide, suppress and resume requests for assembly features to the native txdpe helper,
 * which it gets from the PE service manager. Each method checks its inputs, gets the PEDLLHelper,
 * and passes an assembly name and a feature id string to the matching helper call. Failing to load
 * the helper, or a CADPDMException from the call, ends in false instead of an exception.
 */
package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

public class PEFeatureActionImpl implements PEFeatureAction {
	
	@Override
	public boolean Hide(OperationElement parentElem, String featureID){
		boolean result = false;
		// A null id, a null element, or an element that is not an assembly returns false before
		// the helper is loaded.
		if(featureID == null) return result;
		if(parentElem == null) return result;
		if(!PEModelHelper.isAssembly(parentElem)) return result;
		
		PEDLLHelper h = null;
		
		try {
			h = PEServiceManagerHolder.get().getPEDLLHelper();
		} catch (CADPDMException e1) {
			// If loading fails, h stays null, so the call is skipped and the method returns false.
			LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
		}

		if (h != null) {
			try {
				// The element's CAD name identifies the assembly; a CADPDMException from the
				// helper leaves result false.
				result = h.hideFeatureToAssembly(parentElem.getCADIdentifier().getCADName(), featureID);
			} catch (CADPDMException e) {
				
			}
		}
		return result;
	}
	
	@Override
	public boolean Hide(Assembly assembly,Integer featureID) throws jxthrowable{
		boolean result = false;
		if(assembly == null) return result;
		// A zero feature id is rejected with false, as a null id is in the string overload.
		if(featureID == 0) return result;
		
		PEDLLHelper h = null;
		
		try {
			h = PEServiceManagerHolder.get().getPEDLLHelper();
		} catch (CADPDMException e1) {
			LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
		}

		if (h != null) {
			try {
				// Uses the assembly's instance name and turns the id into decimal text, e.g. 42
				// becomes "42", so both overloads reach the same helper call.
				result = h.hideFeatureToAssembly(assembly.GetInstanceName(), Integer.toString(featureID));
			} catch (CADPDMException e) {
				
			}
		}
		return result;
	}

	
			
	@Override
	public boolean Suppress(OperationElement parentEle, String intsID){
		boolean result = false;
		if(intsID == null) return result;
		if(parentEle == null) return result;
		if(!PEModelHelper.isAssembly(parentEle)) return result;
		
		PEDLLHelper h = null;
		
		try {
			h = PEServiceManagerHolder.get().getPEDLLHelper();
		} catch (CADPDMException e1) {
			LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
		}

		if (h != null) {
			try {
				// Same flow as Hide, but calls the helper's suppress entry point.
				result = h.suppressFeatureToAssembly(parentEle.getCADIdentifier().getCADName(), intsID);
			} catch (CADPDMException e) {
				
			}
		}
		return result;
		
	}
	
	@Override
	public boolean Suppress(Assembly assembly,Integer intsID) throws jxthrowable{
		boolean result = false;
		if(assembly == null) return result;
		if(intsID == 0) return result;
		
		PEDLLHelper h = null;
		
		try {
			h = PEServiceManagerHolder.get().getPEDLLHelper();
		} catch (CADPDMException e1) {
			LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
		}

		if (h != null) {
			try {
				result = h.suppressFeatureToAssembly(assembly.GetInstanceName(), Integer.toString(intsID));
			} catch (CADPDMException e) {
				
			}
		}
		
		return result;
		
	}
	
	@Override
	public boolean Resume(OperationElement parentEle, String intsID){
		boolean result = false;
		if(intsID == null) return result;
		if(parentEle == null) return result;
		if(!PEModelHelper.isAssembly(parentEle)) return result;
		
		PEDLLHelper h = null;
		
		try {
			h = PEServiceManagerHolder.get().getPEDLLHelper();
		} catch (CADPDMException e1) {
			LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
		}

		if (h != null) {
			try {
				result = h.resumeFeatureToAssembly(parentEle.getCADIdentifier().getCADName(), intsID);
			} catch (CADPDMException e) {
				
			}
		}
		return result;
	}
	
	@Override
	public boolean Resume(Assembly assembly,Integer intsID) throws jxthrowable{
		boolean result = false;
		if(assembly == null) return result;
		if(intsID == 0) return result;
		
		PEDLLHelper h = null;
		
		try {
			h = PEServiceManagerHolder.get().getPEDLLHelper();
		} catch (CADPDMException e1) {
			LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
		}

		if (h != null) {
			try {
				// Resume mirrors Suppress; jxthrowable from GetInstanceName is the only checked
				// exception that reaches the caller.
				result = h.resumeFeatureToAssembly(assembly.GetInstanceName(), Integer.toString(intsID));
			} catch (CADPDMException e) {
				
			}
		}
		
		return result;
	}
	
	
}
