package com.solneno.cadpdm;

/**
 * An element that can be given a new CAD identifier.
 */
public interface RenameableElement extends MutableCADIdentifier
{
    void rename(CADIdentifier newName);
}
