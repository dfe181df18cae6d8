package com.solneno.util;

/**
 * Provides an implementation interface to allow objects to become loggable within a logger instance
 * and uses a conditional suppression level to determine if user level implementations log the data or
 * not.
 * <p>
 * The interface defines two methods.  <code>getLogMessageLevel()</code> returns the level of the message
 * the object would log.  If that level is not suppressed, the object is responsible for issuing the
 * logging call(s) in <code>log()</code>.
 * <p>
 * Example implementation:
 * <pre><code language="java">
 *
 * public class Sample implements Logable
 * {
 *     public void log()
 *     {
 *         this._customer.logSortedByName();
 *     }
 *
 *     public int getLogMessageLevel()
 *     {
 *         return this._customer.getLogMessageLevel();
 *     }
 *
 *     private Customer _customer;
 * }
 *
 * </code></pre>
 *
 * @ingroup logging
 *
 */
public interface Logable
{
    /**
     * Cause the data to produce a log message.
     */
    public void log();

    /**
     * The level of the logging message, compared against the logger's suppression level.
     * @return the message level used by a class
     */
    public int getLogMessageLevel();

}
