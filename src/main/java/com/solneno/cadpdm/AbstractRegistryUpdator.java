package com.solneno.cadpdm;

import com.solneno.util.ThreeState;

/**
 * Template for writing a model's PDM state into the registry; subclasses supply the PDM-specific
 * reads and writes, and updateRegistry fixes their order.
 */
public abstract class AbstractRegistryUpdator
{
    protected boolean _needRefresh = false;
    protected boolean _isOperationCanceled = false;
    protected Registry _registry = null;
    protected ServiceManager _sm = null;

    /**
     * Check-out and later-version fields are scratch values filled by
     * readCheckOutAndLaterVersionState and then copied into the registry by
     * setCheckOutAndLaterVersion.
     */
    protected boolean _checkOutByOther = false;
    protected boolean _isCheckoutAllowed = false;
    protected String _checkedOutBy = "";
    protected boolean _isCheckedOut = false;
    protected ThreeState _laterVer = ThreeState.UNKNOWN;
    /**
     * Stays null unless a subclass sets it, so setReleaseStatus would store null as the display
     * value.
     */
    protected String _releasedStatusDisplayValue = null;

    /**
    * Basic constructor that sets up so all the initialization information
    * needed by any and all subclasses.
    */
    public AbstractRegistryUpdator( boolean requireRefresh, boolean canceled )
    {
        _needRefresh = requireRefresh;
        _isOperationCanceled = canceled;
        // Registry and service manager are captured once here; registerNonMaster fetches the
        // registry again instead of using this field.
        _sm = ServiceManagerHolder.get();
        _registry = _sm.getRegistry();
    }

    /**
    * Wrapper to update registry.  This function processes all the type
    * and checks to determine if we can update the registry for the model.
    *
    * After this function is executed, the relevent data is in the registry
    * for the model ready to be used by PDM.
    *
    *
    * <p/>
    * @param elem the OperationElement (model) to be tested.
    * @throws CADPDMException validating model against PDM information
    */
    public void updateRegistry( OperationElement elem ) throws CADPDMException
    {
        boolean registered = false;

        //Nothing to do without an element, without PDMInfo, or if the model is known not to be in PDM.
        if ( elem == null )
            return ;

        PDMInfo pdm = elem.getPDMInfo();

        // A null PDMInfo or an isInPDM of FALSE ends the update; UNKNOWN still goes on.
        if ( ( pdm == null ) || ( pdm.isInPDM().isFalse() ) )
            return;

        //Get  registration information for non master document
        registered = registerNonMaster( elem );

        //See if register cannot be completed, if not, this operation is not processed.
        if ( !( registered ) && _isOperationCanceled )
            return ;

        //Bail if the registry cannot be written to.
        if ( _registry == null )
            return;

        boolean doProcessing = false;

        // Toolbox models take a separate test, which may register them as a side effect; the type
        // match ignores case.
        if ( elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase( "sldtbx" ) )
        {
            doProcessing = isUpdateNeededForToolboxAndRegisterToolbox( elem );
        }
        else
        {
            doProcessing = isUpdateNeeded( elem );
        }

        if ( doProcessing )
        {
        	// general data values
        	setDisplayName( elem );
            // The subclass read fills the check-out fields here, so any later step that relies on
            // them must stay after this call.
            setCheckOutAndLaterVersion( elem );
            setReleaseStatus( elem );
            // Uses getItemRevInRegistry, so it must see the revision as the registry held it
            // before setItemRev below rewrites it.
            setLatestItemRev( elem );
            
            // data values for other smaller fields
            setItemName( elem );
            setGroup( elem );
            setOwner( elem );

            // The item revision and the hookup flag are written only in this mode.
            if ( _sm.isSwim() )
            {
                setItemRev( elem );
                // A model registered in this call was marked incomplete by registerNonMaster, and
                // it stays so; only models registered earlier get marked complete here.
                if ( !registered && !_registry.isModelHookupComplete( elem ) )
                    _registry.setIsModelHookupComplete( elem, true );
            }
        }
    }

    /**
     * Set the part number into the registry, and PDMReferenceStamp if it is
     * required for the subclass.
     *
     * @param elem model to set Part Number for
     */
    protected abstract void setItemName( OperationElement elem );
    
    /**
     * Set the PDM Sandbox Owner value into the registry and Model Access.
     *
     * @param elem model to set value for.
     */
    protected abstract void setOwner( OperationElement elem );
    
    /**
     * Set the PDM group value into the registry and the Model
     * access properties.
     *
     * @param elem model to set value for
     */
    protected abstract void setGroup( OperationElement elem );

    /**
     * Test for processing to see if we need to return and whether or not
     * an empty element should be registered with the ref id.  Typically this is only
     * used for toolbox parts.
     * <p/>
     * @param elem The model currently the target of this operation
     * @return return true if the registry should be updated, false otherwise
     */
    protected boolean isUpdateNeededForToolboxAndRegisterToolbox( OperationElement elem )
    {
        boolean result = false;

        // Any other CAD type always yields false.
        if ( elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase( "sldtbx" ) )
        {
            //Grab what the registry tells us.
            if ( ( _registry.getCADReferenceStamp( elem ) != null ) && ( _registry.getPDMIdentifier( elem ) != null ) )
                result = true;
            else if ( elem.getPDMInfo() != null && elem.getPDMInfo().isInPDM().isTrue() )
            {
                result = true;
                // Registers an empty entry when PDM reports the model as present but the registry
                // knows nothing about it.
                _registry.register( elem );
            }
        }

        return result;
    }

    /**
     * Decides whether a model already has enough registry data to be worth updating.
     */
    protected boolean isUpdateNeeded( OperationElement elem )
    {
        boolean result = false;

        //get the opration collection for current element
        OperationCollection c = elem.getOperationCollection();

        //check if model is not the master
        if ( !( elem.isMaster() ) )
        {
            //using parent as reference instead; only the first master relation is considered
            OperationElement pElem = null;
            CADRelation[] pRels = elem.getMasterRelations();
            // With no master relation pElem stays null, and a non-master then never needs an
            // update.
            if ( pRels.length > 0 )
            {
                CADRelation pRel = pRels[ 0 ];
                CADIdentifier id = pRel.getChild();
                // The first master relation's child identifier is looked up in the same operation
                // collection; a missing entry yields null.
                pElem = c.get( id );
            }

            //Check if registration is complete in both parent model and child model's registry
            if ( ( pElem != null ) && ( _registry.getCADReferenceStamp( pElem ) != null ) && ( _registry.getPDMIdentifier( elem ) != null ) )
                result = true;
        }
        else
        {
            // check if a reference stamp exists and the model is assigned a pdm identifier
            if ( ( ( _registry.getCADReferenceStamp( elem ) != null ) || ( _registry.getPDMReferenceStamp( elem, false ) != null ) )
                    && ( _registry.getPDMIdentifier( elem ) != null ) )
                result = true;
        }

        return result;
    }

    /**
     * Set the release status into the registry
     *
     * @param elem The model currently the target of this operation.  The currently active model.
     * @throws CADPDMException validating model against PDM information
     */
    protected void setReleaseStatus( OperationElement elem ) throws CADPDMException
    {
        boolean releaseStatus = isReleased( elem );
        this._registry.setReleased( elem, releaseStatus );
        this._registry.setReleasedStatusDisplayValue( elem, this._releasedStatusDisplayValue );
    }

    /**
     * Checks if the released status for the model is true or false
     *
     * @param elem The model currently the target of this operation.  The currently active model.
     * @return true if model is released
     * @throws CADPDMException validating model against PDM information
     */
    protected abstract boolean isReleased( OperationElement elem ) throws CADPDMException;

    /**
     * Set the check out and later version data.
     *
     * @param elem model to set
     * @throws CADPDMException validating model against PDM information
     */
    protected void setCheckOutAndLaterVersion( OperationElement elem ) throws CADPDMException
    {
        readCheckOutAndLaterVersionState( elem ); //Updates the values above.
        this._registry.setIsCheckedOutByOther( elem, _checkOutByOther );
        this._registry.setIsCheckoutAllowed( elem, _isCheckoutAllowed );
        this._registry.setCheckedOutBy( elem, _checkedOutBy );

        // Update the CheckOut State:
        this._registry.setCheckedOut( elem, _isCheckedOut );

        this._registry.setLaterVer( elem, _laterVer );
    }

    /**
     * Read check out and later version data.
     *
     * @param elem model to set
     * @throws CADPDMException validating model against PDM information
     */
    protected abstract void readCheckOutAndLaterVersionState( OperationElement elem ) throws CADPDMException;

    /**
     * Update the latest item rev and later rev information into the registry
     *
     * @param elem model to set
     * @throws CADPDMException validating model against PDM information
     */
    protected void setLatestItemRev( OperationElement elem ) throws CADPDMException
    {
        //Update the latest item rev and laterRev information:
        //First get the revision from the registry and the actual latest version from PDM.
        String revStr = getItemRevInRegistry( elem );
        String latestRev = getLatesttemRev( elem );

        // If either revision is missing, later-revision is recorded as UNKNOWN rather than
        // guessed.
        if ( ( revStr != null ) && ( latestRev != null ) )
        {
            //Compare the two revision numbers. Based on the result, update the latest rev and laterRev into the registry
            if ( latestRev.equals( revStr ) )
            {//equel
                _registry.setLaterRev( elem, ThreeState.FALSE );
            }
            else
            {//not equal
                //always display the latest version if it is not the same as in the registry.
                _registry.setLaterRev( elem, ThreeState.TRUE );

                //Set latest revision in to PDMReferenceStamp.
                setLatestItemRevisionInPDMReferenceStamp( elem, latestRev );
            }
        }
        else
        {
            _registry.setLaterRev( elem, ThreeState.UNKNOWN );
        }
    }

    /**
     * Store the latest revision in the PDM reference stamp.
     *
     * @param elem      model to set
     * @param latestRev the latest revision to set
     */
    protected abstract void setLatestItemRevisionInPDMReferenceStamp( OperationElement elem, String latestRev );

    /**
     * Get the latest item revision from PDM
     */
    protected abstract String getLatesttemRev( OperationElement elem ) throws CADPDMException;

    /**
     * Update the item rev information into the registry
     *
     * @param elem model to set
     */
    protected void setItemRev( OperationElement elem )
    {
        this._registry.setRev( elem, getItemRevInRegistry( elem ) );
    }

    /**
     * Get the item revision field in the registry
     *
     * @param elem Model to get info for.
     * @return An object that holds the in rev field
     */
    protected abstract String getItemRevInRegistry( OperationElement elem );

    private void setDisplayName( OperationElement elem )
    {
    	//Get and store model display name in the registry
    	String displayName = elem.toPDMDisplayString(); 
    	this._registry.setModelDisplayName( elem, displayName );
	}

    /**
     * This will only set the pdm identifer data and RefStamp for the part if there is already data
     * for the master in the refids.
     * <p/>
     * This is only required for non-master parts.
     *
     * @param elem The model currently the target of this operation.  The currently active model.
     * @return boolean return true if the registration has been completed, false otherwise.
     */
    protected boolean registerNonMaster( OperationElement elem )
    {
        boolean result = false;
        // Reads the registry from the holder again rather than using the _registry field.
        Registry r = ServiceManagerHolder.get().getRegistry();
        OperationCollection c = elem.getOperationCollection();

        // Only non-masters with PDMInfo and no PDM identifier yet are candidates; this also
        // prevents registering the same model twice.
        if ( ( elem.getPDMInfo() != null ) && ( !( elem.isMaster() ) ) && ( r.getPDMIdentifier( elem ) == null ) )
        {
            //So this is a child part that doesn't know about it's pdm information.
            OperationElement master = c.getMaster( elem );  //Get the current master.

            // The master must have PDMInfo, a CAD reference stamp and a PDM identifier; a null
            // master from getMaster would throw here.
            if ( ( master.getPDMInfo() != null ) & ( r.getCADReferenceStamp( master ) != null ) && ( r.getPDMIdentifier( master ) != null ) )
            {
                // The master is registered, so register this non-master as well.
                r.register( elem );
                // Hookup is left incomplete so updateRegistry can tell this fresh registration
                // from one made earlier.
                r.setIsModelHookupComplete( elem, false );
                result = true;
            }
        }
        return result;
    }
}
