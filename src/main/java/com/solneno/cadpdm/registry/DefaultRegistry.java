package com.solneno.cadpdm.registry;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.BridgeException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.MapReader;
import com.solneno.cadpdm.MapReaderWithBuilder;
import com.solneno.cadpdm.MasterNotFoundException;
import com.solneno.cadpdm.MetadataMediator;
import com.solneno.cadpdm.MutableOccMap;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.PDMIdentifierMap;
import com.solneno.cadpdm.PDMIdentifierMapHolder;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.PermanentIdentifier;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampMediator;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.RandomAccessInputStream;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UTFDataFormatException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The default implementation of Registry.
 */
public class DefaultRegistry implements Registry
{
   /**
    * The RegistryDirectory objects managed by this DefaultRegistry,
    * indexed (as a map) by the lower-cased path name of each.
    */
   private Map _directories = new HashMap ();
   
   /**
    * Cached RegistryBuilder;
    */
   private RegistryBuilder _builder = null;
   
   /**
    * Flag, if true then can read an old format
    * registry file. Set to false when no legacy
    * PDM identifier map is available.
    */
   private boolean _legacyRegistryExists = true;
   
   /**
    * Method to get the RandomAccessFile channel,
    * intialized lazily to the reflective Method, or null
    * if reflective access is not possible.
    */
   private Method _getChannelMethod = null;
   
   /**
    * Method to acquire a lock,
    * intialized lazily to the reflective Method, or null
    * if reflective access is not possible.
    */
   private Method _tryLockMethod = null;
   
   /**
    * Flag to initialize above methods.
    */
   private boolean _lockMethodsNotInitialized = true;

   /**
    * Convenience Long objects.
    */
   private static final Long LONG_ZERO = new Long (0);
   /**
    * Passed with LONG_ZERO to tryLock as the start and size, so the lock spans the whole file
    * however long it grows.
    */
   private static final Long LONG_MAX = new Long (Long.MAX_VALUE);
   
   private static final int DEBUG=6;
   
   /**
    * The message to display while waiting for a lock.
    */
   private static final String MSG_WAITING = 
      "com.solneno.cadpdm.registry.DefaultRegistry.msgWait";
   
   /**
    * The message to display if an unexpected error occurs while writing registry file. 
    */
   private static final String MSG_UNEXPECTED_ERROR_WRITING_REG = 
      "com.solneno.cadpdm.registry.DefaultRegistry.msgUnexpectedErrorWritingReg";

   /**
    * Set once the registry validation has failed. 
    */
   private boolean _registryIsInvalid=false; 
  
   
   /**
    * Because the key is lower-cased, paths that differ only in letter case share one entry, and a
    * later call for the same key replaces the earlier directory.
    */
   public void addRegistryDirectory (String path, RegistryDirectory rd)
   {
      _directories.put (path.toLowerCase(), rd);
   }

   /**
    * Only looks up; returns null for an unknown path and never creates or loads a directory.
    */
   public RegistryDirectory getRegistryDirectory (String path)
   {
      return (RegistryDirectory)_directories.get (path.toLowerCase());
   }
   
   
   /**
    * Loads nothing itself: the pending flag makes the next lookup in each directory compare the
    * registry file's timestamp with the last load and reload if they differ. The debug validation
    * then runs only when it is enabled in the configuration.
    */
   public synchronized void refresh ()
   {
      // Reset the refresh flags
      LogHolder.debug("Setting refresh flags for registry.");
      Iterator iter = _directories.values().iterator();
      while (iter.hasNext())
      {
         RegistryDirectory rd = (RegistryDirectory)iter.next();
         rd.setRefreshPending(true);
      }
      validatefullRegistry();
   }
   
   
   /**
    * Uses the element's current CAD stamp and the PDM stamp held in its PDMInfo, so getPDMInfo
    * must not return null here.
    */
   public void register (OperationElement elem)
   {
      register (elem, elem.getCADStamp(), elem.getPDMInfo().getPDMStamp());
   }

   
   /**
    * Creates or updates the element's model in its registry file, stores cloned stamps, brings its
    * relations in line with the element's current relations, and copies the display name and
    * ownership fields from the element. The whole update happens in memory, and nothing reaches
    * disk until the directory is saved.
    */
   public synchronized void register (OperationElement elem, Stamp cadStamp, Stamp pdmStamp)
   {
      // Runs before anything is changed. When validation is enabled and fails, an alert is raised
      // and the registry is flagged invalid, but registration still goes ahead.
      validateBeforeRegistering(elem);
      
      // The modify lookup marks the directory as modified and, when registry saving is on, leaves
      // its registry file open and exclusively locked until saveRegistryDirectory writes and
      // closes it.
      RegistryFile rf = getRegistryFileForModify (elem, null);
      if (rf == null)
      {
         LogHolder.debug("Not enough information to register ",elem);
         return;
      }
      
      // Models are keyed by the unwrapped identifier, and every lookup in this class unwraps the
      // same way, so the keys stored here are the ones later lookups find.
      CADIdentifier cadID = PDMIdentifierAdapter.unwrap (elem.getCADIdentifier());
      
      PDMInfo pdmInfo = elem.getPDMInfo();
      RegistryModel rm = rf.getRegistryModel (cadID);
      boolean isNewModel = (rm == null);
      if (rm == null)
      {
         // model is not yet in its registry file
         PDMIdentifier pdmID = pdmInfo.getPDMIdentifier();
         // If its a JT : Converting Type from DirectModel to the actual datatype
         try
         {
            // The JT conversion is tried only for a model being created. If it fails, the
            // exception is logged at developer level and the PDM identifier from PDMInfo is used
            // unchanged.
            if(elem.isModelFromJT()){
               pdmID = ServiceManagerHolder.get().getPDMOperationHandler().getPDMIdentifierForJT(pdmID, elem.getCADIdentifier().getCADType());
            }
         }catch(ProgrammerException pe){
            LogHolder.log(Log.DEVELOPER_DEBUG,pe);
         }catch(CADPDMException pe){
            LogHolder.log(Log.DEVELOPER_DEBUG,pe);
         }
         // The retain-instance arrays and the cloned flag are read only when a model is created.
         // On an existing model they keep whatever values they were built or loaded with.
         MetadataMediator mM = (MetadataMediator)ServiceManagerHolder.get().getMediator(MetadataMediator.class);
         String[] retainInstances;
         String[] retainInstancesNew;
         boolean isElemClonedFT;
         try 
         {
        	 retainInstances = mM.getIpemRetainInstances(elem);
             retainInstancesNew = mM.getIpemRetainInstancesCurrentNames(elem);
             isElemClonedFT=mM.getIsClonedFT(elem); 
         } catch(CADPDMException e)
         {
           // setting default value.
           LogHolder.debug("Error getting retain_instances and/or is_cloned_ft from metadata form");
           retainInstances=null;
           retainInstancesNew=null;
           isElemClonedFT=false;
         }
         // An empty non-null retainInstances array is also stored as null here. A cloned element
         // keeps whatever arrays were read, even empty ones.
         if (!isElemClonedFT && ObjectUtil.isEmpty(retainInstances)){
          // If IsClonedFT or RetainedInstances attributes are not defined apriori, set it to null.
          retainInstances=null; 
          retainInstancesNew=null;
         }
         // The new model is added to the registry file at once, so the updates that follow apply
         // to the stored model.
         rm = new RegistryModel (cadID, pdmID,retainInstances,retainInstancesNew);
         rm.setIsClonedFT(isElemClonedFT);
         rf.addRegistryModel (rm);
      }
      // A model just created keeps the PDM identifier it was built with, which may be a converted
      // JT identifier. An existing model takes the one from PDMInfo.
      if (!isNewModel)
         rm.setPDMIdentifier (pdmInfo.getPDMIdentifier());
      // Overwritten on every registration, for new and existing models alike, with whatever
      // PDMInfo holds, including null.
      rm.setPermanentIdentifier (pdmInfo.getPermanentIdentifier());
      // Clones are stored rather than the caller's objects. The merge below acts on the PDM clone
      // and receives the CAD clone, which may be null when no CAD stamp was given.
      if (cadStamp != null)
         cadStamp = (Stamp)cadStamp.clone();
      if (pdmStamp != null)
      {
         pdmStamp = (Stamp)pdmStamp.clone();
         pdmStamp.merge(cadStamp);
      }
      /*
       *  For all models, unset the Modified/VersionStamp bit before storing into registry.
       */
      ServiceManagerHolder.get().getSynchronizationHandler().unsetModifiedVersionStampBit(cadStamp);
      
      // The CAD clone has already had its Modified/VersionStamp bit cleared, while the merge into
      // the PDM clone happened before that step.
      rm.setCADReferenceStamp (cadStamp);
      rm.setPDMReferenceStamp (pdmStamp);
      // Relations are touched only when the element belongs to an operation collection. Without
      // one, the model's existing relations are left as they were.
      OperationCollection c = elem.getOperationCollection();
      if (c != null)
      {
         CADRelation [] cRels = elem.getRelations();
         
         //first remove out the invalid relation in registry
         removeInvalidRelation(elem, rm);
         
         // A relation whose child is not found in the collection is not re-added. It survives from
         // the previous registration only if removeInvalidRelation kept it, which it does whenever
         // the child is still among the element's relations.
         int n = cRels.length;
         for (int i=0; i < n; i++)
         {
            CADIdentifier childID = cRels [i].getChild();
            OperationElement child = c.getAny (childID);
            RegistryRelation rr = rm.getRegistryRelation (childID);
            //try to reuse existing relation object
            MutableOccMap occMap = null;
            // The old name is cut at its first dot, so "bolt.3" becomes "bolt". A name without a
            // dot is kept whole.
            String oldName = cRels [i].getOldName();
            // get old name without Occmap
            if(!ObjectUtil.isEmpty(oldName) && oldName.indexOf(".") != -1){
               String[] oldNameSplit = oldName.split("\\.");
               oldName = oldNameSplit[0];
            }
            // Taking the occurrence map from the existing relation lets addRegistryRelation keep
            // it when the relation is rebuilt. A brand-new relation gets a null map.
            if (rr != null)
            {
               occMap = rr.getOccMap();
            }
            if (child != null)
            {
               PDMInfo childInfo = child.getPDMInfo();
               rm.addRegistryRelation (PDMIdentifierAdapter.unwrap(childID), 
                                       childInfo.getPDMIdentifier(),
                                       childInfo.getPermanentIdentifier(), occMap,oldName);               
            }
         }
      }
      // These four fields are overwritten on each registration, so values set through
      // setModelDisplayName, setGroup, setOwner or setItemName last only until the next register
      // call.
      rm.setModelDisplayName(elem.toPDMDisplayString());
      rm.setGroup(pdmInfo.getOwningGroup());
      rm.setOwner(pdmInfo.getOwningUser());
      rm.setItemName(pdmInfo.getItemName());
   }
   
   /**
    * This method removes the relations of the registry model
    * that are no longer relations of the element.
    * @param elem
    * @param rm
    */
   private void removeInvalidRelation(OperationElement elem, RegistryModel rm) {
       // Relations are collected first and removed after the loop, so the model's relation
       // collection is not changed while it is being iterated. Children are matched with
       // compareTo, so a model with n stored relations and m current ones costs n times m
       // comparisons.
       CADRelation [] cRels = elem.getRelations();
       Iterator itr =  rm.getRegistryRelationIterator();
       ArrayList relsToRemove = new ArrayList();
       while(itr.hasNext()){
           boolean found = false;
           RegistryRelation rrel = (RegistryRelation)itr.next();
           for(int ii=0; ii<cRels.length; ii++){
               if(cRels[ii].getChild().compareTo(rrel.getCADIdentifier())==0){
                   found = true;
                   break;
               }
           }
           if(!found){
               relsToRemove.add(rrel);
           }
       }
      rm.removeRelation(relsToRemove);
   }


   
   /**
    * Updates only a model that already exists and never creates one. Because the file is looked up
    * with modify set, the directory is marked modified even when no model is found and nothing
    * changes.
    */
   public synchronized void registerCADStamp (CADFile f, CADIdentifier cadID, Stamp cadStamp)
   {
      RegistryFile rf = getExistingRegistryFile (f, null, true);
      if (rf == null)
      {
         LogHolder.debug("Not enough information to register ",f);
         return;
      }
      
      cadID = PDMIdentifierAdapter.unwrap (cadID);
      
      RegistryModel rm = rf.getRegistryModel (cadID);
      if (rm == null)
      {
         return;
      } 
      if (cadStamp != null)
         cadStamp = (Stamp)cadStamp.clone();
      rm.setCADReferenceStamp (cadStamp);
   }

   
   public PDMIdentifier getPDMIdentifier (OperationElement elem)
   {
      return getPDMIdentifier(elem, (Registry.PurgeMemo)null);
   }
   
   
   /**
    * getRegistryModel falls back to the legacy identifier map, so a match there can add a model to
    * the registry file as a side effect of this read.
    */
   public synchronized PDMIdentifier getPDMIdentifier (OperationElement elem, Registry.PurgeMemo memo)
   {
      PDMIdentifier result = null;
      RegistryModel rm = getRegistryModel (elem, memo);
      if (rm != null)
      {
         result = rm.getPDMIdentifier();
      }
      return result;
   }

   public PDMIdentifier getPDMIdentifier (OperationElement parent, OperationElement elem)
   {
      return getPDMIdentifier(parent, elem, null);
   }


   /**
    * The element's own model takes precedence. Only when it has none is the identifier taken from
    * the relation its parent's model records for it.
    */
   public synchronized PDMIdentifier getPDMIdentifier (OperationElement parent,
                                                       OperationElement elem, Registry.PurgeMemo memo)
   {
      PDMIdentifier result = null;
      RegistryModel rm = getRegistryModel (elem, memo);
      if (rm != null)
      {
         result = rm.getPDMIdentifier();
      }
      else
      { // If elem is present in its parent registryFile's 
    	// child relations, return its PDMIdentifier same as assigned
    	// in its parent registryFile's child relation record.
    	rm= getRegistryModel(parent,memo);
    	if(rm != null)
    	{
    		CADIdentifier childID = PDMIdentifierAdapter.unwrap (elem.getCADIdentifier());
            RegistryRelation rel = rm.getRegistryRelation (childID);
            if (rel != null)
            {
            	result=rel.getPDMIdentifier();
            }	
    	}
      }
      return result;
 
   }


   public synchronized PermanentIdentifier getPermanentIdentifier (OperationElement elem)
   {
      PermanentIdentifier result = null;
      RegistryModel rm = getRegistryModel (elem, (Registry.PurgeMemo)null);
      if (rm != null)
      {
         result = rm.getPermanentIdentifier();
      }
      return result;
   }


   /**
    * Same lookup order as the PDM identifier variant: the element's own model first, then the
    * relation under its parent's model.
    */
   public synchronized PermanentIdentifier getPermanentIdentifier (OperationElement parent, OperationElement elem)
   {
      PermanentIdentifier result = null;
      RegistryModel rm = getRegistryModel (elem, (Registry.PurgeMemo)null);
      if (rm != null)
      {
         result = rm.getPermanentIdentifier();
      } else {
    	  // If elem not present in it's own Registry model then get it's permanentId from its
          //RegistryRelation under its parent's registry model
          rm=getRegistryModel(parent,null);
          if(rm != null){
        	  CADIdentifier childID = PDMIdentifierAdapter.unwrap (elem.getCADIdentifier());
              RegistryRelation rel = rm.getRegistryRelation(childID);
              if(rel != null){
                  result = rel.getPermanentIdentifier();
              }
          }
      }
      return result;
   }

   /**
    * Only the parent's model is consulted, so this can be true even when the child has no model of
    * its own.
    */
   public synchronized boolean isRelationInRegistry(OperationElement parent, OperationElement elem)
   {
	   boolean result = false;
       RegistryModel rm = getRegistryModel(parent,null);
       if(rm != null){
    	   CADIdentifier childID = PDMIdentifierAdapter.unwrap (elem.getCADIdentifier());
          RegistryRelation rel = rm.getRegistryRelation(childID);
          if(rel != null)
          {
        	  result =  true;
          }
       }
	   return result;
   }

   
   /**
    * Returns the parent's relation only when the child also has its own model. Without one the
    * result is null, even if the parent records the relation.
    */
   public synchronized RegistryRelation getRegistryRelation (OperationElement parent,
                                                                OperationElement elem)
   {
      RegistryRelation result = null;
      RegistryModel rm = getRegistryModel (elem, (Registry.PurgeMemo)null);
      if (rm != null)
      {
    	  rm= getRegistryModel(parent,null);
    	  if(rm != null){
    		CADIdentifier childID = PDMIdentifierAdapter.unwrap (elem.getCADIdentifier());
    		result = rm.getRegistryRelation(childID);
    	  }
      } 
      return result;
   }

   
   
   public Stamp getCADReferenceStamp (OperationElement elem)
   {
      return getCADReferenceStamp (elem, null);
   }


   /**
    * A stamp found in the registry is marked as existing before it is returned. Without a model,
    * or when the model has no stamp, the result is null.
    */
   public synchronized Stamp getCADReferenceStamp (OperationElement elem, Registry.PurgeMemo memo)
   {
      Stamp result = null;
      RegistryModel rm = getRegistryModel (elem, memo);
      if (rm != null)
      {
         result = rm.getCADReferenceStamp();
         if(result != null)
            result.setExists (ThreeState.TRUE);
      }
      return result;
   }
   
   
   /**
    * Uses the existing-file lookup, so no registry file is created when none exists. There is no
    * legacy fallback, and the exists flag is not set on the result.
    */
   public synchronized Stamp getCADReferenceStamp (CADFile f, CADIdentifier cadID, Registry.PurgeMemo memo)
   {
      Stamp result = null;
      RegistryFile rf = getExistingRegistryFile (f, memo, false);
      if (rf != null)
      {
         cadID = PDMIdentifierAdapter.unwrap (cadID);
         RegistryModel rm = rf.getRegistryModel (cadID);
         if (rm != null)
            result = rm.getCADReferenceStamp();
      }
      return result;
   }
   
   
   /**
    * Goes through the identifier-based file lookup, which adds a new empty registry file to the
    * directory when none exists, even though this is a read.
    */
   public synchronized Stamp getCADReferenceStamp (CADIdentifier cadID, CADFile f, Registry.PurgeMemo memo)
   {
      Stamp result = null;
      RegistryModel rm = getRegistryModel (cadID, f, memo, false);
      if (rm != null)
      {
         result = rm.getCADReferenceStamp();
         if(result != null)
            result.setExists (ThreeState.TRUE);
      }
      return result;
   }
   
   
   public void setCADReferenceStamp (OperationElement elem)
   {
      setCADReferenceStamp (elem, elem.getCADStamp());
   }

   
   /**
    * Stores the given stamp as is. Unlike register, it does not clone the stamp or clear its
    * Modified/VersionStamp bit.
    */
   public synchronized void setCADReferenceStamp (OperationElement elem, Stamp s)
   {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
         rm.setCADReferenceStamp (s);
   }

   
   
   public Stamp getPDMReferenceStamp (OperationElement elem)
   {
      return getPDMReferenceStamp (elem, null);
   }
   
   
   /**
    * Delegates with master fallback enabled, so a missing stamp on a non-master element is then
    * looked up from its master.
    */
   public synchronized Stamp getPDMReferenceStamp (OperationElement elem, Registry.PurgeMemo memo)
   {
     return getPDMReferenceStamp(elem, memo, true);
   }
   
   public boolean isInSync (OperationElement elem)
   {
      return isInSync (elem, null);
   }
   
   
   public boolean isInSession (OperationElement elem)
   {
      return isInSession (elem, null);
   }
   
   
   /**
    * An element with no model counts as not in sync.
    */
   public synchronized boolean isInSync (OperationElement elem, Registry.PurgeMemo memo)
   {
      boolean result = false;
      RegistryModel rm = getRegistryModel (elem, memo);
      if (rm != null)
         result = rm.isInSync();
      return result;
   }
   
   
   /**
    * The default here is the opposite of isInSync: an element with no model counts as in session.
    */
   public synchronized boolean isInSession (OperationElement elem, Registry.PurgeMemo memo)
   {
      boolean result = true;
      RegistryModel rm = getRegistryModel (elem, memo);
      if (rm!=null)
         result = rm.isInSession();
      return result;
   }
   
   public synchronized void setInSync (OperationElement elem, boolean inSync)
   {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
         rm.setInSync (inSync);
   }
   
   public synchronized void setInSession (OperationElement elem, boolean inSession)
   {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm!=null)
         rm.setInSession(inSession);
   }
   
   public synchronized void setRev (OperationElement elem, String rev)
   {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
         rm.setRev (rev);
   }
   
   
   public synchronized void setLaterRev (OperationElement elem, ThreeState b)
   {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
         rm.setLaterRev (b);
   }

   
   public synchronized void setLaterVer (OperationElement elem, ThreeState b)
   {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
         rm.setLaterVer (b);
   }
   
   
   public synchronized void setReleased (OperationElement elem, boolean b)
   {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
         rm.setReleased (b);
   }

   public synchronized void setCheckedOut (OperationElement elem, boolean b)
   {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
         rm.setCheckedOut (b);
   }
   
   public synchronized void setCheckedOutBy (OperationElement elem, String user)
   {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
         rm.setCheckedOutBy(user);
   }

   public synchronized void setIsCheckedOutByOther (OperationElement elem, boolean value)
   {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
         rm.setIsCheckedOutByOther (value);
   }

   public synchronized void setModelDisplayName (OperationElement elem, String displayName)
   {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null){
         rm.setModelDisplayName (displayName);
      }
   }

   public synchronized void setItemName (OperationElement elem, String itemName)
   {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
         rm.setItemName (itemName);
   }

   public synchronized String getItemName (OperationElement elem)
   {
      RegistryModel rm = getRegistryModel (elem, null);
      String result = null;
      if (rm != null)
      {
         result = rm.getItemName();
      }
      return result;
   }

   public synchronized void setGroup (OperationElement elem, String group)
   {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
         rm.setGroup (group);
   }

   public synchronized void setOwner (OperationElement elem, String owner)
   {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
         rm.setOwner (owner);
   }

   public synchronized String getOwner (OperationElement elem)
   {
      RegistryModel rm = getRegistryModel (elem, null);
      String result = null;
      if (rm != null)
      {
         result = rm.getOwner();
      }
      return result;
   }

   public synchronized String getGroup (OperationElement elem)
   {
      RegistryModel rm = getRegistryModel (elem, null);
      String result = null;
      if (rm != null)
      {
         result = rm.getGroup();
      }
      return result;
   }

   
   /**
    * Gives UNKNOWN when no registry file is found or it lacks a path or name. A null memo is
    * replaced by a fresh DefaultPurgeMemo, so the answer then depends only on what a new memo
    * reports.
    */
   public synchronized ThreeState isInDirectory (OperationElement elem, Registry.PurgeMemo memo)
   {
      ThreeState result = ThreeState.UNKNOWN;
      RegistryFile rf = getRegistryFile (elem, memo);
      if (rf != null)
      {
         String path = rf.getPath();
         String name = rf.getName();
         if (path != null && name != null)
         {
            if (memo == null)
               memo = new DefaultPurgeMemo();
            if (memo.contains(path, name))
               result = ThreeState.TRUE;
            else
               result = ThreeState.FALSE;
         }
      }
      return result;
   }
   
   
   /**
    * Same resolution as isInDirectory, but it returns the memo's data for the file instead of a
    * yes or no. The result is null when the file cannot be placed.
    */
   public synchronized Object getFileDataInDirectory (OperationElement elem, Registry.PurgeMemo memo)
   {
      Object result = null;
      RegistryFile rf = getRegistryFile (elem, memo);
      if (rf != null)
      {
         String path = rf.getPath();
         String name = rf.getName();
         if (path != null && name != null)
         {
            if (memo == null)
               memo = new DefaultPurgeMemo();
            result = memo.getFileData (path, name);
         }
      }
      return result;
   }
   
   
   /**
    * With registry saving turned off nothing is written, and each directory's modified flag is
    * left as it was. Otherwise every known directory goes through saveRegistryDirectory, which
    * skips unmodified ones apart from closing any open file.
    */
   public synchronized void saveRegistry ()
   {
      validatefullRegistry();
      Config cfg = ServiceManagerHolder.get().getConfig();
      if (!cfg.getRegistrySave())
      {
         LogHolder.debug("Not saving registry file.");
         return;
      }
      
      LogHolder.debug("Saving registry files.");
      Iterator iter = _directories.values().iterator();
      while (iter.hasNext())
      {
         RegistryDirectory rd = (RegistryDirectory)iter.next();
         saveRegistryDirectory (rd);
      }
      LogHolder.debug("Done saving registry files.");
   }
   
   
   public synchronized Registry.PurgeMemo purgeRegistry ()
   {
      // The directories are copied into an array while holding the map's monitor, so purging works
      // on a fixed snapshot. All directories record their results in one shared memo.
      RegistryDirectory[] dirs = null;
      synchronized (_directories)
      {
         dirs = (RegistryDirectory[])
                 _directories.values().toArray (
                    new RegistryDirectory [_directories.size()]);
      }
      Registry.PurgeMemo memo = newPurgeMemo ();
      int n = dirs.length;
      for (int i=0; i < n; i++)
      {
         dirs[i].purge (memo);
      }
      return memo;
   }
   
   
   /**
    * The directory is looked up by its canonical absolute path. If it was registered under a
    * different spelling, no purge happens and an empty memo is returned.
    */
   public synchronized Registry.PurgeMemo purgeRegistry (File directory)
   {
      File d = FileUtil.getCanonicalFile (directory);
      Registry.PurgeMemo memo = newPurgeMemo ();
      RegistryDirectory rd = getRegistryDirectory (d.getAbsolutePath());
      if (rd != null)
         rd.purge (memo);
      return memo;
   }
   
   
   public Registry.PurgeMemo newPurgeMemo ()
   {
      return new DefaultPurgeMemo();
   }
   
   
   protected RegistryModel getRegistryModel (OperationElement elem, Registry.PurgeMemo memo)
   {
      return getRegistryModel (elem, memo, false);
   }
   
   
   protected RegistryModel getRegistryModelForModify (OperationElement elem, Registry.PurgeMemo memo)
   {
      return getRegistryModel (elem, memo, true);
   }

   
   /**
    * Falls back to the legacy map whenever no model is found, including when no registry file
    * could be located at all.
    */
   private synchronized RegistryModel getRegistryModel (OperationElement elem, Registry.PurgeMemo memo, boolean modify)
   {
      RegistryModel result = null;
      RegistryFile rf = getRegistryFile (elem, memo, modify);
      if (rf != null)
      {
         CADIdentifier id = PDMIdentifierAdapter.unwrap (elem.getCADIdentifier());
         result = rf.getRegistryModel (id);
      }
      if (result == null)
         result = legacyLookUp (elem);
      return result;
   }

   //Need not call Model Hook up for this call.
   private synchronized RegistryModel getRegistryModel (CADIdentifier cadID, CADFile f, Registry.PurgeMemo memo,boolean modify)
   {
      RegistryModel result = null;
      RegistryFile rf = getRegistryFile (cadID, f, memo, modify);
      if (rf != null)
      {
         CADIdentifier id = PDMIdentifierAdapter.unwrap (cadID);
         result = rf.getRegistryModel (id);
      }
      if (result == null)
         result = legacyLookUp (cadID,f);
      return result;
   }
   
   
   protected RegistryFile getRegistryFile (OperationElement elem, Registry.PurgeMemo memo)
   {
      return getRegistryFile (elem, memo, false);
   }
   
   
   protected RegistryFile getRegistryFileForModify (OperationElement elem, Registry.PurgeMemo memo)
   {
      return getRegistryFile (elem, memo, true);
   }
   
   
   /**
    * Places an element in the registry by the CAD file of its master. A master uses its own CAD
    * file without a hasFile check. A non-master uses its master's file from the collection, or its
    * own file only if that has a file, when there is no collection or no master. The directory is
    * then created if unknown, refreshed, and asked for the file by its name without version.
    */
   private synchronized RegistryFile getRegistryFile (OperationElement elem, Registry.PurgeMemo memo, boolean modify)
   {
      RegistryFile result = null;
      // find the master
      OperationElement top = elem;
      CADFile f = elem.getCADFile();
      if (!elem.isMaster())
      {
         top = null;
         OperationCollection c = elem.getOperationCollection();
         if (c == null)
         {
            if (f == null || !f.hasFile())
            {
               f = null;
            }
         }
         else
         {
            try
            {
               top = c.getMaster (elem);
               f = top.getCADFile();
            }
            catch (MasterNotFoundException e)
            {
               top = null;
               if (f == null || !f.hasFile())
               {
                  f = null;
               }
            }
         }
      }
      // Toolbox parts ("sldtbx") are placed as if their file lay in the application data
      // directory, named by the CAD name. The purge memo is then dropped, so the directory lookup
      // below runs with null.
      if (elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("sldtbx"))
      {
         File toolboxDir = ServiceManagerHolder.get().getAppDataDir();
         FileSanitizer fileSanitizer = new FileSanitizerImpl();
         File fakeToolboxFile = fileSanitizer.newFileLogError (toolboxDir,
                                                  elem.getCADIdentifier().getCADName());
         if (fakeToolboxFile != null)
         {
            f = ServiceManagerHolder.get().newCADFile (fakeToolboxFile.toString());
            if(memo != null)
               memo = null;
         }
      }
      
      if (f == null)
      {
         LogHolder.debug("Not enough information in ", elem, 
                         " to locate its directory in registry.");
      }
      else
      {
         File path = f.getParentFile();
         String name = f.getNameNoVersion();
         // The path string is used unchanged as the key, lower-cased by addRegistryDirectory, so a
         // new directory is created and remembered on the first lookup for that path.
         RegistryDirectory rd = getRegistryDirectory (path.getPath());
         if (rd == null)
         {
            rd = new RegistryDirectory (path);
            addRegistryDirectory (path.getPath(), rd);
         }
         try
         {
            // A failed refresh is logged and the lookup carries on with whatever the directory
            // already holds in memory.
            refreshRegistryDirectory (rd, modify);
         } catch (Exception e)
         {
            LogHolder.log (1, "Failed to refresh registry from ", path, ", changes to registry may be lost!");
            LogHolder.log (3, e);
         }
         // The modified flag is set before the file is fetched and whether or not a model will
         // change, so saveRegistryDirectory will rewrite this directory.
         if (modify)
         {
            rd.setModified(true);
         }
         result = rd.getRegistryFile (name, memo);
         // JT elements never get a new registry file, so for them a missing file yields null.
         // Other elements get a file keyed by the master's identifier, or by null when no master
         // was found.
         if (   result == null
             && !elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("jt"))
         {
            CADIdentifier topID = null;
            if (top != null)
            {
               topID = PDMIdentifierAdapter.unwrap (top.getCADIdentifier());
            }
            result = new RegistryFile (name, topID);
            // Only a modify lookup adds the new file to the directory. A read gets a detached file
            // with just its path set, so reads do not grow the registry.
            if (modify)
            {
               rd.addRegistryFile (result);
            }
            else
            {
               result.setPath (rd.getPath().getAbsolutePath());
            }
         }
      }
      return result;
   }
   
   
   
   /**
    * Unlike getRegistryFile, there is no master resolution, no toolbox redirection and no file
    * creation: null means the directory has no file of that name. The CAD file must not be null,
    * since its parent directory is read at once.
    */
   private synchronized RegistryFile getExistingRegistryFile (CADFile f, Registry.PurgeMemo memo, boolean modify)
   {
      RegistryFile result = null;
      
      File path = f.getParentFile();
      String name = f.getNameNoVersion();
      RegistryDirectory rd = getRegistryDirectory (path.getPath());
      if (rd == null)
      {
         rd = new RegistryDirectory (path);
         addRegistryDirectory (path.getPath(), rd);
      }
      try
      {
         refreshRegistryDirectory (rd, modify);
      } catch (Exception e)
      {
         LogHolder.log (1, "Failed to refresh registry from ", path, ", changes to registry may be lost!");
         LogHolder.log (3, e);
      }
      if (modify)
      {
         rd.setModified(true);
      }
      result = rd.getRegistryFile (name, memo);
      
      return result;
   }

   
   /**
    * Uses the given file without master resolution. When the directory has no file of that name, a
    * new one keyed by the given identifier is added for reads and modifies alike, and JT types are
    * not excluded.
    */
   private synchronized RegistryFile getRegistryFile (CADIdentifier cadID, CADFile f, Registry.PurgeMemo memo, boolean modify)
   {
      RegistryFile result = null;
      
      if (cadID.getCADType().getString().equalsIgnoreCase("sldtbx"))
      {
         File toolboxDir = ServiceManagerHolder.get().getAppDataDir();
         FileSanitizer fileSanitizer = new FileSanitizerImpl();
         File fakeToolboxFile = fileSanitizer.newFileLogError (toolboxDir, cadID.getCADName());
         if (fakeToolboxFile != null)
         {
            f = ServiceManagerHolder.get().newCADFile (fakeToolboxFile.toString());
         }
      }
      
      if (f == null)
      {
         LogHolder.debug("CADFile for " + cadID + " is null");
      }
      else
      {
         File path = f.getParentFile();
         String name = f.getNameNoVersion();
         RegistryDirectory rd = getRegistryDirectory (path.getPath());
         if (rd == null)
         {
            rd = new RegistryDirectory (path);
            addRegistryDirectory (path.getPath(), rd);
         }
         try
         {
            refreshRegistryDirectory (rd, modify);
         } catch (Exception e)
         {
            LogHolder.log (1, "Failed to refresh registry from ", path, ", changes to registry may be lost!");
            LogHolder.log (3, e);
         }
         if (modify)
         {
            rd.setModified(true);
         }
         result = rd.getRegistryFile (name, memo);
         if (result == null)
         {
            CADIdentifier topID;
            topID = topID = PDMIdentifierAdapter.unwrap (cadID);
            result = new RegistryFile (name, topID);
            rd.addRegistryFile (result);
         }
      }
      return result;
   }
      
   
   /**
    * Getter for the cached RegistryBuilder, creates a new
    * one if necessary.
    */
   protected RegistryBuilder getBuilder ()
   {
      if (_builder == null)
         _builder = new RegistryBuilder();
      return _builder;
   }   
   
   
   /**
    * Get the registry file for the given RegistryDirectory d == getPath().
    */
   protected File getRegistryDirectoryFile (File d)
   {
      File result = null;
      String name = ServiceManagerHolder.get().getConfig().getRegistryFileName();
      FileSanitizer fileSanitizer = new FileSanitizerImpl();
      result = fileSanitizer.newFileLogError (d, name);
      return result;
   }
   

   
   /**
    * Returns the registry file opened and locked, or null when nothing needs opening. Reading
    * takes a shared lock and modifying an exclusive one, both through FileChannel.tryLock found by
    * reflection. Without locking support the file is returned unlocked. The caller owns the
    * returned file and must close it.
    */
   protected synchronized RandomAccessFile openRegistryDirectory (File f, boolean modify)
      throws CADPDMException, UserCancelException
   {
      Config cfg = ServiceManagerHolder.get().getConfig();
      // When registry saving is turned off in the configuration, no registry file is opened for a
      // modify. Every caller must therefore accept a null stream.
      if (modify && !cfg.getRegistrySave())
      {
         LogHolder.debug("Not opening registry file.");
         return null;
      }
      
      // A read of a missing file needs no stream. A modify of a missing file goes on, and "rw"
      // mode then creates an empty file.
      if (!modify && !f.isFile())
      {
         LogHolder.debug("Lock on registry ", f, " not needed, no such file");
         return null;
      }
      
      
      String mode = "r";
      // A shared lock lets several readers hold the file at once. A modify needs the exclusive
      // lock so that no one else reads or writes while this process holds changes to save.
      boolean shared = true;
      if (modify)
      {
         mode = "rw";
         shared = false;
      }
      RandomAccessFile ra = null;
      try
      {
         ra = new RandomAccessFile (f, mode);
      }
      catch (Exception e)
      {
         throw new BridgeException ("Failed to open "+f, e);
      }
      LogHolder.debug("Registry ", f, " now open, mode ", mode);
      
      // The reflective lookup runs once per instance. If file locking is off in the configuration
      // at that moment, it stays off for this instance even if the setting changes later.
      if (_lockMethodsNotInitialized)
      {
         if (ServiceManagerHolder.get().getConfig().getRegistryFileLock())
         {
            try
            {
               _getChannelMethod = RandomAccessFile.class.getMethod 
                  ("getChannel", (Class[])null);
               Class fcClass = Class.forName ("java.nio.channels.FileChannel");
               _tryLockMethod = fcClass.getMethod
                  ("tryLock", 
                   new Class [] { long.class, long.class, boolean.class });
            } catch (ClassNotFoundException e)
            {
               // locking stays unsupported
            } catch (NoSuchMethodException e)
            {
               // locking stays unsupported
            }
         }
         _lockMethodsNotInitialized = false;
      }
      
      RandomAccessFile result = null;
      if (_tryLockMethod == null)
      {
         // no way to lock!
         LogHolder.debug("Locking not supported for registry ", f);
         result = ra;
      }
      else
      {
         try
         {
            OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
            LogHolder.debug("Waiting for lock on registry ", f, ", mode ", mode);
            // tryLock returns null while another process holds an overlapping lock, so the loop
            // keeps retrying. An overlapping lock inside this same Java process makes tryLock
            // throw instead, which surfaces through reflection and ends in a BridgeException.
            Object fc = _getChannelMethod.invoke (ra, (Object[])null);
            Object [] args = 
            { // start
              LONG_ZERO,
              // size
              LONG_MAX,
              // shared
              shared ? Boolean.TRUE : Boolean.FALSE,
            };
            String msg = null;
            while (_tryLockMethod.invoke (fc, args) == null)
            {
               // handleCancel runs before each one-second wait. A UserCancelException from it is
               // rethrown unchanged, and the finally block closes the file because no result was
               // set.
               om.handleCancel();
               // not got the lock yet, so wait a normal while and then try again
               // (this is interruptable)
               Thread.sleep (1000);
               // The waiting message is built from the resource bundle on the first retry only and
               // then shown again on each later retry.
               if (msg == null)
               {
                  msg = StringUtil.replace
                      (ServiceManagerHolder.get().getResourceBundle(), MSG_WAITING, new Object[]{f});
               }
               om.information (msg);
            }
            LogHolder.debug("Registry ", f, " now locked");
            result = ra;
         } catch (UserCancelException e)
         {
            throw e;
         } catch (Exception e)
         {
            throw new BridgeException ("Failed to lock registry "+f, e);
         }
         finally
         {
            // The result stays null on every failure path, so the file is closed whenever no lock
            // was obtained.
            if (result == null)
            {
               LogHolder.debug("Failed to lock registry ", f);
               // no lock, so give up any channel
               try
               {
                  ra.close();
               }
               catch (Exception e)
               { // ignore
               }
            }
         }
      }
      return result;
   }
      
   
   
   /**
    * Brings a directory's in-memory data in line with its registry file. An already open file
    * means a modify is in progress and memory holds the current state, so nothing is reread. A
    * read without a pending refresh does nothing. Otherwise the file is loaded only when its
    * timestamp differs from the last load. A modify always opens and locks the file and keeps it
    * open for the later save.
    */
   protected synchronized void refreshRegistryDirectory (RegistryDirectory rd, boolean modify)
      throws CADPDMException, UserCancelException
   {
      File d = rd.getPath();
      
      RandomAccessFile ra = rd.getRandomAccessFile ();
      // registry file is already open, so no need to refresh.
      if(ra != null){
      	LogHolder.log (9999,"Registry file already open for ", d, ", no need to refresh");
      	return;
      }
      
      if (!modify && !rd.isRefreshPending())
      {
         LogHolder.log (9999,"Registry is trivially up to date for ", d);
      }
      else
      {
         
         File f = getRegistryDirectoryFile (d);
         boolean load = false;
         // A missing registry file never triggers a load, so in-memory entries are kept. A modify
         // still opens the file in "rw" mode, which creates it.
         if (f.isFile())
         {
            long t = f.lastModified();
            if (t != rd.getRefreshTime())
            {
               load = true;
            }            
         }
         
         if (!modify && !load)
         {
            LogHolder.log (99, "Registry is verified up to date for ", d);
         }
         else
         {
            boolean loaded = false;
            try
            {
               ra = openRegistryDirectory (f, modify);
               // With registry saving off a modify gets no stream, so the file is loaded through a
               // read stream, which is closed again below like that of any read.
               if (ra == null && load)
               {
                  modify = false;
                  ra = openRegistryDirectory (f, modify);
               }
               rd.setRandomAccessFile (ra);
               if (load)
               {
                  LogHolder.log (99, "Loading registry from ", f);

                  // The file is read from the start, and the directory is cleared first, so
                  // entries removed from the file on disk also disappear from memory. The refresh
                  // time is recorded only after a complete read.
                  ra.seek (0);
                  InputStream in = new RandomAccessInputStream (ra, false);
                  MapReader r = new MapReaderWithBuilder (getBuilder());
                  rd.clear();
                  r.readMapFile (in, f.getAbsolutePath(), rd);
                  rd.setRefreshTime (f.lastModified());
               }
               else
               {
                  LogHolder.log (99, "Registry is verified up to date for ", f);
               }
               loaded = true;
            }
            catch (UserCancelException e)
            {
               throw e;
            }
            
            // Retry reading the map file with the legacy reader if readMapFile fails with UTFDataFormatException
            catch(UTFDataFormatException e)
            {
               // Legacy retry: the first stream is closed and the file reopened in the same mode,
               // which takes its lock again, and then it is read with the legacy map reader. Any
               // failure of this retry becomes a BridgeException.
               try
               {
            	   LogHolder.debug("UTFDataFormatException error using legacy map reader ",f);
            	   if (ra != null)
            		   ra.close();
            	   
            	   ra = openRegistryDirectory (f, modify);
                   rd.setRandomAccessFile (ra);
                   if (load)
                   {
                	   LogHolder.log (99, "Loading registry from ", f);
                	   ra.seek (0);
                	   InputStream in = new RandomAccessInputStream (ra, false);
                	   MapReader r = new MapReaderWithBuilder (getBuilder());
                	   rd.clear();
                	   r.readMapFileLegacy(in, f.getAbsolutePath(), rd);
                	   rd.setRefreshTime (f.lastModified());
                   }
                   else
                   {
                	   LogHolder.log (99, "Registry is verified up to date for ", f);
                   }
                   loaded = true;
               }
               catch (Exception e1)
               {
            	   throw new BridgeException ("Error while loading " + f, e1);
               }   
            }
            catch (Exception e)
            {
               throw new BridgeException ("Error while loading " + f, e);
            }
            finally
            {
               // A read-only access gives up the file and its shared lock at once, on success and
               // on failure alike. A modify keeps both until saveRegistryDirectory closes them,
               // unless the load failed, so partial contents are not written.
               if (!modify || !loaded)
               {
                  try
                  {
                     if (ra != null)
                     {
                        ra.close();
                     }
                  }
                  catch (Exception e)
                  {
                     LogHolder.log (1, e);
                  }
                  rd.setRandomAccessFile (null);
                  LogHolder.log (99, "Registry ", f, " now closed");
               }
            }
         }
      }
      // Reached only when no exception escaped, so after a failed load the refresh stays pending
      // and the next lookup tries again. The early return for an already open file also leaves the
      // flag as it was.
      rd.setRefreshPending (false);
   }
   
   
   /**
    * Writes a modified directory back over its open, locked registry file and then closes it. An
    * unmodified directory only has a stray open file closed. A modified directory without an open
    * file is logged and marked unmodified, so its in-memory changes are kept but not written.
    */
   public synchronized void saveRegistryDirectory (RegistryDirectory rd)
   {
      validatefullRegistry();
      File d = rd.getPath();

      RandomAccessFile ra = rd.getRandomAccessFile ();
      
      if (!rd.isModified())
      {
         if (ra != null)
         {
            LogHolder.log (99, "Unmodified RegistryDirectory has open file for ", d);
            try
            {
               ra.close();
            }
            catch (Exception e)
            {
               LogHolder.log (1, e);
            }
            rd.setRandomAccessFile (null);
         }
         return;
      }
      
      if (ra == null)
      {
         LogHolder.log (1, "Registry for ", d, " is modified, but file is not open!");
         rd.setModified (false);
         return;
      }
      
      Document doc = null;
      // The document is built in memory from the directory by the shared RegistryBuilder before
      // the file is touched.
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      try
      {
         DocumentBuilder db = dbf.newDocumentBuilder();
         doc = db.newDocument();
         RegistryBuilder b = getBuilder();
         Element dir = b.buildElement (doc, rd);
         if (dir != null)
            doc.appendChild (dir);
      }
      catch (ParserConfigurationException pce)
      {
         LogHolder.log (pce);
      }
      
      
      FileOutputStream fsw = null;
      try
      {
         
         LogHolder.log (99, "Saving registry for ", d);
         
         // Truncating first means a shorter document leaves no old bytes at the end of the file.
         ra.setLength (0);
         
         // Writing through the RandomAccessFile's own descriptor keeps the output under the
         // exclusive lock taken when the file was opened.
         fsw = new FileOutputStream (ra.getFD()); 
         OutputFormat format = new OutputFormat (doc);
         format.setIndenting (true);
         // A line width of 0 turns off line wrapping in the serializer, while indenting keeps the
         // XML readable.
         format.setLineWidth (0);
         XMLSerializer serializer = new XMLSerializer (fsw, format);
         serializer.asDOMSerializer(); 
         
         serializer.serialize (doc.getDocumentElement());
      }
      catch (Exception e)
      {
         LogHolder.log (1, "Cannot save registry for ", d, ", ", e);
      }
      finally
      {
         try
         {
            ra.close();
            if(fsw != null) fsw.close();
         }
         catch (Exception e)
         {
            // ignore
         }
         // The modified flag and the stream are cleared even when writing failed, so a failed save
         // is not retried unless something marks the directory modified again.
         rd.setModified (false);
         rd.setRandomAccessFile (null);
         LogHolder.debug("Registry for ", d, " now closed");  
      }
      // Recording the new timestamp stops the next refresh from reloading the file this save has
      // just written.
      File f = getRegistryDirectoryFile(d);
      rd.setRefreshTime (f.lastModified());
      
   }
   
   
   /**
    * The given element was not found in the registry.
    * Look in the legacy pdm identifier map if it exists.
    * @return the registry model, or null if not found.
    */
   protected synchronized RegistryModel legacyLookUp (OperationElement elem)
   {
      RegistryModel result = null;
      if (_legacyRegistryExists)
      {
         PDMIdentifierMap map = getPDMIdentifierMap();
         if (map == null)
         {
            _legacyRegistryExists = false;
         }
         else
         {
            CADIdentifier cadID = PDMIdentifierAdapter.unwrap (elem.getCADIdentifier());
            CADFile cadFile = elem.getCADFile();
            PDMIdentifier pdmID = null;
            File dir = null;
            if (cadFile != null)
            {
               dir = cadFile.getParentFile();
               // Legacy entries are keyed by the CAD file's parent directory and the unwrapped CAD
               // identifier. An element without a CAD file therefore never matches.
               pdmID = map.get (dir, cadID);
            }
            if (pdmID != null)
            {
               // add to map
               RegistryFile rf = getRegistryFile (elem, null);
               if (rf != null)
               {
                  result = rf.getRegistryModel (cadID);
                  if (result == null)
                  {
                     MetadataMediator mM = (MetadataMediator)ServiceManagerHolder.get().getMediator(MetadataMediator.class);
                     String[] retainInstances;
                     String[] retainInstancesNew;
                     boolean isElemClonedFT;
                     try 
                     {
                        retainInstances = mM.getIpemRetainInstances(elem);
                        retainInstancesNew = mM.getIpemRetainInstancesCurrentNames(elem);
                        isElemClonedFT=mM.getIsClonedFT(elem);
                     } catch(CADPDMException e)
                     {
                        LogHolder.log (1, "Warning getting retain_instances and/or is_cloned_ft from metadata form");
                        retainInstances=null;
                        retainInstancesNew=null;
                        isElemClonedFT=false;
                     }
                     if (!isElemClonedFT && ObjectUtil.isEmpty(retainInstances)){
                      // If IsClonedFT or RetainedInstances attributes are not defined apriori, set it to null.
                      retainInstances=null; 
                      retainInstancesNew=null;
                     }
                     // The in-sync state is copied from the legacy map. All other fields of the
                     // new model keep their defaults until a later register call fills them.
                     result = new RegistryModel (cadID, pdmID,retainInstances,retainInstancesNew);
                     result.setIsClonedFT(isElemClonedFT);
                     result.setInSync (map.isInSync (dir, cadID));
                     rf.addRegistryModel (result);
                  }
               }
            }
         }
      }
      return result;
   }

  
   /**
    * The given element was not found in the registry.
    * Look in the legacy pdm identifier map if it exists.
    */
   protected synchronized RegistryModel legacyLookUp (CADIdentifier id, CADFile f)
   {
      RegistryModel result = null;
      
      if (_legacyRegistryExists)
      { 
         PDMIdentifierMap map = getPDMIdentifierMap();
         if (map == null)
         {
            _legacyRegistryExists = false;            
         }
         else
         {
            CADIdentifier cadID = PDMIdentifierAdapter.unwrap (id);
            PDMIdentifier pdmID = null;
            File dir = null;
            if (f != null)
            {
               dir = f.getParentFile();
               pdmID = map.get (dir, cadID);
            } 
            if (pdmID != null)
            {
               RegistryFile rf = getRegistryFile (cadID, f, null, false);
               if (rf != null)
               {
                  result = rf.getRegistryModel (cadID);
                  if (result == null)
                  {
                     result = new RegistryModel (cadID, pdmID, null, null);
                     result.setInSync (map.isInSync(dir, cadID));
                     rf.addRegistryModel (result);
                  }
               }
            }
         }         
      }
      return result;
   }

   
   
   /**
    * The map is read from its configured file only while the shared holder is empty. If no path is
    * configured, or the file cannot be resolved, the result stays null.
    */
   private PDMIdentifierMap getPDMIdentifierMap()
   {
      PDMIdentifierMap result = PDMIdentifierMapHolder.get();
      if (result == null)
      {
         createPDMIdentifierMap ();
         result = PDMIdentifierMapHolder.get();
      }
      return result;
   }

   
   private synchronized void createPDMIdentifierMap()
   {
      // Checked again here under the lock, so two callers that both saw an empty holder do not
      // both read the file.
      if (PDMIdentifierMapHolder.get() == null)
      {
         String path = ServiceManagerHolder.get().getConfig().getPDMIdentifierMapFile();
         if (!ObjectUtil.isEmpty(path))
         {
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            File file = fileSanitizer.newFileLogError (path);
            if (file != null)
            {
               PDMIdentifierMapHolder.read (file);
            }
         }
      }
   }
   
   
   /**
    * Uses the modify lookup, so clearing both identifiers marks the directory modified and is
    * written on the next save.
    */
   public synchronized void clearPDMIdentifier (OperationElement elem)
   {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
      {
         rm.setPDMIdentifier (null);
         rm.setPermanentIdentifier (null);
      }
   }
   
   
   /**
    * Returns null when the parent has no model or records no relation to the child.
    */
   public MutableOccMap getOccMap (OperationElement parent,
                                   OperationElement elem)
   {
      MutableOccMap result = null;
      RegistryModel rm = getRegistryModel (parent, (Registry.PurgeMemo)null);
      if (rm != null)
      {
         CADIdentifier childID = PDMIdentifierAdapter.unwrap (elem.getCADIdentifier());
         RegistryRelation rel = rm.getRegistryRelation (childID);
         if (rel != null)
         {
            result = rel.getOccMap();
         }
      }
      return result;
   }
   
   
   /**
    * This uses the modify lookup, so replacing an occurrence map marks the directory as
    * modified and opens its file for writing.
    */
   public synchronized void setOccMap (OperationElement parent,
                                       OperationElement elem, 
                                       MutableOccMap occMap)
   {
      RegistryModel rm = getRegistryModelForModify (parent, (Registry.PurgeMemo)null);
      if (rm != null)
      {
         CADIdentifier childID = PDMIdentifierAdapter.unwrap (elem.getCADIdentifier());
         RegistryRelation rel = rm.getRegistryRelation (childID);
         if (rel != null)
         {
            rel.setOccMap (occMap);
         }
      }     
   }
   /**
    * Returns the internal map itself, not a copy, so changes made through it change the registry's
    * directory set.
    */
   public Map getDirectories ()
   {
      return _directories;
   }
   
   /**
    * Builds a map from each renamed child's old name and type to its current name and type across
    * all files in the directory. A relation with old name "bolt<2>", child CAD name "screw" and
    * type T gives the key "bolt.T" and the value "screw.T". A directory already known is used as
    * it is in memory, and only a newly created one is loaded, through a read refresh.
    */
   public synchronized Map getDRMapfromRegistry(String registryPath){   

      Map map = new HashMap();
      RegistryDirectory rd = getRegistryDirectory(registryPath);
      if (rd == null)
      {
         FileSanitizer fileSanitizer = new FileSanitizerImpl();
         File file = fileSanitizer.newFileLogError (registryPath);
         if (file != null)
         {
            rd = new RegistryDirectory (file);
            addRegistryDirectory (registryPath, rd);
            try
            {
               // tell refresh to typically skip the reading when file is unchanged
               refreshRegistryDirectory (rd, false);
            }
            catch (Exception e)
            {
               LogHolder.log (1, "Failed to refresh registry from ", registryPath);
            }
         }
      }
      
      Iterator refileItr = rd.getRegistryFileIterator();
      while(refileItr.hasNext()){

         RegistryFile rf = (RegistryFile)refileItr.next();
         Iterator itr = rf.getRegistryModelIterator();
         while(itr.hasNext()){

            RegistryModel mdl = (RegistryModel)itr.next();
            CADIdentifier parentID = mdl.getCADIdentifier();
            Iterator relIter =  mdl.getRegistryRelationIterator();
            while(relIter.hasNext()){
               RegistryRelation regRel = (RegistryRelation)relIter.next();
               CADIdentifier cadID = regRel.getCADIdentifier();
               if(cadID != null){
                  String oldName = regRel.getOldName();               
                  if(!ObjectUtil.isEmpty(oldName)){

                     //Remove occMap from oldName based on indetification usage of < character.
                     if(oldName.indexOf("<") != -1){
                        String[] oldNameSplit = oldName.split("<");
                        oldName = oldNameSplit[0];
                     }
                     // Old names equal, ignoring case, to the child's current name or to the
                     // parent's name are left out, so only real renames are recorded.
                     if(!(oldName.equalsIgnoreCase(cadID.getCADName()) ||
                        oldName.equalsIgnoreCase(parentID.getCADName()))){
                           
                        oldName = oldName + "." + cadID.getCADType();
                        map.put(oldName, cadID.getCADName() +"."+ cadID.getCADType());
                     }
                  }
               }
            }
         }
      }
      return map;
   }
   
  /**
   * Update every Registry Directory i.e
   *  1.See if file is modified then refresh it with new changes.
   *  2.Purge out the entrires from registry.
   *  3.Save the registry if needed.
   * @throws UserCancelException
   * @throws CADPDMException
   */
  public synchronized void updateRegistry(boolean needSave) throws UserCancelException, CADPDMException{
      LogHolder.entering("DefaultRegistry.updateRegistry()");
      try{
         Iterator iter = _directories.values().iterator();
         while (iter.hasNext())
         {
            RegistryDirectory rd = (RegistryDirectory)iter.next();
            // check for the entries which are in session
            updateRegistrDirectory(rd, needSave, true);    
      }
      }catch(Exception e){
            LogHolder.log(Log.ERROR,"Entire Registry is not updated.");
            LogHolder.log(e);
      }
      LogHolder.exiting("DefaultRegistry.updateRegistry() ");
  }
  
   /**
    * Update the registry of the given directory from the registry file
    * @throws UserCancelException
    * @throws CADPDMException
    */
   public synchronized void updateRegistry(File registryPath, boolean needSave, 
		   boolean loadRegistryDirectory, boolean canCheckModelInSession) throws UserCancelException, CADPDMException{
      LogHolder.entering("DefaultRegistry.refreshRegistry(File registryPath)");
      RegistryDirectory rd = getRegistryDirectory (registryPath.getAbsolutePath());
      if (rd == null && loadRegistryDirectory)
      {
         LogHolder.log (3, "RegistryDirectory is null so initializing it.");
         rd = new RegistryDirectory(registryPath);
         addRegistryDirectory(registryPath.getAbsolutePath(),rd);
      }
      updateRegistrDirectory(rd,needSave, canCheckModelInSession);
      LogHolder.exiting("DefaultRegistry.refreshRegistry(File registryPath) ");
   }
   
   /**
    * Update the given registryDirectory.
    * @param rd
    * @param needSave
    * @throws UserCancelException
    * @throws CADPDMException
    */
   private synchronized void updateRegistrDirectory(RegistryDirectory rd, boolean needSave,boolean canCheckModelInSession) 
                                      throws UserCancelException,CADPDMException{      
      if (null != rd ){
            File directoryPath = rd.getPath();
            // check if workspace is readonly
            if(FileUtil.canWrite(directoryPath)){
                  boolean refreshed = false;
                  if(registryIsModified(rd)){
                        // Setting pending is needed because a read refresh without a pending flag
                        // returns without comparing timestamps.
                        rd.setRefreshPending(true);
                        refreshRegistryDirectory(rd,needSave);
                        refreshed = true;
                  }
                  rd.setCheckModelInSession(canCheckModelInSession);
                  try{
                     purgeRegistry(rd.getPath());
                     if(needSave){
                        rd.setModified(true);
                        // When no reload took place and no stream is open yet, the file is opened and locked here, because
                        // saveRegistryDirectory will not write without an open stream.
                        if(!refreshed && rd.getRandomAccessFile() == null){
                           /**
                            * if the refresh did not load the registry
                            * then we need to open the file and set it in the
                            * rd object so that save works need to 
                            * close it after the save 
                            */
                           File f = getRegistryDirectoryFile (rd.getPath());
                           RandomAccessFile ra = openRegistryDirectory (f, true);
                           rd.setRandomAccessFile (ra);
                        }
                        saveRegistryDirectory(rd);
                     }
   
                  }finally{
                        rd.setCheckModelInSession(false);
                     }
            }
      }
   }
   
   /**
    * Check if the file has modified from the 
    * last time it was modified.
    * This is a relatively cheap operation.
    * @param rd
    * @return boolean
    */
   private boolean registryIsModified(RegistryDirectory rd) {
       boolean result = false;
       File f = getRegistryDirectoryFile(rd.getPath());
       if (f.isFile())
       {
          long t = f.lastModified();
          if (t != rd.getRefreshTime())
          {
             result = true;
          }            
       }
       return result;
}

    // Look up the relation by the old CAD Name
    public RegistryRelation getRegistryRelationByOldName
         (OperationElement parent,
         CADIdentifier childID, CADRelation cadRel)
    {
        RegistryRelation result = null;
        RegistryModel rm = getRegistryModel(parent, null);
        String oldName = null;
        if (rm != null)
        {
	  if(cadRel != null)
            oldName = cadRel.getOldName();
            CADIdentifier cadID = PDMIdentifierAdapter.unwrap(childID);
            result = rm.getRegistryRelationByOldName(cadID,oldName);  
        }
        return result;
    }        
	   
 	/**
	 * This method does purging and save options.
	 * Purging and saving are seperate public methods such that modules such as 
	 * hookup, which do only updates to registry files can do only purging,
	 * while modules such as keep copy in workspace, which needs to write the
	 * files need purging and save both.
	 */
	public synchronized void purgeAndSaveRegistry(File path) throws CADPDMException {
		RegistryDirectory rd = getRegistryDirectory(path.getAbsolutePath());
		if (rd != null) {
			// the registry is not refreshed here
			purgeRegistry(rd.getPath());
			rd.setModified(true);
			File f = getRegistryDirectoryFile(rd.getPath());
			try
			{
			  RandomAccessFile ra = openRegistryDirectory (f, true);
			  rd.setRandomAccessFile (ra);
			}
			catch(UserCancelException e){}
			saveRegistryDirectory(rd);
		}
	}

   /**
    * Get FinalTash information from Registry for an OperationElement  .
    * @param elem operation Element
    */
   public synchronized Map getFTInformation(OperationElement elem){


      HashMap result = new HashMap();
      RegistryFile rf = getRegistryFile(elem, newPurgeMemo());
      if (rf == null)
         return result;
      Iterator iter = rf.getRegistryModelIterator();
      while (iter.hasNext())
      {
         
         RegistryModel rm = (RegistryModel)iter.next();
         if (rm.getSize()>0)
         {
            Iterator relIter =  rm.getRegistryRelationIterator();
            boolean isgeneric =  true;
            while(relIter.hasNext()){
               RegistryRelation rel = (RegistryRelation)relIter.next();
               RegistryModel childModel = rf.getRegistryModel(rel.getCADIdentifier());
               if(childModel != null){
                  result.put(rm.getCADIdentifier(),childModel.getCADIdentifier());
                  isgeneric = false;
                  break;
               }
            }
            if(isgeneric)
               result.put(rm.getCADIdentifier(), null); 
         }
         else{
            result.put(rm.getCADIdentifier(), null);
         }
      }
      return result;
   }
   
   /**
    * This method will remove registry file from Registry directory.
    * @param elem
    */
   public synchronized void removeRegistryFile(OperationElement elem)
   {
      
      OperationElement top = elem;
      CADFile f = elem.getCADFile();
      
      if (!elem.isMaster())
      {
         top = null;
         OperationCollection c = elem.getOperationCollection();
         if (c == null)
         {
            if (f == null || !f.hasFile())
            {
               f = null;
            }
         }
         else
         {
            try
            {
               top = c.getMaster(elem);
               f = top.getCADFile();
            }
            catch (MasterNotFoundException e)
            {
               top = null;
               if (f == null || !f.hasFile())
               {
                  f = null;
               }
            }
         }
      }
      if (elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("sldtbx"))
      {
         File toolboxDir = ServiceManagerHolder.get().getAppDataDir();
         FileSanitizer fileSanitizer = new FileSanitizerImpl();
         File fakeToolboxFile = fileSanitizer.newFileLogError (toolboxDir,
                                                  elem.getCADIdentifier().getCADName());
         if (fakeToolboxFile != null)
         {
            f = ServiceManagerHolder.get().newCADFile (fakeToolboxFile.toString());
         }
      }
      
      if (f == null)
      {
         LogHolder.debug("Not enough information in ", elem, 
                         " to locate its directory in registry.");
      }
      else
      {
         File path = f.getParentFile();
         String name = f.getNameNoVersion();
         RegistryDirectory rd = getRegistryDirectory (path.getPath());
         if (rd != null)
         {
            rd.removeRegistryFile (name);
         }
      }
      
   }
  
   /**
    * Setter for Is Check Out Allowed Flag
    * @param elem
    * @param value
    */
   public synchronized void setIsCheckoutAllowed(OperationElement elem, boolean value){
	   RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
         rm.setIsCheckoutAllowed(value);
   }
   
   /**
    * Getter for Is Check Out Allowed Flag
    * @param elem
    * @return
    */
   public synchronized boolean isCheckoutAllowed(OperationElement elem){
	   boolean result = false;
	   RegistryModel rm = getRegistryModel (elem, null);
      if (rm != null){
         result = rm.getIsCheckoutAllowed();
      }
      return result;
   }
   
   /**
    * Setter for IsModelHookupComplete
    * @param elem
    * @param value
    */
   public synchronized void setIsModelHookupComplete(OperationElement elem, boolean value){
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
         rm.setModelHookupComplete(value);
   }
   
   /**
    * Getter for IsModelHookupComplete
    */
   public boolean isModelHookupComplete(OperationElement elem){
      boolean result = true;
      RegistryModel rm = getRegistryModel (elem, null);
      if (rm != null)
         result = rm.isModelHookupComplete();
      return result;
   }
   
   /**
    * Uses the modify lookup, so the directory is marked modified and the removal is written on the
    * next save.
    */
   private synchronized void removeRegistryModel(OperationElement elem){
      RegistryFile rf = getRegistryFileForModify (elem, null);
      if (rf != null)
      {
         rf.removeRegistryModel(elem.getCADIdentifier());
      }
   }
   
   /**
    * delete the TC hookup failed entries from Registry if any
    * @param c
    */
   public synchronized void removeTcHookupIncompleteModels(OperationCollection c){
      // Only elements whose own model says hookup is incomplete are removed. Elements with no
      // model count as complete and are skipped.
      Iterator iter = c.getIterator();
      while (iter.hasNext())
      {
         OperationElement elem = (OperationElement)iter.next();
         if(!isModelHookupComplete(elem)){
            removeRegistryModel(elem);
         }
      }
   }
   
  
    /**
     * Checks if models exists in registry or not.
     * Return True if model exists else false
     */
    public boolean[] areModelExistsInRegistry(OperationElement[] elems)
    {
      // Null entries count as absent. Because the lookup falls back to the legacy map, an element
      // known only there counts as present.
      boolean[] isModelInRegistry = new boolean[elems.length];
      for (int i = 0; i < elems.length; i++){
         if(elems[i] != null)
            isModelInRegistry[i] = (getPDMIdentifier(elems[i]) != null)? true: false;
         else
            isModelInRegistry[i] = false;
      }
      return isModelInRegistry;
    }

    /**
     * model are being imported again from the attached dataset
     * @param elem: OperationElement
     * @return true/false basedon check for model imported from JT attached to dataset
     */
    public boolean isModelFromJT(OperationElement elem){
       // An element counts as imported from JT when its registered PDM identifier has the type
       // "DirectModel", compared ignoring case.
       boolean result = false;
       PDMIdentifier pdmID = getPDMIdentifier(elem);
       if(pdmID != null){
          //check for only DirectModel Type Object
          if(pdmID.getPDMType().getString().equalsIgnoreCase("DirectModel"))
             result = true;
       }
       return result;
    }
    
   /**
    * Returns null when there is no model, the target itself when the model has no relations, and
    * otherwise the child of the first relation the iterator yields. The file lookup adds an empty
    * registry file to the directory when none exists.
    */
   public CADIdentifier getFirstRelationFromRegistry(CADIdentifier targetId, CADFile f){
      CADIdentifier result = null;
      RegistryFile rf = getRegistryFile(targetId, f, null, false);
      if(rf != null){
         RegistryModel registryModel = rf.getRegistryModel(targetId);
         if(registryModel != null)
         {
            result = targetId;
            Iterator iter = registryModel.getRegistryRelationIterator();
            if(iter.hasNext())
            {
               RegistryRelation rr = (RegistryRelation) iter.next();
               if(rr != null){
                  result = rr.getCADIdentifier();
               }
            }
         }
      }
      return result;
   }

   public Stamp getPDMReferenceStamp(OperationElement elem, boolean useMasterStampForMissingNonMaster){
	   return getPDMReferenceStamp(elem, null, useMasterStampForMissingNonMaster);
   }

   /**
    * The master fallback through StampMediator is used only when the element's own model gives no
    * stamp and the flag is set. A stamp found in the registry is first marked as existing.
    */
   public synchronized Stamp getPDMReferenceStamp(OperationElement elem, Registry.PurgeMemo memo, boolean useMasterStampForMissingNonMaster){
      Stamp result = null;
      RegistryModel rm = getRegistryModel (elem, memo);
      if (rm != null)
      {
         result = rm.getPDMReferenceStamp();
         if (result != null)
            result.setExists(ThreeState.TRUE);
      }
      // for non master element get PDM reference stamp from master element
      // incase of sub-assembly stamp being null and useMasterStampForMissingNonMaster is set to true
      if(null == result && useMasterStampForMissingNonMaster){
           StampMediator m = (StampMediator)ServiceManagerHolder.get().getMediator(StampMediator.class);
           result = m.getPDMReferenceStampFromMaster(elem);
      }
      
      return result;
   }

   /**
    * Check whether the model being attached or getting imported is same as the one which is present in registry or not.  
    * @param elem: OperationElement
    * @param revID: revision attached to the model
    * @return: true if model being attached 
    *          or imported is same as the one
    *          which is present in registry
    */
   public boolean isRevisionRegistered(OperationElement elem, String revID){
      // A registered revision is compared with revID ignoring case. An element with no model
      // reports false.
      boolean isRevisionSame = false;
      String revStr = "";
      RegistryModel regModel = getRegistryModel(elem, null, false);
      if(regModel != null){
         revStr = regModel.getRev();
         if(revStr.equalsIgnoreCase(revID))
            isRevisionSame = true;
      }
      return isRevisionSame;
   }
   
   
   /**
    * Checks whether model is present in registry
    * @return true: if model is present in registry
    *         false: if model is not present in registry
    */
   public synchronized boolean isModelPresentInRegistry(CADFile f, CADIdentifier cadID){
      
      // A model counts as present only if it also has a PDM reference stamp. No legacy fallback is
      // tried, and no file is created.
      boolean modelInRegistry = false;
      
      RegistryFile rf = getExistingRegistryFile (f, null, false);
      if (rf != null)
      {
         CADIdentifier id = PDMIdentifierAdapter.unwrap (cadID);
         RegistryModel rm = rf.getRegistryModel (id);
         if(rm != null && rm.getPDMReferenceStamp() != null){
            modelInRegistry = true;
         }
      }
      return modelInRegistry;
   }
   
   public String getModelDisplayName(OperationElement elem)
   {
      String result = null;
      RegistryModel regModel = getRegistryModel(elem, null, false);
      if(regModel != null){
         result = regModel.getModelDisplayName();
      }
      return result;
   }
   
   public String getModelDisplayName(CADIdentifier cadId, CADFile f)
   {
      String result = null;
      if(cadId!=null & f !=null){
         RegistryModel regModel = getRegistryModel(cadId, f, null, false);
         if(regModel != null){
            result = regModel.getModelDisplayName();
         }
      }
      return result;
   }

   /**
    * Copies the registry models of the given CAD files into the destination directory's registry.
    * An unknown destination is created without being added to _directories, and refreshed for
    * modify. A known one has its file opened and locked directly. Errors are logged, not thrown.
    * When saveRegistry is false, the returned directory may still hold its locked file, and the
    * caller must save or close it.
    */
   public synchronized RegistryDirectory addAndOverwriteCADFilesToDestinationDirectory
                (ArrayList<CADFile> cadFileList, File destinationDirectory,  boolean saveRegistry){
      
      LogHolder.entering("DefaultRegistry.addAndOverwriteCADFilesToDestinationDirectory");
      RegistryDirectory destinationRegDir = null;
      try
      {
         destinationRegDir = getRegistryDirectory(destinationDirectory.getPath());
         if(destinationRegDir == null){
            destinationRegDir = new RegistryDirectory(destinationDirectory);
            refreshRegistryDirectory(destinationRegDir,true);
         }else{
            // following is needed to set access and open the lock so that destinationRegDir can be saved
            File f = getRegistryDirectoryFile(destinationDirectory);
            RandomAccessFile ra = openRegistryDirectory (f, true);
            destinationRegDir.setRandomAccessFile (ra);
         }
         RegistryDirectory sourceRegDir = null;
         Iterator<CADFile> cadFileIter = cadFileList.iterator();                              
         ServiceManagerHolder.get().getCADOperationHandler();
         while(cadFileIter.hasNext()){
            CADFile cadFile = cadFileIter.next(); 
            if(sourceRegDir == null){
               sourceRegDir = getRegistryDirectory(cadFile.getParentFile().getPath());
               if(sourceRegDir == null){
                  sourceRegDir = new RegistryDirectory(cadFile.getParentFile());
                  refreshRegistryDirectory(sourceRegDir,false);
               }
            }
            // Only files that already have an entry with a CAD identifier in their own directory's
            // registry are merged; others are skipped.
            CADIdentifier cadId = getCADIdentifierIfExists(cadFile);
            if(cadId != null){
               RegistryFile sourceRegistryFile  = getRegistryFile(cadId, cadFile, null, false);
               if(sourceRegistryFile != null)
                  mergeRegistryFile(sourceRegistryFile, destinationRegDir);
             }  
         }
         
      } catch (Exception e) {
         LogHolder.log (0, "Failed to merge registry at ", destinationDirectory, e);
      }finally{
         // Saving runs in the finally block, so a merge that failed halfway still writes what was
         // merged up to that point.
         if(destinationRegDir != null && saveRegistry){
            destinationRegDir.setModified (true);
            saveRegistryDirectory(destinationRegDir);
         }
         LogHolder.exiting("DefaultRegistry.addAndOverwriteCADFilesToDestinationDirectory");
      }
      return destinationRegDir;
   }

   /**
    * @param sourceRegistryFile
    */
   private void mergeRegistryFile(RegistryFile sourceRegistryFile, RegistryDirectory destinationRegDir) {
      // The source's models go into the destination file of the same name if there is one,
      // otherwise into a new file keyed by the source file's CAD identifier. addRegistryFile is
      // called in both cases.
      RegistryFile destRegistryFile = null;
      destRegistryFile = destinationRegDir.getRegistryFile(sourceRegistryFile.getName(),null);  
      if(destRegistryFile == null){
         destRegistryFile = new RegistryFile(sourceRegistryFile.getName(),sourceRegistryFile.getCADIdentifier()); 
         destRegistryFile.setPath(destinationRegDir.getPath().getPath());
      }
      
      Iterator iter = sourceRegistryFile.getRegistryModelIterator();
      while (iter.hasNext())
      {
         RegistryModel rm = (RegistryModel)iter.next();
         destRegistryFile.addRegistryModel(rm);
      }
      destinationRegDir.addRegistryFile(destRegistryFile);
   }

   /**
    * Returns true only when the registry file's stored identifier was null or differed and has
    * been replaced. The directory is read without being marked modified, so the change reaches
    * disk only after something else marks it modified and it is saved.
    */
   public synchronized boolean changeCADIdentifierforRegistryFile(OperationElement elem) {
      boolean result = false;
      CADFile f = getCAdFileForRegistry(elem);

      if(f == null){
         LogHolder.debug("Not enough information in ", elem,  
         " to locate its directory in registry.");
      }
      else{
         String name = f.getNameNoVersion();
         RegistryDirectory rd = getRegistryDirectory(f, false);   
         if(rd != null){
            RegistryFile rf = rd.getRegistryFile(name, null);
            if(rf != null){
               CADIdentifier rfCADId = rf.getCADIdentifier();
               CADIdentifier id = PDMIdentifierAdapter.unwrap(elem.getCADIdentifier());
               if(rfCADId == null || rfCADId.compareTo(id) != 0){
                  rf.setCADIdentifier(id);
                  result = true;
               }
            }
         }
      }
      return result;
   }
   /**
    * Finds or creates the directory for the file's parent path and refreshes it. Refresh failures
    * are only logged.
    */
   private RegistryDirectory getRegistryDirectory(CADFile f, boolean modify){
      RegistryDirectory rd = null;
      File path = f.getParentFile();
      f.getNameNoVersion();
      rd = getRegistryDirectory (path.getPath());
      if (rd == null)
      {
         rd = new RegistryDirectory (path);
         addRegistryDirectory (path.getPath(), rd);
      }
      try
      {
         refreshRegistryDirectory (rd, modify);
      } catch (Exception e)
      {
         LogHolder.log (1, "Failed to refresh registry from ", path, ", changes to registry may be lost!");
         LogHolder.log (3, e);
      }
      if (modify)
      {
         rd.setModified(true);
      }
      return rd;
   }

   /**
    * @param elem
    * @return
    */
   private CADFile getCAdFileForRegistry(OperationElement elem) {
      // Resolves the element to the same CAD file getRegistryFile uses: the master's file, or the
      // element's own file if it has one, with toolbox types redirected into the application data
      // directory.
      CADFile f = elem.getCADFile();
      OperationElement top = elem;
      // find the master

      if (!elem.isMaster()) {
         top = null;
         OperationCollection c = elem.getOperationCollection();
         if (c == null) {
            if (f == null || !f.hasFile()){
               f = null;
            }
         } else {
            try {
                  top = c.getMaster(elem);
                  f = top.getCADFile();
            } catch (MasterNotFoundException e) {
                  top = null;
                  if (f == null || !f.hasFile()) {
                     f = null;
                  }
               }
         }
      }
      if (elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase(
            "sldtbx")) {
         File toolboxDir = ServiceManagerHolder.get().getAppDataDir();
         FileSanitizer fileSanitizer = new FileSanitizerImpl();
         File fakeToolboxFile = fileSanitizer.newFileLogError(toolboxDir,
               elem.getCADIdentifier().getCADName());
         if (fakeToolboxFile != null) {
            f = ServiceManagerHolder.get().newCADFile(fakeToolboxFile.toString());
         }
      }
      return f;
   }
   
   /**
    * This method is use get check out user name from registry.
    * @return user
    */
   public String getCheckedOutBy(OperationElement elem){

      String user = null;
      RegistryModel rm = getRegistryModel (elem, null);
      if (rm != null){
         user = rm.getCheckedOutBy();
      }
      return user;

   }
   
   // return value of IsRelease field
   public boolean getIsRelease (OperationElement elem)
   {
      boolean result = false;
      RegistryModel rm = getRegistryModel (elem, null);
      if (rm != null)
      {
         result = rm.isReleased();
      }
      return result;
   }
   
   /**
    * Check for latest revision
    */
   public boolean isLatestRev(OperationElement elem)
   {
      // Only an explicit TRUE counts. FALSE, UNKNOWN and a missing model all give false.
      boolean result = false;
      RegistryModel rm = getRegistryModel (elem, null);
      if (rm != null && rm.isLatestRev().isTrue())
      {
         result = true;
      }
      return result;
   }

   /**
    * Check for latest Version
    */
   public boolean isLatestVer(OperationElement elem)
   {
      boolean result = false;
      RegistryModel rm = getRegistryModel (elem, null);
      if (rm != null && rm.isLatestVer().isTrue())
      {
         result = true;
      }
      return result;
   }
   
   
   /**
    * Check if it is checked out.
    */
   public boolean isCheckedOut(OperationElement elem)
   {
      boolean result = false;
      RegistryModel rm = getRegistryModel (elem, null);
      if (rm != null)
      {
         result = rm.isCheckedOut();
      }
      return result;
   }
   
   /**
    * Check for loged in user.
    */
   public boolean isCheckedOutByUser(OperationElement elem, String userName){
      
      // The check-out user is compared ignoring case. A missing or empty user never matches.
      boolean result = false;
      RegistryModel rm = getRegistryModel (elem, null);
      if (rm != null)
      {
         String checkOutUser = rm.getCheckedOutBy();
         if(!ObjectUtil.isEmpty(checkOutUser))
            result = checkOutUser.equalsIgnoreCase(userName);
         
      }
      return result;
   }
   
   public boolean isCheckedOutByUser(CADIdentifier cadID, CADFile cadfile, String loginUser){
      
      boolean result = false;
      RegistryModel rm = getRegistryModel (cadID, cadfile, null, false);
      if (rm != null)
      {
         String checkOutUser = rm.getCheckedOutBy();
         if(!ObjectUtil.isEmpty(checkOutUser))
            result = checkOutUser.equalsIgnoreCase(loginUser);
         
      }
      return result;
   }
   
   /**
    * This method is use to set the lifecycle's status name on registry(before hookup) for offline purpose.
    */

   public synchronized void setReleasedStatusDisplayValue(OperationElement elem, String releasedStatusVal) {
      RegistryModel rm = getRegistryModelForModify (elem, null);
      if (rm != null)
         rm.setReleasedStatusDisplayValue (releasedStatusVal);
   }
   /**
    * This method is use to get the lifecycle's status name on registry(before hookup) for offline purpose.
    */

   public String getReleasedStatusDisplayValue(OperationElement elem) {
      String result = null;
      RegistryModel rm = getRegistryModel (elem, null);
      if (rm != null)
      {
         result = rm.getReleasedStatusDisplayValue();
      }
      return result;
   }
   
   /**This method will calculate the last file modified time for particular directory
    * @param registryDir, registryDirectory
    * @return RefreshTime of registry
    */
   public long getRegistrtyFileLastModeTime(File registryDir){
      // Returns the timestamp recorded at the last load or save, not the file's current timestamp.
      // An unknown directory gives 0.
      long result  = 0;
      RegistryDirectory d = getRegistryDirectory(registryDir.getPath());
      if(d != null)
         result = d.getRefreshTime();
      return result;
   }
   
   /**
    * Maps each child identifier in childListToFind to the list of parent model identifiers whose
    * relations name it, across all files in the directory. Relations to a file's own master
    * identifier are skipped. A parent appearing in several files is added once per occurrence. As
    * in getDRMapfromRegistry, only a newly created directory is loaded.
    */
   public synchronized Map getParentMapfromRegistry(String registryPath, Collection childListToFind){   
      LogHolder.log(Log.DEBUG , "getParentMapfromRegistry:Start" );
      Map map = new HashMap();
      RegistryDirectory rd = getRegistryDirectory(registryPath);
      if (rd == null)
      {
         FileSanitizer fileSanitizer = new FileSanitizerImpl();
         File file = fileSanitizer.newFileLogError (registryPath);
         if (file != null)
         {
            rd = new RegistryDirectory (file);
            if(rd != null){
               addRegistryDirectory (registryPath, rd);
               try
               {
                  // tell refresh to typically skip the reading when file is unchanged
                  refreshRegistryDirectory (rd, false);
               }
               catch (Exception e)
               {
                  LogHolder.log (1, "Failed to refresh registry from ", registryPath);

               }
            }
         }
      }
      
      Iterator refileItr = rd.getRegistryFileIterator();
      while(refileItr.hasNext()){

         RegistryFile rf = (RegistryFile)refileItr.next();
         CADIdentifier masterCADId = rf.getCADIdentifier();
         Iterator itr = rf.getRegistryModelIterator();
         while(itr.hasNext()){
            RegistryModel mdl = (RegistryModel)itr.next();
            CADIdentifier parentID = mdl.getCADIdentifier();
            Iterator relIter =  mdl.getRegistryRelationIterator();
            while(relIter.hasNext()){
               RegistryRelation regRel = (RegistryRelation)relIter.next();
               CADIdentifier cadID = regRel.getCADIdentifier();
               
               if(cadID != null && !cadID.equals(masterCADId) && childListToFind.contains(cadID) ){
                  ArrayList parents = (ArrayList)map.get(cadID);
                  if(parents == null){
                     parents = new ArrayList();
                     parents.add(parentID);
                     map.put(cadID, parents);
                  }else{
                     parents.add(parentID);
                  }
               }
            }
         }
      }
      LogHolder.log(Log.DEBUG , "getParentMapfromRegistry:End" );

     return map;
   }

   public CADIdentifier getCADIdentifierIfExists(CADFile cadFile)
   {
      CADIdentifier result = null;
      // Uses the existing-file lookup, so a file without a registry entry yields null and nothing
      // is created.
      RegistryFile rf = getExistingRegistryFile(cadFile, null, false); 
      if(rf != null){
        result = rf.getCADIdentifier();
      }
      return result;
   }
   /**
    * Runs only when debug validation is on in the configuration and the registry has not yet been
    * flagged invalid. It walks directories, files and models through the methods below. The first
    * failing model raises the alert and sets _registryIsInvalid, which stops later runs.
    */
   private boolean validatefullRegistry(){    
      
      boolean isValid = true;     
      ServiceManager sm = ServiceManagerHolder.get();
      boolean registryValidationEnable = sm.getConfig().isDebugRegistryValidateEnable();
      if(!_registryIsInvalid  && registryValidationEnable)
      {
         Iterator iter = _directories.values().iterator();
         while (iter.hasNext())
         {
            RegistryDirectory rd = (RegistryDirectory)iter.next();
            if(!validateRegistryDir(rd))
               break;
         }    
      }
      return isValid;
   }
   
   private boolean validateRegistryDir(RegistryDirectory rd){
      boolean isValid = true;
      if(!ObjectUtil.isEmpty(rd))
      {
          Iterator regFileIter = rd.getRegistryFileIterator();
          while(regFileIter.hasNext()){
             RegistryFile regFile = (RegistryFile) regFileIter.next();
             if(!validateRegistryFile(regFile,rd))
                break;
          }
      }
      return isValid;
   }
   
   private boolean validateRegistryFile(RegistryFile regFile,RegistryDirectory rd){
      boolean isValid = true;
      if(!ObjectUtil.isEmpty(regFile))
      {
          Iterator regModelIter = regFile.getRegistryModelIterator();
          while(regModelIter.hasNext()){
             RegistryModel regModel = (RegistryModel) regModelIter.next();
             isValid = validateRegistryModel(regModel, rd);
             if(!isValid)
                break;
          }
      }
      
      return isValid;
   }
   
   /**
    * Checks only models with a null or empty PDM identifier. Such a model fails if a relation
    * points back to the model itself, or to a child whose CAD name equals the model's container
    * name, compared ignoring case. For example, a relation with the same identifier as its model
    * fails. On failure a stack trace is logged, an error alert is raised and the registry is
    * flagged invalid.
    */
   private boolean validateRegistryModel(RegistryModel regModel,RegistryDirectory rd){
      boolean isValid = true;
      String msg= null;
      if(null != regModel){
          //only models without a PDM identifier are checked
          if(regModel.getPDMIdentifier() != null && !regModel.getPDMIdentifier().isEmpty())
            return isValid;          
          CADIdentifier regModelID = regModel.getCADIdentifier();
          String modelContainer = regModelID.getContainerName();
          Iterator regRelIter = regModel.getRegistryRelationIterator();
          while(regRelIter.hasNext()){
             RegistryRelation regRel = (RegistryRelation) regRelIter.next();        
             CADIdentifier regRelID = regRel.getCADIdentifier();
             String  regRelIDCadName = regRelID.getCADName();
             if((regModelID.compareTo(regRelID) == 0) || (regRelIDCadName == null?false:regRelIDCadName.equalsIgnoreCase(modelContainer))){
                   isValid =  false;
                   break;
                }
             }          
          }
      if(!isValid){
         LogHolder.log(new Throwable());
         ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.ERROR,getRegValidationFailedMsg(rd));
         _registryIsInvalid = true;
      }
      return isValid;
   }
   
     
   
   /**
    * Raises the validation alert once, when validation is on, the registry is not yet flagged, the
    * element's directory is already known, the full validation passes, and the element is not
    * known to be in PDM. It then logs the collection and a stack trace and flags the registry. It
    * never stops the registration that follows.
    */
   private void validateBeforeRegistering(OperationElement elem) {
      ServiceManager sm = ServiceManagerHolder.get();
      RegistryDirectory rd = getRegistryDir(elem);
      boolean registryValidationEnable = sm.getConfig().isDebugRegistryValidateEnable();
      if(!_registryIsInvalid  &&  rd != null && registryValidationEnable
            && elem != null
            && validatefullRegistry() && elem.getPDMInfo().isInPDM().isFalseOrUnknown() ){
         OperationCollection c = elem.getOperationCollection();
         if(c != null){
            c.log();
         }
         LogHolder.log(new Throwable());
         _registryIsInvalid = true;            
         sm.getAlertHandler().alert(AlertHandler.ERROR,getRegValidationFailedMsg(rd));
      }           
   }
   
   /**
    * The message gets the log file path and the canonical path of the directory's registry file.
    * The second stays null when the directory has no path or the canonical path cannot be
    * resolved.
    */
   private String getRegValidationFailedMsg(RegistryDirectory rd){
      ServiceManager sm = ServiceManagerHolder.get();
      ResourceBundle rb = sm.getResourceBundle();
      String registryFile = null;
      File currWorkSpace = rd.getPath();
      if(currWorkSpace != null){
         try {
            registryFile = getRegistryDirectoryFile (currWorkSpace).getCanonicalPath();
         } catch (IOException e) {
         }
      }
      String[] replacementString = new String[2];
      replacementString[0] = LogHolder.get().getLogFileNameWithPath();
      replacementString[1] = registryFile;
      return StringUtil.replace (rb, MSG_UNEXPECTED_ERROR_WRITING_REG,
              replacementString);
   }
   /**
    * Uses the same master resolution as getRegistryFile, but without toolbox redirection, and it
    * never creates or refreshes a directory. The result is null for unknown directories.
    */
   private RegistryDirectory getRegistryDir(OperationElement elem) {
      RegistryDirectory rd = null;
      
      OperationElement top = elem;
      CADFile f = elem.getCADFile();
      
      if (!elem.isMaster()) {
         top = null;
         OperationCollection c = elem.getOperationCollection();
         if (c == null) {
            if (f == null || !f.hasFile()) {
               f = null;
            }
         } else {
            try {
               top = c.getMaster(elem);
               f = top.getCADFile();
            } catch (MasterNotFoundException e) {
               top = null;
               if (f == null || !f.hasFile()) {
                  f = null;
               }
            }
         }
      }
      
      if (f != null) {
         File path = f.getParentFile();
         rd = getRegistryDirectory(path.getPath());
      }

      return rd;
   }

   /**
    * Scans every file without stopping, so if several files carry the identifier, the name of the
    * last one iterated is returned. The workspace directory must already be known under its path
    * string.
    */
   public String getFileFromCurrentWorkspace(CADIdentifier id) {
     String result = null;
     String workspacePath = ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspacePath();
     RegistryDirectory rd = getRegistryDirectory(workspacePath);
     if(rd != null)
     {
        Iterator fileIter = rd.getRegistryFileIterator();
        while (fileIter.hasNext()){
           RegistryFile rf = (RegistryFile)fileIter.next();
           CADIdentifier fileCADId = rf.getCADIdentifier();
           if(id.compareTo(fileCADId) == 0){
              result = rf.getName();
           }
        }
     }
     return result;
   }
}
