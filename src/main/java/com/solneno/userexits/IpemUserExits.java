/*
 * Exports an auxiliary file from a Pro/Engineer model through the pfc API, choosing the format
 * from the output file's extension and the model's own extension together. The single entry point
 * builds a format-specific instructions object and passes it, with the caller's file name, to
 * model.Export. The object is PDF options, IGES or STEP geometry flags, STL binary instructions,
 * or TIFF printer instructions. Only asm/prt models go to pdf, igs, stl or stp, and only drw
 * models go to tif; every other pairing exports nothing and returns false.
 */
package com.solneno.userexits;

import com.ptc.pfc.pfcArgument.pfcArgument;
import com.ptc.pfc.pfcDrawing.Drawing;
import com.ptc.pfc.pfcExport.AssemblyConfiguration;
import com.ptc.pfc.pfcExport.GeometryFlags;
import com.ptc.pfc.pfcExport.IGES3DNewExportInstructions;
import com.ptc.pfc.pfcExport.PDFExportInstructions;
import com.ptc.pfc.pfcExport.PDFOption;
import com.ptc.pfc.pfcExport.PDFOptionType;
import com.ptc.pfc.pfcExport.PDFOptions;
import com.ptc.pfc.pfcExport.PrintMdlOption;
import com.ptc.pfc.pfcExport.PrintPlacementOption;
import com.ptc.pfc.pfcExport.PrintPrinterOption;
import com.ptc.pfc.pfcExport.PrintSaveMethod;
import com.ptc.pfc.pfcExport.PrintSheets;
import com.ptc.pfc.pfcExport.PrintSize;
import com.ptc.pfc.pfcExport.PrinterInstructions;
import com.ptc.pfc.pfcExport.STEP3DExportInstructions;
import com.ptc.pfc.pfcExport.pfcExport;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModel.PlotPaperSize;
import com.ptc.pfc.pfcModel.STLBinaryExportInstructions;
import com.ptc.pfc.pfcModel.pfcModel;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSheet.SheetData;
import com.ptc.pfc.pfcWindow.Window;

/**
 * User exits for exporting auxiliary files from Pro/Engineer models.
 * 
 */
public class IpemUserExits {

	// Private constructor. This is a simple utility class.
	private IpemUserExits() {
	}

	private static String _text = "";
	private static boolean _prefix = true;
	private static boolean _status = false;

	/**
	 * Exports an auxiliary file for a model. The export format is chosen by the
	 * extension of the output file name: IGES, PDF, STL or STEP for ASM/PRT
	 * models, TIFF for drawings.
	 * 
	 * @param session
	 *            - Pro/Engineer Session
	 * @param modelWindow
	 *            - Pro/Engineer Window
	 * @param model
	 *            - Model (PRT, ASM, DRW)
	 * @param outputFileName
	 *            - Output file name, including file extension
	 * @return boolean - True if a file was exported, false otherwise
	 * @throws Exception
	 */
	public static boolean auxilaryFileUserExit(Session session, Window modelWindow, Model model, String outputFileName) throws Exception {
		// Stays false unless a supported branch reaches its result = true line after model.Export
		// returns; an exception from Export propagates, so the method never returns true for a
		// failed export.
		boolean result = false;
		ModelDescriptor modelDescriptor = model.GetDescr();
		// Lower-cased so that a descriptor extension such as PRT still matches the lower-case case
		// labels below.
		String modelExtension = modelDescriptor.GetExtension().toLowerCase();
		// If the name has no dot, lastIndexOf gives -1 and substring(0) keeps the whole name:
		// "report" becomes the extension "report", falls to default and returns false, while
		// "Bracket.STP" gives "stp".
		int locationOfDot = outputFileName.lastIndexOf('.');
		String outputFileNameExtension = outputFileName.substring(locationOfDot + 1).toLowerCase();

		switch (outputFileNameExtension) {
		case "pdf":
			// Each inner switch has no default, so a model extension not listed here, such as drw
			// asking for pdf, skips the export and leaves result false.
			switch (modelExtension) {
			case "asm":
			case "prt":
				PDFOptions options = PDFOptions.create();
				
				// Every PDF setting follows the same create, set type, set value, append pattern;
				// adding one means repeating these four calls with another PDFOptionType and an
				// argument value of the matching kind.
				PDFOption option1 = pfcExport.PDFOption_Create();
				option1.SetOptionType( PDFOptionType.PDFOPT_EXPORT_MODE );
				option1.SetOptionValue( pfcArgument.CreateIntArgValue( 2 ) );
				options.append(option1);
				
				PDFOption option2 = pfcExport.PDFOption_Create();
				option2.SetOptionType( PDFOptionType.PDFOPT_LAUNCH_VIEWER );
				option2.SetOptionValue( pfcArgument.CreateBoolArgValue( false ) );
				options.append(option2);
				
				PDFOption option3 = pfcExport.PDFOption_Create();
				option3.SetOptionType( PDFOptionType.PDFOPT_ORIENTATION );
				option3.SetOptionValue( pfcArgument.CreateIntArgValue( 1 ) );
				options.append(option3);
				
				PDFOption option4 = pfcExport.PDFOption_Create();
				option4.SetOptionType( PDFOptionType.PDFOPT_SIZE );
				option4.SetOptionValue( pfcArgument.CreateIntArgValue( 0 ) );
				options.append(option4);

				// Margins and background color components are passed as double arguments, while
				// export mode, orientation, size and lighting take int arguments and the viewer
				// and view flags take booleans.
				PDFOption option5 = pfcExport.PDFOption_Create();
				option5.SetOptionType( PDFOptionType.PDFOPT_TOP_MARGIN );
				option5.SetOptionValue( pfcArgument.CreateDoubleArgValue( 0 ) );
				options.append(option5);

				PDFOption option6 = pfcExport.PDFOption_Create();
				option6.SetOptionType( PDFOptionType.PDFOPT_LEFT_MARGIN );
				option6.SetOptionValue( pfcArgument.CreateDoubleArgValue( 0 ) );
				options.append(option6);
				
				PDFOption option7 = pfcExport.PDFOption_Create();
				option7.SetOptionType( PDFOptionType.PDFOPT_BACKGROUND_COLOR_RED );
				option7.SetOptionValue( pfcArgument.CreateDoubleArgValue( 1 ) );
				options.append(option7);
				
				PDFOption option8 = pfcExport.PDFOption_Create();
				option8.SetOptionType( PDFOptionType.PDFOPT_BACKGROUND_COLOR_GREEN );
				option8.SetOptionValue( pfcArgument.CreateDoubleArgValue( 1 ) );
				options.append(option8);
				
				PDFOption option9 = pfcExport.PDFOption_Create();
				option9.SetOptionType( PDFOptionType.PDFOPT_BACKGROUND_COLOR_BLUE );
				option9.SetOptionValue( pfcArgument.CreateDoubleArgValue( 1 ) );
				options.append(option9);
				
				PDFOption option10 = pfcExport.PDFOption_Create();
				option10.SetOptionType( PDFOptionType.PDFOPT_LIGHT_DEFAULT );
				option10.SetOptionValue( pfcArgument.CreateIntArgValue( 9 ) );
				options.append(option10);
				
				PDFOption option11 = pfcExport.PDFOption_Create();
				option11.SetOptionType( PDFOptionType.PDFOPT_ADD_VIEWS );
				option11.SetOptionValue( pfcArgument.CreateBoolArgValue( true ) );
				options.append(option11);

				// The options list only takes effect once attached here; options appended after
				// SetOptions would not be part of this call's setup.
				PDFExportInstructions pdfExportInstruction = pfcExport.PDFExportInstructions_Create();
				pdfExportInstruction.SetOptions(options);
				
				model.Export(outputFileName, pdfExportInstruction);
				
				result = true;
				// This break leaves only the inner switch; the break after the inner switch then
				// leaves the outer one, and without it Java would fall through into the next
				// format case.
				break;
			}
			break;
		case "igs":
			switch (modelExtension) {
			case "asm":
			case "prt":
				// Quilts are the only geometry enabled; solids, surfaces and wireframe are each
				// set to false explicitly.
				GeometryFlags geometryFlags = pfcExport.GeometryFlags_Create();
				geometryFlags.SetAsQuilts(true);
				geometryFlags.SetAsSolids(false);
				geometryFlags.SetAsSurfaces(false);
				geometryFlags.SetAsWireframe(false);
				IGES3DNewExportInstructions iges3DNewexportInstruction = pfcExport.IGES3DNewExportInstructions_Create(AssemblyConfiguration.EXPORT_ASM_FLAT_FILE, geometryFlags);
				
				model.Export(outputFileName, iges3DNewexportInstruction);
								
				result = true;
				break;
			}
			break;
		case "stl":
			switch (modelExtension) {
			case "asm":
			case "prt":
				
				STLBinaryExportInstructions stlBinaryExportInstruction=pfcModel.STLBinaryExportInstructions_Create(null);
				
				model.Export(outputFileName, stlBinaryExportInstruction);
				
				result = true;
				break;
			}
			break;
		case "stp":
			switch (modelExtension) {
			case "asm":
			case "prt":
				GeometryFlags geometryFlags = pfcExport.GeometryFlags_Create();
				geometryFlags.SetAsQuilts(true);
				geometryFlags.SetAsSolids(false);
				geometryFlags.SetAsSurfaces(false);
				geometryFlags.SetAsWireframe(false);
				
				// Uses the same quilt-only flags as the IGES branch, but EXPORT_ASM_SINGLE_FILE
				// instead of EXPORT_ASM_FLAT_FILE.
				STEP3DExportInstructions step3DExportInstruction = pfcExport.STEP3DExportInstructions_Create(AssemblyConfiguration.EXPORT_ASM_SINGLE_FILE, geometryFlags);
				
				model.Export(outputFileName, step3DExportInstruction);

				result = true;
				break;
			}
			break;
		case "tif":
			switch (modelExtension) {
			// Only drawings are printed to TIFF; the cast to Drawing further down depends on this
			// case having matched the drw extension.
			case "drw":
				PrinterInstructions printerInstructions = pfcExport.PrinterInstructions_Create();
				PrintMdlOption printMdlOptions = pfcExport.PrintMdlOption_Create();
				PrintPrinterOption printerOptions = pfcExport.PrintPrinterOption_Create();
				PrintPlacementOption placementOptions = pfcExport.PrintPlacementOption_Create();
				
				printMdlOptions.SetMdl(model);
				printMdlOptions.SetQuality(1);
				printMdlOptions.SetUseDrawingSize(true);
				printMdlOptions.SetDrawFormat(true);
				// Only the current sheet is printed, while the paper size set below is read from
				// sheet index 0.
				printMdlOptions.SetSheets(PrintSheets.PRINT_CURRENT_SHEET);
				 
				printerOptions.SetPrinterType("TIFF");
				// The TIFF output is saved as a single file and not sent to a printer, with the
				// saved file kept afterwards.
				printerOptions.SetSaveToFile(true);
				printerOptions.SetSaveMethod(PrintSaveMethod.PRINT_SAVE_SINGLE_FILE);
				printerOptions.SetDeleteAfter(false);
				printerOptions.SetSendToPrinter(false);
				
				// Paper size is taken from the first sheet of the drawing.
				Drawing drw = (Drawing) model;
				SheetData sheetdata = drw.GetSheetData(0);
				PlotPaperSize size = sheetdata.GetSheetSize();
				PrintSize printSize = pfcExport.PrintSize_Create();
				printSize.SetPaperSize(size);
				printerOptions.SetPaperSize(printSize);

				placementOptions.SetScale(1.0);
								
				printerInstructions.SetPlacementOption(placementOptions);
				printerInstructions.SetModelOption(printMdlOptions);
				printerInstructions.SetPrinterOption(printerOptions);
				// modelWindow is used only in this branch, where the print is tied to that
				// window's id; the other formats ignore the window argument.
				printerInstructions.SetWindowId(modelWindow.GetId());
				
				model.Export(outputFileName, printerInstructions);
				
				result = true;
				break;
			}
			break;
		default:
			break;
		}

		return result;
	}
	
}
