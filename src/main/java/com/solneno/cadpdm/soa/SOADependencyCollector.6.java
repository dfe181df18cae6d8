package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.cad.StructureManagementService;
import com.teamcenter.services.strong.cad._2007_06.StructureManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.soa.ipro.IProHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SOADependencyCollector implements InterruptibleOperation,
   InterruptibleOperationHelper.HierarchicalTraversalOperation
{
   protected static SOAElementCollector _ec = null;
   
   /** The parent objects for which we are interested in collecting dependencies */
   private Collection _parents = null;
   
   private static boolean _syncBOMAction = false;
   
	// Revision list obtained from the EBOM expansion
	private Map _revisionObtainedfromBOMExpnsion = null;
   
   /////////////////////////////////////////////////////////////////////////////
   // Nested Class DependencyLoader
   /////////////////////////////////////////////////////////////////////////////
   private static class DependencyLoader
   {
      private boolean _asImpreciseMaster = false;
      private boolean _ignoreErrors = false;
      
      // The list of objects for which we are actively working: 
      
      /** The revision rule that we need to apply to all found dependencies */
      private RevisionRule _rule = null;
      
      /** List of OperationElements: the parents whose dependencies are loaded */
      private Collection _parents = null;
      
      /** List of SOAChildHolder objects: details about children */
      private Collection _children = null;

      // The progressive objects updated as we determine details about our children (imprecise -> precise):
      
      /** List of objects we need services to refresh (usually, from children)  */
      private Collection _objectsForRefresh = null;
      
      /** Map from our children objects (i.e., Item/ItemRevision) to the object found as we apply a revision rule */
      private Map _objectsForRule = null;
      
      private Map _revisionObtainedfromBOMExpnsion = null;
      
      /**
       * Returns false only during a sync BOM action for an object whose Item is a key of the BOM
       * expansion map; those keep the revision found in the BOM instead of one from the rule.
       */
      private boolean shouldUseRevRuleForGRMDependency(ModelObject relatedObject)
      {
    	  // Determine the related Item...
          boolean result = true;
    	  if(_syncBOMAction)
    	  {
    		  Item relatedItem = null;
    		  if(relatedObject instanceof Item)
    		  {
    			  relatedItem = (Item)relatedObject;
    		  }
    		  else if(relatedObject instanceof ItemRevision)
    		  {
    			  try
    			  {
    				  relatedItem = SOAItemHelper.getExistingItem((ItemRevision)relatedObject);
    			  }
    			  catch (CADPDMException e)
    			  {
					// item unknown: keep using the revision rule
    			  }
    		  }
    		  if(relatedItem!=null)
    		  {
    			  if(_revisionObtainedfromBOMExpnsion != null && _revisionObtainedfromBOMExpnsion.containsKey(relatedItem) )
    			  result = false; //GRM dependency items found from BOM should not use RevisionRule
    		  }
    	  }

    	  return result;
      }
         
      /**
       * Collects the master-relation children of one parent into _children, marking each as
       * imprecise (to be resolved by the revision rule) or precise (stored revision used as is).
       */
      private void addMasterChildData(OperationElement parent, int relationCode) throws CADPDMException
      {
         int childRelationCode = relationCode;
         Dataset datasetTypeMatch = SOADatasetHelper.getExistingDataset(parent);
         
         if(datasetTypeMatch == null) return;
         boolean asMasterOnly = SOARelationHelper.isMasterDependencyAllowed( parent );
			boolean asSaved = SOADependencyCollector._ec.isAsSaved();
			boolean asSavedMaster = SOADependencyCollector._ec.isAsSavedMaster();
         boolean useAsSaved = false;       
			boolean asSavedValueNonMaster = false;
         boolean asSavedValueMaster = false;
			if(asSaved || asSavedMaster)
			{
			switch(relationCode)
			{
				case 1:
				case 9:
				{
					asSavedValueMaster = true;
               SOAInfo pdmInfo = (SOAInfo) parent.getPDMInfo();
               Dataset asSavedDataSetTypeMatch = pdmInfo.getIMANComponentDatasetVersion();                        
               // At most two passes: the first tries the as-saved dataset version, the second
               // retries after replacing it with the latest version of the current dataset.
               for(int i = 0; i < 2; ++i)
               {
						// try asSaved dataset and asSaved Master
						if(asSaved && asSavedDataSetTypeMatch != null && asSavedValueNonMaster)
						{
							datasetTypeMatch = asSavedDataSetTypeMatch;
							useAsSaved = true;
                     LogHolder.log(3,"AsSaved addChildData: Set to specific dataset version for non-master relation: " , pdmInfo.getDatasetName());
						}

						if(asSavedMaster && asSavedDataSetTypeMatch != null && asMasterOnly && asSavedValueMaster)
						{
							datasetTypeMatch = asSavedDataSetTypeMatch;
							useAsSaved = true;
                     LogHolder.log(3,"AsSaved addChildData: Set to specific dataset version for master relation: " , pdmInfo.getDatasetName());
						}

						if(useAsSaved) break;
						else
						{
							// not found: try again with the latest version
							if(i == 0)
							{
								asSavedDataSetTypeMatch = SOADatasetHelper.getLatest(datasetTypeMatch);							        
                     }
                  }
               }
					break;
				}

				default:
				{
               String message = "Unknown relationCode " + relationCode + " for " + parent;
               if(_ignoreErrors)
               {
                  LogHolder.log(0, message);
                  return;
               }
               else throw new ProgrammerException(message);
            }
         } 
			}
			
			String infoName = null;
			boolean asImpreciseMaster = false; 
			
			SOATypeMap soaTypes = SOAServiceManagerHolder.get().getSOATypeMap();
			// Only codes 1 and 9 are accepted; anything else is logged and skipped when errors are
			// ignored, otherwise it throws.
			switch(relationCode)
			{
				case 1:
				{
               // Code 1 is dropped entirely for parents that do not allow master dependencies.
               if(!SOARelationHelper.isMasterDependencyAllowed( parent ) ) return;
               infoName = soaTypes.getMasterDependencyType();
               asImpreciseMaster = _asImpreciseMaster;   
               break;
            }
				
				case 9:
				{
					break;
            }
				default:
				{
               String message = "Unknown relationCode " + relationCode + " for " + parent;
               if(_ignoreErrors)
               {
                  LogHolder.log(0, message);
                  return;
               }
               else throw new ProgrammerException(message);
            }
         } 
         
         ModelObject[] specialMasters = SOARelationHelper.EMPTY_COMPONENT_ARRAY; 
			switch(relationCode)
         {
				case 1:
				{
					specialMasters = SOARelationCache.getRelated(datasetTypeMatch, infoName);
               // When the as-saved version has no relations, the current dataset is retried before
               // giving up.
               if(useAsSaved && ObjectUtil.isEmpty( specialMasters ) )
					{
						// could have got deleted.
						// check with latest
						datasetTypeMatch = SOADatasetHelper.getExistingDataset(parent);
  		            specialMasters = SOARelationCache.getRelated(datasetTypeMatch, infoName);
					}

					break;
            }
				case 9: 
				{
					specialMasters = IProHelper.getDatasetMasterRelations(parent, datasetTypeMatch, new RevisionRuleHelper( this.getRule( ) ) );	
               if(useAsSaved && ObjectUtil.isEmpty( specialMasters ) )
					{
						// could have got deleted.
						// check with latest
						datasetTypeMatch = SOADatasetHelper.getExistingDataset(parent);
						specialMasters = IProHelper.getDatasetMasterRelations(parent, datasetTypeMatch, new RevisionRuleHelper( this.getRule( ) ) );		
					}
					// Relation 9 children are recorded under relation code 1, so later stages see
					// them as ordinary master dependencies.
					childRelationCode = 1;
					break;
            }	 
            
				default:
				{
					break;
            }
         } 

                             
         if(ObjectUtil.isEmpty(specialMasters)) return; // nothing to add
         
			// relation code 9 returns Item, ItemRevision and Dataset in groups of three
			if(9 == relationCode) 
        	{
        		// Entries are read as triples, so the length is expected to be a multiple of
        		// three; a shorter tail would index past the end of the array.
        		for (int i = 0; i < specialMasters.length; i=i+3) 
				{
					SOAChildHolder data = null; 
					Item item = null;
					ItemRevision itemRev = null;
					Dataset dataset = null; 
					
					// Within a triple the order is not fixed: each slot is placed by its runtime
					// type, and a type missing from the triple stays null in the holder.
					for(int idx=0; idx<3; idx++)
					{
						if(specialMasters[i + idx] instanceof Item) 
						{
							item = (Item)specialMasters[i + idx];
							this.addObjectForRule(specialMasters[i + idx]);
						}
						else if(specialMasters[i + idx] instanceof ItemRevision)
						{		
							itemRev = (ItemRevision)specialMasters[i + idx];
							 if( asImpreciseMaster)
			               		this.addObjectForRule(specialMasters[i + idx]);	             
						}
						else if(specialMasters[i + idx] instanceof Dataset)
						{
							dataset = (Dataset)specialMasters[i + idx];
						}
						else // programmer error -- maybe they extended the set of info types?
						{
       	           String message = "Unknown class for " + parent + " " + infoName + ": " + specialMasters[i + idx].getClass();						            
                    if(!_ignoreErrors)
                    {
                       throw new ProgrammerException(message);
                    }
                    LogHolder.log(0, message);                       					
						}
					}
					data = new SOAChildHolder(parent, childRelationCode, item, itemRev , dataset);                       
					// Precise versus imprecise is decided once per triple from asImpreciseMaster,
					// whatever object types the triple held.
					if( asImpreciseMaster)
					{
						data.imprecise = true;
						data.reason = this.getRuleReason( );
					}	
					else // get_precise rule
					{
						data.imprecise = false;
						data.reason = this.getPreciseReason( );
					}
									
					if(data != null)
					{
         			if(_children == null) _children = new ArrayList();
         			_children.add(data);
         		}													
				}
			}
         else //For relation code 1
         {                        	
         for(int i = 0; i < specialMasters.length; ++i)
         {
            // Null slots in the related array are skipped rather than reported as unknown types.
            if(specialMasters[i] == null) continue;
            
            SOAChildHolder data = null; 
            if(specialMasters[i] instanceof Item)
            {
               // A bare Item carries no revision, so it is always imprecise and always queued for
               // the rule.
               data = new SOAChildHolder(parent, childRelationCode, (Item)specialMasters[i]);
               
                  // have to work hard from here
                  data.imprecise = true; // don't know what ItemRevision will be... so we need to apply the revision rule
                  data.reason = this.getRuleReason( );
               this.addObjectForRule(specialMasters[i]);
            }
            else if(specialMasters[i] instanceof ItemRevision)
            {
                  data = new SOAChildHolder(parent, childRelationCode, (ItemRevision)specialMasters[i]);
                           
                           // only imprecise references go through the revision rule
                           if( asImpreciseMaster)
               {
               data.imprecise = true; // stored rev is replaced once the rule is applied
                  data.reason = this.getRuleReason( );
                  this.addObjectForRule(specialMasters[i]);
               }		                             
                           else // get_precise rule
                           {
               data.imprecise = false; // stored rev is the one used
               data.reason = this.getPreciseReason( );
               }
            }
            else if(specialMasters[i] instanceof Dataset)
            {
               data = new SOAChildHolder(parent, childRelationCode, (Dataset)specialMasters[i]);
                     
               data.imprecise = false; // stored rev is the one used
               data.reason = this.getPreciseReason( );
            }
            else // programmer error -- maybe they extended the set of info types?
            {
               	String message = "Unknown class for " + parent + " " + infoName + ": " +specialMasters[i].getClass();
               	if(_ignoreErrors)
                {
                  LogHolder.log(0, message);
               		continue;
               	}
               	else throw new ProgrammerException(message);
				   }
            if(data != null)
            {
               	if(_children == null) _children = new ArrayList();
         			_children.add(data);
         		}
         	}									
         }               
      }
      
      /**
       * Resolves every queued Item or ItemRevision to the revision chosen by _rule, then writes
       * that revision into each imprecise child. _objectsForRule is cleared at the end, so a
       * second call does nothing until objects are queued again.
       */
      private void applyRule() throws CADPDMException
      {
         if(ObjectUtil.isEmpty(_objectsForRule)) return;

         // Drop the objects whose revision must not come from the revision rule
         Iterator iter = _objectsForRule.keySet().iterator();
         while(iter.hasNext())
         {
            ModelObject mo = (ModelObject)iter.next();
            // Removal goes through the iterator; removing from the map directly while iterating
            // would throw ConcurrentModificationException.
            if(!shouldUseRevRuleForGRMDependency(mo))
               iter.remove();
         }
         
        iter = _objectsForRule.keySet().iterator();// fresh iterator after the removals
        Collection needItem = new ArrayList();
        int i = 0;
        while(iter.hasNext())
        {
           ModelObject mo = (ModelObject)iter.next();
           if(mo instanceof ItemRevision) 
    	   {
           needItem.add(mo);
    	   }
           ++i;
        }
         		
		if(needItem.size() > 0)
		{
			// only load if actually having some
			ModelObject[] needItemArr = new ModelObject[needItem.size()];
			needItemArr = (ModelObject[]) needItem.toArray( needItemArr );
			// Items are loaded first so that get_items_tag below can be read without a
			// NotLoadedException.
			SOAItemHelper.loadItems(needItemArr);
		}
         
         // Map each revision to its item
         iter = _objectsForRule.keySet().iterator();
         Map itemRevMap = new HashMap();
         int skipped = 0;
         while(iter.hasNext())
         {
            ModelObject mo = (ModelObject)iter.next();
            ModelObject moOrig = mo;
            if(mo instanceof ItemRevision)
            {
               try
               {
                  mo = ((ItemRevision)mo).get_items_tag();
                  // A revision with no Item is dropped, since the service needs an object to
                  // configure; a NotLoadedException only logs and keeps the revision as its own
                  // key.
                  if(mo == null) iter.remove();
                  else itemRevMap.put(moOrig, mo);
               }
               catch(NotLoadedException e)
               {
                  LogHolder.log(3, e);
               }
            }
            ++skipped;
         }

         // NOTE! _objectsForRule.size() may now be 0
         
         SOAServiceManager mgr = SOAServiceManagerHolder.get();
         int count = _objectsForRule.size();
         if(count > 0)
         {
            final StructureManagement.GetConfiguredItemRevisionInfo[] inputs = 
               new StructureManagement.GetConfiguredItemRevisionInfo[count];
            {
               iter = _objectsForRule.keySet().iterator();
               int idx = 0;
               while(iter.hasNext())
               {
                  inputs[idx] = new StructureManagement.GetConfiguredItemRevisionInfo();
                     ModelObject mo = (ModelObject)iter.next();
                     // A revision is sent as its Item, so the response keys entries by Item,
                     // matching the lookup done for each child below.
                     if(itemRevMap.containsKey(mo)) mo = (ModelObject)itemRevMap.get(mo);
                     inputs[idx].object = mo;                        
                  inputs[idx].revRule = _rule;
                  ++idx;
               }
            }
            
            StructureManagementService service = mgr.getStructureManagementService();
            SOAPropertyPolicyManager ppm = mgr.getSOAPropertyPolicyManager();
            // The empty property policy is set only around the service call and the default
            // restored afterwards; an exception from the call leaves the empty policy in place.
            ppm.setEmptyPropertyPolicy();
            StructureManagement.GetConfiguredItemRevisionResponse response = service.getConfiguredItemRevision(inputs);
            ppm.setDefaultPropertyPolicy();
            SOAExceptionHelper.handleServiceError(response.serviceData);
            SOARefreshManager rfm = mgr.getSOARefreshManager();
            rfm.refresh(response.serviceData);
                        
            for (int idx=0; idx<response.output.length; idx++)
            {
               ModelObject key = response.output[idx].inputInfo.object;
               ItemRevision value = response.output[idx].configuredItemRev;
               // Keys from the response replace the original values, so later lookups find the
               // configured revision by Item.
               _objectsForRule.put(key, value);
            }
         }
         
				// Revision list obtained from the EBOM expansion
				if(_revisionObtainedfromBOMExpnsion!=null)
					_objectsForRule.putAll(_revisionObtainedfromBOMExpnsion); 
         
         iter = _children.iterator();
         while(iter.hasNext())
         {
            SOAChildHolder data = (SOAChildHolder)iter.next();
            if(data.imprecise)
            {
               ModelObject key = null;
               try
               {
                  key = data.item;
                  // The lookup key is the Item; a revision-only child looks up its Item, and if
                  // that is not loaded the key stays null and the lookup finds nothing.
                  if(key == null) key = data.rev.get_items_tag();
               }
               catch(NotLoadedException e) 
	           {
		           LogHolder.log(3, e);
	           }
               ItemRevision rev = (ItemRevision)_objectsForRule.get(key);
               // With a precise rule, a child that got no configured revision keeps its stored
               // revision; otherwise its revision becomes null.
               if(rev == null && mgr.getSOARevisionRuleManager().isPreciseRule( _rule) )
               {
                  rev = data.rev;
               }
               data.rev = rev;
            }
           }
         
         _objectsForRule = null;
         }
      
      private void refreshChildData() throws CADPDMException
      {
         if(ObjectUtil.isEmpty(_children)) return;
         
         // Only revisions go into copies, so relations are cached only for revisions.
         ArrayList copies = null;
         
         Iterator iter = _children.iterator();
         while(iter.hasNext())
         {
            SOAChildHolder data = (SOAChildHolder)iter.next();
            if(data.item != null) 
               this.addObjectForRefresh(data.item);
            if(data.rev != null) 
            {
               this.addObjectForRefresh(data.rev);
               if(copies == null) copies = new ArrayList();
               copies.add(data.rev);
        }
            if(data.dataset != null) 
               this.addObjectForRefresh(data.dataset);
        }
         
         if(ObjectUtil.isEmpty(_objectsForRefresh)) return;
         ModelObject[] objectsForRefresh = new ModelObject[_objectsForRefresh.size()];
         _objectsForRefresh.toArray(objectsForRefresh);
         // The queue is reset after copying it to an array, so a later stage starts with an empty
         // list.
         _objectsForRefresh = null; // will need a new one, should we need for another purpose
         
         if(!ObjectUtil.isEmpty(copies))
         {
            SOARelationCache.cacheRelations(copies);
         }
         
         SOAServiceManager mgr = SOAServiceManagerHolder.get();
         SOARefreshManager refreshMgr = mgr.getSOARefreshManager();
         // A slot left null in the array after this call marks an object that could not be
         // refreshed; the loop below clears the matching field on the child.
         refreshMgr.refresh(objectsForRefresh, false);
         
         // drop the objects that could not be refreshed
         int idx = 0;
         // The index walks the children in the same order and with the same null tests used to
         // fill the refresh list, so it lines up with objectsForRefresh; e.g. a child with item
         // and rev but no dataset uses two slots. Changing either loop alone misaligns every later
         // child.
         iter = _children.iterator();
         while(iter.hasNext())
         {
            SOAChildHolder data = (SOAChildHolder)iter.next();
            if(data.item != null)
               if(objectsForRefresh[idx++] == null)
                  data.item = null;
            if(data.rev != null)
               if(objectsForRefresh[idx++] == null)
                  data.rev = null;
            if(data.dataset != null)
               if(objectsForRefresh[idx++] == null)
                  data.dataset = null;
         }
      }
      
      private void refreshItemsAndDatasets() throws CADPDMException
      {
         if(ObjectUtil.isEmpty(_children)) return;
         
         Iterator iter = _children.iterator();
         while(iter.hasNext())
         {
            SOAChildHolder data = (SOAChildHolder)iter.next();
            if(data.rev != null)
            {
               // A child without an Item only queues its revision's existing Item, if one is
               // found, for refresh; the holder's item field is left unchanged.
               if(data.item == null) // some were previously loaded...
               {
                  Item item = SOAItemHelper.getExistingItem(data.rev);
                  if(item != null)
                  {
                     this.addObjectForRefresh(item);
				  }
				}
               ModelObject[] ds = SOADatasetHelper.getAttachments(data.rev);
               for(int i = 0; i < ds.length; ++i)
               {
                   if(ds[i] instanceof Dataset)
                   {
                     this.addObjectForRefresh(ds[i]);
              	}
                  }
               }
            }
            
         if(ObjectUtil.isEmpty(_objectsForRefresh)) return;
         ModelObject[] objectsForRefresh = new ModelObject[_objectsForRefresh.size()];
         _objectsForRefresh.toArray(objectsForRefresh);
         _objectsForRefresh = null; // will need a new one, should we need for another purpose
         
         SOAServiceManager mgr = SOAServiceManagerHolder.get();
         SOARefreshManager refreshMgr = mgr.getSOARefreshManager();
         refreshMgr.refresh(objectsForRefresh, false);
         }

      private void expandItems() throws CADPDMException
         {
         if(ObjectUtil.isEmpty(_children)) return;
         
         Iterator iter = _children.iterator();
         while(iter.hasNext())
         {
            SOAChildHolder data = (SOAChildHolder)iter.next();
            try
               {
               // Items are filled in only where missing; with _ignoreErrors a failure is logged
               // and the child keeps a null item.
               if(data.item == null && data.rev != null)
                  data.item = SOAItemHelper.getExistingItem(data.rev);
               }
            catch(CADPDMException e)
               {
               if(_ignoreErrors)
               {
                  LogHolder.log(0, "Cannot determine " + data.parent + " child's item: ", e);
                  LogHolder.log(3, e);
               }
               else throw e;
               }
            }
         }
      
      private void expandDatasets() throws CADPDMException
      {
         if(ObjectUtil.isEmpty(_children)) return;

         Iterator iter = _children.iterator();
         while(iter.hasNext())
         {
            SOAChildHolder data = (SOAChildHolder)iter.next();
            try
               {
               if(data.rev != null)
               {
                  ModelObject[] attachments = SOADatasetHelper.getAttachments(data.rev);
                  for(int i = 0; i < attachments.length; ++i)
                  {
                     if(attachments[i] instanceof Dataset)
                        this.addObjectForRefresh(attachments[i]);
               	}
                  }
               }
            catch(CADPDMException e)
               {
               if(_ignoreErrors)
               {
                  LogHolder.log(0, "Cannot determine " + data.parent + " child's datasets: ", e);
                  LogHolder.log(3, e);
               }
               else throw e;
               }
            }
            
         if(ObjectUtil.isEmpty(_objectsForRefresh)) return;
         // Only Datasets are queued in this step, so the queue can be copied into a Dataset array.
         Dataset[] objectsForRefresh = new Dataset[_objectsForRefresh.size()];
         _objectsForRefresh.toArray(objectsForRefresh);
         _objectsForRefresh = null; // will need a new one, should we need for another purpose

         SOADatasetHelper.loadAdditionalObjects(objectsForRefresh);
      }
      
      ////////////////////////////////////////////////////////////////////////////
      // Internal Convenience Methods for Basic Processing
      ////////////////////////////////////////////////////////////////////////////

      public void loadParents() throws CADPDMException
         {
         Iterator iter = _parents.iterator();
         while(iter.hasNext())
         {
            OperationElement elem = (OperationElement)iter.next();
            try
               {
               ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
               if(rev != null)
               {
                  ModelObject[] attachments = SOADatasetHelper.getAttachments(rev);
                  for(int i = 0; i < attachments.length; ++i)
                  {
                     if(attachments[i] instanceof Dataset)
                        this.addObjectForRefresh(attachments[i]);
                  }
               }
               }
            catch(CADPDMException e)
               {
               if(_ignoreErrors)
               {
                  LogHolder.log(0, "Cannot determine " + elem + " datasets: ", e);
                  LogHolder.log(3, e);
               }
               else throw e;
               }
            }
            
         if(ObjectUtil.isEmpty(_objectsForRefresh)) return;
         Dataset[] objectsForRefresh = new Dataset[_objectsForRefresh.size()];
         _objectsForRefresh.toArray(objectsForRefresh);
         _objectsForRefresh = null; // will need a new one, should we need for another purpose

         SOADatasetHelper.loadAdditionalObjects(objectsForRefresh);
         }
         }
      }
