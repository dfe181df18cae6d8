/*
 * Supplies cell values for a string column whose meaning comes from the column map rather than
 * from fixed code. For each element not marked empty, it scans the map's tag, display, PDM-name
 * and CAD-name arrays for entries whose display label equals this column's name. For each match it
 * asks the PDM handler for a value, and in the CAD branch it reads CAD attributes. Found values go
 * into a local map keyed by display label, from which the final result is read. Mapping errors are
 * logged and leave the result as it stood, and the tool tip is one fixed bundle string.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ColumnMap;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.HashMap;

/**
 * This class holds implementation of user defined column.
 */
public class UserDefinedColumnModel extends DefaultOperationCollectionColumnModel {
    /**
     * Bundle key of the tool tip text for user defined columns. {@value}
     */
    private static final String TOOLTIP_UNKNOWN = "com.solneno.cadpdm.gui.UserDefinedColumnModel.tooltipUserDefined";

    /**
     * Initializes a new instance of the <code>UserDefinedColumnModel</code> class.
     */
    public UserDefinedColumnModel(String name) {
        // The name given here is what getValueByElement later compares with the column map's
        // display labels.
        super(name, null, String.class, false);
    }

    protected Object getValueByElement(OperationElement elem) {
        Object result = null;;
        // Elements for which shouldValueBeEmpty is true get null as their value.
        if (!shouldValueBeEmpty(elem)) {
            try {
                ServiceManager sm = ServiceManagerHolder.get();
                String operation = sm.getOperationType().getString();
                ColumnMap col = sm.getColumnMap();
                // The four arrays are read as parallel arrays indexed by the tag array's index.
                // Each must be at least as long as tagArray, and display labels are dereferenced
                // without a null check.
                String tagArray[] = col.getTagLabelArray();
                String displayArray[] = col.getDisplayLabelArray();
                Object pdmNameArray[] = col.getPDMNameArray();
                Object cadNameArray[] = col.getCADNameArray();
                HashMap columnValues = new HashMap();
                if (!columnValues.isEmpty()) {
//               retrive values from hash for current column
                    String cn = this.getColumnName();
                    result = columnValues.get(cn);
                    if (result == null)
                        result = "";
                }
                if ((result == null) || (result == "")) {
//              Check PDM values
                    if (tagArray != null && pdmNameArray != null) {
                        int tagLength = tagArray.length;
                        sm.newAttributeValueCollection();
                        for (int i = 0; i < tagLength; i++) {
                            // If several indices match this column, each later one overwrites both
                            // result and the map entry, so the last match wins.
                            if (tagArray[i] != null && pdmNameArray[i] != null && displayArray[i].equals(this.getColumnName())) {
                                // A null mapping from pdmToColumn skips this index, and no value
                                // is stored for it.
                                AttributeInfoCollection info = col.pdmToColumn(tagArray[i]);
                                PDMOperationHandler pdm = sm.getPDMOperationHandler();
                                if (info != null) {
                                    result = pdm.getValueForUserDefinedColumn(elem, pdmNameArray[i], info);
                                    columnValues.put(displayArray[i], result);
                                }
                            }
                        }
                    }
//                  Check From CAD Column  
                    if (tagArray != null && cadNameArray != null && operation == "checkin") {
                        int tagLength = tagArray.length;
                        AttributeValueCollection values = sm.newAttributeValueCollection();
                        for (int i = 0; i < tagLength; i++) {
                            if (tagArray[i] != null && cadNameArray[i] != null && displayArray[i].equals(this.getColumnName())) {
                                AttributeInfoCollection info = col.cadToColumn(tagArray[i]);
                                if (info != null) {
                                    CADOperationHandler cad = sm.getCADOperationHandler();
                                    // Column values are fetched for the element only when the
                                    // current collection lacks this CAD name. The fetched
                                    // collection then replaces values.
                                    if (values.getByCADName(cadNameArray[i]) == null) {
                                        values = values.getCADColumnValues(elem);
                                    }
                                    // Because of short-circuiting, the CAD handler's getAttributes
                                    // is called only when the name is still missing after the
                                    // fetch.
                                    if (values.getByCADName(cadNameArray[i]) != null || cad.getAttributes(elem, info, values)) {
                                        AttributeValue attrValue = values.getByCADName(cadNameArray[i]);
                                        // Records the collection against the element's CAD
                                        // identifier in the collection's own mapping.
                                        values.getCADAttrValueMapping().put(elem.getCADIdentifier(), values);
                                        if (attrValue != null) {
                                            result = attrValue.getValue();
                                            columnValues.put(displayArray[i], result);
                                        } else
                                            LogHolder.log(Log.ERROR, cadNameArray[i] + " is not found");
                                    }
                                }
                            }
                        }
                    }
                }
                // Entries are stored only under labels equal to this column's name, so this lookup
                // returns the last value found. A stored null becomes "".
                if (!columnValues.isEmpty()) {
                    String cn = this.getColumnName();
                    result = columnValues.get(cn);
                    if (result == null)
                        result = "";
                }

            } catch (CADPDMException e1) {
                // Any CADPDMException ends the remaining lookups, and the method returns whatever
                // result had been set before it.
                LogHolder.log(Log.ERROR, "Check the Column Mapping ");
                LogHolder.log(Log.DEBUG, e1);
            }
        }
        return result;
    }

    /**
     * Returns the tool tip text of the user defined column.
     */
    public String getToolTipText(Object rowObject) {
        ServiceManager sm = ServiceManagerHolder.get();
        // The row object is ignored, so every cell shows the same text.
        return sm.getResourceBundle().getString(TOOLTIP_UNKNOWN);
    }
}
