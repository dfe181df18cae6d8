/*
 * Adds accessors for the folder object and folder name that the collection is tied to.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Folder;
import com.solneno.cadpdm.OperationCollection;

/**
 * Type-specific operation collection
 */

public interface SOAFolderCollection extends OperationCollection, SOAOperationCollection
{
    Folder getFolderObject();
    void setFolderObject( Folder folderObject );
    String getFolderName();
    void setFolderName( String name );
}
