/*
 * A cancel-checkout element that adds nothing beyond the base operation element.
 */
package com.solneno.cadpdm;

public class AbstractCancelElement extends AbstractOperationElement implements CancelCheckOutElement {

    public AbstractCancelElement(CADIdentifier id) {
        super(id);
    }
}
