package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcFeature.DefaultFeatureActionListener;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcFeature.FeatureOperations;
import com.ptc.pfc.pfcFeature.FeatureType;
import com.ptc.pfc.pfcFeature.Features;
import com.ptc.pfc.pfcFeature.ResumeOperation;
import com.ptc.pfc.pfcFeature.SuppressOperation;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcModel.Models;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSolid.RegenInstructions;
import com.ptc.pfc.pfcSolid.Solid;
import com.ptc.pfc.pfcSolid.pfcSolid;
import com.ptc.pfc.pfcWindow.Window;
import com.ptc.pfc.pfcWindow.Windows;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEFeatureAction;
import com.solneno.cadpdm.pe.PEFeatureActionImpl;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PERetrieveModelWithRegenErrors;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.PEVersionInfo;
import com.solneno.cadpdm.pe.PEWindowHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Helper class that contains the logic for performing a replacement of models
 * in session.
 * <p/>
 * General usage:
 * <ol>
 * <li>construct the manager,
 * <li>call populateFeatures()
 * <li>call replace() to suppress the features, erase the replaced models
 * and resume the features
 * </ol>
 */
public class PEReplaceManager
{
  private class PEReplaceHelper
  {
    private HashSet   _childFeatIDs = null;
    private CADIdentifier _parentCadID   = null;

    /**
     * Creates a new instance of PEReplaceHelper
     * @param parentCadID identifier of the check out assembly.
     */
    public PEReplaceHelper(CADIdentifier parentCadID)
    {
      _parentCadID = parentCadID;
      _childFeatIDs = new HashSet();
    }

    /**
     * Get the number of features marked for replacement
     * @return the number of features marked for replacement
     */
    public int getFeatureCount()
    {
      return _childFeatIDs.size();
    }

    /**
     * Adds a component feature to be replaced into the helper.
     * @param featID featID id of feature to add.
     */
    public void addFeatureID(Integer featID)
    {
      if (!_childFeatIDs.contains(featID))
        _childFeatIDs.add(featID);
    }

    /**
     * Suppress all features of this helper in the parent assembly.
     * @return True if suppress succeeded, else false.
     */
    public boolean suppressFeatures() throws CADPDMException
    {
      boolean result = true;

      ServiceManagerHolder.get();
      PEVersionInfo vi = (PEVersionInfo)PEServiceManagerHolder.get().getVersionInfo();
      // Two paths are used. Before Creo 7, one batched FeatureOperations call is made under a
      // temporary regen option. On Creo 7, each feature is suppressed on its own through
      // PEFeatureAction.
      if (!vi.isCreo7())
      {
        PERetrieveModelWithRegenErrors retrieveModelsWithRegErrors = new PERetrieveModelWithRegenErrors();
        try
        {
          // apply the regen option needed while the features are suppressed
          retrieveModelsWithRegErrors.setNeededRegenOption();

          Assembly assembly = (Assembly)PEModelHelper.getModel(_parentCadID);
          if (assembly == null)
          {
            LogHolder.debug("Could not load parent assembly " + _parentCadID);
            throw new Exception("Could not load parent assembly " + _parentCadID);
          }

          // all suppress operations are executed together in one call
          FeatureOperations featureOps = FeatureOperations.create();
          int i = 0;
          Iterator featIDIter = _childFeatIDs.iterator();
          ModelItems modelItems = assembly.ListItems(ModelItemType.ITEM_FEATURE);
          SuppressOperation so = null;
          // prepare suppress operation for each of the features
          while (featIDIter.hasNext())
          {
            Integer featID = (Integer)featIDIter.next();
            ComponentFeat feature = (ComponentFeat)PEModelHelper.findModelItem(modelItems, featID);
            so = feature.CreateSuppressOp();
            so.SetClip(true);
            featureOps.insert(i, so);
            i++;
            LogHolder.debug("Adding suppress instruction " + feature.GetModelDescr().GetFullName() + "-" + feature.GetId() + " in " + assembly.GetFileName());
          }

          // add unlisted components
          if (so != null)
          {
            int numModelItems = modelItems.getarraysize();

            for (int jj = 0; jj < numModelItems; jj++)
            {
              ModelItem mi = modelItems.get(jj);

              if (mi instanceof ComponentFeat)
              {
                int featureId = ((Feature)mi).GetId();
                // Features already in the set, including those added earlier in this loop, are
                // skipped so no feature gets two suppress operations.
                if (!(_childFeatIDs.contains(featureId)))
                {
                  int status = ((Feature)mi).GetStatus().getValue();
                  // only components with status 0 (active) or 6
                  if ((status == 0) || (status == 6))
                  {
                    // The working directory is listed lazily, the first time an unlisted component
                    // needs checking.
                    getWorkingDirFilenames();

                    ComponentFeat component = (ComponentFeat)mi;
                    ModelDescriptor md = component.GetModelDescr();
                    if (md != null && !ObjectUtil.isEmpty(md.GetFileName()))
                    {
                      String genName  = md.GetGenericName();
                      String fullName = md.GetFullName();
                      String ext      = md.GetExtension();
                      String filename = (ObjectUtil.isEmpty(genName) ? fullName : genName) + "." + ext;
                      filename = filename.toLowerCase();

                      // A component whose file was not checked out into the working directory is
                      // suppressed along with the replaced ones. Its id is also added to the set,
                      // so resumeFeatures() resumes it as well.
                      if (!(_workingDirFilenames.contains(filename)))
                      {
                        // This changes the helper's feature set while suppressFeatures() runs.
                        // getFeatureCount() and the later resume therefore include these extra
                        // components.
                        _childFeatIDs.add(featureId);

                        LogHolder.debug("Added unlisted feature: ",featureId);

                        so = ((Feature)mi).CreateSuppressOp();
                        so.SetClip(true);
                        featureOps.insert(i, so);
                        i++;
                      }
                    }
                  }
                }
              }
            }
          }

          // only invoke if one or more suppress actions
          if (so != null)
          {
            // This regen flag is false here, while the resume call passes true. The flag differs
            // between the two paths.
            RegenInstructions ri = pfcSolid.RegenInstructions_Create (new Boolean(false) , null , null );

            LogHolder.debug("Executing suppress operation...");
            // The operations run as one batch. If any fails, the exception is caught below and the
            // whole helper reports false.
            assembly.ExecuteFeatureOps(featureOps, ri);
            LogHolder.debug("Suppress operation successful");
          }
        }
        catch (Exception e)
        {
          LogHolder.debug("Suppress operation FAILED");
          result = false;
        }
        finally
        {
          // set the regen option back to how it was
          retrieveModelsWithRegErrors.setBackRegenOption();
        }
      }
      else
      {
        try
        {
          Assembly assembly = (Assembly)PEModelHelper.getModel(_parentCadID);
          if (assembly == null)
          {
            LogHolder.debug("Could not load parent assembly " + _parentCadID);
            throw new Exception("Could not load parent assembly " + _parentCadID);
          }

          PEFeatureAction featureAction = new PEFeatureActionImpl();

          //process each of the features in helper.
          Iterator featIDIter = _childFeatIDs.iterator();

          // suppress each of the features
          while (featIDIter.hasNext())
          {
            Integer featID = (Integer)featIDIter.next();

            LogHolder.debug("Executing suppression operation...");
            // A failure on one feature stops the loop. Features already suppressed stay suppressed
            // and the result is false.
            featureAction.Suppress(assembly,featID);
            LogHolder.debug("Suppress operation successful");
          }
        }
        catch (Exception e)
        {
          LogHolder.debug("Supppress operation FAILED");
          result = false;
        }
      }

      return result;
    }

    /**
     * Resume features in this helper.
     * @return True if resume succeeded, else false.
     */
    public boolean resumeFeatures() throws CADPDMException
    {
      boolean result = true;

      ServiceManagerHolder.get();
      PEVersionInfo vi = (PEVersionInfo)PEServiceManagerHolder.get().getVersionInfo();
      if (!vi.isCreo7())
      {
        PERetrieveModelWithRegenErrors retrieveModelsWithRegErrors = new PERetrieveModelWithRegenErrors();
        ResumeOperation ro = null;
        try
        {
          // apply the regen option needed while the features are resumed
          retrieveModelsWithRegErrors.setNeededRegenOption();

          Assembly assembly = (Assembly)PEModelHelper.getModel(_parentCadID);
          if (assembly == null)
          {
            LogHolder.debug("Could not load parent assembly " + _parentCadID);
            throw new Exception("Could not load parent assembly " + _parentCadID);
          }

          // all resume operations are executed together in one call
          FeatureOperations featureOps = FeatureOperations.create();
          int i = 0;
          Iterator featIDIter = _childFeatIDs.iterator();
          ModelItems modelItems = assembly.ListItems(ModelItemType.ITEM_FEATURE);

          // prepare resume operation for each of the features
          while (featIDIter.hasNext())
          {
            Integer featID = (Integer)featIDIter.next();
            ComponentFeat feature = (ComponentFeat)PEModelHelper.findModelItem(modelItems, featID);
            ro = feature.CreateResumeOp();
            featureOps.insert(i, ro);
            i++;
            LogHolder.debug("Adding resume instruction " + feature.GetModelDescr().GetFullName() + "-" + featID + " in " + assembly.GetFileName());
          }

          // only invoke if one or more resume actions
          if (ro != null)
          {
            RegenInstructions ri = pfcSolid.RegenInstructions_Create (new Boolean(true) , null , null );

            LogHolder.debug("Executing resume operation...");
            assembly.ExecuteFeatureOps(featureOps, ri);
            LogHolder.debug("Resume operation successful");
          }
        }
        catch (Exception e)
        {
          LogHolder.debug("Resume operation FAILED");
          result = false;
        }
        finally
        {
          // set the regen option back to how it was
          retrieveModelsWithRegErrors.setBackRegenOption();
        }
      }
      else
      {
        try
        {
          Assembly assembly = (Assembly)PEModelHelper.getModel(_parentCadID);
          if (assembly == null)
          {
            LogHolder.debug("Could not load parent assembly " + _parentCadID);
            throw new Exception("Could not load parent assembly " + _parentCadID);
          }


          PEFeatureAction featureAction = new PEFeatureActionImpl();

          //process each of the features in helper.
          Iterator featIDIter = _childFeatIDs.iterator();

          // resume each of the features
          while (featIDIter.hasNext())
          {
            Integer featID = (Integer)featIDIter.next();

            LogHolder.debug("Executing resume operation...");
            // This resumes the same ids that were suppressed, including unlisted components added
            // during the suppress on the older path.
            featureAction.Resume(assembly,featID);
            LogHolder.debug("Resume operation successful");
          }
        }
        catch (Exception e)
        {
          LogHolder.debug("Resume operation FAILED");
          result = false;
        }
      }

      // Report replace progress to the operation monitor.
      OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
      om.update(MSG_REPLACING_MODELS);

      return result;
    }
  }

  private HashSet       _workingDirFilenames = null;
  /** key is CADIdentifier of a parent model, value is PEReplaceHelper */
  private HashMap       _lookUpMap       = null;
  /** cotains ordered list of PEReplaceHelper: top to bottom */
  private ArrayList     _topToBottomList = null;
  /** contains ordered list of PEReplacerHelper: bottom to top */
  private ArrayList     _bottomToTopList = null;
  /** contains CADIdentifiers of top generic models that need to be replaced */
  private HashSet       _cadIDsToRemoveFromSession = null;
  /** contained CADIdentifiers of models that stay in session during the replace */
  private HashSet       _stayingInSession = null;
  /** list of pairs (object array of size 2: top generic id, root id) of CADIdentifiers of models opened in additional windows */
  private ArrayList     _windModelsToReopen = null;
  /** list of pairs (object array of size 2) of CADIdentifiers of models who where in the session of additional windows reopens, second id is a child of the first id */
  private ArrayList     _windModelsToChildren = null;
  /** contains CADIdentifiers of models which were attempted to be replaced but regen failed */
  private HashSet           _failedRegenCadIDs = null;

  private static final String MSG_REPLACING_MODELS = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgReplaceProgress";
  private static final String MSG_WAITING_FOR_USER = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgWaitingForUser";

  private OperationCollection _oc         = null;
  private CheckOutResult      _cor      = null;

  private int _saveUnsavedCount = 0;
  private int _saveUpdateModifiedCount = 0;

  private long   _suppressCount = 0;
  private long   _resumeCount   = 0;
  private long   _traverseCount = 0;
  private long   _regenCount    = 0;

  // performance timers
  private double _saveUnsavedTime        = 0;
  private double _saveUpdateModifiedTime = 0;
  private double _resumeTime             = 0;
  private double _suppressTime           = 0;
  private double _traverseTime           = 0;
  private double _eraseTime              = 0;
  private double _regenTime              = 0;

  /**
   * Creates a new instance of PEReplaceManager
   * @param oc contains the OperationElements that where checked out
   * @param cor CheckOutResult object containing the checked out cad ids
   * @param toReplaceTopGenCadIDs Collection of top generic CADIdentifiers that will be deleted in-session and need to be replaced
   * @param windModelsToReopen Collection of object array of 2 of CADIdentifiers - top generic cad id and root cad id of models opened in additional windows
   * @param windModelsToChildren Collection of object array of 2 of CADIdentifiers - first parent's cad id, second chid's cad id
   */
  public PEReplaceManager(OperationCollection oc, CheckOutResult cor, Collection toReplaceTopGenCadIDs, Collection windModelsToReopen, Collection windModelsToChildren)
  {
    _lookUpMap        = new HashMap();
    _topToBottomList  = new ArrayList();
    _bottomToTopList  = new ArrayList();
    _cadIDsToRemoveFromSession = new HashSet();
    _stayingInSession = new HashSet();
    _failedRegenCadIDs = new HashSet();
    _oc               = oc;
    _cor              = cor;
    // The window collections must actually be ArrayLists, or this cast throws.
    // updateModelsFailedSuppress also expects them to be non-null.
    _windModelsToReopen = (ArrayList)windModelsToReopen;
    _windModelsToChildren = (ArrayList)windModelsToChildren;

    // create an easy lookup for checking of a top generic is not brought in
    Iterator iter = toReplaceTopGenCadIDs.iterator();
    while (iter.hasNext())
    {
      CADIdentifier cadID = (CADIdentifier)iter.next();

      if (!_cadIDsToRemoveFromSession.contains(cadID))
        _cadIDsToRemoveFromSession.add(cadID);
    }
  }

  /**
   * Gets a HashSet of the CADIdentifiers of parent models which have components
   * replaced during the replace.
   * @return HashSet containing CADIdentifiers of models who have had their children
   * replaced.
   */
  public HashSet getUpdateModified()
  {
    HashSet result = new HashSet();

    Iterator iter = _topToBottomList.iterator();

    while (iter.hasNext())
    {
      PEReplaceHelper helper = (PEReplaceHelper)iter.next();

      CADIdentifier parent = helper._parentCadID;

      // A parent appears at most once in the result, since each helper has a distinct parent.
      if (!result.contains(parent))
        result.add(parent);
    }

    return result;
  }

  /**
   * Gets the a collection of CADIdentifiers of models whose regeneration failed during the replace.  These models were suppressed as a result.
   * @return collection of CADIdentifiers of models whose regeneration failed during the replace
   */
  public Collection getFailedRegenCadIDs()
  {
    return _failedRegenCadIDs;
  }

  /**
   * Check if the PEReplaceHelper mapped under a given CADIdentifier.
   * @param parentCadID identifier of the current checked out assembly
   * @return True if a PEReplaceHelper object is associated with the
   * given CADIdentifier; else false.
   */
  private boolean hasHelper(CADIdentifier parentCadID)
  {
    return _lookUpMap.containsKey(parentCadID);
  }

  /**
   * Retrieve the PEReplaceHelper object mapped under a given CADIdentifier.
   * @param parentCadID identifier of the current checked out assembly
   * @return PEReplaceHelper object mapped to the given CADIdentifier.
   */
  private PEReplaceHelper getHelper(CADIdentifier parentCadID)
  {
    PEReplaceHelper result = null;

    if (hasHelper(parentCadID))
      result = (PEReplaceHelper)_lookUpMap.get(parentCadID);

    return result;
  }

  /**
   * Check if a model is registered as a child of a windowed model
   * @param windowedModelCADId CADIdentifier of the windowed model
   * @param childId CADIdentifier of the child model to check
   * @return true if the pair is registered otherwise false
   */
  private boolean isChildOfWindowedModel(CADIdentifier windowedModelCADId, CADIdentifier childId)
  {
    boolean result = false;

    Iterator iter = _windModelsToChildren.iterator();
    while (iter.hasNext())
    {
      // Each entry is a pair: the windowed model first, then the child.
      Object[] obj = (Object[])iter.next();
      CADIdentifier testWindowedModelCADId = (CADIdentifier)obj[0];
      CADIdentifier testChildId = (CADIdentifier)obj[1];

      if (testWindowedModelCADId.equals(windowedModelCADId) && testChildId.equals(childId))
      {
        result = true;
        break;
      }
    }

    return result;
  }


  /**
   * Create and return a new PEReplaceHelper to manage the replacement for a
   * given checked out parent assembly.
   * @param parentCadID identifier of the current checked out assembly
   * @return PEReplaceHelper object created for the given parent.
   */
  private PEReplaceHelper createHelper(CADIdentifier parentCadID)
  {
     // There is at most one helper per parent. A repeated call returns the existing helper without
     // touching either list.
     if (!_lookUpMap.containsKey(parentCadID))
    {
      PEReplaceHelper helper = new PEReplaceHelper(parentCadID);
      _lookUpMap.put(parentCadID,helper);

      //  insert in both lists.
      _topToBottomList.add(helper);
      // Inserting at the front keeps _bottomToTopList the exact reverse of _topToBottomList.
      // Helpers created in the order A, B, C are resumed in the order C, B, A.
      _bottomToTopList.add(0,helper);
    }

    return (PEReplaceHelper)_lookUpMap.get(parentCadID);
  }

  /**
   * Save all modified models in session before the replace.  Models staying in session
   * and new dependencies are not saved.
   */
  public void saveUnsavedModels() throws CADPDMException
  {
    int saveCnt = 0;

    long start = System.currentTimeMillis();

    Session s       = PEServiceManagerHolder.get().getSession();
    try
    {
      Models models = s.ListModels();

      int n = models.getarraysize();
      for (int i = 0; i < n; i++)
      {
        Model m = models.get(i);
        if (!PEModelHelper.isNativeModel(m))
        {
          continue;
        }

        m = PEModelHelper.getSolidForMfgModels(m);
        if (m.GetIsModified())
        {
          Model topGeneric = PEModelHelper.getTopGenericModel(m);

          CADIdentifier topGenCadID  = PEModelHelper.getCADIdentifier(topGeneric);
          // Models that stay in session are never saved here, because the replace does not erase
          // them.
          if (!_stayingInSession.contains(topGenCadID))
          { // safety check
            // A new dependency is saved only through its parent, never on its own. A model not in
            // the operation collection is saved.
            if (!_oc.contains(topGenCadID) || !((CheckOutElement)_oc.get(topGenCadID)).isNewDependency())
            { // no new dependencies are saved on their own they are saved with their parents
              boolean opened = PEModelHelper.save(topGenCadID);
              if (opened)
                saveCnt++;
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      // The original exception is dropped. Any failure while listing or saving ends with this
      // single error.
      throw new CADPDMException("Error occurred looking for undisplayed models to save");
    }

    _saveUnsavedCount = saveCnt;
    _saveUnsavedTime = (System.currentTimeMillis() - start) / 1000.0;
  }

  /**
   * Save all parent models whose components were replaced.
   * @param skipCadIDs Collection of CADIdentifiers of models to skip when performing the save.
   */
  public void saveUpdateModified(HashSet skipCadIDs) throws CADPDMException
  {
    int saveCnt = 0;

    long start = System.currentTimeMillis();

    Iterator iter = _topToBottomList.iterator();

    while (iter.hasNext())
    {
      PEReplaceHelper helper = (PEReplaceHelper)iter.next();
      CADIdentifier cadID = helper._parentCadID;

      // A null skipCadIDs means every parent whose components were replaced is saved, in
      // top-to-bottom order.
      if ((skipCadIDs == null || !skipCadIDs.contains(cadID)))
      {
        boolean saved = PEModelHelper.save(cadID);
        if (saved)
          saveCnt++;
      }
    }

    _saveUpdateModifiedCount = saveCnt;
    _saveUpdateModifiedTime = (System.currentTimeMillis() - start) / 1000.0;
  }

  /**
   * Perform the actual replace.
   * @param failedReplace Collection to which the OperationElements of models which failed suppress
   * are added.  If you pass in null here no action is taken.
   */
  public void replace(Collection failedReplace) throws CADPDMException
  {
    Session s = PEServiceManagerHolder.get().getSession();

    try
    {
      // The order matters. Features are suppressed top to bottom, undisplayed models are erased,
      // and only then are the features resumed, so the resume loads the replacement models.
      suppressFeatures();

      // now that the models are suppressed erase them from session
      LogHolder.debug("Erasing models from session...");
      long start = System.currentTimeMillis();
      s.EraseUndisplayedModels();  // displayed models are not erased
      _eraseTime = (System.currentTimeMillis() - start) / 1000.0;

      // if models are still in session, regen the active model and erase again
      LogHolder.debug("Checking for suppression failures...");
      boolean needRegen = false;
      // Passing null makes this an early-exit check: it returns true as soon as any operand's
      // model is still in session.
      if (updateModelsFailedSuppress(null))
      {
        regenActiveModel();
        s.EraseUndisplayedModels();

        // check again after the regen, this time reporting the failures in failedReplace
        needRegen = !updateModelsFailedSuppress(failedReplace);
      }

      // Resume runs even if some models could not be erased. Without it, suppressed features would
      // be left in the assemblies.
      resumeFeatures();

      if (needRegen)
        regenActiveModel();

    }
    catch (Exception e)
    {
      // Any failure, including a suppress error from a helper, is rethrown wrapped. A suppress
      // failure stops the replace before the erase and resume.
      throw new CADPDMException("Error during replace", e);
    }
  }

  /**
   * Regenerate the current active model.
   * @throws CADPDMException exception occured during active model regeneration
   */
  private void regenActiveModel() throws CADPDMException
  {
    long start = System.currentTimeMillis();

    Session s = PEServiceManagerHolder.get().getSession();

    PERetrieveModelWithRegenErrors retrieveModelsWithRegErrors = new PERetrieveModelWithRegenErrors();
    try
    {
      Model activeModel = s.GetActiveModel();
      activeModel = PEModelHelper.getSolidForMfgModels(activeModel);
      CADIdentifier activeCadID = PEModelHelper.getCADIdentifier(activeModel);

      // The regen option is changed only around the regenerate call. The finally block restores it
      // even if getting the active model fails.
      retrieveModelsWithRegErrors.setNeededRegenOption();

      RegenInstructions regin = pfcSolid.RegenInstructions_Create(new Boolean(false),null,null);
      regin.SetUpdateInstances(true);

      LogHolder.debug("Regenerating ",activeCadID);
      ((Solid)activeModel).Regenerate(regin);

      _regenCount++;
    }
    catch (Exception e)
    {
      // regeneration failures are ignored here
    }
    finally
    {
      retrieveModelsWithRegErrors.setBackRegenOption();
    }

    _regenTime = (System.currentTimeMillis() - start) / 1000.0;
  }

  /**
   * Check if the model of any operand element is still in session.
   * @param failedReplace Collection to which the OperationElements of models which failed suppress are added.  If you pass in null here the check stops at the first model found.
   * @return true if at least one model is still in session
   */
  private boolean updateModelsFailedSuppress(Collection failedReplace) throws CADPDMException
  {
    boolean result = false;

    Session s = PEServiceManagerHolder.get().getSession();

    Iterator iter = IteratorHelper.newOperandIterator(_oc.getIterator());

    while (iter.hasNext())
    {
      OperationElement elem = (OperationElement)iter.next();
      CADIdentifier cadId = elem.getCADIdentifier();

      try
      {
        String name = cadId.getCADName();
        ModelType type = PEModelHelper.getModelType(cadId.getCADType());
        if (type == null)
          continue;

        // A model that the session cannot return by name and type counts as erased.
        Model m = s.GetModel(name, type);

        if (m == null)
          continue;

        m = PEModelHelper.getSolidForMfgModels(m);

        // This call works as a probe. If the model handle is no longer usable it throws, and the
        // catch below skips the model instead of counting it.
        m.GetDescr();
        result = true;

        if (failedReplace != null)
        {
          // failures of models related to windowed models are not reported
          boolean foundRelatedToWindowReopen = false;
          // Models opened in extra windows are reopened separately, so their lingering in session
          // is not reported as a failed replace.
          if (PEWindowHelper.windModelContainsCADId(_windModelsToReopen, cadId))
          {
            // skip if the cad id is the root or top generic of a windowed model, or a child of a windowed root model
            Iterator iterWindowsReopen = _windModelsToReopen.iterator();

            while (iterWindowsReopen.hasNext())
            {
              Object[] objs = (Object[])iterWindowsReopen.next();
              CADIdentifier topGenCADId = (CADIdentifier)objs[0];
              CADIdentifier rootCADId = (CADIdentifier)objs[1];

              // A match is the root or top generic of a windowed model, or a registered child of a
              // windowed root.
              if (rootCADId.equals(cadId) || topGenCADId.equals(cadId))
              {
                foundRelatedToWindowReopen = true;
                break;
              }
              else if(isChildOfWindowedModel(rootCADId, cadId))
              {
                foundRelatedToWindowReopen = true;
                break;
              }
            }
          }

          if (!foundRelatedToWindowReopen)
            failedReplace.add(elem);

          continue; // keep checking the remaining models
        }
        else
          break; // failures are not tracked, one model found is enough

      }
      catch (Exception e)
      {
        // models that cannot be checked are skipped
        continue;
      }
    }

    return result;
  }

  /**
   * Log a report of performance for the replace and regeneration operations.  This includes the operation completion time.
   */
  public void printReplacePerformance()
  {
    LogHolder.debug("Replace Performance:");
    LogHolder.debug("\tTraversal of all models in-session:");
    LogHolder.debug("\t\tCount: " + _traverseCount);
    LogHolder.debug("\t\tTime:  " + _traverseTime + "s");
    LogHolder.debug("\tSave of unsaved models going out of session during the replace:");
    LogHolder.debug("\t\tCount: " + _saveUnsavedCount);
    LogHolder.debug("\t\tTime:  " + _saveUnsavedTime + "s");
    LogHolder.debug("\tSuppression of models replaced:");
    LogHolder.debug("\t\tCount: " + _suppressCount);
    LogHolder.debug("\t\tTime:  " + _suppressTime + "s");
    LogHolder.debug("\tErase of models being replaced:");
    LogHolder.debug("\t\tTime:  " + _eraseTime + "s");
    LogHolder.debug("\tResume of models replaced:");
    LogHolder.debug("\t\tCount: " + _resumeCount);
    LogHolder.debug("\t\tTime:  " + _resumeTime + "s");
    LogHolder.debug("\tRegeneration of active model:");
    LogHolder.debug("\t\tCount: " + _regenCount);
    LogHolder.debug("\t\tTime:  " + _regenTime + "s");
    LogHolder.debug("\tSave of integration modified models after the replace:");
    LogHolder.debug("\t\tCount: " + _saveUpdateModifiedCount);
    LogHolder.debug("\t\tTime:  " + _saveUpdateModifiedTime + "s");
  }

  private void suppressFeatures() throws CADPDMException
  {
    long start = System.currentTimeMillis();

    int         suppressCount = 0;
    boolean     success = true;

    Iterator iter = _topToBottomList.iterator();
    while (iter.hasNext())
    {
      PEReplaceHelper helper = (PEReplaceHelper)iter.next();
      suppressCount += helper.getFeatureCount();
      // Helpers are suppressed parent before child. The first helper that fails aborts the rest,
      // and the counters are not updated.
      if (!helper.suppressFeatures())
        throw new CADPDMException("Error suppressing features");
    }

    _suppressCount = suppressCount;
    _suppressTime = (System.currentTimeMillis() - start) / 1000.0;
  }

  private void resumeFeatures() throws CADPDMException
  {
    long start = System.currentTimeMillis();

    int         resumeCount = 0;
    boolean     success = true;

    // add the regen failure listener here
    File workingDir = ((CheckOutCollection)_oc).getTargetDirectory();
    // The listener adds to _failedRegenCadIDs while the features are resumed. It must be
    // registered before any resume so regen failures during the resume are caught.
    RegenActionListener regenListener = new RegenActionListener(workingDir, _failedRegenCadIDs);

    Session s = PEServiceManagerHolder.get().getSession();
    try
    {
      s.AddActionListener(regenListener);
    }
    catch (Exception e)
    {
      LogHolder.log(e);
      throw new CADPDMException("Error adding regen action listener");
    }

    try
    {
      // Helpers are resumed child before parent, the reverse of the suppress order, so
      // sub-assemblies are complete before their parents regenerate.
      Iterator iter = _bottomToTopList.iterator();
      while (iter.hasNext())
      {
        PEReplaceHelper helper = (PEReplaceHelper)iter.next();
        resumeCount += helper.getFeatureCount();

        // A helper that fails does not stop the loop. The other helpers are still resumed and the
        // error is thrown after the listener is removed.
        if (!helper.resumeFeatures())
          success = false;
      }
    }
    catch (Exception e)
    {
      LogHolder.log(e);
      success = false;
    }

    // remove the regen failure listener when done with the resumes
    try
    {
      // The listener is always removed, even after resume errors, so it does not outlive this
      // replace.
      s.RemoveActionListener(regenListener);
    }
    catch (Exception e)
    {
      LogHolder.log(e);
      throw new CADPDMException("Error removing regen action listener");
    }

    if (!success)
      throw new CADPDMException("Error resuming features");

    _resumeCount = resumeCount;
    _resumeTime = (System.currentTimeMillis() - start) / 1000.0;
  }

  /**
   * Populate all of the features that need to be replaced into the manager.
   */
  public void populateFeatures() throws CADPDMException
  {
    LogHolder.entering("populateFeatures");

    long start = System.currentTimeMillis();

    Session s = PEServiceManagerHolder.get().getSession();
    try
    {
      // list of object triples (model, cadID, topGenericCadID) still to process
      ArrayList toProcess = new ArrayList();

      // the active model is processed first
      CADIdentifier  activeCadID = null;
      Model          mdl         = null;

      try
      {
        mdl = s.GetActiveModel();
        mdl = PEModelHelper.getSolidForMfgModels(mdl);
      }
      catch (Exception e) { /* do nothing with exception */}

      // The identifier is taken from the raw active model, not the solid that getSolidForMfgModels
      // returns.
      if (mdl!=null)
        activeCadID = PEModelHelper.getCADIdentifier(s.GetActiveModel());

      Windows windows = s.ListWindows();
      if (windows != null)
      {
        int n = windows.getarraysize();
        for (int ii = 0; ii < n; ii++)
        {
          Window w     = windows.get(ii);
          Model  model = w.GetModel();
          model = PEModelHelper.getSolidForMfgModels(model);

          if (model == null)
            continue;

          // model type 0: assembly
          if (model.GetType().getValue() == 0)
          {
            ModelDescriptor modelDescr  = model.GetDescr();
            CADIdentifier    cadID       = PEModelHelper.getCADIdentifier(modelDescr);
            CADIdentifier    topGenericID = PEModelHelper.getTopGenericCADIdentifier(modelDescr);

            // The active assembly goes to the front of the list so it is traversed first.
            // Assemblies in other windows follow in window order.
            if (activeCadID != null && cadID.equals(activeCadID))
              toProcess.add(0, new Object[] { model, cadID, topGenericID }); // adds to list w/o check
            else
              toProcess.add(new Object[] { model, cadID, topGenericID }); // adds to list w/o check

            // Top-level window assemblies are always marked as staying in session.
            // saveUnsavedModels() then skips them.
            _stayingInSession.add(topGenericID);
          }
        }
      }

      HashSet processed = new HashSet();
      while (toProcess.size() > 0)
      {
        Object[] tuple = (Object[])toProcess.remove(0);

        Model         model               = (Model)tuple[0];
        CADIdentifier parentCadID         = (CADIdentifier)tuple[1];
        CADIdentifier parentTopGenCadID   = (CADIdentifier)tuple[2];

        // Each parent is traversed at most once, even when it is reached from several windows,
        // parents or instances. The id is marked processed even if its model is null.
        if (processed.contains(parentCadID))
          continue;
        processed.add(parentCadID);
        if (model == null)
          continue;

        _traverseCount++;

        Features modelItems = ((Assembly)model).
              ListFeaturesByType(true, FeatureType.FEATTYPE_COMPONENT);

        // track sub components depending on components being replaced
        HashSet completedDependencySearch = new HashSet();
        HashSet dependentFeatIDs = new HashSet();
        // all components are collected first, then handled after the dependencies are known
        ArrayList components = new ArrayList();
        for (int i=0; i < modelItems.getarraysize(); i++)
        {
          ComponentFeat component = (ComponentFeat)modelItems.get(i);
          if (needsSuppress(component)) // only components with status 0 or 6
          {
            ModelDescriptor compDescr = component.GetModelDescr();

            CADIdentifier featID = PEModelHelper.getCADIdentifier(compDescr);
            CADIdentifier topGenFeatID = featID;
            // A component with no generic name is its own top generic. Otherwise its top generic
            // decides whether it is being replaced.
            if (!ObjectUtil.isEmpty(compDescr.GetGenericName()))
              topGenFeatID = PEModelHelper.getTopGenericCADIdentifier(compDescr);

            components.add(new Object[]{component,featID,topGenFeatID});

            // process the feature itself and its child features
            if (_cadIDsToRemoveFromSession.contains(topGenFeatID))
            {
              ArrayList dependentFeats = new ArrayList();
              dependentFeats.add(component);
              while (dependentFeats.size() > 0)
              {
                Feature f = (Feature)dependentFeats.remove(0);

                if (f.GetFeatType().equals(FeatureType.FEATTYPE_COMPONENT))
                {
                  if (!needsSuppress(component))
                    continue;

                  ComponentFeat childComp = (ComponentFeat)f;

                  int childFeatID = childComp.GetId();

                  // Feature ids already searched are skipped. This stops a dependency cycle or a
                  // shared child from looping forever.
                  if (!completedDependencySearch.contains(childFeatID))
                  {
                    completedDependencySearch.add(childFeatID);

                    CADIdentifier childTopGenID = PEModelHelper.getTopGenericCADIdentifier(childComp.GetModelDescr());

                    if (!_cadIDsToRemoveFromSession.contains(childTopGenID) &&
                         !dependentFeatIDs.contains(childTopGenID))
                    {
                      dependentFeatIDs.add(childTopGenID);
                    }

                    Features feats = f.ListChildren();

                    for (int ii=0; ii < feats.getarraysize(); ii++)
                    {
                      Feature child = feats.get(ii);
                      dependentFeats.add(child);
                    }
                  }
                }
              }
            }
          }
        } // end for modelItems

        // now with all components known, add those that need to be replaced
        Iterator iter = components.iterator();
        while (iter.hasNext())
        {
          Object[] bundle = (Object[])iter.next();
          ComponentFeat component = (ComponentFeat)bundle[0];
          CADIdentifier componentID = (CADIdentifier)bundle[1];
          CADIdentifier topGenCompID = (CADIdentifier)bundle[2];

          // components neither replaced nor dependent on a replaced component stay in session
          if (!_cadIDsToRemoveFromSession.contains(topGenCompID) && !dependentFeatIDs.contains(topGenCompID))
          {
            _stayingInSession.add(topGenCompID);

            // need to still add these model to be looked into, they could contain assys who are candidates too
            if (PEModelHelper.isAssembly(componentID))
            {
              Model compModel = PEModelHelper.getModel(componentID);
              toProcess.add(new Object[] { compModel, componentID, topGenCompID });
            }

            continue;
          }

          if (!hasHelper(parentCadID))
            createHelper(parentCadID);

          getHelper(parentCadID).addFeatureID(component.GetId());

          // if the current model is an instance create/add the top generic model too
          if (PEModelHelper.isInstance(model))
          {
            if (!hasHelper(parentTopGenCadID))
              createHelper(parentTopGenCadID);

            getHelper(parentTopGenCadID).addFeatureID(component.GetId());

            // Add top generic model in to-process list only if it is an instance!
            Model topGen = PEModelHelper.getTopGenericModel(model);
            // The top generic is its own top generic, so the same id is passed in both the id and
            // top generic slots.
            toProcess.add(new Object[] { topGen, parentTopGenCadID, parentTopGenCadID });
          }
        }
      }
    }
    catch (Exception e)
    {
      LogHolder.log(e);
      throw new CADPDMException("Error finding features to replace");
    }
    finally
    {
      LogHolder.exiting("populateFeatures");
    }

    _traverseTime = (System.currentTimeMillis() - start) / 1000.0;
  }

  /**
   * Determine if a given feature needs to be suppressed.
   * @param f feature of check out element
   * @return True if feature should be suppressed
   */
  private boolean needsSuppress(Feature f) throws jxthrowable
  {
    boolean result = false;
    int     status = f.GetStatus().getValue();
    // only features with status 0 (active) or 6 are suppressed
    if (status == 0 || status == 6 )
    {
      result = true;
    }
    else
      result = false;

    return result;
  }

  /**
   * Get a collection of lc names in working directory associated to _oc
   * @return true if got working directory filenames else false
   */
  private boolean getWorkingDirFilenames()
  {
    boolean result = true;

    if (_workingDirFilenames == null)
    {
      _workingDirFilenames = new HashSet();

      try
      {
        File workingDir = ((CheckOutCollection)_oc).getTargetDirectory();

        // listFiles() returns null if the path is not a readable directory. The exception that
        // follows is caught and the result is false.
        final File[] contents = workingDir.listFiles();
        int n = contents.length;
        for (int ii = 0; ii < n; ii++)
        {
          File file = contents[ii];
          if (file.isFile() == true)
          {
            String fullname = file.getName();
            Object[] pv = PEModelHelper.pathAndVersion(fullname);
            String fname = (String)pv[0];
            Integer version = (Integer)pv[1];
            // Only names that pathAndVersion resolves to a name plus a version number are
            // recorded.
            if (!ObjectUtil.isEmpty(fname) && (version!=null))
            {
              // names are compared in lower case
              fname = fname.toLowerCase();

              if (!_workingDirFilenames.contains(fname))
                _workingDirFilenames.add(fname);
            }
          }
        }
      }
      catch (Exception e)
      {
        LogHolder.debug("Error getting file in directory - Exception caught: " + e);
        result = false;
      }
    }

    return result;
  }


  /**
   * Listener helper class to listen to regeneration failures of
   * models during a resume operation
   */
  private class RegenActionListener extends DefaultFeatureActionListener
  {
    private File              _workingDir                = null;
    private HashSet           _failedRegenCadIDs   = null;

    /**
     * Creates a new instance of RegenActionListener
     * @param workingDir root directory of the working directory
     * @param failedRegenCadIDs collection receiving CADIdentifiers of models whose regen failed
     */
    public RegenActionListener(File workingDir, HashSet failedRegenCadIDs)
    {
      _workingDir = workingDir;
      _failedRegenCadIDs = failedRegenCadIDs;
    }

    /**
     * Event handler for when a regeneration fails (e.g. unresolved geometry)
     */
    @Override
    public void OnRegenFailure(Feature f)
    {
      try
      {
        boolean showQuickFix = false;
        // feature type 89: component feature
        if (f.GetFeatType().getValue() == 89)
        {
          ComponentFeat component = (ComponentFeat)f;
          ModelDescriptor md = component.GetModelDescr();
          if (md != null && !ObjectUtil.isEmpty(md.GetFileName()))
          {
            String genName  = md.GetGenericName();
            String fullName = md.GetFullName();
            String ext      = md.GetExtension();
            // The generic name is preferred so that an instance matches the file of its generic.
            // For example, generic "bolt", instance "bolt_m6" and extension "prt" give "bolt.prt".
            // The name is lower-cased to match the working directory set.
            String filename = (ObjectUtil.isEmpty(genName) ? fullName : genName) + "." + ext;
            filename = filename.toLowerCase(); // favor compare in lower case

            // make sure it is not in working directory
            getWorkingDirFilenames();

            // A failing component whose file is not among the checked-out files in the working
            // directory is suppressed by a macro and left in session. One that was just checked
            // out is left to the user, who sees the quick fix dialog instead.
            if (!_workingDirFilenames.contains(filename))
            {
              // just suppress it and leave in session
              Session s = PEServiceManagerHolder.get().getSession();
              s.RunMacro("#QUICK FIX;#SUPPRESS;#CONFIRM;#YES;");
              // Only models suppressed this way are recorded. The caller reads them back through
              // getFailedRegenCadIDs().
              CADIdentifier cadID = PEModelHelper.getCADIdentifier(md);

              if (_failedRegenCadIDs != null)
                _failedRegenCadIDs.add(cadID);
            }
            else
              showQuickFix = true;
          }
        }
        else
          showQuickFix = true;

        if (showQuickFix)
        {
          // tell the user that the quick fix dialog is waiting
          OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
          om.update(MSG_WAITING_FOR_USER);
        }
      }
      catch (Exception e)
      {
        // Exceptions must not escape the event handler, so a failure while handling one regen
        // failure is only logged.
        LogHolder.debug("OnRegenFailure - Exception caught: " + e);
      }
    }
  }
}
