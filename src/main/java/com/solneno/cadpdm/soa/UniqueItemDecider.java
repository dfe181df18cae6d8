/*
 * Groups operation elements that resolve to the same PDM item and maps each element's CAD
 * identifier to the first element of its group. Elements are keyed by lower-cased existing MFK ID
 * plus item type, with file-name parts added when isSwim is true. Groups whose members clash as
 * two BOM parents, or as a parent and a child, are split again by CAD name, file and type.
 * getUniqueElements then yields one representative per group, and getUniqueModelKey finds the
 * representative for one identifier.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class UniqueItemDecider
{
	
	/**
	 * Insertion-ordered, so getUniqueElements returns representatives in the order their
	 * identifiers were first added; a later put for the same identifier overwrites the earlier
	 * value.
	 */
	LinkedHashMap<CADIdentifier, OperationElement> idMapForModels = new LinkedHashMap<CADIdentifier, OperationElement>();
	
	public UniqueItemDecider( List elems ) 
	{
		populateUniqueSetofModels( elems ); 
	}
	
	
	/**
	 * Takes a raw List of OperationElement. A CADPDMException is logged at debug level and not
	 * rethrown, leaving the map with whatever was added before the failure.
	 */
	public void populateUniqueSetofModels( List elems )
	{
		int n = elems.size();
		Iterator iter = null;
		try 
		{

		SOAServiceManagerHolder.get().getSOATypeMap();
		if ( n > 0)
		{
			HashMap<String, ArrayList<OperationElement>> uniqueElementsMap = new HashMap<String, ArrayList<OperationElement>>();
			iter = elems.iterator();
			for ( int i = 0 ; i < n ; i++ )
			{
				OperationElement elem = (OperationElement)iter.next();
				elem.getCADIdentifier();
				// Base key: e.g. MFK "AB12" and item type "Part" give "ab12_Part"; only the MFK
				// part is lower-cased.
				String mfkID = SOAItemHelper.getExistingMFKID( elem ).toString().toLowerCase();
				String elemItemType = SOAItemHelper.getItemTypeString( elem );
				String itemIDMapKey = null;
				itemIDMapKey = mfkID + "_" + elemItemType;
				
				// When isSwim is true the key is widened: non-master elements add their
				// lower-cased file base and "_false", so they group by file name as well.
				if( ServiceManagerHolder.get().isSwim() )
				{
					CADOperationHandler cadhandler = ServiceManagerHolder.get().getCADOperationHandler();
					if( !elem.isMaster() )
					{
						itemIDMapKey = itemIDMapKey + "_" + elem.getCADFile().getBase().toLowerCase() + "_" + elem.isMaster() ;
					}
					else if( elem.isMaster() && !cadhandler.isDrawing(elem) )
					{
						// Master non-drawings add the lower-cased file base, with no separator,
						// only when the name limit is 32 and the base is longer than 32.
						if( SOADatasetHelper.MAX_ACTUAL_NAME_LENGTH == 32 && elem.getCADFile().getBase().length() > 32 )
						{
						itemIDMapKey = itemIDMapKey + elem.getCADFile().getBase().toLowerCase();
						}
					}
				else if( cadhandler.isDrawing(elem) ) 
					{
						// Master drawings take the key suffix of the non-master model with the
						// same MFK, so they join that model's group when one exists.
						OperationElement depElem = SOAItemHelper.getNonMasterModelWithSameMFKAsDrawing( elems, elem );
						if( !ObjectUtil.isEmpty( depElem ) )
						{							
							itemIDMapKey = itemIDMapKey + "_" + depElem.getCADFile().getBase().toLowerCase() + "_" + depElem.isMaster() ;
						}
					}
				}
				
				ArrayList<OperationElement> elemsWithSameMFK = uniqueElementsMap.get(itemIDMapKey);
				if( elemsWithSameMFK == null)
				{
					elemsWithSameMFK = new ArrayList<OperationElement>();
				}
	

				elemsWithSameMFK.add( elem );
				uniqueElementsMap.put( itemIDMapKey, elemsWithSameMFK) ;
				// Every element points to the first element added under its key, so later
				// duplicates resolve to that one.
				idMapForModels.put( elem.getCADIdentifier(), elemsWithSameMFK.get(0));
			}

			iter = uniqueElementsMap.keySet().iterator();

			while (iter.hasNext() )
			{
				ArrayList<OperationElement> elemsWithSameMFK = uniqueElementsMap.get( iter.next() );
				// Only groups that mix BOM roles are split again; the second pass overwrites their
				// idMapForModels entries.
				if ( isBOMAmbiguousForSameItemModels( elemsWithSameMFK ) ) 
				{
					populateUniqueSetofModelsForBOMAmbiguousModels( elemsWithSameMFK );
				}
			}

		}
		}
		catch ( CADPDMException e ) {
			LogHolder.log(Log.DEBUG, "Error while determining unique items for models.", e);
		}

	}

	/**
	 * Returns true once a second BOM parent is seen, or once both a parent and a child are seen in
	 * any order; other types are ignored. E.g. [parent, other, child] gives true and [child,
	 * child] gives false.
	 */
	public boolean isBOMAmbiguousForSameItemModels( ArrayList<OperationElement>  modelsInSameItem ) throws CADPDMException
	{
		boolean result = false;
		boolean isParent = false;
		boolean isChild = false;
		Iterator iterator = modelsInSameItem.iterator();
		while (iterator.hasNext())
		{
			OperationElement opElem = (OperationElement) iterator.next();
			CADType cadType = opElem.getCADIdentifier().getCADType();
			if ( SOABOMHelper.isBOMParent( cadType ) )
			{
				if( isParent )
				{
					result = true;
					break;
				}
				else
				{
					isParent = true;
				}
			}
			else if( SOABOMHelper.isBOMChild( cadType ))
			{
				isChild = true;
			}
			
			if(isParent && isChild)
			{
				result = true;
				break;
			}
	}	
		return result;
	}
	
	public ArrayList<OperationElement> getUniqueElements()
	{
		ArrayList<OperationElement> result = new ArrayList<OperationElement>();
		Iterator iter = idMapForModels.keySet().iterator();
		while( iter.hasNext() )
		{
			CADIdentifier keyCadID = (CADIdentifier)iter.next();
			OperationElement elem = idMapForModels.get(keyCadID);
			if( !result.contains( elem ) )
			{
				result.add( elem );
			}
		}
		return result;
	}
	
	public OperationElement getUniqueModelKey( CADIdentifier cadIdentifier )
	{
		return idMapForModels.get( cadIdentifier );
	}
	
	/**
	 * Groups one ambiguous set again by model-specific keys. Elements whose own key and fallback
	 * key are both null share a group under the null key, which HashMap allows.
	 */
	public void populateUniqueSetofModelsForBOMAmbiguousModels( ArrayList<OperationElement>  bomAmbiguousModelsWithSameItem ) throws CADPDMException
	{
		HashMap uniqueItemMap = new HashMap();
		Iterator iterator = bomAmbiguousModelsWithSameItem.iterator();

		while (iterator.hasNext())
		{
			OperationElement opElem = (OperationElement) iterator.next();

			// Elements with no key of their own take the first assembly's key, so they join that
			// assembly's group.
			String key = getKeyForBOMAmbiguousModels( opElem, bomAmbiguousModelsWithSameItem );

			if( key == null )
			{
				key = getKeyForAssembly( bomAmbiguousModelsWithSameItem );
			}

			ArrayList<OperationElement> uniqueElems = (ArrayList<OperationElement>) uniqueItemMap.get( key );
			if ( uniqueElems == null )
			{
				uniqueElems = new ArrayList<OperationElement>();
			}
			uniqueElems.add( opElem );
			uniqueItemMap.put( key, uniqueElems) ;
			idMapForModels.put( opElem.getCADIdentifier(), uniqueElems.get(0));
		}
	}
	
	/**
	 * BOM parents and children key on name, file base (empty when there is no file) and type.
	 * Other elements recurse to the first related child that is in the same set and take its key.
	 * They get null when there is none.
	 */
	private String getKeyForBOMAmbiguousModels( OperationElement elem, ArrayList<OperationElement> bomAmbiguousModelsWithSameItem ) throws CADPDMException
	{
		OperationCollection oc = elem.getOperationCollection();
		CADType cadType = elem.getCADIdentifier().getCADType();
		String cadName = elem.getCADIdentifier().getCADName();
		String cadFileName = (elem.getCADFile() != null ? elem.getCADFile().getBase() : "" ); 
		String result = null;
		
		if ( SOABOMHelper.isBOMParent( cadType ) || SOABOMHelper.isBOMChild( cadType ))
		{
			result = cadName + cadFileName + cadType;
		}
		else
		{
			CADRelation[] rels = elem.getRelations();
			for( int i = 0 ; i < rels.length ; i++ )
			{
				CADIdentifier cadId = rels[i].getChild();
				OperationElement depElem = oc.get(cadId);
				if( depElem != null && bomAmbiguousModelsWithSameItem.contains( depElem ) )
				{
					result = getKeyForBOMAmbiguousModels( depElem, bomAmbiguousModelsWithSameItem );
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * Uses the first assembly in the set and returns null when the set has none.
	 */
	private String getKeyForAssembly( ArrayList<OperationElement> bomAmbiguousModelsWithSameItem ) throws ProgrammerException, CADPDMException
	{
		String result = null;
		CADOperationHandler cadHandler = ServiceManagerHolder.get().getCADOperationHandler();
		Iterator iterator = bomAmbiguousModelsWithSameItem.iterator();
		while ( iterator.hasNext() )
		{
			OperationElement elem = (OperationElement)iterator.next();
			if ( cadHandler.isAssembly( elem ) )
			{
				result = getKeyForBOMAmbiguousModels( elem, bomAmbiguousModelsWithSameItem );
				break; 
			}
		}
		return result;
	}
	
}
