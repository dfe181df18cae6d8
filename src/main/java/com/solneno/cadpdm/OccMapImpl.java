package com.solneno.cadpdm;

import com.solneno.util.LogHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map from CAD Occurrence Identifiers to PDM Occurrence Identifiers.  
 * 
 * <p>
 * Note: the cadToPdmMap could have been designed as a bidirectional map.  However,
 * since relationship translation is the common use of this object, and a standard
 * Map allows duplicate values (unlike a bidirectional Map), the bidirectional map interface
 * was not used.
 */
public class OccMapImpl implements MutableOccMap {

    /**
     * Keyed by PDM occurrence and holding CAD occurrences, despite the name; _pdmOccs is the
     * reverse.
     */
    private Map _cadOccs = new HashMap();
    private Map _pdmOccs = new HashMap();
    private CADOccIdentifier[] _cadOccArray = null;
    private String[] _cadStringsArray = null;
	private PDMOccIdentifier[] _pdmOccArray = null;
	private String[] _pdmStringsArray = null;

    /**
     * Get the CAD Occurrence Identifier that tracks the given PDM Occurrence Identifier.  If the given
     * PDM Occurrence Identifier is not in the map, this method will return <code>null</code>.
     * @param pdmOcc A PDM Occurrence Identifier
     * @see java.util.Map#get(Object)
     */
	public CADOccIdentifier cadOcc(PDMOccIdentifier pdmOcc) {
		return ((CADOccIdentifier)_cadOccs.get(pdmOcc));	
	}

    /**
     * Get the PDM Occurrence Identifier that tracks the given CAD Occurrence Identifier.  If the given
     * CAD Occurrence Identifier is not in the map, this method will return <code>null</code>.
     * @param cadOcc A CAD Occurrence Identifier
     * @see java.util.Map#get(Object)
     */
	public PDMOccIdentifier pdmOcc(CADOccIdentifier cadOcc) {
		return ((PDMOccIdentifier)_pdmOccs.get(cadOcc));
	}

    /**
     * Returns <code>true</code> if the given CAD Occurrence Identifier is in the map (to map to a PDM
     * Occurrence Identifier).
     * @param cadOcc A CAD Occurrence Identifier
     * @see #hasPDMOcc(PDMOccIdentifier)
     */
    public boolean hasCADOcc(CADOccIdentifier cadOcc) {
        // Searches the values of the PDM-keyed map, which takes time proportional to the map's
        // size.
        return (_cadOccs.containsValue(cadOcc));
    }

	/**
     * Returns <code>true</code> if the given PDM Occurrence Identifier is in the map (tracked by a CAD
     * Occurrence Identifier).
     * @param pdmOcc A PDM Occurrence Identifier
     * @see #hasCADOcc(CADOccIdentifier)
	 */
	public boolean hasPDMOcc(PDMOccIdentifier pdmOcc) {
		return (_pdmOccs.containsValue(pdmOcc));
	}

    /**
     * Sets a translation between the CAD and PDM identifiers.
	 * @param cadOcc CAD Occurrence Identifier
	 * @param pdmOcc PDM Occurrence Identifier
	 */
    public void setBomLineMap(CADOccIdentifier cadOcc, PDMOccIdentifier pdmOcc) {
        // Both directions are written so either lookup works; a repeated key replaces the earlier
        // pairing in that map only.
        _cadOccs.put(pdmOcc, cadOcc);
        _pdmOccs.put(cadOcc, pdmOcc);
		// The cached arrays are cleared so the to...Array methods rebuild them from the updated
		// maps.
		_cadOccArray = null;
		_cadStringsArray = null;
		_pdmOccArray = null;
		_pdmStringsArray = null;
    }

	public void setBomLineMap(String cadOccId, String pdmOccId) {
		ServiceManager sm = ServiceManagerHolder.get();
		try {
			CADOccIdentifier cadOcc = sm.generateCADOccIdentifier(cadOccId);
			PDMOccIdentifier pdmOcc = sm.generatePDMOccIdentifier(pdmOccId);
			_cadOccs.put(pdmOcc, cadOcc);
			_pdmOccs.put(cadOcc, pdmOcc);
			_cadOccArray = null;
			_cadStringsArray = null;
			_pdmOccArray = null;
			_pdmStringsArray = null;
		} catch (CADPDMException e) {
			// A failure to build either identifier leaves both maps and caches unchanged and is
			// only logged.
			LogHolder.debug(e.getMessage());
		}
	}

    public Map getCADOccMap() {
        // The live map is returned, so callers' changes bypass the array caches.
        return _cadOccs;
    }

    public Map getPDMOccMap() {
        return _pdmOccs;
    }

	public CADOccIdentifier[] toCADOccArray() {
		if (_cadOccArray == null) {
			// CAD identifiers are the keys of _pdmOccs; their order follows the HashMap and is not
			// insertion order.
			Set keys = _pdmOccs.keySet();
			_cadOccArray = (CADOccIdentifier[])keys.toArray(new CADOccIdentifier[keys.size()]);
		}
		return _cadOccArray;
	}

	public String[] toCADStringArray() {
		if (_cadStringsArray == null) {
			CADOccIdentifier[] types = this.toCADOccArray();
			int n = types.length;
			_cadStringsArray = new String[n];
			for (int i=0; i<n; i++) {
				// Built from the cached identifier array so both arrays list entries in the same
				// order.
				_cadStringsArray[i] = types[i].toString();
			}
		}
		return _cadStringsArray;
	}

	public PDMOccIdentifier[] toPDMOccArray() {
		if (_pdmOccArray == null) {
			Set keys = _cadOccs.keySet();
			_pdmOccArray = (PDMOccIdentifier[])keys.toArray(new PDMOccIdentifier[keys.size()]);
		}
		return _pdmOccArray;
	}


	public String[] toPDMStringArray() {
		if (_pdmStringsArray == null) {
			PDMOccIdentifier[] types = this.toPDMOccArray();
			int n = types.length;
			_pdmStringsArray = new String[n];
			for (int i=0; i<n; i++) {
				_pdmStringsArray[i] = types[i].toString();
			}
		}
		return _pdmStringsArray;
	}
}
