/*
 * Provides the unit-of-measure column of an item table. Its editor is a combo box listing the
 * allowed unit types after an empty first choice. A cell is editable only when SOAItemHelper
 * reports that the element's unit may change. Displayed values come from SOAItemHelper, and edits
 * are written into the element's SOAInfo.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableColumn;

public class UOMColumnModel
    extends
        SOAItemValueColumnModel
{
    /**
     * Resource bundle key whose text becomes the column header.
     */
    private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.UOMColumnModel.lblTitle";

    /**
     * Constructor for the class.
     *
     */
    public UOMColumnModel()
    {
        super( ServiceManagerHolder.get()
                                   .getResourceBundle()
                                   .getString( LABEL_TITLE ),
            String.class, true );
    }

    public TableColumn newTableColumn( int modelIndex )
    {
        // Tell the parent class to created the table column
        TableColumn result = super.newTableColumn( modelIndex );

        // A null column from the parent gets no editor and is returned as null.
        if( result != null )
        {
            // Edit the column with a combo box of the allowed units plus an
            // empty choice
            Object[] allowedUnits = SOAServiceManagerHolder.get()
                                                           .getSOATypeManager()
                                                           .getAllowedUOMTypes();

            int len = allowedUnits.length;
            // One extra slot holds the empty choice. For example, three allowed units give a
            // four-entry array with null at index 0.
            Object[] allowedUnitsWithNull = new Object[len + 1];

            allowedUnitsWithNull[0] = null;
            for( int i = 0; i < len; i++ )
            {
                allowedUnitsWithNull[i + 1] = allowedUnits[i];
            }
            // The editor hands back the selected combo item as the cell value, so picking the
            // first entry yields null.
            result.setCellEditor( new DefaultCellEditor(
                new JComboBox( allowedUnitsWithNull ) ) );
        }

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.solneno.cadpdm.soa.gui.SOAItemValueColumnModel#
     * isCellEditableByElement( com.solneno.cadpdm.OperationElement)
     */
    protected boolean isCellEditableByElement( OperationElement elem )
    {
        boolean result = false;

        try
        {
            result = SOAItemHelper.canChangeUOM( elem );
        }
        catch( CADPDMException e )
        {
            // If the check fails, the cell is treated as read-only rather than passing the error
            // on.
            result = false;
        }

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.solneno.cadpdm.soa.gui.SOAItemValueColumnModel#
     * getValueByElement( com.solneno.cadpdm.OperationElement)
     */
    protected Object getValueByElement( OperationElement elem )
    {
        Object result = null;

        // The unit lookup is skipped when the parent says the cell must be blank. A failed lookup
        // is logged at debug level and leaves the value null.
        if( !shouldValueBeEmpty( elem ) )
        {
            try
            {
                result = SOAItemHelper.getUOM( elem );
            }
            catch( Exception e )
            {
                LogHolder.log( Log.DEBUG, e );
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.solneno.cadpdm.soa.gui.SOAItemValueColumnModel#
     * setItemValueByElement( java.lang.Object,
     * com.solneno.cadpdm.OperationElement)
     */
    protected boolean setItemValueByElement( Object aValue,
                                             OperationElement elem )
    {
        // The element's PDM info is cast to SOAInfo, and the value is cast to String, which may be
        // null from the empty choice. The method then reports success without further checks.
        SOAInfo info = (SOAInfo)elem.getPDMInfo();

        info.setIMANComponentUnitOfMeasure( (String)aValue );

        return true;
    }
}
