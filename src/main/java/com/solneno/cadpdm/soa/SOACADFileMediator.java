/*
 * Declares a single operation that updates a CAD file for an operation element.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;

import java.io.File;

public interface SOACADFileMediator
{
    void updateCADFile(OperationElement elem, File file)
      throws CADPDMException;
}
