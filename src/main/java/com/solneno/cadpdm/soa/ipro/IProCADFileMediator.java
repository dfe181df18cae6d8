package com.solneno.cadpdm.soa.ipro;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOACADFileMediator;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.ObjectFactory;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.io.File;

/**
 * Implementation of the SOACADFileMediator interface with iPro handling
 * for the SOA Client architecture.
 */
public class IProCADFileMediator implements SOACADFileMediator, ObjectFactory.SingletonObject
{
    private boolean _isIProMode = false;

    
    /**
     * No arg constructor.
     */
    public IProCADFileMediator()
    {
        // The mode is read once at construction, so a later change to the iPro compatibility
        // setting does not reach this singleton.
        _isIProMode = ServiceManagerHolder.get().getConfig().
                getIProCompatibility();
    }

    /**
     * Update the CAD file in the operation elment. The operation element has
     * the information to construct the file. This information is found in the
     * dataset or iPro data structure.
     *
     * @param elem
     * The operation element to construct the CAD file object for.
     * @param directory
     * The parent directory.
     * @exception CADPDMException
     * An exception during the construction of the CAD file.
     */
    public void updateCADFile(OperationElement elem, File directory)
        throws CADPDMException
    {
        ItemRevision rev = null;

        if (_isIProMode)
        {
            // Outside iPro mode rev stays null, so every element goes to the generic dataset
            // handling below.
            rev = SOAItemHelper.getExistingItemRev(elem);
        }

        if (rev != null && IProHelper.isIPro(elem))
        {
            Dataset ds = SOADatasetHelper.getDatasetOrVersion(elem, false);
            
            // An iPro revision is expected to carry a dataset for every element, so a missing one
            // is treated as a programming error rather than a PDM error.
            if (ds == null)
            {
                throw new ProgrammerException("No dataset for " + elem +
                    " in iPro item revision " + rev);
            }            
            
            ServiceManager sm = ServiceManagerHolder.get();

            if (IProHelper.isInstance(elem) && IProHelper.isGeneric(rev, ds))
            {
                // A family table instance under a generic has no file of its own, so its CAD file
                // is created with a null name.
                elem.setCADFile(sm.newCADFile(directory, null));
            }
            else
            {                
                String nr = SOADatasetHelper.getNamedRef(elem);
                // names[0] is the long file name used for the CAD file and names[1] the short name
                // used for the short file.
                String[] names = IProHelper.getFileName(ds, nr);
                elem.setCADFile(sm.newCADFile(directory, names[0]));

                // now set short file name
                if (!ObjectUtil.isEmpty(names[0]) &&
                    (elem instanceof IProOperationElement))
                {
                    FileSanitizer fileSanitizer = new FileSanitizerImpl();
                    // A short file is only recorded when the sanitizer returns a file; a null
                    // result leaves the element without one.
                    File file = fileSanitizer.newFileLogError(directory,
                        names[1]);

                    if (file != null)
                    {
                        ((IProOperationElement)elem).setShortFile(file);
                    }
                }
            }
        }
        else
        {
            // Elements that are not iPro, or any element when iPro mode is off, use the standard
            // dataset handling.
            SOADatasetHelper.updateCADFile(elem, directory);
        }
    }
    
    /**
     * True if this class should be used as a singleton, false for
     * multiple instances.
     * @return true
     */
    public boolean isSingleton()
    {
        return true;
    }
}
