/*
 * Check-in operation collection with three groups of elements: the main and missing sets of the
 * base class, plus its own non-modified map keyed by CADIdentifier. add routes native CAD elements
 * to the main set and all others to missing, while the lookup, iterator, size and remove methods
 * combine the groups in a fixed order. It also carries check-in options (after-checkin action, CAD
 * check-in flag, auxiliary file and validator enabling maps, work directory, rename and rebuild
 * flags), which copyFrom takes from another check-in collection.
 */
package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract public class AbstractCheckInCollection extends AbstractOperationCollection
  implements CheckInCollection {

  /**
   * This default is replaced by the config value in the constructor.
   */
  private int _afterCheckIn = 3;
  private boolean _cadCheckInEnabled = true;
  private Map _auxFileEnablingMap = null;
  /**
   * Null until set or copied; copyFrom keeps the current map when the source has none.
   */
  private Map _validatorEnablingMap = null;
  
  private AuxFileInfoMemoCollection _auxFileMemos = null;
  
  /**
   * The single-add method skips models already present, judged by equals.
   */
  private Collection _failedModelsForPreview = new ArrayList();
  
  /**
   * Keyed by CADIdentifier, so adding a second element with the same id replaces the first.
   */
  private Map _nonModifiedElems = new HashMap();
  private File _workDirectory = null;
  private boolean _canRenameUnresolvedModelInCAD = false;
  private boolean _rebuildRelatedDrawings = false;
    
  public AbstractCheckInCollection() throws CADPDMException {
    ServiceManager sm = ServiceManagerHolder.get();
    _afterCheckIn = sm.getConfig().getCheckInAfter();
    _auxFileEnablingMap = sm.getAuxFileMap().newEnablingMap();
  }
  
  @Override
  protected void logHead() {
    super.logHead();
    LogHolder.debug("CAD checkin enabled? ", LogHolder.wrap(_cadCheckInEnabled));
    LogHolder.debug("Auxiliary file enablers: ", _auxFileEnablingMap);
    LogHolder.debug("After checkin: ", LogHolder.wrap(_afterCheckIn));
  }

  @Override
  public boolean add(OperationElement element) {
    boolean result = false;

    // Non-native CAD types go to the missing group and to addNewElement, never into the main set.
    if (element.getCADIdentifier().getCADType().isNativeCAD()) {
      result = super.add(element);
    }
    else {
      result = super.addMissing(element);
      super.addNewElement(element);
    }
    return result;
  }

  @Override
  public int getAfterCheckIn() {
    return _afterCheckIn;
  }

  @Override
  public void setAfterCheckIn(int afterCheckIn) {
    _afterCheckIn = afterCheckIn;
  }

  @Override
  public boolean isCADCheckInEnabled() {
    return _cadCheckInEnabled;
  }

  @Override
  public void setCADCheckInEnabled(boolean enabled) {
    _cadCheckInEnabled = enabled;
  }

  @Override
  public Map getAuxFileEnablingMap() {
    return _auxFileEnablingMap;
  }

  @Override
  public void setAuxFileEnablingMap(Map m) {
    _auxFileEnablingMap = m;
  }

  @Override
  public Map getValidatorEnablingMap() {
    return _validatorEnablingMap;
  }

  @Override
  public void setValidatorEnablingMap(Map m) {
    _validatorEnablingMap = m;
  }

  @Override
  public AuxFileInfoMemoCollection getAuxFileInfoMemoCollection() {
    return _auxFileMemos;
  }

  @Override
  public void setAuxFileInfoMemoCollection(AuxFileInfoMemoCollection memos) {
    _auxFileMemos = memos;
  }
  
  @Override
  public Collection getFailedModelsForPreviewCollection() {
	  return _failedModelsForPreview;
  }

  @Override
  public void addFailedModelForPreviewInCollection(OperationElement failedModel) {
	
	  if (!_failedModelsForPreview.contains(failedModel))
		  _failedModelsForPreview.add(failedModel);
  }  
  
  @Override
  public Iterator getIteratorAllInCollection()  {
	 
	// Main elements followed by non-modified ones; missing elements are not included.
	Collection<OperationElement> allElems = new ArrayList();
	OperationElement[] elems = toArray();
	if (!ObjectUtil.isEmpty(elems)) {
		   Collection<OperationElement> cElems = ObjectUtil.asList(toArray());
		   if (!ObjectUtil.isEmpty(cElems)) {
			   allElems.addAll(cElems);
		   }
	}	
	if (!ObjectUtil.isEmpty(_nonModifiedElems)) {
		   allElems.addAll(_nonModifiedElems.values());
	}
	return allElems.iterator();
  }  

  @Override
  public Iterator<CheckInElement> getIteratorSaveAs() {
    return IteratorHelper.newSaveAsIterator(getIterator());
  }
  
  @Override
  public boolean addNonModified(OperationElement element) {
	    // Claims the element only when no collection owns it yet. put returns the previous element
	    // for the id, so the result is true only for an id not seen before.
	    if ( element.getOperationCollection() == null) {
	        element.setOperationCollection(this);
	      }
	 return _nonModifiedElems.put(element.getCADIdentifier(), element) == null;
  }

  
  @Override
  public OperationElement getNonModified(CADIdentifier id) {
      return (OperationElement)_nonModifiedElems.get(id);
    }
  
  @Override
  public boolean containsNonModified(CADIdentifier id) {
      return _nonModifiedElems.containsKey(id);
  }

  
  @Override
  public Iterator getIteratorNonModified() {
    return _nonModifiedElems.values().iterator();
  }
  
  @Override
  public int getSizeNonModified() {
    return _nonModifiedElems.size();
  }
   
  
  @Override
  public boolean removeNonModified(ObjectFilter filter) {
    boolean result = false;

    // Runs under the collection lock, which is released in finally. Each removal bumps the mod
    // count and refCount together, so the check after removeElementFromCollection throws
    // ConcurrentModificationException if anything else changed the count meanwhile.
    getLock();
    try {
      int refCount = getModCount();
      HashSet removedElements = null;

      Iterator entryIter = _nonModifiedElems.entrySet().iterator();
      while (entryIter.hasNext()) {
        Map.Entry entry = (Map.Entry)entryIter.next();
        OperationElement elem = (OperationElement)entry.getValue();

        // A null filter removes every non-modified element; otherwise an element matches when the
        // filter returns non-null. Each removed element loses its owning collection.
        if ((filter == null) || (filter.filter(elem) != null)) {
          entryIter.remove();
          elem.setOperationCollection(null);

          if (removedElements == null) {
            removedElements = new HashSet();
          }
          removedElements.add(elem);

          incrementModCount();
          refCount++;
          result = true;
        }
      }

      if (result) {
        removeElementFromCollection(removedElements);
      }

      if (getModCount() != refCount) {
        throw new ConcurrentModificationException("OperationCollection " +
                                                  "modified while removing " +
                                                  "elements");
      }
    } finally {
      releaseLock();
    }

    return result;
  }
  
  @Override
  public OperationElement getAny(CADIdentifier id) {
    // Lookup order is main set, then non-modified, then missing; null is returned if none holds
    // the id.
    OperationElement result = get(id);
    result = (result == null) ? getNonModified(id) : result;
    return (result == null) ? getMissing(id) : result;
  }
  
  @Override
  public Iterator getIteratorAny() {
    return new AnyIterator(super.getIteratorAny(), getIteratorNonModified());
  }

  @Override
  public int getSizeAny() {
    // Adds the non-modified count to the base class's any-size.
    return super.getSizeAny() + getSizeNonModified();
  }
  
  @Override
  public boolean removeAny(ObjectFilter filter) {
    // All three removals run even when an earlier one removed something; the result is true if any
    // of them did.
    boolean result = removeAll(filter);
    if (removeMissing(filter)) {
      result = true;
    }
    if (removeNonModified(filter)) {
      result=true;
    }
    return result;
  }
  
  @Override
  protected void logElements() {
    super.logElements();

    if (_nonModifiedElems.values().size() > 0) {
      LogHolder.log(Log.DEVELOPER_DEBUG, "Non-modified elements: ",
                    LogHolder.wrap(getSizeNonModified()));

      LogHolder.indent(true);
      Iterator iter = getIteratorNonModified();
      while (iter.hasNext()) {
        Object obj = iter.next();
        if (obj instanceof AbstractOperationElement) {
          ((AbstractOperationElement)obj).log();
        }        else {
          LogHolder.log(Log.DEVELOPER_DEBUG, "Element: ", obj);
        }
      }
      LogHolder.indent(false);
    }
  }
  
  @Override
  public OperationElement getNonMissing(CADIdentifier id) {
    OperationElement result = get(id);
    result = (result == null) ? getNonModified(id) : result;
    return result;
  }
  
	@Override
	public Iterator getIteratorNonMissing() {
		// Copies the array into an ArrayList and iterates over that snapshot.
		List<OperationElement> nonMissingElems = new ArrayList<OperationElement>(Arrays.asList(toArrayNonMissingOnly()));
		return nonMissingElems.iterator();
	}

	@Override
	public OperationElement[] toArrayNonMissingOnly() {
		// Main elements come first, then non-modified ones. With no non-modified elements, the
		// toArray result is returned as is.
		OperationElement[] elements = toArray();
		   
		Collection<OperationElement> nonModifiedElems =  new ArrayList<>();
		Iterator nonModifiedIterator = getIteratorNonModified();
		while(nonModifiedIterator.hasNext()) {
			OperationElement elem = (OperationElement) nonModifiedIterator.next();
			nonModifiedElems.add(elem);
		}
		
		if (nonModifiedElems.size() > 0) {
			List<OperationElement> allElements = new ArrayList<>(Arrays.asList(elements));
			allElements.addAll(nonModifiedElems);
			
			elements = new OperationElement[allElements.size()];
			elements = allElements.toArray(elements);
		 }
		 		
		return elements;
	}
  
  @Override
  public void copyFrom(OperationCollection cFrom) throws CADPDMException {
    super.copyFrom(cFrom);

    // The source must be a CheckInCollection, or this cast throws. The work directory, memo
    // collection, rebuild flag and non-modified elements are not copied.
    CheckInCollection c = (CheckInCollection)cFrom;
    _afterCheckIn = c.getAfterCheckIn();
    _cadCheckInEnabled = c.isCADCheckInEnabled();

    if (c.getAuxFileEnablingMap() != null) {
      // A new HashMap is filled from the source map, so later puts on either map don't affect the
      // other.
      _auxFileEnablingMap = new HashMap();
      _auxFileEnablingMap.putAll(c.getAuxFileEnablingMap());
    }
    
    if (c.getValidatorEnablingMap() != null) {
        _validatorEnablingMap = new HashMap();
        _validatorEnablingMap.putAll(c.getValidatorEnablingMap());
      }

    // Appended without the duplicate check used by addFailedModelForPreviewInCollection.
    _failedModelsForPreview.addAll(c.getFailedModelsForPreviewCollection());
    _canRenameUnresolvedModelInCAD = c.canRenameUnresolvedModelInCAD();
  }
  
  @Override
  public File getWorkDirectory() {
    // Resolved lazily from the CAD handler's default target directory. If that throws, the error
    // is logged, null is returned and the lookup is tried again on the next call.
    if (_workDirectory == null) {
      CADOperationHandler cad;
      try {
        cad = ServiceManagerHolder.get().getCADOperationHandler();
        _workDirectory = cad.getDefaultTargetDirectory();
      } catch (CADPDMException e) {
        LogHolder.log(Log.DEBUG, e);
      }
    }
    return _workDirectory;
  }
  
  @Override
  public void setWorkDirectory(File workDir) {
    _workDirectory = workDir;
  }
  
  @Override
  public void setCanRenameUnresolvedModelInCAD( boolean canRenameUnresolvedModelInCAD) {
    _canRenameUnresolvedModelInCAD = canRenameUnresolvedModelInCAD;
  }
  
  @Override
  public boolean canRenameUnresolvedModelInCAD() {
    return _canRenameUnresolvedModelInCAD;
  }
  
  @Override
  public ArrayList<OperationElement> getNonModifiedModels(){
    ArrayList<OperationElement> nonModifiedElems = new ArrayList<OperationElement>();
    // Scans only the main set, not the non-modified map, and keeps the elements that
    // isModifiedInCAD reports as unchanged.
    Iterator iterator = getIterator();
    while ( iterator.hasNext()) {
      OperationElement elem = (OperationElement) iterator.next(); 
      if(!isModifiedInCAD(elem) ){
        nonModifiedElems.add(elem);
      }
    }
    return nonModifiedElems;
  }
  
  /**
   * An element counts as modified when it is not in PDM yet or its CAD stamp differs.
   */
  public boolean isModifiedInCAD(OperationElement elem){
    // A CADPDMException is logged and the element is then reported as unmodified. getPDMInfo and
    // its stamp info must not be null here.
    boolean isModified = false;
    try{
      PDMInfo info = elem.getPDMInfo();
      StampComparison stampComp = info.getStampInfo().isNewVersionInCAD(elem);
      if(info.isInPDM().isFalse() || !stampComp.isSame()){
        isModified = true;
      }
    }
    catch(CADPDMException e){
      LogHolder.log(Log.ERROR, e.getLocalizedMessage());
    }
    return isModified;
  }
  
  @Override
  public boolean getRebuildRelatedDrawings() {
    return _rebuildRelatedDrawings;
  }

  @Override
  public void setRebuildRelatedDrawings(boolean rebuild) {
    _rebuildRelatedDrawings = rebuild;
  }
  
}
