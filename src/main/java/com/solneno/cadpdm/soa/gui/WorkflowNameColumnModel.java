package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAWorkflowHelper;
import com.solneno.gui.JTreeTable;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class WorkflowNameColumnModel extends SOAItemValueColumnModel {
    private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.WorkflowNameColumnModel.lblTitle"; //$NON-NLS-1$

    public WorkflowNameColumnModel() {
        super(  ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), String.class, true );
    }

    /**
     * Create and initialize a new TableColumn instance for this model.
     * Specialized to include a special cell editor based on
     * the OperationElement row's information.
     */
       
    @Override
    public TableColumn newTableColumn(int modelIndex) {
        TableColumn  result = null;
        result = super.newTableColumn(modelIndex);
        if ( result != null ) {
            // create combo-box; its values are filled per row by the editor.
            try{
            	// The result is discarded, and a CADPDMException here is ignored so column
            	// creation still succeeds.
            	SOAWorkflowHelper.getAllWorkflowNames();
            }
            catch (CADPDMException ignore){
            }
            // Built empty; getTableCellEditorComponent gives it a new model for each row edited.
            JComboBox   combo = new JComboBox();
            result.setCellEditor(new NamesComboBoxEditor(combo));
        }
        return result;
    }

    /**
     * Specialized to indicate whether values are editable, based upon the current operation for 
     * the operation collection model.
     */
    public void setOperation(int code) {
        super.setOperation(code);
        // only operation code 3 makes the values editable
        setEditable(  code == OP_CHECK_IN );
    }

    protected boolean isCellEditableByElement(OperationElement elem) {
        return true;
    }

    /**
     * Return the value to be displayed within the property table for an operation element.
     */
    protected Object getValueByElement(OperationElement elem) {
        Object result;
        SOAInfo info = (SOAInfo)elem.getPDMInfo();
        result = info.getWorkflowName();
        if ( result == null ) {
        	try{
        		// Called for its effect on the element's SOAInfo; the name is read again
        		// afterwards. On failure the value stays null.
        		SOAWorkflowHelper.getDefaultWorkflow(elem);
        		result = info.getWorkflowName();
        	}
        	catch(CADPDMException ignore){
        		// noop - leave as null.
        	}
        }
        return result;
    }

    protected boolean setItemValueByElement(Object aValue, OperationElement elem) {
        boolean result = false;
        String val = (String)aValue;
        SOAInfo info = (SOAInfo)elem.getPDMInfo();
        // Returns true, marking a change, whenever val is null, even if the name was already null.
        if ( val == null || !val.equals(info.getWorkflowName() ) ) {
            info.setWorkflowName(val);
            result = true;
        }
        return result;
    }
    /**
     * Editor allows the table cell editor for item names to be set based upon the row.
     */
    public class NamesComboBoxEditor extends DefaultCellEditor {
        public NamesComboBoxEditor(JComboBox aComboBox) {
            super(aComboBox);
        }
        
        public JComponent  getTableCellEditorComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       int row,
                                                       int column) {
            try {
                // The view row is converted to a model row, then used both as a tree row and as a
                // model index.
                int rowModel = table.convertRowIndexToModel(row);
                OperationCollectionModel model = getOperationCollectionModel();
                OperationElement elem = null;
                if ( model.isTreeVisible() ) {
                    Object node = ((JTreeTable)table).getTree().getPathForRow(rowModel).getLastPathComponent();
                    elem = getOperationElement(node);
                }
                else {
                    elem = (OperationElement)model.getOperationElementAt(rowModel);
                }
                // Lists only the workflows valid for this row's element.
                String[] workflowNames = SOAServiceManagerHolder.get().getSOATypeMap().getValidWorkFlows(elem);
                ((JComboBox)getComponent()).setModel(new DefaultComboBoxModel(workflowNames));
                // Selects the cell's current value in the new list.
                delegate.setValue(value);
            }
            catch (CADPDMException ignore) {
            }
            return (JComponent)getComponent();
        }
        
    }
}
