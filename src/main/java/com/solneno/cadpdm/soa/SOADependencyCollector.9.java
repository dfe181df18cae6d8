package com.solneno.cadpdm.soa;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AccessRestrictedModelsInfo;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

public class SOADependencyCollector implements InterruptibleOperation, InterruptibleOperationHelper.HierarchicalTraversalOperation
{
    protected static SOAElementCollector _ec = null;


    /**
     * Static lists are shared by every collector instance, so elements gathered here stay until
     * alertForAccessRestrictionOnCheckOut clears them.
     */
    private static Collection _exportFailedElems = new ArrayList(); //it contains failed elements for which dataset is missing
    private static ArrayList _exportFailedElemsParents = new ArrayList();

    /** Flag to check whether ambiguous relation is present */
    private static boolean _ambiguous = false;

    /** Used for corresponding Drawing and check out model, stores drawing as a key and check out model as a value*/
    private static HashMap _drawingDSModels = new HashMap();

    /**
     * Static cache of relations keyed by CAD identifier; it lasts across operations until
     * clearCachedGRMRelationsMap is called.
     */
    private static HashMap<CADIdentifier, ArrayList<CADIdentifier>> _cachedGRMRelationsMap = new HashMap<CADIdentifier, ArrayList<CADIdentifier>>();

    public static void clearCachedGRMRelationsMap()
    {
        _cachedGRMRelationsMap.clear();
    }

    //This method is used to show the properties of Missing models only
    public static DetailMessageData getExportFailedElemDetails(Collection exportFailElems, boolean isGUI) throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();

        String itemId = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnItemID");
        String revisionId = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnRevID");
        String objName = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnItemName");
        String objType = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnItemType");
        String objDesc = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnDesc");
        String owningUser = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnOwningUser");
        String owningGrp = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnOwningGrp");
        String releaseStatus = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnReleaseStatus");

        String[] columnHeadersName =
        {
                itemId, revisionId, objName, objType, objDesc, owningUser, owningGrp , releaseStatus
        };

        DetailMessageData messageData = new DetailMessageData("", columnHeadersName);
        // The count in the summary message is the size of the whole collection, including elements
        // that end up with no table row.
        int size = exportFailElems.size();
        String sizeStr=Integer.toString(size);

        boolean allNullElems = true;

        if (size > 0)
        {

            StringBuffer details = new StringBuffer();

            Iterator iter = exportFailElems.iterator();
            Object data = null;
            String[] props =
                    {
                            "item_id","item_revision_id","object_name","object_type","object_desc",
                            "owning_user","owning_group" , "release_status_list"
                    };
            int propsLen = props.length;
            // A single-slot array is reused for every element because the load helper takes an
            // array of model objects.
            ModelObject[] mo = new ModelObject[1];

            while (iter.hasNext())
            {
                data = iter.next();
                String[] propsValues = new String[propsLen];


                // A null element still gets a row, with every column set to the unknown text, so
                // the table stays the same length as the count.
                if (data != null)
                {
                    if (data instanceof Item || data instanceof ItemRevision)
                    {
                        if (data instanceof ItemRevision)
                        {
                            try{
                                // The shared props array is changed in place. Slot 0 holds
                                // item_revision_id only while the revision is loaded, then goes
                                // back to item_id so the loop below reads the item id.
                                mo[0] = (ItemRevision)data;

                                props[0]= "item_revision_id";
                                SOABOMHelper.loadObject(mo, props);

                                props[0]= "item_id";
                                // loads the name of the parts missing
                                for (int i = 0; i < propsLen; i++)
                                {
                                    // Item id and object type come from the revision's owning
                                    // item. If get_items_tag() is null, both stay null and become
                                    // the unknown text below.
                                    if(props[i].equals("item_id") || props[i].equals("object_type") )
                                    {
                                        if (((ItemRevision)mo[0]).get_items_tag() != null)
                                        {
                                            if(props[i].equals("item_id"))
                                                propsValues[i] = ((ItemRevision)mo[0]).get_item_id();
                                            else
                                            {
                                                Item item = ((ItemRevision)mo[0]).get_items_tag();
                                                propsValues[i] = item.get_object_type();
                                            }
                                        }

                                    }
                                    else
                                        propsValues[i] = getExportFailedElemPropValue(mo[0], props[i]);

                                    // Any empty value, whether from a missing item or an unset
                                    // property, is shown as the unknown text rather than left
                                    // blank.
                                    if (ObjectUtil.isEmpty(propsValues[i]))
                                    {
                                        propsValues[i] = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.msgPropValueUnknown");
                                    }
                                }

                                messageData.addRowDataInDetailTable(propsValues);
                            }catch(NotLoadedException e)
                            {
                                LogHolder.debug(e.getLocalizedMessage());
                            }

                        }
                        else
                        {
                            mo[0] = (Item)data;
                            // obtainItemProperties also changes props[1] for a while, so props
                            // must hold item_revision_id in slot 1 when this is called.
                            propsValues = obtainItemProperties(mo[0], props);
                            messageData.addRowDataInDetailTable(propsValues);
                        }
                    }
                    else if (data instanceof BOMLine)
                    {
                        // A BOM line with no item adds no row. Elements of any other type are
                        // skipped in the same way.
                        mo[0] = SOABOMHelper.getItem((BOMLine)data);
                        if (mo[0] != null)
                        {
                            propsValues = obtainItemProperties(mo[0], props);
                            messageData.addRowDataInDetailTable(propsValues);
                        }
                    }
                }

                else
                {
                    for (int i = 0; i < propsLen; i++)
                        propsValues[i] = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.msgPropValueUnknown");
                    messageData.addRowDataInDetailTable(propsValues);
                }
            }

            details.append(StringUtil.replace(rb,"com.solneno.cadpdm.soa.SOADependencyCollector.msgElemExportFailed",
                    new String[]{sizeStr}));
            messageData.setDetailTextMessage(details.toString());
        }
        return messageData;
    }

    /**
     * Loads and returns the given item's property values for the given property names;
     * the revision id and empty values are reported as unknown.
     */
    private static String[] obtainItemProperties(ModelObject item,
                                                 String[] props)
    {
        int propsLen = props.length;
        String[] propsValues = new String[propsLen];
        ModelObject[] models = new ModelObject[1];
        models[0] = item;
        // Slot 1 is item_id only for the load call, then goes back to item_revision_id. An item
        // has no revision id, so that column is never read and always shows as unknown. The
        // caller's array is changed during this call.
        props[1] = "item_id";
        SOABOMHelper.loadObject(models, props);
        props[1] = "item_revision_id";

        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

        for (int i = 0; i < propsLen; i++)
        {
            if (!props[i].equals("item_revision_id"))
            {
                try
                {
                    // A NotLoadedException leaves this value null, and the empty check below turns
                    // it into the unknown text.
                    propsValues[i] = getExportFailedElemPropValue(item, props[i]);
                }
                catch (NotLoadedException e)
                {
                    LogHolder.debug(e.getLocalizedMessage());
                }
            }
            if (ObjectUtil.isEmpty(propsValues[i]))
            {
                propsValues[i] = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.msgPropValueUnknown");
            }
        }
        return propsValues;
    }


    /**
     * This method finds if a model has ambiguous imports.
     */
    public static boolean findAmbiguousChildren(ModelObject[] datasets) throws CADPDMException
    {
        // Example: [ProAsm, ProAsm] gives true, [ProAsm, ProPrt] gives true, [ProPrt, ProPrt]
        // gives false, and other dataset types are ignored. Every element must be a Dataset or the
        // cast fails.
        ArrayList dsTypes = new ArrayList();
        boolean result = false;
        for(int i=0; i<datasets.length; i++)
        {
            String dsTypeStr = SOADatasetHelper.getDatasetTypeString((Dataset)datasets[i]);
            if(dsTypeStr.equalsIgnoreCase("ProAsm"))
            {
                // A second assembly dataset is ambiguous by itself. Later ProAsm entries are not
                // added again once one is present.
                if(dsTypes.contains("ProAsm"))
                {
                    result = true;
                }
                else
                    dsTypes.add("ProAsm");
            }
            else if(dsTypeStr.equalsIgnoreCase("ProPrt"))
            {
                dsTypes.add("ProPrt");
            }
        }

        // One assembly together with any part dataset is also ambiguous.
        if(result==false && dsTypes.contains("ProAsm") && dsTypes.contains("ProPrt"))
        {
            result = true;
        }

        return result;
    }

    public static boolean isAmbiguousRelation()
    {
        return _ambiguous;
    }


    private static boolean isDrawingforSomeModel(OperationElement elem)
            throws CADPDMException
    {
        boolean result = false;
        Dataset ds = SOADatasetHelper.getExistingDataset(elem);
        // True only when the drawing's dataset is a key here and its set of models is not empty. A
        // key mapped to an empty set counts as false.
        if(_drawingDSModels.containsKey(ds))
        {
            HashSet drawingDependentModel = (HashSet)_drawingDSModels.get(ds);
            if ( !ObjectUtil.isEmpty(drawingDependentModel) )
                result = true;
        }
        return result;
    }

    public static void alertForAccessRestrictionOnCheckOut(Approval required)
    {
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        ResourceBundle rb = sm.getResourceBundle();

        // The alert is shown when no approval is given or when the approval asks for a prompt.
        // Otherwise nothing is reported and nothing is cleared.
        boolean sowAlert = required==null;
        if(!sowAlert)
        {
            sowAlert = required.isPrompt();
        }

        if(sowAlert)
        {
            try
            {
                // This must run before the lists are read, so access-restricted children and their
                // parents appear in the same report as the failed exports.
                copyAccessRestrictedModelsToExportFailedMaps(); //This is to handle the export failed 'models' which are not exported,
                // but still not failing at the time of exporting BOMLINE
                ArrayList notExportedElemsParents = getExportFailedElemsParents();
                Collection notExportedElems = getExportFailedElems(); //it contains failed elements for which dataset is missing
                int exportFailSize = notExportedElems.size();
                HashMap notExportedElemsMap = getExportFailedElemsMap();
                int notExportedElemsMapSize = notExportedElemsMap.size();

                String exportFail = Integer.toString(exportFailSize);
                String exportFailDataset=Integer.toString(notExportedElemsMapSize);


                // The dialog is built only if something failed, either in the export list or in
                // the failed-dataset map.
                if ((exportFailSize > 0 || notExportedElemsMapSize > 0))
                {
                	String objectColumn = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblObjectColumn");
                    String[] columnHeadersName =
                            {
                                    objectColumn,
                                    rb.getString("com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel")
                            };
                    DetailMessageData parentDetailsMsg = new DetailMessageData("com.solneno.cadpdm.soa.SOADependencyCollector.msgMissingModelsParentsDetails", columnHeadersName);
                    for (int idx=0;idx<notExportedElemsParents.size();idx++)
                    {
                        OperationElement parent = (OperationElement)notExportedElemsParents.get(idx);
                        if (parent != null)
                        {
                        	String displayName = parent.toPDMDisplayString();
                            String mdlName = parent.getCADIdentifier().getCADName();
                            parentDetailsMsg.addRowDataInDetailTable(new String[]{displayName, mdlName});
                        }
                    }

                    ArrayList<DetailMessageData> detailMsgDialogData = new ArrayList<DetailMessageData>();

                    ArrayList exportFailedElems = new ArrayList();

                    //To handle models contained on an access restricted file
                    if (notExportedElemsMapSize > 0)
                    {
                        // The list built from the map comes first. Exported failures are then
                        // added, skipping any already present, so one object is listed once.
                        exportFailedElems = SOABOMHelper.getExportFailedElementsFromBOM(notExportedElemsMap);
                    }

                    //Section 1: Combined Section for both failed models & models access restricted contained models.
                    // notExportedElems refers to all the models detected missing from the DataSet
                    if (!ObjectUtil.isEmpty(exportFailedElems))
                    {
                        // To combine all the missing models which refers to both failed models & models access restricted contained models.
                        Iterator iter = notExportedElems.iterator();
                        while (iter.hasNext())
                        {
                            Object obj = iter.next();
                            if(!exportFailedElems.contains(obj))
                                exportFailedElems.add(obj);
                        }
                    }
                    else
                    {
                        //Handles only the models detected by exporter as failed.
                        exportFailedElems.addAll(notExportedElems);
                    }

                    //Adds the failed models details
                    detailMsgDialogData.add(getExportFailedElemDetails(exportFailedElems, true));
                    //Adds the missing models parent details
                    detailMsgDialogData.add(parentDetailsMsg);

                    // This is the primary alert message .
                    String msg = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.msgbomlineExportFailed");
                    // The primary message is the BOM line export failure text followed by the
                    // missing-models text on a new line.
                    msg = msg.concat("\n").concat(rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.msgMissingModels"));

                    if (detailMsgDialogData.size() > 0)
                    {
                        DetailMessageData dtlContactAdmin =new DetailMessageData("com.solneno.cadpdm.soa.SOADependencyCollector.msgMissingModelsRevContAdminDetails",null);
                        detailMsgDialogData.add(dtlContactAdmin);

                        ah.alert(1, msg,  detailMsgDialogData);
                    }
                }

                // The failed elements, the failed-dataset map and the access-restriction info are
                // cleared whether or not an alert was raised, so the next operation starts empty.
                // The parents list is not cleared here.
                notExportedElems.clear();
                getExportFailedElemsMap().clear();
                StructureInformationHelper.getAccessRestrictedModelsInfo().clear();
            }
            catch (CADPDMException e)
            {
                // Failures while building the report are only logged. The user sees no alert and
                // the clearing above is skipped.
                LogHolder.debug("Exception while getting details of export failed models.");
            }
        }
    }

    private Collection collectModelsForDrawingDependency()
    {
        HashSet result = new HashSet();

        Collection masterElems = new ArrayList();
        Collection processedParentElems = new HashSet();

        CheckOutCollection c = ((CheckOutCollection)_ec.getOperationCollection());

        List parentElems = ObjectUtil.asList(c.toArrayRootOnly());

        // If the view types cannot be read, this stays empty. Every parent type then counts as not
        // allowed in the BOM, and all non-master children are followed.
        CADType[] bomCADTypes = new CADType[0];
        try
        {
            bomCADTypes = SOAServiceManagerHolder.get().getSOATypeMap().getViewCADTypes();
        }
        catch (CADPDMException e)
        {
            LogHolder.log(3, e);
        }
        List bomCADTypesList = ObjectUtil.asList(bomCADTypes);

        // Breadth-first walk from the root elements. Each pass handles one level and builds the
        // next from children not yet seen.
        while(parentElems.size() > 0)
        {
            // Marking a level as processed before expanding it stops cycles and repeated visits,
            // so the loop ends once no new child turns up.
            processedParentElems.addAll(parentElems);

            Iterator iter = parentElems.iterator();
            List newParents = new ArrayList();

            while(iter.hasNext())
            {
                OperationElement elem = (OperationElement)iter.next();

                CADRelation[] relations = elem.getRelations();
                result.add(elem);

                // Children of a parent whose type cannot appear in a BOM are always followed.
                // Otherwise only relations required in the BOM are followed.
                boolean isParentTypeNotAllowedInBOM = !bomCADTypesList.contains(elem.getCADIdentifier().getCADType());

                for (int i = 0; i < relations.length; i++)
                {
                    CADIdentifier childCADId = relations[i].getChild();
                    // Relations to children that are not in the checkout collection are ignored.
                    OperationElement childElem = c.get(childCADId);

                    if (childElem != null)
                    {
                        boolean isMaster = relations[i].isMaster();

                        // A master relation adds all masters of the parent, collected separately
                        // and merged at the end. The master child is not walked further through
                        // this branch.
                        if (isMaster)
                        {
                            masterElems.addAll(c.getAllMasters(elem));
                        }
                        else if(!processedParentElems.contains(childElem) &&
                                !newParents.contains(childElem) &&
                                (isParentTypeNotAllowedInBOM ||
                                        RelationType.isRequiredInBOM(relations[i].getRelationCode())))
                        {
                            newParents.add(childElem);
                        }
                    }
                }
            }

            parentElems = newParents;
        }

        // The result is a set, so masters that were also reached as parents appear only once.
        result.addAll(masterElems);
        return result;
    }

    /**
     * This method copies the missing models & models access restricted details to export failed maps
     * to give a common output to the user
     */
    private static void copyAccessRestrictedModelsToExportFailedMaps()
    {
        AccessRestrictedModelsInfo accessRestrictedModelsInfo = StructureInformationHelper.getAccessRestrictedModelsInfo();

        if (accessRestrictedModelsInfo != null)
        {
            //Retrieves all the parents having access restricted models details
            Set<OperationElement> parents = accessRestrictedModelsInfo.getParentsOfAllAccessRestrictedChilds();
            if(parents != null)
            {
                HashSet exportFailedElemsParentCADIds = new HashSet();
                // The check below matches against the identifiers of parents that are already
                // recorded, so each parent is added only once.
                for (int i=0; i< _exportFailedElemsParents.size(); i++)
                {
                    OperationElement elem = (OperationElement)_exportFailedElemsParents.get(i);
                    exportFailedElemsParentCADIds.add(elem.getCADIdentifier());
                }
                Iterator iter = parents.iterator();
                while (iter.hasNext())
                {
                    OperationElement parentElem = (OperationElement)iter.next();
                    // The identifier is unwrapped from its PDM adapter before it is compared with
                    // the recorded identifiers.
                    CADIdentifier cadID = PDMIdentifierAdapter.unwrap(parentElem.getCADIdentifier());

                    //To avoid adding duplicate parents to failed parents, we verify the existence of parents before adding details to map
                    if(!exportFailedElemsParentCADIds.contains(cadID))
                        _exportFailedElemsParents.add(parentElem);
                }

            }
            //retrieving children from models access restricted
            ArrayList<Object> childObjects = accessRestrictedModelsInfo.getAllAccessRestrictedChilds();
            if (childObjects != null)
            {
                Iterator iterator = childObjects.iterator();
                while (iterator.hasNext())
                {
                    Object childObject = iterator.next();
                    // String children have no model object. Each one adds another null entry, with
                    // no duplicate check, and is reported with unknown properties.
                    if (childObject instanceof String)
                    {
                        // A String child has no model object; it is added as null and reported with unknown properties.
                        _exportFailedElems.add(null);
                    }
                    else
                    {
                        // Model children are added only once, based on equals.
                        if(!_exportFailedElems.contains(childObject))
                            _exportFailedElems.add(childObject);
                    }
                }
            }
        }
    }

}
