/*
 * Exports a model to DXF as an auxiliary file by implementing the file-name and export-instruction
 * hooks of PEAbstractExportCommand. The constructor selects all sheets. A file-name template from
 * the dxf element, if set, is expanded per element; otherwise a name is generated.
 */
package com.solneno.cadpdm.pe.auxfile;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.ExportInstructions;
import com.ptc.pfc.pfcModel.pfcModel;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

public class PEDXFCommand
    extends PEAbstractExportCommand
{
    /**
     * File-name template from the dxf element's file_name attribute; null or empty means a
     * generated name is used instead.
     */
    private String _fileName = null;
    private static final String DATA_EXT = "com.solneno.cadpdm.pe.auxfile.PEDXFCommand.dataExt";

    public PEDXFCommand() {
        setAllSheets(true);
    }

    /**
     * Without a template, the name comes from toFileName with the DATA_EXT key. With one, the
     * replacement string is first given the current info and element, because replace expands the
     * template through it.
     */
    protected String getFileName(AuxFileInfo info, OperationElement elem) {
        String result = _fileName;

        if (ObjectUtil.isEmpty(result)) {
            result = toFileName(elem, DATA_EXT);
        }
        else {
            AuxFileReplacementString afrs = getAuxFileReplacementString();
            afrs.setAuxFileInfo(info);
            afrs.setOperationElement(elem);
            result = StringUtil.replace(result, afrs);
        }
        return result;
    }

    /**
     * Fresh plain DXF instructions are made on each call; info and sheetNumber do not affect them.
     * A PFC failure is rethrown as an AuxFileException naming the element.
     */
    protected ExportInstructions getExportInstructions(AuxFileInfo info, OperationElement elem, int sheetNumber)
        throws AuxFileException
    {
        ExportInstructions result = null;

        try {
            result = pfcModel.DXFExportInstructions_Create();
            return result;
        }
        catch (jxthrowable e) {
            throw new AuxFileException("Error creating DXF export instructions for " + elem, e);
        }
    }

    public void setFileNameTemplate(String name) {
        _fileName = name;
    }
}
