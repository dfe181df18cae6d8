/*
 * Runs a command as a fixed sequence: preExecute, invokeCommand, then either postExecute or, when
 * _reExecutionRequired is set, a clean-up followed by a full rerun. The constructor takes its
 * handlers and resource bundle from the shared ServiceManager. Subclasses fill in the abstract
 * steps, and these steps share state through the protected fields.
 */
package com.solneno.cadpdm;

import com.solneno.util.ReportedException;

import java.util.ResourceBundle;

/**
 * A Command that implements the template method pattern for each
 * Command execution.
 */
public abstract class AbstractCommand {
    protected OperationType _operationType = OperationType.UNKNOWN;
    protected OperationSubType _operationSubType = OperationSubType.UNKNOWN;
    protected String _userExitOperationName = null;

    protected ServiceManager _serviceManager = null;
    protected SynchronizationHandler _syncHandler = null;
    protected OperationMonitor _operationMonitor = null;
    protected AlertHandler _alertHandler = null;
    protected ResourceBundle _resourceBundle = null;
    protected OperationCollection _operationCollection = null;
    protected CommandResult _commandResult = null;

    /**
     * A subclass sets this during a run to ask for another full run; initializeForReexecute clears
     * it first, so the command only repeats while a run keeps setting it again.
     */
    protected boolean _reExecutionRequired = false;

    // Common to all commands
    protected static final String LABEL_OK = "label.cancel.ok";

    protected abstract void preExecute() throws ReportedException;
    protected abstract void postExecute();
    protected abstract void invokeCommand();
    protected abstract void handleException(Exception e);
    protected abstract void createOperationCollection() throws CADPDMException;
    protected abstract void setOperationTypeAndSubType();
    protected abstract void startPerformanceLogging();

    public AbstractCommand() {
        _serviceManager = ServiceManagerHolder.get();
        _syncHandler = _serviceManager.getSynchronizationHandler();
        _alertHandler = _serviceManager.getAlertHandler();
        _operationMonitor = _serviceManager.getOperationMonitor();
        _resourceBundle = _serviceManager.getResourceBundle();
    }

    public void execute() {
        boolean preexecuteFailed = false;

        try {
            preExecute();

            try {
                // Runs only if preExecute returned normally; a ReportedException from preExecute
                // skips the command but still reaches clean-up.
                invokeCommand();
            } catch(Exception e) {
                // Any exception from the command itself goes to handleException, and execution
                // then continues to clean-up.
                handleException(e);
            }
        } catch(ReportedException e) {
            // already reported, just proceed to clean up
            handleException(e);
            preexecuteFailed = true;
        }

        try {
            // Do clean-up regardless of the result
            if(_reExecutionRequired) {
                // The rerun happens inside this try block, so an exception from the nested execute
                // is also swallowed below.
                cleanUpAndReexecute();
            } else {
                postExecute();
            }
        } catch (Exception e) {
            // Don't want an exception here to prevent
            // finishing the exit process.
        }
    }

    public CommandResult getCommandResult() {
        return _commandResult;
    }

    public void setCommandResult(CommandResult commandResult) {
        _commandResult = commandResult;
    }

    /**
     * Calls postExecute once for the finished run, clears the flag, and then calls execute
     * recursively. Each chained rerun adds one stack level.
     */
    protected void cleanUpAndReexecute(){
        postExecute();
        initializeForReexecute();
        execute();
    }

    protected void initializeForReexecute() {
        _reExecutionRequired = false;
    }
}
