/*
 * Empty implementation of SOACheckOutMediator that adds no behavior.
 */
package com.solneno.cadpdm.soa;

public class SOACheckOutMediatorImpl
      implements SOACheckOutMediator
{
}
