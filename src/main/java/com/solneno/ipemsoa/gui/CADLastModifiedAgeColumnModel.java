package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.pe.PEStamp;
import com.solneno.util.Comparators;
import com.solneno.util.DateToAgeFormater;

import java.util.Comparator;
import java.util.Date;

/**
 * The CADLastModifiedAgeColumnModel class is a DefaultOperationCollectionColumnModel implementation.
 */
public class CADLastModifiedAgeColumnModel extends DefaultOperationCollectionColumnModel {
    /** Label title */
    private static final String LABEL_TITLE = "com.solneno.ipemsoa.gui.CADLastModifiedAgeColumnModel.lblTitle";
    
    /**
     * Default constructor
     */
    public CADLastModifiedAgeColumnModel() {
        // The title is read from the resource bundle at construction, so the service manager must
        // already be set.
        super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, false);
    }
    
    /**
     * Get the value for the specified elem.
     * @param rowObject the OperationElement (it should be an instance of OperationElement) for which we want the value
     * @return the value for the specified OperationElement
     */
    @Override
    public Object getValue(Object rowObject) {
        OperationElement elem = getOperationElement(rowObject);
        Date lastModDate = getLastModifiedDate(elem);
        // A null date from a missing element is passed straight to the formatter.
        DateToAgeFormater ageFormater = new DateToAgeFormater(lastModDate);
        return ageFormater.getAgeToDisplay();
    }
    
    /**
     * Returns a comparator that compares the age of the two specified objects, and returns a
     * negative, 0 or positive integer based on the objects age compare result.
     * @return the comparator comparing the objects by age.
     */
    @Override
    public Comparator getComparator() {
        // Rows sort by age in milliseconds, so newer modifications, with smaller ages, sort first
        // in ascending order.
        Comparator cmp = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                int result = 0;
                DateToAgeFormater ageFormater1 = new DateToAgeFormater(getLastModifiedDate(getOperationElement(o1)));
                DateToAgeFormater ageFormater2 = new DateToAgeFormater(getLastModifiedDate(getOperationElement(o2)));
                result = Comparators.COMPARABLE_COMPARATOR.compare(ageFormater1.getAgeInMilliSeconds(), ageFormater2.getAgeInMilliSeconds());
                return result;
            }
        };
        
        return cmp;
    }
    
    /**
     * Gets the last modified date for the specified OperationElement.
     * @return the last modified date for the specified OperationElement.
     */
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
