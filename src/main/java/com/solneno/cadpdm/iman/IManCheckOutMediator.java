/*
 * Checks out elements, either as a check-out element or with read-only and recursive flags. Also
 * reserves elements or cancels their reservations, and every method may throw CADPDMException.
 */
package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationElement;

public interface IManCheckOutMediator{
    public void checkOut(CheckOutElement e) throws CADPDMException;
    public void checkOut(OperationElement e, boolean makeReadonly, boolean recursive) throws CADPDMException;
    public void reserve(OperationElement e) throws CADPDMException;
    public void cancelReservation(OperationElement e) throws CADPDMException;
}
