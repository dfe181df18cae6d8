package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.JTreeTable;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * An SOA-type &quot;item value&quot; column model (<code>ColumnModel</code>) to display &quot;Item Type&quot; values.
 * This class contains an implementation for handling SOA-specific Item Types.
 */
public class ItemTypeColumnModel extends SOAItemValueColumnModel
{

    private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.ItemTypeColumnModel.lblTitle"; //$NON-NLS-1$

    /**
     * The column value type is String. What the third constructor argument means is defined by
     * SOAItemValueColumnModel.
     */
    public ItemTypeColumnModel()
    {
        super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), String.class, true);
    }

    /**
     * Creates a new <code>TableColumn</code> with a <code>JComboBox</code> cell editor.
     *
     * @param modelIndex the model index to use for the model column
     * 
     * @return a new <code>TableColumn</code> with the model column and a <code>JComboBox</code> editor
     */
    @Override
    public TableColumn newTableColumn(int modelIndex)
    {
        TableColumn result = super.newTableColumn(modelIndex);
        if (result != null)
        {
            // Each column gets its own editor. The list of types it offers is rebuilt every time a
            // cell starts editing.
            result.setCellEditor(new TypesComboBoxEditor(new JComboBox<>()));
        }
        return result;
    }

    /**
     * Implementation of superclass's setOperation() method to modify the column's editable value based on the given
     * <code>operation</code> code.
     * 
     * @param operation the operation to use as the basis for deciding the column's editable value
     */
    @Override
    public void setOperation(int operation)
    {
        super.setOperation(operation);
        // The column is editable only for operation code 3. The per-element check below allows
        // every element, so this code alone decides whether the column can be edited.
        setEditable(operation == OP_CHECK_IN);
    }

    /**
     * Implementation of parent class's abstract method for this class to decide which <code>OperationElement</code>s
     * are editable, based on the given <code>elem</code>. Presently, <strong>all elements are editable</strong>.
     * 
     * @param elem the operation element whose editable status is being returned
     * @return true meaning that all operation elements are editable
     * @see com.solneno.cadpdm.gui.OperationColumnModel#isCellEditableByElement(com.solneno.cadpdm.OperationElement)
     */
    @Override
    protected boolean isCellEditableByElement(OperationElement elem)
    {
        return true;
    }

    /**
     * Implementation of parent class's abstract method for this class to return the localized &quot;Item Type&quot;
     * value of the given <code>elem</code>.
     * 
     * @param elem the operation element from which to extract the &quot;Item Type&quot; value
     * @return the localized &quot;Item Type&quot; value of the given <code>elem</code>, or <code>""</code> if the
     *         &quot;Item Type&quot; shouldn't be set or can't be determined
     * @see #getValueByElement(OperationElement)
     */
    @Override
    protected Object getValueByElement(OperationElement elem)
    {
        Object result = "";
        if (!shouldValueBeEmpty(elem))
        {
            try
            {
                // A lookup failure is ignored, and the cell shows "".
                result = SOAItemHelper.getItemTypeLocalizedString(elem);
            }
            catch (CADPDMException e)
            {
                // do nothing
            }
        }
        return result;
    }

    /**
     * Implementation (override) of parent's abstract setter, storing the given value as the item type of the
     * element's <code>SOAInfo</code>.
     * 
     * @param aValue the <code>String</code> item type to set for the given <code>elem</code>
     * @param elem the operation element whose <code>SOAInfo</code> item type is set
     * @return true if the given <code>aValue</code> is null or differs from the current item type (thereby
     *         indicating that the information was updated), or false otherwise
     */
    @Override
    protected boolean setItemValueByElement(Object aValue, OperationElement elem)
    {
        boolean result = false;
        String val = (String) aValue;
        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        // Null always counts as a change and is stored. A value that equals the stored type,
        // compared case-sensitively, leaves the info untouched and returns false.
        if (val == null || !val.equals(info.getItemType()))
        {
            info.setItemType(val);
            result = true;
        }
        return result;
    }

    public class TypesComboBoxEditor extends DefaultCellEditor
    {

        public TypesComboBoxEditor(JComboBox comboBox)
        {
            super(comboBox);
        }

        @Override
        public JComponent getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            try
            {
                // The view row is converted to a model row so that sorting or filtering does not
                // resolve the wrong element. In tree mode, that model index is then used as a tree
                // row.
                int rowModel = table.convertRowIndexToModel(row);

                // In tree mode the element is resolved through the tree path of the row.
                OperationCollectionModel model = getOperationCollectionModel();
                OperationElement elem = null;
                if (model.isTreeVisible())
                {

                    Object node = ((JTreeTable) table).getTree().getPathForRow(rowModel).getLastPathComponent();
                    elem = getOperationElement(node);

                }
                else
                    elem = (OperationElement) model.getOperationElementAt(rowModel);
                // The choices are limited to the item types valid for this particular element. If
                // the lookup throws, the combo keeps the model from the previous edit.
                String[] itemTypes = SOAServiceManagerHolder.get().getSOATypeMap().getValidItemTypes(elem);
                ((JComboBox) getComponent()).setModel(new DefaultComboBoxModel<Object>(itemTypes));
                // The cell's current value is selected in the combo after the model is replaced.
                // Selecting it first would lose the selection when the model is swapped.
                delegate.setValue(value);
            }
            catch (CADPDMException e)
            {
            }
            return (JComponent) getComponent();
        }

    }// end class TypesComboBoxEditor

}
