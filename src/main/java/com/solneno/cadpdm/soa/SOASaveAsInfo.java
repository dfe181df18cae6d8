package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.SaveAsInfo;

/**
 * Information about the item to save as or copy.
 */
public interface SOASaveAsInfo extends SaveAsInfo {
    
    /**
     * Return the item revision that was chosen as the item revision from which
     * data and other information is to be perferrably come from when performing
     * a save as or save as copy.
     * 
     * @return ItemRevision
     */
    ItemRevision getSaveAsItemRevision();
    
    /**
     * Sets the item revision that was chosen as the item revision from which
     * data and other information is to be perferrably come from when performing
     * a save as or save as copy.
     * @param itemRev the item revision chosen.
     */
    void setSaveAsItemRevision(ItemRevision itemRev);
}
