package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.pe.PEStamp;
import com.solneno.util.Comparators;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import javax.swing.table.TableColumn;

/**
 * The CadLocalModDate extends DefaultOperationCollectionColumnModel implemented class. It is 
 * used to show the cad local modify date.
 */
public class CADLocalModDate extends DefaultOperationCollectionColumnModel {
    /** the title label */
    private static final String LABEL_TITLE = "com.solneno.ipemsoa.gui.CADLocalModDate.lblTitle";
    
    /**
    * Creates the column model with the proper title.
    */
    public CADLocalModDate() {
        super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, false);
    }
    
    /**
     * Creates a new <TT>TableColumn</TT> for this model.
     * 
     * @param modelIndex the index of the <TT>TableColumn</TT> in the 
     *        <TT>TableColumnModel</TT>
     * @return the created <TT>TableColumn</TT>
     */
    @Override
    public TableColumn newTableColumn(int modelIndex) {
        TableColumn result = super.newTableColumn(modelIndex);
        
        // A negative preferred width means none is configured, so 150 pixels is used as the
        // default.
        if (getPreferredWidth() < 0) {
            result.setPreferredWidth(150);
        }
        
        return result;
    }
    
    @Override
    public Object getValue(Object rowObject) {
        OperationElement elem = getOperationElement(rowObject);
        Date lastModDate = getLastModifiedDate(elem);
        // Uses the default locale's short date and time pattern; a null date is shown as an
        // empty string.
        if (lastModDate == null) {
            return "";
        }
        SimpleDateFormat sysFormat = new SimpleDateFormat();
        return sysFormat.format(lastModDate);
    }
    
    @Override
    public Comparator getComparator() {
        Comparator cmp = new  Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                int result = 0;
                Date dateOfObject1 = getLastModifiedDate(getOperationElement(o1));
                Date dateOfObject2 = getLastModifiedDate(getOperationElement(o2));
                // Rows without a date sort after dated rows; two undated rows compare as
                // equal.
                if (dateOfObject1 != null && dateOfObject2 != null) {
                    // Arguments are swapped so later dates sort first, for example a 10:00 date
                    // before a 09:00 one in ascending order.
                    result = Comparators.COMPARABLE_COMPARATOR.compare(dateOfObject2.getTime(), dateOfObject1.getTime());                    
                } else if (dateOfObject1 != null) {
                    result = -1;
                } else if (dateOfObject2 != null) {
                    result = 1;
                }
                return result;
            }
        };
        
        return cmp;
    }
    
    private Date getLastModifiedDate(OperationElement elem) {
        Date result = null;
        if (elem != null) {
            // Assumes every element's CAD stamp is a PEStamp; any other stamp throws
            // ClassCastException.
            PEStamp cadStamp = (PEStamp)elem.getCADStamp();
            result = cadStamp.getPEModificationDate();
        }
        
        return result;
    }
}
