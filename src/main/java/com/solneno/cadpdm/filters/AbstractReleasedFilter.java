/*
 * Abstract condition base with no members of its own; subclasses supply evaluate.
 */
package com.solneno.cadpdm.filters;

public abstract class AbstractReleasedFilter
   extends AbstractOperationElementFilterCondition
{
}
