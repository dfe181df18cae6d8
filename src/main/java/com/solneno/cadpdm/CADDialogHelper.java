package com.solneno.cadpdm;

import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates the helper methods emulating
 * user actions in a CAD application dialog window.
 */
public class CADDialogHelper {    
    
    /**
     * Both fields are static, so one programmatic result is shared by every dialog and thread
     * until it is reset.
     */
    private static String _programmaticDialogResult = null;
    private static boolean _hasProgrammaticDialogResult = false;
    
    /**
     * This method checks if the programmatically dialog result flag has been set
     * 
     * @return the _hasProgrammaticDialogResult flag
     */
    public static boolean hasProgrammaticDialogResult() {
    	return _hasProgrammaticDialogResult;
    }
    
    /**
     * This method activates the programmatically dialog result flag
     * 
     * @param dialogResult a String containing the dialog result to set    
     */
    public static void setDialogResultProgrammatically(String dialogResult) {
    	// The flag is kept apart from the value so that a null result can still count as set.
    	_hasProgrammaticDialogResult = true;
    	_programmaticDialogResult = dialogResult;
    }
    
    /**
     * This method clears the  programmatic dialog flag
     */
    public static void resetDialogResultProgrammatically() {
    	_hasProgrammaticDialogResult = false;
    	_programmaticDialogResult = null;
    }
    
   /**
    * This method retrieves the value that was manually set for a progammatic result
    *    
    * @return a String containing the result set for the current
    * dialog key
    */
    public static String getDialogResultProgrammatically() {
    	return _programmaticDialogResult;
    }
    
   /**
    * Listeners that will act on a CAD Dialog Activated event.
    */
    
    private static List<ActiveCADDialogListener> _activeCADDialoglisteners = new ArrayList<ActiveCADDialogListener>();

    /**
     * This method adds a listener to the listeners that will fire when a dialog is activated in
     * a CAD application.
     * 
     * @param listener a class that implements ActiveCADDialogListener that will listen to a CAD dialog window
     * being activated
     */
    public static void addCADDialogActivatedListener(ActiveCADDialogListener listener) {
        _activeCADDialoglisteners.add(listener);
    }

    /**
     * This method removes a listener from the list of listeners that will fire when a dialog is activated in
     * a CAD application.
     * 
     * @param listener an ActiveCADDialogListener object to be removed from the list of listeners that will take
     * action when a CAD Dialog is activated
     */
    public static void removeCADDialogActivatedListener(ActiveCADDialogListener listener) {
        _activeCADDialoglisteners.remove(listener);
    }
    
   /**
    * This method fires an event that will take action on a CAD dialog activation.
    * 
    * @param cadDialogKey a String key used to identify the CAD Dialog that should take action
    */
    public static void fireCADDialogActivatedEvent(String cadDialogKey) {
        // Listeners run in the order they were added; an index loop is used, so a listener that
        // adds another during the event also causes that one to be called.
        for(int i = 0; i < _activeCADDialoglisteners.size(); i++) {
        	_activeCADDialoglisteners.get(i).cadDialogActivated(cadDialogKey);
        }
    }
    
   /**
    * Interface for listeners that will perform an action
    * when a CAD dialog is activated.
    */
    public interface ActiveCADDialogListener {
    
       /**
        * This method provides the implementation for what will needs to happen
        * on a dialog activation.
        * 
        * @param cadDialogKey a String key used to identify the CAD Dialog that should take action
        */
        public void cadDialogActivated(String cadDialogKey);
    }
}
