/*
 * Converts a value of type U into a T through a single method named Convert.
 */
package com.solneno.util;

public interface ObjectConverter<T, U>
{
    T Convert (U u);
}
