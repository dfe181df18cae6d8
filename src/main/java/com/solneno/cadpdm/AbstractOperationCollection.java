package com.solneno.cadpdm;

import com.solneno.util.BreadthFirstHelperImpl;
import com.solneno.util.CompoundIterator;
import com.solneno.util.FilteredIterator;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.PostOrderHelperImpl;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;
import com.solneno.util.TreeIteratorHelper;
import com.solneno.util.TreeIteratorNode;
import com.solneno.util.UniqueFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is the abstract base class for OperationCollection.
 */
public abstract class AbstractOperationCollection implements OperationCollection
{
private static final String MSG_NO_MASTER_RELATION = "com.solneno.cadpdm.AbstractOperationCollection.msgNoMstrRel";
private static final String MSG_NO_MASTER_IN_COLLECTION = "com.solneno.cadpdm.AbstractOperationCollection.msgNoMstrInColln";

private static final String MSG_NO_VALID_MASTER = "com.solneno.cadpdm.AbstractOperationCollection.msgNoValidMstr";

/**
 * Map of CADIdendtifier -> OperationElement.
 */
private Map _elements = new HashMap();

/**
 * Collection of CADIdentifiers for roots.
 */
private Set _roots = new HashSet();

/**
 * Map of CADIdendtifier -> OperationElement.
 */
private Map _missing = new HashMap();



protected int _modCount = 0;

private ReferenceOperationCollection _refCollection = null;

private OperationCollection _bomOperationCollection = null;

/**
 * Dependency action.
 */
private DependencyAction _depAction = DependencyAction.BOM_PLUS_GRM;

private OperationElementFilterList _filters = null;

private OperationElementSimpleFilter _flagFilter = null;

private InterruptibleOperation _interruptibleOperation = null;

private boolean _autoExecute = false;

private List _newElementCollections = new ArrayList(2);
private List _newElementKeys = new ArrayList(2);

private static final ReentrantLock lock = new ReentrantLock(false);

public static void getLock() {
    lock.lock();
}

public static void releaseLock() {
    lock.unlock();
}

private boolean _isGUI = true;


// following map contains key as a referenced model and its value as the list of
// referencing parents.
private HashMap _referencingParentMapForElems =null;

// Map of old CADIdentifier -> new CADIdentifier for renamed models.
private HashMap _renamedModelsCADIdentofier =null;


/**
 * Copies the elements in the passed collection to the receiver.
 * Duplicates (as determined by the element's CADIdentifier) are ignored.
 *
 * @param c Source collection.
 * @param filter Filter to apply to the passed collection (filtered elements will not be
 *              copied). May be null for no filtering.
 * @return true if the collection changed as a result of the call (ie one or more elements
 *              were copied).
 */
    @Override
public boolean add(OperationCollection c, ObjectFilter filter) {
    boolean result = false;
    Iterator iter = c.getIterator();
    if (filter != null) {
        iter = new FilteredIterator(iter, filter);
    }
    while (iter.hasNext()) {
        OperationElement elem = (OperationElement)iter.next();
        CADIdentifier id = elem.getCADIdentifier();
        if (!contains(id)) {
            OperationElement newElem = newOperationElement(id);
            // preserve root
            if (c.containsRoot(id)) {
                addRoot(newElem);
            }
            else {
                add(newElem);
            }
            newElem.copyFrom(elem);
            result = true;
            }
        }
    return result;
    }

/**
 * Copies the elements in the passed collection to the receiver.
 * Duplicates (as determined by the element's CADIdentifier) are ignored.
 *
 * @param c Source collection.
 * @param filter Filter to apply to the passed collection (filtered elements will not be
 *              copied). May be null for no filtering.
 * @param processRelations If true calls copyFromWithRelations() istead of copyFrom()
 *              to copy the source element.
 * @return true if the collection changed as a result of the call (ie one or more elements
 *              were copied).
 */
    @Override
public boolean add(OperationCollection c, ObjectFilter filter, boolean processRelations) {
    boolean result = false;
    Iterator iter = c.getIterator();
    if (filter != null) {
        iter = new FilteredIterator(iter, filter);
    }
    while (iter.hasNext()) {
        OperationElement elem = (OperationElement)iter.next();
        CADIdentifier id = elem.getCADIdentifier();
        if (!contains(id)) {
            OperationElement newElem = newOperationElement(id);
            // preserve root
            if (c.containsRoot(id)) {
                addRoot(newElem);
            }
            else {
                add(newElem);
            }
            if (processRelations) {
                newElem.copyFromWithRelations(elem);
            }
            else {
                newElem.copyFrom(elem);
            }
            result = true;
            }
        }
    return result;
    }

/**
 * Create elements for any not already represented in the collection
 * and copy information into those elements from their correspondent
 * element in the passed collection.
 *
 * @return true if the collection added elements,
 *              otherwise false.
 */
    @Override
public boolean add(Collection elements) {
    boolean result = false;
    Iterator iter = elements.iterator();
    while (iter.hasNext()) {
        OperationElement elem = (OperationElement)iter.next();
        CADIdentifier id = elem.getCADIdentifier();
        if (!contains(id)) {
            OperationElement newElem = newOperationElement(id);
            add(newElem);
            newElem.copyFrom(elem);
            result = true;
            }
        }
    return result;
    }

/**
 * Adds elements from passed collection that are not currently in the receiver.
 * See copyFromWithRelations() for more information.
 */
    @Override
public boolean addWithRelations(Collection elements) {
    boolean result = false;
    Iterator iter = elements.iterator();
    while (iter.hasNext()) {
        OperationElement elem = (OperationElement)iter.next();
        CADIdentifier id = elem.getCADIdentifier();
        if (!contains(id)) {
            OperationElement newElem = newOperationElement(id);
            add(newElem);
            newElem.copyFromWithRelations(elem);
            result = true;
            }
        }
    return result;
    }

    @Override
public boolean add(OperationElement element) {
    // Increase the Mod Count
    AbstractOperationCollection.getLock();
    try {
        // The count is bumped before the insert, so any OperationCollectionIterator already open
        // fails on its next next() call.
        incrementModCount();
        element.setOperationCollection(this);
        // Every element added this way is also appended to each registered new-element collection.
        addNewElement(element);
        // Returns false when an element with the same CADIdentifier was replaced.
        return _elements.put(element.getCADIdentifier(), element) == null;
    }
    finally {
        AbstractOperationCollection.releaseLock();
    }
    }

/**
 * Add element to roots.
 */
    @Override
public boolean addRoot(OperationElement element) {
    CADIdentifier id = element.getCADIdentifier();

    // Increase the Mod Count
    AbstractOperationCollection.getLock();
    try {
        incrementModCount();

        // Root ids are kept in a separate set; the element itself still lives in _elements, so the
        // two must be kept in step.
        _roots.add(id);
        element.setOperationCollection(this);
        addNewElement(element);
        return _elements.put(id, element) == null;
   }
    finally {
        AbstractOperationCollection.releaseLock();
    }
}

    @Override
public boolean addRoot(CADIdentifier id) {
    // A root can only be marked on an element already in the collection; otherwise a
    // ProgrammerException is thrown.
    if (!contains(id)) {
        throw new ProgrammerException("Cannot find "+id+" in collection");
    }


    // Increase the Mod Count
    AbstractOperationCollection.getLock();
    try {
        incrementModCount();
    }
    finally {
        AbstractOperationCollection.releaseLock();
    }

    // Returns false when the id was already a root, yet the mod count has already been bumped.
    return _roots.add(id);
}


    /**
     * Add a parent based on a CADIdentifier.
     * If the parent is not yet in the collection, it becomes a root
     * and the child is no longer a root.
     */
@Override
public boolean addParent(OperationElement parent, CADIdentifier child) {
boolean result = false;
CADIdentifier id = parent.getCADIdentifier();
// Nothing happens when the parent is already present. The child stops being a root only when the
// parent is new, because the new parent now becomes the root.
if (!contains(id)) {
    if (_roots.contains(child)) {
        _roots.remove(child);
        }
    addRoot(parent);
    result = true;
    }
return result;
}

/**
 * Adds an element to the missing collection.
 */
    @Override
public boolean addMissing(OperationElement element) {
    // An element that already belongs to another collection keeps that owner; only an unowned one
    // is given this collection.
    if (element.getOperationCollection() == null) {
        element.setOperationCollection(this);
    }
    // Missing elements are tracked apart from _elements: contains(), get() and the normal
    // iterators never see them, and the mod count is not changed here.
    return _missing.put(element.getCADIdentifier(), element) == null;
}

/**
 * Removes the element with the given CADIdentifier.
 */
    @Override
public OperationElement remove(CADIdentifier id) {
    // The mod count is bumped even when the id was not present.
    OperationElement result;
    getLock();
    try {
        result = (OperationElement)_elements.remove(id);
        if (result != null) {
            result.setOperationCollection(null);
            }
        _roots.remove(id);
        incrementModCount();
    }
    finally {
        releaseLock();
    }
    return result;
}

/**
 * Removes elements that are passed by the filter.
 */
    @Override
public boolean removeAll(ObjectFilter filter) {
    // With a null filter every element is removed. Each removal bumps both _modCount and refCount,
    // so a mismatch at the end means a change from outside this loop.
    boolean result = false;
    getLock();
    try {
        int refCount = getModCount();
        HashSet removedElements = null;
        Iterator entryIter = _elements.entrySet().iterator();
        while (entryIter.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIter.next();
            OperationElement elem = (OperationElement)entry.getValue();
            // An ObjectFilter selects an object by returning it non-null; a null return means keep
            // the element.
            if (filter == null || filter.filter(elem) != null) {
                _roots.remove(entry.getKey());
                // Removal goes through the entry-set iterator; calling _elements.remove here would
                // break the iteration.
                entryIter.remove();
                elem.setOperationCollection(null);
                // With a null filter removedElements stays null, and the new-element collection
                // cleanup below then empties those collections entirely.
                if (filter != null) {
                    if (removedElements == null) {
                        removedElements = new HashSet();
                    }
                    removedElements.add(elem);
                    }
                incrementModCount();
                ++refCount;
                result = true;
                }
            }
        if (result) {
            // Entries that were removed are also dropped from the registered new-element
            // collections.
            removeElementFromCollection(removedElements);
            }

        // detect concurrent modification on this object
        if (_modCount != refCount) {
            throw new ConcurrentModificationException(
                "OperationCollection modified while removing elements");
            }
        }
    finally {
        releaseLock();
        }
    return result;
    }

/**
 * Removes elements that are in the passed collection and pass the filter.
 *
 * @param elements Collection of elements to be removed.
 * @param filter Filter (may be null).
 */
    @Override
public boolean removeAll(Collection elements, ObjectFilter filter) {
    boolean result = false;
    getLock();
    try {
        int refCount = getModCount();
        HashSet removedElements = null;
        Iterator iter = elements.iterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            if (filter == null || filter.filter(elem) != null) {
                CADIdentifier id = elem.getCADIdentifier();
                _roots.remove(id);
                // Only ids actually present are counted. The root entry is removed before this
                // check, so a stray root id is dropped even when no element matches it.
                if (_elements.remove(id) != null) {
                    result = true;
                    elem.setOperationCollection(null);
                    if (removedElements == null) {
                        removedElements = new HashSet();
                        }
                    removedElements.add(elem);
                    incrementModCount();
                    ++refCount;
                    }
                }
            }
        if (result) {
            removeElementFromCollection(removedElements);
            }

        // detect concurrent modification on this object
        if (_modCount != refCount) {
            throw new ConcurrentModificationException(
                "OperationCollection modified while removing elements");
            }
        }
    finally {
        releaseLock();
        }
    return result;
    }

/**
 * Removes missing elements that pass the filter.
 */
    @Override
public boolean removeMissing(ObjectFilter filter) {
    boolean result = false;
    getLock();
    try {
        int refCount = getModCount();
        // Missing elements are not in any new-element collection, so none need cleanup here.
        Iterator entryIter = _missing.entrySet().iterator();
        while (entryIter.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIter.next();
            OperationElement elem = (OperationElement)entry.getValue();
            if (filter == null || filter.filter(elem) != null) {
                entryIter.remove();
                elem.setOperationCollection(null);
                incrementModCount();
                ++refCount;
                result = true;
                }
            }

        // detect concurrent modification on this object
        if (_modCount != refCount) {
            throw new ConcurrentModificationException(
                "OperationCollection modified while removing elements");
            }
        }
    finally {
        releaseLock();
        }
    return result;
    }

/**
 * Scans both collection and missing collection, removing all that
 * pass the filter.
 */
    @Override
public boolean removeAny(ObjectFilter filter) {
    // Both passes always run; the second is not skipped when the first removed something.
    boolean result = removeAll(filter);
    if (removeMissing(filter)) {
        result = true;
        }
    return result;
    }

/**
 * Removes from this collection any element that is not reachable
 * from the root elements of the collection.
 *
 * @return Collection of the elements removed.
 */
    @Override
public Collection removeUnreachable() {
    // Removes anything from the collection that is not reachable from the roots
    Collection result = new HashSet();
    // The traversal follows relations from the roots. When the reachable count equals the size,
    // nothing can be unreachable and the removal pass is skipped.
    int n = getSize();
    final Collection reachable = new HashSet(n);
    // Iterate over the entire collection (starting at the roots).
    Iterator iter = getIteratorRootLast();
    while (iter.hasNext()) {
        reachable.add(iter.next());
        }
    if (n != reachable.size()) {


        removeAll(
            new ObjectFilter() {
                @Override
                public Object filter(Object obj) {
                    // Reachable elements return null and so are kept; any other element is both
                    // recorded in result and returned, which marks it for removal.
                    if (reachable.contains(obj)) {
                        obj = null;
                        }
                    else {
                        result.add(obj);
                        LogHolder.log(Log.DEVELOPER_DEBUG, "Removing ", obj, ", not reachable from root");
                        }
                    return obj;
                    }
                });
        }
    return result;
    }

/**
 * Removes relations of the root elements whose children are not in the
 * passed collection, except relations to 'unreadable' models.
 *
 */
@Override
public void removeUnreachableRelations(OperationCollection c) {
    Iterator iter = getIteratorRootOnly();
    while (iter.hasNext()) {
        OperationElement parent = (OperationElement)iter.next();
        CADRelation[] rels = parent.getRelations();
        // Only root elements are pruned, and only the relations whose child is absent from c.
        if (rels.length > 0) {
            for (int i = 0; i < rels.length; ++i) {
                CADIdentifier id = rels[i].getChild();

                // 'unreadable' models are kept reachable from those
                // that have relations to them.
                if (!id.getCADType().toString().equalsIgnoreCase("unreadable")) {
                    if (!c.contains(id)) {
                        parent.removeRelation(rels[i]);
                        }
                    }
                }
            }
        }
    }

/**
 * Scans the collection and returns status information.
 * Status is -
 * <ul>
 * <li>
 * New - A model in the collection that is not in the PDM.
 * </li>
 * <li>
 * Checkout -   A model in the collection that is currently checked out in the PDM.
 * </li>
 * <li>
 * InCAD -  A model in the collection is open in the CAD system.
 * </li>
 * </ul>
 * isInPDM() and isReserved() should both be known before asking for this status.
 *
 * @return {@link OperationCollectionStatus} with status.
 */
    @Override
public OperationCollectionStatus getStatus() {
    OperationCollectionStatus result = new OperationCollectionStatus();
    result.hasNew = false;
    result.hasCheckOut = false;
    result.hasInCAD = false;
    Iterator iter = getIterator();
    while (iter.hasNext()) {
        OperationElement elem = (OperationElement)iter.next();
        PDMInfo info = elem.getPDMInfo();
        // ThreeState values are checked with isFalse()/isTrue(), so UNKNOWN never sets a flag;
        // hence the requirement above that the PDM state be known.
        if (info.isInPDM().isFalse()) {
            result.hasNew = true;
            }
        if (info.isReserved().isTrue()) {
            result.hasCheckOut = true;
            }
        if (elem.isInCAD().isTrue()) {
            result.hasInCAD = true;
            }
        // short circuit logic
        if (result.hasNew && result.hasCheckOut && result.hasInCAD) {
            break;
            }
        }
    return result;
    }

/**
 * Checks if the collection has all the dependencies of the collection.
 *
 * @param missing If non-null, relationships that are not represented
 *              in the collection have their CADIdentifier added
 *              to this Collection.
 * @return true if all relationships are represented in the collection.
 */
    @Override
public boolean hasAllDependencies(Collection missing) {
    boolean result = true;
    Iterator iter = getIterator();
    while (iter.hasNext()) {
        OperationElement e = (OperationElement)iter.next();
        CADRelation[] relations = e.getRelations();
        final int n = relations.length;
        for (int i = 0; i < n; ++i) {
            CADIdentifier id = relations[i].getChild();
            if (!contains(id)) {
                result = false;
                // With no collection to fill, the inner loop stops at the first missing child, but
                // the outer loop still visits every element.
                if (missing == null) {
                    // Cannot break out of loop if caller is interested
                    // in knowing missing relationships
                    break;
                    }
                // The same id may be added more than once if several elements refer to it and the
                // caller passes a list.
                missing.add(id);
                }
            }
        }
    return result;
    }

/**
 * Checks if the collection has elements unreachable from the
 * root nodes of the tree.
 *
 * @param unreachable If non-null, Collection is filled with CADIdentifiers for
 *              elements that have no path to the root.
 * @return true if at least one element is not reachable from a root.
 */
    @Override
public boolean hasUnreachable(Collection unreachable) {
    boolean result = false;
    final int refCount = getModCount();
    // Two unique sentinel objects mark each id as unreachable or reached; they are compared with
    // == so no real value can match by accident.
    Object child = new Object();
    Object missed = new Object();
    Map map = new HashMap(_elements.size());
    Iterator idIter = _elements.keySet().iterator();
    while (idIter.hasNext()) {
        map.put(idIter.next(), missed);
        }
    // Every element the root-last traversal visits is overwritten with the child marker; ids left
    // with the missed marker had no path from a root.
    Iterator elemIter = getIteratorRootLast();
    while (elemIter.hasNext()) {
        OperationElement elem = (OperationElement)elemIter.next();
        map.put(elem.getCADIdentifier(), child);
        }
    Iterator entryIter = map.entrySet().iterator();
    while (entryIter.hasNext()) {
        Map.Entry entry = (Map.Entry)entryIter.next();
        if (entry.getValue() == missed) {
            result = true;
            if (unreachable != null) {
                unreachable.add(entry.getKey());
                }
            }
        }

    // detect concurrent modification on this object
    if (_modCount != refCount) {
        throw new ConcurrentModificationException(
            "OperationCollection modified while searching for unreachable elements");
        }
    return result;
    }

/**
 * Looks for an element with the same identifier.
 *
 * @param id Identifier to search for.
 * @return boolean value determining if a matching element was found.
 */
    @Override
public boolean contains(CADIdentifier id) {
    return _elements.containsKey(id);
}

/**
 * Look for an element with the same identifier in the roots collection.
 *
 * @param id Identifier to search for.
 * @return Boolean value determining if a matching element was found.
 */
    @Override
public boolean containsRoot(CADIdentifier id) {
    return _roots.contains(id);
}

/**
 * Set all the OperationFlags to false.
 */
    @Override
public void clearOperationFlags() {
    Iterator iter = getIterator();
    while (iter.hasNext()) {
        ((OperationElement)iter.next()).clearOperationFlags();
    }
}

/**
 * Set all the OperationFlags to false for all CADIdentifier
 * values passed in the Collection.
 */
    @Override
public void clearOperationFlags(Collection identifiers) {
    if (identifiers == null) {
        // A null collection means clear the flags on every element; ids not present are skipped
        // silently.
        clearOperationFlags();
        }
    else {
        Iterator iter = identifiers.iterator();
        while (iter.hasNext()) {
            CADIdentifier id = (CADIdentifier)iter.next();
            OperationElement elem = get(id);
            if (elem != null) {
                elem.clearOperationFlags();
                }
            }
        }
}

/**
 * Clear the InCAD information for all elements in the collection.
 * InCAD information must then be obtained again.
 */
    @Override
public void clearInCAD() {
    Iterator iter = getIterator();
    while (iter.hasNext()) {
        ((OperationElement)iter.next()).setInCAD(ThreeState.UNKNOWN);
        }
    }

/**
 * Copy roots of operation in tree structure only to the collection passed in.
 * @param collection
 * @return OperationCollection
 */
    @Override
public OperationCollection copyRootsOfOperation(OperationCollection collection)
{
     Iterator roots = getIteratorRootOnly();
     while(roots.hasNext())
     {
        OperationElement root = (OperationElement)roots.next();
        if(root.isRootOfOperation())
        {
            // The new element is created in the target collection first so that collection's
            // element type is used; roots already present there are not copied again.
            OperationElement elem = collection.newOperationElement(root.getCADIdentifier());
            if (!collection.contains(elem.getCADIdentifier())) {
               elem.copyFromWithRelations(root);
               collection.addRoot(elem);
            }
        }
     }
     return collection;
}

/**
 * Returns the element with the given CADIdentifier.
 */
    @Override
public OperationElement get(CADIdentifier id) {
    return (OperationElement)_elements.get(id);
}

/**
 * Returns the element stored in the missing collection for the
 *  specified CADIdentifier
 */
    @Override
public OperationElement getMissing(CADIdentifier id) {
    return (OperationElement)_missing.get(id);
}

/**
 * Returns the element from the normal or the missing collection.
 */
    @Override
public OperationElement getAny(CADIdentifier id) {
    OperationElement result = get(id);
    // The normal collection takes precedence over the missing one for the same id.
    return result == null? getMissing(id): result;
}

/**
 * Returns an iterator of all the elements in the collection.
 */
    @Override
public Iterator getIteratorAllInCollection() {
    return getIterator();
}

/**
 * Returns an iterator on the elements.
 */
    @Override
public Iterator getIterator() {
    return new OperationCollectionIterator(_elements.values().iterator());
}

/**
 * Returns an iterator on the missing collection.
 */
    @Override
public Iterator getIteratorMissing() {
    // The missing collection is iterated directly, without a mod-count check.
    return _missing.values().iterator();
}

/**
 * Returns an iterator on the normal collection and missing collection.
 */
    @Override
public Iterator getIteratorAny() {
    // AnyIterator returns all normal elements first, then all missing ones.
    return new AnyIterator(getIterator(), getIteratorMissing());
}

/**
 * Returns an iterator on the root elements in the collection.
 */
    @Override
public Iterator getIteratorRootOnly() {
    // Root ids with no element in _elements are filtered out, so fewer elements than
    // getSizeRoots() may be returned.
    ObjectFilter f = new ElementLookupFilter(this);
    FilteredIterator iter = new FilteredIterator(_roots.iterator(), f);
    return new OperationCollectionIterator(iter);
}

/**
 * Returns an iterator on the all the elements in elements collection and missing collection,
 * with the roots returned last.
 *
 * Note: Use removeUnreachable() to prune the collection first
 * if en element is in the collection but not reachable from the
 * roots using the relationships. This manifests itself as
 * elements in the collection being excluded from the iterator.
 */
    @Override
public Iterator getIteratorAnyRootLast() {
    ObjectFilter f = new ElementLookupFilterAny(this);

    // UniqueFilter stops an element shared by several parents from being returned twice.
    f = new UniqueFilter(f);
    return new OperationCollectionIterator(
        new PostOrderHelperImpl(getRootsAsNodeArray(), f));
}

/**
 * Returns a breadth-first iterator on the elements, starting at the roots.
 * The elements relations are used to determine the children.
 */
    @Override
public Iterator getIteratorRootFirst() {
    ObjectFilter f = new ElementLookupFilter(this);
    f = new UniqueFilter(f);
    return new OperationCollectionIterator(
        new BreadthFirstHelperImpl(getRootsAsNodeArray(), f));
}

/**
 * Returns a breadth-first Iterator on the elements starting
 * at the id parameter, which is returned first.
 */
    @Override
public Iterator getIteratorRootFirst(CADIdentifier id) {
    ObjectFilter f = new ElementLookupFilter(this);
    f = new UniqueFilter(f);
    // The id is passed through the same filter so the start element is looked up and counted as
    // seen before traversal; if it cannot be looked up, the helper gets null as its start node.
    return new OperationCollectionIterator(
        new BreadthFirstHelperImpl((TreeIteratorNode)f.filter(id), f));
}

/**
 * Returns an iterator on the elements, with the roots returned last.
 * The elements relations are used to determine the children.
 */
    @Override
public Iterator getIteratorRootLast() {
ObjectFilter f = new ElementLookupFilter(this);
f = new UniqueFilter(f);
return new OperationCollectionIterator(
    new PostOrderHelperImpl(getRootsAsNodeArray(), f));
}

@Override
public Iterator getIteratorDrawingsLast() {
        ArrayList drwModels = new ArrayList();
        ArrayList allModels = new ArrayList();

        Iterator itr =  getIterator();
        while(itr.hasNext()) {
            OperationElement elem = (OperationElement)itr.next();
            String type = elem.getCADIdentifier().getCADType().toString();
            // "DRW" is matched exactly while "slddrw" ignores case; drawings are moved after every
            // other element, each group keeping map iteration order.
            if (type.equals("DRW") || type.equalsIgnoreCase("slddrw")) {
                drwModels.add(elem);
            }else {
                allModels.add(elem);
            }
        }
        if (drwModels.size() > 0)
            allModels.addAll(drwModels);

        return allModels.iterator();
}

/**
 * Returns an iterator on the elements starting at the id parameter.
 * The search starts at the leaves and goes to the root. The relations
 * are used to determine the children.
 */
    @Override
public Iterator getIteratorRootLast(CADIdentifier id) {
    ObjectFilter f = new ElementLookupFilter(this);
    f = new UniqueFilter(f);
    return new OperationCollectionIterator(
        new PostOrderHelperImpl((TreeIteratorNode)f.filter(id), f));
}

/**
 * To get the bottom-up iterator from the collection passed in
 * including drawings
 *
 */
    @Override
public Iterator getIncludeDrawingsIterator(OperationCollection c) {
    Iterator elemIter = c.getIterator();
    Collection elements  = new ArrayList();
    while(elemIter.hasNext()) {
       OperationElement elem = (OperationElement)elemIter.next();
       CADIdentifier id = elem.getCADIdentifier();
       // Drawing elements are collected first, then every element in root-last order, skipping
       // ones already present. ArrayList.contains makes each check linear, so the whole method is
       // quadratic in size.
       if (id.getCADType().getString().equals("DRW"))  {
           if (!elements.contains(elem))
            elements.add(elem);
       }
    }
    // to include the Relations of drawings also
    Iterator iter = c.getIteratorRootLast();
    while(iter.hasNext()) {
        OperationElement reqdElem = (OperationElement)iter.next();
        if (!elements.contains(reqdElem))
            elements.add(reqdElem);
    }
    return elements.iterator();
}

/**
 * Returns an array of the elements in the collection.
 */
    @Override
public OperationElement[] toArray() {
    OperationElement[] result = new OperationElement[_elements.size()];
    result = (OperationElement[])_elements.values().toArray(result);
    return result;
}


/**
 * Returns an array of the elements  and Uses the Iterator to get the Elements.
 * <br>This array contains only the elements at the root of the collection
 */
    @Override
public OperationElement [] toArrayRootOnly()
{
    int n = _roots.size();
    // The array is sized from _roots, but the iterator skips root ids with no element, so trailing
    // slots can stay null.
    OperationElement [] result = new OperationElement[ n];
    Iterator iter = getIteratorRootOnly();
    for (int i  = 0; iter.hasNext(); )
    {   result [i] = (OperationElement)iter.next();
        i++;
    }
    return result;
}

/**
 * This mehtod finds the master of elem.
 * If elem is not a master, the master is found by following the master dependency,
 * recursively if the dependency is not a master itself.
 *
 * @param elem The element to find the master for.
 * @return OperationElement that is the master for elem.
 * @throws MasterNotFoundException if masters cannot be found.
 */
    @Override
public OperationElement getMaster(OperationElement elem) {
    OperationElement result = elem;
    // if the input element does not have the master information
    // we have to find the master using the CADIdentifier.
    if (!elem.isMaster()) {
        CADIdentifier id = elem.getMasterDependency();
        if (id == null) {
            // Add a check for sldtbx as it does not have a master dependency.
            if (!elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("sldtbx")) {
                throw new MasterNotFoundException(
                     MSG_NO_MASTER_RELATION, new Object[] {elem});
                }
            }
        else {
            // getNonMissing is used so an element in the missing collection never serves as a
            // master.
            OperationElement child = getNonMissing(id);
            if (child == null) {
                throw new MasterNotFoundException(
                     MSG_NO_MASTER_IN_COLLECTION, new Object[] {elem, id});
            }

            if (child.isMaster()) {
                result = child;
            } else {
                // the dependency is not a master itself, so look for its master
                result = getMaster(child);
            }
        }
    }

    // getCADFile() is called for its effect on the element; its return value is not used.
    result.getCADFile();
    // Add a check for sldtbx as it does not have a master dependency
    if (!result.isMaster() && !elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("sldtbx")) {
        throw new MasterNotFoundException(MSG_NO_VALID_MASTER, new Object[] {elem, result});
    }
    return result;
}

/**
 * Checks if for each operand its mandatory relationships have
 *  operands in the collection.
 */
    @Override
public boolean isMandatoryConsistent() {
    Iterator iter = getIterator();
    while (iter.hasNext()) {
        OperationElement elem = (OperationElement)iter.next();
        // Only operands are checked; a mandatory child that is absent throws instead of returning
        // false.
        if (elem.isOperand() && !isMandatoryConsistent(elem)) {
            return false;
            }
        }
    return true;
}

/**
 * set _roots to be the set of elements in the map that are
 * not a relationship of another model (ie. are never a
 * child).
 */
    @Override
public void setRoots() {
    // Rebuilds _roots as every element that is no relation's child, then falls back in two stages
    // when that leaves no roots; runs under the shared class-wide lock.
    getLock();
    try {
        int refCount = getModCount();
        Object child = new Object();
        Object root = new Object();
        Map map = new HashMap(_elements.size());
        Iterator idIter = _elements.keySet().iterator();
        while (idIter.hasNext()) {
            map.put(idIter.next(), root);
            }
        Iterator elemIter = _elements.values().iterator();
        while (elemIter.hasNext()) {
            OperationElement elem = (OperationElement)elemIter.next();
            CADRelation[] rels = elem.getRelations();
            int n = rels.length;
            for (int i = 0; i < n; ++i) {
                CADIdentifier childId = rels[i].getChild();
                // A relation from an sldprt to an sldasm is skipped, so that assembly can still be
                // a root even though a part refers to it.
                if (elem.getCADIdentifier().getCADType().equals(TypeFactory.getFactory().getCADType("sldprt")) &&
                    childId.getCADType().equals(TypeFactory.getFactory().getCADType("sldasm"))) {
                }else{
                    map.put(rels[i].getChild(), child);
                }
            }

        }
        // Clearing counts as one modification; refCount is advanced with every increment so the
        // final comparison only trips if something else changed _modCount meanwhile.
        _roots.clear();
        incrementModCount();
        ++refCount;
        // rootsbkp keeps every candidate root, including CheckOutElements that were not displayed,
        // for the rollback below.
        Set rootsbkp =new HashSet();
        int savedModCount = getModCount();
        int savedRefCount = refCount;
        Iterator entryIter = map.entrySet().iterator();
        while (entryIter.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIter.next();
            if (entry.getValue() == root) {
                OperationElement elem = (OperationElement)_elements.get(entry.getKey());
                // A CheckOutElement becomes a root only when isDisplay() is true; other element
                // types become roots whenever nothing refers to them.
                if (elem instanceof CheckOutElement){
                    if(((CheckOutElement)elem).isDisplay()){
                        _roots.add(entry.getKey());
                        incrementModCount();
                        ++refCount;
                    }
                }else{
                    _roots.add(entry.getKey());
                    incrementModCount();
                    ++refCount;
                }
                rootsbkp.add(entry.getKey());
                savedModCount =getModCount();
                savedRefCount = refCount;
            }
        }
        // Fallback when no candidate qualified: every displayed CheckOutElement that has relations
        // becomes a root. These adds do not touch _modCount or refCount.
        if (_roots.size()==0){
            Iterator localelemIter = _elements.values().iterator();
            while (localelemIter.hasNext()) {
                OperationElement localElem = (OperationElement)localelemIter.next();
                CADRelation[] rels = localElem.getRelations();
                int n = rels.length;
                if(n>0 && localElem instanceof CheckOutElement  && (((CheckOutElement)localElem).isDisplay())){
                    _roots.add(localElem.getCADIdentifier());
                }
            }
        }
        // If even the fallback finds nothing, _roots is replaced by the full candidate set and
        // both counters go back to the values saved after the last candidate. Example: with two
        // undisplayed CheckOutElement candidates and no fallback hit, _roots ends up holding both
        // and both counters reflect the clear only.
        if (_roots.size()==0){
            //rollback
            _roots = rootsbkp;
            // _modCount is assigned directly here, so it can move back to an earlier value; an
            // iterator made before this call compares against that value.
            _modCount=savedModCount;
            refCount= savedRefCount;
        }

        // detect concurrent modification on this object
        if (_modCount != refCount) {
            throw new ConcurrentModificationException(
                "OperationCollection modified while setting roots");
            }
        }
    finally {
        releaseLock();
        }
    }

/**
 * Set the roots of the tree to those elements that pass the filter.
 * This method allows the user to specify which elements they wish
 * to treat as roots. A null filter makes every element a root.
 * @param filter The filter that is passed in which root it should select.
 */
    @Override
public void setRoots(ObjectFilter filter) {
    // A null filter makes every element a root. Clearing and each added root bump both counters,
    // so they stay equal unless something else modifies the collection.
    getLock();
    try {
        int refCount = getModCount();
        _roots.clear();
        incrementModCount();
        ++refCount;
        Iterator entryIter = _elements.entrySet().iterator();
        while (entryIter.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIter.next();
            if (filter == null || filter.filter(entry.getValue()) != null) {
                _roots.add(entry.getKey());
                incrementModCount();
                ++refCount;
                }
            }

        // detect concurrent modification on this object
        if (_modCount != refCount) {
            throw new ConcurrentModificationException(
                "OperationCollection modified while setting roots");
            }
        }
    finally {
        releaseLock();
        }
    }

/**
 * Replaces the existing root collection with the collection
 * passed.
 */
    @Override
public void setRoots(Collection roots) {
    getLock();
    try {
        // A null collection delegates to the filter form, making every element a root; the lock is
        // reentrant, so the nested acquire is allowed.
        if (roots == null) {
            setRoots((ObjectFilter)null);
            return;
            }
        int refCount = getModCount();
        Iterator iter = roots.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            // Every id is validated before _roots is touched, so a bad id leaves the existing
            // roots unchanged.
            if (!_elements.containsKey(obj)) {
                throw new ProgrammerException(
                    "CADIdentifier " + obj + " not in OperationCollection");
                }
            }
        _roots.clear();
        _roots.addAll(roots);
        // Replacing the root set counts as a single modification, however many roots are given.
        incrementModCount();
        ++refCount;

        // detect concurrent modification on this object
        if (_modCount != refCount) {
            throw new ConcurrentModificationException(
                "OperationCollection modified while setting roots");
            }
        }
    finally {
        releaseLock();
        }
    }

/**
 * Returns the number of elements in the collection.
 */
    @Override
public int getSize() {
    return _elements.size();
}

/**
 * Returns the size of the missing collection.
 */
    @Override
public int getSizeMissing() {
    return _missing.size();
}

/**
 * Returns the size of the collection and the missing collection.
 */
    @Override
public int getSizeAny() {
    return getSize() + getSizeMissing();
}

/**
 * Returns the size of the root collection.
 */
    @Override
public int getSizeRoots() {
    return _roots.size();
}

/**
 * Returns the count of operand models.
 */
    @Override
public int getSizeOperands() {
    int result = 0;
    Iterator iter = getIterator();
    while (iter.hasNext()) {
        if (((OperationElement)iter.next()).isOperand()) {
            ++result;
            }
        }
    return result;
}

    @Override
public ReferenceOperationCollection getReferenceOperationCollection() {
    return _refCollection;
}

    @Override
public void setReferenceOperationCollection(ReferenceOperationCollection r) {
    _refCollection = r;
    }

    @Override
public OperationCollection getBOMOperationCollection() {
    return _bomOperationCollection;
}

    @Override
public void setBOMOperationCollection(OperationCollection oc) {
    _bomOperationCollection = oc;
}

    @Override
public DependencyAction getDependencyAction() {
    return _depAction;
}

    @Override
public void setDependencyAction(DependencyAction action) {
    _depAction = action;
}

    @Override
public OperationElementFilterList getFilter() {
    return _filters;
}

    @Override
public void setFilter(OperationElementFilterList f) {
    _filters = f;
}

/**
 * Returns the OperationElementSimpleFilter that tests the OperationFlag
 * values in OperationElements.  Valid values for the test may be null
 * (if no filter) or an instance of the OperationElementOperationFlagFilter
 * object.
 */
    @Override
public OperationElementSimpleFilter getOperationFlagFilter() {
    return _flagFilter;
}

/**
 * Sets the OperationElementSimpleFilter that tests the OperationFlag
 * values in OperationElements.  Valid values for the test may be null
 * (if no filter) or an instance of the OperationElementOperationFlagFilter
 * object.
 *
 * @param f OperationElementSimpleFilter.
 */

    @Override
public void setOperationFlagFilter(OperationElementSimpleFilter f) {
    _flagFilter = f;
}

    @Override
public InterruptibleOperation getInterruptibleOperation() {
    return _interruptibleOperation;
}

    @Override
public void setInterruptibleOperation(InterruptibleOperation op) {
    _interruptibleOperation = op;
}

    @Override
public boolean isAutoExecute() {
    return _autoExecute;
}

    @Override
public void setAutoExecute(boolean execute) {
    _autoExecute = execute;
}

    @Override
public boolean isAdapterUsed() {
    return false;
}

/**
 * Returns an element collection.
 *
 * @return The Collection or null, if not found.
 */
    @Override
public Collection getNewElementCollection(Object key) {
    return getNewElementCollection(key, false);
}

/**
 * Returns an element collection.
 *
 * @param remove Removes this collection if true.
 * @return The Collection or null, if not found.
 */
    @Override
public Collection getNewElementCollection(Object key, boolean remove) {
    return getElementCollection(key, remove, _newElementKeys, _newElementCollections);
}

    @Override
public void setNewElementCollection(Object key, Collection newElements) {
    setElementCollection(key, newElements, _newElementKeys, _newElementCollections);
}

/**
 * Changes the CADIdentifiers  in both collections based on what
 * is passed in.
 *
 *@param identifiers Map of old identifiers to new identifiers.
 */
    @Override
public boolean rename(Map identifiers) {
    return rename(identifiers, true);
    }

/**
 * Changes the CADIdentifiers  in both collections based on what
 * is passed in.
 *
 *@param identifiers Map of old identifiers to new identifiers.
 *@param resetModelIdentity If true the element is renamed, otherwise only its CADIdentifier is set.
 */
    @Override
public boolean rename(Map identifiers, boolean resetModelIdentity) {
    boolean result = false;
    getLock();
    try {
        Iterator entryIter = identifiers.entrySet().iterator();
        while (entryIter.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIter.next();
            CADIdentifier oldID = (CADIdentifier)entry.getKey();
            CADIdentifier newID = (CADIdentifier)entry.getValue();
            // Each element is removed under its old id and put back under the new one, so the map
            // keys match the elements' identifiers again.
            OperationElement elem = (OperationElement)_elements.remove(oldID);
            if(elem != null)
            {
                result = true;
                // The element has already been taken out of _elements when this exception is
                // thrown, so it is lost from the collection.
                if (!(elem instanceof RenameableElement)) {
                    throw new ProgrammerException(
                        "OperationElement does not implement RenameableElement");
                    }
                if (resetModelIdentity) {
                  ((RenameableElement)elem).rename(newID);
                }else{
                    ((RenameableElement)elem).setCADIdentifier(newID);
                }
                incrementModCount();
                _elements.put(newID, elem);
                // update entry in root if needed
                if (_roots.remove(oldID)) {
                    _roots.add(newID);
                    }
             }
             elem = (OperationElement)_missing.remove(oldID);

             if(elem != null)
             {

                 result = true;
                 if (!(elem instanceof RenameableElement)) {
                    throw new ProgrammerException(
                        "OperationElement does not implement RenameableElement");
                 }
                 ((RenameableElement)elem).rename(newID);

                 incrementModCount();
                 _missing.put(newID, elem);

             }
         // The rename map is created on first use, or when it is empty, and then records every
         // requested pair, even ones that matched no element.
         if(ObjectUtil.isEmpty(_renamedModelsCADIdentofier))
                _renamedModelsCADIdentofier = new HashMap();
          _renamedModelsCADIdentofier.put(oldID, newID);
        }

        boolean masterRenamed = false;
        Iterator elemIter = _elements.values().iterator();
        while (elemIter.hasNext()) {
            OperationElement elem = (OperationElement)elemIter.next();
            CADRelation[] rels = elem.getRelations();
            int n = rels.length;
            // Child ids in every relation are rewritten so relations still point at the renamed
            // elements.
            for (int i = 0; i < n; ++i) {
                CADRelation r = rels[i];
                CADIdentifier oldChildID = r.getChild();
                CADIdentifier newChildID = (CADIdentifier)identifiers.get(oldChildID);
                if (newChildID != null) {
                    result = true;
                    if (r.isMaster()) {
                        masterRenamed = true;
                        }

                    if (!(r instanceof MutableCADIdentifier)) {
                        throw new ProgrammerException(
                            "CADRelation does not implement MutableCADIdentifier");
                    }
                    ((MutableCADIdentifier)r).setCADIdentifier(newChildID);

                    // Hook for subclasses to refresh occurrence data after a relation's child id
                    // changes; it does nothing here.
                    updateCADOccIdentifier(r);

                    incrementModCount();
                    }
                }
            }
        if (masterRenamed) {
            // if at least one relation in the collection renamed to master
            // we need to reset all master information because that master
            // may be mentioned in any number of elements and therefore any
            // number of master relations may need to be reset.
            elemIter = _elements.values().iterator();
            while (elemIter.hasNext()) {
                OperationElement elem = (OperationElement)elemIter.next();
                // Clearing the cached master comparable on every element makes it be worked out
                // again with the new ids.
                elem.setMasterComparable(null);
                }
            }
        if (_refCollection != null) {
            _refCollection.rename(identifiers);
            }
        // Any interruptible operation is dropped once identifiers change.
        _interruptibleOperation = null;
        }
    finally {
        releaseLock();
        }
    return result;
    }

protected void updateCADOccIdentifier(CADRelation rel){
    // do nothing
}

@Override
public abstract OperationElement newOperationElement(CADIdentifier id);

@Override
public OperationElement newOperationElement(PDMIdentifier id) throws CADPDMException {
    // When an adapter is used, the CADIdentifier wraps the PDM identifier; this base class never
    // uses one.
    CADIdentifier cadID = ServiceManagerHolder.get().getCADIdentifier(id);
    if (isAdapterUsed()) {
        cadID = new PDMIdentifierAdapter(id, cadID);
        }
    OperationElement elem = newOperationElement(cadID);
    elem.getPDMInfo().setPDMIdentifier(id);
    return elem;
}

/**
 * Writes information about the collection to the log.
 * @see #getLogMessageLevel
 */
    @Override
public void log() {
    logHead();
    logElements();
    logTail();
}

/**
 * Returns message level used by log() methods to determine if
 * output is generated.
 * @see com.solneno.util.LogHolder#setLevel
 */
    @Override
public int getLogMessageLevel()
{
    return 100;
}

/**
 * Scans all elements in the collection looking for a certain element id
 * and returns all parents(direct) of the passed element id.
 * It iterates through all elements of the OperationCollection,
 * so don't use it too often
 * @param elemCADIdentifier <code>CADIdentifier</code> of the child
 * @return <code>Collection</code> of parent <code>OperationElement</code>s
 * of the passed element id.
 */
    @Override
public Collection getParents(CADIdentifier elemCADIdentifier)
{
    Collection parentElems = new ArrayList();
    Iterator iter= getIterator();
    while(iter.hasNext())
    {
        OperationElement e = (OperationElement)iter.next();
        CADRelation[] cadRelations = e.getRelations();
        if (cadRelations != null) {
            for(int i =0; i < cadRelations.length; i++) {
                if(cadRelations[i].getChild().equals(elemCADIdentifier)) {
                    parentElems.add(e);
                    break;
                }
            }
        }
    }
    return parentElems;
}

/**
 * Method to add a new element to the new element collections.
 * Those collections will only contain the newly added elements.
 */
protected void addNewElement(OperationElement elem) {
    addElement(elem, _newElementCollections);
}

/**
 * Method to add a new element to the specified collections
 */
protected void addElement(OperationElement elem, List collectionList) {

    if (elem != null) {
        int n = collectionList.size();
        for (int i = 0; i < n; ++i) {
            ((Collection)collectionList.get(i)).add(elem);
        }
    }
}

/**
 * Returns the element collection associated with the given key.
 * @param key
 * @param remove if true, this collection will be removed.
 * @param keyList List of keys to search for.
 * @param collectionList List of collections.
 * @return an element collection or null.
 */
public static Collection getElementCollection(Object key, boolean remove, List keyList, List collectionList) {
    Collection result = null;
    // keyList and collectionList are parallel lists: index i in one matches index i in the other,
    // so both must always be changed together.
    int i = keyList.indexOf(key);
    if (i != -1) {
        result = (Collection)collectionList.get(i);
        if (remove) {
            collectionList.remove(i);
            keyList.remove(i);
        }
    }
    return result;
}

/**
 * Set an element collection associated with the given key.
 * If there exists a collection for the given key it will be replaced,
 * or removed if the passed collection is null.
 * @param key Key associated with this collection.
 * @param collection collection to associate with the given key.
 * @param keyList List of keys to search for.
 * @param collectionList List of collections.
 */
public static void setElementCollection(Object key, Collection collection, List keyList, List collectionList) {
    // A null collection removes the key; a new key with a null collection is ignored.
    int i = keyList.indexOf(key);
    if (i != -1) {
        if (collection != null) {
            collectionList.set(i, collection);
        }
        else {
            collectionList.remove(i);
            keyList.remove(i);
            }
        }
    else {
        if (collection != null) {
            keyList.add(key);
            collectionList.add(collection);
            }
        }
}


/**
 * Removes the passed elements from the new element collections
 */
protected void removeElementFromCollection(HashSet elements) {
    removeElementFromCollection(elements, _newElementCollections);
}


/**
 * Removes the passed elements (all elements if null) from the specified collections
 */
protected void removeElementFromCollection(HashSet elements, List collectionList) {
    // A null set empties every listed collection.
    int n = collectionList.size();
    for (int i = 0; i < n; ++i) {
        Collection collection = (Collection)collectionList.get(i);
        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            if (elements == null || elements.contains(elem)) {
                iter.remove();
                }
            }
        }
}

/**
 * Checks if the mandatory relationships of this element have
 *  operands in the collection.
 */
protected boolean isMandatoryConsistent(OperationElement elem) {
    CADRelation[] relations = elem.getRelations();
    int n = relations.length;
    for (int i = 0; i < n; ++i) {
        if (relations[i].isMandatory()) {
            CADIdentifier id = relations[i].getChild();
            OperationElement child = get(id);
            if (child == null) {
                throw new MasterNotFoundException(
                     MSG_NO_MASTER_IN_COLLECTION, new Object[] {elem, id});
                }
            if (!isMandatoryConsistent(elem, child)) {
                return false;
                }
            }
        }
    return true;
}

/**
 * An operand needs its mandatory children to be operands too; a non-operand reference imposes no
 * rule.
 */
protected boolean isMandatoryConsistent(OperationElement reference, OperationElement elem) {
    boolean result = true;
    if (reference.isOperand()) {
        result = elem.isOperand();
        }
    return result;
}

protected void renameRelation(OperationElement elem, CADRelation rel, CADIdentifier oldID) {
}

protected TreeIteratorNode[] getRootsAsNodeArray() {
    int n = _roots.size();
    TreeIteratorNode[] rootNodes = new TreeIteratorNode[n];
    Iterator idIterator = _roots.iterator();
    for (int i = 0; idIterator.hasNext(); ++i) {
        // A root id with no element gives a null slot in the node array.
        rootNodes[i] = (TreeIteratorNode)_elements.get(idIterator.next());
        }
    return rootNodes;
}

protected void logHead() {
    LogHolder.log(Log.DEVELOPER_DEBUG, "OperationCollection class: ", getClass());
    LogHolder.indent(true);
    LogHolder.log(Log.DEVELOPER_DEBUG, "Dependency action: ", _depAction);
}

protected void logElements() {
    LogHolder.log(Log.DEVELOPER_DEBUG, "Number of roots: ", LogHolder.wrap(_roots.size()));
    LogHolder.indent(true);
    Iterator iter = _roots.iterator();
    while (iter.hasNext()) {
        LogHolder.log(Log.DEVELOPER_DEBUG, "Root: ", iter.next());
        }
    LogHolder.indent(false);
    LogHolder.log(Log.DEVELOPER_DEBUG, "Number of elements: ", LogHolder.wrap(getSize()));
    LogHolder.indent(true);
    iter = getIterator();
    while (iter.hasNext()) {
        Object obj = iter.next();
        if (obj instanceof AbstractOperationElement) {
            ((AbstractOperationElement)obj).log();
            }
        else {
            LogHolder.log(Log.DEVELOPER_DEBUG, "Element: ", obj);
            }
        }
    LogHolder.indent(false);
    LogHolder.log(Log.DEVELOPER_DEBUG, "Missing elements: ", LogHolder.wrap(_missing.size()));
    LogHolder.indent(true);
    iter = getIteratorMissing();
    while (iter.hasNext()) {
        Object obj = iter.next();
        if (obj instanceof AbstractOperationElement) {
            ((AbstractOperationElement)obj).log();
            }
        else {
            LogHolder.log(Log.DEVELOPER_DEBUG, "Element: ", obj);
            }
        }
    LogHolder.indent(false);
}

protected void logTail() {
    LogHolder.indent(false);
    LogHolder.log(Log.DEVELOPER_DEBUG, "End of OperationCollection");
}

    @Override
public boolean isGUI() {
    return _isGUI;
}

    @Override
public void setGUI(boolean isGUI) {
    _isGUI = isGUI;
}

/**
 * Returns the elements that are roots of the operation.
 */
    @Override
public Collection getRootsOfOperation() {
    Collection rootsOfOperation = new ArrayList();
    Iterator iter = getIterator();
    while (iter.hasNext()) {
        OperationElement elem = (OperationElement)iter.next();
        if (elem.isRootOfOperation()) {
            rootsOfOperation.add(elem);
            }
        }
    return rootsOfOperation;
}

/**
 * Iterator that fails if the collection is modified during iteration.
 */
protected class OperationCollectionIterator implements Iterator {
    private Iterator _iterator = null;
    private TreeIteratorHelper _helper = null;
    private final int _refCount;

    /**
     * The mod count is captured when the iterator is created; any add, remove or root change
     * afterwards makes next() throw.
     */
    protected OperationCollectionIterator(Iterator iter) {
        _refCount = getModCount();
        _iterator = iter;
    }

    protected OperationCollectionIterator(TreeIteratorHelper helper) {
        _refCount = getModCount();
        _helper = helper;
    }

    @Override
    public boolean hasNext() {
        if (_iterator != null) {
            return _iterator.hasNext();
        }
        else {
            return _helper.hasNext();
            }
        }

    @Override
    public Object next() throws NoSuchElementException {

        // Only next() checks the count; hasNext() may still answer from the wrapped iterator after
        // a change.
        if (_refCount != _modCount) {
            throw new ConcurrentModificationException("OperationCollection modified during iteration");
        }
        if (_iterator != null) {
            return _iterator.next();
        }
        else {
            return _helper.next();
            }
    }

    @Override
    public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("OperationCollection does not allow remove via iterator");
    }
}

protected class AnyIterator extends CompoundIterator {
    private Iterator _elements = null;
    private Iterator _missing = null;

    protected AnyIterator(Iterator elements, Iterator missing) {
        _elements = elements;
        _missing = missing;
    }

    @Override
    protected Iterator nextIterator() {
        // The elements iterator is handed out first and then the missing one; null after both
        // means the compound iterator is exhausted.
        Iterator result = _elements;
        _elements = null;
        if (result == null) {
            result = _missing;
            _missing = null;
            }
        return result;
        }
}

/**
 * This mehtod finds the master of array of elements.
 * Returns null for an empty array.
 * @see #getMaster(OperationElement)
 *
 */

@Override
public OperationElement[] getMaster( OperationElement [] elems )
{
    OperationElement [] result = null;
    // An empty array gives null, not an empty array.
    if(elems.length<=0)
       return result;

    result = new OperationElement[elems.length];
    for(int ii = 0; ii<elems.length; ii++)
        result[ii] = getMaster(elems[ii]);

    return result;
}


/**
 * Method returns a <code>HashSet</code> of CADIdentifiers of the drawings in the collection
 */
@Override
public HashSet getDrawings()
{
    HashSet result = new HashSet();
    CADOperationHandler cadHandler = ServiceManagerHolder.get().getCADOperationHandler();
    Iterator iter = this.getIterator();

    while(iter.hasNext()) {
        OperationElement elem = (OperationElement)iter.next();
        if(cadHandler.isDrawing(elem)) {
            result.add(elem.getCADIdentifier());
        }
    }
    return result;
}


/**
 * Method collects all drawings in the collection
 * and removes from all non-drawing elements the relations
 * to ANY drawing.
 */
@Override
public void removeRelationsWithDrawing() {
    Collection drawings = this.getDrawings();
    Iterator iter = this.getIterator();
    while(iter.hasNext()) {
        OperationElement elem = (OperationElement)iter.next();
        // skip over any drawings
        if(drawings.contains(elem.getCADIdentifier())) {
            continue;
        }
        // get relations from element
        CADRelation[] rels = elem.getRelations();
        // The relations array is fetched before any removal, so later indexes are unaffected by
        // removeRelation.
        for (int ii = 0; ii < rels.length; ii++) {
            CADRelation rel = rels[ii];
            // get childID from relation
            CADIdentifier childID = rel.getChild();
            // does the child reference a drawing
            if(drawings.contains(childID)) {
                // remove relation with drawing
                elem.removeRelation(rel);
            }
        }
    }
}


    @Override
public Collection getMissingModels()
{
    Collection missingModels = new HashSet();
    missingModels.addAll(_missing.values());
    return missingModels;
}

    @Override
public OperationElement getNonMissing(CADIdentifier id)
{
    return get(id);
}

@Override
public Iterator getIteratorNonMissing()
{
    return getIterator();
}

@Override
public OperationElement[] toArrayNonMissingOnly()
{
    return toArray();
}
/**
 * @return Returns the _modCount.
 */
public int getModCount() {
    return _modCount;
}



/**
 * Increment the ModCount.
 */
public void incrementModCount()
{
    _modCount ++;
}

    @Override
public void addReferencingParentMapForElements(){
    _referencingParentMapForElems = new HashMap();
    Iterator iter = this.getIterator();
    while(iter.hasNext()) {
        OperationElement opElem = (OperationElement)iter.next();
        CADRelation[] rels = opElem.getRelations();
        populateReferencedParentMap( opElem,rels);
        CADRelation[] viewRels = opElem.getViewRelations();
        populateReferencedParentMap( opElem,viewRels);
     }
}

/**
 * Only view relations are recorded: each child maps to the list of distinct parent ids that refer
 * to it.
 */
private void populateReferencedParentMap(OperationElement opElem,
        CADRelation[] rels ) {

    for(int i = 0; i < rels.length ; i++) {
        // if the relation is a View Relation ,
        if(rels[i].isViewRelation()) {
            // add this model to the referencing parents of the child

            ArrayList referencedModelList = (ArrayList)_referencingParentMapForElems.get(rels[i].getChild());
            if(referencedModelList == null)
               referencedModelList = new ArrayList();
            if(!referencedModelList.contains(opElem.getCADIdentifier())){
               referencedModelList.add(opElem.getCADIdentifier());
            }
            _referencingParentMapForElems.put(rels[i].getChild(), referencedModelList);
        }

    }

}

    @Override
public HashMap getReferencingParentMapForElements(){
    return this._referencingParentMapForElems;
}
    @Override
    public void copyFrom(OperationCollection cFrom) throws CADPDMException{
        ServiceManager sm = ServiceManagerHolder.get();

        SynchronizationHandler sh = sm.getSynchronizationHandler();
        // The source's elements are copied through the synchronization handler; the copy behaviour
        // depends on the three true flags.
        sh.copy(cFrom.getIterator(), this, null, true, true, true);

        // copy the other properties (not elements) of the source collection as well
        setDependencyAction( cFrom.getDependencyAction() );
        setFilter( cFrom.getFilter() );
        setOperationFlagFilter( cFrom.getOperationFlagFilter() );
        setAutoExecute( cFrom.isAutoExecute() );
        setGUI( cFrom.isGUI() );

        // replicate the referencing parent mapping also
        if (cFrom.getReferencingParentMapForElements()!=null) {
            // The referencing-parent map is copied shallowly; its lists are shared with the source
            // collection.
            _referencingParentMapForElems = new HashMap();
            _referencingParentMapForElems.putAll(cFrom.getReferencingParentMapForElements());
        }
    }

    @Override
    public List getItemAndDatasetTypesOfAllElements() {
        ArrayList types = new ArrayList();
        Iterator iter = this.getIterator();
        while(iter.hasNext()) {
            OperationElement opElem = (OperationElement)iter.next();
            PDMInfo info = opElem.getPDMInfo();
            String datasetType = info.getPDMType().getString();
            String itemType = info.getItemType();

            // Dataset and item type names go into one list with no duplicates, in first-seen
            // order.
            if (datasetType != null && !types.contains(datasetType)) {
                types.add(datasetType);
            }
            if (itemType != null && !types.contains(itemType)) {
                types.add(itemType);
            }
        }
        return types;
    }


/**
 * Returns an iterator on the operand elements of the passed iterator.
 * @param iter
 * @return
 */
  @Override
 public Iterator getPDMToCADAttributeMappingIterator(Iterator iter) {
    return IteratorHelper.newOperandIterator(iter);
}

/**
 * Returns an iterator on the operand elements of the passed iterator.
 * @param iter
 * @param filterInSessionModelFromSameDirectory Not used here.
 * @return
 */
@Override
public Iterator getPDMToCADAttributeMappingIterator(Iterator iter, boolean filterInSessionModelFromSameDirectory) {
   return IteratorHelper.newOperandIterator(iter);
}


/**
 * This method gets the all masters upto the root master.
 * @param elem
 * @return
 */
@Override
public Collection<OperationElement> getAllMasters(OperationElement elem)
{
    OperationElement masterElem;
    Collection result = new ArrayList<OperationElement>();
    OperationCollection c = elem.getOperationCollection();
    OperationElement nextMasterElem = elem;
    while (nextMasterElem != null) {
        masterElem = null;
        CADIdentifier masterCadID = nextMasterElem.getMasterDependency();
        // The chain stops when an element has no master dependency, names itself as master, or its
        // master is not in the element's own collection. It is looked up in the element's
        // collection, not necessarily this one, and a cycle longer than one step never ends.
        if (masterCadID != null && !masterCadID.equals(nextMasterElem.getCADIdentifier())) {
            masterElem = c.get(masterCadID);
            if (masterElem != null)
                result.add(masterElem);
        }
        nextMasterElem = masterElem;
    }
    return result;
}

/**
 * This method gets the operand elements.
 * @return OperationElement[]
 */
@Override
public OperationElement[] toArrayOnlyOperandElements() {
    ArrayList operandModels = new ArrayList();
    Iterator iter = IteratorHelper.newOperandIterator(getIterator());
    for(int i=0; iter.hasNext();i++) {
        operandModels.add(iter.next());
    }
    OperationElement[] result = new OperationElement[operandModels.size()];
    result = (OperationElement[])operandModels.toArray(result);
    return result;
}

@Override
public Map getRenamedModels() {
    return _renamedModelsCADIdentofier;
}


}
