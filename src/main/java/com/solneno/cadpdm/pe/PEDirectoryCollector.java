package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** A service for scanning a directory for models for a OperationCollection. */
public class PEDirectoryCollector
  implements InterruptibleOperation,
             InterruptibleOperationHelper.SearchOperation {
    
  /**
   * Held weakly so the collector does not keep the collection alive; once it is gone, execute
   * marks the scan finished.
   */
  private WeakReference _c = null;
  private Collection _unmapped = null;
  private String _msg = null;
  private int _limit = -1;
  private File _directory = null;
  private String[] _names = null;
  private int _namesIndex = 0;
  /**
   * Maps each model path, without version, to the highest version seen so far in this scan.
   */
  private Map _versions = new HashMap();
  private ArrayList<CADIdentifier> _allModelsInDirectory = new ArrayList<CADIdentifier>();
  
  /** Create a directory collector.
    *
    * c : the OperationCollection for models
    * unmapped : the CADIdentifiers whose model types have no PDM type mapping
    * msg : the message if created with a progress monitor
    */
  public PEDirectoryCollector(File directory, OperationCollection c, 
                              Collection unmapped, String msg,
                              ArrayList<CADIdentifier> allModelsInDirectory) {
    _directory = directory;
    _c = new WeakReference(c);
    _unmapped = unmapped;
    _msg = msg;
    _allModelsInDirectory = allModelsInDirectory;
  }
  
  /** Return true if there are more files to process. */
  @Override
  public boolean hasMore() {
    // Before the first execute the file list has not been read, so work is still reported.
    if (_names == null) {
      return true;
    }
    else {
      return (_namesIndex < _names.length);
    }
  }
  
  /** Do one operation. */
  @Override
  public boolean execute() throws CADPDMException,
                                  UserCancelException,
                                  UserPauseException {
    boolean result = false;
    LogHolder.logCreoPerfStart("PEDirectoryCollector.execute");
    OperationCollection c = getOperationCollection();
    if (c == null) {
      _names = StringUtil.EMPTY_STRING_ARRAY;
      LogHolder.logCreoPerfEnd("PEDirectoryCollector.execute");
      return false;
    }
    try {
      if (_names == null) {
        _names = FileUtil.getFileNamesFromDirectoryWithoutBackupFiles(_directory);
        if (_names == null) {
          _names = StringUtil.EMPTY_STRING_ARRAY;
        }
      }
      // An empty directory makes the scan end with nothing added.
      if (_names.length == 0) {
        return false;
      }
      ServiceManager sm = ServiceManagerHolder.get();
      OperationMonitor om = sm.getOperationMonitor();
      int i = 0;
      while (_namesIndex < _names.length
             && (_limit < 0 || i < _limit)) {
        // Checked once per file so a cancel or pause stops the scan between files; on pause the
        // index is kept and a later call resumes there.
        om.handleInterrupt();
        String name = _names[_namesIndex];
        File f = new File(_directory, name);
        if (f.isFile()) {
          if (addModel(f, name)) {
            result = true;
            ++i;
          }
        }
        else if (f.isDirectory()) {
          // subdirectories are not scanned
        }
        ++_namesIndex;
      }
      // Roots are recomputed after each step, including a paused one, from the models added so
      // far.
      c.setRoots((ObjectFilter) null);
    }
    catch (UserPauseException e) {
      c.setRoots((ObjectFilter) null);
    }
    LogHolder.logCreoPerfEnd("PEDirectoryCollector.execute");
    return result;
  }
  
  /** Do one operation, with progress monitoring. */
  @Override
  public boolean executeWithMonitor() throws CADPDMException,
                                             UserCancelException,
                                             UserPauseException {
    if (! ObjectUtil.isEmpty(_msg)) {
      ServiceManagerHolder.get().getOperationMonitor().start(_msg, -1);
    }
    return execute();
  }
  
  /** Return the each file scan limit, -1 for no limit. */
  @Override
  public int getLimit() {
    return _limit;
  }
  
  /** Set the file limit. -1 for no limit. */
  @Override
  public void setLimit(int limit) {
    _limit = limit;
    LogHolder.debug("PEDirectoryCollector limit set to ",
                    LogHolder.wrap(limit));
  }
  
  /** Get the OperationCollection. */
  private OperationCollection getOperationCollection() {
    return (OperationCollection) _c.get();
  }
  
  /** Add one model to the OperationCollection.
    * Return true if it is added. */
  private boolean addModel(File f,
                           String name)
      throws CADPDMException {
    ServiceManager sm = ServiceManagerHolder.get();
    CADFile cadFile = sm.newCADFile(f);
    CADIdentifier id = new PEIdentifier(name);
    id = PEServiceManagerHolder.get().getCADIdCreoTypeConvertor().toCadPdm(id, f);
    if (id == null) {
      return false;
    }
    
    // skip JT files
    String type = id.getCADType().getString();
    if (type.equals("JT")) {
      return false;
    }
    // if the file type is GPH, we need to handle it
    if ( !(type.equals("GPH")) ) {
        // skip files that have no model type
        if (PEModelHelper.getModelType(id.getCADType()) == null) {
          return false;
        }
    }
    
    boolean result = false;
    if (! sm.getTypeMap().hasPDMType(id.getCADType())) {
      if (_unmapped != null) {
        _unmapped.add(id);
      }
    }
    else {
      // add every mapped model to allModelsInDirectory
      _allModelsInDirectory.add(id);

      OperationCollection c = getOperationCollection();
      OperationElement elem = c.get(id);
      if (elem == null) {
        elem = c.newOperationElement(id);
        elem.setCADFile(cadFile);
        elem.setMaster(true);
        c.add(elem);
        Object[] pv = PEModelHelper.pathAndVersion(name);
        _versions.put(pv[0], pv[1]);
        result = true;
      }
      else {
        // Several versions of the same model share one element; its file is replaced only by a
        // greater version number.
        Object[] pv = PEModelHelper.pathAndVersion(name);
        Integer vOld = (Integer) _versions.get(pv[0]);
        Integer vNew = (Integer) pv[1];
        if (PEModelHelper.isVersionGreater(vNew, vOld)) {
          // use the cadFile with the greater version
          elem.setCADFile(cadFile);
          _versions.put(pv[0], pv[1]);
        }
      }
    }
    return result;
  }
  
}
