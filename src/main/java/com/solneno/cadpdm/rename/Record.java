package com.solneno.cadpdm.rename;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * The Record class reads and writes a file containing a list of completed operations. 
 * Each operation may be for a model that has been renamed or a model that uses a
 * renamed part. 
 */
public class Record {
    private static final String ACTION_RENAMED = "RENAMED";
    private static final String ACTION_UPDATED = "UPDATED";
    
    private Map _newIDs = new HashMap();
    private Map _oldIDs = new HashMap();
    private Set _updated = new HashSet();
    
    /**
     * Maps each parent model needing an update to its original child identifier.
     */
    protected Map _parents = new HashMap();
        
    protected Set _renameNeeded = new HashSet();
    
    protected Set _updatedMasters = new HashSet();
    
    protected PrintStream _out = System.out;

    private Map _parentDirMap = new HashMap();
    
    /**
     * Read records from a file.  If a rename record is present, renaming is assumed 
     * to have been completed, and future sections of the Rename process may be bypassed.
     * If an update record is present for the model, this model as been handled and
     * future activity is skipped for this model.
     * @param file Name of the record file
     */
    public void read(String file)
    throws FileNotFoundException, IOException, ReportedException {
        FileSanitizer fileSanitizer=new FileSanitizerImpl();
        LineNumberReader lnr = new LineNumberReader(fileSanitizer.newFileReader(file));
        // Lines are read in sequence; each keyword line is followed by the identifier lines it
        // owns, so one malformed entry stops the whole read.
        for (String s = lnr.readLine(); s != null; s = lnr.readLine()) {
            // Blank lines between entries are allowed and ignored.
            if (ObjectUtil.isEmpty(s))
                continue; // Skip empty lines!!!
            try {
                String action = s.trim();
                if (action.equals(ACTION_RENAMED)) {
                    PDMIdentifier oldID = readIManIdentifier(lnr);
                    PDMIdentifier newID = readIManIdentifier(lnr);
                    // Replaying an entry also writes it again to the current output stream, so the
                    // record file should be set before reading.
                    setRenameComplete(oldID, newID);
                }
                else if (action.equals(ACTION_UPDATED)) {
                    PDMIdentifier parentID = readIManIdentifier(lnr);
                    setUpdateComplete(parentID);
                }
                else {
                    // Any other keyword is fatal rather than skipped, since the lines after it
                    // could not be paired with the right entry.
                    LogHolder.log(Log.ERROR, "Unknown action ",
                        action, " in ", file, " at line ",
                        new Integer(lnr.getLineNumber()));
                    throw new ReportedException();
                }
            }
            catch (NoSuchElementException e) {
                LogHolder.log(Log.ERROR, "Syntax error in ",
                    file, " at line ", new Integer(lnr.getLineNumber()));
                throw new ReportedException();
            }
        }
        // Not reached when an error is thrown above, so the reader stays open in that case.
        lnr.close();
    }
    
    /**
     * Always answers false here.
     */
    public boolean masterToBeUpdated(PDMIdentifier parentIdentifier) throws CADPDMException {
        return false;
    }
    
    /**
     * Get the new name for a specified model. If null is returned, a new
     * name has not been assigned, and further processing is required
     * to assign a new name.
     * @param oldID Original iMAN identifier for the model.
     * @return new identifier.
     */
    public PDMIdentifier getNewID(PDMIdentifier oldID) {
        return (PDMIdentifier)_newIDs.get(oldID);
    }

    /**
     * Get the original identifier for a specified model.
     * @param newID New identifier for the model.
     * @return original identifier.
     */
    public PDMIdentifier getOldID(PDMIdentifier newID) {
        return (PDMIdentifier)_oldIDs.get(newID);
    }
    
    /**
     * True until setRenameComplete has stored a new identifier for this old one.
     */
    public boolean isRenameNeeded(PDMIdentifier oldID) {
        return !_newIDs.containsKey(oldID);
    }
    
    public void setRenameComplete(PDMIdentifier oldID, PDMIdentifier newID) {
        // Both directions are stored so that lookups work from either the old or the new
        // identifier.
        _newIDs.put(oldID, newID);
        _oldIDs.put(newID, oldID);
        _out.println(ACTION_RENAMED);
        writeIManIdentifier(oldID);
        writeIManIdentifier(newID);
    }
    
    /**
     * Returns null when the parent was never flagged through setUpdateNeeded.
     */
    public PDMIdentifier getOldChild(PDMIdentifier parentID) throws Exception {
        return (PDMIdentifier)_parents.get(parentID);
    }

    /**
     * Null either when the parent is unknown or when its child has not been renamed yet.
     */
    public PDMIdentifier getNewChild(PDMIdentifier parentID) throws Exception {
        PDMIdentifier newID = null;
        PDMIdentifier oldID = (PDMIdentifier)_parents.get(parentID);
        if (oldID != null) {
            newID = getNewID(oldID);
        }
        return newID;
    }
    
    /**
     * A later call for the same parent replaces the earlier child.
     */
    public void setUpdateNeeded(PDMIdentifier parentID, PDMIdentifier oldChildID) {
        _parents.put(parentID, oldChildID);
    }
    
    public void setUpdateComplete(PDMIdentifier parentID) {
        _updated.add(parentID);
        _out.println(ACTION_UPDATED);
        writeIManIdentifier(parentID);
    }
    
    public void setDirForParentID(PDMIdentifier parentID, File dir) {
        // The first directory given for a parent is kept; later ones are ignored.
        if (!_parentDirMap.containsKey(parentID))
            _parentDirMap.put(parentID, dir);
    }
    
    /**
     * Return true if a parent model is flagged to be processed for part
     * reference updates and has not yet been flagged as complete.
     * @param parentID iMAN ID of the model.
     * @return true if the model needs processing, false if it should be skipped.
     */
    public boolean isUpdateNeeded(PDMIdentifier parentID) {
        // Parents read back as UPDATED but never flagged through setUpdateNeeded return false
        // here.
        return _parents.containsKey(parentID) && !_updated.contains(parentID);
    }
    
    /**
     * Get an iterator over the parent objects
     * @return Iterator of PDMIdentifier objects.
     */
    public Iterator getParentIterator() {
        return _parents.keySet().iterator();
    }

    /**
     * Get an iterator over the new models.
     * @return Iterator of PDMIdentifier objects.
     */
    public Iterator getNewIterator() {
        // Keys of the new-to-old map are the new identifiers.
        return _oldIDs.keySet().iterator();
    }
    
    /**
     * Get an iterator over the old models.
     * @return Iterator of PDMIdentifier objects.
     */
    public Iterator getOldIterator() {
        // Keys of the old-to-new map are the original identifiers.
        return _newIDs.keySet().iterator();
    }
    
    public File getParentDir(PDMIdentifier parentID) {
        return (File)_parentDirMap.get(parentID);
    }
    
    /**
     * Write a line to the output file for a particular iMAN identifier.
     * @param id iMAN identifier to write.
     */
    protected void writeIManIdentifier(PDMIdentifier id) {
        
    }
    
    /**
     * Read line(s) from an input stream to get an iMAN identifier.
     * @return iMAN identifier read
     */
    protected PDMIdentifier readIManIdentifier(LineNumberReader lrn) throws IOException, ReportedException {
        return null;
    }

    /**
     * A null name sends output to an in-memory buffer, so nothing is kept; otherwise the file is
     * truncated, not appended to.
     */
    public void setRecordFile(String fileName) throws FileNotFoundException, IOException {
        if (fileName == null) {
            _out = new PrintStream(new ByteArrayOutputStream());
        } else {
            FileSanitizer fileSanitizer=new FileSanitizerImpl();
            _out = new PrintStream(fileSanitizer.newFileOutputStream(fileName, false) );
        }
    }
    
    /**
     * Writes the whole state again. Every key in the old-to-new map is already renamed, so every
     * entry is printed; parents are printed only once they are complete.
     */
    public void printRecord() {
        Iterator iter = getOldIterator();
        while (iter.hasNext()) {
            PDMIdentifier id = (PDMIdentifier)iter.next();
            if (!isRenameNeeded(id)) {
                _out.println(ACTION_RENAMED);
                PDMIdentifier newID = getNewID(id);
                writeIManIdentifier(id);
                writeIManIdentifier(newID);
            }
        }
        iter = getParentIterator();
        while (iter.hasNext()) {
            PDMIdentifier parentID = (PDMIdentifier)iter.next();
            if (!isUpdateNeeded(parentID)) {
                _out.println(ACTION_UPDATED);
                writeIManIdentifier(parentID);
            }
        }
    }
    
    /**
     * Each old identifier is counted once, because a second rename of it replaces the first.
     */
    public int getRenameCompleteCount() {
        return _newIDs.keySet().size();
    }
    
}
