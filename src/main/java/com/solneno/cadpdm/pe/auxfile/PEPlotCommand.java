package com.solneno.cadpdm.pe.auxfile;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.LengthUnitType;
import com.ptc.pfc.pfcBase.LengthUnits;
import com.ptc.pfc.pfcDrawing.Drawing;
import com.ptc.pfc.pfcExport.PrintMdlOption;
import com.ptc.pfc.pfcExport.PrintPlacementOption;
import com.ptc.pfc.pfcExport.PrintPrinterOption;
import com.ptc.pfc.pfcExport.PrintSheets;
import com.ptc.pfc.pfcExport.PrintSize;
import com.ptc.pfc.pfcExport.PrinterInstructions;
import com.ptc.pfc.pfcExport.pfcExport;
import com.ptc.pfc.pfcModel.ExportInstructions;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.PlotInstructions;
import com.ptc.pfc.pfcModel.PlotPageRange;
import com.ptc.pfc.pfcModel.PlotPaperSize;
import com.ptc.pfc.pfcModel.pfcModel;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.ptc.pfc.pfcWindow.Windows;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEServiceManager;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.PESheetHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/** Auxilliary file generation service. 
 */
public class PEPlotCommand extends PEAbstractExportCommand
{
	private static final String EXCEPTION_FIRST_SHEET_DOES_NOT_EXIST =
			"com.solneno.cadpdm.pe.auxfile." +
			"PEPlotCommand.ExceptionFirstSheetDoesNotExist";
	
	private String _fileName = null;
	private String _plotterName = null;
	private PlotPageRange _pageRange = null;
	private PrintSheets _printSheets = null;
	private Integer _firstPage = null;
	private Integer _lastPage = null;
	private Boolean _label = null;
	private Integer _quality = null;
	private PlotPaperSize _paperSize = null;
	private Double _paperSizeX = null;
	private Double _paperSizeY = null;
	private Boolean _slew = null;
	private Double _slewX = null;
	private Double _slewY = null;
	private Boolean _segmented = null;
	private Double _userScale = null;

	/** Default constructor for PEPlotCommand. */
	public PEPlotCommand(){
		super();
	}

	/** Required method from aux file command that generates the aux file.
	 * 
	 * @param info -- AuxFileInfo
	 * @param elem -- OperationElement
	 * @throws CADPDMException 
	 */
	@Override
	public void execute(AuxFileInfo info, final OperationElement elem)
	throws CADPDMException{

		final String module = "PEPlotCommand.execute";
		LogHolder.entering(module);

		final Model m = PEModelHelper.getModel(elem);
		final String m_type = elem.getCADIdentifier().getCADType().getString();
		// The cast is made only when the model is a Drawing; otherwise drw is null.
		final Drawing drw = (m instanceof Drawing) ? (Drawing)m : null;

		// Getting the model may yield null when the element is not loaded in session; that is
		// reported as an aux file error.
		if(null==m){
			throw new AuxFileException(elem + " not in Pro/ENGINEER session");
		} // if

		ExportInstructions instr = null;
		final String name = getFileName(info, elem);

		// Get the parent CADFile
		final OperationElement generic = PEModelHelper.getTopGenericElement(elem);
		final CADFile file = generic.getCADFile();

		// Stop if no CADFile
		if(null==file){
			throw new ProgrammerException("No CADFile in " + generic);
		} // if

		try{

			final PEServiceManager pesm = PEServiceManagerHolder.get();
			final Session s = pesm.getSession();
			final String curDir = s.GetCurrentDirectory(); 
			final Map config = new HashMap(_config.size());
			final Map layers = new HashMap(_layers.size());

			// Window, config, layers and working directory are changed for the export and put back
			// in the finally block, even when an export throws.
			try{

				displayPEWindow(elem);
				applyPEConfig(config);
				applyPELayer(m, layers);

				final String newDir = file.getParent();
				// Exports write name relative to the session's current directory, so it is
				// switched to the CAD file's folder first.
				s.ChangeDirectory(newDir);

				boolean printingCurrentSheetOnly = false;
				if(_printSheets == PrintSheets.PRINT_CURRENT_SHEET){
					printingCurrentSheetOnly = true;
				}
				
				// Non-drawings get one export with sheet -1, which sizes the plot from no sheet.
				if(!m_type.equals("DRW")){

					// Regular plot
					LogHolder.debug("Generate ", name,
							" from ", elem, " in ", newDir);

					instr = getExportPrinterInstructions(info, elem, name, -1);

					LogHolder.logCreoPerfStart("Model.Export");
					m.Export(name, instr);
					LogHolder.logCreoPerfEnd("Model.Export");

				} else if(((isSeparatePlotFiles()==false) || printingCurrentSheetOnly)) {

					// Export a file which contains all the drawing sheets
					final int sheetNumber;
					if(printingCurrentSheetOnly){
						sheetNumber = ((Drawing)m).GetCurrentSheetNumber();
					} else {
						sheetNumber = -1;
					}
					
					instr = getExportPrinterInstructions(info, elem, name, sheetNumber);

					LogHolder.logCreoPerfStart("Model.Export");
					m.Export(name, instr);
					LogHolder.logCreoPerfEnd("Model.Export");

				} else {

					// Export individual files for each drawing sheet
					final PESheetHelper sh = pesm.newPESheetHelper(m);
					final String nameBase, nameExt;
					// indexOf finds the first dot, not the last, so "a.b.pdf" splits into "a" and
					// ".b.pdf" and sheet 2 becomes "a2.b.pdf".
					final int indexExt = name.indexOf(".");
					if(indexExt==-1){
						nameBase = name;
						nameExt = "";
					} else {
						nameBase = name.substring(0, indexExt);
						nameExt = name.substring(indexExt);
					}

					try{
						while(sh.hasNextSheet()){
							final int sheetNumber = sh.nextSheet();

							// Under PRINT_SELECTED_SHEETS, sheets outside first..last are skipped;
							// a null bound leaves that side open.
							if(_printSheets!=null && _printSheets == PrintSheets.PRINT_SELECTED_SHEETS){
								if(_printSheets == PrintSheets.PRINT_SELECTED_SHEETS){
									if( (_firstPage!=null && sheetNumber<_firstPage) ||
											(_lastPage!=null && sheetNumber>_lastPage) ){
										continue;
									} // if sheetNumber
								} // if PrintSheets
							} // if PrintSheets

							final String name_tmp = nameBase + sheetNumber + nameExt;

							LogHolder.debug("Generate ", name_tmp,
									" from ", elem, " in ", newDir);

							final PrinterInstructions 
							instr_tmp = getExportPrinterInstructions(info, elem, name_tmp, sheetNumber);
							
							LogHolder.logCreoPerfStart("Model.Export");
							m.Export(name_tmp, instr_tmp);
							LogHolder.logCreoPerfEnd("Model.Export");

						} // while hasNextSheet
					} finally{
						sh.restoreCurrentSheet();
					} // finally

				} // if isSeparatePlotFiles
			} finally { 
				s.ChangeDirectory(curDir);
				restorePEConfig(config);
				restorePELayer(m, layers);
			} // finally s.ChangeDirectory

		} catch ( jxthrowable jxte ) {
			throw new AuxFileException("Error generating auxiliary file "
					+ file + " for " + elem, jxte);
		} // catch

		LogHolder.exiting(module);
	} // execute

	/** {@inheritDoc} */
	@Override
	protected String getFileName(AuxFileInfo info, OperationElement elem){      
		final AuxFileReplacementString afrs = getAuxFileReplacementString();
		afrs.setAuxFileInfo(info);
		afrs.setOperationElement(elem);
		// The template gets replacement values from the current info and element before
		// substitution.
		return StringUtil.replace(_fileName, afrs);
	} // getFileName
	
	/** {@inheritDoc} */
	@Override
	protected ExportInstructions getExportInstructions(AuxFileInfo info,
			OperationElement elem, int sheetNumber) throws CADPDMException {
		
		final PlotInstructions p; 

		try{

			final ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
			// Sheet numbers are 1-based; -1 (whole drawing) is read as sheet 1 for size and units.
			if (sheetNumber < 1) {
				sheetNumber = 1;
			}
			final Model m;
			final String type;
			
			m = PEModelHelper.getModel(elem);
			type = elem.getCADIdentifier().getCADType().getString();

			LengthUnits unit = null;
			com.ptc.pfc.pfcSheet.SheetOrientation orientation = null;
			com.ptc.pfc.pfcSheet.SheetData sheetdata = null;
			PlotPaperSize paperSizeFromModel = null;
			int drawingSheetCount = 0;

			if (type.equals("DRW") && (null != m)) {
				final Drawing d = (Drawing) m;
				sheetdata = d.GetSheetData(sheetNumber);
				drawingSheetCount = d.GetNumberOfSheets();
				unit = sheetdata.GetUnits();
				orientation = sheetdata.GetOrientation();
				paperSizeFromModel = sheetdata.GetSheetSize();
			} // if

			p = pfcModel.PlotInstructions_Create(_plotterName);

			// If the options section of the Create Plot File element
			// is set to create separate files for drawing sheets, export only the current sheet.
			if(isSeparatePlotFiles()==true){
				p.SetPageRangeChoice(PlotPageRange.PLOT_RANGE_CURRENT);
			} else {
				if (_pageRange != null) {
					p.SetPageRangeChoice(_pageRange);
				} else {
					// Default export all sheets
					p.SetPageRangeChoice(PlotPageRange.PLOT_RANGE_ALL);
				} // if
				// A first page past the sheet count is a configuration error, while a last page
				// past it is clamped to the last sheet, e.g. last 9 on a 4-sheet drawing plots to
				// sheet 4.
				if (_firstPage != null) {
					// For non-drawings drawingSheetCount stays 0, so any first page set here
					// throws.
					if(_firstPage > drawingSheetCount){
						final String msg = StringUtil.replace(rb, EXCEPTION_FIRST_SHEET_DOES_NOT_EXIST, new String[]{_firstPage.toString()});
						throw new ConfigurationException(msg);
					} else {
						p.SetFirstPage(_firstPage);
					}
				} // if firstPage
				if (_lastPage != null) {
					if(drawingSheetCount < _lastPage){
						p.SetLastPage(drawingSheetCount); // set to last actual drawing sheet if user entered out of range value
					} else {
						p.SetLastPage(_lastPage);
					}
				} // if lastPage			
			}// if isSeparatePlotFiles==Boolean.TRUE
			if (_label != null) {
				p.SetLabelPlot(_label);
			} // if label
			if (_userScale != null) {
				p.SetUserScale(_userScale);
			} // if userScale
			if (_quality != null) {
				p.SetOutputQuality(_quality);
			} // if quality
			if (_segmented != null) {
				p.SetSegmentedOutput(_segmented);
			} // if segmented
			// A configured paper size beats the drawing sheet's own size; neither is set for
			// non-drawings unless configured.
			if (_paperSize != null) {
				p.SetPaperSize(_paperSize);
			} else if(paperSizeFromModel != null) {
				// use the drawing sheet size to default the plot icon
				p.SetPaperSize(paperSizeFromModel);
			} // if paperSize
			if (_paperSizeX != null) {
				p.SetPaperSizeX(_paperSizeX);
			} // if paperSizeX
			if (_paperSizeY != null) {
				p.SetPaperSizeY(_paperSizeY);
			} // if paperSizeY
			// An orientation value of 0 forces a variable paper size in the sheet's units,
			// overriding any configured or model paper size set above.
			if (orientation != null && orientation.getValue() == 0) {
				// Only reached when orientation is not null, which only happens for drawings, so
				// unit is set here.
				if (unit.GetType() == LengthUnitType.LENGTHUNIT_MM) {
					p.SetPaperSize(
							com.ptc.pfc.pfcModel.PlotPaperSize.VARIABLESIZE_IN_MM_PLOT
							);
				} else {
					p.SetPaperSize(
							com.ptc.pfc.pfcModel.PlotPaperSize.VARIABLESIZEPLOT
							);
				}
			} // if unit

			// if paper size is variable then set it to the value found in sheetdata
			if (p.GetPaperSize() == 
				com.ptc.pfc.pfcModel.PlotPaperSize.VARIABLESIZE_IN_MM_PLOT ||
				p.GetPaperSize() == 
				com.ptc.pfc.pfcModel.PlotPaperSize.VARIABLESIZEPLOT
				) {
				p.SetPaperSizeX((double)sheetdata.GetWidth());
				p.SetPaperSizeY((double)sheetdata.GetHeight());
			} // if sheetdata
			if (_slew != null) {
				p.SetPenSlew(_slew);
			} // if slew
			if (_slewX != null) {
				p.SetPenVelocityX(_slewX);
			} // if slewX
			if (_slewY != null) {
				p.SetPenVelocityY(_slewY);
			} // if slewY

		} catch ( jxthrowable jxte ) {
			throw new CADException("Error while creating plot instructions for "
					+ elem, jxte);
		} // catch

		return p;        

	} // getExportInstructions
	
	/** {@inheritDoc} */
	protected PrinterInstructions getExportPrinterInstructions
	(AuxFileInfo info, OperationElement elem, String fileName, int sheetNumber)
	throws CADPDMException{
		PrinterInstructions printerInstructions= null;
		LogHolder.entering("getExportPrinterInstructions");
		LogHolder.debug("sheetNumber: " + sheetNumber);
		try{
			final ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
			
			printerInstructions= pfcExport.PrinterInstructions_Create();
			int windowID;
			PrintPrinterOption printerOptions =
				pfcExport.PrintPrinterOption_Create();
			PrintPlacementOption placementOptions =
				pfcExport.PrintPlacementOption_Create();
			PrintMdlOption printMdlOptions =
				pfcExport.PrintMdlOption_Create();

			final Model m;
			final String type;
			
			m = PEModelHelper.getModel(elem);
			type = elem.getCADIdentifier().getCADType().getString();

			com.ptc.pfc.pfcSheet.SheetOrientation orientation = 
				null;
			PlotPaperSize paperSizeFromModel = null;
			com.ptc.pfc.pfcSheet.SheetData sheetinfo = null;
			LengthUnits unit = null;
			int drawingSheetCount = 0;
			if (type.equals("DRW") && (null != m)) {					
				// With no sheet given (-1 for a whole-drawing export), the paper is sized from the
				// sheet that is taller or wider than every sheet picked before it, so the plot
				// fits that sheet.
				final Drawing d = (Drawing) m;
				if (sheetNumber < 1) {
					// no sheet given: size the plot to the largest sheet
					int sheetSizeHeight = -1;
					int sheetSizeWidth = -1;
					for(int ii=0;ii<d.GetNumberOfSheets();ii++){
						sheetinfo = d.GetSheetData(ii+1);
						LogHolder.debug("Sheet: ", 
								Integer.valueOf(ii+1), 
								" Sheet height: " + sheetinfo.GetHeight() + 
								" Sheet width: " + sheetinfo.GetWidth());
						// This picks a sheet if either side grows, not by area: sheets 10x20 then
						// 30x5 end on the second, since its height alone is larger.
						if(sheetinfo.GetHeight() > sheetSizeHeight || sheetinfo.GetWidth() > sheetSizeWidth){
							sheetSizeHeight = sheetinfo.GetHeight();
							sheetSizeWidth = sheetinfo.GetWidth();
							sheetNumber = ii+1;
						} // if height/width
					} // for ii
					LogHolder.debug("Plotting to size of sheet: " + sheetNumber);
				} // if sheetNumber
				// Sheet data is read again for the chosen sheet, so units, orientation and size
				// below describe that sheet, not the last one scanned.
				sheetinfo = d.GetSheetData(sheetNumber);
				drawingSheetCount = d.GetNumberOfSheets();
				unit = sheetinfo.GetUnits();
				orientation = sheetinfo.GetOrientation();
				paperSizeFromModel = sheetinfo.GetSheetSize();

			} // if
			printMdlOptions.SetMdl(m);

			// include the drawing format
			printMdlOptions.SetDrawFormat(true);
			// non-segmented output by default
			printMdlOptions.SetSegmented(false);
			// If the options section of the Create Plot File
			// element is set to create separate files for
			// drawing sheets, export only the current sheet.
			if(isSeparatePlotFiles()==true){
				printMdlOptions.SetSheets(PrintSheets.PRINT_CURRENT_SHEET);
			} else {
				if(_printSheets != null){
					printMdlOptions.SetSheets(_printSheets);
				} else {
					// Default export all sheets
					printMdlOptions.SetSheets(PrintSheets.PRINT_ALL_SHEETS);
				} // if printSheets
				// Same page checks as for plot instructions: first page beyond the count throws,
				// last page is clamped to the count.
				if (_firstPage != null) {
					if(_firstPage > drawingSheetCount){
						final String msg = StringUtil.replace(rb, EXCEPTION_FIRST_SHEET_DOES_NOT_EXIST, new String[]{_firstPage.toString()});
						throw new ConfigurationException(msg);
					} else {
						printMdlOptions.SetFirstPage(_firstPage);
					}
				} // if firstPage
				if (_lastPage != null) {
					if(drawingSheetCount < _lastPage){
						printMdlOptions.SetLastPage(drawingSheetCount); // set to last actual drawing sheet if user entered out of range value
					} else {
						printMdlOptions.SetLastPage(_lastPage);
					}
				} // if lastPage			
			}// if isSeparatePlotFiles==Boolean.TRUE

			if (_quality != null) {
				printMdlOptions.SetQuality(_quality);
			} // if quality
			if (_segmented != null) {
				printMdlOptions.SetSegmented(_segmented);
			} // if segmented
			if (_userScale != null) {
				placementOptions.SetScale(_userScale);
			} else {
				// Placement scale defaults to 1.0 when no user scale is set.
				placementOptions.SetScale(1.0);
			} // if userScale
			if (_label != null) {
				placementOptions.SetPlaceLabel(_label);
			} // if label
			printerOptions.SetPrinterType(_plotterName);
			printerOptions.SetFileName(fileName);
			final PrintSize print_size= pfcExport.PrintSize_Create();

			if (_paperSize != null) {
				print_size.SetPaperSize(_paperSize);
			} else if(paperSizeFromModel != null) {
				// use the drawing sheet size to default the plot icon
				print_size.SetPaperSize(paperSizeFromModel);
			} // if patperSize
			if (_paperSizeX != null) {
				print_size.SetWidth(_paperSizeX);
			} // if paperSizeX
			if (_paperSizeY != null) {
				print_size.SetHeight(_paperSizeY);
			} // if paperSizeY
			// Same rule as for plot instructions: orientation value 0 forces a variable paper size
			// in the sheet's units, replacing the size set above.
			if (orientation != null && orientation.getValue() == 0) {
				if (unit.GetType() == LengthUnitType.LENGTHUNIT_MM) {
					print_size.SetPaperSize(
							com.ptc.pfc.pfcModel.PlotPaperSize.VARIABLESIZE_IN_MM_PLOT
							);
				} else {
					print_size.SetPaperSize(
							com.ptc.pfc.pfcModel.PlotPaperSize.VARIABLESIZEPLOT
							);
				}
			} // if unit

			// if paper size is variable then set it to the value found in sheetdata
			
			if (sheetinfo != null && (
					print_size.GetPaperSize() == PlotPaperSize.VARIABLESIZE_IN_MM_PLOT ||
					print_size.GetPaperSize() == PlotPaperSize.VARIABLESIZEPLOT
					)) {
				print_size.SetWidth(sheetinfo.GetWidth());
				print_size.SetHeight(sheetinfo.GetHeight());
			} // if

			printerOptions.SetPaperSize(print_size);

			// Only one slew value reaches the printer: X wins over Y, and both are ignored unless
			// slew is Boolean.TRUE by reference.
			if (_slew == Boolean.TRUE ) {
				if (_slewX != null) {

					printerOptions.SetSlew(_slewX);


				} else if (_slewY != null) {

					printerOptions.SetSlew(_slewY);

				} // if slewX/Y
			} // if slew

			final Session s = PEServiceManagerHolder.get().getSession();
			
			//default to the default window
			final Window cur_wd = s.GetCurrentWindow(); 
			windowID = cur_wd.GetId();
			CADIdentifier id = elem.getCADIdentifier();
			
			//look through the windows list to see if element is open in any of them
			//if it is, change window to that one window so it can find window to plot
			Window startingWindow = s.GetCurrentWindow(); 
			Windows windows = s.ListWindows();
			if( windows != null){
				for (int ii=0;ii < windows.getarraysize();ii++){
					Window myWindow = windows.get(ii);
					Model myModel = myWindow.GetModel();
					if (myModel != null && id.equals(PEModelHelper.getCADIdentifier(myModel))){
						   if (startingWindow != null )
							   s.SetCurrentWindow(myWindow);
						   windowID = myWindow.GetId();
						   break;
					}
				} // for ii
			} //if windows
			if (startingWindow != null)
				   s.SetCurrentWindow(startingWindow);
			
			LogHolder.debug("Setting plotter instructions windowID: " + windowID +
					" for element: " + id.getCADName() + "." + id.getCADType().toString());

			printerInstructions.SetWindowId(windowID);


			// The pen table from the session's config options is used only when that option is not
			// empty.
			String penTable = s.GetConfigOption("pen_table_file");
			if(!penTable.isEmpty()){
				printerOptions.SetPenTable(penTable);
				LogHolder.debug("Using pen_table_file config.pro setting: " + penTable);
			} // if penTable
			String ttfHandling = s.GetConfigOption("ttf_handling_for_plot_files");
			if(!ttfHandling.isEmpty()){
				// Any value containing "USE" in any case turns TrueType fonts on; any other
				// non-empty value turns them off, and an empty value leaves the default.
				if(ttfHandling.toUpperCase().contains("USE")){
					LogHolder.debug("Using ttf_handling_for_plot_files setting: " + ttfHandling);
					printerOptions.SetUseTtf(true);
				} else {
					LogHolder.debug("Using ttf_handling_for_plot_files setting: " + ttfHandling);
					printerOptions.SetUseTtf(false);
				} // if useTtf  
			} // if ttfHandling
			
			//set the options
			printerInstructions.SetPrinterOption(printerOptions);
			printerInstructions.SetModelOption(printMdlOptions);
			printerInstructions.SetPlacementOption(placementOptions);

		} catch ( jxthrowable jxte ) { 
			throw new CADException("Error while creating plot instructions for "
					+ elem, jxte);
		} // catch
		return printerInstructions;

	} //getExportPrinterInstructions

	/** Set the file name template for plot files
	 * @param name  
	 */
	public void setFileNameTemplate(String name){
		_fileName = name;
	} // setFileNameTemplate

	/** Set the plotter name for plot export
	 * @param plotter  
	 */
	public void setPlotterName(String plotter){
		_plotterName = plotter;
	} // setPlotterName

	/** Set the page range for plot export
	 * @param range  
	 */
	public void setPageRange(PlotPageRange range){
		_pageRange = range;
	} // setPageRange

	/** Set the print page range for export
	 * @param printsheets  
	 */
	public void setPrintPageRange(PrintSheets printsheets){
		_printSheets = printsheets;
	} // setPrintPageRange
	
	/**
	 * Set first drawing sheet to plot
	 * @param first
	 */
	public void setFirstPage(Integer first){
		_firstPage = first;
	} // setFirstPage
	/**
	 * Set last drawing sheet to plot
	 * @param last
	 */
	public void setLastPage(Integer last){
		_lastPage = last;
	} // setLastPage
	/**
	 * Decides wether to place the drawing label in the plot
	 * @param label
	 */
	public void setLabelPlot(Boolean label){
		_label = label;
	} // setLabelPlot
	/**
	 * The quality the output should have
	 * @param quality
	 */
	public void setOutputQuality(Integer quality){
		_quality = quality;
	} // setOutputQuality
	/**
	 * The size of the paper that should be used for the plot
	 * @param size
	 */
	public void setPaperSize(PlotPaperSize size){
		_paperSize = size;
	} // setPaperSize
	/**
	 * The width of the paper that should be used for the plot
	 * @param x
	 */
	public void setPaperSizeX(Double x){
		_paperSizeX = x;
	} // setPaperSizeX
	/**
	 * The hight of the paper that should be used for the plot
	 * @param y
	 */
	public void setPaperSizeY(Double y){
		_paperSizeY = y;
	} // setPaperSizeY
	/**
	 * Whether the pen slew is included in the plot
	 * @param slew
	 */
	public void setPenSlew(Boolean slew){
		_slew = slew;
	} // setPenSlew
	/**
	 * The x velocity of the pen slew in the plot
	 * @param x
	 */
	public void setPenVelocityX(Double x){
		_slewX = x;
	} // setPenVelocityX
	/**
	 * The y velocity of the pen slew in the plot
	 * @param y
	 */
	public void setPenVelocityY(Double y){
		_slewY = y;
	} // setPenVelocityY
	/**
	 * Whether the output should be segmented
	 * @param segmented
	 */
	public void setSegmentedOutput(Boolean segmented){
		_segmented = segmented;
	} // setSegmentedOutput
	/**
	 * The scaling to be used on the plot drawing
	 * @param s
	 */
	public void setUserScale(Double s){
		_userScale = s;
	} // setUserScale
	

} // class PEPlotCommand
