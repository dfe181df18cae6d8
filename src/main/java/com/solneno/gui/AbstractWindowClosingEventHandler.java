package com.solneno.gui;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The purpose of the <code>AbstractWindowClosingEventHandler</code> is to allow the
 * application to control the method in which
 * {@link com.solneno.gui.AbstractAppWindow AbstractAppWindow}(s) are closed.  
 * 
 * A resource bundle entry allows a subclass of
 * <code>AbstractWindowClosingEventHandler</code> to be specified for usage.
 * <p>Example resource bundle entry:
 * <pre>com.solneno.gui.AbstractWindowClosingEventHandler=com.example.gui.SampleWindowClosingEventHandler</pre>
 * The class must have a default, no-argument constructor.  If this entry is not found, a default
 * handler is used.
 */
public abstract class AbstractWindowClosingEventHandler
{
    private static final String WINDOW_CLOSING_EVENT_HANDLER_INSTANCE = 
    	"com.solneno.gui.AbstractWindowClosingEventHandler";
    /** Gets an instance of the AbstractWindowClosingEventHandler.
     * 
     * @pre true
     * @post $none$
     * @return the appropriate instance of the AbstractWindowClosingEventHandler.  If one is not found, or if the mnemonic points
     * to a class that cannot be instantiated, then this method will log the occurrence but continue to return 
     * an AbstractWindowClosingEventHandler.
     */
    public static AbstractWindowClosingEventHandler getWindowClosingEventHandler()
    {
		// Starts as an anonymous default that always allows closing, so a failed lookup still
		// returns a usable handler.
		AbstractWindowClosingEventHandler h = new AbstractWindowClosingEventHandler() {};
        try{
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            String className = rb.getString(WINDOW_CLOSING_EVENT_HANDLER_INSTANCE);
            Class classObj = Class.forName(className);
            // The configured class must be a subclass with a public no-argument constructor;
            // otherwise the exception is logged and the default is kept.
            h = (AbstractWindowClosingEventHandler)classObj.newInstance();
        } catch(MissingResourceException e){
            // A missing bundle entry is the normal case and is logged under its own code rather
            // than as an error.
            LogHolder.log(Log.HIGH_LEVEL_DEBUG,"Could not instantiate AbstractWindowClosingEventHandler. AbstractWindowClosingEventHandler.canCloseWindow(boolean isBusy) not implemented. Default handler will be returned.");
        } catch (Exception e){
            LogHolder.log(Log.ERROR, e);
        }
        
        return h;
    }

    /** Determines if the AbstractAppWindow is ready-to-close.
     * 
     * By default, this method will return true.
     * 
     * @pre $none$
     * @post $none$
     * 
     * @param isWindowBusy true if the AbstractAppWindow is busy
     * @return true if the application can close 
     */
    public boolean canCloseWindow(boolean isWindowBusy)
    {
        return true;
    }
}
