package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p>The DeepCopyData handles those structures necessary for deep copy
 * operations: the attached object, its deep copy properties and the child
 * deep copy data.</p>
 */
public class DeepCopyData
{
    /**
     * Compared ignoring case against the copyAction property.
     */
    private final String COPY_AS_OBJECT = "CopyAsObject";

    private ModelObject _attachedObject = null;
    private String _operationInputTypeName = null;
    /**
     * Values are arrays, and only the first element of each is read.
     */
    private Map<String, String[]> _propertyValueMap = null;

    private DeepCopyData[] _childDeepCopyDatas = null;


    /**
     * <p>Constructor for the deep copy data of the specified attach point.</p>
     *
     * @param attachedObject the attach point object
     * @param operationInputTypeName  - target type name
     * @param propertyValueMap prop names with corresponding data values
     */
    public DeepCopyData(
        ModelObject attachedObject,
        String operationInputTypeName,
        Map propertyValueMap)
    {
        super();

        _attachedObject = attachedObject;
        _operationInputTypeName = operationInputTypeName;
        _propertyValueMap = propertyValueMap;
    }

    public ModelObject getAttachedObject()
    {
        return _attachedObject;
    }

    public String getAttachedBusinessObjectName()
    {
        return SOAModelManagerHelper.getModelTypeName(getAttachedObject());
    }

    /**
     * The target type(Item Revision) for which deep copy content is requested
     * 
     * @return String target type
     */
    public String getOperationInputTypeName()
    {
        return _operationInputTypeName;
    }

    /**
     * Represents prop names with corresponding data values
     */
    private Map<String, String[]> getPropertyValueMap()
    {
        return _propertyValueMap;
    }

    public DeepCopyData[] getChildDeepCopyData()
    {
        return _childDeepCopyDatas;
    }

    public void setChildDeepCopyData(DeepCopyData[] childDeepCopyDatas)
    {
        _childDeepCopyDatas = childDeepCopyDatas;
    }

    /**
     * @param name the property name
     * @return the first value of the property, or null if it has none
     */
    private String getPropertyValue(String name)
    {
        String result = null;

        // Throws a NullPointerException when the map given to the constructor was null.
        String[] values = getPropertyValueMap().get(name);

        result = ObjectUtil.isEmpty(values) ? null : values[0];

        return result;
    }

    /**
     * Gets the boolean value represented by the property specified
     * 
     * @return the bolean representation
     */
    private boolean getBooleanValue(String name)
    {
        String propValue = getPropertyValue(name);
        // Only "1", after trimming, is true; any other value is false, and a missing property
        // throws a NullPointerException.
        return propValue.trim().equals("1");
    }

    /**
     * Gets the property type
     * 
     * @return copy action property type
     */
    public String getPropertyType()
    {
        return getPropertyValue("propertyType");
    }

    /**
     * Specifies target object copy action if source object is copied to
     * target object.
     * 
     * @return copy action
     */
    public String getCopyAction()
    {
        return getPropertyValue("copyAction");
    }

    /**
     * Indicates if target object is primary object for a copy action.
     * 
     * @return boolean
     */
    public boolean isTargetPrimary()
    {
        return getBooleanValue("isTargetPrimary");
    }

    /**
     * Indicates the property is required for the given deep copy action
     * 
     * @return boolean
     */
    public boolean isRequired()
    {
        return getBooleanValue("isRequired");
    }

    /**
     * Indicates if target object revision related parent type relations
     * will be copied also
     * 
     * @return boolean
     */
    public boolean isCopyRelations()
    {
        return getBooleanValue("copy_relations");
    }

    /**
     * Indicates the property that will contain the copy of the source business
     * object
     * 
     * @return String
     */
    public String getPropertyName()
    {
        return getPropertyValue("propertyName");
    }

    public boolean isCopyAsObject()
    {
        // Throws a NullPointerException when the copyAction property is absent.
        return getCopyAction().equalsIgnoreCase(COPY_AS_OBJECT);
    }

    /**
     * @return the class name at index 0 and the type name at index 1
     */
    public String[] getObjectClassAndTypeStr()
    {
        // The class name stays empty when the object is none of Item, Form or Dataset, or is an
        // Item under any property other than items_tag.
        String[] result = new String[2];

        ModelObject attachedObject = getAttachedObject();

        result[0] = "";
        result[1] = SOAModelManagerHelper.getModelTypeName(attachedObject);

        String propName = getPropertyName();

        //** Item** Get the class hierarchy
        //   Item - Item Master / ItemRevision Master
        if (attachedObject.getTypeObject().isInstanceOf("Item") &&
            propName.equalsIgnoreCase("items_tag"))
        {
            result[0] = "Item";
        }
        //** Form** Get the class hierarchy
        //   Form - Item's Master / ItemRevision's Master
        else if (attachedObject.getTypeObject().isInstanceOf("Form"))
        {
            // Master type is a sub-class of Form
            if ((propName.equalsIgnoreCase("IMAN_master_form_rev") ||
                    propName.equalsIgnoreCase("IMAN_master_form")))
            {
                if (propName.equalsIgnoreCase("IMAN_master_form"))
                {
                    result[0] = "Item Master";
                }
                else if (propName.equalsIgnoreCase("IMAN_master_form_rev"))
                {
                    result[0] = "ItemRevision Master";
                }
            }
            else
            {
                // For a Form under any other property, its own class name is used.
                result[0] = attachedObject.getTypeObject().getClassName();
            }
        }
        //** Dataset** Handled uniquely
        //   Dataset - IMAN_specification
        else if (attachedObject.getTypeObject().isInstanceOf("Dataset"))
        {
            result[0] = "Dataset";
        }

        return result;
    }

    /**
     * Indicates if the deep copy data's child has source business object
     * type, a 'Item' , and attached to the ItemRevision under the property
     * of items_tag'
     * 
     * @param parent ItemRevision
     * @return boolean
     */
    public boolean isItemDeepCopyData(String parent)
    {
        boolean result = false;

        ModelObject attachedObject = getAttachedObject();
        String propName = getPropertyName();

        // The parent is compared against the attribute name ignoring case; a null parent throws
        // here, unlike isDatasetDeepCopyData, which takes null.
        if (parent.equalsIgnoreCase(SOAAttributeName.ITEM_REVISION.toString()))
        {
            if (attachedObject.getTypeObject().isInstanceOf("Item") &&
                propName.equalsIgnoreCase("items_tag"))
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Indicates if the deep copy data's child has source business object
     * type, a 'Item Master' , and attached to the Item under the property
     * of 'IMAN_master_form'
     * 
     * @param parent Item
     * @return boolean
     */
    public boolean isItemMasterDeepCopyData(String parent)
    {
        boolean result = false;

        ModelObject attachedObject = getAttachedObject();
        String propName = getPropertyName();

        if (parent.equalsIgnoreCase(SOAAttributeName.ITEM.toString()))
        {
            if (attachedObject.getTypeObject().isInstanceOf("Form") &&
                propName.equalsIgnoreCase("IMAN_master_form"))
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Indicates if the deep copy data's child has source business object
     * type, a 'ItemRevisionMaster' , and attached to the ItemRevision under
     * the property of 'IMAN_master_form_rev'
     * 
     * @param parent ItemRevision
     * @return boolean
     */
    public boolean isItemRevisionMasterDeepCopyData(String parent)
    {
        boolean result = false;

        ModelObject attachedObject = getAttachedObject();
        String propName = getPropertyName();

        if (parent.equalsIgnoreCase(SOAAttributeName.ITEM_REVISION.toString()))
        {
            if (attachedObject.getTypeObject().isInstanceOf("Form") &&
                propName.equalsIgnoreCase("IMAN_master_form_rev"))
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Indicates if the deep copy data's child has source business object
     * type, a 'Dataset' , and attached to the ItemRevision under the property
     * of 'IMAN_specification'
     * 
     * @param parent ItemRevision
     * @return boolean
     */
    public boolean isDatasetDeepCopyData(String parent)
    {
        boolean result = false;

        ModelObject attachedObject = getAttachedObject();
        String propName = getPropertyName();

        if (SOAAttributeName.ITEM_REVISION.toString().
            equalsIgnoreCase(parent))
        {
            if (attachedObject.getTypeObject().isInstanceOf("Dataset") &&
                propName.equalsIgnoreCase("IMAN_specification"))
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Indicates if the deep copy data's child is a Form attached to an
     * Item, ItemRevision or Dataset
     * 
     * @param parent
     * @return boolean
     */
    public boolean isOtherFormDeepCopyData(String parent)
    {
        boolean result = false;

        ModelObject attachedObject = getAttachedObject();

        if (
            // we only handle: Item, ItemRevision and Dataset
            (SOAAttributeName.ITEM.toString().equalsIgnoreCase(parent) ||
                SOAAttributeName.ITEM_REVISION.toString().
                    equalsIgnoreCase(parent) ||
                SOAAttributeName.DATASET.toString().
                    equalsIgnoreCase(parent)) &&
                attachedObject.getTypeObject().isInstanceOf("Form")
           )
        {
            result = true;
        }

        return result;
    }

    /**
     * Returns flag for deep copy on a Dataset attached under
     * IMAN_specification whose type is one of the integration's types
     * 
     * @return boolean
     */
    public boolean isIntegrationDataset()
    {
        String[] dsTypes = null;
        try
        {
            dsTypes = ServiceManagerHolder.get().getTypeMap().
                        toPDMStringArray();
        }
        catch ( ProgrammerException | CADPDMException e )
        {
            LogHolder.log(Log.DEVELOPER_DEBUG, e);
        }

        // If the type map fails, dsTypes stays null and the list is taken from that.
        List dsTypeList = ObjectUtil.asList(dsTypes);

        // Needs all three conditions: a Dataset, the IMAN_specification property, and a type name
        // found among the integration's types.
        if ( getAttachedObject().getTypeObject().isInstanceOf("Dataset") &&
            "IMAN_specification".equalsIgnoreCase(getPropertyName()) &&
            dsTypeList.contains(getAttachedObject().getTypeObject().getName())
           )
        {
            return true;
        }

        return false;
    }

    /**
     * @param parent
     * @return the class name of this deep copy data, or an empty string
     */
    public String getDeepCopyDataClassName(String parent)
    {
        // Checked in this order, so a master form is reported as its master class before the
        // general Form case can match it.
        String result = "";

        if (this.isItemDeepCopyData(parent))
        {
            result = "Item";
        }
        else if (this.isItemMasterDeepCopyData(parent))
        {
            result = "Item Master";
        }
        else if (this.isItemRevisionMasterDeepCopyData(parent))
        {
            result = "ItemRevision Master";
        }
        else if (this.isDatasetDeepCopyData(parent))
        {
            result = "Dataset";
        }
        else if (this.isOtherFormDeepCopyData(parent))
        {
            result = "Form";
        }

        return result;
    }

    /**
     * @param operationInputTypeNames collects the operation input type names
     */
    public void
        getChildOperationInputTypeNames(Collection<String> operationInputTypeNames)
    {
        // Only copy-as-object entries, and their descendants, add types; any other action stops
        // the walk for the whole subtree.
        if (isCopyAsObject())
        {
            // Need to get target types for which deep copy content is
            // requested
            String operationInputTypeName = getOperationInputTypeName();
            // Skips duplicates, so every type name is collected once even when the collection is a
            // list.
            if (!operationInputTypeNames.contains(operationInputTypeName))
            {
                operationInputTypeNames.add(operationInputTypeName);
            }

            DeepCopyData[] childDeepCopyDatas = getChildDeepCopyData();
            // Throws a NullPointerException when no children were ever set.
            for (int i = 0; i < childDeepCopyDatas.length; i++)
            {
                DeepCopyData childDeepCopyData = childDeepCopyDatas[i];
                childDeepCopyData.getChildOperationInputTypeNames(operationInputTypeNames);
            }
        }
    }

    /**
     * Returns true if the DeepCopyData object is the corresponding 
     * Dataset for the passed in operation element
     * 
     * @param elem
     * @return boolean
     */
    public boolean isDatasetDeepCopyData(OperationElement elem)
    {
        boolean result = false;

        //Check if the DeepCopyData's Dataset and Dataset type matches the
        //Dataset name and type

        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        // The element must be a CheckInElement whose save-as identifier is an IManIdentifier, or
        // the casts throw.
        SaveAsInfo saveInfo = ((CheckInElement) elem).getSaveAsInfo();
        String modelDsName = ((IManIdentifier) saveInfo.getSaveAsPDMIdentifier()).
                getDatasetName();
        String modelDsType = info.getPDMType().getString();
        String dsType = SOAModelManagerHelper.getModelTypeName(
            getAttachedObject());
        String objClassName = getAttachedObject().getTypeObject().
            getClassName();
        
        // The class name must be exactly Dataset, ignoring case; a subclass does not match.
        if ( objClassName.equalsIgnoreCase("Dataset") && 
             modelDsType.equalsIgnoreCase(dsType)
           )
        {
            String dsName = "";
            // An object_name that is missing or not loaded leaves an empty name, so only an empty
            // model dataset name can then match.
            try
            {
                dsName = getAttachedObject().
                           getPropertyObject("object_name").getStringValue();
            }
            catch ( IllegalArgumentException ex )
            {
                //pass
            }
            catch ( NotLoadedException e )
            {
                //pass
            }

            if ( modelDsName.equalsIgnoreCase(dsName) )
            {
                result = true;
            }
        }

        return result;
    }
}
