package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DialogEventListener;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.PropertyDescriptorHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOADeepCopyDataHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReflectMethodUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.stredit.StrEdit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * SOA CADPDM properties panel.
 */
public class SOAPropertiesPanel extends JPanel implements DialogEventListener
{

    private ArrayList _changedPropCadIds = new ArrayList();

    private JTextField _txtItemID = null;

    /**
     * Stores the value of a mandatory attribute for the element in the
     * mandatory attribute values map of the PDM operation handler, unless
     * the attribute has a default value field.
     * 
     * @param pdmName = attribute name of the mandatory attribute
     * @param elem = element we are working with
     * @param value = value of the attribute to save
     * @param localizedValue = localized value of the attribute
     */
    private void updateMandatoryAttrValuesMap(SOAAttributeName pdmName,
            OperationElement elem, Object value, Object localizedValue)
    {
        // Both caught exception types are only logged, so a failure to read the descriptor
        // properties leaves the mandatory attribute map unchanged and the caller is not told.
        try
        {
            // get attribute info from item revision descriptor
          
                PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(
                        elem);
                AttributeInfoCollection infos = 
                    pdh.getAllDescriptorProperties( 
                        SOAItemHelper.getItemTypeString(elem), 
                        SOADatasetHelper.getDatasetTypeString(elem));
                AttributeInfo info = null;
                if (infos != null)
                {
                    info = infos.getByPDMName(pdmName);
                    // Attributes with a default value field are skipped, as are names the
                    // descriptor does not know; nothing is stored for them.
                    if (info != null && !pdmName.hasDefaultValueField())
                    {
                        PDMOperationHandler poh = ServiceManagerHolder.get()
                                .getPDMOperationHandler();
                        // The map is keyed by CAD identifier, so all mandatory values of one
                        // element share one collection.
                        AttributeValueCollection avc = (AttributeValueCollection) poh
                                .getMandatoryAttrValuesMap().get(
                                        elem.getCADIdentifier());
                        // The first mandatory value for an element starts a new collection, which
                        // is put into the map below.
                        if (avc == null)
                        {
                            avc = ServiceManagerHolder.get()
                                    .newAttributeValueCollection();
                        }
                        AttributeValue attrValue = avc
                                .getByPDMName(pdmName);
                        // An existing value object for this attribute is reused, so a second call
                        // for the same element and attribute overwrites the earlier value rather
                        // than adding another.
                        if (attrValue == null)
                        {
                            attrValue = new AttributeValue(info);
                        }

                        PropertyValue propValue = new PropertyValue(value,
                                localizedValue);
                        attrValue.setValue(propValue);

                        avc.add(attrValue);
                        // The put is needed for a newly created collection and is repeated
                        // harmlessly when the collection was already in the map.
                        poh.getMandatoryAttrValuesMap().put(
                                elem.getCADIdentifier(), avc);
                    }
                }
          
        } catch (ProgrammerException e)
        {
            LogHolder.debug(e);
        } catch (CADPDMException e)
        {
            LogHolder.debug(
                "Error getting property descriptor from ", elem);
            LogHolder.debug(e);
        }
    }

    /**
     * Returns <code>true</code> if the current operation is checkin and
     * work flow is enabled, otherwise it is <code>false</code>.
     * 
     * @return <code>true</code> if workflow is enabled, otherwise
     *         <code>false</code>.
     */
    private boolean isWorkFlowEnabled()
    {
        boolean result = false;
        ServiceManager sm = ServiceManagerHolder.get();
        Config cfg = sm.getConfig();
        boolean isCheckInOp = sm.getOperationType() == OperationType.CHECKIN;
        // A clone sub type of checkin disables workflow even when the configuration enables it.
        boolean isDisabledCheckInSubOp = sm.getOperationSubType().isClone();
        // The configuration is only consulted for a checkin that is not a clone; every other
        // operation yields false.
        result = isCheckInOp && !isDisabledCheckInSubOp ? cfg
                .isWorkFlowEnabled() : false;
        return result;
    }

    /**
     * Validates the models for a SaveAs operation.
     * 
     * @param elems collection of OperationElement
     * @return <code>true</code> if the validation succeeded
     * @throws CADPDMException
     */
    private boolean validateModelsForSaveAs(
            Collection<OperationElement> elems) throws CADPDMException
    {
        // Uses the SaveAs message texts; only the overload given "Revise" switches to the revise
        // messages.
        return validateModelsForSaveAs(elems, "SaveAs");
    }

    /**
     * Loads the deep copy data of the models for the given operation and
     * alerts the user about the models for which this failed.
     * 
     * @param elems collection of OperationElement
     * @param operation name of the operation, e.g. "SaveAs" or "Revise"
     * @return <code>true</code> if the validation succeeded
     * @throws CADPDMException
     */
    private boolean validateModelsForSaveAs(
            Collection<OperationElement> elems, String operation)
            throws CADPDMException
    {
        boolean validationSuccess = true;
        ServiceManager sm = ServiceManagerHolder.get();
        SOADeepCopyDataHelper sdh = new SOADeepCopyDataHelper(elems, true,
                operation);
        // The returned elements are those whose deep copy data could not be loaded; an empty or
        // absent result counts as success.
        Collection<OperationElement> erredModels = sdh.loadDeepCopyData();
        if (!ObjectUtil.isEmpty(erredModels))
        {
            validationSuccess = false;
            String msg = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgErrSaveAs";
            String detailMsg = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgErrSaveAsDtl";
            // The comparison ignores case, so "revise" also selects the revise messages; any other
            // name keeps the SaveAs texts.
            if ("Revise".equalsIgnoreCase(operation))
            {
                msg = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgErrRevise";
                detailMsg = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgErrReviseDtl";
            }
            MessagePrinter mp = new ListPrinter(detailMsg, erredModels);
            AlertHandler ah = sm.getAlertHandler();
            ah.alert(0, msg, mp);
        }
        return validationSuccess;
    }

    /**
     * This method checks whether a model need a SaveAs before the Item ID property can be changed. 
     * 
     * Only models whose item type has the item ID as a multi-field key
     * attribute are validated.
     * 
     * @param elems collection of OperationElement
     * @return <code>true</code> if the validation succeeded
     * @throws CADPDMException
     */
    public boolean validateModelsForSaveAsOnItemIdChange(
            Collection<OperationElement> elems) throws CADPDMException
    {
        boolean validationSuccess = true;
        Collection<OperationElement> elemsItemIdMfk = new HashSet<OperationElement>();

        SOAAttributeName itemid = new SOAAttributeName(
                SOAAttributeName.ITEM_ID.getString());
        Iterator<OperationElement> elemsiter = elems.iterator();
        // Caches the multi-field key check per item type, so isMFKAttribute is called once per
        // distinct type however many elements share it.
        HashMap<String, Boolean> processedItemTypesState = new HashMap<String, Boolean>();  
        OperationElement elem;
        
        while (elemsiter.hasNext())
        {
            elem = elemsiter.next();
            // Every element is expected to carry SOAInfo; another PDM info type fails with a
            // ClassCastException.
            String itemType = ((SOAInfo)elem.getPDMInfo()).getItemType();
            Boolean isItemIdMfk = processedItemTypesState.get(itemType);
            // A null entry means the type is not yet cached; Boolean.FALSE is a cached result and
            // is not recomputed.
            if (isItemIdMfk == null)
            {
                // first time processing item type, determine and store 
                // in hashmap
                isItemIdMfk = itemid.isMFKAttribute(itemType);
                processedItemTypesState.put(itemType, isItemIdMfk);
                if(isItemIdMfk)
                {
                    elemsItemIdMfk.add(elem);
                }
            }
            else if(isItemIdMfk) 
            {
                elemsItemIdMfk.add(elem);
            }
            
           
        }
        // With no element whose item type keys on the item ID, no deep copy data is loaded and the
        // result is true.
        if (!ObjectUtil.isEmpty(elemsItemIdMfk))
        {
                validationSuccess = validateModelsForSaveAs(elemsItemIdMfk);
        }

        return validationSuccess;
    }

    /**
     * Processes the do generate item ID action.
     * 
     * @throws UserCancelException
     */
    private void doGenerateItemID() throws UserCancelException
    {
        LogHolder.entering("SOAPropertiesPanel.doGenerateItemID");
        LogHolder.beginPerfSum();
        // Editing is stopped first so that a value still in an editor is committed before the
        // selection is read.
        getParentDialog().stopEditing();
        getParentDialog().setBusy(true);
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        om.enable(getParentDialog());
        om.start("com.solneno.cadpdm.soa.gui.SOAPropertiesPanel."
                + "msgDoGenerateItemID", -1);
        Collection sOld = null;
        Collection sNew = null;
        Collection elems = null;
        try
        {
            SOAConfig icfg = (SOAConfig) sm.getConfig();
            OperationElementSimpleFilter f = sm
                    .getFilterManager().getCheckInOperandFilter();
            sOld = getParentDialog().getSelectedElements(false);
            // Adds master parents to the selection when the auto rename setting asks for it; a
            // null result means the selection was left as it was, so the old selection is used.
            sNew = getParentDialog().addMasterParentsToSelection(true,
                    icfg.getIManAutoRenameMasterParents(), f, null);
            elems = sNew == null ? sOld : sNew;
            
            // Both a missing selection and a failed validation end as a user cancel, with the busy
            // state cleared before the exception.
            if (elems == null || !validateModelsForSaveAsOnItemIdChange(elems))
            {
                getParentDialog().setBusy(false);
                throw new UserCancelException();
            }
        } catch (UserCancelException e)
        {
            getParentDialog().setBusy(false);
            throw new UserCancelException();
        } catch (Exception e)
        {
            sm.getAlertHandler().alert(e, null);
        }
        final Collection sNewRunnable = sNew;
        final Collection sOldRunnable = sOld;
        final Collection elemsRunnable = elems;

        SOACheckInCollectionModel soaCheckInModel = (SOACheckInCollectionModel) getParentDialog()
                .getOperationCollectionModel();
        final SOAItemIDHelper helper = soaCheckInModel
                .getItemIDHelper();
        ArrayList elemsInTC = new ArrayList();
        ArrayList elemsNotInTC = new ArrayList();
        final HashMap attrValMap = new HashMap();

        // The user exit class name comes from the resource bundle; the saveNew(String) check
        // decides whether item IDs come from the user exit or values are kept here.
        String className = sm.getResourceBundle().getString(
                "com.solneno.cadpdm.soa.SOACheckInValidator." +
                "UserExitsClassName");
        final boolean hasSaveNewUserExit = ReflectMethodUtil
                .isMethodImplemented(className, "saveNew", new Class[] {String.class});

        // Without the user exit, values of the selected elements are captured now, before the IDs
        // change, so they can be restored under the new identifiers afterwards.
        if (!hasSaveNewUserExit)
        {
            Iterator itr = elemsRunnable.iterator();
            while (itr.hasNext())
            {
                OperationElement elem = (OperationElement) itr.next();
                elemsNotInTC.add(elem.getCADIdentifier());
            }
            attrValMap.putAll(retainValuesForElementsNotExistingInPDM(elemsNotInTC));
        }

        Runnable r = new Runnable()
        {
            public void run()
            {
                try
                {
                    // resolve the selection
                    Iterator iter = null;
                    // Without added master parents the plain selection is used; the no missing
                    // iterator is built over the operation collection.
                    if (sNewRunnable == null)
                    {
                        iter = IteratorHelper
                                .newNoMissingIterator(sOldRunnable.iterator(),
                                        getParentDialog()
                                                .getOperationCollectionModel()
                                                .getOperationCollection());
                    } else
                    {
                       
                        // Added master parents are put in the collection model's order before the
                        // IDs are generated.
                        Collection newElements = getParentDialog()
                               .getOperationCollectionModel().sortOperationElements(sNewRunnable);
                       iter = IteratorHelper.newNoMissingIterator(
                               newElements.iterator(), getParentDialog()
                                        .getOperationCollectionModel()
                                        .getOperationCollection());
                    }
                    
                    ((SOACheckInCollectionModel) getParentDialog()
                            .getOperationCollectionModel()).changeItemID(iter,
                            getParentDialog(), helper);
                } catch (Exception e)
                {
                    sm.getAlertHandler().alert(e, null);
                }
            }
        };
        // Runs after the background work: refreshes the table, then restores the selection and the
        // captured values.
        Runnable swingr = new Runnable()
        {
            public void run()
            {
                getParentDialog().getOperationCollectionModel()
                        .fireOperationCollectionDataChanged();
                getParentDialog().getOperationCollectionModel()
                .fireTableDataChanged();
                if (hasSaveNewUserExit)
                {
                    // retain selection
                   retainSelection(elemsRunnable, helper.getAttrValueMapforUserExit(), null);
                } else
                {
                    
                    HashMap cadIDMap = new HashMap();
                    // The helper's CAD identifier map is copied first, so updateAttrMap works on a
                    // snapshot.
                    cadIDMap.putAll(helper.getCADIdentifierMap());
                    updateAttrMap(cadIDMap, attrValMap);
                    // retain selection
                    retainSelection(elemsRunnable, attrValMap, null);
                }
                LogHolder.printPerfSum("Save Generate New Item IDs");
                LogHolder.exiting("SOAPropertiesPanel.doGenerateItemID");
            }
        };
        // Work runs on a separate thread and swingr afterwards; the monitor and busy state are
        // released right after this call.
        getParentDialog().invokeOnSeparateThread(r, swingr);
        om.disable();
        getParentDialog().setBusy(false);
    }

    /**
     * Processes the do replace item ID action.
     * 
     * @throws UserCancelException
     */
    private void doReplaceItemID() throws UserCancelException
    {
    	LogHolder.log(2,"PERF: Replace Item Id Begins");
        // A new dialog is built on every call, so the null check below always holds when it is
        // reached.
        SOAItemIDDialog _itemIDDialog = null;
        // Editing is stopped with the selection kept, so a pending edit is committed before the
        // selection is read.
        getParentDialog().stopEditingAndRestoreSelection();
        getParentDialog().setBusy(true);
        ServiceManager sm = ServiceManagerHolder.get();
        final OperationMonitor om = ServiceManagerHolder.get()
                .getOperationMonitor();
        Collection elems = null;
        Iterator selection = null;
        Collection sOld = null;
        Collection sNew = null;
        // The monitor is only enabled inside the runnable, after the user confirms the item ID
        // dialog.
        om.disable();
        try
        {
            SOAConfig icfg = (SOAConfig) sm.getConfig();
            OperationElementSimpleFilter f = sm
                    .getFilterManager().getCheckInOperandFilter();
            sOld = getParentDialog().getSelectedElements(false);
            sNew = getParentDialog().addMasterParentsToSelection(true,
                    icfg.getIManAutoRenameMasterParents(), f, null);
            elems = sNew == null ? sOld : sNew;
            // Here a null elems is not checked; validating it throws, which is only alerted, so
            // the method goes on.
            if (!validateModelsForSaveAsOnItemIdChange(elems))
            {
                throw new UserCancelException();
            }
        } catch (UserCancelException e)
        {
            getParentDialog().setBusy(false);
            throw new UserCancelException();
        } catch (Exception e)
        {
            sm.getAlertHandler().alert(e, null);
        }
        LogHolder.log(103,
                "Checking whether the user exit method saveReplace() is implemented by user.");
        String className = sm.getResourceBundle().getString(
                "com.solneno.cadpdm.soa.SOACheckInValidator." +
                "UserExitsClassName");
        final boolean hasSaveReplaceUserExit = ReflectMethodUtil
                .isMethodImplemented(className, "saveReplace",
                        new Class[] {String.class});
        
        try
        {
            // Without a saveReplace(String) user exit the user enters the replacement through the
            // item ID dialog.
            if (!hasSaveReplaceUserExit && _itemIDDialog == null)
            {
                // > only initialize if no user exit defined
                _itemIDDialog = new SOAItemIDDialog(
                        getParentDialog());
            }
        } catch (Exception e)
        {
            sm.getAlertHandler().alert(e, null);
        }
        // With the user exit there is no dialog, so the replace always goes ahead without a user
        // editor.
        final SOAItemIDDialog localIdDialog = hasSaveReplaceUserExit ? null
                : _itemIDDialog;

        final Collection sNewRunnable = sNew;
        final Collection sOldRunnable = sOld;
        final Collection elemsRunnable = elems;
 
        final SOACheckInCollectionModel soaCheckInModel = (SOACheckInCollectionModel) getParentDialog()
                .getOperationCollectionModel();
        final SOAItemIDHelper helper = soaCheckInModel
                .getItemIDHelper();
        ArrayList elemsInTC = new ArrayList();
        ArrayList elemsNotInTC = new ArrayList();
        Runnable r = new Runnable()
        {
            public void run()
            {
                try
                {
                    boolean executeReplace = true;
                    StrEdit se = null;
                    // Cancelling the dialog sets executeReplace to false, so no item ID is
                    // changed.
                    if (localIdDialog != null)
                    {
                        if (localIdDialog.activate())
                        {
                            se = localIdDialog.getEditor();
                            om
                                    .enable(getParentDialog());
                            om.start(
                                    "com.solneno.cadpdm.soa.gui."
                                            + "SOAPropertiesPanel.msgDoReplaceItemID",
                                    -1);
                            LogHolder.beginPerfSum();
                        } else
                        {
                            executeReplace = false;
                        }
                    }
                    if (executeReplace)
                    {
                        Iterator iter = null;
                        if (sNewRunnable != null)
                        {
                           iter = sNewRunnable.iterator();
                        } else
                        {
                            iter = sOldRunnable.iterator();
                        }
                        // Wraps the chosen selection so only elements present in the operation
                        // collection are handed on.
                        iter = IteratorHelper
                                .newNoMissingIterator(
                                        iter,
                                        getParentDialog()
                                                .getOperationCollectionModel()
                                                .getOperationCollection());
                        if (!hasSaveReplaceUserExit)
                        {
                            Iterator elemItr = elemsRunnable.iterator();
                            HashMap newItemIds = new HashMap();
                            // For each element, the new ID is worked out ahead from its old one
                            // with the user's editor, so existing items can be found before
                            // anything is changed.
                            while (elemItr.hasNext())
                            {
                                OperationElement element = 
                                    (OperationElement) elemItr.next();
                                SOAInfo info = 
                                    (SOAInfo) element.getPDMInfo();
                                String oldID = info.getItemID();
                                String newID = null;
                                ArrayList editors = new ArrayList();
                                // A null editor from the user exit path is still added as the
                                // single list entry.
                                editors.add(se);
                                newID = helper.editItemID(editors, oldID);
                                newItemIds.put(element, newID);
                                
                            }
                            //find existing Items in the TC
                            findExistingItems(elemsInTC, elemsNotInTC, 
                                    _txtItemID, newItemIds, elemsRunnable);
                            //alert user about changed property
                            boolean aborted = !getParentDialog()
                                    .alertPropertyChange("Item ID", 
                                            elemsInTC, _changedPropCadIds);
                            // When the user declines the property change, elements whose item
                            // already exists are dropped from the replace.
                            if (aborted)
                            {
                                //Remove the selected items which already existing in TC
                                ArrayList elemInTCColl = new ArrayList();
                                Iterator itr = elemsInTC.iterator();
                                while (itr.hasNext())
                                {
                                    CADIdentifier cadID = (CADIdentifier) itr
                                            .next();
                                    OperationElement opElem = 
                                        getParentDialog()
                                            .getOperationCollectionModel()
                                                    .getOperationCollection()
                                                    .get(cadID);
                                    elemInTCColl.add(opElem);
                                    // elements not yet in the PDM keep their values
                                    if (opElem.getPDMInfo().isInPDM().isFalse())
                                    {
                                        elemsNotInTC.add(cadID);
                                    }
                                }
                                // Removes the declined elements from the iterator handed to
                                // changeItemID.
                                iter = IteratorHelper.newNonMemberIterator(iter, elemInTCColl);
                            }
                        }
                        soaCheckInModel.changeItemID(iter, se,
                                getParentDialog(), helper);
                        // Elements that are not yet in the PDM are no longer tracked as having a
                        // changed property.
                        _changedPropCadIds.removeAll(elemsNotInTC);
                    }
                } catch (Exception e)
                {
                    sm.getAlertHandler().alert(e, null);
                }
            }
        };
        Runnable swingr = new Runnable()
        {
            public void run()
            {
                getParentDialog().getOperationCollectionModel()
                        .fireOperationCollectionDataChanged();
                getParentDialog().getOperationCollectionModel()
                .fireTableDataChanged();
                //retain selection
                if (hasSaveReplaceUserExit)
                {
                    retainSelection(elemsRunnable, helper.getAttrValueMapforUserExit(), null);
                }
                else
                {
                    // Values are taken from the elements gathered in elemsNotInTC by the
                    // background work, which must have finished before this runs.
                    HashMap attrValMap = 
                        retainValuesForElementsNotExistingInPDM(elemsNotInTC);
                    HashMap cadIDMap= new HashMap();
                    cadIDMap.putAll(helper.getCADIdentifierMap());
                    updateAttrMap(cadIDMap, attrValMap);
                    //retain selection
                    retainSelection(elemsRunnable, attrValMap, null);
                }
                LogHolder.log(2,"PERF: Replace Item Id Ends");
                LogHolder.printPerfSum("Save Replace item id");
            }
        };
        getParentDialog().invokeOnSeparateThread(r, swingr);
        om.disable();
        getParentDialog().setBusy(false);
    }
}
