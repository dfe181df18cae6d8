/*
 * Accumulates error text and details in growing buffers alongside a string status code that starts
 * as "0".
 */
package com.solneno.cadpdm.pe;

/** Holds a status code together with error text and error details. */
public class StatusInfo {
   private StringBuffer _error;
   private StringBuffer _errorDetails;
   private String _status;

   public StatusInfo() {
      _error = new StringBuffer();
      _errorDetails = new StringBuffer();
      _status = "0";
   }
   
   public String getStatus() {
      return _status;
   }
   
   /**
    * Any status other than "0" counts as success, so a new instance is not successful until
    * setStatus changes it.
    */
   public boolean isSuccess() {
      return !_status.equals("0");
   }
   
   public void setStatus(String status) {
      _status = status;
   }

   public String getError() {
      return _error.toString();
   }
   
   /**
    * Appends instead of replacing, so repeated calls concatenate with no separator.
    */
   public void setError(String error) {
      _error.append(error);
   }

   public String getErrorDetails() {
      return _errorDetails.toString();
   }
   
   public void setErrorDetails(String details) {
      _errorDetails.append(details);
   }
}
