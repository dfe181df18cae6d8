package com.solneno.cadpdm;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for managing Alert listeners
 * <p/>
 * Clients can add|remove Alert listeners and fire alert
 * notifications.
 */
public class AlertEventManager
{

    /**
     * Static and unsynchronized, so the listeners are shared by the whole process; registering a
     * listener twice makes it fire twice.
     */
    private static List<ActiveAlertListener> _activeAlertlisteners = new ArrayList<ActiveAlertListener>();

    /**
     * Add's a new Listener.
     *
     * @param listener The listener to add
     */
    public static void addAlertActivatedListener( ActiveAlertListener listener )
    {
        _activeAlertlisteners.add( listener );
    }

    /**
     * Removes an active listener.
     *
     * @param listener The listener to remove
     */
    public static void removeAlertActivatedListener( ActiveAlertListener listener )
    {
        _activeAlertlisteners.remove( listener );
    }

    /**
     * Fires alert notification events.
     */
    public static void fireAlertActivatedEvent( String alertMsg, String[] alertButtons, ProgrammaticAlertHandler handler )
    {
        // Uses index iteration; a listener that removes itself during dispatch makes the next
        // listener be skipped.
        for ( int i = 0; i < _activeAlertlisteners.size(); i++ )
        {
            _activeAlertlisteners.get( i ).alertActivated( alertMsg, alertButtons, handler );
        }
    }

    public static interface ActiveAlertListener
    {

        /**
         * Implementers must listen for alert notification events.
         *
         * @param alertMsg      The message of the alert
         * @param alertButtons  The buttons on the alert
         * @param alertHandler  The handler for the alert
         */
        public void alertActivated( String alertMsg, String[] alertButtons, ProgrammaticAlertHandler alertHandler );

    }

}
