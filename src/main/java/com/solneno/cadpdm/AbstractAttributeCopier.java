/*
 * Provides the shared attribute synchronisation between a CAD session and PDM, leaving only
 * setMandatoryAttributes abstract. Each direction asks the ServiceManager's attribute map for an
 * AttributeInfoCollection, keyed by the element's CADType or by the element itself. It fills a
 * fresh AttributeValueCollection through the CAD handler, the PDM handler or the element's
 * PDMInfo, then writes it to the other side. The batch methods work in three steps over one
 * CADAttributeSyncCollection: attach values to each model data, hand the whole collection to CAD
 * in one call, then stamp each model CAD reports as modified.
 */
package com.solneno.cadpdm;

import com.solneno.util.ProgrammerException;
import com.solneno.util.UserCancelException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class AbstractAttributeCopier implements AttributeCopier {

    /**
     * True when the config's debug-attributes setting is off; every sync method except
     * pdmToCADBOMAttr then returns at once. It is read only in the constructor, so a later config
     * change doesn't affect an existing copier.
     */
    private boolean _disabled = false;

    public AbstractAttributeCopier() {
        _disabled = !ServiceManagerHolder.get().getConfig().getDebugAttributes();
    }

    @Override
    public AttributeValueCollection fromCAD(OperationElement model) throws CADPDMException {

        if (_disabled) {
            return null;
        }
        // Stays null, not empty, when the map has no CAD-to-PDM entry for this type or the CAD
        // handler reports nothing read; cadToPDM relies on null to skip the PDM write.
        AttributeValueCollection result = null;

        ServiceManager sm = ServiceManagerHolder.get();

        CADType cadType = model.getCADIdentifier().getCADType();
        AttributeInfoCollection info = sm.getAttributeMap().cadToPDM(cadType);

        if (info != null) {
            CADOperationHandler cad = sm.getCADOperationHandler();

            AttributeValueCollection values = sm.newAttributeValueCollection();
            if (cad.getAttributes(model, info, values)) {
                result = values;
            }
        }

        return result;
    }

    @Override
    public void cadToPDM(OperationElement model) throws CADPDMException {

        if (_disabled) {
            return;
        }

        ServiceManager sm = ServiceManagerHolder.get();

        // Reuses fromCAD, so the mapping lookup and the CAD read happen there.
        AttributeValueCollection values = fromCAD(model);
        if (values != null) {
            PDMOperationHandler pdm = sm.getPDMOperationHandler();
            pdm.setAttributes(model, values);
        }

        // The element is marked in sync even when fromCAD returned null and nothing was written to
        // PDM.
        sm.getRegistry().setInSync(model, true);
    }

    @Override
    public boolean pdmToCAD(CADAttributeSyncCollection attributeSyncCollection) throws CADPDMException {
        boolean result = false;

        if (_disabled) {
            return result;
        }

        ServiceManager sm = ServiceManagerHolder.get();

        PDMOperationHandler pdm = sm.getPDMOperationHandler();
        CADOperationHandler cad = sm.getCADOperationHandler();

        Iterator<CADAttributeSyncModelData> iter = attributeSyncCollection.iterator();
        while (iter.hasNext()) {
            CADAttributeSyncModelData modelData = iter.next();
            OperationElement elem = modelData.getOperationElement();

            PDMInfo pdmInfo = elem.getPDMInfo();
            // Skips elements without PDM info and those whose in-PDM state is false; any other
            // state goes on to the PDM read.
            if (pdmInfo != null && !pdmInfo.isInPDM().isFalse()) {        // in TC
                CADType cadType = elem.getCADIdentifier().getCADType();

                AttributeInfoCollection info = sm.getAttributeMap().pdmToCAD(cadType);
                AttributeValueCollection values = sm.newAttributeValueCollection();
                if (pdm.getAttributes(elem, info, values)) {

                    //dont send any teamcenter attributes to cad.
                    boolean tcAttrSync = sm.getConfig().isTCAttrubuteSyncEnabled();
                    // With the sync setting on, only values whose CAD name is not a String are
                    // kept. For example, a value named by a String and one named by another object
                    // type leave just the second.
                    if (tcAttrSync) {
                        AttributeValueCollection newvalues = sm.newAttributeValueCollection();
                        Iterator<AttributeValue> valuesIter = values.getIterator();
                        while (valuesIter.hasNext()) {
                            AttributeValue attrValue = valuesIter.next();
                            if (!(attrValue.getCADName() instanceof String)) {
                                newvalues.add(attrValue);
                            }
                        }
                        values = newvalues;
                    }

                    // Model data whose PDM read returned false keeps whatever values it already
                    // had and is still passed to CAD below.
                    modelData.setAttributeValueCollection(values);

                }
            }

        }

        // One CAD call covers the whole collection, and its boolean is what this method returns.
        result = cad.setAttributes(attributeSyncCollection);

        Iterator<CADAttributeSyncModelData> modelDataIter = attributeSyncCollection.iterator();
        while (modelDataIter.hasNext()) {
            CADAttributeSyncModelData modelData = modelDataIter.next();

            // Only models the CAD side actually changed get the integration stamp and are marked
            // in sync in the registry.
            if (modelData.attributeModified()) {
                OperationElement elem = modelData.getOperationElement();

                StampHelper.setIntegrationModAttr(elem);
                sm.getRegistry().setInSync(elem, true);
            }
        }

        return result;
    }

    @Override
    public void cadToPDMInfo(OperationElement model) throws CADPDMException {

        if (_disabled) {
            return;
        }

        ServiceManager sm = ServiceManagerHolder.get();

        CADType cadType = model.getCADIdentifier().getCADType();

        // Unlike fromCAD, the values read here go into the element's PDMInfo rather than to PDM,
        // so getPDMInfo must not return null for this model.
        AttributeInfoCollection info = sm.getAttributeMap().cadToPDMInfo(cadType);
        if (info != null) {
            CADOperationHandler cad = sm.getCADOperationHandler();

            AttributeValueCollection values = sm.newAttributeValueCollection();
            if (cad.getAttributes(model, info, values)) {
                model.getPDMInfo().setAttributes(values);
            }
        }
    }

    @Override
    public void pdmInfoToCAD(CADAttributeSyncCollection attributeSyncCollection) throws CADPDMException {

        if (_disabled) {
            return;
        }

        ServiceManager sm = ServiceManagerHolder.get();
        CADOperationHandler cad = sm.getCADOperationHandler();

        Iterator<CADAttributeSyncModelData> modelDataIter = attributeSyncCollection.iterator();
        while (modelDataIter.hasNext()) {

            CADAttributeSyncModelData modelData = modelDataIter.next();
            OperationElement elem = modelData.getOperationElement();

            CADType cadType = elem.getCADIdentifier().getCADType();
            AttributeInfoCollection info = sm.getAttributeMap().pdmInfoToCAD(cadType);

            AttributeValueCollection values = sm.newAttributeValueCollection();
            // Values are attached only when PDMInfo yields some and the element is in CAD or the
            // manager reports isSwim. Other model data are still passed to CAD unchanged.
            if (elem.getPDMInfo().getAttributes(info, values) &&
                (elem.isInCAD().isTrue() || sm.isSwim())) {
                modelData.setAttributeValueCollection(values);
            }
        }

        // The CAD handler's result is not used here. The second pass stamps modified models but,
        // unlike pdmToCAD, doesn't mark them in sync.
        cad.setAttributes(attributeSyncCollection);

        modelDataIter = attributeSyncCollection.iterator();
        while (modelDataIter.hasNext()) {

            CADAttributeSyncModelData modelData = modelDataIter.next();
            if (modelData.attributeModified()) {
                OperationElement elem = modelData.getOperationElement();
                StampHelper.setIntegrationModAttr(elem);
            }
        }

        return;
    }

    @Override
    public abstract void setMandatoryAttributes(OperationElement model) throws CADPDMException, UserCancelException;


    @Override
    public void cadToPDM(OperationElement model, AttributeValueCollection allAttrValues,
                         CadToPdmMappingType type) throws CADPDMException {

        if (_disabled) {
            return;
        }

        AttributeInfoCollection info = null;
        ServiceManager sm = ServiceManagerHolder.get();
        boolean nonPDMAttributes = false;
        // The item-type case looks the mapping up by CADType, the other three by the element
        // itself. Only the non-PDM-info MFK case routes values to setNonPDMInfoMFKAttributes
        // instead of setAttributes.
        switch (type) {
        case cadToPDMItemTypeMapping:
            CADType cadType = model.getCADIdentifier().getCADType();
            info = sm.getAttributeMap().cadToPDMItemTypeMapping(cadType);
            break;
        case cadToPDMNonPDMInfoMFK:
            info = sm.getAttributeMap().cadToPDMNonPDMInfoMFK(model);
            nonPDMAttributes = true;
            break;
        case cadToPDMInfoNonMFK:
            info = sm.getAttributeMap().cadToPDMInfoNonMFK(model);
            break;
        case cadToPDMInfoMFK:
            info = sm.getAttributeMap().cadToPDMInfoMFK(model);
            break;
        default:
            throw new ProgrammerException("Illegal option for CadToPDMMappingType");
        }
        if (info != null) {
            getAndWriteCADAttributeValuesToPDMInfo(model, allAttrValues,
                                                   info, nonPDMAttributes);
        }
    }

    private boolean getCADAttributeValues(OperationElement model,
                                          AttributeInfoCollection info,
                                          AttributeValueCollection allAttrValues,
                                          AttributeValueCollection values) throws CADPDMException {

        boolean added = false;
        ServiceManager sm = ServiceManagerHolder.get();
        CADOperationHandler cad = sm.getCADOperationHandler();
        // Given a prefetched collection, values are picked from it by PDM name and CAD is not
        // queried; with null, the CAD handler reads them.
        if (allAttrValues != null) {
            added = getAttrValuesFromCollection(info, allAttrValues, values);
        } else {
            added = cad.getAttributes(model, info, values);
        }
        return added;
    }

    private boolean getAttrValuesFromCollection(AttributeInfoCollection attrInfos,
                                                AttributeValueCollection allValues,
                                                AttributeValueCollection newValues) {

        // Becomes true once at least one info matches. For example, infos A, B and C against
        // values holding A and C copy A and C and return true. With no match, newValues is left
        // untouched and false is returned.
        boolean result = false;
        Iterator iter = attrInfos.getIterator();
        while (iter.hasNext()) {
            AttributeInfo attributeInfo = (AttributeInfo)iter.next();
            AttributeValue attrValue =
                allValues.getByPDMName(attributeInfo.getPDMName());
            if (attrValue != null) {
                newValues.add(attrValue);
                result = true;
            }
        }
        return result;
    }

    private void getAndWriteCADAttributeValuesToPDMInfo(OperationElement model,
                                                        AttributeValueCollection allAttrValues,
                                                        AttributeInfoCollection info,
                                                        boolean nonPDMAttributes) throws CADPDMException, AttributeCopyException {

        if (info != null) {

            ServiceManager sm = ServiceManagerHolder.get();

            AttributeValueCollection values = sm.newAttributeValueCollection();
            boolean added =
                getCADAttributeValues(model, info, allAttrValues, values);
            // Nothing is written when no value was found, so the existing PDMInfo attributes stay
            // as they were.
            if (added) {
                if (nonPDMAttributes) {
                    model.getPDMInfo().setNonPDMInfoMFKAttributes(values);
                } else {
                    model.getPDMInfo().setAttributes(values);
                }
            }
        }
    }

    /**
     * Default implementation that calls CADHelper to set specified attributes to the BOM lines.
     * Override this method to do additional work if needed.
     * @param collection
     * @param roots
     * @param elems
     * @param rels
     * @param propNamesArr
     * @param propValuesArr
     * @return collection of models whose attributes have been actually modified
     * @throws CADPDMException
     */
    @Override
    public Collection pdmToCADBOMAttr(OperationCollection collection,
                                      OperationElement[] roots, OperationElement[] elems,
                                      CADRelation[] rels, String[][] propNamesArr,
                                      String[][] propValuesArr) throws CADPDMException {
        Collection updatedModels = new ArrayList();
        // Ignores the disabled flag and returns exactly what CADHelper.setBOMAttributes returns.
        CADHelper ch =
            ServiceManagerHolder.get().getCADOperationHandler().getCADHelper();
        //empty collection means cadHelper didnt set any BOM attributes in cad
        updatedModels =
                ch.setBOMAttributes(roots, elems, rels, propNamesArr, propValuesArr);
        return updatedModels;
    }
}
