/*
 * Supplies a column whose cell value for each operation element is its dataset name, looked up
 * through IManDatasetHelper, with its title read from the resource bundle.
 */
package com.solneno.cadpdm.iman.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.iman.IManDatasetHelper;

/**
 * Column model showing the dataset name of each operation element.
 */
public class DatasetNameColumnModel
   extends DefaultOperationCollectionColumnModel
{
   private static final String LABEL_TITLE =
      "com.solneno.cadpdm.iman.gui.DatasetNameColumnModel.lblTitle";

   public DatasetNameColumnModel()
   {
      super(
         ServiceManagerHolder.get().getResourceBundle()
            .getString(LABEL_TITLE),
         null, String.class, false );
   }


   protected Object getValueByElement( OperationElement elem )
   {
       // Stays null when the lookup throws CADPDMException, so such a cell is blank rather than
       // failing the table.
       Object result = null;

       try{
           result = IManDatasetHelper.getName(elem);
       }catch( CADPDMException ex ){
           // Ignored; the cell shows no value.
       }

       return result;
   }
}
