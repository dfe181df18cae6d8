/*
 * Folder collection on SOA: it builds folder operation elements through the SOA service manager
 * and keeps the folder object and name. Elements built from a PDM ID carry an adapter identifier
 * plus the item, revision and dataset needed for checkout. The folder name is looked up from the
 * folder object on first need and cached.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AbstractCheckOutCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectUtil;

/**
 * SOA-specific implementation
 */

class SOAFolderCollectionImpl extends AbstractCheckOutCollection implements SOAFolderCollection
{

    private Folder _folderObject = null;
    private String _folderName = null;

    public boolean isAdapterUsed()
    {
        return true;
    }

    /**
     * Builds a new folder element
     */
    public OperationElement newOperationElement( CADIdentifier id )
    {
        return SOAServiceManagerHolder.get().newSOAFolderElement( id );
    }

    /**
     * Resolves a CAD identifier from the item, revision and dataset through the SOA ID mediator,
     * builds the element with the single-argument overload, then fills its info; the cast expects
     * that info to be an SOAInfo.
     */
    public OperationElement newOperationElement( PDMIdentifier id,
                                                 Item item,
                                                 ItemRevision rev,
                                                 Dataset ds )
            throws CADPDMException
    {
        SOAIDMediator m = (SOAIDMediator) ServiceManagerHolder.get().getMediator( SOAIDMediator.class );
        CADIdentifier cadID = m.getCADIdentifier( item, rev, ds );
        // for the PDM ID will return adapter
        cadID = new PDMIdentifierAdapter( id, cadID );
        OperationElement elem = newOperationElement( cadID );
        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        info.setPDMIdentifier( id );
        // need to set components for checkout
        info.setIMANComponentItem( item );
        info.setIMANComponentItemRevision( rev );
        info.setIMANComponentDataset( ds );
        return elem;
    }

    public Folder getFolderObject()
    {
        return _folderObject;
    }

    public void setFolderObject( Folder folder )
    {
        _folderObject = folder;
    }

    /**
     * Looks the name up from the folder only while no name is cached, so after one is cached a
     * later setFolderObject does not change the returned name; with neither name nor folder it
     * returns null.
     */
    public String getFolderName()
    {
        if (ObjectUtil.isEmpty( _folderName ))
        {
            if (_folderObject != null)
                _folderName = SOAFolderHelper.getFolderNameNoError( _folderObject );
        }
        return _folderName;
    }

    public void setFolderName( String name )
    {
        _folderName = name;
    }

    public String toString()
    {
        // Yields an empty string rather than null when no name can be found.
        String result = getFolderName();
        if (result == null)
            result = "";
        return result;
    }

}
