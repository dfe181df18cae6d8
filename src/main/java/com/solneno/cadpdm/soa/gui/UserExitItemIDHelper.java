package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckInCollectionBuilder;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationCollectionBuilder;
import com.solneno.cadpdm.OperationCollectionReader;
import com.solneno.cadpdm.OperationCollectionWriter;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.SaveItemIdUserExitInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReflectMethodUtil;
import com.solneno.util.StringUtil;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the saveNew, saveReplace, saveInit and saveItemId user exits by reflection and applies the
 * item IDs, revision IDs and properties they return. The collection must be set with
 * initOperationCollection before any exit is run.
 */
public class UserExitItemIDHelper
{
    private OperationCollection _collection = null;

    private static final String NEW_ITEMID_XML_FILE_NAME = "txd_save_new.xml";

    private static final String REPLACE_ITEMID_XML_FILE_NAME = "txd_save_replace.xml";

    private static final String SAVE_INIT_XML_FILE_NAME = "txd_save_init.xml";

    private static final String SAVE_ITEMID_XML_FILE_NAME = "txd_save_itemid.xml";

    private static final String USEREXIT_CLASS_NAME = "com.solneno.cadpdm.soa.SOACheckInValidator.UserExitsClassName";

    //TC_xml_begin This String value should not be internationalized.
    // TC_xml_end
    private static final String MSG_DO_REPLACE_ITEM_ID = "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.msgDoReplaceItemID";

    /** Response that is returned from executing user exit methods */
    private UserExitResponse _response = null;

    /**
     * Container for object that contains all information that can be exchanged
     * between implementation of save Item id and Add-In application.
     */
    private SaveItemIdUserExitInfo _saveItemIdUserExitInfo = null;

    /**
     * Empty Constructor for the class.
     */
    public UserExitItemIDHelper()
    {
        // Without save item id information, isSaveItemIdUserExitEnabled always returns false.
        this( null );
    }

    /**
     * Constructor for the class.that contains all information that can be
     * exchanged between implementation of save Item id and Add-In application.
     *
     * @param saveItemIdUserExitInfo - Container for object that contains all
     *            information that can be exchanged between implementation of
     *            save Item id and Add-In application.
     */
    public UserExitItemIDHelper( SaveItemIdUserExitInfo saveItemIdUserExitInfo )
    {
        _saveItemIdUserExitInfo = saveItemIdUserExitInfo;
    }

    /**
     * Method that is responsible for initializing the OperationCollection
     *
     * @param c - OperationCollection to be initialized.
     */
    public void initOperationCollection( OperationCollection c )
    {
        _collection = c;
    }

    /**
     * Gets the OperationCollection.
     *
     * @return OperationCollection
     */
    protected OperationCollection getOperationCollection()
    {
        return _collection;
    }

    /**
     * Gets whether the given user exit method is implemented.
     *
     * @param methodName - the name of the user exit method
     */
    protected boolean isUserExitImplemented( String methodName )
    {
        boolean result = false;

        ServiceManager sm = ServiceManagerHolder.get();
        String className = sm.getResourceBundle()
                             .getString( USEREXIT_CLASS_NAME );

        // The user exit class name comes from the resource bundle, and the method must take a
        // single String, the path of the XML file written for it.
        result = ReflectMethodUtil.isMethodImplemented( className, methodName,
            String.class );
        return result;
    }

    /**
     * Generates the New Item and Revision Ids for the List of CheckInElements
     *
     * @param method -the user exit method implemented by the third party.
     *
     * @param needNewId-List of CheckinElements
     *
     * @return the List of NewItemId and Revision Id to be assigned to the
     *         CheckInElements
     *
     */
    public List generateNewItemAndRevIDs( Method method, List needNewId )
        throws Exception
    {
        LogHolder.entering( "UserExitItemIDhelper.generateNewItemAndRevIDs" );
        // Assumes the collection set through initOperationCollection is a CheckInCollection; any
        // other type fails this cast.
        CheckInCollection coll = (CheckInCollection)getOperationCollection();
        // Build XML
        OperationCollectionBuilder xmlBuilder = new CheckInCollectionBuilder(
            (ArrayList)needNewId );
        OperationCollectionWriter xmlWriter = new OperationCollectionWriter(
            coll );
        String fileName = null;
        // The exit is chosen by matching the method signature text, so the order of these checks
        // decides which branch wins if a name contains more than one key. A method matching none
        // leaves fileName null and the builder without an action.
        if( method.toString()
                  .contains( "saveNew" ) )
        {
            fileName = NEW_ITEMID_XML_FILE_NAME;
            xmlBuilder.setAction( "new" );
        }
        else if( method.toString()
                       .contains( "saveReplace" ) )
        {
            fileName = REPLACE_ITEMID_XML_FILE_NAME;
            xmlBuilder.setAction( "replace" );
        }
        else if( method.toString()
                       .contains( "saveInit" ) )
        {
            fileName = SAVE_INIT_XML_FILE_NAME;
            xmlBuilder.setAction( "init" );
        }
        else if( method.toString()
                       .contains( "saveItemId" ) )
        {
            fileName = SAVE_ITEMID_XML_FILE_NAME;
            xmlBuilder.setAction( "item id" );
            ( (CheckInCollectionBuilder)xmlBuilder ).setSaveItemIdUserExitInfo( _saveItemIdUserExitInfo );
        }

        String outPutFileName = xmlWriter.writeCollectionInfoToXML( xmlBuilder,
            fileName );

        // Now that the xml file has been created, invoke the methods
        if( method.toString()
                  .contains( "saveReplace" ) )
        {

            //TC_xml_begin This String value should not be internationalized.
            // TC_xml_end
            LogHolder.log( Log.USEREXIT_DEBUG,
                "Invoking the user exit method saveReplace() for generating new Item Ids." );
        }
        else if( method.toString()
                       .contains( "saveNew" ) )
        {

            //TC_xml_begin This String value should not be internationalized.
            // TC_xml_end
            LogHolder.log( Log.USEREXIT_DEBUG,
                "Invoking the user exit method saveNew() for generating new Item Ids." );
        }
        else if( method.toString()
                       .contains( "saveInit" ) )
        {

            //TC_xml_begin This String value should not be internationalized.
            // TC_xml_end
            LogHolder.log( Log.USEREXIT_DEBUG,
                "Invoking the user exit method saveInit() for generating new Item Ids." );
        }
        // Called as a static method with no target object; the exit returns the path of the XML
        // file it wrote, which is read back through the same builder so the action matches.
        String fileToRead = (String)ReflectMethodUtil.executeMethod( null,
            method, outPutFileName );

        // Read the XML
        OperationCollectionReader xmlReader = new OperationCollectionReader();
        List newItemIDInfos = xmlReader.readInputXMLFile( xmlBuilder,
            fileToRead );

        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        File file = fileSanitizer.newFile( outPutFileName );

        // The request file is deleted only after the reply has been read. If the exit or the
        // reader throws, the file is left on disk.
        if( ( file != null ) && file.exists() )
        {
            file.delete();
        }
        LogHolder.exiting( "UserExitItemIDhelper.generateNewItemAndRevIDs" );
        return newItemIDInfos;
    }

    /**
     * Executes the user exit methods for saveNew, saveReplace and saveItemId
     * user exit methods.
     *
     * @param String methodName-Name of the user exit method
     * @param cpt- Parent Component to any dialogs.
     * @return UserExitResponse -response containing information about the
     *         operation Collection elements
     */
    public UserExitResponse executeUserExit( Component cpt, String methodName,
                                             List elemList )
    {
        LogHolder.entering( "UserExitItemIDhelper.executeUserExit" );
        List newItemIDInfos = null;
        ServiceManager sm = ServiceManagerHolder.get();
        Method method = null;
        String className = sm.getResourceBundle()
                             .getString( USEREXIT_CLASS_NAME );
        try
        {
            // saveInit is not handled here; it goes through executeSaveInit, so a saveInit name
            // leaves method null and the previous response is returned.
            if( methodName.toString()
                          .contains( "saveNew" ) )
            {
                method = ReflectMethodUtil.getMethod( className, "saveNew",
                    String.class );
            }
            else if( methodName.toString()
                               .contains( "saveReplace" ) )
            {
                method = ReflectMethodUtil.getMethod( className, "saveReplace",
                    String.class );
            }
            else if( methodName.toString()
                               .contains( "saveItemId" ) )
            {
                method = ReflectMethodUtil.getMethod( className, "saveItemId",
                    String.class );
            }

            if( method != null )
            {
                newItemIDInfos = generateNewItemAndRevIDs( method, elemList );
            }
        }
        catch( Exception e )
        {
            LogHolder.log( Log.DEBUG,
                "Error Generating the Property Values from UserExit", e );
        }
        // On failure or an empty reply, the response kept from an earlier call is returned, which
        // is null if no call has succeeded yet.
        if( ObjectUtil.isEmpty( newItemIDInfos ) )
        {
            return _response;
        }

        // open the busy dialog so that it looks like we are doing something
        OperationMonitor om = sm.getOperationMonitor();
        om.enable( cpt );
        // A total of -1 starts the monitor with no known length. The monitor is started but not
        // stopped here.
        om.start( MSG_DO_REPLACE_ITEM_ID, -1 );

        // Find the Operation Elements, get their existing ID and Rev ID and
        // assign new IDs and Rev Ids
        LogHolder.exiting( "UserExitItemIDhelper.executeUserExit" );
        return buildResponseForUserExit( newItemIDInfos, elemList );
    }

    /**
     * Executes the user exit methods for saveInit
     *
     * @param String methodName-Name of the user exit method
     * @param skipModels- elements to be left out.
     * @return UserExitResponse -response containing information about the
     *         operation Collection elements
     */
    public UserExitResponse executeSaveInit( String methodName,
                                             ArrayList skipModels )
    {
        List newItemIDInfos = null;
        ServiceManager sm = ServiceManagerHolder.get();
        Method method = null;
        String className = sm.getResourceBundle()
                             .getString( USEREXIT_CLASS_NAME );
        HashMap propValues = new HashMap();
        HashMap oldMFKValues = new HashMap();

        CheckInCollection coll = (CheckInCollection)getOperationCollection();
        LogHolder.beginPerfSum();

        // Any other method name skips the exit, so the previous response is returned.
        if( methodName.toString()
                      .contains( "saveInit" ) )
        {
            method = ReflectMethodUtil.getMethod( className, "saveInit",
                String.class );
            try
            {
                // A null element list tells the builder to write the whole collection, not a
                // selection.
                newItemIDInfos = generateNewItemAndRevIDs( method, null );
            }
            catch( Exception e )
            {
                LogHolder.log( Log.DEBUG,
                    "Error generating the Property Values from UserExit", e );
            }
        }
        if( ObjectUtil.isEmpty( newItemIDInfos ) )
        {
            return _response;
        }
        int n = newItemIDInfos.size();
        // Sized for every reply entry. Entries whose element is unknown or skipped leave trailing
        // null slots, which the later steps check for.
        OperationElement[] elems = new OperationElement[n];
        String[] newIDs = new String[n];
        String[] newRevIDs = new String[n];
        Iterator newIDIter = newItemIDInfos.iterator();
        int count = -1;
        try
        {
            while( newIDIter.hasNext() )
            {
                CheckInCollectionBuilder.CheckInElementResponse idInfo = (CheckInCollectionBuilder.CheckInElementResponse)newIDIter.next();
                OperationElement elem = coll.get( idInfo.getCADID() );
                if( ( elem != null )
                    && ( ( skipModels == null ) || !skipModels.contains( elem ) ) )
                {
                    String newItemID = idInfo.getNewItemID();
                    // count and i advance only for accepted entries, so index i lines up across
                    // elems, newIDs and newRevIDs.
                    count++;
                    elems[count] = elem;
                    newIDs[count] = newItemID;
                    String modelName = null;
                    SOAItemIDHelper helper = null;
                    if( sm.getOperationSubType()
                          .isSaveAsSelected()
                        || sm.getOperationSubType()
                             .isClone() )
                    {
                        helper = new SOADelayedRenameItemIDHelper( false, true,
                            true );
                        if( sm.getOperationSubType()
                              .isClone() )
                        {
                            ( (SOADelayedRenameItemIDHelper)helper ).setChangeSelection( false );
                        }
                    }
                    else
                    {
                        helper = new SOAItemIDHelper();
                    }
                    SOAConfig icfg = (SOAConfig)sm.getConfig();
                    Approval canRenameModel = icfg.getIManAutoRenameModel();
                    // A model name from the exit takes precedence. Otherwise the new item ID
                    // becomes the model name unless the auto-rename setting is Never.
                    if( !ObjectUtil.isEmpty( idInfo.getNewModelName() ) )
                    {
                        modelName = idInfo.getNewModelName();
                    }
                    else if( !canRenameModel.isNever() )
                    {
                        modelName = newItemID;
                    }
                    if( !ObjectUtil.isEmpty( modelName ) )
                    {
                        if( !sm.getOperationType()
                               .isRegisterNew() )
                        {
                            // The model is renamed only if the name really changes, ignoring case.
                            // For register-new, only the dataset name is set instead.
                            if( !modelName.equalsIgnoreCase( elem.getCADIdentifier()
                                                                 .getCADName() ) )
                            {
                                helper.canchangeModelNameSilently( true );
                                helper.updateModelName( elem, modelName );
                            }
                        }
                        else
                        {
                            SOAInfo info = (SOAInfo)elem.getPDMInfo();
                            info.setDatasetName( modelName );
                        }
                    }

                    // End Item Id should be Operation Collection element properties for both PDM and CAD
                    SOAAttributeName itmRevAttrName = new SOAAttributeName(
                        SOAAttributeName.ITEM_REVISION_ID.getString() );
                    AttributeValueCollection attrColl = idInfo.getAttributeValueCollection();
                    PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
                    SOAInfo info = (SOAInfo)elem.getPDMInfo();
                    // A copy of the MFK ID is kept before the exit's attributes are applied,
                    // so updateIDsForSaveInit can see whether the key changed.
                    MultiFieldKeyID oldID = info.getMultiFieldKeyID()
                                                .createCopy();
                    oldMFKValues.put( elem.getCADIdentifier(), oldID );
                    if( attrColl != null )
                    {
                        AttributeValue attrValue = attrColl.getByPDMName(
                            itmRevAttrName );
                        if( ( attrValue != null )
                            && ( attrValue.getValue() != null ) )
                        {
                            newRevIDs[count] = attrValue.getValue()
                                                        .toString();
                        }

                        pdmOH.updateMFKPropsAndPDMInfoForUserExits( attrColl,
                            elem );
                        propValues.put( elem.getCADIdentifier(), attrColl );
                    }
                }
            }

            // Updates the IDs for save init elements
            // Run though the items and validate if that Id exists in Teamcenter
            updateIDsForSaveInit( newIDs, newRevIDs, elems, skipModels,
                oldMFKValues );
            // Reset Save As info, set to create new for SaveNew situations in
            // SaveInit
            resetPropertiesBasedOnSaveAction( elems, propValues );
        }
        catch( com.solneno.cadpdm.CADPDMException e )
        {
            LogHolder.log( Log.DEBUG,
                "Error Updating the Property Values from UserExit", e );
        }

        // Built even after a CADPDMException, so partly applied IDs are still reported.
        _response = new UserExitResponse( newIDs, newRevIDs, null, null, elems,
            propValues );
        return _response;
    }

    /**
     * Resets the properties for Item id, item rev id meant for SaveInit User
     * exit in the case when an existing CADID is already mapped.
     *
     * @param elems - the OperationElements from XML file
     * @param propValues - HashMap containing the Check in Element and property
     *            values
     */
    private void resetPropertiesBasedOnSaveAction( OperationElement[] elems,
                                                   HashMap propValues )
    {
        ArrayList newElem = new ArrayList( Arrays.asList( elems ) );
        Iterator itr = newElem.iterator();
        while( itr.hasNext() )
        {
            OperationElement elem = (OperationElement)itr.next();
            if( !ObjectUtil.isEmpty( elem ) )
            {
                SaveAsInfo saveAsInfo = ( (CheckInElement)elem ).getSaveAsInfo();
                if( saveAsInfo.getActionState()
                              .isSaveNewSave() )
                {
                    // Elements now in the save-new state have their property values cleared, which
                    // leaves them out of the descriptor values populated later.
                    propValues.put( elem.getCADIdentifier(), null );
                }
            }
        }

    }

    /**
     * Applies the new item and revision IDs from the saveInit user exit and
     * updates the save actions of the elements whose MFK ID changed.
     *
     * @param newItemIDs - the new Item Ids
     * @param newRevIDs - the new Item Rev Ids
     * @param elems - the Operation Elements
     * @param skipModels - elements to be left out
     * @param oldMFKpropValues - the MFK IDs before the update, by CAD identifier
     */
    private void updateIDsForSaveInit( String[] newItemIDs, String[] newRevIDs,
                                       OperationElement[] elems,
                                       ArrayList skipModels,
                                       HashMap oldMFKpropValues )
        throws CADPDMException
    {

        ServiceManager sm = ServiceManagerHolder.get();
        HashMap cadIDVsNewMFKIDs = new HashMap();

        if( !ObjectUtil.isEmpty( elems ) )
        {
            Collection newElements = new ArrayList();
            for( int i = 0; i < elems.length; i++ )
            {
                if( !ObjectUtil.isEmpty( elems[i] )
                    && ( ( skipModels == null )
                         || !skipModels.contains( elems[i] ) ) )
                {
                    SOAInfo info = (SOAInfo)elems[i].getPDMInfo();
                    MultiFieldKeyID oldID = (MultiFieldKeyID)oldMFKpropValues.get(
                        elems[i].getCADIdentifier() );
                    // Starts from the element's existing MFK ID and overlays the new item_id, only
                    // when the key has that property.
                    MultiFieldKeyID newMFKID = SOAItemHelper.getExistingMFKID(
                        elems[i] );
                    // Sets the new item and rev IDs if there are such
                    if( !ObjectUtil.isEmpty( newItemIDs[i] ) )
                    {
                        info.setItemID( newItemIDs[i] );
                        MultiFieldKeyID mfkid = info.getMultiFieldKeyID();
                        if( mfkid.getMultiFieldKey()
                                 .hasPropertyName( "item_id" ) )
                        {
                            newMFKID.setPropertyValues( "item_id",
                                newItemIDs[i] );
                        }
                    }

                    if( !ObjectUtil.isEmpty( newRevIDs[i] ) )
                    {
                        info.setItemRevision( newRevIDs[i] );
                    }

                    // The key counts as changed when its values differ or its item type differs,
                    // ignoring case. Such elements are looked up in PDM again and get a new save
                    // action.
                    if( ( newMFKID != null ) && ( !oldID.equals( newMFKID )
                                                  || !oldID.getItemType()
                                                           .equalsIgnoreCase(
                                                               newMFKID.getItemType() ) ) )
                    {
                        // set the flag at info to unknown
                        info.setItemInPDMUnknown();
                        if( sm.getOperationType()
                              .isCheckIn()
                            && !sm.getOperationSubType()
                                  .isSaveAsSelected()
                            && !sm.getOperationSubType()
                                  .isClone() )
                        {
                            ( (CheckInElement)elems[i] ).getSaveAsInfo()
                                                        .setActionState(
                                                            SaveActionState.SAVENEW );
                        }
                        else if( sm.getOperationType()
                                   .isRegisterNew() )
                        {
                            ( (CheckInElement)elems[i] ).getSaveAsInfo()
                                                        .setActionState(
                                                            SaveActionState.MANAGENEW );
                        }
                        if( cadIDVsNewMFKIDs != null )
                        {
                            cadIDVsNewMFKIDs.put( elems[i].getCADIdentifier(),
                                newMFKID );
                        }
                        updateOperands( elems[i] );
                        // The old MFK ID is restored on the info, and setNewMFKIDsAndFind applies
                        // the new one from cadIDVsNewMFKIDs.
                        info.setMultiFieldKeyID( oldID );
                        newElements.add( elems[i] );
                    }
                }
            }

            // Now set the MFKIDs and find the new objects in TC due to changed
            // MFK IDs
            sm.getPDMOperationHandler()
              .setNewMFKIDsAndFind( newElements, cadIDVsNewMFKIDs );
            // Now set the save actions
            sm.getPDMOperationHandler()
              .setSaveAction( _collection, newElements );
        }
    }

    /**
     * Update the Operand attribute for the operational element
     *
     * @param elem - the OperationElement to be updated
     */
    private void updateOperands( OperationElement elem )
        throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler pdm = sm.getPDMOperationHandler();
        // if it cannot check in, depending upon the can be operand state, set
        // the operand identifier so that the value is highlighted in the table
        // otherwise will not be shown
        if( pdm.canCheckIn( elem ) )
        {
            elem.setOperand( true );
        }
        else
        {
            elem.setOperand( false );
        }
    }

    /**
     * Builds the user exit response for the Operation Elements
     *
     * @param newItemIDInfos - the list containing the new Item and Rev Ids
     * @param selectedElemList - list of operational elements
     * @return UserExitResponse Response containing the Operation Elements and
     *         attributes
     */
    private UserExitResponse buildResponseForUserExit( List newItemIDInfos,
                                                       List selectedElemList )
    {
        HashMap propValues = new HashMap();
        ServiceManager sm = ServiceManagerHolder.get();
        CheckInCollection coll = (CheckInCollection)getOperationCollection();

        LogHolder.beginPerfSum();

        int n;
        // The arrays are sized by the selection when there is one, so entries outside it are
        // dropped and their slots stay null.
        if( selectedElemList != null )
        {
            n = selectedElemList.size();
        }
        else
        {
            n = newItemIDInfos.size();
        }

        OperationElement[] elems = new OperationElement[n];
        String[] newIDs = new String[n];
        String[] newRevIDs = new String[n];
        String[] newModelNames = new String[n];
        String[] oldIDs = new String[n];
        Iterator newIDIter = newItemIDInfos.iterator();
        int count = -1;

        while( newIDIter.hasNext() )
        {
            try
            {
                CheckInCollectionBuilder.CheckInElementResponse idInfo = (CheckInCollectionBuilder.CheckInElementResponse)newIDIter.next();
                OperationElement elem = coll.get( idInfo.getCADID() );
                if( ( elem != null )
                    && ( ( selectedElemList == null )
                         || selectedElemList.contains( elem ) ) )
                {

                    String oldItemID = SOAItemHelper.getExistingItemID( elem );
                    String newItemID = idInfo.getNewItemID();

                    count++;
                    elems[count] = elem;
                    oldIDs[count] = oldItemID;
                    newIDs[count] = newItemID;
                    newModelNames[count] = idInfo.getNewModelName();

                    // End Item Id should be Operation Collection element properties for both PDM and CAD
                    SOAAttributeName itmRevAttrName = new SOAAttributeName(
                        SOAAttributeName.ITEM_REVISION_ID.getString() );
                    AttributeValueCollection attrColl = idInfo.getAttributeValueCollection();
                    PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
                    if( attrColl != null )
                    {
                        AttributeValue attrValue = attrColl.getByPDMName(
                            itmRevAttrName );
                        if( ( attrValue != null )
                            && ( attrValue.getValue() != null ) )
                        {
                            newRevIDs[count] = attrValue.getValue()
                                                        .toString();
                        }

                        pdmOH.updateMFKPropsAndPDMInfoForUserExits( attrColl,
                            elem );
                        propValues.put( elem.getCADIdentifier(), attrColl );
                    }
                    // Where the exit gives no new item ID, the old one is kept, so newIDs never
                    // reports an empty ID for a matched element.
                    if( ObjectUtil.isEmpty( newItemID ) )
                    {
                        newIDs[count] = oldItemID;
                    }
                }
                // The response is rebuilt on each pass over the same arrays, so after a
                // CADPDMException the last good state is still returned.
                _response = new UserExitResponse( newIDs, newRevIDs,
                    newModelNames, oldIDs, elems, propValues );
            }
            catch( com.solneno.cadpdm.CADPDMException e )
            {
                LogHolder.log( Log.DEBUG,
                    "Error Updating the Property Values from UserExit", e );
            }
        }
        return _response;
    }

    public boolean populateAndSetSaveInitProperties( OperationCollection c,
                                                     ArrayList skipModels )
    {
        LogHolder.entering( "populateAndSetSaveInitProperties" );
        boolean result = false;
        ServiceManager sm = ServiceManagerHolder.get();
        // Does nothing and returns false when the configured class has no saveInit(String).
        // Returns true only after a response was obtained and its descriptor values populated.
        if( isUserExitImplemented( "saveInit" ) )
        {
            initOperationCollection( c );
            UserExitResponse response = executeSaveInit( "saveInit", skipModels );
            PDMOperationHandler pdm = sm.getPDMOperationHandler();
            try
            {
                if( !ObjectUtil.isEmpty( response ) )
                {
                    pdm.populateCreateDescPropValues( c.getIterator(),
                        response.getHashMap() );
                    result = true;
                }
            }
            catch( CADPDMException e )
            {
                LogHolder.log( Log.DEBUG,
                    "Error getting CreateDescriptor property values for collection from Teamcenter and CAD",
                    e );
            }
        }
        LogHolder.exiting( "populateAndSetSaveInitProperties" );
        return result;
    }

    /**
     * Inner class to wrap the response with the new IDs and Operation Elements
     */
    public class UserExitResponse
    {
        /**
         * Constructor for for the class.
         *
         * @param elems - the Operation Elements
         * @param newIDs - the New Item Ids to be assigned to the Operation
         *            Elements
         * @param newRevIDs - the New Item Rev Ids to be assigned to the
         *            Operation Elements
         * @param newModelNames - the new Model Names to be assigned to the
         *            Operational Elements
         */
        public UserExitResponse( String[] newIDs, String[] newRevIDs,
                                 String[] newModelNames, String[] oldIDs,
                                 OperationElement[] elems, HashMap propValue )
        {
            _elems = elems;
            _newIDs = newIDs;
            _newModelNames = newModelNames;
            _oldIDs = oldIDs;
            _newRevIDs = newRevIDs;
            _propValues = propValue;
        }

        /**
         * Containers for storing those entities.
         */
        String[] _newIDs = StringUtil.EMPTY_STRING_ARRAY;

        String[] _newRevIDs = StringUtil.EMPTY_STRING_ARRAY;

        String[] _newModelNames = StringUtil.EMPTY_STRING_ARRAY;

        String[] _oldIDs = StringUtil.EMPTY_STRING_ARRAY;

        OperationElement[] _elems = null;

        private HashMap _propValues = new HashMap();

        /**
         * Accessor method for the property OperationElements.
         *
         * @return OperationElement[] value of the property
         */
        public OperationElement[] getOperationElements()
        {
            return _elems;
        }

        /**
         * Accessor method for the property New Ids.
         *
         * @return String[] value of the property
         */
        public String[] getNewIDs()
        {
            return _newIDs;
        }

        /**
         * Accessor method for the property _newRevIDs.
         *
         * @return String[] value of the property
         */
        public String[] getnewRevIDs()
        {
            return _newRevIDs;
        }

        /**
         * Accessor method for the property _newModelNames.
         *
         * @return String[] value of the property
         */
        public String[] getNewModelNames()
        {
            return _newModelNames;
        }

        /**
         * Accessor method for the property _oldIDs (old Item ID).
         *
         * @return String[] value of the property
         */
        public String[] getOldIDs()
        {
            return _oldIDs;
        }

        /**
         * Accesor method for the property _propValues. The HashMap stores the
         * property values by CAD identifier of the Operation Elements
         *
         * @return HashMap
         */
        public HashMap getHashMap()
        {
            return _propValues;
        }

    }

    /**
     * Check to determine if save Item Id user exit implementation is enabled.
     *
     * @return <code>true</code> if save item id is enabled,
     *         <code>false</code> otherwise.
     */
    public boolean isSaveItemIdUserExitEnabled()
    {
        // Default the enabled state to <code>false</code>.
        boolean isSaveItemIdUserExitEnabled = false;

        // If there is an instance of save item id information.
        if( _saveItemIdUserExitInfo != null )
        {
            // Determine if not item id value is existing, if that is the case
            // then set the enabled state of the user exit to <code>true</code>.
            isSaveItemIdUserExitEnabled = !_saveItemIdUserExitInfo.isItemIdValueExisting();
        }

        return isSaveItemIdUserExitEnabled;
    }
}
