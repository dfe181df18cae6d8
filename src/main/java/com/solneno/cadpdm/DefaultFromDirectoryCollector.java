package com.solneno.cadpdm;

import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Collects the CAD models of a directory into an OperationCollection using
 * a delegate obtained from the CAD operation handler.
 */
public class DefaultFromDirectoryCollector 
                implements InterruptibleOperation, 
                           InterruptibleOperationHelper.SearchOperation {

    private File _directory = null;
    
    /**
     * Created in the constructor and never replaced, so hasMore, getLimit and setLimit delegate to
     * it directly.
     */
    private InterruptibleOperation _delegate = null;
    
    /**
     * Filled by the directory delegate with unmapped types; resolved and cleared after each
     * portion.
     */
    private Collection _unmapped = new HashSet();
    
    protected OperationElementSimpleFilter _operandFilter = null;
    
    // Cannot use ObservedValueHolder because we don't destroy the collector
    // when the collection is destroyed.  Therefore, we need a weak reference
    // to prevent perpetual existence.
    private WeakReference _c = null;

    /**
     * Flag indicating whether the delegate is run with the monitor.
     * Set by executeWithMonitor.
     */
    private boolean _useMonitor = false;
    
    /**
     * Passed to the delegate in the constructor, which may fill it with the models found in the
     * directory.
     */
    protected ArrayList<CADIdentifier> _allModelsInDirectory = new ArrayList();

    /**
     * The DefaultFromDirectoryCollector constructor creates the directory
     * delegate and sets the operand filter and a weak reference to the
     * collection.
     */
    public DefaultFromDirectoryCollector( File directory, 
                                          OperationElementSimpleFilter f, 
                                          OperationCollection c) 
    {        
        super();
        
        _directory = directory;
        // The delegate is created with the collection directly while the collector itself keeps
        // only a weak reference to it.
        _delegate = ServiceManagerHolder.get().getCADOperationHandler().
                        addDirectory( directory, c, _unmapped, _allModelsInDirectory);
        
        _operandFilter = f;
        _c = new WeakReference(c);
        
    } // DefaultFromDirectoryCollector
    
    /**
     * Tells if a DefaultFromDirectoryCollector has more to do.
     * 
     * @return True if there is more work to do. Otherwise, returns false. 
     */
    public boolean hasMore() {
        
        return _delegate.hasMore();
        
    } // hasMore

    /**
     * Triggers the execution of a DefaultFromDirectoryCollector.
     * 
     * @return The result of the directory delegate for this portion of the
     * DefaultFromDirectoryCollector.
     */
    public boolean execute() 
                throws CADPDMException, UserCancelException, UserPauseException {

        OperationCollection c = getOperationCollection();
        // The collection is held weakly and may already be gone; then nothing is done.
        if( c == null) {
            return false;
        }

        Collection newElements = new ArrayList();
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();

        c.setNewElementCollection( this, newElements);
        boolean result = false;

        try{
            if ( _useMonitor) {
                result = _delegate.executeWithMonitor();
            } else {
                result = _delegate.execute();
            }
        }catch ( UserCancelException e) {
            // On cancel, only this portion's additions are removed before rethrowing.
            c.removeAll( newElements, null);
            throw e;
        }catch ( UserPauseException e) {
            sm.getSynchronizationHandler().resolveUnmappedTypes(_unmapped, c);
            _unmapped.clear();
            
            // On pause, completion runs unconditionally, even if the delegate reported no result.
            completeCollection(newElements);
            
            throw e;
        }finally {
            // Always detaches the new-element list so later additions are not recorded into it.
            c.setNewElementCollection( this, null);
        }

        sm.getSynchronizationHandler().resolveUnmappedTypes(_unmapped, c);
        _unmapped.clear();
        
        // Without a pause, completion runs only when the delegate reported a result.
        completeCollection(newElements, result);
        
        return result;

    } // execute

    /**
     * Method called by an executing monitor when the DefaultFromDirectoryCollector
     * is being executed as a monitored operation.  The delegate is then run
     * with the monitor.
     * 
     * @return The result of the directory delegate for this portion of the
     * DefaultFromDirectoryCollector.
     */
    public boolean executeWithMonitor()
                throws CADPDMException, UserCancelException, UserPauseException {

        _useMonitor = true;

        return execute();        

    } // executeWithMonitor

    /**
     * Method called to get the OperationCollection count limit.  This method 
     * is only used by clients that want to limit the number of CAD files
     * obtained in one shot.
     */
    public int getLimit() {
        
        return _delegate.getLimit();
        
    } // getLimit

    public void setLimit( int limit) {
        
        _delegate.setLimit( limit);
        
    } // setLimit

    protected OperationCollection getOperationCollection() {
        
        return (OperationCollection) _c.get();
        
    } // getOperationCollection

    /**
     * Completes the collection only when the delegate reported a result.
     */
    protected void completeCollection(Collection newElements, boolean result) 
                throws CADPDMException, UserCancelException {
        
        if ( result) {            
            completeCollection( newElements);
        }
        
    } // completeCollection

    protected void completeCollection(Collection newElements) 
                throws CADPDMException, UserCancelException {

        OperationCollection c = getOperationCollection();
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
        
        Collection elements = collectModelsToFindIdentities(newElements);
        findIdentityAndUpdateModels(elements);
        
        // Registry entries for the directory are purged after the identities are found and models
        // updated.
        sm.getRegistry().purgeRegistry( _directory);
        
    } // completeCollection
    
    protected void findIdentityAndUpdateModels(Collection elements)
                throws UserCancelException, CADPDMException {
        
        findIdentityOfModels(elements);
        
        updateModelInformation(elements);        
        
    } // findIdentityAndUpdateModels
    
    protected void findIdentityOfModels(Collection newElements)
                throws UserCancelException, CADPDMException {
        
        OperationCollection c = getOperationCollection();
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();

        // Finds identifiers for the whole collection, not just the given elements.
        sh.findPDMIdentifiers( getOperationCollection());
            
    } // findIdentityOfModels
    
    protected Collection collectModelsToFindIdentities(Collection newElements)
                throws CADPDMException {
        
        return newElements;
        
    } // collectModelsToFindIdentities
    
    protected void updateModelInformation(Collection newElements) 
                throws CADPDMException, UserCancelException 
    {
        OperationCollection c = getOperationCollection();
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();

        // In SWIM mode with an auto-refresh operation, the operand default is left unchanged.
        if ( !sm.isSwim() || !sm.getOperationType().isAutoRefresh()) {
            sh.setOperandDefault( _operandFilter, c, newElements);
        }
        
    } // updateModelInformation
    
} // DefaultFromDirectoryCollector
