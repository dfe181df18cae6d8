package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.soa.ipro.IProHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

public class SOADependencyCollector implements InterruptibleOperation,
        InterruptibleOperationHelper.HierarchicalTraversalOperation
{   
    private Collection _parents = null;
    
    /**
     * Static, so it is shared by every collector and keeps its entries across runs until something
     * clears it. Null entries stand for secondary objects that could not be read.
     */
    private static Collection _exportFailedElems = new ArrayList();
    private static ArrayList _exportFailedElemsParents = new ArrayList();

    // Holds CAD file pointed by Item Reference which are acting as root object
    private static Collection _drwAsRoots = new ArrayList();
    
    // This Map will contain list of unconfigured children of a parent.
    private static HashMap _unConfiguredChildrenMap = new HashMap();

    private static HashMap _bomDependenciesMap = new HashMap();
    
    // Contains the list of parents which needs to be excluded from the synchronization
    private static ArrayList _excludedParents = new ArrayList();

    private Map _revisionObtainedfromBOMExpnsion = null;

    
    /**
     * Builds the report text for elements that could not be exported. Returns null when the
     * collection is empty. When every entry is null, only a count message is produced. Otherwise a
     * fixed-width table follows the count message.
     */
    public static String getExportFailedElemDetails(Collection exportFailElems) throws CADPDMException
    {
        String result = null;
        
        int size = exportFailElems.size();
        String sizeStr = Integer.toString(size);
		boolean allNullElems = true;
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        
        if (size > 0)
        {
            StringBuffer details = new StringBuffer();
            StringBuffer elemDetails = new StringBuffer();
            
            Iterator iter = exportFailElems.iterator();
            Object data = null;
            // This only checks whether at least one entry is non-null. The loop stops at the first
            // non-null entry.
            while (iter.hasNext())
            {
                data = iter.next();
                if(data!=null)
                {
                    allNullElems = false;
                    break;
                }
            }
            if (allNullElems)
            {
				details.append( StringUtil.replace(rb, "com.solneno.cadpdm.soa.SOADependencyCollector.msgNullElemExportFailed",
					new String [] { sizeStr } ) );
                
            }
            else
		    {
				// create header records
				final String[] props = new String[] { "item_id", 
													  "item_revision_id", 
													  "object_name",
													  "object_type",
													  "object_desc",
													  "owning_user",
													  "owning_group",
													  "release_status_list" };
				int i = 0;
				int j = 0;
				int count = 0;
				int length = 0;
				// Every column is 32 characters wide. The nine headings give a padded row of 32 *
				// 9 = 288 characters.
				int charlimit = 32;
				int propsLen = props.length;
				String[] heading = new String[] { "No.",
												  "Item ID",
												  "Revision",
												  "Item Name",
												  "Item Type",
												  "Description",
												  "Owning User",
												  "Owning Group",
												  "Release Status" };
				int colSize = heading.length;
				StringBuffer arrange = new StringBuffer();
				for (i = 0; i < colSize; i++)
				{
					if (i == 0)
					{
						arrange.append(heading[i]);
						length = arrange.length();
						if (length < charlimit)
						{
							// The row is padded once to its full width so that later inserts at
							// multiples of 32 land inside the buffer. For example, "No." (3 chars)
							// is followed by 285 spaces, and "Item ID" is then inserted at offset
							// 32.
							for (j = length; j < charlimit*colSize; j++)
								arrange.append(" ");
						}
					}
					else
					{
						// Each insert pushes the padding to its right further along. A column
						// therefore stays aligned only while the values before it fit within 32
						// characters. A longer value shifts every later column.
						arrange.insert(i*charlimit, heading[i]);
					}
				}
			
				elemDetails.append(arrange + "\n");

                iter = exportFailElems.iterator();

                ModelObject mo[] = new ModelObject[1];
                while (iter.hasNext())
                {
                    data = iter.next();
                    if(data!=null)
                    {
						// Numbering counts every non-null entry, so rows that are skipped because
						// of their type or a load failure still use up a number.
						count++;
                        if (data instanceof Item || data instanceof ItemRevision)
                        {
							String[] propsValues = new String[propsLen];
							arrange = new StringBuffer();
							arrange.append(count);
							length = arrange.length();
							if (length < charlimit)
							{
								for (j = length; j < charlimit*colSize; j++)
									arrange.append(" ");
							}

                            if (data instanceof ItemRevision)
							{
								try
								{
									mo[0] = (ItemRevision)data;
									// props is shared by all rows. Slot 0 is switched to the
									// revision id only for the load request and is restored right
									// after. Without the restore, later rows would look up the
									// wrong property.
									props[0] = "item_revision_id";

									// Now load objects
									SOABOMHelper.loadObject(mo, props);
									props[0] = "item_id";

									// The item id of a revision is read through its owning item,
									// and only when items_tag is set. Otherwise the cell stays
									// empty and is shown as "-".
									for (i = 0; i < propsLen; i++)
									{
										if (!props[i].equals("item_id"))
											propsValues[i] = getExportFailedElemPropValue(mo[0], props[i]);
										else if (((ItemRevision)mo[0]).get_items_tag() != null)
											propsValues[i] = ((ItemRevision)mo[0]).get_item_id();

										if (ObjectUtil.isEmpty(propsValues[i]))
											propsValues[i] = "-";

										// Column 0 holds the row number, so property i goes to
										// column i+1, at offset (i+1)*32.
										arrange.insert((i+1)*charlimit, propsValues[i]);
									}
									
									elemDetails.append(arrange + "\n");
								}
								catch (NotLoadedException e)
								{
									// A row whose properties fail to load is left out of the
									// table, but its number has already been used.
									LogHolder.debug(e.getLocalizedMessage());
								}
							}
							else
							{
								try
								{
									mo[0] = (Item)data;
									// Same temporary swap as for revisions: slot 1 requests
									// item_id during the load and is restored to item_revision_id
									// afterwards.
									props[1] = "item_id";

									// Now load objects
									SOABOMHelper.loadObject(mo, props);
									props[1] = "item_revision_id";

									for (i = 0; i < propsLen; i++)
									{
										// An Item has no revision id, so that cell is never filled
										// and always shows "-".
										if (!props[i].equals("item_revision_id"))
											propsValues[i] = getExportFailedElemPropValue(mo[0], props[i]);

										if (ObjectUtil.isEmpty(propsValues[i]))
											propsValues[i] = "-";

										arrange.insert((i+1)*charlimit, propsValues[i]);
									}

									elemDetails.append(arrange + "\n");
								}
								catch (NotLoadedException e)
								{
									LogHolder.debug(e.getLocalizedMessage());
								}
							}
								
                        }
                    }
                }

				// sizeStr includes null entries, so the count can be larger than the number of
				// table rows.
				details.append(StringUtil.replace(rb, "com.solneno.cadpdm.soa.SOADependencyCollector.msgElemExportFailed",
					new String [] { sizeStr } ) );
                details.append(StringUtil.replace( rb, "com.solneno.cadpdm.soa.SOADependencyCollector.msgExportFailedDetails", 
					new String [] { elemDetails.toString() } ) ); 
			}				
            result = details.toString();
        }
        return result;
    }

    /**
     * Only string properties and the model-object properties owning_user, owning_group and
     * release_status_list yield a value. Any other type or name returns "".
     */
    private static String getExportFailedElemPropValue(ModelObject mo, String propertyName) throws NotLoadedException
    {
        String value = "";
        PropertyDescription propType = SOAModelManagerHelper.reflectGetProperty(mo, propertyName).getPropertyDescription();
		int propertyType =  propType.getType();
		if(propertyType == 8) //String Type
		{
        
			SOAModelManagerHelper.assertPropertyLoaded(mo, propertyName);
			value = SOAModelManagerHelper.reflectGetProperty(mo, propertyName).getStringValue();
		}
		else if(propertyType == 9) //Model Object Type
		{
			// release_status_list is shown through its displayable values. The other object
			// properties are resolved to the user id or group name of the referenced object.
			if(!(propertyName.equals("release_status_list")))
			{
				ModelObject obj = SOAModelManagerHelper.reflectGetProperty(mo, propertyName).getModelObjectValue();
		
				if (obj != null)
				{
					if (propertyName.equals("owning_user"))
					{
						SOAModelManagerHelper.assertPropertyLoaded(obj, "user_id");
						value = SOAModelManagerHelper.reflectGetProperty(obj, "user_id").getStringValue();
					}
					else if (propertyName.equals("owning_group"))
					{
						SOAModelManagerHelper.assertPropertyLoaded(obj, "name");
						value = SOAModelManagerHelper.reflectGetProperty(obj, "name").getStringValue();
					}
				}
			}
			else
			{
				Property prop = null;
				SOAModelManagerHelper.assertPropertyLoaded(mo, propertyName);
				prop = SOAModelManagerHelper.reflectGetProperty(mo, propertyName);
				value = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
			}
		}
 		return value;
	}

    protected static SOAElementCollector _ec =  null;
    
    /**
     * Return a map of UnConfigured Children. Here key will contain parent and
     * value will contain List of its UnConfigured Children.
     * @return Returns _unConfiguredChildrenMap.
     */
    public static HashMap getUnconfiguredChildrenMap()
    {
        return _unConfiguredChildrenMap;
    }
    
    /**
     * Returns a Map of the BOM dependencies of parents.
     */
    public static HashMap getBOMDependenciesMap()
    {
        return _bomDependenciesMap;
    }
    
    /**
     * Returns the list of parents which needs to be excluded from the synchronization
     */
    public static ArrayList getExcludedParents()
    {
        return _excludedParents;
    }
    
    public static Collection getRootDrawings()
    {
        return _drwAsRoots;
    }
    
    public static void clearRootDrawings()
    {
        _drwAsRoots.clear();
    }
    
    /**
     * Prunes elements that cannot be reached from the roots. Any pruned element that was recorded
     * as a root drawing is dropped from _drwAsRoots, so the two stay consistent. This does nothing
     * when there are no roots.
     */
    private void removeUnreachableElements()
    {
        OperationCollection c = _ec.getOperationCollection();
        
        if (c.getSizeRoots() < 1) // nothing to do
        {
            return;
        }
        
        Collection removedElems = c.removeUnreachable();
        Iterator removedEleIter = removedElems.iterator();
        
        while(removedEleIter.hasNext())
        {
            OperationElement elem = (OperationElement)removedEleIter.next();
            if(_drwAsRoots.contains(elem.getCADIdentifier()))
            {
                _drwAsRoots.remove(elem.getCADIdentifier());
            }
        }
        // Unreachable relations are removed only for sends from PSE or the active workspace.
        if(c.getDependencyAction().isSendFromPSEOrActiveWorkspace())
        {
            c.removeUnreachableRelations(c);
        }
    }

    /**
     * Gathers child holders for parents under one revision rule. The lists and maps are created
     * lazily, so they stay null until the first entry is added.
     */
    private static class DependencyLoader
    {   
        private boolean _asImprecise = false;
        private boolean _asImpreciseMaster = false;
        private boolean _ignoreErrors = false;
        private boolean _bomCondition = false;
        
        private RevisionRule _rule = null;
        
        private Collection _parents = null;
        private Collection _children = null;
        private Collection _objectsForRefresh = null;
        private Map _objectsForRule = null;
        private Map _revisionObtainedfromBOMExpnsion = null;
        
        private String _ruleReason = null;
        private String _preciseReason = null;
        
        // Constant for drawing types to be considered for the currently worked on parent
        private SynchronizationHandler.IncludeDrawingTypes _drwTypesToLoad = SynchronizationHandler.IncludeDrawingTypes.ALL_DRAWINGS;

        /**
         * @param parents List of parents against which to load children
         * @param rule RevisionRule to use
         * @param asImprecise true if ordinary relations should be loaded as imprecise
         * @param asImpreciseMaster true if included relations should be loaded as imprecise
         * @param ignoreErrors true if non-fatal errors should be ignored (missing data, etc)
         * @param bomCondition flag that tells if the parent involves bom scenario or not
         * @param drwTypes drawing types to load
         * @param itemIRMapFromBOMExp revisions obtained from the BOM expansion
         */
        public DependencyLoader(Collection parents, RevisionRule rule, boolean asImprecise, boolean asImpreciseMaster,
            boolean ignoreErrors, boolean bomCondition, SynchronizationHandler.IncludeDrawingTypes drwTypes, Map itemIRMapFromBOMExp)
        {
            _parents = parents;
            _rule = rule;
            _asImprecise = asImprecise;
            _asImpreciseMaster = asImpreciseMaster;
            _ignoreErrors = ignoreErrors;
            _bomCondition = bomCondition;
            _drwTypesToLoad = drwTypes;
            _revisionObtainedfromBOMExpnsion = itemIRMapFromBOMExp;
        }

        /**
         * The rule name is cached. If it cannot be loaded, "" is cached instead, so the lookup is
         * not retried.
         */
        private String getRuleReason()
        {
            if (_ruleReason == null)
            {
                try
                {
                    _ruleReason = _rule.get_object_name();
                }
                catch (NotLoadedException e)
                {
                    LogHolder.debug("Revision rule name not loaded");
                    LogHolder.log(3, e);
                    _ruleReason = "";
                }
            }
            return _ruleReason;
        }
        
        private RevisionRule getRule()
        {
            if (_rule != null)
            {
                return _rule;
            }
            return null;
        }
        
    
        private String getPreciseReason()
        {
            if (_preciseReason == null)
            {
                _preciseReason = ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.cadpdm.soa.SOAInfo.msgRevPrecise");
            }
            return _preciseReason;
        }

        /**
         * The map is used as a set, and duplicate objects collapse into one key.
         */
        private void addObjectForRule(ModelObject mo)
        {
            if (_objectsForRule == null)
            {
                _objectsForRule = new HashMap();
            }
            _objectsForRule.put(mo, null);
        }
        
        private void addObjectForRefresh(ModelObject mo)
        {
            if (_objectsForRefresh == null)
            {
                _objectsForRefresh = new ArrayList();
            }
            _objectsForRefresh.add(mo);
        }

        /**
         * Adds child holders for a single relation of the parent's dataset. If the parent has no
         * dataset or no dependencies, it returns without adding anything.
         */
        private void addChildData(OperationElement parent, int relationCode) throws CADPDMException
        {
            int localRelationCode = relationCode;
            Dataset ds0 = SOADatasetHelper.getExistingDataset(parent);
            if (ds0 == null)
            { 
                return; // No dataset to load against
            }
        
            boolean masterAllowed = SOARelationHelper.isMasterDependencyAllowed(parent);
            SOATypeMap stm = SOAServiceManagerHolder.get().getSOATypeMap();
        
            boolean asSaved = SOADependencyCollector._ec.isAsSaved();
            boolean asSavedMaster = SOADependencyCollector._ec.isAsSavedMaster();
            boolean useAsSavedDataset = false;
            boolean asSavedRelation = false;
            boolean asSavedMasterRelation = false;
            
            if (asSaved || asSavedMaster)
            {
                // For as-saved processing, master relations and code 9 are treated as master.
                // Every other code must map to a known relation name.
                if (RelationType.isMaster(relationCode) || (relationCode == 9))
                {
                    asSavedMasterRelation = true;
                }
                else
                {
                    String relName = stm.getRelationType(relationCode);
                    if ((ObjectUtil.isEmpty(relName)) || (relationCode == -1))
                    {
                        String msg = "Unknown relationCode " + relationCode + " for " + parent;
                        if (_ignoreErrors)
                        {
                            LogHolder.log(0, msg);
                            return;
                        }
                        else
                        {
                            throw new ProgrammerException(msg);
                        }
                    }
                    asSavedRelation = true;
                }
                
                
                SOAInfo info = (SOAInfo)parent.getPDMInfo();
                Dataset ds = info.getIMANComponentDatasetVersion();
                // First pass: use the dataset version recorded in the parent's info. Second pass:
                // retry with the latest version of the existing dataset. The loop ends as soon as
                // an as-saved dataset has been chosen.
                for (int ii = 0; ii < 2; ii++) // twice : load specific version first
                {
                    if (asSaved && ds != null && asSavedRelation)
                    {
                        ds0 = ds;
                        useAsSavedDataset = true;
                        LogHolder.log(3, "AsSaved addChildData: Set to specific dataset version for non-master relation: ", info.getDatasetName());
                    }
                    if (asSavedMaster && ds != null && masterAllowed && asSavedMasterRelation)
                    {
                        ds0 = ds;
                        useAsSavedDataset = true;
                        LogHolder.log(3, "AsSaved addChildData: Set to specific dataset version for master relation: ", info.getDatasetName());
                    }
                    
                    if (useAsSavedDataset)
                    {
                        break;
                    }
                    
                    if (ii == 0) // get latest before retry
                    {
                        ds = SOADatasetHelper.getLatest(ds0);
                    }
                }
            }

        
            String relType = null;
            boolean asImprecise = false;
            
            // This check also covers the non-as-saved path, where -1 has not yet been rejected.
            if (relationCode == -1)
            {
                String msg = "Unknown relationCode " + relationCode + " for " + parent;
                if (_ignoreErrors)
                {
                    LogHolder.log(0, msg);
                    return;
                }
                else
                {
                    throw new ProgrammerException(msg);
                }
            }
                    
            // Codes 8 and 9 use their own helpers and need no relation name. Their imprecise flag
            // therefore stays false.
            if ((relationCode != 9) && (relationCode != 8))
            {
                if (RelationType.isMaster(relationCode))
                {
                    asImprecise = _asImpreciseMaster;
                }
                else
                {
                    asImprecise = _asImprecise;
                }
                relType = stm.getRelationType(relationCode);
            }
        

            
            ModelObject[] dependencies = SOARelationHelper.EMPTY_COMPONENT_ARRAY;
            
            if(relationCode == 9)
            {
                dependencies = IProHelper.getDatasetMasterRelations(parent, ds0, new RevisionRuleHelper(getRule()));
                
                // An as-saved dataset that yields nothing falls back to the current dataset rather
                // than returning no children.
                if ((useAsSavedDataset) && (ObjectUtil.isEmpty(dependencies)))
                {
                    // If useAsSavedDataset results in no dependencies, then try again with
                    // the current dataset.
                    ds0 = SOADatasetHelper.getExistingDataset(parent);
                    dependencies = IProHelper.getDatasetMasterRelations(parent, ds0, new RevisionRuleHelper(getRule()));
                }
                // Children found through code 9 are recorded with relation code 1, and those found
                // through code 8 with code 0.
                localRelationCode = 1;
            }
            else if(relationCode == 8)
            {
                dependencies = IProHelper.getDatasetOrdinaryRelations(parent, ds0, new RevisionRuleHelper(getRule()));
                if ((useAsSavedDataset) && (ObjectUtil.isEmpty(dependencies)))
                {
                    // similar to above
                    ds0 = SOADatasetHelper.getExistingDataset(parent);
                    dependencies = IProHelper.getDatasetOrdinaryRelations(parent, ds0, new RevisionRuleHelper(getRule()));
                }
                localRelationCode = 0;
            }
            else
            {
                dependencies = SOARelationCache.getRelated(ds0, relType);
                if ((useAsSavedDataset) && (ObjectUtil.isEmpty(dependencies)))
                {
                    // similar to above
                    ds0 = SOADatasetHelper.getExistingDataset(parent);
                    dependencies = SOARelationCache.getRelated(ds0, relType);
                }
            }
                    
            if (ObjectUtil.isEmpty(dependencies))
            {
                return;
            }
    
            DependencyAction da = SOADependencyCollector._ec.getOperationCollection().getDependencyAction();
            boolean bomExpansionInvolved = da.isBOMPlusGRM() || da.isAddGRM();
            // Under code 9, objects are kept out of rule evaluation unless the action is GRM only.
            boolean excludeRevRule = !da.isGRMOnly() && 9 == relationCode;
            
            /* 
             * Plain relations give one object per entry; the relation codes 8 and 9
             * give item, revision and dataset triples.
             */
            if((8 != relationCode) && (9 != relationCode))
            {
                for (int i = 0; i < dependencies.length; i++)
                {
                    if(dependencies[i] != null)
                    {
                        SOAChildHolder data = null;
							
                        // Add as needed
                        if (dependencies[i] instanceof Item)
                        {
                            data = new SOAChildHolder(parent, localRelationCode, (Item)dependencies[i]);
                            // A bare Item is always imprecise; it is resolved by the revision
                            // rule.
                            data.imprecise = true;
                            data.reason = getRuleReason();
                            if (!excludeRevRule)
                            {
                                addObjectForRule(dependencies[i]);
                            }
                        }
                        else if (dependencies[i] instanceof ItemRevision)
                        {
                            data = new SOAChildHolder(parent, localRelationCode, (ItemRevision)dependencies[i]);
                            if (asImprecise && !excludeRevRule)
                            {
                                data.imprecise = true;
                                data.reason = getRuleReason();
                                addObjectForRule(dependencies[i]);
                            }
                            else
                            {
                                data.imprecise = false;
                                data.reason = getPreciseReason();
                            }
                        }
                        else if (dependencies[i] instanceof Dataset)
                        {
                            data = new SOAChildHolder(parent, localRelationCode, (Dataset)dependencies[i]);
                            data.imprecise = false;
                            data.reason = getPreciseReason();
                            
                        }
                        else
                        {
                            String msg = "Unknown class for " + parent + " " + relType + ": " + dependencies[i].getClass();
                            if (!_ignoreErrors)
                            {
                                throw new ProgrammerException(msg);
                            }
                            LogHolder.log(0, msg);
                        }
    
                        if (data != null)
                        {
                            if (_children == null)
                            {
                                _children = new ArrayList();
                            }
                            _children.add(data);
                        }
                    }
                    else
                    {
                        // Create a list of elements whose secondary object is null and 
                        // parent consists of elements whose dependencies have failed
                        LogHolder.debug("Secondary object for GRM relation of type " + relType + " from " + parent + " is not accessible. Adding to the list of elements that could not be exported.");
                        // A null secondary object adds a null placeholder except for relation code
                        // 0 when BOM expansion is involved. The parent is recorded in every case,
                        // and only once.
                        if (!bomExpansionInvolved || relationCode != 0)
                            _exportFailedElems.add(null);

                        if (!_exportFailedElemsParents.contains(parent))
                            _exportFailedElemsParents.add(parent);
                    }
                }
            }
            else
            {
                // The dependency array is read as consecutive triples. Its length is expected to
                // be a multiple of three.
                for (int i = 0; i < dependencies.length; i+=3)
                {
                    SOAChildHolder data = null;
                    Item item = null;
                    ItemRevision itemRev = null;
                    Dataset dataset = null;
    
                    for (int jj = 0; jj < 3; jj++)
                    {
                        // Add as needed
                        if (dependencies[i + jj] instanceof Item)
                        {
                            item = (Item)dependencies[i + jj];
                            if (!excludeRevRule)
                            {
                                addObjectForRule(dependencies[i + jj]);
                            }
                        }
                        else if (dependencies[i + jj] instanceof ItemRevision)
                        {
                            itemRev = (ItemRevision)dependencies[i + jj];
                            if (asImprecise && !excludeRevRule)
                            {
                                addObjectForRule(dependencies[i + jj]);
                            }
                        }
                        else if (dependencies[i + jj] instanceof Dataset)
                        {
                            dataset = (Dataset)dependencies[i + jj];
                        }
                        else
                        {
                            String msg = "Unknown class for " + parent + " " + relType + ": " + dependencies[i + jj].getClass();
                            if (!_ignoreErrors)
                            {
                                throw new ProgrammerException(msg);
                            }
                            LogHolder.log(0, msg);
                        }
                    }
    
                    // Any slot of the triple that held no object of the matching type is passed as
                    // null.
                    data = new SOAChildHolder(parent, localRelationCode, item, itemRev, dataset);
                    if (asImprecise)
                    {
                        data.imprecise = true;
                        data.reason = getRuleReason();
                    }
                    else
                    {
                        data.imprecise = false;
                        data.reason = getPreciseReason();
                    }
                    
                    if (data != null)
                    {
                        if (_children == null)
                        {
                            _children = new ArrayList();
                        }
                        _children.add(data);
                    }
                }
            }
        }
    }
 }
