/*
 * Keeps one login dialog for the process, built lazily from the shared resource bundle, and shows
 * it through display, which returns the dialog's status once it closes. Swing work stays on the
 * event dispatch thread: a caller on another thread hands the same call to that thread and waits,
 * so both paths set the panel state, raise and activate the dialog, then read the status.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Login window shown here.
 * 
 *
 */
public class LoginDialog extends AbstractDialog{
  private LoginPanel _panel = null;
  /**
   * Shared by getDialog and display; only createDialog assigns it.
   */
  private static LoginDialog _dialog = null;

  private static final String ICON_MINIMIZED = 
    "com.solneno.soa.gui.LoginWindow.iconMin";
  private static final String LABEL_TITLE = 
    "com.solneno.soa.gui.LoginWindow.lblTitle";
  private static final String LABEL_OK = 
    "com.solneno.soa.gui.LoginWindow.lblOK";
  private static final String LABEL_CANCEL = 
    "com.solneno.soa.gui.LoginWindow.lblCancel";
  
  /**
   * Constructor 
   * @param rb - resource bundle 
   */
  public LoginDialog(ResourceBundle rb){
    
    super(rb.getString(LABEL_TITLE));
    
    setIconImageFromResource( rb.getString(ICON_MINIMIZED) );
    _panel = new LoginPanel(rb);
    getContentPane().add(_panel);
    addStandardButtons( rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL) );
    // Packing last sizes the window to fit the panel and the standard buttons added above.
    pack();
  }

  /**
   * Returns the panel associated with this dialog.
   */
  public LoginPanel getLoginPanel(){
    return _panel;
  }

  /**
   * Returns the LoginDialog instance. 
   */
  public static LoginDialog getDialog() {
    if (_dialog == null)
      createDialog();
    return _dialog;
  }
  
  /**
   * Displays the Loginwindow . Function will not return 
   * until the window is dismissed
   */
  public static boolean display(final boolean connected, final String msg)
  throws InterruptedException, InvocationTargetException{
    boolean result = false;
    
    if (_dialog == null)
      createDialog();
    
    if(SwingUtilities.isEventDispatchThread()){
      GUIUtil.addRelatedWindowAndRaise(_dialog);
      _dialog.getLoginPanel().setConnected(connected);
      _dialog.getLoginPanel().setMessage(msg);
      // The status is read after activate, so it reflects how the dialog was closed.
      _dialog.activate();
      result = _dialog.getStatus();
      GUIUtil.removeRelatedWindow(_dialog);
    }
    else{
      Runnable doDisplay = new Runnable(){
        public void run()
        {
          try{
            // Runs on the dispatch thread, so this nested call takes the first branch; exceptions
            // are only logged, so the waiting caller still reads the status below.
            LoginDialog.display(connected, msg);
          } catch (Exception e){
            LogHolder.log(e);
          }
        }
      };
      
      SwingUtilities.invokeAndWait(doDisplay);
      result = _dialog.getStatus();
    }
    return result;
  }
  
  /**
   * Override this method to customize the alwaysOnTop status of the
   * dialog.
   * @see AbstractDialog#setAlwaysOnTopValueOverride()
   */
  protected ThreeState setAlwaysOnTopValueOverride(){
    return ThreeState.TRUE;
  }
  
  
  private static synchronized void createDialog(){
    // Repeating the null check inside the synchronized method keeps two threads that both saw null
    // from building two dialogs.
    if (_dialog == null)
      _dialog = new LoginDialog(ServiceManagerHolder.get().getResourceBundle());
  }

}
