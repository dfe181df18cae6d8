/*
 * Records, for one top generic model, the rename, copy, retain and clone choices made on
 * family-table instances, and answers lookups about them. Renames are kept as old name to new
 * name, copies as "destGen|destInst" to "sourceGen|sourceInst", and retained instances as an array
 * per generic. Every rename and copy also adds a row to the rename summary, and addCopyInstances,
 * addRenameInstance and addRetainInstances each set the special-operation flag. canRetainInstance
 * reads the clone list, the copy table and the retained arrays together to decide whether an
 * instance is kept. A separate pair of tables links current names to other names, both per generic
 * and by name without extension.
 */
package com.solneno.cadpdm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class FamilyTableContainer
{
								/**
								 * Left out of the names list by addAllNames and written as the
								 * first cell of every summary row; if it is null, addAllNames
								 * throws NullPointerException.
								 */
								private String _topGen = null;
  							/**
  							 * Distinct names in insertion order, filled only through addAllNames,
  							 * which addRenameInstance calls for renames that are not new
  							 * instances.
  							 */
  							private ArrayList _allNames = new ArrayList();  
  							/**
  							 * Old name to new name; renaming the same old name again replaces the
  							 * earlier new name.
  							 */
  							private Hashtable _renameInstances = new Hashtable();
  							/**
  							 * Source instance to destination instance for copies, keyed by
  							 * instance name alone, so two copies of one source instance keep only
  							 * the last destination; getOldName reads it only after the rename
  							 * table fails.
  							 */
  							private Hashtable _renameInstancesClone = new Hashtable();
  							/**
  							 * Key is the destination "gen|inst" and value the source, so each
  							 * destination has exactly one source while one source may feed many
  							 * destinations.
  							 */
  							private Hashtable _copyInstances = new Hashtable();
  							/**
  							 * Generic name to the array of instance names to keep;
  							 * canRetainInstance reads it only for cloned generics.
  							 */
  							private Hashtable _retainInstances = new Hashtable();
  							/**
  							 * Each row is {topGen, currName, oldName}.
  							 */
  							private ArrayList _renameSummary = new ArrayList();
  							boolean _specialOpNeeded = false;
                /**
                 * A list rather than a set, so adding the same name twice stores it twice;
                 * isCloned only tests presence.
                 */
                ArrayList _clonedObjects = new ArrayList();
                /**
                 * Current name without its extension to the other name without its extension,
                 * shared across all generics, so equal stems from two generics overwrite each
                 * other.
                 */
                private Hashtable _currNameOtherNameMap = new Hashtable();
                /**
                 * Generic name to Object[]{currentNames, oldNames}, the full arrays with
                 * extensions as passed in.
                 */
                private Hashtable _currNameOtherNameMapForGen = new Hashtable();

								public FamilyTableContainer(String topGen)
  							{
                _topGen = topGen;
  							}

								public void setSpecialOpNeeded(boolean flag)
                {
                		_specialOpNeeded = flag;
                }
                public boolean getSpecialOpNeeded()
                {
						 				return _specialOpNeeded;  
                }
                public String getTopGenName()
                {
                		return _topGen;
                }
                public void addCopyInstances(String sourceGen, String sourceInst, String destInst)
                {
                		// Copies within one generic: addCopyInstances("g","a","b") stores key
                		// "g|b" with value "g|a".
                		addCopyInstances(sourceGen,sourceInst,sourceGen,destInst);
                }
                public void addCopyInstances(String sourceGen, String sourceInst,String destGen, String destInst)
                {
                		setSpecialOpNeeded(true);                		
										 // The "|" separator is how getCopyInstance splits the key
										 // back, so destGen must not contain "|".
										 String value = sourceGen + "|" + sourceInst;
										 String key = destGen + "|" + destInst;
						             _copyInstances.put(key,value);
						             _renameInstancesClone.put(sourceInst,destInst);						             
						             addToSummary(destInst,sourceInst);						             
                }
                public void addRenameInstance(String oldName, String newName, boolean newInstance)
                {
  						    //If newInstance = true, its a brand new instance and not a renamed instance, therefore don't add to list
  						    setSpecialOpNeeded(true);
  						    // Both branches store the same mapping, so newInstance only decides
  						    // whether oldName joins the names list.
  						    if(!newInstance)
  						    {
  						    		addAllNames(oldName); //needed for names completely out of CAD but not in O3M. In this case, 
  						    												//our iterators read CAD filenames only. There were no select all names for modifications
      										_renameInstances.put(oldName, newName);
  						    }else
 		                  {		                  	
  						 	          _renameInstances.put(oldName,newName);
  						 	    }
  						 	    addToSummary(newName,oldName);
                }
        				public void addToSummary(String currName, String oldName)
        				{
        						String[] data = {_topGen,currName,oldName};
          					_renameSummary.add(data);
        				}
        				public ArrayList getRenameSummary()
        				{
        						return _renameSummary;
        				}
                public void addAllNames(String name)
                {
                    // Uses _topGen.equals, so a name equal to the top generic is never listed.
                    if(_topGen.equals(name))
                    {
                      //Do nothing, do not need the top gen name here
                      return;
                    }

  						    if(!_allNames.contains(name))
  						    {
                        _allNames.add(name);
                    }
         				}
                public void addRetainInstances(String genName, String[] instNames)
                {
                  setSpecialOpNeeded(true);
                  Arrays.asList(instNames);
                  // Stores the caller's array reference, so later changes to that array are seen
                  // by getRetainInstances; a second call for the same generic replaces the first
                  // array.
                  _retainInstances.put(genName, instNames);
                }
                
                public String[] getRetainInstances(String genName) 
                {
                	// Returns null when no array was stored for the generic, which
                	// canRetainInstance treats as keep nothing.
                	if(_retainInstances.containsKey(genName))
                	{
                		return (String[]) _retainInstances.get(genName);                 	
                	}
                	return null;
                }
                
                public void addCloned(String name)
                {
                	_clonedObjects.add(name);
                }
                
                public boolean isCloned(String name)
                {
                	boolean result = false;
                	if(_clonedObjects.contains(name))
                		result = true;
                	return result;                	
                }
                
                public String getNewName(String modelName) 
                {
                	if(_renameInstances.containsKey(modelName))
                	{
                		return (String)_renameInstances.get(modelName);                 	
                	}
                	return null;
                }
                
                /**
                 * Reverse lookup over values; if several old names map to the same new name, the
                 * one returned depends on Hashtable iteration order.
                 */
                public String getOldName(String newName) 
                {
                	String result = null;
                	if( _renameInstances.containsValue(newName))
                	{
                		Iterator renameIter = _renameInstances.keySet().iterator();
                		while(renameIter.hasNext()) 
                		{
                			String oldName = (String) renameIter.next();
                			String newNameStored = (String) _renameInstances.get(oldName);
                			if(newName.equals(newNameStored)) 
                			{
                				result = oldName;
                				break;
                			}
                		}
                	}
                	
                	// The copy table is searched only when no rename produced newName, so a rename
                	// match always wins over a copy match.
                	if(result == null) 
                	{
                		if( _renameInstancesClone.containsValue(newName))
                    	{
                    		Iterator renameIter = _renameInstancesClone.keySet().iterator();
                    		while(renameIter.hasNext()) 
                    		{
                    			String oldName = (String) renameIter.next();
                    			String newNameStored = (String) _renameInstancesClone.get(oldName);
                    			if(newName.equals(newNameStored)) 
                    			{
                    				result = oldName;
                    				break;
                    			}
                    		}
                    	}
                	}
                	
                	return result;
                }
                
                /**
                 * Appends to the two caller lists, in matching positions, the destination of every
                 * copy made from sourceGen|sourceInst; the lists are not cleared first. Example:
                 * key "g2|b" with value "g1|a" and a request for ("g1","a") adds "g2" and "b" and
                 * returns true.
                 */
                public boolean getCopyInstance(String sourceGen, String sourceInst,ArrayList destGen, ArrayList destInst) 
                {
                	boolean result = false;
									String reqValue = sourceGen + "|" + sourceInst;               	
									Iterator copyIter = _copyInstances.keySet().iterator();
						      while(copyIter.hasNext())
						      {
									 String key = (String) copyIter.next();	
									 String value = (String) _copyInstances.get(key);
									 //Check to see if value has sourceGen and sourceInst includes in it
									 if(value.equals(reqValue))
									 {
									  result = true;
									  //Break up the key 
									  String destGenTmp = key.substring(0,key.indexOf("|"));	  
								 	  String destInstTmp = key.substring(key.indexOf("|")+1);
								 	  destGen.add(destGenTmp);
								 	  destInst.add(destInstTmp);
								 	}
								 }
                	return result;
                }
                
                public ArrayList getAllNames()
         				{
                		return _allNames;
          			 }
                /**
                 * Example: with generic "g" cloned, "g|x" in the copy table and a retain array
                 * {"y"} for "g", the method returns true for "x" and "y" and false for "z"; a
                 * generic that is not cloned returns true for every instance.
                 */
                public boolean canRetainInstance(String genName, String instName)            				
                {
                	boolean result = false;
                  result = isCloned(genName);
                  if(result == false)
                  {     //if the gen component is not cloned, then one of the following scenarios for rename/copy is true>
                        //1. Instance in same model has not been renamed and not been copied
                        //2. Instance has been renamed but is now not applicable
                        //3. Instance in other model needs to be copied
                        return true; //All 3 cases are fine for retain
                  }
                  else
                  { //this objects has been cloned
                        //There are 3 possible scenarios
                        //1. We have copied instance from a diff gen so its a keeper, this needs to 
                        //be checked before the retained info, because the gentag can have 8 instances
                        //selected. Let's say there are 10 instances in the model and 3 of them are copied
                        //from a different model. So this gen exists in 2 plcs
                        //2. It is retained, 
                        //3. anything else at this point is dropped
                        result = isCopiedInstance(genName, instName);
                        if(result == true)
                        {
                             return result;
                        }
                        
                        // Read only after the copy check fails, so a copied destination is kept
                        // even if it is missing from the retain array.
                        String[] inst = getRetainInstances(genName);                        
                        if(inst != null)
                        {
                            for(int i = 0; i< inst.length; i++)
                            {
                                   if(inst[i].equals(instName))
                                   {
                                        result = true;
                                        break;
                                   }
                             }
                         }else
                         {
                         	// No retain array for a cloned generic means the instance is dropped.
                         	return result;
                         }
            		 }    
                return result;
                }
                
                public boolean isCopiedInstance(String genName, String instName)
                {
                	 boolean result = false;
                	 // Builds the destination key, so genName and instName must name where the
                	 // copy went, not where it came from.
                	 String reqValue = genName + "|" + instName;
                   if(_copyInstances.containsKey(reqValue)) 	
                   {
                    result = true;
                   }
                   return result;	
                }
                
                /**
                 * Each name must contain "." or substring(0, -1) throws
                 * StringIndexOutOfBoundsException, and oldNames must be at least as long as
                 * currentNames. The stem is cut at the first dot, so "a.b.prt" becomes "a".
                 */
                public void addTocurrNameOtherNameMap(String genName, String[] currentNames, String[] oldNames) 
                {
                	for(int i = 0; i< currentNames.length; i++) 
                	{
                		_currNameOtherNameMap.put(currentNames[i].substring(0,currentNames[i].indexOf(".")), oldNames[i].substring(0,oldNames[i].indexOf(".")));
                	}
                	
                	Object[] objArr = {currentNames, oldNames};
                    _currNameOtherNameMapForGen.put(genName, objArr);
                }
                
                /**
                 * Maps each current name stored for the generic to its other name, full names with
                 * their extensions. Unknown generics get an empty table.
                 */
                public Hashtable getCurrentNameOtherNameMap(String genName) 
                {
                	Hashtable result = new Hashtable();
                	if(_currNameOtherNameMapForGen.containsKey(genName)) 
                	{
                		String[] currentNames = getAllCurrentNames(genName);
                		String[] otherNames = getAllOtherNames(genName);
                		// A current name listed twice keeps the other name paired with its later
                		// position.
                		for(int i = 0; i < currentNames.length; i++)
                			result.put(currentNames[i], otherNames[i]);
                	}             	
                	return result;
                }
                
                /**
                 * Returns null for a generic never passed to addTocurrNameOtherNameMap, as does
                 * getAllOtherNames.
                 */
                public String[] getAllCurrentNames(String genName) 
                {
                	String[] result = null;
                	if(_currNameOtherNameMapForGen.containsKey(genName)) 
                	{
                		Object[] objArr = (Object[]) _currNameOtherNameMapForGen.get(genName);
                		result = (String[])objArr[0];
                	}             	
                	return result;
                }
                
                public String[] getAllOtherNames(String genName) 
                {
                	String[] result = null;
                	if(_currNameOtherNameMapForGen.containsKey(genName)) 
                	{
                		Object[] objArr = (Object[]) _currNameOtherNameMapForGen.get(genName);
                		result = (String[])objArr[1];
                	}             	
                	return result;
                }
                
                public String getOtherNameFromCurrentName(String currName) 
                {
                	// The key is the stem without extension, as stored by
                	// addTocurrNameOtherNameMap, so passing a full file name finds nothing.
                	return (String) _currNameOtherNameMap.get(currName);	
                }
                
                public String getCurrentNameFromOtherName(String otherName) 
                {
                	String result = null;
                	// If several current names share this other name, the one returned depends on
                	// Hashtable iteration order.
                	if(_currNameOtherNameMap.containsValue(otherName))
                	{
                		Iterator currNameIter = _currNameOtherNameMap.keySet().iterator();
                		while(currNameIter.hasNext()) 
                		{
                			String currName = (String) currNameIter.next();
                			String otherNameStored = (String) _currNameOtherNameMap.get(currName);
                			if(otherName.equals(otherNameStored)) 
                			{
                				result = currName;
                				break;
                			}
                		}
                	}
                	return result;
                }
}
