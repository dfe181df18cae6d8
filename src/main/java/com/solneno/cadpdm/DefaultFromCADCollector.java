package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFactory;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ProgrammerException;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Collects CAD models for an OperationCollection, starting from a root code
 * and then adding dependencies.  Functionality is broken apart to permit
 * breaking up the work of making a collection.
 * To execute as much as possible, until the monitor is interrupted, use
 * executeWithMonitor().  Derived implementations may override
 * createAddAllModelsDelegate() and the protected hook methods.
 */
public class DefaultFromCADCollector extends Object
implements InterruptibleOperation,
           InterruptibleOperationHelper.HierarchicalTraversalOperation {

    // Mediator name used with ServiceManagerHolder.get() to find the filter
    // to be used when checking out collections.
    protected static final String CHECK_OUT_FILTER_MEDIATOR =
        "com.solneno.cadpdm.DefaultFromCADCollector.coFilterMediator";

    // Description of roots that the collector uses to make the collection.
    protected int _roots;

    // Flag indicating whether we still need to set the initial list of roots.
    protected boolean _needRoots = true;

    // Flag indicating whether we still need to add dependencies to the CAD
    // model collection.
    protected boolean _needDependencies = true;

    // Flag indicating whether to close background windows when the operation
    // is complete.
    private boolean _closeBackgroundModels = false;

    private boolean _needsPDMInfo = true;

    // Filter used to construct the operand list of each model in the
    // collection.  Used here for models collected as additions.
    private OperationElementSimpleFilter _operandFilter = null;

    // Delegate for completing a specific step in making a collection.  Using
    // the delegate, the step can be interrupted when the monitor is triggered.
    private InterruptibleOperation _delegate = null;

    // Collection provided to one of the CAD functions to fill with
    // unmapped types.  Types are resolved at the end of building the
    // collection.
    protected Collection _unmapped = new HashSet();

    // Reference to the collection with which we are associated.  Only the
    // collection is a strong reference -- we intentionally use a weak
    // reference to prevent recursive references.
    private WeakReference _c = null;

    // Set only by a client that wants to limit the number of files that
    // will get obtained from the CAD system.
    private int _limit = -1;

    // Flag indicating whether the delegate is run with the monitor.
    // executeWithMonitor() sets this flag before invoking the delegate.
    protected boolean _useMonitor = false;

    // Flag indicating whether CAD attributes are collected and applied to
    // the collection elements.
    protected boolean _collectCADAttributes = true;

    private SaveModifiedCollectionFilter _saveModifiedFilter = null;

    /**
     * The DefaultFromCADCollector constructor sets the root code, the operand
     * filter and a weak reference to the collection.
     */
    public DefaultFromCADCollector( int roots,
                                    OperationElementSimpleFilter f,
                                    OperationCollection c) {

        super();

        _roots = roots;
        _operandFilter = f;
        _c = new WeakReference( c);

    } // DefaultFromCADCollector

    /**
     * Tells if a DefaultFromCADCollector has more to do.
     *
     * @return True if there is more work to do. Otherwise, returns false.
     */
    public boolean hasMore() {

        // Work is finished only when both phases are done; each phase clears its flag only once
        // its step (or its delegate) reports nothing more, so a paused run resumes the unfinished
        // phase.
        return _needRoots  ||  _needDependencies;

    } // hasMore

    /**
     * Executes a DefaultFromCADCollector.
     *
     * @return True if models were added to the collection during this
     * portion of the DefaultFromCADCollector.
     */
    public boolean execute()
    throws CADPDMException, UserCancelException, UserPauseException {

        // The collection is held weakly, so it may already have been collected; in that case
        // nothing is done and false is returned.
        OperationCollection c = getOperationCollection();
        if ( c == null)
            return false;

        Collection newElements = new ArrayList();
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();

        // Registers the list that receives every element added during this call, so the cancel,
        // pause and completion steps below act only on this portion's additions.
        c.setNewElementCollection( this, newElements);
        boolean result = false;

        try {
            if ( _needRoots)
                result = addRoots();

            // Checked between the root and dependency phases so a cancel or pause takes effect
            // before dependencies are started.
            om.handleInterrupt();

            if ( _needDependencies  &&  !_needRoots) {
                if (addDependencies())
                    result = true;
            }
            addRelatedDrawingsFromCAD(c);
            om.handleInterrupt();
        }catch ( UserCancelException e) {
            // On cancel, only the elements added during this call are taken out again before the
            // exception is rethrown; earlier portions stay in the collection.
            c.removeAll( newElements, null);
            throw e;
        }catch ( UserPauseException e) {
            // On pause, the partial portion is completed (types resolved, PDM identities found)
            // before rethrowing, so a later resume starts from a consistent collection.
            sm.getSynchronizationHandler().resolveUnmappedTypes(_unmapped, c);
            _unmapped.clear();

            completeCollection( newElements, true);

            throw e;
        }finally {
            // Always detaches the new-element list, also on cancel or pause, so later additions
            // are not recorded into a list of a finished portion.
            c.setNewElementCollection( this, null);
        }

        // The save-modified filter exists only for root codes 11, 21 and 23; its pre step must run
        // before PDM identification and its post step after it.
        if (_saveModifiedFilter != null)
            _saveModifiedFilter.filterPrePDMIdentification();

        // Unmapped types gathered by the CAD calls are resolved and cleared here, before PDM
        // identification, so completion sees resolved types and the next portion starts empty.
        sm.getSynchronizationHandler().resolveUnmappedTypes(_unmapped, c);
        _unmapped.clear();

        // Skipped when nothing was added or when root codes 9 or 12 turned off PDM info.
        if ( result&&_needsPDMInfo)
            completeCollection( newElements, true);

        if (_saveModifiedFilter != null)
            _saveModifiedFilter.filterPostPDMIdentification();

        // Filled by setAttributesAndUpdateMFK with the CAD identifiers whose identity changed
        // through attribute mapping, then read by setNewMFKIDsAndFind below.
        HashMap cadIDVsNewMFKIDs = new HashMap();

        if ( _collectCADAttributes) {
            sm.getPDMOperationHandler().setAttributesAndUpdateMFK(newElements, cadIDVsNewMFKIDs);
        }

        // Runs after attribute mapping because mapped attributes can change a model's PDM
        // identity, which must then be looked up again.
        if ( result&&_needsPDMInfo) { // identification of linked models and get their PDM info
            LogHolder.log(Log.DEBUG, "Finding PDM identities of " +
                "the CAD models whose PDM identity is changed due to attribute mapping.");
            sm.getPDMOperationHandler().setNewMFKIDsAndFind(newElements, cadIDVsNewMFKIDs);

            sm.getSynchronizationHandler().setOperandDefault(_operandFilter, c, newElements);

            // Check-in only: library feature parts are dropped before save actions are set, so no
            // save action is assigned to them.
            if ( sm.getOperationType().isCheckIn()) {
                removeLibraryFeaturePartsFromCollection();
                sm.getPDMOperationHandler().setSaveAction( c, newElements);
                try {
                    checkSuppressedRelation();
                }catch ( Exception e) {
                    LogHolder.log( Log.ERROR, e);
                    throw new CADPDMException( e.getLocalizedMessage());
                }
            }
        }

        if ( _closeBackgroundModels)
            closeBackgroundModels();

        // These drawing hooks run on every call, also when no models were added; the base versions
        // do nothing.
        removeNonReferencedRelatedDrawingsFromCAD(c);

        addRelatedDrawingsFromPDM(c);

        return result;

    } // execute

    /**
     * Method called by an executing monitor when the DefaultFromCADCollector
     * is being executed as a monitored operation.  The delegates are then
     * run with the monitor.
     *
     * @return True if models were added to the collection during this
     * portion of the DefaultFromCADCollector.
     */
    public boolean executeWithMonitor()
    throws CADPDMException, UserCancelException, UserPauseException  {

        // Stays set for the lifetime of the collector, so later calls to execute() also run
        // delegates with the monitor.
        _useMonitor = true;

        return execute();

    } // executeWithMonitor

    /**
     * Hook for subclasses that close background models.  The base
     * implementation does nothing.
     */
    protected void closeBackgroundModels() {
        // noop
    } // closeBackgroundModels

    /**
     * Method called to get the OperationCollection count limit.  This method
     * is only used by clients that want to limit the number of CAD files
     * obtained in one shot.
     */
    public int getLimit() {
        return _limit;
    } // getLimit

    /**
     * Sets the limit passed on to the dependency delegate.
     */
    public void setLimit( int limit) {
        // The limit is handed to the dependency delegate on each addDependencies call; -1 is the
        // initial value.
        _limit = limit;
        LogHolder.debug("DefaultFromCADCollector limit set to ", LogHolder.wrap(limit));
    } // setLimit

    // Cannot use ObservedValueHolder because we don't destroy the collector
    // when the collection is destroyed.  Therefore, we need a weak reference
    // to prevent perpetual existence.
    protected OperationCollection getOperationCollection() {

        return (OperationCollection) _c.get();

    } // getOperationCollection

    /**
     * Adds the root set to an OperationCollection being constructed,
     * according to the root code.
     *
     * @return True if roots were added. Otherwise, returns false.
     */
    protected boolean addRoots()
    throws CADPDMException, UserCancelException, UserPauseException {

        // Maps the root code to how roots are gathered. Every case except 3, 12 and 21 clears
        // _needRoots at once; those three leave it set until the all-models delegate has nothing
        // more.
        LogHolder.entering( "DefaultFromCADCollector.addRoots");

        boolean result = false;
        OperationCollection c = getOperationCollection();
        ServiceManager sm = ServiceManagerHolder.get();
        CADOperationHandler cad = sm.getCADOperationHandler();

        switch ( _roots) {

            case SynchronizationHandler.CURRENT_IN_SESSION:
            case SynchronizationHandler.CURRENT_IN_SESSION_SET_ROOT_OF_OPERATION:
                LogHolder.debug("Root is current model");
                result = cad.addCurrentAsRoot( c, _unmapped);
                _needRoots = false;
                break;

            case SynchronizationHandler.CHECK_OUTS_IN_SESSION:
                LogHolder.debug("Roots are checked-out models in session");
                result = addRootsCheckedOut();
                _needRoots = false;
                break;

            case SynchronizationHandler.ALL_IN_SESSION:
                result = addAllModelToCollection(c);
                break;

            // Falls through to case 4 on purpose: code 10 also means roots already obtained, but
            // without collecting CAD attributes.
            case SynchronizationHandler.SELECTED_IN_SESSION_NO_CAD_ATTRIBUTES:
                _collectCADAttributes = false;
            case SynchronizationHandler.SELECTED_IN_SESSION:
                LogHolder.debug("Roots already obtained");
                _needRoots = false;
                break;

            // Falls through to case 5 on purpose: code 13 adds selected models like 5 and also
            // closes background models when done.
            case SynchronizationHandler.SELECTED_SIDEBAR_CLOSE_BACKGROUND:
                _closeBackgroundModels = true;
            case SynchronizationHandler.SELECTED_SIDEBAR:
                LogHolder.debug("Roots are sidebar models in session");
                result = cad.addSelectedAsRoot( c, _unmapped);
                _needRoots = false;
                break;

            case SynchronizationHandler.UPDATE_SIDEBAR:
                LogHolder.debug("Roots are sidebar models or their version/revision superseded children in session");
                result = cad.addUpdateModelsAsRoot( c, _unmapped);
                _needRoots = false;
                break;

            // Roots are already present and PDM info is not gathered, so completeCollection and
            // the identity lookup in execute are skipped.
            case SynchronizationHandler.SELECTED_IN_SESSION_NO_PDM_INFO:
                LogHolder.debug("Roots already obtained");
                _needRoots = false;
                _needsPDMInfo = false;
                break;

           case SynchronizationHandler.MODIFIED_IN_SESSION:
                LogHolder.debug("Root is current model");
               result = cad.addCurrentAsRoot( c, _unmapped);
               _needRoots = false;
               // The filter is built from the new-element list set in execute, so it sees exactly
               // the elements added during this call.
               _saveModifiedFilter = new SaveModifiedCollectionFilter(c, c.getNewElementCollection(this), false);
               break;

            case SynchronizationHandler.ALL_IN_SESSION_NO_PDM_INFO:
                _needsPDMInfo = false;
               result = addAllModelToCollection(c);
               break;

            case SynchronizationHandler.ALL_MODIFICATIONS_IN_SESSION:
               result = addAllModelToCollection(c);
               _saveModifiedFilter = new SaveModifiedCollectionFilter(c, c.getNewElementCollection(this), false);
               break;

           case SynchronizationHandler.SAVE_AS_SELECTED_IN_CAD:
               LogHolder.log(Log.DEVELOPER_DEBUG, "Roots are selected model for RMB Save As");
               result = cad.addSelectedAsRoot( c, _unmapped);
               _needRoots = false;
               _saveModifiedFilter = new SaveModifiedCollectionFilter(c, c.getNewElementCollection(this), true);
               break;

           case SynchronizationHandler.SAVE_AS_BELOW_SELECTED_IN_CAD:
               LogHolder.log(Log.DEVELOPER_DEBUG, "Roots are selected model for RMB Save As Below");
               result = cad.addSelectedAsRoot( c, _unmapped);
               _needRoots = false;
               break;

             // Only the codes above are supported; any other code is a programming error.
             default:
                 throw new ProgrammerException( "Unknown root code " + _roots);

        } // switch

        LogHolder.exiting( "DefaultFromCADCollector.addRoots");
        return result;

    } // addRoots

    /**
     * Shared by root codes 3, 12 and 21. The same _delegate field is used by addDependencies; this
     * works because roots are always finished, and the field cleared, before dependencies start.
     */
    private boolean addAllModelToCollection(OperationCollection c)
            throws UserCancelException, UserPauseException, CADPDMException {
        boolean result = false;
        ServiceManager sm = ServiceManagerHolder.get();
        CADOperationHandler cad = sm.getCADOperationHandler();
        LogHolder.debug("Roots are all models in session");
        if ( _delegate == null) {
            _delegate = createAddAllModelsDelegate(c);
            // The delegate is created once and reused across calls until it reports no more work,
            // which lets all-model collection be split over several monitored portions.
            InterruptibleOperationHelper.setLimit( _delegate);
        }

        if ( _useMonitor)
            result = _delegate.executeWithMonitor();
        else
            result = _delegate.execute();

        if ( !_delegate.hasMore()) {
            _needRoots = false;
            _delegate = null;
        }
        return result;
    } // addAllModelToCollection

    /**
     * Override point for subclasses that gather all session models differently.
     */
    protected InterruptibleOperation createAddAllModelsDelegate( OperationCollection c) {

        ServiceManager sm = ServiceManagerHolder.get();
        CADOperationHandler cad = sm.getCADOperationHandler();

        return cad.addAll(c, _unmapped);

    } // createAddAllModelsDelegate

    /**
     * This routine adds to the OperationCollection all of the user's checked-
     * out models whose copy is open in the CAD session.  Check-outs that are
     * not open are ignored.
     *
     * @return True if physical CAD models exist in the session. Otherwise,
     * returns false.
     */
    private boolean addRootsCheckedOut()
    throws CADPDMException, UserCancelException, UserPauseException {

        boolean result = false;
        ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler pdm = sm.getPDMOperationHandler();

        OperationCollection c = getOperationCollection();
        // Returns true only when the user has check-outs and some of them are open in the session
        // and remain after filtering.
        if ( pdm.addCheckOuts( c)) {
            LogHolder.debug("User has checked-out models");

            CADOperationHandler cad = sm.getCADOperationHandler();
            cad.assignStatus( c);

            // The collection status tells whether any of the check-outs
            // are open in this session.
            OperationCollectionStatus s = c.getStatus();
            if ( s.hasInCAD) {
                LogHolder.debug("Some checked-out models are in session");

                cad.updateFileNames( c, null);

                // The filter comes from the check-out filter mediator; elements it selects are
                // removed before the open check-outs are processed.
                c.removeAll( newCheckOutFilter());

                processInCADCheckOut( c);

                // Anything left from the remove/process needs to be
                // populated:
                if ( c.getSize() > 0) {
                    // A null filter presumably marks every remaining element as a root; the result
                    // is true only if something is left.
                    c.setRoots( (ObjectFilter) null);
                    result = true;
                }

            } // have in CAD check-outs
            else {
                // Save some space by removing all check-outs from the collection
                // and thus not storing the File references...
                c.removeAll( null);
            }

        } // assigned check-outs to collection

        return result;

    } // addRootsCheckedOut

    private boolean addDependencies()
    throws CADPDMException, UserCancelException, UserPauseException {

        LogHolder.entering( "DefaultFromCADCollector.addDependencies");

        boolean result = false;

        if ( _delegate == null) {
            OperationCollection c = getOperationCollection();
            _delegate = ServiceManagerHolder.get().getCADOperationHandler()
                                            .addDependencies( c, _unmapped, _collectCADAttributes);
        }

        // The current limit is pushed on every call, so a limit changed between portions applies
        // to the next one.
        _delegate.setLimit( getLimit());

        if (_useMonitor)
            result = _delegate.executeWithMonitor();
        else
            result = _delegate.execute();

        if ( !_delegate.hasMore()) {
            _needDependencies= false;
            _delegate = null;
        }

        LogHolder.exiting( "DefaultFromCADCollector.addDependencies");
        return result;

    } // addDependencies

    protected void addRelatedDrawingsFromCAD(OperationCollection c)
        throws UserCancelException, CADPDMException
    {

    }

    protected void removeNonReferencedRelatedDrawingsFromCAD(OperationCollection c)
    {

    }

    protected void addRelatedDrawingsFromPDM(OperationCollection c)
    {

    }

    /**
     * Order matters: PDM identifiers are found first because the foreign-model check below reads
     * each element's PDM info.
     */
    private void completeCollection( Collection newElements, boolean processMissing)
        throws CADPDMException, UserCancelException
    {
        OperationCollection c = getOperationCollection();
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();

        sh.findPDMIdentifiers(c, processMissing);

        removeNotInCADModelsFromCollection(newElements);

        removeNonReferencedNonNativeModels(c, newElements);

        sh.setOperandDefault( _operandFilter, c, newElements);

        // Root code 16 also marks each root element as root of the operation and fills in view
        // relations.
        if ( _roots == SynchronizationHandler.CURRENT_IN_SESSION_SET_ROOT_OF_OPERATION) {
            //set root of operation
            Iterator iter = c.getIteratorRootOnly();
            while ( iter.hasNext()) {
                OperationElement opElem = (OperationElement)iter.next();
                opElem.setRootOfOperation(true);
            }

            sh.populateViewRelations(c);
        }
    } // completeCollection

    private void removeNotInCADModelsFromCollection( Collection newElements)
    throws CADPDMException, UserCancelException {

        // Only done in SWIM mode.
        if ( ServiceManagerHolder.get().isSwim()) {
            CollectionHelper ch = new CollectionHelper();
            OperationCollection c = getOperationCollection();
            ch.removeNotInCADModelsFromCollection(c);

            removeModels(newElements);
        }
    } // removeNotInCADModelsFromCollection

    /**
     * Drops non-native models that are not known (false or unknown) to PDM, both from this
     * portion's new elements and from the collection's missing models.
     */
    private void removeNonReferencedNonNativeModels(OperationCollection c, Collection newElements) {
        Iterator iter = newElements.iterator();
        while ( iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            if ( !elem.getCADIdentifier().getCADType().isNativeCAD() &&
                elem.getPDMInfo().isInPDM().isFalseOrUnknown()) {
                LogHolder.log(Log.DEVELOPER_DEBUG, "Removing foreign model ", elem,
                        " from main collection which is not known to TC");
                iter.remove();
            }
        }

        c.removeMissing(new ObjectFilter() {
            // Returning the object selects it for removal; returning null keeps it.
            public Object filter(Object obj){
                Object result = null;
                OperationElement elem = (OperationElement) obj;
                if ( !elem.getCADIdentifier().getCADType().isNativeCAD() &&
                    elem.getPDMInfo().isInPDM().isFalseOrUnknown()) {
                    LogHolder.log(Log.DEVELOPER_DEBUG, "Removing foreign model ", elem,
                            " from missing collection which is not known to TC");
                    result = obj;
                }
                return result;
            }
        });
    } // removeNonReferencedNonNativeModels

    protected void removeLibraryFeaturePartsFromCollection()
    {

    }

    protected Collection<CADIdentifier> getPermittedNonCheckedOutModels()
    {
        return null;
    }

    private void removeModels( Collection newElements)
        throws CADPDMException
    {
        OperationCollection c = getOperationCollection();
        CADOperationHandler cad =
            ServiceManagerHolder.get().getCADOperationHandler();

        for ( Iterator<OperationElement> elems=newElements.iterator(); elems.hasNext(); ) {
            OperationElement elem = elems.next();
            CADIdentifier elemId = elem.getCADIdentifier();
            // Only native models not present in the collection are considered; non-native ones and
            // those still in the collection are kept.
            if (!elemId.getCADType().isNativeCAD() || c.get(elemId)!=null)
                continue;

            // we need to remove the attached models from the new elements collection
            // but not remove anything whose master model is in the collection
            CADIdentifier masterId = cad.getMasterCADIdentifier(elemId);
            // A native model that has left the collection stays in the new-element list when its
            // master model is still in the collection.
            if (c.get(masterId)==null) {
                elems.remove();
            }
        }
    } // removeModels

    protected ObjectFilter newCheckOutFilter() {
        return (ObjectFilter)
            ServiceManagerHolder.get()
                                .getMediator( CHECK_OUT_FILTER_MEDIATOR);
    } // newCheckOutFilter

    protected void processInCADCheckOut( OperationCollection c)
        throws CADPDMException
    {
        // The mediator is looked up on each call; the default implementation does nothing.
        InCADCheckOutMediator m = (InCADCheckOutMediator)
            ServiceManagerHolder.get()
                                .getMediator( InCADCheckOutMediator.class);
        m.processInCADCheckOut( c);
    } // processInCADCheckOut

    public void checkSuppressedRelation() throws Exception {
    }

    // Mediator that processes check-outs which are open in the session.
    public static interface InCADCheckOutMediator {
        public void processInCADCheckOut( OperationCollection c)
            throws CADPDMException;
    } // InCADCheckOutMediator

    /**
     * Default no-op mediator, declared a singleton so the object factory hands out one shared
     * instance.
     */
    public static class DefaultInCADCheckOutMediator
    implements InCADCheckOutMediator, ObjectFactory.SingletonObject {

        public DefaultInCADCheckOutMediator() {
            super();
        } // DefaultInCADCheckOutMediator

        public void processInCADCheckOut( OperationCollection c) {
        } // processInCADCheckOut

        public boolean isSingleton() {
            return true;
        }
    } // DefaultInCADCheckOutMediator

} // DefaultFromCADCollector
