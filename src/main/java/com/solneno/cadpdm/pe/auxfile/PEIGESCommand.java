/*
 * Exports a model to IGES as an auxiliary file by implementing the file-name and
 * export-instruction hooks of PEAbstractExportCommand. Unlike the DXF and PDF commands, it takes
 * no file-name template and does not set the all-sheets flag in its constructor.
 */
package com.solneno.cadpdm.pe.auxfile;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.ExportInstructions;
import com.ptc.pfc.pfcModel.pfcModel;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;

public class PEIGESCommand
    extends PEAbstractExportCommand
{
    private static final String DATA_EXT = "com.solneno.cadpdm.pe.auxfile.PEIGESCommand.dataExt";

    public PEIGESCommand()
    {
    }

    /**
     * The name always comes from toFileName with the DATA_EXT key; info is not used.
     */
    protected String getFileName(AuxFileInfo info, OperationElement elem) {
        return toFileName(elem, DATA_EXT);
    }

    /**
     * Fresh IGES instructions are made on each call; info and sheetNumber do not affect them. A
     * PFC failure becomes an AuxFileException naming the element.
     */
    protected ExportInstructions getExportInstructions(AuxFileInfo info,
                                                       OperationElement elem,
                                                       int sheetNumber)
        throws AuxFileException
    {
        ExportInstructions result = null;

        try {
            result = pfcModel.IGESFileExportInstructions_Create();
            return result;
        }
        catch (jxthrowable e) {
            throw new AuxFileException("Error creating IGES export instructions for " + elem, e);
        }
    }

    /**
     * Returns exactly what getExportInstructions returns. fileName is not used, so this path gets
     * the same IGES instructions.
     */
    protected ExportInstructions getExportPrinterInstructions(AuxFileInfo info,
                                                              OperationElement elem,
                                                              String fileName,
                                                              int sheetNumber)
        throws CADPDMException
    {
        return getExportInstructions(info,
                                     elem,
                                     sheetNumber);
    }
}
