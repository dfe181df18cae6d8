/*
 * Holds the outcome of a processing step: an assemble flag, sets of skipped items for each kind of
 * change, and the updated parent CAD identifiers.
 */
package com.solneno.cadpdm;

import java.util.Collection;
import java.util.HashSet;

public class ProcessResult
{
    public boolean allowAssemble = false;
    public Collection skippedAdd = null;
    public Collection skippedDelete = null;
    public Collection skippedSuppress = null;
    public Collection skippedReplace = null;
    public Collection skippedResume = null;
    /**
     * Unlike the public skipped sets, this set is reached only through addUpdatedParents and
     * getUpdatedParents; because it is a HashSet, a parent added twice is kept once.
     */
    private Collection updatedParents = null;

    public ProcessResult()
    {
        skippedAdd = new HashSet();
        skippedDelete = new HashSet();
        skippedSuppress = new HashSet();
        skippedReplace = new HashSet();
        skippedResume = new HashSet();
        updatedParents = new HashSet();
    }

    public void addUpdatedParents(CADIdentifier parentCADId)
    {
        updatedParents.add(parentCADId);
    }

    public Collection getUpdatedParents()
    {
        return updatedParents;
    }
}
