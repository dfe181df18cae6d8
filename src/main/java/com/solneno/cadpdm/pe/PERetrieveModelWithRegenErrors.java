package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcFeature.DefaultFeatureActionListener;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

/***
 * Works around the <code>regen_failure_handling</code> Creo option by programmatically
 * running a menu macro to delete or suppress all features with regeneration errors
 * so the model can be retrieved.  The original option is saved before temporarily
 * changing it and is set back afterwards.
 * 
 */
public class PERetrieveModelWithRegenErrors {
	
	private RegenActionListener	_regenListener 	= null;
	private boolean				_shouldDelete	= false;
	private String				_neededCreoRegenFailureHandlingValue = "resolve_mode";
	/**
	 * Static, so the saved option is shared across instances; a second load before unLoad would
	 * overwrite the value to restore.
	 */
	private static String      _currentRegenOption = null;

	/***
	 * Constructor. 
	 * Regen listener to delete/suppress features if
	 * dependency higher in tree prevents feature from regen.
	 * 
	 * @param shouldDelete boolean of whether to delete or suppress
     */
	
	public PERetrieveModelWithRegenErrors(boolean shouldDelete)
	{
		_shouldDelete = shouldDelete;
	}
	public PERetrieveModelWithRegenErrors() {
	}
	
	/**
	 * The listener must be registered before the option changes. If adding it throws, the option
	 * is left unchanged.
	 */
	public void load(){
		
		try {

			_regenListener = new RegenActionListener();
			Session s = PEServiceManagerHolder.get().getSession();
			s.AddActionListener(_regenListener);
			setNeededRegenOption();

		} catch (jxthrowable|CADPDMException e) {
			LogHolder.log(e);
		}

	}

	public void unLoad(){
		
		try { 

			// The option is restored before the listener is removed, the reverse of the order in
			// load.
			setBackRegenOption();
			if (_regenListener != null) {
				Session s = PEServiceManagerHolder.get().getSession();
				s.RemoveActionListener(_regenListener);
			}

		} catch (Exception e) {
			LogHolder.log(e);

		}
	}

	/***
	 * RegenListener	Inner Class	- for OnRegenFailure event. 
	 ***/
	
	private class RegenActionListener extends DefaultFeatureActionListener
	{

		
		public RegenActionListener()
		{
		}
		
		public void OnRegenFailure(Feature f)
		{
			try{
				// After unLoad, the listener field is still set, so this check never turns off the
				// handler on its own.
				if (_regenListener != null) {
					Session s = PEServiceManagerHolder.get().getSession();
					if (_shouldDelete) {
						s.RunMacro("#QUICK FIX;#DELETE;#CONFIRM;#YES;#DELETE ALL;#YES;");
					}else {
						s.RunMacro("#QUICK FIX;#SUPPRESS;#CONFIRM;#YES;#SUPPRESS ALL;#YES;");					
					}
				}

			} catch (Exception e){
				LogHolder.debug("OnRegenFailure - Exception caught: " + e);
			}
		}
	
	}
	
	public void setNeededRegenOption() throws CADPDMException {
		PEVersionInfo vi = (PEVersionInfo)PEServiceManagerHolder.get().getVersionInfo();
		// From Creo 7 on, this and setBackRegenOption leave the option alone and only the listener
		// acts.
		if(vi.isCreo7()){
			// option is left unchanged for Creo 7 and later
			return;
		}
		
		try{
			PEServiceManager pe = PEServiceManagerHolder.get();
			if(pe != null){
				Session session = null;
	            try {
	                session = pe.getSession();
	            }
	            catch(Exception e) {
	                ;  // Ignore
	            }
				if(session != null){
					_currentRegenOption = session.GetConfigOption("regen_failure_handling");
					// Assumes GetConfigOption returns non-null; a null value would throw
					// NullPointerException here.
					if(!_currentRegenOption.equalsIgnoreCase(_neededCreoRegenFailureHandlingValue)){
						LogHolder.log(Log.INFO, "Current regen_failure_handling: " , 
								_currentRegenOption);
						session.SetConfigOption("regen_failure_handling", _neededCreoRegenFailureHandlingValue);
					}
			    } 
			}
		} catch (jxthrowable e) {
			LogHolder.log(Log.ERROR, "Could not set regen_failure_handling to " +
					_neededCreoRegenFailureHandlingValue);
	    }
	}
	
	public void setBackRegenOption() throws CADPDMException {
		PEVersionInfo vi = (PEVersionInfo)PEServiceManagerHolder.get().getVersionInfo();
		if(vi.isCreo7()){
			// no need to set back the option
			return;
		}
		try{
			PEServiceManager pe = PEServiceManagerHolder.get();
			if(pe != null){
				Session session = null;
	            try {
	                session = pe.getSession();
	            }
	            catch(Exception e) {
	                ;  // Ignore
	            }
				// Restores only a value saved by setNeededRegenOption that differed from
				// resolve_mode, then clears it so a repeat call does nothing.
				if(session != null && _currentRegenOption != null &&
						!_currentRegenOption.equalsIgnoreCase(_neededCreoRegenFailureHandlingValue)){
					session.SetConfigOption("regen_failure_handling", _currentRegenOption);
					_currentRegenOption = null;
				}
			}
		} catch (jxthrowable e) {
			LogHolder.log(Log.ERROR, "Could not set regen_failure_handling to " +
					_currentRegenOption);
	    }
	}
	
}
