/*
 * Base for instructions that act on a dialog. It keeps the dialog class given at construction, and
 * invokeRunOnDispatcher passes the dialog to run(dialog) on the Swing event dispatch thread,
 * blocking until that call returns.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class DialogInstruction extends Instruction
{

    private  Class _dialogClass = null;

    public DialogInstruction(String line, int lineNumber, 
                            InstructionProgressMgr progressMgr, Class dialogClass)
    {
        super(line, lineNumber, progressMgr);
        _dialogClass = dialogClass;
    }

    public Class getDialogClass()
    {
        return _dialogClass;
    }

    /**
     * Does nothing here; subclasses override it to act on the dialog.
     */
    public  void run( final DialogComponentModel dialog)
    {
    }

    public  boolean  isInvokeRequired()
    {
        return true;
    }

    public void invokeRunOnDispatcher( final DialogComponentModel dialog)
        throws InvocationTargetException, InterruptedException
    {
        Runnable r  = new Runnable()
            {
                public void run()
                {
                    DialogInstruction.this.run(dialog);
                }
            };

        // invokeAndWait wraps anything thrown by run in InvocationTargetException, and it throws
        // an Error if called from the event dispatch thread itself.
        SwingUtilities.invokeAndWait(r);
    }



}
