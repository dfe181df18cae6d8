package com.solneno.cadpdm;

import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to read a response Xml file.
 *
 */
public class OperationCollectionReader {

    /**
     * This method reads the response file with the given builder and returns
     * the entries read, or null if no file name is given.
     */
    public List readInputXMLFile(OperationCollectionBuilder builder, String fileName)
            throws Exception {
        
        // Entering and exiting are logged around the whole method, including the branch taken when
        // no file name is given.
        LogHolder.entering("OperationCollectionReader.readInputXMLFile");
        // Stays null when no file name is given, so callers must tell "no file" apart from an
        // empty result.
        List newItemIdsInfo = null;

        if (!ObjectUtil.isEmpty(fileName)) {
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            File file = fileSanitizer.newFileLogError(fileName);
            
            // A missing file is an error, unlike an empty name, which returns null.
            if (file == null || !file.exists()) {
                LogHolder.log(Log.ERROR, "The response xml file is not present.");
                throw new CADPDMException();
            }
            newItemIdsInfo = new ArrayList();
            // The builder decides how each XML node maps into the list entries.
            MapReader r = new MapReaderWithBuilder(builder);
            r.readMapFile(file.getAbsolutePath(), newItemIdsInfo);
        }
        
        LogHolder.exiting("OperationCollectionReader.readInputXMLFile");
        return newItemIdsInfo;
    }
}
