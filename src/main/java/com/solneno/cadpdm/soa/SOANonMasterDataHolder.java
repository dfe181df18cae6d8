/*
 * Holds, for one non-master model, its master model, an optional immediate master, and the item
 * revisions and datasets gathered for it. The dataset type and the non-master name are worked out
 * on first request and then cached. The dataset type comes from the master model and the name from
 * the non-master model. The class is package-private, so only code in this package can create it.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;

class SOANonMasterDataHolder
{
    private OperationElement _masterModel = null;
    private OperationElement _immediateMasterModel = null;
    private OperationElement _nonMasterModel = null;
    private String _nonMasterModelName = null;
    private String _datasetType = null;

    /**
     * Filled in pairs by setNonMasterData, so revision i belongs with dataset i in the list below.
     */
    private ArrayList<ModelObject> _nonMasteritemRevs = new ArrayList<ModelObject>();
    private ArrayList<ModelObject> _nonMasterDatasets = new ArrayList<ModelObject>();

    /**
     * Blocks creation without a master model from outside the class.
     */
    private SOANonMasterDataHolder()
    {
    }

    public SOANonMasterDataHolder(OperationElement master, OperationElement nonMaster)
    {
        _masterModel = master;
        _nonMasterModel = nonMaster;
    }

    public SOANonMasterDataHolder(OperationElement master, OperationElement immediateMaster, OperationElement nonMaster)
    {
        _masterModel = master;
        _nonMasterModel = nonMaster;
        _immediateMasterModel = immediateMaster;
    }

    public SOANonMasterDataHolder(OperationElement master)
    {
        _masterModel = master;
    }

    public void setNonMasterData(ItemRevision rev, Dataset ds)
    {
        this._nonMasteritemRevs.add(rev);
        this._nonMasterDatasets.add(ds);
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this holder's
     * contents.
     */
    public ArrayList getNonMasterItemRevs()
    {
        return this._nonMasteritemRevs;
    }

    public ArrayList getNonMasterDatasets()
    {
        return this._nonMasterDatasets;
    }

    /**
     * Computed from the master model, not the non-master model, on any call while the value is
     * unset or empty, then cached.
     */
    public String getDatasetType() throws CADPDMException
    {
        if(ObjectUtil.isEmpty(_datasetType))
        {
            _datasetType = SOADatasetHelper.getDatasetTypeString(_masterModel);
        }
        return _datasetType;
    }

    /**
     * @return name of the non master model
     */
    public String getNonMasterModelName() throws CADPDMException
    {
        // Falls back to the dataset name when no name has been set.
        if(ObjectUtil.isEmpty(_nonMasterModelName))
        {
            _nonMasterModelName = SOADatasetHelper.getName(_nonMasterModel);
        }
        return _nonMasterModelName;
    }

    /**
     * Set preliminary name of non master model.
     */
    public void setNonMasterModelName(String value)
    {
        // Setting null or an empty value makes the next getNonMasterModelName read the dataset
        // name again.
        _nonMasterModelName = value;
    }

    public OperationElement getMasterModel()
    {
        return _masterModel;
    }

    public OperationElement getImmediateMasterModel()
    {
        return _immediateMasterModel;
    }

    public OperationElement getNonMasterModel()
    {
        return _nonMasterModel;
    }
}
