package com.solneno.at;

import com.solneno.gui.DialogComponentModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * <p>This instruction allows you to select a single row in the dialog's
 * specified table based on multiple column values.  For each column value
 * the first row whose value in that column matches it (ignoring case) is
 * taken; the row is selected only if every column value was found and all
 * of them point to the same row.  Otherwise the instruction reports a
 * failure.</p>
 */
public class SelectInTableInstruction extends DialogInstruction {
	private String _tableName = null;         // Name of the table
	private List<ColumnData> _columnData = null;  // Column data
	
	/**
	 * Creates a new select in table instruction
	 * @param line line of text of this instruction
	 * @param lineNumber line number corresponding to this instruction
	 * @param progressMgr automated tester instruction progress manager
	 * @param dialogClass dialog for automated tester instructions
	 * @param tableName name of the table
	 * @param columnData column data
	 */
	public SelectInTableInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, 
								   	String tableName, List<ColumnData> columnData) {
		super(line, lineNumber, progressMgr, dialogClass);
		_tableName = tableName;
		_columnData = columnData;
	}

	/**
	 * Runs this instruction using automated tester logic on the specified dialog
	 * @param dialog dialog containing the table
	 */
	public void run(DialogComponentModel dialog) {
		try{
		 	JTable table = (JTable) dialog.getDialogComponent(_tableName);
			TableModel tableModel = table != null ? table.getModel() : null;
		 	
		 	if(tableModel!=null){
		 		int numOfColData = _columnData.size();
		 		Collection<Integer> rowValues = new ArrayList<Integer>();
		 		
		 		for(int ii=0; ii<numOfColData; ii++){
		 			
		 			ColumnData columnData   = _columnData.get(ii);
					String     columnName   = columnData.getColumnName();
					String     rowValue     = columnData.getColumnValue();
					
					// An unknown column name leaves no row index, so the count check below fails.
					int        columnNumber = 0;
					boolean    foundColumn  = false;
					for(int jj=0; jj<tableModel.getColumnCount(); jj++) {
						String testColumnName = tableModel.getColumnName(jj);
						if(testColumnName.equalsIgnoreCase(columnName)) {
							columnNumber = jj;
							foundColumn = true;
							break;
						}
					}
					
					//Retrieve row values
					if(foundColumn) {
						for(int jj=0; jj<tableModel.getRowCount(); jj++){
							// A null cell throws here and is reported as an unexpected error
							// instead of being skipped.
							String value = tableModel.getValueAt(jj,columnNumber).toString();
							if(value.equalsIgnoreCase(rowValue)) {
								// Only the first matching row per column is kept, so a later row
								// matching all values is missed if an earlier row matches one of
								// them. For example, values found at rows 2 and 5 fail even if row
								// 5 matches both.
								rowValues.add(jj);
								break;
							} 	
						}	
					}
		 		}
		 		
		 		// With no column data the list is empty, both counts are zero, and the check below
		 		// fails with nothing selected.
		 		if(rowValues.size() == numOfColData) {
		 			Iterator<Integer> iter = rowValues.iterator();
		 			int counter = 0;
		 			int sameRowValue = -1;
		 			boolean allValuesMatch = true;
		 			
		 			while(iter.hasNext()) {
		 				int testRowValue = iter.next().intValue();
		 				if(counter == 0) {
		 					sameRowValue = testRowValue;
		 				}
		 				counter++;
		 				if(sameRowValue != testRowValue) {
		 					allValuesMatch = false;
		 					break;
		 				}
		 			}
		 			
		 			if(allValuesMatch) {
		 				// Replaces any existing selection with this single row.
		 				table.setRowSelectionInterval(sameRowValue,sameRowValue);
						sendPostExecuteSuccess(this);
		 			} else {
		 				sendPostExecuteFailure(this, "Row not found", "Row not found in the dialog table");	
		 			}
		 			
		 		} else {
		 			sendPostExecuteFailure(this, "Row not found", "Row not found in the dialog table");
		 		}
		 	}
		 	else{
		 		sendPostExecuteFailure(this, "GUI component not found", 
									   getErrorDetailsMissingComponent(_tableName, dialog));	
		 	}
		}
		catch(Exception e){
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}
}
