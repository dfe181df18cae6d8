package com.solneno.cadpdm;

import com.solneno.util.LogHolder;
import com.solneno.util.Logable;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
  This is a helper class that takes an OperationCollection and builds a Map
  that contains a Set of parents for a given child.  The parent of
  a given object will be the CADIdentifier of an object with the given
  CADIdentifier as a child.  This is also known as the where used
  information.
*/
public class UsedByHelper
  implements Logable
{

  private OperationCollection _collection = null;
  private Map _parents = null;
  private boolean _masterOnly = false;

  /**
    Create the UsedByHelper form an OperationCollection
    @param c OperationCollection to use for parent-child info
  */
  public UsedByHelper(OperationCollection c)
  {
    this(c, false);
  }

  /**
    Create the UsedByHelper form an OperationCollection
    @param c              OperationCollection to use for parent-child info
    @param masterOnly  true if only master relationship should be counted
  */
  public UsedByHelper(OperationCollection c, boolean masterOnly)
  {
    _collection = c;
    _masterOnly = masterOnly;
    initialize();
  }

  private void initialize()
  {
    //if the expected size of the _parents map gets too large, we might want
    //to rethink how we create and access this map.
    _parents = new HashMap(_collection.getSize());
    // When masterOnly is false every relation is recorded; when true only relations whose
    // isMaster() is true are.
    boolean anyRelation = ! _masterOnly;
    Iterator iter = _collection.getIterator();
    OperationElement elem;
    CADIdentifier parent;
    CADRelation children[];
    CADRelation r;
    while (iter.hasNext())
    {
      elem = (OperationElement) iter.next();
      parent = elem.getCADIdentifier();
      children = elem.getRelations();
      for (int i=0; i<children.length; i++)
      {
        r = children[i];
        if (anyRelation || r.isMaster())
          addUsedBy(r.getChild(), parent);
      }
    }
  }

  /**
    Update the internal tracking structures to represent the current content of
    the OperationCollection.
  */
  public void update()
  {
    //if the current data structure was not built in such a way that it could
    //be updated piecemeal, then we have to
    //rebuild it before answering questions.
    initialize();

    //this is naive but complete.  if we are storing the relationships in
    //such a way that this is unworkable, we need to iterate over the
    //collection again and update specific pieces.
  }

  /**
    Add a used by entry, noting that the given CADIdentifier is used by the
    CADFile with the given CADIdentifier
    @param child   used by what?
    @param usedBy  thing that uses the given CADIdentifier
  */
  public void addUsedBy(CADIdentifier child, CADIdentifier usedBy)
  {
    // Each child maps to its own HashSet of parent identifiers, created on first use; a parent
    // added twice is kept once.
    Set parentSet = (Set) _parents.get(child);
    if (parentSet == null)
    {
      parentSet = new HashSet(3);
      _parents.put(child, parentSet);
    }
    parentSet.add(usedBy);
  }

  /**
    Remove a specific used by reference
    @param child    used by what?
    @param usedBy   thing that uses the given CADIdentifier
  */
  public void removeUsedBy(CADIdentifier child, CADIdentifier usedBy)
  {
    Set parentSet = (Set) _parents.get(child);
    // The child's entry stays in the map even when its set becomes empty, so getUsedBy then
    // returns that empty live set.
    if (parentSet != null)
      parentSet.remove(usedBy);
  }

  /**
    Remove all usedby references
    @param child
  */
  public void removeUsedBy(CADIdentifier child)
  {
    _parents.remove(child);
  }

  /**
    Query the used by relationship
    @return Set of CADIdentifier objects of objects that use the given child.  If
            there are no entries for the given CADIdentifier, an empty Set
            is returned.
  */
  public Set getUsedBy(CADIdentifier child)
  {
    // The returned Set is the live internal set when present, so caller changes alter the where
    // used data; the empty case is the immutable Collections.EMPTY_SET.
    Set result = (Set) _parents.get(child);
    if (result == null)
      result = Collections.EMPTY_SET;
    return result;
  }

  /**
    Query the used by relationship
    @return CADIdentifier[] of objects that use the given child.  If
            there are no entries for the given CADIdentifier, an empty array
            is returned.
  */
  public CADIdentifier[] getUsedByArray(CADIdentifier child)
  {
    Set s = getUsedBy(child);
    return (CADIdentifier[])
      s.toArray(new CADIdentifier[s.size()]);
  }

  /**
    Query the used by relationship.  This only returns the objects whose
    master dependency is the given child.
    @return Set of CADIdentifier objects of objects that use the given child.  If
            there are no entries for the given CADIdentifier, an empty Set
            is returned.
  */
  public Set getMasterUsedBy(CADIdentifier child)
  {
    Set parents = getUsedBy(child);
    Iterator iter = parents.iterator();
    CADIdentifier parentID;
    OperationElement parentElem;
    Set result = null;
    while (iter.hasNext())
    {
      parentID = (CADIdentifier) iter.next();
      // Parents that are no longer in the collection are skipped rather than counted.
      parentElem = _collection.get(parentID);
      if (parentElem != null)
      {
        // Only parents whose master dependency equals this child are kept, independent of the
        // masterOnly flag used at build time.
        if (child.equals(parentElem.getMasterDependency()))
        {
          // The result set is only allocated once a match is found; with no matches the shared
          // immutable empty set is returned.
          if (result == null)
            result = new HashSet(parents.size());
          result.add(parentID);
        }
      }
    }
    if (result == null)
      result = Collections.EMPTY_SET;
    return result;
  }

  /**
    Query the used by relationship.  This only returns the objects whose
    master dependency is the given child.
    @return CADIdentifier[] of objects that master depend on the given child.  If
            there are no entries for the given CADIdentifier, an empty array
            is returned.
  */
  public CADIdentifier[] getMasterUsedByArray(CADIdentifier child)
  {
    Set s = getMasterUsedBy(child);
    return (CADIdentifier[])
      s.toArray(new CADIdentifier[s.size()]);
  }

  /**
    Alter the internal data structures so that all references to an old
    CADIdentifier are replaced with the new CADIdentifier, both as a child
    and within the parent Sets.
    If an old CADIdentifier is not in the structure, no error occurs.
    @param oldToNew  mapping of old CADIdentifier to new CADIdentifier
  */
  public void rename(Map oldToNew)
  {
    //change the child parts of the mapping.
    Iterator mapIter = oldToNew.entrySet().iterator();
    Map.Entry entry;
    Object oldID;
    while (mapIter.hasNext())
    {
      entry = (Map.Entry) mapIter.next();
      oldID = entry.getKey();
      //get the old parents
      Object parentSet = _parents.remove(oldID);
      if (parentSet != null)
      {
        //set the new parents
        _parents.put(entry.getValue(), parentSet);
      }
    }

    //change the parent part of the references.
    Iterator parentsIter = _parents.values().iterator();
    while (parentsIter.hasNext())
    {
      Set parentSet = (Set) parentsIter.next();
      mapIter = oldToNew.entrySet().iterator();
      while (mapIter.hasNext())
      {
        entry = (Map.Entry) mapIter.next();
        // Removing and then adding replaces the old identifier with the new one; if the new one
        // was already present the set just shrinks by one.
        if (parentSet.remove(entry.getKey()))
        {
          parentSet.add(entry.getValue());
        }
      }
    }
  }

  /** @return debug level */
  public int getLogMessageLevel()
  {
    return 4;
  }

  /** Log the object state at the appropriate level */
  public void log()
  {
    LogHolder.debug("Begin UsedByHelper");
    LogHolder.debug("Number of child entries in map: ",
                    new Integer(_parents.size()));
    Iterator entryIter = _parents.entrySet().iterator();
    Map.Entry me = null;
    Set parentSet = null;
    Iterator setIter;
    CADIdentifier parentID;
    while (entryIter.hasNext())
    {
      me = (Map.Entry) entryIter.next();
      LogHolder.debug(" Parents of: ", me.getKey());
      parentSet = (Set) me.getValue();
      setIter = parentSet.iterator();
      while (setIter.hasNext())
      {
        parentID = (CADIdentifier) setIter.next();
        // Parents missing from the collection are flagged so stale entries show up in the log.
        if (_collection.get(parentID) != null)
          LogHolder.debug("   ", parentID);
        else
          LogHolder.debug("   ", parentID, " (Not in OperationCollection!)");
      }
    }
    LogHolder.debug("End of UsedByHelper");
  }

}
