package com.solneno.cadpdm;

import com.solneno.util.FilteredIterator;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ProgrammerException;
import com.solneno.util.UniqueFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Utility for Iterators used by OperationCollection.
 */
public class IteratorHelper {

  /**
   * Create an iterator that returns only unique Operation Elements.
   */
  public static Iterator newUniqueElementIterator(Iterator iter) {
     // Only the first element seen for each CADIdentifier comes through; the later duplicates are
     // filtered out.
     ObjectFilter f = new UniqueFilter(new CADIdentifierFilter(),null);
     return new FilteredIterator(iter,f);
  }

  /**
   * Create an iterator that returns only operand elements from the list.
   */
  public static Iterator newOperandIterator(Iterator iter) {
     ObjectFilter f = new UniqueFilter(new CADIdentifierFilter(), new OperandElementFilter());
     return new FilteredIterator(iter,f);
  }

  /**
   * Create an iterator that returns only operand or display elements from the list.
   */
  public static Iterator newOperandOrDisplayIterator(Iterator iter) {
     ObjectFilter f = new UniqueFilter(new CADIdentifierFilter(), new OperandElementFilter(), new DisplayElementFilter());
     return new FilteredIterator(iter,f);
  }

  /**
   * Create an iterator that returns only display elements from the list.
   */
  public static Iterator newDisplayIterator(Iterator iter) {
     ObjectFilter f = new UniqueFilter(new CADIdentifierFilter(), new DisplayElementFilter());
     return new FilteredIterator(iter,f);
  }

  /**
   * Create an iterator that returns only reserve elements from the list.
   */
  public static Iterator newReserveIterator(Iterator iter) {
     ObjectFilter f = new UniqueFilter(new CADIdentifierFilter(), new ReserveElementFilter());
     return new FilteredIterator(iter, f);
  }

  /**
   * Create an iterator that returns unique operand elements not in the list of completed operations.
   */
  public static Iterator newIncompleteOperandIterator(Iterator iter, Collection completed) {
     // Uniqueness here is keyed on the identifiers that NonMemberFilter returns, which are the
     // ones not in completed.
     ObjectFilter f = new UniqueFilter(new NonMemberFilter(completed), new OperandElementFilter());
     return new FilteredIterator(iter,f);
  }

  /**
   * Create an iterator that returns elements whose identifiers are in the given collection.
   * Other elements are filtered out.  Also filters for uniqueness.
   */
  public static Iterator newMemberIterator(Iterator iter, Collection idCollection) {
     return new FilteredIterator(iter, new UniqueFilter(new MemberFilter(idCollection), null));
  }

  /**
   * Create an iterator that returns elements whose identifiers are not in the given collection.
   * Other elements are filtered out.  Also filters for uniqueness.
   */
  public static Iterator newNonMemberIterator(Iterator iter, Collection idCollection) {
     return new FilteredIterator(iter, new UniqueFilter(new NonMemberFilter(idCollection), null));
  }

  /**
   * Create an iterator that returns only elements in the 'save as' state.
   */
  public static Iterator newSaveAsIterator(Iterator iter) {
     // This is the only factory that passes a single filter to UniqueFilter; the SaveAsFilter
     // result is the element itself, not its identifier.
     return new FilteredIterator(iter, new UniqueFilter(new SaveAsFilter()));
  }

  /**
   * Create a filtered Iterator that returns only display elements marked
   * for display or check in interruptible operations.  Filters for uniqueness.
   */
  public static Iterator newDisplayCheckInElemsIterator(Iterator iter ) {
    ObjectFilter f = new UniqueFilter(new CADIdentifierFilter(), new DisplayCheckInElementFilter());
    return new FilteredIterator(iter, f);
  }

  /**
   * @return java.util.Iterator of the OperationElements which are also in the given OperationCollection.
   */
  public static Iterator newNoMissingIterator(Iterator iter, OperationCollection c) {

    // The identifiers of c are collected once, up front, so elements added to c later are not seen
    // by the filter.
    Collection elemList = new ArrayList();

    Iterator result = iter;

    // build up a list
    Iterator cIter = c.getIterator();
    while (cIter.hasNext()) {
       OperationElement elem = (OperationElement) cIter.next();
       elemList.add(elem.getCADIdentifier());
    }

    // returns any that are *members* of the elemList...
    result = newMemberIterator(iter, elemList);
    return result;
  }

  /**
   * Filter that returns a CADIdentifier if the OperationElement
   * passed in is a member of the given collection.
   */
  private static class MemberFilter implements ObjectFilter {
    private final Collection _collection;
    private MemberFilter(Collection idCollection) {
      _collection = idCollection;
    }

    /**
     * Returning null rejects the object; a non-null return is the CADIdentifier that the
     * surrounding UniqueFilter keys on.
     */
    public Object filter(Object obj) {
       Object result = null;
       if (obj != null) {
          CADIdentifier id;
          boolean isModelFromJT;
          try {
             id = ((OperationElement) obj).getCADIdentifier();
             isModelFromJT = ((OperationElement) obj).isModelFromJT();
          } catch (ClassCastException e) {
             // A non-OperationElement in the stream is treated as a programming error rather than
             // being skipped.
             throw new ProgrammerException("obj is not an OperationElement", e);
          }
          // if it is already available in the collection.... OR Model is referenced by a JT Model...
          if (_collection.contains(id) || isModelFromJT) {
             result = id;
          }
       }
       return result;
    }

  }

  /**
   * Filter that returns a CADIdentifier if the OperationElement
   * passed in is not a member of the given collection.
   */
  private static class NonMemberFilter implements ObjectFilter {
    private final Collection _collection;
    private NonMemberFilter(Collection idCollection) {
      _collection = idCollection;
    }

    public Object filter(Object obj) {
       Object result = null;
       if (obj != null) {
          CADIdentifier id;
          try {
             id = ((OperationElement) obj).getCADIdentifier();
          } catch (ClassCastException e) {
             throw new ProgrammerException("obj is not an OperationElement", e);
          }
          if (!_collection.contains(id)) {
             result = id;
          }
       }
       return result;
    }

  }

  /**
   * Filter that returns the CheckInElement itself if the action state
   * of its SaveAsInfo is the 'save as' state.
   * Used for identifying save as state for both drawing and model.
   */
  private static class SaveAsFilter implements ObjectFilter {
    public Object filter(Object obj) {
       if (obj == null) {
          return null;
       }

       Object result = null;
       try {
          // An element whose getSaveAsInfo() returns null raises NullPointerException here, not
          // ProgrammerException.
          SaveAsInfo saveAsInfo = ((CheckInElement)obj).getSaveAsInfo();
          SaveActionState action = saveAsInfo.getActionState();
          if( action != null && action.isSaveAsState()){
              result = obj;
          }
       } catch (ClassCastException e) {
          throw new ProgrammerException("obj is not an CheckInElement", e);
       }
       return result;
    }
  }
}
