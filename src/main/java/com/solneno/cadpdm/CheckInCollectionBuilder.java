/*
 * Builds the XML for a save/check-in request from a CheckInCollection, and reads the per-model XML
 * response back into CheckInElementResponse objects. On the build side, buildCollectionInfo,
 * buildModelNode and buildModelInfo each extend what the superclass produces. They add the
 * after-check-in action, optional item-id values, aux-file info, the save, first-save, selected
 * and can-rename flags, and attribute values. On the read side, walkModelNode fills a
 * CheckInElementResponse with operation-element data, the new item ID, the new model name and
 * attributes. The constructor needs a non-empty user-exit operation name from the ServiceManager,
 * which becomes the operation type.
 */
package com.solneno.cadpdm;

import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML Document builder for CheckInCollection.
 *
 */
public class CheckInCollectionBuilder extends AbstractOperationCollectionBuilder
{
    /**
     * Key under which the aux-file info builder is fetched from the ServiceManager's mediators.
     */
    private static final String AUX_FILE_INFO_BUILDER = "com.solneno.cadpdm.CheckInCollectionBuilder.auxFileInfoBuilder";
    private DocumentBuilder _auxFileInfoBuilder = null;
    /**
     * The list is held as given, so later changes by the caller change which models buildModelNode
     * marks; when null, no selected attribute is written at all.
     */
    private ArrayList _selectedModels = null;
    /**
     * Stays null unless setSaveItemIdUserExitInfo is called; only then does buildCollectionInfo
     * write the item-id attributes.
     */
    private SaveItemIdUserExitInfo _saveItemIdUserExitInfo = null;

    private String _operationType = null;
    /**
     * Holds "NONE" until setAction replaces it.
     */
    private String _action = "NONE";

    private static final String ATTR_AFTER_CHECKIN_ACTION = "after_checkin_action";

    /**
     * getAfterCheckInActionString writes one of these three values into after_checkin_action,
     * chosen by the collection's numeric code.
     */
    private static final String DELETE_FILES = "Delete Files";
    private static final String RETAIN_FILES = "Retain Files";
    private static final String RETAIN_FILES_AND_CHECKOUT = "Retain Files and Checkouts";

    private static final String ATTR_MODEL_SAVE = "save";
    private static final String ATTR_MODEL_FIRST_SAVE = "first_save";
    /**
     * Attribute that buildModelNode sets to yes or no depending on whether the model is in
     * _selectedModels.
     */
    private static final String ATTR_CHANGE_ID = "selected";

    private static final String YES = "yes";
    private static final String NO = "no";
    
    public static final String ACTION_VALIDATION = "validation";
    public static final String ACTION_NEW = "new";
    public static final String ACTION_INIT = "init";
    public static final String ACTION_REPLACE = "replace";
    public static final String ACTION_ITEMID = "item id";
    
    protected static final String ATTR_ITEM_ID_VALUE = "item_id_value";
    protected static final String ATTR_ITEM_ID_VALUE_EXISTING = "item_id_value_existing";
    private static final String ATTR_CAN_RENAME_MODEL = "can_rename";
    
    private static final String SAVE_RESPONSE_XML_NODE = "save_operation_response";
    
    private static final String CLONE_OPERATION_TAG = "com.solneno.cadpdm.CheckInCollectionBuilder.cloneOperationTag";
    private static final String SAVE_OPERATION_TAG = "com.solneno.cadpdm.CheckInCollectionBuilder.saveOperationTag";
    private static final String SAVE_AS_OPERATION_TAG = "com.solneno.cadpdm.CheckInCollectionBuilder.saveAsOperationTag";
    private static final String SAVE_ALL_OPERATION_TAG = "com.solneno.cadpdm.CheckInCollectionBuilder.saveAllOperationTag";
    private static final String RMB_SAVE_AS_COPY_OPERATION_TAG = "com.solneno.cadpdm.CheckInCollectionBuilder.saveAsCopyOperationTag";
    private static final String REGISTER_NEW_OPERATION_TAG = "com.solneno.cadpdm.CheckInCollectionBuilder.registerNewOperationTag";
    private static final String IMPORT_OPERATION_TAG = "com.solneno.cadpdm.CheckInCollectionBuilder.importOperationTag";
    private static final String RMB_SAVE_AS_OPERATION_TAG = "com.solneno.cadpdm.CheckInCollectionBuilder.rmbSaveAsOperationTag";
    private static final String RMB_MAKE_INDEPENDENT_OPERATION_TAG = "com.solneno.cadpdm.CheckInCollectionBuilder.rmbMakeIndependentOperationTag";
    /**
     * Creates a new instance of the CheckInCollectionBuilder class.
     */
    public CheckInCollectionBuilder(ArrayList models)
    {
        _selectedModels = models;
        ServiceManager sm = ServiceManagerHolder.get();
        // The mediator must be a DocumentBuilder; buildCollectionInfo uses it for every collection
        // it builds.
        _auxFileInfoBuilder = (DocumentBuilder) sm.getMediator(AUX_FILE_INFO_BUILDER);
        // Runs last in the constructor; when the user-exit operation name is empty it throws
        // ProgrammerException, so the builder is never created without an operation type.
        initializeOperationTag();
    }

    /** {@inheritDoc} */
    public void setOperation(String operationType)
    {
        _operationType = operationType;
    }

    /** {@inheritDoc} */
    public void setAction(String action)
    {
        _action = action;
    }

    /** {@inheritDoc} */
    public String getOperation()
    {
        return _operationType;
    }

    /** {@inheritDoc} */
    public String getAction()
    {
        return _action;
    }

    /** {@inheritDoc} */
    protected Element buildCollectionInfo(Document doc, Element elem, Object obj)
    {
        super.buildCollectionInfo(doc, elem, obj);
        // obj must be a CheckInCollection, or this cast fails.
        elem.setAttribute(ATTR_AFTER_CHECKIN_ACTION, getAfterCheckInActionString((CheckInCollection) obj));

        // The item-id attributes appear only if the user-exit info was set before building.
        if (_saveItemIdUserExitInfo != null)
        {
        	elem.setAttribute(ATTR_ITEM_ID_VALUE, _saveItemIdUserExitInfo.getItemIdValue());
        	elem.setAttribute(ATTR_ITEM_ID_VALUE_EXISTING, _saveItemIdUserExitInfo.isItemIdValueExisting() ? YES : NO);
        }
        
        // Build aux-file info here
        Element aufileElem = _auxFileInfoBuilder.buildElement(doc, obj);
        // The aux-file info becomes a child of the collection element, added after its attributes
        // are set.
        elem.appendChild(aufileElem);

        return elem;
    }

    /** {@inheritDoc} */
    protected Element buildModelNode(Document doc, Object obj)
    {
    	Element elem = super.buildModelNode(doc, obj);
    	// obj must be an OperationElement; the save flag mirrors whether it is an operand.
    	OperationElement opElem = (OperationElement) obj; 

        String operand = opElem.isOperand() ? YES : NO;
        elem.setAttribute(ATTR_MODEL_SAVE, operand);

        // first_save is the inverse of PDM membership: a model whose PDM info reports it is not in
        // the PDM gets "yes", and one already stored gets "no".
        String firstSave = (opElem.getPDMInfo().isInPDM().isTrue()) ? NO : YES;
        OperationType opType = ServiceManagerHolder.get().getOperationType();
        // A register-new operation forces first_save to "yes", even for models already in the PDM.
        if (opType.isRegisterNew())
        {
            firstSave = YES;
        }

        elem.setAttribute(ATTR_MODEL_FIRST_SAVE, firstSave);

        // Mark whether the element is one of the selected models
        if (_selectedModels != null)
        {
            boolean isSelected = false;
            // Membership is tested with equals against the selected list.
            if (_selectedModels.contains(opElem))
            {
                isSelected = true;
            }
            elem.setAttribute(ATTR_CHANGE_ID, isSelected ? YES : NO);
        }

        // Always set this indicator
        Boolean canRenameModel = opElem.canRenameModel();
        // Written as "true" or "false" through Boolean.toString, not as yes/no like the other
        // flags.
        elem.setAttribute(ATTR_CAN_RENAME_MODEL, canRenameModel.toString());
        
        return elem;
    }

    private String getAfterCheckInActionString(CheckInCollection collection)
    {
        String actionString = "";
        int action = collection.getAfterCheckIn();
        // Codes map as 0 to Delete Files, 1 to Retain Files and 3 to Retain Files and Checkouts;
        // any other code, 2 for example, falls to Retain Files.
        switch (action)
        {
            case 0:
                actionString = DELETE_FILES;
                break;

            case 1:
                actionString = RETAIN_FILES;
                break;

            case 3:
                actionString = RETAIN_FILES_AND_CHECKOUT;
                break;

            default:
                actionString = RETAIN_FILES;
                break;
        }

        return actionString;
    }

    /** {@inheritDoc} */
    protected void buildModelInfo(Document doc, Element elem, Object obj)
    {
        // The attribute-value collection is written into the same model element once the
        // superclass has added its model info.
        super.buildModelInfo(doc, elem, obj);

        // Build attribute collection here
        _attrValueCollBuilder.buildElement(doc, elem, obj);
    }

    /** {@inheritDoc} */
    public String getNodeName()
    {
        // Reports save_operation_response as the node name for this builder.
        return SAVE_RESPONSE_XML_NODE;
    }

    protected Object walkModelNode(Element element) throws CADPDMException
    {
        // The cast holds only if the superclass returns a CheckInElementResponse, the type that
        // newMapMemberForModelNode creates.
        CheckInElementResponse newID = (CheckInElementResponse) super.walkModelNode(element);
        ((MapBuilder) _operationElemBuilder).walkNode(element, newID);

        // DOM getAttribute returns an empty string for a missing attribute, so absent values are
        // stored as "" rather than null.
        String newItemID = element.getAttribute("new_item_id");
        String newModelName = element.getAttribute("new_model_name");

        newID.setNewItemID(newItemID);
        newID.setNewModelName(newModelName);
        ((MapBuilder) _attrValueCollBuilder).walkNode(element, newID);
        
        return newID;
    }

    /** {@inheritDoc} */
    public Object newMapMemberForModelNode()
    {
        // Each model node in a response gets its own new response object.
        return new CheckInElementResponse();
    }

    /**
     * This method is public, so calling it again re-reads the user-exit operation name and
     * overwrites the current operation type.
     */
    public void initializeOperationTag() {
    	ServiceManager sm = ServiceManagerHolder.get();
        String operationName = sm.getUserExitOperationName();
        
        if(ObjectUtil.isEmpty(operationName)) {
        	throw new ProgrammerException("User Exit Operation Name cannot be null");
        }
        setOperation(operationName);
    }
    
    /**
     * An inner, non-static class, so each instance belongs to a builder; it carries the save
     * results for one model.
     */
    public class CheckInElementResponse extends OperationElementResponse
    {
        /**
         * These start as empty strings until walkModelNode sets them from the response.
         */
        String _newItemID = "";
        String _newModelName = "";

        /**
         * Remains null until setAttributeValueCollection is called.
         */
        AttributeValueCollection _attrColl = null;

        public String getNewItemID()
        {
            return _newItemID;
        }

        public String getNewModelName()
        {
            return _newModelName;
        }

        public void setNewItemID(String newID)
        {
            _newItemID = newID;
        }

        public void setNewModelName(String newModelName)
        {
            _newModelName = newModelName;
        }

        public void setAttributeValueCollection(AttributeValueCollection coll)
        {
            _attrColl = coll;
        }

        public AttributeValueCollection getAttributeValueCollection()
        {
            return _attrColl;
        }
    }

	/**
	 * Must be called before the collection is built for the item-id attributes to be included.
	 */
	public void setSaveItemIdUserExitInfo(SaveItemIdUserExitInfo saveItemIdUserExitInfo) {
		_saveItemIdUserExitInfo = saveItemIdUserExitInfo;
	}
}
