package com.solneno.cadpdm;

import java.io.Serializable;

/**
 * Specifies an interface for a data structure that uniquely identifies a PDM object.
 * Note: Implementations must also implement
 * <code>hashCode()</code> to be used with Sets or Maps.
 */
public interface PDMIdentifier extends Comparable, Serializable {
	
	/**
	 * Returns the PDM object type.
	 *
	 * @return The PDM object type.
	 */
	public PDMType getPDMType();
	
	/**
	 * Returns the identifier string for displaying in the Model Browser.
	 *
	 * @return The identifier string.
	 */
	public String toDisplayString();
	
	/**
	 * Returns True when starting up with UPdateMetadata digram.
	 * @return
	 */
	public boolean isEmpty();
}
