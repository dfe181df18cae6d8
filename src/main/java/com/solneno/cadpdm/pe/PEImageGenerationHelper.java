/*
 * Writes a JPEG preview of an assembly, drawing or non-skeleton part through the CAD session.
 * Drawings are plotted with a JPEG plotter into the element's own directory, moved to the
 * requested path and then resized according to the file's size. Parts and assemblies are captured
 * from a model window as a raster image. displayPEWindow supplies that window, either reusing one
 * already showing the model or creating a temporary one, and records a new window in the static
 * _openedNewWindow flag so the caller's finally block closes only windows it opened.
 */
package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcDrawing.Drawing;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.PlotInstructions;
import com.ptc.pfc.pfcModel.pfcModel;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSheet.SheetData;
import com.ptc.pfc.pfcWindow.DotsPerInch;
import com.ptc.pfc.pfcWindow.RasterDepth;
import com.ptc.pfc.pfcWindow.Window;
import com.ptc.pfc.pfcWindow.Windows;
import com.ptc.pfc.pfcWindow.pfcWindow;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.ImageUtil;
import com.solneno.util.LogHolder;

import java.io.File;
import java.io.IOException;

/**
 * A helper class to generate JPEG images for Pro Engineer models.
 */
public class PEImageGenerationHelper {



    /**
     * Raster settings for the part and assembly path are 24-bit depth at 100 dpi, with
     * _rasterHeight and _rasterWidth as the image size. The same height and width, multiplied by a
     * size factor, also give the pixel size a plotted drawing is resized to.
     */
    private static final RasterDepth _depth = RasterDepth.RASTERDEPTH_24;
    private static final double _rasterHeight = 2.3;
    private static final double _rasterWidth = 1.75;
    private static final DotsPerInch _dpi = DotsPerInch.RASTERDPI_100;
    /**
     * Shared between calls: it is reset at the start of generateJPEGImage, set by displayPEWindow
     * only when it creates a window, and read in the finally block to decide whether to close that
     * window.
     */
    private static boolean _openedNewWindow = false;

    private PEImageGenerationHelper() { }

    /**
     * Generates a JPEG image of an assembly, drawing or non-skeleton part.
     *
     * @param elem The element to generate the image for.
     * @param filename The path of the image file to write.
     *
     * @return true if an image was written.
     *
     * @throws CADPDMException Thrown if a Pro/E or IO error occurs.
     */
    public static boolean generateJPEGImage( OperationElement elem, String filename )
                                      throws CADPDMException {
        // Stays false when the element kind is not handled, no model is found, a drawing's file
        // paths cannot be built, or a plotted image is under 16 KB.
        boolean result = false;

        _openedNewWindow = false;
        // Because && binds tighter than ||, the skeleton check applies only to parts, so every
        // assembly and drawing passes.
        if ( PEModelHelper.isAssembly( elem ) || PEModelHelper.isDrawing( elem )
                || PEModelHelper.isPart( elem ) && !PESubType.isSkeleton( elem ) ) {
        	boolean switchedDirectory = false;
            Session s = PEServiceManagerHolder.get().getSession();
            String curDir = null;
            Window w = null;
            try {
                curDir = s.GetCurrentDirectory();

                Model mdl = PEModelHelper.getModel( elem );
                OperationElement windowElem = elem;
                // When the element has no model of its own, the top generic element's model is
                // used, and windowElem makes the part and assembly branch display that generic
                // instead.
                if ( mdl == null ) {
                    OperationElement generic = PEModelHelper.getTopGenericElement( elem );
                    mdl = PEModelHelper.getModel( generic );
                    windowElem = generic;
                }

                if ( mdl != null ) {
                    // Given the outer test, an element that is neither a part nor an assembly is a
                    // drawing, which is why mdl is cast to Drawing below.
                    if ( !PEModelHelper.isPart( elem ) && !PEModelHelper.isAssembly( elem ) ) {
                        w = displayPEWindow( elem );
                        PlotInstructions p = pfcModel.PlotInstructions_Create( "JPEG" );

                        p.SetOutputQuality( 1 );
                        p.SetPlotterName( "JPEG" );

                        Drawing drw = (Drawing)mdl;
                        // Only the first sheet, at index 0, sets the paper size for the plot.
                        SheetData sheetdata = drw.GetSheetData( 0 );
                        com.ptc.pfc.pfcModel.PlotPaperSize size = (com.ptc.pfc.pfcModel.PlotPaperSize)sheetdata
                                                                                                  .GetSheetSize();

                        // Variable sheet sizes carry no fixed dimensions, so the sheet's own width
                        // and height are copied into the instructions.
                        if ( ( size == com.ptc.pfc.pfcModel.PlotPaperSize.VARIABLESIZEPLOT ) ||
                                ( size == com.ptc.pfc.pfcModel.PlotPaperSize.VARIABLESIZE_IN_MM_PLOT ) ) {
                            p.SetPaperSizeX( sheetdata.GetWidth() );
                            p.SetPaperSizeY( sheetdata.GetHeight() );
                        }

                        p.SetPaperSize( size );

                        CADFile file = elem.getCADFile();
                        String newDir = file.getParent();
                        // Export is given only the bare file name, and the result is then looked
                        // for in newDir, so the session directory is switched there first.
                        // switchedDirectory tells the finally block to switch back.
                        s.ChangeDirectory( newDir );
                        switchedDirectory = true;
                        FileSanitizer fileSanitizer = new FileSanitizerImpl();
                        File whereFileGoes = fileSanitizer.newFile(filename);
                        if(whereFileGoes != null) {
                            String name = whereFileGoes.getName();
                            File fileFile = fileSanitizer.newFileLogError(newDir);
                            if(fileFile != null) {
                                File whereFileGetsGenerated = fileSanitizer.newFile(fileFile, name);
                                if(whereFileGetsGenerated != null) {
                                    LogHolder.logCreoPerfStart("Model.Export");
                                    mdl.Export( name, p );
                                    LogHolder.logCreoPerfEnd("Model.Export");

                                    // Any existing file at the target is deleted before the move,
                                    // so renameTo does not meet an existing file.
                                    if(whereFileGoes.exists()) {
                                        whereFileGoes.delete();
                                    }

                                    whereFileGetsGenerated.renameTo(whereFileGoes);

                                    // The scale factor comes from the plotted file size. For
                                    // example, 800 KB falls in the 700 to 1400 band and gives 250,
                                    // so the image is resized to round(2.3*250)=575 high by
                                    // round(1.75*250)=438 wide. Below 16 KB the factor stays 0, no
                                    // resize happens and result remains false.
                                    double factor = 0;
                                    double byteSize = whereFileGoes.length();
                                    double kbSize = byteSize/1024;

                                    if(kbSize >= 16 && kbSize <= 700) {
                                        factor = 200;
                                    }
                                    else if(kbSize > 700 && kbSize <= 1400) {
                                        factor = 250;
                                    }
                                    else if(kbSize > 1400) {
                                        factor = 300;
                                    }

                                    if(factor > 0) {
                                       int imageHeight = (int)Math.round(_rasterHeight * factor);
                                       int imageWidth = (int)Math.round(_rasterWidth * factor);
                                       result = ImageUtil.resize(filename, imageHeight, imageWidth);
                                    }
                                }
                            }
                        }

                    } else {
                        // Part and assembly images come from the window displaying windowElem
                        // rather than from a plot.
                        w = displayPEWindow( windowElem );

                        com.ptc.pfc.pfcWindow.JPEGImageExportInstructions riei = pfcWindow.JPEGImageExportInstructions_Create(
                                                      _rasterHeight, _rasterWidth );
                        riei.SetImageDepth( _depth );
                        riei.SetDotsPerInch( _dpi );
                        LogHolder.logCreoPerfStart("Window.ExportRasterImage");
                        w.ExportRasterImage( filename, riei );
                        LogHolder.logCreoPerfEnd("Window.ExportRasterImage");

                        result = true;
                    }
                }

            } catch ( jxthrowable e ) {
                throw new CADException( "generateJPEGImage Pro/E error", e );
            } catch ( IOException e ) {
                throw new CADException( "generateJPEGImage IO error", e );
            } finally {
                // This finally is nested so that, even if restoring the directory throws, the
                // inner finally still closes a temporary window.
                try {
                    if ( ( curDir != null ) && switchedDirectory) {
                        s.ChangeDirectory( curDir );
                    }
                } catch ( jxthrowable e ) {
                    throw new CADException( "generateJPEGImage Pro/E error", e );
                } finally {
                    // w is closed only when this call created it, so a window that was already
                    // showing the model stays open.
                    if ( _openedNewWindow ) {
                        removePEWindow( w );
                    }
                }
            }
        }
        return result;
    }

    /**
     * Ensures there is a Pro/E window for the model, creating a temporary one if needed.
     *
     * @return A Pro/E Window in which the model is displayed.
     * @throws CADPDMException Thrown if a Pro/E error occurs.
     */
    private static Window displayPEWindow( OperationElement elem )
                                    throws CADPDMException {
        Window result = null;

        try {
            Session s = PEServiceManagerHolder.get().getSession();
            LogHolder.debug( "Asking Pro/ENGINEER for its windows." );
            boolean foundIt = false;

            // Each open window's model identifier is compared with the element's, and the first
            // match is returned with _openedNewWindow left untouched.
            Windows windows = s.ListWindows();
            if ( windows != null ) {
                int n = windows.getarraysize();
                for ( int ii = 0; ii < n; ii++ ) {
                    Model m = windows.get( ii ).GetModel();
                    if ( m != null ) {
                        CADIdentifier id = PEModelHelper.getCADIdentifier( m );
                        if ( id.equals( elem.getCADIdentifier() ) ) {
                            result = windows.get( ii );
                            foundIt = true;
                            LogHolder.debug( id, " is displayed in a window." );
                            break;
                        }
                    }
                }
            }

            if ( foundIt ) {
                return result;
            }

            LogHolder.debug( elem, " has no window." );
            // With no match, a new window is created for the model and the model is displayed in
            // it. If the element has no model, null is returned.
            Model m = PEModelHelper.getModel( elem );
            if ( m != null ) {
                ServiceManagerHolder.get();
                LogHolder.debug( "Creating a temporary window." );
                result = s.CreateModelWindow( m );
                _openedNewWindow = true;
                LogHolder.debug( "Displaying ", elem, " in temporary window." );
                m.Display();
            }

            return result;
        } catch ( jxthrowable e ) {
            throw new CADPDMException( "Error creating window for " + elem );
        }
    }

    /**
     * Closes Pro/E windows which were opened by this ImageGenerator class.
     *
     * @param w
     *            The Window to close.
     * @throws CADPDMException
     *             Thrown if a Pro/E error occurs.
     */
    private static void removePEWindow( Window w )
                                 throws CADPDMException {
        try {
            // A null window, as when no temporary window was made, is ignored. A failure to close
            // is reported as AuxFileException.
            if ( w != null ) {
                LogHolder.debug( "Closing temporary window." );
                w.Close();
            }
        } catch ( jxthrowable e ) {
            throw new AuxFileException( "Error while closing window", e );
        }
    }

}
