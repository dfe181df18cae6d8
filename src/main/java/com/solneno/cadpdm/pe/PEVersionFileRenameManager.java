/*
 * Moves every other stored version of a target CAD file out of the way by appending a fixed suffix
 * to its name, and later renames each back by cutting that suffix off again. enableVersionRename
 * arms the manager with a target. renameOtherVersionsToCreoUnknownValue then renames the versions
 * and records each new path in _versionsRenamed, which is saved as an XML file in the cache
 * folder. renameVersionsBackToOriginalName undoes this within the session, while
 * renameVersionsBackToOriginalNameOnStartup first reloads the XML so that renames left from an
 * earlier run can be undone. Once nothing remains to restore, all state is cleared and the XML
 * file is deleted.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PEVersionFileRenameManager {

    /**
     * Appended to each moved version's name; its length of 12 characters is what the restore
     * methods cut off the end, so changing it strands files renamed with the old suffix.
     */
    private final String _versionRenameAddToFile = "_IPEM_RENAME";
    /**
     * Both stay null when the sanitizer rejects the cache folder or the file path; every use of
     * _versionRenameXMLFile checks for null, so saving, reading and deleting the record are then
     * skipped.
     */
    private File _versionRenameDir = null;
    private File _versionRenameXMLFile = null;

    /**
     * Element and attribute names of the XML record, shared by write and the inner reader so that
     * the format on disk and the parser stay in step.
     */
    private final String _topNodeVersionFileRename = "VersionFileRename";
    private final String _nodeVersionFileRenameData = "VersionFileRenameData";
    private final String _nodeAttributePath = "path";

    private CheckOutElement _coElem = null;
    private PECADFile       _targetPECADFile = null;

    /**
     * Holds the suffixed paths, not the original names; an entry leaves the list only after it is
     * renamed back, or when the startup pass finds it missing.
     */
    private Collection<PECADFile> _versionsRenamed = new ArrayList<>();

    public PEVersionFileRenameManager() {
        ServiceManager sm = ServiceManagerHolder.get();
        FileSanitizer fileSanitizer = new FileSanitizerImpl();

        // The record lives directly in the cache workspace folder as VersionFileRename.xml; a null
        // from either sanitizer call leaves the matching field null.
        File file = fileSanitizer.newFileLogError(sm.getCacheWorkspaceManager().getCacheFolderDirectory());

        if (file != null) {
            _versionRenameDir = file;
            file = fileSanitizer.newFileLogError(_versionRenameDir, "VersionFileRename.xml");
            if (file != null) {
                _versionRenameXMLFile = file;
            }
        }
    }

    public CheckOutElement getOperationElement() {
        return _coElem;
    }

    /**
     * _renameEnabled gates both the renaming and the in-session restore; _renameCompletedAlready
     * blocks a second rename pass until enableVersionRename is called again.
     */
    public boolean _renameEnabled = false;
    public boolean _renameCompletedAlready = false;

    /**
     * Must come before renameOtherVersionsToCreoUnknownValue, which does nothing while the manager
     * is disabled or has no target; clearing the completed flag lets one manager be reused for
     * another target.
     */
    public void enableVersionRename(CheckOutElement coElem, PECADFile targetPECADFile) {
        _coElem = coElem;
        _targetPECADFile = targetPECADFile;

        _renameEnabled = true;
        _renameCompletedAlready = false;
    }

    public void renameVersionsBackToOriginalNameOnStartup() throws CADPDMException {
        // read appends to whatever _versionsRenamed already holds, and adds nothing when the XML
        // file is absent.
        read(); // read the file and initialize _versionsRenamed
        if (!_versionsRenamed.isEmpty()) {
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            Iterator<PECADFile> iter = _versionsRenamed.iterator();
            while (iter.hasNext()) {
                PECADFile testPECADFile = iter.next();
                if (testPECADFile != null) {
                    File file = testPECADFile.getFile();
                    // Entries with a null file are neither restored nor removed, so they keep the
                    // list non-empty and prevent the reset below.
                    if (file != null) {
                        if (file.exists()) {
                            String name        = file.getName();
                            int nameLength     = name.length();
                            int versionRenameAddLength = _versionRenameAddToFile.length();

                            // Assumes the name still ends with the suffix: "a.prt.2_IPEM_RENAME"
                            // (19 characters) minus 12 gives "a.prt.2"; a name shorter than the
                            // suffix makes substring throw.
                            String newName   = name.substring(0, nameLength - versionRenameAddLength);
                            File parentFile = fileSanitizer.newFileLogError(file.getParent());
                            File newFile    = fileSanitizer.newFileLogError(parentFile, newName);
                            // Only a successful rename drops the entry; a failed one is logged and
                            // stays in the record, so a later run tries it again.
                            if (file.renameTo(newFile)) {
                                iter.remove();
                            }
                            else {
                                LogHolder.log(Log.ERROR,
                                              "Could not rename file version back to its original name: ",
                                              testPECADFile);
                            }
                            // Cleared once the first existing file has been handled, so a later
                            // in-session renameVersionsBackToOriginalName does nothing until
                            // enableVersionRename is called again.
                            _renameEnabled = false;
                        }
                        else {
                            LogHolder.log(Log.DEVELOPER_DEBUG,
                                          "Skipped file version rename because the file does not exist: ",
                                          testPECADFile);
                            // A missing file cannot be restored, so it is dropped from the record
                            // rather than tried on every startup.
                            iter.remove();
                        }
                    }
                }
            }
        }
        // Clears state and deletes the XML file once no version is left to rename back; skipped
        // (missing) files are not retried, versions that could not be renamed back keep the record.
        if (_versionsRenamed.isEmpty()) {
            resetRenameVersionManager();
        }
    }

    public void renameVersionsBackToOriginalName() {
        // Unlike the startup variant, this path does not check that the file exists; a vanished
        // file makes renameTo return false, which is logged, and the entry stays in the list.
        if (_renameEnabled) {
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            if (!_versionsRenamed.isEmpty()) {
                Iterator<PECADFile> iter = _versionsRenamed.iterator();
                while (iter.hasNext()) {
                    PECADFile testPECADFile = iter.next();
                    if (testPECADFile != null) {
                        File file = testPECADFile.getFile();
                        String name        = file.getName();
                        int nameLength     = name.length();
                        int versionRenameAddLength = _versionRenameAddToFile.length();

                        String newName   = name.substring(0, nameLength - versionRenameAddLength);
                        File parentFile = fileSanitizer.newFileLogError(file.getParent());
                        File newFile    = fileSanitizer.newFileLogError(parentFile, newName);
                        if (file.renameTo(newFile)) {
                            iter.remove();
                        }
                        else {
                            LogHolder.log(Log.ERROR,
                                          "Could not rename file version back to its original name: ",
                                          testPECADFile);
                        }
                        _renameEnabled = false;
                    }
                }
            }
            // Reset happens only when renaming was enabled; a disabled manager leaves its list and
            // XML file untouched. Versions that could not be renamed back keep the record.
            if (_versionsRenamed.isEmpty()) {
                resetRenameVersionManager();
            }
        }
    }

    public boolean renameOtherVersionsToCreoUnknownValue() {
        boolean result = false;
        // Runs at most once per enableVersionRename and only with a target set; it returns true
        // whenever the pass ends without a CADPDMException, even when no version was renamed.
        if (_renameEnabled && (_renameCompletedAlready == false) && (_targetPECADFile!=null)) {
            try {
                FileSanitizer fileSanitizer = new FileSanitizerImpl();

                // Each associated version that PECADFile.equals does not match to the target gets
                // the suffix; the raw File is wrapped in a PECADFile before comparing.
                File[] files = _targetPECADFile.getAssociatedFileVersions();
                for (int i=0; i < files.length; i++) {
                    PECADFile testPECADFile = new PECADFile(files[i]);
                    if (testPECADFile.equals(_targetPECADFile) == false) {
                        File file = testPECADFile.getFile();
                        String name      = file.getName();
                        String newName   = name + _versionRenameAddToFile;
                        File parentFile = fileSanitizer.newFileLogError(file.getParent());
                        File newFile    = fileSanitizer.newFileLogError(parentFile, newName);
                        file.renameTo(newFile);

                        PECADFile newPECADFile = new PECADFile(newFile);
                        _versionsRenamed.add(newPECADFile);
                        // Set only inside the loop, so when the target has no other versions a
                        // later call under the same enablement runs the pass again.
                        _renameCompletedAlready = true;
                    }
                }
                if (_versionsRenamed.isEmpty() == false) {
                    // Saving the whole list after the pass lets the startup restore find these
                    // renames if the session ends before they are undone.
                    write();
                }
                result = true;
            }
            catch (CADPDMException e) {
                LogHolder.log(Log.ERROR, e);
            }
        }
        return result;
    }

    /**
     * Also deletes the XML record; _renameCompletedAlready is left as it is and is cleared only by
     * enableVersionRename.
     */
    private void resetRenameVersionManager() {
        _versionsRenamed.clear();
        _coElem = null;
        _targetPECADFile = null;
        _renameEnabled = false;
        removeVersionFileRename();
    }

    /**
     * A true result means the file existed and delete was called, not that the deletion succeeded.
     */
    private boolean removeVersionFileRename() {
        boolean result = false;
        if ((_versionRenameXMLFile != null) && _versionRenameXMLFile.exists()){
            _versionRenameXMLFile.delete();
            result = true;
        }
        return result;
    }

    /**
     * Builds a VersionFileRename root with one VersionFileRenameData child per recorded version,
     * holding its suffixed path; any error while building the DOM is wrapped in CADPDMException
     * before anything is written.
     */
    private boolean write() throws CADPDMException {
        boolean result = false;
        if ((_versionsRenamed != null) && !_versionsRenamed.isEmpty()) {
            boolean createdXMLData = false;

            Document doc = null;
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = dbf.newDocumentBuilder();

                // root elements
                doc = docBuilder.newDocument();

                Element nodeVersionFileRename = doc.createElement(_topNodeVersionFileRename);
                doc.appendChild(nodeVersionFileRename);

                Iterator<PECADFile> iter = _versionsRenamed.iterator();
                while (iter.hasNext()) {
                    PECADFile testPECADFile = iter.next();
                    File file = testPECADFile.getFile();

                    Element nodeVersionFileRenameData = doc.createElement(_nodeVersionFileRenameData);
                    nodeVersionFileRenameData.setAttribute(_nodeAttributePath, file.getPath());

                    nodeVersionFileRename.appendChild(nodeVersionFileRenameData);
                    createdXMLData = true;
                }
            }
            catch (Exception e) {
                throw new CADPDMException("Could not generate XML: ", e);
            }
            if (createdXMLData) {
                writeXmlFile(doc);
                result = true;
            }
        }
        return result;
    }

    /**
     * Parses the record with the inner reader, whose three-argument walkNode adds each stored path
     * to _versionsRenamed; returns false when there is no file to read.
     */
    private boolean read() throws CADPDMException {
        boolean result = false;
        if ((_versionRenameXMLFile != null) && _versionRenameXMLFile.exists()){
            AbstractXmlReader reader = new PEVersionFileRenameReader();
            reader.readXmlFile(_versionRenameXMLFile.getPath(), null, null);
            result = true;
        }
        return result;
    }

    /**
     * Overwrites the XML file in full; indenting is on, and a line width of 0 turns off line
     * wrapping in the Xerces serializer.
     */
    private boolean writeXmlFile(Document doc) throws CADPDMException {
        String className = this.getClass().getName();
        String methodName = className + ". writeXmlFile";
        LogHolder.entering(methodName);

        boolean result = false;
        FileOutputStream fos = null;
        try {
            if (_versionRenameXMLFile != null) {
                fos = new FileOutputStream (_versionRenameXMLFile);
                OutputFormat format = new OutputFormat(doc);
                format.setIndenting(true);
                format.setLineWidth(0);
                XMLSerializer serializer = new XMLSerializer(fos, format);
                Element docElem = doc.getDocumentElement();
                docElem.normalize();
                serializer.asDOMSerializer();
                serializer.serialize(docElem);
                result = true;
            }
        }
        catch (FileNotFoundException e) {
            throw new CADPDMException("The xml file not found: ", e);
        }

        catch (IOException e) {
            throw new CADPDMException("Error ocurred while creating the xml: ", e);
        }
        finally {
            // An IOException from close is thrown from finally, which replaces any exception
            // already leaving the try block.
            try {
                if (fos != null)
                    fos.close();
            }
            catch (IOException e) {
                throw new CADPDMException("Error ocurred while closing the file: ", e);
            }
            LogHolder.exiting(methodName);
        }
        if (_versionRenameXMLFile != null) {
            // After writing, the file's contents are copied into the log.
            LogHolder.readFileAndWriteToLog(99, _versionRenameXMLFile.getPath());
        }
        return result;
    }

    /**
     * An inner class rather than a static one, so it can fill the enclosing manager's
     * _versionsRenamed directly; the other two walkNode overloads do nothing.
     */
    private class PEVersionFileRenameReader extends AbstractXmlReader {
        public PEVersionFileRenameReader() {}

        @Override
        public void walkNode(Element element) { }

        @Override
        protected void walkNode(Node node, Object data) throws ConfigurationException { }

        @Override
        protected void walkNode(Node node, Object first, Object second) throws ConfigurationException {
            LogHolder.entering("PEVersionFileRenameReader#walkNode");

            // only interested in elements
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = node.getNodeName();
                // Only the root element is processed, and only when it has children; whitespace
                // text nodes among the children are named "#text", so they fail the name check
                // below.
                if (nodeName.equals(_topNodeVersionFileRename) && node.hasChildNodes()) {
                    NodeList children = node.getChildNodes();
                    FileSanitizer fileSanitizer = new FileSanitizerImpl();

                    for (int i=0; i < children.getLength(); i++) {
                        Node childNode = children.item(i);
                        String childNodeName = childNode.getNodeName();
                        if (childNodeName.equals(_nodeVersionFileRenameData)) {
                            // A VersionFileRenameData element without a path attribute makes
                            // getNamedItem return null, and this line then throws a
                            // NullPointerException.
                            String path = childNode.getAttributes().getNamedItem(_nodeAttributePath).getNodeValue();
                            File testFile = fileSanitizer.newFileLogError(path);
                            PECADFile cadFile = new PECADFile(testFile);
                            _versionsRenamed.add(cadFile);
                        }
                    }
                }
            }
        }
    }
}
