/*
 * Singleton implementation, since isSingleton returns true, that forwards each updateCADFile call
 * to SOADatasetHelper, passing the given file as the directory argument.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ObjectFactory;

import java.io.File;

public class SOACADFileMediatorImpl
      implements SOACADFileMediator, ObjectFactory.SingletonObject
{
    /**
     * Delegates the update of the CAD file to SOADatasetHelper
     */
    public void updateCADFile(OperationElement elem, File directory)
      throws CADPDMException
    {
        SOADatasetHelper.updateCADFile(elem, directory);
    }

    public boolean isSingleton()
    {
        return true;
    }
}
