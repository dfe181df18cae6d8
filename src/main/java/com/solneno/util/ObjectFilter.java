/*
 * Maps an object to another object through a single method, with the meaning of filtering left to
 * implementers.
 */
package com.solneno.util;

public interface ObjectFilter
{
    Object filter(Object o);
}
