/*
 * Holds a status code and accumulated error text for a bridge response; status starts as "0", and
 * each error setter appends to what is already there rather than replacing it.
 */
package com.solneno.xml;

//The XML Bridge helper class for Status return values
public class StatusInfo
{
    private StringBuffer _error = new StringBuffer();
    private StringBuffer _errorDetails = new StringBuffer();
    private String _status = "0";

    public String getStatus()
    {
        return _status;
    }

    /**
     * True for any status string other than "0", so a freshly created instance reports false.
     */
    public boolean isSuccess()
    {
        return !_status.equals("0");
    }

    public void setStatus(String status)
    {
        _status = status;
    }

    public String getError()
    {
        return _error.toString();
    }

    public void setError(String error)
    {
        _error.append(error);
    }

    public String getErrorDetails()
    {
        return _errorDetails.toString();
    }

    public void setErrorDetails(String details)
    {
        _errorDetails.append(details);
    }
}
