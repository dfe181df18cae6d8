/*
 * Shows each check-in element's save-action state in a read-only column and greys out the text
 * when the PDM handler says the element cannot be checked in. getValueByElement records the
 * element it read in a field. The renderer built in newTableColumn checks whichever CheckInElement
 * was read most recently.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class SaveActionColumnModel extends DefaultOperationCollectionColumnModel {

    /**
     * The last CheckInElement whose value was fetched; it stays null until the first one, and
     * other element types do not change it.
     */
    private OperationElement _elemForRenderer = null;

    private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.SaveActionColumnModel.lblTitle";

    public SaveActionColumnModel() {
        super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, SaveActionState.class, false);
    }

    @Override
    protected Object getValueByElement(OperationElement elem) {
        SaveActionState result = null;
        // Elements that are not CheckInElements yield null, which the default renderer shows as an
        // empty cell.
        if (elem instanceof CheckInElement) {
            CheckInElement chkElem = (CheckInElement)elem;
            result = chkElem.getSaveAsInfo().getActionState();
           _elemForRenderer = elem;
        }
        return result;
    }

    @Override
    public TableColumn newTableColumn(final int modelIndex) {
        final TableColumn result = super.newTableColumn(modelIndex);
        TableCellRenderer r = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
               Component cmpt = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
               boolean canCheckin = true;
               PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();
               try {
                   // canCheckin stays true while no element has been recorded; a CADPDMException
                   // is logged and also leaves it true.
                   if ( !(ObjectUtil.isEmpty(_elemForRenderer)) )
                       canCheckin = pdmOH.canCheckIn(_elemForRenderer);
               } catch (CADPDMException e) {
                   LogHolder.log(e);
               }

               if (canCheckin == false && value != null) {
                  // A throwaway JTextField supplies the look-and-feel's disabled text colour, and
                  // null cells are never greyed.
                  JTextField dummyCmp = new JTextField();
                  Color c = dummyCmp.getDisabledTextColor();
                  cmpt.setForeground(c);
               } else {
                   // In every other case the normal selected or unselected foreground of the table
                   // is applied.
                   if (isSelected)
                       cmpt.setForeground(table.getSelectionForeground());
                   else
                       cmpt.setForeground(table.getForeground());
               }
               return cmpt;
            }
        };
        result.setCellRenderer(r);
        return result;
    }

} // class SaveActionColumnModel
