package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.DocumentBuilder;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A specific implementation of the abstract DocumentBuilder class.
 * The buildElement(...) contructs the Info part of an XML document
 * for the CheckIn dialog box.
 */
public class SOAInfoBuilder implements DocumentBuilder
{

    /**
     * Element names written into the check-in dialog XML; any reader of that XML depends on these
     * exact strings.
     */
    private static final String NODE_ITEM_TYPE	   = "item_type";
    private static final String NODE_ITEM_ID	   = "item_id";
    private static final String NODE_ITEM_REV_ID   = "item_revision_id";
    private static final String NODE_ITEM_NAME	   = "item_name";

    /**
     * Every field element carries its current value in this attribute.
     */
    private static final String ATTR_VALUE =	"value";

    /**
     * Root element that wraps the item fields for one operation element.
     */
    private static final String NODE_MODEL =	"model";

    /**
     * The flag strings; the builder below writes the same literals inline.
     */
    private static final String YES =		"yes";
    private static final String NO =		"no";

    /**
     * Added to the revision element only when a save-as revision with a non-empty UID exists.
     */
    private static final String ATTR_ITEM_REV_UID = "item_rev_uid";

    // namingRule info Builder
    private DocumentBuilder _namingRuleInfoBuilder = null;
    /**
     * Mediator key looked up once in the constructor; the naming-rule builder adds its data under
     * the item ID element.
     */
    private static final String NAMING_RULE_INFO_BUILDER = "com.solneno.cadpdm.DocumentBuilder.NamingRuleInfoBuilder";

    /**
     * Constructor.
     */
    public SOAInfoBuilder()
    {
      // The naming-rule builder is fetched once here and reused for every element built.
      ServiceManager	sm = ServiceManagerHolder.get();
      _namingRuleInfoBuilder =
            (DocumentBuilder) sm.getMediator(NAMING_RULE_INFO_BUILDER);
    }

    /**
     * Builds the non-Attachment part of the XML document and appends
     * to the document DOM.
     * @param doc XML doc
     * @param opElem the operation elements
     * @return a XML node, containing the Info string to be rendered by the
     *         display builder.
     */
    public Element buildElement(Document doc, Object  opElem)
    {
        LogHolder.entering("SOAInfoBuilder.buildElement(Document, Object)");
        // Creates a fresh model element; the three-argument overload fills it and returns it.
        Element	itemInfo = doc.createElement(NODE_MODEL);
        LogHolder.exiting("SOAInfoBuilder.buildElement(Document, Object)");
        return buildElement(doc, itemInfo, opElem);
    }

    /**
     * Builds the item info elements and appends them to the given model element.
     * <p>
     * @param doc XML doc
     * @param model the model element to append to
     * @param opElem the operation element
     * @return the model element, containing the Info string,
     *         to be rendered by the display builder.
     */
    public  Element	buildElement(Document doc, Element	model, Object  opElem)
    {
        LogHolder.entering("SOAInfoBuilder.buildElement(Document, Element, Object)");
        // The handler supplies the save-action filter that decides whether each field is enabled.
        PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();

        OperationElement elem = (OperationElement)opElem;
        SOAAttributeName itemIDAttr = null;
        SOAAttributeName itemNameAttr = null;
        SOAAttributeName itemTypeAttr = null;

        // The filter is cast to the SOA type, so the handler must return an
        // SOASaveActionFilterCondition.
        SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition)pdmOH.getSaveActionFilter(elem);
        SOAInfo soaInfo = (SOAInfo)elem.getPDMInfo();

        try
        {
            // If any constructor throws, the remaining attributes stay null and are passed on as
            // null to the MFK checks and the filter below.
            itemIDAttr = new SOAAttributeName("item_id");
            itemNameAttr = new SOAAttributeName("item_name");
            itemTypeAttr = new SOAAttributeName("item_type");
        }
        catch(CADPDMException pe)
        {
            LogHolder.log(Log.DEBUG, pe);
        }

        Element type = doc.createElement(NODE_ITEM_TYPE);
        // Each field gets an mfk flag telling whether it is part of a multi-field key, and an
        // enabled flag from the save-action filter.
        String mfkValue = SOAAttributeHelper.isMFKAttribute(elem, itemTypeAttr) ? "yes" : "no";
        String enabledValue = filter.evaluate(elem, itemTypeAttr) ? "yes" : "no";
        type.setAttribute("mfk", mfkValue);
        type.setAttribute("enabled", enabledValue);
        type.setAttribute(ATTR_VALUE, soaInfo.getItemType());
        model.appendChild(type);

        Element id = doc.createElement(NODE_ITEM_ID);
        mfkValue = SOAAttributeHelper.isMFKAttribute(elem, itemIDAttr) ? "yes" : "no";
        enabledValue = filter.evaluate(elem, itemIDAttr) ? "yes" : "no";
        id.setAttribute("mfk", mfkValue);
        id.setAttribute("enabled", enabledValue);
        id.setAttribute(ATTR_VALUE, soaInfo.getItemID());
        // The auto_assign attribute appears only when auto-assign is on, so the inner test always
        // gives "yes".
        if (soaInfo.isAutoAssignItemID())
        {
            String autoAssign = soaInfo.isAutoAssignItemID() ? "yes" : "no";
            id.setAttribute("auto_assign", autoAssign);
        }
        model.appendChild(id);
        // Runs after the ID element is appended, and adds the naming-rule data as children of the
        // item ID element.
        _namingRuleInfoBuilder.buildElement(doc, id, opElem);

        Element revID = doc.createElement(NODE_ITEM_REV_ID);

        revID.setAttribute(ATTR_VALUE, soaInfo.getItemRevision());
        // also add the uid of the resolved revision
        SaveAsInfo saveAsInfo = ((CheckInElement) opElem).getSaveAsInfo();
        ItemRevision itemRevision = ((SOASaveAsInfo) saveAsInfo).getSaveAsItemRevision();
        String objectUid = "";
        if ( itemRevision != null)
        {
            objectUid = itemRevision.getUid();
        }
        // With no save-as revision the UID stays empty and the attribute is left out rather than
        // written empty.
        if (!ObjectUtil.isEmpty(objectUid))
        {
            revID.setAttribute(ATTR_ITEM_REV_UID, objectUid);
        }
        model.appendChild(revID);

        Element itemName = doc.createElement(NODE_ITEM_NAME);
        mfkValue = SOAAttributeHelper.isMFKAttribute(elem, itemNameAttr) ? "yes" : "no";
        enabledValue = filter.evaluate(elem, itemNameAttr) ? "yes" : "no";
        itemName.setAttribute("mfk", mfkValue);
        itemName.setAttribute("enabled", enabledValue);
        itemName.setAttribute(ATTR_VALUE, soaInfo.getItemName());
        model.appendChild(itemName);
        LogHolder.exiting("SOAInfoBuilder.buildElement(Document, Element, Object)");
        return model;
    }

}
