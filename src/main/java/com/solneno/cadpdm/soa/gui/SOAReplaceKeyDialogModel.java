/*
 * Rewrites one multi-field key property, either the item ID or another key field, on operation
 * elements by adding a prefix, adding a suffix or doing find-and-replace. It works on either the
 * selected elements or every element of the check-in collection. The constructor copies both
 * element lists and collects key property descriptors, which later fill the search-key combo box.
 * A view must be attached with setSOAReplaceKeyView before the click handlers or clearTextFields
 * run, since they read the view directly. A click handler validates the view's inputs, then
 * doReplace runs the edit through the view's background runner and afterwards fires
 * ReplaceKeyCompleteEvent to the registered listeners.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeInfoCollectionImpl;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.PropertyDescriptorHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.stredit.StrEditHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ObjectWrapper;
import com.solneno.util.stredit.StrEdit;
import com.solneno.util.stredit.StrEditException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.EventListenerList;

public class SOAReplaceKeyDialogModel {
	// string keys
    private static final String MSG_REPLACEMENT_COMPLETE = 
        "com.solneno.cadpdm.soa.gui.SOAReplaceKeyDialogModel.msgReplaceComplete";
    private static final String MSG_REPLACEMENT_CANCELED = 
        "com.solneno.cadpdm.soa.gui.SOAReplaceKeyDialogModel.msgReplaceCanceled";
    private static final String MSG_DO_REPLACE_ITEM_ID = 
        "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgDoReplaceItemID";
    private static final String MSG_REPLACE_ALL_WARNING =
        "com.solneno.cadpdm.soa.gui.SOAReplaceKeyDialogModel.msgReplaceAllWarning";
    private static final String LBL_YES = 
        "label.yesno.yes";
    private static final String LBL_NO = 
        "label.yesno.no";

	// members
	private ArrayList<OperationElement> _selectedElements = null;
	/**
	 * Every operand of the check-in collection, filled once in the constructor and used by Replace
	 * All; doReplace may remove entries from it.
	 */
	private ArrayList<OperationElement> _allElements = null;
	/**
	 * Rebuilt by getMfkPropDesc from the selected elements only, so the combo box lists their keys
	 * even when Replace All is used.
	 */
	private AttributeInfoCollection _mfkPropDescriptor = null;
    /**
     * Set from the combo box selection at the start of each click handler; getNameOfAttrToReplace
     * and willResultIntoEmptyValueNotAllowed read it.
     */
    private AttributeInfo _findAttributeName = null;
    /**
     * Defaults to true; it is passed to every editor built by getEditor and decides how
     * isPropertyValueSame compares values.
     */
    private boolean _ignoreCase = true;
    private SOAReplaceKeyView _view = null;
    private AbstractDialog _parentDialog = null;
    private SOACheckInCollectionModel _soaCheckInModel = null;
    private SOAItemIDHelper _helper = null;
    protected EventListenerList _listeners = null;
    /**
     * The caller's list, not a copy; doReplace removes entries from it in place, so the caller
     * sees the change.
     */
    private ArrayList _changedPropCadIds  = null;
    /**
     * Public and never cleared here, so entries added by earlier replace runs stay in the map.
     */
    public HashMap _attrValMap = new HashMap();
    
    /**
     * @param selectedElementsIter
     * @param parentDialog
     * @param soaCheckInModel
     * @param helper
     * @param changedPropCadIds
     */
    public SOAReplaceKeyDialogModel( final Iterator selectedElementsIter
            , final AbstractDialog parentDialog
            , final SOACheckInCollectionModel soaCheckInModel
            , final SOAItemIDHelper helper
            , final ArrayList changedPropCadIds) 
        throws CADPDMException 
    {
        _parentDialog = parentDialog;
        _soaCheckInModel = soaCheckInModel;
        _helper = helper;
        _listeners = new EventListenerList();
        _changedPropCadIds = changedPropCadIds;
        _selectedElements = new ArrayList<OperationElement>();
        // Drains the given iterator; any item that is not an OperationElement fails the cast and
        // aborts construction.
        while(selectedElementsIter.hasNext()) {
            _selectedElements.add((OperationElement)selectedElementsIter.next());
        }

        // Takes all elements of the check-in model's operation collection as yielded by
        // IteratorHelper.newOperandIterator, independent of the selection.
        Iterator opCollectionElementsIter = IteratorHelper.newOperandIterator(_soaCheckInModel.getOperationCollection().getIterator());
        _allElements = new ArrayList<OperationElement>();
	    while(opCollectionElementsIter.hasNext()) {
	        _allElements.add((OperationElement) opCollectionElementsIter.next());
	    }
        getMfkPropDesc(_selectedElements);
        
    }
    
    /**
     * @param listener
     */
    public void addReplaceKeyCompleteListener(ReplaceKeyCompleteListener listener) {
    	_listeners.add(ReplaceKeyCompleteListener.class , listener);
    }
    /**
     * @param listener
     */
    public void removeReplaceKeyCompleteListener(ReplaceKeyCompleteListener listener) {
    	_listeners.remove(ReplaceKeyCompleteListener.class, listener);
    }

    public void fireReplaceKeyComplete(ReplaceKeyCompleteEvent e) {
    	// getListenerList returns pairs (class, listener) in one flat array, so the loop steps by
    	// two from the end and notifies the most recently added listener first.
    	Object[] listeners = _listeners.getListenerList();
    	for(int i = listeners.length - 2; i >= 0; i -= 2) 
    	{
    		if (listeners[i] == ReplaceKeyCompleteListener.class) {
    			((ReplaceKeyCompleteListener) listeners[i + 1]).replaceKeyComplete(e);
    		}
    	}
    }
    
    public void setSOAReplaceKeyView(SOAReplaceKeyView view) {
    	_view = view;
    }
    
    /**
     * @param elems
     */
    protected void doReplace(final List<OperationElement> elems) {
        final OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        // Shared by the background and completion tasks: it starts false and becomes true only if
        // the background task reaches its last step without an exception, which picks the
        // completion message.
        final ObjectWrapper result = new ObjectWrapper(Boolean.valueOf(false));
        
        // Replace Item ID in a background thread
        Runnable r =  new  Runnable() {
            public void run() {
                try {
                    om.start(MSG_DO_REPLACE_ITEM_ID, -1);
                    LogHolder.beginPerfSum();
                    SOAAttributeName propName = getNameOfAttrToReplace();
                    OperationCollection c = _soaCheckInModel.getOperationCollection();
                    StrEdit se = getEditor();
                    
                    ArrayList elemsInTC = new ArrayList();
                    ArrayList elemsNotInTC = new ArrayList();                        
                    OperationElement[] elemsArray = new OperationElement[elems.size()];
                    elemsArray = elems.toArray(elemsArray);

                    // Edits a copy of each element's key and sorts the elements' CADIdentifiers
                    // into elemsInTC and elemsNotInTC.
                    getExistingElems(elemsArray, se, propName.getPropertyName(), elemsInTC , elemsNotInTC);

                    // Shows the elements in elemsInTC to the user through the parent dialog; a
                    // true return means the user cancelled.
                    boolean cancelled =_parentDialog.alertPropertyChange(propName.getPropertyName(), elemsInTC, _changedPropCadIds);
                    if(!cancelled) {
                        Iterator iter = elemsInTC.iterator();                            
                        ArrayList opEleminTC = new ArrayList();
                        while(iter.hasNext()) {
                            CADIdentifier cadID = (CADIdentifier) iter.next(); 
                            OperationElement elem = _soaCheckInModel.getOperationCollection().get(cadID);
                            opEleminTC.add(elem);
                        }
                        // elems is the caller's own list (_selectedElements or _allElements), so
                        // removed elements stay out of later clicks on this model.
                        elems.removeAll( opEleminTC );
                        // now clean up elemsInTC since we got what we wanted out of it
                        elemsInTC.clear();
                    }
                        
                    // remove from _changedPropCadIds list all that are not impacted by replacement operation
                    _changedPropCadIds.removeAll( elemsNotInTC ) ;
                
                    // Rebuilt because removeAll may have shrunk elems since the first array was
                    // made.
                    elemsArray = new OperationElement[elems.size()];
                    elemsArray = elems.toArray(elemsArray);
                    
                    // adding preset values to attrVal map
                    PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();
                    
                    Iterator itr = elemsNotInTC.iterator();
                    while(itr.hasNext()) {
                        CADIdentifier cadID = (CADIdentifier) itr.next();
                       
                        // For a CADIdentifier with no preset entry the map yields null, and the
                        // null is stored as is.
                        Object presetAttrVal = pdmOH.getMandatoryAttrValuesMap().get(cadID);
                        _attrValMap.put(cadID, presetAttrVal);
                        
                    }                

                    // The item ID path also runs when propName is empty; it walks elems through a
                    // no-missing iterator over collection c, while other keys use the rebuilt
                    // array.
                    if (!ObjectUtil.isEmpty(propName) && !propName.isItemID()){
                        _helper.changeMultiFieldKeyIDs(elemsArray,
                                                propName.getPropertyName(), se, 
                                                _parentDialog);  
                    } else {
                        _soaCheckInModel.changeItemID(IteratorHelper.newNoMissingIterator(elems.iterator(),c), se , _parentDialog ,_helper);
                    }
                    result.setObject(Boolean.valueOf(true));
                } catch(Exception e) {
                    // Any failure, including one from the alert dialog, is reported here, leaving
                    // result false so the completion task shows the cancelled message.
                    ServiceManagerHolder.get().getAlertHandler().alert(e, null);
                }
            }
        };
        
        // Runs after the background task; the event is fired whether the replace succeeded or
        // failed, and it carries elems after any removals.
        Runnable swingr = new Runnable() {
            public void run() {
                
                // fire the event
                ReplaceKeyCompleteEvent e = new ReplaceKeyCompleteEvent(this, elems);
                fireReplaceKeyComplete(e);

                LogHolder.log(Log.INFO, "PERF: Replace Item Id Ends");
                LogHolder.printPerfSum("Save Replace item id");
                // Text fields are cleared only on success, so after a failure the user's input
                // stays for another try.
                if( ((Boolean)result.getObject()).booleanValue() == true) {
                    clearTextFields();
                    om.start(MSG_REPLACEMENT_COMPLETE, -1);
                } else {
                    om.start(MSG_REPLACEMENT_CANCELED, -1);
                }
            }
        };
        
        // The view decides how both tasks are scheduled.
        _view.invokeOnSeparateThread(r, swingr);
    }
    
    /**
     * Resets the collection on every call, so an empty or null list leaves an empty descriptor
     * collection rather than stale entries.
     */
    private void getMfkPropDesc(List<OperationElement> elems) throws CADPDMException
    {
        // need collection of mfk prop descriptors
        _mfkPropDescriptor = new AttributeInfoCollectionImpl();

        if (ObjectUtil.isEmpty(elems)) 
            return;

        for (OperationElement elem: elems) {
            // get the mfk property descriptors for this item
            PropertyDescriptorHelper helper = new PropertyDescriptorHelper(elem);
            _mfkPropDescriptor.addAll(helper.getMFKPropertyDescriptors(elem));
        }
    }

    public void clearTextFields() {
        
        _view.setPrefixText("");
        _view.setSuffixText("");
        _view.setFindText("");
        _view.setReplaceWithText("");
    }

    /**
     * Returns the item ID descriptor first, then the non-LOV descriptors in HashMap order. Later
     * descriptors with an equal name replace earlier ones. For example, item_id, name (LOV) and
     * rev give [item_id, rev].
     */
    public AttributeInfo[] getAttributes() {

        ArrayList<AttributeInfo> infoSet = new ArrayList<AttributeInfo>();
        HashMap<SOAAttributeName, AttributeInfo> infoMap = new HashMap<SOAAttributeName, AttributeInfo>();
        Iterator iter = _mfkPropDescriptor.getIterator();
        AttributeInfo itemIDInfo = null;

        while(iter.hasNext()) {
            AttributeInfo info = (AttributeInfo) iter.next() ;
            SOAAttributeName pdmName = (SOAAttributeName)info.getPDMName();
            // The item ID is checked before the LOV test, so it is kept even when it is an LOV
            // property.
            if( pdmName.isItemID() ) {
                itemIDInfo = info;
                continue;
            }
            // exclude List Of Value properties 
            boolean excludeProperty = info.isLOV() ; 

            // do not add LOV into SearchKey combo box list
            if (!excludeProperty){
                infoMap.put(pdmName, info);
            }
        }
        
        // Item ID goes first, followed by the other properties
        if (!ObjectUtil.isEmpty(itemIDInfo))
            infoSet.add(itemIDInfo);        
        infoSet.addAll(infoMap.values());

        AttributeInfo[] result = null;
        // Returns null, not an empty array, when no descriptor qualifies.
        if (!ObjectUtil.isEmpty(infoSet)) {
            result = new AttributeInfo[infoSet.size()];
            result = infoSet.toArray(result);
        }
        
        return result;
    }

    public void ignoreCaseChanged(boolean value)
    {
        _ignoreCase = value;
    }
    
    public boolean isIgnoreCase() { return _ignoreCase; }
    
    /**
     * @param searchKeyComboBox
     */
    public void initSearchKeyComboBox(JComboBox searchKeyComboBox)
    {
        // With no attributes the combo box keeps whatever model it already had.
        AttributeInfo mfkAttributes[] = getAttributes();
        
        if( !ObjectUtil.isEmpty(mfkAttributes) ) {
            searchKeyComboBox.setModel(new DefaultComboBoxModel(mfkAttributes));
        }
    }
    
    /**
     * Handles Replace All: validates the input, asks the user to confirm and, on Yes, replaces in
     * every element.
     */
    public void onReplaceAllClicked()
    {
        try {
            //initialize
            _findAttributeName = (AttributeInfo)_view.getSelectedKeyComboBoxItem();
            
            if (!replaceCanOccur()) return;
            // replaceCanOccur checks only the selected elements, so in Find mode every element is
            // checked again before anything is changed.
            if (_view.isFindButtonSelected()
                    && willResultIntoEmptyValueNotAllowed(_allElements, _view.getFindText(), _view.getReplaceWithText())) return;
            
            ServiceManager sm = ServiceManagerHolder.get();
            AlertHandler ah = sm.getAlertHandler();
            // If Yes then replace all Items
            if( ah.confirm(AlertHandler.WARNING, MSG_REPLACE_ALL_WARNING, new String[]{LBL_YES, LBL_NO}) == 0 ) {
                
                // Reached only when the confirmation returns 0, the index of the Yes label.
                doReplace( _allElements );
                
            } else {
                sm.getOperationMonitor().start(MSG_REPLACEMENT_CANCELED, -1);
            }
        } catch (Exception e) {
            ServiceManagerHolder.get().getAlertHandler().alert(e, null);
        }
    }
    
    /**
     * Handles Replace Selected: validates the input and replaces in the selected elements, with no
     * confirmation step.
     */
    public void onReplaceSelectedClicked()
    {
        try {
            //initialize
            _findAttributeName = (AttributeInfo)_view.getSelectedKeyComboBoxItem();
            
            if (!replaceCanOccur())
                return;
            
            doReplace( _selectedElements );
        } catch (Exception e) {
            ServiceManagerHolder.get().getAlertHandler().alert(e, null);
        }
    }    

    /**
     * Returns false when no search key is chosen, when the text field of the active mode is empty,
     * or when Find mode would leave a disallowed empty value. When no mode button is selected it
     * returns true.
     */
    private boolean replaceCanOccur() throws CADPDMException
    {
        if (ObjectUtil.isEmpty(_findAttributeName))
            return false;
        

        if (_view.isFindButtonSelected())
        {
            String findKeyValue = _view.getFindText();
            String replaceWithKeyValue = _view.getReplaceWithText();
            
            // do not allow replace if field is empty
            if (ObjectUtil.isEmpty(findKeyValue))
                return false;
            
            // The empty-value check here looks at the selected elements. "Replace All" also checks
            // every element before it runs.
            if (willResultIntoEmptyValueNotAllowed(_selectedElements, findKeyValue, replaceWithKeyValue))
                return false;
            
        }
        else if (_view.isAddPrefixButtonSelected())
        {
            // do not allow prefix if field is empty
            String prefixValue = _view.getPrefixText();
            if (ObjectUtil.isEmpty(prefixValue))
                return false;
        }
        else if (_view.isAddSuffixButtonSelected())
        {
            // do not allow suffix if field is empty
            String suffixValue = _view.getSuffixText();
            if (ObjectUtil.isEmpty(suffixValue))
                return false;
        }
        
        return true;
    }
    
    /**
     * Returns true when the replacement text is empty and some element's whole key value equals
     * the find text while that element does not allow an empty value. For example, with find "A",
     * replace "" and ignoreCase on, an element whose value is "a" and whose field is required
     * gives true. A non-empty replacement returns false at once.
     */
    private boolean willResultIntoEmptyValueNotAllowed(List<OperationElement> elems, String findKeyValue, String replaceWithKeyValue)
        throws CADPDMException
    {
        SOAAttributeName attrName = (SOAAttributeName)_findAttributeName.getPDMName();
        String attrPropName = attrName.getPropertyName();
        boolean result = false;
        if (!ObjectUtil.isEmpty(replaceWithKeyValue))
            return result;
        // the replacement may yield an empty value, so check the attribute value in each elem.
        for (OperationElement elem: elems)
        {
            // The loop does not stop at the first hit; once result is true, later elements cannot
            // reset it.
            SOAInfo info = (SOAInfo) elem.getPDMInfo();
            
            if (info.getMultiFieldKeyID().getMultiFieldKey().hasPropertyName(attrPropName))
            {
                String propVal = info.getMultiFieldKeyID().getPropertyValue(attrPropName);
                // check if the attr value is same as the one specified for Find
                if (isPropertyValueSame(propVal, findKeyValue))
                {
                    // the result will be empty
                    // check if empty property value is allowed for the attribute
                    if (!isEmptyPropertyAllowed(elem, attrName))
                        result = true;
                }
            }
        }
        
        return result;
    }
    
    private boolean isEmptyPropertyAllowed(final OperationElement elem, SOAAttributeName attrName)
        throws CADPDMException 
    {
        boolean result = false;
        // Builds a new descriptor helper for each element because the allowed-empty rule is looked
        // up per element.
        PropertyDescriptorHelper descHelper = new PropertyDescriptorHelper(elem);  
        
        result = descHelper.isEmptyValueAllowed(elem, attrName)   ;
        
        return result;
    }
    
    /**
     * Compares whole values only, so "AB" does not match the find text "A". An empty find text
     * never matches, and a null propVal never matches because equals and equalsIgnoreCase return
     * false for null.
     */
    private boolean isPropertyValueSame(String propVal, String findKeyValue)
    {
        boolean result = false;
        if (_ignoreCase && !ObjectUtil.isEmpty(findKeyValue) && findKeyValue.equalsIgnoreCase(propVal))
            result = true;
        else if (!_ignoreCase && !ObjectUtil.isEmpty(findKeyValue) && findKeyValue.equals(propVal))
            result = true;
        
        return result;
    }


    
    /**
     * Checks the prefix, then suffix, then find buttons and returns null if none is selected.
     */
    public StrEdit getEditor() {

        StrEdit result = null;
        
        if (_view.isAddPrefixButtonSelected()) {
            result = StrEditHelper.createPrefixEditor(_view.getPrefixText(), false, isIgnoreCase());
        } else if (_view.isAddSuffixButtonSelected()) {
            result = StrEditHelper.createSuffixEditor(_view.getSuffixText(), false, isIgnoreCase());
        } else if (_view.isFindButtonSelected()) {
            result = StrEditHelper.createReplaceEditor(_view.getFindText(), _view.getReplaceWithText(), false, isIgnoreCase());
        }

        return result;
    }
    
    
    /**
     * helper function
     * 
     * @return Name of Mfk Property to Replace
     */
    public SOAAttributeName getNameOfAttrToReplace()
    {
        // Valid only after a click handler has set _findAttributeName.
        return (SOAAttributeName)_findAttributeName.getPDMName();
    }

    /**
     * @param elems
     * @param editor
     * @param mfkPropName
     * @param elemsInTC
     * @param elemsNotInTC
     * @throws CADPDMException
     */
    public void getExistingElems(OperationElement[] elems, 
                                StrEdit editor, 
                                String mfkPropName,
                                ArrayList elemsInTC, 
                                ArrayList elemsNotInTC ) throws CADPDMException
    {
        
        // Collects the edited key copies; elements whose edit yields null are not added.
        ArrayList mfkIDs = new ArrayList();
        for (int i = 0; i < elems.length; i++) {
            SOAInfo soaInfo = (SOAInfo) elems[i].getPDMInfo();            
            MultiFieldKeyID oldMfkID = null;
            try
            {
                // A lookup failure is only logged at debug level, leaving oldMfkID null.
                oldMfkID = SOAItemHelper.getExistingMFKID(elems[i]);
            }
            catch (CADPDMException e)
            {
                LogHolder.log(Log.DEBUG, e);
            }
            
            // Edits a copy, so the element's own key is not changed at this stage.
            MultiFieldKeyID newMfkID = oldMfkID.createCopy();
            
            if (newMfkID.getMultiFieldKey().hasPropertyName(mfkPropName)) {
                // if item_id is auto assigned then only item_id may be edited
                if(soaInfo.isAutoAssignItemID() && !mfkPropName.equalsIgnoreCase("item_id") ) {
                    // When the item ID is auto-assigned, no other key field is edited, and the
                    // element goes straight to elemsNotInTC.
                    elemsNotInTC.add(elems[i].getCADIdentifier());
                }
                else {
                    String propValue = newMfkID.getPropertyValue(mfkPropName);
                    String replacementValue = null;
                    try {
                        //two cases: null POM property value or not null value
                        if (propValue==null) {
                            // A missing property value is edited as an empty string, so prefix and
                            // suffix editors still have text to work on.
                            propValue = "";
                        }
                        
                        replacementValue = editor.edit(propValue);
                    } catch (StrEditException e) {                                    
                        LogHolder.log(Log.DEBUG, e);
                    }
                    // A StrEditException leaves replacementValue null, so that element is left out
                    // of mfkIDs.
                    if (replacementValue != null) {
                        newMfkID.setPropertyValues(mfkPropName, replacementValue);
                        mfkIDs.add(newMfkID);
                    }
                }
            }
        }

        // Passes both lists together with the original elements and the edited keys; doReplace
        // then reads the entries of both lists as CADIdentifiers.
        SOAItemHelper.findExistingItems(elemsInTC,elemsNotInTC,elems,mfkIDs);
    }
    
    /**
     * Returns the live map, so changes made later by doReplace show through it.
     */
    public HashMap getAttributeValueMap() {
        return _attrValMap;
    }

    public boolean isSelectedComboBoxKeyIsItemID()
    {
        boolean isItemIDKeySelected = false;

        // Reads the current combo box selection rather than _findAttributeName, so the result
        // holds even before any click handler has run.
        AttributeInfo attrName = (AttributeInfo)_view.getSelectedKeyComboBoxItem();
        SOAAttributeName soaAttrName = (SOAAttributeName)attrName.getPDMName();
        if (soaAttrName != null && soaAttrName.isItemID())
        {
            isItemIDKeySelected = true;
        }
        
        return isItemIDKeySelected;
    }
    
}
