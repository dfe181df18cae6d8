package com.solneno.cadpdm.pe.auxfile;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.ExportInstructions;
import com.ptc.pfc.pfcModel.pfcModel;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;

/**
 * Dump a STEP file
 */
public class PESTEPExportCommand
extends
	PEAbstractGeomExportCommand
{
	// ! The config.xml setting to control what the STEP file extension is
	private static final String DATA_EXT = PESTEPExportCommand.class.getName() + ".dataExt";

	/**
	 * Determine the file name for the export data
	 * @return File Name
	 */
	protected String getFileName( AuxFileInfo info, OperationElement elem )
	{
		// The extension comes from the config.xml setting named DATA_EXT.
		return toFileName( elem, DATA_EXT );
	}
	
	/**
	 * Return Export Instructions
	 * @param info
	 * @param elem OperationElement
	 * @param sheetNumber
	 * @return ExportInstructions
	 */
	protected ExportInstructions getExportInstructions( AuxFileInfo info, OperationElement elem, int sheetNumber )
	throws
		AuxFileException
	{
		ExportInstructions result = null;
		try
		{
				// Export flags come from the base class. Any creation failure is wrapped in an
				// AuxFileException without its cause.
				return (ExportInstructions) pfcModel.STEPExportInstructions_Create( getGeomExportFlags() );
		}
		catch( jxthrowable t )
		{
			throw new AuxFileException( "Error creating STEP export instructions for " + elem );
		}
	}
	
	/**
	 * Get Export Printer Instructions
	 * @param info
	 * @param elem
	 * @param fileName
	 * @param sheetNumber
	 * @return ExportInstructions
	 * @throws CADPDMException
	 */
	protected ExportInstructions
		getExportPrinterInstructions( AuxFileInfo info, OperationElement elem, String fileName, int sheetNumber )
		throws
			CADPDMException
	{
		// STEP needs no printer-specific setup, so this returns the plain STEP instructions;
		// fileName is unused.
		return getExportInstructions(info, elem, sheetNumber);
	}
}
