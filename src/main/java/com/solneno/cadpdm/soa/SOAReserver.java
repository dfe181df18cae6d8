package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.ReservationService;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ImanReservation;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.client.model.strong.WorkspaceObject;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SOAReserver
{

    // Instance Members
    private Accumulator _reserveAccumulator = null;
    private Accumulator _checkInAccumulator = null;
    private Accumulator _cancelAccumulator = null;
    private OperationCollection _collection = null;
    private Collection _elements = null;

    /**
     * Default constructor.
     */
    public SOAReserver()
    {
        this( null, null );
    }
    /**
     * Constructs an instance of <code>SOAReserver</code> that operates on the elements
     * of an <code>OperationCollection</code>.
     *
     * @param c the <code>OperationCollection</code>.
     */
    public SOAReserver( OperationCollection c )
    {
        this( c, null );
    }
    /**
     * Same as <code>SOAReserver(OperationCollection)</code>, but the given elements are
     * iterated instead of the elements of the collection.
     *
     * @param c the <code>OperationCollection</code>.
     * @param elements the <code>Collection</code> of operation elements to act on.
     */
    public SOAReserver( OperationCollection c, Collection elements )
    {
        _collection = c;
        _elements = elements;
    }
    /**
     * Determines if the <code>OperationElement</code> can be reserved. This implementation calls
     * <code>getReserveAccumulator().test(SOADatasetHelper.getExistingDataset(elem))</code> and
     * tests the BOM view revisions of the element.
     *
     * @param elem the <code>OperationElement</code>.
     * @return true if the element can be reserved.
     */
    public boolean canReserve( OperationElement elem )
        throws CADPDMException
    {
        Accumulator acc = getReserveAccumulator();
        acc.clear();
        boolean dsReserve;
        // Library feature parts outside bulk import are refused before any dataset is tested, so
        // the accumulator stays empty.
        if( !canCheckInLibraryFeaturePart( elem ) )
        return false;
            dsReserve = true;
            Dataset d = SOADatasetHelper.getExistingDataset( elem );
            if( d != null
                && !acc.test( d ) )
                dsReserve = false;

            ServiceManager sm = ServiceManagerHolder.get();

            Config cfg = sm.getConfig();       
            // This applies when DIC checkout is enabled for any operation other than CHECKIN, or
            // when checking in with owner-integration not ignored. In that case an element with no
            // dataset that is a BOM parent, or whose dataset is DirectModel, is not reserved.
            if( ( ((SOAConfig)cfg).getCheckoutEnableDIC() && sm.getOperationType() !=OperationType.CHECKIN) ||
            ( ( ServiceManagerHolder.get().getOperationType().isCheckIn() )  &&  !cfg.getCheckInOwnerIntegrationIgnore() )  ){
                if( d==null ){
                    if( SOABOMHelper.isBOMParent( elem ) )
                    dsReserve = false;
                }else if( SOAModelManagerHelper.reflectGetType(d).getName().equals("DirectModel"))
                    dsReserve = false;
            }
            
        if( testBVR( acc, elem, true )
            && dsReserve )
            return !acc.isEmpty();
        return false;
    }
    /**
     * Determines if the <code>OperationElement</code> can be checked in. This implementation calls
     * <code>getCheckInAccumulator().test(SOADatasetHelper.getExistingDataset(elem))</code> and
     * tests the BOM view revisions of the element.
     *
     * @param elem the <code>OperationElement</code>.
     * @return true if the element can be checked in.
     */
    public boolean canCheckIn( OperationElement elem )
        throws CADPDMException
    {
        Accumulator acc = getCheckInAccumulator();
        acc.clear();
        boolean dsCheckin;
        if( !canCheckInLibraryFeaturePart( elem ) )
        return false;
            dsCheckin = true;
            Dataset d = SOADatasetHelper.getExistingDataset( elem );
            // This overwrites the true set just above. The dataset checks below can only turn it
            // further to false.
            dsCheckin = canCheckInDisOwned( elem );   
            // With no dataset there is nothing for the accumulator to test. Modifiability of the
            // element stands in for that test.
            if( d == null  ){  
                if (   !SOADatasetHelper.canModify( elem ) )
                    dsCheckin = false;
            }
            else if( !acc.test( d ) )
                dsCheckin = false;

        if( testBVR( acc, elem, true )
            && dsCheckin )
            {
                // When all other checks pass, the final answer is just this PDMInfo flag.
                return (elem.getPDMInfo().isConfAssociatedToDifferentDocInTC())?true:false;
        }
        return false;
    }
    private boolean canCheckInLibraryFeaturePart( OperationElement elem )
    {
        boolean canCheckIn = true;
        
        ServiceManager sm = ServiceManagerHolder.get();
        CADOperationHandler cad = sm.getCADOperationHandler();
        // Library feature parts can only be checked in during bulk import
        boolean isBulkImport = sm.getOperationSubType().isBulkImport();
        if( cad.isLibraryFeaturePart( elem.getCADIdentifier() )
            && !isBulkImport )
            canCheckIn = false;
        
        return canCheckIn;

    }
    /**
     * Determines if the <code>OperationElement</code> can be canceled (i.e., un-reserved).
     * This implementation calls <code>getCancelAccumulator().test(SOADatasetHelper.getExistingDataset(elem))</code>
     * and tests the BOM view revisions of the element.
     *
     * @param elem the <code>OperationElement</code>.
     * @return true if the element can be canceled.
     */
    public boolean canCancel( OperationElement elem )
        throws CADPDMException
    {
        Accumulator acc = getCancelAccumulator();
        acc.clear();
        boolean cancelDS= true;
            Dataset d = SOADatasetHelper.getExistingDataset( elem );
            if( d != null &&  !acc.test( d ) )
                cancelDS= false;

            SOAConfig icfg = (SOAConfig)ServiceManagerHolder.get().getConfig();   
            // With DIC checkout enabled, a DirectModel dataset is never cancelled.
            if(d != null && icfg.getCheckoutEnableDIC() && SOAModelManagerHelper.reflectGetType(d).getName().equals("DirectModel"))
                cancelDS = false;
            ServiceManager sm = ServiceManagerHolder.get();
            Config cfg = ServiceManagerHolder.get().getConfig();
            // During a check-in that honours owner integration, an element without a dataset is
            // not cancelled.
            if( d== null && sm.getOperationType().isCheckIn() && !cfg.getCheckInOwnerIntegrationIgnore() ){             
                cancelDS = false;
            }

        // testCanModify is false here because cancelling does not require the item revision to be
        // modifiable.
        if( testBVR( acc, elem, false ) && cancelDS)
            return !acc.isEmpty();
        return false;
    }
    /**
     * Returns the accumulator to use to determine if an operation element can be reserved.
     * It is created on first use.
     *
     * @return the reserve accumulator.
     */
    public Accumulator getReserveAccumulator()
    {
        if( _reserveAccumulator == null )
            _reserveAccumulator = newReserveAccumulator();
        return _reserveAccumulator;
    }
    /**
     * Sets the reserve accumulator.
     *
     * @param acc the Accumulator to use.
     */
    public void setReserveAccumulator( Accumulator acc )
    {
        _reserveAccumulator = acc;
    }
    /**
     * Returns the accumulator to use to determine if an operation element can be checked-in.
     * It is created on first use.
     *
     * @return the check-in accumulator.
     */
    public Accumulator getCheckInAccumulator()
    {
        if( _checkInAccumulator == null )
            _checkInAccumulator = newCheckInAccumulator();
        return _checkInAccumulator;
    }
    /**
     * Sets the check-in accumulator.
     *
     * @param acc the Accumulator to use.
     */
    public void setCheckInAccumulator( Accumulator acc )
    {
        _checkInAccumulator = acc;
    }
    /**
     * Returns the accumulator to use to determine if an operation element can be canceled.
     * It is created on first use.
     *
     * @return the cancel accumulator.
     */
    public Accumulator getCancelAccumulator()
    {
        if( _cancelAccumulator == null )
            _cancelAccumulator  = newCancelAccumulator();
        return _cancelAccumulator;
    }
    /**
     * Sets the cancel accumulator.
     *
     * @param acc the Accumulator to use.
     */
    public void setCancelAccumulator( Accumulator acc )
    {
        _cancelAccumulator = acc;
    }
    /**
     * Constructs a new reserve <code>Accumulator</code> using the default rules:
     * <ul>
     * <li>Unreserved objects can be reserved if they are modifiable.</li>
     * <li>Objects reserved by the current user can be reserved.</li>
     * <li>Objects reserved by others cannot be reserved because this is an error.</li>
     * </ul>
     *
     * @return reserve <code>Accumulator</code>.
     */
    public static Accumulator newReserveAccumulator()
    {
        // The leading true means an unreserved object is added only if it can be modified.
        // Otherwise it is rejected.
        return new DefaultAccumulator( true,
            DefaultAccumulator.ADD,
            DefaultAccumulator.ADD,
            DefaultAccumulator.REJECT );
    }
    /**
     * Constructs a new check-in <code>Accumulator</code> using the default rules:
     * <ul>
     * <li>Unreserved objects are rejected.</li>
     * <li>Objects reserved by the current user can be checked in.</li>
     * <li>Objects reserved by others are rejected.</li>
     * </ul>
     *
     * @return check-in <code>Accumulator</code>.
     */
    public static Accumulator newCheckInAccumulator()
    {
        return new DefaultAccumulator(
            DefaultAccumulator.REJECT,
            DefaultAccumulator.ADD,
            DefaultAccumulator.REJECT );
    }
    /**
     * Constructs a new cancel reserve <code>Accumulator</code> using the default rules:
     * <ul>
     * <li>Unreserved objects are ignored.</li>
     * <li>Objects reserved by the current user can be cancelled.</li>
     * <li>Objects reserved by others are ignored.</li>
     * </ul>
     *
     * @return cancel reserve <code>Accumulator</code>.
     */
    public static Accumulator newCancelAccumulator()
    {
        return new DefaultAccumulator(
            DefaultAccumulator.IGNORE,
            DefaultAccumulator.ADD,
            DefaultAccumulator.IGNORE );
    }
    /**
     * Returns the operation collection.
     *
     * @return the <code>OperationCollection</code>.
     */
    public OperationCollection getOperationCollection()
    {
        return _collection;
    }
    /**
     * Returns an iterator to iterate the <code>OperationElement</code>s to reserve or check-in or cancel.
     *
     * @return <code>Iterator</code> of <code>OperationElement</code>s.
     */
    public Iterator getOperationElementIterator()
    {
        OperationCollection c = getOperationCollection();
        if( c == null )
            throw new ProgrammerException( "No OperationCollection" );

        Iterator result = null;
        if( _elements == null )
        {
            // Without explicit elements, the collection's iterator is wrapped. CheckOutCollections
            // use the reserve iterator and every other collection uses the operand iterator.
            result = c.getIterator();
            if( c instanceof CheckOutCollection )
                result = IteratorHelper.newReserveIterator( result );
            else
                result = IteratorHelper.newOperandIterator( result );
        }
        else
            result = _elements.iterator();
        return result;
    }
    /**
     * For each OperationElement, sets the <code>SOAInfo</code> attributes of <code>datasetChangeID</code>
     * and <code>datasetReason</code> based upon the dataset's existing reservation by the current user.
     *
     * @param useOldRevision if true and the PDMInfo defines an old ItemRevision, the old ItemRevision is used instead of the latest ItemRevision.
     */
    public void cacheChangeIDAndReason( boolean useOldRevision )
        throws CADPDMException
    {
        Iterator iter = getOperationElementIterator();
        while( iter.hasNext() )
        {
            OperationElement elem = (OperationElement)iter.next();
            SOAInfo info = (SOAInfo)elem.getPDMInfo();
            Dataset d = null;

            // The old revision is tried first only when requested and when an old revision ID and
            // item revision exist. In every other case the element's current dataset is used.
            if( useOldRevision )
            {
                String oldRevID = info.getOldItemRevision();
                if( oldRevID != null )
                {
                    Item item = SOAItemHelper.getExistingItem( elem );
                    ItemRevision oldRev = SOAItemHelper.getExistingItemRev( item, oldRevID );
                    if( oldRev != null )
                    {
                        String name = SOADatasetHelper.getName( elem );
                        String type = SOADatasetHelper.getDatasetTypeString( elem );
                        d = SOADatasetHelper.getExistingDataset( SOADatasetHelper.getDatasets( oldRev ), name, type );
                    }
                }
            }
            // Fall back to the element's existing dataset if none was found in the old revision.
            if( d == null )
                d = SOADatasetHelper.getExistingDataset( elem );

            if( d != null )
            {
                ImanReservation r = SOADatasetHelper.getReservation( d );
                // Change ID and reason are copied only from a reservation held by the current
                // user. Datasets reserved by others, or unreserved, leave the SOAInfo values
                // unchanged.
                if( r != null
                    && SOADatasetHelper.isReservedByUser( r ) )
                {
                    String changeID = SOADatasetHelper.getCheckOutChangeID( r );
                    String reason = SOADatasetHelper.getCheckOutReason( r );
                    info.setDatasetChangeID( changeID );
                    info.setDatasetReason( reason );
                }
            }
        }
    }
    /**
     * Loops through the elements and reserves each dataset that can be reserved.
     * The completed collection receives CADIdentifiers for datasets that were successfully reserved.
     * Use this collection to clear errors or determine if the reserver should go on.
     * <p>
     * Reserved items and datasets are grouped by reserve change ID + reserve reason
     * before reserving, and each group is reserved with one server call.
     *
     * @param completed the collection of completed reserved datasets as CADIdentifiers.
     * @return true if at least one dataset was reserved.
     */
    public boolean reserve( Collection completed )
        throws CADPDMException
    {
        LogHolder.entering( "SOAReserver.reserve" );
	    LogHolder.log(Log.INFO, "PERF: SOA Call starts - reserve(Collection completed)");
        // Accumulate the datasets to reserve
        Map dataMap = new HashMap();
        Iterator elemIter = getOperationElementIterator();
        while( elemIter.hasNext() )
        {
            OperationElement elem = (OperationElement)elemIter.next();
            if( canReserve( elem ) )
            {
                LogHolder.debug( "Can reserve ", elem );
                Accumulator acc = getReserveAccumulator();
                ReserveData data = getReserveData( elem, dataMap );
                // Objects are committed into the group for this element's change ID and reason.
                // Each group then goes to the server in its own checkout call.
                acc.commit( data.objects, data.objectMap, elem );
            }
        }

        // Reserve the datasets
        boolean result = false;
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        ReservationService rs = ssm.getReservationService();
        // Use the reservation property policy for the server calls
		SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
		// The reservation policy is switched back to the default only on the normal exit path. An
		// exception from checkout or handleResponse leaves the reservation policy active.
		ppm.setReservationPropertyPolicy();
		
        Iterator dataIter = dataMap.values().iterator();
        while( dataIter.hasNext() )
        {
            ReserveData data = (ReserveData)dataIter.next();
            // Removed datasets that are owned by someone else.
            removeRemotelyOwnedObjects( data.objects, data.objectMap, completed );
            // Groups emptied by the removal above are skipped, so no server call is made with an
            // empty array.
            if( data.objects.isEmpty() )
                continue;

            ModelObject[] objects = new ModelObject[data.objects.size()];
            data.objects.toArray( objects );
            ServiceData sd = rs.checkout( objects, data.reason, data.changeID );

            // result is true if any group updated at least one object.
            if( handleResponse( data.objects, data.objectMap, sd, completed ) )
                result = true;
        }
		ppm.setDefaultPropertyPolicy();
        LogHolder.exiting( "SOAReserver.reserve" );
		LogHolder.log(Log.INFO, "PERF: SOA Call ends - reserve(Collection completed)");
        return result;
    }
    /**
     * Loops through the elements and checks-in each dataset that can be checked in.
     * The completed collection receives CADIdentifiers for datasets that were successfully checked in.
     * Use this collection to clear errors or determine if the reserver should go on.
     * <p>
     * Checking in datasets does not use change IDs, so there isn't any reason to sort them into maps.
     *
     * @param completed the collection of completed checked-in datasets as CADIdentifiers.
     * @return true if at least one dataset was checked in.
     */
    public boolean checkIn( Collection completed )
        throws CADPDMException
    {

        LogHolder.entering( "SOAReserver.checkIn" );
		LogHolder.log(Log.INFO, "PERF: SOA Call starts - checkIn(Collection completed");
        // Accumulate the datasets to check-in
        Collection objects = new ArrayList();
        Map objectMap = new HashMap();
        Iterator elemIter = getOperationElementIterator();
        while( elemIter.hasNext() )
        {
            OperationElement elem = (OperationElement)elemIter.next();
            if( canCheckIn( elem ) )
            {
                LogHolder.debug( "Can check-in ", elem );
                Accumulator acc = getCheckInAccumulator();
                acc.commit( objects, objectMap, elem );
            }
        }

        // Abort if there is nothing to check-in
        removeRemotelyOwnedObjects( objects, objectMap, completed );
        if( ObjectUtil.isEmpty( objects ) )
        {
            LogHolder.exiting( "SOAReserver.checkIn" );
            return false;
        }

        // Check in the datasets
        cacheChangeIDAndReason( false );
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        ReservationService rs = ssm.getReservationService();
        ModelObject[] objectArray = new ModelObject[objects.size()];
        objects.toArray( objectArray );

        // Use the reservation property policy for the check-in call
        SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
        ppm.setReservationPropertyPolicy();
        
        ServiceData sd = rs.checkin( objectArray );

        ppm.setDefaultPropertyPolicy();
        boolean result = handleResponse( objects, objectMap, sd, completed );  
      
        LogHolder.exiting( "SOAReserver.checkIn" );
		LogHolder.log(Log.INFO, "PERF: SOA Call ends - checkIn(Collection completed)");
        return result;
    }
    /**
     * Loops through the elements and cancels reservations on each dataset or item that can be canceled.
     * The completed collection receives CADIdentifiers for datasets that were successfully canceled.
     * Use this collection to clear errors or determine if the reserver should go on.
     * <p>
     * Datasets have their checkout canceled; other objects are checked in.
     * The registry is updated for the completed elements.
     *
     * @param completed the collection of completed canceled datasets as CADIdentifiers.
     * @return true if at least one dataset was canceled.
     */
    public boolean cancel( Collection completed )
        throws CADPDMException
    {
        LogHolder.entering( "SOAReserver.cancel" );
		LogHolder.log(Log.INFO, "PERF: SOA Call starts - cancel(Collection completed)");
        // Accumulate the datasets and items to un-reserve
        Collection objects = new ArrayList();
        // Cancel results are first gathered in a private set. The registry update below then sees
        // only this call's results, whatever the caller passed.
        Collection completedCancel = new HashSet();
        Map objectMap = new HashMap();
        Iterator elemIter = getOperationElementIterator();
        while( elemIter.hasNext() )
        {
            OperationElement elem = (OperationElement)elemIter.next();
            if( canCancel( elem ) )
            {
                LogHolder.debug( "Can cancel reservation on ", elem );
                Accumulator acc = getCancelAccumulator();
                acc.commit( objects, objectMap, elem );
            }
        }

        removeRemotelyOwnedObjects( objects, objectMap, completedCancel );
        // Abort if there is nothing to cancel
        if( ObjectUtil.isEmpty( objects ) )
        {
            LogHolder.exiting( "SOAReserver.cancel" );
            return false;
        }

        Collection otherObjects = null;
        Iterator objIter = objects.iterator();
        while( objIter.hasNext() )
        {
            ModelObject obj = (ModelObject)objIter.next();
            // Non-dataset objects, such as items and BOM view revisions, are moved to a separate
            // list. They are checked in rather than having their checkout cancelled.
            if( !SOADatasetHelper.isDatasetType( obj ) )
            {
                if( otherObjects == null )
                    otherObjects = new ArrayList();
                otherObjects.add( obj );
                objIter.remove();
            }
        }

        // Cancel reservation
        boolean result = false;
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        ReservationService rs = ssm.getReservationService();

        // Use the reservation property policy for the server calls
		SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
		ppm.setReservationPropertyPolicy();
		
        if( !ObjectUtil.isEmpty( objects ) )
        {
            ModelObject[] objectArray = new ModelObject[objects.size()];
            objects.toArray( objectArray );
            // Datasets are cancelled first, then the other objects are checked in. These are two
            // separate server calls, and either one alone can set result.
            ServiceData sd = rs.cancelCheckout( objectArray );
            if( handleResponse( objects, objectMap, sd, completedCancel ) )
                result = true;
        }
        if( !ObjectUtil.isEmpty( otherObjects ) )
        {
            ModelObject[] objectArray = new ModelObject[otherObjects.size()];
            otherObjects.toArray( objectArray );
            ServiceData sd = rs.checkin( objectArray );
            if( handleResponse( otherObjects, objectMap, sd, completedCancel ) )
                result = true;
        }

		ppm.setDefaultPropertyPolicy();
		
        //If the caller wants see the completed operation collection
        if( completed != null )
            completed.addAll( completedCancel );

        // Update registry for completed operation elements.
        SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper( false, false );
        // The registry is updated even when neither server call updated anything. completedCancel
        // may then hold only the removed remotely owned objects.
        regUpdator.updateRegistry( getOperationCollection(), completedCancel );

        LogHolder.exiting( "SOAReserver.cancel" );
        LogHolder.log(Log.INFO, "PERF: SOA Call ends - cancel(Collection completed)");
        return result;
    }
    /**
     * Returns the ReserveData map value for the element's change ID and reason,
     * creating and storing it if it doesn't exist yet.
     *
     * @param elem the OperationElement.
     * @param map the Map from which the data will come.
     * @return the ReserveData for the element.
     */
    private ReserveData getReserveData( OperationElement elem, Map map )
    {
        String changeID, reason;
        // A SOACheckOutCollection supplies one change ID and reason for every element. Otherwise
        // each element's cached dataset values are used.
        if( _collection instanceof SOACheckOutCollection )
        {
            SOACheckOutCollection c = (SOACheckOutCollection)_collection;
            changeID = c.getChangeID();
            reason = c.getReason();
        }
        else
        {
            SOAInfo info = (SOAInfo)elem.getPDMInfo();
            changeID = info.getDatasetChangeID();
            reason = info.getDatasetReason();
        }
        // Null and empty values are treated alike, so both fall into the same group.
        if( ObjectUtil.isEmpty( changeID ) )
            changeID = "";
        if( ObjectUtil.isEmpty( reason ) )
            reason = "";

        // For example, change ID "C1" and reason "fix" give the key "C1|fix". A change ID or
        // reason containing "|" could collide with another pair and merge two groups.
        String key = changeID + "|" + reason;
        ReserveData result = (ReserveData)map.get( key );
        if( result == null )
        {
            result = new ReserveData( changeID, reason );
            map.put( key, result );
        }
        return result;
    }
    /**
     * Handles the <code>ServiceData</code> response from the server.
     * The CADIdentifiers of elements whose objects were updated are added to the
     * completed collection; those whose objects were not updated are removed from it.
     *
     * @param objects the <code>ModelObject</code>s passed in to the server method.
     * @param objectMap the map from ModelObject to OperationElement.
     * @param sd the ServiceData from the server method.
     * @param completed the object to fill with CADIdentifiers of datasets completed OK.
     * @return true if any object was updated.
     */
    private boolean handleResponse( Collection objects, Map objectMap, ServiceData sd, Collection completed )
        throws CADPDMException
    {
        if( completed != null )
        {
            // Determine which updated objects succeeded
            Set updatedObjects = new HashSet();
            // Every updated object is recorded first. Failures are then removed below, so an
            // element counts as completed only if none of its sent objects failed.
            int n = sd.sizeOfUpdatedObjects();
            for( int i = 0; i < n; i++ )
            {
                ModelObject obj = sd.getUpdatedObject( i );
                updatedObjects.add( obj );
                OperationElement elem = (OperationElement)objectMap.get( obj );
                if( elem != null )
                    completed.add( elem.getCADIdentifier() );
            }

            // Remove objects that failed
            Iterator objIter = objects.iterator();
            while( objIter.hasNext() )
            {
                ModelObject obj = (ModelObject)objIter.next();
                if( !updatedObjects.contains( obj ) )
                {
                    OperationElement elem = (OperationElement)objectMap.get( obj );
                    if( elem != null )
                        completed.remove( elem.getCADIdentifier() );
                }
            }
        }
        // Report any service errors
        SOAExceptionHelper.handleServiceError( sd );
        return sd.sizeOfUpdatedObjects() > 0;
    }
    /**
     * Tests the BOM view revisions of the element's item revision with the accumulator.
     * If the element is reserved by the current user and a BOM view revision is not
     * reserved by anyone, the BOM view revision is checked out.
     *
     * @param acc the <code>Accumulator</code> with which to test.
     * @param elem the <code>OperationElement</code> which will be tested.
     * @param testCanModify if true, the item revision of the element must be modifiable when there is no BOM view revision.
     * @return true if the item can be used.
     */
    private boolean testBVR( Accumulator acc, OperationElement elem, boolean testCanModify )
        throws CADPDMException
    {
        // There isn't a bom view revision if there isn't an existing item revision.
        ItemRevision r = SOAItemHelper.getExistingItemRev( elem );
        // With no existing item revision there is nothing to test, so the element passes.
        if( r != null )
        {
            // Gets the existing or assumed view type, test (and add) if exists.
            CADType t = elem.getCADIdentifier().getCADType();
            SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
            String[] views = tm.getParentViewTypes( t );
            for( int i = 0; i < views.length; i++ )
            {
                PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision( r, views[i] );
                if(bvr!=null)
                {
                    // When the element is reserved by the current user, an unreserved BOM view
                    // revision is checked out here, during what is otherwise a test. The checkout
                    // uses an empty reason and change ID, and this side effect happens even from
                    // canCancel and canCheckIn.
                    if(SOADatasetHelper.isReservedByUser(elem))
                    {
                      //reserved by me
                        ImanReservation res = null;
                        try
                        {
                            res = (ImanReservation)bvr.get_reservation();
                        }
                        catch(NotLoadedException e)
                        {
                            // An unloaded reservation property leaves res null, and the view
                            // revision is then treated as reserved by no one.
                            LogHolder.log(Log.INFO, e.toString());
                        }           
                        
                        //the structure revision isn't checked out yet.
                        if(!SOADatasetHelper.isReservedByAnyone(res))
                        {
                            //checkout
                            ReservationService rs = SOAServiceManagerHolder.get().getReservationService();
                            ModelObject[] objects = new ModelObject[1];
                            objects[0] = bvr;
                            rs.checkout(objects, "", "");
                            
                        }
                    }
                    // The view revision goes through the same accumulator as the dataset. It is
                    // committed with the element's other objects.
                    if( !acc.test( bvr ) )
                        return false;
                }
                else if( testCanModify )
                {
                    // Associate case, there is no BOM.
                    // So test whether it can be modified to add to the collection for check out.
                    if( !SOADatasetHelper.canModify( r ) )
                        return false;
                }
            }
        }
        return true;
    }
    /**
     * Removes <code>ModelObject</code>s from the collection
     * that cannot be unreserved by the current user.
     *
     * @param objects the collection of objects.
     * @param objectMap the map from ModelObject to OperationElement.
     * @param completed the collection to add CADIdentifiers to for removed objects.
     * @return true if objects were removed.
     */
    private static boolean removeRemotelyOwnedObjects( Collection objects, Map objectMap, Collection completed )
        throws CADPDMException
    {
        if( ObjectUtil.isEmpty( objects ) )
            return false;
        boolean result = false;
        Iterator iter = objects.iterator();
        while( iter.hasNext() )
        {
            ModelObject obj = (ModelObject)iter.next();
            // A removed object is still added to completed. Callers treat objects they cannot
            // unreserve as done rather than as failed.
            if( !SOADatasetHelper.canUnreserve( obj ) )
            {
                iter.remove();
                result = true;
                if( completed != null )
                {
                    OperationElement elem = (OperationElement)objectMap.get( obj );
                    if( elem != null )
                        completed.add( elem.getCADIdentifier() );
                }
            }
        }
        return result;
    }
    	
	public boolean canCheckInDisOwned( OperationElement elem )
        throws CADPDMException
	{
		boolean dsCheckin = true;

		Dataset d = SOADatasetHelper.getExistingDataset( elem );

		Config icfg = ServiceManagerHolder.get().getConfig();
		// Without a dataset, an item revision that has no native CAD datasets
		// is treated as modeled from JT and is not checked in.
		if ( d == null && !icfg.getCheckInOwnerIntegrationIgnore())
		{
			ItemRevision ir = SOAItemHelper.getExistingItemRev(elem);
			
			if ( ir != null )
			{
				String[] nativeCadTypesWithoutDic = ServiceManagerHolder
						.get().getTypeMap()
						.toNativePDMTypeExcludeDicStringArray();
				
				Dataset[] ds = SOADatasetHelper.getExistingDatasets(
						ir, nativeCadTypesWithoutDic);

				// An item revision with no native non-DIC datasets is marked as modeled from JT
				// and refused.
				if ((ds == null) || (ds.length == 0))
				{
					dsCheckin = false;
                    elem.setModelFromJT(true);
				}

			}
			

	        Item it = SOAItemHelper.getExistingItem(elem);
						
			// A missing item or item revision refuses check-in only if the element was already
			// flagged as modeled from JT. The flag is then set again.
			if ( (ir == null || it == null) && elem.isModelFromJT())
			{
				dsCheckin = false;
				elem.setModelFromJT(true);
			}
		}

		return dsCheckin;
	}
    
    // Inner Classes
    /**
     * An object for a value in a map.
     */
    private static class ReserveData
    {
        public String changeID = "";
        public String reason = "";
        public Collection objects = new ArrayList();
        public Map objectMap = new HashMap();

        public ReserveData( String changeID, String reason )
        {
            this.changeID = changeID;
            this.reason = reason;
        }
    }
    /**
     * This interface can be used to validate that operation
     * arguments can be sent to the appropriate Teamcenter method.
     */
    public interface Accumulator
    {
        boolean test( ModelObject object )
            throws CADPDMException;
        /**
         * add controls whether an ADD result is stored. Rejection happens whatever its value.
         */
        boolean test( ModelObject object, boolean add )
            throws CADPDMException;
        void add( ModelObject object );
        void commit( Collection objects, Map objectMap, Object mapValue );
        void reject();
        boolean isRejected();
        void clear();
        List getList();
        boolean isEmpty();
    }
    /**
     * This is the default <code>Accumulator</code> implementation.
     */
    public static class DefaultAccumulator implements Accumulator
    {
        public static final int IGNORE = 0;
        public static final int ADD = 1;
        public static final int REJECT = 2;

        /**
         * When true, an unreserved object that cannot be modified is rejected regardless of
         * _unreservedAction.
         */
        private boolean _unreservedMustBeModifiable = false;
        private int _unreservedAction = IGNORE;
        private int _reservedByUserAction = IGNORE;
        private int _reservedByOtherAction = IGNORE;
        private List _list = new ArrayList();
        private boolean _rejected = false;

        /**
         * Constructs an Accumulator which does not require unreserved objects to be modifiable.
         *
         * @param unreservedAction the action (IGNORE, ADD or REJECT) to perform on unreserved objects.
         * @param reservedByUserAction the action (IGNORE, ADD or REJECT) to perform on reserved by current user objects.
         * @param reservedByOtherAction the action (IGNORE, ADD or REJECT) to perform on reserved by other user objects.
         */
        public DefaultAccumulator( int unreservedAction, int reservedByUserAction, int reservedByOtherAction )
        {
            this( false, unreservedAction, reservedByUserAction, reservedByOtherAction );
        }
        /**
         * @param unreservedMustBeModifiable if true then unreserved objects must also be modifiable, thus overriding the unreservedAction.
         * @param unreservedAction the action (IGNORE, ADD or REJECT) to perform on unreserved objects.
         * @param reservedByUserAction the action (IGNORE, ADD or REJECT) to perform on reserved by current user objects.
         * @param reservedByOtherAction the action (IGNORE, ADD or REJECT) to perform on reserved by other user objects.
         */
        public DefaultAccumulator( boolean unreservedMustBeModifiable, int unreservedAction, int reservedByUserAction, int reservedByOtherAction )
        {
            // An unknown action fails at construction instead of being silently ignored in test().
            validateAction( unreservedAction );
            validateAction( reservedByUserAction );
            validateAction( reservedByOtherAction );
            _unreservedMustBeModifiable = unreservedMustBeModifiable;
            _unreservedAction = unreservedAction;
            _reservedByUserAction = reservedByUserAction;
            _reservedByOtherAction = reservedByOtherAction;
        }
        private void validateAction( int action )
        {
            switch( action )
            {
                case IGNORE:
                case ADD:
                case REJECT:
                    break;
                default:
                    throw new ProgrammerException( "Unrecognized action: " + action );
            }
        }
        /**
         * Tests the <code>ModelObject</code> to determine what to do with it in this accumulator,
         * adding it if its action is ADD.
         *
         * @return false if the object or the accumulator was rejected.
         */
        public boolean test( ModelObject object )
            throws CADPDMException
        {
            return test( object, true );
        }
        /**
         * Tests the <code>ModelObject</code> to determine what to do with it in this accumulator,
         * based upon whether it is reserved and by whom.
         *
         * @param object the ModelObject to test.
         * @param add if true, an object whose action is ADD is added to the list.
         * @return false if the object or the accumulator was rejected.
         */
        public boolean test( ModelObject object, boolean add )
            throws CADPDMException
        {
            if( _rejected )
                return false;

            // Starts at REJECT so that any branch not reassigning the action rejects. The only
            // such branch is an unreserved object that must be modifiable but is not.
            int action = REJECT;
            ImanReservation r = SOADatasetHelper.getReservation( object );
            if( !SOADatasetHelper.isReservedByAnyone( r ) )
            {
                if( _unreservedMustBeModifiable )
                {
                    // This cast assumes every object tested with _unreservedMustBeModifiable set
                    // is a WorkspaceObject. A ModelObject of another type would fail here with a
                    // ClassCastException.
                    if( SOADatasetHelper.canModify( (WorkspaceObject)object ) )
                        action = _unreservedAction;
                    else
                        action = REJECT;
                }
                else
                    action = _unreservedAction;
            }
            else if( SOADatasetHelper.isReservedByUser( r ) )
                action = _reservedByUserAction;
            else
                action = _reservedByOtherAction;

            boolean result = true;
            // IGNORE falls through the switch with result still true. An ignored object is neither
            // added nor counted as a failure.
            switch( action )
            {
                case ADD:
                    if( add )
                        add( object );
                    break;
                case REJECT:
                    reject();
                    result = false;
                    break;
            }
            return result;
        }
        /**
         * Adds the <code>ModelObject</code> to the accumulator unless it is rejected.
         * No tests are performed.
         */
        public void add( ModelObject object )
        {
            if( _rejected )
                return;
            _list.add( object );
        }
        /**
         * Adds the accumulated objects into the output collection, and maps each
         * object to mapValue in the receiving map.
         * The accumulator is then cleared.
         */
        public void commit( Collection objects, Map objectMap, Object mapValue )
        {
            // When both objects and objectMap are null, nothing is copied. The list is still
            // cleared below, so the accumulated objects are discarded.
            if( objects != null
                || objectMap != null )
            {
                List newObjects = getList();
                int n = newObjects.size();
                ServiceManagerHolder.get();

                for( int i = 0; i < n; i++ )
                {
                    ModelObject obj = (ModelObject)newObjects.get( i );
                    // The contains check keeps an object shared by several elements from being
                    // sent to the server twice. It is a linear scan, so committing n objects into
                    // a large collection costs O(n·size).
                    if( objects != null
                        && !objects.contains( obj ) )
                        objects.add( obj );
                    // A later element that shares an object overwrites the mapping. The object's
                    // CADIdentifier is then reported for the last element committed.
                    if( objectMap != null
                        && mapValue != null )
                        objectMap.put( obj, mapValue );
                }
            }
            // The accumulator is always emptied after commit. The same instance can then be reused
            // for the next element without stale objects.
            clear();
        }
        /**
         * Sets the rejected flag.
         */
        public void reject()
        {
            // reject() calls clear(), and clear() resets _rejected to false. The flag therefore
            // never stays set after reject(), so isRejected() reads false right after a rejection.
            // test() reports a rejection only through its own false return value.
            _rejected = true;
            clear();
        }
        /**
         * Returns true if the accumulator is rejected.
         */
        public boolean isRejected()
        {
            return _rejected;
        }
        /**
         * Clears the list leaving all flags intact,
         * except for the reject flag which gets cleared.
         */
        public void clear()
        {
            // This also wipes the rejected flag. Every caller that clears before testing an
            // element therefore starts from a fresh, unrejected state. A REJECT for one element
            // never carries over to the next.
            _rejected = false;
            _list.clear();
        }
        /**
         * Returns the list.
         */
        public List getList()
        {
            return _list;
        }
        /**
         * Returns true if the list is empty.
         */
        public boolean isEmpty()
        {
            return _list.isEmpty();
        }
    }
}
