package com.solneno.cadpdm.pe;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.solneno.cadpdm.AbsoluteTransformationMatrixHolder;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADStructureSyncChildOcc;
import com.solneno.cadpdm.CADStructureSyncCollection;
import com.solneno.cadpdm.CADStructureSyncOccResult;
import com.solneno.cadpdm.CADStructureSyncParentData;
import com.solneno.cadpdm.CADUnits;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TransformationMatrix;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.PerformanceTime;
import com.solneno.util.ThreeState;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PEOperationHandlerImpl
    implements PEOperationHandler
{

    /**
     * Walks the assembly structure depth-first and maps every nested assembly occurrence to its
     * operation element. Keys are occurrence ID paths joined with "~"; for example, parent path
     * "12" and occurrence "40" give "12~40". Only children that are assembly components with an
     * occurrence identifier and an element in the collection are recorded and descended into.
     */
    private void populateFeatureIdPathToElementsMap(OperationElement element, String featIdPath,
            HashMap featIdPathToElems)  throws CADPDMException
    {
        OperationCollection c = element.getOperationCollection();
        CADRelation[] cadRels = element.getRelations();

        for (int i = 0; i < cadRels.length; i++)
        {
            CADOccIdentifier cadOccId = cadRels[i].getCADOccIdentifier();
            CADIdentifier cadId = cadRels[i].getChild();
            if (cadOccId != null && (PEModelHelper.isAssembly(cadId)) && cadRels[i].isAssemblyComponent() == true)
            {
                String cadRelfeatIdPath = cadOccId.toString();
                String fullFeatIdPath = "";
                // A null featIdPath marks the top level, so the path starts with this occurrence
                // alone and has no leading separator.
                if (featIdPath != null)
                    fullFeatIdPath = featIdPath + "~" + cadRelfeatIdPath;
                else
                    fullFeatIdPath = cadRelfeatIdPath;

                OperationElement elem = c.get(cadId);
                // Children without an operation element are neither mapped nor descended into, so
                // their subassemblies are left out as well.
                if (elem != null)
                {
                    featIdPathToElems.put(fullFeatIdPath, elem);
                    populateFeatureIdPathToElementsMap(elem, fullFeatIdPath, featIdPathToElems);
                }
                
            }
        }
    }

    /**
     * For an assembly with an ALF subtype, collects absolute matrices of the component paths that
     * need flexible transformations, scaled by the element's units-per-reference-unit factor,
     * which defaults to 1.0 when there are no units. An entry keyed by featureIdPath is stored
     * only if at least one matrix was added.
     */
    private void createAndUpdateAbsoluteTransMatrixHolders(OperationElement element, String featureIdPath, HashMap featIdPathToAbsTransMatrixHolder, PEConstraintCollector constraintCollector) throws CADPDMException
    {
        double transformFactor = 1.0;
        
        CADUnits cadUnits = element.getCADUnits();
        if(cadUnits != null)
            transformFactor = cadUnits.getUnitsPerReferenceUnit();

        if ((PEModelHelper.isAssembly(element) == true) && (PESubType.assemblyHasAlf(element)))
        {
            AbsoluteTransformationMatrixHolder absTransMatrixHolder = null;
            Assembly assembly = (Assembly) ((PEOperationElement) element).getModel();

            // Get flexible components
            Collection childMdlPaths = new ArrayList();
            PEFlexibilityHelper.getPathsThatNeedFlexibleTransformations(element, childMdlPaths, constraintCollector);
            Iterator childMdlPathsIter = childMdlPaths.iterator();
            while (childMdlPathsIter.hasNext())
            {
                String[] childMdlPath = (String[]) (String[]) childMdlPathsIter.next();
                // Empty paths are skipped. A path also needs a target relation with its own
                // relative matrix before its absolute matrix is taken from the session assembly.
                if (childMdlPath.length > 0)
                {
                    CADRelation childCadRel = PESimplifiedRepHelper.getTargetCADRelation((OperationElement) element,
                            childMdlPath);
                    if (childCadRel != null)
                    {
                        TransformationMatrix relTransMatrix = childCadRel.getMatrix();
                        if (relTransMatrix != null)
                        {
                            TransformationMatrix absTransMatrix = PEModelHelper.getMatrix(assembly, childMdlPath);
                            if (absTransMatrix != null)
                            {
                                // The holder is created lazily, so an assembly with no usable
                                // matrices adds no map entry.
                                if (absTransMatrixHolder == null)
                                {
                                    absTransMatrixHolder = new AbsoluteTransformationMatrixHolder();
                                }
                                double[] absTransMatrixArr = TransformationMatrix.wrapMatrixTodouble(absTransMatrix, transformFactor);
                                if (absTransMatrixArr != null)
                                {
                                    LogHolder.log(99, "Absolute Change: ", element, " for ", childMdlPath,
                                            " Matrix: ", absTransMatrixArr);
                                    absTransMatrixHolder.addAbsoluteTransformationMatrix(childMdlPath, absTransMatrixArr);
                                }
                            }
                        }
                    }
                }
            }
            if (absTransMatrixHolder != null)
            {
                featIdPathToAbsTransMatrixHolder.put(featureIdPath, absTransMatrixHolder);
            }
        }

    }

    /**
     * Returns the identifiers of the models that open reported as brought into session. Open
     * failures are only logged, and those models are left out of the returned set.
     */
    @Override
    public Collection openModelsInBackground(OperationCollection c, Collection modelsToOpen)
    {
        Collection openedAssemblies = new HashSet();
        Iterator iter = modelsToOpen.iterator();
        while (iter.hasNext())
        {
            CADIdentifier elemCADID = (CADIdentifier) iter.next();
            // The element is taken from the collection without a null check before it is passed to
            // open.
            OperationElement elem = (OperationElement) c.get(elemCADID);
            try
            {
                if (open(elem, false))
                {
                    openedAssemblies.add(elemCADID);
                    LogHolder.debug("Model", elem, "is brought into session.");
                }
            }
            catch (CADPDMException e)
            {
                LogHolder.debug(e);
            }
        }
        return openedAssemblies;
    }

    @Override
    public List<CADStructureSyncOccResult> structureSyncInCAD(CADStructureSyncCollection syncDataCollection, String workFolder, List<CADIdentifier> rootModels, boolean skipRemoveExcludeFromBOM, boolean rebuildEnabled)
    throws CADPDMException
    {
        LogHolder.entering("PEOperationHandler.structureSyncInCAD");

        boolean result = false;
        PerformanceTime structureSyncTime = new PerformanceTime();

        ServiceManager sm = ServiceManagerHolder.get();
        Config cfg = sm.getConfig();

        boolean excludePreserveBOMLineAction = cfg.getCheckoutBOMSyncExcludePreserveAction();

        PerformanceTime dataTime = new PerformanceTime();
        StatusInfo info = new StatusInfo();
        List<CADStructureSyncOccResult> resultData = new ArrayList<CADStructureSyncOccResult>();
        
        // If the command manager cannot be built because a file is missing, it stays null and no
        // XML is built or sent. The method then returns an empty result list without raising an
        // error.
        PEToolkitCommandManager peToolkitCommandManager = null;
        try
        {
            peToolkitCommandManager = new PEToolkitCommandManager();
        }
        catch (FileNotFoundException e)
        {
        }

        boolean foundOneSyncCall = false;
        boolean createdXMLData = false;
        
        if (peToolkitCommandManager != null)
        {
            Document doc = null;

            try
            {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder;
                docBuilder = dbf.newDocumentBuilder();
                doc = docBuilder.newDocument();
                
                Element nodeStructureSync = doc.createElement("StructureSyncCmd");
                nodeStructureSync.setAttribute("workFolder", workFolder);
                // Booleans are written as "1" or "0".
                nodeStructureSync.setAttribute("skipRemoveExcludeFromBOM", skipRemoveExcludeFromBOM ? "1" : "0");
                nodeStructureSync.setAttribute("skipPreserveResponse", excludePreserveBOMLineAction ? "1" : "0");
                doc.appendChild(nodeStructureSync);

                // RootModelData is written only when rootModels is non-empty, and one CadIdData is
                // written per root model, in list order.
                if (!ObjectUtil.isEmpty(rootModels))
                {
                    Element nodeRootModel = doc.createElement("RootModelData");
                    for (CADIdentifier rootModel : rootModels)
                    {
                        appendCadIdData(doc, nodeRootModel, rootModel);
                    }
                    nodeStructureSync.appendChild(nodeRootModel);
                }
                
                for(CADStructureSyncParentData parentData : syncDataCollection)
                {
                    Element nodeStructureSyncParentData = doc.createElement("StructureSyncParentData");
                    
                    String syncActionStr = "";
                    switch(parentData.getCADSyncAction())
                    {
                    case STRUCTURE_AND_OCC_ATTRIBUTES:
                        syncActionStr = "STRUCTURE_AND_OCC_ATTRIBUTES";
                        break;
                    case OCC_ATTRIBUTES_ONLY:
                        syncActionStr = "OCC_ATTRIBUTES_ONLY";
                        break;
                    case STRUCTURE_ONLY:
                        syncActionStr = "STRUCTURE_ONLY";
                        break;
                    case NO_SYNC:
                        syncActionStr = "NO_SYNC";
                        break;
                    default:
                        throw new CADPDMException("Unknown CADSyncAction: " + parentData.getCADSyncAction().toString());
                    }

                    //If the action is NO_SYNC we don't need to send anything to Creo
                    if(!syncActionStr.equalsIgnoreCase("NO_SYNC"))
                    {
                        createdXMLData = true;
                        
                        nodeStructureSyncParentData.setAttribute("syncAction", syncActionStr);

                        String syncDeleteActionTypeStr = null;
                        switch(parentData.getDeleteActionType())
                        {
                        case DELETE_AS_SUPPRESS:
                            syncDeleteActionTypeStr = "DELETE_AS_SUPPRESS";
                            break;
                        case DELETE_AS_DELETE:
                            syncDeleteActionTypeStr = "DELETE_AS_DELETE";
                            break;
                        case DELETE_AS_HIDE:
                            syncDeleteActionTypeStr = "DELETE_AS_HIDE";
                            break;
                        default:
                            break;
                        }
                        // A delete action type not listed above leaves the value null, and it is
                        // set as the attribute value unchanged.
                        nodeStructureSyncParentData.setAttribute("syncDeleteAction", syncDeleteActionTypeStr);
                        
                        appendCadIdData(doc, nodeStructureSyncParentData, parentData.getParentIdentifier());
                        
                        for(CADStructureSyncChildOcc childOcc : parentData.getChildOccurrences())
                        {
                            Element nodeStructureSyncChildOcc = doc.createElement("ChildOcc");

                            String persistentID = "";
                            if(childOcc.getChildOccIdentifier() != null)
                            {
                                // The cast assumes every child occurrence identifier is a
                                // PEOccIdentifier. A child without one gets an empty persistentId.
                                persistentID = ((PEOccIdentifier) childOcc.getChildOccIdentifier()).toString();
                            }
                            nodeStructureSyncChildOcc.setAttribute("persistentId", persistentID == null ? "" : persistentID);
                            
                            String matrixString = null;
                            // For OCC_ATTRIBUTES_ONLY the matrix is never read, so the attribute
                            // is an empty string. A missing matrix for the other actions also
                            // gives an empty string.
                            if(!syncActionStr.equalsIgnoreCase("OCC_ATTRIBUTES_ONLY"))
                            {
                                TransformationMatrix matrix = childOcc.getTransformationMatrix();
                                if(matrix != null)
                                    matrixString = matrix.getMatrixString(" ");
                            }
                            nodeStructureSyncChildOcc.setAttribute("matrix", matrixString == null ? "" :  matrixString);
                            
                            nodeStructureSyncChildOcc.setAttribute("isSuppressed", childOcc.isSuppressed() ? "1" : "0");
                            nodeStructureSyncChildOcc.setAttribute("skipAddOrReplaceOccurrence", childOcc.isSkipAddOrReplaceOccurrence() ? "1" : "0");

                            Iterator <String> iter = childOcc.getOccurrenceAttributeNames();
                            while(iter.hasNext())
                            {
                                String occurenceAttrName = iter.next();
                                // Empty attribute names are skipped. An invalid non-empty name
                                // stops the whole build, while an empty value is only skipped.
                                if(ObjectUtil.isEmpty(occurenceAttrName))
                                    continue;
   
                                PEAttributeName attributeName = new PEAttributeName(occurenceAttrName);
                                if (attributeName.isValidBOMAttributeName())
                                {
                                    String occurrenceAttrValue = childOcc.getOccurrenceAttributeValue(occurenceAttrName);
                                    if (!ObjectUtil.isEmpty(occurrenceAttrValue))
                                    {
                                        appendAttributeData(doc, nodeStructureSyncChildOcc, occurenceAttrName, occurrenceAttrValue, "String", "0");
                                    }
                                }
                                else
                                {
                                    throw new ConfigurationException("Not valid Creo attribute name "+attributeName.getName());
                                }
                            }

                            nodeStructureSyncParentData.appendChild(nodeStructureSyncChildOcc);
                            // The parent node is appended once per child occurrence and again
                            // after the loop; a DOM node that already has this parent is moved to
                            // the end rather than duplicated, so it appears once, after earlier
                            // parents.
                            nodeStructureSync.appendChild(nodeStructureSyncParentData);
                   
                            // The child's CadIdData is appended after its AttributeData elements,
                            // so in the XML it follows the attributes.
                            appendCadIdData(doc, nodeStructureSyncChildOcc, childOcc.getChildIdentifier());
                        }
                        nodeStructureSync.appendChild(nodeStructureSyncParentData);
                    }
                }
            }
            catch (Exception e)
            {
                // Every failure while building the document is wrapped here, including the
                // ConfigurationException for an invalid attribute name and the exception for an
                // unknown sync action.
                throw new CADPDMException("Could not generate XML: " , e);
            }
            
            dataTime.setEndTime();
            LogHolder.log(99, "StructureSync: Data Time: " + dataTime.getTotalTimeInMilliSeconds());

            // The command is sent only if at least one parent had an action other than NO_SYNC. If
            // every parent is NO_SYNC, or the collection is empty, nothing is sent and the result
            // list stays empty.
            if (createdXMLData == true)
            {
                PerformanceTime sendTime = new PerformanceTime();
                
                peToolkitCommandManager.sendCmd(doc);
                
                sendTime.setEndTime();
                LogHolder.log(99, "StructureSync: Send Time: " + sendTime.getTotalTimeInMilliSeconds());
                
                PerformanceTime receiveTime = new PerformanceTime();
                
                // The response parser fills resultData in place, and that list is what this method
                // returns. The boolean it returns is overwritten below.
                result = peToolkitCommandManager.readStructureSyncResponse(info, resultData );
                
                receiveTime.setEndTime();
                LogHolder.log(99, "StructureSync: Response parsing Time: " + receiveTime.getTotalTimeInMilliSeconds());
                
                // A failure reported by the response becomes a CADException carrying the error
                // details. Result entries read before the failure are not returned.
                if (!(info.isSuccess()))
                {
                    LogHolder.debug("Error returned from iticreo.dll in StructureSyncResponse");
                    LogHolder.debug(info.getError(), info.getErrorDetails());
                    throw new CADException(info.getErrorDetails(), CADException.CADExceptionMsgPrefix.CAD_ERROR); 
                }
                
                result = true;
           }
           else
           {
         	   result = true;
           }
        }
      
        structureSyncTime.setEndTime();
        LogHolder.log(99, "StructureSync: Total Time: " + structureSyncTime.getTotalTimeInMilliSeconds());

        return resultData;
    }

    /**
     * Writes one CadIdData element under the given parent. For foreign IDs the model type is the
     * upper-cased foreign file extension, except UGMASTER, which is written unchanged. Native IDs
     * use the CAD type string as is.
     */
    protected static void appendCadIdData(Document doc, Element nodeParentData, CADIdentifier id)
    {
        CADIdentifierCreoTypeConvertor convertor = PEServiceManagerHolder.get().getCADIdCreoTypeConvertor();

        PEIdentifier peid = (PEIdentifier) PDMIdentifierAdapter.unwrap(id);

        Element cadIdData = doc.createElement("CadIdData");
        cadIdData.setAttribute("modelName", peid.getCADName());
        
        // if the ID is foreign, write its foreign file extension as the model type
        if(peid.isForeign())
        {
            // UGMASTER is passed through as is
            if(peid.getCADType().getString().equalsIgnoreCase("UGMASTER"))
            {
                cadIdData.setAttribute("modelType", "UGMASTER");
            }
            else
            {
                cadIdData.setAttribute("modelType", convertor.toForeignFileExtension(peid.getCADType().getString()).toUpperCase());
            }
        }
        else
        {
            cadIdData.setAttribute("modelType", peid.getCADType().getString());
        }
        cadIdData.setAttribute("modelContainer", peid.getContainerName());
        nodeParentData.appendChild(cadIdData);
    }

    protected void appendAttributeData(Document doc, Element nodeParentData, String attributeName, String attributeValue, String attributeType, String attributeIgnore)
    {
        Element attributeData = doc.createElement("AttributeData");
        attributeData.setAttribute("name", attributeName);
        attributeData.setAttribute("value", attributeValue);
        attributeData.setAttribute("type", attributeType);
        attributeData.setAttribute("ignore", attributeIgnore);
        nodeParentData.appendChild(attributeData);
    }
    
    /**
     * Sets the InCAD state from whether the element's CAD file is in session. Elements without a
     * CAD file keep their current state.
     */
    @Override
    public void updateIsInCADFlag(Collection opElements)
    {
        LogHolder.entering("PEOperationHandlerImpl.updateIsInCADFlag");
        
        InSessionFiles inSessionFiles = PEServiceManagerHolder.get().getInSessionFiles();
        Iterator iter = opElements.iterator();
        while (iter.hasNext())
        { 
            OperationElement elem = (OperationElement)iter.next();
            PECADFile file = (PECADFile)elem.getCADFile();
            if(file != null)
            {
                if(inSessionFiles.isCadFileInSession(file) )
                    elem.setInCAD(ThreeState.TRUE);
                else
                    elem.setInCAD(ThreeState.FALSE);
            }
        }
        LogHolder.exiting("PEOperationHandlerImpl.updateIsInCADFlag");
    }
    
}
