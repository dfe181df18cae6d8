package com.solneno.cadpdm;

/** 
 * A PermanentIdentifier is de best unique handle for a CAD
 * file. No CAD file, even if contained in the same CAD file
 * in a different location, can have the same permanent handle.
 **/
public interface PermanentIdentifier
{
}
