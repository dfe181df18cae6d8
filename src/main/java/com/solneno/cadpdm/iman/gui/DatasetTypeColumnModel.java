/*
 * Supplies a dataset type column that prefers the type recorded in the element's IMAN PDM info. It
 * queries IManDatasetHelper only when that recorded type is empty.
 */
package com.solneno.cadpdm.iman.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.iman.IManDatasetHelper;
import com.solneno.cadpdm.iman.IManInfo;
import com.solneno.util.ObjectUtil;

/**
 * Column model showing the dataset type of each operation element.
 */
public class DatasetTypeColumnModel
   extends DefaultOperationCollectionColumnModel
{
   private static final String LABEL_TITLE =
      "com.solneno.cadpdm.iman.gui.DatasetTypeColumnModel.lblTitle";

   public DatasetTypeColumnModel()
   {
      super(
         ServiceManagerHolder.get().getResourceBundle()
            .getString(LABEL_TITLE),
         null, String.class, false );
   }


   protected Object getValueByElement( OperationElement elem )
   {
      // The element's PDM info must be an IManInfo; other kinds fail the cast.
      IManInfo info = (IManInfo) elem.getPDMInfo();

      String result = info.getDatasetType();

      // Example: an info type "X" is returned directly. An empty info type triggers the helper
      // lookup, and if that throws, the empty value from the info is returned.
      if( ObjectUtil.isEmpty(result) ){

         try{
            result = IManDatasetHelper.getDatasetTypeString(elem);
         }catch( CADPDMException ex ){
            // Ignored; the cell keeps the value from the PDM info.
         }
      }
      
      return result;
   }
}
