package com.solneno.cadpdm.pe;
import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.AttributeCopyException;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADAttributeSyncCollection;
import com.solneno.cadpdm.CADAttributeSyncModelData;
import com.solneno.cadpdm.CADAttributeSyncResult;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.PerformanceTime;
import com.solneno.util.ProgrammerException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PEOperationHandlerImpl implements PEOperationHandler
{
  private boolean _disableStamps = false;

  @Override
  public boolean setAttributes(CADAttributeSyncCollection attributeSyncCollection)
    throws CADPDMException
  {
    boolean updated = false;
    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.setAttributes");
    ServiceManager sm = ServiceManagerHolder.get();
    PEConfig peConfig = (PEConfig)ServiceManagerHolder.get().getConfig();

    PerformanceTime performanceTime = new PerformanceTime();
    // Two paths: when JLINK-only is configured each model is updated directly through the
    // per-element setAttributes overload; otherwise one XML command covering all models is sent to
    // the toolkit process and its response is parsed.
    boolean useJLINKToUpdateAttributes = peConfig.getUpdateModelAttributeViaJLINKOnly();
    LogHolder.log(99, "AttributeSync: Teamcenter -> Model Attribute Begins: use JLINK: " + useJLINKToUpdateAttributes);
    if (useJLINKToUpdateAttributes) {
      Iterator<CADAttributeSyncModelData> iter = attributeSyncCollection.iterator();
      while (iter.hasNext()) {
        CADAttributeSyncModelData modelData = iter.next();
        OperationElement elem = modelData.getOperationElement();
        AttributeValueCollection attributeValues = modelData.getAttributeValueCollection();
        if (attributeValues != null) {
          List<CADAttributeSyncResult> attributeSyncOccResultList = new ArrayList();
          setAttributes(elem, attributeValues, attributeSyncOccResultList);
          modelData.addAttributeSyncResult(attributeSyncOccResultList);
        }
      }

      updated = attributeSyncCollection.wereAnyAttributesUpdated();
    }
    else
    {
      if (attributeSyncCollection.size() > 0) {
        PerformanceTime dataTime = new PerformanceTime();
        List<CADAttributeSyncResult> syncResultList = new ArrayList();
        boolean designated = peConfig.getPEDesignate();
        StatusInfo info = new StatusInfo();
        PEToolkitCommandManager peToolkitCommandManager = null;
        try {
          // If the toolkit command manager cannot be created because a file is missing, the
          // exception is swallowed and the whole XML path is skipped, so the method returns false
          // without updating anything.
          peToolkitCommandManager = new PEToolkitCommandManager();
        }
        catch (FileNotFoundException fnfe)
        {
        }

        boolean createdXMLData = false;
        if (peToolkitCommandManager != null) {
          Document doc = null;
          try {
            // Build the attribute sync command sent to the toolkit
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            DocumentBuilder docBuilder = dbf.newDocumentBuilder();

            doc = docBuilder.newDocument();

            org.w3c.dom.Element nodeAttributeSync = doc.createElement("AttributeSyncCmd");
            String isDesignated = "false";
            if (designated)
              isDesignated = "true";
            nodeAttributeSync.setAttribute("designated", isDesignated);
            doc.appendChild(nodeAttributeSync);

            Iterator<CADAttributeSyncModelData> iter = attributeSyncCollection.iterator();
            while (iter.hasNext()) {
              CADAttributeSyncModelData modelData = iter.next();
              OperationElement elem = modelData.getOperationElement();

              // Non-master elements with no container name inherit the CAD name of their master
              // from the operation collection, so the toolkit can resolve the model. The
              // identifier is changed in place, which persists after this call.
              CADIdentifier cadID = elem.getCADIdentifier();
              // Non-master models take the container name of their master
              if ((!elem.isMaster()) && (com.solneno.util.ObjectUtil.isEmpty(cadID.getContainerName()))) {
                OperationCollection c = elem.getOperationCollection();
                OperationElement topMasterElem = c.getMaster(elem);
                String containerName = topMasterElem.getCADIdentifier().getCADName();
                cadID.setContainerName(containerName);
              }

              AttributeValueCollection attributeValues = modelData.getAttributeValueCollection();
              if (attributeValues != null) {
                org.w3c.dom.Element nodeAttributeSyncModelData = null;
                int numAttributes = attributeValues.getSize();
                if (numAttributes > 0) {
                  nodeAttributeSyncModelData = doc.createElement("AttributeSyncModelData");
                  createdXMLData = true;
                  appendCadIdData(doc, nodeAttributeSyncModelData, cadID);

                  Iterator<AttributeValue> attributeValueIter = attributeValues.getIterator();
                  while (attributeValueIter.hasNext())
                  {
                    AttributeValue attrValue = attributeValueIter.next();
                    CADAttributeSyncResult syncResult = new CADAttributeSyncResult(attrValue);

                    PEAttributeName name = (PEAttributeName)attrValue.getCADName();
                    // The common name is not sent in the XML; it is set directly on the session
                    // model. Outside check-in it is always written and reported as result 3.
                    // During check-in it is written only when it differs from the current value,
                    // otherwise result 1 is recorded.
                    if (name.getName().equalsIgnoreCase("PTC_COMMON_NAME"))
                    {
                      String oldStr;
                      Model mdl = PEModelHelper.getModel(elem);
                      Object value = attrValue.getValue();
                      String newStr = value.toString();
                      if ((mdl != null) && (sm.getOperationType() != OperationType.CHECKIN)) {
                        mdl.SetCommonName(newStr);
                        updated = true;
                        syncResult.setResult(3);
                        syncResultList.add(syncResult);
                      } else {
                        oldStr = null;
                        if (mdl != null)
                          oldStr = mdl.GetCommonName();

                        if ((mdl != null) && ((oldStr == null) || (!oldStr.equals(newStr)))) {
                          mdl.SetCommonName(newStr);
                          syncResult.setResult(3);
                          syncResultList.add(syncResult);
                        } else {
                          syncResult.setResult(1);
                          syncResultList.add(syncResult);
                        }
                      }

                    }
                    else
                    {
                      // Any attribute other than the common name must be a parameter; a
                      // non-parameter aborts the whole batch, and the outer catch rewraps it as an
                      // XML generation failure.
                      if (!name.isParameter()) {
                        throw new AttributeCopyException("Cannot copy attribute value to " + name);
                      }

                      Object value = attrValue.getValue();
                      AttributeInfo attrInfo = attrValue.getAttributeInfo();
                      boolean useLocaleConstraint = attrInfo.isUseLocaleConstraint();
                      // With the locale constraint on, the display value replaces the raw value,
                      // so the written text follows the locale formatting.
                      if (useLocaleConstraint) {
                        value = attrValue.getDisplayValue();
                      }

                      if (value == null) {
                        syncResult.setResult(1);
                        syncResultList.add(syncResult);
                      }
                      else {
                        // Master constraint 1 limits the attribute to master models and constraint
                        // 2 limits it to non-master models; a skipped attribute is recorded with
                        // result 1 and leaves no XML entry.
                        int constraint = attrInfo.getMasterConstraint();
                        if (constraint == 1) {
                          if (!elem.isMaster()) {
                            syncResult.setResult(1);
                            syncResultList.add(syncResult);
                            continue;
                          }
                        } else if ((constraint == 2) && 
                          (elem.isMaster())) {
                          syncResult.setResult(1);
                          syncResultList.add(syncResult);
                          continue;
                        }

                        // The missing-attribute flag is "1" only when the missing action is 1;
                        // every other action sends "0".
                        String ignoreMissing = "0";
                        int missingAction = attrInfo.getMissingAttributeAction();
                        if (missingAction == 1)
                          ignoreMissing = "1";
                        String attributeType = "";
                        String valueString = "";
                        // Values are typed for the toolkit. Booleans go as "1" or "0", Doubles
                        // through Double.toString (for example 2.5 becomes "2.5"), and any other
                        // type goes as a String joined with commas.
                        if ((value instanceof String))
                        {
                          attributeType = "String";
                          valueString = (String)value;
                        } else if ((value instanceof Integer))
                        {
                          attributeType = "Integer";
                          valueString = Integer.toString(((Integer)value).intValue());
                        } else if ((value instanceof Double))
                        {
                          attributeType = "Double";
                          valueString = Double.toString(((Double)value).doubleValue());
                        } else if ((value instanceof Boolean))
                        {
                          attributeType = "Boolean";
                          if (((Boolean)value).booleanValue()) {
                            valueString = "1";
                          }
                          else
                            valueString = "0";
                        }
                        else {
                          attributeType = "String";
                          valueString = com.solneno.util.ObjectUtil.convertValueToString(value, ",");
                        }

                        // The element created here is never attached to the document;
                        // appendAttributeData builds the entry that is actually added.
                        doc.createElement("AttributeData");
                        appendAttributeData(doc, nodeAttributeSyncModelData, name.getName(), valueString, attributeType, ignoreMissing);
                        syncResultList.add(syncResult);
                      }
                    }
                  }
                  // Every model data with attributes is given the same syncResultList instance, so
                  // each one sees the results collected for all earlier models in the batch.
                  modelData.setCADAttributeSyncResultList(syncResultList);
                }
                // A model with an empty attribute collection adds no element, and if no model has
                // attributes, createdXMLData stays false and no command is sent.
                if (nodeAttributeSyncModelData != null)
                  nodeAttributeSync.appendChild(nodeAttributeSyncModelData);
              }
            }
          }
          catch (Exception e)
          {
            throw new CADPDMException("Could not generate XML: ", e);
          }
          dataTime.setEndTime();
          LogHolder.log(99, "AttributeSync: Data Time: " + dataTime.getTotalTimeInMilliSeconds());

          // The response updates the results inside attributeSyncCollection, so
          // wereAnyAttributesUpdated must be read after the response has been parsed.
          if (createdXMLData) {
            PerformanceTime sendTime = new PerformanceTime();
            peToolkitCommandManager.sendCmd(doc);
            sendTime.setEndTime();
            LogHolder.log(99, "AttributeSync: Send Time: " + sendTime.getTotalTimeInMilliSeconds());

            PerformanceTime responseTime = new PerformanceTime();
            peToolkitCommandManager.readAttributeSynResponse(info, attributeSyncCollection);
            responseTime.setEndTime();
            LogHolder.log(99, "AttributeSync: Response parsing Time: " + responseTime.getTotalTimeInMilliSeconds());

            if (info.isSuccess()) {
              updated = attributeSyncCollection.wereAnyAttributesUpdated();
            } else {
              attributeSyncCollection.setStatus(false);
              attributeSyncCollection.setErrorDetail(info.getErrorDetails());
              attributeSyncCollection.printFailedAttributesToLogFile();

              CADAttributeSyncModelData modelData = attributeSyncCollection.findFailedCADAttributeSyncModelData();
              if (modelData != null) {
                CADAttributeSyncResult syncResult = attributeSyncCollection.findFailedCADAttributeSyncResult(modelData);

                if (syncResult != null) {
                  OperationElement elem = modelData.getOperationElement();
                  PEAttributeName name = (PEAttributeName)syncResult.getAttributeValue().getCADName();

                  LogHolder.log(1, "Failed to write parameter value " + name + " for " + elem + " because parameter does not have access ", attributeSyncCollection.getErrorDetail());
                }
              }
            }
          }
        }
      }
    }
    performanceTime.setEndTime();
    LogHolder.log(99, "AttributeSync: Total Time: " + performanceTime.getTotalTimeInMilliSeconds());
    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.setAttributes");
    return updated;
  }

  @Override
  public HashSet<String> getInSessionFiles(String dirName)
  {
    InSessionFiles inSessionFiles = PEServiceManagerHolder.get().getInSessionFiles();

    String directoryPath = null;
    if (!ObjectUtil.isEmpty(dirName)) {
      // An empty dirName leaves the path null, which is handed to the in-session lookup unchanged;
      // otherwise the name is resolved under the cache folder.
      directoryPath = ServiceManagerHolder.get().getConfig().getCacheFolderDirectory() + File.separator + dirName;
    }
    HashSet<String> filesInSession = inSessionFiles.getInSessionFiles(directoryPath);

    return filesInSession;
  }

  @Override
  public void setCADWorkspace(File dirName)
  {
    try {
      setWorkingDirectory(dirName);
    } catch (CADPDMException e) {
      LogHolder.log(e);
    }
  }

  @Override
  public boolean hasAssemblyFeature(OperationElement elem)
    throws CADPDMException
  {
    boolean result = false;
    if ((isAssembly(elem)) && (PESubType.assemblyHasAlf(elem))) {
      result = true;
    }

    return result;
  }

  @Override
  public void setCurrentWorkspace(CacheWorkspaceManager workspaceManager) throws CADPDMException
  {
    ServiceManager sm = ServiceManagerHolder.get();
    FileSanitizer fileSanitizer = new FileSanitizerImpl();
    File cacheWorkspaceCurrDir = fileSanitizer.newFileLogError(workspaceManager.getCurrentWorkspacePath());

    PEOperationHandler pe = (PEOperationHandler)sm.getCADOperationHandler();
    File proEWorkingDir = pe.getWorkingDirectory();
    // The workspace manager is switched only when the session working directory differs, which
    // avoids a needless directory change.
    if (!proEWorkingDir.equals(cacheWorkspaceCurrDir)) {
      workspaceManager.setWorkingDirectory(cacheWorkspaceCurrDir);
    }
  }

  @Override
  public boolean isLibraryFeaturePart(CADIdentifier id)
  {
    return false;
  }

  /**
   * Exceptions are logged and whatever names were gathered so far are returned, so the result can
   * be partial. Manufacturing models are resolved to their solid before the file name is read, and
   * foreign models take the path of their foreign file.
   */
  public HashSet<String> getAllInSessionFiles() {
    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getAllInSessionFiles");
    HashSet result = new HashSet();

    try {
      Collection<CADIdentifier> cadIds = getAllModelsInSession();
      Iterator<CADIdentifier> iter = cadIds.iterator();
      while (iter.hasNext()) {
        CADIdentifier cadId = iter.next();
        PEIdentifier peCADId = (PEIdentifier)cadId;
        String fileName = null;
        if (!peCADId.isForeign())
        {
          Model model = PEModelHelper.getModel(cadId);

          model = PEModelHelper.getSolidForMfgModels(model);
          if (model != null)
            fileName = PEModelHelper.getFileName(model);
        }
        else {
          fileName = PEToolkitListModelsCmd.getForeignFile(cadId).getPath();
        }
        if (!ObjectUtil.isEmpty(fileName))
          result.add(fileName);
      }
    }
    catch (Exception e) {
      LogHolder.log(0, e);
    }

    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getAllInSessionFiles");
    return result;
  }

  @Override
  public boolean isCADFile(String fileName) throws CADPDMException
  {
    boolean result = false;

    CADIdentifier id = new PEIdentifier(fileName);
    ServiceManager sm = ServiceManagerHolder.get();
    // JT files are excluded even when the type map has a PDM type for them.
    if ((sm.getTypeMap().hasPDMType(id.getCADType())) && (!"JT".equalsIgnoreCase(id.getCADType().toString())))
    {
      result = true;
    }

    return result;
  }

  @Override
  public boolean isAnnotationFileType(CADIdentifier id) {
    boolean isAnnotationFileType = false;
    // Anything that is neither a part nor an assembly, such as a drawing, counts as an annotation
    // file.
    if ((!PEModelHelper.isPart(id)) && (!PEModelHelper.isAssembly(id)))
    {
      isAnnotationFileType = true;
    }
    return isAnnotationFileType;
  }

  @Override
  public CADIdentifier getCADIdentifer(CADFile f)
  {
    // A registered identifier is returned as it is. A new one is kept only if its type is native
    // CAD and not JT, and, unless it is GPH, has a known model type; in every other case the
    // result is null.
    CADIdentifier cadId = ServiceManagerHolder.get().getRegistry().getCADIdentifierIfExists(f);
    if (cadId == null) {
      cadId = new PEIdentifier(f.getName());

      if (cadId != null) {
        if (cadId.getCADType().isNativeCAD()) {
          String type = cadId.getCADType().getString();
          if (type.equals("JT"))
          {
            cadId = null;
          } else if (!type.equals("GPH")) {
            if (PEModelHelper.getModelType(cadId.getCADType()) == null)
              cadId = null; 
          }
        }
        else { cadId = null;
        }
      }
    }
    return cadId;
  }

  @Override
  public HashMap getCADFilesFromDirectory(File directory, boolean checkNative) throws CADPDMException
  {
    File currentFile;
    File[] files = com.solneno.util.FileUtil.getFilesFromDirectoryWithoutBackupFiles(directory);

    // Keeps the highest version file per CAD identifier
    HashMap fileVersionMap = new HashMap();
    for (int i = 0; i < files.length; i++) {
      currentFile = files[i];
      if (currentFile.isFile())
      {
        try {
          CADFile cadFile = new PECADFile(currentFile);

          CADIdentifier cadId = getCADIdentifer(cadFile);
          if (cadId != null)
          {
            boolean addFile = false;

            if (checkNative) {
              if (cadId.getCADType().isNativeCAD()) {
                addFile = true;
              }
            }
            else {
              addFile = true;
            }
            if (addFile) {
              Object[] fileVersion = com.solneno.util.FileUtil.pathAndVersion(currentFile.getName());

              File oldFileName = (File)fileVersionMap.get(cadId);
              if (oldFileName == null) {
                fileVersionMap.put(cadId, currentFile);
              } else {
                Object[] oldfileVersion = com.solneno.util.FileUtil.pathAndVersion(oldFileName.getName());
                Integer vOld = (Integer)oldfileVersion[1];
                Integer vNew = (Integer)fileVersion[1];
                if (PEModelHelper.isVersionGreater(vNew, vOld))
                {
                  fileVersionMap.put(cadId, currentFile);
                }
              }
            }
          }
        } catch (ProgrammerException e) {
          LogHolder.log(0, e);
        }
      }
    }
    return fileVersionMap;
  }

  @Override
  public boolean isStampDisable()
  {
    return _disableStamps;
  }

  @Override
  public void setDisableStamps(boolean _disableStamps)
  {
    this._disableStamps = _disableStamps;
  }

  @Override
  public boolean directoryContainsCADFile(File directory) {
    boolean result = false;

    // listFiles returns null when the argument is not a readable directory, and the loop below
    // does not allow for that.
    File[] files = directory.listFiles();
    // The scan stops at the first file that yields a CAD identifier; subdirectories are not
    // searched.
    for (File file : files)
    {
      if (file.isFile())
      {
        CADFile cadFile = new PECADFile(file);
        if (getCADIdentifer(cadFile) != null) {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  @Override
  public Map<CADIdentifier, Collection<CADIdentifier>> getCyclicalReferences(Collection<CADIdentifier> parentIDs) throws CADPDMException {
    return new HashMap();
  }
}
