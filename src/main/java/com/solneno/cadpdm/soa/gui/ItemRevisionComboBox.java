/*
 * An editable Swing combo box for item revision IDs that fills its list from revision ID options
 * and reports value changes as property change events. setItemRevID stores the selected elements
 * and a type-changed flag, then populateComboBoxAndSetSelection either shows an empty list with a
 * gray "various" label (several elements) or lists the next revision IDs of the first element,
 * caching options per CAD identifier. comboListener fires on selection and TextDocumentListener
 * fires on typing. Focus listeners switch between the various label and real text. State is shared
 * across these paths through the _isVarious, _isVariousListenersActive, _multipleModelSelected and
 * _ignoreEvent flags.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.strong.Item;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.RevisionIDOptions;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.gui.StringDocument;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * A Combo box allowing what users put in anything they prefer. Populate from
 * Item Rev in Server. Revision ID is sort of text.
 */
public class ItemRevisionComboBox extends JComboBox
{
    private static final long serialVersionUID = 1L;
    /**
     * Never reassigned; buildPanel passes it to setEditable, so the box is always editable.
     */
    private boolean _editable = true;
    /**
     * Guards setVarious so the empty model and label are installed only while it is false;
     * focusGained also requires it to be true before clearing the label.
     */
    private boolean _isVariousListenersActive = false;
    /**
     * True while the editor shows the gray various label; cleared as soon as a non-various value
     * reaches the document listener or comboListener.
     */
    private boolean _isVarious = false;

    /**
     * Set by focusGained after the various label is cleared, and reset by focus loss, by every
     * document change and by item events with an empty item.
     */
    private boolean _firstTimeEditingStarted = false;
    /**
     * Raised only while focusGained clears the selection, so the item listener skips that empty
     * selection event.
     */
    boolean _ignoreEvent = false;

    /**
     * Lazily created cache of RevisionIDOptions keyed by CAD identifier; it survives between
     * populations, so an element is regenerated only when it has no entry or its item type
     * changed.
     */
    private HashMap _revIDsMapForElems = null;

    /**
     * Item type string recorded when options were generated for an element, keyed by CAD
     * identifier; isItemTypeChanged compares the current type against it.
     */
    private HashMap _cadIDToItemTypeMap = null;
    /**
     * True when more than one element is shown without a type change; both focus handlers only act
     * while it is set.
     */
    private boolean _multipleModelSelected = false;

    private static final String LABEL_VARIOUS = "com.solneno.gui.JProperty.lblVarious"; //$NON-NLS-1$
    /**
     * Resolved once at class load from the resource bundle; the editor, listeners and
     * multi-selection default compare text against it.
     */
    private static final String VARIOUS = ServiceManagerHolder.get().getResourceBundle().getString(LABEL_VARIOUS);

    /**
     * Kept so the check-in popup listener and the naming rule update can re-populate with the same
     * elements; null until setItemRevID is called.
     */
    private OperationElement[] _selectedElems = null;
    private boolean _isItemTypeChanged = false;
    /**
     * Ensures the focus and item listeners are attached at most once, however often the various
     * label is reinstalled.
     */
    private boolean _variousListenersAdded = false;

    public ItemRevisionComboBox()
    {
        buildPanel();
    }

    /**
     * Build the default panel
     */
    public void buildPanel()
    {
        setEditable(_editable);
        // The custom editor must be in place before setDocument, which attaches the document
        // listener to this editor's text field.
        setEditor(new ItemRevIDComboBoxEditor());
        setDocument();
        // comboListener is a field initializer, so it already exists when the constructor body
        // runs.
        addActionListener(comboListener);
        addPopUpMenuListener();
    }

    private void addPopUpMenuListener()
    {
        // Only check-in operations get the listener; it relies on elements stored by an earlier
        // setItemRevID call.
        OperationType operation = ServiceManagerHolder.get().getOperationType();
        if (operation.isCheckIn())
        {
            PopupMenuListener popupMenuListener = new PopupMenuListener()
            {
                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent event)
                {
                    // Rebuilds the data model each time the list opens, so the entries reflect the
                    // current cache and helper maps.
                    populateComboBoxAndSetSelection(true);
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
                {

                }

                @Override
                public void popupMenuCanceled(PopupMenuEvent e)
                {

                }

            };
            addPopupMenuListener(popupMenuListener);
        }
    }

    /**
     * Set revision ID in dropdown base on rule. <br/>
     * If item exists, list next revision according it's revision Rule in pref.
     * If new item, get next Rev selected in pref.
     * 
     * @param elems the selected operation elements
     * @param itemTypeChanged whether the item type has been changed
     */
    public void setItemRevID(OperationElement[] elems, boolean itemTypeChanged)
    {
        _selectedElems = elems;
        _isItemTypeChanged = itemTypeChanged;
        OperationType operation = ServiceManagerHolder.get().getOperationType();
        // Only register-new operations build the list here; other operations just select the
        // existing revision ID, and check-in builds the list when the popup opens.
        boolean populateDataModel = false;
        if (operation.isRegisterNew())
        {
            populateDataModel = true;
        }
        populateComboBoxAndSetSelection(populateDataModel);
    }

    /**
     * Reads the stored elements and flag rather than parameters, so setItemRevID must run first. A
     * CADPDMException stops the work where it occurred and is only logged, leaving the model and
     * selection as far as they got.
     */
    private void populateComboBoxAndSetSelection(boolean populateDataModel)
    {
        try
        {
            OperationElement[] elems = _selectedElems;
            boolean itemTypeChanged = _isItemTypeChanged;
            // For example three elements with no type change take the various branch; a single
            // element, or any count after a type change, is driven by the first element.
            if (elems.length > 1 && !itemTypeChanged)
            {
                _multipleModelSelected = true;
                _isVariousListenersActive = false;
                // The model is replaced before setVarious runs. _isVariousListenersActive was
                // cleared just above, so setVarious always installs its empty model. Its focus
                // and item listeners are only added on the first call.
                setModel(new DefaultComboBoxModel<Object>());
                setVarious();
                // Selected after the model swap, so the editor shows either the shared revision or
                // the various label.
                String defaultValue = getDefaultValueForMultiSelection(elems);
                setSelectedItem(defaultValue);
            }
            else
            {
                _multipleModelSelected = false;
                // Taken from the first element even when several elements are passed after a type
                // change.
                String defaultRevID = SOAItemHelper.getExistingRevID(elems[0]);
                if (populateDataModel)
                {
                    RevisionIDOptions[] revIds = new RevisionIDOptions[elems.length];
                    ArrayList<OperationElement> elemsWithNoRevIds = new ArrayList<OperationElement>();
                    for (int i = 0; i < elems.length; i++)
                    {
                        // An element is queued for generation when it has no cached option or its
                        // current type differs from the recorded one; it may be queued again below
                        // if no option is found.
                        if (ObjectUtil.isEmpty(getRevIdsMapForElems().get(elems[i].getCADIdentifier())) || isItemTypeChanged(elems[i]))
                        {
                            elemsWithNoRevIds.add(elems[i]);
                        }
                        RevisionIDOptions newRevIDOption = null;
                        // The existing item is looked up from the first element for every index,
                        // so all elements take the same branch.
                        Item item = SOAItemHelper.getExistingItem(elems[0]);
                        // The condition holds only when the item exists and has a latest revision.
                        if (item != null && (item == null || SOAItemHelper.getLatestExistingItemRev(item) != null))
                        {
                            // An existing item with a revision uses the helper's per-element
                            // option; otherwise the option for the element's item type is used, as
                            // for a new item.
                            newRevIDOption = (RevisionIDOptions) SOAItemHelper.getRevisionIdForElemsMap().get(elems[i].getCADIdentifier());
                        }
                        else
                        {
                            newRevIDOption = (RevisionIDOptions) SOAItemHelper.getNewRevIdForItemTypesMap().get(SOAItemHelper.getItemType(elems[i]));
                        }
                        if (newRevIDOption != null)
                        {
                            getRevIdsMapForElems().put(elems[i].getCADIdentifier(), newRevIDOption);
                        }
                        else
                        {
                            // No option found in either helper map, so the element also needs
                            // generated IDs.
                            elemsWithNoRevIds.add(elems[i]);
                        }
                    }
                    if (!ObjectUtil.isEmpty(elemsWithNoRevIds))
                    {
                        // The generated array is read by list position, so index i belongs to the
                        // i-th queued element; its item type is recorded too so a later type
                        // change is detected.
                        RevisionIDOptions[] newRevIds = SOAItemHelper.generateNewRevIDsForElems(elemsWithNoRevIds);
                        for (int i = 0; i < elemsWithNoRevIds.size(); i++)
                        {
                            getRevIdsMapForElems().put(elemsWithNoRevIds.get(i).getCADIdentifier(), newRevIds[i]);
                            getCADIdentifierToItemTypeMap().put(elemsWithNoRevIds.get(i).getCADIdentifier(), SOAItemHelper.getItemTypeString(elemsWithNoRevIds.get(i)));
                        }
                    }

                    // Every element now has a cached entry, but only the first one's options are
                    // used to build the list.
                    for (int i = 0; i < elems.length; i++)
                    {
                        revIds[i] = (RevisionIDOptions) getRevIdsMapForElems().get(elems[i].getCADIdentifier());
                    }
                    // With next revision IDs the list holds the detail objects, which the editor
                    // shows by revision ID; otherwise the list holds the single default ID string.
                    RevisionIDOptions.RevisionIDDetail[] revIDDetail = revIds[0].getNextRevisionIDs(elems[0]);
                    if (revIDDetail != null)
                        setModel(new DefaultComboBoxModel<Object>(revIds[0].getNextRevisionIDs(elems[0])));
                    else
                        setModel(new DefaultComboBoxModel<Object>(new String[] { revIds[0].getDefaultRevisionID(elems[0]) }));

                    // Without next revision IDs, fall back to the default revision ID.
                    if (ServiceManagerHolder.get().getOperationType().isRegisterNew() && ObjectUtil.isEmpty(defaultRevID) && revIDDetail == null)
                    {
                        defaultRevID = revIds[0].getDefaultRevisionID(elems[0]);
                    }
                }
                // The editable box accepts a value not in the list; the editor's setItem converts
                // it to text.
                setSelectedItem(defaultRevID);
            }
        }
        catch (CADPDMException e)
        {
            LogHolder.debug(e);
        }
    }

    /**
     * Set revision ID in dropdown base on rule. <br/>
     * If item exists, list next revision according it's revision Rule in pref.
     * If new item, get next Rev selected in pref.
     * 
     * @param itemType the item type to generate revision IDs for
     */
    public void setItemRevID(String itemType)
    {
        // Works from an item type alone, so null is passed wherever an element would be.
        RevisionIDOptions[] revIds = null;
        try
        {
            revIds = SOAItemHelper.generateNextRevIds(new String[] { itemType });
            RevisionIDOptions.RevisionIDDetail[] revIDDetail = revIds[0].getNextRevisionIDs(null);
            if (revIDDetail != null)
                setModel(new DefaultComboBoxModel<Object>(revIds[0].getNextRevisionIDs(null)));
            else
                setModel(new DefaultComboBoxModel<Object>(new String[] { revIds[0].getDefaultRevisionID(null) }));
            String defaultRevID = null;
            // A default is selected only when there are no next IDs or exactly one; with next IDs
            // A and B the selection is null and the editor is cleared.
            if (ObjectUtil.isEmpty(revIDDetail) || revIDDetail.length == 1)
                defaultRevID = revIds[0].getDefaultRevisionID(null);
            setSelectedItem(defaultRevID);
        }
        catch (CADPDMException e)
        {
            LogHolder.debug(e);
        }
    }

    public void setSelectedItemRevID(String value)
    {
        setSelectedItem(value);
    }

    /**
     * Returns the first element's revision unless some non-empty revision differs from it ignoring
     * case: revisions A, a and empty give A; A and B give the various label.
     */
    private String getDefaultValueForMultiSelection(OperationElement[] elems)
    {
        String defaultValue = "";
        // get first information's revision ID
        if (elems.length > 0)
        {
            // If the first element's revision is null, any later non-empty revision counts as a
            // difference.
            defaultValue = ((SOAInfo) elems[0].getPDMInfo()).getItemRevision();
            // Starting at zero compares the first element with itself, which never counts as a
            // difference.
            for (int i = 0; i < elems.length; i++)
            {
                String revID = ((SOAInfo) elems[i].getPDMInfo()).getItemRevision();
                if (!ObjectUtil.isEmpty(revID) && !revID.equalsIgnoreCase(defaultValue))
                {
                    defaultValue = VARIOUS;
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Needs a type recorded for the element, since the recorded value is dereferenced. If the
     * current type can't be read it stays empty, so any recorded type then counts as changed.
     */
    private boolean isItemTypeChanged(OperationElement elem)
    {
        boolean isItemTypeChanged = false;
        String oldType = (String) getCADIdentifierToItemTypeMap().get(elem.getCADIdentifier());
        String newType = "";
        try
        {
            newType = SOAItemHelper.getItemTypeString(elem);
        }
        catch (CADPDMException e)
        {
            LogHolder.debug("Error while getting new Item Type", e);
        }
        if (!oldType.equalsIgnoreCase(newType))
            isItemTypeChanged = true;

        return isItemTypeChanged;
    }

    private HashMap getRevIdsMapForElems()
    {
        if (_revIDsMapForElems == null)
            _revIDsMapForElems = new HashMap<>();
        return _revIDsMapForElems;
    }

    private HashMap getCADIdentifierToItemTypeMap()
    {
        if (_cadIDToItemTypeMap == null)
            _cadIDToItemTypeMap = new HashMap<>();
        return _cadIDToItemTypeMap;
    }

    /**
     * Get revision ID information
     * 
     * @return the text of the combo box editor
     */
    public String getRevisionID()
    {
        // Returns the editor's text rather than the model selection, so typed values are reported
        // too.
        return getEditor().getItem().toString();
    }

    /**
     * Set Empty ComboBox with Listeners for undefined revision ID in multiple selection operation
     */
    private void setVarious()
    {
        if (!_isVariousListenersActive)
        {
            _isVariousListenersActive = true;
            // An empty model so the list offers no entries while the elements' revisions differ.
            ComboBoxModel cbm = new DefaultComboBoxModel<String>(StringUtil.EMPTY_STRING_ARRAY);

            setEditable(true);
            setVariousLabel(cbm);
        }
    }

    /**
     * Set Editor to gray Various text and ComboBox model to empty in multiple selection operation
     * 
     * @param cbm
     */
    private void setVariousLabel(ComboBoxModel cbm)
    {
        JTextField textComponent = (JTextField) getEditor().getEditorComponent();
        // Grays the text with the field's disabled color; the editor's setItem keeps this color
        // for the various label and turns other values black.
        textComponent.setForeground(textComponent.getDisabledTextColor());
        setModel(cbm);
        setVariousListeners();
        // Set only after the model swap and listener setup, which the focus handler checks before
        // clearing the label.
        _isVarious = true;
    }

    /**
     * Set handler to handle focus listener on text field combo box If focus is gain, get editable control with text
     * field - document. If focus is lost and document is empty, change label to "Various" with gray color.
     */
    private void setVariousListeners()
    {
        if (_variousListenersAdded)
            return;
        _variousListenersAdded = true;
        JTextField textComponent = (JTextField) getEditor().getEditorComponent();

        textComponent.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent fe)
            {
                JTextField textComp = (JTextField) fe.getSource();

                // An empty field after editing a multi-selection restores the various label: the
                // active flag is cleared so setVarious installs a fresh empty model before the
                // label is selected.
                if (ObjectUtil.isEmpty(textComp.getText()) && _multipleModelSelected)
                {
                    _multipleModelSelected = true;
                    _isVariousListenersActive = false;
                    setModel(new DefaultComboBoxModel<Object>());
                    setVarious();
                    setSelectedItem(VARIOUS);
                }
                _firstTimeEditingStarted = false;
            }

            @Override
            public void focusGained(FocusEvent e)
            {
                // The single & evaluates all three flags; for booleans the result is the same as
                // with &&.
                if (_isVariousListenersActive && _isVarious & _multipleModelSelected)
                {
                    JTextField textComponent = (JTextField) getEditor().getEditorComponent();
                    // Replacing the document drops the TextDocumentListener attached to the old
                    // one, which is why setDocument runs again below.
                    textComponent.setDocument(new StringDocument(-1));
                    // setSelectedItem("") raises an item event with an empty item; the flag keeps
                    // the item listener from resetting the editing state.
                    _ignoreEvent = true;
                    setSelectedItem("");
                    textComponent.setForeground(Color.BLACK);
                    _ignoreEvent = false;
                    // The active flag is still true here, so setDocument only attaches a new
                    // listener, whose starting value is the now empty text.
                    setDocument();
                    _isVarious = false;
                    _firstTimeEditingStarted = true;
                }
            }
        });

        addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Any empty selection outside focusGained ends the first editing phase.
                if (!_ignoreEvent && (ObjectUtil.isEmpty(e.getItem()) || ObjectUtil.isEmpty(e.getItem().toString())))
                    _firstTimeEditingStarted = false;
            }
        });
    }

    /**
     * Listener that fire property change event when revision is changed.
     */
    ActionListener comboListener = new ActionListener()
    {

        // Captured once when the listener is created during field initialization.
        String oldRevID = getRevisionID();

        @Override
        public void actionPerformed(ActionEvent e)
        {
            ItemRevisionComboBox cb = (ItemRevisionComboBox) e.getSource();
            if (e.getActionCommand() == "comboBoxEdited" || e.getActionCommand() == "comboBoxChanged") //$NON-NLS-1$
            {
                String selectedItem = cb.getSelectedItem() != null ? cb.getSelectedItem().toString() : null;

                if (selectedItem != null)
                {
                    String newRevID = getRevisionID();

                    if (newRevID != null)
                    {
                        // Setting the old value to the various label means the next real value
                        // always differs from it and is reported.
                        if (newRevID.equals(VARIOUS))
                        {
                            oldRevID = VARIOUS;
                        }
                        if (!newRevID.equals(VARIOUS))
                        {
                            _isVarious = false;

                            // Only a non-empty change fires: with old value A, selecting B fires A
                            // to B, and selecting B again fires nothing.
                            if (!newRevID.equals(oldRevID) && !ObjectUtil.isEmpty(newRevID))
                            {
                                firePropertyChange("propValueChanged", oldRevID, newRevID); //$NON-NLS-1$
                                oldRevID = getRevisionID();
                            }
                        }
                    }
                }
            }
        }// end 'actionPerformed'
    };// end 'comboListener'

    /**
     * Set document to receive event by type 'getEditor()'
     */
    private void setDocument()
    {
        // Attaches a listener to the editor field's current document; a later document replacement
        // needs another call.
        JTextField textComponent = (JTextField) getEditor().getEditorComponent();
        textComponent.getDocument().addDocumentListener(new TextDocumentListener());
        if (!_isVariousListenersActive)
        {
            // Clears the selection except while the various label is active, where clearing would
            // remove the label.
            setSelectedIndex(-1);
        }
    }

    /**
     * Listener that fire property change event when revision is edited. Listen on document.
     */
    private class TextDocumentListener implements DocumentListener
    {

        /**
         * Captured when the listener is created, so each new listener starts from the text shown
         * at that moment.
         */
        String oldValue = ((JTextField) getEditor().getEditorComponent()).getText();

        @Override
        public void insertUpdate(DocumentEvent e)
        {
            fireChanged(e);
        }// end 'insertUpdate'

        @Override
        public void removeUpdate(DocumentEvent e)
        {
            fireChanged(e);
        }// end 'removeUpdate'

        @Override
        public void changedUpdate(DocumentEvent e)
        {
            fireChanged(e);
        }// end 'changedUpdate'

        private void fireChanged(DocumentEvent e)
        {
            try
            {
                Document doc = e.getDocument();
                // Reads the whole document text, so insertions, removals and attribute changes all
                // compare the full value.
                String newValue = doc.getText(0, doc.getLength());

                if (!newValue.equals(VARIOUS))
                {
                    _isVarious = false;

                    if (!newValue.equals(oldValue))
                    {
                        OperationType operationType = ServiceManagerHolder.get().getOperationType();

                        // New and register-new operations report every edit as a changed value,
                        // check-in reports it as editing, and other operations fire nothing.
                        if (operationType != OperationType.NEW && operationType != OperationType.REGISTER_NEW)
                        {
                            if (operationType.isCheckIn())
                            {
                                firePropertyChange("propValueEditing", oldValue, newValue); //$NON-NLS-1$
                            }
                        }
                        else
                        {
                            firePropertyChange("propValueChanged", oldValue, newValue); //$NON-NLS-1$
                        }
                        // Updated for every operation type, including those that fire nothing, so
                        // the next comparison starts from the current text.
                        oldValue = newValue;
                    }

                }// end 'if() equal new value'

                // Reset on every document event, even when the text equals the various label or is
                // unchanged.
                _firstTimeEditingStarted = false;

            }
            catch (BadLocationException e1)
            {
                LogHolder.debug(e1);
            }

        }// end 'fireChanged'
    }// end class 'TextDocumentListener'

    /**
     * A customized editor for Item Rev ComboBox.
     */
    private class ItemRevIDComboBoxEditor extends BasicComboBoxEditor
    {
        private ItemRevIDComboBoxEditor()
        {
            // editor is the text field inherited from BasicComboBoxEditor, which this combo box
            // casts to JTextField elsewhere.
            editor.setEditable(true);
            editor.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        }// end 'ctor'

        @Override
        public void setItem(Object value)
        {
            String revID = null;

            // Null or empty values clear the field, since revID stays null.
            if (!ObjectUtil.isEmpty(value))
            {
                // Detail objects from the next revision list are shown by their revision ID only.
                if (value instanceof RevisionIDOptions.RevisionIDDetail)
                {
                    RevisionIDOptions.RevisionIDDetail revIdStr = (RevisionIDOptions.RevisionIDDetail) value;
                    revID = revIdStr.getRevisionID();
                }
                else
                {
                    // The various label keeps the current color, which setVariousLabel set to
                    // gray; any other text turns black.
                    if (!value.toString().equalsIgnoreCase(VARIOUS))
                    {
                        editor.setForeground(Color.BLACK);
                    }
                    revID = value.toString();
                }
            }

            super.setItem(revID);
        }// end 'setItem'

        @Override
        public Object getItem()
        {
            // Returns the raw text rather than the last item set, so the value the user typed is
            // what getRevisionID sees.
            return editor.getText();
        }// end 'getItem'

    }// end class 'ItemRevIDComboBoxEditor'

    /**
     * Update revId of existing element when naming rule pattern is changed.
     */
    public void updateRevIdOnNamingRulePatternChange()
    {
        SOARevIDHelper helper = new SOARevIDHelper();
        // Re-populates only when elements were stored and the helper reports a revision ID update
        // for them.
        if (_selectedElems != null && helper.updateRevIdForNewElemOnNRPatternChange(_selectedElems))
        {
            OperationType opType = ServiceManagerHolder.get().getOperationType();
            // As in setItemRevID, only register-new operations rebuild the list here.
            boolean populateDataModel = opType.isRegisterNew();
            populateComboBoxAndSetSelection(populateDataModel);
        }

    }
}// end class 'ItemRevisionComboBox'
