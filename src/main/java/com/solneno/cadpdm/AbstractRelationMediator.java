package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

import java.util.HashMap;

/**
 * This class is used to get relation information stored on PDM;
 * such as, name, allowed parents types, allowed child types, and whether the relation is required.
 * <p/>
 * Each entry of the relation data map is an array of five values:
 * name, allowed parent types, allowed child types, required flag and required-in-BOM state.
 */
public abstract class AbstractRelationMediator implements RelationMediator
{
    /**
     * Keyed by relation code. The int argument is autoboxed to Integer, so entries must be stored
     * with Integer keys to be found.
     */
    protected HashMap _relCodeRelDataMap = new HashMap();
    /**
     * Expected entry layout: 0 name, 1 allowed parent types, 2 allowed child types, 3 required
     * Boolean, 4 required-in-BOM ThreeState.
     */
    protected final int MAX_REL_DATA_SIZE = 5;

    protected Object[] _foreignMasterRelData = null;
    protected Object[] _foreignNonMasterRelData = null;

    /**
     * Call this method to get the relation name for a particular index (ie. reltion code).
     *
     * @param relationCode Relation code
     * @return name of the relation
     */
    public String getRelationName( int relationCode )
    {
        String result = null;
        Object[] values = (Object[]) _relCodeRelDataMap.get( relationCode );

        if ( values != null )
        {
            // An entry of the wrong length is logged and treated as no data, so null is returned.
            if ( values.length != MAX_REL_DATA_SIZE )
            {
                LogHolder.log( Log.ERROR, "Relation data array size in com.solneno.ipemsoa.RelationMediatorImpl is incorrect" );
            }
            else
            {
                result = (String) values[ 0 ];
            }
        }
        return result;
    }

    /**
     * Call this method to get a comma-delimited list of the allowed (ie legal) child of CADTypes.
     *
     * @param relationCode Relation code
     * @return comma-delimited list of cadtypes.
     */
    public String allowedChildCADTypes( int relationCode )
    {
        String result = null;
        Object[] values = (Object[]) _relCodeRelDataMap.get( relationCode );

        // Unlike the sibling getters, this also logs when no entry exists for the code, not only
        // on a bad length.
        if (  ( values != null ) && ( values.length == MAX_REL_DATA_SIZE ) )
        {
            result = (String) values[ 2 ];
        }
        else
        {
            LogHolder.log( Log.ERROR, "Relation data array size in com.solneno.cadpdm.AbstractRelationMediator is incorrect" );
        }

        return result;
    }

    /**
     * Call this method to get a comma-delimited list of the allowed (ie legal) parent of CADTypes.
     *
     * @param relationCode Relation code
     * @return comma-delimited list of CAD types.
     */
    public String allowedParentCADTypes( int relationCode )
    {
        String result = null;
        Object[] values = (Object[]) _relCodeRelDataMap.get( relationCode );

        if ( values != null )
        {
            if ( values.length != MAX_REL_DATA_SIZE )
            {
                LogHolder.log( Log.ERROR, "Relation data array size in com.solneno.ipemsoa.RelationMediatorImpl is incorrect" );
            }
            else
            {
                result = (String) values[ 1 ];
            }
        }
        return result;
    }

    /**
     * Returns which relation are required for the type that use this mediator.  Unless otherwise programmed the relation is required.
     *
     * @param relationCode Relation code
     * @return result of the relation
     */
    public boolean isRequiredRelation( int relationCode )
    {
        // Defaults to true, so unknown codes and malformed entries count as required.
        boolean result = true;
        Object[] values = (Object[]) _relCodeRelDataMap.get( relationCode );

        if ( values != null )
        {
            if ( values.length != MAX_REL_DATA_SIZE )
            {
                LogHolder.log( Log.ERROR, "Relation data array size in com.solneno.ipemsoa.RelationMediatorImpl is incorrect" );
            }
            else
            {
                // Slot 3 must hold a Boolean; a null there throws NullPointerException on
                // unboxing.
                result = ( (Boolean) values[ 3 ] ).booleanValue();
            }
        }
        return result;
    }

    /**
     * Returns whether the relation is required in the BOM for the type that use this mediator.
     *
     * @param relationCode Relation code
     * @return the stored state, or UNKNOWN if no valid data exists.
     */
    public ThreeState isRelRequiredInBOM( int relationCode )
    {
        // Missing or malformed data reports UNKNOWN rather than a guess.
        ThreeState result = ThreeState.UNKNOWN;

        Object[] values = (Object[]) _relCodeRelDataMap.get( relationCode );

        if ( values != null )
        {
            if ( values.length != MAX_REL_DATA_SIZE )
            {
                LogHolder.log( Log.ERROR, "Relation data array size in com.solneno.ipemsoa.RelationMediatorImpl is incorrect" );
            }
            else
            {
                result = (ThreeState) values[ 4 ];
            }
        }
        return result;
    }
}
