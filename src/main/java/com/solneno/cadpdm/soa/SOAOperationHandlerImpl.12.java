package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeInfoCollectionImpl;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADAttributeSyncCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.SaveActionFilterCondition;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.soa.gui.SOAItemIDHelper;
import com.solneno.util.Descriptor;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Teamcenter SOA operations on operation collections: drawing and item checks, registry cleanup,
 * attribute cache eviction, save actions, and key attribute filtering.
 */
public class SOAOperationHandlerImpl
    implements SOAOperationHandler
{
    /**
     * Cached attribute values of elements, keyed by CADIdentifier.
     */
    private static final HashMap _cadIDAttrValuesMap = new HashMap();

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#isDrwUnderSameItem(com
     * .solneno.cadpdm.OperationCollection)
     */
    @Override
    public boolean isDrwUnderSameItem( final OperationCollection c )
    {
        boolean result = false;

        // A collection of one element is accepted without looking at its type or dependencies.
        if( c.getSize() == 1 ) 
        {
            return true;
        } 
        else
        {
            Iterator iter = c.getIncludeDrawingsIterator( c );
            while( iter.hasNext() )
            {
                OperationElement elem = (OperationElement)iter.next();
                String cadType = elem.getCADIdentifier().getCADType().getString();
                if( cadType.equalsIgnoreCase("drw") 
                || cadType.equalsIgnoreCase("slddrw"))
                {

                    CADIdentifier[] cadIds = elem.getDependencies();
                    MultiFieldKeyID mfkID1 = ((SOAInfo)elem.getPDMInfo()).getMultiFieldKeyID();
                    String ir1 = ((SOAInfo)elem.getPDMInfo()).getItemRevision();
                    String ir2 = null;
                    MultiFieldKeyID mfkID2 = null;
                    for( int i=0; i<cadIds.length; i++ )
                    {
                        // Each dependency must be present in the collection, because its PDM info
                        // is read straight away.
                        OperationElement dependentCadIds = c.get( cadIds[i] );
                        SOAInfo info = (SOAInfo)dependentCadIds.getPDMInfo();
                        mfkID2 = info.getMultiFieldKeyID();
                        ir2 = info.getItemRevision();

                        // A dependency is skipped, not counted against the drawing, when either
                        // side lacks a key or a revision.
                        if( ObjectUtil.isEmpty( mfkID1 ) || ObjectUtil.isEmpty( ir1 )
                                || ObjectUtil.isEmpty( mfkID2 ) || ObjectUtil.isEmpty( ir2 ) )
                            continue;

                        // One dependency with a different item key or revision ends the whole
                        // check with false, even if earlier drawings matched.
                        if( mfkID1.equals( mfkID2 ) && ir1.equals( ir2 ) )
                        {
                            String dependentCadIdStr = cadIds[i].getCADType().toString();
                            if( dependentCadIdStr.equalsIgnoreCase("asm") ||
                                dependentCadIdStr.equalsIgnoreCase("sldasm") )
                            {
                                // An assembly under the same item counts only when it has no
                                // dependencies of its own; a part always counts.
                                if( dependentCadIds.getDependencies().length == 0 )
                                {
                                    result = true;
                                }
                            }
                            else if( dependentCadIdStr.equalsIgnoreCase("prt") ||
                                     dependentCadIdStr.equalsIgnoreCase("sldprt") )
                            {
                                result = true;
                            }
                        }
                        else
                        {
                            result = false;
                            return result;
                        }
                    }
                }
            }
        }
        // This stays false when no drawing was found or no matching part or leaf assembly was
        // seen.
        return result;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#hasMasterDependency
     * (com.solneno.cadpdm.OperationElement[])
     */
    @Override
    public boolean[] hasMasterDependency( final OperationElement[] elems )
            throws CADPDMException
    {

        int n = elems.length;

        boolean[] result = new boolean[n];

        List elemList = ObjectUtil.asList( elems );
        Dataset ds;

        Iterator iter = elemList.iterator();

        for( int i = 0; i < n; i++ )
        {

            ds = SOADatasetHelper.getExistingDataset( elems[i] );

            result[i] = false;

            if( ObjectUtil.isEmpty( ds ) )
            {
                continue;
            }

            if( SOARelationHelper.hasMasterDependency( ds ) )
            {
                result[i] = true;
            }
        }

        return result;
    }


    /*
     * (non-Javadoc)
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#addDrawingToNonMastersItemID
     * (com.solneno.cadpdm.OperationCollection, java.util.ArrayList,
     * com.solneno.cadpdm.gui.OperationCollectionModel)
     */
    @Override
    public void addDrawingToNonMastersItemID( final OperationCollection c,
                                              final ArrayList excludeDrwModels,
                                              OperationCollectionModel model )
    {

        // The log labels use a different method name than this one, so search the log by that
        // label.
        LogHolder.entering( "SOAOperationHandlerImpl.addDrawingToCfgItemID" );

        CADOperationHandler cadhandler = ServiceManagerHolder.get().getCADOperationHandler();

        Iterator elemIter = c.getIterator();
        OperationElement[] drwElems = null;
        OperationElement[] cfgElems = null;
        ArrayList<OperationElement> drwElemList = new ArrayList<OperationElement>();
        ArrayList<OperationElement> cfgElemList = new ArrayList<OperationElement>();
        try
        {
            while( elemIter.hasNext() )
            {
                OperationElement drwElem = (OperationElement)elemIter.next();
                CADIdentifier drwCadId = drwElem.getCADIdentifier();

                // If elem is a drawing and not in PDM
                if( cadhandler.isDrawing( drwElem ) && drwElem.getPDMInfo().isInPDM().isFalse() )
                {
                    // Only drawings not yet in PDM and having exactly one non-master configuration
                    // are candidates.
                    OperationElement cfgElem = getSingleCfgDependencyForDrawing( drwElem );

                    if( cfgElem != null )
                    {
                        boolean configInPDM = cfgElem.getPDMInfo().isInPDM().isTrue();

                        if( includeDrwForChangeID( excludeDrwModels, drwCadId ) )
                        {
                            // When the configuration is already in PDM, the drawing is renamed
                            // only if that revision holds no dataset of the drawing's type. This
                            // avoids a second drawing of the same type under one revision.
                            if( configInPDM )
                            {
                                ItemRevision rev = SOAItemHelper.getExistingItemRev( cfgElem );
                                String drwType = SOADatasetHelper.toDatasetTypes(
                                        new CADType[] { drwCadId.getCADType() }
                                    )[0];

                                ModelObject[] mo = SOADatasetHelper.getDatasets(
                                        rev,
                                        new String[] { drwType }
                                    );

                                // If the Drawing doesn't exist in the rev, rename it.
                                if( mo.length == 0 )
                                {
                                    drwElemList.add( drwElem );
                                    cfgElemList.add( cfgElem );
                                }
                            }
                            else
                            {
                                // When the configuration is not yet in PDM, there is nothing to
                                // collide with, so the drawing is always taken.
                                drwElemList.add( drwElem );
                                cfgElemList.add( cfgElem );
                            }
                        }
                    }
                }
            }

            // Both arrays are filled in the same order, so index i pairs a drawing with its
            // configuration.
            drwElems = new OperationElement[drwElemList.size()];
            cfgElems = new OperationElement[cfgElemList.size()];
            drwElems = (OperationElement[])drwElemList.toArray( drwElems );
            cfgElems = (OperationElement[])cfgElemList.toArray( cfgElems );

            SOAItemIDHelper helper = new SOAItemIDHelper();
            helper.changeItemForDrw( drwElems, cfgElems );

            if( model != null )
            {
                model.renameOperationElements( helper.getCADIdentifierMap() );
            }
        }
        catch( CADPDMException e )
        {
            // A failure is logged, not rethrown. Any rename that had not yet reached the model is
            // dropped, and the caller carries on.
            LogHolder.log( 3, e );
        }

        LogHolder.exiting( "SOAOperationHandlerImpl.addDrawingToCfgItemID" );
    }

    private boolean includeDrwForChangeID( final ArrayList excludeDrwModels , final CADIdentifier drwCadId )
    {
        boolean result = false;
        // A null or empty exclusion list lets every drawing through.
        if( ObjectUtil.isEmpty( excludeDrwModels ) ||
            !excludeDrwModels.contains( drwCadId ) )
        {
            result = true;
        }
        return result;
    }

    private OperationElement getSingleCfgDependencyForDrawing( OperationElement drwElem )
    {
        OperationElement cfgElem = null;
        OperationCollection oc = drwElem.getOperationCollection();
        CADRelation[] drwRels = drwElem.getRelations();
        // A Drawing will have one and only one configuration dependency.
        if( drwRels != null && drwRels.length == 1 )
        {
            CADIdentifier cadId = drwRels[0].getChild();
            OperationElement elem = oc.get( cadId );
            // Only a non-master child is taken as the configuration; a master child also yields
            // null.
            if( elem != null && !elem.isMaster() )
            {
                cfgElem = elem;
            }
        }
        return cfgElem;
    }
    
    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#cleanRegBeforeUpdate(com
     * .solneno.cadpdm.OperationCollection, java.util.Collection)
     */
    @Override
    public void cleanRegBeforeUpdate( final OperationCollection c,
            final Collection ids ) throws CADPDMException
    {

        ServiceManager sm = ServiceManagerHolder.get();
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        Registry r = sm.getRegistry();
        Iterator iter = c.getIterator();

        // With ids given, only those identifiers are visited. Identifiers not found in the
        // collection give null and are skipped.
        if( ids != null )
        {
            iter = ids.iterator();
        }

        while( iter.hasNext() )
        {
            OperationElement elem = null;
            if( ids != null )
            {
                elem = c.get( (CADIdentifier)iter.next() );
            }
            else
            {
                elem = (OperationElement)iter.next();
            }

            // Only master elements are checked, and only when the registry holds a PDM identifier
            // for them.
            if( elem != null && elem.isMaster() )
            {
                IManIdentifier pdmID = (IManIdentifier)r.getPDMIdentifier(
                        elem);
                if( pdmID != null )
                {
                    String regRev = pdmID.getItemRevision();
                    String curRev = SOAItemHelper.getExistingRevID(elem );
                    // The registry file is dropped when the registered revision differs from the
                    // current one, compared without case, so the update does not reuse stale data.
                    if( !curRev.equalsIgnoreCase( regRev ) )
                    {
                        r.removeRegistryFile( elem );
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#updatePDMInfoAttributes
     * (com.solneno.cadpdm.OperationCollection)
     */
    @Override
    public void updatePDMInfoAttributes( final OperationCollection c )
            throws UserCancelException, Exception
    {
        ServiceManager sm = ServiceManagerHolder.get();

        OperationMonitor om = sm.getOperationMonitor();
        om.update( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgUpdatePDMInfoProgress" );

        AttributeCopier ac = sm.getAttributeCopier();

        Collection<OperationElement> elemsToUpdateCadAttribute = new ArrayList();

        // Only operand elements are sent for the PDM-to-CAD attribute copy.
        for( Iterator it = IteratorHelper.newOperandIterator(c.getIterator());
              it.hasNext(); )
        {
            OperationElement elem = (OperationElement)it.next();
            elemsToUpdateCadAttribute.add(elem);
        }
        CADAttributeSyncCollection attributeSyncCollection=new CADAttributeSyncCollection (elemsToUpdateCadAttribute);
        ac.pdmInfoToCAD(attributeSyncCollection);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#clearColumnValuesForRefreshedElems
     * (com.solneno.cadpdm.OperationCollection)
     */
    @Override
    public boolean clearColumnValuesForRefreshedElems( final OperationCollection c )
        throws CADPDMException
    {
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        SOARefreshManager srm = ism.getSOARefreshManager();
        Set refreshedObjects = srm.getRefreshedObjects();

        boolean clearedCachedElem = false;

        // When either the refreshed set or the cache is empty, nothing is evicted and the
        // refreshed set is left as it is for the next call.
        if( !refreshedObjects.isEmpty() &&
            !_cadIDAttrValuesMap.isEmpty() )
        {
            Iterator iter = c.getIterator();
            while( iter.hasNext() )
            {
                OperationElement elem = (OperationElement)iter.next();

                Item item = null;
                ItemRevision itemRevision = null;
                Dataset dataset = null;
                CADType cadType = elem.getCADIdentifier().getCADType();

                if( IManFolderIdentifier.isFolder( cadType ) )
                {
                    if( cadType == IManFolderIdentifier.ITEM_TYPE )
                    {
                        item =
                            SOAItemHelper.getExistingItem( elem );
                    }
                    else if( cadType == IManFolderIdentifier.ITEM_REVISION_TYPE )
                    {
                        itemRevision =
                            SOAItemHelper.getExistingItemRev( elem );
                        item = SOAItemHelper.getExistingItem( elem );
                    }
                }
                else
                {
                    dataset =
                        SOADatasetHelper.getExistingDataset( elem );
                    itemRevision =
                        SOAItemHelper.getExistingItemRev( elem );
                    item = SOAItemHelper.getExistingItem( elem );
                }

                // An entry is evicted when the element's item, its revision or its dataset was
                // refreshed. For folder types the dataset stays null, and for an item folder the
                // revision does too, so only the objects that apply are tested.
                if( !( !refreshedObjects.contains( item ) &&
                       !refreshedObjects.contains( itemRevision ) &&
                       !refreshedObjects.contains( dataset ) ) )
                {
                    _cadIDAttrValuesMap.remove( elem.getCADIdentifier() );
                    clearedCachedElem = true;
                }
            }
            // The refreshed set is emptied after one pass. A later call, even with a different
            // collection, finds it empty and clears nothing until new objects are refreshed.
            refreshedObjects.clear();
        }

        return clearedCachedElem;
    }

    private AttributeValueCollection getCopyFromOriginalAttrValues(
            final OperationElement elem,
            final AttributeValueCollection avc ) throws CADPDMException
    {
        AttributeValueCollection values = null;
        AttributeInfoCollection attrInfos = null;

        ServiceManager sm = ServiceManagerHolder.get();
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        SOAPropertyDescriptorManager ppm =
            ssm.getSOAPropertyDescriptorManager();

        String itemType = SOAItemHelper.getItemTypeString( elem );
        String dsType = SOADatasetHelper.getDatasetTypeString( elem );

        PropertyDescriptorHelper pdh = new PropertyDescriptorHelper( elem );

        attrInfos = pdh.getCopyFromOriginalDescriptorProperties( itemType, dsType);
        // Values come from two sources, the descriptor's copy-from-original properties and the
        // non-descriptor ones. The collection is created only once a value is found.
        if( attrInfos != null )
        {

            AttributeValue attrValue = null;
            AttributeInfo attrInfo = null;
            Iterator iter = attrInfos.getIterator();
            while( iter.hasNext() )
            {
                attrInfo = (AttributeInfo)iter.next();
                attrValue = avc.getByPDMName( attrInfo.getPDMName() );
                if( attrValue != null )
                {
                    if( values == null )
                    {
                        values = sm.newAttributeValueCollection();
                    }
                    values.add( attrValue );
                }
            }
        }
        // Add non-descriptor Copy-from-Original properties to the values
        attrInfos = getNonDescAttributesWithCopyFromOriginalTrue(elem);
        if( attrInfos != null )
        {
            AttributeValue attrValue = null;
            AttributeInfo attrInfo = null;
            Iterator iter = attrInfos.getIterator();
            while( iter.hasNext() )
            {
                attrInfo = (AttributeInfo)iter.next();
                attrValue = avc.getByPDMName( attrInfo.getPDMName() );
                if( attrValue != null )
                {
                    if( values == null )
                    {
                        values = sm.newAttributeValueCollection();
                    }
                    values.add( attrValue );
                }
            }
        }
        // Null, not an empty collection, when neither source matched any value in avc. A name
        // found in both sources is added twice.
        return values;
    }

    @Override
    public void setSaveAction( final OperationCollection coll,
                               final Collection elems )
        throws CADPDMException
    {

        SOASaveActionManager saveActionMgr = SOAServiceManagerHolder.get()
                                                                    .getSOASaveActionManager();

        Iterator iter = null;

        // A null elems means every element of the collection gets a save action.
        if( elems == null )
        {
            iter = coll.getIterator();
        }
        else
        {
            iter = elems.iterator();
        }

        while( iter.hasNext() )
        {
            OperationElement elem = (OperationElement)iter.next();
            saveActionMgr.setSaveActionOnElem( elem );

            // The key is revalidated after each save action is set, since the descriptor it
            // depends on may have changed.
            SOAItemIDHelper sih = new SOAItemIDHelper();
            sih.revalidateMfkForDescriptorChange( elem );
        }

        // Missing elements are always handled, whatever subset was passed in elems.
        iter = coll.getIteratorMissing();
        while( iter.hasNext() )
        {
            saveActionMgr.setSaveActionOnMissingElem( (OperationElement)iter.next() );
        }

    }

    @Override
    public boolean isValidSaveActionState( OperationElement elem )
    {
        SOASaveActionManager saveActionMgr = SOAServiceManagerHolder.get().
            getSOASaveActionManager();

        return saveActionMgr.isValidSaveActionState( elem );

    }

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#getSaveActionFilter(com
     * .solneno.cadpdm.OperationElement)
     */
    @Override
    public SaveActionFilterCondition getSaveActionFilter( OperationElement elem )
    {
        SOASaveActionFilterManager saveActFilterMgr = SOAServiceManagerHolder.get().
            getSOASaveActionFilterManager();

        // The element must be a CheckInElement; getDescriptor checks this before calling.
        SaveAsInfo saveAsInfo = ( (CheckInElement)elem ).getSaveAsInfo();
        return saveActFilterMgr.getFilter( saveAsInfo.getActionState() );
    }

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#getDescriptor(com.solneno
     * .cadpdm.OperationElement)
     */
    @Override
    public Descriptor getDescriptor( OperationElement elem )
    {

        // CREATE is returned for null, non-check-in elements, or when no filter matches the action
        // state.
        Descriptor result = Descriptor.CREATE;

        if( elem != null && elem instanceof CheckInElement )
        {

            SaveActionFilterCondition actionfilter = getSaveActionFilter( elem );
            if( actionfilter != null )
            {
                result = actionfilter.getDescriptor();
            }

        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#isMultiFieldKeyIDUnique
     * (com.solneno.cadpdm.OperationElement)
     */
    @Override
    public boolean isMultiFieldKeyIDUnique( OperationElement elem )
    {
        boolean result = true;

        SOAInfo info = (SOAInfo)elem.getPDMInfo();
        // A key is checked for uniqueness only when it exists and no component item is linked;
        // otherwise the element counts as unique.
        if( info.getMultiFieldKeyID() != null
                && info.getIMANComponentItem() == null )
        {
            if( info.getMultiFieldKeyID().isUniqueInPDM() != PDMOperationHandler.ItemValidationStatus.UNIQUEITEM )
            {
                result = false;
            }
        }
        return result;

    }
    
    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#validateIsMultiFieldKeyIDUnique
     * (com.solneno.cadpdm.OperationElement)
     */
    @Override
    public PDMOperationHandler.ItemValidationStatus validateIsMultiFieldKeyIDUnique( OperationElement elem )
    {
        PDMOperationHandler.ItemValidationStatus itemValidationStatus = PDMOperationHandler.ItemValidationStatus.UNIQUEITEM;

        SOAInfo info = (SOAInfo)elem.getPDMInfo();
        if( info.getMultiFieldKeyID() != null
                && info.getIMANComponentItem() == null )
        {
            if( info.getMultiFieldKeyID().isUniqueInPDM() != PDMOperationHandler.ItemValidationStatus.UNIQUEITEM )
            {
                // The actual non-unique status is returned so the caller can tell the cases apart.
                itemValidationStatus = info.getMultiFieldKeyID().isUniqueInPDM();
            }
        }
        return itemValidationStatus;

    }

    /**
     * The method filters and returns the attributes on the PDMInfo based on
     * whether the attribute is part of the MFK and whether property is part of
     * MFK.
     * @param attrInfos
     * @param elem
     * @param getMFK - true returns only the MFK PDM Attributes. Returns only the NonMFK otherwise.
     * @param getPdmInfoMFK - true returns all MFK properties found on PDMInfo. Return only the single
     *                        attribute MFK property otherwise 
     * @return AttributeInfoCollection
     */
    @Override
    public AttributeInfoCollection filterMFKAttributes(
            final AttributeInfoCollection attrInfos,
            final OperationElement elem,
            boolean getMFK,
            boolean getPdmInfoMFK)
    {
        AttributeInfoCollection result = null;

        AttributeInfoCollection mfkInfoColl = new AttributeInfoCollectionImpl();
        AttributeInfoCollection nonMfkInfoColl = new AttributeInfoCollectionImpl();

        // Filter MFK and NonMFK Attributes
        Iterator iter = attrInfos.getIterator();
        while( iter.hasNext() )
        {
            AttributeInfo attrInfo = (AttributeInfo)iter.next();
            SOAAttributeName pdmName = (SOAAttributeName)attrInfo.getPDMName();

            // Item type attributes are dropped from both the key and the non-key results.
            if( pdmName.getPDMInfoField() != SOAAttributeName.ITEM_TYPE )
            {
                if( SOAAttributeHelper.isMFKAttribute( elem, pdmName ) )
                {
                    mfkInfoColl.add( attrInfo );
                }
                else
                {
                    nonMfkInfoColl.add( attrInfo );
                }
            }
        }

        // With getMFK false, getPdmInfoMFK has no effect.
        if( getMFK )
        {
            result = mfkInfoColl;

            // Filter Prop MFK Attributes if necessary
            if(! getPdmInfoMFK )
            {
                result = filterMFKPDMInfoAttributes(mfkInfoColl);
            }
        }
        else
        {
            result = nonMfkInfoColl;
        }

        return result;
    }

    /**
     * The method filters and returns the attributes that are not PDMInfo fields.
     * @param attrInfos
     * @return AttributeInfoCollection
     */
    private AttributeInfoCollection filterMFKPDMInfoAttributes(
            final AttributeInfoCollection attrInfos )
    {
        AttributeInfoCollection mfkInfoColl = new AttributeInfoCollectionImpl();

        // Filter MFK Attributes
        Iterator iter = attrInfos.getIterator();
        while( iter.hasNext() )
        {
            AttributeInfo attrInfo = (AttributeInfo)iter.next();
            SOAAttributeName pdmName = (SOAAttributeName)attrInfo.getPDMName();
            // Only key attributes that are not PDM info fields are kept.
            if ( ! pdmName.isPDMInfoField() )
            {
                mfkInfoColl.add( attrInfo );
            }
        }

        return mfkInfoColl;
    }

    /**
     * Returns whether the passed MFK attribute has an empty or null string
     * value.
     * 
     * @param elem
     * @param pdmName
     * @return true if the element has an MFK and the MFK property's value is
     *         empty. False is returned otherwise.
     * @throws CADPDMException
     */
    public boolean isMultiFieldKeyPropertyEmpty(
            final OperationElement elem,
            final SOAAttributeName pdmName ) throws CADPDMException
    {
        boolean result = false;

        MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID( elem );
        // Without a key on the element, the property is reported as not empty.
        if( mfkID != null )
        {
            String strValue = mfkID.getPropertyValue( pdmName.getPropertyName() );

            // Both null and empty strings count as empty.
            if( ObjectUtil.isEmpty( strValue ) )
            {
                result = true;
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#addNonMasters(com.
     * solneno .cadpdm.OperationCollection, java.util.Collection,
     * boolean)
     */
    @Override
    public InterruptibleOperation addNonMasters( final OperationCollection c,
                                                 final Collection elements,
                                                 final boolean recurse )
        throws CADPDMException
    {

        // The collector is returned unstarted, so the caller decides when to run or interrupt it.
        SOAElementCollector ec = new SOAElementCollector( c );
        return new SOANonMasterCollector( elements, ec, recurse );

    }
    
    /*
     * (non-Javadoc)
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#getNonMFKPropDescriptorAttrValueCollection(AttributeValueCollection,OperationElement)
     */
    @Override
    public void getNonMFKPropDescriptorAttrValueCollection( AttributeValueCollection coll, OperationElement elem )
            throws CADPDMException
    {
        // An empty collection is passed over without building the helper or looking up types.
        if (coll.getSize()> 0){
            AttributeValueCollection result = ServiceManagerHolder.get().newAttributeValueCollection();
           
            SOAServiceManagerHolder.get();

            PropertyDescriptorHelper pdh = new PropertyDescriptorHelper( elem );
            String itemType = SOAItemHelper.getItemTypeString( elem );
            String dsType = SOADatasetHelper.getDatasetTypeString( elem );
        
            Iterator iter = coll.getIterator();
            while( iter.hasNext() )
            {
                AttributeValue attrValue = (AttributeValue)iter.next();
                SOAAttributeName pdmName = (SOAAttributeName)attrValue.getPDMName();
            
                // A value is kept only if it has a property description, no default-value field,
                // and is not part of the key.
                if ( (pdh.getPropertyDescription( pdmName, itemType, dsType ) != null) &&
                        (!pdmName.hasDefaultValueField()) &&
                        (!SOAAttributeHelper.isMFKAttribute( elem, pdmName)) ){
                    result.add(attrValue);
                }
            }
            coll = result;
        }
    }
    
    /**
     * @param attrColl
     *            - Collection of PDMInfo the User Cmd has wrote to. (May be a
     *            single/sub collection of the General Information Collection)
     * @param elem
     *            - Operation elem to apply the attributes to.
     * @throws CADPDMException
     */
    @Override
    public void updateMFKPropsAndPDMInfoForUserExits( final AttributeValueCollection attrColl,
                                                      final OperationElement elem )
                throws CADPDMException
    {
        SOAInfo soaInfo = (SOAInfo)elem.getPDMInfo();
        MultiFieldKeyID mfkID = soaInfo.getMultiFieldKeyID();
        // The element must carry a key; its property names drive the updates below.
        String[] propNames = mfkID.getPropertyNames();

        // Update MFK properties
        for( int i = 0; i < propNames.length; i++ )
        {
            String propName = propNames[i];
            // Key properties are looked up in attrColl under an "Item." prefix.
            SOAAttributeName pdmName = new SOAAttributeName( "Item." +
                                                      propName );

            // Item ID and item type are never rewritten from user exits; other key properties are
            // updated only when attrColl holds them.
            if( ( pdmName.getPDMInfoField() != SOAAttributeName.ITEM_ID ) &&
                ( pdmName.getPDMInfoField() != SOAAttributeName.ITEM_TYPE ) &&
                ( attrColl.containsPDMName( pdmName ) ) )
            {
                AttributeValue value = attrColl.getByPDMName(pdmName);
                // A null value is stored as a null property value, not as a string.
                String propValue = ( value.getValue() != null )
                                    ? value.getValue().toString() : null ;
                mfkID.setPropertyValues( propName, propValue );
                soaInfo.setAttribute( value );
            }
        }

        // Set PDMInfo properties found on the Attr Collection
        SOAAttributeName pdmName = new SOAAttributeName( SOAAttributeName.ITEM_NAME.toString() );
        // Name and description are set here only when they are not key attributes, since key
        // attributes were handled above.
        if( !SOAAttributeHelper.isMFKAttribute( elem, pdmName ) &&
            ( attrColl.containsPDMName( pdmName ) ) )
        {
            soaInfo.setAttribute( attrColl.getByPDMName(pdmName) );
        }

        pdmName = new SOAAttributeName( SOAAttributeName.ITEM_DESC.toString() );
        if( !SOAAttributeHelper.isMFKAttribute( elem, pdmName ) &&
            ( attrColl.containsPDMName( pdmName ) ) )
        {
            soaInfo.setAttribute( attrColl.getByPDMName(pdmName) );
        }

        pdmName = new SOAAttributeName( SOAAttributeName.ITEM_REVISION_DESC.toString() );
        // Revision and dataset descriptions are not key properties, so they are copied whenever
        // present.
        if( attrColl.containsPDMName( pdmName ) )
        {
            soaInfo.setAttribute( attrColl.getByPDMName(pdmName) );
        }

        pdmName = new SOAAttributeName( SOAAttributeName.DATASET_DESC.toString() );
        if( attrColl.containsPDMName( pdmName ) )
        {
            soaInfo.setAttribute( attrColl.getByPDMName(pdmName) );
        }

    }

}
