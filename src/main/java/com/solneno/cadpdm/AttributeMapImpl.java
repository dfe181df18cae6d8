/*
 * Holds four attribute tables, each keyed by CADType, that the set methods fill and the matching
 * getters read. The derived lookups start from one of these tables and pass the result through the
 * PDMOperationHandler taken from ServiceManagerHolder, which filters it down to item-type or MFK
 * attributes. A getter returns null when no collection was set for a type. Each derived method
 * then also returns null and never calls the handler. Setting a type a second time replaces its
 * earlier collection.
 */
package com.solneno.cadpdm;

import java.util.HashMap;
import java.util.Map;

public class AttributeMapImpl implements MutableAttributeMap{
    /**
     * Raw HashMaps from CADType to AttributeInfoCollection; put overwrites, so only the last
     * collection set for a type is kept.
     */
    private Map _cadToPDMMap = new HashMap();
    private Map _pdmToCADMap = new HashMap();
    private Map _cadToPDMInfoMap = new HashMap();
    private Map _pdmInfoToCADMap = new HashMap();

    public AttributeInfoCollection cadToPDM( CADType cadType ){
        return (AttributeInfoCollection) _cadToPDMMap.get( cadType );
    }

    public AttributeInfoCollection pdmToCAD( CADType cadType ){
        return (AttributeInfoCollection) _pdmToCADMap.get( cadType );
    }

    public AttributeInfoCollection cadToPDMInfo( CADType cadType )
        throws ConfigurationException
    {
        return (AttributeInfoCollection) _cadToPDMInfoMap.get( cadType );
    }

    public AttributeInfoCollection pdmInfoToCAD( CADType cadType )
        throws ConfigurationException
    {
        return (AttributeInfoCollection) _pdmInfoToCADMap.get( cadType );
    }

    public void validate() throws ConfigurationException{
        boolean validate = ServiceManagerHolder.get().getConfig().getMapValidate();
        // TODO: Validate all the maps for duplicates
    }
    public AttributeInfoCollection cadToPDMItemTypeMapping( CADType cadType )
        throws ConfigurationException
    {
        AttributeInfoCollection result = cadToPDMInfo( cadType );
        // A null lookup skips the handler, so an unconfigured CAD type yields null rather than an
        // empty filtered collection.
        if( result != null ){
            // TODO: PERFORMANCE: Cache this
            PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();
            result = pdmOH.filterItemType( result );
        }
        return result;
    }

    public AttributeInfoCollection cadToPDMInfoNonMFK( OperationElement elem )
        throws ConfigurationException
    {
        AttributeInfoCollection result;
        // The element must carry a CAD identifier, since its CAD type is read here without a null
        // check.
        CADType cadType = elem.getCADIdentifier().getCADType();
        result = cadToPDMInfo( cadType );
        if( result != null ){
            // TODO: PERFORMANCE: Cache this
            PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();
            // The info table is filtered with both flags false; the two sibling methods below use
            // the flag pairs true,false and true,true.
            result = pdmOH.filterMFKAttributes( result, elem, false, false );
        }
        return result;
    }

    public AttributeInfoCollection cadToPDMNonPDMInfoMFK( OperationElement elem )
        throws ConfigurationException{
        AttributeInfoCollection result;
        CADType cadType = elem.getCADIdentifier().getCADType();
        // Unlike the other MFK variants, this one starts from the plain CAD-to-PDM table rather
        // than the info table.
        result = cadToPDM( cadType );
        if( result != null ){
            // TODO: PERFORMANCE: Cache this
            PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();
            result = pdmOH.filterMFKAttributes( result, elem, true, false );
        }
        return result;
    }

    public AttributeInfoCollection cadToPDMInfoMFK( OperationElement elem )
        throws ConfigurationException{
        AttributeInfoCollection result;
        CADType cadType = elem.getCADIdentifier().getCADType();
        result = cadToPDMInfo( cadType );
        if( result != null ){
            // TODO: PERFORMANCE: Cache this
            PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();
            // Same source table as cadToPDMInfoNonMFK, but both handler flags are true.
            result = pdmOH.filterMFKAttributes( result, elem, true, true );
        }
        return result;
    }

    public void setCADToPDMAttribute( CADType cadType, AttributeInfoCollection attribColl ){
        _cadToPDMMap.put( cadType, attribColl );
    }

    public void setPDMToCADAttribute( CADType cadType, AttributeInfoCollection attribColl ){
        _pdmToCADMap.put( cadType, attribColl );
    }

    public void setCADToPDMInfoAttribute( CADType cadType, AttributeInfoCollection attribColl ){
        _cadToPDMInfoMap.put( cadType, attribColl );
    }
    
    public void setPDMInfoToCADAttribute( CADType cadType, AttributeInfoCollection attribColl ){
        _pdmInfoToCADMap.put( cadType, attribColl );
    }
}
