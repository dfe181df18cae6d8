/*
 * Supplies a table column whose cell for each operation element is the revision ID of the latest
 * revision of that element's existing item, with the title and fallback text read from the shared
 * resource bundle. A cell stays null when the element should show nothing, when no existing item
 * is found, or when any lookup throws.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOAItemHelper;

/**
 * The Latest Revision column model
 *
 */
public class LatestRevisionColumnModel extends DefaultOperationCollectionColumnModel{
  private static final String LABEL_TITLE = 
    "com.solneno.cadpdm.soa.gui.LatestRevisionColumnModel.lblTitle";
  private static final String LABEL_UNKNOWN = 
    "com.solneno.cadpdm.soa.gui.LatestRevisionColumnModel.lblUnknown";
  private String _unknown = null;
  
  /**
   * The constructor
   */
  public LatestRevisionColumnModel(){
    super( ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), 
    		null, String.class, false);
    _unknown = ServiceManagerHolder.get().getResourceBundle().getString(LABEL_UNKNOWN);
  }
  
  /** {@inheritDoc} */
  protected Object getValueByElement(OperationElement elem){
    Object result = null;
    if (!shouldValueBeEmpty(elem)){
      try{
        Item item = SOAItemHelper.getExistingItem(elem);
        if (item != null){
        	ItemRevision rev = SOAItemHelper.getLatestItemRev(item);
          if (rev == null){
            // The fallback text marks an item that exists but has no latest revision, unlike a
            // missing item, which leaves the cell null.
            result = _unknown;
          }
          else{
            result = SOAItemHelper.getExistingRevID(rev);
          }
        }
      }catch(Exception e){
      }
    }
    return result;
  }
}
