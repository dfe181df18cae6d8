/*
 * Converts between the operation collection's CAD models and a line-based instruction file for an
 * SOA PDM back end. toInstructionString writes one line per element: the quoted file path for
 * masters, document and configuration names, the fixed PDM keys, then property[...] entries drawn
 * from collected, server and default values. readInstructionFile parses each line into a
 * Properties record, rejects unknown keys, and asks the user whether to go on when lines name
 * models outside the collection. The collection-wide setPDMInfo applies item type, multi-field key
 * fields and revision IDs in one batch, then the non-key fields. setProperties turns the remaining
 * property[...] entries into attribute values, skipping models that setPDMInfo put in
 * _modelsToSkipProps, so setPDMInfo must run first on the same instance.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.InstructionFileMediator;
import com.solneno.cadpdm.InstructionFileReader;
import com.solneno.cadpdm.ModelPropertiesCollection;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.gui.SOARevIDHelper;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.NameValueReaderException;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Writes and reads instruction files for SOA models and applies what they contain. Its only
 * instance state is the skip set filled by setPDMInfo and read by setProperties.
 */
public class
        SOAInstructionFileMediator
    implements
        InstructionFileMediator
{
    // reserved key words
    private static final
        String
    KEY_SW_DOCUMENT =
        "document";
    /**
     * Keyword for the model name inside a container. It is written only for elements that are not
     * masters and have a non-empty container.
     */
    private static final
        String
    KEY_SW_CONFIGURATION =
        "configuration";
    private static final
        String
    KEY_MODEL_TYPE =
        "model_type";
    private static final
        String
    KEY_ITEM_TYPE =
        "item_type";
    private static final
        String
    KEY_ITEM_REV =
        "item_revision_id";
    private static final
        String
    KEY_ITEM_ID =
        "item_id";
    private static final
        String
    KEY_ITEM_NAME =
        "item_name";
    private static final
        String
    KEY_ITEM_DESC =
        "item_desc";
    private static final
        String
    KEY_DATASET_DESC =
        "dataset_desc";
    /**
     * Public because readInstructionFile registers it as the reader's anonymous key. A bare quoted
     * token with no key, which is how a master's path is written, is then stored under this name.
     */
    public static final
        String
    KEY_PATH =
        "path";
    /**
     * Accepted as a keyword without error only when isModelNamePropertyValidInInstFile returns
     * true. Subclasses emit it through writeNewModelName.
     */
    protected static final String KEY_NEW_MODEL_NAME = "modelname";

    // resource keys
    private static final String LABEL_BUTTON_YES = "label.yesno.yes";
    private static final String LABEL_BUTTON_NO = "label.yesno.no";
    /**
     * These are resource keys resolved by the alert handler or by the resource bundle, not texts
     * shown as they stand.
     */
    private static final String MSG_MODEL_NOT_IN_COLLECTION = "com.solneno.cadpdm.soa.SOAInstructionFileMediator.msgModelNotInCollection";
    private static final String MSG_MODEL_NOT_IN_COLLECTION_DTL = "com.solneno.cadpdm.soa.SOAInstructionFileMediator.msgModelNotInCollectionDtl";
    private static final String MSG_INVALID_ITEMTYPE_INST_FILE = "com.solneno.cadpdm.soa.SOAInstructionFileMediator.msgInvalidItemTypeInstFile";
    private static final String MSG_INVALID_ATTRIBUTE_INST_FILE = "com.solneno.cadpdm.soa.SOAInstructionFileMediator.msgInvalidAttributeInstFile";
    private static final String MSG_ITEM_TYPE_CHANGE_NOT_ALLOWED = "com.solneno.cadpdm.soa.SOAInstructionFileMediator.msgItemTypeChangeNotAllowed";
    private static final String     LBL_BTN_OK = "com.solneno.cadpdm.soa.SOAInstructionFileMediator.lblBtnOk";
    private static final String     LABEL_MODEL = "com.solneno.cadpdm.soa.SOAInstructionFileMediator.lblModel";

    /**
     * Reserved keywords. Any key outside this set must have the property[...] form to pass
     * handleInvalidProperties. setProperties and setMFKIDFromPropValues skip these keys, so only
     * property entries become attributes there. Lookups are case-sensitive.
     */
    protected static Collection _keys   = null;

    /**
     * Filled once when the class loads. The field is protected and static, so additions by a
     * subclass affect every instance.
     */
    static
    {
        _keys = new HashSet();
        _keys.add(KEY_PATH);
        _keys.add(KEY_DATASET_DESC);
        _keys.add(KEY_ITEM_ID);
        _keys.add(KEY_ITEM_DESC);
        _keys.add(KEY_ITEM_NAME);
        _keys.add(KEY_ITEM_TYPE);
        _keys.add(KEY_ITEM_REV);
        _keys.add(KEY_NEW_MODEL_NAME);
        _keys.add(KEY_SW_DOCUMENT);
        _keys.add(KEY_SW_CONFIGURATION);
        _keys.add(KEY_MODEL_TYPE);
    }

    // Models whose item type change was refused by the user during setPDMInfo;
    // setProperties skips them
    private Set<CADIdentifier> _modelsToSkipProps = null;

    /** creates an instance */
    public
    SOAInstructionFileMediator()
    {
        // Each mediator gets its own skip set. Skip decisions therefore carry over to
        // setProperties only when both calls use the same instance.
        _modelsToSkipProps = new HashSet<CADIdentifier>();
    }

    /**
     * Builds one instruction line for an element. For example, a non-master element in container
     * asm1 with model cfgA yields ` document="asm1" configuration="cfgA"`. That is followed by
     * model_type, item_id, item_revision_id, item_name, item_type, item_desc and dataset_desc, and
     * then any property[...] pairs. A master line also starts with the quoted path that
     * readInstructionFile reads back under the anonymous path key.
     */
    @Override
    public
        String
    toInstructionString(OperationElement e)
        throws
            Exception
    {
        // Each key is written as space, key, "=", then the value wrapped in double quotes.
        StringBuffer buf    = new StringBuffer();
        String       op     = "=";         // constant
        String       quote  = "\"";        // constant
        /*
            Write cad file path if master
         */
        if (e.isMaster())
        {
            // The directory comes from the element's current file, but the name comes from
            // getCADFileName. For a check-in element the name can differ from the file on disk.
            // For example, /w/old.prt with save-as dataset name new and type string prt gives
            // /w/new.prt.
            String directoryPath = e.getCADFile().getParentFile().getAbsolutePath();
            String fileName = getCADFileName(e);
            String cadFilePath = directoryPath+System.getProperty("file.separator")+fileName;
            buf.append(quote).append(cadFilePath).append(quote);
        }
        /*
            Write containername
         */
        String container = getContainerName(e);
        // For check-in elements this is the save-as dataset name, not the CAD name.
        String modelName = getModelName(e);

        // Values pass through InstructionFileReader.replaceTokenDelimiter, the same class that
        // parses these lines back.
        modelName = InstructionFileReader.replaceTokenDelimiter(modelName);
        // Without a container, document carries the model name alone. With a container, document
        // carries the container and configuration carries the model name.
        if (ObjectUtil.isEmpty(container))
        {
            buf.append(" ").
                append(KEY_SW_DOCUMENT).
                    append(op).
                    append(quote).
                    append(modelName).
                    append(quote);
        }
        else
        {
            container = InstructionFileReader.replaceTokenDelimiter(container);
            buf.append(" ").
                append(KEY_SW_DOCUMENT).
                    append(op).
                    append(quote).
                    append(container).
                    append(quote);
            buf.append(" ").
                append(KEY_SW_CONFIGURATION).
                    append(op).
                    append(quote).
                    append(modelName).
                    append(quote);
        }
        // The base class writes nothing here. It is called before the PDM keys, so a subclass's
        // model name appears ahead of them.
        writeNewModelName(buf, e);
        // The PDM keys are written first. Their item type, after delimiter replacement, is reused
        // to choose the property descriptors and attribute prefixes for the rest of the line.
        String itemType = pdmInfoPropertiesToString(e, buf, op, quote);
        nonPDMInfoPropertiesToString(e, buf, op, quote, itemType);
        return buf.toString();
    }

    protected void writeNewModelName(StringBuffer buf, OperationElement e)
    {
        // overridden by subclasses that write a new model name
    }


    /**
     * Returns null for masters, so master lines never carry a configuration key. sldtbx models,
     * compared without regard to case, use their own CAD container. Elements whose master is a
     * check-in element take the master's save-as dataset name. All others use the CAD container
     * name.
     */
    private String getContainerName(OperationElement e)
    {
        String containerName = null;
        if (e.isMaster())
        {
            return containerName;
        }
        // The master is looked up before the type test, but it is used only by the check-in
        // branch.
        OperationElement master = e.getOperationCollection().getMaster(e);
        if (e.getCADIdentifier().getCADType().toString().equalsIgnoreCase("sldtbx"))
        {
            containerName = e.getCADIdentifier().getContainerName();
        }
        else if (master instanceof CheckInElement)
        {
            // The save-as PDM identifier is cast to IManIdentifier. Any other identifier type
            // raises ClassCastException here.
            IManIdentifier pdmId = (IManIdentifier)((CheckInElement)master).getSaveAsInfo().getSaveAsPDMIdentifier();
            containerName = pdmId.getDatasetName();
        }
        else
            containerName = e.getCADIdentifier().getContainerName();

        return containerName;
    }


    /**
     * A check-in element is named by its pending save-as dataset name; any other element keeps its
     * CAD name.
     */
    private String getModelName(OperationElement e)
    {
        String modelName = null;
        if (e instanceof CheckInElement)
        {
            IManIdentifier pdmId = (IManIdentifier)((CheckInElement) e).getSaveAsInfo().getSaveAsPDMIdentifier();
            modelName = pdmId.getDatasetName();
        }
        else
            modelName = e.getCADIdentifier().getCADName();

        return modelName;
    }


    /**
     * For a check-in element, the file name is the master's save-as dataset name, a dot, and this
     * element's CAD type string. The master is used, not the element itself. For other elements it
     * is the current file's name.
     */
    public String getCADFileName(OperationElement e)
    {
        String fileName = null;

        if (e instanceof  CheckInElement)
        {
            OperationElement master  = e.getOperationCollection().getMaster(e);
            IManIdentifier pdmId = (IManIdentifier)((CheckInElement) master).getSaveAsInfo().getSaveAsPDMIdentifier();
            String modelName = pdmId.getDatasetName();
            String extension = e.getCADIdentifier().getCADType().getString();
            fileName = modelName+"."+extension;
        }
        else
            fileName = e.getCADFile().getName();
        return fileName;
    }

    /**
     * Collects attribute values in falling priority. First come the values the PDM handler reads
     * for the descriptor set, plus multi-field key properties. Then come values fetched from the
     * server. Last come descriptor defaults. writeAttributeValuesToBuffer applies the last two as
     * fallbacks.
     */
    private
        void
    nonPDMInfoPropertiesToString(OperationElement e,
                                 StringBuffer     buf,
                                 String           op,
                                 String           quote, String itemType)
            throws
            ProgrammerException, CADPDMException
    {
        ServiceManager          sm    =
            ServiceManagerHolder.get();
        PDMOperationHandler pdm =
            sm.getPDMOperationHandler();
        AttributeValueCollection values    =
            sm.newAttributeValueCollection();
        PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(e);
        String dsType   = SOADatasetHelper.getDatasetTypeString(e);
        // The descriptor set depends on both the item type returned by pdmInfoPropertiesToString
        // and the element's dataset type.
        AttributeInfoCollection     infos = pdh.getAllDescriptorProperties(itemType,dsType);


        pdm.getPropDescValues(e, infos, values);

        /*
          We should also try to export MFK Attributes
         */
        getMfkProperties(e,infos, values);

        // A one-element array is passed, so index 0 of the result belongs to e.
        AttributeValueCollection tcValues[] = pdm.getPropDescValuesfromTC(new OperationElement[]{ e });
        writeAttributeValuesToBuffer(buf, op, quote, itemType, dsType, infos, values, tcValues[0], pdh);
    }


    /**
     * Adds each multi-field key property as an item-level attribute value. The name is the item
     * component prefix, a dot and the property name. Fields that count as PDM info fields are left
     * out, because pdmInfoPropertiesToString already writes those under their own keywords.
     */
    private void getMfkProperties(OperationElement e, AttributeInfoCollection attrInfos, AttributeValueCollection values) throws CADPDMException
    {
        SOAInfo info = (SOAInfo)e.getPDMInfo();
        MultiFieldKeyID mfkId = info.getMultiFieldKeyID();
        String[] propNames = mfkId.getPropertyNames();

        for (int i =0; i<propNames.length; i++)
        {
            String propName = propNames[i];
            String pdmNameStr = SOAAttributeName.ITEM.getString() + "." + propName;
            SOAAttributeName pdmName = new SOAAttributeName(pdmNameStr);
            if (!pdmName.isPDMInfoField())
            {
                // The AttributeInfo comes from the descriptor set by PDM name. The value is the
                // key's current value for that property.
                AttributeInfo attrInfo = attrInfos.getByPDMName(pdmName);
                String propValue = mfkId.getPropertyValue(propName);
                AttributeValue attrValue = new AttributeValue(attrInfo,propValue);
                values.add(attrValue);
            }
        }
    }

    /**
     * Writes one `"property[prefix.name]"="value"` pair per descriptor that ends up with a value.
     * The value comes from the collected values, else the server values, else a non-empty
     * descriptor default. Attributes with a default-value field and PDM info fields are skipped,
     * as are empty values.
     */
    protected void writeAttributeValuesToBuffer(StringBuffer buf,
                                                String op,
                                                String quote,
                                                String itemType,
                                                String dsType,
                                                AttributeInfoCollection infos,
                                                AttributeValueCollection values,
                                                AttributeValueCollection tcValues, PropertyDescriptorHelper pdh)
            throws CADPDMException
    {
        for (Iterator iter = infos.getIterator(); iter.hasNext();)
        {
            AttributeInfo info = (AttributeInfo)iter.next();
            SOAAttributeName pdmName = (SOAAttributeName)info.getPDMName();
            AttributeValue value = values.getByPDMName(pdmName);

            if (value == null)
            {
                // Values read from the server fill gaps only; they never override values collected
                // locally.
                value = tcValues.getByPDMName(pdmName);
            }
            if (value == null)
            {
                // A descriptor default is used only when it is non-empty. Otherwise the attribute
                // is skipped by the continue below.
                String strValue = pdh.getPropDescDefaultValue(pdmName,itemType,dsType);
                if (!ObjectUtil.isEmpty(strValue))
                {
                    value = new AttributeValue(info,strValue);
                }
            }

            if (value == null)
                continue;
            // The name is taken from the value, not the descriptor. This matters when the value
            // came from a collection whose names differ in form from the descriptor's.
            SOAAttributeName attr = (SOAAttributeName)value.getPDMName();
            if (
                    (!attr.hasDefaultValueField())          &&
                            (!attr.isPDMInfoField())
                    )
            {
                String attrPrefix = attr.getComponentClass();
                // The component class is qualified with the item type's specific type name unless
                // the item type is plain Item.
                attrPrefix = getAttributePrefix(pdh, itemType, attrPrefix);
                String propValue = "";
                String propName = attrPrefix + "." + attr.getPropertyName();
                String []propValues = value.getValues();

                // A single value is written as it is. An empty array leaves propValue empty, so
                // nothing is written for it.
                if (propValues.length==1)
                    propValue = propValues[0];

                else if (propValues.length > 1)
                {
                    // Multiple values become a braced list. For example, [a, b] prints as "[a,
                    // b]", the brackets are cut to "a, b", and braces give "{a, b}".
                    // getPropNameAndValue splits this form on commas and trims each part.
                    propValue = ObjectUtil.asList(propValues).toString();
                    propValue = propValue.substring(1,propValue.length()-1);
                    propValue = "{"+propValue+"}";
                }

                if (!ObjectUtil.isEmpty(propValue))
                {
                    buf.append(" ").append(quote).append("property[").
                            append(propName).append("]").append(quote).append(op);
                    buf.append(quote).append(propValue).append(quote);
                }
            }
        }
    }

    /**
     * Leaves the prefix unchanged when the item type is Item, ignoring case. Otherwise it appends
     * ":" and a type-specific name. With item type Part, "Item" becomes "Item:Part". "Item Master"
     * and "ItemRevision Master" take the master form names from the descriptor helper.
     * "ItemRevision" takes the revision type name from the business modeler. "Dataset" stays
     * plain.
     */
    private String getAttributePrefix(PropertyDescriptorHelper pdh, String itemType, String attrPrefix) throws CADPDMException
    {
        if (!itemType.equalsIgnoreCase("Item"))
        {
            // The switch on the component class is case-sensitive. Any class not listed reaches
            // the default branch, which prints to standard output and returns the prefix
            // unchanged.
            switch (attrPrefix)
            {
                case "Item" :
                    attrPrefix += ":"+itemType;
                    break;

                case "Item Master":
                    String masterName = pdh.getItemMasterFormName(itemType);
                    attrPrefix += ":"+masterName;
                    break;

                case "ItemRevision":
                    SOABusinessModelerManager bm = SOAServiceManagerHolder.get().getSOABusinessModelerManager();
                    String revName = bm.getItemRevisionName(itemType);
                    attrPrefix+=":"+revName;
                    break;

                case "ItemRevision Master":
                    String masterForm = pdh.getItemRevMasterFormName(itemType);
                    attrPrefix += ":"+masterForm;
                    break;

                // dataset properties keep the plain prefix
                case "Dataset":
                    break;

                default : System.out.println("Illegal Type!!");

            }
        }
        return attrPrefix;
    }


    /**
     * Writes the seven fixed PDM keywords in a fixed order, each quoted after delimiter
     * replacement. The item type string it returns drives descriptor lookup and prefixes in
     * nonPDMInfoPropertiesToString.
     */
    @SuppressWarnings("boxing")
    private
        String
    pdmInfoPropertiesToString(OperationElement e,
                            StringBuffer     buf,
                            String           op,
                            String           quote)
    throws
        CADPDMException
    {
        CADIdentifier cadID =
            e.getCADIdentifier();
        //
        // model type
        //
        String modelType =
            InstructionFileReader.
                replaceTokenDelimiter(
                    cadID.getCADType().getString());
        buf.append(" ").
            append(KEY_MODEL_TYPE).
            append(op).
            append(quote).
            append(modelType).
            append(quote);

        //
        // item id
        //
        String itemId =
            InstructionFileReader.
                replaceTokenDelimiter(
                   SOAItemHelper.getNewOrExistingItemID(e));
        // The item id is the new one if one is set, otherwise the existing one. The revision below
        // is always the existing revision id.
        buf.append(" ").
            append(KEY_ITEM_ID).
            append(op).
            append(quote).
            append(itemId).
            append(quote);

        //
        // revision id
        //
        String revId =
            InstructionFileReader.
                replaceTokenDelimiter(
                   SOAItemHelper.getExistingRevID(e));
        buf.append(" ").
            append(KEY_ITEM_REV).
            append(op).
            append(quote).
            append(revId).
            append(quote);

        //
        // item name
        //
        String itemName =
            InstructionFileReader.
                replaceTokenDelimiter(
                   SOAItemHelper.getName(e));
        buf.append(" ").
            append(KEY_ITEM_NAME).
            append(op).
            append(quote).
            append(itemName).
            append(quote);

        //
        // item type
        //
        String itemType =
            InstructionFileReader.
                replaceTokenDelimiter(
                   SOAItemHelper.getItemTypeString(e));
        buf.append(" ").
            append(KEY_ITEM_TYPE).
            append(op).
            append(quote).
            append(itemType).
            append(quote);

        //
        // item descriptions
        //
        String itemDesc =
            InstructionFileReader.
                replaceTokenDelimiter(
                   SOAItemHelper.getItemDescription(e));
        buf.append(" ").
            append(KEY_ITEM_DESC).
            append(op).
            append(quote).
            append(itemDesc).
            append(quote);

        //
        // dataset description
        //
        String datasetDesc =
            InstructionFileReader.
                replaceTokenDelimiter(
                    SOADatasetHelper.getDescription(e));
        buf.
            append(" ").
            append(KEY_DATASET_DESC).
            append(op).
            append(quote).
            append(datasetDesc).
            append(quote);

        return itemType;
    }

    /**
     * Reads records until readProperties returns null. Each record is checked by
     * handleInvalidProperties before it is stored, so one unknown keyword aborts the whole read
     * with ReportedException. A record without a path is stored with a null file. A reader parse
     * error is also turned into ReportedException, and the user is finally warned about models the
     * collection lacks.
     */
    @SuppressWarnings("boxing")
    @Override
    public
        ModelPropertiesCollection
    readInstructionFile(File f, OperationCollection c)
        throws
            ReportedException,
            Exception
    {
        FileSanitizer               fileSanitizer   =
            new FileSanitizerImpl();
        InstructionFileReader       r;
        r =
            new InstructionFileReader(
            		fileSanitizer.newFileReader(f),
            		f.getPath());
        ModelPropertiesCollection   model           =
            (ModelPropertiesCollection)
            ServiceManagerHolder.
                get().
                    getMediator(ModelPropertiesCollection.class);
        // This must be set before the first readProperties call, so the leading quoted path of a
        // master line lands under the path key.
        r.setAnonymousKey(KEY_PATH);
        try
        {
            for (Properties props = r.readProperties();
                 props != null;
                 props = r.readProperties())
            {
                handleInvalidProperties(props);

                String pathValue =
                    props.getProperty(KEY_PATH);
                if (ObjectUtil.isEmpty(pathValue))
                {
                    // A null file is passed when there is no path. The record is then matched only
                    // through the identifying keys that ModelPropertiesCollection reads from the
                    // props.
                    model.addModel(null, props);
                }
                else
                {
                    // Path strings go through the file sanitizer, which logs errors, rather than
                    // new File.
                    File path = fileSanitizer.newFileLogError(pathValue);
                    model.addModel(path, props);
                }
            }
        }
        catch (NameValueReaderException ex)
        {
            throw new ReportedException();
        }
        warnForModelsNotInCollection(model, c);
        return model;
    }

    /**
     * Lists the identifiers the instruction file names that the operation collection does not
     * contain, and asks the user whether to go on. An empty list shows nothing.
     */
    private
        void
    warnForModelsNotInCollection(ModelPropertiesCollection mdlPropCollection,
                                 OperationCollection c)
    throws
        ProgrammerException,
        ReportedException
    {

        // check if models from instruction file are in the collection
        // warn if they are not
        Collection instructionFileModelsNotInCollection =
            getInstructionFileModelsNotInCollection(mdlPropCollection, c);
        if (!ObjectUtil.isEmpty(instructionFileModelsNotInCollection))
        {
            // warn user that models are missing and query user if they would
            // like to continue
            MessagePrinter              p   =
                new ListPrinter(MSG_MODEL_NOT_IN_COLLECTION_DTL,
                                instructionFileModelsNotInCollection,
                                new String[] {LABEL_MODEL});
            AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
            int userChoice =
                ah.confirm(
                    AlertHandler.WARNING,
                    MSG_MODEL_NOT_IN_COLLECTION, p,
                    new String[] {LABEL_BUTTON_YES, LABEL_BUTTON_NO });

            // Choice 1 matches the position of LABEL_BUTTON_NO in the button array. That answer
            // ends the import with ReportedException; any other choice returns normally.
            if (userChoice == 1)
            {
                throw new ReportedException();
            }
        }
    }

    // returns a collection of CADIdentifiers for models that are referred to in
    // the instruction file but not in the collection
    protected
        Collection<CADIdentifier>
    getInstructionFileModelsNotInCollection(
        ModelPropertiesCollection mdlPropCollection,
        OperationCollection c)
    {
        // check if models from instruction file are in the collection
        Collection<CADIdentifier> nonExistingModelCadIds = new ArrayList();
        // Identifiers are gathered in the model collection's iteration order. Membership relies on
        // the operation collection's contains check for CADIdentifier.
        for (Iterator iter = mdlPropCollection.getCADIdentifierIterator();
             iter.hasNext();)
        {
            CADIdentifier cadId = (CADIdentifier)iter.next();
            if (!c.contains(cadId))
            {
                // model from instruction file is not in the collection
                nonExistingModelCadIds.add(cadId);
            }
        }
        return nonExistingModelCadIds;
    }

    /**
     * Handle invalid properties in the instruction file.
     * @param props
     * @throws ReportedException
     */
    protected
        void
    handleInvalidProperties(Properties props)
    throws
        ReportedException
    {
        // Every key is examined before failing, so each unrecognized keyword is logged, not just
        // the first.
        boolean     fail        = false;
        Enumeration iter        = props.propertyNames();
        while (iter.hasMoreElements())
        {
            String key = (String)iter.nextElement();
            // modelname is matched without regard to case. When the subclass does not accept it,
            // it is only logged and the continue skips the failure test, so it never aborts the
            // read.
            if (key.equalsIgnoreCase(KEY_NEW_MODEL_NAME) && !isModelNamePropertyValidInInstFile())
            {
                LogHolder.
                    log(
                            0,
                            "Unrecognized keyword in instruction file: ",
                            key);
                continue;
            }
            // A key passes if it is a reserved keyword or has the property[...] form. Both checks
            // are case-sensitive, so "Property[x]" or "Item_ID" fails.
            if ((!_keys.contains(key)) &&
                (!(key.startsWith("property[") && key.endsWith("]")))
                )
            {
                fail = true;
                LogHolder.
                    log(
                            0,
                            "Unrecognized keyword in instruction file: ",
                            key);
            }
        }
        if (fail)
        {
            // A ReportedException carries no message, so the logged keywords are the only detail
            // about the failure.
            throw new ReportedException();
        }
    }

    /**
     * Subclass should override this to return true if the model name must be
     * set using the value in the instruction file. If this method returns
     * true, then in the instruction file, the model name should be specified in
     * a property named 'modelname'.
     *
     * @return boolean
     */
    protected
        boolean
    isModelNamePropertyValidInInstFile()
    {
        // The base mediator ignores modelname values.
        return false;
    }

    /**
     * Any exception from the CAD handler is logged and treated as "not a model file".
     */
    private static
        boolean
    isModelFile(File f)
    {
        boolean result = false;
        try
        {
            CADOperationHandler cad =
                ServiceManagerHolder.
                    get().
                        getCADOperationHandler();
            result  = cad.isCADFile(f);
        }
        catch (Exception e)
        {
            LogHolder.log(e);
        }
        return result;
    }

    /**
     * Returns a map from each processed element's CADIdentifier to its AttributeValueCollection.
     * Elements without instruction properties get an empty collection. Elements in
     * _modelsToSkipProps get no entry. An undefined property name shows an error and throws
     * ReportedException, discarding the partly filled map.
     */
    @SuppressWarnings("boxing")
    @Override
    public
        HashMap
    setProperties(OperationCollection c, ModelPropertiesCollection model)
        throws
        CADPDMException,
        ReportedException
    {
        ServiceManager          sm      = ServiceManagerHolder.get();
        PDMOperationHandler oh      =
            sm.getPDMOperationHandler();
        HashMap attrValuesMap = new HashMap();
        for (Iterator iter = c.getIterator(); iter.hasNext();)
        {
            OperationElement                    e           =
                (OperationElement)iter.next();
            CADIdentifier                       cadId       =
                e.getCADIdentifier();
            //
            // don't set properties for models whose item type change
            // was refused in the PDMInfo phase
            //
            if (_modelsToSkipProps.contains(cadId))
                continue;
            // The save-action filter decides per attribute whether a value may be set for this
            // element's current save action.
            SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition)oh.getSaveActionFilter(e);

            Properties                          props       =
                model.getModelProperties(cadId);

            String itemType = SOAItemHelper.getItemTypeString(e);
            String dsType = SOADatasetHelper.getDatasetTypeString(e);
            // The attribute map for the CAD type may return null. In that case only create
            // descriptors can define properties.
            AttributeInfoCollection infos = sm.getAttributeMap().cadToPDM(cadId.getCADType());
            PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(e);
            AttributeValueCollection valueColl =sm.newAttributeValueCollection();
            // The collection is registered before the props check, so models absent from the
            // instruction file still appear in the map.
            attrValuesMap.put(e.getCADIdentifier(), valueColl);
            if (props != null)
            {
                for (Iterator propIter =
                        props.
                            entrySet().
                                iterator();
                     propIter.hasNext();)
                {
                    String pdmName = null;
                    Object value = null;
                    boolean exists = true;
                    Map.Entry propEntry =
                        (Map.Entry)propIter.next();
                    String key =
                        (String)propEntry.getKey();
                    String val =
                        (String)propEntry.getValue();
                    // Only property[...] entries get past this point. The fixed keywords are
                    // applied by setPDMInfo.
                    if (_keys.contains(key)) // skip non-property keywords
                        continue;
                    Object[] propAndValue = getPropNameAndValue(key,val);
                    pdmName = (String) propAndValue[0];
                    value = propAndValue[1];
                    SOAAttributeName pdmObject = new SOAAttributeName(pdmName);
                    // Attributes defined only by a descriptor have no CAD-side name, so a bare
                    // Object fills that slot.
                    Object cadObject = new Object();
                    AttributeInfo attrInfo = null;
                    SOAPropertyDescription propDesc =
                            pdh.getPropertyDescription(pdmObject,itemType,dsType);

                    if (infos!=null)
                        attrInfo = infos.getByPDMName(pdmObject);

                    // A property must exist in the attribute map or in the create descriptor. When
                    // it exists only in the descriptor, a new AttributeInfo is built from the
                    // descriptor's required flag, max length, type, initial value and array flag.
                    if (attrInfo==null && propDesc==null)
                    {
                        exists = false;
                        LogHolder.log(Log.ERROR,"InValid property defined: "+pdmName+" does not exists in XML nor in CreateDescriptor");
                    }
                    else if (attrInfo==null)
                    {
                        attrInfo = new AttributeInfo(cadObject,pdmObject);
                        attrInfo.setRequired(propDesc.isRequired());
                        attrInfo.setMaxPDMLength(propDesc.getMaxLength());
                        attrInfo.setPropType(propDesc.getPropertyValueType());
                        attrInfo.setDefaultValue(propDesc.getInitialValue());
                        attrInfo.setIsArray(propDesc.isArray());
                    }

                    AttributeValue attrValue = new AttributeValue(attrInfo, value);
                    if (exists)
                    {
                        /*
                            we should check if attribute is not a part of MultiField Key
                         */
                        if (!SOAAttributeHelper.isMFKAttribute(e, pdmObject))
                        {
                            // Multi-field key attributes are left out here because setPDMInfo
                            // assigns them. Other values are kept only when the save-action filter
                            // allows them.
                            if (filter.evaluate(e,pdmObject))
                                valueColl.add(attrValue);
                        }
                    }
                    else
                    {
                        // The message names the attribute and the model, and the user can only
                        // acknowledge it before the exception ends processing.
                        String errString = sm.getResourceBundle().
                                getString(MSG_INVALID_ATTRIBUTE_INST_FILE);
                        String errMsg = StringUtil.replace(errString,
                                new Object [] {pdmName, cadId.getCADIdForMessage()});
                        sm.getAlertHandler().confirmMessage(AlertHandler.ERROR, errMsg, null,
                                new String[] {LBL_BTN_OK});
                        throw new ReportedException();
                    }
                }
            }
        }
        return attrValuesMap;
    }

    /**
     * Splits a property entry into name and value. A key such as "property[ Item.object_desc ]"
     * gives "Item.object_desc". Keys not in that form give a null name. A braced value such as
     * "{a, b ,c}" becomes the list [a, b, c], and any other value stays a String.
     */
    private Object[] getPropNameAndValue(String key, String val)
    {
        Object[] result = new Object[2];
        String pdmName = null;
        Object value = null;

        if (key.startsWith("property[") && key.endsWith("]"))
        {
            // The 9 skips the nine characters of "property[", and the last character, the closing
            // bracket, is dropped.
            pdmName = key.substring(9,key.length()-1).trim();
        }

        // a value in braces is a comma separated list
        if (val.startsWith("{") && val.endsWith("}"))
        {
            String[] valArray = StringUtil.splitToArray(val.substring(1,val.length()-1).trim(), ",");
            for (int i =0; i<valArray.length; i++)
            {
                valArray[i] = valArray[i].trim();
            }
            value = ObjectUtil.asList(valArray);
        }
        else
        {
            value = val;
        }
        result[0] = pdmName;
        result[1] = value;
        return result;
    }

    /**
     * Sets the properties read from the instruction file on the model.
     */
    @SuppressWarnings("boxing")
    protected
        Object[]
    setPDMInfo(OperationElement e, ModelPropertiesCollection _inputs)
        throws
        ReportedException,
        UserCancelException
    {
        // Returns null when the file has no properties for this element, or when an item type
        // change is refused. Otherwise it returns a two-element array: the new multi-field key ID,
        // and the new revision ID or null. The collection-wide setPDMInfo batches only non-null
        // results.
        Properties props = _inputs.getModelProperties(e.getCADIdentifier());
        Object[] result = null;
        if (props != null)
        {
            result = new Object[2];
            SOAInfo info    =
                (SOAInfo)e.getPDMInfo();
            PDMOperationHandler oh = ServiceManagerHolder.get().getPDMOperationHandler();
            SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition)oh.getSaveActionFilter(e);
            try
            {
                // Changes go into a copy, so the element's existing key stays untouched until
                // setMultiFieldKeyAndFind applies the batch.
                MultiFieldKeyID oldMfkID = SOAItemHelper.getExistingMFKID(e);
                MultiFieldKeyID newMfkID = oldMfkID.createCopy();
                /*  MFK attributes are set in this order:
                 *         Item Type -> ItemID -> Item Name -> Item Desc */

                // setting Item Type first
                String itemType = props.getProperty(KEY_ITEM_TYPE);
                SOAAttributeName pdmName = new SOAAttributeName(KEY_ITEM_TYPE);
                if (!ObjectUtil.isEmpty(itemType))
                {
                    // An invalid item type throws ReportedException. Only CADPDMException is
                    // caught below, so this aborts the whole collection pass.
                    validateItemType(itemType);
                    // When the filter refuses the item type, validateActionStateForItemTypeChange
                    // decides. A false answer returns null, which leaves the element out of the
                    // batch, and that method has already added it to the skip set.
                    if (filter.evaluate(e,pdmName))
                    {
                        String oldItemType = SOAItemHelper.getItemTypeString(e);
                        // The type is changed only when it differs from the current one, ignoring
                        // case.
                        if (ObjectUtil.isEmpty(oldItemType) || !oldItemType.equalsIgnoreCase(itemType))
                        {
                            info.setItemType(itemType);
                            SOABusinessModelerManager bm = SOAServiceManagerHolder.get().getSOABusinessModelerManager();
                            MultiFieldKey mfKey = bm.getMultiFieldKey(itemType);
                            // If the new type uses a different multi-field key definition, the
                            // copy is dropped for a fresh ID from SOAItemHelper. Otherwise the
                            // same key is kept with only its item type changed, and the item's
                            // existence in the PDM is marked unknown.
                            if (!mfKey.equals(oldMfkID.getMultiFieldKey()))
                            {
                                newMfkID = SOAItemHelper.getNewMultiFieldKeyID(e);
                            }
                            else
                            {
                                info.setItemInPDMUnknown();
                                newMfkID.setItemType(itemType);
                            }
                        }
                    }

                    else
                    {
                        // the item type can not be assigned, so this model is skipped
                        if (!validateActionStateForItemTypeChange(e, itemType))
                            return null;
                    }
                }

                //Setting Item ID
                AttributeValue attrValue = null;
                // The item ID is applied here only when it is part of the multi-field key.
                // Otherwise setNonMFKPDMInfo applies it later.
                pdmName = new SOAAttributeName(KEY_ITEM_ID);
                String itemID = props.getProperty(KEY_ITEM_ID);

                if (!ObjectUtil.isEmpty(itemID) && SOAAttributeHelper.isMFKAttribute(e, pdmName))
                {
                    if (filter.evaluate(e,pdmName))
                    {
                        String oldItemID = SOAItemHelper.getExistingItemID(e);
                        if (ObjectUtil.isEmpty(oldItemID) || !oldItemID.equalsIgnoreCase(itemID))
                        {
                            // setItemID returns the truncated form, and that form is what goes
                            // into the key value below.
                            itemID = setItemID(info,itemID);
                            Object cadName = new Object();
                            attrValue = new AttributeValue(new AttributeInfo(cadName,pdmName),itemID);
                            validateAndAssignMFKAttributeValue(e, newMfkID, attrValue);
                        }
                    }
                }

                //Setting Item Name
                String itemName = props.getProperty(KEY_ITEM_NAME);
                pdmName = new SOAAttributeName(KEY_ITEM_NAME);
                if (!ObjectUtil.isEmpty(itemName) && SOAAttributeHelper.isMFKAttribute(e, pdmName))
                {
                    if (filter.evaluate(e,pdmName))
                    {
                        String oldItemName = SOAItemHelper.getName(e);
                        if (ObjectUtil.isEmpty(oldItemName) || !oldItemName.equalsIgnoreCase(itemName))
                        {
                            // The name is truncated before it is stored in the info and in the
                            // key.
                            itemName = SOADatasetHelper.truncateName(itemName);
                            info.setItemName(itemName,null);
                            Object cadName = new Object();
                            attrValue = new AttributeValue(new AttributeInfo(cadName,pdmName),itemName);
                            validateAndAssignMFKAttributeValue(e, newMfkID, attrValue);
                        }
                    }
                }

                //Setting Item Description
                String itemDesc = props.getProperty(KEY_ITEM_DESC);
                pdmName = new SOAAttributeName(KEY_ITEM_DESC);
                if (!ObjectUtil.isEmpty(itemDesc) && SOAAttributeHelper.isMFKAttribute(e, pdmName))
                {
                    if (filter.evaluate(e,pdmName))
                    {
                        String oldItemDesc = SOAItemHelper.getItemDescription(e);
                        if (ObjectUtil.isEmpty(oldItemDesc) || !oldItemDesc.equalsIgnoreCase(itemDesc))
                        {
                            info.setItemDsc(itemDesc,null);
                            Object cadName = new Object();
                            attrValue = new AttributeValue(new AttributeInfo(cadName,pdmName),itemDesc);
                            validateAndAssignMFKAttributeValue(e, newMfkID, attrValue);
                        }
                    }
                }


                // Any property[...] entries that are key attributes are also written into the key.
                // They are processed after the fixed fields, so they can overwrite them.
                setMFKIDFromPropValues(e, newMfkID, _inputs);
                // The key is fixed before the revision is looked at, so an early return below
                // still carries it.
                result[0] = newMfkID;

                //Setting Item Revision ID
                String revID = props.getProperty(KEY_ITEM_REV);
                pdmName = new SOAAttributeName(KEY_ITEM_REV);
                if (!ObjectUtil.isEmpty(revID))
                {
                    if (filter.evaluate(e,pdmName))
                    {
                        String oldItemRev = SOAItemHelper.getExistingRevID(e);
                        // If the file's revision matches the existing one, ignoring case,
                        // result[1] stays null and no new revision is requested. The same holds
                        // when the filter refuses the revision.
                        if (!ObjectUtil.isEmpty(oldItemRev) && oldItemRev.equalsIgnoreCase(revID))
                            return result;
                        result[1] = revID;
                    }
                }
            }
            catch (CADPDMException ex)
            {
                // Failures in the PDM layer are logged and then turned into ReportedException.
                LogHolder.log(ex);
                throw new ReportedException();
            }
        }
        return result;
    }


    /**
     * Returns true when the file does not change the item type. When it does and the element is
     * being saved as a new item, the user is warned. Cancel throws UserCancelException. OK puts
     * the model in _modelsToSkipProps and returns false, so setProperties skips it too. Elements
     * in any other save state return true.
     */
    protected boolean validateActionStateForItemTypeChange(OperationElement e, String itemType) throws UserCancelException, CADPDMException {

        boolean itemTypeChangeAllowed = true; //default
        if (!isNewItemTypeSpecifiedInInstructionFile(e, itemType))
            return true;

        SaveActionState actionState = getSaveActionStateForModel(e);
        if (actionState!= null && actionState.isSaveAsNewItemState())
        {
            String modelName = e.getCADIdentifier().getCADIdForMessage();
            ServiceManager      sm = ServiceManagerHolder.get();
            ResourceBundle rb = sm.getResourceBundle();
            String msg = StringUtil.replace(rb,MSG_ITEM_TYPE_CHANGE_NOT_ALLOWED, new String[]{modelName});
            boolean userSelectedOk = sm.getAlertHandler().confirmOKCancel(AlertHandler.WARNING, msg);
            if (!userSelectedOk)
            {
                throw new UserCancelException();
            }
            _modelsToSkipProps.add(e.getCADIdentifier());
            itemTypeChangeAllowed= false;
        }
        return itemTypeChangeAllowed;
    }

    /**
     * Returns true when itemType is empty or differs from the current type. The comparison ignores
     * case, so Part against part counts as unchanged.
     */
    protected boolean isNewItemTypeSpecifiedInInstructionFile(OperationElement e, String itemType) throws CADPDMException {
        boolean itemTypeModified = false;
        String oldItemType = SOAItemHelper.getItemTypeString(e);
        if( ObjectUtil.isEmpty(itemType) || !itemType.equalsIgnoreCase(oldItemType))
        {
            itemTypeModified = true;
        }
        return itemTypeModified;
    }

    /**
     * Returns null for elements that are not check-in elements, or that have no save-as info.
     */
    protected SaveActionState getSaveActionStateForModel(OperationElement e) {
        SaveActionState actionState = null;
        if (e instanceof CheckInElement)
        {
            SaveAsInfo saveAsInfo = ((CheckInElement) e).getSaveAsInfo();
            if (saveAsInfo!=null)
            {
                actionState = saveAsInfo.getActionState();
            }
        }
        return actionState;
    }

    /**
     * The truncated ID is returned to the caller, while info.setItemID receives the argument as
     * passed.
     */
    protected String setItemID(SOAInfo info, String itemID)
    {
        String ID = null;
        ID = SOADatasetHelper.truncateName(itemID);
        info.setItemID(itemID);
        return ID;
    }


    /**
     * Writes a value into the new key only for key attributes. It writes when the key's current
     * value is empty, with no validation, or when the value differs ignoring case and passes
     * validateMFKValue. For example, current A-1 against a-1 is left alone. On assignment the
     * value is also recorded on the element's SOAInfo.
     */
    private void  validateAndAssignMFKAttributeValue(OperationElement e, MultiFieldKeyID newMfkID, AttributeValue attrValue)
    {
        SOAAttributeName pdmName = (SOAAttributeName)attrValue.getPDMName();

        if ((pdmName != null) && (SOAAttributeHelper.isMFKAttribute(e, pdmName)))
        {
            // A null value becomes a null string. It then never equals the old value, so it goes
            // to validation.
            String value = attrValue.getValue()!=null?attrValue.getValue().toString():null;
            String oldValue = newMfkID.getPropertyValue(pdmName.getPropertyName());
            if (ObjectUtil.isEmpty(oldValue) || (!oldValue.equalsIgnoreCase(value) && validateMFKValue(attrValue, e)))
            {
                newMfkID.setPropertyValues(pdmName.getPropertyName(), value);
                ((SOAInfo)e.getPDMInfo()).setAttribute(attrValue);
            }
        }
    }

    /**
     * A value is valid when the validation helper returns a non-null result. An invalid value is
     * only logged, and the caller leaves the key unchanged.
     */
    private boolean validateMFKValue(AttributeValue attrValue, OperationElement e)
    {
        boolean isValid = false;
        SOAAttributeName pdmName = (SOAAttributeName)attrValue.getPDMName();
        SOAPropertyValidationHelper p = new SOAPropertyValidationHelper();
        Object validatedValue = p.validateProperty(attrValue, e);
        isValid = ((validatedValue!=null)?true:false);
        if (!isValid)
        {
            String errMsg = "Invalid value provided for key attribute: "+pdmName+". The invalid value is not assigned to the property.";
            LogHolder.log(Log.ERROR,errMsg);
        }
        return isValid;
    }

    /**
     * Offers each single-valued property[...] entry to the key. Entries with reserved, empty or
     * list values are skipped. Properties iterates in hash order, so the order of these
     * assignments is not the file order. The caller has already checked that props is non-null.
     */
    private void setMFKIDFromPropValues(OperationElement e, MultiFieldKeyID newMfkID, ModelPropertiesCollection _inputs) throws CADPDMException
    {
        Properties props = _inputs.getModelProperties(e.getCADIdentifier());
        Iterator iter = props.
                entrySet().iterator();
        AttributeValue attrValue = null;

        while (iter.hasNext())
        {
            Map.Entry    entry  = (Map.Entry)iter.next();
            String       key    = (String)entry.getKey();
            String       val    = (String)entry.getValue();
            String propname = null;
            Object value = null;
            if (_keys.contains(key)) // skip non property keywords
                continue;
            Object[] propAndValue = getPropNameAndValue(key,val);
            propname = (String) propAndValue[0];
            value = propAndValue[1];
            if (ObjectUtil.isEmpty(propname) || ObjectUtil.isEmpty(value))
                continue;
            // Braced values become Lists in getPropNameAndValue, so this skips every multi-valued
            // entry.
            if (value instanceof List)   // assuming that all mfk values are single valued
                continue;

            SOAAttributeName pdmName = new SOAAttributeName(propname);
            Object cadName = new Object();

            attrValue = new AttributeValue(new AttributeInfo(cadName,pdmName), value.toString());
            validateAndAssignMFKAttributeValue(e, newMfkID, attrValue);
        }
    }

    /**
     * First, each element gets the per-element setPDMInfo. Elements with a result form three
     * parallel lists, so index i of each list refers to the same element. Then the keys are
     * assigned and looked up in one batch, revision IDs are validated, and save actions are set.
     * The non-key fields are applied last for every element in the collection.
     */
    @SuppressWarnings("boxing")
    @Override
    public
        void
    setPDMInfo(OperationCollection c,
               ModelPropertiesCollection model)
    throws
        Exception
    {
        Iterator iter = c.getIterator();
        List<OperationElement> elems = new ArrayList<OperationElement>();
        List<MultiFieldKeyID> newMFKIds = new ArrayList<MultiFieldKeyID>();
        List<String> newRevIDs = new ArrayList<String>();
        while (iter.hasNext())
        {
            OperationElement e = (OperationElement)iter.next();
            Object[] values = setPDMInfo(e, model);
            // Elements that return null, such as those with no properties or a refused type
            // change, are left out of the batch.
            if (!ObjectUtil.isEmpty(values))
            {
                elems.add(e);
                newMFKIds.add((MultiFieldKeyID)values[0]);
                // The revision entry may be null when no new revision was requested.
                newRevIDs.add((String)values[1]);

            }
        }

        int n = elems.size();
        if (n>0)
        {
            OperationElement opeElems[] = new OperationElement[n];
            MultiFieldKeyID[] mfkIDs = new MultiFieldKeyID[n];
            String[] revIDs = new String[n];
            // The pre-sized arrays are filled by toArray, which keeps the parallel index order of
            // the lists.
            opeElems = elems.toArray(opeElems);
            mfkIDs = newMFKIds.toArray(mfkIDs);
            revIDs = newRevIDs.toArray(revIDs);
            // assign the multi field keys and look the items up
            boolean resetDatasetInfo = true;
            // All keys are assigned in one call, so item look-up covers the whole batch at once.
            SOAItemHelper.setMultiFieldKeyAndFind(opeElems, mfkIDs, true, resetDatasetInfo);

            // check the revision ids and assign them
            SOARevIDHelper helper = new SOARevIDHelper();
            // A false result from revision validation aborts the import with a CADPDMException.
            if (!helper.validateAndAssignRevIDs(opeElems, revIDs))
            {
                throw new CADPDMException("Import aborted, rectify the instruction file to provide valid Item Revision ID for all models.");
            }
            PDMOperationHandler oh = ServiceManagerHolder.get().getPDMOperationHandler();
            // save action is set once the MFK (item id) is set
            oh.setSaveAction(c, elems);
        }
        // This runs even when the batch is empty. Elements whose type change was refused still get
        // their non-key fields.
        setNonMFKPDMInfo(c, model);
    }


    /**
     * Applies the item ID, name and description when they are not part of the multi-field key,
     * plus the dataset description, each only if the filter allows and the value is non-empty. It
     * returns true if any field was set. A CADPDMException is logged at debug level, drops that
     * element's remaining fields, and the loop moves on to the next element.
     */
    protected boolean setNonMFKPDMInfo(OperationCollection c, ModelPropertiesCollection _inputs)
      {
          boolean result = false;
          Iterator iter = c.getIterator();
          while (iter.hasNext())
          {
              OperationElement e = (OperationElement)iter.next();
              Properties props = _inputs.getModelProperties(e.getCADIdentifier());
              if (props != null)
              {
                  SOAInfo info = (SOAInfo)e.getPDMInfo();
                  PDMOperationHandler oh = ServiceManagerHolder.get().getPDMOperationHandler();
                  SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition)oh.getSaveActionFilter(e);
                  try
                  {
                      SOAAttributeName pdmName = new SOAAttributeName(KEY_ITEM_ID);
                      String itemID = props.getProperty(KEY_ITEM_ID);
                      // This is the counterpart of the key-attribute test in the per-element
                      // setPDMInfo, so each field is applied by exactly one of the two methods.
                      if (!ObjectUtil.isEmpty(itemID) && !SOAAttributeHelper.isMFKAttribute(e, pdmName))
                      {
                          if (filter.evaluate(e,pdmName))
                          {
                              String oldItemID = SOAItemHelper.getExistingItemID(e);
                              if (ObjectUtil.isEmpty(oldItemID) || !oldItemID.equalsIgnoreCase(itemID))
                              {
                                  itemID = setItemID(info,itemID);
                                  result = true;
                              }
                          }
                      }
                      String itemName = props.getProperty(KEY_ITEM_NAME);
                      pdmName = new SOAAttributeName(KEY_ITEM_NAME);
                      if (!ObjectUtil.isEmpty(itemName) && !SOAAttributeHelper.isMFKAttribute(e, pdmName))
                      {
                          if (filter.evaluate(e,pdmName))
                          {
                              String oldItemName = SOAItemHelper.getName(e);
                              if (ObjectUtil.isEmpty(oldItemName) || !oldItemName.equalsIgnoreCase(itemName))
                              {
                                  itemName = SOADatasetHelper.truncateName(itemName);
                                  info.setItemName(itemName,null);
                                  result = true;
                              }
                          }
                      }
                      String itemDesc = props.getProperty(KEY_ITEM_DESC);
                      pdmName = new SOAAttributeName(KEY_ITEM_DESC);
                      if (!ObjectUtil.isEmpty(itemDesc) && !SOAAttributeHelper.isMFKAttribute(e, pdmName))
                      {
                          if (filter.evaluate(e,pdmName))
                          {
                              String oldItemDesc = SOAItemHelper.getItemDescription(e);
                              if (ObjectUtil.isEmpty(oldItemDesc) || !oldItemDesc.equalsIgnoreCase(itemDesc))
                              {
                                  info.setItemDsc(itemDesc,null);
                                  result = true;
                              }
                          }
                      }

                      String datasetDesc = props.getProperty(KEY_DATASET_DESC);
                      pdmName = new SOAAttributeName(KEY_DATASET_DESC);
                      // The dataset description is set whenever present and allowed, without
                      // comparing it to the current value.
                      if (!ObjectUtil.isEmpty(datasetDesc))
                      {
                          if (filter.evaluate(e,pdmName))
                          {
                              info.setDatasetDsc(datasetDesc, null);
                              result = true;
                          }
                      }
                  }
                  catch (CADPDMException ex)
                  {
                      LogHolder.debug(ex);
                  }
              }
          }
          return result;
      }

    @Override
    public void setNewModelName(OperationCollection c, ModelPropertiesCollection inputs) throws CADPDMException {
        // The base mediator never renames models.
        return;
    }


    /**
     * The item type must appear exactly, case-sensitively, among the allowed item types from the
     * SOA type manager. Otherwise the user sees an error naming the type and ReportedException is
     * thrown.
     */
    private void validateItemType(String itemType) throws ReportedException
    {
        ServiceManager sm =  ServiceManagerHolder.get();
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        SOATypeManager stm = ssm.getSOATypeManager();
        String[] allAvailableTypes = stm.getAllowedItemTypes();
        Collection<String> allAvailableItemTypesCol =  ObjectUtil.asList(allAvailableTypes);
        if (!allAvailableItemTypesCol.contains(itemType))
        {
            String errString = sm.getResourceBundle().getString(MSG_INVALID_ITEMTYPE_INST_FILE);
            String errMsg = StringUtil.replace(errString,  new Object []{itemType});
            sm.getAlertHandler().confirmMessage(AlertHandler.ERROR, errMsg, null,
                                new String[] {LBL_BTN_OK});
            throw new ReportedException();
        }
    }
}
