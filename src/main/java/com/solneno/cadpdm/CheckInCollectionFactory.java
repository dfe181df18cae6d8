/*
 * Creates CheckInCollection instances; creation may fail with CADPDMException.
 */
package com.solneno.cadpdm;

public interface CheckInCollectionFactory
{

    public CheckInCollection createCheckInCollection() throws CADPDMException;
}
