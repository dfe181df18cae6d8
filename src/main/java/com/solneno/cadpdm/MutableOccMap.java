package com.solneno.cadpdm;

import java.util.Map;

/**
 * A mutable interface for mapping CADOccIdentifier objects to PDMOccIdentifier objects.
 * 
 * <p>
 */
public interface MutableOccMap {

	/**
	 * Get the CAD Occurrence Identifier that tracks the given PDM Occurrence Identifier.  If the given
	 * PDM Occurrence Identifier is not in the map, this method will return <code>null</code>.
	 * @param pdmOcc A PDM Occurrence Identifier
	 * @see java.util.Map#get(Object)
	 */
	public CADOccIdentifier cadOcc(PDMOccIdentifier pdmOcc);
	
	/**
	 * Get the PDM Occurrence Identifier that tracks the given CAD Occurrence Identifier.  If the given
	 * CAD Occurrence Identifier is not in the map, this method will return <code>null</code>.
	 * @param cadOcc A CAD Occurrence Identifier
	 * @see java.util.Map#get(Object)
	 */
	public PDMOccIdentifier pdmOcc(CADOccIdentifier cadOcc);
	
	/**
	 * Returns <code>true</code> if the given CAD Occurrence Identifier is in the map (to map to a PDM
	 * Occurrence Identifier).
	 * @param cadOcc A CAD Occurrence Identifier
	 * @see #hasPDMOcc(PDMOccIdentifier)
	 */
	public boolean hasCADOcc(CADOccIdentifier cadOcc);
	
	/**
	 * Returns <code>true</code> if the given PDM Occurrence Identifier is in the map (tracked by a CAD
	 * Occurrence Identifier).
	 * @param pdmOcc A PDM Occurrence Identifier
	 * @see #hasCADOcc(CADOccIdentifier)
	 */
	public boolean hasPDMOcc(PDMOccIdentifier pdmOcc);
	
	/**
	 * Sets the bomLineMap entry for a translation between CAD and PDM identifiers.
	 * @param cadOcc CAD Occurrence Identifier
	 * @param pdmOcc PDM Occurrence Identifier
	 */
	public void setBomLineMap(CADOccIdentifier cadOcc, PDMOccIdentifier pdmOcc);
	
	/**
	 * Sets the bomLineMap entry for a translation between CAD and PDM identifiers.
	 * @param cadOccString CAD Occurrence Identifier
	 * @param pdmOccString PDM Occurrence Identifier
	 */
	public void setBomLineMap(String cadOccString, String pdmOccString);
	
	/**
	 * @return The CAD to PDM Occurrence map
	 * @see #getPDMOccMap()
	 */
	public Map getCADOccMap();
	
	/**
	 * @return The PDM to CAD Occurrence map
	 * @see #getCADOccMap()
	 */
	public Map getPDMOccMap();
}
