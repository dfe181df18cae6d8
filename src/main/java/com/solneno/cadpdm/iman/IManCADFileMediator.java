package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;

import java.io.File;

/**
 * Performs changes to a CAD data file for an operation element.
 */
public interface IManCADFileMediator{
    /**
     * Applies operation-specific changes to the given CAD data file.
     */
    public void updateCADFile(OperationElement e, File cadFile) throws CADPDMException;
}
