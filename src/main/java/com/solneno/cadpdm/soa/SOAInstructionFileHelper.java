package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;

/**
 * SOA PDM instruction file helper methods.
 */
public class SOAInstructionFileHelper {

    public static final int FLAT_FILE = 0;
    public static final int PSE_TCXML_FILE = 1;
    public static final int ACTIVE_WORKSPACE_XML_FILE = 2;

    public static final String ACTIVE_WORKSPACE_XML_FILENAME = "from_aw.xml";

    /**
     * This is never called.
     */
    private SOAInstructionFileHelper() { }

    /**
     * Returns the type of instruction file this is. Current, options are FLAT_FILE,
     * PSE_TCXML_FILE, or ACTIVE_WORKSPACE_XML_FILE.
     * @param f
     * @return FLAT_FILE, PSE_TCXML_FILE, or ACTIVE_WORKSPACE_XML_FILE
     */
    public static int typeOfInstructionFile(File f) {
        // Any file that is not recognised as XML falls back to the flat-file type.
        int result = FLAT_FILE;
        // The Active Workspace check must come first; isPseTCXMLFile only excludes Active
        // Workspace files by parsing the file a second time.
        if (isActiveWorkspaceXMLFile(f)) {
            result = ACTIVE_WORKSPACE_XML_FILE;
        } else if (isPseTCXMLFile(f)) {
            result = PSE_TCXML_FILE;
        }
        return result;
    }

    /**
     * Returns the active workspace xml file in the application data directory.
     * @return active workspace xml file.
     */
    public static File getActiveWorkspaceXMLFile() {
        File result = null;
        // The capacity is only an initial size for the buffer; longer paths still work.
        StringBuilder sb = new StringBuilder(52); // approximate path
        sb.append(ServiceManagerHolder.get().getAppDataDir())
          .append(StringUtil.fileSep())
          .append(ACTIVE_WORKSPACE_XML_FILENAME);
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        result = fileSanitizer.newFileLogError(sb.toString());
        return result;
    }

    public static boolean isActiveWorkspaceXMLFile(String path) {
        boolean result = false;
        if (ObjectUtil.isEmpty(path)) {
            return result;
        }
        try {
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            File f = fileSanitizer.newFileLogError(path);
            if (isActiveWorkspaceXMLFile(f)) {
                result = true;
            }
        } catch (Exception e) {
            // Any failure while parsing or opening the file is logged and reported as false rather
            // than thrown.
            LogHolder.log(Log.WARNING, e);
        }
        return result;
    }

    public static boolean isActiveWorkspaceXMLFile(File f) {
        boolean result = false;
        try {
            if (FileUtil.isXMLFile(f)) {
                FromActiveWorkspaceReader awr = new FromActiveWorkspaceReader();
                awr.parseXml(f);
                if (awr.isAWCADXMLFile()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LogHolder.log(Log.WARNING, e);
        }
        return result;
    }

    public static boolean isPseTCXMLFile(File f) {
        boolean result = false;
        try {
            // Every XML file that is not an Active Workspace file is treated as a PSE TcXML file;
            // nothing here checks for any PSE-specific content.
            if (FileUtil.isXMLFile(f) && !isActiveWorkspaceXMLFile(f)) {
                result = true;
            }
        } catch (Exception e) {
            LogHolder.log(Log.WARNING, e);
        }
        return result;
    }

    public static boolean isPseTCXMLFile(String path) {
        boolean result = false;
        if (ObjectUtil.isEmpty(path)) {
            return result;
        }
        try {
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            File f = fileSanitizer.newFileLogError(path);
            if (f != null) {
                result = isPseTCXMLFile(f);
            }
        } catch (Exception e) {
            LogHolder.log(Log.WARNING, e);
        }
        return result;
    }

    /**
     * Parse the instruction file and eventually add all appropriate models to the collection.
     * @param c
     * @param instrPath
     * @throws FileNotFoundException
     * @throws CADPDMException
     * @throws UserCancelException
     * @throws UserPauseException
     */
    public static void addInstructionFileModelsToCollection(CheckOutCollection c,
            String instrPath) throws FileNotFoundException, CADPDMException,
            UserCancelException, UserPauseException {
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();
        // The filter is cleared while the file contents are added, and the check-out filter is set
        // again only after PDM identifiers have been found.
        c.setFilter(null);
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        File f = fileSanitizer.newFileLogError(instrPath);
        // add listed files from instruction file as children of top-level
        SOAOperationHandler soh = (SOAOperationHandler) sm.getPDMOperationHandler();
        InterruptibleOperation op = soh.addInstructionFileContents(f, c, null);
        InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
        sh.findPDMIdentifiers(c);
        c.setFilter(sm.getFilterManager().getCheckOutFilter());
        // The return value is not used; only the call itself is made.
        c.getTargetDirectory();
        c.setShowDependencies(true);
        c.setObsolete(false);
        // set top level models as operands and visible
        Iterator iter = c.getIteratorRootOnly();
        // Only root elements become operands and are shown; their children keep the settings they
        // were added with.
        while (iter.hasNext()) {
            CheckOutElement elem = (CheckOutElement) iter.next();
            elem.setOperand(true);
            elem.setDisplay(true);
        }
    }

    /**
     * Parse the instruction file and add its BOM contents to the <code>OperationCollection</code>.
     * @param c
     * @param instrPath
     * @return
     * @throws FileNotFoundException
     * @throws CADPDMException
     * @throws UserCancelException
     * @throws UserPauseException
     */	
    public static boolean addInstructionFileBOMContentsToCollection(OperationCollection c, String instrPath) throws FileNotFoundException, CADPDMException, UserCancelException, UserPauseException {
        boolean result = false;
        ServiceManager sm = ServiceManagerHolder.get();
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        File f = fileSanitizer.newFileLogError(instrPath);
        if (f != null) {
            // add listed files from instruction file as children of top-level
            SOAOperationHandler soh = (SOAOperationHandler) sm.getPDMOperationHandler();
            InterruptibleOperation op = soh.addInstructionFileBOMContents(f, c);
            // A null operation leaves the result false and adds nothing to the collection.
            if (op != null) {
                result = InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
            }
        }
        return result;
    }

}
