/*
 * Holds the mapping data for a PDM integration: relation type names for each dependency kind, the
 * CAD types each kind applies to, per-dataset-type defaults such as item type, named reference,
 * allowed item types and workflows, and BOM view settings keyed by parent and child CAD type.
 * Setters and the populate methods fill this state, and the getters read it. Relation names and
 * master CAD types should be loaded in order: setRelationTypes, then setCADTypesForRelType, then
 * populateForeignCADRelations, because the last one extends the master CAD type list that
 * setCADTypesForRelType would overwrite. View settings live in a two-level map where a null key
 * acts as a wildcard. Some derived arrays are built lazily and cleared by setViewTypes. validate
 * checks the loaded data for consistency when the configuration asks for it.
 */
package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileMap;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PreferenceManager;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IManTypeMapImpl implements IManTypeMap, IManMutableTypeMap
{
    /**
     * Shared empty arrays given to every new ViewData and returned when no view entry matches, so
     * getNoteInfo and getPropInfo return an empty array rather than null when nothing is
     * configured.
     */
    private static final IManBOMNoteInfo[] EMPTY_NOTE_ARRAY = new IManBOMNoteInfo[0];
    private static final IManBOMPropInfo[] EMPTY_PROP_ARRAY = new IManBOMPropInfo[0];
    /**
     * Lazily built cache for getItemRevisionToDatasetRelationTypes; once set it is never rebuilt,
     * so aux file mappings added later are not reflected.
     */
    private String[] _itemRevisionToDatasetTypes = null;
    private String _dependencyType = null;
    private String _masterType = null;
    private String _nonMasterType = null;
    private String _suppressedType = null;
    private String _excludeType = null;
    private String _udfType = null;
    private String _udfSourceType = null;
    private String _udfReferenceType = null;
    /**
     * CAD type lists per relation kind, filled by setCADTypesForRelType or the setters;
     * _masterCADTypes is also extended by populateForeignCADRelations.
     */
    private CADType[] _masterCADTypes = null;
    private CADType[] _suppressedCADTypes = null;
    private CADType[] _excludeCADTypes = null;
    private CADType[] _udfCADTypes = null;
    private CADType[] _udfSrcCADTypes = null;
    private CADType[] _udfRefCADTypes = null;
    /**
     * Dataset type string to item type name, read by getItemTypeDefault(String).
     */
    private Map _itemTypeDefaultMap = new HashMap();
    /**
     * Dataset type to named reference type, filled by setNamedRefType and
     * populateForeignDatasetNamedRefMap; validate requires an entry for every dataset type in the
     * service's type map.
     */
    private Map _namedRefMap = new HashMap();
    /**
     * Parent CADType to a map of child CADType to ViewData; a null key at either level is the
     * wildcard entry used when no exact type matches.
     */
    private Map _viewTypes = new HashMap();
    /**
     * Only the key set is used: child CAD types whose assembly flag was "ignore", with that flag
     * string as the value.
     */
    private Map _ignoreAssemblyTypes = new HashMap();
    /**
     * Per-parent cache for getParentViewTypes that also stores empty results; reset to null by
     * setViewTypes.
     */
    private Map _parentViewTypes = null;
    /**
     * Caches derived from _viewTypes, both reset to null by setViewTypes so the next call rebuilds
     * them.
     */
    private CADType[] _viewCADTypes = null;
    private CADType[] _parentViewCADTypes = null;
    private String _occIdNoteType = null;
    private final static int PROP_COMPONENT_REFERENCE = 1;
    private final static String PROP_COMP_REF = "componentReference";
    /**
     * Static and shared by all instances; getCADPropMap hands out this same map, which maps
     * "componentReference" to code 1.
     */
    private static final Map _cadPropMap = new HashMap( 15 );

    static
    {
        _cadPropMap.put( PROP_COMP_REF, new Integer( PROP_COMPONENT_REFERENCE ) );
    }

    /**
     * Dataset type to the list given to setAllowedItemTypes or setAllowedWorkFlows, stored as
     * given.
     */
    private Map _allowedItemTypesMap = new HashMap();
    private Map _allowedWorkFlowsMap = new HashMap();
    /**
     * Relation code (autoboxed Integer) to relation name; filled by setRelationTypes and extended
     * by populateForeignCADRelations, where a later put for the same code replaces the name.
     */
    private Map _relationTypeMap = new HashMap();
    /**
     * Stay null until populateForeignCADRelations sees a matching code; the two getters turn null
     * into an empty set.
     */
    private HashSet<RelationType> _foreignMasterRelTypes = null;
    private HashSet<RelationType> _foreignNonMasterRelTypes = null;

    @Override
    public String getDependencyType()
    {
        return _dependencyType;
    }

    @Override
    public String getMasterDependencyType()
    {
        return _masterType;
    }

    @Override
    public String getNonMasterDependencyType()
    {
        return _nonMasterType;
    }

    /**
     * Puts the native master relation name first, then the names of all foreign master relations
     * in HashSet order. For example, with master M and foreign masters F1 and F2, the result is M
     * followed by F1 and F2 in undefined order.
     */
    @Override
    public String[] getMasterDependencyTypes()
    {
        String nativeMasterDependencyType = getMasterDependencyType();
        HashSet nonNativeMasterDependencyType = getForeignMasterRelType();
        ArrayList<String> allMasterRelations = new ArrayList<String>();

        allMasterRelations.add( nativeMasterDependencyType );
        allMasterRelations.addAll(nonNativeMasterDependencyType);

        String[] result = new String[allMasterRelations.size()];
        result = allMasterRelations.toArray( result );
        return result;
    }

    @Override
    public CADType[] getMasterDependencyCADTypes()
    {
        return _masterCADTypes;
    }

    @Override
    public String getSuppressedDependencyType()
    {
        return _suppressedType;
    }

    @Override
    public String getExcludeDependencyType()
    {
        return _excludeType;
    }

    @Override
    public CADType[] getSuppressedDependencyCADTypes()
    {
        return _suppressedCADTypes;
    }

    @Override
    public CADType[] getExcludeDependencyCADTypes()
    {
        return _excludeCADTypes;
    }
    
    @Override
    public String getUDFDependencyType() 
    {
        return _udfType;
    }

    @Override
    public CADType[] getUDFDependencyCADTypes()
    {
         return _udfCADTypes;
    }
    
    @Override
    public String getUDFSrcDependencyType() 
    {
        return _udfSourceType;
    }

    @Override
    public CADType[] getUDFSrcDependencyCADTypes()
    {
        return _udfSrcCADTypes;
    }
    
    @Override
    public String getUDFRefDependencyType() 
    {
        return _udfReferenceType;
    }

    @Override
    public CADType[] getUDFRefDependencyCADTypes()
    {
        return _udfRefCADTypes;         
    }

    /**
     * relCode is autoboxed to Integer for the lookup, matching the keys stored by
     * setRelationTypes; an unknown code yields the empty string, not null.
     */
    @Override
    public String getRelationType( int relCode )
    {
        String relTypeStr = "";
        
        if( _relationTypeMap.containsKey( relCode ) )
        {
            relTypeStr =  (String)_relationTypeMap.get( relCode );
        }
        return relTypeStr;
    }
    
    /**
     * Both delegate to static state in RelationType; no per-instance copy is kept here.
     */
    @Override
    public CADType[] getRelationCADTypes(int relCode)
    {
        return RelationType.getRelationCADTypes(relCode);
    }
    
    @Override
    public int[] getAllowedRelCodesForParentCADType( CADType cType )
    {
        return RelationType.getAllowedRelCodesForParentCADType(cType);
    }
    
    /**
     * Returns every mapped relation name in HashMap order, or null rather than an empty array when
     * no relation has been mapped.
     */
    @Override
    public String[] getGRMRelationTypes()
    {
        String[] allGRMTypes = null;
        Collection relTypeStrings = _relationTypeMap.values();
        if( relTypeStrings != null && relTypeStrings.size() > 0 )
        {
            allGRMTypes = new String[relTypeStrings.size()];
            allGRMTypes = (String[])relTypeStrings.toArray( allGRMTypes );      
        }
        return  allGRMTypes;
    }
    
    /**
     * Builds the set once from the fixed "IMAN_specification" relation plus the relation type of
     * every aux file mapping of every CAD type in the service's type map. The set removes
     * duplicate names, so the array has no repeats and no defined order.
     */
    @Override
    public String[] getItemRevisionToDatasetRelationTypes()
        throws CADPDMException
    {
        if( _itemRevisionToDatasetTypes == null )
        {
            Set types = new HashSet( 4 );

            types.add( "IMAN_specification" );

            ServiceManager sm = ServiceManagerHolder.get();

            AuxFileMap afm = sm.getAuxFileMap();

            CADType[] cadTypes = sm.getTypeMap().toCADTypeArray();

            for( int i = 0; i < cadTypes.length; i++ )
            {
                Collection afic = afm.getAuxFileInfoCollection( cadTypes[i] );

                if( afic != null )
                {
                    Iterator iter = afic.iterator();

                    while( iter.hasNext() )
                    {
                        // The cast requires every aux file info here to be an IManAuxFileInfo,
                        // otherwise ClassCastException is raised.
                        IManAuxFileInfo afi = (IManAuxFileInfo)iter.next();

                        types.add( afi.getRelationType() );
                    }
                }
            }

            String[] typesArray = new String[types.size()];

            _itemRevisionToDatasetTypes = (String[])types.toArray( typesArray );

            LogHolder.log( Log.DEVELOPER_DEBUG, "Relation types for datasets: ", _itemRevisionToDatasetTypes );
        }

        return _itemRevisionToDatasetTypes;
    }

    /**
     * Looks up the default item type for the element's dataset type; when that mapping is null or
     * empty, falls back to the global default from the configuration.
     */
    @Override
    public String getItemTypeDefault( OperationElement elem )
        throws CADPDMException
    {
        String type = IManDatasetHelper.getDatasetTypeString( elem );

        String result = getItemTypeDefault( type );

        if( ObjectUtil.isEmpty( result ) )
        {
            // Requires the service's config object to be an IManConfig.
            result = ((IManConfig)ServiceManagerHolder.get().getConfig()).getIManItemTypeDefault();
        }

        return result;
    }

    /**
     * Unlike getItemTypeDefault, a missing or empty mapping is an error here and throws
     * ConfigurationException naming the dataset type; validate relies on this.
     */
    @Override
    public String getNamedRefType( String type )
        throws CADPDMException
    {
        String result = (String)_namedRefMap.get( type );

        if( ObjectUtil.isEmpty( result ) )
        {
            throw new ConfigurationException( "No named reference mapping for dataset " + type );
        }

        return result;
    }

    /**
     * Returns the union of view types over all children under the parent, or under the null
     * wildcard parent when the parent has no entry. Results are cached per parent, including the
     * empty array, so repeated calls for an unconfigured parent skip the scan.
     */
    @Override
    public String[] getParentViewTypes( CADType parentType )
        throws CADPDMException
    {
        if( _parentViewTypes == null )
        {
            _parentViewTypes = new HashMap();
        }

        String[] result = (String[])_parentViewTypes.get( parentType );

        if( result == null )
        {
            // Only the parent-level wildcard is consulted; unlike getViewData, a wildcard child
            // entry is just one more value merged into the union.
            Map childMap = (Map)_viewTypes.get( parentType );

            if( childMap == null )
            {
                childMap = (Map)_viewTypes.get( null );   // wildcard for default values
            }

            if( childMap != null )
            {
                // The set removes duplicates across children; for example, children with {A,B} and
                // {B,C} give three names in undefined order.
                Set views = new HashSet();

                Iterator iter = childMap.values().iterator();

                while( iter.hasNext() )
                {
                    // Each ViewData's allTypes must be non-null here, since its length is read
                    // directly.
                    String[] childViews = ((ViewData)iter.next()).allTypes;

                    int n = childViews.length;

                    for( int i = 0; i < n; ++i )
                    {
                        views.add( childViews[i] );
                    }
                }

                result = (String[])views.toArray( new String[views.size()] );
            }

            if( result == null )
            {
                result = StringUtil.EMPTY_STRING_ARRAY;
            }

            _parentViewTypes.put( parentType, result );

            LogHolder.log( Log.DEVELOPER_DEBUG, "View types when parent is ", parentType, ": ", result );
        }

        return result;
    }

    /**
     * Resolves through getViewData, so both parent and child wildcards apply; returns an empty
     * array when neither matches.
     */
    @Override
    public String[] getViewTypes( CADType parentType, CADType childType )
        throws CADPDMException
    {
        ViewData data = getViewData( parentType, childType );

        return data == null ? StringUtil.EMPTY_STRING_ARRAY : data.allTypes;
    }

    /**
     * Collects every non-null CAD type found as a parent key or a child key in the view map; null
     * wildcard keys are left out. The result is cached until setViewTypes clears it.
     */
    @Override
    public CADType[] getViewCADTypes()
        throws CADPDMException
    {
        if( _viewCADTypes == null )
        {
            Set types = new HashSet( 9 );

            Iterator parentIter = _viewTypes.entrySet().iterator();

            while( parentIter.hasNext() )
            {
                Map.Entry entry = (Map.Entry)parentIter.next();

                CADType t = (CADType)entry.getKey();

                if( t != null )
                {
                    types.add( t );
                }

                Iterator childIter = ((Map)entry.getValue()).keySet().iterator();

                while( childIter.hasNext() )
                {
                    t = (CADType)childIter.next();

                    if( t != null )
                    {
                        types.add( t );
                    }
                }
            }

            _viewCADTypes = new CADType[types.size()];

            types.toArray( _viewCADTypes );

            LogHolder.log( Log.DEVELOPER_DEBUG, "CAD types used in BOM: ", _viewCADTypes );
        }

        return _viewCADTypes;
    }

    /**
     * Filters getViewCADTypes by isNativeCAD and keeps its order; not cached, so each call scans
     * again.
     */
    @Override
    public CADType[] getViewNativeCADTypes()
        throws CADPDMException
    {
        CADType[] allViewCADTypes = getViewCADTypes();

        ArrayList<CADType> nativeTypes = new ArrayList<CADType>();
        for( CADType type : allViewCADTypes )
        {
            if( type.isNativeCAD() )
            {
                nativeTypes.add( type );
            }
        }
        return nativeTypes.toArray( new CADType[nativeTypes.size()] );
    }

    @Override
    public CADType[] getParentViewCADTypes()
        throws CADPDMException
    {
        if( _parentViewCADTypes == null )
        {
            // Unlike getViewCADTypes, the key set is copied as is, so the array holds a null
            // element when a wildcard parent entry exists.
            Set types = _viewTypes.keySet();

            _parentViewCADTypes = (CADType[])types.toArray( new CADType[types.size()] );

            LogHolder.log( Log.DEVELOPER_DEBUG, "Parent CAD types used in BOM: ", _parentViewCADTypes );
        }

        return _parentViewCADTypes;
    }

    /**
     * Returns the child CAD types configured directly under this parent, with no wildcard
     * fallback; returns null when the parent is absent or has no children, and a wildcard child
     * shows up as a null element.
     */
    @Override
    public CADType[] getParentViewChildCADTypes( CADType parentCadType )
        throws CADPDMException
    {
        CADType[] result = null;

        Map childMap = (Map)_viewTypes.get( parentCadType );

        if( !ObjectUtil.isEmpty( childMap ) )
        {
            // With one key, the given length-one array is filled and returned; with more keys,
            // toArray allocates an array sized to fit.
            result = (CADType[])childMap.keySet().toArray( new CADType[1] );
        }

        return result;
    }

    @Override
    public String getCADOccIdentifierNoteType()
        throws CADPDMException
    {
        return _occIdNoteType;
    }

    /**
     * Returns the array attached to the resolved ViewData, which stays the shared empty array
     * unless setNoteInfo replaced it.
     */
    @Override
    public IManBOMNoteInfo[] getNoteInfo( CADType parentType, CADType childType )
        throws CADPDMException
    {
        ViewData data = getViewData( parentType, childType );

        return data == null ? EMPTY_NOTE_ARRAY : data.allNotes;
    }

    /**
     * Same resolution as getNoteInfo, for the property mappings set by setPropInfo.
     */
    @Override
    public IManBOMPropInfo[] getPropInfo( CADType parentType, CADType childType )
        throws CADPDMException
    {
        ViewData data = getViewData( parentType, childType );

        return data == null ? EMPTY_PROP_ARRAY : data.allProps;
    }

    /**
     * Runs only when the configuration enables map validation, otherwise returns without checking.
     * Checks stop at the first failure, and each one throws ConfigurationException.
     */
    @Override
    public void validate()
        throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();

        if( sm.getConfig().getMapValidate() )
        {
            if( _viewTypes.size() == 0 )
            {
                throw new ConfigurationException( "No BOM view types have been defined in the mapping data." );
            }

            // getNamedRefType throws for the first dataset type that lacks a named reference
            // mapping, so this loop is the named reference check.
            String[] datasetTypes = sm.getTypeMap().toPDMStringArray();

            int n = datasetTypes.length;

            for( int i = 0; i < n; ++i )
            {
                getNamedRefType( datasetTypes[i] );
            }

            if( ObjectUtil.isEmpty( _dependencyType ) )
            {
                throw new ConfigurationException( "No type for dependencies defined in the mapping data." );
            }

            if( ObjectUtil.isEmpty( _masterType ) )
            {
                throw new ConfigurationException( "No type for master dependencies defined in the mapping data." );
            }

            //If master cad types are not specified, throw an exception even if there are
            //foreign master dependency types.
            if( _masterCADTypes == null )
            {
                throw new ConfigurationException( "No model types for master dependencies defined in the mapping data." );
            }

            if( ObjectUtil.isEmpty( _suppressedType ) )
            {
                throw new ConfigurationException( "No type for suppressed dependencies defined in the mapping data." );
            }

            if( _suppressedCADTypes == null )
            {
                throw new ConfigurationException( "No model types for suppressed dependencies defined in the mapping data." );
            }

            // The emptiness checks above guarantee _dependencyType and _masterType are non-null
            // before equals is called on them.
            if( _dependencyType.equals( _masterType ) )
            {
                throw new ConfigurationException( "Master dependency type cannot be the same as regular dependency type." );
            }

            if( _dependencyType.equals( _suppressedType ) )
            {
                throw new ConfigurationException( "Suppressed dependency type cannot be the same as regular dependency type." );
            }

            if( _masterType.equals( _suppressedType ) )
            {
                throw new ConfigurationException( "Master dependency type cannot be the same as suppressed dependency type." );
            }

            if( ObjectUtil.isEmpty( _occIdNoteType ) )
            {
                throw new ConfigurationException( "No occurrence note type specified for persistent ID" );
            }
        }
    }

    /**
     * Returns the shared static map itself, so any change a caller makes is seen by all instances.
     */
    @Override
    public Map getCADPropMap()
    {
        return _cadPropMap;
    }

    /**
     * Collects names from the props of the resolved view entry whose direction matches the
     * requested one or is "both", ignoring case. propType picks the CAD name, the PDM name, or
     * both joined by "::"; any other value yields an empty array. For example, a prop with CAD
     * name "len", PDM name "length" and direction "both" gives "len::length" for "CADPDM" in
     * either direction.
     */
    @Override
    public String[] getCADPDMPropNames( CADType parentType, CADType childType, String direction, String propType )
        throws CADPDMException
    {
        IManBOMPropInfo[] props = getPropInfo( parentType, childType );

        String propCadName;
        String propPdmName;
        String propDirection;

        ArrayList propsArr = new ArrayList();

        // getPropInfo does not return null here, so this guard only skips the loop for an empty
        // array.
        if( props != null && props.length > 0 )
        {
            for( int j = 0; j < props.length; j++ )
            {
                propCadName = (props[j]).getPropCadName();
                propPdmName = (props[j]).getPropPdmName();
                // propDirection must be non-null because methods are called on it; propType must
                // be non-null for the equals checks below.
                propDirection = (props[j]).getPropDirection();

                if( propDirection.equalsIgnoreCase( direction ) || propDirection.equalsIgnoreCase( "both" ) )
                {
                    LogHolder.log( Log.DEVELOPER_DEBUG, "CAD Property is " + propCadName + " and  PDM Property is " + propPdmName );

                    if( propType.equals( "CAD" ) )
                    {
                        propsArr.add( propCadName );
                    }
                    else if( propType.equals( "PDM" ) )
                    {
                        propsArr.add( propPdmName );
                    }
                    else if( propType.equals( "CADPDM" ) )
                    {
                        String combinedStr = propCadName + "::" + propPdmName;
                        propsArr.add( combinedStr );
                    }
                }
            }
        }

        String[] propNames = new String[propsArr.size()];
        propNames = (String[])propsArr.toArray( propNames );
        return propNames;
    }

    /**
     * Produces an array parallel to propNames, where each slot holds the toString of the
     * relation's BOM attribute with that CAD name. A slot stays null when the relation has no BOM
     * attributes, no such attribute, or a null value.
     */
    @Override
    public String[] getCADPropValues( CADRelation rel, String[] propNames )
    {
        String[] propValues = new String[propNames.length];

        for( int inx = 0; inx < propNames.length; inx++ )
        {
            String propName = propNames[inx];

            if( rel.getBomAttributes() != null )
            {
                AttributeValue av = rel.getBomAttributes().getByCADName( propName );

                if( av != null )
                {
                    Object obj = av.getValue();

                    if( obj != null )
                    {
                        propValues[inx] = obj.toString();
                    }
                }
            }
        }

        return propValues;
    }

    /**
     * The setters replace the stored value outright; of these, validate checks the dependency,
     * master and suppressed types and CAD types.
     */
    @Override
    public void setDependencyType( String type )
    {
        _dependencyType = type;
    }

    @Override
    public void setMasterDependencyType( String type )
    {
        _masterType = type;
    }

    @Override
    public void setMasterDependencyCADTypes( CADType[] types )
    {
        _masterCADTypes = types;
    }

    @Override
    public void setSuppressedDependencyType( String type )
    {
        _suppressedType = type;
    }

    @Override
    public void setExcludeDependencyType( String type )
    {
        _excludeType = type;
    }

    @Override
    public void setSuppressedDependencyCADTypes( CADType[] types )
    {
        _suppressedCADTypes = types;
    }

    @Override
    public void setExcludeDependencyCADTypes( CADType[] types )
    {
        _excludeCADTypes = types;
    }
    
    @Override
    public void setUDFDependencyType( String type )
    {
        _udfType = type;
    }

    @Override
    public void setUDFDependencyCADTypes( CADType[] types )
    {
        _udfCADTypes = types;
    }
    
    @Override
    public void setUDFSrcDependencyType( String type )
    {
        _udfSourceType = type;
    }

    @Override
    public void setUDFSrcDependencyCADTypes( CADType[] types )
    {
        _udfSrcCADTypes = types;
    }
    
    @Override
    public void setUDFRefDependencyType( String type )
    {
        _udfReferenceType = type;
    }

    @Override
    public void setUDFRefDependencyCADTypes( CADType[] types )
    {
        _udfRefCADTypes = types;
    }

    /**
     * Copies every relation type known to RelationType into _relationTypeMap and assigns its name
     * to the matching per-kind field. Codes with no case in the switch are stored only in the map,
     * and when two entries share a code the last one wins.
     */
    @Override
    public void setRelationTypes()
    {
        ArrayList relTypes = RelationType.getRelationTypeList();
        
        for( int i=0; i<relTypes.size(); i++ )
        {
            RelationType relType = (RelationType)relTypes.get(i);
            
            int relCode = relType.getInt();
            String relName = relType.getString();
            
            _relationTypeMap.put( relCode, relName );
            
            // relation codes: 0 regular, 1 master, 2 suppressed, 3 UDF, 4 UDF source,
            // 5 UDF reference, 6 excluded, 7 non-master
            switch( relCode )
            {
                case RelationType.DEPENDENCY_INT : _dependencyType = relName;
                    break;
                case RelationType.MASTER_INT : _masterType = relName;
                    break;
                case RelationType.SUPPRESSED_INT : _suppressedType = relName;
                    break;
                case RelationType.UDF_INT : _udfType = relName;
                    break;
                case RelationType.UDF_SOURCE_INT : _udfSourceType = relName;
                    break;
                case RelationType.UDF_REF_INT : _udfReferenceType = relName;
                    break;
                case RelationType.EXCLUDED_INT : _excludeType = relName;
                    break;
                case RelationType.NON_MASTER_INT : _nonMasterType = relName;
                    break;
            }
        }
    } 
    
    /**
     * For each relation type that has a CAD type string mapping, resolves its CAD types and stores
     * them in the field for master, suppressed, UDF, UDF reference, UDF source or excluded. The
     * assignment happens even when the result is null, replacing any earlier value, including a
     * master list already extended by populateForeignCADRelations.
     */
    @Override
    public void setCADTypesForRelType()
    {
        HashMap relTypeCADTypesStrMap = RelationType.getRelTypeToCADTypesStrMap();
        TypeFactory.getFactory();
        CADType[] cadTypes = null;
        
        if( relTypeCADTypesStrMap.size() > 0 )
        {
            Iterator typeIter = relTypeCADTypesStrMap.keySet().iterator();
            
            while( typeIter.hasNext() )
            {
                RelationType relType = (RelationType)typeIter.next();
                
                int relCode = relType.getInt();
                
                cadTypes = relType.setRelTypesForCADTypes();
                
                if( relCode == RelationType.MASTER_INT )
                    _masterCADTypes = cadTypes;
                else if( relCode == RelationType.SUPPRESSED_INT )
                    _suppressedCADTypes = cadTypes;
                else if( relCode == RelationType.UDF_INT )
                    _udfCADTypes = cadTypes;
                else if( relCode == RelationType.UDF_REF_INT )
                    _udfRefCADTypes = cadTypes;
                else if( relCode == RelationType.UDF_SOURCE_INT )
                    _udfSrcCADTypes = cadTypes;
                else if( relCode == RelationType.EXCLUDED_INT )
                    _excludeCADTypes = cadTypes;
                
                // Only a non-null result is stored back into the relation type.
                if( cadTypes != null )
                    relType.setCADTypesForRelType( cadTypes );
            }
                                                                
        }
    }

    /**
     * A later call for the same dataset type replaces the earlier mapping.
     */
    @Override
    public void setItemTypeDefault( String datasetType, String itemType )
    {
        _itemTypeDefaultMap.put( datasetType, itemType );
    }

    @Override
    public void setNamedRefType( String datasetType, String namedRefType )
    {
        _namedRefMap.put( datasetType, namedRefType );
    }

    /**
     * Adds or replaces the entry for one parent/child pair, and null for either type sets the
     * wildcard entry. Replacing an entry creates a new ViewData and drops notes and props attached
     * earlier, so setNoteInfo and setPropInfo must come after this call. The three derived caches
     * are cleared so their getters rebuild them.
     */
    @Override
    public void setViewTypes( CADType parentType, CADType childType, String[] viewTypes )
    {
        Map childMap = (Map)_viewTypes.get( parentType );

        if( childMap == null )
        {
            childMap = new HashMap();

            _viewTypes.put( parentType, childMap );
        }

        childMap.put( childType, new ViewData( viewTypes ) );

        _parentViewTypes = null;
        _viewCADTypes = null;
        _parentViewCADTypes = null;
    }

    /**
     * Records the child type only when the flag equals "ignore" in any case; any other value,
     * including null or empty, leaves the set unchanged and never removes an earlier entry.
     */
    @Override
    public void setAssemblyIgnore( CADType childType, String if_assembly_ignore )
    {
        if( !ObjectUtil.isEmpty( if_assembly_ignore ) )
        {
            if( if_assembly_ignore.equalsIgnoreCase( "ignore" ) )
            {
                _ignoreAssemblyTypes.put( childType, if_assembly_ignore );
            }
        }
    }

    @Override
    public CADType[] getAssemblyTypesToIgnore()
    {
        // Key order follows the HashMap; an empty set yields a zero-length array.
        CADType[] result = new CADType[0];
        result = (CADType[])_ignoreAssemblyTypes.keySet().toArray( result );
        return result;
    }

    /**
     * Same set as getAssemblyTypesToIgnore, rendered with CADType.toString; returns the shared
     * empty array when nothing is ignored.
     */
    @Override
    public String[] getAssemblyTypesAsStringToIgnore()
    {
        String result[] = StringUtil.EMPTY_STRING_ARRAY;

        List resultList = new ArrayList();

        Iterator iter = _ignoreAssemblyTypes.keySet().iterator();
        while( iter.hasNext() )
        {
            resultList.add( ((CADType)iter.next()).toString() );
        }

        if( !ObjectUtil.isEmpty( resultList ) )
        {
            result = (String[])resultList.toArray( result );
        }
        return result;
    }


    @Override
    public void setCADOccIdentifierNoteType( String type )
    {
        _occIdNoteType = type;
    }

    /**
     * Attaches the notes to whatever ViewData getViewData resolves, which may be a wildcard entry
     * shared by other parent/child pairs; throws ProgrammerException when no entry matches at all.
     */
    @Override
    public void setNoteInfo( CADType parentType, CADType childType, IManBOMNoteInfo[] notes )
    {
        ViewData data = getViewData( parentType, childType );

        if( data == null )
        {
            throw new ProgrammerException( "Notes defined without view types" );
        }

        data.allNotes = notes;
    }

    /**
     * Same resolution and failure as setNoteInfo, applied to property mappings.
     */
    @Override
    public void setPropInfo( CADType parentType, CADType childType, IManBOMPropInfo[] props )
    {
        ViewData data = getViewData( parentType, childType );

        if( data == null )
        {
            throw new ProgrammerException( "Props defined without view types" );
        }

        data.allProps = props;
    }

    /**
     * Returns null when unmapped; the OperationElement overload adds the configured fallback.
     */
    @Override
    public String getItemTypeDefault( String datasetType )
    {
        return (String)_itemTypeDefaultMap.get( datasetType );
    }

    @Override
    public void setAllowedItemTypes( String datasetType, ArrayList itemTypes )
    {
        _allowedItemTypesMap.put( datasetType, itemTypes );
    }

    @Override
    public void resetValidItemTypes()
    {
        return;
    }

    /**
     * Returns the stored list itself, or null for an unknown dataset type; getAllowedWorkFlows
     * behaves the same way.
     */
    public ArrayList getAllowedItemTypes( String datasetType )
    {
        return (ArrayList)_allowedItemTypesMap.get( datasetType );
    }

    @Override
    public void setAllowedWorkFlows( String datasetType, ArrayList workflows )
    {
        _allowedWorkFlowsMap.put( datasetType, workflows );
    }

    @Override
    public void resetValidWorkflows()
    {
        return;
    }

    public ArrayList getAllowedWorkFlows( String datasetType )
    {
        return (ArrayList)_allowedWorkFlowsMap.get( datasetType );
    }
    
    /**
     * Tries the exact parent, else the wildcard parent; then, within that child map, the exact
     * child, else the wildcard child. An exact parent entry with neither the child nor a wildcard
     * child gives null without trying the wildcard parent. For example, with entries (P,C) and
     * (null,null), asking (P,D) yields null while (Q,D) yields the (null,null) data.
     */
    protected ViewData getViewData( CADType parentType, CADType childType )
    {
        ViewData result = null;

        Map childMap = (Map)_viewTypes.get( parentType );

        if( childMap == null )
        {
            childMap = (Map)_viewTypes.get( null );  // wildcard for default values
        }

        if( childMap != null )
        {
            result = (ViewData)childMap.get( childType );

            if( result == null )
            {
                result = (ViewData)childMap.get( null );  // wildcard for default values
            }
        }

        return result;
    }

    /**
     * Mutable holder for one parent/child entry; its public fields are overwritten in place by
     * setNoteInfo and setPropInfo.
     */
    protected class ViewData
    {
        public String[] allTypes;
        public IManBOMNoteInfo[] allNotes;
        public IManBOMPropInfo[] allProps;

        public ViewData( String[] allTypes )
        {
            this.allTypes = allTypes;
            allNotes = IManTypeMapImpl.EMPTY_NOTE_ARRAY;
            allProps = IManTypeMapImpl.EMPTY_PROP_ARRAY;
        }
     }


    /**
     * Builds rows of relation name and dataset type from the aux file mappings of every CAD type,
     * keeping those flagged for check-out when auxExport is true and for check-in otherwise.
     * Dataset types are deduplicated per relation. Row order follows HashMap iteration, then
     * insertion order within a relation. With no match, a zero-length array is returned.
     */
    @Override
    public String[][] getAuxFileRelationsAndDSTypes(boolean auxExport)
        throws CADPDMException
    {
       HashMap<String, ArrayList<String>> relationandAuxDSTypeMap = new HashMap<String, ArrayList<String>>();
       ServiceManager sm = ServiceManagerHolder.get();
       AuxFileMap afm = sm.getAuxFileMap();
       CADType[] cadTypes = sm.getTypeMap().toCADTypeArray();

       for( int i = 0; i < cadTypes.length; i++ )
       {
          Collection afic = afm.getAuxFileInfoCollection( cadTypes[i] );
          if( afic != null )
          {
             Iterator iter = afic.iterator();
             while( iter.hasNext() )
             {
                boolean direction = false;

                AuxFileInfo afi = (AuxFileInfo)iter.next();
                if( auxExport )
                {
                   direction = afi.isCheckOut();
                }
                else
                {
                   direction = afi.isCheckIn();
                }

                if( direction )
                {
                   // The casts require each matching aux file info to be an IManAuxFileInfo.
                   String auxFileRelationName = ((IManAuxFileInfo)afi).getRelationType();
                   String auxPDMtype = ((IManAuxFileInfo)afi).getDatasetType();

                   ArrayList auxPdmTypeList = relationandAuxDSTypeMap.get(auxFileRelationName);
                   if(auxPdmTypeList == null )
                   {
                        auxPdmTypeList = new ArrayList();
                   }

                   if( !auxPdmTypeList.contains( auxPDMtype ))
                   {
                       auxPdmTypeList.add(auxPDMtype);
                   }

                   // The put stores a newly created list; for an existing list it re-stores the
                   // same reference.
                   relationandAuxDSTypeMap.put( auxFileRelationName, auxPdmTypeList );
                }
             }
          }
       }
       ArrayList relationandAuxDSTypeList = new ArrayList();
       if( !ObjectUtil.isEmpty( relationandAuxDSTypeMap ) )
       {
          //Send as list of arrays  - RELATION_NAME (String), DSType (String)

          for( Map.Entry<String, ArrayList<String>> entry : relationandAuxDSTypeMap.entrySet() )
          {
             String relation = entry.getKey();
             List<String> dsTypesAuxFiles = entry.getValue();
             Iterator iter = dsTypesAuxFiles.iterator();
             while( iter.hasNext() )
             {
                String dsType = (String)iter.next();
                String[] relationandAuxDSType = new String[2];
                relationandAuxDSType[0] = relation;
                relationandAuxDSType[1] = dsType;
                relationandAuxDSTypeList.add(relationandAuxDSType);
             }
          }
       }

       // The preallocated array has exactly one row per pair, so toArray fills it in place with
       // the collected two-element arrays.
       String[][] relationsDSMapping = new String[relationandAuxDSTypeList.size()][2];
       if( !ObjectUtil.isEmpty( relationandAuxDSTypeList ) )
       {
          relationsDSMapping = (String[][])relationandAuxDSTypeList.toArray( relationsDSMapping );
       }
       return relationsDSMapping;
    }

    /**
     * Maps each foreign dataset type listed in preferences to the first named reference type given
     * for it; types with no listed reference are skipped and keep any earlier mapping.
     */
    @Override
    public void populateForeignDatasetNamedRefMap()
    {
        PreferenceManager prefManager = ServiceManagerHolder.get().getPreferenceManager();
        
        String[] foreignDsTypes = prefManager.getForeignDatasetTypes();
        
        if( !ObjectUtil.isEmpty( foreignDsTypes ))
        {
            for( int ii=0; ii<foreignDsTypes.length; ii++ )
            {
                //Checking the named reference type. Taking the first string from the array.
                
                String[] foreignDsNamedRef = prefManager.getForeignDatasetNamedReferenceTypes(foreignDsTypes[ii]);
                
                if( foreignDsNamedRef != null && foreignDsNamedRef.length > 0 )
                    _namedRefMap.put( foreignDsTypes[ii], foreignDsNamedRef[0] );
            }
        }    
    }
    
    /**
     * Adds every foreign relation type from RelationType to the relation map and sorts foreign
     * master and foreign non-master ones into their sets. For each foreign master type, its CAD
     * types are resolved and appended after the current master CAD types.
     */
    @Override
    public void populateForeignCADRelations()
    {
    	RelationType [] relTypes = RelationType.initializeForeignDatasetRelations();
        
    	for( RelationType relTyp : relTypes )
        {
        	if( relTyp != null )
        	{
	    		int relCode = relTyp.getInt();
	    		String relTypeName = relTyp.getString();
	            
	    		_relationTypeMap.put(relCode, relTypeName );
	    		
	    		//Add foreign master relations (code 28) to the existing list of master relations
	    		if( relCode == RelationType.FOREIGN_MASTER_INT ) 
				{
	    			
	    			if( _foreignMasterRelTypes == null )
	    				_foreignMasterRelTypes = new HashSet<RelationType>();
	    			
					_foreignMasterRelTypes.add(relTyp); 
					//Set the CAD types for the foreign master relation type
					CADType[] cadTypes = relTyp.setRelTypesForCADTypes();
					
					// Sizes the merged array; for example, 3 existing master CAD types plus 2 from
					// this relation give 5, with the existing ones first. When both are null, the
					// result is a zero-length array, so _masterCADTypes is no longer null
					// afterwards.
					int size = 0;
					if( _masterCADTypes != null )
					 size = _masterCADTypes.length; 
					if( cadTypes != null)
					{
						size += cadTypes.length;
						relTyp.setCADTypesForRelType(cadTypes);
					}
					CADType[] temType = new CADType[size];
					int masterCount = 0;
					if( _masterCADTypes != null )
					{
						masterCount = _masterCADTypes.length;
						System.arraycopy(_masterCADTypes, 0, temType, 0, masterCount);
					}
					if( cadTypes != null )
						System.arraycopy(cadTypes, 0, temType, masterCount, cadTypes.length);
					_masterCADTypes = temType;
					
				}
	    		// foreign non-master relation
	    		else if( relCode == RelationType.FOREIGN_NON_MASTER_INT )
	    		{
	    			
	    			if( _foreignNonMasterRelTypes == null )
	    				_foreignNonMasterRelTypes = new HashSet<RelationType>();
	    			
	    			_foreignNonMasterRelTypes.add(relTyp);
				 }
        	}
        }
    }
    
    /**
     * Builds a new set of relation names on each call, empty when no foreign master relation was
     * recorded, with repeated names appearing once.
     */
    @Override
    public HashSet<String> getForeignMasterRelType()
    {       
        HashSet<String> foreignMasterTypes = new HashSet<String>();
        
        if( _foreignMasterRelTypes != null )
        {
            Iterator<RelationType> relTypeIter = _foreignMasterRelTypes.iterator();
            while( relTypeIter.hasNext() )
            {
                RelationType relType =  relTypeIter.next();
                foreignMasterTypes.add( relType.getString() );
            }
        }
        
        return foreignMasterTypes;
    }
    
    /**
     * Same as getForeignMasterRelType, for the foreign non-master relations.
     */
    @Override
    public HashSet<String> getForeignNonMasterRelType()
    {
        HashSet<String> foreignNonMasterTypes = new HashSet<String>();
        
        if( _foreignNonMasterRelTypes != null )
        {
            Iterator<RelationType> relTypeIter = _foreignNonMasterRelTypes.iterator();
            while( relTypeIter.hasNext() )
            {
                RelationType relType =  relTypeIter.next();
                foreignNonMasterTypes.add( relType.getString() );
            }
        }
        
        return foreignNonMasterTypes;
    }
    
    /**
     * Returns the live view map, so changes made through it skip the cache reset that setViewTypes
     * performs.
     */
    public Map getViewTypes()
    {
        return _viewTypes;
    }
}
