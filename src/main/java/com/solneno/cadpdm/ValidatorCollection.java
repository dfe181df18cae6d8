package com.solneno.cadpdm;

import com.solneno.util.CompoundIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
  This class is responsible for managing multiple Validator objects.
  The error and warning counts and iterators contain the combination of all
  by default.
  Note that the validate method must be
  called before there are any error and warning messages.

  @see      Validator
*/
public class ValidatorCollection
  implements Validator
{

  private ArrayList _validators = new ArrayList();
  private boolean _reportAllErrors = true;

  /** default constructor */
  public ValidatorCollection() { }

  /** preload array of Validators */
  public ValidatorCollection(Validator[] validators)
  {
    add(validators);
  }

  /** preload Collection of Validators */
  public ValidatorCollection(Collection c)
  {
    add(c);
  }

  /**
    Validate by calling validate() for each of the
    Validator objects in the collection.
    @return  true if all of the validators returned true
  */
  public boolean validate()
  {
    boolean result = true;
    Validator v = null;
    Iterator iter = _validators.iterator();
    while (iter.hasNext())
    {
      v = (Validator) iter.next();
      if (!v.validate())
      {
        result = false;
        //only stop if there were errors
        if ((!_reportAllErrors) && (v.getErrorCount() > 0))
          break;
      }
    }
    return result;
  }

  /**
    Get the number of errors in all of the Validators that
    are in this collection.
    May be a costly call, since all of the children are enumerated.
    @return  count of errors
  */
  public int getErrorCount()
  {
    // Totals are recomputed from every child on each call, nothing is cached.
    int result = 0;
    int n = _validators.size();
    for (int i=0; i<n; i++)
      result += ((Validator) _validators.get(i)).getErrorCount();
    return result;
  }

  /**
    Get a count of the warnings in all of the Validators that
    are in this collection.
    May be a costly call, since all of the children are enumerated.
    @return  count of warnings
  */
  public int getWarningCount()
  {
    int result = 0;
    int n = _validators.size();
    for (int i=0; i<n; i++)
      result += ((Validator) _validators.get(i))
                .getWarningCount();
    return result;
  }

  /**
    Get an iterator of errors which are in all of the Validators 
    in this collection.
    @return  iterator of errors, which should be suitable for short text
             display (truncated with "More...")
  */
  public Iterator getErrorIterator()
  {
    return new ErrorIterator();
  }

  /**
    Get an iterator of warnings which are in all of the Validators 
    in this collection.
    @return  iterator of warnings, which should be suitable for short text
             display (truncated with "More...")
  */
  public Iterator getWarningIterator()
  {
    return new WarningIterator();
  }

  /**
    Add a Validator to collection of Validators
    @param v  another Validator
  */
  public void add(Validator v)
  {
    _validators.add(v);
  }

  /**
    Add Validators to collection of Validators
    @param validators  array of other Validators
  */
  public void add(Validator[] validators)
  {
    int n = validators.length;
    ArrayList list = _validators;
    // Capacity is reserved once so the loop adds without repeated growth.
    list.ensureCapacity(list.size()+n);
    for (int i=0; i<n; i++)
      list.add(validators[i]);
  }

  /**
    Add Validators to collection of Validators
    @param c   collection of other Validators
  */
  public void add(Collection c)
  {
    _validators.addAll(c);
  }

  /** @return true if ALL errors and warnings should be reported */
  public boolean reportAllErrors()
  {
    return _reportAllErrors;
  }

  /**
    We may want to configure this so that it stops when the first
    error occurs.
    @param reportAllErrors   true if all errors should be reported
                             false if only validators up to and including
                             the first one with errors should be executed
  */
  public void setReportAllErrors(boolean reportAllErrors)
  {
    _reportAllErrors = reportAllErrors;
  }

  /** 
    This is protected so that you can access the children if you have
    one of these. 
    @return  list of Validators, may be empty but not null
  */
  protected List getValidators()
  {
    return _validators;
  }

  /**
   * Chains the error iterators of each child in list order; returning null from nextIterator
   * signals the end.
   */
  protected class ErrorIterator
    extends CompoundIterator
  {
    private Iterator _iterator = null;
    protected ErrorIterator()
    {
      // The list iterator is taken at construction, so adding validators while this is in use may
      // throw a ConcurrentModificationException.
      _iterator = ValidatorCollection.this._validators.iterator();
    }
    protected Iterator nextIterator()
    {
      return (_iterator.hasNext())
        ? ((Validator) _iterator.next()).getErrorIterator()
        : null;
    }
  }

  protected class WarningIterator
    extends CompoundIterator
  {
    private Iterator _iterator = null;
    protected WarningIterator()
    {
      _iterator = ValidatorCollection.this._validators.iterator();
    }
    protected Iterator nextIterator()
    {
      return (_iterator.hasNext())
        ? ((Validator) _iterator.next()).getWarningIterator()
        : null;
    }
  }

  /**
   * Returns true if none of the Validators in the list require general
   * summary message.
   * 
   * @return true if general message should be suppressed
   */
  public boolean suppressGeneralMessage()
  {
    boolean result = true;
    Iterator iter = _validators.iterator();
    
    while (iter.hasNext())
    {
      Validator v = (Validator) iter.next();
      
      // Only validators that actually have errors or warnings can veto suppression; an empty
      // collection or one with no messages suppresses.
      if ((v.getErrorCount() > 0 || v.getWarningCount() > 0)
          && (!v.suppressGeneralMessage()))
      {
        result = false;
        break;
      }
    }
    return result;
  }
  
  /**
   * Sets whether a general message like, "There were errors..." or
   * "Unable to proceed..." should be suppressed.
   * 
   * @param value  true if general messaged should be suppressed
   */
  public void setSuppressGeneralMessage(boolean value)
  {
    Iterator<Validator> iter = _validators.iterator();
    while (iter.hasNext())
    {
      // The flag is pushed down to every child; this collection keeps no value of its own.
      iter.next().setSuppressGeneralMessage(value);
    }
  }
  
  /**
   * Returns true if there are any error or warning details to display
   * 
   * @return true if there are error or warning details
   */
  public boolean hasAnyErrorOrWarningDetails()
  {
    boolean result = false;
    Iterator iter = _validators.iterator();
    
    while (iter.hasNext())
    {
      Validator v = (Validator) iter.next();
      
      // This tests the totals of the whole collection, not the current validator, so the result is
      // true as soon as any child has messages and false for an empty list.
      if (getErrorCount() > 0 || getWarningCount() > 0)
      {
        result = true;
        break;
      }
    }
    return result;
  }
}
