/*
 * Reads a map file, by name or from an open stream, and fills the given map object.
 */
package com.solneno.cadpdm;

import java.io.InputStream;
import java.io.UTFDataFormatException;

public interface MapReader {

  public void readMapFile(String name, Object map) throws CADPDMException;

  public void readMapFile(InputStream is, String name, Object map) throws CADPDMException, UTFDataFormatException;

  public void readMapFileLegacy( InputStream is, String name, Object map ) throws CADPDMException;
}
