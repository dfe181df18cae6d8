/*
 * Supplies a String-typed column showing an element's release status. When PDM objects are loaded,
 * it reads the item revision's release_status_list property. If that comes back empty and the
 * element is not itself an item revision, it reads the dataset's property instead. Without loaded
 * PDM objects, it asks the registry. Elements flagged by shouldValueBeEmpty give null.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

public class ReleaseStatusColumnModel
extends DefaultOperationCollectionColumnModel
{
  /**
   * Resource bundle key for the column heading, resolved in the constructor through the
   * ServiceManager's bundle.
   */
  private static final String LABEL_TITLE =
    "com.solneno.cadpdm.soa.gui.ReleaseStatusColumnModel.lblTitle";
  
  /**
   * Constructor
   */
  public ReleaseStatusColumnModel()
  {
    super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
          null, String.class, false);
  }

  /**
   * Lookup the release status from PDM, falling back to the dataset's
   * status if the item revision has none.
   * CANT BE EDITED
   * 
   *@param elem
   *@return Object the value
   */
  protected Object getValueByElement(OperationElement elem)
  {
    Object value = null;
    
    if(!shouldValueBeEmpty(elem))
    {
      // Preloaded SOA objects are read directly; otherwise the registry supplies the display
      // value.
      if(elem.getPDMInfo().isPDMObjectsLoaded())
      {
        try
        {
          ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
          
          if(rev != null)
          {
            // The property is ensured loaded before reflectGetProperty reads it, and
            // getPropertyDisplayableValues turns the status list into display text.
            SOAModelManagerHelper.assertPropertyLoaded(rev,"release_status_list");
            Property prop = SOAModelManagerHelper.reflectGetProperty(rev, "release_status_list");
            value = SOAModelManagerHelper.getPropertyDisplayableValues( prop);

            // A null or blank text, such as a revision with no status, triggers the dataset
            // fallback.
            if(value == null || ObjectUtil.isEmpty(value.toString()))
            {
            	// Item revision elements have no dataset to fall back on, so they keep the
            	// revision's empty value.
            	if(IManFolderIdentifier.ITEM_REVISION_TYPE != elem.getCADIdentifier().getCADType())
            	{
					Dataset ds = SOADatasetHelper.getExistingDataset(elem);
					
					if(ds != null)
					{
						SOAModelManagerHelper.assertPropertyLoaded(ds,"release_status_list");
						prop = SOAModelManagerHelper.reflectGetProperty(ds, "release_status_list");
						value = SOAModelManagerHelper.getPropertyDisplayableValues( prop);
						
					}
				
            	}
            }
          }           
        }
        catch(Exception e)
        {
          // Any failure is logged and leaves value as it stood before the failure, which is null
          // if nothing was read yet.
          LogHolder.log(Log.DEBUG,e);
        }
      }
      else
      {
        // no preloaded PDM objects: take the value from the registry
        value = ServiceManagerHolder.get().getRegistry().getReleasedStatusDisplayValue(elem);
      }
    }

    return value;
  }

}
