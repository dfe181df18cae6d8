package com.solneno.cadpdm.pe;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcExceptions.XToolkitBadInputs;
import com.ptc.pfc.pfcExceptions.XToolkitCantAccess;
import com.ptc.pfc.pfcExceptions.XToolkitGeneralError;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.Models;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcModelItem.ParameterOwner;
import com.ptc.pfc.pfcModelItem.pfcModelItem;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.AttributeCopyException;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADAttributeSyncResult;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampMediator;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Creo (Pro/ENGINEER) side of the operation handler: binds operation elements to session models
 * and copies attribute values between mapped attributes and model parameters or the common name.
 */
public class PEOperationHandlerImpl implements PEOperationHandler
{
    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#assignStatus(com.solneno.cadpdm.OperationCollection)
     */
    public void assignStatus(OperationCollection operations) throws CADPDMException, UserCancelException {
        OperationMonitor mon = ServiceManagerHolder.get().getOperationMonitor();

        mon.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgSetInCADProgress");

        // Each element's model is looked up so that it is bound before later steps. The loop
        // checks for cancellation between elements.
        Iterator iter = operations.getIterator();
        while (iter.hasNext())
        {
            mon.handleCancel();
            OperationElement elem = (OperationElement) iter.next();
            PEModelHelper.getModel(elem);
        }
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#assignStatusForModelsInDirectory(com.solneno.cadpdm.OperationCollection, java.lang.String)
     */
    public void assignStatusForModelsInDirectory(OperationCollection operations, String dirName) throws CADPDMException, UserCancelException
    {
        LogHolder.logCreoPerfStart( "PEOperationHandlerImpl.assignStatusForModelInDirectory" );
        Iterator iter = null;

        try
        {
            // Every element's model binding is cleared first. Elements with no matching model in
            // the target directory then stay unbound rather than keeping a stale model.
            iter = operations.getIterator();
            while ( iter.hasNext() )
            {
                OperationElement elem = (OperationElement) iter.next();
                ( (PEOperationElement)elem ).setModel( null );
            }

            Session s = PEServiceManagerHolder.get().getSession();
            Models models = s.ListModels();
            int num = models.getarraysize();

            for ( int i = 0; i < num; i++ )
            {
                Model m = models.get( i );
                if ( PEModelHelper.isNativeModel( m ) )
                {
                    String fullFileName = PEModelHelper.getFileName( m );
                    File f = new File (fullFileName);
                    String path = f.getParent();
                    // A model whose file has no parent directory is treated as being in the target
                    // directory. The directory comparison ignores case.
                    if ( ObjectUtil.isEmpty( path ) ||
                        path.equalsIgnoreCase(dirName) )
                    {
                        CADIdentifier cadID = PEModelHelper.getCADIdentifier(m);
                        if (operations.contains(cadID))
                        {
                            PEOperationElement peElem =
                                (PEOperationElement)operations.get(cadID);
                            peElem.setModel(m);
                        }
                    }
                }
            }
        }
        catch( Exception e )
        {
            // Any failure, including a cancellation or a toolkit error, is wrapped in
            // CADPDMException. In that case the performance-end log is skipped.
            throw new CADPDMException( null, e );
        }
        LogHolder.logCreoPerfEnd( "PEOperationHandlerImpl.assignStatusForModelInDirectory" );
    }


    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#getAttributes(com.solneno.cadpdm.OperationElement, com.solneno.cadpdm.AttributeInfoCollection, com.solneno.cadpdm.AttributeValueCollection)
     */
    public boolean getAttributes( OperationElement elem, AttributeInfoCollection info,
        AttributeValueCollection values ) throws CADPDMException
    {
        LogHolder.logCreoPerfStart( "PEOperationHandlerImpl.getAttributes" );

        // With no mapping information nothing is read, and false is returned without touching
        // values.
        if (info == null)
        {
            LogHolder.debug("No mapping data, nothing to copy");
            LogHolder.logCreoPerfEnd( "PEOperationHandlerImpl.getAttributes" );
            return false;
        }

        boolean added = false;
        boolean designate =
            ((PEConfig)ServiceManagerHolder.get().getConfig()).getPEDesignate();
        PEOperationElement peElem = (PEOperationElement)elem;
        Model mdl = PEModelHelper.getModel( elem );
        Model genMdl=null;
        HashMap instanceAttributeMap=new HashMap();
        //Instances not in session read their values from the generic's family table.
        if( mdl == null && peElem.isFamilyTableInstance())
        {
            LogHolder.debug( "Not in Session:Getting attributes from Creo for ", elem);
            instanceAttributeMap=PEModelHelper.getGenericsTableValuesMapping(elem);
        }
        else
        {
            LogHolder.debug( "Getting attributes from Creo for ", elem);
        }
        Iterator iter = info.getIterator();
        while (iter.hasNext())
        {
            AttributeInfo attrInfo = (AttributeInfo)iter.next();
            int constraint = attrInfo.getMasterConstraint();
            // Constraint 1 limits the attribute to master elements and constraint 2 to non-master
            // elements. Any other value applies to both.
            if (constraint == 1)
            {
                if (!elem.isMaster())
                {
                    continue;
                }
            }
            else if (constraint == 2)
            {
                if (elem.isMaster())
                {
                    continue;
                }
            }

            Object objValue = null;
            PEAttributeName attrName = (PEAttributeName)attrInfo.getCADName();
            if( mdl != null )
            {

                if (attrName.isParameter())
                {
                    objValue = getAttributeValue (elem, attrName, designate);
                }
                else
                {
                    objValue = getAttributeValue (elem, attrName);
                }
            }
            else if( mdl == null && peElem.isFamilyTableInstance() )
            {//This should only be called for Creo models that are not in the session but are instances.
                // The column-by-name map is rebuilt for every attribute, and symbols are
                // lower-cased so that matching against the mapping name ignores case. A column
                // whose symbol cannot be read is logged and left out.
                HashMap instanceAttributeNameMap= new HashMap();
                Iterator iter1=instanceAttributeMap.keySet().iterator();
                while(iter1.hasNext())
                {
                    FamilyTableColumn col=(FamilyTableColumn) iter1.next();
                    try {
                        instanceAttributeNameMap.put(col.GetSymbol().toLowerCase(),col);
                    } catch (jxthrowable e) {
                        LogHolder.debug(e.getLocalizedMessage());
                    }
                }
                if(instanceAttributeNameMap.containsKey(attrName.getName().toLowerCase()))
                {
                    FamilyTableColumn col=(FamilyTableColumn)instanceAttributeNameMap.get(attrName.getName().toLowerCase());
                    ParamValue val=(ParamValue)instanceAttributeMap.get(col);
                    objValue=PEModelHelper.getInstanceParameterValue(val);
                }
                else
                {//The attributes required must be picked up from the generic if it is in the session
                    // When the family table has no column for the attribute, parameters are read
                    // from the generic through the element's master dependency. Non-parameter
                    // attributes are still read from the instance element itself.
                    OperationElement elemMaster=elem.getOperationCollection().get(elem.getMasterDependency());
                    Model genericMdl=PEModelHelper.getModel(elemMaster);
                    if(genericMdl!=null)
                    {
                        if (attrName.isParameter())
                        {
                            // The common name cannot be read from the generic for an instance that
                            // is not in session, so no value is produced for it here. It may still
                            // fall back to the mapping's default value below.
                            if(attrName.getName().equalsIgnoreCase("PTC_COMMON_NAME"))
                            {
                                LogHolder.debug(" Parameter PTC_COMMON_NAME value cannot be obtained for instance : ",elem,". Instance not in session.");
                            }
                            else
                            {
                                objValue = getAttributeValue (elemMaster, attrName, designate);
                            }
                        }
                        else
                        {
                            objValue = getAttributeValue (elem, attrName);
                        }
                    }
                }
            }
            // A null value, or one whose text is empty, is replaced by the mapping's default when
            // a default exists. For example, a missing value with default "A" is reported as "A",
            // while a missing value with no default adds nothing to the collection.
            if ((objValue == null || objValue.toString().length() == 0) &&
                 attrInfo.getDefaultValue() != null)
            {
                objValue = attrInfo.getDefaultValue();
                LogHolder.debug("Using default value for ", attrName, " in ", elem);
            }
            LogHolder.debug(attrName, " value in ", elem, " is ", objValue );

            if ( objValue != null )
            {
                AttributeValue attrValue = new AttributeValue( attrInfo, objValue );
                values.add(attrValue);
                added = true;
            }
        }

        // genMdl is set to null above and is never reassigned, so this branch is not reached as
        // the code stands.
        if( mdl == null && genMdl != null )
        {
            peElem.setModel( null );
        }

        LogHolder.logCreoPerfEnd( "PEOperationHandlerImpl.getAttributes" );

        // True only when at least one AttributeValue was added to values.
        return added;
    }

    /**
     * Writes each mapped value into the element's model. It records one sync result per attribute
     * name and returns true when the model was changed. A later value with the same name replaces
     * the earlier entry in the local map, so syncResultList receives at most one result per name.
     */
    private boolean setAttributes( OperationElement elem, AttributeValueCollection values,
        List<CADAttributeSyncResult> syncResultList ) throws CADPDMException
    {
        boolean updated = false;
        ServiceManager sm = ServiceManagerHolder.get();
        LogHolder.log( 99, "Setting attributes in Creo for ", elem );
        HashMap<PEAttributeName, CADAttributeSyncResult> localSyncResultMap = new HashMap<>();
        boolean designate =
            ((PEConfig)ServiceManagerHolder.get().getConfig()).getPEDesignate();
        try
        {
            ParameterOwner owner = PEModelHelper.getModel( elem );
            Iterator iter = values.getIterator();
            while (iter.hasNext())
            {
                AttributeValue attrValue = (AttributeValue)iter.next();
                CADAttributeSyncResult syncResult = new CADAttributeSyncResult( attrValue );
                PEAttributeName name = (PEAttributeName)attrValue.getCADName();

                //The common name is a model property, not a parameter
                if (name.getName().equalsIgnoreCase("PTC_COMMON_NAME"))
                {
                    Model mdl = PEModelHelper.getModel( elem );
                    Object value = attrValue.getValue();
                    String newStr = value.toString();
                    if ( mdl != null && sm.getOperationType() != OperationType.CHECKIN )
                    {
                        mdl.SetCommonName( newStr );
                        updated = true;
                        syncResult.setResult(3);
                        localSyncResultMap.put(name, syncResult);
                        continue;
                    }
                    String oldStr = null;
                    if ( mdl != null )
                    {
                        oldStr = mdl.GetCommonName();
                    }
                    if ( mdl != null && (oldStr == null || !oldStr.equals(newStr)) )
                    {
                        mdl.SetCommonName( newStr );
                        updated = true;
                        syncResult.setResult(3);
                        localSyncResultMap.put(name, syncResult);
                        continue;
                    }
                    syncResult.setResult(1);
                    localSyncResultMap.put(name, syncResult);
                    continue;
                }

                if (!name.isParameter())
                {
                    throw new AttributeCopyException("Cannot copy attribute value to " + name);
                }

                Object value = attrValue.getValue();
                AttributeInfo attrInfo = attrValue.getAttributeInfo();
                boolean useLocaleConstraint = attrInfo.isUseLocaleConstraint();
                // Attributes with a locale constraint write their display form instead of the raw
                // value.
                if (useLocaleConstraint)
                {
                    value = attrValue.getDisplayValue();
                }
                if (value == null)
                {
                    syncResult.setResult(1);
                    localSyncResultMap.put(name, syncResult);
                    continue;
                }

                int constraint = attrInfo.getMasterConstraint();
                if (constraint == 1)
                {
                    if (!elem.isMaster())
                    {
                        syncResult.setResult(1);
                        localSyncResultMap.put(name, syncResult);
                        continue;
                    }
                }
                else if (constraint == 2 && elem.isMaster())
                {
                    syncResult.setResult(1);
                    localSyncResultMap.put(name, syncResult);
                    continue;
                }

                int missingAction = attrInfo.getMissingAttributeAction();
                Parameter param = null;
                try
                {
                    param = owner.GetParam( name.getName() );
                }
                catch (jxthrowable e)
                {
                    // XToolkitBadInputs from GetParam means the model does not accept parameters.
                    // The missing action is then forced to 1, so the attribute is reported with
                    // result 4 rather than created. Any other toolkit error propagates to the
                    // outer handler.
                    if (!(e instanceof XToolkitBadInputs))
                    {
                        throw e;
                    }
                    LogHolder.debug(elem, " does not allow attributes");
                    missingAction = 1;
                }

                // A missing parameter is either ignored (missing action 1, result 4) or created
                // (result 2). Its type is taken from the Java value, and unrecognised types are
                // stored as a comma-joined string.
                if (param == null)
                {
                    LogHolder.debug(name, " not in ", elem);
                    if (missingAction == 1)
                    {
                        LogHolder.debug("Ignoring ", name);
                        syncResult.setResult(4);
                        localSyncResultMap.put(name, syncResult);
                        continue;
                    }
                    LogHolder.debug("Creating ", name);
                    try
                    {
                        ParamValue pValue;
                        if (value instanceof String)
                        {
                            pValue = pfcModelItem.CreateStringParamValue((String)value);
                        }
                        else if (value instanceof Integer)
                        {
                            pValue = pfcModelItem.CreateIntParamValue(((Number)value).intValue());
                        }
                        else if (value instanceof Double)
                        {
                            pValue = pfcModelItem.CreateDoubleParamValue(((Number)value).doubleValue());
                        }
                        else if (value instanceof Boolean)
                        {
                            pValue = pfcModelItem.CreateBoolParamValue((Boolean)value);
                        }
                        else
                        {
                            pValue = pfcModelItem.CreateStringParamValue(ObjectUtil.convertValueToString(value, ","));
                        }
                        param = owner.CreateParam( name.getName(), pValue );
                        // New parameters are designated when the designate setting is on, so they
                        // appear in the PDM system.
                        if (designate)
                        {
                            param.SetIsDesignated(true);
                        }
                        updated = true;
                        syncResult.setResult(2);
                        localSyncResultMap.put(name, syncResult);
                        LogHolder.debug(name, " in ", elem, " is ", value);
                        continue;
                    }
                    catch (jxthrowable e)
                    {
                        throw new AttributeCopyException("Error creating Pro/E parameter " + name, e);
                    }
                }

                try
                {
                    // When designation is on, an existing undesignated parameter under missing
                    // action 1 is left untouched.
                    if (designate && !param.GetIsDesignated() && missingAction == 1)
                    {
                        LogHolder.debug(name, " not designated in ", elem);
                        syncResult.setResult(4);
                        localSyncResultMap.put(name, syncResult);
                        continue;
                    }

                    ParamValue pValue = param.GetValue();
                    // The stored parameter type decides the conversion. If the incoming value does
                    // not fit that type, a ClassCastException is raised and handled below. Every
                    // type compares old and new values first, so an unchanged value gets no sync
                    // result and does not count as an update.
                    switch (pValue.Getdiscr().getValue())
                    {
                        case 0: // string
                        {
                            String newStr = ObjectUtil.convertValueToString(value, ",");
                            String oldStr = pValue.GetStringValue();
                            // A null stored string is always overwritten.
                            if (oldStr != null && oldStr.equals(newStr))
                            {
                                break;
                            }
                            pValue.SetStringValue(newStr);
                            param.SetValue(pValue);
                            updated = true;
                            syncResult.setResult(3);
                            localSyncResultMap.put(name, syncResult);
                            break;
                        }
                        case 1: // integer
                        {
                            int newInt = ((Number)value).intValue();
                            int oldInt = pValue.GetIntValue();
                            if (oldInt != newInt)
                            {
                                pValue.SetIntValue(newInt);
                                param.SetValue(pValue);
                                updated = true;
                                syncResult.setResult(3);
                                localSyncResultMap.put(name, syncResult);
                            }
                            break;
                        }
                        case 2: // boolean
                        {
                            boolean newBool = (Boolean)value;
                            boolean oldBool = pValue.GetBoolValue();
                            if (oldBool != newBool)
                            {
                                pValue.SetBoolValue(newBool);
                                param.SetValue(pValue);
                                updated = true;
                                syncResult.setResult(3);
                                localSyncResultMap.put(name, syncResult);
                            }
                            break;
                        }
                        case 3: // double
                        {
                            double newDbl = ((Number)value).doubleValue();
                            double oldDbl = pValue.GetDoubleValue();
                            if (oldDbl != newDbl)
                            {
                                pValue.SetDoubleValue(newDbl);
                                param.SetValue(pValue);
                                updated = true;
                                syncResult.setResult(3);
                                localSyncResultMap.put(name, syncResult);
                            }
                            break;
                        }
                        case 5: // void
                        {
                            LogHolder.log(1, "Not setting values for parameter " + name
                                + " as it is returned as VOID from Creo. ");
                            syncResult.setResult(4);
                            localSyncResultMap.put(name, syncResult);
                            break;
                        }
                        case 6: // not set
                        {
                            LogHolder.log(1, "Not setting values for parameter " + name
                                + " as it is returned as NOT SET from Creo.");
                            syncResult.setResult(4);
                            localSyncResultMap.put(name, syncResult);
                            break;
                        }
                        default:
                            throw new AttributeCopyException("Parameter " + name + " for " + elem
                                + " is an unsupported type; value " + value + " not assigned");
                    }

                    // Under missing action 0, an existing undesignated parameter is designated
                    // after its value has been handled. This happens even when the value did not
                    // change.
                    if (designate && !param.GetIsDesignated() && missingAction == 0)
                    {
                        param.SetIsDesignated(true);
                        LogHolder.debug(name, " in ", elem, " designated");
                    }
                    LogHolder.debug(name, " in ", elem, " is ", value);
                }
                catch (XToolkitGeneralError e)
                {
                    syncResult.setResult(1);
                    syncResult.setErrorFlag(true);
                    syncResult.setErrorCode("IPEM00014");
                    localSyncResultMap.put(name, syncResult);
                    if (sm.getOperationType().isCheckIn() && elem.getOperationCollection().isGUI())
                    {
                        ResourceBundle rb = sm.getResourceBundle();
                        throw new AttributeCopyException(
                            StringUtil.replace(rb, sm.getResourceBundle()
                                .getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterWriteError"),
                                new Object[]{name, elem}),
                            StringUtil.replace(rb, sm.getResourceBundle()
                                .getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterWriteErrorDtl"),
                                new Object[]{name, elem}));
                    }
                    LogHolder.log(1, "Failed to write parameter value " + name + " for " + elem
                        + " because parameter does " + "not have access ", e);
                }
                catch (ClassCastException e)
                {
                    syncResult.setResult(1);
                    syncResult.setErrorFlag(true);
                    syncResult.setErrorCode("IPEM00014");
                    localSyncResultMap.put(name, syncResult);
                    throw new AttributeCopyException(sm.getResourceBundle()
                        .getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterInvalidError"),
                        new Object[]{value.getClass().getName(), name, elem});
                }
                catch (XToolkitCantAccess e)
                {
                    syncResult.setResult(1);
                    syncResult.setErrorFlag(true);
                    syncResult.setErrorCode("IPEM00014");
                    localSyncResultMap.put(name, syncResult);
                    if (sm.getOperationType().isCheckIn() && elem.getOperationCollection().isGUI())
                    {
                        throw new AttributeCopyException(sm.getResourceBundle()
                            .getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterSetError"),
                            new Object[]{name, elem});
                    }
                    LogHolder.log(1, "Failed to set parameter " + name + " for " + elem
                        + " because parameter does " + "not have access ", e);
                }
                catch (jxthrowable e)
                {
                    syncResult.setResult(1);
                    syncResult.setErrorFlag(true);
                    syncResult.setErrorCode("IPEM00014");
                    localSyncResultMap.put(name, syncResult);
                    throw new AttributeCopyException(sm.getResourceBundle()
                        .getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterGeneralError"),
                        new Object[]{name, elem});
                }
            }
        }
        catch (jxthrowable e)
        {
            throw new AttributeCopyException(sm.getResourceBundle()
                .getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterOverallError"),
                new Object[]{elem});
        }

        // Results reach the caller's list only when the whole loop completes without throwing.
        syncResultList.addAll(localSyncResultMap.values());
        LogHolder.logCreoPerfEnd( "PEOperationHandlerImpl.setAttributes" );
        return updated;
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#isModel(com.solneno.cadpdm.CADIdentifier)
     */
    public boolean isModel(CADIdentifier id)
    {
        return (id instanceof PEIdentifier);
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#isAssembly(com.solneno.cadpdm.OperationElement)
     */
    public boolean isAssembly(OperationElement model)
    {
        return PEModelHelper.isAssembly( model );
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#isPart(com.solneno.cadpdm.OperationElement)
     */
    public boolean isPart(OperationElement model) {
        return PEModelHelper.isPart(model);
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#isDrawing(com.solneno.cadpdm.OperationElement)
     */
    public boolean isDrawing(OperationElement model) {
        return PEModelHelper.isDrawing(model);
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#newFileName(com.solneno.cadpdm.CADIdentifier)
     */
    public String newFileName(CADIdentifier cadID) {
        LogHolder.logCreoPerfStart( "PEOperationHandlerImpl.newFileName" );
        String returnVal = PEModelHelper.getFileName(cadID);
        LogHolder.logCreoPerfEnd( "PEOperationHandlerImpl.newFileName" );

        return returnVal;
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#updateFileNames(com.solneno.cadpdm.OperationCollection, com.solneno.util.ObjectFilter)
     */
    public void updateFileNames(OperationCollection operations, ObjectFilter filter) throws CADPDMException, UserCancelException {
        LogHolder.logCreoPerfStart( "PEOperationHandlerImpl.updateFileNames" );

        OperationMonitor mon = ServiceManagerHolder.get().getOperationMonitor();

        mon.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgUpdateFileNamesProgress");

        Iterator iter = operations.getIterator();
        while (iter.hasNext())
        {
            mon.handleCancel();
            OperationElement elem = (OperationElement) iter.next();
            // The filter may swap an element for another or return null, and a null result skips
            // the file update.
            if ( filter != null )
            {
                elem = (OperationElement) filter.filter( elem );
            }
            if ( elem != null )
            {
                PEModelHelper.updateCADFile( elem );
            }
        }
        LogHolder.logCreoPerfEnd( "PEOperationHandlerImpl.updateFileNames" );
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#updateStamps(com.solneno.cadpdm.OperationCollection, java.util.Collection)
     */
    public void updateStamps(OperationCollection operations, Collection /* OperationElement */ elements) throws CADPDMException
    {
        LogHolder.logCreoPerfStart( "PEOperationHandlerImpl.updateStamps" );

        ServiceManager sm = ServiceManagerHolder.get();

        // Stamps are updated only when debug stamps are enabled, and the early return skips the
        // performance-end log.
        if ( !sm.getConfig().getDebugStamps() ) return;

        Registry r = sm.getRegistry();
        Registry.PurgeMemo memo = r.newPurgeMemo();
        StampMediator m = (StampMediator)sm.getMediator(StampMediator.class);

        Iterator iter = null;
        // A null elements collection means every operation in the collection is processed.
        if (elements == null)
        {
            iter = operations.getIterator();
        }
        else
        {
            iter = elements.iterator();
        }

        while (iter.hasNext())
        {
            OperationElement elem = (OperationElement)iter.next();
            updateStampWorker (elem, m, r, memo);
        }

        LogHolder.logCreoPerfEnd( "PEOperationHandlerImpl.updateStamps" );
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#isLayout(com.solneno.cadpdm.OperationElement)
     */
    public boolean isLayout(OperationElement elem)
    {
        return PEModelHelper.isLayout(elem);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.solneno.cadpdm.pe.PEOperationHandler#isToolboxPart(com.
     * solneno.cadpdm.OperationElement)
     */
    public boolean isToolboxPart(OperationElement elem) {
        // This handler never reports toolbox parts.
        return false;
    }



}
