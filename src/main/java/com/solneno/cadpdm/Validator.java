package com.solneno.cadpdm;

import java.util.Iterator;

/**
  This interface performs validation and keeps track of the type of 
  errors and warnings that occur during validation.  Note that the validate 
  method must be called before there are 
  any error and warning messages.

  @see     ValidatorCollection
*/
public interface Validator
  extends SimpleValidator
{

  /** 
    Return the number of errors that occurred during validation.
    @return  number of errors
  */
  public int getErrorCount();

  /** 
    Return the number of warnings that occurred during validation.
    @return  number of warnings
  */
  public int getWarningCount();

  /**
    Return an iterator of the errors.
    @return  iterator of errors, which should be suitable for short text
             display (truncated with "More...")
  */
  public Iterator getErrorIterator();

  /**
    Return an iterator of the warnings.
    @return  iterator of warnings, which should be suitable for short text
             display (truncated with "More...")
  */
  public Iterator getWarningIterator();

  /**
   * Returns if a general message like, "There were errors..." or
   * "Unable to proceed..." should be suppressed.
   * 
   * @return true if general message should be suppressed
   */
  public boolean suppressGeneralMessage();
  
  /**
   * Sets whether a general message like, "There were errors..." or
   * "Unable to proceed..." should be suppressed.
   * 
   * @param suppressGeneralMessage  true if general messaged should be suppressed
   */
  public void setSuppressGeneralMessage(boolean suppressGeneralMessage);
  
  /**
   * Returns true if there are any error or warning details to display
   * 
   * @return true if there are error or warning details
   */
  public boolean hasAnyErrorOrWarningDetails();
  
}
