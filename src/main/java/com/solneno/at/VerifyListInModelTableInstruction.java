package com.solneno.at;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.JTreeTable;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Class to verify the list of models displayed in the model table of an
 * operation collection (filtered view of elements only).
 */
public class VerifyListInModelTableInstruction extends DialogListInstruction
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
     * @param testEquivalence If true, elements in the list must be an exact
     * match (all elements, no extras) with the table as opposed to that of
     * just a subset (extra elements in the table allowable as long as all
     * elements in the list are found).
     * @param cadTypeToStringMap Mapping from the system type of a CAD element
     * to its CAD type defined by the application.
     * @param iconToStringMap Mapping from icon image URL to string alias.
     */
    public VerifyListInModelTableInstruction(String line, int lineNumber,
        InstructionProgressMgr progressMgr, Class dialogClass, boolean
        testEquivalence, HashMap<CADType, String> cadTypeToStringMap,
        HashMap<String, String> iconToStringMap)
    {
        super(line, lineNumber, progressMgr, dialogClass);
        _testEquivalence = testEquivalence;
        _cadTypeToStringMap = cadTypeToStringMap;
        _iconToStringMap = iconToStringMap;
    }
        
    // -----------------------------------------------------------------------
    // Public Methods (DialogInstruction)
    // -----------------------------------------------------------------------
    
    /**
     * Called when the instruction is executed.
     * @param dialog Dialog being tested.
     */
    @Override
    public void run(DialogComponentModel dialog)
    {
        String errMsg = null;
        try {
            // Get the dialog's object table
            JTreeTable table = null;
            // Only these two container types expose the tree table; any other dialog leaves the
            // table null and the run reports a missing component.
            if (dialog instanceof OperationCollectionDialog) {
                table = ((OperationCollectionDialog)dialog).getTable();
            }
            else if (dialog instanceof OperationCollectionFrame) {
                table = ((OperationCollectionFrame)dialog).getTable();
            }
            if (table != null) {
                // The cast assumes every table on these dialogs is backed by an
                // OperationCollectionModel; anything else throws and is reported as an unexpected
                // error.
                OperationCollectionModel model = 
                    (OperationCollectionModel)table.getTreeTableModel();
                OperationCollection c = model.getOperationCollection();
                // Make sure the result list is in flat view
                if (!model.isTreeVisible()) {
                    // The outcome starts as success and any single mismatch below turns it off;
                    // nothing turns it back on.
                    boolean success = true;
                    StringBuilder details = new StringBuilder();
                    StringBuilder detailsNotExistInTable = new StringBuilder();
                    StringBuilder detailsNotExistInList = new StringBuilder();
                    StringBuilder detailsIncorrectColumnValues = 
                        new StringBuilder();
                    // The column map is built on first use only, so a list in which no element
                    // gives column data never reads the table's columns.
                    HashMap<String, ColumnInfo> columnMap = null;
                    List<String[]> errorData = new ArrayList<String[]>();
                    // Build a map of the actual CAD elements in the table
                    HashMap<CADIdentifier, Integer> actual = 
                        new HashMap<CADIdentifier, Integer>();
                    // Rows are walked in model order, and the stored index is the model row, not
                    // the view row.
                    for (int i=0; i<model.getRowCount(); i++) {
                        // Rows that the table's sorter or filter hides have no view index, so they
                        // are left out and count as absent from the table.
                        if (table.convertRowIndexToView(i) == -1) {
                            continue;
                        }
                        OperationElement elem =
                            (OperationElement)model.getOperationElementAt(i);
                        CADIdentifier cadID = elem.getCADIdentifier();
                        // Adapted PDM identifiers are unwrapped so that keys match the plain CAD
                        // identifiers given in the script.
                        if (cadID instanceof PDMIdentifierAdapter) {
                            cadID = ((PDMIdentifierAdapter)cadID)
                                .getCADIdentifier();
                        }
                        // A duplicate identifier overwrites the earlier entry, so only the last
                        // matching row is kept and duplicates are not counted.
                        actual.put(cadID, i);
                    }
                    // Check all given CAD elements against the actual elements
                    // in the table, making sure each element exists and has
                    // the correct column values
                    HashSet<CADIdentifier> expected = 
                        new HashSet<CADIdentifier>();
                    for (int i=0; i<getList().size(); i++) {
                        ListElementInstruction elemInstruction = 
                            getList().get(i);
                        CADIdentifier cadID = elemInstruction.getCADIdentifier();
                        List<ColumnData> columnData = 
                            elemInstruction.getColumnData();
                        // Expected identifiers are collected before the existence check, so a
                        // listed model that is missing from the table still stops the equivalence
                        // pass from reporting it as extra.
                        expected.add(cadID);
                        // Make sure the element exists in the table
                        if (!actual.containsKey(cadID)) {
                            success = false;
                            if (detailsNotExistInTable.length() == 0) {
                                detailsNotExistInTable.append("Models in " +
                                    "the list that do not exist in the " +
                                    "table:\n");
                            }
                            detailsNotExistInTable.append("\t" + 
                                InstructionParser.parseCADIdentifier(
                                cadID) + "\n");
                            // Each failing element gets its own error row tied to its script line,
                            // in addition to the summary built at the end.
                            errorData.add(new String[] {
                                Integer.toString(elemInstruction.getLineNumber()),
                                "Model does not exist in the table",
                                "Model does not exist in the table"});
                        }
                        else {
                            ArrayList<String> elementIncorrectColumnValuesLines
                                = new ArrayList<String>();
                            HashSet<String> missingColumns =
                                new HashSet<String>();
                             //Check element column values against the table
                            if (columnData != null) {
                                // Initialize the column map
                                if (columnMap == null) {
                                    columnMap = AutomatedTesterHelper
                                        .getColumnMap(table,
                                        model.getColumns());
                                }
                                // For each designated column name/value,
                                // compare with the table
                                Iterator iter = columnData.iterator();
                                while (iter.hasNext()) {
                                    ColumnData column = (ColumnData)iter.next();
                                    String columnName = column.getColumnName();
                                    String expectedColumnValue = 
                                        column.getColumnValue();
                                    // Column doesn't exist in the table
                                    if (!columnMap.containsKey(columnName)) {
                                        // A column name given more than once for the same element
                                        // is reported only once; the set is fresh for each
                                        // element.
                                        if (!missingColumns.contains(
                                            columnName)) {
                                            missingColumns.add(columnName);
                                            success = false;
                                            elementIncorrectColumnValuesLines
                                                .add("\tColumn Name: " +
                                                columnName);
                                            elementIncorrectColumnValuesLines
                                                .add("\t\tColumn does " +
                                                "not exist in the table");
                                        }
                                    }
                                    else {
                                        ColumnInfo columnInfo = 
                                            columnMap.get(column.getColumnName());
                                        // The value is read through the table at the view row
                                        // that the stored model row maps to.
                                        Object columnValue = table.getValueAt(
                                            table.convertRowIndexToView(
                                            actual.get(cadID)),
                                            columnInfo.getColumnIndexTable());
                                        String columnValueString = 
                                            AutomatedTesterHelper.
                                            getColumnValueString(table, 
                                            columnInfo, c.get(cadID), 
                                            cadID, columnValue,
                                            actual.get(cadID),
                                            _cadTypeToStringMap,
                                            _iconToStringMap);
                                        // Check that the column values match
                                        boolean columnValueEquals = false;
                                        // An empty expectation matches only an empty actual value;
                                        // otherwise the match ignores case, so "Part" matches
                                        // "PART".
                                        if (ObjectUtil.isEmpty(
                                            expectedColumnValue)) {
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
                                        if (!columnValueEquals) {
                                            success = false;
                                            elementIncorrectColumnValuesLines
                                                .add("\tColumn Name: " +
                                                columnName);
                                            // Null values print as empty strings so the report
                                            // never shows the word null.
                                            elementIncorrectColumnValuesLines
                                                .add("\t\tExpected Value:  " +
                                                (expectedColumnValue == null
                                                    ? "" 
                                                        : expectedColumnValue));
                                            elementIncorrectColumnValuesLines
                                                .add("\t\tActual Value:    " +
                                                (columnValueString == null
                                                    ? "" 
                                                        : columnValueString));
                                        }
                                    }
                                }
                                // If incorrect column name/value pairs are 
                                // found, add a line to the detail string
                                if (elementIncorrectColumnValuesLines
                                    .size() > 0) {
                                    StringBuilder elementIncorrectColumnValues
                                        = new StringBuilder();
                                    if (detailsIncorrectColumnValues.length()
                                        == 0) {
                                        detailsIncorrectColumnValues
                                            .append("Models in the table " +
                                            "that have incorrect column " +
                                            "values:\n");
                                    }
                                    detailsIncorrectColumnValues
                                        .append("\t" +
                                        InstructionParser
                                        .parseCADIdentifier(cadID) + "\n");
                                    // Each line goes both into the summary, indented one more tab,
                                    // and into this element's own error row.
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
                                        "This model has incorrect column " +
                                        "values in the table:\n" +
                                        elementIncorrectColumnValues;
                                    errorData.add(new String[] {
                                        Integer.toString(
                                        elemInstruction.getLineNumber()),
                                        "Incorrect column values",
                                        elementDetails});
                                }
                            }
                        }
                    } 
                    // Make sure there are no extra CAD elements in the table
                    if (_testEquivalence) {
                        // In subset mode this pass is skipped, so extra rows in the table never
                        // fail the check.
                        Iterator iter = actual.keySet().iterator();
                        while (iter.hasNext()) {
                            CADIdentifier cadID = (CADIdentifier)iter.next();
                            if (!expected.contains(cadID)) {
                                success = false;
                                if (detailsNotExistInList.length() == 0) {
                                    detailsNotExistInList.append("Models in " +
                                        "the table that do not exist in the " +
                                        "list:\n");
                                }
                                detailsNotExistInList.append("\t" + 
                                    InstructionParser.parseCADIdentifier(
                                    cadID) + "\n");
                            }
                        }
                    }
                    // Report success/failure
                    if (success) {
                        sendPostExecuteSuccess(this);
                    }
                    else {
                        // Sections are joined in a fixed order (missing, extra, bad values), with
                        // a blank line only between non-empty sections.
                        appendDetails(details, detailsNotExistInTable);
                        appendDetails(details, detailsNotExistInList);
                        appendDetails(details, detailsIncorrectColumnValues);
                        // The summary row carries this instruction's own line number and is added
                        // after the per-element rows.
                        errorData.add(new String[] {
                            Integer.toString(getLineNumber()),
                            "Verification failed",
                            details.toString()});
                        sendPostExecuteFailure(this, errorData);
                    }
                }
                else {
                    // Tree view is rejected because the row walk above assumes a flat list of
                    // elements.
                    sendPostExecuteFailure(this, 
                        "Model table not in flat view", 
                        "Model table not in flat view");
                }
            }
            else {
                sendPostExecuteFailure(this, "GUI component not found",
                    getErrorDetailsMissingComponent("JTreeTable", dialog));
            }
        }
        catch (Exception e) {
            // Any runtime error, including a failed cast, is turned into a failure report instead
            // of escaping the run.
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
        // Empty sections are skipped so that no stray separator is added.
        if (subDetails.length() != 0) {
            if (details.length() != 0) {
                details.append("\n");
            }
            details.append(subDetails.toString());
        }
    }
}
