package com.solneno.cadpdm;

/**
 * A model taking part in a cancel checkout.
 */
public interface CancelCheckOutElement extends OperationElement
{
}
