/*
 * Checks that the children shown under one parent node of an operation collection's tree table
 * match a scripted list of models, with optional column values per model. The run method finds the
 * table on the dialog or frame, requires tree view, locates the parent path, expands it, and
 * builds a map from each child identifier to its tree row and instance count. It then walks the
 * script list against that map, checks columns through AutomatedTesterHelper, and, in equivalence
 * mode, looks for extra children and mismatched instance counts. Failures are collected as
 * per-line error rows plus one summary row, then reported through the base class.
 */
package com.solneno.at;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.JTreeTable;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Class to verify the list of models displayed as direct children of a
 * parent tree node in an operation collection's model table.
 */
public class VerifyListInTreeNodeInstruction extends DialogListInstruction
{
    /**
     * Flag indicating if designated CAD elements in the list must be an
     * exact match (all elements, no extras) vs. just a subset (extra elements
     * in the table allowable as long as all elements in the list are found).
     */
    private boolean _testEquivalence = false;
    /**
     * Mapping from the system type of a CAD element to its CAD type defined
     * by the application.
     */
    private HashMap<CADType, String> _cadTypeToStringMap = null;
    /**
     * Parent(s) of the direct children CAD elements to verify.
     */
    private TreeNodePath _parentTreeNode = null;
    /**
     * Mapping from icon image URL to string alias.
     */
    private HashMap<String, String> _iconToStringMap = null;
    
    /**
     * Constructor.
     * @param line Instruction script line.
     * @param lineNumber Line number this instruction corresponds to in
     * the script.
     * @param progressMgr Instruction progress manager.
     * @param dialogClass Dialog class this instruction is designated for.
     * @param parentTreeNode Parent(s) of the direct children CAD elements
     * to verify.
     * @param testEquivalence If true, elements in the list must be an exact
     * match (all elements, no extras) with the table as opposed to that of
     * just a subset (extra elements in the table allowable as long as all
     * elements in the list are found).
     * @param cadTypeToStringMap Mapping from the system type of a CAD element
     * to its CAD type defined by the application.
     * @param iconToStringMap Mapping from icon image URL to string alias.
     */
    public VerifyListInTreeNodeInstruction(String line, int lineNumber,
        InstructionProgressMgr progressMgr, Class dialogClass,
        TreeNodePath parentTreeNode, boolean testEquivalence,
        HashMap<CADType, String> cadTypeToStringMap, HashMap<String, 
        String> iconToStringMap)
    {
        // The superclass receives the script line, its number, the progress manager and the dialog
        // class; the remaining fields are only read later by run.
        super(line, lineNumber, progressMgr, dialogClass);
        _testEquivalence = testEquivalence;
        _cadTypeToStringMap = cadTypeToStringMap;
        // The parent path is dereferenced in run without a null check, so a null value here
        // surfaces there as an exception and is reported as an unexpected error.
        _parentTreeNode = parentTreeNode;
        _iconToStringMap = iconToStringMap;
    }
    
    // -----------------------------------------------------------------------
    // Public Methods (DialogInstruction)
    // -----------------------------------------------------------------------
    
    @Override
    public void run(DialogComponentModel dialog)
    {
        // The whole body sits in one try block, so any runtime exception, including a failed cast
        // or a missing map entry, ends as an "Unexpected error" failure with the exception
        // details.
        String errMsg = null;
        try {
            // Get the dialog's object table
            JTreeTable table = null;
            // Only these two window kinds expose a table here; for any other dialog the table
            // stays null and the "GUI component not found" branch reports it.
            if (dialog instanceof OperationCollectionDialog) {
                table = ((OperationCollectionDialog)dialog).getTable();
            }
            else if (dialog instanceof OperationCollectionFrame) {
                table = ((OperationCollectionFrame)dialog).getTable();
            }
            if (table != null) {
                // The cast assumes the tree table model is an OperationCollectionModel; any other
                // model type throws and falls into the catch block.
                OperationCollectionModel model = 
                    (OperationCollectionModel)table.getTreeTableModel();
                OperationCollection c = model.getOperationCollection();
                // Make sure the result list is in tree view
                if (model.isTreeVisible()) {
                    // Find the parent node to test the children of
                    HashMap<String, ColumnInfo> columnMap = 
                        AutomatedTesterHelper.getColumnMap(table,
                        model.getColumns());
                    // The tree column is looked up under the key "OBJECT"; if the column map has
                    // no such entry, get returns null and the call throws, which is reported as an
                    // unexpected error.
                    int treeColumnIndex = 
                        columnMap.get("OBJECT").getColumnIndexTable();
                    TreePath parentNodePath = null;
                    // The parent path is found by identifier when its elements are CAD
                    // identifiers, otherwise by relation, and only the relation search needs the
                    // tree column index.
                    if (_parentTreeNode
                        .isElementInstanceOf(CADIdentifier.class)) {
                        parentNodePath =
                            AutomatedTesterHelper.
                            findCADIdentifierTreePath(table, _parentTreeNode);
                    }
                    else {
                        parentNodePath =
                            AutomatedTesterHelper.
                            findCADRelationTreePath(table, _parentTreeNode,
                            treeColumnIndex);
                    }
                    // A null path means the helper could not match the scripted parent, which
                    // leads to the "Parent tree path not found" failure below.
                    if (parentNodePath != null) {
                        JTree tree = table.getTree();
                        Object parent = parentNodePath.getLastPathComponent();
                        // Expand the parent node if necessary
                        if (!tree.isExpanded(parentNodePath)) {
                            // Expansion comes before any row lookups, because JTree.getRowForPath
                            // returns -1 for a node whose parent is collapsed, and the child rows
                            // recorded below must be visible rows.
                            tree.expandPath(parentNodePath);
                        }
                        // Once set to false, the flag stays false; every check below can clear it,
                        // and only a run that passes every check reports success.
                        boolean success = true;
                        StringBuilder details = new StringBuilder();
                        // Each builder collects one section of the summary text and starts empty,
                        // so its heading is written only when the first entry is added.
                        StringBuilder detailsNotExistInTree =
                            new StringBuilder();
                        StringBuilder detailsNotExistInList =
                            new StringBuilder();
                        StringBuilder detailsIncorrectColumnValues =
                            new StringBuilder();
                        StringBuilder detailsInstances = new StringBuilder();
                        StringBuilder detailLevels = new StringBuilder();
                        // Each error row holds a script line number, a short message and a detail
                        // text; per-element rows are added as found and the summary row is
                        // appended last.
                        List<String[]> errorData = new ArrayList<String[]>();
                        // Build a map of CAD elements in the node
                        HashMap<CADIdentifier, Integer[]> actual = 
                            new HashMap<CADIdentifier, Integer[]>();
                        // The parent's row is read after expansion; child rows are looked up from
                        // their own tree paths.
                        int parentRow = tree.getRowForPath(parentNodePath);
                        // Children are read from the tree table model, not from the visible rows,
                        // so all direct children of the parent are counted.
                        int childCount = model.getChildCount(parent);
                        for (int i=0; i<childCount; i++) {
                            // The model's children are cast to CADRelation, and the relation
                            // object itself, not the child identifier, is what pathByAddingChild
                            // uses to rebuild the child's tree path.
                            CADRelation childRel =
                                (CADRelation)model.getChild(parent, i);
                            CADIdentifier cadID = childRel.getChild();
                            // Folder identifiers go through a helper that is given the parent
                            // path, the child index and the tree column, while adapter identifiers
                            // are unwrapped, so the map keys can be matched against identifiers
                            // parsed from the script.
                            if (cadID instanceof IManFolderIdentifier) {
                                cadID =
                                    AutomatedTesterHelper.
                                    convertFolderIdentifier(
                                    (IManFolderIdentifier)cadID, table,
                                    parentNodePath, i, treeColumnIndex);
                            }
                            else if (cadID instanceof PDMIdentifierAdapter) {
                                cadID = ((PDMIdentifierAdapter)cadID)
                                    .getCADIdentifier();
                            }
                            // For an identifier seen once, the entry is {visible row of this
                            // child, 1}; later duplicates keep the first row and only raise the
                            // count, so columns are always checked on the first occurrence.
                            if (!actual.containsKey(cadID)) {
                                // The row is taken from the child's own path, so expanded
                                // earlier siblings are accounted for.
                                actual.put(cadID,
                                    new Integer[] {tree.getRowForPath(
                                    parentNodePath.pathByAddingChild(
                                    childRel)), 1});
                            }
                            else {
                                // The array is changed in place, so the map entry needs no second
                                // put; for example a part that appears three times under the
                                // parent ends as {row, 3}.
                                Integer[] integers = actual.get(cadID);
                                Integer integer = integers[1];
                                integers[1] = integers[1] + 1;
                            }
                        }
                        // Check all given CAD elements against the actual
                        // elements in the node, making sure each element
                        // exists and has the correct column values
                        HashMap<CADIdentifier, Integer> expected = 
                            new HashMap<CADIdentifier, Integer>();
                        // List order sets the order of the per-element error rows, since each
                        // failure row is added as the list is walked.
                        for (int i=0; i<getList().size(); i++) {
                            ListElementInstruction elemInstruction = 
                                getList().get(i);
                            CADIdentifier cadID = 
                                elemInstruction.getCADIdentifier();
                            List<ColumnData> columnData = 
                                elemInstruction.getColumnData();
                            // Duplicates in the list are counted the same way as duplicates in the
                            // tree, e.g. list A, B, A gives {A=2, B=1}; these counts are compared
                            // only in equivalence mode.
                            expected.put(cadID, !expected.containsKey(cadID)
                                ? 1 : expected.get(cadID) + 1);
                            // Make sure the element exists in the node
                            if (!actual.containsKey(cadID)) {
                                success = false;
                                if (detailsNotExistInTree.length() == 0) {
                                    detailsNotExistInTree.append(
                                        "Child models in the list that do " +
                                        "not exist in the tree:\n");
                                }
                                detailsNotExistInTree.append("\t" + 
                                    InstructionParser.parseCADIdentifier(
                                    cadID) + "\n");
                                // The error row carries the list element's own script line number,
                                // so the failure can be traced to that line rather than to the
                                // instruction line.
                                errorData.add(new String[] {
                                    Integer.toString(elemInstruction.getLineNumber()),
                                    "Child model does not exist in the tree",
                                    "Child model does not exist in the tree"});
                            }
                            else {
                                // The lines are built fresh for each element, so one element's
                                // column errors never spill into another's detail text.
                                ArrayList<String> elementIncorrectColumnValuesLines = new ArrayList<String>();
                                // Remembers the unknown column names already reported for this
                                // element, so a column named twice in one element's data yields a
                                // single "does not exist" entry.
                                HashSet<String> missingColumns =
                                    new HashSet<String>();
                                // Check column values against the tree
                                if (columnData != null) {
                                    // For each designated column name/value
                                    // pair, compare with the tree
                                    Iterator iter = columnData.iterator();
                                    // When the element has no column data, only its presence is
                                    // checked and this loop is skipped.
                                    while (iter.hasNext()) {
                                        ColumnData column =
                                            (ColumnData)iter.next();
                                        String columnName =
                                            column.getColumnName();
                                        String expectedColumnValue =
                                            column.getColumnValue();
                                        // Column doesn't exist in the table
                                        if (!columnMap
                                            .containsKey(columnName)) {
                                            if (!missingColumns.contains(
                                                columnName)) {
                                                missingColumns.add(columnName);
                                                success = false;
                                                elementIncorrectColumnValuesLines
                                                    .add("\tColumn Name: " +
                                                    columnName);
                                                elementIncorrectColumnValuesLines
                                                    .add("\t\tColumn does " +
                                                    "not exist in the tree");
                                            }
                                        }
                                        else {
                                            // The column info gives the table column index; the
                                            // cell value and the element's position are then
                                            // passed on so the helper can turn them into the text
                                            // that is compared.
                                            ColumnInfo columnInfo = 
                                                columnMap
                                                .get(column.getColumnName());
                                            // The tree row stored for the first instance is used
                                            // directly as the table row index, since the tree and
                                            // table rows line up in a tree table.
                                            Object columnValue =
                                                table.getValueAt(
                                                actual.get(cadID)[0],
                                                columnInfo
                                                .getColumnIndexTable());
                                            // The value from the collection for this identifier
                                            // and both alias maps are passed so the helper can map
                                            // types and icons to the strings used in scripts.
                                            String columnValueString = 
                                                AutomatedTesterHelper.
                                                getColumnValueString(table,
                                                columnInfo, c.get(cadID),
                                                cadID, columnValue, 
                                                actual.get(cadID)[0], 
                                                _cadTypeToStringMap,
                                                _iconToStringMap);
                                            // Check that the column values
                                            // match
                                            boolean columnValueEquals = false;
                                            // An empty expected value matches only an empty actual
                                            // value; otherwise the match ignores case, so "Part"
                                            // matches "PART", and a null actual never matches a
                                            // non-empty expectation.
                                            if (ObjectUtil
                                                .isEmpty(expectedColumnValue)) {   
                                                columnValueEquals =
                                                    ObjectUtil.isEmpty(
                                                    columnValueString);
                                            }
                                            else {
                                                columnValueEquals = 
                                                    expectedColumnValue
                                                    .equalsIgnoreCase(
                                                    columnValueString);
                                            }
                                            // A mismatch records the column name plus expected and
                                            // actual values, with a null shown as an empty string
                                            // so the text never prints "null".
                                            if (!columnValueEquals) {
                                                success = false;
                                                elementIncorrectColumnValuesLines
                                                    .add("\tColumn Name: " +
                                                    columnName);
                                                elementIncorrectColumnValuesLines
                                                    .add("\t\tExpected Value:  " +
                                                    (expectedColumnValue ==
                                                        null ? "" :
                                                        expectedColumnValue));
                                                elementIncorrectColumnValuesLines
                                                    .add("\t\tActual Value:    " +
                                                    (columnValueString == null
                                                        ? "" : 
                                                        columnValueString));
                                            }
                                        }
                                    }
                                    // If incorrect column name/value pairs
                                    // are found, add a line to the detail
                                    // string
                                    if (elementIncorrectColumnValuesLines
                                        .size() > 0) {
                                        // The element's lines go into two places: the shared
                                        // summary section with an extra tab of indentation under
                                        // the element's name, and this element's own error row.
                                        StringBuilder
                                            elementIncorrectColumnValues =
                                                new StringBuilder();
                                        if (detailsIncorrectColumnValues
                                            .length() == 0) {
                                            detailsIncorrectColumnValues
                                                .append("Models in the " +
                                                "tree that have incorrect " +
                                                "column values:\n");
                                        }
                                        detailsIncorrectColumnValues
                                            .append("\t" +
                                            InstructionParser
                                            .parseCADIdentifier(cadID) + "\n");
                                        for (int j=0; 
                                            j<elementIncorrectColumnValuesLines
                                            .size(); j++) {
                                            detailsIncorrectColumnValues
                                                .append("\t" +
                                                elementIncorrectColumnValuesLines
                                                .get(j) + "\n");
                                            elementIncorrectColumnValues.
                                                append(
                                                elementIncorrectColumnValuesLines
                                                .get(j) + "\n");
                                        }
                                        String elementDetails =
                                            "This model has incorrect " +
                                            "column values in the tree:\n" +
                                            elementIncorrectColumnValues;
                                        // Only one error row is added per element, however many of
                                        // its columns failed, and it lists every failing column
                                        // together.
                                        errorData.add(new String[] {
                                            Integer.toString(
                                            elemInstruction.getLineNumber()),
                                            "Incorrect column values",
                                            elementDetails});                                    
                                    } 
                                }
                            }
                        } 
                        // Make sure there are no extra CAD elements in the
                        // node's children
                        if (_testEquivalence) {
                            // This pass runs only in equivalence mode; in subset mode extra
                            // children and differing instance counts are both allowed.
                            Iterator iter = actual.keySet().iterator();
                            while (iter.hasNext()) {
                                CADIdentifier cadID =
                                    (CADIdentifier)iter.next();
                                // A child missing from the list goes only into the summary text;
                                // no per-line error row is added because no script line refers to
                                // it.
                                if (!expected.containsKey(cadID)) {
                                    success = false;
                                    if (detailsNotExistInList.length() == 0) {
                                        detailsNotExistInList.append(
                                            "Child models in the tree that " +
                                            "do not exist in the list:\n");
                                    }
                                    detailsNotExistInList.append("\t" + 
                                        InstructionParser.parseCADIdentifier(
                                        cadID) + "\n");
                                }
                                else {
                                    // Index 1 of the array is the tree instance count; for
                                    // example, a model listed twice but shown once under the
                                    // parent gives counts 1 and 2 and fails.
                                    int actualInstances =
                                        actual.get(cadID)[1];
                                    int expectedInstances =
                                        expected.get(cadID);
                                    if (actualInstances != expectedInstances) {
                                        success = false;
                                        if (detailsInstances.length() == 0) {
                                            detailsInstances.append(
                                                "Incorrect number of " +
                                                "instances given for the " +
                                                "following child models:\n");
                                        }
                                        detailsInstances.append("\t" +
                                            InstructionParser
                                            .parseCADIdentifier(cadID) +
                                            "\n");
                                        // Every list line naming this identifier gets its own
                                        // error row, so a model listed twice with a wrong count
                                        // produces two rows showing the same counts.
                                        for (int i=0; i<getList().size(); i++) {
                                            ListElementInstruction elemInstruction = getList().get(i);
                                            if (elemInstruction.getCADIdentifier().equals(cadID)) {
                                                String elementDetails =
                                                    "This child model has " +
                                                    "incorrect number of " +
                                                    "instances given:" +
                                                    "\n\tTree instance " +
                                                    "count: " +
                                                    actualInstances +
                                                    "\n\tList instance " +
                                                    "count: " +
                                                    expectedInstances;
                                                errorData.
                                                    add(new String[] {
                                                    Integer
                                                    .toString(
                                                    elemInstruction
                                                    .getLineNumber()),
                                                    "Incorrect number of " +
                                                    "instances",
                                                    elementDetails});
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Report success/failure
                        if (success) {
                            sendPostExecuteSuccess(this);
                        }
                        else {
                            // Sections are joined in a fixed order: missing from tree, missing
                            // from list, wrong column values, wrong instance counts; empty
                            // sections are skipped.
                            appendDetails(details, detailsNotExistInTree);
                            appendDetails(details, detailsNotExistInList);
                            appendDetails(details,
                                detailsIncorrectColumnValues);
                            appendDetails(details, detailsInstances);
                            // The summary row uses the instruction's own line number and comes
                            // after all per-element rows.
                            errorData.add(new String[] {
                                Integer.toString(getLineNumber()),
                                "Verification failed",
                                details.toString()});
                            // This overload passes the full list of error rows, while the other
                            // failure paths pass just a short message and one detail text.
                            sendPostExecuteFailure(this, errorData);
                        }
                    }
                    else {
                        // The scripted path text is included so the failure shows exactly which
                        // parent was searched for.
                        String details =
                            "The parent tree path could not be found in " +
                            "the model tree:\n\n" + _parentTreeNode.getText();
                        sendPostExecuteFailure(this, "Parent tree path not " +
                            "found", details);
                    }
                }
                else {
                    // In flat view there are no parent nodes to expand, so this check fails
                    // without searching.
                    sendPostExecuteFailure(this, "Model table not in tree " +
                        "view", "Model table not in tree view");
                }
            }
            else {
                // The detail text names the JTreeTable component that could not be found on the
                // given dialog.
                sendPostExecuteFailure(this, "GUI component not found",
                    getErrorDetailsMissingComponent("JTreeTable", dialog));
            }
        }
        catch (Exception e) {
            // Any exception ends the run as a failure with the exception details, so an error
            // thrown during the checks does not propagate.
            sendPostExecuteFailure(this, "Unexpected error",
                getErrorDetailsException(e));
        }
    }
    
    // -----------------------------------------------------------------------
    // Private Methods
    // -----------------------------------------------------------------------
    
    /**
     * Method to append additional details to the existing details if present.
     * @param details Existing details.
     * @param subDetails Additional details.
     */
    private void appendDetails(StringBuilder details, StringBuilder subDetails)
    {
        // An empty section adds nothing; a non-empty one is preceded by a newline when earlier
        // text exists, and since each section already ends with a newline, sections end up
        // separated by a blank line.
        if (subDetails.length() != 0) {
            if (details.length() != 0) {
                details.append("\n");
            }
            details.append(subDetails.toString());
        }
    }
}
