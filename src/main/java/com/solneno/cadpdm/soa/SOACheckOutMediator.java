/*
 * Empty interface for check-out mediation that declares no methods.
 */
package com.solneno.cadpdm.soa;

public interface SOACheckOutMediator
{
}
