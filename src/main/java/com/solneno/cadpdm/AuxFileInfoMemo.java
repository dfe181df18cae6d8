package com.solneno.cadpdm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * <p>Memorized state of an auxiliary file command execution.</p>
 *
 */
public class AuxFileInfoMemo
{

    private AuxFileCommand _cmd;

    /**
     * This flag and the command are cleared by reset(), but the failure state and the auxiliary
     * file type are not.
     */
    private boolean _preCmdExecuted;

    private boolean _failed;

    private List _elements;

    // The set of CAD identifiers that failed the execution of the current auxiliary file command.
    private Collection _excepted = null;

    // Name of the auxiliary file type used for the command execution.
    private String _auxFileType = null;

    /**
     * Create a new AuxFileInfoMemo.
     */
    public AuxFileInfoMemo()
    {
        // The failed set is created lazily on the first per-element failure, so it stays null
        // until then.
        _excepted = null;
        _failed = false;
        reset();
    }

    /**
     * Return the current auxiliary file command being executed.
     * 
     * @return AuxFileCommand.
     */
    public AuxFileCommand getCommand()
    {
        return _cmd;
    }

    /**
     * Set the current auxiliary file command.
     * 
     * @param cmd AuxFileCommand
     */
    public void setCommand(AuxFileCommand cmd)
    {
        _cmd = cmd;
        if (_cmd != null)
        {
            // The type is recorded only for a non-null command, and it is kept after reset() so
            // failure reports can still name it.
            setAuxFileType(_cmd.getAuxiliaryFileType());
        }
    }

    /**
     * Return a flag indicating if the pre command execution is executed.
     * 
     * @return boolean.
     */
    public boolean isPreCmdExecuted()
    {
        return _preCmdExecuted;
    }

    /**
     * Set the command as executed.
     */
    public void setPreCmdExecuted()
    {
        _preCmdExecuted = true;
    }

    /**
     * Return true if the auxiliary file generation for all operation elements failed.
     * 
     * @return true if the auxiliary file generation failed for all operation elements
     */
    public boolean isFailed()
    {
        return _failed;
    }

    /**
     * Set the auxiliary file generation failed for all operation elements.
     */
    public void setFailed()
    {
        _failed = true;
    }

    /**
     * Return true if the auxiliary file generation for the given operation element failed.
     * 
     * @param elem
     * 
     * @return true if generation failed
     */
    public boolean isFailed(OperationElement elem)
    {
        // A memo-wide failure marks every element as failed. Otherwise only elements whose CAD
        // identifier was recorded are failed.
        if (_failed || (_excepted != null && _excepted.contains(elem.getCADIdentifier())))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Return the CAD identifiers which failed the auxiliary file generation.
     * 
     * @return Collection the CAD identifiers which failed the auxiliary file generation.
     */
    public Collection getFailedElements()
    {
        // This may be null when no element has failed.
        return _excepted;
    }

    /**
     * Set the auxiliary file commands on the given operation element as failed.
     * 
     * @param elem
     */
    public void setFailed(OperationElement elem)
    {
        if (_excepted == null)
        {
            _excepted = new HashSet();
        }
        _excepted.add(elem.getCADIdentifier());
    }

    /**
     * Add an operation element.
     * 
     * @param elem
     */
    public void addOperationElement(OperationElement elem)
    {
        if (_elements == null)
        {
            _elements = new ArrayList();
        }
        _elements.add(elem);
    }

    /**
     * Return a list of OperationElement on which the current auxiliary file command will be
     * executed
     * 
     * @return List. Never return <code>null</code>.
     */
    public List getOperationElementList()
    {
        // The shared immutable empty list is returned when nothing was added, so callers must not
        // add to the result.
        return _elements == null ? Collections.EMPTY_LIST : _elements;
    }

    /**
     * Reset the AuxFileInfoMemo to be reused. However, The auxiliary file commands that failed to
     * be executed will still be valid.
     */
    public final void reset()
    {
        _cmd = null;
        _preCmdExecuted = false;
        _elements = null;
    }

    /**
     * Sets the auxiliary file type used for the command execution.
     * 
     * @param auxFileType The auxFileType to set
     */
    private void setAuxFileType(String auxFileType)
    {
        _auxFileType = auxFileType;
    }

    /**
     * Gets the auxFileType used for the command execution. AuxFileType is null if not set.
     * 
     * @return string.
     */
    public String getAuxFileType()
    {
        return _auxFileType;
    }

}
