package com.solneno.cadpdm;

import com.solneno.util.ProgrammerException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A ReferenceOperationCollection decorated with a "lock" mechanism.
 * Elements can be locked, in which case the element is allowed to
 * persist and the delegate ReferenceOperationCollection is no longer queried.
 */
public class LockableReferenceCollection implements ReferenceOperationCollection {

  /**
   * Maps each locked CADIdentifier to its element. Locked entries always take precedence over the
   * delegate.
   */
  private Map _locked = new HashMap();
  /**
   * Identifiers that have been explicitly unlocked. They are no longer looked up in the delegate,
   * and their lookups return null.
   */
  private Set _unlocked = new HashSet();
  private ReferenceOperationCollection _delegate = null;

  public LockableReferenceCollection() {
    super();
  }

  public LockableReferenceCollection(ReferenceOperationCollection delegate) {
    super();
    _delegate = delegate;
  }

  public void lock(OperationElement elem) {
    CADIdentifier id = elem.getCADIdentifier();
    _locked.put(id, elem);
    // Locking removes an earlier unlock, so an identifier is never held in both _locked and
    // _unlocked.
    _unlocked.remove(id);
  }

  /**
   * Unlock the OperationElement with the given identifier.
   * The delegate is no longer queried for this identifier.
   *
   * @param id identifies the OperationElement to be unlocked.
   */
  public void unlock(CADIdentifier id) {
    _locked.remove(id);
    _unlocked.add(id);
  }

  public boolean isLocked(OperationElement elem) {
    CADIdentifier id = elem.getCADIdentifier();
    return _locked.containsKey(id);
  }

  public ReferenceOperationCollection getDelegate() {
    return _delegate;
  }

  public void setDelegate(ReferenceOperationCollection delegate) {
    // Setting the collection as its own delegate is ignored, since that would recurse endlessly in
    // getReferenceElement and rename. Longer cycles are not checked.
    if (delegate != this) {
      _delegate = delegate;
    }
  }

  /**
   * Return an existing OperationElement that matches the given element.
   *
   * @param elem describes the OperationElement to look for
   * @return an OperationElement that matches the given element, or null
   * if no reference is found.
   */
  public OperationElement getReferenceElement(OperationElement parent, OperationElement elem)
  throws CADPDMException {

    CADIdentifier id = elem.getCADIdentifier();
    OperationElement result = (OperationElement) _locked.get(id);

    // The delegate is asked only when the element is not locked and has not been unlocked.
    if (result == null && _delegate != null && !_unlocked.contains(id)) {
      result = _delegate.getReferenceElement(parent, elem);
    }

    return result;
  }

  public void rename(Map identifiers) {
     Iterator iter = identifiers.entrySet().iterator();
     while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        CADIdentifier oldID = (CADIdentifier) entry.getKey();
        CADIdentifier newID = (CADIdentifier) entry.getValue();
        // The element is removed under its old identifier before renaming, so it ends up keyed
        // only under newID.
        OperationElement elem = (OperationElement) _locked.remove(oldID);
        if (elem  != null) {
           if (elem instanceof RenameableElement) {
              ((RenameableElement) elem).rename(newID);
              _locked.put(newID, elem);
           } else {
              // The locked element has already been removed at this point, so it is lost if this
              // exception is thrown.
              throw new ProgrammerException("OperationElement does not implement RenameableElement");
           }
        }
        // Unlocked status carries over to the new identifier, but only if the old identifier was
        // unlocked.
        if (_unlocked.remove(oldID)) {
           _unlocked.add(newID);
        }
     }
     if (_delegate != null) {
        // The delegate gets the whole rename map, so the renames stay consistent on both sides.
        _delegate.rename(identifiers);
     }
  }
}
