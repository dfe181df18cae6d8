/*
 * Logs in through the login window. login fills the LoginPanel with the stored user and password,
 * sets group and role only when they are given, calls the window's login and reports the result.
 * All of this runs inside one Runnable passed to invokeAndWait on the event dispatch thread.
 */
package com.solneno.at;

import com.solneno.cadpdm.soa.gui.LoginPanel;
import com.solneno.cadpdm.soa.gui.LoginWindow;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class LoginInstruction extends Instruction
{
    private String _user = null;
    private String _password = null;
    private String _group = null;
    private String _role = null;

    public LoginInstruction(String line, int lineNumber,
                            InstructionProgressMgr progressMgr,
                            String user, String password, String group, String role)
    {
        super(line, lineNumber, progressMgr);
        _user = user;
        _password = password;
        _group = group;
        _role = role;
    }

    /**
     * run() is not overridden here, so this method does the work; it blocks the caller until the
     * login attempt on the dispatch thread has finished.
     */
    public void login()
        throws InvocationTargetException, InterruptedException
    {
        Runnable r  = new Runnable()
            {
                public void run()
                {
                    String errMsg = null;
                    try
                    {
                        LoginWindow loginWindow = LoginWindow.getLoginWindow();
                        LoginPanel loginPanel = loginWindow.getLoginPanel();
                        loginPanel.setUser(_user);
                        loginPanel.setPassword(_password);
                        // A null group or role means the panel's setter is never called, so that
                        // value stays as it was.
                        if (_group != null)
                        {
                            loginPanel.setGroup(_group);
                        }
                        if (_role != null)
                        {
                            loginPanel.setRole(_role);
                        }
                        loginWindow.login();

                        // Success is reported only after loginWindow.login returns without
                        // throwing.
                        LoginInstruction.this.sendPostExecuteSuccess(LoginInstruction.this);
                    }
                    catch (Exception e)
                    {
                        // Exceptions are caught inside the Runnable and reported here as failures,
                        // so invokeAndWait does not rethrow them as InvocationTargetException.
                        LoginInstruction.this.sendPostExecuteFailure(LoginInstruction.this, UNEXPECTED_ERROR_MSG,
                                                                     LoginInstruction.this.getErrorDetailsException(e));
                    }
                }
            };

        SwingUtilities.invokeAndWait(r);
    }
    
}
