package com.solneno.cadpdm.soa.gui;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DialogEventListener;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReflectMethodUtil;
import com.solneno.util.UserCancelException;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import javax.swing.JPanel;

public class SOAPropertiesPanel extends JPanel implements DialogEventListener {

    private ArrayList _changedPropCadIds = new ArrayList();

    private void doReplaceKeyField() throws UserCancelException {
        LogHolder.log(2, "PERF: Replace Item Id Begins");

        getParentDialog().stopEditingAndRestoreSelection();

        getParentDialog().setBusy(true);

        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();

        Collection elems = null;
        Iterator selection = null;

        Collection sOld = null;
        Collection sNew = null;

        om.disable();

        try {
            SOAConfig icfg = (SOAConfig) sm.getConfig();
            OperationElementSimpleFilter f = sm.getFilterManager().getCheckInOperandFilter();

            sOld = getParentDialog().getSelectedElements(false);
            sNew = getParentDialog().addMasterParentsToSelection(true,
                    icfg.getIManAutoRenameMasterParents(), f, null);

            // When no master parents are added, sNew is null and the original selection is used as
            // the operand set.
            elems = (sNew == null) ? sOld : sNew;
            // A null set or a failed save-as check cancels the whole operation; busy is cleared
            // first so the dialog is not left locked.
            if (elems == null || !validateModelsForSaveAsOnItemIdChange(elems)) {
                getParentDialog().setBusy(false);
                throw new UserCancelException();
            }

        } catch (UserCancelException e) {
            getParentDialog().setBusy(false);
            throw new UserCancelException();

        } catch (Exception e) {
            // Other failures are only alerted, so execution continues with whatever elems holds at
            // that point, possibly null.
            sm.getAlertHandler().alert(e, null);
        }

        LogHolder.log(103, "Checking whether the user exit method saveReplace() is implemented by user.");
        String className = sm.getResourceBundle().
                getString("com.solneno.cadpdm.soa.SOACheckInValidator.UserExitsClassName");
        boolean hasSaveReplaceUserExit = ReflectMethodUtil.isMethodImplemented(className, "saveReplace", String.class);

        SOACheckInCollectionModel soaCheckInModel = (SOACheckInCollectionModel) getParentDialog().getOperationCollectionModel();
        final SOAItemIDHelper helper = soaCheckInModel.getItemIDHelper();

        try {            
            final Collection selectedElements = getParentDialog().getSelectedElements( false );            
            new HashMap();

            // Without a saveReplace user exit the interactive replace-key dialog is shown; with
            // one, item IDs are changed directly and the exit supplies the attribute values.
            if (!hasSaveReplaceUserExit) {
                final SOAReplaceKeyDialogModel replaceKeyDialogModel = new SOAReplaceKeyDialogModel(
                        IteratorHelper.newOperandIterator(elems.iterator()), getParentDialog(),
                        soaCheckInModel, helper, _changedPropCadIds);
                final SOAReplaceKeyDialog replaceKeyDialog = new SOAReplaceKeyDialog(getParentDialog(), replaceKeyDialogModel);
                replaceKeyDialogModel.setSOAReplaceKeyView(replaceKeyDialog);

                replaceKeyDialogModel.addReplaceKeyCompleteListener(new ReplaceKeyCompleteListener() {
                    public void replaceKeyComplete(ReplaceKeyCompleteEvent e) {
                        try {
                            getParentDialog().setBusy(false);

                            getParentDialog().getOperationCollectionModel().fireOperationCollectionDataChanged();
                            getParentDialog().getOperationCollectionModel().fireTableDataChanged();

                            // Runs after the replace-key dialog finishes; elements passed as
                            // selectedElements are reselected rather than the replaced set, so the
                            // user's original selection survives.
                            retainSelection(e.getElementsReplaced(), replaceKeyDialogModel.getAttributeValueMap(), selectedElements);
                        } catch (Exception ex) {
                            LogHolder.log(ex);
                        } finally {
                            // Busy is set back to true here because the outer method clears it
                            // once the dialog closes; the order matters for the final
                            // setBusy(false).
                            getParentDialog().setBusy(true);
                        }
                    }
                });

                // The monitor is started with -1, which is passed when no step count is known
                // ahead of time.
                om.start(replaceKeyDialog.getTitle(), -1);
                replaceKeyDialog.activate();
            } else {
                Iterator iter = null;
                iter = elems.iterator();
                soaCheckInModel.changeItemID(iter, null, getParentDialog(), helper);
                retainSelection(elems, helper.getAttrValueMapforUserExit(), selectedElements);
            }
        } catch (Exception e) {
            sm.getAlertHandler().alert(e, null);
        }

        // Restarts the monitor under the dialog title and disables it again, so later progress
        // reporting starts from the dialog's own context instead of the replace-key dialog's.
        om.start(getParentDialog().getTitle(), -1);
        om.disable();
        getParentDialog().setBusy(false);
    }

    private void doGenerateRevID() throws UserCancelException {
        getParentDialog().stopEditing();

        getParentDialog().setBusy(true);

        final ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        Collection elems = null;
        final Collection sOldRunnable;
        final Collection sNewRunnable;
        final Collection elemsRunnable;

        Collection sOld = null;
        Collection sNew = null;

        sm.getSynchronizationHandler();

        try {
            SOAConfig icfg = (SOAConfig) sm.getConfig();
            OperationElementSimpleFilter f =
                    sm.getFilterManager().getCheckInOperandFilter();

            sOld = getParentDialog().getSelectedElements(false);
            // Models sharing an item with the selection are pulled in before master parents are
            // added, so the revise covers every model of the same item.
            addOtherModelsWithSameItem(sOld);
            if (sm.isSwim())
                validateModelConfigurationsForRevise(sOld, false);
            sNew = getParentDialog().addMasterParentsToSelection(true,
                    icfg.getIManAutoReviseMasterParents(), f, sOld.iterator());

            elems = (sNew == null) ? sOld : sNew;

            if (elems == null || !validateModelsForSaveAs(elems, "Revise")) {
                getParentDialog().setBusy(false);
                throw new UserCancelException();
            }
        } catch (UserCancelException e) {
            getParentDialog().setBusy(false);
            om.disable();
            throw new UserCancelException();
        } catch (Exception e) {
            sm.getAlertHandler().alert(e, null);
        }

        // Copies into final locals because the anonymous Runnables below can only capture final
        // variables.
        sNewRunnable = sNew;
        sOldRunnable = sOld;
        elemsRunnable = elems;

        Runnable r = new Runnable() {
            public void run() {
                try {
                    SOARevIDHelper helper = new SOARevIDHelper();

                    if (sNewRunnable == null) {
                        // The no-missing iterator is built over the collection currently shown in
                        // the dialog when the worker thread runs, not at selection time.
                        Iterator iter = IteratorHelper.newNoMissingIterator(sOldRunnable.iterator(),
                                getParentDialog().getOperationCollectionModel().getOperationCollection());
                        helper.changeRevID(iter);
                    } else {
                        Iterator iter = IteratorHelper.newNoMissingIterator(sNewRunnable.iterator(),
                                getParentDialog().getOperationCollectionModel().getOperationCollection());
                        helper.changeRevID(iter);
                    }
                } catch (Exception e) {
                    sm.getAlertHandler().alert(e, null);
                }
            }
        };


        Runnable swingr = new Runnable() {
            public void run() {
                getParentDialog().getOperationCollectionModel().fireOperationCollectionDataChanged();
                getParentDialog().getOperationCollectionModel().fireTableDataChanged();

                retainSelection(elemsRunnable);
            }

        };

        // r runs off the event thread; swingr then refreshes the table and restores the selection.
        getParentDialog().invokeOnSeparateThread(r, swingr);

        // The monitor is disabled and busy cleared right after hand-off, which may happen before
        // the worker thread finishes.
        om.disable();

        getParentDialog().setBusy(false);
    }


    /**
     * Adds to the given selection the other models of the collection that are
     * in PDM and share an existing item ID with one of the selected models.
     *
     * @param selectedElemCol collection of elements/models selected on
     *                        create/check-in panel.
     */
    public void addOtherModelsWithSameItem(Collection selectedElemCol) throws CADPDMException {
        if (selectedElemCol != null) {
            ArrayList<OperationElement> elemsToBeAdded = new ArrayList<OperationElement>();

            Iterator<OperationElement> selectedElemsIter = selectedElemCol.iterator();
            HashSet<String> itemToCheckInColSet = new HashSet<String>();

            while (selectedElemsIter.hasNext()) {
                OperationElement selectedElem = selectedElemsIter.next();
                // The existing item ID may be null for a model not yet in PDM; null then becomes a
                // member of the set like any other key.
                String selectedElemItem = SOAItemHelper.getExistingItemID(selectedElem);

                itemToCheckInColSet.add(selectedElemItem);
            }

            if (!ObjectUtil.isEmpty(itemToCheckInColSet)) {

                OperationCollection c = getParentDialog().getOperationCollectionModel().getOperationCollection();
                Iterator<OperationElement> collectElemsIter = c.getIterator();

                while (collectElemsIter.hasNext()) {
                    OperationElement collectElem = collectElemsIter.next();

                    // Elements already selected are skipped so none is added twice.
                    if (!selectedElemCol.contains(collectElem)) {
                        String collectElemItem = SOAItemHelper.getExistingItemID(collectElem);

                        // Only models already in PDM are added; a new model with the same item ID
                        // stays out of the selection.
                        if (itemToCheckInColSet.contains(collectElemItem) &&
                                collectElem.isInPDM()) {
                            elemsToBeAdded.add(collectElem);
                        }
                    }
                }

            }

            if (!ObjectUtil.isEmpty(elemsToBeAdded)) {
                // The caller's collection is modified in place, so it must be mutable.
                selectedElemCol.addAll(elemsToBeAdded);

                String msg = "Following models were added to selected models because they are in same Item Revision as the selected models for the operation: ";
                LogHolder.log(99, msg + elemsToBeAdded);
            } else {
                LogHolder.log(99, "No models added to selected models.");
            }
        }
    }

    /**
     * Fills the property panel for elems plus any elements returned by
     * populateCreateDescPropValues, then queues addToSelection for reselection, falling back to
     * elems when it is null. Does nothing but refresh the table when elems is null.
     */
    public void retainSelection(Collection elems, HashMap attrValueMap, Collection addToSelection) {
        try {
            getParentDialog().getOperationCollectionModel().fireTableDataChanged();
            if (elems != null) {
                OperationElement[] elemsArray = new OperationElement[elems.size()];
                elemsArray = (OperationElement[]) elems.toArray(elemsArray);

                List<OperationElement> updatedElems = new ArrayList<OperationElement>();
                PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();

                // An empty attribute map is passed on as null.
                if (ObjectUtil.isEmpty(attrValueMap))
                    updatedElems = pdmOH.populateCreateDescPropValues(elemsArray, null);
                else
                    updatedElems = pdmOH.populateCreateDescPropValues(elemsArray, attrValueMap);

                // A HashSet merges the original and updated elements so each appears once in the
                // panel; their order is not kept.
                HashSet<OperationElement> allElems = new HashSet(ObjectUtil.asList(elemsArray));
                allElems.addAll(updatedElems);

                int size = allElems.size();
                elemsArray = (OperationElement[]) allElems.toArray(new OperationElement[size]);
                populatePropertiesPanel(elemsArray);

                getParentDialog().addToSelectionLater((addToSelection == null) ? elems : addToSelection);
            }
        } catch (CADPDMException e) {
            // Failures are only logged; the selection is then left unchanged.
            LogHolder.log(3, e);
        }
    }

    // panel of the required properties, kept sorted by PropertyComparator
    class RequiredPropertiesPanel extends JPanel {
        private static final long serialVersionUID = 1L;
        private int row = 0;
        private ArrayList components = new ArrayList();
        /**
         * Entries are kept in PropertyComparator order rather than insertion order.
         */
        private TreeMap _sortedReqMap = new TreeMap(new PropertyComparator());

        public RequiredPropertiesPanel() {
            super(new GridBagLayout());
            buildRequiredPanel();
        }

        public TreeMap getSortedReqTabMap() {
            return _sortedReqMap;
        }
    }

    public void retainSelection(Collection elems) {
        retainSelection(elems, null, null);
    }

    /**
     * Returns whether fields were being edited before editing was switched off.
     */
    public boolean stopEditingFields() {
        boolean result = _editingFields;

        setEditingFields(false);

        return result;
    }

    public void setEditingFields(boolean value) {
        // Editing can only be turned on while _invokeListener is true; otherwise the flag is
        // forced to false.
        _editingFields = _invokeListener ? value : false;
    }

    private boolean _invokeListener = false;
    private boolean _editingFields = false;
}
