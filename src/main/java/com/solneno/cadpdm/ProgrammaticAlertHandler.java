package com.solneno.cadpdm;

/**
 * An object that implements the ProgrammaticAlertHandler interface
 * is automatically registered with the <code>AlertHandler</code>
 * as an alert listener, and is provided the list of methods
 * defined in this interface.
 */



public  interface ProgrammaticAlertHandler
{


/**
 * This method closes the current open alert dialog.
 */
public void closeAlertDialog();


/**
 * setAlertResultProgrammatically programatically sets the alert result
 * to a passed in value.  <code>alert()</code> methods always returns
 * the value passed in asynchronously.
 * The alert result must be one of the
 * legal values for alertType.
 * @param result an <code>int</code> value
 */
public  void setAlertResultProgrammatically(int result);

public boolean isDisplayingAlerts();

public boolean isAlertActive();
}
