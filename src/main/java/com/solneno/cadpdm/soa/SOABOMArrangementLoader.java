/*
 * Records which parent OperationElement each Item and ItemRevision belongs to, keyed by the model
 * object plus an optional BOM line, so that repeated occurrences of one revision can map to
 * different parents. It also tracks which parent BOM lines came from master-representation windows
 * and which from active-representation windows. One loader serves each structure level.
 * setParentsBOMLinesMap hands it the child lines and revision-to-line cache of the previous
 * level's loader, and that must happen before addIntoItemMap or addIntoItemRevisionMap if entries
 * are to be keyed per line. updateParentMapKey later re-keys entries that were added without a
 * line once the window's lines are known.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.cad._2007_01.StructureManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class SOABOMArrangementLoader 
{

	/**
	 * Filled by addIntoItemMap; keys carry either no BOM line or one line per occurrence.
	 */
	private Map<BOMParentMapKey, OperationElement> _bomlineItemParentElemMap = null ; 
	private Map<BOMParentMapKey, OperationElement> _bomlineItemRevParentElemMap = null;

	private HashSet<BOMParentMapKey> _processedBOMParents = null;
	/**
	 * Maps each child ItemRevision seen by isChildBOMLineProcessed to its BOM lines; the next
	 * level's loader reads it as _parentItemRevBOMLinesMap.
	 */
	private HashMap<Object, ArrayList<Object>> _allChildItemRevBOMLinesMap = null;
	/**
	 * Maps each child BOM line to the parent CAD identifiers already recorded for it, with repeats
	 * appended.
	 */
	private HashMap<Object,ArrayList<Object> > _processedChildBOMLinesParentCADIdMap = null;

	/**
	 * It is the only list created eagerly, because updateParentMapKey adds to it without a null
	 * check; setParentsBOMLinesMap replaces it only with a non-empty list.
	 */
	ArrayList<BOMLine> _masterRepParentBOMLines = new ArrayList<BOMLine>();
	ArrayList<BOMLine> _activeRepParentBOMLines = null;
	ArrayList<BOMLine> _masterRepChildBOMLines = null;
	ArrayList<BOMLine> _activeRepChildBOMLines = null;
	
	
	/**
	 * Taken from the parent loader and looked up by ItemRevision to find the BOM lines under which
	 * that revision occurs.
	 */
	private HashMap _parentItemRevBOMLinesMap;
	
	public SOABOMArrangementLoader()
	{
		_bomlineItemRevParentElemMap = new HashMap<BOMParentMapKey, OperationElement>();
		_bomlineItemParentElemMap = new HashMap<BOMParentMapKey, OperationElement>();
		_processedBOMParents = new HashSet<BOMParentMapKey>();
	}
	
	/**
	 * Shares the parent loader's lists and map by reference, so later additions there are visible
	 * here; a null active child list leaves the active parent list null, which makes
	 * isBOMParentFromActiveRep fall back to the master list.
	 */
	public void setParentsBOMLinesMap(SOABOMArrangementLoader parentArrangementLoader)
	{
		if(parentArrangementLoader != null)
		{
			_parentItemRevBOMLinesMap = parentArrangementLoader._allChildItemRevBOMLinesMap;
			_activeRepParentBOMLines = parentArrangementLoader._activeRepChildBOMLines;
			if(!ObjectUtil.isEmpty(parentArrangementLoader._masterRepChildBOMLines))
			{
				_masterRepParentBOMLines = parentArrangementLoader._masterRepChildBOMLines;
			}
		}
	}
	public void updateParentMapKey(StructureManagement.CreateBOMWindowsResponse createBOMWindowResp, boolean arrangementExpanded)
	{
		
		if(createBOMWindowResp != null)
		{
			// Output entries with an empty clientId are filed as master-representation lines and
			// all others as active-representation lines; a null response skips this and only
			// re-keys with the lists already held.
			int windowcount = createBOMWindowResp.output.length;
			for(int ii = 0; ii < windowcount; ii++)
			{
				if(ObjectUtil.isEmpty(createBOMWindowResp.output[ii].clientId))
				{
					_masterRepParentBOMLines.add(createBOMWindowResp.output[ii].bomLine);
				}
				else 
				{
					if(_activeRepParentBOMLines == null)
					{
						_activeRepParentBOMLines = new ArrayList<BOMLine>();
					}
					_activeRepParentBOMLines.add(createBOMWindowResp.output[ii].bomLine);
				}
			}
		}
		
		ArrayList<BOMLine> arrangementBOMLines = null;
		if(arrangementExpanded)
		{
			arrangementBOMLines = _activeRepParentBOMLines;
		}
		else 
		{
			arrangementBOMLines = _masterRepParentBOMLines;
		}
		if(arrangementBOMLines != null)
		{
			//Current arrangment has been expanded at least once hence use it
			//Lets check all the element in the _bomlineItemRevParentElemMap and if
			// the key is not an bomline update the key
			BOMParentMapKey itemRevKey = null;
			BOMParentMapKey itemKey = null;
			ArrayList<BOMParentMapKey> oldItemRevKeys = new ArrayList<BOMParentMapKey>();
			ArrayList<BOMParentMapKey> oldItemKeys = new ArrayList<BOMParentMapKey>();
			
			Iterator<BOMLine> blIter = arrangementBOMLines.iterator();
			while(blIter.hasNext())
			{
				BOMLine bomLine = blIter.next();
				ItemRevision itemRev = SOABOMLineHelper.getBOMLineItemRev(bomLine);
				itemRevKey = createMapKey(itemRev,null);
				OperationElement parentElem = _bomlineItemRevParentElemMap.get(itemRevKey);
				// The entry is re-put with a key that carries the BOM line, and the object-only
				// entry is removed after all lines are done. Later lookups by occurrence UID can
				// then tell repeated occurrences apart.
				if(parentElem != null)
				{
					//lets get rid of this entry once every occurrence has been keyed
					oldItemRevKeys.add(itemRevKey);
					//and update it with bomline as the key 
					_bomlineItemRevParentElemMap.put(createMapKey(itemRev, bomLine), parentElem);
				}
				
				// The Item map is re-keyed separately because its object-only key uses the Item,
				// not the revision.
				Item item = SOABOMLineHelper.getBOMLineItem(bomLine);
				itemKey = createMapKey(item, null);
				parentElem = _bomlineItemParentElemMap.get(itemKey);
				if(parentElem != null)
				{
					//lets get rid of this entry once every occurrence has been keyed
					oldItemKeys.add(itemKey);
					//and update it with bomline as the key 
					_bomlineItemParentElemMap.put(createMapKey(item, bomLine), parentElem);
				}
			}
			// If one revision has three lines in the chosen list, its object-only entry produces
			// three line-keyed entries before it is removed here.
			for(BOMParentMapKey oldKey : oldItemRevKeys)
			{
				_bomlineItemRevParentElemMap.remove(oldKey);
			}
			for(BOMParentMapKey oldKey : oldItemKeys)
			{
				_bomlineItemParentElemMap.remove(oldKey);
			}
		}
	}
	
	/**
	 * Searches the revision keys by identity, then matches the cached lines through
	 * BOMParentMapKey equality, which compares occurrence UIDs; it reports true only if a matching
	 * line already lists this parent's CAD identifier. The call records itself only after the
	 * check, so for a line with an occurrence UID, the first call with (R, L, P) returns false and
	 * a repeat returns true.
	 */
	public boolean isChildBOMLineProcessed(ItemRevision itemRev, BOMLine bl, OperationElement parent)
	{
		boolean result = false;
		
		if(_allChildItemRevBOMLinesMap != null)
		{
			Iterator iter = _allChildItemRevBOMLinesMap.keySet().iterator();
			BOMParentMapKey childBOMLine = createMapKey(itemRev, bl);
			while(iter.hasNext())
			{
				ItemRevision revInMap = (ItemRevision) iter.next();
				if(revInMap == itemRev)
				{
					ArrayList bomLines = (ArrayList) _allChildItemRevBOMLinesMap.get(revInMap);
					if(!ObjectUtil.isEmpty(bomLines))
					{
						Iterator blIter = bomLines.iterator();
						while(blIter.hasNext())
						{
							BOMLine blInMap = (BOMLine) blIter.next();
							if(childBOMLine.equals(createMapKey(revInMap, blInMap)))
							{
								//see if we have entry with same parent in
								//_processedChildBOMLinesParentCADIdMap
								if(_processedChildBOMLinesParentCADIdMap != null)
								{
									ArrayList parentCADIds = (ArrayList) _processedChildBOMLinesParentCADIdMap.get(blInMap);
									if(parentCADIds.contains(parent.getCADIdentifier()))
									{
										result = true;
										// The break leaves only the line loop; the outer loop
										// keeps scanning the remaining revision keys.
										break;
									}
								}
							}
						}
					}
				}
			}	
		}
	
		//populate map for caching
		_allChildItemRevBOMLinesMap = putDataIntoMap(_allChildItemRevBOMLinesMap,itemRev,bl);
		_processedChildBOMLinesParentCADIdMap = putDataIntoMap(_processedChildBOMLinesParentCADIdMap,bl,parent.getCADIdentifier());

		return result;
	}
	
	/**
	 * Creates the map on first use and returns it, so callers must store the returned map; values
	 * are appended even when already present.
	 */
	private HashMap<Object,ArrayList<Object> > putDataIntoMap(HashMap<Object,ArrayList<Object> > map, Object key, Object value)
	{
		@SuppressWarnings("rawtypes")
		ArrayList mapValues ;
		HashMap<Object,ArrayList<Object> > result = map;
		if(result == null)
		{
			result = new HashMap<Object,ArrayList<Object> >();
		}
		
		mapValues = result.get(key);
		if(mapValues == null)
		{
			mapValues = new ArrayList<Object>();
		}
		mapValues.add(value);
		result.put(key, mapValues);
		
		return result;
	}
	
	public boolean isBOMParentFromMasterRep(BOMLine bl)
	{
		boolean result = false;
		if(_masterRepParentBOMLines != null)
		{
			if(_masterRepParentBOMLines.contains(bl))
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Falls back to the master list only when no active list exists; an empty active list does not
	 * fall back.
	 */
	public boolean isBOMParentFromActiveRep(BOMLine bl)
	{
		boolean result = false;
		if(_activeRepParentBOMLines != null)
		{
			if(_activeRepParentBOMLines.contains(bl))
			{
				result = true;
			}
		}
		else if(_masterRepParentBOMLines != null)
		{
			if(_masterRepParentBOMLines.contains(bl))
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * These lines become the next loader's master parent lines through setParentsBOMLinesMap.
	 */
	public void addMasterRepChildBOMLines(ArrayList<BOMLine> childBOMlines )
	{
		if(ObjectUtil.isEmpty(childBOMlines))
		{
			return;
		}
		
		if(_masterRepChildBOMLines == null)
		{
			_masterRepChildBOMLines = new ArrayList<BOMLine>();
		}
		
		_masterRepChildBOMLines.addAll(childBOMlines);
	}
	
	public void addActiveRepChildBOMLines(BOMLine childBOMline)
	{
		if(ObjectUtil.isEmpty(childBOMline))
		{
			return;
		}
		
		if(_activeRepChildBOMLines == null)
		{
			_activeRepChildBOMLines = new ArrayList<BOMLine>();
		}
		
		_activeRepChildBOMLines.add(childBOMline);
	}
	
	/**
	 * Dependent lines are found by the revision, so Item entries get one key per line under which
	 * that revision occurs.
	 */
	public void addIntoItemMap(Item item, ItemRevision itemRev,OperationElement parent)
	{
		ArrayList dependentBomLines = null;
		
		if(_parentItemRevBOMLinesMap != null)
		{
			dependentBomLines = (ArrayList) _parentItemRevBOMLinesMap.get(itemRev);
		}
		addIntoParentMap(item,parent,this._bomlineItemParentElemMap,dependentBomLines);
	}
	public void addIntoItemRevisionMap(ItemRevision itemRev,OperationElement parent)
	{
		ArrayList dependentBomLines = null;
		if(_parentItemRevBOMLinesMap != null)
		{
			dependentBomLines = (ArrayList) _parentItemRevBOMLinesMap.get(itemRev);
		}
		addIntoParentMap(itemRev,parent,this._bomlineItemRevParentElemMap,dependentBomLines);
	}
	
	/**
	 * Stores one entry per dependent line, or a single object-only entry when there are none;
	 * updateParentMapKey later re-keys object-only entries.
	 */
	private void addIntoParentMap(ModelObject model,OperationElement parent,Map container,ArrayList dependentBomLines )
	{
		if (ObjectUtil.isEmpty(dependentBomLines))
		{
			container.put(createMapKey(model,null), parent);
		}
		else
		{
			Iterator blIter = dependentBomLines.iterator();
			BOMLine bl = null;
			while(blIter.hasNext())
			{
				bl = (BOMLine) blIter.next();
				container.put(createMapKey(model,bl), parent);
			}
		}
	}
	/**
	 * With a null line this finds object-only entries; with a line it needs the same model
	 * instance and an occurrence UID that matches ignoring case.
	 */
	public OperationElement getParentElemFromItemMap(Item item, BOMLine bl)
	{
		return this._bomlineItemParentElemMap.get(createMapKey(item,bl));
	}
	
	public OperationElement getParentElemFromItemRevMap(ItemRevision itemRev,BOMLine bl)
	{
		return this._bomlineItemRevParentElemMap.get(createMapKey(itemRev,bl));
	}
	
	private BOMParentMapKey createMapKey(ModelObject model, BOMLine bl)
	{
		return new BOMParentMapKey(model,bl);
	}
	
	/**
	 * The line is wrapped even when null, so hashCode and equals can test getICBL for a missing
	 * line.
	 */
	private class BOMParentMapKey
	{
		ModelObject _model = null;
		SOABOMLine _bomLine = null;
		
	
		public BOMParentMapKey(ModelObject model, BOMLine bl)
		{	
			_model = model;
			_bomLine = new SOABOMLine(bl);
		}
		
		/**
		 * For model UID "u1", a key with no line hashes "u1BOMLine", a line with occurrence UID
		 * "o7" hashes "u1o7", and a line without an occurrence UID hashes "u1BLOccurrenceUID"; a
		 * null model starts the string with "null".
		 */
		public int hashCode()
		{
			
			String identifier = "null";
			
			if(_model != null)
			{
				identifier = _model.getUid();
			}
			
			if(_bomLine.getICBL() == null)
			{
				identifier = identifier+"BOMLine";
			}
			else 
			{
				String blOccurrenceUID = _bomLine.getBLOccurrenceUID();
				if(blOccurrenceUID == null)
				{
					identifier = identifier+"BLOccurrenceUID";
				}
				else{
					identifier = identifier+blOccurrenceUID;				
				}
			}
			return identifier.hashCode();
		}
		
		/**
		 * If either key lacks a line, only model identity counts; otherwise both occurrence UIDs
		 * must be non-null and equal ignoring case, as well as the models being the same instance.
		 */
		public boolean equals(Object obj)
		{
			boolean result = false;
			
			BOMParentMapKey parentInfo = (BOMParentMapKey) obj;

			if(_bomLine.getICBL() == null || parentInfo._bomLine.getICBL() == null)
			{
				if(parentInfo._model == _model)
				{
					result = true;
				}
			}
			else
			{
				String thisOccurrenceUID = _bomLine.getBLOccurrenceUID();
				String otherOccurrenceUID = parentInfo._bomLine.getBLOccurrenceUID();
				if(parentInfo._model == _model && 
					thisOccurrenceUID != null && 
					otherOccurrenceUID != null && 
					thisOccurrenceUID.equalsIgnoreCase(otherOccurrenceUID))
				{
					result = true;
				}
			}
			return result;
		}
	}
}
