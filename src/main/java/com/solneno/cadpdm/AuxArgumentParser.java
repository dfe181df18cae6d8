/*
 * Converts a raw argument array into another string array.
 */
package com.solneno.cadpdm;

import java.io.IOException;

public interface AuxArgumentParser{
    String[] parseArgs( String[] args ) throws IOException;
}
