package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core._2006_03.DataManagement;
import com.teamcenter.services.strong.query._2007_06.Finder;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefPart;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefPartGRM;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefPartProp;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefinition;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.util.LogHolder;
import com.solneno.util.StringUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SOAOperationHandlerImpl implements SOAOperationHandler
{
	
	private static final HashMap _cadTypeAttrMappingDef = new HashMap();
	private static final HashMap _TCAttributeInfoItemTypeMap = new HashMap();
	
	  /* (non-Javadoc)
		 * @see com.solneno.cadpdm.soa.SOAOperationHandler#validateAccessRestrictionsOnDependencies(java.util.ArrayList, com.solneno.cadpdm.CheckInCollection)
		 */
	@Override
	public boolean validateAccessRestrictionsOnDependencies(ArrayList failedCADIDs,
			                                            CheckInCollection c)
	throws CADPDMException
	{
		boolean result = true;
		LogHolder.entering("SOAOperationHandlerImpl.validateAccessRestrictionsOnDependencies");
		//Get hash map of CAD names and corresponding data set type from both Parent and its children
		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		HashMap queryCADDatasets = new HashMap();
		ArrayList cadNameList = new ArrayList();
		while(iter.hasNext())
		{
			OperationElement elem = (OperationElement)iter.next();
		// A family-table instance is itself queried as a dataset, using the PDM type mapped from
		// its CAD type. Other operands are only reached through their dependencies.
		if(((SOAOperationElement)elem).isFamilyTableInstance())
		{
			CADIdentifier elemid = elem.getCADIdentifier();
			CADType ct = elemid.getCADType();
			PDMType pt = ServiceManagerHolder.get().getTypeMap().pdmType(ct);
			if (pt == null)
				throw new ConfigurationException("No PDM type for CAD type " + ct + " in type map");
			String type = pt.getString();
			String elemName = elemid.getCADName();
			// Keys are exact CAD names, and the first type stored for a name is kept.
			if (!queryCADDatasets.containsKey(elemName))
				queryCADDatasets.put(elemName, type);
		}
			CADIdentifier[] children = elem.getDependencies();
			boolean isSWIM = ServiceManagerHolder.get().isSwim();
			for (int i = 0; i < children.length; ++i)
			{
				//check if the child is checked in
				OperationElement childElem = c.getAny(children[i]);
				// A dependency that is not part of this check-in has to be found in Teamcenter.
				if (childElem == null) //If not, Query teamcenter for child
				{
					CADIdentifier cid = children[i];
					String cadName = cid.getCADName();
					CADType ct = cid.getCADType();
					PDMType pt = ServiceManagerHolder.get().getTypeMap().pdmType(ct);
					if (pt == null)
						throw new ConfigurationException("No PDM type for CAD type " + ct + " in type map");
					String type = pt.getString();
					// For SWIM, the container of a dependency is queried too, unless the container
					// carries the child's own name. It uses the child's PDM type.
					if (isSWIM)
					{
						String containerName = cid.getContainerName();
						if (containerName != null && !cadName.equalsIgnoreCase(containerName)
	                          && !queryCADDatasets.containsKey(containerName))
							queryCADDatasets.put(containerName, type);
					}
					if (!queryCADDatasets.containsKey(cadName))
					{
						queryCADDatasets.put(cadName, type);
						cadNameList.add(cadName);
						
					}
				}
				else // If checked in, get its corresponding teamcenter datasets
				{
					String cadName = childElem.getCADIdentifier().getCADName();
					String type = SOADatasetHelper.getDatasetTypeString(childElem);
					Dataset ds = SOADatasetHelper.getExistingDataset(childElem);
					// A checked-in child with no existing dataset is queried by name. One with a
					// dataset must have both its item and revision readable, or it fails.
					if(ds == null)
					{
						//Dataset does not exist in TC, Query teamcenter for dataset
						if (!queryCADDatasets.containsKey(cadName))
							queryCADDatasets.put(cadName, type);
					}
					else // check if Item and ItemRevision are accessible for existing datasets
					{
						Item item = SOAItemHelper.getExistingItem(childElem);
						ItemRevision rev = SOAItemHelper.getExistingItemRev(childElem);
						if ((item == null) || (rev == null))
						{
							// Each failed name gets a trailing newline, and failedCADIDs only ever
							// stores these forms. The contains check must compare the suffixed
							// string, and the final message shows one name per line once the list
							// separators are removed.
							cadName = cadName.concat("\n");
							if (!(failedCADIDs.contains(cadName)))
								failedCADIDs.add(cadName);
						}
					}
				}
			}
		}
		//Query teamcenter for datasets
		ArrayList cadNamesArr = new ArrayList();
		ArrayList cadTypesArr = new ArrayList();
		Iterator iter1 = queryCADDatasets.keySet().iterator();
		while(iter1.hasNext())
		{
			String cadName = (String)iter1.next();
			String cadType = (String)queryCADDatasets.get(cadName);
			cadNamesArr.add(cadName);
			cadTypesArr.add(cadType);
		}
		// When nothing is left to query, Teamcenter is skipped and only failures recorded during
		// the walk over the children are reported.
		if (cadNamesArr.size() > 0)
		{
			String[] cadNameArray = new String[cadNamesArr.size()];
			cadNameArray = (String[])cadNamesArr.toArray(cadNameArray);
			String[] types = new String[cadTypesArr.size()];
			types = (String[])cadTypesArr.toArray(types);
			//Query teamcenter for set of dataset given a set of CAD Names and corresponding type
			Dataset[][] ds = SOADatasetHelper.findAll(types, cadNameArray);
			//Check if permission denial is the teamcenter exception
			Finder.FindWorkspaceObjectsResponse response = SOADatasetHelper.getFinderServiceResponse();
			if(response !=null)
			{
			ServiceData data = response.serviceData;
			int errCodes[] = new int[2];
			//214000 belongs to error stating that user does not have needed permission
			//515001 belongs to error stating that Dataset is not found in TC
			errCodes[0] = 214000;
			errCodes[1] = 515001;
			// When either code is present, only the partial errors are examined. Item and revision
			// access for the found datasets is not checked in that case.
			if (SOAExceptionHelper.hasErrorCodes(data, errCodes))
			{
				com.teamcenter.services.strong.query._2007_06.Finder.FindWorkspaceObjectsOutput[] output = response
						.outputList;
				int jj = 0;
				int errorSize = data.sizeOfPartialErrors();
				for (int ii = 0; ii < output.length; ++ii)
				{
					int count = output[ii].foundObjects.length;
					String cadName = cadNameArray[output[ii].findSetIndex];
					// Partial errors are read in step with the outputs. Each output is taken to
					// own as many partial errors as it has found objects, in list order. For
					// example, outputs finding 2 and 3 objects are matched with errors 0-1 and
					// 2-4.
					int kk = count + jj;
					// The jj < errorSize bound keeps getPartialError in range when there are fewer
					// partial errors than found objects.
					while (jj < kk && jj < errorSize)
					{
						//Get error code from PartialError
						int errorCodes[] = data.getPartialError(jj).getCodes();
						//Check if the error code is same as 214000 or 515001
						for (int ff = 0; ff < errorCodes.length; ++ff)
						{
							LogHolder
									.debug("Error code obtained for access restriction check for "
											+ cadName
											+ " "
											+ errorCodes[ff]);
							if ((errorCodes[ff] == 214000)
									|| (errorCodes[ff] == 515001))
							{
								cadName = cadName.concat("\n");
								if (!(failedCADIDs.contains(cadName)))
									failedCADIDs.add(cadName);								
								// Setting jj to kk - 1 lets the ++jj below bring it to kk, so the
								// while loop ends and the remaining partial errors counted for
								// this output are not checked again; the next output starts at kk.
								jj = kk - 1; // skip the remaining errors of this output so that
												// the next pass starts at the next output
								break;
							}
						}
						++jj;
					}
				}
			}
			else
			{
				/*If Dataset accessible in Teamcenter, then check item and item revision accessibility */
				HashMap noAccessMap = new HashMap();
				HashMap datasetMap = new HashMap();
				Set allDs = new HashSet();
				for (int i = 0; i < ds.length; i++)
				{
					allDs.addAll(Arrays.asList(ds[i]));
				}
		
				if (allDs.size() > 0)
				{
					Dataset[] datasets = (Dataset[]) allDs
							.toArray(new Dataset[allDs.size()]);
					Dataset[] zeroDatasets = SOADatasetHelper
							.loadZeroVersionDatasets(datasets);
					HashSet zds = new HashSet();
					zds.addAll(Arrays.asList(zeroDatasets));
					// The helper can return the same dataset more than once. Duplicates are
					// removed so that each dataset gets a single noAccessMap entry and a single
					// datasetMap entry. Removing them through the HashSet loses the original
					// order.
					if (zds.size() != zeroDatasets.length)
					{
						zeroDatasets = new Dataset[zds.size()];
						zds.toArray(zeroDatasets);
					}
					ArrayList datasetNames = new ArrayList();
					for (int inx = 0; inx < zeroDatasets.length; ++inx)
					{
						noAccessMap.put(zeroDatasets[inx], "false");
						ArrayList datasetList = new ArrayList();
						String dsName = SOADatasetHelper
								.getName(zeroDatasets[inx]);
						datasetNames.add(dsName);
						// Names are grouped case-insensitively by upper-casing, so datasets named
						// "Part" and "PART" fall into the same list.
						if (datasetMap.get(dsName.toUpperCase()) != null)
							datasetList = (ArrayList) datasetMap.get(dsName
									.toUpperCase());
						datasetList.add(zeroDatasets[inx]);
						datasetMap.put(dsName.toUpperCase(), datasetList);
		
					}
					
					ItemRevision[][] parents = SOADatasetHelper
							.findItemRevisions(zeroDatasets);
					int nrevs = parents.length;
					for (int i = 0; i < nrevs; ++i)
					{
						// parents[i] is matched with zeroDatasets[i], so findItemRevisions must
						// return one row per input dataset in the same order.
						if (parents[i].length == 0)
							noAccessMap.put(zeroDatasets[i], "true");
						else
						{
							Item item = SOAItemHelper
									.getExistingItem(parents[i][0]);
							if (item == null)
								noAccessMap.put(zeroDatasets[i], "true");
						}
					}
					
					// A dataset with no readable parent revision or item is reported only if no
					// other dataset with the same upper-cased name is accessible. If one is, the
					// inaccessible copy is logged as an orphan and reset to "false".
					if (noAccessMap.values().contains("true"))
					{
						for (int inx = 0; inx < zeroDatasets.length; ++inx)
						{
							// The == test compares references. It works only because every value
							// stored in noAccessMap is one of the string literals "true" or
							// "false", and identical literals share one interned instance.
							if (noAccessMap.get(zeroDatasets[inx]) == "true")
							{
								String cadName = SOADatasetHelper
										.getName(zeroDatasets[inx]);
								ArrayList datasetList = (ArrayList) datasetMap
										.get(cadName.toUpperCase());
								if (datasetList != null)
								{
									for (int iny = 0; iny < datasetList.size(); ++iny)
									{
										if (noAccessMap.get(datasetList
												.get(iny)) == "false")
										{
											LogHolder
													.log(1,
															"Orphan dataset found.  "
																	+ cadName);
											noAccessMap.put(zeroDatasets[inx],
													"false");
											break;
		
										}
									}
								}
								if (noAccessMap.get(zeroDatasets[inx]) == "true")
								{
									cadName = cadName.concat("\n");
									if (!(failedCADIDs.contains(cadName)))
										failedCADIDs.add(cadName);
								}
							}
						}
					}
					else
					{
						// cadNameList is only pruned here and is never read afterwards in this
						// method.
						cadNameList.removeAll(datasetNames);
					}
				}
				noAccessMap.clear();
				datasetMap.clear();
				
			}
			}
		}
		// The result is false only when some dependency failed. The message turns the list text
		// "[a\n, b\n]" into "a\nb\n".
		if (failedCADIDs.size() > 0)
		{
			String msg = StringUtil
					.replaceString(failedCADIDs.toString(), ", ", "");
			msg = StringUtil.replaceString(msg, "[", "");
			msg = StringUtil.replaceString(msg, "]", "");
			LogHolder
					.log(
							3,
							"The models being revised have the following dependencies which are not accessible in Teamcenter.\n\n" + msg);
			result = false;
		}
		LogHolder.exiting("SOAOperationHandlerImpl.validateAccessRestrictionsOnDependencies");
		return result;
	}
	
	@Override
	public boolean isCfgInPDM(PDMInfo[] infos) throws CADPDMException
	{
		boolean result = true;
		
		SOAInfo[] test = new SOAInfo[infos.length];
		for(int ii=0; ii<infos.length; ii++)
		{
			test [ii] = (SOAInfo)infos[ii];
		}
		PDMIdentifier[] childID = SOARelationHelper.getMasterPDMIdentifiers(test);
		// The configuration counts as already in PDM unless the first master identifier equals the
		// first info's own identifier. At least one info is required, and every info must be an
		// SOAInfo or the cast throws.
		if (childID[0] != null && childID[0].equals(test[0].getPDMIdentifier()))
			result = false;
		
		return result;
		
	}
	
	/**
	 * The result is the dot-joined property names of the part chain. A GRM part replaces
	 * everything gathered so far with its type name.
	 */
	public String getPDMPropName(CadAttrMappingDefinition def)
	throws NotLoadedException
	{
		String str = new String();
		SOAModelManagerHelper.assertPropertyLoaded(def,"mapping_parts");
		CadAttrMappingDefPart[] parts = def.get_mapping_parts();
		for(int inx = 0; inx < parts.length; ++inx)
		{
			if((Object)parts[inx] instanceof CadAttrMappingDefPartProp)
			{
				SOAModelManagerHelper.assertPropertyLoaded(parts[inx],"property_name");
				// The separator depends on the index, not on whether text has been written yet. A
				// property part after a GRM part is therefore appended with a dot to the type
				// name.
				if(inx != 0)
					str = str.concat(".");
				str = str.concat(SOAModelManagerHelper.reflectGetProperty(parts[inx], "property_name").getDisplayableValue());
			}
			else if((Object)parts[inx] instanceof CadAttrMappingDefPartGRM)
			{
				SOAModelManagerHelper.assertPropertyLoaded(parts[inx],"type_name");
				str = SOAModelManagerHelper.reflectGetProperty(parts[inx], "type_name").getDisplayableValue();
			}
		}
		return str;
	}
	public HashMap getCadAttrMappingDefinitions() throws CADPDMException
	{
		LogHolder.entering("SOAOperationHandlerImpl.getCadAttrMappingDefinitions");
		// The static cache is built only once, on the first call that finds it empty. Later calls
		// return the same map even if the source mappings change, and a cache that comes out empty
		// is rebuilt on the next call.
		if(_cadTypeAttrMappingDef!= null && _cadTypeAttrMappingDef.size() == 0)
		{
			LogHolder.debug("Sorting Attribute Definitions from Teamcenter based on CADTYPE");
			HashMap attrMappings  = SOAAttributeHelper._dsTypeItemTypeMap;
			ArrayList prtMappingDefList = new ArrayList();
			SOAServiceManager ism = SOAServiceManagerHolder.get();
			ism.getCadDataManagementService();	
			if (attrMappings != null && attrMappings.size() > 0)
			{
				String[] dsTypeStr = ServiceManagerHolder.get().getTypeMap().toPDMStringArray();
				for(int jj=0; jj < dsTypeStr.length; ++jj)
				{
					HashMap dsMappings = (HashMap)attrMappings.get(dsTypeStr[jj]);
					if (dsMappings != null)
					{
						PDMType dsType = TypeFactory.getFactory().getPDMType(dsTypeStr[jj]);
						CADType cadType =  ServiceManagerHolder.get().getTypeMap().cadType(dsType);
						Iterator itemTypes = dsMappings.keySet().iterator();
						while(itemTypes.hasNext())
						{
							String itemType = (String)itemTypes.next();
							ArrayList itemMappings = (ArrayList)dsMappings.get(itemType);
							if(itemMappings != null)
							{
								for(int inx = 0; inx < itemMappings.size(); ++inx)
								{
									com.teamcenter.services.strong.cad._2007_01.DataManagement.AttrMappingInfo info = (com.teamcenter.services.strong.cad._2007_01.DataManagement.AttrMappingInfo)itemMappings.get(inx);
									try
									{
										// Only definitions whose mapping type is 1 are cached,
										// grouped by the CAD type mapped from each dataset type.
										if(info.cadAttrMappingDefinition.get_mapping_type() == 1)
										{								
											prtMappingDefList = (ArrayList)_cadTypeAttrMappingDef.get(cadType);
											if( prtMappingDefList == null)
											{
												prtMappingDefList = new ArrayList();
											}
											prtMappingDefList.add(info.cadAttrMappingDefinition);
											_TCAttributeInfoItemTypeMap.put(info.cadAttrMappingDefinition,itemType);
											_cadTypeAttrMappingDef.put(cadType,prtMappingDefList);
										    SOAModelManagerHelper.assertPropertyLoaded(info.cadAttrMappingDefinition, "attr_title");
											LogHolder.debug(cadType+ " :" +info.cadAttrMappingDefinition.get_attr_title());	
										}
									}
									catch(NotLoadedException e)
									{
										LogHolder.debug(e.getLocalizedMessage());
									}
								}
							}
						}
					}
				}
			}
		}
		LogHolder.exiting("SOAOperationHandlerImpl.getCadAttrMappingDefinitions");
		return _cadTypeAttrMappingDef;
	}
	
	@Override
	public void getAttributeNames(CADType cType, ArrayList cadPropNames,ArrayList pdmPropNames,ArrayList cadAttributeMapingDefinitionsList)
	throws CADPDMException
	{
		LogHolder.entering("SOAOperationHandlerImpl.getAttributeNames");
		ArrayList cadAttributeMapingDefinitions = getCadAttrMappingDefinitions(cType);				
		try
		{
			if(cadAttributeMapingDefinitions!=null)
			{			
				int numDefs = cadAttributeMapingDefinitions.size();
				for(int p = 0; p < numDefs; p++)
				{
					CadAttrMappingDefinition def = (CadAttrMappingDefinition)cadAttributeMapingDefinitions.get(p);
					cadAttributeMapingDefinitionsList.add(def);
					SOAModelManagerHelper.assertPropertyLoaded(def,"attr_title");
					cadPropNames.add(def.get_attr_title());				
					pdmPropNames.add(getPDMPropName(def));
				}			
			}
		}
		catch(NotLoadedException e)
		{
			LogHolder.debug(e.getLocalizedMessage());
		}
		
		LogHolder.exiting("SOAOperationHandlerImpl.getAttributeNames");
	}
	
	/**
	 * This returns null when the CAD type has no cached definitions.
	 */
	private ArrayList getCadAttrMappingDefinitions(CADType cType)
	throws CADPDMException
	{
		HashMap  attrDefs = getCadAttrMappingDefinitions();
		ArrayList defsList = (ArrayList)attrDefs.get(cType);
		return defsList;
	}
	
}
