/*
 * Keeps the registry entries for one file system directory, keyed by file name, along with
 * bookkeeping flags (modified, refresh pending, refresh time) and a RandomAccessFile that callers
 * store and read back. addRegistryFile stores each RegistryFile under its own name and stamps it
 * with this directory's absolute path. getRegistryFile and removeRegistryFile pass the requested
 * name through the same FileUtil call RegistryFile applies to its own name, so keys line up. purge
 * drops entries that the given PurgeMemo does not keep for this directory, and spares models still
 * open in the CAD session when setCheckModelInSession(true) was called beforehand. The map is
 * created lazily, so null means empty.
 */
package com.solneno.cadpdm.registry;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RegistryDirectory {

    /**
     * Copied as an absolute path into each file when it is added; calling setPath later does not
     * update files that were already added.
     */
    File _path = null;               // file system path
    /**
     * Keys are RegistryFile.getName() values. The map stays null until the first add and is set
     * back to null by purge when the directory no longer exists.
     */
    private Map  _files = null;      // names = keys
    private boolean _modified = false;
    /**
     * Starts true, so a new directory counts as needing a refresh until a caller clears the flag.
     */
    private boolean _refreshPending = true;
    private long _refreshTime = 0;
    /**
     * Only stored and returned here; this class neither opens nor closes it.
     */
    private RandomAccessFile _xml = null;
    /**
     * One-shot request: the next purge asks the CAD session for its open models once, then resets
     * this flag to false.
     */
    private boolean _checkModelInSession = false;

    public RegistryDirectory(File p) {
        _path = p;
    }

    public File getPath() {
        return _path;
    }

    public void setPath(File p) {
        _path = p;
    }

    public synchronized boolean isModified() {
        return _modified;
    }

    public synchronized void setModified(boolean b) {
        _modified = b;
    }

    public synchronized boolean isRefreshPending() {
        return _refreshPending;
    }

    public synchronized void setRefreshPending(boolean b) {
        _refreshPending = b;
    }

    public synchronized long getRefreshTime() {
        return _refreshTime;
    }

    public synchronized void setRefreshTime(long t) {
        _refreshTime = t;
    }

    public synchronized RandomAccessFile getRandomAccessFile() {
        return _xml;
    }

    public synchronized void setRandomAccessFile(RandomAccessFile r) {
        _xml = r;
    }

    public synchronized void clear() {
        if (_files != null) {
            _files.clear();
        }
    }

    public synchronized int getSize() {
        int result = 0;
        if (_files != null) {
            result = _files.size();
        }
        return result;
    }

    public synchronized Iterator getRegistryFileIterator() {
        Iterator result = null;
        if (_files == null) {
            // When nothing has been added, an empty iterator is returned. Otherwise the iterator
            // runs over the live map values, so calling remove on it deletes entries from this
            // directory.
            result = Collections.EMPTY_LIST.iterator();
        }
        else {
            result = _files.values().iterator();
        }
        return result;
    }

    public synchronized RegistryFile getRegistryFile(String name, Registry.PurgeMemo memo) {
        RegistryFile result = null;
        // Normalizing here gives the same key that the RegistryFile constructor and setName
        // produced when the file was added.
        name = FileUtil.getFileNameWithLowerCaseExtension(name);
        if (_files != null) {
            result = (RegistryFile) _files.get(name);
        }
        // With a memo, the lookup also acts as a lazy purge: an entry the memo does not keep for
        // this directory is evicted and null is returned. A null memo skips this check.
        if (result != null && memo != null) {
            String dir = getPath().getAbsolutePath();
            if (!memo.contains(dir, name)) {
                // found but not kept by the purge memo
                _files.remove(name);
                result = null;
            }
        }
        return result;
    }

    public synchronized void addRegistryFile(RegistryFile f) {
        String name = f.getName();
        // Files with a null name are ignored, and a second file with the same name replaces the
        // first.
        if (name != null) {
            if (_files == null) {
                _files = new HashMap();
            }
            _files.put(name, f);
            f.setPath(getPath().getAbsolutePath());
        }
    }

    public synchronized void purge(Registry.PurgeMemo memo) {
        if (_files == null) {
            return;
        }
        // Defaults to an empty collection, so the session check spares nothing when the session is
        // not queried or the query fails.
        Collection modelsInSession = new ArrayList();
        if (_checkModelInSession) {
            ServiceManager sm = ServiceManagerHolder.get();
            CADOperationHandler cad = sm.getCADOperationHandler();
            try {
                modelsInSession = cad.getAllModelsInSession();
            }
            catch (CADPDMException e) {
                // On failure the error is logged and purging goes on with the empty list, so only
                // the memo decides which entries stay.
                LogHolder.log(e);
            }
            // Reset even when the query failed, so later purges skip the session unless it is
            // requested again.
            _checkModelInSession = false;
        }
        File path = getPath();
        // If the directory is gone, every entry is discarded regardless of the memo or the
        // session.
        if (path.exists()) {
            String dir = path.getAbsolutePath();
            Iterator iter = _files.values().iterator();
            while (iter.hasNext()) {
                RegistryFile rf = (RegistryFile) iter.next();
                // An entry survives if the memo keeps it or if its CAD identifier is among the
                // session models. iter.remove is used so the map can change during the loop.
                if (!memo.contains(dir, rf.getName()) &&
                    !modelsInSession.contains(rf.getCADIdentifier())) {
                    iter.remove();
                }
            }
        }
        else {
            // directory no longer exists; drop all files
            _files = null;
        }
    }

    protected synchronized boolean getCheckModelInSession() {
        return _checkModelInSession;
    }

    protected void setCheckModelInSession(boolean flag) {
        _checkModelInSession = flag;
    }

    public synchronized void removeRegistryFile(String name) {
        RegistryFile result = null;
        if (_files != null) {
            // The name is normalized only when the map exists; unknown names leave the directory
            // unchanged.
            name = FileUtil.getFileNameWithLowerCaseExtension(name);
            result = (RegistryFile) _files.get(name);
        }
        if (result != null) {
            _files.remove(name);
        }
    }
}
