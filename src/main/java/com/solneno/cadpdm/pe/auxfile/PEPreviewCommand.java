/*
 * Runs a configured preview command for each CAD element, after substituting placeholders from the
 * element and the auxiliary-file info. A command that starts with the keyword built_in produces
 * the image inside the CAD session instead of as a process. For parts and assemblies it exports a
 * raster image of the model's window. For drawings it prints the current sheet to a JPEG and
 * resizes it by file size. Other commands run as external processes. The window cache, temporary
 * window and JPEG flag are static and shared by every instance, so executePostCommand must follow
 * the execute calls of a batch to close the temporary window and reset that state.
 */
package com.solneno.cadpdm.pe.auxfile;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcDrawing.Drawing;
import com.ptc.pfc.pfcExport.PrintMdlOption;
import com.ptc.pfc.pfcExport.PrintPlacementOption;
import com.ptc.pfc.pfcExport.PrintPrinterOption;
import com.ptc.pfc.pfcExport.PrintSaveMethod;
import com.ptc.pfc.pfcExport.PrintSheets;
import com.ptc.pfc.pfcExport.PrintSize;
import com.ptc.pfc.pfcExport.PrinterInstructions;
import com.ptc.pfc.pfcExport.pfcExport;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.PlotPaperSize;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSheet.SheetData;
import com.ptc.pfc.pfcWindow.DotsPerInch;
import com.ptc.pfc.pfcWindow.JPEGImageExportInstructions;
import com.ptc.pfc.pfcWindow.RasterDepth;
import com.ptc.pfc.pfcWindow.Window;
import com.ptc.pfc.pfcWindow.Windows;
import com.ptc.pfc.pfcWindow.pfcWindow;
import com.solneno.cadpdm.AuxFileCommand;
import com.solneno.cadpdm.AuxFileCommandFactory;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitorProcessMinder;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEDLLHelper;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.PESubType;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.ImageUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProcessMinder;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Run a command during a "preview"
 */
public class PEPreviewCommand implements AuxFileCommand, AuxFileCommandFactory
{
	/**
	 * Defaults to true, so non-zero exit codes are ignored unless a setter changes it;
	 * PEPreviewCommandMapBuilder always sets it, to false unless the attribute is exactly "true".
	 */
	private boolean _ignoreStatus = true;
	/**
	 * Replacement object that substituteInString fills with the current element and info before
	 * each substitution, so its contents reflect the most recent call.
	 */
	private AuxFileReplacementString _afrs = null;
	
	/**
	 * Command templates for the three phases; null or empty means that phase runs nothing.
	 */
	private String _preCmd = null;
	private String _cmd = null;
	private String _postCmd = null;
	
	/**
	 * Static cache from CADIdentifier to the window already showing that model. displayPEWindow
	 * builds it lazily from the session's window list, and removePEWindow clears it.
	 */
	private static HashMap _displayedModels = null;
	/**
	 * Window picked by the latest displayPEWindow call; execute reads it for the raster export and
	 * for the print window id, so displayPEWindow must run first.
	 */
	private static Window _window = null;
	/**
	 * Single temporary window, created on first need and reused for every model that has no window
	 * of its own, until removePEWindow closes it.
	 */
	private static Window _windowTemp = null;
	
	
	public PEPreviewCommand()
	{
		
	}
	
	public AuxFileCommand getCommand()
	{
		// The same object serves as factory and command, so every caller of getCommand shares its
		// fields.
		return this;
	}
	
	public void executePreCommand( AuxFileInfo info )
	throws
		AuxFileException,
		InterruptedException
	{
		LogHolder.debug( "Looking up pre-command for auxiliary files" );
		if( !ObjectUtil.isEmpty( _preCmd ) )
		{
			// Passes a null element and null info, which clears both on the shared replacement
			// object before substituting.
			String cmd = substituteInString( _preCmd, null, null );
			
			executeStr( cmd );
		}
	}
	
	/**
	 * @see com.solneno.cadpdm.AuxFileCommand#execute(com.solneno.cadpdm.AuxFileInfo, com.solneno.cadpdm.OperationElement)
	 */
	public void execute( AuxFileInfo info, OperationElement elem )
	throws	
		AuxFileException,
		InterruptedException, 
		CADPDMException
			
	{
		LogHolder.debug( "Looking up command for ", elem, " auxiliary files" );
		if( !ObjectUtil.isEmpty( _cmd ) )
		{
			String cmd = substituteInString( _cmd, elem, info );
			
			// Compares only the first eight characters, ignoring case; a command shorter than
			// eight characters is compared whole and so cannot match.
			String test = cmd.length() >= 8 ? cmd.toLowerCase().substring( 0, 8 ) : cmd;
			if( test.equalsIgnoreCase( "built_in" ) )
			{	
				LogHolder.debug( "Running built_in" );
				// Skips the eight-character keyword plus one separator character, e.g. "built_in
				// preview.jpg" gives "preview.jpg"; the separator itself is not checked.
				String filename = cmd.substring( 9 );
				
				// && binds tighter than ||, so assemblies and drawings always qualify, while parts
				// qualify only when they are neither skeleton nor bulk; anything else produces no
				// output.
				if( PEModelHelper.isAssembly( elem ) 
					|| PEModelHelper.isDrawing( elem )
					|| PEModelHelper.isPart( elem ) && !PESubType.isSkeleton( elem ) && !PESubType.isBulk( elem ) )
				{
					// Records whether the session directory was changed, so the finally block
					// restores only a directory that was switched.
					boolean switchedDirectory = false;	
					Session s = PEServiceManagerHolder.get().getSession();
					String curDir = null;
					try
					{
						Model mdl = PEModelHelper.getModel( elem );
						if( mdl != null )
						{
							// For Parts and Assemblies, export a raster image of the model window
							if( PEModelHelper.isPart( elem ) || PEModelHelper.isAssembly( elem ) )
							{
								// Determine if we are generating a JPG or not
								if( null == _DoJpgGeneration )
								{
									// Decided once per batch, because _DoJpgGeneration is static
									// and reset only in executePostCommand.
									ServiceManager sm = ServiceManagerHolder.get();
									// An enabled alert handler is taken as graphics mode; without
									// it the config checks are skipped and JPEG generation stays
									// on.
									boolean isGraphicsMode = sm.getAlertHandler().isEnabled();
									
									if( isGraphicsMode )
									{
										// Lookup the config.pro variables save_bitmap and save_bitmap_type
										String saveBitmap = s.GetConfigOption( "save_bitmap" );
										// Only the values alllevels or toplevelonly, in any case,
										// lead on to the save_bitmap_type check.
										if( saveBitmap != null && saveBitmap.length() > 0 && ( saveBitmap.equalsIgnoreCase( "alllevels" ) || saveBitmap.equalsIgnoreCase( "toplevelonly" ) ) )
										{
											// At least one level is set to auto-generate a bitmap, lets see if it is jpg
											String saveBitmapType = s.GetConfigOption( "save_bitmap_type" );
											if( saveBitmapType != null && saveBitmapType.equalsIgnoreCase( "jpeg" ) )
											{
												// JPG will be auto-generated, so don't generate them twice
												_DoJpgGeneration = Boolean.FALSE;
											}
										}
									}
									
									// If in no graphics mode or no jpg will be auto-generated
									if( null == _DoJpgGeneration )
									{
										// Reached when there is no graphics mode, when save_bitmap
										// has another value, or when the bitmap type is not jpeg.
										_DoJpgGeneration = Boolean.TRUE;
									}
								}
								
								// Non-master elements are always exported; the master is exported
								// only when the session is not already producing a JPEG itself.
								if( !elem.isMaster() || _DoJpgGeneration.booleanValue() )
								{
									// Display window of this part or assembly
									displayPEWindow( elem );
									
									// Size, depth and resolution come from the static constants
									// declared below: 2 by 2, 24-bit, 100 dpi.
									JPEGImageExportInstructions riei = pfcWindow.JPEGImageExportInstructions_Create(_rasterWidth, _rasterHeight);
									riei.SetImageDepth(_depth);
									riei.SetDotsPerInch(_dpi);
									LogHolder.logCreoPerfStart( "Window.ExportRasterImage" );
									_window.ExportRasterImage( filename, riei );
									LogHolder.logCreoPerfEnd( "Window.ExportRasterImage" );
								}
							}
							// For Drawings, print the current sheet to a JPEG file
							else
							{
								// Get the current directory 
								curDir = s.GetCurrentDirectory();
								
								// Displays the drawing so that _window holds it; its id is passed
								// to the printer instructions further down.
								displayPEWindow( elem );
								PrinterInstructions printerInstructions = pfcExport.PrinterInstructions_Create();
								PrintMdlOption printMdlOptions = pfcExport.PrintMdlOption_Create();
								PrintPrinterOption printerOptions = pfcExport.PrintPrinterOption_Create();
								PrintPlacementOption placementOptions = pfcExport.PrintPlacementOption_Create();
								
								printMdlOptions.SetMdl( mdl );
								// These settings print the current sheet at drawing size, with its
								// format, to a single JPEG file that is kept and not sent to a
								// printer.
								printMdlOptions.SetQuality( 1 );
								printMdlOptions.SetUseDrawingSize( true );
								printMdlOptions.SetDrawFormat( true );
								printMdlOptions.SetSheets( PrintSheets.PRINT_CURRENT_SHEET );
								printerOptions.SetPrinterType( "JPEG" );
								printerOptions.SetSaveToFile( true );
								printerOptions.SetSaveMethod( PrintSaveMethod.PRINT_SAVE_SINGLE_FILE );
								printerOptions.SetDeleteAfter( false );
								printerOptions.SetSendToPrinter( false );
								
								String penTable = s.GetConfigOption("pen_table_file");
								if(!penTable.isEmpty())
								{
									printerOptions.SetPenTable(penTable);
									LogHolder.debug("Using pen_table_file config.pro setting: " + penTable);
								}
								
								String ttfHandling = s.GetConfigOption("ttf_handling_for_plot_files");
								if(!ttfHandling.isEmpty())
								{
									// Any value containing USE after uppercasing turns TrueType
									// on, and any other non-empty value turns it off; an empty
									// value leaves the printer default.
									if(ttfHandling.toUpperCase().contains("USE"))
										printerOptions.SetUseTtf(true);
									else
										printerOptions.SetUseTtf(false);
									LogHolder.debug("Using ttf_handling_for_plot_files setting: " + ttfHandling);
								}
								
								// This cast holds because parts and assemblies took the branch
								// above, and the filter at the top admits drawings only otherwise.
								Drawing drw = (Drawing)mdl;
								SheetData sheetdata = drw.GetSheetData(0); // Only the first sheet's size is used
								PlotPaperSize size = sheetdata.GetSheetSize();
								PrintSize printSize = pfcExport.PrintSize_Create();
								printSize.SetPaperSize(size);
								printerOptions.SetPaperSize(printSize);
								
								placementOptions.SetScale( 1.0 );
								printerInstructions.SetPlacementOption( placementOptions );
								printerInstructions.SetModelOption( printMdlOptions );
								printerInstructions.SetPrinterOption( printerOptions );
								
								Window cur_wd = _window;
								printerInstructions.SetWindowId( cur_wd.GetId() );
								
								// Change the current directory to the CAD file's directory
								CADFile file = elem.getCADFile();
								String newDir = file.getParent();
								switchedDirectory = true;
								// Export below receives only the base name, so the session
								// directory decides where the file is written. The flag is set
								// before the change so that the finally block still tries to
								// restore the directory if the change throws.
								s.ChangeDirectory( newDir );
								
								FileSanitizer fileSanitizer = new FileSanitizerImpl();
								// When the sanitizer returns null, nothing is exported and no
								// error is raised.
								File whereFileGoes = fileSanitizer.newFile( filename );
								if (whereFileGoes != null)
								{
									String name = whereFileGoes.getName();
									if( whereFileGoes.exists() )
									{
										// Support savemode = OVERWRITE
										whereFileGoes.delete();
									}
									
									LogHolder.logCreoPerfStart( "Model.Export" );
									mdl.Export( name, printerInstructions );
									LogHolder.logCreoPerfEnd( "Model.Export" );
									
									// Resize the drawing's jpg according to its file size
									double factor = 0.0;
									// Length is read after the export; a missing file gives 0 and
									// therefore no resize.
									double byteSize = whereFileGoes.length();
									double kbSize = byteSize / 1024.0;
									// Below 16 KB the image keeps its size. For example, a 500 KB
									// file gets factor 250, so both sides become 2 × 250 = 500
									// pixels.
									if ((kbSize >= 16) && (kbSize <= 300))
									{
										factor = 200;
									}
									else if ((kbSize > 300) && (kbSize <= 1400))
									{
										factor = 250;
									}
									else if (kbSize > 1400)
									{
										factor = 300;
									}
									
									
									if (factor > 0)
									{
										int imageHeight = (int) Math.round(_rasterHeight * factor);
										int imageWidth = (int) Math.round(_rasterWidth * factor);
										// Passes height before width, matching the order
										// ImageUtil.resize is called with here.
										ImageUtil.resize( filename, imageHeight, imageWidth );
									}
									
									// The directory is also restored in the finally block below, so an
									// exception or a null sanitized file does not leave the session in newDir.
									if( curDir != null )
									{
										if( switchedDirectory )
										{
											s.ChangeDirectory( curDir );
										}
									}
								}
							}
						}
					}
					catch ( jxthrowable t )
					{
						// Unable to export file
						throw new CADException( "generateJPEGImage Pro/E error", t );
					}
					catch ( IOException io )
					{
						// I/O failures are wrapped as CADException, just like API failures.
						throw new CADException( "generateJPEGImage IO error", io );
					}
					finally
					{
						// Runs on every exit path; a failed restore is only logged, so it does not
						// replace the exception already in flight.
						if( switchedDirectory && curDir != null )
						{
							try
							{
								s.ChangeDirectory( curDir );
							}
							catch ( jxthrowable t )
							{
								LogHolder.debug( "Unable to restore directory ", curDir );
							}
						}
					}
				}
			}
			else
			{
				// For external commands the same element filter applies, and the command runs only
				// when the element's model can be obtained.
				if( PEModelHelper.isAssembly( elem ) || PEModelHelper.isDrawing( elem ) || (PEModelHelper.isPart( elem ) && (!PESubType.isSkeleton( elem )) && (!PESubType.isBulk( elem )) ))
				{
					Model mdl = PEModelHelper.getModel( elem );
					if( mdl != null )
					{
						executeStr( cmd );
					}
				}
			}
			
		}
	}
	
	
	public void executePostCommand( AuxFileInfo info, List models )
	throws
		AuxFileException,
		InterruptedException
	{
		try
		{
			// Closes the temporary window and drops the window cache, so the next batch re-reads
			// the session's windows.
			removePEWindow();
			// Sits after removePEWindow inside the try, so the flag is reset only when closing
			// succeeds.
			_DoJpgGeneration = null; // Reset the jpgGeneration flag to be set next time
		}
		catch( CADPDMException e )
		{
			LogHolder.debug( "Error while closing temporary window, ",  e );
			LogHolder.log( Log.DEBUG, e );
		}
		
		LogHolder.debug( "Looking up post-command for auxiliary files" );
		if( !ObjectUtil.isEmpty( _postCmd ) )
		{
			// The post-command gets the info but a null element.
			executeStr( substituteInString( _postCmd, null, info ) );
		}
	}
	
	private static final RasterDepth _depth = RasterDepth.RASTERDEPTH_24;
	private static Boolean _DoJpgGeneration = null;
	private static final double _rasterHeight = 2;
	private static final double _rasterWidth = 2;
	private static final DotsPerInch _dpi = DotsPerInch.RASTERDPI_100;
	
	/**
	 * Static and synchronized, so calls from any instance take turns on the shared window state.
	 */
	protected static synchronized void displayPEWindow( OperationElement elem )
	throws CADPDMException
	{
		try
		{
			Session s = PEServiceManagerHolder.get().getSession();

			// Built once per batch, so windows opened later are not seen until removePEWindow
			// clears the cache; models with no window model are skipped.
			if( _displayedModels == null )
			{
				LogHolder.debug( "Asking Pro/ENGINEER for its windows." );
				Windows windows = s.ListWindows();
				if( windows != null )
				{
					int n = windows.getarraysize();
					_displayedModels = new HashMap( n );
					for( int i = 0; i < n; i++ )
					{
						Window w = windows.get( i );
						Model m = windows.get( i ).GetModel();
						if( m != null )
						{
							CADIdentifier id = PEModelHelper.getCADIdentifier( m );
							_displayedModels.put( id, w );
							LogHolder.debug( id, " is displayed in a window." );
						}
					}
				}
			}

			// The cache stays null if ListWindows returned null, and then every element goes to
			// the temporary-window path.
			if( _displayedModels != null && _displayedModels.containsKey( elem.getCADIdentifier() ) )
			{

				// What is the current window?
				Window currentWindow = s.GetCurrentWindow();

				_window = (Window) _displayedModels.get( elem.getCADIdentifier() );
				s.SetCurrentWindow( _window );
			
				if( PEModelHelper.isPart( elem ) || PEModelHelper.isAssembly( elem ) )
				{
					// For Parts and Assemblies, use the DLL to do a proper windowRefit
					
					LogHolder.debug( "Using DLL to WindowRefit method" );
					PEDLLHelper h = null;
					try
					{
						h = PEServiceManagerHolder.get().getPEDLLHelper();
					}
					catch( CADPDMException e )
					{
						// A missing helper is only logged; the export then proceeds without a
						// refit.
						LogHolder.log( Log.ERROR, "Unable to load txdpe shared library" );
					}
					
					if ( h != null )
					{
						h.runWindowRefit( elem.getCADIdentifier().getCADName(), elem.getCADIdentifier().getCADType().toString() );
					}
				}
				s.SetCurrentWindow( currentWindow );
			}

			else
			{
				LogHolder.debug( elem, " has no window." );
				Model mdl = PEModelHelper.getModel( elem );
				if( mdl != null )
				{
					
					// The temporary window is created with the first such model; later models are
					// drawn into it through Display.
					if( _windowTemp==null )
					{
						LogHolder.debug( "Creating a temporary window." );
						_windowTemp = s.CreateModelWindow( mdl );
					}

					LogHolder.debug( "Displaying ", elem, " in temporary window." );
					Window currentWindow = s.GetCurrentWindow();
					// Makes the temporary window current so that Display draws into it, then
					// restores the previous window.
					s.SetCurrentWindow( _windowTemp );
					mdl.Display();
					s.SetCurrentWindow( currentWindow );
					
					_window = _windowTemp;
				}
			}

		}
		catch ( jxthrowable t )
		{
			throw new CADPDMException( "Error creating window for " + elem );
		}
	}

	protected static synchronized void removePEWindow()
	throws
		CADPDMException
	{
		try
		{
			if( _windowTemp != null )
			{
				LogHolder.debug( "Closing temporary window." );
				_windowTemp.Close();
			}
		}
		catch( jxthrowable e )
		{
			throw new AuxFileException( "Error while closing window", e );
		}
		finally
		{
			// Cleared even if Close fails, so the next displayPEWindow rebuilds both from scratch.
			_windowTemp = null;
			_displayedModels = null;
		}
	}
	
	/**
	 * Sets the element and info on the shared replacement object, null included, then replaces
	 * placeholders in str. It reads _afrs directly rather than through
	 * getAuxFileReplacementString.
	 */
	public String substituteInString( String str, OperationElement elem, AuxFileInfo info )
	{
		
		_afrs.setOperationElement( elem );
		_afrs.setAuxFileInfo( info );
		
		// Run Substitutions
		return StringUtil.replace( str, _afrs );
		
	}
	
	
	
	protected void executeStr( String str )
	throws
		AuxFileException,
		InterruptedException
	{
		try
		{
			LogHolder.debug( "Executing command: ", str );
			// Runs the command line and blocks until it ends; InterruptedException passes straight
			// to the caller.
			ProcessMinder pm = new OperationMonitorProcessMinder( LogHolder.getOutputStream( 3 ) );
			
			int status = pm.execAndWait( str );
			
			// A non-zero exit status throws an exception unless _ignoreStatus is set.
			if( status != 0 && !_ignoreStatus )
			{
				throw new AuxFileException( str + " failed with status " + status );
			}
		}
		catch( IOException e )
		{
			throw new AuxFileException( "Error executing " + str, e );
		}
	}
	
	public void setCmd( String cmd )
	{
		_cmd = cmd;
	}
	
	public String getCmd()
	{
		return _cmd;
	}
	
	public void setPostCmd( String cmd )
	{
		_postCmd = cmd;
	}
	
	public String getPostCmd()
	{
		return _postCmd;
	}
	
	public void setPreCmd( String cmd )
	{
		_preCmd = cmd;
	}
	
	public String getPreCmd()
	{
		return _preCmd;
	}
	
	/**
	 * @return Returns the afrs.
	 */
	protected AuxFileReplacementString getAuxFileReplacementString()
	{
		// Fails with ProgrammerException when no replacement object was set.
		if( _afrs == null )
		{
			throw new ProgrammerException( "No AuxFileReplacementString" );
		}
		return _afrs;
	}
	
	/**
	 * @param afrs The afrs to set.
	 */
	public void setAuxFileReplacementString( AuxFileReplacementString afrs )
	{
		this._afrs = afrs;
	}

	public boolean isIgnoreStatus()
	{
		return _ignoreStatus;
	}

	public void setIgnoreStatus( boolean ignore )
	{
		_ignoreStatus = ignore;

	}

	
	/**
	 * A built_in command is handed to the CAD operation handler with the file name taken after the
	 * keyword. Its CADPDMException is only logged, and the version info is logged either way.
	 * Other commands run as processes with status checking.
	 */
	public void executeForPreview( AuxFileInfo info, OperationElement model ) 
	throws AuxFileException, InterruptedException
	{
		
		LogHolder.debug( "Looking up command for ", model, " auxiliary files" );

		if( !ObjectUtil.isEmpty( _cmd ) )
		{			
			String cmd = substituteInString( _cmd, model, info );
			
			String test = cmd.length() >= 8 ? cmd.toLowerCase().substring( 0, 8 ) : cmd;
			if( test.equalsIgnoreCase( "built_in" ) )
			{	
				LogHolder.debug( "Running built_in" );
				ServiceManager sm = ServiceManagerHolder.get();
				
				CADOperationHandler cad = sm.getCADOperationHandler();
				try
				{
					cad.saveModelPreviewData(model, cmd.substring(9));
				}
				catch (CADPDMException e)
				{
					LogHolder.debug( "Error executing built_in JPEG command: ", cmd );
				}
				
				LogHolder.debug("Preview run: " + cad.getVersionInfo());
			}
			else
			{
				executeStr( cmd );
			}
		}
	}

	public String getAuxiliaryFileType()
	{
		// No auxiliary file type is reported for preview commands.
		return null;
	}
}
