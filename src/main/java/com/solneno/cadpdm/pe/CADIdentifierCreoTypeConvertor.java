package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADIdentifier;

import java.io.File;
import java.util.Collection;

/**
 * Converts identifiers between CADPDM foreign types and Creo (PE) types, and looks up macro codes
 * and file extensions for foreign types.
 */
public interface CADIdentifierCreoTypeConvertor {
	
	/**
	 * Create a CreoIdentifier from a CADIdentifier if neccessary
     * @param foreignCadId - the CADIdentifier which may be a CreoIdentifier
     * @param file - file corresponding to the foreignCadId
     * @return - CreoIdentifier if a CADIdentifier was not a valid CreoIdentifier
	 */
    public CADIdentifier toCreoType(CADIdentifier foreignCadId, File file);
	
    /**
     * Create a CreoIdentifier from a CadIdentifier.
     * @param foreignCadId
     * @return the CreoIdentifier, or null if the type has no native mapping
     */
    public CADIdentifier toCreoType(CADIdentifier foreignCadId);


    /**
     * Create a collection of CreoIdentifiers from a collection of CADIdentifiers if neccessary
     * @param foreignCadId - the CADIdentifiers which may be CreoIdentifiers
     * @return - collection of CreoIdentifiers if a CADIdentifier was not a valid CreoIdentifier
     */
    public Collection<CADIdentifier> toCreoType(Collection<CADIdentifier> foreignCadId);
    
	/**
	 * Create a CADPDM type CADIdentifier from a PEIdentifier
	 * @param id Either a PEIdentifier or a CADPDM type CADIdentifier
     * @param file - file corresponding to the foreignCadId
	 * @return The registered identifier if one exists, null if a same name .creo file exists
	 *         for an enabled foreign type, otherwise id
	 */
	public CADIdentifier toCadPdm(CADIdentifier id, File file);
	
	/**
	 * To get CADPDM type from a foreign file type.
	 * @param fileType
	 * @return
	 */
	public String toCadPdm(String fileType);

	/**
	 * Get a corresponding macro code for the type of a CADIdentifier.
	 * @param cadId
	 * @return
	 */
	public String toMacroCode(CADIdentifier cadId);

	/**
	 * Get the foreign file extension for a foreign data set type.
	 * @param foreignDataSetType
	 * @return
	 */
	public String toForeignFileExtension(String foreignDataSetType);

	/**
	 * Returns whether the type of the CADIdentifier maps to a native Creo type.
	 * @param cadId
	 * @return
	 */
	public boolean doesForeignTypeMatchNative(CADIdentifier cadId);

}
