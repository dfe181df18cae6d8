/*
 * Two checkout dependency dialog kinds: open dependencies and drawing dependencies.
 */
package com.solneno.cadpdm;

public enum CheckOutDependenciesDialogType
{
    OPENDEPENDENCIES,
    DRAWINGDEPENDENCIES
}
