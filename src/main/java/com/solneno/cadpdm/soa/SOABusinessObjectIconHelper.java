/*
 * Downloads the icon files of Teamcenter item types into the local icon directory and registers
 * each type's icon with the type icon manager. Type names come either from the valid item types or
 * from a caller's list. Each type's Fnd0Icon constant names an icon dataset, and the
 * Fnd0IconResourceReference file of that dataset's latest revision is exported using read tickets
 * and the file cache proxy. Types with no constant value or no matching dataset are registered
 * with null icon info. Parallel lists keep types, datasets and file names aligned by index, while
 * _initialItemTypes and _files carry state from one step to the next.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.fms.clientcache.proxy.FileCacheProxy;
import com.teamcenter.fms.util.FMSException;
import com.teamcenter.services.strong.businessmodeler.ConstantsService;
import com.teamcenter.services.strong.businessmodeler._2007_06.Constants;
import com.teamcenter.services.strong.core.FileManagementService;
import com.teamcenter.services.strong.core._2006_03.FileManagement;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ImanFile;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SOABusinessObjectIconHelper
{
    /**
     * Item type names whose icons are loaded; initializeTypes fills it only when it is empty, and
     * loadIconForTypes replaces it with the caller's list.
     */
    private ArrayList _initialItemTypes = null;

    /**
     * Holds the FileData batches built by initFileExport; export walks every batch in this list.
     */
    private List _files = new ArrayList(1);

    /**
     * Sets the default property policy and fetches all valid item types
     * unless item types are already set
     */
    private void initializeTypes() throws CADPDMException
    {
        SOAServiceManager ssm = SOAServiceManagerHolder.get();

        // initially lets set a properties for the default policy
        SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
        // The default property policy is set on every call, before the type check, so it applies
        // whether or not types were already present.
        ppm.setDefaultPropertyPolicy();

        // A list already set, for example by loadIconForTypes, is kept; otherwise the full list of
        // valid item types is fetched from the type map.
        if (ObjectUtil.isEmpty(_initialItemTypes))
        {
            final String[] itemTypes = ssm.getSOATypeMap().getAllValidItemTypes();

            final ArrayList typesList = new ArrayList();
            typesList.addAll(ObjectUtil.asList(itemTypes));

            _initialItemTypes = typesList;
       }
    }

    /*
     * This method downloads all Icon files back from Teamcenter
     */
    private void downloadIconFiles() throws CADPDMException
    {
        final ServiceManager sm = ServiceManagerHolder.get();
        final SOAServiceManager ssm = SOAServiceManagerHolder.get();

        LogHolder.debug("Number of Item types obtained from Teamcenter: ", new Integer(_initialItemTypes.size()));

        // The array is sized to the list, so toArray fills it in place and the key array below
        // gets one slot per type.
        String[] types = new String[_initialItemTypes.size()];

        types = (String[]) _initialItemTypes.toArray(types);

        ConstantsService cs = ssm.getBusinessModelerConstantsService();

        Constants.TypeConstantKey[] keys = new Constants.TypeConstantKey[types.length];

        for (int i = 0; i < types.length; i++)
        {

            // Each key pairs one type with the Fnd0Icon constant, whose value is taken as the name
            // of that type's icon dataset.
            keys[i] = new Constants.TypeConstantKey();
            keys[i].typeName = types[i];
            keys[i].constantName = "Fnd0Icon";
        }

        // A single request covers all types, and each returned value carries its key, so the type
        // name is read back from the response.
        Constants.TypeConstantValueResponse resp = cs.getTypeConstantValues(keys);

        final HashMap completed = new HashMap();

        SOATypeIconManager stim = (SOATypeIconManager) sm.getTypeIconManager();

        int n = resp.constantValues.length;

        ArrayList datasetNames = new ArrayList();
        ArrayList newItemTypes = new ArrayList();
            
        // Types with an empty value get null icon info right away; the rest go into datasetNames
        // and newItemTypes at the same index. For example, types A, B and C with values "", "x"
        // and "y" give A null icon info, datasetNames [x, y] and newItemTypes [B, C].
        for (int i = 0; i < n; i++)
        {            	
            if (ObjectUtil.isEmpty(resp.constantValues[i].value))
            {
                stim.addIconInfo(resp.constantValues[i].key.typeName, null);
            }
            else
            {
                datasetNames.add(resp.constantValues[i].value);
                newItemTypes.add(resp.constantValues[i].key.typeName);
            }
        }

        // Query the Data Set that matches resource type and name
        int len = datasetNames.size();

        String[] dsNameArray = (String[]) datasetNames.toArray(new String[len]);

        String[] dsType = new String[len];

        // Every name is searched with the same dataset type, Fnd0IconResource, giving two parallel
        // arrays of length len.
        for (int j = 0; j < len; j++)
        {
            dsType[j] = "Fnd0IconResource";
        }

        ArrayList iconDatasets = new ArrayList();     // List of Icon Dataset corresponding to each resource type and File names
        // Row k of the result is paired below with newItemTypes.get(k), so the rows are read in
        // the same order as the names passed in.
        Dataset[][] dsList = SOADatasetHelper.findAll(dsType, dsNameArray);

        ArrayList datasetTypeList = new ArrayList();   // List of Icon Dataset's corresponding to ItemTypes
        for (int k = 0; k < dsList.length; k++)
        {
            // Only the first match of a row is used, replaced by its latest revision; a row with
            // no match gives that type null icon info.
            if ((dsList[k] != null) && (dsList[k].length > 0))
            {
                Dataset latestDSet = SOADatasetHelper.getLatest(dsList[k][0]);

                // Add the Dataset to the array list.
                iconDatasets.add(latestDSet);
                // datasetTypeList stays parallel to iconDatasets, so the same index yields a
                // dataset and the type it belongs to.
                datasetTypeList.add(newItemTypes.get(k));
            }
            else
            {
                stim.addIconInfo((String) newItemTypes.get(k), null);
            }
        }

        // initFileExport must run before export, since it builds the FileData and its tickets that
        // export downloads from.
        initFileExport(iconDatasets);

        // completed maps each downloaded Dataset to the file name it was saved under in the icon
        // directory.
        completed.putAll(export());

        final File root = sm.getIconDir();

        Iterator iter = completed.keySet().iterator();

        while (iter.hasNext())
        {
            final Dataset key = (Dataset) iter.next();

            // Every type whose icon dataset equals the key gets the icon, so types sharing one
            // dataset all receive it.
            for (int index = 0; index < iconDatasets.size(); index++)
            {
                if (key.equals(iconDatasets.get(index)))
                {
                    // The icon info records the type, the absolute icon directory path and the
                    // downloaded file name.
                    final TypeIconInfo info = new TypeIconInfo((String) datasetTypeList.get(index),
                        root.getAbsolutePath(), (String) completed.get(key));

                    stim.addIconInfo((String) datasetTypeList.get(index), info);
                }
            }
        }
    }

    /**
     * Collects the icon file of each dataset into a new FileData rooted at the icon directory,
     * adds it to _files and attaches read tickets for its files.
     */
    private void initFileExport(ArrayList iconDatasets) throws CADPDMException
    {
        final ServiceManager sm = ServiceManagerHolder.get();

        final File root = sm.getIconDir();

        final FileData data = new FileData(root);

        Iterator iter = iconDatasets.iterator();

        while (iter.hasNext())
        {
            Dataset ds = (Dataset) iter.next();

            ImanFile file = SOADatasetHelper.getImanFile(ds, "Fnd0IconResourceReference");

            if (file != null)
            {
                String fileName = "";

                try
                {
                    // If the property is not loaded, the error is logged and the file is still
                    // added with the empty name.
                    fileName = file.get_original_file_name();
                }
                catch (NotLoadedException e)
                {
                    LogHolder.log(Log.ERROR, "original_file_name property is not loaded for file", e);
                }

                data.add(ds, file, fileName);
            }
        }

        // The batch is added even when empty; export skips batches that have no files or no
        // tickets.
        _files.add(data);

        // finally load tickets in case we have them

        final FileManagementService fm = SOAServiceManagerHolder.get().getFileManagementService();

        // Tickets are requested only when at least one file was collected, all in one call; the
        // returned map is keyed by file.
        if (!data.isEmpty())
        {
            final FileManagement.FileTicketsResponse resp = fm.getFileReadTickets(data.toImanFileArray());

            // check for partial errors from the server
            SOAExceptionHelper.handleServiceError(resp.serviceData);

            // assign tickets to data for export process
            data._tickets = resp.tickets;
        }
    }

    /**
     * Downloads every batch in _files into its directory and returns a map from Dataset to file
     * name for each file that was exported.
     */
    private HashMap export() throws CADPDMException
    {

        HashMap completed = new HashMap();

        if (completed == null)
        {
            completed = new HashMap();
        }

        try
        {
            final FileCacheProxy fcp = SOAServiceManagerHolder.get().getFCCProxy();

            final Iterator dataIter = _files.iterator();

            while (dataIter.hasNext())
            {
                final FileData data = (FileData) dataIter.next();

                // A batch without files or without tickets is skipped, since there is nothing to
                // register.
                if ((!data.isEmpty()) && (!ObjectUtil.isEmpty(data._tickets)))
                {
                    // The returned ids are used by index alongside names, so uids[i] is saved as
                    // names[i] under the batch directory.
                    final String[] uids = fcp.RegisterTickets(data.toTicketArray());
                    final String[] names = data.toFileNameArray();
                    final String root = data._directory.getAbsolutePath();
                    final ArrayList exportfailedFiles = new ArrayList();
                    // try bulk pull first

                    try
                    {
                        LogHolder.log(Log.INFO, "PERF: FCC Call starts - DownloadFilesToLocation");
                        // All files are first fetched in one bulk call; if that throws, the loop
                        // below retries each file on its own.
                        fcp.DownloadFilesToLocation("IMD", null, null, uids, root, names);
                        LogHolder.log(Log.INFO, "PERF: FCC Call ends - DownloadFilesToLocation");
                    }
                    catch (FMSException e)
                    {
                        // the bulk pull failed, try pulling files one by one to a proper location
                        // and remember the ones that fail

                        LogHolder.log(Log.INFO, "An FMS error occurred, probably due to missing files in volume. Attempting download on individual files.");

                        LogHolder.log(Log.INFO, "PERF: FCC Call starts - DownloadFileToLocation");

                        // Each file is retried separately, and a failure only adds its name to
                        // exportfailedFiles, so the other files can still succeed.
                        for (int i = 0; i < names.length; i++)
                        {
                            try
                            {
                                fcp.DownloadFileToLocation("IMD", null, null, uids[i], root, names[i]);
                            }
                            catch (FMSException fe)
                            {
                                LogHolder.debug("FMS exception while exporting " + names[i]);
                                exportfailedFiles.add(names[i]);
                            }
                        }

                        LogHolder.log(Log.INFO, "PERF: FCC Call ends - DownloadFileToLocation");
                    }

                    // Matches each file back to its dataset by original file name and leaves out
                    // failed names. For example, with names [a.png, b.png] where only b.png fails,
                    // completed holds just the dataset of a.png.
                    final Iterator imanFileIter = data._imanFiles.iterator();

                    while (imanFileIter.hasNext())
                    {
                        ImanFile obj = (ImanFile) imanFileIter.next();

                        try
                        {
                            // When the property is not loaded, the resulting NotLoadedException is
                            // logged and that file is left out of the result.
                            SOAModelManagerHelper.assertPropertyLoaded(obj, "original_file_name");

                            final String fileName = SOAModelManagerHelper.reflectGetProperty(obj,
                                "original_file_name").getStringValue();

                            if (exportfailedFiles.indexOf(fileName) >= 0)
                            {
                                continue;
                            }

                            completed.put(data.getDataset(obj), fileName);
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }
                    }
                }
            }
        }
        catch (FMSException e)
        {
            // An FMS error outside the per-file retry, for example from ticket registration, ends
            // the whole export, and results gathered so far are not returned.
            throw new PDMException("Error while exporting files", e);
        }

        return completed;
    }

    /**
     * Loads Icons for all types
     */
    public void loadIconForAllTypes()
    {
        LogHolder.entering("SOAPropertyDescriptorManager.loadCreateDescriptors");
        try
        {
            initializeTypes();
            downloadIconFiles();
        }
        catch (CADPDMException e)
        {
            LogHolder.log(Log.ERROR, "Error getting CreateDescriptors for all types ", e);
        }
        LogHolder.exiting("SOAPropertyDescriptorManager.loadCreateDescriptors");
    }

    /**
     * Helper for loading Icon for a list of types
     * @param types List of ItemTypes
     */
    public void loadIconForTypes(ArrayList types)
    {
    	_initialItemTypes = types;
        try
        {
            downloadIconFiles();
        }
        catch (CADPDMException e)
        {
            LogHolder.log(Log.ERROR, "Error downloading Icon files ", e);
        }
    }

    /**
     * One download batch: _imanFiles and _names are parallel lists, _datasets maps each file to
     * its dataset, and _tickets maps each file to its read ticket.
     */
    private static class FileData
    {
        public File _directory = null;

        public List _imanFiles = null;

        public List _names = null;

        public HashMap _datasets = null;

        public Map _tickets = null;

        private static final ImanFile[] EMPTY_IMAN_FILE_ARRAY = new ImanFile[0];

        public FileData(File directory)
        {
            _directory = directory;
        }

        public boolean isEmpty()
        {
            return ObjectUtil.isEmpty(_imanFiles);
        }

        /**
         * The three collections are created together on the first add, so before that they are all
         * null and isEmpty reports true.
         */
        public void add(Dataset ds, ImanFile file, String name)
        {
            if (_imanFiles == null)
            {
                _imanFiles = new ArrayList();
                _names = new ArrayList();
                _datasets = new HashMap();
            }

            _datasets.put(file, ds);
            _imanFiles.add(file);
            _names.add(name);
        }

        /**
         * Returns null for a file that was never added.
         */
        public Dataset getDataset(ImanFile file)
        {
            Dataset result = null;

            if (_datasets.containsKey(file))
            {
                result = (Dataset) _datasets.get(file);                
            }

            return result;
        }

        /**
         * Returns the shared empty array when there are no files.
         */
        public ImanFile[] toImanFileArray()
        {
            ImanFile[] result = EMPTY_IMAN_FILE_ARRAY;

            if (!ObjectUtil.isEmpty(_imanFiles))
            {
                result = new ImanFile[_imanFiles.size()];

                _imanFiles.toArray(result);
            }

            return result;
        }

        public String[] toFileNameArray()
        {
            String[] result = StringUtil.EMPTY_STRING_ARRAY;

            if (!ObjectUtil.isEmpty(_names))
            {
                result = new String[_names.size()];

                _names.toArray(result);
            }

            return result;
        }

        /**
         * Tickets are listed in _imanFiles order, so entry i lines up with toFileNameArray()[i];
         * with no tickets the empty array is returned.
         */
        public String[] toTicketArray()
        {
            String[] result = StringUtil.EMPTY_STRING_ARRAY;

            if (!ObjectUtil.isEmpty(_tickets))
            {
                result = new String[_imanFiles.size()];

                Iterator iter = _imanFiles.iterator();
                int i = 0;

                while (iter.hasNext())
                {
                    result[i] = (String) _tickets.get(iter.next());
                    i++;
                }
            }

            return result;
        }
    }

}
