package com.solneno.cadpdm;

/**
 * A callback interface whose single method lets the waiting code obtain a boolean that may fail
 * with CADPDMException.
 */
public interface CADPDMBooleanDelegate {
    /**
     * This will be called for the objects waiting and can return whatever
     * boolean value is required.
     */
    boolean getBoolean() throws CADPDMException;
}
