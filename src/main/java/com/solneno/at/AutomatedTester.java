package com.solneno.at;

import com.solneno.cadpdm.AlertEventManager;
import com.solneno.cadpdm.CADDialogHelper;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ProgrammaticAlertHandler;
import com.solneno.cadpdm.gui.DirectoryChooserDialog;
import com.solneno.cadpdm.soa.gui.LoginWindow;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.AbstractFrame;
import com.solneno.gui.DialogActivationNotifier;
import com.solneno.gui.DialogComponentModel;
import com.solneno.net.BasicSocketClient;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Drives a scripted test from UI events: each listener callback compares the head of the
 * instruction queue with the dialog, alert, CAD dialog or login window that appeared, runs or
 * fails it, and reports progress through the command handler.
 */
public abstract class AutomatedTester
    implements DialogActivationNotifier.ActiveDialogListener, AlertEventManager.ActiveAlertListener,
        LoginWindow.LoginDialogListener, DirectoryChooserDialog.DirectoryChooserDialogListener,
        CADDialogHelper.ActiveCADDialogListener, InstructionProgressMgr
{
    /**
     * Queue of pending instructions; index 0 is always the next one expected. Callbacks and worker
     * threads both remove from it, so it is a synchronized list and each head is taken in one step.
     */
    private volatile List<Instruction> _instructions = 
        Collections.synchronizedList(new ArrayList<Instruction>());
    private boolean _listenersAttached = false;
    
    private BasicSocketClient _atClient = null;
    /**
     * True until a test with instructions starts and again after stopTest; while true, failures
     * after the last instruction are not reported and dialogs may be auto-closed.
     */
    private boolean _testStopped = true;
    
    private boolean _closeDialogsOnError = true;
    
    
    /**
     * Tells the client the operation finished; a send failure is only logged.
     */
    public void notifyOperationEnded()
    {
        try
        {
            getAutomatedTesterCmdHandler().sendResponse("<SendInstructionsResponse/>");
        }
        catch (CADPDMException ex)
        {
            LogHolder.log(ex);
        }
    }
    
    public abstract AutomatedTesterCmdHandler getAutomatedTesterCmdHandler();
    
    public abstract InstructionParser getInstructionParser();
    
    
    /**
     * Guarded by the flag so that repeated calls never register this tester twice with the static
     * notifiers.
     */
    public void attachListeners()
    {
        if (!_listenersAttached)
        {
            DialogActivationNotifier.addDialogActivatedListener(this);
            AlertEventManager.addAlertActivatedListener(this);
            LoginWindow.addLoginDialogListener(this);
            DirectoryChooserDialog.addDirectoryChooserDialogActivatedListener(this);
            CADDialogHelper.addCADDialogActivatedListener(this);
            
            _listenersAttached = true;
        }
    }
    
    public void detachListeners()
    {
        if (_listenersAttached)
        {
            DialogActivationNotifier.removeDialogActivatedListener(this);
            AlertEventManager.removeAlertActivatedListener(this);
            LoginWindow.removeLoginDialogListener(this);
            DirectoryChooserDialog.removeDirectoryChooserDialogActivatedListener(this);
            CADDialogHelper.removeCADDialogActivatedListener(this);
            
            _listenersAttached = false;
        }
    }
    
    /**
     * A test with no instructions is ignored and leaves the previous state as it was. Listeners
     * are attached before parsing so no dialog shown meanwhile is missed.
     */
    public void startTest(TestInfo testInfo)
    {
        if (!ObjectUtil.isEmpty(testInfo.getInstructions()))
        {
            _testStopped = false;
            attachListeners();
            List<Instruction> parsed = getInstructionParser().parseInstructions(testInfo.getInstructions());
            _instructions = Collections.synchronizedList(
                parsed == null ? new ArrayList<Instruction>() : parsed);
            _closeDialogsOnError = testInfo.getCloseDialogsOnError();
            // Parsing produced nothing, so the test stops at once rather than running with an
            // empty queue.
            if (ObjectUtil.isEmpty(_instructions))
            {
                //  These instructions contain nothing after parsing
                //  Normally, this should not happen
                stopTest();
            }
        }
    }
    
    /**
     * The queue is replaced rather than cleared, so a worker thread still holding the old list is
     * unaffected.
     */
    public void stopTest()
    {
        _instructions = Collections.synchronizedList(new ArrayList<Instruction>());
        _testStopped = true;
    }
    
    /**
     * Only acts when the test has stopped and the test asked for dialogs to be closed on error.
     * The wait runs on a new thread because it sleeps in a loop and would block the caller.
     */
    public void closeDialogIfStopped(final DialogComponentModel dialog)
    {
        if (_testStopped && _closeDialogsOnError)
        {
            //  First, wait for the current dialog to be ready
            //  Then send the close to the Swing event dispatch thread
            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        waitForActiveDialog(dialog);
                        
                        // Swing components must be closed on the event dispatch thread;
                        // invokeAndWait is used from any other thread, and would throw if called
                        // on that thread itself.
                        if (SwingUtilities.isEventDispatchThread())
                        {
                            dialog.close();
                        }
                        else
                        {
                            Runnable action = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        dialog.close();
                                    }
                                    catch (Exception e)
                                    {
                                        LogHolder.log(e);
                                    }
                                }
                            };
                            
                            try
                            {
                                SwingUtilities.invokeAndWait(action);
                            }
                            catch (Exception e)
                            {
                                LogHolder.log(e);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        LogHolder.log(e);
                    }
                }
            };
            
            Thread t = new Thread(r);
            t.start();
        }
    }
    
    /**
     * Alerts that are not displayed are never closed here, since there is nothing on screen to
     * wait for.
     */
    public void closeAlertIfStopped(final ProgrammaticAlertHandler ah)
    {
        if (_testStopped && _closeDialogsOnError && ah.isDisplayingAlerts())
        {
            //  First, wait for the alert to be ready
            //  Then close it
            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        waitForActiveAlert(ah);
                        ah.closeAlertDialog();
                    }
                    catch (Exception e)
                    {
                        LogHolder.log(e);
                    }
                }
            };
            
            Thread t = new Thread(r);
            t.start();
        }
    }

    @Override
    public void dialogActivated(final DialogComponentModel dialog)
    {
        // A pending LOGIN at the head is reported as done first, so it does not make this dialog
        // look unexpected.
        handleExtraLoginInstruction();
        if (ObjectUtil.isEmpty(_instructions))
        {
            //  Unexpected dialog appeared after the last instruction
            //  Send failure notice
            if (!_testStopped)
            {
                sendPostExecuteFailureLastInstruction(
                    "Unexpected dialog appeared after this instruction", 
                    AutomatedTesterHelper.getErrorDetailsUnexpectedDialog(dialog, true));
            }
            // Reached after the last instruction; on a stopped test the dialog is just closed
            // without a report.
            closeDialogIfStopped(dialog);
        }
        else if (dialogMatchesInstruction(dialog, _instructions.get(0)) ||
            _instructions.get(0) instanceof PauseInstruction)
        {
            //  Spawn a new thread to handle processing
            //  We don't want to block the dialog's processing
            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        waitForActiveDialog(dialog);
                        do
                        {
                            if (_instructions.get(0) instanceof PauseInstruction)
                            {
                                handlePauseInstruction();
                                handleExtraLoginInstruction();
                            }
                            else
                            {
                                //  Execute the dialog instruction
                                // Removed before it runs so that a dialog opened by this
                                // instruction sees the next instruction at the head.
                                DialogInstruction instruction = 
                                    (DialogInstruction)_instructions.remove(0);
                                
                                sendPreExecuteStatus(instruction);
                                
                                if (instruction.isInvokeRequired())
                                {
                                    instruction.invokeRunOnDispatcher(dialog);
                                }
                                else
                                {
                                    instruction.run(dialog);
                                }
                                
                                // Waits until the dialog is no longer busy so the next instruction
                                // does not act on it mid-operation.
                                waitForBusyDialog(dialog);
                            }
                        }
                        while(_instructions.size() > 0 &&
                            (dialogMatchesInstruction(dialog, _instructions.get(0)) ||
                            _instructions.get(0) instanceof PauseInstruction));
                    }
                    catch(Exception e)
                    {
                        sendPostExecuteFailure(null, "Unexpected error", 
                            AutomatedTesterHelper.getErrorDetailsException(e));
                    }
                    
                    closeDialogIfStopped(dialog);
                }
            };
            
            t.start();
        }
        else
        {
            //  Unexpected dialog appeared, send failure notice
            sendPostExecuteFailure(_instructions.get(0), 
                "Unexpected dialog appeared before this instruction", 
                AutomatedTesterHelper.getErrorDetailsUnexpectedDialog(dialog, false));
            closeDialogIfStopped(dialog);
        }
    }
    
    /**
     * Matches on the exact runtime class, so a subclass of the expected dialog class does not
     * match.
     */
    public boolean dialogMatchesInstruction(DialogComponentModel dialog, Instruction instruction)
    {
        boolean result = false;
        if (instruction instanceof DialogInstruction)
        {
            DialogInstruction dialogInstruction = (DialogInstruction)instruction;
            if (dialog.getClass().equals(dialogInstruction.getDialogClass()))
            {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Same exact-class match as for ordinary dialogs, limited to directory chooser instructions.
     */
    public boolean dialogMatchesInstruction(DirectoryChooserDialog dialog, Instruction instruction)
    {
        boolean result = false;
        if (instruction instanceof DirectoryChooserDialogInstruction)
        {
            DirectoryChooserDialogInstruction dialogInstruction = 
                (DirectoryChooserDialogInstruction)instruction;
            if (dialog.getClass().equals(dialogInstruction.getDialogClass()))
            {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void alertActivated(final String alertMsg, final String[] alertBtns, 
        final ProgrammaticAlertHandler ah)
    {
        handleExtraLoginInstruction();
        if (ObjectUtil.isEmpty(_instructions))
        {
            //  Unexpected alert appeared after the last instruction
            //  Send failure notice
            if (!_testStopped)
            {
                sendPostExecuteFailureLastInstruction(
                    "Unexpected alert appeared after this instruction", 
                    AutomatedTesterHelper.getErrorDetailsUnexpectedAlert(
                        alertMsg, alertBtns, true));
            }
            closeAlertIfStopped(ah);
        }
        else if (!(_instructions.get(0) instanceof AlertInstruction) &&
            !(_instructions.get(0) instanceof PauseInstruction))
        {
            //  Unexpected alert appeared, send failure notice
            sendPostExecuteFailure(_instructions.get(0), 
                "Unexpected alert appeared before this instruction", 
                AutomatedTesterHelper.getErrorDetailsUnexpectedAlert(
                    alertMsg, alertBtns, false));
            closeAlertIfStopped(ah);
        }
        else
        {
            Runnable alertValidationRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        //  Handle any PAUSE instructions that may appear before the ALERT
                        handlePauseInstruction();
                        
                        //  Will wait for the alert to be ready
                        //  Then check the alert settings and provide a result
                        waitForActiveAlert(ah);
                        
                        AlertInstruction instruction = 
                            (AlertInstruction)_instructions.remove(0);
                        
                        sendPreExecuteStatus(instruction);
                        
                        String expectedText = instruction.getAlertMessage();
                        String expectedBtn = instruction.getAlertButton();
                        
                        // Text is not checked in this case; any alert is closed and the step
                        // counts as passed.
                        if (expectedBtn.equals("BUTTON_X"))
                        {
                            //  Want to close alert by using the window close [X] button
                            //  The text of the alert does not matter
                            try
                            {
                                ah.closeAlertDialog();
                                sendPostExecuteSuccess(instruction);
                            }
                            catch (Exception e)
                            {
                                sendPostExecuteFailure(instruction, "Unexpected error", 
                                    AutomatedTesterHelper.getErrorDetailsException(e));
                            }
                        }
                        else if (StringUtil.matchesWithWildcards(alertMsg, expectedText, "*"))
                        {
                            //  Need to check that the expected button is here
                            boolean buttonFound = false;
                            for (int i=0; i < alertBtns.length; i++)
                            {
                                String button = alertBtns[i];
                                if (button.equals(expectedBtn))
                                {
                                    sendPostExecuteSuccess(instruction);
                                    buttonFound = true;
                                    // The result is the index of the matching button, set before
                                    // closing so the alert returns that choice.
                                    ah.setAlertResultProgrammatically(i);
                                    ah.closeAlertDialog();
                                    break;
                                }
                            }
                            
                            if (!buttonFound)
                            {
                                String errMsg = "Alert button not found";
                                StringBuilder errDtls = new StringBuilder();
                                errDtls.append("Alert does not contain the " + 
                                    "expected button from the instruction\n");
                                errDtls.append("Expected Button:  [" + expectedBtn + "]\n");
                                errDtls.append("Alert Buttons:  ");
                                for (int i=0; i < alertBtns.length; i++)
                                {
                                    errDtls.append("[" + alertBtns[i] + "]");
                                }
                                
                                sendPostExecuteFailure(instruction, errMsg, errDtls.toString());
                            }
                        }
                        else
                        {
                            //  The text of the alerts does not match
                            //  Send a failure notice back
                            String errMsg = "Alert text does not match expected text";
                            StringBuilder errDtls = new StringBuilder();
                            errDtls.append("Alert text does not match " + 
                                "expected text from the instruction\n\n");
                            errDtls.append("Expected Text:\n\n");
                            errDtls.append(expectedText + "\n\n");
                            errDtls.append("Alert Text:\n\n");
                            errDtls.append(alertMsg + "\n\n");
                            
                            sendPostExecuteFailure(instruction, errMsg, errDtls.toString());
                        }
                    }
                    catch(Exception e)
                    {
                        sendPostExecuteFailure(null, "Unexpected error", 
                            AutomatedTesterHelper.getErrorDetailsException(e));
                    }
                    
                    closeAlertIfStopped(ah);
                }
            };
            
            // A displayed alert must not block its event, so validation runs on its own thread;
            // when nothing is displayed the answer is set synchronously before the caller reads
            // it.
            if (ah.isDisplayingAlerts())
            {
                //  Spawn a new thread to handle processing
                //  We don't want to block the alert's event
                Thread t = new Thread(alertValidationRunnable);
                t.start();
            }
            else
            {
                //  Alert is not displayed, process it synchronously
                alertValidationRunnable.run();
            }
        }
    }

    @Override
    public void cadDialogActivated(String dialogKey)
    {
        handleExtraLoginInstruction();
        if (ObjectUtil.isEmpty(_instructions))
        {
            //  Unexpected CAD dialog appeared after the last instruction
            //  Send failure notice
            sendPostExecuteFailureLastInstruction(
                "Unexpected CAD dialog appeared after this instruction", 
                AutomatedTesterHelper.getErrorDetailsUnexpectedDialog(dialogKey, true));
        }
        else if (!(_instructions.get(0) instanceof CADDialogInstruction) &&
            !(_instructions.get(0) instanceof PauseInstruction))
        {
            //  Unexpected CAD dialog appeared, send failure notice
            sendPostExecuteFailure(_instructions.get(0), 
                "Unexpected CAD dialog appeared before this instruction", 
                AutomatedTesterHelper.getErrorDetailsUnexpectedDialog(dialogKey, false));
        }
        else
        {
            try
            {
                //  Handle any PAUSE instructions that may appear before the CAD ALERT
                handlePauseInstruction();
                
                CADDialogInstruction instruction = 
                    (CADDialogInstruction)_instructions.remove(0);
                
                sendPreExecuteStatus(instruction);
                
                // The instruction is already removed, so a key mismatch fails this instruction and
                // the queue moves on.
                String cadDialogKey = instruction.getCADDialogKey();
                if (cadDialogKey.equals(dialogKey))
                {
                    String dialogResult = 
                        "".equals(instruction.getDialogResult()) ? null : instruction.getDialogResult();
                    CADDialogHelper.setDialogResultProgrammatically(dialogResult);
                    sendPostExecuteSuccess(instruction);
                }
                else
                {
                    sendPostExecuteFailure(instruction, 
                        "Unexpected CAD dialog appeared before this instruction", 
                        AutomatedTesterHelper.getErrorDetailsUnexpectedDialog(dialogKey, false));
                }
            }
            catch (Exception e)
            {
                sendPostExecuteFailure(null, "Unexpected error", 
                    AutomatedTesterHelper.getErrorDetailsException(e));
            }
        }
    }

    @Override
    public void loginDialogActivated()
    {
        // A login window is valid only when LOGIN or a PAUSE is at the head.
        if (ObjectUtil.isEmpty(_instructions) || 
            (!(_instructions.get(0) instanceof LoginInstruction) &&
            !(_instructions.get(0) instanceof PauseInstruction)))
        {
            String details = 
                "Login dialog has appeared and a LOGIN instruction has not been provided";
            if (ObjectUtil.isEmpty(_instructions))
            {
                if (!_testStopped)
                {
                    sendPostExecuteFailureLastInstruction(
                        "Unexpected dialog appeared after this instruction", details);
                }
            }
            else
            {
                // The failure carries no instruction, so it is reported with line number -1.
                sendPostExecuteFailure(null, 
                    "Unexpected dialog appeared before this instruction", details);
            }
            closeDialogIfStopped(LoginWindow.getLoginWindow());
        }
        else
        {
            // Runs on a new thread because it waits for the login window to become active.
            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        handlePauseInstruction();
                        
                        waitForActiveDialog(LoginWindow.getLoginWindow());
                        
                        if (_instructions.get(0) instanceof LoginInstruction)
                        {
                            LoginInstruction instruction = 
                                (LoginInstruction)_instructions.remove(0);
                            
                            sendPreExecuteStatus(instruction);
                            // login drives the login window; this code reports only the
                            // pre-execute status and not success.
                            instruction.login();
                        }
                        else
                        {
                            sendPostExecuteFailure(null, 
                                "Unexpected dialog appeared before this instruction", 
                                "LOGIN instruction has not been provided");
                        }
                    }
                    catch(Exception e)
                    {
                        sendPostExecuteFailure(null, "Unexpected error", 
                            AutomatedTesterHelper.getErrorDetailsException(e));
                    }
                    
                    closeDialogIfStopped(LoginWindow.getLoginWindow());
                }
            }; 
            
            t.start();
        }
    }

    @Override
    public void directoryChooserDialogActivated(final DirectoryChooserDialog dialog)
    {
        handleExtraLoginInstruction();
        if (ObjectUtil.isEmpty(_instructions))
        {
            //  Unexpected dialog appeared after the last instruction
            //  Send failure notice
            sendPostExecuteFailureLastInstruction(
                "Unexpected dialog appeared after this instruction", 
                AutomatedTesterHelper.getErrorDetailsUnexpectedDialog(dialog, true));
        }
        else if (dialogMatchesInstruction(dialog, _instructions.get(0)) ||
            _instructions.get(0) instanceof PauseInstruction)
        {
            try
            {
                do
                {
                    if (_instructions.get(0) instanceof PauseInstruction)
                    {
                        handlePauseInstruction();
                        handleExtraLoginInstruction();
                    }
                    else
                    {
                        //  Execute the dialog instruction
                        DirectoryChooserDialogInstruction instruction = 
                            (DirectoryChooserDialogInstruction)_instructions.remove(0);
                        
                        sendPreExecuteStatus(instruction);
                        
                        instruction.run(dialog);
                    }
                }
                while(_instructions.size() > 0 &&
                    (dialogMatchesInstruction(dialog, _instructions.get(0)) ||
                    _instructions.get(0) instanceof PauseInstruction));
            }
            catch(Exception e)
            {
                sendPostExecuteFailure(null, "Unexpected error", 
                    AutomatedTesterHelper.getErrorDetailsException(e));
            }
        }
        else
        {
            //  Unexpected dialog appeared, send failure notice
            sendPostExecuteFailure(_instructions.get(0), 
                "Unexpected dialog appeared before this instruction", 
                AutomatedTesterHelper.getErrorDetailsUnexpectedDialog(dialog, false));
        }
    }
    
    /**
     * Polls every 500 ms with no timeout: a dialog must become active and a frame visible. Other
     * dialog types return at once.
     */
    public void waitForActiveDialog(DialogComponentModel dialog)
        throws InterruptedException
    {
        if (dialog instanceof AbstractDialog)
        {
            AbstractDialog abstractDialog = (AbstractDialog)dialog;
            while (!abstractDialog.isActive())
            {
                Thread.sleep(500);
            }
        }
        else if (dialog instanceof AbstractFrame)
        {
            AbstractFrame abstractFrame = (AbstractFrame)dialog;
            while (!abstractFrame.isVisible())
            {
                Thread.sleep(500);
            }
        }
    }
    
    /**
     * Polls every 500 ms with no timeout; returns at once when alerts are not displayed.
     */
    public void waitForActiveAlert(ProgrammaticAlertHandler ah)
        throws InterruptedException
    {
        if (ah.isDisplayingAlerts())
        {
            boolean alertActive = false;
            while (!alertActive)
            {
                alertActive = ah.isAlertActive();
                if(alertActive)
                {
                    return;
                }
                Thread.sleep(500);
            }
        }
    }
    
    /**
     * Polls every 500 ms until the dialog or frame is no longer busy; other types return at once.
     */
    public void waitForBusyDialog(DialogComponentModel dialog)
        throws InterruptedException
    {
        if (dialog instanceof AbstractDialog)
        {
            AbstractDialog abstractDialog = (AbstractDialog)dialog;
            while (abstractDialog.isBusy())
            {
                Thread.sleep(500);
            }
        }
        else if (dialog instanceof AbstractFrame)
        {
            AbstractFrame abstractFrame = (AbstractFrame)dialog;
            while (abstractFrame.isBusy())
            {
                Thread.sleep(500);
            }
        }
    }
    
    /**
     * Called when the operation ends: after skipping a leading LOGIN, only the first leftover
     * instruction is reported as not executed, and it is removed from the queue.
     */
    public void handleExtraInstructions()
    {
        handleExtraLoginInstruction();
        
        Instruction instruction = removeHeadIf(Instruction.class);
        if (instruction != null)
        {
            sendPostExecuteFailure(instruction, "Instruction not executed", 
                "Operation ended without executing this instruction");
        }
    }
    
    /**
     * A LOGIN with no login window, for example when a session already exists, is reported as
     * executed so the test can continue.
     */
    private void handleExtraLoginInstruction()
    {
        Instruction loginInstruction = removeHeadIf(LoginInstruction.class);
        if (loginInstruction != null)
        {
            //  Skip a leading LOGIN instruction, reporting it as executed
            sendPreExecuteStatus(loginInstruction);
            sendPostExecuteSuccess(loginInstruction);
        }
    }
    
    private void handlePauseInstruction()
    {
        Instruction pauseInstruction = removeHeadIf(PauseInstruction.class);
        if (pauseInstruction != null)
        {
            //  Handle any PAUSE instructions that appear in the middle of other instructions
            // The pre-execute status is sent only when more than one instruction is left after
            // this PAUSE; the success status is always sent.
            if (_instructions.size() > 1)
            {
                sendPreExecuteStatus(pauseInstruction);
            }
            sendPostExecuteSuccess(pauseInstruction);
        }
    }
    
    /**
     * Removes and returns the head if it is of the given type, in one step under the list's lock.
     */
    private Instruction removeHeadIf(Class<? extends Instruction> type)
    {
        List<Instruction> instructions = _instructions;
        synchronized (instructions)
        {
            if (instructions.size() > 0 && type.isInstance(instructions.get(0)))
            {
                return instructions.remove(0);
            }
            return null;
        }
    }
    
    //----- Start - InstructionProgressMgr Implementation -----
    
    @Override
    public void sendPreExecuteStatus(Instruction instruction)
    {
        try
        {
            getAutomatedTesterCmdHandler().sendInstructionProgress(
                instruction.getLine(), instruction.getLineNumber(), 
                "PRE_EXEC", true, null);
        }
        catch (Exception e)
        {
            //  Progress could not be sent
            //  Stop the test
            stopTest();
        }
    }
    
    @Override
    public void sendPostExecuteSuccess(Instruction instruction)
    {
        try
        {
            getAutomatedTesterCmdHandler().sendInstructionProgress(
                instruction.getLine(), instruction.getLineNumber(), 
                "POST_EXEC", true, null);
        }
        catch (Exception e)
        {
            //  Progress could not be sent
            //  Stop the test
            stopTest();
        }
    }
    
    @Override
    public void sendPostExecuteFailure(Instruction instruction, String errorMsg, String errorDetails)
    {
        // Each error row is {line number, message, details}; -1 marks a failure not tied to an
        // instruction.
        List<String[]> errorData = new ArrayList<String[]>();
        errorData.add(new String[] 
            { 
                (instruction == null ? "-1" : Integer.toString(instruction.getLineNumber())), 
                errorMsg, 
                errorDetails 
            });
        
        sendPostExecuteFailure(instruction, errorData);
    }
    
    /**
     * -2 marks a failure after the last instruction, such as an unexpected dialog once the queue
     * is empty.
     */
    public void sendPostExecuteFailureLastInstruction(String errorMsg, String errorDetails)
    {
        List<String[]> errorData = new ArrayList<String[]>();
        errorData.add(new String[] 
            { 
                "-2", 
                errorMsg, 
                errorDetails 
            });
        
        sendPostExecuteFailure(null, -2, errorData);
    }
    
    @Override
    public void sendPostExecuteFailure(String line, int lineNumber, String errorMsg, String errorDetails)
    {
        List<String[]> errorData = new ArrayList<String[]>();
        errorData.add(new String[] 
            { 
                Integer.toString(lineNumber), 
                errorMsg, 
                errorDetails 
            });
        
        sendPostExecuteFailure(line, lineNumber, errorData);
    }
    
    @Override
    public void sendPostExecuteFailure(Instruction instruction, List<String[]> errorData)
    {
        // A null instruction gives a null line and line number -1.
        String line = null;
        int lineNumber = -1;
        if (instruction != null)
        {
            line = instruction.getLine();
            lineNumber = instruction.getLineNumber();
        }
        sendPostExecuteFailure(line, lineNumber, errorData);
    }
    
    @Override
    public void sendPostExecuteFailure(String line, int lineNumber, List<String[]> errorData)
    {
        try
        {
            getAutomatedTesterCmdHandler().sendInstructionProgress(
                line, lineNumber, "POST_EXEC", false, errorData);
        }
        catch (Exception e)
        {
            //  Progress could not be sent
            //  Stop the test
            stopTest();
        }
    }
    
    //----- End - InstructionProgressMgr Implementation -----

}
