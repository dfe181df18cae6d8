/*
 * Exports a model to PDF as an auxiliary file by implementing the file-name and export-instruction
 * hooks of PEAbstractExportCommand. Each call to getExportInstructions builds a PDFOptions
 * sequence of two options. One turns off launching a viewer. The other sets an integer sheet value
 * that depends on the all-sheets and separate-files settings applied from the pdf element. The
 * file name is either generated or expanded from a template.
 */
package com.solneno.cadpdm.pe.auxfile;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcArgument.ArgValue;
import com.ptc.pfc.pfcArgument.pfcArgument;
import com.ptc.pfc.pfcExport.PDFExportInstructions;
import com.ptc.pfc.pfcExport.PDFOption;
import com.ptc.pfc.pfcExport.PDFOptionType;
import com.ptc.pfc.pfcExport.PDFOptions;
import com.ptc.pfc.pfcExport.pfcExport;
import com.ptc.pfc.pfcModel.ExportInstructions;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

public class PEPDFCommand
    extends PEAbstractExportCommand
{
    /**
     * Template from the file_name attribute; null or empty selects a generated name.
     */
    private String _fileName = null;
    private static final String DATA_EXT = "com.solneno.cadpdm.pe.auxfile.PEPDFCommand.dataExt";

    public PEPDFCommand() {
        setAllSheets(true);
    }

    /**
     * Without a template, toFileName builds the name from the DATA_EXT key. With one, info and
     * elem are put on the replacement string first, since replace expands the template through it.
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
     * isAllSheets and isSeparatePlotFiles are read at export time, so the settings applied by
     * walkNode decide the value. With sheets="all" and create_separate_files="false" the value is
     * 1. With the builder's default separate flag of true, or with sheets="current", it is 0.
     */
    private PDFOption getPDFSheetOption()
        throws jxthrowable
    {
        PDFOption result = pfcExport.PDFOption_Create();
        result.SetOptionType(PDFOptionType.PDFOPT_SHEETS);

        ArgValue val = null;
        if (isAllSheets() && (isSeparatePlotFiles()==false)) {// put all sheets in one file
            val = pfcArgument.CreateIntArgValue(1);
        }
        else {// make one file per sheet
            val = pfcArgument.CreateIntArgValue(0);
        }
        result.SetOptionValue(val);
        return result;
    }

    private PDFOption getPDFLaunchViewerOption()
        throws jxthrowable
    {
        PDFOption result = pfcExport.PDFOption_Create();
        result.SetOptionType(PDFOptionType.PDFOPT_LAUNCH_VIEWER);
        ArgValue val = pfcArgument.CreateBoolArgValue(false);
        result.SetOptionValue(val);
        return result;
    }

    /**
     * The launch-viewer option goes first in the sequence and the sheet option second. info and
     * sheetNumber are not used, and any PFC failure while building becomes an AuxFileException
     * naming the element.
     */
    protected ExportInstructions getExportInstructions(AuxFileInfo info, OperationElement elem, int sheetNumber)
        throws AuxFileException
    {
        PDFExportInstructions result = null;

        try {
            PDFOptions options = PDFOptions.create();
            options.set(0, getPDFLaunchViewerOption());
            options.set(1, getPDFSheetOption());

            result = pfcExport.PDFExportInstructions_Create();
            result.SetOptions(options);
            return result;
        }
        catch (jxthrowable e) {
            throw new AuxFileException("Error creating PDF export instructions for " + elem, e);
        }
    }

    public void setFileNameTemplate(String name) {
        _fileName = name;
    }
}
