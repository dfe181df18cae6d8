/*
 * Builds a bottom-up view of the CAD assembly below one root element and collects what deferred
 * renames require: for each child, the names its parents expect it to have. analyze walks the
 * non-master relations recursively from the root. It stores each master that has children in a
 * per-level list, together with the index of its parent entry one level up, flags relations that
 * loop back to an ancestor, and records old names found on relations. The query methods then read
 * those collections to decide whether renames, multiple required names or cycles call for a
 * bottom-up open. getOldNames and the other static scans work on a whole operation collection;
 * getOldNames also sets the static flag that the first constructor reads for checkout and sync, so
 * it has to run before such an analyzer is built.
 */
package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class CADRelationAnalyzer {

    /**
     * Element the tree is built from; analyze makes it entry 0 of level 0 with parent index -1.
     */
    OperationElement _root = null;
    /**
     * Collection used to resolve every relation child and master; the first constructor takes it
     * from the root element.
     */
    OperationCollection _c = null;
    /**
     * One list per depth, with level 0 holding only the root. Each entry is an Object[3]: the
     * element, the Integer index of its parent entry in the previous level (-1 for the root), and
     * an Integer flag that is 1 once one of its relations loops back to an ancestor, else -1. Only
     * masters with non-master relations get an entry, and an element reached along several paths
     * gets one entry per path.
     */
    List _allLevelList = new ArrayList();
    /**
     * Masters that own at least one relation whose child is one of their ancestors.
     */
    Collection _circularElems = new HashSet();
    /**
     * Maps each child element to the distinct names its parents require, in the order first seen:
     * its current full name, or the relation's old name when one is set.
     */
    Hashtable _childrenElem = new Hashtable();
    /**
     * Maps the ancestor that closes a cycle to the chain of elements on that cycle. It is filled
     * only when some link of the chain carries an old name, and chains found again are appended.
     */
    Hashtable _circularElemsWithParents = new Hashtable();
    /**
     * Parents owning a relation with an old name, that is, a deferred rename.
     */
    Collection _parentsWithDr = new HashSet();
    /**
     * Children reached through a relation that carries an old name.
     */
    Collection _renameElems = new HashSet();
    /**
     * Shared by all instances and set by getOldNames when it records any deferred rename; the
     * first constructor reads it, so the outcome depends on the last getOldNames call.
     */
    private static boolean _hasDeferredRename = false;
    /**
     * Analyzes at once only in two cases: for checkout and sync, only if the last getOldNames call
     * found a deferred rename; for other operations, only if the root is a master. When analysis
     * is skipped, every getter returns an empty collection.
     */
    public CADRelationAnalyzer(OperationElement elem)
    {
        // The operation type comes from the global service manager, so the same root can be
        // analyzed or skipped depending on the running operation.
        OperationType opType = ServiceManagerHolder.get().
                               getOperationType();
        _root = elem;
        _c = elem.getOperationCollection();
        if (opType == OperationType.CHECKOUT ||
            opType == OperationType.SYNC)
        {
            if (_hasDeferredRename)
              analyze();
        }
        else
        {
           if(_root.isMaster())
              analyze();
        }
    }

    /**
     * Always analyzes, resolving children against the given collection rather than the root's own;
     * the root need not be a master.
     */
    public CADRelationAnalyzer(OperationElement elem, OperationCollection c)
    {
        _root = elem;
        _c = c;
        analyze();
    }


    /**
     * Like the other getters, returns the internal collection itself, not a copy, so callers see
     * and can change the analyzer's state.
     */
    public List getAllLevelList()
    {
        return _allLevelList;
    }

    public Hashtable getCircularElems()
    {
        return _circularElemsWithParents;
    }


    public Hashtable getElemsAndRequiredNames()
    {
        return _childrenElem;
    }


    public Collection getRequiredElementsNoOperand()
    {
        return _renameElems;
    }

    public Collection getParentsWithDrConditions()
    {
        return _parentsWithDr;
    }


    /**
     * Checks every child and returns true if any has more than one required name, or if its first
     * required name differs from its current full name. Example: a child now named bolt.prt whose
     * parent asks for screw.prt gives true. The loop does not stop early; the result only says
     * whether any child matched.
     */
    public boolean isRenameConditionPresent()
    {
        boolean result = false;

        Enumeration e = _childrenElem.keys();
        while (e.hasMoreElements())
        {
            OperationElement key = (OperationElement) e.nextElement();
            ArrayList altNames = (ArrayList)_childrenElem.get(key);
            if (altNames.size() > 1)
                result = true;

            // The first name is the one recorded first; when that parent gave no old name, it is
            // the name getFullName produced while the relation was read.
            String oldId = (String) altNames.get(0);
            if (oldId.equals(getFullName(key)))
                continue;
            else
                result = true;
        }

        return result;
    } 


    /**
     * Logs the required names of each child and returns true at the first child with more than
     * one, so children after it are neither logged nor checked.
     */
    public boolean isMultipleNamesConditionPresent()
    {
        boolean result = false;
        Enumeration e = _childrenElem.keys();

        while (e.hasMoreElements())
        {
            OperationElement key = (OperationElement) e.nextElement();
            ArrayList altNames = (ArrayList)_childrenElem.get(key);
            LogHolder.debug("Elem ", key, " has to be resolved for following names:");
            LogHolder.setIndent(4);
            Iterator altNamesIter = altNames.iterator();
            while (altNamesIter.hasNext())
                LogHolder.debug(altNamesIter.next());
            LogHolder.setIndent(0);


            if (altNames.size() > 1)
            {
                LogHolder.log(Log.INFO, "Elem ", key, " has more than 1 name to resolve. So ",
                              _root, " needs to be opened Bottom up");
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True when a renamed instance and its master are both in the renamed set, for example an
     * instance and its generic each reached through a relation with an old name. Masters in the
     * set are skipped as starting points, and the loop stops at the first match.
     */
    public boolean isBothInstanceAndGenericRenamedConditionPresent()
    {
        boolean result = false;
        Iterator iter = _renameElems.iterator();

        while(iter.hasNext())
        {
            OperationElement key = (OperationElement) iter.next();
            if(key.isMaster())
                continue;
            
            OperationElement master = _c.getMaster(key);

            result = _renameElems.contains(master);
            if(result)
                break;
        }

        return result;
    }

    /**
     * Seeds level 0 with the root, then handles the root's own relations inline. This works like
     * addChildNode does for deeper masters, but without requiring the root to be a master, and
     * each accepted child is handed to addChildNode at level 1 with parent index 0.
     */
    private void analyze()
    {

        LogHolder.setIndent(0);
        LogHolder.log(Log.INFO, "Constructing Bottom Up :", _root, " - Start");

        List topParent = new ArrayList();
        _allLevelList.add(topParent);

        Object[] childData = new Object[3];
        childData[0] = new Object();
        childData[0] = _root;
        // The root gets parent index -1 and circular flag -1, the markers for no parent and no
        // cycle.
        childData[1] = new Integer(-1);
        childData[2] = new Integer(-1);

        topParent.add(childData);

        CADRelation[] oCadRels = _root.getNonMasterRelations();
        if (oCadRels != null && oCadRels.length > 0)
        {
            List midLevelList = new ArrayList();
            // Level 1 is added as soon as the root has relations, so it can stay empty when no
            // child is a master with relations of its own.
            _allLevelList.add(midLevelList);
            
            for (int cr=0;cr < oCadRels.length; cr++)
            {
                OperationElement cElem = _c.getAny(oCadRels[cr].getChild());       
                // Check-in keeps any child that is found; other operations also drop children that
                // are not operands. Dropped children get no required name and no tree entry.
                if (_c instanceof CheckInCollection) 
                {
                    if (cElem == null)
                    {
                        LogHolder.log(Log.INFO, "Could not find child . Possibly Missing dependencies ", oCadRels[cr].getChild());
                        continue;
                    }
                }
                else if (cElem == null || !cElem.isOperand())
                {
                    LogHolder.log(Log.INFO, "Could not find child . Possibly Missing dependencies or Not an Operand", oCadRels[cr].getChild());
                    continue;
                }
                
                // Uses the child's own collection to find the generic name, whereas addChildNode
                // uses _c.
                String reqNameIdentifier = getFullName(cElem); 
                String resName = oCadRels[cr].getOldName();
                // An old name means the parent expects the child under a former name, so that name
                // becomes the required one and both the parent and the child are recorded.
                if (resName != null)
                {
                    reqNameIdentifier = resName;
                    if (!_parentsWithDr.contains(_root))
                        _parentsWithDr.add(_root);

                    if (!_renameElems.contains(cElem))
                        _renameElems.add(cElem);
                }

                ArrayList altNames = null;
                // Names are kept without duplicates, so a child reached from several parents
                // collects each distinct required name once.
                if (_childrenElem.containsKey(cElem))
                {
                     altNames = (ArrayList) _childrenElem.get(cElem);
                     if (!altNames.contains(reqNameIdentifier))
                     {
                         altNames.add(reqNameIdentifier);
                         _childrenElem.put(cElem, altNames);
                     }    
                }
                else
                {
                    altNames = new ArrayList();
                    altNames.add(reqNameIdentifier);                    
                    _childrenElem.put(cElem, altNames);
                }
                // Looks the child up again with the same call, so it is the element accepted
                // above; addChildNode ignores it unless it is a master.
                addChildNode(_c.getAny(oCadRels[cr].getChild()), midLevelList, _allLevelList, 1, 0, _circularElems, _childrenElem);
            }    
        }

        LogHolder.log(Log.INFO, "Constructing Bottom Up :", _root, " - End");
    }


    /**
     * Depth-first step that records childElem at the given level under parentIndex. Then, for each
     * of its accepted children, it records the required name and either marks a cycle or recurses
     * one level deeper. Only masters with non-master relations are recorded, so leaf children
     * appear only in the name map.
     */
    private void addChildNode(OperationElement childElem, List midLevel,
                              List allLevelList,
                              int level, int parentIndex,
                              Collection circularElems,
                              Hashtable elemsAndReqNames)
    {
        LogHolder.debug("addChildNode: For CADRelation whose child is: ", childElem, " Level: " + level, " Parent Index: " + parentIndex);
        try
        {
            if (!childElem.isMaster())
                return;
            
            CADRelation[] cRels = childElem.getNonMasterRelations();
            int location = -1;
            if (cRels != null && cRels.length > 0)
            {
                Object[] childData = new Object[3];
                childData[0] = new Object();
                childData[0] = childElem;
                childData[1] = new Integer(parentIndex);
                childData[2] = new Integer(-1);

                midLevel.add(childData);
                // Index of this entry within its level; the children recorded one level down store
                // it as their parent index.
                location = midLevel.size() - 1;

                List mLevel = null;
                int newLevel = level + 1;

                // The next level may already exist from an earlier branch; entries from all
                // branches at one depth share the same list.
                if (newLevel < allLevelList.size())
                    mLevel = (ArrayList) allLevelList.get(newLevel);
                else
                {
                    mLevel = new ArrayList();
                    allLevelList.add(mLevel);
                }

                // indexOf compares arrays by identity, so this equals location.
                int newParentIndex = midLevel.indexOf(childData);

                for (int iCr = 0; iCr < cRels.length; iCr++)
                {
                    OperationElement cElem = _c.getAny(cRels[iCr].getChild()); 
                    if (_c instanceof CheckInCollection) 
                    {
                        if (cElem == null)
                        {
                            LogHolder.log(Log.INFO, "Could not find child . Possibly Missing dependencies ", cRels[iCr].getChild());
                            continue;
                        }
                    }
                    else if (cElem == null || !cElem.isOperand())  
                    {
                        LogHolder.log(Log.INFO, "Could not find child . Possibly Missing dependencies or Not an Operand", cRels[iCr].getChild());
                        continue;
                    }

                    String reqNameIdentifier = getFullName(cElem, _c);
                    String resName = cRels[iCr].getOldName();

                    if (resName != null)
                    {
                       
                        if (!_parentsWithDr.contains(childElem))
                            _parentsWithDr.add(childElem);
                        
                        if (!_renameElems.contains(cElem))
                            _renameElems.add(cElem);

                        reqNameIdentifier = resName;
                    }

                    ArrayList altNames = null;                   
                    if (elemsAndReqNames.containsKey(cElem))
                    {
                         altNames = (ArrayList) elemsAndReqNames.get(cElem);
                         if (!altNames.contains(reqNameIdentifier))
                         {
                             altNames.add(reqNameIdentifier);
                             elemsAndReqNames.put(cElem,altNames);
                         }    
                    }
                    else 
                    {
                        altNames = new ArrayList();
                        altNames.add(reqNameIdentifier);                    
                        elemsAndReqNames.put(cElem,altNames);
                    }                    
                    // The ancestor chain is tested before recursing, so a relation back to an
                    // ancestor is not descended into; instead the current entry gets flag 1.
                    if (isCircularRel(childElem, cRels[iCr], allLevelList,
                                      level, parentIndex))
                    {
                        // The array is the one already stored at location, so set only rewrites
                        // the same slot.
                        childData[2] = new Integer(1);
                        midLevel.set(location, childData);
                        circularElems.add(childElem);
                    }
                    else
                    {
                        addChildNode(_c.getAny(cRels[iCr].getChild()), mLevel,
                                     allLevelList, newLevel, newParentIndex, circularElems, elemsAndReqNames);
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            // A runtime failure ends only this call; the caller goes on with its remaining
            // relations, so the tree below this element can be partial.
            e.printStackTrace();
        }
    }

    /**
     * Builds name.type for a master and name<generic>.type for an instance, where the generic is
     * the master's CAD name. Example: instance m6 of generic bolt with type prt gives
     * m6<bolt>.prt.
     */
    public static String getFullName(OperationElement elem, OperationCollection c)
    {
        CADIdentifier id = elem.getCADIdentifier();
        String result = id.getCADName() + "." + id.getCADType();

        if (!elem.isMaster())
        {
            OperationElement gen = c.getMaster(elem);
            result = id.getCADName() + "<" +
                    gen.getCADIdentifier().getCADName() + ">." + id.getCADType();
        }
        return result;
    }

    /**
     * Same result, but the master is resolved in the element's own collection.
     */
    public static String getFullName(OperationElement elem)
    {
        OperationCollection c = elem.getOperationCollection();
        return getFullName(elem, c);
    }

    /**
     * Logs the tree deepest level first. Each entry's parent is found in the level above by its
     * stored index, and the printed level number is 1-based, with the root at level 1. Then logs
     * the cycle-closing masters.
     */
    public void printAllLevelStructure()
    {
        LogHolder.setIndent(0);;
        LogHolder.debug("Printing Bottom-Up - Start");
        int apSize = _allLevelList.size();
        for (int apIdx = apSize; apIdx > 0; apIdx--)
        {
            List mpList = (ArrayList)_allLevelList.get(apIdx - 1);
            int mpSize = mpList.size();
            
            for (int mIdx = 0; mIdx < mpSize; mIdx++)
            {
                Object[] cData = (Object[])mpList.get(mIdx);
                OperationElement oel = (OperationElement)cData[0];
                int parentIndex = ((Integer)cData[1]).intValue();
                OperationElement parent = null;
                if (parentIndex != -1)
                {
                    // Only the root has -1, and it sits in the first level, so apIdx is at least 2
                    // here.
                    List tmpList = (ArrayList)_allLevelList.get(apIdx - 2);
                    Object[] pData = (Object[])tmpList.get(parentIndex);
                    parent = (OperationElement)pData[0]; 
                }
                
                LogHolder.setIndent(apIdx);
                LogHolder.debug("Level: " + apIdx + " ParentIndex: " + parentIndex + " : ", oel, 
                                " Parent:", parent, " IsCircular?=",
                                new Boolean(((Integer)cData[2]).intValue() == 1));
            }
        }        
        
        LogHolder.setIndent(0);;
        LogHolder.debug("Printing Bottom-Up - End");

        LogHolder.debug("Printing Circular Elems - Start");
        LogHolder.setIndent(4);
        Iterator iter = _circularElems.iterator();
        while (iter.hasNext())
        {
           OperationElement e = (OperationElement)iter.next();
   
           LogHolder.debug(e);
        }
        LogHolder.setIndent(0);;
        LogHolder.debug("Printing Circular Elems - End");
    }    

    /**
     * Walks the parent indexes from elem's level up to the root, collecting elem and each ancestor
     * in order, and reports whether the relation's child is one of those ancestors. Example: root
     * R at level 0 with master A under it at level 1; for A's relation back to R, currLevel 1 and
     * parentIndex 0 read level 0 entry 0, which is R, so the result is true and the chain is [A,
     * R].
     */
    private boolean isCircularRel(OperationElement elem, CADRelation cr, List allLevelList, int currLevel, int parentIndex)
    {
        LogHolder.debug("Checking for Circular Relationships - Start ", elem.getCADIdentifier() , "-->", cr.getChild() );
        boolean result = false;
        int origParentIndex = parentIndex;
        OperationElement childElem = _c.getAny(cr.getChild());
        ArrayList circularParents = new ArrayList();
        circularParents.add(elem);
        // parentIndex is overwritten on each pass, so the next pass reads the grandparent one
        // level higher.
        for (int aIdx = currLevel; aIdx > 0; aIdx --)
        {
           List mList = (ArrayList)allLevelList.get(aIdx - 1);
           Object[] pData = (Object[])mList.get(parentIndex);
           parentIndex = ((Integer)pData[1]).intValue();
           LogHolder.setIndent(aIdx - 1);
           circularParents.add(pData[0]);
           LogHolder.debug("Parent: ", pData[0], " Parent Index: ", pData[1]);
           if (childElem.equals(pData[0]))
           {
              LogHolder.debug("Circular Relation Found. Relation: ",
                        elem.getCADIdentifier(),
                          " Child : ", childElem, " One of the Parent: ", pData[0]);
              
              result =  true;
              // On a match, the chain gathered so far, from elem up to the matching ancestor, is
              // stored only if one of its links carries an old name.
              boolean isRenamePresentInCircularParents = checkIsRenamePresentInCircularParents(circularParents);
              if (isRenamePresentInCircularParents)
              {    
                  Collection parentCol = new ArrayList();
                  // parentCol is the stored list itself, so addAll updates the map entry in place.
                  if (_circularElemsWithParents.containsKey(childElem)) 
                      parentCol = (ArrayList)_circularElemsWithParents.get(childElem);
                  else
                      _circularElemsWithParents.put(childElem, parentCol);
                  parentCol.addAll(circularParents);
              }
           }
        }

        LogHolder.setIndent(0);;
        LogHolder.debug("Checking for Circular Relationships - End " , elem.getCADIdentifier() , "-->", cr.getChild() );
        return result;
    }

    /**
     * Treats the list as a chain in which each element is the parent of the one before it, and
     * returns true if any parent's relation to its predecessor carries an old name. Example: for
     * [A, R], it searches R's relations for the one whose child is A's identifier. The link that
     * closes the cycle, from the first element back to the last, is not checked.
     */
    private boolean checkIsRenamePresentInCircularParents(ArrayList circularParents)
    {
        boolean result = false;
        int size = circularParents.size();
        if (size > 0)
        {
            OperationElement child = 
                     (OperationElement)circularParents.get(0);
            
            for (int i=1; i < size; i++)
            {
                OperationElement parent = 
                        (OperationElement)circularParents.get(i);
                
                CADRelation[] rels = parent.getNonMasterRelations();
                for(int r=0; r < rels.length; r++)
                {
                    CADIdentifier childId = 
                            rels[r].getChild();
                    if (child.getCADIdentifier().equals(childId))
                    {    
                        if (rels[r].getOldName() != null)
                        {
                            result = true;
                            break;
                        }                        
                    }
                }    
                // Steps up: the current parent becomes the child of the next pair.
                child = parent;
                
            }                
        }
        return result;
    }

    /**
     * Maps each operand child reached through a deferred rename to its old name, visiting the
     * recorded masters deepest level first. The first old name seen for a child wins, so deeper
     * relations take precedence, and the LinkedHashMap keeps that bottom-up order.
     */
    public LinkedHashMap getDeferredRenameDetails()
    {
        LinkedHashMap defRenDetails = new LinkedHashMap();
        int aSize = _allLevelList.size();
        Integer childIdx = new Integer(0);
        
        for (int aIdx = aSize; aIdx > 0; aIdx --)
        {
           List mList = (ArrayList)_allLevelList.get(aIdx - 1);
           int mSize = mList.size();
           for (int mIdx=0; mIdx < mSize; mIdx++)
           {
               Object[] cData = (Object[])mList.get(mIdx);
               OperationElement oel = (OperationElement)cData[0];
               int pIdx = ((Integer)cData[1]).intValue();
               getDeferredRenameDetails(_c, oel, defRenDetails);            
           }    
        }

        return defRenDetails;
        
    }


    /**
     * Adds this element's renamed children; children are looked up with get rather than getAny,
     * and those not found or not operands are skipped.
     */
    private static void getDeferredRenameDetails(OperationCollection c, OperationElement oe, LinkedHashMap defRenDetails)
    {
                     
       CADRelation[] crs = oe.getNonMasterRelations();
       if (crs == null)
          return;
       
       for (int ir = 0; ir < crs.length; ir++)
       {
          CADRelation dcr = crs[ir];
          if (dcr.getOldName() != null)
          {
             OperationElement childElem = c.get(dcr.getChild());
             if (childElem == null)
                 continue;

             if ( childElem.isOperand() &&
                 !defRenDetails.containsKey(childElem))
                 defRenDetails.put(childElem, dcr.getOldName());
          }
       }
    }

    /**
     * Scans every relation of the operands in c for deferred renames, fills the caller's
     * collections and sets the static flag read by the constructor. Old and current names are
     * added in pairs under the same duplicate check, so oldNames and newNames stay aligned.
     */
    public static void getOldNames(OperationCollection c, 
                                   Collection oldNames, 
                                    // arrays of parent name, current child name, old name
                                   Collection withParent, 
                                    // masters of all parents with a deferred rename
                                   Collection justParents,
                                    // current names, in the same order as oldNames
                                   Collection newNames,
                                   Collection oldNamesOfOperands)
    {
       // Reset first, so the flag reflects only this collection.
       _hasDeferredRename = false;
       Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
       while (iter.hasNext())
       {
          OperationElement elem = (OperationElement)iter.next();
          // get all relations for this element.
          CADRelation[] cadRels = elem.getRelations();
          int n = cadRels.length;
          for(int ii=0; ii < n; ii++)
          {
             CADRelation cadRel = cadRels[ii];
             if(cadRel.isMaster()) // only care about actual edges not equivalence links
                continue; 
             String oldName = cadRel.getOldName();
             OperationElement cElem = c.getAny(cadRel.getChild());  

             // Children missing from the collection are skipped without touching the flag.
             if(cElem==null)
                continue;
             
            // An old name must match the child's current shape: the instance form
            // name<generic>.type only for an instance, a plain name only for a master. A mismatch
            // is cleared on the relation itself, so later readers of the relation, such as
            // getDeferredRenameDetails, no longer see it.
            if (oldName != null)
            {
                if (cElem.isMaster())
                {
                    if (oldName.split("<").length > 1)
                    {
                        oldName = null;
                        cadRel.setOldName(null);
                        LogHolder.debug("A deferred rename condition was ignored. Child model was possibly converted from FT instance to standalone");
                    }
                }
                else
                {
                    if (oldName.split("<").length == 1)
                    {
                        oldName = null;
                        cadRel.setOldName(null);
                        LogHolder.debug("A deferred rename condition was ignored. Child model was possibly converted from standalone to FT instance");
                    }
                }    
            }
             
             if (oldName != null)
             {   
                // Parents are recorded by their master, so instances of one generic count once.
                OperationElement p = elem;
                if(!elem.isMaster())
                     p = c.getMaster(elem);

                 if (!justParents.contains(p))
                    justParents.add(p);

                 // Split a qualified old name, instance<generic>.type,
                 // into instance and generic names
                 String[] instAndGenNames = getInstAndGenNameFromOldName(oldName);
                 // Two parts mean the old name named an instance; its generic part is recorded
                 // only if it differs from the master's current name.type. Example: old name
                 // m6<bolt>.prt while the master is now screw.prt adds bolt.prt to oldNames and
                 // screw.prt to newNames.
                 if ( instAndGenNames.length == 2)           
                 {
                      OperationElement master = c.getMaster(c.getAny(cadRel.getChild()));
                      if(master==null)
                      {
                         LogHolder.log(Log.ERROR,"Old name suggests that this is an instance. But could not find master");
                         continue;
                      }
                      String currMastName = master.getCADIdentifier().getCADName() + "."
                                              + master.getCADIdentifier().getCADType();
                      if(!currMastName.equals(instAndGenNames[1]))
                      {
                         if(!oldNames.contains(instAndGenNames[1]))
                         {
                            oldNames.add(instAndGenNames[1]); // generic old name
                            newNames.add(currMastName);
                            if(master.isOperand())
                               oldNamesOfOperands.add(instAndGenNames[1]);
                         }
                      }  
                 }

                 // The first part is the plain old name, paired with the child's current name.type
                 // without any generic qualifier.
                 if(!oldNames.contains(instAndGenNames[0]))
                 {   
                    oldNames.add(instAndGenNames[0]);
                    newNames.add(cElem.getCADIdentifier().getCADName() + "." +
                                 cElem.getCADIdentifier().getCADType());
                    if(cElem.isOperand())
                       oldNamesOfOperands.add(instAndGenNames[0]);
                 }
                 
                 // This current name is qualified like getFullName, with the generic in angle
                 // brackets for an instance.
                 OperationElement child = c.getAny(cadRel.getChild());
                 String currChildName = child.getCADIdentifier().getCADName();
                 if(!child.isMaster())
                 {    
                     currChildName += "<"+c.getMaster(child).getCADIdentifier().getCADName()+">";
                 } 
                 currChildName += "."+ child.getCADIdentifier().getCADType();
                 
                 // The third item is read back from the relation, which holds the same old name
                 // that passed the shape check above.
                 String[] data = {elem.getCADIdentifier().getCADName() + "." +
                                 elem.getCADIdentifier().getCADType(), currChildName,
                                 cadRel.getOldName()};
                 withParent.add(data);
                 
                 _hasDeferredRename = true;                                     
             } 
          }         
       } 
    }
   
    /**
     * Returns the operand masters whose current name.type equals one of the old names, that is,
     * elements now holding a name that another element needs back. Null or empty input yields an
     * empty set.
     */
    public static Collection getNewNamesWhichAreRequiredOldNames(OperationCollection c,
                                                         Collection oldNames)
    {
       Collection usedOldNames = new HashSet();
       if(oldNames==null || oldNames.size()==0)
          return usedOldNames;

       // old name is the non-qualified value, i.e. for a part it is
       // name.prt
       //
       // collect operand masters whose current name matches one of the old names
       for(Iterator iter=c.getIterator(); iter.hasNext(); )    
       {
          OperationElement elem = (OperationElement)iter.next();
          if(!elem.isOperand())
             continue;
          
          String data = elem.getCADIdentifier().getCADName() + "." +
                        elem.getCADIdentifier().getCADType();
          if(oldNames.contains(data))
          {
             if(elem.isMaster())
                usedOldNames.add(elem);
          }
       }       

       return usedOldNames;
    }

    /**
     * Returns the elements that have a relation whose old name differs, ignoring case, from the
     * child's current name and equals the current name of some operand in c. Operands holding such
     * names are collected first. The second pass covers all elements and all their relations,
     * master ones included, and skips children that get does not find.
     */
    public static Collection getParentsHavingChildWithDRCondition(OperationCollection c,
                                         Collection oldNames)
    {
       Collection parentWithConflictingOldNameChildren = new HashSet();
       
       if(oldNames==null || oldNames.size()==0) 
          return parentWithConflictingOldNameChildren;
       
       Iterator iter = c.getIterator();
                      
       ArrayList conflictingOldNames = new ArrayList();
       while (iter.hasNext())
       { 
          OperationElement elem = (OperationElement)iter.next();
          if(!elem.isOperand())
             continue;
          String data = elem.getCADIdentifier().getCADName() + "." +
                        elem.getCADIdentifier().getCADType();
          if(oldNames.contains(data))
             conflictingOldNames.add(data);
       }         

       iter = c.getIterator();
       while (iter.hasNext())
       { 
          OperationElement elem = (OperationElement)iter.next();
          CADRelation rels[] = elem.getRelations();
          for(int ii=0; ii< rels.length; ii++)
          {
             CADRelation rel = rels[ii];
             // rel here is a child.
             String childOldName = rel.getOldName();
             CADIdentifier childID = rel.getChild();
             OperationElement child = c.get(childID);
             if(child == null)
                continue;
             String data = child.getCADIdentifier().getCADName() + "." +
                           child.getCADIdentifier().getCADType();
             // A null old name always counts as different here, but it is never in the conflict
             // list, so relations without a rename add nothing.
             if(!data.equalsIgnoreCase(childOldName))
             {
                if(conflictingOldNames.contains(childOldName))
                {
                   LogHolder.log(Log.DEBUG, "Duplicate/rename conflicts child old name: ", childOldName, " Parent Model: ", elem);
                   parentWithConflictingOldNameChildren.add(elem);
                }
             }
          }
       }         
       return parentWithConflictingOldNameChildren;
    }



    /**
     * Splits name<generic>.type into {name.type, generic.type}; a name without an instance
     * qualifier comes back alone in a one-element array. Example: m6<bolt>.prt splits on > into
     * m6<bolt and .prt, giving m6.prt and bolt.prt.
     */
    public static String[] getInstAndGenNameFromOldName(String oldName)
    {
       String result[] = { oldName };
        if (oldName.split("<").length > 1)
        {
            result = new String[2];
            String[] splitArr = oldName.split(">");
            result[0] = splitArr[0].split("<")[0] + splitArr[1];
            result[1] = splitArr[0].split("<")[1] + splitArr[1];
        }
        return result;
    }


}
