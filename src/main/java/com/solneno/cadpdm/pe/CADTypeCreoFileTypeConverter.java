package com.solneno.cadpdm.pe;

import com.solneno.util.ProgrammerCancelledException;

/**
 * Converts between CAD type strings and CreoModelfileType values in both directions.
 */
public interface CADTypeCreoFileTypeConverter {
	/**
	 * Returns the CAD type for a Creo model file type.
	 * @param fileType
	 * @return
	 * @throws ProgrammerCancelledException if the file type is not supported
	 */
	public String getCADTypeFromCreoFileType(CreoModelfileType fileType) throws ProgrammerCancelledException;

	/**
	 * Returns the Creo model file type for a CAD type.
	 * @param cadType
	 * @return
	 * @throws ProgrammerCancelledException if the CAD type is not supported
	 */
	public CreoModelfileType getCreoFileTypeFromCADType(String cadType) throws ProgrammerCancelledException;
}
