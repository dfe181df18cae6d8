/*
 * One entry of a dialog list, built in one of three forms: plain string values, a CAD identifier
 * with column data, or a tree path with column data. Each constructor sets only its own fields and
 * leaves the rest null, so callers can tell which form an entry uses from which getters return
 * non-null.
 */
package com.solneno.at;

import com.solneno.cadpdm.CADIdentifier;

import java.util.List;

/**
 * 
 * Title: ListElementInstruction
 * 
 * Description: Represents a list element instruction that references a model by CAD identifier or by tree path
 * 
 */
public class ListElementInstruction extends Instruction
{
    private CADIdentifier _cadID = null;
    private TreeNodePath _treePath = null;
    private List<ColumnData> _columnData = null;
    private List<String> _stringValues = null;
    
    /**
     * In this form, getCADIdentifier, getTreePath and getColumnData all return null.
     */
    public ListElementInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, List<String> stringValues)
    {
        super(line, lineNumber, progressMgr);
        _stringValues = stringValues;
    }

    public ListElementInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, CADIdentifier cadID, List<ColumnData> columnData)
    {
        super(line, lineNumber, progressMgr);
        _cadID = cadID;
        _columnData = columnData;
    }

    public ListElementInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, TreeNodePath treePath, List<ColumnData> columnData)
    {
        super(line, lineNumber, progressMgr);
        _treePath = treePath;
        _columnData = columnData;
    }
    
    public CADIdentifier getCADIdentifier()
    {
        return _cadID;
    }

    public TreeNodePath getTreePath()
    {
        return _treePath;
    }
    
    public List<ColumnData> getColumnData()
    {
        return _columnData;
    }
    
    public List<String> getStringValues()
    {
        return _stringValues;
    }
}
