package com.solneno.cadpdm;

import com.solneno.util.Logable;
import com.solneno.util.ObjectFilter;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This interface represents a collection of operation elements
 * which will be operated on in a single operation. The operation
 * elements are organized as a directed graph.
 * 
 */
public interface OperationCollection extends Logable {

    /**
     * Add all the elements, along with their dependencies
     * 
     * @param fullCollection
     *            The collection to add elements from
     * @param initialRoots
     *            A filter for selecting roots from the new collection
     * 
     * @return true, if all added operation elements were flagged as root
     *         elements; false, otherwise
     * 
     */
    boolean add(OperationCollection fullCollection, ObjectFilter initialRoots);

    /**
     * Add all the elements, along with their dependencies if they should be
     * included.
     * 
     * @param fullCollection
     *            The collection to add elements from
     * @param initialRoots
     *            A filter for selecting roots from the new collection
     * @param validate
     *            the boolean specifying whether the cad identifiers of the
     *            existing elements should be compared with the ones of the
     *            elements being added
     * 
     * @return true, if all added operation elements were flagged as root
     *         elements; false, otherwise
     * 
     */
    boolean add(OperationCollection fullCollection, ObjectFilter initialRoots, boolean validate);

    /**
     * Add all the elements, along with their dependencies (if they should be
     * included). It is assumed that all flags on the operation element and the
     * relations have been cleared.
     * 
     * @param elements
     *            The elements to add
     * 
     * @return true, if all added operation elements were flagged as root
     *         elements; false, otherwise
     */
    boolean add(Collection elements);

    /**
     * Add all the elements, along with their relations. If the relations are
     * included, then also add the dependencies.
     * 
     * @param elements
     *            The elements to add
     * 
     * @return true, if all added operation elements were flagged as root
     *         elements; false, otherwise
     */
    boolean addWithRelations(Collection elements);

    /**
     * Add an operation element to the collection, making sure that there is
     * never more than one element with the same CADId.
     * 
     * @param e
     * @return true if the element is successfully added to the collection,
     *         otherwise false
     */
    boolean add(OperationElement e);

    /**
     * Add a root operation element to the collection. An important use for this
     * is when adding the master and its non master drawings for a foreign
     * model.
     * 
     * @param e
     * @return true if the element is successfully added to this collection,
     *         otherwise false
     */
    boolean addRoot(OperationElement e);

    /**
     * Adds a root by its CAD identifier alone; the boolean reports whether the collection changed.
     */
    boolean addRoot(CADIdentifier cadId);

    /**
     * Records parentCADId as a parent of child within this collection's graph.
     */
    boolean addParent(OperationElement child, CADIdentifier parentCADId);

    // changes a previously missing element to an actual element.
    boolean addMissing(OperationElement e);

    // removes the actual element (hence the root as well) AND all its parents,
    // children, masters and non masters
    OperationElement remove(CADIdentifier cadId);

    /**
     * Removes every element the pruning strategy selects; the result tells whether anything was
     * removed.
     */
    boolean removeAll(ObjectFilter pruningStrategy);

    /**
     * Restricts pruning to the given CAD identifiers before applying the strategy.
     */
    boolean removeAll(Collection cadIds, ObjectFilter pruningStrategy);

    /**
     * Applies the pruning strategy only to elements held as missing, not to actual ones.
     */
    boolean removeMissing(ObjectFilter pruningStrategy);

    /**
     * Applies the pruning strategy to both actual and missing elements.
     */
    boolean removeAny(ObjectFilter pruningStrategy);

    /**
     * Returns the elements that were removed because no root reaches them.
     */
    Collection removeUnreachable();

    // this method releases all the relations which cause the masters to be
    // unreachable from this operation collection.
    // note the difference between this method and the one above:
    // removeUnreachable() removes the unreachable elements, where as this
    // method
    // removes the unreachable relations to the master elements.
    void removeUnreachableRelations(OperationCollection departureCollection);

    /**
     * Checks actual elements only; see getAny for lookups that include missing ones.
     */
    boolean contains(CADIdentifier cadId);

    /**
     * True only when the identifier is present and flagged as a root.
     */
    boolean containsRoot(CADIdentifier cadId);

    void clearOperationFlags();

    /**
     * Clears flags only on the graph reachable from the given root identifiers.
     */
    void clearOperationFlags(Collection cadIdRoots);

    void clearInCAD();

    OperationCollection copyRootsOfOperation(OperationCollection roots);

    OperationCollectionStatus getStatus();

    /**
     * Tells whether every dependency of the given identifiers is present in the collection.
     */
    boolean hasAllDependencies(Collection cadIds);

    boolean hasUnreachable(Collection cadIds);

    /**
     * Lookup of an actual element; the Missing and Any variants widen the search.
     */
    OperationElement get(CADIdentifier elemCADId);

    OperationElement getMissing(CADIdentifier missingElemCADId);

    OperationElement getAny(CADIdentifier elemCADId);

    // iterates over all the elements in the graph, not only the roots
    Iterator getIteratorAllInCollection();

    Iterator getIterator();

    Iterator getIteratorMissing();

    Iterator getIteratorAny();

    Iterator getIteratorRootOnly();

    /**
     * Roots are returned before their dependencies; the RootLast variants give the reverse order.
     */
    Iterator getIteratorRootFirst();

    Iterator getIteratorRootFirst(CADIdentifier cadId);

    Iterator getIteratorRootLast();

    Iterator getIteratorRootLast(CADIdentifier cadId);

    Iterator getIncludeDrawingsIterator(OperationCollection masterDWGCollection);

    OperationElement[] toArray();

    OperationElement[] toArrayRootOnly();

    OperationElement getMaster(OperationElement e);

    boolean isMandatoryConsistent();

    void setRoots();

    void setRoots(ObjectFilter nodeFilter);

    void setRoots(Collection cads);

    /**
     * The Size, SizeMissing and SizeAny counts mirror the get, getMissing and getAny lookups.
     */
    int getSize();

    int getSizeMissing();

    int getSizeAny();

    int getSizeRoots();

    int getSizeOperands();

    com.solneno.cadpdm.ReferenceOperationCollection getReferenceOperationCollection();

    void setReferenceOperationCollection(com.solneno.cadpdm.ReferenceOperationCollection referenceOperationCollection);

    OperationCollection getBOMOperationCollection();

    void setBOMOperationCollection(OperationCollection operationCollection);

    DependencyAction getDependencyAction();

    void setDependencyAction(DependencyAction dependencyAction);

    com.solneno.cadpdm.OperationElementFilterList getFilter();

    void setFilter(com.solneno.cadpdm.OperationElementFilterList filter);

    OperationElementSimpleFilter getOperationFlagFilter();

    void setOperationFlagFilter(OperationElementSimpleFilter operationFlagFilter);

    com.solneno.cadpdm.InterruptibleOperation getInterruptibleOperation();

    void setInterruptibleOperation(com.solneno.cadpdm.InterruptibleOperation operation);

    boolean isAutoExecute();

    void setAutoExecute(boolean autoExecute);

    boolean isAdapterUsed();

    /**
     * Returns the collection registered under key, without creating one.
     */
    Collection getNewElementCollection(Object key);

    // this version allows to create the collection if it is not found
    Collection getNewElementCollection(Object key, boolean createIfNotFound);

    void setNewElementCollection(Object key, Collection newElementCollection);

    boolean rename(Map renamePattern);

    OperationElement newOperationElement(CADIdentifier cadId);

    OperationElement newOperationElement(PDMIdentifier pdmId) throws CADPDMException;

    Iterator getIteratorDrawingsLast();

    boolean isGUI();

    void setGUI(boolean isGUI);

    public Collection getParents(CADIdentifier childCADId);

    // returns the iterator containing the roots AND the "missing" elements.
    Iterator getIteratorAnyRootLast();

    // Performs the getMaster function for
    // all the operation elements in the array
    OperationElement[] getMaster(OperationElement[] eleArray);

    // returns all the elements from any nested views of the current graph (even
    // if some
    // or any of these elements might not be still root elements of this
    // operation)
    HashSet getDrawings();

    // removes any relation from a model element to a drawing (or vice-versa)
    void removeRelationsWithDrawing();

    // returns the collection containing elements which are listed as actual (or
    // master or nonmaster)
    // children/parents of the assembly elements present in the graph, but which
    // are not present in the graph.
    Collection getMissingModels();

    // Populates and returns a collection of the roots of operation. When a root
    // element is flagged a "master", then its corresponding non-master
    // elements
    // in the collection are recursively looked up and set to the namesake of
    // the
    // root as well.
    // Assume that a non-master root element is never flagged as a master.
    // Also, an "artificial" or a "missing" element, if set as a root,
    // is not considered to be root of an operation.
    Collection getRootsOfOperation();

    /**
     * Lookup that excludes elements held as missing.
     */
    OperationElement getNonMissing(CADIdentifier cadId);

    Iterator getIteratorNonMissing();

    OperationElement[] toArrayNonMissingOnly();

    void addReferencingParentMapForElements();

    HashMap getReferencingParentMapForElements();

    void copyFrom(OperationCollection srcCollection) throws CADPDMException;

    // returns all the PDM Item Types corresponding to the element cad types.
    List getItemAndDatasetTypesOfAllElements();

    Iterator getPDMToCADAttributeMappingIterator(Iterator allAttributeMappingIterator);

    Iterator getPDMToCADAttributeMappingIterator(Iterator allAttributeMappingIterator, boolean excludeNotMapped);

    // returns all masters of this element.
    Collection<OperationElement> getAllMasters(OperationElement operationElement);

    // returns all the operation elements which are "operands" in the operation
    // collection.
    OperationElement[] toArrayOnlyOperandElements();

    /**
     * When onlyForOperands is true, only elements flagged as operands are renamed.
     */
    boolean rename(Map renamePattern, boolean onlyForOperands);

    Map getRenamedModels();

}
