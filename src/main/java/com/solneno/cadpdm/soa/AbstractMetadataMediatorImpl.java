/*
 * Reads the creation date of a dataset's metadata form for the SOA metadata mediator, and leaves
 * it to subclasses to find that form and to handle named references. The public lookup checks the
 * disabled flag and the element's CAD type, resolves the element's dataset or version, and then
 * reads the "creation_date" property from the form that getMetaDataRef returns. The disabled flag
 * is read from the configuration only once, in the constructor. The duplicate-reference and
 * simplified-rep defaults return fixed values until a subclass overrides them.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.cad._2012_09.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFactory;

import java.util.Date;

public abstract class AbstractMetadataMediatorImpl implements SOAMetadataMediator,
        ObjectFactory.SingletonObject {
    
    /** If metadata creation date should be completely disabled */
    protected boolean _disabled = false;
    
    // Disabled unless metadata debugging is turned on in the configuration
    public AbstractMetadataMediatorImpl() {
        // Evaluated only here, so the instance keeps whatever the configuration said when it was
        // built.
        _disabled =
                !ServiceManagerHolder.get().getConfig().getDebugMetaData();
    }

    /** Gets the reference to the metadata form */
    abstract protected ModelObject getMetaDataRef(Dataset dataset) throws CADPDMException;
    
    /** Gets the TC pref name to query for named references */
    abstract public String getTeamcenterNamedReferencePreference();

    /** Updates named reference information with any necessary extra data */
    abstract public void updateDatasetNamedRefInfo(final OperationElement elem,
            /*out*/final DataManagement.DatasetInfo datasetCreateInfo) throws CADPDMException;

    
    /**
     * Yields null when the subclass finds no form or the form has no such property, and wraps
     * NotLoadedException in a PDMException that names the dataset.
     */
    private Date getMetadataCreationDate(Dataset dataset) throws CADPDMException {
        Date result = null;

        try {
            ModelObject metaData = getMetaDataRef(dataset);
            if (metaData != null) {
                // The property is checked for being loaded before the reflective read below.
                SOAModelManagerHelper.assertPropertyLoaded(metaData,
                        "creation_date");
                Property prop = SOAModelManagerHelper.reflectGetProperty(metaData,
                        "creation_date");
                if (prop != null) {
                    // Converts the property's Calendar into a Date holding the same instant.
                    result = prop.getCalendarValue().getTime();
                }
            }
        }
        catch (NotLoadedException e) {
            throw new PDMException("Error getting metadata creation date from " + dataset, e);
        }
        LogHolder.debug("Got metadata creation date for ", dataset, ": ", result);
        
        return result;
    }
    
    @Override
    public Date getMetadataCreationDate(OperationElement op) throws CADPDMException {
        Date result = null;

        // A disabled mediator or a non-native CAD type returns null before any dataset is
        // resolved.
        if (!_disabled && op.getCADIdentifier().getCADType().isNativeCAD()) {
            Dataset dataset = SOADatasetHelper.getDatasetOrVersion(op, false);
            // An element with no dataset also yields null.
            if (dataset != null) {
                result = getMetadataCreationDate(dataset);
            }
        }
        
        return result;
    }

    /**
     * Base behaviour is no duplicate named reference.
     */
    @Override
    public String getDuplicateNamedReference()
    {
        return null;
    }

    /**
     * Base behaviour rejects every simplified rep name.
     */
    @Override
    public boolean isValidSimplifiedRepName(OperationElement elem, String simpliRepName)
    {
        return false;
    }
}
