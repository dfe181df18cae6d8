/*
 * Pairs a PDM identifier with a CAD identifier. Equality, ordering and hashing come from the PDM
 * identifier, while the CAD name, type, container name and toString are forwarded to the CAD
 * identifier. unwrap strips nested adapters to reach the innermost CAD identifier.
 */
package com.solneno.cadpdm;

/**
 * Specifies an interface for an adaptor for an identifier that allows a rename.
 */
public class PDMIdentifierAdapter implements CADIdentifier {

    private PDMIdentifier _pdmID = null;
    private CADIdentifier _cadID = null;
    
    public PDMIdentifierAdapter(PDMIdentifier pdmID, CADIdentifier cadID) {
        _pdmID = pdmID;
        _cadID = cadID;
    }
    
    /**
     * An adapter argument is swapped for its PDM identifier before delegating, so two adapters
     * compare and match exactly as their PDM identifiers do, whatever CAD identifiers they hold.
     */
    public int compareTo(Object obj) {
        if (obj instanceof PDMIdentifierAdapter) {
            obj = ((PDMIdentifierAdapter)obj).getPDMIdentifier();
        }
        return _pdmID.compareTo( obj );
    }

    public boolean equals(Object obj) {
        if (obj instanceof PDMIdentifierAdapter) {
            obj = ((PDMIdentifierAdapter)obj).getPDMIdentifier();
        }
        return _pdmID.equals( obj );
    }

    public int hashCode() {
        return _pdmID.hashCode();
    }

    public String getCADName() {
        return _cadID.getCADName();
    }

    public CADType getCADType() {
        return _cadID.getCADType();
    }
    
    public void setContainerName(String containerName) {
        _cadID.setContainerName(containerName);
    }

    public CADIdentifier getCADIdentifier() {
        return _cadID;
    }
   
    public PDMIdentifier getPDMIdentifier() {
        return _pdmID;
    }

    public String toString() {
        return _cadID.toString();
    }
    
    /**
     * Loops rather than unwrapping once, so an adapter that wraps another adapter still yields a
     * non-adapter identifier; any other argument, null included, comes back unchanged.
     */
    public static CADIdentifier unwrap(CADIdentifier id) {
        while (id instanceof PDMIdentifierAdapter) {
            id = ((PDMIdentifierAdapter)id).getCADIdentifier();
        }
        return id;
    }

	/* (non-Javadoc)
	 * @see com.solneno.cadpdm.CADIdentifier#getContainerName()
	 */
	public String getContainerName() {
		
		return _cadID.getContainerName();
	}

	public String getCADIdForMessage() {

		return this.toString();
	}
}
